/*
 * Adapts the shared quadratic ease-out curve, 1 − (1 − t)², to Android's Interpolator.
 */
package app.ui;

import android.view.animation.Interpolator;

public class PowerOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Easings.quadOut.ease(input);
    }
}
