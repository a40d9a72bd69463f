/*
 * Adapts the shared quadratic ease-in to Android's Interpolator, mapping input t to t².
 */
package app.ui;

import android.view.animation.Interpolator;

public class PowerInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Easings.quadIn.ease(input);
    }
}
