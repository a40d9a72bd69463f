/*
 * Holds the state of a keyboard-and-drone screen as a RelativeLayout: a large set of public fields
 * for child views, layout params, sizes, flags and timestamps, each paired with a setter that only
 * assigns it. Audio work is handed to native code through the native methods. These cover engine
 * start and stop, drones, reverb, tuning, per-octave reed gain, volume and key arrays, and they
 * take plain values or arrays rather than Java objects. The inner Instrument class wraps one
 * native instrument id and its samples. It starts playback by launching a task on the activity's
 * background scope, and it stops playback with a native call followed by a task posted to the
 * view's handler. Because every field is public and mutable, other code may write it directly or
 * through its setter, and nothing here keeps related fields in step.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.media.midi.MidiManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.AudioState;
import unnamed.BackgroundScope;
import unnamed.BitmapHolder;
import unnamed.ButtonView;
import unnamed.CoroutineLauncher;
import unnamed.FragTask;
import unnamed.GuideIcon;
import unnamed.KnobView;
import unnamed.MenuHeading;
import unnamed.MilliMidiRecorder;
import unnamed.ModeButton;
import unnamed.PianoKey;
import unnamed.PlayMilliMidiThread;
import unnamed.PlayThread;
import unnamed.Presets;
import unnamed.RecsListView;
import unnamed.SoundSample;
import unnamed.WoodPlateHolesView;

/**
 * Android view that keeps the obrelix screen's widgets and settings in public fields, each with
 * a plain setter, and calls the native audio engine through the native methods declared below. It
 * also implements the billing library's PurchasesUpdatedListener, so purchase updates can be
 * delivered to this object.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    public static final int DEFAULT_VALUE;
    public LinearLayout modesLayoutIn;
    public LinearLayout redClothLayout;
    /**
     * Written through setMidiManagerInit, separately from setMidiManager, so this flag and the
     * midiManager reference can disagree unless the caller sets both.
     */
    public boolean midiManagerInit;
    public LinearLayout modesLayoutOut;
    public ModeButton modeBtnCoupler;
    public ButtonView recBarBtnRecStop;
    public ModeButton modeBtnHold;
    public LinearLayout topCenterLayout;
    public ButtonView recBarBtnPausePlay;
    public ImageView sideline1;
    public ModeButton modeBtnChord;
    public LinearLayout toprightbar;
    public ButtonView recBarBtnStop;
    public ImageView sideline2;
    public int newAlertListWidth;
    public ModeButton modeBtnScale;
    public LinearLayout recStopLayout;
    public ButtonView recBarBtnLoop;
    public LinearLayout topwoodlineStretch;
    public LinearLayout recPlayLayout;
    public LinearLayout showingAdLayoutOut;
    public boolean skipGuide;
    public LinearLayout recPlaySeekBar;
    public int recplayseekwidth;
    public RelativeLayout.LayoutParams showingAdLayoutOutLP;
    public LinearLayout recPlaySeekProgress;
    public ImageView screw1;
    public int recsListWidth;
    public LinearLayout recBarPlayCenterLayout;
    public ImageView screw2;
    public int recsLayoutWidth;
    public LinearLayout recsLayout;
    public int recsListItemHeight;
    public int whiteKeyHeight;
    public LinearLayout recsLayoutOut;
    public MenuHeading presetSelect;
    public int recsListDividerHeight;
    public int whiteKeyWidth;
    public GuideIcon skipGuideBtn;
    public int recListLeftPadding;
    public RelativeLayout sideAdOut;
    public ImageView zoomIn;
    public float recListTextSize;
    public LinearLayout presetsLayout;
    public TextView seekTime1;
    public ImageView zoomOut;
    public boolean setKeysCenter;
    public TextView seekTime2;
    public TextView recording3dotTxt;
    public boolean modesEnabled;
    public LinearLayout controlsLayout;
    public RelativeLayout seekTimeLayout;
    public ImageView rateUs;
    public AdView sideAd;
    public boolean sideAdNotShowing;
    public ImageView recsShadow;
    public ImageView scaleChanger;
    public boolean skipShowingInterstitial;
    public TextView scaleChangerKnob;
    public RelativeLayout woodplateLayout;
    public LinearLayout.LayoutParams keyParams;
    public int totalKeysLast;
    public LinearLayout.LayoutParams gapParams;
    public ImageView scReset;
    public PlayThread playThread;
    public WoodPlateHolesView woodPlateWholesView;
    public LinearLayout.LayoutParams fillParams;
    public ImageView mvReset;
    public int scrollbarAnimStartX;
    public RelativeLayout scOut;
    public LinearLayout.LayoutParams itemParams;
    public ImageView tablaRedDot;
    public boolean midiKeyboardConnected;
    public LinearLayout mvOut;
    public LinearLayout mvOutgap;
    /**
     * Tanpura and tabla are instances of the inner Instrument class; setTanpura and setTabla only
     * reassign the reference, so replacing one does not stop the instance it held.
     */
    public Instrument tanpura;
    public LinearLayout mvSliderout;
    public TextView[] scrollBarNumbers;
    public MidiManager midiManager;
    public boolean show3FingerToastShown;
    public Instrument tabla;
    public LinearLayout mvSlider;
    public TextView modesTxt;
    public long resumeTime;
    public LinearLayout mvSliderprogress;
    public ImageView mvVolumesign;
    public RecsListView recsListView;
    public Presets presets;
    public KnobView reverbknob;
    public EditText recNameEditTxt;
    public PlayMilliMidiThread playMilliMidiThread;
    public LinearLayout dronesLayout;
    public KnobView tuningknob;
    public int woodPlateLeftMargin;
    public boolean recordingMidi;
    public LinearLayout tanpuraOut;
    public int woodPlateTopMargin;
    public ImageView tanpuraImage;
    public int woodlinewidth;
    public long midiStartTimeRec;
    public long splashShownTime;
    public boolean modeHold;
    public LinearLayout scrollBarNumbersOut;
    public MilliMidiRecorder milliMidiRec;
    public LinearLayout whiteKeysLayout;
    public ImageView tablaImage;
    public LinearLayout tablaOut;
    public BitmapHolder modesradiobtn;
    public BitmapHolder modesradiobtnh;
    public LinearLayout blackKeysLayout;
    public LinearLayout reedKnobsOut;
    public boolean onCreateNativeInit;
    public RelativeLayout keysRoot;
    public LinearLayout otherAppsLayout;
    public boolean onresizeInit;
    public LinearLayout modesLayout;
    /**
     * Starts at 9 and changes only by assignment; setting it triggers no relayout and no native
     * call by itself.
     */
    public int startKeyIndex = 9;
    /**
     * Defaults to 88; totalKeysLast is a separate field with its own setter, and no code here
     * compares the two or copies one into the other.
     */
    public int totalKeys = 88;
    /**
     * Starts as an empty list; setWhiteKeys swaps in the caller's list object rather than
     * refilling this one, so code still holding the old list stops seeing updates.
     */
    public ArrayList<PianoKey> whiteKeys = new ArrayList<>();
    /**
     * Final, so unlike most fields here it has no setter and its reference cannot be replaced
     * after construction.
     */
    public final AudioState audioState;
    public int sideadstatus;
    /**
     * An AtomicBoolean lets threads read and flip the started state without a lock.
     * setStartedAudioEngine replaces the whole object, so a thread still holding the previous
     * AtomicBoolean keeps reading that one.
     */
    public AtomicBoolean startedAudioEngine;
    public boolean showConnectToast;
    public int sideAdVisibility;
    /**
     * The scale arrays are stored by reference through their setters, so later writes into the
     * caller's array show up here.
     */
    public String[] scaleNames;
    public int[] minorscaleindexs;
    public int[] pentatonicindexs;

    /**
     * This setter and every one after it only assigns its field: no validation, no view update, no
     * native call. A caller that needs the screen or the audio engine to react must trigger that
     * separately.
     */
    public final void setMidiKeyboardConnected(boolean connected) {
        midiKeyboardConnected = connected;
    }

    public final void setMidiManager(MidiManager midiManager) {
        this.midiManager = midiManager;
    }

    public final void setMidiManagerInit(boolean init) {
        midiManagerInit = init;
    }

    public final void setMidiStartTimeRec(long midiStartTimeRec) {
        this.midiStartTimeRec = midiStartTimeRec;
    }

    public final void setMilliMidiRec(MilliMidiRecorder milliMidiRec) {
        this.milliMidiRec = milliMidiRec;
    }

    public final void setMinorscaleindexs(int[] minorscaleindexs) {
        this.minorscaleindexs = minorscaleindexs;
    }

    public final void setModeBtnChord(ModeButton button) {
        modeBtnChord = button;
    }

    public final void setModeBtnCoupler(ModeButton button) {
        modeBtnCoupler = button;
    }

    public final void setModeBtnHold(ModeButton button) {
        modeBtnHold = button;
    }

    public final void setModeBtnScale(ModeButton button) {
        modeBtnScale = button;
    }

    public final void setModeHold(boolean modeHold) {
        this.modeHold = modeHold;
    }

    public final void setModesEnabled(boolean enabled) {
        modesEnabled = enabled;
    }

    public final void setModesLayout(LinearLayout modesLayout) {
        this.modesLayout = modesLayout;
    }

    public final void setModesLayoutIn(LinearLayout layout) {
        modesLayoutIn = layout;
    }

    public final void setModesLayoutOut(LinearLayout layout) {
        modesLayoutOut = layout;
    }

    public final void setModesTxt(TextView modesTxt) {
        this.modesTxt = modesTxt;
    }

    public final void setModesradiobtn(BitmapHolder modesradiobtn) {
        this.modesradiobtn = modesradiobtn;
    }

    public final void setModesradiobtnh(BitmapHolder modesradiobtnh) {
        this.modesradiobtnh = modesradiobtnh;
    }

    public final void setMvReset(ImageView mvReset) {
        this.mvReset = mvReset;
    }

    /**
     * Setter names with underscores, such as setMv_out, still write the camel-case fields (mvOut,
     * mvOutgap and so on); search by field name when tracing writes.
     */
    public final void setMv_out(LinearLayout mvOut) {
        this.mvOut = mvOut;
    }

    public final void setMv_outgap(LinearLayout mvOutgap) {
        this.mvOutgap = mvOutgap;
    }

    public final void setMv_slider(LinearLayout mvSlider) {
        this.mvSlider = mvSlider;
    }

    public final void setMv_sliderout(LinearLayout mvSliderout) {
        this.mvSliderout = mvSliderout;
    }

    public final void setMv_sliderprogress(LinearLayout mvSliderprogress) {
        this.mvSliderprogress = mvSliderprogress;
    }

    public final void setMv_volumesign(ImageView mvVolumesign) {
        this.mvVolumesign = mvVolumesign;
    }

    public final void setNewAlertListWidth(int width) {
        newAlertListWidth = width;
    }

    public final void setOnCreateNativeInit(boolean onCreateNativeInit) {
        this.onCreateNativeInit = onCreateNativeInit;
    }

    public final void setOnresizeInit(boolean init) {
        onresizeInit = init;
    }

    public final void setOtherAppsLayout(LinearLayout otherAppsLayout) {
        this.otherAppsLayout = otherAppsLayout;
    }

    public final void setPentatonicindexs(int[] pentatonicindexs) {
        this.pentatonicindexs = pentatonicindexs;
    }

    public final void setPlayMilliMidiThread(PlayMilliMidiThread playMilliMidiThread) {
        this.playMilliMidiThread = playMilliMidiThread;
    }

    public final void setPlayThread(PlayThread playThread) {
        this.playThread = playThread;
    }

    public final void setPresetSelect(MenuHeading heading) {
        presetSelect = heading;
    }

    public final void setPresets(Presets presets) {
        this.presets = presets;
    }

    public final void setPresetsLayout(LinearLayout layout) {
        presetsLayout = layout;
    }

    public final void setRateus(ImageView view) {
        rateUs = view;
    }

    public final void setRecBarBtnLoop(ButtonView button) {
        recBarBtnLoop = button;
    }

    public final void setRecBarBtnPausePlay(ButtonView button) {
        recBarBtnPausePlay = button;
    }

    public final void setRecBarBtnRecStop(ButtonView button) {
        recBarBtnRecStop = button;
    }

    public final void setRecBarBtnStop(ButtonView button) {
        recBarBtnStop = button;
    }

    public final void setRecBarPlayCenterLayout(LinearLayout layout) {
        recBarPlayCenterLayout = layout;
    }

    public final void setRecListLeftPadding(int padding) {
        recListLeftPadding = padding;
    }

    public final void setRecListTextSize(float size) {
        recListTextSize = size;
    }

    public final void setRecNameEditTxt(EditText recNameEditTxt) {
        this.recNameEditTxt = recNameEditTxt;
    }

    public final void setRecPlayLayout(LinearLayout layout) {
        recPlayLayout = layout;
    }

    public final void setRecPlaySeekBar(LinearLayout layout) {
        recPlaySeekBar = layout;
    }

    public final void setRecPlaySeekProgress(LinearLayout layout) {
        recPlaySeekProgress = layout;
    }

    public final void setRecStopLayout(LinearLayout layout) {
        recStopLayout = layout;
    }

    public final void setRecording3dottxt(TextView view) {
        recording3dotTxt = view;
    }

    public final void setRecordingMidi(boolean recordingMidi) {
        this.recordingMidi = recordingMidi;
    }

    public final void setRecplayseekwidth(int width) {
        recplayseekwidth = width;
    }

    public final void setRecsLayout(LinearLayout layout) {
        recsLayout = layout;
    }

    public final void setRecsLayoutOut(LinearLayout layout) {
        recsLayoutOut = layout;
    }

    public final void setRecsLayoutWidth(int width) {
        recsLayoutWidth = width;
    }

    public final void setRecsListDividerHeight(int height) {
        recsListDividerHeight = height;
    }

    public final void setRecsListItemHeight(int height) {
        recsListItemHeight = height;
    }

    public final void setRecsListView(RecsListView recsListView) {
        this.recsListView = recsListView;
    }

    public final void setRecsListWidth(int width) {
        recsListWidth = width;
    }

    public final void setRecsShadow(ImageView view) {
        recsShadow = view;
    }

    public final void setRedClothLayout(LinearLayout layout) {
        redClothLayout = layout;
    }

    public final void setReedKnobsOut(LinearLayout reedKnobsOut) {
        this.reedKnobsOut = reedKnobsOut;
    }

    public final void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public final void setReverbknob(KnobView reverbknob) {
        this.reverbknob = reverbknob;
    }

    public final void setScReset(ImageView scReset) {
        this.scReset = scReset;
    }

    /**
     * setSc_out writes scOut, so the underscore spelling exists only in the setter name.
     */
    public final void setSc_out(RelativeLayout scOut) {
        this.scOut = scOut;
    }

    public final void setScaleNames(String[] scaleNames) {
        this.scaleNames = scaleNames;
    }

    public final void setScalechanger(ImageView view) {
        scaleChanger = view;
    }

    public final void setScalechangerKnob(TextView view) {
        scaleChangerKnob = view;
    }

    public final void setScrew1(ImageView view) {
        screw1 = view;
    }

    public final void setScrew2(ImageView view) {
        screw2 = view;
    }

    public final void setScrollBarNumbers(TextView[] scrollBarNumbers) {
        this.scrollBarNumbers = scrollBarNumbers;
    }

    public final void setScrollBarNumbersOut(LinearLayout scrollBarNumbersOut) {
        this.scrollBarNumbersOut = scrollBarNumbersOut;
    }

    public final void setScrollbarAnimStartX(int scrollbarAnimStartX) {
        this.scrollbarAnimStartX = scrollbarAnimStartX;
    }

    public final void setSeekTime1(TextView view) {
        seekTime1 = view;
    }

    public final void setSeekTime2(TextView view) {
        seekTime2 = view;
    }

    public final void setSeekTimeLayout(RelativeLayout layout) {
        seekTimeLayout = layout;
    }

    public final void setSetKeysCenter(boolean center) {
        setKeysCenter = center;
    }

    public final void setShow3FingerToastShown(boolean show3FingerToastShown) {
        this.show3FingerToastShown = show3FingerToastShown;
    }

    public final void setShowConnectToast(boolean showConnectToast) {
        this.showConnectToast = showConnectToast;
    }

    public final void setShowingAdLayoutOut(LinearLayout layout) {
        showingAdLayoutOut = layout;
    }

    public final void setShowingAdLayoutOutLP(RelativeLayout.LayoutParams params) {
        showingAdLayoutOutLP = params;
    }

    public final void setSideAdVisibility(int visibility) {
        sideAdVisibility = visibility;
    }

    /**
     * Writes sideAdNotShowing; the setter name, with its underscore and capitals, differs from the
     * field name, so look up writes by the field.
     */
    public final void setSideAd_NotShowing(boolean notShowing) {
        sideAdNotShowing = notShowing;
    }

    public final void setSidead(AdView view) {
        sideAd = view;
    }

    public final void setSideadOut(RelativeLayout layout) {
        sideAdOut = layout;
    }

    public final void setSideadstatus(int status) {
        sideadstatus = status;
    }

    public final void setSideline1(ImageView view) {
        sideline1 = view;
    }

    public final void setSideline2(ImageView view) {
        sideline2 = view;
    }

    public final void setSkipGuide(boolean skip) {
        skipGuide = skip;
    }

    public final void setSkipGuideBtn(GuideIcon button) {
        skipGuideBtn = button;
    }

    public final void setSkipShowingInterstitial(boolean skip) {
        skipShowingInterstitial = skip;
    }

    public final void setSplashShownTime(long splashShownTime) {
        this.splashShownTime = splashShownTime;
    }

    public final void setStartKeyIndex(int index) {
        startKeyIndex = index;
    }

    public final void setStartedAudioEngine(AtomicBoolean started) {
        startedAudioEngine = started;
    }

    public final void setTabla(Instrument tabla) {
        this.tabla = tabla;
    }

    public final void setTablaImage(ImageView tablaImage) {
        this.tablaImage = tablaImage;
    }

    public final void setTablaOut(LinearLayout tablaOut) {
        this.tablaOut = tablaOut;
    }

    public final void setTablaRedDot(ImageView tablaRedDot) {
        this.tablaRedDot = tablaRedDot;
    }

    public final void setTanpura(Instrument tanpura) {
        this.tanpura = tanpura;
    }

    public final void setTanpuraImage(ImageView tanpuraImage) {
        this.tanpuraImage = tanpuraImage;
    }

    public final void setTanpuraOut(LinearLayout tanpuraOut) {
        this.tanpuraOut = tanpuraOut;
    }

    public final void setTopCenterLayout(LinearLayout layout) {
        topCenterLayout = layout;
    }

    public final void setToprightbar(LinearLayout layout) {
        toprightbar = layout;
    }

    public final void setTopwoodlineStretch(LinearLayout layout) {
        topwoodlineStretch = layout;
    }

    public final void setTotalKeys(int count) {
        totalKeys = count;
    }

    public final void setTotalKeysLast(int count) {
        totalKeysLast = count;
    }

    public final void setTuningknob(KnobView tuningknob) {
        this.tuningknob = tuningknob;
    }

    public final void setWhiteKeyHeight(int height) {
        whiteKeyHeight = height;
    }

    public final void setWhiteKeyWidth(int width) {
        whiteKeyWidth = width;
    }

    public final void setWhiteKeys(ArrayList<PianoKey> whiteKeys) {
        this.whiteKeys = whiteKeys;
    }

    public final void setWhiteKeysLayout(LinearLayout whiteKeysLayout) {
        this.whiteKeysLayout = whiteKeysLayout;
    }

    public final void setWoodPlateLeftMargin(int woodPlateLeftMargin) {
        this.woodPlateLeftMargin = woodPlateLeftMargin;
    }

    public final void setWoodPlateTopMargin(int woodPlateTopMargin) {
        this.woodPlateTopMargin = woodPlateTopMargin;
    }

    /**
     * The field and setter use the spelling Wholes while the type is WoodPlateHolesView; both
     * spellings are what callers must use as they stand.
     */
    public final void setWoodPlateWholesView(WoodPlateHolesView woodPlateWholesView) {
        this.woodPlateWholesView = woodPlateWholesView;
    }

    public final void setWoodlinewidth(int woodlinewidth) {
        this.woodlinewidth = woodlinewidth;
    }

    public final void setWoodplateLayout(RelativeLayout woodplateLayout) {
        this.woodplateLayout = woodplateLayout;
    }

    public final void setZoomin(ImageView view) {
        zoomIn = view;
    }

    public final void setZoomout(ImageView view) {
        zoomOut = view;
    }

    /**
     * These private natives can be called only from inside ObrelixFrag. Like every native here,
     * JNI resolves each one from its package, class and method name, so renaming any of them
     * without matching the native symbol makes the next call throw UnsatisfiedLinkError.
     */
    private final native void onDestroyNative();

    private final native void setAddedNonAdded(boolean[] resonanceStates);

    /**
     * Its boolean result is the only success signal Java gets from starting the engine;
     * stopAudioEngineNative returns nothing.
     */
    private final native boolean startAudioEngineNative(int sampleRateMode);

    private final native void stopAudioEngineNative();

    /**
     * Computed entirely in native code; no Java field here mirrors drone state, so these queries
     * are the way to read it.
     */
    public final native boolean areDronesPlaying();

    public final native void checkErrors(float[] proportions, int offset, int length);

    public final native int getOpusKey();

    /**
     * A native method runs on whichever thread calls it, so the thread that runs iDecodeThreadBody
     * must be supplied by Java code; init, body and notify are three separate entry points.
     */
    public final native void iDecodeThreadBody();

    public final native void iDecodeThreadInit();

    public final native void iDecodeThreadNotify();

    public final native boolean isDronePlaying(int droneIndex);

    /**
     * All start-up settings arrive in this single call, including the key count as an int argument
     * that is independent of the totalKeys field, so the native side receives whatever value the
     * caller passes here.
     */
    public final native void onCreateNative(int totalKeys, double startFreq, int octaves, int sampleRate,
            int samplesPerBuffer, boolean tanpuraPlaying, boolean waveTypeOrZoom, String soundFilesDir,
            int[] titleResIds, boolean isTenInch);

    /**
     * Drones are addressed by an int index, and the same index is passed to isDronePlaying and
     * stopDrone; stopDrones takes no index.
     */
    public final native void playDrone(int droneIndex, int rate);

    public final native void setArrs(int volume, double[] arr, int sampleRate, boolean enabled);

    public final native void setBassTreble(double bassTreble);

    public final native void setCouplerParams(boolean couplerEnabled, int pressedKeyCount);

    public final native void setDecay(double decay);

    public final native void setDroneVolume(double droneVolume);

    public final native void setFadeInOut(float fadeInDuration, float fadeOutDuration, float velPitch);

    /**
     * keyCount and keyOffset are passed alongside the keys array rather than derived from its
     * length, so the caller states how much of the array applies.
     */
    public final native void setObrelixKeys(int[] keys, int keyCount, int keyOffset, boolean enabled);

    public final native void setHighShelf(double highShelf);

    /**
     * Takes an octave index together with the gain, so each call addresses one octave rather than
     * every reed at once.
     */
    public final native void setReedGain(int octave, double targetGain);

    public final native void setReverb(double reverbLevel);

    public final native void setTuning(double tuning);

    /**
     * Takes no instrument id, unlike Instrument.setVolume, which names a single instrument.
     */
    public final native void setVolumeAmp(double volume);

    public final native void stopDrone(int droneIndex);

    public final native void stopDrones();

    /**
     * A non-static inner class: every instance holds the enclosing ObrelixFrag and uses it to
     * reach the activity and the handler, so a live Instrument keeps that view reachable.
     */
    public final class Instrument {
        /**
         * setBpm reads this flag at call time; flipping it afterwards does not resend the tempo,
         * so setBpm must be called again for the change to reach native code.
         */
        public boolean doubleSpeed;
        public boolean ready;
        /**
         * setBpm always stores the undoubled tempo here, even when doubleSpeed makes it send twice
         * that value to native code.
         */
        public double bpm;
        /**
         * The value every Instrument native call receives as its id, so the native side tells
         * instruments apart by it.
         */
        public final int instrumentId;
        /**
         * Stored as passed: the constructor assigns the caller's array without copying it.
         */
        public final SoundSample[] samples;
        public int selection;
        public final boolean continuous;
        /**
         * Cleared by stop while lock is held; it starts false in the constructor.
         */
        public final AtomicBoolean playing;
        /**
         * Shared monitor that stop holds across clearing playing and calling stopPlaying.
         */
        public final Object lock;
        public int keyIndex;
        /**
         * Starts at 1.0 and is only a Java field; changing it does not call setVolume, so the
         * native volume changes only through that call.
         */
        public double volume;

        /**
         * Makes no native call. It sets playing to false, creates the lock, and applies the
         * defaults keyIndex 37 and volume 1.0.
         */
        public Instrument(int instrumentId, SoundSample[] samples, int selection, boolean continuous) {
            this.instrumentId = instrumentId;
            this.samples = samples;
            this.selection = selection;
            this.continuous = continuous;
            playing = new AtomicBoolean(false);
            lock = new Object();
            keyIndex = 37;
            volume = 1.0;
        }

        /**
         * For bpm 60 with doubleSpeed true, the field keeps 60 and setInstrumentBPM receives 120;
         * with doubleSpeed false, both are 60.
         */
        public final void setBpm(double bpm) {
            this.bpm = bpm;
            // the native side gets twice the tempo in double-speed mode
            double nativeBpm = doubleSpeed ? bpm * 2.0 : bpm;
            setInstrumentBPM(instrumentId, nativeBpm);
        }

        /**
         * Does no playback itself: it packages this instrument, the outer view, the application
         * context and flag into an InstrumentStartTask and hands it to CoroutineLauncher.launch
         * with the activity's scopebg, then returns.
         */
        public final void start(boolean flag) {
            // Both the application context and the background scope come through
            // getObrelixActivity, so the view must be able to reach its activity when start is
            // called.
            Context applicationContext = ObrelixFrag.this.getObrelixActivity().getApplicationContext();
            BackgroundScope scope = ObrelixFrag.this.getObrelixActivity().scopebg;
            CoroutineLauncher.launch(scope, new InstrumentStartTask(this, ObrelixFrag.this, applicationContext, flag, null));
        }

        public final void stop() {
            // Holding lock makes the flag clear and the native stop a single step for any other
            // code that synchronizes on the same lock. A thread that reads playing without the
            // lock can still see false just before stopPlaying returns.
            synchronized (lock) {
                playing.set(false);
                stopPlaying(instrumentId);
            }
            // The FragTask is posted to the view's handler, so it runs later on that handler's
            // thread, after the lock is released. View.getHandler returns null while the view is
            // not attached to a window, so stop expects an attached view.
            ObrelixFrag.this.getHandler().post(new FragTask(ObrelixFrag.this, 16));
        }

        /**
         * These natives are bound under the nested class Instrument, not ObrelixFrag. Each one
         * takes the instrument id explicitly, so the native side tells instruments apart by that
         * id and not by the Java object; always pass this instrument's instrumentId.
         */
        private final native void setInstrumentBPM(int id, double bpm);

        /**
         * Public, unlike setInstrumentBPM, and it does not touch the volume field, so the field
         * and the native value stay consistent only if callers update both.
         */
        public final native void setVolume(int id, double volume);

        /**
         * Unlike setBpm, which doubles the tempo in Java, this call receives both bpm and the
         * doubleSpeed flag as separate arguments. The sample arrays, encoded data, offsets,
         * durations and pattern all arrive in one call.
         */
        public final native void startPlaying(int id, float[][] leftSamples, float[][] rightSamples,
                byte[][][] encoded, double[] offsets, double[] durations, int[] pattern, double bpm,
                double volume, int beatCount, boolean loop, boolean doubleSpeed, boolean fadeIn);

        /**
         * Calling it directly skips what stop adds, the playing flag clear under lock and the
         * posted FragTask; stop is the path that does all three.
         */
        public final native void stopPlaying(int id);
    }
}
