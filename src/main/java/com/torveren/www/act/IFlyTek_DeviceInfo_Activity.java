/*
 * Shows one watch's details and lets the user edit them: its name, sex, SIM number and avatar. The
 * user can also open the watch's QR page, unbind the watch, or open a restore-settings dialog.
 * onCreate reads the WatchListEntity passed under "NORMAL_OBJ", injects the views and fills them
 * through updateData. Popup windows report choices back through the listener interfaces this class
 * implements. The chosen avatar lives in the head ImageView's tag, which asyncUpload reads on
 * Finish: a local file is uploaded to OSS before RequestEditDevDetails posts the edits. Saving,
 * SIM binding and unbinding each post a DeviceListUpdateEvent, and an owner value of "0" switches
 * off restore settings and the sex and SIM edits.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.eventbus.DeviceListUpdateEvent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.GetPathFromUri;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.Utils;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;
import com.torveren.www.popup.IflyTek_ConfirmRestoreSettingPopupWindow;
import com.torveren.www.popup.IflyTek_FieldNNumberPopupWindow;
import com.torveren.www.popup.IflyTek_FieldNamePopupWindow;
import com.torveren.www.popup.IflyTek_SexPopupWindow;
import com.torveren.www.popup.IflyTek_UserHeadImgPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * 设备详情页（手表设备信息）
 */

public class IFlyTek_DeviceInfo_Activity extends Iflytek_BaseActivity implements
		IflyTek_FieldNamePopupWindow.OnFieldNamePopupWindowClickListener, IflyTek_UserHeadImgPopupWindow.OnUserHeadImgPopupWindowClickListener,
		IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener,IflyTek_SexPopupWindow.OnSexPopupWindowClickListener,IflyTek_FieldNNumberPopupWindow.OnFieldNNumberPopupWindowClickListener{
	/**
	 * 上下文对象
	 */
	private  static  IFlyTek_DeviceInfo_Activity  instance =null;

	/**
	 * Returns the activity stored by onCreate or by setInstance, or null if neither has run yet.
	 */
	public static IFlyTek_DeviceInfo_Activity getInstance(){
		return  instance;
	}
	/**
	 * Lets other code replace or clear the static reference that getInstance returns.
	 */
	public static void setInstance(IFlyTek_DeviceInfo_Activity instance) {
		IFlyTek_DeviceInfo_Activity.instance = instance;
	}

	/**
	 * 日志标志
	 */
	private String tag = IFlyTek_DeviceInfo_Activity.class.getSimpleName();

	/**
	 * 阿里云oss，oss（Object Storage Service）对象存储服务
	 * 用户头像存储在这上面
	 */
	private OSSService ossService;
	// 指定上传到这个bucket
	private OSSBucket bucket;

	/**
	 * Besides showing the avatar, its tag holds the current avatar choice that asyncUpload reads.
	 * The tag is a built-in face name, a local file path or null.
	 */
	@ViewInject(R.id.imageview_head)
	private ImageView imageview_head;
	

	@ViewInject(R.id.textview_nickname)
	private TextView textview_nickname;

	@ViewInject(R.id.textview_sex)
	private TextView textview_sex;
	@ViewInject(R.id.textview_sim)
	private TextView textview_sim;
	@ViewInject(R.id.textview_watchnumber)
	private TextView textview_watchnumber;
	@ViewInject(R.id.textview_bindstatus)
	private TextView textview_bindstatus;
	@ViewInject(R.id.arrow_sim)
	private ImageView imgArrowSim;
	@ViewInject(R.id.arrow_sex)
	private ImageView imgArrowSex;

	@ViewInject(R.id.imagebutton_right)
	private ImageButton rightBtn;
	@ViewInject(R.id.linearlayout_restoresetting)
	private LinearLayout LinearLayout_Restoresetting;
	/**
	 * 当前手表实体对象
	 */
	private WatchListEntity watchListEntity = null;

	/**
	 * Copied from the entity in onCreate. Every "0" check in this class compares against this
	 * field, so it must be set before updateData and before any click handler runs.
	 */
	private    String owner="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that getInstance already returns this activity while the
		// base class is setting up.
		instance=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_deviceinfo);
		// The entity is used straight away to read owner, so the launching code must put a
		// WatchListEntity under "NORMAL_OBJ".
		watchListEntity = (WatchListEntity) getIntent().getSerializableExtra(
				"NORMAL_OBJ");
		 owner = watchListEntity.getOwner();
		//xUtils注解注入
		ViewUtils.inject(this);
		//根据不同的设备权限，显示不同的页面（根据角色显示权限）
		if("0".compareTo(owner)==0){
			// Fields marked with ViewInject stay null until ViewUtils.inject has run, so this
			// check must stay after the inject call. GONE removes the restore row from the layout
			// entirely.
			LinearLayout_Restoresetting.setVisibility(View.GONE);
		}

		// 初始化oss参数
		initOSSServiceProvider();

		// 把服务器传过来的数据展示在页面上！
		updateData();
		// Adds this activity to the shared Globe.containers collection that other code keeps.
		Globe.containers.add(this);   //将当前添加到容器内
	}

	/**
	 * 初始化oss参数
	 */
	private void initOSSServiceProvider() {
		// The service and bucket are kept in fields because asyncUpload builds its upload OSSFile
		// from them later.
		ossService = OSSServiceProvider.getService();
		bucket = ossService.getOssBucket("hbx");
	}

	/**
	 * 更新页面显示，把服务器传过来的数据展示在页面上！
	 */
	private void updateData() {
		// With no entity, the views keep their layout defaults.
		if (watchListEntity != null) {
			// 设置昵称
			textview_nickname.setText(StringUtils.getStringValueEx(watchListEntity.getDevname()));
			textview_watchnumber.setText(StringUtils.getStringValueEx(watchListEntity.getWatchId()));
			textview_sim.setText(StringUtils.getStringValueEx(watchListEntity.getPhoneIMS()));
			// A devsex of 1 shows 男 and any other value shows 女. RequestEditDevDetails maps the
			// label back the same way: 男 becomes "1" and anything else becomes "2".
			textview_sex.setText(watchListEntity.getDevsex() == 1 ? "男" : "女");
			
			// 设置头像
			showHeadImg(watchListEntity.getHeadImage());
			// INVISIBLE hides the edit arrows but keeps their space in the row. Owner "0" hides
			// them to match the early exits in onMySexClick and onMySimClick.
			if("0".compareTo(owner)==0){
				imgArrowSex.setVisibility(View.INVISIBLE);
				imgArrowSim.setVisibility(View.INVISIBLE);
			}else {
				imgArrowSex.setVisibility(View.VISIBLE);
				imgArrowSim.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置头像
	 * 
	 * @param headUrl
	 */
	private void showHeadImg(String headUrl) {
		// A blank value keeps the layout's default image and leaves the tag null, so saving
		// without choosing an avatar sends no headImage.
		if (StringUtils.isBlank(headUrl))
			return;
		
		// 如果是系统头像,则显示系统头像
		int headResId = StringUtils.getHeadResIdByString("" + headUrl);
		// A positive resource id means the name matches a built-in face. The tag keeps that name
		// so asyncUpload can resend it; names like those set in onUserHeadImgClick contain "sys_"
		// and take its system branch.
		if (headResId > 0) {
			imageview_head.setImageResource(headResId);
			imageview_head.setTag(headUrl);
			return;
		}			
		
		// 如果是用户自定义的头像,先查找缓存,有则用缓存,没有则在线加载
		// 查找缓存的地址

		String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
		// With no cache folder there is nowhere to store a download, so a custom avatar is not
		// shown. Custom avatars never set the tag in this method, so the tag stays null unless a
		// new avatar is picked.
		if (StringUtils.isBlank(downTempPath)) {
			return;
		}
		
		// 先构建下载任务
		final OSSServiceProvider ossService = OSSServiceProvider.getService();
		// These locals hide the ossService and bucket fields of the same names. They are used only
		// to build the download for this key.
		final OSSBucket bucket = ossService.getOssBucket("hbx");
		final OSSFile bigFile = ossService.getOssFile(bucket, headUrl);
		// 判断文件是否存在
		final String localPath =downTempPath+headUrl;
		File audioFile = new File(localPath);
		// The local path is the folder and the key joined together. A key such as "../x.png" under
		// folder "/cache/" resolves to "/x.png" and is rejected here before any file is read or
		// written.
		if (!isInsideFolder(downTempPath, audioFile)) {
			return;
		}
		// Any file already at the path counts as a cached copy and is shown through BitmapUtils
		// with the head display config.
		if (audioFile.exists()) {
			// 文件已存在,直接在图片控件中显示就可以了
			App.getInstance()
					.getBitmapUtils()
					.display(
							imageview_head,
							localPath,
							App.getInstance().getHeadPicDisplayConfig());
		} else {
			// The download runs in the background and writes to localPath, which also caches it
			// for later visits. The success callback moves back to the UI thread with
			// runOnUiThread before touching the ImageView.
			bigFile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
				@Override
				public void onSuccess(String objectKey, String filePath) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							App.getInstance()
							.getBitmapUtils()
							.display(
									imageview_head,
									localPath,
									App.getInstance().getHeadPicDisplayConfig());
						}
					});
				}

				@Override
				public void onProgress(String objectKey, int byteCount,
                                       int totalSize) {

				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					// On failure the stack trace is printed and the head image keeps whatever it
					// showed before.
					ossException.printStackTrace();
				}
			});
		}
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symlinks. Any IOException gives false.
	 * When folder ends with a separator, the prefix also ends with one: base "/cache" gives prefix
	 * "/cache/", so target "/cache2/x" does not match.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			if (folder.endsWith(File.separator)) {
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 返回
	 * @param view
     */
	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View view) {
		// Closes the page without calling asyncUpload, so label edits not yet saved are dropped.
		finish();
	}

	/**
	 * 完成（设备信息修改完成）
	 * @param view
	 */
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View view) {
		// Disabling the button stops a second tap from starting another upload or request.
		// asyncUpload and the request callbacks set it back to enabled.
		rightBtn.setEnabled(false);
		// 如果有图片头像,需要先上传图片,然后修改设备详情
		asyncUpload();
	}

	@OnClick(R.id.text_watchnumber)
	public  void onWatchNumberClick(View view){

		// The QR page receives the watch id as a String under the same "NORMAL_OBJ" key that this
		// activity uses for its entity.
		if(watchListEntity == null || watchListEntity.getWatchId() == null)
			return;
		//打开二维码页面
		Intent myIntent = new Intent(this, IFlyTek_Qrcode_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("NORMAL_OBJ",
				watchListEntity.getWatchId());
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * 我的头像的点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.linearlayout_myhead)
	public void onMyHeadClick(View view) {
		// Every popup on this page is anchored to the imageview_topline view.
		showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
	}
	@OnClick(R.id.linearlayout_nickname)
	public void onMyNickNameClick(View view) {
		// Name editing is offered for every owner value; owner is passed to the popup along with
		// the current name.
		if (watchListEntity == null || watchListEntity.getDevname()==null)
			return;
		showFieldNamePopupWindow(findViewById(R.id.imageview_topline), R.id.linearlayout_nickname, "手表用户姓名",watchListEntity.getDevname(),owner);
	}
	
	@OnClick(R.id.linearlayout_sex)
	public void onMySexClick(View view) {
		// When owner is "0" the tap does nothing.
		if("0".compareTo(owner)==0){

		}else{
			showSexPopupWindow(findViewById(R.id.imageview_topline),owner);
		}

	}

	/**
	 * The user's choice comes back in onSexClick through the listener set here.
	 */
	protected void showSexPopupWindow(View view,String owner) {
		// 显示窗口
		IflyTek_SexPopupWindow menuWindow = new IflyTek_SexPopupWindow(IFlyTek_DeviceInfo_Activity.this,owner);
		menuWindow.setOnSexPopupWindowClickListener(IFlyTek_DeviceInfo_Activity.this); // 设置回调
		menuWindow.showPopup(view);
	}

	@Override
	public void onSexClick(View view) {
		// Only the label changes here. RequestEditDevDetails reads the label text when the user
		// taps Finish, so nothing reaches the server before that.
		if("0".compareTo(owner)==0){

		}else{
			if (view.getId() == R.id.linearlayout_man) {
				textview_sex.setText("男");
			}else if(view.getId() == R.id.linearlayout_woman){
				textview_sex.setText("女");
			}
		}

	}

	@OnClick(R.id.linearlayout_sim)
	public void onMySimClick(View view) {
		// A watch id is required because DoRequestDeviceBind sends it with the new number.
		if (watchListEntity == null || watchListEntity.getWatchId()==null)
			return;
		if("0".compareTo(owner)==0){

		}else{
			// The field id linearlayout_sim passed here is what onFieldNameClick uses to route the
			// result to DoRequestDeviceBind.
			showFieldNNumberPopupWindow(findViewById(R.id.imageview_topline), R.id.linearlayout_sim, "手表电话号码",StringUtils.getStringValueEx(watchListEntity.getPhoneIMS()),owner);
		}

	}

	@OnClick(R.id.linearlayout_unbindwatch)
	public void onMyUnbindWatchClick(View view) {
		// The result arrives in onConfirmClick.
		showConfirmPopupWindow(findViewById(R.id.imageview_topline));
	}

	@OnClick(R.id.linearlayout_restoresetting)
	public void onMyRestoreSettingClick(View view) {
		showConfirmRestoreSettingPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * No listener is registered here; the popup receives the entity and handles its own
	 * confirmation.
	 */
	protected void showConfirmRestoreSettingPopupWindow(View view) {
		// 显示窗口
		IflyTek_ConfirmRestoreSettingPopupWindow menuWindow = new IflyTek_ConfirmRestoreSettingPopupWindow(IFlyTek_DeviceInfo_Activity.this);
		menuWindow.setWatchListEntity(watchListEntity);
		menuWindow.showPopup(view);
	}


	/**
	 * onclickId is passed back to onFieldNameClick so it can tell which row the text was entered
	 * for.
	 */
	protected void showFieldNamePopupWindow(View view,int onclickId, String title,String originValue,String owner) {
		// 显示窗口
		IflyTek_FieldNamePopupWindow menuWindow = new IflyTek_FieldNamePopupWindow(IFlyTek_DeviceInfo_Activity.this, title,owner);
		menuWindow.setEditText(originValue);
		menuWindow.setOnClickRID(onclickId);
		menuWindow.setOnNicknamePopupWindowClickListener(IFlyTek_DeviceInfo_Activity.this); // 设置回调
		menuWindow.showPopup(view);
	}

	/**
	 * Same setup as the name popup. The number entered comes back with the linearlayout_sim id,
	 * which onFieldNameClick handles.
	 */
	protected void showFieldNNumberPopupWindow(View view,int onclickId, String title,String originValue,String owner) {
		// 显示窗口
		IflyTek_FieldNNumberPopupWindow menuWindow = new IflyTek_FieldNNumberPopupWindow(IFlyTek_DeviceInfo_Activity.this, title,owner);
		menuWindow.setEditText(originValue);
		menuWindow.setOnClickRID(onclickId);
		menuWindow.setOnNNumberPopupWindowClickListener(IFlyTek_DeviceInfo_Activity.this); // 设置回调
		menuWindow.showPopup(view);
	}

	/**
	 * 姓名或电话号码修改确定
	 */
	@Override
	public void onFieldNameClick(View view,int onclickId,String content) {
		// A name that passes the check only updates the label, and it is saved when Finish is
		// tapped. A failing name shows the hint and leaves the label unchanged. A SIM number is
		// sent to the server at once, without waiting for Finish.
		if(onclickId==R.id.linearlayout_nickname){
			if (!InputCheck.nicknameCheck(content)) {
				T.showShort(IFlyTek_DeviceInfo_Activity.this,
						"姓名只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
			}
			else{
				textview_nickname.setText(content);
			}

		}else if(onclickId==R.id.linearlayout_sim){
			DoRequestDeviceBind(content);
		}

	}

	protected void showUserHeadImgPopupWindow(View view) {
		// 显示窗口
		IflyTek_UserHeadImgPopupWindow menuWindow = new IflyTek_UserHeadImgPopupWindow(IFlyTek_DeviceInfo_Activity.this);
		menuWindow.setOnSearchPopupWindowClickListener(IFlyTek_DeviceInfo_Activity.this); // 设置回调
		menuWindow.showPopup(view);
	}

	/**
	 * 头像点击事件的回调
	 */
	@Override
	public void onUserHeadImgClick(View view) {
		// Each built-in face sets the drawable and tags the image with its "sys_" name, which
		// asyncUpload sends unchanged. The last two cases start the camera (request 1) or the
		// gallery (request 0), and their results go through onActivityResult into the crop step.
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

		case R.id.linearlayout_takepic:
			// 调用系统相机拍照
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full-size picture to this file.
			// onActivityResult reads the file back from the same path under request code 1.
			intentFromCapture.putExtra(
					MediaStore.EXTRA_OUTPUT, // 指定存储路径，这样就可以保存原图了
					Uri.fromFile(Utils.getPortraitFile()));
			startActivityForResult(intentFromCapture, 1);
			break;

		case R.id.linearlayout_blumsel:
			// 激活系统图库，选择一张图片
			Intent intentFromGallery = new Intent();
			// 开启Pictures画面Type设定为image
			intentFromGallery.setType("image/*");
			// Request code 0 marks a gallery pick in onActivityResult.
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, 0);
			break;
		}
	}
	
	/**
	 * 设置确定对话框
	 */
	protected void showConfirmPopupWindow(View view) {
		// Labels for the confirm and cancel buttons of the unbind dialog.
		String finshText = "解绑";
		String cancelText = "取消";
		
		// 显示窗口
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(IFlyTek_DeviceInfo_Activity.this, finshText, cancelText);
		menuWindow.setOnConfirmPopupWindowClickListener(IFlyTek_DeviceInfo_Activity.this); // 设置回调
		menuWindow.showPopup(view);
	}

	/**
	 * 对话框回调
	 */
	@Override
	public void onConfirmClick(View view) {
		// Only the finish button starts the unbind request; any other view id does nothing here.
		if (view.getId() == R.id.relativelayout_finish) {
			// 解绑手表
			DoRequestUserDelWatch();
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 0 for the gallery, 1 for the camera and 2 for the crop. A cancelled
		// result from any of them reopens the avatar picker, so cancelling the crop returns the
		// user to the face list.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0: // 相册
				// A gallery pick reports its image as the Uri in data.
				startPhotoZoom(data.getData());
				break;

			case 1: // 拍照
				// The camera picture is read from the file passed as EXTRA_OUTPUT, not from data.
				startPhotoZoom(Uri.fromFile(Utils.getPortraitFile()));
				break;

			case 2: // 预览图片
				// The crop step returns its bitmap in the extras because startPhotoZoom asks for
				// return-data.
				if (data != null) {
					// 获取图片设置头像
					getImageToView(data);
				}
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// 取消时重新显示头像选择窗口
			showUserHeadImgPopupWindow(findViewById(R.id.imageview_topline));
		}
		// Calls the base class after this page's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		String filepath = GetPathFromUri.getPath(this, uri);
		Uri uri1 = Uri.parse("file://" + filepath);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri1, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// The crop is square (aspect 1:1) at 300 by 300 pixels. With return-data set, the bitmap
		// comes back under the "data" extra, which getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 获取图片设置头像
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// If there are no extras or no bitmap, the avatar stays as it was.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				// The name returned by saveMyBitmap becomes the tag. It has no "sys_", so
				// asyncUpload treats it as a local file to upload.
				String imageName = Utils.saveMyBitmap(photo);
				setHeadImage(imageName);
			}
		}
	}
	
	/**
	 * 设置头像
	 * 
	 * @param headPicFileName
	 */
	public void setHeadImage(String headPicFileName) {
		// The tag is set after the image is shown, so asyncUpload will upload this file on the
		// next save.
		App.getInstance().getBitmapUtils()
				.display(imageview_head, headPicFileName);
		imageview_head.setTag(headPicFileName);
	}
	
	/**
	 * 异步上传阿里云
	 */
	public void asyncUpload() {
		// A null tag means no avatar was chosen, so the edit is sent without headImage. The button
		// is enabled again right away, before the response arrives.
		if (imageview_head.getTag() == null) {
			// 用户未选择头像的情况
			RequestEditDevDetails("" , true);
			rightBtn.setEnabled(true);
		}else {
			String filePath = "" + imageview_head.getTag();
			
			// A blank tag asks the user to choose an avatar. A tag containing "sys_" is a built-in
			// face name sent as is. Anything else is a local file that is uploaded first.
			if(StringUtils.isBlank(filePath)){
				T.showLong(this, "请选择手表头像!");
				rightBtn.setEnabled(true);
			}else if (filePath.contains("sys_")){
				// 系统头像
				RequestEditDevDetails(filePath , false);
				rightBtn.setEnabled(true);
			} else {
				// 用户自定义头像
				
				Calendar cal = Calendar.getInstance();
				Date date = cal.getTime();
				// The epoch milliseconds give each save a new object key, "usr_image_" followed by
				// the number, so an upload does not replace an earlier one.
				String tempTime = "" + date.getTime();
				final String temp = "usr_image_" + tempTime;	
				final OSSFile ossFile = ossService.getOssFile(bucket, temp);
				
				try {
					// If the local file cannot be opened, no upload or edit request is made and
					// the button is enabled again.
					ossFile.setUploadFilePath(filePath, "raw/binary");
				} catch (FileNotFoundException e) {
					e.printStackTrace();			
					rightBtn.setEnabled(true);
					return;
				}
				// The upload is made with MD5 checking turned on.
				ossFile.enableUploadCheckMd5sum();

				// Each callback switches to the UI thread with runOnUiThread before touching the
				// progress view, toasts or the button.
				ossFile.uploadInBackground(new SaveCallback() {
					@Override
					public void onSuccess(String objectKey) {
						runOnUiThread(new Runnable() {																	
							@Override
							public void run() {	
								hideProgress();
								// The key of the stored object becomes the headImage value. The
								// button is enabled again by RequestEditDevDetails's callbacks.
								RequestEditDevDetails(objectKey, false);
							}
						});													
					}

					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Called on every progress report; the success callback hides the
								// progress view before sending the edit.
								showProgress();
							}
						});
					}

					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								T.showShort(IFlyTek_DeviceInfo_Activity.this, "手表信息修改失败");
								rightBtn.setEnabled(true);
							}
						});	
					}
				});		
			}		
		}
		
	}
	
	/**
	 * 修改设备详情
	 * 
	 * @param objectKey
     * @param objectKeyDisable true表示不提交头像
     *
	 */
	private void RequestEditDevDetails(String objectKey , boolean objectKeyDisable) {
		// The name and sex come from the current label text rather than the entity, so edits made
		// earlier through the popups are sent here.
		if (watchListEntity == null)
			return;
		
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("userid", "" + App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
		params.addBodyParameter("nikname", "" + textview_nickname.getText().toString());
		// Maps the sex label 男 to "1" and anything else to "2", the same mapping updateData uses.
		params.addBodyParameter("devsex", "男".compareTo(""+textview_sex.getText())==0?"1":"2");
		// headImage is added only when objectKeyDisable is false.
		if(!objectKeyDisable)
			params.addBodyParameter("headImage", "" + objectKey);
		params.addBodyParameter("token", "");
		
		App.getInstance()
		.getHttp()
		.send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/user/editmywatchdetail.gz" ,
				params,
						new MyRequestCallBack<String>() {
							@Override
							public void onStart() {
								// 圆圈进度条
								showProgress();
							}
							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								hideProgress();
								rightBtn.setEnabled(true);
								if (responseInfo == null) {
									T.showShort(
											IFlyTek_DeviceInfo_Activity.this,
											"手表信息修改失败");
									return;
								}
								// Only the HTTP status is checked; the response body is not read,
								// so any 200 counts as success.
								if (responseInfo.statusCode != 200) {
									T.showShort(
											IFlyTek_DeviceInfo_Activity.this,
											"手表信息修改失败");
								} else {
									T.showShort(
											IFlyTek_DeviceInfo_Activity.this,
											"手表信息修改成功");
									// 将最新信息保存在内存中
									watchListEntity.setHeadImage(""+objectKey);
									watchListEntity.setDevname(""+textview_nickname.getText().toString());
									//刷新列表
									postEventToDeviceList();
									// The page closes only on success; after a failure it stays
									// open and the button is enabled again for another try.
									finish();
								}
							}
							@Override
							public void onFailure(HttpException error,
												  String msg) {
								super.onFailure(error, msg);
								hideProgress();
								rightBtn.setEnabled(true);
								T.showShort(
										IFlyTek_DeviceInfo_Activity.this,
										"手表信息修改失败");
							}
						});
		
	}

	/**
	 * Posts an update event with name "SubEvent_UpdateDevList", code 1 and object "sub" on the
	 * app's event bus, for subscribers to DeviceListUpdateEvent.
	 */
	private  void postEventToDeviceList(){
		DeviceListUpdateEvent event = new DeviceListUpdateEvent("SubEvent_UpdateDevList", 1);
		event.setObject("sub");
		//更新列表
		App.getInstance().getmBus().post(event);
	}

	/**
	 * 解绑手表
	 */
	public void DoRequestUserDelWatch() {
		// Called only after the user confirms in onConfirmClick.
		if (watchListEntity==null) {
			return;
		}
		
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");
		
		App.getInstance()
		.getHttp()
		.send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/user/delwatch.gz" ,
				params, 
				new MyRequestCallBack<String>() {
					@Override
					public void onStart() {
						// 圆圈进度条
						showProgress();
					}
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideProgress();
						
						if (responseInfo == null) {
							T.showShort(
									IFlyTek_DeviceInfo_Activity.this,
									"删除手表失败");
							return;
						}
						if (responseInfo.statusCode != 200) {
							T.showShort(
									IFlyTek_DeviceInfo_Activity.this,
									"删除手表失败");
						} else {		
							//刷新列表
							postEventToDeviceList();
							//同时删除该手表的电子围栏数据
							try{
								// After the server confirms the unbind, all local
								// DianZiWeiLanEntity rows with this watchId are looked up and
								// deleted. A database error is only printed, and the page still
								// closes.
								App.getInstance()
										.getDbUtils()
										.deleteAll(App.getInstance()
												.getDbUtils()
												.findAll(
														Selector.from(DianZiWeiLanEntity.class)
																.where("watchId","=",""+watchListEntity.getWatchId())));
							}catch (DbException e){
								e.printStackTrace();
							}
							finish();
						}								
							
	
					}
					@Override
					public void onFailure(HttpException error,
										  String msg) {
						super.onFailure(error, msg);
						hideProgress();
						// Logs the extern exception string and message under the "errordelwatch"
						// tag.
						Log.d("errordelwatch", error.getExternExceptionString()+"  "+msg);

						T.showShort(
								IFlyTek_DeviceInfo_Activity.this,
								"删除手表失败");
					}
				});

	}

	/**
	 * 手表绑定电话卡
	 */
	public void DoRequestDeviceBind(String szBindSimcar) {
		// A blank number is ignored without any message to the user.
		if (watchListEntity==null || StringUtils.isBlank(szBindSimcar)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", watchListEntity.getWatchId());
		params.addBodyParameter("szBindSimcar", szBindSimcar);
		// Sends the name stored in the entity, not a name that has been edited in the label but
		// not yet saved.
		params.addBodyParameter("szNickName", watchListEntity.getDevname());
		params.addBodyParameter("token", "");

		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://api.example/v1/device/bind_yb.gz",
						params,
						new MyRequestCallBack<String>() {
							@Override
							public void onStart() {
								// 圆圈进度条
								showProgress();
							}
							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								hideProgress();

								if (responseInfo == null) {
									T.showShort(
											IFlyTek_DeviceInfo_Activity.this,
											"SIM卡绑定失败");
									return;
								}
								if (responseInfo.statusCode != 200) {
									T.showShort(
											IFlyTek_DeviceInfo_Activity.this,
											"SIM卡绑定失败");
								} else {
									// On success the label and the entity show the new number and
									// the list is refreshed. Unlike a save, this page stays open.
									textview_sim.setText(szBindSimcar);
									watchListEntity.setPhoneIMS(szBindSimcar);
									//刷新列表
									postEventToDeviceList();
								}


							}
							@Override
							public void onFailure(HttpException error,
												  String msg) {
								super.onFailure(error, msg);
								hideProgress();

								T.showShort(
										IFlyTek_DeviceInfo_Activity.this,
										"SIM卡绑定失败");
							}
						});

	}



}
