/*
 * Gives the generated R id a name of its own, so other packages read it from here.
 */
package app.ui;

import obrelix.music.gameg.real.harmoniumfree.R;

/**
 * The raw wave-table file GridState.loadWaveTables reads (res/raw/wave_tables.bin).
 */
public class SingleResourceId
{
    public static final int waveTables = R.raw.wave_tables;
}
