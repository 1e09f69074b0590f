/*
 * Shows a full-screen hour/minute/second picker built from three WheelView columns and reports the
 * chosen time to a registered listener. The constructor inflates the layout, wires the right and
 * left buttons to onClick, and calls initWheel to fill the wheels, starting at the given h, m and
 * s. Confirming reads the wheel positions into a Calendar, passes the resulting Date to
 * OnTimePopupWindow through selectedCallback, and dismisses; cancelling only dismisses. Nothing is
 * stored, so a listener set after confirmation never receives that result.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.wheel.widget.WheelView;
import com.galverex.wheel.widget.adapters.NumericWheelAdapter;
import com.torveren.www.R;

import java.util.Calendar;
import java.util.Date;

public class IflyTek_TimePopupWindow extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private WheelView hour;
	private WheelView minute;
	private WheelView second;
	private Activity context;
	/**
	 * Null until setOnTimePopupWindowClickListener is called; while it stays null,
	 * selectedCallback skips the call and the picked time is dropped.
	 */
	private OnTimePopupWindow mTimePopupWindow=null;
	public IflyTek_TimePopupWindow(Activity context,int h,int m,int s) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_time, null);
		imagebutton_right = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_right);
		imagebutton_left = (ImageButton) mMenuView
				.findViewById(R.id.imagebutton_left);
		mMenuView.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		imagebutton_left.setOnClickListener(this);
		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Touches that no child button handled end here. Returning true consumes them, so taps
			// on empty parts of the full-screen view are swallowed rather than passed on.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				event.getAction();
				return true;
			}
		});
		// Must run after inflation, because initWheel looks the wheels up inside mMenuView.
		initWheel(h, m, s);
	}

	/**
	 * Replaces only the root view's listener, which the constructor set to this popup; the two
	 * buttons keep routing to onClick.
	 */
	public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
		mMenuView.setOnClickListener(itemsOnClick);
	}

	private void selectedCallback(Date date) {
		if (mTimePopupWindow != null) {
			mTimePopupWindow.onTimeClick(date);
		}
	}

	public void setOnTimePopupWindowClickListener(OnTimePopupWindow listener) {
		this.mTimePopupWindow = listener;
	}

	public interface OnTimePopupWindow {
		public void onTimeClick(Date date);
	}

	public void showPopup(View v) {
		// 显示窗口
		this.showAsDropDown(v); // 设置layout在PopupWindow中显示的位置
		this.update();
	}

	@Override
	public void onClick(View v) {
		// Wheel indices equal the displayed values because every adapter starts at 0, so item 14
		// on the hour wheel means hour 14. The root view is also routed here but matches neither
		// branch, so tapping it does nothing.
		if (imagebutton_right == v) {
			int h = hour.getCurrentItem();
			int minu = minute.getCurrentItem();
			int s = second.getCurrentItem();
			// Starts from the current date and time, so only hour, minute and second change: with
			// the wheels at 8, 5 and 0, the Date is today at 08:05:00 and keeps the current
			// milliseconds.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, h);
			calendar.set(Calendar.MINUTE, minu);
			calendar.set(Calendar.SECOND, s);
			selectedCallback(calendar.getTime());

			dismiss();
		} else if (v == imagebutton_left) {
			dismiss();
		}
	}

	/**
	 * Each adapter starts at 0, so setCurrentItem takes the value itself as its index; an h of 23
	 * selects the last hour item.
	 */
	private void initWheel(int h, int m, int s) {
		hour = (WheelView) mMenuView.findViewById(R.id.hour);
		minute = (WheelView) mMenuView.findViewById(R.id.minute);
		second = (WheelView) mMenuView.findViewById(R.id.second);
		hour.setViewAdapter(new NumericAdapter(context, 0, 23,23));
		hour.setCurrentItem(h);
		minute.setViewAdapter(new NumericAdapter(context, 0, 59,59));
		minute.setCurrentItem(m);
		second.setViewAdapter(new NumericAdapter(context, 0, 59,59));
		second.setCurrentItem(s);

	}

	/**
	 * Formats each wheel value with two digits, so 7 is shown as "07", at text size 18 in a
	 * sans-serif face.
	 */
	private class NumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		int currentValue;

		/**
		 * Constructor
		 */
		public NumericAdapter(Context context, int minValue, int maxValue,
				int current) {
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
			// Records the last index the wheel asked to draw, which follows rendering rather than
			// the selected item.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

	}

}
