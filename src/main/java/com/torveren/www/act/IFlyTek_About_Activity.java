/*
 * Shows the about screen: after the layout is set, the annotated TextViews are injected, the
 * activity registers itself in Globe.containers so it can be closed along with the others, tapping
 * the fourth version text opens the privacy screen, and both title-bar buttons simply finish it.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

/**
 * 关于我们
 * 
 */
public class IFlyTek_About_Activity extends Iflytek_BaseActivity {
	private String tag = IFlyTek_About_Activity.class.getSimpleName();
	@ViewInject(R.id.textview_versioninfo)
	private TextView textview_versioninfo;
	@ViewInject(R.id.textview_versioninfo4)
	private TextView textview_versioninfo4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_about);
		// Injection must follow setContentView so the @ViewInject fields find their views; until
		// it runs they are null, and the listener set below would fail.
		ViewUtils.inject(this);
		updateData();
		/** 把当前Activity加入活动窗口容器中便于在必要的时候被关闭 */
		Globe.containers.add(this);
		textview_versioninfo4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 去隐私策略 */
				Intent it = new Intent();
				it.setClass(IFlyTek_About_Activity.this, IFlyTek_Privacy_Activity.class);
				startActivity(it);
			}
		});

	}

	private void updateData() {
	}

	/** 点击左菜单返回键 */
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	/** 点击右菜单问号 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		// The question-mark button closes the screen the same way the back arrow does.
		finish();
	}

}
