/*
 * Static helpers for converting between amplitude and decibels, resampling a bitmap to a target
 * size, and testing whether a touch falls within a view's bounds.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public abstract class Utils$Companion {
    public static float amplitudeToDb(float amp) {
        // Clamping to 1e-10 turns zero or negative amplitudes into -200 dB instead of negative
        // infinity or NaN.
        return (float) (20.0 * Math.log10(Math.max(amp, 1e-10)));
    }

    public static float dbToAmplitudeFloat(float db) {
        // Inverse of amplitudeToDb; for example, -6 dB gives about 0.501.
        return (float) Math.pow(10.0, db / 20.0);
    }

    public static double dbToAmplitude(double db) {
        return Math.pow(10.0, db / 20.0);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {

        Bitmap output;
        // a non-positive dimension is derived from the other one, keeping the aspect ratio
        if (wantedWidth < 1) {
            // For example, a 200x100 bitmap with width 0 and height 50 gets width 200*50/100 =
            // 100.
            wantedWidth = bitmap.getWidth() * wantedHeight / bitmap.getHeight();
        } else if (wantedHeight < 1) {
            wantedHeight = bitmap.getHeight() * wantedWidth / bitmap.getWidth();
        }
        Matrix m = new Matrix();

        m.setScale((float) wantedWidth / (float) bitmap.getWidth(), (float) wantedHeight / (float) bitmap.getHeight());
        output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, m, paint);
        // The source bitmap is recycled, so callers must not use it after this call.
        bitmap.recycle();
        return output;
    }

    public static boolean isPointInsideView(View view, MotionEvent event) {
        view.getClass();
        event.getClass();
        float right = view.getWidth();
        float bottom = view.getHeight();
        float x = event.getX();
        float y = event.getY();

        // Event coordinates are relative to the view, and the edges count as inside: x may range
        // from 0 to the width inclusive.
        return (0.0f <= x && right >= x)
                && (0.0f <= y && bottom >= y);
    }
}
