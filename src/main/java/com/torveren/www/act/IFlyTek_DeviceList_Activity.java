/*
 * Lists the user's watches in a ListView, filling it first from the array cached on App and
 * refreshing it from the server when a DeviceListUpdateEvent arrives on the bus. Tapping a row
 * posts a selection event, then finishes or redraws depending on two intent flags. Long-pressing
 * asks for confirmation and sends a delete request; on success the row, the cached array and the
 * stored DianZiWeiLanEntity rows for that watch are removed. A refresh or a delete sets isUpdated,
 * so onDestroy posts a MainEvent_UpdateDevList for other screens.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.eventbus.DeviceListUpdateEvent;
import com.eventbus.Event;
import com.eventbus.MainEvent_UpdateDevList;
import com.eventbus.MainEvent_WatchListEntitySel;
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
import com.torveren.www.bean.CheckWatchEntity;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.item.IflyTek_DeviceList_Activity_Item;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class IFlyTek_DeviceList_Activity extends Iflytek_BaseActivity {
	/**
	 * Set in onCreate before super.onCreate and never cleared here, so getInstance keeps returning
	 * the last created activity even after it has been destroyed.
	 */
	private static IFlyTek_DeviceList_Activity instance=null;

	public static IFlyTek_DeviceList_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_DeviceList_Activity instance) {
		IFlyTek_DeviceList_Activity.instance = instance;
	}
	/**
	 * Intent extra keys read once in onCreate; when both extras are true, finishing wins over
	 * staying in the item click handler.
	 */
	public static final String KEY_IS_STAY_WHEN_SELECT = "KEY_IS_STAY_WHEN_SELECT";

	public static final String KEY_IS_FINISH_WHEN_SELECT = "KEY_IS_FINISH_WHEN_SELECT";
	private MyAdapter adapter = null;

	/**
	 * Static so the static mHandler2 can search it for tagged image views; injection in onCreate
	 * replaces it for each newly created activity.
	 */
	@ViewInject(R.id.listview)
	private static ListView listview;

	/**
	 * Message code handled by mHandler to start a server refresh of the list.
	 */
	private final int MSG_UPDATE=241;
	/**
	 * True once a refresh was started or a watch was deleted; read only in onDestroy to decide
	 * whether to tell other screens about the change.
	 */
	private boolean isUpdated=false;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				DoRequestGetwatchList();
				isUpdated=true;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     // Assigned before super.onCreate so the instance is already reachable while the base
	     // class sets up.
	     instance=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_devicelist);
		// Must follow setContentView because injection looks up the annotated views in that
		// layout; initView relies on listview being filled in here.
		ViewUtils.inject(this);
		// Both flags are read before initView, because the item click listener checks them.
		VALUE_IS_STAY_WHEN_SELECT = getIntent().getBooleanExtra(KEY_IS_STAY_WHEN_SELECT, false);
		VALUE_IS_FINISH_WHEN_SELECT = getIntent().getBooleanExtra(KEY_IS_FINISH_WHEN_SELECT, false);
		initView();
		// Lets onEventMainThread receive bus events; paired with the unregister call in onDestroy.
		App.getInstance().getmBus().register(this);
		Globe.containers.add(this);
	}

	private boolean VALUE_IS_STAY_WHEN_SELECT = false;
	private boolean VALUE_IS_FINISH_WHEN_SELECT = false;

	@OnClick(R.id.imagebutton_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	@OnClick(R.id.imagebutton_right)
	public void onImageButtonRightClick(View v) {
		finish();
	}

	@OnClick(R.id.imageview_add)
	public void onAddClick(View v) {
		Intent myIntent = new Intent(this, IFlyTek_AddDevice_Activity.class);
		Bundle bundle = new Bundle();
		// The extra is present but null; the device-info screen gets the same key with a real
		// watch.
		bundle.putSerializable("NORMAL_OBJ", null);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	private void initView() {
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// getItem indexes the list directly, so obj is null only for a null element, and
				// neither initView nor the refresh ever adds one.
				final WatchListEntity obj = adapter.getItem(position);
				if (obj != null) {
					// Only the str_ok button, attached as the negative button, sends the delete
					// request; the other button just closes the dialog.
					new AlertDialog.Builder(IFlyTek_DeviceList_Activity.this).setTitle(getString(R.string.str_prompt)).setMessage(getString(R.string.str_delete_device))
							.setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {}
							}).setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									DoRequestUserDelWatch(obj);
								}
							}).show();
				}
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				WatchListEntity obj = adapter.getItem(position);
				if (obj != null) {
					// The selection is posted before any finish, so subscribers receive it even
					// when this screen closes.
					App.getInstance().getmBus().post(new MainEvent_WatchListEntitySel("MainEvent_WatchListEntitySel", 1).setObject(obj));
					// With neither flag set the screen stays open and the rows are not redrawn.
					if (VALUE_IS_FINISH_WHEN_SELECT) {
						finish();
					} else if (VALUE_IS_STAY_WHEN_SELECT) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Shows the cached watches at once, skipping null entries; getWatchList must not return
		// null here, since its length is read on every loop pass.
		adapter.clearAllData();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < App.getInstance().getWatchList().length; i++) {
			if (App.getInstance().getWatchList()[i] != null) {
				adapter.addItem(App.getInstance().getWatchList()[i]);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Posted before unregistering, and only when the list changed during this screen's life.
		if(isUpdated){
			postUpdateToMain();
		}
		App.getInstance().getmBus().unregister(this);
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
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Message code for mHandler2; the sender puts "filePath" and "tag" strings into the message
	 * data.
	 */
	public static final int MSG_UPDATE_HEADER = 242;
	// Shows a downloaded head picture in the list row tagged with the given tag
	public static Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_HEADER) {
				String filePath = msg.getData().getString("filePath");
				String tagOfImage = msg.getData().getString("tag");
				Log.i("update", "display header = " + tagOfImage);
				// If no row view currently carries the tag, findViewWithTag gives null, and that
				// null is what displayHeader receives.
				displayHeader((ImageView) listview.findViewWithTag(tagOfImage), filePath);
			}
		}
	};
	@ViewInject(R.id.imageview_animation)
	private ImageView imageview_animation;

	/**
	 * Tells bus subscribers that the device list changed; the payload is a fixed string.
	 */
	private void postUpdateToMain(){
		MainEvent_UpdateDevList MainEvent_DevList = new MainEvent_UpdateDevList("MainEvent_UpdateDevList", 1);
		MainEvent_DevList.setObject("8888");
		App.getInstance().getmBus().post(MainEvent_DevList);
	}
	/**
	 * Keeps the rows in a plain list; none of clearAllData, addItem, delItem or setList redraws,
	 * so callers must call notifyDataSetChanged afterwards.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private List<WatchListEntity> list = new ArrayList<WatchListEntity>();

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when given; otherwise a new item view is built, and
			// either way it is filled from the entity at that position.
			if (convertView == null) {
				convertView = new IflyTek_DeviceList_Activity_Item(IFlyTek_DeviceList_Activity.this);
			}
			((IflyTek_DeviceList_Activity_Item)convertView).setContent(	 list.get(position));
			return convertView;
		}

		@Override
		public final int getCount() {
			return list.size();
		}
		public final void clearAllData() {
			list.clear();
		}
		public final void addItem(WatchListEntity obj) {
			list.add(obj);
		}

		@Override
		public final WatchListEntity getItem(int position) {
			return list.get(position);
		}
		/**
		 * Removes only the first row whose watchId equals obj's by compareTo, skipping rows with
		 * null ids; nothing happens when obj or its id is null. Example: ids [A, B, A] with
		 * delItem(A) leave [B, A].
		 */
		public final void delItem(WatchListEntity obj) {
			if (obj != null) {
				if (obj.getWatchId() == null) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null) {
						if (list.get(i).getWatchId() == null) {} else {
							if (obj.getWatchId().compareTo(list.get(i).getWatchId()) == 0) {
								list.remove(i);
								break;
							}
						}
					}
				}
			}
		}
		@Override
		public final long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever rows are added or removed.
			return position;
		}
		/**
		 * Returns the adapter's own list, so changes made through it change the rows directly.
		 */
		public List<WatchListEntity> getList() {
			return list;
		}
		public void setList(List<WatchListEntity> list) {
			this.list = list;
		}
	}

	/**
	 * Checks the watch's binding status with the server before opening the device-info screen for
	 * obj; obj must not be null.
	 */
	public void onEditDevInfo(WatchListEntity obj) {
		DoRequestCheckwatch(obj.getWatchId(), obj);
	}

	public void DoRequestGetwatchList() {
		Log.i("deviceList", "get list");
		RequestParams params = new RequestParams();
		// Sends the logged-in user's id and an empty token; the same parameter set is used by the
		// check and delete requests.
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_DeviceList_Activity.this).getUserid());
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.example/v1/user/getwatchlistinfo.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表列表失败");
				} else if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表列表失败");
				} else {
					WatchListEntity[] watchList = null;
					try {
						// A decode failure leaves watchList null, which falls into the failure
						// branch below.
						watchList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), WatchListEntity[].class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (watchList != null) {
						if (watchList.length == 0) {
							// An empty server list resets the main screen's checked flag; this
							// needs IFlyTek_Main_Activity.getInstance() to be non-null.
							if (IFlyTek_Main_Activity.getInstance().hasCheckedWifiAndGps()) {
								IFlyTek_Main_Activity.getInstance().setHasCheckedWifiAndGps(false);
							}
						}
						// Rows are replaced, not merged: null entries are skipped in the adapter,
						// but the full array, nulls included, becomes the App cache.
						adapter.clearAllData();
						adapter.notifyDataSetChanged();
						for (int i = 0; i < watchList.length; i++) {
							if (watchList[i] != null) {
								adapter.addItem(watchList[i]);
							}
						}
						adapter.notifyDataSetChanged();
						App.getInstance().setWatchList(watchList);
					} else {
						T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表列表失败");
						return;
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Progress is hidden on success and failure alike, so the spinner never stays up
				// after a response.
				super.onFailure(error, msg);
				hideProgress();
			}
		});
	}
	public void DoRequestCheckwatch(String watchId, final WatchListEntity obj) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_DeviceList_Activity.this).getUserid());
		params.addBodyParameter("watchId", watchId);
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.example/v1/user/checkwatch.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表绑定状态失败");
				} else if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表绑定状态失败");
				} else {
					CheckWatchEntity result = null;
					try {
						// The decoded result is only tested for null; none of its fields decide
						// whether the info screen opens.
						result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), CheckWatchEntity.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (result == null) {
						if (obj == null) {
							T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表绑定状态失败");
						} else {
							T.showShort(IFlyTek_DeviceList_Activity.this, "获取手表绑定状态失败");
						}
					} else {
						// With a null obj a successful check does nothing visible.
						if (obj != null) {
							Intent myIntent = new Intent(IFlyTek_DeviceList_Activity.this, IFlyTek_DeviceInfo_Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("NORMAL_OBJ", obj);
							myIntent.putExtras(bundle);
							startActivity(myIntent);
						}
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
			}
		});
	}

	public void DoRequestUserDelWatch(final WatchListEntity obj) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_DeviceList_Activity.this).getUserid());
		// obj is dereferenced here, so it must not be null.
		params.addBodyParameter("watchId", obj.getWatchId());
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.example/v1/user/delwatch.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress();
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "删除手表失败");
				} else if (responseInfo.statusCode != 200) {
					T.showShort(IFlyTek_DeviceList_Activity.this, "删除手表失败");
				} else {
					// The list changes only after a 200 response, and the App cache is rebuilt
					// from the adapter list so both hold the same watches.
					adapter.delItem(obj);
					adapter.notifyDataSetChanged();
					App.getInstance().setWatchList(adapter.getList().toArray(new WatchListEntity[0]));
					isUpdated=true;
					try {
						// Deletes the stored DianZiWeiLanEntity rows whose watchId matches,
						// compared as a string; a database error is only logged and does not undo
						// the list change.
						App.getInstance().getDbUtils().deleteAll(
								App.getInstance().getDbUtils().findAll(Selector.from(DianZiWeiLanEntity.class).where("watchId", "=", (obj.getWatchId()) + "")));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress();
				// Unlike the refresh and the check, a failed delete also shows the failure text.
				T.showShort(IFlyTek_DeviceList_Activity.this, "删除手表失败");
			}
		});
	}
	/**
	 * The bus calls this on the main thread; only DeviceListUpdateEvent acts, and it goes through
	 * mHandler so that the refresh also sets isUpdated.
	 */
	public void onEventMainThread(Event event) {
		if (event == null) {
			return;
		}
		if (event instanceof DeviceListUpdateEvent) {
			Log.i("device_list", "onevent");
			mHandler.sendEmptyMessage(MSG_UPDATE);
			return;
		}
	}
	/**
	 * Loads the image file into iv with the app-wide bitmap loader and its head-picture display
	 * config.
	 */
	private static void displayHeader(ImageView iv, String filePath) {
		App.getInstance().getBitmapUtils().display(iv, filePath, App.getInstance().getHeadPicDisplayConfig());
	}
}
