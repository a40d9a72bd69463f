/*
 * Twelve one-period wave tables for semitones -24 through -13, two octaves below FilterTables,
 * built at class load with FilterTables.period. Each table is four times as long as the
 * FilterTables table with the same letter, within rounding: lowFilterTableA has 668 samples.
 */
package data;

import app.ui.FilterTables;

/**
 * Wave tables of the lowest octave of keys, one wave period each (see FilterTables.period).
 */
public class LowFilterTables
{
    /**
     * The sum is again 1.0, but the fundamental takes 0.5 here against 0.6 in FilterTables,
     * leaving more weight to harmonics 2 to 4.
     */
    private static final double[] HARMONICS = {0.5, 0.25, 0.15, 0.1};
    public static double[] lowFilterTableA = FilterTables.period(-24, HARMONICS);
    public static double[] lowFilterTableB = FilterTables.period(-23, HARMONICS);
    public static double[] lowFilterTableC = FilterTables.period(-22, HARMONICS);
    public static double[] lowFilterTableD = FilterTables.period(-21, HARMONICS);
    public static double[] lowFilterTableE = FilterTables.period(-20, HARMONICS);
    public static double[] lowFilterTableF = FilterTables.period(-19, HARMONICS);
    public static double[] lowFilterTableG = FilterTables.period(-18, HARMONICS);
    public static double[] lowFilterTableH = FilterTables.period(-17, HARMONICS);
    public static double[] lowFilterTableI = FilterTables.period(-16, HARMONICS);
    public static double[] lowFilterTableJ = FilterTables.period(-15, HARMONICS);
    public static double[] lowFilterTableK = FilterTables.period(-14, HARMONICS);
    public static double[] lowFilterTableL = FilterTables.period(-13, HARMONICS);
}
