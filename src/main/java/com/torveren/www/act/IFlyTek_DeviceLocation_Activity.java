/*
 * Shows one watch's location points for a single day on a BaiduMap, with a popup for the selected
 * point giving its source, time, battery level and reverse-geocoded address. onCreate reads the
 * watch from the intent and sets up the map and geocoder. The first onResume calls
 * onceRequestLocationProcess, which asks the server for emergency mode and then polls today's
 * points every 5 s, for at most three polls. Accepted data goes through loadGPSData into
 * gpsDataList, and initOverlay redraws the markers and opens the popup by clicking the newest
 * marker in code. A 40 s timer repeats this cycle unless the user has picked a day that is neither
 * the shown day nor today; pushed points join the list through receiveLocationInfo.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.StringUtils;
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

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.json.JSONObject;

/**
 * 地图显示界面
 */
public class IFlyTek_DeviceLocation_Activity extends Iflytek_BaseActivity implements OnGetGeoCoderResultListener, IflyTek_DatePopupWindow.OnDatePopupWindow {

    /**
     * Log tag for most messages in this activity; the polling code logs under its own literal tags
     * instead.
     */
    private static String tag = IFlyTek_DeviceLocation_Activity.class.getSimpleName();

    /**
     * Taken from mMapView in onCreate. It stays null when the intent carried no WatchListEntity,
     * and most methods below call it without a null check.
     */
    private BaiduMap mBaiduMap;
    /**
     * Lifecycle calls are forwarded to this view from onPause, onResume and onDestroy. loadGPSData
     * and LocationLatLng do nothing while it is null.
     */
    private MapView mMapView;
    /**
     * Shows the watch head image, greyed when the watch is offline. A tap on it starts a one-shot
     * location request.
     */
    private RoundImageView mMapTypeBtn;
    private Button mClearBtn, mResetBtn;//清除圆圈，回到最新位置


    /**
     * Comes from the "NORMAL_OBJ" extra and supplies the watch id to every request. It is passed
     * on under the same key when the fence screen is opened.
     */
    private WatchListEntity watchListEntity = null;
    /**
     * Filled from getPhoneIMSI when the DoRequestDeviceInfo response arrives. Until then it is
     * empty, and the call buttons refuse to dial.
     */
    private String listenPhone = "";
    /**
     * The day whose points are shown. It is set to now in onCreate and setMaptoToday, and to the
     * picked day in onDateClick. receiveLocationInfo drops any push that is not from this calendar
     * day.
     */
    private Date gpsLocationDate = null;
    /**
     * Created once in initOverlay and then reused. Its views are re-inflated on every initOverlay
     * call, but its address text is kept between points.
     */
    private ViewHolder viewHolder = null;
    /**
     * A single highlight marker that is moved to each clicked point. It is reset to null whenever
     * the map is cleared, because clearing removes the overlay it points to.
     */
    private Marker mCurSelMarker = null;

    /**
     * Written only by the DoRequestDeviceInfoGetPhoneNumber response. DoRequestDeviceInfo decodes
     * into a local variable of the same name and leaves this field unchanged.
     */
    private DeviceInfoEntity deviceInfoEntity;//用于获取设备信息的实体类


    /****************定时器***************/
    private MyTimer PreOrNexTimer = null;//设置上一个或者下一个定时器
    /**
     * Fires every 40 s and restarts the emergency-request-and-poll cycle. It is stopped while a
     * poll is running and again in onPause.
     */
    private MyTimer GetLocationDataTimer = null;//设置后台请求设备定位信息的定时器

    /**
     * loadGPSData builds this list by walking the server array from its end, so the list holds the
     * array reversed. Everything else treats the last element as the newest point and index 0 as
     * the start of the track. receiveLocationInfo appends pushed points at the end.
     */
    private List<DeviceGetGpsDataEntity> gpsDataList = new ArrayList<DeviceGetGpsDataEntity>();
    /**
     * Circle, start and end icons used by DrawCircleLineIndex for track playback.
     */
    private BitmapDescriptor mPointCicle = BitmapDescriptorFactory.fromResource(R.drawable.violet_point);
    private BitmapDescriptor mPointStart = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
    private BitmapDescriptor mPointEnd = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
    /**
     * bdBlue draws every location marker and the highlight marker. bdRed and bdBlue are recycled
     * in onDestroy.
     */
    private BitmapDescriptor bdRed = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_0);
    private BitmapDescriptor bdBlue = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_1);

    // 百度地图
    private GeoCoder mSearch = null; // 搜索模块
    /**
     * Built when a marker is clicked but shown only in onGetAddrResult. If reverse geocoding fails
     * or returns a blank address, the window never appears.
     */
    private InfoWindow mInfoWindow;//弹出窗

    /**
     * True only while loadGPSData runs for a poll response. It stops initOverlay from panning to
     * the phone's own location when a poll returns no usable points.
     */
    private boolean isTimerGetGPSData = false;
    /**
     * True after the user picks a day that is neither the shown day nor today. It keeps the 40 s
     * timer from being restarted in onResume, in the poll give-up path and after a poll succeeds.
     */
    private boolean stopTimerGetGPSData = false;

    private int mMapType = 0;
    /**
     * Points collected for the growing playback polyline. initOverlay resets it to an empty list,
     * and DrawCircleLineIndex adds one point per call.
     */
    List<LatLng> mPositionPoints = null;
    Polyline mMarkerPolyLine = null;
    /**
     * Playback cursor and point count for pointTrackTimer, both reset by initOverlay.
     */
    private int mCurrPointIndex = 0;
    private int mTotalPoint = 0;
    /**
     * Drives DrawCircleLineIndex once a second. It is stopped in onDestroy.
     */
    private MyTimer pointTrackTimer = null;

    /**
     * The newest point drawn so far, compared by calcTime in initOverlay. It is never reset, so it
     * survives list reloads and day changes.
     */
    private DeviceGetGpsDataEntity currGpsDataEntity = null;
    /**
     * False from onceRequestLocationProcess until a poll is accepted, the poll gives up, or a poll
     * request fails. onResume checks it to restart polling instead of the 40 s timer.
     */
    private boolean getDataFinish = true;

    /**
     * Set in onCreate when getOnline() is 0. When true, checkValidGPSData accepts any poll data
     * regardless of its age.
     */
    private boolean isOffline = false;//是否离线，默认为false
    /**
     * Fires every 5 s while waiting for fresh points after an emergency request.
     */
    private MyTimer fetchGpsDataTimer = null;
    /**
     * Lets only the first onResume start a full one-shot request. Later resumes fall back to
     * polling or to the 40 s timer.
     */
    private boolean firstEnter = true;
    /**
     * Counts poll ticks since the last onceRequestLocationProcess. It is reset to 0 there and when
     * polling gives up.
     */
    private int retryTimes = 0;
    /**
     * Set on the third poll tick, so that poll's data is shown even when its newest point is older
     * than two minutes.
     */
    private boolean isForceShowGps = false;

    /**
     * Shared click handler for the clear and reset buttons and for the layout's action buttons.
     * Each group of linear layout, button and text view IDs triggers the same action.
     */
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
                    // This runs before either branch below, so the shown day is reset to today and
                    // the 40 s refresh is re-enabled even if the user later cancels the dialog.
                    setMaptoToday();
                    // When the id check is true, the dialog waits until the device info response
                    // confirms a phone number. Otherwise the dialog appears at once.
                    if (CDMA_checkISCDMA(watchListEntity.getWatchId())) {
                        DoRequestDeviceInfoGetPhoneNumber(watchListEntity.getWatchId());
                    } else {
                        // The cancel text sits on the positive button, which does nothing. The ok
                        // text sits on the negative button, which centres on the latest point and
                        // asks for emergency mode.
                        new AlertDialog.Builder(IFlyTek_DeviceLocation_Activity.this)
                                .setTitle(getString(R.string.str_prompt))
                                .setMessage(getString(R.string.str_frequency_positioning))
                                .setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        locationLastPos();
                                        DoRequestsetModeToEmergency();
                                    }
                                }).show();
                    }
                    break;

                case R.id.linearlayout_jt:
                case R.id.button_jt:
                case R.id.textview_jt:
                    // listenPhone stays blank until the device info response fills it, so an early
                    // tap only gets the prompt.
                    if (StringUtils.isBlank(listenPhone)) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_please_input_sim_num));
                    } else {
                        callTelphone(listenPhone);
                    }
                    break;

                case R.id.linearlayout_gj:
                case R.id.button_gj:
                case R.id.textview_gj:
                    // Opens the date picker anchored under the tapped view; the picked day comes
                    // back through onDateClick.
                    showTrackPopupWindow(v);
                    break;

                case R.id.linearlayout_wl:
                case R.id.button_wl:
                case R.id.textview_wl:
                    gotoDianZiWeiLan();
                    break;

                // Removes every overlay, the location markers included, until something calls
                // initOverlay again.
                case R.id.clear:
                    clearOverlay(null);//移除地图上的圆圈
                    break;
                // Clears the map and redraws it from gpsDataList. This also reopens the popup on
                // the newest point.
                case R.id.reset:
                    resetOverlay(null);//返回最新位置
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the gpsDataList entry whose stored Marker is the clicked one, comparing references. It
     * centres the map there, moves the highlight marker, wires the previous and next buttons,
     * fills the popup and builds mInfoWindow. The code also calls it directly with the newest
     * marker to open that point's popup.
     */
    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            if (marker != null) {
                Log.d(tag, "OnMarkerClickListener");
                // Linear search over one day's points. Only entries whose Marker came from the
                // latest drawing can match, because clearing the map leaves older Marker
                // references stale.
                for (int i = 0; gpsDataList != null && i < gpsDataList.size(); i++) {
                    DeviceGetGpsDataEntity obj = gpsDataList.get(i);
                    if (obj != null) {
                        // Captured for the previous and next buttons, so they step from the index
                        // that was current at click time.
                        final int iCurIndex = i;
                        if (obj.getMarker() == marker) {
                            Log.d(tag, "obj.getMarker() == marker");
                            LocationLatLng(obj.getConverterLatLon());
                            mBaiduMap.hideInfoWindow();
                            // The highlight uses zIndex 10000, which keeps it above location
                            // markers, whose zIndex is their list index.
                            if (mCurSelMarker == null) {
                                LatLng curLatLng = obj.getConverterLatLon();
                                // 新建Marker图层
                                OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(10000).draggable(false);
                                mCurSelMarker = (Marker) mBaiduMap.addOverlay(olP);
                            } else {
                                LatLng llNew = obj.getConverterLatLon();
                                mCurSelMarker.setPosition(llNew);
                            }

                            // Reassigned on every click because each closure holds a different
                            // index.
                            viewHolder.pop_prelocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(tag, "pop_prelocation onClick");
                                    // Index 0 is the oldest point, so there is nothing before it.
                                    if (iCurIndex > 0) {
                                        // The click on the neighbouring point's marker is delayed
                                        // through startPreOrNextTimer instead of being run inside
                                        // this handler.
                                        startPreOrNextTimer(iCurIndex - 1);
                                    } else {
                                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_reach_the_start));
                                    }
                                }
                            });


                            viewHolder.pop_nextlocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(tag, "pop_nextlocation onClick");
                                    // The last index is the newest point.
                                    if (iCurIndex < gpsDataList.size() - 1) {
                                        startPreOrNextTimer(iCurIndex + 1);
                                    } else {
                                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_reach_the_end));
                                    }
                                }
                            });


                            // Converts 73 dp to pixels for the popup's vertical offset. At a
                            // density of 2.0, (int)(73 * 2.0 + 0.5) gives 146, so the window sits
                            // 146 px above the marker.
                            int px = DipToPixels(IFlyTek_DeviceLocation_Activity.this, 73);
                            Log.d(tag, "px:" + px);
                            LatLng ll = marker.getPosition();
                            // setContent also starts the reverse geocode. The address shown stays
                            // the previous lookup's until onGetAddrResult replaces it.
                            viewHolder.setContent(obj);
                            // 信息窗在反地理编码返回地址后显示
                            mInfoWindow = new InfoWindow(viewHolder.viewCache, ll, -px);

                            // A matched click is consumed, so the map adds no handling of its own.
                            return true;

                        }
                    }
                }
                // Markers not found in the list, such as the highlight or playback icons, are
                // still consumed. Only a null marker returns false.
                return true;
            }
            return false;
        }
    };


    /**
     * 活动被创建时调用
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup runs only when the intent carries a WatchListEntity under "NORMAL_OBJ"; without
        // one, the map, buttons and geocoder stay null. Network activity starts in onResume, not
        // here, except for the device info request.
        Log.d(tag, "DeviceMapActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iflytek_activity_devicecurrlocation);
        ViewUtils.inject(this);
        // Adds this activity to the shared Globe.containers collection.
        Globe.containers.add(this);

        Serializable serializableObj = getIntent().getSerializableExtra("NORMAL_OBJ");
        if (serializableObj instanceof WatchListEntity) {
            watchListEntity = (WatchListEntity) serializableObj;
            Log.d(tag, "serializableObj instanceof WatchListEntity");
        } else {
            Log.d(tag, "serializableObj instanceof unknow:" + serializableObj);
        }

        if (watchListEntity == null) {
            Log.d(tag, "watchListEntity == null");
        } else {
            // An online value of 0 marks the watch offline. That greys the head button and makes
            // checkValidGPSData accept data of any age.
            isOffline = watchListEntity.getOnline() == 0;
            mMapTypeBtn = (RoundImageView) findViewById(R.id.maptype);
            if (isOffline) {
                mMapTypeBtn.setGrey(1);
            }
            mClearBtn = (Button) findViewById(R.id.clear);
            mResetBtn = (Button) findViewById(R.id.reset);
            mClearBtn.setOnClickListener(mClickListener);
            mResetBtn.setOnClickListener(mClickListener);
            mSearch = GeoCoder.newInstance();
            // This activity receives both geocode callbacks; reverse results fill the popup
            // address.
            mSearch.setOnGetGeoCodeResultListener(this);

            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();

            // 设置级别
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
            mBaiduMap.setMapStatus(msu);

            mMapTypeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap forces a fresh emergency request and restarts the 5 s polling.
                    onceRequestLocationProcess();
                }
            });

            // The list is empty at this point, so initOverlay only centres on
            // App.myLocationLatitude and myLocationLongitude when both are non-zero.
            initOverlay();
            // Fetches the device info so listenPhone is ready for the call buttons.
            DoRequestDeviceInfo();
            gpsLocationDate = new Date();
            mMapView.showScaleControl(false);
            mBaiduMap.setMaxAndMinZoomLevel(19, 3);
            // The head image comes from the main activity's default watch, not from
            // watchListEntity.
            WatchListEntity obj = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity();
            if (obj != null) {
                String headerUrl = obj.getHeadImage();
                if (headerUrl != null) {
                    showHeadImg(headerUrl);
                }
            }
        }
    }

    /**
     * Starts one refresh cycle. It stops the 40 s timer so two cycles never overlap, resets the
     * retry state, shows progress, asks the device for emergency mode and begins polling every 5
     * s. The cycle ends when a poll is accepted or on the fourth tick; either way, the 40 s timer
     * is restarted unless a past day is selected.
     */
    private void onceRequestLocationProcess() {
        stopGetLocationDataTimer();//停止后台定时请求
        Log.d("william", "onceRequestLocationProcess ================================");
        retryTimes = 0;
        isForceShowGps = false;
        showProgress();
        getDataFinish = false;
        DoRequestsetModeToEmergency();
        startFetchGps();
    }

    /**
     * @decription 设置为急速模式之后  每隔5秒 去服务器请求一次数据
     */
    private void startFetchGps() {
        // Drops any running poll timer first, so repeated calls never leave two timers firing.
        stopFetchGps();
        fetchGpsDataTimer = new MyTimer(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("william", "on fetch gps data");
                retryTimes++;
                Log.d("william", " ================================ retryTimes: " + retryTimes);
                // Tick trace: at 5 s retryTimes is 1 and it polls, at 10 s it is 2 and it polls,
                // at 15 s it is 3, isForceShowGps is set, and it polls. The 20 s tick gives up, so
                // there are at most three polls.
                if (retryTimes >= 3) {
                    isForceShowGps = true;
                }
                // Giving up hides progress, marks the fetch finished and hands over to the 40 s
                // timer unless a past day is shown.
                if (retryTimes > 3) {
                    Log.d("william", "retryTimes>3");
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "还未获取手表定位，请稍候再试哦");
                    stopFetchGps();
                    hideProgress();
                    retryTimes = 0;
                    getDataFinish = true;
                    if (!stopTimerGetGPSData) {
                        startGetLocationDataTimer();
                    }
                } else {
                    GetGpsDataTimer();
                }
            }
        });
        // The first tick comes 5 s after the start, then one every 5 s.
        fetchGpsDataTimer.setDelay(5 * 1000);
        fetchGpsDataTimer.setPeriod(5 * 1000);
        fetchGpsDataTimer.startTimer();
    }

    /**
     * Safe to call repeatedly. Nulling the field lets startFetchGps and the give-up path treat the
     * timer as gone.
     */
    private void stopFetchGps() {
        Log.d("getgpstimer", "stopFetchGps");
        if (fetchGpsDataTimer != null) {
            fetchGpsDataTimer.stopTimer();
            fetchGpsDataTimer = null;
        }
    }

    /**
     * A head value that maps to a built-in resource (id > 0) is shown directly. Any other value is
     * an object key in the named OSS bucket; it is cached under the temp directory and downloaded
     * in the background when missing. A download failure is only printed, and the button keeps its
     * current image.
     */
    private void showHeadImg(final String headUrl) {
        if (!StringUtils.isBlank(headUrl)) {
            int headResId = StringUtils.getHeadResIdByString("" + headUrl);
            if (headResId > 0) {
                mMapTypeBtn.setImageResource(headResId);
            } else {
                String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
                if (!StringUtils.isBlank(downTempPath)) {
                    OSSServiceProvider ossService = OSSServiceProvider.getService();
                    OSSBucket bucket = ossService.getOssBucket("hbx");
                    OSSFile bigFile = ossService.getOssFile(bucket, headUrl);


                    // The cache path is the temp directory plus the key, so the same key reuses
                    // the file on later visits.
                    final String localPath = downTempPath + headUrl;
                    File audioFile = new File(localPath);
                    if (audioFile.exists()) {
                        App.getInstance().getBitmapUtils().display(mMapTypeBtn, localPath, App.getInstance().getHeadPicDisplayConfig());
                    } else {

                        bigFile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
                            @Override
                            public void onSuccess(String objectKey, String filePath) {
                                App.getInstance().getBitmapUtils().display(mMapTypeBtn, filePath, App.getInstance().getHeadPicDisplayConfig());
                            }

                            @Override
                            public void onProgress(String objectKey, int byteCount, int totalSize) {

                            }

                            @Override
                            public void onFailure(String objectKey, OSSException ossException) {
                                ossException.printStackTrace();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Bound through ViewUtils.inject in onCreate, as is the right button below.
     */
    @OnClick(R.id.button_left)
    public void onImageButtonLeftClick(View v) {
        finish();
    }

    @OnClick(R.id.button_right)
    public void onImageButtonRightClick(View v) {
        // The date picker is anchored under the top line view, not under the tapped button.
        showTrackPopupWindow(findViewById(R.id.imageview_topline));
    }


    /**
     * @decription 接收定位信息
     */
    public void receiveLocationInfo(XGPushEntity_Content_PushMsg pushMsg) {

        // Adds one pushed point to the map. It is accepted only for this watch, with a numeric
        // calcTime in seconds that falls on the same local yyyy-MM-dd day as gpsLocationDate. The
        // point also needs a non-zero gpsQuality and non-blank, non-"0" coordinates, and any
        // unparsable numeric field drops it.
        if (gpsLocationDate == null) {
            return;
        }

        if (watchListEntity.getWatchId().compareTo(pushMsg.getWatchId()) != 0) {
            return;
        }

        if (StringUtils.isBlank(pushMsg.getCalcTime())) {
            return;
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long lcc_time = 0;
        try {
            lcc_time = Long.valueOf(pushMsg.getCalcTime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // calcTime is in seconds, hence the multiply by 1000 before it becomes a Date.
        String strTime = sdf.format(new Date(lcc_time * 1000));
        String strTime1 = sdf.format(gpsLocationDate);
        if (strTime.compareTo(strTime1) != 0) {
            return;
        }

        try {
            DeviceGetGpsDataEntity entity = new DeviceGetGpsDataEntity();
            // Pushed points get a fixed battery value of 80, which setContent shows with the 61–80
            // icon.
            entity.setElectricity(80);
            entity.setRs(Integer.parseInt(pushMsg.getRs()));
            entity.setMcc(Integer.parseInt(pushMsg.getMcc()));
            entity.setMnc(Integer.parseInt(pushMsg.getMnc()));
            entity.setLac(Integer.parseInt(pushMsg.getLac()));
            entity.setCellID(Integer.parseInt(pushMsg.getCellID()));
            entity.setGpsQuality(Integer.parseInt(pushMsg.getGpsQuality()));
            // The same calcTime is parsed again as an int. A value above Integer.MAX_VALUE throws
            // here and the point is dropped by the catch.
            entity.setCalcTime(Integer.parseInt(pushMsg.getCalcTime()));
            // Removes the hemisphere letters N and E before the text is stored as a coordinate.
            entity.setLongitude(pushMsg.getLongitude().replace("N", "").replace("E", ""));
            entity.setLatitude(pushMsg.getLatitude().replace("N", "").replace("E", ""));
            entity.setAltitude(0);
            entity.setDirectionOffSet(pushMsg.getDirectionOffSet());
            entity.setDirectionSpeed(pushMsg.getDirectionSpeed());
            entity.setAddr("");
            // Quality 0 is rejected here, just as loadGPSData skips it.
            if (entity.getGpsQuality() == 0) {
                return;
            }
            if ("0".compareTo(entity.getLatitude()) == 0
                    || "0".compareTo(entity.getLongitude()) == 0
                    || StringUtils.isBlank(entity.getLatitude())
                    || StringUtils.isBlank(entity.getLongitude())) {
                return;
            }

            // The new point is appended as the newest. initOverlay then redraws and opens the
            // popup on it through a simulated click.
            mBaiduMap.hideInfoWindow();
            gpsDataList.add(entity);
            initOverlay();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param watch 手表
     * @param date  日期
     * @decription 获取设备定位信息
     */
    private void DoRequestDeviceGetGpsData(WatchListEntity watch, Date date) {
        // Fetches one day's points for a given watch and decodes them into a DeviceGetGpsData
        // wrapper before loading. The day range and parameters match the overload below.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watch.getWatchId());
        params.addBodyParameter("token", "");

        //获取当前时间的00:00:00
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Day range trace: for a date at 14:30:05.750, begin becomes 00:00:00.750 because
        // MILLISECOND is not reset. Adding one day and subtracting one second gives 23:59:59.750.
        // Both values go out as whole seconds, and the division by 1000 drops the milliseconds.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        //获取当天的最后一秒
        Date time_begin = cal.getTime();
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        Date time_end = cal.getTime();

        if (date != null) {
            params.addBodyParameter("bydate", "true");
        } else {
            params.addBodyParameter("bydate", "false");
        }

        params.addBodyParameter("beginTime", "" + time_begin.getTime() / 1000);
        params.addBodyParameter("endTime", "" + time_end.getTime() / 1000);

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取GPS数据失败");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取GPS数据失败");
                        return;
                    }
                }
                DeviceGetGpsData devGetGpsData = new DeviceGetGpsData();
                try {
                    // If decoding fails, the wrapper holds no entities and the check below skips
                    // loadGPSData, so the map keeps its old points.
                    devGetGpsData.setDevGetGpsDataEntity(JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ((devGetGpsData != null)
                        && devGetGpsData.getDevGetGpsDataEntity() != null) {
                    loadGPSData(devGetGpsData.getDevGetGpsDataEntity());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
            }
        });
    }

    /**
     * @decription 请求设备信息
     */
    public void DoRequestDeviceInfo() {
        // Fetches device info only to read the phone value into listenPhone. A failed or
        // undecodable response leaves listenPhone blank.
        Log.d(tag, "DeviceMapActivity DoRequestDeviceInfo");
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        // This endpoint takes the key "watchId", while the GPS requests send "watchid".
        params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/info.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备信息失败");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备信息失败");
                        return;
                    }
                }
                // This local variable hides the field of the same name, so the field keeps its
                // earlier value.
                DeviceInfoEntity deviceInfoEntity = null;
                try {
                    deviceInfoEntity = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceInfoEntity.class);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (deviceInfoEntity != null) {
                    listenPhone = deviceInfoEntity.getPhoneIMSI();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * @param date 日期
     * @decription 获取设备定位信息
     */
    private void DoRequestDeviceGetGpsData(Date date) {
        // User-triggered fetch of one day's points for the shown watch, with progress shown.
        // Midnight to 23:59:59 local time is sent in seconds. A null decode still reaches
        // loadGPSData, which ignores null, so the map keeps its previous points. An empty array
        // clears the list and the map.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        //获取当前时间的00:00:00
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        //获取当天的最后一秒
        Date time_begin = cal.getTime();
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        Date time_end = cal.getTime();

        if (date != null) {
            params.addBodyParameter("bydate", "true");
        } else {
            params.addBodyParameter("bydate", "false");
        }

        params.addBodyParameter("beginTime", "" + time_begin.getTime() / 1000);
        params.addBodyParameter("endTime", "" + time_end.getTime() / 1000);

        Log.d("getgpstimer", "DoRequestDeviceGetGpsData");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_dev_data_fail));
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_dev_data_fail));
                        return;
                    }
                }
                DeviceGetGpsDataEntity[] gpsData = null;
                try {
                    gpsData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (gpsData == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_hava_no_dev_data));
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_dev_data_succ));
                }

                // Unlike the polling version, no freshness check is applied; every valid point of
                // the day is shown.
                loadGPSData(gpsData);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
            }
        });
    }

    /**
     * @param date 日期
     * @decription 获取设备定位信息
     */
    private void DoRequestDeviceGetGpsDataTimer(Date date) {
        // Silent poll of today's points used by the 5 s timer. A null, empty or undecodable
        // response changes nothing, and polling continues.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        //获取当前时间的00:00:00
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        //获取当天的最后一秒
        Date time_begin = cal.getTime();
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.SECOND, -1);
        Date time_end = cal.getTime();

        if (date != null) {
            params.addBodyParameter("bydate", "true");
        } else {
            params.addBodyParameter("bydate", "false");
        }

        params.addBodyParameter("beginTime", "" + time_begin.getTime() / 1000);
        params.addBodyParameter("endTime", "" + time_end.getTime() / 1000);

        Log.d("getgpstimer", "DoRequestDeviceGetGpsDataTimer");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getGpsData.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        return;
                    }
                }
                DeviceGetGpsDataEntity[] gpsData = null;
                try {
                    gpsData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGetGpsDataEntity[].class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (gpsData == null) {
                    Log.d("gpsdata", "null");
                } else if (gpsData.length == 0) {
                    Log.d("gpsdata", "length == 0");
                } else {
                    // Accepts the data when the newest point is under two minutes old, the watch
                    // is offline, or this is the third poll. Acceptance ends polling, re-arms the
                    // 40 s timer unless a past day is shown, and loads the points.
                    if (checkValidGPSData(gpsData) || isForceShowGps) {
                        getDataFinish = true;
                        hideProgress();
                        stopFetchGps();
                        if (!stopTimerGetGPSData) {
                            startGetLocationDataTimer();
                        }
                        // The flag is true only for the duration of loadGPSData, so an empty
                        // result does not pan to the phone's own location.
                        isTimerGetGPSData = true;
                        loadGPSData(gpsData);
                        isTimerGetGPSData = false;
                    }
                }


            }

            @Override
            public void onFailure(final HttpException error, final String msg) {
                super.onFailure(error, msg);
                // Only the finish flag is set here. The poll timer keeps running, so later ticks
                // still poll and count toward the give-up.
                getDataFinish = true;
            }
        });
    }

    /**
     * Checks freshness on gpsData[0], which the caller guarantees exists. When valid, it is the
     * element loadGPSData places last in gpsDataList, the one treated as newest. Example: calcTime
     * 1,000,000 s gives 1,000,000,000 ms; at 1,000,130,000 ms the age is 130,000 ms, over the
     * 120,000 ms limit, so the data is invalid. A timestamp ahead of the clock gives a negative
     * age and passes.
     */
    private boolean checkValidGPSData(DeviceGetGpsDataEntity[] gpsData) {
        boolean isValid = true;
        if (isOffline) {
            Log.d("william", "isValid = true because offline");
            return isValid;
        }
        long serverTime = gpsData[0].getCalcTime() * 1000;

        long appTime = System.currentTimeMillis();
        long diff = System.currentTimeMillis() - serverTime;
        if (diff <= 2 * 60 * 1000) {
            isValid = true;
        } else {
            isValid = false;
        }

        Log.d("william", "gps data timestamp =" + serverTime);
        Log.d("william", "appTime =" + appTime);
        Log.d("william", "diff =" + diff);
        Log.d("william", "isValid = " + isValid);

        return isValid;
    }

    /**
     * @param gpsData 设备定位信息实体列表
     * @descreption 加载设备定位信息
     */
    private void loadGPSData(DeviceGetGpsDataEntity[] gpsData) {
        // Rebuilds gpsDataList from a server array while the map view exists. Points with quality
        // 0, a "0" coordinate or a blank coordinate are skipped, and their battery value moves to
        // the point kept just before them in the walk. Example: for [A, B invalid with battery 30,
        // C battery 50], C is kept first, B's 30 overwrites C's battery, then A is kept, giving a
        // list of [C, A] with C showing 30.
        if (mMapView != null && gpsData != null) {
            gpsDataList.clear();
            String strElectricity = "";
            // This starts at the last index, so when the last element is invalid it only
            // overwrites its own battery value.
            int gpsq1Pos = gpsData.length - 1;
            for (int i = gpsData.length - 1; i >= 0; i--) {
                int electricity = gpsData[i].getElectricity();
                strElectricity += "," + electricity;
                if (gpsData[i].getGpsQuality() == 0
                        || "0".compareTo(gpsData[i].getLatitude()) == 0
                        || "0".compareTo(gpsData[i].getLongitude()) == 0
                        || StringUtils.isBlank(gpsData[i].getLatitude())
                        || StringUtils.isBlank(gpsData[i].getLongitude())) {
                    // 无效定位点的电量记到上一个有效点上
                    gpsData[gpsq1Pos].setElectricity(electricity);
                    continue;
                }

                gpsq1Pos = i;
                gpsDataList.add(gpsData[i]);
                Log.d(tag, "time:" + gpsData[i].getCalcTime());
                Log.d(tag, "Latitude:" + i + "," + gpsData[i].getLatitude() + ",Longitude:" + gpsData[i].getLongitude() + ",gpsQuality:" + gpsData[i].getGpsQuality());
            }
            // Redraws the map from the rebuilt list, which can be empty, and opens the popup on
            // the newest point.
            initOverlay();
        }
    }

    /**
     * @param telphone 电话号码
     * @decription 拨打电话
     */
    public void callTelphone(String telphone) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission; a blank number is
        // ignored.
        if (!StringUtils.isBlank(telphone)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
            startActivity(intent);
        }
    }

    /**
     * @decription 定位最新位置
     */
    private void locationLastPos() {
        // Centres on the newest point and opens its popup by simulating a click on its stored
        // marker. An empty list does nothing.
        if ((gpsDataList != null) && (gpsDataList.size() != 0)) {
            DeviceGetGpsDataEntity obj = gpsDataList.get(gpsDataList.size() - 1);
            if (obj != null) {
                LatLng llT = obj.getConverterLatLon();
                if (llT != null) {
                    LocationLatLng(llT);
                }
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(gpsDataList.get(gpsDataList.size() - 1).getMarker());
                }
            }
        }
    }

    /**
     * @decription 电子围栏
     */
    private void gotoDianZiWeiLan() {
        // Opens the fence screen for the same watch under the "NORMAL_OBJ" key that onCreate
        // reads.
        Intent myIntent = new Intent(this, IFlyTek_Electronfence_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", watchListEntity);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Opens the date picker preset to the shown day. getYear() counts from 1900 and getMonth() is
     * zero-based, which is why 1900 is added and the month is passed unchanged.
     */
    protected void showTrackPopupWindow(View view) {
        Calendar cal_date = Calendar.getInstance();
        cal_date.setTime(gpsLocationDate);

        Log.d(tag, "Caldate:" + Calendar.YEAR + "-" + Calendar.MONTH + "-" + Calendar.DATE);
        Log.d(tag, "gpsDate:" + gpsLocationDate.getYear() + "-" + gpsLocationDate.getMonth() + "-" + gpsLocationDate.getDate());

        IflyTek_DatePopupWindow menuWindow = new IflyTek_DatePopupWindow(IFlyTek_DeviceLocation_Activity.this, gpsLocationDate.getYear() + 1900, gpsLocationDate.getMonth(), gpsLocationDate.getDate());
        menuWindow.setOnDatePopupWindowClickListener(this);

        // 显示窗口
        menuWindow.showAsDropDown(view);

    }

    /**
     * Compares the picked day with the shown day and with today as yyyy-MM-dd strings. Example:
     * when today is shown, picking yesterday matches neither, so the 40 s refresh stops. Picking
     * today again from yesterday matches today and restarts it. The picked day then becomes
     * gpsLocationDate and its points are requested.
     */
    @Override
    public void onDateClick(Date date) {
        Log.d(tag, "date:" + date);
        if (date != null) {
            long time = System.currentTimeMillis();
            Date dt = new Date(time);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String ds1 = sdf.format(date);
            String ds2 = sdf.format(gpsLocationDate);
            String ds3 = sdf.format(dt);

            Log.d(tag, "ds1:" + ds1);
            Log.d(tag, "ds2:" + ds2);
            Log.d(tag, "ds3:" + ds3);

            if (ds1.equals(ds2) || ds1.equals(ds3)) {
                //所选日期与当前显示日期或今天是同一天，继续获取数据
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
     * @decription 定位到当天
     */
    public void setMaptoToday() {
        // Re-enables the 40 s refresh, makes today the shown day and requests today's points with
        // progress shown.
        stopTimerGetGPSData = false;
        startGetLocationDataTimer();
        long time = System.currentTimeMillis();
        Date d1 = new Date(time);
        gpsLocationDate = d1;
        Calendar cal_date = Calendar.getInstance();
        cal_date.setTime(gpsLocationDate);
        Log.d(tag, "gpsLocationDate year:" + cal_date.get(Calendar.YEAR) + "month:" + cal_date.get(Calendar.MONTH) + "day:" + cal_date.get(Calendar.DAY_OF_MONTH));
        DoRequestDeviceGetGpsData(gpsLocationDate);
    }

    /**
     * @decription 后台定时获取设备定位信息
     */
    public void GetGpsDataTimer() {
        // Polls always ask for the current day, whatever day is currently shown.
        long time = System.currentTimeMillis();
        final Date dt = new Date(time);
        DoRequestDeviceGetGpsDataTimer(dt);
    }


    /**
     * 清空地图
     *
     * @param view
     */
    public void clearOverlay(View view) {
        // BaiduMap.clear removes every overlay, the highlight included, which is why mCurSelMarker
        // is reset. Marker references kept in list entries go stale until initOverlay sets them
        // again.
        Log.d(tag, "DeviceMapActivity clearOverlay");
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        mCurSelMarker = null;
    }

    /**
     * 重新添加覆盖物
     *
     * @param view
     */
    public void resetOverlay(View view) {
        // initOverlay clears the map itself, so this is equivalent to calling initOverlay alone.
        Log.d(tag, "DeviceMapActivity resetOverlay");
        clearOverlay(null);
        initOverlay();
    }

    /**
     * Redraws location markers from gpsDataList, newest first. If the last entry is newer than
     * currGpsDataEntity, only it is drawn and the loop stops; otherwise every entry is drawn.
     * Example: with calcTimes 100, 200 and 300 and no previous point, only 300 is drawn. The same
     * list again draws all three, because 300 is not newer than itself. The popup is then opened
     * on the newest entry, or an empty list centres on the phone's location.
     */
    public void initOverlay() {
        Log.d(tag, "DeviceMapActivity initOverlay");
        if (gpsDataList != null) {
            Log.d(tag, "gpsDataList.size():" + gpsDataList.size());
            clearOverlay(null);

            LatLng curLatLng = null;
            mTotalPoint = gpsDataList.size();
            // Resets playback, so any later DrawCircleLineIndex run starts from index 0 with an
            // empty polyline.
            mCurrPointIndex = 0;
            mPositionPoints = new ArrayList<LatLng>();
            for (int i = gpsDataList.size() - 1; i >= 0; i--) {
                DeviceGetGpsDataEntity obj = gpsDataList.get(i);
                if (obj != null) {
                    if (currGpsDataEntity == null || (currGpsDataEntity != null && currGpsDataEntity.getCalcTime() < obj.getCalcTime())) {
                        curLatLng = obj.getConverterLatLon();

                        Log.d("test", "" + curLatLng.latitude);
                        Log.d("test", "" + curLatLng.longitude);
                        // zIndex is the list index, so newer points draw above older ones. The
                        // Marker is stored on the entity so clicks can be matched back to it.
                        OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(i).draggable(false);
                        Marker marker = (Marker) mBaiduMap.addOverlay(olP);
                        obj.setMarker(marker);
                        currGpsDataEntity = obj;

                        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                        long lcc_time = Long.valueOf(obj.getCalcTime());
                        String strTime = sdf.format(new Date(lcc_time * 1000));
                        Log.d(tag, "time:" + strTime);

                        break;
                    } else {
                        curLatLng = obj.getConverterLatLon();
                        OverlayOptions olP = new MarkerOptions().position(curLatLng).icon(bdBlue).zIndex(i).draggable(false);
                        Marker marker = (Marker) mBaiduMap.addOverlay(olP);
                        obj.setMarker(marker);

                        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                        long lcc_time = Long.valueOf(obj.getCalcTime());
                        String strTime = sdf.format(new Date(lcc_time * 1000));
                        Log.d(tag, "time2:" + strTime);

                    }
                }
            }
            // curLatLng ends at the last marker drawn, which is the oldest when all points are
            // drawn. The simulated click below then pans to the newest point.
            if (curLatLng != null) {
                LocationLatLng(curLatLng);
            }
            mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                public void onMarkerDrag(Marker marker) {
                }

                public void onMarkerDragEnd(Marker marker) {
                    Toast.makeText(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_drag_the_end) + marker.getPosition().latitude + ", " + marker.getPosition().longitude, Toast.LENGTH_LONG).show();
                }

                public void onMarkerDragStart(Marker marker) {
                }
            });

            // 设置marker点击事件监听
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
            }

            // The popup views are re-inflated on every redraw. Any window built from the old views
            // stays tied to them.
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
                Log.d(tag, "gpsDataList == null");
            } else {
                if (gpsDataList.size() <= 0) {
                    Log.d(tag, "gpsDataList.size() <= 0");
                    double Latitude = App.myLocationLatitude;
                    double Longitude = App.myLocationLongitude;
                    Log.d(tag, "Latitude:" + Latitude);
                    Log.d(tag, "Longitude:" + Longitude);
                    // Centres on the phone's location only when it is known (both values non-zero)
                    // and this redraw does not come from a poll.
                    if (!isTimerGetGPSData && Latitude != 0 && Longitude != 0) {
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(Latitude, Longitude));
                        mBaiduMap.animateMapStatus(u);
                    }
                } else {
                    // Opens the newest point's popup through the same path as a user tap, which
                    // also starts its reverse geocode.
                    onMarkerClickListener.onMarkerClick(gpsDataList.get(gpsDataList.size() - 1).getMarker());
                }
            }
        }
    }

    /**
     * Draws one playback step: a circle marker at the index, plus the start icon at 0 and the end
     * icon at the last index. When index > 0 it also adds a polyline through all points so far and
     * pans to the new point. The entity keeps the last Marker added, so clicks on the ends match
     * the start or end icon. Earlier polylines are not removed, so each step adds a longer one.
     */
    private void DrawCircleLineIndex(int index) {
        // add marker overlay

        LatLng curLatLng = null;
        DeviceGetGpsDataEntity obj = gpsDataList.get(index);
        if (obj != null) {
            curLatLng = obj.getConverterLatLon();
            mPositionPoints.add(curLatLng);
            OverlayOptions ooA = new MarkerOptions().anchor(0.5f, 0.5f).position(curLatLng).icon(mPointCicle);
            Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
            obj.setMarker(mMarkerA);
        }
        if (index == 0) {
            OverlayOptions ooAa = new MarkerOptions().position(curLatLng).icon(mPointStart);
            Marker mMarkerAa = (Marker) mBaiduMap.addOverlay(ooAa);
            obj.setMarker(mMarkerAa);
        }
        if (index == mTotalPoint - 1) {
            OverlayOptions ooAa = new MarkerOptions().position(curLatLng).icon(mPointEnd);
            Marker mMarkerAa = (Marker) mBaiduMap.addOverlay(ooAa);
            obj.setMarker(mMarkerAa);
        }
        if (index > 0) {
            // index > 0 means mPositionPoints holds at least two points by now, since each call
            // adds one starting from a fresh list.
            OverlayOptions ooPolyline = new PolylineOptions().width(8).color(0xAAD33CFF).points(mPositionPoints);
            mMarkerPolyLine = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            LatLng ll = new LatLng(curLatLng.latitude, curLatLng.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }


    /**
     * Rounds density × dip to the nearest pixel by adding 0.5 before truncating. Example: 73 dp at
     * 3.0 gives (int)(219.5), so 219 px.
     */
    public int DipToPixels(Context context, int dip) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float valueDips = dip;
        int valuePixels = (int) (valueDips * SCALE + 0.5f);
        return valuePixels;
    }


    /**
     * Feeds the point to the my-location layer with fixed accuracy and direction values of 100,
     * then animates the map centre there. A null point or a missing map view does nothing.
     */
    public void LocationLatLng(LatLng location) {
        if (location != null && mMapView != null) {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder().accuracy(100).direction(100).latitude(location.latitude).longitude(location.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.latitude, location.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Stops both location timers so nothing polls while hidden. onResume decides from firstEnter,
     * getDataFinish and stopTimerGetGPSData which one to restart.
     */
    @Override
    protected void onPause() {
        Log.d(tag, "onPause");
        mMapView.onPause();
        super.onPause();
        stopGetLocationDataTimer();//停止定时器
        stopFetchGps();
    }

    /**
     * Resume trace: the first time runs a full one-shot request; a resume mid-poll restarts only
     * the 5 s polling; otherwise the 40 s timer comes back unless a past day is shown.
     */
    @Override
    protected void onResume() {
        Log.d(tag, "onResume");
        mMapView.onResume();
        super.onResume();
        if (firstEnter) {
            onceRequestLocationProcess();
            firstEnter = false;
        } else if (!getDataFinish) {
            startFetchGps();
        } else if (!stopTimerGetGPSData) {
            startGetLocationDataTimer();
        }

    }

    /**
     * Stops every timer before the map and geocoder are destroyed, so no tick reaches a destroyed
     * map.
     */
    @Override
    protected void onDestroy() {
        Log.d(tag, "onDestroy");
        stopGetLocationDataTimer();//停止定时器
        stopPointTrackTimer();
        stopPreOrNextTimer();
        mMapView.onDestroy();
        mSearch.destroy();
        super.onDestroy();
        bdRed.recycle();
        bdBlue.recycle();
    }

    /**
     * Reports a forward geocode result as latitude and longitude. The labels are Chinese when the
     * locale country is CN or TW.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, getString(R.string.str_fail_to_find_result), Toast.LENGTH_LONG).show();
        } else {
            String strInfo = String.format("Latitude：%f Longitude：%f", result.getLocation().latitude, result.getLocation().longitude);
            if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
                strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
            }
            Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reverse geocode results from the popup lookups arrive here. On failure, the pending info
     * window stays hidden.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, getString(R.string.str_fail_to_find_result), Toast.LENGTH_LONG).show();
        } else {
            onGetAddrResult(result);
        }
    }

    /**
     * Stores the address, writes it into the popup and only then shows mInfoWindow. A blank
     * address leaves the window hidden.
     */
    public void onGetAddrResult(ReverseGeoCodeResult res) {
        if (res != null && res.getLocation() != null && !StringUtils.isBlank(res.getAddress())) {
            viewHolder.address = "" + res.getAddress();
            viewHolder.textview_address.setText(viewHolder.address);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }

    /**
     * @decription 延时跳转到上一个或下一个定位点
     */
    private void startPreOrNextTimer(final int iCurIndex) {
        // Runs the neighbour click once, about 10 ms after the start; the handler stops the timer
        // on its first tick, so the 100 ms period never repeats.
        Log.d(tag, "startTimer");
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

    /**
     * @decription 停止定时器
     */
    private void stopPreOrNextTimer() {
        // Safe to call when no timer is running. Nulling the field marks it stopped for the next
        // start.
        if (PreOrNexTimer != null) {
            PreOrNexTimer.stopTimer();
            PreOrNexTimer = null;
        }
    }

    /**
     * @decription 点标记显示的定时器
     */
    private void startPointTrackTimer() {
        // Plays the track one point per second. Example: with 3 points, the ticks at 1, 2 and 3 s
        // draw indices 0, 1 and 2, and the 4 s tick stops the timer.
        Log.d(tag, "startPointTrackTimer");
        stopPointTrackTimer();
        pointTrackTimer = new MyTimer(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(tag, "PointTrackTimer mCurrPointIndex:" + mCurrPointIndex);
                if (mCurrPointIndex < mTotalPoint) {
                    DrawCircleLineIndex(mCurrPointIndex);
                    mCurrPointIndex++;
                } else {
                    stopPointTrackTimer();
                }
            }
        });
        pointTrackTimer.setDelay(1 * 1000);
        pointTrackTimer.setPeriod(1 * 1000);
        pointTrackTimer.startTimer();
    }

    private void stopPointTrackTimer() {
        if (pointTrackTimer != null) {
            pointTrackTimer.stopTimer();
            pointTrackTimer = null;
        }
    }

    /**
     * @decription 进入设备急速模式，上传地理位置
     */
    public void DoRequestsetModeToEmergency() {
        // Asks the server to put the watch into emergency mode. The response is only checked for
        // status and is otherwise ignored; polling afterwards picks up the resulting points.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchId", "" + watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/setModeToEmergency.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        return;
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * @decription 设置后台请求设备定位信息的定时器
     */
    private void startGetLocationDataTimer() {
        // Each tick calls onceRequestLocationProcess, which stops this timer. It is started again
        // when polling succeeds or gives up, so the cycle is a 40 s wait followed by up to three 5
        // s polls.
        stopGetLocationDataTimer();
        GetLocationDataTimer = new MyTimer(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.d(tag, "startGetLocationDataTimer");
                onceRequestLocationProcess();
            }
        });
        GetLocationDataTimer.setDelay(40 * 1000);
        GetLocationDataTimer.setPeriod(40 * 1000);
        GetLocationDataTimer.startTimer();
    }

    /**
     * @decription 停止定时由设备获取定位信息
     */
    private void stopGetLocationDataTimer() {
        // Safe to call repeatedly. Nulling the field lets the start method create a fresh timer.
        if (GetLocationDataTimer != null) {
            GetLocationDataTimer.stopTimer();
            GetLocationDataTimer = null;
        }
    }

    /**
     * @decription 从服务器获取数据，手表Gsm信号强度+手表电量
     */
    private void DoRequestDeviceGetGsmLevel() {
        // Requests the watch's GSM level and status, logs them and shows a result message. Nothing
        // is stored.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getGsmLevel.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败!");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败!");
                        return;
                    }
                }
                DeviceGsmDataEntity gsmData = null;
                try {
                    gsmData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceGsmDataEntity.class);
                    Log.d(tag, "getStatus:" + gsmData.getStatus());
                    Log.d(tag, "getGsmlevel:" + gsmData.getGsmlevel());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (gsmData == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "没有相关数据!");
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备Gsm数据成功!");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
            }
        });
    }

    /**
     * @decription 从服务器获取数据，手表当前连接的 Wifi
     */
    private void DoRequestDeviceGetWifiHotspot() {
        // Requests the watch's current Wi-Fi hotspot; the decoded entity only decides which
        // message is shown.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getWifiHotspot.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败");
                        return;
                    }
                }
                DeviceWifiHotspotEntity WifiHotspotData = null;
                try {
                    WifiHotspotData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceWifiHotspotEntity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (WifiHotspotData == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "没有相关数据!");
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备Gsm数据成功!");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
                com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败");
            }
        });
    }

    /**
     * @param index WiFi 序列号
     * @decription 从服务器获取数据，初始化手表中的 Wifi 以供使用
     */
    private void DoRequestDeviceGetWifiMark(int index) {
        // Sends the Wi-Fi mark index as "wifimark_index". The decoded DeviceWifiMarkEntity is only
        // checked for null.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("wifimark_index", String.valueOf(index));
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/user/getwatchlistinfo.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败!");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败!");
                        return;
                    }
                }
                DeviceWifiMarkEntity WifiMarkData = null;
                try {
                    WifiMarkData = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceWifiMarkEntity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (WifiMarkData == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "没有相关数据!");
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备Gsm数据成功!");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
                com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取设备数据失败!");
            }
        });
    }


    /**
     * @decription 获取版本信息
     */
    private void DoRequestGetVersion() {
        // Requests version information and reports success or failure by status code alone; the
        // body is not read.
        Log.d(tag, "DoRequestGetVersion");
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getVersion.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取版本信息失败");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取版本信息失败");
                        return;
                    } else {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取版本信息成功");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
                com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取版本信息失败");
            }
        });
    }

    /**
     * @decription 从服务器获取数据，获取蓝牙地址
     */
    private void DoRequestDeviceGetBtAddress() {
        // Reads "status" and "btaddress" with org.json and only logs them. If the body parses but
        // a key is missing, the exception is caught after jsonObject is set, so the else branch
        // still runs.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchid", watchListEntity.getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/getBtAddress.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取蓝牙地址成功!");
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取蓝牙地址成功!");
                        return;
                    }
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(StringUtils.getStringValueEx(responseInfo.result));
                    int Status = jsonObject.getInt("status");
                    String btaddress = jsonObject.getString("btaddress");
                    Log.d(tag, "status:" + Status + " | btaddress:" + btaddress);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "没有相关数据!");
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, "获取蓝牙地址成功!");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
            }
        });
    }


    /**
     * @decription 判断是否为CDMA设备
     */
    boolean CDMA_checkISCDMA(String watchId) {
        // Returns true when the id has at most 14 characters or contains any ASCII letter.
        // Examples: "12345678901234" (14 digits) is true, "123456789012345" (15 digits) is false,
        // and "A23456789012345" is true. The loop never exits early, so every character is
        // checked.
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
     * @decription Dialog：判断设备类型（GSM还是CDMA）是否为CDMA，并选择是否要以最高频率进行定位
     */
    public void DoRequestDeviceInfoGetPhoneNumber(String watchId) {
        // Stores the response in the deviceInfoEntity field. The emergency-mode dialog appears
        // only when the entity decodes and its phone value is not blank. Ok calls setMaptoToday
        // again, which repeats the today request started by the click handler, and then asks for
        // emergency mode.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchId", "" + watchId);
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/v1/device/info.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if (responseInfo == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_equipment_info_failure));
                    return;
                } else {
                    if (responseInfo.statusCode != 200) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_equipment_info_failure));
                        return;
                    }
                }
                deviceInfoEntity = null;
                try {
                    deviceInfoEntity = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), DeviceInfoEntity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (deviceInfoEntity == null) {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_equipment_info_failure));
                } else {
                    com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_get_equipment_info_succ));
                    if (StringUtils.isBlank(deviceInfoEntity.getPhoneIMSI())) {
                        com.galverex.mytools.utils.T.showShort(IFlyTek_DeviceLocation_Activity.this, getString(R.string.str_phonenumber_cannot_empty));
                    } else {
                        new AlertDialog.Builder(IFlyTek_DeviceLocation_Activity.this)
                                .setTitle(getString(R.string.str_prompt))
                                .setMessage(getString(R.string.str_frequency_positioning))
                                .setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setMaptoToday();
                                        DoRequestsetModeToEmergency();
                                    }
                                }).show();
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

    /**
     * 自定义信息窗体
     */
    final class ViewHolder {
        /**
         * Root of the popup layout, handed to InfoWindow in the marker click handler; the
         * TextViews below are found inside it.
         */
        View viewCache = null;
        TextView textview_locsource1 = null;
        TextView textview_locsource2 = null;
        TextView pop_prelocation = null;
        TextView textview_time = null;
        TextView pop_nextlocation = null;
        TextView textview_address = null;
        TextView textview_batterylevel1 = null;
        /**
         * Last address from reverse geocoding. It is shown for the next point too until a new
         * lookup returns.
         */
        String address = "";

        /**
         * Fills the popup for one point: time as MM-dd HH:mm:ss from calcTime seconds, source
         * label, battery icon, and then a reverse geocode that later shows the window.
         */
        public void setContent(DeviceGetGpsDataEntity obj) {
            Log.d(tag, "setContent");
            if (obj != null) {

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                long lcc_time = Long.valueOf(obj.getCalcTime());
                String strTime = sdf.format(new Date(lcc_time * 1000));
                // Source mapping: 1 is GPS, 0 or 4 is LBS, 2 or 3 is WIFI, and 5 is LBS+. Any
                // other value leaves the previous point's label and icon.
                if (obj.getGpsQuality() == 1) {
                    textview_locsource1.setBackgroundResource(R.drawable.icon_gps);
                    textview_locsource2.setText("GPS");
                } else if (obj.getGpsQuality() == 0 || obj.getGpsQuality() == 4) {
                    textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
                    textview_locsource2.setText("LBS");
                } else if (obj.getGpsQuality() == 2 || obj.getGpsQuality() == 3) {
                    textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
                    textview_locsource2.setText("WIFI");
                } else if (obj.getGpsQuality() == 5) {
                    textview_locsource1.setBackgroundResource(R.drawable.icon_lbs);
                    textview_locsource2.setText("LBS+");
                }
                textview_time.setText(strTime);
                textview_address.setText(address);

                //设置电量显示
                int iElectricity = 0;
                try {
                    iElectricity = Integer.parseInt("" + obj.getElectricity());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The online state comes from the main activity's default watch, not from
                // watchListEntity. When that is unavailable, the online icons are used.
                boolean isOffline = false;
                if (IFlyTek_Main_Activity.getInstance() == null || IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null) {
                    Log.d("maperror", "defaultwatchentity == null");
                } else {
                    Log.d("maperror", "defaultwatchentity != null");
                    isOffline = IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getOnline() == 0;
                }

                Log.d("elec", "" + iElectricity);
                // Battery bands: ≤5, 6–20, 21–40, 41–60, 61–80 and above 80 select icons 00 to 05.
                // For example, 45 falls in 41–60 and shows 03; the offline branch uses the _off
                // set.
                if (isOffline) {
                    if (iElectricity <= 5) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_00_off);
                    } else if (iElectricity > 5 && iElectricity <= 20) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_01_off);
                    } else if (iElectricity > 20 && iElectricity <= 40) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_02_off);
                    } else if (iElectricity > 40 && iElectricity <= 60) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_03_off);
                    } else if (iElectricity > 60 && iElectricity <= 80) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_04_off);
                    } else {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_05_off);
                    }
                } else {
                    if (iElectricity <= 5) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_00);
                    } else if (iElectricity > 5 && iElectricity <= 20) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_01);
                    } else if (iElectricity > 20 && iElectricity <= 40) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_02);
                    } else if (iElectricity > 40 && iElectricity <= 60) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_03);
                    } else if (iElectricity > 60 && iElectricity <= 80) {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_04);
                    } else {
                        textview_batterylevel1.setBackgroundResource(R.drawable.iflytek_power_05);
                    }
                }

                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(obj.getConverterLatLon()));

            }
        }

    }


}
