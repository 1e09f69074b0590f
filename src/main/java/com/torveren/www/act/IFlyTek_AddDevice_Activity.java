/*
 * Runs a multi-step wizard that adds a watch to the logged-in user's account. The step counter
 * decides which panel showStep reveals. The next button moves through the info pages locally, and
 * at steps 3, 4 and 6 it starts chained HTTP POSTs: a duplicate check against the user's watch
 * list, a check of the watch, adding the watch with a password, and binding the SIM. The
 * check-watch reply sets totalSteps to 6 or 7, which decides whether the flow ends after the watch
 * is added or goes on to the nickname and SIM pages. After a SIM bind it creates a two-member
 * group and writes the user's number into the watch's SOS and monitor card lists. Results go out
 * on the app event bus, which also brings scanned QR codes into the serial field.
 */
package com.torveren.www.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eventbus.DeviceListUpdateEvent;
import com.eventbus.Event;
import com.eventbus.GetCardNumberEntity_Add;
import com.eventbus.MainEvent_AddMembers;
import com.eventbus.MainEvent_GetQr;
import com.eventbus.MainEvent_GroupUpdate;
import com.eventbus.MainEvent_UpdateDevList;
import com.eventbus.MainEvent_WatchListEntitySel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.AddWatchEntity;
import com.torveren.www.bean.CheckWatchEntity;
import com.torveren.www.bean.GetCardNumberEntity;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.IFlytekFailureEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.popup.IflyTek_CustomDialog;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 添加手表页
 */
public class IFlyTek_AddDevice_Activity extends Iflytek_BaseActivity {
	private String tag = IFlyTek_AddDevice_Activity.class.getSimpleName();
	
	/**
	 * Current wizard step, from 0 to 6; onNextClick and the back handler move it, and showStep
	 * also writes it.
	 */
	private int curIndex = 0;
	/**
	 * Step count used when the watch already has an administrator: the flow ends once the watch is
	 * added.
	 */
	private final int totalStepINI = 6;
	/**
	 * Set by the check-watch reply to 6 (someone else manages the watch) or 7 (this user gets
	 * management rights). onNextClick finishes the activity once curIndex reaches it, and
	 * DoRequestAddWatch compares it against totalStepINI.
	 */
	private int totalSteps = totalStepINI;

	/**
	 * Card type codes matched against getCardtype() on card entries from the server and written
	 * back when the user's own number is appended.
	 */
	private static final int CARD_TYPE_SOS=1;
	private static final int CARD_TYPE_CALL=2;
	private static final int CARD_TYPE_MONITOR=3;

	/**---------UI--------------------*/
	@ViewInject(R.id.imagebutton_left)
	private ImageButton imagebutton_left;
    @ViewInject(R.id.textview_title)
    private TextView textview_title;
    @ViewInject(R.id.imagebutton_right)
    private ImageButton imagebutton_right;
	@ViewInject(R.id.imageview_logo)
	private ImageView imageview_logo;
	@ViewInject(R.id.imageview_scan)
	private ImageView imageview_scan;
	@ViewInject(R.id.linearlayout_devicenumber)
	private LinearLayout linearlayout_devicenumber;
	@ViewInject(R.id. edittext_devicenumber)
	private EditText  edittext_devicenumber;
	@ViewInject(R.id.linearlayout_nickname)
	private LinearLayout linearlayout_nickname;
	@ViewInject(R.id.edittext_nickname)
	private EditText  edittext_nickname;
	@ViewInject(R.id.linearlayout_bind)
	private LinearLayout linearlayout_bind;
	@ViewInject(R.id.textview_bindtipinfo)
	private TextView textview_bindtipinfo;
	@ViewInject(R.id. edittext_password)
	private EditText  edittext_password;
	@ViewInject(R.id.linearlayout_simnumber)
	private LinearLayout linearlayout_simnumber;
	@ViewInject(R.id. edittext_simnumber)
	private EditText  edittext_simnumber;
    @ViewInject(R.id.textview_next)
    private TextView textview_next;
	@ViewInject(R.id.linearlayout_contactnickname)
	private LinearLayout linearlayout_contactnickname;
	@ViewInject(R.id. edittext_contactnickname)
	private EditText  edittext_contactnickname;
	@ViewInject(R.id.linearlayout_contactnickname_edit)
	private LinearLayout linearlayout_contactnickname_edit;
	/**---------属性-------------------*/
	private	GroupEntity	groupEntity = new GroupEntity();
	/**
	 * Set to true when the entered serial already appears in the user's watch list; reset at the
	 * start of every check.
	 */
	private boolean watchIsExist = false;
	
	/**
	 * Fixed-size buckets filled in server order by DoRequestGetCardNumber and sent as one flat
	 * list by DoRequestAddCardNumberAll. Slots are reused between runs rather than cleared.
	 */
	private GetCardNumberEntity[] sosArray = new GetCardNumberEntity[5];
	private GetCardNumberEntity[] callArray = new GetCardNumberEntity[20];
	private GetCardNumberEntity[] monitorArray = new GetCardNumberEntity[5];
	/**
	 * Per-type fill counters. Index and total match after the bucketing loop; total then grows by
	 * one when the user's own entry is appended.
	 */
	private int sosIndex,sosTotal,callIndex,callTotal,monitorIndex,monitorTotal;
	/**
	 * 是在上传号码
	 */
	private boolean syncNumber = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_adddevice);

		// Views must be injected before any handler touches them. Bus registration is what routes
		// MainEvent_GetQr to onEventMainThread, and it is paired with the unregister in onDestroy.
		ViewUtils.inject(this);
		App.getInstance().getmBus().register(this);

		Globe.containers.add(this);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().getmBus().unregister(this);
	}
    /**
     * 设置键盘的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the ACTION_DOWN of the back key is taken over, so hardware back follows the same
        // step-back rule as the title-bar button instead of closing the wizard outright.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = true;

            //点击了返回键
            onImageButtonLeftClick(imagebutton_left);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

	@OnClick(R.id.imagebutton_left)
    public void onImageButtonLeftClick(View v) {
		KeyBoardUtils.closeKeybord(edittext_devicenumber, this);
    	// From step 0, back closes the wizard; otherwise it shows the previous panel. totalSteps
    	// is not reset, so returning to step 3 and pressing next runs both server checks again,
    	// and those checks set it anew.
    	if(curIndex<=0){
        	finish();	
    	}else{
        	curIndex--;
    		showStep(curIndex);
    	}
	}
	@OnClick(R.id.textview_next)
    public void onNextClick(View v) {
		// Steps 0–2 only advance. Step 3 starts the duplicate check, which on success starts the
		// watch check that advances. Step 4 adds the watch, and step 5 checks the nickname
		// locally. For example, with totalSteps 6 the add-watch success finishes the activity, and
		// with 7 it moves to step 5.
		if(curIndex<totalSteps){
			if(curIndex==3){
				//step 3,check if watch exist
				CheckIfWatchExist();
			}else if(curIndex==4){
				//step 4,add watch
				DoRequestAddWatch();
			}else if(curIndex==5){

				// The nickname is only validated here; it is sent later, as szNickName, in the
				// step-6 SIM bind request.
				String nickname = edittext_nickname.getText().toString();
				if(StringUtils.isBlank(nickname)){
					T.showShort(IFlyTek_AddDevice_Activity.this, "请输入用户姓名");
				}else if(!InputCheck.nicknameCheck(nickname)){
					T.showShort(IFlyTek_AddDevice_Activity.this, "姓名只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
				}else{
					KeyBoardUtils.closeKeybord(edittext_nickname, IFlyTek_AddDevice_Activity.this);
					curIndex++;
					showStep(curIndex);
				}
			}
			else if(curIndex==6){
				//step 6, bind SIM card
				DoRequestDeviceBindSim();
			}
			else{
				// Info pages 0–2 need no input, so they only advance.
				curIndex++;
				showStep(curIndex);
			}
		}else{
        	// Reached once curIndex is no longer below totalSteps, which ends the wizard.
        	finish();
		}
	}
	@OnClick(R.id.imageview_scan)
    public void onScanClick(View v) {
    	 // The scanner is started with an empty bundle and no result request. The serial field is
    	 // filled only through the MainEvent_GetQr handler below.
    	 Intent myIntent = new Intent(this,CaptureActivity.class);
         Bundle bundle = new Bundle();
         myIntent.putExtras(bundle);
         startActivity(myIntent);
	}
	
	
	/**--------------方法--------------------------*/
	
	private void showStep(int index){
		// The button is hidden first and each case sets the full visibility state, so a panel
		// shown by an earlier step never stays visible.
		textview_next.setVisibility(View.GONE);
		curIndex = index;
        // These are the button's live layout params, changed in place: each case anchors the next
        // button below whichever panel is visible.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) textview_next.getLayoutParams();  
		switch(curIndex){
		case 0:
	        textview_title.setText("添加手表向导");
	        textview_next.setText("下一步");
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.imageview_logo);  
	        textview_next.setVisibility(View.VISIBLE);
			imageview_logo.setImageResource(R.drawable.iflytek_m_xd_1);
			imageview_logo.setVisibility(View.VISIBLE);
			linearlayout_devicenumber.setVisibility(View.GONE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.GONE);
			linearlayout_simnumber.setVisibility(View.GONE);
			break;
		case 1:
	        textview_title.setText("添加手表向导");
	        textview_next.setText("下一步");
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.imageview_logo);  
	        textview_next.setVisibility(View.VISIBLE);
			imageview_logo.setImageResource(R.drawable.iflytek_m_xd_2);
			imageview_logo.setVisibility(View.VISIBLE);
			linearlayout_devicenumber.setVisibility(View.GONE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.GONE);
			linearlayout_simnumber.setVisibility(View.GONE);
			break;
		case 2:
	        textview_title.setText("添加手表向导");
	        textview_next.setText("下一步");
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.imageview_logo);  
	        textview_next.setVisibility(View.VISIBLE);
			imageview_logo.setImageResource(R.drawable.iflytek_m_xd_3);
			imageview_logo.setVisibility(View.VISIBLE);
			linearlayout_devicenumber.setVisibility(View.GONE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.GONE);
			linearlayout_simnumber.setVisibility(View.GONE);
			break;
		case 3:
	        textview_title.setText("添加手表向导");
	        textview_next.setText("添加手表");
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.linearlayout_devicenumber);  
	        textview_next.setVisibility(View.VISIBLE);
			imageview_logo.setVisibility(View.GONE);
			linearlayout_devicenumber.setVisibility(View.VISIBLE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.GONE);
			linearlayout_simnumber.setVisibility(View.GONE);
			break;
		case 4:
	        // Setting the BELOW anchor to 0 clears the previous step's anchor before the new one
	        // is added.
	        layoutParam.addRule(RelativeLayout.BELOW, 0);  
	        textview_title.setText("添加手表向导");
	        textview_next.setText("添加手表");
			imageview_logo.setVisibility(View.GONE);
			linearlayout_devicenumber.setVisibility(View.GONE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.VISIBLE);
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.linearlayout_bind);  
	        textview_next.setVisibility(View.VISIBLE);
			linearlayout_simnumber.setVisibility(View.GONE);
			break;
		case 5:
	        layoutParam.addRule(RelativeLayout.BELOW, 0);  
	        textview_title.setText("添加手表向导");
	        textview_next.setText("添加手表");
	        imageview_logo.setVisibility(View.GONE);
	        linearlayout_devicenumber.setVisibility(View.GONE);
	        linearlayout_nickname.setVisibility(View.VISIBLE);
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.linearlayout_nickname);
	        textview_next.setVisibility(View.VISIBLE);
	        linearlayout_bind.setVisibility(View.GONE);
	        linearlayout_simnumber.setVisibility(View.GONE);
			break;
		// Step 6 is reachable only when totalSteps is 7, because onNextClick needs curIndex below
		// totalSteps.
		case 6:
	        textview_title.setText("添加手表向导");
	        textview_next.setText("添加手表");
	        layoutParam.addRule(RelativeLayout.BELOW, R.id.linearlayout_simnumber);  
	        textview_next.setVisibility(View.VISIBLE);
			imageview_logo.setVisibility(View.GONE);
			linearlayout_devicenumber.setVisibility(View.GONE);
			linearlayout_nickname.setVisibility(View.GONE);
			linearlayout_bind.setVisibility(View.GONE);
			linearlayout_simnumber.setVisibility(View.VISIBLE);
			break;

		}
	}
	
	/**
	 * 查看是否已经添加了该手表
	 */
	public void CheckIfWatchExist(){
		Log.i("deviceList", "get list");
		// Cleared on each call so that a match from an earlier serial cannot block a new one.
		watchIsExist = false;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/user/getwatchlistinfo.gz", params,
				new MyRequestCallBack<String>() {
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
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表列表失败");
					return;
				}
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表列表失败");
					return;
				}

				WatchListEntity[] result = null;
				try {
					String tempString = StringUtils.getStringValueEx(responseInfo.result);
					result = JSON.decode(tempString, WatchListEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that decodes to nothing ends the chain without any message.
				if (result == null) {
					return;
				}
				// Exact string match of each watchId against the field. For example, a list
				// holding "A1" and "B2" with "B2" entered sets the flag and stops the loop. A
				// blank field is only rejected later, inside DoRequestCheckwatch.
				for(int i=0;i<result.length;i++){
					if(result[i]!=null){
						Log.d("testestes", result[i].getWatchId());
						if(result[i].getWatchId().equals(edittext_devicenumber.getText().toString()))
						{
							watchIsExist = true;
							break;
						}
					}
				}
				// The server's validity check runs only for serials not already on the user's
				// list.
				if(watchIsExist){
					T.showShort(IFlyTek_AddDevice_Activity.this, "你已经添加了该手表");
				}else{
					DoRequestCheckwatch();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
			}
		});
	}

	/**
	 * 第3步，检查手表device序列号是否合法，若合法进入引导页
	 */
	public void DoRequestCheckwatch() {
		// The serial is checked for blank only here, after the duplicate check has already run.
		String  watchId = edittext_devicenumber.getText().toString();
		if(StringUtils.isBlank(watchId)){
			T.showShort(IFlyTek_AddDevice_Activity.this, "请输入手表序列号");
			return;
		}
		KeyBoardUtils.closeKeybord(edittext_devicenumber, this);

		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", watchId);
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/user/checkwatch.gz", params,
				new MyRequestCallBack<String>() {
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
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表权限信息失败");
					return;
				}

				Log.d(tag, "onSuccess,statusCode:"+responseInfo.statusCode);
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表权限信息失败");
					return;
				}

				CheckWatchEntity result = null;
				try {
					String tempString = StringUtils.getStringValueEx(responseInfo.result);
					result = JSON.decode(tempString, CheckWatchEntity.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == null) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表权限信息失败");
					return;
				}
				String temp;
				// An owner value of "0" means another account manages the watch, so the user must
				// enter that account's password and the flow ends after the watch is added.
				if("0".compareTo(result.getOwner())==0){
					String adminPhone = result.getPhone();
					// Keeps everything except the four characters from length-8 to length-5. For
					// example, "13812345678" (length 11) keeps "138", adds "****", then keeps
					// "5678", giving "138****5678".
					temp = adminPhone.substring(0,adminPhone.length()-8)+"****"+ adminPhone.substring(adminPhone.length()-4,adminPhone.length());
					temp = "本手表已经被 "+temp +"管理"+ "，请输入管理密码:";
					textview_bindtipinfo.setText(temp);
					totalSteps=6;
				}else{
					temp = "您拥有该手表管理权，请设置管理密码:";
					textview_bindtipinfo.setText(temp);
					totalSteps=7;
				}

				
				// Success of the check moves the wizard from step 3 to the password panel at step
				// 4.
				curIndex++;
				showStep(curIndex);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Log.d(tag, "onFailure,msg:"+msg);
				hideProgress();
				// The failure kind is read from the message text: a server error shows the setup
				// checklist dialog, a refused connection asks the user to check the network, and
				// anything else gets a generic message.
				if(msg.contains("Internal Server Error")){
					showWatchSerialNotExist();
				}else if(msg.contains("refused")){
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表权限信息失败，请检查网络");
				}else{
					T.showShort(IFlyTek_AddDevice_Activity.this, "获取手表权限信息失败");
				}
			}
		});
	}

	/**
	 * 第4步，用管理密码添加手表
	 */
	public void DoRequestAddWatch() {
		// The same password field serves both cases from the check step: entering the existing
		// administrator's password or setting a new one.
		String pwd = edittext_password.getText().toString();
		if(StringUtils.isBlank(pwd)){
			T.showShort(IFlyTek_AddDevice_Activity.this, "请输入管理密码");
			return;
		}
		KeyBoardUtils.closeKeybord(edittext_password, this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", edittext_devicenumber.getText().toString());
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://api.example/v1/user/addwatch.gz", params,
				new MyRequestCallBack<String>() {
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
					T.showShort(IFlyTek_AddDevice_Activity.this, "添加手表失败");
					return;
				}
				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "添加手表失败");
					return;
				}

				AddWatchEntity result = null;
				try {
					String tempString = StringUtils.getStringValueEx(responseInfo.result);
					result = JSON.decode(tempString, AddWatchEntity.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == null) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "添加手表失败");
					return;
				}


				T.showShort(IFlyTek_AddDevice_Activity.this, "添加手表成功");
				/**
				 * 从主页进入时，通知主页选中新添加的手表
				 */
				String from = getIntent().getStringExtra("NORMAL_PARAMER_FROM");
				Log.d(tag, "getStringExtra(MACRO.NORMAL_PARAMER_FROM):" + from);
				if(from!=null&&"IFlyTek_Main_Activity".compareTo(from)==0){
					WatchListEntity	mWatchListEntity = new WatchListEntity();
					mWatchListEntity.setWatchId(edittext_devicenumber.getText().toString());
					App.getInstance().getmBus().post(new MainEvent_WatchListEntitySel("MainEvent_WatchListEntitySel", 1).setObject(mWatchListEntity));
				}
				// Both list-refresh events are posted whether the flow finishes here or goes on to
				// the nickname step.
				App.getInstance().getmBus().post(new MainEvent_UpdateDevList("MainEvent_UpdateDevList", 1));
				App.getInstance().getmBus().post(new DeviceListUpdateEvent("deviceList_UpdateDevList", 1));
				// With 6 steps the flow ends here; with 7 it moves to the nickname panel at step
				// 5. Any other value leaves the wizard on step 4.
				if(totalSteps==totalStepINI){
					finish();
				}else if(totalSteps==totalStepINI+1){
					curIndex++;
					showStep(curIndex);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				
				// The message shown comes from the error's extern exception string, or is empty
				// when no error object is given.
				IFlytekFailureEntity result = new IFlytekFailureEntity();
				result.setDiscrip(error==null?"":StringUtils.getStringValueEx(error.getExternExceptionString()));
				T.showShort(IFlyTek_AddDevice_Activity.this, result.getDiscrip());
			}
		});
	}

	/**
	 * Step 6: validates the SIM number, then posts the bind with the serial, SIM number and the
	 * nickname collected at step 5. After success it starts the group and card-number requests.
	 */
	public void DoRequestDeviceBindSim() {
		final String watchid = edittext_devicenumber.getText().toString();
		if(watchid==null){
			return;
		}
		final String nickname = edittext_nickname.getText().toString();
		if(nickname==null){
			return;
		}
		final String simcard = edittext_simnumber.getText().toString();
		if(StringUtils.isBlank(simcard)){
			T.showShort(IFlyTek_AddDevice_Activity.this, "手表电话号码不能为空");
			return;
		}
		if(!InputCheck.phoneNumCheck(simcard)){
			T.showShort(IFlyTek_AddDevice_Activity.this, "请输入2-16位有效电话号码");
			return;
		}

		KeyBoardUtils.closeKeybord(edittext_devicenumber, this);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", watchid);
		params.addBodyParameter("szBindSimcar", simcard);
		params.addBodyParameter("szNickName", nickname);
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/bind_yb.gz", params,
				new MyRequestCallBack<String>() {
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
					T.showShort(IFlyTek_AddDevice_Activity.this, "SIM卡绑定失败");
					return;
				}

				if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_AddDevice_Activity.this, "SIM卡绑定失败");
					return;
				}
				// success
				DoRequestAddGroup();
				
				addDeviceContact();

				App.getInstance().getmBus().post(new MainEvent_UpdateDevList("MainEvent_UpdateDevList", 1));
				App.getInstance().getmBus().post(new DeviceListUpdateEvent("deviceList_UpdateDevList", 1));
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_AddDevice_Activity.this, "SIM卡绑定失败");
			}
		});
	}
	/**
	 * Called on the main thread for every bus event; only MainEvent_GetQr is handled, and its code
	 * replaces the serial field's contents.
	 */
	public void onEventMainThread(Event event){
		if(event!=null&&event instanceof MainEvent_GetQr){
			edittext_devicenumber.setText(((MainEvent_GetQr)event).getQrCode());
		}
	}

	/**
	 * show prompt information for device serial number not exist
	 */
	private void showWatchSerialNotExist(){
		// Shown when the watch check fails with a server error, which this screen treats as an
		// unknown or unready serial.
		String contentString = 
				  "请确认以下操作流程：\n"
				 +"1．输入的手表序列号是否正确。\n"
				 +"2．手表在关机后插入电话卡（按卡塞上的指示方向插入），然后开机。\n"
				 +"3．插入的电话卡必须是中国移动或中国联通MicroSIM卡。\n"
				 +"4．插入的电话卡已开通数据业务（流量）、来电显示，并且电话卡未因欠费停机。\n"
				 +"5．请先确认手表进入绑定准备状态，短按手表右上侧的对讲键，如页面显示“正在同步信息”，请等待2分钟后重试。\n"
				 +"6．若以上确认无误，请电话联系我们的客服。";
		IflyTek_CustomDialog.Builder builder = new IflyTek_CustomDialog.Builder(this);
		builder.setMessage(contentString);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 创建绑定手表与用户的语音群组
	 */
	private void DoRequestAddGroup() {
		// Creates a group of exactly two members. Member 0 is the user's login phone with type 0,
		// and member 1 is the watch serial with type 1; memebercount must match the number of
		// indexed member fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid",App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId",
				edittext_devicenumber.getText().toString());
		params.addBodyParameter("token", "");
		params.addBodyParameter("memebercount", "2");
		params.addBodyParameter("memberid_0",
				App.getInstance().getLoginResult(this).getLoginPhone());
		params.addBodyParameter("type_0", "0");
		params.addBodyParameter("memberid_1",
				edittext_devicenumber.getText().toString());
		params.addBodyParameter("type_1", "1");
		App.getInstance()
		.getHttp()
		.send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/audio/addGroup.gz",
				params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
				TcLog.d(tag, "创建群组  。。。。。。  DoRequestAddGroup");
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {
					return;
				}
				if (responseInfo.statusCode != 200) {
					return;
				}
				GroupMembersEntity[] result = null;
				try {
					result = JSON
							.decode(StringUtils
									.getStringValueEx(responseInfo.result),
									GroupMembersEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == null) {
					return;
				}
				// The decoded member array travels on the event; the group update event follows so
				// that listeners can refresh.
				App.getInstance().getmBus().post(
						new MainEvent_AddMembers(
								"MainEvent_AddMembers", 1).setObject(result));
				App.getInstance()
				.getmBus()
				.post(new MainEvent_GroupUpdate(
						"MainEvent_GroupUpdate", 1));
				finish();
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				super.onFailure(error, msg);
				hideProgress();
			}
		});
	}

	/**
	 * 完成绑定后，添加默认号码到手表
	 */
	private void addDeviceContact(){
		// Entry point for the post-bind number sync; the work happens in DoRequestGetCardNumber
		// and then DoRequestAddCardNumberAll.
		DoRequestGetCardNumber();
	}
	
	/**
	 * 获取列表
	 */
	private void DoRequestGetCardNumber(){
		// Counters are zeroed before each fetch. The array slots are not cleared; they are only
		// overwritten as entries are bucketed.
		sosIndex = sosTotal = callIndex = callTotal = monitorIndex = monitorTotal = 0;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App
				.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getUserid());
		params.addBodyParameter("watchId",edittext_devicenumber.getText().toString());
		params.addBodyParameter("token", "");
		App.getInstance()
		.getHttp()
		.send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/device/getCardNumber.gz",
				params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(tag, "onSuccess:"+responseInfo);
				hideProgress();

				if (responseInfo == null) {
					return;
				}
				Log.d(tag, "responseInfo.statusCode:"+responseInfo.statusCode);
				if (responseInfo.statusCode != 200) {
					return;
				}
				GetCardNumberEntity[] result = null;
				try {
					result = JSON
							.decode(StringUtils
									.getStringValueEx(responseInfo.result),
									GetCardNumberEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == null) {
					return;
				}
				
				for(int i=0;i<result.length;i++){
					if(result[i] !=null)
					{
						// If any card already carries the user's name, the whole sync stops here
						// and nothing is saved, so the user's number is never added twice.
						if(App.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getUserName().compareTo(result[i].getCardname())==0){
							return;
						}
						
						// Entries are bucketed by type in server order, and other types are
						// dropped. Buckets hold 5 SOS, 20 call and 5 monitor entries.
						if(result[i].getCardtype()==CARD_TYPE_SOS){
							sosArray[sosIndex]=result[i];
							sosIndex++;
							sosTotal=sosIndex;
						}else if(result[i].getCardtype()==CARD_TYPE_CALL){
							callArray[callIndex]=result[i];
							callIndex++;
							callTotal=callIndex;
						}else if(result[i].getCardtype()==CARD_TYPE_MONITOR){
							monitorArray[monitorIndex]=result[i];
							monitorIndex++;
							monitorTotal=monitorIndex;
						}
						
					}
					
				}
				//添加好友的时候填自己的号码
				if(sosTotal<5){
					if(sosArray[sosTotal]==null){
						sosArray[sosTotal]=new GetCardNumberEntity();
					}
				sosArray[sosTotal].setCardname(App.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getUserName());
				sosArray[sosTotal].setCardnum(App.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getLoginPhone());
				sosArray[sosTotal].setCardshortnum("");
				sosArray[sosTotal].setCardtype(CARD_TYPE_SOS);
				sosTotal++;
				}
				if(monitorTotal<5){
					// A leftover object in the slot from an earlier run is reused and overwritten
					// instead of being replaced.
					if(monitorArray[monitorTotal]==null){
						monitorArray[monitorTotal]=new GetCardNumberEntity();
					}
				monitorArray[monitorTotal].setCardname(App.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getUserName());
				monitorArray[monitorTotal].setCardnum(App.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getLoginPhone());
				monitorArray[monitorTotal].setCardshortnum("");
				monitorArray[monitorTotal].setCardtype(CARD_TYPE_MONITOR);
				monitorTotal++;
				}
					// Runs even when nothing was appended because both buckets were full; the list
					// is then saved back unchanged.
					DoRequestAddCardNumberAll();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Log.d(tag, "onFailure,msg:"+msg);
				hideProgress();
			}
		});

	}
	private void DoRequestAddCardNumberAll(){

	// Nothing is sent unless the main activity instance exists and has a default watch.
	if(IFlyTek_Main_Activity.getInstance()==null||IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()==null){
			return;
		}
	// Set while the save request is pending; both callbacks clear it.
	syncNumber = true;
	Log.d(tag, "syncNumber 33333333:"+syncNumber);
	// One running index numbers all entries across the three buckets in the order SOS, call,
	// monitor. For example, with 3 SOS, 0 call and 5 monitor, the fields go from cardnumber_0 to
	// cardnumber_7 and totalnum is "8".
	int paraIndex = 0;
	RequestParams params = new RequestParams();
	
	
	for(int i=0;i<sosTotal;i++){
		Log.d("sosnumber"+i, sosArray[i].getCardname()+sosArray[i].getCardnum()+"type"+ sosArray[i].getCardtype());
		// An empty or null card id is set to "0" on the stored entity.
		if("".equals(sosArray[i].getCardid())||null==sosArray[i].getCardid())
		{
			sosArray[i].setCardid("0");
		}

		params.addBodyParameter("cardnumber_"+(paraIndex), sosArray[i].getCardnum());
		params.addBodyParameter("cardname_"+(paraIndex), sosArray[i].getCardname());
		params.addBodyParameter("cardshortname_"+(paraIndex), sosArray[i].getCardshortnum());
		params.addBodyParameter("cardtype_"+(paraIndex), ""+sosArray[i].getCardtype());

		paraIndex++;
	}

	for(int i=0;i<callTotal;i++){
		Log.d("callnumber"+i, callArray[i].getCardname()+callArray[i].getCardnum()+"type"+ callArray[i].getCardtype());
		if("".equals(callArray[i].getCardid())||null==callArray[i].getCardid())
		{
			callArray[i].setCardid("0");
		}

		params.addBodyParameter("cardnumber_"+(paraIndex), callArray[i].getCardnum());
		params.addBodyParameter("cardname_"+(paraIndex), callArray[i].getCardname());
		params.addBodyParameter("cardshortname_"+(paraIndex), callArray[i].getCardshortnum());
		params.addBodyParameter("cardtype_"+(paraIndex), ""+callArray[i].getCardtype());

		paraIndex++;
	}

	for(int i=0;i<monitorTotal;i++){
		Log.d("monitornumber"+i, monitorArray[i].getCardname()+monitorArray[i].getCardnum()+"type"+ monitorArray[i].getCardtype());
		if("".equals(monitorArray[i].getCardid())||null==monitorArray[i].getCardid())
		{
			monitorArray[i].setCardid("0");
		}

		params.addBodyParameter("cardnumber_"+(paraIndex), monitorArray[i].getCardnum());
		params.addBodyParameter("cardname_"+(paraIndex), monitorArray[i].getCardname());
		params.addBodyParameter("cardshortname_"+(paraIndex), monitorArray[i].getCardshortnum());
		params.addBodyParameter("cardtype_"+(paraIndex), ""+monitorArray[i].getCardtype());

		paraIndex++;
	}
	
	
	params.addBodyParameter("userid", App
			.getInstance().getLoginResult(IFlyTek_AddDevice_Activity.this).getUserid());
	params.addBodyParameter("watchId", ""+edittext_devicenumber.getText().toString());
	params.addBodyParameter("token", "");
	// Tells the server how many indexed card groups precede it; it must equal the number of loop
	// iterations above.
	params.addBodyParameter("totalnum", ""+paraIndex);
	
	Log.d("paraIndex", ""+paraIndex);

	App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/saveCardNumbers.gz", params,
			new MyRequestCallBack<String>() {
		@Override
		public void onStart() {
			showProgress();
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			syncNumber = false;
			Log.d(tag, "syncNumber 444444444:"+syncNumber);

			hideProgress();
			Log.d(tag, " onSuccess responseInfo:"+responseInfo);
			if (responseInfo == null) {
				return;
			}
			if (responseInfo.statusCode != 200) {
				return;
			}
			// Only a 200 reply posts the added event; other replies clear the flag without
			// notifying anyone.
			App.getInstance().getmBus().post(new GetCardNumberEntity_Add("GetCardNumberEntity_Add", 1));
		}


		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			syncNumber = false;
			Log.d(tag, "syncNumber 555555555:"+syncNumber);
			hideProgress();
			Log.d(tag, " onFailure msg:"+msg);
		}
	});
	
	}
}
