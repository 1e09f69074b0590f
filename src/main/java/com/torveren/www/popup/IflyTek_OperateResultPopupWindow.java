/*
 * Full-screen popup that reports the outcome of an operation. The layout holds a success panel and
 * a failure panel, and setSuccessTip or setFailTip fills one of them and shows it while hiding the
 * other. A click on either panel goes to onClick, which passes the clicked view to the registered
 * listener and then always dismisses.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torveren.www.R;

public class IflyTek_OperateResultPopupWindow extends PopupWindow implements View.OnClickListener{
    private String tag = IflyTek_OperateResultPopupWindow.class.getSimpleName();
    private View mMenuView;
    private Activity context;
    private OnOperateResultPopupWindowClickListener mOperateResultClickListener = null;
    private RelativeLayout relativelayout_success;
    private RelativeLayout relativelayout_sendfail;
    private TextView textview_success;
    private TextView textview_sendfail;

    private void selectedCallback(View view) {
        if (mOperateResultClickListener != null)
            mOperateResultClickListener.onOperateResultClick(view);
    }

    public void showPopup(View v){
        this.showAsDropDown(v);
        this.update();
    }

    /**
     * Call before showPopup. The two setters exclude each other, so whichever was called last
     * decides which panel is visible.
     */
    public void setSuccessTip(String text){
        textview_success.setText(text);
        relativelayout_success.setVisibility(View.VISIBLE);
        relativelayout_sendfail.setVisibility(View.GONE);
    }
    public void setFailTip(String text){
        textview_sendfail.setText(text);
        relativelayout_success.setVisibility(View.GONE);
        relativelayout_sendfail.setVisibility(View.VISIBLE);
    }

    public void setOnOperateResultPopupWindowClickListener(OnOperateResultPopupWindowClickListener listener){
        mOperateResultClickListener = listener;
    }

    @SuppressWarnings("deprecation")
    public IflyTek_OperateResultPopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_opreateresult, null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        relativelayout_success = (RelativeLayout) mMenuView.findViewById(R.id.relativelayout_success);
        relativelayout_sendfail = (RelativeLayout) mMenuView.findViewById(R.id.relativelayout_sendfail);
        textview_success = (TextView) mMenuView.findViewById(R.id.textview_success);
        textview_sendfail = (TextView) mMenuView.findViewById(R.id.textview_sendfail);

        // Both panels share one click handler; the listener tells them apart by the view it
        // receives.
        relativelayout_success.setOnClickListener(this);
        relativelayout_sendfail.setOnClickListener(this);

        mMenuView.setOnClickListener(this);
        this.setContentView(mMenuView);

        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // Focusable makes the popup take key events, so Back closes it. The transparent background
        // shows only the layout.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // Consume every touch on the content view
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Touches on the two panels reach them first and trigger onClick. Returning true
            // consumes touches that reach the root, so its click listener is not triggered by
            // them.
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

    public interface OnOperateResultPopupWindowClickListener {
        public void onOperateResultClick(View view);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the clicked view, so it can compare it with a panel by identity or id.
        // Dismissal follows whether or not a listener is set.
        selectedCallback(v);
        dismiss();
    }
}
