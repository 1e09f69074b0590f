/*
 * Row view in the group management list showing a member's head image, name and phone-or-watch
 * icon, with a delete button. ViewUtils.inject binds both the annotated fields and the @OnClick
 * handler. A tap on the delete icon therefore sends the row's current member to
 * IFlyTek_GroupMgrActivity.DoRequestLeaveGroup.
 */
package com.torveren.www.item;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_GroupMgrActivity;
import com.torveren.www.bean.GroupMembersEntity;

public class IFlyTek_GroupMgrActivity_Item extends LinearLayout {

	private String tag = IFlyTek_GroupMgrActivity_Item.class.getSimpleName();
	private IFlyTek_GroupMgrActivity context = null;
	private GroupMembersEntity content = null;

	@ViewInject(R.id.imageview_head)
	private RoundImageView imageview_head;
	@ViewInject(R.id.textview_name)
	private TextView textview_name;
	@ViewInject(R.id.imageview_type)
	private ImageView imageview_type;
	@ViewInject(R.id.imageview_delete)
	private ImageView imageview_delete;

	public IFlyTek_GroupMgrActivity_Item(IFlyTek_GroupMgrActivity context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = mInflater.inflate(R.layout.iflytek_activity_groupmgr_item, this);
	    ViewUtils.inject(this, view);
	}

	public void setContent(GroupMembersEntity obj, boolean hideDelete) {
		content = obj;
		if (content != null){
			Log.d("headimage", "name:"+obj.getNikname());
			Log.d("headimage", "id:"+obj.getMemberid());
			Log.d("headimage", "headimage:"+obj.getHeadImage());
			// A blank head image falls back to the "sys_face_01" key passed to showHeadImg.
			if(StringUtils.isBlank(obj.getHeadImage())){
				App.getInstance().showHeadImg("sys_face_01", imageview_head);
			}else{
				App.getInstance().showHeadImg(obj.getHeadImage(), imageview_head);
			}
			// INVISIBLE hides the button but keeps its space in the row.
			imageview_delete.setVisibility((hideDelete ? View.INVISIBLE : View.VISIBLE));
			textview_name.setText(obj.GET_NICK_NAME());
			// "0" marks a phone member; any other type shows the watch icon.
			if("0".compareTo(obj.getType()) ==0){
				imageview_type.setImageResource(R.drawable.icon_phone);
			}else{
				imageview_type.setImageResource(R.drawable.icon_watch);
			}
		}
	}
	
	@OnClick(R.id.imageview_delete)
	public void onDelClick(View v) {
		context.DoRequestLeaveGroup(content);
	}
}
