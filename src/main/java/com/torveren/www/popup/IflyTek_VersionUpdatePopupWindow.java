/*
 * Shows a full-screen confirm dialog, inflated from the confirm layout, with a finish area and a
 * cancel area. Both areas and the root view route to onClick, which passes the tapped View to
 * OnVersionUpdateWindowClickListener and then dismisses. Both choices arrive through the same
 * onConfirmClick call, so the listener tells confirm from cancel by comparing the view.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torveren.www.R;

public class IflyTek_VersionUpdatePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private String tag = IflyTek_VersionUpdatePopupWindow.class.getSimpleName();
	private View mMenuView;
	private RelativeLayout relativelayout_finish;
	private RelativeLayout relativelayout_cancel;
	/**
	 * Null until setOnVersionUpdateWindowClickListener runs; while it is null, clicks only close
	 * the popup.
	 */
	private OnVersionUpdateWindowClickListener mConfirmClickListener = null;

	private Activity context;

	public IflyTek_VersionUpdatePopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_confirm, null);

		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.relativelayout_finish = (RelativeLayout) mMenuView
				.findViewById(R.id.relativelayout_finish);
		this.relativelayout_cancel = (RelativeLayout) mMenuView
				.findViewById(R.id.relativelayout_cancel);
		this.relativelayout_finish.setOnClickListener(this);
		this.relativelayout_cancel.setOnClickListener(this);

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

			// Touches that no child handled end here; returning true consumes them, so empty areas
			// do not react.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				event.getAction();
				return true;
			}
		});
	}

	public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
		mMenuView.setOnClickListener(itemsOnClick);
	}

	/**
	 * Runs before dismiss, so the listener executes while the popup is still on screen.
	 */
	private void selectedCallback(View view) {
		if (mConfirmClickListener != null) {
			mConfirmClickListener.onConfirmClick(view);
		}
	}

	public interface OnVersionUpdateWindowClickListener {
		public void onConfirmClick(View v);

	}

	public void showPopup(View v) {
		// 显示窗口
		this.showAsDropDown(v); // 设置layout在PopupWindow中显示的位置
		this.update();
	}

	public void setOnVersionUpdateWindowClickListener(
			OnVersionUpdateWindowClickListener listener) {
		this.mConfirmClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel and finish both pass here without a branch, so onConfirmClick also fires for
		// relativelayout_cancel.
		selectedCallback(v);
		dismiss();
	}
}
