/*
 * Shows a full-screen popup with three rows that report a radius of 2, 5 or 10 to a registered
 * listener and then close the window. Every button, row and the root view send their clicks to the
 * one onClick here, which maps the clicked row to its number and passes it on through
 * selectedCallback. getCurrentRadius takes a text label and shows only the matching row's check
 * image, so the rows can mark the current value before the window opens.
 */
package com.torveren.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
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

import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_DianZiWeiLanActivity_Edit;

/*
 * 电子围栏半径设置弹出菜单
 */
public class IflyTek_RadiusSetupPopupWindow extends PopupWindow implements OnClickListener {

	private String tag = IflyTek_RadiusSetupPopupWindow.class.getSimpleName();
	private View mMenuView;
	private IFlyTek_DianZiWeiLanActivity_Edit context;
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private LinearLayout linearlayout_10;
	private LinearLayout linearlayout_40;
	private LinearLayout linearlayout_100;
	private ImageView imageview_10;
	private ImageView imageview_40;
	private ImageView imageview_100;
	
	private OnRadiusPopupWindowClickListener mRadiusClickListener = null;
	
	/**
	 * Each findViewById below expects the inflated layout to hold that id; a missing id returns
	 * null, and the setOnClickListener calls that follow would then throw.
	 */
	public IflyTek_RadiusSetupPopupWindow(IFlyTek_DianZiWeiLanActivity_Edit context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//加载布局
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_radius_setup, null);
		setInputMethodMode(this.INPUT_METHOD_NEEDED);
		//解决被键盘遮挡问题
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		//关联控件
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		linearlayout_10=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_10);
		linearlayout_40=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_40);
		linearlayout_100=(LinearLayout)mMenuView.findViewById(R.id.linearlayout_100);
		imageview_10=(ImageView)mMenuView.findViewById(R.id.imageview_10);
		imageview_40=(ImageView)mMenuView.findViewById(R.id.imageview_40);
		imageview_100=(ImageView)mMenuView.findViewById(R.id.imageview_100);
		
		//设置按钮监听
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_10.setOnClickListener(this);
		linearlayout_40.setOnClickListener(this);
		linearlayout_100.setOnClickListener(this);
		// A view holds a single click listener, so setMyOnClickListener later replaces this
		// registration on the root.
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
		
		// 点击外部不关闭弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				// Returning false leaves the touch to the root's click listener: this popup's onClick
				// ignores the root, so a tap outside the rows does not close the window, and a
				// listener set with setMyOnClickListener fires. The rows and buttons still take
				// their own clicks first.
				return false;
			}
		});
		
	}
	
	/**
	 * Compares content with three exact labels and shows only the matching check image. For
	 * example, "约5公里" shows imageview_40 and hides the other two. Any other text leaves all three
	 * as they were, and a null content throws NullPointerException from equals.
	 */
	public void getCurrentRadius(String content){
		Log.d("testestes",content);
		if(content.equals("约2公里")){
			imageview_10.setVisibility(View.VISIBLE);
			imageview_40.setVisibility(View.INVISIBLE);
			imageview_100.setVisibility(View.INVISIBLE);
		}else if(content.equals("约5公里")){
			imageview_10.setVisibility(View.INVISIBLE);
			imageview_40.setVisibility(View.VISIBLE);
			imageview_100.setVisibility(View.INVISIBLE);
		}else if(content.equals("约10公里")){
			imageview_10.setVisibility(View.INVISIBLE);
			imageview_40.setVisibility(View.INVISIBLE);
			imageview_100.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces this popup as the root's click listener; the rows and buttons keep theirs.
	 */
	public void setMyOnClickListener(OnClickListener itemsOnClick){
		
		mMenuView.setOnClickListener(itemsOnClick);
		
	}
	
	// 按钮回调接口
	private void selectedCallback(View view,int radius){
		
		// With no listener set, a row click still closes the window in onClick, but no one learns
		// which radius was picked.
		if(mRadiusClickListener != null){
			
			mRadiusClickListener.onRadiusClick(view,radius);
			
		}
		
	}
	
	/**
	 * Anchors the window below v; update() then applies the attributes set in the constructor to
	 * the window that is showing.
	 */
	public void showPopup(View v){
		
		showAsDropDown(v);
		update();
		
	}
	
	// 接口声明
	public interface OnRadiusPopupWindowClickListener{
		
		void onRadiusClick(View view,int radius);
		
	}

	// 其它地方调用的setter方法
	public void setOnRadiusPopupWindowClickListener(OnRadiusPopupWindowClickListener listener){
		
		mRadiusClickListener = listener;
		
	}
	
	// 处理点击，选择半径后回调并关闭window
	@Override
	public void onClick(View v) {
		
		//关闭
		if(imagebutton_left == v){
			// Closes without a callback, so the listener is not told about a cancel.
			// imagebutton_right and the root match none of these branches, so clicks on them do
			// nothing here.
			dismiss();
		}else if(linearlayout_10 == v){
			// Each row maps to one number: linearlayout_10 gives 2, linearlayout_40 gives 5 and
			// linearlayout_100 gives 10. This is the same pairing getCurrentRadius uses for its
			// labels. The callback runs before dismiss(), while the window is still showing.
			selectedCallback(v,2);
			dismiss();
		}else if(linearlayout_40 == v){
			selectedCallback(v,5);
			dismiss();
		}else if(linearlayout_100 == v){
			selectedCallback(v,10);
			dismiss();
		}
		
	}
}
