/*
 * Runs a voice chat screen for either a group or a single watch, chosen by which of groupEntity
 * and watchListEntity is set. Messages come from HTTP POST requests, are decoded with JSON, merged
 * with read flags kept in the local database and shown through ChatMsgViewAdapter. Recording is a
 * press-and-hold gesture handled in onTouchEvent: SoundMeter writes an .amr file, the file is
 * uploaded to an OSS bucket, then the object key is posted to the server. Playback downloads the
 * object into a temp folder before MediaManager plays it. A 40-second timer and event-bus pushes
 * fetch new messages, and the static instance lets other screens reach the running one.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.eventbus.Event;
import com.eventbus.MainEvent_AudioMsg;
import com.eventbus.MainEvent_FreshUnreadFlag;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MediaManager;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.SoundMeter;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.adapter.ChatMsgViewAdapter;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.UnReadAudioMsgEntity;
import com.torveren.www.bean.UnReadAudioMsgSuperEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_Audio;
import com.torveren.www.popup.IflyTek_RecorderPermissionPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 微聊->聊天窗口
 */
public class IFlyTek_Chat_Activity extends Iflytek_BaseActivity implements View.OnClickListener {

	private static String TAG = IFlyTek_Chat_Activity.class.getSimpleName();

	/**
	 * Set in onCreate and never cleared in this class, so getInstance can still return a screen
	 * that has already been destroyed.
	 */
	private static IFlyTek_Chat_Activity instance = null;

	private ListView mListView;
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private TextView textview_title;
	private TextView mTextViewMic;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_tooshort;
	private LinearLayout voice_rcd_hint_toolong;
	private View rcChat_popup;
	private ImageView volume;
	/**
	 * True while the "too short" hint is showing, so the 300 ms delayed switch from the loading
	 * hint to the recording hint does not cover it.
	 */
	private boolean isShosrt = false;
	private ChatMsgViewAdapter adapter;

	/**
	 * Starts true and is never changed in this class, so the recording branch of onTouchEvent is
	 * always entered.
	 */
	private boolean btn_vocie = true;
	/**
	 * Recording state: 1 means idle and ready for a press, 2 means ACTION_DOWN started a
	 * recording, and 3 is set by the timer after 10 seconds. ACTION_UP only finishes a recording
	 * when flag is 2, so a release after a timeout is ignored; timeHandler and the popup reset it
	 * to 1.
	 */
	private int flag = 1;
	private Handler mHandler = new Handler();
	/**
	 * startVoiceT names the recording file and, together with endVoiceT, gives the duration in
	 * whole seconds.
	 */
	private long startVoiceT, endVoiceT;
	private RelativeLayout relativelayout_rc;
	private ImageView imageView1;
	private ImageView imageView_cancel;
	private TextView textview_tipinfo;

	/**
	 * At most one of these two is the chat target. After the first send in a watch chat,
	 * DoRequestAudioSendAudio replaces watchListEntity with a groupEntity.
	 */
	private GroupEntity groupEntity = null;
	private WatchListEntity watchListEntity = null;

	private MyTimer getNewMsgTimer = null;
	/**
	 * Group id from a push intent; -1 means the screen was opened with a NORMAL_OBJ extra instead.
	 */
	private int newMsgGroupID = -1;

	/**
	 * The existing timer is stopped first so only one poller runs at a time. The first tick comes
	 * after 40 s and then every 40 s, and each tick is delivered to mGetNewMsgHandler.
	 */
	private void startGetNewMsgTimer()
	{
		stopGetNewMsgTimer();
		getNewMsgTimer = new MyTimer(mGetNewMsgHandler);
		getNewMsgTimer.setDelay(40 * 1000);
		getNewMsgTimer.setPeriod(40 * 1000);
		getNewMsgTimer.startTimer();
	}

	/**
	 * Can be called repeatedly; the field is nulled so a later start builds a fresh timer.
	 */
	private void stopGetNewMsgTimer()
	{
		if (getNewMsgTimer != null) {
			getNewMsgTimer.stopTimer();
			getNewMsgTimer = null;
		}
	}

	/**
	 * Only messages with arg1 == 0 trigger a poll. A poll asks for the latest 2 messages without a
	 * progress dialog, and it does nothing until groupEntity is known, which can be late when the
	 * group is loaded asynchronously.
	 */
	private Handler mGetNewMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0)
			{
				if (groupEntity != null)
				{
					DoRequestGetUnReadAudioMsg(groupEntity.getGroupId(), 2, false);
				}
			}
		};
	};

	public static IFlyTek_Chat_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_Chat_Activity instance) {
		IFlyTek_Chat_Activity.instance = instance;
	}

	//更新readflag
	public void updateReadFlag(UnReadAudioMsgEntity clickedEntity)
	{
		// Looks up the stored copy by audiomsgId, sets its readFlag to 0 (read), saves it, then
		// hands the stored copy to the adapter. If the row is missing or the query fails, neither
		// the database nor the list changes.
		UnReadAudioMsgEntity temp = null;
		try {
			temp = App.getInstance().getDbUtils().findFirst(Selector.from(UnReadAudioMsgEntity.class).where("audiomsgId", "=", clickedEntity.getAudiomsgId()));
		} catch (DbException e) {
			e.printStackTrace();
			TcLog.d(TAG, "updateReadFlag DbException " + e.getMessage());
		}
		if (temp != null)
		{
			temp.setReadFlag(0); //设为已读
			try {
				App.getInstance().getDbUtils().update(temp);
			} catch (DbException e) {
				e.printStackTrace();
				TcLog.d(TAG, "updateReadFlag App.getInstance().getDbUtils().update(obj) " + e.getMessage());
			}
			adapter.updateReadFlag(temp);
		}

	}

	/**
	 * The order matters: views and the OSS bucket are set up before any request is sent, because
	 * the callbacks write to the adapter and title and playback needs the bucket. The intent must
	 * carry extras, because getExtras() is used without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_chat);

		instance = this;
		// The owner of the main screen's default watch is later passed to the group manager screen
		// as its "type" extra.
		if (IFlyTek_Main_Activity.getInstance() != null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null)
		{
			owner = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOwner();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initView();

		initOSSServiceProvider();

		newMsgGroupID = getIntent().getExtras().getInt("newMsgGroupId", -1);
		Log.d("rece", "new:" + newMsgGroupID);
		if(newMsgGroupID != -1)
		{
			//根据groupid从后台获取群组信息
			DoRequestAudioGetGroupWithGroupId();
		}
		else
		{
			Serializable serializableObj = getIntent().getSerializableExtra("NORMAL_OBJ");
			if (serializableObj instanceof WatchListEntity)
			{
				watchListEntity = (WatchListEntity) serializableObj;
			}
			else if (serializableObj instanceof GroupEntity)
			{
				groupEntity = (GroupEntity) serializableObj;
				// A group chat needs the main screen's default watch. finish() does not return
				// from onCreate, so the timer and the bus registration below still run.
				if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
					TcLog.d(TAG, "IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null");
					this.finish();
				}
			}

			textview_title.setText(StringUtils.getStringValueEx(getIntent().getStringExtra("NORMAL_PARAMER_1")));

			if (groupEntity == null) {
				Log.d("rece:group", "null");
			} else {
				Log.d("rece", "id:" + groupEntity.getGroupId());
				// The first load asks for up to 50 messages and shows a progress dialog;
				// checkIsLowPower may then lock the record bar.
				DoRequestGetUnReadAudioMsg(groupEntity.getGroupId(), 50, true);
				checkIsLowPower();
			}

		}

		// Started on both paths. On the push path the ticks do nothing until the group lookup
		// fills groupEntity.
		startGetNewMsgTimer();

		// The registration lets onEventMainThread receive pushed audio events; onDestroy
		// unregisters it.
		App.getInstance().getmBus().register(this);
	}

	@Override
	protected void onPause() {
		// Polling stops while the screen is in the background.
		stopGetNewMsgTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Every return to the foreground stores the group's summary row as read. On the push path
		// this is skipped until the group has loaded.
		if (groupEntity != null)
			setThisGroupRead(groupEntity.getGroupId()); //一见到这个对话框，就设置已阅读标志
		super.onResume();
	}

	public void initView() {

		mListView = (ListView) findViewById(R.id.listview);
		mTextViewMic = (TextView) findViewById(R.id.textview_mic);
		imagebutton_left = (ImageButton) findViewById(R.id.imagebutton_left);
		imagebutton_right = (ImageButton) findViewById(R.id.imagebutton_right);
		textview_title = (TextView) findViewById(R.id.textview_title);

		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		imageView1 = (ImageView) this.findViewById(R.id.imageView1);
		volume = (ImageView) this.findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_rcding);
		relativelayout_rc = (RelativeLayout) this.findViewById(R.id.relativelayout_rc);
		voice_rcd_hint_loading = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_tooshort);
		voice_rcd_hint_toolong = (LinearLayout) this.findViewById(R.id.voice_rcd_hint_toolong);
		imageView_cancel = (ImageView) this.findViewById(R.id.imageView_cancel);
		textview_tipinfo = (TextView) this.findViewById(R.id.textview_tipinfo);

		mSoundMeter = new SoundMeter();
		// Returning false leaves the press unconsumed here. When no view takes it, the event
		// reaches the activity's onTouchEvent, where recording is handled.
		mTextViewMic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mTextViewMic.setVisibility(View.VISIBLE);

		adapter = new ChatMsgViewAdapter(this);
		mListView.setAdapter(adapter);

		//listview item click事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Playback flow: mark the message read, reset the icon that was animating before,
				// hide this row's unread dot, then toggle, play from cache or download and play.
				final UnReadAudioMsgEntity entity = adapter.getItem(position);

				if (entity != null) {
					updateReadFlag(entity);

					Log.d("timelength", entity.getAudiotime() + "");
					Log.d("timelength", "path" + entity.getAudiopath());

					// animView points at the icon of the last clip tapped. It is set back to the
					// static frame for incoming or outgoing messages before the new row takes
					// over.
					if (animView != null) {
						if (entity.isComMeg(IFlyTek_Chat_Activity.this)) {
							animView.setBackgroundResource(R.drawable.iflytek_voice_w_3);
						} else {
							animView.setBackgroundResource(R.drawable.iflytek_voice_m_3);
						}
						animView = null;
					}
					view.findViewById(R.id.iv_readstatus).setVisibility(View.INVISIBLE);
					animView = view.findViewById(R.id.iv_animation);
					// The direction picks the left or right animation drawable; the
					// AnimationDrawable is started only once playback really begins.
					if (entity.isComMeg(IFlyTek_Chat_Activity.this)) {

						animView.setBackgroundResource(R.anim.left_audio_animation);

					} else {
						animView.setBackgroundResource(R.anim.right_audio_animation);

					}

					if (!StringUtils.isBlank(entity.getAudiopath())) {
						String downTempPath = getAudioTempPath();
						if (!StringUtils.isBlank(downTempPath)) {

							// Cache file = temp folder + object key + ".amr". For example, the
							// folder ".../watchphone_audio/" and key "555_12_1234567890" give
							// ".../watchphone_audio/555_12_1234567890.amr".
							final String localPath = downTempPath + entity.getAudiopath() + ".amr";
							// A key containing ".." could resolve outside the cache folder. Such
							// paths are rejected before any file is read or written.
							if (!isInsideFolder(downTempPath, localPath)) {
								Log.e(TAG, "invalid audio path: " + entity.getAudiopath());
								return;
							}
							// Tapping the clip that MediaManager already holds toggles it: a
							// paused clip resumes, otherwise it pauses. The completion listeners
							// reset the path to "", so tapping a clip that has finished plays it
							// again instead of toggling.
							if (localPath.compareTo(MediaManager.getFilePath()) == 0) {
								// 同一条语音: 暂停或继续播放
								if (MediaManager.isPause() && !MediaManager.isPlaying()) {
									MediaManager.resume();
									AnimationDrawable animation = (AnimationDrawable) animView
											.getBackground();
									animation.start();

								} else {
									MediaManager.pause();
								}
							} else {
								// A different clip stops the current one. The OSS handle is built
								// even when the file is cached, but only the download branch uses
								// it.
								MediaManager.stop();								
								OSSFile bigFile = getOssService().getOssFile(getBucket(), entity.getAudiopath());

								File audioFile = new File(localPath);
								// A file already downloaded plays straight away; otherwise it is
								// fetched first.
								if (audioFile.exists()) {
									AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
									animation.start();

									MediaManager.playSound(localPath,
											new MediaPlayer.OnCompletionListener() {
												public void onCompletion(MediaPlayer mp) {
													if (animView != null) {
												
														if (entity.isComMeg(IFlyTek_Chat_Activity.this)) {
															animView.setBackgroundResource(R.drawable.iflytek_voice_w_3);
														} else {
															animView.setBackgroundResource(R.drawable.iflytek_voice_m_3);
														}
													}
													MediaManager.setFilePath("");
												}
											});
								} else {
									// The download runs in the background and can resume. Playback
									// starts in onSuccess with the same localPath, and that
									// callback uses whatever animView holds when it runs.
									bigFile.ResumableDownloadToInBackground(localPath,
											new GetFileCallback() {
												@Override
												public void onSuccess(final String objectKey,
														final String filePath) {
													Log.d(TAG, "[onSuccess] - " + objectKey + " storage path: " + filePath);
													AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
													animation.start();
													MediaManager.playSound(localPath,
															new MediaPlayer.OnCompletionListener() {
																public void onCompletion(MediaPlayer mp) {
																	if (animView != null) {														
																		if (entity.isComMeg(IFlyTek_Chat_Activity.this)) {
																			animView.setBackgroundResource(R.drawable.iflytek_voice_w_3);
																		} else {
																			animView.setBackgroundResource(R.drawable.iflytek_voice_m_3);
																		}
																	}
																	MediaManager.setFilePath("");
																}
															});										
												}

												@Override
												public void onProgress(String objectKey,
														int byteCount, int totalSize) {
													Log.d(TAG, "[onProgress] - " + "current download: " + objectKey + " bytes:" + byteCount + " in total:" + totalSize);

												}

												// A failed download is only logged: no animation
												// starts and no message is shown.
												@Override
												public void onFailure(String objectKey,
														OSSException ossException) {
													Log.e(TAG, "[onFailure] - download " + objectKey
															+ " failed!" + "\n" + ossException.toString());
												}
											});
								}
							}
						}
					}
				}
			}

		});
	}

	/**
	 * Finds the watch that is a member of this group. If the main screen reports it as low on
	 * power, speaking is turned off and the bottom bar is disabled and dimmed to 40%. This relies
	 * on IFlyTek_Main_Activity.getInstance() being set.
	 */
	private void checkIsLowPower() {
		WatchListEntity watchInfo = convertGroupToWatchListEntity(groupEntity);
		if (watchInfo != null) {
			if (IFlyTek_Main_Activity.getInstance().isLowPower(watchInfo)) {
				mIsGroupAllowSpeak = false;
				View bottomView = this.findViewById(R.id.relativelayout_bottom);
				if (bottomView != null) {
					bottomView.setEnabled(false);
					bottomView.setAlpha(0.4f);
				}
			}
		}
	}

	/**
	 * Left button: stops the recorder before leaving. Right button: fetches the groups so the
	 * group manager can open with fresh data.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagebutton_left) {

			if (recordStartSuccess)
				stop();
			finish();

		} else if (v.getId() == R.id.imagebutton_right) {
			DoRequestAudioGetGroup();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recording writes into external storage, so every touch is ignored while it is missing.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			// Set to false by checkIsLowPower; the touch is then not handled.
			if (!mIsGroupAllowSpeak)
				return false;
			System.out.println(">>>>>>>>>>>>>>>flag = " + flag);

			// The mic bar's top and the cancel area's bounds are taken in window coordinates and
			// compared with the event's coordinates.
			int[] location = new int[2];
			mTextViewMic.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，
			int btn_rc_Y = location[1];
			int[] del_location = new int[2];
			relativelayout_rc.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && flag == 1) {

				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}

				MediaManager.stop();

				System.out.println(">>>>>>>>>>>>>>>flag = " + flag);
				// A press only starts recording when it is below the top edge of the mic bar.
				if (event.getY() > btn_rc_Y) {
					System.out.println(">>>>>>>>>>>>>>>flag = " + flag);
					// count is reset so the 10-second limit in start() runs from this press.
					count = 0;
					rcChat_popup.setVisibility(View.VISIBLE);

					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					voice_rcd_hint_toolong.setVisibility(View.GONE);
					// The loading hint shows for 300 ms, then the recording hint, unless a "too
					// short" hint has appeared in the meantime.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					startVoiceT = System.currentTimeMillis();
					// The file name is the login phone, an underscore, then startVoiceT in
					// milliseconds, plus ".amr". The same name is used to delete, check and upload
					// the file later.
					voiceName = App.getInstance().getLoginResult(this).getLoginPhone() + "_" + startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 松开手势时执行录制完成
				System.out.println(">>>>>>>>>>>>>>>&&&flag = " + flag);
				
				// Cancels the 10-second countdown so it cannot send a second upload after a normal
				// release.
				if (task != null) {
					task.cancel();
				}
				// start() failed, so there is no file to send; the permission popup also resets
				// flag to 1.
				if (!recordStartSuccess) {
					Log.d("audio", "mSoundMeter.getMRecorder() == null");
					showRecorderPermissionPopupWindow(findViewById(R.id.imageview_topline));
					return false;
				}
				
				// A release inside the cancel area discards the recording and deletes its file.
				if (event.getY() >= del_Y && event.getY() <= del_Y + relativelayout_rc.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + relativelayout_rc.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					flag = 1;
					stop();
					File mAudioFile_send = new File(getAudioTempPath() + voiceName);
					if (mAudioFile_send.exists()) {
						mAudioFile_send.delete();
					}
				} else{//录音结束赋值
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// The duration is truncated to whole seconds: 999 ms gives 0 and counts as too
					// short; 1,500 ms gives 1 and is sent as "1".
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						stop();
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						voice_rcd_hint_toolong.setVisibility(View.GONE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 2000);
						return false;
					}
					// A missing or empty file after a press longer than a second is treated as a
					// recording permission failure.
					File mAudioFile_send = new File(getAudioTempPath() + voiceName);
					if (!mAudioFile_send.exists()) {
						stop();
						showRecorderPermissionPopupWindow(findViewById(R.id.imageview_topline));
						return false;
					}else{
						if (mAudioFile_send.length() == 0) {
							Log.d("audio", "length=0");
							stop();
							showRecorderPermissionPopupWindow(findViewById(R.id.imageview_topline));
							return false;
						}
					}
					
					// The hint is hidden, the recorder stopped and the upload begun 500 ms after
					// release. The duration was captured in time, which the Runnable reads.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							rcChat_popup.setVisibility(View.GONE);
							stop();
							asyncUpload(voiceName, time);
						}
					}, 500);
				}
				Log.d("audioflag", "permission");

			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){//录音取消
				// A cancelled gesture drops the recording like a release in the cancel area.
				Log.d("galverex", "event.getAction() == MotionEvent.ACTION_CANCEL");
				rcChat_popup.setVisibility(View.GONE);
				flag = 1;
				if (task != null) {
					task.cancel();
				}
				stop();
				File mAudioFile_send = new File(getAudioTempPath() + voiceName);
				if (mAudioFile_send.exists()) {
					mAudioFile_send.delete();
				}
			}
			
			// Runs for every event, including moves, so the hint follows the finger. Above the mic
			// bar the cancel icon shows, with the stronger colour and the release hint only while
			// inside the cancel area; inside the bar the volume meter shows.
			if (event.getY() < btn_rc_Y) { // 手势按下的位置不在语音录制按钮的范围内
				if (event.getY() >= del_Y && event.getY() <= del_Y + relativelayout_rc.getHeight() && event.getX() >= del_x
						&& event.getX() <= del_x + relativelayout_rc.getWidth()) {

					imageView1.setVisibility(View.GONE);
					volume.setVisibility(View.GONE);
					imageView_cancel.setVisibility(View.VISIBLE);
					textview_tipinfo.setText("松开手指,取消发送");
					textview_tipinfo.setBackgroundColor(Color.TRANSPARENT);
					textview_tipinfo.setTextColor(getResources().getColor(R.color.chatcanceltipinfo));

				} else {
					imageView1.setVisibility(View.GONE);
					volume.setVisibility(View.GONE);
					imageView_cancel.setVisibility(View.VISIBLE);
					textview_tipinfo.setText("手指上滑,取消发送");
					textview_tipinfo.setBackgroundColor(Color.TRANSPARENT);
					textview_tipinfo.setTextColor(getResources().getColor(R.color.textColor));

				}

			} else { // 手势按下的位置在语音录制按钮的范围内
				imageView1.setVisibility(View.VISIBLE);
				volume.setVisibility(View.VISIBLE);
				imageView_cancel.setVisibility(View.GONE);
				textview_tipinfo.setText("手指上滑,取消发送");
				textview_tipinfo.setBackgroundColor(Color.TRANSPARENT);
				textview_tipinfo.setTextColor(getResources().getColor(R.color.textColor));

			}
		}
		// IllegalArgumentException from the base handler is swallowed and false is returned.
		boolean ret = false;
		try {
			ret = super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) { // 语音开始录制后，找不到父控件导致的宕机
			ex.printStackTrace();
		}
		return ret;
	}

	/* 录音计时线程 */

	private TimerTask task;
	/**
	 * Ticks counted by the one-second TimerTask; more than 10 ends the recording.
	 */
	private int count = 0;
	private SoundMeter mSoundMeter;
	private String voiceName;
	private View animView;
	/**
	 * Starts true so the back button calls stop() even before any recording. Set to false when the
	 * recorder cannot be started, and ACTION_UP then shows the permission popup.
	 */
	private boolean recordStartSuccess = true;

	/**
	 * Any earlier recording is stopped first. A throw from SoundMeter.start or a null recorder
	 * leaves recordStartSuccess false and starts no polling or timer.
	 */
	private void start(String name) {
		stop();// 开始录制之前先结束上一个录制
		try {
			mSoundMeter.start(getAudioTempPath() + name);
		} catch (Exception e1) {
			Log.d("audiotag", e1.getMessage());
			recordStartSuccess = false;
			return;
		}

		if (mSoundMeter.getMRecorder() == null) {
			Log.d("audiotag", "mSoundMeter == null");
			recordStartSuccess = false;
		} else {
			// Amplitude polling starts here and repeats every POLL_INTERVAL until stop() removes
			// it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			// 开启一个计时线程, 1s一计时, 超过10s结束录音
			try {
				// The task first runs at 0 and then once a second, so count reaches 11 on the tick
				// at 10 s. That tick sets flag to 3 and sends message 10. It runs on the Timer's
				// thread, and only the Handler message touches views.
				Timer timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						count++;
						if (count > 10) {
							flag = 3;
							Log.d("audioflag", "handler");
							timeHandler.sendEmptyMessage(10);
							this.cancel();
						}
					}
				};
				// 1s一计时
				timer.schedule(task, 0, 1000);
			} catch (Exception e1) {
				stop();
				e1.printStackTrace();
			}
			recordStartSuccess = true;
		}
	}

	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Time limit reached: show the "too long" hint, hide the popup after 2 s, stop the
			// recorder and upload with a duration of exactly 10 seconds.
			case 10:
				count = 0;
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				voice_rcd_hint_toolong.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						rcChat_popup.setVisibility(View.GONE);

						isShosrt = false;
					}
				}, 2000);
				flag = 1;
				stop();
				asyncUpload(voiceName, 10);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};


	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself, so the meter refreshes every 300 ms until stop() removes the callback.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSoundMeter.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Removes the pending Runnables before stopping the meter, so no amplitude poll runs after the
	 * recorder stops, and resets the meter image to its lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSoundMeter.stop();
		volume.setImageResource(R.drawable.amp1);
		
	}

	private static final int POLL_INTERVAL = 300;

	/**
	 * Truncates the amplitude to an int and maps pairs of values onto seven images. For example,
	 * 4.7 becomes 4 and shows amp3, while 12 and above, or any negative value, fall to the default
	 * amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	public void head_xiaohei(View v) {

	}

	@Override
	protected void onDestroy() {
		// Stops polling and releases the shared player, then posts an unread-flag refresh so other
		// screens recount before the bus registration is dropped.
		stopGetNewMsgTimer();

		MediaManager.stop();
		MediaManager.release();
		App.getInstance().getmBus().post(new MainEvent_FreshUnreadFlag("MainEvent_FreshUnreadFlag", 1));
		App.getInstance().getmBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back stops the recorder whether or not a recording is running; the key is still
			// passed on to the base class.
			stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	//获取未读消息
	private void DoRequestGetUnReadAudioMsg(final int groupId, final int iCount, final boolean bShow) {
		// Fetches up to iCount messages for the group and merges them with the database. The first
		// pass keeps messages of this group that are newer than the cache-clear time, the second
		// copies stored read flags or saves new rows, and the third adds them to the list. bShow
		// controls the progress dialog for the first load versus silent polls.
		RequestParams params = new RequestParams();
		//requestparams 带参
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("groupId", "" + groupId);
		params.addBodyParameter("token", "");
		params.addBodyParameter("num", "" + iCount);

		Log.d("chat", "DoRequestGetUnReadAudioMsg");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/getUnReadAudioMsg.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				if (bShow) {
					showProgress();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (bShow) {
					hideProgress();
				}

				if (responseInfo == null) {
					T.showShort(IFlyTek_Chat_Activity.this, "获取语音列表失败");
					return;
				}
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Chat_Activity.this, "获取语音列表失败");
					return;
				}
				UnReadAudioMsgEntity[] unReadAudioMsg = null;
				try {
					unReadAudioMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), UnReadAudioMsgEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty or undecodable reply ends the request quietly; only HTTP failures show
				// a message.
				if (unReadAudioMsg == null || unReadAudioMsg.length <= 0) {
					return;
				}

				int[] audiomsgIdArrays = new int[unReadAudioMsg.length];
				boolean[] audiomsgShowFlagArrays = new boolean[unReadAudioMsg.length];
				// Messages sent at or before this time were cleared locally and are never shown
				// again.
				int clearCacheTimeStamp = App.getInstance().getLatestAudioMsgTime(IFlyTek_Chat_Activity.this);
				for (int i = 0; i < unReadAudioMsg.length && i < 50; i++)
				{
					// A slot is shown only if it is non-null, has a non-negative id, belongs to
					// this group (or no group is set) and passes the time check. For example, with
					// a clear time of 1000, a message sent at 999 is hidden and one sent at 1001
					// is shown.
					if (unReadAudioMsg[i] != null && unReadAudioMsg[i].getAudiomsgId() >= 0 && (groupEntity == null || groupEntity.getGroupId() == unReadAudioMsg[i].getGroupid()))
					{
						if (unReadAudioMsg[i].getAudiosendtimeEx() <= clearCacheTimeStamp)
							audiomsgShowFlagArrays[i] = false;
						else {
							audiomsgShowFlagArrays[i] = true;
							audiomsgIdArrays[i] = unReadAudioMsg[i].getAudiomsgId();
						}
					}
				}
				List<UnReadAudioMsgEntity> list = null;
				try {
					// One "in" query collects the stored rows for all shown ids. Skipped slots
					// keep the id 0 in the array.
					list = App.getInstance().getDbUtils().findAll(Selector.from(UnReadAudioMsgEntity.class).where("audiomsgId", "in", audiomsgIdArrays));
				} catch (DbException e) {
					e.printStackTrace();
				}

				if (list == null)
					list = new ArrayList<UnReadAudioMsgEntity>();

				//查找服务器下发的消息中已经保存在数据库的
				for (int i = 0; i < unReadAudioMsg.length && i < iCount; i++)
				{
					if (unReadAudioMsg[i] != null)
					{
						boolean exist = false;

						if (audiomsgShowFlagArrays[i] == false)
							continue;

						for (int j = 0; j < list.size(); j++)
						{
							// A message already stored keeps its local read flag, so reading it
							// here survives later polls.
							if (list.get(j) != null && unReadAudioMsg[i].getAudiomsgId() == list.get(j).getAudiomsgId())
							{
								exist = true;
								unReadAudioMsg[i].setReadFlag(list.get(j).getReadFlag());
								break;
							}
						}
						if (exist == false)
						{
							//存入数据库, 自己发送的设为已读
							try {
								// New rows are saved under the login phone; a message whose sender
								// matches that phone, ignoring case, is saved as already read.
								if(App.getInstance().getLoginResult(IFlyTek_Chat_Activity.this).getLoginPhone().compareToIgnoreCase(unReadAudioMsg[i].getAudiosender()) == 0)
									unReadAudioMsg[i].setReadFlag(0);
								unReadAudioMsg[i].setUserId(App.getInstance().getLoginResult(IFlyTek_Chat_Activity.this).getLoginPhone());
								App.getInstance().getDbUtils().save(unReadAudioMsg[i]);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}


				// 刷新下方的群组消息
				for (int i = 0; i < unReadAudioMsg.length && i < iCount; i++) {
					if (unReadAudioMsg[i] != null && audiomsgShowFlagArrays[i] == true) {
						adapter.addItem(unReadAudioMsg[i]);
					}
				}

				// Scrolls to the last row so the newest message is visible.
				mListView.setSelection(mListView.getCount() - 1);

				adapter.notifyDataSetChanged();

				// The group's summary row is set to read because the messages are now on screen,
				// and the main screen is told to refresh its unread markers.
				updateUnreadSuperFlag(groupId);
				//发个广播, 主界面更新
				App.getInstance().getmBus().post(new MainEvent_FreshUnreadFlag("MainEvent_FreshUnreadFlag", 1));

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				if (bShow) {
					hideProgress();
				}
				T.showShort(IFlyTek_Chat_Activity.this, "获取语音列表失败");
			}
		});
	}

	//更新是否有未读标志
	private void updateUnreadSuperFlag(int groupId)
	{
		// Finds or creates the summary row for this user and group and always leaves its readFlag
		// at 0. A DbException anywhere leaves the row unchanged.
		UnReadAudioMsgSuperEntity obj = null;
		try {
			obj = App.getInstance().getDbUtils().findFirst(Selector.from(UnReadAudioMsgSuperEntity.class)
					.where("userId", "=", App.getInstance().getLoginResult(this).getLoginPhone())
					.and("groupid", "=", groupId));
			App.getInstance().getDbUtils().count(Selector
					.from(UnReadAudioMsgEntity.class)
					.where("groupid", "=", groupId)
					.and("userId", "=", App.getInstance().getLoginResult(this).getLoginPhone())
					.and(WhereBuilder.b("readFlag", "=", 1))
			);

			if (obj == null)
			{
				obj = new UnReadAudioMsgSuperEntity();
				obj.setGroupid(groupId);
				obj.setUserId(App.getInstance().getLoginResult(this).getLoginPhone());
				obj.setReadFlag(0);

				App.getInstance().getDbUtils().save(obj);
			}else
			{
				obj.setReadFlag(0);

				App.getInstance().getDbUtils().update(obj);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//设置该群消息已读
	private void setThisGroupRead(int groupId)
	{
		// Same find-or-create as updateUnreadSuperFlag, used from onResume: as soon as the group
		// is visible its summary row reads 0 (read).
		UnReadAudioMsgSuperEntity obj = null;
		try {
			obj = App.getInstance().getDbUtils().findFirst(Selector.from(UnReadAudioMsgSuperEntity.class)
					.where("userId", "=", App.getInstance().getLoginResult(this).getLoginPhone())
					.and("groupid", "=", groupId));
			if (obj == null)
			{
				obj = new UnReadAudioMsgSuperEntity();
				obj.setGroupid(groupId);
				obj.setUserId(App.getInstance().getLoginResult(this).getLoginPhone());
				obj.setReadFlag(0);

				App.getInstance().getDbUtils().save(obj);
			}else
			{
				obj.setReadFlag(0);

				App.getInstance().getDbUtils().update(obj);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//根据msgId获取单条语音消息详情
	private void DoRequestGetAudioMsgdetail(final int groupId, int msgId) {
		// Fetches a single pushed message by id and merges it like DoRequestGetUnReadAudioMsg, but
		// without the cache-clear time filter or the own-sender read rule. It shows no progress
		// dialog, and any decoded array, even an empty one, still refreshes the flags.
		RequestParams params = new RequestParams();
		//requestparams 带参
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("groupId", "" + groupId);
		params.addBodyParameter("msgId", "" + msgId);
		params.addBodyParameter("token", "");

		Log.d("chat", "DoRequestGetAudioMsgdetail");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/getAudioMsgdetail.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
			
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo == null) {
					T.showShort(IFlyTek_Chat_Activity.this, "获取语音详情失败");
					return;
				}
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Chat_Activity.this, "获取语音详情失败");
					return;
				}
				UnReadAudioMsgEntity[] unReadAudioMsg = null;
				try {
					unReadAudioMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), UnReadAudioMsgEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (unReadAudioMsg == null) {
					return;
				}
				
				int[] audiomsgIdArrays = new int[unReadAudioMsg.length];
				// At most 50 entries are processed; ids beyond index 49 stay 0 in the query array.
				for (int i = 0; i < unReadAudioMsg.length && i < 50; i++)
				{
					if (unReadAudioMsg[i] != null)
						audiomsgIdArrays[i] = unReadAudioMsg[i].getAudiomsgId();
				}
				List<UnReadAudioMsgEntity> list = null;
				try {
					list = App.getInstance().getDbUtils().findAll(Selector.from(UnReadAudioMsgEntity.class).where("audiomsgId", "in", audiomsgIdArrays));
				} catch (DbException e) {
					e.printStackTrace();
				}

				if (list == null)
					list = new ArrayList<UnReadAudioMsgEntity>();

				//查找服务器下发的消息中已经保存在数据库的
				for (int i = 0; i < unReadAudioMsg.length && i < 50; i++)
				{
					if (unReadAudioMsg[i] != null)
					{
						boolean exist = false;
						for (int j = 0; j < list.size(); j++)
						{
							if (list.get(j) != null && unReadAudioMsg[i].getAudiomsgId() == list.get(j).getAudiomsgId())
							{
								exist = true;
								unReadAudioMsg[i].setReadFlag(list.get(j).getReadFlag());
								break;
							}
						}
						if (exist == false)
						{
							//存入数据库
							try {
								unReadAudioMsg[i].setUserId(App.getInstance().getLoginResult(IFlyTek_Chat_Activity.this).getLoginPhone());
								App.getInstance().getDbUtils().save(unReadAudioMsg[i]);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 刷新下方的群组消息
				for (int i = 0; i < unReadAudioMsg.length && i < 50; i++) {
					if (unReadAudioMsg[i] != null) {
						adapter.addItem(unReadAudioMsg[i]);
					}
				}

				adapter.notifyDataSetChanged();
				
				mListView.setSelection(mListView.getCount() - 1);
				
				updateUnreadSuperFlag(groupId);
				App.getInstance().getmBus().post(new MainEvent_FreshUnreadFlag("MainEvent_FreshUnreadFlag", 1));

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);

				T.showShort(IFlyTek_Chat_Activity.this, "获取语音详情失败");
			}
		});
	}

	/**
	 * Must run before any playback or upload, because both build OSSFile objects from ossService
	 * and bucket.
	 */
	private void initOSSServiceProvider() {
		ossService = OSSServiceProvider.getService();
		// 创建bucket实例, 是一个存储的单元
		bucket = ossService.getOssBucket("hbx");
	}

	/**
	 * The service and bucket are set once in onCreate; the setters can replace them for later
	 * calls.
	 */
	private OSSService ossService;

	public OSSService getOssService() {
		return ossService;
	}

	public void setOssService(OSSService ossService) {
		this.ossService = ossService;
	}

	private OSSBucket bucket;

	public OSSBucket getBucket() {
		return bucket;
	}

	public void setBucket(OSSBucket bucket) {
		this.bucket = bucket;
	}


	/**
	 * Deletes one fixed object key in the bucket on a background thread; the outcome is only
	 * logged.
	 */
	public void asyncDelete() {
		// 获取OSS的内容管理实体，参数为：bucket,objectKey
		OSSData data = ossService.getOssData(bucket, "upload.txt");
		// 使用后台线程删除object
		data.deleteInBackground(new DeleteCallback() {
			@Override
			public void onSuccess(String objectKey) {
				Log.d(TAG, "[onSuccess] - delete " + objectKey + " success!");
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				Log.e(TAG, "[onFailure] - delete " + objectKey + " failed!" + "\n" + ossException.toString());
			}
		});
	}

	//格式为用户ID_接收者（团组ID或手表ID）_发送时间
	private String getUploadFileName(String audiosender, String receiveid, String audiosendtime)
	{
		// Joins the parts with underscores: sender "555", receiver "12" and time "1234567890" give
		// "555_12_1234567890". This is the object key, and it comes back as audiopath in messages,
		// where playback appends ".amr" for the local cache file.
		String fileName = "";
		fileName += audiosender + "_";
		fileName += receiveid + "_";
		fileName += audiosendtime;

		return fileName;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The trailing separator stops
	 * ".../audio2/x" from matching the folder ".../audio". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns "" when external storage is not mounted writable, and then the recording paths are
	 * relative file names. Playback checks for a blank result first. The folder is created on
	 * first use.
	 */
	public static String getAudioTempPath() {
		String strSaveLogPath = "";
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { // 判断sd卡是否存在且可写


			strSaveLogPath = Environment.getExternalStorageDirectory() + "/watchphone" + "_audio/";
			File fileSaveLogFolderPath = new File(strSaveLogPath);
			if (!fileSaveLogFolderPath.exists()) {
				fileSaveLogFolderPath.mkdirs();
			}
		}
		return strSaveLogPath;
	}

	public void asyncUpload(String filePath, final int time) {
		// Without a target there is nothing to address the message to, so nothing is uploaded.
		if (groupEntity == null && watchListEntity == null)
			return;

		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		// Milliseconds cut to their first 10 digits, which is whole seconds for current clock
		// values: 1234567890123 becomes "1234567890".
		String tempTime = date.getTime() + "";
		if (tempTime.length() > 10) {
			tempTime = tempTime.substring(0, 10);
		}
		final String audiosendtime = tempTime;
		final String audiosender = App.getInstance().getLoginResult(this).getLoginPhone();
		final String receiveid;
		// A group chat is keyed by group id, a watch chat by watch id; that choice becomes the
		// middle part of the object key.
		if (groupEntity != null)
			receiveid = "" + groupEntity.getGroupId();
		else
			receiveid = watchListEntity.getWatchId();
		final String audiotime = "" + time;

		final String temp = getUploadFileName(audiosender, receiveid, audiosendtime);
		final OSSFile ossFile = ossService.getOssFile(bucket, temp);
		// The upload always reads the file named by voiceName in the temp folder. If the file is
		// missing, the method returns without sending anything or telling the user.
		try {
 			ossFile.setUploadFilePath(getAudioTempPath() + voiceName, "raw/binary");
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 			return;
 		}
 		// The upload is checked against an MD5 of the local file.
 		ossFile.enableUploadCheckMd5sum();
 		ossFile.uploadInBackground(new SaveCallback() {
 			@Override
 			public void onSuccess(final String objectKey) {
 				Log.d(TAG,"[onSuccess] - " + objectKey + " upload success!");
 				// The OSS callbacks do not run on the UI thread here, so sending the message
 				// record and the failure toast are moved onto it.
 				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						DoRequestAudioSendAudio(objectKey, audiotime, audiosender, audiosendtime);						
					}
				});
				
 			}
 
 			@Override
 			public void onProgress(String objectKey, int byteCount, int totalSize) {
				Log.d(TAG,"[onProgress] - " + "current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize); 			
 			}
 
 			@Override
 			public void onFailure(String objectKey, final OSSException ossException) {
 				Log.e(TAG,"[onFailure] - upload " + objectKey + " failed!" + "\n" + ossException.toString()); 				
 				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						T.showShort(IFlyTek_Chat_Activity.this, "语音发送失败");						
					}
				});
 			}
 		});	
	}
	
	/**
	 * Registers an uploaded object as a message. For a group only groupId is sent. For a watch
	 * chat that has no group yet, a two-member list is sent: this phone with type 0 and the watch
	 * with type 1.
	 */
	private void DoRequestAudioSendAudio(String objectKey, String audiotime, String audiosender, String audiosendtime) {
		RequestParams params = new RequestParams();
		//requestparams 带参
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");			
		
		if (groupEntity != null)
		{
			params.addBodyParameter("groupId", "" + groupEntity.getGroupId());
		}
		params.addBodyParameter("audiopath", objectKey);
		params.addBodyParameter("audiotime", audiotime);
		params.addBodyParameter("audiosender", audiosender);
		params.addBodyParameter("audiosendtime", audiosendtime);

		if (watchListEntity != null && groupEntity == null) {
			params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
			params.addBodyParameter("memebercount", "2");
			params.addBodyParameter("memberid_0", "" + App.getInstance().getLoginResult(this).getLoginPhone());
			params.addBodyParameter("type_0", "" + "0");
			params.addBodyParameter("memberid_1", "" + watchListEntity.getWatchId());
			params.addBodyParameter("type_1", "" + "1");
		}

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/sendAudio.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress("发送中...");

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {						
					T.showShort(IFlyTek_Chat_Activity.this, "语音发送失败");

					return;
				}
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Chat_Activity.this, "语音发送失败");

					return;
				}
				UnReadAudioMsgEntity[] unReadAudioMsg = null;
				try {
					unReadAudioMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), UnReadAudioMsgEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (unReadAudioMsg == null) {
					return;
				}

				// 刷新下方的群组消息
				for (int i = 0; i < unReadAudioMsg.length && i < 5; i++) {
					if (unReadAudioMsg[i] != null) {
						adapter.addItem(unReadAudioMsg[i]);
					}
				}

				adapter.notifyDataSetChanged();
				
				mListView.setSelection(mListView.getCount() - 1);

				//如果watchlistentity不为空, groupentity为空的处理
				if (watchListEntity != null && groupEntity == null && unReadAudioMsg.length > 0 && unReadAudioMsg[0] != null) {
					groupEntity = new GroupEntity();
					groupEntity.setGroupId(unReadAudioMsg[0].getGroupid());
					watchListEntity = null;
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_Chat_Activity.this, "语音发送失败");
			}
		});
	}

	/**
	 * Cleared by checkIsLowPower; once false, onTouchEvent ignores every touch for the rest of the
	 * screen's life.
	 */
	private boolean mIsGroupAllowSpeak = true;
	/**
	 * Receives bus events on the main thread. Only audio pushes for the open group with a
	 * non-negative message id fetch that one message; other events and other groups are ignored.
	 */
	public void onEventMainThread(Event event)
	{
		if (event == null)
		{
			return;
		}
		else if(event instanceof MainEvent_AudioMsg)
		{
			MainEvent_AudioMsg mainEventObj = (MainEvent_AudioMsg) event;
			XGPushEntity_Content_Audio content_Audio = mainEventObj.getObject();
			if (content_Audio != null)
			{
				if (groupEntity != null && groupEntity.getGroupId() == content_Audio.getGroupid() && content_Audio.getMsgid() >= 0) {
					DoRequestGetAudioMsgdetail(groupEntity.getGroupId(), content_Audio.getMsgid());
				}
			}
		}
	}

	private WatchListEntity convertGroupToWatchListEntity(GroupEntity group) {
		WatchListEntity entity = null;
		WatchListEntity[] watchList = App.getInstance().getWatchList();
		// Checks every watch against every group member. The break only leaves the member loop, so
		// if several watches match, the last one in the list wins; null is returned when none
		// match.
		for (int i = 0; i < watchList.length; i++) {
			if (watchList[i] != null) {
				GroupMembersEntity[] members = group.getMembers();
				for (int j = 0; j < members.length; j++) {
					if (members[j].getMemberid().equals(watchList[i].getWatchId())) {
						entity = watchList[i];
						break;
					}
				}
			}
		}
		return entity;
	}

	/**
	 * Read from the main screen's default watch in onCreate and forwarded to the group manager as
	 * "type".
	 */
	private String owner;

	//从服务端读取数据
	private void DoRequestAudioGetGroup() {
		// Fetches all groups and opens the manager screen with the one matching groupEntity.
		// Failures and a missing match end silently, and the extras need the main screen's default
		// watch.
		RequestParams params = new RequestParams();
		//requestparams 带参
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/getGroups.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo == null) {
					return;
				}
				if (responseInfo.statusCode != 200) {
					return;
				}
				GroupEntity[] groupList = null;
				try {
					groupList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GroupEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (groupList == null) {
					return;
				}
				for (int i = 0; i < groupList.length; i++) {

					if (groupEntity != null && groupList[i].getGroupId() == groupEntity.getGroupId()) {
						Intent myIntent = new Intent(IFlyTek_Chat_Activity.this, IFlyTek_GroupMgrActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("NORMAL_OBJ", groupList[i]);
						bundle.putString("NORMAL_PARAMER_1", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
						bundle.putString("type",owner);
						myIntent.putExtras(bundle);

						startActivity(myIntent); // 进到群组管理界面
					}
				}



			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	//从服务端读取数据
	private void DoRequestAudioGetGroupWithGroupId() {
		// Looks up the group whose id came in the push intent. The title uses the group's
		// nickname, or its phone if the nickname is blank, followed by the family-group suffix,
		// and then the first 50 messages are loaded as in the normal path.
		RequestParams params = new RequestParams();
		//requestparams 带参
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/getGroups.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo == null) {
					return;
				}
				if (responseInfo.statusCode != 200) {
					return;
				}
				GroupEntity[] groupList = null;
				try {
					groupList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GroupEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (groupList == null) {
					return;
				}
				for (int i = 0; i < groupList.length; i++) {
					Log.d("rece", "grouplist:" + groupList[i].getGroupId());
					if (groupList[i].getGroupId() == newMsgGroupID) {
						groupEntity = groupList[i];
						break;
					}
				}
				if (groupEntity == null) {
					return;
				}

				if (StringUtils.isBlank(StringUtils.getStringValueEx(groupEntity.getCtnikname()))) {
					textview_title.setText(groupEntity.getCtphone() + getString(R.string.str_family_group));
				}else
				{
					textview_title.setText(groupEntity.getCtnikname() + getString(R.string.str_family_group));
				}

				DoRequestGetUnReadAudioMsg(groupEntity.getGroupId(), 50, true);
				Log.d("recegrop", "groupentity" + groupEntity.getGroupId());
				checkIsLowPower();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	//录音权限异常后显示dialog
	protected void showRecorderPermissionPopupWindow(View view)
	{
    	// Returns the gesture state to idle and hides every recording hint, so the next press can
    	// start a new recording once the popup is closed.
    	flag = 1;
    	rcChat_popup.setVisibility(View.GONE);
    	voice_rcd_hint_loading.setVisibility(View.GONE);
    	voice_rcd_hint_rcding.setVisibility(View.GONE);
    	voice_rcd_hint_tooshort.setVisibility(View.GONE);
		voice_rcd_hint_toolong.setVisibility(View.GONE);
		
		IflyTek_RecorderPermissionPopupWindow menuWindow = new IflyTek_RecorderPermissionPopupWindow(this);
		menuWindow.showPopup(view);
	}

}
