// Stand-in for the MIDI-file library's time signature meta event (0x58).
package meta;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

import event.Event;

public class TimeSignatureEvent extends Event
{
    // numerator, denominator as a power of 2, MIDI clocks per metronome click, 32nds per quarter
    private byte[] data = {4, 2, 24, 8};

    public TimeSignatureEvent()
    {
        super(0);
    }

    public TimeSignatureEvent(long tick, byte[] data)
    {
        super(tick);
        this.data = data;
    }

    public void setSignature(int numerator, int denominator, int meter, int division)
    {
        data = new byte[] {(byte) numerator, (byte) Integer.numberOfTrailingZeros(denominator), (byte) meter, (byte) division};
    }

    public MidiMessage toMessage() throws InvalidMidiDataException
    {
        return new MetaMessage(0x58, data, 4);
    }
}
