/*
 * Serves as the home screen for the signed-in user's watches. It loads the watch list from the
 * server and picks a default watch: the one saved under STP_HOME_DEV_ID, or else the first
 * non-null entry. It then paints that watch's battery, avatar, sex, online state and battery-sync
 * age, and dims the voice controls while the battery is low. Several MyTimer instances post to
 * UI-thread handlers to drive periodic work: a device-list refresh every 60 s while resumed, a
 * geofence check on a worker thread, a push-registration retry, and a step-count poll started by
 * tapping the animated figure. Event-bus callbacks feed in watch selection, status pushes, unread
 * audio and forced re-login. These paths share defaultWatchEntity, the static instance and flags
 * kept in SharedPreferences and the xUtils database.
 */
package com.torveren.www.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.eventbus.Event;
import com.eventbus.GXPushClientIDEntity;
import com.eventbus.MainEvent_AudioMsg;
import com.eventbus.MainEvent_FreshUnreadFlag;
import com.eventbus.MainEvent_Login;
import com.eventbus.MainEvent_UpdateDevList;
import com.eventbus.MainEvent_WatchListEntitySel;
import com.eventbus.MainEvent_XGPushEntity_Content_PushMsg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.img.RoundImageView;
import com.galverex.mytools.utils.CommonUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.MyTimer;
import com.galverex.mytools.utils.SPUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.CalcwalkCountEntity;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.GetCardNumberEntity;
import com.torveren.www.bean.ScheduleListEntity;
import com.torveren.www.bean.UnReadAudioMsgEntity;
import com.torveren.www.bean.UnReadAudioMsgSuperEntity;
import com.torveren.www.bean.WatchListEntity;
import com.torveren.www.bean.XGPushEntity_Content_Audio;
import com.torveren.www.bean.XGPushEntity_Content_DevStatus;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;
import com.torveren.www.popup.Iflytek_LocationAccuracyPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.json.JSONObject;

/**
 * @desc 主界面
 */
public class IFlyTek_Main_Activity extends Iflytek_BaseActivity {

    /**
     * Set in onCreate and cleared on the confirmed double back press. Many methods below reach the
     * default watch through getInstance() rather than this, so they only do work while this
     * reference is non-null.
     */
    private static IFlyTek_Main_Activity instance = null;


    @ViewInject(R.id.imageview_noaddwatchimg) private ImageView imageview_noaddwatchimg;//添加设备按钮

    @ViewInject(R.id.linearlayout_main_item) private View linearlayout_main_item;//设备控制界面
    @ViewInject(R.id.linearlayout_main_blankitem) private View linearlayout_main_blankitem;//空白设备界面

    @ViewInject(R.id.imageview_head_noblank) private RoundImageView imageview_head_noblank;//头像
    @ViewInject(R.id.imageview_battery_noblank) private ImageView imageview_battery_noblank;//电池
    @ViewInject(R.id.imageview_sex_noblank) private ImageView imageview_sex_noblank;//性别
    @ViewInject(R.id.imageview_wifi_status) private ImageView imageview_wifi_status;//wifi状态
    @ViewInject(R.id.imageview_right_new) private ImageView imageview_right_new;//新朋友提示
    @ViewInject(R.id.imageview_right_newmessage) public ImageView imageview_right_newmessage;//新信件提示
    @ViewInject(R.id.imageview_new) private ImageView imageview_new;//未读对讲提示
    @ViewInject(R.id.textview_battery_noblank) private TextView textview_battery_noblank;//电量百分比
    @ViewInject(R.id.textview_name_noblank) private TextView textview_name_noblank;//名字
    @ViewInject(R.id.textview_online_noblank) private TextView textview_online_noblank;//在线状态

    @ViewInject(R.id.linearlayout_bottombar) private LinearLayout linearlayout_bottombar;//底部

    /**
     * Hidden by showBlankUI and made visible again only when showNoBlankUI has a default watch, so
     * the More screen opens only after at least one watch has been painted.
     */
    @ViewInject(R.id.imagebutton_right) private ImageButton imagebutton_right;

    @ViewInject(R.id.imageview_animation) private ImageView imageview_animation;//小人走动
    @ViewInject(R.id.textview_word_bank) private TextView textview_word_bank;//文字库
    @ViewInject(R.id.imageview_word_bank) private ImageView imageview_word_bank;//文字库
    @ViewInject(R.id.relativelayout_audiotip) private RelativeLayout relativelayout_audiotip;//音频提醒
    @ViewInject(R.id.relativelayout_messageintercom) private RelativeLayout relativelayout_messageintercom;//信息对讲

    @ViewInject(R.id.textview_power_calctime) private TextView textview_power_calctime;//同步时间

    private String tag = IFlyTek_Main_Activity.class.getSimpleName();

    /**
     * Cached selected watch. showNoBlankUI overwrites it on every non-empty refresh, and
     * getDefaultWatchEntity fills it lazily from the cached list. It stays null until a list with
     * at least one non-null entry has been seen, which is why the click handlers check it first.
     */
    private WatchListEntity defaultWatchEntity = null;
    /**
     * Static so other screens can tell whether the home screen is resumed. It is true only between
     * onResume and onPause.
     */
    public static boolean isForeground = false;

    /**
     * Four independent timers. Each has a start method that stops any previous instance first and
     * a stop method that nulls the field, so a repeated start never leaves two timers posting to
     * the same handler.
     */
    private MyTimer getDeviceListTimer = null;
    private MyTimer dianZiWeiLanTimer=null;
    private MyTimer textviewwordbankTimer=null;
    private MyTimer GeTuiRegisterTimer=null;
    /**
     * In-memory history of geofence enter/exit records, used by handlerWeiLan to decide whether a
     * new record should raise a notification. It is not persisted, so the history starts empty on
     * every activity creation.
     */
    private List<XGPushEntity_Content_PushMsg > messageLocalList = new ArrayList<XGPushEntity_Content_PushMsg >();
    /**
     * Becomes true once the server has answered a registration call. mHandlerGeTuiRegister checks
     * it to stop re-sending the JPush registration id every minute, and a failed call puts it back
     * to false so the next tick retries.
     */
    private boolean registerPushRes=false;//注册推送结果
    /**
     * Reloaded per watch from SharedPreferences in showNoBlankUI before schedules are fetched.
     * DoRequestGetSchedule checks it again for each entry, and the default is true when no
     * preference exists.
     */
    private boolean autoDeleteOutTimeSch=true;

    private boolean getCalcwalkCountFlag=false;

    /**
     * Drives the new-friend red dot. DoRequestGetCardNumber recomputes it, an empty watch list
     * clears it, and onResume copies it into imageview_right_new.
     */
    public boolean isHaveNewContact =false;

    /**屏幕尺寸**/
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Both the blank card and the add image open the add-device screen with identical extras.
     * NORMAL_PARAMER_FROM carries this class's simple name so the target can tell where it was
     * opened from.
     */
    @OnClick(R.id.linearlayout_main_blankitem) public void onBlankItemClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_AddDevice_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);
        bundle.putString("NORMAL_PARAMER_FROM", "IFlyTek_Main_Activity");
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }
    @OnClick(R.id.imageview_noaddwatchimg) public void onNoAddWatchImgClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_AddDevice_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);

        bundle.putString("NORMAL_PARAMER_FROM", "IFlyTek_Main_Activity");
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }
    /**
     * Opens the device list with KEY_IS_FINISH_WHEN_SELECT set to true. A change of home watch
     * reaches this screen through MainEvent_WatchListEntitySel in onEventMainThread.
     */
    @OnClick(R.id.linearlayout_main_item) public void onItemClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_DeviceList_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);
        bundle.putBoolean("KEY_IS_FINISH_WHEN_SELECT", true);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }
    @OnClick(R.id.imagebutton_left) public void onImageButtonLeftClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_Setup_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }
    @OnClick(R.id.imagebutton_right) public void onImageButtonRightClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_More_Activity.class);

        Bundle bundle = new Bundle();
        // defaultWatchEntity may still be null here, because the button only becomes visible after
        // a watch has been painted but nothing else blocks the click.
        bundle.putSerializable("NORMAL_OBJ", defaultWatchEntity);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }
    @OnClick(R.id.linearlayout_device) public void onDeviceLocationClick(View v) {
        // Does nothing until the first watch list has produced a default watch.
        if(defaultWatchEntity != null) {
            Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_DeviceLocation_Activity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("NORMAL_OBJ", defaultWatchEntity);

            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }
    @OnClick(R.id.relativelayout_messageintercom) public void onMessageIntercomClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_Audio_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    @OnClick(R.id.relativelayout_voicecall) public void onVoiceCallClick(View v) {
        // Checks run in this order: no watch, then a blank SIM number, then offline (getOnline()
        // == 0). Each failure shows a toast instead of dialling. Only an online watch with a
        // non-blank getPhoneIMS() reaches ACTION_CALL, which starts the call directly rather than
        // opening the dialler.
        if(defaultWatchEntity == null) {
            T.showShort(IFlyTek_Main_Activity.this, "无效的手机号码，无法进行呼叫!");
        } else if(StringUtils.isBlank(defaultWatchEntity.getPhoneIMS())) {
            T.showShort(IFlyTek_Main_Activity.this, "无效的手机号码，无法进行呼叫!");
        } else if(defaultWatchEntity.getOnline() == 0) {
            T.showShort(IFlyTek_Main_Activity.this, "手表不在线，无法进行呼叫!");
        } else {
            String number = defaultWatchEntity.getPhoneIMS();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }
    @OnClick(R.id.relativelayout_audiotip) public void onAudioTipClick(View v) {
        Intent myIntent = new Intent(IFlyTek_Main_Activity.this, IFlyTek_VoiceReminder_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NORMAL_OBJ", null);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must be injected before initAnimation touches
        // imageview_animation, the UI is hidden until the first response chooses the blank or
        // non-blank layout, and the bus is registered before any request whose answer may post
        // events. currentWatchListRefreshCount is reset so the first painted refresh also resets
        // the figure animation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iflytek_activity_main);
        instance =this;
        ViewUtils.inject(this);
        initAnimation();//初始化小人动画
        //添加界面到容器里
        Globe.containers.add(this);

        hideAllUI();
        App.getInstance().getmBus().register(this);
        currentWatchListRefreshCount = 0;
        DoRequestGetwatchList(false);
        startGetDevListTimer();
        startWeiLanTimer();
        JPushInterface.init(getApplicationContext());
        startGeTuiRegisterTimer();
        // Fills the static displayMetrics with the screen size.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//获得屏幕宽高

        //从推送进入对讲界面
        int newmessageGroupId = getIntent().getExtras().getInt("newMsgGroupId",-1);
        Log.d("recemain",""+newmessageGroupId);
        // -1 is the default when no newMsgGroupId extra was supplied. Any other value opens the
        // chat screen for that group on top of this one.
        if (newmessageGroupId != -1){
            Intent i = new Intent(IFlyTek_Main_Activity.this,IFlyTek_Chat_Activity.class);
            Bundle b = new Bundle();
            b.putInt("newMsgGroupId", newmessageGroupId);
            i.putExtras(b);
            startActivity(i);
        }

    }
    /**
     * Time in ms of the last back press that showed the exit toast. 0 means none yet, so the first
     * press always toasts.
     */
    private long exitTime=0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records the time, and a second press within 2000
        // ms clears instance and finishes every registered activity. For example, presses at t=0
        // and t=1500 exit, while presses at t=0 and t=2500 just toast twice. Returning true stops
        // the default back handling, so this screen is never finished alone by back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis()-exitTime) > 2000) {
                T.showShort(this, "再按一次退出小星智能手表!");
                exitTime = System.currentTimeMillis();
            }else {
                instance =null;
                Globe.finishAllActivity(true,this);//退出全部Activity
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        isForeground = true;
        super.onResume();
        // Resetting isDidPullPowerInfo lets the next setWatchList ask the server to poll the
        // default watch's position once per resume. The list timer stopped in onPause is
        // restarted, and the unread-audio count is recomputed after 2 s.
        isDidPullPowerInfo = false;
        startGetDevListTimer();
        refreshGoupUnreadNum(2);
        //判断右上角是否有新朋友
        if (isHaveNewContact){
            imageview_right_new.setVisibility(View.VISIBLE);
        }else {
            imageview_right_new.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPause() {
        Log.d(tag, "onPause");
        isForeground = false;
        super.onPause();
        // Only the device-list timer pauses with the screen. The geofence and push-registration
        // timers keep running until onDestroy or the login event.
        stopGetDevListTimer();
        //隐藏文字库
        textview_word_bank.setVisibility(View.INVISIBLE);
    }
    //设置定时器
    private void startGetDevListTimer(){
        // A new timer with a 60 s period (DEVICE_LIST_DELAY_TIME_VALID) posts its ticks to
        // mHandler. Stopping first keeps onCreate followed by onResume from leaving two refresh
        // timers alive.
        stopGetDevListTimer();
        getDeviceListTimer = new MyTimer(mHandler);
        getDeviceListTimer.setPeriod(DEVICE_LIST_DELAY_TIME_VALID);
        getDeviceListTimer.startTimer();
    }
    private void stopGetDevListTimer(){
        if(getDeviceListTimer != null){
            getDeviceListTimer.stopTimer();
            getDeviceListTimer = null;
        }
    }

    @Override protected void onDestroy() {
        // fetchWalkCountTimer is not among the timers stopped here.
        stopGetDevListTimer();
        stopWeiLanTimer();
        stopTextviewwordbankTimer();
        stopGeTuiRegisterTimer();
        App.getInstance().getmBus().unregister(this);
        super.onDestroy();
    }


    public static IFlyTek_Main_Activity getInstance() {
        // Returns null before onCreate and after the double-back exit, and callers that chain
        // getDefaultWatchEntity() on it need it non-null.
        return instance;
    }

    public static void setInstance(IFlyTek_Main_Activity instance) {
        IFlyTek_Main_Activity.instance = instance;
    }

    public WatchListEntity getDefaultWatchEntity(){
            // Returns the cached watch when there is one. Otherwise it scans App's cached list for
            // the first watch whose id matches STP_HOME_DEV_ID ignoring case. Unlike showNoBlankUI
            // there is no fallback to the first entry, so this returns null when the saved id is
            // absent or not in the list. Once cached, the value is replaced only by showNoBlankUI.
            if(defaultWatchEntity == null){
                String watchId = "" + SPUtils.get(IFlyTek_Main_Activity.this, "STP_HOME_DEV_ID", "");
                for(int i = 0;App.getInstance() != null && App.getInstance().getWatchList() != null && i < App.getInstance().getWatchList().length;++ i){
                    WatchListEntity obj = App.getInstance().getWatchList()[i];
                    if(obj != null && !StringUtils.isBlank(obj.getWatchId())){
                        if(obj.getWatchId().compareToIgnoreCase(watchId) == 0){
                            defaultWatchEntity = obj;
                            break;
                        }
                    }
                }
            }
        return defaultWatchEntity;
    }

    public boolean isLowPower(){
            // false whenever there is no cached list or no resolvable default watch, so an
            // unloaded screen never counts as low power.
            boolean lowPowerFlag = false;
            WatchListEntity obj = null;
            WatchListEntity[] watchList =  App.getInstance().getWatchList();
            if (watchList!=null){
                obj = getDefaultWatchEntity();
                if (obj!=null){
                    lowPowerFlag = isLowPower(obj);
                }
            }
        return  lowPowerFlag;
    }

    public boolean isLowPower(WatchListEntity watchInfo){
        // Hysteresis kept per watch in SharedPreferences under STP_LOW_POWER_ID_<watchId>. The
        // flag turns on at electricity <= 17 and off at >= 25, and values from 18 to 24 keep the
        // previous state. For example, 15 then 20 stays low, while 30 then 20 stays normal. An
        // offline watch always returns false and leaves the stored flag untouched. Each call may
        // write the preference, so it has side effects.
        boolean lowPowerFlag = false;
        WatchListEntity obj =watchInfo;
        boolean deviceOffline = (obj.getOnline()==0);//0表示下线

        Boolean lowFlag = (Boolean)SPUtils.get(IFlyTek_Main_Activity.this, "STP_LOW_POWER_ID_"+obj.getWatchId(), false);
        if (!deviceOffline) {
            if (lowFlag){//判断此位是低电量
                if (obj.getElectricity()>=25){
                    SPUtils.put(IFlyTek_Main_Activity.this, "STP_LOW_POWER_ID_"+obj.getWatchId(), false);
                    lowPowerFlag = false;
                    Log.d(tag, "low power electricity = "+obj.getElectricity());
                }else {
                    lowPowerFlag = true;
                }
            }else {//不是低电量
                if (obj.getElectricity()<=17){
                    SPUtils.put(IFlyTek_Main_Activity.this, "STP_LOW_POWER_ID_"+obj.getWatchId(), true);
                    lowPowerFlag = true;
                    Log.d(tag, "low power electricity = "+obj.getElectricity());
                }else {
                    lowPowerFlag = false;
                }
            }
        }
        return lowPowerFlag;
    }

    /**
     * Neutral state shown from onCreate until the first list response decides between the blank
     * and non-blank layouts.
     */
    private void hideAllUI(){
        imageview_noaddwatchimg.setVisibility(View.GONE);
        linearlayout_main_item.setVisibility(View.GONE);
        linearlayout_main_blankitem.setVisibility(View.GONE);
        linearlayout_bottombar.setVisibility(View.GONE);
        imageview_right_new.setVisibility(View.INVISIBLE);
    }

    /**
     * Used when the account has no watches. The add entry is shown, and the bottom bar and More
     * button are hidden. The figure still plays the normal animation but is made unclickable, so a
     * tap cannot start a step-count request without a watch. Both red dots are forced hidden even
     * if the stored new-message flag is true.
     */
    private void showBlankUI(){
        imageview_noaddwatchimg.setVisibility(View.VISIBLE);
        linearlayout_main_item.setVisibility(View.GONE);
        linearlayout_main_blankitem.setVisibility(View.VISIBLE);
        linearlayout_bottombar.setVisibility(View.GONE);
        imagebutton_right.setVisibility(View.INVISIBLE);

        textview_word_bank.setVisibility(View.INVISIBLE);
        imageview_word_bank.setVisibility(View.INVISIBLE);
        imageview_animation.setBackgroundResource(R.anim.iflytek_nor_anim);
        // The cast holds because iflytek_nor_anim is set as the background just above and is used
        // as a frame animation. setOneShot(false) makes it loop.
        AnimationDrawable an = (AnimationDrawable) imageview_animation.getBackground();
        an.setOneShot(false);
        an.start();

        imageview_animation.setClickable(false);
        imageview_right_new.setVisibility(View.INVISIBLE);//没有联系人界面，小红点隐藏
        imageview_right_newmessage.setVisibility(View.INVISIBLE);//小红点隐藏,即使有新邮件，空白界面
    }

    private void showNoBlankUI(WatchListEntity[] list){
        // Paints the default watch. It picks the watch first, then fills the battery, avatar, sex,
        // Wi-Fi, name and online views, applies the low-power gating and the sync-age label, and
        // finally starts expired-schedule cleanup when enabled. For a null or empty list only the
        // layout visibility changes.
        imageview_noaddwatchimg.setVisibility(View.GONE);
        linearlayout_main_item.setVisibility(View.VISIBLE);
        linearlayout_main_blankitem.setVisibility(View.GONE);
        linearlayout_bottombar.setVisibility(View.VISIBLE);
        imageview_animation.setClickable(true);

        if(list != null && list.length > 0) {
            //判断是否有新信件,在非空白界面判断
            if (isHaveNewMessage()){
                imageview_right_newmessage.setVisibility(View.VISIBLE);
            }else {
                imageview_right_newmessage.setVisibility(View.INVISIBLE);
            }

            String watchId = "" + SPUtils.get(IFlyTek_Main_Activity.this, "STP_HOME_DEV_ID", "");
            // First pass looks for the saved home watch id, ignoring case. selFlag records whether
            // it was found in this particular list.
            boolean selFlag = false;
            for(int i = 0;i < list.length;++ i){
                WatchListEntity obj = list[i];
                if(obj != null && !StringUtils.isBlank(obj.getWatchId())){
                    if(obj.getWatchId().compareToIgnoreCase(watchId) == 0){
                        defaultWatchEntity = obj;
                        selFlag = true;
                        break;
                    }
                }
            }
            // Fallback to the first non-null entry when the saved id is missing or not in this
            // list. A previously cached watch is also replaced, so a deleted watch never stays
            // selected. The fallback choice is not written back to STP_HOME_DEV_ID.
            if(defaultWatchEntity == null || !selFlag) {
                for(int i = 0;i < list.length;++ i){
                    WatchListEntity obj = list[i];
                    if(obj != null) {
                        defaultWatchEntity = obj;
                        break;
                    }
                }
            }
            if(defaultWatchEntity != null) {
                imagebutton_right.setVisibility(View.VISIBLE);
                boolean deviceOffline = (defaultWatchEntity.getOnline() == 0);
                /**
                 * 电池
                 * 离线: 灰色图片, 字体标灰
                 */
                if(deviceOffline){
                    // Battery icon buckets: <= 5 level 00, 6 to 20 level 01, 21 to 40 level 02, 41
                    // to 60 level 03, 61 to 80 level 04, above 80 level 05. For example, 45
                    // selects iflytek_power_03_off here. Offline uses the _off drawables and grey
                    // text.
                    if(defaultWatchEntity.getElectricity() <= 5){//1级电量
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_00_off);
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    } else if( defaultWatchEntity.getElectricity() > 5 && defaultWatchEntity.getElectricity() < 21 ){//2级电量
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_01_off);
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    } else if( defaultWatchEntity.getElectricity() >= 21 && defaultWatchEntity.getElectricity() < 41 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_02_off);//3级电量
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    } else if( defaultWatchEntity.getElectricity() >= 41 && defaultWatchEntity.getElectricity() < 61 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_03_off);//4级电量
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    }else if( defaultWatchEntity.getElectricity() >= 61 && defaultWatchEntity.getElectricity() < 81 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_04_off);//5级电量
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    }else {
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_05_off);//6级电量
                        textview_battery_noblank.setTextColor(Color.rgb(181,181,181));
                    }
                }else {
                    // The same buckets for an online watch. The two lowest levels (<= 20) get red
                    // percentage text and the rest green, so 20 shows red and 21 shows green.
                    if(defaultWatchEntity.getElectricity() <= 5){//1级电量
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_00);
                        textview_battery_noblank.setTextColor(Color.rgb(229, 3, 23));
                    } else if( defaultWatchEntity.getElectricity() > 5 && defaultWatchEntity.getElectricity() < 21 ){//2级电量
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_01);
                        textview_battery_noblank.setTextColor(Color.rgb(229, 3, 23));
                    } else if( defaultWatchEntity.getElectricity() >= 21 && defaultWatchEntity.getElectricity() < 41 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_02);//3级电量
                        textview_battery_noblank.setTextColor(Color.rgb(144, 195, 32));
                    } else if( defaultWatchEntity.getElectricity() >= 41 && defaultWatchEntity.getElectricity() < 61 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_03);//4级电量
                        textview_battery_noblank.setTextColor(Color.rgb(144, 195, 32));
                    }else if( defaultWatchEntity.getElectricity() >= 61 && defaultWatchEntity.getElectricity() < 81 ){
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_04);//5级电量
                        textview_battery_noblank.setTextColor(Color.rgb(144, 195, 32));
                    }else {
                        imageview_battery_noblank.setImageResource(R.drawable.iflytek_power_05);//6级电量
                        textview_battery_noblank.setTextColor(Color.rgb(144, 195, 32));
                    }
                }

                /**
                 * 头像
                 * 离线: 灰色图片
                 */
                    showHeadImg(defaultWatchEntity.getHeadImage(),deviceOffline);
                /**
                 * 性别
                 * 在线和离线图片区别
                 */
                if(deviceOffline){
                    // devsex 1 selects the boy icon, and any other value, including 0, selects the
                    // girl icon.
                    imageview_sex_noblank.setImageResource(defaultWatchEntity.getDevsex() == 1 ? R.drawable.iflytek_icon_boy_off : R.drawable.iflytek_icon_girl_off);
                } else {
                    imageview_sex_noblank.setImageResource(defaultWatchEntity.getDevsex() == 1 ? R.drawable.iflytek_icon_boy_on : R.drawable.iflytek_icon_girl_on);
                }
                /**
                 * WiFi
                 * 在线和离线图片区别
                 */
                if(deviceOffline){
                    // The step-count bubble is hidden on every repaint whether online or offline.
                    // It reappears only when a fresh step result arrives.
                    imageview_wifi_status.setImageResource(R.drawable.iflytek_wifi_off);
                    textview_word_bank.setVisibility(View.INVISIBLE);
                } else {
                    imageview_wifi_status.setImageResource(R.drawable.iflytek_wifi_on);
                //文字库隐藏
                textview_word_bank.setVisibility(View.INVISIBLE);
                }
                // Renders the raw electricity value plus "%". No clamping is applied, so an
                // out-of-range value is shown as is.
                textview_battery_noblank.setText(new StringBuilder(String.valueOf(defaultWatchEntity.getElectricity())).append("%").toString());
                textview_name_noblank.setText(new StringBuilder(String.valueOf(StringUtils.getStringValueEx(defaultWatchEntity.GET_NICK_NAME()))).append("的手表").toString());
                textview_online_noblank.setText(deviceOffline ? "离线" : "在线");

                if(deviceOffline){
                    textview_name_noblank.setTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
                    textview_online_noblank.setTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
                } else {
                    textview_name_noblank.setTextColor(Color.rgb(0xFF, 0xCC, 0x00));
                    textview_online_noblank.setTextColor(Color.rgb(251, 146, 0));
                }

                /**
                 * 动画
                 * 低电量禁用而且标灰
                 */
                Log.d(tag, "low Power in set watchList");
                // Low power disables and dims the audio-reminder and intercom tiles to 40 % alpha
                // and swaps the figure for the static low-power image. The word-bank image is
                // shown only when the watch is online. Because isLowPower() returns false for
                // offline watches, the offline branch inside is effectively reachable only through
                // the stored flag path, which offline watches never set.
                if(isLowPower()){
                    relativelayout_audiotip.setEnabled(false);
                    relativelayout_messageintercom.setEnabled(false);
                    relativelayout_audiotip.setAlpha(0.4f);
                    relativelayout_messageintercom.setAlpha(0.4f);

                    if(deviceOffline){
                        imageview_word_bank.setVisibility(View.INVISIBLE);
                        textview_word_bank.setVisibility(View.INVISIBLE);
                    } else {
                        imageview_word_bank.setVisibility(View.VISIBLE);
                        textview_word_bank.setVisibility(View.INVISIBLE);
                    }

                    this.initAnimation_default();
                } else {
                    relativelayout_audiotip.setEnabled(true);
                    relativelayout_messageintercom.setEnabled(true);
                    relativelayout_audiotip.setAlpha(1.0f);
                    relativelayout_messageintercom.setAlpha(1.0f);

                    imageview_word_bank.setVisibility(View.INVISIBLE);
                    // Outside low power the figure is reset to its default only on the first
                    // painted refresh after creation or a watch change, or right after the
                    // low-power image (type 0). Otherwise an animation chosen by the step-count
                    // result survives the 60 s refreshes.
                    if (currentWatchListRefreshCount == 0 || lastWalkAnimalType == 0){//第一次刷新界面各按钮为默认显示状态
                        this.initAnimation_default();
                    }
                }

                // getCalcTime() is Unix seconds as a string and is converted to ms here. A null
                // value leaves 0, which makes the age below equal to the current epoch time.
                long watchSynTime = 0;
                if (defaultWatchEntity.getCalcTime()!=null){
                     watchSynTime = Long.valueOf(defaultWatchEntity.getCalcTime())*1000;
                }
                Date curDate =  new Date();


                // Sync-age label. Within 10 minutes it is hidden. Otherwise it shows "not synced"
                // for 0, whole minutes below 1 hour, whole hours below 1 day, and whole days after
                // that, all by integer division. For example, a 90-minute age is 5,400,000 ms,
                // 5,400,000/1000/60/60 = 1, so it shows 1 hour. Exactly 10 minutes still counts as
                // recent.
                if ((curDate.getTime()-watchSynTime) <=10*60*1000){
                    //同步时间在十分钟内
                    textview_power_calctime.setVisibility(View.GONE);
                }else {
                    //同步时间超出十分钟
                    if (watchSynTime == 0){
                        textview_power_calctime.setText("电量未同步");
                    }else if ( (curDate.getTime()-watchSynTime)>10*60*1000 && (curDate.getTime()-watchSynTime)<60*60*1000){
                        //同步时间超出十分钟并小于1小时
                        textview_power_calctime.setText("电量同步于"+(curDate.getTime()-watchSynTime)/1000/60+"分钟前");
                    }else if ((curDate.getTime()-watchSynTime)>= 60*60*1000 && (curDate.getTime()-watchSynTime)<24*60*60*1000){
                        //同步时间大于1小时并小于一天
                        textview_power_calctime.setText("电量同步于"+(curDate.getTime()-watchSynTime)/1000/60/60+"小时前");
                    }else if((curDate.getTime()-watchSynTime)>=24*60*60*1000){
                        //同步时间大于1天
                        textview_power_calctime.setText("电量同步于"+(curDate.getTime()-watchSynTime)/1000/60/60/24+"天前");
                    }
                    textview_power_calctime.setVisibility(View.VISIBLE);
                }

                //判断是否自动删除过期日程
                SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
                // Per-watch switch stored under "<watchId>deleteouttimesch" in the "SP" file,
                // defaulting to true. When it is on, every non-empty refresh fetches that watch's
                // schedules and deletes the expired ones.
                autoDeleteOutTimeSch = sp.getBoolean(getInstance().getDefaultWatchEntity().getWatchId()+"deleteouttimesch", true);
                if (autoDeleteOutTimeSch){
                    DoRequestGetSchedule();
                }
            }
        }
    }

    /**
     * Avatar loader. Offline watches are drawn grey. A non-blank headUrl is either a name that
     * StringUtils maps to a built-in resource id (> 0) or an object key in the OSS bucket "hbx"
     * that is cached under the chat audio temp directory. A cached file is displayed at once.
     * Otherwise a resumable background download runs, and its success callback posts
     * MSG_UPDATE_HEADER so the display happens on the UI thread. A blank url or a download failure
     * leaves the previous image.
     */
    private void showHeadImg(String headUrl,boolean isOffline){
        Log.d("headimg","showheadimage");
        int isGrey = isOffline?1:0;
        Log.d("isgrey",""+isGrey);
        imageview_head_noblank.setGrey(isGrey);

        if(!StringUtils.isBlank(headUrl)){
            int headResId = StringUtils.getHeadResIdByString("" + headUrl);
            if(headResId > 0){//手表头像
                imageview_head_noblank.setImageResource(headResId);
            }else {
                String downTempPath = IFlyTek_Chat_Activity.getAudioTempPath();
                if(!StringUtils.isBlank(downTempPath)){
                    OSSServiceProvider ossService= OSSServiceProvider.getService();
                    OSSBucket bucket = ossService.getOssBucket("hbx");
                    OSSFile bigFile = ossService.getOssFile(bucket,headUrl);

                    // The local path is the temp directory joined with the object key. A key that
                    // resolves outside that directory, for example one containing "..", makes the
                    // method return without loading anything.
                    String localPath = downTempPath + headUrl;
                    File audioFile = new File(localPath);
                    if(!isInsideFolder(downTempPath, audioFile)){
                        return;
                    }
                    Log.d("headimag","headimgout");
                    if(audioFile.exists()){
                        //本地已有缓存
                        Log.d("headimag","ifexist");
                        App.getInstance().getBitmapUtils().display(imageview_head_noblank, localPath, App.getInstance().getHeadPicDisplayConfig());
                    }else{
                        bigFile.ResumableDownloadToInBackground(localPath, new GetFileCallback() {
                            @Override
                            public void onProgress(String objectKey, int byteCount, int totalSize) {
                            }
                            @Override
                            public void onSuccess(String objectKey, String filePath) {
                                Message newMessage = new Message();
                                newMessage.what = MSG_UPDATE_HEADER;
                                Bundle params = new Bundle();
                                params.putString("filePath", filePath);
                                newMessage.setData(params);
                                mHandler.sendMessage(newMessage);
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

    private static boolean isInsideFolder(String basePath, File file) {
        // The base directory is basePath itself when it ends with a separator, otherwise its
        // parent. Both sides are canonicalised, and a trailing separator is appended so
        // "/data/tmp" does not accept "/data/tmpx/a". For example, base "/c/tmp/" with file
        // "/c/tmp/../x" gives canonical "/c/x", which lacks the prefix, so the result is false.
        // Any IOException during canonicalisation also returns false.
        try {
            File baseDir = (basePath.endsWith(File.separator) || basePath.endsWith("/"))
                    ? new File(basePath).getAbsoluteFile()
                    : new File(basePath).getAbsoluteFile().getParentFile();
            if (baseDir == null) {
                return false;
            }
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reached only through MSG_UPDATE_HEADER, so the OSS callback's thread never touches the view
     * directly.
     */
    private void displayHeader(String filePath){
        Log.d("headimg","display");
        App.getInstance().getBitmapUtils().display(imageview_head_noblank, filePath, App.getInstance().getHeadPicDisplayConfig());
    }

    private void initAnimation(){
        // Tapping the figure asks for today's step count unless the default watch is in low power.
        // In the blank layout the figure is unclickable, so this never fires there.
        imageview_animation.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!isLowPower()){
                    DoRequestGetCalcwalkCount(true);
                }
            }
        });
        initAnimation_default();
    }

    /**
     * Records which figure is showing: 0 for the low-power image, 1 for the aj animation, 2 for
     * nor and 3 for cp. showNoBlankUI reads it to decide whether a repaint must reset the figure.
     */
    private int lastWalkAnimalType = 0;//上次走动小人类型
    private void initAnimation_default(){//默认
        // Shows the static low-power image when isLowPower() holds and the looping normal
        // animation otherwise, keeping lastWalkAnimalType in step.
        if(isLowPower()){
            imageview_animation.setBackgroundDrawable(getResources().getDrawable(R.drawable.lowpower));//设置背景
            lastWalkAnimalType = 0;
        } else {
            initAnimation_nor();
        }

    }

    /**
     * Each of these three setters loads a frame-animation background, loops it and records its
     * type code. The cast depends on each anim resource producing an AnimationDrawable.
     */
    private void initAnimation_nor(){
        imageview_animation.setBackgroundResource(R.anim.iflytek_nor_anim);
        AnimationDrawable an = (AnimationDrawable) imageview_animation.getBackground();
        an.setOneShot(false);
        an.start();
        lastWalkAnimalType = 2;
    }
    private void initAnimation_aj(){
        imageview_animation.setBackgroundResource(R.anim.iflytek_aj_anim);
        AnimationDrawable an = (AnimationDrawable) imageview_animation.getBackground();
        an.setOneShot(false);
        an.start();
        lastWalkAnimalType = 1;
    }
    private void initAnimation_cp(){
        imageview_animation.setBackgroundResource(R.anim.iflytek_cp_anim);
        AnimationDrawable an = (AnimationDrawable) imageview_animation.getBackground();
        an.setOneShot(false);
        an.start();
        lastWalkAnimalType = 3;
    }

    /**
     * Delays in ms: 10 s and 60 s. Only the 60 s value is used, as the device-list refresh period.
     */
    private static final int DEVICE_LIST_DELAY_TIME_UNVALID = 1000 * 10;
    private static final int DEVICE_LIST_DELAY_TIME_VALID   = 1000 * 60;


    /**
     * what codes for mHandler. A message whose what matches none of them falls through to the
     * periodic-tick branch, so new codes must not collide with what the timer delivers.
     */
    private final int MSG_UPDATE = 241;
    private final int MSG_UPDATE_HEADER = 242;
    private final int MSG_UPDATE_NEW_CHAT = 243;

    /**
     * Per-watch lists of fence names the watch was last seen inside or outside. MyThread uses them
     * to report only transitions, and they exist only for the lifetime of the activity, so after a
     * restart each fence's first state is reported again.
     */
    private Map<String,List<String>> watchInWeiLanList = new HashMap<String,List<String>>();
    private Map<String,List<String>> watchOutWeiLanList = new HashMap<String,List<String>>();
    /**
     * Counts painted non-empty refreshes since onCreate or the last watch selection. While it is
     * 0, showNoBlankUI resets the figure animation.
     */
    private int currentWatchListRefreshCount = 0;//on create时为0,以后直接设置小人时会先看该值
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            // MSG_UPDATE is a one-off refresh requested by a device-status event.
            if(msg.what == MSG_UPDATE) {
                DoRequestGetwatchList(false);
                Log.i(tag, "DoRequestGetwatchList");
            }else if(msg.what == MSG_UPDATE_HEADER){
                String filePath = msg.getData().getString("filePath");
                displayHeader(filePath);
            }else if (msg.what == MSG_UPDATE_NEW_CHAT){
                TcLog.i(tag, "*******************************  获取未读对讲消息     ****************************************");
                int total = msg.getData().getInt("total");
                TcLog.i(tag, "total = " + total);
                updateChatNewPoint(total);
            }else{
                // A periodic tick refreshes the list and, when the default watch's last sync and
                // the last successful poll are both older than 5 minutes, asks the server to poll
                // its position. For example, a sync 6 minutes ago with the last poll 2 minutes ago
                // sends no poll. pollPositionTime starts at 0, so the first stale tick always
                // polls.
                if(msg.arg1 == 0){
                    TcLog.i(tag, "*******************************  定时获取手表信息    ****************************************");
                    Log.i(tag, "DoRequestGetwatchList");
                    DoRequestGetwatchList(false);
                    if (defaultWatchEntity != null){

                        long watchSynTime = 0;
                        if (defaultWatchEntity.getCalcTime()!=null){
                            watchSynTime = Long.valueOf(defaultWatchEntity.getCalcTime())*1000;
                        }
                        Date curDate = new Date();
                        Log.d("time","curTime"+curDate.getTime());
                        Log.d("time","watchSynTime"+watchSynTime);
                        Log.d("time","pollPositionTime"+pollPositionTime);
                        if (((curDate.getTime()-watchSynTime) > 300*1000) && ((curDate.getTime() - pollPositionTime) > 300*1000)){//同步时间超过5分钟
                            Log.d("time","pollposition");
                            DoRequestPollPositionToServer(defaultWatchEntity.getWatchId());
                        }
                    }

                }
            }

        };
    };

    /**
     * The step-count bubble timer starts with a 5 s delay and a 6000 s period. Its first tick
     * hides the bubble and stops the timer, so the bubble stays visible about 5 s.
     */
    private Handler mHandlertextviewwordbank=new Handler() {
        public void handleMessage(Message msg) {
            if(msg.arg1 == 0){
                stopTextviewwordbankTimer();
                textview_word_bank.setVisibility(View.INVISIBLE);
            }
        };
    };

    private Handler mHandlerGeTuiRegister=new Handler() {
        public void handleMessage(Message msg) {
            // Push setup check once a minute. While JPush reports no connection it re-initialises,
            // and once connected it sends the registration id to the server on every tick until
            // one call has been answered.
            if(msg.arg1 == 0){
                if(!JPushInterface.getConnectionState(IFlyTek_Main_Activity.this)){
                    JPushInterface.init(getApplicationContext());
                }else {
                    if (!registerPushRes){
                        DoRequestSetdevidentity(JPushInterface.getRegistrationID(IFlyTek_Main_Activity.this));
                    }
                }
            }
        };
    };

    private Handler mHandlerWeiLan=new Handler() {
        public void handleMessage(Message msg) {
            // Each geofence tick starts a fresh thread so the database query and distance maths
            // stay off the UI thread. Results come back through handlerWeiLan.
            if(msg.arg1 == 0){
                TcLog.d(tag, "*******************************  定时围栏检测定时器    ****************************************");
                Thread thread = new Thread(new MyThread());
                thread.start();
            }
        };
    };
    public Handler handlerWeiLan=new Handler() {
        public void handleMessage(Message msg) {
            Log.d(tag,"handleMessage weilan");
            // Only what == 0 carries a geofence record built by MyThread. The what == -1 messages
            // posted by MyThread reach only super.handleMessage.
            if(msg.what == 0){
                if(messageLocalList == null){
                    messageLocalList = new ArrayList<XGPushEntity_Content_PushMsg>();
                }
                XGPushEntity_Content_PushMsg obj = (XGPushEntity_Content_PushMsg)msg.obj;

                //同一围栏已有记录时不再弹出通知
                boolean addToNotify = true;//是否弹出通知
                // Earlier records for the same watch and fence name with type "5" (enter) or "6"
                // (exit) are removed, and their presence marks this record as silent. So a local
                // notification fires only for the first event of a watch/fence pair since
                // creation, and later transitions just replace the stored record. The new record
                // is appended in both branches.
                for (int i = 0;i<messageLocalList.size();i++){
                    XGPushEntity_Content_PushMsg temp = messageLocalList.get(i);
                    if(temp == null) continue;
                    if (temp.getWatchId().compareTo(obj.getWatchId())==0 && "5".compareTo(temp.getType())==0 && temp.getWlName().compareTo(obj.getWlName())==0){
                        messageLocalList.remove(temp);
                        addToNotify = false;

                    }
                    if (temp.getWatchId().compareTo(obj.getWatchId())==0 && "6".compareTo(temp.getType())==0 && temp.getWlName().compareTo(obj.getWlName())==0){
                        messageLocalList.remove(temp);
                        addToNotify = false;
                    }
                }
                Log.d(tag, "addToNotify:"+addToNotify);
                if (!addToNotify){//不弹出通知
                    messageLocalList.add(obj);
                }else{
                    messageLocalList.add(obj);
                    addLocalMessage(getString(R.string.str_fence_remind), obj.getContent());
                }

                //store single msg to dbutil
                XGPushEntity_Content_PushMsg dianziweilan = null;
                // The record is persisted only when no stored message has the same msg_content. A
                // DbException while looking up leaves dianziweilan null, so the save is attempted
                // anyway.
                try {
                    dianziweilan = App.getInstance().getDbUtils().findFirst(Selector.from(XGPushEntity_Content_PushMsg.class).where("msg_content", "=", ""+obj.getContent()));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (dianziweilan == null){
                    try {
                        App.getInstance().getDbUtils().save(obj);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

            }
            super.handleMessage(msg);
        };
    };

    /**
     * Geofence check for every cached watch. Watches whose coordinates do not parse as doubles are
     * skipped. For each enabled fence stored for that watch id, it compares
     * CommonUtils.GetDistance with radius * 1000. A watch counts as entering when it is within
     * that distance and the fence is not in its inside list, and as exiting in the mirror case. A
     * message is posted only when the fence's tiptype equals the matching enter or exit reminder
     * string, but the inside/outside lists are updated either way.
     */
    public class MyThread implements Runnable{
        @Override
        public void run() {
            try{
                if(App.getInstance().getWatchList() == null){
                    return;
                }
                Log.d(tag, "watch list size:"+App.getInstance().getWatchList().length);

                for (int i = 0;i<App.getInstance().getWatchList().length;i++){
                    WatchListEntity obj = App.getInstance().getWatchList()[i];
                    if(obj == null) continue;
                    getSharedPreferences("SP", MODE_PRIVATE);
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                    Boolean sendMessageWeiLan = true;
                    Log.d(tag,"sendMessageWeiLan:"+sendMessageWeiLan+",day:"+day);
                    double obj_lonti = 0;
                    double obj_lanti = 0;
                    try{
                        obj_lonti = Double.parseDouble(obj.getLongitude());
                        obj_lanti = Double.parseDouble(obj.getLatitude());
                    }
                    catch(NumberFormatException e){
                        e.printStackTrace();
                        continue;
                    }
                    // Lazily creates the per-watch state lists so the get() calls below never
                    // return null for this key.
                    if (!watchInWeiLanList.containsKey(obj.getWatchID())){
                        watchInWeiLanList.put(obj.getWatchID(),new ArrayList<String>());
                    }
                    if (!watchOutWeiLanList.containsKey(obj.getWatchID())){
                        watchOutWeiLanList.put(obj.getWatchID(),new ArrayList<String>());
                    }
                    Log.d(tag, "weilan obj_lonti:"+obj_lonti+",obj_lanti:"+obj_lanti);
                    List<DianZiWeiLanEntity> list = App.getInstance().getDbUtils().findAll(Selector.from(DianZiWeiLanEntity.class).where("watchId", "=", ""+obj.getWatchId()));
                    if(list != null) {
                        for(int j = 0;j < list.size();++ j){
                            DianZiWeiLanEntity dzwl = list.get(j);
                            if(dzwl == null) continue;
                            if (dzwl.getWatchId()==null || dzwl.getWatchId().compareTo(obj.getWatchId())!=0){
                                continue;
                            }
                            if(dzwl.getEnable() == 0) continue;
                            Log.d(tag, "dzwl.getWatchId():"+dzwl.getWatchId());
                            Log.d(tag, "obj.getWatchId():"+obj.getWatchId());
                            double obj_distance = CommonUtils.GetDistance(obj_lonti, obj_lanti, dzwl.getLongitude(), dzwl.getLatitude());
                            // For example, on the first run with the watch 300 units from a fence
                            // of radius 0.5, 300 < 500, so an enter is recorded and the fence
                            // moves to the inside list. On the next run still inside, the contains
                            // check blocks a repeat. Moving to 600 later records an exit.
                            if(obj_distance < (1*dzwl.getRadius()*1000) && sendMessageWeiLan && !watchInWeiLanList.get(obj.getWatchId()).contains(dzwl.getName())){//进入
                                if(getString(R.string.str_enter_remind).compareTo(dzwl.getTiptype()) == 0){
                                    Message message = new Message();
                                    message.what = 0;
                                    XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
                                    temp.setType("5");
                                    temp.setWatchId(obj.getWatchId());
                                    temp.setWlName(dzwl.getName());
                                    temp.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    // msg is "1" only when the fence is in neither list, which
                                    // happens the first time this fence is evaluated for the watch
                                    // since creation. After an earlier exit the fence sits in the
                                    // outside list, so a re-entry gets "0".
                                    if (watchInWeiLanList.get(obj.getWatchId()).contains(dzwl.getName()) || watchOutWeiLanList.get(obj.getWatchId()).contains(dzwl.getName())){
                                        temp.setMsg("0");//0不发送通知，1发送通知
                                    }else {
                                        temp.setMsg("1");
                                    }
                                    message.obj = temp;
                                    handlerWeiLan.sendMessage(message);
                                    Log.d(tag, "weilan enter send msg");
                                }
                                // The state lists change even when no message is posted, so a
                                // fence whose tiptype matches only one direction still tracks its
                                // position.
                                watchInWeiLanList.get(obj.getWatchId()).add(dzwl.getName());
                                watchOutWeiLanList.get(obj.getWatchId()).remove(dzwl.getName());
                            }
                            if(obj_distance >= (1*dzwl.getRadius()*1000) && sendMessageWeiLan && !watchOutWeiLanList.get(obj.getWatchId()).contains(dzwl.getName())){//退出
                                if(getString(R.string.str_exit_remind).compareTo(dzwl.getTiptype()) == 0){
                                    Message message = new Message();
                                    message.what = 0;
                                    XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
                                    temp.setType("6");
                                    temp.setWatchId(obj.getWatchId());
                                    temp.setWlName(dzwl.getName());
                                    temp.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    if (watchInWeiLanList.get(obj.getWatchId()).contains(dzwl.getName()) || watchOutWeiLanList.get(obj.getWatchId()).contains(dzwl.getName())){
                                        temp.setMsg("0");//0不发送通知，1发送通知
                                    }else {
                                        temp.setMsg("1");
                                    }
                                    message.obj = temp;
                                    handlerWeiLan.sendMessage(message);
                                    Log.d(tag, "weilan exit send msg");
                                }
                                watchOutWeiLanList.get(obj.getWatchId()).add(dzwl.getName());
                                watchInWeiLanList.get(obj.getWatchId()).remove(dzwl.getName());
                            }
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
                Message message = new Message();
                message.what = -1;
                handlerWeiLan.sendMessage(message);
            }finally{
                // A what = -1 message is posted on every run, including after the catch block's
                // own one.
                Message message = new Message();
                message.what = -1;
                handlerWeiLan.sendMessage(message);
            }
        }
    }

    public void DoRequestGetwatchList(boolean showProgress) {
        // Fetches the user's watches with a POST of userid and an empty token. A null response, a
        // non-200 status or a transport failure repaints from App's cached list instead. On 200
        // the body is decoded as a WatchListEntity array. A decode failure passes null to
        // setWatchList, which leaves the screen untouched and keeps the old cache.
        Log.d(tag, "DoRequestGetwatchList");
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
        params.addBodyParameter("token", "");
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/user/getwatchlistinfo.gz", params, new MyRequestCallBack<String>() {
            @Override
            public void onStart() {
                if(showProgress) {
                    showProgress();
                }
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(showProgress) {
                    hideProgress();
                }
                if(responseInfo == null){
                    T.showShort(IFlyTek_Main_Activity.this, "获取手表列表失败");
                    setWatchList(App.getInstance().getWatchList());
                } else {
                    if(responseInfo.statusCode != 200){
                        T.showShort(IFlyTek_Main_Activity.this, "获取手表列表失败");
                        setWatchList(App.getInstance().getWatchList());
                    } else {
                        Log.d(tag, "onSuccess,statusCode:" + responseInfo.statusCode);
                        WatchListEntity[] watchList = null;
                        try {
                            // getStringValueEx shields decode from a null body. A JSONException
                            // leaves watchList null.
                            watchList = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), WatchListEntity[].class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setWatchList(watchList);
                        if(watchList != null) {
                            // Only a successfully decoded list replaces App's cache, so an empty
                            // array clears the cached watches while a decode error does not.
                            App.getInstance().setWatchList(watchList);
                            // With no watches, the new-message and new-contact flags are cleared
                            // and the Wi-Fi/GPS check is re-armed, so adding a first watch shows
                            // the prompt again.
                            if (watchList.length==0){//没有手表设备时，下次进入时还检测
                                if (watchList.length == 0){
                                    saveIsHaveNewMessage(false);
                                    isHaveNewContact = false;
                                    if (hasCheckedWifiAndGps){
                                        hasCheckedWifiAndGps = false;
                                    }

                                }
                            }else {
                                // The Wi-Fi/GPS prompt is checked once per non-empty period.
                                // checkWifiAndGps sets hasCheckedWifiAndGps itself.
                                if (!hasCheckedWifiAndGps) {
                                    Log.d("test", "herecheck");
                                    checkWifiAndGps();
                                }
                            }

                        }

                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error,msg);
                if(showProgress) {
                    hideProgress();
                }
                setWatchList(App.getInstance().getWatchList());
            }
        });
    }


    private void setWatchList(WatchListEntity[] watchList) {
        // A null list changes nothing, so after a failed first load the screen stays in the hidden
        // state from hideAllUI. An empty list shows the blank layout, and anything else paints the
        // default watch.
        if(watchList != null) {
            Log.d(tag, "watchList.length:" + watchList.length);
            if(watchList.length <= 0){
                showBlankUI();
            } else {
                showNoBlankUI(watchList);
                // Once per resume, asks the server to poll the position of the default watch if it
                // is online. The comparison uses the entity showNoBlankUI has just chosen, so it
                // needs a non-null getWatchId() on every online entry.
                if(!isDidPullPowerInfo){
                    for(int i = 0;i < watchList.length;++ i){
                        WatchListEntity watchListEntity = watchList[i];
                        if(watchListEntity.getOnline() != 0){//在线才请求定位信息
                            if(watchListEntity.getWatchId().compareTo(getInstance().getDefaultWatchEntity().getWatchId()) == 0){
                                DoRequestPollPositionToServer(watchListEntity.getWatchId());
                            }
                        }
                        // Set inside the loop after each entry, so it is already true after the
                        // first iteration. The loop still finishes its pass, but no later refresh
                        // repeats it until onResume resets the flag.
                        isDidPullPowerInfo = true;
                    }
                }
                //获取朋友信息
                Log.d(tag, "DoRequestGetCardNumber ");
                // Needs the default watch chosen by showNoBlankUI, which is why it is called only
                // on the non-empty path.
                DoRequestGetCardNumber();
                // The first non-empty refresh bumps the count from 0 to 1, after which
                // showNoBlankUI stops resetting the figure unless it is showing the low-power
                // image.
                currentWatchListRefreshCount++;
            }
        }
    }
    /**
     * 方法：初始化分组名称未读红点状态
     * 入参：int
     */
    public void refreshGoupUnreadNum(final int delay){
        // After delay seconds (callers pass 2), it makes sure both unread tables exist, then
        // counts UnReadAudioMsgSuperEntity rows for the current login phone whose readFlag is 1,
        // the value stored when a new audio message arrives. The total goes to mHandler as
        // MSG_UPDATE_NEW_CHAT, so the red dot is updated on the UI thread. A DbException leaves
        // the count at 0 and hides the dot.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    App.getInstance().getDbUtils().createTableIfNotExist(UnReadAudioMsgEntity.class);
                    App.getInstance().getDbUtils().createTableIfNotExist(UnReadAudioMsgSuperEntity.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                List<UnReadAudioMsgSuperEntity> list = null;
                try {
                    list = App.getInstance().getDbUtils().findAll(Selector.from(UnReadAudioMsgSuperEntity.class).where("userId", "=", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getLoginPhone()));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                int iCount = 0;
                if (list != null) {
                for (int i = 0; i < list.size(); i++)
                    {
                        UnReadAudioMsgSuperEntity item = list.get(i);
                        Log.i(tag,"msg "+item.getGroupid()+" read? "+item.getReadFlag());
                        if ((item!= null) && (item.getReadFlag()== 1))
                        {
                            iCount++;
                        }
                    }
                }
                Message newMessage = new Message();
                newMessage.what = MSG_UPDATE_NEW_CHAT;
                Bundle params = new Bundle();
                params.putInt("total",iCount);
                newMessage.setData(params);
                mHandler.sendMessage(newMessage);

            }
        },delay*1000);

    }

    private void updateChatNewPoint(final int total) {
        // Any positive count shows the unread-intercom dot, and 0 hides it.
        imageview_new.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 方法：处理接收到的推送消息
     * 入参：XGPushEntity_Content_PushMsg   推送内容
     */
    private void dealPushTextMsg(XGPushEntity_Content_PushMsg content) {
        // A push text message only sets the stored new-message flag. The dot itself updates on the
        // next non-blank repaint or local geofence notification.
        if (content != null){
            saveIsHaveNewMessage(true);//保存有新消息
        }

    }

    public void DoRequestSetdevidentity(final String xgToken) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
        params.addBodyParameter("identity", xgToken);
        params.addBodyParameter("devtype", "36");
        params.addBodyParameter("token", "");
        params.addBodyParameter("lan", "2052");
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/user/setdevidentity.gz", params, new MyRequestCallBack<String>() {
            @Override
            public void onStart() {}
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("DoRequestSetdevidentity","onSuccess!!!");
                registerPushRes = true;
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Log.d("DoRequestSetdevidentity", "onFailure!!!");
                registerPushRes = false;//失败重新注册
            }
        });
    }

    public void DoRequestUserUnreadMsg() {


        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
        params.addBodyParameter("token", "");
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/user/unreadmsg.gz", params, new MyRequestCallBack<String>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                if(responseInfo == null) return;
                if(responseInfo.statusCode != 200) return;

                XGPushEntity_Content_PushMsg[] pushMsg = null;
                    try {
                        pushMsg = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), XGPushEntity_Content_PushMsg[].class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                if (pushMsg != null){
                    if (pushMsg.length > 0) {
                        //倒序遍历保存
                        for(int i = pushMsg.length - 1;i >= 0;--i){
                            if ("8".equals(pushMsg[i].getType()) || "9".equals(pushMsg[i].getType())){
                                pushMsg[i].setWifiMark(pushMsg[i].getMsg());
                                Log.d(tag, "set wifimark successful!!!");
                            }
                            try {
                                App.getInstance().getDbUtils().save(pushMsg[i]);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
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
     * 方法：保存接收到的广播消息
     */
    public void ReceiveBroadcastMsg(String title, String content, String time) {
        // Stores a broadcast message locally with type "4" so it sits in the same table as pushed
        // and geofence records. Save failures are only printed.
        XGPushEntity_Content_PushMsg temp = new XGPushEntity_Content_PushMsg();
        temp.setType("4");
        temp.setTitle(title);
        temp.setTime(time);
        temp.setMsg(content);

        Log.d(tag, "cccccccccccccccccc");
        try {
            App.getInstance().getDbUtils().save(temp);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    private void startWeiLanTimer(){
        // The first geofence check runs 30 s after creation and then every 60 s. It keeps running
        // while paused and stops only in onDestroy or on the login event.
        stopWeiLanTimer();
        dianZiWeiLanTimer = new MyTimer(mHandlerWeiLan);
        dianZiWeiLanTimer.setDelay(1000*30);
        dianZiWeiLanTimer.setPeriod(1000*60);
        dianZiWeiLanTimer.startTimer();
    }
    private void stopWeiLanTimer(){
        if(dianZiWeiLanTimer != null){
            dianZiWeiLanTimer.stopTimer();
            dianZiWeiLanTimer = null;
        }
    }

    private void startTextviewwordbankTimer(){
        // The 5 s delay is the visible time of the step bubble, and the long period is never
        // reached because the first tick stops the timer.
        stopTextviewwordbankTimer();
        textviewwordbankTimer = new MyTimer(mHandlertextviewwordbank);
        textviewwordbankTimer.setDelay(1000*5);
        textviewwordbankTimer.setPeriod(1000*6000);
        textviewwordbankTimer.startTimer();
    }
    private void stopTextviewwordbankTimer(){
        if(textviewwordbankTimer != null){
            textviewwordbankTimer.stopTimer();
            textviewwordbankTimer = null;
        }
    }

    private void startGeTuiRegisterTimer(){
        // The first check runs 1 s after creation, then every minute, until onDestroy or the login
        // event.
        stopGeTuiRegisterTimer();
        GeTuiRegisterTimer = new MyTimer(mHandlerGeTuiRegister);
        GeTuiRegisterTimer.setDelay(1000);
        GeTuiRegisterTimer.setPeriod(1000*60);
        GeTuiRegisterTimer.startTimer();
    }
    private void stopGeTuiRegisterTimer(){
        if(GeTuiRegisterTimer != null){
            GeTuiRegisterTimer.stopTimer();
            GeTuiRegisterTimer = null;
        }
    }



    private void addLocalMessage(String title, String content){
        // Raises a geofence reminder. It always sets the stored new-message flag and shows the
        // dot. A JPush local notification, scheduled 5 s ahead with a fixed id and extras carrying
        // message_type "5", is added only when the inherited isBackground flag is true, so no
        // system notification appears while this screen is in front.
        JPushLocalNotification ln = new JPushLocalNotification();//创建JPushLocalNotification对象
        ln.setBuilderId(0);
        ln.setContent(content);
        ln.setTitle(title);
        ln.setNotificationId(88888888);
        ln.setBroadcastTime(System.currentTimeMillis() + 5 * 1000);// 设置5秒之后，发通知
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("name","jpush");
        map.put("test","111");
        map.put("message_type","5");
        JSONObject json = new JSONObject(map);

        ln.setExtras(json.toString());
        saveIsHaveNewMessage(true);//保存有新消息
        if(isHaveNewMessage()){
            imageview_right_newmessage.setVisibility(View.VISIBLE);
        }else {
            imageview_right_newmessage.setVisibility(View.INVISIBLE);
        }
        Log.d("pushtest",""+isBackground);
        if(isBackground) {

            JPushInterface.addLocalNotification(getApplicationContext(), ln);//调用方法,发送通知
        }
    }

    private void DoRequestGetCalcwalkCount(boolean showProgress) {
        // With showProgress true the dialog is shown twice, once here and once unconditionally
        // below. The retry counter is reset before a new poll cycle. The server is asked to poll
        // the watch first so the step fetches that follow can see fresh data.
        if(showProgress) {
            showProgress();
        }

        Log.d("devlog", "once DoRequestGetCalcwalkCount ================================");

        retryTimes = 0;

        showProgress();
        DoRequestPollPositionToServer();
        startFetchWalkCount();

    }


    private int retryTimes = 0;
    private MyTimer fetchWalkCountTimer = null;
    /**
     * The first fetch runs 5 s after the start, then every 5 s. Ticks 1 to 3 each send a request,
     * and the 4th tick (about 20 s in) stops the timer, hides the progress dialog and resets the
     * counter. A fresh successful result stops the timer earlier.
     */
    private void startFetchWalkCount(){

        stopFetchWalkCount();
        fetchWalkCountTimer =new MyTimer(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("devlog", "on fetch WalkCount");
                retryTimes++;
                Log.d("devlog" , " ================================ retryTimes: " + retryTimes);
                if(retryTimes > 3){
                    Log.d("devlog" , "retryTimes>3");
                    stopFetchWalkCount();
                    hideProgress();
                    retryTimes = 0;
                }else{
                    DoRequestGetCalcwalkCount_real();
                }

            }
        });
        fetchWalkCountTimer.setDelay(1000*5);
        fetchWalkCountTimer.setPeriod(1000*5);
        fetchWalkCountTimer.startTimer();

    }

    private void stopFetchWalkCount(){
        if(fetchWalkCountTimer != null){
            fetchWalkCountTimer.stopTimer();
            fetchWalkCountTimer = null;
        }
    }


    private void DoRequestGetCalcwalkCount_real(){
        // Sends today's range as Unix seconds, built by formatting today's date, appending
        // 00:00:00 and 23:59:59 and parsing back with the device time zone. A result is accepted
        // only if its synTime passes checkValidGPSData. A stale result returns early and leaves
        // the timer running, so the next 5 s tick asks again.
        if (getDefaultWatchEntity() != null) {
            //计算今天的0点0分0秒和23点59分59秒的时间戳
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            String start = formater.format(new Date()) + " 00:00:00";
            String end = formater.format(new Date()) + " 23:59:59";

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date dates = null;
            try {
                dates = df.parse(start);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            long startunix = dates.getTime() / 1000;

            Date dateend = null;
            try {
                dateend = df.parse(end);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            long endunix = dateend.getTime() / 1000;

            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
            params.addBodyParameter("watchId", "" + getDefaultWatchEntity().getWatchId());
            params.addBodyParameter("beginTime", "" + startunix);
            params.addBodyParameter("endTime", "" + endunix);
            params.addBodyParameter("token", "");

            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/device/getCalcwalkCount.gz", params, new MyRequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    if (responseInfo == null) return;
                    if (responseInfo.statusCode != 200) return;
                    CalcwalkCountEntity result = null;
                    try {
                        result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), CalcwalkCountEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (result!=null){

                        if(!checkValidGPSData(result.getSynTime()) ){
                            return;
                        }

                        hideProgress();
                        stopFetchWalkCount();

                        // Step buckets: 0 shows the "no movement" prompt with the aj figure, 1 to
                        // 1999 a quiet message chosen by devsex with aj, 2000 to 3999 a normal
                        // message with nor, and 4000 or more an active message with cp. For
                        // example, 2500 steps selects the nor animation.
                        if (result.getWalkNum() == 0) {//步数为0
                            String temp = "今日步数 " + result.getWalkNum() + " \r\n今天没动静，快戴上小星手表吧";
                            textview_word_bank.setText(temp);
                            initAnimation_aj();
                        } else if (result.getWalkNum() < 2000) {//步数小于2000
                            String temp;
                            if (getDefaultWatchEntity().getDevsex() == 1) {
                                temp = "今日步数 " + result.getWalkNum() + " \r\n安静的小男神";
                            } else {
                                temp = "今日步数 " + result.getWalkNum() + " \r\n恬静的小姑娘";
                            }
                            textview_word_bank.setText(temp);
                            //初始化小人为安静状态
                            initAnimation_aj();
                        } else if (result.getWalkNum() < 4000) {//步数为2000到4000
                            textview_word_bank.setText("今日步数 " + result.getWalkNum() + " \r\n今天运动量正常");
                            initAnimation_nor();
                        } else {//步数为4000以上
                            textview_word_bank.setText("今日步数 " + result.getWalkNum() + " \r\n今天好活泼，运动量不错");
                            //初始化小人为超跑状态
                            initAnimation_cp();
                        }

                        // Showing the text bubble and hiding the static word-bank image go
                        // together, and the bubble timer hides the text again after 5 s.
                        textview_word_bank.setVisibility(View.VISIBLE);
                        imageview_word_bank.setVisibility(View.INVISIBLE);
                        startTextviewwordbankTimer();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    // getCalcwalkCountFlag is only ever set here.
                    getCalcwalkCountFlag = false;
                }
            });
        }
    }

    /**
     * 检测返回的数据是否有效, 超过2分钟的视为无效
     * @param synTime 数据产生的时间
     */
    private boolean checkValidGPSData(long synTime) {
        // synTime arrives in Unix seconds and is scaled to ms. Data is valid when it is at most 2
        // minutes old: a sample 100 s old passes, while one 150 s old does not. A synTime in the
        // future gives a negative difference and also passes.
        boolean flag = false;

        synTime = synTime * 1000;
        long appTime = System.currentTimeMillis();
        long diff = System.currentTimeMillis() - synTime;

        if (diff <= 2*60*1000) {
            flag = true;
        }
        String tag = "devlog";
        Log.d(tag, "synTime =" + synTime);
        Log.d(tag, "appTime =" + appTime);
        Log.d(tag, "diff =" + diff);
        Log.d(tag, "isValid = " + flag);
        return flag;
    }

    /**
     * Static and shared across instances. onResume clears it and setWatchList sets it, limiting
     * position polls from list refreshes to one per resume.
     */
    public static boolean isDidPullPowerInfo = false;
    public void DoRequestPollPositionToServer() {

            // Convenience overload that polls the current default watch. It does nothing when the
            // activity instance or default watch is missing.
            if (getInstance() != null && getInstance().getDefaultWatchEntity() != null) {
                DoRequestPollPositionToServer(getInstance().getDefaultWatchEntity().getWatchId());
            }

    }

    /**
     * Epoch ms of the last poll that reached onSuccess, 0 before the first. mHandler's tick
     * compares it to now to send at most one automatic poll per 5 minutes.
     */
    private long pollPositionTime = 0;
    public void DoRequestPollPositionToServer(final String watchId) {
            // The request always carries the current default watch's id from getInstance(), and
            // the watchId argument is used only in the log line.
            if (getInstance()!= null && getInstance().getDefaultWatchEntity()!=null) {

                RequestParams params = new RequestParams();
                params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
                params.addBodyParameter("watchId", "" + getInstance().getDefaultWatchEntity().getWatchId());
                params.addBodyParameter("token", "");
                Log.d("time","DoRequestPollPositionToServer watchId = "+watchId);
                App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/device/pollPositionToServer.gz", params, new MyRequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                        Date curDate = new Date();
                        // Any onSuccess counts, whatever the status code, so a non-200 answer
                        // still restarts the 5-minute throttle.
                        pollPositionTime = curDate.getTime();
                        Log.d("time","success"+responseInfo.statusCode);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        Log.d("time","failure");

                    }
                });
            }
    }

    /**
     * 方法：根据watchId获取指定手表日程
     */
    private void DoRequestGetSchedule() {
        // Fetches the default watch's schedules and, for each entry whose time string is longer
        // than 8 characters and parses as yyyy-MM-dd HH:mm:ss, sends a delete request when that
        // time is earlier than now. Times that do not parse are logged and skipped. The
        // schedule.length >= 0 test holds for any non-null array.
        if (getInstance() != null && getInstance().getDefaultWatchEntity() != null) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
            params.addBodyParameter("watchId", "" + getInstance().getDefaultWatchEntity().getWatchId());
            params.addBodyParameter("token", "");

            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/device/getschedule.gz", params, new MyRequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    if (responseInfo == null) return;
                    if (responseInfo.statusCode != 200) return;

                    ScheduleListEntity[] schedule = null;
                    try {
                        schedule = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), ScheduleListEntity[].class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (schedule != null && schedule.length >= 0) {

                        Date date = new Date();
                        long currunix = date.getTime() / 1000;
                        for (int i = 0; i < schedule.length; i++) {
                            String time = schedule[i].getScheduletime();
                            // autoDeleteOutTimeSch is checked again per entry, so a preference
                            // change made while the response is in flight is honoured for the
                            // remaining entries.
                            if (autoDeleteOutTimeSch && (time.length() > 8)) {//仅在开关打开并且当前日程时间不为空时
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date datesch = null;
                                try {
                                    datesch = df.parse(time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (datesch == null) {
                                    TcLog.d(tag ,"DoRequestGetSchedule : datesch == null"+" time : " + time );
                                } else {
                                    long schunix = datesch.getTime() / 1000;

                                    Log.d(tag, "currunix:" + currunix);
                                    Log.d(tag, "schunix:" + schunix);
                                    // Compared in whole seconds. A schedule at exactly the current
                                    // second is kept, and one a second earlier is deleted.
                                    if (currunix > schunix) {
                                        DoRequestDelOutTimeSchedule(schedule[i]);
                                    }
                                }

                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                }
            });
        }
    }

    private void DoRequestDelOutTimeSchedule(ScheduleListEntity obj) {
        // Deletes one schedule by scheduleid for the current default watch. The response is not
        // used, so a failed delete is simply retried on a later refresh that finds the entry
        // again.
        if (getInstance() != null && getInstance().getDefaultWatchEntity() != null && obj != null) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
            params.addBodyParameter("watchId", "" + getInstance().getDefaultWatchEntity().getWatchId());
            params.addBodyParameter("scheduleid", "" + obj.getScheduleid());
            params.addBodyParameter("token", "");

            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/device/delschedule.gz", params, new MyRequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    if (responseInfo == null) return;
                    if (responseInfo.statusCode != 200) return;

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                }
            });
        }
    }

    public void DoRequestGetCardNumber() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getUserid());
        params.addBodyParameter("watchId", "" + getInstance().getDefaultWatchEntity().getWatchId());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "http://api.watch.example/v1/device/getCardNumber.gz", params, new MyRequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                Log.d(tag, "onSuccess:" + responseInfo);
                if (responseInfo != null) {
                    Log.d(tag, "responseInfo.statusCode:" + responseInfo.statusCode);
                    if (responseInfo.statusCode == 200) {
                        GetCardNumberEntity[] result = null;
                        try {
                            result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GetCardNumberEntity[].class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(tag, "result:" + result);
                        if (result != null) {

                            // isHaveNewContact is recomputed only from a decoded result, so
                            // failures keep the previous dot. It becomes true when any card of
                            // cardtype 2 has getCardIsChecked() == 1, and the loop stops at the
                            // first such card.
                            isHaveNewContact = false;
                            for (int i = 0; i < result.length; i++) {
                                if ((result[i]!=null)&&(result[i].getCardtype() == 2)) {
                                    GetCardNumberEntity cardNumber = result[i];
                                    if (cardNumber.getCardIsChecked() ==1){//card is not checked
                                        isHaveNewContact = true;
                                        break;
                                    }
                                }
                            }

                            if (isHaveNewContact) {
                                imageview_right_new.setVisibility(View.VISIBLE);
                            } else {
                                imageview_right_new.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Log.d(tag, "onFailure,msg:" + msg);
            }
        });
    }

    public void onEventMainThread(Event event) {

        // Bus callback for all events. The push-client-id check stands apart from the else-if
        // chain below, so it runs in addition to whichever branch matches.
        if (event != null) {
            if (event instanceof GXPushClientIDEntity) {
                //上报推送ClientID
                String gxPushClientID = ((GXPushClientIDEntity) event).getClientID();
                DoRequestSetdevidentity(gxPushClientID);

            }
            if (event instanceof MainEvent_WatchListEntitySel) {
                WatchListEntity obj = ((MainEvent_WatchListEntitySel) event).getObject();
                if (obj != null && obj.getWatchId() != null) {
                    // Saves the chosen watch as the new home watch and resets the refresh count so
                    // the figure is reset on the next paint. defaultWatchEntity is not cleared
                    // here, because showNoBlankUI re-selects from STP_HOME_DEV_ID on the refresh.
                    SPUtils.put(IFlyTek_Main_Activity.this, "STP_HOME_DEV_ID", obj.getWatchId());
                    currentWatchListRefreshCount = 0;
                    DoRequestGetwatchList(false);
                }
            }
            else  if(event instanceof MainEvent_UpdateDevList){
                Log.i(tag,"on event UpdateDevList in main");
                // A status payload patches the cached list in place and repaints without a network
                // call, using App's cached list. Any other payload triggers a full server refresh
                // through MSG_UPDATE.
                if(((MainEvent_UpdateDevList) event).getObject() instanceof XGPushEntity_Content_DevStatus){
                    XGPushEntity_Content_DevStatus obj = (XGPushEntity_Content_DevStatus)((MainEvent_UpdateDevList) event).getObject();
                    App.getInstance().updateWatchEntityOnlineStatus(obj);
                    if (App.getInstance().getWatchList().length > 0)
                    {
                        showNoBlankUI(App.getInstance().getWatchList());
                    }
                }else {
                    mHandler.sendEmptyMessage(MSG_UPDATE);
                }

            } else if (event instanceof MainEvent_FreshUnreadFlag) {
                refreshGoupUnreadNum(2);
            }else if (event instanceof MainEvent_XGPushEntity_Content_PushMsg) {

                MainEvent_XGPushEntity_Content_PushMsg mainEventObj = (MainEvent_XGPushEntity_Content_PushMsg) event;
                XGPushEntity_Content_PushMsg content_Obj = mainEventObj.getObject();
                if (content_Obj != null) {
                    //处理获取到的推送消息
                    dealPushTextMsg(content_Obj);
                }

            }else if(event instanceof MainEvent_AudioMsg){
                MainEvent_AudioMsg mainEventObj = (MainEvent_AudioMsg)event;
                XGPushEntity_Content_Audio content_Audio = mainEventObj.getObject();
                // Marks the audio group unread (readFlag 1) for the current login phone. A row is
                // inserted if none exists for that group, otherwise the existing row is updated.
                // The unread dot is then recounted after 2 s. Events with a negative group id or
                // null userid are ignored.
                if((content_Audio != null)&&(content_Audio.getGroupid() >= 0)&&(content_Audio.getUserid() != null)){

                    try {
                        UnReadAudioMsgSuperEntity unReadAuMsg = App.getInstance().getDbUtils().findFirst(Selector.from(UnReadAudioMsgSuperEntity.class).where("userId", "=", App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getLoginPhone()).and("groupid", "=", content_Audio.getGroupid()));
                        if (unReadAuMsg == null){
                            UnReadAudioMsgSuperEntity unReadAuMsg1 = new UnReadAudioMsgSuperEntity();
                            unReadAuMsg1.setGroupid(content_Audio.getGroupid());
                            unReadAuMsg1.setUserId(App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getLoginPhone());
                            unReadAuMsg1.setReadFlag(1);
                            App.getInstance().getDbUtils().save(unReadAuMsg1);
                        }else {
                            unReadAuMsg.setReadFlag(1);
                            App.getInstance().getDbUtils().update(unReadAuMsg);
                        }
                        refreshGoupUnreadNum(2);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }else if (event instanceof MainEvent_Login){
                Log.d("error", "get MainEvent_Login");
                // Forced re-login. It opens the login screen with CLEAR_TOP and AutoLogin false,
                // stops the timers, unregisters from the bus, finishes the other activities and
                // stops JPush so no pushes arrive for the old session.
                Intent myIntent = new Intent(this, IFlyTek_Login_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("NORMAL_OBJ", null);
                bundle.putBoolean("AutoLogin",false);
                myIntent.putExtras(bundle);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                //停止定时器
                stopGetDevListTimer();
                stopWeiLanTimer();
                stopTextviewwordbankTimer();
                stopGeTuiRegisterTimer();
                App.getInstance().getmBus().unregister(this);
                Globe.finishAllActivity(false,this);
                JPushInterface.stopPush(getApplicationContext());

            }
        }
    }
    // 判断手机wifi和GPS是否打开
    private void checkWifiAndGps(){
        // The flag is set before checking, so the popup is offered once until an empty watch list
        // re-arms it. The popup appears, anchored to the top line, when either Wi-Fi or the GPS
        // provider is off.
        hasCheckedWifiAndGps = true;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnable = wifiManager.isWifiEnabled();
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  // 获取位置管理服务
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(tag,"wifiEnable:"+wifiEnable);
        Log.d(tag,"gpsEnable:"+gpsEnable);
        if (!wifiEnable || !gpsEnable){
            Iflytek_LocationAccuracyPopupWindow menuWindow = new Iflytek_LocationAccuracyPopupWindow(IFlyTek_Main_Activity.this);
            //依附View的位置从而显示弹出框
            menuWindow.showPopup(findViewById(R.id.imageview_topline));
        }
    }

    /**
     * Also exposed through the getter and setter below so other screens can read or re-arm the
     * one-time Wi-Fi/GPS check.
     */
    private boolean hasCheckedWifiAndGps = false;

    public boolean hasCheckedWifiAndGps()  {
        return hasCheckedWifiAndGps;
    }

    public void setHasCheckedWifiAndGps(boolean flag) {
        hasCheckedWifiAndGps = flag;
    }

    public void saveIsHaveNewMessage(boolean isHaveNewMessage){
        // The flag is kept per login phone under "isHaveNewMessage<phone>" in the "SP" file.
        // commit() writes synchronously on the calling thread.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isHaveNewMessage"+ App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getLoginPhone(), isHaveNewMessage);
        editor.commit();
    }

    public boolean isHaveNewMessage(){
        // false when nothing has been stored for the current login phone.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        boolean isHaveNewMessage = sp.getBoolean("isHaveNewMessage"+App.getInstance().getLoginResult(IFlyTek_Main_Activity.this).getLoginPhone(), false);
        return isHaveNewMessage;
    }
}
