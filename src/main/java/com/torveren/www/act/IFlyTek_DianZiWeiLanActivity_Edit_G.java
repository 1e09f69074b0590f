/*
 * A Google Maps variant of the fence add/edit screen: it reads the same serialized entity and
 * watch id from the Intent, fills the name and reminder fields, and on the right button takes the
 * fence centre from the middle of the map view and hands the entity to
 * IFlyTek_Electronfence_Activity. The activity forwards its lifecycle calls to the MapView and
 * connects a Play services LocationClient in onResume, disconnecting it in onPause. There is no
 * radius row: every saved fence gets radius 5, while a per-watch value is read from
 * SharedPreferences and logged.
 */
package com.torveren.www.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.ActivityBase;
import com.torveren.www.R;
import com.torveren.www.bean.DianZiWeiLanEntity;

/**
 * 电子围栏的添加与修改.
 * 
 */
public class IFlyTek_DianZiWeiLanActivity_Edit_G extends ActivityBase implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener {

	// Location update request
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private final String FENCEDISTANCE = "fencedistance";
	
	DianZiWeiLanEntity dianZiWeiLanEntity = null;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever this screen
	 * is not alive.
	 */
	private static IFlyTek_DianZiWeiLanActivity_Edit_G instance = null;

	/**
	 * @return the instance
	 */
	public static IFlyTek_DianZiWeiLanActivity_Edit_G getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_DianZiWeiLanActivity_Edit_G instance) {
		IFlyTek_DianZiWeiLanActivity_Edit_G.instance = instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.iflytek_activity_dianziweilan_edit_g);
		
		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);
		edittext_weilan = (EditText) findViewById(R.id.edittext_weilan);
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
		
		//如果从Intent中传过来的dianZiWeiLanEntity为空，说明是增加电子围栏，否则是编辑电子围栏。
		dianZiWeiLanEntity =  (DianZiWeiLanEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
		watchid = getIntent().getStringExtra("watchid");
		Log.d("fencedebug", "watchid:"+watchid);

		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap; the activity also
		// forwards onResume, onPause, onDestroy, onLowMemory and onSaveInstanceState to it.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		mMap.setMyLocationEnabled(true);

		// Construction does not connect; onResume connects and onPause disconnects, so location
		// updates run only while the screen is in the foreground.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this, // 继承GooglePlayServicesClient.ConnectionCallbacks
					this // 继承GooglePlayServicesClient.OnConnectionFailedListener
			);
		}
		
		// pt stays null in add mode, so the camera stays where the map starts; only edit mode
		// moves it.
		LatLng pt = null;
		if(dianZiWeiLanEntity == null){//电子围栏添加。
			//清空之前的存储。
			edittext_weilan.setText("");
			textview_weilantip.setText(getString(R.string.str_enter_remind));
		}else{//电子围栏编辑。
			pt = new LatLng(dianZiWeiLanEntity.getLatitude(), dianZiWeiLanEntity.getLongitude());
			//把电子围栏实体中的数据显示出来。
			edittext_weilan.setText(""+dianZiWeiLanEntity.getName());
			textview_weilantip.setText(""+dianZiWeiLanEntity.getTiptype());
		}
		
		if (pt != null) {
			// 设置中心点和缩放比例
			CameraPosition BONDI = new CameraPosition.Builder()
					.target(new LatLng(pt.latitude, pt.longitude)).zoom(15.5f)
					.bearing(300).tilt(50).build();
			// moveCamera jumps to the stored fence at once, at zoom 15.5 with bearing 300 and tilt
			// 50, so the centre read by finishWeiLanSetup matches the fence until the user pans.
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(BONDI));
		}
	}
	
	//============================设置提醒的类型===============================//
	public void setTextviewWeiLanTip(String tipType){
		// Lets code holding this activity through getInstance replace the reminder text that
		// finishWeiLanSetup copies into the tip type.
		textview_weilantip.setText(tipType);
	}

	/**
	 * On a blank name it only shows a toast and keeps the screen open; otherwise it converts the
	 * map's middle pixel to a LatLng and saves it with the form values.
	 */
	private void finishWeiLanSetup(){
		hideSoftInput(edittext_weilan);
		if(StringUtils.isBlank(edittext_weilan.getText().toString())){
			showToast(getString(R.string.str_enter_fence_name));
		}else{
			int left = mMapView.getLeft();
			int top = mMapView.getTop();
			int right = mMapView.getRight();
			int bottom = mMapView.getBottom();

			// 取地图中心点作为围栏中心
			int x = (right - left)/2;
			// Half the view's width and height: for example, left 0, right 1080, top 200 and
			// bottom 1800 give the point (540, 800) in the view's own coordinates.
			int y = (bottom - top)/2;

			Projection projection = mMap.getProjection();
			LatLng pt = projection.fromScreenLocation(new Point(x, y));
			if(dianZiWeiLanEntity == null){
				dianZiWeiLanEntity = new DianZiWeiLanEntity();
				SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
				// The key joins the Intent's watch id with "fencedistance", e.g.
				// "w1fencedistance"; a null watch id gives "nullfencedistance", and a missing key
				// yields 0. The value is logged, and the radius below is set to 5.
				int distance = sp.getInt(watchid+FENCEDISTANCE , 0);
				Log.d("fencedebug", "distance aaa:"+distance);
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setRadius(5);//这里先写死。
				dianZiWeiLanEntity.setLatitude(pt.latitude);//纬度
				dianZiWeiLanEntity.setLongitude(pt.longitude);//经度
				// Passes true for a new entity. The edit branch below passes false.
				IFlyTek_Electronfence_Activity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity, true);
				finish();
			}else{
				SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
				// Edit mode builds the key from the entity's own watch id rather than the one from
				// the Intent.
				int distance = sp.getInt(dianZiWeiLanEntity.getWatchId()+FENCEDISTANCE, 0);
				Log.d("fencedebug", "distance bbb:"+distance);
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setRadius(5);//这里先写死。
				dianZiWeiLanEntity.setLatitude(pt.latitude);//纬度
				dianZiWeiLanEntity.setLongitude(pt.longitude);//经度
				IFlyTek_Electronfence_Activity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity, false);
				finish();
			}
		}
	}
	
	MapView mMapView;
	GoogleMap mMap;

	LocationClient mLocationClient;

	@Override
	protected void onPause() {
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Pairs with disconnect() in onPause; a successful connect leads to onConnected, which
		// starts the location updates.
		mLocationClient.connect();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// By this point onPause has already disconnected the location client, so only the map view
		// is torn down and the static instance cleared.
		mMapView.onDestroy();
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves its own state into the same bundle that onCreate later passes to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false leaves the map's default my-location button handling in place.
		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Runs after each successful connect() from onResume; REQUEST asks for high-accuracy fixes
		// every 5 s, accepted as often as every 16 ms, and delivers them to onLocationChanged.
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
	}

	@Override
	public void onDisconnected() {
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				IFlyTek_DianZiWeiLanActivity_Edit_G.this.finish();
				break;
			case R.id.button_right:
				//判断电子围栏的名字是否为空。
				finishWeiLanSetup();
				break;
			case R.id.linearlayout_tixing:
			case R.id.textview_tixing:
			case R.id.textview_weilantip:
				gotoDianZiWeiLanEditTip();
				break;
			case R.id.imageview_weilandel:
				edittext_weilan.setText("");
				break;
			default:
				break;
			}
		}
	};

	private void gotoDianZiWeiLanEditTip(){
	}
	
	private String watchid = "";
	Button button_left;
	Button button_right;
	EditText edittext_weilan;
	ImageView imageview_weilandel;
	LinearLayout linearlayout_tixing;
	TextView textview_tixing;
	TextView textview_weilantip;
	TextView textview_tipinfo;
}
