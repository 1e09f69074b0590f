/*
 * Runs a two-step factory-reset confirmation for a watch in a full-screen popup. Step 1 shows a
 * warning, and the next button moves to step 2, which draws a random addition question and asks
 * for the sum. A correct answer sends a shutdown request. A 200 response or a failed request then
 * sends a clear-all-data request, and its success refreshes the device screens through an
 * event-bus post and an activity finish and recreate. The caller must set the watch entity with
 * setWatchListEntity before the answer is submitted, because both requests read its watch ID.
 */
package com.torveren.www.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eventbus.DeviceListUpdateEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.act.IFlyTek_DeviceInfo_Activity;
import com.torveren.www.act.IFlyTek_DeviceList_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.bean.WatchListEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IflyTek_ConfirmRestoreSettingPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View mMenuView;

    private RelativeLayout relativelayout_warning;
    private RelativeLayout relativelayout_confirm;
    private TextView textview_next;
    private TextView textview_cancel;
    private TextView textview_question;
    private EditText edittext_result;
    private TextView textview_wronghint;

    /**
     * 1 shows the warning and 2 shows the question; only onTextViewNextClick changes it, from 1 to
     * 2, and it never goes back.
     */
    private int step;

    //Random产生的两数字
    private int num1;
    /**
     * num1 and num2 are the operands of the current question, each 1 to 10, and resultnum is their
     * sum, 2 to 20; all three are redrawn each time initView runs at step 2.
     */
    private int num2;
    private int resultnum;

    private String result = null;

    private WatchListEntity watchListEntity;
    /**
     * Supplies the watch whose ID both requests send; DoRequestClearAllData only dismisses, with
     * no request, when this is null.
     */
    public void setWatchListEntity(WatchListEntity watchListEntity){
        this.watchListEntity = watchListEntity;
    }

    /**
     * Step 1 only switches to the question page. At step 2, empty text, text with any non-digit,
     * or a wrong sum shows the wrong-answer hint and keeps the popup open, while a correct sum
     * starts the shutdown request. Example: for 3 + 7, the input "10" or "010" parses to 10.0 and
     * equals resultnum 10, while "10.5" fails the digit check.
     */
    private void onTextViewNextClick(View v){
        if(step == 1){
            step++;
            initView();
        }else if(step == 2){
            String result = edittext_result.getText().toString();
            Log.d("testres",result);
            // The length check is what rejects an empty field, since isNumeric accepts the empty
            // string.
            if(result!=null&&result!=""&&result.length()!=0){
                if(isNumeric(result)){
                    // A very long digit string parses to a large double instead of throwing, and
                    // it simply compares unequal.
                    if(Double.parseDouble(result) == resultnum){
                        DoRequestShutdown();
                    }else{
                        Log.d("test","wrong");
                        textview_wronghint.setVisibility(View.VISIBLE);
                        // update() pushes the now-visible hint to the shown window.
                        update();
                    }
                }else {
                    textview_wronghint.setVisibility(View.VISIBLE);
                    update();
                }
            }else{
                Log.d("test","wrong");
                textview_wronghint.setVisibility(View.VISIBLE);
                update();
            }
        }
    }

    public IflyTek_ConfirmRestoreSettingPopupWindow(Activity context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.iflytek_popupmenu_restoresetting,
                null);

        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //按钮按名绑定
        relativelayout_warning = (RelativeLayout) mMenuView.findViewById(R.id.relativelayout_warning);
        relativelayout_confirm =(RelativeLayout) mMenuView.findViewById(R.id.relativelayout_confirm) ;
        textview_next = (TextView) mMenuView.findViewById(R.id.textview_next);
        textview_cancel = (TextView) mMenuView.findViewById(R.id.textview_cancel);
        textview_question = (TextView) mMenuView.findViewById(R.id.textview_question);
        edittext_result = (EditText) mMenuView.findViewById(R.id.edittext_result);
        textview_wronghint = (TextView) mMenuView.findViewById(R.id.textview_wronghint);

        // Set before initView so that the warning page is shown first.
        step = 1;

        initView();

        //设置按钮监听
        textview_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextViewNextClick(v);
            }
        });

        textview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edittext_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the answer field hides a wrong-answer hint left from an earlier attempt.
                textview_wronghint.setVisibility(View.GONE);
            }
        });

        // 设置弹出窗体的View  
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高  
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0x90000000);
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，触摸时隐藏输入法
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch that no child handles, so touching the
                // backdrop hides the keyboard and does nothing else.
                hideInput();

                return true;
            }
        });
    }

    /**
     * Redraws the page for the current step. At step 2 it draws a new question on each call, so
     * the question shown always matches resultnum.
     */
    private void initView(){
        //根据step显示内容
        if(step == 1){
            relativelayout_warning.setVisibility(View.VISIBLE);
            relativelayout_confirm.setVisibility(View.GONE);
            textview_next.setText("下一步");
        }else if(step ==2){
            getQuestion();
            textview_question.setText(num1+" + "+num2+" =");
            relativelayout_warning.setVisibility(View.GONE);
            relativelayout_confirm.setVisibility(View.VISIBLE);
            textview_next.setText("立即恢复出厂设置");
        }
    }

    public void showPopup(View v) {
        showAsDropDown(v);
        update();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts a device-list update event on the app's event bus so that subscribers reload; it runs
     * only after a successful clear.
     */
    private void postEventToDeviceList(){
        DeviceListUpdateEvent myEvent = new DeviceListUpdateEvent("SubEvent_UpdateDevList",1);
        myEvent.setObject("sub");
        App.getInstance().getmBus().post(myEvent);
    }

    private void getQuestion(){
        // Math.random() is in [0,1), so the value before truncation is in [1,11) and the cast
        // yields 1 to 10; for example, 0.95 gives 10.5, which truncates to 10.
        num1 = (int)(Math.random() * 10+1);
        num2 = (int)(Math.random() * 10+1);

        resultnum = num1 + num2;
    }

    //隐藏输入窗口
    private void hideInput(){
        InputMethodManager imm =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the answer field's window token, which belongs to this popup while it is shown.
        imm.hideSoftInputFromWindow(edittext_result.getWindowToken(),0);
    }

    /**
     * Sends the login phone, the password and the watch ID as POST body fields. A null response, a
     * non-200 status or a failure shows a failure toast and dismisses.
     */
    public void DoRequestClearAllData(){
        if(watchListEntity == null) {
            dismiss();
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("username", App.getInstance().getLoginResult(context).getLoginPhone());
        requestParams.addBodyParameter("userpasswd", App.getInstance().getLoginResult(context).getPassword());
        requestParams.addBodyParameter("watchId", watchListEntity.getWatchID());
        Log.d("testWatchId",watchListEntity.getWatchID());
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
                "https://device-server.example/v1/device/clearAllData.gz", requestParams, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("test", "request sucees");
                        if (responseInfo == null) {
                            T.showShort(context, "恢复出厂设置失败");
                            dismiss();
                        } else {
                            if (responseInfo.statusCode == 200) {
                                T.showShort(context, "恢复出厂设置成功");

                                //销毁并刷新
                                dismiss();
                                // After a 200 the popup is dismissed first, then the event is
                                // posted and both device screens are refreshed.
                                postEventToDeviceList();

                                // Both screens are reached through their static getInstance
                                // accessors, so they must be alive when this runs.
                                IFlyTek_DeviceInfo_Activity.getInstance().finish();
                                IFlyTek_DeviceList_Activity.getInstance().recreate();

                            } else {
                                T.showShort(context, "恢复出厂设置失败");
                                dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        Log.d("test", "request failure");
                        Log.d("test", msg);

                        T.showShort(context, "恢复出厂设置失败");
                        dismiss();
                    }
                });
    }

    private void DoRequestShutdown(){
        // Runs only when the main activity exists and has a default watch; otherwise nothing is
        // sent and the popup stays open.
        if(IFlyTek_Main_Activity.getInstance()!=null&&IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity()!= null){
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("userid",App.getInstance().getLoginResult(context).getUserid());
            requestParams.addBodyParameter("watchId",watchListEntity.getWatchID()+"");
            // The user ID and the watch ID are sent with an empty token.
            requestParams.addBodyParameter("token","");
            App.getInstance().getHttp().send(HttpRequest.HttpMethod.POST,
                    "https://device-server.example/v1/device/shutdown.gz", requestParams, new MyRequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Only a 200 leads on to clearing; any other response ends the chain
                            // with the popup still open.
                            if (responseInfo!=null) {
                                if (responseInfo.statusCode == 200) {
                                    DoRequestClearAllData();
                                }
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            super.onFailure(error, msg);
                            // A failed shutdown request still goes on to clear the data, so the
                            // reset continues without a confirmed shutdown.
                            DoRequestClearAllData();

                        }
                    });
        }
    }

    //判断字符串是否全由数字组成
    private boolean isNumeric(String str){
        // The pattern uses *, so the empty string also matches; matches() needs the whole string
        // to be digits, so signs, spaces and decimal points fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
