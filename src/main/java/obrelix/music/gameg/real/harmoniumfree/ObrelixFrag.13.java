/*
 * Builds the instrument screen and its audio engine a piece at a time. A caller invokes
 * buildNextStep over and over, and each call performs one construction step, so the work is spread
 * across many calls. The order runs from resources, the native engine and the Obrelix model,
 * through the keyboard frame, menu column, tanpura and tabla strips, billing and ads, to the piano
 * keys, touch listeners and MIDI. The public fields keep every view and setting a step creates, so
 * later steps can reach them, and so can the rest of the class. The view also acts as the purchase
 * listener of the billing client it builds.
 */
package obrelix.music.gameg.real.harmoniumfree;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.RhythmVariant;
import unnamed.MidiDeviceEntry;
import unnamed.OtherAppButton;
import unnamed.KeyboardConfig;
import unnamed.TablaNoteSelector;
import unnamed.InstVolBar;
import unnamed.ValueSelector;
import unnamed.PianoKey;
import unnamed.DisplayScale;
import unnamed.SubscriptionState;
import unnamed.MenuHeading;
import unnamed.RhythmSelector;
import unnamed.MenuImgBtn2;
import unnamed.TanpuraNoteSelector;
import unnamed.TemperamentKind;
import unnamed.MenuImgBtn;
import unnamed.BillingUtils;
import unnamed.StringUtils;
import unnamed.ConsumeTouchListener;
import unnamed.KnobView;
import unnamed.NinePatchBuilder;
import unnamed.PanelBitmapDrawable;
import unnamed.RhythmTouchListener;
import unnamed.ScreenSize;
import unnamed.FragRunnable;
import unnamed.FragTouchListener;
import unnamed.HarmoniumRes;
import unnamed.DoubleHolder;
import unnamed.DragTouchListener;
import unnamed.StripOutlineProvider;
import unnamed.MenuIconButton;
import unnamed.DragState;
import unnamed.DialogListener;
import unnamed.IntHolder;
import unnamed.FragClickListener;
import unnamed.MenuTextButton;
import unnamed.ObjectHolder;
import unnamed.FragMenuHeading;
import unnamed.ButtonView;
import unnamed.RhythmGroup;
import unnamed.AlertDialogBuilder;
import unnamed.GainKnobView;
import unnamed.BitmapHolder;
import unnamed.PlaybackState;
import unnamed.KeyShiftHeading;
import unnamed.DroneStackTouchListener;
import unnamed.FragAdListener;
import unnamed.MidiFramer;
import unnamed.DroneClickListener;
import unnamed.MidiMessageHandler;
import unnamed.PitchPreset;
import unnamed.MidiDeviceListener;
import unnamed.PitchBank;
import unnamed.DroneNoteSelector;
import unnamed.RoundOutlineProvider;
import unnamed.DroneVolumeBar;

/**
 * The obrelix screen as a RelativeLayout. It builds its engine and views step by step through
 * buildNextStep and receives billing purchase updates as the PurchasesUpdatedListener.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    /**
     * Shared scale factors. The engine step resets both to 1.0. The recording bar later multiplies
     * its 34 px padding by scaleX, so it stays 34 px at that setting.
     */
    public static final DisplayScale scaleInfo;
    public static final int colorAccent;
    public static final int colorKnobText;
    public static final int colorScrollNumber;
    public static final int colorSliderTrack;
    public static final int colorHideAd;
    /**
     * colorLineOne and colorLineTwo paint the pair of thin views that forms each divider. The
     * divider after a menu section is horizontal, and the one between the tanpura and drone panels
     * is vertical. Each divider is one view of each colour, stacked.
     */
    public static final int colorLineOne;
    public static final int colorLineTwo;
    /**
     * Shared outline provider. Paired with setClipToOutline(true), it clips the volume slider
     * track, its progress fill and the hide-ad label to its outline.
     */
    public static final RoundOutlineProvider roundOutline;
    public LinearLayout keysside1;
    public MenuImgBtn btnnotes;
    /**
     * Raised by the listener step, the second-to-last step. By then every view that receives a
     * touch listener exists, so the wiring can read each one through its getter.
     */
    public boolean listenersAttached;
    public LinearLayout keysscrolltrack;
    public MenuImgBtn btnRec;
    /**
     * Raised at the start of the final MIDI step. The step is therefore not repeated, whether or
     * not MIDI is supported and whether or not a device opens.
     */
    public boolean midiInitialized;
    public RelativeLayout menuLayout;
    /**
     * Counts the piano keys built so far. The key step keeps being chosen until this reaches
     * keyCount and adds at most five keys per call.
     */
    public int keysCreated;
    public LinearLayout scrollBarNumbersOut;
    public LinearLayout menuSvLayout;
    public LinearLayout menuheader;
    public ButtonView btnFullscreenKeys;
    public ButtonView btnHideControls;
    public LinearLayout menuBtnsLine;
    public LinearLayout centerwoodlineLayoutTop;
    public LinearLayout mv_out;
    public MenuImgBtn2 buysubscription;
    public LinearLayout mv_outgap;
    public MenuImgBtn2 btnguide;
    public LinearLayout mv_sliderout;
    public MenuImgBtn2 btnshare;
    public LinearLayout mv_slider;
    public LinearLayout mv_sliderprogress;
    public RelativeLayout keysside2;
    public MenuHeading midiDeviceSelect;
    public RelativeLayout keysscrollbar;
    public MenuHeading presetSelect;
    public ImageView zoomin;
    public LinearLayout presetsLayout;
    public TextView scalechangerKnob;
    /**
     * Set together with loadingFinished in the loading step. It stays false while any earlier step
     * is still pending.
     */
    public boolean startupComplete;
    public LinearLayout topCenterLayout;
    public TextView hideSideAd;
    public RelativeLayout sc_out;
    public TextView modesTxt;
    public RelativeLayout keysLayout;
    /**
     * Read by the keyboard side-controls step. It decides which of the two coupler images is
     * visible, and it sets the starting pressed state of the modes button.
     */
    public boolean couplerOn;
    public AdView bottomAdView;
    public boolean bottomAdLoaded;
    public ImageView rateUsImage;
    public AdView sideAdView;
    public RelativeLayout hmBox;
    public boolean sideAdLoaded;
    /**
     * Image bundle built by the first step. Every later step takes its bitmaps and drawables
     * through getHres(), which is why the resource step comes before all others.
     */
    public HarmoniumRes hres;
    public RelativeLayout sideadOut;
    public LinearLayout.LayoutParams menuheadtxtLP;
    public AudioTrack audioTrack;
    public int viewState;
    public RelativeLayout seekTimeLayout;
    public LinearLayout.LayoutParams menuline1LP;
    public ImageView zoomout;
    public PlaybackState playbackState;
    public KeyboardConfig woodPlateWholesView;
    public LinearLayout.LayoutParams menuline2LP;
    /**
     * Index into midiDevices. The MIDI step sets it to the entry whose name matches the saved
     * "mls" name and then opens that entry.
     */
    public int selectedMidiDevice;
    public RelativeLayout woodplateLayout;
    public LinearLayout.LayoutParams menusecline1LP;
    public ImageView redDotImage;
    public long lastPlayTime;
    public LinearLayout toprightbar;
    public LinearLayout.LayoutParams menusecline2LP;
    public LinearLayout recStopLayout;
    public LinearLayout.LayoutParams menuVerline1LP;
    public ButtonView btntabla;
    public LinearLayout menuBtns2Line;
    public LinearLayout.LayoutParams menuVerline2LP;
    public LinearLayout recPlayLayout;
    public LinearLayout.LayoutParams menuimgbtnLP;
    public LinearLayout.LayoutParams menuknob1LP;
    public ButtonView btntanpura;
    public MidiManager.DeviceCallback midiDeviceCallback;
    public Instrument tanpura;
    public LinearLayout.LayoutParams menuknob2LP;
    public MidiManager midiManager;
    public Instrument tabla;
    public LinearLayout recBarPlayCenterLayout;
    public MidiFramer midiFramer;
    public long startTime;
    public LinearLayout recPlaySeekBar;
    public ScrollView menuSv;
    public int midiKeyShift;
    /**
     * Model object created in the Obrelix step. Its notation, scale, typeNames, typeIndex and
     * multiReed values are read by the heading, scroll bar, knob and reed gain steps.
     */
    public Obrelix obrelix;
    /**
     * Built from the saved "pd" string in the presets step. Its null check moves the chain past
     * the presets section.
     */
    public PitchBank presets;
    public RelativeLayout instLayout;
    public KnobView reverbknob;
    public int whiteKeyWidth;
    public LinearLayout instStrip;
    public KnobView tuningknob;
    public int blackKeyWidth;
    public LinearLayout tanpuraOut;
    public KnobView decayknob;
    public int keysScrollPos;
    public boolean midiConnected;
    public int keyHeight;
    public LinearLayout droneStackOut;
    public KnobView mfknob;
    public ImageView btnMenu;
    /**
     * Left margin given only to the first keys side panel when its layout params are built.
     */
    public int keysSideMargin;
    public RelativeLayout metroLayout;
    public KnobView highshelfknob;
    public int keysTotalWidth;
    public long lastMidiTime;
    public boolean recording;
    public LinearLayout centerTopLayout;
    public LinearLayout metroStrip;
    /**
     * Height of the strip along the bottom of hmBox, computed in the keys layout step from the
     * display density.
     */
    public int bottomBarHeight;
    public LinearLayout whiteKeysLayout;
    public ImageView tanpuraImage;
    /**
     * Read by the side-controls step twice: once as the width of the keys scroll bar and once as
     * the total that is split evenly among the scroll bar numbers.
     */
    public int scrollbarWidth;
    /**
     * Created in the billing step with this view as its purchase listener. Its null check moves
     * the chain past billing and ads.
     */
    public BillingClient billingClient;
    public LinearLayout blackKeysLayout;
    public LinearLayout tablaOut;
    public LinearLayout midiKLayout;
    public BitmapHolder bgHolder;
    public LinearLayout redClothLayout;
    public BitmapHolder fgHolder;
    public LinearLayout bottomLayout;
    public MenuImgBtn btnsettings;
    public LinearLayout reedKnobsOut;
    /**
     * Raised at the start of the engine step, before onCreateNative runs. Any later call therefore
     * goes straight into the branch that holds the Obrelix step and everything after it.
     */
    public boolean nativeCreated;
    public RelativeLayout centerwoodlineLayoutBot;
    public MenuImgBtn btnexit;
    public LinearLayout otherAppsLayout;
    public int visibleKeys;
    /**
     * Raised by the loading step. Its false value selects that step once all 88 keys exist.
     */
    public boolean loadingFinished;
    public LinearLayout topwoodlineStretch;
    /**
     * Added to each key index before isBlackKey decides the key's colour. Key 0 is therefore
     * tested as index 9, and key 10 as index 19.
     */
    public int octaveCount = 9;
    /**
     * Number of keys the key step builds and the starting capacity of allKeys. Field initialisers
     * run in declaration order, so keyCount already holds 88 when allKeys is created just below.
     */
    public int keyCount = 88;
    public int lastScaleChange = -200;
    public final Object openingUrl = new Object();
    public ArrayList allKeys = new ArrayList<>(keyCount);
    public ArrayList pressedKeys = new ArrayList<>();
    public ArrayList activeKeys = new ArrayList<>();
    public final ScreenSize screenSize;
    public final DisplayScale displayScale;
    public int menuWidth;
    /**
     * Collects every menu heading the steps create. This includes the reverb and tuning heading,
     * which is left out of the menu column when multiReed is false, so code that walks this list
     * also reaches headings that are not on screen.
     */
    public final ArrayList menuHeadings;
    /**
     * Gathers the tanpura note, speed and type selectors, the four drone selectors, and the tabla
     * note, BPM, rhythm and speed selectors, in the order the strip steps build them.
     */
    public final ArrayList selectorViews;
    /**
     * Holds the tanpura, drone and tabla volume bars, in that order. Each bar's saved value is
     * pushed to its instrument when the bar is built.
     */
    public final ArrayList volumeBars;
    /**
     * otherAppPackages, otherAppNames and otherAppIcons are parallel lists: index i in each
     * describes the same app, and OtherAppButton i is built from entry i. The other-apps step
     * keeps them aligned by removing the same index from every list at once.
     */
    public final ArrayList otherAppPackages;
    public final ArrayList otherAppNames;
    public final ArrayList otherAppIcons;
    public final ArrayList otherAppButtons;
    public final ArrayList menuIconButtons;
    public final ArrayList menuTextButtons;
    /**
     * menuImages gathers the image views placed in the menu column. controlImages gathers those in
     * the keyboard frame and the instrument strips, including the optional red dot and the drone
     * buttons.
     */
    public final ArrayList menuImages;
    public final ArrayList controlImages;
    public int keySizeIndex;
    /**
     * Filled outside the steps shown here through refreshMidiDevices. The MIDI step reads its size
     * and each entry's name.
     */
    public ArrayList midiDevices;
    /**
     * The key step appends to whiteKeys or blackKeys in key order, so the two lists together
     * always hold keysCreated keys.
     */
    public final ArrayList whiteKeys;
    public final ArrayList blackKeys;
    public final ObrelixActivity hostActivity;
    public final ObrelixActivity activity;
    public final SAI sai;
    /**
     * Handler passed to registerDeviceCallback, so MIDI device changes are delivered on it.
     */
    public Handler midiHandler;
    /**
     * Both ad visibilities start as View.GONE when their containers are built. The value is
     * applied to the ad view as well as to its container.
     */
    public int bottomAdVisibility;
    public int sideAdVisibility;
    public int[] keyNoteMap;
    public int[] scaleIntervals;
    public int[] chordIntervals;
    public Runnable pendingTask;

    /**
     * Runs the next pending setup step of the engine and the views, when create is true.
     * Returns -1 once every step has been done.
     */
    public final int buildNextStep(boolean create) {
        // Each call does at most one step. The step is picked by the first field in the chain that
        // is still null or false, and every step sets the field its own check tests, so the next
        // call moves on to the step after it. The chain runs: resources, engine, obrelix, hmBox,
        // wood lines, keyboard side controls, keys layout, menu sections, instrument strips,
        // billing and ads, keys, loading flags, listeners, MIDI. With create false nothing is
        // built. Such a call returns 1 when the pending step is the resources, the obrelix
        // object or the other-apps list, and 0 for every other pending step.
        ObrelixActivity activity = this.activity;
        // Fetched once per call because several steps need it for BitmapDrawable, the nine-patch
        // panel frames and the icon bitmaps.
        Resources resources = activity.getResources();
        if (hres == null) {
            if (!create) {
                return 1;
            }
            // The resource step does nothing else and returns at once. The nativeCreated check is
            // reached only on the next call.
            setHres(new HarmoniumRes(activity));
            return 0;
        }
        if (!nativeCreated) {
            if (create) {
                // Raised before any other work. From this point the chain treats the engine step
                // as done, whatever onCreateNative does.
                nativeCreated = true;
                scaleInfo.scaleX = 1.0F;
                scaleInfo.scaleY = 1.0F;
                // Buffer length in milliseconds. For example, 480 frames at 48000 Hz gives 10.0
                // ms, which is not above 10 and so leaves highLatency false. 512 frames at 48000
                // Hz gives about 10.67 ms and sets it true.
                float bufferMs = ObrelixActivity.framesPerBuffer * 1000.0F / ObrelixActivity.sampleRate;
                // The buffer mode is read from the "abm" preference and is 1 when nothing has been
                // saved.
                SAI.bufferMode = sai.getPrefs().getInt("abm", 1);
                ObrelixActivity.highLatency = bufferMs > 10.0F;
                // The saved "atm" choice, false by default, applies only when the mode is
                // configurable. Otherwise audio track mode is forced on.
                if (SAI.audioTrackModeConfigurable) {
                    SAI.audioTrackMode = sai.getPrefs().getBoolean("atm", false);
                } else {
                    SAI.audioTrackMode = true;
                }
                // Absolute path of the app's private files directory, with a separator on the end,
                // handed to the engine as its file location.
                String filesDir = activity.getFilesDir().getAbsolutePath() + File.separator;
                try {
                    // Opening tmp.txt in private mode and closing it at once creates the file if
                    // it is absent, or truncates it to empty. This is a write to the files
                    // directory that happens before the engine starts.
                    activity.openFileOutput("tmp.txt", Context.MODE_PRIVATE).close();
                } catch (Exception ignored) {
                    // a failing test write is ignored
                }
                // The audio settings are copied into locals and passed to onCreateNative, along
                // with the files path and the native context. highLatency and audioTrackMode must
                // already hold the values chosen above, because the call reads them.
                int sampleRate = ObrelixActivity.sampleRate;
                int framesPerBuffer = ObrelixActivity.framesPerBuffer;
                int bufferCount = ObrelixActivity.bufferCount;
                boolean highLatency = ObrelixActivity.highLatency;
                boolean audioTrackMode = SAI.audioTrackMode;
                onCreateNative(sampleRate, 120.0, framesPerBuffer, bufferCount, 2, highLatency, audioTrackMode, filesDir,
                        ObrelixActivity.getNativeContext(), true);
                return 0;
            }
        } else {
            // Obrelix step. It runs only after the engine step, because it sits in the branch
            // taken once nativeCreated is true.
            if (obrelix == null) {
                if (!create) {
                    return 1;
                }
                // Fade settings are pushed to the engine before the Obrelix object is built. The
                // saved "nt" and "sc" values, default 0, are applied right after.
                setFadeInOut(SAI.fadeIn, SAI.fadeOut, SAI.fadeShape);
                // From here getObrelix() is non-null. The menu heading, scroll bar numbers, knob
                // rows and reed gain title all read from it later. The "nt" and "sc" values are
                // written into the model only after it exists.
                setObrelix(new Obrelix(this));
                getObrelix().notation = sai.getPrefs().getInt("nt", 0);
                getObrelix().scale = sai.getPrefs().getInt("sc", 0);
                return 0;
            }
            if (hmBox == null) {
                if (create) {
                    // The saved "ksn" value replaces keySizeIndex only when present. Otherwise
                    // keySizeIndex keeps the value it already had, which serves as its own
                    // default.
                    keySizeIndex = sai.getPrefs().getInt("ksn", keySizeIndex);
                    // This view itself becomes the main layout. Later steps add hmBox, the menu,
                    // the menu button and both ad containers to it.
                    setMainLayout(this);
                    // Setting hmBox is what the next call checks. The views created in this step
                    // are added to hmBox only later, in the keys layout step.
                    setHmBox(new RelativeLayout(activity));
                    setSideline1(new ImageView(activity));
                    getSideline1().setImageBitmap(getHres().sidelineBmp);
                    setSideline2(new ImageView(activity));
                    // A scaleX of -1 mirrors the second side line, so one bitmap serves both
                    // sides. Both side lines and both metal pieces start aligned to the top left
                    // of hmBox.
                    getSideline2().setScaleX(-1.0F);
                    getSideline2().setImageBitmap(getHres().sidelineBmp);
                    RelativeLayout.LayoutParams sideline1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    sideline1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    sideline1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    RelativeLayout.LayoutParams sideline2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    sideline2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    sideline2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    getSideline1().setLayoutParams(sideline1Params);
                    getSideline2().setLayoutParams(sideline2Params);
                    setMetall1(new ImageView(activity));
                    getMetall1().setImageBitmap(getHres().metall1Bmp);
                    setMetall2(new ImageView(activity));
                    getMetall2().setImageBitmap(getHres().metall2Bmp);
                    RelativeLayout.LayoutParams metall1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    metall1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    metall1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    RelativeLayout.LayoutParams metall2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    metall2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    metall2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    getMetall1().setLayoutParams(metall1Params);
                    getMetall2().setLayoutParams(metall2Params);
                    // The vertical centre-top column is created empty here. The keys layout step
                    // fills it with the top wood line, the wood plate and the two centre wood
                    // layouts.
                    setCenterTopLayout(new LinearLayout(activity));
                    getCenterTopLayout().setOrientation(LinearLayout.VERTICAL);
                    return 0;
                }
            } else {
                if (centerwoodlineLayoutTop != null) {
                    if (zoomin == null) {
                        if (!create) {
                            return 0;
                        }
                        // Side-controls step. It comes after the wood line step because its views
                        // go into centerwoodlineLayoutBot, and it sets zoomin, the field its own
                        // check tests. The zoom, drag, fullscreen and hide-controls views get
                        // their touch listeners later, in the listener step.
                        setZoomin(new ImageView(activity));
                        getZoomin().setImageBitmap(getHres().zoomInBmp);
                        setZoomout(new ImageView(activity));
                        getZoomout().setImageBitmap(getHres().zoomOutBmp);
                        setBtnDragKeys(new ImageView(activity));
                        getBtnDragKeys().setImageBitmap(getHres().dragKeysBmp);
                        setBtnFullscreenKeys(new ButtonView(activity, getHres().fullscreenBmp, getHres().fullscreenPressedBmp));
                        setBtnHideControls(new ButtonView(activity, getHres().hideControlsBmp, getHres().hideControlsPressedBmp));
                        RelativeLayout.LayoutParams fullscreenKeysParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        fullscreenKeysParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        fullscreenKeysParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        RelativeLayout.LayoutParams zoomInParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        zoomInParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        zoomInParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        RelativeLayout.LayoutParams zoomOutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        zoomOutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        zoomOutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        setKeysside1(new LinearLayout(activity));
                        setKeysside2(new RelativeLayout(activity));
                        getKeysside1().setBackground(getHres().keysSide1Bg);
                        getKeysside2().setBackground(getHres().keysSide2Bg);
                        // Both keys side panels take the width of the keys side bitmap and wrap
                        // their height. Only the first is pushed right by keysSideMargin.
                        RelativeLayout.LayoutParams keysSide1Params = new RelativeLayout.LayoutParams(
                                getHres().keysSideHolder.getBitmap().getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                        keysSide1Params.leftMargin = keysSideMargin;
                        getKeysside1().setLayoutParams(keysSide1Params);
                        RelativeLayout.LayoutParams keysSide2Params = new RelativeLayout.LayoutParams(
                                getHres().keysSideHolder.getBitmap().getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                        getKeysside2().setLayoutParams(keysSide2Params);
                        setCoupleron(new ImageView(activity));
                        getCoupleron().setImageBitmap(getHres().couplerOnBmp);
                        setCoupleroff(new ImageView(activity));
                        getCoupleroff().setImageBitmap(getHres().couplerOffBmp);
                        setCouplertext(new ImageView(activity));
                        getCouplertext().setImageBitmap(getHres().couplerTextBmp);
                        RelativeLayout.LayoutParams couplerOnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        couplerOnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        couplerOnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        RelativeLayout.LayoutParams couplerOffParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        couplerOffParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        couplerOffParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        RelativeLayout.LayoutParams couplerTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        couplerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // Exactly one coupler image is visible: the top-right "on" image when
                        // couplerOn is true, the bottom-right "off" image otherwise.
                        getCoupleron().setVisibility(couplerOn ? View.VISIBLE : View.GONE);
                        getCoupleroff().setVisibility(couplerOn ? View.GONE : View.VISIBLE);
                        // The text goes in first, so the two state images added after it draw
                        // above it where they overlap.
                        getKeysside2().addView(getCouplertext(), couplerTextParams);
                        getKeysside2().addView(getCoupleron(), couplerOnParams);
                        getKeysside2().addView(getCoupleroff(), couplerOffParams);
                        // The whole second side panel is clickable and reports through
                        // FragClickListener with code 4, a separate counter from the touch
                        // listener codes.
                        getKeysside2().setOnClickListener(new FragClickListener(this, 4));
                        setBtntabla(new ButtonView(activity, getHres().tablaBtnBmp, getHres().tablaBtnPressedBmp));
                        RelativeLayout.LayoutParams tablaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tablaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        tablaParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // The tabla, tanpura and modes buttons all get the same rules,
                        // right-aligned and vertically centred in the same parent. Unless their
                        // params change elsewhere they share one spot, and whichever was added
                        // later draws above.
                        getCenterwoodlineLayoutBot().addView(getBtntabla(), tablaParams);
                        setBtntanpura(new ButtonView(activity, getHres().tanpuraBtnBmp, getHres().tanpuraBtnPressedBmp));
                        RelativeLayout.LayoutParams tanpuraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tanpuraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        tanpuraParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        getCenterwoodlineLayoutBot().addView(getBtntanpura(), tanpuraParams);
                        // The red dot is built only while no value is stored under the "rdt" key.
                        // Once any value is stored there, the dot is skipped and redDotImage stays
                        // null.
                        if (!sai.getPrefs().contains("rdt")) {
                            ImageView dot = new ImageView(activity);
                            this.redDotImage = dot;
                            dot.setImageBitmap(getHres().redDotBmp);
                            dot.setScaleType(ImageView.ScaleType.FIT_XY);
                            controlImages.add(dot);
                            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            dotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            getCenterwoodlineLayoutBot().addView(dot, dotParams);
                        }
                        // The tanpura and tabla buttons get touch codes 4 and 14 here, and the
                        // modes button gets 17 below. The listener step later hands out the
                        // remaining codes without reusing these.
                        getBtntanpura().setOnTouchListener(new FragTouchListener(this, 4));
                        getBtntabla().setOnTouchListener(new FragTouchListener(this, 14));
                        setBtnmodes(new ButtonView(activity, getHres().modesBmp, getHres().modesPressedBmp));
                        RelativeLayout.LayoutParams modesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        modesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        modesParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // The modes button starts pressed exactly when the coupler is on, matching
                        // the coupler image shown above.
                        getBtnmodes().setPress(couplerOn);
                        getCenterwoodlineLayoutBot().addView(getBtnmodes(), modesParams);
                        getBtnmodes().setOnTouchListener(new FragTouchListener(this, 17));
                        setKeysscrollbar(new RelativeLayout(activity));
                        setKeysscrolltrack(new LinearLayout(activity));
                        getKeysscrolltrack().setBackground(getHres().scrollTrackBg);
                        setKeysscrollthumb(new ImageView(activity));
                        getKeysscrollthumb().setImageBitmap(getHres().scrollThumbBmp);
                        setScrollBarNumbersOut(new LinearLayout(activity));
                        getScrollBarNumbersOut().setOrientation(LinearLayout.HORIZONTAL);
                        // There are seven scroll-bar numbers when the obrelix has multiple reeds
                        // and six otherwise. Each gets an equal integer share of scrollbarWidth.
                        // For example, 700 px over 6 gives 116 px each, with 4 px unused.
                        setScrollBarNumbers(new TextView[getObrelix().multiReed ? 7 : 6]);
                        LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(scrollbarWidth
                                / getScrollBarNumbers().length, LinearLayout.LayoutParams.WRAP_CONTENT);
                        float textSize = 45.0F * SAI.density;
                        int length = getScrollBarNumbers().length;
                        // The index is advanced before setText, so the numbers read 1 to 6, or 1
                        // to 7, rather than starting at 0. All numbers share one params object, so
                        // each gets the same width.
                        int i = 0;
                        while (i < length) {
                            TextView number = new TextView(activity);
                            getScrollBarNumbers()[i] = number;
                            i++;
                            number.setText("" + i);
                            number.setTextColor(colorScrollNumber);
                            number.setTypeface(number.getTypeface(), Typeface.BOLD);
                            // The size is in raw pixels, here 45 px per unit of density.
                            number.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            number.setGravity(Gravity.CENTER);
                            getScrollBarNumbersOut().addView(number, numberParams);
                        }
                        RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        trackParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        RelativeLayout.LayoutParams scrollBarParams = new RelativeLayout.LayoutParams(scrollbarWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                        scrollBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        RelativeLayout.LayoutParams numbersParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        numbersParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        numbersParams.addRule(RelativeLayout.BELOW, 1);
                        // Id 1 is given to the track so that the number row can sit BELOW it and
                        // the background image ABOVE it. Those rules name id 1 and are resolved
                        // among the children of keysscrollbar.
                        getKeysscrolltrack().setId(1);
                        RelativeLayout.LayoutParams hideControlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        hideControlsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        hideControlsParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // Both left-hand buttons copy zoomInParams.topMargin. No margin has been
                        // set on it yet, so it is still the LayoutParams default.
                        hideControlsParams.topMargin = zoomInParams.topMargin;
                        RelativeLayout.LayoutParams dragKeysParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        dragKeysParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        dragKeysParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        dragKeysParams.topMargin = zoomInParams.topMargin;
                        setHbg(new ImageView(activity));
                        getHbg().setImageBitmap(getHres().hbgBmp);
                        RelativeLayout.LayoutParams hbgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        hbgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        hbgParams.addRule(RelativeLayout.ABOVE, 1);
                        getKeysscrollbar().addView(getHbg(), hbgParams);
                        getKeysscrollbar().addView(getScrollBarNumbersOut(), numbersParams);
                        getKeysscrollbar().addView(getKeysscrolltrack(), trackParams);
                        getKeysscrollbar().addView(getKeysscrollthumb(), thumbParams);
                        setHbgbig(new ImageView(activity));
                        getHbgbig().setImageBitmap(getHres().hbgBigBmp);
                        RelativeLayout.LayoutParams hbgBigParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        hbgBigParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // The large background image starts hidden, while the small one inside the
                        // scroll bar is visible.
                        getHbgbig().setVisibility(View.GONE);
                        getCenterwoodlineLayoutBot().addView(getHbgbig(), hbgBigParams);
                        // These addView calls set the drawing order inside
                        // centerwoodlineLayoutBot: the large background, the hide-controls and
                        // drag buttons, the scroll bar, the zoom buttons, and finally the
                        // fullscreen button on top.
                        getCenterwoodlineLayoutBot().addView(getBtnHideControls(), hideControlsParams);
                        getCenterwoodlineLayoutBot().addView(getBtnDragKeys(), dragKeysParams);
                        getCenterwoodlineLayoutBot().addView(getKeysscrollbar(), scrollBarParams);
                        getCenterwoodlineLayoutBot().addView(getZoomin(), zoomInParams);
                        getCenterwoodlineLayoutBot().addView(getZoomout(), zoomOutParams);
                        getCenterwoodlineLayoutBot().addView(getBtnFullscreenKeys(), fullscreenKeysParams);
                    } else {
                        if (keysLayout != null) {
                            if (menuLayout == null) {
                                if (!create) {
                                    return 0;
                                }
                                // First menu step: the hidden menu container, its scroll view and
                                // column, the shadow and the header. The obrelix type heading
                                // reads typeNames at typeIndex, so the obrelix step must have
                                // run.
                                setMenuLayout(new RelativeLayout(activity));
                                getMenuLayout().setVisibility(View.GONE);
                                setMenuSv(new ScrollView(activity));
                                getMenuSv().setSmoothScrollingEnabled(true);
                                getMenuSv().setFocusableInTouchMode(true);
                                // Turns off the over-scroll glow of the menu scroll view.
                                getMenuSv().setOverScrollMode(View.OVER_SCROLL_NEVER);
                                getMenuSv().setVerticalScrollBarEnabled(true);
                                setMenuSvLayout(new LinearLayout(activity));
                                getMenuSvLayout().setOrientation(LinearLayout.VERTICAL);
                                getMenuSvLayout().setGravity(Gravity.CENTER_HORIZONTAL);
                                setMenuLayoutShadow(new ImageView(activity));
                                getMenuLayoutShadow().setScaleType(ImageView.ScaleType.FIT_XY);
                                getMenuLayoutShadow().setImageBitmap(getHres().menuShadowBmp);
                                // MIRROR tiling on both axes repeats the wood texture with every
                                // other copy flipped, so the tiles meet at matching edges.
                                BitmapDrawable drawable = new BitmapDrawable(resources, getHres().woodTextureBmp);
                                Shader.TileMode mode = Shader.TileMode.MIRROR;
                                drawable.setTileModeXY(mode, mode);
                                getMenuSvLayout().setBackground(drawable);
                                setMenuheadtxtLP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ImageView logo = new ImageView(activity);
                                logo.setImageBitmap(getHres().menuLogoBmp);
                                ImageView title = new ImageView(activity);
                                title.setImageBitmap(getHres().menuTitleBmp);
                                // layout1 is added as an empty centred row above the header.
                                // layout2 stacks the title image over the obrelix type heading
                                // beside the logo.
                                LinearLayout layout1 = new LinearLayout(activity);
                                layout1.setOrientation(LinearLayout.HORIZONTAL);
                                layout1.setGravity(Gravity.CENTER);
                                LinearLayout layout2 = new LinearLayout(activity);
                                layout2.setOrientation(LinearLayout.VERTICAL);
                                layout2.setGravity(Gravity.LEFT);
                                layout2.addView(title, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                getMenuSvLayout().addView(layout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                setMenuheader(new LinearLayout(activity));
                                getMenuheader().setOrientation(LinearLayout.HORIZONTAL);
                                getMenuheader().setGravity(Gravity.CENTER);
                                getMenuSvLayout().addView(getMenuheader(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                getMenuheader().addView(logo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                getMenuheader().addView(layout2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                menuImages.add(logo);
                                menuImages.add(title);
                                // The type heading shows the entry of typeNames at typeIndex, and
                                // its text keeps its own case because all-caps is turned off.
                                setBtnObrelixType(new FragMenuHeading(this, activity, 3));
                                getBtnObrelixType().getTxt().setAllCaps(false);
                                getBtnObrelixType().getTxt()
                                        .setText((CharSequence) getObrelix().typeNames.get(getObrelix().typeIndex));
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
                                layout2.addView(getBtnObrelixType(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                menuHeadings.add(getBtnObrelixType());
                            } else {
                                if (menuBtns2Line == null) {
                                    if (!create) {
                                        return 0;
                                    }
                                    // Second menu step. The row for the purchase, guide and share
                                    // buttons is placed in the column now. The buttons themselves
                                    // are built in the next step, but they still appear above the
                                    // rate-us image and the first divider.
                                    setMenuBtns2Line(new LinearLayout(activity));
                                    getMenuBtns2Line().setOrientation(LinearLayout.HORIZONTAL);
                                    getMenuBtns2Line().setGravity(Gravity.CENTER);
                                    getMenuSvLayout().addView(getMenuBtns2Line(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The rate-us image is added only when the stored "ut" value
                                    // is greater than 7200000 and "sru" is true or unset. For
                                    // example, a stored 5000000 skips it, and so does "sru" set to
                                    // false.
                                    if (sai.getPrefs().getLong("ut", 0L) > 7200000L && sai.getPrefs().getBoolean("sru", true)) {
                                        rateUsImage = new ImageView(activity);
                                        rateUsImage.setImageBitmap(new BitmapHolder(resources,
                                                R.drawable.rateusbox, true).getBitmap());
                                        getMenuSvLayout().addView(rateUsImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        menuImages.add(rateUsImage);
                                        rateUsImage.setOnClickListener(new FragClickListener(this, 0));
                                    }
                                    // These six params objects are created once and handed to
                                    // every divider that uses them, so a change to one object's
                                    // fields affects every divider using it. The two vertical ones
                                    // are used later by the tanpura strip.
                                    setMenuline1LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    setMenuline2LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    setMenusecline1LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    setMenusecline2LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    setMenuVerline1LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    setMenuVerline2LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    // Each divider is two views placed one after the other,
                                    // coloured colorLineOne and colorLineTwo, using the shared
                                    // line params.
                                    View line1 = new LinearLayout(activity);
                                    View line2 = new LinearLayout(activity);
                                    line1.setBackgroundColor(colorLineOne);
                                    line2.setBackgroundColor(colorLineTwo);
                                    getMenuSvLayout().addView(line1, getMenuline1LP());
                                    getMenuSvLayout().addView(line2, getMenuline2LP());
                                    return 0;
                                }
                                if (midiKLayout == null) {
                                    if (!create) {
                                        return 0;
                                    }
                                    // Third menu step. The MIDI container takes its place in the
                                    // column here, ahead of the other sections. It stays empty
                                    // until the MIDI heading step fills it and hides it, and the
                                    // MIDI step shows it again only if devices exist.
                                    setMidiKLayout(new LinearLayout(activity));
                                    getMidiKLayout().setOrientation(LinearLayout.VERTICAL);
                                    getMenuSvLayout().addView(getMidiKLayout(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    Bitmap settingsBmp = getHres().settingsBmp;
                                    Bitmap settingsPressedBmp = getHres().settingsPressedBmp;
                                    setBtnsettings(new MenuIconButton(this, activity, settingsBmp, settingsPressedBmp, 2));
                                    Bitmap notesBmp = getHres().notesBmp;
                                    Bitmap notesPressedBmp = getHres().notesPressedBmp;
                                    setBtnnotes(new MenuIconButton(this, activity, notesBmp, notesPressedBmp, 3));
                                    Bitmap recBmp = getHres().recBmp;
                                    Bitmap recPressedBmp = getHres().recPressedBmp;
                                    setBtnRec(new MenuIconButton(this, activity, recBmp, recPressedBmp, 4));
                                    Bitmap viewRecsBmp = getHres().viewRecsBmp;
                                    Bitmap viewRecsPressedBmp = getHres().viewRecsPressedBmp;
                                    // The icon buttons enter menuIconButtons in the order
                                    // settings, record, view recordings, notes. The row below
                                    // displays them as notes, record, view recordings, settings.
                                    setBtnViewRecs(new MenuIconButton(this, activity, viewRecsBmp, viewRecsPressedBmp, 0));
                                    menuIconButtons.add(getBtnsettings());
                                    menuIconButtons.add(getBtnRec());
                                    menuIconButtons.add(getBtnViewRecs());
                                    menuIconButtons.add(getBtnnotes());
                                    getBtnRec().setGravity(Gravity.RIGHT);
                                    getBtnViewRecs().setGravity(Gravity.LEFT);
                                    setMenuimgbtnLP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    setMenuBtnsLine(new LinearLayout(activity));
                                    getMenuBtnsLine().setOrientation(LinearLayout.HORIZONTAL);
                                    getMenuBtnsLine().setGravity(Gravity.CENTER_HORIZONTAL);
                                    getMenuBtnsLine().addView(getBtnnotes(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuBtnsLine().addView(getBtnRec(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuBtnsLine().addView(getBtnViewRecs(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuBtnsLine().addView(getBtnsettings(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // One holder carries the icon for each text button. It is
                                    // reassigned right after each constructor, so every
                                    // constructor call sees the bitmap set just before it.
                                    ObjectHolder icon = new ObjectHolder();
                                    icon.value = getHres().subscriptionBmp;
                                    // The label reflects the subscription state at the moment this
                                    // step runs: "SUBSCRIBED" or "PURCHASE".
                                    String subscriptionLabel = SubscriptionState.isSubscribed() ? "SUBSCRIBED" : "PURCHASE";
                                    setBuysubscription(new MenuTextButton(this, icon, activity, subscriptionLabel));
                                    menuTextButtons.add(getBuysubscription());
                                    icon.value = getHres().guideBmp;
                                    setBtnguide(new MenuTextButton(this, icon, activity, 1));
                                    menuTextButtons.add(getBtnguide());
                                    icon.value = getHres().shareBmp;
                                    setBtnshare(new MenuTextButton(this, icon, activity, 2));
                                    menuTextButtons.add(getBtnshare());
                                    getMenuBtns2Line().addView(getBuysubscription(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuBtns2Line().addView(getBtnguide(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuBtns2Line().addView(getBtnshare(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    setMv_out(new LinearLayout(activity));
                                    getMv_out().setOrientation(LinearLayout.HORIZONTAL);
                                    getMv_out().setGravity(Gravity.CENTER);
                                    setMv_outgap(new LinearLayout(activity));
                                    setMv_volumesign(new ImageView(activity));
                                    getMv_volumesign().setImageBitmap(getHres().volumeSignBmp);
                                    menuImages.add(getMv_volumesign());
                                    setMv_sliderout(new LinearLayout(activity));
                                    setMv_slider(new LinearLayout(activity));
                                    setMv_sliderprogress(new LinearLayout(activity));
                                    getMv_slider().setBackgroundColor(colorSliderTrack);
                                    getMv_sliderprogress().setBackgroundColor(colorAccent);
                                    getMv_slider().setOutlineProvider(roundOutline);
                                    getMv_slider().setClipToOutline(true);
                                    getMv_sliderprogress().setOutlineProvider(roundOutline);
                                    getMv_sliderprogress().setClipToOutline(true);
                                    // The saved "mhmv" flag, true by default, is handed to the
                                    // volume heading. The heading goes in above the slider row and
                                    // the gap layout.
                                    boolean showVolume = sai.getPrefs().getBoolean("mhmv", true);
                                    setMhead_mv(new FragMenuHeading(this, activity, showVolume, 0));
                                    getMenuSvLayout().addView(getMhead_mv(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    menuHeadings.add(getMhead_mv());
                                    // The progress fill sits inside the track, which sits inside
                                    // an outer layout. The listener step attaches touch code 15 to
                                    // that outer layout, not to the track.
                                    getMv_sliderout().addView(getMv_slider(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMv_out().addView(getMv_sliderout(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMv_out().addView(getMv_volumesign(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMv_slider().addView(getMv_sliderprogress(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuSvLayout().addView(getMv_out(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    getMenuSvLayout().addView(getMv_outgap(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The volume heading's reset icon reports clicks with code 1,
                                    // and the scale heading's reset icon further down uses code 2.
                                    setMvReset(getMhead_mv().getRicn());
                                    getMvReset().setOnClickListener(new FragClickListener(this, 1));
                                    setSc_out(new RelativeLayout(activity));
                                    setScalechanger(new ImageView(activity));
                                    getScalechanger().setImageBitmap(getHres().scaleChangerBmp);
                                    getSc_out().addView(getScalechanger(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    boolean showScale = sai.getPrefs().getBoolean("mhsc", true);
                                    MenuHeading scaleHeading = new FragMenuHeading(this, activity, showScale, 8);
                                    getMenuSvLayout().addView(scaleHeading, getMenuheadtxtLP());
                                    menuHeadings.add(scaleHeading);
                                    getMenuSvLayout().addView(getSc_out(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    // The icon button row built above goes in after the scale
                                    // changer, so in the menu it follows the volume and scale
                                    // sections.
                                    getMenuSvLayout().addView(getMenuBtnsLine(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    setScalechangerKnob(new TextView(activity));
                                    // The scale knob starts showing "0". It sits at the left edge
                                    // of the scale changer's container, vertically centred, over
                                    // the changer image.
                                    getScalechangerKnob().setText("0");
                                    getScalechangerKnob().setTextColor(colorKnobText);
                                    getScalechangerKnob().setGravity(Gravity.CENTER);
                                    BitmapDrawable drawable = new BitmapDrawable(resources, getHres().scaleKnobBmp);
                                    getScalechangerKnob().setBackground(drawable);
                                    RelativeLayout.LayoutParams scaleKnobParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    scaleKnobParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    scaleKnobParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                    getSc_out().addView(getScalechangerKnob(), scaleKnobParams);
                                    setInfoBubble(new TextView(activity));
                                    getInfoBubble().setBackgroundResource(R.drawable.infotxtbground);
                                    getInfoBubble().setTextColor(colorAccent);
                                    setScReset(scaleHeading.getRicn());
                                    getScReset().setOnClickListener(new FragClickListener(this, 2));
                                    View line1 = new LinearLayout(activity);
                                    View line2 = new LinearLayout(activity);
                                    line1.setBackgroundColor(colorLineOne);
                                    line2.setBackgroundColor(colorLineTwo);
                                    getMenuSvLayout().addView(line1, getMenuline1LP());
                                    getMenuSvLayout().addView(line2, getMenuline2LP());
                                    return 0;
                                }
                                if (this.presets == null) {
                                    if (!create) {
                                        return 0;
                                    }
                                    ImageView header = new ImageView(activity);
                                    header.setImageBitmap(getHres().presetsHeaderBmp);
                                    menuImages.add(header);
                                    getMenuSvLayout().addView(header);
                                    setPresets(new PitchBank());
                                    PitchBank bank = getPresets();
                                    // The saved "pd" string is parsed into items. The default has
                                    // the same form as the strings passed to new PitchPreset
                                    // below.
                                    String presetData = sai.getPrefs().getString("pd", "name=Wet Tuning,kts=1.75");
                                    bank.parse(presetData);
                                    // Whatever was saved, both built-in presets end up in the
                                    // list, because each missing one is appended. The list
                                    // therefore holds at least two items before the selection is
                                    // read.
                                    boolean hasWet = false;
                                    boolean hasDry = false;
                                    for (Object item : getPresets().items) {
                                        String name = ((PitchPreset) item).name;
                                        if (name.equals("Wet Tuning")) {
                                            hasWet = true;
                                        }
                                        if (name.equals("Dry Tuning")) {
                                            hasDry = true;
                                        }
                                    }
                                    if (!hasWet) {
                                        getPresets().items.add(new PitchPreset("name=Wet Tuning,kts=1.75"));
                                    }
                                    if (!hasDry) {
                                        getPresets().items.add(new PitchPreset("name=Dry Tuning,kts=7.5"));
                                    }
                                    // A stored "pi" past the end is pulled back to the last item.
                                    // For example, 5 with three items becomes 2.
                                    getPresets().selected = sai.getPrefs().getInt("pi", 0);
                                    if (getPresets().selected >= getPresets().items.size()) {
                                        getPresets().selected = getPresets().items.size() - 1;
                                    }
                                    setPresetsLayout(new LinearLayout(activity));
                                    getPresetsLayout().setGravity(Gravity.CENTER);
                                    // The heading shows the name of the selected preset. The save
                                    // and delete buttons after it use text button codes 4 and 3.
                                    String selectedName = ((PitchPreset) getPresets().items.get(getPresets().selected)).name;
                                    setPresetSelect(new FragMenuHeading(this, activity, selectedName));
                                    getPresetsLayout().addView(getPresetSelect());
                                    ObjectHolder icon = new ObjectHolder();
                                    icon.value = getHres().presetSaveBmp;
                                    MenuTextButton saveButton = new MenuTextButton(this, icon, activity, 4);
                                    getPresetsLayout().addView(saveButton);
                                    menuTextButtons.add(saveButton);
                                    icon.value = getHres().presetDeleteBmp;
                                    MenuTextButton deleteButton = new MenuTextButton(this, icon, activity, 3);
                                    getPresetsLayout().addView(deleteButton);
                                    menuTextButtons.add(deleteButton);
                                    menuHeadings.add(getPresetSelect());
                                    getMenuSvLayout().addView(getPresetsLayout(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    View line1 = new LinearLayout(activity);
                                    View line2 = new LinearLayout(activity);
                                    line1.setBackgroundColor(colorLineOne);
                                    line2.setBackgroundColor(colorLineTwo);
                                    getMenuSvLayout().addView(line1, getMenusecline1LP());
                                    getMenuSvLayout().addView(line2, getMenusecline2LP());
                                    return 0;
                                }
                                // mfknob is set by the sound knob step at the end of this branch.
                                // Until it runs, control falls through to that step.
                                if (mfknob != null) {
                                    if (reverbknob == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Reverb and tuning step. All four knobs are always built
                                        // and the heading is always registered. The heading and
                                        // both knob rows enter the menu only when multiReed is
                                        // true, but the divider after them is added either way.
                                        LinearLayout layout1 = new LinearLayout(activity);
                                        layout1.setOrientation(LinearLayout.HORIZONTAL);
                                        layout1.setGravity(Gravity.CENTER_HORIZONTAL);
                                        setReverbknob(new GainKnobView(this, activity, 2));
                                        // The "krg" knob ranges from -12 to 12 and starts from its
                                        // saved value, 0 by default.
                                        KnobView.configure(getReverbknob(), sai.getPrefs().getFloat("krg", 0.0F), -12.0F, 12.0F);
                                        setTuningknob(new GainKnobView(this, activity, 3));
                                        KnobView tuning = getTuningknob();
                                        // The tuning knob reads "kts", 3.5 by default, within 0.5
                                        // to 11. The built-in presets carry kts values of 1.75 and
                                        // 7.5, both inside this range.
                                        float tuningValue = sai.getPrefs().getFloat("kts", 3.5F);
                                        tuning.minValue = 0.5F;
                                        tuning.maxValue = 11.0F;
                                        tuning.defaultValue = 3.5F;
                                        tuning.setCurValue(tuningValue);
                                        setDecayknob(new GainKnobView(this, activity, 4));
                                        KnobView decay = getDecayknob();
                                        // The decay knob holds converted values. The saved "krd"
                                        // value (default 0.6) and the limits 0.25 and 0.95 all
                                        // pass through Utils.Companion.toKnobValue before they are
                                        // set.
                                        float decayValue = Utils.Companion.toKnobValue(sai.getPrefs().getFloat("krd", 0.6F));
                                        float decayMin = Utils.Companion.toKnobValue(0.25F);
                                        float decayMax = Utils.Companion.toKnobValue(0.95F);
                                        float decayDefault = Utils.Companion.toKnobValue(0.6F);
                                        decay.minValue = decayMin;
                                        decay.maxValue = decayMax;
                                        decay.defaultValue = decayDefault;
                                        decay.setCurValue(decayValue);
                                        setBassfadeingap(new GainKnobView(this, activity, 5));
                                        KnobView fadeInGap = getBassfadeingap();
                                        SharedPreferences preferences = sai.getPrefs();
                                        // The "bfig" knob spans 0 to 0.1 and starts at its saved
                                        // value, 0.041 by default.
                                        float fadeInGapValue = preferences.getFloat("bfig", 0.041F);
                                        fadeInGap.minValue = 0.0F;
                                        fadeInGap.maxValue = 0.1F;
                                        fadeInGap.defaultValue = 0.041F;
                                        fadeInGap.setCurValue(fadeInGapValue);
                                        boolean showAdvanced = sai.getPrefs().getBoolean("mhaps", true);
                                        MenuHeading heading = new FragMenuHeading(this, activity, showAdvanced, 4);
                                        heading.setInfoStr("Peti (Obrelix) Size - adjusts the audio echo / reverb\n\nReed Tuning knob decreases / increases the minute tuning\noffset / difference between reed frequencies that\ncauses vibrato between multiple reeds of same note\n\nRoom Size - adjusts the environment of echo / reverb\ni.e. larger room equals longer echo sustain, vice-versa\n\nSoft Fade In - emulates the hard / soft sound we\nget when air pressure or pumping speed is high / low");
                                        if (getObrelix().multiReed) {
                                            getMenuSvLayout().addView(heading, getMenuheadtxtLP());
                                        }
                                        menuHeadings.add(heading);
                                        layout1.addView(getReverbknob(), getMenuknob1LP());
                                        layout1.addView(getTuningknob(), getMenuknob2LP());
                                        if (getObrelix().multiReed) {
                                            getMenuSvLayout().addView(layout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        }
                                        LinearLayout layout2 = new LinearLayout(activity);
                                        layout2.setOrientation(LinearLayout.HORIZONTAL);
                                        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
                                        layout2.addView(getDecayknob(), getMenuknob1LP());
                                        layout2.addView(getBassfadeingap(), getMenuknob2LP());
                                        if (getObrelix().multiReed) {
                                            getMenuSvLayout().addView(layout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        }
                                        View line1 = new LinearLayout(activity);
                                        View line2 = new LinearLayout(activity);
                                        line1.setBackgroundColor(colorLineOne);
                                        line2.setBackgroundColor(colorLineTwo);
                                        getMenuSvLayout().addView(line1, getMenusecline1LP());
                                        getMenuSvLayout().addView(line2, getMenusecline2LP());
                                        return 0;
                                    }
                                    if (reedKnobsOut == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Reed gain step. The heading reads "Reed / Line Gain"
                                        // when multiReed is true and "Volume" otherwise.
                                        // buildReedKnobs runs only after reedKnobsOut has been
                                        // added to the menu column.
                                        setReedKnobsOut(new LinearLayout(activity));
                                        getReedKnobsOut().setGravity(Gravity.CENTER_HORIZONTAL);
                                        getReedKnobsOut().setOrientation(LinearLayout.VERTICAL);
                                        String title = getObrelix().multiReed ? "Reed / Line Gain" : "Volume";
                                        boolean showReedGain = sai.getPrefs().getBoolean("mhrg", true);
                                        MenuHeading heading = new FragMenuHeading(this, activity, title, showReedGain);
                                        heading.setInfoStr("Adjust Gain / Volume of each reed line\nseparately, same as knobs in real obrelix\nbut with finer tuning");
                                        getMenuSvLayout().addView(heading, getMenuheadtxtLP());
                                        menuHeadings.add(heading);
                                        getMenuSvLayout().addView(getReedKnobsOut(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Child and outline clipping on the whole menu column is
                                        // switched on here, as the reed knobs are added.
                                        getMenuSvLayout().setClipChildren(true);
                                        getMenuSvLayout().setClipToOutline(true);
                                        buildReedKnobs();
                                        View line1 = new LinearLayout(activity);
                                        View line2 = new LinearLayout(activity);
                                        line1.setBackgroundColor(colorLineOne);
                                        line2.setBackgroundColor(colorLineTwo);
                                        getMenuSvLayout().addView(line1, getMenuline1LP());
                                        getMenuSvLayout().addView(line2, getMenuline2LP());
                                        return 0;
                                    }
                                    if (otherAppPackages.size() <= 0) {
                                        if (!create) {
                                            return 1;
                                        }
                                        // The three candidates are appended to the parallel lists.
                                        // Then the one matching this app's package literal is
                                        // removed at the same index from all three, leaving two.
                                        // Icons are decoded only after that, so no bitmap is
                                        // loaded for the removed entry.
                                        ArrayList iconIds = new ArrayList<>();
                                        otherAppPackages.add("obrelix.music.gameg.real.harmoniumfree");
                                        otherAppNames.add("Obrelix\nOriginal");
                                        iconIds.add(Integer.valueOf(R.drawable.other_icn_hm));
                                        otherAppPackages.add("obrelix.music.consonance.real.obrelix3reed");
                                        otherAppNames.add("3 Reed\nObrelix");
                                        iconIds.add(Integer.valueOf(R.drawable.other_icn_h3r));
                                        otherAppPackages.add("obrelix.music.consonance.real.obrelix4reed");
                                        otherAppNames.add("4 Reed\nObrelix");
                                        iconIds.add(Integer.valueOf(R.drawable.other_icn_h4r));
                                        // this app is not listed among the other apps
                                        for (int i = 0; i < otherAppPackages.size(); i++) {
                                            if (((String) otherAppPackages.get(i)).equals("obrelix.music.gameg.real.harmoniumfree")) {
                                                otherAppPackages.remove(i);
                                                otherAppNames.remove(i);
                                                iconIds.remove(i);
                                                break;
                                            }
                                        }
                                        // Bitmaps are appended in the order of the remaining ids,
                                        // which keeps otherAppIcons index-aligned with the package
                                        // and name lists.
                                        for (Object iconId : iconIds) {
                                            int resId = ((Number) iconId).intValue();
                                            otherAppIcons.add(new BitmapHolder(resources, resId, true).getBitmap());
                                        }
                                        return 0;
                                    }
                                    if (this.otherAppsLayout == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Other-apps step. Each OtherAppButton is built from the
                                        // icon and name at index i and is also given i itself.
                                        // With the two entries left, this makes two buttons.
                                        setOtherAppsLayout(new LinearLayout(activity));
                                        getOtherAppsLayout().setGravity(Gravity.CENTER_HORIZONTAL);
                                        getOtherAppsLayout().setOrientation(LinearLayout.HORIZONTAL);
                                        boolean showOtherApps = sai.getPrefs().getBoolean("mhoa", true);
                                        MenuHeading heading = new FragMenuHeading(this, activity, showOtherApps, 6);
                                        heading.setInfoStr("List of other instrument apps\nMade or collaborated by us");
                                        getMenuSvLayout().addView(heading, getMenuheadtxtLP());
                                        menuHeadings.add(heading);
                                        getMenuSvLayout().addView(getOtherAppsLayout(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        int appCount = otherAppPackages.size();
                                        for (int i = 0; i < appCount; i++) {
                                            Bitmap bitmap = (Bitmap) otherAppIcons.get(i);
                                            String name = (String) otherAppNames.get(i);
                                            OtherAppButton appButton = new OtherAppButton(this, i, activity, bitmap, name);
                                            otherAppButtons.add(appButton);
                                            getOtherAppsLayout().addView(appButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        }
                                        View line1 = new LinearLayout(activity);
                                        View line2 = new LinearLayout(activity);
                                        line1.setBackgroundColor(colorLineOne);
                                        line2.setBackgroundColor(colorLineTwo);
                                        getMenuSvLayout().addView(line1, getMenuline1LP());
                                        getMenuSvLayout().addView(line2, getMenuline2LP());
                                        return 0;
                                    }
                                    if (midiDeviceSelect == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // The MIDI container is hidden here. The final MIDI step
                                        // shows it again only when at least one device is listed.
                                        getMidiKLayout().setVisibility(View.GONE);
                                        LinearLayout layout1 = new LinearLayout(activity);
                                        layout1.setGravity(Gravity.CENTER);
                                        ImageView header = new ImageView(activity);
                                        header.setImageBitmap(getHres().midiHeaderBmp);
                                        menuImages.add(header);
                                        layout1.addView(header);
                                        setMidiDeviceSelect(new FragMenuHeading(this, activity, 2));
                                        menuHeadings.add(getMidiDeviceSelect());
                                        getMidiKLayout().addView(getMidiDeviceSelect(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getMidiKLayout().addView(layout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        int keyShift = this.midiKeyShift;
                                        // For example, midiKeyShift 2 gives "<- +2 Key Shift +>".
                                        // A shift of 0 reads "+0", and -3 keeps its own minus
                                        // sign.
                                        String keyShiftLabel = "<- " + (keyShift >= 0 ? "+" : "") + keyShift + " Key Shift +>";
                                        setMidiKeyShiftBtn(new KeyShiftHeading(this, activity, keyShiftLabel));
                                        DragState dragState = new DragState();
                                        // Dragging on the key shift heading goes to
                                        // DragTouchListener with code 1 and its own DragState. The
                                        // heading's image is hidden.
                                        getMidiKeyShiftBtn().getHead().setOnTouchListener(new DragTouchListener(this, dragState, 1));
                                        getMidiKeyShiftBtn().getImg().setVisibility(View.GONE);
                                        menuHeadings.add(getMidiKeyShiftBtn());
                                        layout1.addView(getMidiKeyShiftBtn());
                                        View line1 = new LinearLayout(activity);
                                        View line2 = new LinearLayout(activity);
                                        line1.setBackgroundColor(colorLineOne);
                                        line2.setBackgroundColor(colorLineTwo);
                                        getMidiKLayout().addView(line1, getMenuline1LP());
                                        getMidiKLayout().addView(line2, getMenuline2LP());
                                        return 0;
                                    }
                                    if (btnexit == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Exit and assembly step. Besides the exit button, it
                                        // builds the side ad container, puts the finished column
                                        // into its scroll view and the menu, and builds the
                                        // recording bar. It then adds hmBox, the menu and the menu
                                        // button to this view.
                                        Bitmap exitBmp = getHres().exitBmp;
                                        Bitmap exitPressedBmp = getHres().exitPressedBmp;
                                        setBtnexit(new MenuIconButton(this, activity, exitBmp, exitPressedBmp, 1));
                                        menuIconButtons.add(getBtnexit());
                                        getMenuSvLayout().addView(getBtnexit(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        setSideadOut(new RelativeLayout(activity));
                                        setHideSideAd(new TextView(activity));
                                        getHideSideAd().setBackgroundColor(colorHideAd);
                                        getHideSideAd().setTextColor(Color.WHITE);
                                        getHideSideAd().setText("Hide Ad  >");
                                        getHideSideAd().setOutlineProvider(roundOutline);
                                        getHideSideAd().setClipToOutline(true);
                                        RelativeLayout.LayoutParams hideAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        hideAdParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        hideAdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        getSideadOut().addView(getHideSideAd(), hideAdParams);
                                        // Side ad visibility starts as GONE and is applied to the
                                        // ad view and to its container. The AdView is created only
                                        // when the user is not subscribed at this moment, so
                                        // sideAdView stays null for subscribers.
                                        sideAdVisibility = View.GONE;
                                        if (!SubscriptionState.isSubscribed()) {
                                            sideAdView = new AdView(activity);
                                            sideAdView.setAdUnitId("YOUR_SIDE_AD_UNIT_ID");
                                            sideAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                                            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            adParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                            getSideadOut().addView(sideAdView, adParams);
                                            sideAdView.setVisibility(sideAdVisibility);
                                        }
                                        getSideadOut().setVisibility(sideAdVisibility);
                                        // The column joins its scroll view only now, after every
                                        // menu section step has appended to it.
                                        getMenuSv().addView(getMenuSvLayout(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        RelativeLayout.LayoutParams menuSvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        menuSvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        getMenuLayout().addView(getMenuSv(), menuSvParams);
                                        RelativeLayout.LayoutParams menuShadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        menuShadowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        getMenuLayout().addView(getMenuLayoutShadow(), menuShadowParams);
                                        setBtnMenu(new ImageView(activity));
                                        getBtnMenu().setImageBitmap(getHres().menuBtnBmp);
                                        RelativeLayout.LayoutParams menuBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        setModesTxt(new TextView(activity));
                                        getModesTxt().setTextColor(Color.WHITE);
                                        getModesTxt().setGravity(Gravity.CENTER);
                                        getModesTxt().setText("C# Scale");
                                        setModesText(null);
                                        getModesTxt().setBackground(getHres().modesTxtBg);
                                        RelativeLayout.LayoutParams modesTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        getHmBox().addView(getModesTxt(), modesTextParams);
                                        setTopCenterLayout(new LinearLayout(activity));
                                        getTopCenterLayout().setOrientation(LinearLayout.VERTICAL);
                                        getTopCenterLayout().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                        RelativeLayout.LayoutParams topCenterParams = new RelativeLayout.LayoutParams(getWidth(),
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        getHmBox().addView(getTopCenterLayout(), topCenterParams);
                                        setToprightbar(new LinearLayout(activity));
                                        getToprightbar().setOrientation(LinearLayout.HORIZONTAL);
                                        getToprightbar().setBackground(getHres().topRightBarBg);
                                        getToprightbar().setGravity(Gravity.CENTER);
                                        getToprightbar().setVisibility(View.GONE);
                                        // With scaleX at 1.0 from the engine step, this is 34 px
                                        // of padding on every side of the top-right bar.
                                        int padding = (int) (34.0F * scaleInfo.scaleX);
                                        getToprightbar().setPadding(padding, padding, padding, padding);
                                        getTopCenterLayout().addView(getToprightbar(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // The top-right bar holds two alternative rows: a
                                        // recording row with a stop button and text, and a
                                        // playback row with pause/play, seek bar, stop and loop.
                                        // The bar and both rows start hidden.
                                        setRecStopLayout(new LinearLayout(activity));
                                        getRecStopLayout().setOrientation(LinearLayout.HORIZONTAL);
                                        getRecStopLayout().setGravity(Gravity.CENTER);
                                        getRecStopLayout().setVisibility(View.GONE);
                                        setRecording3dottxt(new TextView(activity));
                                        getRecording3dottxt().setTextColor(Color.WHITE);
                                        getRecording3dottxt().setText("Recording...");
                                        setRecBarBtnRecStop(new ButtonView(activity, getHres().recStopBmp, getHres().recStopPressedBmp));
                                        getRecStopLayout().addView(getRecBarBtnRecStop());
                                        getRecStopLayout().addView(getRecording3dottxt());
                                        getToprightbar().addView(getRecStopLayout());
                                        setRecPlayLayout(new LinearLayout(activity));
                                        getRecPlayLayout().setOrientation(LinearLayout.HORIZONTAL);
                                        getRecPlayLayout().setGravity(Gravity.CENTER);
                                        getRecPlayLayout().setVisibility(View.GONE);
                                        setRecBarBtnPausePlay(new ButtonView(activity, getHres().pausePlayBmp, getHres().pausePlayPressedBmp));
                                        setRecBarBtnStop(new ButtonView(activity, getHres().stopBmp, getHres().stopPressedBmp));
                                        setRecBarBtnLoop(new ButtonView(activity, getHres().loopBmp, getHres().loopPressedBmp));
                                        getRecPlayLayout().addView(getRecBarBtnPausePlay(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        setRecBarPlayCenterLayout(new LinearLayout(activity));
                                        getRecBarPlayCenterLayout().setOrientation(LinearLayout.VERTICAL);
                                        getRecBarPlayCenterLayout().setGravity(Gravity.CENTER);
                                        getRecPlayLayout().addView(getRecBarPlayCenterLayout());
                                        getRecPlayLayout().addView(getRecBarBtnStop(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getRecPlayLayout().addView(getRecBarBtnLoop(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        setRecPlaySeekBar(new LinearLayout(activity));
                                        setRecPlaySeekProgress(new LinearLayout(activity));
                                        getRecBarPlayCenterLayout().addView(getRecPlaySeekBar());
                                        // The seek progress starts with zero width inside a dark
                                        // seek bar. The two time labels sit at the left and right
                                        // ends below it.
                                        LinearLayout.LayoutParams seekProgressParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        getRecPlaySeekBar().addView(getRecPlaySeekProgress(), seekProgressParams);
                                        getRecPlaySeekBar().setBackgroundColor(Color.rgb(51, 51, 51));
                                        getRecPlaySeekProgress().setBackgroundColor(Color.WHITE);
                                        setSeekTimeLayout(new RelativeLayout(activity));
                                        getRecBarPlayCenterLayout().addView(getSeekTimeLayout(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        setSeekTime1(new TextView(activity));
                                        setSeekTime2(new TextView(activity));
                                        getSeekTime1().setTextColor(Color.WHITE);
                                        getSeekTime2().setTextColor(Color.WHITE);
                                        RelativeLayout.LayoutParams seekTime1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        RelativeLayout.LayoutParams seekTime2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        seekTime1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        seekTime2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        getSeekTimeLayout().addView(getSeekTime1(), seekTime1Params);
                                        getSeekTimeLayout().addView(getSeekTime2(), seekTime2Params);
                                        getToprightbar().addView(getRecPlayLayout());
                                        // Later additions draw above earlier ones. The menu
                                        // therefore overlays hmBox, and the menu button sits above
                                        // both.
                                        getMainLayout().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        getHmBox().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        getMainLayout().addView(getHmBox());
                                        getMainLayout().addView(getMenuLayout(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        getMainLayout().addView(getBtnMenu(), menuBtnParams);
                                        return 0;
                                    }
                                    if (instLayout == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Tanpura and drone strip step. The strip is built hidden
                                        // and added to hmBox. It reads the note index, tempo,
                                        // volume and handle from getTanpura().
                                        setInstLayout(new RelativeLayout(activity));
                                        RelativeLayout.LayoutParams instLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        instLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        instLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        setInstStrip(new LinearLayout(activity));
                                        getInstStrip().setOrientation(LinearLayout.HORIZONTAL);
                                        getInstStrip().setGravity(Gravity.CENTER);
                                        View instLayoutView = getInstLayout();
                                        NinePatchBuilder frame = new NinePatchBuilder(resources, getHres().panelFrameBmp);
                                        frame.markHorizontalStretch();
                                        frame.markVerticalStretch();
                                        instLayoutView.setBackground(frame.build());
                                        ViewGroup.MarginLayoutParams stripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // The strip is inset by a quarter of the frame bitmap's
                                        // width on every side. For example, an 80 px frame gives a
                                        // 20 px margin.
                                        int margin = getHres().panelFrameBmp.getWidth() / 4;
                                        stripParams.setMargins(margin, margin, margin, margin);
                                        getInstStrip().setClipToOutline(true);
                                        getInstStrip().setOutlineProvider(new StripOutlineProvider(this, 1));
                                        BitmapDrawable drawable = new PanelBitmapDrawable(resources, getHres().woodTextureBmp);
                                        Shader.TileMode mode = Shader.TileMode.MIRROR;
                                        drawable.setTileModeXY(mode, mode);
                                        getInstStrip().setBackground(drawable);
                                        getInstLayout().addView(getInstStrip(), stripParams);
                                        getInstStrip().setOnTouchListener(new ConsumeTouchListener(2));
                                        setTanpuraImage(new ImageView(activity));
                                        getTanpuraImage().setImageBitmap(getHres().tanpuraBmp);
                                        controlImages.add(getTanpuraImage());
                                        ImageView tanpuraTitle = new ImageView(activity);
                                        tanpuraTitle.setImageBitmap(getHres().tanpuraTitleBmp);
                                        controlImages.add(tanpuraTitle);
                                        IntHolder noteIndex = new IntHolder();
                                        noteIndex.value = getTanpura().noteIndex;
                                        IntHolder octave = new IntHolder();
                                        // The note index is split into an octave and a note within
                                        // it. Index 49 gives octave 4 and note 1, and the label is
                                        // built from both.
                                        octave.value = noteIndex.value / 12;
                                        IntHolder note = new IntHolder();
                                        note.value = noteIndex.value - octave.value * 12;
                                        DragState noteDrag = new DragState();
                                        String noteLabel = StringUtils.withNumber(octave.value, noteName(note.value));
                                        TanpuraNoteSelector noteSelector = new TanpuraNoteSelector(this, noteIndex, octave, note,
                                                noteDrag, activity, noteLabel);
                                        selectorViews.add(noteSelector);
                                        DoubleHolder speed = new DoubleHolder();
                                        speed.value = getTanpura().tempo;
                                        DragState speedDrag = new DragState();
                                        // Dividing by 100 and multiplying by 100 again cancels
                                        // out, so the label is the rounded tempo over 100. A tempo
                                        // of 120 shows "Speed - 1.2".
                                        String speedLabel = "Speed - " + Math.round(speed.value / 100.0 * 100.0) / 100.0;
                                        ValueSelector speedSelector = new ValueSelector(this, speed, speedDrag, activity, speedLabel, 1);
                                        selectorViews.add(speedSelector);
                                        IntHolder type = new IntHolder();
                                        type.value = sai.getPrefs().getInt("tt", 0);
                                        String[] typeLabels = {" Type: Pa ", " Type: Ma "};
                                        // The saved "tt" type, 0 by default, is applied to the
                                        // tanpura. It also picks one of the two labels for the
                                        // type selector.
                                        applyTanpuraType(this, type.value);
                                        String typeLabel = typeLabels[type.value];
                                        ValueSelector typeSelector = new ValueSelector(this, typeLabels, type, activity, typeLabel);
                                        selectorViews.add(typeSelector);
                                        InstVolBar volumeBar = new TanpuraVolumeBar(this, activity);
                                        volumeBars.add(volumeBar);
                                        // The saved "tv" volume, 51 by default, becomes 0.51 on
                                        // the tanpura. It is pushed to the instrument through its
                                        // handle.
                                        volumeBar.setVolume(sai.getPrefs().getInt("tv", 51));
                                        Instrument tanpura = getTanpura();
                                        tanpura.volume = volumeBar.getVol() / 100.0;
                                        tanpura.setVolume(tanpura.handle, tanpura.volume);
                                        ImageView hideTanpura = new ImageView(activity);
                                        hideTanpura.setImageBitmap(getHres().hideStripBmp);
                                        hideTanpura.setOnTouchListener(new FragTouchListener(this, 18));
                                        controlImages.add(hideTanpura);
                                        setTanpuraOut(new LinearLayout(activity));
                                        getTanpuraOut().setOrientation(LinearLayout.HORIZONTAL);
                                        getTanpuraOut().setGravity(Gravity.CENTER);
                                        LinearLayout layout1 = new LinearLayout(activity);
                                        layout1.setOrientation(LinearLayout.VERTICAL);
                                        getInstStrip().addView(getTanpuraOut(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getTanpuraOut().addView(getTanpuraImage(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getTanpuraOut().addView(layout1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.setGravity(Gravity.CENTER);
                                        LinearLayout layout2 = new LinearLayout(activity);
                                        layout2.setOrientation(LinearLayout.HORIZONTAL);
                                        layout2.setGravity(Gravity.CENTER);
                                        layout1.addView(tanpuraTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(layout2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout2.addView(noteSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout2.addView(typeSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(volumeBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(speedSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(hideTanpura, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // One list of drone buttons, plus the hideDrones view, is
                                        // shared by the hide listener, every drone selector and
                                        // every click listener built below.
                                        ArrayList droneButtons = new ArrayList<>();
                                        ImageView dronesTitle = new ImageView(activity);
                                        dronesTitle.setImageBitmap(getHres().dronesTitleBmp);
                                        controlImages.add(dronesTitle);
                                        ImageView hideDrones = new ImageView(activity);
                                        hideDrones.setOnTouchListener(new DroneStackTouchListener(hideDrones, this, droneButtons));
                                        controlImages.add(hideDrones);
                                        hideDrones.setImageBitmap(getHres().hideStripBmp);
                                        setDroneStackOut(new LinearLayout(activity));
                                        getDroneStackOut().setOrientation(LinearLayout.VERTICAL);
                                        getDroneStackOut().setGravity(Gravity.CENTER);
                                        LinearLayout layout3 = new LinearLayout(activity);
                                        layout3.setOrientation(LinearLayout.HORIZONTAL);
                                        layout3.setGravity(Gravity.CENTER);
                                        InstVolBar droneVolumeBar = new DroneVolumeBar(this, activity);
                                        droneVolumeBar.setVolume(sai.getPrefs().getInt("dv", 51));
                                        // The saved "dv" drone volume, 51 by default, is applied
                                        // as 0.51 through setDroneVolume.
                                        setDroneVolume(droneVolumeBar.getVol() / 100.0);
                                        volumeBars.add(droneVolumeBar);
                                        LinearLayout layout4 = new LinearLayout(activity);
                                        layout4.setOrientation(LinearLayout.HORIZONTAL);
                                        layout4.setGravity(Gravity.CENTER);
                                        layout4.addView(dronesTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout4.addView(droneVolumeBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getDroneStackOut().addView(layout4, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getDroneStackOut().addView(layout3, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getDroneStackOut().addView(hideDrones, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Four drone columns, each holding a button above its note
                                        // selector. The fixed note index chosen per drone is only
                                        // a default. A value saved under that drone's numbered
                                        // "dni" key replaces it before applyDroneNote runs with
                                        // false as its last argument.
                                        for (int drone = 0; drone < 4; drone++) {
                                            LinearLayout column = new LinearLayout(activity);
                                            column.setOrientation(LinearLayout.VERTICAL);
                                            column.setGravity(Gravity.CENTER);
                                            droneButtons.add(new ButtonView(activity, getHres().droneBtnBmp, getHres().droneBtnPressedBmp));
                                            controlImages.add(droneButtons.get(drone));
                                            DroneNoteSelector droneSelector = new DroneNoteSelector(this, droneButtons, hideDrones, activity);
                                            ((ButtonView) droneButtons.get(drone)).setOnClickListener(
                                                    new DroneClickListener(this, droneSelector, droneButtons, hideDrones));
                                            droneSelector.setDroneIndex(drone);
                                            if (drone == 0) {
                                                droneSelector.setDroneNoteIndex(37);
                                            } else if (drone == 1) {
                                                droneSelector.setDroneNoteIndex(39);
                                            } else if (drone == 2) {
                                                droneSelector.setDroneNoteIndex(44);
                                            } else if (drone == 3) {
                                                droneSelector.setDroneNoteIndex(46);
                                            }
                                            droneSelector.setDroneNoteIndex(sai.getPrefs()
                                                    .getInt(StringUtils.withNumber(drone, "dni"), droneSelector.getDroneNoteIndex()));
                                            applyDroneNote(this, droneButtons, hideDrones, droneSelector.getDroneIndex(),
                                                    droneSelector.getDroneNoteIndex(), droneSelector, false);
                                            selectorViews.add(droneSelector);
                                            column.addView((View) droneButtons.get(drone), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            column.addView(droneSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            layout3.addView(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        }
                                        View line1 = new LinearLayout(activity);
                                        View line2 = new LinearLayout(activity);
                                        line1.setBackgroundColor(colorLineOne);
                                        line2.setBackgroundColor(colorLineTwo);
                                        // The vertical divider sits between the tanpura panel and
                                        // the drone panel, using the vertical line params from the
                                        // second menu step.
                                        getInstStrip().addView(line1, getMenuVerline1LP());
                                        getInstStrip().addView(line2, getMenuVerline2LP());
                                        getInstStrip().addView(getDroneStackOut(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // The whole strip starts hidden. It is attached at the top
                                        // right of hmBox.
                                        getInstLayout().setVisibility(View.GONE);
                                        getHmBox().addView(getInstLayout(), instLayoutParams);
                                        return 0;
                                    }
                                    if (metroLayout == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Tabla strip step. It follows the tanpura strip's layout:
                                        // a framed, wood-backed strip with the tabla image and
                                        // controls, built hidden and added to hmBox.
                                        setMetroLayout(new RelativeLayout(activity));
                                        RelativeLayout.LayoutParams metroLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        metroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        metroLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        setMetroStrip(new LinearLayout(activity));
                                        getMetroStrip().setOrientation(LinearLayout.HORIZONTAL);
                                        getMetroStrip().setGravity(Gravity.CENTER);
                                        View metroLayoutView = getMetroLayout();
                                        NinePatchBuilder frame = new NinePatchBuilder(resources, getHres().panelFrameBmp);
                                        frame.markHorizontalStretch();
                                        frame.markVerticalStretch();
                                        metroLayoutView.setBackground(frame.build());
                                        ViewGroup.MarginLayoutParams stripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        int margin = getHres().panelFrameBmp.getWidth() / 4;
                                        stripParams.setMargins(margin, margin, margin, margin);
                                        getMetroStrip().setClipToOutline(true);
                                        getMetroStrip().setOutlineProvider(new StripOutlineProvider(this, 2));
                                        BitmapDrawable drawable = new PanelBitmapDrawable(resources, getHres().woodTextureBmp);
                                        Shader.TileMode mode = Shader.TileMode.MIRROR;
                                        drawable.setTileModeXY(mode, mode);
                                        getMetroStrip().setBackground(drawable);
                                        getMetroLayout().addView(getMetroStrip(), stripParams);
                                        getMetroStrip().setOnTouchListener(new ConsumeTouchListener(0));
                                        setTablaImage(new ImageView(activity));
                                        getTablaImage().setImageBitmap(getHres().tablaBmp);
                                        controlImages.add(getTablaImage());
                                        ImageView metronomeTitle = new ImageView(activity);
                                        metronomeTitle.setImageBitmap(getHres().metronomeTitleBmp);
                                        controlImages.add(metronomeTitle);
                                        IntHolder rhythm = new IntHolder();
                                        // The saved "tti" rhythm falls back to
                                        // TemperamentKind.defaultRhythm when absent. A value at or
                                        // past rhythmCount is reset to 0 before the search.
                                        rhythm.value = sai.getPrefs().getInt("tti", TemperamentKind.defaultRhythm);
                                        RhythmGroup[] groups = TablaRhythms.all();
                                        if (rhythm.value >= TemperamentKind.rhythmCount) {
                                            rhythm.value = 0;
                                        }
                                        ObjectHolder rhythmLabel = new ObjectHolder();
                                        rhythmLabel.value = " Metronome ";
                                        // finds the group holding the stored rhythm to label it, else falls back
                                        boolean found = false;
                                        search:
                                        for (RhythmGroup group : groups) {
                                            RhythmVariant[] variants = (RhythmVariant[]) group.variants;
                                            for (int v = 0; v < variants.length; v++) {
                                                if (variants[v].id == rhythm.value) {
                                                    String groupName = (String) group.name;
                                                    // A group with several variants is labelled with the
                                                    // variant's 1-based number, so its third variant
                                                    // shows " name v3 ". A single-variant group shows
                                                    // only its name, padded with spaces.
                                                    if (variants.length > 1) {
                                                        rhythmLabel.value = " " + groupName + " v" + (v + 1) + " ";
                                                    } else {
                                                        rhythmLabel.value = StringUtils.wrap(" ", groupName, " ");
                                                    }
                                                    found = true;
                                                    break search;
                                                }
                                            }
                                        }
                                        // When no group holds the id, the rhythm switches to
                                        // fallbackRhythm while the label stays " Metronome ".
                                        if (!found) {
                                            rhythm.value = TemperamentKind.fallbackRhythm;
                                        }
                                        // The selector receives one menu label per group, in the
                                        // same order as the groups array it is also given.
                                        ArrayList groupLabels = new ArrayList<>(groups.length);
                                        for (RhythmGroup group : groups) {
                                            groupLabels.add((String) group.menuLabel);
                                        }
                                        String[] groupLabelArray = (String[]) groupLabels.toArray(new String[0]);
                                        IntHolder noteIndex = new IntHolder();
                                        noteIndex.value = getTabla().noteIndex;
                                        IntHolder octave = new IntHolder();
                                        octave.value = noteIndex.value / 12;
                                        IntHolder note = new IntHolder();
                                        int noteInOctave = noteIndex.value - octave.value * 12;
                                        note.value = noteInOctave;
                                        DragState noteDrag = new DragState();
                                        // Octaves below 4 get a leading minus. Note index 40 gives
                                        // octave 3 and note 4, labelled "-" followed by
                                        // noteName(4).
                                        String noteLabel = octave.value < 4 ? "-".concat(noteName(noteInOctave)) : noteName(noteInOctave);
                                        TablaNoteSelector noteSelector = new TablaNoteSelector(this, noteIndex, octave, note, rhythm,
                                                noteDrag, activity, noteLabel);
                                        selectorViews.add(noteSelector);
                                        DoubleHolder bpm = new DoubleHolder();
                                        bpm.value = getTabla().tempo;
                                        DragState bpmDrag = new DragState();
                                        // The BPM label shows the tempo rounded to a whole number,
                                        // so 95.6 reads "BPM - 96".
                                        String bpmLabel = "BPM - " + Math.round(bpm.value);
                                        ValueSelector bpmSelector = new ValueSelector(this, bpm, bpmDrag, activity, bpmLabel, 0);
                                        selectorViews.add(bpmSelector);
                                        // The rhythm is applied to the tabla after any reset or
                                        // fallback above. The rhythm selector is then built on the
                                        // same holder.
                                        applyTablaRhythm(this, rhythm);
                                        RhythmSelector rhythmSelector = new RhythmSelector(this, rhythmLabel, groupLabelArray, groups,
                                                rhythm, activity);
                                        selectorViews.add(rhythmSelector);
                                        String speedLabel = getTabla().doubleSpeed ? " x2 " : " x1 ";
                                        TablaSpeedToggle speedToggle = new TablaSpeedToggle(this, activity, speedLabel);
                                        selectorViews.add(speedToggle);
                                        InstVolBar volumeBar = new TablaVolumeBar(this, activity);
                                        volumeBars.add(volumeBar);
                                        volumeBar.setVolume(sai.getPrefs().getInt("tav", 75));
                                        Instrument tabla = getTabla();
                                        // The tabla gets 1.5 times its bar's share. The default 75
                                        // becomes 1.125, where the tanpura's default 51 became
                                        // 0.51.
                                        tabla.volume = volumeBar.getVol() * 1.5 / 100.0;
                                        tabla.setVolume(tabla.handle, tabla.volume);
                                        ImageView hideTabla = new ImageView(activity);
                                        hideTabla.setImageBitmap(getHres().hideStripBmp);
                                        // The tabla strip's hide image uses a RhythmTouchListener
                                        // that shares the rhythm holder, not a FragTouchListener
                                        // code.
                                        hideTabla.setOnTouchListener(new RhythmTouchListener(this, rhythm, 0));
                                        controlImages.add(hideTabla);
                                        setTablaOut(new LinearLayout(activity));
                                        getTablaOut().setOrientation(LinearLayout.HORIZONTAL);
                                        getTablaOut().setGravity(Gravity.CENTER);
                                        LinearLayout layout1 = new LinearLayout(activity);
                                        layout1.setOrientation(LinearLayout.VERTICAL);
                                        getMetroStrip().addView(getTablaOut(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getTablaOut().addView(getTablaImage(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getTablaOut().addView(layout1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.setGravity(Gravity.CENTER);
                                        LinearLayout layout2 = new LinearLayout(activity);
                                        layout2.setOrientation(LinearLayout.HORIZONTAL);
                                        layout2.setGravity(Gravity.CENTER);
                                        LinearLayout layout3 = new LinearLayout(activity);
                                        layout3.setOrientation(LinearLayout.HORIZONTAL);
                                        layout3.setGravity(Gravity.CENTER);
                                        layout1.addView(metronomeTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(layout2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout2.addView(noteSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout2.addView(rhythmSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(volumeBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(layout3, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout3.addView(bpmSelector, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout3.addView(speedToggle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layout1.addView(hideTabla, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        getMetroLayout().setVisibility(View.GONE);
                                        getHmBox().addView(getMetroLayout(), metroLayoutParams);
                                        return 0;
                                    }
                                    if (billingClient == null) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Billing step. The client sends purchase updates to this
                                        // view's onPurchasesUpdated, accepts pending one-time
                                        // purchases and reconnects to the billing service by
                                        // itself. connectBillingClient starts the connection.
                                        BillingClient client = BillingClient.newBuilder(activity).setListener(this)
                                                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                                .enableOneTimeProducts().build()).enableAutoServiceReconnection()
                                                .build();
                                        billingClient = client;
                                        connectBillingClient();
                                        AdSize bannerSize = AdSize.BANNER;
                                        bannerSize.getWidthInPixels(activity);
                                        setBottomadOut(new RelativeLayout(activity));
                                        // Bottom ad visibility starts as GONE. For subscribers no
                                        // AdView is made, no listener is attached and no delayed
                                        // task is posted, but both ad containers are still added
                                        // to the main layout.
                                        bottomAdVisibility = View.GONE;
                                        if (!SubscriptionState.isSubscribed()) {
                                            bottomAdView = new AdView(activity);
                                            bottomAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                                            bottomAdView.setAdSize(bannerSize);
                                            bottomAdView.setAdListener(new FragAdListener(this, 0));
                                            bottomAdView.setVisibility(bottomAdVisibility);
                                            RelativeLayout.LayoutParams bottomAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            bottomAdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                            bottomAdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            getBottomadOut().addView(bottomAdView, bottomAdParams);
                                            AdView sideAd = sideAdView;
                                            // The side ad gets its listener here, with code 1, and
                                            // only if it was built in the exit step.
                                            if (sideAd != null) {
                                                sideAd.setAdListener(new FragAdListener(this, 1));
                                            }
                                            // FragRunnable with code 0 is posted on this view's
                                            // handler to run 30000 ms later.
                                            getHandler().postDelayed(new FragRunnable(this, 0), 30000L);
                                        }
                                        getMainLayout()
                                                .addView(getBottomadOut(),
                                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                bannerSize.getHeightInPixels(activity) + 1));
                                        RelativeLayout.LayoutParams sideAdParams = new RelativeLayout.LayoutParams(
                                                AdSize.MEDIUM_RECTANGLE.getWidthInPixels(activity) + 1, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        sideAdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        getMainLayout().addView(getSideadOut(), sideAdParams);
                                        return 0;
                                    }
                                    if (keysCreated < keyCount) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // creates at most five keys per call
                                        int created = 0;
                                        while (true) {
                                            int keyIndex = keysCreated;
                                            // Returning after five keys spreads the 88 keys over
                                            // 18 calls: 17 calls of five make 85, and the 18th
                                            // builds the last three.
                                            if (keyIndex >= keyCount || created >= 5) {
                                                return 0;
                                            }
                                            // Each key uses the black or white bitmaps according
                                            // to isBlackKey on the shifted index. It is added to
                                            // blackKeys or whiteKeys in creation order.
                                            if (isBlackKey(keyIndex + octaveCount)) {
                                                PianoKey key = new PianoKey(activity, getHres().blackKeyBmp, getHres().blackKeyPressedBmp);
                                                blackKeys.add(key);
                                            } else {
                                                PianoKey key = new PianoKey(activity, getHres().whiteKeyBmp, getHres().whiteKeyPressedBmp);
                                                whiteKeys.add(key);
                                            }
                                            keysCreated++;
                                            created++;
                                        }
                                    }
                                    if (!loadingFinished) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Both flags rise together. The samples are handed over at
                                        // once only when SAI reports loaded samples and a ready
                                        // engine, both counters above zero. In every case this
                                        // step returns 0.
                                        loadingFinished = true;
                                        startupComplete = true;
                                        if (SAI.samplesLoaded.get() > 0 && SAI.engineReady.get() > 0) {
                                            onSamplesReady();
                                            return 0;
                                        }
                                        return 0;
                                    }
                                    if (!listenersAttached) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // Listener step. It runs after every step that builds a
                                        // view it wires, so each getter below returns a view that
                                        // already exists.
                                        listenersAttached = true;
                                        // When the running package name differs from the literal,
                                        // a dialog listing both names is shown, with
                                        // DialogListener code 1. The listeners below are attached
                                        // in either case.
                                        if (!activity.getPackageName()
                                                .equals("obrelix.music.gameg.real.harmoniumfree")) {
                                            TextView message = new TextView(activity);
                                            message.setTextColor(Color.WHITE);
                                            message.setText(activity.getPackageName()
                                                    + " AND obrelix.music.gameg.real.harmoniumfree are not equal");
                                            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                                            dialog.setListener(new DialogListener(this, 1));
                                            dialog.setTitle("INVALID PACKAGE NAME !!!!!!");
                                            dialog.setView(message);
                                            dialog.show();
                                        }
                                        // Each view gets its own FragTouchListener code. Codes 4,
                                        // 14, 17 and 18 were already given to the tanpura, tabla,
                                        // modes and hide-tanpura views in earlier steps, and none
                                        // of them is reused here.
                                        getZoomin().setOnTouchListener(new FragTouchListener(this, 0));
                                        getZoomout().setOnTouchListener(new FragTouchListener(this, 1));
                                        getBtnDragKeys().setOnTouchListener(new FragTouchListener(this, 2));
                                        getBtnHideControls().setOnTouchListener(new FragTouchListener(this, 3));
                                        getBtnFullscreenKeys().setOnTouchListener(new FragTouchListener(this, 5));
                                        DragState scrollDrag = new DragState();
                                        // The keys scroll bar is dragged through DragTouchListener
                                        // with code 0 and its own DragState.
                                        getKeysscrollbar().setOnTouchListener(new DragTouchListener(this, scrollDrag, 0));
                                        getKeysLayout().setOnTouchListener(new FragTouchListener(this, 6));
                                        getBtnMenu().setOnTouchListener(new FragTouchListener(this, 7));
                                        getHideSideAd().setOnTouchListener(new FragTouchListener(this, 8));
                                        getRecBarBtnRecStop().setOnTouchListener(new FragTouchListener(this, 9));
                                        getRecBarBtnPausePlay().setOnTouchListener(new FragTouchListener(this, 10));
                                        getRecBarBtnStop().setOnTouchListener(new FragTouchListener(this, 11));
                                        getRecBarBtnLoop().setOnTouchListener(new FragTouchListener(this, 12));
                                        getRecBarPlayCenterLayout().setOnTouchListener(new FragTouchListener(this, 13));
                                        getMv_sliderout().setOnTouchListener(new FragTouchListener(this, 15));
                                        getScalechanger().setOnTouchListener(new FragTouchListener(this, 16));
                                        return 0;
                                    }
                                    if (!midiInitialized) {
                                        if (!create) {
                                            return 0;
                                        }
                                        // The flag is set before anything else, so this final step
                                        // runs only once, even when MIDI is missing or no device
                                        // opens.
                                        midiInitialized = true;
                                        // The MIDI service is used only when the device reports
                                        // the android.software.midi feature. Device changes then
                                        // reach MidiDeviceListener on midiHandler, and incoming
                                        // data goes through MidiFramer to MidiMessageHandler.
                                        if (activity.getPackageManager().hasSystemFeature("android.software.midi")) {
                                            this.midiManager = (MidiManager) activity.getSystemService("midi");
                                            midiFramer = new MidiFramer(new MidiMessageHandler(this));
                                            refreshMidiDevices();
                                            MidiDeviceListener deviceListener = new MidiDeviceListener(this);
                                            this.midiDeviceCallback = deviceListener;
                                            MidiManager manager = this.midiManager;
                                            if (manager != null) {
                                                manager.registerDeviceCallback(deviceListener, midiHandler);
                                            }
                                        }
                                        // The MIDI menu section is shown again whenever at least
                                        // one device is listed.
                                        if (midiDevices.size() > 0) {
                                            getMidiKLayout().setVisibility(View.VISIBLE);
                                        }
                                        // The saved "mls" name is looked up only when more than
                                        // one device is listed. A match sets selectedMidiDevice,
                                        // opens that device and ends the step.
                                        if (midiDevices.size() > 1) {
                                            String lastDevice = sai.getPrefs().getString("mls", "");
                                            if (lastDevice != null && lastDevice.length() > 0) {
                                                int deviceCount = midiDevices.size();
                                                for (int i = 0; i < deviceCount; i++) {
                                                    Object device = midiDevices.get(i);
                                                    if (((MidiDeviceEntry) device).name.equals(lastDevice)) {
                                                        this.selectedMidiDevice = i;
                                                        openSelectedMidiDevice();
                                                        return 0;
                                                    }
                                                }
                                            }
                                        }
                                        // Reached with one device, with no saved name, or with no
                                        // matching name, and also when zero devices are listed.
                                        openFallbackMidiDevice();
                                        return 0;
                                    }
                                    // Every step is done. From now on each call returns -1,
                                    // whatever create is.
                                    return -1;
                                }
                                if (!create) {
                                    return 0;
                                }
                                // Sound knob step. The two knob params made here are reused by the
                                // reverb, tuning, decay and fade-in rows that follow, which is why
                                // this step comes before them.
                                setMenuknob1LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                setMenuknob2LP(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                LinearLayout layout1 = new LinearLayout(activity);
                                layout1.setOrientation(LinearLayout.HORIZONTAL);
                                layout1.setGravity(Gravity.CENTER_HORIZONTAL);
                                setHighshelfknob(new GainKnobView(this, activity, 0));
                                // configure receives the saved value and the range: -30 to 30 for
                                // "khs" and -1 to 1 for "kbt", both 0 by default.
                                KnobView.configure(getHighshelfknob(), sai.getPrefs().getFloat("khs", 0.0F), -30.0F, 30.0F);
                                setMfknob(new GainKnobView(this, activity, 1));
                                KnobView.configure(getMfknob(), sai.getPrefs().getFloat("kbt", 0.0F), -1.0F, 1.0F);
                                boolean showSound = sai.getPrefs().getBoolean("mhas", true);
                                MenuHeading heading = new FragMenuHeading(this, activity, showSound, 5);
                                heading.setInfoStr("Soft / Hard - boosts / diminishes high frequencies\n\nBass / Treble - applies an EQ curve to all frequencies\nto boost bass / treble");
                                getMenuSvLayout().addView(heading, getMenuheadtxtLP());
                                menuHeadings.add(heading);
                                layout1.addView(getHighshelfknob(), getMenuknob1LP());
                                layout1.addView(getMfknob(), getMenuknob2LP());
                                getMenuSvLayout().addView(layout1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // When multiReed is false, the step ends without a divider. The
                                // reverb step that follows still adds one after its hidden rows.
                                if (!getObrelix().multiReed) {
                                    return 0;
                                }
                                View line1 = new LinearLayout(activity);
                                View line2 = new LinearLayout(activity);
                                line1.setBackgroundColor(colorLineOne);
                                line2.setBackgroundColor(colorLineTwo);
                                getMenuSvLayout().addView(line1, getMenusecline1LP());
                                getMenuSvLayout().addView(line2, getMenusecline2LP());
                            }
                            // Reached after the first menu step, and after the sound knob step
                            // when multiReed is true.
                            return 0;
                        }
                        if (!create) {
                            return 0;
                        }
                        // Keys layout step. It gathers views made by the hmBox, wood line and
                        // side-controls steps into hmBox and the centre-top column, so all three
                        // must have run.
                        setKeysLayout(new RelativeLayout(activity));
                        getKeysLayout().invalidate();
                        setWhiteKeysLayout(new LinearLayout(activity));
                        getWhiteKeysLayout().setOrientation(LinearLayout.HORIZONTAL);
                        setBlackKeysLayout(new LinearLayout(activity));
                        getBlackKeysLayout().setOrientation(LinearLayout.HORIZONTAL);
                        BitmapDrawable drawable = new BitmapDrawable(resources, getHres().redClothBmp);
                        // Only the X tile mode is set. The red cloth repeats across the width, and
                        // redClothParams fixes its height to the bitmap's height.
                        drawable.setTileModeX(Shader.TileMode.REPEAT);
                        setRedClothLayout(new LinearLayout(activity));
                        getRedClothLayout().setBackground(drawable);
                        RelativeLayout.LayoutParams redClothParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                getHres().redClothBmp.getHeight());
                        redClothParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        // 30 px per unit of density, truncated. At density 2.75 that is 82.5,
                        // stored as 82.
                        bottomBarHeight = (int) (30.0F * SAI.density);
                        setBottomLayout(new LinearLayout(activity));
                        getBottomLayout().setBackgroundColor(Color.parseColor("#FF3C1403"));
                        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
                        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        RelativeLayout.LayoutParams keysLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The red cloth is added after the white and black key rows, so it draws
                        // on top of them along the top edge.
                        getKeysLayout().addView(getWhiteKeysLayout());
                        getKeysLayout().addView(getBlackKeysLayout());
                        getKeysLayout().addView(getRedClothLayout(), redClothParams);
                        LinearLayout.LayoutParams topWoodParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHres().topWoodlineBmp.getHeight());
                        // The column stacks the top wood line, the wood plate and the two centre
                        // wood layouts. Each wood line is fixed to its bitmap's height, while the
                        // plate wraps its content.
                        getCenterTopLayout().addView(getTopwoodlineStretch(), topWoodParams);
                        LinearLayout.LayoutParams woodplateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        getCenterTopLayout().addView(getWoodplateLayout(), woodplateParams);
                        getCenterTopLayout().addView(getCenterwoodlineLayoutTop(), ViewGroup.LayoutParams.MATCH_PARENT, getHres().centerWoodTopBmp.getHeight());
                        getCenterTopLayout().addView(getCenterwoodlineLayoutBot(), ViewGroup.LayoutParams.MATCH_PARENT, getHres().centerWoodBotBmp.getHeight());
                        // hmBox draws in the order of these calls: the bottom bar, the keys, the
                        // side panels, the side lines, the centre-top column, and finally the two
                        // metal pieces on top.
                        getHmBox().addView(getBottomLayout(), bottomLayoutParams);
                        getHmBox().addView(getKeysLayout(), keysLayoutParams);
                        getHmBox().addView(getKeysside1());
                        getHmBox().addView(getKeysside2());
                        getHmBox().addView(getSideline1());
                        getHmBox().addView(getSideline2());
                        RelativeLayout.LayoutParams centerTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        getHmBox().addView(getCenterTopLayout(), centerTopParams);
                        getHmBox().addView(getMetall1());
                        getHmBox().addView(getMetall2());
                    }
                    // Reached after the keys layout step and after the side-controls step.
                    return 0;
                }
                if (create) {
                    // Wood line step. It builds the top wood line, the wood plate with its hole
                    // view, the two centre wood layouts and two screws. Only the bottom centre
                    // layout receives children now; the keys layout step places the rest.
                    setTopwoodlineStretch(new LinearLayout(activity));
                    BitmapDrawable drawable = new BitmapDrawable(resources, getHres().topWoodlineBmp);
                    getTopwoodlineStretch().setBackground(drawable);
                    setWoodplateLayout(new RelativeLayout(activity));
                    BitmapDrawable woodTexture = new BitmapDrawable(resources, getHres().woodTextureBmp);
                    Shader.TileMode mode = Shader.TileMode.MIRROR;
                    woodTexture.setTileModeXY(mode, mode);
                    getWoodplateLayout().setBackground(woodTexture);
                    setWoodPlateWholesView(new KeyboardConfig(activity, getHres().woodHole1Bmp, getHres().woodHole2Bmp,
                            getHres().woodHole3Bmp, getHres().woodHole4Bmp, BillingUtils.woodHoleLayout));
                    getWoodplateLayout().addView(getWoodPlateWholesView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    setCenterwoodlineLayoutTop(new LinearLayout(activity));
                    setCenterwoodlineLayoutBot(new RelativeLayout(activity));
                    BitmapDrawable centerWoodTop = new BitmapDrawable(resources, getHres().centerWoodTopBmp);
                    BitmapDrawable centerWoodBot = new BitmapDrawable(resources, getHres().centerWoodBotBmp);
                    getCenterwoodlineLayoutTop().setBackground(centerWoodTop);
                    getCenterwoodlineLayoutBot().setBackground(centerWoodBot);
                    setScrew1(new ImageView(activity));
                    setScrew2(new ImageView(activity));
                    getScrew1().setImageBitmap(getHres().screwBmp);
                    getScrew2().setImageBitmap(getHres().screwBmp);
                    // Only the first screw is rotated, by 30 degrees. The two screws sit at the
                    // left and right ends of the bottom centre layout.
                    getScrew1().setRotation(30.0F);
                    RelativeLayout.LayoutParams screw1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    screw1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    screw1Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams screw2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    screw2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    screw2Params.addRule(RelativeLayout.CENTER_VERTICAL);
                    getCenterwoodlineLayoutBot().addView(getScrew1(), screw1Params);
                    getCenterwoodlineLayoutBot().addView(getScrew2(), screw2Params);
                    return 0;
                }
            }
        }
        // Reached only with create false while the engine, hmBox or wood line step is pending,
        // since every other path returns earlier.
        return 0;
    }
}
