/*
 * Builds MotionEvents stamped with the current uptime and hands them straight to a view's
 * dispatchTouchEvent, so coordinates are in that view's own space and no window routing is
 * involved; fingers() only builds a multi-pointer event and leaves dispatch to the caller.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches as a user makes them: MotionEvents dispatched to the view touched.
 */
final class Touch
{
    static void at(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, so every event looks freshly started to code that measures
        // from the down.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled right after dispatch, so a view must not keep the event.
        event.recycle();
    }

    static void tap(View view)
    {
        at(view, MotionEvent.ACTION_DOWN, 2, 2);
        at(view, MotionEvent.ACTION_UP, 2, 2);
    }

    /** One event of several fingers, the i-th at (xy[2i], xy[2i+1]). */
    static MotionEvent fingers(int action, float... xy)
    {
        // An odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is used as given, so for a second finger the caller must encode the pointer
        // index into it.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
