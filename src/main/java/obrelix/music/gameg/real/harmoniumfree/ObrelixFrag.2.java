/*
 * Turns touches on a piano keyboard view into a per-key pressed array, then hands it to the
 * instrument through updateKeys; it also drags the keyboard sideways, drives a scale-shift slider,
 * labels MIDI devices, toggles extra controls, selects drones and sets tanpura tuning. In
 * onKeysTouch, the pressed flags are cleared and rebuilt on every event from the current pointers,
 * the latched keys in heldKeys, and the scale filter. Touch state is shared across events:
 * pointerStartX holds each pointer's start X for dragging, and pointerKeys holds the last key each
 * pointer hit in hold mode. The drag math relies on minKeysMargin, maxKeysMargin, keyWidth,
 * keysWidth and scrollbarWidth being set before any touch arrives.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.SharedPreferences;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.ButtonView;
import unnamed.DisplayScale;
import unnamed.DroneItem;
import unnamed.HarmoniumTask;
import unnamed.MenuHeading;
import unnamed.PianoKey;
import unnamed.StringUtils;
import unnamed.Toaster;

// Keyboard view: MIDI device naming, touch handling for keys, scale changer,
// drones and the hide-controls button, and tanpura tuning.
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    public static final DisplayScale displayScale;
    /**
     * Set only while dragging, to (margin - keysWidth / 2 - maxKeysMargin) / keyWidth, where
     * keysWidth / 2 is integer division; for example margin 120, keysWidth 1000, maxKeysMargin 120
     * and keyWidth 50 give -10.
     */
    public float keysScrollPosition;
    /**
     * Left margin of the keys layout, kept within minKeysMargin to maxKeysMargin after each drag
     * step.
     */
    public int keysLeftMargin;
    /**
     * Set true whenever a drag moves the keys by a non-zero amount.
     */
    public boolean keysMoved;
    public MenuHeading heading;
    /**
     * Width in pixels of one white key slot; touch X divided by it gives a fractional white key
     * index.
     */
    public int keyWidth;
    public RelativeLayout keysRoot;
    public LinearLayout bottomBar;
    /**
     * Touches with Y above this line are tested against black keys first, then fall back to the
     * white key below.
     */
    public int blackKeyHeight;
    public int keyOffset;
    public LinearLayout.LayoutParams bottomParams;
    public ButtonView leftButton;
    public LinearLayout.LayoutParams topParams;
    public ButtonView rightButton;
    public MidiManager.DeviceCallback midiDeviceCallback;
    public Instrument obrelixInstrument;
    /**
     * Makes the three-finger gesture toast appear only once.
     */
    public boolean gestureWarningShown;
    public Instrument tanpuraInstrument;
    public long lastTapTime;
    public int popupX;
    public int popupY;
    /**
     * When true, touching a key toggles it in heldKeys instead of pressing it only while touched.
     */
    public boolean holdMode;
    public LinearLayout topBar;
    public LinearLayout navBar;
    public int scrollbarWidth;
    public LinearLayout bottomPanel;
    public LinearLayout leftAidContainer;
    public int keysWidth;
    public int minKeysMargin;
    /**
     * When true, pressed keys whose note is not in getScaleArray are released before updateKeys.
     */
    public boolean scaleFilterEnabled;
    public LinearLayout midiKeysLayout;
    public int maxKeysMargin;
    public int octaveCount = 9;
    public int keyCount = 88;
    public final Object lock = new Object();
    /**
     * PianoKey items indexed by white slot; a touch at slot i reads element i, so the list order
     * must follow the screen.
     */
    public ArrayList whiteKeys = new ArrayList<>();
    /**
     * Scanned in order, stopping at the first key whose touch end is past the touch index, so this
     * list must be sorted by touch range.
     */
    public ArrayList blackKeys = new ArrayList<>();
    public ArrayList allKeys = new ArrayList<>();
    public final DisplayScale scaleInfo;
    public final ArrayList droneItems;
    public final ObrelixActivity activity;
    public final SAI app;
    public Handler releaseHandler;
    public final Handler mainHandler;
    /**
     * Maps a pointer id to the Float X where that pointer's drag is measured from.
     */
    public HashMap pointerStartX;
    public int[] noteMap;
    public int[] keyMap;
    /**
     * Indexed directly by pointer id, so its length must exceed any id the events deliver; -1
     * means the pointer has not hit a key since going down.
     */
    public final int[] pointerKeys;
    /**
     * Integer key positions latched in hold mode, oldest first; at most six are kept after each
     * event.
     */
    public final ArrayList heldKeys;
    /**
     * Posted 1500 ms after the last single finger lifts, and cancelled again by any new
     * single-finger down.
     */
    public Runnable releaseRunnable;

    /**
     * With no "name" property the label is "#" + id + " - manufacturer, product", for example "#3
     * - maker, product"; a port suffix is added only when the device has more than one output port
     * and a port is given.
     */
    public static String describeDevice(MidiDeviceInfo info, MidiDeviceInfo.PortInfo portInfo) {
        StringBuilder builder = new StringBuilder();
        String name = info.getProperties().getString("name");
        if (name == null) {
            String makerAndProduct = info.getProperties().getString("manufacturer") + ", " + info.getProperties().getString("product");
            builder.append("#" + info.getId());
            builder.append(" - ");
            builder.append(makerAndProduct);
        } else {
            builder.append(name);
        }
        if (info.getOutputPortCount() > 1 && portInfo != null) {
            builder.append(" - " + portInfo.getPortNumber() + " " + portInfo.getName());
        }
        return builder.toString();
    }

    /**
     * Preference order is serial number, then name, then manufacturer joined to product with a
     * comma.
     */
    public static String deviceKey(MidiDeviceInfo info) {
        String serial = info.getProperties().getString("serial_number");
        if (serial != null) {
            return serial;
        }
        String name = info.getProperties().getString("name");
        if (name != null) {
            return name;
        }
        return info.getProperties().getString("manufacturer") + ", " + info.getProperties().getString("product");
    }

    /**
     * Down shows the button pressed for the state it would switch to; up toggles only if the
     * finger is still inside the view; cancel restores the current state; other actions are
     * ignored.
     */
    public static final void onHideControlsTouch(ObrelixFrag frag, View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    return;
                }
                frag.getBtnHideControls().setPress(frag.getObrelix().controlsHidden);
                return;
            }
            if (Utils.Companion.isTouchInside(view, event)) {
                frag.getObrelix().controlsHidden = !frag.getObrelix().controlsHidden;
                frag.setHideControls(frag.getObrelix().controlsHidden);
            }
            frag.getBtnHideControls().setPress(frag.getObrelix().controlsHidden);
            return;
        }
        frag.getBtnHideControls().setPress(!frag.getObrelix().controlsHidden);
    }

    /**
     * Hiding swaps the small and big background views; showing restores the controls, but the
     * modes button only when SAI.modesEnabled, otherwise it keeps its previous visibility.
     */
    private final void setHideControls(boolean hide) {
        if (hide) {
            getBtnDragKeys().setVisibility(View.GONE);
            getScrollBarNumbersOut().setVisibility(View.GONE);
            getKeysscrollbar().setVisibility(View.GONE);
            getZoomin().setVisibility(View.GONE);
            getZoomout().setVisibility(View.GONE);
            getBtnFullscreenKeys().setVisibility(View.GONE);
            getBtntabla().setVisibility(View.GONE);
            getBtntanpura().setVisibility(View.GONE);
            getBtnmodes().setVisibility(View.GONE);
            getHbg().setVisibility(View.GONE);
            getHbgbig().setVisibility(View.VISIBLE);
            return;
        }
        getBtnDragKeys().setVisibility(View.VISIBLE);
        getScrollBarNumbersOut().setVisibility(View.VISIBLE);
        getKeysscrollbar().setVisibility(View.VISIBLE);
        getZoomin().setVisibility(View.VISIBLE);
        getZoomout().setVisibility(View.VISIBLE);
        getBtnFullscreenKeys().setVisibility(View.VISIBLE);
        getBtntabla().setVisibility(View.VISIBLE);
        getBtntanpura().setVisibility(View.VISIBLE);
        if (SAI.modesEnabled) {
            getBtnmodes().setVisibility(View.VISIBLE);
        }
        getHbg().setVisibility(View.VISIBLE);
        getHbgbig().setVisibility(View.GONE);
    }

    /**
     * A null or empty string hides the text view; anything else shows it with that text.
     */
    private final void setModesText(String s) {
        if (s != null && s.length() != 0) {
            if (getModesTxt().getVisibility() != View.VISIBLE) {
                getModesTxt().setVisibility(View.VISIBLE);
            }
            getModesTxt().setText(s);
            return;
        }
        getModesTxt().setVisibility(View.GONE);
    }

    /**
     * Places the knob the given number of steps from center, each step 277 * scale / 6 px.
     * Example: scale 1 and steps = 3 give 138.5 px right of center. The text shows only the
     * magnitude, so the sign shows only by position. Reset is visible only when steps is not 0.
     */
    private final void setScaleChanger(int steps) {
        int absValue = steps < 0 ? -steps : steps;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getScalechanger().getLayoutParams();
        RelativeLayout.LayoutParams knobParams = (RelativeLayout.LayoutParams) getScalechangerKnob().getLayoutParams();
        knobParams.leftMargin = (int) (steps / 6.0F * (277.0F * displayScale.scale) + (params.width / 2.0F - knobParams.width / 2.0F));
        getScalechangerKnob().setText(String.valueOf(absValue));
        getScalechangerKnob().requestLayout();
        if (steps != 0) {
            getScReset().setVisibility(View.VISIBLE);
            return;
        }
        getScReset().setVisibility(View.GONE);
    }

    /**
     * Each call rebuilds the pressed flags from scratch, so a key stays sounding only while some
     * pointer, or the held list, keeps marking it on every event.
     */
    public static final void onKeysTouch(ObrelixFrag frag, MotionEvent event) {
        Obrelix obrelix = frag.getObrelix();
        int[] pointerKeys = frag.pointerKeys;
        ArrayList heldKeys = frag.heldKeys;
        int length = obrelix.getKeysPressed().length;
        for (int k = 0; k < length; k++) {
            frag.getObrelix().getKeysPressed()[k] = false;
        }
        int pointerCount = event.getPointerCount();
        // At most ten pointers are read, matching the ten slots the key and hold logic is sized
        // for.
        if (pointerCount > 10) {
            pointerCount = 10;
        }
        // non-zero while the current move may drag the keyboard
        int dragKeys;
        if (pointerCount > 0) {
            int actionMasked;
            int actionIndex;
            if (pointerCount > 1) {
                actionMasked = event.getActionMasked();
                // The lifting pointer's index goes into actionIndex, so the loop below skips it
                // and its key is released right away.
                if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    actionIndex = event.getActionIndex();
                    dragKeys = 0;
                } else {
                    dragKeys = 1;
                    actionIndex = -1;
                }
                // A new finger records its start X, and in hold mode forgets its last key so its
                // first key toggles; down events never drag.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    int downIndex = event.getActionIndex();
                    frag.pointerStartX.put(event.getPointerId(downIndex), event.getX(downIndex));
                    if (frag.holdMode) {
                        pointerKeys[event.getPointerId(downIndex)] = -1;
                    }
                    dragKeys = 0;
                }
                if (actionMasked == MotionEvent.ACTION_CANCEL) {
                    actionIndex = event.getActionIndex();
                    // Shown once, when the first of three pointers is cancelled, which is how a
                    // system three-finger gesture shows up here.
                    if (actionIndex == 0 && pointerCount == 3 && !frag.gestureWarningShown) {
                        frag.gestureWarningShown = true;
                        try {
                            Toaster.show("3 Finger Screenshot may be Enabled\nPlease disable all 3 Finger Gestures for 3+ finger support",
                                    frag.getMainLayout(), frag.popupX, frag.popupY, true, frag.mainHandler);
                        } catch (Exception e1) {}
                    }
                }
            } else {
                actionMasked = event.getAction();
                // The only pointer is lifting; index 0 is skipped so nothing stays pressed, and
                // the release task is restarted for 1500 ms.
                if (actionMasked == MotionEvent.ACTION_UP) {
                    frag.releaseHandler.removeCallbacks(frag.releaseRunnable);
                    frag.releaseHandler.postDelayed(frag.releaseRunnable, 1500L);
                    actionIndex = 0;
                    dragKeys = 0;
                } else {
                    dragKeys = 1;
                    actionIndex = -1;
                }
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    frag.releaseHandler.removeCallbacks(frag.releaseRunnable);
                    frag.pointerStartX.put(event.getPointerId(0), event.getX());
                    if (frag.holdMode) {
                        pointerKeys[event.getPointerId(0)] = -1;
                    }
                    dragKeys = 0;
                }
            }
            // A cancel leaves every flag cleared, so all keys go up.
            if (actionMasked != MotionEvent.ACTION_CANCEL) {
                float shift;
                // Only moves drag the keys; delta is how far the first pointer has moved from its
                // recorded start X.
                if (frag.getObrelix().keysScrollable && dragKeys != 0) {
                    float firstX = event.getX(0);
                    Float startX = (Float) frag.pointerStartX.get(event.getPointerId(0));
                    if (startX != null) {
                        int delta = (int) (firstX - startX);
                        if (delta != 0) {
                            frag.keysMoved = true;
                            // Example: margin 100 and delta 30 give 130, which with a maximum of
                            // 120 is clamped to 120.
                            int margin = frag.keysLeftMargin + delta;
                            frag.keysLeftMargin = margin;
                            // The raw, unclamped delta is also subtracted from every pointer X
                            // below, so hit testing uses key positions from before this move.
                            shift = delta;
                            int minMargin = frag.minKeysMargin;
                            if (margin < minMargin) {
                                frag.keysLeftMargin = minMargin;
                                margin = minMargin;
                            }
                            int maxMargin = frag.maxKeysMargin;
                            if (margin > maxMargin) {
                                frag.keysLeftMargin = maxMargin;
                                margin = maxMargin;
                            }
                            frag.keysScrollPosition = (float) (margin - frag.keysWidth / 2 - maxMargin) / frag.keyWidth;
                            // The fraction is 0 at the maximum margin and 1 at the minimum; for
                            // example min -880, max 120 and margin -880 give 1, putting the thumb
                            // at the right end.
                            float fraction = 1.0F - (float) (margin - minMargin) / (maxMargin - minMargin);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frag.getKeysscrollthumb().getLayoutParams();
                            // When the keys cannot move, the thumb stays at 0.
                            if (frag.maxKeysMargin - frag.minKeysMargin > 0) {
                                params.leftMargin = (int) ((frag.scrollbarWidth - frag.getHres().scrollThumb.getWidth()) * fraction);
                            } else {
                                params.leftMargin = 0;
                            }
                            ((RelativeLayout.LayoutParams) frag.getKeysLayout().getLayoutParams()).leftMargin = frag.keysLeftMargin;
                            frag.getKeysscrollthumb().requestLayout();
                            frag.getKeysLayout().requestLayout();
                        } else {
                            shift = 0.0F;
                        }
                    } else {
                        shift = 0.0F;
                    }
                } else {
                    shift = 0.0F;
                }
                for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                    if (pointerIndex != actionIndex) {
                        int pointerId = event.getPointerId(pointerIndex);
                        float x = event.getX(pointerIndex) - shift;
                        float y = event.getY(pointerIndex);
                        // Example: keyWidth 50 and x 135 give keyIndex 2.7 and white slot 2.
                        float keyIndex = x / frag.keyWidth;
                        int whiteIndex = (int) keyIndex;
                        if (whiteIndex >= 0 && whiteIndex < frag.whiteKeys.size()) {
                            if (y < frag.blackKeyHeight) {
                                int size = frag.blackKeys.size();
                                int blackIndex = 0;
                                int keyPosition;
                                // Finds the first black key whose touch end is past keyIndex;
                                // keyIndex 2.7 with range 2.6 to 3.4 picks it, while a start above
                                // 2.7 gives -1 and falls through to the white key.
                                while (true) {
                                    if (blackIndex < size) {
                                        PianoKey blackKey = (PianoKey) frag.blackKeys.get(blackIndex);
                                        if (!(keyIndex < blackKey.getTouchIndexEnd())) {
                                            blackIndex++;
                                            continue;
                                        }
                                        if (keyIndex >= blackKey.getTouchIndexStart()) {
                                            keyPosition = blackKey.getKeyPosition();
                                            break;
                                        }
                                    }
                                    keyPosition = -1;
                                    break;
                                }
                                // Normal mode just marks the black key, or the white key under it
                                // when no black key matches.
                                if (!frag.holdMode) {
                                    if (keyPosition >= 0) {
                                        frag.getObrelix().getKeysPressed()[keyPosition] = true;
                                        continue;
                                    }
                                    PianoKey whiteKey = (PianoKey) frag.whiteKeys.get(whiteIndex);
                                    if (whiteKey.getKeyPosition() >= 0) {
                                        frag.getObrelix().getKeysPressed()[whiteKey.getKeyPosition()] = true;
                                    }
                                    continue;
                                }
                                if (keyPosition >= 0) {
                                    // A pointer toggles a key only on entering a key different
                                    // from its last one, so resting on a key does not flip it
                                    // again and sliding across keys toggles each key once.
                                    if (pointerKeys[pointerId] != keyPosition) {
                                        pointerKeys[pointerId] = keyPosition;
                                        int indexOf = heldKeys.indexOf(keyPosition);
                                        if (indexOf == -1) {
                                            heldKeys.add(Integer.valueOf(keyPosition));
                                            continue;
                                        }
                                        heldKeys.remove(indexOf);
                                    }
                                    continue;
                                }
                                PianoKey whiteKey = (PianoKey) frag.whiteKeys.get(whiteIndex);
                                // Same toggle rule for the white key under the upper zone, when no
                                // black key was hit.
                                if (whiteKey.getKeyPosition() >= 0 && pointerKeys[pointerId] != whiteKey.getKeyPosition()) {
                                    pointerKeys[pointerId] = whiteKey.getKeyPosition();
                                    int indexOf = heldKeys.indexOf(whiteKey.getKeyPosition());
                                    if (indexOf == -1) {
                                        heldKeys.add(Integer.valueOf(whiteKey.getKeyPosition()));
                                        continue;
                                    }
                                    heldKeys.remove(indexOf);
                                }
                                continue;
                            }
                            // Lower zone: only white keys can be hit here.
                            PianoKey whiteKey = (PianoKey) frag.whiteKeys.get(whiteIndex);
                            if (whiteKey.getKeyPosition() >= 0) {
                                if (!frag.holdMode) {
                                    frag.getObrelix().getKeysPressed()[whiteKey.getKeyPosition()] = true;
                                } else if (pointerKeys[pointerId] != whiteKey.getKeyPosition()) {
                                    pointerKeys[pointerId] = whiteKey.getKeyPosition();
                                    int indexOf = heldKeys.indexOf(whiteKey.getKeyPosition());
                                    if (indexOf == -1) {
                                        heldKeys.add(Integer.valueOf(whiteKey.getKeyPosition()));
                                    } else {
                                        heldKeys.remove(indexOf);
                                    }
                                }
                            }
                        }
                    }
                }
                if (frag.holdMode) {
                    // Beyond six latched keys the oldest are dropped first, for example a seventh
                    // toggle removes the first key added.
                    while (heldKeys.size() > 6) {
                        heldKeys.remove(0);
                    }
                    // Latched keys are marked after the pointer loop, so they sound even with no
                    // finger on them.
                    Iterator iterator = heldKeys.iterator();
                    while (iterator.hasNext()) {
                        int heldKey = ((Number) iterator.next()).intValue();
                        frag.getObrelix().getKeysPressed()[heldKey] = true;
                    }
                }
                if (frag.scaleFilterEnabled) {
                    // release keys whose note is outside the selected scale
                    int[] scaleArray = frag.getScaleArray();
                    int count = frag.getObrelix().getKeysPressed().length;
                    for (int k = 0; k < count; k++) {
                        if (frag.getObrelix().getKeysPressed()[k]) {
                            // Key index 0 is taken as note 0 of the scale array; for example key
                            // 14 gives note 2 and is released when 2 is not listed. heldKeys
                            // itself is left unchanged.
                            int note = k % 12;
                            int outOfScale = 1;
                            for (int scaleNote : scaleArray) {
                                if (note == scaleNote) {
                                    outOfScale = 0;
                                }
                            }
                            if (outOfScale != 0) {
                                frag.getObrelix().getKeysPressed()[k] = false;
                            }
                        }
                    }
                }
            }
        } else {
            dragKeys = 1;
        }
        // Re-bases every other pointer's start X so its offset from the lead pointer's start
        // matches its current offset from the lead, so whichever pointer becomes index 0 later
        // drags without a jump.
        if (frag.getObrelix().keysScrollable && dragKeys != 0) {
            float leadStartX = ((Number) frag.pointerStartX.get(event.getPointerId(0))).floatValue();
            for (int pointerIndex = 1; pointerIndex < pointerCount; pointerIndex++) {
                frag.pointerStartX.put(event.getPointerId(pointerIndex), event.getX(pointerIndex) + leadStartX - event.getX(0));
            }
        }
        // Applies the rebuilt flags to the instrument; this also runs after a cancel, so the
        // cleared state takes effect.
        frag.getObrelix().updateKeys();
    }

    public static final void onScaleChangerTouch(ObrelixFrag frag, View view, MotionEvent event) {
        // Keeps the enclosing scroll view from taking over the gesture while the knob is being
        // dragged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            frag.getMenuSv().requestDisallowInterceptTouchEvent(true);
        }
        float range = 277.0F * displayScale.scale;
        // Offset from center in steps of range / 6; for example scale 1, width 600 and X 438.5
        // give 138.5 / 277 × 6 = 3. Math.rint rounds halves to even, so 0.5 gives 0.
        int shift = (int) (float) Math.rint((event.getX() - view.getWidth() / 2.0F) / range * 6.0F);
        if (shift < -6) {
            shift = -6;
        }
        if (shift > 6) {
            shift = 6;
        }
        // The knob, the stored shift and the posted task change only when the rounded step
        // changes, not on every move.
        if (frag.getObrelix().scaleShift != shift) {
            frag.setScaleChanger(shift);
            frag.getObrelix().scaleShift = shift;
            frag.mainHandler.post(new HarmoniumTask(frag, 10));
        }
        // The step is applied before this check, so the lift position also counts; only up or
        // cancel saves the shift under "sc" and lets the scroll view intercept again.
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return;
        }
        frag.getMenuSv().requestDisallowInterceptTouchEvent(false);
        SharedPreferences.Editor editor = frag.app.getPrefs().edit();
        editor.putInt("sc", frag.getObrelix().scaleShift);
        editor.apply();
    }

    /**
     * Octave is note / 12 and the name uses the remainder. Example: note 50 gives octave 4, name
     * index 2. Only when activate is set does it play, press the button and save the note under
     * "dni" + index; a failed drone refresh is ignored.
     */
    public static final void onDroneSelected(ObrelixFrag frag, ArrayList list, ImageView view, int index, int note, DroneItem item, boolean activate) {
        int octave = note / 12;
        TextView txt = item.getTxt();
        // note - octave * 12 is the remainder within the octave for non-negative notes.
        StringUtils.setNoteText(noteName(note - octave * 12), octave, txt);
        if (activate) {
            // Starts the drone before the button, icon and saved preference are updated.
            frag.playDrone(index, note);
            ((ButtonView) list.get(index)).setPress(true);
            view.setImageBitmap(frag.getHres().droneOnBitmap);
            SharedPreferences.Editor editor = frag.app.getPrefs().edit();
            editor.putInt("dni" + index, note);
            editor.apply();
            try {
                frag.activity.refreshDrones();
            } catch (Exception e1) {}
        }
    }

    public static final void setTanpuraTuning(ObrelixFrag frag, int which) {
        // Maps 0 to -17, 1 to -19 and any other value to -13.
        int tuning = which != 0 ? which != 1 ? -13 : -19 : -17;
        boolean running = frag.getTanpura().running.get();
        // A running tanpura is stopped before voice 0's tuning changes and restarted with
        // start(false) afterwards, so the new value takes effect; a stopped one stays stopped.
        if (running) {
            frag.getTanpura().stop();
        }
        frag.getTanpura().voices[0].tuning = tuning;
        if (running) {
            frag.getTanpura().start(false);
        }
    }
}
