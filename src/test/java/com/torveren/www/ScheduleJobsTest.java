/*
 * Drives schedule management and voice reminders end to end through the real screens, from the
 * Login screen onward. The watch's schedules are a list in its map on WatchServer; tests seed it
 * directly with schedule() and read it back to check what the screens sent or deleted. Each test
 * logs in through login(), which registers a fresh user id bound to the same watch. openList
 * stores the More screen for reopen, so reopen only works after openList. speak hands the
 * utterance over through a system property, which is cleared after every test.
 */
package com.torveren.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galverex.wheel.widget.WheelView;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_More_Activity;
import com.torveren.www.act.IFlyTek_NewBuildReminder_Activity;
import com.torveren.www.act.IFlyTek_ScheduleMgr_Activity;
import com.torveren.www.bean.SpeechUnderstanderEntity;

import net.arnx.jsonic.JSON;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import watchservice.WatchServer;

/** Schedules and voice reminders, from logging in through the real screens, against the stand-ins. */
public class ScheduleJobsTest extends AppTest {

    private static final String PHONE = "13900000000", WATCH = "860000000000001";
    /**
     * One-time schedules are dated in the following year, so they are always in the future
     * whenever the tests run.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    /**
     * Set by openList and used by reopen to open the schedule list again.
     */
    private Activity more;

    @After
    public void forgetUtterance() {
        // Keeps an utterance from one test from being heard by the next.
        System.clearProperty("speech.utterance");
    }

    @Test
    public void scheduleListShowsSwitchesAndLimits() {
        schedule("07:30:00", 1, 0x7c, "上学");
        schedule(NEXT_YEAR + "-01-05 08:00:00", 0, 0, "打疫苗");
        Activity list = openList();
        // The one-time schedule shows its full date and no repeat text; the repeating one at 0x7c
        // is expected to show 一 to 五.
        waitFor(() -> rows(list).equals(List.of(NEXT_YEAR + "-01-05 08:00:00||妈妈:打疫苗", "07:30:00|[重复]  一、二、三、四、五|妈妈:上学")));

        // row() builds a fresh row from the adapter, whose flag handler still acts on schedule 上学
        // (index 0 on the server).
        clickIn(row(list, 1), R.id.imageview_flag); // switch "上学" off
        waitFor(() -> Integer.valueOf(0).equals(schedules().get(0).get("schedulestatus")));

        // The toggle is flipped before the past schedule is added, so that schedule is still
        // listed after reopening.
        click(list, R.id.imagebutton_right); // auto-delete off: a past one-time schedule stays and shows
        assertEquals("关闭 自动删除过期日程", ShadowToast.getTextOfLatestToast());
        schedule("2020-03-01 09:00:00", 0, 0, "过期");
        Activity again = reopen(list);
        waitFor(() -> rows(again).size() == 3);
        // Switching auto-delete back on deletes the expired schedule on the server as well as from
        // the list.
        click(again, R.id.imagebutton_right); // on again: it is deleted on the watch and no longer shown
        assertEquals("开启 自动删除过期日程", ShadowToast.getTextOfLatestToast());
        waitFor(() -> schedules().size() == 2 && rows(again).size() == 2);

        // Fills the watch to 20 schedules, the count at which adding is refused.
        while (schedules().size() < 20) {
            schedule("12:00:00", 1, 0xfe, "午饭");
        }
        Activity full = reopen(again);
        waitFor(() -> rows(full).size() == 20);
        click(full, R.id.image_add);
        assertEquals("宝贝手表里的提醒够多了，不能再加啦", ShadowToast.getTextOfLatestToast());
        // At the limit, the add button starts no edit screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void addEditAndDeleteSchedules() {
        Activity list = openList();
        click(list, R.id.image_add);
        Activity edit = next();
        click(edit, R.id.linearlayout_repeat);
        click(edit, R.id.linearlayout_week);
        clickIn(popup(), R.id.linearlayout_monday);
        clickIn(popup(), R.id.linearlayout_wednesday);
        clickIn(popup(), R.id.imagebutton_right);
        click(edit, R.id.linearlayout_time);
        wheels(popup(), R.id.hour, 7, R.id.minute, 30, R.id.second, 0);
        clickIn(popup(), R.id.imagebutton_right);
        content(edit, "带水杯");
        click(edit, R.id.imagebutton_right);
        waitForToast("添加日程成功");
        waitFor(() -> rows(list).equals(List.of("07:30:00|[重复]  一、三|妈妈:带水杯")));
        // Monday and Wednesday are expected as 0x14, the same bit layout in which 0x7c lists 一 to
        // 五.
        assertEquals(0x14, schedules().get(0).get("scheduleweek"));

        click(list, R.id.image_add);
        edit = next();
        click(edit, R.id.linearlayout_date_and_time);
        // Year items count from 1900, so NEXT_YEAR - 1902 is the previous year; 5 January of that
        // year is in the past and the choice is rejected.
        wheels(popup(), R.id.year, NEXT_YEAR - 1902, R.id.month, 0, R.id.day, 4);
        clickIn(popup(), R.id.imagebutton_right);
        assertEquals("当前选择的日期/时间已过期", ShadowToast.getTextOfLatestToast());
        // The popup stays open after the rejection, so the same wheels are set again, this time to
        // 08:00:00 on 5 January next year.
        wheels(popup(), R.id.year, NEXT_YEAR - 1900, R.id.month, 0, R.id.day, 4, R.id.hour, 8, R.id.minute, 0, R.id.second, 0);
        clickIn(popup(), R.id.imagebutton_right);
        content(edit, "打疫苗");
        click(edit, R.id.imagebutton_right);
        waitForToast("添加日程成功");
        waitFor(() -> rows(list).size() == 2 && rows(list).get(0).equals(NEXT_YEAR + "-01-05 08:00:00||妈妈:打疫苗"));

        // Position 0 is the next-year schedule, which the list shows first.
        list.<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
        edit = next();
        assertEquals("编辑日程", text(edit, R.id.textview_title));
        content(edit, "打疫苗，带本子");
        click(edit, R.id.imagebutton_right);
        waitForToast("编辑日程成功");
        waitFor(() -> rows(list).get(0).equals(NEXT_YEAR + "-01-05 08:00:00||妈妈:打疫苗，带本子"));

        // Position 1 is the repeating 带水杯 schedule; deleting it through the confirm popup leaves
        // one row on screen and on the server.
        list.<ListView>findViewById(R.id.listview).performItemClick(null, 1, 1);
        edit = next();
        click(edit, R.id.linearlayout_delete);
        clickIn(popup(), R.id.relativelayout_finish);
        waitForToast("删除日程成功");
        waitFor(() -> rows(list).equals(List.of(NEXT_YEAR + "-01-05 08:00:00||妈妈:打疫苗，带本子")));
        assertEquals(1, schedules().size());
    }

    @Test
    public void voiceReminderGoesToTheWatch() {
        Activity voice = openVoice();
        speak(voice, "明天开会");
        // A phrase without an exact time gives the format hint and opens no reminder screen.
        waitForToast("提醒格式：精确时间 + 内容。");

        speak(voice, NEXT_YEAR + "-01-05 08:30 带红领巾");
        Activity reminder = next();
        assertEquals(NEXT_YEAR + "-01-05 08:30", text(reminder, R.id.textview_tiptime).trim());
        assertEquals("提醒内容：带红领巾", text(reminder, R.id.textview_tipcontent));

        click(reminder, R.id.textview_tiptime); // edits the reminder (no server call)
        Activity edit = next();
        click(edit, R.id.linearlayout_date_and_time);
        // Only the hour wheel changes, so 08:30 becomes 09:30 with the minute kept.
        wheels(popup(), R.id.hour, 9);
        clickIn(popup(), R.id.imagebutton_right);
        content(edit, "带红领巾和水杯");
        click(edit, R.id.imagebutton_right);
        assertTrue(edit.isFinishing());
        assertEquals(NEXT_YEAR + "-01-05 09:30", text(reminder, R.id.textview_tiptime).trim());
        assertEquals("提醒内容：带红领巾和水杯", text(reminder, R.id.textview_tipcontent));
        // Editing only changes the reminder screen; nothing reaches the server until it is sent.
        assertTrue(schedules().isEmpty());

        click(reminder, R.id.button_sendToWatch);
        waitForToast("新建提醒成功");
        Map<String, Object> sent = schedules().get(0);
        assertEquals(NEXT_YEAR + "-01-05 09:30:00", sent.get("scheduletime"));
        assertEquals("带红领巾和水杯", sent.get("schedulecontent"));
        // A voice reminder is sent as a one-time schedule, seconds added to the time.
        assertEquals(0, sent.get("schedulerepeat"));

        // the speech service can also answer a date with no time: the reminder screen opens all the same
        reminder = start(IFlyTek_NewBuildReminder_Activity.class, new Intent().putExtra("NORMAL_OBJ", JSON.decode(
                "{\"semantic\":{\"slots\":{\"content\":\"开会\",\"datetime\":{\"date\":\"" + NEXT_YEAR + "-01-05\"}}}}",
                SpeechUnderstanderEntity.class)));
        assertEquals("提醒内容：开会", text(reminder, R.id.textview_tipcontent));
    }

    @Test
    public void screensBroughtBackWithoutTheMainScreen() {
        // Clearing the Main instance mimics a restored process in which no Main screen exists.
        IFlyTek_Main_Activity.setInstance(null); // the process was killed: the system brings back the top screen only
        // a screen that finishes in onCreate goes no further (Android starts and resumes it no more)
        assertTrue(Robolectric.buildActivity(IFlyTek_More_Activity.class, new Intent()).create().get().isFinishing());
        // The schedule list still opens and its auto-delete toggle still works without Main.
        Activity list = start(IFlyTek_ScheduleMgr_Activity.class, new Intent());
        click(list, R.id.imagebutton_right);
        assertEquals("关闭 自动删除过期日程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editScreenAndPopupChecks() {
        schedule("07:30:00", 1, 0x7c, "上学");
        Activity list = openList();
        waitFor(() -> rows(list).size() == 1);
        click(list, R.id.image_add);
        Activity edit = next();
        // With nothing chosen, saving first asks for a date.
        click(edit, R.id.imagebutton_right);
        assertEquals("亲，您还没有选择日期哦", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.linearlayout_repeat);
        click(edit, R.id.imagebutton_right);
        // Once repeat mode is on, saving asks for repeat days instead.
        assertEquals("亲，您还没有选择重复日期哦", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.linearlayout_week); // no day picked: the week popup will not close
        PopupWindow week = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ShadowToast.reset();
        clickIn(week.getContentView(), R.id.imagebutton_right);
        assertEquals("亲，您还没有选择重复日期哦", ShadowToast.getTextOfLatestToast());
        assertTrue(week.isShowing());
        clickIn(week.getContentView(), R.id.linearlayout_sunday);
        // After Sunday is picked, the left button closes the week popup.
        clickIn(week.getContentView(), R.id.imagebutton_left);
        assertFalse(week.isShowing());

        click(edit, R.id.linearlayout_content); // the content popup's checks
        View box = popup();
        // Content made only of spaces counts as empty.
        type(box, "   ");
        assertEquals("亲，您还没有编辑内容哦", ShadowToast.getTextOfLatestToast());
        // 31 characters, one over the limit of 30 that the warning is expected to report.
        type(box, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("超出 1 字", ((TextView) box.findViewById(R.id.tv_warning)).getText().toString());
        // Curly double quotes are refused, and the popup stays open.
        type(box, "带\u201c水杯\u201d");
        assertEquals("不能输入单引号、双引号", ((TextView) box.findViewById(R.id.tv_warning)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // ASCII comma and full stop are expected to come back as their full-width forms.
        type(box, "带水杯,书包.");
        assertEquals("带水杯，书包。", text(edit, R.id.textview_content));
        edit.finish();

        // With the server list empty, toggling and editing the shown schedule both fail.
        server.watches.get(WATCH).put("schedules", new ArrayList<Object>()); // deleted meanwhile by another phone
        clickIn(row(list, 0), R.id.imageview_flag);
        waitForToast("日程切换失败");
        list.<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
        edit = next();
        click(edit, R.id.imagebutton_right);
        waitForToast("编辑日程失败");
    }

    @Test
    public void voiceReminderLimits() {
        while (schedules().size() < 20) {
            schedule("12:00:00", 1, 0xfe, "午饭");
        }
        Activity voice = openVoice();
        speak(voice, NEXT_YEAR + "-01-05 08:30 带红领巾");
        Activity reminder = next();
        // At 20 schedules the voice reminder is refused before anything is sent.
        click(reminder, R.id.button_sendToWatch);
        assertEquals("宝贝手表里的提醒够多了，不能再加啦", ShadowToast.getTextOfLatestToast());
        click(reminder, R.id.button_sendToWatch_cancel);

        // Emptying the list removes the limit, so the next refusal can only come from the content
        // length.
        schedules().clear();
        speak(voice, NEXT_YEAR + "-01-05 08:30 " + "记得带上红领巾和水杯还有语文数学英语课本以及铅笔橡皮和尺子早点去学校"); // 34 characters, 102 bytes
        reminder = next();
        click(reminder, R.id.button_sendToWatch);
        assertEquals("日程内容太长！", ShadowToast.getTextOfLatestToast());
        assertTrue(schedules().isEmpty());
    }

    // ---- helpers ----

    /** Registers a user bound to the watch, logs in through the Login screen and returns Main. */
    private Activity login() {
        // A fresh id on each call, so each test's user is new.
        String userid = server.newId();
        server.users.put(PHONE, WatchServer.map("userid", userid, "phone", PHONE, "pwd", "123456", "userName", "妈妈", "headImage", ""));
        Map<String, Object> watch = server.watches.get(WATCH);
        server.binders(watch).add(userid);
        watch.put("owner", PHONE);
        watch.put("devname", "小明");
        Activity login = start(IFlyTek_Login_Activity.class, new Intent(RuntimeEnvironment.getApplication(), IFlyTek_Login_Activity.class));
        type(login, R.id.edittext_phonenumber, PHONE);
        type(login, R.id.edittext_pass, "123456");
        click(login, R.id.textView_login);
        Activity main = next();
        // Waits until this activity is the one Main keeps as its instance and its default watch
        // has loaded.
        waitFor(() -> IFlyTek_Main_Activity.getInstance() == main && IFlyTek_Main_Activity.getInstance().getDefaultWatchEntity() != null);
        return main;
    }

    /** Main → More → schedules. */
    private Activity openList() {
        click(login(), R.id.imagebutton_right);
        more = next();
        click(more, R.id.linearlayout_schedulemgr);
        return next();
    }

    /** Main → voice tile. */
    private Activity openVoice() {
        click(login(), R.id.relativelayout_audiotip);
        return next();
    }

    /** Leaves the schedule list and opens it again from More. */
    private Activity reopen(Activity list) {
        click(list, R.id.imagebutton_left);
        click(more, R.id.linearlayout_schedulemgr);
        return next();
    }

    /** Presses the microphone while the speech stand-in hears the utterance, then lets go. */
    private static void speak(Activity voice, String utterance) {
        System.setProperty("speech.utterance", utterance);
        View mic = voice.findViewById(R.id.imageview_speak);
        int[] at = new int[2];
        mic.getLocationInWindow(at);
        // The centre is in window coordinates because the events go to the activity's window, not
        // to the view.
        float x = at[0] + mic.getWidth() / 2f, y = at[1] + mic.getHeight() / 2f;
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lets the press be handled before the release arrives, so recognition runs on the set
        // utterance.
        shadowOf(Looper.getMainLooper()).idle();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types into the content popup opened from the edit screen, or into an open one, and confirms. */
    private static void content(Activity edit, String text) {
        click(edit, R.id.linearlayout_content);
        type(popup(), text);
    }

    /**
     * Sets the edittext_name field and presses the popup's confirm button; a rejected text leaves
     * the popup open.
     */
    private static void type(View box, String text) {
        ((TextView) box.findViewById(R.id.edittext_name)).setText(text);
        clickIn(box, R.id.imagebutton_right);
    }

    /**
     * Pairs of wheel id and item index, applied in order.
     */
    private static void wheels(View popup, int... idsAndItems) {
        for (int i = 0; i < idsAndItems.length; i += 2) {
            ((WheelView) popup.findViewById(idsAndItems[i])).setCurrentItem(idsAndItems[i + 1]);
        }
    }

    /** The list's row i, as its adapter makes it for the screen. */
    private static View row(Activity list, int i) {
        ListView view = list.findViewById(R.id.listview);
        // Builds a new row view from the adapter, so rows can be read and clicked even if the
        // ListView has not laid them out.
        return view.getAdapter().getView(i, null, view);
    }

    /** The rows as shown: time | repeat days (when shown) | setter:content. */
    private static List<String> rows(Activity list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.<ListView>findViewById(R.id.listview).getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView repeat = row.findViewById(R.id.textview_des_1);
            rows.add(((TextView) row.findViewById(R.id.textview_time)).getText() + "|"
                    + (repeat.getVisibility() == View.VISIBLE ? repeat.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.textview_des_2)).getText());
        }
        return rows;
    }

    private void schedule(String time, int repeat, int week, String content) {
        // Added straight to the server's list with status 1 and the logged-in phone as the setter.
        schedules().add(WatchServer.map("scheduleid", server.newId(), "schedulerepeat", repeat, "schedulecontent", content,
                "scheduletime", time, "scheduleweek", week, "schedulestatus", 1, "schedulesetphone", PHONE,
                "schedulesetnikname", "妈妈"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> schedules() {
        Map<String, Object> watch = server.watches.get(WATCH);
        // The list is created lazily, so tests can read or add before any schedule exists.
        if (watch.get("schedules") == null) {
            watch.put("schedules", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) watch.get("schedules");
    }
}
