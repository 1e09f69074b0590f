/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits that code with a new password. Button clicks are bound by xUtils annotations; the
 * send button starts RequestVerifyCode and the right button starts RequestResetPwd, and each
 * validates the fields before a POST through the shared HTTP client in App. A successful code
 * request starts a countdown on the send label, driven by RefreshTimeHandler through
 * updateTextview, startTime and stopTime, which all share totalTime and currentType. A successful
 * reset posts a MainEvent_ResetPass on App's bus and closes the screen.
 */
package com.torveren.www.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eventbus.MainEvent_ResetPass;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.InputCheck;
import com.galverex.mytools.utils.KeyBoardUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.GetverfycodeEntity;
import com.torveren.www.bean.IFlytekFailureEntity;

import net.arnx.jsonic.JSON;

/**
 * Activity说明:重置密码
 */
public class IFlyTek_ResetPass_Activity extends Iflytek_BaseActivity {

    /**
     * Log tag for the reset-password callbacks.
     */
    private String tag = IFlyTek_ResetPass_Activity.class.getSimpleName();


    //////////////--------验证码倒计时-----begin------------///////////////
    private RefreshTimeHandler mRefreshTimeHandler ;
    /**
     * Message id for the countdown tick; startTime sends it and stopTime removes it, so both must
     * use the same value.
     */
    private final int refresh = 100;
    /**
     * Seconds left on the countdown, shown on the send label; the handler puts it back to 60 when
     * it reaches zero.
     */
    private int totalTime = 60;
    /**
     * Countdown state from the last tick: 1 keeps counting, 0 ends it and restores the send label.
     */
    private int currentType = 1;
    //////////////--------验证码倒计时-----end------------///////////////

    //////////////--------输入框-----begin------------///////////////
    @ViewInject(R.id.edittext_phonenumber) private EditText edittext_phonenumber;
    @ViewInject(R.id.edittext_vcode) private EditText edittext_vcode;
    @ViewInject(R.id.edittext_newpass) private EditText edittext_newpass;
    //////////////--------输入框-----end------------///////////////

    //////////////--------显示密码-----begin------------///////////////
    @ViewInject(R.id.imageview_showpass) private ImageView imageview_showpass;
    @ViewInject(R.id.textview_showpass) private TextView textview_showpass;
    /**
     * Whether the new password is shown as plain text; each tap on the eye icon or its label flips
     * it.
     */
    private boolean showPass = false;
    /**
     * Flips showPass, then sets the icon and the input type of the new-password field to match, so
     * one tap reveals the password and the next masks it again.
     */
    @OnClick({R.id.textview_showpass,R.id.imageview_showpass})
    public void onShowPassClick(View view) {
        if(!showPass){
            showPass = true;
        }else{
            showPass = false;
        }
        if(showPass){
            imageview_showpass.setBackgroundResource(R.drawable.code_on);
            edittext_newpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD| InputType.TYPE_CLASS_TEXT);
        }else{
            imageview_showpass.setBackgroundResource(R.drawable.code_off);
            edittext_newpass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
        }

    }
    //////////////--------显示密码-----end------------///////////////

    //////////////--------发送验证码-----begin------------///////////////
    @ViewInject(R.id.textview_sendvcode) private TextView textview_sendvcode;
    /**
     * Sending is allowed only when the label reads exactly "发送"; during the countdown it shows a
     * number, so the tap only shows a toast.
     */
    @OnClick(R.id.textview_sendvcode)
    public void onSendVcodeClick(View view) {
        if("发送".compareTo(textview_sendvcode.getText().toString())!=0){
            T.showShort(this,"亲，您不能频繁发送哦，稍稍歇息吧!");
        }else{
            RequestVerifyCode();
        }
    }
    //////////////--------发送验证码-----end------------///////////////

    //////////////--------提交-----begin------------///////////////
    @OnClick(R.id.imagebutton_right)
    public void onImageButtonRightClick(View view) {
        RequestResetPwd();
    }
    //////////////--------提交-----end------------///////////////

    //////////////--------左上角退出结束当前界面-----begin------------///////////////
    @OnClick(R.id.imagebutton_left)
    public void onImageButtonLeftClick(View view) {
        // Removes any pending tick first, so the handler does not keep updating the label after
        // the activity has finished.
        stopTime();
        KeyBoardUtils.closeKeybord(edittext_phonenumber,this);
        KeyBoardUtils.closeKeybord(edittext_vcode,this);
        KeyBoardUtils.closeKeybord(edittext_newpass,this);
        finish();
    }
    //////////////--------左上角退出结束当前界面-----end------------///////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iflytek_activity_resetpass);
        ViewUtils.inject(this);

        // Created on the UI thread, so the handler runs ticks there and can update the label
        // directly.
        mRefreshTimeHandler = new RefreshTimeHandler() ;

        Globe.containers.add(this);
    }
    /**
     * Each tick decrements totalTime; from 60 the label shows 59 down to 1, and when the count
     * reaches 0 it is put back to 60 and currentType 0 ends the countdown.
     */
    private class RefreshTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refresh:
                    totalTime--;
                    if(totalTime<=0){
                        totalTime = 60;
                        currentType = 0;
                    }else{
                        currentType = 1;
                    }
                    updateTextview(currentType);
                    break;
            }
        }
    }

    /**
     * Type 0 puts back the send label and cancels pending ticks; type 1 shows the current count
     * and schedules the next tick one second later, so the countdown keeps itself going only while
     * type 1 is passed.
     */
    private void updateTextview(int type){
        switch (type){
            case 0:
                textview_sendvcode.setText("发送");
                stopTime();
                break;
            case 1:
                textview_sendvcode.setText(totalTime+"");
                startTime();
                break;
        }
    }

    /**
     * Schedules one tick; each tick that continues the countdown schedules the next one through
     * updateTextview(1).
     */
    private void startTime(){
        mRefreshTimeHandler.sendEmptyMessageDelayed(refresh, 1000);
    }

    private void stopTime(){
        mRefreshTimeHandler.removeMessages(refresh);
    }

    /**
     * Checks that the phone field is not blank and passes InputCheck.phoneNumCheck, showing a
     * toast and stopping at the first failed check; only then does it hide the keyboard and POST
     * the phone number to ask for a code.
     */
    private void RequestVerifyCode(){
        if (StringUtils.isBlank(edittext_phonenumber.getText().toString())) {
            T.showShort(this,"请输入手机号码！");
        }else if(!InputCheck.phoneNumCheck(edittext_phonenumber.getText().toString())){
            T.showShort(this, "请输入2-16位有效电话号码！");
        }else{
            KeyBoardUtils.closeKeybord(edittext_phonenumber,this);
            RequestParams param = new RequestParams();
            param.addBodyParameter("phone", edittext_phonenumber.getText().toString());
            param.addBodyParameter("token", "");

            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
                    "https://api.example/v1/user/getverfycode_yb.gz", param, new MyRequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideProgress();
                            System.out.println("xiongzhu responseInfo.result = "+responseInfo.result);
                            GetverfycodeEntity result;
                            try{
                                // Any decode exception leaves result null, so a body that cannot
                                // be parsed gives the same failure toast as an empty result.
                                result = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), GetverfycodeEntity.class);
                            } catch (Exception e) {
                                result = null;
                            }
                            if(result == null){
                                T.showShort(IFlyTek_ResetPass_Activity.this,"获取验证码失败!");
                            }else{
                                T.showShort(IFlyTek_ResetPass_Activity.this,"获取验证码成功!");
                                // The code field is cleared and given a new hint, so the user
                                // types the newly sent code.
                                edittext_vcode.setHint("验证码已经发送");
                                edittext_vcode.setText("");
                                // Starts the countdown only after the server has answered; the
                                // label shows 60 at once and the first tick comes a second later.
                                updateTextview(1);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            super.onFailure(error, msg);
                            hideProgress();
                            T.showShort(IFlyTek_ResetPass_Activity.this,"获取验证码失败!");
                        }
                    });
        }
    }

    /**
     * Checks the fields in order (phone blank, phone format, code blank, password blank, password
     * length); the first failed check shows its toast and nothing is sent. When all pass, it
     * closes the keyboard for all three fields and POSTs phone, code and new password.
     */
    private void RequestResetPwd(){
        if (StringUtils.isBlank(edittext_phonenumber.getText().toString())) {
            T.showShort(this,"请输入手机号码！");
        }else if(!InputCheck.phoneNumCheck(edittext_phonenumber.getText().toString())){
            T.showShort(this, "请输入2-16位有效电话号码！");
        }else if (StringUtils.isBlank(edittext_vcode.getText().toString())) {
            T.showShort(this,"请输入验证码！");
        }else if (StringUtils.isBlank(edittext_newpass.getText().toString())) {
            T.showShort(this,"请输入新密码！");
        }else if(!InputCheck.passLengthCheck(edittext_newpass.getText().toString())){
            T.showShort(this, "密码长度在6-16位之间！");
        }else{
            KeyBoardUtils.closeKeybord(edittext_phonenumber,this);
            KeyBoardUtils.closeKeybord(edittext_vcode,this);
            KeyBoardUtils.closeKeybord(edittext_newpass,this);
            RequestParams param = new RequestParams();
            param.addBodyParameter("phone", edittext_phonenumber.getText().toString());
            param.addBodyParameter("code", edittext_vcode.getText().toString());
            param.addBodyParameter("password", edittext_newpass.getText().toString());
            param.addBodyParameter("token", "");

            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
                    "https://api.example/v1/user/resetpwd_yb.gz", param, new MyRequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d(tag, "onSuccess responseInfo:" + responseInfo);
                            hideProgress();
                            // Success here depends only on the HTTP status code being 200; the
                            // response body is not read.
                            if("200".compareTo(""+responseInfo.statusCode) != 0){
                                T.showShort(IFlyTek_ResetPass_Activity.this,"重置密码失败!");
                            }else{
                                T.showShort(IFlyTek_ResetPass_Activity.this,"重置密码成功!");
                                //发送广播通知更新手机号码
                                MainEvent_ResetPass mainEvent = new MainEvent_ResetPass(MainEvent_ResetPass.class.getSimpleName(),1);
                                // The event carries the phone number and new password read from
                                // the fields when the response arrives, so other listeners on
                                // App's bus get the new login data.
                                mainEvent.setPhone(edittext_phonenumber.getText().toString());
                                mainEvent.setPassword(edittext_newpass.getText().toString());
                                App.getInstance().getmBus().post(mainEvent);


                                // Closes the screen only after a successful reset; after a failure
                                // the fields are kept so the user can try again.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            super.onFailure(error, msg);
                            Log.d(tag, "onFailure msg:" + msg);
                            hideProgress();
                            IFlytekFailureEntity failureEntity = new IFlytekFailureEntity();
                            // The toast text comes from the error's extern exception string, or is
                            // empty when error is null.
                            failureEntity.setDiscrip(error==null?"":StringUtils.getStringValueEx(error.getExternExceptionString()));
                            T.showShort(IFlyTek_ResetPass_Activity.this,failureEntity.getDiscrip());
                        }
                    });
        }
    }
}
