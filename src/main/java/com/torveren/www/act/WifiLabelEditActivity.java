/*
 * Lets the user create or edit a named Wi-Fi location for a watch, using a map locked at zoom 15
 * that shows live position fixes, a name field and a reminder label. On confirm it converts the
 * map view's centre pixel to coordinates and posts them, with the chosen Wi-Fi network, to a
 * server. The intent supplies an optional existing entity under "NORMAL_OBJ", which decides
 * whether the map opens on its saved point or follows the first fix. It also supplies the Wi-Fi
 * name and MAC arrays, the chosen index and the watch id. Clicking the label views opens a type
 * popup whose callback rewrites the label text.
 */
package com.torveren.www.act;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.WifiLabelEntity;
import com.torveren.www.popup.IflyTek_TypeSetupPopupWindow;

public class WifiLabelEditActivity extends Iflytek_BaseActivity implements
		IflyTek_TypeSetupPopupWindow.OnTypeSetupPopupWindowClickListener {

	/**
	 * Points at the live activity from onCreate until onDestroy clears it; getInstance returns it
	 * and may return null outside that span.
	 */
	private static WifiLabelEditActivity instance = null;
	Button button_left;
	Button button_right;
	EditText edittext_wifilabel;
	ImageView imageview_weilandel;
	LinearLayout linearlayout_tixing;
	TextView textview_tixing;
	TextView textview_weilantip;

	/**
	 * Null means a new location and non-null means an edit. It also decides whether the first
	 * location fix recentres the map, and it is created at confirm time for a new location.
	 */
	WifiLabelEntity wifiLabelEntity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.wifilabel_edit);

		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);

		edittext_wifilabel = (EditText) findViewById(R.id.edittext_wifilabel);
		imageview_weilandel = (ImageView) findViewById(R.id.imageview_weilandel);
		linearlayout_tixing = (LinearLayout) findViewById(R.id.linearlayout_tixing);
		textview_tixing = (TextView) findViewById(R.id.textview_tixing);
		textview_weilantip = (TextView) findViewById(R.id.textview_weilantip);

		button_left.setOnClickListener(mClickListener);
		button_right.setOnClickListener(mClickListener);
		linearlayout_tixing.setOnClickListener(mClickListener);
		imageview_weilandel.setOnClickListener(mClickListener);
		textview_tixing.setOnClickListener(mClickListener);
		textview_weilantip.setOnClickListener(mClickListener);

		/***
		 * 如果是修改WIFI地点，则wifilabel有值，否则是新建地点，值为null
		 */
		wifiLabelEntity = (WifiLabelEntity) getIntent().getSerializableExtra(
				"NORMAL_OBJ");

		// 地图初始化
		mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Fixes go to myListener in bd09ll coordinates to match the map, requested about every
		// 1000 ms until onDestroy stops the client.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 设置地图约束缩放级别
		mBaiduMap.setMaxAndMinZoomLevel(15, 15);

		// Stays null for a new location, so only an edited location seeds the marker and map
		// centre below.
		LatLng point = null;
		// 如果是修改WIFI地点，则wifilabel有值，否则是新建地点，值为null
		if (wifiLabelEntity == null) {
			edittext_wifilabel.setText("");
			textview_weilantip.setText(getString(R.string.str_enter_remind));
		} else {
			point = new LatLng(wifiLabelEntity.getLatitude(),
					wifiLabelEntity.getLongitude());
			edittext_wifilabel.setText("" + wifiLabelEntity.getName());
			textview_weilantip.setText("" + wifiLabelEntity.getWifilabel());
		}
		// 定位数据
		if (point != null) {
			// For an edit, the saved point becomes the my-location marker and the map centre, with
			// accuracy and direction fixed at 100. Later fixes still replace the marker but never
			// move the map.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(100)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(point.latitude)
					.longitude(point.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			// 地图初始化时默认经纬度中心点
			LatLng ll = new LatLng(point.latitude, point.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
		// Returning true for two or more pointers consumes the event before the map handles it, so
		// pinch zoom and rotation are blocked. Single-finger drags return false and still pan the
		// map, which is how the user chooses the point saved on confirm.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getPointerCount() > 1) {
					return true;
				}
				return false;
			}
		});
	}

	public static WifiLabelEditActivity getInstance() {
		return instance;
	}

	public static void setInstance(WifiLabelEditActivity instance) {
		WifiLabelEditActivity.instance = instance;
	}

	/**
	 * 设置LL标记文本内容
	 * 
	 * @param text
	 */
	public void setTextviewWeiLanTip(String text) {
		// Called from onTypeSetupClick; on confirm the shown text is copied into the entity's
		// wifilabel field.
		textview_weilantip.setText(text);
	}

	BaiduMap mBaiduMap;
	MapView mMapView;
	LocationClient mLocClient;
	/**
	 * Created as a field so it already exists when onCreate registers it with the location client.
	 */
	MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared after the first recentre, so later one-second fixes do not pull the map away from
	 * where the user dragged it.
	 */
	boolean isFirstLoc = true;
	MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Three separate views open the same type popup, all anchored to the top line view.
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.button_right:
				finishWifilabelSetup();
				break;
			case R.id.imageview_weilandel:
				edittext_wifilabel.setText("");
				break;
			case R.id.linearlayout_tixing:
			case R.id.textview_tixing:
			case R.id.textview_weilantip:
				showTyepSetupPopupWindow(findViewById(R.id.imageview_topline));
				break;
			}
		}
	};

	/**
	 * 完成WIFI地点修改
	 */
	private void finishWifilabelSetup() {
		// The keyboard is closed first. A name that StringUtils.isBlank rejects only shows a
		// toast, and nothing is sent and the screen stays open.
		KeyBoardUtils.closeKeybord(edittext_wifilabel, this);
		if (StringUtils.isBlank(edittext_wifilabel.getText().toString())) {
			T.showShort(this,
					getString(R.string.str_wifi_input_label_name));
		} else {
			// These bounds are relative to the map view's parent; only their differences, the
			// width and height, are used below.
			int left = mMapView.getLeft();
			int top = mMapView.getTop();
			int right = mMapView.getRight();
			int bottom = mMapView.getBottom();

			// This is the pixel centre of the map view, relative to the map view as the projection
			// reads it, and it becomes the saved location. For example, left 0, right 720, top 100
			// and bottom 900 give x = 360 and y = 400.
			int x = (right - left) / 2;
			int y = (bottom - top) / 2;

			// The projection reflects the map's current pan, so the saved coordinates are whatever
			// lies under the view's centre when confirm is pressed.
			Projection projection = mBaiduMap.getProjection();
			LatLng pt = projection.fromScreenLocation(new Point(x, y));

			// The same index choice selects from both arrays, so the name and MAC arrays must be
			// parallel; choice is 0 when the extra is absent.
			String[] wifiLabelListName = getIntent().getStringArrayExtra(
					"wifilist");
			String[] wifiLabelListMAC = getIntent().getStringArrayExtra(
					"wifimac");
			int choice = getIntent().getIntExtra("wifichoice", 0);
			String watchId = getIntent().getStringExtra("watchid");

			// 如果编辑时bundle的wifilabel为null， 则为增加Wifi地点, 否则为修改Wifi地点
			if (wifiLabelEntity == null) {

				// A new entity gets record index -1 and radius 1. Both branches send an identical
				// request and differ only in which entity fields they set.
				wifiLabelEntity = new WifiLabelEntity();
				wifiLabelEntity
						.setName("" + edittext_wifilabel.getText().toString());
				wifiLabelEntity
						.setWifilabel("" + textview_weilantip.getText());
				wifiLabelEntity.setDbrecord_index(-1); // 默认recordindex为-1
				wifiLabelEntity.setRadius(1); // 默认选线圈半径为1
				wifiLabelEntity.setLatitude(pt.latitude);
				wifiLabelEntity.setLongitude(pt.longitude);

				Log.d("devlog", "DoRequestDeviceSetWifiMark" + watchId
						+ edittext_wifilabel.getText().toString()
						+ Double.toString(pt.longitude)
						+ Double.toString(pt.latitude) + wifiLabelListMAC[choice]
						+ wifiLabelListName[choice] + choice);

				// Only the first Wi-Fi slot is filled; the second and third MAC and name are sent
				// as empty strings.
				DoRequestDeviceSetWifiMark(watchId,
						edittext_wifilabel.getText().toString(),
						Double.toString(pt.longitude),
						Double.toString(pt.latitude), wifiLabelListMAC[choice], wifiLabelListName[choice], "",
						"", "","");

				// The screen closes as soon as the request is queued, without waiting for the
				// result; the callback's toasts still use this activity as context.
				finish();
			} else {
				// 编辑只需修改wifilabel部分字段即可
				wifiLabelEntity
						.setName("" + edittext_wifilabel.getText().toString());
				wifiLabelEntity
						.setWifilabel("" + textview_weilantip.getText());
				wifiLabelEntity.setRadius(1); // 默认选线圈半径为1
				wifiLabelEntity.setLatitude(pt.latitude);
				wifiLabelEntity.setLongitude(pt.longitude);

				DoRequestDeviceSetWifiMark(watchId,
						edittext_wifilabel.getText().toString(),
						Double.toString(pt.longitude),
						Double.toString(pt.latitude), wifiLabelListMAC[choice], wifiLabelListName[choice], "",
						"", "","");
				finish();
			}
		}
	}

	/**
	 * Builds a POST form from the login result's user id and the given fields, with an empty
	 * token. Each value is prefixed with "", so a null argument is sent as the text "null".
	 */
	private void DoRequestDeviceSetWifiMark(String watchId,
			String wifi_mark_name, String longitude, String latitude,
			String wifi1_mac, String wifi1_name, String wifi2_mac,
			String wifi2_name, String wifi3_mac, String wifi3_name) {

		// A final copy lets the anonymous callback build the preferences key from the watch id.
		final String editorWatchId = watchId;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance()
				.getLoginResult(WifiLabelEditActivity.this).getUserid());
		params.addBodyParameter("watchId", "" + watchId);
		params.addBodyParameter("wifi_mark_name", "" + wifi_mark_name);
		params.addBodyParameter("longitude", "" + longitude);
		params.addBodyParameter("latitude", "" + latitude);
		params.addBodyParameter("wifi1_mac", "" + wifi1_mac);
		params.addBodyParameter("wifi1_name", "" + wifi1_name);
		params.addBodyParameter("wifi2_mac", "" + wifi2_mac);
		params.addBodyParameter("wifi2_name", "" + wifi2_name);
		params.addBodyParameter("wifi3_mac", "" + wifi3_mac);
		params.addBodyParameter("wifi3_name", "" + wifi3_name);
		params.addBodyParameter("token", "");
		App.getInstance()
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"https://api.watch.example/v1/device/setWifiMark.gz", params,
						new MyRequestCallBack<String>() {
							@Override
							public void onStart() {
								showProgress();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> resultInfo) {
								hideProgress();

								// The response body is never read; only a null response or the
								// HTTP status decides between the failure and success toasts.
								if (resultInfo == null) {
									T.showShort(
											WifiLabelEditActivity.this,
											getString(R.string.str_wifi_add_label_fail));
									return;
								}

								if (resultInfo.statusCode != 200) {
									T.showShort(
											WifiLabelEditActivity.this,
											getString(R.string.str_wifi_add_label_fail));
								} else {
									// On status 200 the per-watch flag is stored as false in the
									// private "SP" file; for watch id "A1" the key is
									// "A1wifilabelflag". commit writes synchronously on the
									// callback's thread.
									SharedPreferences sp = getSharedPreferences(
											"SP", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean(
											editorWatchId + "wifilabelflag",
											false);
									editor.commit();
									T.showShort(
											WifiLabelEditActivity.this,
											getString(R.string.str_wifi_add_label_successful));
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// The parent callback runs first, then the progress indicator is
								// hidden and a failure toast shown.
								super.onFailure(error, msg);
								hideProgress();
								T.showShort(
										WifiLabelEditActivity.this,
										getString(R.string.str_wifi_add_label_fail));

							}
						});
	}

	@Override
	protected void onPause() {
		// The map view must receive the activity's pause and resume calls to manage its own
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Location updates are stopped and the layer disabled before the map is destroyed. Setting
		// mMapView to null makes the listener's null check drop any fix that arrives afterwards.
		mMapView.onDestroy();
		mMapView = null;
		instance = null;
		super.onDestroy();
	}

	/**
	 * 显示类型设置PopupWindow
	 * 
	 * @param parent
	 */
	protected void showTyepSetupPopupWindow(View parent) {
		// A fresh popup is built on every click, with this activity registered to receive
		// onTypeSetupClick.
		IflyTek_TypeSetupPopupWindow menuWindow = new IflyTek_TypeSetupPopupWindow(
				this);
		menuWindow.setOnTypeSetupPopupWindowClickListener(this);
		// 显示窗口
		menuWindow.showPopup(parent);
	}

	@Override
	public void onTypeSetupClick(View view, int typeSetup) {
		// Type 1 sets one fixed label text, and every other value sets the other.
		if (1 == typeSetup) {
			setTextviewWeiLanTip("\u8fdb\u5165\u63d0\u9192");
		} else {
			setTextviewWeiLanTip("\u79bb\u5f00\u63d0\u9192");
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix redraws the my-location marker, using the fix radius as accuracy and a
			// fixed direction of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix recentres the map, and only for a new location; an edit keeps its
			// saved centre.
			if (isFirstLoc && wifiLabelEntity == null) { // 如果是已有地点，则不更新定位到当前地址
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * Left empty, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
