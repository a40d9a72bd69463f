/*
 * start stores one static deadline, shared by all instances, as now plus the given milliseconds;
 * subclasses decide finishing.
 */
package app.ui;

public abstract class Countdown {

    private boolean enabled = true;

    public static long deadline;

    public static void start(long millis) {

        deadline = System.currentTimeMillis() + millis;
    }

    public boolean isActive() {

        return enabled;
    }

    public abstract boolean isFinished();
}
