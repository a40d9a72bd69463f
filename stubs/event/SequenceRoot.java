// Stand-in for the MIDI-file library's note-on event.
package event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

public class SequenceRoot extends Event
{
    private int channel, note, velocity;

    public SequenceRoot(long tick, int channel, int note, int velocity)
    {
        super(tick);
        this.channel = channel;
        this.note = note;
        this.velocity = velocity;
    }

    public int getNote()
    {
        return note;
    }

    public MidiMessage toMessage() throws InvalidMidiDataException
    {
        return new ShortMessage(ShortMessage.NOTE_ON, channel, note, velocity);
    }
}
