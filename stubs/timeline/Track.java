// Stand-in for the MIDI-file library's track: its events in tick order.
package timeline;

import java.util.ArrayList;

import event.Event;

public class Track
{
    private ArrayList<Event> events = new ArrayList<Event>();

    // After the events of an equal tick, so those keep the order they were added in.
    public void add(Event event)
    {
        int i = events.size();
        while (i > 0 && events.get(i - 1).getTick() > event.getTick())
            i--;
        events.add(i, event);
    }

    public ArrayList<Event> getEvents()
    {
        return events;
    }
}
