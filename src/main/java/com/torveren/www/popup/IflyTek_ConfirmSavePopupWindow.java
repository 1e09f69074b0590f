/*
 * Shows a full-screen save-confirmation popup with two tappable areas over a clear background.
 * Clicks on either area go to onClick, which passes the tapped view to the registered
 * OnConfirmPopupWindowClickListener, if there is one, and then dismisses. The listener tells the
 * choices apart by the view it receives. A touch listener on the root view takes every touch that
 * the areas leave unhandled, so the popup closes only through the two areas or through code.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torveren.www.R;

public class IflyTek_ConfirmSavePopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View mMenuView;
    private String tag = IflyTek_ConfirmSavePopupWindow.class.getSimpleName();
    /**
     * Stays null until setOnConfirmPopupWindowClickListener is called, and then only the dismissal
     * happens on a click.
     */
    private OnConfirmPopupWindowClickListener mConfirmClickListener = null;

    private RelativeLayout relativelayout_finish;
    private RelativeLayout relativelayout_cancel;

    public IflyTek_ConfirmSavePopupWindow(Activity context){
        super(context);
        this.context=context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_confirmsave,
                null);

        // Asks that the popup work with the soft keyboard and pan, rather than resize, when the
        // keyboard opens.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        relativelayout_finish=(RelativeLayout)mMenuView.findViewById(R.id.relativelayout_finish);
        relativelayout_cancel=(RelativeLayout)mMenuView.findViewById(R.id.relativelayout_cancel);

        relativelayout_finish.setOnClickListener(this);
        relativelayout_cancel.setOnClickListener(this);
        // Routes root-view clicks to onClick as well, with the root view as the argument.
        mMenuView.setOnClickListener(this);

        // 设置弹出窗体的View  
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高  
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为全透明  
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，消费触摸事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                // Returning true consumes each touch that reaches the root view, whatever its
                // action, so the view's own touch handling, including click detection, does not
                // run for those touches.
                return true;
            }
        });
    }

    // 为弹出窗口实现监听类  
    public void setMyOnClickListener(View.OnClickListener itemsOnClick)  
    {  
    	// Replaces the root view's click listener; touches on the root are still consumed by the
    	// touch listener first.
    	mMenuView.setOnClickListener(itemsOnClick);
    }

    private void selectedCallback(View view) {  
        if (mConfirmClickListener != null) {
            mConfirmClickListener.onConfirmClick(view);
        }  
    }  

    public void showPopup(View v) {
        // Anchors the popup below v, and update() then refreshes the shown window with the
        // constructor's settings.
        showAsDropDown(v);
        update();
    }
  
    public void setOnConfirmPopupWindowClickListener(  
            OnConfirmPopupWindowClickListener listener) {  
        mConfirmClickListener = listener;  
    }

    public interface OnConfirmPopupWindowClickListener {
        public void onConfirmClick(View view);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before the dismissal, whichever area was tapped.
        selectedCallback(v);
        dismiss();
    }
}
