/*
 * Displays one pushed message, passed in the intent as "NORMAL_OBJ", and marks it read in the
 * local database; both header buttons close the screen.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

public class IFlyTek_MsgNotificationDetails_Activity extends
		Iflytek_BaseActivity {

	// #region 定义变量

	@ViewInject(R.id.textview_content)
	private TextView textview_content;

	private String tag = IFlyTek_MsgNotificationDetails_Activity.class
			.getSimpleName();

	// #endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_msgnotificationdetails);
		ViewUtils.inject(this);
		Globe.containers.add(this);
		XGPushEntity_Content_PushMsg obj = (XGPushEntity_Content_PushMsg) getIntent()
				.getSerializableExtra("NORMAL_OBJ");
		// With no extra the screen stays empty and the database is not touched.
		if (obj != null) {
			textview_content.setText(obj.getContentWithTime());
			try {
				// The read flag is changed on the object and then written back through
				// DbUtils.update. A DbException is only printed, and the text is still shown.
				obj.setReadFlag(0);
				App.getInstance().getDbUtils()
						.update(obj);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	// 定义界面控件的响应函数
	// 通用的头部栏的返回过按钮
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	// 通用的头部栏的返回过按钮
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		finish();
	}
}
