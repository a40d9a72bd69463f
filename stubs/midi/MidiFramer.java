// Stand-in for a MIDI framer: splits the byte stream a MIDI port sends into whole messages (running
// status kept, real-time bytes passed alone, system exclusive dropped) and hands each one, from
// offset 0, to the receiver it wraps.
package midi;

import java.io.IOException;

import android.media.midi.MidiReceiver;

public class MidiFramer extends MidiReceiver
{
    private MidiReceiver target;
    private byte[] message = new byte[3];
    private int count;
    private int needed;

    public MidiFramer(MidiReceiver target)
    {
        this.target = target;
    }

    // Bytes of a message with this status byte; 0 where its data bytes are dropped.
    private static int length(int status)
    {
        if (status < 0xF0)
            return (status & 0xE0) == 0xC0 ? 2 : 3;
        return status == 0xF1 || status == 0xF3 ? 2 : status == 0xF2 ? 3 : status == 0xF6 ? 1 : 0;
    }

    @Override
    public void onSend(byte[] data, int offset, int size, long timestamp) throws IOException
    {
        for (int i = offset; i < offset + size; i++)
        {
            int b = data[i] & 0xFF;
            if (b >= 0xF8)
            {
                target.send(new byte[] {data[i]}, 0, 1, timestamp);
                continue;
            }
            if (b >= 0x80)
            {
                message[0] = data[i];
                count = 1;
                needed = length(b);
            }
            else if (needed > 0)
                message[count++] = data[i];
            if (needed > 0 && count == needed)
            {
                target.send(message, 0, count, timestamp);
                // channel messages keep their status for the next data bytes (running status)
                count = 1;
                if ((message[0] & 0xFF) >= 0xF0)
                    needed = 0;
            }
        }
    }
}
