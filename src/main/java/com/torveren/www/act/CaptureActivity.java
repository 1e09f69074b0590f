/*
 * Gets a picture either from the camera, written to a fixed file in the external cache, or from a
 * picked image. It decodes the picture at no more than MAX_SIDE pixels on its longest side, shows
 * it and searches it for a QR code with ZXing. On success the code's text is posted on the app's
 * event bus as a MainEvent_GetQr and the screen closes; otherwise a short message is shown and the
 * user can try again.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.eventbus.MainEvent_GetQr;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描手表二维码: reads the QR code in a camera picture or a picked image and hands its text to
 * the add-watch screen through MainEvent_GetQr.
 */
public class CaptureActivity extends Iflytek_BaseActivity {

	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_ALBUM = 2;
	/** Longest side of the picture that is decoded; larger pictures are scaled down. */
	private static final int MAX_SIDE = 1600;

	@ViewInject(R.id.imageview_picture)
	private ImageView imageview_picture;

	private File captureFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		ViewUtils.inject(this);
		Globe.containers.add(this);

		// Every capture reuses this one file, whose URI is handed to the camera.
		captureFile = new File(getExternalCacheDir(), "capture_qr.jpg");
	}

	@OnClick(R.id.button_left)
	public void onButtonLeftClick(View v) {
		finish();
	}

	@OnClick(R.id.button_takepic)
	public void onTakePicClick(View v) {
		// The old picture is removed first so that, if the camera writes nothing, an earlier
		// capture is not decoded again.
		if (captureFile.exists()) {
			captureFile.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (RuntimeException e) {
			e.printStackTrace();
			T.showShort(this, "无法打开相机");
		}
	}

	@OnClick(R.id.button_album)
	public void onAlbumClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (RuntimeException e) {
			e.printStackTrace();
			T.showShort(this, "无法打开相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; unknown request codes return below.
		if (resultCode != RESULT_OK) {
			return;
		}

		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAPTURE) {
			// A missing or empty file gives null here, which leads to the thumbnail fallback.
			bitmap = loadBitmap(Uri.fromFile(captureFile));
			// 没有写入文件的相机只返回缩略图
			if (bitmap == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == REQUEST_ALBUM) {
			if (data != null && data.getData() != null) {
				bitmap = loadBitmap(data.getData());
			}
		} else {
			return;
		}

		// Also reached when an album result carries no URI.
		if (bitmap == null) {
			T.showShort(this, "读取图片失败");
			return;
		}
		// The picture is shown first so the user sees what was read even when no code is found.
		imageview_picture.setImageBitmap(bitmap);

		String qrCode = decodeQrCode(bitmap);
		if (qrCode == null) {
			T.showShort(this, "未识别到二维码，请重新拍摄");
			return;
		}

		// Posted before finish; the add-watch screen gets the text through its bus subscription.
		App.getInstance().getmBus().post(new MainEvent_GetQr("MainEvent_GetQr", 1).setQrCode(qrCode));
		finish();
	}

	/**
	 * Reads the picture at uri (file or content), scaled so its longest side is at most MAX_SIDE.
	 */
	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels; the stream is then
			// reopened for the real decode, since the first pass used it up.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sampleSize = 1;
			// Doubles the sample size until the longest side fits: for 4000x3000, 4000 and 2000
			// are above 1600, 1000 is not, so 4 gives about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			// Returns null when the data is not a decodable image; a missing file throws an
			// IOException and also gives null.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Text of the QR code in the bitmap, or null when none is found.
	 */
	private String decodeQrCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, which RGBLuminanceSource turns into brightness values.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried, with the slower, more thorough search, and the text is read as
		// UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			// A picture without a readable QR code ends here as null.
			return null;
		}
	}
}
