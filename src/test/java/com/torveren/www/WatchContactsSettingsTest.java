package com.torveren.www;

import static org.junit.Assert.assertEquals;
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

import com.torveren.www.act.IFlyTek_Login_Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import watchservice.WatchServer;

/** The watch's phone book and settings, from the log in through Main → More. */
public class WatchContactsSettingsTest extends AppTest {

    private static final String WATCH = "860000000000001";
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Map<String, Object> watch;

    @Before
    public void bindWatch() {
        server.users.put("13900000000", WatchServer.map("userid", "u1", "phone", "13900000000", "pwd", "secret1",
                "userName", "张三", "headImage", ""));
        watch = server.watches.get(WATCH);
        server.binders(watch).add("u1");
        watch.put("owner", "1");
    }

    // ---- jobs ----

    @Test
    public void phoneBookListedEditedAndSavedToTheWatch() {
        card("c1", "妈妈", "13800000011", 1);
        card("c2", "妈妈", "13800000011", 3);
        card("c3", "爸爸", "13800000012", 2);
        Activity book = fromMore(R.id.linearlayout_watchcontacts);
        waitFor(() -> rows(book).equals("爸爸 13800000012|妈妈 13800000011|"));

        click(book, R.id.imageview_add);
        Activity edit = open();
        type(edit, R.id.edittext_nickname, "奶奶");
        type(edit, R.id.edittext_phonenumber, "13800000013");
        click(edit, R.id.imagebutton_left);
        back();
        assertEquals("爸爸 13800000012|妈妈 13800000011|奶奶 13800000013|", rows(book));

        row(book, "爸爸").performClick();
        edit = open();
        type(edit, R.id.edittext_phonenumber, "13900000012");
        click(edit, R.id.imagebutton_left);
        back();
        row(book, "奶奶").performClick();
        click(open(), R.id.linearlayout_delete);
        clickPopup(R.id.relativelayout_finish);
        back();
        assertEquals("爸爸 13900000012|妈妈 13800000011|", rows(book));

        click(book, R.id.imagebutton_right);
        waitForToast("保存通讯录成功");
        assertEquals("[妈妈 13800000011 1, 爸爸 13900000012 2, 妈妈 13800000011 3]", cards());
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> book() {
        if (!watch.containsKey("cards")) {
            watch.put("cards", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) watch.get("cards");
    }

    private void card(String id, String name, String number, int type) {
        book().add(WatchServer.map("cardid", id, "cardname", name, "cardnum", number, "cardshortnum", "",
                "cardtype", type, "cardIsChecked", 0));
    }

    /** The watch's phone book as "name number type", ordered by type. */
    private String cards() {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textview_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs in through the Login screen and goes Main → More → the row. */
    private Activity fromMore(int row) {
        screens.add(Robolectric.buildActivity(IFlyTek_Login_Activity.class, new Intent()).setup());
        Activity login = top();
        type(login, R.id.edittext_phonenumber, "13900000000");
        type(login, R.id.edittext_pass, "secret1");
        click(login, R.id.textView_login);
        click(open(), R.id.imagebutton_right);
        click(open(), row);
        return open();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Brings up the screen the app starts; the one below pauses and stops (or goes, if it finished). */
    private Activity open() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        below.pause();
        try {
            screens.add(Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class), started[0]).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        below.stop();
        if (below.get().isFinishing()) {
            below.destroy();
            screens.remove(below);
        }
        return top();
    }

    /** Waits until the top screen finishes and returns to the one below it. */
    private Activity back() {
        waitFor(() -> top().isFinishing());
        ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
        gone.pause();
        screens.get(screens.size() - 1).restart().resume();
        gone.stop().destroy();
        return top();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void clickPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
