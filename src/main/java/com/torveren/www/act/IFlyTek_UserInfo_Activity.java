/*
 * Shows and edits the logged-in user's profile: nickname, phone number and head image. On creation
 * it binds views, opens a storage bucket and fills the screen from the stored login result,
 * downloading a custom head image into a temp folder when it is not cached. The head image view's
 * tag carries the chosen image through the flow: a preset name, a saved local file from the
 * camera, gallery and crop chain, or a stored key. Saving checks the fields, uploads a custom
 * image to the bucket under a new key if needed, then posts the profile to the server and, on HTTP
 * 200, writes the name and image back to the app state and closes.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.GetPathFromUri;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.Utils;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.popup.IflyTek_FieldNamePopupWindow;
import com.torveren.www.popup.IflyTek_ModifypassPopupWindow;
import com.torveren.www.popup.IflyTek_UserHeadImgPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives click callbacks from the head image, field name and modify password popups it opens,
 * passing itself as their listener.
 */
public class IFlyTek_UserInfo_Activity extends Iflytek_BaseActivity implements
	IflyTek_UserHeadImgPopupWindow.OnUserHeadImgPopupWindowClickListener,
	IflyTek_FieldNamePopupWindow.OnFieldNamePopupWindowClickListener,
	IflyTek_ModifypassPopupWindow.OnModifyPassPopupWindowClickListener
{
	/**
	 * Its tag holds the current head image identity, which asyncUpload reads to decide whether to
	 * upload.
	 */
	@ViewInject(R.id.imageview_head)
	private RoundImageView imageview_head;

	@ViewInject(R.id.textview_nickname)
	private TextView textview_nickname;

	@ViewInject(R.id.textview_phonenumber)
	private TextView textview_phonenumber;
	
	private String tag=IFlyTek_UserInfo_Activity.class.getSimpleName();
	
	/**
	 * Both are set by initOSSServiceProvider and shared by showHeadImg (download) and asyncUpload
	 * (upload).
	 */
	private OSSService ossService;
	private OSSBucket bucket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_userinfo);
		// Binds the @ViewInject fields and @OnClick methods, so it must follow setContentView,
		// which creates those views.
		ViewUtils.inject(this);
		// Must run before updateData, because showHeadImg uses ossService and bucket.
		initOSSServiceProvider();
		updateData();
		// Registers this activity in the shared container list held by Globe.
		Globe.containers.add(this);

	}

	
	private void initOSSServiceProvider(){
		ossService = OSSServiceProvider.getService();
		bucket = ossService.getOssBucket("hbx");
	}
	
	
	@OnClick(R.id.imagebtn_topbar_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}
	@OnClick(R.id.imagebtn_topbar_right)
	public void onImageButtonRightClick(View v) {
		// Nothing is saved until this button is pressed; popup edits only change the views.
		asyncUpload();
	}

	/**
	 * 更新用户数据
	 */
	private void updateData() {
		// With no app instance or login result, the views keep their layout defaults.
		if (App.getInstance()!=null&&App.getInstance().getLoginResult(this)!=null) {
			textview_nickname.setText(StringUtils.getStringValueEx(
					App.getInstance().getLoginResult(this).getUserName()));
			textview_phonenumber.setText(StringUtils.getStringValueEx(
					App.getInstance().getLoginResult(this).getLoginPhone()));
			showHeadImg();
		}
	}

	
	private void showHeadImg(){
		String headUrl = App.getInstance().getLoginResult(this).getHeadImage();
		if (!StringUtils.isBlank(headUrl)) {
			// A positive resource id means the value names a bundled face, so no download is
			// needed; otherwise the value is treated as a key in the bucket.
			int headResId=StringUtils.getHeadResIdByString(""+headUrl);
			if(headResId>0){
				imageview_head.setImageResource(headResId);
				imageview_head.setTag(headUrl);
			}
			else{
				String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
				// With no temp folder, the head image is left as it is.
				if (!StringUtils.isBlank(downTempPath)) {
					OSSFile bigfile= ossService.getOssFile(bucket, headUrl);
					// The cache path is the folder plus the key, e.g. folder "/tmp/" and key
					// "usr_image_12345" give "/tmp/usr_image_12345".
					final String localPath = downTempPath + headUrl;
					File headFile = new File(localPath);
					if (headFile.exists()) {
						App.getInstance().getBitmapUtils().display(imageview_head, localPath, App.getInstance().getHeadPicDisplayConfig());
					} 
					else {
						// The download callback can arrive off the main thread, so the view update
						// is posted to the UI thread.
						bigfile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
							
							@Override
							public void onSuccess(String objectKey, String filePath) {
								runOnUiThread(new Runnable() {
									public void run() {
										App.getInstance().getBitmapUtils().display(imageview_head, localPath, App.getInstance().getHeadPicDisplayConfig());
									}
								});
							}
							
							@Override
							public void onProgress(String objectKey, int byteCount, int totalSize) {}
							
							@Override
							public void onFailure(String objectKey, OSSException ossException) {
								// On failure the error is only printed and the view keeps its
								// current image.
								ossException.printStackTrace();
							}
						});
					}
				}
			}
		}
	}
	
	
	@OnClick(R.id.relativelayout_head)
	public void onMyHeadClick(View v) {
		showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
	}
	
	@OnClick(R.id.relativelayout_nickname)
	public void onMyNicknameClick(View v) {
		// Passes the shown nickname so the popup starts with it filled in.
		showNicknamePopupWindow(findViewById(R.id.imageview_topline),""+textview_nickname.getText());
	}

	@OnClick(R.id.relativelayout_modifypass)
	public void onMyModifyPassClick(View v) {
		showModifyPassPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * 显示修改用户头像PopupWindow
	 * 
	 * @param view
	 */
	protected void showUserHeadImgPopupWindow(View view) {

		IflyTek_UserHeadImgPopupWindow menuWindow = new IflyTek_UserHeadImgPopupWindow(
				this);
		// 设置监听
		menuWindow.setOnSearchPopupWindowClickListener(this);
		menuWindow.showPopup(view);

	}

	/**
	 * 显示修改用户昵称PopupWindow
	 * 
	 * @param view
	 */
	protected void showNicknamePopupWindow(View view,String oldNickName) {

		IflyTek_FieldNamePopupWindow menuWindow = new IflyTek_FieldNamePopupWindow(
				this, "用户昵称");
		menuWindow.setEditText(oldNickName);
		// 设置监听
		menuWindow.setOnNicknamePopupWindowClickListener(this);
		menuWindow.showPopup(view);

	}


	/**
	 * 显示修改用户手机号码PopupWindow
	 * 
	 * @param view
	 */
	protected void showPhoneNumberPopupWindow(View view) {

		IflyTek_FieldNamePopupWindow menuWindow = new IflyTek_FieldNamePopupWindow(
				this, "手机号码");
		// 设置监听
		menuWindow.setOnNicknamePopupWindowClickListener(this);
		menuWindow.showPopup(view);

	}

	/**
	 * 显示修改密码PopupWindow
	 * 
	 * @param view
	 */
	protected void showModifyPassPopupWindow(View view) {

		IflyTek_ModifypassPopupWindow menuWindow = new IflyTek_ModifypassPopupWindow(
				this);
		// 设置监听
		menuWindow.setOnModifyPassPopupWindowClickListener(this);
		menuWindow.showPopup(view);

	}

	/**
	 * 用户头像PopupWindow中点击事件
	 * @param view
	 */
	@Override
	public void onUserHeadImgClick(View view) {
		// Each preset face sets its drawable and a "sys_face_NN.png" tag; asyncUpload sends such
		// tags to the server without uploading.
		switch (view.getId()) {
			case R.id.imageview_head_1://头像1
				imageview_head.setImageResource(R.drawable.iflytek_face_01);
				imageview_head.setTag("sys_face_01.png");
			break;

			case R.id.imageview_head_2://头像2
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
			case R.id.linearlayout_takepic://拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to the portrait file; onActivityResult reads it back
				// from there for request code 1.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getPortraitFile()));
				// The screen is hidden while the camera or gallery is open; onActivityResult shows
				// it again.
				setVisible(false);
				startActivityForResult(intentFromCapture, 1);
			break;

			case R.id.linearlayout_blumsel://从相册中选择
				
				// Request code 0 marks a gallery pick, whose result Uri comes back in the returned
				// intent.
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				setVisible(false);
				startActivityForResult(intentFromGallery, 0);
				Log.d("test", "intent  " + intentFromGallery.getData());
				break;
			default:
				
				break;
		}
		
	}

	/**
	 * 用户昵称PopupWindow中点击事件
	 * @param view
	 * @param onclickId
	 * @param content
	 */
	@Override
	public void onFieldNameClick(View view, int onclickId, String content) {
		// Blank input is ignored, so the old nickname stays.
		if (!StringUtils.isBlank(content)) {
			textview_nickname.setText(StringUtils.getStringValueEx(content));
		}

	}

	/**
	 * 用户修改密码PopupWindow中点击事件
	 * @param view
	 */
	@Override
	public void onModifyPassClick(View view) {
		
	}
	
	/**
	 * 接收拍照或图库中的返回图片
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called for all three request codes: 0 gallery, 1 camera, 2 crop.
		setVisible(true);

		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				startPhotoZoom(data.getData());
				break;
			case 1:

				File temp = Utils.getPortraitFile();
				// The camera result is taken from the file it was told to write, not from the
				// returned intent.
				startPhotoZoom(Uri.fromFile(temp));
				break;

			case 2:
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Cancelling any step reopens the head image picker.
			showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		
		// The content Uri is turned into a file path and back into a file Uri before it is handed
		// to the crop action.
		String filepath = GetPathFromUri.getPath(this, uri);
		Uri fileuri = Uri.parse("file://"+filepath);
	
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fileuri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Asks the crop action to return the 300 by 300, 1:1 bitmap inside the result extras,
		// which getImageToView reads as "data".
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	private void getImageToView(Intent data) {
		Log.d("test", "getImagetoview");
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				// The saved name becomes the tag, so a later save uploads this file.
				String imageName=Utils.saveMyBitmap(photo);
				setHeadImage(imageName);
			}
		}
	}
	
	public void setHeadImage(String imageName){
		App.getInstance().getBitmapUtils().display(imageview_head, imageName);
		imageview_head.setTag(""+imageName);
	}
	
	  
    public void asyncUpload() {  
    	
    	// Checks run in order nickname, phone, head image, and the first failure shows its toast
    	// and stops.
    	if(StringUtils.isBlank(textview_nickname.getText().toString())){
			T.showLong(this,
					"请输入昵称!");
    		return;
    	}
    	if(StringUtils.isBlank(textview_phonenumber.getText().toString())){
			T.showLong(this,
					"请输入手机号码!");
    		return;
    	}
    	// A null tag becomes the string "null" here.
    	String filePath=""+imageview_head.getTag();
    	if(StringUtils.isBlank(filePath)){
			T.showLong(this,
					"请选择用户头像!");
    		return;
    	}
    	if(imageview_head.getTag()!=null){
    		// Any tag containing "sys_" is a preset face and is sent as is.
    		if(filePath.contains("sys_")){//系统图片不用上传阿里云,直接提交服务器
    			RequestUserEditInfo(filePath,false);
        		return;
    		}
		}
    	else{
    		// With no tag at all, the request leaves the head image field out.
    		RequestUserEditInfo("",true);
    		return;
    	}
    	Calendar cal=Calendar.getInstance();    
	    Date date=cal.getTime();  
	    // The key is the current time in milliseconds, e.g. 12345 gives "usr_image_12345".
	    String tempTime=""+date.getTime();
	    String temp="usr_image_"+tempTime;
	    final OSSFile bigFile = ossService.getOssFile(bucket, temp);  
	    try {  
	    	// If the local file is missing, nothing is uploaded or sent and a failure toast is shown.
	    	bigFile.setUploadFilePath(filePath, "raw/binary");  
	    } catch (FileNotFoundException e) {  
	    	e.printStackTrace();  
	    	T.showShort(this, "用户信息修改失败");
	    	return;  
	    }  
	    // The upload is checked against an MD5 sum of the file.
	    bigFile.enableUploadCheckMd5sum();  
	    bigFile.uploadInBackground(new SaveCallback() {  
	        
	        @Override  
	        public void onSuccess(final String objectKey) {  
	        	runOnUiThread(new Runnable() {  
	        		public void run() {  
	                    // The uploaded key becomes the headImage value sent to the server.
	                    RequestUserEditInfo(objectKey,false);
	        		};  
	        	});  
	        }  

	        @Override  
	        public void onProgress(String objectKey, int byteCount, final int totalSize) {
	        	runOnUiThread(new Runnable() {  
	        		public void run() { 
	        			// Shown on every progress callback; it is hidden by the upload failure or
	        			// by the server request's callbacks.
	        			showProgress(); 
	                    
	        		};  
	        	});  
	        }  

	        @Override  
	        public void onFailure(String objectKey, OSSException ossException) {  
	        	runOnUiThread(new Runnable() {  
	        		public void run() {  
	        			hideProgress();
	        			T.showShort(IFlyTek_UserInfo_Activity.this,
	        					"用户信息修改失败");
	        		};  
	        	});  
	           
	        }  
	    });  
    }
 

	private void RequestUserEditInfo(final String objectKey,final boolean objectKeyDisable) {
		Log.d(tag, "RequestUserEditInfo");
		RequestParams params = new RequestParams();
		// The user id comes from the stored login result, and the name comes from the view, which
		// may have been edited.
		params.addBodyParameter("userid", ""+App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("userName", ""+textview_nickname.getText().toString());
		// objectKeyDisable true means no headImage field is sent, and the stored head image is
		// kept on success.
		if(!objectKeyDisable){
			params.addBodyParameter("headImage", ""+objectKey);
		}
		// The token is always sent empty.
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/user/editinfo.gz", params, new MyRequestCallBack<String>() {

			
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
				hideProgress();
				// A null response or any status other than 200 counts as failure and leaves the
				// stored profile unchanged.
				if(responseInfo==null){
					T.showShort(IFlyTek_UserInfo_Activity.this,
							"用户信息修改失败");
				}
				else if(responseInfo.statusCode!=200){
					T.showShort(IFlyTek_UserInfo_Activity.this,
							"用户信息修改失败");
					return ;
				}
				else{
					T.showShort(IFlyTek_UserInfo_Activity.this,
							"用户信息修改成功");
					if(!objectKeyDisable){
						// Saves the new head image only when one was sent, so a later updateData
						// shows it.
						App.getInstance().setHeadImage(IFlyTek_UserInfo_Activity.this,objectKey);
					}
					App.getInstance().setUserName(IFlyTek_UserInfo_Activity.this,""+textview_nickname.getText().toString());
					// Refreshes the views from the updated app state just before the screen
					// closes.
					updateData();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_UserInfo_Activity.this,
						"用户信息修改失败");
			}
			
		});
	}
}
