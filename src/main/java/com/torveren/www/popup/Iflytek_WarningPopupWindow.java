/*
 * Shows a full-screen transparent popup that displays a text given at construction and does not
 * take focus.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveren.www.R;

public class Iflytek_WarningPopupWindow extends PopupWindow{
	private Activity context;
	private View mWaringView;
	private TextView textview_warning;
	
	/**
	 * Delegates with an empty text, so the warning view starts out blank.
	 */
	public Iflytek_WarningPopupWindow(Activity context) {
		this(context, "");
	}
	
	/**
	 * The text is logged and set once here; nothing in this class changes it later. Because the
	 * window is not focusable, key events such as Back stay with the activity, so the caller must
	 * dismiss the popup.
	 */
	public Iflytek_WarningPopupWindow(Activity context, String text) {
		super(context);
		this.context = context;
		Log.d("testest", text);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWaringView = inflater.inflate(R.layout.iflytek_popupmenu_warning, null);
		textview_warning = (TextView) mWaringView.findViewById(R.id.textview_warning);
		textview_warning.setText(text);
		
		// 设置弹出窗体的View
		this.setContentView(mWaringView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}
	
	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopup(View parent) {
		// Anchors the popup below the given view, then update reapplies the current window
		// settings.
		this.showAsDropDown(parent);
		this.update();
	}
}
