/*
 * Shows a full-screen popup with a transparent background where the user picks one contact
 * nickname from six presets or types a custom one, and returns it through
 * OnContactNicknameClickListener. The constructor inflates the layout, sends every row click and
 * both button clicks to onClick, and preselects a row from the nickname passed in. The selection
 * is held in contactNicknameFlag. Each row click rewrites the flags so that exactly one is set,
 * then calls updateData to redraw the check images. The confirm button turns the flags into
 * contactNickName and, if that is not blank, hands it to the listener and dismisses; the cancel
 * button only dismisses.
 */
package com.torveren.www.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.R;

public class IflyTek_ContactNicknamePopupWindow extends PopupWindow implements View.OnClickListener{
	private Activity context;
	private View mMenuView;
	private ImageButton	imagebutton_left;
	private ImageButton imagebutton_right;
	private LinearLayout 	linearlayout_father;
	private ImageView		imageview_father;
	private LinearLayout	linearlayout_mother;
	private ImageView		imageview_mother;
	private LinearLayout	linearlayout_grandfather1;
	private ImageView		imageview_grandfather1;
	private LinearLayout	linearlayout_grandmother1;
	private ImageView		imageview_grandmother1;
	private LinearLayout	linearlayout_grandfather2;
	private ImageView		imageview_grandfather2;
	private LinearLayout	linearlayout_grandmother2;
	private ImageView		imageview_grandmother2;
	private LinearLayout	linearlayout_custom;
	private ImageView		imageview_custom;
	private EditText		edittext_custom;

	private OnContactNicknameClickListener mContactNicknameClickListener=null;
	/**
	 * Selection state: indices 0 to 5 match nickName and the father, mother, grandfather1,
	 * grandmother1, grandfather2 and grandmother2 rows in that order, and index 6 is the custom
	 * row; at most one entry is true at any time.
	 */
	private boolean[]		contactNicknameFlag = new boolean[7];
	/**
	 * The constructor and onClick loops read only indices 0 to 5, so this array must keep six
	 * entries, in the same order as the rows.
	 */
	private String[]		nickName = {"爸爸","妈妈","爷爷","奶奶","外公","外婆"};
	/**
	 * Holds the nickname passed in until the confirm button overwrites it; it is the value sent to
	 * the listener.
	 */
	private String contactNickName;

	@SuppressLint("InflateParams") public IflyTek_ContactNicknamePopupWindow(Activity context, String contactNickname) {
		super(context);
		this.context = context;
		contactNickName = contactNickname;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_contactnickname, null);
		// Lets the popup take keyboard input for edittext_custom and resize its content when the
		// keyboard appears.
		setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imagebutton_left 	 = (ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
		imagebutton_right	 = (ImageButton) mMenuView.findViewById(R.id.imagebutton_right); 
		linearlayout_father  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_father); 
		imageview_father 	 = (ImageView)mMenuView.findViewById(R.id.imageview_father); 
		linearlayout_mother  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_mother); 
		imageview_mother 	 = (ImageView)mMenuView.findViewById(R.id.imageview_mother); 
		linearlayout_grandfather1  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_grandfather1); 
		imageview_grandfather1 	   = (ImageView)mMenuView.findViewById(R.id.imageview_grandfather1); 
		linearlayout_grandmother1  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_grandmother1); 
		imageview_grandmother1 	   = (ImageView)mMenuView.findViewById(R.id.imageview_grandmother1); 
		linearlayout_grandfather2  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_grandfather2); 
		imageview_grandfather2 	   = (ImageView)mMenuView.findViewById(R.id.imageview_grandfather2); 
		linearlayout_grandmother2  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_grandmother2); 
		imageview_grandmother2 	   = (ImageView)mMenuView.findViewById(R.id.imageview_grandmother2); 
		linearlayout_custom  = (LinearLayout)mMenuView.findViewById(R.id.linearlayout_custom); 
		imageview_custom 	 = (ImageView)mMenuView.findViewById(R.id.imageview_custom); 
		edittext_custom  	 = (EditText)mMenuView.findViewById(R.id.edittext_custom); 
				  
		imagebutton_left.setOnClickListener(this);
		imagebutton_right.setOnClickListener(this);
		linearlayout_father.setOnClickListener(this);
		linearlayout_mother.setOnClickListener(this);
		linearlayout_grandfather1.setOnClickListener(this);
		linearlayout_grandmother1.setOnClickListener(this);
		linearlayout_grandfather2.setOnClickListener(this);
		linearlayout_grandmother2.setOnClickListener(this);
		linearlayout_custom.setOnClickListener(this);
		edittext_custom.setOnClickListener(this);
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
		//触摸事件不做处理，交给子View
		mMenuView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
        });
		
		// 是否选择
		boolean flag = false;
		// Preselects the row whose preset equals the passed nickname and stops there, so later
		// flags keep their default false. For example, a nickname equal to nickName[2] leaves
		// flags 0 and 1 false, sets flag 2 and breaks. A null nickname matches nothing, because
		// equals(null) returns false.
		for(int i=0;i<6;i++){
			if(nickName[i].equals(contactNickname)){
				contactNicknameFlag[i] = true;
				flag = true;
				break;
			}
			else{
				contactNicknameFlag[i] = false;
			}
		}		
		
		// A non-blank nickname that matched no preset is treated as custom: it goes into the edit
		// text and flag 6 is set. A null or blank nickname leaves no row selected.
		if (!flag && !StringUtils.isBlank(contactNickname)){
			edittext_custom.setText(contactNickname);
			contactNicknameFlag[6] = true; 
		}
		else {
			contactNicknameFlag[6] = false;  
		}
		// Must run after the flags are set, because it keeps the custom text only when flag 6 is
		// true and clears it otherwise.
		updateData();
	}
	


	/**
	 * 在window上重新设置监听
	 * 
	 * @param itemsOnClick
	 */
public void setMyOnClickListener(View.OnClickListener itemsOnClick) {	
        // Sets a click listener on the root content view, which the constructor leaves without
        // one; the row and button listeners are not affected.
        mMenuView.setOnClickListener(itemsOnClick);  
	}  

private void selectedCallback(View view){
	if(mContactNicknameClickListener != null){
		// Sends contactNickName as resolved by the confirm button, with that button as the view;
		// does nothing when no listener is registered.
		mContactNicknameClickListener.onContactNicknameClick(view,contactNickName);
	}
}

/**
 * 显示
 */
public void showPopup(View v) {
	this.showAsDropDown(v);
	update();
}  

public void setOnContactNicknameClickListener(OnContactNicknameClickListener listener){
	mContactNicknameClickListener = listener;
}
public interface OnContactNicknameClickListener {
	void onContactNicknameClick(View view, String nickname);
}

/**
 * Shows the check image of each row whose flag is set and hides the others as INVISIBLE, so every
 * row keeps its layout space. When the custom row is not selected its text is cleared, so choosing
 * a preset discards any custom name typed earlier.
 */
private void updateData(){
	{
		imageview_father.setVisibility(contactNicknameFlag[0] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_mother.setVisibility(contactNicknameFlag[1] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_grandfather1.setVisibility(contactNicknameFlag[2] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_grandmother1.setVisibility(contactNicknameFlag[3] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_grandfather2.setVisibility(contactNicknameFlag[4] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_grandmother2.setVisibility(contactNicknameFlag[5] ? (View.VISIBLE) : (View.INVISIBLE));
		imageview_custom.setVisibility(contactNicknameFlag[6] ? (View.VISIBLE) : (View.INVISIBLE));
		if (contactNicknameFlag[6])
			edittext_custom.requestFocus();
		else {
			edittext_custom.setText("");
			edittext_custom.clearFocus();
		}
	}
}

@Override
public void onClick(View v) {

	if(v == imagebutton_left){
		// Cancel closes the keyboard and dismisses without calling the listener, so no nickname is
		// reported.
		KeyBoardUtils.closeKeybord(edittext_custom,context);

		//取消按钮
		Log.d("test", "left");
		dismiss();
	}
	else if(v == imagebutton_right){
		// 确定按钮
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		
		// Resolves the chosen name: the first set preset flag picks its label, and a set custom
		// flag then replaces it with the typed text. If no flag is set, contactNickName keeps its
		// earlier value.
		for(int i=0;i<6;i++){
			if(contactNicknameFlag[i]){
				contactNickName = nickName[i];
				break;
			}
		}		
		
		if (contactNicknameFlag[6]){
			contactNickName = edittext_custom.getText().toString();
		}

		// A blank result shows a toast and leaves the popup open; only a non-blank name reaches
		// the listener, and the popup is dismissed after that.
		if(StringUtils.isBlank(contactNickName)){
			T.showShort(context,"请选择通讯录姓名");
		}
		else{
			selectedCallback(v);
			dismiss();
		}
	}
	else if(v  == linearlayout_father){
	  	// 只选中当前项
		contactNicknameFlag[0] = true;
		// Clears every other flag so only this row stays selected; each row branch below repeats
		// this with its own index.
		for(int i=0;i<7;i++){
			if(i != 0){
				contactNicknameFlag[i] = false;
			}
		}

		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
      	// Redraws the check images and, because flag 6 is now false, empties the custom edit text
      	// and removes its focus.
      	updateData();
	}
	else if(v  == linearlayout_mother){
		// 只选中当前项
		contactNicknameFlag[1] = true;
		for(int i=0;i<7;i++){
			if(i != 1){
				contactNicknameFlag[i] = false;
			}
		}
		
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		updateData();
	}
	else if(v  == linearlayout_grandfather1){
		// 只选中当前项
		contactNicknameFlag[2] = true;
		for(int i=0;i<7;i++){
			if(i != 2){
				contactNicknameFlag[i] = false;
			}
		}
		
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		updateData();
	}
	else if(v  == linearlayout_grandmother1){
		// 只选中当前项
		contactNicknameFlag[3] = true;
		for(int i=0;i<7;i++){
			if(i != 3){
				contactNicknameFlag[i] = false;
			}
		}
		
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		updateData();
	}
	else if(v  == linearlayout_grandfather2){
		// 只选中当前项
		contactNicknameFlag[4] = true;
		for(int i=0;i<7;i++){
			if(i != 4){
				contactNicknameFlag[i] = false;
			}
		}
		
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		updateData();
	}
	else if(v  == linearlayout_grandmother2){
		// 只选中当前项
		contactNicknameFlag[5] = true;
		for(int i=0;i<7;i++){
			if(i != 5){
				contactNicknameFlag[i] = false;
			}
		}
		
		// 隐藏键盘
		KeyBoardUtils.closeKeybord(edittext_custom,context);
		updateData();
	}
	else if(v  == linearlayout_custom || v == edittext_custom){
		// 只选中当前项
		contactNicknameFlag[6] = true;
		// Tapping either the custom row or its edit text selects index 6. The keyboard is not
		// closed here, because updateData then requests focus on the edit text for typing.
		for(int i=0;i<7;i++){
			if(i != 6){
				contactNicknameFlag[i] = false;
			}
		}

		updateData();
	}
}

}
