/*
 * Full-screen popup for entering a name. The layout provides a title, an edit field and cancel and
 * confirm image buttons. onClick drives everything: the left button dismisses, and the right
 * button normalizes brackets, checks characters with charValid, measures a weighted length with
 * chinese_chars_count and the annotation loop, then calls selectedCallback and dismisses if
 * allowed. The caller sets the listener, an opaque click id and the dismiss flag before the user
 * confirms, and the id is passed back unchanged.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IflyTek_FieldNamePopupWindow extends PopupWindow implements View.OnClickListener {
    private String tag = IflyTek_FieldNamePopupWindow.class.getSimpleName();
    private View mMenuView;
    private Activity context;
    private ImageButton imagebutton_left;
    private ImageButton imagebutton_right;
    private TextView textview_title;
    private EditText edittext_name;
    /**
     * Opaque value stored by setOnClickRID and passed unchanged as the second argument of
     * onFieldNameClick, so one listener can serve several popups.
     */
    private int onclickId;
    /**
     * When false, a confirm that passes validation still calls the listener but leaves the popup
     * open; cancel dismisses regardless.
     */
    private boolean mIsAllowDismiss = true;
    private OnFieldNamePopupWindowClickListener mNicknameClickListener = null;

    public void setEditText(String text) {
        edittext_name.setText(text);
    }

    public void setOnClickRID(int id) {
        onclickId = id;
    }

    public int getOnclickRID() {
        return onclickId;
    }

    /**
     * Replaces the click listener the constructor set on the root view; the two image buttons keep
     * this popup as their listener.
     */
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
        mMenuView.setOnClickListener(itemsOnClick);
    }

    /**
     * Does nothing when no listener is registered. The text is read after onClick has written the
     * normalized brackets back into the field.
     */
    private void selectedCallback(View view) {
        if (mNicknameClickListener != null)
            mNicknameClickListener.onFieldNameClick(view, onclickId, StringUtils.getStringValueEx(edittext_name.getEditableText().toString()));
    }

    public void showPopup(View v) {
        showAsDropDown(v);
        update();
    }

    public void setOnNicknamePopupWindowClickListener(OnFieldNamePopupWindowClickListener listener) {
        mNicknameClickListener = listener;
    }

    public void setIsAllowDismiss(boolean isAllow) {
        mIsAllowDismiss = isAllow;
    }

    @SuppressWarnings("deprecation")
    public IflyTek_FieldNamePopupWindow(Activity context, String title, String owner) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_fieldname, null);
        // Keeps the soft keyboard available for the edit field and pans the window instead of
        // resizing it when the keyboard opens.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imagebutton_left = (ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
        imagebutton_right = (ImageButton) mMenuView.findViewById(R.id.imagebutton_right);
        textview_title = (TextView) mMenuView.findViewById(R.id.textview_title);
        edittext_name = (EditText) mMenuView.findViewById(R.id.edittext_name);
        if(0 == "0".compareTo(owner)) {
        }
        textview_title.setText(title);
        // The hint is a fixed prefix joined to the same title shown above the field.
        edittext_name.setHint("请输入"+title);

        imagebutton_left.setOnClickListener(this);
        imagebutton_right.setOnClickListener(this);

        mMenuView.setOnClickListener(this);
        this.setContentView(mMenuView);

        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // Fills the whole window height; the two-argument constructor wraps content instead.
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // Focusable is needed so the EditText can take keyboard input inside the popup. The fully
        // transparent background leaves only the layout's own drawing visible.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // Consume every touch on the content view
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Touches on the child buttons go to those children first and still reach onClick.
            // Returning true here consumes touches that reach the root itself, so the root's click
            // listener is not triggered by them.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    public IflyTek_FieldNamePopupWindow(Activity context, String title) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_fieldname, null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imagebutton_left = (ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
        imagebutton_right = (ImageButton) mMenuView.findViewById(R.id.imagebutton_right);
        textview_title = (TextView) mMenuView.findViewById(R.id.textview_title);
        edittext_name = (EditText) mMenuView.findViewById(R.id.edittext_name);
        textview_title.setText(title);
        edittext_name.setHint("请输入"+title);

        imagebutton_left.setOnClickListener(this);
        imagebutton_right.setOnClickListener(this);

        mMenuView.setOnClickListener(this);
        this.setContentView(mMenuView);

        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // Wraps content in height, unlike the three-argument constructor, which fills the window.
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // Consume every touch on the content view
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                return true;
            }
        });
    }

    public interface OnFieldNamePopupWindowClickListener {
        public void onFieldNameClick(View view, int onclickId, String text);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either branch runs, so it closes on cancel, on failed
        // validation and on success alike.
        KeyBoardUtils.closeKeybord(edittext_name,context);
        if(imagebutton_left == v) {
            dismiss();
        }
        else if(imagebutton_right == v) {

            // Length is taken before the bracket rewrite. Each replacement swaps one character for
            // one, so the count stays the same.
            int len=edittext_name.getText().toString().length();
            int chinesechar = chinese_chars_count(edittext_name.getText().toString());

            String nickname = edittext_name.getText().toString();
            Log.d(tag, "nickname:" + edittext_name.getText().toString());
            // Normalize full-width brackets to ASCII brackets
            nickname = nickname.replace("［", "[");
            nickname = nickname.replace("〖", "[");
            nickname = nickname.replace("【", "[");
            nickname = nickname.replace("】", "]");
            nickname = nickname.replace("〗", "]");
            nickname = nickname.replace("］", "]");
            Log.d(tag, "nickname:" + nickname);
            // Writes the normalized text back so the user sees it and every later read of the
            // field, including the callback, sees ASCII brackets.
            edittext_name.setText(nickname);
            // Only runs of CJK characters mixed with bracketed annotations pass. Digits, Latin
            // letters or an unmatched bracket outside an annotation fail here with a toast, and
            // the popup stays open.
            if(!charValid(edittext_name.getText().toString())) {
                T.showShort(context,"姓名只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
                return;
            }
            // Chinese characters count twice, so 2-8 of them give 4-16
            len = len + chinesechar;

            // Subtracts each annotation's weighted length so that only the name is counted.
            // substring(start,end) keeps the '[' but drops the ']', so the +1 adds it back, and
            // chcount undoes the doubling applied to len. For "单[=shan4]田芳": 11 chars and 3 CJK
            // give len 14; "[=shan4" gives 0+1+7=8; 14-8=6, which is three characters.
            int start=edittext_name.getText().toString().indexOf("[");
            int end=edittext_name.getText().toString().indexOf("]");
            int lensub = 0;
            while(start != -1 && end != -1 && end > start) {
                String annotation=edittext_name.getText().toString().substring(start,end);
                int chcount = chinese_chars_count(annotation);
                lensub += chcount + 1 + annotation.length();
                Log.d(tag, "annotation:" + annotation);
                Log.d(tag, "lensub:" + lensub);
                // The next search starts from the previous ']'. When no later '[' exists, start
                // becomes -1 and the loop ends.
                start=edittext_name.getText().toString().indexOf("[", end);
                end=edittext_name.getText().toString().indexOf("]", start);
            }
            // For an all-CJK name, a weighted range of 4..16 means 2..8 characters. An empty field
            // passes charValid but gives 0 and is rejected here.
            if( len - lensub > 16 || len - lensub < 4) {
                T.showShort(context,"标注以外的昵称长度为2~8个汉字！");
                return;
            }

            selectedCallback(v);
            if (mIsAllowDismiss)
                dismiss();
        }
    }

    /**
     * Counts characters in the CJK Unified Ideographs range U+4E00..U+9FA5. The pattern has no
     * capture groups, so groupCount() is 0 and the inner loop adds exactly one per match, which is
     * one per character.
     */
    int chinese_chars_count(String str) {
        int count=0;
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                count = count + 1;
            }
        }
        Log.d(tag, "count:" + count);
        return count;
    }

    boolean charValid(String content) {
        // matches() requires the whole string to fit. The outer star allows any alternation of CJK
        // runs and bracketed parts, and an empty string also matches.
        String regex = "([\u4e00-\u9fa5]*(\\[.+\\])*)*";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(content);
        if (match.matches()) {
            Log.d(tag, "charValid true");
            return true;
        } else {
            Log.d(tag, "charValid false");
            return false;
        }
    }
}
