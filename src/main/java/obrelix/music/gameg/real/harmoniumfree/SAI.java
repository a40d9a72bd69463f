/*
 * Application subclass whose onCreate publishes the application context, preferences, recordings
 * folder and saved settings into static fields. The screens then read and write these fields
 * directly. The fade setters turn a fade time in seconds into a per-frame gain step. onCreate runs
 * them with whatever ObrelixActivity.sampleRate holds at that moment. The rest are small static
 * helpers for views, touches and bitmaps, plus an animation listener base that carries two objects
 * to its end callback.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;

import app.ui.BitmapBatch;

/**
 * The application object and the state the screens share. Saved settings are read in onCreate,
 * so they are in force before any screen starts.
 */
@SuppressWarnings("deprecation")
public class SAI extends Application
{
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static SAI instance;
    /**
     * Default shared preferences, also read and written by the screens through this field.
     */
    static SharedPreferences prefs;
    static Context context;
    static String shortName = "Obrelix";
    static String packageId;
    // Recordings folder, always ending with a separator: callers append the file name.
    static String midiDir;
    static BitmapBatch batch;
    // UI pixel scale; buildLayout sets it to screenHeight / 1600.
    static float uiScale = 1f;
    // The "Fullscreen Keys" setting (pref "fm").
    static boolean fullscreenKeys;
    // Set only from the "ipv" flag that applyPurchase writes after the billing client reports the
    // purchase.
    static boolean premiumVersion;
    // Audio buffer multiplier (pref "abm").
    static int bufferMultiplier = 1;
    /**
     * Pref "atm".
     */
    static boolean useAudioTrack;
    static boolean lowLatencyAvailable;
    /**
     * Process-wide start flag: false is a first start of the app, true a later one.
     */
    static boolean initialized;
    // Cleared by SettingsActivity before it restarts the main screen; nothing reads it.
    static boolean autoStart;
    /**
     * Defaults, which are also the fallbacks onCreate uses when "fi" and "fo" are absent.
     */
    static float fadeInSeconds = 0.2f;
    static float fadeOutSeconds = 0.05f;
    // Gain change per sample frame handed to the engine's setIncDec.
    static double fadeInIncrement;
    /**
     * Same as fadeInIncrement, but for fading out. A shorter fade gives a larger step.
     */
    static double fadeOutIncrement;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        packageId = getPackageName();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        midiDir = getExternalFilesDir(null).getPath() + File.separator;
        fullscreenKeys = prefs.getBoolean("fm", false);
        premiumVersion = prefs.getBoolean("ipv", false);
        bufferMultiplier = prefs.getInt("abm", 1);
        useAudioTrack = prefs.getBoolean("atm", false);
        // Going through the setters keeps the increments in step with the loaded times.
        setFadeIn(prefs.getFloat("fi", fadeInSeconds));
        setFadeOut(prefs.getFloat("fo", fadeOutSeconds));
    }

    static SAI getInstance()
    {
        return instance;
    }

    static void setFadeIn(float seconds)
    {
        fadeInSeconds = seconds;
        // seconds × frames per second is the number of frames the fade lasts, and the step is its
        // reciprocal, so gain crosses 0 to 1 over those frames. With a rate of 44100, 0.2 s gives
        // 1 / 8820 ≈ 0.000113 per frame. A zero time gives Infinity rather than an exception,
        // since the division is floating point.
        fadeInIncrement = 1.0 / (seconds * ObrelixActivity.sampleRate);
    }

    static void setFadeOut(float seconds)
    {
        fadeOutSeconds = seconds;
        fadeOutIncrement = 1.0 / (seconds * ObrelixActivity.sampleRate);
    }

    // The application itself loads and shows no ad (only the main screen's banner and
    // interstitial exist), so none of its ads is ever on its way or on screen.
    boolean isAdPending()
    {
        return false;
    }

    boolean isShowingAd()
    {
        return false;
    }

    // Whether the touch (in the view's own coordinates) lies within the view.
    static boolean isInside(View view, MotionEvent event)
    {
        // Only the first pointer is checked. The right and bottom edges count as outside.
        float x = event.getX(), y = event.getY();
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    static void applyBackground(View view, Drawable drawable)
    {
        view.setBackground(drawable);
    }

    // One line of text; with marquee it scrolls when too long, otherwise it is cut.
    static void limitLines(TextView view, boolean marquee)
    {
        view.setSingleLine(true);
        view.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : null);
        // A MARQUEE ellipsize scrolls only while the TextView is selected, so selection follows
        // the flag.
        view.setSelected(marquee);
    }

    // Scales to width x height (exact) or to fit inside it keeping the aspect, then rotates by
    // degrees. With recycle the source is freed once a new bitmap replaces it.
    static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean filter, boolean recycle, boolean exact, int degrees)
    {
        // Math.max keeps a zero or negative target from giving a zero scale. Example: a 200×100
        // source into 100×100 gives sx 0.5 and sy 1.0. Without exact, both become 0.5, giving
        // 100×50.
        float sx = (float) Math.max(width, 1) / source.getWidth();
        float sy = (float) Math.max(height, 1) / source.getHeight();
        if (!exact)
            sx = sy = Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // Rotation comes after scaling. createBitmap sizes the result to the transformed bounds,
        // so 90 degrees swaps width and height.
        matrix.postRotate(degrees);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, filter);
        // createBitmap may hand back the source itself when the transform changes nothing, hence
        // the identity check before recycling.
        if (recycle && scaled != source)
            source.recycle();
        return scaled;
    }

    static void recreateActivity(ObrelixActivity activity)
    {
        // The activity is torn down and rebuilt as a new instance, while the statics in this class
        // stay as they are.
        activity.recreate();
    }

    /**
     * An AnimationListener that carries a target and a data object for its onAnimationEnd.
     */
    public static abstract class AnimationAdapter implements Animation.AnimationListener
    {
        /**
         * Public and mutable so the subclass's onAnimationEnd can read them. The setters return
         * this, so a listener can be set up in one chain.
         */
        public Object target, data;

        public AnimationAdapter setTarget(Object target)
        {
            this.target = target;
            return this;
        }

        public AnimationAdapter setData(Object data)
        {
            this.data = data;
            return this;
        }

        /**
         * The start and repeat callbacks are empty, leaving only onAnimationEnd for subclasses to
         * write.
         */
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }
}
