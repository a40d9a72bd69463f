// Stand-in for the MIDI-file library's note-off event.
package event;

import javax.sound.midi.ShortMessage;

public class NoteOffEvent extends NoteEvent
{
    public NoteOffEvent(long tick, int channel, int note, int velocity)
    {
        super(tick, ShortMessage.NOTE_OFF, channel, note, velocity);
    }
}
