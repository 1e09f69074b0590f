/*
 * Drives the account screens end to end under Robolectric against the WatchServer held in server.
 * Each test seeds server.users, versions or routes, starts IFlyTek_Appstart, and walks forward by
 * typing, clicking and calling next() for the screen each step opened. Assertions check both the
 * UI (views, toasts and started intents) and the server's state afterwards. login() and main()
 * chain together: main() types into the Login screen that login() returns, so a test can begin
 * already signed in.
 */
package com.torveren.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.mytools.utils.Utils;
import com.torveren.www.act.IFlyTek_Appstart;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.act.IFlyTek_Guide_Activity;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_Privacy_Activity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import watchservice.WatchServer;

/** Issue 7: start, guide, register, log in, reset password and the settings, through the real screens. */
public class AccountJobsTest extends AppTest {

    /** The app's start with the guide already seen: the screen after Appstart (Login). */
    private Activity login() {
        // Clearing firstRun before the start is what makes Appstart skip the guide; without it,
        // next() would return the guide instead of Login.
        App.getInstance().getSetupInfo().setFirstRun(false);
        start(IFlyTek_Appstart.class, new Intent());
        return next();
    }

    private void user(String phone, String pwd) {
        // Adds an account to the server map, keyed by phone, with a fresh id and a fixed nickname
        // and head image. settingsProfileAndPassword relies on those fixed values.
        server.users.put(phone, WatchServer.map("userid", server.newId(), "phone", phone, "pwd", pwd,
                "userName", "小明", "headImage", "sys_face_02.png"));
    }

    /** Logs in through the Login screen and returns Main. */
    private Activity main(String phone, String pwd) {
        Activity login = login();
        type(login, R.id.edittext_phonenumber, phone);
        type(login, R.id.edittext_pass, pwd);
        click(login, R.id.textView_login);
        // The screen the login click opened, which is Main when the phone and password match.
        return next();
    }

    @Test
    public void startOffersTheNewVersionAndHandsItToTheInstaller() throws Exception {
        // A server version of 2 is treated as newer than the installed app, so Appstart shows the
        // update offer.
        server.version = 2;
        server.versionContent = "手表助手 v2.0";
        Activity start = start(IFlyTek_Appstart.class, new Intent());
        waitFor(() -> start.findViewById(R.id.linearlayout_versionupdate).getVisibility() == View.VISIBLE);
        // Only the text from the first v onward is shown: "手表助手 v2.0" becomes "v2.0".
        assertEquals("v2.0", text(start, R.id.version));

        // Only a package signed as the app is handed to the installer; another goes back to the offer.
        String pkg = start.getPackageName();
        String download = new File(Environment.getExternalStorageDirectory(), pkg).getAbsolutePath();
        // The installed app's signature is set to one value and the downloaded archive's to
        // another, so the first install attempt must be refused.
        shadowOf(start.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[] {new Signature("0c0d")};
        shadowOf(start.getPackageManager()).setPackageArchiveInfo(download, archive);
        click(start, R.id.button_ok);
        waitForToast("更新包校验失败");
        // After the failed check, the offer stays visible and no activity is started.
        assertEquals(View.VISIBLE, start.findViewById(R.id.linearlayout_versionupdate).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());

        // The signatures now match, so the second tap passes the check and starts the installer.
        archive.signatures = new Signature[] {new Signature("0a0b")};
        click(start, R.id.button_ok);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw, for the checks that
        // follow.
        waitFor(() -> (install[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(download, install[0].getData().getPath());
        // The file on external storage holds exactly the bytes the server sent.
        assertArrayEquals(server.apk, Files.readAllBytes(new File(download).toPath()));

        // A description without a "v" is shown whole; a failed download offers the update again.
        server.versionContent = "手表助手 2.0";
        // The package route now answers 404, so the download fails.
        server.route("/download/app.apk", form -> new WatchServer.Reply(404, new byte[0]));
        Activity again = start(IFlyTek_Appstart.class, new Intent());
        waitFor(() -> again.findViewById(R.id.linearlayout_versionupdate).getVisibility() == View.VISIBLE);
        assertEquals("手表助手 2.0", text(again, R.id.version));
        click(again, R.id.button_ok);
        waitForToast("更新包下载失败");
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearlayout_versionupdate).getVisibility());
        // Cancelling moves on to the guide, because firstRun is still true in this test.
        click(again, R.id.button_cancle);
        assertEquals(IFlyTek_Guide_Activity.class, next().getClass());
    }

    @Test
    public void guideShowsThreePagesOnceThenLogin() {
        start(IFlyTek_Appstart.class, new Intent());
        Activity guide = next();
        assertEquals(IFlyTek_Guide_Activity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_help_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third page; afterwards its dot must show "on" and the first dot "off".
        pager.setCurrentItem(2);
        waitFor(() -> true);
        assertEquals(R.drawable.iflytek_page_on, dot(guide, R.id.activity_help_imageview_page2));
        assertEquals(R.drawable.iflytek_page_off, dot(guide, R.id.activity_help_imageview_page0));
        click(guide, R.id.linearlayout_start);
        assertEquals(IFlyTek_Login_Activity.class, next().getClass());

        start(IFlyTek_Appstart.class, new Intent());
        assertEquals(IFlyTek_Login_Activity.class, next().getClass());
    }

    private static int dot(Activity screen, int id) {
        // getCreatedFromResId returns the drawable's resource id, so dots are compared by resource
        // rather than by pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void registerWithAnUploadedPictureFillsLogin() throws Exception {
        Activity login = login();
        click(login, R.id.textView_login_reg);
        Activity register = next();
        // With the phone empty, registration stops at the first check and only a toast appears.
        click(register, R.id.itext_resigster);
        waitForToast("请输入手机号码!");
        type(register, R.id.edittext_phonenumber, "13800000001");
        type(register, R.id.edittext_pass, "secret1");
        type(register, R.id.edittext_nickname, "小红");

        // The head: a picture from the gallery, cropped by the system, then uploaded through OSS.
        File picture = Utils.getPortraitFile();
        // This 300 by 300 bitmap is what the crop step hands back.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        click(register, R.id.setting_myhead);
        clickIn(popup(), R.id.linearlayout_blumsel);
        ShadowActivity shadow = shadowOf(register);
        // The first started activity is the gallery pick. Answering it with the picture's URI
        // makes the screen start the system crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries the bitmap in the "data" extra, which is where the screen reads
        // it from.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));

        click(register, R.id.itext_resigster);
        waitForToast("注册成功");
        Map<String, Object> user = server.users.get("13800000001");
        assertEquals("小红", user.get("userName"));
        String key = (String) user.get("headImage");
        // Uploaded heads get a key starting with usr_image_, and the file is stored under hbx/ in
        // the oss.dir directory.
        assertTrue(key, key.startsWith("usr_image_"));
        assertTrue(new File(System.getProperty("oss.dir"), "hbx/" + key).isFile());
        assertTrue(register.isFinishing());
        // A successful registration fills the phone and password back into Login, the screen that
        // opened it, and the register screen finishes.
        assertEquals("13800000001", text(login, R.id.edittext_phonenumber));
        assertEquals("secret1", text(login, R.id.edittext_pass));
    }

    @Test
    public void registerChecksAndAnAlreadyRegisteredPhone() {
        user("13800000002", "secret2");
        Activity login = login();
        click(login, R.id.textView_login_reg);
        Activity register = next();
        type(register, R.id.edittext_phonenumber, "1");
        click(register, R.id.itext_resigster);
        waitForToast("请输入2-16位有效电话号码!");
        type(register, R.id.edittext_phonenumber, "13800000002");
        type(register, R.id.edittext_pass, "12345");
        click(register, R.id.itext_resigster);
        waitForToast("密码长度在6-16位之间！");
        type(register, R.id.edittext_pass, "123456");
        click(register, R.id.itext_resigster);
        waitForToast("请输入用户昵称!");
        type(register, R.id.edittext_nickname, "Tom");
        click(register, R.id.itext_resigster);
        waitForToast("昵称只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
        type(register, R.id.edittext_nickname, "单[=shan4]田芳");
        click(register, R.id.setting_myhead);
        // Picking the fifth preset head stores sys_face_05.png, which the last assertion checks.
        clickIn(popup(), R.id.imageview_head_5);
        click(register, R.id.itext_resigster);
        // For a phone that is already taken, the server refuses and the stored password is left
        // unchanged.
        waitForToast("该手机号已注册");
        assertEquals("secret2", server.users.get("13800000002").get("pwd"));

        type(register, R.id.edittext_phonenumber, "13800000003");
        click(register, R.id.itext_resigster);
        waitForToast("注册成功");
        assertEquals("sys_face_05.png", server.users.get("13800000003").get("headImage"));
    }

    @Test
    public void loginOpensMainAndLogsInByItselfNextTime() {
        user("13800000004", "secret4");
        Activity login = login();
        // Each missing or wrong field has its own toast, in turn: empty phone, empty password,
        // wrong password, then unknown phone.
        click(login, R.id.textView_login);
        waitForToast(login.getString(R.string.str_input_phone_number));
        type(login, R.id.edittext_phonenumber, "13800000004");
        click(login, R.id.textView_login);
        waitForToast(login.getString(R.string.str_input_login_psw));
        type(login, R.id.edittext_pass, "wrong1");
        click(login, R.id.textView_login);
        waitForToast("密码不正确");
        type(login, R.id.edittext_phonenumber, "13800000009");
        click(login, R.id.textView_login);
        waitForToast("用户不存在");

        type(login, R.id.edittext_phonenumber, "13800000004");
        type(login, R.id.edittext_pass, "secret4");
        click(login, R.id.textView_login);
        Activity main = next();
        assertEquals(IFlyTek_Main_Activity.class, main.getClass());
        waitFor(() -> main.findViewById(R.id.linearlayout_main_blankitem).getVisibility() == View.VISIBLE);
        // A new user has no watches, so Main shows its blank item and the watch list is empty.
        assertEquals(0, App.getInstance().getWatchList().length);
        assertEquals("13800000004", App.getInstance().getLoginResult(main).getLoginPhone());

        // On the second start, the saved login fills the password and the app goes on to Main by
        // itself.
        Activity auto = login();
        assertEquals("secret4", text(auto, R.id.edittext_pass));
        assertEquals(IFlyTek_Main_Activity.class, next().getClass());
    }

    @Test
    public void resetForgottenPasswordWithTheCode() {
        user("13800000005", "secret5");
        Activity login = login();
        click(login, R.id.textView_login_forget);
        Activity reset = next();
        type(reset, R.id.edittext_phonenumber, "13800000005");
        click(reset, R.id.textview_showpass);
        // Show-password switches the new-password field to visible plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) reset.findViewById(R.id.edittext_newpass)).getInputType());
        click(reset, R.id.textview_sendvcode);
        waitForToast("获取验证码成功!");
        // Once a code is sent, the button's text changes from 发送, and a second tap in that state
        // is refused with a toast.
        waitFor(() -> !"发送".equals(text(reset, R.id.textview_sendvcode)));
        click(reset, R.id.textview_sendvcode);
        waitForToast("亲，您不能频繁发送哦，稍稍歇息吧!");

        String code = server.codes.get("13800000005");
        // Picks a code that is certain to differ from the real one, so the reset fails with 验证码错误.
        type(reset, R.id.edittext_vcode, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.edittext_newpass, "newpass5");
        click(reset, R.id.imagebutton_right);
        waitForToast("验证码错误");
        type(reset, R.id.edittext_vcode, code);
        click(reset, R.id.imagebutton_right);
        waitForToast("重置密码成功!");
        // The new password is filled back into Login, and logging in with it opens Main.
        assertEquals("newpass5", text(login, R.id.edittext_pass));
        click(login, R.id.textView_login);
        assertEquals(IFlyTek_Main_Activity.class, next().getClass());
    }

    @Test
    public void settingsProfileAndPassword() {
        user("13800000006", "secret6");
        Activity main = main("13800000006", "secret6");
        click(main, R.id.imagebutton_left);
        Activity setup = next();
        click(setup, R.id.layout_userinfo);
        Activity info = next();
        assertEquals("小明", text(info, R.id.textview_nickname));
        assertEquals("13800000006", text(info, R.id.textview_phonenumber));

        click(info, R.id.relativelayout_nickname);
        View name = popup();
        ((TextView) name.findViewById(R.id.edittext_name)).setText("Amy");
        clickIn(name, R.id.imagebutton_right);
        // The same name rule as registration applies: Latin letters are refused.
        waitForToast("姓名只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
        ((TextView) name.findViewById(R.id.edittext_name)).setText("小芳");
        clickIn(name, R.id.imagebutton_right);
        assertEquals("小芳", text(info, R.id.textview_nickname));
        click(info, R.id.relativelayout_head);
        // The head picked here is sent only when the top-bar save runs further down.
        clickIn(popup(), R.id.imageview_head_7);

        click(info, R.id.relativelayout_modifypass);
        View pass = popup();
        ((TextView) pass.findViewById(R.id.edittext_oldpass)).setText("other6");
        clickIn(pass, R.id.imagebutton_right);
        // The old password is checked first. On success the server password changes at once,
        // separately from the profile save.
        waitForToast("原始密码不匹配!");
        ((TextView) pass.findViewById(R.id.edittext_oldpass)).setText("secret6");
        ((TextView) pass.findViewById(R.id.edittext_newpass)).setText("newpass6");
        clickIn(pass, R.id.imagebutton_right);
        waitForToast("密码修改成功");
        assertEquals("newpass6", server.users.get("13800000006").get("pwd"));

        // The save sends the name and head together and also updates the cached login entity.
        click(info, R.id.imagebtn_topbar_right);
        waitForToast("用户信息修改成功");
        Map<String, Object> user = server.users.get("13800000006");
        assertEquals("小芳", user.get("userName"));
        assertEquals("sys_face_07.png", user.get("headImage"));
        assertEquals("sys_face_07.png", App.getInstance().getLoginResult(info).getHeadImage());
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingsPagesCacheAndLogout() throws Exception {
        user("13800000007", "secret7");
        Activity main = main("13800000007", "secret7");
        click(main, R.id.imagebutton_left);
        Activity setup = next();

        click(setup, R.id.layout_feedback);
        Activity feedback = next();
        click(feedback, R.id.button_right);
        // Empty feedback is refused; sent text is collected in server.feedback.
        waitForToast("请输入您的宝贵意见!");
        type(feedback, R.id.et_suggest, "很好用");
        click(feedback, R.id.button_right);
        waitForToast("反馈成功!");
        assertEquals("很好用", server.feedback.get(0));

        click(setup, R.id.layout_about);
        Activity about = next();
        click(about, R.id.textview_versioninfo4);
        Activity privacy = next();
        assertEquals(IFlyTek_Privacy_Activity.class, privacy.getClass());
        // The terms link on About and the Help entry each open a web screen; the check is on the
        // address its WebView loaded.
        assertEquals("http://www.watch.example/watch/yy/clause.html", loaded(privacy));
        click(setup, R.id.layout_help);
        assertEquals("http://help.example/watch/yy/faq.html", loaded(next()));

        click(setup, R.id.layout_versioncheck);
        Activity version = next();
        // The server's version equals the app's, so the screen shows v1.0 and reports that it is
        // up to date.
        waitFor(() -> text(version, R.id.textview_latestversion).equals("最新版本号：v1.0"));
        click(version, R.id.textview_update);
        waitForToast("当前已是最新版本!");

        // Saves one pushed message and creates one voice file, so the cache clear can be seen
        // removing both.
        App.getInstance().getDbUtils().save(new XGPushEntity_Content_PushMsg());
        File audio = new File(IFlyTek_Chat_Activity.getAudioTempPath() + "voice.amr");
        assertTrue(audio.createNewFile());
        click(setup, R.id.layout_clearcache);
        clickIn(popup(), R.id.relativelayout_finish);
        waitForToast("缓存清除成功!");
        assertEquals(0, App.getInstance().getDbUtils().findAll(XGPushEntity_Content_PushMsg.class).size());
        assertFalse(audio.exists());
        // An answer that can't be read still ends the wait.
        server.route("/v1/audio/getGroups.gz", form -> new WatchServer.Reply(200, "[".getBytes()));
        click(setup, R.id.layout_clearcache);
        clickIn(popup(), R.id.relativelayout_finish);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(setup, R.id.button_logout);
        clickIn(popup(), R.id.relativelayout_finish);
        Activity login = next();
        assertEquals(IFlyTek_Login_Activity.class, login.getClass());
        // Logout keeps the phone in Login but empties the password, and finishes both Main and the
        // settings screen.
        assertEquals("13800000007", text(login, R.id.edittext_phonenumber));
        assertEquals("", text(login, R.id.edittext_pass));
        waitForToast(login.getString(R.string.str_logout_succ));
        assertTrue(main.isFinishing() && setup.isFinishing());
    }

    private static String loaded(Activity screen) {
        // Reads, through the WebView's shadow, the URL the screen's WebView last loaded.
        return shadowOf((WebView) screen.findViewById(R.id.browser_webview)).getLastLoadedUrl();
    }
}
