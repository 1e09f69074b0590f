/*
 * Abstract base for custom-drawn views that keep their own geometry in public x, y, width and
 * height fields, taken from a Rectangle. It casts the context to the app's base activity and reads
 * the default display's metrics once, at construction. Subclasses must implement cleanUp and may
 * override the empty key, pointer and long-press hooks. An active flag is switched by onActive and
 * onLostActive, and a tab index is stored alongside it.
 */
package com.torveren.www.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.torveren.www.Iflytek_BaseActivity;

public abstract class Control extends View {

	protected Display mDisplay = null;
	protected DisplayMetrics mDisplayMetrics = null;
	protected Iflytek_BaseActivity application;
	
	public int width;
	public int height;
	public int x;
	public int y;
	public int beginY;
	
	public boolean isFocus;
	public boolean visible;
	
	protected int tabIndex = 0;
	protected boolean isActive = false;
	public Rectangle rect = null;
	
	
	public Control(Context context) {
		super(context);
		
		// This cast throws ClassCastException unless the context is an Iflytek_BaseActivity, so a
		// control can only be built from that activity type.
		application = (Iflytek_BaseActivity) context;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		// The metrics are filled once here and nothing in this class reads them again.
		mDisplay.getMetrics(mDisplayMetrics);
	}
	
	
	public Control(Context context, Rectangle rect) {
		super(context);
		
		application = (Iflytek_BaseActivity) context;
		
		// These are int copies of the rectangle's values, so later changes to the same Rectangle
		// object are not reflected here until setRect copies them again.
		this.width = rect.getWidth();
		this.height = rect.getHeight();
		this.x = rect.getX();
		this.y	= rect.getY();
		this.rect = rect;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		
	}


	public void setBeginY(int y){
		beginY = y;
	}
	
	
	public abstract void cleanUp();
	
	public void setRect(Rectangle rect){
		this.width = rect.getWidth();
		this.height = rect.getHeight();
		this.x = rect.getX();
		this.y	= rect.getY();
		this.rect =rect;
	}
	
	public void onPressed(int keyCode) {}

	public void onReleased(int keyCode) {}

	public void onPointerPressed(int x, int y) {}

	public void onPointerReleased(int x, int y) {}
	
	public void onPointerDragged(int x, int y) {}

	public void onLongPress(int x,int y){}
	
	public void onActive() {
		isActive = true;
	}
	
	public void onLostActive() {
		isActive = false;
	}
	
	
	public void setTabIndex(int index){
		tabIndex = index;
	}
	
	public int getTabIndex(){
		return tabIndex;
	}
	
	public boolean isActive(){
		return isActive;
	}
	
	
}
