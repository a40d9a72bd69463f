/*
 * Exercises the sliding menu and what its buttons open: settings, share, the rate dialog, the
 * quick-start guide and the quit dialog, plus the order in which back closes things. Before each
 * test the preferences are seeded so the rate button appears and the guide is marked done, then
 * the activity is built. Every tap and back press first waits out Countdown's deadline, then idles
 * the main looper two seconds so slides and dialogs settle. The quit dialog is found by walking
 * the view tree from the root layout's top child to its message text.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.ui.Countdown;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @Before
    public void start()
    {
        // two hours of use: the rate button shows
        SAI.prefs.edit().putBoolean("sg", true).putLong("ut", 7300000L).commit();
        launch();
    }

    private void launch()
    {
        // Cleared before every build, so a relaunch within one test, after preferences change,
        // starts with the flag false again.
        SAI.initialized = false;
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        // Runs delayed startup work posted within the first second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    // The app swallows taps on its dialogs and back presses until Countdown's deadline (wall clock)
    private static void waitForCountdown() throws InterruptedException
    {
        long left = Countdown.deadline - System.currentTimeMillis();
        // A negative value means the deadline has passed; otherwise sleep one millisecond past it.
        if (left >= 0)
            Thread.sleep(left + 1);
    }

    private static void tap(View view) throws InterruptedException
    {
        waitForCountdown();
        Touch.tap(view);
        // Two seconds of looper time let the menu slide and dialog work finish before assertions.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void back() throws InterruptedException
    {
        waitForCountdown();
        // Both down and up are sent, as a real back press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private boolean menuOpen()
    {
        // Open means visible and slid fully in at top margin 0; a menu mid-slide does not count.
        return activity.menuPanel.getVisibility() == View.VISIBLE && activity.menuPanelParams.topMargin == 0;
    }

    // The buttons of the quit dialog on screen (OK, Cancel), or null
    private View[] quitDialog()
    {
        // Looked for only in rootLayout's last child, the topmost view.
        View top = activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
        TextView message = (TextView) find(top, "Do you want to quit Obrelix?");
        if (message == null)
            return null;
        // Two parents above the message is the body whose child 1 is the button row, OK first and
        // Cancel second; a change in that layout breaks this lookup.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) message.getParent()).getParent()).getChildAt(1);
        return new View[] {buttons.getChildAt(0), buttons.getChildAt(1)};
    }

    private static View find(View view, String text)
    {
        // Depth-first with an exact text match; the first match wins, null when none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void menuHandleSlidesTheMenuOpenAndClosed() throws Exception
    {
        // Opening moves the handle to menuHandleOpenTop; closing must return it to the top saved
        // here.
        int closedTop = activity.menuHandleTop;
        tap(activity.menuHandle);
        assertTrue(menuOpen());
        assertEquals(activity.menuHandleOpenTop, ((ViewGroup.MarginLayoutParams) activity.menuHandle.getLayoutParams()).topMargin);
        tap(activity.menuHandle);
        assertEquals(View.GONE, activity.menuPanel.getVisibility());
        assertEquals(closedTop, ((ViewGroup.MarginLayoutParams) activity.menuHandle.getLayoutParams()).topMargin);
    }

    @Test
    public void settingsAndShareStartTheirScreens() throws Exception
    {
        tap(activity.menuHandle);
        tap(activity.settingsButton);
        // getNextStartedActivity takes started intents in order, so the next one read is the
        // chooser from shareButton.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent as EXTRA_INTENT, whose text must end with the
        // app's store listing address.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=obrelix.music.gameg.real.harmoniumfree"));
    }

    private AlertDialog rateDialog() throws InterruptedException
    {
        tap(activity.rateButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateUsDialogShowsItsTextAndLeadsToTheStoreOrIsNeverShownAgain() throws Exception
    {
        tap(activity.menuHandle);
        assertEquals(View.VISIBLE, activity.rateButton.getVisibility());
        AlertDialog dialog = rateDialog();
        assertEquals("Rate Us", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("If you like Obrelix"));
        // Negative closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Positive starts a view of the store page through a market-scheme URI.
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=obrelix.music.gameg.real.harmoniumfree",
                shadowOf(activity).getNextStartedActivity().getDataString());

        rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // Neutral stores "sru" false and hides the button; read with default true so an unwritten
        // key fails.
        assertFalse(SAI.prefs.getBoolean("sru", true));
        assertEquals(View.GONE, activity.rateButton.getVisibility());
    }

    @Test
    public void rateButtonOnlyAfterTwoHoursOfUseAndUntilNeverShow() throws Exception
    {
        // The first activity is destroyed before each relaunch.
        stop();
        // Exactly two hours is not enough: above it only, and rateButton is then null, not merely
        // hidden.
        SAI.prefs.edit().putLong("ut", 7200000L).commit();
        launch();
        assertNull(activity.rateButton);
        stop();
        // Over two hours with "sru" false also leaves no button.
        SAI.prefs.edit().putLong("ut", 7300000L).putBoolean("sru", false).commit();
        launch();
        assertNull(activity.rateButton);
    }

    @Test
    public void guideStartWalksThroughTheQuickStartAndCancelClosesIt() throws Exception
    {
        SAI.prefs.edit().putBoolean("sg", false).commit();
        tap(activity.menuHandle);
        tap(activity.guideButton);
        assertNotNull(find(activity.guideOverlay, "Quick Start Guide"));
        tap(activity.cancelButton);
        // Cancel removes the overlay and leaves no cursor, and marks the guide done.
        assertNull(activity.guideOverlay.getParent());
        assertNull(activity.cursorView);
        assertTrue(SAI.prefs.getBoolean("sg", false));

        SAI.prefs.edit().putBoolean("sg", false).commit();
        // The menu stays open after cancel, so the guide button can be tapped again.
        assertTrue(menuOpen());
        tap(activity.guideButton);
        // The scale before start lets the loop detect a zoom during the tour.
        float scale = activity.keyScale;
        tap(activity.startButton);
        assertTrue(SAI.prefs.getBoolean("sg", false));
        assertNull(activity.guideOverlay.getParent());
        // the pointer shows the controls one after another, then leaves
        boolean zoomed = false;
        // Up to 120 steps of 500 ms, 60 seconds of looper time, until cursorView is cleared;
        // zoomed records whether keyScale ever grew past the start value.
        for (int i = 0; i < 120 && activity.cursorView != null; i++)
        {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            zoomed |= activity.keyScale > scale;
        }
        assertTrue(zoomed);
        assertNull(activity.cursorView);
    }

    @Test
    public void exitAsksToQuitAndOnlyConfirmFinishes() throws Exception
    {
        tap(activity.menuHandle);
        tap(activity.exitButton);
        View[] buttons = quitDialog();
        // Cancel (index 1) removes the dialog without finishing; OK (index 0) below finishes the
        // activity.
        tap(buttons[1]);
        assertNull(quitDialog());
        assertFalse(activity.isFinishing());
        tap(activity.exitButton);
        tap(quitDialog()[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenDialogOrMenuFirstElseAsksToQuit() throws Exception
    {
        tap(activity.menuHandle);
        tap(activity.exitButton);
        assertNotNull(quitDialog());
        // First back closes the quit dialog but keeps the menu open, the second closes the menu,
        // the third asks to quit, and the fourth dismisses that dialog without finishing.
        back();
        assertNull(quitDialog());
        assertTrue(menuOpen());
        back();
        assertFalse(menuOpen());
        back();
        assertNotNull(quitDialog());
        back();
        assertNull(quitDialog());
        assertFalse(activity.isFinishing());
    }
}
