/*
 * Row view for one card number in the device's contact list. The layout is inflated and its
 * annotated fields bound by ViewUtils.inject. setContent fills the name and number, and setFlag
 * picks which of the SOS, call and monitor icons show and whether the red dot is visible. setFlag
 * reads content, so setContent has to run first.
 */
package com.torveren.www.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_DeviceContacts_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.bean.GetCardNumberEntity;

public class IFlyTek_DeviceContacts_Activity_Item extends LinearLayout {
	/**
	 * Single card kinds; setFlag also takes 4 for SOS plus monitor and 5 for call plus monitor.
	 */
	private final static int CARD_TYPE_SOS = 1;
	private final static int CARD_TYPE_CALL = 2;
	private final static int CARD_TYPE_MONITOR = 3;

	private String tag = IFlyTek_DeviceContacts_Activity_Item.class.getSimpleName();
	private IFlyTek_DeviceContacts_Activity context = null;
	private GetCardNumberEntity content = null;
	/**
	 * Read once when the row is built, so IFlyTek_Main_Activity must already have an instance with
	 * a default watch, and a later change of watch is not seen by this row.
	 */
	private String owner = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOwner();
	private int flag = 0;

	@ViewInject(R.id.imageview_sos)
	private ImageView imageview_sos;
	@ViewInject(R.id.imageview_call)
	private ImageView imageview_call;
	@ViewInject(R.id.imageview_monitor)
	private ImageView imageview_monitor;
	@ViewInject(R.id.imageview_reddot)
	private ImageView imageview_reddot;
	@ViewInject(R.id.imageview_arrow)
	private ImageView imageview_arrow;
	@ViewInject(R.id.textview_name)
	private TextView textview_name;
	@ViewInject(R.id.textview_phone)
	private TextView textview_phone;

	public IFlyTek_DeviceContacts_Activity_Item(IFlyTek_DeviceContacts_Activity context) {
		super(context);
		this.context = context;
		init();
	}

	

	private void init() {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = mInflater.inflate(R.layout.iflytek_activity_devicecontacts_item, this);
	    
	    // Fills the @ViewInject fields from the inflated view; they stay null until this runs.
	    ViewUtils.inject(this, view);
	    // An owner of "0" hides the arrow; any other value leaves it as the layout sets it.
	    if("0".compareTo(owner) ==0){
	    	imageview_arrow.setVisibility(View.INVISIBLE);
	    }
	}

	public void setContent(GetCardNumberEntity obj) {
		content = obj;

		if (content != null) {
			textview_name.setText(StringUtils.getStringValueEx(obj.getCardname()));
			textview_phone.setText(StringUtils.getStringValueEx(obj.getCardnum()));
		}
	}

	public void setFlag(int f) {
		flag = f;
		// A flag outside 1 to 5, such as 0, changes none of the three icons.
		if (flag < 4) {
			if (flag == CARD_TYPE_SOS) {
				imageview_sos.setVisibility(View.VISIBLE);
				imageview_call.setVisibility(View.GONE);
				imageview_monitor.setVisibility(View.GONE);
			} else if (flag == CARD_TYPE_CALL) {
				imageview_sos.setVisibility(View.GONE);
				imageview_call.setVisibility(View.VISIBLE);
				imageview_monitor.setVisibility(View.GONE);
			} else if (flag == CARD_TYPE_MONITOR) {
				imageview_sos.setVisibility(View.GONE);
				imageview_call.setVisibility(View.GONE);
				imageview_monitor.setVisibility(View.VISIBLE);
			}
		} else {
			if (flag == 4) {
				imageview_sos.setVisibility(View.VISIBLE);
				imageview_call.setVisibility(View.GONE);
				imageview_monitor.setVisibility(View.VISIBLE);
			} else if (flag == 5) {
				imageview_sos.setVisibility(View.GONE);
				imageview_call.setVisibility(View.VISIBLE);
				imageview_monitor.setVisibility(View.VISIBLE);
			}
		}

		// The red dot shows only on call rows, flag 2 or 5, whose card is checked with 1; flag 4,
		// for example, never shows it.
		if ((flag == CARD_TYPE_CALL || flag == 5) && content.getCardIsChecked() == 1) {
			imageview_reddot.setVisibility(View.VISIBLE);
		} else {
			imageview_reddot.setVisibility(View.INVISIBLE);
		}
	}
}
