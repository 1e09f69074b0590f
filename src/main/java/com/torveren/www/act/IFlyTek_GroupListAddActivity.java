/*
 * Lets the user pick accounts bound to a watch and either create a new group with them or add them
 * to an existing one. onCreate reads the group, the watch id and the ids already in the group from
 * the intent, builds the list, then fetches the bound accounts at once. Each fetched account that
 * is not already a member becomes a row in MyAdapter. The right title button sends the selected
 * rows to the add or edit endpoint, chosen by whether a group was passed in; on success it posts
 * MainEvent_AddMembers then MainEvent_GroupUpdate on the app bus and closes.
 */
package com.torveren.www.act;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eventbus.MainEvent_AddMembers;
import com.eventbus.MainEvent_GroupUpdate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersAddEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.GroupMembersMinusEntity;
import com.torveren.www.item.IFlyTek_GroupAddList_Item;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class IFlyTek_GroupListAddActivity extends Iflytek_BaseActivity{

	private static String tag = IFlyTek_GroupListAddActivity.class.getSimpleName();
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private ListView listview;
	private MyAdapter adapter = null;
	/**
	 * Null means create mode: it sets the title tip, decides whether a watch row is made up, and
	 * chooses which request the right button sends.
	 */
	private GroupEntity groupEntity = null;
	private TextView textview_tipinfo;
	private String watchId = "";
	/**
	 * Ids already in the group, used by allowAdd to hide those accounts; when null every fetched
	 * id is allowed.
	 */
	private ArrayList<String> arrayMembers = null;
	/**
	 * Blocks a second add-group submission: cleared on entry to DoRequestAddGroup, set back on
	 * every failure path and when nothing is selected, and left false on success because the
	 * activity finishes.
	 */
	private boolean allowAddFlag = true;
	
	/**
	 * Footer tip, filled in only when the fetched list yields no rows.
	 */
	private LinearLayout linearlayout_tipinfo;
	private TextView textview_tip1;
	private TextView textview_tip2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_grouplistadd);
		// A missing extra leaves its field null; a null watchId is later sent as the text "null"
		// through string concatenation.
		groupEntity = (GroupEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
		watchId = getIntent().getStringExtra("NORMAL_PARAMER_1");
		arrayMembers = getIntent().getStringArrayListExtra("NORMAL_PARAMER_2");
		initView();
		if(groupEntity == null){
			textview_tipinfo.setText(R.string.string_2007);
		}
		// Runs after initView because its callback writes into adapter, listview and the footer
		// tip views.
		DoRequestGetAppLoginIds();
		
	}

	/**
	 * @return the watchId
	 */
	public String getWatchId() {
		return watchId;
	}

	/**
	 * @param watchId the watchId to set
	 */
	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	private void initView(){
		imagebutton_left = (ImageButton)findViewById(R.id.imagebutton_left);
		imagebutton_right = (ImageButton)findViewById(R.id.imagebutton_right);
		textview_tipinfo = (TextView)findViewById(R.id.textview_tipinfo);
		// Inflated without a parent so it can be attached below as a list footer.
		linearlayout_tipinfo = (LinearLayout)getLayoutInflater().inflate(R.layout.iflytek_grouplist_add_tipinfo, null);
		textview_tip1 = (TextView)linearlayout_tipinfo.findViewById(R.id.textview_tip1);
		textview_tip2 = (TextView)linearlayout_tipinfo.findViewById(R.id.textview_tip2);
		
		imagebutton_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imagebutton_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// no group yet: create one, otherwise edit the existing group
				if(groupEntity == null){
					DoRequestAddGroup();
				} else{
					DoRequestEditGroup();
				}
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		// The footer is added as not selectable, and ListView.getCount still counts it, which is
		// why the empty check later compares against 1.
		listview.addFooterView(linearlayout_tipinfo,null, false );
		
		adapter = new MyAdapter(IFlyTek_GroupListAddActivity.this);

		
		listview.setAdapter(adapter);
		// Row clicks do nothing here; selection changes arrive through updateSelFlag.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

		});
	}
	/**
	 * Public entry used to change a row's selection by member id; it only forwards to the adapter
	 * and does not refresh the list itself.
	 */
	public  void updateSelFlag(GroupMembersEntity content)
	{
		adapter.updateSelFlag(content);
	}
	/**
	 * Owns the row list; rows are IFlyTek_GroupAddList_Item views, and getMembers turns the list
	 * into the request payload.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context = null;
		private List<GroupMembersEntity> list = new ArrayList<GroupMembersEntity>();

		public List<GroupMembersEntity> getList() {
			return list;
		}

		public void setList(List<GroupMembersEntity> list) {
			this.list = list;
		}

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new item view is made only when none is recycled; setContent runs every time
				// so a reused view shows the current row.
				convertView = new IFlyTek_GroupAddList_Item(IFlyTek_GroupListAddActivity.this);
			}
			((IFlyTek_GroupAddList_Item) convertView).setContent(list.get(position), 1);
			return convertView;
		}

		public final int getCount() {
			return list.size();
		}

		/**
		 * 清空所有数据
		 */
		public final void clearAllData() {
			list.clear();
		}

		/**
		 * 添加单一数据
		 * 
		 * @param obj
		 *            数据
		 */
		public final void addItem(GroupMembersEntity obj) {
			list.add(obj);
		}

		public final GroupMembersEntity getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * 删除单一数据
		 * 
		 * @param obj
		 *            数据
		 */
		public final void delItem(GroupMembersEntity obj) {
			// Matches by object identity, so an equal but different object is not removed, and
			// only the first match goes.
			for (int i = 0; i < list.size(); i++) {
				if (obj == list.get(i)) {
					list.remove(i);
					break;
				}
			}
		}

		public final long getItemId(int position) {
			return position;
		}
		/**
		 * 获取组员信息
		 */
		public ArrayList<GroupMembersEntity> getMembers()
		{
			// Skips null rows, rows without a member id and the Minus/Add marker types, then keeps
			// selected rows in list order; for rows [A selected, B not, Add-marker selected] the
			// result is [A].
			ArrayList<GroupMembersEntity> array = new ArrayList<GroupMembersEntity>();
			for(int i = 0 ; i < list.size(); i++){
				if((list.get(i) != null) && (list.get(i).getMemberid() != null)&&
						(!(list.get(i) instanceof GroupMembersMinusEntity)) &&
						(!(list.get(i) instanceof GroupMembersAddEntity))){
					if(list.get(i).isSelFlag()){
						array.add(list.get(i));
					}
				}
			}
			return array;
		}
		public void updateSelFlag(GroupMembersEntity content)
		{
			// No break, so every row with that member id takes the flag; a null content or content
			// id changes nothing.
			if((content != null)&&(content.getMemberid() != null)){
				for(int i = 0 ; i < list.size(); i++){
					if((list.get(i) != null) && (content.getMemberid().compareTo
							(list.get(i).getMemberid()) == 0)){
						list.get(i).setSelFlag(content.isSelFlag());
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击物理返回键回调
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 网络请求 请求群组上的绑定账号
	 */
	public void DoRequestGetAppLoginIds(){
		RequestParams params = new RequestParams();
		// The body carries the logged-in user id and the watch id; the empty token is sent as is.
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchId", watchId+"");
        params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/audio/getAppLoginIds.gz",
				params,new MyRequestCallBack<String>() {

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
						if (responseInfo == null) {
							T.showShort(IFlyTek_GroupListAddActivity.this, "获取列表失败");
						} else {

							if (responseInfo.statusCode != 200) {
								T.showShort(IFlyTek_GroupListAddActivity.this,
										"获取列表失败");
							}
							else {

								// A JSON parse failure leaves loginIds null and is reported the
								// same way as a missing response.
								GroupMembersEntity[] loginIds  =null;
								try {
									loginIds = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GroupMembersEntity[].class);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if( loginIds  == null ) {
									T.showShort(IFlyTek_GroupListAddActivity.this, "获取列表失败");
									return;
								} else{
									 boolean bWatchExist = false;
									 // Skips null or id-less entries and existing members,
									 // preselects the row whose id equals the logged-in phone, and
									 // notes whether the watch itself came back.
									 for(int i = 0; i < loginIds.length; i++){
										 if( loginIds[i] == null || loginIds[i].getMemberid() == null){
											 continue;
										 }
										 if(allowAdd(loginIds[i].getMemberid())){
											 if(loginIds[i].getMemberid().compareTo(App.getInstance().getLoginResult(IFlyTek_GroupListAddActivity.this).
													 getLoginPhone()) ==0){
												 loginIds[i].setSelFlag(true);
											 }
											 if(loginIds[i].getMemberid().compareTo(watchId) == 0){
												 bWatchExist = true;
											 }
											 adapter.addItem(loginIds[i]);
										 }
									 }
									
									 // In create mode only, a watch missing from the reply is
									 // added as a preselected row of type "1", the same type the
									 // tip code below looks for among group members.
									 if(!bWatchExist && groupEntity == null){
										 GroupMembersEntity curWatchInfo = new GroupMembersEntity();
										 curWatchInfo.setMemberid(watchId);
										 curWatchInfo.setType("1");
										 curWatchInfo.setSelFlag(true);
										 adapter.addItem(curWatchInfo);
									 }
									 adapter.notifyDataSetChanged();
									 Log.d("tessssssssssssss",listview.getCount()+"");
									 // only the footer is left: nobody else can be added
									 if(listview.getCount() <= 1){
										 if(!StringUtils.isBlank(groupEntity.getCtnikname())){
											 textview_tip1.setText(groupEntity.getCtnikname() +"的手表"); 
											 textview_tip2.setText("没有更多绑定用户，暂无可添加成员。"); 
										 } else
										 for(int i = 0 ; i < groupEntity.getMembers().length; i++){
											 if("1".compareTo(groupEntity.getMembers()[i].getType()) == 0){
												 textview_tip1.setText("手表" + groupEntity.getMembers()[i].getMemberid());
												 textview_tip2.setText("没有更多绑定用户，暂无可添加成员。"); 
												 break;
											 }
										 }
									 }
								}

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any network failure hides the progress and shows the same message as a
						// bad reply.
						super.onFailure(error, msg);
						hideProgress();
						T.showShort(IFlyTek_GroupListAddActivity.this,
								"获取列表失败");
					}
				});
	}
	/**
	 * 判断用户id是否能被添加
	 */
	private boolean allowAdd(String id)
	{
		// Linear scan over existing ids; the caller passes only non-null ids. With arrayMembers
		// [x, y], id y gives false.
		boolean bAllow = true;
		if(arrayMembers!=null){
			for(int i= 0 ; i < arrayMembers.size(); i++){
				if(id.compareTo( arrayMembers.get(i))==0){
					bAllow = false;
					break;
				}
			}
		}
		return bAllow;
	}

	public void DoRequestAddGroup(){
		if(allowAddFlag){
			allowAddFlag = false;
			ArrayList<GroupMembersEntity> member = adapter.getMembers();
			// Nothing to send: the guard is released and no request is made; the same happens
			// below when the selection is empty.
			if(member == null){
				allowAddFlag = true;
			} else
			if(member.size()>0){
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		        params.addBodyParameter("watchId", watchId+"");
		        params.addBodyParameter("token", "");
		        // The body lists the count, then memberid_i and type_i pairs from index 0; two
		        // selected rows give count "2" with memberid_0, type_0, memberid_1, type_1.
		        params.addBodyParameter("memebercount", member.size() + "");
		        for(int i = 0 ; i < member.size(); i++){
		        	params.addBodyParameter("memberid_" +i+"", member.get(i).getMemberid() + "");
		        	params.addBodyParameter("type_" + i + "", member.get(i).getType() + "");
		        }
				App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/audio/addGroup.gz",
						params,new MyRequestCallBack<String>() {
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
							T.showShort(IFlyTek_GroupListAddActivity.this, "添加失败");
							allowAddFlag = true;
						} else {

							if (responseInfo.statusCode != 200) {
								T.showShort(IFlyTek_GroupListAddActivity.this,
										"添加失败");
								allowAddFlag = true;
							}
							else {
								GroupMembersEntity[] members  =null;
								try {
									// The decoded array from the server is what
									// MainEvent_AddMembers carries, posted before the group update
									// event and before finish.
									members = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GroupMembersEntity[].class);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if( members  == null ) {
									T.showShort(IFlyTek_GroupListAddActivity.this, "添加失败");
									allowAddFlag = true;
								} else {
									// Kept false because the activity is closing, so no second add
									// can start.
									allowAddFlag = false;
									App.getInstance().getmBus().post(new MainEvent_AddMembers("MainEvent_AddMembers",1).
											setObject(members));
									//发送群组信息改变事件
									App.getInstance().getmBus().post(new MainEvent_GroupUpdate("MainEvent_GroupUpdate",1));
									finish();
								}

							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						hideProgress();
						T.showShort(IFlyTek_GroupListAddActivity.this,
								"添加失败");
						allowAddFlag = true;
					}
				});
			}else{
				allowAddFlag = true;
			}
		}
	}
	public void DoRequestEditGroup(){
		// No double-submit guard here; the group is identified by groupId and ownerid instead of
		// watchId, and an empty selection sends nothing.
		ArrayList<GroupMembersEntity> member = adapter.getMembers();
		if(member!=null){
			if(member.size()>0){
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		        // groupEntity is non-null here because the right button calls this only when a
		        // group was passed in.
		        params.addBodyParameter("groupId", groupEntity.getGroupId()+"");
		        params.addBodyParameter("ownerid",groupEntity.getOwnerid()+"");
		        params.addBodyParameter("token", "");
		        params.addBodyParameter("memebercount", member.size() + "");
		        for(int i = 0 ; i < member.size(); i++){
		        	params.addBodyParameter("memberid_" +i+"", member.get(i).getMemberid() + "");
		        	params.addBodyParameter("type_" + i + "", member.get(i).getType() + "");
		        }
				App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/audio/editGroup.gz",
						params,new MyRequestCallBack<String>() {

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
						if (responseInfo == null) {
							T.showShort(IFlyTek_GroupListAddActivity.this, "编辑失败");
						} else {

							if (responseInfo.statusCode != 200) {
								Log.d("tag", "editresponse"+responseInfo.statusCode);
								T.showShort(IFlyTek_GroupListAddActivity.this,
										"编辑失败");
							}
						
							else {
								//发送群组信息改变事件
								GroupMembersEntity[] memberTemp = new GroupMembersEntity[member.size()];
								for(int j = 0 ; j < member.size(); j++){
									memberTemp[j] = member.get(j);
								}
								
								App.getInstance().getmBus().post(new MainEvent_AddMembers("MainEvent_AddMembers",1).
										setObject(memberTemp));
								App.getInstance().getmBus().post(new MainEvent_GroupUpdate("MainEvent_GroupUpdate",1));
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						hideProgress();
						// The failure text from the HTTP layer is logged before the toast.
						Log.d("tag", msg);
						T.showShort(IFlyTek_GroupListAddActivity.this,
								"编辑失败");
					}
				});
			}
		}
	}

}
