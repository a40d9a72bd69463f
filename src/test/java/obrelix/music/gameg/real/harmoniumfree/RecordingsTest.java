/*
 * Runs ObrelixActivity under Robolectric through whole user flows. These are recording a take and
 * naming it, listing saved takes, playing one back with pause, seek, loop and stop, and deleting
 * one. Touches go through Touch, and the main looper is idled by hand. Playback runs on the player
 * thread beside the looper, so await polls conditions with real sleeps, and PcmTrack shows whether
 * sound is being written. Takes land in SAI.midiDir as files that NoteTrackFile can load back.
 * writeTake prepares takes directly for the playback and deletion tests.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.ui.SmallResourceIds;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recording (record, save, rename) and recordings (list, play back, delete), run through the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @Before
    public void start()
    {
        // Low latency mode off: the engine renders into the AudioTrack of the app's output thread
        SAI.prefs.edit().putBoolean("atm", true).commit();
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        // 3 s of idling lets startup work finish before any test taps.
        idle(3000);
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    static void idle(long ms)
    {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void tap(View view)
    {
        Touch.tap(view);
        idle(400);
    }

    /** Runs the main looper until the condition holds (the player thread works beside it), at most 10 s. */
    static boolean await(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 1000; i++)
        {
            // A zero idle runs the tasks that are due now on the main looper. The real sleep below
            // then gives the player thread time to work.
            idle(0);
            if (condition.call())
            {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    static TextView findText(View view, String text)
    {
        // Searches depth first and the first match wins. The text must match exactly, and isShown
        // keeps hidden views, such as a dismissed dialog, from matching.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean shown(String text)
    {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The OK (0) or Cancel (1) button of the confirm dialog showing this message. */
    private View dialogButton(String message, int which)
    {
        // Throws if no visible text matches. Climbs from the message to its container, whose
        // second child holds the buttons in order.
        View content = (View) findText(activity.rootLayout, message).getParent();
        return ((ViewGroup) ((ViewGroup) content.getParent()).getChildAt(1)).getChildAt(which);
    }

    private void openMenu()
    {
        tap(activity.menuHandle);
        // This wait comes on top of the 400 ms in tap, so the menu can finish opening.
        idle(1200);
    }

    /** Holds a key in the middle of the screen for ms (the app times notes by the wall clock); gives its slot. */
    private int playKey(long ms) throws InterruptedException
    {
        View keyboard = activity.keyboardView;
        // 400 is a screen x. Subtracting the keyboard's left edge turns it into the keyboard's own
        // coordinates.
        float x = 400 - keyboard.getLeft();
        float y = keyboard.getHeight() * 0.8f;
        Touch.at(keyboard, MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(ms);
        int key = -1;
        // Read while the key is still down. If several slots are active the last one wins, and -1
        // means none was.
        for (int i = 0; i < activity.gridState.active.length; i++)
        {
            if (activity.gridState.active[i])
            {
                key = i;
            }
        }
        Touch.at(keyboard, MotionEvent.ACTION_UP, x, y);
        idle(100);
        return key;
    }

    private String recordAndStop(long keyMs) throws InterruptedException
    {
        openMenu();
        tap(activity.recordButton);
        if (keyMs > 0)
        {
            playKey(keyMs);
        }
        tap(activity.stopRecordingButton);
        // The field is not cleared between dialogs, so a stop that opens no dialog returns the
        // previous take's name. It returns null only before any dialog has been built.
        return activity.recordingNameField == null ? null : activity.recordingNameField.getText().toString();
    }

    private String saveTitle()
    {
        return activity.getString(SmallResourceIds.saveRecordingTitle);
    }

    private static String[] midiFiles()
    {
        String[] names = new File(SAI.midiDir).list();
        // File.list promises no order, so the names are sorted for stable comparisons.
        Arrays.sort(names);
        return names;
    }

    private static void writeTake(String name, int note, long on, long off)
    {
        NoteTrackFile take = new NoteTrackFile();
        take.addNote(note, on, off);
        // midiDir is joined by plain concatenation, so it has to end in a separator.
        take.save(new File(SAI.midiDir + name));
    }

    private void openRecordings()
    {
        openMenu();
        tap(activity.recordingsButton);
    }

    /** The list row (a FileItemView) showing this file name. */
    private View row(String name)
    {
        TextView label = findText(activity.listView, name);
        // The label sits two levels below its row.
        return label == null ? null : (View) label.getParent().getParent();
    }

    private static Drawable image(View keyView)
    {
        // A key view's first child is its image. Tests compare the drawable by identity to tell
        // lit keys from unlit ones.
        return ((ImageView) ((ViewGroup) keyView).getChildAt(0)).getDrawable();
    }

    @Test
    public void recordPlayStopSavesTheTakeAndRenamesIt() throws Exception
    {
        openMenu();
        tap(activity.recordButton);
        assertTrue(shown("Started Recording"));
        assertTrue(activity.recordingRow.isShown());
        // held spans the whole press, touch dispatch included, and gives an upper bound for the
        // recorded length.
        long before = System.currentTimeMillis();
        int key = playKey(300);
        long held = System.currentTimeMillis() - before;
        tap(activity.stopRecordingButton);

        assertFalse(activity.recordingRow.isShown());
        assertTrue(shown(saveTitle()));
        String name = activity.recordingNameField.getText().toString();
        assertTrue(name, name.matches("Obrelix_Rec_\\d{4}-\\d\\d-\\d\\d_\\d\\dh\\d\\dm\\d\\ds"));
        assertTrue(activity.recordingNameField.isShown());
        File saved = new File(SAI.midiDir + name + ".mid");
        NoteTrackFile take = new NoteTrackFile();
        assertTrue(take.load(saved));
        assertEquals(2, take.events.size());
        NoteTrackFile.NoteEvent on = take.events.get(0);
        NoteTrackFile.NoteEvent off = take.events.get(1);
        // A saved note is the pressed slot plus 12.
        assertEquals(key + 12, on.note);
        // to the tick and the 8 ms step of reading back
        assertTrue(off.time - on.time >= 300 - 9 && off.time - on.time <= held + 9);

        activity.recordingNameField.setText("Evening raga");
        tap(dialogButton(saveTitle(), 0));
        assertTrue(shown("Successfully Renamed"));
        // Renaming moves the file, so the old name is gone.
        assertFalse(saved.exists());
        assertTrue(new File(SAI.midiDir + "Evening raga.mid").exists());
    }

    @Test
    public void emptyNameKeepsTheFileSameNameChangesNothingSilenceSavesNothingAndAFailedSaveSaysSo() throws Exception
    {
        String first = recordAndStop(200);
        // An empty name is refused with "Error!", and the file keeps its generated name.
        activity.recordingNameField.setText("");
        tap(dialogButton(saveTitle(), 0));
        assertTrue(shown("Error!"));
        assertEquals(first + ".mid", midiFiles()[0]);

        // names have whole seconds
        Thread.sleep(1000);
        // Saving the second take under its own name shows no rename message and leaves both files.
        String second = recordAndStop(200);
        tap(dialogButton(saveTitle(), 0));
        assertFalse(shown("Successfully Renamed"));
        assertEquals(Arrays.asList(first + ".mid", second + ".mid"), Arrays.asList(midiFiles()));

        EditText field = activity.recordingNameField;
        // A take with no notes writes no file and opens no dialog, so the field stays the one from
        // before.
        recordAndStop(0);
        assertTrue(shown("Nothing Recorded"));
        assertSame("no save dialog", field, activity.recordingNameField);
        assertEquals(2, midiFiles().length);

        // a take that cannot be written (its folder is a file) says so and offers no rename
        File blocked = new File(SAI.midiDir + "blocked");
        assertTrue(blocked.createNewFile());
        // midiDir now points inside a plain file, so writing the next take fails.
        SAI.midiDir = blocked.getPath() + File.separator;
        recordAndStop(200);
        assertTrue(shown("Error!"));
        assertSame("no save dialog", field, activity.recordingNameField);
        assertFalse(activity.recordingRow.isShown());
    }

    @Test
    public void recordingsPanelListsTheTakesAndTappingOnePlaysIt() throws Exception
    {
        // b.mid is written first and holds note 48 from 200 to 3500 ms, while a.mid is short.
        // notes.txt is not a .mid, so only two rows appear, in name order.
        writeTake("b.mid", 48, 200, 3500);
        writeTake("a.mid", 50, 100, 200);
        new File(SAI.midiDir + "notes.txt").createNewFile();
        // Captured before playback, so a different drawable later shows the key lit.
        Drawable unlit = image(activity.keyViews[36]);
        openRecordings();
        assertTrue(activity.recordingsOverlay.isShown());
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertTrue(row("a.mid").getTop() < row("b.mid").getTop());

        tap(row("b.mid"));
        assertTrue(shown("Started Playback"));
        assertNotNull(activity.player);
        assertTrue(await(() -> activity.playbackRow.isShown() && activity.playbackDurationLabel.getText().toString().equals("00:04")));
        // note 48 is slot 36 (the file holds notes 12 above their slot)
        assertTrue(await(() -> activity.gridState.display[36] && image(activity.keyViews[36]) != unlit));
        assertTrue(PcmTrack.awaitSound(true));
        assertTrue(await(() -> activity.playbackTimeLabel.getText().toString().matches("00:0[1-4]")
                && activity.playbackProgressFill.getLayoutParams().width > 0));
        // At the end the player clears itself and hides its row, the key goes unlit and the track
        // falls silent.
        assertTrue(await(() -> activity.player == null && !activity.playbackRow.isShown()));
        assertFalse(activity.gridState.display[36]);
        assertTrue(PcmTrack.awaitSound(false));
    }

    @Test
    public void playPauseSeekLoopAndStopSteerThePlayback() throws Exception
    {
        writeTake("long.mid", 48, 100, 3000);
        openRecordings();
        tap(row("long.mid"));
        ObrelixActivity.RenderThread player = activity.player;
        // Waits until playback is under way, so pause has a moving position to freeze.
        assertTrue(await(() -> player.position > 200));

        tap(activity.playPauseButton);
        assertTrue(player.paused);
        // Lets any step in progress finish before the frozen position is taken.
        Thread.sleep(50);
        long at = player.position;
        Thread.sleep(300);
        assertEquals(at, player.position);

        // a touch on the progress bar seeks to its share of the length
        View bar = (View) activity.playbackProgressFill.getParent().getParent();
        float x = bar.getWidth() * 0.9f;
        Touch.at(bar, MotionEvent.ACTION_DOWN, x, 5);
        Touch.at(bar, MotionEvent.ACTION_UP, x, 5);
        assertEquals(player.totalTime * 0.9, player.position, 2);
        assertFalse("what sounded is let go", activity.gridState.display[36]);

        tap(activity.loopButton);
        assertTrue(player.looping);
        assertTrue(activity.loopButton.pressed);
        tap(activity.playPauseButton);
        assertFalse(player.paused);
        // past the end it starts again from the beginning, where the note sounds anew
        assertTrue(await(() -> activity.gridState.display[36]));
        // Still alive and behind the 90% mark means playback wrapped around instead of ending.
        assertTrue(player.isAlive() && player.position < player.totalTime * 0.9);

        tap(activity.stopPlaybackButton);
        // The stop tap has ended the thread by the time it returns.
        assertFalse(player.isAlive());
        assertNull(activity.player);
        assertTrue(await(() -> !activity.playbackRow.isShown()));
        assertFalse(activity.gridState.display[36]);
    }

    @Test
    public void deleteAsksFirstThenDeletesAndRefreshesTheList() throws Exception
    {
        writeTake("a.mid", 48, 100, 500);
        writeTake("b.mid", 48, 100, 500);
        openRecordings();
        String prompt = activity.getString(SmallResourceIds.deletePrompt) + " a.mid?";

        // The delete control is the second child of the row's first child.
        tap(((ViewGroup) ((ViewGroup) row("a.mid")).getChildAt(0)).getChildAt(1));
        assertTrue(shown(prompt));
        // Cancel keeps the file and both rows. OK below deletes the file, and the list reloads to
        // one row.
        tap(dialogButton(prompt, 1));
        assertTrue(new File(SAI.midiDir + "a.mid").exists());
        assertEquals(2, activity.listView.getAdapter().getCount());

        tap(((ViewGroup) ((ViewGroup) row("a.mid")).getChildAt(0)).getChildAt(1));
        tap(dialogButton(prompt, 0));
        assertFalse(new File(SAI.midiDir + "a.mid").exists());
        assertEquals(1, activity.listView.getAdapter().getCount());
        assertNull(row("a.mid"));
        assertNotNull(row("b.mid"));
    }
}
