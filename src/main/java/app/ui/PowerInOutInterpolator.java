/*
 * Adapts the shared quadratic ease-in-out curve to Android's Interpolator interface.
 */
package app.ui;

import android.view.animation.Interpolator;

public class PowerInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Easings.quadInOut.ease(input);
    }
}
