// Stand-in for the MIDI-file library's note events: a note on or off of one channel.
package event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

public abstract class NoteEvent extends Event
{
    private int command, channel, note, velocity;

    protected NoteEvent(long tick, int command, int channel, int note, int velocity)
    {
        super(tick);
        this.command = command;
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
        return new ShortMessage(command, channel, note, velocity);
    }
}
