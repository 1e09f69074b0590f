/*
 * Logs a user in with a phone number and password and also checks for, downloads and offers to
 * install an app update. RequestLogin validates the two fields and posts them with an MD5 token.
 * On success it stores the user and watch list in App, saves the credentials through SPUtils and
 * opens IFlyTek_Main_Activity. initView fills the fields from those saved credentials and can
 * trigger the login at once. A reset-password event on the app bus refills the fields. The update
 * path runs DoRequestVersionInfo, then updateSoft, doNewVersionUpdate, downAPKFile on a worker
 * thread, down on the main thread, and finally softUpdate, sharing versionNew and pBar along the
 * way.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.eventbus.Event;
import com.eventbus.MainEvent_ResetPass;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MD5;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.SPUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.IFlyTek_LoginExEntity;
import com.torveren.www.bean.VersionInfoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IFlyTek_Login_Activity extends Iflytek_BaseActivity {
	@ViewInject(R.id.edittext_phonenumber)
	private EditText edittext_phonenumber;
	
	@ViewInject(R.id.edittext_pass)
	private EditText edittext_pass;

	/**
	 * Log tag used by every Log.d call in this activity.
	 */
	private String tag = IFlyTek_Login_Activity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_login);
		ViewUtils.inject(this);
		initView();
		// Registering lets onEventMainThread receive bus events; onDestroy unregisters before the
		// activity goes away so the bus stops calling it.
		App.getInstance().getmBus().register(this);
		Globe.containers.add(this);
	}
	
	@Override
	protected void onDestroy() {
		App.getInstance().getmBus().unregister(this);
		super.onDestroy();
	}
	
	@OnClick(R.id.imageButtonLeft)
	public void onImageButtonLeftClick(View v) {
		finish();
	}
	
	@OnClick(R.id.imageButtonRight)
	public void onImageButtonRightClick(View v) {
		// The right title button and the login text both run the same validation and request.
		RequestLogin();
	}
	
	@OnClick(R.id.textView_login)
	public void onTextLoginClick(View v) {
		RequestLogin();
	}

	@OnClick(R.id.textView_login_forget)
	public void onForgetpassClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_ResetPass_Activity.class);
		Bundle bundle = new Bundle();
		// The reset screen receives a bundle whose NORMAL_OBJ entry is null.
		bundle.putSerializable("NORMAL_OBJ", null);

		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}
	
	@OnClick(R.id.textView_login_reg)
	public void onRegisterClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_Register_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", null);

		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}
	
	private void initView() {
		
		int iType = 0;
		// The stored value may not be an Integer, so it is turned into a string and parsed; a
		// missing or non-numeric value leaves iType at 0 and skips the auto-fill.
		Object objType = SPUtils.get(this, "STP_LOGIN_TYPE", 0);
		
		try {
			iType = Integer.parseInt(""+objType);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// 使用自动登录
		if(1 == iType){
			String userName = (String)SPUtils.get(this, "STP_USER_NAME", "");
			String userPass = (String) SPUtils.get(this, "STP_PASSWORD", "");
			
			edittext_phonenumber.setText(StringUtils.getStringValueEx(userName));
			edittext_pass.setText(StringUtils.getStringValueEx(userPass));
		}
		
		// The loginphone extra is used only when the saved phone is blank, so saved credentials
		// take priority.
		if(StringUtils.isBlank(edittext_phonenumber.getText().toString())){
			edittext_phonenumber.setText(getIntent().getStringExtra("loginphone"));
		}

		// AutoLogin defaults to true when the extra is absent, so a caller must pass false to stop
		// an immediate login with filled fields.
		if (!StringUtils.isBlank(edittext_phonenumber.getText().toString())
				&& !StringUtils.isBlank(edittext_pass.getText().toString())
				&& getIntent().getBooleanExtra("AutoLogin", true)) {
			
			RequestLogin();
		}

	}

	private void RequestLogin() {
		// Checks run in order: blank phone, phone format by InputCheck.phoneNumCheck, then blank
		// password. Only the first failure shows a toast and no request is sent.
		if (StringUtils.isBlank(edittext_phonenumber.getText().toString())) {
			T.showShort(this, getString(R.string.str_input_phone_number));
		} else if (!InputCheck.phoneNumCheck(edittext_phonenumber.getText().toString()) ) {
			T.showShort(this, "请输入2-16位有效电话号码");
		}
		else if (StringUtils.isBlank(edittext_pass.getText().toString())) {
			T.showShort(this, getString(R.string.str_input_login_psw));
		} else {
			KeyBoardUtils.closeKeybord(edittext_phonenumber, this);
			KeyBoardUtils.closeKeybord(edittext_pass, this);
			final String phone = edittext_phonenumber.getText().toString();
			final String pwd = edittext_pass.getText().toString();
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("pwd", pwd);
			// The token is the MD5 of phone, then password, then a fixed suffix, concatenated; it
			// is sent alongside the plain phone and pwd.
			String token = MD5.getMD5(phone+pwd+"APP_SECRET_PLACEHOLDER");
			params.addBodyParameter("token", token);
			
			App.getInstance().getHttp()
					.send(HttpRequest.HttpMethod.POST, "https://watch.example/v1/user/loginEx.gz", params,
							new MyRequestCallBack<String>() {
								@Override
								public void onStart() {
									// The progress shown here is hidden in both onSuccess and
									// onFailure.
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
									Log.d(tag, "onFailure,responseInfo"+responseInfo);
									IFlyTek_LoginExEntity result = null;
									try{
										// Any decode error is swallowed and leaves result null,
										// which shows the generic login-failure toast.
										result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result),IFlyTek_LoginExEntity.class);
									}catch(Exception e){
									}
									if(null==result){
										T.showShort(IFlyTek_Login_Activity.this, getString(R.string.str_login_fail));
									}else{
										// The user object gets the phone and password captured
										// when the request was built; the SPUtils writes below
										// read the fields again.
										result.getUser().setLoginPhone(phone);
										result.getUser().setPassword(pwd);
										App.getInstance().setLoginResult(IFlyTek_Login_Activity.this, result.getUser());
										App.getInstance().setWatchList(result.getWatchs());
										// Type 1 makes the next initView refill the fields and,
										// with AutoLogin unset, log in automatically.
										SPUtils.put(IFlyTek_Login_Activity.this, "STP_LOGIN_TYPE", 1);
										SPUtils.put(IFlyTek_Login_Activity.this, "STP_USER_NAME", edittext_phonenumber.getText().toString());
										SPUtils.put(IFlyTek_Login_Activity.this, "STP_PASSWORD", edittext_pass.getText().toString());
										Intent i = new Intent(IFlyTek_Login_Activity.this, IFlyTek_Main_Activity.class);
										Bundle bundle = new Bundle();
										// newMsgGroupId is forwarded to the main screen only when
										// the starting intent carried it, since -1 is the absent
										// default.
										int audioGroupId = getIntent().getIntExtra("newMsgGroupId",-1);
										if(audioGroupId!=-1){
											bundle.putInt("newMsgGroupId", audioGroupId);
											Log.d("recelogin", ""+audioGroupId);
										}
										i.putExtras(bundle);
										startActivity(i);
										// Push delivery is resumed only after a login succeeds.
										JPushInterface.resumePush(getApplicationContext());
										finish();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									super.onFailure(error, msg);
									hideProgress();
									Log.d(tag, "onFailure,msg:"+msg);
									// The failure text is matched by substring in this order. For
									// example, a "Connection refused" message gives the network
									// toast, "Internal Server Error" the unknown-user toast, and
									// "Unauthorized" the wrong-password toast; anything else gives
									// the generic failure.
									if(msg.contains("refused")){
										T.showShort(IFlyTek_Login_Activity.this, "登录失败，请检查网络");
									}else if(msg.contains("Internal Server Error")){
										T.showShort(IFlyTek_Login_Activity.this, "用户不存在");
									}else if(msg.contains("Unauthorized")){
										T.showShort(IFlyTek_Login_Activity.this, "密码不正确");
									}else{
										T.showShort(IFlyTek_Login_Activity.this, getString(R.string.str_login_fail));
									}
								}
							});
		}
	}
	
	
	//监听重置密码页面所发送的信息
	public void onEventMainThread(Event event) {
		// Null events and Event types other than MainEvent_ResetPass are ignored.
		if (null == event) {
			return;
		}

		if (event instanceof MainEvent_ResetPass) {
			// 重置密码回来后 填入账号和密码
			MainEvent_ResetPass resetPass = (MainEvent_ResetPass) event;
			
			edittext_phonenumber.setText(StringUtils.getStringValueEx(resetPass.getPhone()));
			edittext_pass.setText(StringUtils.getStringValueEx(resetPass.getPassword()));
		}
	}
	
	
	/**
	 * GETs the version record, decodes it into VersionInfoEntity and passes it to updateSoft; a
	 * decode error is only logged and nothing is shown.
	 */
	public void DoRequestVersionInfo(){
		Log.d(tag, "DoRequestVersionInfo");
		RequestParams params = new RequestParams();
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.GET, "https://watch.example/v1/version/getVersion?producttype=yb", params, new MyRequestCallBack<String>() {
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
				// Only a 200 status goes on to decoding; other statuses just hide the progress.
				if(responseInfo!=null && responseInfo.statusCode == 200){
					VersionInfoEntity versionInfo;
					try {
						versionInfo = JSON.decode(StringUtils.getStringValueEx(responseInfo.result),VersionInfoEntity.class);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d(tag, "DoRequestVersionInfo printStackTrace");
						return;
					}
					updateSoft(versionInfo);
				}
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_Login_Activity.this, "获取版本信息失败");
			}
		});
	}
	
	/**
	 * 提示新版本
	 * @param versionInfo
	 */
	public void updateSoft(VersionInfoEntity versionInfo){
		if(null!=versionInfo){
			// 获得当前版本
			int curVersionNo = App.getInstance().getAppVerInfo();
			int updateVersionNo;
			try {
				updateVersionNo = Integer.parseInt(""+versionInfo.getVersion());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			
			Log.d(tag, "curVersionNo:"+curVersionNo+",updateVersionNo:"+updateVersionNo);
			
			// The dialog text is stored before the comparison because doNewVersionUpdate reads
			// versionNew rather than taking it as a parameter.
			versionNew = versionInfo.getContent()+"，是否更新？";
			if(updateVersionNo>curVersionNo){
				// 版本需要更新
				doNewVersionUpdate(versionInfo.getUrl());
			}
		}
	}
	
	/**
	 * pBar is created in the positive-button handler before downAPKFile shows it, so downAPKFile
	 * needs it built first.
	 */
	public ProgressDialog pBar;
	/**
	 * Created with the activity on the main thread, so runnables posted from the download thread
	 * run on the UI thread.
	 */
	private Handler handlerUpdate = new Handler();
	private String versionNew = null;
	/**
	 *  提示是否进入更新
	 */
	private void doNewVersionUpdate(final String apkUrl){
		
		Dialog dialog = new AlertDialog.Builder(IFlyTek_Login_Activity.this)
		.setTitle(getString(R.string.str_update))
		.setMessage(versionNew)
		.setPositiveButton(getString(R.string.str_update_immediately),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing the negative button does nothing beyond dismissing the dialog.
						pBar = new ProgressDialog(IFlyTek_Login_Activity.this);
						pBar.setTitle(getString(R.string.str_downloading));
						pBar.setMessage(getString(R.string.str_please_wait));
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						
						downAPKFile(apkUrl);
					}
				})
		.setNegativeButton(getString(R.string.str_no_update),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();// 创建
		
		dialog.show();
	}
	
	/**
	 * 下载APK文件
	 */
	void downAPKFile(final String url) {
		pBar.show();

		// Network and file I/O run off the main thread; only down() returns to the UI thread.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);
				
				HttpResponse response;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// A non-200 status is turned into an IOException so it takes the same catch
					// path, which cancels the progress.
					if (response.getStatusLine().getStatusCode() !=  HttpStatus.SC_OK)
					{
						Log.d(tag,"软件更新包下载连接错误");
			            throw new IOException();
			        }else{
			        	long length = entity.getContentLength();
						InputStream is = entity.getContent();
						if (is != null) {

							// The download is saved under the external storage root with the
							// package name as the file name; softUpdate rebuilds the same path, so
							// both must stay in step.
							File file = new File(
									Environment.getExternalStorageDirectory(),
									App.getInstance().getPackageName());

							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[2048];
							int ch = -1;
							int count = 0;
							// Copies in 2048-byte chunks until read returns -1 at end of stream.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
							}

						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						
						Log.d(tag, "软件更新包下载完毕");
						down();
			        }
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pBar.cancel();
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
				} finally {
					// Runs on success and on every failure, handing the client and the stream,
					// which may still be null, to closeDownload.
					IFlyTek_VersionCheck_Activity.closeDownload(client, fileOutputStream);
				}
			}}.start();
	}
	
	void down() {
		handlerUpdate.post(new Runnable() {
			public void run() {
				// Closes the spinner before starting the install.
				pBar.cancel();
				softUpdate();
			}
		});
	}
	
	/**
	 * 安装下载包，只安装与本应用签名一致的更新包
	 */
	void softUpdate() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), App.getInstance().getPackageName());
		// If the file's signature does not match this app, a verification-failure toast is shown
		// and nothing is installed.
		if (!IFlyTek_VersionCheck_Activity.isSignedLikeThisApp(this, apkFile)) {
			T.showShort(this, "更新包校验失败");
			return;
		}
		// An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
}
