/*
 * Drives the watch-location screens end to end under Robolectric: each test seeds WatchServer with
 * a user, a bound watch and past location reports, logs in through the Login screen, then works
 * the location, track and fence screens by clicks, popups and touch events. Helpers read the
 * results back from the Baidu map's overlays and info window, from popup windows, and from the
 * rows the app stored in its database. The tests share the watch map set in bindWatch and the main
 * controller set in login(), so bindWatch must run before any test body. Time passes by idling the
 * main looper's clock, and results are awaited with waitFor.
 */
package com.torveren.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.galverex.wheel.widget.WheelView;
import com.torveren.www.act.IFlyTek_DeviceLocation_Activity;
import com.torveren.www.act.IFlyTek_Login_Activity;
import com.torveren.www.act.IFlyTek_Main_Activity;
import com.torveren.www.bean.DianZiWeiLanEntity;
import com.torveren.www.bean.XGPushEntity_Content_PushMsg;
import com.torveren.www.popup.Iflytek_LocationAccuracyPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import watchservice.WatchServer;

/** Issue 10: where the watch is, its track, the electronic fences and their alerts, through the real screens. */
public class LocationJobsTest extends AppTest {

    /**
     * Login credentials that bindWatch registers on the server and that login() types into the
     * Login screen.
     */
    static final String PHONE = "13900000001", PWD = "123456";
    /**
     * The server's own map for the watch, so entries put here change what the server reports on
     * its next request.
     */
    Map<String, Object> watch;
    /**
     * Set by login(); fenceAlerts pauses and stops it to take Main off the screen.
     */
    ActivityController<IFlyTek_Main_Activity> main;

    @Before
    public void bindWatch() {
        // The user id u1 here must match the owner and binder entries added below, or the login
        // shows no watch.
        server.users.put(PHONE, WatchServer.map("userid", "u1", "phone", PHONE, "pwd", PWD, "userName", "妈妈",
                "headImage", "sys_face_01.png"));
        // The watch with this id already exists on the server; get returns its live map rather
        // than a copy built here.
        watch = server.watches.get("860000000000001");
        watch.put("owner", "u1");
        server.binders(watch).add("u1");
    }

    /** Logs in through the Login screen and brings up Main once it shows the watch. */
    IFlyTek_Main_Activity login() {
        ActivityController<IFlyTek_Login_Activity> login = Robolectric.buildActivity(IFlyTek_Login_Activity.class,
                new Intent(app(), IFlyTek_Login_Activity.class).putExtra("NORMAL_OBJ", (String) null)).setup();
        type(login.get(), R.id.edittext_phonenumber, PHONE);
        type(login.get(), R.id.edittext_pass, PWD);
        click(login.get(), R.id.textView_login);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the started Intent back out, since a lambda may
        // only capture effectively final locals.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // The Login activity is torn down before Main is built, so only one screen is live when
        // Main starts polling.
        login.pause().stop().destroy();
        main = Robolectric.buildActivity(IFlyTek_Main_Activity.class, started[0]).setup();
        // Main has finished its first load only once it holds a default watch; the later steps
        // click on views filled from it.
        waitFor(() -> main.get().getDefaultWatchEntity() != null);
        return main.get();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> fixes() {
        // The first call creates the list inside the watch map, so the points added here and the
        // reports the server adds later share one list. The tests read index 0 as the latest
        // report.
        return (List<Map<String, Object>>) watch.computeIfAbsent("fixes", k -> new ArrayList<Map<String, Object>>());
    }

    /** A fix the watch reported at a past time (yyyy-MM-dd HH:mm). */
    void fix(String when, String lat, String lng, int battery, int quality) throws Exception {
        // calcTime is in epoch seconds, parsed in the JVM's default time zone; the screens format
        // it back in the same zone, so "2024-03-05 18:00" is expected on screen as "03-05
        // 18:00:00".
        fixes().add(WatchServer.map("calcTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime() / 1000,
                "latitude", lat, "longitude", lng, "electricity", battery, "gpsQuality", quality));
    }

    /** A day of three fixes on 2024-03-05: 08:00, 12:00 (Wi-Fi) and 18:00. */
    void pastDay() throws Exception {
        fix("2024-03-05 08:00", "39.900000", "116.390000", 90, 1);
        fix("2024-03-05 12:00", "39.950000", "116.400000", 50, 2);
        fix("2024-03-05 18:00", "39.980000", "116.310000", 15, 1);
    }

    static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void popupClick(int id) {
        popupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's date popup and picks a day (yyyy-MM-dd). */
    static void pickDate(Activity screen, String day) {
        click(screen, R.id.button_right);
        View v = popupWindow().getContentView();
        // The wheels are indexed from 1900 and from 1 for month and day, so "2024-03-05" selects
        // year item 124, month item 2 and day item 4.
        String[] ymd = day.split("-");
        ((WheelView) v.findViewById(R.id.year)).setCurrentItem(Integer.parseInt(ymd[0]) - 1900);
        ((WheelView) v.findViewById(R.id.month)).setCurrentItem(Integer.parseInt(ymd[1]) - 1);
        ((WheelView) v.findViewById(R.id.day)).setCurrentItem(Integer.parseInt(ymd[2]) - 1);
        popupClick(R.id.imagebutton_right);
    }

    static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    static List<Marker> markers(BaiduMap map) {
        // Only Marker overlays are kept, in overlay order; lines and other overlays are skipped.
        return map.getOverlays().stream().filter(o -> o instanceof Marker).map(o -> (Marker) o).collect(Collectors.toList());
    }

    static String at(LatLng p) {
        // Six decimals with Locale.US, so the decimal separator is always a dot and positions
        // compare as plain strings.
        return String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
    }

    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String info(BaiduMap map, int id) {
        // Returns null when no info window is shown, so waitFor can poll this before the window
        // exists.
        return map.getInfoWindow() == null ? null : shown(map.getInfoWindow().getView(), id);
    }

    static int background(View view) {
        // The resource id the background drawable was inflated from, which tells which battery or
        // button image is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Drags the view with one finger by (dx, dy) pixels from its centre. */
    static void drag(View view, float dx, float dy) {
        // Coordinates are local to the view, so the gesture starts at its centre wherever the view
        // sits in the window.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share one down time and are spaced 20 ms and 30 ms after it, so the
        // map sees a single drag gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Lays the view out 100 px lower in its parent, as below a title bar. */
    static void below(View view) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = 100;
        // The new margin takes effect only after a layout pass, which the idle below lets run.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void phoneAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The shadow hands the location to the registered listeners; idling the looper lets their
        // callbacks run before the test goes on.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DianZiWeiLanEntity fence(int row) {
        return fences().get(row);
    }

    static List<DianZiWeiLanEntity> fences() {
        return stored(DianZiWeiLanEntity.class);
    }

    /** The rows the app stored of this type. */
    static <T> List<T> stored(Class<T> type) {
        try {
            // findAll can give null when nothing of that type was stored; that case is returned as
            // an empty list so callers can check size.
            List<T> all = App.getInstance().getDbUtils().findAll(type);
            return all == null ? new ArrayList<T>() : all;
        } catch (Exception e) {
            // Any database error fails the test at the point of the read.
            throw new AssertionError(e);
        }
    }

    @Test
    public void currentLocation() throws Exception {
        // pastDay adds three points to fixes(), so the count starts at 3 before Main runs.
        pastDay();
        phoneAt(31.2, 121.4);
        IFlyTek_Main_Activity home = login();
        // 3 seeded points plus the one report Main requests gives 4.
        waitFor(() -> fixes().size() == 4); // Main asked the watch to report once
        click(home, R.id.linearlayout_device);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        ActivityController<IFlyTek_DeviceLocation_Activity> location = Robolectric.buildActivity(IFlyTek_DeviceLocation_Activity.class, opened[0]).setup();
        Activity screen = location.get();
        // The screen asks the watch to report, then fetches today's points after 5 s.
        waitFor(() -> fixes().size() == 5);
        // The 5-second idle reaches the screen's delayed fetch of today's points.
        idle(5);
        BaiduMap map = map(screen);
        waitFor(() -> map.getInfoWindow() != null);
        // Index 0 is read as the newest report, which supplies the time expected in the info
        // window below.
        Map<String, Object> report = fixes().get(0);
        // The map centres on the watch's current server position, not on any of the seeded past
        // points.
        assertEquals("39.909187,116.397451", at(map.getMapStatus().target));
        assertEquals(R.drawable.nav_turn_via_1, markers(map).get(0).getIcon().getResourceId());
        for (Marker marker : markers(map)) {
            assertEquals("39.909187,116.397451", at(marker.getPosition()));
        }
        View info = map.getInfoWindow().getView();
        assertEquals("GPS " + new SimpleDateFormat("MM-dd HH:mm:ss").format(((Number) report.get("calcTime")).longValue() * 1000)
                + " 39.90919, 116.39745", info(map, R.id.textview_locsource2) + " " + info(map, R.id.textview_loc_time)
                + " " + info(map, R.id.textview_loc_address));
        assertEquals(R.drawable.iflytek_power_04, background(info.findViewById(R.id.textview_batterylevel1)));

        // Away from the screen and back: it goes on asking the watch every 40 s.
        long first = ((Number) report.get("calcTime")).longValue();
        // Waits until the wall clock passes the last report's second, so the next report carries a
        // different time and the label change can be seen.
        waitFor(() -> System.currentTimeMillis() / 1000 > first);
        location.pause().resume();
        // Resuming restarts the 40-second cycle; after it comes a sixth report and, 5 s later, the
        // refetch that updates the time label.
        idle(40);
        waitFor(() -> fixes().size() == 6);
        idle(5);
        waitFor(() -> new SimpleDateFormat("MM-dd HH:mm:ss").format(((Number) fixes().get(0).get("calcTime")).longValue() * 1000)
                .equals(info(map, R.id.textview_loc_time)));

        // A past day: the newest point of that day is shown, then the one before it.
        pickDate(screen, "2024-03-05");
        waitForToast(app().getString(R.string.str_get_dev_data_succ));
        waitFor(() -> "03-05 18:00:00".equals(info(map, R.id.textview_loc_time)));
        assertEquals("39.980000,116.310000", at(map.getMapStatus().target));
        // Positions are made distinct and sorted because more than one marker can stand on the
        // same point.
        assertEquals("[39.900000,116.390000, 39.950000,116.400000, 39.980000,116.310000]",
                markers(map).stream().map(m -> at(m.getPosition())).distinct().sorted().collect(Collectors.toList()).toString());
        // The 18:00 point has battery 15 and is expected with the lowest power icon.
        assertEquals(R.drawable.iflytek_power_01, background(map.getInfoWindow().getView().findViewById(R.id.textview_batterylevel1)));
        map.getInfoWindow().getView().findViewById(R.id.pop_prelocation).performClick();
        waitFor(() -> "03-05 12:00:00".equals(info(map, R.id.textview_loc_time)));
        // The 12:00 point has gpsQuality 2 and is expected to show the WIFI source; the address
        // line is its coordinates to five decimals.
        assertEquals("WIFI 39.95000, 116.40000", info(map, R.id.textview_locsource2) + " " + info(map, R.id.textview_loc_address));

        // A day with no points: the code's toast, an empty map centred on the phone.
        ShadowToast.reset();
        pickDate(screen, "2024-03-06");
        waitForToast(app().getString(R.string.str_get_dev_data_succ));
        assertTrue(map.getOverlays().isEmpty());
        assertNull(map.getInfoWindow());
        // With no points for the day, the map falls back to the phone position set by phoneAt at
        // the start of this test.
        assertEquals("31.200000,121.400000", at(map.getMapStatus().target));

        // The watch moves; tapping the head asks it again and the marker follows.
        long last = ((Number) fixes().get(0).get("calcTime")).longValue();
        waitFor(() -> System.currentTimeMillis() / 1000 > last);
        watch.put("latitude", "39.920000");
        watch.put("longitude", "116.410000");
        int before = fixes().size();
        click(screen, R.id.maptype);
        waitFor(() -> fixes().size() > before);
        idle(5);
        waitFor(() -> "39.92000, 116.41000".equals(info(map, R.id.textview_loc_address)));
        assertEquals("39.920000,116.410000", at(markers(map).get(0).getPosition()));
    }

    @Test
    public void track() throws Exception {
        pastDay();
        click(login(), R.id.imagebutton_right);
        Activity more = next();
        click(more, R.id.linearlayout_watchtrack);
        Activity screen = next();
        BaiduMap map = map(screen);
        // The screen opens on today (none, or the fix of Main's request): that answer comes before the day is picked.
        waitFor(() -> !markers(map).isEmpty() || app().getString(R.string.str_hava_no_dev_data).equals(ShadowToast.getTextOfLatestToast()));
        pickDate(screen, "2024-03-05");
        // One point every 200 ms, oldest first, joined by a line.
        waitFor(() -> markers(map).size() == 3 && map.getOverlays().size() == 5);
        List<Marker> points = markers(map);
        List<LatLng> line = ((Polyline) map.getOverlays().get(4)).getPoints();
        for (int i = 0; i < 3; i++) {
            // First, middle and last points get start, violet and end icons, and each sits on the
            // matching vertex of the line.
            assertEquals(new int[] {R.drawable.start_point, R.drawable.violet_point, R.drawable.end_point}[i], points.get(i).getIcon().getResourceId());
            assertEquals(at(points.get(i).getPosition()), at(line.get(i)));
        }
        assertEquals("39.900000,116.390000 39.980000,116.310000", at(line.get(0)) + " " + at(line.get(2)));
        waitFor(() -> "39.98000, 116.31000".equals(text(screen, R.id.textview_loc_address11)));
        assertEquals("2024-03-05 18:00:00", text(screen, R.id.textview_loc_time11));
        assertEquals(R.drawable.iflytek_power_01, background(screen.findViewById(R.id.textview_batterylevel1)));

        // The screen opens on the newest point (18:00), so Next is already at the end and only the
        // toast follows.
        click(screen, R.id.btn_gj_next);
        waitForToast(app().getString(R.string.str_reach_the_end));
        click(screen, R.id.btn_gj_back);
        assertEquals("2024-03-05 12:00:00", text(screen, R.id.textview_loc_time11));
        assertEquals("WIFI", text(screen, R.id.textview_locsource2));
        // Stepping back highlights the current middle marker and recentres the map on it.
        assertEquals(R.drawable.violet_point_hilite, points.get(1).getIcon().getResourceId());
        assertEquals("39.950000,116.400000", at(map.getMapStatus().target));
        click(screen, R.id.btn_gj_back);
        assertEquals("2024-03-05 08:00:00", text(screen, R.id.textview_loc_time11));
        click(screen, R.id.btn_gj_back);
        // A third Back from 08:00 goes past the first point and gives the start toast.
        waitForToast(app().getString(R.string.str_reach_the_start));

        click(screen, R.id.maptype);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        // In satellite mode the button shows the image for switching back to normal.
        assertEquals(R.drawable.button_mapnormal, background(screen.findViewById(R.id.maptype)));
        click(screen, R.id.maptype);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        pickDate(screen, "2024-03-06");
        // A past day with no points gives the not-today variant of the no-data toast.
        waitForToast(app().getString(R.string.str_hava_no_dev_data_nottoday));
        assertTrue(map.getOverlays().isEmpty());

        // A day abroad: the watch gives the hemisphere by letter; south and west are negative.
        fix("2024-03-07 09:00", "S33.868800", "W70.650000", 80, 1);
        pickDate(screen, "2024-03-07");
        waitFor(() -> markers(map).size() == 1 && "-33.86880, -70.65000".equals(text(screen, R.id.textview_loc_address11)));
        assertEquals("-33.868800,-70.650000", at(markers(map).get(0).getPosition()));

        // The service answers with text that is no list of points: the track opens on the no-data notice.
        server.route("/v1/device/getGpsData.gz", form -> new WatchServer.Reply(200, "服务器繁忙".getBytes("UTF-8")));
        click(more, R.id.linearlayout_watchtrack);
        Activity again = next();
        waitForToast(app().getString(R.string.str_hava_no_dev_data));
        // The check reads the new screen's map, since the previous track screen is still open.
        assertTrue(map(again).getOverlays().isEmpty());
    }

    @Test
    public void fenceList() throws Exception {
        phoneAt(39.9, 116.4);
        click(login(), R.id.imagebutton_right);
        click(next(), R.id.linearlayout_electronfence);
        Activity list = next();
        ListView rows = (ListView) list.findViewById(R.id.mylistview);

        // Add in the Baidu editor: it starts on the phone's position; the fence centre is the map centre.
        click(list, R.id.imageview_add);
        Activity edit = next();
        BaiduMap map = map(edit);
        // The editor opens centred on the phone position 39.9,116.4 set by phoneAt at the start of
        // this test.
        waitFor(() -> "39.900000,116.400000".equals(at(map.getMapStatus().target)));
        assertEquals("进入提醒", text(edit, R.id.textview_weilantip));
        click(edit, R.id.button_right);
        waitForToast(app().getString(R.string.str_enter_fence_name));
        // Saving without a name only shows the toast; nothing is written to the database.
        assertTrue(fences().isEmpty());
        type(edit, R.id.edittext_weilan, "学校");
        click(edit, R.id.linearlayout_tixing);
        popupClick(R.id.linearlayout_out);
        click(edit, R.id.linearlayout_radius);
        popupClick(R.id.linearlayout_100);
        // Moving the map down 100 px puts it below the window origin, so the drag exercises
        // view-local touch handling.
        below(edit.findViewById(R.id.bmapView));
        drag(edit.findViewById(R.id.bmapView), -120, 80);
        // The centre is read after the drag; saving is expected to store this exact point, not the
        // starting one.
        LatLng centre = map.getMapStatus().target;
        click(edit, R.id.button_right);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("学校 离开提醒 约10公里", shown(rows.getChildAt(0), R.id.textview_name) + " "
                + shown(rows.getChildAt(0), R.id.textview_type) + " " + shown(rows.getChildAt(0), R.id.textview_radius));
        DianZiWeiLanEntity fence = fence(0);
        assertEquals(at(centre), at(new LatLng(fence.getLatitude(), fence.getLongitude())));
        // Proves the drag moved the map, so the equality above is not met by the start position.
        assertFalse(at(centre).equals("39.900000,116.400000"));

        // Switch off and on again.
        rows.getChildAt(0).findViewById(R.id.imageview_flag).performClick();
        assertEquals(0, fence(0).getEnable());
        rows.getChildAt(0).findViewById(R.id.imageview_flag).performClick();
        assertEquals(1, fence(0).getEnable());

        // Edit in the Baidu editor: it opens on the stored centre; the row changes, no row is added.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        edit = next();
        assertEquals(at(centre), at(map(edit).getMapStatus().target));
        assertEquals("约10公里", text(edit, R.id.textview_radius));
        type(edit, R.id.edittext_weilan, "少年宫");
        click(edit, R.id.linearlayout_tixing);
        popupClick(R.id.linearlayout_in);
        click(edit, R.id.linearlayout_radius);
        popupClick(R.id.linearlayout_10);
        click(edit, R.id.button_right);
        waitFor(() -> "少年宫".equals(shown(rows.getChildAt(0), R.id.textview_name)));
        assertEquals(1, fences().size());
        // After choosing the enter reminder and the linearlayout_10 option, the row is expected to
        // store the 进入提醒 tip type and radius value 2.
        assertEquals("进入提醒 2", fence(0).getTiptype() + " " + fence(0).getRadius());

        // The Google editor, when the setup info says so: add saves a new fence, edit updates it.
        App.getInstance().getSetupInfo().setMap_type(false);
        click(list, R.id.button_right);
        Activity google = next();
        type(google, R.id.edittext_weilan, "公园");
        below(google.findViewById(R.id.map));
        drag(google.findViewById(R.id.map), 60, -40);
        com.google.android.gms.maps.model.LatLng target = ((com.google.android.gms.maps.MapView) google.findViewById(R.id.map))
                .getMap().getCameraPosition().target;
        click(google, R.id.button_right);
        waitFor(() -> rows.getChildCount() == 2);
        DianZiWeiLanEntity park = fence(1);
        // Only the name was set, so the Google editor's defaults are expected: enter reminder and
        // radius value 5.
        assertEquals("公园 进入提醒 5", park.getName() + " " + park.getTiptype() + " " + park.getRadius());
        assertEquals(at(new LatLng(target.latitude, target.longitude)), at(new LatLng(park.getLatitude(), park.getLongitude())));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        google = next();
        type(google, R.id.edittext_weilan, "公园北门");
        click(google, R.id.button_right);
        waitFor(() -> "公园北门".equals(shown(rows.getChildAt(1), R.id.textview_name)));
        assertEquals(2, fences().size());

        // Delete with confirm: cancel keeps the fence, OK removes it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.str_delete_fence), shadowOf(confirm).getMessage().toString());
        // In this dialog the positive button keeps the fence, so the count stays at 2.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, fences().size());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // The negative button confirms; removing row 0 (少年宫) leaves 公园北门 as the only row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("公园北门", fence(0).getName());
        assertEquals("公园北门", shown(rows.getChildAt(0), R.id.textview_name));
    }

    @Test
    public void fenceAlerts() throws Exception {
        // Three stored fences, each with radius value 2: 学校 (enter) near Beijing, 外婆家 (leave) near
        // Shanghai, and 公园 switched off, which should never alert.
        App.getInstance().getDbUtils().save(fence("学校", "进入提醒", 39.95, 116.40, 1));
        App.getInstance().getDbUtils().save(fence("外婆家", "离开提醒", 31.23, 121.47, 1));
        App.getInstance().getDbUtils().save(fence("公园", "离开提醒", 22.5, 114.0, 0));
       
        IFlyTek_Main_Activity home = login();
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No message marker before the first fence check.
        assertEquals(View.INVISIBLE, home.imageview_right_newmessage.getVisibility());

        // First check 30 s after Main starts: the watch is outside 外婆家 (leave reminder), on screen.
        idle(30);
        waitFor(() -> home.imageview_right_newmessage.getVisibility() == View.VISIBLE);
        List<XGPushEntity_Content_PushMsg> messages = stored(XGPushEntity_Content_PushMsg.class);
        assertEquals("1 6 外婆家 860000000000001", messages.size() + " " + messages.get(0).getType() + " "
                + messages.get(0).getWlName() + " " + messages.get(0).getWatchId());
        idle(5);
        // While Main is in front, the alert only marks the screen; the extra 5 s confirms no
        // notification was posted.
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

        // The watch walks into 学校 (enter reminder) and Main's next list shows it; then no screen is visible:
        // the next check posts a notification.
        watch.put("latitude", "39.951000");
        watch.put("longitude", "116.401000");
        idle(30);
        // Main's next watch-list refresh must carry the new position before Main is stopped, or
        // the next check would use the old one.
        waitFor(() -> App.getInstance().getWatchList()[0].getLatitude().equals("39.951000"));
        main.pause().stop();
        idle(30);
        // The second stored message is the enter alert for 学校, type 5; with Main stopped, it also
        // posts a notification.
        waitFor(() -> stored(XGPushEntity_Content_PushMsg.class).size() == 2);
        XGPushEntity_Content_PushMsg entered = stored(XGPushEntity_Content_PushMsg.class).get(1);
        assertEquals("5 学校", entered.getType() + " " + entered.getWlName());
        idle(5);
        waitFor(() -> shadowOf(notices).getAllNotifications().size() == 1);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.str_fence_remind), notice.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the same content as the stored message.
        assertEquals(entered.getContent(), notice.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Builds an unsaved fence for the shown watch with a fixed radius value of 2; callers save it
     * through the app's DbUtils.
     */
    static DianZiWeiLanEntity fence(String name, String type, double lat, double lng, int enable) {
        DianZiWeiLanEntity fence = new DianZiWeiLanEntity();
        fence.setWatchId("860000000000001");
        fence.setName(name);
        fence.setTiptype(type);
        fence.setRadius(2);
        fence.setLatitude(lat);
        fence.setLongitude(lng);
        fence.setEnable(enable);
        return fence;
    }

    @Test
    public void offlineWatchAndDroppedPoints() throws Exception {
        // With online 0 the watch sends no reports, so fixes() stays at the four points seeded
        // below.
        watch.put("online", 0);
        fix("2024-03-05 08:00", "39.900000", "116.390000", 90, 1);
        // The 10:00 point has latitude "0" and the 12:00 point gpsQuality 0; the track is expected
        // to drop both, leaving two markers.
        fix("2024-03-05 10:00", "0", "116.395000", 30, 1);
        fix("2024-03-05 12:00", "39.950000", "116.400000", 50, 0);
        fix("2024-03-05 18:00", "39.980000", "116.310000", 15, 1);
        IFlyTek_Main_Activity home = login();
        // An offline watch does not report: three polls find nothing today, the fourth gives up.
        click(home, R.id.linearlayout_device);
        Activity screen = next();
        // Four polls 5 s apart: the first three find nothing for today and the fourth ends with
        // the give-up toast.
        for (int i = 0; i < 4; i++) {
            idle(5);
        }
        waitForToast("还未获取手表定位，请稍候再试哦");
        assertEquals(4, fixes().size());
        assertTrue(map(screen).getOverlays().isEmpty());

        // The track: nothing today; on a past day the points without a position are dropped and their
        // battery goes to the point before them; the icons are the offline ones.
        click(home, R.id.imagebutton_right);
        click(next(), R.id.linearlayout_watchtrack);
        Activity track = next();
        waitForToast(app().getString(R.string.str_hava_no_dev_data));
        pickDate(track, "2024-03-05");
        waitFor(() -> markers(map(track)).size() == 2 && "2024-03-05 18:00:00".equals(text(track, R.id.textview_loc_time11)));
        // 18:00 has battery 15 and is shown with the offline variant of the lowest icon.
        assertEquals(R.drawable.iflytek_power_01_off, background(track.findViewById(R.id.textview_batterylevel1)));
        click(track, R.id.btn_gj_back);
        assertEquals("2024-03-05 08:00:00", text(track, R.id.textview_loc_time11));
        // The 08:00 point reported 90, yet shows power_03_off, because the battery of the dropped
        // point after it is carried back onto it.
        assertEquals(R.drawable.iflytek_power_03_off, background(track.findViewById(R.id.textview_batterylevel1)));
    }

    @Test
    public void wifiGpsPrompt() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        login();
        waitFor(() -> popupWindow() instanceof Iflytek_LocationAccuracyPopupWindow && popupWindow().isShowing());
        popupClick(R.id.textview_cancel);
        assertFalse(popupWindow().isShowing());
        // Cancel closes the popup without starting any screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A second login builds a new Main, which shows the popup again; it also replaces the main
        // field.
        login();
        waitFor(() -> popupWindow() instanceof Iflytek_LocationAccuracyPopupWindow && popupWindow().isShowing());
        popupClick(R.id.textview_setting);
        assertFalse(popupWindow().isShowing());
        // The settings button starts the system Settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }
}
