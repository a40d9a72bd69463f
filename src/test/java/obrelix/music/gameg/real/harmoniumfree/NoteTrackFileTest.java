/*
 * Checks NoteTrackFile against Standard MIDI Files by writing with one side and reading with the
 * other. Notes added in milliseconds are saved, then parsed back with MidiSystem to check the
 * resolution, tempo and note ticks. The same file is reloaded into a fresh NoteTrackFile to check
 * the times in milliseconds. Other cases build sequences directly with javax.sound.midi to cover a
 * low resolution, overlapping and unmatched note messages, and a file that is not MIDI at all. The
 * events helper flattens loaded events into strings so a whole track compares in one assertion.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules beneath recording and playback: NoteTrackFile against Standard MIDI Files read and written by
 * javax.sound.midi, which knows nothing of the app.
 */
public class NoteTrackFileTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each event becomes the note, then + for on or - for off, then its time in ms: note 64
     * released at 1304 gives "64-1304". Order follows track.events, so the assertions also check
     * ordering.
     */
    static List<String> events(NoteTrackFile track)
    {
        List<String> out = new ArrayList<String>();
        for (NoteTrackFile.NoteEvent e : track.events)
        {
            out.add(e.note + (e.on ? "+" : "-") + e.time);
        }
        return out;
    }

    @Test
    public void savedNotesComeBackWithTheirTicks() throws Exception
    {
        NoteTrackFile track = new NoteTrackFile();
        track.addNote(60, 0, 500);
        track.addNote(64, 250, 1300);
        // The sub folder does not exist yet, so save has to create the missing parent before the
        // file can be read back.
        File file = new File(folder.getRoot(), "sub/take.mid");
        track.save(file);

        // 480 ticks a quarter at 500000 us a quarter: 0.96 tick a ms
        Sequence sequence = MidiSystem.getSequence(file);
        assertEquals(480, sequence.getResolution());
        // Track 0 carries the tempo as its second event, and track 1 carries the notes.
        MetaMessage tempo = (MetaMessage) sequence.getTracks()[0].get(1).getMessage();
        assertArrayEquals(new byte[]{0x07, (byte) 0xA1, 0x20}, tempo.getData());
        List<String> ticks = new ArrayList<String>();
        Track notes = sequence.getTracks()[1];
        for (int i = 0; i < notes.size(); i++)
        {
            MidiMessage m = notes.get(i).getMessage();
            // Meta events such as the end of track are skipped, so only note messages are
            // compared.
            if (m instanceof ShortMessage)
            {
                ShortMessage s = (ShortMessage) m;
                ticks.add(s.getData1() + (s.getCommand() == ShortMessage.NOTE_ON ? "+" : "-") + notes.get(i).getTick());
            }
        }
        assertEquals(Arrays.asList("60+0", "64+240", "60-480", "64-1248"), ticks);

        // Read back by TimelineRunner, which steps 8 ms (7.68 ticks): each time is the first step that
        // reaches the tick in the file.
        NoteTrackFile loaded = new NoteTrackFile();
        assertTrue(loaded.load(file));
        // Tick 0 is reached by the first step, at 8 ms, not at 0. Tick 240 needs 240 / 7.68 =
        // 31.25 steps, so step 32 at 256 ms. 480 / 7.68 = 62.5 gives step 63 at 504 ms, and 1248 /
        // 7.68 = 162.5 gives step 163 at 1304 ms.
        assertEquals(Arrays.asList("60+8", "64+256", "60-504", "64-1304"), events(loaded));
    }

    /**
     * The timeout bounds the test if reading at this resolution never reaches the off tick.
     */
    @Test(timeout = 20000)
    public void aFileWithLessThanATickInEachStepIsStillRead() throws Exception
    {
        // 48 ticks a quarter at the default 500000 us a quarter: an 8 ms step is 0.768 tick
        Sequence sequence = new Sequence(Sequence.PPQ, 48);
        Track notes = sequence.createTrack();
        notes.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
        notes.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 48));
        File file = folder.newFile("slow.mid");
        MidiSystem.write(sequence, 1, file);

        NoteTrackFile track = new NoteTrackFile();
        // Unlike the 480-tick case, the note-on at tick 0 comes out at 16 ms rather than 8.
        assertTrue(track.load(file));
        // Steps add up to whole ticks: 1.536 ticks every 16 ms, so tick 48 is reached at 512 ms
        assertEquals(Arrays.asList("60+16", "60-512"), events(track));
    }

    @Test
    public void overlappingNotesPairFirstInFirstOutAndEmptyOnesAreDropped() throws Exception
    {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track notes = sequence.createTrack();
        // Each row is command, note and tick. Tick 100 / 7.68 = 13.02 gives step 14 at 112 ms, and
        // tick 200 gives step 27 at 216 ms.
        int[][] played = {
            {ShortMessage.NOTE_ON, 60, 0}, {ShortMessage.NOTE_ON, 60, 100}, {ShortMessage.NOTE_OFF, 60, 100},
            {ShortMessage.NOTE_OFF, 60, 200},
            {ShortMessage.NOTE_ON, 62, 300}, {ShortMessage.NOTE_OFF, 62, 300},
            {ShortMessage.NOTE_OFF, 64, 400},
            {ShortMessage.NOTE_ON, 65, 500}};
        for (int[] p : played)
        {
            // Note-ons get velocity 100 and note-offs velocity 0, all on channel 0.
            notes.add(new MidiEvent(new ShortMessage(p[0], 0, p[1], p[0] == ShortMessage.NOTE_ON ? 100 : 0), p[2]));
        }
        File file = folder.newFile("played.mid");
        MidiSystem.write(sequence, 1, file);

        NoteTrackFile track = new NoteTrackFile();
        assertTrue(track.load(file));
        // The first off at tick 100 closes the note begun at 0, not the one begun at 100 (that pairing
        // would leave an empty note and one long one). The empty note 62, the off without a start (64)
        // and the start without an off (65) leave nothing.
        assertEquals(Arrays.asList("60+8", "60-112", "60+112", "60-216"), events(track));
        // noteNumbers must also be empty once loading is done.
        assertEquals(0, track.noteNumbers.size());

        // addNote with an off equal to the on (500, 500) or before it (600, 550) adds no events.
        NoteTrackFile empty = new NoteTrackFile();
        empty.addNote(62, 500, 500);
        empty.addNote(62, 600, 550);
        assertEquals(0, empty.events.size());

        // Overwriting the file with text makes load fail, and the four events from the load above
        // are cleared rather than kept.
        Files.write(file.toPath(), "not a midi file".getBytes());
        assertFalse(track.load(file));
        assertEquals(0, track.events.size());
    }
}
