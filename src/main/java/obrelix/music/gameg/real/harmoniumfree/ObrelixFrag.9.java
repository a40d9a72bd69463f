/*
 * Holds the state of a keyboard instrument screen: the key lists and the black-key pool, the menu
 * and drone controls, the effect knobs, recording and MIDI device selection. Back presses go
 * through a fixed order: a time gate, then a stack of registered handlers, then closing the menu,
 * then dismissing an open panel, and finally the exit dialog. Stopping a recording saves the
 * recorder's events to a timestamped .mid file, offers a rename dialog and then resets the record
 * button and bars. Most view getters throw through BillingUtils.throwUninitialized when their
 * field is still null, so they may only be called after layout setup has assigned those fields.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AlertDialogBuilder;
import unnamed.AppClock;
import unnamed.BillingUtils;
import unnamed.ButtonView;
import unnamed.ChoiceDialogBuilder;
import unnamed.ConnectFramer;
import unnamed.DialogListener;
import unnamed.DisplayScale;
import unnamed.FragRunnable;
import unnamed.KnobSettings;
import unnamed.KnobView;
import unnamed.MenuHeading;
import unnamed.MenuImgBtn;
import unnamed.MenuImgBtn2;
import unnamed.MidiDialogClickListener;
import unnamed.MidiPlaybackThread;
import unnamed.MidiPortInfo;
import unnamed.MilliMidiRecorder;
import unnamed.PianoKey;
import unnamed.StringUtils;
import unnamed.TextCallback;

/**
 * Hosts the obrelix keyboard, menu, knobs and recording controls, and also receives purchase
 * updates as the billing listener.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    /**
     * Shared by every instance; its scale multiplies the 50-pixel base text size of the rename
     * dialog in stopRecording.
     */
    public static final DisplayScale displayScale;
    public MenuImgBtn btnNotes;
    public boolean checkCtxInit;
    public MenuImgBtn btnRec;
    public MenuImgBtn btnViewRecs;
    public int fillpoolIndex;
    public int menuWidth;
    public MenuImgBtn2 buySubscription;
    public MenuImgBtn2 btnShare;
    public MenuImgBtn2 btnGuide;
    public MenuHeading btnObrelixType;
    public ImageView couplerOn;
    public ImageView couplerOff;
    public RelativeLayout bottomadOut;
    public ImageView couplerText;
    public int blackKeyHeight;
    public int blackKeyWidth;
    public ImageView btnDragKeys;
    public int blackKeyTouchHeight;
    public LinearLayout blackKeysLayout;
    public AdView bottomad;
    public boolean bottomAdNotShowing;
    public AppClock guideBackPress;
    public ImageView btnMenu;
    public RelativeLayout mainLayout;
    public AudioTrack audioTrack;
    public int whiteKeyWidth;
    /**
     * Index into devicePortInfos of the port to open; chooseMidiDevice sets it to 0 when there is
     * exactly one port.
     */
    public int devicePortSelectedIndex;
    public RelativeLayout keysLayout;
    public long devicePortConnectedAtTime;
    public LinearLayout whiteKeysLayout;
    public LinearLayout.LayoutParams whiteKeyParams;
    public ButtonView btnModes;
    public LinearLayout controlsLayout;
    public LinearLayout.LayoutParams blackKeyParams;
    public ButtonView btnTanpura;
    public boolean midiConnected;
    public LinearLayout menuItemsLayout;
    public ButtonView btnTabla;
    public LinearLayout menuButtonsLayout;
    public ButtonView btnFullscreenKeys;
    /**
     * The device closed and cleared by closeMidiDevice; null when nothing is open.
     */
    public MidiDevice currentOpenDevice;
    public ButtonView btnHideControls;
    public MidiManager.DeviceCallback deviceCallBack;
    public ConnectFramer connectFramer;
    public ScrollView menuScrollView;
    /**
     * At most one pending request; releaseDecodeRequest takes it out and clears it, under the
     * instance monitor.
     */
    public DecodeRequest decodeRequest;
    public int whiteKeyHeight;
    public KnobView decayKnob;
    public MidiPlaybackThread playbackThread;
    public LinearLayout droneStackOut;
    /**
     * Set false at the start of stopRecording, before saving, so only the first of two stop calls
     * saves a file.
     */
    public boolean isRecording;
    public int whiteKeyTouchHeight;
    public boolean btnMenuIsDown;
    public KnobView bassFadeInGapKnob;
    public int centerTopFixedHeight;
    public int bottomHeight;
    /**
     * Its events list decides whether stopRecording saves anything; an empty list gives only the
     * "Nothing Recorded" message.
     */
    public MilliMidiRecorder recorder;
    public LinearLayout bottomLayout;
    public LinearLayout centerTopLayout;
    public LinearLayout centerwoodlineLayoutTop;
    public MenuImgBtn btnSettings;
    public RelativeLayout centerwoodlineLayoutBot;
    public MenuImgBtn btnExit;
    public boolean appInBg;
    public final Object lock = new Object();
    /**
     * Created with totalKeyCount as its initial capacity.
     */
    public ArrayList allKeys = new ArrayList<>(totalKeyCount);
    public ArrayList whiteKeys = new ArrayList<>();
    public ArrayList blackKeys = new ArrayList<>();
    public ArrayList activeKeys = new ArrayList<>();
    public final DisplayScale screenScale;
    public int bottomadStatus;
    public final ArrayList menuItems;
    public final ArrayList gainKnobs;
    public final Point btnMenuP1;
    public final Point btnMenuP2;
    /**
     * The MidiPortInfo entries whose names fill the device chooser, in list order, so a chosen row
     * index is also an index into this list.
     */
    public ArrayList devicePortInfos;
    /**
     * Used as a stack: handleBackPress runs the last entry and then pops it.
     */
    public final ArrayList backPress;
    /**
     * Black keys kept for reuse; getBlackKeyObject takes from the end before it builds new ones.
     */
    public final ArrayList blackKeyPool;
    public final ObrelixActivity activity;
    public final SAI sai;
    public int bottomAdVisibility;
    public int[] chordMajor;
    public int[] chordMinor;
    public int[] chordDiminished;
    public int[] chordAugmented;
    public int[] chordSuspended4ths;
    public int[] chordSuspended2nds;
    public int[] chordMajor7th;
    public int[] chordDominant7th;
    public int[] chordMinor7th;
    public int[] chordDiminished7th;
    public int[] chordHalfDiminished7th;
    public int[] chordMinorMajor7th;
    public int[] chord9th;
    public int[] chord11th;
    public int[] chord13th;
    public int[] chordMajor13th;
    public int[] chordMinor9th;
    public int[] chordMinor11th;
    public int[] chordMinor13th;
    public int[] chord69;
    public int[] chordMinor6;
    public String[] chordNames;
    public int[] majorScaleIndexes;
    public float clickScale;
    public int clickDelay;
    public int clickDuration;

    // Wakes the native decode thread if a decode request was still pending.
    public final synchronized void releaseDecodeRequest() {
        DecodeRequest decodeRequest = this.decodeRequest;
        if (decodeRequest != null) {
            this.decodeRequest = null;
            // getAndSet reads and clears the flag in one atomic step, so the notify happens at
            // most once for this request, even if another thread also clears the flag.
            if (decodeRequest.pending.getAndSet(false)) {
                iDecodeThreadNotify();
            }
        }
    }

    /**
     * The checks run in order and the first one that applies ends the call; the exit dialog shows
     * only when nothing else took the press.
     */
    public final void handleBackPress() {
        // Back presses are ignored until the shared AppClock.nextAllowedTime has passed.
        if (System.currentTimeMillis() < AppClock.nextAllowedTime) {
            return;
        }
        ArrayList backPress = this.backPress;
        if (backPress.size() > 0) {
            // The most recently registered handler consumes the back press.
            int i = backPress.size() - 1;
            ((AppClock) backPress.get(i)).run();
            // The handler that just ran may have changed the list itself, so the pop happens only
            // if index i still exists.
            if (i < backPress.size()) {
                backPress.remove(i);
            }
            return;
        }
        try {
            // The menu counts as closed once it has slid left past half its width: with menuWidth
            // 400 the limit is -200, so a translation of -400 falls through, while 0 or -150
            // counts as open.
            if (!(getMenuLayout().getTranslationX() < -menuWidth / 2)) {
                // The menu is open: close it by simulating a tap on the menu button.
                MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(),
                        System.currentTimeMillis(), 1, 0.0F, 0.0F, 0);
                getBtnMenu().dispatchTouchEvent(event);
                return;
            }
            // A true result means an open panel consumed the press, so no exit dialog is shown.
            if (dismissOpenPanel()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showExitDialog(false);
    }

    public final void stopRecording(boolean showMessages) {
        SAI sai = this.sai;
        ObrelixActivity activity = this.activity;
        try {
            boolean wasRecording = this.isRecording;
            this.isRecording = false;
            // Saving and the messages happen only if a recording was active, but the record button
            // and bars below are reset in every case.
            if (wasRecording) {
                MilliMidiRecorder recorder = this.recorder;
                if (recorder != null) {
                    if (recorder.events.size() > 0) {
                        if (showMessages) {
                            showMessage("Stopped Recording", false);
                        }
                        Calendar instance = Calendar.getInstance();
                        // MONTH is zero-based, hence the +1.
                        int month = instance.get(Calendar.MONTH) + 1;
                        int day = instance.get(Calendar.DAY_OF_MONTH);
                        int hour = instance.get(Calendar.HOUR_OF_DAY);
                        int minute = instance.get(Calendar.MINUTE);
                        int second = instance.get(Calendar.SECOND);
                        int year = instance.get(Calendar.YEAR);
                        // Values below 10 get a leading zero, so month 3 becomes "03" while 11
                        // stays 11, giving names of the form Obrelix_Rec_YYYY-MM-DD_HHhMMmSSs.
                        Object monthText = month < 10 ? "0" + month : Integer.valueOf(month);
                        Object dayText = day < 10 ? "0" + day : Integer.valueOf(day);
                        Object hourText = hour < 10 ? "0" + hour : Integer.valueOf(hour);
                        Object minuteText = minute < 10 ? "0" + minute : Integer.valueOf(minute);
                        Object secondText = second < 10 ? "0" + second : Integer.valueOf(second);
                        String recName = "Obrelix_Rec_"
                                .concat(year + "-" + monthText + "-" + dayText + "_" + hourText + "h" + minuteText + "m"
                                        + secondText + "s");
                        // The directory string and the name are joined with no separator added, so
                        // the directory text must already end with one.
                        File file = new File(sai.getRecordingsDir() + recName + ".mid");
                        try {
                            this.recorder.save(file);
                        } catch (Exception e) {
                            // Not saved: say so and offer no rename; the buttons are reset below.
                            showMessage("Error!", false);
                            showMessages = false;
                        }
                        if (showMessages) {
                            // Offer to rename the freshly saved recording.
                            Resources resources = getResources();
                            TextView view = new TextView(activity);
                            // The scaled size is shared by the directory label and the name field,
                            // so both render at the same size.
                            float textSize = 50.0F * displayScale.scale;
                            view.setText(sai.getRecordingsDir());
                            view.setTextColor(Color.WHITE);
                            // The new field is stored through setRecNameEditTxt so that later code
                            // can read the name the user typed.
                            setRecNameEditTxt(new EditText(activity));
                            getRecNameEditTxt().setSingleLine();
                            getRecNameEditTxt().setText(recName);
                            // The scaled size is in raw pixels.
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            getRecNameEditTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            LinearLayout layout = new LinearLayout(activity);
                            // The directory label sits above the name field.
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout.addView(getRecNameEditTxt(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            getRecNameEditTxt().setFocusable(true);
                            getRecNameEditTxt().setFocusableInTouchMode(true);
                            getRecNameEditTxt().requestFocus();
                            AlertDialogBuilder builder = new AlertDialogBuilder(this, 1200);
                            // The listener is given the saved name as its text, so the file
                            // written above stays linked to the dialog.
                            TextCallback callback = new DialogListener(this, 5);
                            callback.text = recName;
                            builder.setCallback(callback);
                            builder.setTitle(resources.getString(obrelix.music.gameg.real.harmoniumfree.R.string.rename));
                            builder.setView(layout);
                            builder.show();
                        }
                    } else if (showMessages) {
                        showMessage("Nothing Recorded", false);
                    }
                }
            }
            // The record button goes back to its idle bitmaps, both normal and pressed, and its
            // image is refreshed at once.
            MenuImgBtn btnRec = getBtnRec();
            Bitmap bitmap = getHres().recBitmap;
            Bitmap pressedBitmap = getHres().recPressedBitmap;
            btnRec.bitmap = bitmap;
            btnRec.pressedBitmap = pressedBitmap;
            btnRec.imageView.setImageBitmap(bitmap);
            // The top-right bar stays while the playback layout is still showing.
            getRecStopLayout().setVisibility(View.GONE);
            if (getRecPlayLayout().getVisibility() != View.VISIBLE) {
                getToprightbar().setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    /**
     * An empty device list does nothing; one port opens at once with no dialog; two or more show a
     * chooser.
     */
    public final void chooseMidiDevice() {
        if (devicePortInfos.size() > 0) {
            if (devicePortInfos.size() == 1) {
                devicePortSelectedIndex = 0;
                openSelectedMidiDevice();
                return;
            }
            Context context;
            ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(context = getContext());
            dialog.title = context.getResources().getString(obrelix.music.gameg.real.harmoniumfree.R.string.choosemididevice);
            getResources();
            int size = devicePortInfos.size();
            CharSequence[] names = new CharSequence[size];
            // The names keep list order, so the row the user picks is also the index into
            // devicePortInfos.
            for (int i = 0; i < size; i++) {
                names[i] = ((MidiPortInfo) devicePortInfos.get(i)).name;
            }
            // One listener of this class handles row selection and a second one the OK button;
            // they differ only in the integer passed to the constructor.
            MidiDialogClickListener itemListener = new MidiDialogClickListener(this, 0);
            dialog.items = names;
            dialog.itemListener = itemListener;
            MidiDialogClickListener okListener = new MidiDialogClickListener(this, 1);
            dialog.positiveText = dialog.context.getResources().getString(android.R.string.ok);
            dialog.positiveListener = okListener;
            dialog.show();
        }
    }

    // Stores knob values that differ from their defaults; default values are removed.
    public final void saveKnobSettings(KnobSettings settings) {
        // Each knob is compared exactly against its default float: khs, kbt and krg against 0, kts
        // against 3.5, bfig against 0.041 and krd against the decay knob's centre value.
        float highshelf = getHighshelfknob().getCurVal();
        if (highshelf == 0.0F) {
            settings.values.remove("khs");
        } else {
            settings.values.put("khs", String.valueOf(getHighshelfknob().getCurVal()));
        }
        float mf = getMfknob().getCurVal();
        if (mf == 0.0F) {
            settings.values.remove("kbt");
        } else {
            settings.values.put("kbt", String.valueOf(getMfknob().getCurVal()));
        }
        float reverb = getReverbknob().getCurVal();
        if (reverb == 0.0F) {
            settings.values.remove("krg");
        } else {
            settings.values.put("krg", String.valueOf(getReverbknob().getCurVal()));
        }
        float tuning = getTuningknob().getCurVal();
        if (tuning == 3.5F) {
            settings.values.remove("kts");
        } else {
            settings.values.put("kts", String.valueOf(getTuningknob().getCurVal()));
        }
        float decay = getDecayknob().getCurVal();
        float decayCenter = getDecayknob().getCenterVal();
        // The decay default is the knob's own centre value, not a fixed constant, so changing the
        // knob's centre changes when krd is saved.
        if (decay == decayCenter) {
            settings.values.remove("krd");
        } else {
            // Decay is the only setting stored after conversion through
            // Utils.Companion.toDecayValue; the others are stored as the raw knob value.
            settings.values.put("krd", String.valueOf(Utils.Companion.toDecayValue(getDecayknob().getCurVal())));
        }
        float bassFadeInGap = getBassfadeingap().getCurVal();
        if (bassFadeInGap == 0.041F) {
            settings.values.remove("bfig");
        } else {
            settings.values.put("bfig", String.valueOf(getBassfadeingap().getCurVal()));
        }
        ArrayList gainKnobs = this.gainKnobs;
        int size = gainKnobs.size();
        // One entry per gain knob, keyed by its index in gainKnobs, so reordering that list
        // changes which key each knob uses.
        for (int i = 0; i < size; i++) {
            float gain = ((KnobView) gainKnobs.get(i)).getCurVal();
            if (gain == 0.0F) {
                settings.values.remove("rg" + i);
            } else {
                settings.values.put(StringUtils.withPrefix(i, "rg"), String.valueOf(((KnobView) gainKnobs.get(i)).getCurVal()));
            }
        }
    }

    public final void closeMidiDevice() {
        try {
            // If close throws, the assignment to null after it is skipped, but the flag reset and
            // the post below still run.
            MidiDevice device = this.currentOpenDevice;
            if (device != null) {
                device.close();
            }
            this.currentOpenDevice = null;
        } catch (Exception e) {}
        midiConnected = false;
        // The runnable is posted to this view's handler, so its follow-up work runs on the UI
        // thread after this call returns.
        getHandler().post(new FragRunnable(this, 2));
    }

    // Maps the slider position (0..1, centre 0.5) to an amplification of 25%..150%.
    public final void setVolumeBoost(double position) {
        double amp;
        // Below the centre the slope is 1.5 from 0.25: position 0 gives 25%, and 0.25 gives 0.625,
        // shown as 62% because the cast truncates.
        if (position < 0.5) {
            amp = 0.75 * position * 2.0 + 0.25;
        } else if (position > 0.5) {
            // Above the centre the slope is 1: position 0.75 gives 1.25 (125%) and position 1
            // gives 1.5 (150%).
            amp = position - 0.5 + 1.0;
        } else {
            amp = 1.0;
        }
        setVolumeAmp(amp);
        getMhead_mv().getTxt().setText("Volume Boost " + (int) (amp * 100.0) + "%");
        // The fill width is the slider's width minus its left padding counted twice, scaled by
        // position; a 600-pixel slider with 20 padding at 0.5 gives 280.
        int paddingLeft = getMv_slider().getPaddingLeft();
        getMv_sliderprogress().getLayoutParams().width = (int) ((getMv_slider().getLayoutParams().width - paddingLeft
                - paddingLeft) * position);
        // The reset button is hidden only when the position is exactly 0.5 and is visible for any
        // other value.
        if (position == 0.5) {
            getMvReset().setVisibility(View.GONE);
            return;
        }
        getMvReset().setVisibility(View.VISIBLE);
    }

    /**
     * Fixed ad placement codes: the side type is 1 and the top type, below, is 0.
     */
    public final int getADTYPE_SIDE() {
        return 1;
    }

    public final int getADTYPE_TOP() {
        return 0;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes show up in this view's key
     * list.
     */
    public final ArrayList<PianoKey> getAllKeys() {
        return allKeys;
    }

    public final AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public final ArrayList<AppClock> getBackPress() {
        return backPress;
    }

    /**
     * When the field is null, BillingUtils.throwUninitialized is expected to throw, naming the
     * field; the throw null after it runs only if that call returns.
     */
    public final KnobView getBassfadeingap() {
        KnobView knob = this.bassFadeInGapKnob;
        if (knob == null) {
            BillingUtils.throwUninitialized("bassfadeingap");
            throw null;
        }
        return knob;
    }

    public final int getBlackKeyHeight() {
        return blackKeyHeight;
    }

    // Reuses a pooled black key if available, otherwise creates a new one.
    public final PianoKey getBlackKeyObject() {
        ArrayList pool = this.blackKeyPool;
        if (pool.size() > 0) {
            // A pooled key is returned in whatever state it was left in; no reset happens here.
            PianoKey key = (PianoKey) pool.get(pool.size() - 1);
            pool.remove(pool.size() - 1);
            return key;
        }
        Bitmap bitmap = getHres().blackKeyBitmap;
        Bitmap pressedBitmap = getHres().blackKeyPressedBitmap;
        // A new key is built with the current black-key bitmaps from getHres, normal and pressed.
        return new PianoKey(activity, bitmap, pressedBitmap);
    }

    public final ArrayList<PianoKey> getBlackKeyPool() {
        return blackKeyPool;
    }

    public final int getBlackKeyTouchHeight() {
        return blackKeyTouchHeight;
    }

    public final int getBlackKeyWidth() {
        return blackKeyWidth;
    }

    public final ArrayList<PianoKey> getBlackKeys() {
        return blackKeys;
    }

    public final LinearLayout getBlackKeysLayout() {
        LinearLayout layout = blackKeysLayout;
        if (layout == null) {
            BillingUtils.throwUninitialized("blackKeysLayout");
            throw null;
        }
        return layout;
    }

    public final int getBottomAdVisibility() {
        return bottomAdVisibility;
    }

    public final boolean getBottomAd_NotShowing() {
        return bottomAdNotShowing;
    }

    public final int getBottomHeight() {
        return bottomHeight;
    }

    public final LinearLayout getBottomLayout() {
        LinearLayout layout = this.bottomLayout;
        if (layout == null) {
            BillingUtils.throwUninitialized("bottomLayout");
            throw null;
        }
        return layout;
    }

    public final AdView getBottomad() {
        return bottomad;
    }

    public final RelativeLayout getBottomadOut() {
        RelativeLayout layout = bottomadOut;
        if (layout == null) {
            BillingUtils.throwUninitialized("bottomadOut");
            throw null;
        }
        return layout;
    }

    public final int getBottomadstatus() {
        return bottomadStatus;
    }

    public final ImageView getBtnDragKeys() {
        ImageView view = btnDragKeys;
        if (view == null) {
            BillingUtils.throwUninitialized("btnDragKeys");
            throw null;
        }
        return view;
    }

    public final ButtonView getBtnFullscreenKeys() {
        ButtonView button = this.btnFullscreenKeys;
        if (button == null) {
            BillingUtils.throwUninitialized("btnFullscreenKeys");
            throw null;
        }
        return button;
    }

    public final MenuHeading getBtnObrelixType() {
        MenuHeading heading = btnObrelixType;
        if (heading == null) {
            BillingUtils.throwUninitialized("btnObrelixType");
            throw null;
        }
        return heading;
    }

    public final ButtonView getBtnHideControls() {
        ButtonView button = this.btnHideControls;
        if (button == null) {
            BillingUtils.throwUninitialized("btnHideControls");
            throw null;
        }
        return button;
    }

    /**
     * handleBackPress sends its synthesized tap here to close the menu, so this field must be set
     * before back presses arrive.
     */
    public final ImageView getBtnMenu() {
        ImageView view = btnMenu;
        if (view == null) {
            BillingUtils.throwUninitialized("btnMenu");
            throw null;
        }
        return view;
    }

    public final boolean getBtnMenuIsDown() {
        return btnMenuIsDown;
    }

    public final Point getBtnMenuP1() {
        return btnMenuP1;
    }

    public final Point getBtnMenuP2() {
        return btnMenuP2;
    }

    /**
     * stopRecording resets this button's bitmaps, so it must be set before a recording is stopped.
     */
    public final MenuImgBtn getBtnRec() {
        MenuImgBtn button = btnRec;
        if (button == null) {
            BillingUtils.throwUninitialized("btnRec");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn getBtnViewRecs() {
        MenuImgBtn button = btnViewRecs;
        if (button == null) {
            BillingUtils.throwUninitialized("btnViewRecs");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn getBtnexit() {
        MenuImgBtn button = this.btnExit;
        if (button == null) {
            BillingUtils.throwUninitialized("btnexit");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn2 getBtnguide() {
        MenuImgBtn2 button = btnGuide;
        if (button == null) {
            BillingUtils.throwUninitialized("btnguide");
            throw null;
        }
        return button;
    }

    public final ButtonView getBtnmodes() {
        ButtonView button = this.btnModes;
        if (button == null) {
            BillingUtils.throwUninitialized("btnmodes");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn getBtnnotes() {
        MenuImgBtn button = btnNotes;
        if (button == null) {
            BillingUtils.throwUninitialized("btnnotes");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn getBtnsettings() {
        MenuImgBtn button = this.btnSettings;
        if (button == null) {
            BillingUtils.throwUninitialized("btnsettings");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn2 getBtnshare() {
        MenuImgBtn2 button = btnShare;
        if (button == null) {
            BillingUtils.throwUninitialized("btnshare");
            throw null;
        }
        return button;
    }

    public final ButtonView getBtntabla() {
        ButtonView button = this.btnTabla;
        if (button == null) {
            BillingUtils.throwUninitialized("btntabla");
            throw null;
        }
        return button;
    }

    public final ButtonView getBtntanpura() {
        ButtonView button = this.btnTanpura;
        if (button == null) {
            BillingUtils.throwUninitialized("btntanpura");
            throw null;
        }
        return button;
    }

    public final MenuImgBtn2 getBuysubscription() {
        MenuImgBtn2 button = buySubscription;
        if (button == null) {
            BillingUtils.throwUninitialized("buysubscription");
            throw null;
        }
        return button;
    }

    public final int getCenterTopFixedHeight() {
        return centerTopFixedHeight;
    }

    public final LinearLayout getCenterTopLayout() {
        LinearLayout layout = centerTopLayout;
        if (layout == null) {
            BillingUtils.throwUninitialized("centerTopLayout");
            throw null;
        }
        return layout;
    }

    public final RelativeLayout getCenterwoodlineLayoutBot() {
        RelativeLayout layout = this.centerwoodlineLayoutBot;
        if (layout == null) {
            BillingUtils.throwUninitialized("centerwoodlineLayoutBot");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getCenterwoodlineLayoutTop() {
        LinearLayout layout = this.centerwoodlineLayoutTop;
        if (layout == null) {
            BillingUtils.throwUninitialized("centerwoodlineLayoutTop");
            throw null;
        }
        return layout;
    }

    public final boolean getCheckCtxInit() {
        return checkCtxInit;
    }

    public final String[] getChordNames() {
        return chordNames;
    }

    public final int[] getChord_11th() {
        return chord11th;
    }

    public final int[] getChord_13th() {
        return chord13th;
    }

    public final int[] getChord_69() {
        return chord69;
    }

    public final int[] getChord_9th() {
        return chord9th;
    }

    public final int[] getChord_Diminished7th() {
        return chordDiminished7th;
    }

    public final int[] getChord_Dominant7th() {
        return chordDominant7th;
    }

    public final int[] getChord_HalfDiminished7th() {
        return chordHalfDiminished7th;
    }

    public final int[] getChord_Major13th() {
        return chordMajor13th;
    }

    public final int[] getChord_Minor11th() {
        return chordMinor11th;
    }

    public final int[] getChord_Minor13th() {
        return chordMinor13th;
    }

    public final int[] getChord_Minor6() {
        return chordMinor6;
    }

    public final int[] getChord_Minor9th() {
        return chordMinor9th;
    }

    public final int[] getChord_MinorMajor7th() {
        return chordMinorMajor7th;
    }

    public final int[] getChord_augmented() {
        return chordAugmented;
    }

    public final int[] getChord_diminished() {
        return chordDiminished;
    }

    public final int[] getChord_major() {
        return chordMajor;
    }

    public final int[] getChord_major7th() {
        return chordMajor7th;
    }

    public final int[] getChord_minor() {
        return chordMinor;
    }

    public final int[] getChord_minor7th() {
        return chordMinor7th;
    }

    public final int[] getChord_suspended2nds() {
        return chordSuspended2nds;
    }

    public final int[] getChord_suspended4ths() {
        return chordSuspended4ths;
    }

    public final int getClickDelay() {
        return clickDelay;
    }

    public final int getClickDuration() {
        return clickDuration;
    }

    public final float getClickScale() {
        return clickScale;
    }

    public final ConnectFramer getConnectFramer() {
        return connectFramer;
    }

    public final ImageView getCoupleroff() {
        ImageView view = couplerOff;
        if (view == null) {
            BillingUtils.throwUninitialized("coupleroff");
            throw null;
        }
        return view;
    }

    public final ImageView getCoupleron() {
        ImageView view = couplerOn;
        if (view == null) {
            BillingUtils.throwUninitialized("coupleron");
            throw null;
        }
        return view;
    }

    public final ImageView getCouplertext() {
        ImageView view = couplerText;
        if (view == null) {
            BillingUtils.throwUninitialized("couplertext");
            throw null;
        }
        return view;
    }

    /**
     * Returns the owning activity passed in, not the value of getContext().
     */
    public final Context getCtx() {
        return activity;
    }

    public final MidiDevice getCurrentOpenDevice() {
        return currentOpenDevice;
    }

    /**
     * Fixed decay bounds: the 0.6 default lies between the 0.25 minimum and the 0.95 maximum.
     */
    public final float getDECAY_DEF() {
        return 0.6F;
    }

    public final float getDECAY_MAX() {
        return 0.95F;
    }

    public final float getDECAY_MIN() {
        return 0.25F;
    }

    /**
     * Its centre value is the decay default that saveKnobSettings compares against.
     */
    public final KnobView getDecayknob() {
        KnobView knob = this.decayKnob;
        if (knob == null) {
            BillingUtils.throwUninitialized("decayknob");
            throw null;
        }
        return knob;
    }

    public final MidiManager.DeviceCallback getDeviceCallBack() {
        return deviceCallBack;
    }

    public final long getDevicePortConnectedAtTime() {
        return devicePortConnectedAtTime;
    }

    /**
     * The same list that chooseMidiDevice reads; the field is not final and can be replaced as a
     * whole.
     */
    public final ArrayList<MidiPortInfo> getDevicePortInfos() {
        return devicePortInfos;
    }

    /**
     * Read after a selection to know which port in devicePortInfos to open.
     */
    public final int getDevicePortSelectedIndex() {
        return devicePortSelectedIndex;
    }

    public final LinearLayout getDroneStackOut() {
        LinearLayout layout = this.droneStackOut;
        if (layout == null) {
            BillingUtils.throwUninitialized("droneStackOut");
            throw null;
        }
        return layout;
    }

    public final int getFillpoolIndex() {
        return fillpoolIndex;
    }

    /**
     * Returns null until something assigns the field, and unlike the view getters it does not
     * throw when unset.
     */
    public final AppClock getGuideBackPress() {
        return guideBackPress;
    }
}
