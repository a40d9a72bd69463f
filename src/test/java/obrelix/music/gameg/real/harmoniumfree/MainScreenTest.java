/*
 * Drives the main activity under Robolectric and checks that touches, control-panel modes and the
 * lifecycle agree across three layers: the key images, the engine's display set in gridState, and
 * the sound PcmTrack reports. Helpers turn slot numbers into touch points on the keyboard view,
 * dispatch one- or two-finger events built by Touch, and idle the main looper so the UI catches up
 * before anything is compared. Each test gets a freshly set-up activity with the "atm" preference
 * true, and tears it down with pause, stop and destroy so its engine and playback thread are wound
 * down before the next test builds its own.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @Before
    public void start()
    {
        // Low latency mode off: the engine renders into the AudioTrack of the app's output thread
        SAI.prefs.edit().putBoolean("atm", true).commit();
        // setup() runs create, start and resume and lays the views out, so keys have sizes and the
        // engine is running when a test body starts.
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        // Runs whatever startup posted to the main looper before any view is inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    /**
     * Reads the engine state through the private checkErrors method by reflection; the tests treat
     * a positive result as running and zero as stopped, as seen around pause and resume.
     */
    private int engineState() throws Exception
    {
        Method checkErrors = ObrelixActivity.class.getDeclaredMethod("checkErrors");
        checkErrors.setAccessible(true);
        return (Integer) checkErrors.invoke(activity);
    }

    private static boolean laidOut(View view)
    {
        // A view counts only if it and its ancestors are visible and it got a non-zero size, so a
        // visible panel of width zero still fails.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private Bitmap image(int slot)
    {
        View key = activity.keyViews[slot];
        // Each key view is a ViewGroup whose first child is an ImageView holding a BitmapDrawable;
        // the casts throw ClassCastException if that structure changes.
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) key).getChildAt(0)).getDrawable()).getBitmap();
    }

    private boolean lit(int slot)
    {
        Bitmap image = image(slot);
        // Compared by identity, so a key counts as lit only when it shows one of the two pressed
        // sprite bitmaps themselves.
        return image == activity.whiteKeyPressedSprite.getBitmap() || image == activity.blackKeyPressedSprite.getBitmap();
    }

    /** Where a finger lands on a key in the keyboard's own coordinates: the lower part of a white key, the upper part of a black one. */
    private float[] on(int slot)
    {
        View key = activity.keyViews[slot];
        boolean black = activity.blackKeyList.contains(key);
        // A white key is hit 5 pixels above its bottom edge, below where black keys reach; a black
        // key is hit halfway down its own height; x is always the key's horizontal centre.
        return new float[]{key.getLeft() + key.getWidth() / 2f, black ? activity.blackKeyHeight / 2f : activity.keyHeight - 5};
    }

    private void touch(int action, int... slots)
    {
        // x and y are interleaved per finger in the order the slots are given, so finger i sits at
        // xy[2i] and xy[2i+1] and gets pointer index i, which the pointer-up events in the tests
        // rely on.
        float[] xy = new float[2 * slots.length];
        for (int i = 0; i < slots.length; i++)
        {
            xy[2 * i] = on(slots[i])[0];
            xy[2 * i + 1] = on(slots[i])[1];
        }
        MotionEvent event = Touch.fingers(action, xy);
        // Sent to the keyboard view rather than the key, so the keyboard's own hit testing decides
        // which slot each finger plays.
        activity.keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void press(int slot)
    {
        touch(MotionEvent.ACTION_DOWN, slot);
    }

    private void release(int slot)
    {
        touch(MotionEvent.ACTION_UP, slot);
    }

    /** The keys lit, the set handed to the engine and the engine's output all agree on these slots. */
    private void assertSounding(int... slots) throws Exception
    {
        // Idling first lets posted redraws of key images land before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        for (int slot = 0; slot < 75; slot++)
        {
            // binarySearch needs the slots in ascending order: callers pass (48, 52), never (52,
            // 48), or a present slot can be missed.
            boolean expected = Arrays.binarySearch(slots, slot) >= 0;
            // All 75 slots are checked both ways, so an extra sounding key fails just as a missing
            // one does.
            assertEquals("engine gets key " + slot, expected, activity.gridState.display[slot]);
            assertEquals("key " + slot + " lit", expected, lit(slot));
        }
        // Sound is expected only when at least one slot is given; with no arguments this waits for
        // silence.
        assertTrue(PcmTrack.awaitSound(slots.length > 0));
    }

    private static void tap(View view)
    {
        Touch.tap(view);
        // Idling after the tap lets click handlers and the UI changes they post run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a control-panel switch; returns the items of the list dialog it opens, themed as the app's dialogs. */
    private String[] tapForDialog(View toggle)
    {
        tap(toggle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context must carry the app's DialogTheme, which fails for a dialog built
        // with the default theme.
        assertEquals(R.style.DialogTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        ListAdapter adapter = dialog.getListView().getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = adapter.getItem(i).toString();
        }
        return items;
    }

    private static void choose(int item)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the item at that position with an id equal to it; the dialog must then dismiss
        // itself.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private String status()
    {
        // Null when the label is hidden, so a test asserts that no mode is active with
        // assertEquals(null, status()).
        return activity.statusLabel.getVisibility() == View.VISIBLE ? activity.statusLabel.getText().toString() : null;
    }

    @Test
    public void startShowsKeyboardAndControlsRunsEngineAndOutputAndPauseResumeStopsAndRestartsThem() throws Exception
    {
        assertSame(RuntimeEnvironment.getApplication(), SAI.getInstance());
        // 44 white plus 31 black keys make the 75 slots every loop here walks.
        assertEquals(44, activity.whiteKeyViews.size());
        assertEquals(31, activity.blackKeyList.size());
        assertTrue(laidOut(activity.keyboardView));
        assertTrue(laidOut(activity.leftSidePanel));
        assertTrue(laidOut(activity.rightSidePanel));
        assertTrue(laidOut((View) activity.panelButton.getParent()));
        assertTrue(laidOut(activity.menuHandle));
        // Slot 0 is a white key and slot 1 a black one, both showing unpressed sprites at start.
        assertEquals(activity.whiteKeySprite.getBitmap(), image(0));
        assertEquals(activity.blackKeySprite.getBitmap(), image(1));
        assertTrue(engineState() > 0);
        assertTrue(ObrelixActivity.playbackThread.isAlive());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.audioTrack.getPlayState());
        // Output runs even with no key touched: silent blocks reach the track.
        assertTrue("silent blocks reach the track", PcmTrack.awaitSound(false));

        controller.pause();
        assertEquals(0, engineState());
        assertFalse(ObrelixActivity.playbackThread.isAlive());
        // Counts blocks written, sleeps 50 ms and expects the same count, showing nothing reaches
        // the track while paused.
        int written = PcmTrack.blocks;
        Thread.sleep(50);
        assertEquals(written, PcmTrack.blocks);

        // After resume both engine and playback thread run again, and a touch must light, reach
        // the engine and sound.
        controller.resume();
        assertTrue(engineState() > 0);
        assertTrue(ObrelixActivity.playbackThread.isAlive());
        press(48);
        assertSounding(48);
        release(48);
        assertSounding();
    }

    @Test
    public void everyNoteHasItsWaveTableInTheEngine() throws Exception
    {
        for (int slot = 0; slot < 75; slot++)
        {
            ObrelixActivity.WaveTable wave = activity.gridState.tables[slot];
            // The wave table has been handed to the engine and the activity's reference dropped,
            // while the ratio stays.
            assertEquals("handed over and dropped", null, wave.table);
            // Frequencies are indexed from 12, so slot 0 uses noteFrequencies[12] and slot 74 uses
            // noteFrequencies[86]; the tolerance is 1e-9.
            assertEquals(ObrelixActivity.sampleRate / activity.noteFrequencies[slot + 12], wave.ratio, 1e-9);
            // Clearing active and enabling one slot before refresh isolates that note, so the
            // sound heard comes from it alone.
            Arrays.fill(activity.gridState.active, false);
            activity.gridState.active[slot] = true;
            activity.gridState.refresh();
            assertTrue("note " + (slot + 12) + " sounds", PcmTrack.awaitSound(true));
        }
        // reset clears the grid and the output must fall silent again.
        activity.gridState.reset();
        assertTrue(PcmTrack.awaitSound(false));
    }

    @Test
    public void touchedKeysLightAndSoundUntilReleasedAndEachFingerReleasesOnlyItsKey() throws Exception
    {
        // Waiting for silence first keeps the later awaitSound(true) from passing on leftover
        // sound.
        assertTrue(PcmTrack.awaitSound(false));
        press(48);
        assertSounding(48);
        release(48);
        assertSounding();

        // Slot 49 is a black key, hit in its upper part by on().
        press(49);
        assertSounding(49);
        release(49);
        assertSounding();

        press(48);
        // POINTER_DOWN with pointer index 1 shifted in adds a second finger on 52 while the first
        // stays on 48; the event carries both positions.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 48, 52);
        assertSounding(48, 52);
        // POINTER_UP for index 1 lifts only the second finger, so 52 stops and 48 keeps sounding.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 48, 52);
        assertSounding(48);
        release(48);
        assertSounding();
    }

    @Test
    public void upperPartOfTheKeyboardBelongsToTheBlackKeysExceptPastTheLast() throws Exception
    {
        // upper lies halfway down the black keys; lower is 5 pixels below them, where only white
        // keys are.
        float upper = activity.blackKeyHeight / 2f;
        float lower = activity.blackKeyHeight + 5;
        int width = activity.keyWidth;
        // C at white key 28 (slot 48): the upper band from C to half of D is C#, from there to the end of E is D#
        Object[][] cases = {
                {28.5f, upper, 49}, {29.2f, upper, 49}, {29.7f, upper, 51}, {30.5f, upper, 51}, {31.5f, upper, 54},
                {28.5f, lower, 48}, {30.5f, lower, 52}, {43.7f, upper, 74}, {43.2f, upper, 73},
        };
        // x is in white-key widths: 28.5 is the middle of white key 28 (slot 48), 29.7 is past the
        // middle of D so the upper band gives D# (51), and 31.5 on F gives F# (54); at 43.2 the
        // upper band still gives 73, but at 43.7, past the middle of the last white key, no black
        // key follows and slot 74 plays.
        for (Object[] c : cases)
        {
            Touch.at(activity.keyboardView, MotionEvent.ACTION_DOWN, (Float) c[0] * width, (Float) c[1]);
            // Only checks that the expected slot is in the display set, not that it is the only
            // one.
            assertTrue("touch at " + c[0] + " plays " + c[2], activity.gridState.display[(Integer) c[2]]);
            // Lifting at the same point ends the note before the next case.
            Touch.at(activity.keyboardView, MotionEvent.ACTION_UP, (Float) c[0] * width, (Float) c[1]);
        }
    }

    @Test
    public void controlPanelModesChangeWhatEachKeySoundsAndASecondTapTurnsThemOff() throws Exception
    {
        // The panel button is driven with raw down and up events at (1, 1) instead of a tap.
        Touch.at(activity.panelButton, MotionEvent.ACTION_DOWN, 1, 1);
        Touch.at(activity.panelButton, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, activity.panelContainer.getVisibility());
        // A tap on the open panel hides it; a tap on the right side panel shows it again.
        tap(activity.panelContainer);
        assertEquals(View.GONE, activity.panelContainer.getVisibility());
        tap(activity.rightSidePanel);
        assertEquals(View.VISIBLE, activity.panelContainer.getVisibility());

        assertArrayEquals(new String[]{"Left Coupler", "Right Coupler", "Left+Right Coupler"}, tapForDialog(activity.couplerControl));
        // Item 0 is the left coupler: the status reads "L Coupler" and pressing 48 also sounds 36,
        // twelve slots lower.
        choose(0);
        assertEquals("L Coupler", status());
        press(48);
        assertSounding(36, 48);
        release(48);
        // A second tap turns the coupler off without a dialog and hides the status.
        tap(activity.couplerControl);
        assertEquals(null, status());

        tap(activity.holdSwitch);
        assertEquals("Hold", status());
        // With hold on, a released key keeps sounding; pressing and releasing a held key (48)
        // again stops it while 52 keeps sounding.
        press(48);
        release(48);
        assertSounding(48);
        press(52);
        release(52);
        assertSounding(48, 52);
        press(48);
        release(48);
        assertSounding(52);
        tap(activity.holdSwitch);
        // After hold is turned off, a press and release of 52 leaves nothing sounding.
        press(52);
        release(52);
        assertEquals(null, status());
        assertSounding();

        assertArrayEquals(activity.chordNames, tapForDialog(activity.chordSwitch));
        // Chord item 1 is Minor: pressing 48 sounds 48, 51 and 55, that is +3 and +7 slots.
        choose(1);
        assertEquals("Minor", status());
        press(48);
        assertSounding(48, 51, 55);
        release(48);
        tap(activity.chordSwitch);
        assertEquals(null, status());

        String[] keys = tapForDialog(activity.scaleSwitch);
        // 24 keys, from C Major at 0 to B Minor at 23; item 2 is D Major.
        assertEquals(24, keys.length);
        assertEquals("C Major", keys[0]);
        assertEquals("B Minor", keys[23]);
        choose(2);
        assertEquals("D Major", status());
        // In D Major, 48 (C) is silenced and 49 (C#) sounds, so an out-of-scale key plays nothing
        // rather than a neighbouring note.
        press(48);
        assertSounding();
        release(48);
        press(49);
        assertSounding(49);
        release(49);
        tap(activity.scaleSwitch);
        assertEquals(null, status());
        // With the scale off, 48 sounds again.
        press(48);
        assertSounding(48);
        release(48);
    }

    /**
     * Turns the display set into 0/1 per slot so whole sets compare with assertArrayEquals and a
     * failure shows the slot.
     */
    private int[] engineSet()
    {
        int[] set = new int[75];
        for (int i = 0; i < 75; i++)
        {
            set[i] = activity.gridState.display[i] ? 1 : 0;
        }
        return set;
    }

    @Test
    public void octaveAndChordExpansionStayInsideTheKeyboardForTouchedAndMidiHeldKeys()
    {
        ObrelixActivity.GridState grid = activity.gridState;
        activity.deviceReady = true;
        Object[][] cases = {
                // coupler, chord (-1 none), key, keys sounding
                {1, -1, 5, new int[]{5}}, {1, -1, 20, new int[]{8, 20}}, {2, -1, 70, new int[]{70}},
                {2, -1, 20, new int[]{20, 32}}, {3, -1, 20, new int[]{8, 20, 32}}, {3, -1, 65, new int[]{53, 65}},
                {0, 0, 70, new int[]{70, 74}}, {0, 3, 20, new int[]{20, 24, 28}}, {0, 1, 2, new int[]{2, 5, 9}},
        };
        // Columns are coupler mode, chord index (-1 is off), key and expected slots; mode 1 adds
        // the octave below, 2 above, 3 both, and anything outside 0..74 is dropped, so 20 in mode
        // 3 gives 8, 20, 32 while 65 gives only 53 and 65; chord 0 on 70 gives 70 and 74 because
        // its +7 (77) falls past the end.
        for (Object[] c : cases)
        {
            activity.couplerMode = (Integer) c[0];
            activity.chordEnabled = (Integer) c[1] >= 0;
            // -1 turns the chord off and leaves index 0 stored.
            activity.chordIndex = Math.max(0, (Integer) c[1]);
            // Called after the fields are set directly, bypassing the dialogs.
            activity.updateCouplerDisplay();
            int key = (Integer) c[2];
            int[] expected = new int[75];
            for (int sounding : (int[]) c[3])
            {
                expected[sounding] = 1;
            }
            // Each case checks three paths that must give the same set: touched, touched then
            // refreshed, and held without a touch.
            press(key);
            assertArrayEquals("touched " + key, expected, engineSet());
            // a MIDI or played-back note refreshes while the key is still touched
            grid.refresh();
            assertArrayEquals("touched " + key + ", refreshed", expected, engineSet());
            release(key);
            grid.held[key] = true;
            grid.refresh();
            assertArrayEquals("held " + key, expected, engineSet());
            // Clears the held key and refreshes so the next case starts empty.
            grid.held[key] = false;
            grid.refresh();
        }
        // a touched key's chord is built on its coupler octave too
        activity.couplerMode = 1;
        activity.chordEnabled = true;
        activity.chordIndex = 0;
        activity.updateCouplerDisplay();
        press(20);
        // Coupler 1 with chord 0 on 20: the chord 20, 24, 27 plus each of its notes twelve slots
        // lower, 8, 12, 15.
        assertArrayEquals(new int[]{8, 12, 15, 20, 24, 27}, sounding());
    }

    private int[] sounding()
    {
        // Ascending slot indexes of the display set.
        return IntStream.range(0, 75).filter(i -> activity.gridState.display[i]).toArray();
    }
}
