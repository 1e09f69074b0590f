/*
 * Lists the electronic-fence entries stored for one watch and opens an edit screen to add or
 * change them. onCreate wires the buttons and the list, then loadWatchListEntity reads the watch
 * from the "NORMAL_OBJ" extra and fills the adapter with the database rows whose watchId matches
 * it. A long press deletes an entry from the database and from the adapter after confirmation, and
 * a tap passes the entry to one of two edit screens chosen by the map-type setting.
 * updateWeiLanEntity saves or updates an entry under the current watch and then reloads the list,
 * and the static instance lets other code reach it through getInstance.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.torveren.www.ActivityBase;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.item.DianZiWeiLanActivity_Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IFlyTek_Electronfence_Activity extends ActivityBase {
	private String tag = IFlyTek_Electronfence_Activity.class.getSimpleName();
	ListView mListView;
	Button button_left;
	Button button_right;
	ImageView imageview_add;
	ImageView imageview_headdivider;
	View head;
	MyAdapter adapter = null;
	/**
	 * Set only by loadWatchListEntity from the launching intent; it stays null when the extra is
	 * missing or of another type, and both the add listener and updateWeiLanEntity read its watch
	 * id.
	 */
	WatchListEntity watchListEntity = null;
	/**
	 * Assigned in onCreate and not cleared in onDestroy, so getInstance returns the most recently
	 * created screen even after it has closed.
	 */
	private static IFlyTek_Electronfence_Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_dianziweilan);
		instance = this;
		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);
		button_left.setOnClickListener(mViewListener);
		button_right.setOnClickListener(mViewListener);
		imageview_add = (ImageView) findViewById(R.id.imageview_add);
		imageview_add.setOnClickListener(mViewListener);
		imageview_headdivider = (ImageView) findViewById(R.id.imageview_headdivider);

		mListView = (ListView) findViewById(R.id.mylistview);
		adapter = new MyAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				final DianZiWeiLanEntity obj = adapter.getItem(position);
				if (obj != null) {
					// The button labelled with the "ok" string is registered as the negative
					// button, and it performs the delete; the positive button, labelled "cancel",
					// only dismisses the dialog.
					new AlertDialog.Builder(IFlyTek_Electronfence_Activity.this)
							.setTitle(
									IFlyTek_Electronfence_Activity.this
											.getString(R.string.str_prompt))
							.setMessage(
									IFlyTek_Electronfence_Activity.this
											.getString(R.string.str_delete_fence))
							.setPositiveButton(
									IFlyTek_Electronfence_Activity.this
											.getString(R.string.str_cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									})
							.setNegativeButton(
									IFlyTek_Electronfence_Activity.this
											.getString(R.string.str_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												// The row is deleted from the database first and
												// then from the adapter; if the database call
												// throws, the stack trace is printed and the row is
												// still removed from the screen.
												App.getInstance().getDbUtils()
														.delete(obj);
											} catch (DbException e) {
												e.printStackTrace();
											}
											adapter.delItem(obj);

											adapter.notifyDataSetChanged();
										}
									}).show();
				}
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				DianZiWeiLanEntity obj = adapter.getItem(position);
				if (obj != null) {
					Intent myIntent = null;
					// The map-type setting chooses between the two edit screens, and the add
					// listener makes the same choice.
					if (App.getInstance().getSetupInfo().isMap_type()) {
						myIntent = new Intent(
								IFlyTek_Electronfence_Activity.this,
								IFlyTek_DianZiWeiLanActivity_Edit.class);
					} else {
						myIntent = new Intent(
								IFlyTek_Electronfence_Activity.this,
								IFlyTek_DianZiWeiLanActivity_Edit_G.class);
					}
					Log.d("dev_tester", "dianZiWeiLanEntity obj watchid:"
							+ obj.getWatchId());
					Bundle bundle = new Bundle();
					// The entity is passed under the same "NORMAL_OBJ" key, so the edit screen
					// receives an existing fence here and null when adding a new one.
					bundle.putSerializable("NORMAL_OBJ", obj);
					myIntent.putExtras(bundle);
					startActivity(myIntent);
				}
			}
		});
		loadWatchListEntity();
		// When nothing loaded, the header divider is hidden; loadWatchListEntity shows it again
		// once entries exist.
		if (mListView.getCount() == 0) {
			Log.d("test", "kankanshifoukejian");
			imageview_headdivider.setVisibility(View.INVISIBLE);
		}
	}

	private void loadWatchListEntity() {// 初始化数据方法
		// Runs from onCreate and again after every save or update, so it doubles as the reload,
		// re-reading the watch from the same intent each time.
		Serializable serializableObj = getIntent().getSerializableExtra(
				"NORMAL_OBJ");
		if (serializableObj instanceof WatchListEntity) {
			watchListEntity = (WatchListEntity) serializableObj;
			Log.d(tag, "serializableObj instanceof WatchListEntity");
		} else {
			Log.d(tag, "serializableObj instanceof unknow:" + serializableObj);
		}
		if (watchListEntity != null) {
			List<DianZiWeiLanEntity> list = null;
			try {
				// Only fences whose watchId column equals this watch's id are returned; on a
				// DbException the list stays null and the rows already shown are left unchanged.
				list = App
						.getInstance()
						.getDbUtils()
						.findAll(
								Selector.from(DianZiWeiLanEntity.class).where(
										"watchId",
										"=",
										watchListEntity.getWatchId() + ""));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (list != null) {

				// Clearing before adding stops a reload from duplicating rows, and null entries
				// from the query are skipped.
				adapter.clearAllData();
				adapter.notifyDataSetChanged();

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null)
						adapter.addItem(list.get(i));
				}
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0)
					imageview_headdivider.setVisibility(View.VISIBLE);
			}
		}
	}

	// 点击新增的监听器
	private View.OnClickListener mViewListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The left button closes the screen, while the right button and the add image both
			// open an empty edit screen.
			if (button_left == v) {
				finish();
			} else if (button_right == v || imageview_add == v) {
				Intent myIntent = null;
				if (App.getInstance().getSetupInfo().isMap_type()) {
					myIntent = new Intent(IFlyTek_Electronfence_Activity.this,
							IFlyTek_DianZiWeiLanActivity_Edit.class);
				} else {
					myIntent = new Intent(IFlyTek_Electronfence_Activity.this,
							IFlyTek_DianZiWeiLanActivity_Edit_G.class);
				}
				Bundle bundle = new Bundle();
				// A null "NORMAL_OBJ" marks a new fence, so the watch id is sent separately under
				// "watchid" because there is no entity to carry it.
				bundle.putSerializable("NORMAL_OBJ", null);
				bundle.putString("watchid", watchListEntity.getWatchId());
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}
		}
	};

	/**
	 * Holds the loaded fence entries in memory in query order; delItem removes the first element
	 * equal to the given object.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private List<DianZiWeiLanEntity> list = new ArrayList<DianZiWeiLanEntity>();

		public MyAdapter(Context cx) {
			context = cx;
		}

		public final int getCount() {
			return list.size();
		}

		public final DianZiWeiLanEntity getItem(int position) {
			return list.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public void delItem(DianZiWeiLanEntity obj) {
			list.remove(obj);
		}

		public void addItem(DianZiWeiLanEntity obj) {
			list.add(obj);
		}

		public void clearAllData() {
			list.clear();
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			View item = contentView;
			// A recycled row view is reused and only its content is replaced; a new
			// DianZiWeiLanActivity_Item is built only when none is supplied.
			if (item == null) {
				item = new DianZiWeiLanActivity_Item(context);
			}
			((DianZiWeiLanActivity_Item) item).setContent(list.get(position));
			return item;
		}
	}

	public static IFlyTek_Electronfence_Activity getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_Electronfence_Activity instance) {
		IFlyTek_Electronfence_Activity.instance = instance;
	}

	// 保存或更新电子围栏，然后重新加载列表
	public void updateWeiLanEntity(DianZiWeiLanEntity entity, boolean bFlag) {
		// When bFlag is true the entity is inserted as a new row, otherwise an existing row is
		// updated; both branches first stamp it with the current watch's id so the reload query
		// will find it.
		if (bFlag) {
			entity.setWatchId(watchListEntity.getWatchId());
			try {
				App.getInstance().getDbUtils().save(entity);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			entity.setWatchId(watchListEntity.getWatchId());
			try {
				App.getInstance().getDbUtils().update(entity);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The list is rebuilt from the database, so the saved change appears without editing the
		// adapter directly.
		loadWatchListEntity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
