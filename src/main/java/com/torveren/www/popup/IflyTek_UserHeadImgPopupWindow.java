/*
 * Shows a full-screen avatar picker with sixteen default head images plus rows to take a photo or
 * pick from an album. Every wired view, including the cancel button and the root, goes through
 * onClick. onClick forwards the tapped View to OnUserHeadImgPopupWindowClickListener and then
 * dismisses. No index or type is passed, so the listener must tell the choices apart itself, for
 * example by view id. The listener is registered through setOnSearchPopupWindowClickListener.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class IflyTek_UserHeadImgPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private String tag = IflyTek_UserHeadImgPopupWindow.class.getSimpleName();
	private View mMenuView;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private LinearLayout linearlayout_takepic;
	private LinearLayout linearlayout_blumsel;
	/**
	 * Sized to match the sixteen imageview_head ids looked up in the constructor. The wiring loop
	 * needs every slot filled: an id missing from the layout would leave null there, and
	 * setOnClickListener would then throw.
	 */
	private ImageView[] imageviewDefault = new ImageView[16];
	private OnUserHeadImgPopupWindowClickListener mUserHeadImgClickListener = null;

	private Activity context;

	public IflyTek_UserHeadImgPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_userheadimg, null);

		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		this.imagebutton_left = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_left);
		this.imagebutton_right = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_right);

		// Slot i holds imageview_head_(i+1), so index 0 is imageview_head_1 and index 15 is
		// imageview_head_16.
		this.imageviewDefault[0] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_1);
		this.imageviewDefault[1] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_2);
		this.imageviewDefault[2] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_3);
		this.imageviewDefault[3] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_4);
		this.imageviewDefault[4] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_5);
		this.imageviewDefault[5] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_6);
		this.imageviewDefault[6] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_7);
		this.imageviewDefault[7] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_8);
		this.imageviewDefault[8] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_9);
		this.imageviewDefault[9] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_10);
		this.imageviewDefault[10] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_11);
		this.imageviewDefault[11] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_12);
		this.imageviewDefault[12] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_13);
		this.imageviewDefault[13] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_14);
		this.imageviewDefault[14] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_15);
		this.imageviewDefault[15] = (ImageView) mMenuView
				.findViewById(R.id.imageview_head_16);

		this.linearlayout_takepic = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_takepic);
		this.linearlayout_blumsel = (LinearLayout) mMenuView
				.findViewById(R.id.linearlayout_blumsel);

		// imagebutton_right is looked up but gets no listener here, so taps on it reach no code in
		// this class.
		imagebutton_left.setOnClickListener(this);
		// The bound 16 must stay equal to imageviewDefault's length, or the loop overruns the
		// array or skips images.
		for (int i = 0; i < 16; i++) {
			imageviewDefault[i].setOnClickListener(this);
			
		}
		linearlayout_takepic.setOnClickListener(this);
		linearlayout_blumsel.setOnClickListener(this);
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

			// Touches that no child handled end here and are consumed, so empty areas of the
			// screen do not react.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				event.getAction();
				return true;
			}
		});
	}

	/**
	 * Swaps only the root view's listener; the avatar images, the cancel button and the two option
	 * rows still route to onClick.
	 */
	public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
		mMenuView.setOnClickListener(itemsOnClick);
	}

	/**
	 * Without a registered listener the tap is dropped, but onClick still dismisses the popup.
	 */
	private void selectedCallback(View view) {
		if (mUserHeadImgClickListener != null) {
			mUserHeadImgClickListener.onUserHeadImgClick(view);
		}
	}

	public interface OnUserHeadImgPopupWindowClickListener {
		public void onUserHeadImgClick(View v);

	}

	public void showPopup(View v) {
		// 显示窗口
		this.showAsDropDown(v); // 设置layout在PopupWindow中显示的位置
		this.update();
	}

	public void setOnSearchPopupWindowClickListener(
			OnUserHeadImgPopupWindowClickListener listener) {
		this.mUserHeadImgClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// There is no branch on the view, so cancel, an avatar and an option row all reach the
		// listener before the popup closes. A listener that acts on every view it receives must
		// therefore ignore imagebutton_left itself.
		selectedCallback(v);
		dismiss();
	}
}
