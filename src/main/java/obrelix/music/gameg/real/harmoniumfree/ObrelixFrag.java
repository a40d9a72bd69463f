/*
 * Builds the harmonium keyboard screen as a RelativeLayout that keeps its views, settings and
 * device handles in public fields. A static initialiser loads a native library and fixes a colour
 * palette. The constructor creates the empty view and data lists, the chord interval tables and
 * the scale templates, and takes both message handlers from the host activity. Static helpers turn
 * tanpura settings into label text and, when asked to save, push the new value into the tanpura
 * and into shared preferences. Pitch helpers map the chordType or scaleType field to interval
 * arrays, and map a pitch class to a name, a black-key test or a label in one of several naming
 * systems.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BillingHelper;
import unnamed.ButtonView;
import unnamed.DisplayScale;
import unnamed.DoubleHolder;
import unnamed.FragRunnable;
import unnamed.FragTask;
import unnamed.GuideIcon;
import unnamed.InitChecks;
import unnamed.IntHolder;
import unnamed.IntTriple;
import unnamed.KeyboardConfig;
import unnamed.KnobView;
import unnamed.MenuHeading;
import unnamed.MenuImgBtn;
import unnamed.MenuImgBtn2;
import unnamed.MidiFileFilter;
import unnamed.MidiRouter;
import unnamed.MilliMidiPlayer;
import unnamed.MilliMidiRecorder;
import unnamed.ModeButton;
import unnamed.PitchBank;
import unnamed.RecordingList;
import unnamed.ResultHolder;
import unnamed.ScreenSize;
import unnamed.SettingRow;
import unnamed.SoundChannel;
import unnamed.StringUtils;
import unnamed.TuningPreset;

/**
 * A custom view that is the whole keyboard screen; because it implements PurchasesUpdatedListener,
 * it can be given to the billing library as the receiver of purchase updates.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    public static final DisplayScale baseScale;
    public static final int accentColor;
    public static final int lightGrayColor;
    public static final int midGrayColor;
    public static final int dimOverlayColor;
    public static final int softOverlayColor;
    public static final int blackColor;
    public static final int blueColor;
    public static final int opaqueBlackColor;
    public static final int translucentWhiteColor;
    public static final ResultHolder emptyHolder;
    public LinearLayout menuRow;
    public MenuImgBtn stopButton;
    public boolean holdOn;
    public LinearLayout topRow;
    public LinearLayout optionRow;
    public MenuImgBtn recordingsButton;
    public float keyScale;
    public boolean sustainOn;
    public LinearLayout bottomRow;
    public RelativeLayout rootPanel;
    public MenuImgBtn settingsButton;
    public int screenWidth;
    public int screenHeight;
    public ModeButton scaleModeButton;
    public LinearLayout controlRow;
    public ButtonView octaveDownButton;
    public int keyWidth;
    public boolean couplerOn;
    public ModeButton chordModeButton;
    public LinearLayout headerRow;
    public ButtonView octaveUpButton;
    public ImageView backgroundImage;
    public int keyHeight;
    public ModeButton holdModeButton;
    public LinearLayout footerRow;
    public ButtonView transposeDownButton;
    public ImageView logoImage;
    public int blackKeyWidth;
    public ModeButton couplerModeButton;
    public LinearLayout sideColumn;
    public ButtonView transposeUpButton;
    public LinearLayout middleRow;
    public View dimView;
    public LinearLayout toolbarRow;
    public MenuImgBtn2 midiButton;
    public ImageView menuIcon;
    public LinearLayout innerRow;
    public boolean menuShown;
    public LinearLayout buttonRow;
    public MenuImgBtn2 chordButton;
    public ImageView closeIcon;
    public int blackKeyHeight;
    public RelativeLayout.LayoutParams keyboardParams;
    public RelativeLayout keyboardPanel;
    public LinearLayout sliderRow;
    public MenuImgBtn2 scaleButton;
    public ImageView recordIcon;
    public int menuWidth;
    public int menuHeight;
    public LinearLayout labelRow;
    public MenuHeading keysHeading;
    public ImageView playIcon;
    public int buttonSize;
    public boolean labelsShown;
    public SoundChannel keyChannel;
    public LinearLayout iconRow;
    public MenuHeading soundHeading;
    public ImageView stopIcon;
    public int iconSize;
    public int textSize;
    public SoundChannel droneChannel;
    public LinearLayout contentColumn;
    public MenuHeading midiHeading;
    public ImageView settingsIcon;
    public int padding;
    public int margin;
    public SoundChannel metronomeChannel;
    public RelativeLayout overlayPanel;
    public MenuHeading tanpuraHeading;
    public ImageView shareIcon;
    public int rowHeight;
    public int columnWidth;
    public RelativeLayout.LayoutParams overlayParams;
    public RelativeLayout menuPanel;
    public MenuHeading displayHeading;
    public ImageView deleteIcon;
    public float density;
    public int octave;
    public RelativeLayout.LayoutParams popupParams;
    public LinearLayout listColumn;
    public TextView titleText;
    public ImageView midiIcon;
    public boolean recording;
    public int transpose;
    public ImageView bellowsImage;
    public LinearLayout detailRow;
    public TextView subtitleText;
    public ImageView chordIcon;
    public boolean playing;
    public int volume;
    public GuideIcon topGuide;
    public RelativeLayout dialogPanel;
    public TextView statusText;
    public ImageView scaleIcon;
    public boolean paused;
    public GuideIcon bottomGuide;
    public RelativeLayout keysPanel;
    public TextView infoText;
    public ImageView tanpuraIcon;
    public boolean midiConnected;
    public int reverb;
    public LinearLayout infoRow;
    public AdView bannerAd;
    public ImageView volumeIcon;
    public boolean purchased;
    public int sustainLevel;
    public RelativeLayout adPanel;
    public boolean adShown;
    public ImageView reverbIcon;
    public KeyboardConfig keyboardConfig;
    public RelativeLayout bannerPanel;
    public AdView bottomAd;
    public ImageView sustainIcon;
    public int tempo;
    public RelativeLayout popupPanel;
    public boolean bottomAdShown;
    public ImageView couplerIcon;
    public int noteLabelMode;
    public ImageView octaveIcon;
    public MidiRouter midiRouter;
    public int keyLabelMode;
    public ImageView transposeIcon;
    public boolean menuOpen;
    public TextView chordText;
    public float touchDownX;
    public RelativeLayout headerPanel;
    public LinearLayout.LayoutParams menuParams;
    public TextView scaleText;
    public AudioTrack audioTrack;
    public int firstKey;
    public RelativeLayout footerPanel;
    public LinearLayout.LayoutParams optionParams;
    public ImageView helpIcon;
    public MilliMidiPlayer midiPlayer;
    public ScreenSize screenSize;
    public LinearLayout.LayoutParams buttonParams;
    public ImageView rateIcon;
    public int lastKey;
    public int keysScrollX;
    public RelativeLayout sidePanel;
    public LinearLayout.LayoutParams iconParams;
    public ImageView premiumIcon;
    public long recordStart;
    public ImageView highlightImage;
    public LinearLayout outerRow;
    public LinearLayout.LayoutParams labelParams;
    public ButtonView volumeDownButton;
    public int keysScrollY;
    public LinearLayout upperRow;
    public LinearLayout.LayoutParams rowParams;
    public ButtonView volumeUpButton;
    public boolean tanpuraOn;
    public int selectedIndex;
    public LinearLayout lowerRow;
    public LinearLayout.LayoutParams columnParams;
    public ButtonView reverbButton;
    public ImageView arrowImage;
    public LinearLayout centerRow;
    public LinearLayout.LayoutParams textParams;
    public ButtonView sustainButton;
    public MidiDevice midiDevice;
    public boolean dragging;
    public LinearLayout leftColumn;
    public LinearLayout.LayoutParams sliderParams;
    public ButtonView couplerButton;
    public MidiManager.DeviceCallback midiDeviceCallback;
    public Instrument instrument;
    public LinearLayout rightColumn;
    public LinearLayout.LayoutParams spacerParams;
    public TextView[] labelTexts;
    public MidiManager midiManager;
    public boolean scrolling;
    public Instrument secondInstrument;
    public LinearLayout menuColumn;
    public TextView timerText;
    public MilliMidiRecorder midiRecorder;
    public long lastTouchTime;
    public LinearLayout textColumn;
    public ScrollView menuScroll;
    public int midiChannel;
    public long lastClickTime;
    public FragController controller;
    public ImageView dividerImage;
    public RecordingList recordingList;
    public FragWorker worker;
    public PitchBank pitchBank;
    public RelativeLayout listPanel;
    public KnobView volumeKnob;
    public EditText nameInput;
    public int touchX;
    public LinearLayout iconsColumn;
    public KnobView reverbKnob;
    public TuningPreset tuningPreset;
    public int touchY;
    public LinearLayout buttonsColumn;
    public KnobView tempoKnob;
    public int recordingIndex;
    public boolean chordMode;
    public int touchSlop;
    public LinearLayout optionsColumn;
    public KnobView pitchKnob;
    public int recordingCount;
    public boolean scaleMode;
    public ImageView frameImage;
    public KnobView tuneKnob;
    public int playbackPosition;
    public long playStart;
    public int themeIndex;
    public RelativeLayout framePanel;
    public KnobView balanceKnob;
    public int barWidth;
    public long playEnd;
    public boolean loaded;
    public LinearLayout statusRow;
    public LinearLayout settingsColumn;
    public int barHeight;
    public BillingHelper billingHelper;
    public LinearLayout actionRow;
    public ImageView shadowImage;
    public int dialogWidth;
    public BillingClient billingClient;
    public LinearLayout titleRow;
    public LinearLayout summaryRow;
    public float textScale;
    public ProductDetails productDetails;
    public boolean resumed;
    public LinearLayout valueRow;
    public GuideIcon leftGuide;
    public int dialogHeight;
    /**
     * Chooses the interval table in getChordArray: 1 to 20 pick a specific chord, and any other
     * value, 0 included, picks majorChord.
     */
    public int chordType;
    public LinearLayout switchRow;
    public GuideIcon rightGuide;
    public int adHeight;
    public boolean firstLaunch;
    public LinearLayout extraRow;
    public MenuImgBtn recordButton;
    public LinearLayout hintRow;
    public int statusBarHeight;
    public boolean billingReady;
    /**
     * Chooses both the template and the root in getScaleArray: 0 to 11 use the major template, 12
     * to 23 the minor one, and 24 and up the four-note one, with the root always scaleType % 12.
     */
    public int scaleType;
    public RelativeLayout contentPanel;
    public MenuImgBtn playButton;
    public LinearLayout pagerRow;
    public int navigationBarHeight;
    public boolean dialogShown;
    public LinearLayout tabRow;
    /**
     * Pitch-class offset used by getScaleArray; with 9, the shift there is 12 - 9 % 12 = 3.
     */
    public int keyOffset = 9;
    public int keyCount = 88;
    public int lastNote = -200;
    public final Object lock = new Object();
    /**
     * keyCount is already 88 here because field initialisers run in declaration order, but the
     * argument only sets the starting capacity, so the list still begins empty.
     */
    public ArrayList keyViews = new ArrayList<>(keyCount);
    public ArrayList whiteKeys = new ArrayList<>();
    public ArrayList blackKeys = new ArrayList<>();
    public ArrayList pressedKeys = new ArrayList<>();
    /**
     * The constructor fills this with 0, 1 and 1 before anything else is set.
     */
    public final IntTriple counters;
    public final DisplayScale displayScale;
    public int visibleStart;
    public int visibleEnd;
    public final ArrayList menuButtons;
    public final ArrayList optionButtons;
    public final ArrayList modeButtons;
    public final ArrayList knobViews;
    public final ArrayList chordViews;
    public final ArrayList scaleViews;
    public final ArrayList noteViews;
    public final ArrayList labelViews;
    public final ArrayList iconViews;
    public final ArrayList headerViews;
    public final ArrayList rowViews;
    public final ArrayList panelViews;
    public int keyTextSize;
    public final Point displaySize;
    public final Point windowSize;
    /**
     * Starts false; being atomic, it can be read and flipped from more than one thread without
     * extra locking.
     */
    public AtomicBoolean busy;
    public boolean soundEnabled;
    public ArrayList midiDevices;
    public final ArrayList recordings;
    public final ArrayList purchases;
    public final ArrayList products;
    public final ObrelixActivity activity;
    public final ObrelixActivity hostActivity;
    public final SAI sai;
    public Handler handler;
    /**
     * Final and checked for null in the constructor, so once an instance exists this handler is
     * always present.
     */
    public final Handler handlerNonCancel;
    public final boolean isRtl;
    public int menuState;
    public int menuVisibility;
    public int overlayVisibility;
    public HashMap noteViewMap;
    // Semitone offsets above the root for each chord type
    public int[] majorChord;
    public int[] minorChord;
    public int[] diminishedChord;
    public int[] augmentedChord;
    public int[] sus4Chord;
    public int[] sus2Chord;
    public int[] major7Chord;
    public int[] dominant7Chord;
    public int[] minor7Chord;
    public int[] diminished7Chord;
    public int[] halfDiminished7Chord;
    public int[] minorMajor7Chord;
    public int[] dominant9Chord;
    public int[] eleventhChord;
    public int[] dominant13Chord;
    public int[] major13Chord;
    public int[] minor9Chord;
    public int[] minor11Chord;
    public int[] minor13Chord;
    public int[] sixNineChord;
    public int[] minor6Chord;
    /**
     * The six names follow the order of getChordArray's cases: index 0 is the default major case,
     * and 1 to 5 are minor, diminished, augmented, sus4 and sus2.
     */
    public String[] chordNames;
    public String[] extraChordNames;
    public int[] majorScale;
    public int[] minorScale;
    public int[] shortScale;
    /**
     * Ten entries, each set to -1 in the constructor.
     */
    public final int[] pointerNotes;
    public final ArrayList activeNotes;
    public float keyGap;
    public int animDelay;
    public int animDuration;
    public Runnable pendingRunnable;
    public final FragTask fragTask;

    static {
        // Runs once when the class is first initialised, before any instance exists. If the
        // library cannot be loaded, class initialisation fails and no ObrelixFrag can be
        // created.
        System.loadLibrary("ndkh");
        baseScale = new DisplayScale();
        // Colours are given as "#AARRGGBB" or "#RRGGBB"; parseColor would throw
        // IllegalArgumentException on a malformed literal, and that would make class
        // initialisation fail.
        accentColor = Color.parseColor("#FFC97521");
        lightGrayColor = Color.rgb(238, 238, 238);
        midGrayColor = Color.rgb(204, 204, 204);
        // Both overlays are black and differ only in alpha: BB (187 of 255) is a little more
        // opaque than AA (170 of 255).
        dimOverlayColor = Color.parseColor("#BB000000");
        softOverlayColor = Color.parseColor("#AA000000");
        blackColor = Color.parseColor("#000000");
        blueColor = Color.parseColor("#2196F3");
        opaqueBlackColor = Color.parseColor("#FF000000");
        translucentWhiteColor = Color.parseColor("#32FFFFFF");
        emptyHolder = new ResultHolder();
    }

    public ObrelixFrag(ObrelixActivity activity, SAI sai) {
        // The activity is the Context for the view, so the view is tied to that activity's
        // lifetime.
        super(activity);
        IntTriple triple = new IntTriple();
        triple.first = 0;
        triple.second = 1;
        triple.third = 1;
        counters = triple;
        displayScale = new DisplayScale();
        boolean active = SAI.active;
        visibleStart = 0;
        visibleEnd = 0;
        menuButtons = new ArrayList<>();
        optionButtons = new ArrayList<>();
        modeButtons = new ArrayList<>();
        knobViews = new ArrayList<>();
        chordViews = new ArrayList<>();
        scaleViews = new ArrayList<>();
        noteViews = new ArrayList<>();
        labelViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        headerViews = new ArrayList<>();
        rowViews = new ArrayList<>();
        panelViews = new ArrayList<>();
        keyTextSize = 16;
        displaySize = new Point();
        windowSize = new Point();
        busy = new AtomicBoolean(false);
        soundEnabled = true;
        midiDevices = new ArrayList<>();
        recordings = new ArrayList<>();
        purchases = new ArrayList<>();
        products = new ArrayList<>();
        // activity and hostActivity hold the same reference.
        this.activity = activity;
        hostActivity = activity;
        obrelixActivity = activity;
        this.sai = sai;
        handler = activity.getHandler();
        Handler nonCancelHandler = activity.handlernoncancel;
        // A missing non-cancel handler stops construction at once, before any later step can use
        // it.
        if (nonCancelHandler == null) {
            InitChecks.throwUninitialized("handlernoncancel");
            // If throwUninitialized ever returns instead of throwing, throw null raises a
            // NullPointerException, so construction never goes on with a null handler.
            throw null;
        }
        handlerNonCancel = nonCancelHandler;
        handlernoncancel = nonCancelHandler;
        // True only for right-to-left locales.
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        menuState = 0;
        // The menu and overlay start hidden and take no layout space.
        menuVisibility = View.GONE;
        overlayVisibility = View.GONE;
        noteViewMap = new HashMap<>();
        // The root itself is not in any table; majorChord {4, 7} on C adds E and G. Values of 12
        // or more reach into the next octave: 14 is 12 + 2 (the ninth) and 21 is 12 + 9 (the
        // thirteenth). eleventhChord {7, 10, 14, 17} has no third.
        majorChord = new int[]{4, 7};
        minorChord = new int[]{3, 7};
        diminishedChord = new int[]{3, 6};
        augmentedChord = new int[]{4, 8};
        sus4Chord = new int[]{5, 7};
        sus2Chord = new int[]{2, 7};
        major7Chord = new int[]{4, 7, 11};
        dominant7Chord = new int[]{4, 7, 10};
        minor7Chord = new int[]{3, 7, 10};
        diminished7Chord = new int[]{3, 6, 9};
        halfDiminished7Chord = new int[]{3, 6, 10};
        minorMajor7Chord = new int[]{3, 7, 11};
        dominant9Chord = new int[]{4, 7, 10, 14};
        eleventhChord = new int[]{7, 10, 14, 17};
        dominant13Chord = new int[]{4, 7, 10, 14, 21};
        major13Chord = new int[]{4, 7, 11, 14, 21};
        minor9Chord = new int[]{3, 7, 10, 14};
        minor11Chord = new int[]{3, 7, 10, 14, 17};
        minor13Chord = new int[]{3, 7, 10, 14, 21};
        sixNineChord = new int[]{4, 7, 9, 14};
        minor6Chord = new int[]{3, 7, 9};
        chordNames = new String[]{"Major", "Minor", "Diminished", "Augmented", "Suspended 4ths", "Suspended 2nds"};
        extraChordNames = new String[0];
        // Templates hold pitch classes counted from the scale's root; getScaleArray clones them
        // before shifting, so these arrays keep their values.
        majorScale = new int[]{0, 2, 4, 5, 7, 9, 11};
        minorScale = new int[]{0, 2, 3, 5, 7, 8, 10};
        shortScale = new int[]{0, 3, 5, 7};
        pointerNotes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        activeNotes = new ArrayList<>();
        keyGap = 2.0F;
        animDelay = 200;
        animDuration = 250;
        pendingRunnable = new FragRunnable(this, 1);
        fragTask = new FragTask(this, 12);
    }

    /**
     * Splits an absolute note into octave and pitch class by integer division. For example, note
     * 26 gives octave 2 and noteInOctave 2, so the row shows "D" with octave 2. The label is
     * refreshed even when save is false. When save is true and the note differs from the tanpura's
     * current one, the tanpura is stopped, given the new note, and played again only if it was
     * playing before, so a silent drone stays silent. The value is then stored under "tni";
     * apply() writes to disk in the background.
     */
    public static final void updateTanpuraNote(IntHolder octave, IntHolder note, IntHolder noteInOctave, ObrelixFrag frag, SettingRow row, boolean save) {
        int octaveValue = octave.value = note.value / 12;
        noteInOctave.value = note.value - octaveValue * 12;
        TextView txt = row.getTxt();
        StringUtils.setNoteText(noteName(noteInOctave.value), octave.value, txt);
        // The inequality test means a repeated call with the same note neither restarts playback
        // nor writes preferences.
        if (save && frag.getTanpura().noteIndex != note.value) {
            boolean wasPlaying = frag.getTanpura().playing.get();
            if (wasPlaying) {
                frag.getTanpura().stop();
            }
            frag.getTanpura().noteIndex = note.value;
            if (wasPlaying) {
                frag.getTanpura().play(false);
            }
            SharedPreferences.Editor editor = frag.sai.getPrefs().edit();
            editor.putInt("tni", note.value);
            editor.apply();
        }
    }

    /**
     * Shows the stored value divided by 100 and rounded to two decimals; for example, 150 goes
     * through Math.round(150.0) = 150 and is shown as "Speed - 1.5". When saving, a new speed is
     * compared with the tanpura's by exact double equality and, if different, is applied and then
     * stored under "ts" as a float, so a little precision is lost in storage.
     */
    public static final void updateTanpuraSpeed(DoubleHolder speed, ObrelixFrag frag, SettingRow row, boolean save) {
        row.getTxt().setText("Speed - " + Math.round(speed.value / 100.0 * 100.0) / 100.0);
        if (save && frag.getTanpura().speed != speed.value) {
            frag.getTanpura().setSpeed(speed.value);
            SharedPreferences.Editor editor = frag.sai.getPrefs().edit();
            editor.putFloat("ts", (float) speed.value);
            editor.apply();
        }
    }

    /**
     * Takes i as a pitch counted from C, with 1, 3, 6, 8 and 10 as the sharps and flats; 13 gives
     * 1, so it is black. A negative i gives a negative remainder and always returns false.
     */
    public static boolean isBlackKey(int i) {
        switch (i % 12) {
            case 1:
            case 3:
            case 6:
            case 8:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * mode picks the naming system: 0 is C only, 1 is all letter names, 2 is Sa only, 3 is the
     * full sargam, 4 is Do only, 5 is chromatic solfege, and 6 is blank. In the single-name modes
     * every other note is cleared, while in the full modes a noteIndex outside 0 to 11 leaves the
     * label as it was. Any mode above 6 leaves the label unchanged.
     */
    public static void updateNoteLabel(TextView label, int noteIndex, int octave, int mode) {
        switch (mode) {
            case 0:
                if (noteIndex == 0) {
                    StringUtils.setNoteText("C", octave, label);
                } else label.setText("");
                break;
            case 1:
            switch (noteIndex) {
                case 0:
                    StringUtils.setNoteText("C", octave, label);
                    break;
                case 1:
                    // Accidentals show both spellings on two lines, each with its own octave, and
                    // set the text directly instead of using setNoteText; for example, octave 4
                    // gives "C#4\nDb4".
                    label.setText("C#" + octave + "\nDb" + octave);
                    break;
                case 2:
                    StringUtils.setNoteText("D", octave, label);
                    break;
                case 3:
                    label.setText("D#" + octave + "\nEb" + octave);
                    break;
                case 4:
                    StringUtils.setNoteText("E", octave, label);
                    break;
                case 5:
                    StringUtils.setNoteText("F", octave, label);
                    break;
                case 6:
                    label.setText("F#" + octave + "\nGb" + octave);
                    break;
                case 7:
                    StringUtils.setNoteText("G", octave, label);
                    break;
                case 8:
                    label.setText("G#" + octave + "\nAb" + octave);
                    break;
                case 9:
                    StringUtils.setNoteText("A", octave, label);
                    break;
                case 10:
                    label.setText("A#" + octave + "\nBb" + octave);
                    break;
                case 11:
                    StringUtils.setNoteText("B", octave, label);
                    break;
                default:
                    break;
            }
            break;
            case 2:
            if (noteIndex == 0) {
                StringUtils.setNoteText("Sa", octave, label);
            } else label.setText("");
            break;
            case 3:
            switch (noteIndex) {
                case 0:
                    StringUtils.setNoteText("Sa", octave, label);
                    break;
                case 1:
                    // (k) and (t) go on their own line above the syllable: (k) marks the lowered
                    // Re, Ga, Dha and Ni, and (t) marks the raised Ma at noteIndex 6.
                    StringUtils.setNoteText("(k)\nRe", octave, label);
                    break;
                case 2:
                    StringUtils.setNoteText("Re", octave, label);
                    break;
                case 3:
                    StringUtils.setNoteText("(k)\nGa", octave, label);
                    break;
                case 4:
                    StringUtils.setNoteText("Ga", octave, label);
                    break;
                case 5:
                    StringUtils.setNoteText("Ma", octave, label);
                    break;
                case 6:
                    StringUtils.setNoteText("(t)\nMa", octave, label);
                    break;
                case 7:
                    StringUtils.setNoteText("Pa", octave, label);
                    break;
                case 8:
                    StringUtils.setNoteText("(k)\nDha", octave, label);
                    break;
                case 9:
                    StringUtils.setNoteText("Dha", octave, label);
                    break;
                case 10:
                    StringUtils.setNoteText("(k)\nNi", octave, label);
                    break;
                case 11:
                    StringUtils.setNoteText("Ni", octave, label);
                    break;
                default:
                    break;
            }
            break;
            case 4:
            if (noteIndex == 0) {
                StringUtils.setNoteText("Do", octave, label);
            } else label.setText("");
            break;
            case 5:
            switch (noteIndex) {
                case 0:
                    StringUtils.setNoteText("Do", octave, label);
                    break;
                case 1:
                    label.setText("Di" + octave + "\nRah" + octave);
                    break;
                case 2:
                    StringUtils.setNoteText("Re", octave, label);
                    break;
                case 3:
                    label.setText("Ri" + octave + "\nMe" + octave);
                    break;
                case 4:
                    StringUtils.setNoteText("Mi", octave, label);
                    break;
                case 5:
                    StringUtils.setNoteText("Fa", octave, label);
                    break;
                case 6:
                    label.setText("Fi" + octave + "\nSe" + octave);
                    break;
                case 7:
                    StringUtils.setNoteText("Sol", octave, label);
                    break;
                case 8:
                    label.setText("Si" + octave + "\nLe" + octave);
                    break;
                case 9:
                    StringUtils.setNoteText("La", octave, label);
                    break;
                case 10:
                    label.setText("Li" + octave + "\nTe" + octave);
                    break;
                case 11:
                    StringUtils.setNoteText("Ti", octave, label);
                    break;
                default:
                    break;
            }
            break;
            case 6:
                label.setText("");
                break;
        }
    }

    /**
     * Changes the view's current LayoutParams in place, so the view must already have params or
     * getLayoutParams() returns null and this throws; the new size takes effect on the next layout
     * pass.
     */
    public static void setImageSize(ImageView view, int width, int height) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    /**
     * Static bridges that let other classes reach the private members below through a given
     * instance.
     */
    public static final int[] chordArrayOf(ObrelixFrag frag) {
        return frag.getChordArray();
    }

    public static final ArrayList midiListOf(ObrelixFrag frag) {
        return frag.getMidiList();
    }

    public static final void setAddedNonAddedOf(ObrelixFrag frag, boolean[] added) {
        frag.setAddedNonAdded(added);
    }

    /**
     * Returns the table field itself, not a copy, so writing into the result changes that chord
     * for every later call. For example, chordType 7 returns {4, 7, 10}.
     */
    private final int[] getChordArray() {
        switch (chordType) {
            case 1:
                return minorChord;
            case 2:
                return diminishedChord;
            case 3:
                return augmentedChord;
            case 4:
                return sus4Chord;
            case 5:
                return sus2Chord;
            case 6:
                return major7Chord;
            case 7:
                return dominant7Chord;
            case 8:
                return minor7Chord;
            case 9:
                return diminished7Chord;
            case 10:
                return halfDiminished7Chord;
            case 11:
                return minorMajor7Chord;
            case 12:
                return dominant9Chord;
            case 13:
                return eleventhChord;
            case 14:
                return dominant13Chord;
            case 15:
                return major13Chord;
            case 16:
                return minor9Chord;
            case 17:
                return minor11Chord;
            case 18:
                return minor13Chord;
            case 19:
                return sixNineChord;
            case 20:
                return minor6Chord;
            default:
                return majorChord;
        }
    }

    /**
     * listFiles returns null when the folder is missing or cannot be read, and that case yields an
     * empty list, not an exception. Only files accepted by MidiFileFilter are kept, and they are
     * sorted by File's natural ordering, which compares the full path strings.
     */
    private final ArrayList<File> getMidiList() {
        ArrayList<File> list = new ArrayList<>();
        File[] files = new File(sai.getMidiDir()).listFiles(new MidiFileFilter());
        if (files != null) {
            // Sorting fixes the order of the list; listFiles itself gives no order guarantee.
            Arrays.sort(files);
            for (File file : files) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Returns the pitch classes of the chosen scale in the same frame as keyOffset, in template
     * order rather than sorted. Each entry is (template + root + shift) % 12. For example,
     * scaleType 14 picks the minor template with root 2 and shift 3; adding 5 to {0, 2, 3, 5, 7,
     * 8, 10} gives {5, 7, 8, 10, 0, 1, 3}.
     */
    private final int[] getScaleArray() {
        // When keyOffset is a multiple of 12 the shift is 12, which the final % 12 cancels.
        int shift = 12 - keyOffset % 12;
        int scale = this.scaleType;
        int root = scale % 12;
        int index = 0;
        if (scale < 12) {
            // Cloning leaves the shared template unchanged; only one branch runs per call, so
            // index can be shared among them.
            int[] notes = (int[]) majorScale.clone();
            int length = notes.length;
            for (; index < length; index++) {
                notes[index] = (notes[index] + root + shift) % 12;
            }
            return notes;
        }
        if (scale < 24) {
            int[] notes = (int[]) minorScale.clone();
            int length = notes.length;
            for (; index < length; index++) {
                notes[index] = (notes[index] + root + shift) % 12;
            }
            return notes;
        }
        int[] notes = (int[]) shortScale.clone();
        int length = notes.length;
        for (; index < length; index++) {
            notes[index] = (notes[index] + root + shift) % 12;
        }
        return notes;
    }

    /**
     * Names use sharps only, so 10 is "A#" and never "Bb"; any value outside 0 to 11, including a
     * negative pitch class from updateTanpuraNote, gives an empty string.
     */
    public static String noteName(int i) {
        switch (i) {
            case 0:
                return "C";
            case 1:
                return "C#";
            case 2:
                return "D";
            case 3:
                return "D#";
            case 4:
                return "E";
            case 5:
                return "F";
            case 6:
                return "F#";
            case 7:
                return "G";
            case 8:
                return "G#";
            case 9:
                return "A";
            case 10:
                return "A#";
            case 11:
                return "B";
            default:
                return "";
        }
    }
}
