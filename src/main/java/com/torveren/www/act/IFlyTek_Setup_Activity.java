/*
 * Settings screen that shows the installed version and routes taps to the profile, device list,
 * about, feedback, version-check and help screens. It also runs the clear-cache and logout flows.
 * Both of those flows open the same confirm popup: the tap handler first stores which action is
 * pending in clearCacheOrExitAccount, and onConfirmClick reads that value and then resets it.
 * Version display, the new-version badge and every server call run asynchronously through the
 * app-wide HTTP client, with progress shown and hidden in the callbacks.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.SPUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.UnReadAudioMsgEntity;
import com.torveren.www.bean.VersionInfoEntity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;

import java.io.File;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class IFlyTek_Setup_Activity extends Iflytek_BaseActivity implements IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener{
	/**
	 * Log tag used by the failure callbacks of the delete-messages and logout requests.
	 */
	private String tag = IFlyTek_Setup_Activity.class.getSimpleName();
	@ViewInject(R.id.text_version)
	private TextView text_version;
	@ViewInject(R.id.imageview_version_new)
	private ImageView imageview_version_new;
	/**
	 * Pending confirm action: -1 means none, 0 means clear cache and 1 means logout; it is set
	 * just before the popup opens and reset after any popup click.
	 */
	private int clearCacheOrExitAccount = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before ViewUtils.inject, so that the @ViewInject fields resolve
		// against this layout; updateData and the version callback both need those injected views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_setup);
		ViewUtils.inject(this);
		updateData();
		DoRequestVersionInfo();
		// Adds this screen to the shared Globe.containers list that other code works with.
		Globe.containers.add(this);
	}

    @OnClick(R.id.imagebutton_left)
    public void onImageButtonLeftClick(View v) {
        finish();
    }
    
    @OnClick(R.id.imagebutton_right)
    public void onImageButtonRightClick(View v) 
    {
        // The right button also just closes the screen, the same as the left one.
        finish();
    }

    @OnClick(R.id.layout_userinfo)
    public void onUserInfoClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_UserInfo_Activity.class); 
		Bundle bundle = new Bundle();
	    // The NORMAL_OBJ extra is always present but always null; the same pattern repeats in the
	    // other navigation handlers.
	    bundle.putSerializable("NORMAL_OBJ", null);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }
    
    @OnClick(R.id.layout_watchmgr)
    public void onWatchMgrClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_DeviceList_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putSerializable("NORMAL_OBJ", null);
	    // Tells the device list to stay open after a device is selected.
	    bundle.putBoolean("KEY_IS_STAY_WHEN_SELECT", true);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }

    @OnClick(R.id.layout_about)
    public void onAboutClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_About_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putSerializable("NORMAL_OBJ", null);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }
    @OnClick(R.id.layout_feedback)
    public void onFeedbackClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_Feedback_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putSerializable("NORMAL_OBJ", null);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }
    
    @OnClick(R.id.layout_versioncheck)
    public void onVersioncheckClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_VersionCheck_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putSerializable("NORMAL_OBJ", null);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }
    
    @OnClick(R.id.layout_help)
    public void onHelpClick(View v) {
    	Intent myIntent= new Intent(this,IFlyTek_Help_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putSerializable("NORMAL_OBJ", null);
	    myIntent.putExtras(bundle);
	    startActivity(myIntent);
    }
    
    @OnClick(R.id.layout_clearcache)
    public void onClearcacheClick(View v) {
    	final String finshText = "清除";
		final String cancelText = "取消";
		// Marks clear cache as the pending action, so that a confirm tap in the popup takes the
		// clear-cache branch of onConfirmClick.
		clearCacheOrExitAccount = 0;
    	showConfirmPopupWindow(findViewById(R.id.imageview_topline),finshText, cancelText);
    }
    
    @OnClick(R.id.button_logout)
    public void onLogoutClick(View v) {
		final String finshText = "确认退出";
		final String cancelText = "取消退出";
		// Marks logout as the pending action, which sends onConfirmClick to its else branch.
		clearCacheOrExitAccount = 1;
    	showConfirmPopupWindow(findViewById(R.id.imageview_topline),finshText, cancelText);
    }
     
    private void updateData(){
		PackageManager pm = getPackageManager();
		PackageInfo info = null;
    	try {
			// Flags 0 asks only for basic package data; if the lookup throws, info stays null and
			// the version label keeps its layout text.
			info = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	if(info != null){
    		String s = "当前版本：" + info.versionName;
        	text_version.setText(StringUtils.getStringValueEx(s));
    	}
    }
    
	/**
	 * Every popup reports its clicks back to this activity, so onConfirmClick must use
	 * clearCacheOrExitAccount to tell which flow opened it.
	 */
	protected void showConfirmPopupWindow(View view,String finshText,String cancelText){
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(this, finshText, cancelText);
		menuWindow.setOnConfirmPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}
    
	@Override
	public void onConfirmClick(View v) {
		// Only the popup's confirm view starts an action; any other click just falls through to
		// the reset below.
		if(v.getId() == R.id.relativelayout_finish){
			if(clearCacheOrExitAccount == 0){
            	// Starts the asynchronous group fetch, whose success callback clears the
            	// unread-message table; the push-message rows and temp audio files below are
            	// removed right away, without waiting for it.
            	DoRequestAudioGetGroups();
            	try {
					// Loads every stored push message and then deletes that list.
					App.getInstance().getDbUtils().deleteAll(App.getInstance().getDbUtils().findAll(XGPushEntity_Content_PushMsg.class));
				} catch (DbException e1) {
					e1.printStackTrace();
				}

				File f = new File(IFlyTek_Chat_Activity.getAudioTempPath());
				// listFiles returns null when the path is not a readable directory, so the loop is
				// skipped then; only direct entries are deleted, and File.delete removes a
				// directory only when it is empty.
				File[] fl= f.listFiles();
				if(fl != null){
					for(int i=0;i<fl.length;i++){
						fl[i].delete();
					}
				}
            	
			}else{
				DoRequestLogout();				
			}
		}
		// The reset runs whether the popup click was confirm or not, so a later click can't reuse
		// a stale action.
		clearCacheOrExitAccount = -1;
	}
	//清除缓存
    public void DoRequestAudioDelUserMsg()
    {
		// Posts the user id to the delete-messages endpoint; on HTTP 200 the local unread-message
		// table is also wiped, and any other status shows a failure toast.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://backend.example/v1/audio/delUserMsg.gz", params,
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
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								hideProgress();
								if (responseInfo != null
										&& responseInfo.statusCode == 200) {
		            	            try {
		            	            	App.getInstance().getDbUtils().deleteAll(UnReadAudioMsgEntity.class);
			            	            // The main screen is updated only when its instance
			            	            // exists.
			            	            if(IFlyTek_Main_Activity.getInstance() != null)
					            	    	IFlyTek_Main_Activity.getInstance().refreshGoupUnreadNum(2);

			            	            T.showShort(IFlyTek_Setup_Activity.this, "缓存清除成功!");			            	            
		            	            } catch (DbException e) {
		            	                e.printStackTrace();
		            	                T.showShort(IFlyTek_Setup_Activity.this, "本地缓存清除失败!");			            	            
		            	            }
								}else{
	            	                T.showShort(IFlyTek_Setup_Activity.this, "缓存清除失败!");			            	            
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								super.onFailure(error, msg);
								TcLog.d(tag, "RequestLogout: onFailure" + msg);
								hideProgress();
							}
						});
    }
    //注销
    public void DoRequestLogout()
    {
		// Sends the logout request and then, without waiting for the reply, clears the saved
		// password and switches to login. The callback only shows a toast and hides progress.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://backend.example/v1/user/logout.gz", params,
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
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								hideProgress();
								if (responseInfo != null
										&& responseInfo.statusCode == 200) {
			            	                T.showShort(IFlyTek_Setup_Activity.this, getString(R.string.str_logout_succ));			            	            
								}else{
		            	                T.showShort(IFlyTek_Setup_Activity.this, "注销失败");			            	            
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								super.onFailure(error, msg);
								TcLog.d(tag, "RequestLogout: onFailure" + msg);
								hideProgress();
							}
						});
		SPUtils.put(this, "STP_PASSWORD","");
		Intent myIntent= new Intent(this,IFlyTek_Login_Activity.class); 
		Bundle bundle = new Bundle();
	    bundle.putBoolean("LOGIN_FLAG",true);
	    myIntent.putExtras(bundle);
	    // FLAG_ACTIVITY_CLEAR_TOP, together with finishAllActivity below, means back from the
	    // login screen can't return to signed-in screens.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	    Globe.finishAllActivity(false, IFlyTek_Setup_Activity.this);
	    // Stops JPush delivery for this device after the session ends.
	    JPushInterface.stopPush(getApplicationContext());
    }
    
    public void DoRequestVersionInfo()
    {
    	Log.d("devtrace", "DoRequestVersionInfo");

		RequestParams params = new RequestParams();
		// A plain GET whose query names the product type; the result drives only the new-version
		// badge.
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.GET,
						"http://backend.example/v1/version/getVersion?producttype=yb", params,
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
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								hideProgress();
								if (responseInfo != null
										&& responseInfo.statusCode == 200) {
		            	           	  VersionInfoEntity versionInfo = null;
		            	            	try {
		            	            		Log.d("devtrace", "DoRequestVersionInfo = " + responseInfo.result);
		            	                    // A body that can't be decoded returns early, leaving
		            	                    // the badge unchanged; a decoded null is rejected
		            	                    // inside updateSoft.
		            	                    versionInfo = JSON.decode(StringUtils.getStringValueEx(responseInfo.result),
		            	                    		VersionInfoEntity.class);
		            	                } catch (JSONException e) {
		            	                    e.printStackTrace();
		            	                    Log.d("devtrace", "DoRequestVersionInfo printStackTrace");
		            	                    return;
		            	                }
		            	            	updateSoft(versionInfo);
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
     * Compares the server's version number with the installed one from App.getAppVerInfo and shows
     * the badge only when the server's is higher.
     */
    public void updateSoft(VersionInfoEntity versionInfo)
    {
    	int curVersionNo = 0;
    	int updateVersionNo = 0;
    	if(versionInfo != null)
    	{
    		curVersionNo = App.getInstance().getAppVerInfo();
        	try{
                // Appending "" turns a null version into the text "null", which fails to parse and
                // returns before the badge is touched.
                updateVersionNo = Integer.parseInt(versionInfo.getVersion()+"");
        	}catch(NumberFormatException e){
                e.printStackTrace();
                return;
        	}
    	}else{
    		return;
    	}
    	// Hidden first, so equal or older server versions leave it hidden; for example, server 12
    	// against installed 11 makes it visible, and 11 against 11 keeps it hidden.
    	imageview_version_new.setVisibility(View.INVISIBLE);
    	if(updateVersionNo > curVersionNo){
    		imageview_version_new.setVisibility(View.VISIBLE);
    	}
    }
	
    private void DoRequestAudioGetGroups()
    {		RequestParams params = new RequestParams();
			params.addBodyParameter("userid",App.getInstance().getLoginResult(this).getUserid());
			params.addBodyParameter("token","");

			App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
					"http://backend.example/v1/audio/getGroups.gz",
					params,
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
	            	           	  if (responseInfo != null && responseInfo.statusCode == 200) {
									GroupEntity[] groupList = null;
	            	            	try {
	            	                    // If decoding fails, groupList stays null and nothing is
	            	                    // deleted or reported.
	            	                    groupList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result),
	            	                    		GroupEntity[].class);
	            	                } catch (JSONException e) {
	            	                    e.printStackTrace();
	            	                }
	            	                if (groupList!= null) {
		            	            	for(int j=0;j<groupList.length;j++){
		            	            		if(groupList[j] != null)
		            	            		DoRequestGetUnReadAudioMsg(groupList[j].getGroupId(),1,false);
		            	            	}
			            	            try {
			            	                // This runs straight after the per-group requests are
			            	                // sent, not after their replies arrive.
			            	                App.getInstance().getDbUtils().deleteAll(UnReadAudioMsgEntity.class);
					            	            if(IFlyTek_Main_Activity.getInstance() != null)
							            	    	IFlyTek_Main_Activity.getInstance().refreshGoupUnreadNum(2);

					            	            T.showShort(IFlyTek_Setup_Activity.this, "缓存清除成功!");			            	            
			            	            } catch (DbException e) {
			            	                e.printStackTrace();
			            	                T.showShort(IFlyTek_Setup_Activity.this, "本地缓存清除失败!");			            	            
			            	            }
	            	                }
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
	 * Fetches up to iCount unread messages for one group and advances the stored latest-message
	 * time. bShow decides whether this call drives the progress indicator.
	 */
	private void DoRequestGetUnReadAudioMsg(int groupId,int iCount,final boolean bShow)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid",App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("groupId",groupId + "");
		params.addBodyParameter("token","");
		params.addBodyParameter("num",iCount + "");
    	Log.d("chat","DoRequestGetUnReadAudioMsg");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
				"http://backend.example/v1/audio/getUnReadAudioMsg.gz",
				params,
				new MyRequestCallBack<String>() {

					@Override
					public void onStart() {
						if(bShow){
							showProgress();
						}
						}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(bShow){
							hideProgress();
						}
						if ( responseInfo != null && responseInfo.statusCode == 200) {
							UnReadAudioMsgEntity[] unReadAudioMsg = null;
	            	            try {
	            	            	unReadAudioMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result),
	            	            			UnReadAudioMsgEntity[].class);
	            	                } catch (JSONException e) {
	            	                    e.printStackTrace();
	            	                }
                				// A failed decode or an empty array changes nothing.
                				if (unReadAudioMsg!= null && unReadAudioMsg.length>0) {
	            	                // 取到数据
            						for(int i=0;i<unReadAudioMsg.length && i<50;i++){
            							// The stored time is read again on each pass, so it ends
            							// at the running maximum; for example, stored 100 with
            							// entries 120, 90, 150 becomes 120, stays 120, then
            							// becomes 150. Entries with a negative id are skipped.
            							if(unReadAudioMsg[i] != null && unReadAudioMsg[i].getAudiomsgId() >= 0 
            									&& App.getInstance().getLatestAudioMsgTime(IFlyTek_Setup_Activity.this) < unReadAudioMsg[i].getAudiosendtimeEx()){
            								App.getInstance().setLatestAudioMsgTime(IFlyTek_Setup_Activity.this,unReadAudioMsg[i].getAudiosendtimeEx());
            							}
            						}
                				}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// Progress is hidden only when this call showed it, matching the check in
						// onStart.
						if(bShow){
							hideProgress();
						}
					}
				});
	}


}
