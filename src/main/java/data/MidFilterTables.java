/*
 * Twelve one-period wave tables for semitones -12 through -1, one octave below FilterTables, built
 * at class load with FilterTables.period. Each table is about twice as long as the FilterTables
 * table with the same letter: midFilterTableA has 334 samples.
 */
package data;

import app.ui.FilterTables;

/**
 * Wave tables of the second octave of keys, one wave period each (see FilterTables.period).
 */
public class MidFilterTables
{
    /**
     * Sums to 1.0. The fundamental weight of 0.55 lies between the low octave's 0.5 and the upper
     * octave's 0.6.
     */
    private static final double[] HARMONICS = {0.55, 0.25, 0.12, 0.08};
    public static double[] midFilterTableA = FilterTables.period(-12, HARMONICS);
    public static double[] midFilterTableB = FilterTables.period(-11, HARMONICS);
    public static double[] midFilterTableC = FilterTables.period(-10, HARMONICS);
    public static double[] midFilterTableD = FilterTables.period(-9, HARMONICS);
    public static double[] midFilterTableE = FilterTables.period(-8, HARMONICS);
    public static double[] midFilterTableF = FilterTables.period(-7, HARMONICS);
    public static double[] midFilterTableG = FilterTables.period(-6, HARMONICS);
    public static double[] midFilterTableH = FilterTables.period(-5, HARMONICS);
    public static double[] midFilterTableI = FilterTables.period(-4, HARMONICS);
    public static double[] midFilterTableJ = FilterTables.period(-3, HARMONICS);
    public static double[] midFilterTableK = FilterTables.period(-2, HARMONICS);
    public static double[] midFilterTableL = FilterTables.period(-1, HARMONICS);
}
