/*
 * Shows a full-screen, half-transparent prompt with two text buttons. The setting button opens the
 * system Settings screen and then closes the prompt, while the cancel button only closes it; each
 * button has its own anonymous listener.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveren.www.R;

public class Iflytek_LocationAccuracyPopupWindow extends PopupWindow implements OnClickListener{
	private Activity context;
	private View mMenuView;
	private TextView textview_setting;
	private TextView textview_cancel;
	
	public Iflytek_LocationAccuracyPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_locationaccuracy, null);
		textview_setting = (TextView) mMenuView.findViewById(R.id.textview_setting);
		textview_cancel = (TextView) mMenuView.findViewById(R.id.textview_cancel);
		
		// Forwards to onTextViewSettingClick so that the launch logic lives in one method.
		textview_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTextViewSettingClick(v);
			}
		});
		textview_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x70000000);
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
	
	/**
	 * Launches the general Settings screen from the hosting activity, then closes the prompt. The
	 * intent is started first, so the prompt disappears only after the launch has been requested.
	 */
	private void onTextViewSettingClick(View v){
	    Intent intent = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(intent);
	    dismiss();
	}

	@Override
	public void onClick(View v) {
		
	}
}
