/*
 * Shows one watch's location track for a chosen day on a Baidu map and lets the user step through
 * its points. A day's records come from the server as an array. loadGPSData filters them into
 * gpsDataList, and initOverlay resets the map and starts pointTrackTimer, which draws one marker
 * plus a growing polyline per tick while mCurrPointIndex counts up. Map taps, the panel's
 * back/next buttons and the bubble's arrows all go through onMarkerClickListener, which sets
 * iCurIndex and fills ViewHolder; its reverse-geocode request later returns the address through
 * onGetAddrResult. Pushed locations for the shown day are appended by receiveLocationInfo, and the
 * date popup reloads another day.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.DeviceGetGpsData;
import com.torveren.www.bean.DeviceGetGpsDataEntity;
import com.torveren.www.bean.DeviceGsmDataEntity;
import com.torveren.www.bean.DeviceInfoEntity;
import com.torveren.www.bean.DeviceWifiHotspotEntity;
import com.torveren.www.bean.DeviceWifiMarkEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;
import com.torveren.www.popup.IflyTek_DatePopupWindow;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.json.JSONObject;

public class IFlyTek_DeviceTrack_Activity extends Iflytek_BaseActivity implements OnGetGeoCoderResultListener, IflyTek_DatePopupWindow.OnDatePopupWindow {

	private static String tag = IFlyTek_DeviceTrack_Activity.class.getSimpleName();
	/**
	 * Set from the "NORMAL_OBJ" intent extra in onCreate. Its watch id feeds most requests here,
	 * so everything that runs after onCreate's early return assumes this is non-null.
	 */
	private WatchListEntity watchListEntity = null;
	/**
	 * Written only by DoRequestDeviceInfoGetPhoneNumber; DoRequestDeviceInfo decodes into a local
	 * variable of the same name and leaves this field as it was.
	 */
	private DeviceInfoEntity deviceInfoEntity;
	/**
	 * Boxed flag that stays null until a by-date GPS request has been built. It is set before the
	 * request is sent so the reply callback can choose between the today and not-today empty-data
	 * messages.
	 */
	private Boolean isToday;
	/**
	 * Filled from getPhoneIMSI when DoRequestDeviceInfo's reply arrives; until then it stays empty
	 * and the listen action refuses to dial.
	 */
	private String listenPhone = ""; //用于监听的电话号码
	private Button mMapTypeBtn,mClearBtn, mResetBtn,close_gj_info,btn_gj_back,btn_gj_next;
	private LinearLayout guiji_custom_info_layout;
	/**
	 * Views of the fixed info panel. setContent and onGetAddrResult write each value both here and
	 * into the matching view inside the ViewHolder bubble, so the panel and the bubble always show
	 * the same point.
	 */
	private TextView textview_loc_address11,textview_loc_time11,textview_locsource11,textview_locsource21,textview_batterylevel11;
	private InfoWindow mInfoWindow;
	/**
	 * Day currently shown. onCreate sets it to now, and onDateClick and setMaptoToday replace it.
	 * receiveLocationInfo compares pushes against its yyyy-MM-dd form, and showTrackPopupWindow
	 * opens the calendar on it.
	 */
	private Date gpsLocationDate = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Created lazily by the first initOverlay and reused after that. onMarkerClick, setContent and
	 * onGetAddrResult all dereference it, so none of them may run before initOverlay has run once.
	 */
	private ViewHolder viewHolder = null;
	// 当前被选中的maker
	private Marker mCurSelMarker = null;

	/**
	 * Short delay used by the bubble's previous/next arrows. startPreOrNextTimer stops any earlier
	 * one first, so at most one pending selection exists.
	 */
	private MyTimer PreOrNexTimer = null;

	// 保存点的数据
	private List<DeviceGetGpsDataEntity> gpsDataList = new ArrayList<DeviceGetGpsDataEntity>();

	// 构建Marker图标//maker图标圆点
	private BitmapDescriptor mPointCicle = BitmapDescriptorFactory.fromResource(R.drawable.violet_point);
	/**
	 * Highlight icon for a selected middle point. onMarkerClick finds highlighted markers by
	 * comparing against this exact instance, so the field must keep referring to the same object.
	 */
	private BitmapDescriptor mPointCicleSelect = BitmapDescriptorFactory.fromResource(R.drawable.violet_point_hilite);
	// 起点图标
	private BitmapDescriptor mPointStart = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
	// 终点图标
	private BitmapDescriptor mPointEnd = BitmapDescriptorFactory.fromResource(R.drawable.end_point);

	private BitmapDescriptor bdRed = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_0);
	private BitmapDescriptor bdBlue = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_1);

	// 地址反编码查询
	private GeoCoder mSearch = null;

	/**
	 * True only while the refresh callback is inside loadGPSData. initOverlay reads it to avoid
	 * panning to the phone's own position when a refreshed day has no points.
	 */
	private boolean isTimerGetGPSData = false;
	/**
	 * Index into gpsDataList of the selected point. initOverlay sets it to the last index and
	 * onMarkerClick to the matched index; the back/next controls move one step from it.
	 */
	private int iCurIndex = 0; // 当前是第几个点
	/**
	 * Set by onDateClick and setMaptoToday; onResume calls startGetLocationDataTimer only while
	 * this is false.
	 */
	private boolean stopTimerGetGPSData = false;
	/**
	 * Toggled by the map type button. The button always shows the drawable for the type a tap
	 * would switch to.
	 */
	private int mMapType = 0; // 0是普通地图 1是卫星图
	
	/**
	 * Holds the bubble view's widgets plus the last address from reverse geocoding; initOverlay
	 * re-inflates the view and rebinds these widgets on every call. setContent fills the widgets
	 * and the activity's panel for one point. The address field is written later by
	 * onGetAddrResult, so a newly selected point first shows the previous point's address until
	 * its own lookup returns.
	 */
	final class ViewHolder {
		View viewCache = null;
		TextView textview_locsource1 = null;
		TextView textview_locsource2 = null;
		TextView pop_prelocation = null;
		TextView textview_time = null;
		TextView pop_nextlocation = null;
		TextView textview_address = null;
		TextView textview_batterylevel1 = null;
		public ViewHolder() {
		}
		String address = "";

		/**
		 * Turns calcTime from seconds into milliseconds before formatting (90 becomes 90000 ms),
		 * picks the source label from gpsQuality and the battery icon from electricity, and last
		 * starts an asynchronous reverse-geocode of the converted coordinate. A null entity leaves
		 * every view unchanged.
		 */
		public void setContent(DeviceGetGpsDataEntity obj) {
			 Log.d(tag,"setContent");
			if (obj != null) {
				Log.d(tag,"setContent XXXXXXXXX");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long lcc_time = Long.valueOf(obj.getCalcTime());
				String strTime = sdf.format(new Date(lcc_time * 1000));
				// Source labels: quality 1 shows GPS, 0 and 4 show LBS, 2 and 3 show WIFI, and 5
				// shows LBS+. Any other value matches no branch, so both source views keep
				// whatever the previously shown point set.
				if (obj.getGpsQuality() == 1) {
					textview_locsource1.setBackgroundResource(R.drawable.icon_gps);
					textview_locsource2.setText("GPS");
					textview_locsource11.setBackgroundResource(R.drawable.icon_gps);
					textview_locsource21.setText("GPS");
				} else if ((obj.getGpsQuality() == 0 || obj.getGpsQuality() == 4)) {
					textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource2.setText("LBS");
					textview_locsource11.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource21.setText("LBS");
				} else if ((obj.getGpsQuality() == 2 || obj.getGpsQuality() == 3)) {
					textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource2.setText("WIFI");
					textview_locsource11.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource21.setText("WIFI");
				} else if (obj.getGpsQuality() == 5) {
					textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource2.setText("LBS+");
					textview_locsource11.setBackgroundResource(R.drawable.icon_lbs);
					textview_locsource21.setText("LBS+");
				}

				textview_time.setText(strTime);//时间
				textview_address.setText(address);//地址
				textview_loc_time11.setText(strTime);
				textview_loc_address11.setText(address);
				// Electricity is parsed from its string form. If parsing fails the value stays 0
				// and falls into the lowest battery bucket.
				int iElectricity = 0;
				try {
					iElectricity = Integer.parseInt("" + obj.getElectricity());
					 Log.d(tag,"iElectricity:" + iElectricity);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					 Log.d(tag,"iElectricity:NumberFormatException");
				}
				
				// Offline state comes from the main activity's default watch, not from the entity
				// being shown, so every point of a day gets the same grey or coloured icon set.
				boolean isOffline = false;//标志是否离线 离线图标显示灰色
				if(IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()!=null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOnline()==0){
					isOffline=true;
				}
				
				// Each bucket includes its upper bound: 0-5, 6-20, 21-40, 41-60, 61-80 and 81-100.
				// For example, 20 picks the 01 icon and 21 the 02 icon. Negative values land in
				// the lowest bucket, and anything above 100 matches no branch and keeps the
				// previous icon.
				if(isOffline){//离线图标显示灰色
					if(iElectricity<=5){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_00_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_00_off);
						Log.d(tag,"iElectricity 0000000");
					}
					else if(iElectricity>5&&iElectricity<=20){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_01_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_01_off);
						Log.d(tag,"iElectricity 111111111");
					}
					else if(iElectricity>20&&iElectricity<=40){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_02_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_02_off);
						Log.d(tag,"iElectricity 22222222");
					}
					else if(iElectricity>40&&iElectricity<=60){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_03_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_03_off);
						Log.d(tag,"iElectricity 33333333");
					}
					else if(iElectricity>60&&iElectricity<=80){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_04_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_04_off);
						Log.d(tag,"iElectricity 44444444");
					}
					else if(iElectricity>80&&iElectricity<=100){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_05_off);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_05_off);
						Log.d(tag,"iElectricity 44444444");
					}
					}
					else{	
					if(iElectricity<=5){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_00);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_00);
						Log.d(tag,"iElectricity 0000000");
					}
					else if(iElectricity>5&&iElectricity<=20){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_01);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_01);
						Log.d(tag,"iElectricity 111111111");
					}
					else if(iElectricity>20&&iElectricity<=40){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_02);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_02);
						Log.d(tag,"iElectricity 22222222");
					}
					else if(iElectricity>40&&iElectricity<=60){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_03);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_03);
						Log.d(tag,"iElectricity 33333333");
					}
					else if(iElectricity>60&&iElectricity<=80){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_04);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_04);
						Log.d(tag,"iElectricity 44444444");
					}
					else if(iElectricity>80&&iElectricity<=100){
						textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_05);
						textview_batterylevel11.setBackgroundResource(R.drawable.iflytek_power_05);
						Log.d(tag,"iElectricity 44444444");
					}
				}
				// The result arrives later in onGetReverseGeoCodeResult. mSearch must already have
				// been created in onCreate before any point is shown.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(obj.getConverterLatLon()));
			}
		}
	}

	// 菜单
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			case R.id.linearlayout_dw:
			case R.id.button_dw: 
			case R.id.textview_dw: 
				// 根据手表设备id获取手表电话号码
				if (CDMA_checkISCDMA(watchListEntity.getWatchId())) {
					DoRequestDeviceInfoGetPhoneNumber(watchListEntity.getWatchId());
				} else {
					// The positive button carries the cancel label and does nothing. The negative
					// button carries the OK label; it switches the view to today and then sends
					// the emergency mode request.
					new AlertDialog.Builder(IFlyTek_DeviceTrack_Activity.this).setTitle(getString(R.string.str_prompt)).setMessage(getString(R.string.str_frequency_positioning))
							.setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									setMaptoToday();
									DoRequestsetModeToEmergency();
								}
							}).show();
				}
				break;
			case R.id.linearlayout_jt:
			case R.id.button_jt: 
			case R.id.textview_jt: 
				// listenPhone is filled only when DoRequestDeviceInfo answers, so a tap before
				// that reply just passes the input prompt to T.showShort.
				if (StringUtils.isBlank(listenPhone)) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_please_input_sim_num));
				} else {
					callTelphone(listenPhone);
				}
				break;
			case R.id.linearlayout_gj:
			case R.id.button_gj:
			case R.id.textview_gj:// 根据日历获取当前时间用于获取gps位置信息
				showTrackPopupWindow(v);
				break;
			case R.id.linearlayout_wl:
			case R.id.button_wl:
			case R.id.textview_wl:
				gotoDianZiWeiLan();
				break;
			// Removes every overlay but keeps gpsDataList, so reset can redraw the same track from
			// it.
			case R.id.clear: { // 不再显示该位置信息
				clearOverlay(null);
				break;
			}
			case R.id.reset: {
				resetOverlay(null);// 显示该位置信息
				break;
			}
			case R.id.close_gj_info: {
				guiji_custom_info_layout.setVisibility(View.GONE);
				break;
			}
			case R.id.btn_gj_back: {
				// Steps back through onMarkerClick using the previous entity's stored marker. A
				// point not yet drawn has a null marker, and onMarkerClick then returns false
				// without changing anything.
				if(iCurIndex>0){
					onMarkerClickListener.onMarkerClick(gpsDataList.get(iCurIndex - 1).getMarker());
				}else{
					T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_reach_the_start));
				}
				break;
			}

			case R.id.btn_gj_next: {
					// Moves forward only while a next entry exists. mCurrPointIndex is the number
					// of points drawn so far, so this check keeps the jump from running ahead of
					// the drawing; a marker that is still null makes onMarkerClick return without
					// effect.
					if (iCurIndex < gpsDataList.size() - 1) {
						if(iCurIndex<mCurrPointIndex){//如果当前没有绘制到此点 则不进行跳转处理
							onMarkerClickListener.onMarkerClick(gpsDataList.get(iCurIndex + 1).getMarker());
						}
					} else {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_reach_the_end));
					}
				break;
			}	
			}
		}
	};

	/**
	 * Central selection routine used by map taps, panel buttons, bubble arrows and
	 * locationLastPos. It first restores the plain dot on every highlighted middle point. It then
	 * finds the entity that owns this marker, recentres on it and highlights it unless it is the
	 * start or end point. Finally it rewires the bubble arrows and refreshes the shown details.
	 */
	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(final Marker marker) {
			if (marker == null) {
				return false;
			}
			Log.d(tag,"OnMarkerClickListener");
			//先将所有的点都设置为普通显示 
			for (int i = 0; gpsDataList != null && i < gpsDataList.size(); i++) {
				DeviceGetGpsDataEntity obj = gpsDataList.get(i);
				if(obj!=null&&i!=0&&i!=mTotalPoint-1&&obj.getMarker()!=null&&obj.getMarker().getIcon()==mPointCicleSelect){
					obj.getMarker().setIcon(mPointCicle);
				}
			}
			//设置当前的点
			for (int i = 0; gpsDataList != null && i < gpsDataList.size(); i++) {
				DeviceGetGpsDataEntity obj = gpsDataList.get(i);
				if (obj != null) {
					// iCurIndex is written for every non-null entry before the comparison, so if
					// no marker matches it ends at the last non-null index.
					iCurIndex = i; // 当前是第几个点
					if (obj.getMarker() == marker) {
						Log.d(tag,"obj.getMarker() == marker");
						LocationLatLng(obj.getConverterLatLon());
						if(i!=0&&i!=mTotalPoint-1){
							marker.setIcon(mPointCicleSelect);
						}
						mBaiduMap.hideInfoWindow(); // 显示个性化信息先隐藏一下
						
						if (mCurSelMarker != null) {
							LatLng llNew = obj.getConverterLatLon();
							mCurSelMarker.setPosition(llNew);
						}
						// These listeners are rebuilt on each selection but read iCurIndex only
						// when tapped. The move is deferred through startPreOrNextTimer instead of
						// calling onMarkerClick from inside the click handler.
						viewHolder.pop_prelocation.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d(tag, "pop_prelocation onClick");
								if (iCurIndex > 0) {
									startPreOrNextTimer(iCurIndex - 1);
								} else {
									T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_reach_the_start));
								}
							}
						});
						viewHolder.pop_nextlocation.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d(tag, "pop_nextlocation onClick");
								// Unlike the panel's next button, this arrow does not check how
								// many points are drawn. An undrawn target has a null marker, and
								// the later onMarkerClick call returns false.
								if (iCurIndex < gpsDataList.size() - 1) {
									startPreOrNextTimer(iCurIndex + 1);
								} else {
									T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_reach_the_end));
								}
							}
						});
						LatLng ll = marker.getPosition();
						viewHolder.setContent(obj);
						mInfoWindow = new InfoWindow(viewHolder.viewCache, ll, -7);
						return true;
					}		
				}
			}
			// A marker that belongs to no entity is still reported to the map as handled.
			return true;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(tag,"DeviceMapActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_devicetrack);
		ViewUtils.inject(this);
		Globe.containers.add(this);

		// 获取传递过来的参数
		Serializable serializableObj = this.getIntent().getSerializableExtra("NORMAL_OBJ");
		// Only a WatchListEntity extra is accepted. Anything else, or no extra, makes onCreate
		// return before views, map, geocoder and listeners are set up.
		if (serializableObj instanceof WatchListEntity) {
			watchListEntity = (WatchListEntity) serializableObj;
			Log.d(tag,"serializableObj instanceof WatchListEntity");
		} else {
			Log.d(tag,"serializableObj instanceof unknow:" + serializableObj);
		}
		if (watchListEntity == null) {
			Log.d(tag,"watchListEntity == null");
			return;
		}

		// 初始化主界面控件,用于绑定相关的事件
		mMapTypeBtn = (Button) findViewById(R.id.maptype);
		mClearBtn = (Button) findViewById(R.id.clear);
		mResetBtn = (Button) findViewById(R.id.reset);
		close_gj_info = (Button) findViewById(R.id.close_gj_info);
		btn_gj_back = (Button) findViewById(R.id.btn_gj_back);
		btn_gj_next = (Button) findViewById(R.id.btn_gj_next);
		guiji_custom_info_layout = (LinearLayout) findViewById(R.id.guiji_custom_info_layout);

		textview_loc_address11 = (TextView) findViewById(R.id.textview_loc_address11);
		textview_loc_time11 = (TextView) findViewById(R.id.textview_loc_time11);
		textview_locsource11  = (TextView) findViewById(R.id.textview_locsource1);
		textview_locsource21 = (TextView) findViewById(R.id.textview_locsource2);
		textview_batterylevel11 = (TextView) findViewById(R.id.textview_batterylevel1);
		
		// 把菜单按钮绑定事件
		mClearBtn.setOnClickListener(mClickListener);
		mResetBtn.setOnClickListener(mClickListener);
		close_gj_info.setOnClickListener(mClickListener);
		btn_gj_back.setOnClickListener(mClickListener);
		btn_gj_next.setOnClickListener(mClickListener);
		
		guiji_custom_info_layout.setVisibility(View.GONE);
		
		// 初始化地址反编码查询
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图初始化主要是初始化一个缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		mMapTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMapType is flipped between 0 and 1 before being applied, so each tap switches
				// the map type and the button then shows the icon for the other type.
				if (mMapType == 0) {
					mMapType = 1;
				} else {
					mMapType = 0;
				}
				if (mMapType == 0) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_mapweixin));
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_mapnormal));
				}
			}
		});

		// 初始化覆盖物
		initOverlay();
		// 根据手表设备id获取手表电话号码
		DoRequestDeviceInfo();

		gpsLocationDate = new Date();

		// 去掉地图上的比例尺
		mMapView.showScaleControl(false);
		// 设置地图的最大和最小显示等级,可以放大到19级,可以缩小到3级
		mBaiduMap.setMaxAndMinZoomLevel(19.0f, 3.0f);

		if (mMapType == 0) {
			mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_mapweixin));
		} else {
			mMapTypeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_mapnormal));
		}
		// 启动定时器
		startGetLocationDataTimer();

		// 获取最新的手表位置信息
		WatchListEntity obj = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity();
		if (obj != null) {
			DoRequestDeviceGetGpsData(obj, new Date());
		}
	}

	@OnClick(R.id.button_left)
	public void onImageButtonLeftClick(View v) {
		finish();
	}

	@OnClick(R.id.button_right)
	public void onImageButtonRightClick(View v) {
		// Opens the date popup anchored below the top line view.
		showTrackPopupWindow(findViewById(R.id.imageview_topline));
	}

	/**
	 * Handles a pushed location. It is ignored unless it is for this screen's watch, has a
	 * parseable calcTime and falls on the same yyyy-MM-dd day as gpsLocationDate, so pushes that
	 * arrive while another day is shown are dropped. A valid point is appended to the end of
	 * gpsDataList and the whole track is redrawn.
	 */
	public void receiveLocationInfo(XGPushEntity_Content_PushMsg pushMsg) {
		if (gpsLocationDate != null) {
			if (watchListEntity.getWatchId().compareTo(pushMsg.getWatchId()) == 0) {
				if (StringUtils.isBlank(pushMsg.getCalcTime())) {
					return;
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long lcc_time;
				try {
					lcc_time = Long.valueOf(pushMsg.getCalcTime());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				String strTime = sdf.format(new Date(lcc_time * 1000));
				String strTime1 = sdf.format(gpsLocationDate);
				if (strTime.compareTo(strTime1) == 0) { // 只处理当天的位置信息
					// Any field that does not parse as an integer throws NumberFormatException,
					// which is caught below, so the whole push is dropped and nothing is added.
					try {
						DeviceGetGpsDataEntity entity = new DeviceGetGpsDataEntity();
						entity.setElectricity(80);// 这条没有 付给一个伪值
						entity.setRs(Integer.parseInt(pushMsg.getRs()));
						entity.setMcc(Integer.parseInt(pushMsg.getMcc()));
						entity.setMnc(Integer.parseInt(pushMsg.getMnc()));
						entity.setLac(Integer.parseInt(pushMsg.getLac()));
						entity.setCellID(Integer.parseInt(pushMsg.getCellID()));
						entity.setGpsQuality(Integer.parseInt(pushMsg.getGpsQuality()));
						entity.setCalcTime(Integer.parseInt(pushMsg.getCalcTime()));
						// The letters N and E are stripped from both coordinates so only the
						// number remains; for example "31.2N" becomes "31.2".
						String lon = pushMsg.getLongitude().replace("N", "").replace("E", "");
						entity.setLongitude(lon);
						String lat = pushMsg.getLatitude().replace("N", "").replace("E", "");
						entity.setLatitude(lat);
						entity.setAltitude(0);// 这条没有 付给一个伪值
						entity.setDirectionOffSet(pushMsg.getDirectionOffSet());
						entity.setDirectionSpeed(pushMsg.getDirectionSpeed());
						entity.setAddr("");

						// 新增的点
						if (entity.getGpsQuality() != 0 && "0".compareTo(entity.getLatitude()) != 0 && "0".compareTo(entity.getLongitude()) != 0 && !StringUtils.isBlank(entity.getLatitude())
								&& !StringUtils.isBlank(entity.getLongitude())) {
							// initOverlay clears the map and restarts the timed drawing from point
							// 0, so the full track replays after every accepted push.
							mBaiduMap.hideInfoWindow();
							gpsDataList.add(entity);
							initOverlay(); // 重新刷新列表,重新进行绘制
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 获取手表GPS位置信息
	private void DoRequestDeviceGetGpsData(WatchListEntity obj, Date date) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", obj.getWatchId());
		params.addBodyParameter("token", "");
		// /////////////////////
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date start = calendar.getTime();
		// Adding one day and then subtracting one second yields 23:59:59 of the same day, so the
		// window covers exactly that calendar day.
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.SECOND, -1);
		Date end = calendar.getTime();
		if (date != null) {
			params.addBodyParameter("bydate", "true");
		} else {
			params.addBodyParameter("bydate", "false");
		}
		params.addBodyParameter("beginTime", "" + start.getTime() / 1000);
		params.addBodyParameter("endTime", "" + end.getTime() / 1000);
		Date today = new Date();
		// Compares year, month and day of date with now through the Date getters; a matching day
		// sets isToday.
		if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today.getDate()) {
			isToday = true;
		} else {
			isToday = false;
		}
		// /////////////////////
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://twatch.openspeech.cn/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取GPS数据失败");
				} else {
					if (responseInfo.statusCode == 200) {
						DeviceGetGpsData devGetGpsData = new DeviceGetGpsData();
						try {
							// A JSON error leaves the entity array null. That case reaches the
							// empty-data message below and skips loadGPSData.
							devGetGpsData.setDevGetGpsDataEntity(JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (devGetGpsData.getDevGetGpsDataEntity() == null || devGetGpsData.getDevGetGpsDataEntity().length == 0) {
							if (isToday) {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data));
							} else {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data_nottoday));
							}
						}
						if (devGetGpsData != null && devGetGpsData.getDevGetGpsDataEntity() != null) {
							// Only a non-null array is loaded. An empty array still clears
							// gpsDataList and redraws, which removes the previous day's track.
							loadGPSData(devGetGpsData.getDevGetGpsDataEntity());
						}
					} else {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取GPS数据失败");
					}
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});

	}

	// 根据手表设备id获取手表电话号码
	public void DoRequestDeviceInfo() {
		Log.d(tag,"DeviceMapActivity DoRequestDeviceInfo");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
		params.addBodyParameter("token", "");
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/info.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备信息失败");
				} else {
					if (responseInfo.statusCode == 200) {
						DeviceInfoEntity deviceInfoEntity = null;
						try {
							deviceInfoEntity = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceInfoEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (deviceInfoEntity != null) {
							listenPhone = deviceInfoEntity.getPhoneIMSI();
						}
					} else {// 获取失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备信息失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});
	}

	// 默认根据日期获取手表位置信息
	private void DoRequestDeviceGetGpsData(Date date) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");
		// /////////////////////
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date start = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.SECOND, -1);
		Date end = calendar.getTime();
		if (date != null) {
			params.addBodyParameter("bydate", "true");
		} else {
			params.addBodyParameter("bydate", "false");
		}
		params.addBodyParameter("beginTime", "" + start.getTime() / 1000);
		params.addBodyParameter("endTime", "" + end.getTime() / 1000);
		Date today = new Date();
		if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today.getDate()) {
			isToday = true;
		} else {
			isToday = false;
		}
		// /////////////////////
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://twatch.openspeech.cn/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo != null) {
					if (responseInfo.statusCode == 200) {
						DeviceGetGpsDataEntity[] gpsData = null;
						try {
							gpsData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						// Null and empty both show the message matching isToday. Either way,
						// execution continues into loadGPSData.
						if (gpsData==null) {
							if (isToday) {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data));
							} else {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data_nottoday));
							}
						} else if (gpsData.length == 0) {
							if (isToday) {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data));
							} else {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_hava_no_dev_data_nottoday));
							}
						}
						
						loadGPSData(gpsData);
					}
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});

	}

	/**
	 * Refresh variant for the current day. It does not touch isToday and shows no empty-data
	 * message. It sets isTimerGetGPSData around the load so an empty day does not pan the map to
	 * the phone's position; resetting the flag right after works because loadGPSData and
	 * initOverlay run synchronously.
	 */
	private void DoRequestDeviceGetGpsDataTimer(Date date) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");
		// /////////////////////
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date start = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.SECOND, -1);
		Date end = calendar.getTime();
		if (date != null) {
			params.addBodyParameter("bydate", "true");
		} else {
			params.addBodyParameter("bydate", "false");
		}
		params.addBodyParameter("beginTime", "" + start.getTime() / 1000);
		params.addBodyParameter("endTime", "" + end.getTime() / 1000);

		// /////////////////////
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://twatch.openspeech.cn/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo != null) {
					if (responseInfo.statusCode == 200) {
						DeviceGetGpsDataEntity[] gpsData = null;
						try {
							gpsData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isTimerGetGPSData = true;
						loadGPSData(gpsData);
						isTimerGetGPSData = false;
					}
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});

	}

	/**
	 * Rebuilds gpsDataList by walking the array from the last element to the first, so list order
	 * is the reverse of array order. A record is kept when its quality is nonzero and both
	 * coordinates are non-blank and not "0". A dropped record's electricity is copied onto the
	 * record most recently kept, which is the nearest kept one at a higher array index; before any
	 * record has been kept, the target is the last array element.
	 */
	private void loadGPSData(DeviceGetGpsDataEntity[] gpsData) {
		if (gpsData == null) {
			return;
		}
		gpsDataList.clear();
		String strElectricity = "";
		int gpsq1Pos = gpsData.length - 1;
		// Example: qualities [1,0,1] with electricity [50,40,30]. At i=2 the record is kept and
		// gpsq1Pos becomes 2. At i=1 the record is dropped and element 2's electricity becomes 40.
		// At i=0 the record is kept. The list ends as [element 2 with 40, element 0], and the list
		// entry shows 40 because it is the same object.
		for (int i = gpsData.length-1;i>=0; i--) {
			int eletricity = gpsData[i].getElectricity();
			strElectricity += "," + eletricity;
			if (gpsData[i].getGpsQuality() != 0 && "0".compareTo(gpsData[i].getLatitude()) != 0 && "0".compareTo(gpsData[i].getLongitude()) != 0
					&& !StringUtils.isBlank(gpsData[i].getLatitude()) && !StringUtils.isBlank(gpsData[i].getLongitude())) {
				gpsq1Pos = i;
				gpsDataList.add(gpsData[i]);
				Log.d(tag,"time:" + gpsData[i].getCalcTime());
				Log.d(tag,"Latitude:" + i + "," + gpsData[i].getLatitude() + ",Longitude:" + gpsData[i].getLongitude() + ",gpsQuality:" + gpsData[i].getGpsQuality());
			} else {
				// 无效点的电量记到最近的有效点上
				gpsData[gpsq1Pos].setElectricity(eletricity);
			}
		}

		// Redraws from scratch; an all-invalid array leaves the list empty and the map without a
		// track.
		initOverlay();
	}

	/**
	 * ACTION_CALL dials directly and needs the CALL_PHONE permission at run time; blank numbers
	 * are ignored.
	 */
	public void callTelphone(String telphone) {
		if (!StringUtils.isBlank(telphone)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
			startActivity(intent);
		}
	}
	/**
	 * Recentres on the newest list entry and selects it. While that entry's marker has not been
	 * drawn, getMarker is null and onMarkerClick returns false, so only the recentring happens.
	 */
	private void locationLastPos() {
		if(gpsDataList==null||gpsDataList.size()==0)return;
		DeviceGetGpsDataEntity obj = gpsDataList.get(gpsDataList.size() - 1);
		if (obj != null) {
			//定位最后点的地址
			LatLng llT = obj.getConverterLatLon();
			if(llT!=null){
				LocationLatLng(llT);
			}
			if(onMarkerClickListener!=null){
				onMarkerClickListener.onMarkerClick(gpsDataList.get(gpsDataList.size() - 1).getMarker());
			}
		}
	}
	/**
	 * Opens the fence screen with the same watch under the same extra key that onCreate reads.
	 */
	private void gotoDianZiWeiLan() {
		Intent myIntent = new Intent(this, IFlyTek_Electronfence_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NORMAL_OBJ", watchListEntity);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	/**
	 * Date.getYear counts from 1900, hence the +1900. The month is passed zero-based, just as Date
	 * returns it.
	 */
	protected void showTrackPopupWindow(View view) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gpsLocationDate);
		Log.d(tag,"Caldate:" + (calendar.YEAR) + "-" + (calendar.MONTH) + "-" + (calendar.DATE));
		Log.d(tag,"gpsDate:" + gpsLocationDate.getYear() + "-" + gpsLocationDate.getMonth() + "-" + gpsLocationDate.getDate());

		IflyTek_DatePopupWindow menuWindow = new IflyTek_DatePopupWindow(IFlyTek_DeviceTrack_Activity.this, gpsLocationDate.getYear() + 1900, (gpsLocationDate.getMonth()), gpsLocationDate.getDate());
		menuWindow.setOnDatePopupWindowClickListener(this);
		menuWindow.showAsDropDown(view);
	}

	/**
	 * Choosing the day already shown or today clears stopTimerGetGPSData, and any other day sets
	 * it. The chosen day then becomes gpsLocationDate and is fetched for watchListEntity. The
	 * panel stays hidden until new data fills it.
	 */
	@Override
	public void onDateClick(Date date) {
		Log.d(tag,"date:" + date);
		if (date != null) {
			long time = System.currentTimeMillis();
			Date dt = new Date(time);

			// 时间格式：年-月-日
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String ds1 = sdf.format(date);
			String ds2 = sdf.format(gpsLocationDate);
			String ds3 = sdf.format(dt);
			Log.d(tag,"ds1:" + ds1);
			Log.d(tag,"ds2:" + ds2);
			Log.d(tag,"ds3:" + ds3);
			guiji_custom_info_layout.setVisibility(View.GONE);
			if (ds1.equals(ds2) || ds1.equals(ds3)) {
				stopTimerGetGPSData = false;

				startGetLocationDataTimer();
			} else {
				stopTimerGetGPSData = true;

				stopGetLocationDataTimer();
			}
			gpsLocationDate = date;
			DoRequestDeviceGetGpsData(gpsLocationDate);
		}
	}

	/**
	 * Makes today the shown day and fetches it for watchListEntity. The emergency menu calls this
	 * before sending its request.
	 */
	public void setMaptoToday() {
		stopTimerGetGPSData = false;
		startGetLocationDataTimer();
		long time = System.currentTimeMillis();
		Date dt = new Date(time);
		gpsLocationDate = dt;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gpsLocationDate);
		Log.d(tag,"gpsLocationDate year:" + calendar.get(calendar.YEAR) + "month:" + calendar.get(calendar.MONTH) + "day:" + calendar.get(calendar.DATE));
		DoRequestDeviceGetGpsData(gpsLocationDate);
	}

	/**
	 * Fetches the current day through the refresh variant, which keeps the map in place when no
	 * points come back.
	 */
	public void GetGpsDataTimer() {
		long time = System.currentTimeMillis();
		Date dt = new Date(time);
		DoRequestDeviceGetGpsDataTimer(dt);
	}

	// 清除所有Overlay
	public void clearOverlay(View view) {
		Log.d(tag,"DeviceMapActivity clearOverlay");
		mBaiduMap.clear();//清除所有
		mCurSelMarker = null;
	}

	// 重置添加所有的Overlay
	public void resetOverlay(View view) {
		Log.d(tag,"DeviceMapActivity resetOverlay");
		clearOverlay(null);
		initOverlay();
	}

	/**
	 * mTotalPoint is the list size captured by initOverlay. mCurrPointIndex counts the points
	 * drawn so far and also limits the panel's next button.
	 */
	private int mTotalPoint = 0; // 总点数
	private int mCurrPointIndex = 0; // 当前点
	/**
	 * Coordinates drawn so far, in order; every new polyline is built from the whole list.
	 */
	List<LatLng> mPositionPoints = null;
	Polyline mMarkerPolyLine = null;

	// 初始化覆盖物
	public void initOverlay() {
		Log.d(tag,"DeviceMapActivity initOverlay");
		if (gpsDataList == null) {
			return;
		}
		Log.d(tag,"gpsDataList.size():" + gpsDataList.size());
		// 清除所有覆盖物
		clearOverlay(null);
		LatLng curLatLng = null;
		boolean isDeviceOnLine = false;

		mTotalPoint = gpsDataList.size();
		mCurrPointIndex = 0; // 当前点
		mPositionPoints = new ArrayList<LatLng>();

		// Outside 1 to 10000 points no drawing starts, mCurrPointIndex stays 0 and the map is left
		// blank.
		if (gpsDataList.size() >= 1 && gpsDataList.size() <= 10000) {// 最多10000个点
			// 定时器绘制点
			startPointTrackTimer();
		}

		if (isDeviceOnLine) {
			LocationLatLng(curLatLng);
		}

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}

			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_drag_the_end) + marker.getPosition().latitude + ", " + marker.getPosition().longitude, Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
			}
		});
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

		// 创建InfoWindow展示的view
		if (viewHolder == null) {
			viewHolder = new ViewHolder();// 把值刷到新的气泡窗上
		}
		// A fresh bubble view is inflated on every call and the holder's widgets are rebound.
		// Arrow listeners on the old view are lost, and onMarkerClick sets them again on the next
		// selection.
		View viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		viewHolder.viewCache = viewCache;
		viewHolder.textview_locsource1 = (TextView) viewCache.findViewById(R.id.textview_locsource1);
		viewHolder.textview_locsource2 = (TextView) viewCache.findViewById(R.id.textview_locsource2);
		viewHolder.pop_prelocation = (TextView) viewCache.findViewById(R.id.pop_prelocation);
		viewHolder.textview_time = (TextView) viewCache.findViewById(R.id.textview_loc_time);
		viewHolder.pop_nextlocation = (TextView) viewCache.findViewById(R.id.pop_nextlocation);
		viewHolder.textview_address = (TextView) viewCache.findViewById(R.id.textview_loc_address);
		viewHolder.textview_batterylevel1 = (TextView) viewCache.findViewById(R.id.textview_batterylevel1);

		if (gpsDataList == null) {
			Log.d(tag,"gpsDataList == null");
		} else if (gpsDataList.size() <= 0) {
			Log.d(tag,"gpsDataList.size() <= 0");
			// With no points, the map pans to App.myLocationLatitude/Longitude only when both are
			// nonzero; a coordinate of exactly 0 counts as unknown. Refresh calls skip this pan.
			double Latitude = App.myLocationLatitude;
			double Longitude = App.myLocationLongitude;
			Log.d(tag,"Latitude:" + Latitude);
			Log.d(tag,"Longitude:" + Longitude);
			if (!isTimerGetGPSData) {
				if (Latitude != 0 && Longitude != 0) {
					LatLng ll = new LatLng(Latitude, Longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		} else {
			// The newest entry's details are shown immediately and iCurIndex points at it, even
			// though its marker is drawn last.
			viewHolder.setContent(gpsDataList.get(gpsDataList.size() - 1));
			iCurIndex = gpsDataList.size() - 1; // 当前是第几个点
			guiji_custom_info_layout.setVisibility(View.VISIBLE);
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				/**
				 * 地图单击事件回调函数
				 * 
				 * @param point
				 *            点击的地理坐标
				 */
				public void onMapClick(LatLng point) {
					Log.d(tag,"setOnMapClickListener onMapClick");
					mBaiduMap.hideInfoWindow();
				}

				/**
				 * 地图内 Poi 单击事件回调函数
				 * 
				 * @param poi
				 *            点击的 poi 信息
				 */
				public boolean onMapPoiClick(MapPoi poi) {
					Log.d(tag,"setOnMapClickListener onMapPoiClick");
					return false;
				}
			});
		}
	}

	/**
	 * Draws the point at index. It appends the coordinate to mPositionPoints, creates a marker
	 * with the start, end or dot icon and stores it in the entity. From the second point on, it
	 * adds a polyline through all accumulated coordinates and pans to the new point. Calls must
	 * come in order 0, 1, 2 after initOverlay has reset mPositionPoints; each call adds another
	 * polyline over the earlier ones until the map is cleared.
	 */
	private void DrawCircleLineIndex(int index) { // 划线索引 画到第几个点
		int icurrPoint = index; // 当前划到点索引
		LatLng curLatLng = null;
		OverlayOptions ooA = null;
		OverlayOptions ooPolyline = null;
		Marker mMarkerEnd = null;
		Marker mMarkerStart = null;
		DeviceGetGpsDataEntity obj = gpsDataList.get(icurrPoint);
		if (obj != null) {
			curLatLng = obj.getConverterLatLon();
			mPositionPoints.add(curLatLng);
			// Index 0 is tested first, so a one-point track shows only the start icon and never
			// the end icon.
			if (icurrPoint == 0) {
				ooA = new MarkerOptions().position(curLatLng).icon(mPointStart);
				mMarkerStart = (Marker) mBaiduMap.addOverlay(ooA);
				obj.setMarker(mMarkerStart);
			} else if (icurrPoint == mTotalPoint - 1) {
				ooA = new MarkerOptions().position(curLatLng).icon(mPointEnd);
				mMarkerEnd = (Marker) mBaiduMap.addOverlay(ooA);
				obj.setMarker(mMarkerEnd);
			} else {
				// Middle dots are anchored at their centre so the line runs through them; the
				// start and end markers set no anchor.
				ooA = new MarkerOptions().anchor(0.5f, 0.5f).position(curLatLng).icon(mPointCicle);
				mMarkerStart = (Marker) mBaiduMap.addOverlay(ooA);
				obj.setMarker(mMarkerStart);
			}

		}
		if (icurrPoint > 0) {
			// 添加路线(点之间连线绘制)
			ooPolyline = new PolylineOptions().width(8).color(0xAAD33CFF).points(mPositionPoints);
			mMarkerPolyLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);

			LatLng llo = new LatLng(curLatLng.latitude, curLatLng.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llo);
			mBaiduMap.animateMapStatus(u);

		}
	}

	/**
	 * Sets the map's own-location data to this coordinate with fixed accuracy and direction
	 * values, then animates the map centre there. A null location returns at once.
	 */
	public void LocationLatLng(LatLng location) {
		if (location == null) {
			return;
		}

		if (mMapView != null) {
			MyLocationData locData = new MyLocationData.Builder().accuracy(100)
					.direction(100).latitude(location.latitude).longitude(location.longitude).build();

			mBaiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.latitude, location.longitude);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

			mBaiduMap.animateMapStatus(u);

		}

	}

	/**
	 * Point drawing is stopped here and onResume does not restart it, so a track interrupted
	 * mid-drawing stays partial until the next initOverlay.
	 */
	@Override
	protected void onPause() {
		Log.d(tag,"onPause");

		stopPointTrackTimer();
		mMapView.onPause();
		super.onPause();

		stopGetLocationDataTimer();
	}

	@Override
	protected void onResume() {
		Log.d(tag,"onResume");

		mMapView.onResume();
		super.onResume();
		// Only the stop flag from onDateClick or setMaptoToday decides whether the location timer
		// is started again.
		if (stopTimerGetGPSData) {

		} else {
			startGetLocationDataTimer();
		}
	}

	/**
	 * Timers are stopped before the map and geocoder are destroyed, so no pending tick draws on a
	 * destroyed map.
	 */
	@Override
	protected void onDestroy() {
		Log.d(tag,"onDestroy");

		stopPointTrackTimer();
		stopPreOrNextTimer();

		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
		bdRed.recycle();
		bdBlue.recycle();

		stopGetLocationDataTimer();
	}

	/**
	 * Forward-geocode reply. It shows the coordinates with English labels, or with Chinese labels
	 * when the locale's country is CN or TW.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_fail_to_find_result), Toast.LENGTH_LONG).show();
			return;
		}
		String strInfo = String.format("Latitude：%f Longitude：%f", result.getLocation().latitude, result.getLocation().longitude);
		if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
			strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		}
		Toast.makeText(IFlyTek_DeviceTrack_Activity.this, strInfo, Toast.LENGTH_LONG).show();
	}

	/**
	 * Only an error-free result reaches onGetAddrResult. A failure shows a message and leaves the
	 * old address on screen.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_fail_to_find_result), Toast.LENGTH_LONG).show();
			return;
		}
		onGetAddrResult(result);
	}

	/**
	 * 获取反编译后的String地址
	 */
	public void onGetAddrResult(ReverseGeoCodeResult res) {
		// A blank address is ignored, so the previous one stays. A non-blank one is stored in
		// viewHolder.address, where the next setContent will also show it, and written to both
		// address views; the panel is then made visible.
		if (res == null || res.getLocation() == null) {
			return;
		}
		if (StringUtils.isBlank(res.getAddress())) {
			return;
		}

		viewHolder.address = "" + res.getAddress();
		viewHolder.textview_address.setText(viewHolder.address);
		textview_loc_address11.setText(viewHolder.address);
		guiji_custom_info_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * The parameter shadows the field, so the target index is fixed when the timer is scheduled.
	 * The handler stops the timer on its first message, so each tap selects exactly one point.
	 */
	private void startPreOrNextTimer(int iCurIndex) {
		Log.d(tag,"startTimer");
		stopPreOrNextTimer();
		PreOrNexTimer = new MyTimer(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopPreOrNextTimer();
				onMarkerClickListener.onMarkerClick(gpsDataList.get(iCurIndex).getMarker());
			}
		});
		PreOrNexTimer.setDelay(10);
		PreOrNexTimer.setPeriod(100);
		PreOrNexTimer.startTimer();
	}

	private void stopPreOrNextTimer() {
		if (PreOrNexTimer != null) {
			PreOrNexTimer.stopTimer();
			PreOrNexTimer = null;
		}
	}

	private MyTimer pointTrackTimer = null;

	/**
	 * Each handler message draws point mCurrPointIndex and advances it. Once all mTotalPoint
	 * points are drawn, the timer stops itself. Starting again first stops any earlier run, so two
	 * timers never draw into the same list.
	 */
	private void startPointTrackTimer() {// 200ms画一个点
		Log.d(tag,"startPointTrackTimer");

		stopPointTrackTimer();
		pointTrackTimer = new MyTimer(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(tag,"PointTrackTimer mCurrPointIndex:" + mCurrPointIndex);
				if (mCurrPointIndex < mTotalPoint) {
					DrawCircleLineIndex(mCurrPointIndex);
					mCurrPointIndex++;
				} else {
					stopPointTrackTimer();
				}
			}
		});
		// 设置定时器参数
		pointTrackTimer.setDelay(200);
		pointTrackTimer.setPeriod(200);
		pointTrackTimer.startTimer();
	}

	private void stopPointTrackTimer() {
		if (pointTrackTimer != null) {
			pointTrackTimer.stopTimer();
			pointTrackTimer = null;
		}
	}

	// 手表紧急定位请求
	public void DoRequestsetModeToEmergency() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/setModeToEmergency.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
				} else {
					if (responseInfo.statusCode == 200) {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_succ));
					} else if (responseInfo.statusCode == 201) {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
					} else if (responseInfo.statusCode == 300) {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
					} else if (responseInfo.statusCode == 301) {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
					} else {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
				T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_set_hlocation_fail));
			}
		});

	}

	// 定时获取位置数据未启用
	private void startGetLocationDataTimer() {
	}

	private void stopGetLocationDataTimer() {
	}

	// /////////////////////////////////////////////////////////////////////////

	// 获取手表GSM信号等级
	private void DoRequestDeviceGetGsmLevel() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/getGsmLevel.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败!");
				} else {
					if (responseInfo.statusCode == 200) {
						DeviceGsmDataEntity gsmData = null;
						try {
							gsmData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGsmDataEntity.class);
							Log.d(tag,"getStatus:" + gsmData.getStatus());
							Log.d(tag,"getGsmlevel:" + gsmData.getGsmlevel());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (gsmData == null) {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "没有相关数据!");
						} else {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备Gsm数据成功!");
						}
					} else {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败!");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});
	}

	/**
	 * Requests the watch's WiFi hotspot data. The decoded entity only decides which text goes to
	 * T.showShort.
	 */
	private void DoRequestDeviceGetWifiHotspot() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/getWifiHotspot.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败");
				} else {
					if (responseInfo.statusCode == 200) {
						DeviceWifiHotspotEntity WifiHotspotData = null;
						try {
							WifiHotspotData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceWifiHotspotEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (WifiHotspotData == null) {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "没有相关数据!");
						} else {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备Gsm数据成功!");
						}
					} else {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
				T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败");
			}
		});
	}

	// 获取手表设备WiFi参考位置信息
	private void DoRequestDeviceGetWifiMark(int index) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("wifimark_index", String.valueOf(index));
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/user/getwatchlistinfo.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败!");
				} else {
					if (responseInfo.statusCode == 200) {
						DeviceWifiMarkEntity WifiMarkData = null;
						try {
							WifiMarkData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceWifiMarkEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (WifiMarkData == null) {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "没有相关数据!");
						} else {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备Gsm数据成功!");
						}
					} else {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败!");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
				T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取设备数据失败!");
			}
		});
	}

	/**
	 * Requests version information. Only the status code is examined; the body is not read.
	 */
	private void DoRequestGetVersion() {
		Log.d(tag,"DoRequestGetVersion");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/getVersion.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取版本信息失败");
				} else {
					if (responseInfo.statusCode == 200) {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取版本信息成功");
					} else {// 设置失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取版本信息失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
				T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取版本信息失败");
			}
		});
	}

	// 查询蓝牙地址
	private void DoRequestDeviceGetBtAddress() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchid", watchListEntity.getWatchId());
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/getBtAddress.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取蓝牙地址成功!");
				} else {
					if (responseInfo.statusCode == 200) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(StringUtils.getStringValueEx(responseInfo.result));
							int status = jsonObject.getInt("status");
							String btaddress = jsonObject.getString("btaddress");
							Log.d(tag,"status:" + status + " | btaddress:" + btaddress);
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						}
						if (jsonObject == null) {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "没有相关数据!");
						} else {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取蓝牙地址成功!");
						}
					} else {
						T.showShort(IFlyTek_DeviceTrack_Activity.this, "获取蓝牙地址成功!");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});
	}

	/**
	 * Returns true when the id has at most 14 characters or contains any ASCII letter. Examples: a
	 * 15-digit id gives false, a 15-character id containing "a" gives true, and "12345" gives
	 * true. A null id throws.
	 */
	boolean CDMA_checkISCDMA(String watchId) {
		boolean CDMA_ISCDMA = false;
		char[] array = watchId.toCharArray();
		int len = watchId.length();
		if (len <= 14) {
			CDMA_ISCDMA = true;
		}
		for (int i = 0; i < len; i++) {
			if (array[i] <= 'Z' && array[i] >= 'A') {
				CDMA_ISCDMA = true;
			}
			if (array[i] <= 'z' && array[i] >= 'a') {
				CDMA_ISCDMA = true;
			}
		}
		return CDMA_ISCDMA;
	}

	/**
	 * Fetches device info for the given id into the deviceInfoEntity field and reports success.
	 * Only when the returned phone number is non-blank does it show the same confirmation dialog
	 * as the direct path, whose OK button switches to today and sends the emergency request.
	 */
	public void DoRequestDeviceInfoGetPhoneNumber(String watchId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
		params.addBodyParameter("watchId", "" + watchId);
		params.addBodyParameter("token", "");

		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://twatch.openspeech.cn/v1/device/info.gz", params, new MyRequestCallBack<String>() {
			@Override
			public void onStart() {
				// 对话框等待效果
				showProgress();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// 不显示实时等待效果
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideProgress(); // 隐藏进度条菊花
				if (responseInfo == null) {
					T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_get_equipment_info_failure));
				} else {
					if (responseInfo.statusCode == 200) {
						deviceInfoEntity = null;
						try {
							deviceInfoEntity = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceInfoEntity.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (deviceInfoEntity == null) {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_get_equipment_info_failure));
						} else {
							T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_get_equipment_info_succ));
							// 判断是否为空
							if (StringUtils.isBlank(deviceInfoEntity.getPhoneIMSI())) {
								T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_phonenumber_cannot_empty));
							} else {
								new AlertDialog.Builder(IFlyTek_DeviceTrack_Activity.this).setTitle(getString(R.string.str_prompt)).setMessage(getString(R.string.str_frequency_positioning))
										.setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int whichButton) {

											}
										}).setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												setMaptoToday();
												DoRequestsetModeToEmergency();
											}
										}).show();
							}
						}
					} else {// 获取失败提示
						T.showShort(IFlyTek_DeviceTrack_Activity.this, getString(R.string.str_get_equipment_info_failure));
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				hideProgress(); // 隐藏进度条菊花
			}
		});
	}
}
