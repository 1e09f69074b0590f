/*
 * Collects feedback text and posts it to a feedback endpoint along with the default watch's id,
 * the login phone, and the app's package and version names. Click handlers are bound through
 * xUtils annotations once ViewUtils.inject has run: the left button closes the keyboard and the
 * screen, and the right button sends. A blank entry only shows a prompt. Otherwise a progress
 * indicator appears when the request starts, the screen closes only on a 200 response, and any
 * other status code, a null response or a transport failure shows a failure toast.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

/**
 * 意见反馈界面
 * 
 */
public class IFlyTek_Feedback_Activity extends Iflytek_BaseActivity {
	@ViewInject(R.id.et_suggest)
	private EditText et_suggest;
	private String tag = IFlyTek_Feedback_Activity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_feedback);
		// Injection must follow setContentView, because the annotated field and click handlers are
		// looked up in the inflated layout.
		ViewUtils.inject(this);
		Globe.containers.add(this);
	}

	@OnClick(R.id.button_left)
	public void onImageButtonLeftClick(View v) {
		KeyBoardUtils.closeKeybord(et_suggest, this);
		finish();
	}

	@OnClick(R.id.button_right)
	public void onImageButtonRightClick(View v) {
		RequestFeedBack();
	}

	private void RequestFeedBack() {
		if (StringUtils.isBlank(et_suggest.getText().toString())) {
			T.showShort(this, "请输入您的宝贵意见!");
		} else {
			KeyBoardUtils.closeKeybord(et_suggest, this);

			String pkName = null;
			String versionName = null;
			int versionCode = 0;
			// A lookup failure is swallowed, so the package or version name can still be null when
			// it is added to the request.
			try {
				pkName = this.getPackageName();
				versionName = this.getPackageManager().getPackageInfo(pkName,
						0).versionName;
				versionCode = this.getPackageManager().getPackageInfo(pkName,
						0).versionCode;
			} catch (Exception e) {
			}
			RequestParams params = new RequestParams();
			// Without a default watch, the imei parameter is sent as an empty string, so feedback
			// can still be sent with no watch selected.
			if (IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null) {
				params.addBodyParameter("watch_imei", IFlyTek_Main_Activity
						.getInstance().getDefaultWatchEntity().getWatchId());
			} else {
				params.addBodyParameter("watch_imei", "");
			}
			params.addBodyParameter("user_phone", App.getInstance()
					.getLoginResult(this).getLoginPhone());
			params.addBodyParameter("app_name", pkName);
			params.addBodyParameter("app_version", versionName);
			params.addBodyParameter("feekback_content", et_suggest.getText()
					.toString());
			App.getInstance()
					.getHttp()
					.send(HttpRequest.HttpMethod.POST,
							"http://api.example/Watch/FeekBack",
							params,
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
									// The progress indicator is hidden before any result check, so
									// every path through onSuccess clears it.
									hideProgress();
									if (responseInfo == null) {
										T.showShort(
												IFlyTek_Feedback_Activity.this,
												"反馈失败!");
										return;
									} else {
										Log.d(tag, "onSuccess statusCode:"
												+ responseInfo.statusCode);
										Log.d(tag, "onSuccess result:"
												+ responseInfo.result);
										// Any status other than 200 counts as a failure, and the
										// screen stays open so the text can be sent again.
										if (responseInfo.statusCode != 200) {
											T.showShort(
													IFlyTek_Feedback_Activity.this,
													"反馈失败!");
											return;
										}
									}
									T.showShort(IFlyTek_Feedback_Activity.this,
											"反馈成功!");
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Log.d(tag, "onFailure msg:" + msg);
									// The base callback's onFailure runs first; after that the
									// progress indicator is hidden and the failure toast is shown.
									super.onFailure(error, msg);
									hideProgress();
									T.showShort(IFlyTek_Feedback_Activity.this,
											"反馈失败!");
								}
							});
		}
	}
}
