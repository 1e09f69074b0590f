/*
 * Shows a full-screen transparent popup for choosing the weekdays a schedule repeats on, and works
 * directly on the caller's seven-entry boolean array. Index 0 is Sunday and index 6 is Saturday.
 * Tapping a day row flips its entry in place, and updateData redraws every check mark from the
 * array. Both header buttons call dismiss, which hands the same array to the registered listener
 * before closing. Inside the schedule editing activity, however, dismiss refuses to close while no
 * day is selected.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galverex.mytools.utils.T;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_EditSchedule_Activity;

public class IflyTek_WeekPopupWindow extends PopupWindow implements OnClickListener{
	private String tag = IflyTek_WeekPopupWindow.class.getSimpleName();
	private View mMenuView;
	private Activity context;
	private OnWeekPopupWindowClickListener mWeekClickListener = null;
	/**
	 * Replaced by the constructor argument, so the array edited here is the caller's own object.
	 * The caller therefore sees every toggle even without a listener.
	 */
	private boolean[] weekSelFlag = new boolean[7];
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private LinearLayout linearlayout_sunday;
	private ImageView imageview_sunday;
	private LinearLayout linearlayout_monday;
	private ImageView imageview_monday;
	private LinearLayout linearlayout_tuesday;
	private ImageView imageview_tuesday;
	private LinearLayout linearlayout_wednesday;
	private ImageView imageview_wednesday;
	private LinearLayout linearlayout_thursday;
	private ImageView imageview_thursday;
	private LinearLayout linearlayout_friday;
	private ImageView imageview_friday;
	private LinearLayout linearlayout_saturday;
	private ImageView imageview_saturday;
	
	/**
	 * The array must hold at least seven entries, because updateData and onClick read indexes 0 to
	 * 6.
	 */
	public IflyTek_WeekPopupWindow(Activity context, boolean[] weekSelFlag) {
		super(context);
		this.context = context;
		this.weekSelFlag = weekSelFlag;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_week, null);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		imagebutton_left = 		(ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right =  	(ImageButton) mMenuView.findViewById(R.id.imagebutton_right);
		
		linearlayout_sunday = 	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_sunday);
		imageview_sunday =  	(ImageView) mMenuView.findViewById(R.id.imageview_sunday);
		linearlayout_monday =   (LinearLayout) mMenuView.findViewById(R.id.linearlayout_monday);
		imageview_monday =  	(ImageView) mMenuView.findViewById(R.id.imageview_monday);
		linearlayout_tuesday = 	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_tuesday);
		imageview_tuesday =  	(ImageView) mMenuView.findViewById(R.id.imageview_tuesday);
		linearlayout_wednesday = (LinearLayout) mMenuView.findViewById(R.id.linearlayout_wednesday);
		imageview_wednesday =  	(ImageView) mMenuView.findViewById(R.id.imageview_wednesday);
		linearlayout_thursday = (LinearLayout) mMenuView.findViewById(R.id.linearlayout_thursday);
		imageview_thursday =  	(ImageView) mMenuView.findViewById(R.id.imageview_thursday);
		linearlayout_friday =   (LinearLayout) mMenuView.findViewById(R.id.linearlayout_friday);
		imageview_friday =  	(ImageView) mMenuView.findViewById(R.id.imageview_friday);
		linearlayout_saturday =	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_saturday);
		imageview_saturday =  	(ImageView) mMenuView.findViewById(R.id.imageview_saturday);
		

		// 设置按钮监听
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_sunday.setOnClickListener(this);
		linearlayout_monday.setOnClickListener(this);
		linearlayout_tuesday.setOnClickListener(this);
		linearlayout_wednesday.setOnClickListener(this);
		linearlayout_thursday.setOnClickListener(this);
		linearlayout_friday.setOnClickListener(this);
		linearlayout_saturday.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		
		// 设置弹出窗体的View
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
		
		// mMenuView添加OnTouchListener监听，消费所有触摸事件
		mMenuView.setOnTouchListener(new OnTouchListener() {

			// Returning true marks every touch that reaches the root view as handled, whatever its
			// action; touches on the day rows and buttons go to those children first.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){

				}
				return true;
			}
		});
		// Draws the initial check marks from the passed flags. No listener can be set yet, so
		// nothing is notified here.
		updateData();
	}
	
	/**
	 * Swaps the root view's click listener, which was set to this window above, for the caller's
	 * listener.
	 */
	public void setMyOnClickListener(OnClickListener itemsOnClick){
		mMenuView.setOnClickListener(itemsOnClick);
	}
	
	/**
	 * Always given the left button by dismiss, so the view passed to the listener does not show
	 * which button closed the window.
	 */
	private void selectedCallback(View view) {
		// 调用接口
		if (mWeekClickListener != null) {
			mWeekClickListener.onWeekClick(view, weekSelFlag);
		}
	}
	
	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopup(View parent) {
		// Anchors the popup below the given view, then update reapplies the current window
		// settings.
		this.showAsDropDown(parent);
		this.update();
	}
	
	public void setOnWeekPopupWindowClickListener(OnWeekPopupWindowClickListener listener) {
		mWeekClickListener = listener;
	}

	/**
	 * Sets each day's icon from its flag: the check drawable when the flag is true, and resource 0
	 * when it is false, which leaves the icon empty.
	 */
	private void updateData(){
		imageview_sunday.setImageResource(weekSelFlag[0]? R.drawable.iflytek_choose:0);
		imageview_monday.setImageResource(weekSelFlag[1]? R.drawable.iflytek_choose:0);
		imageview_tuesday.setImageResource(weekSelFlag[2]? R.drawable.iflytek_choose:0);
		imageview_wednesday.setImageResource(weekSelFlag[3]? R.drawable.iflytek_choose:0);
		imageview_thursday.setImageResource(weekSelFlag[4]? R.drawable.iflytek_choose:0);
		imageview_friday.setImageResource(weekSelFlag[5]? R.drawable.iflytek_choose:0);
		imageview_saturday.setImageResource(weekSelFlag[6]? R.drawable.iflytek_choose:0);
	}
	
	/**
	 * Day rows only toggle their flag and redraw. For example, with Monday unset, a tap sets
	 * weekSelFlag[1] to true and shows its check, and a second tap clears it again. Neither header
	 * button toggles anything; both go through dismiss below.
	 */
	@Override
	public void onClick(View v) {
		if(v==imagebutton_left){
			this.dismiss();
		}else if(v==imagebutton_right){
			this.dismiss();
		}else if(v==linearlayout_sunday){
			weekSelFlag[0] = !weekSelFlag[0];
			updateData();
		}else if(v==linearlayout_monday){
			weekSelFlag[1] = !weekSelFlag[1];
			updateData();
		}else if(v==linearlayout_tuesday){
			weekSelFlag[2] = !weekSelFlag[2];
			updateData();
		}else if(v==linearlayout_wednesday){
			weekSelFlag[3] = !weekSelFlag[3];
			updateData();
		}else if(v==linearlayout_thursday){
			weekSelFlag[4] = !weekSelFlag[4];
			updateData();
		}else if(v==linearlayout_friday){
			weekSelFlag[5] = !weekSelFlag[5];
			updateData();
		}else if(v==linearlayout_saturday){
			weekSelFlag[6] = !weekSelFlag[6];
			updateData();
		}
	}
	
	/**
	 * In the schedule editing activity, all seven flags being false blocks closing and shows a
	 * prompt instead, so the popup stays up until at least one day is chosen. In any other
	 * activity the listener is called and the window closes with whatever flags are set, even
	 * none.
	 */
	@Override
	public void dismiss() {
		if(context instanceof IFlyTek_EditSchedule_Activity){
			if (!weekSelFlag[0] && !weekSelFlag[1] && !weekSelFlag[2]
					&& !weekSelFlag[3] && !weekSelFlag[4] && !weekSelFlag[5]
					&& !weekSelFlag[6]) {
				T.showShort(context, "亲，您还没有选择重复日期哦");
			}else{
				selectedCallback(imagebutton_left);
				super.dismiss();
			}
		}else{
			selectedCallback(imagebutton_left);
			super.dismiss();
		}
	}
	

	/**
	 * Receives the view and the flag array itself, in Sunday-to-Saturday order, not a copy.
	 */
	public interface OnWeekPopupWindowClickListener {
		void onWeekClick(View v, boolean[] weekSelFlag);
	}
}
