/*
 * Renders one sleep, walk or GPS record as a vertical stack of black, multi-line text rows inside
 * a container from the inflated layout. Each setContent variant ignores null; otherwise it
 * remembers the record, clears the container and appends one label-plus-value row per field
 * through addTextView, so a reused item shows only the new record's fields. Time fields are read
 * as seconds and shown with the date-time pattern from the string resources.
 */
package com.torveren.www.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveren.www.R;
import com.torveren.www.bean.stCalcWalk;
import com.torveren.www.bean.stGPSData;
import com.torveren.www.bean.stSleepData;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ListView_Item extends LinearLayout
{
    private String tag = ListView_Item.class.getSimpleName();
    private Context context = null;
    private LinearLayout linearlayout_container;
    
    /**
     * Record shown last, of any of the three types; set only when a non-null record is given.
     */
    private Object obj = null;

    public ListView_Item(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public ListView_Item(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater layouter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layouter.inflate(R.layout.listview_item,this);
        // The lookup must follow inflation because the container lives in the inflated layout.
        linearlayout_container = (LinearLayout)findViewById(R.id.linearlayout_container);
    }

    public void setContentSleep(stSleepData content)
    {
        // A null record leaves the previous rows and record in place.
        if(content != null){
        	this.obj = content; 
        	linearlayout_container.removeAllViews();
        	
            // The pattern comes from a string resource, so it follows whichever resource set the
            // context resolves.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.str_date_time_format));
            // Times are seconds, multiplied by 1000 for the millisecond Date; e.g. 1000 becomes
            // 1,000,000 ms. Deep and light sleep are shown unconverted with the seconds unit
            // string.
            long lcc_time1 = Long.valueOf(content.getBeginTime());
            long lcc_time2 = Long.valueOf(content.getEndTime());
            long lcc_time3 = Long.valueOf(content.getDeepTime());
            long lcc_time4 = Long.valueOf(content.getShallowTime());
            
            //开始时间
            addTextView(context.getString(R.string.str_start_time) + sdf.format(new Date(lcc_time1*1000)));
            //结束时间
            addTextView(context.getString(R.string.str_end_time) + sdf.format(new Date(lcc_time2*1000)));
            //深睡时间
            addTextView(context.getString(R.string.str_deep_sleep_times) + lcc_time3 + context.getString(R.string.str_second));
            //浅睡时间
            addTextView(context.getString(R.string.str_light_sleep_times) + lcc_time4 + context.getString(R.string.str_second));
        }
    }

    public void setContentCalcWalk(stCalcWalk content)
    {
        if(content != null){
        	this.obj = content;
        	linearlayout_container.removeAllViews();
        	
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.str_date_time_format));
            long lcc_time1 = Long.valueOf(content.getBeginTime());
            // Only begin and end are converted; steps, distance and calories are appended as they
            // are.
            long lcc_time2 = Long.valueOf(content.getEndTime());
            
            //开始时间
            addTextView(context.getString(R.string.str_start_time) + sdf.format(new Date(lcc_time1*1000)));
            //结束时间
            addTextView(context.getString(R.string.str_end_time) + sdf.format(new Date(lcc_time2*1000)));
            
            //步数
            addTextView(context.getString(R.string.str_steps) + content.getWalkNum());
            //距离
            addTextView(context.getString(R.string.str_distances) + content.getDistance());
            //卡路里
            addTextView(context.getString(R.string.str_calories) + content.getCalorie());
        }
    }

    public void setContentGPS(stGPSData content)
    {
        if(content != null){
        	this.obj = content;
        	linearlayout_container.removeAllViews();
        	
            //电池电量
            addTextView(context.getString(R.string.str_battery_level) + content.getElectricity());
            //GSM信号
            addTextView(context.getString(R.string.str_gsm_signal) + content.getRss());
            //基站 MCC
            addTextView(context.getString(R.string.str_base_mcc) + content.getMcc());
            //基站 MNC
            addTextView(context.getString(R.string.str_base_mnc) + content.getMnc());
            //基站 LAC
            addTextView(context.getString(R.string.str_base_lac) + content.getLac());
            //基站 CELL
            addTextView(context.getString(R.string.str_base_cell) + content.getCellID());
            //GPS信号
            addTextView(context.getString(R.string.str_gps_quality_factor) + content.getGpsQuality());
            //采集时间
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.str_date_time_format));
            // Unlike the sleep and walk rows, the time sits mid-list, after the signal fields and
            // before the position fields.
            long lcc_time = Long.valueOf(content.getCalcTime());
            String strTime = sdf.format(new Date(lcc_time*1000));
            addTextView(context.getString(R.string.str_acquisition_time) + strTime);
            //GPS纬度
            addTextView(context.getString(R.string.str_latitude) + content.getLatitude());
            //GPS经度
            addTextView(context.getString(R.string.str_longitude) + content.getLongitude());
            //GPS海拔高度
            addTextView(context.getString(R.string.str_altitude) + content.getAltitude());
            //GPS方位角
            addTextView(context.getString(R.string.str_gps_direction_angle) + content.getDirectionOffSet());
            //移动速度
            addTextView(context.getString(R.string.str_move_speed) + content.getDirectionSpeed());
        }
    }

    private void addTextView(String text)
    {
        TextView textview = new TextView(context);
        // The row is added before its text and params are set; the params set below replace the
        // container's defaults.
        linearlayout_container.addView(textview);
        textview.setText(text);
        textview.setTextColor(Color.BLACK);
        // Long values wrap onto further lines instead of being cut.
        textview.setSingleLine(false);
        
        // Full width and a height fitted to the wrapped text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textview.setLayoutParams(lp);
    }
}
