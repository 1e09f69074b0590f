/*
 * Full-screen popup for changing the login password, with old and new password fields, cancel and
 * confirm image buttons, and a container that holds a spinner during the request. Confirm runs
 * RequestUserEditFindPwd, which checks the inputs locally against the password cached in the App
 * login result and then posts userid, oldpwd, newpwd and token through the App's shared HTTP
 * client. The callback shows the spinner on start and hides it on every outcome. On a 200 response
 * it writes the new password into the login result, SPUtils and App, then dismisses.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.LocalDisplay;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.SPUtils;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.R;

public class IflyTek_ModifypassPopupWindow extends PopupWindow implements View.OnClickListener{
    private String tag = IflyTek_ModifypassPopupWindow.class.getSimpleName();
    private View mMenuView;
    private Activity context;
    private ImageButton imagebutton_left;
    private ImageButton imagebutton_right;
    private EditText edittext_oldpass;
    private EditText edittext_newpass;
    private LinearLayout linearlayout_progressbar;
    private OnModifyPassPopupWindowClickListener mModifyPassClickListener = null;

    /**
     * Replaces the click listener the constructor set on the root view; the two image buttons keep
     * this popup as their listener.
     */
    public void setMyOnClickListener(View.OnClickListener itemsOnClick){
        mMenuView.setOnClickListener(itemsOnClick);
    }

    private void selectedCallback(View view) {
        if (mModifyPassClickListener != null)
            mModifyPassClickListener.onModifyPassClick(view);
    }

    public void showPopup(View v){
        this.showAsDropDown(v);
        this.update();
    }

    public void setOnModifyPassPopupWindowClickListener(OnModifyPassPopupWindowClickListener listener){
        mModifyPassClickListener = listener;
    }

    @SuppressWarnings("deprecation")
    public IflyTek_ModifypassPopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_modifypass, null);
        // Keeps the input method available for both fields and pans the window so the focused
        // field stays visible above the keyboard.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imagebutton_left = (ImageButton) mMenuView.findViewById(R.id.imagebutton_left);
        imagebutton_right = (ImageButton) mMenuView.findViewById(R.id.imagebutton_right);
        edittext_oldpass = (EditText) mMenuView.findViewById(R.id.edittext_oldpass);
        edittext_newpass = (EditText) mMenuView.findViewById(R.id.edittext_newpass);
        // The container starts empty; showProgress adds a child to it and hideProgress clears it.
        linearlayout_progressbar = (LinearLayout) mMenuView.findViewById(R.id.linearlayout_progressbar);

        imagebutton_left.setOnClickListener(this);
        imagebutton_right.setOnClickListener(this);

        mMenuView.setOnClickListener(this);
        this.setContentView(mMenuView);

        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // Focusable lets the two EditTexts receive keyboard input. The transparent background
        // leaves only the layout visible.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // Consume every touch on the content view
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            // Touches on child views are dispatched to them first. Returning true consumes those
            // that reach the root, so they do not trigger the root's click listener.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                return true;
            }
        } );
    }

    public interface OnModifyPassPopupWindowClickListener{
        public void onModifyPassClick(View view);
    }

    @Override
    public void onClick(View v) {
        // Both fields are passed because either one may hold focus when a button is tapped.
        KeyBoardUtils.closeKeybord(edittext_oldpass,context);
        KeyBoardUtils.closeKeybord(edittext_newpass,context);
        if(imagebutton_left == v) {
            dismiss();
        }
        else if(imagebutton_right == v) {
            RequestUserEditFindPwd();
        }
    }

    private void showProgress() {
            // Builds a new ProgressBar on every call, 100dp square and centred in the container,
            // using the app's loading drawable as its indeterminate image.
            ProgressBar mProgressBar = new ProgressBar(context);
            mProgressBar.setIndeterminate(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.iflytek_loading);
            mProgressBar.setIndeterminateDrawable(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LocalDisplay.dp2px(100), LocalDisplay.dp2px(100));
            params.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(params);
            linearlayout_progressbar.addView(mProgressBar);
    }

    private void hideProgress() {
        // Removes every child of the container, not only the spinner that showProgress added.
        linearlayout_progressbar.removeAllViews();
    }

    private void RequestUserEditFindPwd()
    {
        // The checks run in order and stop at the first failure with a toast. Nothing is sent
        // unless all four pass, and the popup stays open either way.
        if( StringUtils.isBlank(edittext_oldpass.getText().toString()) ) {
            T.showShort(context,"请输入旧密码!");
        }
        else if( 0 != edittext_oldpass.getText().toString().compareTo(App.getInstance().getLoginResult(context).getPassword()) ) {
            T.showShort(context,"原始密码不匹配!");
        }
        else if( StringUtils.isBlank(edittext_newpass.getText().toString()) ) {
            T.showShort(context,"请输入新密码!");
        }
        else if(!InputCheck.passLengthCheck(edittext_newpass.getText().toString())) {
            T.showShort(context,"密码长度在6-16位之间！");
        }
        else {
            RequestParams params = new RequestParams();
            // The user id comes from the same cached login result used in the comparison above and
            // is turned into text by prefixing an empty string.
            params.addBodyParameter("userid",""+App.getInstance().getLoginResult(context).getUserid());
            params.addBodyParameter("oldpwd",""+edittext_oldpass.getText().toString());
            params.addBodyParameter("newpwd",edittext_newpass.getText().toString());
            params.addBodyParameter("token", "");

            // Sent as a form POST through the App's shared HTTP client. The callbacks below drive
            // all UI changes for this request.
            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST, "https://api.example/v1/user/eidtloginpwd.gz",
                            params,
                            new MyRequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    // The spinner appears when the request starts, and each
                                    // terminal callback removes it before doing anything else.
                                    showProgress();
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    hideProgress();
                                    // A null response or any status other than 200 counts as
                                    // failure. The popup only shows a toast and stays open for
                                    // another try.
                                    if(null==responseInfo) {
                                        T.showShort(context,"密码修改失败");
                                    }
                                    else {
                                        Log.d(tag, "onSuccess:"+responseInfo.statusCode+","+responseInfo.result);
                                        if(responseInfo.statusCode != 200) {
                                            T.showShort(context,"密码修改失败");
                                        }
                                        else {
                                            T.showShort(context,"密码修改成功");

                                            // Reads the new password from the field again when the
                                            // response arrives and stores it in the in-memory
                                            // login result, the SPUtils entry "STP_PASSWORD" and
                                            // the App. A later old-password check therefore
                                            // compares against the new value.
                                            App.getInstance().getLoginResult(context).setPassword(edittext_newpass.getText().toString());
                                            SPUtils.put(context, "STP_PASSWORD", edittext_newpass.getText().toString());
                                            App.getInstance().setPassword(context, edittext_newpass.getText().toString());
                                            dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Runs the parent handling first, then clears the spinner and
                                    // shows a failure toast; the popup stays open.
                                    super.onFailure(error, msg);
                                    hideProgress();
                                    T.showShort(context, "密码修改失败");
                                }
                            }
            );
        }
    }
}
