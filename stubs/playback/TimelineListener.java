// Stand-in for the MIDI-file library's playback listener, called by app.ui.TimelineRunner.
package playback;

import event.Event;

public interface TimelineListener
{
    void onStart(boolean fromStart);

    void onStop(boolean completed);

    void onEvent(Event event, long ms);
}
