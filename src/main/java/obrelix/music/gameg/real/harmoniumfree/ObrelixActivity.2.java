package obrelix.music.gameg.real.harmoniumfree;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    KeyBitmapHolder keyboardPanel;
    LinearLayout adContainer;
    AdView adView;
    KeyBitmapHolder anchorHolder;
    LinearLayout controlsLayout;
    LinearLayout middleRow;
    ImageView modeOnImage;
    KeyBitmapHolder modeOffSprite;
    LinearLayout bottomRow;
    ImageView modeOffImage;
    KeyBitmapHolder octaveSprite;
    LinearLayout contentLayout;
    KeyBitmapHolder labelSprite;
    LinearLayout controlRow;
    KeyBitmapHolder labelSprite2;
    LinearLayout instrumentRow;
    ImageView firstButton;
    LinearLayout extraRow;
    ImageView markerMid;
    int currentPos;
    LinearLayout leftPanel;
    ImageView topBarImage;
    int lastValue;
    LinearLayout keyboardBar;
    ImageView centerIcon;
    ImageView arrowView;
    TextView captionLabel;
    RelativeLayout rightPanel;
    PressImageView leftButton;
    PressImageView lowerKeyButton;
    TextView hintText;
    PressImageView fmToggleButton;
    RelativeLayout rowRight;
    LinearLayout noteLabelRow;
    TextView[] noteLabels;
    float keyboardLeftBound;
    float keyboardRightBound;
    int scrollRange;
    RelativeLayout.LayoutParams bottomParams;
    ImageView guideImageView;
    KeyBitmapHolder logoSprite;
    KeyBitmapHolder guideSprite;
    GridState gridState;
    int screenWidth;
    int innerPadding;
    PressImageView overlayView;
    Handler handler = new Handler();
    private boolean modeFlag;

    private void layoutKeyboard() {
        int btnMargin = ((ViewGroup.MarginLayoutParams) lowerKeyButton.getLayoutParams()).leftMargin;

        // Width left for the scrolling row: the screen minus padding and button margin on both
        // sides, four keyboardPanel widths and one anchor width. With a screen of 1080, padding
        // 20, margin 10, panel 100 and anchor 80, that gives 1080 - 40 - 20 - 400 - 80 = 540.
        scrollRange = screenWidth - innerPadding - innerPadding - btnMargin - btnMargin
                - keyboardPanel.bitmap.getWidth() * 4 - anchorHolder.bitmap.getWidth();

        RelativeLayout.LayoutParams markerLp = (RelativeLayout.LayoutParams) firstButton.getLayoutParams();
        RelativeLayout.LayoutParams stopLp = (RelativeLayout.LayoutParams) markerMid.getLayoutParams();
        RelativeLayout.LayoutParams labelLp = (RelativeLayout.LayoutParams) fmToggleButton.getLayoutParams();

        // The three right-side buttons stack leftward from the edge. fmToggleButton sits at the
        // margin, firstButton one panel width further in, and markerMid two panel widths further
        // in. That order has to match the panel widths subtracted above.
        labelLp.rightMargin = btnMargin;
        markerLp.rightMargin = keyboardPanel.bitmap.getWidth() + btnMargin;
        stopLp.rightMargin = btnMargin + keyboardPanel.bitmap.getWidth() + keyboardPanel.bitmap.getWidth();

        RelativeLayout.LayoutParams row2Lp = (RelativeLayout.LayoutParams) rowRight.getLayoutParams();
        RelativeLayout.LayoutParams barLp = (RelativeLayout.LayoutParams) keyboardBar.getLayoutParams();

        // In fadeMode, leftButton takes its own width out of the row, so every right margin moves
        // inward by that same width to keep the buttons from overlapping it.
        if (SAI.fadeMode) {
            scrollRange -= leftButton.normalBitmap.getWidth();
            labelLp.rightMargin += leftButton.normalBitmap.getWidth();
            markerLp.rightMargin += leftButton.normalBitmap.getWidth();
            stopLp.rightMargin += leftButton.normalBitmap.getWidth();

            // This follows setControlsHidden: while the grid is hidden, leftButton stays gone even
            // in fadeMode.
            if (!gridState.hidden)
                leftButton.setVisibility(View.VISIBLE);
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);

            barLp.leftMargin = 0;
            barLp.rightMargin = 0;

            fmToggleButton.setBitmaps(labelSprite.bitmap, labelSprite2.bitmap);
        } else {
            leftButton.setVisibility(View.GONE);
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.VISIBLE);

            barLp.leftMargin = innerPadding;
            barLp.rightMargin = innerPadding;

            fmToggleButton.setBitmaps(modeOffSprite.bitmap, octaveSprite.bitmap);
        }

        // scrollRange can go negative on a narrow screen, because nothing here clamps it.
        row2Lp.width = scrollRange;

        modeOnImage.setVisibility(modeFlag ? View.VISIBLE : View.GONE);
        modeOffImage.setVisibility(modeFlag ? View.GONE : View.VISIBLE);

        // The pressed state follows modeFlag in both modes, even when leftButton is gone.
        leftButton.setPress(modeFlag);

        // Update note label cell widths to match scroll range
        LinearLayout.LayoutParams cellLp = (LinearLayout.LayoutParams) noteLabels[0].getLayoutParams();
        // All cells share one LayoutParams object, and noteLabels must not be empty. Integer
        // division drops the remainder, so a 540 range over 7 labels gives cells of 77, which
        // leaves 1 pixel unused.
        cellLp.width = scrollRange / noteLabels.length;
        for (int i = 0; i < noteLabels.length; i++)
            noteLabelRow.updateViewLayout(noteLabels[i], cellLp);

        ((RelativeLayout.LayoutParams) centerIcon.getLayoutParams()).leftMargin = row2Lp.leftMargin
                + (scrollRange - logoSprite.bitmap.getWidth()) / 2;

        // The params above were changed in place, so each view needs a new layout pass before it
        // shows them.
        fmToggleButton.requestLayout();
        firstButton.requestLayout();
        markerMid.requestLayout();
        rowRight.requestLayout();
        keyboardBar.requestLayout();
    }

    /**
     * Hiding swaps the controls for arrowView. On show, leftButton comes back only in fadeMode.
     */
    private void setControlsHidden(boolean hide) {
        if (hide) {
            topBarImage.setVisibility(View.GONE);
            noteLabelRow.setVisibility(View.GONE);
            rowRight.setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
            markerMid.setVisibility(View.GONE);
            fmToggleButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            centerIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            topBarImage.setVisibility(View.VISIBLE);
            noteLabelRow.setVisibility(View.VISIBLE);
            rowRight.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            markerMid.setVisibility(View.VISIBLE);
            fmToggleButton.setVisibility(View.VISIBLE);
            if (SAI.fadeMode)
                leftButton.setVisibility(View.VISIBLE);
            centerIcon.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (on)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setNoteLabel(TextView tv, int display, int octave, int scaleType) {
        // Even scale types label only the root (display 0) and blank the rest. Odd types name all
        // 12 semitones, with accidentals on two lines. Type 6 blanks everything. A display outside
        // 0..11, or an unknown type, leaves the text unchanged.
        switch (scaleType) {
            case 0:
                if (display == 0)
                    tv.setText("C" + octave);
                else
                    tv.setText("");
                return;
            case 1:
                switch (display) {
                    case 0: tv.setText("C" + octave); return;
                    case 1: tv.setText("C#" + octave + "\nDb" + octave); return;
                    case 2: tv.setText("D" + octave); return;
                    case 3: tv.setText("D#" + octave + "\nEb" + octave); return;
                    case 4: tv.setText("E" + octave); return;
                    case 5: tv.setText("F" + octave); return;
                    case 6: tv.setText("F#" + octave + "\nGb" + octave); return;
                    case 7: tv.setText("G" + octave); return;
                    case 8: tv.setText("G#" + octave + "\nAb" + octave); return;
                    case 9: tv.setText("A" + octave); return;
                    case 10: tv.setText("A#" + octave + "\nBb" + octave); return;
                    case 11: tv.setText("B" + octave); return;
                    default: return;
                }
            case 2:
                if (display == 0)
                    tv.setText("Sa" + octave);
                else
                    tv.setText("");
                return;
            case 3:
                switch (display) {
                    case 0: tv.setText("Sa" + octave); return;
                    case 1: tv.setText("(k)\nRe" + octave); return;
                    case 2: tv.setText("Re" + octave); return;
                    case 3: tv.setText("(k)\nGa" + octave); return;
                    case 4: tv.setText("Ga" + octave); return;
                    case 5: tv.setText("Ma" + octave); return;
                    case 6: tv.setText("(t)\nMa" + octave); return;
                    case 7: tv.setText("Pa" + octave); return;
                    case 8: tv.setText("(k)\nDha" + octave); return;
                    case 9: tv.setText("Dha" + octave); return;
                    case 10: tv.setText("(k)\nNi" + octave); return;
                    case 11: tv.setText("Ni" + octave); return;
                    default: return;
                }
            case 4:
                if (display == 0)
                    tv.setText("Do" + octave);
                else
                    tv.setText("");
                return;
            case 5:
                switch (display) {
                    case 0: tv.setText("Do" + octave); return;
                    case 1: tv.setText("Di" + octave + "\nRah" + octave); return;
                    case 2: tv.setText("Re" + octave); return;
                    case 3: tv.setText("Ri" + octave + "\nMe" + octave); return;
                    case 4: tv.setText("Mi" + octave); return;
                    case 5: tv.setText("Fa" + octave); return;
                    case 6: tv.setText("Fi" + octave + "\nSe" + octave); return;
                    case 7: tv.setText("Sol" + octave); return;
                    case 8: tv.setText("Si" + octave + "\nLe" + octave); return;
                    case 9: tv.setText("La" + octave); return;
                    case 10: tv.setText("Li" + octave + "\nTe" + octave); return;
                    case 11: tv.setText("Ti" + octave); return;
                    default: return;
                }
            case 6:
                tv.setText("");
                return;
            default:
                return;
        }
    }

    private void showStatus(String msg) {
        // A null or empty message hides the hint instead of showing blank text.
        if (msg != null && msg.length() != 0) {
            if (hintText.getVisibility() != View.VISIBLE)
                hintText.setVisibility(View.VISIBLE);
            hintText.setText(msg);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    private void applyPurchase(boolean purchased, int responseCode) {
        if (purchased) {
            if (!SAI.premiumVersion) {
                // The message is posted through a handler created with the activity, so it reaches
                // the UI from a purchase callback on any thread. It only shows when premium
                // changes from off to on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObrelixActivity.this.showMessage("Successfully Restored Purchase", true);
                    }
                });
                SAI.premiumVersion = true;
                SharedPreferences.Editor e = SAI.prefs.edit();
                e.putBoolean("ipv", SAI.premiumVersion);
                e.apply();
            } else {
                // If premium is already set but "ipv" was never stored, the flag is written
                // without repeating the message.
                if (!SAI.prefs.contains("ipv")) {
                    SAI.premiumVersion = true;
                    SharedPreferences.Editor e = SAI.prefs.edit();
                    e.putBoolean("ipv", SAI.premiumVersion);
                    e.apply();
                }
            }

            if (adView != null) {
                // The ad is detached before it is destroyed, and the field is cleared so a second
                // purchase event skips this block.
                adContainer.removeView(adView);
                adView.destroy();
                adView = null;
            }

            if (overlayView != null) {
                // If removal throws, overlayView stays set, and the next purchase event tries
                // again.
                try {
                    instrumentRow.removeView(overlayView);
                    overlayView = null;
                } catch (Exception ignored) {
                }
            }
        } else {
            // The preference is written only when the flag actually changes from true to false.
            if (SAI.premiumVersion) {
                SAI.premiumVersion = false;
                SharedPreferences.Editor e = SAI.prefs.edit();
                e.putBoolean("ipv", SAI.premiumVersion);
                e.apply();
            }
        }
    }

    // Positions the caption over a -6..6 scale and shows the absolute value
    private void updateValueIndicator(int pos) {
        int absValue = pos < 0 ? -pos : pos;

        // This shifts -6..6 to 0..12, so the fraction runs from 0 to 1. For example, pos -6 lands
        // on the left bound, pos 0 on the midpoint, and pos 3 at step 9, which is 0.75 of the
        // span.
        int step = pos + 6;
        float tx = keyboardLeftBound + (step / 12.0f) * (keyboardRightBound - keyboardLeftBound);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionLabel.getLayoutParams();
        // Centers the caption on tx. This only holds when lp.width is an exact pixel width.
        lp.leftMargin = (int) (tx - lp.width / 2);
        // The sign is dropped, so -3 and 3 show the same text.
        captionLabel.setText("" + absValue);
        captionLabel.requestLayout();
    }

    private void setExtraRowVisible(boolean show) {
        if (show) {
            controlsLayout.setVisibility(View.VISIBLE);
            adContainer.setGravity(Gravity.LEFT);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideImageView.getLayoutParams();
            // Pads the ads so they start just past the right edge of guideImageView.
            adContainer.setPadding(lp.leftMargin + guideSprite.bitmap.getWidth(), 0, 0, 0);
        } else {
            controlsLayout.setVisibility(View.GONE);
            adContainer.setGravity(Gravity.CENTER);
            adContainer.setPadding(0, 0, 0, 0);
        }
    }

}
