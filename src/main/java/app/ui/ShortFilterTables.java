/*
 * Six one-period wave tables for semitones 12 through 17, built at class load through
 * FilterTables.period with a three-harmonic mix.
 */
package app.ui;

/**
 * Wave tables of the six keys after the third octave, one wave period each (see
 * FilterTables.period).
 */
public class ShortFilterTables
{
    /**
     * Amplitudes of harmonics 1 to 3, summing to 1.0. Semitone 12 is an octave above filterTableA,
     * so its table is about half of that one's 167 samples.
     */
    private static final double[] HARMONICS = {0.7, 0.2, 0.1};
    public static double[] shortFilterTableA = FilterTables.period(12, HARMONICS);
    public static double[] shortFilterTableB = FilterTables.period(13, HARMONICS);
    public static double[] shortFilterTableC = FilterTables.period(14, HARMONICS);
    public static double[] shortFilterTableD = FilterTables.period(15, HARMONICS);
    public static double[] shortFilterTableE = FilterTables.period(16, HARMONICS);
    public static double[] shortFilterTableF = FilterTables.period(17, HARMONICS);
}
