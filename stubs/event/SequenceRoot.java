// Stand-in for the MIDI-file library's note-on event.
package event;

import javax.sound.midi.ShortMessage;

public class SequenceRoot extends NoteEvent
{
    public SequenceRoot(long tick, int channel, int note, int velocity)
    {
        super(tick, ShortMessage.NOTE_ON, channel, note, velocity);
    }
}
