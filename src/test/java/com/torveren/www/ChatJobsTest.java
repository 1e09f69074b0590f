/*
 * Drives the chat, group, push and message screens end to end. Each test calls family to seed the
 * WatchServer with three accounts, two watches and group 7, logs in through the real Login screen,
 * and walks the screens while editing the server's maps to decide what the app gets back. Most
 * helpers pair an action with a wait: conversations, tap and row wait for lists to fill and lay
 * out, record holds the mic bar in real time, and push sends broadcasts shaped like the push
 * SDK's. Sounds live as files under oss.dir/hbx, which the tests write beforehand or read back to
 * check uploads.
 */
package com.torveren.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galverex.mytools.utils.MediaManager;
import com.galverex.mytools.utils.SoundMeter;
import com.torveren.www.act.IFlyTek_Audio_Activity;
import com.torveren.www.act.IFlyTek_Chat_Activity;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.act.IFlyTek_MsgNotificationList_Activity;
import com.torveren.www.adapter.ChatMsgViewAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import watchservice.WatchServer;

/** Voice chat, groups, pushes and the message list, through the real screens against the stand-in server. */
@Config(qualifiers = "zh-rCN")
public class ChatJobsTest extends AppTest {

    /**
     * Phones double as user member ids, while W1 and W2 are watch serials; group() tells them
     * apart by looking them up in server.watches.
     */
    static final String ME = "13900000001", MUM = "13900000002", GRANDPA = "13900000003";
    static final String W1 = "860000000000001", W2 = "860000000000002";
    /**
     * Written into the recorder's output file; send compares the uploaded object with these bytes
     * one by one.
     */
    static final byte[] VOICE = "#!AMR\nvoice".getBytes();

    /**
     * The very map that group() put into server.groups, so editing its messages or members here
     * changes what the server returns.
     */
    Map<String, Object> group;

    /** The phone has an SD card and plays any sound file for 3 s. */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 3000 ms length and no preparation delay, so playback starts and
        // MediaManager reports playing in listen and chatRules.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Me, mum and grandpa bound to watch 1 (豆豆), me to watch 2 (乐乐); group 7 of me (creator), watch 1 and mum. */
    void family() {
        for (String phone : new String[] {ME, MUM, GRANDPA}) {
            // The password must match the one login types; the user name follows from the phone.
            server.users.put(phone, WatchServer.map("userid", server.newId(), "phone", phone, "pwd", "123456",
                    "userName", ME.equals(phone) ? "爸爸" : MUM.equals(phone) ? "妈妈" : "爷爷", "headImage", ""));
            // All three accounts are bound to watch 1, and only ME to watch 2.
            server.binders(server.watch(W1)).add(userid(phone));
        }
        server.binders(server.watch(W2)).add(userid(ME));
        server.watch(W1).put("devname", "豆豆");
        server.watch(W2).put("devname", "乐乐");
        server.watch(W1).put("owner", userid(ME));
        server.watch(W2).put("owner", userid(ME));
        // Id 7 must match the groupid that voicePush and the opened notifications in pushes carry.
        group = group(7, ME, W1, MUM);
    }

    String userid(String phone) {
        return (String) server.users.get(phone).get("userid");
    }

    /** A group created by the first member; members are phones or watch serials. */
    Map<String, Object> group(int id, String... members) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String m : members) {
            // A known serial makes a watch member with the watch's devname as nickname, so watches
            // must be named before group() runs; any other id is looked up as a phone in
            // server.users.
            boolean watch = server.watches.containsKey(m);
            list.add(WatchServer.map("memberid", m, "type", watch ? "1" : "0", "nikname",
                    (watch ? server.watch(m) : server.users.get(m)).get(watch ? "devname" : "userName"), "headImage", ""));
        }
        // The first member must be a phone, since the owner id and creator name come from
        // server.users.
        Map<String, Object> g = WatchServer.map("groupId", id, "ownerid", userid(members[0]), "ctphone", members[0],
                "cttype", 0, "ctime", "1700000000", "ctnikname", server.users.get(members[0]).get("userName"),
                "membercount", list.size(), "members", list, "messages", new ArrayList<Map<String, Object>>());
        server.groups.add(g);
        return g;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messages(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.get("messages");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> members(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.get("members");
    }

    /** A 3 s voice message put in the group by sender at second t, its sound the OSS object key. */
    static void voice(Map<String, Object> group, int id, String sender, String name, String key, int t) {
        // audiotime "3" is the length the row shows as "3s"; audiopath is the key that sound()
        // stores under hbx/.
        messages(group).add(WatchServer.map("audiomsgId", id, "groupid", group.get("groupId"), "audiopath", key,
                "audiotime", "3", "audiosender", sender, "sendertype", "0", "audiosendtime", t, "msgtype", "0",
                "nikname", name, "headImage", ""));
    }

    /** Stores a sound as an OSS object. */
    static void sound(String key) throws Exception {
        // The path is oss.dir plus hbx/ plus the key, so a key with "../" lands outside hbx; the
        // content is only the AMR header.
        File object = new File(System.getProperty("oss.dir"), "hbx/" + key);
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), "#!AMR\n".getBytes());
    }

    /** A push as the push SDK delivers it: a broadcast to the app with the SDK's action and extras. */
    static void push(String action, String extras) {
        // The package limits the broadcast to the app's own receivers, and idling lets the
        // receiver run before the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String voicePush(int msgid) {
        // message_type 10 for group 7 from MUM with the given msgid; the content is a JSON string
        // inside JSON, hence the doubled escapes.
        return "{\"message_type\":10,\"time\":\"\",\"content\":\"{\\\"groupid\\\":7,\\\"userid\\\":\\\"" + MUM
                + "\\\",\\\"msgid\\\":" + msgid + "}\"}";
    }

    /** Logs in through the Login screen; returns Main once it shows the default watch. */
    static IFlyTek_Main_Activity login(String phone) {
        Activity login = start(IFlyTek_Login_Activity.class, new Intent().putExtra("AutoLogin", false));
        type(login, R.id.edittext_phonenumber, phone);
        type(login, R.id.edittext_pass, "123456");
        click(login, R.id.textView_login);
        IFlyTek_Main_Activity main = (IFlyTek_Main_Activity) next();
        // Main is returned only once getDefaultWatchEntity is set, which later taps into watch
        // screens rely on.
        waitFor(() -> main.getDefaultWatchEntity() != null);
        return main;
    }

    /** Main → intercom: the conversation list once it shows rows. */
    static Activity conversations(IFlyTek_Main_Activity main, int rows) {
        click(main, R.id.relativelayout_messageintercom);
        Activity audio = next();
        // With family, ME's list holds two rows (group 7 and the watch 乐乐) and MUM's holds one.
        rows(audio, rows);
        return audio;
    }

    /** Taps the list row that shows this text and brings up the screen it opens (if any). */
    static Activity tap(Activity screen, int id, String shown, boolean opens) {
        return tap(screen, row(screen, id, shown), opens);
    }

    static Activity tap(Activity screen, View row, boolean opens) {
        // The item listener is reached as a finger tap would reach it; the position is read from
        // the row view, so it stays right after scrolling.
        list(screen).performItemClick(row, list(screen).getPositionForView(row), 0);
        // With opens false nothing is taken from the started-activity queue.
        return opens ? next() : null;
    }

    /** The list row that shows this text, once it is laid out. */
    static View row(Activity screen, int id, String shown) {
        View[] found = new View[1];
        waitFor(() -> {
            // Only laid-out children are scanned and the last match wins; rows lacking the id are
            // skipped, so one list may mix row layouts.
            for (int i = 0; i < list(screen).getChildCount(); i++) {
                View row = list(screen).getChildAt(i);
                if (row.findViewById(id) != null && shown.equals(text(row, id))) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the list holds n rows, all laid out. */
    static void rows(Activity screen, int n) {
        // getCount is the adapter's size and getChildCount the laid-out views; both reach n only
        // when every row fits on screen.
        waitFor(() -> list(screen).getCount() == n && list(screen).getChildCount() == n);
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listview);
    }

    static int shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    static int shows(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /** A touch on the chat screen at the middle of a view, as the finger does it. */
    static void touch(Activity chat, int action, int id) {
        View view = chat.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location in the window plus half the size gives the centre; the event goes to the
        // activity so it is routed as a real touch would be.
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the mic bar for 1.2 s of real time (the chat times the press by the wall clock) and lets go; the
     * microphone, a device, records the sound into the recorder's file meanwhile (null: it records nothing). */
    static void record(Activity chat, byte[] sound) throws Exception {
        touch(chat, MotionEvent.ACTION_DOWN, R.id.textview_mic);
        if (sound != null) {
            // mSoundMeter is private, hence reflection; the shadow recorder holds the output path
            // the app chose, and the bytes are written while recording is live, as if the
            // microphone had captured them.
            SoundMeter meter = ReflectionHelpers.getField(chat, "mSoundMeter");
            Files.write(Paths.get(shadowOf(meter.getMRecorder()).getOutputPath()), sound);
        }
        // 1.2 s of wall time is longer than the instant tap in send that the chat calls too short.
        long end = System.currentTimeMillis() + 1200;
        waitFor(() -> System.currentTimeMillis() >= end);
        touch(chat, MotionEvent.ACTION_UP, R.id.textview_mic);
    }

    /** The microphone of the chat screen is recording. */
    static boolean recording(Activity chat) {
        // A recorder still set inside SoundMeter means a recording is under way; tests check it is
        // cleared after each release.
        return ReflectionHelpers.<SoundMeter>getField(chat, "mSoundMeter").getMRecorder() != null;
    }

    /** Lets the main looper run for a second of real time, for answers that change nothing on screen. */
    static void aSecond() {
        // Polls a condition that only time makes true, so the looper keeps running for the whole
        // second.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void conversationList() {
        family();
        // Mum's message 101 is on the server before login; the push with its id then marks the
        // group new on Main.
        voice(group, 101, MUM, "妈妈", "m101", 1700000100);
        IFlyTek_Main_Activity main = login(ME);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, voicePush(101));
        // Two seconds of looper time let anything the app posts with a delay after the push fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shows(main, R.id.imageview_new) == View.VISIBLE);

        Activity audio = conversations(main, 2);
        View row = row(audio, R.id.textview_name, "爸爸的家庭群");
        // The row names the creator, 爸爸, in textview_creat.
        assertEquals("爸爸创建", text(row, R.id.textview_creat));
        assertEquals(View.VISIBLE, shows(row, R.id.imageview_new));
        row(audio, R.id.textview_name, "乐乐的手表");

        Activity chat = tap(audio, R.id.textview_name, "爸爸的家庭群", true);
        assertEquals("爸爸的家庭群", text(chat, R.id.textview_title));
        waitFor(() -> list(chat).getCount() == 1);
        // Entering the chat clears the new mark on the list row behind it.
        waitFor(() -> shows(row(audio, R.id.textview_name, "爸爸的家庭群"), R.id.imageview_new) == View.INVISIBLE);
    }

    @Test
    public void listen() throws Exception {
        family();
        voice(group, 101, MUM, "妈妈", "m101", 1700000100);
        voice(group, 102, ME, "爸爸", "m102", 1700000200);
        // Only m101 gets a sound object; m102 is never played.
        sound("m101");
        // Head key h101 has no object yet, so its load is still running when the row view is
        // reused below.
        messages(group).get(0).put("headImage", "h101");
        Activity chat = tap(conversations(login(ME), 2), R.id.textview_name, "爸爸的家庭群", true);
        rows(chat, 2);
        View hers = row(chat, R.id.tv_username, "妈妈"), mine = row(chat, R.id.tv_username, "爸爸");
        // Another's message puts its head further left than one's own.
        assertTrue(hers.findViewById(R.id.iv_userhead).getLeft() < mine.findViewById(R.id.iv_userhead).getLeft());
        assertEquals("3s", text(hers, R.id.tv_time));
        // Send times are seconds; times 1000 gives the milliseconds whose formatted text must end
        // the row's time.
        assertTrue(text(hers, R.id.tv_sendtime).endsWith(new java.text.SimpleDateFormat("yyyy-M-dd HH:mm")
                .format(new java.util.Date(1700000100000L))));
        assertEquals(View.VISIBLE, shows(hers, R.id.iv_readstatus));

        tap(chat, R.id.tv_username, "妈妈", false);
        waitFor(MediaManager::isPlaying);
        assertEquals(View.INVISIBLE, shows(hers, R.id.iv_readstatus));
        // The sound is fetched into the audio temp folder as its key plus .amr before it plays.
        assertEquals(IFlyTek_Chat_Activity.getAudioTempPath() + "m101.amr", MediaManager.getFilePath());
        assertTrue(new File(MediaManager.getFilePath()).exists());

        voice(group, 103, MUM, "妈妈", "m103", 1700000300);
        // Message 103 comes with no push, only after forty seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> list(chat).getCount() == 3);
        voice(group, 104, MUM, "妈妈", "m104", 1700000400);
        // Message 104 comes through the push for group 7 instead.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, voicePush(104));
        waitFor(() -> list(chat).getCount() == 4);

        // her head image reaches the server; a row view starts loading it for 101 and, scrolled, shows 103
        sound("h101");
        ChatMsgViewAdapter rows = (ChatMsgViewAdapter) list(chat).getAdapter();
        // A row view is made for position 0 (message 101, head h101), then reused for position 2
        // (message 103) before the h101 load ends.
        View reused = rows.getView(0, null, list(chat));
        rows.getView(2, reused, list(chat));
        ImageView head = (ImageView) reused.findViewById(R.id.iv_userhead);
        Drawable shown = head.getDrawable();
        // Joining every thread named oss-download ensures the h101 load has finished and posted
        // its result.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("oss-download")) {
                t.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The reused view must keep what it showed for 103; the late image for 101 must not land
        // in it.
        assertSame(shown, head.getDrawable());
    }

    @Test
    public void send() throws Exception {
        family();
        Activity chat = tap(conversations(login(ME), 2), R.id.textview_name, "爸爸的家庭群", true);
        touch(chat, MotionEvent.ACTION_DOWN, R.id.textview_mic);
        // A down with an up at once is too short: the hint shows and no recording stays open.
        touch(chat, MotionEvent.ACTION_UP, R.id.textview_mic);
        assertEquals(View.VISIBLE, shows(chat, R.id.voice_rcd_hint_tooshort));
        assertFalse(recording(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the recording popup is gone.
        assertEquals(View.GONE, shows(chat, R.id.rcChat_popup));

        File recordings = new File(IFlyTek_Chat_Activity.getAudioTempPath());
        // The file count lets the cancel below be checked to leave no new recording behind.
        int kept = recordings.list().length;
        touch(chat, MotionEvent.ACTION_DOWN, R.id.textview_mic);
        waitFor(() -> chat.findViewById(R.id.relativelayout_rc).getHeight() > 0);
        // relativelayout_rc has a height only once the popup shows; lifting the finger there
        // cancels, keeping no file and sending nothing.
        touch(chat, MotionEvent.ACTION_UP, R.id.relativelayout_rc);
        assertFalse(recording(chat));
        assertEquals(kept, recordings.list().length);
        assertTrue(messages(group).isEmpty());

        // A full-length press with nothing recorded opens a popup with textview_understand and
        // sends nothing.
        record(chat, null);
        assertTrue(popup().findViewById(R.id.textview_understand).isShown());
        assertFalse(recording(chat));
        assertTrue(messages(group).isEmpty());

        // With VOICE recorded, one message reaches group 7, its key starts with ME's phone and the
        // group id, and the stored object holds exactly VOICE.
        record(chat, VOICE);
        rows(chat, 1);
        assertEquals(1, messages(group).size());
        String key = (String) messages(group).get(0).get("audiopath");
        assertTrue(key.startsWith(ME + "_7_"));
        assertArrayEquals(VOICE, Files.readAllBytes(new File(System.getProperty("oss.dir"), "hbx/" + key).toPath()));
        assertEquals("爸爸", text(list(chat).getChildAt(0), R.id.tv_username));
    }

    @Test
    public void groupMembers() {
        family();
        Activity chat = tap(conversations(login(ME), 2), R.id.textview_name, "爸爸的家庭群", true);
        click(chat, R.id.imagebutton_right);
        Activity mgr = next();
        // Three members: ME, watch 1 and MUM.
        waitFor(() -> list(mgr).getCount() == 3);
        assertEquals(chat.getString(R.string.string_2026), text(mgr, R.id.textview_tipinfo));
        // The creator's own row has no delete mark.
        assertEquals(View.INVISIBLE, shows(row(mgr, R.id.textview_name, "爸爸"), R.id.imageview_delete));
        row(mgr, R.id.textview_name, "妈妈").findViewById(R.id.imageview_delete).performClick();
        // Deleting mum changes the server's group too, leaving two members.
        waitForToast("删除成功");
        assertEquals(2, list(mgr).getCount());
        assertEquals(2, members(group).size());

        // the service lists, among the watch's accounts, one whose member id is null: it is not offered
        List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
        for (String phone : new String[] {ME, MUM, GRANDPA}) {
            accounts.add(WatchServer.map("memberid", phone, "type", "0", "nikname", server.users.get(phone).get("userName"), "headImage", ""));
        }
        accounts.add(WatchServer.map("memberid", null, "type", "0", "nikname", "新用户", "headImage", ""));
        // route makes the server answer this path with the fixed list.
        server.route("/v1/audio/getAppLoginIds.gz", form -> WatchServer.json(accounts));
        click(mgr, R.id.imageview_add);
        Activity add = next();
        // Four accounts come back and three rows show.
        waitFor(() -> list(add).getCount() == 3);
        row(add, R.id.textview_phone, GRANDPA).findViewById(R.id.relativelayout_des_1).performClick();
        click(add, R.id.imagebutton_right);
        // Picking grandpa and confirming finishes the add screen; the manager reloads to three
        // members with grandpa appended last.
        waitFor(() -> list(mgr).getCount() == 3);
        row(mgr, R.id.textview_name, "爷爷");
        assertTrue(add.isFinishing());
        assertEquals(GRANDPA, members(group).get(2).get("memberid"));
    }

    @Test
    public void pushes() {
        family();
        IFlyTek_Main_Activity main = login(ME);
        // After login the server holds the SDK's registration id as identity; a new id from the
        // SDK broadcast replaces it.
        waitFor(() -> JPushInterface.getRegistrationID(main).equals(server.users.get(ME).get("identity")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .setPackage(main.getPackageName()).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-2"));
        waitFor(() -> "reg-2".equals(server.users.get(ME).get("identity")));

        assertEquals("在线", text(main, R.id.textview_online_noblank));
        server.watch(W1).put("online", 0);
        // message_type 14 with status 0 for watch 1 switches Main's status text to offline; the
        // server's copy is set offline first as well.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED,
                "{\"message_type\":14,\"content\":\"{\\\"watchId\\\":\\\"" + W1 + "\\\",\\\"status\\\":0}\"}");
        assertEquals("离线", text(main, R.id.textview_online_noblank));
        // A type 3 notification lights the message red dot on the screen that imagebutton_right
        // opens.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"message_type\":3,\"content\":\"1\",\"time\":\"08:00\"}");
        click(main, R.id.imagebutton_right);
        assertEquals(View.VISIBLE, shows(next(), R.id.imageview_reddot_message));

        // Opening a type 10 notification for group 7 brings up the chat with that group's title.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_type\":\"10\",\"groupid\":\"7\"}");
        Activity chat = next();
        waitFor(() -> "爸爸的家庭群".equals(text(chat, R.id.textview_title)));
        // For group 99, which the server does not have, a chat still opens but its title stays
        // empty after a second.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_type\":\"10\",\"groupid\":\"99\"}");
        Activity left = next();
        aSecond();
        assertEquals("", text(left, R.id.textview_title));
        // Type 5 opens only the notification list, with nothing else queued.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_type\":\"5\"}");
        assertTrue(next() instanceof IFlyTek_MsgNotificationList_Activity);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Type 3 and a push with no extras both land on Main.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_type\":\"3\"}");
        assertTrue(next() instanceof IFlyTek_Main_Activity);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertTrue(next() instanceof IFlyTek_Main_Activity);
    }

    @Test
    public void messageList() throws Exception {
        family();
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        // Two notices wait on the server for ME; the app's fetch removes them from this same list.
        notices.add(WatchServer.map("type", "4", "watchId", W1, "title", "升级", "msg", "今晚升级", "time", "2024-05-02 08:00:00"));
        notices.add(WatchServer.map("type", "3", "watchId", W1, "msg", "", "time", "2024-05-01 08:00:00"));
        server.users.get(ME).put("notices", notices);
        IFlyTek_Main_Activity main = login(ME);
        // a fence around watch 1 as the fence screen stores it on the phone; Main checks fences after 30 s
        DianZiWeiLanEntity fence = new DianZiWeiLanEntity();
        fence.setWatchId(W1);
        fence.setName("学校");
        fence.setTiptype("进入提醒");
        fence.setLatitude(39.909187);
        fence.setLongitude(116.397451);
        App.getInstance().getDbUtils().save(fence);
        // Thirty seconds of looper time reach that check, which adds a fence message and lights
        // the new-message mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> shows(main, R.id.imageview_right_newmessage) == View.VISIBLE);

        click(main, R.id.imagebutton_right);
        Activity more = next();
        click(more, R.id.linearlayout_msgnotification);
        Activity messages = next();
        // Three rows: the upgrade notice, the low-battery text built from the watch name, and the
        // fence text.
        rows(messages, 3);
        assertTrue(notices.isEmpty());
        assertTrue(text(list(messages).getChildAt(0), R.id.textview_des).contains("今晚升级"));
        assertEquals("豆豆的手表 电量过低，请及时充电！", text(list(messages).getChildAt(1), R.id.textview_des));
        assertEquals("豆豆的手表在学校围栏内", text(list(messages).getChildAt(2), R.id.textview_des));
        assertEquals(View.VISIBLE, shows(list(messages).getChildAt(0), R.id.imageview_newmsg));

        Activity details = tap(messages, R.id.textview_des, "豆豆的手表 电量过低，请及时充电！", true);
        // The details join the text and its time in parentheses with a CRLF.
        assertEquals("豆豆的手表 电量过低，请及时充电！\r\n（2024-05-01 08:00:00）", text(details, R.id.textview_content));
        waitFor(() -> shows(list(messages).getChildAt(1), R.id.imageview_newmsg) == View.GONE);
        // The stored type 3 row holds readFlag 0 once opened.
        assertEquals(0, App.getInstance().getDbUtils().<XGPushEntity_Content_PushMsg>findFirst(
                Selector.from(XGPushEntity_Content_PushMsg.class).where("type", "=", "3")).getReadFlag());

        // A long press on the fence row, then the dialog's negative button, removes that row.
        list(messages).getOnItemLongClickListener().onItemLongClick(list(messages), list(messages).getChildAt(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list(messages).getCount() == 2);

        // The menu's finish item clears the list and every stored row.
        click(messages, R.id.imagebutton_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.relativelayout_finish).performClick();
        waitFor(() -> list(messages).getCount() == 0);
        assertTrue(App.getInstance().getDbUtils().findAll(XGPushEntity_Content_PushMsg.class).isEmpty());
    }

    /** Group member (not the creator): no adding; a failed leave keeps her in; leaving closes the chat. */
    @Test
    public void memberLeaves() {
        family();
        // MUM's list shows only group 7.
        Activity audio = conversations(login(MUM), 1);
        Activity chat = tap(audio, R.id.textview_name, "爸爸的家庭群", true);
        click(chat, R.id.imagebutton_right);
        Activity mgr = next();
        rows(mgr, 4);
        // As a member, not the creator, she gets four rows and no add button.
        assertEquals(View.GONE, shows(mgr, R.id.imageview_add));
        // Taking mum off the server's group first makes her leave through row 3 fail, so the
        // manager stays open.
        Map<String, Object> mum = members(group).remove(2);
        list(mgr).getChildAt(3).performClick();
        waitForToast("删除失败");
        assertFalse(mgr.isFinishing());

        // Put back, the same click succeeds, closes the manager and the chat, and leaves two
        // members.
        members(group).add(mum);
        list(mgr).getChildAt(3).performClick();
        waitForToast("删除成功");
        assertTrue(mgr.isFinishing() && chat.isFinishing());
        assertEquals(2, members(group).size());
        // A new conversation list instance replaces the old one and shows one row, the watch 豆豆.
        waitFor(() -> IFlyTek_Audio_Activity.getInstance() != audio && list(IFlyTek_Audio_Activity.getInstance()).getCount() == 1);
        row(IFlyTek_Audio_Activity.getInstance(), R.id.textview_name, "豆豆的手表");
    }

    /** A watch chat has no group to manage; its first voice makes the group, whose later voices come in; a
     * low-power watch's group cannot speak; unsafe paths don't play; a failed load says so. */
    @Test
    public void chatRules() throws Exception {
        family();
        server.watch(W2).put("online", 1);
        // Watch 2 is online with electricity 15.
        server.watch(W2).put("electricity", 15);
        IFlyTek_Main_Activity main = login(ME);
        Activity watchChat = tap(conversations(main, 2), R.id.textview_name, "乐乐的手表", true);
        // Nothing may start here, or the next() inside conversations below would pick it up.
        click(watchChat, R.id.imagebutton_right);
        record(watchChat, VOICE);
        waitFor(() -> list(watchChat).getCount() == 1);
        // The first voice creates a second server group, at index 1, whose members are ME then W2.
        Map<String, Object> made = server.groups.get(1);
        assertEquals(Arrays.asList(ME, W2), Arrays.asList(members(made).get(0).get("memberid"), members(made).get(1).get("memberid")));
        // A message whose key climbs out of the folder; it arrives by the timed refresh.
        voice(made, 201, MUM, "外人", "../escape", 1700000100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> list(watchChat).getCount() == 2);
        // The object exists, so only the app's own check keeps it from being played.
        sound("../escape");

        Activity audio = conversations(main, 2);
        // Row 1 opens a chat whose bottom bar is disabled and dimmed to 0.4, so pressing the mic
        // shows no recording popup.
        Activity chat = tap(audio, list(audio).getChildAt(1), true);
        waitFor(() -> list(chat).getCount() == 2);
        View bottom = chat.findViewById(R.id.relativelayout_bottom);
        assertTrue(!bottom.isEnabled() && bottom.getAlpha() == 0.4f);
        touch(chat, MotionEvent.ACTION_DOWN, R.id.textview_mic);
        assertEquals(View.GONE, shows(chat, R.id.rcChat_popup));
        touch(chat, MotionEvent.ACTION_UP, R.id.textview_mic);

        tap(chat, R.id.tv_username, "外人", false);
        tap(chat, R.id.tv_username, "爸爸", false);
        waitFor(MediaManager::isPlaying);
        // Tapping 外人 plays nothing; 爸爸's message then plays, and no file has been written outside
        // the temp folder.
        assertFalse(new File(IFlyTek_Chat_Activity.getAudioTempPath() + "../escape.amr").exists());

        server.groups.remove(group);
        tap(audio, list(audio).getChildAt(0), true);
        // With group 7 gone from the server, opening row 0 shows the load-failed toast.
        waitForToast("获取语音列表失败");
    }
}
