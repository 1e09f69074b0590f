/*
 * Shows and manages the schedule list for the main activity's default watch. On creation it loads
 * a per-watch auto-delete flag from shared preferences, attaches the adapter and fetches every
 * schedule with a POST. When the flag is on, each fetched schedule whose time has already passed
 * gets its own delete request and is left out of the list. Tapping add or a row opens the edit
 * screen with a serialized entity. The add, delete and edit bus events that follow each trigger a
 * full refetch. Every request and every stored setting needs the main activity instance and its
 * default watch; without them nothing is fetched or saved.
 */
package com.torveren.www.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.eventbus.Event;
import com.eventbus.ScheduleListEntity_Add;
import com.eventbus.ScheduleListEntity_Delete;
import com.eventbus.ScheduleListEntity_Edit;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.galverex.mytools.utils.TcLog;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.ScheduleListEntity;
import com.torveren.www.item.IFlyTek_ScheduleMgr_Activity_Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;

/**
 * Registers on the app event bus in onCreate and unregisters in onDestroy, so bus events are only
 * handled while the screen is alive.
 */
public class IFlyTek_ScheduleMgr_Activity extends Iflytek_BaseActivity {


    @ViewInject(R.id.imagebutton_right)
    private ImageButton imagebutton_right;
    @ViewInject(R.id.imageview_animation)
    private ImageView imageview_animation;
    @ViewInject(R.id.listview)
    private ListView listview;

    private String tag = IFlyTek_ScheduleMgr_Activity.class.getSimpleName();
    /**
     * Created in initView during onCreate; onImageAddClick and updateItem_status rely on it being
     * non-null after that.
     */
    private MyAdapter adapter = null;

    /**
     * Starts true and is replaced in onCreate by a preference whose key is the watch id followed
     * by "deleteouttimesch", e.g. watch id 42 gives "42deleteouttimesch".
     */
    private boolean autoDeleteOutTimeSch = true; //自动删除过期日程状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iflytek_activity_schedulemgr);

        // Injection must run before initView and the icon setup, or listview and imagebutton_right
        // would still be null.
        ViewUtils.inject(this);

        // initView also starts the first schedule fetch.
        initView();
        App.getInstance().getmBus().register(this);
        Globe.containers.add(this);

        // Same preference file and key shape that onImageButtonRightClick writes, so the choice
        // survives restarts separately for each watch.
        SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
        if ( IFlyTek_Main_Activity.getInstance() != null && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null ) // no default watch: the default stays
            autoDeleteOutTimeSch = sp.getBoolean(""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId()+"deleteouttimesch" , true);
        if ( autoDeleteOutTimeSch){
            imagebutton_right.setImageResource( R.drawable.iflytek_btn_s_on);
        } else {
            imagebutton_right.setImageResource( R.drawable.iflytek_btn_s_off);
        }
    }

    @OnClick(R.id.imagebutton_left)
    public void onImageButtonLeftClick(View v){
        finish();
    }

    /**
     * Flips the flag and its icon, then stores it under the per-watch key. Turning it on refetches
     * at once so already expired schedules are deleted; turning it off does not refetch.
     */
    @OnClick(R.id.imagebutton_right)
    public void onImageButtonRightClick(View v){

        if ( autoDeleteOutTimeSch){
            autoDeleteOutTimeSch = false;
            imagebutton_right.setImageResource( R.drawable.iflytek_btn_s_off);
            T.showShort(this,"关闭 自动删除过期日程");
        } else {
            autoDeleteOutTimeSch = true;
            imagebutton_right.setImageResource( R.drawable.iflytek_btn_s_on);
            T.showShort(this,"开启 自动删除过期日程");
            DoRequestGetSchedule();// 马上获取日程判断，删除过期
        }

        // The in-memory flag has already changed at this point, so without a main activity or
        // default watch the new value lasts only for this screen.
        if ( IFlyTek_Main_Activity.getInstance() == null ) return;
        if ( IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null ) return; // no default watch to keep it for
        SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId()+"deleteouttimesch" , autoDeleteOutTimeSch);
        Log.d(tag,"key:"+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId()+"deleteouttimesch");
        // commit writes synchronously, so the value is on disk before the click handler returns.
        editor.commit(); //提交修改

    }

    @OnClick(R.id.image_add)
    public void onImageAddClick(View v){
        // Counts only what the adapter holds now, which excludes expired items removed by
        // auto-delete; with 19 rows one more may be added, with 20 the add is refused.
        if ( adapter.getCount() > 19){
            T.showShort(this,"宝贝手表里的提醒够多了，不能再加啦");
            return;
        }

        // Passing null tells the edit screen to create a new schedule rather than edit one.
        startEditScheduleActivty(null);


    }


    /**
     * Sends the entity, or null, under "NORMAL_OBJ"; this list never reads a result back and only
     * changes through the bus events the edit screen posts.
     */
    private void startEditScheduleActivty(ScheduleListEntity obj) {
        Intent myIntent = new Intent(this, IFlyTek_EditSchedule_Activity.class);

        Bundle bundle=new Bundle();
        bundle.putSerializable("NORMAL_OBJ",obj);
        myIntent.putExtras(bundle);

        startActivity(myIntent);
    }

    private void initView() {
        adapter = new MyAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list directly, matching getItemId, which
                // returns the position itself.
                ScheduleListEntity obj = adapter.getItem(position);
                if ( obj != null){
                    startEditScheduleActivty(obj);
                }
            }
        });
        // Runs after the adapter is attached, so onSuccess has a list to fill.
        DoRequestGetSchedule();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so refetches stop once the activity is gone.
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
     * Keeps schedules in the order onSuccess adds them and renders each as an
     * IFlyTek_ScheduleMgr_Activity_Item. The mutators do not refresh the view, so callers must
     * call notifyDataSetChanged afterwards.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context = null;
        private List<ScheduleListEntity> list = new ArrayList<>();

        public MyAdapter( Context context ){
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only one row type exists, so a recycled view is always an item view and just gets
            // new content.
            if ( convertView == null ){
                convertView = new IFlyTek_ScheduleMgr_Activity_Item(IFlyTek_ScheduleMgr_Activity.this);
            }

            ((IFlyTek_ScheduleMgr_Activity_Item)convertView).setContent( list.get(position));
            return convertView;
        }

        @Override
        public final int getCount() {
            return list.size() ;
        }

        public final void clearAllData(){
            list.clear();
        }

        public final void addItem( ScheduleListEntity obj){
            list.add(obj);
        }

        @Override
        public final ScheduleListEntity getItem(int position) {
            return list.get(position);
        }

        /**
         * Matches by reference, not by schedule id, and removes only the first identical instance.
         */
        public final void delItem(ScheduleListEntity obj){
            for ( int i = 0 ; i<list.size(); i++ ){
                if ( obj == list.get(i)){
                    list.remove(i);
                    break;
                }
            }
        }

        /**
         * Matches by schedule id through compareTo and copies the status into every entry with an
         * equal id. A null argument, a null id, or null entries are skipped.
         */
        public final void updateItem_status(ScheduleListEntity obj){
            if ( obj != null && obj.getScheduleid() != null ) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)!=null && list.get(i).getScheduleid() != null && list.get(i).getScheduleid().compareTo(obj.getScheduleid()) == 0) {
                        list.get(i).setSchedulestatus(obj.getSchedulestatus());
                    }
                }
            }
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }
    }


    /**
     * Updates the matching row's status and redraws the list in one call.
     */
    public void updateItem_status(ScheduleListEntity obj){
        adapter.updateItem_status(obj);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取全部日程
     */
    private void DoRequestGetSchedule(){
        // Without a main activity or default watch the fetch is skipped silently and the current
        // rows stay as they are.
        if ( IFlyTek_Main_Activity.getInstance() == null ) return;
        if ( IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null ) return; // 获取默认设备，如果没有则跳过请求

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchId",""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
        params.addBodyParameter("token", "");

        // The response body is expected to be a JSON array of schedule entities.
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://twatch.openspeech.cn/v1/device/getschedule.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
                // The progress indicator shown here is hidden in both onSuccess and onFailure.
                showProgress();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgress();
                if ( responseInfo == null ){
                    T.showShort( IFlyTek_ScheduleMgr_Activity.this , "获取计划失败");
                    return;
                }
                // A non-200 reply shows a toast and keeps the old rows.
                if ( responseInfo.statusCode != 200 ){
                    T.showShort( IFlyTek_ScheduleMgr_Activity.this , "获取计划失败");
                    return;
                }

                ScheduleListEntity[] schedule = null;
                try {
                    // A decode failure leaves schedule null, and the next check returns without
                    // any message and without touching the list.
                    schedule =  JSON.decode(StringUtils.getStringValueEx(responseInfo.result), ScheduleListEntity[].class );
                } catch ( Exception e ){
                    e.printStackTrace();
                }
                if ( schedule == null) return;
                if ( schedule.length < 0 ) return;

                // The list is cleared only after a successful decode, so a failed fetch never
                // blanks the screen.
                adapter.clearAllData();
                adapter.notifyDataSetChanged();

                Date date = new Date();
                // Current time in whole seconds, the same unit as schunix below.
                long currunix = date.getTime()/1000; //当前时间

                // Walking backwards reverses the server order: an array A, B, C is listed as C, B,
                // A.
                for ( int i = schedule.length-1 ; i >=0 ; i-- ){


                    String time = schedule[i].getScheduletime();
                    // Times of 8 characters or fewer skip the expiry check and are listed as they
                    // are, e.g. "08:30:00".
                    if (autoDeleteOutTimeSch && (time.length()>8) ) { //如果开启了， 则判断时间

                        // Parses in the device's default time zone, so the expiry cut-off follows
                        // local time.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date datesch = null; // 计划时间
                        try {
                            datesch = df.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (datesch != null) {
                            long schunix = datesch.getTime() / 1000;

                            Log.d(tag, "currunix:" + currunix);
                            Log.d(tag, "schunix:" + schunix);

                            // Strictly greater, so a schedule due in the current second is still
                            // kept. Expired items are never added, and the list does not wait for
                            // the delete result.
                            if (currunix > schunix) {
                                DoRequestDelOutTimeSchedule(schedule[i]);

                            } else {
                                adapter.addItem(schedule[i]);
                            }
                        }else{
                            // A full-length time that fails to parse is only logged; the schedule
                            // is neither listed nor deleted.
                            TcLog.d(tag,"DoRequestGetSchedule : datesch == null time : " + time);
                            continue;
                        }
                    } else {  // 不开启则直接添加
                        adapter.addItem( schedule[i] );
                    }

                    // Refreshes after each item; an item skipped by continue gets no refresh of
                    // its own, but the next pass covers it.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                hideProgress();
                T.showShort( IFlyTek_ScheduleMgr_Activity.this , "获取计划失败");
            }
        });
    }

    /**
     * 删除过期日程
     */
    private void DoRequestDelOutTimeSchedule(ScheduleListEntity obj){
        if ( IFlyTek_Main_Activity.getInstance() == null ) return;
        if ( IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() == null ) return; // 获取默认设备，如果没有则跳过请求
        // Without an entity there is no id to send, so nothing is requested.
        if ( obj == null )return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", App.getInstance().getLoginResult(this).getUserid());
        params.addBodyParameter("watchId",""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
        // The id is turned into text by concatenation, so a null id is sent as "null".
        params.addBodyParameter("scheduleid", ""+obj.getScheduleid());
        params.addBodyParameter("token", "");

        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://twatch.openspeech.cn/v1/device/delschedule.gz", params, new MyRequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            // The outcome changes nothing on screen, because the item was already left out of the
            // list before this request was sent.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if ( responseInfo == null ){
                    return;
                }
                if ( responseInfo.statusCode != 200 ){
                    return;
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * Add, delete and edit events all trigger the same full refetch, so the list always mirrors
     * the server instead of being patched locally; other Event types and null are ignored.
     */
    public void onEventMainThread(Event event){
        if ( event != null ){

            if ( event instanceof ScheduleListEntity_Add ){
                DoRequestGetSchedule();
                Log.d(tag,"ScheduleListEntity_Add");
            }
            else if ( event instanceof ScheduleListEntity_Delete ){
                DoRequestGetSchedule();
                Log.d(tag,"ScheduleListEntity_Delete");
            }
            else if ( event instanceof ScheduleListEntity_Edit ){
                DoRequestGetSchedule();
                Log.d(tag,"ScheduleListEntity_Edit");
            }

        }
    }

}
