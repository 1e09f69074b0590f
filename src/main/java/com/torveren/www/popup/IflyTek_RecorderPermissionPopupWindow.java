/*
 * Shows a full-screen notice over a semi-transparent dark background. The only way it closes from
 * its own views is a tap on textview_understand, which calls dismiss().
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveren.www.R;

/*
 * 录音权限弹出菜单
 */
public class IflyTek_RecorderPermissionPopupWindow extends PopupWindow implements OnClickListener {

	private View mMenuView;
	private Activity context;
	private TextView textview_understand;

	/**
	 * The layout is inflated with no parent, so the window size comes from the MATCH_PARENT values
	 * set below.
	 */
	public IflyTek_RecorderPermissionPopupWindow(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//加载布局
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_recorderpermission, null);
	
		//关联控件
		textview_understand = (TextView) mMenuView.findViewById(R.id.textview_understand);
		
		//设置按钮监听
		textview_understand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this text view gets a click listener here, so taps elsewhere in the layout
				// do not close the window.
				dismiss();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x70000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
	}
	
	/**
	 * Anchors the window below v, and update() applies the constructor's settings to the window
	 * that is showing.
	 */
	public void showPopup(View v){
		
		showAsDropDown(v);
		update();
		
	}
	
	@Override
	public void onClick(View v) {
		
		
	}
}
