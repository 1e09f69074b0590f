/*
 * Lets the user add a new electronic fence or edit an existing one on a Baidu map. The name,
 * reminder type and radius come from the form, while the fence centre is the map point in the
 * middle of the view when the right button is pressed. onCreate picks the mode from the serialized
 * entity in the Intent, pre-fills the form, and centres the map on either the app's stored
 * location or the fence. A location listener keeps the my-location layer updated and recentres
 * once in add mode. finishWeiLanSetup builds or updates the entity and hands it to
 * IFlyTek_Electronfence_Activity before closing.
 */
package com.torveren.www.act;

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
import com.galverex.mytools.utils.StringUtils;
import com.torveren.www.ActivityBase;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.popup.IflyTek_RadiusSetupPopupWindow;
import com.torveren.www.popup.IflyTek_TypeSetupPopupWindow;

/**
 * 电子围栏的添加与修改.
 * 
 */
public class IFlyTek_DianZiWeiLanActivity_Edit extends ActivityBase implements IflyTek_RadiusSetupPopupWindow.OnRadiusPopupWindowClickListener,IflyTek_TypeSetupPopupWindow.OnTypeSetupPopupWindowClickListener{

	private final String FENCEDISTANCE = "fencedistance";
	
	DianZiWeiLanEntity dianZiWeiLanEntity = null;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no edit
	 * screen is alive; only one instance is tracked, and a later onCreate overwrites an earlier
	 * one.
	 */
	private static IFlyTek_DianZiWeiLanActivity_Edit instance = null;

	/**
	 * @return the instance
	 */
	public static IFlyTek_DianZiWeiLanActivity_Edit getInstance() {
		return instance;
	}

	public static void setInstance(IFlyTek_DianZiWeiLanActivity_Edit instance) {
		IFlyTek_DianZiWeiLanActivity_Edit.instance = instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.iflytek_activity_dianziweilan_edit);
		
		button_left = (Button)findViewById(R.id.button_left);
		button_right = (Button)findViewById(R.id.button_right);
		edittext_weilan = (EditText)findViewById(R.id.edittext_weilan);
		imageview_weilandel = (ImageView)findViewById(R.id.imageview_weilandel);
		linearlayout_tixing = (LinearLayout)findViewById(R.id.linearlayout_tixing);
		textview_tixing = (TextView)findViewById(R.id.textview_tixing);
		textview_weilantip = (TextView)findViewById(R.id.textview_weilantip);   
		linearlayout_radius = (LinearLayout)findViewById(R.id.linearlayout_radius);
		textview_radius = (TextView)findViewById(R.id.textview_radius);    
		
		button_left.setOnClickListener(mClickListener);
		button_right.setOnClickListener(mClickListener);
		linearlayout_tixing.setOnClickListener(mClickListener);
		imageview_weilandel.setOnClickListener(mClickListener);
		textview_tixing.setOnClickListener(mClickListener);
		textview_weilantip.setOnClickListener(mClickListener);
		linearlayout_radius.setOnClickListener(mClickListener);
		textview_radius.setOnClickListener(mClickListener);
		
		//如果从Intent中传过来的dianZiWeiLanEntity为空，说明是增加电子围栏，否则是编辑电子围栏。
		dianZiWeiLanEntity =  (DianZiWeiLanEntity)getIntent().getSerializableExtra("NORMAL_OBJ");
		// In this screen the watch id is only logged; it is null when the Intent lacks the extra.
		watchid = getIntent().getStringExtra("watchid");
		Log.d("fencedebug", "watchid:"+watchid);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		// myListener is a field initializer, so it already exists when onCreate registers it; each
		// fix then arrives in MyLocationListenner.onReceiveLocation.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms, so onReceiveLocation keeps firing while the screen
		// is open.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// Equal min and max zoom pin the scale at 14; together with the touch listener below, the
		// user can only pan the map, not zoom it.
		mBaiduMap.setMaxAndMinZoomLevel(14, 14);
		
		LatLng pt = null;
		if(dianZiWeiLanEntity == null){//电子围栏添加。
			// Add mode starts from the coordinates App last stored for the user's position, before
			// this screen's own location client has reported anything.
			pt = new LatLng(App.getInstance().myLocationLatitude, App.getInstance().myLocationLongitude);//获取定位经纬度。
			//清空之前的存储。
			edittext_weilan.setText("");
			textview_weilantip.setText(getString(R.string.str_enter_remind));  
			textview_radius.setText("约5公里");
			// finishWeiLanSetup parses the tag, not the text, into the radius, so text and tag
			// must change together, as onRadiusClick also does.
			textview_radius.setTag(5);
		}else{//电子围栏编辑。
			pt = new LatLng(dianZiWeiLanEntity.getLatitude(), dianZiWeiLanEntity.getLongitude());
			//把电子围栏实体中的数据显示出来。
			edittext_weilan.setText(""+dianZiWeiLanEntity.getName());
			textview_weilantip.setText(""+dianZiWeiLanEntity.getTiptype());
			textview_radius.setText("约"+dianZiWeiLanEntity.getRadius()+"公里");
			// The tag holds whatever getRadius returns; finishWeiLanSetup turns it back into an
			// int through string concatenation and parseInt.
			textview_radius.setTag(dianZiWeiLanEntity.getRadius());
		}
		if (pt != null) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(100).direction(100)
					.latitude(pt.latitude).longitude(pt.longitude).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
	
			// Pans the camera so the starting point sits under the centre of the view, which is
			// where finishWeiLanSetup later reads the fence centre from.
			LatLng point = new LatLng(pt.latitude, pt.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u);
		}
		
		//拦截多点触摸
		mMapView.setOnTouchListener(new View.OnTouchListener() {
	        // Returning true consumes any event with two or more pointers, so pinch gestures never
	        // reach the map; single-finger drags return false and still pan it.
	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	                // 多点触摸
	                 return motionEvent.getPointerCount() > 1;
	        }
	       
	    });
	}
	
	//============================设置提醒的类型===============================//
	public void setTextviewWeiLanTip(String tipType){
		textview_weilantip.setText(tipType);
	}
	
	/*
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Each fix refreshes the my-location marker, but the camera moves only on the first fix
		 * and only in add mode, so in edit mode the fence stays centred and later fixes never undo
		 * the user's panning. The mMapView null check turns fixes that arrive after onDestroy into
		 * no-ops.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc && dianZiWeiLanEntity == null) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	BaiduMap mBaiduMap;
	MapView mMapView;
	LocationClient mLocClient;
	MyLocationListenner myListener = new MyLocationListenner();
	MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Starts true for each activity instance and is cleared after the one recentering in
	 * onReceiveLocation.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	BitmapDescriptor mCurrentMarker;

	/**
	 * On a blank name it only shows a toast and the screen stays open. Otherwise it takes the
	 * fence centre from the map's middle pixel, copies the form values into the entity, hands the
	 * entity on, and finishes.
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
			// bottom 1800 give the point (540, 800), measured from the view's own top-left corner,
			// which fromScreenLocation then converts to a LatLng.
			int y = (bottom - top)/2;

			Projection projection = mBaiduMap.getProjection();
			LatLng pt = projection.fromScreenLocation(new Point(x, y));
			// A null entity means add mode, so a new entity is created and passed with true;
			// otherwise the entity from the Intent is changed in place and passed with false.
			if(dianZiWeiLanEntity == null){
				dianZiWeiLanEntity = new DianZiWeiLanEntity();
				int distance = 5;
				try{
					// The tag is an Integer from onCreate or onRadiusClick, so 7 becomes "7" and
					// parses to 7; a null tag gives "null", the parse throws, and the default of 5
					// is kept.
					distance = Integer.parseInt(textview_radius.getTag()+"");
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setRadius(distance);
				dianZiWeiLanEntity.setLatitude(pt.latitude);//纬度
				dianZiWeiLanEntity.setLongitude(pt.longitude);//经度
				// The list activity's static instance receives the entity before finish() closes
				// this screen.
				IFlyTek_Electronfence_Activity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity, true);//如果Adapter中没有，咱们把它添加到Adapter。
				finish();
			}else{
				int distance = 5;
				try{
					distance = Integer.parseInt(textview_radius.getTag()+"");
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				
				dianZiWeiLanEntity.setName(""+edittext_weilan.getText().toString());
				dianZiWeiLanEntity.setTiptype(""+textview_weilantip.getText());
				dianZiWeiLanEntity.setRadius(distance);
				dianZiWeiLanEntity.setLatitude(pt.latitude);//纬度
				dianZiWeiLanEntity.setLongitude(pt.longitude);//经度
				IFlyTek_Electronfence_Activity.getInstance().updateWeiLanEntity(dianZiWeiLanEntity, false);//这里维兰已经存在Adapter了，只是修改值就好了。
				finish();
			}
		}
	}
	
	@Override 
	protected void onPause() { 
		// The Baidu MapView is paused and resumed together with the activity.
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
		// The location client is stopped before the map view is destroyed and set to null, so a
		// fix already in flight sees null and returns early.
		mMapView.onDestroy(); 
		mMapView = null; 
		
		// Clearing the static reference lets getInstance report that no edit screen is open.
		instance = null;
		super.onDestroy(); 
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				hideSoftInput(edittext_weilan);
				IFlyTek_DianZiWeiLanActivity_Edit.this.finish();
				break;
			case R.id.button_right:
				//判断电子围栏的名字是否为空。
				finishWeiLanSetup();
				break;
			case R.id.linearlayout_tixing:
			case R.id.textview_tixing:
			case R.id.textview_weilantip://在弹出来的菜单修改提醒类型。
				// Both popups are anchored at the same top-line view of the layout.
				View parent = findViewById(R.id.imageview_topline);
				showTyepSetupPopupWindow(parent);//编辑提醒类型。
				break;
			case R.id.linearlayout_radius:
			case R.id.textview_radius:
				View pParent = findViewById(R.id.imageview_topline);
				showRadiusPopupWindow(pParent);//编辑半径。
				break;
			case R.id.imageview_weilandel:
				// Clears only the name field; the reminder type and radius keep their values.
				edittext_weilan.setText("");
				break;
			default:
				break;
			}
		}
	};
	private String watchid = "";
	Button button_left;
	Button button_right;
	EditText edittext_weilan;
	ImageView imageview_weilandel;
	LinearLayout linearlayout_tixing;
	TextView textview_tixing;
	TextView textview_weilantip;
	LinearLayout linearlayout_radius;
	TextView textview_radius;
	TextView textview_tipinfo;
	
	/**
	 * The popup is shown first and then handed the current radius text, such as "约5公里"; the user's
	 * pick arrives later in onRadiusClick.
	 */
	protected void showRadiusPopupWindow(View parent) {
		IflyTek_RadiusSetupPopupWindow menuWindow = new IflyTek_RadiusSetupPopupWindow(IFlyTek_DianZiWeiLanActivity_Edit.this);
		menuWindow.setOnRadiusPopupWindowClickListener(this);//点击回调函数。
        //显示窗口
		menuWindow.showPopup(parent);
		menuWindow.getCurrentRadius(textview_radius.getText().toString());
	}

	@Override
	public void onRadiusClick(View v, int radiusCount) {
		textview_radius.setText("约"+radiusCount+"公里");
		textview_radius.setTag(radiusCount);
	}

	protected void showTyepSetupPopupWindow(View parent){
		IflyTek_TypeSetupPopupWindow menuWindow = new IflyTek_TypeSetupPopupWindow(IFlyTek_DianZiWeiLanActivity_Edit.this);
		menuWindow.setOnTypeSetupPopupWindowClickListener(this);//点击回调函数。
        //显示窗口
		menuWindow.showPopup(parent);
		menuWindow.getCurrentTipType(textview_weilantip.getText().toString());
	}
	
	@Override
	public void onTypeSetupClick(View view, int typeCount) {
		if(1 == typeCount){
			textview_weilantip.setText("进入提醒");
		}else {
			textview_weilantip.setText("离开提醒");
		}
	}
}
