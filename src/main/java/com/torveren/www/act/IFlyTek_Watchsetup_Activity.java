/*
 * Shows a watch's settings screen and lets the user change them. On creation the activity fetches
 * the device's settings with a POST, decodes the JSON into a DeviceGetSetsEntity held in one
 * field, and updateData copies that entity into the labels and the switch image. A row click does
 * one of three things: it opens a child settings activity that carries the entity, it opens a
 * popup whose callback edits the entity, or it sends a request that flips the shutdown flag or
 * powers the watch off. An update event on the app bus makes the activity fetch the settings
 * again, and every path ends by redrawing from the same field.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eventbus.DeviceGetSetsEntity_Update;
import com.eventbus.Event;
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
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;
import com.torveren.www.popup.IflyTek_WatchTipWayPopupWindow;
import com.torveren.www.popup.IflyTek_WatchVolSetPopupWindow;

import net.arnx.jsonic.JSON;

/**
 * Acts as the listener for all three popups, so each popup's choice lands in one of the callbacks
 * below.
 */
public class IFlyTek_Watchsetup_Activity extends Iflytek_BaseActivity implements IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener, IflyTek_WatchTipWayPopupWindow.OnWatchTipWayPopupWindowClickListener, IflyTek_WatchVolSetPopupWindow.OnWatchVolSetPopupWindowClickListener {

	private String tag = IFlyTek_Watchsetup_Activity.class.getSimpleName();

	@ViewInject(R.id.textview_schoolday)
	private TextView textview_schoolday;
	@ViewInject(R.id.textview_schooltime)
	private TextView textview_schooltime;
	@ViewInject(R.id.textview_mutetime)
	private TextView textview_mutetime;
	@ViewInject(R.id.imageview_keytone_flag)
	private ImageView imageview_keytone_flag;
	@ViewInject(R.id.textview_watchtipway)
	private TextView textview_watchtipway;
	@ViewInject(R.id.textview_volset)
	private TextView textview_volset;
	@ViewInject(R.id.imageview_forbidflag)
	private ImageView imageview_forbidflag;
	

	/**
	 * Stays null until the first fetch decodes a response; every handler that reads it either
	 * checks for null or passes it on as it is.
	 */
	private DeviceGetSetsEntity devicegetSetEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_watchsetup);
		ViewUtils.inject(this);

		// The views must be injected before this call, because the asynchronous reply ends in
		// updateData, which writes to them.
		DoRequestGetSets();

		// Paired with the unregister in onDestroy, so a finished screen stops receiving update
		// events.
		App.getInstance().getmBus().register(this);
		Globe.containers.add(this);
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getmBus().unregister(this);
		super.onDestroy();
	}

	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		finish();
	}

	@OnClick(R.id.linearlayout_schooltime)
	public void onSchooltimeClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_SchoolTimeSetup_Activity.class);
		Bundle bundle = new Bundle();
		// The entity goes into the extras under "NORMAL_OBJ"; if the fetch has not finished yet,
		// the child gets null. Because extras are marshalled, the child works on its own copy, and
		// its changes reach this screen only through a later fetch.
		bundle.putSerializable("NORMAL_OBJ", devicegetSetEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_mutetime)
	public void onMutetimeClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_MuteTimeSetup_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", devicegetSetEntity);
		myIntent.putExtras(bundle);

		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_keyTone)
	public void onKeyToneClick(View v) {
	}

	@OnClick(R.id.linearlayout_watchtipway)
	public void onWatchtipwayClick(View v) {
		// The popup is anchored to the top line view rather than to the clicked row, so every
		// popup opens from the same place.
		showWatchTipWayPopupWindow(findViewById(R.id.imageview_topline));
	}

	protected void showWatchTipWayPopupWindow(View view) {
		IflyTek_WatchTipWayPopupWindow menuWindow = new IflyTek_WatchTipWayPopupWindow(this);
		menuWindow.setOnWatchTipWayPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	@OnClick(R.id.linearlayout_volset)
	public void onVolSetClick(View v) {
		showWatchVolSetPopupWindow(findViewById(R.id.imageview_topline));
	}

	protected void showWatchVolSetPopupWindow(View view) {
		IflyTek_WatchVolSetPopupWindow menuWindow = new IflyTek_WatchVolSetPopupWindow(this);
		menuWindow.setOnWatchVolSetPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	@OnClick(R.id.linearlayout_wifiSetup)
	public void onWifiSetupClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_Watchwifisetup_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", devicegetSetEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	@OnClick(R.id.linearlayout_forbidpoweroff)
	public void onForbidPoweroffClick(View v) {
		// A click before the first fetch succeeds does nothing. Otherwise the request asks for the
		// opposite of the current flag: 0 sends 1, and any other value sends 0.
		if (devicegetSetEntity != null) {
			if (devicegetSetEntity.getAllowshutdown() == 0) {
				DoRequestAllowshutdown(1);
			} else {
				DoRequestAllowshutdown(0);
			}
		}
	}

	@OnClick(R.id.linearlayout_forcepoweroff)
	public void onForcepoweroffClick(View v) {
		// 强制手表关机
		showConfirmPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * Rebuilds every label from the entity. It does nothing when the entity is null, and it skips
	 * the class and mute rows when those sub-objects are missing, which leaves their previous
	 * text.
	 */
	private void updateData() {
		if (devicegetSetEntity != null) {
			if (devicegetSetEntity.getClassset() != null) {
				// StringUtils.formatWeek turns the week field into display text. The time row
				// joins the morning and afternoon ranges: begin "08:00", end "11:30", then "14:00"
				// and "17:00" give "08:00-11:30 14:00-17:00".
				String temp1 = StringUtils.formatWeek(devicegetSetEntity.getClassset().getClassweek());
				textview_schoolday.setText(temp1);

				String temp2 = devicegetSetEntity.getClassset().getClassmorningbegin() + "-" + devicegetSetEntity.getClassset().getClassmorningend();
				temp2 += " ";
				temp2 += (devicegetSetEntity.getClassset().getClassafternoonbegin() + "-" + devicegetSetEntity.getClassset().getClassafternoonend());
				textview_schooltime.setText(temp2);
			}

			if (devicegetSetEntity.getMuteset() != null) {
				String temp = StringUtils.formatWeek(devicegetSetEntity.getMuteset().getMuteweek());
				temp += " ";
				temp += (devicegetSetEntity.getMuteset().getMutebegintime() + "-" + devicegetSetEntity.getMuteset().getMuteendtime());
				textview_mutetime.setText(temp);
			}

			// Any mode outside 1 to 3 is shown with the same label as mode 3.
			if (devicegetSetEntity.getAlertmode() == 1) {
				// '1 静音  2 震动  3 震动和响铃'
				textview_watchtipway.setText("静音");
			} else if (devicegetSetEntity.getAlertmode() == 2) {
				textview_watchtipway.setText("震动");
			} else if (devicegetSetEntity.getAlertmode() == 3) {
				textview_watchtipway.setText("震动和响铃");
			} else {
				textview_watchtipway.setText("震动和响铃");
			}

			// Only the value 1 shows the on image; 0 or any other value shows the off image.
			if (devicegetSetEntity.getAllowshutdown() == 1) {
				imageview_forbidflag.setImageResource(R.drawable.iflytek_btn_s_on);
			} else {
				imageview_forbidflag.setImageResource(R.drawable.iflytek_btn_s_off);
			}

			// Volume 6 is labelled maximum and 1 minimum, with 2 to 5 as numbered levels; any
			// other value, including 0, falls back to the level four label.
			if (devicegetSetEntity.getAlertvolume() == 6) {
				textview_volset.setText("最大音量");
			} else if (devicegetSetEntity.getAlertvolume() == 5) {
				textview_volset.setText("五级音量");
			} else if (devicegetSetEntity.getAlertvolume() == 4) {
				textview_volset.setText("四级音量");
			} else if (devicegetSetEntity.getAlertvolume() == 3) {
				textview_volset.setText("三级音量");
			} else if (devicegetSetEntity.getAlertvolume() == 2) {
				textview_volset.setText("二级音量");
			} else if (devicegetSetEntity.getAlertvolume() == 1) {
				textview_volset.setText("最小音量");
			} else {
				textview_volset.setText("四级音量");
			}
		}
	}

	protected void showConfirmPopupWindow(View view) {

		String finshText = "确定关机";
		String cancelText = "取消";
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(this, finshText, cancelText);
		menuWindow.setOnConfirmPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	@Override
	public void onWatchTipWayClick(View view) {
		// The chosen mode is written only to the entity in memory and then redrawn. No request is
		// sent from here, so the next fetch overwrites it.
		if (devicegetSetEntity == null) {
			return;
		}

		// A click whose id matches none of the three rows leaves the mode unchanged but still
		// redraws.
		if (R.id.linearlayout_jy == view.getId()) {
			devicegetSetEntity.setAlertmode(1);
		} else if (R.id.linearlayout_zd == view.getId()) {
			devicegetSetEntity.setAlertmode(2);
		} else if (R.id.linearlayout_zdxl == view.getId()) {
			devicegetSetEntity.setAlertmode(3);
		}

		updateData();
	}

	@Override
	public void onWatchVolSetClick(int volLevel) {
		if (devicegetSetEntity == null) {
			return;
		}

		// Levels outside 1 to 6 are ignored, so the stored volume stays within the range that
		// updateData labels.
		if (volLevel >= 1 && volLevel <= 6) {
			devicegetSetEntity.setAlertvolume(volLevel);
		}

		updateData();
	}

	@Override
	public void onConfirmClick(View view) {
		// Only the confirm button sends the shutdown; any other view, such as cancel, does nothing
		// here.
		if (view.getId() == R.id.relativelayout_finish) {
			// 强制手表关机
			DoRequestShutdown();
		}
	}

	private void DoRequestGetSets() {

		// Without the main activity or its default watch there is no watchId to send, so the fetch
		// is skipped silently and the labels keep their layout text.
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		RequestParams params = new RequestParams();
		// The same userid, watchId and token fields go into all three requests in this class.
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());// userid
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());// watchId
		params.addBodyParameter("token", "");// token

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://api.watchservice.example/v1/device/getSets.gz", params, new MyRequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				// A null response and a non-200 status both show the same failure toast and leave
				// the current entity untouched.
				if (responseInfo == null) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "获取手表设置失败");
					return;
				}

				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "获取手表设置失败");
					return;
				}

				Log.d(tag, "onSuccess,result:" + responseInfo.result);

				// keep the current settings when the response cannot be parsed
				DeviceGetSetsEntity result = null;
				try {
					result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetSetsEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A decode failure is caught and printed, which leaves result null, so the handler
				// ends here with the failure toast.
				if (result == null) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "获取手表设置失败");
					return;
				}
				// The field is replaced whole, so a refetch discards any local edits made through
				// the popups.
				devicegetSetEntity = result;

				Log.d(tag, "onSuccess,getAlertvolume:" + devicegetSetEntity.getAlertvolume());
				// Wifi details are logged only when the wifiset block is present in the response.
				if (devicegetSetEntity.getWifiset() != null) {
					Log.d(tag, "onSuccess,mac:" + devicegetSetEntity.getWifiset().getWifimac());
					// the password itself is never logged
					Log.d(tag, "onSuccess,psw:" + (devicegetSetEntity.getWifiset().getWifipwd() == null ? "null" : "******"));
					Log.d(tag, "onSuccess,name:" + devicegetSetEntity.getWifiset().getWifissid());
				}

				updateData();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_Watchsetup_Activity.this, "获取手表设置失败");
			}

		});
	}

	/**
	 * The argument is final because the callbacks read it to pick the toast text and the value to
	 * store.
	 */
	private void DoRequestAllowshutdown(final int allowshutdown) {
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());// userid
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());// watchId
		params.addBodyParameter("allowshutdown", "" + allowshutdown);// allowshutdown
		params.addBodyParameter("token", "");// token

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watchservice.example/v1/device/allowshutdown.gz", params, new MyRequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {
					// An allowshutdown of 0 means the request was turning the prohibition off, so
					// its failure toast differs from the one for 1.
					if (allowshutdown == 0) {
						T.showShort(IFlyTek_Watchsetup_Activity.this, "关闭禁止失败");
					} else {
						T.showShort(IFlyTek_Watchsetup_Activity.this, "开启禁止失败");
					}

					return;
				}

				if (responseInfo.statusCode != 200) {
					if (allowshutdown == 0) {
						T.showShort(IFlyTek_Watchsetup_Activity.this, "关闭禁止失败");
					} else {
						T.showShort(IFlyTek_Watchsetup_Activity.this, "开启禁止失败");
					}
					return;
				}

				// The only caller checks the entity for null first, and the entity changes only
				// after a 200 reply, so a failed request leaves the switch image as it was.
				if (allowshutdown == 0) {
					devicegetSetEntity.setAllowshutdown(0);
				} else {
					devicegetSetEntity.setAllowshutdown(1);
				}

				updateData();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				// The failure message is logged under its own tag before the toast.
				Log.d("shutdown", msg);

				if (allowshutdown == 0) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "关闭禁止失败");
				} else {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "开启禁止失败");
				}
			}

		});
	}

	/**
	 * Reached only from the confirm popup. A 200 reply shows a success toast, and the entity is
	 * not changed.
	 */
	private void DoRequestShutdown() {
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());// userid
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());// watchId
		params.addBodyParameter("token", "");// token

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watchservice.example/v1/device/shutdown.gz", params, new MyRequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();

				if (responseInfo == null) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "强制手表关机失败");
					return;
				}

				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Watchsetup_Activity.this, "强制手表关机失败");
					return;
				}

				T.showShort(IFlyTek_Watchsetup_Activity.this, "强制手表关机成功");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();

				T.showShort(IFlyTek_Watchsetup_Activity.this, "强制手表关机失败");
			}

		});
	}

	/**
	 * Called by the bus registered in onCreate; null events and events of other types are ignored.
	 */
	public void onEventMainThread(Event event) {
		if (event == null) {
			return;
		}

		// An update event triggers a full fetch, which replaces the entity and redraws all rows.
		if (event instanceof DeviceGetSetsEntity_Update) {
			DoRequestGetSets();
		}
	}

}
