/*
 * Lets the user name a Wi-Fi landmark for a watch, choose an entry or leave reminder, and pin it
 * to the point under the centre of a Google map, then posts it to the server. onCreate wires the
 * views and, when an existing WifiLabelEntity arrives in the intent, fills them and moves the
 * camera to its saved spot. The right button runs finishWeiLanSetup, which reads the map centre
 * through the projection, builds or updates the entity, and hands its fields plus a Wi-Fi name and
 * MAC taken from intent arrays to DoRequestDeviceSetWifiMark before closing the screen. The map
 * view and location client follow the activity lifecycle.
 */
package com.torveren.www.act;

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

/**
 * 添加Wifi地标界面
 */
public class WifiLabelEditActivity_G extends Iflytek_BaseActivity implements
         GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, GoogleMap.OnMyLocationButtonClickListener,
	    IflyTek_TypeSetupPopupWindow.OnTypeSetupPopupWindowClickListener{

	EditText edittext_wifilabel;
	Button button_left, button_right;
	//消息提醒
	LinearLayout linearlayout_tixing;
	TextView textview_tixing;
	TextView textview_weilantip;
	ImageView imageview_weilandel;
	GoogleMap mMap;
	MapView mMapView;
	LocationClient mLocationClient;
	/**
	 * Null when adding a new label; filled from the "NORMAL_OBJ" extra when editing, and created
	 * in finishWeiLanSetup if still null at save time.
	 */
	WifiLabelEntity wifiLabelEntity = null;

	TextView textview_tipinfo;
	/**
	 * Holds the live activity from onCreate until onDestroy clears it, so it is null whenever no
	 * such screen exists.
	 */
	private static WifiLabelEditActivity_G instance = null;

	public static WifiLabelEditActivity_G getInstance() {
		return instance;
	}

	public static void setInstance(WifiLabelEditActivity_G instance) {
		WifiLabelEditActivity_G.instance = instance;
	}

	/**
	 * High-accuracy updates every 5000 ms, accepted as often as every 16 ms; they are requested in
	 * onConnected, but onLocationChanged does nothing with them.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout. wifilabel_edit_g);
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
		wifiLabelEntity = (WifiLabelEntity) getIntent()
				.getSerializableExtra("NORMAL_OBJ");
		mMapView = (MapView) findViewById(R.id.map);
		// MapView needs the host's onCreate forwarded before getMap is used; the lifecycle
		// overrides below forward the remaining callbacks the same way.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		mMap.setMyLocationEnabled(true);
		// The field is always null on a fresh onCreate, so a client is built here; onResume then
		// calls connect on it without a null check.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(),
					this, this);
		}
		LatLng center = null;
		// A new label starts with an empty name and the default entry-reminder text, and the
		// camera stays wherever the map first places it.
		if (wifiLabelEntity == null) {
			edittext_wifilabel.setText("");
			textview_weilantip.setText(getString(R.string.str_enter_remind));
		} else {
			center = new LatLng(wifiLabelEntity.getLatitude(),
					wifiLabelEntity.getLongitude());
			edittext_wifilabel.setText("" + wifiLabelEntity.getName());
			textview_weilantip.setText("" + wifiLabelEntity.getWifilabel());
		}
		// Only an edited label moves the camera, e.g. a stored point is shown at zoom 15.5 with
		// the tilted, rotated view below.
		if (center != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder().target(
					new LatLng(center.latitude, center.longitude)).zoom(15.5f)
					.bearing(300) // Sets the orientation of the camera to 300 degrees
					.tilt(50) // Sets the tilt of the camera to 50 degrees
					.build(); // Creates a CameraPosition from the builder
			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}
	
	/**
	 * 点击事件处理.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.button_right:
				finishWeiLanSetup();
				
				break;
			case R.id.imageview_weilandel:
				edittext_wifilabel.setText("");
				break;
			case R.id.linearlayout_tixing:
			case R.id.textview_tixing:
			case R.id.textview_weilantip:
				// The popup is anchored to the top line view, not to the view that was tapped.
				showTyepSetupPopupWindow(findViewById(R.id.imageview_topline));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The text shown here is what finishWeiLanSetup saves as the entity's wifilabel.
	 */
	public void setTextviewWeiLanTip(String tip){
		textview_weilantip.setText(tip);
	}
	/**
	 * For a non-zero len the value is scaled, rounded and scaled back as a double: d 22.54321876,
	 * len 6 gives round(22543218.76) = 22543219, then 22.543219. Callers that cast the result to
	 * Double rely on len being non-zero, since only that branch divides by a double and boxes a
	 * Double.
	 */
	public static Number getRealVaule(double d, int len) {// len为小数位的长度
		Number d1 = null;
		if (len == 0) {
			d1 = (Math.round(d * 10 + 5) / 10);
		} else {
			double n = Math.pow(10, len);
			d1 = (Math.round(d * n) / n);
		}
		return d1;

	}
	/**
	 * Stops with a toast when the name is blank; otherwise it sends the label and closes the
	 * screen whether or not the request later succeeds.
	 */
	private void finishWeiLanSetup() {
		KeyBoardUtils.closeKeybord(edittext_wifilabel, this);
		if (StringUtils.isBlank(edittext_wifilabel.getText().toString())) {
			T.showShort(
					WifiLabelEditActivity_G.this,
					getString(R.string.str_enter_fence_name));
			return;
		}
		// The centre is taken in the map view's own pixel space, so only width and height matter:
		// left 0, right 720, top 100, bottom 900 gives x 360, y 400.
		int left = mMapView.getLeft();
		int top = mMapView.getTop();
		int right = mMapView.getRight();
		int bottom = mMapView.getBottom();
        // point at the centre of the map view, relative to the map view as the projection reads it
        int x = (right-left)/2;
        int y = (bottom-top)/2;
        Projection projection = mMap.getProjection();
        
        LatLng pt = projection.fromScreenLocation(new Point(x, y));
        Log.d("devlog", "x:"+x);
        Log.d("devlog", "y:"+y);
        Log.d("devlog", "latitude:" + pt.latitude);  
        Log.d("devlog", "longitude:" + pt.longitude); 
    	// Rounds to six decimal places before sending, e.g. 113.9876543 becomes 113.987654.
    	Double longitude  =    (Double)getRealVaule(pt.longitude, 6);
    	Double latitude  =    (Double)getRealVaule(pt.latitude, 6);
        Log.d("devlog", "latitude:" + latitude); 
        Log.d("devlog", "longitude:" + longitude); 

 	    // Expects the launching intent to carry "wifilist" and "wifimac" arrays with an entry at
 	    // index "wifichoice" (default 0), plus a "watchid" string.
 	    String[] wifiLabelListName=getIntent().getStringArrayExtra("wifilist");
	    String[] wifiLabelListMAC=getIntent().getStringArrayExtra("wifimac");
	    int choice = getIntent().getIntExtra("wifichoice", 0);
	    String watchId=getIntent().getStringExtra("watchid");
		
		if (wifiLabelEntity == null) {
			wifiLabelEntity = new WifiLabelEntity();
			wifiLabelEntity.setName(""
					+ edittext_wifilabel.getText().toString());
			wifiLabelEntity.setWifilabel(""
					+ textview_weilantip.getText());
			// A new entity gets record index -1 and a fixed radius of 2; the entity itself is not
			// passed to the request, which takes the values separately.
			wifiLabelEntity.setDbrecord_index(-1);
			wifiLabelEntity.setRadius(2);
			wifiLabelEntity.setLatitude(pt.latitude);
			wifiLabelEntity.setLongitude(pt.longitude);
			Log.d("devlog","DoRequestDeviceSetWifiMark"+watchId+edittext_wifilabel.getText().toString()+Double.toString(pt.longitude)+Double.toString(pt.latitude)+wifiLabelListMAC[choice]+wifiLabelListName[choice]+choice);

			// Only the first Wi-Fi slot is filled; slots two and three go out empty. finish()
			// follows at once while the request completes in the background.
			DoRequestDeviceSetWifiMark(watchId,edittext_wifilabel.getText().toString(),Double.toString(longitude.doubleValue()),Double.toString(latitude.doubleValue()),wifiLabelListMAC[choice],wifiLabelListName[choice],"","","","");
			
			finish();
		} else {
			wifiLabelEntity.setName(""
					+ edittext_wifilabel.getText().toString());
			wifiLabelEntity.setWifilabel(""
					+ textview_weilantip.getText());
			wifiLabelEntity.setRadius(2);
			wifiLabelEntity.setLatitude(pt.latitude);
			wifiLabelEntity.setLongitude(pt.longitude);  
			Log.d("devlog","DoRequestDeviceSetWifiMark"+watchId+edittext_wifilabel.getText().toString()+Double.toString(pt.longitude)+Double.toString(pt.latitude)+wifiLabelListMAC[choice]+wifiLabelListName[choice]+choice);
			// Unlike the new-label branch, this one sends the unrounded projected coordinates.
			DoRequestDeviceSetWifiMark(watchId,edittext_wifilabel.getText().toString(),Double.toString(pt.longitude),Double.toString(pt.latitude),wifiLabelListMAC[choice],wifiLabelListName[choice],"","","","");
			
			
			finish();
		}

	}
	/**
	 * Posts every value as a form body field, prefixing each with "" so a null argument is sent as
	 * the text "null". The result is only reported by toast and a preference flag; nothing is
	 * returned to the caller.
	 */
	private void DoRequestDeviceSetWifiMark(final String watchId, 
			String wifi_mark_name,
			String longitude,
			String latitude,
			String wifi1_mac,
			String wifi1_name,
			String wifi2_mac,
			String wifi2_name,
			String wifi3_mac,
			String wifi3_name
			) {
        final String editorWatchId=watchId;   
    	RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", ""+watchId);
		params.addBodyParameter("wifi_mark_name", ""+wifi_mark_name);
		params.addBodyParameter("longitude",""+longitude);
		params.addBodyParameter("latitude",""+latitude);
		params.addBodyParameter("wifi1_mac",""+wifi1_mac);
		params.addBodyParameter("wifi1_name",""+wifi1_name);
		params.addBodyParameter("wifi2_mac",""+wifi2_mac);
		params.addBodyParameter("wifi2_name",""+wifi2_name);
		params.addBodyParameter("wifi3_mac",""+wifi3_mac);
		params.addBodyParameter("wifi3_name",""+wifi3_name);
		// The token field is always sent as an empty string.
		params.addBodyParameter("token",""+"");
	
		
		// The progress indicator shown in onStart is hidden on both the success and the failure
		// path.
		App.getInstance().getHttp()
				.send(HttpRequest.HttpMethod.POST,
	                                          "https://api.example/v1/device/setWifiMark.gz", params,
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
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideProgress();
							// A missing response or any status other than 200 counts as failure;
							// only a 200 clears the flag and shows the success message.
							if(responseInfo==null) {
								T.showShort( WifiLabelEditActivity_G.this, 
										WifiLabelEditActivity_G.this.getString(R.string.str_wifi_add_label_fail));
							}
							else {
								if(responseInfo.statusCode!=200) {
									T.showShort( WifiLabelEditActivity_G.this, 
											WifiLabelEditActivity_G.this.getString(R.string.str_wifi_add_label_fail));
								}
								else {
		                           
		                               // Sets the key made of the watch id followed by
		                               // "wifilabelflag" to false in the private "SP" preferences
		                               // file, using the copy of watchId captured for this
		                               // callback.
		                               SharedPreferences sp = WifiLabelEditActivity_G.this.getSharedPreferences("SP", WifiLabelEditActivity_G.this.MODE_PRIVATE);
		            			       SharedPreferences.Editor editor = sp.edit();
		            			       editor.putBoolean(
		            					   ""+editorWatchId+"wifilabelflag", false);
		            			       editor.commit();
	
									 T.showShort( WifiLabelEditActivity_G.this, 
											 WifiLabelEditActivity_G.this.getString(R.string.str_wifi_add_label_successful));
								}
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// The base callback runs first, then the progress indicator is hidden
							// and the failure message shown.
							super.onFailure(error, msg);		
							hideProgress();
							T.showShort( WifiLabelEditActivity_G.this, 
									WifiLabelEditActivity_G.this.getString(R.string.str_wifi_add_label_fail));
							}
					});
	    }

	@Override
	protected void onPause() {
		// Disconnecting here and connecting in onResume keeps location updates running only while
		// the screen is visible.
		if (mLocationClient != null)
			mLocationClient.disconnect();

		mMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {

		mLocationClient.connect();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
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
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public boolean onMyLocationButtonClick() {

		// Returning false lets the map run its default action of moving the camera to the user's
		// location.
		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle bundle) {

		// Updates are requested only after the client reports a connection, since the request
		// needs a connected client.
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * Each call builds a new popup and registers this activity to receive the chosen type through
	 * onTypeSetupClick.
	 */
	protected void showTyepSetupPopupWindow(View view) {
		IflyTek_TypeSetupPopupWindow menuWindow = new IflyTek_TypeSetupPopupWindow(
				this);
		menuWindow.setOnTypeSetupPopupWindowClickListener(this);
		menuWindow.showPopup(view);
	}

	@Override
	public void onTypeSetupClick(View view, int typeSetup) {
		// Type 1 shows the entry-reminder text; any other value shows the leave-reminder text.
		if (1 == typeSetup)
			setTextviewWeiLanTip("进入提醒");
		else
			setTextviewWeiLanTip("离开提醒");
	}
}
