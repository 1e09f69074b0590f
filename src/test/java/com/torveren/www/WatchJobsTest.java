/*
 * Robolectric tests that walk real screens through adding a watch, the home screen, the watch
 * list, the watch profile, step count and remote listening, checking what the screens send to the
 * server object's maps. Tests seed users and bindings with user and bind, log in, and move on with
 * next(), click and the popup helpers. They then read back owner, binders, cards, groups and
 * phoneIMS to see what was saved. Watch reports are counted by the length of a watch's fixes list.
 * Simulated time on the main looper is advanced to fire Main's timer and delayed refreshes.
 */
package com.torveren.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.popup.IflyTek_CustomDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import watchservice.WatchServer;

/** Issue 8: binding a watch, the home screen, the watch list and profile, steps and calls, through the real screens. */
public class WatchJobsTest extends AppTest {

    static final String W1 = "860000000000001", W2 = "860000000000002"; // online 80 % / offline 15 %, see stubs/watches.json

    // ---- J1 add a watch ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstBinderAddsWatchWithScannedSerialAndBecomesManager() throws Exception {
        Map<String, Object> me = user("13812345678");
        Activity main = login(me);
        // A user with no watch sees the blank item, which leads to the add screen.
        waitFor(() -> shown(main, R.id.linearlayout_main_blankitem));
        click(main, R.id.linearlayout_main_blankitem);
        Activity add = next();
        for (int i = 0; i < 3; i++) {
            click(add, R.id.textview_next); // the three guide pictures
        }
        click(add, R.id.imageview_scan);
        Activity capture = next();
        click(capture, R.id.button_album);
        // The album result hands back a PNG of a QR code for W1; the capture screen decodes it and
        // writes the serial into the add screen's field.
        shadowOf(capture).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(picture(qrCode(W1))));
        assertEquals(W1, text(add, R.id.edittext_devicenumber));
        click(add, R.id.textview_next);
        waitFor(() -> shown(add, R.id.linearlayout_bind));
        // Nobody manages W1 yet, so the add screen asks this user to set the manager password.
        assertEquals("您拥有该手表管理权，请设置管理密码:", text(add, R.id.textview_bindtipinfo));
        type(add, R.id.edittext_password, "8888");
        click(add, R.id.textview_next);
        waitForToast("添加手表成功");
        // Main switches to the new watch before the naming steps are done.
        waitFor(() -> shown(main, R.id.linearlayout_main_item)); // Main took the new watch as its current one
        type(add, R.id.edittext_nickname, "小明");
        click(add, R.id.textview_next);
        type(add, R.id.edittext_simnumber, "13900000001");
        click(add, R.id.textview_next);
        // Two cards are created for the new watch, and the add screen finishes after the SIM step.
        waitFor(() -> cards(W1).size() == 2 && add.isFinishing());

        Map<String, Object> watch = server.watch(W1);
        assertEquals(me.get("userid"), watch.get("owner"));
        assertEquals("8888", watch.get("managerPassword"));
        assertEquals("小明", watch.get("devname"));
        assertEquals("13900000001", watch.get("phoneIMS"));
        assertEquals(1, server.groups.size());
        // Binding created one group whose members are the user's phone and the watch serial, in
        // that order.
        assertEquals("[13812345678, " + W1 + "]", memberIds(server.groups.get(0)));
        for (Map<String, Object> card : cards(W1)) { // the user's own number as SOS (1) and monitor (3)
            assertEquals("13812345678", card.get("cardnum"));
        }
        assertEquals("[1, 3]", "[" + cards(W1).get(0).get("cardtype") + ", " + cards(W1).get(1).get("cardtype") + "]");
        waitFor(() -> text(main, R.id.textview_name_noblank).equals("小明的手表"));
    }

    @Test
    public void addWatchChecksSerialAndAsksOthersForTheManagerPassword() {
        Map<String, Object> owner = user("13812345678"), me = user("13900001111");
        // The owner holds W1 with password 8888, while me already has W2.
        bind(W1, owner, true, "小明");
        server.watch(W1).put("managerPassword", "8888");
        bind(W2, me, true, "小红");
        Activity main = login(me);
        waitFor(() -> shown(main, R.id.linearlayout_main_item));
        click(main, R.id.linearlayout_main_item);
        Activity list = next();
        click(list, R.id.imageview_add);
        Activity add = next();
        for (int i = 0; i < 3; i++) {
            click(add, R.id.textview_next);
        }
        click(add, R.id.textview_next);
        // An empty serial is refused before any server call.
        waitForToast("请输入手表序列号");
        type(add, R.id.edittext_devicenumber, W2);
        click(add, R.id.textview_next);
        // W2 is already bound to me.
        waitForToast("你已经添加了该手表");
        type(add, R.id.edittext_devicenumber, "123456");
        click(add, R.id.textview_next);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IflyTek_CustomDialog); // unknown serial: HTTP 500
        ShadowDialog.getLatestDialog().dismiss();

        type(add, R.id.edittext_devicenumber, W1);
        click(add, R.id.textview_next);
        waitFor(() -> shown(add, R.id.linearlayout_bind));
        // Other users see the manager's phone masked: 13812345678 is shown as 138****5678.
        assertEquals("本手表已经被 138****5678管理，请输入管理密码:", text(add, R.id.textview_bindtipinfo));
        type(add, R.id.edittext_password, "1111");
        click(add, R.id.textview_next);
        waitForToast("管理密码错误");
        type(add, R.id.edittext_password, "8888");
        click(add, R.id.textview_next);
        waitForToast("添加手表成功");
        assertTrue(add.isFinishing()); // no name or SIM steps for a watch someone else manages
        // Joining with the right password adds a binder and leaves the owner unchanged.
        assertEquals(owner.get("userid"), server.watch(W1).get("owner"));
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() == 2);
    }

    // ---- J2 home screen ----

    @Test
    public void homeScreenShowsTheWatchCountsStepsAndCallsIt() {
        Map<String, Object> me = user("13812345678");
        bind(W1, me, true, "小明");
        server.watch(W1).put("devsex", 1);
        server.watch(W1).put("headImage", "sys_face_03.png");
        Activity main = login(me);
        waitFor(() -> text(main, R.id.textview_name_noblank).equals("小明的手表"));
        assertEquals("在线", text(main, R.id.textview_online_noblank));
        assertEquals("80%", text(main, R.id.textview_battery_noblank));
        // 80 % shows power_04; the 50 % reading below shows power_03.
        assertEquals(R.drawable.iflytek_power_04, image(main, R.id.imageview_battery_noblank));
        assertEquals(R.drawable.iflytek_icon_boy_on, image(main, R.id.imageview_sex_noblank));
        assertEquals(R.drawable.iflytek_face_03, image(main, R.id.imageview_head_noblank));
        assertEquals("电量未同步", text(main, R.id.textview_power_calctime)); // the watch has not reported yet

        waitFor(() -> reports(W1) == 1); // Main asked the watch to report
        server.watch(W1).put("electricity", 50);
        IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity().setCalcTime(null); // a list without the sync time
        // Advancing a minute lets Main reload the list and pick up the new electricity value.
        minute();
        waitFor(() -> text(main, R.id.textview_battery_noblank).equals("50%"));
        assertEquals(R.drawable.iflytek_power_03, image(main, R.id.imageview_battery_noblank));
        // The 电量未同步 note is hidden once the list has no sync time.
        assertFalse(shown(main, R.id.textview_power_calctime));

        int reports = reports(W1);
        // The animation asks the watch for a fresh report. The step text only appears after five
        // simulated seconds have run on the looper.
        click(main, R.id.imageview_animation);
        waitFor(() -> reports(W1) > reports);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(main, R.id.textview_word_bank));
        assertEquals("今日步数 3560 \r\n今天运动量正常", text(main, R.id.textview_word_bank));

        click(main, R.id.relativelayout_voicecall);
        // The voice call button starts an ACTION_CALL straight to the watch's SIM number.
        assertCall("13800000001");
    }

    @Test
    public void homeScreenLowBatteryDotsAndCallChecks() {
        Map<String, Object> me = user("13812345678");
        bind(W2, me, true, "小红");
        // One checked type 2 card, a teacher's number, on W2's server record.
        server.watch(W2).put("cards", new ArrayList<Object>(Arrays.asList(WatchServer.map("cardid", "9", "cardname",
                "王老师", "cardnum", "13700000000", "cardshortnum", "", "cardtype", 2, "cardIsChecked", 1))));
        Activity main = login(me);
        // Both the watch name and the new-item dot have to be in place before checking.
        waitFor(() -> text(main, R.id.textview_name_noblank).equals("小红的手表") && shown(main, R.id.imageview_right_new));
        assertEquals("离线", text(main, R.id.textview_online_noblank));
        assertEquals(R.drawable.iflytek_power_01_off, image(main, R.id.imageview_battery_noblank));
        assertEquals(R.drawable.iflytek_icon_girl_off, image(main, R.id.imageview_sex_noblank));
        // While the watch is offline the audio tip stays enabled; only the call is refused.
        assertTrue(main.findViewById(R.id.relativelayout_audiotip).isEnabled());
        click(main, R.id.relativelayout_voicecall);
        waitForToast("手表不在线，无法进行呼叫!");

        server.watch(W2).put("online", 1); // 15 %: low battery once online
        // With no SIM number, the call below is refused as an invalid number.
        server.watch(W2).remove("phoneIMS");
        // A push message with message_type 3 and content 15, delivered as the JPush broadcast to
        // this package only.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"message_type\":3,\"content\":\"15\",\"time\":\"10:00\"}"));
        minute();
        waitFor(() -> text(main, R.id.textview_online_noblank).equals("在线"));
        // Once the watch is online at 15 %, audio tip and intercom are disabled and the intercom
        // is dimmed to alpha 0.4.
        assertFalse(main.findViewById(R.id.relativelayout_audiotip).isEnabled());
        assertFalse(main.findViewById(R.id.relativelayout_messageintercom).isEnabled());
        assertEquals(0.4f, main.findViewById(R.id.relativelayout_messageintercom).getAlpha(), 0.001);
        assertTrue(shown(main, R.id.imageview_right_newmessage));
        click(main, R.id.relativelayout_voicecall);
        waitForToast("无效的手机号码，无法进行呼叫!");
    }

    // ---- J3 watch list ----

    @Test
    public void watchListChoosesTheCurrentWatchAndRemovesOne() {
        Map<String, Object> me = user("13812345678");
        bind(W1, me, true, "小明");
        bind(W2, me, true, "小红");
        Activity main = login(me);
        waitFor(() -> text(main, R.id.textview_name_noblank).equals("小明的手表"));
        click(main, R.id.linearlayout_main_item);
        Activity list = next();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows.getChildCount() == 2);
        // Row text is name, online state, battery and whether the check mark is visible.
        assertEquals("小明 在线 80% false", row(rows.getChildAt(0)));
        assertEquals("小红 离线 15% false", row(rows.getChildAt(1)));
        // Choosing row 1 finishes the list and makes W2 Main's current watch.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(list.isFinishing());
        waitFor(() -> text(main, R.id.textview_name_noblank).equals("小红的手表"));
        assertEquals("离线", text(main, R.id.textview_online_noblank));

        click(main, R.id.linearlayout_main_item);
        Activity list2 = next();
        ListView rows2 = (ListView) list2.findViewById(R.id.listview);
        waitFor(() -> rows2.getChildCount() == 2);
        assertEquals("小红 离线 15% true", row(rows2.getChildAt(1))); // the chosen watch has the check mark
        rows2.getOnItemLongClickListener().onItemLongClick(rows2, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
        waitFor(() -> rows2.getAdapter().getCount() == 1);
        // Removing a watch this user managed drops the user from its binders and clears the owner.
        assertFalse(server.binders(server.watch(W1)).contains(me.get("userid")));
        assertNull(server.watch(W1).get("owner"));
        click(list2, R.id.imagebutton_left);
        click(main, R.id.linearlayout_main_item); // the list opened again has no removed watch
        // Reopening the list loads it again, so only W2 remains.
        assertEquals(1, ((ListView) next().findViewById(R.id.listview)).getAdapter().getCount());
    }

    // ---- J4 watch profile ----

    @Test
    public void watchProfileEditsHeadNameSexAndSimAndShowsTheQrCode() throws Exception {
        Map<String, Object> me = user("13812345678");
        bind(W1, me, true, "小明");
        server.watch(W1).put("devsex", 1);
        // Row 0 is W1; the profile shows name, sex, SIM and serial together.
        Activity info = profile(login(me), 0);
        assertEquals("小明 男 13800000001 " + W1, text(info, R.id.textview_nickname) + " " + text(info, R.id.textview_sex)
                + " " + text(info, R.id.textview_sim) + " " + text(info, R.id.textview_watchnumber));

        click(info, R.id.linearlayout_myhead); // a picture from the gallery, cropped
        clickIn(popup(), R.id.linearlayout_blumsel);
        // Two results in turn: the gallery pick as a file URI, then the crop returning the bitmap
        // in the data extra.
        shadowOf(info).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(picture(qrCode("head"))));
        shadowOf(info).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("data", qrCode("head")));
        click(info, R.id.linearlayout_nickname);
        ((TextView) popup().findViewById(R.id.edittext_name)).setText("小红");
        clickIn(popup(), R.id.imagebutton_right);
        click(info, R.id.linearlayout_sex);
        clickIn(popup(), R.id.linearlayout_woman);
        assertEquals("小红 女", text(info, R.id.textview_nickname) + " " + text(info, R.id.textview_sex));

        click(info, R.id.linearlayout_sim);
        ((TextView) popup().findViewById(R.id.edittext_name)).setText("13900000009");
        clickIn(popup(), R.id.imagebutton_right);
        waitFor(() -> text(info, R.id.textview_sim).equals("13900000009"));
        // The SIM change reaches the server at once, before the profile's own save further down.
        assertEquals("13900000009", server.watch(W1).get("phoneIMS"));

        click(info, R.id.text_watchnumber);
        Activity qr = next();
        assertEquals(W1, text(qr, R.id.textview_watchid));
        // The QR screen draws a bitmap for the serial it shows.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview_qrcode)).getDrawable()).getBitmap());

        click(info, R.id.imagebutton_right);
        waitForToast("手表信息修改成功");
        Map<String, Object> watch = server.watch(W1);
        // Sex 女 is saved as devsex 2.
        assertEquals("小红 2", watch.get("devname") + " " + watch.get("devsex"));
        String head = (String) watch.get("headImage");
        // The cropped head is uploaded under oss.dir/hbx with a usr_image_ name, and the watch
        // record points to that name.
        assertTrue(head.startsWith("usr_image_"));
        assertTrue(new File(System.getProperty("oss.dir"), "hbx/" + head).exists());
    }

    @Test
    public void watchProfileRulesUnbindAndFactoryReset() {
        Map<String, Object> me = user("13812345678"), other = user("13900001111");
        bind(W1, me, true, "小明");
        bind(W2, other, true, "小红");
        // me becomes a second binder of W2 without taking ownership.
        bind(W2, me, false, "小红");
        Activity main = login(me);
        Activity info = profile(main, 1); // W2, managed by the other user
        // Non-managers get no factory reset row, and the SIM arrow is hidden.
        assertFalse(shown(info, R.id.linearlayout_restoresetting));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.arrow_sim).getVisibility());
        click(info, R.id.linearlayout_unbindwatch);
        clickIn(popup(), R.id.relativelayout_finish);
        waitFor(info::isFinishing);
        // Unbinding removes only me; the other user stays bound.
        assertEquals("[" + other.get("userid") + "]", server.binders(server.watch(W2)).toString());

        Activity mine = profile(main, 0);
        click(mine, R.id.linearlayout_nickname);
        ((TextView) popup().findViewById(R.id.edittext_name)).setText("Tom");
        clickIn(popup(), R.id.imagebutton_right);
        // Names are checked in the popup, which stays open between tries.
        waitForToast("姓名只支持汉字，多音字请用标注格式，如 \"单[=shan4]田芳\"");
        ((TextView) popup().findViewById(R.id.edittext_name)).setText("王");
        clickIn(popup(), R.id.imagebutton_right);
        waitForToast("标注以外的昵称长度为2~8个汉字！");

        click(mine, R.id.linearlayout_restoresetting);
        View reset = popup();
        clickIn(reset, R.id.textview_next);
        // The question is split on spaces, + and =. For example "3 + 4 =" gives 3 and 4, so the
        // answer is 7.
        String[] sum = ((TextView) reset.findViewById(R.id.textview_question)).getText().toString().split("[ +=]+");
        // First a wrong answer (sum + 1) is entered, which only shows the hint and keeps the
        // popup; then the right sum resets the watch.
        int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
        ((TextView) reset.findViewById(R.id.edittext_result)).setText("" + (answer + 1));
        clickIn(reset, R.id.textview_next);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.textview_wronghint).getVisibility());
        ((TextView) reset.findViewById(R.id.edittext_result)).setText("" + answer);
        clickIn(reset, R.id.textview_next);
        waitForToast("恢复出厂设置成功");
        assertTrue(mine.isFinishing());
        Map<String, Object> watch = server.watch(W1);
        assertEquals(0, watch.get("online"));
        assertNull(watch.get("owner"));
        // Factory reset takes the watch offline and clears both its owner and all binders on the
        // server.
        assertTrue(server.binders(watch).isEmpty());
    }

    // ---- J5 step count, J6 remote listening ----

    @Test
    public void stepCountScreenSyncsTheWatchSteps() {
        Activity steps = fromMore(R.id.linearlayout_sportstepcount);
        // Steps are set on the server before the sync, so the screen can only show 4321 if it
        // reports and reloads.
        server.watch(W1).put("steps", 4321);
        int reports = reports(W1);
        click(steps, R.id.button_synchrodata);
        waitFor(() -> reports(W1) > reports);
        // The step count is shown only after five simulated seconds have run on the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> text(steps, R.id.textview_step).equals("4321 步"));
        assertEquals("充沛", text(steps, R.id.textview_status));
    }

    @Test
    public void remoteListeningCallsTheWatchSim() {
        fromMore(R.id.linearlayout_watchmonitor);
        // Opening remote listening dials the watch's SIM directly.
        assertCall("13800000001");
    }

    // ---- helpers ----

    /** Logs in as the manager of W1 and opens this row of More. */
    private Activity fromMore(int row) {
        // Runs as the manager of W1 named 小明; More is opened only once Main shows its watch item.
        Map<String, Object> me = user("13812345678");
        bind(W1, me, true, "小明");
        Activity main = login(me);
        waitFor(() -> shown(main, R.id.linearlayout_main_item));
        click(main, R.id.imagebutton_right);
        click(next(), row);
        return next();
    }

    private Map<String, Object> user(String phone) {
        // Each call takes a new id from server.newId, and the password is 123456, which login
        // types.
        Map<String, Object> user = WatchServer.map("userid", server.newId(), "phone", phone, "pwd", "123456",
                "userName", "张三", "headImage", "sys_face_01.png");
        server.users.put(phone, user);
        return user;
    }

    private void bind(String watchId, Map<String, Object> user, boolean owner, String name) {
        Map<String, Object> watch = server.watch(watchId);
        // Adds the user to the binders; only with owner true does the user take the owner slot.
        // The name is set either way, overwriting any earlier one.
        server.binders(watch).add((String) user.get("userid"));
        if (owner) {
            watch.put("owner", user.get("userid"));
        }
        watch.put("devname", name);
    }

    private static Activity login(Map<String, Object> user) {
        // The Login screen is started fresh with an empty intent, and the screen after it is
        // returned.
        Activity login = start(IFlyTek_Login_Activity.class, new Intent());
        type(login, R.id.edittext_phonenumber, (String) user.get("phone"));
        type(login, R.id.edittext_pass, (String) user.get("pwd"));
        click(login, R.id.textView_login);
        return next();
    }

    /** Main's card -> watch list -> the row's edit icon -> the watch profile. */
    private static Activity profile(Activity main, int row) {
        // The list must hold more than row children before the edit icon of that row is clicked.
        waitFor(() -> shown(main, R.id.linearlayout_main_item));
        click(main, R.id.linearlayout_main_item);
        ListView rows = (ListView) next().findViewById(R.id.listview);
        waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).findViewById(R.id.imageview_edit).performClick();
        return next();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> cards(String watchId) {
        // With no cards key, a new empty list is returned and not stored, so adding to it changes
        // nothing on the server.
        return (List<Map<String, Object>>) server.watch(watchId).getOrDefault("cards", new ArrayList<Object>());
    }

    private int reports(String watchId) {
        // Reports are counted from the fixes list on the server; with no list yet the count is 0.
        List<?> fixes = (List<?>) server.watch(watchId).get("fixes");
        return fixes == null ? 0 : fixes.size();
    }

    @SuppressWarnings("unchecked")
    private static String memberIds(Map<String, Object> group) {
        // Member ids joined with ", " in group order.
        StringBuilder ids = new StringBuilder();
        for (Map<String, Object> member : (List<Map<String, Object>>) group.get("members")) {
            ids.append(ids.length() == 0 ? "" : ", ").append(member.get("memberid"));
        }
        return "[" + ids + "]";
    }

    private static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int image(Activity screen, int id) {
        // The resource id the drawable was created from, so images are compared as drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String row(View row) {
        // Row text is name, online state, battery and whether the check mark is visible, in one
        // string.
        return ((TextView) row.findViewById(R.id.textview_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.textview_online)).getText() + " "
                + ((TextView) row.findViewById(R.id.textview_battery)).getText() + " "
                + (row.findViewById(R.id.imageview_sel).getVisibility() == View.VISIBLE);
    }

    /** The next intent the app started (a picker, a crop, a call). */
    private static Intent started() {
        Intent[] intent = new Intent[1];
        // Waits for the next started intent and consumes it, so each call takes the one after the
        // last.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static void assertCall(String number) {
        Intent call = started();
        // Compares the action and the tel: URI as one string, for example
        // android.intent.action.CALL tel:13800000001.
        assertEquals(Intent.ACTION_CALL + " tel:" + number, call.getAction() + " " + call.getData());
    }

    /** A minute passes: Main's timer refreshes the watch list. */
    private static void minute() {
        // Runs 60 simulated seconds of the main looper, firing anything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    private static Bitmap qrCode(String text) throws Exception {
        // The 300×300 QR matrix is painted pixel by pixel: black for set modules, white for the
        // rest.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The picture as a PNG file, as a gallery hands it over. */
    private static Uri picture(Bitmap bitmap) throws Exception {
        // Temporary file removed when the JVM exits; the file URI is what the picker result
        // carries.
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
