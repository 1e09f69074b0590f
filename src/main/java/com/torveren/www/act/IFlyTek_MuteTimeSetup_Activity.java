/*
 * Edits a watch's mute schedule, held in a DeviceGetSetsEntity passed in the starting Intent: an
 * enable flag, a weekday bit mask and a begin-end time. The enable row, the week popup and the
 * time popup only change the in-memory entity and redraw it through updateData. The right button
 * posts the schedule; a parsable successful reply replaces the local entity, posts an update event
 * on App's bus and closes the screen. Any failure shows a toast and keeps the edits.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eventbus.DeviceGetSetsEntity_Update;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.DeviceGetSetsEntity;
import com.torveren.www.bean.DeviceGetSets_Muteset_Entity;
import com.torveren.www.popup.IflyTek_Time2PopupWindow;
import com.torveren.www.popup.IflyTek_WeekPopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.arnx.jsonic.JSON;

public class IFlyTek_MuteTimeSetup_Activity extends Iflytek_BaseActivity implements IflyTek_WeekPopupWindow.OnWeekPopupWindowClickListener, IflyTek_Time2PopupWindow.OnTime2PopupWindow
{
	@ViewInject(R.id.imageview_enable)
	private ImageView imageview_enable;
	@ViewInject(R.id.textview_week)
	private TextView textview_week;
	@ViewInject(R.id.textview_mutetime)
	private TextView textview_mutetime;	

	/**
	 * State shared by every handler. updateData in onCreate makes it and its muteset non-null,
	 * which the click handlers rely on.
	 */
	private DeviceGetSetsEntity devicegetSetEntity = null;
	private String tag = IFlyTek_MuteTimeSetup_Activity.class.getSimpleName();	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_mutetimesetup);
		
		// Read before injection, but updateData runs after it because it writes to the injected
		// views.
		devicegetSetEntity = (DeviceGetSetsEntity) getIntent().getSerializableExtra("NORMAL_OBJ");
		
		ViewUtils.inject(this);
		
		updateData();
		//保存该界面实例
		Globe.containers.add(this);
	}
	
	/**
	 * Creates a missing entity or muteset so later getMuteset calls cannot return null. A
	 * muteenable of 1 shows the on image and any other value shows off. The time text joins begin
	 * and end with a hyphen, e.g. 22:00:00-07:00:00.
	 */
	private void updateData() {
		if (devicegetSetEntity==null) {
			devicegetSetEntity = new DeviceGetSetsEntity();
		}
		if (devicegetSetEntity.getMuteset()==null) {
			devicegetSetEntity.setMuteset(new DeviceGetSets_Muteset_Entity());
		}
		//是否启用复选框更新
		if( devicegetSetEntity.getMuteset().getMuteenable() == 1) {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_on);
		}else{
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_off);
		}
		textview_week.setText(StringUtils.formatWeek(devicegetSetEntity.getMuteset().getMuteweek()));
		textview_mutetime.setText(StringUtils.getStringValueEx(devicegetSetEntity.getMuteset().getMutebegintime()+"-"+devicegetSetEntity.getMuteset().getMuteendtime()));
	}
	
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}
	
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		DoRequestSetmute();
	}	
	
	//星期窗口
	@OnClick(R.id.view_week)
	public void onMyWeekClick(View v) {
		showWeekPopupWindow(findViewById(R.id.imageview_topline));
	}
	protected void showWeekPopupWindow(View view) {
		// The popup is seeded from the current mask through StringUtils.getWeekSelFlag and reports
		// the new flags through onWeekClick.
		IflyTek_WeekPopupWindow menuWindow = new IflyTek_WeekPopupWindow(this,StringUtils.getWeekSelFlag(devicegetSetEntity.getMuteset().getMuteweek()));
		//监听器
		menuWindow.setOnWeekPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

		
	//是否启用窗口
	@OnClick(R.id.view_enable)
	public void onEnableClick(View v) {
		// Toggles between 1 and 0; any stored value other than 1 becomes 1.
		if( devicegetSetEntity.getMuteset().getMuteenable() == 1) {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_off);
			devicegetSetEntity.getMuteset().setMuteenable(0);
		}else{
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_on);
			devicegetSetEntity.getMuteset().setMuteenable(1);
		}
	}	
	//静音时间段窗口
	@OnClick(R.id.view_mutetime)
	public void onMyMuteTimeClick(View v) {
		// Passes 0 and 23 as the popup's hour range; the constructor's other numbers are passed
		// unchanged.
		showTimePopupWindow(findViewById(R.id.imageview_topline),0,23);
	}	
	protected void showTimePopupWindow(View view, int minHour, int maxHour){
		IflyTek_Time2PopupWindow menuWindow = new IflyTek_Time2PopupWindow(this,5,59,59,23,
				59,59,minHour,maxHour);
		//监听器
		menuWindow.setOnTime2PopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}
	
	@Override
	public void onTime2Click(Date date_m, Date date_a) {
		// Both times are formatted as 24-hour HH:mm:ss, so 22:30 becomes 22:30:00.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		devicegetSetEntity.getMuteset().setMutebegintime(StringUtils.getStringValueEx(dateFormat.format(date_m)));	
		devicegetSetEntity.getMuteset().setMuteendtime(StringUtils.getStringValueEx(dateFormat.format(date_a)));
		//update
		updateData();
	}

	@Override
	public void onWeekClick(View view, boolean[] weekSelFlag) {
		int scheduleweek = 0;
		int tempVaule = 1;
		// Day i sets bit i+1, so bit 0 is never set: flags true at 0 and 2 give 2 | 8 = 10. The
		// mask starts at 0, so unselected days are cleared, and weekSelFlag must hold at least
		// seven entries.
		for(int i=0;i<7;i++){
			if(weekSelFlag[i]){
				scheduleweek |= tempVaule<<(i+1);
			}
		}
		devicegetSetEntity.getMuteset().setMuteweek(scheduleweek);
		//更新
		updateData();
	}
	
	private void DoRequestSetmute(){
		// Returns without a request or a message when the main screen or its default watch is
		// missing.
		if (IFlyTek_Main_Activity.getInstance()==null){
			return;
		}
		if (IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()==null){
			return;
		}
		
		RequestParams params = new RequestParams();
		//USERID
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_MuteTimeSetup_Activity.this).getUserid());
		//WATCHID
		params.addBodyParameter("watchId",""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token", "");
		// Fields are sent as text through string concatenation, so a null begin or end time is
		// sent as null.
		params.addBodyParameter("muteenable", ""+devicegetSetEntity.getMuteset().getMuteenable());
		params.addBodyParameter("muteweek", ""+devicegetSetEntity.getMuteset().getMuteweek());
		params.addBodyParameter("mutebegintime", ""+devicegetSetEntity.getMuteset().getMutebegintime());
		params.addBodyParameter("muteendtime", ""+devicegetSetEntity.getMuteset().getMuteendtime());

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST ,	"http://twatch.example/v1/device/setmute.gz" ,params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
			}
			
			@Override
			public void onLoading(long total, long current,	boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					hideProgress();
					if(responseInfo == null) {
						T.showShort(IFlyTek_MuteTimeSetup_Activity.this, "设置手表静音时间失败");
						return;
					}
					if(responseInfo.statusCode != 200) {
						T.showShort(IFlyTek_MuteTimeSetup_Activity.this, "设置手表静音时间失败");
						return;
					}

					// keep the current settings when the response cannot be parsed
					DeviceGetSetsEntity result = null;
					try {
						result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetSetsEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (result==null) {
						T.showShort(IFlyTek_MuteTimeSetup_Activity.this, "设置手表静音时间失败");
						return;
					}
					// The server's entity replaces the local one; if it has no muteset, updateData
					// creates an empty one.
					devicegetSetEntity = result;
					////////////////////////// success
					
					T.showShort(IFlyTek_MuteTimeSetup_Activity.this, "设置手表静音时间成功");
					//update
					updateData();
					
					//通知显示界面
		    		App.getInstance().getmBus().post(new DeviceGetSetsEntity_Update("DeviceGetSetsEntity_Update",1));
					
		    		// The event is posted before finish, so listeners are told while this screen
		    		// is closing.
		    		finish();
			}
					
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_MuteTimeSetup_Activity.this, "设置手表静音时间失败");
			}
		});
	}

}
