/*
 * Row view that shows either a group or a watch from one untyped content object. setContent stores
 * the object, then fills the views only when it is non-null and IFlyTek_Main_Activity has a live
 * instance with a default watch entity; otherwise the views keep what they showed before. A
 * GroupEntity row gets the group icon, a name with the family-group suffix, an unread marker and a
 * creator line. A WatchListEntity row instead shows the round head image loaded by App.showHeadImg
 * and an empty creator line.
 */
package com.torveren.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.WatchListEntity;

public class IFlyTek_Audio_Activity_Item extends LinearLayout {

	private String tag = IFlyTek_Audio_Activity_Item.class.getSimpleName();
	private Context context = null;
	/**
	 * Either a GroupEntity or a WatchListEntity; setContent ignores any other type apart from
	 * storing it.
	 */
	private Object content = null;
	private TextView textview_name = null;
	private TextView textview_creat = null;
	private ImageView imageview_icon;
	private ImageView imageview_new;
	private RoundImageView imageview_head;

	public IFlyTek_Audio_Activity_Item(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IFlyTek_Audio_Activity_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.iflytek_activity_audio_item, this);
		imageview_icon = (ImageView) findViewById(R.id.imageview_icon);
		imageview_head = (RoundImageView) findViewById(R.id.imageview_head);
		imageview_new = (ImageView) findViewById(R.id.imageview_new);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_creat = (TextView) findViewById(R.id.textview_creat);
	}

	public Object getContact() {
		return content;
	}

	public String getTitle() {
		// Reads the name back from the TextView, so it reflects the last text setContent wrote,
		// not the stored object.
		return StringUtils.getStringValueEx(textview_name.getText()+"");
	}

	public void setContent(Object obj) {
		content = obj;
		if (content != null && IFlyTek_Main_Activity.getInstance() != null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null) {
			if (content instanceof GroupEntity) {
				Log.d(tag,((GroupEntity)content).getCtnikname());
				// With a blank nickname the group falls back to its ctphone, e.g. a nickname of ""
				// and ctphone 123 gives 123 followed by the family-group string.
				if (StringUtils.isBlank(StringUtils.getStringValueEx(((GroupEntity)content).getCtnikname()))) {
					textview_name.setText(((GroupEntity)content).getCtphone()  + context.getString(R.string.str_family_group));
				} else {
					textview_name.setText(StringUtils.getStringValueEx(((GroupEntity)content).getCtnikname())  + context.getString(R.string.str_family_group));
				}
				// A read flag of 0 hides the marker and any other value shows it; INVISIBLE keeps
				// its space in the layout.
				imageview_new.setVisibility((((GroupEntity) content).getReadFlag() == 0 ? View.INVISIBLE : View.VISIBLE));
				imageview_icon.setImageResource(R.drawable.face_group);
				imageview_icon.setVisibility(View.VISIBLE);
				imageview_head.setVisibility(View.GONE);

				GroupMembersEntity[] persons = ((GroupEntity) content).getMembers();
				// The creator is the first member whose id equals the group's ctphone; if none
				// matches, textview_creat keeps its previous text.
				for (int i = 0; i < persons.length; i++) {
					if (persons[i].getMemberid().compareTo(((GroupEntity)content).getCtphone()) == 0) {
						textview_creat.setText(persons[i].GET_NICK_NAME() + "创建");
						break;
					}
				}
			} else if (content instanceof WatchListEntity) {
				// A blank nickname puts the watch-id string before GET_NICK_NAME(); otherwise the
				// whose-watch string follows it.
				if (StringUtils.isBlank(((WatchListEntity) content).getNickName())){
					textview_name.setText(context.getString(R.string.str_watch_id) + ((WatchListEntity) content).GET_NICK_NAME());
				}else{
					textview_name.setText(((WatchListEntity) content).GET_NICK_NAME() +context.getString(R.string.str_whose_watch));
				}
				textview_creat.setText("");
				imageview_new.setVisibility(View.INVISIBLE);
				imageview_icon.setImageResource(R.drawable.face_group);
				imageview_icon.setVisibility(View.GONE);
				imageview_head.setVisibility(View.VISIBLE);
				App.getInstance().showHeadImg(((WatchListEntity) content).getHeadImage(), imageview_head);

			}
		}
	}
}
