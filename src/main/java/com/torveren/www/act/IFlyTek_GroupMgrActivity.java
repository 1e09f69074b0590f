/*
 * Shows the members of one group, received through the starting intent, and lets the user either
 * add members or leave the group. onCreate reads the group, the login phone and the extras, then
 * calls initView. initView fills a MyAdapter in which members are deduplicated by member id. It
 * also decides, by comparing the login phone with the group's ctphone, whether the user sees the
 * add button or a "leave" footer. Leaving sends a POST through DoRequestLeaveGroup and updates the
 * list in its callback. Members added elsewhere arrive as MainEvent_AddMembers on the app bus,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eventbus.Event;
import com.eventbus.MainEvent_AddMembers;
import com.eventbus.MainEvent_GroupUpdate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersAddEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.GroupMembersMinusEntity;
import com.torveren.www.item.IFlyTek_GroupMgrActivity_Item;

import java.util.ArrayList;

/*
 * 群管理
 * */

public class IFlyTek_GroupMgrActivity extends Iflytek_BaseActivity {
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private TextView textview_tipinfo;
	private ImageView imageview_add;
	private ListView listview;
	private MyAdapter adapter;

	private LinearLayout LinearLayout_add; // 添加成员按钮
	private LinearLayout LinearLayout_delete; // 退出按钮
	
	private String loginPhone = "";
	private String tag = IFlyTek_GroupMgrActivity.class.getSimpleName();
	
	/**
	 * Read from the "NORMAL_OBJ" extra; when null, the tip shows string_2007, no footer is added
	 * and the list stays empty.
	 */
	private GroupEntity groupEntity = null;
	
	private String watchId = ""; // 当前手表id
	private String owner = "";
	/**
	 * Member id of the first member whose type is "1", found in initView; it stays "" when there
	 * is no such member and is handed to the add screen as NORMAL_PARAMER_1.
	 */
	private String groupWatchId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Compared later with groupEntity.getCtphone() to tell the group creator from an ordinary
		// member.
		loginPhone = App.getInstance().getLoginResult(this).getLoginPhone();
		setContentView(R.layout.iflytek_activity_groupmgr);
		
		groupEntity = (GroupEntity) getIntent()
				.getSerializableExtra("NORMAL_OBJ");
		
		watchId = getIntent().getStringExtra("NORMAL_PARAMER_1");
		
		owner = getIntent().getStringExtra("type");
		
		initView();
		
		// Without this registration onEventMainThread never receives MainEvent_AddMembers; it must
		// stay paired with the unregister in onDestroy.
		App.getInstance().getmBus().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		App.getInstance().getmBus().unregister(this);
	}

	private void initView() {
		imagebutton_left = (ImageButton) this.findViewById(R.id.imagebutton_left);
		imagebutton_right = (ImageButton) this.findViewById(R.id.imagebutton_right);
		textview_tipinfo = (TextView) this.findViewById(R.id.textview_tipinfo);
		
		LinearLayout_add = (LinearLayout) this.findViewById(R.id.linearlayout_add);
		imageview_add = (ImageView) this.findViewById(R.id.imageview_add);
		listview = (ListView) this.findViewById(R.id.listview);
		
		// Inflated without a parent because it is only ever used as the ListView footer for
		// non-creators.
		LinearLayout_delete = (LinearLayout) getLayoutInflater().inflate(R.layout.iflytek_groupmgr_delete, null);
		
		imagebutton_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imagebutton_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		//add
		imageview_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(IFlyTek_GroupMgrActivity.this, IFlyTek_GroupListAddActivity.class);
				
				// 添加group数据
				Bundle bundle = new Bundle();
				bundle.putSerializable("NORMAL_OBJ", groupEntity);
				bundle.putString("NORMAL_PARAMER_1", groupWatchId);
				// Gives the add screen the ids already in the group, with add and minus
				// placeholder entries filtered out by getArrayMembers.
				bundle.putStringArrayList("NORMAL_PARAMER_2", adapter.getArrayMembers());
				myIntent.putExtras(bundle);
				
				IFlyTek_GroupMgrActivity.this.startActivity(myIntent);
			}
		});
		
		//delete
		LinearLayout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupMembersEntity groupMemberEntity = new GroupMembersEntity();
				// The member removed is the logged-in user with type "0", so in onSuccess the id
				// check matches and the chat screens are closed.
				groupMemberEntity.setMemberid(App.getInstance().getLoginResult(IFlyTek_GroupMgrActivity.this).getLoginPhone());
				groupMemberEntity.setType("0");
				
				DoRequestLeaveGroup(groupMemberEntity);
			}
		});
		
		if (groupEntity != null) {
			GroupMembersEntity[] memberList = groupEntity.getMembers();
			if (memberList != null) {
				for (int i = 0; i < memberList.length; i ++) {
					// Only the first type "1" member is taken because of the break.
					if ("1".compareTo(memberList[i].getType()) == 0) {
						groupWatchId = memberList[i].getMemberid();
						break;
					}
				}
			}
		}
		
		Log.d("test",loginPhone);
		if (groupEntity != null)
			Log.d("test",groupEntity.getCtphone());
		if (groupEntity == null) {
			textview_tipinfo.setText(R.string.string_2007);
		} else if (loginPhone.compareTo(groupEntity.getCtphone()) == 0) {
			textview_tipinfo.setText(R.string.string_2026);
		} else {
			textview_tipinfo.setText(R.string.string_2026);
			imageview_add.setVisibility(View.GONE);
		}
		
		adapter = new MyAdapter();
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		if (groupEntity != null && loginPhone.compareTo(groupEntity.getCtphone()) != 0)
			listview.addFooterView(LinearLayout_delete);
		listview.setAdapter(adapter);
		
		if (groupEntity != null) {
			GroupMembersEntity[] memberList = groupEntity.getMembers();
			if (memberList != null) {
				for (int i = 0; i < memberList.length ; i ++) {
					// Type "1" members and the creator are inserted at index 0 and the rest are
					// appended. For example, members [A type 0, W type 1, C creator] give [A],
					// then [W, A], then [C, W, A].
					if ("1".compareTo(memberList[i].getType()) == 0) {
						adapter.addItem(memberList[i], true);
					} else {
						if (groupEntity.getCtphone().compareTo(memberList[i].getMemberid()) == 0) {
							adapter.addItem(memberList[i], true);
						} else {
							adapter.addItem(memberList[i], false);
						}
					}
				}
			}
		}
		
		adapter.notifyDataSetChanged();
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
	 * Nothing is sent without a group or a member, and no progress is shown in that case.
	 */
	public void DoRequestLeaveGroup(final GroupMembersEntity groupMemberEntity) {
		if (groupEntity == null || groupMemberEntity == null)
			return;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_GroupMgrActivity.this).getUserid());
		params.addBodyParameter("groupId", "" + groupEntity.getGroupId());
		params.addBodyParameter("memberId", "" + groupMemberEntity.getMemberid());
		params.addBodyParameter("memberType", "" + groupMemberEntity.getType());
		params.addBodyParameter("token", "");
		
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
				"http://api.example/v1/audio/leaveGroup.gz",
				params,
				new MyRequestCallBack<String>() {

					@Override
					public void onStart() {
						// Progress is hidden again in both onSuccess and onFailure.
						IFlyTek_GroupMgrActivity.this.showProgress();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						IFlyTek_GroupMgrActivity.this.hideProgress();
						
						if (responseInfo == null) {
							T.showShort(IFlyTek_GroupMgrActivity.this, "删除失败");
							return;
						}
						
						// Only the HTTP status is checked; the response body is not read.
						if (responseInfo.statusCode != 200) {
							T.showShort(IFlyTek_GroupMgrActivity.this, "删除失败");
						} else {
							T.showShort(IFlyTek_GroupMgrActivity.this, "删除成功");
							
							// When the removed member is the current user, this screen and the
							// chat screen close and the audio screen is recreated, because the
							// user is no longer in the group.
							if (groupMemberEntity.getMemberid().compareTo(App.getInstance().getLoginResult(IFlyTek_GroupMgrActivity.this).getLoginPhone()) == 0) {
								// chat界面退出
								IFlyTek_GroupMgrActivity.this.finish();
								IFlyTek_Chat_Activity.getInstance().finish();
								IFlyTek_Audio_Activity.getInstance().recreate(); // 刷新audio界面
							}
							
							// Tells other bus subscribers to refresh their group data.
							App.getInstance().getmBus().post(new MainEvent_GroupUpdate("MainEvent_GroupUpdate", 1));
							
							adapter.delItem(groupMemberEntity);
							adapter.notifyDataSetChanged();
							
							// An empty member list leaves nothing to manage, so the screen closes.
							if (adapter.getCount() <= 0) {
								IFlyTek_GroupMgrActivity.this.finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						
						IFlyTek_GroupMgrActivity.this.hideProgress();
						
						T.showShort(IFlyTek_GroupMgrActivity.this, "删除失败");
					}
				});
	}
	
	/**
	 * Handles only MainEvent_AddMembers and ignores every other event type.
	 */
	public void onEventMainThread(Event event) {
		if(event == null)
			return;
		
		if (event instanceof MainEvent_AddMembers) {
			MainEvent_AddMembers mainEventObj = (MainEvent_AddMembers)event; 
			
			GroupMembersEntity[] members = mainEventObj.getObject();
			if (members == null)
				return;
			
			for (int i = 0; i < members.length; i ++) {
				if (members[i] != null) {
					// As in initView, type "1" members go to the head and others to the tail; ids
					// already listed are skipped by addItem.
					if ("1".compareTo(members[i].getType()) == 0) {
						adapter.addItem(members[i], true);
					} else {
						adapter.addItem(members[i], false);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds the displayed members in a single list; getArrayMembers and getMembers leave out
	 * GroupMembersAddEntity and GroupMembersMinusEntity entries and entries without a member id.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<GroupMembersEntity> list = new ArrayList<GroupMembersEntity>();
		
		/**
		 * Removes only the first entry whose member id matches; null ids never match.
		 */
		public void delItem(GroupMembersEntity obj) {
			if (obj == null || obj.getMemberid() == null)
				return;
			
			for (int i = 0; i < list.size(); i ++) {
				if (list.get(i) != null &&
					list.get(i).getMemberid() != null &&
					list.get(i).getMemberid().compareTo(obj.getMemberid()) == 0) {
					list.remove(i);
					break;
				}
			}
		}
		
		/**
		 * A position at or past the end of the list is ignored.
		 */
		public void delItem(int position) {
			if (position < list.size())
				list.remove(position);
		}
		
		public ArrayList<String> getArrayMembers() {
			ArrayList<String> temp = new ArrayList<String>();
			
			for (int i = 0; i < list.size(); i ++) {
				if (list.get(i) != null &&
					list.get(i).getMemberid() != null &&
					!(list.get(i) instanceof GroupMembersMinusEntity) &&
					!(list.get(i) instanceof GroupMembersAddEntity)){
					temp.add(list.get(i).getMemberid());
				}
			}
			return temp;
		}
		
		public ArrayList<GroupMembersEntity> getMembers() {
			ArrayList<GroupMembersEntity> array = new ArrayList<GroupMembersEntity>();
			for (int i = 0; i < list.size(); i ++) {
				if (list.get(i) != null &&
					list.get(i).getMemberid() != null &&
					!(list.get(i) instanceof GroupMembersMinusEntity) &&
					!(list.get(i) instanceof GroupMembersAddEntity)){
					array.add(list.get(i));
				}
			}
			return array;
		}
		@Override
		public final int getCount() {
			return list.size();
		}
		
		@Override
		public final GroupMembersEntity getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public final long getItemId(int position) {
			// The position doubles as the id, so ids shift after any insert at index 0 or after a
			// removal.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new IFlyTek_GroupMgrActivity_Item(IFlyTek_GroupMgrActivity.this);
			}

			// For the creator, the second setContent argument is true for the default watch, for
			// the logged-in user and for type "1" members, and false for everyone else; for
			// non-creators it is always true.
			if (loginPhone.compareTo(groupEntity.getCtphone()) == 0) {
				if (IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null && 
					IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId().compareTo(
							list.get(position).getMemberid()) == 0) {
					((IFlyTek_GroupMgrActivity_Item)convertView).setContent(list.get(position), true);
				} else if (App.getInstance().getLoginResult(IFlyTek_GroupMgrActivity.this) != null &&
						App.getInstance().getLoginResult(IFlyTek_GroupMgrActivity.this).getLoginPhone().compareTo(
								list.get(position).getMemberid()) == 0) {
					((IFlyTek_GroupMgrActivity_Item)convertView).setContent(list.get(position), true);
				} else if ("1".compareTo(list.get(position).getType()) == 0) {
					((IFlyTek_GroupMgrActivity_Item) convertView).setContent(list.get(position), true);
				} else {
					((IFlyTek_GroupMgrActivity_Item)convertView).setContent(list.get(position), false);
				}
			} else {
				((IFlyTek_GroupMgrActivity_Item)convertView).setContent(list.get(position), true);
			}
			
			return convertView;
		}

		@SuppressWarnings("unused")
		public final void clearAllData() {
			list.clear();
		}

		public final void addItem(final GroupMembersEntity obj, boolean head) {
			// Duplicates by member id are dropped, so replayed events or members already in the
			// group do not appear twice.
			if (isExist(obj) == false) {
				if (head) {
					list.add(0, obj);
					Log.d("groupmember", obj.getMemberid());
				} else {
					list.add(obj);
					Log.d("groupmember", obj.getMemberid());
				}
			}
		}
		
		/*
		 * 检查该成员是否已经存在
		 * */
		private boolean isExist(GroupMembersEntity obj) {
			// Linear scan that compares member ids; entries that are null or have a null id are
			// skipped.
			boolean bExist = false;
			
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null &&
					list.get(i).getMemberid() != null &&
					list.get(i).getMemberid().compareTo(obj.getMemberid()) == 0) {
					bExist = true;
					break;
				}
			}
			
			return bExist;
		}
	}
}
