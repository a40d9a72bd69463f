// Stand-in for the MIDI-file library's tempo meta event (0x51), in microseconds per quarter note.
package tempo;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

import event.Event;

public class TempoEvent extends Event
{
    private int tempo = 500000;

    public TempoEvent()
    {
        super(0);
    }

    public TempoEvent(long tick, int tempo)
    {
        super(tick);
        this.tempo = tempo;
    }

    public void setBpm(int bpm)
    {
        tempo = 60000000 / bpm;
    }

    public int getTempo()
    {
        return tempo;
    }

    public MidiMessage toMessage() throws InvalidMidiDataException
    {
        return new MetaMessage(0x51, new byte[] {(byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo}, 3);
    }
}
