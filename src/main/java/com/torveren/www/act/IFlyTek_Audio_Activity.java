/*
 * Builds the chat-session list. On create it asks the server for the user's groups, then fills one
 * adapter list with those groups followed by every cached watch that is not a type "1" member of
 * any group. It then lays unread flags from the local database over the group rows. The adapter's
 * list is the shared state: showList rebuilds it, while refreshReadFlags and onEventMainThread
 * change the flags of its GroupEntity rows in place and then notify the adapter. Bus registration
 * in onCreate is paired with unregistering in onDestroy.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eventbus.AudioEvent_AudioMsg;
import com.eventbus.Event;
import com.eventbus.MainEvent_FreshUnreadFlag;
import com.eventbus.MainEvent_GroupUpdate;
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
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GroupEntity;
import com.torveren.www.bean.GroupMembersEntity;
import com.torveren.www.bean.UnReadAudioMsgSuperEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_Audio;
import com.torveren.www.item.IFlyTek_Audio_Activity_Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 微聊->会话列表: the user's family groups, then the watches that have no group yet. A row opens
 * the chat with the row's object and title.
 */
public class IFlyTek_Audio_Activity extends Iflytek_BaseActivity {

	/**
	 * Set in onCreate so other code can reach the live screen through getInstance; it is null
	 * until the first onCreate.
	 */
	private static IFlyTek_Audio_Activity instance = null;

	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.textview_empty)
	private TextView textview_empty;

	private MyAdapter adapter = null;

	public static IFlyTek_Audio_Activity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_audio);
		instance = this;
		ViewUtils.inject(this);
		Globe.containers.add(this);

		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This cast holds because getView only ever returns IFlyTek_Audio_Activity_Item
				// views.
				IFlyTek_Audio_Activity_Item item = (IFlyTek_Audio_Activity_Item) view;

				Intent myIntent = new Intent(IFlyTek_Audio_Activity.this, IFlyTek_Chat_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("NORMAL_OBJ", (Serializable) item.getContact());
				bundle.putString("NORMAL_PARAMER_1", item.getTitle());
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		});

		// Registration happens before the first request. An audio event that arrives while the
		// list is still empty finds no group, so it starts another fetch.
		App.getInstance().getmBus().register(this);

		DoRequestGetGroups();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flags are re-read every time the screen comes back to the front, so changes written to
		// the database meanwhile show up.
		refreshReadFlags();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getmBus().unregister(this);
		super.onDestroy();
	}

	@OnClick(R.id.button_left)
	public void onButtonLeftClick(View v) {
		finish();
	}

	// 从本地库读取各群的未读标志
	private void refreshReadFlags() {
		// Stays null when the database call fails; every group then gets flag 0 below.
		List<UnReadAudioMsgSuperEntity> list = null;
		try {
			App.getInstance().getDbUtils().createTableIfNotExist(UnReadAudioMsgSuperEntity.class);
			// Only rows of the logged-in phone are read, so flags stored for other accounts on the
			// device are ignored.
			list = App.getInstance().getDbUtils().findAll(Selector.from(UnReadAudioMsgSuperEntity.class)
					.where("userId", "=", App.getInstance().getLoginResult(this).getLoginPhone()));
		} catch (DbException e) {
			e.printStackTrace();
		}

		for (Object obj : adapter.list) {
			if (obj instanceof GroupEntity) {
				GroupEntity group = (GroupEntity) obj;
				// Groups with no stored row get 0, and the first matching row wins. Example: rows
				// {groupid 7, flag 1}; group 7 gets 1 and group 9 gets 0.
				int readFlag = 0;
				if (list != null) {
					for (UnReadAudioMsgSuperEntity item : list) {
						if (item != null && item.getGroupid() == group.getGroupId()) {
							readFlag = item.getReadFlag();
							break;
						}
					}
				}
				group.setReadFlag(readFlag);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 群组 + 还没有群组的手表
	private void showList(GroupEntity[] groupList) {
		// Each call replaces the whole list. Called with null, it still lists all cached watches.
		adapter.list.clear();
		// textview_empty shows only while the rebuilt list has no rows.
		listview.setEmptyView(textview_empty);

		// Collects ids of watches that belong to some group; such a watch is reached through its
		// group instead of its own row.
		List<String> groupWatchIds = new ArrayList<String>();
		if (groupList != null) {
			for (int i = 0; i < groupList.length; i++) {
				if (groupList[i] == null)
					continue;
				adapter.list.add(groupList[i]);

				GroupMembersEntity[] members = groupList[i].getMembers();
				for (int j = 0; members != null && j < members.length; j++) {
					// Example: members [{type "1", id "W1"}, {type "0"}] adds only W1. A null type
					// is skipped without error.
					if (members[j] != null && "1".equals(members[j].getType())) {
						groupWatchIds.add(members[j].getMemberid());
					}
				}
			}
		}

		WatchListEntity[] watchList = App.getInstance().getWatchList();
		for (int i = 0; watchList != null && i < watchList.length; i++) {
			// Example: cached watches W1 and W2, with W1 in a group, adds only W2, after all the
			// groups.
			if (watchList[i] != null && !groupWatchIds.contains(watchList[i].getWatchId())) {
				adapter.list.add(watchList[i]);
			}
		}

		// Group objects are freshly decoded here, so their flags have to be applied again after
		// each rebuild.
		refreshReadFlags();
	}

	//从服务端读取群组
	private void DoRequestGetGroups() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://chat-api.example/v1/audio/getGroups.gz", params, new MyRequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				// A non-200 answer is handled like a failure: a toast, then a list of watches
				// only.
				if (responseInfo == null || responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_Audio_Activity.this, "获取群组列表失败");
					showList(null);
					return;
				}

				// Stays null on a parse error, so showList lists watches only, without a toast.
				GroupEntity[] groupList = null;
				try {
					groupList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GroupEntity[].class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showList(groupList);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				T.showShort(IFlyTek_Audio_Activity.this, "获取群组列表失败");
				showList(null);
			}
		});
	}

	/**
	 * Only three event types are acted on; any other event is ignored.
	 */
	public void onEventMainThread(Event event) {
		if (event == null) {
			return;
		}

		if (event instanceof AudioEvent_AudioMsg) {
			XGPushEntity_Content_Audio content_Audio = ((AudioEvent_AudioMsg) event).getObject();
			if (content_Audio == null) {
				return;
			}
			boolean found = false;
			for (Object obj : adapter.list) {
				// There is no break, so every row with the message's group id is marked unread.
				if (obj instanceof GroupEntity && ((GroupEntity) obj).getGroupId() == content_Audio.getGroupid()) {
					((GroupEntity) obj).setReadFlag(1);
					found = true;
				}
			}
			// If no group matched, the message belongs to a group not yet listed, so the whole
			// list is fetched again instead of inserting a row.
			if (found) {
				adapter.notifyDataSetChanged();
			} else {
				// 新的群组
				DoRequestGetGroups();
			}
		} else if (event instanceof MainEvent_GroupUpdate) {
			DoRequestGetGroups();
		} else if (event instanceof MainEvent_FreshUnreadFlag) {
			refreshReadFlags();
		}
	}

	/**
	 * Its list mixes GroupEntity and WatchListEntity rows, and each item view renders whichever
	 * type it is given.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Object> list = new ArrayList<Object>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, because rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IFlyTek_Audio_Activity_Item item = null;
			// A recycled view is reused only if it is already an item view; otherwise a new one is
			// built.
			if (convertView instanceof IFlyTek_Audio_Activity_Item) {
				item = (IFlyTek_Audio_Activity_Item) convertView;
			} else {
				item = new IFlyTek_Audio_Activity_Item(IFlyTek_Audio_Activity.this);
			}
			item.setContent(list.get(position));
			return item;
		}
	}
}
