/*
 * Robolectric tests of the main screen's keyboard controls: the key size buttons, slide mode, the
 * scroll bar, the controls and fullscreen toggles, the note-names dialog, and saved settings
 * surviving a fresh start. Before each test, "sg" is marked true, then launch builds the activity
 * as a first start of the process and runs a second of looper time. Positions are read from the
 * leftMargin of the keyboard and scroll-thumb layout params. Settings are read back through
 * SAI.prefs: "ks" scale, "kl" offset, "fm" fullscreen and "nt" note-name style.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @Before
    public void start()
    {
        // The flag that the guide's start button stores, set before launch.
        SAI.prefs.edit().putBoolean("sg", true).commit();
        launch();
    }

    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }

    // A fresh start of the app, as after the process was killed.
    private void launch()
    {
        // Cleared so that every launch counts as a first start of the process.
        SAI.initialized = false;
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        // A second of looper time lets layout and posted setup finish before sizes are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Thumb and keyboard positions live in their layout params' leftMargin, not in the views' x.
     */
    private int thumbLeft()
    {
        return ((ViewGroup.MarginLayoutParams) activity.scrollThumb.getLayoutParams()).leftMargin;
    }

    private int keyboardLeft()
    {
        return ((ViewGroup.MarginLayoutParams) activity.keyboardView.getLayoutParams()).leftMargin;
    }

    private void openMenu()
    {
        Touch.tap(activity.menuHandle);
        // Two seconds let the menu finish opening before its buttons are tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    // Picks one row of the list dialog on screen; gives the number of rows
    private int chooseItem(int index)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Builds the row's view and clicks it, so the dialog's click listener runs. The idle then
        // processes whatever the click posted.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
        return list.getAdapter().getCount();
    }

    @Test
    public void keySizeButtonsResizeTheKeysAndSaveSizeAndOffset()
    {
        // The scale steps by 0.1: one tap up lands on 1.0 and one tap down on 0.9, each saved to
        // "ks". The offset is saved to "kl" at the same time.
        int width = activity.keyWidth;
        Touch.tap(activity.keySizeUpButton);
        assertTrue(activity.keyWidth > width);
        assertEquals(1.0F, SAI.prefs.getFloat("ks", 0), 0);
        assertEquals(activity.keyOffset, SAI.prefs.getInt("kl", 1));
        Touch.tap(activity.keySizeDownButton);
        assertEquals(width, activity.keyWidth);
        assertEquals(0.9F, SAI.prefs.getFloat("ks", 0), 0);
    }

    @Test
    public void keySizeStopsAt17AndAtTheSizeThatFits21WhiteKeys()
    {
        // Twelve taps overshoot in both directions. The scale clamps at 1.7 on top and at minScale
        // below, where 21 white keys still fit across the screen.
        for (int i = 0; i < 12; i++)
            Touch.tap(activity.keySizeUpButton);
        assertEquals(1.7F, activity.keyScale, 0);
        for (int i = 0; i < 12; i++)
            Touch.tap(activity.keySizeDownButton);
        assertEquals(activity.minScale, activity.keyScale, 0);
        assertTrue(activity.keyWidth * 21 <= activity.screenWidth);
    }

    @Test
    public void slideModeLetsAFingerDragTheKeyboard()
    {
        int offset = activity.keyOffset;
        // Outside slide mode, a drag on the keys leaves the offset alone.
        Touch.at(activity.keyboardView, MotionEvent.ACTION_DOWN, 100, 10);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_MOVE, 140, 10);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_UP, 140, 10);
        assertEquals(offset, activity.keyOffset);
        Touch.tap(activity.slideModeButton);
        assertTrue(activity.gridState.slideMode);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_DOWN, 100, 10);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_MOVE, 140, 10);
        Touch.at(activity.keyboardView, MotionEvent.ACTION_UP, 140, 10);
        // In slide mode, a 40 px drag moves both the offset and the keyboard margin by the same
        // 40.
        assertEquals(offset + 40, activity.keyOffset);
        assertEquals(offset + 40, keyboardLeft());
        Touch.tap(activity.slideModeButton);
        assertFalse(activity.gridState.slideMode);
    }

    @Test
    public void scrollBarMovesThumbAndKeyboardAndSavesTheOffsetOnRelease()
    {
        View bar = activity.scrollBar;
        // The left end of the bar puts the keyboard at scrollMax and the thumb at 0. The bar runs
        // opposite to the margin, since its right end gives scrollMin.
        Touch.at(bar, MotionEvent.ACTION_DOWN, 0, 5);
        assertEquals(activity.scrollMax, activity.keyOffset);
        assertEquals(activity.scrollMax, keyboardLeft());
        assertEquals(0, thumbLeft());
        // The offset is saved only on release, so "kl" is still absent during the drag.
        assertFalse(SAI.prefs.contains("kl"));
        Touch.at(bar, MotionEvent.ACTION_MOVE, activity.scrollRange, 5);
        assertEquals(activity.scrollMin, keyboardLeft());
        // At the right end the thumb stops one thumb width short of scrollRange, so its right edge
        // meets the end.
        assertEquals(activity.scrollRange - activity.scrollThumb.getDrawable().getIntrinsicWidth(), thumbLeft());
        Touch.at(bar, MotionEvent.ACTION_UP, activity.scrollRange, 5);
        assertEquals(activity.scrollMin, SAI.prefs.getInt("kl", 0));
    }

    @Test
    public void scrollMapping()
    {
        View bar = activity.scrollBar;
        // Parks the thumb at the right end, so the next touch lands away from it.
        Touch.at(bar, MotionEvent.ACTION_DOWN, activity.scrollRange, 5);
        Touch.at(bar, MotionEvent.ACTION_UP, activity.scrollRange, 5);
        // a quarter of the bar, away from the thumb, puts the keyboard a quarter of its travel
        Touch.at(bar, MotionEvent.ACTION_DOWN, activity.scrollRange * 0.25F, 5);
        int travel = activity.scrollMax - activity.scrollMin;
        // A quarter of the way along the bar is three quarters of the travel up from scrollMin.
        // With scrollMin -600 and scrollMax 0, that gives -600 + 450 = -150.
        assertEquals(activity.scrollMin + (int) (travel * 0.75F), activity.keyOffset);
        Touch.at(bar, MotionEvent.ACTION_UP, activity.scrollRange * 0.25F, 5);
        // grabbing the thumb off its middle does not make it jump
        int thumb = thumbLeft();
        int offset = activity.keyOffset;
        // A touch 3 px inside the thumb grabs it where it is, so the thumb and offset barely move
        // (within 1 and 2 px).
        Touch.at(bar, MotionEvent.ACTION_DOWN, thumb + 3, 5);
        assertEquals(thumb, thumbLeft(), 1);
        assertEquals(offset, activity.keyOffset, 2);
        // past either end it stops at the end
        Touch.at(bar, MotionEvent.ACTION_MOVE, -500, 5);
        assertEquals(activity.scrollMax, activity.keyOffset);
        Touch.at(bar, MotionEvent.ACTION_MOVE, activity.scrollRange + 500, 5);
        assertEquals(activity.scrollMin, activity.keyOffset);
    }

    @Test
    public void controlsButtonHidesAndShowsTheControls()
    {
        // Hiding the controls swaps in the center badge, and a second tap restores them.
        Touch.tap(activity.controlsButton);
        assertEquals(View.GONE, activity.scrollBar.getVisibility());
        assertEquals(View.GONE, activity.keySizeUpButton.getVisibility());
        assertEquals(View.VISIBLE, activity.centerBadge.getVisibility());
        Touch.tap(activity.controlsButton);
        assertEquals(View.VISIBLE, activity.scrollBar.getVisibility());
        assertEquals(View.VISIBLE, activity.keySizeUpButton.getVisibility());
        assertEquals(View.GONE, activity.centerBadge.getVisibility());
    }

    @Test
    public void fullscreenButtonTogglesFullscreenKeysWithItsNotice()
    {
        // The notice is added as a new last child of the root: a group whose first child is the
        // text. It is removed again within two seconds.
        int children = activity.rootLayout.getChildCount();
        Touch.tap(activity.fullscreenButton);
        assertTrue(SAI.fullscreenKeys);
        assertTrue(SAI.prefs.getBoolean("fm", false));
        TextView notice = (TextView) ((ViewGroup) activity.rootLayout.getChildAt(children)).getChildAt(0);
        assertEquals("Fullscreen Keys - On", notice.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(children, activity.rootLayout.getChildCount());
        // With fullscreen keys on, scrollMax becomes 0.
        assertEquals(0, activity.scrollMax);
        Touch.tap(activity.fullscreenButton);
        assertFalse(SAI.fullscreenKeys);
        assertFalse(SAI.prefs.getBoolean("fm", true));
        notice = (TextView) ((ViewGroup) activity.rootLayout.getChildAt(children)).getChildAt(0);
        assertEquals("Fullscreen Keys - Off", notice.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With fullscreen keys off again, scrollMax is back above zero.
        assertTrue(activity.scrollMax > 0);
    }

    @Test
    public void noteNamesDialogRelabelsTheKeysAndSavesTheChoice()
    {
        openMenu();
        Touch.tap(activity.noteNamesButton);
        // Picks row 1 of the seven-row dialog. The choice is stored in "nt", and the second white
        // key reads "D1".
        assertEquals(7, chooseItem(1));
        assertEquals(1, SAI.prefs.getInt("nt", 0));
        assertEquals("D1", whiteLabel(1));
    }

    private String whiteLabel(int index)
    {
        // Each white key in keysRow is a group whose second child is its label.
        return ((TextView) ((ViewGroup) activity.keysRow.getChildAt(index)).getChildAt(1)).getText().toString();
    }

    @Test
    public void aRestartKeepsTheSavedKeyboardSettings()
    {
        // Changes every saved setting: fullscreen, a larger key size, an offset half way along the
        // bar, and note style 6.
        Touch.tap(activity.fullscreenButton);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Touch.tap(activity.keySizeUpButton);
        Touch.at(activity.scrollBar, MotionEvent.ACTION_DOWN, activity.scrollRange * 0.5F, 5);
        Touch.at(activity.scrollBar, MotionEvent.ACTION_UP, activity.scrollRange * 0.5F, 5);
        openMenu();
        Touch.tap(activity.noteNamesButton);
        chooseItem(6);
        float scale = activity.keyScale;
        int offset = activity.keyOffset;
        stop();
        // a new process: the application reads its settings again
        SAI.fullscreenKeys = false;
        ((SAI) RuntimeEnvironment.getApplication()).onCreate();
        launch();
        assertTrue(SAI.fullscreenKeys);
        assertEquals(scale, activity.keyScale, 0);
        assertEquals(offset, activity.keyOffset);
        assertEquals(6, activity.gridState.noteLabelStyle);
        // Style 6 leaves the white-key labels blank.
        assertEquals("", whiteLabel(0));
    }
}
