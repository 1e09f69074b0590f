/*
 * Backs a chat list of audio message entries. It picks a left or right row layout from
 * entity.isComMeg(context), then binds send time, duration, a bubble width scaled by duration,
 * nickname, read status and head image. Entries enter through addItem, which skips an id already
 * held. Each notifyDataSetChanged call sorts the list with UnReadAudioMsgEntityComparator before
 * the view refreshes, so callers add or update entries and then notify. Head images come from a
 * built-in resource, a cached file in the activity's audio temp folder, or a background OSS
 * download into that folder; the image view's tag records which head the view should show now.
 */
package com.torveren.www.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.galverex.mytools.utils.LocalDisplay;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.comparator.UnReadAudioMsgEntityComparator;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.bean.UnReadAudioMsgEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	
	/** 消息类型 */
	public interface IMsgViewType {
		/**
		 * getItemViewType returns one of these two values, and getViewTypeCount must stay 2 to
		 * match, so the list view recycles rows only within the same layout.
		 */
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Holds at most one entity per audiomsgId when filled through addItem; its order is set only
	 * when notifyDataSetChanged sorts it.
	 */
	private List<UnReadAudioMsgEntity> list;
	private IFlyTek_Chat_Activity	   context;
	private LayoutInflater mInflater;
	
	public ChatMsgViewAdapter(IFlyTek_Chat_Activity context) {
		this.context = context;
		this.list = new ArrayList<UnReadAudioMsgEntity>();
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public UnReadAudioMsgEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes when sorting moves it.
		return position;
	}
	
	/**
	 * 添加一条
	 * @param obj
	 */
	public void addItem(UnReadAudioMsgEntity obj) {
		if (obj != null) {
			// Linear scan over every held entry on each add, skipping null slots; a match on
			// audiomsgId drops the new object and keeps the old one unchanged.
			for (int i=0; i<list.size(); i++) {
				if (list.get(i) != null && list.get(i).getAudiomsgId() == obj.getAudiomsgId()) {
					return ;  /** 已有，不重复添加!!! */
				}
			}
			
			list.add(obj);
		}
	}
	
	public void delItem( UnReadAudioMsgEntity obj ) {		
	}
	
	public void clearAllData() {
		list.clear();
	}
	
	private void sortByAudiosendtime() {
		/**************************
		 * 按发送时间排序
		 ************************/
		Collections.sort(list, new UnReadAudioMsgEntityComparator());	
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorting must come before super.notifyDataSetChanged so the rows are bound in send-time
		// order rather than insertion order.
		sortByAudiosendtime();
		
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		UnReadAudioMsgEntity entity = list.get(position);
		
		// Must give the same answer as the isComMsg test in getView, since a recycled convertView
		// is only handed back for the same view type.
		return entity.isComMeg(context) ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
    /**
     * Copies only the read flag onto the first held entry with the same audiomsgId, and does
     * nothing if none matches or entity is null. Nothing is redrawn here; a notifyDataSetChanged
     * call is needed for the read icon to change.
     */
    public void updateReadFlag( UnReadAudioMsgEntity entity ) {
    	if (entity != null) {
    		for (int i=0; i<list.size(); i++) {
    			if (list.get(i) != null && list.get(i).getAudiomsgId() == entity.getAudiomsgId()) {
    				list.get(i).setReadFlag(entity.getReadFlag());
    				return ;
    			} 
    		}
    	}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnReadAudioMsgEntity entity = list.get(position);
		boolean isComMsg = entity.isComMeg(context);
		
		ViewHolder viewHolder; 
				
		// Reuse relies on getItemViewType: a non-null convertView already has the left or right
		// layout matching isComMsg, so only the holder needs fetching from its tag.
		if (convertView == null) {
			
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			
			viewHolder.tvSendTime     = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName     = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.rl_chatcontent = (RelativeLayout) convertView.findViewById(R.id.rl_chatcontent);
			viewHolder.iv_userhead    = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.iv_readstatus  = (ImageView) convertView.findViewById(R.id.iv_readstatus);
			viewHolder.iv_animation   = (ImageView) convertView.findViewById(R.id.iv_animation);
			viewHolder.tvTime         = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.isComMsg       = isComMsg;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvSendTime.setText(entity.getAudiosendtime() );
		viewHolder.tvTime.setText(entity.getAudiotime() + "s"); 
		// Bubble width is 40dp plus 50 px per unit of getAudiotimeEx, e.g. audiotimeEx 3 gives
		// dp2px(40) + 150 px; the existing layout params object is changed in place.
		viewHolder.rl_chatcontent.getLayoutParams().width = LocalDisplay.dp2px(40.0F) + entity.getAudiotimeEx() * 50;
		
		/** 加载用户头像 */
		showHeadImg( viewHolder.iv_userhead, entity.getHeadImage() );
		
		/** 显示昵称 */ 
		viewHolder.tvUserName.setText(entity.GET_NICK_NAME());		
		
		/** 
		 * 只对 isComMsg 的消息显示已读状态
		 ***/
		if (isComMsg) {
			// Rows where isComMsg is false never touch iv_readstatus and keep whatever the right
			// layout set. A read flag of 1 shows the icon, and any other value hides it while
			// keeping its space.
			viewHolder.iv_readstatus.setVisibility((entity.getReadFlag() == 1) 
				? View.VISIBLE : View.INVISIBLE    /**  已读 */
				);
		}
		
		/** 不处理 iv_animation */
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public ImageView iv_userhead;		
		public ImageView iv_readstatus;		
		public ImageView iv_animation;
		
		public TextView  tvTime;
		public boolean isComMsg = true;
		public RelativeLayout rl_chatcontent;		
	}
		
	/**
	 * 按“HeadImg”加载用户头像：
	 * 先找内置头像资源，否则用本地缓存，没有缓存时从 OSS 下载
	 */
	private void showHeadImg( final ImageView imageview_head, final String headUrl ) {
		// The tag is the head this view shows now, so a download for a reused view's earlier row is dropped.
		imageview_head.setTag(headUrl);
		// A blank headUrl shows the default face and goes no further, so nothing is loaded or
		// downloaded.
		if (StringUtils.isBlank(headUrl)) { /** 如果 headUrl 为空，显示默认图片 */
			imageview_head.setImageResource(R.drawable.iflytek_face_01);
		} else {		
			
			// A positive id means headUrl names a built-in head drawable, which is shown without
			// any file or network access.
			int headResId = StringUtils.getHeadResIdByString(""+headUrl);
	    	if (headResId > 0) {
	    		imageview_head.setImageResource(headResId);
	    	} else {	
				// When this path is blank, nothing below runs and the view keeps whatever image it
				// already had, which may be a recycled row's head.
				final String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
				
				if ( !StringUtils.isBlank(downTempPath) ) {
			        OSSServiceProvider   ossService = OSSServiceProvider.getService();
			        OSSBucket            ossBucket  = ossService.getOssBucket("hbx");
			        OSSFile              bigFile    = ossService.getOssFile(ossBucket, headUrl);
					// The path is a plain concatenation with no separator added; for example, temp
					// "/a/tmp/" and head "h.png" give "/a/tmp/h.png".
					final String         localPath  = new StringBuilder(downTempPath).append(headUrl).toString();
					
					// Keeps the cached file under the temp folder. A headUrl like "../x.png"
					// resolves outside it, and the method shows the default image without loading anything.
					if (!isInsideTempDir(downTempPath, localPath)) {
						imageview_head.setImageResource(R.drawable.iflytek_face_01);
						return ;
					}
					
					File f_audio = new File(localPath);
					if (f_audio.exists()) { /** 头像已下载到本地 */
						App.getInstance().getBitmapUtils().display(imageview_head, localPath, App.getInstance().getHeadPicDisplayConfig());															
					} else {		        													
						// The download runs in the background, and the image is shown only once
						// the file is saved, if the view still shows this head. Until then, and on
						// failure, the default image shows.
						imageview_head.setImageResource(R.drawable.iflytek_face_01);
						// Resumable download straight to localPath, so a later getView for the
						// same head finds the file and takes the cached branch.
						bigFile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
							@Override
							public void onSuccess(String objectKey, String filePath) {	 								
								// Compares with the tag set at the top of this method. If the view
								// has since been rebound to another head, the saved file is kept
								// but not shown.
								if (headUrl.equals(imageview_head.getTag()))
									App.getInstance().getBitmapUtils().display(imageview_head, localPath, App.getInstance().getHeadPicDisplayConfig());															
							}

							@Override
							public void onProgress(String objectKey, int byteCount, int totalSize) { }

							@Override
							public void onFailure(String objectKey, OSSException ossException) { 
								// Failure only prints the trace, so the default face stays.
								ossException.printStackTrace();
							}
						});
					}
				}
	    	}
		}
	}
	
	/**
	 * Returns true only when localPath, after canonical resolution of ".." and links, lies under
	 * the folder that tempPath denotes. Any IOException from path resolution gives false. Example:
	 * temp "/a/tmp/" and localPath "/a/tmp/../x.png" resolve to "/a/x.png", which is not under
	 * "/a/tmp/", so the result is false.
	 */
	private static boolean isInsideTempDir(String tempPath, String localPath) {
		try {
			File baseDir = new File(tempPath);
			if (!tempPath.endsWith(File.separator) && !tempPath.endsWith("/")) {
				// Without a trailing separator, the concatenated file sits beside tempPath, so its
				// parent is the base; for example, "/a/tmp_" plus "h.png" gives "/a/tmp_h.png",
				// checked against "/a".
				baseDir = baseDir.getAbsoluteFile().getParentFile();
			}
			// getParentFile yields null for a filesystem root, and that case is refused.
			if (baseDir == null) {
				return false;
			}
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				// The trailing separator stops a sibling such as "/a/tmpx/h.png" from passing a
				// prefix test against "/a/tmp".
				base = base + File.separator;
			}
			return new File(localPath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
