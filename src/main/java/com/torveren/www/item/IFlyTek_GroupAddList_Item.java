/*
 * Row view in the group-add list that shows a member's name, id, phone-or-watch icon and head
 * image, and lets the user tick or untick the member. A tap flips the member's selFlag, redraws
 * the tick and hands the same entity back to the owning IFlyTek_GroupListAddActivity through
 * updateSelFlag, so the row and the activity share one selection state.
 */
package com.torveren.www.item;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galverex.mytools.img.RoundImageView;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_GroupListAddActivity;
import com.torveren.www.bean.GroupMembersEntity;

public class IFlyTek_GroupAddList_Item extends LinearLayout {

	private String tag = IFlyTek_GroupAddList_Item.class.getSimpleName();
	private IFlyTek_GroupListAddActivity context = null;
	private GroupMembersEntity content = null;
	private RoundImageView portrait;
	private LinearLayout relativelayout_des_1;
	private TextView textview_name;
	private TextView textview_phone;
	private ImageButton imagebutton_selflag;
	private ImageView imageview_type;

	public IFlyTek_GroupAddList_Item(IFlyTek_GroupListAddActivity context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mInflater.inflate(R.layout.iflytek_grouplist_add_item, this);
	    
	    portrait = (RoundImageView) findViewById(R.id.portrait);
	    relativelayout_des_1 = (LinearLayout) findViewById(R.id.relativelayout_des_1);
	    textview_name = (TextView) findViewById(R.id.textview_name);
	    textview_phone = (TextView) findViewById(R.id.textview_phone);
	    imagebutton_selflag = (ImageButton) findViewById(R.id.imagebutton_selflag);
	    imageview_type = (ImageView) findViewById(R.id.imageview_type);

	    // Tapping the description area toggles a member the same way as the button below, which
	    // ignores the logged-in phone and the watch itself.
	    relativelayout_des_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The login phone comes from App.getLoginResult and the watch id from the activity
				// on each tap, so both are compared as they are at click time.
				if (content.getMemberid().compareTo(App.getInstance().getLoginResult(context).getLoginPhone()) == 0 || 
						content.getMemberid().compareTo(context.getWatchId()) == 0) {
					return;
				}
				// The flag flips before updateSelFlag reads it, and the activity is told only
				// after the row shows the new state.
				content.setSelFlag(!content.isSelFlag());
				updateSelFlag();
				context.updateSelFlag(content);
			}
		});
	    imagebutton_selflag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (content.getMemberid().compareTo(App.getInstance().getLoginResult(context).getLoginPhone()) == 0 || 
						content.getMemberid().compareTo(context.getWatchId()) == 0) {
					return;
				}
				// Same order as the other handler: flip the flag, redraw the tick, then notify the
				// activity.
				content.setSelFlag(!content.isSelFlag());
				updateSelFlag();
				context.updateSelFlag(content);
			}
		});
	}
	
	private void updateSelFlag() {
		if (content != null) {
			// A resource id of 0 clears the image, so an unselected member shows no tick.
			imagebutton_selflag.setImageResource((content.isSelFlag() ? R.drawable.iflytek_choose : 0));
		}
	}
	
	public void setContent(GroupMembersEntity obj, int position) {
		content = obj;
		
		if (content != null){
			Log.d("headimage", "name:"+obj.getNikname());
			Log.d("headimage", "id:"+obj.getMemberid());
			Log.d("headimage", "headimage:"+obj.getHeadImage());
			textview_name.setText(content.GET_NICK_NAME());
			textview_phone.setText(content.getMemberid());
			// A type of "0" marks a phone member; any other value, including an empty string,
			// shows the watch icon.
			if("0".compareTo(content.getType()) ==0){
				imageview_type.setImageResource(R.drawable.icon_phone);
			}else{
				imageview_type.setImageResource(R.drawable.icon_watch);
			}
			App.getInstance().showHeadImg(obj.getHeadImage(), portrait);
			// Redraws the tick from the entity's current flag, so a reused row drops the tick of
			// its previous member.
			updateSelFlag();
		}
	}
}
