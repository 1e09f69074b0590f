/*
 * Runs a registration screen. It collects a phone number, a password, a nickname and an avatar,
 * checks them, and posts them as a registration form. The avatar is either a built-in face, or a
 * photo from the camera or gallery that the system crop screen cuts to 300x300. The head
 * ImageView's tag is the shared state: it holds either a "sys_face_NN.png" name or a saved local
 * image name. asyncUpload branches on that tag, either registering at once or first uploading the
 * image to an OSS bucket and then registering with the object key. A 200 reply posts an event
 * carrying the phone and password on the app bus and closes the screen.
 */
package com.torveren.www.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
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
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.Utils;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.popup.IflyTek_SexPopupWindow;
import com.torveren.www.popup.IflyTek_UserHeadImgPopupWindow;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

public class IFlyTek_Register_Activity extends Iflytek_BaseActivity implements
		IflyTek_UserHeadImgPopupWindow.OnUserHeadImgPopupWindowClickListener,
		IflyTek_SexPopupWindow.OnSexPopupWindowClickListener {

	/**
	 * Log tag used by the upload and HTTP callbacks.
	 */
	private String tag = IFlyTek_Register_Activity.class.getSimpleName();

	/**
	 * Set once in onCreate through initOSSServiceProvider; asyncUpload needs both this and bucket
	 * for the photo-upload branch.
	 */
	private OSSService ossService;
	private OSSBucket bucket;

	@ViewInject(R.id.edittext_nickname)
	private EditText edittext_nickname;
	@ViewInject(R.id.edittext_phonenumber)
	private EditText edittext_phonenumber;
	@ViewInject(R.id.edittext_pass)
	private EditText edittext_pass;
	/**
	 * Besides showing the avatar, this view's tag carries the avatar identifier that asyncUpload
	 * reads.
	 */
	@ViewInject(R.id.imageview_head)
	private ImageView imageview_head;
	@ViewInject(R.id.textview_sex)
	private TextView textview_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_register);
		// Injection must run before the next line, because imageview_head is null until the
		// annotated fields are bound.
		ViewUtils.inject(this);
		// Seeds the default built-in face, so an untouched form still has an avatar tag and takes
		// the direct-registration branch.
		imageview_head.setTag("sys_face_01.png");
		initOSSServiceProvider();
		// Registers this activity in the shared Globe container list.
		Globe.containers.add(this);
	}

	private void initOSSServiceProvider() {
		ossService = OSSServiceProvider.getService();
		// Binds the bucket used later for custom avatar uploads.
		bucket = ossService.getOssBucket("hbx");
	}

	// 返回
	@OnClick(R.id.image_left)
	public void onImageButtonLeftClick(View v) {
		// Hides the soft keyboard for each of the three inputs before the screen closes.
		KeyBoardUtils.closeKeybord(edittext_nickname, this);
		KeyBoardUtils.closeKeybord(edittext_phonenumber, this);
		KeyBoardUtils.closeKeybord(edittext_pass, this);
		finish();
	}

	// 完成
	@OnClick(R.id.image_right)
	public void onImageButtonRightClick(View v) {
		// The done button and the register text both run the same validate-and-submit flow.
		asyncUpload();
	}

	// 注册
	@OnClick(R.id.itext_resigster)
	public void onITextRigsterClick(View v) {
		asyncUpload();

	}

	// 头像
	@OnClick(R.id.setting_myhead)
	public void onMyHeadClick(View v) {
		// Both popups are anchored to the same top-line view.
		showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
	}

	@OnClick(R.id.setting_mysex)
	public void onMySexClick(View v) {
		showSexPopupWindow(findViewById(R.id.imageview_topline));
	}

	protected void showUserHeadImgPopupWindow(View view) {
		// Registers this activity as the listener, so picks in the popup come back to
		// onUserHeadImgClick.
		final IflyTek_UserHeadImgPopupWindow menuWindow = new IflyTek_UserHeadImgPopupWindow(
				IFlyTek_Register_Activity.this);
		menuWindow
				.setOnSearchPopupWindowClickListener(IFlyTek_Register_Activity.this);
		menuWindow.showPopup(view);
	}

	/**
	 * Each built-in face sets both the drawable and a matching "sys_face_NN.png" tag, so a later
	 * submit sends that name straight to registration without any upload.
	 */
	public void onUserHeadImgClick(View view) {
		switch (view.getId()) {

		case R.id.imageview_head_1:
			imageview_head.setImageResource(R.drawable.iflytek_face_01);
			imageview_head.setTag("sys_face_01.png");
			break;
		case R.id.imageview_head_2:
			imageview_head.setImageResource(R.drawable.iflytek_face_02);
			imageview_head.setTag("sys_face_02.png");
			break;
		case R.id.imageview_head_3:
			imageview_head.setImageResource(R.drawable.iflytek_face_03);
			imageview_head.setTag("sys_face_03.png");
			break;
		case R.id.imageview_head_4:
			imageview_head.setImageResource(R.drawable.iflytek_face_04);
			imageview_head.setTag("sys_face_04.png");
			break;
		case R.id.imageview_head_5:
			imageview_head.setImageResource(R.drawable.iflytek_face_05);
			imageview_head.setTag("sys_face_05.png");
			break;
		case R.id.imageview_head_6:
			imageview_head.setImageResource(R.drawable.iflytek_face_06);
			imageview_head.setTag("sys_face_06.png");
			break;
		case R.id.imageview_head_7:
			imageview_head.setImageResource(R.drawable.iflytek_face_07);
			imageview_head.setTag("sys_face_07.png");
			break;
		case R.id.imageview_head_8:
			imageview_head.setImageResource(R.drawable.iflytek_face_08);
			imageview_head.setTag("sys_face_08.png");
			break;
		case R.id.imageview_head_9:
			imageview_head.setImageResource(R.drawable.iflytek_face_09);
			imageview_head.setTag("sys_face_09.png");
			break;
		case R.id.imageview_head_10:
			imageview_head.setImageResource(R.drawable.iflytek_face_10);
			imageview_head.setTag("sys_face_10.png");
			break;
		case R.id.imageview_head_11:
			imageview_head.setImageResource(R.drawable.iflytek_face_11);
			imageview_head.setTag("sys_face_11.png");
			break;
		case R.id.imageview_head_12:
			imageview_head.setImageResource(R.drawable.iflytek_face_12);
			imageview_head.setTag("sys_face_12.png");
			break;
		case R.id.imageview_head_13:
			imageview_head.setImageResource(R.drawable.iflytek_face_13);
			imageview_head.setTag("sys_face_13.png");
			break;
		case R.id.imageview_head_14:
			imageview_head.setImageResource(R.drawable.iflytek_face_14);
			imageview_head.setTag("sys_face_14.png");
			break;
		case R.id.imageview_head_15:
			imageview_head.setImageResource(R.drawable.iflytek_face_15);
			imageview_head.setTag("sys_face_15.png");
			break;
		case R.id.imageview_head_16:
			imageview_head.setImageResource(R.drawable.iflytek_face_16);
			imageview_head.setTag("sys_face_16.png");
			break;
		// Camera capture writes the picture to the portrait file instead of returning it in the
		// result intent, so request code 1 later crops that same file.
		case R.id.linearlayout_takepic: {
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(Utils.getPortraitFile()));
			startActivityForResult(intentFromCapture, 1);
			break;
		}
		// Gallery pick uses request code 0; the chosen image comes back as the result intent's
		// data URI.
		case R.id.linearlayout_blumsel: {
			Intent intentFromGallery = new Intent();
			// 设置文件类型
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, 0);
			break;
		}
		default:
			break;
		}
	}

	protected void showSexPopupWindow(View view) {
		// Sex picks come back to onSexClick through the listener set here.
		final IflyTek_SexPopupWindow menuWindow = new IflyTek_SexPopupWindow(
				IFlyTek_Register_Activity.this);
		menuWindow
				.setOnSexPopupWindowClickListener(IFlyTek_Register_Activity.this);
		menuWindow.showPopup(view);
	}

	/*
	 * 
	 * 实现OnSexPopupWindowClickListener及其实现函数
	 */
	public void onSexClick(View view) {
		// Only the displayed text changes; views other than the two choices are ignored.
		if (view.getId() == R.id.linearlayout_man) {
			textview_sex.setText("男");

		} else if (view.getId() == R.id.linearlayout_woman) {
			textview_sex.setText("女");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 点击返回键，返回虚化对话框
		if (Activity.RESULT_CANCELED == resultCode) {
			// A cancelled camera, gallery or crop screen reopens the avatar picker so the user can
			// choose again.
			showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
		}
		// 如果返回resultCode==0,则说明用户没有做任何操作返回
		if (resultCode != Activity.RESULT_CANCELED) {
			// Request codes chain the flow: 0 (gallery) and 1 (camera) both lead to the crop
			// screen, which returns as 2 with the cropped bitmap.
			switch (requestCode) {
			case 0:
				startPhotoZoom(data.getData());
				break;

			case 1:
				startPhotoZoom(Uri.fromFile(Utils.getPortraitFile()));
				break;
			case 2:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		// The super call runs after handling in every case, including cancels.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		// A 1:1 aspect with 300x300 output yields a square avatar; "return-data" true asks for the
		// bitmap in the result extras under "data", which getImageToView reads.
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Missing extras or a missing "data" bitmap silently leave the current avatar unchanged.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			if (photo != null) {
				// The saved image's name becomes the new avatar tag, which no longer contains
				// "sys_face_", so asyncUpload will upload it first.
				String imageName = Utils.saveMyBitmap(photo);
				setHeadImage(imageName);
			}
		}
	}

	public void setHeadImage(String imageName) {
		// Displays the saved image through the app's shared bitmap loader.
		App.getInstance().getBitmapUtils()
				.display(imageview_head, imageName);
		imageview_head.setTag("" + imageName);
	}

	public void asyncUpload() {
		// Checks run in a fixed order and stop at the first failure with a toast: phone empty,
		// phone format, password empty, password length, nickname empty, avatar tag, nickname
		// format.
		if (StringUtils.isBlank(edittext_phonenumber.getText().toString())) {
			T.showLong(this, "请输入手机号码!");
			return;
		}
		if (!InputCheck.phoneNumCheck(edittext_phonenumber.getText().toString())) {
			T.showLong(this, "请输入2-16位有效电话号码!");
			return;
		}
		if (StringUtils.isBlank(edittext_pass.getText().toString())) {
			T.showLong(this, "请输入用户密码!");
			return;
		}
		if (!InputCheck.passLengthCheck(edittext_pass.getText().toString())) {
			T.showShort(this, "密码长度在6-16位之间！");
			return;
		}
		if (StringUtils.isBlank(edittext_nickname.getText().toString())) {
			T.showLong(this, "请输入用户昵称!");
			return;
		}
		if (imageview_head.getTag() == null) {
			T.showLong(this, "请选择用户头像!");
			return;
		}

		// The nickname format check comes after the avatar check, so a bad nickname is reported
		// only once an avatar is set.
		if (!InputCheck.nicknameCheck(edittext_nickname.getText().toString())) {
			T.showShort(this, "昵称只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
			return;
		}
		KeyBoardUtils.closeKeybord(edittext_nickname, this);
		KeyBoardUtils.closeKeybord(edittext_phonenumber, this);
		KeyBoardUtils.closeKeybord(edittext_pass, this);
		// Concatenating with "" turns the tag object into the string used for both the branch test
		// and the upload path.
		String filePath = imageview_head.getTag() + "";
		// Built-in faces are recognised only by the "sys_face_" substring in the tag.
		if (filePath.contains("sys_face_")) {
			// 直接调用注册功能
			RequestUserRegist(filePath);
		} else {
			// 需要先上传文件到OSS平台上，然后调用注册功能
			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();
			// The object key is "usr_image_" plus the current time in milliseconds, e.g. a time of
			// 1234567890123 gives "usr_image_1234567890123", so each upload gets a fresh key.
			String tempTime = date.getTime() + "";
			String temp = "usr_image_" + tempTime;
			OSSFile ossFile = ossService.getOssFile(bucket, temp);

			try {
				ossFile.setUploadFilePath(filePath, "raw/binary");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// If the file cannot be opened, registration stops here with a failure toast.
				T.showShort(this, "注册失败");
				return;
			}
			// Asks the SDK to verify the upload with an MD5 checksum.
			ossFile.enableUploadCheckMd5sum();
			// The upload finishes asynchronously; registration starts only from onSuccess, so a
			// failed upload never sends the form.
			ossFile.uploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(final String objectKey) {
					// The upload callback may run off the UI thread, so the registration request
					// is posted to the UI thread rather than sent from here.
					hideProgress();
					Log.d(tag, "onSuccess objectKey:" + objectKey);
					IFlyTek_Register_Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The OSS object key, not the local file name, becomes the headImage
							// value sent to the server.
							RequestUserRegist(objectKey);
						}
					});

				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {

				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.d(tag, "onFailure objectKey:" + objectKey);
					// The toast is posted to the UI thread, as onSuccess posts the registration.
					IFlyTek_Register_Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort(IFlyTek_Register_Activity.this, "注册失败");
						}
					});

				}
			});
		}
	}

	private void RequestUserRegist(String objectKey) {
		// The form sends phone, password and nickname from the fields, empty userSex, birth and
		// token, and the avatar identifier as headImage.
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", edittext_phonenumber.getText().toString());
		params.addBodyParameter("pwd", edittext_pass.getText().toString());
		params.addBodyParameter("userName", edittext_nickname.getText().toString());
		params.addBodyParameter("userSex", "");
		params.addBodyParameter("birth", "");
		params.addBodyParameter("token", "");
		params.addBodyParameter("headImage", "" + objectKey);
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST, "https://twatch.example/v1/user/regist.gz",
						params, new MyRequestCallBack<String>() {

							@Override
							public void onStart() {
								// The progress indicator shown here is hidden in each onSuccess
								// and onFailure branch.
								showProgress();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								hideProgress();
								// A null response is treated as a failure before its result is
								// logged.
								if (responseInfo == null) {
									T.showShort(IFlyTek_Register_Activity.this,
											"注册失败");
									return;
								}
								Log.d(tag, "onSuccessXX result:"
										+ responseInfo.result);
								// Only status 200 counts as success; any other status shows the
								// generic failure toast.
								if (responseInfo.statusCode == 200) {
									T.showShort(IFlyTek_Register_Activity.this,
											"注册成功");
									// The event carries the phone and password just registered,
									// for whoever listens on the app bus, before this screen
									// finishes.
									MainEvent_ResetPass resetPass = new MainEvent_ResetPass(
											"MainEvent_ResetPass", 1);
									resetPass.setPhone(edittext_phonenumber.getText()
											.toString());
									resetPass.setPassword(edittext_pass.getText()
											.toString());
									App.getInstance().getmBus().post(resetPass);
									IFlyTek_Register_Activity.this.finish();
								} else {
									T.showShort(IFlyTek_Register_Activity.this,
											"注册失败");

								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								super.onFailure(error, msg);
								// An exception code of 500 is reported with the
								// phone-already-registered message; every other failure gets the
								// generic failure toast.
								if (error.getExceptionCode() == 500) {
									Log.d(tag, "onFailureXX msg:" + msg);
									hideProgress();
									T.showShort(IFlyTek_Register_Activity.this,
											"该手机号已注册");
								} else {
									Log.d(tag, "onFailureXX msg:" + msg);
									hideProgress();
									T.showShort(IFlyTek_Register_Activity.this,
											"注册失败");
								}
							}
						});
	}
}
