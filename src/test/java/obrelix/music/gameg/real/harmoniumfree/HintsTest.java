/*
 * Robolectric tests of the main screen's first-run guide, the splash and volume check on later
 * starts, the low-volume and three-finger warnings, and the storage permission messages. Each test
 * starts the activity through start, which first sets the process-wide SAI.initialized, and @After
 * tears it down. Snackbar texts are found by walking the whole decor view for the Material
 * snackbar text id. The main looper is advanced in timed steps so that posted delays and
 * animations run. The first test shows that starting the guide stores "sg" as true, and several
 * others set it beforehand.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HintsTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    // SAI.initialized is process-wide: false is the first start of the app, true a later one.
    private void start(boolean laterStart)
    {
        // Must be set before setup, since the activity is created, started and resumed inside that
        // call.
        SAI.initialized = laterStart;
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
    }

    private static void snackbars(View view, List<TextView> found)
    {
        // Collects every TextView with the snackbar text id anywhere in the tree, so several
        // snackbars on screen all count.
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                snackbars(((ViewGroup) view).getChildAt(i), found);
    }

    static List<String> snackbars(Activity activity)
    {
        List<TextView> views = new ArrayList<>();
        snackbars(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views)
            texts.add(view.getText().toString());
        return texts;
    }

    static boolean awaitSnackbar(Activity activity, String text)
    {
        // Polls up to 50 times, each with 100 ms of main-looper time, so at most 5 s of virtual
        // time pass before giving up. The final call reports whether the text was found.
        for (int i = 0; i < 50 && !snackbars(activity).contains(text); i++)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return snackbars(activity).contains(text);
    }

    // checkVolume asks on a thread of its own; wait for it, then run what it posted.
    private static void awaitVolumeCheck() throws InterruptedException
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            // Finds the thread only if checkVolume creates a Thread subclass inside itself. A
            // plain Thread running a Runnable has no enclosing method, so its result is null.
            Method method = thread.getClass().getEnclosingMethod();
            if (method != null && method.getName().equals("checkVolume"))
                thread.join(5000);
        }
        // Half a second of looper time then runs whatever the thread posted back to the main
        // thread.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstStartShowsTheGuideWhoseStartPlaysEveryHintInOrderToTheEnd()
    {
        start(false);
        // On a first start the guide overlay is attached directly to the root layout.
        assertSame(activity.rootLayout, activity.guideOverlay.getParent());
        final List<TextView> labels = new ArrayList<>();
        // Records every TextView added to the root while the guide plays. The hint labels are
        // later removed, so they could not be found afterwards.
        activity.rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            public void onChildViewAdded(View parent, View child)
            {
                if (child instanceof TextView)
                    labels.add((TextView) child);
            }

            public void onChildViewRemoved(View parent, View child)
            {
            }
        });
        Touch.tap(activity.startButton);
        // "sg" is stored as soon as the guide starts, before any hint plays.
        assertTrue(SAI.prefs.getBoolean("sg", false));
        List<String> texts = new ArrayList<>();
        // Up to 60 one-second steps, until the cursor is gone and the last label added has been
        // removed. The empty check keeps the loop from ending before the first label appears.
        for (int i = 0; i < 60 && (activity.cursorView != null || labels.isEmpty() || labels.get(labels.size() - 1).getParent() != null); i++)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (TextView label : labels)
        {
            texts.add(label.getText().toString());
            // Every hint label must be detached by the end.
            assertNull(label.getParent());
        }
        // Fifteen labels in exactly this order, with "Zoom In" shown twice.
        assertEquals(Arrays.asList("Zoom In", "Zoom In", "Zoom Out", "Fullscreen Keys", "Keys Scroll Bar",
                "Drag Keys With Finger\n(Unlocked)", "Drag Keys With Finger\n(Locked)", "Menu",
                "Exit", "Remove Ads", "Notes on keys", "Adjust Bass / Treble", "Settings", "Record", "Recordings"), texts);
        assertNull(activity.guideOverlay.getParent());
        assertNull(activity.cursorView);
        // The menu the hint opened is closed again.
        assertFalse(activity.menuOpen);
    }

    @Test
    public void laterStartShowsTheSplashThenChecksTheVolume() throws Exception
    {
        // Marks the guide as started, so this later start shows the splash.
        SAI.prefs.edit().putBoolean("sg", true).commit();
        start(true);
        assertSame(activity.rootLayout, activity.loadingOverlay.getParent());
        // The ad view is GONE while the loading overlay is up.
        assertEquals(View.GONE, activity.adView.getVisibility());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // 70% of the range (rounded up) is not low.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(0.7 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
        // Five seconds of looper time let the splash finish and be removed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(activity.loadingOverlay.getParent());
        assertFalse(activity.splashVisible);
        awaitVolumeCheck();
        // No snackbar at all means the volume was not judged low.
        assertEquals(new ArrayList<String>(), snackbars(activity));
    }

    @Test
    public void lowVolumeSnackbarsOkTurnsTheMusicVolumeUpToMax() throws Exception
    {
        // A first start with the stream volume untouched, which the message below reports as 0%.
        start(false);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        awaitVolumeCheck();
        assertTrue(awaitSnackbar(activity, "Volume is low (0%). Please increase manually or press ok for max volume"));
        View ok = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        // The snackbar's action button is the "ok" that the message mentions.
        Touch.tap(ok);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void threeFingerCancelOnTheKeysShowsTheScreenshotWarningOnce()
    {
        SAI.prefs.edit().putBoolean("sg", true).commit();
        start(false);
        String warning = "3 Finger Screenshot may be Enabled, Please Goto Settings and Disable all 3 Finger Swipe Gestures for 3+ finger support";
        // All fingers go down on one row, 80% of the way down the keyboard view and 200 px apart.
        View keys = activity.keyboardView;
        float y = keys.getHeight() * 0.8f;
        // Two identical rounds: the first must show the warning, and the second must not show it
        // again.
        for (int round = 0; round < 2; round++)
        {
            keys.dispatchTouchEvent(Touch.fingers(MotionEvent.ACTION_DOWN, 100, y));
            // The pointer index is packed into the action above ACTION_POINTER_INDEX_SHIFT. Each
            // event lists every pointer down so far.
            keys.dispatchTouchEvent(Touch.fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y, 300, y));
            keys.dispatchTouchEvent(Touch.fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y, 300, y, 500, y));
            // An ACTION_CANCEL while three fingers are down is what brings up the warning.
            keys.dispatchTouchEvent(Touch.fingers(MotionEvent.ACTION_CANCEL, 100, y, 300, y, 500, y));
            if (round == 0)
            {
                assertTrue(awaitSnackbar(activity, warning));
                // Dismisses it through its action, then gives two seconds for it to leave.
                Touch.tap(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            }
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The second round's cancel shows no warning, so it appears only once.
        assertFalse(snackbars(activity).contains(warning));
    }

    @Test
    public void storagePermissionResultIsToldToTheUser()
    {
        SAI.prefs.edit().putBoolean("sg", true).commit();
        start(false);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is PermissionHelper.REQUEST_STORAGE.
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(awaitSnackbar(activity, "Permission Granted :)"));
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(awaitSnackbar(activity, "Permission Denied!"));
        // Without this pause, the next check could pass on the snackbar still shown from the
        // previous denial.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A request the user closed comes back with no results.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(awaitSnackbar(activity, "Permission Denied!"));
    }
}
