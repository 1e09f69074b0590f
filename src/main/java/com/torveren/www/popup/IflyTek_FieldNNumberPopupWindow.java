/*
 * Shows a window-sized popup with a titled, digits-only field of at most 16 characters and two
 * header buttons. The caller gives a title and owner string, may prefill the field with
 * setEditText, and may tag the popup with setOnClickRID. The right button checks the text with
 * InputCheck.phoneNumCheck. If the check passes, the tag and text go to the listener from
 * setOnNNumberPopupWindowClickListener and the popup closes; if it fails, a toast appears and the
 * popup stays open. Each click that reaches onClick closes the soft keyboard first.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.R;

public class IflyTek_FieldNNumberPopupWindow extends PopupWindow implements View.OnClickListener
{
	private String tag = IflyTek_FieldNNumberPopupWindow.class.getSimpleName();
	private Activity context;
	private View mMenuView;
	private EditText edittext_name;
	private ImageButton imagebutton_right;
	private ImageButton imagebutton_left;
	private TextView textview_title;
	private int onclickId;
	
	/**
	 * The text passes through the 16-character length filter set in the constructor, so longer
	 * text is cut to 16.
	 */
	public void setEditText(String text)
	{
		edittext_name.setText(text);
	}


	
	public IflyTek_FieldNNumberPopupWindow(Activity context,String title,String owner) 
	{
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView=inflater.inflate(R.layout.iflytek_popupmenu_fieldname, null);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		imagebutton_left=(ImageButton)mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right=(ImageButton)mMenuView.findViewById(R.id.imagebutton_right);
		textview_title=(TextView)mMenuView.findViewById(R.id.textview_title);
		edittext_name=(EditText)mMenuView.findViewById(R.id.edittext_name);
		// owner must be non-null because String.compareTo throws on a null argument; only the
		// exact string "0" changes anything.
		if("0".compareTo(owner)==0)
		{
			imagebutton_right.setVisibility(View.INVISIBLE);//owner为"0"时隐藏右方按钮
		}
		textview_title.setText(title);
		edittext_name.setHint("请输入"+title);
		edittext_name.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = {new InputFilter.LengthFilter(16)};
		edittext_name.setFilters(filters);
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		
		
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		//设置弹出窗体可获得焦点
		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		//mMenuView消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
	}
	
	/**
	 * The id comes back unchanged as rId in onFieldNameClick, letting one listener tell popups
	 * apart. It is 0 until set.
	 */
	public void setOnClickRID(int id)
	{
		this.onclickId=id;
	}
	public int getOnclickRID()
	{
		return this.onclickId;
	}
	public void setMyOnClickListener(View.OnClickListener itemsOnClick)
	{
		mMenuView.setOnClickListener(itemsOnClick);
	}
	/** 回调函数	 */
	private void selectedCallback(View view) 
	{
		if (null != mNicknameClickListener) 
		{
			// The field text goes through StringUtils.getStringValueEx, so the listener receives
			// that result rather than the raw contents.
			mNicknameClickListener.onFieldNameClick(view,onclickId,StringUtils.getStringValueEx(edittext_name.getEditableText().toString()));// call back
		}
	}
	public void showPopup(View v)
	{
		showAsDropDown(v);
		update();
	}
	private OnFieldNNumberPopupWindowClickListener mNicknameClickListener = null;
	
	public void setOnNNumberPopupWindowClickListener(OnFieldNNumberPopupWindowClickListener li)
	{
			mNicknameClickListener = li;
	}


	@Override
	public void onClick(View v) 
	{
		// Because this runs before any branch, the keyboard also closes when validation fails and
		// the popup stays open.
		KeyBoardUtils.closeKeybord(edittext_name, context);
		if(imagebutton_left==v)
		{
			dismiss();
		}else if(imagebutton_right==v)
		{

			// On failure, the toast asks for a valid 2-16 digit phone number, and the typed text
			// is kept for correction.
			if(!InputCheck.phoneNumCheck(edittext_name.getText().toString()))
			{
					T.showShort(context, "请输入2-16位有效电话号码");
					return;
			}
			selectedCallback(v);
			dismiss();
		}

	}
	/**
	 * rId carries the value from setOnClickRID and content the checked text. Called only after the
	 * right-button check passes.
	 */
	public interface OnFieldNNumberPopupWindowClickListener
	{
		  void onFieldNameClick(View view,int 
				  rId,String content);
	}



}
