/*
 * Shows a reminder that speech understanding parsed from the user's words, and lets the user edit
 * it or send it to the default watch over HTTP. onCreate reads the speech result and the current
 * reminder count from the launching Intent. It builds shceduleListEntity through
 * getScheduleListEntity and fills the time and content views. Editing hands that entity to
 * IFlyTek_EditSchedule_Activity. Sending checks the count and the content size, then POSTs the
 * entity. On success it posts a bus event and closes. The static instance is set in onCreate and
 * cleared in onDestroy, so code elsewhere can reach the live screen and call setShceduleListEntity
 * on it.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eventbus.ScheduleListEntity_Add;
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
import com.torveren.www.bean.ScheduleListEntity_NewReminder;
import com.torveren.www.bean.SpeechUnderstanderEntity;
import com.torveren.www.popup.IflyTek_OperateResultPopupWindow;

/**
 * 新建日程
 */
public class IFlyTek_NewBuildReminder_Activity extends Iflytek_BaseActivity implements IflyTek_OperateResultPopupWindow.OnOperateResultPopupWindowClickListener {

	private String tag = IFlyTek_NewBuildReminder_Activity.class.getSimpleName();
	/**
	 * Non-null only between onCreate and onDestroy of the most recent screen.
	 */
	private static IFlyTek_NewBuildReminder_Activity instance = null;
	/**
	 * Taken from the Intent and defaulting to 0; sending is refused once it reaches 20.
	 */
	private int scheduleCount;//日程数量

	@ViewInject(R.id.textview_tiptime)
	private TextView textview_tiptime;
	@ViewInject(R.id.textview_tipcontent)
	private TextView textview_tipcontent;

	private SpeechUnderstanderEntity speechEntity = null;// 语义解析结果实体
	/**
	 * Stays null when the speech result is incomplete or there is no default watch, and
	 * DoRequestAddSchedule refuses to send while it is null.
	 */
	private ScheduleListEntity_NewReminder shceduleListEntity = null; // 最新解析出来的提醒实体

	public ScheduleListEntity_NewReminder getShceduleListEntity() {
		return shceduleListEntity;
	}

	/**
	 * Replaces the entity and redraws both text views from it, so the screen always shows what
	 * will be sent.
	 */
	public void setShceduleListEntity(ScheduleListEntity_NewReminder shceduleListEntity) {
		this.shceduleListEntity = shceduleListEntity;

		if (shceduleListEntity != null) {
			String time = shceduleListEntity.getScheduletime();
			int iPos = time.lastIndexOf(":");
			// Drops the seconds field. For example "08:30:00" has its last colon at index 5,
			// giving "08:30" plus a space; any text after the two seconds digits is appended after
			// that space.
			time = time.substring(0, iPos) + " " + (iPos + 3 < time.length() ? time.substring(iPos + 3, time.length()) : "");
			textview_tiptime.setText(StringUtils.getStringValueEx(time));
			textview_tipcontent.setText("提醒内容：" + StringUtils.getStringValueEx(shceduleListEntity.getSchedulecontent()));
		}
	}

	public static IFlyTek_NewBuildReminder_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_NewBuildReminder_Activity instance) {
		IFlyTek_NewBuildReminder_Activity.instance = instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_newbuildreminder);
		instance = this;
		ViewUtils.inject(this);

		speechEntity = (SpeechUnderstanderEntity) getIntent().getSerializableExtra("NORMAL_OBJ");
		scheduleCount = getIntent().getIntExtra("ScheduleCount", 0);
		
		// Must run after speechEntity is assigned, because it builds the entity from it.
		getScheduleListEntity();

		// The views are filled straight from the speech result, so text still shows even when
		// getScheduleListEntity left the entity null.
		if (speechEntity != null && speechEntity.getSemantic() != null && speechEntity.getSemantic().getSlots() != null) {

			if (speechEntity.getSemantic().getSlots().getDatetime() != null) {
				String time = speechEntity.getSemantic().getSlots().getDatetime().getDate() + " " + speechEntity.getSemantic().getSlots().getDatetime().getTime();
				int iPos = time.lastIndexOf(":");
				if (iPos >= 0) // a date with no time has no seconds to cut
					time = time.substring(0, iPos) + " " + (iPos + 3 < time.length() ? time.substring(iPos + 3, time.length()) : "");

				StringUtils.getStringValueEx(speechEntity.getSemantic().getSlots().getDatetime().getTimeOrig());
				String finalString = StringUtils.getStringValueEx(time);
				// The trimmed time is passed through Html.fromHtml, so any markup in it is
				// rendered rather than shown literally.
				textview_tiptime.setText(Html.fromHtml(finalString));
			}

			String content = speechEntity.getSemantic().getSlots().getContent();
			textview_tipcontent.setText("提醒内容：" + StringUtils.getStringValueEx(content));

		}

		// 添加到数组内
		Globe.containers.add(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops getInstance from returning a destroyed screen.
		instance = null;
		super.onDestroy();
	}

	@OnClick(R.id.imagebutton_return)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
	}

	/**
	 * 事件编辑
	 */
	@OnClick({ R.id.linearLayout_ReminderContent, R.id.textview_tipremindercontent, R.id.textview_tiptime })
	public void onEditReminderClick(View v) {
		// The new empty entity is kept in the field, so the edit screen always receives an object,
		// and a later send uses that same object.
		if (shceduleListEntity == null)
			shceduleListEntity = new ScheduleListEntity_NewReminder();

		// 编辑日程
		Intent myIntent = new Intent(this, IFlyTek_EditSchedule_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", shceduleListEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * 发送到手表
	 */
	@OnClick(R.id.button_sendToWatch)
	public void onSendToWatchClick(View v) {
		// The toast says the watch already holds enough reminders; nothing is sent.
		if(scheduleCount >= 20){
			T.showShort(this, "宝贝手表里的提醒够多了，不能再加啦");
			return;
		}
		
		DoRequestAddSchedule();
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.button_sendToWatch_cancel)
	public void onCancelClick(View v) {
		finish();
	}

	/**
	 * Builds a result popup anchored to the given view. Here only the failure variant is shown,
	 * from the network failure callback.
	 */
	protected void showOperateResultPopupWindow(View view, boolean result) {
		IflyTek_OperateResultPopupWindow menuWindow = new IflyTek_OperateResultPopupWindow(IFlyTek_NewBuildReminder_Activity.this);
		menuWindow.setOnOperateResultPopupWindowClickListener(IFlyTek_NewBuildReminder_Activity.this);

		if (result) {
			menuWindow.setSuccessTip("发送成功");
		} else {
			menuWindow.setFailTip("提醒发送失败");
		}

		menuWindow.showPopup(view);
	}

	@Override
	public void onOperateResultClick(View view) {
	}

	/**
	 * 日程编辑时的日程格式通用方法
	 */
	private void getScheduleListEntity() {
		// Reset first, so every early return below leaves the entity null.
		shceduleListEntity = null;
		if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null)// 默认表为空就不进行任何表相关的操作
			return;
		if (speechEntity == null || speechEntity.getSemantic() == null || speechEntity.getSemantic().getSlots() == null || speechEntity.getSemantic().getSlots().getDatetime() == null
				|| speechEntity.getSemantic().getSlots().getDatetime().getDate() == null || speechEntity.getSemantic().getSlots().getDatetime().getTime() == null
				|| speechEntity.getSemantic().getSlots().getContent() == null)
			return;

		shceduleListEntity = new ScheduleListEntity_NewReminder();

		shceduleListEntity.setSchedulecontent(StringUtils.getStringValueEx(speechEntity.getSemantic().getSlots().getContent()));

		// Stored with its seconds; only the displayed copy is trimmed.
		String time = speechEntity.getSemantic().getSlots().getDatetime().getDate() + " " + speechEntity.getSemantic().getSlots().getDatetime().getTime();
		shceduleListEntity.setScheduletime(time);
	}

	private void DoRequestAddSchedule() {
		if (shceduleListEntity == null) {
			T.showShort(this, "语音提醒格式解析错误!");
			return;
		}

		// ASCII commas become full-width commas in the entity itself, so the change persists and
		// is counted in the size check.
		String content = shceduleListEntity.getSchedulecontent().replace(",", "，");
		shceduleListEntity.setSchedulecontent(content);

		byte[] data = shceduleListEntity.getSchedulecontent().getBytes();
		Log.d(tag, "data lenth:" + data.length);
		// The limit is in bytes of the platform default encoding, so a multibyte character uses
		// more of the 100 than an ASCII one.
		if (data.length > 100) {
			T.showShort(this, "日程内容太长！");
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token", "");
		params.addBodyParameter("schedulerepeat", "" + shceduleListEntity.getSchedulerepeat());
		params.addBodyParameter("schedulecontent", "" + shceduleListEntity.getSchedulecontent());
		params.addBodyParameter("scheduletime", "" + shceduleListEntity.getScheduletime());
		params.addBodyParameter("scheduleweek", "" + shceduleListEntity.getScheduleweek());

		// The request runs asynchronously; the progress indicator shows in onStart and is hidden
		// in both outcome callbacks.
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/addchedule.gz", params, new MyRequestCallBack<String>() {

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

				// Only a null response or a non-200 status counts as failure; the response body is
				// never inspected.
				if (responseInfo == null)
					T.showShort(IFlyTek_NewBuildReminder_Activity.this, "新建提醒失败");
				else if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_NewBuildReminder_Activity.this, "新建提醒失败");
				} else {
					T.showShort(IFlyTek_NewBuildReminder_Activity.this, "新建提醒成功");
					// The bus event lets other screens that listen for it learn a reminder was
					// added before this screen closes.
					App.getInstance().getmBus().post(new ScheduleListEntity_Add("ScheduleListEntity_Add", 1));
					finish();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				// Unlike the status-code failures above, which only toast, transport failures show
				// the popup anchored under the top line view.
				showOperateResultPopupWindow(findViewById(R.id.imageview_topline), false);
			}
		});
	}

}
