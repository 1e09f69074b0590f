/*
 * Shows the installed app version, fetches the latest version record from an update server, and
 * lets the user download a newer package and start its install. onCreate fills in the
 * current-version text and starts a GET request. The request callback decodes the JSON into a
 * VersionInfoEntity, renders the latest-version text through updateSoft, and stores the entity in
 * versionInfoUpdate. Tapping the update view compares that stored number with the app's own, and
 * if it is greater, calls downAPKFile, which streams the file on a background thread. When the
 * transfer ends, down posts back through handlerUpdate to close the dialog and run softUpdate,
 * which compares the archive's package name and signatures with the installed app before handing
 * the archive to the package installer.
 */
package com.torveren.www.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galverex.mytools.utils.AppUtils;
import com.galverex.mytools.utils.MyRequestCallBack;
import com.galverex.mytools.utils.StringUtils;
import com.galverex.mytools.utils.T;
import com.torveren.www.App;
import com.torveren.www.Globe;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;
import com.torveren.www.bean.VersionInfoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IFlyTek_VersionCheck_Activity extends Iflytek_BaseActivity {

    @ViewInject(R.id.textview_latestversion)
    private TextView textview_latestversion;

    @ViewInject(R.id.textview_versioninfo)
    private TextView textview_versioninfo;

    @ViewInject(R.id.textview_update)
    private TextView textview_update;

    /**
     * Built fresh before each download and must be assigned before downAPKFile runs, because
     * downAPKFile shows it and the worker and down later cancel it.
     */
    public ProgressDialog pBar;       // 下载进度条

    private String tag = IFlyTek_VersionCheck_Activity.class.getSimpleName();

    /**
     * Created while the activity is constructed, so runnables posted to it from the download
     * thread run on the activity's looper thread rather than the worker.
     */
    private  Handler handlerUpdate = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the content view
        setContentView(R.layout.iflytek_activity_versioncheck);
        // inject views
        ViewUtils.inject(this);

        Globe.containers.add(this);

        // 显示当前的版本号
        String temp = "当前版本号：" + AppUtils.getVersionName(this) + "\r\n";
        // Set right away so the current version is visible before the network reply arrives;
        // updateSoft writes the same text again on success.
        textview_versioninfo.setText(temp);

        // 获取最新的版本号
        DoRequestVersionInfo();

    }


    /**********************************************************
     ********************* All View OnClick Function********
     **********************************************************/
    @OnClick(R.id.im_left)
    public void onImageButtonLeftClick(View v){
        finish();
    }

    /**
     * top right image button
     * @param v
     */
    @OnClick(R.id.im_right)
    public void onImageButtonRightClick(View v){
        finish();
    }

    @OnClick(R.id.textview_update)
    public void onUpdateViewClick(View v){
        // The field stays null until a request succeeds and decodes, so taps made before that, or
        // after a failed request, do nothing.
        if (versionInfoUpdate != null){
            // 获取当前版本信息，以及比较和判断
            int curVersionNo = App.getInstance().getAppVerInfo();
            int updateVersionNo = 0;
            try{
                // Concatenating with "" turns any value type into a string first; a non-numeric
                // value such as "1.2" makes parseInt throw, and the tap is then ignored.
                updateVersionNo = Integer.parseInt("" + versionInfoUpdate.getVersion());
            }catch (NumberFormatException e){
                e.printStackTrace();
                return;
            }
            // Only a strictly greater number starts a download: with installed code 5, server 6
            // downloads, while server 5 or 4 shows the already-latest toast.
            if (updateVersionNo > curVersionNo){
                pBar = new ProgressDialog(IFlyTek_VersionCheck_Activity.this);
                pBar.setTitle(getString(R.string.str_downloading));
                pBar.setMessage(getString(R.string.str_please_wait));
                // Spinner style is used because the download loop reports no progress amount.
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                downAPKFile(versionInfoUpdate.getUrl());
            }else{
                T.showShort(IFlyTek_VersionCheck_Activity.this,"当前已是最新版本!");
            }
        }
    }

    /******************************************************
     ***************** 获取版本信息  ***********************
     ******************************************************/
    public void DoRequestVersionInfo(){
        Log.d(tag,"DoRequestVersionInfo");
        RequestParams params = new RequestParams();

        // The request is asynchronous through the shared http client from App; onStart shows the
        // progress indicator and each outcome path hides it again.
        App.getInstance().getHttp().send(
                HttpRequest.HttpMethod.GET,
                "https://update.example/v1/version/getVersion?producttype=yb",
                params,new MyRequestCallBack<String>(){
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Hidden before any check so every exit from onSuccess clears the
                        // indicator.
                        hideProgress();
                        if (responseInfo == null){
                            T.showShort(IFlyTek_VersionCheck_Activity.this,"获取版本信息失败");
                            return;
                        }else{
                            // A reply with any status other than 200 counts as a failure even
                            // though it arrived in onSuccess.
                            if (responseInfo.statusCode != 200){
                                T.showShort(IFlyTek_VersionCheck_Activity.this,"获取版本信息失败");
                                return;
                            }else{
                                VersionInfoEntity versionInfo = null;
                                try{
                                    // The body is passed through getStringValueEx before decoding;
                                    // malformed JSON throws JSONException, and the method returns
                                    // without touching versionInfoUpdate, so any earlier record is
                                    // kept.
                                    versionInfo = JSON.decode(StringUtils.getStringValueEx(
                                                    responseInfo.result),
                                                    VersionInfoEntity.class
                                    );
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Log.d(tag,"DoRequestVersionInfo printStackTrace");
                                    return;
                                }
                                // updateSoft ignores a null entity, and the field then takes
                                // whatever value was decoded.
                                updateSoft(versionInfo);
                                versionInfoUpdate = versionInfo;
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The base handling runs first, then the indicator is hidden and the
                        // failure toast is shown.
                        super.onFailure(error, msg);
                        hideProgress();
                        T.showShort(IFlyTek_VersionCheck_Activity.this,"获取版本信息失败");
                    }
                }
        );
    }

    /**
     * Latest decoded server record, shared between the request callback and the update click; null
     * means no usable record yet.
     */
    VersionInfoEntity versionInfoUpdate = null;
    public void updateSoft(final VersionInfoEntity versionInfo){
        if (versionInfo != null){
            // 获取当前版本信息，以及比较和判断
            // 当前版本号
            int curVersionNo = App.getInstance().getAppVerInfo();
            int updateVersionNo = 0;
            try{
                // The parsed number is only logged here; a non-numeric version returns early and
                // leaves the latest-version text unchanged.
                updateVersionNo = Integer.parseInt("" + versionInfo.getVersion());
            }catch (NumberFormatException e){
                e.printStackTrace();
                return;
            }

            // 显示当前的版本号
            String temp = "当前版本号：" + AppUtils.getVersionName(this) + "\r\n";
            textview_versioninfo.setText(temp);

            // 提取最新的版本号
            String latstversion = "";
            String version = null;
            // The label is the text from the first 'v' onward, and uppercase 'V' is tried only
            // when no lowercase one exists; for example, content "Release v2.1 fixes" shows the
            // prefix followed by "v2.1 fixes", and content with neither letter is shown whole
            // without the prefix.
            if (versionInfo.getContent().indexOf('v') >= 0){
                version = versionInfo.getContent().substring(versionInfo.getContent().indexOf('v'));
            }
            if (version == null && versionInfo.getContent().indexOf('V') >= 0){
                version = versionInfo.getContent().substring(versionInfo.getContent().indexOf('V'));
            }
            if (version == null){
                latstversion = versionInfo.getContent();
            }else{
                latstversion = "最新版本号：" + version;
            }
            textview_latestversion.setText(latstversion);

            Log.d(tag,"curVersionNo:" + curVersionNo + ",updateVersionNo:" + updateVersionNo);
        }
    }
    /**
     * 升级程序
     * 发现新版本，提示用户是否更新，点击升级后，弹出进度对话框
     * 下载完成，直接安装
     */
    private void doNewVersionUpdate(final String apkUrl) {
        // Confirming builds a spinner progress dialog and starts downloading apkUrl; declining
        // only closes the dialog.
        Dialog dialog = new AlertDialog.Builder(IFlyTek_VersionCheck_Activity.this).setTitle(getString(R.string.str_update)).setMessage(getString(R.string.str_is_update))// 设置内容
                .setPositiveButton(getString(R.string.str_update_immediately),// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                pBar = new ProgressDialog(IFlyTek_VersionCheck_Activity.this);
                                pBar.setTitle(getString(R.string.str_downloading));
                                pBar.setMessage(getString(R.string.str_please_wait));
                                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                downAPKFile(apkUrl);
                            }

                        })
                .setNegativeButton(getString(R.string.str_no_update),// 设置取消按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int whichButton) {
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * 下载apk包
     * @param url
     */
    void downAPKFile(final String url){
        // Shown on the calling thread before the worker starts, so it stays visible for the whole
        // transfer.
        pBar.show();
        // Network and file I/O run off the UI thread; the result reaches the UI only through pBar
        // and down.
        new Thread(){
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    // Only a 200 response is saved; any other status is turned into an IOException
                    // so it shares the error path that cancels the dialog.
                    if(response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        entity.getContentLength();
                        InputStream is = entity.getContent();
                        if (is != null) {
                            // The file sits in the external storage root, named after the package
                            // name, and softUpdate rebuilds this same path, so the two must stay
                            // in step; FileOutputStream overwrites an earlier file at that path.
                            File file = new File(Environment.getExternalStorageDirectory(), App.getInstance().getPackageName());
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[2048];
                            int ch = 0;
                            int count = 0;
                            // Copies in 2048-byte chunks until read returns -1, and count
                            // accumulates the bytes written.
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        Log.d(tag, "软件更新包下载完毕");
                        // down is reached only after the stream has been flushed and closed, so
                        // the installer step starts from the finished file.
                        down();
                    }else{
                        Log.d(tag, "软件更新包下载连接错误");
                        throw new IOException();
                    }
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                    pBar.cancel();
                }catch (IOException e) {
                    e.printStackTrace();
                    pBar.cancel();
                }finally {
                    // Runs on both success and error paths; the stream may already be closed
                    // above, and closing a FileOutputStream twice does nothing.
                    closeDownload(client, fileOutputStream);
                }
            }
        }.start();
    }
    void down() {
         // Posting moves the dialog dismissal, the toast and startActivity back onto the
         // activity's looper thread.
         handlerUpdate.post(new Runnable() {
             public void run() {
                 pBar.cancel();
                 softUpdate();
             }
         });
    }

    void softUpdate() {
        File apkFile = new File(Environment.getExternalStorageDirectory(), App.getInstance().getPackageName());
        // The install is refused, with a verification-failed toast, unless the archive's package
        // name and signatures match the running app.
        if (!isSignedLikeThisApp(this, apkFile)) {
            Log.d(tag, "软件更新包签名不一致");
            T.showShort(IFlyTek_VersionCheck_Activity.this,"更新包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type on the file Uri makes the system installer handle the
        // saved file.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
         startActivity(intent);
    }

    /** Closes the download file and shuts the client down, the response stream with it, on every path. */
    static void closeDownload(HttpClient client, FileOutputStream fileOutputStream) {
        // Shutdown comes before the close attempt, so an IOException from closing cannot skip
        // releasing the connection.
        client.getConnectionManager().shutdown();
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean isSignedLikeThisApp(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive at that path; a file that is not a readable package yields null and
        // is treated as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Any of these conditions returns false: no parse result, no signatures, or a package name
        // different from the running app.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so a different count or order of
            // signatures fails.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the running package's own info cannot be found, the archive is treated as not
            // matching.
            return false;
        }
    }
}
