/*
 * Plays a timeline's tracks on the calling thread by advancing a simulated clock in fixed 8 ms
 * steps, without waiting between them. Each step converts the uncounted milliseconds into ticks at
 * the current tempo, then each track's cursor hands over the events whose tick has been reached.
 * process records tempo changes and passes each event to listeners registered for its exact class
 * and for Event.class. Cursors only move forward, so replaying needs reset before start.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import event.Event;
import playback.TimelineListener;
import playback.Timing;
import tempo.TempoEvent;
import timeline.Timeline;
import timeline.Track;

public class TimelineRunner {

    private Timeline timeline;

    /**
     * Lookup is by exact class, so a listener registered for a superclass other than Event gets no
     * subclass events.
     */
    private HashMap listenersByType;
    /**
     * Read only through its key set, so start and stop reach each listener once however many types
     * it registered.
     */
    private HashMap typesByListener;

    private TrackCursor[] cursors;

    private double elapsedTicks;

    public long elapsedMillis;
    private long countedMillis;

    private boolean running;

    private int resolution;
    private int tempo;

    public TimelineRunner(Timeline timeline) {

        this.timeline = timeline;

        tempo = 500000;
        resolution = timeline.getResolution();

        listenersByType = new HashMap();
        typesByListener = new HashMap();

        reset();
    }

    private void dispatch(Event event, Class type) {

        List listeners = (List)listenersByType.get(type);

        if(listeners == null)
            return;

        for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
            ((TimelineListener)iterator.next()).onEvent(event, elapsedMillis);
    }

    protected void process(Event event) {

        if(event.getClass().equals(TempoEvent.class))
            tempo = ((TempoEvent)event).getTempo();

        dispatch(event, event.getClass());
        dispatch(event, Event.class);
    }

    protected void notifyStart(boolean fromStart) {

        TimelineListener listener;

        for(Iterator iterator = typesByListener.keySet().iterator(); iterator.hasNext(); listener.onStart(fromStart))
            listener = (TimelineListener)iterator.next();
    }

    protected void notifyEnd(boolean completed) {

        TimelineListener listener;

        for(Iterator iterator = typesByListener.keySet().iterator(); iterator.hasNext(); listener.onStop(completed))
            listener = (TimelineListener)iterator.next();
    }

    public void run() {

        boolean completed = true;

        // fromStart is true only while less than one tick has been counted, as right after reset.
        notifyStart(elapsedTicks < 1.0D);

        while(true) {

            // stopped from outside before all tracks were played
            if(!running) {

                completed = false;

                break;
            }

            // Converts the steps since the last counted one into ticks at the current tempo and
            // resolution. elapsedTicks accumulates ticks; steps of less than one tick add up.
            elapsedMillis += 8L;
            double newTicks = Timing.msToTicks(elapsedMillis - countedMillis, tempo, resolution);

            // Below one tick countedMillis stays put, so the next pass converts the longer span:
            // if 8 ms give under a tick, the next pass converts 16 ms.
            if(newTicks < 1.0D)
                continue;

            countedMillis = elapsedMillis;
            elapsedTicks += newTicks;

            boolean repeat = false;

            for(int i = 0; i < cursors.length; i++) {

                TrackCursor cursor = cursors[i];

                if(cursor.hasPending()) {

                    // The cursor reuses this list, so its events are processed before that cursor
                    // is asked again.
                    ArrayList events = cursor.collectDue(elapsedTicks);

                    for(Iterator iterator = events.iterator(); iterator.hasNext(); process((Event)iterator.next()));

                    if(cursor.hasPending())
                        repeat = true;
                }
            }

            // Ends once no track has events left; completed stays true on this path.
            if(!repeat)
                break;
        }

        running = false;

        notifyEnd(completed);
    }

    /**
     * Registering the same listener and type twice adds it twice, so it then receives each
     * matching event twice.
     */
    public void addListener(TimelineListener listener, Class type) {

        List listeners = (List)listenersByType.get(type);

        if(listeners == null) {

            listeners = new ArrayList();

            listeners.add(listener);
            listenersByType.put(type, listeners);
        } else {

            listeners.add(listener);
        }

        List types = (List)typesByListener.get(listener);

        if(types == null) {

            types = new ArrayList();

            types.add(type);

            typesByListener.put(listener, types);
        } else {

            types.add(type);
        }
    }

    public void reset() {

        running = false;

        elapsedTicks = 0.0D;
        elapsedMillis = 0L;
        countedMillis = 0L;

        List tracks = timeline.getTracks();

        // The array is sized on the first reset only; later resets refill it with cursors at the
        // start of each track.
        if(cursors == null)
            cursors = new TrackCursor[tracks.size()];

        for(int i = 0; i < tracks.size(); i++)
            cursors[i] = new TrackCursor((Track)tracks.get(i));
    }

    /**
     * Because it is synchronized, a call from another thread waits for the current run to end,
     * while a reentrant call from a listener finds running set and returns.
     */
    public synchronized void start() {

        if(running)
            return;

        running = true;

        run();
    }

    private class TrackCursor {

        private Track track;
        private Iterator iterator;
        private ArrayList due;
        private Event next;

        public TrackCursor(Track track) {

            this.track = track;

            iterator = track.getEvents().iterator();
            due = new ArrayList();

            if(iterator.hasNext())
                next = (Event)iterator.next();
        }

        public ArrayList collectDue(double time) {

            due.clear();

            // Relies on events being in ascending tick order: it stops at the first event past
            // time, even if a later one is earlier.
            while(next != null && next.getTick() <= time) {

                due.add(next);

                if(iterator.hasNext())
                    next = (Event)iterator.next();
                else
                    next = null;
            }

            return due;
        }

        public boolean hasPending() {

            return next != null;
        }
    }
}
