/*
 * Shows a full-screen transparent popup with six volume rows and sends the tapped level to the
 * server. A tap on a row calls RequestSetVolLevel, which POSTs the user id, the default watch id
 * and the level through the app's shared HTTP client. Only a reply with status 200 makes the
 * window notify its listener with that level and close; any other outcome reports a failure and
 * leaves it open. The left header button closes the window without sending any request.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_Watchsetup_Activity;

public class IflyTek_WatchVolSetPopupWindow extends PopupWindow implements OnClickListener{
	private String tag = IflyTek_WatchVolSetPopupWindow.class.getSimpleName();
	private View mMenuView;
	/**
	 * Typed as the watch setup activity; it is used to look up the login result and as the context
	 * for failure messages.
	 */
	private IFlyTek_Watchsetup_Activity context;
	/**
	 * Stays null until setOnWatchVolSetPopupWindowClickListener is called; selectedCallback skips
	 * the notification while it is null.
	 */
	private OnWatchVolSetPopupWindowClickListener mWatchVolSetClickListener = null;
	private ImageButton imagebutton_left;
	private ImageButton imagebutton_right;
	private LinearLayout linearlayout_vol6;
	private LinearLayout linearlayout_vol5;
	private LinearLayout linearlayout_vol4;
	private LinearLayout linearlayout_vol3;
	private LinearLayout linearlayout_vol2;
	private LinearLayout linearlayout_vol1;
	
	public IflyTek_WatchVolSetPopupWindow(IFlyTek_Watchsetup_Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent view; every view looked up below is searched for inside this
		// tree.
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_watchvolset, null);
		// Lets the soft keyboard appear with the popup, and pans the window instead of resizing it
		// when the keyboard opens.
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		imagebutton_left = 		(ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right =  	(ImageButton) mMenuView.findViewById(R.id.imagebutton_right);
		linearlayout_vol6 = 	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol6);
		linearlayout_vol5 =   	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol5);
		linearlayout_vol4 = 	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol4);
		linearlayout_vol3 =   	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol3);
		linearlayout_vol2 = 	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol2);
		linearlayout_vol1 =   	(LinearLayout) mMenuView.findViewById(R.id.linearlayout_vol1);

		// 设置按钮监听
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_vol6.setOnClickListener(this);
		linearlayout_vol5.setOnClickListener(this);
		linearlayout_vol4.setOnClickListener(this);
		linearlayout_vol3.setOnClickListener(this);
		linearlayout_vol2.setOnClickListener(this);
		linearlayout_vol1.setOnClickListener(this);
		// The root view also routes its clicks here; onClick ignores any view that matches none of
		// its branches.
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
			// action; touches on the rows and buttons go to those children first.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){

				}
				return true;
			}
		});
	}
	
	/**
	 * Replaces the root view's click listener, which the constructor set to this window, with the
	 * caller's listener.
	 */
	public void setMyOnClickListener(OnClickListener itemsOnClick){
		mMenuView.setOnClickListener(itemsOnClick);
	}
	
	/**
	 * Called only from a successful reply, after the server has accepted the level.
	 */
	private void selectedCallback(int volLevel) {
		// 调用接口
		if (mWatchVolSetClickListener != null) {
			mWatchVolSetClickListener.onWatchVolSetClick(volLevel);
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
	
	public void setOnWatchVolSetPopupWindowClickListener(OnWatchVolSetPopupWindowClickListener listener) {
		mWatchVolSetClickListener = listener;
	}

	/**
	 * Views are matched by identity. Each row sends its own level, from 6 for linearlayout_vol6
	 * down to 1 for linearlayout_vol1.
	 */
	@Override
	public void onClick(View v) {
		if(imagebutton_left==v){
			this.dismiss();
		}else if(linearlayout_vol6==v){
			RequestSetVolLevel(6);
		}else if(linearlayout_vol5==v){
			RequestSetVolLevel(5);
		}else if(linearlayout_vol4==v){
			RequestSetVolLevel(4);
		}else if(linearlayout_vol3==v){
			RequestSetVolLevel(3);
		}else if(linearlayout_vol2==v){
			RequestSetVolLevel(2);
		}else if(linearlayout_vol1==v){
			RequestSetVolLevel(1);
		}
	}
	
	/**
	 * The level is final so that the anonymous callback can still read it after the request
	 * finishes. Every body value is sent as a string: level 4 becomes "4", and the watch id is
	 * turned into text by concatenation with an empty string.
	 */
	private void RequestSetVolLevel(final int vollevel){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid",App.getInstance().getLoginResult(context).getUserid());
		params.addBodyParameter("watchId",""+IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().getWatchId());
		params.addBodyParameter("token","");
		params.addBodyParameter("level",""+vollevel); 
		Log.d(tag,"vollevel:"+vollevel);
		
		// The request runs asynchronously, so this method returns at once and the window stays
		// open until one of the callbacks below acts.
		App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,"http://api.example/v1/device/setVolume.gz", params,new MyRequestCallBack<String>() {  
	        @Override
			public void onStart() {
	        }  
	 
	        @Override
			public void onLoading(long total, long current, boolean isUploading) {  
	 
	        }  
	  
	        // A null reply, or any status other than 200, only reports a failure and leaves the
	        // window open for another try. On 200 the listener is told first, and the window is
	        // closed afterwards.
	        @Override
			public void onSuccess(ResponseInfo<String> responseInfo){
	        	
		        Log.d(tag, "onSuccess,responseInfo" + responseInfo);
				if (responseInfo == null) {
					T.showShort(context, "音量设置失败");
				} else {
					Log.d(tag, "onSuccess,result" + responseInfo.result);
					Log.d(tag, "onSuccess,statusCode" + responseInfo.statusCode);
					if (responseInfo.statusCode != 200) {
						T.showShort(context, "音量设置失败");
					} else {
						selectedCallback(vollevel);
						// Qualified with the outer class because a bare this here would be the
						// callback object.
						IflyTek_WatchVolSetPopupWindow.this.dismiss();
					}
				}
	        }
	        
	        @Override  
	        public void onFailure(HttpException error, String msg) {  
	        	// Network or request errors also leave the window open, after the failure text is
	        	// handed to T.showShort.
	        	super.onFailure(error, msg);
		        Log.d(tag, "onFailure,msg" + msg);
				T.showShort(context, "音量设置失败");
	        }  
	    });  
	}
	
	/**
	 * Implemented by the caller to learn which level, from 1 to 6, the server accepted.
	 */
	public interface OnWatchVolSetPopupWindowClickListener {
		void onWatchVolSetClick(int volLevel);
	}
}
