/*
 * Fills a window-sized, focusable popup of eight tappable rows from one of two sources read at
 * construction. The first source is a device-reported hotspot entity, which can fill only the
 * first three rows; the second is a phone scan-result list, which can fill all eight. The
 * constructor sends every row and both header buttons to the popup's own onClick and hides every
 * flag icon. It then picks a source and shows only the rows that get a name. onClick is the single
 * exit for a row tap: it stores the row number in the static selectIndex and passes the row text
 * to the listener set through setOnContentSelPopupWindowClickListener. A tap with no listener
 * registered still closes the popup, so register the listener before showPopup.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Watchwifisetup_Activity;
import com.torveren.www.bean.DeviceWifiHotspotEntity;

import java.util.List;

/**
 * Popup listing up to eight Wi-Fi names, read from the setup activity's static state when the
 * popup is built; tapping a row records its index, reports its name and closes the popup.
 */
public class IflyTek_ContentSelPopupWindow extends PopupWindow implements View.OnClickListener
{
	private String tag = IflyTek_ContentSelPopupWindow.class.getSimpleName();
	private Activity context;
	private View mMenuView;
	/**
	 * Static, so the last tapped row is shared by every instance and outlives the popup. It stays
	 * -1 until some row is tapped and is not reset when a new popup is built.
	 */
	public static int selectIndex=-1; //选中的索引

	/**
	 * The three arrays are parallel: index i in each refers to the same row's container, flag icon
	 * and label. The loops below assume exactly eight entries.
	 */
	private LinearLayout [] linearlayoutFlagArray=new LinearLayout[8];
	private ImageView [] imageFlagArray=new ImageView[8];
	private TextView [] textView=new TextView[8];
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	/**
	 * One empty entry per row, not read: the callback receives the text shown in the tapped row.
	 */
	static final String[] m_arr={"","","","","","","",""};
	
	public IflyTek_ContentSelPopupWindow(Activity context,String content) 
	{
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView=inflater.inflate(R.layout.iflytek_popupmenu_content_sel, null);
		// Lets the popup work with the soft keyboard, and panning keeps the layout's size when the
		// keyboard opens instead of resizing it.
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		
		linearlayoutFlagArray[0]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_1);
		linearlayoutFlagArray[1]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_2);
		linearlayoutFlagArray[2]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_3);
		linearlayoutFlagArray[3]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_4);
		
		linearlayoutFlagArray[4]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_5);
		linearlayoutFlagArray[5]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_6);
		linearlayoutFlagArray[6]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_7);
		linearlayoutFlagArray[7]=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_pretext_8);
		
		imageFlagArray[0]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_1);
		imageFlagArray[1]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_2);
		imageFlagArray[2]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_3);
		imageFlagArray[3]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_4);
		
		imageFlagArray[4]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_5);
		imageFlagArray[5]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_6);
		imageFlagArray[6]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_7);
		imageFlagArray[7]=(ImageView)mMenuView.findViewById(R.id.imageview_preflag_8);
		
		textView[0]=(TextView)mMenuView.findViewById(R.id.textview_1);
		textView[1]=(TextView)mMenuView.findViewById(R.id.textview_2);
		textView[2]=(TextView)mMenuView.findViewById(R.id.textview_3);
		textView[3]=(TextView)mMenuView.findViewById(R.id.textview_4);
		textView[4]=(TextView)mMenuView.findViewById(R.id.textview_5);
		textView[5]=(TextView)mMenuView.findViewById(R.id.textview_6);
		textView[6]=(TextView)mMenuView.findViewById(R.id.textview_7);
		textView[7]=(TextView)mMenuView.findViewById(R.id.textview_8);
		
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		// Every row goes to onClick, which finds the row by comparing view references. Flag icons
		// start invisible, and nothing in this class shows them again.
		for(int i=0;i<8;i++)
		{
			linearlayoutFlagArray[i].setOnClickListener(this);
			imageFlagArray[i].setVisibility(View.INVISIBLE);
		}
		// wifiFromWatch, wifiPhoneDisable, wifiList and WifiHotspotData are instance-field
		// initializers. Java runs them right after super(context) returns and before this body, so
		// they already hold the activity's values here even though they are declared further down.
		if(wifiFromWatch && wifiPhoneDisable)//如果是从手表传递过来的
		{
				// Watch mode starts with every row gone and reveals only those of rows 0 to 2
				// whose name is non-null and non-empty. For example, names A, empty, C show rows 0
				// and 2, and rows 3 to 7 always stay hidden here.
				for(int i=0;i<8;i++)
				{
					linearlayoutFlagArray[i].setVisibility(View.GONE);
				}
				//wifi1_name
			if(WifiHotspotData.getWifi1_name()!=null && !"".equals(WifiHotspotData.getWifi1_name()))
			{
				textView[0].setText(WifiHotspotData.getWifi1_name());
				linearlayoutFlagArray[0].setVisibility(View.VISIBLE);
			}
			if(WifiHotspotData.getWifi2_name()!=null && !"".equals(WifiHotspotData.getWifi2_name()))
			{
				textView[1].setText(WifiHotspotData.getWifi2_name());
				linearlayoutFlagArray[1].setVisibility(View.VISIBLE);
			}
			if(WifiHotspotData.getWifi3_name()!=null && !"".equals(WifiHotspotData.getWifi3_name()))
			{
				textView[2].setText(WifiHotspotData.getWifi3_name());
				linearlayoutFlagArray[2].setVisibility(View.VISIBLE);
			}
		}else
		{
				// When the list is null, the rows keep the visibility and text the layout gives
				// them.
				if(wifiList!=null)
				{
					//根据实际情况更新
					if(wifiList.size()<8)
					{
						// With fewer than eight results, all rows are hidden and then one row per
						// result is shown in order. For example, 3 results show SSIDs in rows 0-2
						// with rows 3-7 gone, and an empty list leaves every row hidden.
						for(int i=0;i<8;i++)
						{
							linearlayoutFlagArray[i].setVisibility(View.GONE);
						}
						
						for(int i=0;i<wifiList.size();i++)
						{
							textView[i].setText(wifiList.get(i).SSID);
							linearlayoutFlagArray[i].setVisibility(View.VISIBLE);
						}
					}else
					{
						// With eight or more results, only the first eight SSIDs appear; with 12
						// results, items 8-11 cannot be picked here.
						for(int i=0;i<8;i++)
						{
							textView[i].setText(wifiList.get(i).SSID);
							linearlayoutFlagArray[i].setVisibility(View.VISIBLE);
						}
					}
				}
		}
		mMenuView.setOnClickListener(this);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		//设置弹出窗体可获得焦点
		this.setFocusable(true);
		
		// Fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		//mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning true swallows every touch that reaches the content view itself, so its
			// click listener never fires from a touch. Rows and buttons still receive their own
			// taps first.
			public boolean onTouch(View v, MotionEvent event) {
				
				int height=mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				event.getAction();
				return true;
			}
		});
	}

	
		//为弹出窗口实现监听类
	public void setMyOnClickListener(View.OnClickListener itemsOnClick)
	{
		// Replaces only the backdrop's listener; rows and buttons keep calling onClick.
		mMenuView.setOnClickListener(itemsOnClick);
	}
	/** 回调函数	 */
	private void selectedCallback(View view,String content) 
	{
		// With no listener, a row tap still updates selectIndex and dismisses; only the report of
		// the text is skipped.
		if (null != mContentSelClickListener) 
		{
			mContentSelClickListener.onContentSelClick(view,content);
		}
	}
	public void showPopup(View v)
	{
		// Anchors below v, then update() applies the current popup settings to the window now
		// showing.
		showAsDropDown(v);
		update();
	}
	private OnContentSelPopupWindowClickListener mContentSelClickListener = null;
	/**
	 * Read once at construction, and the rows are filled only from that read. Later changes to the
	 * activity's fields leave an existing popup's rows unchanged.
	 */
	private boolean wifiFromWatch=IFlyTek_Watchwifisetup_Activity.wifiFromWatch;
	private boolean wifiPhoneDisable=IFlyTek_Watchwifisetup_Activity.wifiPhoneDisable;
	List<ScanResult> wifiList=IFlyTek_Watchwifisetup_Activity.wifiList;//手机列表信息
	DeviceWifiHotspotEntity WifiHotspotData=IFlyTek_Watchwifisetup_Activity.WifiHotspotData; //设备返回的wifi热点
	
	
	//choice the wifi
	public void setOnContentSelPopupWindowClickListener(OnContentSelPopupWindowClickListener li)
	{
			mContentSelClickListener = li;
	}

	@Override
	public void onClick(View v) 
	{
				// The first identity match wins and returns, so a row tap never reaches the button
				// check below. Example: tapping the third row sets selectIndex to 2 and reports
				// textView[2]'s text.
				for(int i=0;i<8;i++)
				{
					if(v==linearlayoutFlagArray[i])
					{
						selectIndex=i;
						selectedCallback(v,textView[i].getText().toString());
						Log.d(tag, "selectIndex:"+selectIndex);
						dismiss();
						return;
					}
				}
				// The left button closes without changing selectIndex or calling the listener.
				if(v==imagebutton_left)
				{
					dismiss();
				}


	}
	/**
	 * view is the tapped row container and content is its label. That label is a hotspot name in
	 * watch mode, an SSID otherwise, or the layout's own text when the scan list was null.
	 */
	public interface OnContentSelPopupWindowClickListener
	{
		  void onContentSelClick(View view, String content);
	}


}
