/*
 * Shows a full-screen popup with one edit text for entering content, checks what was entered, and
 * hands the result to OnContentPopupWindowClickListener. onClick takes one of three routes. The
 * confirm button validates the text and reports it. The tip text or image opens an
 * IflyTek_ContentSelPopupWindow, whose pick is copied back through onContentSelClick. Any other
 * registered click hides the keyboard and dismisses. checkLength and checkContent both write to
 * bottomTip: checkLength reports how many characters exceed contentLimitLength and runs on every
 * text change through MaxLengthWatcher, while checkContent rejects quote characters.
 */
package com.torveren.www.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_EditSchedule_Activity;

public class IflyTek_ContentPopupWindow extends PopupWindow implements View.OnClickListener,IflyTek_ContentSelPopupWindow.OnContentSelPopupWindowClickListener{
	@SuppressWarnings("unused")
	private String tag = IflyTek_ContentPopupWindow.class.getSimpleName();
	
	private Activity context;
	private View mMenuView;
	private ImageButton	imagebutton_left;
	private ImageButton imagebutton_right;
	private TextView	textview_tip;
	private TextView 	bottomTip;
	private ImageView	imageview_tip;
	private EditText	edittext_name;
	private OnContentPopupWindowClickListener mContentClickListener=null;
	/**
	 * Maximum character count, where -1 means no limit; only the three-argument constructor sets
	 * it.
	 */
	private int   contentLimitLength = -1;

	@SuppressLint("InflateParams") public IflyTek_ContentPopupWindow(Activity context, String content) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_content, null);
		setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		imagebutton_left = (ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right	 = (ImageButton) mMenuView.findViewById(R.id.imagebutton_right); 
		textview_tip  = (TextView)mMenuView.findViewById(R.id.textview_tip);
		bottomTip     = (TextView)mMenuView.findViewById(R.id.tv_warning);
		imageview_tip 	 = (ImageView)mMenuView.findViewById(R.id.imageview_tip); 
		edittext_name = (EditText)mMenuView.findViewById(R.id.edittext_name); 
				  
		imagebutton_right.setOnClickListener(this);
		imagebutton_left.setOnClickListener(this);
		textview_tip.setOnClickListener(this);
		imageview_tip.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		//设置PopupWindow的View
		this.setContentView(mMenuView);
		//设置PopupWindow弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		//设置PopupWindow弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		//设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				@SuppressWarnings("unused")
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				@SuppressWarnings("unused")
				int y=(int) event.getY();
				// Returns true, so touches that no child handles are consumed by the content view.
				return true;
			}
        });

		edittext_name.setText(StringUtils.getStringValueEx(content));
		// The watcher receives contentLimitLength while it is still -1. It calls checkLength,
		// which reads the field on every change, so a limit set later by the three-argument
		// constructor still applies.
		edittext_name.addTextChangedListener(new MaxLengthWatcher(contentLimitLength, edittext_name));
	}
	
	/**
	 * Sets the limit after the main constructor has filled the edit text, so the initial text is
	 * not checked until the next edit or confirm.
	 */
	public IflyTek_ContentPopupWindow(Activity context, String content, int limitLength) {
		this(context, content);
		contentLimitLength = limitLength;
	}

/**
 * 在window上重新设置监听
 * 
 * @param itemsOnClick
 */
public void setMyOnClickListener(View.OnClickListener itemsOnClick) {	
        // Replaces the listener the constructor set on the root view, so clicks there no longer
        // reach the dismiss branch of onClick.
        mMenuView.setOnClickListener(itemsOnClick);  
	}  

private void selectedCallback(View view, String content){
	if(mContentClickListener != null){
		mContentClickListener.onContentClick(view,content);
	}
}

/**
 * 显示
 */
public void showPopup(View v) {
	this.showAsDropDown(v);
	update();
}  

public void setOnContentPopupWindowClickListener(OnContentPopupWindowClickListener listener){
	mContentClickListener = listener;
}
public interface OnContentPopupWindowClickListener {
	void onContentClick(View view, String content);
}

@Override
public void onClick(View v) {

	if(v == imagebutton_right){
		
		String content = edittext_name.getText().toString();

		// Blank content only shows a toast. Otherwise && runs checkContent only when checkLength
		// passes, so a length message stays on bottomTip instead of being hidden by checkContent.
		if(StringUtils.isBlank(content)){
			T.showShort(context,"亲，您还没有编辑内容哦");
		}
		else if (checkLength() && checkContent()){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext_name.getWindowToken(), 0);
	        
			// Passes the current text with the confirm button as the view, then hides the popup.
			selectedCallback(v, edittext_name.getText().toString());
			
			dismiss(); 
		}

	} else if(v == textview_tip || v == imageview_tip){
		// Requires the hosting activity to be an IFlyTek_EditSchedule_Activity, because the
		// selection popup is anchored to that activity's top line view.
		showContentPopupWindow(((IFlyTek_EditSchedule_Activity)context).getTopLineView());
	} else{

		// Any other registered click, including one on the root view, hides the keyboard first and
		// then dismisses without calling the listener.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext_name.getWindowToken(), 0);
		
		dismiss();
	}
	
}

/**
 * Opens a selection popup with an empty initial value and registers this window as its listener,
 * so a choice comes back through onContentSelClick.
 */
protected void showContentPopupWindow(View view) {
	//创建内容选择弹出窗口
	IflyTek_ContentSelPopupWindow menuWindow = new IflyTek_ContentSelPopupWindow(context,"");

	// 设置监听
	menuWindow.setOnContentSelPopupWindowClickListener(this);

	// 显示窗口
	menuWindow.showPopup(view);
}

@Override
public void onContentSelClick(View view, String content) {
	textview_tip.setText(content);

	// Setting the edit text fires MaxLengthWatcher, so the picked content is length-checked at
	// once.
	edittext_name.setText(content);
}

private class MaxLengthWatcher implements TextWatcher {
	private int maxLen=0;
	private EditText editText=null;
	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the outer contentLimitLength and edittext_name through checkLength on every
		// change.
		checkLength();
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
}

/**
 * Returns false and shows how many characters exceed the limit: a limit of 10 with a 13-character
 * text shows 3. A negative limit, or text within the limit, hides bottomTip and returns true.
 * Length counts UTF-16 chars as given by String.length().
 */
private boolean checkLength(){
	boolean ret = true;
	
	if(contentLimitLength < 0){
		bottomTip.setVisibility(View.GONE);
	}
	else {	
		int len = edittext_name.getText().toString().length();
    	if(len > contentLimitLength){
    		bottomTip.setVisibility(View.VISIBLE);
    		bottomTip.setText(String.format("超出 %d 字", len - contentLimitLength));
        	ret = false;
    	}
    	else{
    		bottomTip.setVisibility(View.GONE);
    	}
	}
	
	return ret;
}
	
/**
 * Returns false and shows a warning when the text contains a straight or curly single or double
 * quote; otherwise hides bottomTip and returns true.
 */
private boolean checkContent(){
	boolean ret = false;
	
	String editTextContent = edittext_name.getText().toString();
	if(editTextContent.contains("'")||editTextContent.contains("\"")
  		 ||editTextContent.contains("‘")||editTextContent.contains("’")
  		 ||editTextContent.contains("“")||editTextContent.contains("”")){
  		bottomTip.setVisibility(View.VISIBLE);
  		bottomTip.setText(String.format("不能输入单引号、双引号"));
  	}else{
  		bottomTip.setVisibility(View.GONE);
  		ret = true;
  	}
	
	return ret;
}

}
