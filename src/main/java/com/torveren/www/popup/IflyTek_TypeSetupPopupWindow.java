/*
 * Presents a full-screen choice between two reminder types and reports the pick as an integer.
 * Tapping linearlayout_in sends 1 and tapping linearlayout_out sends 0 to
 * OnTypeSetupPopupWindowClickListener, then closes the popup; the left button closes it without a
 * callback. Call getCurrentTipType before showing to mark the current type, which makes one of the
 * two check images visible.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torveren.www.R;

public class IflyTek_TypeSetupPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private String tag = IflyTek_TypeSetupPopupWindow.class.getSimpleName();

	private View mMenuView;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private LinearLayout linearlayout_in;
	private LinearLayout linearlayout_out;
	private ImageView imageview_in;
	private ImageView imageview_out;
	/**
	 * Stays null until setOnTypeSetupPopupWindowClickListener runs; until then selectedCallback
	 * drops selections silently, though onClick still dismisses.
	 */
	private OnTypeSetupPopupWindowClickListener mTypeSetupClickListener = null;

	private Activity context;

	public IflyTek_TypeSetupPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_type_setup, null);

		// Lets the popup work with a soft keyboard: the window pans instead of resizing when the
		// keyboard appears.
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		this.imagebutton_left = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_left);
		this.imagebutton_right = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_right);
		this.linearlayout_in = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_in);
		this.linearlayout_out = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_out);
		this.imageview_in = (ImageView) mMenuView
				.findViewById(R.id.imageview_in);
		this.imageview_out = (ImageView) mMenuView
				.findViewById(R.id.imageview_out);

		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_in.setOnClickListener(this);
		linearlayout_out.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Touches that no child took end here and are consumed by returning true, so taps on
			// empty parts of the view are ignored.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				event.getAction();
				return true;
			}
		});
	}

	/**
	 * s must not be null, because equals is called on it. The first literal shows imageview_in and
	 * hides imageview_out, and the second does the reverse. Any other text leaves both images as
	 * they were.
	 */
	public void getCurrentTipType(String s) {
		Log.d("testestes", s);
		if (s.equals("进入提醒")) {
			imageview_in.setVisibility(View.VISIBLE);
			imageview_out.setVisibility(View.INVISIBLE);
		} else if (s.equals("离开提醒")) {
			imageview_out.setVisibility(View.VISIBLE);
			imageview_in.setVisibility(View.INVISIBLE);
		}
	}

	public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
		mMenuView.setOnClickListener(itemsOnClick);
	}

	/**
	 * typeSetup is 1 for linearlayout_in and 0 for linearlayout_out, as chosen in onClick.
	 */
	private void selectedCallback(View view, int typeSetup) {
		if (mTypeSetupClickListener != null) {
			mTypeSetupClickListener.onTypeSetupClick(view, typeSetup);
		}
	}

	public void showPopup(View v) {
		// 显示窗口
		this.showAsDropDown(v); // 设置layout在PopupWindow中显示的位置
		this.update();
	}

	public void setOnTypeSetupPopupWindowClickListener(
			OnTypeSetupPopupWindowClickListener listener) {
		this.mTypeSetupClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The right button and the root view are also routed here but match no branch, so tapping
		// them neither calls back nor closes the popup.
		if (imagebutton_left == v) {
			dismiss();
		} else if (linearlayout_in == v) {
			// The callback runs before dismiss, so the listener executes while the popup is still
			// showing.
			selectedCallback(v, 1);
			dismiss();
		} else if (linearlayout_out == v) {
			selectedCallback(v, 0);
			dismiss();
		}
	}

	public interface OnTypeSetupPopupWindowClickListener {

		public void onTypeSetupClick(View v, int typeSetup);

	}

}
