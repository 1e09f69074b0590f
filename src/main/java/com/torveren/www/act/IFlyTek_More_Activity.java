/*
 * Shows a menu of watch features for the default watch held by the main activity singleton. Each
 * entry opens its feature screen through an intent carrying a "NORMAL_OBJ" extra. On every resume
 * the menu updates its red dots and enables or dims the entries according to the main activity's
 * low-power state. When the menu is created for a watch whose owner is not "0" and whose per-watch
 * preference flag is still unset, it posts five default schedules one after another: each
 * successful POST bumps schindex and starts the next one, and after the fifth the flag is stored
 * so this does not run again.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eventbus.ScheduleListEntity_Add;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MACRO;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.WatchListEntity;

import java.io.Serializable;

public class IFlyTek_More_Activity extends Iflytek_BaseActivity {

	// #region 定义变量

	@ViewInject(R.id.imageview_line_electronfence)
	private ImageView imageview_line_electronfence;
	@ViewInject(R.id.imageview_line_msgnotification)
	private TextView imageview_line_msgnotification;
	@ViewInject(R.id.imageview_line_schedulemgr)
	private ImageView imageview_line_schedulemgr;
	@ViewInject(R.id.imageview_line_sportstepcount)
	private ImageView imageview_line_sportstepcount;
	@ViewInject(R.id.imageview_line_watchcontacts)
	private ImageView imageview_line_watchcontacts;
	@ViewInject(R.id.imageview_line_watchmonitor)
	private ImageView imageview_line_watchmonitor;
	@ViewInject(R.id.imageview_line_watchsetup)
	private TextView imageview_line_watchsetup;
	@ViewInject(R.id.imageview_line_watchtrack)
	private ImageView imageview_line_watchtrack;
	@ViewInject(R.id.imageview_reddot)
	private ImageView imageview_reddot;
	@ViewInject(R.id.imageview_reddot_message)
	private ImageView imageview_reddot_message;
	@ViewInject(R.id.linearlayout_electronfence)
	private LinearLayout linearlayout_electronfence;
	@ViewInject(R.id.linearlayout_msgnotification)
	private LinearLayout linearlayout_msgnotification;
	@ViewInject(R.id.linearlayout_schedulemgr)
	private LinearLayout linearlayout_schedulemgr;
	@ViewInject(R.id.linearlayout_sportstepcount)
	private LinearLayout linearlayout_sportstepcount;
	@ViewInject(R.id.linearlayout_watchcontacts)
	private LinearLayout linearlayout_watchcontacts;
	@ViewInject(R.id.linearlayout_watchmonitor)
	private LinearLayout linearlayout_watchmonitor;
	@ViewInject(R.id.linearlayout_watchsetup)
	private LinearLayout linearlayout_watchsetup;
	@ViewInject(R.id.linearlayout_watchtrack)
	private LinearLayout linearlayout_watchtrack;

	/**
	 * Log tag; the only log calls are in onCreate and in the branch that stores the
	 * default-schedule flag.
	 */
	private String tag = IFlyTek_More_Activity.class.getSimpleName();

	// #endregion

	private WatchListEntity mWatchListEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brought back without the main screen or its watch (the process was killed): nothing to show.
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			finish();
			// Returning here skips the layout inflation and the preference read below, which
			// dereference the default watch.
			return;
		}
		// Clears the electronic-fence activity's static instance each time this menu is created.
		IFlyTek_Electronfence_Activity.setInstance(null);
		setContentView(R.layout.iflytek_activity_more);
		// Injection has to follow setContentView so the @ViewInject fields resolve against the
		// inflated layout and the @OnClick methods get bound.
		ViewUtils.inject(this);
		// Adds this activity to the shared Globe.containers collection.
		Globe.containers.add(this);

		Serializable serializableObj = getIntent().getSerializableExtra(
				"NORMAL_OBJ");
		// Any other extra type, or no extra at all, leaves mWatchListEntity null, and the fence,
		// track and setup screens then receive null.
		if (serializableObj instanceof WatchListEntity) {
			mWatchListEntity = (WatchListEntity) serializableObj;
			Log.d(tag, "serializableObj instanceof WatchListEntity");
		}
		// The key is the watch id followed by "defaultsch", so a watch with id 123 reads
		// "123defaultsch". DoRequestAddSchedule writes the same key once all five schedules are
		// added.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		defauleSch = sp.getBoolean(IFlyTek_Main_Activity.getInstance()
				.getDefaultWatchEntity().getWatchId()
				+ "defaultsch", false);
		// compareTo returns 0 only when owner is exactly "0", so the chain starts at schindex 0
		// for any other owner value while the flag is false.
		if (defauleSch == false && "0".compareTo(owner) != 0) {
			DoRequestAddSchedule(schindex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These flags are read again on each resume, so a contact or message seen on another
		// screen clears its dot when the user returns.
		imageview_reddot
				.setVisibility(IFlyTek_Main_Activity.getInstance().isHaveNewContact ? View.VISIBLE
						: View.INVISIBLE);
		imageview_reddot_message
				.setVisibility(!IFlyTek_Main_Activity.getInstance().isHaveNewMessage() ? View.INVISIBLE
						: View.VISIBLE);
		// Runs on every resume so the menu follows power changes that happened while another
		// screen was in front.
		refreshLowPowerUi();
	}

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

	// 定义界面控件的响应函数
	@OnClick(R.id.linearlayout_schedulemgr)
	public void onScheduleMgrClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_ScheduleMgr_Activity.class);
		Bundle bundle = new Bundle();
		// Puts an explicit null under "NORMAL_OBJ"; this screen passes no watch object.
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_sportstepcount)
	public void onSportsStepClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_SportsStep_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_electronfence)
	public void onElectronfenceClick(View v) {
		Intent myIntent = new Intent(this,
				IFlyTek_Electronfence_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", mWatchListEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_watchmonitor)
	public void onWatchMonitorClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_WatchMonitor_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_watchtrack)
	public void onWatchtrackClick(View v) {
		// Without App or its setup info the click does nothing.
		if (App.getInstance() != null
				&& App.getInstance().getSetupInfo() != null) {
			Intent myIntent = new Intent(this,
					IFlyTek_DeviceTrack_Activity.class);
			Bundle bundle = new Bundle();
			// Passes module 0 under MACRO.USER_MANAGER_DEFAULT_MODULE to the track screen.
			bundle.putInt(MACRO.USER_MANAGER_DEFAULT_MODULE, 0);
			bundle.putSerializable("NORMAL_OBJ",
					mWatchListEntity);
			myIntent.putExtras(bundle);
			startActivity(myIntent);
		}
	}

	@OnClick(R.id.linearlayout_msgnotification)
	public void onMsgNotificationClick(View v) {
		Intent myIntent = new Intent(this,
				IFlyTek_MsgNotificationList_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_watchcontacts)
	public void onWatchContactsClick(View v) {
		Intent myIntent = new Intent(this,
				IFlyTek_DeviceContacts_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_watchsetup)
	public void onWatchsetupClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_Watchsetup_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", mWatchListEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * In low power, seven entries are disabled and drawn at 40% opacity. Message notifications are
	 * not in the list, so that entry stays usable. Otherwise all seven are restored to enabled and
	 * full opacity.
	 */
	private void refreshLowPowerUi() {
		if (IFlyTek_Main_Activity.getInstance().isLowPower()) {
			linearlayout_schedulemgr.setEnabled(false);
			linearlayout_sportstepcount.setEnabled(false);
			linearlayout_electronfence.setEnabled(false);
			linearlayout_watchmonitor.setEnabled(false);
			linearlayout_watchtrack.setEnabled(false);
			linearlayout_watchcontacts.setEnabled(false);
			linearlayout_watchsetup.setEnabled(false);
			linearlayout_schedulemgr.setAlpha(0.4f);
			linearlayout_sportstepcount.setAlpha(0.4f);
			linearlayout_electronfence.setAlpha(0.4f);
			linearlayout_watchmonitor.setAlpha(0.4f);
			linearlayout_watchtrack.setAlpha(0.4f);
			linearlayout_watchcontacts.setAlpha(0.4f);
			linearlayout_watchsetup.setAlpha(0.4f);
		} else {
			linearlayout_schedulemgr.setEnabled(true);
			linearlayout_sportstepcount.setEnabled(true);
			linearlayout_electronfence.setEnabled(true);
			linearlayout_watchmonitor.setEnabled(true);
			linearlayout_watchtrack.setEnabled(true);
			linearlayout_watchcontacts.setEnabled(true);
			linearlayout_watchsetup.setEnabled(true);
			linearlayout_schedulemgr.setAlpha(1.0f);
			linearlayout_sportstepcount.setAlpha(1.0f);
			linearlayout_electronfence.setAlpha(1.0f);
			linearlayout_watchmonitor.setAlpha(1.0f);
			linearlayout_watchtrack.setAlpha(1.0f);
			linearlayout_watchcontacts.setAlpha(1.0f);
			linearlayout_watchsetup.setAlpha(1.0f);
		}
	}

	/**
	 * Mirrors the stored "defaultsch" flag for the current watch; it is set to true only after the
	 * fifth schedule is added.
	 */
	private boolean defauleSch = false;
	/**
	 * Field initializers run when the activity object is constructed, before onCreate. Without the
	 * main activity or its default watch owner stays null, and onCreate closes the screen.
	 */
	private String owner = IFlyTek_Main_Activity.getInstance() == null
			|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null ? null
			: IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOwner();
	/**
	 * Index of the next default schedule to send, from 0 to 5. Being an instance field, it starts
	 * at 0 again for each new instance of this activity.
	 */
	private int schindex = 0;

	/**
	 * 依次发起添加默认日程请求，五条全部添加后记录到SharedPreferences
	 */
	private void DoRequestAddSchedule(final int index) {
		// Recurses through the HTTP success callback: each call sends the schedule at index, and a
		// 200 response increments schindex and calls this again. The guard ends the chain if the
		// main activity or its watch has gone.
		if (IFlyTek_Main_Activity.getInstance() != null
				&& IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null) {
			// Index 5 means entries 0 to 4 have all been accepted; commit writes the flag
			// synchronously before the chain stops.
			if (index >= 5) {
				SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sp.edit();
				mEditor.putBoolean(IFlyTek_Main_Activity.getInstance()
						.getDefaultWatchEntity().getWatchId()
						+ "defaultsch", true);
				Log.d(tag, "key:"
						+ IFlyTek_Main_Activity.getInstance()
								.getDefaultWatchEntity().getWatchId()
						+ "defaultsch");
				mEditor.commit();
				defauleSch = true;
				return;
			}

			// The four arrays are parallel: index picks one content, time, repeat and week value,
			// so index must stay below 5 here.
			String content[] = { "该起床啦，刷刷牙洗洗脸", "去学校上学啦", "出去运动，带上星星手表记录运动量吧",
					"看20分钟动画片，开心一下", "晚上休息的时间到了，星星手表祝你晚安", };
			String schtime[] = { "07:00:00", "07:30:00", "17:00:00",
					"19:00:00", "20:30:00" };
			int repeat[] = { 1, 1, 1, 1, 1 };
			// Sent as decimal text: 0xfe goes out as "254" and 0x7c as "124".
			int week[] = { 0xfe, 0x7c, 0xfe, 0xfe, 0xfe };
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", App.getInstance()
					.getLoginResult(this).getUserid());
			params.addBodyParameter("watchId", ""
					+ IFlyTek_Main_Activity.getInstance()
							.getDefaultWatchEntity().getWatchId());
			params.addBodyParameter("token", "");
			params.addBodyParameter("schedulerepeat", "" + repeat[index]);

			params.addBodyParameter("schedulecontent", "" + content[index]);
			params.addBodyParameter("scheduletime", "" + schtime[index]);
			params.addBodyParameter("scheduleweek", "" + week[index]);
			App.getInstance()
					.getHttp()
					.send(HttpRequest.HttpMethod.POST,
							"http://watch-api.example/v1/device/addchedule.gz", params,
							new MyRequestCallBack<String>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// Only a 200 status advances the chain. Any other status, or
									// onFailure, ends it without storing the flag, so the next
									// time this screen is created it sends again from index 0.
									if (responseInfo != null
											&& responseInfo.statusCode == 200) {
										// Posts a ScheduleListEntity_Add event on the app's bus
										// for each schedule that was added.
										App.getInstance()
												.getmBus()
												.post(new ScheduleListEntity_Add(
														"ScheduleListEntity_Add",
														1));
										// Increments before recursing so the next call sends the
										// following entry; on the fifth success the call with
										// index 5 stores the flag.
										++schindex;
										DoRequestAddSchedule(schindex);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									super.onFailure(error, msg);
								}
							});
		}
	}
}
