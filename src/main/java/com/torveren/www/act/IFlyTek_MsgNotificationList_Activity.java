/*
 * Shows the locally stored push notifications for the user's watches, after asking the server for
 * unread messages and saving any it returns. Every outcome of that request ends in loadData, which
 * selects the stored messages whose watchId belongs to App's watch list and rebuilds MyAdapter
 * from them. Tapping a row opens the details screen and marks the row read; long-pressing deletes
 * one message after a confirmation; the right button deletes every stored message. initView needs
 * the injected views, replaces the adapter each time it runs and starts a new request.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;
import com.torveren.www.item.IFlyTek_MsgNotificationList_Activity_Item;
import com.torveren.www.popup.IflyTek_ConfirmPopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

/**
 * 通知
 */
public class IFlyTek_MsgNotificationList_Activity extends Iflytek_BaseActivity implements IflyTek_ConfirmPopupWindow.OnConfirmPopupWindowClickListener{
	/**
	 * Replaced on every initView call; the click listeners read this field when they fire, so they
	 * always see the current adapter.
	 */
	private MyAdapter adapter = null;

	@ViewInject(R.id.imagebutton_right)
	private ImageButton imagebutton_right;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.imageview_animation)
	private ImageView imageview_animation;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_msgnotification);
		ViewUtils.inject(this);

		initView();
		DoRequestUserUnreadMsg();

		//保存该界面实例
		Globe.containers.add(this);
		
		// Opening this screen clears the main screen's new-message flag and hides its indicator;
		// getInstance must not return null here, or onCreate throws.
		IFlyTek_Main_Activity.getInstance().saveIsHaveNewMessage(false);
		IFlyTek_Main_Activity.getInstance().imageview_right_newmessage.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}	
	
	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		// The popup is anchored to the top line view, and its confirm button comes back through
		// onConfirmClick.
		showConfirmPopupWindow(findViewById(R.id.imageview_topline));
	}
	protected void showConfirmPopupWindow(View view) {
		String finshText = "删除所有消息通知";
		String cancelText = "取消";
		IflyTek_ConfirmPopupWindow menuWindow = new IflyTek_ConfirmPopupWindow(this,finshText,cancelText);
		//监听器
		menuWindow.setOnConfirmPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}
	@Override
	public void onConfirmClick(View view) {
		// Only the finish button id does anything; any other id from the popup is ignored.
		switch(view.getId()){
		case R.id.relativelayout_finish:
	        // findAll on the class loads every stored message, not only those for the current
	        // watches, and all of them are deleted; initView then rebuilds the adapter and re-runs
	        // the request and reload. On DbException the error is logged and the list is left as
	        // it was.
	        try {
	        	//删除所有消息
	        	App.getInstance().getDbUtils().deleteAll(App.getInstance().getDbUtils().findAll(XGPushEntity_Content_PushMsg.class));
	        	initView();
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
			break;
		}
	}
	
	private void initView() {
		adapter = new MyAdapter(IFlyTek_MsgNotificationList_Activity.this);
		listview.setAdapter(adapter);	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position comes from the same adapter, so getItem indexes its list directly.
				XGPushEntity_Content_PushMsg obj = adapter.getItem(position);
		         
		        //跳转
		        Intent myIntent = new Intent(IFlyTek_MsgNotificationList_Activity.this,IFlyTek_MsgNotificationDetails_Activity.class); 
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("NORMAL_OBJ", obj);
		        myIntent.putExtras(bundle); 

		        startActivity(myIntent);
		         
		        // Sets readFlag to 0 on the tapped object, then updates the matching id in the
		        // adapter list. Only the in-memory item changes; nothing here writes the flag to
		        // the database.
		        obj.setReadFlag(0);//更新已读标志
		        adapter.updateReadFlag(obj.getId(), obj.getReadFlag());  
		        adapter.notifyDataSetChanged();
			}	
		});	
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                final XGPushEntity_Content_PushMsg obj = adapter.getItem(position);
                if (obj != null) {
                	// The button labelled ok is attached as the negative button and carries the
                	// delete; the button labelled cancel does nothing.
                	new AlertDialog.Builder(IFlyTek_MsgNotificationList_Activity.this)
            		.setTitle(getString(R.string.str_prompt))
            		.setMessage(getString(R.string.str_delete_message))
            		.setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int whichButton) {
            				}
            				})
            		.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {												
            			@Override
            			public void onClick(DialogInterface dialog, int whichButton) {
									            				
		                try {
			                // A database failure is only logged, and the item is still removed
			                // from the adapter below.
			                App.getInstance().getDbUtils().delete(obj);
		                } catch (DbException e) {
		                    e.printStackTrace();
		                }
		                
		                adapter.delItem(obj);
		                adapter.notifyDataSetChanged();
		                
		                // When the last row is removed, the delete-all button is hidden.
		                if(listview.getCount()==0){
		                	imagebutton_right.setVisibility(View.INVISIBLE);
		                }
            	
            			}
            				}).show();
        		}
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;   //已处理过此事件，不会在处理其它监听事件
        }
    });	    
		
		// The callbacks of this request always end in loadData, which fills the adapter created
		// above.
		DoRequestUserUnreadMsg();
	}

	/**
	 * Example: with two watches whose ids are a and b, the query is watchId in (a, b). If the
	 * query throws, list stays null, the adapter is left empty and the delete-all button keeps its
	 * previous visibility.
	 */
	private void loadData() {
		List<XGPushEntity_Content_PushMsg> list = null;

		WatchListEntity[] watch = App.getInstance().getWatchList();
		XGPushEntity_Content_PushMsg pushentity = null;
		// One id per watch, in watch-list order.
		String[] watchIdList = new String[watch.length];
		for(int i = 0; i< watch.length;i++) {
			watchIdList[i] = watch[i].getWatchId();
		}
		try	{
			list = App.getInstance().getDbUtils().findAll(Selector.from(XGPushEntity_Content_PushMsg.class).where("watchId", "in", watchIdList));
		}catch (DbException e) {
			e.printStackTrace();	
			list = null;
		}

		adapter.clearAllData();
		adapter.notifyDataSetChanged();
		
		if(list != null) {			
			//得到每条通知对应手表的名称
			for(int i = list.size()-1; i >=0; i--) {
				pushentity = list.get(i);
				if(pushentity!=null) {	
					String watchName= getWatchName(pushentity.getWatchId());	
					pushentity.setWatchName(watchName);
					adapter.addItem(pushentity);
				}
			}
			
			adapter.notifyDataSetChanged();			
			// Uses the query's row count, so rows skipped as null or as duplicates still count
			// toward showing the button.
			if(list.size() != 0){
			//设置可见
			imagebutton_right.setVisibility(View.VISIBLE);
			}else{
			imagebutton_right.setVisibility(View.INVISIBLE);	
			}
		}
		return;
	}

	/**
	 * Linear search of the watch list by getWatchID. It returns null when watchID is null or no
	 * watch matches, and the row then has no name.
	 */
	private String getWatchName(String watchID) {
		String watchName = null;
		if(watchID!=null){
			WatchListEntity[] watch = App.getInstance().getWatchList();
			for (int i=0; i< watch.length; i++){
				WatchListEntity watchObj = watch[i];
				if (watchObj !=null && watchID.equals(watchObj.getWatchID())) {
					watchName = watchObj.getNickName();
					break;
				}
			}
		}
		return watchName;
	}

	@Override
	protected void onDestroy() {//重写onDestroy
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {//重写onPause
		super.onPause();
	}

	@Override
	protected void onResume() {//重写onResume
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {//重写返回键
		super.onBackPressed();
	}
	
	/**
	 * Posts the user id. A null response, a status other than 200, an unparsable body, an empty
	 * array or a failure all fall back to loadData, so the stored messages are always shown.
	 */
	private void DoRequestUserUnreadMsg(){
		RequestParams params = new RequestParams();
		//USERID
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_MsgNotificationList_Activity.this).getUserid());
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST ,	"https://twatch.example/v1/user/unreadmsg.gz",params,new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
			}
			
			@Override
			public void onLoading(long total, long current,	boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					hideProgress();
					if(responseInfo == null){
						loadData();
						return;
					}
					if(responseInfo.statusCode != 200){
						loadData();
						return;
					}						
					XGPushEntity_Content_PushMsg[] pushMsg = null;
					try {
						// The body is decoded as an array of messages; any exception becomes null
						// and takes the fallback.
						pushMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), XGPushEntity_Content_PushMsg[].class);
					} catch (Exception e) {
						e.printStackTrace();
						pushMsg = null;
					}
					if (pushMsg==null){
						loadData();
						return;
					}	
					if (pushMsg.length<=0){
						loadData();
						return;
					}
						
					final XGPushEntity_Content_PushMsg[] pushMsgTemp = pushMsg;
					
					// Saves run on the UI thread from the last array element to the first. Null
					// entries are skipped, and a failed save is logged without stopping the
					// others. loadData then reads back the stored messages.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//后添加的对象，先显示在前面
							for(int i = pushMsgTemp.length-1; i >=0 ; i--) {
								if (pushMsgTemp[i] !=null) {
									try {
										App.getInstance().getDbUtils().save(pushMsgTemp[i]);
									} catch(DbException e){
											e.printStackTrace();
									}
								}
							}														
							//最后加载数据
							loadData();
						}
					});
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();				
				loadData();
			}
		});
	}

	/**
	 * Holds the displayed messages in an in-memory list. Positions double as item ids, and getItem
	 * throws for a position outside the list.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private List<XGPushEntity_Content_PushMsg> list = new ArrayList<XGPushEntity_Content_PushMsg>();

		public MyAdapter (Context context) {
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows are reused through convertView, so every row view must be an
			// IFlyTek_MsgNotificationList_Activity_Item for the cast below.
			if (convertView == null) {
				view = new IFlyTek_MsgNotificationList_Activity_Item(IFlyTek_MsgNotificationList_Activity.this);
			}else{
				view = convertView;
			}
			IFlyTek_MsgNotificationList_Activity_Item messageview = (IFlyTek_MsgNotificationList_Activity_Item)view;

			messageview.setContent(list.get(position));
			return view;
		}

		@Override
		public final int getCount() {
			return list.size();
		}

		@Override
		public final XGPushEntity_Content_PushMsg getItem(int position) {
			return list.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		public void clearAllData() {
			list.clear();
		}	
		
		/**
		 * Only the first entry with a matching id is changed.
		 */
		public void updateReadFlag(int id, int readFlag) {
			for(int i = 0; i < list.size(); i++) {
				XGPushEntity_Content_PushMsg temp = list.get(i);
				if (temp != null && temp.getId() == id) {
					temp.setReadFlag(readFlag);
					break;
				}
			}
		}
		
		//加入显示列表
		public void addItem(XGPushEntity_Content_PushMsg obj) {
			// Duplicates are found by comparing getContentWithTime against every entry, so each
			// add costs one pass over the list.
			for(int i = 0; i < list.size(); i++) {
				XGPushEntity_Content_PushMsg temp = list.get(i);
				if (temp != null && temp.getContentWithTime().compareTo(obj.getContentWithTime()) == 0) {
					return;
				}
			}
			list.add(obj);
		}
		
		//删除一个对象
		public void delItem(XGPushEntity_Content_PushMsg obj) {
			// Removes the first entry equal to obj; nothing happens if obj is absent.
			list.remove(obj);
		}

	}
}
