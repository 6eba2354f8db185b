/*
 * Checks the home screen and the screens it opens by driving them as a user would, through
 * AppTest's helpers. The tests cover opening a user, choosing a book from the menu, deleting a
 * user through its confirm dialog, and opening each screen's help page. One test also checks that
 * an SrDb upgrade leaves seven books. Each test starts on an empty database because AppTest clears
 * DB's shared instance first.
 */
package com.selnoria.speedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.selnoria.speedreader.data.DB;
import com.selnoria.speedreader.data.SrDb;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

    @Test
    public void openingAUserShowsTheLastSpeedAndTheBook() throws Exception {
        Activity list = launch().get();
        addUser(list, "Ann");

        Activity home = openUser(list, "Ann").get();

        assertTrue(home instanceof SpeedReaderActivity);
        // A new user has no speed check yet, so home is expected to show 50 words per minute and
        // the first book.
        assertEquals("You are reading at: 50 Words per Minute", text(home, R.id.currentSpeed));
        assertEquals("Book: The History of the Greeks by H. A. GUERBER", text(home, R.id.readingTextLabel));
    }

    @Test
    public void aChosenBookIsStoredAndRead() throws Exception {
        Activity list = launch().get();
        addUser(list, "Ann");
        ActivityController<? extends Activity> home = openUser(list, "Ann");

        // The action_refresh menu item starts the book list, and next() opens whatever activity
        // home requested last.
        menu(home.get(), R.id.action_refresh);
        Activity books = next(home.get()).get();
        // Seven books are expected; row 2 is the third one, which the label below expects to be
        // The Cash Boy.
        assertEquals(7, rows(books, R.id.bookList).size());
        tapRow(books, R.id.bookList, 2);
        // Tapping a book closes the book list, and back() resumes home so that it shows the newly
        // stored choice.
        assertTrue(books.isFinishing());
        back(home);

        assertEquals("Book: The Cash Boy by Horatio Alger Jr.", text(home.get(), R.id.readingTextLabel));
        // Non-empty reading content shows that the chosen book's text was loaded for the speed
        // check.
        click(home.get(), "Check speed");
        assertFalse(text(home.get(), R.id.readingContent).isEmpty());
    }

    @Test
    public void aSchemaUpgradeRebuildsTheBooks() {
        SrDb helper = new SrDb(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls onUpgrade directly on the database that getWritableDatabase just created, from
        // version 1 to 2.
        helper.onUpgrade(db, 1, 2);
        assertEquals(7, DatabaseUtils.queryNumEntries(db, SrDb.TABLE_BOOK));
    }

    @Test
    public void deletingAUserRemovesItAndItsSpeeds() throws Exception {
        ActivityController<? extends Activity> listScreen = launch();
        Activity list = listScreen.get();
        addUser(list, "Ann");
        addUser(list, "Bob");
        ActivityController<? extends Activity> home = openUser(list, "Ann");
        // The userid extra is the id home was opened for; it is kept so that speeds can be queried
        // after the user is gone.
        int userId = home.get().getIntent().getIntExtra("userid", -1);
        // A speed check finished at once stores a speed for Ann, so the delete has a speed row to
        // remove.
        click(home.get(), "Check speed");
        click(home.get(), "Done");

        menu(home.get(), R.id.deleteUserButtonMenu);
        // Confirms through the dialog's positive button; idle() then runs the work that the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(home.get().isFinishing());
        back(listScreen);
        assertEquals(Arrays.asList("Bob"), rows(list, R.id.userList));
        // 50 is the speed a new user sees, so getting it for Ann's old id means her stored speed
        // was removed too.
        assertEquals(50, DB.getInstance(list).getLastSpeed(userId));
    }

    @Test
    public void eachHelpButtonOpensItsScreensHelp() throws Exception {
        Activity list = launch().get();
        click(list, "Help");
        assertHelp(next(list).get(), "Readers", R.string.userContent);

        addUser(list, "Ann");
        Activity home = openUser(list, "Ann").get();
        click(home, "Help");
        assertHelp(next(home).get(), "Home", R.string.homeContent);

        click(home, "Check speed");
        click(home, "Help");
        assertHelp(next(home).get(), "Speed check", R.string.speedCheckContent);

        // Back leaves the speed check for home's buttons, so that Text flash can be clicked next.
        home.onBackPressed();
        click(home, "Text flash");
        click(home, "Help");
        assertHelp(next(home).get(), "Text flash", R.string.textFlashContent);
        click(home, "End practice");

        // A helpid that names no screen is expected to fall back to the home help page.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("helpid", "none");
        assertHelp(start(unknown).get(), "Home", R.string.homeContent);
    }

    /**
     * Compares the heading label, and the HTML last loaded into the WebView, against the given
     * string resource.
     */
    private static void assertHelp(Activity help, String heading, int content) {
        assertEquals(heading, text(help, R.id.helpHeadingLabel));
        WebView page = help.findViewById(R.id.helpContent);
        assertEquals(help.getString(content), shadowOf(page).getLastLoadData().data);
    }
}
