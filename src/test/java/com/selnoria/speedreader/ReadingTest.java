/*
 * Checks the speed check, text flash and font settings on a user's home screen in real time.
 * openNewUser must run first in each test, since it sets homeScreen and home, which the tests and
 * assertReadsIn use. The timed parts sleep briefly and call idle() in turns, with a deadline, so
 * that work the app posts can run while time passes.
 */
package com.selnoria.speedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReadingTest extends AppTest {

    private ActivityController<? extends Activity> homeScreen;
    private Activity home;

    /**
     * Adds every name in order, then opens the first one's home; returns the list so that a test
     * can open another user later.
     */
    private Activity openNewUser(String... names) throws Exception {
        Activity list = launch().get();
        for (String name : names) {
            addUser(list, name);
        }
        homeScreen = openUser(list, names[0]);
        home = homeScreen.get();
        return list;
    }

    @Test
    public void speedCheckStoresWordsPerMinute() throws Exception {
        openNewUser("Ann");
        click(home, "Check speed");
        String shown = text(home, R.id.readingContent);
        // A speed check is expected to show over 590 characters of text.
        assertTrue(shown.length() > 590);

        // Waits a little over 6 s before Done. The expected speed is the shown word count / 6.0 *
        // 60, cast to int; 120 words gives 120 / 6.0 * 60 = 1200.
        Thread.sleep(6100);
        click(home, "Done");

        int wpm = (int) (shown.split(" ").length / 6.0 * 60);
        assertEquals("Speed: " + wpm, ShadowToast.getTextOfLatestToast());
        assertEquals("You are reading at: " + wpm + " Words per Minute", text(home, R.id.currentSpeed));
    }

    @Test
    public void textFlashCountsDownThenFlashesThreeWordChunksAtThreeSpeeds() throws Exception {
        openNewUser("Ann");
        // A check done at once stores the top speed, 1500, so that each pass lasts about 12 s.
        click(home, "Check speed");
        click(home, "Done");

        click(home, "Text flash");
        // A LinkedHashSet keeps each countdown text once, in first-seen order, so many polls of
        // "3" collapse to one entry.
        Set<String> countdown = new LinkedHashSet<>();
        List<String> chunks = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 120_000;
        while (!ShadowToast.showedToast("Text flash Session Finished") && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            TextView ready = home.findViewById(R.id.readyText);
            // readyText is looked up on each poll because it can be missing from the current
            // layout.
            if (ready != null) {
                countdown.add(ready.getText().toString());
                chunks.add(text(home, R.id.readingContent));
            }
            idle();
        }

        // Blank label texts are dropped, leaving just the counted-down numbers.
        countdown.remove("");
        assertEquals(Arrays.asList("3", "2", "1"), new ArrayList<>(countdown));
        // The last chunk recorded must hold exactly three words once trimmed.
        String chunk = chunks.get(chunks.size() - 1);
        assertEquals(chunk, 3, chunk.trim().split(" ").length);
        // One toast is expected per pass, with speeds 1.5, 2.0 and 3.0 and chunk size 3.
        for (String speed : new String[] {"1.5", "2.0", "3.0"}) {
            assertTrue(speed, ShadowToast.showedToast("Speed: " + speed + ", Chunk Size: 3"));
        }
        // The flash session is expected to leave the stored speed at 1500.
        assertEquals("You are reading at: 1500 Words per Minute", text(home, R.id.currentSpeed));
    }

    @Test
    public void endPracticeReturnsHome() throws Exception {
        openNewUser("Ann");
        click(home, "Text flash");
        // Polls until the first chunk appears, or 10 s pass, so that End practice is clicked
        // during the session.
        long deadline = System.currentTimeMillis() + 10_000;
        while (text(home, R.id.readingContent).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle();
        }

        click(home, "End practice");

        // Finding currentSpeed means home's layout is showing again.
        assertNotNull(home.findViewById(R.id.currentSpeed));
    }

    @Test
    public void chosenFontAndSizeAreKeptPerUserForTheNextSpeedCheck() throws Exception {
        Activity list = openNewUser("Ann", "Bob");
        menu(home, R.id.setFontSetting);
        Activity screen = next(home).get();

        // Two fonts are expected; each row is drawn in its own font, read back through font().
        List<String> fonts = rows(screen, R.id.fontNameList);
        assertEquals(2, fonts.size());
        int serif = fonts.indexOf("DejaVuSerif");
        ListView fontList = screen.findViewById(R.id.fontNameList);
        assertEquals("fonts/DejaVuSerif.ttf", font((TextView) fontList.getAdapter().getView(serif, null, fontList)));
        tapRow(screen, R.id.fontNameList, serif);
        ((SeekBar) screen.findViewById(R.id.speedSeekBar)).setProgress(14);
        // After setProgress(14), the sample text is expected in the chosen serif font at 24 px.
        TextView sample = screen.findViewById(R.id.sampleText);
        assertEquals("fonts/DejaVuSerif.ttf", font(sample));
        assertEquals(24f, sample.getTextSize(), 0);

        // Finishing the settings screen and resuming home lets the next speed check use the stored
        // appearance.
        screen.finish();
        back(homeScreen);
        assertReadsIn("fonts/DejaVuSerif.ttf", 24f);

        // Bob changed nothing, so he still reads in DroidSans at 16 px, which shows the setting is
        // kept per user.
        home = openUser(list, "Bob").get();
        assertReadsIn("fonts/DroidSans.ttf", 16f);
    }

    /**
     * Starts a speed check and compares the reading text's typeface and size.
     */
    private void assertReadsIn(String fontFile, float size) {
        click(home, "Check speed");
        TextView content = home.findViewById(R.id.readingContent);
        assertEquals(fontFile, font(content));
        assertEquals(size, content.getTextSize(), 0);
    }

    /**
     * The shadow typeface's family name holds the asset path the font was loaded from.
     */
    private static String font(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }
}
