/*
 * Lets the user pick a start and an end time of day on two groups of hour, minute and second
 * wheels, and reports them as Date objects to an OnTime2PopupWindow listener. The confirm button
 * and every call to the overridden dismiss() run the same steps: read the wheels, build both times
 * on today's date, and compare them. If the start is not strictly earlier, a toast is shown and
 * the window stays open; otherwise the callback fires and the window closes. The hour wheels cover
 * minHour..maxHour, so an hour is read as minHour plus the wheel index.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.T;
import com.galverex.wheel.widget.WheelView;
import com.galverex.wheel.widget.adapters.NumericWheelAdapter;
import com.torveren.www.R;

import java.util.Calendar;
import java.util.Date;

/*
 * 时间段（开始时间、结束时间）设置弹出菜单
 */
public class IflyTek_Time2PopupWindow extends PopupWindow implements OnClickListener {

	private View mMenuView;
	private Activity context;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private WheelView hour_m;
	private WheelView minute_m;
	private WheelView second_m;
	private WheelView hour_a;
	private WheelView minute_a;
	private WheelView second_a;
	
	/**
	 * Receives the start and end Dates from selectedCallback; while it is null, a valid pick still
	 * closes the window without reporting anything.
	 */
	private OnTime2PopupWindow mTime2PopupWindow = null;
	
	/**
	 * These defaults are overwritten by the constructor before any wheel is built.
	 */
	private int minHour=0;
	private int maxHour=12;
	
	/**
	 * 前三个时间参数初始化开始时间滑轮，后三个初始化结束时间滑轮，
	 * minHour、maxHour 为小时滑轮的取值范围
	 */
	public IflyTek_Time2PopupWindow(Activity context,int h_m,int m_m,int s_m,int h_a,int m_a,int s_a,int minHour,int maxHour) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//加载布局
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_time_2, null);
		imagebutton_right = (ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		imagebutton_left = (ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
	
		//设置按钮监听
		mMenuView.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		imagebutton_left.setOnClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// 拦截mMenuView上的触摸事件，点击外部不关闭弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Must come before initWheel_m and initWheel_a, because their hour adapters read minHour
		// and maxHour to set the wheel range.
		this.minHour=minHour;
		this.maxHour=maxHour;
		
		initWheel_m(h_m, m_m,s_m);
		initWheel_a(h_a, m_a,s_a);
	}
	
	public void setMyOnClickListener(OnClickListener itemsOnClick){
		
		mMenuView.setOnClickListener(itemsOnClick);
		
	}
	
	// 按钮回调接口
	private void selectedCallback(Date startTime,Date endTime){
		
		if(mTime2PopupWindow != null){
			
			mTime2PopupWindow.onTime2Click(startTime,endTime);
			
		}
		
	}

	// 其它地方调用的setter方法
	public void setOnTime2PopupWindowClickListener(OnTime2PopupWindow listener){
		
		mTime2PopupWindow = listener;
		
	}
	
	public void showPopup(View v){
		
		showAsDropDown(v);
		update();
		
	}
	
	// 接口声明
	public interface OnTime2PopupWindow{
		
		void onTime2Click(Date startTime,Date endTime);
		
	}

	// 关闭window
	@Override
	public void onClick(View v) {
		
		//判断按钮是点击“确定”还是“取消”
		if(imagebutton_right == v){
			int h_ml,m_ml,s_ml,h_al,m_al,s_al;
			// The hour wheel's index counts from minHour. For example, with minHour 6, index 3
			// gives hour 9. Minutes and seconds run from 0, so their index is already the value.
			h_ml=minHour+hour_m.getCurrentItem();
			m_ml=minute_m.getCurrentItem();
			s_ml=second_m.getCurrentItem();
			h_al=minHour+hour_a.getCurrentItem();
			m_al=minute_a.getCurrentItem();
			s_al=second_a.getCurrentItem();
			
			// getInstance starts from the current date and time; setting hour, minute, second and
			// millisecond to fixed values leaves two instants on the same day that differ only in
			// time of day.
			Calendar cal_m = Calendar.getInstance();
			cal_m.set(Calendar.HOUR_OF_DAY, h_ml);
			cal_m.set(Calendar.MINUTE, m_ml);
			cal_m.set(Calendar.SECOND, s_ml);
			cal_m.set(Calendar.MILLISECOND, 0);
			Calendar cal_a = Calendar.getInstance();
			cal_a.set(Calendar.HOUR_OF_DAY, h_al);
			cal_a.set(Calendar.MINUTE, m_al);
			cal_a.set(Calendar.SECOND, s_al);
			cal_a.set(Calendar.MILLISECOND, 0);
			
			// Equal times are rejected as well. A range that crosses midnight, such as start
			// 22:00:00 and end 06:00:00, fails this check because both times fall on the same
			// date.
			if(cal_m.getTimeInMillis()>=cal_a.getTimeInMillis()){
				T.showShort(context, "开始时间必须小于结束时间!");
			}else{
				selectedCallback(cal_m.getTime(),cal_a.getTime());
				// Closes without the overridden dismiss() below, which would check and report the
				// times again.
				super.dismiss();
			}
		}else if(v == imagebutton_left){//dismiss()时会自动进行保存操作
			dismiss();
		}
		
	}
	/*
	 * 校验时间并回调，开始时间不小于结束时间时不关闭
	 */
	@Override
	public void dismiss(){
		// Any call to dismiss(), including the left button in onClick, repeats the confirm
		// button's check and callback. So cancelling also reports the current wheel values, and a
		// bad range keeps the window open.
		int h_ml,m_ml,s_ml,h_al,m_al,s_al;
		h_ml=minHour+hour_m.getCurrentItem();
		m_ml=minute_m.getCurrentItem();
		s_ml=second_m.getCurrentItem();
		h_al=minHour+hour_a.getCurrentItem();
		m_al=minute_a.getCurrentItem();
		s_al=second_a.getCurrentItem();
		
		Calendar cal_m = Calendar.getInstance();
		cal_m.set(Calendar.HOUR_OF_DAY, h_ml);
		cal_m.set(Calendar.MINUTE, m_ml);
		cal_m.set(Calendar.SECOND, s_ml);
		cal_m.set(Calendar.MILLISECOND, 0);
		Calendar cal_a = Calendar.getInstance();
		cal_a.set(Calendar.HOUR_OF_DAY, h_al);
		cal_a.set(Calendar.MINUTE, m_al);
		cal_a.set(Calendar.SECOND, s_al);
		cal_a.set(Calendar.MILLISECOND, 0);
		if(cal_m.getTimeInMillis()>=cal_a.getTimeInMillis()){
			T.showShort(context, "开始时间必须小于结束时间!");
		}else{
			selectedCallback(cal_m.getTime(),cal_a.getTime());
			super.dismiss();
		}
	}
	
	/**
	 * setCurrentItem takes a wheel index, so h_m is counted from minHour. With minHour 6, h_m 2
	 * selects hour 8. m_m and s_m are used directly, because their wheels start at 0.
	 */
	private void initWheel_m(int h_m, int m_m,int s_m) {
	    hour_m = (WheelView) mMenuView.findViewById(R.id.hour_m);
		minute_m=(WheelView) mMenuView.findViewById(R.id.minute_m);
		second_m=(WheelView) mMenuView.findViewById(R.id.second_m);
		Log.d("schooltime", "h: " + h_m +" m: " + m_m+" s: " + s_m);
		// The adapter spans minHour..maxHour inclusive; for example, 0..12 gives 13 items. The
		// fourth argument is only stored in the adapter's currentValue field.
		hour_m.setViewAdapter(new NumericAdapter(context, minHour, maxHour, minHour+(maxHour/2)));
		hour_m.setCurrentItem(h_m);
		minute_m.setViewAdapter(new NumericAdapter(context, 0, 59, 59));
		minute_m.setCurrentItem(m_m);
		second_m.setViewAdapter(new NumericAdapter(context, 0, 59, 59));
		second_m.setCurrentItem(s_m);
	}
	
	private void initWheel_a(int h_a, int m_a,int s_a) {
	    hour_a = (WheelView) mMenuView.findViewById(R.id.hour_a);
		minute_a=(WheelView) mMenuView.findViewById(R.id.minute_a);
		second_a=(WheelView) mMenuView.findViewById(R.id.second_a);
		hour_a.setViewAdapter(new NumericAdapter(context, minHour, maxHour, minHour+(maxHour/2)));
		hour_a.setCurrentItem(h_a);
		minute_a.setViewAdapter(new NumericAdapter(context, 0, 59, 59));
		minute_a.setCurrentItem(m_a);
		second_a.setViewAdapter(new NumericAdapter(context, 0, 59, 59));
		second_a.setCurrentItem(s_a);
	}
	
	/*
	 * 校验时间并回调
	 */
	private void saveTime(){
		// Runs the same check and callback as onClick but does not close the window. It also does
		// not zero MILLISECOND, so each Calendar keeps the milliseconds of the moment it was
		// created; the two can then differ slightly even when the wheels match.
		int h_ml,m_ml,s_ml,h_al,m_al,s_al;
		h_ml=minHour+hour_m.getCurrentItem();
		m_ml=minute_m.getCurrentItem();
		s_ml=second_m.getCurrentItem();
		h_al=minHour+hour_a.getCurrentItem();
		m_al=minute_a.getCurrentItem();
		s_al=second_a.getCurrentItem();
		
		Calendar cal_m = Calendar.getInstance();
		cal_m.set(Calendar.HOUR_OF_DAY, h_ml);
		cal_m.set(Calendar.MINUTE, m_ml);
		cal_m.set(Calendar.SECOND, s_ml);
		Calendar cal_a = Calendar.getInstance();
		cal_a.set(Calendar.HOUR_OF_DAY, h_al);
		cal_a.set(Calendar.MINUTE, m_al);
		cal_a.set(Calendar.SECOND, s_al);
		if(cal_m.getTimeInMillis()>=cal_a.getTimeInMillis()){
			T.showShort(context, "开始时间必须小于结束时间!");
		}else{
			selectedCallback(cal_m.getTime(),cal_a.getTime());
		}
	}
	
	/**
	 * Wraps NumericWheelAdapter to give every wheel a fixed text size, color and typeface.
	 */
	private class NumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Current value
		int currentValue;

		/**
		 * Constructor
		 */
		public NumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// "%02d" pads single digits to two places; for example, 5 is drawn as "05".
			super(context, minValue, maxValue, "%02d");

			this.currentValue = current;

			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextColor(0xffd2d2d2);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Holds the index of the last item the wheel asked to draw, which is not necessarily
			// the selected item; selection is read from the WheelView's getCurrentItem.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
