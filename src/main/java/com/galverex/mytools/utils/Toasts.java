/*
 * Shows messages as a standard toast, as a toast with an icon, or as a dismissible banner added
 * straight to the window manager. The banner's view, window manager, handler, timeout runnable and
 * isShow flag live in static fields. Each toastPush call tears down any current banner and its
 * pending timeout before adding a new one, so these calls keep at most one banner on screen.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torveren.www.R;

/************************************************************************
* toast工具
************************************************************************/
public class Toasts{
	
	
	private static View view;
	private static Handler mainHandler;
	private static Runnable r;
	/**
	 * True while the banner is added. Every removal path checks it together with getParent() so
	 * the view is not removed twice.
	 */
	private static boolean isShow = false;
	private static WindowManager wm;
	
	/**
	 * 显示Toast
	 * @param context
	 * @param content 需要显示的内容
	 */
	public static void toast(Context context,String content){
		toast(context,content,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,Toast.LENGTH_SHORT);
	}
	
	/**
	 * 显示Toast
	 * @param context
	 * @param content 显示内容
	 * @param duration toast持续时间
	 */
	public static void toastEx(Context context,String content,int duration){
		toast(context,content,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,duration);
	}
	
	public interface OnToastPushCallBack{
		public void toastPush();
	}
	public static void toastPush(Context ctx,String content,Handler handler,final OnToastPushCallBack toastPushCB){
		// Replaces a visible banner: removes it and cancels its pending 6-second timeout. The
		// handler argument must be non-null because postDelayed is called on it.
		if(isShow&&view.getParent()!=null){
			wm.removeView(view);
			mainHandler.removeCallbacks(r);
			isShow = false;
		}
		wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		
		view = LayoutInflater.from(ctx).inflate(R.layout.toast_item_push, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_text);
		textView.setText(content);
		ImageView imgView = (ImageView)view.findViewById(R.id.toast_cancel);
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel icon dismisses without the callback. The timeout stays posted but
				// finds isShow false and does nothing.
				if(isShow&&view.getParent()!=null){
					wm.removeView(view);
					isShow = false;
				}
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the text dismisses the banner and then runs the caller's callback.
				if(isShow&&view.getParent()!=null){
					wm.removeView(view);
					isShow = false;
					toastPushCB.toastPush();
				}
			}
		});
		
		// The banner is a system alert window that takes no focus and lets outside touches pass
		// through. It spans the full screen width, is 40dp tall and sits 44dp below the top.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = LocalDisplay.SCREEN_WIDTH_PIXELS;
		wmParams.height = LocalDisplay.dip2px(ctx, 40);
		wmParams.gravity = Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = LocalDisplay.dip2px(ctx,44);
		
		wm.addView(view, wmParams);
		isShow = true;
		
		mainHandler = handler;
		r = new Runnable() {
			
			@Override
			public void run() {
				if(isShow&&view.getParent()!=null){
					wm.removeView(view);
					isShow = false;
				}
			}
		};
		// Auto-dismisses after 6000 ms on the caller's handler. The runnable is kept in r so a
		// later call can cancel it.
		mainHandler.postDelayed(r, 6000);
	}
	private static void toast(Context context,String content,int gravity,int duration){
		View view = LayoutInflater.from(context).inflate(R.layout.toast_item, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_text);
		textView.setText(content);
		
		Toast toast = new Toast(context);
		// The duration goes straight to setDuration.
		toast.setDuration(duration);
		// Shown 200 px from the bottom-centred gravity used by both public wrappers.
		toast.setGravity(gravity, 0, 200);
		toast.setView(view);
		toast.show();
	}
	
	public static void toast(Context context,int id,String content){
		View view = LayoutInflater.from(context).inflate(R.layout.toast_item2, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_text);
		ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
		// id is a drawable resource set as the image's background. This toast is always short and
		// centred.
		imageView.setBackgroundResource(id);
		textView.setText(content);
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}
}
