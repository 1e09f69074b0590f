/*
 * Runs the launch screen: 200 ms after creation it asks the server for the latest version, then
 * either shows an update panel or moves on through autoLogin to the guide or login screen. Every
 * failed or unusable version reply ends in autoLogin, so startup always continues. Accepting the
 * update downloads the package on a worker thread into external storage. The results come back to
 * the UI thread through handlerUpdate, where the file is checked and handed to the system
 * installer. The fields url and pBar carry state between these steps.
 */
package com.torveren.www.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.ActivityBase;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.bean.VersionInfoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 程序启动的起始类
 *
 */
public class IFlyTek_Appstart extends ActivityBase {
    private String tag = IFlyTek_Appstart.class.getSimpleName();
    private TextView version;
    private TextView title;
    private Button button_ok;
    private Button button_cancle;
    private LinearLayout linearlayout_versionupdate;
    public ProgressDialog pBar;
    /**
     * Created during construction on the main thread, so runnables posted to it from the download
     * thread run on the UI thread.
     */
    private Handler handlerUpdate = new Handler();
    private String versionNew = null;
    /**
     * Download address of the new package, filled by updateSoft only when a newer version is
     * found; the update button depends on it being set before the panel becomes visible.
     */
    private String url = null;
    private int audioGroupId = -1;/** 接收推送过来的话题Id(-1代表什么都没有接收到) */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstart);

        /** 绑定控件 */
        version = (TextView) findViewById(R.id.version);// txt: 版本号
        button_ok = (Button) findViewById(R.id.button_ok);
        button_cancle = (Button) findViewById(R.id.button_cancle);
        linearlayout_versionupdate = (LinearLayout) findViewById(R.id.linearlayout_versionupdate);// 版本更新视图组件
        // Stays hidden until updateSoft finds a newer version, so a download cannot start before
        // url is known.
        linearlayout_versionupdate.setVisibility(View.GONE);

        /** 更新版本按钮监听 */
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 设置不可见 */
                linearlayout_versionupdate.setVisibility(View.GONE);
                // The dialog must exist before downAPKFile is called, because that method shows it
                // at once and down or downFail cancels it later.
                pBar = new ProgressDialog(IFlyTek_Appstart.this);
                pBar.setTitle(getString(R.string.str_downloading));
                pBar.setMessage(getString(R.string.str_please_wait));
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downAPKFile(url);
            }
        });
        /** 取消更新版本按钮监听 */
        button_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 直接登陆 */
                autoLogin();
            }
        });

        (new Handler()).postDelayed(new Runnable() {

            // The delay lets the launch layout appear before the network call starts.
            @Override
            public void run() {
                /** 发送http请求，申请版本信息 */
                DoRequestVersionInfo();
            }
        }, 200);// 毫秒

    }

    @OnClick(R.id.button_ok)
    public void onButtomOkClick(View v) {
        pBar = new ProgressDialog(this);
        pBar.setTitle(getString(R.string.str_downloading));
        pBar.setMessage(getString(R.string.str_please_wait));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downAPKFile(url);
    }

    @OnClick(R.id.button_cancle)
    public void onButtomCancleClick(View v) {
        autoLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /** 在Activity 的 onPause（）方法中设置JPushInterface.onPause(this) 函数可以统计应用的时长。 */
        JPushInterface.onPause(this);
        Log.d(tag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** 在Activity 的 onResume（）方法中设置JPushInterface.onResume(this) 函数可以统计应用的时长。 */
        JPushInterface.onResume(this);
        Log.d(tag, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example after leaving the installer, skips the version
        // check and goes straight on to the next screen.
        autoLogin();
        Log.d(tag, "onRestart");
    }

    /**
     * 自动登陆
     */
    private void autoLogin() {
        Intent intent;
        /** 如果是第一次，跳去引导页 */
        if (App.getInstance().getSetupInfo().isFirstRun()) {
            // On a first run the launch extras are not read, and the guide screen opens instead of
            // login.
            intent = new Intent(IFlyTek_Appstart.this, IFlyTek_Guide_Activity.class);
            startActivity(intent);
            finish();
        } else {
            if (getIntent().getExtras() != null) {
                // With extras present but no newMsgGroupId key, the default -1 keeps the meaning
                // that no topic was received.
                audioGroupId = getIntent().getExtras().getInt("newMsgGroupId", -1);
                Log.d("recestart", audioGroupId + "");
            }
            Intent myIntent = new Intent(IFlyTek_Appstart.this, IFlyTek_Login_Activity.class);
            Bundle bundle = new Bundle();
            // NORMAL_OBJ is always put as null, so the login screen receives the key with no
            // object.
            bundle.putSerializable("NORMAL_OBJ", null);
            // Only a real topic id is forwarded: extras holding newMsgGroupId 7 pass 7 on, while
            // missing extras leave -1 and the key is left out.
            if (audioGroupId != -1)
                bundle.putInt("newMsgGroupId", audioGroupId);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            // Finishing removes the launch screen, so Back from the next screen does not return
            // here.
            finish();

        }
    }

    /** 发送http请求，申请版本信息 */
    public void DoRequestVersionInfo() {
        Log.d(tag, "DoRequestVersionInfo");
        RequestParams params = new RequestParams();// 设置params

        // This local url is only the version query; the field url that holds the download address
        // is set later in updateSoft.
        String url = "https://updates.example/v1/version/getVersion?producttype=yb";
        Log.i(tag, "创建http请求");
        App.getInstance().getHttp().send(HttpRequest.HttpMethod.GET, url, params, new MyRequestCallBack<String>() {
            @Override
            public void onStart() {// 开始请求

                Log.i(tag, "开始http请求");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {// 当上传进度改变时调用

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(tag, "http请求返回了结果");
                // A null reply, a non-200 status, a JSON parse error and onFailure all fall back
                // to autoLogin.
                if (null == responseInfo) {
                    autoLogin();
                } else if (responseInfo.statusCode != HttpStatus.SC_OK) {

                    autoLogin();
                } else {
                    Log.i(tag, "开始解析结果");
                    VersionInfoEntity VersionInfo;
                    try {
                        // The body passes through StringUtils.getStringValueEx before JSON.decode
                        // maps it onto VersionInfoEntity; a malformed body throws JSONException,
                        // which is handled below.
                        VersionInfo = JSON.decode(StringUtils.getStringValueEx(responseInfo.result), VersionInfoEntity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(tag, "DoRequestVersionInfo printStackTrace");
                        autoLogin();
                        return;
                    }
                    Log.i(tag, "开始显示解析结果");
                    updateSoft(VersionInfo);
                    Log.i(tag, "结束显示解析结果");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                autoLogin();
            }

        });

    }

    /** 比较版本号，有新版本则显示更新视图，否则直接登陆 */
    public void updateSoft(VersionInfoEntity versionInfo) {
        if (versionInfo == null) {
            autoLogin();
            return;
        }
        int curverson = App.getInstance().getAppVerInfo();/** 当前版本信息 */
        int updateverson;/** 最新版本信息 */
        try {
            // Appending an empty string turns the version into text first, so a null version
            // becomes the string null, fails to parse, and leads to autoLogin like any other
            // non-numeric value.
            updateverson = Integer.parseInt(versionInfo.getVersion() + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            autoLogin();
            return;
        }
        Log.d(tag, "curVersionNo:" + curverson + ",updateVersionNo:" + updateverson);
        String versionstring;
        /** 版本号以小写v开头，没有则找大写V，都没有则显示全部内容 */
        if (versionInfo.getContent().indexOf('v') >= 0) {
            // The shown text starts at the first lowercase v; for example, content 新版本v2.3.0 shows
            // v2.3.0, while content with neither v nor V is shown whole.
            versionstring = versionInfo.getContent().substring(versionInfo.getContent().indexOf('v'));
        } else if (versionInfo.getContent().indexOf('V') >= 0) {
            versionstring = versionInfo.getContent().substring(versionInfo.getContent().indexOf('V'));
        } else {
            versionstring = versionInfo.getContent();
        }
        versionNew = versionInfo.getContent() + "，是否更新？";
        // Versions compare as integers: a server value of 12 against an installed 11 shows the
        // update panel, while 11 or lower goes to autoLogin.
        if (updateverson > curverson) {
            version.setText(versionstring);
            url = versionInfo.getUrl();
            linearlayout_versionupdate.setVisibility(View.VISIBLE);
        } else {
            /** 没有新版本，直接登陆 */
            autoLogin();
        }
    }

    private void doNewVersionUpdate(String apkUrl) {

    }

    /** 下载应用 */
    void downAPKFile(final String url) {
        // pBar must already be built by a button handler; show runs here on the UI thread before
        // the worker starts.
        pBar.show();

        // The network and file work run on a plain thread so the UI thread is not blocked; UI
        // changes go back through down and downFail.
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    int statuscode = response.getStatusLine().getStatusCode();
                    // A non-200 status becomes an IOException so it shares the downFail path with
                    // read errors.
                    if (statuscode != HttpStatus.SC_OK) {
                        Log.d(tag, "软件更新包下载连接错误");
                        throw new IOException();
                    }
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    if (is != null) {
                        // The package is saved in the external storage root under a file named
                        // after the package name, and softUpdate rebuilds the same path to find
                        // it.
                        File file = new File(Environment.getExternalStorageDirectory(), App.getInstance().getPackageName());
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long readll = 0;
                        // Copies the body in 2048-byte chunks until read returns -1 at the end of
                        // the stream.
                        while ((len = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                            readll += len;
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    Log.d(tag, "软件更新包下载完毕");
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFail();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFail();
                } finally {
                    // Runs on both success and failure, passing the client and the stream to
                    // IFlyTek_VersionCheck_Activity.closeDownload.
                    IFlyTek_VersionCheck_Activity.closeDownload(client, fileOutputStream);
                }
            }
        }.start();
    }

    /**
     * 下载完毕后关闭进度条对话框并提示安装
     */
    void down() {
        // Posted to handlerUpdate because the dialog and the install step must run on the UI
        // thread, not on the download thread.
        handlerUpdate.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                softUpdate();
            }
        });
    }

    /**
     * 下载失败后关闭进度条对话框，重新显示更新视图（可重试，或取消后登陆）
     */
    void downFail() {
        handlerUpdate.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                T.showShort(IFlyTek_Appstart.this, "更新包下载失败");
                // Showing the panel again lets the user retry with the same url or cancel into
                // autoLogin.
                linearlayout_versionupdate.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 安装新下载的版本，只安装与本应用签名一致的更新包
     */
    void softUpdate() {
        File apkFile = new File(Environment.getExternalStorageDirectory(), App.getInstance().getPackageName());
        // The install intent is sent only when isSignedLikeThisApp returns true for the file;
        // otherwise the panel reappears so the user can retry or cancel.
        if (!IFlyTek_VersionCheck_Activity.isSignedLikeThisApp(this, apkFile)) {
            T.showShort(this, "更新包校验失败");
            linearlayout_versionupdate.setVisibility(View.VISIBLE);
            return;
        }
        // ACTION_VIEW with the package-archive MIME type hands the file URI to whichever app
        // handles package installs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
