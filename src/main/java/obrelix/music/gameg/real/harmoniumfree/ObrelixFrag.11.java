/*
 * Keeps the state of the main instrument screen in public fields: the layouts, buttons, knobs, key
 * lists, MIDI port list and ad flags that the rest of the program reads through getters. Most view
 * getters refuse to return null, so each may only be called after its field has been assigned.
 * getWhiteKeyObject hands out keys from whiteKeyPool before making new ones. toggleRecsList builds
 * the recordings panel the first time it runs, then switches between showing it (attach, animate,
 * push a back-press handler) and calling hideRecsList. refreshMidiPorts rebuilds midiPorts from
 * the system's MIDI output ports, and connectSelectedMidiDevice opens the entry at
 * selectedMidiPortIndex.
 */
package obrelix.music.gameg.real.harmoniumfree;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.MidiPortEntry;
import unnamed.KeyboardConfig;
import unnamed.RecordingsAdapter;
import unnamed.PianoKey;
import unnamed.DisplayScale;
import unnamed.EasingInterpolator;
import unnamed.MenuHeading;
import unnamed.BillingUtils;
import unnamed.BillingConnectionRunnable;
import unnamed.BackPressHandler;
import unnamed.ConsumeTouchListener;
import unnamed.KnobView;
import unnamed.FragTouchListener;
import unnamed.ButtonView;
import unnamed.MidiDeviceOpenedListener;
import unnamed.PlayMilliMidiThread;
import unnamed.PlayThread;
import unnamed.RecsListView;
import unnamed.GuideIcon;
import unnamed.PlusMinusButton;
import unnamed.PitchBank;

/**
 * Root view of the obrelix screen. It holds the keyboard, the recordings panel, the MIDI port
 * list and the side-ad layout, and it is also the listener for billing purchase updates.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    /**
     * Static, so every instance shares it; toggleRecsList multiplies the side-ad container's
     * layout width by its widthFactor when it narrows the recordings backdrop.
     */
    public static final DisplayScale baseScale;
    public LinearLayout redClothLayout;
    public ButtonView recBarBtnRecStop;
    public LinearLayout topCenterLayout;
    public ButtonView recBarBtnPausePlay;
    public ImageView sideline1;
    public LinearLayout toprightbar;
    public ButtonView recBarBtnStop;
    public ImageView sideline2;
    public LinearLayout recStopLayout;
    public ButtonView recBarBtnLoop;
    public LinearLayout topwoodlineStretch;
    public LinearLayout recPlayLayout;
    public LinearLayout showingAdLayoutOut;
    public boolean skipGuide;
    public LinearLayout recPlaySeekBar;
    /**
     * Plain value with no check in its getter, so it reads 0 until something assigns it.
     */
    public int recplayseekwidth;
    public RelativeLayout.LayoutParams showingAdLayoutOutLP;
    public LinearLayout recPlaySeekProgress;
    public ImageView screw1;
    public int recsListWidth;
    public LinearLayout recBarPlayCenterLayout;
    public ImageView screw2;
    /**
     * Slide distance for the recordings panel: the show animation starts at an x offset of minus
     * this value and ends at 0.
     */
    public int recsLayoutWidth;
    public LinearLayout recsLayout;
    /**
     * Read only when toggleRecsList first builds the list view, which passes it to the
     * RecsListView constructor; a later change does not reach a list that already exists.
     */
    public int recsListItemHeight;
    public int whiteKeyHeight;
    public LinearLayout recsLayoutOut;
    public MenuHeading presetSelect;
    public int recsListDividerHeight;
    public int whiteKeyWidth;
    public GuideIcon skipGuideBtn;
    public RelativeLayout overlayLayout;
    public int recListLeftPadding;
    public RelativeLayout sideadOut;
    public ImageView zoomin;
    public float recListTextSize;
    public LinearLayout presetsLayout;
    public TextView seekTime1;
    public ImageView zoomout;
    public boolean setKeysCenter;
    public TextView seekTime2;
    public TextView recording3dottxt;
    public RelativeLayout seekTimeLayout;
    public ImageView rateus;
    public AdView sidead;
    /**
     * Exposed as getSideAd_NotShowing, whose name differs from the field.
     */
    public boolean sideAdNotShowing;
    public ImageView recsShadow;
    public ImageView scalechanger;
    public boolean skipShowingInterstitial;
    public TextView scalechangerKnob;
    public RelativeLayout woodplateLayout;
    /**
     * Plain value with no check in its getter, so it is 0 until set.
     */
    public int totalKeysLast;
    public ImageView scReset;
    public PlayThread playThread;
    public KeyboardConfig woodPlateWholesView;
    /**
     * Index into midiPorts. refreshMidiPorts resets it to 0, and connectSelectedMidiDevice reads
     * it with no bounds check, so it must be below midiPorts.size() when a connection is made.
     */
    public int selectedMidiPortIndex;
    public int scrollbarAnimStartX;
    public RelativeLayout sc_out;
    public ImageView tablaRedDot;
    /**
     * Set to false when openDevice throws in connectSelectedMidiDevice; that method never sets it
     * to true.
     */
    public boolean midiDeviceConnected;
    public LinearLayout optionsLayout;
    public LinearLayout.LayoutParams linearLayoutParams;
    public Instrument tanpura;
    /**
     * Its getter throws if the array has not been assigned.
     */
    public TextView[] scrollBarNumbers;
    /**
     * Must be assigned before connectSelectedMidiDevice or refreshMidiPorts runs, because both
     * call it with no null check.
     */
    public MidiManager midiManager;
    public boolean show3FingerToastShown;
    public Instrument tabla;
    public long resumeTime;
    public RecsListView recsListView;
    public PitchBank presets;
    public KnobView reverbknob;
    public EditText recNameEditTxt;
    /**
     * Starting width of the recordings backdrop each time it is attached to the main layout; a
     * visible side ad reduces it.
     */
    public int mainLayoutWidth;
    public PlayMilliMidiThread playMilliMidiThread;
    public KnobView tuningknob;
    public int woodPlateLeftMargin;
    public LinearLayout tanpuraOut;
    public int woodPlateTopMargin;
    public ImageView tanpuraImage;
    public int woodlinewidth;
    public long splashShownTime;
    public LinearLayout scrollBarNumbersOut;
    public LinearLayout whiteKeysLayout;
    public ImageView tablaImage;
    public LinearLayout tablaOut;
    public LinearLayout reedKnobsOut;
    /**
     * Plain value with no check in its getter; it starts at 9 unless it is reassigned.
     */
    public int startKeyIndex = 9;
    /**
     * Returned by getTotalKeys, whose name differs from the field; it starts at 88.
     */
    public int keyCount = 88;
    public final Object lock = new Object();
    /**
     * Holds PianoKey objects; blackKeys beside it is a raw ArrayList, so its element type is not
     * checked when compiling.
     */
    public ArrayList<PianoKey> whiteKeys = new ArrayList<>();
    public ArrayList blackKeys = new ArrayList<>();
    public final DisplayScale displayScale;
    public int sideadstatus;
    public final ArrayList<PlusMinusButton> plusMinusBtns = new ArrayList<>();
    public final ArrayList<KnobView> reedknobs = new ArrayList<>();
    public final ArrayList<String> otherAppsNames = new ArrayList<>();
    /**
     * An AtomicBoolean, so a flag read and set from more than one thread stays consistent; the
     * field itself is not final and starts null.
     */
    public AtomicBoolean startedAudioEngine;
    public boolean showConnectToast;
    /**
     * refreshMidiPorts calls clear on it directly, so it must be non-null before that call.
     */
    public ArrayList<MidiPortEntry> midiPorts;
    /**
     * Raw list. toggleRecsList appends a new BackPressHandler each time it shows the panel, so the
     * newest handler is always at the end.
     */
    public final ArrayList backPressHandlers = new ArrayList<>();
    /**
     * getWhiteKeyObject only takes from this list, always from the end; nothing in this class adds
     * to it.
     */
    public final ArrayList<PianoKey> whiteKeyPool = new ArrayList<>();
    /**
     * Passed as the Context when toggleRecsList creates views and when getWhiteKeyObject makes a
     * new PianoKey.
     */
    public final ObrelixActivity activity;
    public final SAI sai;
    /**
     * Passed to MidiManager.openDevice, so the open callback runs on this Handler's thread; a null
     * Handler would make it run on the main thread.
     */
    public Handler handler;
    public int sideAdVisibility;
    public String[] scaleNames;
    public int[] pentatonicindexs;
    /**
     * Final, so it is assigned once per instance; its getter returns it under the Runnable type.
     */
    public final BillingConnectionRunnable startBillingClientConnectionHandler;

    /**
     * Returns the list itself, so whatever a caller adds or removes changes this object's state.
     */
    public final ArrayList<String> getOtherAppsNames() {
        return otherAppsNames;
    }

    public final int[] getPentatonicindexs() {
        return pentatonicindexs;
    }

    public final PlayMilliMidiThread getPlayMilliMidiThread() {
        return playMilliMidiThread;
    }

    public final PlayThread getPlayThread() {
        return playThread;
    }

    public final ArrayList<PlusMinusButton> getPlusMinusBtns() {
        return plusMinusBtns;
    }

    /**
     * Reads the field into a local. If it is null, it passes the property name to the helper. The
     * throw null after that raises a NullPointerException if the helper returns, so this getter
     * never returns null. Getters written the same way below share this rule: call them only after
     * the field is set.
     */
    public final MenuHeading getPresetSelect() {
        MenuHeading presetSelect = this.presetSelect;
        if (presetSelect == null) {
            BillingUtils.throwUninitializedProperty("presetSelect");
            throw null;
        }
        return presetSelect;
    }

    public final PitchBank getPresets() {
        PitchBank presets = this.presets;
        if (presets == null) {
            BillingUtils.throwUninitializedProperty("presets");
            throw null;
        }
        return presets;
    }

    public final LinearLayout getPresetsLayout() {
        LinearLayout layout = presetsLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("presetsLayout");
            throw null;
        }
        return layout;
    }

    /**
     * Unlike the checked getters, this one returns the field as it is, including null; getSidead,
     * getSkipGuideBtn, getTablaRedDot and getShowingAdLayoutOut work the same way.
     */
    public final ImageView getRateus() {
        return rateus;
    }

    public final ButtonView getRecBarBtnLoop() {
        ButtonView button = recBarBtnLoop;
        if (button == null) {
            BillingUtils.throwUninitializedProperty("recBarBtnLoop");
            throw null;
        }
        return button;
    }

    public final ButtonView getRecBarBtnPausePlay() {
        ButtonView button = recBarBtnPausePlay;
        if (button == null) {
            BillingUtils.throwUninitializedProperty("recBarBtnPausePlay");
            throw null;
        }
        return button;
    }

    public final ButtonView getRecBarBtnRecStop() {
        ButtonView button = recBarBtnRecStop;
        if (button == null) {
            BillingUtils.throwUninitializedProperty("recBarBtnRecStop");
            throw null;
        }
        return button;
    }

    public final ButtonView getRecBarBtnStop() {
        ButtonView button = recBarBtnStop;
        if (button == null) {
            BillingUtils.throwUninitializedProperty("recBarBtnStop");
            throw null;
        }
        return button;
    }

    public final LinearLayout getRecBarPlayCenterLayout() {
        LinearLayout layout = recBarPlayCenterLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recBarPlayCenterLayout");
            throw null;
        }
        return layout;
    }

    public final int getRecListLeftPadding() {
        return recListLeftPadding;
    }

    public final float getRecListTextSize() {
        return recListTextSize;
    }

    public final EditText getRecNameEditTxt() {
        EditText recNameEditTxt = this.recNameEditTxt;
        if (recNameEditTxt == null) {
            BillingUtils.throwUninitializedProperty("recNameEditTxt");
            throw null;
        }
        return recNameEditTxt;
    }

    public final LinearLayout getRecPlayLayout() {
        LinearLayout layout = recPlayLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recPlayLayout");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getRecPlaySeekBar() {
        LinearLayout layout = recPlaySeekBar;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recPlaySeekBar");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getRecPlaySeekProgress() {
        LinearLayout layout = recPlaySeekProgress;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recPlaySeekProgress");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getRecStopLayout() {
        LinearLayout layout = recStopLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recStopLayout");
            throw null;
        }
        return layout;
    }

    public final TextView getRecording3dottxt() {
        TextView view = recording3dottxt;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("recording3dottxt");
            throw null;
        }
        return view;
    }

    public final int getRecplayseekwidth() {
        return recplayseekwidth;
    }

    public final LinearLayout getRecsLayout() {
        LinearLayout layout = recsLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recsLayout");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getRecsLayoutOut() {
        LinearLayout layout = recsLayoutOut;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("recsLayoutOut");
            throw null;
        }
        return layout;
    }

    public final int getRecsLayoutWidth() {
        return recsLayoutWidth;
    }

    public final int getRecsListDividerHeight() {
        return recsListDividerHeight;
    }

    public final int getRecsListItemHeight() {
        return recsListItemHeight;
    }

    public final RecsListView getRecsListView() {
        RecsListView recsListView = this.recsListView;
        if (recsListView == null) {
            BillingUtils.throwUninitializedProperty("recsListView");
            throw null;
        }
        return recsListView;
    }

    public final int getRecsListWidth() {
        return recsListWidth;
    }

    public final ImageView getRecsShadow() {
        ImageView view = recsShadow;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("recsShadow");
            throw null;
        }
        return view;
    }

    public final LinearLayout getRedClothLayout() {
        LinearLayout layout = redClothLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("redClothLayout");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getReedKnobsOut() {
        LinearLayout reedKnobsOut = this.reedKnobsOut;
        if (reedKnobsOut == null) {
            BillingUtils.throwUninitializedProperty("reedKnobsOut");
            throw null;
        }
        return reedKnobsOut;
    }

    public final ArrayList<KnobView> getReedknobs() {
        return reedknobs;
    }

    public final long getResumeTime() {
        return resumeTime;
    }

    public final KnobView getReverbknob() {
        KnobView reverbknob = this.reverbknob;
        if (reverbknob == null) {
            BillingUtils.throwUninitializedProperty("reverbknob");
            throw null;
        }
        return reverbknob;
    }

    /**
     * Final and assigned once, so it needs no null check here.
     */
    public final SAI getSai() {
        return sai;
    }

    public final ImageView getScReset() {
        ImageView scReset = this.scReset;
        if (scReset == null) {
            BillingUtils.throwUninitializedProperty("scReset");
            throw null;
        }
        return scReset;
    }

    public final RelativeLayout getSc_out() {
        RelativeLayout sc_out = this.sc_out;
        if (sc_out == null) {
            BillingUtils.throwUninitializedProperty("sc_out");
            throw null;
        }
        return sc_out;
    }

    /**
     * A fixed number, not measured from any view, so it stays the same whatever size the scale
     * changer has on screen.
     */
    public final float getScaleChangerBarWidth() {
        return 277.0F;
    }

    public final String[] getScaleNames() {
        return scaleNames;
    }

    public final ImageView getScalechanger() {
        ImageView view = scalechanger;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("scalechanger");
            throw null;
        }
        return view;
    }

    public final TextView getScalechangerKnob() {
        TextView view = scalechangerKnob;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("scalechangerKnob");
            throw null;
        }
        return view;
    }

    public final ImageView getScrew1() {
        ImageView view = screw1;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("screw1");
            throw null;
        }
        return view;
    }

    public final ImageView getScrew2() {
        ImageView view = screw2;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("screw2");
            throw null;
        }
        return view;
    }

    public final TextView[] getScrollBarNumbers() {
        TextView[] scrollBarNumbers = this.scrollBarNumbers;
        if (scrollBarNumbers == null) {
            BillingUtils.throwUninitializedProperty("scrollBarNumbers");
            throw null;
        }
        return scrollBarNumbers;
    }

    public final LinearLayout getScrollBarNumbersOut() {
        LinearLayout scrollBarNumbersOut = this.scrollBarNumbersOut;
        if (scrollBarNumbersOut == null) {
            BillingUtils.throwUninitializedProperty("scrollBarNumbersOut");
            throw null;
        }
        return scrollBarNumbersOut;
    }

    public final int getScrollbarAnimStartX() {
        return scrollbarAnimStartX;
    }

    public final TextView getSeekTime1() {
        TextView view = seekTime1;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("seekTime1");
            throw null;
        }
        return view;
    }

    public final TextView getSeekTime2() {
        TextView view = seekTime2;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("seekTime2");
            throw null;
        }
        return view;
    }

    public final RelativeLayout getSeekTimeLayout() {
        RelativeLayout layout = seekTimeLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("seekTimeLayout");
            throw null;
        }
        return layout;
    }

    /**
     * Plain flag; false until assigned.
     */
    public final boolean getSetKeysCenter() {
        return setKeysCenter;
    }

    public final boolean getShow3FingerToastShown() {
        return show3FingerToastShown;
    }

    public final boolean getShowConnectToast() {
        return showConnectToast;
    }

    public final LinearLayout getShowingAdLayoutOut() {
        return showingAdLayoutOut;
    }

    public final RelativeLayout.LayoutParams getShowingAdLayoutOutLP() {
        return showingAdLayoutOutLP;
    }

    public final int getSideAdVisibility() {
        return sideAdVisibility;
    }

    /**
     * Returns sideAdNotShowing; the getter name and the field name differ.
     */
    public final boolean getSideAd_NotShowing() {
        return sideAdNotShowing;
    }

    /**
     * May return null. toggleRecsList checks for that before it reads the ad's visibility.
     */
    public final AdView getSidead() {
        return sidead;
    }

    /**
     * Checked getter: toggleRecsList reads the container's layout width through it only when the
     * side ad is visible, and this throws if the container is unset.
     */
    public final RelativeLayout getSideadOut() {
        RelativeLayout layout = sideadOut;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("sideadOut");
            throw null;
        }
        return layout;
    }

    public final int getSideadstatus() {
        return sideadstatus;
    }

    public final ImageView getSideline1() {
        ImageView view = sideline1;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("sideline1");
            throw null;
        }
        return view;
    }

    public final ImageView getSideline2() {
        ImageView view = sideline2;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("sideline2");
            throw null;
        }
        return view;
    }

    public final boolean getSkipGuide() {
        return skipGuide;
    }

    public final GuideIcon getSkipGuideBtn() {
        return skipGuideBtn;
    }

    public final boolean getSkipShowingInterstitial() {
        return skipShowingInterstitial;
    }

    public final long getSplashShownTime() {
        return splashShownTime;
    }

    /**
     * Returns the final billing connection object under the Runnable type, so callers see only
     * run().
     */
    public final Runnable getStartBillingClientConnectionHandler() {
        return startBillingClientConnectionHandler;
    }

    public final int getStartKeyIndex() {
        return startKeyIndex;
    }

    public final AtomicBoolean getStartedAudioEngine() {
        return startedAudioEngine;
    }

    /**
     * Fixed value, not stored in a field.
     */
    public final int getTOUCH_SHIFT_OFFSET() {
        return 40;
    }

    public final Instrument getTabla() {
        Instrument tabla = this.tabla;
        if (tabla == null) {
            BillingUtils.throwUninitializedProperty("tabla");
            throw null;
        }
        return tabla;
    }

    public final ImageView getTablaImage() {
        ImageView tablaImage = this.tablaImage;
        if (tablaImage == null) {
            BillingUtils.throwUninitializedProperty("tablaImage");
            throw null;
        }
        return tablaImage;
    }

    public final LinearLayout getTablaOut() {
        LinearLayout tablaOut = this.tablaOut;
        if (tablaOut == null) {
            BillingUtils.throwUninitializedProperty("tablaOut");
            throw null;
        }
        return tablaOut;
    }

    public final ImageView getTablaRedDot() {
        return tablaRedDot;
    }

    public final Instrument getTanpura() {
        Instrument tanpura = this.tanpura;
        if (tanpura == null) {
            BillingUtils.throwUninitializedProperty("tanpura");
            throw null;
        }
        return tanpura;
    }

    public final ImageView getTanpuraImage() {
        ImageView tanpuraImage = this.tanpuraImage;
        if (tanpuraImage == null) {
            BillingUtils.throwUninitializedProperty("tanpuraImage");
            throw null;
        }
        return tanpuraImage;
    }

    public final LinearLayout getTanpuraOut() {
        LinearLayout tanpuraOut = this.tanpuraOut;
        if (tanpuraOut == null) {
            BillingUtils.throwUninitializedProperty("tanpuraOut");
            throw null;
        }
        return tanpuraOut;
    }

    public final LinearLayout getTopCenterLayout() {
        LinearLayout layout = topCenterLayout;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("topCenterLayout");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getToprightbar() {
        LinearLayout layout = toprightbar;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("toprightbar");
            throw null;
        }
        return layout;
    }

    public final LinearLayout getTopwoodlineStretch() {
        LinearLayout layout = topwoodlineStretch;
        if (layout == null) {
            BillingUtils.throwUninitializedProperty("topwoodlineStretch");
            throw null;
        }
        return layout;
    }

    /**
     * Returns keyCount, 88 by default, and not totalKeysLast.
     */
    public final int getTotalKeys() {
        return keyCount;
    }

    public final int getTotalKeysLast() {
        return totalKeysLast;
    }

    public final KnobView getTuningknob() {
        KnobView tuningknob = this.tuningknob;
        if (tuningknob == null) {
            BillingUtils.throwUninitializedProperty("tuningknob");
            throw null;
        }
        return tuningknob;
    }

    public final int getWhiteKeyHeight() {
        return whiteKeyHeight;
    }

    // Reuses a pooled white key if one is available, otherwise creates a new one
    public final PianoKey getWhiteKeyObject() {
        // Pool of three keys: the one at index 2 is returned and two stay pooled. With an empty
        // pool, a new key is built.
        ArrayList<PianoKey> pool = this.whiteKeyPool;
        if (pool.size() > 0) {
            // Reads and then removes the same last index; taking from the end means no other
            // elements shift. The index is worked out again after get, but get does not change the
            // size, so it is the same slot.
            PianoKey key = pool.get(pool.size() - 1);
            pool.remove(pool.size() - 1);
            return key;
        }
        // Each new key gets the bitmaps currently held by getHres(); they are passed by reference,
        // not copied here.
        Bitmap bitmap = getHres().whiteKeyBitmap;
        Bitmap pressedBitmap = getHres().whiteKeyPressedBitmap;
        return new PianoKey(activity, bitmap, pressedBitmap);
    }

    public final ArrayList<PianoKey> getWhiteKeyPool() {
        return whiteKeyPool;
    }

    public final int getWhiteKeyWidth() {
        return whiteKeyWidth;
    }

    public final ArrayList<PianoKey> getWhiteKeys() {
        return whiteKeys;
    }

    public final LinearLayout getWhiteKeysLayout() {
        LinearLayout whiteKeysLayout = this.whiteKeysLayout;
        if (whiteKeysLayout == null) {
            BillingUtils.throwUninitializedProperty("whiteKeysLayout");
            throw null;
        }
        return whiteKeysLayout;
    }

    public final int getWoodPlateLeftMargin() {
        return woodPlateLeftMargin;
    }

    public final int getWoodPlateTopMargin() {
        return woodPlateTopMargin;
    }

    public final KeyboardConfig getWoodPlateWholesView() {
        KeyboardConfig woodPlateWholesView = this.woodPlateWholesView;
        if (woodPlateWholesView == null) {
            BillingUtils.throwUninitializedProperty("woodPlateWholesView");
            throw null;
        }
        return woodPlateWholesView;
    }

    public final int getWoodlinewidth() {
        return woodlinewidth;
    }

    public final RelativeLayout getWoodplateLayout() {
        RelativeLayout woodplateLayout = this.woodplateLayout;
        if (woodplateLayout == null) {
            BillingUtils.throwUninitializedProperty("woodplateLayout");
            throw null;
        }
        return woodplateLayout;
    }

    public final ImageView getZoomin() {
        ImageView view = zoomin;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("zoomin");
            throw null;
        }
        return view;
    }

    public final ImageView getZoomout() {
        ImageView view = zoomout;
        if (view == null) {
            BillingUtils.throwUninitializedProperty("zoomout");
            throw null;
        }
        return view;
    }

    public final void connectSelectedMidiDevice() {
        // The lookup sits outside the try and runs before anything is closed, so an index out of
        // range throws IndexOutOfBoundsException and leaves any open device untouched.
        MidiPortEntry port = midiPorts.get(selectedMidiPortIndex);
        // Runs on every call before the open attempt, even if the open then fails.
        closeMidiDevice();
        try {
            // MidiManager.openDevice returns at once and reports the opened device later through
            // the listener on handler. The catch below therefore covers only exceptions thrown
            // while starting the request, not a device that later fails to open.
            midiManager.openDevice(port.deviceInfo, new MidiDeviceOpenedListener(this), handler);
            return;
        } catch (Exception ex) {
            midiDeviceConnected = false;
            // Shown only for an exception thrown straight away; the message text is passed exactly
            // as written.
            showToast("Error Connnecting", false);
            return;
        }
    }

    // Builds the recordings panel on first use, then slides it in or hides it
    public final void toggleRecsList() {
        // A null recsLayout means the panel has not been built yet, so the views below are created
        // once per instance and reused on later calls.
        if (recsLayout == null) {
            Resources resources = getResources();
            ObrelixActivity activity = this.activity;
            setRecsLayout(new LinearLayout(activity));
            getRecsLayout().setOrientation(LinearLayout.HORIZONTAL);
            setRecsShadow(new ImageView(activity));
            // FIT_XY stretches the shadow bitmap to fill the full height that MATCH_PARENT gives
            // it.
            getRecsShadow().setScaleType(ImageView.ScaleType.FIT_XY);
            getRecsShadow().setImageBitmap(getHres().recsShadowBitmap);
            // The row height is fixed here, when the list is built.
            setRecsListView(new RecsListView(activity, recsListItemHeight));
            getRecsListView().setVerticalScrollBarEnabled(true);
            // Opaque black, used for the divider lines between recordings.
            getRecsListView().setDivider(new ColorDrawable(Color.BLACK));
            // MIRROR on both axes repeats the background bitmap flipped at each edge instead of
            // stretching one copy over the whole list.
            BitmapDrawable drawable = new BitmapDrawable(resources, getHres().recsListBgBitmap);
            Shader.TileMode mode = Shader.TileMode.MIRROR;
            drawable.setTileModeXY(mode, mode);
            getRecsListView().setBackground(drawable);
            // The layout is horizontal, so the order of these two addView calls puts the list
            // first and the shadow on its right.
            getRecsLayout().addView(getRecsListView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getRecsLayout().addView(getRecsShadow(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setRecsLayoutOut(new LinearLayout(activity));
            // This pins the inner panel to the left edge of the backdrop.
            getRecsLayoutOut().setGravity(Gravity.LEFT);
            // The backdrop starts GONE. That is why the visibility check below takes the show
            // branch on the first call.
            getRecsLayoutOut().setVisibility(View.GONE);
            // Semi-transparent black: in #AARRGGBB form the alpha byte is B4, that is 180 of 255.
            getRecsLayoutOut().setBackgroundColor(Color.parseColor("#B4000000"));
            getRecsLayoutOut().addView(getRecsLayout(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The panel is a child of the backdrop, so Android offers a touch on the panel to the
            // panel's listener first; the backdrop's listener gets it only if the panel does not
            // consume it.
            getRecsLayoutOut().setOnTouchListener(new FragTouchListener(this, 23));
            getRecsLayout().setOnTouchListener(new ConsumeTouchListener(3));
            // Called only on the build path, so the panel is sized before it is first shown.
            resizeRecsLayout();
        }
        // Anything other than VISIBLE counts as hidden, so this branch shows the panel. A
        // visible panel is hidden instead, which is what makes this method a toggle.
        if (getRecsLayoutOut().getVisibility() != View.VISIBLE) {
            // The file list is read again on every show, so the adapter reflects the files as they
            // are now and not when the panel was built.
            ArrayList<File> midiList = getMidiList();
            // With no files, only the toast runs: the panel stays hidden, nothing is attached and
            // no back-press handler is added, though the built views are kept.
            if (midiList.size() > 0) {
                getRecsListView().setAdapter(new RecordingsAdapter(this, midiList));
                getRecsLayoutOut().setVisibility(View.VISIBLE);
                // ViewGroup.addView throws IllegalStateException for a view that already has a
                // parent, so the backdrop must have been detached since it was last shown.
                getMainLayout().addView(getRecsLayoutOut(), mainLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                View view = sidead;
                // The width change is made after the backdrop is attached, on the same layout
                // params object. Example: mainLayoutWidth 2000, side-ad container width 300,
                // widthFactor 1.5 gives 2000 minus 450, which is 1550; the cast drops any
                // fraction.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    // keep the panel clear of the visible side ad
                    getRecsLayoutOut().getLayoutParams().width -= (int) (getSideadOut().getLayoutParams().width * baseScale.widthFactor);
                }
                // Only x moves. With recsLayoutWidth 600, the panel starts 600 pixels to the left
                // of its place and slides to 0, so it enters from the left edge.
                Animation animation = new TranslateAnimation(-(float) recsLayoutWidth, 0.0F, 0.0F, 0.0F);
                // The slide and the fade use the same duration, so they start and finish together.
                long duration = SAI.ANIM_DURATION;
                animation.setDuration(duration);
                animation.setInterpolator(new EasingInterpolator(1));
                Animation backdropFade = new AlphaAnimation(0.0F, 1.0F);
                backdropFade.setDuration(duration);
                // The backdrop fades while the inner panel slides; because the panel is inside the
                // backdrop, it fades as well as it moves.
                getRecsLayoutOut().startAnimation(backdropFade);
                getRecsLayout().startAnimation(animation);
                // One handler is added per successful show; none is removed in this method.
                BackPressHandler backPressHandler = new BackPressHandler(this, 2);
                backPressHandlers.add(backPressHandler);
                return;
            }
            showToast("No Recordings Found", false);
            return;
        }
        // Any call made while the backdrop is VISIBLE ends here, so a second call closes a panel
        // the first call opened.
        hideRecsList();
    }

    // Collects the output ports of all connected MIDI devices
    public final void refreshMidiPorts() {
        // A snapshot of the devices connected at this moment; later changes are not picked up
        // until this method runs again.
        MidiDeviceInfo[] devices = midiManager.getDevices();
        // The list is emptied and the selection set to 0 before rebuilding, so an old index cannot
        // outlive the list it pointed into; with no output ports the list stays empty and index 0
        // is still out of range.
        midiPorts.clear();
        selectedMidiPortIndex = 0;
        int length = devices.length;
        for (int i = 0; i < length; i++) {
            MidiDeviceInfo info = devices[i];
            // Null devices are skipped, and the null check on portInfo just below does the same
            // for null ports.
            if (info != null) {
                MidiDeviceInfo.PortInfo[] ports = info.getPorts();
                int portCount = ports.length;
                for (int portIndex = 0; portIndex < portCount; portIndex++) {
                    MidiDeviceInfo.PortInfo portInfo = ports[portIndex];
                    // Input ports are ignored.
                    if (portInfo != null && portInfo.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
                        // Example: device A with ports [input, output, output] and device B with
                        // [output] give three entries, A's two outputs at indexes 0 and 1 and B's
                        // at 2, following device order and then port order.
                        String portName = getPortName(devices[i], ports[portIndex]);
                        // Both values were null-checked above, so these requireNonNull calls do
                        // not throw here; the entry keeps the device info that
                        // connectSelectedMidiDevice later opens.
                        midiPorts.add(new MidiPortEntry(portName, Objects.requireNonNull(devices[i]), Objects.requireNonNull(ports[portIndex]),
                                getDeviceName(devices[i])));
                    }
                }
            }
        }
    }
}
