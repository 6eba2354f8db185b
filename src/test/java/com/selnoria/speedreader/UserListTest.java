/*
 * Checks the user list's add form. Back on the form returns to the list without closing, a
 * two-letter name is refused with a toast while the form stays open, a valid name is listed, and
 * back on the list finishes the activity.
 */
package com.selnoria.speedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserListTest extends AppTest {

    @Test
    public void addsNamesOfThreeOrMoreLettersAndBackLeavesFromTheList() throws Exception {
        Activity list = launch().get();

        list.findViewById(R.id.addUserButton).performClick();
        list.onBackPressed();
        assertNotNull("Back on the form shows the list", list.findViewById(R.id.userList));
        assertFalse(list.isFinishing());

        // "Al" has two letters, fewer than the three that names need.
        addUser(list, "Al");
        assertEquals("Please Enter your name", ShadowToast.getTextOfLatestToast());
        assertNotNull("the form stays", list.findViewById(R.id.username));

        ((TextView) list.findViewById(R.id.username)).setText("Ann");
        // The form kept its state, so the name is replaced and the same button is clicked again.
        click(list, "Add user");
        assertEquals(Arrays.asList("Ann"), rows(list, R.id.userList));

        // Back on the list itself is expected to close the app.
        list.onBackPressed();
        assertTrue("Back on the list closes the app", list.isFinishing());
    }
}
