/*
 * Builds twelve one-period wave tables, for semitones 0 through 11, when the class is first
 * loaded. Each field holds the array that period returns for its semitone, using the shared
 * harmonic mix. The other table classes call period with their own semitone ranges and mixes.
 */
package app.ui;

/**
 * Wave tables of the third octave of keys, one wave period each (see FilterTables.period).
 */
public class FilterTables
{
    /**
     * Amplitudes of harmonics 1 to 4. They add up to 1.0, so the summed wave stays within -1..1.
     */
    private static final double[] HARMONICS = {0.6, 0.25, 0.1, 0.05};
    public static double[] filterTableA = period(0, HARMONICS);
    public static double[] filterTableB = period(1, HARMONICS);
    public static double[] filterTableC = period(2, HARMONICS);
    public static double[] filterTableD = period(3, HARMONICS);
    public static double[] filterTableE = period(4, HARMONICS);
    public static double[] filterTableF = period(5, HARMONICS);
    public static double[] filterTableG = period(6, HARMONICS);
    public static double[] filterTableH = period(7, HARMONICS);
    public static double[] filterTableI = period(8, HARMONICS);
    public static double[] filterTableJ = period(9, HARMONICS);
    public static double[] filterTableK = period(10, HARMONICS);
    public static double[] filterTableL = period(11, HARMONICS);

    /**
     * One period of a wave, the given harmonics summed (amplitudes adding up to at most 1 keep it
     * within -1..1). Its length in samples at 44100 Hz sets its pitch: filterTableA (semitones 0)
     * is 167 samples, 264.07 Hz, and each semitone up or down shortens or lengthens it by 2^(1/12).
     */
    public static double[] period(int semitones, double... harmonics)
    {
        // Example: semitones 11 gives 44100 / (264.07 × 1.8877) ≈ 88.47, which rounds to 88
        // samples. Semitones -24 gives four times 167, which is 668.
        double[] table = new double[(int) Math.round(44100 / (264.0718562874251 * Math.pow(2, semitones / 12.0)))];
        // The new array starts at 0.0, so each sample is a plain sum. Harmonic h+1 runs exactly
        // h+1 cycles across the table, so the last sample leads smoothly back into the first and
        // the table can be looped. Sample 0 is always 0, since every sine starts there.
        for (int i = 0; i < table.length; i++)
            for (int h = 0; h < harmonics.length; h++)
                table[i] += harmonics[h] * Math.sin(2 * Math.PI * (h + 1) * i / table.length);
        return table;
    }
}
