/*
 * Robolectric tests drive the settings screen the way a user does: it is started over a stopped
 * main screen, rows of its preference list are tapped, entries of the dialogs they open are
 * picked, and the results are read back from SAI's static fields, the saved prefs and the row
 * summaries. The helpers address preferences by list position, so the order asserted in the first
 * test is what every other test relies on. start() builds a fresh main screen for each test, and
 * stop() destroys whatever was built, newest first, then puts back the static values the tests
 * change, since statics outlive a test.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.appcompat.app.ActionBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Main screen of each test; the restart test destroys it itself and sets this to null so
     * stop() does not destroy it twice.
     */
    private ActivityController<ObrelixActivity> main;
    /**
     * Only the restart test fills this, with the main screen built from the settings screen's
     * intent.
     */
    private ActivityController<ObrelixActivity> restarted;
    /**
     * Set by open(), and replaced by the first test when it needs a second settings screen.
     */
    private ActivityController<SettingsActivity> settings;
    private int sampleRate;

    @Before
    public void start()
    {
        main = Robolectric.buildActivity(ObrelixActivity.class).setup();
        // Read after setup, so stop() restores the value the set-up main screen holds and undoes
        // the tests that overwrite it.
        sampleRate = ObrelixActivity.sampleRate;
        // Runs what setup posted to the main looper before any test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop()
    {
        // Teardown goes settings, restarted, main, the reverse of the order they are built in;
        // each may be null because not every test builds it.
        if (settings != null)
            settings.pause().stop().destroy();
        if (restarted != null)
            restarted.pause().stop().destroy();
        if (main != null)
            main.pause().stop().destroy();
        ObrelixActivity.sampleRate = sampleRate;
        // The defaults put back here match the "(def)" entries the fade test finds in the dialogs:
        // 0.2 s in and 0.05 s out.
        SAI.fullscreenKeys = false;
        SAI.setFadeIn(0.2f);
        SAI.setFadeOut(0.05f);
    }

    // Started as the main screen's settings button starts it, over the paused main screen.
    private SettingsActivity open()
    {
        // The main screen is paused and stopped first, as Android does when a new activity covers
        // it; the back test later brings it back with start and resume.
        main.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(SAI.context, SettingsActivity.class)).setup();
        return settings.get();
    }

    private static Preference item(SettingsActivity s, int position)
    {
        // Positions are those of the list adapter, so they shift when a row is hidden: with low
        // latency unavailable, Audio Buffer Size moves from 1 to 0.
        return (Preference) s.getListView().getAdapter().getItem(position);
    }

    // A tap on the list row of the preference.
    private static void click(SettingsActivity s, int position)
    {
        ListView list = s.getListView();
        // A fresh row view is made for the click; idling afterwards lets the dialog or change the
        // click posts take effect before the caller asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] items()
    {
        // Reads the entry labels of the most recently shown alert dialog, which is the one the
        // last click opened.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++)
            labels[i] = items[i].toString();
        return labels;
    }

    private static void choose(int which)
    {
        // Entries count from zero: choose(2) picks the third entry, "x3 (17ms)" in the buffer
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(SettingsActivity s)
    {
        // Both halves are sent because an activity acts on back only when the key comes up after a
        // tracked key down; a down alone finishes nothing.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Depth-first, first match wins: the up button is taken to be the first ImageButton in the
     * window's view tree.
     */
    private static ImageButton upButton(View view)
    {
        if (view instanceof ImageButton)
            return (ImageButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ImageButton found = upButton(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void opensWithActionBarUpButtonAndPreferencesInOrder()
    {
        SettingsActivity s = open();
        ActionBar bar = s.getSupportActionBar();
        // The bar must be showing with home-as-up set, and the button that flag adds must also be
        // visible on screen, not just configured.
        assertTrue(bar.isShowing());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(upButton(s.getWindow().getDecorView()).isShown());
        ListAdapter adapter = s.getListView().getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = item(s, i).getTitle().toString();
        assertArrayEquals(new String[]{"Low Latency Mode", "Audio Buffer Size", "Fullscreen Keys", "Fade In", "Fade Out",
                "Reset Scale Changer On Start", "About", "Open Source Licenses"}, titles);
        // With low latency on, which is the default, the buffer row shows x1 and is greyed out.
        assertEquals("x1 (5ms)", item(s, 1).getSummary().toString());
        assertFalse(item(s, 1).isEnabled());
        // The list reflects the flags at creation, so after they change a new screen is built
        // rather than the old one reused.
        settings.pause().stop().destroy();
        // Without low latency the main screen sets useAudioTrack, and the buffer size stands alone.
        SAI.lowLatencyAvailable = false;
        SAI.useAudioTrack = true;
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(SAI.context, SettingsActivity.class)).setup();
        s = settings.get();
        // Without the Low Latency row every later row moves up one place, and the buffer size can
        // be chosen.
        assertEquals("Audio Buffer Size", item(s, 0).getTitle().toString());
        assertEquals("Fullscreen Keys", item(s, 1).getTitle().toString());
        assertTrue(item(s, 0).isEnabled());
    }

    @Test
    public void bufferSizeChoiceSetsModeSavesItAndShowsIt()
    {
        // Low latency off, so the buffer row is enabled and can be tapped.
        SAI.useAudioTrack = true;
        SettingsActivity s = open();
        click(s, 1);
        assertEquals("x3 (17ms)", items()[2]);
        choose(2);
        // Picking the third entry sets multiplier 3 and saves it under "abm"; the default 1 in the
        // read means the assertion only passes if a value was written.
        assertEquals(3, SAI.bufferMultiplier);
        assertEquals(3, SAI.prefs.getInt("abm", 1));
        assertEquals("x3 (17ms)", item(s, 1).getSummary().toString());
    }

    /**
     * The expected counts follow one rule: entry xN stays while N times the buffer time is at most
     * 80 ms, and from x5 on at most 40 ms; x1 and x2 are offered regardless, and the list never
     * exceeds ten. At 384 frames, 48000 Hz gives 8 ms per buffer, so x5 at 40 ms is the last.
     */
    @Test
    public void bufferListStopsPast80msOrPast40msFromX5()
    {
        SAI.useAudioTrack = true;
        SettingsActivity s = open();
        // Set after open() because the dialog reads the rate each time a click builds it; stop()
        // puts the old rate back.
        ObrelixActivity.sampleRate = 48000;
        // frames per buffer at 48000 Hz, labels offered, the last one
        Object[][] cases = {
                {48, 10, "x10 (10ms)"},  // 1 ms steps: all ten
                {384, 5, "x5 (40ms)"},   // 8 ms: x5 = 40 stays, x6 = 48 stops
                {960, 4, "x4 (80ms)"},   // 20 ms: x4 = 80 stays, x5 = 100 stops
                {1440, 2, "x2 (60ms)"},  // 30 ms: x3 = 90 stops
                {4800, 2, "x2 (200ms)"}, // 100 ms: x1 and x2 are always offered
        };
        for (Object[] c : cases)
        {
            ObrelixActivity.framesPerBuffer = (Integer) c[0];
            click(s, 1);
            String[] labels = items();
            assertEquals("frames " + c[0], c[1], labels.length);
            // The first entry is always the device's own buffer, marked as the minimum.
            assertTrue(labels[0].endsWith("ms) Device Minimum"));
            assertEquals(c[2], labels[labels.length - 1]);
            // Each dialog is closed before the next frame size is tried, so each round reads only
            // the dialog its own click built.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void lowLatencyCheckboxFlipsEnabledSavesItAndGreysBufferSize()
    {
        SettingsActivity s = open();
        CheckBoxPreference box = (CheckBoxPreference) item(s, 0);
        // The checkbox is the inverse of useAudioTrack: checked, the default, means the app's
        // AudioTrack is not used and the buffer row is greyed; unchecking turns it on, saves "atm"
        // true and enables the row.
        assertTrue(box.isChecked());
        assertFalse(item(s, 1).isEnabled());
        click(s, 0);
        assertFalse(box.isChecked());
        assertTrue(SAI.useAudioTrack);
        assertTrue(SAI.prefs.getBoolean("atm", false));
        assertTrue(item(s, 1).isEnabled());
        click(s, 0);
        assertFalse(SAI.useAudioTrack);
        assertFalse(SAI.prefs.getBoolean("atm", true));
        assertFalse(item(s, 1).isEnabled());
    }

    @Test
    public void fullscreenKeysSavesFm()
    {
        SettingsActivity s = open();
        // Row 2 starts unchecked, so one tap turns fullscreen keys on and saves "fm".
        click(s, 2);
        assertTrue(SAI.fullscreenKeys);
        assertTrue(SAI.prefs.getBoolean("fm", false));
    }

    @Test
    public void fadeInAndOutListFifteenValuesSaveThemAndSetTheIncrements()
    {
        SettingsActivity s = open();
        click(s, 3);
        String[] labels = items();
        assertEquals(15, labels.length);
        // Index 4 is the fade-in default of 0.2 s; index 8, chosen next, is 0.5 s.
        assertEquals("0.2 sec (def)", labels[4]);
        choose(8);
        assertEquals("0.5 sec", item(s, 3).getSummary().toString());
        assertEquals(0.5f, SAI.prefs.getFloat("fi", 0), 0);
        // The increment is one over the fade's length in samples: 0.5 s at 48000 Hz is 24000
        // samples, so each sample adds 1/24000.
        assertEquals(1.0 / (0.5 * ObrelixActivity.sampleRate), SAI.fadeInIncrement, 1e-12);
        click(s, 4);
        labels = items();
        assertEquals(15, labels.length);
        // For fade out the default 0.05 s sits at index 2, and the first entry, 0.0125 s, is the
        // shortest offered.
        assertEquals("0.05 sec (def)", labels[2]);
        choose(0);
        assertEquals("0.0125 sec", item(s, 4).getSummary().toString());
        assertEquals(0.0125f, SAI.prefs.getFloat("fo", 0), 0);
        assertEquals(1.0 / (0.0125 * ObrelixActivity.sampleRate), SAI.fadeOutIncrement, 1e-12);
    }

    @Test
    public void resetScaleOnStartSavesRsc()
    {
        SettingsActivity s = open();
        // Checked by default, so one tap saves "rsc" as false.
        assertTrue(((CheckBoxPreference) item(s, 5)).isChecked());
        click(s, 5);
        assertFalse(SAI.prefs.getBoolean("rsc", true));
    }

    @Test
    public void licencesShowTheAssetPageInADialog() throws Exception
    {
        SettingsActivity s = open();
        click(s, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Open Source Licenses", shadowOf(dialog).getTitle().toString());
        // The dialog's content is a WebView pointed at the bundled asset page.
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("file:///android_asset/LICENSE.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws, failing the test, when the page is not packaged; the stream is
        // closed at once.
        s.getAssets().open("LICENSE.html").close();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOrUpAfterAChangeRestartsTheMainScreenWithTheNewSettings() throws Exception
    {
        SettingsActivity s = open();
        // Leaving with nothing changed finishes the settings screen alone: nothing is started and
        // the main screen carries on.
        back(s);
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
        // The covered main screen is brought back to the front, as on a return to it, before the
        // second round opens settings again.
        settings.pause().stop().destroy();
        main.start().resume();

        s = open();
        // Changes from every kind of row: low latency off, buffer x3, fullscreen keys on and fade
        // in 0.5 s.
        click(s, 0);
        click(s, 1);
        choose(2);
        click(s, 2);
        click(s, 3);
        choose(8);
        // After a change the up button finishes both screens and starts the main screen anew; its
        // intent is kept to build that restart.
        upButton(s.getWindow().getDecorView()).performClick();
        assertTrue(s.isFinishing());
        assertTrue(main.get().isFinishing());
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(ObrelixActivity.class.getName(), intent.getComponent().getClassName());
        main.destroy();
        main = null;
        // The next start of the app: SAI reads what was saved, the main screen runs with it.
        SAI.bufferMultiplier = 1;
        SAI.useAudioTrack = false;
        SAI.fullscreenKeys = false;
        SAI.setFadeIn(0.2f);
        // SAI's onCreate runs again as on a new start of the app, before the main screen is built
        // from the kept intent.
        SAI.getInstance().onCreate();
        restarted = Robolectric.buildActivity(ObrelixActivity.class, intent).setup();
        assertEquals(3, SAI.bufferMultiplier);
        assertTrue(SAI.useAudioTrack);
        assertTrue(SAI.fullscreenKeys);
        assertEquals(0.5f, SAI.fadeInSeconds, 0);
        // The restarted main screen must also be playing, with its playback thread running.
        assertTrue(ObrelixActivity.playing);
        assertTrue(ObrelixActivity.playbackThread.isAlive());
        assertTrue(PcmTrack.awaitSound(false));
    }
}
