/*
 * Builds a wrap-content popup from an inflated layout that shows one GPS fix: its time, its
 * location source as an icon plus a label, and a battery icon. Clicks on the root view and on the
 * previous and next views all go to onClick, which hands the clicked view to the registered
 * OnMapPopupWindowClickListener. Callers then tell the views apart, for example by id. updateData
 * can be called repeatedly on the same window to refresh it for another fix.
 */
package com.torveren.www.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveren.www.R;
import com.torveren.www.bean.DeviceGetGpsDataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实现一个PupupWindow
 */
public class MapPopupWindow extends PopupWindow implements OnClickListener{

	private View mMenuView;
	private TextView textview_locsource1 = null;
	private TextView textview_locsource2 = null;
	private TextView pop_prelocation = null;
	private TextView textview_time = null;
	private TextView pop_nextlocation = null;
	private TextView textview_address = null;
	private TextView textview_batterylevel1 = null;
	private OnMapPopupWindowClickListener mMapClickListener = null;
	
	public MapPopupWindow(Activity context){
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.custom_text_view, null);
		
		textview_locsource1 = (TextView) mMenuView.findViewById(R.id.textview_locsource1);
		textview_locsource2 = (TextView) mMenuView.findViewById(R.id.textview_locsource2);
		pop_prelocation = (TextView) mMenuView.findViewById(R.id.pop_prelocation);
		textview_time = (TextView) mMenuView.findViewById(R.id.textview_loc_time);
		pop_nextlocation = (TextView) mMenuView.findViewById(R.id.pop_nextlocation);
		textview_address = (TextView) mMenuView.findViewById(R.id.textview_loc_address);
		textview_batterylevel1 = (TextView) mMenuView.findViewById(R.id.textview_batterylevel1);

		// All three views share this class as their click listener, so one callback receives the
		// root, previous and next clicks.
		mMenuView.setOnClickListener(this);
		pop_prelocation.setOnClickListener(this);
		pop_nextlocation.setOnClickListener(this);

		setContentView(mMenuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible around the
		// content.
		setBackgroundDrawable(dw);
	}
	
	public void setMyOnClickListener(OnClickListener itemsOnClick) {
		// This replaces the root view's listener, so root clicks stop reaching the map listener;
		// the previous and next views keep forwarding to it.
		mMenuView.setOnClickListener(itemsOnClick);
	}
	
	private void selectedCallback(View v) {
		// With no listener registered, clicks are silently dropped.
		if (null != mMapClickListener) {
			mMapClickListener.onMapPopupClick(v);
		}
	}
	
	public void setOnMapPopupWindowClickListener(OnMapPopupWindowClickListener listener) {
		mMapClickListener = listener;
	}
	
	public interface OnMapPopupWindowClickListener {
		public void onMapPopupClick(View v);
	}
	
	public void updateData(DeviceGetGpsDataEntity obj){
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");
		// calcTime is taken as whole seconds since 1970. A non-numeric value throws
		// NumberFormatException here, because this parse has no catch.
		long lcc_time=Long.valueOf(obj.getCalcTime());//换算成1970年的秒值
        // Date needs milliseconds, so the seconds are scaled by 1000. For example, 1000 seconds
        // becomes 1,000,000 ms, which formats as 01-01 00:16:40 in UTC; the device's default time
        // zone is used.
        String strTime=sdf.format(new Date(lcc_time*1000l));
        
        // Quality 1 maps to GPS, 2 or 3 to WIFI, 0 or 4 to LBS, and 5 to LBS+. Any other value
        // leaves the icon and label from the previous update unchanged.
        if(obj.getGpsQuality() == 1){
            textview_locsource1.setBackgroundResource(R.drawable.icon_gps);
            textview_locsource2.setText("GPS");
        }else if(obj.getGpsQuality() == 2 ||
        		obj.getGpsQuality() == 3){
            textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
            textview_locsource2.setText("WIFI");
        }else if(obj.getGpsQuality() == 0 ||
        		obj.getGpsQuality() == 4){
            textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
            textview_locsource2.setText("LBS");
        }else if(obj.getGpsQuality() == 5){
            textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
            textview_locsource2.setText("LBS+");
        }
        
        textview_time.setText(strTime);
        
        
        int iElectricity = 0;
		try {
			// Appending "" turns the value into a string before parsing. If parsing fails,
			// iElectricity stays 0, and the lowest battery icon is shown.
			iElectricity = Integer.parseInt(obj.getElectricity()+"");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // Values are bucketed as up to 5, 6 to 15, 16 to 30, 31 to 70 and 71 to 100. For example,
        // 20 selects dianliang2. A value above 100 keeps the previous icon.
        if(iElectricity <= 5){
        	textview_batterylevel1.setBackgroundResource(R.drawable.dianliang0);
        }else if(iElectricity > 5 && iElectricity <= 15){
        	textview_batterylevel1.setBackgroundResource(R.drawable.dianliang1);
        }else if(iElectricity > 15 && iElectricity <= 30){
        	textview_batterylevel1.setBackgroundResource(R.drawable.dianliang2);
        }else if(iElectricity > 30 && iElectricity <= 70){
        	textview_batterylevel1.setBackgroundResource(R.drawable.dianliang3);
        }else if(iElectricity > 70 && iElectricity <= 100){
        	textview_batterylevel1.setBackgroundResource(R.drawable.dianliang4);
        }
	}

	@Override
	public void onClick(View v) {
		selectedCallback(v);
		
	}
}
