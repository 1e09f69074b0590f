/*
 * Builds a window-sized popup of six wheels (year, month, day, hour, minute, second) positioned
 * from the constructor's arguments, and reports the chosen moment only if it lies after the
 * current time. The constructor wires the two header buttons, then initWheel_ymd and initWheel_hms
 * attach adapters and starting positions. Turning the year or month wheel calls updateDays, which
 * rebuilds the day range and clamps the selected day. The right button turns the wheel positions
 * back into a Calendar through the shared startYear offset and passes the Date to the listener
 * from setOnDateTimePopupWindowClickListener. The left button only dismisses.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.T;
import com.galverex.wheel.widget.OnWheelChangedListener;
import com.galverex.wheel.widget.WheelView;
import com.galverex.wheel.widget.adapters.ArrayWheelAdapter;
import com.galverex.wheel.widget.adapters.NumericWheelAdapter;
import com.torveren.www.R;

import java.util.Calendar;
import java.util.Date;

public class IflyTek_DateAndTimePopupWindow extends PopupWindow implements View.OnClickListener
{
	private Activity context;
	private View mMenuView;
	private WheelView year,month,day;
	private WheelView hour,minute,second;
	/**
	 * startYear is the year at item 0 of the year wheel. Initialization, updateDays and onClick
	 * all add or subtract it, so changing it shifts all three together. endYear is set at
	 * initialization to the current year plus ten.
	 */
	private int startYear=1900,endYear;
	/**
	 * yr is a full year between startYear and endYear; for example, yr equal to startYear selects
	 * item 0. mun is zero-based (0 shows "01"), date counts from 1, and h, min and s are plain
	 * values 0-23 and 0-59.
	 */
	public IflyTek_DateAndTimePopupWindow(Activity context,int yr,int mun,int date,int h,int min,int s) 
	{
		
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView=inflater.inflate(R.layout.iflytek_popupmenu_date_time, null);

		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		mMenuView.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		imagebutton_left.setOnClickListener(this);

		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可获得焦点
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		
		//mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning true swallows touches that reach the backdrop itself; wheels and buttons
			// handle their own touches first.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		initWheel_ymd(yr,mun, date);
		initWheel_hms(h, min, s);


		
		
	}
	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	public void showPopup(View v)
	{
		showAsDropDown(v);
		update();
	}
	/** 回调函数	 */
	private void selectedCallback(Date date) 
	{
		if (null != mDatePopupWindow) 
		{
			mDatePopupWindow.onDateTimeClick(date);
		}
	}
	private OnDateTimePopupWindow mDatePopupWindow=null;
	public void setOnDateTimePopupWindowClickListener(OnDateTimePopupWindow li)
	{
		mDatePopupWindow=li;
	}
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	@Override
	public void onClick(View v) 
	{
		if(imagebutton_right==v)
		{
			// Positions become values: the year item plus startYear and the month item plus one.
			// dy stays the zero-based day item. Hours, minutes and seconds equal their items
			// because those wheels start at 0.
			int yr=year.getCurrentItem()+startYear;
			int mn=month.getCurrentItem()+1;
			int dy=day.getCurrentItem();
			int hr=hour.getCurrentItem();
			int m=minute.getCurrentItem();
			int s=second.getCurrentItem();
			// getInstance starts at the current moment, so its milliseconds stay in the result
			// after the six fields are set.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.YEAR,yr);
			// MONTH and the day item are both zero-based, hence mn-1 and dy+1. For example, month
			// item 1 and day item 27 give February 28.
			calendar.set(Calendar.MONTH, mn-1);
			calendar.set(Calendar.DATE, dy+1);
			calendar.set(Calendar.HOUR_OF_DAY, hr);
			calendar.set(Calendar.MINUTE, m);
			calendar.set(Calendar.SECOND, s);
			// calendar2 is taken after calendar, so choosing the current second gives c<=0 and is
			// rejected; only a later moment passes.
			Calendar calendar2=Calendar.getInstance();
			int c=calendar.compareTo(calendar2);
			if(c<=0)
			{
				// The toast says the chosen date/time has already passed; the popup stays open so
				// the wheels can be adjusted.
				T.showShort(context, "当前选择的日期/时间已过期");
			}else
			{
				selectedCallback(calendar.getTime());
				dismiss();
			}
			
		}else if(v==imagebutton_left)
		{
			dismiss();
		}
	}
	  private void initWheel_ymd(int yr,int mon,int d) 
	  {
			Calendar calendar = Calendar.getInstance();
		
			year = (WheelView) mMenuView.findViewById(R.id.year);		
			month = (WheelView) mMenuView.findViewById(R.id.month);
			day = (WheelView) mMenuView.findViewById(R.id.day);
			// One listener serves both year and month because either can change the month length,
			// for example February in a leap year.
			OnWheelChangedListener listener=new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) 
				{
					updateDays(year, month, day);
				}
			};
			int curYear = calendar.get(Calendar.YEAR);
			endYear=curYear+10;

			year.setViewAdapter(new DateNumericAdapter(context, startYear, endYear, 0));
			year.setCurrentItem(yr-startYear);
			// Listeners are attached only after the starting setCurrentItem calls, so positioning
			// year and month cannot run updateDays before the day wheel has an adapter. updateDays
			// is then called once directly below.
			year.addChangingListener(listener);
			

			// month
			int curMonth = calendar.get(Calendar.MONTH);
			String months[] = new String[] { "01", "02", "03", "04", "05",
					"06", "07", "08", "09", "10", "11", "12" };
			month.setViewAdapter(new DateArrayAdapter(context, months, curMonth));
			month.setCurrentItem(mon);

			month.addChangingListener(listener);

			// day
			updateDays(year, month, day);
			// The day wheel holds values 1..maxDays, so day d sits at item d-1.
			day.setCurrentItem(d-1);
	  }
	  private void initWheel_hms(int h,int m,int s) 
	  {
		hour = (WheelView) mMenuView.findViewById(R.id.hour);		
		minute = (WheelView) mMenuView.findViewById(R.id.minute);
		second = (WheelView) mMenuView.findViewById(R.id.second);
		// hour
		hour.setViewAdapter(new NumericAdapter(context, 0, 23,23));
		hour.setCurrentItem(h);

		minute.setViewAdapter(new NumericAdapter(context, 0, 59,59));
		minute.setCurrentItem(m);
		
		second.setViewAdapter(new NumericAdapter(context, 0, 59,59));
		second.setCurrentItem(s);
	}
	 
	  /**
		 * Updates day wheel. Sets max days according to selected month and year
		 */
		private void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			// avoid rolling into the next month when today's day exceeds the selected month's length
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, startYear
					+ year.getCurrentItem());
			calendar.set(Calendar.MONTH, month.getCurrentItem());

			// Example: February gives 29 in a leap year and 28 otherwise; April gives 30.
			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays,
					calendar.get(Calendar.DAY_OF_MONTH) - 1));
			// Clamps the old day to the new month length. If the wheel was on item 30 (the 31st)
			// and April is chosen, curDay = min(30, 31) = 30, and the wheel moves to item 29, the
			// 30th.
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);
		}
		

		  /**
		   * Adapter for numeric wheels.
		   */
		  private class NumericAdapter extends NumericWheelAdapter {
		    int currentItem;
		    int currentValue;

		    public NumericAdapter(Context context,int minValue, int maxValue, int current) {
		      // %02d pads single digits, so 5 shows as 05.
		      super(context,minValue, maxValue,"%02d");
		      currentValue = current;
		      setTextSize(18);
		    }

		    @Override
		    protected void configureTextView(TextView view)
		    {
		      super.configureTextView(view);
		      view.setTextColor(0xFFD2D2D2);
		      view.setTypeface(Typeface.SANS_SERIF);
		    }

		    @Override
		    public View getItem(int index, View cachedView, ViewGroup parent)
		    {
		      currentItem = index;
		      return super.getItem(index, cachedView, parent);
		    }
		  }
		  
		  /**
		   * Adapter for numeric wheels.
		   */
		  private class DateNumericAdapter extends NumericWheelAdapter {
		    int currentItem;
		    int currentValue;

		    public DateNumericAdapter(Context context,int minValue, int maxValue, int current) {
		      super(context,minValue, maxValue,"%02d");
		      currentValue = current;
		      setTextSize(18);
		    }

		    @Override
		    protected void configureTextView(TextView view)
		    {
		      super.configureTextView(view);
		      view.setTextColor(0xFFD2D2D2);
		      view.setTypeface(Typeface.SANS_SERIF);
		    }

		    @Override
		    public View getItem(int index, View cachedView, ViewGroup parent)
		    {
		      currentItem = index;
		      return super.getItem(index, cachedView, parent);
		    }
		  }
		  
		  
		  
		  
		  /**
			 * Adapter for string based wheel.
			 */
			private class DateArrayAdapter extends ArrayWheelAdapter<String> {
				int currentItem;
				int currentValue;

				public DateArrayAdapter(Context context, String[] items, int current) {
					super(context, items);
					this.currentValue = current;
					setTextSize(18);
				}

				@Override
				protected void configureTextView(TextView view) {
					super.configureTextView(view);
					view.setTextColor(0xFFD2D2D2);
					view.setTypeface(Typeface.SANS_SERIF);
				}

				@Override
				public View getItem(int index, View cachedView, ViewGroup parent) {
					currentItem = index;
					
					return super.getItem(index, cachedView, parent);
				}
			}
			
			
			
		/**
		 * Called only with a moment later than when the right button was pressed; never on
		 * rejection or cancel.
		 */
		public interface OnDateTimePopupWindow
		{
			  void onDateTimeClick(Date date);
		}

}
