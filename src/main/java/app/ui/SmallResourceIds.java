/*
 * Re-exports six generated R string ids as constants, so code can name these texts through this
 * class. Each field simply copies the id that R assigns.
 */
package app.ui;

import obrelix.music.gameg.real.harmoniumfree.R;

/**
 * The string ids of the dialog and settings texts (res/values/strings.xml).
 */
public class SmallResourceIds
{
    public static final int quitPrompt = R.string.quit_prompt;
    public static final int deletePrompt = R.string.delete_prompt;
    public static final int saveRecordingTitle = R.string.save_recording_title;
    public static final int midiDeviceTitle = R.string.midi_device_title;
    public static final int bufferSizeTitle = R.string.buffer_size_title;
    public static final int lowLatencyTitle = R.string.low_latency_title;
}
