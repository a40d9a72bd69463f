package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import app.ui.DialogBuilder;
import app.ui.NinePatchBuilder;
import app.ui.PowerInOutInterpolator;
import app.ui.RotatableImageView;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    static ObrelixActivity instance;
    int activeCount;
    Context appContext2;
    PressImageView fileButton;
    LockToggleView gridState;
    LinearLayout bottomRow;
    private boolean holdActive;
    int labelPaddingX;
    private ArrayList heldNoteList;
    PressImageView mainButton;
    int labelPaddingY;
    float labelTextSize;
    int screenWidth;
    PressImageView helpButton;
    boolean touchPending;
    RotatableImageView bassTrebleSlider;
    boolean notesEnabled = false;
    int labelTextColor;
    RelativeLayout.LayoutParams dragParams;
    Runnable hideRunnable;
    PressImageView playbackButton;
    ControlPanel couplerControl;
    float keyboardLeftBound;
    PressImageView overlayView;
    ControlPanel holdSwitch;
    Handler handler = new Handler();
    Handler handler2 = new Handler();
    ImageView cursorView;
    int[] keyPositions;
    PressImageView exitButton;
    PressImageView hintButton;
    RelativeLayout rootLayout;
    int[] blockedKeys;
    KeyBitmapHolder lockHolder;
    LinearLayout keyboardLayout;
    LinearLayout controlsLayout;
    PressImageView openButton;
    int dragOffsetX;
    int dragOffsetY;
    KeyBitmapHolder backgroundHolder;
    RelativeLayout overlayLayout;
    ImageView guideImageView;
    int currentPos;
    LinearLayout bottomPanel;
    PressImageView notesButton;

    private boolean isBlackKey(int note) {
        // With pitch class 0 as C, as in MIDI note numbers, 1, 3, 6, 8 and 10 are the five sharps.
        // A negative note gives a negative remainder in Java and so counts as a white key.
        int pitchClass = note % 12;
        return pitchClass == 1 || pitchClass == 3 || pitchClass == 6 || pitchClass == 8 || pitchClass == 10;
    }

    private void hideHintPanel() {
        // Posted to handler, which belongs to the thread that created the activity, so the view
        // changes run there even when this is called from another thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ObrelixActivity.this.bottomRow.setVisibility(8);
                // The extra row is hidden only when keyboardLayout is not VISIBLE (0); the row
                // above is set to GONE (8).
                if (ObrelixActivity.this.keyboardLayout.getVisibility() != 0) {
                    ObrelixActivity.this.setExtraRowVisible(false);
                }
            }
        });
    }

    /**
     * Check if device model matches criteria based on condition type
     */
    private boolean matchesDeviceModel(String brand, String model, int condition) {
        // Cases 0–6 and 9 search model for lowercase substrings with a case-sensitive contains, so
        // model must already be lowercase to match. A null argument throws inside the try and
        // yields false, as does any condition outside 0–9.
        switch (condition) {
            case 0:
                try {
                    return model.contains("xiaomi");
                } catch (Exception e) {
                    return false;
                }
            case 1:
                try {
                    return model.contains("redmi");
                } catch (Exception e2) {
                    return false;
                }
            case 2:
                try {
                    return model.contains("mi mix");
                } catch (Exception e3) {
                    return false;
                }
            case 3:
                try {
                    return model.contains("mi max");
                } catch (Exception e4) {
                    return false;
                }
            case 4:
                try {
                    return model.contains("mi note");
                } catch (Exception e5) {
                    return false;
                }
            case 5:
                try {
                    return model.contains("poco f");
                } catch (Exception e6) {
                    return false;
                }
            case 6:
                try {
                    return model.contains("pocophone f");
                } catch (Exception e7) {
                    return false;
                }
            case 7:
                try {
                    // Only the first occurrence in brand is checked, case-sensitively. The single
                    // character right after the marker must parse to 1–9. A '0' gives false, and a
                    // letter, a sign or the end of the string throws and also gives false.
                    int index = brand.indexOf("Mi A");
                    if (index >= 0 && Integer.parseInt(brand.substring(index + 4, index + 5)) > 0) {
                        return true;
                    }
                    return false;
                } catch (Exception e8) {
                    return false;
                }
            case 8:
                try {
                    // Same rule with a three-character marker, so a brand where the marker is
                    // followed by a letter gives false here.
                    int index = brand.indexOf("Mi ");
                    if (index >= 0 && Integer.parseInt(brand.substring(index + 3, index + 4)) > 0) {
                        return true;
                    }
                    return false;
                } catch (Exception e9) {
                    return false;
                }
            case 9:
                try {
                    return model.contains("mi pad");
                } catch (Exception e10) {
                    return false;
                }
            default:
                return false;
        }
    }

    private boolean onHintTouch(View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP, so the panel closes when the finger lifts, not when it presses.
        if (motionEvent.getAction() == 1) {
            showControlPanel(false);
        }
        // Returning true for every event, including ACTION_DOWN, is what lets the view receive the
        // later ACTION_UP. It also keeps touches from reaching views below.
        return true;
    }

    private static boolean alwaysConsumeTouch(View view, MotionEvent motionEvent) {
        // Swallows every touch so that nothing under the view reacts to it.
        return true;
    }

    private void onCouplerToggled(CompoundButton button, boolean checked) {
        // An activeCount of 0 means no coupler is on, so the three choices are offered. Any other
        // value turns the coupler off instead: the count is reset, the switch unchecked and the
        // display refreshed.
        if (this.activeCount == 0) {
            String[] couplerOptions = {"Left Coupler", "Right Coupler", "Left+Right Coupler"};
            new DialogBuilder(
                    this.appContext2, d.i_2.g)
                    .setItems(couplerOptions, new LengthChoiceListener(this))
                    .show();
        } else {
            this.activeCount = 0;
            this.couplerControl.setChecked(false);
            updateCouplerDisplay();
        }
    }

    private void onSustainToggled(CompoundButton button, boolean checked) {
        // The switch is toggled before isChecked is read, so holdActive holds the new state.
        this.holdSwitch.toggle();
        // Held notes are cleared so that notes held under the old setting do not carry over.
        this.heldNoteList.clear();
        this.holdActive = this.holdSwitch.isChecked();
        updateCouplerDisplay();
    }

    public void onNoteOff(int channel, int pitch, int velocity) {
        // While notesEnabled is false, incoming notes leave pressedKeys unchanged.
        if (!this.notesEnabled) {
            return;
        }
        LockToggleView keyboard = gridState;
        // Maps a MIDI pitch to a key index. With startKey 3, pitch 9 gives 0 and pitch 83 gives
        // 74, the last of the 75 keys; pitches outside that range are ignored.
        int keyIndex = pitch - (12 - keyboard.startKey);
        if (keyIndex < 0 || keyIndex >= 75) {
            return;
        }
        keyboard.pressedKeys[keyIndex] = false;
        keyboard.refresh();
    }

    public void onNoteOn(int channel, int pitch, int velocity) {
        // A note-on with velocity 0 means note-off in MIDI, so it is routed before the
        // notesEnabled check. onNoteOff makes the same check itself.
        if (velocity == 0) {
            onNoteOff(channel, pitch, velocity);
            return;
        }
        if (!this.notesEnabled) {
            return;
        }
        LockToggleView keyboard = gridState;
        int keyIndex = pitch - (12 - keyboard.startKey);
        if (keyIndex < 0 || keyIndex >= 75) {
            return;
        }
        keyboard.pressedKeys[keyIndex] = true;
        keyboard.refresh();
    }

    /**
     * Shows fading labels next to the main controls, alternating above and below them,
     * and slides the pointer image from the exit button off screen.
     */
    private void showTooltips() {
        long animationStartDelay;
        // Each later label fades in 150 ms after the one before. The first delay is 150 ms longer
        // when overlayView is null, so every label after the optional "Remove Ads" one gets the
        // same time either way. With the overlay the times are Exit 500, Remove Ads 650, Notes
        // 800, Bass/Treble 950, Settings 1100, Record 1250 and Recordings 1400. Without it Exit
        // starts at 650 and the rest are unchanged from 800 on.
        if (this.overlayView == null) {
            animationStartDelay = 650;
        } else {
            animationStartDelay = 500;
        }
        // Distance from a control's centre to its label's edge: 100 scaled by SAI.volumeScale and
        // truncated, so a scale of 1.5 gives 150 px.
        int verticalGap = (int) (SAI.volumeScale * 100.0f);
        int[] locationArray = new int[2];
        this.exitButton.getLocationOnScreen(locationArray);
        // Button centres come from the normalBitmap size. The slider below uses its view width and
        // height instead, which are 0 until it has been laid out.
        locationArray[0] += this.exitButton.normalBitmap.getWidth() / 2;
        locationArray[1] += this.exitButton.normalBitmap.getHeight() / 2;
        // Labels use the static instance as their Context, so it must be set before this runs.
        TextView exitTextView = new TextView(instance);
        exitTextView.setText("Exit");

        // Each label gets its own drawable, since one Drawable holds a single set of bounds.
        NinePatchDrawable tooltipBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();

        exitTextView.setTextSize(0, labelTextSize);
        exitTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // measure(0, 0) is UNSPECIFIED in both directions and gives the label's natural size
        // before layout. The margins below need that size to centre the label.
        exitTextView.measure(0, 0);
        exitTextView.setTextColor(labelTextColor);
        SAI.applyBackground(exitTextView, tooltipBackground);
        RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(-2, -2);
        // ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP make the margins offsets from rootLayout's
        // top-left corner. Screen coordinates are put in directly, so labels line up with their
        // controls only while rootLayout starts at the screen's top-left corner.
        exitParams.addRule(9);
        exitParams.addRule(10);
        // Centres the label horizontally on the control. Example: a centre x of 400 and a label
        // width of 120 give leftMargin 340.
        exitParams.leftMargin = locationArray[0] - exitTextView.getMeasuredWidth() / 2;
        // Below the control: the label's top edge sits verticalGap under the control's centre.
        exitParams.topMargin = locationArray[1] + verticalGap;
        this.rootLayout.addView(exitTextView, exitParams);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setStartOffset(animationStartDelay);
        fadeIn.setDuration(500);
        // Start offsets inside an AnimationSet count from the set's start, so every label begins
        // fading out at 10 s whatever its fade-in delay. The set ends, and the label is removed,
        // at 10.5 s.
        fadeOut.setStartOffset(10000);
        fadeOut.setDuration(500);
        // The two alpha children combine by multiplying. Before its start offset the fade-in
        // applies 0, so each label stays invisible until its own delay. It then stays fully shown
        // until the fade-out.
        AnimationSet fadeSet = new AnimationSet(false);
        fadeSet.addAnimation(fadeIn);
        fadeSet.addAnimation(fadeOut);
        fadeSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done here because onAnimationEnd is called while
                // the parent is drawing the label.
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);

                        // Only the Exit label's end does this. When touchPending is set, an
                        // ACTION_UP (1) at (0, 0) is sent to guideImageView, and any exception is
                        // printed and dropped.
                        if (ObrelixActivity.this.touchPending) {
                            try {
                                MotionEvent touchEvent = MotionEvent.obtain(System.currentTimeMillis(),
                                        System.currentTimeMillis(),
                                        1, 0f, 0f, 0);
                                ObrelixActivity.this.guideImageView.dispatchTouchEvent(touchEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.setValue(target));
            }
        }.setTarget(exitTextView));
        exitTextView.startAnimation(fadeSet);
        long nextAnimationDelay = animationStartDelay + 150;
        // Example: an exit centre x of 900, dragOffsetX 40, dragParams.leftMargin 100 and an exit
        // bitmap width of 120 give targetX 640. The pointer ends one bitmap width left of the
        // button's centre.
        int targetX = (locationArray[0] - this.dragOffsetX) - this.dragParams.leftMargin;
        targetX -= this.exitButton.normalBitmap.getWidth();
        int targetY = (locationArray[1] - this.dragOffsetY) - this.dragParams.topMargin;
        TranslateAnimation slideIn = new TranslateAnimation(0.0f, (float) targetX, 0.0f, (float) targetY);
        slideIn.setInterpolator(new PowerInOutInterpolator());
        slideIn.setDuration(500);
        // The second leg starts where the first one ends and moves one screenWidth to the right at
        // the same height. Over 1000 ms this carries the pointer off screen.
        TranslateAnimation slideOut = new TranslateAnimation((float) targetX, (float) (targetX + this.screenWidth), (float) targetY, (float) targetY);
        slideOut.setInterpolator(new PowerInOutInterpolator());
        slideOut.setDuration(1000);
        slideIn.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        TranslateAnimation anim = (TranslateAnimation) value;
                        // The slide-out starts only after the slide-in has ended. Its own end
                        // removes cursorView and sets the field to null.
                        ObrelixActivity.this.cursorView.startAnimation(anim);
                        anim.setAnimationListener(new SAI.AnimationAdapter() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ObrelixActivity.this.handler2.post(new targetParamView() {
                                    @Override
                                    public void run() {
                                        ObrelixActivity.this.rootLayout.removeView(ObrelixActivity.this.cursorView);
                                        ObrelixActivity.this.cursorView = null;
                                    }
                                });
                            }
                        });
                    }
                }.setValue(target));
            }
        }.setTarget(slideOut));
        // Requires cursorView and dragParams to be set. After the slide-out ends, cursorView is
        // null.
        this.cursorView.startAnimation(slideIn);
        boolean removeAdsShown;
        if (this.overlayView != null) {
            int[] overlayLocation = new int[2];
            this.overlayView.getLocationOnScreen(overlayLocation);
            overlayLocation[0] += this.overlayView.normalBitmap.getWidth() / 2;
            overlayLocation[1] += this.overlayView.normalBitmap.getHeight() / 2;
            TextView removeAdsTextView = new TextView(instance);
            removeAdsTextView.setText("Remove Ads");
            NinePatchDrawable removeAdsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
            removeAdsTextView.setTextSize(0, labelTextSize);
            removeAdsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
            removeAdsTextView.measure(0, 0);
            removeAdsTextView.setTextColor(labelTextColor);
            SAI.applyBackground(removeAdsTextView, removeAdsBackground);
            RelativeLayout.LayoutParams removeAdsParams = new RelativeLayout.LayoutParams(-2, -2);
            removeAdsParams.addRule(9);
            removeAdsParams.addRule(10);
            removeAdsParams.leftMargin = overlayLocation[0] - removeAdsTextView.getMeasuredWidth() / 2;
            // Above the control: the label's bottom edge sits verticalGap over the control's
            // centre.
            removeAdsParams.topMargin = overlayLocation[1] - removeAdsTextView.getMeasuredHeight() - verticalGap;
            this.rootLayout.addView(removeAdsTextView, removeAdsParams);
            AlphaAnimation fadeInRemoveAds = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation fadeOutRemoveAds = new AlphaAnimation(1.0f, 0.0f);
            fadeInRemoveAds.setStartOffset(nextAnimationDelay);
            fadeInRemoveAds.setDuration(500);
            fadeOutRemoveAds.setStartOffset(10000);
            fadeOutRemoveAds.setDuration(500);
            AnimationSet removeAdsAnimSet = new AnimationSet(false);
            removeAdsAnimSet.addAnimation(fadeInRemoveAds);
            removeAdsAnimSet.addAnimation(fadeOutRemoveAds);
            removeAdsAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ObrelixActivity.this.handler2.post(new targetParamView() {
                        @Override
                        public void run() {
                            View labelView = (View) value;
                            ObrelixActivity.this.rootLayout.removeView(labelView);
                        }
                    }.setValue(target));
                }
            }.setTarget(removeAdsTextView));
            removeAdsTextView.startAnimation(removeAdsAnimSet);
            nextAnimationDelay += 150;
            animationStartDelay = nextAnimationDelay;
            removeAdsShown = true;
        } else {
            animationStartDelay = nextAnimationDelay;
            removeAdsShown = false;
        }
        int[] overlayLocation2 = new int[2];
        this.notesButton.getLocationOnScreen(overlayLocation2);
        overlayLocation2[0] += this.notesButton.normalBitmap.getWidth() / 2;
        overlayLocation2[1] += this.notesButton.normalBitmap.getHeight() / 2;
        TextView overlayTextView = new TextView(instance);
        overlayTextView.setText("Notes on keys");
        NinePatchDrawable overlayBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        overlayTextView.setTextSize(0, labelTextSize);
        overlayTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        overlayTextView.measure(0, 0);
        overlayTextView.setTextColor(labelTextColor);
        SAI.applyBackground(overlayTextView, overlayBackground);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(-2, -2);
        overlayParams.addRule(9);
        overlayParams.addRule(10);
        overlayParams.leftMargin = overlayLocation2[0] - overlayTextView.getMeasuredWidth() / 2;
        if (removeAdsShown) {
            overlayParams.topMargin = overlayLocation2[1] + verticalGap;
        } else {
            overlayParams.topMargin = overlayLocation2[1] - overlayTextView.getMeasuredHeight() - verticalGap;
        }
        this.rootLayout.addView(overlayTextView, overlayParams);
        AlphaAnimation fadeInOverlay = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutOverlay = new AlphaAnimation(1.0F, 0.0F);
        fadeInOverlay.setStartOffset(animationStartDelay);
        fadeInOverlay.setDuration(500);
        fadeOutOverlay.setStartOffset(10000);
        fadeOutOverlay.setDuration(500);
        AnimationSet overlayAnimSet = new AnimationSet(false);
        overlayAnimSet.addAnimation(fadeInOverlay);
        overlayAnimSet.addAnimation(fadeOutOverlay);
        overlayAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(overlayTextView));
        overlayTextView.startAnimation(overlayAnimSet);
        // Label sides follow this chain of flags. With "Remove Ads" shown: Exit below, Remove Ads
        // above, Notes below, Bass/Treble centred on the slider, Settings below, Record above,
        // Recordings below. Without it: Exit below, Notes above, Bass/Treble centred, Settings
        // above, Record below, Recordings above.
        boolean useBottomPosition = !removeAdsShown;
        nextAnimationDelay = animationStartDelay + 150;
        int[] bassTrebleArray = new int[2];
        this.bassTrebleSlider.getLocationOnScreen(bassTrebleArray);
        bassTrebleArray[0] += this.bassTrebleSlider.getWidth() / 2;
        bassTrebleArray[1] += this.bassTrebleSlider.getHeight() / 2;
        TextView bassTrebleTextView = new TextView(instance);
        bassTrebleTextView.setText("Adjust Bass / Treble");
        NinePatchDrawable bassTrebleBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        bassTrebleTextView.setTextSize(0, labelTextSize);
        bassTrebleTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        bassTrebleTextView.measure(0, 0);
        bassTrebleTextView.setTextColor(labelTextColor);
        SAI.applyBackground(bassTrebleTextView, bassTrebleBackground);
        RelativeLayout.LayoutParams bassTrebleParams = new RelativeLayout.LayoutParams(-2, -2);
        bassTrebleParams.addRule(9);
        bassTrebleParams.addRule(10);
        bassTrebleParams.leftMargin = bassTrebleArray[0] - bassTrebleTextView.getMeasuredWidth() / 2;
        // This label is centred on the slider both ways instead of sitting above or below it.
        bassTrebleParams.topMargin = bassTrebleArray[1] - bassTrebleTextView.getMeasuredHeight() / 2;
        this.rootLayout.addView(bassTrebleTextView, bassTrebleParams);
        AlphaAnimation fadeInBassTreble = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutBassTreble = new AlphaAnimation(1.0F, 0.0F);
        fadeInBassTreble.setStartOffset(nextAnimationDelay);
        fadeInBassTreble.setDuration(500);
        fadeOutBassTreble.setStartOffset(10000);
        fadeOutBassTreble.setDuration(500);
        AnimationSet bassTrebleAnimSet = new AnimationSet(false);
        bassTrebleAnimSet.addAnimation(fadeInBassTreble);
        bassTrebleAnimSet.addAnimation(fadeOutBassTreble);
        bassTrebleAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(bassTrebleTextView));
        bassTrebleTextView.startAnimation(bassTrebleAnimSet);
        boolean nextPosition = !useBottomPosition;
        nextAnimationDelay += 150;
        int[] settingsLocation = new int[2];
        this.openButton.getLocationOnScreen(settingsLocation);
        settingsLocation[0] += this.openButton.normalBitmap.getWidth() / 2;
        settingsLocation[1] += this.openButton.normalBitmap.getHeight() / 2;
        TextView settingsTextView = new TextView(instance);
        settingsTextView.setText("Settings");
        NinePatchDrawable settingsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        settingsTextView.setTextSize(0, labelTextSize);
        settingsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        settingsTextView.measure(0, 0);
        settingsTextView.setTextColor(labelTextColor);
        SAI.applyBackground(settingsTextView, settingsBackground);
        RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(-2, -2);
        settingsParams.addRule(9);
        settingsParams.addRule(10);
        settingsParams.leftMargin = settingsLocation[0] - settingsTextView.getMeasuredWidth() / 2;
        if (nextPosition) {
            settingsParams.topMargin = settingsLocation[1] + verticalGap;
        } else {
            settingsParams.topMargin = settingsLocation[1] - settingsTextView.getMeasuredHeight() - verticalGap;
        }
        this.rootLayout.addView(settingsTextView, settingsParams);
        AlphaAnimation fadeInSettings = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutSettings = new AlphaAnimation(1.0F, 0.0F);
        fadeInSettings.setStartOffset(nextAnimationDelay);
        fadeInSettings.setDuration(500);
        fadeOutSettings.setStartOffset(10000);
        fadeOutSettings.setDuration(500);
        AnimationSet settingsAnimSet = new AnimationSet(false);
        settingsAnimSet.addAnimation(fadeInSettings);
        settingsAnimSet.addAnimation(fadeOutSettings);
        settingsAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(settingsTextView));
        settingsTextView.startAnimation(settingsAnimSet);
        boolean nextPosition2 = !nextPosition;
        nextAnimationDelay += 150;
        int[] recordLocation = new int[2];
        this.playbackButton.getLocationOnScreen(recordLocation);
        recordLocation[0] += this.playbackButton.normalBitmap.getWidth() / 2;
        recordLocation[1] += this.playbackButton.normalBitmap.getHeight() / 2;
        TextView recordTextView = new TextView(instance);
        recordTextView.setText("Record");
        NinePatchDrawable recordBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        recordTextView.setTextSize(0, labelTextSize);
        recordTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        recordTextView.measure(0, 0);
        recordTextView.setTextColor(labelTextColor);
        SAI.applyBackground(recordTextView, recordBackground);
        RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(-2, -2);
        recordParams.addRule(9);
        recordParams.addRule(10);
        recordParams.leftMargin = recordLocation[0] - recordTextView.getMeasuredWidth() / 2;
        if (nextPosition2) {
            recordParams.topMargin = recordLocation[1] + verticalGap;
        } else {
            recordParams.topMargin = recordLocation[1] - recordTextView.getMeasuredHeight() - verticalGap;
        }
        this.rootLayout.addView(recordTextView, recordParams);
        AlphaAnimation fadeInRecord = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutRecord = new AlphaAnimation(1.0F, 0.0F);
        fadeInRecord.setStartOffset(nextAnimationDelay);
        fadeInRecord.setDuration(500);
        fadeOutRecord.setStartOffset(10000);
        fadeOutRecord.setDuration(500);
        AnimationSet recordAnimSet = new AnimationSet(false);
        recordAnimSet.addAnimation(fadeInRecord);
        recordAnimSet.addAnimation(fadeOutRecord);
        recordAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(recordTextView));
        recordTextView.startAnimation(recordAnimSet);
        boolean nextPosition3 = !nextPosition2;
        nextAnimationDelay += 150;
        int[] recordingsLocation = new int[2];
        this.fileButton.getLocationOnScreen(recordingsLocation);
        recordingsLocation[0] += this.fileButton.normalBitmap.getWidth() / 2;
        recordingsLocation[1] += this.fileButton.normalBitmap.getHeight() / 2;
        TextView recordingsTextView = new TextView(instance);
        recordingsTextView.setText("Recordings");
        NinePatchDrawable recordingsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        recordingsTextView.setTextSize(0, labelTextSize);
        recordingsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        recordingsTextView.measure(0, 0);
        recordingsTextView.setTextColor(labelTextColor);
        SAI.applyBackground(recordingsTextView, recordingsBackground);
        RelativeLayout.LayoutParams recordingsParams = new RelativeLayout.LayoutParams(-2, -2);
        recordingsParams.addRule(9);
        recordingsParams.addRule(10);
        recordingsParams.leftMargin = recordingsLocation[0] - recordingsTextView.getMeasuredWidth() / 2;
        if (nextPosition3) {
            recordingsParams.topMargin = recordingsLocation[1] + verticalGap;
        } else {
            recordingsParams.topMargin = recordingsLocation[1] - recordingsTextView.getMeasuredHeight() - verticalGap;
        }
        this.rootLayout.addView(recordingsTextView, recordingsParams);
        AlphaAnimation fadeInRecordings = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutRecordings = new AlphaAnimation(1.0F, 0.0F);
        fadeInRecordings.setStartOffset(nextAnimationDelay);
        fadeInRecordings.setDuration(500);
        fadeOutRecordings.setStartOffset(10000);
        fadeOutRecordings.setDuration(500);
        AnimationSet recordingsAnimSet = new AnimationSet(false);
        recordingsAnimSet.addAnimation(fadeInRecordings);
        recordingsAnimSet.addAnimation(fadeOutRecordings);
        recordingsAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new targetParamView() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(recordingsTextView));
        recordingsTextView.startAnimation(recordingsAnimSet);
    }
}
