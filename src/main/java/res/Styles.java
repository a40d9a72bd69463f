/*
 * Re-exports the generated DialogTheme style id as a constant.
 */
package res;

import obrelix.music.gameg.real.harmoniumfree.R;

/**
 * The theme the app's dialogs are built with (res/values/styles.xml).
 */
public class Styles
{
    public static final int dialogTheme = R.style.DialogTheme;
}
