/*
 * Robolectric tests of the sound controls in the main screen's menu: the tone knob, the transpose
 * slider and the volume slider, each moved by synthetic touches from Touch. Results are read from
 * the activity's gridState, its labels, the saved prefs and, for volume, the peaks PcmTrack
 * records from rendered audio. Each test starts from a fresh launch with the menu opened; launch()
 * is run again inside a test to stand for the next start of the app and check what is restored.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SoundControlsTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @Before
    public void start()
    {
        // guide seen; low latency mode off, so the engine renders into the app's AudioTrack
        SAI.prefs.edit().putBoolean("sg", true).putBoolean("atm", true).commit();
        launch();
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    // A fresh start of the app with the menu opened.
    private void launch()
    {
        SAI.initialized = false;
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        // Main-loop time lets the start's posted and delayed work run; the menu then gets two more
        // seconds after the tap on its handle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Touch.at(activity.menuHandle, MotionEvent.ACTION_DOWN, 2, 2);
        Touch.at(activity.menuHandle, MotionEvent.ACTION_UP, 2, 2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1)
    {
        Touch.at(view, MotionEvent.ACTION_DOWN, x0, y0);
        // One midpoint move between down and up, so a control sees a single step of travel before
        // release.
        Touch.at(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        Touch.at(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void draggingTheToneKnobTurnsBassTrebleOnAndSavesTheAngle()
    {
        View knob = activity.toneKnob;
        // Width serves for both axes, so the knob is taken to be square.
        float size = knob.getWidth();
        // leftwards along the lower half turns it clockwise (treble)
        drag(knob, size * 0.9F, size * 0.9F, size * 0.1F, size * 0.9F);
        float angle = knob.getRotation();
        assertTrue(angle > 5);
        assertTrue(activity.gridState.bassTrebleOn);
        assertEquals(angle, SAI.prefs.getFloat("mfnr", 0), 0);
        // back inside the dead zone snaps to 0 on release: off
        drag(knob, size * 0.1F, size * 0.9F, size * 0.1F + angle / 0.6F / SAI.uiScale, size * 0.9F);
        assertEquals(0, knob.getRotation(), 0);
        assertFalse(activity.gridState.bassTrebleOn);
        assertEquals(0, SAI.prefs.getFloat("mfnr", 1), 0);
    }

    private View transposeSlider()
    {
        // The slider is the first child of the container holding the transpose label.
        return ((ViewGroup) activity.transposeLabel.getParent()).getChildAt(0);
    }

    private float transposeX(int semitones)
    {
        // Maps -6..6 semitones linearly onto the track: 0 is its middle, and 2 lies 8/12 of the
        // way from start to end.
        return activity.transposeSliderStart + (semitones + 6) / 12.0F * (activity.transposeSliderEnd - activity.transposeSliderStart);
    }

    // Touches the n-th white key (counting fillers) at its bottom; gives the note the engine is handed
    private int playWhiteKey(int n)
    {
        View key = activity.keysRow.getChildAt(n);
        // The lit note is read between down and up, while the key still sounds.
        Touch.at(activity.keyboardView, MotionEvent.ACTION_DOWN, key.getLeft() + key.getWidth() / 2, activity.keyHeight - 3);
        int note = -1;
        // Keeps the highest lit index, and gives -1 when no note is lit.
        for (int i = 0; i < activity.gridState.display.length; i++)
            if (activity.gridState.display[i])
                note = i;
        Touch.at(activity.keyboardView, MotionEvent.ACTION_UP, key.getLeft() + key.getWidth() / 2, activity.keyHeight - 3);
        return note;
    }

    @Test
    public void transposeSliderShiftsTheSoundingNotesAndSavesTheStep()
    {
        assertEquals(0, playWhiteKey(0));
        View slider = transposeSlider();
        drag(slider, transposeX(0), 5, transposeX(2), 5);
        assertEquals(2, activity.gridState.transpose);
        assertEquals("2", activity.transposeLabel.getText().toString());
        assertEquals(2, SAI.prefs.getInt("sc", 0));
        // Runs the work the transpose change posted before the next key is played.
        ShadowLooper.idleMainLooper();
        // the first C-shaped key now follows a filler and a B-shaped key, and sounds D
        assertEquals(2, playWhiteKey(2));
    }

    @Test
    public void transposeRangeAndRestoreAtStart()
    {
        View slider = transposeSlider();
        // Dragging past either end stops at -6 or 6; the label shows only the size of the shift,
        // so -6 reads "6".
        drag(slider, transposeX(0), 5, -100, 5);
        assertEquals(-6, activity.gridState.transpose);
        assertEquals("6", activity.transposeLabel.getText().toString());
        drag(slider, transposeX(0), 5, activity.transposeSliderEnd + 100, 5);
        assertEquals(6, activity.gridState.transpose);
        // the step under the finger when it lifts is saved
        Touch.at(slider, MotionEvent.ACTION_DOWN, transposeX(3), 5);
        // One step is a twelfth of the track, so a 2 px slip leaves the finger on step 3, which is
        // what gets saved.
        Touch.at(slider, MotionEvent.ACTION_UP, transposeX(3) + 2, 5);
        assertEquals(3, SAI.prefs.getInt("sc", 0));
        // "Reset Scale Changer On Start" (the default) starts at 0
        stop();
        launch();
        assertEquals(0, activity.gridState.transpose);
        SAI.prefs.edit().putBoolean("rsc", false).commit();
        stop();
        launch();
        assertEquals(3, activity.gridState.transpose);
        assertEquals("3", activity.transposeLabel.getText().toString());
    }

    private int peakAfter(boolean louder, int than) throws InterruptedException
    {
        // Polls every 10 ms for about two seconds; peak > 0 excludes silence while waiting for a
        // quieter level. After a timeout the latest peak is returned, so the caller's assertion
        // reports the value actually seen.
        for (int i = 0; i < 200; i++)
        {
            int peak = PcmTrack.lastPeak;
            if (louder ? peak > than : peak > 0 && peak < than)
                return peak;
            Thread.sleep(10);
        }
        return PcmTrack.lastPeak;
    }

    @Test
    public void volumeSliderSetsTheEngineAmplitudeAndSavesTheLevel() throws Exception
    {
        View slider = activity.volumeSlider;
        int width = slider.getWidth();
        // a high key: several periods in each block, so every block has the same peak
        View key = activity.keysRow.getChildAt(40);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_DOWN, key.getLeft() + 5, activity.keyHeight - 3);
        assertTrue(PcmTrack.awaitSound(true));
        // The first non-zero peak is the reference the two ends are measured against.
        int full = peakAfter(true, 0);
        drag(slider, width / 2, 5, 0, 5);
        assertEquals("25", activity.volumeLabel.getText().toString());
        assertEquals(0, SAI.prefs.getFloat("va", 1), 0);
        // Waits until the peak falls below half, then expects a quarter of the reference within 10
        // % of it; the left end saves the level as 0.
        int quiet = peakAfter(false, full / 2);
        assertEquals(full / 4.0, quiet, full * 0.1);
        drag(slider, 0, 5, width, 5);
        assertEquals("150", activity.volumeLabel.getText().toString());
        assertEquals(1, SAI.prefs.getFloat("va", 0), 0);
        // Likewise waits past 1.25 times the reference and expects 1.5 times at the right end,
        // saved as 1.
        int loud = peakAfter(true, full * 5 / 4);
        assertEquals(full * 1.5, loud, full * 0.1);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_UP, key.getLeft() + 5, activity.keyHeight - 3);
    }

    @Test
    public void volumeMapping()
    {
        View slider = activity.volumeSlider;
        float width = slider.getWidth();
        // the label shows the amplitude: 0.25 at the left end, 1 over the middle tenth, 1.5 at the right end
        float[] at = {0.1F, 0.225F, 0.46F, 0.54F, 0.9F, 2F};
        // The expected labels fit two straight ramps cut to whole numbers: 25 to 100 over the left
        // 0.45 of the width, 100 to 150 over the right 0.45. At 0.1, 25 + 0.1 / 0.45 × 75 = 41.7
        // shows "41"; 2 lies past the end and stays at "150".
        String[] shown = {"41", "62", "100", "100", "138", "150"};
        for (int i = 0; i < at.length; i++)
        {
            drag(slider, 0, 5, width * at[i], 5);
            assertEquals(shown[i], activity.volumeLabel.getText().toString());
        }
    }
}
