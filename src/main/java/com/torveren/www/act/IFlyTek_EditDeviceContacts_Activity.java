/*
 * Shows an add-or-edit form for one contact number of the default watch, with three permission
 * switches (sos, call, monitor) and a delete button. onCreate reads the contact, the switch sum
 * and the per-type counts from the launching Intent, sets the switch images and calls updateData
 * to fill the fields. The switch handlers keep flag, the on/off booleans and the counts in step.
 * The right button sends an add or edit POST and posts an event-bus message on success. The back
 * button and the delete confirmation instead write into the static editCardNumberEntity and
 * addNumberFlag before finishing.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eventbus.GetCardNumberEntity_Add;
import com.eventbus.GetCardNumberEntity_Delete;
import com.eventbus.GetCardNumberEntity_Edit;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.suntek.contact.IFlyTek_ContactListActivity;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GetCardNumberEntity;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the confirm popup's listener, so the delete confirmation comes back through
 * onConfirmClick.
 */
public class IFlyTek_EditDeviceContacts_Activity extends Iflytek_BaseActivity
		implements IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener {
	private String tag = IFlyTek_EditDeviceContacts_Activity.class
			.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
	 * is alive; other code reaches the live screen through getInstance.
	 */
	private static IFlyTek_EditDeviceContacts_Activity instance = null;

	@ViewInject(R.id.textview_title)
	private TextView textview_title;
	@ViewInject(R.id.edittext_nickname)
	private EditText edittext_nickname;
	@ViewInject(R.id.edittext_phonenumber)
	private EditText edittext_phonenumber;
	@ViewInject(R.id.edittext_shortphonenumber)
	private EditText edittext_shortphonenumber;
	@ViewInject(R.id.imageview_sos_switch)
	private ImageView imageview_sos_switch = null;
	@ViewInject(R.id.imageview_call_switch)
	private ImageView imageview_call_switch = null;
	@ViewInject(R.id.imageview_monitor_switch)
	private ImageView imageview_monitor_switch = null;
	@ViewInject(R.id.imageview_delete)
	private ImageView imageview_delete = null;
	@ViewInject(R.id.linearlayout_delete)
	private LinearLayout linearlayout_delete = null;
	/**
	 * Null from the Intent means add mode; updateData then replaces it with an empty entity so the
	 * request methods can fill it.
	 */
	private GetCardNumberEntity getCardNumberEntity = null;
	private static final int CARD_TYPE_SOS = 1;
	private static final int CARD_TYPE_CALL = 2;
	private static final int CARD_TYPE_MONITOR = 3;
	/**
	 * Chooses which single switch starts on in edit mode when flag is below 4, and is the type
	 * copied on the back and delete paths.
	 */
	private int cardtype = CARD_TYPE_CALL;
	/**
	 * True only when no contact came in the Intent; it picks the add request and title.
	 */
	private boolean addFlag = false;

	// Sum of the enabled switches: sos = 1, call = 2, monitor = 3
	private int flag = 2;
	/**
	 * Counts of contacts already holding each permission. The switch handlers raise and lower them
	 * locally to enforce the caps: 5 sos, 20 call, 5 monitor.
	 */
	private int sosTotal = 0;
	private int callTotal = 0;
	private int monitorTotal = 0;
	/**
	 * Index of the edited contact in totalName and totalNumber, skipped by the duplicate checks;
	 * -1 in add mode, so every entry is compared.
	 */
	private int position = -1;
	/**
	 * The duplicate loops read indexes 0 to total-1 of both arrays, so the Intent arrays must hold
	 * at least total entries.
	 */
	private int total = 0;
	private String[] totalName = new String[total];
	private String[] totalNumber = new String[total];
	/**
	 * Mirror the switch images. Call starts on to match the default flag of 2.
	 */
	private boolean sosSwitchOn = false;
	private boolean callSwitchOn = true;
	private boolean monitorSwitchOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_editdevicecontacts);
		instance = this;
		getCardNumberEntity = (GetCardNumberEntity) getIntent()
				.getSerializableExtra("NORMAL_OBJ");
		cardtype = getIntent()
				.getIntExtra("NORMAL_PARAMER_1", CARD_TYPE_CALL);
		// The default 2 means only call is on, matching the initial callSwitchOn.
		flag = getIntent().getIntExtra("flag", 2);
		sosTotal = getIntent().getIntExtra("sosTotal", 0);
		callTotal = getIntent().getIntExtra("callTotal", 0);
		monitorTotal = getIntent().getIntExtra("monitorTotal", 0);
		total = getIntent().getIntExtra("total", 0);
		totalName = getIntent().getStringArrayExtra("totalName");
		totalNumber = getIntent().getStringArrayExtra("totalNumber");
		position = getIntent().getIntExtra("position", -1);
		Log.d("editsostotal", "" + sosTotal);
		Log.d("editcalltotal", "" + callTotal);
		Log.d("editmonitortotal", "" + monitorTotal);
		Log.d("position", "" + position);
		// Must run after setContentView and before the branches below, because the @ViewInject
		// fields stay null until it fills them.
		ViewUtils.inject(this);
		// Add mode: nothing to delete, and call starts on unless its cap is reached.
		if (getCardNumberEntity == null) {
				imageview_delete.setVisibility(View.GONE);
				linearlayout_delete.setVisibility(View.GONE);
			// With 20 call contacts already present, the call switch starts off and flag drops to
			// 0, so the requests refuse until another switch is chosen.
			if (callTotal >= 20) {
				imageview_call_switch.setImageResource(R.drawable.iflytek_btn_s_off);
				callSwitchOn = false;
				flag=0;
			}
			addFlag = true;
		} else {
			// Sums 1 to 3 mean a single switch; cardtype decides which one is shown on.
			if (flag < 4) {
				if (cardtype == CARD_TYPE_SOS) {
					imageview_sos_switch
					.setImageResource(R.drawable.iflytek_btn_s_on);
					sosSwitchOn = true;
					imageview_call_switch
							.setImageResource(R.drawable.iflytek_btn_s_off);
					callSwitchOn = false;
					imageview_monitor_switch
							.setImageResource(R.drawable.iflytek_btn_s_off);
					monitorSwitchOn = false;
				} else if (cardtype == CARD_TYPE_CALL) {
					imageview_call_switch
							.setImageResource(R.drawable.iflytek_btn_s_on);
					callSwitchOn = true;
					imageview_sos_switch
							.setImageResource(R.drawable.iflytek_btn_s_off);
					sosSwitchOn = false;
					imageview_monitor_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
					monitorSwitchOn = false;
				} else {
					imageview_call_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
					callSwitchOn = false;
					imageview_sos_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
					sosSwitchOn = false;
					imageview_monitor_switch
							.setImageResource(R.drawable.iflytek_btn_s_on);
					monitorSwitchOn = true;
				}
			} 
			else {
				// 4 is sos+monitor (1+3) and 5 is call+monitor (2+3); sos and call never combine.
				if (flag == 4) {
					imageview_call_switch
							.setImageResource(R.drawable.iflytek_btn_s_off);
					callSwitchOn = false;
					imageview_sos_switch
					.setImageResource(R.drawable.iflytek_btn_s_on);
					sosSwitchOn = true;
					imageview_monitor_switch
					.setImageResource(R.drawable.iflytek_btn_s_on);
					monitorSwitchOn = true;
				}
				else if (flag == 5) {
					imageview_call_switch
					.setImageResource(R.drawable.iflytek_btn_s_on);
					callSwitchOn = true;
					imageview_sos_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
					sosSwitchOn = false;
					imageview_monitor_switch
							.setImageResource(R.drawable.iflytek_btn_s_on);
					monitorSwitchOn = true;
				}
		}
		}
		// Runs after injection and after getCardNumberEntity is settled, since it writes to the
		// views.
		updateData();
		Globe.containers.add(this);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public static IFlyTek_EditDeviceContacts_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_EditDeviceContacts_Activity instance) {
		IFlyTek_EditDeviceContacts_Activity.instance = instance;
	}

	/**
	 * Lets other code fill the phone field of the open screen; getStringValueEx is applied to the
	 * value first.
	 */
	public void setPhoneNumber(String number) {
		edittext_phonenumber.setText(StringUtils.getStringValueEx(number));
	}

	/**
	 * Creates the empty entity in add mode, so every later getter and setter has an object to work
	 * on.
	 */
	private void updateData() {
		if (getCardNumberEntity == null) {
			getCardNumberEntity = new GetCardNumberEntity();
		}

		if (addFlag) {
			textview_title.setText("添加联系人");
		} else {
			textview_title.setText("编辑联系人");
		}
		edittext_nickname.setText(StringUtils.getStringValueEx(getCardNumberEntity.getCardname()));
		edittext_phonenumber.setText(StringUtils.getStringValueEx(getCardNumberEntity.getCardnum()));
		edittext_shortphonenumber.setText(StringUtils.getStringValueEx(getCardNumberEntity.getCardshortnum()));
	}

	/**
	 * Validates the form in order: name present, allowed characters, length, unique name, valid
	 * phone, unique phone, a switch chosen. Each failure shows a toast and keeps the screen open;
	 * only full success copies the form into the static handoff.
	 */
	@OnClick({ R.id.imagebutton_left })
	public void onImageButtonLeftClick(View v) {
		hideSoftInput();
		int len = edittext_nickname.getText().toString().length();
		int chinesechar=chinese_chars_count(edittext_nickname.getText().toString());
		if (len == 0
				&& edittext_phonenumber.getText().toString().length() == 0
				&& edittext_shortphonenumber.getText().toString().length() == 0) {
			// A completely empty form leaves without touching editCardNumberEntity or
			// addNumberFlag.
			finish();
		} else {
			if (len == 0) {
				T.showShort(this, "名字不能为空！");
			}
			else{
				String tmpstr=edittext_nickname.getText().toString();
				Log.d(tag,"nickname:"+edittext_nickname.getText().toString());
				// Normalize full-width and decorative brackets to ASCII brackets
				String tmp2=tmpstr.replace("［", "[").replace("〖", "[").replace("【", "[").replace("】", "]").replace("〗", "]").replace("］", "]");
				Log.d(tag,"nickname:"+tmp2);
				// Writes the normalized text back, so every later read of the field sees ASCII
				// brackets.
				edittext_nickname.setText(tmp2);
				// charValid accepts only runs of CJK characters and bracketed annotations.
				if(!charValid(edittext_nickname.getText().toString())){
					T.showShort(this, "昵称只支持汉字，多音字请用标注格式，如“单[=shan4]田芳”");
					
				}
				else{
				// Each CJK character counts twice: once in length and once in chinesechar.
				len+=chinesechar;
				int start = edittext_nickname.getText().toString().indexOf("[");
				int end= edittext_nickname.getText().toString().indexOf("]");
				int lensub=0;
				// Only the first "[" and first "]" are used; with no valid pair, lensub stays 0
				// and the whole name counts.
				if(start==-1||end==-1||end<=start){

				}
				else {
					String str1=edittext_nickname.getText().toString().substring(start, end);
					int chcount=chinese_chars_count(str1);
					// substring keeps "[" but drops "]", hence the +1. For "单[=shan4]田芳": len
					// 11+3=14, str1 "[=shan4" gives lensub 7+0+1=8, and 14-8=6.
					lensub=str1.length()+chcount+1;
					Log.d(tag, "str1:"+str1);
					Log.d(tag, "lensub:"+lensub);
				}
				// The remaining weight is twice the CJK count outside the annotation, so 4..16
				// means 2..8 characters; the example above gives 6, i.e. 3 characters, and passes.
				if(len-lensub>16||len-lensub<4){
					T.showShort(this, "标注以外的昵称长度为2~8个汉字！");
				}
				else {
					// Names are compared exactly with compareTo; the contact being edited is
					// skipped by position.
					for (int i = 0; i < total; i++) {
						if (i == position) {
							continue;
						} else {
							if (edittext_nickname.getText().toString()
									.compareTo(totalName[i]) == 0) {
								T.showShort(IFlyTek_EditDeviceContacts_Activity.this,
										"该昵称已存在！");
								return;
							}
						}
					}
					// The rule for a valid number lives in InputCheck.phoneNumCheck.
					if (!InputCheck.phoneNumCheck(edittext_phonenumber.getText()
							.toString())) {
						T.showShort(this, "请输入2-16位有效电话号码！");
					} else {
						for (int i = 0; i < total; i++) {
							if (i == position) {
								continue;
							} else {
								if (edittext_phonenumber.getText().toString()
										.compareTo(totalNumber[i]) == 0) {
									T.showShort(IFlyTek_EditDeviceContacts_Activity.this, "该电话号码已存在！");
									return;
								}
							}
						}
						// Guards against all three switches being off.
						if (sosSwitchOn == false && callSwitchOn == false
								&& monitorSwitchOn == false) {
							T.showShort(IFlyTek_EditDeviceContacts_Activity.this,
									"亲，您还未选择权限！");
						} else {

							hideSoftInput();
							if (edittext_phonenumber.getText().toString()
									.length() == 0
									|| edittext_phonenumber.getText().toString()
											.length() == 0) {

							} else {
								// Hands the form to other code through the static
								// editCardNumberEntity, with addNumberFlag marking that it was
								// filled; no request is sent on this path.
								editCardNumberEntity.setCardid(getCardNumberEntity
										.getCardid());
								editCardNumberEntity.setCardnum(edittext_phonenumber
										.getText().toString());
								editCardNumberEntity.setCardname(edittext_nickname
										.getText().toString());
								editCardNumberEntity.setCardshortnum(edittext_shortphonenumber
												.getText().toString());
								// Stores the type received in the Intent, not one derived from
								// flag.
								editCardNumberEntity.setCardtype(cardtype);
								addNumberFlag = true;
							}

							finish();
						}
					}
				}
			}
			}
		}
	}

	/**
	 * Only blank and permission checks run on this path; the format, length and duplicate checks
	 * belong to onImageButtonLeftClick.
	 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		hideSoftInput();
		if (addFlag) {
			DoRequestAddCardNumber();
		} else {
			DoRequestEditCardNumber();
		}

	}

	/**
	 * Opens the contact list with no preset object.
	 */
	@OnClick({R.id.linearlayout_mycontact})
	public void onMyContactClick(View v) {
		Intent myIntent = new Intent(this,IFlyTek_ContactListActivity.class);
		Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);        
        myIntent.putExtras(bundle);
        startActivity(myIntent);
	}
	@OnClick({ R.id.linearlayout_delete })
	public void onMyDeleteClick(View v) {
		showConfirmPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * The popup reports its button through onConfirmClick, since this activity registers itself as
	 * listener.
	 */
	protected void showConfirmPopupWindow(View view) {
		hideSoftInput();
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(
				this);
		menuWindow.setOnConfirmPopupWindowClickListener(this);
		// 显示窗口
		menuWindow.showPopup(view);
	}

	/**
	 * flag 2 or 5 means call is on, so a tap turns it off. Otherwise it turns call on within the
	 * 20 cap, first removing sos because the two exclude each other.
	 */
	@OnClick(R.id.imageview_call_switch)
	public void onImageViewCallSwitchClick(View v) {
		Log.d("onclickcalltotal", "calltotal:" + callTotal);
		if (flag == CARD_TYPE_CALL||flag == 5) {
			imageview_call_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
			flag -= 2;
			callSwitchOn = false;
			callTotal--;
		} else if (callTotal < 20) {

			// Call and sos are mutually exclusive
			if (flag == 1||flag == 4) {
				// Drops sos's 1 from the sum before call's 2 is added.
				flag -= 1;
			}
			if (sosSwitchOn == true) {
				imageview_sos_switch
						.setImageResource(R.drawable.iflytek_btn_s_off);
				sosSwitchOn = false;
				sosTotal--;
			}
			imageview_call_switch.setImageResource(R.drawable.iflytek_btn_s_on);
			// Example: from 4 (sos+monitor), sos removal gives 3, then +2 gives 5 (call+monitor).
			flag += 2;
			callSwitchOn = true;
			callTotal++;
		} else {
			T.showShort(this, "亲，普通通话号码最多只能添加20个");
		}
		Log.d("flag", "" + flag);
	}

	/**
	 * flag 1 or 4 means sos is on. Turning it on within the cap of 5 first clears call, since the
	 * two exclude each other.
	 */
	@OnClick(R.id.imageview_sos_switch)
	public void onImageViewSosSwitchClick(View v) {
		if (flag == CARD_TYPE_SOS||flag == 4) {
			imageview_sos_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
			flag -= 1;
			sosSwitchOn = false;
			sosTotal--;
		} else if (sosTotal < 5) {

			// Sos and call are mutually exclusive
			if (flag == CARD_TYPE_CALL||flag == 5) {
				// Example: from 5 (call+monitor), this gives 3, and the +1 below gives 4
				// (sos+monitor).
				flag -= 2;
			}
			if (callSwitchOn == true) {
				imageview_call_switch
						.setImageResource(R.drawable.iflytek_btn_s_off);
				callSwitchOn = false;
				callTotal--;
			}
			imageview_sos_switch.setImageResource(R.drawable.iflytek_btn_s_on);
			flag += 1;
			sosSwitchOn = true;
			sosTotal++;
		} else {
			T.showShort(this, "亲，紧急通话号码最多只能添加5个");
		}
		Log.d("flag", "" + flag);
	}

	@OnClick(R.id.imageview_monitor_switch)
	public void onImageViewMonitorSwitchClick(View v) {

		// Monitor is on exactly when the sum is 3, 4 or 5, so subtracting 3 keeps any sos or call
		// part; turning it on adds 3, e.g. 2 becomes 5.
		if (flag == CARD_TYPE_MONITOR
				|| flag== 4 || flag == 5) {
			imageview_monitor_switch
					.setImageResource(R.drawable.iflytek_btn_s_off);
			flag -= 3;
			monitorSwitchOn = false;
			monitorTotal--;
		} else if (monitorTotal < 5) {

			imageview_monitor_switch
					.setImageResource(R.drawable.iflytek_btn_s_on);
			flag += 3;
			monitorSwitchOn = true;
			monitorTotal++;
		} else {
			T.showShort(this,
					"亲，单向聆听号码最多只能添加5个");
		}
		Log.d("flag", "" + flag);
	}

	/**
	 * The finish button of the delete popup hands back an entity with empty id, number, name and
	 * short number, marked by addNumberFlag; other button ids are ignored.
	 */
	@Override
	public void onConfirmClick(View v) {
		switch (v.getId()) {
		case R.id.relativelayout_finish:
			editCardNumberEntity.setCardid("");
			editCardNumberEntity.setCardnum("");
			editCardNumberEntity.setCardname("");
			editCardNumberEntity.setCardshortnum("");
			editCardNumberEntity.setCardtype(cardtype);
			addNumberFlag = true;
			Log.d("change","heresetempty");
			finish();
			break;
		}
	}

	/**
	 * Static, so the values outlive this activity for whoever reads them after finish; nothing in
	 * this class resets addNumberFlag to false.
	 */
	public static GetCardNumberEntity editCardNumberEntity = new GetCardNumberEntity();
	public static boolean addNumberFlag = false;

	public int getFalg() {
		return flag;
	}

	/**
	 * Returns without a message if the main screen or its default watch is missing.
	 * getCardNumberEntity is never null here, because updateData created it.
	 */
	private void DoRequestAddCardNumber() {
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null
				|| getCardNumberEntity == null) {

			return;
		}
		// The "" + prefix keeps the checked value a String even when the text is empty.
		if (StringUtils.isBlank("" + edittext_nickname.getText().toString())) {

			T.showShort(this, "请输入昵称!");
			return;
		}

		if (StringUtils
				.isBlank("" + edittext_phonenumber.getText().toString())) {

			T.showShort(this, "请输入手机号码!");
			return;
		}
		// 0 means every switch is off; this happens in add mode when the call cap forced call off.
		if(flag==0){
			T.showShort(this, "亲，您还未选择权限！");
			return;
		}
		getCardNumberEntity.setCardname(edittext_nickname.getText().toString());
		getCardNumberEntity.setCardnum(edittext_phonenumber.getText()
				.toString());

		getCardNumberEntity.setCardshortnum(edittext_shortphonenumber.getText()
				.toString());

		// The body parameters are the user id from the login result, the watch id, an empty token
		// and the contact fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", ""
				+ IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()
						.getWatchId());
		params.addBodyParameter("token", "");
		params.addBodyParameter("cardnum", ""
				+ getCardNumberEntity.getCardnum());
		params.addBodyParameter("cardname", ""
				+ getCardNumberEntity.getCardname());
		params.addBodyParameter("cardshortnum",
				StringUtils.getStringValueEx(getCardNumberEntity
						.getCardshortnum()));
		// Worked values: flag 4 sends 1, 5 sends 2, 3 sends 3, and 1 or 2 pass through unchanged.
		params.addBodyParameter("cardtype", ""
				+ (flag > 3 ? flag - 3 : flag)); // the switches; with monitor too, the sos or call type
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.watch.example/v1/device/addCardNumber.gz", params,
						new MyRequestCallBack<String>() {

							@Override
							public void onStart() {

								showProgress();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							// A missing response or any status other than 200 counts as failure,
							// and the screen stays open.
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								hideProgress();
								if (response == null) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"添加号码失败");
									return;
								}
								int code = response.statusCode;
								if (code != 200) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"添加号码失败");
									return;
								}
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"添加号码成功");
								// Announces the add on the app's event bus before closing.
								App.getInstance()
										.getmBus()
										.post(new GetCardNumberEntity_Add(
												"GetCardNumberEntity_Add", 1));
								finish();
							}

							// Calls super first, then clears the progress shown in onStart.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);

								hideProgress();
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"添加号码失败");
							}

						});
	}

	/**
	 * Same guards and body as the add request plus cardid; a blank name or number keeps the value
	 * loaded from the Intent.
	 */
	private void DoRequestEditCardNumber() {
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null
				|| getCardNumberEntity == null) {

			return;
		}
		if(flag==0){
			T.showShort(this, "亲，您还未选择权限！");
			return;
		}
		if (!StringUtils.isBlank("" + edittext_nickname.getText().toString())) {

			getCardNumberEntity.setCardname(""
					+ edittext_nickname.getText().toString());

		}

		if (!StringUtils
				.isBlank("" + edittext_phonenumber.getText().toString())) {

			getCardNumberEntity.setCardnum(""
					+ edittext_phonenumber.getText().toString());
		}

		// The short number is always overwritten, so clearing the field clears it on the server.
		getCardNumberEntity.setCardshortnum(""
				+ edittext_shortphonenumber.getText().toString());

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", ""
				+ IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()
						.getWatchId());
		// cardid comes from the entity passed in, which ties the request to the existing record.
		params.addBodyParameter("cardid", ""
				+ getCardNumberEntity.getCardid());

		params.addBodyParameter("token", "");
		params.addBodyParameter("cardnum", ""
				+ getCardNumberEntity.getCardnum());
		params.addBodyParameter("cardname", ""
				+ getCardNumberEntity.getCardname());
		params.addBodyParameter("cardshortnum", ""
				+ getCardNumberEntity.getCardshortnum());
		params.addBodyParameter("cardtype", ""
				+ (flag > 3 ? flag - 3 : flag)); // the switches; with monitor too, the sos or call type
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.watch.example/v1/device/editCardNumber.gz", params,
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
							public void onSuccess(ResponseInfo<String> response) {
								hideProgress();
								if (response == null) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"编辑号码失败");
									return;
								}
								int code = response.statusCode;
								if (code != 200) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"编辑号码失败");
									return;
								}
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"编辑号码成功");
								// Announces the edit on the event bus; listeners are told only
								// that an edit happened.
								App.getInstance()
										.getmBus()
										.post(new GetCardNumberEntity_Edit(
												"GetCardNumberEntity_Edit", 1));
								finish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);

								hideProgress();
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"编辑号码失败");
							}

						});
	}

	/**
	 * Deletes by cardid alone; no form fields are sent.
	 */
	private void DoRequestDelCardNumber() {
		if (IFlyTek_Main_Activity.getInstance() == null
				|| IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null
				|| getCardNumberEntity == null) {

			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", ""
				+ IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()
						.getWatchId());
		params.addBodyParameter("cardid", ""
				+ getCardNumberEntity.getCardid());
		params.addBodyParameter("token", "");

		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.watch.example/v1/device/delCardNumber.gz", params,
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
							public void onSuccess(ResponseInfo<String> response) {
								hideProgress();
								if (response == null) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"删除号码失败");
									return;
								}
								int code = response.statusCode;
								if (code != 200) {

									T.showShort(
											IFlyTek_EditDeviceContacts_Activity.this,
											"删除号码失败");
									return;
								}
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"删除号码成功");
								// Posts the delete event on success and closes the screen.
								App.getInstance()
										.getmBus()
										.post(new GetCardNumberEntity_Delete(
												"GetCardNumberEntity_Delete", 1));
								finish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);

								hideProgress();
								T.showShort(
										IFlyTek_EditDeviceContacts_Activity.this,
										"删除日程失败");
							}

						});
	}

	/**
	 * Counts characters in the CJK range U+4E00 to U+9FA5; "单田芳" gives 3 and ASCII text gives 0.
	 */
	int chinese_chars_count(String str) {
		int count = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		while (m.find()) {
			// The pattern has no groups, so groupCount is 0 and each match adds exactly 1.
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		}
		Log.d(tag,"count:"+count);
		return count;
	}
	// Chinese characters, optionally with bracketed pronunciation annotations
	boolean charValid(String content) {
	    // The whole string must match, and an empty string matches as well. Outside brackets, only
	    // CJK characters pass.
	    String regex = "([\u4e00-\u9fa5]*(\\[.+\\])*)*";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher match = pattern.matcher(content);
	    boolean b = match.matches();
	    if(b)Log.d(tag,"charValid true");
	    else Log.d(tag, "charValid false");
	    return b;
	}

/**
 * Closes the soft keyboard for all three fields, so it is hidden whichever one had focus.
 */
private void hideSoftInput() {
	KeyBoardUtils.closeKeybord(edittext_nickname,
			IFlyTek_EditDeviceContacts_Activity.this);
	KeyBoardUtils.closeKeybord(edittext_phonenumber,
			IFlyTek_EditDeviceContacts_Activity.this);
	KeyBoardUtils.closeKeybord(
			edittext_shortphonenumber,
			IFlyTek_EditDeviceContacts_Activity.this);
}
}
