/*
 * Replaces AudioTrack's 16-bit write under Robolectric so tests can tell whether the app's output
 * thread is producing sound. Each write stores the block's largest absolute sample in lastPeak,
 * counts itself in blocks and sleeps 2 ms. awaitSound polls those two fields from the test thread.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test shadow of AudioTrack: keeps the peak of the last 16-bit block written, and paces the writer as a
 * blocking track would.
 */
@Implements(AudioTrack.class)
public class PcmTrack extends ShadowAudioTrack
{
    /**
     * Written by the audio thread and read by the test thread, hence volatile.
     */
    static volatile int lastPeak;
    static volatile int blocks;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
    {
        int peak = 0;
        for (int i = offset; i < offset + size; i++)
        {
            // The short is promoted to int before Math.abs, so -32768 gives 32768 without
            // overflow.
            peak = Math.max(peak, Math.abs(data[i]));
        }
        lastPeak = peak;
        blocks++;
        try
        {
            Thread.sleep(2);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    /** Waits up to five seconds for the next blocks to be written with (or without) sound. */
    static boolean awaitSound(boolean sound) throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            int seen = blocks;
            Thread.sleep(10);
            // At least two blocks must arrive during the 10 ms wait, so lastPeak comes from output
            // written after this poll began rather than from an older block.
            if (blocks > seen + 1 && (lastPeak > 0) == sound)
            {
                return true;
            }
        }
        return false;
    }
}
