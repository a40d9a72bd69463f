// Stand-in for the MIDI-file library's note-off event.
package event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

public class NoteOffEvent extends Event
{
    private int channel, note, velocity;

    public NoteOffEvent(long tick, int channel, int note, int velocity)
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
        return new ShortMessage(ShortMessage.NOTE_OFF, channel, note, velocity);
    }
}
