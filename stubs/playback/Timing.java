// Stand-in for the MIDI-file library's time conversions.
package playback;

public class Timing
{
    public static double msToTicks(long ms, int tempoMicrosPerQuarter, int resolution)
    {
        return ms * 1000.0 * resolution / tempoMicrosPerQuarter;
    }
}
