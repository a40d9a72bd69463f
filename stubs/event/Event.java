// Stand-in for the MIDI-file library's event base class: an event of a Track, at its tick.
package event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;

public abstract class Event
{
    protected long tick;

    protected Event(long tick)
    {
        this.tick = tick;
    }

    public long getTick()
    {
        return tick;
    }

    // The message this event is written as in a Standard MIDI File.
    public abstract MidiMessage toMessage() throws InvalidMidiDataException;
}
