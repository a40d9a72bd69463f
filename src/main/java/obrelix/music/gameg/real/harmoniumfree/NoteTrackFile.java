/*
 * Converts between an in-memory list of timed note edges and a two-track sequence file. load plays
 * a file through a TimelineRunner with two listeners: one records when each SequenceRoot event
 * starts, the other turns each matching NoteOffEvent into a note through addNote. save builds the
 * tracks back from the list using a fixed tempo and resolution. noteNumbers and noteTimes act as
 * parallel queues of open notes, and both listeners keep them index-aligned.
 */
package obrelix.music.gameg.real.harmoniumfree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import event.Event;
import event.NoteOffEvent;
import event.SequenceRoot;
import tempo.TempoEvent;
import meta.TimeSignatureEvent;
import timeline.Timeline;
import timeline.Track;
import playback.TimelineListener;
import playback.Timing;
import app.ui.TimelineRunner;

public class NoteTrackFile
	{
		/**
		 * One edge of a note, at a time in milliseconds: on marks the start, otherwise it marks
		 * the end.
		 */
		public static class NoteEvent {
			int note;
			long time;
			boolean on;
			public NoteEvent(int noteNumber,long timeMs,boolean isOn)
				{
					note = noteNumber;
					time = timeMs;
					on = isOn;
				}
		}
		/**
		 * Kept in ascending time order by addSorted, and save writes the events in this order.
		 */
		ArrayList<NoteEvent> events = new ArrayList<NoteEvent>();
		TimelineRunner runner;
		ArrayList<Integer> noteNumbers = new ArrayList<Integer>();
		ArrayList<Long> noteTimes = new ArrayList<Long>();
		ArrayList<Boolean> pending = new ArrayList<Boolean>();

		// Keeps events ordered by time
		private void addSorted(NoteEvent newEvent) {
			try {
				// Inserts before the first event with a strictly later time, so equal times keep
				// insertion order. With times 0, 500, 500, 900, a new 500 goes in at index 3.
				for (int i = 0; i < events.size(); i++) {
					if (events.get(i).time > newEvent.time) {
						events.add(i,newEvent);
						return;
					}
				}
				events.add(newEvent);
			} catch (Exception e) {}
		}
		public void addNote(int note,long startTime,long endTime) {
			// Zero-length and reversed spans are dropped, so start 100 and end 100 add nothing.
			if (endTime > startTime) {
				addSorted(new NoteEvent(note,startTime,true));
				addSorted(new NoteEvent(note,endTime,false));
			}
		}
		public boolean load(File file)
			{
				events.clear();
				noteNumbers.clear();
				pending.clear();
				noteTimes.clear();
				Timeline sequence;
				try
					{
						sequence = new Timeline(file);
					}
				catch(IOException e)
					{
						System.err.println(e);
						return false;
					}
				runner = new TimelineRunner(sequence);

				// Remember when each note starts
				runner.addListener(new TimelineListener(){
						@Override
						public void onStart(boolean fromStart){}

						@Override
						public void onStop(boolean completed){}

						@Override
						public void onEvent(Event evt,long time)
							{
								final SequenceRoot noteOn = (SequenceRoot)evt;
								noteNumbers.add(noteOn.getNote());
								// Times come from runner.elapsedMillis rather than the time
								// argument.
								noteTimes.add(runner.elapsedMillis);
							}
					},SequenceRoot.class);

				// Pair each note off with its pending note on
				runner.addListener(new TimelineListener(){
						@Override
						public void onStart(boolean fromStart){}

						@Override
						public void onStop(boolean completed){}

						@Override
						public void onEvent(Event evt,long time)
							{
								final NoteOffEvent noteOff = (NoteOffEvent)evt;
								// indexOf finds the oldest open note with this number, so
								// overlapping notes of one pitch close first-in, first-out. An off
								// event with no open match is ignored.
								int index = noteNumbers.indexOf(noteOff.getNote());
								if (index >= 0) {
									addNote(noteOff.getNote(),noteTimes.get(index),runner.elapsedMillis);
									// Both entries are removed at the same index so the two lists
									// stay aligned.
									noteTimes.remove(index);
									noteNumbers.remove(index);
								}
							}
					},NoteOffEvent.class);

				runner.start();

				noteNumbers.clear();
				pending.clear();
				noteTimes.clear();
				return events.size() > 0;
			}
		public boolean save(File file)
			{
				Track metaTrack = new Track();
				Track noteTrack = new Track();
				TimeSignatureEvent sig = new TimeSignatureEvent();
				sig.setSignature(4,4,24,8);
				TempoEvent bpm = new TempoEvent();
				bpm.setBpm(120);
				metaTrack.add(sig);
				metaTrack.add(bpm);
				for (int i = 0;i < events.size();i++)
					{
						NoteEvent noteEvent = events.get(i);
						if(noteEvent!=null) {
							// 500000 is the 120 bpm tempo as microseconds per beat (60,000,000 /
							// 120), and 480 matches the resolution passed to Timeline below, so
							// tick times agree with the tempo that is written.
							long ticks = (long)Timing.msToTicks(noteEvent.time,500000,480);
							// On edges become SequenceRoot events, which is the type load reads as
							// note starts.
							if (noteEvent.on)noteTrack.add(new SequenceRoot(ticks,0,noteEvent.note,100));
							else noteTrack.add(new NoteOffEvent(ticks,0,noteEvent.note,0));
						}
					}
				ArrayList<Track> tracks = new ArrayList<Track>();
				tracks.add(metaTrack);
				tracks.add(noteTrack);
				Timeline sequence = new Timeline(480,tracks);
				try
					{
						// Missing folders are created before writing. IO failures are logged and
						// reported as false.
						file.getParentFile().mkdirs();
						sequence.save(file);
					}
				catch(IOException e)
					{
						System.err.println(e);
						return false;
					}
				return true;
			}

	}
