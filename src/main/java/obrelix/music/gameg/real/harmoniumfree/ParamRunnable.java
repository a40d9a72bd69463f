/*
 * A Runnable that carries one value; setValue returns this so a call can be chained.
 */
package obrelix.music.gameg.real.harmoniumfree;

public abstract class ParamRunnable implements Runnable {
	Object value;
	public ParamRunnable setValue(Object newValue) {value=newValue;return this;}
}
