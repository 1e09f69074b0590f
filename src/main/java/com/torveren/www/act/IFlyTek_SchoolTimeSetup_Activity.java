/*
 * Lets the user edit a watch's class-time settings (an on/off flag, a weekday mask and a morning
 * and afternoon time range) and send them to the server. One settings object arrives through the
 * intent and is edited in place by the toggle, the week popup and the time popup, each of which
 * calls updateData to redraw the screen. Which time row was tapped is kept in curTimeView, so the
 * shared time popup callback knows which pair of fields to write. Both title buttons check the
 * values and then call DoRequestSetclass, which posts every field as form data; only a 200
 * response with a parseable body counts as success.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torveren.www.bean.DeviceGetSets_Classset_Entity;
import com.torveren.www.popup.IflyTek_Time2PopupWindow;
import com.torveren.www.popup.IflyTek_WeekPopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.arnx.jsonic.JSON;

/**
 * 上课时间设置
 * 
 */
public class IFlyTek_SchoolTimeSetup_Activity extends Iflytek_BaseActivity
		implements IflyTek_WeekPopupWindow.OnWeekPopupWindowClickListener, IflyTek_Time2PopupWindow.OnTime2PopupWindow {

	private String tag = IFlyTek_SchoolTimeSetup_Activity.class.getSimpleName();

	@ViewInject(R.id.textview_week)
	private TextView textview_week;

	@ViewInject(R.id.textview_morningtime)
	private TextView textview_morningtime;

	@ViewInject(R.id.textview_afternoontime)
	private TextView textview_afternoontime;

	@ViewInject(R.id.linearlayout_morningtime)
	private LinearLayout linearlayout_morningtime;

	@ViewInject(R.id.linearlayout_afternoontime)
	private LinearLayout linearlayout_afternoontime;

	@ViewInject(R.id.imageview_enable)
	private ImageView imageview_enable;
	
	/**
	 * Kept as a field so the back key can trigger the same checks and send as a tap on this
	 * button.
	 */
	@ViewInject(R.id.imagebutton_left)
	private ImageButton imagebutton_left;

	/**
	 * The one settings object edited by every handler; after updateData it and its classset are
	 * never null, so handlers call getClassset() without checking.
	 */
	private DeviceGetSetsEntity devicegetSetEntity = null;
	/**
	 * Set by the morning or afternoon row click before the time popup opens, and compared by
	 * identity in showTimePopupWindow and onTime2Click to pick the fields to read or write.
	 */
	private View curTimeView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_schooltimesetup);

		// May be null when the extra is absent; updateData then creates an empty entity.
		devicegetSetEntity = (DeviceGetSetsEntity) getIntent()
				.getSerializableExtra("NORMAL_OBJ");

		// Must run before updateData, which writes into the injected views.
		ViewUtils.inject(this);
		updateData();

		Globe.containers.add(this);

	}

	/**
	 * Makes sure the entity and its classset exist, then redraws all fields from the model. A
	 * classenable of 1 shows the on image and any other value shows off. Each time is shown as
	 * "begin-end".
	 */
	private void updateData() {

		if (devicegetSetEntity == null) {
			devicegetSetEntity = new DeviceGetSetsEntity();
		}

		if (devicegetSetEntity.getClassset() == null) {
			devicegetSetEntity
					.setClassset(new DeviceGetSets_Classset_Entity());
		}

		// 启用
		if (devicegetSetEntity.getClassset().getClassenable() == 1) {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_on);
		} else {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_off);
		}

		textview_week.setText(StringUtils.formatWeek(devicegetSetEntity
				.getClassset().getClassweek()));
		textview_morningtime.setText(StringUtils
				.getStringValueEx(devicegetSetEntity.getClassset()
						.getClassmorningbegin()
						+ "-"
						+ devicegetSetEntity.getClassset().getClassmorningend()));
		textview_afternoontime.setText(StringUtils
				.getStringValueEx(devicegetSetEntity.getClassset()
						.getClassafternoonbegin())
				+ "-"
				+ devicegetSetEntity.getClassset().getClassafternoonend());

	}

	/**
	 * When class time is enabled, sending is blocked if no weekday is set (mask 0) or if all four
	 * time strings are empty; one non-empty time is enough. When disabled, nothing is checked. The
	 * request is started and the activity finishes without waiting for the response.
	 */
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View view) {
		if (devicegetSetEntity.getClassset().getClassenable() == 1) {
			if (devicegetSetEntity.getClassset().getClassweek() == 0) {
				T.showShort(this, "亲，您还没有选择上课日期哦");
				return;
			}

			if (devicegetSetEntity.getClassset().getClassafternoonbegin()
					.isEmpty()
					&& devicegetSetEntity.getClassset().getClassafternoonend()
							.isEmpty()
					&& devicegetSetEntity.getClassset().getClassmorningbegin()
							.isEmpty()
					&& devicegetSetEntity.getClassset().getClassmorningend()
							.isEmpty()) {
				T.showShort(this, "亲，您还没有选择上课时间哦");
				return;
			}
		}
		DoRequestSetclass();
		finish();
	}
	
	/**
	 * Checks only the weekday mask, whatever the enable flag, and does not check times; here the
	 * activity closes only through the success path of DoRequestSetclass.
	 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View view) {
		if(devicegetSetEntity.getClassset().getClassweek() == 0){
			T.showShort(this, "亲，您还没有选择上课日期哦");
		}else{
			DoRequestSetclass();
		}
	}

	/**
	 * Back is consumed (returns true) and sent through the left button's checks and send, so
	 * leaving the screen saves the settings; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			imagebutton_left.performClick();
			b = true;

		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Flips classenable between 0 and 1 and the matching image; the change stays local until a
	 * request is sent.
	 */
	@OnClick(R.id.imageview_enable)
	public void onImageEnableClick(View view) {

		if (devicegetSetEntity.getClassset().getClassenable() == 0) {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_on);
			devicegetSetEntity.getClassset().setClassenable(1);
		} else {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_off);
			devicegetSetEntity.getClassset().setClassenable(0);
		}
	}

	/**
	 * The week popup is anchored to the top line view; its choice comes back through onWeekClick.
	 */
	@OnClick(R.id.my_week)
	public void onMyWeekClick(View view) {
		showWeekPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * Records the tapped row first, because showTimePopupWindow and the later onTime2Click both
	 * branch on curTimeView.
	 */
	@OnClick(R.id.linearlayout_morningtime)
	public void onMyMorningTimeClick(View view) {
		curTimeView = view;
		showTimePopupWindow(findViewById(R.id.imageview_topline), 0, 23);
	}

	@OnClick(R.id.linearlayout_afternoontime)
	public void onMyAfternoonTimeClick(View view) {
		curTimeView = view;
		showTimePopupWindow(findViewById(R.id.imageview_topline), 0, 23);
	}

	/**
	 * 显示星期选项
	 */
	protected void showWeekPopupWindow(View view) {
		IflyTek_WeekPopupWindow menuWindow = new IflyTek_WeekPopupWindow(this,
				StringUtils.getWeekSelFlag(devicegetSetEntity.getClassset()
						.getClassweek()));
		menuWindow.setOnWeekPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	/**
	 * 显示时间选择窗口
	 */
	protected void showTimePopupWindow(View view, int minHour, int maxHour) {
		int bhour = 0, bminute = 0, ehour = 0, eminute = 0;
		if (curTimeView == linearlayout_morningtime) {
			bhour = 8;
			bminute = 0;

			ehour = 11;
			eminute = 0;

			String mbegin = devicegetSetEntity.getClassset()
					.getClassmorningbegin();
			String mend = devicegetSetEntity.getClassset().getClassmorningend();

			if (mbegin.length() >= 5) {
				bhour = Integer.parseInt(mbegin.substring(0, 2));
				bminute = Integer.parseInt(mbegin.substring(3, 5));
			}

			if (mend.length() >= 5) {
				ehour = Integer.parseInt(mend.substring(0, 2));
				eminute = Integer.parseInt(mend.substring(3, 5));
			}
		} else if (curTimeView == linearlayout_afternoontime) {
			bhour = 14;
			bminute = 0;

			ehour = 17;
			eminute = 0;

			String mbegin = devicegetSetEntity.getClassset()
					.getClassafternoonbegin();
			String mend = devicegetSetEntity.getClassset()
					.getClassafternoonend();

			if (mbegin.length() >= 5) {
				bhour = Integer.parseInt(mbegin.substring(0, 2));
				bminute = Integer.parseInt(mbegin.substring(3, 5));
			}

			if (mend.length() >= 5) {
				ehour = Integer.parseInt(mend.substring(0, 2));
				eminute = Integer.parseInt(mend.substring(3, 5));
			}
		}

		IflyTek_Time2PopupWindow menuWindow = new IflyTek_Time2PopupWindow(
				this, bhour, bminute, 0, ehour, eminute, 0, minHour, maxHour);
		menuWindow.setOnTime2PopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	/**
	 * Same toggle as onImageEnableClick: 1 becomes 0 with the off image, anything else becomes 1
	 * with the on image.
	 */
	@OnClick(R.id.imageview_enable)
	public void onEnableClick(View view) {
		if (devicegetSetEntity.getClassset().getClassenable() == 1) {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_off);
			devicegetSetEntity.getClassset().setClassenable(0);
		} else {
			imageview_enable.setImageResource(R.drawable.iflytek_btn_s_on);
			devicegetSetEntity.getClassset().setClassenable(1);
		}
	}

	/**
	 * date_m is stored as the begin time and date_a as the end time of the row in curTimeView.
	 * "HH:mm" gives zero-padded 24-hour text, e.g. 8:05 pm becomes "20:05", the same layout
	 * showTimePopupWindow parses back.
	 */
	@Override
	public void onTime2Click(Date date_m, Date date_a) {

		DateFormat dateFormat = new SimpleDateFormat("HH:mm");

		if (curTimeView == linearlayout_morningtime) {
			devicegetSetEntity.getClassset().setClassmorningbegin(
					StringUtils.getStringValueEx(dateFormat.format(date_m)));
			devicegetSetEntity.getClassset().setClassmorningend(
					StringUtils.getStringValueEx(dateFormat.format(date_a)));
		} else if (curTimeView == linearlayout_afternoontime) {
			devicegetSetEntity.getClassset().setClassafternoonbegin(
					StringUtils.getStringValueEx(dateFormat.format(date_m)));
			devicegetSetEntity.getClassset().setClassafternoonend(
					StringUtils.getStringValueEx(dateFormat.format(date_a)));
		}

		updateData();

	}

	/**
	 * Builds the weekday mask with flag i stored at bit i+1, so bit 0 is never set. For example,
	 * flags 0 and 2 selected give (1<<1)|(1<<3) = 2+8 = 10. No selection gives 0, which both
	 * buttons reject.
	 */
	@Override
	public void onWeekClick(View view, boolean[] weekSelFlag) {
		int tempVaule = 1;
		int scheduleweek = 0;
		for (int i = 0; i < 7; i++) {
			if (weekSelFlag[i] == true) {
				scheduleweek = scheduleweek | (tempVaule << (i + 1));
			}
		}

		devicegetSetEntity.getClassset().setClassweek(scheduleweek);

		updateData();
	}

	/**
	 * Returns without sending and without any message when the main activity instance or its
	 * default watch is missing.
	 */
	private void DoRequestSetclass() {
		if (IFlyTek_Main_Activity.getInstance() == null) {
			return;
		}

		if (IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
			return;
		}

		String url = "http://watchserver.example/v1/device/setclass.gz";

		RequestParams params = new RequestParams();

		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("watchId",
				"" + IFlyTek_Main_Activity.getInstance()
						.getDefaultWatchEntity().getWatchId());
		// The token is always sent empty; the user id and watch id identify the target.
		params.addBodyParameter("token", "");
		// Every value is sent as a string; string concatenation turns a null time into the text
		// "null".
		params.addBodyParameter("classenable", "" + devicegetSetEntity.getClassset().getClassenable() );
		params.addBodyParameter("classweek", "" + devicegetSetEntity.getClassset().getClassweek() );
		params.addBodyParameter("classmorningbegin", "" + devicegetSetEntity.getClassset().getClassmorningbegin() );
		params.addBodyParameter("classmorningend", "" + devicegetSetEntity.getClassset().getClassmorningend() );
		params.addBodyParameter("classafternoonbegin", "" + devicegetSetEntity.getClassset().getClassafternoonbegin() );
		params.addBodyParameter("classafternoonend", "" + devicegetSetEntity.getClassset().getClassafternoonend() );

		App.getInstance().getHttp()
				.send(HttpRequest.HttpMethod.POST, url, params,
						new MyRequestCallBack<String>() {

							@Override
							public void onStart() {
								showProgress();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								// The progress shown in onStart is hidden on both the success and
								// failure paths.
								hideProgress();
								if (responseInfo == null) {
									T.showShort(
											IFlyTek_SchoolTimeSetup_Activity.this,
											"设置手表上课时间失败");
								} else {

									// Any status other than 200 counts as a failure, even though
									// onSuccess was called.
									if (responseInfo.statusCode!=200) {
										T.showShort(
												IFlyTek_SchoolTimeSetup_Activity.this,
												"设置手表上课时间失败");
										return;
									}

									// keep the current settings when the response cannot be parsed
									DeviceGetSetsEntity result = null;
									try {
										result = JSON
												.decode(StringUtils.getStringValueEx(responseInfo.result),
														DeviceGetSetsEntity.class);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Only the fact that the body parsed is checked; none of the
									// returned values are copied into devicegetSetEntity.
									if (result == null) {
										T.showShort(
												IFlyTek_SchoolTimeSetup_Activity.this,
												"设置手表上课时间失败");
										return;
									} else {
										T.showShort(
												IFlyTek_SchoolTimeSetup_Activity.this,
												"设置手表上课时间成功");
										// Posts an update event on the app-wide bus so other
										// screens can reload the settings, then closes this
										// screen.
										App.getInstance()
												.getmBus()
												.post(new DeviceGetSetsEntity_Update(
														"DeviceGetSetsEntity_Update",
														1));
										finish();
									}
								}

							}

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								// The base callback runs first, then the progress is hidden and
								// the failure message shown; the screen stays open so the user can
								// retry.
								super.onFailure(exception, msg);
								hideProgress();
								T.showShort(
										IFlyTek_SchoolTimeSetup_Activity.this,
										"设置手表上课时间失败");
							}
						});
	}

}
