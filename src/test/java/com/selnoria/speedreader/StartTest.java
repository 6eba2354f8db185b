/*
 * Checks that the launch intent opens UserListActivity and that a user added straight through a
 * separate DB instance before launch is listed.
 */
package com.selnoria.speedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnoria.speedreader.data.DB;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheUserList() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        db.addUser("Ann");

        Activity start = launch().get();

        assertTrue(start instanceof UserListActivity);
        assertEquals(Arrays.asList("Ann"), rows(start, R.id.userList));
    }
}
