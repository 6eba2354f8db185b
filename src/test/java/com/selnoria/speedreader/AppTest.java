package com.selnoria.speedreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selnoria.speedreader.data.DB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user does: from the launcher, by its buttons, list rows and menu items. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshDatabase() throws Exception {
        // Each test gets a new app and database; DB's shared instance still holds the last one.
        java.lang.reflect.Field instance = DB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the activity that the package manager's launch intent names. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selnoria.speedreader");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the activity that the given one started last. */
    static ActivityController<? extends Activity> next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Brings an activity back to the front, as when the one it started closes. */
    static void back(ActivityController<? extends Activity> controller) {
        controller.pause().stop().restart().start().resume();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button whose text or description contains the given words. */
    static void click(Activity activity, String words) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, words,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !view.isClickable());
        assertEquals(words, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    static void menu(Activity activity, int itemId) {
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        activity.onCreateOptionsMenu(popup.getMenu());
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The texts that a list's adapter shows for its rows. */
    static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Adds a user through the list's form, as a user does. */
    static void addUser(Activity userList, String name) {
        userList.findViewById(R.id.addUserButton).performClick();
        ((TextView) userList.findViewById(R.id.username)).setText(name);
        click(userList, "Add user");
    }

    /** Taps the named user on the list and opens that user's home. */
    static ActivityController<? extends Activity> openUser(Activity userList, String name) throws Exception {
        tapRow(userList, R.id.userList, rows(userList, R.id.userList).indexOf(name));
        return next(userList);
    }
}
