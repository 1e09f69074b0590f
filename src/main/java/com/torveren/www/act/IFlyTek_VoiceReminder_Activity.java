/*
 * Runs a press-to-talk reminder screen: holding the speak button starts cloud speech
 * understanding, and releasing it stops recording and shows a waiting animation. If the spoken
 * result has no datetime slot, its recognized text is sent again through text understanding with
 * the reminder prefix added. Either result listener stores the decoded entity in speechEntity and
 * raises voiceTextSet. A polling timer, started on release or at end of speech, sees that flag and
 * submits automatically. Submission needs non-blank text and a non-null entity, fetches the
 * default watch's schedule list, and opens the new-reminder screen with the entity and the
 * schedule count.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.ScheduleListEntity;
import com.torveren.www.bean.SpeechUnderstanderEntity;
import com.torveren.www.popup.IflyTek_RecorderPermissionPopupWindow;

import net.arnx.jsonic.JSON;

public class IFlyTek_VoiceReminder_Activity extends Iflytek_BaseActivity implements View.OnClickListener {

	/**
	 * Static handle set in Initialize and read through getInstance, so other code can reach the
	 * live screen.
	 */
	private static IFlyTek_VoiceReminder_Activity instance = null;
	private String tag = IFlyTek_VoiceReminder_Activity.class.getSimpleName();

	@ViewInject(R.id.edittext_content)
	private EditText mUnderstanderText;
	// 讯飞语音理解对象
	private SpeechUnderstander mSpeechUnderstander;
	// 语义理解（文本）
	private TextUnderstander mTextUnderstander;
	// 缓存
	private SharedPreferences mSharedPreferences;
	// Toast
	private Toast mToast;

	@ViewInject(R.id.relativelayout_recognize)
	private RelativeLayout relativelayout_recognize;

	@ViewInject(R.id.relativelayout_wave)
	private RelativeLayout relativelayout_wave;

	@ViewInject(R.id.imageview_wave)
	private ImageView imageview_wave;

	// 录音按钮
	@ViewInject(R.id.imageview_speak)
	private ImageView imageview_speak;

	@ViewInject(R.id.imageview_recognize)
	private ImageView imageview_recognize;

	/* 导入前缀内容 */
	private String strRemindMe = "提醒我";

	/* 语音转文字定时器 */
	private MyTimer voiceAutoSetTimer = null;
	/**
	 * Raised only by a result listener after it writes valid reminder text; the timer handler
	 * clears it before submitting, so one result triggers one submission.
	 */
	private boolean voiceTextSet = false;

	/**
	 * Looping frame animation shown over relativelayout_recognize between finger release and the
	 * arrival of a result.
	 */
	private final AnimationDrawable waveAnimation = new AnimationDrawable();

	/* 语义理解对象 */
	private SpeechUnderstanderEntity speechEntity = null;

	/* 记录当前是否正在录音 */
	private boolean isVoiceRec = false;

	/**
	 * Holds the length of the schedule array from the last successful fetch, or 0 when the
	 * response would not parse.
	 */
	private int totalSchedule = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageManager pm = getPackageManager();
		// Logs the RECORD_AUDIO check in two ways for diagnosis only; nothing below depends on
		// these results.
		Log.d("permission2", getPackageName() + "  " + pm.checkPermission("android.permission.RECORD_AUDIO", pm.getNameForUid(android.os.Process.myUid())));
		Log.d("permission888", getPackageName() + "  " + checkCallingPermission("android.permission.RECORD_AUDIO"));

		Initialize(savedInstanceState);
	}

	public static IFlyTek_VoiceReminder_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_VoiceReminder_Activity instance) {
		IFlyTek_VoiceReminder_Activity.instance = instance;
	}

	private void Initialize(Bundle savedInstanceState) {

		instance = this;
		setContentView(R.layout.iflytek_activity_voicereminder);
		ViewUtils.inject(this);

		// The field is not focusable, so its text comes only from recognition results and not from
		// typing.
		mUnderstanderText.setFocusable(false);
		mUnderstanderText.setFocusableInTouchMode(false);

		initAnimation_wave();

		Globe.containers.add(this);

		// 初始化识别无UI识别对象
		// 使用SpeechUnderstander对象，可根据回调消息自定义界面；
		Log.d(tag, "strRemindMe.len:" + strRemindMe.length());
		// Both understanders report readiness through their init listeners, which only surface a
		// nonzero code; a call made before init completes can still fail and shows up as a nonzero
		// ret.
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(IFlyTek_VoiceReminder_Activity.this, mSpeechUdrInitListener);

		// 初始化语义理解对象
		// 使用TextUnderstander对象，可根据回调消息自定义界面；
		mTextUnderstander = TextUnderstander.createTextUnderstander(IFlyTek_VoiceReminder_Activity.this, mTextUdrInitListener);

		// 缓存对象
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Returning false leaves each touch unconsumed by the listener, so press and release can
		// fall through to the activity's onTouchEvent, which does its own hit test on this button.
		imageview_speak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
	}


	private void initAnimation_wave() {

		// Eleven frames of 10 ms each give a 110 ms cycle, repeated because one-shot is turned off
		// below.
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_01), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_02), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_03), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_04), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_05), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_06), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_07), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_08), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_09), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_10), 10);
		waveAnimation.addFrame(getResources().getDrawable(R.drawable.iflytek_voice_m_11), 10);

		waveAnimation.setOneShot(false);
		imageview_recognize.setBackgroundDrawable(waveAnimation);
	}

	private void startWave() {

		relativelayout_recognize.setVisibility(View.VISIBLE);
		// Stopping a running animation before start makes each call restart the loop instead of
		// being ignored.
		if (waveAnimation.isRunning()) {
			waveAnimation.stop();
		}
		waveAnimation.start();
	}

	private void stopWave() {
		waveAnimation.stop();
		relativelayout_recognize.setVisibility(View.GONE);
	}

	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {

		finish();
	}

	@OnClick(R.id.imagebutton_right)
	public void onScheduleMgrClick(View  v) {
		// Puts an explicit null under the same key that DoRequestGetScheduleCount fills with the
		// parsed entity when it opens the new-reminder screen.
		Intent myIntent = new Intent(IFlyTek_VoiceReminder_Activity.this, IFlyTek_ScheduleMgr_Activity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);

	}

	/**
	 * Not bound to a click; the auto-submit timer calls it with a null view. It hides the
	 * animation, then refuses to go on when the text is blank or speechEntity is null, so only a
	 * fully understood result reaches the network request.
	 */
	public void onImageButtonRightClick(View v) {

		stopWave();
		if(StringUtils.isBlank(this.mUnderstanderText.getText().toString())) {
			T.showShort(IFlyTek_VoiceReminder_Activity.this, "请输入语音提醒内容!");

		} else {
			if (speechEntity == null) {
				showTip("提醒格式：精确时间 + 内容。");
			} else {
				KeyBoardUtils.closeKeybord(mUnderstanderText, IFlyTek_VoiceReminder_Activity.this);
				DoRequestGetScheduleCount();
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d(tag, "imageview_speak onTouchEvent ACTION_DOWN");

			// 按钮在当前窗口的坐标信息
			int[] location=new int[2];
			// getLocationInWindow and the event coordinates are both in window space, so they
			// compare directly. For a 200×200 button at (100, 800), a press at (150, 900) is
			// inside and (350, 900) is not.
			imageview_speak.getLocationInWindow(location);
			int btn_rc_Y=location[1];
			int btn_rc_X=location[0];
			int btn_width = imageview_speak.getWidth();
			int btn_height = imageview_speak.getHeight();
			float x = event.getX();
			float y = event.getY();
			if (x >= btn_rc_X && x <= btn_rc_X + btn_width && y >= btn_rc_Y && y <= btn_rc_Y + btn_height) {
				Log.d(tag, "imageview_speak onTouchEvent ACTION_DOWN in position!!!");

				// Clearing the text and the flag first keeps an earlier result from being
				// auto-submitted for this new recording.
				mUnderstanderText.setText("");
				voiceTextSet = false;

				setParam();

				// A press during a running session only stops it; a new session is started only
				// when none is active.
				if( mSpeechUnderstander.isUnderstanding()){// 开始前检查状态
					mSpeechUnderstander.stopUnderstanding();
					showTip("停止录音");
				}else {
					ret = mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
					Log.d(tag, "ret: " + ret);
					if(ret != 0){
						showTip("语义理解失败,错误码:"
								+ ret);
					}else {
						showTip(getString(R.string.text_begin));
					}
				}

				relativelayout_wave.setVisibility(View.VISIBLE);
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_1));

				// Marks that the press began on the button, so only a matching release stops
				// recording and arms the timer.
				isVoiceRec = true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d(tag, "imageview_speak onTouchEvent ACTION_UP");

			// Releases that did not start on the button just hide the volume overlay.
			if(isVoiceRec) {
				relativelayout_wave.setVisibility(View.GONE);
				startWave();

				mSpeechUnderstander.stopUnderstanding();
				// Arms auto-submit; the result may arrive later, and the timer waits for
				// voiceTextSet rather than acting on release.
				startVoiceAutoSetTimer();

				isVoiceRec = false;
			} else  {
				relativelayout_wave.setVisibility(View.GONE);
			}

		}

		return super.onTouchEvent(event);
	}

	/**
	 * 开启语音转文字定时器，文字设置完成后自动提交
	 */
	private void startVoiceAutoSetTimer() {
		Log.d(tag, "startVoiceAutoSetTimer");

		// Stopping any earlier timer first keeps at most one poller alive, even though both
		// release and end of speech call this.
		stopVoiceAutoSetTimer();
		voiceAutoSetTimer = new MyTimer(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Ticks before a result arrives do nothing. The first tick after a listener sets
				// the flag clears it, stops the timer, and submits.
				if(voiceTextSet)
				{
					voiceTextSet = false;
					stopVoiceAutoSetTimer();

					onImageButtonRightClick(null);
				}
			}
		});
		voiceAutoSetTimer.setDelay(10);
		voiceAutoSetTimer.setPeriod(10);
		voiceAutoSetTimer.startTimer();
	}


	/**
	 * 停止语音转文字定时器
	 */
	private void stopVoiceAutoSetTimer() {
		Log.d(tag, "stopVoiceAutoSetTimer");

		if (voiceAutoSetTimer != null) {
			voiceAutoSetTimer.stopTimer();
			voiceAutoSetTimer = null;
		}
	}

	/**
	 * Sends recognized speech through text understanding when the spoken result lacked a datetime
	 * slot. If a text request is still running, the call cancels it and does not send the new
	 * text.
	 */
	private void TextUnderstander(String textContent) {

		mUnderstanderText.setText("");
		// Clears the field first, so a failed fallback leaves nothing to submit and the timer
		// keeps waiting.
		if(mTextUnderstander.isUnderstanding()){
			mTextUnderstander.cancel();
			showTip("取消");
		}else {

			// The check uses contains, so text that already holds the prefix anywhere, such as
			// mid-sentence, is sent unchanged; other text gets the prefix in front.
			if(!textContent.contains("提醒我")) {
				textContent = "提醒我" + textContent;
			}
			ret = mTextUnderstander.understandText(textContent, mTextUnderstanderListener);
			if(ret != 0){
				showTip("语义理解失败,错误码:"
						+ ret);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping the timer first keeps it from calling onImageButtonRightClick on a destroyed
		// screen.
		stopVoiceAutoSetTimer();

		// 退出时释放连接
		mSpeechUnderstander.cancel();
		mSpeechUnderstander.destroy();
		if(mTextUnderstander.isUnderstanding())
			mTextUnderstander.cancel();
		mTextUnderstander.destroy();
	}


	/**
	 * Shared return code of the last start or understand call; 0 means the request was accepted,
	 * and any other value is shown as an error code.
	 */
	int ret = 0; // 函数调用返回值

	/**
	 * 理解结果回调接口（获取结果）
	 */
	private TextUnderstanderListener mTextUnderstanderListener = new TextUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {

			// The result is decoded on the UI thread because the runnable writes speechEntity and
			// the text field, which the timer handler also reads.
			if (null != result) {
				final String text = result.getResultString();

				IFlyTek_VoiceReminder_Activity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							speechEntity = JSON.decode(StringUtils.getStringValueEx(text), SpeechUnderstanderEntity.class);
						} catch (Exception e) {
							speechEntity = null;
						}

						// Any missing level (semantic, slots or datetime) counts as unusable and
						// resets speechEntity, so submission stays blocked; there is no further
						// fallback here.
						if (speechEntity == null) {
							showTip("提醒格式：精确时间 + 内容。");
						} else if (speechEntity.getSemantic() == null) {
							T.showShort(IFlyTek_VoiceReminder_Activity.this, "提醒格式：精确时间 + 内容。");
							speechEntity = null;
						} else if (speechEntity.getSemantic().getSlots() == null) { // 没有时间信息
							T.showShort(IFlyTek_VoiceReminder_Activity.this, "提醒格式：精确时间 + 内容。");
							speechEntity = null;
						} else if (speechEntity.getSemantic().getSlots().getDatetime() == null) { // 没有时间信息
							T.showShort(IFlyTek_VoiceReminder_Activity.this, "提醒格式：精确时间 + 内容。");
							speechEntity = null;
						} else {
							// A usable entity with blank text leaves voiceTextSet false, so
							// nothing is submitted automatically.
							if (!StringUtils.isBlank(speechEntity.getText())) {
								// Adds the prefix only when the text does not already start with
								// it, so "提醒我开会" stays as it is and "开会" becomes "提醒我开会".
								if (StringUtils.getStringValueEx(speechEntity.getText()).startsWith(strRemindMe)) {
									mUnderstanderText.setText(StringUtils.getStringValueEx(speechEntity.getText()));
								} else {
									mUnderstanderText.setText(strRemindMe + StringUtils.getStringValueEx(speechEntity.getText()));
								}

								voiceTextSet = true;
								Log.d(tag, "mUnderstanderText.setText1111111111");
							}
						}
					}
				});

			} else {
				Log.d(tag, "understander result:null");
				showTip("识别结果不正确。");
			}

			// Runs for null and non-null results alike, so the waiting animation never outlives a
			// text-understanding reply.
			stopWave();

		}

		@Override
		public void onError(SpeechError error) {
			showTip("onError Code："+error.getErrorCode());
		}
	};


	/**
	 * 语义理解回调，用于获取语义结果以及音量大小。
	 */
	private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {

			if (null != result) {
				Log.d(tag, result.getResultString());
				final String text = result.getResultString();
				IFlyTek_VoiceReminder_Activity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							speechEntity = JSON.decode(StringUtils.getStringValueEx(text), SpeechUnderstanderEntity.class);
						} catch (Exception e) {
							speechEntity = null;
							Log.d(tag, "" + e.toString());
						}

						// Unlike the text listener, a missing semantic, slots or datetime here
						// hands the recognized text to TextUnderstander for a second attempt, and
						// that listener decides the final speechEntity.
						if (speechEntity == null) {
							showTip("提醒格式：精确时间 + 内容。");
						} else if (speechEntity.getSemantic() == null) { // 语音语义不完整，改用文本理解
							TextUnderstander(StringUtils.getStringValueEx(speechEntity.getText()));
						} else if (speechEntity.getSemantic().getSlots() == null) { // 没有时间信息
							TextUnderstander(StringUtils.getStringValueEx(speechEntity.getText()));
						} else if (speechEntity.getSemantic().getSlots().getDatetime() == null) { // 没有时间信息
							TextUnderstander(StringUtils.getStringValueEx(speechEntity.getText()));
						} else {
							if (!StringUtils.isBlank(speechEntity.getText())) {
								if (StringUtils.getStringValueEx(speechEntity.getText()).startsWith(strRemindMe)) {
									mUnderstanderText.setText(StringUtils.getStringValueEx(speechEntity.getText()));
								} else {
									mUnderstanderText.setText(strRemindMe + StringUtils.getStringValueEx(speechEntity.getText()));
								}

								voiceTextSet = true;
								Log.d(tag, "mUnderstanderText.setText222222222");
							}
						}
					}
				});

			} else {
				showTip("识别结果不正确。");
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Maps volume to one of six bars in bands of five; for example, 3 shows voice_l_1, 12
			// shows voice_l_3, and anything over 25 shows voice_l_6.
			if (volume <= 5) {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_1));
			} else if (volume <= 10) {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_2));
			} else if (volume <= 15) {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_3));
			} else if (volume <= 20) {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_4));
			} else if (volume <= 25) {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_5));
			} else {
				imageview_wave.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_l_6));
			}

			Log.d(tag, "volume:" + volume);
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(tag, "onEndOfSpeech");
			showTip("结束说话");
			// End of speech detected by the engine stops the animation and arms the timer, just
			// like a finger release.
			stopWave();
			startVoiceAutoSetTimer();
		}

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
			Log.d(tag, "onerror" + error.getErrorDescription());
			Log.d(tag, "onerror" + error.getErrorCode());

			// Resets the press state so the next release does not arm the timer for a failed
			// session.
			isVoiceRec = false;
			stopWave();

			// 录音权限被拒绝
			if(error.getErrorCode() == 20006) {
				showRecorderPermissionPopupWindow(findViewById(R.id.imageview_topline));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	/**
	 * 初始化监听器（语义理解）
	 */
	private InitListener mSpeechUdrInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(tag, "speechUnderstanderListener init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码："+code);
			}
		}
	};

	/**
	 * 初始化监听器（文本语义理解）
	 */
	private InitListener mTextUdrInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(tag, "textUnderstanderListener init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码："+code);
				Log.d(tag,"onerrorinit:"+code);
			}
		}
	};

	private void showTip(final String str) {
	}

	/**
	 * 参数设置
	 */
	public void setParam(){
		// The language preference is read as a string; "en_us" selects English, and any other
		// value selects Chinese with that value used as the accent, defaulting to mandarin.
		String lang = mSharedPreferences.getString("understander_language_preference", "mandarin");
		if (lang.equals("en_us")) {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "en_us");
		}else {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "zh_cn");
			// 设置语言区域
			mSpeechUnderstander.setParameter("accent",lang);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mSpeechUnderstander.setParameter("vad_bos", mSharedPreferences.getString("understander_vadbos_preference", "15000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mSpeechUnderstander.setParameter("vad_eos", mSharedPreferences.getString("understander_vadeos_preference", "30000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mSpeechUnderstander.setParameter("asr_ptt", mSharedPreferences.getString("understander_punc_preference", "1"));

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mSpeechUnderstander.setParameter("audio_format","wav");
		mSpeechUnderstander.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/sud.wav");
	}

	@Override
	protected void onResume() {
		// 移动数据统计分析
		FlowerCollector.onResume(this);
		// The page start here and the page end in onPause bracket the visible period under the
		// same tag, so the two calls must stay paired.
		FlowerCollector.onPageStart(tag);
		super.onResume();
	}
	@Override
	protected void onPause() {
		// 移动数据统计分析
		FlowerCollector.onPageEnd(tag);
		FlowerCollector.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
	}

	private void DoRequestGetScheduleCount() {

		// Returns quietly when there is no main screen or no default watch, so submission does
		// nothing without a selected device.
		if(IFlyTek_Main_Activity.getInstance() == null ||
				IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://twatch.example/v1/device/getschedule.gz",
						params,
						new MyRequestCallBack<String>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								// Non-200 responses are ignored, so no screen opens. A 200
								// response whose body will not decode still opens the new-reminder
								// screen, with a count of 0.
								if (responseInfo != null && responseInfo.statusCode == 200) {

									ScheduleListEntity[] schedule = null;
									try {
										schedule = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), ScheduleListEntity[].class);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// For example, a response holding three schedule entries
									// passes ScheduleCount 3 along with the entity.
									totalSchedule = schedule == null ? 0 : schedule.length;

									Intent myIntent = new Intent(IFlyTek_VoiceReminder_Activity.this, IFlyTek_NewBuildReminder_Activity.class);

									Bundle bundle = new Bundle();
									bundle.putSerializable("NORMAL_OBJ", speechEntity);
									bundle.putInt("ScheduleCount", totalSchedule);
									myIntent.putExtras(bundle);
									startActivity(myIntent);

									Log.d(tag, "totalSchedule:" + totalSchedule);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Failures are left to the shared callback's default handling;
								// nothing here changes state.
								super.onFailure(error, msg);
							}
						});

	}

	/**
	 * Called from the speech error listener when the error code matches, anchored to the given
	 * view.
	 */
	protected void showRecorderPermissionPopupWindow(View view)
	{
		IflyTek_RecorderPermissionPopupWindow menuWindow = new IflyTek_RecorderPermissionPopupWindow(this);
		menuWindow.showPopup(view);
	}


}
