// Stand-in for the MIDI-file library's timeline: a Standard MIDI File (format 1) of tracks, read and
// written through javax.sound.midi. Reading keeps note on/off, tempo and time signature events; a
// note on with velocity 0 is a note off, as the file format has it.
package timeline;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import event.Event;
import event.NoteOffEvent;
import event.SequenceRoot;
import meta.TimeSignatureEvent;
import tempo.TempoEvent;

public class Timeline
{
    private int resolution;
    private ArrayList<Track> tracks;

    public Timeline(int resolution, ArrayList<Track> tracks)
    {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    public Timeline(File file) throws IOException
    {
        Sequence sequence;
        try
        {
            sequence = MidiSystem.getSequence(file);
        }
        catch (InvalidMidiDataException e)
        {
            throw new IOException(e);
        }
        resolution = sequence.getResolution();
        tracks = new ArrayList<Track>();
        for (javax.sound.midi.Track in : sequence.getTracks())
        {
            Track track = new Track();
            for (int i = 0; i < in.size(); i++)
            {
                Event event = toEvent(in.get(i).getTick(), in.get(i).getMessage());
                if (event != null)
                    track.add(event);
            }
            tracks.add(track);
        }
    }

    private static Event toEvent(long tick, MidiMessage message)
    {
        if (message instanceof ShortMessage)
        {
            ShortMessage m = (ShortMessage) message;
            if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0)
                return new SequenceRoot(tick, m.getChannel(), m.getData1(), m.getData2());
            if (m.getCommand() == ShortMessage.NOTE_ON || m.getCommand() == ShortMessage.NOTE_OFF)
                return new NoteOffEvent(tick, m.getChannel(), m.getData1(), m.getData2());
        }
        else if (message instanceof MetaMessage)
        {
            byte[] d = ((MetaMessage) message).getData();
            if (((MetaMessage) message).getType() == 0x51)
                return new TempoEvent(tick, (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | d[2] & 0xFF);
            if (((MetaMessage) message).getType() == 0x58)
                return new TimeSignatureEvent(tick, d);
        }
        return null;
    }

    public int getResolution()
    {
        return resolution;
    }

    public ArrayList<Track> getTracks()
    {
        return tracks;
    }

    public void save(File file) throws IOException
    {
        try
        {
            Sequence sequence = new Sequence(Sequence.PPQ, resolution);
            for (Track track : tracks)
            {
                javax.sound.midi.Track out = sequence.createTrack();
                for (Event event : track.getEvents())
                    out.add(new MidiEvent(event.toMessage(), event.getTick()));
            }
            MidiSystem.write(sequence, 1, file);
        }
        catch (InvalidMidiDataException e)
        {
            throw new IOException(e);
        }
    }
}
