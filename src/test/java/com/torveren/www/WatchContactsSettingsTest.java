/*
 * Robolectric tests that drive the watch phone book and watch settings screens as real activities,
 * with server state held in the server object's maps. Every test logs in through fromMore, which
 * walks Login → Main → More → one row. open and back keep the screens stack of ActivityControllers
 * in step with what the app starts and finishes, and move each controller through pause, stop,
 * restart and destroy in the order a real switch uses. The map watch is shared: bindWatch prepares
 * it, tests seed it with card or hotspots, screens save into it, and book, cards and sets read it
 * back.
 */
package com.torveren.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galverex.wheel.widget.WheelView;
import com.torveren.www.act.IFlyTek_DeviceContacts_Activity;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import watchservice.WatchServer;

/** The watch's phone book and settings, from the log in through Main → More. */
@SuppressWarnings("unchecked")
public class WatchContactsSettingsTest extends AppTest {

    /**
     * Key of the watch in server.watches. Tests remove and re-put this key to make this watch's
     * server calls fail and then succeed again.
     */
    private static final String WATCH = "860000000000001";
    /**
     * Stack of open screens, bottom first, with top() being the last entry; only fromMore, open
     * and back change it.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The server's own map for WATCH, not a copy: puts made here are what the screens load, and
     * removing or re-putting the key acts on this same object.
     */
    private Map<String, Object> watch;

    /**
     * Adds user u1 with the phone and password that fromMore types, binds u1 to WATCH and makes it
     * owner. Tests therefore run as the watch's manager unless they overwrite owner afterwards.
     */
    @Before
    public void bindWatch() {
        server.users.put("13900000000", WatchServer.map("userid", "u1", "phone", "13900000000", "pwd", "secret1",
                "userName", "张三", "headImage", ""));
        watch = server.watches.get(WATCH);
        server.binders(watch).add("u1");
        watch.put("owner", "u1");
    }

    @Test
    public void phoneBookListedEditedAndSavedToTheWatch() {
        // Two cards share the name 妈妈 and one number but have types 1 and 3, while c3 has type 2.
        // The assertions below show the book folds them into one 妈妈 row carrying both the monitor
        // and sos icons, listed after 爸爸.
        card("c1", "妈妈", "13800000011", 1);
        card("c2", "妈妈", "13800000011", 3);
        card("c3", "爸爸", "13800000012", 2);
        Activity book = fromMore(R.id.linearlayout_watchcontacts);
        waitFor(() -> rows(book).equals("爸爸 13800000012|妈妈 13800000011|"));
        assertEquals(View.VISIBLE, row(book, "妈妈").findViewById(R.id.imageview_monitor).getVisibility());
        assertEquals(View.VISIBLE, row(book, "妈妈").findViewById(R.id.imageview_sos).getVisibility());

        click(book, R.id.imageview_add);
        Activity edit = open();
        type(edit, R.id.edittext_nickname, "奶奶");
        type(edit, R.id.edittext_phonenumber, "13800000013");
        // The left button finishes the edit screen and the entry appears in rows(book) at once.
        // The server copy is only checked after the book's own save further down.
        click(edit, R.id.imagebutton_left);
        back();
        assertEquals("爸爸 13800000012|妈妈 13800000011|奶奶 13800000013|", rows(book));

        row(book, "爸爸").performClick();
        edit = open();
        type(edit, R.id.edittext_phonenumber, "13900000012");
        click(edit, R.id.imagebutton_left);
        back();
        row(book, "奶奶").performClick();
        // Delete asks for confirmation in a popup; the finish button there removes the entry and
        // closes the edit screen.
        click(open(), R.id.linearlayout_delete);
        clickPopup(R.id.relativelayout_finish);
        back();
        assertEquals("爸爸 13900000012|妈妈 13800000011|", rows(book));

        server.watches.remove(WATCH); // the save fails: the screen and its edits stay
        // With the key gone the save call fails.
        click(book, R.id.imagebutton_right);
        waitForToast("添加号码失败");
        assertFalse(book.isFinishing());
        // Putting back the same map lets the retry succeed. cards() lists by type, so the folded
        // 妈妈 row returns as its type 1 and type 3 cards on either side of 爸爸's type 2.
        server.watches.put(WATCH, watch);
        click(book, R.id.imagebutton_right);
        waitForToast("保存通讯录成功");
        assertEquals("[妈妈 13800000011 1, 爸爸 13900000012 2, 妈妈 13800000011 3]", cards());
    }

    @Test
    public void entrySavedDirectlyWithANumberFromThePhone() {
        // Registers PhoneContacts under the contacts authority so the picker reads its one row.
        // The number 138 0000-0013 is later checked as 13800000013, so the edit screen strips the
        // spaces and dash.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        card("c3", "爸爸", "13800000012", 2);
        Activity book = fromMore(R.id.linearlayout_watchcontacts);
        waitFor(() -> rows(book).equals("爸爸 13800000012|"));

        click(book, R.id.imageview_add);
        Activity edit = open();
        type(edit, R.id.edittext_nickname, "奶奶");
        click(edit, R.id.linearlayout_mycontact);
        ((ListView) open().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The picker finishes on the item click and back() returns to the edit screen, which now
        // holds the picked number.
        back();
        assertEquals("13800000013", text(edit, R.id.edittext_phonenumber));
        click(edit, R.id.imageview_sos_switch); // an sos number instead of a call number
        // The right button saves this single entry to the server directly, instead of leaving it
        // for the book's save.
        click(edit, R.id.imagebutton_right);
        waitForToast("添加号码成功");
        back();
        waitFor(() -> rows(book).equals("爸爸 13800000012|奶奶 13800000013|"));
        // Index 1 because c3 was the only card before it. cardtype 1 is the result of the sos
        // switch.
        assertEquals(1, book().get(1).get("cardtype"));

        row(book, "爸爸").performClick();
        edit = open();
        type(edit, R.id.edittext_phonenumber, "13900000012");
        // Turning call off leaves 爸爸 (type 2) with no permission, so the save is refused until
        // monitor is turned on.
        click(edit, R.id.imageview_call_switch);
        click(edit, R.id.imagebutton_right);
        waitForToast("亲，您还未选择权限！");
        click(edit, R.id.imageview_monitor_switch);
        click(edit, R.id.imagebutton_right);
        waitForToast("编辑号码成功");
        back();
        waitFor(() -> rows(book).equals("爸爸 13900000012|奶奶 13800000013|"));
        // The same cardid c3 now has type 3, so the entry was edited in place rather than added
        // again.
        assertEquals("c3 3", book().get(0).get("cardid") + " " + book().get(0).get("cardtype"));
    }

    @Test
    public void phoneBookChecksAndLimits() {
        for (int i = 0; i < 6; i++) {
            // Six type 1 cards, named 阿姨一 to 阿姨六 with numbers 13800000020 to 13800000025, is one
            // more than the five the add screen allows. Switching sos on for a new entry is
            // therefore refused.
            card("s" + i, "阿姨" + "一二三四五六".charAt(i), "1380000002" + i, 1);
        }
        card("c3", "爸爸", "13800000012", 2);
        Activity book = fromMore(R.id.linearlayout_watchcontacts);
        waitFor(() -> rows(book).split("\\|").length == 6);

        click(book, R.id.imageview_add);
        Activity edit = open();
        click(edit, R.id.imageview_sos_switch);
        waitForToast("亲，紧急通话号码最多只能添加5个");
        // Each row is nickname, number, and the toast the left button must raise: empty name, a
        // latin name, one character, a name already in the book, a malformed number, and 爸爸's
        // number again.
        String[][] checks = {{"", "1", "名字不能为空！"}, {"Tom", "1", "昵称只支持汉字，多音字请用标注格式，如“单[=shan4]田芳”"},
                {"奶", "1", "标注以外的昵称长度为2~8个汉字！"}, {"爸爸", "1", "该昵称已存在！"},
                {"奶奶", "12a", "请输入2-16位有效电话号码！"}, {"奶奶", "13800000012", "该电话号码已存在！"}};
        for (String[] check : checks) {
            type(edit, R.id.edittext_nickname, check[0]);
            type(edit, R.id.edittext_phonenumber, check[1]);
            click(edit, R.id.imagebutton_left);
            waitForToast(check[2]);
        }
        // The nickname field still holds 奶奶 from the last check row, so only the number needs to
        // change.
        type(edit, R.id.edittext_phonenumber, "13800000013");
        click(edit, R.id.imageview_call_switch);
        click(edit, R.id.imagebutton_left);
        waitForToast("亲，您还未选择权限！");
        // Clears the recorded toasts, so the next wait must see a fresh 亲，您还未选择权限！ from the right
        // button and not the one the left button already raised.
        ShadowToast.reset();
        click(edit, R.id.imagebutton_right);
        waitForToast("亲，您还未选择权限！");
        click(edit, R.id.imageview_call_switch);
        click(edit, R.id.imagebutton_right);
        waitForToast("添加号码成功");
        // Seven seeded cards plus the one the right button saved directly.
        assertEquals(8, book().size());
    }

    @Test
    public void nonManagerCanOnlyLook() {
        // u1 stays a binder but is no longer owner, which makes the book read-only for u1.
        watch.put("owner", "u2");
        card("c3", "爸爸", "13800000012", 2);
        Activity book = fromMore(R.id.linearlayout_watchcontacts);
        waitFor(() -> rows(book).equals("爸爸 13800000012|"));
        assertEquals(View.INVISIBLE, book.findViewById(R.id.imageview_add).getVisibility());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.imagebutton_right).getVisibility());
        row(book, "爸爸").performClick();
        waitForToast("您只有查看权限!");
        // The row click started no edit screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneBookBroughtBackWithoutTheMainScreen() {
        IFlyTek_Main_Activity.setInstance(null); // the process was killed: the system brings back the top screen only
        // Built with an empty intent and only created, not set up. The book screen has finished
        // itself by the end of create, because no Main instance is set.
        assertTrue(Robolectric.buildActivity(IFlyTek_DeviceContacts_Activity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void watchSettingsShownAndChanged() {
        Activity setup = fromMore(R.id.linearlayout_watchsetup);
        waitFor(() -> text(setup, R.id.textview_volset).equals("四级音量"));
        assertEquals("震动和响铃", text(setup, R.id.textview_watchtipway));
        // the manager's first visit to More gave the watch its five default schedules
        waitFor(() -> ((List<?>) watch.getOrDefault("schedules", List.of())).size() == 5);

        click(setup, R.id.linearlayout_watchtipway);
        clickPopup(R.id.linearlayout_zd);
        // Each popup choice is written into watch.sets. Here alertmode 2 goes with the label 震动.
        waitFor(() -> sets().get("alertmode").equals(2));
        assertEquals("震动", text(setup, R.id.textview_watchtipway));
        click(setup, R.id.linearlayout_volset);
        // vol6 becomes alertvolume 6 and is shown as 最大音量.
        clickPopup(R.id.linearlayout_vol6);
        waitFor(() -> text(setup, R.id.textview_volset).equals("最大音量"));
        assertEquals(6, sets().get("alertvolume"));
        // A single tap, with no popup, sets allowshutdown to 1.
        click(setup, R.id.linearlayout_forbidpoweroff);
        waitFor(() -> sets().get("allowshutdown").equals(1));

        click(setup, R.id.linearlayout_forcepoweroff);
        clickPopup(R.id.relativelayout_finish);
        waitForToast("强制手表关机成功");
        // Forced power off also marks the watch offline on the server.
        assertEquals(0, watch.get("online"));
    }

    @Test
    public void mutePeriodAndSchoolTimeSavedAndShownBack() {
        Activity setup = fromMore(R.id.linearlayout_watchsetup);
        waitFor(() -> text(setup, R.id.textview_volset).equals("四级音量"));
        click(setup, R.id.linearlayout_mutetime);
        Activity mute = open();
        // Enables muting and picks Saturday and Sunday in the week popup before confirming it.
        click(mute, R.id.view_enable);
        click(mute, R.id.view_week);
        clickPopup(R.id.linearlayout_saturday);
        clickPopup(R.id.linearlayout_sunday);
        clickPopup(R.id.imagebutton_right);
        click(mute, R.id.view_mutetime);
        // Wheel items are chosen by index. Start item 12 with end item 3 is refused with the
        // start-before-end toast, and end item 14 then gives 12:59:59-14:59:59.
        wheel(R.id.hour_m).setCurrentItem(12);
        wheel(R.id.hour_a).setCurrentItem(3);
        clickPopup(R.id.imagebutton_right);
        waitForToast("开始时间必须小于结束时间!");
        wheel(R.id.hour_a).setCurrentItem(14);
        clickPopup(R.id.imagebutton_right);
        assertEquals("12:59:59-14:59:59", text(mute, R.id.textview_mutetime));
        click(mute, R.id.imagebutton_right);
        waitForToast("设置手表静音时间成功");
        back();
        // Back on the settings screen the days are shown Sunday first, as 日、六, followed by the
        // saved period.
        waitFor(() -> text(setup, R.id.textview_mutetime).equals("日、六 12:59:59-14:59:59"));
        assertEquals("{muteenable=1, muteweek=130, mutebegintime=12:59:59, muteendtime=14:59:59}",
                sets().get("muteset").toString());

        click(setup, R.id.linearlayout_schooltime);
        Activity school = open();
        // Saving with no school day chosen is refused before any server call.
        click(school, R.id.imagebutton_right);
        waitForToast("亲，您还没有选择上课日期哦");
        click(school, R.id.my_week);
        for (int day : new int[] {R.id.linearlayout_monday, R.id.linearlayout_wednesday, R.id.linearlayout_friday}) {
            clickPopup(day);
        }
        clickPopup(R.id.imagebutton_right);
        click(school, R.id.linearlayout_morningtime);
        // Only the morning start moves, to item 7 (07:00). The other times keep the defaults
        // 11:00, 14:00 and 17:00 that are read back below.
        wheel(R.id.hour_m).setCurrentItem(7);
        clickPopup(R.id.imagebutton_right);
        click(school, R.id.imageview_enable);
        click(school, R.id.imagebutton_right);
        waitForToast("设置手表上课时间成功");
        // classenable is 1 because the enable switch was turned on before saving.
        assertEquals(1, ((Map<?, ?>) sets().get("classset")).get("classenable"));
        back();
        waitFor(() -> text(setup, R.id.textview_schooltime).equals("07:00-11:00 14:00-17:00"));
        assertEquals("一、三、五", text(setup, R.id.textview_schoolday));

        server.route("/v1/device/setclass.gz", form -> new WatchServer.Reply(200, "OK".getBytes())); // no settings in the answer
        click(setup, R.id.linearlayout_schooltime);
        school = open();
        click(school, R.id.imagebutton_right);
        waitForToast("设置手表上课时间失败");
        click(school, R.id.imagebutton_left); // the settings shown are kept: the screen can still be left
        assertTrue(school.isFinishing());
    }

    @Test
    public void settingsFailuresGiveTheirToasts() {
        Activity setup = fromMore(R.id.linearlayout_watchsetup);
        waitFor(() -> text(setup, R.id.textview_volset).equals("四级音量"));
        // Removing the watch makes every settings call below fail, each with its own toast. The
        // volume label keeps 四级音量 because no failure changes it.
        server.watches.remove(WATCH);
        click(setup, R.id.linearlayout_volset);
        clickPopup(R.id.linearlayout_vol1);
        waitForToast("音量设置失败");
        // The volume popup stays open after a failed save, so it is dismissed by hand before the
        // next popup is used.
        assertTrue(popupWindow().isShowing());
        popupWindow().dismiss();
        click(setup, R.id.linearlayout_watchtipway);
        clickPopup(R.id.linearlayout_jy);
        waitForToast("提醒方式切换失败");
        click(setup, R.id.linearlayout_forbidpoweroff);
        waitForToast("开启禁止失败");
        click(setup, R.id.linearlayout_forcepoweroff);
        clickPopup(R.id.relativelayout_finish);
        waitForToast("强制手表关机失败");
        assertEquals("四级音量", text(setup, R.id.textview_volset));
        click(setup, R.id.linearlayout_mutetime);
        click(open(), R.id.imagebutton_right);
        waitForToast("设置手表静音时间失败");
    }

    @Test
    public void wifiLandmarkSavedToTheWatch() {
        // Two hotspots on the watch; the wifi list must show both, and item 1 (SchoolNet) is the
        // one given a label.
        watch.put("hotspots", List.of(WatchServer.map("name", "HomeNet", "mac", "aa:bb:cc:00:00:01", "rssi", -40),
                WatchServer.map("name", "SchoolNet", "mac", "aa:bb:cc:00:00:02", "rssi", -60)));
        Activity setup = fromMore(R.id.linearlayout_watchsetup);
        click(setup, R.id.linearlayout_wifiSetup);
        ListView list = open().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        Activity label = open();
        // Saving with an empty label is refused with a toast and the label screen stays open.
        click(label, R.id.button_right);
        waitForToast("请输入WiFi标签名称");
        type(label, R.id.edittext_wifilabel, "学校");
        click(label, R.id.button_right);
        // On success the label screen finishes. back() returns to the hotspot list before the
        // success toast is checked.
        back();
        waitForToast("WiFi标签添加成功");
        // The server keeps the label together with the chosen hotspot's name and mac, stored as
        // wifi1_name and wifi1_mac.
        Map<String, Object> mark = ((List<Map<String, Object>>) watch.get("wifimarks")).get(0);
        assertEquals("学校 SchoolNet aa:bb:cc:00:00:02",
                mark.get("wifi_mark_name") + " " + mark.get("wifi1_name") + " " + mark.get("wifi1_mac"));
    }

    private Map<String, Object> sets() {
        // The watch's settings submap, which the settings screens update when they save.
        return (Map<String, Object>) watch.get("sets");
    }

    private static WheelView wheel(int id) {
        // The time wheels live in the newest popup's content view, so this works only while the
        // time picker is the latest popup shown.
        return popupWindow().getContentView().findViewById(id);
    }

    /** The phone's contacts. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports a successful start so the provider is registered and can answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, but the row has two values,
            // so a query for any other number of columns throws. The name fills the first column
            // and the number the second.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"奶奶", "138 0000-0013"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type, and the write methods below change nothing and report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private List<Map<String, Object>> book() {
        // Creates the cards list on first use and stores it in the watch map. card() and the
        // assertions then share the one list the server reads.
        if (!watch.containsKey("cards")) {
            watch.put("cards", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) watch.get("cards");
    }

    private void card(String id, String name, String number, int type) {
        // Every seeded card has an empty short number and cardIsChecked 0.
        book().add(WatchServer.map("cardid", id, "cardname", name, "cardnum", number, "cardshortnum", "",
                "cardtype", type, "cardIsChecked", 0));
    }

    /** The watch's phone book as "name number type", ordered by type. */
    private String cards() {
        // Walks the book once for each type from 1 to 3. Output is grouped by type and kept in
        // list order within a type, and a card of any other type is left out.
        List<String> all = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            for (Map<String, Object> c : book()) {
                if (((Number) c.get("cardtype")).intValue() == type) {
                    all.add(c.get("cardname") + " " + c.get("cardnum") + " " + type);
                }
            }
        }
        return all.toString();
    }

    /** The rows the phone book screen shows, as "name number|". */
    private static String rows(Activity book) {
        // Each child of linearlayout_number must hold textview_name and textview_phone. The |
        // after every row lets an equality check tell an empty book ("") from a book with rows.
        ViewGroup list = book.findViewById(R.id.linearlayout_number);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i), R.id.textview_name)).append(' ')
                    .append(text(list.getChildAt(i), R.id.textview_phone)).append('|');
        }
        return rows.toString();
    }

    private static View row(Activity book, String name) {
        ViewGroup list = book.findViewById(R.id.linearlayout_number);
        // Returns the first row whose name matches. It throws instead of returning null, so a
        // missing row fails the test at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textview_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Logs in through the Login screen and goes Main → More → the row. */
    private Activity fromMore(int row) {
        // Login is built with setup and becomes the bottom of the stack. Every later screen comes
        // through open(), which waits for the app to start it.
        screens.add(Robolectric.buildActivity(IFlyTek_Login_Activity.class, new Intent()).setup());
        Activity login = top();
        type(login, R.id.edittext_phonenumber, "13900000000");
        type(login, R.id.edittext_pass, "secret1");
        click(login, R.id.textView_login);
        IFlyTek_Main_Activity main = (IFlyTek_Main_Activity) open();
        // More is opened only once Main has loaded its default watch.
        waitFor(() -> main.getDefaultWatchEntity() != null);
        click(main, R.id.imagebutton_right);
        click(open(), row);
        return open();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Brings up the screen the app starts; the one below pauses and stops (or goes, if it finished). */
    private Activity open() {
        // One-element array because the lambda cannot assign a local variable.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Pause the old top, set up the new screen, then stop the old one: the order a real
        // activity switch follows.
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        below.pause();
        try {
            screens.add(Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class), started[0]).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        below.stop();
        // A screen that finished while starting the next one is destroyed and dropped, so back()
        // never returns to it.
        if (below.get().isFinishing()) {
            below.destroy();
            screens.remove(below);
        }
        return top();
    }

    /** Waits until the top screen finishes and returns to the one below it. */
    private Activity back() {
        // Needs at least two screens on the stack; with only one, the get after the remove throws.
        waitFor(() -> top().isFinishing());
        ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
        gone.pause();
        // The screen below is restarted and resumed before the popped one is stopped and
        // destroyed, matching the order of a real back step.
        screens.get(screens.size() - 1).restart().resume();
        gone.stop().destroy();
        return top();
    }

    private static PopupWindow popupWindow() {
        // Always the most recently shown popup, so helpers act on whichever popup the last click
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickPopup(int id) {
        popupWindow().getContentView().findViewById(id).performClick();
        // Runs the main looper until idle, so the click's handlers and anything they post finish
        // before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
