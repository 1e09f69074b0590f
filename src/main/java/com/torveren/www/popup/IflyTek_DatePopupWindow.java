/*
 * Full-screen popup with a transparent background and three wheels for year, month and day. Only
 * the right button reports a date, through OnDatePopupWindow; the left button just dismisses. The
 * constructor inflates the layout, wires the clicks, and then calls initWheel, which sets the
 * adapters and positions. A change on the year or month wheel calls updateDays, which rebuilds the
 * day adapter so the day wheel always matches the month's length. onClick reads the three wheel
 * positions back into a Calendar.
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

import com.galverex.wheel.widget.OnWheelChangedListener;
import com.galverex.wheel.widget.WheelView;
import com.galverex.wheel.widget.adapters.ArrayWheelAdapter;
import com.galverex.wheel.widget.adapters.NumericWheelAdapter;
import com.torveren.www.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker popup (year, month, day) for the day whose positions are shown.
 */
public class IflyTek_DatePopupWindow extends PopupWindow implements View.OnClickListener
{
	private Activity context;
	private View mMenuView;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private WheelView year,month,day;
	/**
	 * Year wheel index is year minus startYear; the last year is the current one.
	 */
	private int startYear=1900,endYear;
	/**
	 * Stays null until a listener is set; selectedCallback skips the call while it is null.
	 */
	private OnDatePopupWindow mDatePopupWindow=null;

	/**
	 * yr is a full year, mon a zero-based month (0 is January), d a 1-based day.
	 */
	public IflyTek_DatePopupWindow(Activity context,int yr,int mon,int d)
	{
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView=inflater.inflate(R.layout.iflytek_popupmenu_datepicker, null);

		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		// A click that is neither of the two buttons matches no branch in onClick and does
		// nothing.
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
		// Alpha is 0, so whatever lies behind the full-screen popup shows through around the
		// picker.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		//mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true marks every touch on the root view as handled.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Runs last, because initWheel finds the wheels inside mMenuView, which is inflated above.
		initWheel(yr, mon, d);
	}

	public void setOnDatePopupWindowClickListener(OnDatePopupWindow li)
	{
		mDatePopupWindow=li;
	}

	public interface OnDatePopupWindow
	{
		void onDateClick(Date date);
	}

	/** 回调函数	 */
	private void selectedCallback(Date date)
	{
		if (null != mDatePopupWindow)
		{
			mDatePopupWindow.onDateClick(date);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Compares references: v is matched against the two buttons found in the constructor.
		if(imagebutton_right==v)
		{
			// getInstance starts from now, so the reported Date keeps the current time of day;
			// only year, month and day are replaced.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.DATE, 1);
			// Maps wheel positions back to values. Year index i is 1900 + i, the month index is
			// already Calendar's zero-based month, and day index 0 is the 1st.
			calendar.set(Calendar.YEAR, year.getCurrentItem()+startYear);
			calendar.set(Calendar.MONTH, month.getCurrentItem());
			calendar.set(Calendar.DATE, day.getCurrentItem()+1);
			// The callback runs before dismiss, so the listener is called while the popup is still
			// showing.
			selectedCallback(calendar.getTime());
			dismiss();
		}else if(v==imagebutton_left)
		{
			dismiss();
		}
	}

	private void initWheel(int yr,int mon,int d)
	{
		Calendar calendar = Calendar.getInstance();
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		// Changing year or month resizes the day wheel.
		OnWheelChangedListener listener=new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateDays();
			}
		};
		// The wheel ends at the current year, or at yr if yr is later, so a future yr still has a
		// position. If the current year is Y and yr is Y+2, the wheel runs to Y+2.
		endYear=Math.max(calendar.get(Calendar.YEAR), yr);

		year.setViewAdapter(new DateNumericAdapter(context, startYear, endYear));
		// The index is yr minus 1900, matching the adapter's first value.
		year.setCurrentItem(yr-startYear);
		year.addChangingListener(listener);

		// Position 0 is "01", so a wheel index is exactly the zero-based month Calendar expects.
		String months[] = new String[] { "01", "02", "03", "04", "05",
				"06", "07", "08", "09", "10", "11", "12" };
		month.setViewAdapter(new DateArrayAdapter(context, months));
		month.setCurrentItem(mon);
		month.addChangingListener(listener);

		// Must run after the year and month positions are set, because it reads them to size the
		// day wheel. The day is placed afterwards so that d-1 is checked against the right length.
		updateDays();
		// d is 1-based, so d 15 becomes index 14.
		day.setCurrentItem(d-1);
	}

	/**
	 * Sets the day wheel to the length of the selected month, keeping the day where it fits.
	 */
	private void updateDays()
	{
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set first so that a short target month cannot overflow. Starting from the 31st,
		// setting February would otherwise roll into March and return March's length.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, startYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Leap years count: February gives 29 when the year wheel shows a leap year, and 28
		// otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the selected day when it fits and clamps it otherwise; for example, day 31 in
		// April becomes 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		// A new adapter is created on each call, which resets the wheel, so the next line restores
		// the clamped position.
		day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays));
		day.setCurrentItem(curDay - 1);
	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context,int minValue, int maxValue) {
			// "%02d" pads to two digits, so 5 shows as 05, while four-digit years are unchanged.
			super(context,minValue, maxValue,"%02d");
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			// Same colour and typeface as DateArrayAdapter, so all three wheels look alike.
			view.setTextColor(0xFFD2D2D2);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	/**
	 * Adapter for string based wheel.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		public DateArrayAdapter(Context context, String[] items) {
			super(context, items);
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			// Matches DateNumericAdapter's styling so the month wheel looks the same as the number
			// wheels.
			super.configureTextView(view);
			view.setTextColor(0xFFD2D2D2);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
}
