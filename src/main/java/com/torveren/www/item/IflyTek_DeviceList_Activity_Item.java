/*
 * Shows one watch as a device-list row: a battery icon and text colour chosen by charge and online
 * state, name and online label, a head image, and a check mark when the watch id matches the
 * stored selected-device id. The head image comes from a built-in resource when the URL maps to
 * one, otherwise from a file already in a temp folder, otherwise from a background object-storage
 * download. A finished download is not drawn here; its file path and the head view's tag are
 * posted to the list activity's handler. The edit icon hands the bound entity back to the
 * activity.
 */
package com.torveren.www.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.SPUtils;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.act.IFlyTek_DeviceList_Activity;
import com.torveren.www.bean.WatchListEntity;

import java.io.File;
import java.io.IOException;

public class IflyTek_DeviceList_Activity_Item extends LinearLayout
{
    private String tag = IflyTek_DeviceList_Activity_Item.class.getSimpleName();
    private IFlyTek_DeviceList_Activity context = null;
    /**
     * Entity bound by the last setContent; the edit click passes it to the activity.
     */
    private WatchListEntity content = null;

	@ViewInject(R.id.imageview_sel)
	private ImageView imageview_sel;
	@ViewInject(R.id.imageview_head)
	private RoundImageView imageview_head;
	@ViewInject(R.id.textview_name)
	private TextView textview_name;
	@ViewInject(R.id.textview_online)
	private TextView textview_online;
	@ViewInject(R.id.textview_battery)
	private TextView textview_battery;
	@ViewInject(R.id.imageview_battery)
	private ImageView imageview_battery;
	@ViewInject(R.id.imageview_edit)
	private ImageView imageview_edit;
	
    public IflyTek_DeviceList_Activity_Item(IFlyTek_DeviceList_Activity context)
    {
        super(context);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater layouter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layouter.inflate(R.layout.iflytek_activity_devicelist_item,this);
		ViewUtils.inject(this, v);
    }
    
    public void setContent(WatchListEntity obj)
    {
		content = obj;
        if(content != null){
        	// An online value of 0 means offline; any other value is treated as online.
        	boolean isOffLine = (obj.getOnline() == 0) ? true : false;
			if(isOffLine){
				// Charge picks one of six icons: up to 5, above 5 and below 21, 21 to below 41, 41
				// to below 61, 61 to below 81, and the rest; e.g. 37 picks the 02 icon. Offline
				// rows use the _off icons and one fixed text colour.
				if(obj.getElectricity() <= 5) {
					imageview_battery.setImageResource(R.drawable.iflytek_power_00_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
				else if(obj.getElectricity() > 5 && obj.getElectricity() < 21){
					imageview_battery.setImageResource(R.drawable.iflytek_power_01_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
				else if(obj.getElectricity() >= 21 && obj.getElectricity() < 41){
					imageview_battery.setImageResource(R.drawable.iflytek_power_02_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
				else if(obj.getElectricity() >= 41 && obj.getElectricity() < 61){
					imageview_battery.setImageResource(R.drawable.iflytek_power_03_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
				else if(obj.getElectricity() >= 61 && obj.getElectricity() < 81){
					imageview_battery.setImageResource(R.drawable.iflytek_power_04_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
				else{
					imageview_battery.setImageResource(R.drawable.iflytek_power_05_off);
					textview_battery.setTextColor(Color.rgb(181, 181, 181));
				}
			}
			else {
				// Online rows use the coloured icons; a charge below 21 gets one text colour and
				// 21 or more another, so 20 and 21 differ.
				if(obj.getElectricity() <= 5) {
					imageview_battery.setImageResource(R.drawable.iflytek_power_00); 
					textview_battery.setTextColor(Color.rgb(229, 3, 23));
				}
				else if(obj.getElectricity() > 5 && obj.getElectricity() < 21){
					imageview_battery.setImageResource(R.drawable.iflytek_power_01); 
					textview_battery.setTextColor(Color.rgb(229, 3, 23));
				}
				else if(obj.getElectricity() >= 21 && obj.getElectricity() < 41){
					imageview_battery.setImageResource(R.drawable.iflytek_power_02);
					textview_battery.setTextColor(Color.rgb(144, 195, 32));
				}
				else if(obj.getElectricity() >= 41 && obj.getElectricity() < 61){
					imageview_battery.setImageResource(R.drawable.iflytek_power_03);
					textview_battery.setTextColor(Color.rgb(144, 195, 32));
				}
				else if(obj.getElectricity() >= 61 && obj.getElectricity() < 81){
					imageview_battery.setImageResource(R.drawable.iflytek_power_04);
					textview_battery.setTextColor(Color.rgb(144, 195, 32));
				}
				else{
					imageview_battery.setImageResource(R.drawable.iflytek_power_05); 
					textview_battery.setTextColor(Color.rgb(144, 195, 32));
				}
			}
        	String headUrl = obj.getHeadImage();
			showHeadImg(headUrl, isOffLine);
            
            textview_battery.setText(""+obj.getElectricity() + "%");
            textview_name.setText(StringUtils.getStringValueEx(obj.GET_NICK_NAME()));
			textview_name.setTextColor(isOffLine ? Color.rgb(181, 181, 181) : Color.rgb(250, 145, 1));
            textview_online.setText(isOffLine ? "离线" : "在线");
            textview_online.setTextColor(isOffLine ? Color.rgb(181, 181, 181) : Color.rgb(250, 145, 1));
            
			//当前所选中设备的id
            String defaultDeviceID = ""+SPUtils.get(context,"STP_HOME_DEV_ID","");
            // Rows whose watch id equals the stored id, ignoring case, show the check mark; others
            // use INVISIBLE, which hides it but keeps its layout space.
            if(defaultDeviceID.compareToIgnoreCase(obj.getWatchId()) == 0){
            	//当前所选中设备勾选状态
                imageview_sel.setVisibility(View.VISIBLE);  
            }
            else{
                imageview_sel.setVisibility(View.INVISIBLE);
            }
        }
    }
	
	private void showHeadImg(String headUrl, boolean isGrey)
	{
		// A blank URL shows the default face, grey or not as the row, so a reused row keeps
		// nothing of its previous device.
		if(StringUtils.isBlank(headUrl)){
			imageview_head.setGrey(isGrey ? 1 : 0);
			imageview_head.setTag(null);
			imageview_head.setImageResource(R.drawable.iflytek_face_01);
			return;
		}
		//灰度
		int GrayValue = isGrey ? 1 : 0;
		// Grey mode is set before any image source is chosen, so it applies to resource, cached
		// and downloaded heads alike.
		imageview_head.setGrey(GrayValue);	
		//系统头像
		imageview_head.setTag(headUrl);
		int resId = StringUtils.getHeadResIdByString(""+headUrl);
		// A positive id means the URL names a built-in head, so no storage lookup happens.
		if(resId > 0){
			imageview_head.setImageResource(resId);
			return;
		}
		//自定义头像
		final String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
		// Without a temp folder the view keeps whatever image it showed before.
		if(StringUtils.isBlank(downTempPath))
			return;
		OSSServiceProvider ossService = OSSServiceProvider.getService();
		OSSBucket ossBucket = ossService.getOssBucket("hbx");
		final OSSFile bigFile = ossService.getOssFile(ossBucket, headUrl);
		// The key is appended to the temp path as is, so the check below rejects keys that resolve
		// outside the folder, e.g. "../x.png"; the view then keeps its previous image.
		final String picPath = downTempPath + headUrl;
		if(!isInsideFolder(downTempPath, picPath))
			return;
		File file = new File(picPath);
		// A file already on disk is shown from there and no new download starts.
		if(file.exists()){
			App.getInstance().getBitmapUtils().display(this.imageview_head, picPath, App.getInstance().getHeadPicDisplayConfig());
		}
		else{
			bigFile.ResumableDownloadToInBackground(picPath, new GetFileCallback() {
				@Override
				public void onSuccess(String objectKey, String filePath)
				{
					Message message = new Message();
					message.what = IFlyTek_DeviceList_Activity.MSG_UPDATE_HEADER;
					Bundle data = new Bundle();
					data.putString("filePath", filePath);
					// The tag is read when the download finishes, so if the row was rebound
					// meanwhile it carries the newer URL (or null), not the one that was
					// downloaded.
					data.putString("tag", (String)imageview_head.getTag());
					message.setData(data);
					IFlyTek_DeviceList_Activity.mHandler2.sendMessage(message);
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					// A failed download is only logged; the view keeps the image it had.
					ossException.printStackTrace();
				}
			});
		}
		
	}
	
	/**
	 * Resolves both paths canonically, which removes "." and "..", and checks the target lies
	 * under the base. A folder path ending in a separator is itself the base; otherwise its parent
	 * is, since the caller appends names straight onto it ("/tmp/a" + "x.png" is "/tmp/ax.png" in
	 * /tmp). The prefix gets a trailing separator so base "/tmp/a" rejects "/tmp/ab". Example:
	 * base "/tmp/a/" with "/tmp/a/../b.png" gives "/tmp/b.png", which fails. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folderPath, String path)
	{
		try {
			File base = folderPath.endsWith(File.separator) ? new File(folderPath)
					: new File(folderPath).getAbsoluteFile().getParentFile();
			// A path with no parent, such as the root, counts as outside.
			if(base == null)
				return false;
			String basePath = base.getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
    @OnClick(R.id.imageview_edit)
    public void onEditClick(View v){
		// Passes the entity from the last setContent, which is null if none was bound.
		context.onEditDevInfo(content);
    }
}
