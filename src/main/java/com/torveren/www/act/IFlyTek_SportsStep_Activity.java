/*
 * Shows today's step count for the default watch, and picks an animation and a status label from
 * that count. A sync runs on create and on the sync button. It first asks the server to make the
 * watch upload its position, then starts a timer whose ticks post today's start-to-end range in
 * Unix seconds to fetch the step count. Polling ends when a response's sync time is within two
 * minutes of the device clock, when a tick finds three fetches already made, or when the activity
 * is destroyed. The sync start, the timer handler and the callbacks share retryTimes and
 * fetchWalkCountTimer.
 */
package com.torveren.www.act;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.CalcwalkCountEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.arnx.jsonic.JSON;

public class IFlyTek_SportsStep_Activity extends Iflytek_BaseActivity {
	@ViewInject(R.id.imageview_animation)
	private ImageView imageview_animation;
	@ViewInject(R.id.textview_step)
	private TextView textview_step;
	@ViewInject(R.id.textview_status)
	private TextView textview_status;

	private String tag = IFlyTek_SportsStep_Activity.class.getSimpleName();
	/**
	 * Set true when a step fetch is sent, and false again in its success or failure callback.
	 */
	private boolean syncData = false;
	/**
	 * Shown at startup until a valid response replaces it, so the screen opens at 0 steps.
	 */
	private int defaultWalkNum = 0;
	/**
	 * Counts timer ticks since the last sync started; DoRequestGetCalcwalkCount resets it, and so
	 * does giving up after the fourth tick.
	 */
	private int retryTimes = 0;
	/**
	 * Null whenever no polling is running; startFetchWalkCount stops any old timer first, so at
	 * most one instance is held here.
	 */
	private MyTimer fetchWalkCountTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_sportsstep);
		ViewUtils.inject(this);

		syncData = false;
		DoRequestGetCalcwalkCount();

		Globe.containers.add(this);
		// Uses the same animation that a zero-step result selects, matching the default text set
		// below.
		initAnimation_aj();
		
		textview_step.setText(new StringBuilder(String.valueOf(defaultWalkNum)).append(" 步").toString());
		textview_status.setText("无动静");
	}

	/* nor_anim */
	private void initAnimation_nor() {
		// Used for counts from 2000 to 3999. Setting a new background resource replaces the
		// drawable and the click listener left by any other init method.
		imageview_animation.setBackgroundResource(R.anim.iflytek_nor_anim);
		final AnimationDrawable ad = (AnimationDrawable) imageview_animation.getBackground();
		// Makes the frame animation loop; tapping the image toggles it between running and
		// stopped.
		ad.setOneShot(false);
		imageview_animation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.isRunning()) {
					ad.stop();
				} else {
					ad.start();
				}
			}
		});
		ad.start();
	}

	/* aj_anim */
	private void initAnimation_aj() {
		// Used at startup and for counts below 2000, zero included.
		imageview_animation.setBackgroundResource(R.anim.iflytek_aj_anim);
		final AnimationDrawable ad = (AnimationDrawable) imageview_animation.getBackground();
		ad.setOneShot(false);
		imageview_animation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.isRunning()) {
					ad.stop();
				} else {
					ad.start();
				}
			}
		});
		ad.start();
	}

	/* cp_anim */
	private void initAnimation_cp() {
		// Used for counts of 4000 and above.
		imageview_animation.setBackgroundResource(R.anim.iflytek_cp_anim);
		final AnimationDrawable ad = (AnimationDrawable) imageview_animation.getBackground();
		ad.setOneShot(false);
		imageview_animation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.isRunning()) {
					ad.stop();
				} else {
					ad.start();
				}
			}
		});
		ad.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer before teardown so no tick fires a request for a finished activity.
		stopFetchWalkCount();
		super.onDestroy();
	}

	@OnClick(R.id.imagebutton_leftbut)
	public void onImageButtonLeftClick(View v) {
		this.finish();
	}

	@OnClick(R.id.imagebutton_rightbut)
	public void onImageButtonRightClick(View v) {
		this.finish();
	}

	@OnClick(R.id.button_synchrodata)
	public void onSynchroDataClick(View v) {
		// Restarts the whole sync, which resets the retry count and replaces any running timer.
		DoRequestGetCalcwalkCount();
	}
	
	/**
	 * 同步 最终走步数
	 */
	private void DoRequestGetCalcwalkCount() {
		showProgress();
		Log.d("william", "once DoRequestGetCalcwalkCount ================================");
		// Reset so that every sync, manual ones included, gets its full three fetch attempts.
		retryTimes = 0;
		showProgress();
		// Sent without waiting for a result, since its callbacks do nothing; the step polling
		// starts right after.
		DoRequestPollPositionToServer();
		startFetchWalkCount();
	}
	
	/**
	 * 每隔5s 获取最终走步数
	 */
	private void startFetchWalkCount() {
		// Prevents repeated sync clicks from stacking several timers that would each fetch and
		// count retries.
		stopFetchWalkCount();

		fetchWalkCountTimer = new MyTimer(new Handler() {
			public void handleMessage(Message msg) {
				Log.d("william", "on fetch WalkCount");
				// Ticks 1, 2 and 3 each send one fetch; tick 4 stops the timer and hides progress
				// without changing the displayed text.
				retryTimes++;
				Log.d("william", " ================================ retryTimes: " + retryTimes);
				if (retryTimes > 3) {
					Log.d("william", "retryTimes>3");
					stopFetchWalkCount();
					hideProgress();
					retryTimes = 0;
				} else {
					DoRequestGetCalcwalkCount_real();
				}
			}
		});
		// Delay and period are both 5000 ms, matching the five-second polling noted above.
		fetchWalkCountTimer.setDelay(5000);
		fetchWalkCountTimer.setPeriod(5 * 1000);
		fetchWalkCountTimer.startTimer();
	}
	
	/**
	 * 停止定时获取
	 */
	private void stopFetchWalkCount() {
		if (fetchWalkCountTimer != null) {
			fetchWalkCountTimer.stopTimer();
			fetchWalkCountTimer = null;
		}
	}
	
	private void DoRequestGetCalcwalkCount_real() {
		// Returns without sending when there is no main activity or default watch; the timer keeps
		// ticking until tick 4 ends polling.
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}
		syncData = true;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		// Builds today's date with fixed times of 00:00:00 and 23:59:59, so the range covers the
		// whole current day.
		String start = formater.format(new Date()) + " 00:00:00";
		String end = formater.format(new Date()) + " 23:59:59";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");// 设置日期格式
		Date dates = null;
		try {
			dates = df.parse(start);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Milliseconds are divided by 1000 because the request sends the bounds as Unix seconds.
		long startunix = dates.getTime() / 1000;
		Date dateend = null;
		try {
			dateend = df.parse(end);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long endunix = dateend.getTime()/ 1000;
		Log.d(tag, "start time:" + start);
		Log.d(tag, "end time:" + end);
		Log.d(tag, "startunix time:" + startunix);
		Log.d(tag, "endunix time:" + endunix);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("beginTime", "" + startunix);
		params.addBodyParameter("endTime", "" + endunix);
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://watchserver.example/v1/device/getCalcwalkCount.gz",
				params, new MyRequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						syncData = false;
						Log.d(tag, "onSuccess:" + responseInfo);
						// A null response, a non-200 status or an undecodable body each show the
						// same toast but leave the timer running, so the next tick retries.
						if(responseInfo == null){
							T.showShort(IFlyTek_SportsStep_Activity.this, "获取计步数据失败");
						}else if(responseInfo.statusCode != 200){
							T.showShort(IFlyTek_SportsStep_Activity.this, "获取计步数据失败");
						}else{
							CalcwalkCountEntity result = null;
							try{
								result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), CalcwalkCountEntity.class);
							}catch(Exception e){
								e.printStackTrace();
							}
							if(result == null){
								T.showShort(IFlyTek_SportsStep_Activity.this, "获取计步数据失败");
							}else{
								Log.d(tag, "getWalkNum:" + result.getWalkNum());
								// Only a fresh sync time ends polling and updates the screen. A
								// stale result is dropped silently and polling continues.
								if(checkValidGPSData(result.getSynTime())){
									hideProgress();
									stopFetchWalkCount();
								
									// Example: 0 gives the quiet animation and the no-activity
									// label, 1500 gives the quiet animation with its own label,
									// 2500 gives nor, and 4000 or more gives cp.
									if(result.getWalkNum() == 0){
										initAnimation_aj();
										textview_step.setText(new StringBuilder(String.valueOf(result.getWalkNum()))
										.append(" 步").toString());
										textview_status.setText("无动静");
									} else if (result.getWalkNum() < 2000) {
										initAnimation_aj();
										textview_step.setText(new StringBuilder(String.valueOf(result.getWalkNum()))
												.append(" 步").toString());
										textview_status.setText("安静");
									} else if (result.getWalkNum() < 4000) {
										initAnimation_nor();
										textview_step.setText(new StringBuilder(String.valueOf(result.getWalkNum()))
												.append(" 步").toString());
										textview_status.setText("正常");
									} else {
										initAnimation_cp();
										textview_step.setText(new StringBuilder(String.valueOf(result.getWalkNum()))
												.append(" 步").toString());
										textview_status.setText("充沛");
									}
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Hides progress and shows 0 steps with an unknown status. The timer is
						// not stopped here, so later ticks can still fetch and overwrite this
						// text.
						super.onFailure(error, msg);
						syncData = false;
						hideProgress();
						Log.d(tag, "onFailure:" + msg);
						T.showShort(IFlyTek_SportsStep_Activity.this, "获取计步数据失败");
						
						textview_step.setText("0 步");
						textview_status.setText("状态未知");
					}
				});
	}
	
	/**
	 * 检测GPS数据有效性 true 有效 false 无效
	 */
	private boolean checkValidGPSData(long serverTime) {
		// The server time is in seconds, so it is scaled to milliseconds. Example: a sync 90 s ago
		// gives a diff of 90000, which is at most 120000, so it is valid. A sync 150 s ago is
		// invalid, and a sync time ahead of the device clock gives a negative diff, which counts
		// as valid.
		long synTime = serverTime * 1000;
		long appTime = System.currentTimeMillis();
		long diff = System.currentTimeMillis() - synTime;
		boolean isValid = (diff > 2 * 60 * 1000) ? false : true;

		Log.d("william", "synTime =" + synTime);
		Log.d("william", "appTime =" + appTime);
		Log.d("william", "diff =" + diff);
		Log.d("william", "isValid = " + isValid);

		return isValid;
	}
	
	/**
	 * 触发手表获取坐标并且上传至服务器接口
	 */
	public void DoRequestPollPositionToServer() {
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://watchserver.example/v1/device/pollPositionToServer.gz",
				params, new MyRequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
					}
				});
	}
}
