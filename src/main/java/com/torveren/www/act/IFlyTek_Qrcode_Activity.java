/*
 * Shows the watch id from the intent as text and, when it is not blank, as a square QR code 240 dp
 * wide. createQrCode has ZXing's QRCodeWriter produce a BitMatrix and copies it module by module
 * into an ARGB bitmap.
 */
package com.torveren.www.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * 手表二维码: shows the watch id (extra "NORMAL_OBJ", a String) as a QR code and as text.
 */
public class IFlyTek_Qrcode_Activity extends Iflytek_BaseActivity {

	@ViewInject(R.id.imageview_qrcode)
	private ImageView imageview_qrcode;
	@ViewInject(R.id.textview_watchid)
	private TextView textview_watchid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_qrcode);
		ViewUtils.inject(this);
		Globe.containers.add(this);

		String watchId = StringUtils.getStringValueEx(getIntent().getStringExtra("NORMAL_OBJ"));
		textview_watchid.setText(watchId);

		// With a blank id the text still shows, but no image is set.
		if (!StringUtils.isBlank(watchId)) {
			// 240 dp is converted to pixels, for example density 3.0 gives a 720 px square.
			int size = (int) (240 * getResources().getDisplayMetrics().density);
			imageview_qrcode.setImageBitmap(createQrCode(watchId, size));
		}
	}

	@OnClick(R.id.button_left)
	public void onButtonLeftClick(View v) {
		finish();
	}

	/**
	 * A size x size bitmap of the QR code for text, black on white, or null if it cannot be made.
	 */
	private Bitmap createQrCode(String text, int size) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The quiet zone is narrowed to one module instead of ZXing's default of four.
		hints.put(EncodeHintType.MARGIN, 1);

		BitMatrix matrix = null;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}

		// The matrix's own size is used, because the writer can return more than size pixels when
		// the code needs more modules.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The index is row-major: for width 720, the point (x 5, y 2) lands at 2 * 720 + 5
				// = 1445.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
