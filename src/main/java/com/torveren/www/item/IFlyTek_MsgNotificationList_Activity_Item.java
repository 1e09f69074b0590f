/*
 * Row view for one push message in the notification list: setContent writes the time and message
 * text, clears the phone text and marks the row as new or read. The fields are bound by
 * ViewUtils.inject, which also wires onEditClick to textview_delete.
 */
package com.torveren.www.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_MsgNotificationList_Activity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

public class IFlyTek_MsgNotificationList_Activity_Item extends LinearLayout {

	private String tag = IFlyTek_MsgNotificationList_Activity_Item.class.getSimpleName();
	private IFlyTek_MsgNotificationList_Activity context = null;
	private XGPushEntity_Content_PushMsg content = null;

	@ViewInject(R.id.imageview_newmsg)
	private ImageView imageview_newmsg;
	@ViewInject(R.id.textview_des)
	private TextView textview_des;
	@ViewInject(R.id.textview_phone)
	private TextView textview_phone;
	@ViewInject(R.id.textview_time)
	private TextView textview_time;

	public IFlyTek_MsgNotificationList_Activity_Item(IFlyTek_MsgNotificationList_Activity context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = mInflater.inflate(R.layout.iflytek_activity_msgnotification_item, this);
	    ViewUtils.inject(this, view);
	}

	public void setContent(XGPushEntity_Content_PushMsg obj) {
		content = obj;
		
		if (content != null){
			// getStringValueEx is applied to the time only; the message text is set as given.
			textview_time.setText(StringUtils.getStringValueEx(content.getTime()));
			textview_phone.setText("");
			textview_des.setText(content.getContent());
			// A read flag of 1 shows the new marker and 16sp text; any other value removes the
			// marker with GONE, so its space collapses, and uses 14sp. The colour is black in both
			// cases.
			if (obj.getReadFlag() == 1) {
				imageview_newmsg.setVisibility(View.VISIBLE);
				textview_des.setTextSize(16);
				textview_des.setTextColor(Color.BLACK);
			} else {
				imageview_newmsg.setVisibility(View.GONE);
				textview_des.setTextSize(14);
				textview_des.setTextColor(Color.BLACK);
			}
		}
	}
	
	@OnClick(R.id.textview_delete)
	public void onEditClick(View v) {
	}
}
