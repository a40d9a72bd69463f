/*
 * Robolectric tests of the ObrelixActivityGenerate screen. Each test gets a freshly set-up
 * activity and tears it down through pause, stop and destroy. They cover the 48 labelled keys and
 * the scrolling strip, a touched key starting its own voice plus a quieter one an octave below,
 * the frequency table and per-voice wave table lengths, PCM clipping, and shutdown of the audio
 * thread and track. Touch synthesises motion events. PcmTrack.awaitSound(false) and
 * awaitSound(true) bracket each touch, expecting silence without keys and sound while one is held.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GenerateTest
{
    private ActivityController<ObrelixActivityGenerate> controller;
    private ObrelixActivityGenerate activity;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(ObrelixActivityGenerate.class).setup();
        activity = controller.get();
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensWith48LabelledKeysAndAStripThatScrollsThem()
    {
        // Four octaves of twelve keys, from C2 at child 0 to B5 at child 47.
        assertEquals(48, activity.keyboardLayout.getChildCount());
        assertEquals("C2", ((TextView) activity.keyboardLayout.getChildAt(0)).getText().toString());
        assertEquals("A4", ((TextView) activity.findViewById(57)).getText().toString());
        assertEquals("B5", ((TextView) activity.keyboardLayout.getChildAt(47)).getText().toString());
        int width = activity.touchStrip.getWidth();
        // The strip's right edge scrolls the keyboard fully (leftMargin = screenWidth -
        // keyboardWidth), and x = 0 brings it back to 0.
        Touch.at(activity.touchStrip, MotionEvent.ACTION_MOVE, width, 5);
        assertEquals(activity.screenWidth - activity.keyboardWidth, activity.keyParams.leftMargin);
        Touch.at(activity.touchStrip, MotionEvent.ACTION_MOVE, 0, 5);
        assertEquals(0, activity.keyParams.leftMargin);
    }

    @Test
    public void touchedKeySoundsWithItsLowerOctaveUntilReleased() throws Exception
    {
        assertTrue(PcmTrack.awaitSound(false));
        View a4 = activity.findViewById(69);
        Touch.at(a4, MotionEvent.ACTION_DOWN, 5, 5);
        // One touch gives two voices: the key's own note at index 0 and a note 12 lower at index
        // 1.
        assertEquals(2, activity.synth.voices.size());
        ObrelixActivityGenerate.Voice upper = (ObrelixActivityGenerate.Voice) activity.synth.voices.get(0);
        ObrelixActivityGenerate.Voice lower = (ObrelixActivityGenerate.Voice) activity.synth.voices.get(1);
        assertEquals(69, upper.note);
        assertEquals(57, lower.note);
        // The lower voice plays at exactly 0.2, with zero tolerance.
        assertEquals(0.2, lower.amplitude, 0);
        assertTrue(PcmTrack.awaitSound(true));
        Touch.at(a4, MotionEvent.ACTION_UP, 5, 5);
        // Releasing the key removes both voices, not just its own.
        assertEquals(0, activity.synth.voices.size());
        assertTrue(PcmTrack.awaitSound(false));

        // A key held with the one an octave above keeps its own voice at full level when that one is let go
        View a3 = activity.findViewById(57);
        Touch.at(a4, MotionEvent.ACTION_DOWN, 5, 5);
        Touch.at(a3, MotionEvent.ACTION_DOWN, 5, 5);
        Touch.at(a4, MotionEvent.ACTION_UP, 5, 5);
        // Note 57 is already sounding as the other key's 0.2 lower voice when its own key goes
        // down. After that key is released, the voice left for 57 must be at full level 1.0, not
        // stay at 0.2.
        assertEquals(2, activity.synth.voices.size());
        ObrelixActivityGenerate.Voice held = (ObrelixActivityGenerate.Voice) activity.synth.voices.get(0);
        assertEquals(57, held.note);
        assertEquals(1.0, held.amplitude, 0);
    }

    @Test
    public void frequencyTableAndWaveTableLengthPerNote()
    {
        // Index 57 is 440 Hz, twelve steps up doubles it to 880, and index 48 is half of index 60.
        // With a tolerance of 1e-9, each must match the stored value almost exactly.
        assertEquals(440.0, activity.frequencies[57], 1e-9);
        assertEquals(880.0, activity.frequencies[69], 1e-9);
        assertEquals(7902.13, activity.frequencies[107], 1e-9);
        assertEquals(activity.frequencies[60] / 2, activity.frequencies[48], 1e-9);
        Touch.at(activity.findViewById(57), MotionEvent.ACTION_DOWN, 5, 5);
        Touch.at(activity.findViewById(60), MotionEvent.ACTION_DOWN, 5, 5);
        // Voices 0 and 1 come from key 57 (its own note and the lower octave), and voice 2 from
        // key 60. 44100 / 440 = 100.2, which truncates to 100 samples.
        assertEquals(100, ((ObrelixActivityGenerate.Voice) activity.synth.voices.get(0)).table.length);
        // 523.25 Hz truncates to 84 samples a period
        assertEquals(84, ((ObrelixActivityGenerate.Voice) activity.synth.voices.get(2)).table.length);
        // Pressing key 57 again adds nothing: four voices remain, two per key.
        Touch.at(activity.findViewById(57), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("a sounding note is not started twice", 4, activity.synth.voices.size());
    }

    @Test
    public void pcmConversionClipsAtFullScale() throws Exception
    {
        // toPcm16 is private, so it is fetched by reflection and made accessible.
        Method toPcm16 = ObrelixActivityGenerate.class.getDeclaredMethod("toPcm16", double[].class, short[].class);
        toPcm16.setAccessible(true);
        short[] out = new short[4];
        toPcm16.invoke(activity, new double[]{0.5, 1.2, -1.2, -1.0}, out);
        // Samples are scaled by 32767 and truncated: 0.5 × 32767 = 16383.5 gives 16383. ±1.2 clip
        // to 32767 and -32768, while -1.0 gives only -32767, so -32768 is reached only by
        // clipping.
        assertEquals(16383, out[0]);
        assertEquals(32767, out[1]);
        assertEquals(-32768, out[2]);
        assertEquals(-32767, out[3]);
    }

    @Test
    public void finishingStopsTheMixerAndReleasesTheTrack() throws Exception
    {
        activity.finish();
        controller.pause();
        // finish followed by pause must leave the audio thread dead and the track reference null.
        assertTrue(!activity.audioThread.isAlive());
        assertEquals(null, activity.audioTrack);
    }
}
