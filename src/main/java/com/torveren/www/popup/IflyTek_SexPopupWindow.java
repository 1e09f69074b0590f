/*
 * Shows a popup with two choice rows and passes whichever registered view was clicked to an
 * OnSexPopupWindowClickListener before closing. The choice is not converted to a value; the
 * listener gets the View and must tell the rows apart itself. The two constructors differ only in
 * three ways: window height, whether imagebutton_right is hidden when owner is "0", and the order
 * of setup steps. The touch listener on the root consumes every touch that reaches the root
 * itself.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torveren.www.R;

/*
 * 性别选择弹出菜单
 */
public class IflyTek_SexPopupWindow extends PopupWindow implements OnClickListener {

	private String tag = IflyTek_SexPopupWindow.class.getSimpleName();
	private View mMenuView;
	private Activity context;
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private LinearLayout linearlayout_man;
	private LinearLayout linearlayout_woman;
	
	private OnSexPopupWindowClickListener mSexClickListener = null;
	
	/**
	 * Uses WRAP_CONTENT height, so the window is only as tall as the layout needs; the owner
	 * constructor uses MATCH_PARENT instead.
	 */
	public IflyTek_SexPopupWindow(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//加载布局
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_sex, null);
		setInputMethodMode(this.INPUT_METHOD_NEEDED);
		//解决被键盘遮挡问题
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	
		//关联控件
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		// imagebutton_right is looked up but never given a click listener in either constructor;
		// the owner constructor only changes its visibility.
		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		linearlayout_man=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_man);
		linearlayout_woman=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_woman);
		
		//设置按钮监听
		imagebutton_left.setOnClickListener(this);
		linearlayout_man.setOnClickListener(this);
		linearlayout_woman.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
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

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				// Returning true ends handling of a touch that reaches the root itself. The root's
				// click listener, whether this popup or one set by setMyOnClickListener, is
				// therefore not triggered by touches on empty space. Touches on imagebutton_left
				// and the two rows are taken by those child views first.
				return true;
			}
		});
		
	}
	
	/**
	 * Same setup as the first constructor, except the window fills the parent's height and the
	 * right button may be hidden depending on owner.
	 */
	public IflyTek_SexPopupWindow(Activity context,String owner) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//加载布局
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_sex, null);
		setInputMethodMode(this.INPUT_METHOD_NEEDED);
		//解决被键盘遮挡问题
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	
		//关联控件
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		linearlayout_man=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_man);
		linearlayout_woman=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_woman);
		
		//设置按钮监听
		imagebutton_left.setOnClickListener(this);
		linearlayout_man.setOnClickListener(this);
		linearlayout_woman.setOnClickListener(this);
		
		//owner为"0"时隐藏右侧按钮
		if("0".compareTo(owner) == 0){
			// compareTo gives zero only when owner is exactly "0"; a null owner throws
			// NullPointerException. INVISIBLE keeps the button's space, so the rest of the header
			// does not shift.
			imagebutton_right.setVisibility(View.INVISIBLE);
		}
		
		mMenuView.setOnClickListener(this);
		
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

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Replaces this popup as the root's click listener. Because the touch listener consumes root
	 * touches, this listener fires only through a programmatic performClick.
	 */
	public void setMyOnClickListener(OnClickListener itemsOnClick){
		
		mMenuView.setOnClickListener(itemsOnClick);
		
	}
	
	// 按钮回调接口
	private void selectedCallback(View view){
		
		// With no listener set, onClick still closes the window, so the click is simply lost.
		if(mSexClickListener != null){
			
			mSexClickListener.onSexClick(view);
			
		}
		
	}
	
	/**
	 * Anchors the window below v, then update() applies the attributes set in the constructor to
	 * the window that is showing.
	 */
	public void showPopup(View v){
		
		showAsDropDown(v);
		update();
		
	}
	
	// 接口声明
	public interface OnSexPopupWindowClickListener{
		
		void onSexClick(View view);
		
	}

	// 其它地方调用的setter方法
	public void setOnSexPopupWindowClickListener(OnSexPopupWindowClickListener listener){
		
		mSexClickListener = listener;
		
	}
	
	// 回调点击的控件并关闭window
	@Override
	public void onClick(View v) {
		
		// Nothing here branches on which view was clicked. imagebutton_left, either row or the
		// root are all handed to the listener, and the window always closes afterwards, even after
		// the left button.
		selectedCallback(v);
		dismiss();
		
	}
}
