package obrelix.music.gameg.real.harmoniumfree;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.TextUtilsCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import app.ui.BitmapBatch;
import app.ui.Countdown;
import app.ui.DialogBuilder;
import app.ui.FilterTables;
import app.ui.ItemHeightListView;
import app.ui.NinePatchBuilder;
import app.ui.PowerInInterpolator;
import app.ui.PowerInOutInterpolator;
import app.ui.PowerOutInterpolator;
import app.ui.ResourceIds;
import app.ui.RotatableImageView;
import app.ui.ShortFilterTables;
import app.ui.SingleResourceId;
import app.ui.ListUtils;
import app.ui.SmallResourceIds;
import data.LowFilterTables;
import data.MidFilterTables;
import midi.MidiFramer;
import res.Styles;
import ui.PermissionHelper;

/**
 * Main keyboard screen. It holds the chord, scale, hold and coupler modes that feed the status
 * line, and the billing and interstitial ad state. It receives purchase results as the
 * PurchasesUpdatedListener.
 * <p>
 * buildLayout creates its whole view tree in code, sizing everything from sprite bitmaps and
 * SAI.uiScale. The hint methods play a scripted demonstration: they move a cursor image and
 * send synthetic touch events to the real controls.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    public static boolean enabledFlag = true;
    static AudioTrack audioTrack;
    static int sampleRate = 44100;
    static boolean playing = true;
    /**
     * At the 44100 Hz sample rate, 240 frames is about 5.4 ms of audio per buffer. The buffers
     * hold two shorts per frame, 480 in all.
     */
    private static int bufferFrames = 240;
    public static int selectedIndex = -1;
    static AudioOutputThread playbackThread;
    /**
     * Static reference used as the Context for views created inside the hint callbacks, so it must
     * be set before a hint runs.
     * Used as the Context for every view created during the hints.
     */
    static ObrelixActivity instance;
    boolean announceConnect = true;
    KeyBitmapHolder bitmap1;
    PressImageView pressButton1;
    KeyBitmapHolder woodTileSprite;
    PressImageView pressButton2;
    EditText recordingNameField;
    LinearLayout linearLayout1;
    RelativeLayout relativeLayout1;
    KeyBitmapHolder bitmap2;
    PressImageView pressButton3;
    ToggleView toggle1;
    RelativeLayout.LayoutParams layoutParams1;
    KeyBitmapHolder bitmap3;
    PressImageView pressButton4;
    LinearLayout linearLayout2;
    ToggleView toggle2;
    MidiManager midiManager;
    KeyBitmapHolder bitmap4;
    PressImageView pressButton5;
    AdView adView;
    ToggleView chordSwitch;
	MidiFramer midiReceiver;
    KeyBitmapHolder bitmap5;
    LinearLayout linearLayout3;
    ToggleView scaleSwitch;
    ImageView imageView1;
    KeyBitmapHolder bitmap6;
    LinearLayout linearLayout4;
    RelativeLayout relativeLayout2;
    ImageView imageView2;
    KeyBitmapHolder bitmap7;
    LinearLayout linearLayout5;
    ImageView imageView3;
    KeyBitmapHolder bitmap8;
    LinearLayout linearLayout6;
    ImageView imageView4;
    KeyBitmapHolder bitmap9;
    LinearLayout linearLayout7;
    RelativeLayout.LayoutParams layoutParams2;
    ImageView panelOpenIndicator;
    KeyBitmapHolder bitmap10;
    LinearLayout linearLayout8;
    ImageView panelClosedIndicator;
    KeyBitmapHolder bitmap11;
    LinearLayout linearLayout9;
    KeyBitmapHolder bitmap12;
    LinearLayout mainView;
    KeyBitmapHolder bitmap13;
    LinearLayout linearLayout10;
    KeyBitmapHolder bitmap14;
    LinearLayout linearLayout11;
    KeyBitmapHolder bitmap15;
    LinearLayout linearLayout12;
    private BillingClient billingClient;
    int intValue1;
    RelativeLayout relativeLayout3;
    ImageView imageView5;
    LinearLayout linearLayout13;
    private ProductDetails productDetails;
    int intValue2;
    NinePatchDrawable ninePatch;
    ImageView imageView6;
    int intValue3;
    Countdown countdown;
    LinearLayout linearLayout14;
    ImageView imageView7;
    int intValue4;
    PowerManager.WakeLock wakeLock;
    LinearLayout linearLayout15;
    ImageView imageView8;
    TextView textView1;
    int intValue5;
    LinearLayout linearLayout16;
    ImageView imageView9;
    TextView textView2;
    int intValue6;
    RelativeLayout relativeLayout4;
    ImageView imageView10;
    TextView textView3;
    int intValue7;
    RelativeLayout relativeLayout5;
    PressImageView panelButton;
    TextView textView4;
    RelativeLayout relativeLayout6;
    PressImageView pressButton6;
    TextView textView5;
    float floatValue1;
    PressImageView pressButton7;
    RotatableImageView rotatableImage;
    RelativeLayout relativeLayout7;
    float floatValue2;
    LinearLayout linearLayout17;
    float floatValue3;
    TextView[] textViews;
    float floatValue4;
    ImageView imageView11;
    KeyBitmapHolder bitmap16;
    float floatValue5;
    int intValue8;
    int intValue9;
    double doubleValue1;
    int intValue10;
    int intValue11;
    RelativeLayout.LayoutParams layoutParams3;
    ImageView imageView12;
    int intValue12;
    int intValue13;
    int intValue14;
    int intValue15;
    ImageView imageView13;
    KeyBitmapHolder bitmap17;
    ImageView imageView14;
    LinearLayout linearLayout18;
    KeyBitmapHolder bitmap18;
    int intValue16;
    ItemHeightListView recordingsList;
    KeyBitmapHolder bitmap19;
    int intValue17;
    int intValue18;
    KeyBitmapHolder bitmap20;
    int intValue19;
    SAI application;
    KeyBitmapHolder bitmap21;
    int intValue20;
    KeyBitmapHolder bitmap22;
    KeyBitmapHolder bitmap23;
    KeyBitmapHolder bitmap24;
    int intValue21;
    KeyBitmapHolder bitmap25;
    KeyBitmapHolder bitmap26;
    KeyBitmapHolder bitmap27;
    float floatValue6;
    RelativeLayout rootLayout;
    KeyBitmapHolder bitmap28;
    KeyBitmapHolder bitmap29;
    KeyBitmapHolder bitmap30;
    String[] keyNames;
    KeyBitmapHolder bitmap31;
    double[] doubleValues;
    KeyBitmapHolder bitmap32;
    KeyBitmapHolder bitmap33;
    KeyBitmapHolder bitmap34;
    KeyBitmapHolder bitmap35;
    KeyBitmapHolder bitmap36;
    KeyBitmapHolder bitmap37;
    KeyBitmapHolder bitmap38;
    KeyBitmapHolder bitmap39;
    KeyBitmapHolder bitmap40;
    KeyBitmapHolder bitmap41;
    KeyBitmapHolder bitmap42;
    KeyBitmapHolder bitmap43;
    KeyBitmapHolder bitmap44;
    int intValue22;
    KeyBitmapHolder bitmap45;
    KeyBitmapHolder bitmap46;
    KeyBitmapHolder bitmap47;
    int intValue23;
    int screenWidth;
    int intValue24;
    PressImageView pressButton8;
    RelativeLayout relativeLayout8;
    int intValue25;
    int screenHeight;
    int intValue26;
    PressImageView pressButton9;
    RelativeLayout relativeLayout9;
    int intValue27;
    Context activityContext;
    int intValue28;
    PressImageView pressButton10;
    int intValue29;
    RelativeLayout relativeLayout10;
    PressImageView pressButton11;
    int intValue30;
    RelativeLayout.LayoutParams layoutParams4;
    PressImageView pressButton12;
    KeyBitmapHolder bitmap48;
    PressImageView pressButton13;
    long longValue1;
    KeyBitmapHolder bitmap49;
    PressImageView pressButton14;
    Handler handler = new Handler();
    Handler delayHandler = new Handler();
    int octave = 4;
    /**
     * halfTwoPi is pi.
     */
    double twoPi = 6.283185307179586;
    double halfTwoPi = 6.283185307179586 / 2.0;
    boolean paused = false;
    int recordingNamePadding = 0;
    long lastConnectTime = 0L;
    boolean announceConnectLocal = true;
    boolean deviceReady = false;
	ArrayList<MidiDeviceEntry> devices = new ArrayList<>();
    MidiDevice openDevice = null;
    MidiManager.DeviceCallback deviceCallback = null;
    float lastPressTime = 0.0F;
    float volume = 0.9F;
    int moving = 0;
    boolean layoutChanged = false;
    boolean menuOpen = false;
    boolean initialized = false;
    /**
     * keyViews is sized from the same 75 as maxKeys, so a key index must stay in 0..74.
     */
    final int keyCount;
    final int maxKeys;
    int lastLayoutTranspose;
    /**
     * Held while the key lists and containers are cleared and refilled, so code that also
     * synchronizes on it never sees a half-built keyboard.
     */
    final Object lock;
    KeyView[] keyViews;
    ArrayList whiteKeyViews;
    ArrayList blackKeyList;
    float startScale;
    int pendingKeyboardStart;
    int pendingKeyboardEnd;
    boolean needsRestart;
    boolean needsKeyboardSync;
    boolean needsGuideRefresh;
    boolean recording;
    boolean tipShown;
    long playerThread;
    RenderThread player;
    InterstitialAd interstitialAd;
    /**
     * States for interstitialState: idle, then loading, then loaded, then back to idle once the ad
     * has been shown or has failed to load.
     */
    public final int stateIdle;
    public final int stateLoading;
    public final int stateLoaded;
    public final int stateShown;
    int adState;
    int interstitialState;
    boolean menuTriggered;
    private final String premiumKey;
    ParamRunnable paramRunnable;
    // Chord shapes as semitone offsets from the root note.
    int[] majorChord;
    int[] minorChord;
    int[] diminishedChord;
    int[] augmentedChord;
    int[] suspendedFourthChord;
    int[] suspendedSecondChord;
    int[] majorSeventhChord;
    int[] dominantSeventhChord;
    int[] minorSeventhChord;
    int[] diminishedSeventhChord;
    int[] halfDiminishedChord;
    int[] minorMajorSeventhChord;
    int[] dominantNinthChord;
    int[] eleventhChord;
    int[] dominantThirteenthChord;
    int[] majorThirteenthChord;
    int[] minorNinthChord;
    int[] minorEleventhChord;
    int[] minorThirteenthChord;
    int[] sixNineChord;
    int[] minorSixthChord;
    String[] chordNames;
    // Scale steps as semitone offsets from the root note.
    int[] majorScale;
    int[] minorScale;
    int[] pentatonicScale;
    private boolean optionsActive;
    int couplerMode;
    private boolean holdEnabled;
    private int[] pointerNotes;
    private ArrayList latchedNotes;
    boolean chordEnabled; // adds the intervals from getStyleTable() around each note
    int chordIndex;
    boolean scaleEnabled;
    int scaleIndex;
    LinearLayout controlPanel;
    ImageView cursorView;
    float endScale;
    int bounceDelay;
    int effectDuration;
    /**
     * Handle x within scrollBar. It is set at the start of showKeysScrollHint and read by every
     * later leg, so it must not change while that hint runs.
     */
    int scrollOffsetX;
    boolean hideScheduled;
    Runnable hideRunnable;
    LinearLayout dialogPanel;
    HashMap pointerStartX;
    boolean scrolledFlag;
    private final int maxTouchPoints;
    long lastTouchTime;
    ArrayList pendingTasks;
    boolean tipVisible;
    boolean warningShown;
    String dataString1;
    String dataString2;
    String dataString3;
    String dataString4;
    String dataString5;
    String dataString6;
    String dataString7;
    String dataString8;
    String dataString9;
    String dataString10;
    String dataString11;
    String dataString12;
    String dataString13;
    String dataString14;
    String dataString15;
    String dataString16;
    String dataString17;
    String dataString18;
    String dataString19;
    String dataString20;
    String dataString21;
    String dataString22;
    String dataString23;
    String dataString24;
    String dataString25;
    String dataString26;
    String dataString27;
    String dataString28;
    String dataString29;
    String dataString30;
    String dataString31;
    String dataString32;
    String dataString33;
    String dataString34;
    String dataString35;
    String dataString36;
    String dataString37;
    String dataString38;
    String dataString39;
    String dataString40;
    String dataString41;
    String dataString42;
    String dataString43;
    String dataString44;
    String dataString45;
    String dataString46;
    KeyBitmapHolder keySizeUpSprite;
    LinearLayout adContainer;
    KeyBitmapHolder slideModeOnSprite;
    LinearLayout playbackPanel;
    LinearLayout middleRow;
    KeyBitmapHolder fullscreenSprite;
    LinearLayout bottomRow;
    KeyBitmapHolder fullscreenPressedSprite;
    LinearLayout contentLayout;
    KeyBitmapHolder extraButtonSprite;
    LinearLayout controlRow;
    KeyBitmapHolder extraButtonPressedSprite;
    LinearLayout leftButtonRow;
    ImageView keySizeUpButton;
    LinearLayout extraRow;
    ImageView keySizeDownButton;
    int currentPos;
    LinearLayout leftSidePanel;
    ImageView slideModeButton;
    int lastValue;
    LinearLayout mainColumn;
    ImageView scrollCaption;
    ImageView centerBadge;
    TextView transposeLabel;
    RelativeLayout rightSidePanel;
    PressImageView controlsButton;
    TextView statusLabel;
    PressImageView fullscreenButton;
    RelativeLayout scrollBar;
    LinearLayout octaveLabelsRow;
    TextView[] octaveLabels;
    float transposeSliderStart;
    float transposeSliderEnd;
    int scrollRange;
    RelativeLayout.LayoutParams bottomParams;
    ImageView menuHandle;
    KeyBitmapHolder scrollCaptionSprite;
    KeyBitmapHolder menuHandleSprite;
    GridState gridState;
    int cornerWidth;
    PressImageView removeAdsButton;
    /**
     * Preference key from which the keyboard's left offset is read back when the scroll position
     * is reset.
     */
    public static final String PREF_KEY_OFFSET = "kl";
    KeyBitmapHolder highlightSprite;
    ImageView bottomLeftCorner;
    LinearLayout topPanel;
    ImageView bottomRightCorner;
    LinearLayout volumeFill;
    LinearLayout keyboardFrameOverlay;
    RelativeLayout keyboardArea;
    int volumeSliderWidth;
    LinearLayout keysRow;
    ImageView scrollThumb;
    TextView captionLabel;
    ImageView arrowView;
    TextView totalTimeLabel;
    RelativeLayout keyboardView;
    ImageView guideImageView;
    TextView percentLabel;
    TextView volumeLabel;
    RelativeLayout blackKeysLayer;
    KeyBitmapHolder cornerSprite;
    // Key position where the drag demonstration ends.
    int dragEndX;
    int contentHeight;
    int bottomStripHeight;
    int sidePanelWidth;
    KeyBitmapHolder scrollThumbSprite;
    KeyBitmapHolder playIconSprite;
    KeyBitmapHolder whiteKeySprite;
    KeyBitmapHolder whiteKeyPressedSprite;
    KeyBitmapHolder blackKeySprite;
    KeyBitmapHolder blackKeyPressedSprite;
    KeyBitmapHolder whiteKeyMarkedSprite;
    KeyBitmapHolder blackKeyMarkedSprite;
    int keyHeight;
    int keyWidth;
    int keyboardMarginX;
    int blackKeyHeight;
    int keyboardMarginY;
    int blackKeyWidth;
    int sliderTotalWidth;
    RelativeLayout dotLayer;
    int blackKeyOffset;
    RelativeLayout.LayoutParams dotLayoutParams;
    KeyBitmapHolder indicatorSprite;
    KeyBitmapHolder indicatorAltSprite;
    /**
     * Recomputed on every layout pass and keyScale is raised to it, so the initial 0.9 only holds
     * while it still fits 21 white keys.
     */
    float minScale = 0.0F;
    /**
     * keyScale starts at 0.9, and the size-up button caps it at 1.7.
     */
    float keyScale = 0.9F;
    int keyOffset = 0;
    boolean needsScrollReset = true;
    boolean hasLeftOverflow = false;
    boolean hasRightOverflow = false;
    int scrollMin;
    int scrollMax;
    boolean menuAnimating;
    boolean isReady;
    int[] blockedKeysA;
    int[] blockedKeysB;
    boolean isFin;
    String presetName;
    String statusText;
    RelativeLayout guideOverlay;
    Handler handler2 = new Handler();
    // Guide behavior
    /**
     * Offset from the cursor's top-left to its pointing spot. It is subtracted from a target point
     * to get the cursor's margins.
     * Offset from the cursor's top-left corner to the point that should land on a target, so
     * margin = target - offset.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Layout params of cursorView. The hints rewrite its margins so the cursor stays where a
     * translation leaves it.
     * Margins that place cursorView. Each step rewrites them once the cursor arrives, then calls
     * cursorView.requestLayout().
     */
    RelativeLayout.LayoutParams dragParams;
    Countdown backPressHandler;
    PressableLabel startButton;
    PressableLabel cancelButton;
    // Guide Image references
    KeyBitmapHolder cursorBitmap;
    KeyBitmapHolder backgroundHolder;
    int selectedDeviceIndex = 0;
    RotatableImageView bassTrebleSlider;
    float touchStartX;
    float touchStartY;
    int[] noteKeyMap;
    ImageView backgroundView;
    PressImageView leftButton;
    PressImageView lowerKeyButton;
    PressImageView fmToggleButton;
    TextView percentText;
    TextView hintText;
    SAI appContext;
    private boolean stateFlag;
    KeyBitmapHolder frameRightSprite;
    PressImageView recordingsButton;
    NoteTrackFile recorder;
    PressImageView stopRecordingButton;
    PressImageView playPauseButton;
    KeyBitmapHolder keySizeUpPressedSprite;
    PressImageView stopPlaybackButton;
    KeyBitmapHolder keySizeDownSprite;
    PressImageView loopButton;
    KeyBitmapHolder keySizeDownPressedSprite;
    LinearLayout menuPanel;
    LinearLayout adSpacer;
    KeyBitmapHolder slideModeOffSprite;
    ImageView topLeftCorner;
    KeyBitmapHolder controlsButtonSprite;
    LinearLayout recordingRow;
    ImageView topRightCorner;
    KeyBitmapHolder controlsButtonPressedSprite;
    LinearLayout playbackRow;
    LinearLayout playbackProgressFill;
    LinearLayout volumeSlider;
    LinearLayout topStrip;
    LinearLayout menuBottomStrip;
    NinePatchDrawable keyboardFrameDrawable;
    int progressBarWidth; // full width of the playback bar
    TextView playbackTimeLabel;
    LinearLayout bottomStrip;
    TextView playbackDurationLabel;
    RotatableImageView toneKnob;
    float knobLastX;
    float knobLastY;
    double knobSensitivity;
    int storedIndex;
    RelativeLayout.LayoutParams menuPanelParams;
    int menuPanelHeight;
    int menuContentHeight;
    ImageView rateButton;
    KeyBitmapHolder runningSprite;
    int menuHandleTop;
    KeyBitmapHolder runningPressedSprite;
    int menuHandleOpenTop;
    KeyBitmapHolder pausedSprite;
    SAI app;
    KeyBitmapHolder pausedPressedSprite;
    KeyBitmapHolder centerBadgeSprite;
    KeyBitmapHolder menuHandlePressedSprite;
    KeyBitmapHolder menuHandleOpenSprite;
    double[] noteFrequencies;
    KeyBitmapHolder menuHandleOpenPressedSprite;
    KeyBitmapHolder recordSprite;
    KeyBitmapHolder highlightAltSprite;
    KeyBitmapHolder recordPressedSprite;
    KeyBitmapHolder recordingSprite;
    KeyBitmapHolder recordingPressedSprite;
    PressImageView guideButton;
    RelativeLayout loadingOverlay;
    PressImageView shareButton;
    RelativeLayout loadingContent;
    PressImageView settingsButton;
    PressImageView exitButton;
    KeyBitmapHolder frameOverlaySprite;
    PressImageView noteNamesButton;
    long recordStartTime;
    KeyBitmapHolder frameLeftSprite;
    PressImageView recordButton;
    Handler secondHandler = new Handler();
    int baseOctave = 4;
    double pi = 6.283185307179586 / 2.0;
    boolean busy = false;
    int counter = 0;
    long lastEventTime = 0L;
    boolean pendingUpdate = false;
    ArrayList midiDevices = new ArrayList<>();
    float offsetFraction = 0.0F;
    boolean layoutReady = false;
    final int whiteKeyCount;
    final int blackKeyCount;
    float scrollGrabOffset;
    boolean menuHandlePressed;
    long lastTickTime;
    int[] keyMap;
    int[] altKeyMap;
    int[] noteMap;
    int scaleRoot;
    int scaleType;
    boolean autoHideEnabled;
    LinearLayout overlayRow;
    boolean keyboardScrolled;
    private static final int STATE_RECEIVED = 2, STATE_SHOWN = 3;
    PressImageView menuButton;
    LinearLayout panelContainer;
    ToggleView couplerControl;
    ToggleView holdSwitch;
    PowerManager.WakeLock guideWakeLock;
    LinearLayout topBar;
    int labelPaddingX;
    int labelPaddingY;
    String titleText;
    int labelTextColor;
    PressImageView midiButton;
    PressImageView folderButton;
    TextView subtitleText;
    float labelTextSize;
    LinearLayout noteLabelRow;
    TextView[] noteLabels;
    float touchEndX;
    float touchEndY;
    double volumeLevel;
    RelativeLayout.LayoutParams keyboardParams;
    int keyboardTop;
    int firstVisibleKey;
    ImageView guideArrowImage;
    int guideStep;
    int guideNote;
    int octaveShift;
    int reedCount;
    KeyBitmapHolder pressedWhiteKeySprite;
    KeyBitmapHolder pressedBlackKeySprite;
    KeyBitmapHolder backgroundSprite;
    KeyBitmapHolder upperPanel;
    KeyBitmapHolder lowerPanel;
    int transpose;
    PressImageView infoButton;
    boolean splashVisible;
    long splashShownAt;
    Runnable hideSplashTask;
    int selectedStyle;
    ArrayList pendingTasksList;
    String instrumentNameTemp;
    String presetNameTemp;
	ItemHeightListView listView;
	LinearLayout recordingsOverlay;
	float recordingNameTextSize;
	int[] blockedKeys;
	KeyBitmapHolder bottomHalfPanel;
	KeyBitmapHolder normalImage;
	KeyBitmapHolder highlightImage;
	int listItemHeight;
	int panelSlideWidth;
	int recordingsListWidth;
	int fileCount;
	int[] buttonPositions;
	int[] keyPositions;
	int[] offsetPositions;
	int[] styleTable;
	/**
	 * Finger image for the drag demonstration. It is kept in a field because the final step
	 * removes it.
	 */
	ImageView hintView;
	KeyBitmapHolder cursorBitmap2;
	KeyBitmapHolder pauseImage;
	KeyBitmapHolder recordImage;
	KeyBitmapHolder recordOffSprite;
    int[] keyOffsets;
    ImageView movingIcon;
    int buttonMinColor;
    KeyBitmapHolder dialogOkPressedSprite;
    KeyBitmapHolder extraPanel;
    KeyBitmapHolder overlayPanel;
    // Key position where the drag demonstration starts.
    int targetX;
    int hintIndex;
    KeyBitmapHolder dialogCancelPressedSprite;
    KeyBitmapHolder decorHolder;
    KeyBitmapHolder dialogBackgroundSprite;
    boolean hintsActive;
    // Whether the drag hint is shown once more after the drag demonstration.
    boolean repeatDragHint;
    String instrumentName;
    String pendingLabel;
    PressImageView mainButton;
    PressImageView helpButton;
    float keyboardLeftBound;
    PressImageView hintButton;
    LinearLayout controlsLayout;
    RelativeLayout overlayLayout;
    LinearLayout bottomPanel;
	public static int framesPerBuffer = -1;
	public static boolean isRunning;
	PressImageView metronomeImage;
	LinearLayout sidePanel;
	ImageView backgroundImage;
	RelativeLayout keyboardLayout;
	TextView[] keyLabels;
	KeyBitmapHolder guideSprite;
	double keyRatio;
	int keyboardLeft;
	KeyBitmapHolder metronomeSprite;
	KeyBitmapHolder padSprite;
	int keyboardWidth;
	int keyboardHeight;
	KeyBitmapHolder playSprite;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	int octaveCount = 4;
	boolean rtl = false;
	int[] keyNotes;
	int[] keyStates;
	int[] keyColors;
	int keyIndex;
	private int[] pressedKeys;
	long resumeTime;
	ArrayList recordedEvents;
	public static boolean activityAlive = true;
			RelativeLayout waitOverlay;
		RelativeLayout.LayoutParams waitParams;
    SAI sai;
    private int[] pointerNoteIndex;
    KeyBitmapHolder logoSprite;
    int[] keyPositions2;
    int[] styleTable16;
    int[] styleTable19;
    int lastTime;
	ImageView imageView;
	int layoutWidth;
	int layoutHeight;
    KeyBitmapHolder dialogOkSprite;
    KeyBitmapHolder dialogCancelSprite;
    KeyBitmapHolder saveSprite;
    KeyBitmapHolder dialogButtonBarSprite;
    float keyboardRightBound;
    int[ ] styleTable1;
    int[ ] styleTable2;
    int[ ] styleTable3;
    int[ ] styleTable4;
    int[ ] styleTable5;
    int[ ] styleTable6;
    int[ ] styleTable7;
    int[ ] styleTable8;
    int[ ] styleTable9;
    int[ ] styleTable10;
    boolean settingsLoaded;

    /**
     * Runs once, when the class is first loaded. If any library is missing, System.loadLibrary
     * throws UnsatisfiedLinkError and the activity class cannot be initialized.
     */
    static
    {
        System.loadLibrary("avutil.55.43.100");
        System.loadLibrary("avfilter.6.68.100");
        System.loadLibrary("ndk1");
    }

    public ObrelixActivity()
    {
        keyCount = 12;
        maxKeys = 75;
        whiteKeyCount = 44;
        blackKeyCount = 31;
        lastLayoutTranspose = -200;
        lock = new Object();
        keyViews = new KeyView[maxKeys];
        whiteKeyViews = new ArrayList<>();
        blackKeyList = new ArrayList<>();
        startScale = 0.0F;
        pendingKeyboardStart = 0;
        pendingKeyboardEnd = 0;
        needsRestart = false;
        needsKeyboardSync = false;
        needsGuideRefresh = false;
        recording = false;
        tipShown = true;
        playerThread = 0L;
        player = null;
        interstitialAd = null;
        stateIdle = 0;
        stateLoading = 1;
        stateLoaded = 2;
        stateShown = 3;
        adState = 0;
        interstitialState = stateIdle;
        menuTriggered = false;
        premiumKey = "proversion_obrelix";
        paramRunnable = null;
        // The root itself is not listed. On C, major {4, 7} adds E and G. Offsets above 12 land in
        // the next octave, so 14 is the ninth.
        majorChord = new int[]{4, 7};
        minorChord = new int[]{3, 7};
        diminishedChord = new int[]{3, 6};
        augmentedChord = new int[]{4, 8};
        suspendedFourthChord = new int[]{5, 7};
        suspendedSecondChord = new int[]{2, 7};
        majorSeventhChord = new int[]{4, 7, 11};
        dominantSeventhChord = new int[]{4, 7, 10};
        minorSeventhChord = new int[]{3, 7, 10};
        diminishedSeventhChord = new int[]{3, 6, 9};
        halfDiminishedChord = new int[]{3, 6, 10};
        minorMajorSeventhChord = new int[]{3, 7, 11};
        dominantNinthChord = new int[]{4, 7, 10, 14};
        eleventhChord = new int[]{7, 10, 14, 17};
        dominantThirteenthChord = new int[]{4, 7, 10, 14, 21};
        majorThirteenthChord = new int[]{4, 7, 11, 14, 21};
        minorNinthChord = new int[]{3, 7, 10, 14};
        minorEleventhChord = new int[]{3, 7, 10, 14, 17};
        minorThirteenthChord = new int[]{3, 7, 10, 14, 21};
        sixNineChord = new int[]{4, 7, 9, 14};
        minorSixthChord = new int[]{3, 7, 9};
        // Only six names, matching the first six shapes above. chordIndex comes from the index picked
        // in this list, so it stays in 0..5.
        chordNames = new String[]{"Major", "Minor", "Diminished", "Augmented", "Suspended 4ths", "Suspended 2nds"};
        majorScale = new int[]{0, 2, 4, 5, 7, 9, 11};
        minorScale = new int[]{0, 2, 3, 5, 7, 8, 10};
        pentatonicScale = new int[]{0, 3, 5, 7};
        optionsActive = false;
        couplerMode = 0;
        holdEnabled = false;
        // One slot per pointer id, for up to ten pointers. -1 means the pointer holds no note.
        pointerNotes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        latchedNotes = new ArrayList<>();
        chordEnabled = false;
        chordIndex = 0;
        scaleEnabled = false;
        scaleIndex = 0;
        controlPanel = null;
        cursorView = null;
        endScale = 2.0F;
        bounceDelay = 200;
        effectDuration = 250;
        scrollOffsetX = 0;
        hideScheduled = false;
        // Refreshes the banner first, then asks for an interstitial. loadInterstitialAd ignores the
        // request while one is loading or loaded, or while inside the time gate.
        hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ObrelixActivity.this.showAdBanner();
                ObrelixActivity.this.loadInterstitialAd();
            }
        };
        dialogPanel = null;
        pointerStartX = new HashMap<>();
        scrolledFlag = false;
        maxTouchPoints = 2;
        lastTouchTime = 0L;
        pendingTasks = new ArrayList<>();
        tipVisible = false;
        warningShown = false;
        dataString1 = "[GICHPICH/)TUdISiZ";
        dataString2 = "BQkdpWT5MQUR8ZmdpcG5laWh";
        dataString3 = "pTkZHN3ZYLUBAPUVQUUNFRT4";
        dataString4 = "/Tkh8QkM/UEk1P0xEc0hJ";
        dataString5 = "R0FFQGVKUGRCQz9QSU";
        dataString6 = "I/ZlUgNzhtYWhMRlhSU21u";
        dataString7 = "VmVfVndEV0B2d082RGB";
        dataString8 = "PbmQmQUJKU1BrRVlafElKUCo+";
        dataString9 = "aU9uZlVXWG";
        dataString10 = "ZJWVRDbV5MdHVFb1t";
        dataString11 = "yZWttdS4vQllPSVBITDBBQ";
        dataString12 = "m90czNWMj1kV1gwak5rbTZSIC4vTy";
        dataString13 = "9AL180P2J5elFq";
        dataString14 = "XzBwMkJZSktYMUY/LTQ2QkZHQVJLT0";
        dataString15 = "5oXVxNTkZTTkc/VE1PSktwUG";
        dataString16 = "FtLzVDallaV";
        dataString17 = "XdnYEZnXm1xcjNCPE0";
        dataString18 = "0clsoZmc3cFV1LUlOW2NkSy4+NFJPS";
        dataString19 = "lIxMm42U1FrSlVFUVI0Rj5Ab0N";
        dataString20 = "PPDY3S2pca1";
        dataString21 = "BtZzpFRjNJPz9ra2";
        dataString22 = "ExbG0wLjAx";
        dataString23 = "QUdBeEhJb0VbLmVvXm9";
        dataString24 = "pamlFWFdTS";
        dataString25 = "VBdY2Q/YVEtclVUeGNkSUxML3dB";
        dataString26 = "SyRxcng3WVZg";
        dataString27 = "QlB6bG1fYWFrLUBHam9w";
        dataString28 = "czFTaE5jYGFGR2BxakFpV1cgbm9";
        dataString29 = "0Z29pTUlTO2RldF";
        dataString30 = "hnKC1MPV9yc0hoWWtza25F";
        dataString31 = "UFFtNVJQdjZOWUBBUlVVLi50";
        dataString32 = "UlBMTXRhbG";
        dataString33 = "t4Rl1OZ2hJTUx0NlNVO1";
        dataString34 = "VWNE1CZSluXDht";
        dataString35 = "bkpzYEVucm";
        dataString36 = "cvcXJpcm9pTDBHa2JjQU1IV3";
        dataString37 = "FiZGJGR2VoaEx";
        dataString38 = "kQk4yLi94MlZKczZMKVVWaDhR";
        dataString39 = "NHJ4ZyQ2N0F";
        dataString40 = "PSWNjRlY/V1h0eHc+bFhYWFdYck9i";
        dataString41 = "PkRjU3M0NWFTW0h4aWZcVld";
        dataString42 = "lTls0TzA6U1JTLjExSjB";
        dataString43 = "gUCN1dmZAVG5qU2F5ams1NTYyNU";
        dataString44 = "1CeHh5WHVoL";
        dataString45 = "WNARTNDRGNHVjZ1SFAr";
        dataString46 = "Q0Q/UEk+QA==";
    }

    /**
     * Turning chords on needs a pick from the dialog. If the dialog is dismissed without a pick,
     * chordEnabled stays false. Turning off needs no dialog.
     */
    private void onChordToggle(CompoundButton button, boolean checked)
    {
        if (!chordEnabled)
        {
            DialogBuilder dialog = new DialogBuilder(activityContext, Styles.dialogTheme);
            dialog.setItems(chordNames, (dialogInterface, which) -> {
                chordEnabled = true;
                chordIndex = which;
                chordSwitch.setChecked(true);
                updateCouplerDisplay();
            }).show();
        }
        else
        {
            chordEnabled = false;
            chordSwitch.setChecked(false);
            updateCouplerDisplay();
        }
    }

    private void onScaleToggle(CompoundButton button, boolean checked)
    {
        if (!scaleEnabled)
        {
            // Built once, on first use, and reused on every later toggle.
            if (keyNames == null)
            {
                String[] scaleNames = {"Major", "Minor", "Pentatonic"};
                // 24 entries cover two scale types. Index 0-11 are the Major roots and 12-23 are
                // the Minor roots. For example, index 14 is noteName(2, 0) + " Minor".
                keyNames = new String[24];

                // Twelve roots per scale type.
                for (int i = 0, j = 0; i < keyNames.length; )
                {
                    // bound is the end of the current block of twelve: 12 for j = 0 and 24 for j =
                    // 1. i % 12 restarts the root at 0 in each block.
                    for (int bound = 12 * (j + 1); i < bound; i++)
                        keyNames[i] = noteName(i % 12, 0) + " " + scaleNames[j];

                    j++;
                }
            }

            DialogBuilder dialog = new DialogBuilder(activityContext, Styles.dialogTheme);
            dialog.setItems(keyNames, (dialogInterface, which) -> {
                scaleEnabled = true;
                // scaleIndex is the index into keyNames that the status line shows, so it stays
                // in 0..23.
                scaleIndex = which;
                scaleSwitch.setChecked(true);
                updateCouplerDisplay();
                // The scale choice changes the key layout, so both selecting and clearing a scale
                // relayout.
                updateLayout();
            }).show();
        }
        else
        {
            scaleEnabled = false;
            scaleSwitch.setChecked(false);
            updateCouplerDisplay();
            updateLayout();
        }
    }

    /**
     * Shows "Error!" in any of these cases: premium is already owned, the client or product
     * details are absent, the client is not ready, or the launch is not OK. OK only means the
     * purchase sheet opened. The purchase outcome arrives later through PurchasesUpdatedListener.
     */
    private void launchPurchase()
    {
        boolean success = false;

        if (!SAI.premiumVersion && billingClient != null && productDetails != null)
            if (billingClient.isReady())
            {
                List productDetailsParamsList = ListUtils.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

                success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }

        if (!success)
            showMessage("Error!", false);
    }

    private void loadInterstitialAd()
    {
        if (SAI.premiumVersion)
            return;

        // Skips while a load is in flight or an ad is waiting, so two requests cannot overlap.
        int state = interstitialState;

        if (state != stateLoading && state != stateLoaded)
        {
            long currentTimeMillis = System.currentTimeMillis();

            // Both stored timestamps must be at least five minutes old.
            if (currentTimeMillis > SAI.prefs.getLong("ist2", 0L) + 300000L
                    && currentTimeMillis > SAI.prefs.getLong("afl", 0L) + 300000L)
            {
                // Set before the asynchronous load starts, so a repeat call made before the
                // callback fires returns early.
                interstitialState = stateLoading;
                InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", buildAdRequest(),
                        new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd ad)
                    {
                        ObrelixActivity.this.interstitialAd = ad;
                        ObrelixActivity.this.interstitialState = stateLoaded;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Going back to idle lets the next call fetch a fresh ad, still
                                // subject to the five-minute gate.
                                ObrelixActivity.this.interstitialState = stateIdle;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error)
                    {
                        ObrelixActivity.this.interstitialAd = null;
                        // A failed load clears the ad and returns to idle, so a later call can
                        // retry.
                        ObrelixActivity.this.interstitialState = stateIdle;
                    }
                });
            }
        }
    }

    private LinearLayout.LayoutParams newWrapLayoutParams()
    {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Refreshes optionsActive from hasActiveOptions, syncs the mode button and its two icons, then picks
     * one status text.
     */
    final void updateCouplerDisplay()
    {
        optionsActive = hasActiveOptions();
        panelButton.setPress(optionsActive);
        panelOpenIndicator.setVisibility(optionsActive ? View.VISIBLE : View.GONE);
        panelClosedIndicator.setVisibility(optionsActive ? View.GONE : View.VISIBLE);

        // Scale beats chord, chord beats hold, hold beats coupler.
        int coupler = this.couplerMode;
        // couplerMode 1 gives "L", 2 gives "R", and any other positive value gives "LR". For
        // example, 3 gives "LR Coupler". With zero, and no other mode on, the text is null.
        String couplerText = coupler > 0 ? (coupler == 1 ? "L" : coupler == 2 ? "R" : "LR") + " Coupler" : null;
        String holdText = holdEnabled ? "Hold" : couplerText;
        String chordText = chordEnabled ? chordNames[chordIndex] : holdText;
        // keyNames is non-null here whenever scaleEnabled is set, because the scale dialog is
        // only reached after keyNames is built.
        showStatus(scaleEnabled ? keyNames[this.scaleIndex] : chordText);
    }

    /**
     * Covers the whole screen with a tiled notice. It fades in over 500 ms, then fades out over
     * 1000 ms starting at 500 ms, so it is gone after 1.5 s.
     */
    private void showFullscreenKeysNotice()
    {
        LinearLayout layout = new LinearLayout(this);
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), woodTileSprite.getBitmap());
        // Repeats the tile across and mirrors it down.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.applyBackground(layout, drawable);
        // Alpha 191 of 255 is about 75% opaque, so the tiled background still shows through.
        view.setBackgroundColor(Color.argb(191, 0, 0, 0));
        view.setGravity(Gravity.CENTER);
        view.setText(new StringBuilder().append("Fullscreen Keys - ").append(SAI.fullscreenKeys ? "On" : "Off").toString());
        layout.addView(view, MATCH_PARENT, MATCH_PARENT);
        rootLayout.addView(layout, screenWidth, screenHeight);

        Animation fadeInAnim = new AlphaAnimation(0.0F, 1.0F);
        Animation fadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
        fadeInAnim.setDuration(500L);
        fadeOutAnim.setStartOffset(500L);
        fadeOutAnim.setDuration(1000L);
        fadeInAnim.setInterpolator(new PowerOutInterpolator());
        fadeOutAnim.setInterpolator(new PowerInInterpolator());

        // false lets each animation keep its own interpolator instead of sharing one from the set.
        AnimationSet effectSet = new AnimationSet(false);
        effectSet.addAnimation(fadeInAnim);
        effectSet.addAnimation(fadeOutAnim);

        // The fullscreen setting is applied when the fade-in ends, while the notice is fully
        // opaque, so the relayout happens behind it.
        fadeInAnim.setAnimationListener(new SAI.AnimationAdapter()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                ObrelixActivity.this.layoutKeyboard();
                ObrelixActivity.this.layoutChanged = true;
                ObrelixActivity.this.updateLayout();
            }
        });

        // Remove the notice once it has faded out.
        fadeOutAnim.setAnimationListener(new SAI.AnimationAdapter()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The removal is posted rather than done inline, so it happens after the draw pass
                // that delivered onAnimationEnd.
                ObrelixActivity.this.handler.post(new ParamRunnable()
                {
                    @Override
                    public void run()
                    {
                        ObrelixActivity.this.rootLayout.removeView((View) value);
                    }
                }.setValue(target));
            }
        }.setTarget(layout));

        layout.startAnimation(effectSet);
    }

    private void layoutKeyboard() {
        int btnMargin = ((ViewGroup.MarginLayoutParams) controlsButton.getLayoutParams()).leftMargin;

        // Width left for the scrolling row: the screen minus padding and button margin on both
        // sides, four keySizeUpSprite widths and one anchor width. With a screen of 1080, padding
        // 20, margin 10, panel 100 and anchor 80, that gives 1080 - 40 - 20 - 400 - 80 = 540.
        scrollRange = screenWidth - cornerWidth - cornerWidth - btnMargin - btnMargin
                - keySizeUpSprite.bitmap.getWidth() * 4 - slideModeOnSprite.bitmap.getWidth();

        RelativeLayout.LayoutParams keySizeUpLp = (RelativeLayout.LayoutParams) keySizeUpButton.getLayoutParams();
        RelativeLayout.LayoutParams keySizeDownLp = (RelativeLayout.LayoutParams) keySizeDownButton.getLayoutParams();
        RelativeLayout.LayoutParams fullscreenLp = (RelativeLayout.LayoutParams) fullscreenButton.getLayoutParams();

        // The three right-side buttons stack leftward from the edge. fullscreenButton sits at the
        // margin, keySizeUpButton one panel width further in, and keySizeDownButton two panel widths further
        // in. That order has to match the panel widths subtracted above.
        fullscreenLp.rightMargin = btnMargin;
        keySizeUpLp.rightMargin = keySizeUpSprite.bitmap.getWidth() + btnMargin;
        keySizeDownLp.rightMargin = btnMargin + keySizeUpSprite.bitmap.getWidth() + keySizeUpSprite.bitmap.getWidth();

        RelativeLayout.LayoutParams scrollBarLp = (RelativeLayout.LayoutParams) scrollBar.getLayoutParams();
        RelativeLayout.LayoutParams mainColumnLp = (RelativeLayout.LayoutParams) mainColumn.getLayoutParams();

        // With fullscreenKeys on, panelButton takes its own width out of the row, so every right margin moves
        // inward by that same width to keep the buttons from overlapping it.
        if (SAI.fullscreenKeys) {
            scrollRange -= panelButton.normalBitmap.getWidth();
            fullscreenLp.rightMargin += panelButton.normalBitmap.getWidth();
            keySizeUpLp.rightMargin += panelButton.normalBitmap.getWidth();
            keySizeDownLp.rightMargin += panelButton.normalBitmap.getWidth();

            // This follows setControlsHidden: while the grid is hidden, panelButton stays gone even
            // with fullscreenKeys on.
            if (gridState.controlsShown)
                panelButton.setVisibility(View.VISIBLE);
            leftSidePanel.setVisibility(View.GONE);
            rightSidePanel.setVisibility(View.GONE);

            mainColumnLp.leftMargin = 0;
            mainColumnLp.rightMargin = 0;

            fullscreenButton.setBitmaps(extraButtonSprite.bitmap, extraButtonPressedSprite.bitmap);
        } else {
            panelButton.setVisibility(View.GONE);
            leftSidePanel.setVisibility(View.VISIBLE);
            rightSidePanel.setVisibility(View.VISIBLE);

            mainColumnLp.leftMargin = cornerWidth;
            mainColumnLp.rightMargin = cornerWidth;

            fullscreenButton.setBitmaps(fullscreenSprite.bitmap, fullscreenPressedSprite.bitmap);
        }

        // scrollRange can go negative on a narrow screen, because nothing here clamps it.
        scrollBarLp.width = scrollRange;

        panelOpenIndicator.setVisibility(optionsActive ? View.VISIBLE : View.GONE);
        panelClosedIndicator.setVisibility(optionsActive ? View.GONE : View.VISIBLE);

        // The pressed state follows optionsActive in both modes, even when panelButton is gone.
        panelButton.setPress(optionsActive);

        // Update note label cell widths to match scroll range
        LinearLayout.LayoutParams cellLp = (LinearLayout.LayoutParams) octaveLabels[0].getLayoutParams();
        // All cells share one LayoutParams object, and octaveLabels must not be empty. Integer
        // division drops the remainder, so a 540 range over 7 labels gives cells of 77, which
        // leaves 1 pixel unused.
        cellLp.width = scrollRange / octaveLabels.length;
        for (int i = 0; i < octaveLabels.length; i++)
            octaveLabelsRow.updateViewLayout(octaveLabels[i], cellLp);

        ((RelativeLayout.LayoutParams) scrollCaption.getLayoutParams()).leftMargin = scrollBarLp.leftMargin
                + (scrollRange - scrollCaptionSprite.bitmap.getWidth()) / 2;

        // The params above were changed in place, so each view needs a new layout pass before it
        // shows them.
        fullscreenButton.requestLayout();
        keySizeUpButton.requestLayout();
        keySizeDownButton.requestLayout();
        scrollBar.requestLayout();
        mainColumn.requestLayout();
    }

    /**
     * Hiding swaps the controls for centerBadge. On show, panelButton comes back only with fullscreenKeys on.
     */
    private void setControlsHidden(boolean hide) {
        if (hide) {
            slideModeButton.setVisibility(View.GONE);
            octaveLabelsRow.setVisibility(View.GONE);
            scrollBar.setVisibility(View.GONE);
            keySizeUpButton.setVisibility(View.GONE);
            keySizeDownButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            panelButton.setVisibility(View.GONE);
            scrollCaption.setVisibility(View.GONE);
            centerBadge.setVisibility(View.VISIBLE);
        } else {
            slideModeButton.setVisibility(View.VISIBLE);
            octaveLabelsRow.setVisibility(View.VISIBLE);
            scrollBar.setVisibility(View.VISIBLE);
            keySizeUpButton.setVisibility(View.VISIBLE);
            keySizeDownButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
            if (SAI.fullscreenKeys)
                panelButton.setVisibility(View.VISIBLE);
            scrollCaption.setVisibility(View.VISIBLE);
            centerBadge.setVisibility(View.GONE);
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (on)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setNoteLabel(TextView tv, int semitone, int octave, int scaleType) {
        // Even scale types label only the root (semitone 0) and blank the rest. Odd types name all
        // 12 semitones, with accidentals on two lines. Type 6 blanks everything. A semitone outside
        // 0..11, or an unknown type, leaves the text unchanged.
        switch (scaleType) {
            case 0:
                if (semitone == 0)
                    tv.setText("C" + octave);
                else
                    tv.setText("");
                return;
            case 1:
                switch (semitone) {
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
                if (semitone == 0)
                    tv.setText("Sa" + octave);
                else
                    tv.setText("");
                return;
            case 3:
                switch (semitone) {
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
                if (semitone == 0)
                    tv.setText("Do" + octave);
                else
                    tv.setText("");
                return;
            case 5:
                switch (semitone) {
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
            if (statusLabel.getVisibility() != View.VISIBLE)
                statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText(msg);
        } else {
            statusLabel.setVisibility(View.GONE);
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

            if (removeAdsButton != null) {
                // If removal throws, removeAdsButton stays set, and the next purchase event tries
                // again.
                try {
                    leftButtonRow.removeView(removeAdsButton);
                    removeAdsButton = null;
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
    private void updateTransposeLabel(int pos) {
        int absValue = pos < 0 ? -pos : pos;

        // This shifts -6..6 to 0..12, so the fraction runs from 0 to 1. For example, pos -6 lands
        // on the left bound, pos 0 on the midpoint, and pos 3 at step 9, which is 0.75 of the
        // span.
        int step = pos + 6;
        float tx = transposeSliderStart + (step / 12.0f) * (transposeSliderEnd - transposeSliderStart);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) transposeLabel.getLayoutParams();
        // Centers the caption on tx. This only holds when lp.width is an exact pixel width.
        lp.leftMargin = (int) (tx - lp.width / 2);
        // The sign is dropped, so -3 and 3 show the same text.
        transposeLabel.setText("" + absValue);
        transposeLabel.requestLayout();
    }

    private void setExtraRowVisible(boolean show) {
        if (show) {
            playbackPanel.setVisibility(View.VISIBLE);
            adContainer.setGravity(Gravity.LEFT);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuHandle.getLayoutParams();
            // Pads the ads so they start just past the right edge of menuHandle.
            adContainer.setPadding(lp.leftMargin + menuHandleSprite.bitmap.getWidth(), 0, 0, 0);
        } else {
            playbackPanel.setVisibility(View.GONE);
            adContainer.setGravity(Gravity.CENTER);
            adContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Lays out 75 keys, the edge fillers, the dot grid and the side images for the current
     * transpose, screen size and scale. Views are recreated only when transpose has changed since the
     * last call; otherwise only bitmaps are reassigned. The reuse branch needs keyViews filled by
     * an earlier rebuild, and the black key pass needs both key lists non-empty.
     */
    final void updateLayout() {
        // --- Key Range Calculations ---
        int firstKeyIndex = 12 - gridState.transpose;
        // Always 75 keys. Since pos = transpose + i and i starts at 12 - transpose, note labels always
        // start at pos 12 (note 0, octave 1) whatever transpose is; only the isBlackKey(i) pattern
        // shifts.
        int lastKeyIndex = firstKeyIndex + maxKeys;

        // When an edge key is black, a filler view using whiteKeyMarkedSprite is added on that side and
        // counts as an extra white key in the width below.
        hasLeftOverflow = isBlackKey(firstKeyIndex);
        hasRightOverflow = isBlackKey(lastKeyIndex - 1);

        int whiteKeyCount;
        // --- Bitmap Assignment & View Structure ---
        if (lastLayoutTranspose != gridState.transpose) {
            // Stored before rebuilding so the next call with the same transpose takes the
            // bitmap-only branch.
            lastLayoutTranspose = gridState.transpose;
            synchronized (lock) {
                whiteKeyViews.clear();
                blackKeyList.clear();
                keysRow.removeAllViews();
                blackKeysLayer.removeAllViews();

                if (hasLeftOverflow) {
                    KeyView leftOverflowView = new KeyView(instance, whiteKeyMarkedSprite.bitmap, whiteKeyMarkedSprite.bitmap);
                    leftOverflowView.setScaleType(ImageView.ScaleType.FIT_XY);
                    keysRow.addView(leftOverflowView, newWrapLayoutParams());
                    whiteKeyViews.add(leftOverflowView);
                }
                // Only read inside scaleEnabled checks, so the null is never iterated.
                int[] blockedKeysTransposed;
                if (scaleEnabled) {
                    blockedKeysTransposed = getTransposedTable();
                } else {
                    blockedKeysTransposed = null;
                }

                whiteKeyCount = 0;
                for (int viewIndex = 0, i = firstKeyIndex; i < lastKeyIndex; i++, viewIndex++) {

                    // Slots are created once and reused across rebuilds; keyViews needs at least
                    // 75 entries.
                    if (keyViews[viewIndex] == null) {
                        keyViews[viewIndex] = new KeyView(instance, null, null);
                    }
                    keyViews[viewIndex].noteIndex = viewIndex;
                    int pos = gridState.transpose + i;
                    int noteInOctave = pos % 12;
                    int noteOctave = pos / 12;

                    if (isBlackKey(i)) {
                        keyViews[viewIndex].setBitmaps(blackKeySprite.bitmap, blackKeyPressedSprite.bitmap);
                        if (scaleEnabled) {
                            boolean unlisted = true;
                            // The slot index modulo 12 is matched against the table. A slot listed
                            // there keeps its normal bitmaps. Any slot not listed gets
                            // blackKeyMarkedSprite, or whiteKeyMarkedSprite for white keys.
                            int slotInOctave = viewIndex % 12;
                            for (int listedSlot : blockedKeysTransposed) {
                                if (slotInOctave == listedSlot) {
                                    unlisted = false;
                                }
                            }
                            if (unlisted)
                                keyViews[viewIndex].setBitmaps(blackKeyMarkedSprite.bitmap, blackKeyMarkedSprite.bitmap);
                        }
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        blackKeysLayer.addView(keyViews[viewIndex], rlParams);

                        keyViews[viewIndex].gridPos = i;
                        setNoteLabel(keyViews[viewIndex].label, noteInOctave, noteOctave, gridState.noteLabelStyle);
                        blackKeyList.add(keyViews[viewIndex]);
                    } else {
                        whiteKeyCount++;
                        keyViews[viewIndex].setBitmaps(whiteKeySprite.bitmap, whiteKeyPressedSprite.bitmap);
                        if (scaleEnabled) {
                            boolean unlisted = true;
                            int slotInOctave = viewIndex % 12;
                            for (int listedSlot : blockedKeysTransposed) {
                                if (slotInOctave == listedSlot) {
                                    unlisted = false;
                                }
                            }
                            if (unlisted)
                                keyViews[viewIndex].setBitmaps(whiteKeyMarkedSprite.bitmap, whiteKeyMarkedSprite.bitmap);
                        }
                        keysRow.addView(keyViews[viewIndex], newWrapLayoutParams());
                        keyViews[viewIndex].gridPos = i;
                        setNoteLabel(keyViews[viewIndex].label, noteInOctave, noteOctave, gridState.noteLabelStyle);
                        whiteKeyViews.add(keyViews[viewIndex]);
                    }
                }

                if (hasRightOverflow) {
                    KeyView rightOverflowView = new KeyView(instance, whiteKeyMarkedSprite.bitmap, whiteKeyMarkedSprite.bitmap);
                    rightOverflowView.setScaleType(ImageView.ScaleType.FIT_XY);
                    keysRow.addView(rightOverflowView, newWrapLayoutParams());
                    whiteKeyViews.add(rightOverflowView);
                }
            }
        } else {
            // Same bitmap and blocked-key rules as the rebuild branch. whiteKeyCount must still be
            // counted here because the sizing below depends on it.
            int[] blockedKeysTransposed;
            if (scaleEnabled) {
                blockedKeysTransposed = getTransposedTable();
            } else {
                blockedKeysTransposed = null;
            }
            whiteKeyCount = 0;
            for (int viewIndex = 0, i = firstKeyIndex; i < lastKeyIndex; i++, viewIndex++) {
                if (isBlackKey(i)) {
                    keyViews[viewIndex].setBitmaps(blackKeySprite.bitmap, blackKeyPressedSprite.bitmap);
                    if (scaleEnabled) {
                        boolean unlisted = true;
                        int slotInOctave = viewIndex % 12;
                        for (int listedSlot : blockedKeysTransposed) {
                            if (slotInOctave == listedSlot) {
                                unlisted = false;
                            }
                        }
                        if (unlisted)
                            keyViews[viewIndex].setBitmaps(blackKeyMarkedSprite.bitmap, blackKeyMarkedSprite.bitmap);
                    }
                } else {
                    whiteKeyCount++;
                    keyViews[viewIndex].setBitmaps(whiteKeySprite.bitmap, whiteKeyPressedSprite.bitmap);
                    if (scaleEnabled) {
                        boolean unlisted = true;
                        int slotInOctave = viewIndex % 12;
                        for (int listedSlot : blockedKeysTransposed) {
                            if (slotInOctave == listedSlot) {
                                unlisted = false;
                            }
                        }
                        if (unlisted)
                            keyViews[viewIndex].setBitmaps(whiteKeyMarkedSprite.bitmap, whiteKeyMarkedSprite.bitmap);
                    }
                }
            }
        }

        // --- Sizing & Scaling ---
        int totalVisibleKeys = whiteKeyCount;
        if (hasLeftOverflow) totalVisibleKeys++;
        if (hasRightOverflow) totalVisibleKeys++;

        // 21 white keys must fit across the available width
        if (SAI.fullscreenKeys) {
            // Scale at which 21 white keys fill the width. For example, a 1050 px width and a 50
            // px key bitmap give 1050 / 21 / 50 = 1.0. Without fullscreenKeys, both paddings and twice
            // sidePanelWidth are removed from the width first.
            minScale = screenWidth / 21.0F / whiteKeySprite.bitmap.getWidth();
        } else {
            minScale = (screenWidth - cornerWidth - cornerWidth - sidePanelWidth * 2) / 21.0F / whiteKeySprite.bitmap.getWidth();
        }
        // Ensure keyScale is at least minScale
        if (keyScale < minScale)
            keyScale = minScale;

        // Apply these calculated scale factors to determine the physical dimensions of the keys
        keyHeight = (int) (whiteKeySprite.bitmap.getHeight() * keyScale + 0.5f);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        keyWidth = (int) (whiteKeySprite.bitmap.getWidth() * keyScale + 0.5f);
        blackKeyHeight = (int) (blackKeySprite.bitmap.getHeight() * keyScale + 0.5f);
        blackKeyWidth = (int) (blackKeySprite.bitmap.getWidth() * keyScale + 0.5f);

        // Calculate the total width
        sliderTotalWidth = keyWidth * totalVisibleKeys;

        // Keys may not be taller than the space left after the content area, the bottom padding
        // and 1.2 dot widths. When clamped, black key height keeps its ratio to white key height;
        // widths are not reduced.
        int maxKeyHeight = screenHeight - contentHeight - bottomStripHeight - (int) (indicatorSprite.bitmap.getWidth() * 1.2f);
        if (keyHeight > maxKeyHeight) {
            keyHeight = maxKeyHeight;
            blackKeyHeight = maxKeyHeight * blackKeySprite.bitmap.getHeight() / whiteKeySprite.bitmap.getHeight();
        }
        blackKeyOffset = (int) (blackKeyHeight * 0.91);

        // Apply calculated width and height to the key container
        RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
        keyboardParams.width = sliderTotalWidth;
        keyboardParams.height = keyHeight;
        // --- Margin and Gap Calculations ---
        int maxMargin = SAI.fullscreenKeys ? screenWidth : screenWidth - sidePanelWidth - sidePanelWidth - cornerWidth - cornerWidth;
        // Must be computed from the previous scrollMin/scrollMax before they are replaced below,
        // so the keyboard keeps its relative scroll position when its width changes. The ratio
        // runs from -1 at scrollMin to 0 at scrollMax. The guard avoids dividing by zero on the
        // first pass, when both are 0.
        float slideRatio = (scrollMax - scrollMin > 0) ? ((float) (keyOffset - scrollMax) / (scrollMax - scrollMin)) : 0f;
        scrollMax = SAI.fullscreenKeys ? 0 : cornerWidth + sidePanelWidth;
        // The keyboard can slide left until its right edge meets the right edge of the visible
        // width.
        scrollMin = scrollMax - sliderTotalWidth + maxMargin;
        if (needsScrollReset) {
            needsScrollReset = false;
            if (!SAI.prefs.contains(PREF_KEY_OFFSET)) {
                // Without a stored offset, the keyboard starts shifted 13.5 key widths left, e.g.
                // 810 px for 60 px keys.
                keyOffset = (int) (cornerWidth + sidePanelWidth - keyWidth * 13.5);
            } else {
                keyOffset = SAI.prefs.getInt(PREF_KEY_OFFSET, 0);
            }
            if (keyOffset < scrollMin) {
                keyOffset = scrollMin;
            }
            if (keyOffset > scrollMax) {
                keyOffset = scrollMax;
            }
            // A ratio of 0 at scrollMax puts the handle at the left end, and 1 at scrollMin puts
            // it at the right end. With a zero range this float division yields NaN or infinity
            // rather than throwing; the check below then resets slideRatio to 0.
            float handleRatio = 1.0F - (float) (keyOffset - scrollMin) / (scrollMax - scrollMin);
            RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) scrollThumb
                    .getLayoutParams();
            slideRatio = (float) (keyOffset - scrollMax) / (scrollMax - scrollMin);
            if (scrollMax - scrollMin > 0) {
                scrollBarParams.leftMargin = (int) ((scrollRange - scrollThumbSprite.bitmap.getWidth()) * handleRatio);
            } else {
                scrollBarParams.leftMargin = 0;
            }
            scrollThumb.requestLayout();
        }
        if (scrollMax - scrollMin <= 0) {
            RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) scrollThumb
                    .getLayoutParams();
            scrollBarParams.leftMargin = 0;
            scrollThumb.requestLayout();
            slideRatio = 0;
        }
        // Converts the ratio back to pixels against the new range; with a zero range this pins the
        // keyboard at scrollMax.
        keyOffset = (int) (scrollMax + slideRatio * (scrollMax - scrollMin));
        keyboardParams.leftMargin = keyOffset;

        // Space left above the keyboard
        int dotAreaHeight = screenHeight - contentHeight - keyHeight - bottomStripHeight;
        // Equals screenHeight - keyHeight - bottomStripHeight, so the keyboard sits directly above the
        // bottom padding.
        keyboardParams.topMargin = contentHeight + dotAreaHeight;
        ((LinearLayout.LayoutParams) keyboardArea.getLayoutParams()).height = dotAreaHeight;
        // Dots are rebuilt from scratch on every pass.
        dotLayer.removeAllViews();
        int heightInsideMargins = dotAreaHeight - keyboardMarginY - keyboardMarginY;
        int dotSize = indicatorSprite.bitmap.getWidth();
        // If the margins leave less than one dot of height, the controls row is hidden and the
        // vertical margins are dropped, so the whole area is used for dots.
        if (heightInsideMargins < dotSize) {
            keyboardFrameOverlay.setVisibility(View.GONE);
            dotLayoutParams.setMargins(keyboardMarginX, 0, keyboardMarginX, 0);
        } else {
            keyboardFrameOverlay.setVisibility(View.VISIBLE);
            dotLayoutParams.setMargins(keyboardMarginX, keyboardMarginY, keyboardMarginX, keyboardMarginY);
            dotAreaHeight = heightInsideMargins;
        }
        if (dotAreaHeight >= dotSize) {
            int dotRows = dotAreaHeight / dotSize;
            int available = screenWidth - cornerWidth - cornerWidth - keyboardMarginX - keyboardMarginX;
            // One dot of width is left spare. For example, 1000 px available and 48 px dots give
            // 19 dots, a 912 px box and a 44 px left offset to centre it.
            int dotsPerRow = (available / dotSize) - 1;
            int dotBoxWidth = dotsPerRow * dotSize;
            int xOffset = (available - dotBoxWidth) / 2;
            int yOffset = (dotAreaHeight - dotRows * dotSize) / 2;

            boolean alternate = true;
            // Rows alternate. Odd-count rows start at xOffset, even-count rows start one dot
            // further right, and dots within a row are two dot widths apart, giving a
            // checkerboard. With 19 dots per row the counts are 10 and 9.
            int evenDotCount = dotsPerRow / 2;
            int oddDotCount = dotsPerRow - evenDotCount;
            int leftNotch = xOffset;
            int rightNotch = xOffset + dotSize;

            for (int i = 0; i < dotRows; i++) {
                int cols;
                int itemStartX;
                if (alternate) {
                    if (i < dotRows - 1) {
                        int altDotsToDraw;
                        // Alternate-bitmap dots sit at the same x as every second dot of an odd
                        // row. They are added before those dots, so the later dot draws on top.
                        // The last row gets none.
                        if (oddDotCount == evenDotCount)
                            altDotsToDraw = oddDotCount;
                        else altDotsToDraw = oddDotCount - 1;
                        for (int d = 0; d < altDotsToDraw; d += 2) {
                            ImageView dotView = new ImageView(this);
                            dotView.setImageBitmap(indicatorAltSprite.bitmap);

                            RelativeLayout.LayoutParams dLp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dLp.leftMargin = leftNotch + d * 2 * dotSize;
                            dLp.topMargin = i * dotSize + yOffset;
                            dotLayer.addView(dotView, dLp);
                        }
                    }
                    itemStartX = leftNotch;
                    cols = oddDotCount;
                } else {
                    itemStartX = rightNotch;
                    if (i < dotRows - 1) {
                        for (int d = 1; d < evenDotCount; d += 2) {
                            ImageView blackDot = new ImageView(this);
                            blackDot.setImageBitmap(highlightSprite.bitmap);

                            RelativeLayout.LayoutParams dLp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // For odd d this is xOffset + 2·d·dotSize, i.e. the empty cells
                            // between this row's dots (xOffset + 2, 6, 10 dot widths).
                            dLp.leftMargin = (d * 2 * dotSize + rightNotch) - dotSize;
                            dLp.topMargin = i * dotSize + yOffset;
                            dotLayer.addView(blackDot, dLp);
                        }
                    }
                    cols = evenDotCount;
                }
                alternate = !alternate;
                for (int d = 0; d < cols; d++) {
                    ImageView dotView = new ImageView(this);
                    dotView.setImageBitmap(indicatorSprite.bitmap);

                    RelativeLayout.LayoutParams dLp = new RelativeLayout.LayoutParams(
                            dotSize, dotSize);
                    dLp.leftMargin = itemStartX + d * 2 * dotSize;
                    dLp.topMargin = i * dotSize + yOffset;
                    dotLayer.addView(dotView, dLp);
                }
            }
        }

        // Apply dimensions to white keys
        for (int i = 0; i < whiteKeyViews.size(); i++) {
            KeyView k = (KeyView) whiteKeyViews.get(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) k.getLayoutParams();
            lp.width = keyWidth;
            lp.height = keyHeight;
            k.applyLayout(false, keyWidth);
            k.requestLayout();
        }

        // --- Black Keys Positioning Layout Attributes ---
        double totalGapWhiteDefault = keyWidth * 3 - blackKeyWidth * 2;
        // A group of 3 white keys holds 2 black keys and 3 gaps; a group of 4 holds 3 black keys
        // and 4 gaps. For example, 60 px white and 36 px black keys give (180 − 72) / 3 = 36 px
        // and (240 − 108) / 4 = 33 px.
        double gapInThreeGroup = totalGapWhiteDefault / 3.0;
        double totalGapBlackDefault = keyWidth * 4 - blackKeyWidth * 3;
        double gapBetweenBlacks = totalGapBlackDefault / 4.0;
        // Values are gridPos modulo 12, and only 1, 3, 6, 8 and 10 are handled as black positions.
        // get(0) throws if either list is empty.
        int firstBlackNote = ((KeyView) blackKeyList.get(0)).gridPos % 12;
        int firstWhiteNote = ((KeyView) whiteKeyViews.get(0)).gridPos % 12;
        double xOffset;
        float startRatio;

        // Start position depends on which note the first black key is
        switch (firstBlackNote) {
            case 1:
                if (firstWhiteNote != 11) {
                    xOffset = gapInThreeGroup;
                    startRatio = 0.0F;
                } else {
                    xOffset = keyWidth + gapInThreeGroup;
                    startRatio = 1.0F;
                }
                break;
            case 3:
                xOffset = gapInThreeGroup + gapInThreeGroup + blackKeyWidth - keyWidth;
                startRatio = 0.5F;
                break;
            case 6:
                if (firstWhiteNote != 4) {
                    xOffset = gapBetweenBlacks;
                    startRatio = 0.0F;
                } else {
                    xOffset = keyWidth + gapBetweenBlacks;
                    startRatio = 1.0F;
                }
                break;
            case 8:
                // blackKeyWidth / 2 is integer division, so odd widths lose half a pixel here and
                // in case 10.
                xOffset = keyWidth - blackKeyWidth / 2;
                startRatio = 0.33F;
                break;
            case 10:
                xOffset = blackKeyWidth / 2 + gapBetweenBlacks;
                startRatio = 0.66F;
                break;
            default:
                xOffset = 0.0;
                startRatio = 0.0F;
                break;
        }
        float endRatio = 0.0F;
        // Each case places the key at xOffset, then advances by its width plus the gap to the next
        // black key. After 3 and 10, both gap kinds are added because the next black key lies past
        // the group boundary. Each key's startRatio is the previous key's endRatio, so the ratios
        // accumulate along the keyboard. Any other gridPos leaves leftMargin and endRatio
        // unchanged.
        for (int i = 0; i < blackKeyList.size(); i++) {
            KeyView k = (KeyView) blackKeyList.get(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) k.getLayoutParams();
            lp.width = blackKeyWidth;
            lp.height = blackKeyHeight;

            int blackNote = k.gridPos % 12;
            k.applyLayout(true, blackKeyWidth);

            switch (blackNote) {
                case 1:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapInThreeGroup;
                    endRatio = 1.5F + startRatio;
                    break;
                case 3:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapInThreeGroup + gapBetweenBlacks;
                    endRatio = 1.5F + startRatio;
                    break;
                case 6:
                case 8:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapBetweenBlacks;
                    endRatio = 1.33F + startRatio;
                    break;
                case 10:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapBetweenBlacks + gapInThreeGroup;
                    endRatio = 1.34F + startRatio;
                    break;
            }
            k.startX = startRatio;
            k.endX = endRatio;

            k.requestLayout();
            startRatio = endRatio;
        }
        if (SAI.fullscreenKeys) {
            // With topMargin = keyboardTop − bitmapHeight, the side images end exactly at the
            // keyboard's top edge. The right image is pushed flush to the right screen edge.
            int cornerOverhang = cornerSprite.bitmap.getHeight() - keyboardParams.topMargin;
            RelativeLayout.LayoutParams leftImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rightImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightImageParams.topMargin = leftImageParams.topMargin = -cornerOverhang;
            leftImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rightImageParams.leftMargin = screenWidth - cornerSprite.bitmap.getWidth();
            rootLayout.updateViewLayout(bottomLeftCorner, leftImageParams);
            rootLayout.updateViewLayout(bottomRightCorner, rightImageParams);
        } else {
            RelativeLayout.LayoutParams leftPanelParams = (RelativeLayout.LayoutParams) leftSidePanel.getLayoutParams();
            RelativeLayout.LayoutParams rightPanelParams = (RelativeLayout.LayoutParams) rightSidePanel.getLayoutParams();
            // The side panels take the keyboard's height and top so they line up beside it.
            rightPanelParams.height = leftPanelParams.height = keyHeight;
            leftPanelParams.topMargin = keyboardParams.topMargin;
            rightPanelParams.topMargin = keyboardParams.topMargin;
            leftSidePanel.requestLayout();
            rightSidePanel.requestLayout();
            RelativeLayout.LayoutParams leftImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rightImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            leftImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightImageParams.leftMargin = screenWidth - cornerSprite.bitmap.getWidth();
            rootLayout.updateViewLayout(bottomLeftCorner, leftImageParams);
            rootLayout.updateViewLayout(bottomRightCorner, rightImageParams);
        }
        keyboardArea.requestLayout();
        keyboardView.requestLayout();
    }

    // Maps the slider position (0..1) to an amplitude, updates the label and bar, returns the amplitude
    private double applyVolume(double level) {
        // Piecewise linear and continuous at 0.5: a level of 0 gives 0.25, 0.5 gives 1.0 and 1
        // gives 1.5. For example, level 0.2 gives 0.55 and the label shows "55".
        double amp;
        if (level < 0.5) {
            amp = 0.75 * level * 2.0 + 0.25;
        } else if (level > 0.5) {
            amp = level - 0.5 + 1.0;
        } else {
            amp = 1.0;
        }
        setAmp(amp);
        volumeLabel.setText("" + (int) (100.0 * amp));
        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) volumeFill.getLayoutParams();
        // The bar follows the slider level, not the amplitude.
        barParams.width = (int) (volumeSliderWidth * level);
        return amp;
    }

    private boolean hasActiveOptions() {
        return couplerMode != 0 || holdEnabled || chordEnabled || scaleEnabled;
    }

    /**
     * Shows at most once per activity instance. The flag is set before the checks, so a failure
     * inside them is not retried.
     */
    private void showScreenshotWarning() {
        if (warningShown) return;
        warningShown = true;
        try {
            final String deviceBuild = Build.DEVICE + Build.BRAND + Build.MODEL + Build.PRODUCT;
            final String lower = deviceBuild.toLowerCase();
            boolean hasRestriction = false;
            // The first message is used when any of the ten device checks matches the concatenated
            // build strings.
            for (int i = 0; i <= 9; i++) {
                if (matchesDeviceModel(deviceBuild, lower, i)) {
                    hasRestriction = true;
                    break;
                }
            }
            Snackbar snackbar;
            if (hasRestriction) {
                snackbar = Snackbar.make(rootLayout,
                        "3 Finger Screenshot maybe Enabled, Goto:" +
                                " Settings->Additional Settings->Button and gesture, Disable all \"Slide 3 fingers down\" for 3+ finger support",
                        Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = Snackbar.make(rootLayout,
                        "3 Finger Screenshot may be Enabled, Please Goto Settings and Disable all 3 Finger Swipe Gestures for 3+ finger support",
                        Snackbar.LENGTH_INDEFINITE);
            }
            // The action listener does nothing; pressing OK only dismisses the snackbar.
            snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
        } catch (Exception e) {
            // ignore device check errors
        }
    }

    // Runs pending tasks first, then closes an open menu, otherwise asks to quit
    private boolean processPending() {
        // Back presses are swallowed while the countdown block is active.
        if (System.currentTimeMillis() < Countdown.deadline) {
            return true;
        }
        // Tasks are taken from the end of the list. A task that is not yet due swallows the back
        // press and stays queued. isFinished may itself change the list, so removal is skipped when
        // that index no longer exists. The loop moves on to the next task only when isFinished
        // reports it did not consume the press.
        while (pendingTasks.size() > 0) {
            int last = pendingTasks.size() - 1;
            Countdown task = (Countdown) pendingTasks.get(last);
            if (!task.isActive()) {
                return true;
            }
            boolean consumed = task.isFinished();
            if (last < pendingTasks.size()) {
                pendingTasks.remove(last);
            }
            if (consumed) {
                return true;
            }
        }
        if (menuAnimating) {
            return true;
        }
        // An open menu is closed by dispatching a synthetic ACTION_UP at (0, 0) to
        // menuHandle.
        if (menuOpen) {
            try {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
                menuHandle.dispatchTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Every path returns true, so back never falls through to default handling.
        showQuitDialog();
        return true;
    }

    private void showAdBanner() {
        if (SAI.premiumVersion) {
            return;
        }
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        // Load at most once, and not within two minutes of the stored timestamp
        if (adState == 0 && System.currentTimeMillis() > SAI.prefs.getLong("afl", 0L) + 120000L) {
            try {
                adView.loadAd(buildAdRequest());
                // Set only after loadAd returns. An exception leaves it at 0, so a later call
                // tries again. A missing stored timestamp reads as 0, which never delays the load.
                adState = 1;
            } catch (Exception e) {
                adState = 0;
            }
        }
    }

    private void showQuitDialog()
    {
        boolean interstitialShown = tryShowInterstitial(true, false);

        if (interstitialShown) Countdown.start(850);

        ExitAction exitAction = new ExitAction(this);

        ConfirmDialog confirmDialog = new ConfirmDialog().setCallback(exitAction);

        confirmDialog.setMessage(getResources().getString(SmallResourceIds.quitPrompt) + " Obrelix?");

        if (interstitialShown)
        {
            // With an interstitial shown, the dialog appears 1350 ms later instead of over the ad.
            Runnable delayedShow = new ParamRunnable()
            {
                public void run()
                {
                    ((ConfirmDialog) value).show();
                }
            }.setValue(confirmDialog);

            handler2.postDelayed(delayedShow, 1350);
        }
        else confirmDialog.show();
    }

    private void closeMidiDevice()
    {
        // android.media.midi exists only from API 23, so below that only the flags are reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                if (openDevice != null) openDevice.close();
                openDevice = null;
            }
            catch (Exception e){}
        }

        deviceReady = false;
        setKeepScreenOn(false);
    }

    private boolean isStartAllowed()
    {
        return showInterstitialIfDue(true);
    }

    private void showGuide()
    {
        // Debounce: do not create multiple guides
        if (cursorView != null) return;

        Resources r = getResources();

        KeyBitmapHolder startNormalHolder = new KeyBitmapHolder(r, ResourceIds.startNormal);
        KeyBitmapHolder startPressedHolder = new KeyBitmapHolder(r, ResourceIds.startPressed);
        KeyBitmapHolder cancelFrameHolder = new KeyBitmapHolder(r, ResourceIds.cancelFrame);

        BitmapDrawable startNormalDrawable = new BitmapDrawable(r, startNormalHolder.getBitmap());
        BitmapDrawable startPressedDrawable = new BitmapDrawable(r, startPressedHolder.getBitmap());

        NinePatchBuilder cancelFrameBuilder = new NinePatchBuilder(r, cancelFrameHolder.getBitmap());

        cancelFrameBuilder.addCenteredStretchX(1);
        cancelFrameBuilder.addCenteredStretchY(1);

        NinePatchDrawable cancelFrameDrawable = cancelFrameBuilder.toDrawable();

        guideOverlay = new RelativeLayout(this);
        // An alpha of 180 out of 255 leaves the keyboard faintly visible behind the guide.
        guideOverlay.setBackgroundColor(Color.argb(180, 0, 0, 0));

        float scale = SAI.uiScale;
        int cancelPadX = (int) (50 * scale);
        int cancelPadY = (int) (20 * scale);

        startButton = new PressableLabel(this, "Start", Color.WHITE, Color.BLACK, startNormalDrawable, startPressedDrawable);
        cancelButton = new PressableLabel(this, r.getString(android.R.string.cancel), Color.rgb(180, 180, 180), Color.WHITE, cancelFrameDrawable, cancelFrameDrawable);

        cancelButton.setPadding(cancelPadX, cancelPadY, cancelPadX, cancelPadY);

        TextView textView = new TextView(this);

        textView.setTextColor(Color.WHITE);
        textView.setText("Quick Start Guide");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 65);

        startButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 60);
        cancelButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 45);

        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(textView, WRAP_CONTENT, WRAP_CONTENT);

        int buttonGap = (int) (30 * SAI.uiScale);

        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        startParams.topMargin = buttonGap;

        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        cancelParams.topMargin = buttonGap;

        linearLayout.addView(startButton, startParams);
        linearLayout.addView(cancelButton, cancelParams);

        // Split line at 42% of screen height: the pointer's bottom edge rests on it and the
        // buttons start 30 scaled px below it. For a height of 1000 it is 420, and with a scale of
        // 1 the buttons start at 450.
        int splitY = (int) (0.42F * screenHeight);

        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        boxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        boxParams.topMargin = (int) (splitY + (SAI.uiScale * 30));

        guideOverlay.addView(linearLayout, boxParams);
        rootLayout.addView(guideOverlay, screenWidth, MATCH_PARENT);
        cursorView = new ImageView(this);

        KeyBitmapHolder pointerHolder = new KeyBitmapHolder(r, ResourceIds.guidePointer);

        cursorView.setImageBitmap(pointerHolder.getBitmap());

        // Offsets are 32% of the pointer width and 4% of its height: a 100x200 bitmap gives 32 and
        // 8.
        dragOffsetX = (int) Math.round(pointerHolder.bitmap.getWidth() * 0.32);
        dragOffsetY = (int) Math.round(pointerHolder.bitmap.getHeight() * 0.04);

        dragParams = new RelativeLayout.LayoutParams(pointerHolder.bitmap.getWidth(), pointerHolder.bitmap.getHeight());

        dragParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dragParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        dragParams.leftMargin = (screenWidth - pointerHolder.bitmap.getWidth()) / 2;
        dragParams.topMargin = splitY - pointerHolder.bitmap.getHeight();

        rootLayout.addView(cursorView, dragParams);

        cursorBitmap = new KeyBitmapHolder(r, ResourceIds.guideCursor);
        // The return value is discarded; the call is only made on the holder here.
        cursorBitmap.getBitmap();

        backgroundHolder = new KeyBitmapHolder(r, ResourceIds.guideBackground);
        backgroundHolder.getBitmap();

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

        anim.setDuration(500);
        guideOverlay.startAnimation(anim);

        // Every branch returns true so the gesture stays with this view and ACTION_UP is delivered
        // after ACTION_DOWN.
        startButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        startButton.setPress(true);
                        break;

                    case MotionEvent.ACTION_UP:

                        // A release outside the button only clears the press state.
                        if (SAI.isInside(v, event))
                        {
                            // Taken out of pendingTasks so the fade-out in backPressHandler cannot
                            // run after this one.
                            pendingTasks.remove(backPressHandler);

                            SharedPreferences.Editor editor = SAI.prefs.edit();

                            // commit writes synchronously, so "sg" is stored before the guide
                            // fades.
                            editor.putBoolean("sg", true);
                            editor.commit();

                            startGuideLock();

                            AlphaAnimation anim = new AlphaAnimation(1, 0);

                            anim.setDuration(500);
                            anim.setAnimationListener(new SAI.AnimationAdapter()
                            {
                                @Override
                                public void onAnimationEnd(android.view.animation.Animation animation)
                                {
                                    // Removal is posted so the view is not removed from inside its
                                    // own animation callback.
                                    handler2.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            rootLayout.removeView(guideOverlay);
                                        }
                                    });
                                }
                            });

                            guideOverlay.startAnimation(anim);
                        }

                        // Fall through: release the press as on ACTION_CANCEL
                    case MotionEvent.ACTION_CANCEL:
                        startButton.setPress(false);
                        break;
                }

                return true;
            }
        });

        cancelButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        cancelButton.setPress(true);
                        break;

                    case MotionEvent.ACTION_UP:

                        if (SAI.isInside(v, event))
                        {
                            processPending();
                        }

                    // Falls through from ACTION_UP, as for the start button, so the press is
                    // always released.
                    case MotionEvent.ACTION_CANCEL:
                        cancelButton.setPress(false);
                        break;
                }

                return true;
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Absorb all touches
                return true;
            }
        };

        // The overlay consumes every touch so the keys underneath do not react while the guide is
        // shown.
        guideOverlay.setOnTouchListener(touchListener);

        // Fades out both the overlay and the pointer, clears cursorView so showGuide can run
        // again, and marks the guide as seen.
        Countdown guideDismissal = new Countdown()
        {
            @Override
            public boolean isFinished()
            {
                AlphaAnimation anim = new AlphaAnimation(1, 0);

                anim.setDuration(500);
                anim.setAnimationListener(new SAI.AnimationAdapter()
                {
                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation)
                    {
                        handler2.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rootLayout.removeView(guideOverlay);
                                rootLayout.removeView(cursorView);

                                cursorView = null;

                                SharedPreferences.Editor editor = SAI.prefs.edit();

                                editor.putBoolean("sg", true);
                                editor.commit();
                            }
                        });
                    }
                });

                guideOverlay.startAnimation(anim);

                // The 500 ms matches the fade duration.
                Countdown.start(500);

                return true;
            }
        };

        // Kept in backPressHandler so the start button can take this exact entry out of
        // pendingTasks again.
        backPressHandler = guideDismissal;
        pendingTasks.add(guideDismissal);

    }

    private void openSelectedDevice()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final MidiDeviceEntry chosen = devices.get(selectedDeviceIndex);

            // Disconnect before opening the new device
            closeMidiDevice();

            midiManager.openDevice(chosen.device, new MidiManager.OnDeviceOpenedListener()
            {
                // Runs on the thread of handler, and opens the port of the entry chosen when the
                // open began.
                @Override
                public void onDeviceOpened(MidiDevice midiDevice)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Check if failed
                        if (midiDevice == null || chosen == null) return;

                        MidiOutputPort outputPort = midiDevice.openOutputPort(chosen.port.getPortNumber());

                        // The port may be held by another app
                        if (outputPort == null)
                        {
                            try { midiDevice.close(); } catch (Exception e){}
                            return;
                        }

                        outputPort.connect(midiReceiver);

                        openDevice = midiDevice;
                        lastConnectTime = System.currentTimeMillis();

                        // When announcing, every key in gridState is marked released so no key
                        // from before the switch stays held.
                        if (announceConnect)
                        {
                            showMessage(chosen.name + " Connected", true);

                            // Release all keys
                            for (int i = 0; i < gridState.held.length; i++)
                            {
                                gridState.held[i] = false;
                            }
                        }

                        deviceReady = true;

                        // Reset to the default
                        announceConnect = true;

                        setKeepScreenOn(true);
                    }
                }
            }, handler);
        }
    }

    private void chooseMidiDevice()
    {
        // Nothing happens below API 23 or with no devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && devices.size() > 0)
        {
            DialogBuilder deviceDialog;
            int index;

            // A single device is opened at once without a chooser.
            if (devices.size() == 1)
            {
                selectedDeviceIndex = 0;
                openSelectedDevice();
            }
            else
            {
                deviceDialog = new DialogBuilder(activityContext, Styles.dialogTheme);

                deviceDialog.setTitle(SmallResourceIds.midiDeviceTitle);
                int deviceCount = devices.size();

                CharSequence[] items = new CharSequence[deviceCount];

                for (index = 0; index < deviceCount; index++) items[index] = devices.get(index).name;

                // Tapping an item only records its index; the device is opened by the OK button.
                deviceDialog.setSingleChoiceItems(items, selectedDeviceIndex, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectedDeviceIndex = which;
                    }
                });

                deviceDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        openSelectedDevice();
                    }
                });

                deviceDialog.show();
            }
        }
    }

    /**
     * This builds every view and touch listener for the screen and lays out the keyboard.
     * Positions come from sprite sizes and the screen width and height.
     */
    private void buildLayout() {
        // Every view is rebuilt on each call, which drops the old views and their listeners.
        rootLayout.removeAllViews();
        Resources resources = getResources();
        // All fixed pixel sizes below are for a 1600 px tall screen. An 800 px screen gives scale
        // 0.5, so the 90 px margin becomes 45.
        SAI.uiScale = screenHeight / 1600.0F;
        cornerSprite = new KeyBitmapHolder(resources, ResourceIds.corner);
        (bottomLeftCorner = new ImageView(this)).setImageBitmap(cornerSprite.getBitmap());
        (bottomRightCorner = new ImageView(this)).setImageBitmap(cornerSprite.getBitmap());
        RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The right corners are placed by left margin rather than right alignment. A 1920 px
        // screen with a 100 px corner gives leftMargin 1820.
        bottomRightParams.leftMargin = screenWidth - cornerSprite.bitmap.getWidth();
        KeyBitmapHolder topLeftSprite = new KeyBitmapHolder(resources, ResourceIds.cornerTopLeft);
        KeyBitmapHolder topRightSprite = new KeyBitmapHolder(resources, ResourceIds.cornerTopRight);
        (topLeftCorner = new ImageView(this)).setImageBitmap(topLeftSprite.getBitmap());
        (topRightCorner = new ImageView(this)).setImageBitmap(topRightSprite.getBitmap());
        RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRightParams.leftMargin = screenWidth - topRightSprite.bitmap.getWidth();
        mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(LinearLayout.VERTICAL);
        cornerWidth = cornerSprite.bitmap.getWidth();
        // The column spans the screen between the two corners: 1920 - 2*100 = 1720.
        RelativeLayout.LayoutParams mainColumnParams = new RelativeLayout.LayoutParams(screenWidth - cornerWidth - cornerWidth, WRAP_CONTENT);
        mainColumnParams.rightMargin = mainColumnParams.leftMargin = cornerWidth;
        KeyBitmapHolder topStripSprite = new KeyBitmapHolder(resources, ResourceIds.topStrip);
        topStrip = new LinearLayout(this);
        BitmapDrawable topStripDrawable = new BitmapDrawable(resources, topStripSprite.getBitmap());
        topStripDrawable.setTileModeX(Shader.TileMode.REPEAT);
        SAI.applyBackground(topStrip, topStripDrawable);
        LinearLayout.LayoutParams topStripParams = new LinearLayout.LayoutParams(MATCH_PARENT, topStripSprite.bitmap.getHeight());
        keyboardArea = new RelativeLayout(this);
        LinearLayout.LayoutParams keyboardAreaParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        woodTileSprite = new KeyBitmapHolder(resources, ResourceIds.woodTile);
        BitmapDrawable keyboardAreaDrawable = new BitmapDrawable(resources, woodTileSprite.getBitmap());
        keyboardAreaDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.applyBackground(keyboardArea, keyboardAreaDrawable);
        keyboardFrameOverlay = new LinearLayout(this);
        KeyBitmapHolder keyboardFrameSprite = new KeyBitmapHolder(resources, ResourceIds.keyboardFrame);
        keyboardFrameDrawable = new NinePatchBuilder(resources, keyboardFrameSprite.getBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        SAI.applyBackground(keyboardFrameOverlay, keyboardFrameDrawable);
        keyboardArea.addView(keyboardFrameOverlay, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dotLayer = new RelativeLayout(this);
        dotLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        keyboardMarginX = (int) (90.0F * SAI.uiScale);
        keyboardMarginY = (int) (SAI.uiScale * 70.0F);
        dotLayoutParams.setMargins(keyboardMarginX, keyboardMarginY, keyboardMarginX, keyboardMarginY);
        keyboardArea.addView(dotLayer, dotLayoutParams);
        frameOverlaySprite = new KeyBitmapHolder(resources, ResourceIds.frameOverlay);
        frameLeftSprite = new KeyBitmapHolder(resources, ResourceIds.frameLeft);
        frameRightSprite = new KeyBitmapHolder(resources, ResourceIds.frameRight);
        // The results are dropped. Later lines read these holders' bitmap field directly, so these
        // calls must stay ahead of those reads.
        frameOverlaySprite.getBitmap();
        frameLeftSprite.getBitmap();
        frameRightSprite.getBitmap();
        ViewGroup controlBar = new RelativeLayout(this);
        KeyBitmapHolder controlBarSprite = new KeyBitmapHolder(resources, ResourceIds.controlBar);
        BitmapDrawable controlBarDrawable = new BitmapDrawable(resources, controlBarSprite.getBitmap());
        controlBarDrawable.setTileModeX(Shader.TileMode.REPEAT);
        SAI.applyBackground(controlBar, controlBarDrawable);
        LinearLayout.LayoutParams controlBarParams = new LinearLayout.LayoutParams(MATCH_PARENT, controlBarSprite.bitmap.getHeight());
        KeyBitmapHolder screwSprite = new KeyBitmapHolder(resources, ResourceIds.screw);
        ImageView leftScrew = new ImageView(this);
        ImageView rightScrew = new ImageView(this);
        leftScrew.setImageBitmap(screwSprite.getBitmap());
        rightScrew.setImageBitmap(screwSprite.getBitmap());
        leftScrew.setRotation(30.0F);
        RelativeLayout.LayoutParams leftScrewParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        leftScrewParams.leftMargin = (int) (SAI.uiScale * 36.0F);
        leftScrewParams.topMargin = (int) (SAI.uiScale * 98.0F);
        leftScrewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftScrewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams rightScrewParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rightScrewParams.rightMargin = leftScrewParams.leftMargin;
        rightScrewParams.topMargin = leftScrewParams.topMargin;
        rightScrewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightScrewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        controlBar.addView(leftScrew, leftScrewParams);
        controlBar.addView(rightScrew, rightScrewParams);
        int buttonMargin = (int) (SAI.uiScale * 145.0F);
        keySizeUpSprite = new KeyBitmapHolder(resources, ResourceIds.keySizeUp);
        keySizeUpPressedSprite = new KeyBitmapHolder(resources, ResourceIds.keySizeUpPressed);
        keySizeDownSprite = new KeyBitmapHolder(resources, ResourceIds.keySizeDown);
        keySizeDownPressedSprite = new KeyBitmapHolder(resources, ResourceIds.keySizeDownPressed);
        slideModeOnSprite = new KeyBitmapHolder(resources, ResourceIds.slideModeOn);
        slideModeOffSprite = new KeyBitmapHolder(resources, ResourceIds.slideModeOff);
        controlsButtonSprite = new KeyBitmapHolder(resources, ResourceIds.controlsButton);
        controlsButtonPressedSprite = new KeyBitmapHolder(resources, ResourceIds.controlsButtonPressed);
        fullscreenSprite = new KeyBitmapHolder(resources, ResourceIds.fullscreenButton);
        fullscreenPressedSprite = new KeyBitmapHolder(resources, ResourceIds.fullscreenButtonPressed);
        extraButtonSprite = new KeyBitmapHolder(resources, ResourceIds.extraButton);
        extraButtonPressedSprite = new KeyBitmapHolder(resources, ResourceIds.extraButtonPressed);
        keySizeUpSprite.getBitmap();
        keySizeUpPressedSprite.getBitmap();
        keySizeDownSprite.getBitmap();
        keySizeDownPressedSprite.getBitmap();
        slideModeOnSprite.getBitmap();
        slideModeOffSprite.getBitmap();
        controlsButtonSprite.getBitmap();
        controlsButtonPressedSprite.getBitmap();
        fullscreenSprite.getBitmap();
        fullscreenPressedSprite.getBitmap();
        extraButtonSprite.getBitmap();
        extraButtonPressedSprite.getBitmap();
        (keySizeUpButton = new ImageView(this)).setImageBitmap(keySizeUpSprite.bitmap);
        (keySizeDownButton = new ImageView(this)).setImageBitmap(keySizeDownSprite.bitmap);
        (slideModeButton = new ImageView(this)).setImageBitmap((gridState.slideMode ? slideModeOnSprite : slideModeOffSprite).bitmap);
        fullscreenButton = new PressImageView(this, fullscreenSprite.bitmap, fullscreenPressedSprite.bitmap);
        controlsButton = new PressImageView(this, controlsButtonSprite.bitmap, controlsButtonPressedSprite.bitmap);
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        fullscreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        fullscreenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fullscreenParams.topMargin = (int) (SAI.uiScale * 60.0F);
        fullscreenParams.rightMargin = buttonMargin;
        RelativeLayout.LayoutParams keySizeUpParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        keySizeUpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        keySizeUpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        keySizeUpParams.topMargin = fullscreenParams.topMargin;
        keySizeUpParams.rightMargin = keySizeUpSprite.bitmap.getWidth() + buttonMargin;
        RelativeLayout.LayoutParams keySizeDownParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        keySizeDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        keySizeDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        keySizeDownParams.topMargin = keySizeUpParams.topMargin;
        keySizeDownParams.rightMargin = keySizeUpSprite.bitmap.getWidth() + buttonMargin + keySizeUpSprite.bitmap.getWidth();
        // The bar takes what is left after the corners, both button margins, three key-size-width
        // buttons and the slide button. The panel button's width is taken off later, before the
        // octave labels are sized from this value.
        scrollRange = screenWidth - cornerWidth - cornerWidth - buttonMargin - buttonMargin
                - keySizeUpSprite.bitmap.getWidth() * 3 - slideModeOnSprite.bitmap.getWidth();
        KeyBitmapHolder leftPanelSprite = new KeyBitmapHolder(resources, ResourceIds.sidePanelLeft);
        KeyBitmapHolder rightPanelSprite = new KeyBitmapHolder(resources, ResourceIds.sidePanelRight);
        NinePatchDrawable leftPanelDrawable = new NinePatchBuilder(resources, leftPanelSprite.getBitmap()).addCenteredStretchY(1).toDrawable();
        NinePatchDrawable rightPanelDrawable = new NinePatchBuilder(resources, rightPanelSprite.getBitmap()).addCenteredStretchY(1).toDrawable();
        sidePanelWidth = (int) (150.0F * SAI.uiScale);
        leftSidePanel = new LinearLayout(this);
        rightSidePanel = new RelativeLayout(this);
        SAI.applyBackground(leftSidePanel, leftPanelDrawable);
        SAI.applyBackground(rightSidePanel, rightPanelDrawable);
        RelativeLayout.LayoutParams leftPanelParams = new RelativeLayout.LayoutParams(leftPanelSprite.bitmap.getWidth(), WRAP_CONTENT);
        leftPanelParams.leftMargin = cornerWidth;
        RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(rightPanelSprite.bitmap.getWidth(), WRAP_CONTENT);
        rightPanelParams.leftMargin = screenWidth - cornerWidth - rightPanelSprite.bitmap.getWidth();
        KeyBitmapHolder openIndicatorSprite = new KeyBitmapHolder(resources, ResourceIds.panelOpenIndicator);
        KeyBitmapHolder closedIndicatorSprite = new KeyBitmapHolder(resources, ResourceIds.panelClosedIndicator);
        KeyBitmapHolder panelIconSprite = new KeyBitmapHolder(resources, ResourceIds.panelIcon);
        (panelOpenIndicator = new ImageView(this)).setImageBitmap(openIndicatorSprite.getBitmap());
        (panelClosedIndicator = new ImageView(this)).setImageBitmap(closedIndicatorSprite.getBitmap());
        ImageView panelIcon = new ImageView(this);
        panelIcon.setImageBitmap(panelIconSprite.getBitmap());
        RelativeLayout.LayoutParams openIndicatorParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        openIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams closedIndicatorParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        closedIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closedIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closedIndicatorParams.bottomMargin = openIndicatorParams.topMargin = (int) (SAI.uiScale * 30.0F);
        RelativeLayout.LayoutParams panelIconParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        panelIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panelIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        panelIconParams.rightMargin = (int) (SAI.uiScale * 54.0F);
        // Exactly one indicator is visible, matching optionsActive.
        panelOpenIndicator.setVisibility(optionsActive ? View.VISIBLE : View.GONE);
        panelClosedIndicator.setVisibility(optionsActive ? View.GONE : View.VISIBLE);
        rightSidePanel.addView(panelIcon, panelIconParams);
        rightSidePanel.addView(panelOpenIndicator, openIndicatorParams);
        rightSidePanel.addView(panelClosedIndicator, closedIndicatorParams);
        rightSidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControlPanel(true);
                isStartAllowed();
                loadInterstitialAd();
            }
        });
        SAI.batch.addBitmaps(leftPanelSprite.bitmap, rightPanelSprite.bitmap, openIndicatorSprite.bitmap,
                closedIndicatorSprite.bitmap, panelIconSprite.bitmap);
        KeyBitmapHolder panelButtonSprite = new KeyBitmapHolder(resources, ResourceIds.panelButton);
        KeyBitmapHolder panelButtonPressedSprite = new KeyBitmapHolder(resources, ResourceIds.panelButtonPressed);
        panelButton = new PressImageView(this, panelButtonSprite.getBitmap(), panelButtonPressedSprite.getBitmap());
        SAI.batch.addBitmaps(panelButtonSprite.bitmap, panelButtonPressedSprite.bitmap);
        scrollRange -= panelButtonSprite.bitmap.getWidth();
        RelativeLayout.LayoutParams panelButtonParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        panelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panelButtonParams.topMargin = keySizeUpParams.topMargin;
        panelButtonParams.rightMargin = buttonMargin;
        panelButton.setPress(optionsActive);
        controlBar.addView(panelButton, panelButtonParams);
        panelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down shows the opposite of optionsActive, and release or cancel shows its
                // current value. Release opens the panel even when it ends outside the button.
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        showControlPanel(true);
                        isStartAllowed();
                        loadInterstitialAd();
                    }
                    ((PressImageView) view).setPress(optionsActive);
                } else {
                    ((PressImageView) view).setPress(!optionsActive);
                }
                return true;
            }
        });
        scrollThumbSprite = new KeyBitmapHolder(resources, ResourceIds.scrollThumb);
        KeyBitmapHolder scrollTrackSprite = new KeyBitmapHolder(resources, ResourceIds.scrollTrack);
        NinePatchDrawable scrollTrackDrawable = new NinePatchBuilder(resources, scrollTrackSprite.getBitmap()).addCenteredStretchX(1).toDrawable();
        scrollBar = new RelativeLayout(this);
        LinearLayout scrollTrack = new LinearLayout(this);
        SAI.applyBackground(scrollTrack, scrollTrackDrawable);
        (scrollThumb = new ImageView(this)).setImageBitmap(scrollThumbSprite.getBitmap());
        (octaveLabelsRow = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
        octaveLabels = new TextView[6];
        // Each of the 6 labels gets an equal integer share of the bar: 1000 / 6 = 166.
        LinearLayout.LayoutParams octaveLabelParams = new LinearLayout.LayoutParams(scrollRange / octaveLabels.length, WRAP_CONTENT);
        float labelTextSize = SAI.uiScale * 45.0F;
        for (int index = 0; index < octaveLabels.length; index++) {
            octaveLabels[index] = new TextView(this);
            octaveLabels[index].setText("" + (index + 1));
            octaveLabels[index].setTextColor(Color.argb(165, 0, 0, 0));
            octaveLabels[index].setTypeface(octaveLabels[index].getTypeface(), Typeface.BOLD);
            // Pixel units make the text scale with SAI.uiScale and ignore the user's font size
            // setting.
            octaveLabels[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            octaveLabels[index].setGravity(Gravity.CENTER);
            octaveLabelsRow.addView(octaveLabels[index], octaveLabelParams);
        }
        RelativeLayout.LayoutParams scrollTrackParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        scrollTrackParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams scrollThumbParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        scrollThumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams scrollBarParams = new RelativeLayout.LayoutParams(scrollRange, scrollThumbSprite.bitmap.getHeight());
        scrollBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        scrollBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The bar starts right after the controls and slide buttons, which run from buttonMargin
        // onward.
        scrollBarParams.leftMargin = slideModeOnSprite.bitmap.getWidth() + buttonMargin + controlsButtonSprite.bitmap.getWidth();
        scrollBarParams.topMargin = (int) (SAI.uiScale * 70.0F);
        RelativeLayout.LayoutParams octaveLabelsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        octaveLabelsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        octaveLabelsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        octaveLabelsParams.leftMargin = scrollBarParams.leftMargin;
        octaveLabelsParams.bottomMargin = (int) (SAI.uiScale * 15.0F);
        scrollBar.addView(scrollTrack, scrollTrackParams);
        scrollBar.addView(scrollThumb, scrollThumbParams);
        RelativeLayout.LayoutParams controlsButtonParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        controlsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        controlsButtonParams.leftMargin = buttonMargin;
        controlsButtonParams.topMargin = keySizeUpParams.topMargin;
        RelativeLayout.LayoutParams slideModeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        slideModeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        slideModeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        slideModeParams.leftMargin = controlsButtonParams.leftMargin + controlsButtonSprite.bitmap.getWidth();
        slideModeParams.topMargin = keySizeUpParams.topMargin;
        scrollCaption = new ImageView(this);
        scrollCaptionSprite = new KeyBitmapHolder(resources, ResourceIds.scrollCaption);
        scrollCaption.setImageBitmap(scrollCaptionSprite.getBitmap());
        SAI.batch.addBitmap(scrollCaptionSprite.bitmap);
        RelativeLayout.LayoutParams scrollCaptionParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        scrollCaptionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollCaptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The caption is centered horizontally over the scroll bar.
        scrollCaptionParams.leftMargin = scrollBarParams.leftMargin + (scrollRange - scrollCaptionSprite.bitmap.getWidth()) / 2;
        scrollCaptionParams.topMargin = (int) (SAI.uiScale * 72.0F);
        controlBar.addView(scrollCaption, scrollCaptionParams);
        centerBadge = new ImageView(this);
        centerBadgeSprite = new KeyBitmapHolder(resources, ResourceIds.centerBadge);
        centerBadge.setImageBitmap(centerBadgeSprite.getBitmap());
        RelativeLayout.LayoutParams centerBadgeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        centerBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        centerBadgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerBadgeParams.topMargin = (int) (SAI.uiScale * 95.0F);
        centerBadge.setVisibility(View.GONE);
        controlBar.addView(centerBadge, centerBadgeParams);
        controlBar.addView(controlsButton, controlsButtonParams);
        controlBar.addView(slideModeButton, slideModeParams);
        controlBar.addView(octaveLabelsRow, octaveLabelsParams);
        controlBar.addView(scrollBar, scrollBarParams);
        controlBar.addView(keySizeUpButton, keySizeUpParams);
        controlBar.addView(keySizeDownButton, keySizeDownParams);
        controlBar.addView(fullscreenButton, fullscreenParams);
        contentHeight = topStripSprite.bitmap.getHeight() + controlBarSprite.bitmap.getHeight();
        keyboardView = new RelativeLayout(this);
        (keysRow = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
        blackKeysLayer = new RelativeLayout(this);
        KeyBitmapHolder keyboardEdgeSprite = new KeyBitmapHolder(resources, ResourceIds.keyboardTopEdge);
        BitmapDrawable keyboardEdgeDrawable = new BitmapDrawable(resources, keyboardEdgeSprite.getBitmap());
        keyboardEdgeDrawable.setTileModeX(Shader.TileMode.REPEAT);
        LinearLayout keyboardEdge = new LinearLayout(this);
        SAI.applyBackground(keyboardEdge, keyboardEdgeDrawable);
        RelativeLayout.LayoutParams keyboardEdgeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, keyboardEdgeSprite.bitmap.getHeight());
        whiteKeySprite = new KeyBitmapHolder(resources, ResourceIds.whiteKey);
        whiteKeyPressedSprite = new KeyBitmapHolder(resources, ResourceIds.whiteKeyPressed);
        blackKeySprite = new KeyBitmapHolder(resources, ResourceIds.blackKey);
        blackKeyPressedSprite = new KeyBitmapHolder(resources, ResourceIds.blackKeyPressed);
        whiteKeyMarkedSprite = new KeyBitmapHolder(resources, ResourceIds.whiteKeyMarked);
        blackKeyMarkedSprite = new KeyBitmapHolder(resources, ResourceIds.blackKeyMarked);
        whiteKeySprite.getBitmap();
        whiteKeyPressedSprite.getBitmap();
        blackKeySprite.getBitmap();
        blackKeyPressedSprite.getBitmap();
        whiteKeyMarkedSprite.getBitmap();
        blackKeyMarkedSprite.getBitmap();
        for (int index = 0; index < keyViews.length; index++) {
            // Each rebuild makes fresh key views with no images. FIT_XY lets them stretch to
            // whatever size they are given.
            keyViews[index] = new KeyView(this, null, null);
            keyViews[index].setScaleType(ImageView.ScaleType.FIT_XY);
        }
        bottomStripHeight = (int) (SAI.uiScale * 30.0F);
        (bottomStrip = new LinearLayout(this)).setBackgroundColor(Color.rgb(60, 20, 3));
        RelativeLayout.LayoutParams bottomStripParams = new RelativeLayout.LayoutParams(screenWidth, bottomStripHeight);
        bottomStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams keyboardViewParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        keyboardView.addView(keysRow);
        keyboardView.addView(blackKeysLayer);
        keyboardView.addView(keyboardEdge, keyboardEdgeParams);
        indicatorSprite = new KeyBitmapHolder(resources, ResourceIds.indicator);
        indicatorAltSprite = new KeyBitmapHolder(resources, ResourceIds.indicatorAlt);
        highlightSprite = new KeyBitmapHolder(resources, ResourceIds.highlight);
        highlightAltSprite = new KeyBitmapHolder(resources, ResourceIds.highlightAlt);
        indicatorSprite.getBitmap();
        indicatorAltSprite.getBitmap();
        highlightSprite.getBitmap();
        highlightAltSprite.getBitmap();
        SAI.batch.addBitmaps(cornerSprite.bitmap, topLeftSprite.bitmap, topRightSprite.bitmap, topStripSprite.bitmap,
                screwSprite.bitmap, keySizeUpSprite.bitmap, keySizeUpPressedSprite.bitmap, keySizeDownSprite.bitmap,
                keySizeDownPressedSprite.bitmap, slideModeOnSprite.bitmap, slideModeOffSprite.bitmap, fullscreenSprite.bitmap,
                fullscreenPressedSprite.bitmap, extraButtonSprite.bitmap, extraButtonPressedSprite.bitmap,
                controlBarSprite.bitmap, whiteKeySprite.bitmap, whiteKeyPressedSprite.bitmap, blackKeySprite.bitmap,
                blackKeyPressedSprite.bitmap, whiteKeyMarkedSprite.bitmap, keyboardEdgeSprite.bitmap, woodTileSprite.bitmap,
                keyboardFrameSprite.bitmap, frameOverlaySprite.bitmap, frameLeftSprite.bitmap, frameRightSprite.bitmap,
                scrollThumbSprite.bitmap, scrollTrackSprite.bitmap, indicatorSprite.bitmap, indicatorAltSprite.bitmap,
                highlightSprite.bitmap, highlightAltSprite.bitmap);
        mainColumn.addView(topStrip, topStripParams);
        mainColumn.addView(keyboardArea, keyboardAreaParams);
        mainColumn.addView(controlBar, controlBarParams);
        rootLayout.addView(bottomStrip, bottomStripParams);
        rootLayout.addView(keyboardView, keyboardViewParams);
        rootLayout.addView(leftSidePanel, leftPanelParams);
        rootLayout.addView(rightSidePanel, rightPanelParams);
        rootLayout.addView(mainColumn, mainColumnParams);
        rootLayout.addView(bottomLeftCorner, bottomLeftParams);
        rootLayout.addView(bottomRightCorner, bottomRightParams);
        rootLayout.addView(topLeftCorner, topLeftParams);
        rootLayout.addView(topRightCorner, topRightParams);
        // layoutReady turns true only after the keys exist, just before the first updateLayout.
        layoutKeyboard();
        layoutReady = true;
        updateLayout();
        keySizeUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        // The value is rounded to one decimal so repeated steps do not drift: 0.9
                        // + 0.1 comes out exactly 1.0. The size-up button caps it at 1.7.
                        keyScale = Math.round((keyScale + 0.1F) * 10.0F) / 10.0F;
                        if (keyScale > 1.7F) {
                            keyScale = 1.7F;
                        }
                        updateLayout();
                        // Key size and keyboard offset are saved together on each step.
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putFloat("ks", keyScale);
                        editor.putInt(PREF_KEY_OFFSET, keyOffset);
                        editor.apply();
                        isStartAllowed();
                        loadInterstitialAd();
                    }
                    keySizeUpButton.setImageBitmap(keySizeUpSprite.bitmap);
                } else {
                    keySizeUpButton.setImageBitmap(keySizeUpPressedSprite.bitmap);
                }
                return true;
            }
        });
        keySizeDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        keyScale = Math.round((keyScale - 0.1F) * 10.0F) / 10.0F;
                        updateLayout();
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putFloat("ks", keyScale);
                        editor.putInt(PREF_KEY_OFFSET, keyOffset);
                        editor.apply();
                        isStartAllowed();
                        loadInterstitialAd();
                    }
                    keySizeDownButton.setImageBitmap(keySizeDownSprite.bitmap);
                } else {
                    keySizeDownButton.setImageBitmap(keySizeDownPressedSprite.bitmap);
                }
                return true;
            }
        });
        slideModeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        gridState.slideMode ^= true;
                    }
                    slideModeButton.setImageBitmap((gridState.slideMode ? slideModeOnSprite : slideModeOffSprite).bitmap);
                } else {
                    // On touch-down the button previews the state a release would switch to. The
                    // toggle itself needs the release to land inside the button.
                    slideModeButton.setImageBitmap((!gridState.slideMode ? slideModeOnSprite : slideModeOffSprite).bitmap);
                }
                return true;
            }
        });
        controlsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        setControlsHidden(!(gridState.controlsShown ^= true));
                    }
                    // controlsShown is flipped in place, and its inverse is passed to
                    // setControlsHidden.
                    controlsButton.setPress(gridState.controlsShown);
                } else {
                    controlsButton.setPress(!gridState.controlsShown);
                }
                return true;
            }
        });
        fullscreenButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        SAI.fullscreenKeys ^= true;
                        showFullscreenKeysNotice();
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putBoolean("fm", SAI.fullscreenKeys);
                        // commit writes synchronously, unlike the apply calls used elsewhere.
                        editor.commit();
                    }
                    fullscreenButton.setPress(false);
                } else {
                    fullscreenButton.setPress(true);
                }
                return true;
            }
        });
        scrollBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) scrollThumb.getLayoutParams();
                float touchX = event.getX();
                int action = event.getAction();
                float fraction = 0.0F;
                if (action == MotionEvent.ACTION_DOWN) {
                    // Grabbing the thumb keeps its offset; touching elsewhere jumps there
                    int thumbWidth = scrollThumbSprite.bitmap.getWidth();
                    // The grab zone reaches a third of the thumb width past each side of it.
                    int tolerance = thumbWidth / 3;
                    int thumbLeft = thumbParams.leftMargin;
                    // thumbPosition is the touch X that would map back to the thumb's current
                    // place. For a 1000 px bar and a 200 px thumb at left 400: 1000*400/800 = 500.
                    // A touch at 450 stores an offset of 50, which gives fraction 0.5 and left 400
                    // again, so the thumb does not jump.
                    float thumbPosition = (float) (scrollRange * thumbLeft) / (scrollRange - thumbWidth);
                    if (touchX > thumbLeft - tolerance && touchX < thumbLeft + thumbWidth + tolerance) {
                        scrollGrabOffset = thumbPosition - touchX;
                    } else {
                        scrollGrabOffset = 0.0F;
                    }
                }
                float position = (touchX + scrollGrabOffset) / scrollRange;
                if (!(position < 0.0F)) {
                    fraction = position;
                }
                if (fraction > 1.0F) {
                    fraction = 1.0F;
                }
                // Fraction 0 (thumb at the left) gives scrollMax, and 1 gives
                // scrollMin. For example, with min -2000, max 0 and fraction 0.25:
                // 2000*0.75 = 1500, so the offset is -500.
                int offset = (int) ((scrollMax - scrollMin) * (1.0F - fraction));
                RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                keyboardParams.leftMargin = keyOffset = offset + scrollMin;
                // With no scroll range the thumb stays at the left.
                if (scrollMax - scrollMin > 0) {
                    thumbParams.leftMargin = (int) ((scrollRange - scrollThumbSprite.bitmap.getWidth()) * fraction);
                } else {
                    thumbParams.leftMargin = 0;
                }
                keyboardView.requestLayout();
                scrollThumb.requestLayout();
                // The offset is saved only on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SharedPreferences.Editor editor = SAI.prefs.edit();
                    editor.putInt(PREF_KEY_OFFSET, keyOffset);
                    editor.apply();
                    loadInterstitialAd();
                }
                return true;
            }
        });
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // pressed is rebuilt from scratch on every event. A note stays down only while
                // some pointer or the latch list marks it during this pass.
                for (int key = 0; key < gridState.active.length; key++) {
                    gridState.active[key] = false;
                }
                int pointerCount = event.getPointerCount();
                // Pointers past the tenth are ignored.
                if (pointerCount > 10) {
                    pointerCount = 10;
                }
                int moving;
                if (pointerCount > 0) {
                    int actionMasked;
                    int actionIndex;
                    if (pointerCount > 1) {
                        actionMasked = event.getActionMasked();
                        // ACTION_POINTER_UP leaves the lifting pointer out of the key scan
                        // through actionIndex. Its note is released while the other pointers hold
                        // theirs.
                        if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                            actionIndex = event.getActionIndex();
                            moving = 0;
                        } else {
                            actionIndex = -1;
                            moving = 1;
                        }
                        // ACTION_POINTER_DOWN records the new pointer's start X for slide mode
                        // and clears its last latched note. moving is cleared so this event does
                        // not drag the keyboard.
                        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                            int downIndex = event.getActionIndex();
                            pointerStartX.put(event.getPointerId(downIndex), event.getX(downIndex));
                            if (holdEnabled) {
                                pointerNotes[event.getPointerId(downIndex)] = -1;
                            }
                            moving = 0;
                        }
                        // A cancel seen with three pointers down and action index 0 shows the
                        // screenshot warning.
                        if (actionMasked == MotionEvent.ACTION_CANCEL) {
                            actionIndex = event.getActionIndex();
                            if (actionIndex == 0 && pointerCount == 3) {
                                showScreenshotWarning();
                            }
                        }
                    } else {
                        actionMasked = event.getAction();
                        // When the last finger lifts, index 0 is excluded so nothing is pressed.
                        // hideRunnable is rescheduled for 1500 ms later, unless the next
                        // touch-down removes it first.
                        if (actionMasked == MotionEvent.ACTION_UP) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, 1500L);
                            actionIndex = 0;
                            moving = 0;
                        } else {
                            actionIndex = -1;
                            moving = 1;
                        }
                        // On the first finger down, a pending hide is cancelled, the start X is
                        // recorded and the latched note is reset. This event does not drag.
                        if (actionMasked == MotionEvent.ACTION_DOWN) {
                            handler.removeCallbacks(hideRunnable);
                            pointerStartX.put(event.getPointerId(0), event.getX());
                            if (holdEnabled) {
                                pointerNotes[event.getPointerId(0)] = -1;
                            }
                            moving = 0;
                        }
                    }
                    // On cancel the key scan, latch and scale filter are all skipped. Every note,
                    // latched ones included, is therefore off for this refresh, while latchedNotes
                    // itself is kept.
                    if (actionMasked != MotionEvent.ACTION_CANCEL) {
                        // In slide mode the first pointer drags the keyboard
                        float shift;
                        if (gridState.slideMode && moving != 0) {
                            float firstX = event.getX(0);
                            Float startX = (Float) pointerStartX.get(event.getPointerId(0));
                            if (startX != null) {
                                // X is in keyboardView's own coordinates. Once the view moves by
                                // delta, the finger is back at its start X, so the start point
                                // stays valid for the whole drag and each move applies only the
                                // newest displacement.
                                int delta = (int) (firstX - startX);
                                if (delta != 0) {
                                    keyboardScrolled = true;
                                    keyOffset += delta;
                                    shift = delta;
                                    if (keyOffset < scrollMin) {
                                        keyOffset = scrollMin;
                                    }
                                    if (keyOffset > scrollMax) {
                                        keyOffset = scrollMax;
                                    }
                                    // This is the scroll bar's mapping inverted. Offset -500 with
                                    // min -2000 and max 0 gives 1 - 1500/2000 = 0.25.
                                    float fraction = 1.0F - (float) (keyOffset - scrollMin) / (scrollMax - scrollMin);
                                    RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) scrollThumb.getLayoutParams();
                                    if (scrollMax - scrollMin > 0) {
                                        thumbParams.leftMargin = (int) ((scrollRange - scrollThumbSprite.bitmap.getWidth()) * fraction);
                                    } else {
                                        thumbParams.leftMargin = 0;
                                    }
                                    RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                                    keyboardParams.leftMargin = keyOffset;
                                    scrollThumb.requestLayout();
                                    keyboardView.requestLayout();
                                } else {
                                    shift = 0.0F;
                                }
                            } else {
                                shift = 0.0F;
                            }
                        } else {
                            shift = 0.0F;
                        }
                        // Upper part of the keyboard hits black keys first, then the white key below
                        for (int index = 0; index < pointerCount; index++) {
                            if (index != actionIndex) {
                                int pointerId = event.getPointerId(index);
                                // Event X values were measured before this event moved the
                                // keyboard, so subtracting shift maps them onto the moved keys.
                                // For example, a pointer at 500 after a 20 px move to the right is
                                // looked up at 480.
                                float x = event.getX(index) - shift;
                                float y = event.getY(index);
                                float keyPosition = x / keyWidth;
                                int keyIndex = (int) keyPosition;
                                if (keyIndex >= 0 && keyIndex < whiteKeyViews.size()) {
                                    // Above blackKeyHeight a touch can reach a black key, and it
                                    // falls back to the white key beneath when it lands in a gap.
                                    // Below that height only white keys count.
                                    if (y < blackKeyHeight) {
                                        int blackIndex = 0;
                                        int blackNote;
                                        // Black keys are scanned in list order for the first one
                                        // whose end lies past the touch. A hit also needs the
                                        // touch at or past that key's start. Otherwise the touch
                                        // is in a gap and blackNote is -1. This relies on
                                        // blackKeyList being ordered left to right. Positions are in
                                        // white-key widths: with keyWidth 100, x 250 gives 2.5.
                                        while (true) {
                                            if (blackIndex < blackKeyList.size()) {
                                                KeyView blackKey = (KeyView) blackKeyList.get(blackIndex);
                                                if (!(keyPosition < blackKey.endX)) {
                                                    blackIndex++;
                                                    continue;
                                                }
                                                if (keyPosition >= blackKey.startX) {
                                                    blackNote = blackKey.noteIndex;
                                                    break;
                                                }
                                            }
                                            blackNote = -1;
                                            break;
                                        }
                                        if (!holdEnabled) {
                                            if (blackNote >= 0) {
                                                gridState.active[blackNote] = true;
                                                continue;
                                            }
                                            int whiteNote = ((KeyView) whiteKeyViews.get(keyIndex)).noteIndex;
                                            if (whiteNote >= 0) {
                                                gridState.active[whiteNote] = true;
                                            }
                                            continue;
                                        }
                                        // In latch mode a pointer toggles a note only when it
                                        // reaches a key different from the last one it toggled.
                                        // Holding still or sliding within one key therefore does
                                        // not flip the note back and forth. pointerNotes is reset
                                        // to -1 on each touch-down, so a fresh touch always
                                        // toggles.
                                        if (blackNote >= 0) {
                                            if (pointerNotes[pointerId] != blackNote) {
                                                pointerNotes[pointerId] = blackNote;
                                                int latchedIndex = latchedNotes.indexOf(blackNote);
                                                if (latchedIndex == -1) {
                                                    latchedNotes.add(Integer.valueOf(blackNote));
                                                    continue;
                                                }
                                                // remove(int) drops by position, which is what
                                                // indexOf returned.
                                                latchedNotes.remove(latchedIndex);
                                            }
                                            continue;
                                        }
                                        KeyView whiteKey = (KeyView) whiteKeyViews.get(keyIndex);
                                        if (whiteKey.noteIndex >= 0 && pointerNotes[pointerId] != whiteKey.noteIndex) {
                                            pointerNotes[pointerId] = whiteKey.noteIndex;
                                            int latchedIndex = latchedNotes.indexOf(whiteKey.noteIndex);
                                            if (latchedIndex == -1) {
                                                latchedNotes.add(Integer.valueOf(whiteKey.noteIndex));
                                                continue;
                                            }
                                            latchedNotes.remove(latchedIndex);
                                        }
                                        continue;
                                    }
                                    KeyView whiteKey = (KeyView) whiteKeyViews.get(keyIndex);
                                    if (whiteKey.noteIndex >= 0) {
                                        if (!holdEnabled) {
                                            gridState.active[whiteKey.noteIndex] = true;
                                        } else if (pointerNotes[pointerId] != whiteKey.noteIndex) {
                                            pointerNotes[pointerId] = whiteKey.noteIndex;
                                            int latchedIndex = latchedNotes.indexOf(whiteKey.noteIndex);
                                            if (latchedIndex == -1) {
                                                latchedNotes.add(Integer.valueOf(whiteKey.noteIndex));
                                            } else {
                                                latchedNotes.remove(latchedIndex);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (holdEnabled) {
                            // At most 6 notes stay latched, and the oldest toggled-on ones are
                            // dropped first.
                            while (latchedNotes.size() > 6) {
                                latchedNotes.remove(0);
                            }
                            for (Integer note : (ArrayList<Integer>) latchedNotes) {
                                gridState.active[note.intValue()] = true;
                            }
                        }
                        // This runs after latching, so a latched note outside the scale stays in
                        // latchedNotes but is silenced. Pitch class is key % 12: key 61 gives 1
                        // and is kept only if getTransposedTable contains 1.
                        if (scaleEnabled) {
                            int[] scaleNotes = getTransposedTable();
                            for (int key = 0; key < gridState.active.length; key++) {
                                if (gridState.active[key]) {
                                    int pitchClass = key % 12;
                                    boolean outsideScale = true;
                                    for (int scaleNote : scaleNotes) {
                                        if (pitchClass == scaleNote) {
                                            outsideScale = false;
                                        }
                                    }
                                    if (outsideScale) {
                                        gridState.active[key] = false;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    moving = 1;
                }
                if (gridState.slideMode && moving != 0) {
                    // The other pointers' starts are re-based by the first pointer's drift from
                    // its own start, so whichever pointer becomes index 0 next gives the same
                    // delta. For example, if the first started at 300 and is now at 320, another
                    // pointer now at 500 is stored as 480.
                    float firstStartX = (Float) pointerStartX.get(event.getPointerId(0));
                    for (int index = 1; index < pointerCount; index++) {
                        pointerStartX.put(event.getPointerId(index), event.getX(index) + firstStartX - event.getX(0));
                    }
                }
                gridState.refresh();
                return true;
            }
        });
        (adView = new AdView(this)).setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // adState is 0 after a failed load and 2 once a banner has loaded.
                adState = 0;
            }

            @Override
            public void onAdLoaded() {
                adState = 2;
            }
        });
        (adContainer = new LinearLayout(this)).setGravity(Gravity.CENTER);
        // The banner starts GONE.
        adView.setVisibility(View.GONE);
        adContainer.addView(adView, WRAP_CONTENT, WRAP_CONTENT);
        rootLayout.addView(adContainer, new RelativeLayout.LayoutParams(screenWidth, WRAP_CONTENT));
        // loadInterstitialAd runs 30 s of uptime after the layout is built.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd();
            }
        }, SystemClock.uptimeMillis() + 30000L);
        KeyBitmapHolder toastSprite = new KeyBitmapHolder(resources, ResourceIds.toastBackground);
        SAI.batch.addBitmap(toastSprite.getBitmap());
        NinePatchDrawable toastDrawable = new NinePatchBuilder(resources, toastSprite.getBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        (statusLabel = new TextView(this)).setTextColor(Color.WHITE);
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 40.0F);
        int labelPadding = (int) (SAI.uiScale * 30.0F);
        int halfLabelPadding = labelPadding / 2;
        statusLabel.setPadding(labelPadding, halfLabelPadding, labelPadding, halfLabelPadding);
        statusLabel.setText("C# Scale");
        // The label is measured with a sample text before showStatus(null). This way labelHeight
        // is known for centering the label on the menu handle below.
        statusLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showStatus(null);
        int labelHeight = labelPadding + statusLabel.getMeasuredHeight();
        SAI.applyBackground(statusLabel, toastDrawable);
        RelativeLayout.LayoutParams statusLabelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rootLayout.addView(statusLabel, statusLabelParams);
        KeyBitmapHolder knobBaseSprite = new KeyBitmapHolder(resources, ResourceIds.knobBase);
        knobBaseSprite.getBitmap();
        KeyBitmapHolder knobSprite = new KeyBitmapHolder(resources, ResourceIds.knob);
        knobSprite.getBitmap();
        KeyBitmapHolder transposeSliderSprite = new KeyBitmapHolder(resources, ResourceIds.transposeSlider);
        transposeSliderSprite.getBitmap();
        KeyBitmapHolder transposeThumbSprite = new KeyBitmapHolder(resources, ResourceIds.transposeThumb);
        transposeThumbSprite.getBitmap();
        int menuSpacing = (int) (SAI.uiScale * 18.0F);
        // The content height is the knob base plus the transpose slider plus 18*scale of spacing.
        menuContentHeight = knobBaseSprite.bitmap.getHeight() + transposeSliderSprite.bitmap.getHeight() + menuSpacing;
        (menuPanel = new LinearLayout(this)).setOrientation(LinearLayout.VERTICAL);
        RelativeLayout menuContent = new RelativeLayout(this);
        leftButtonRow = new LinearLayout(this);
        LinearLayout rightButtonRow = new LinearLayout(this);
        leftButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        rightButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        leftButtonRow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightButtonRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        menuBottomStrip = new LinearLayout(this);
        BitmapDrawable menuContentDrawable = new BitmapDrawable(resources, woodTileSprite.getBitmap());
        menuContentDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.applyBackground(menuContent, menuContentDrawable);
        KeyBitmapHolder menuStripSprite = new KeyBitmapHolder(resources, ResourceIds.menuBottomStrip);
        BitmapDrawable menuStripDrawable = new BitmapDrawable(resources, menuStripSprite.getBitmap());
        menuStripDrawable.setTileModeX(Shader.TileMode.REPEAT);
        SAI.applyBackground(menuBottomStrip, menuStripDrawable);
        LinearLayout.LayoutParams menuContentParams = new LinearLayout.LayoutParams(MATCH_PARENT, menuContentHeight);
        LinearLayout.LayoutParams menuStripParams = new LinearLayout.LayoutParams(MATCH_PARENT, menuStripSprite.bitmap.getHeight());
        menuPanel.addView(menuContent, menuContentParams);
        menuPanel.addView(menuBottomStrip, menuStripParams);
        // The panel height also includes the bottom strip.
        menuPanelHeight = menuContentHeight + menuStripSprite.bitmap.getHeight();
        menuPanelParams = new RelativeLayout.LayoutParams(screenWidth, WRAP_CONTENT);
        // The menu starts just above the screen, using its own height as a negative top margin,
        // and stays GONE until opened.
        menuPanelParams.topMargin = -menuPanelHeight;
        rootLayout.addView(menuPanel, menuPanelParams);
        // The banner container was added before the menu. Bringing it to the front keeps the
        // banner over the sliding panel.
        adContainer.bringToFront();
        menuPanel.setVisibility(View.GONE);
        RelativeLayout knobHolder = new RelativeLayout(this);
        ImageView knobBase = new ImageView(this);
        knobBase.setImageBitmap(knobBaseSprite.bitmap);
        // Ids 1 and 2 anchor the LEFT_OF and RIGHT_OF rules within menuContent, so they must
        // differ there.
        knobHolder.setId(1);
        (toneKnob = new RotatableImageView(this)).setImageBitmap(knobSprite.bitmap);
        RelativeLayout.LayoutParams knobHolderParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        knobHolderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        knobHolderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams knobParams = new RelativeLayout.LayoutParams(knobSprite.bitmap.getWidth(), knobSprite.bitmap.getHeight());
        knobParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuContent.addView(knobHolder, knobHolderParams);
        knobHolder.addView(knobBase, WRAP_CONTENT, WRAP_CONTENT);
        knobHolder.addView(toneKnob, knobParams);
        RelativeLayout.LayoutParams leftRowParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        leftRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftRowParams.addRule(RelativeLayout.LEFT_OF, knobHolder.getId());
        RelativeLayout.LayoutParams rightRowParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rightRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightRowParams.addRule(RelativeLayout.RIGHT_OF, knobHolder.getId());
        menuContent.addView(leftButtonRow, leftRowParams);
        menuContent.addView(rightButtonRow, rightRowParams);
        RelativeLayout transposeHolder = new RelativeLayout(this);
        transposeHolder.setId(2);
        ImageView transposeSlider = new ImageView(this);
        transposeSlider.setImageBitmap(transposeSliderSprite.bitmap);
        transposeHolder.addView(transposeSlider, WRAP_CONTENT, WRAP_CONTENT);
        RelativeLayout.LayoutParams transposeHolderParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        transposeHolderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        transposeHolderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        transposeHolderParams.topMargin = knobBaseSprite.bitmap.getHeight();
        menuContent.addView(transposeHolder, transposeHolderParams);
        (transposeLabel = new TextView(this)).setText("0");
        transposeLabel.setTextColor(Color.BLACK);
        transposeLabel.setGravity(Gravity.CENTER);
        transposeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 37.0F);
        BitmapDrawable transposeThumbDrawable = new BitmapDrawable(resources, transposeThumbSprite.bitmap);
        SAI.applyBackground(transposeLabel, transposeThumbDrawable);
        RelativeLayout.LayoutParams transposeLabelParams = new RelativeLayout.LayoutParams(transposeThumbSprite.bitmap.getWidth(),
                transposeThumbSprite.bitmap.getHeight());
        transposeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        transposeLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        transposeHolder.addView(transposeLabel, transposeLabelParams);
        transposeSliderStart = 114.0F * SAI.uiScale;
        transposeSliderEnd = SAI.uiScale * 748.0F;
        updateTransposeLabel(gridState.transpose);
        KeyBitmapHolder minusSprite = new KeyBitmapHolder(resources, ResourceIds.transposeMinus);
        KeyBitmapHolder plusSprite = new KeyBitmapHolder(resources, ResourceIds.transposePlus);
        ImageView minusImage = new ImageView(this);
        ImageView plusImage = new ImageView(this);
        minusImage.setImageBitmap(minusSprite.getBitmap());
        plusImage.setImageBitmap(plusSprite.getBitmap());
        RelativeLayout.LayoutParams minusParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        minusParams.addRule(RelativeLayout.LEFT_OF, transposeHolder.getId());
        minusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        plusParams.addRule(RelativeLayout.RIGHT_OF, transposeHolder.getId());
        plusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The minus and plus signs are centered vertically on the slider image.
        int signOffset = (transposeSliderSprite.bitmap.getHeight() - minusSprite.bitmap.getHeight()) / 2;
        plusParams.topMargin = minusParams.topMargin = transposeHolderParams.topMargin + signOffset;
        menuContent.addView(minusImage, minusParams);
        menuContent.addView(plusImage, plusParams);
        KeyBitmapHolder guideSprite = new KeyBitmapHolder(resources, ResourceIds.guideButton);
        KeyBitmapHolder guidePressedSprite = new KeyBitmapHolder(resources, ResourceIds.guideButtonPressed);
        guideButton = new PressImageView(this, guideSprite.getBitmap(), guidePressedSprite.getBitmap());
        RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        guideParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        guideParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int menuMargin = (int) (SAI.uiScale * 20.0F);
        // The guide button sits one guide-height down, below the volume row, which is given that
        // same height below.
        guideParams.topMargin = guideSprite.bitmap.getHeight();
        guideParams.leftMargin = menuMargin;
        menuContent.addView(guideButton, guideParams);
        KeyBitmapHolder shareSprite = new KeyBitmapHolder(resources, ResourceIds.shareButton);
        KeyBitmapHolder sharePressedSprite = new KeyBitmapHolder(resources, ResourceIds.shareButtonPressed);
        shareButton = new PressImageView(this, shareSprite.getBitmap(), sharePressedSprite.getBitmap());
        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The share button sits under the guide button with half a margin of gap.
        int halfMenuMargin = menuMargin / 2;
        shareParams.topMargin = guideParams.topMargin + shareSprite.bitmap.getHeight() + halfMenuMargin;
        shareParams.leftMargin = menuMargin;
        menuContent.addView(shareButton, shareParams);
        volumeSliderWidth = (int) (400.0F * SAI.uiScale);
        int volumeSliderHeight = (int) (SAI.uiScale * 74.0F);
        LinearLayout volumeRow = new LinearLayout(this);
        volumeRow.setOrientation(LinearLayout.HORIZONTAL);
        volumeRow.setGravity(Gravity.CENTER);
        KeyBitmapHolder volumeIconSprite = new KeyBitmapHolder(resources, ResourceIds.volumeIcon);
        KeyBitmapHolder volumeFilledSprite = new KeyBitmapHolder(resources, ResourceIds.volumeBarFilled);
        KeyBitmapHolder volumeEmptySprite = new KeyBitmapHolder(resources, ResourceIds.volumeBarEmpty);
        NinePatchDrawable volumeFilledDrawable = new NinePatchBuilder(resources, volumeFilledSprite.getBitmap()).addCenteredStretchY(1)
                .addStretchX(volumeFilledSprite.bitmap.getWidth() - 1, 1).toDrawable();
        NinePatchDrawable volumeEmptyDrawable = new NinePatchBuilder(resources, volumeEmptySprite.getBitmap()).addCenteredStretchY(1)
                .addStretchX(0, 1).toDrawable();
        RelativeLayout.LayoutParams volumeRowParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, guideSprite.bitmap.getHeight());
        volumeRowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        volumeRowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        volumeRowParams.topMargin = halfMenuMargin;
        volumeRowParams.leftMargin = menuMargin;
        menuContent.addView(volumeRow, volumeRowParams);
        ImageView volumeIcon = new ImageView(this);
        volumeIcon.setImageBitmap(volumeIconSprite.getBitmap());
        volumeRow.addView(volumeIcon, WRAP_CONTENT, WRAP_CONTENT);
        volumeSlider = new LinearLayout(this);
        volumeFill = new LinearLayout(this);
        LinearLayout volumeRest = new LinearLayout(this);
        SAI.applyBackground(volumeFill, volumeFilledDrawable);
        SAI.applyBackground(volumeRest, volumeEmptyDrawable);
        volumeRow.addView(volumeSlider, volumeSliderWidth, volumeSliderHeight);
        // The row keeps the full slider width, but the stored width shrinks by 15*scale before the
        // fill is sized to half of it. At scale 1: 400 becomes 385, and the fill is 192.
        volumeSliderWidth -= (int) (SAI.uiScale * 15.0F);
        volumeSlider.addView(volumeFill, new LinearLayout.LayoutParams(volumeSliderWidth / 2, MATCH_PARENT));
        volumeSlider.addView(volumeRest, MATCH_PARENT, MATCH_PARENT);
        (volumeLabel = new TextView(this)).setTextColor(Color.BLACK);
        volumeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 60.0F);
        volumeLabel.setText("100");
        volumeRow.addView(volumeLabel, WRAP_CONTENT, WRAP_CONTENT);
        KeyBitmapHolder settingsSprite = new KeyBitmapHolder(resources, ResourceIds.settingsButton);
        KeyBitmapHolder settingsPressedSprite = new KeyBitmapHolder(resources, ResourceIds.settingsButtonPressed);
        KeyBitmapHolder exitSprite = new KeyBitmapHolder(resources, ResourceIds.exitButton);
        KeyBitmapHolder exitPressedSprite = new KeyBitmapHolder(resources, ResourceIds.exitButtonPressed);
        KeyBitmapHolder noteNamesSprite = new KeyBitmapHolder(resources, ResourceIds.noteNamesButton);
        KeyBitmapHolder noteNamesPressedSprite = new KeyBitmapHolder(resources, ResourceIds.noteNamesButtonPressed);
        recordSprite = new KeyBitmapHolder(resources, ResourceIds.recordButton);
        recordPressedSprite = new KeyBitmapHolder(resources, ResourceIds.recordButtonPressed);
        recordingSprite = new KeyBitmapHolder(resources, ResourceIds.recordingButton);
        recordingPressedSprite = new KeyBitmapHolder(resources, ResourceIds.recordingButtonPressed);
        KeyBitmapHolder recordingsSprite = new KeyBitmapHolder(resources, ResourceIds.recordingsButton);
        KeyBitmapHolder recordingsPressedSprite = new KeyBitmapHolder(resources, ResourceIds.recordingsButtonPressed);
        settingsButton = new PressImageView(this, settingsSprite.getBitmap(), settingsPressedSprite.getBitmap());
        exitButton = new PressImageView(this, exitSprite.getBitmap(), exitPressedSprite.getBitmap());
        noteNamesButton = new PressImageView(this, noteNamesSprite.getBitmap(), noteNamesPressedSprite.getBitmap());
        recordButton = new PressImageView(this, recordSprite.getBitmap(), recordPressedSprite.getBitmap());
        recordingsButton = new PressImageView(this, recordingsSprite.getBitmap(), recordingsPressedSprite.getBitmap());
        leftButtonRow.addView(exitButton);
        // The remove-ads button is built only while ads are on. Its listener is attached only when
        // it exists.
        if (!SAI.premiumVersion) {
            KeyBitmapHolder removeAdsSprite = new KeyBitmapHolder(resources, ResourceIds.removeAdsButton);
            KeyBitmapHolder removeAdsPressedSprite = new KeyBitmapHolder(resources, ResourceIds.removeAdsButtonPressed);
            PressImageView removeAds = removeAdsButton = new PressImageView(this,
                    removeAdsSprite.getBitmap(), removeAdsPressedSprite.getBitmap());
            leftButtonRow.addView(removeAds);
            SAI.batch.addBitmaps(removeAdsSprite.bitmap, removeAdsPressedSprite.bitmap);
        }
        leftButtonRow.addView(noteNamesButton);
        rightButtonRow.addView(settingsButton);
        rightButtonRow.addView(recordButton);
        rightButtonRow.addView(recordingsButton);
        menuHandleSprite = new KeyBitmapHolder(resources, ResourceIds.menuHandle);
        menuHandlePressedSprite = new KeyBitmapHolder(resources, ResourceIds.menuHandlePressed);
        menuHandleOpenSprite = new KeyBitmapHolder(resources, ResourceIds.menuHandleOpen);
        menuHandleOpenPressedSprite = new KeyBitmapHolder(resources, ResourceIds.menuHandleOpenPressed);
        menuHandleSprite.getBitmap();
        menuHandlePressedSprite.getBitmap();
        menuHandleOpenSprite.getBitmap();
        menuHandleOpenPressedSprite.getBitmap();
        (menuHandle = new ImageView(this)).setImageBitmap(menuHandleSprite.bitmap);
        RelativeLayout.LayoutParams menuHandleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        menuHandleParams.leftMargin = (int) (90.0F * SAI.uiScale);
        menuHandleParams.topMargin = menuHandleTop = (int) (SAI.uiScale * 60.0F);
        // The status label sits just right of the menu handle and is centered on the handle's
        // height.
        statusLabelParams.leftMargin = menuHandleParams.leftMargin + menuHandleSprite.bitmap.getWidth();
        statusLabelParams.topMargin = menuHandleParams.topMargin + menuHandleSprite.bitmap.getHeight() / 2 - labelHeight / 2;
        rootLayout.addView(menuHandle, menuHandleParams);
        // The open position puts the handle's middle on the lower edge of the menu content.
        menuHandleOpenTop = menuContentHeight - menuHandleSprite.bitmap.getHeight() / 2;
        // The rate button appears only when "ut" exceeds this threshold and "sru" has not been
        // cleared by Never Show.
        if (SAI.prefs.getLong("ut", 0L) > 7200000L && SAI.prefs.getBoolean("sru", true)) {
            rateButton = new ImageView(this);
            KeyBitmapHolder rateSprite = new KeyBitmapHolder(resources, ResourceIds.rateButton);
            rateButton.setImageBitmap(rateSprite.getBitmap());
            RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            rateParams.rightMargin = (menuContentHeight - rateSprite.bitmap.getHeight()) / 2;
            rateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rateParams.addRule(RelativeLayout.CENTER_VERTICAL);
            menuContent.addView(rateButton, rateParams);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    new DialogBuilder(activityContext, Styles.dialogTheme).setTitle("Rate Us")
                            .setMessage("If you like Obrelix, please support us by rating 5 stars\nPress OK to visit Play Store")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The store app link is tried first. If starting it throws, the same
                            // page opens through its web address.
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("market://details?id=obrelix.music.gameg.real.harmoniumfree"));
                                ObrelixActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=obrelix.music.gameg.real.harmoniumfree"));
                                ObrelixActivity.this.startActivity(intent);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).setNeutralButton("Never Show", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = SAI.prefs.edit();
                            editor.putBoolean("sru", false);
                            editor.apply();
                            rateButton.setVisibility(View.GONE);
                        }
                    }).show();
                }
            });
            SAI.batch.addBitmap(rateSprite.bitmap);
        }
        ViewGroup playbackHolder = new RelativeLayout(this);
        (playbackPanel = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
        KeyBitmapHolder playbackPanelSprite = new KeyBitmapHolder(resources, ResourceIds.playbackPanel);
        playbackPanelSprite.getBitmap();
        NinePatchDrawable playbackPanelDrawable = new NinePatchBuilder(resources, playbackPanelSprite.bitmap)
                .addStretchX((int) (playbackPanelSprite.bitmap.getWidth() * 0.9), 1)
                .addStretchY((int) (playbackPanelSprite.bitmap.getHeight() * 0.1), 1).toDrawable();
        SAI.applyBackground(playbackPanel, playbackPanelDrawable);
        int panelPadding = (int) (SAI.uiScale * 64.0F);
        playbackPanel.setPadding(panelPadding, 0, 0, panelPadding);
        playbackPanel.setGravity(Gravity.CENTER);
        playbackPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams playbackPanelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        playbackPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playbackPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        playbackHolder.addView(playbackPanel, playbackPanelParams);
        rootLayout.addView(playbackHolder, screenWidth, WRAP_CONTENT);
        (recordingRow = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
        recordingRow.setGravity(Gravity.CENTER);
        recordingRow.setVisibility(View.GONE);
        TextView recordingText = new TextView(this);
        recordingText.setTextColor(Color.WHITE);
        recordingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale * 55.0F);
        recordingText.setText("Recording...");
        KeyBitmapHolder stopRecordingSprite = new KeyBitmapHolder(resources, ResourceIds.stopRecordingButton);
        KeyBitmapHolder stopRecordingPressedSprite = new KeyBitmapHolder(resources, ResourceIds.stopRecordingButtonPressed);
        stopRecordingButton = new PressImageView(this, stopRecordingSprite.getBitmap(), stopRecordingPressedSprite.getBitmap());
        recordingText.setPadding(0, 0, (int) (SAI.uiScale * 45.0F), 0);
        recordingRow.addView(stopRecordingButton);
        recordingRow.addView(recordingText);
        playbackPanel.addView(recordingRow);
        (playbackRow = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
        playbackRow.setGravity(Gravity.CENTER);
        playbackRow.setVisibility(View.GONE);
        runningSprite = new KeyBitmapHolder(resources, ResourceIds.playbackRunning);
        runningPressedSprite = new KeyBitmapHolder(resources, ResourceIds.playbackRunningPressed);
        pausedSprite = new KeyBitmapHolder(resources, ResourceIds.playbackPaused);
        pausedPressedSprite = new KeyBitmapHolder(resources, ResourceIds.playbackPausedPressed);
        KeyBitmapHolder loopSprite = new KeyBitmapHolder(resources, ResourceIds.loopButton);
        KeyBitmapHolder loopPressedSprite = new KeyBitmapHolder(resources, ResourceIds.loopButtonPressed);
        pausedSprite.getBitmap();
        pausedPressedSprite.getBitmap();
        KeyBitmapHolder stopPlaybackSprite = new KeyBitmapHolder(resources, ResourceIds.stopPlaybackButton);
        KeyBitmapHolder stopPlaybackPressedSprite = new KeyBitmapHolder(resources, ResourceIds.stopPlaybackButtonPressed);
        playPauseButton = new PressImageView(this, runningSprite.getBitmap(), runningPressedSprite.getBitmap());
        stopPlaybackButton = new PressImageView(this, stopPlaybackSprite.getBitmap(), stopPlaybackPressedSprite.getBitmap());
        loopButton = new PressImageView(this, loopSprite.getBitmap(), loopPressedSprite.getBitmap());
        playbackRow.addView(playPauseButton, WRAP_CONTENT, WRAP_CONTENT);
        progressBarWidth = (int) (500.0F * SAI.uiScale);
        int progressHeight = (int) (8.0F * SAI.uiScale);
        float timeTextSize = SAI.uiScale * 50.0F;
        LinearLayout progressColumn = new LinearLayout(this);
        progressColumn.setOrientation(LinearLayout.VERTICAL);
        progressColumn.setGravity(Gravity.CENTER);
        playbackRow.addView(progressColumn, progressBarWidth, runningSprite.getBitmap().getHeight());
        playbackRow.addView(stopPlaybackButton, WRAP_CONTENT, WRAP_CONTENT);
        playbackRow.addView(loopButton, WRAP_CONTENT, WRAP_CONTENT);
        LinearLayout progressTrack = new LinearLayout(this);
        playbackProgressFill = new LinearLayout(this);
        progressColumn.addView(progressTrack, progressBarWidth, progressHeight);
        LinearLayout.LayoutParams progressFillParams = new LinearLayout.LayoutParams(0, progressHeight);
        progressTrack.addView(playbackProgressFill, progressFillParams);
        progressTrack.setBackgroundColor(Color.rgb(51, 51, 51));
        playbackProgressFill.setBackgroundColor(Color.WHITE);
        ViewGroup timeLabels = new RelativeLayout(this);
        progressColumn.addView(timeLabels, progressBarWidth, WRAP_CONTENT);
        playbackTimeLabel = new TextView(this);
        playbackDurationLabel = new TextView(this);
        playbackTimeLabel.setTextColor(Color.WHITE);
        playbackDurationLabel.setTextColor(Color.WHITE);
        playbackTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        playbackDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeLabels.addView(playbackTimeLabel, timeParams);
        timeLabels.addView(playbackDurationLabel, durationParams);
        playbackPanel.addView(playbackRow);
        SAI.batch.addBitmaps(menuStripSprite.bitmap, menuHandleSprite.bitmap, menuHandlePressedSprite.bitmap,
                menuHandleOpenSprite.bitmap, menuHandleOpenPressedSprite.bitmap, settingsSprite.bitmap,
                settingsPressedSprite.bitmap, noteNamesSprite.bitmap, noteNamesPressedSprite.bitmap, guideSprite.bitmap,
                guidePressedSprite.bitmap, volumeIconSprite.bitmap, volumeFilledSprite.bitmap, volumeEmptySprite.bitmap,
                shareSprite.bitmap, sharePressedSprite.bitmap, exitSprite.bitmap, exitPressedSprite.bitmap,
                recordSprite.bitmap, recordPressedSprite.bitmap, recordingSprite.bitmap, recordingPressedSprite.bitmap,
                recordingsSprite.bitmap, recordingsPressedSprite.bitmap, playbackPanelSprite.bitmap,
                stopRecordingSprite.bitmap, stopRecordingPressedSprite.bitmap, runningSprite.bitmap, runningSprite.bitmap,
                pausedSprite.bitmap, pausedPressedSprite.bitmap, loopSprite.bitmap, loopPressedSprite.bitmap,
                stopPlaybackSprite.bitmap, stopPlaybackPressedSprite.bitmap, transposeSliderSprite.bitmap,
                transposeThumbSprite.bitmap, minusSprite.bitmap, plusSprite.bitmap, knobBaseSprite.bitmap, knobSprite.bitmap);
        float knobRotation = SAI.prefs.getFloat("mfnr", 0.0F);
        toneKnob.setRotation(knobRotation);
        // This restores the saved angle with the same mapping as dragging. Exactly 0 means
        // bass/treble is off.
        if (knobRotation == 0.0F) {
            gridState.bassTrebleOn = false;
        } else {
            gridState.bassTrebleOn = true;
            setBassTreble((knobRotation > 0.0F ? knobRotation - 5.0F : knobRotation + 5.0F) / 130.0F);
        }
        // The saved volume is restored at 0.5 when none is stored.
        applyVolume(SAI.prefs.getFloat("va", 0.5F));
        // This is degrees of rotation per pixel of drag: 0.6 at scale 1, multiplied by SAI.uiScale.
        knobSensitivity = SAI.uiScale * 0.6;
        toneKnob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    knobLastX = event.getX();
                    knobLastY = event.getY();
                } else {
                    float deltaX = knobLastX - event.getX();
                    float deltaY = knobLastY - event.getY();
                    knobLastX = event.getX();
                    knobLastY = event.getY();
                    float center = toneKnob.getWidth() / 2.0F;
                    float bassTreble = 0.0F;
                    float turn;
                    // Dragging around the knob turns it; the side of the center sets the direction
                    if (deltaX != 0.0F) {
                        double turnValue;
                        // deltaX and deltaY are the previous position minus the current one. Below
                        // the center, a leftward drag adds rotation, and above it the same drag
                        // subtracts. Right of the center, a downward drag adds rotation. Together
                        // these make circular drags turn the knob with the finger.
                        if (event.getY() > center) {
                            turnValue = deltaX * knobSensitivity;
                        } else {
                            turnValue = -deltaX * knobSensitivity;
                        }
                        turn = (float) turnValue;
                    } else {
                        turn = 0.0F;
                    }
                    if (deltaY != 0.0F) {
                        double turnValue;
                        if (event.getX() > center) {
                            turnValue = turn - deltaY * knobSensitivity;
                        } else {
                            turnValue = turn + deltaY * knobSensitivity;
                        }
                        turn = (float) turnValue;
                    }
                    float rotation = toneKnob.getRotation() + turn;
                    // Rotation is held to ±135 degrees.
                    if (rotation > 135.0F) {
                        rotation = 135.0F;
                    }
                    if (rotation < -135.0F) {
                        rotation = -135.0F;
                    }
                    // Within ±5 degrees the knob counts as centered and bass/treble is off. A
                    // release there snaps it to exactly 0, which is what gets saved and restored
                    // as off.
                    if (rotation < 5.0F && rotation > -5.0F) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            rotation = 0.0F;
                        }
                        gridState.bassTrebleOn = false;
                    } else {
                        // The mapping skips the dead zone: 5..135 maps to 0..1 and -135..-5 maps
                        // to -1..0. For example, 70 gives 65/130 = 0.5, and -135 gives -1.
                        bassTreble = (rotation > 0.0F ? rotation - 5.0F : 5.0F + rotation) / 130.0F;
                        gridState.bassTrebleOn = true;
                    }
                    setBassTreble(bassTreble);
                    toneKnob.setRotation(rotation);
                    toneKnob.invalidate();
                    // The angle is saved only on release.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putFloat("mfnr", rotation);
                        editor.apply();
                    }
                }
                return true;
            }
        });
        transposeSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
                    float touchX = event.getX();
                    float position = (touchX - transposeSliderStart) / (transposeSliderEnd - transposeSliderStart);
                    if (position < 0.0F) {
                        position = 0.0F;
                    }
                    // Position 0..1 maps to transpose -6..+6 in 13 steps. At scale 1 the slider
                    // runs from 114 to 748 px, and a touch at 431 gives 0.5, round(6) - 6 = 0.
                    // Touches outside the span clamp to -6 or +6.
                    int transpose = Math.round((position > 1.0F ? 1.0F : position) * 12.0F) - 6;
                    // Relayout happens only when the step changes, so moves within one step do
                    // nothing.
                    if (gridState.transpose != transpose) {
                        updateTransposeLabel(transpose);
                        gridState.transpose = transpose;
                        updateLayout();
                    }
                    // "sc" is written only on release.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putInt("sc", gridState.transpose);
                        editor.apply();
                    }
                }
                return true;
            }
        });
        menuHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        // Ad calls run only when this release follows a touch-down on the handle.
                        // A synthetic release with no preceding down skips them.
                        if (menuHandlePressed) {
                            isStartAllowed();
                            loadInterstitialAd();
                        }
                        // Taps during the 1000 ms slide do not toggle the menu, though the handle
                        // image still updates.
                        if (!menuAnimating) {
                            if (!menuOpen) {
                                // Leave room for the banner above the menu when one is shown
                                if (!SAI.premiumVersion) {
                                    View banner = adView;
                                    if (banner != null && banner.getParent() != null) {
                                        View spacer = adSpacer;
                                        if (spacer == null) {
                                            adSpacer = new LinearLayout(ObrelixActivity.instance);
                                            View shade = new LinearLayout(ObrelixActivity.instance);
                                            shade.setBackgroundColor(Color.argb(55, 0, 0, 0));
                                            adSpacer.addView(shade, -1, -1);
                                            BitmapDrawable spacerDrawable = new BitmapDrawable(ObrelixActivity.this.getResources(),
                                                    woodTileSprite.getBitmap());
                                            spacerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
                                            SAI.applyBackground(adSpacer, spacerDrawable);
                                            int bannerHeight = adView.getHeight();
                                            // The spacer goes in at index 0, above the menu
                                            // content, at the banner's current height. The panel
                                            // height and the handle's open position grow by the
                                            // same amount. For example, content 300, strip 20 and
                                            // banner 50 give a panel of 370, hidden at topMargin
                                            // -370.
                                            menuPanel.addView(adSpacer, 0, new LinearLayout.LayoutParams(-1, bannerHeight));
                                            menuPanelHeight = menuContentHeight + menuBottomStrip.getLayoutParams().height + bannerHeight;
                                            menuPanelParams.topMargin = -menuPanelHeight;
                                            menuPanel.requestLayout();
                                            menuHandleOpenTop = menuContentHeight - menuHandleSprite.bitmap.getHeight() / 2 + bannerHeight;
                                        } else {
                                            int spacerHeight = spacer.getLayoutParams().height;
                                            // The spacer is resized only when the banner height
                                            // has changed since it was made.
                                            if (adView.getHeight() != spacerHeight) {
                                                int bannerHeight = adView.getHeight();
                                                adSpacer.getLayoutParams().height = bannerHeight;
                                                menuPanelHeight = menuContentHeight + menuBottomStrip.getLayoutParams().height
                                                        + bannerHeight;
                                                menuPanelParams.topMargin = -menuPanelHeight;
                                                adSpacer.requestLayout();
                                                menuPanel.requestLayout();
                                                menuHandleOpenTop = menuContentHeight - menuHandleSprite.bitmap.getHeight() / 2 + bannerHeight;
                                            }
                                        }
                                    }
                                }
                                menuAnimating = true;
                                menuPanel.setVisibility(View.VISIBLE);
                                // The animation moves only the drawing. The real margins change
                                // when it ends, so the panel goes from -menuPanelHeight down to 0.
                                Animation panelAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, menuPanelHeight);
                                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation ended) {
                                        // Layout changes are posted to the handler so they run
                                        // after the animation callback has returned.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                menuAnimating = false;
                                                menuOpen = true;
                                                menuHandle.setImageBitmap(menuHandleOpenSprite.bitmap);
                                                ((RelativeLayout.LayoutParams) menuPanel.getLayoutParams()).topMargin = 0;
                                                menuPanel.requestLayout();
                                                RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) menuHandle.getLayoutParams();
                                                handleParams.topMargin = menuHandleOpenTop;
                                                menuHandle.requestLayout();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationStart(Animation animation) {}
                                });
                                long duration = 1000;
                                panelAnimation.setDuration(duration);
                                panelAnimation.setInterpolator(new DecelerateInterpolator());
                                menuPanel.startAnimation(panelAnimation);
                                Animation handleAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                                        menuHandleOpenTop - menuHandleTop);
                                handleAnimation.setDuration(duration);
                                menuHandle.startAnimation(handleAnimation);
                            } else {
                                menuAnimating = true;
                                Animation panelAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -menuPanelHeight);
                                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation ended) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                menuAnimating = false;
                                                menuOpen = false;
                                                menuHandle.setImageBitmap(menuHandleSprite.bitmap);
                                                RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
                                                panelLayoutParams.topMargin = -menuPanelHeight;
                                                menuPanel.requestLayout();
                                                // The panel is set to GONE only once it sits back
                                                // above the screen.
                                                menuPanel.setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) menuHandle.getLayoutParams();
                                                handleParams.topMargin = menuHandleTop;
                                                menuHandle.requestLayout();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationStart(Animation animation) {}
                                });
                                long duration = 1000;
                                panelAnimation.setDuration(duration);
                                panelAnimation.setInterpolator(new AccelerateInterpolator());
                                menuPanel.startAnimation(panelAnimation);
                                Animation handleAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                                        menuHandleTop - menuHandleOpenTop);
                                handleAnimation.setDuration(duration);
                                menuHandle.startAnimation(handleAnimation);
                            }
                        }
                    }
                    // After a release or cancel, the handle image shows the menu's current state.
                    // The pressed images are used while it is held.
                    menuHandlePressed = false;
                    if (menuOpen) {
                        menuHandle.setImageBitmap(menuHandleOpenSprite.bitmap);
                    } else {
                        menuHandle.setImageBitmap(menuHandleSprite.bitmap);
                    }
                } else {
                    if (menuOpen) {
                        menuHandle.setImageBitmap(menuHandleOpenPressedSprite.bitmap);
                    } else {
                        menuHandle.setImageBitmap(menuHandlePressedSprite.bitmap);
                    }
                    menuHandlePressed = true;
                }
                return true;
            }
        });
        exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        showQuitDialog();
                    }
                    exitButton.setPress(false);
                } else {
                    exitButton.setPress(true);
                }
                return true;
            }
        });
        if (removeAdsButton != null) {
            removeAdsButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    if (action != 0) {
                        if (action != 1) {
                            if (action != 3) {
                                return true;
                            }
                        } else if (SAI.isInside(view, event)) {
                            launchPurchase();
                        }
                        removeAdsButton.setPress(false);
                    } else {
                        removeAdsButton.setPress(true);
                    }
                    return true;
                }
            });
        }
        noteNamesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        String[] options = {"C only (def)", "C D E F G A B", "Sa only", "Sa Re Ga Ma Pa Dha Ni", "Do only",
                                "Do Re Mi Fa Sol La Ti", "None"};
                        new DialogBuilder(activityContext, Styles.dialogTheme).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen list index is stored as the label style, from 0 for
                                // the first option through 6 for None.
                                gridState.noteLabelStyle = which;
                                SharedPreferences.Editor editor = SAI.prefs.edit();
                                editor.putInt("nt", gridState.noteLabelStyle);
                                editor.commit();
                                lastLayoutTranspose = -200;
                                updateLayout();
                            }
                        }).show();
                    }
                    noteNamesButton.setPress(false);
                } else {
                    noteNamesButton.setPress(true);
                }
                return true;
            }
        });
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        try {
                            // Any failure to open the settings screen is dropped.
                            Intent intent = new Intent(SAI.context, SettingsActivity.class);
                            ObrelixActivity.this.startActivity(intent);
                        } catch (Exception e) {}
                    }
                    settingsButton.setPress(false);
                } else {
                    settingsButton.setPress(true);
                }
                return true;
            }
        });
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        // Recording and the recordings list both need storage permission. Without
                        // it, the button asks for permission and does nothing else.
                        if (PermissionHelper.hasStoragePermission(ObrelixActivity.instance)) {
                            if (!recording) {
                                // Each start takes a new track and start time. Tapping again while
                                // recording calls stopRecording(true) instead.
                                recorder = new NoteTrackFile();
                                recordStartTime = System.currentTimeMillis();
                                recording = true;
                                showMessage("Started Recording", false);
                                recordButton.setBitmaps(recordingSprite.getBitmap(), recordingPressedSprite.getBitmap());
                                setExtraRowVisible(true);
                                recordingRow.setVisibility(View.VISIBLE);
                                // This sends ACTION_UP at 0,0 to the menu handle, which
                                // toggles the menu when it is not animating. The menu is open
                                // while its record button is tapped. With no touch-down before
                                // this event, the handle skips its ad calls.
                                try {
                                    // Close the menu by sending its handle a release event
                                    MotionEvent release = MotionEvent.obtain(System.currentTimeMillis(),
                                            System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
                                    menuHandle.dispatchTouchEvent(release);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                stopRecording(true);
                            }
                        } else {
                            showMessage("Storage Permission Required for Reading / Writing Midi Files", true);
                            PermissionHelper.requestStoragePermission(ObrelixActivity.instance, false);
                        }
                    }
                    recordButton.setPress(false);
                } else {
                    recordButton.setPress(true);
                }
                return true;
            }
        });
        stopRecordingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        stopRecording(true);
                    }
                    stopRecordingButton.setPress(false);
                } else {
                    stopRecordingButton.setPress(true);
                }
                return true;
            }
        });
        recordingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        if (PermissionHelper.hasStoragePermission(ObrelixActivity.instance)) {
                            showRecordingsPanel();
                            isStartAllowed();
                        } else {
                            showMessage("Storage Permission Required for Reading / Writing Midi Files", true);
                            PermissionHelper.requestStoragePermission(ObrelixActivity.instance, false);
                        }
                        loadInterstitialAd();
                    }
                    recordingsButton.setPress(false);
                } else {
                    recordingsButton.setPress(true);
                }
                return true;
            }
        });
        playPauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        RenderThread thread = player;
                        if (thread != null) {
                            // paused is flipped in place, and the paused sprites show while
                            // playback is paused. Without a playback thread the tap does nothing.
                            if (thread.paused ^= true) {
                                playPauseButton.setBitmaps(pausedSprite.getBitmap(), pausedPressedSprite.getBitmap());
                            } else {
                                playPauseButton.setBitmaps(runningSprite.getBitmap(), runningPressedSprite.getBitmap());
                            }
                        }
                    }
                    playPauseButton.setPress(false);
                } else {
                    playPauseButton.setPress(true);
                }
                return true;
            }
        });
        stopPlaybackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        RenderThread thread = player;
                        if (thread != null) {
                            // events is cleared under its own lock before the thread is told to
                            // stop. join blocks this touch handler until the thread exits, so the
                            // refresh below runs after it is gone.
                            synchronized (thread.track.events) {
                                player.track.events.clear();
                            }
                            RenderThread current = player;
                            current.running = false;
                            try {
                                current.join();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            gridState.refresh();
                        }
                    }
                    ((PressImageView) view).setPress(false);
                } else {
                    ((PressImageView) view).setPress(true);
                }
                return true;
            }
        });
        loopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && SAI.isInside(view, event)) {
                    RenderThread thread = player;
                    if (thread != null) {
                        // Looping toggles only on a release inside the button, and the pressed
                        // image marks looping as on.
                        boolean looping = thread.looping ^= true;
                        loopButton.setPress(looping);
                    }
                }
                return true;
            }
        });
        progressColumn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    float fraction = 1.0F;
                    float clamped = 0.0F;
                    if (action != MotionEvent.ACTION_UP) {
                        // Dragging only previews the time and the fill. The seek itself happens on
                        // release.
                        if (action == MotionEvent.ACTION_MOVE) {
                            RenderThread thread = player;
                            if (thread != null) {
                                float position = event.getX() / view.getWidth();
                                if (!(position < 0.0F)) {
                                    clamped = position;
                                }
                                if (!(clamped > 1.0F)) {
                                    fraction = clamped;
                                }
                                // totalTime is divided by 1000 to get seconds. For example, 125000
                                // at fraction 1.0 gives 125 s, shown as 02:05. Minutes and seconds
                                // below 10 get a leading zero.
                                int seconds = (int) (thread.totalTime * fraction / 1000.0F);
                                int minutes = seconds / 60;
                                int remainder = seconds - minutes * 60;
                                playbackTimeLabel.setText(new StringBuilder()
                                        .append(minutes < 10 ? "0" + minutes : Integer.valueOf(minutes))
                                        .append(":")
                                        .append(remainder < 10 ? "0" + remainder : Integer.valueOf(remainder)).toString());
                                ((LinearLayout.LayoutParams) playbackProgressFill.getLayoutParams()).width = (int) (progressBarWidth * fraction);
                                playbackProgressFill.requestLayout();
                            }
                            return true;
                        }
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        RenderThread thread = player;
                        if (thread != null) {
                            float position = event.getX() / view.getWidth();
                            if (!(position < 0.0F)) {
                                clamped = position;
                            }
                            // Past the right end the target is 1.0, since fraction is still 1 on
                            // this path.
                            float target = !(clamped > 1.0F) ? clamped : fraction;
                            thread.seekTo((long) (thread.totalTime * target));
                        }
                    }
                    // seekPending stays true from touch-down until release or cancel. A cancel clears
                    // it without seeking.
                    RenderThread thread = player;
                    if (thread != null) {
                        thread.seekPending = false;
                    }
                } else {
                    RenderThread thread = player;
                    if (thread != null) {
                        thread.seekPending = true;
                    }
                }
                return true;
            }
        });
        guideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        showGuide();
                    }
                    ((PressImageView) view).setPress(false);
                } else {
                    ((PressImageView) view).setPress(true);
                }
                return true;
            }
        });
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    } else {
                        // Any failure to start the share chooser is dropped.
                        try {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.SUBJECT", "Obrelix App for Android");
                            intent.putExtra("android.intent.extra.TEXT",
                                    "Obrelix App for Android - Play, Create, Learn Music Anywhere\nhttps://play.google.com/store/apps/details?id="
                                    + SAI.packageId);
                            ObrelixActivity.this.startActivity(Intent.createChooser(intent, "Share Obrelix"));
                        } catch (Exception e) {}
                    }
                    ((PressImageView) view).setPress(false);
                } else {
                    ((PressImageView) view).setPress(true);
                }
                return true;
            }
        });
        volumeSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                double position = event.getX() / view.getWidth();
                if (position < 0.0) {
                    position = 0.0;
                }
                if (position > 1.0) {
                    position = 1.0;
                }
                // The middle of the slider snaps to half volume
                double volume;
                // 0..0.45 maps linearly to 0..0.5, and 0.55..1 maps to 0.5..1, with 0.45..0.55
                // held at 0.5. For example, 0.775 gives 0.225/0.45/2 + 0.5 = 0.75.
                if (position < 0.45) {
                    volume = position / 0.45 / 2.0;
                } else if (position > 0.55) {
                    volume = (position - 0.55) / 0.45 / 2.0 + 0.5;
                } else {
                    volume = 0.5;
                }
                double gain = applyVolume(volume);
                volumeFill.requestLayout();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The stored value is the mapped volume, not the raw touch position. It is
                    // read back through applyVolume when the layout is built.
                    SharedPreferences.Editor editor = SAI.prefs.edit();
                    editor.putFloat("va", (float) volume);
                    editor.commit();
                    // The warning appears only on release, and only when applyVolume reports a
                    // gain above 1.25.
                    if (gain > 1.25) {
                        showMessage("You may experience distortion at high volume", false);
                    }
                }
                return true;
            }
        });
        // This consumes every touch on the menu so none falls through to the keyboard beneath.
        menuContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        loadingOverlay = new RelativeLayout(this);
        BitmapDrawable overlayDrawable = new BitmapDrawable(resources, woodTileSprite.getBitmap());
        overlayDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.applyBackground(loadingOverlay, overlayDrawable);
        View overlayShade = new RelativeLayout(this);
        overlayShade.setBackgroundColor(Color.argb(191, 0, 0, 0));
        loadingContent = new RelativeLayout(this);
        RelativeLayout.LayoutParams shadeParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        loadingOverlay.addView(overlayShade, shadeParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        loadingOverlay.addView(loadingContent, contentParams);
        ImageView logo = new ImageView(this);
        logo.setImageBitmap(new KeyBitmapHolder(resources, ResourceIds.loadingLogo).getBitmap());
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContent.addView(logo, logoParams);
        logo.setId(1);
        ImageView loadingCaption = new ImageView(this);
        loadingCaption.setImageBitmap(new KeyBitmapHolder(resources, ResourceIds.loadingText).getBitmap());
        ImageView spinner = new ImageView(this);
        KeyBitmapHolder spinnerSprite = new KeyBitmapHolder(resources, ResourceIds.loadingSpinner);
        spinner.setImageBitmap(spinnerSprite.getBitmap());
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The spinner sits 15% of the screen height from the top.
        spinnerParams.topMargin = (int) (screenHeight * 0.15);
        loadingContent.addView(spinner, spinnerParams);
        Animation spin = new RotateAnimation(0.0F, 360.0F, spinnerSprite.bitmap.getWidth() / 2.0F, spinnerSprite.bitmap.getHeight() / 2.0F);
        spin.setDuration(1000L);
        // repeatCount 5 plays the turn 6 times, which is 6 s at 1000 ms each.
        spin.setRepeatCount(5);
        spinner.startAnimation(spin);
        RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        captionParams.addRule(RelativeLayout.BELOW, logo.getId());
        captionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingCaption.setPadding(0, 0, (int) (SAI.uiScale * 52.0F), 0);
        loadingContent.addView(loadingCaption, captionParams);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(screenWidth, MATCH_PARENT);
        // The overlay consumes every touch so nothing behind it reacts while it shows.
        loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        loadingOverlay.setLayoutParams(overlayParams);
        // The first build in the process shows the guide unless "sg" is set, checks the volume and
        // picks a MIDI device. Later rebuilds show the splash instead.
        if (SAI.initialized) {
            showSplash(true, true);
        } else {
            SAI.initialized = true;
            if (!SAI.prefs.getBoolean("sg", false)) {
                showGuide();
            }
            checkVolume();
            chooseMidiDevice();
        }
    }

    private boolean showInterstitialIfDue(boolean force) {
        return tryShowInterstitial(force, true);
    }

    /**
     * Errors while stopping the static track are ignored, and the field is cleared either way, so
     * later calls see no track.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(1, 1);
                audioTrack.flush();
                audioTrack.release();
            } catch (Exception unused) {
            }
            audioTrack = null;
        }
    }

    private boolean tryShowInterstitial(boolean checkAd, boolean checkInterval) {
        if (menuTriggered) {
            menuTriggered = false;
            return false;
        }
        if (SAI.premiumVersion) {
            return false;
        }
        // At most one interstitial every 15 minutes
        if (checkInterval && System.currentTimeMillis() < SAI.prefs.getLong("ist2", 0) + 900000) {
            return false;
        }
        // STATE_SHOWN is set before showing, so one loaded ad is shown at most once. A new load
        // must put the state back to STATE_RECEIVED.
        if (interstitialAd != null && interstitialState == STATE_RECEIVED) {
            interstitialState = STATE_SHOWN;
            // With checkAd the show waits 850 ms after loadInterstitialAd. Without it the ad
            // shows at once.
            if (checkAd) {
                loadInterstitialAd();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        interstitialAd.show(ObrelixActivity.this);
                    }
                }, 850);
            } else {
                interstitialAd.show(this);
            }
            // The timestamp is written when the show is scheduled, so the delayed path also starts
            // the 15-minute window.
            SharedPreferences.Editor prefsEditor = SAI.prefs.edit();
            prefsEditor.putLong("ist2", System.currentTimeMillis());
            prefsEditor.apply();
            return true;
        }
        return false;
    }

    private void unregisterMidiCallback() {
        closeMidiDevice();
        // The device is closed even on API levels below 23. Only unregistering the callback needs
        // API 23 and a registered callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deviceCallback != null) {
            midiManager.unregisterDeviceCallback(deviceCallback);
        }
    }

    /**
     * The panel and its four toggles are built on the first call only. Later calls just show or
     * hide the panel.
     */
    private void showControlPanel(boolean show) {
        Animation slideIn;
        if (controlPanel == null) {
            Resources resources = getResources();
            KeyBitmapHolder panelImage = new KeyBitmapHolder(resources, ResourceIds.panelBackground);
            SAI.batch.addBitmap(panelImage.getBitmap());
            NinePatchDrawable ninePatchDrawable = new NinePatchBuilder(resources, panelImage.getBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
            int panelPadding = (int) (SAI.uiScale * 85);
            int togglePadding = (int) (SAI.uiScale * 50);
            panelContainer = new LinearLayout(this);
            // Pins the panel to the right edge over the dimmed overlay.
            panelContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            panelContainer.setBackgroundColor(Color.argb(180, 0, 0, 0));
            panelContainer.setVisibility(View.GONE);
            controlPanel = new LinearLayout(this);
            controlPanel.setOrientation(LinearLayout.VERTICAL);
            SAI.applyBackground(controlPanel, ninePatchDrawable);
            panelContainer.addView(controlPanel, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            rootLayout.addView(panelContainer, screenWidth, MATCH_PARENT);
            controlPanel.setPadding(panelPadding, panelPadding, panelPadding, panelPadding);
            upperPanel = new KeyBitmapHolder(resources, ResourceIds.upperPanelImage);
            lowerPanel = new KeyBitmapHolder(resources, ResourceIds.lowerPanelImage);
            // The results are discarded. Both calls run before trackBitmaps reads the bitmap
            // fields below.
            upperPanel.getBitmap();
            lowerPanel.getBitmap();
            KeyBitmapHolder couplerBitmap = new KeyBitmapHolder(resources, ResourceIds.couplerIcon);
            KeyBitmapHolder sustainBitmap = new KeyBitmapHolder(resources, ResourceIds.holdIcon);
            KeyBitmapHolder chordBitmap = new KeyBitmapHolder(resources, ResourceIds.chordIcon);
            KeyBitmapHolder scaleBitmap = new KeyBitmapHolder(resources, ResourceIds.scaleIcon);
            couplerControl = new ToggleView(this, togglePadding, "Coupler", couplerBitmap.getBitmap());
            holdSwitch = new ToggleView(this, togglePadding, "Hold", sustainBitmap.getBitmap());
            chordSwitch = new ToggleView(this, togglePadding, "Chord", chordBitmap.getBitmap());
            scaleSwitch = new ToggleView(this, togglePadding, "Scale", scaleBitmap.getBitmap());
            SAI.batch.addBitmaps(upperPanel.bitmap, lowerPanel.bitmap, couplerBitmap.bitmap, sustainBitmap.bitmap, chordBitmap.bitmap, scaleBitmap.bitmap);
            controlPanel.addView(couplerControl, MATCH_PARENT, WRAP_CONTENT);
            controlPanel.addView(holdSwitch, MATCH_PARENT, WRAP_CONTENT);
            controlPanel.addView(chordSwitch, MATCH_PARENT, WRAP_CONTENT);
            controlPanel.addView(scaleSwitch, MATCH_PARENT, WRAP_CONTENT);
            panelContainer.setOnTouchListener(this::onHintTouch);
            controlPanel.setOnTouchListener((v, event) -> {
                return ObrelixActivity.alwaysConsumeTouch(v, event);
            });
            couplerControl.setOnCheckedChangeListener(this::onCouplerToggled);
            holdSwitch.setOnCheckedChangeListener(this::onSustainToggled);
            chordSwitch.setOnCheckedChangeListener(this::onChordToggle);
            scaleSwitch.setOnCheckedChangeListener(this::onScaleToggle);
        }

        if (show) {
            if (panelContainer.getVisibility() != View.VISIBLE) {
                panelContainer.setVisibility(View.VISIBLE);
                // Width is 0 until the first layout pass. Otherwise an unspecified measure
                // supplies the slide distance.
                if (controlPanel.getWidth() > 0) {
                    // Slides in from the right by the panel's own width over 350 ms.
                    slideIn = new TranslateAnimation(controlPanel.getWidth(), 0.0f, 0.0f, 0.0f);
                } else {
                    controlPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    slideIn = new TranslateAnimation(controlPanel.getMeasuredWidth(), 0.0f, 0.0f, 0.0f);
                }
                slideIn.setDuration(350);
                controlPanel.startAnimation(slideIn);
            }
        } else if (panelContainer.getVisibility() != View.GONE) {
            panelContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Only API 23 and above rebuild the list. Below that, devices and selectedDeviceIndex are left
     * untouched.
     */
    private void scanMidiOutputs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MidiDeviceInfo[] deviceInfos = midiManager.getDevices();
            devices.clear();
            // Every rescan resets selectedDeviceIndex to 0, whatever the new list holds.
            selectedDeviceIndex = 0;
            for (int i = 0; i < deviceInfos.length; i++) {
                if (deviceInfos[i] != null) {
                    MidiDeviceInfo.PortInfo[] portInfos = deviceInfos[i].getPorts();
                    for (int j = 0; j < portInfos.length; j++) {
                        // Input ports are never listed.
                        if (portInfos[j] != null && portInfos[j].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
                            String desc = describeMidiPort(deviceInfos[i], portInfos[j]);
                            Log.e("MIDIOUTPUT:", desc);
                            devices.add(new MidiDeviceEntry(desc, deviceInfos[i], portInfos[j]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted to the handler, so it may be called from any thread.
     */
    private void updatePressState() {
        handler.post(new Runnable() {
            public void run() {
                setExtraRowVisible(true);
                playPauseButton.setBitmaps(runningSprite.getBitmap(), runningPressedSprite.getBitmap());
                if (player != null) {
                    loopButton.setPress(player.looping);
                }
                playbackRow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * chordIndex values 1 to 20 select a table, and any other value, including 0 and negatives, gives
     * majorChord. The stored array itself is returned, so a caller that changes it changes
     * the table.
     */
    private int[] getStyleTable() {
        switch (chordIndex) {
            case 1:
                return minorChord;
            case 2:
                return diminishedChord;
            case 3:
                return augmentedChord;
            case 4:
                return suspendedFourthChord;
            case 5:
                return suspendedSecondChord;
            case 6:
                return majorSeventhChord;
            case 7:
                return dominantSeventhChord;
            case 8:
                return minorSeventhChord;
            case 9:
                return diminishedSeventhChord;
            case 10:
                return halfDiminishedChord;
            case 11:
                return minorMajorSeventhChord;
            case 12:
                return dominantNinthChord;
            case 13:
                return eleventhChord;
            case 14:
                return dominantThirteenthChord;
            case 15:
                return majorThirteenthChord;
            case 16:
                return minorNinthChord;
            case 17:
                return minorEleventhChord;
            case 18:
                return minorThirteenthChord;
            case 19:
                return sixNineChord;
            case 20:
                return minorSixthChord;
            default:
                return majorChord;
        }
    }

    /**
     * Returns an empty array below API 24 and when the platform call throws, so callers never get
     * null.
     */
    private int[] getExclusiveCores() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new int[0];
        }
            try {
                return android.os.Process.getExclusiveCores();
            } catch (RuntimeException unused) {
                return new int[0];
            }
    }

    /**
     * Errors get the long duration on both paths. The Toast is used only if the Snackbar cannot
     * be made or shown.
     */
    final void showMessage(String msg, boolean isError) {
        try {
            Snackbar.make(rootLayout, msg, isError ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), msg, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only style 0 has names, using sharps for 0 to 11. Any other style or note number gives "".
     */
    private String noteName(int note, int style) {
        if (style == 0) {
            switch (note) {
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
                    break;
            }
        }
        return "";
    }

    private void showSplash(boolean show, boolean autoHide) {
        View splash = loadingOverlay;
        // Without a splash layout, both showing and hiding do nothing.
        if (splash == null) {
            return;
        }
        long shortDelay = 2000L;
        if (show) {
            splashVisible = true;
            // The view is added only when it has no parent. Repeated show calls keep the first
            // start time and schedule no second auto-hide.
            if (splash.getParent() == null) {
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(500);
                loadingContent.startAnimation(fadeIn);
                if (autoHide) {
                    // One hide task is reused, so the removeCallbacks in the hide branch cancels
                    // whichever delay was posted.
                    if (hideSplashTask == null) {
                        hideSplashTask = new Runnable() {
                            @Override
                            public void run() {
                                ObrelixActivity.this.showSplash(false, false);
                            }
                        };
                    }
                    // Stay longer while an ad may still be on its way
                    handler.postDelayed(hideSplashTask, !SAI.premiumVersion && appContext.isAdPending() ? 5000L : shortDelay);
                }
                rootLayout.addView(loadingOverlay);
                splashShownAt = System.currentTimeMillis();
                // The banner is hidden while the splash shows. This method does not bring it back.
                View banner = adView;
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
        } else {
            splashVisible = false;
            Runnable task = hideSplashTask;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            if (loadingOverlay.getParent() != null) {
                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                // The splash stays up for at least 2 s in total. Hidden 600 ms after showing, the
                // fade waits 1400 ms and then runs 750 ms. Later hides wait only 250 ms.
                long elapsed = System.currentTimeMillis() - splashShownAt;
                if (elapsed < 2000L) {
                    fadeOut.setStartOffset(2000L - elapsed);
                } else {
                    fadeOut.setStartOffset(250L);
                }
                fadeOut.setDuration(750);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If an ad is showing when the fade ends, the splash view stays attached,
                        // and the guide, afterSplash and the permission check are skipped.
                        if (!appContext.isShowingAd()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The guide prompt appears only while the "sg" preference is
                                    // false.
                                    if (!SAI.prefs.getBoolean("sg", false)) {
                                        showGuide();
                                    }
                                    rootLayout.removeView(loadingOverlay);
                                    afterSplash();
                                    checkPermissions();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                loadingOverlay.startAnimation(fadeOut);
            }
        }
    }

    // The first build runs these without a splash (end of buildLayout).
    private void afterSplash() {
        checkVolume();
        chooseMidiDevice();
    }

    private void checkPermissions() {
        if (!PermissionHelper.hasStoragePermission(this))
            PermissionHelper.requestStoragePermission(this, false);
    }

    /**
     * Matching is case sensitive, so ".MID" files are left out. The order is File's natural path
     * order. A missing or unreadable folder yields an empty list, not null.
     */
    private ArrayList listMidiFiles() {
        ArrayList files = new ArrayList<>();
        File[] found = new File(SAI.midiDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mid");
            }
        });
        if (found != null) {
            Arrays.sort(found);
            for (int i = 0; i < found.length; i++) {
                files.add(found[i]);
            }
        }
        return files;
    }

    /**
     * The volume query runs on a background thread, and any exception is dropped.
     */
    private void checkVolume() {
        new Thread() {
            @Override
            public void run() {
                try {
                    AudioManager audioManager = (AudioManager) ObrelixActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // For example, 7 of 15 steps gives 0.466, which is under the 0.7 threshold and
                    // is shown as "46%".
                    float level = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
                    if (level < 0.7f) {
                        Snackbar snackbar = Snackbar.make(rootLayout,
                                "Volume is low (" + (int) (level * 100.0f)
                                + "%). Please increase manually or press ok for max volume", 3500);
                        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AudioManager manager = (AudioManager) ObrelixActivity.this.getSystemService(Context.AUDIO_SERVICE);
                                // The system volume bar appears.
                                manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                            }
                        });
                        snackbar.show();
                    }
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    private void startGuideLock() {
        labelPaddingX = (int) (SAI.uiScale * 30);
        labelPaddingY = (int) (SAI.uiScale * 20);
        labelTextColor = Color.rgb(230, 230, 230);
        labelTextSize = SAI.uiScale * 60;
        // An open menu is closed by a synthetic ACTION_UP at (0, 0) sent to menuHandle.
        if (menuOpen) {
            try {
                MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                menuHandle.dispatchTouchEvent(up);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any earlier lock is released and dropped first, so at most one guide lock is held at a
        // time.
        if (guideWakeLock != null) {
            if (guideWakeLock.isHeld()) {
                guideWakeLock.release();
            }

            guideWakeLock = null;
        }

        guideWakeLock = ((PowerManager) activityContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Obrelix:Guide");
        // The lock is not reference counted, and it ends by itself after 31 s if not released.
        guideWakeLock.setReferenceCounted(false);
        guideWakeLock.acquire(31000);
        playZoomInHint();
    }

    /**
     * scaleIndex 0 to 11 uses table A, 12 to 23 uses table B, and 24 and up uses table C. Each
     * entry is shifted by scaleIndex % 12 and wrapped into 0 to 11. For example, with 14, table B
     * is used with a shift of 2, so entry 11 becomes 1. Clones keep the stored tables unchanged.
     */
    private int[] getTransposedTable() {
        int offset = scaleIndex % 12;
        // A negative scaleIndex falls into table A with a negative shift, and its results can be
        // negative.
        if (scaleIndex < 12) {
            int[] table = majorScale.clone();
            for (int i = 0; i < table.length; i++) {
                table[i] = (table[i] + offset) % 12;
            }
            return table;
        } else if (scaleIndex < 24) {
            int[] table = minorScale.clone();
            for (int i = 0; i < table.length; i++) {
                table[i] = (table[i] + offset) % 12;
            }
            return table;
        } else {
            int[] table = pentatonicScale.clone();
            for (int i = 0; i < table.length; i++) {
                table[i] = (table[i] + offset) % 12;
            }
            return table;
        }
    }

    private void stopRecording(boolean offerRename) {
        // The flag is cleared before saving, so a second call skips the save and only resets the
        // buttons.
        boolean wasRecording = recording;
        recording = false;
        if (wasRecording) {
            if (recorder.events.size() > 0) {
                showMessage("Stopped Recording", false);
                Calendar now = Calendar.getInstance();
                // Calendar.MONTH is 0-based, hence the +1.
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                int second = now.get(Calendar.SECOND);
                // Gives Obrelix_Rec_YYYY-MM-DD_HHhMMmSSs, with each part zero-padded. Two
                // recordings in the same second share one name.
                String fName = "Obrelix_Rec_" + now.get(Calendar.YEAR) + "-" +
                        ((month < 10) ? "0" + month : Integer.valueOf(month)) + "-" +
                        ((day < 10) ? "0" + day : Integer.valueOf(day)) + "_" +
                        ((hour < 10) ? "0" + hour : Integer.valueOf(hour)) + "h" +
                        ((minute < 10) ? "0" + minute : Integer.valueOf(minute)) + "m" +
                        ((second < 10) ? "0" + second : Integer.valueOf(second)) + "s";
                // Plain concatenation, so midiDir must end with a path separator.
                File file = new File(SAI.midiDir + fName + ".mid");
                // A take that could not be written says so and offers no rename.
                if (!recorder.save(file)) {
                    showMessage("Error!", false);
                } else if (offerRename) {
                    Resources resources = getResources();
                    TextView textView = new TextView(this);
                    float textSize = SAI.uiScale * 50;
                    textView.setText(SAI.midiDir);
                    textView.setTextColor(Color.WHITE);
                    recordingNameField = new EditText(this);
                    recordingNameField.setSingleLine();
                    recordingNameField.setText(fName);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    recordingNameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(textView, MATCH_PARENT, WRAP_CONTENT);
                    linearLayout.addView(recordingNameField, MATCH_PARENT, WRAP_CONTENT);
                    recordingNameField.setFocusable(true);
                    recordingNameField.setFocusableInTouchMode(true);
                    recordingNameField.requestFocus();
                    new ConfirmDialog(1200).setCallback(new RenameFileAction(this).setTag(fName)).setMessage(resources.getString(SmallResourceIds.saveRecordingTitle)).addContent(linearLayout).show();
                }
            } else {
                showMessage("Nothing Recorded", false);
            }
        }

        // The button and rows are reset whether or not a recording was active.
        recordButton.setBitmaps(recordSprite.getBitmap(), recordPressedSprite.getBitmap());
        recordingRow.setVisibility(View.GONE);
        if (playbackRow.getVisibility() != View.VISIBLE) {
            setExtraRowVisible(false);
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                // Once the bars return, the full flag set is applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Blocks the caller until the thread sees running == false and exits. The static field still
     * points at the finished thread afterwards.
     */
    private void stopPlaybackThread() {
        if (playbackThread != null && playbackThread.isAlive()) {
            playbackThread.running = false;
            try {
                playbackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

	// Tutorial step: moves the cursor onto the first button, taps it, then chains the next step.
	private void playZoomInHint()
	{
		int[] targetPos = new int[2];
    	 keySizeUpButton.getLocationOnScreen(targetPos);
    	 
    	 // The target is the button's on-screen top-left shifted by half of keySizeUpSprite's bitmap
    	 // size. A 200x120 bitmap with the button at (300,500) gives (400,560).
    	 targetPos[0]+=keySizeUpSprite.bitmap.getWidth()/2;
    	 targetPos[1]+=keySizeUpSprite.bitmap.getHeight()/2;
    	 
    	 
    	 // Translation delta from the cursor's current spot, whose position is the dragParams
    	 // margins plus the drag offset. For example, target x 400, dragOffsetX 20 and leftMargin
    	 // 100 give dx 280.
    	 int dx=targetPos[0]-dragOffsetX-dragParams.leftMargin;
    	 int dy=targetPos[1]-dragOffsetY-dragParams.topMargin;

    	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setDuration(1000);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] targetPos=(int[]) value;
						 // Dispatched straight to the button at
						 // coordinates (0,0). The matching ACTION_UP follows bounceDelay ms later,
						 // so the scripted tap is a press held that long.
						 MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						 keySizeUpButton.dispatchTouchEvent(down);
						 
						 // No fill-after is set, so the cursor would jump back when the
						 // translation ends. Moving its margins to the end point keeps it there,
						 // and requestLayout applies them.
						 dragParams.leftMargin=targetPos[0]-dragOffsetX;
						 dragParams.topMargin=targetPos[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=targetPos[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=targetPos[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent up=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
								 // Set before the up event is dispatched, so anything the button's
								 // handler reads already sees it true.
								 menuTriggered=true; 
								 keySizeUpButton.dispatchTouchEvent(up);
								 final View view=(View) value;
								// The pivot is the bitmap's center in the view's own pixels, so
								// the ripple grows around the tap point rather than from its
								// corner.
								Animation tapScale=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 tapScale.setDuration(effectDuration);
								 tapScale.setInterpolator(new PowerOutInterpolator());
								 
								 Animation tapFade=new AlphaAnimation(1,0);
								 tapFade.setDuration(effectDuration);
								 tapFade.setInterpolator(new PowerOutInterpolator());
								 
								 // false keeps each child's own interpolator, so the scale and the
								 // fade run side by side over effectDuration.
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(tapScale);
								 animationSet.addAnimation(tapFade);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										// Removal is posted rather than done in the end callback,
										// which runs while the parent is drawing this view.
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												// Chain order is playZoomInHint,
												// playDelayedZoomInHint, playZoomOutHint, then
												// showFullscreenHint. Each step starts only after
												// the previous ripple has been removed.
												playDelayedZoomInHint();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(targetPos));
			}
			 
		 }.setTarget(targetPos));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom In");
		 
		 // Stretching only the center row and column keeps the background's edges unscaled at any
		 // text size.
		 NinePatchDrawable labelBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 // Unspecified specs give the label's natural size before layout so it can
		 // be centered on the target.
		 view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, labelBackground);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=targetPos[0]-view.getMeasuredWidth()/2;
		 // The label's bottom edge sits 100 scaled units above the target point.
		 labelParams.topMargin=targetPos[1]-view.getMeasuredHeight()-(int)(100*SAI.uiScale);
		 rootLayout.addView(view, labelParams);

		 // Timeline: fade in over 0–1000 ms alongside the cursor move, hold, then fade out over
		 // 1500–2000 ms. The label is removed after 2000 ms.
		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 inAnim.setDuration(1000);
		 outAnim.setStartOffset(1500);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}

	/**
	 * Toggles the recordings overlay. The first call builds it, a call while it is visible closes
	 * it instead, and with no files only a message is shown.
	 */
	private void showRecordingsPanel()
	{
		// Built once; later calls reuse the same views and bitmaps.
		if(dialogPanel==null)
		{
			Resources res=getResources();
	        this.normalImage = new KeyBitmapHolder(res, ResourceIds.itemNormal);
	         this.highlightImage = new KeyBitmapHolder(res, ResourceIds.itemHighlight);
	         dialogPanel=new LinearLayout(this);
	         dialogPanel.setOrientation(LinearLayout.HORIZONTAL);
	         KeyBitmapHolder edgeImage = new KeyBitmapHolder(res, ResourceIds.panelEdge);
	         NinePatchDrawable panelDrawable = new NinePatchBuilder(res, edgeImage.getBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
	         final LinearLayout edgeView=new LinearLayout(this);
	         SAI.applyBackground(edgeView, panelDrawable);
	         dialogPanel.addView(edgeView, edgeImage.bitmap.getWidth(), MATCH_PARENT);
	         

	         this.recordingsListWidth = (int)(1150 * SAI.uiScale);
	         this.listItemHeight=(int)(140*SAI.uiScale);
	         // Sliding by list width plus edge width moves the whole panel past the right edge.
	         // With uiScale 0.5 and a 40 px edge, 575 + 40 = 615.
	         this.panelSlideWidth=recordingsListWidth+edgeImage.bitmap.getWidth();
	         this.recordingNamePadding=(int)(35*SAI.uiScale);
	         this.recordingNameTextSize=(int)(50*SAI.uiScale);
	         listView = new ItemHeightListView(this, listItemHeight);
	         listView.setVerticalScrollBarEnabled(true);
	         listView.setDivider(new ColorDrawable(Color.rgb(181, 116, 46)));
	         listView.setDividerHeight((int)(8*SAI.uiScale));
		     listView.setBackgroundColor(Color.BLACK);
	         dialogPanel.addView(listView, recordingsListWidth, MATCH_PARENT);
			 recordingsOverlay = new LinearLayout(this);
			 recordingsOverlay.setGravity(Gravity.RIGHT);
			 recordingsOverlay.setVisibility(View.GONE);
			 recordingsOverlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
			 
		     recordingsOverlay.addView(dialogPanel, WRAP_CONTENT, MATCH_PARENT);
		     // The dimmed area outside the panel consumes every touch, and lifting a finger there
		     // closes the overlay.
		     recordingsOverlay.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP)
						{
							processPending();
						}
						return true;
					}
		    	 
		     });
		     
		     // Touches on the panel itself are consumed here so they never reach the overlay's
		     // listener and close it.
		     dialogPanel.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return true;
					}
		    	 
		     });
		     
		     SAI.batch.addBitmaps(normalImage.getBitmap(), highlightImage.getBitmap(), edgeImage.getBitmap());
		}
		

	     // Visibility serves as the open/closed flag. It is set VISIBLE on open and GONE only at
	     // the end of the close animation.
	     if(recordingsOverlay.getVisibility()!=View.VISIBLE)
	    	 
	     {
	    	ArrayList files = listMidiFiles();
	     if(files.size()>0)
	     {
	    	 listView.setAdapter(new FileListAdapter(files));
	         
		     recordingsOverlay.setVisibility(View.VISIBLE);
		     // Added on each open and removed when the close slide ends. Adding it again while it
		     // still has a parent throws, so the two must stay paired.
		     rootLayout.addView(recordingsOverlay, screenWidth, MATCH_PARENT); 
		     
		     // Starts panelSlideWidth to the right and slides to its laid-out spot while the
		     // overlay fades in, both over 250 ms.
		     TranslateAnimation slideIn = new TranslateAnimation(panelSlideWidth, 0, 0, 0);
		     slideIn.setDuration(250);
		     slideIn.setInterpolator(new PowerOutInterpolator());
		     
		     Animation fadeIn=new AlphaAnimation(0,1);
		     fadeIn.setDuration(250);
		     
			 recordingsOverlay.startAnimation(fadeIn);
		     dialogPanel.startAnimation(slideIn);
			 // Queued close action: it plays the reverse slide and fade, and the overlay is
			 // detached only once the slide ends.
			 pendingTasks.add(new Countdown() {
				
				@Override
				public boolean isFinished() {
					TranslateAnimation slideOut = new TranslateAnimation(0, panelSlideWidth, 0, 0);
				     slideOut.setDuration(250);
				     slideOut.setInterpolator(new PowerOutInterpolator());
				     slideOut.setAnimationListener(new SAI.AnimationAdapter(){

						@Override
						public void onAnimationEnd(Animation anim) {
							// Detach and hide together so the next call passes the visibility
							// check and reopens the panel.
							handler2.post(new Runnable() {
								@Override
								public void run() {
									rootLayout.removeView(recordingsOverlay);
									recordingsOverlay.setVisibility(View.GONE);
								}
							});
						}
				    	 
				     });
				     

				     AlphaAnimation fadeOut=new AlphaAnimation(1,0);
				     fadeOut.setDuration(250);
				     
					 recordingsOverlay.startAnimation(fadeOut);
				     dialogPanel.startAnimation(slideOut);
					 // Same 250 ms as the close animations.
					 Countdown.start(250L);
					return true;
				}
			});
	     }
	     else
	     {
	    	 showMessage("No Recordings Found", false);
	     }
	     }
	     else
	     {
	    	 processPending();
	     }
	   
	}

	/**
	 * Second hint step: the same move-and-tap on keySizeUpButton, starting after 500 ms and moving for
	 * 500 ms, then handing over to playZoomOutHint.
	 */
	private void playDelayedZoomInHint() {
		int[] targetPos = new int[2];
   	 keySizeUpButton.getLocationOnScreen(targetPos);
   	 
   	 targetPos[0]+=keySizeUpSprite.bitmap.getWidth()/2;
   	 targetPos[1]+=keySizeUpSprite.bitmap.getHeight()/2;
   	 
   	 
   	 int dx=targetPos[0]-dragOffsetX-dragParams.leftMargin;
   	 int dy=targetPos[1]-dragOffsetY-dragParams.topMargin;

   	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setStartOffset(500);
		 translateAnimation.setDuration(500);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] targetPos=(int[]) value;
						 MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						 keySizeUpButton.dispatchTouchEvent(down);
						 
						 dragParams.leftMargin=targetPos[0]-dragOffsetX;
						 dragParams.topMargin=targetPos[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=targetPos[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=targetPos[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent up=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
								 menuTriggered=true; 
								 keySizeUpButton.dispatchTouchEvent(up);
								 final View view=(View) value;
								Animation tapScale=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 tapScale.setDuration(effectDuration);
								 tapScale.setInterpolator(new PowerOutInterpolator());
								 
								 Animation tapFade=new AlphaAnimation(1,0);
								 tapFade.setDuration(effectDuration);
								 tapFade.setInterpolator(new PowerOutInterpolator());
								 
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(tapScale);
								 animationSet.addAnimation(tapFade);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												playZoomOutHint();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(targetPos));
			}
			 
		 }.setTarget(targetPos));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom In");
		 
		 NinePatchDrawable labelBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, labelBackground);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=targetPos[0]-view.getMeasuredWidth()/2;
		 labelParams.topMargin=targetPos[1]-view.getMeasuredHeight()-(int)(100*SAI.uiScale);
		 rootLayout.addView(view, labelParams);

		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 // The label fades in over 500–1000 ms with the cursor move and out over 1250–1750 ms.
		 inAnim.setStartOffset(500);
		 inAnim.setDuration(500);
		 outAnim.setStartOffset(1250);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}

	/**
	 * Third hint step: targets keySizeDownButton instead of keySizeUpButton after a 1000 ms delay, then hands
	 * over to showFullscreenHint.
	 */
	private void playZoomOutHint() {
		int[] targetPos = new int[2];
   	 keySizeDownButton.getLocationOnScreen(targetPos);
   	 
   	 targetPos[0]+=keySizeUpSprite.bitmap.getWidth()/2;
   	 targetPos[1]+=keySizeUpSprite.bitmap.getHeight()/2;
   	 
   	 
   	 int dx=targetPos[0]-dragOffsetX-dragParams.leftMargin;
   	 int dy=targetPos[1]-dragOffsetY-dragParams.topMargin;

   	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setStartOffset(1000);
		 translateAnimation.setDuration(500);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] targetPos=(int[]) value;
						 MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						 keySizeDownButton.dispatchTouchEvent(down);
						 
						 dragParams.leftMargin=targetPos[0]-dragOffsetX;
						 dragParams.topMargin=targetPos[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=targetPos[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=targetPos[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent up=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
								 menuTriggered=true; 
								 keySizeDownButton.dispatchTouchEvent(up);
								 final View view=(View) value;
								Animation tapScale=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 tapScale.setDuration(effectDuration);
								 tapScale.setInterpolator(new PowerOutInterpolator());
								 
								 Animation tapFade=new AlphaAnimation(1,0);
								 tapFade.setDuration(effectDuration);
								 tapFade.setInterpolator(new PowerOutInterpolator());
								 
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(tapScale);
								 animationSet.addAnimation(tapFade);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												showFullscreenHint();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(targetPos));
			}
			 
		 }.setTarget(targetPos));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom Out");
		 
		 NinePatchDrawable labelBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, labelBackground);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=targetPos[0]-view.getMeasuredWidth()/2;
		 labelParams.topMargin=targetPos[1]-view.getMeasuredHeight()-(int)(100*SAI.uiScale);
		 rootLayout.addView(view, labelParams);

		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 // The label fades in over 1000–1500 ms with the cursor move and out over 2000–2500 ms.
		 inAnim.setStartOffset(1000);
		 inAnim.setDuration(500);
		 outAnim.setStartOffset(2000);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}

    // Hint: moves the cursor onto the fullscreen toggle, taps it, then continues with the keys scroll hint.
    private void showFullscreenHint() {

       final int[] pos = new int[2];
        fullscreenButton.getLocationOnScreen(pos);
        // Moves the target from the button's top-left corner by half the keySizeUpSprite bitmap
        // size.
        pos[0] +=  keySizeUpSprite.bitmap.getWidth()/2;
        pos[1] += keySizeUpSprite.bitmap.getHeight()/2;

        // TranslateAnimation deltas are relative to the cursor's current layout position. For
        // example, target x 500 with dragOffsetX 20 and leftMargin 100 gives dx 380.
        int dx = pos[0] - dragOffsetX - dragParams.leftMargin;
        int dy = (pos[1] - dragOffsetY - dragParams.topMargin);

        final Animation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setInterpolator(new PowerInOutInterpolator());
        // Starts after 1000 ms and lasts 500 ms, so the cursor arrives at 1500 ms, when the label
        // below has fully faded in.
        translateAnimation.setStartOffset(1000);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
               // Posted so the layout changes run after the current draw pass instead of inside
               // the animation callback.
               handler2.post(new ParamRunnable() {
                   @Override
                   public void run() {
                       int[] position = (int[]) value;
                       // Synthetic press at (0,0) on the toggle. The matching ACTION_UP is sent
                       // bounceDelay ms later by releaseRunnable, so the press is held for that long.
                       MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                        fullscreenButton.dispatchTouchEvent(down);

                       // A translation is not kept once it ends. The margins are moved to the
                       // target so the cursor does not jump back.
                       dragParams.leftMargin = position[0] - dragOffsetX;
                       dragParams.topMargin = position[1] - dragOffsetY;
                       cursorView.requestLayout();

                       // Copy of the cursor image centred on the tap point. It grows to endScale
                       // and fades out, marking the tap.
                       final ImageView iconView = new ImageView(instance);
                       iconView.setImageBitmap(cursorBitmap.bitmap);

                       RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                       imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                       imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                       imageParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                       imageParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                       rootLayout.addView(iconView, imageParams);

                       ParamRunnable releaseRunnable = new ParamRunnable() {
                           public void run() {
                               MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                                fullscreenButton.dispatchTouchEvent(up);
                                View view = (View)value;

                               // The pivot is half the bitmap size, so the copy scales about its
                               // centre.
                               final Animation tapScale = new ScaleAnimation(1.0f, endScale, 1.0f, endScale, cursorBitmap.bitmap.getWidth()/2, cursorBitmap.bitmap.getHeight()/2);
                               tapScale.setDuration(effectDuration);
                               tapScale.setInterpolator(new PowerOutInterpolator());
                               final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                               fadeOut.setDuration(effectDuration);
                               fadeOut.setInterpolator(new PowerOutInterpolator());
                               // With false, each child keeps its own PowerOutInterpolator.
                               AnimationSet animSet = new AnimationSet(false);
                               animSet.addAnimation(tapScale);
                               animSet.addAnimation(fadeOut);
                               animSet.setAnimationListener(new SAI.AnimationAdapter() {
                                   @Override
                                   public void onAnimationEnd(Animation animation) {
                                       handler2.post(new ParamRunnable() {
                                           @Override
                                           public void run() {
                                               // target is the view handed in through
                                               // setTarget(view), which is iconView.
                                               rootLayout.removeView((View)value);
                                           }
                                       }.setValue(target));

                                       handler2.postDelayed(new ParamRunnable() {
                                           @Override
                                           public void run() {
                                               // The scroll bar hint starts 500 ms after the tap
                                               // mark is removed.
                                               showKeysScrollHint();
                                           }
                                       }, 500);
                                   }
                               }.setTarget(view));

                                view.startAnimation(animSet);
                           }
                        };

                        handler2.postDelayed(releaseRunnable.setValue(iconView), bounceDelay);
                   }
               }.setValue(target));

            }
        }.setTarget(pos));

        cursorView.startAnimation(translateAnimation);

        final TextView labelText = new TextView(instance);
        labelText.setText("Fullscreen Keys");
        NinePatchDrawable backgroundDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

        labelText.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Measuring with unspecified specs gives the label's natural size before layout.
        // That size is needed to centre the label on pos and place it above pos.
        labelText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        labelText.setTextColor(labelTextColor);
        SAI.applyBackground(labelText, backgroundDrawable);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        labelParams.leftMargin = pos[0] - labelText.getMeasuredWidth()/2;
        // The label's bottom edge sits SAI.uiScale*100 px above the target point.
        labelParams.topMargin = pos[1] - labelText.getMeasuredHeight() - (int)(SAI.uiScale*100.0f);
        rootLayout.addView(labelText, labelParams);

        // In a non-shared AnimationSet the two alphas multiply. The label is hidden until 1000 ms,
        // fully shown from 1500 to 2000 ms, and gone at 2500 ms.
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setStartOffset(1000);
        fadeIn.setDuration(500);
        fadeOut.setStartOffset(2000);
        fadeOut.setDuration(500);

        final AnimationSet labelFade = new AnimationSet(false);
        labelFade.addAnimation(fadeIn);
        labelFade.addAnimation(fadeOut);

        labelFade.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView((View)value);
                    }
                }.setValue(target));

            }
        }.setTarget(labelText));

        labelText.startAnimation(labelFade);

    }

    // Hint: drags the keys scroll bar to the right end, back to the left end, then to its former position.
    private void showKeysScrollHint() {

        final int[] pos = new int[2];
        // Fraction of the bar for the handle. keyOffset at scrollMin gives 1 (right end) and at
        // scrollMax gives 0, and scrollMax must differ from scrollMin. Example: scrollMin 0,
        // scrollMax 40, keyOffset 10 gives handleFraction 0.75; with scrollRange 400 that makes
        // scrollOffsetX 300.
        float handleFraction = 1.0f - ((float)(keyOffset-scrollMin))/(scrollMax-scrollMin);
        scrollBar.getLocationOnScreen(pos);

        scrollOffsetX = (int)(scrollRange*handleFraction);

        pos[0] += scrollOffsetX;
        // Vertical middle of the handle sprite.
        pos[1] += scrollThumbSprite.bitmap.getHeight()/2;

        int dx = pos[0] - dragOffsetX - dragParams.leftMargin;
        int dy = (pos[1] - dragOffsetY - dragParams.topMargin);

        final Animation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setInterpolator(new PowerInOutInterpolator());
        translateAnimation.setStartOffset(1000);
        // The cursor reaches the handle at 2000 ms.
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        int[] position = (int[]) value;
                        dragParams.leftMargin = position[0] - dragOffsetX;
                        dragParams.topMargin = position[1] - dragOffsetY;
                        cursorView.requestLayout();

                        ParamRunnable afterRunnable = new ParamRunnable() {
                            public void run() {
                                int[] position = (int[])value;

                                long endWait = 2000;

                                // All legs move at one speed: scrollRange per 2000 ms. returnTime is
                                // the time to cover scrollOffsetX and is reused for the return
                                // leg. endWait covers the rest of the way to the right end.
                                // Example: offset 300 of 400 gives returnTime 1500 and endWait 500.
                                long returnTime = (long)(((float)scrollOffsetX/scrollRange)*2000.0f);
                                // Keeps the duration valid if scrollOffsetX is negative.
                                if (returnTime < 0) {
                                    returnTime = 0;
                                }


                                endWait = endWait-returnTime;
                                // Keeps the duration valid if scrollOffsetX exceeds scrollRange.
                                if (endWait < 0) {
                                    endWait = 0;
                                }

                                // The event goes straight to scrollBar, so its x is local to the
                                // bar and lands on the handle.
                                MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, scrollOffsetX, 0, 0);
                                scrollBar.dispatchTouchEvent(down);

                                // Kept in a field so the nested legs can animate it and remove it.
                                movingIcon = new ImageView(instance);
                                movingIcon.setImageBitmap(cursorBitmap.bitmap);

                                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                iconParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                                iconParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                                rootLayout.addView(movingIcon, iconParams);

                                // Only the cursor's animation sends ACTION_MOVE on each frame,
                                // which drags the bar along with it. movingIcon gets a plain twin
                                // with the same deltas and duration, so the two move together and
                                // each frame sends just one event.
                                final TranslateAnimation cursorLeg = new TranslateAnimation(0, scrollRange-scrollOffsetX, 0, 0) {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        super.applyTransformation(interpolatedTime, t);

                                        // x runs from scrollOffsetX to scrollRange.
                                        MotionEvent move = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollOffsetX+((scrollRange-scrollOffsetX)*interpolatedTime), 0, 0);
                                        scrollBar.dispatchTouchEvent(move);
                                    }
                                };

                                final Animation iconLeg = new TranslateAnimation(0, scrollRange-scrollOffsetX, 0, 0);

                                cursorLeg.setDuration(endWait);
                                iconLeg.setDuration(endWait);
                                cursorLeg.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                // Margins are not updated between legs, so deltas
                                                // stay relative to the same layout position. This
                                                // leg starts where the right leg ended and stops at
                                                // x 0 of scrollBar.
                                                final Animation cursorLeg = new TranslateAnimation(scrollRange-scrollOffsetX, -scrollOffsetX, 0, 0) {
                                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                        super.applyTransformation(interpolatedTime, t);

                                                        // Over 2000 ms x runs from scrollRange down to 0,
                                                        // the full range at the common speed.
                                                        MotionEvent move = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollRange*(1.0f-interpolatedTime), 0, 0);
                                                        scrollBar.dispatchTouchEvent(move);
                                                    }
                                                };

                                                final Animation iconLeg = new TranslateAnimation(scrollRange-scrollOffsetX, -scrollOffsetX, 0, 0);
                                                cursorLeg.setDuration(2000);
                                                iconLeg.setDuration(2000);
                                                cursorView.startAnimation(cursorLeg);
                                                movingIcon.startAnimation(iconLeg);
                                                // Attached after startAnimation, but in the same
                                                // main-thread task, so it is in place before the
                                                // first frame.
                                                cursorLeg.setAnimationListener(new SAI.AnimationAdapter() {
                                                   @Override
                                                   public void onAnimationEnd(Animation animation) {
                                                       handler2.post(new ParamRunnable() {
                                                          @Override
                                                          public void run() {

                                                              // Goes back from x 0 to the starting handle offset,
                                                              // which leaves the bar where it was before the hint.
                                                              final Animation cursorLeg = new TranslateAnimation(-scrollOffsetX, 0, 0, 0) {
                                                                  protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                                      super.applyTransformation(interpolatedTime, t);

                                                                      MotionEvent move = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollOffsetX*interpolatedTime, 0, 0);
                                                                      scrollBar.dispatchTouchEvent(move);
                                                                  }
                                                              };

                                                              final Animation iconLeg = new TranslateAnimation(-scrollOffsetX, 0, 0, 0);
                                                              // value is returnTime, passed down from afterRunnable
                                                              // through each listener's target. This keeps the
                                                              // speed of this leg equal to the others.
                                                              cursorLeg.setDuration((Long)value);
                                                              iconLeg.setDuration(cursorLeg.getDuration());
                                                              cursorView.startAnimation(cursorLeg);
                                                              movingIcon.startAnimation(iconLeg);
                                                              cursorLeg.setAnimationListener(new SAI.AnimationAdapter() {
                                                                  @Override
                                                                   public void onAnimationEnd(Animation animation) {
                                                                      handler2.post(new ParamRunnable() {
                                                                          @Override
                                                                          public void run() {

                                                                              final Animation tapScale = new ScaleAnimation(1.0f, endScale, 1.0f, endScale, cursorBitmap.bitmap.getWidth()/2, cursorBitmap.bitmap.getHeight()/2);
                                                                              tapScale.setDuration(effectDuration);
                                                                              tapScale.setInterpolator(new PowerOutInterpolator());
                                                                              final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                                              fadeOut.setDuration(effectDuration);
                                                                              fadeOut.setInterpolator(new PowerOutInterpolator());
                                                                              AnimationSet animSet = new AnimationSet(false);
                                                                              animSet.addAnimation(tapScale);
                                                                              animSet.addAnimation(fadeOut);
                                                                              animSet.setAnimationListener(new SAI.AnimationAdapter() {
                                                                                  @Override
                                                                                  public void onAnimationEnd(Animation animation) {
                                                                                      handler2.post(new ParamRunnable() {
                                                                                          @Override
                                                                                          public void run() {
                                                                                              // value is movingIcon. Removing it ends this hint,
                                                                                              // and the drag hint follows.
                                                                                              rootLayout.removeView((View)value);
                                                                                              showDragHint(true);
                                                                                          }
                                                                                      }.setValue(target));

                                                                                  }
                                                                              }.setTarget(movingIcon));

                                                                              movingIcon.startAnimation(animSet);
                                                                          }
                                                                      });

                                                                   }
                                                               });


                                                           }
                                                       }.setValue(target));
                                                   }
                                               }.setTarget(value));
                                            }
                                        }.setValue(target));


                                    }
                                }.setTarget(returnTime));

                                //Right
                                cursorView.startAnimation(cursorLeg);
                                movingIcon.startAnimation(iconLeg);
                            }
                        };

                        handler2.post(afterRunnable.setValue(position));
                    }
                }.setValue(target));

            }
        }.setTarget(pos));

        cursorView.startAnimation(translateAnimation);

        final TextView labelText = new TextView(instance);
        labelText.setText("Keys Scroll Bar");
        NinePatchDrawable backgroundDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

        labelText.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Natural size before layout, as in showFullscreenHint.
        labelText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        labelText.setTextColor(labelTextColor);
        SAI.applyBackground(labelText, backgroundDrawable);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        labelParams.leftMargin = pos[0] - labelText.getMeasuredWidth()/2;
        labelParams.topMargin = pos[1] - labelText.getMeasuredHeight() - (int)(SAI.uiScale*100.0f);
        rootLayout.addView(labelText, labelParams);

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The label shows from 2000 ms and is gone at 6000 ms. That matches the cursor: it arrives
        // at 2000 ms, and its three legs last endWait + 2000 + returnTime, which is 4000 ms when the
        // offset lies within 0..scrollRange.
        fadeIn.setStartOffset(1000);
        fadeIn.setDuration(1000);
        fadeOut.setStartOffset(5500);
        fadeOut.setDuration(500);

        final AnimationSet labelFade = new AnimationSet(false);
        labelFade.addAnimation(fadeIn);
        labelFade.addAnimation(fadeOut);


        labelFade.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView((View)value);

                    }
                }.setValue(target));

            }
        }.setTarget(labelText));

        labelText.startAnimation(labelFade);


    }

    /**
     * Moves the cursor onto slideModeButton and taps it with synthetic down and up events. It then shows
     * a tap effect and a label, and continues with animateDragSequence. repeat decides whether
     * that sequence calls back here or moves on to showMenuHint.
     */
    private void showDragHint(final boolean repeat) {
        repeatDragHint = repeat;

        final int[] targetPos = new int[2];
        slideModeButton.getLocationOnScreen(targetPos);
        // The target is slideModeButton's screen position plus half of slideModeOnSprite's bitmap. This is
        // the centre as long as slideModeButton is drawn at that bitmap's size.
        targetPos[0] += slideModeOnSprite.bitmap.getWidth() / 2;
        targetPos[1] += slideModeOnSprite.bitmap.getHeight() / 2;

        // TranslateAnimation deltas are relative to where the cursor is laid out. Its margins plus
        // dragOffset mark its current hotspot, so subtracting them leaves only the distance still
        // to travel.
        Animation anim = new TranslateAnimation(
                0,
                targetPos[0] - dragOffsetX - dragParams.leftMargin,
                0,
                targetPos[1] - dragOffsetY - dragParams.topMargin
        );
        anim.setInterpolator(new PowerInOutInterpolator());
        // The cursor waits 1000 ms, then travels for 500 ms. The label below fades in over the
        // same window.
        anim.setStartOffset(1000);
        anim.setDuration(500);
        anim.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The work is posted to handler2, so adding, removing and restarting views happens
                // after the animation callback returns.
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        // value is the int[] handed through setData and setValue, here targetPos.
                        int[] position = (int[]) (value);

                        final MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(),
                                System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                        // (0, 0) is in slideModeButton's own coordinates, its top-left corner, so the
                        // press lands inside the view.
                        slideModeButton.dispatchTouchEvent(down);

                        // TranslateAnimation leaves the layout unchanged. The margins are moved to
                        // the end point here so the cursor stays there once the animation is gone.
                        dragParams.leftMargin = position[0] - dragOffsetX;
                        dragParams.topMargin = position[1] - dragOffsetY;

                        cursorView.requestLayout();

                        // Add the finger image
                        final ImageView finger = new ImageView(ObrelixActivity.instance);
                        finger.setImageBitmap(cursorBitmap.bitmap);
                        // The dragParams field places cursorView, while fingerParams centres the
                        // finger image on position.
                        final RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        fingerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        fingerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        fingerParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                        fingerParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                        rootLayout.addView(finger, fingerParams);

                        // The press lasts bounceDelay ms before the up event.
                        handler2.postDelayed(new ParamRunnable() {
                            @Override
                            public void run() {
                                MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(),
                                        System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                                slideModeButton.dispatchTouchEvent(up);

                                final View finger = (View) (value);

                                // The pivot is the bitmap's centre, so the finger grows to
                                // endScale around its middle while fading to 0 over
                                // effectDuration.
                                final Animation tapScale = new ScaleAnimation(1f, endScale, 1f, endScale, cursorBitmap.bitmap.getWidth() / 2, cursorBitmap.bitmap.getHeight() / 2);
                                tapScale.setDuration(effectDuration);
                                tapScale.setInterpolator(new PowerOutInterpolator());
                                final Animation tapFade = new AlphaAnimation(1f, 0f);
                                tapFade.setDuration(effectDuration);
                                tapFade.setInterpolator(new PowerOutInterpolator());

                                // false lets each child keep its own PowerOutInterpolator.
                                AnimationSet tapEffect = new AnimationSet(false);
                                tapEffect.addAnimation(tapScale);
                                tapEffect.addAnimation(tapFade);
                                tapEffect.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation1) {
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                final View finger = (View) (value);
                                                rootLayout.removeView(finger);

                                                animateDragSequence();
                                            }
                                        }.setValue(data));
                                    }
                                }.setData(finger));

                                finger.startAnimation(tapEffect);
                            }
                        }.setValue(finger), bounceDelay);
                    }
                }.setValue(data));
            }
        }.setData(targetPos));

        cursorView.startAnimation(anim);

        TextView info = new TextView(ObrelixActivity.instance);

        // The text reflects gridState.slideMode when the hint starts and is not updated later.
        info.setText("Drag Keys With Finger\n" + (gridState.slideMode ? "(Locked)" : "(Unlocked)"));
        NinePatchDrawable infoDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();

        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        info.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Measuring before layout supplies the size needed to centre the label on the target
        // horizontally. It also lets the label's bottom edge sit SAI.uiScale * 100 px above
        // the target.
        info.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        info.setTextColor(labelTextColor);
        SAI.applyBackground(info, infoDrawable);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = targetPos[0] - info.getMeasuredWidth() / 2;
        params.topMargin = targetPos[1] - info.getMeasuredHeight() - (int) (SAI.uiScale * 100);

        rootLayout.addView(info, params);

        // Timeline: invisible for the first 1000 ms, fully shown from 1500 to 5500 ms, gone at
        // 6000 ms.
        Animation fadeIn = new AlphaAnimation(0, 1);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeIn.setStartOffset(1000);
        fadeIn.setDuration(500);
        fadeOut.setStartOffset(5500);
        fadeOut.setDuration(500);
        AnimationSet labelFade = new AnimationSet(false);
        labelFade.addAnimation(fadeIn);
        labelFade.addAnimation(fadeOut);
        // Each call removes its own label once both fades finish.
        labelFade.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        final View info = (View) (value);
                        rootLayout.removeView(info);
                    }
                }.setValue(data));
            }
        }.setData(info));

        info.startAnimation(labelFade);
    }

    private void animateDragSequence() {
        final int[] startPos = new int[2];
        RelativeLayout.LayoutParams keyboardLayoutParams =
                (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
        for (int i = 0; i < blackKeyList.size(); i++) {
            // Finds the first black key whose left edge lies to the right of the keyboard's
            // visible left edge, then uses the key after it. The keyboard is scrolled by a
            // negative leftMargin. A key must follow the match or get(i + 1) throws. If no key
            // matches, targetX keeps its previous value.
            if (((RelativeLayout.LayoutParams) (((KeyView)blackKeyList.get(i)).getLayoutParams())).leftMargin
                    > -keyboardLayoutParams.leftMargin) {
                // Converts that key's centre to rootLayout x. Example: keyboard leftMargin -300,
                // key leftMargin 420 and blackKeyWidth 40 give 420 - 300 + 20 = 140.
                targetX = ((RelativeLayout.LayoutParams) (((KeyView)blackKeyList.get(i + 1)).getLayoutParams())).leftMargin
                        + keyboardLayoutParams.leftMargin + blackKeyWidth / 2;
                break;
            }
        }

        // The drag covers half the screen width. With screenWidth 1080 and targetX 140 it ends at
        // 680.
        dragEndX = targetX + (int) (screenWidth * 0.5);

        startPos[0] = targetX;
        // Presses 45% of the way down a key, measured from the keyboard's top.
        startPos[1] = (int) (keyboardLayoutParams.topMargin + keyHeight * 0.45);

        Animation moveToKey = new TranslateAnimation(
                0,
                startPos[0] - dragOffsetX - dragParams.leftMargin,
                0,
                startPos[1] - dragOffsetY - dragParams.topMargin
        );
        moveToKey.setInterpolator(new PowerInOutInterpolator());
        moveToKey.setStartOffset(1000);
        moveToKey.setDuration(500);
        moveToKey.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        // position is startPos.
                        int[] position = (int[]) (value);

                        // Press
                        RelativeLayout.LayoutParams keyboardLayoutParams =
                                (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                        // x undoes the keyboard's leftMargin, turning a rootLayout x into
                        // keyboardView's own x. A y of 1 lands just inside its top edge. The
                        // margin is read at each event, not cached.
                        final MotionEvent down = MotionEvent.obtain(
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                MotionEvent.ACTION_DOWN,
                                -keyboardLayoutParams.leftMargin + targetX,
                                1,
                                0
                        );
                        keyboardView.dispatchTouchEvent(down);

                        dragParams.leftMargin = position[0] - dragOffsetX;
                        dragParams.topMargin = position[1] - dragOffsetY;

                        cursorView.requestLayout();

                        handler2.post(new ParamRunnable() {
                            @Override
                            public void run() {
                                int[] position = (int[]) (value);

                                // Drag to the end of the keyboard
                                hintView = new ImageView(ObrelixActivity.instance);
                                hintView.setImageBitmap(cursorBitmap.bitmap);
                                final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                iconParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                                iconParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                                rootLayout.addView(hintView, iconParams);

                                // applyTransformation runs on every frame, so it also feeds
                                // ACTION_MOVE events to the keyboard in step with the cursor.
                                // interpolatedTime 0 maps to targetX and 1 maps to dragEndX.
                                Animation cursorDrag = new TranslateAnimation(0, dragEndX - targetX, 0, 0) {
                                    @Override
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        super.applyTransformation(interpolatedTime, t);

                                        RelativeLayout.LayoutParams keyboardLayoutParams =
                                                (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                                        MotionEvent move = MotionEvent.obtain(
                                                System.currentTimeMillis(),
                                                System.currentTimeMillis(),
                                                MotionEvent.ACTION_MOVE,
                                                -keyboardLayoutParams.leftMargin + targetX +
                                                        (dragEndX - targetX) * interpolatedTime,
                                                1,
                                                0
                                        );
                                        keyboardView.dispatchTouchEvent(move);
                                    }
                                };

                                // iconDrag carries the finger image over the same distance without
                                // sending events. Its duration is copied from cursorDrag and both start
                                // together, so the two images stay aligned.
                                Animation iconDrag = new TranslateAnimation(0, dragEndX - targetX, 0, 0);
                                // iconDrag takes its duration from this value.
                                cursorDrag.setDuration(1000);
                                iconDrag.setDuration(cursorDrag.getDuration());
                                cursorView.startAnimation(cursorDrag);
                                hintView.startAnimation(iconDrag);
                                // Only the cursor animation's end drives the next step; iconDrag has
                                // no listener.
                                cursorDrag.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Drag back to the starting point of the keyboard
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                // Runs the same distance in reverse, from
                                                // dragEndX - targetX back to 0. The events use 1
                                                // - interpolatedTime to match.
                                                Animation cursorDrag = new TranslateAnimation(dragEndX - targetX, 0, 0, 0) {
                                                    @Override
                                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                        super.applyTransformation(interpolatedTime, t);

                                                        RelativeLayout.LayoutParams keyboardLayoutParams =
                                                                (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                                                        MotionEvent move = MotionEvent.obtain(
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis(),
                                                                MotionEvent.ACTION_MOVE,
                                                                -keyboardLayoutParams.leftMargin + targetX +
                                                                        (dragEndX - targetX) * (1 - interpolatedTime),
                                                                1,
                                                                0
                                                        );
                                                        keyboardView.dispatchTouchEvent(move);
                                                    }
                                                };
                                                Animation iconDrag = new TranslateAnimation(dragEndX - targetX, 0, 0, 0);
                                                cursorDrag.setDuration(1000);
                                                iconDrag.setDuration(cursorDrag.getDuration());
                                                cursorView.startAnimation(cursorDrag);
                                                hintView.startAnimation(iconDrag);
                                                cursorDrag.setAnimationListener(new SAI.AnimationAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // Leave the keyboard
                                                        handler2.post(new ParamRunnable() {
                                                            @Override
                                                            public void run() {
                                                                rootLayout.removeView(hintView);

                                                                RelativeLayout.LayoutParams keyboardLayoutParams =
                                                                        (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                                                                // Released at targetX, where the drag began and
                                                                // where the reverse run ends.
                                                                final MotionEvent up = MotionEvent.obtain(
                                                                        System.currentTimeMillis(),
                                                                        System.currentTimeMillis(),
                                                                        MotionEvent.ACTION_UP,
                                                                        -keyboardLayoutParams.leftMargin + targetX,
                                                                        1.0f,
                                                                        0
                                                                );
                                                                keyboardView.dispatchTouchEvent(up);
                                                                // The repeat round calls showDragHint(false), so a
                                                                // true flag yields exactly one extra round before
                                                                // the menu hint.
                                                                if (repeatDragHint) {
                                                                    showDragHint(false);
                                                                } else {
                                                                    showMenuHint();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                        }.setValue(data));
                                    }
                                });
                            }
                        }.setValue(position));
                    }
                }.setValue(data));
            }
        }.setData(startPos));

        cursorView.startAnimation(moveToKey);
    }

    /**
     * If menuOpen is set, the menu demonstration is skipped and showTooltips still runs after
     * 1000 ms. Otherwise the cursor taps menuHandle under a "Menu" label first.
     */
    private void showMenuHint() {
        if (!menuOpen) {
            final int[] targetPos = new int[2];
            menuHandle.getLocationOnScreen(targetPos);
            // The centre is taken from menuHandleSprite's bitmap size.
            targetPos[0] += menuHandleSprite.bitmap.getWidth() / 2;
            targetPos[1] += menuHandleSprite.bitmap.getHeight() / 2;

            Animation anim = new TranslateAnimation(
                    0,
                    targetPos[0] - dragOffsetX - dragParams.leftMargin,
                    0,
                    targetPos[1] - dragOffsetY - dragParams.topMargin
            );
            anim.setInterpolator(new PowerInOutInterpolator());
            anim.setStartOffset(1000);
            anim.setDuration(500);
            anim.setAnimationListener(new SAI.AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler2.post(new ParamRunnable() {
                        @Override
                        public void run() {
                            int[] position = (int[]) (value);

                            final MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(),
                                    System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                            menuHandle.dispatchTouchEvent(down);

                            dragParams.leftMargin = position[0] - dragOffsetX;
                            dragParams.topMargin = position[1] - dragOffsetY;

                            cursorView.requestLayout();

                            // Add the finger image
                            final ImageView finger = new ImageView(ObrelixActivity.instance);
                            finger.setImageBitmap(cursorBitmap.bitmap);
                            final RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            fingerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            fingerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            fingerParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                            fingerParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                            rootLayout.addView(finger, fingerParams);

                            handler2.postDelayed(new ParamRunnable() {
                                @Override
                                public void run() {
                                    MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(),
                                            System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                                    // Set before the up event is dispatched, so whatever handles
                                    // that event already sees it.
                                    menuTriggered = true;
                                    menuHandle.dispatchTouchEvent(up);

                                    final View finger = (View) (value);

                                    final Animation tapScale = new ScaleAnimation(1f, endScale, 1f, endScale, cursorBitmap.bitmap.getWidth() / 2, cursorBitmap.bitmap.getHeight() / 2);
                                    tapScale.setDuration(effectDuration);
                                    tapScale.setInterpolator(new PowerOutInterpolator());
                                    final Animation tapFade = new AlphaAnimation(1f, 0f);
                                    tapFade.setDuration(effectDuration);
                                    tapFade.setInterpolator(new PowerOutInterpolator());

                                    AnimationSet tapEffect = new AnimationSet(false);
                                    tapEffect.addAnimation(tapScale);
                                    tapEffect.addAnimation(tapFade);
                                    tapEffect.setAnimationListener(new SAI.AnimationAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animation animation1) {
                                            handler2.post(new ParamRunnable() {
                                                @Override
                                                public void run() {
                                                    final View finger = (View) (value);
                                                    rootLayout.removeView(finger);

                                                    // After the tap effect, a further 1000 ms pause
                                                    // comes before showTooltips.
                                                    handler2.postDelayed(new ParamRunnable() {
                                                        @Override
                                                        public void run() {
                                                            showTooltips();
                                                        }
                                                    }, 1000);
                                                }
                                            }.setValue(data));
                                        }
                                    }.setData(finger));

                                    finger.startAnimation(tapEffect);
                                }
                            }.setValue(finger), bounceDelay);
                        }
                    }.setValue(data));
                }
            }.setData(targetPos));

            cursorView.startAnimation(anim);

            TextView info = new TextView(ObrelixActivity.instance);

            info.setText("Menu");
            NinePatchDrawable infoDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                    .addCenteredStretchX(1)
                    .addCenteredStretchY(1)
                    .toDrawable();

            info.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            info.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
            info.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            info.setTextColor(labelTextColor);
            SAI.applyBackground(info, infoDrawable);

            // Place it above the menu button
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = targetPos[0] - info.getMeasuredWidth() / 2;
            params.topMargin = targetPos[1] - info.getMeasuredHeight() - (int) (SAI.uiScale * 100);
            // Keeps the label on screen when the menu button is too close to the top for the label
            // to fit above it.
            if (params.topMargin < 0) {
                params.topMargin = 0;
            }

            rootLayout.addView(info, params);

            Animation fadeIn = new AlphaAnimation(0, 1);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeIn.setStartOffset(1000);
            fadeIn.setDuration(500);
            // Shorter than the drag label: fully shown from 1500 to 2000 ms, gone at 2500 ms.
            fadeOut.setStartOffset(2000);
            fadeOut.setDuration(500);
            AnimationSet labelFade = new AnimationSet(false);
            labelFade.addAnimation(fadeIn);
            labelFade.addAnimation(fadeOut);
            labelFade.setAnimationListener(new SAI.AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler2.post(new ParamRunnable() {
                        @Override
                        public void run() {
                            final View info = (View) (value);
                            rootLayout.removeView(info);
                        }
                    }.setValue(data));
                }
            }.setData(info));

            info.startAnimation(labelFade);
        } else {
            handler2.postDelayed(new ParamRunnable() {
                @Override
                public void run() {
                    showTooltips();
                }
            }, 1000);
        }
    }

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
                ObrelixActivity.this.playbackRow.setVisibility(View.GONE);
                // The extra row is hidden only when recordingRow is not VISIBLE.
                if (ObrelixActivity.this.recordingRow.getVisibility() != View.VISIBLE) {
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
                } catch (Exception e) {
                    return false;
                }
            case 2:
                try {
                    return model.contains("mi mix");
                } catch (Exception e) {
                    return false;
                }
            case 3:
                try {
                    return model.contains("mi max");
                } catch (Exception e) {
                    return false;
                }
            case 4:
                try {
                    return model.contains("mi note");
                } catch (Exception e) {
                    return false;
                }
            case 5:
                try {
                    return model.contains("poco f");
                } catch (Exception e) {
                    return false;
                }
            case 6:
                try {
                    return model.contains("pocophone f");
                } catch (Exception e) {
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
                } catch (Exception e) {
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
                } catch (Exception e) {
                    return false;
                }
            case 9:
                try {
                    return model.contains("mi pad");
                } catch (Exception e) {
                    return false;
                }
            default:
                return false;
        }
    }

    private boolean onHintTouch(View view, MotionEvent motionEvent) {
        // The panel closes when the finger lifts, not when it presses.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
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
        // A couplerMode of 0 means no coupler is on, so the three choices are offered. Any other
        // value turns the coupler off instead: couplerMode is reset to 0, the switch unchecked and the
        // display refreshed.
        if (this.couplerMode == 0) {
            String[] couplerOptions = {"Left Coupler", "Right Coupler", "Left+Right Coupler"};
            new DialogBuilder(
                    this.activityContext, Styles.dialogTheme)
                    .setItems(couplerOptions, new LengthChoiceListener(this))
                    .show();
        } else {
            this.couplerMode = 0;
            this.couplerControl.setChecked(false);
            updateCouplerDisplay();
        }
    }

    private void onSustainToggled(CompoundButton button, boolean checked) {
        // The switch is toggled before isChecked is read, so holdEnabled holds the new state.
        this.holdSwitch.toggle();
        // Held notes are cleared so that notes held under the old setting do not carry over.
        this.latchedNotes.clear();
        this.holdEnabled = this.holdSwitch.isChecked();
        updateCouplerDisplay();
    }

    public void onNoteOff(int channel, int pitch, int velocity) {
        // While deviceReady is false, incoming notes leave held unchanged.
        if (!this.deviceReady) {
            return;
        }
        GridState keyboard = gridState;
        // Maps a MIDI pitch to a key index. With transpose 3, pitch 9 gives 0 and pitch 83 gives
        // 74, the last of the 75 keys; pitches outside that range are ignored.
        int keyIndex = pitch - (12 - keyboard.transpose);
        if (keyIndex < 0 || keyIndex >= maxKeys) {
            return;
        }
        keyboard.held[keyIndex] = false;
        keyboard.refresh();
    }

    public void onNoteOn(int channel, int pitch, int velocity) {
        // A note-on with velocity 0 means note-off in MIDI, so it is routed before the
        // deviceReady check. onNoteOff makes the same check itself.
        if (velocity == 0) {
            onNoteOff(channel, pitch, velocity);
            return;
        }
        if (!this.deviceReady) {
            return;
        }
        GridState keyboard = gridState;
        int keyIndex = pitch - (12 - keyboard.transpose);
        if (keyIndex < 0 || keyIndex >= maxKeys) {
            return;
        }
        keyboard.held[keyIndex] = true;
        keyboard.refresh();
    }

    /**
     * Shows fading labels next to the main controls, alternating above and below them,
     * and slides the pointer image from the exit button off screen.
     */
    private void showTooltips() {
        long animationStartDelay;
        // Each later label fades in 150 ms after the one before. The first delay is 150 ms longer
        // when removeAdsButton is null, so every label after the optional "Remove Ads" one gets the
        // same time either way. With the overlay the times are Exit 500, Remove Ads 650, Notes
        // 800, Bass/Treble 950, Settings 1100, Record 1250 and Recordings 1400. Without it Exit
        // starts at 650 and the rest are unchanged from 800 on.
        if (this.removeAdsButton == null) {
            animationStartDelay = 650;
        } else {
            animationStartDelay = 500;
        }
        // Distance from a control's centre to its label's edge: 100 scaled by SAI.uiScale and
        // truncated, so a scale of 1.5 gives 150 px.
        int verticalGap = (int) (SAI.uiScale * 100.0f);
        int[] exitLocation = new int[2];
        this.exitButton.getLocationOnScreen(exitLocation);
        // Button centres come from the normalBitmap size. The slider below uses its view width and
        // height instead, which are 0 until it has been laid out.
        exitLocation[0] += this.exitButton.normalBitmap.getWidth() / 2;
        exitLocation[1] += this.exitButton.normalBitmap.getHeight() / 2;
        // Labels use the static instance as their Context, so it must be set before this runs.
        TextView exitTextView = new TextView(instance);
        exitTextView.setText("Exit");

        // Each label gets its own drawable, since one Drawable holds a single set of bounds.
        NinePatchDrawable tooltipBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();

        exitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        exitTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Unspecified specs give the label's natural size before layout. The margins below need
        // that size to centre the label.
        exitTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        exitTextView.setTextColor(labelTextColor);
        SAI.applyBackground(exitTextView, tooltipBackground);
        RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP make the margins offsets from rootLayout's
        // top-left corner. Screen coordinates are put in directly, so labels line up with their
        // controls only while rootLayout starts at the screen's top-left corner.
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Centres the label horizontally on the control. Example: a centre x of 400 and a label
        // width of 120 give leftMargin 340.
        exitParams.leftMargin = exitLocation[0] - exitTextView.getMeasuredWidth() / 2;
        // Below the control: the label's top edge sits verticalGap under the control's centre.
        exitParams.topMargin = exitLocation[1] + verticalGap;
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
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);

                        // Only the Exit label's end does this. When menuOpen is set, an
                        // ACTION_UP at (0, 0) is sent to menuHandle, and any exception is
                        // printed and dropped.
                        if (ObrelixActivity.this.menuOpen) {
                            try {
                                MotionEvent touchEvent = MotionEvent.obtain(System.currentTimeMillis(),
                                        System.currentTimeMillis(),
                                        MotionEvent.ACTION_UP, 0f, 0f, 0);
                                ObrelixActivity.this.menuHandle.dispatchTouchEvent(touchEvent);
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
        int targetX = (exitLocation[0] - this.dragOffsetX) - this.dragParams.leftMargin;
        targetX -= this.exitButton.normalBitmap.getWidth();
        int targetY = (exitLocation[1] - this.dragOffsetY) - this.dragParams.topMargin;
        TranslateAnimation slideIn = new TranslateAnimation(0.0f, targetX, 0.0f, targetY);
        slideIn.setInterpolator(new PowerInOutInterpolator());
        slideIn.setDuration(500);
        // The second leg starts where the first one ends and moves one screenWidth to the right at
        // the same height. Over 1000 ms this carries the pointer off screen.
        TranslateAnimation slideOut = new TranslateAnimation(targetX, targetX + this.screenWidth, targetY, targetY);
        slideOut.setInterpolator(new PowerInOutInterpolator());
        slideOut.setDuration(1000);
        slideIn.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        TranslateAnimation anim = (TranslateAnimation) value;
                        // The slide-out starts only after the slide-in has ended. Its own end
                        // removes cursorView and sets the field to null.
                        ObrelixActivity.this.cursorView.startAnimation(anim);
                        anim.setAnimationListener(new SAI.AnimationAdapter() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ObrelixActivity.this.handler2.post(new ParamRunnable() {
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
        if (this.removeAdsButton != null) {
            int[] removeAdsLocation = new int[2];
            this.removeAdsButton.getLocationOnScreen(removeAdsLocation);
            removeAdsLocation[0] += this.removeAdsButton.normalBitmap.getWidth() / 2;
            removeAdsLocation[1] += this.removeAdsButton.normalBitmap.getHeight() / 2;
            TextView removeAdsTextView = new TextView(instance);
            removeAdsTextView.setText("Remove Ads");
            NinePatchDrawable removeAdsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
            removeAdsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            removeAdsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
            removeAdsTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            removeAdsTextView.setTextColor(labelTextColor);
            SAI.applyBackground(removeAdsTextView, removeAdsBackground);
            RelativeLayout.LayoutParams removeAdsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeAdsParams.leftMargin = removeAdsLocation[0] - removeAdsTextView.getMeasuredWidth() / 2;
            // Above the control: the label's bottom edge sits verticalGap over the control's
            // centre.
            removeAdsParams.topMargin = removeAdsLocation[1] - removeAdsTextView.getMeasuredHeight() - verticalGap;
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
                    ObrelixActivity.this.handler2.post(new ParamRunnable() {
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
        int[] notesLocation = new int[2];
        this.noteNamesButton.getLocationOnScreen(notesLocation);
        notesLocation[0] += this.noteNamesButton.normalBitmap.getWidth() / 2;
        notesLocation[1] += this.noteNamesButton.normalBitmap.getHeight() / 2;
        TextView notesTextView = new TextView(instance);
        notesTextView.setText("Notes on keys");
        NinePatchDrawable notesBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        notesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        notesTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        notesTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        notesTextView.setTextColor(labelTextColor);
        SAI.applyBackground(notesTextView, notesBackground);
        RelativeLayout.LayoutParams notesParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        notesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        notesParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        notesParams.leftMargin = notesLocation[0] - notesTextView.getMeasuredWidth() / 2;
        if (removeAdsShown) {
            notesParams.topMargin = notesLocation[1] + verticalGap;
        } else {
            notesParams.topMargin = notesLocation[1] - notesTextView.getMeasuredHeight() - verticalGap;
        }
        this.rootLayout.addView(notesTextView, notesParams);
        AlphaAnimation fadeInNotes = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation fadeOutNotes = new AlphaAnimation(1.0F, 0.0F);
        fadeInNotes.setStartOffset(animationStartDelay);
        fadeInNotes.setDuration(500);
        fadeOutNotes.setStartOffset(10000);
        fadeOutNotes.setDuration(500);
        AnimationSet notesAnimSet = new AnimationSet(false);
        notesAnimSet.addAnimation(fadeInNotes);
        notesAnimSet.addAnimation(fadeOutNotes);
        notesAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(notesTextView));
        notesTextView.startAnimation(notesAnimSet);
        // Label sides follow this chain of flags. With "Remove Ads" shown: Exit below, Remove Ads
        // above, Notes below, Bass/Treble centred on the slider, Settings below, Record above,
        // Recordings below. Without it: Exit below, Notes above, Bass/Treble centred, Settings
        // above, Record below, Recordings above.
        boolean notesAbove = !removeAdsShown;
        nextAnimationDelay = animationStartDelay + 150;
        int[] bassTrebleLocation = new int[2];
        this.toneKnob.getLocationOnScreen(bassTrebleLocation);
        bassTrebleLocation[0] += this.toneKnob.getWidth() / 2;
        bassTrebleLocation[1] += this.toneKnob.getHeight() / 2;
        TextView bassTrebleTextView = new TextView(instance);
        bassTrebleTextView.setText("Adjust Bass / Treble");
        NinePatchDrawable bassTrebleBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        bassTrebleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        bassTrebleTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        bassTrebleTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bassTrebleTextView.setTextColor(labelTextColor);
        SAI.applyBackground(bassTrebleTextView, bassTrebleBackground);
        RelativeLayout.LayoutParams bassTrebleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        bassTrebleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bassTrebleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bassTrebleParams.leftMargin = bassTrebleLocation[0] - bassTrebleTextView.getMeasuredWidth() / 2;
        // This label is centred on the slider both ways instead of sitting above or below it.
        bassTrebleParams.topMargin = bassTrebleLocation[1] - bassTrebleTextView.getMeasuredHeight() / 2;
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
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(bassTrebleTextView));
        bassTrebleTextView.startAnimation(bassTrebleAnimSet);
        boolean settingsBelow = !notesAbove;
        nextAnimationDelay += 150;
        int[] settingsLocation = new int[2];
        this.settingsButton.getLocationOnScreen(settingsLocation);
        settingsLocation[0] += this.settingsButton.normalBitmap.getWidth() / 2;
        settingsLocation[1] += this.settingsButton.normalBitmap.getHeight() / 2;
        TextView settingsTextView = new TextView(instance);
        settingsTextView.setText("Settings");
        NinePatchDrawable settingsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        settingsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        settingsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        settingsTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        settingsTextView.setTextColor(labelTextColor);
        SAI.applyBackground(settingsTextView, settingsBackground);
        RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsParams.leftMargin = settingsLocation[0] - settingsTextView.getMeasuredWidth() / 2;
        if (settingsBelow) {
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
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(settingsTextView));
        settingsTextView.startAnimation(settingsAnimSet);
        boolean recordBelow = !settingsBelow;
        nextAnimationDelay += 150;
        int[] recordLocation = new int[2];
        this.recordButton.getLocationOnScreen(recordLocation);
        recordLocation[0] += this.recordButton.normalBitmap.getWidth() / 2;
        recordLocation[1] += this.recordButton.normalBitmap.getHeight() / 2;
        TextView recordTextView = new TextView(instance);
        recordTextView.setText("Record");
        NinePatchDrawable recordBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        recordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        recordTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        recordTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        recordTextView.setTextColor(labelTextColor);
        SAI.applyBackground(recordTextView, recordBackground);
        RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        recordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recordParams.leftMargin = recordLocation[0] - recordTextView.getMeasuredWidth() / 2;
        if (recordBelow) {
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
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        View labelView = (View) value;
                        ObrelixActivity.this.rootLayout.removeView(labelView);
                    }
                }.setValue(target));
            }
        }.setTarget(recordTextView));
        recordTextView.startAnimation(recordAnimSet);
        boolean recordingsBelow = !recordBelow;
        nextAnimationDelay += 150;
        int[] recordingsLocation = new int[2];
        this.recordingsButton.getLocationOnScreen(recordingsLocation);
        recordingsLocation[0] += this.recordingsButton.normalBitmap.getWidth() / 2;
        recordingsLocation[1] += this.recordingsButton.normalBitmap.getHeight() / 2;
        TextView recordingsTextView = new TextView(instance);
        recordingsTextView.setText("Recordings");
        NinePatchDrawable recordingsBackground = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
        recordingsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        recordingsTextView.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        recordingsTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        recordingsTextView.setTextColor(labelTextColor);
        SAI.applyBackground(recordingsTextView, recordingsBackground);
        RelativeLayout.LayoutParams recordingsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        recordingsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recordingsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recordingsParams.leftMargin = recordingsLocation[0] - recordingsTextView.getMeasuredWidth() / 2;
        if (recordingsBelow) {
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
                ObrelixActivity.this.handler2.post(new ParamRunnable() {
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

	public String describeMidiPort(MidiDeviceInfo info, MidiDeviceInfo.PortInfo port) {
		StringBuilder builder = new StringBuilder();
		String name = info.getProperties().getString("name");
		String label = name == null
				? info.getProperties().getString("manufacturer") + ", " + info.getProperties().getString("product")
				: name;
		builder.append("#" + info.getId());
		builder.append(" - ");
		builder.append(label);
		if (info.getOutputPortCount() > 1 && port != null) {
			builder.append(" - " + port.getPortNumber() + " " + port.getName());
		}
		return builder.toString();
	}

	// Slot i of the 75 keys sounds note i + 12, as the wave tables are loaded.
	private int[] buildNoteMap() {
		int[] map = new int[75];
		for (int i = 0; i < map.length; i++)
			map[i] = i + 12;
		return map;
	}

	public AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SAI BABA");
		super.onCreate(savedInstanceState);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		appContext = SAI.getInstance();
		activityContext = this;
		instance = this;
		activityAlive = false;
		framesPerBuffer = -1;
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			String rate = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
			if (rate != null) {
				sampleRate = Integer.parseInt(rate);
				if (sampleRate <= 11000)
					sampleRate = 44100;
			}
			String frames = audioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
			if (frames != null)
				framesPerBuffer = Integer.parseInt(frames);
		} catch (Exception e) {
			sampleRate = 44100;
			framesPerBuffer = -1;
		}
		// The fade steps are per sample, so they follow the device's rate.
		SAI.setFadeIn(SAI.fadeInSeconds);
		SAI.setFadeOut(SAI.fadeOutSeconds);
		rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
		BitmapBatch batch = SAI.batch;
		if (batch == null)
			SAI.batch = new BitmapBatch();
		else
			batch.reset();

		// Top octave in Hz; every lower note is half the note an octave above it
		noteFrequencies = new double[108];
		noteFrequencies[96] = 4186.01;
		noteFrequencies[97] = 4434.92;
		noteFrequencies[98] = 4698.64;
		noteFrequencies[99] = 4978.03;
		noteFrequencies[100] = 5274.04;
		noteFrequencies[101] = 5587.65;
		noteFrequencies[102] = 5919.91;
		noteFrequencies[103] = 6271.93;
		noteFrequencies[104] = 6644.88;
		noteFrequencies[105] = 7040.0;
		noteFrequencies[106] = 7458.62;
		noteFrequencies[107] = 7902.13;
		for (int i = 95; i >= 0; i--)
			noteFrequencies[i] = noteFrequencies[i + 12] / 2.0;

		allocEngine();
		gridState = new GridState();
			gridState.noteLabelStyle = SAI.prefs.getInt("nt", 0);
			if (!SAI.prefs.getBoolean("rsc", true))
				gridState.transpose = SAI.prefs.getInt("sc", 0);
		rootLayout = new RelativeLayout(this);

			DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getRealMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		if (screenWidth < screenHeight) {
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
		}

			setContentView(rootLayout, new ViewGroup.LayoutParams(screenWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT));
		


			final ButtonColorTouchListener buttonTouchListener = new ButtonColorTouchListener(this);

			try {
				if (audioTrack != null) {
					audioTrack.flush();
					audioTrack.release();
				}
			}catch (Exception e){

			}
				audioTrack = null;
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if(framesPerBuffer<=1)
				framesPerBuffer = bufferSize / (2*2);
		float latency = (1000.0f * framesPerBuffer) / sampleRate;
		SAI.lowLatencyAvailable = latency<=24;

		int framesPer4Ms = 4*sampleRate/1000;
			if(framesPerBuffer>framesPer4Ms){
				int frames = framesPerBuffer;
				int divisor=1;
				while(frames/framesPer4Ms>=2) {
					divisor++;
					frames = framesPerBuffer/divisor;
				}
				bufferFrames = frames;
				if(bufferFrames<=0)
					bufferFrames=240;
			}else bufferFrames = framesPerBuffer;

			SAI.bufferMultiplier = SAI.prefs.getInt("abm", 1);
			playing = latency>10;
			SAI.useAudioTrack = SAI.lowLatencyAvailable ? SAI.prefs.getBoolean("atm", false) : true;

			boolean boolPlayCel = initAllnStart(sampleRate, framesPerBuffer, bufferFrames, 2, playing, SAI.useAudioTrack, buildNoteMap());
			if(!SAI.useAudioTrack && !boolPlayCel) {
				SAI.lowLatencyAvailable = false; SAI.useAudioTrack = true;
			}
			if(SAI.useAudioTrack)
				playing = latency * SAI.bufferMultiplier > 10f;
			billingClient = BillingClient.newBuilder(this)
					.setListener(this)
					.enablePendingPurchases()
					.build();

			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						billingClient.queryPurchasesAsync(
								QueryPurchasesParams.newBuilder()
										.setProductType(BillingClient.ProductType.INAPP)
										.build(),
								new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(
											BillingResult billingResult, List<Purchase> list) {
										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											processPurchases(list);
										}
									}
								}
						);

						List<QueryProductDetailsParams.Product> productList = ListUtils.of(
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId("proversion_obrelix")
										.setProductType(BillingClient.ProductType.INAPP)
										.build());

						QueryProductDetailsParams queryProductDetailsParams =
								QueryProductDetailsParams.newBuilder()
										.setProductList(productList)
										.build();

						billingClient.queryProductDetailsAsync(
								queryProductDetailsParams, new ProductDetailsResponseListener() {
									@Override
									public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {
										if(productDetailsList != null)
											for(ProductDetails productDetails : productDetailsList){
												if(productDetails != null && productDetails.getProductId().equals("proversion_obrelix")){
													ObrelixActivity.this.productDetails = productDetails;
													break;
												}
											}
									}
								}
						);
					}
				}
			});

		keyScale = SAI.prefs.getFloat("ks", keyScale);

		buildLayout();

		// Whenever this activity is running, the volume control stream will
		// be "music" sounds
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

				// For API level 23+ we can use MidiDevice.

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) {
				midiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
				midiReceiver = new MidiFramer(new MidiReceiver() {
					@Override
					public void onSend(byte[] bytes, int offset, int count, long timestamp) {
						byte status = bytes[0];
						byte command = (byte) (status & 0xF0);
						byte channel = (byte) (status & 0x0F);
						if (command == (byte) 0x80) {
							onNoteOff(channel, bytes[1], bytes[2]);
						} else if (command == (byte) 0x90) {
							onNoteOn(channel, bytes[1], bytes[2]);
						}
					}
				});
				scanMidiOutputs();
				deviceCallback = new MidiManager.DeviceCallback() {
					@Override
					public void onDeviceAdded(MidiDeviceInfo device) {
						super.onDeviceAdded(device);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int entryIndex = -1;
							MidiDeviceInfo.PortInfo ports[] = device.getPorts();
							for (int portIndex = 0; portIndex < ports.length; portIndex++) {
								if (ports[portIndex] != null && ports[portIndex].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
									boolean found = false;
									for (int i = 0; i < devices.size(); i++) {
										if (devices.get(i).device.getId() == device.getId() && devices.get(i).port.getPortNumber() == ports[portIndex].getPortNumber()) {
											found = true;
											entryIndex = i;
											break;
										}
									}
									if (!found) {
										String deviceName = describeMidiPort(device, ports[portIndex]);
										Log.e("MIDIOUTPUT:", deviceName);
										entryIndex = devices.size();
										devices.add(new MidiDeviceEntry(deviceName, device, ports[portIndex]));
									}
								}
							}

							if (device.getOutputPortCount() > 0) {
								if (device.getOutputPortCount() == 1) {
									if (selectedDeviceIndex == entryIndex && System.currentTimeMillis() < lastConnectTime + 10000) {
										announceConnect = false;
										openSelectedDevice();
									} else {
										selectedDeviceIndex = entryIndex;
										openSelectedDevice();
									}
								} else {
									if (selectedDeviceIndex == entryIndex && System.currentTimeMillis() < lastConnectTime + 10000) {
										announceConnect = false;
										openSelectedDevice();
									}
									else
										chooseMidiDevice();
								}
							}
						}
					}

					@Override
					public void onDeviceRemoved(MidiDeviceInfo device) {
						super.onDeviceRemoved(device);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (openDevice != null && device != null && openDevice.getInfo().getId() == device.getId()) {
								closeMidiDevice();
								setKeepScreenOn(false);
							}
						}
					}
				};
				midiManager.registerDeviceCallback(deviceCallback, handler);
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseAudioTrack();
		unregisterMidiCallback();
		if(adView!=null)
			adView.destroy();
		if(billingClient!=null)
			if(billingClient.isReady())
			billingClient.endConnection();
		activityAlive = true;
		super.onDestroy();
		System.out.println("SAI BABA");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				processPending();
				return true;
			case KeyEvent.KEYCODE_MENU:
				Log.e(SAI.shortName, "Menu Pressed");
				try {
					MotionEvent me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
					menuHandle.dispatchTouchEvent(me);
				} catch (Exception ex) {
				}
				return true;

		}
			return super.onKeyUp(keyCode, event);
	}

	public void showPanel(boolean show) {
		showSplash(show, false);
	}

	@Override
	protected void onPause() {
		isRunning=false;
		stopPlaybackThread();
		stopEngine();
		if(audioTrack!=null)
			if(audioTrack.getState()!=AudioTrack.STATE_NO_STATIC_DATA) {
				try {
					audioTrack.pause();
					audioTrack.flush();
				} catch (Exception ignored) {
				}
			}
		if(player!=null){
				player.wasPlaying = !player.paused;
				player.paused = true;
			}
		if (isFinishing()) {
			releaseAudioTrack();
			activityAlive = true;
		}
		handler.removeCallbacksAndMessages(null);
		if(adView!=null) {
			adView.pause();
		}
		long now=System.currentTimeMillis();
		long diff = now-resumeTime;
		if(resumeTime>0)
			if(diff>15000){
				long prev = SAI.prefs.getLong("ut", 0);
				prev+=diff;
				SharedPreferences.Editor editor = SAI.prefs.edit();
				editor.putLong("ut", prev);
				editor.apply();
			}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning=true;
		setIncDec(SAI.fadeInIncrement, SAI.fadeOutIncrement);
		if(SAI.useAudioTrack) {
			AudioTrack localAudioTrack;
			if(audioTrack==null || audioTrack.getState()==AudioTrack.STATE_UNINITIALIZED){
				audioTrack = localAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, framesPerBuffer * 2 * 2 * SAI.bufferMultiplier,
						AudioTrack.MODE_STREAM);
				try {
					localAudioTrack.play();
				} catch (Exception e) {
					localAudioTrack.release();
					audioTrack=null;
					try {
						Snackbar snack = Snackbar.make(rootLayout, "Unable to initialize. Please try to restart app.", Snackbar.LENGTH_INDEFINITE);
						snack.setAction("RESTART", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SAI.recreateActivity(instance);
							}
						});
						snack.show();
					}catch (Exception ignored){}
				}
			}
		}
				if (audioTrack != null)
					if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.play();
					}
		if(adView!=null)
			adView.resume();
		hideSystemUi();
		stopPlaybackThread();
		startEngine();
		if(SAI.useAudioTrack) {
			playbackThread = new AudioOutputThread();
			playbackThread.start();
		}
		resumeTime = System.currentTimeMillis();
		if (player != null)
			if(player.wasPlaying)
				player.paused = false;
	}

	public void showWaitOverlay(){
		if(waitOverlay==null){
			getResources();
			waitOverlay = new RelativeLayout(this);
			waitOverlay.setBackgroundColor(Color.argb(225, 0, 0, 0));
			waitParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			LinearLayout waitLayout = new LinearLayout(this);

			TextView tv = new TextView(this);
			tv.setSingleLine(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.uiScale*120);
			tv.setGravity(Gravity.CENTER);
			tv.setText("Please Wait...\nShowing Advertisement");
			tv.setTextColor(Color.rgb(180, 180, 180));
			RelativeLayout.LayoutParams horizontalParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			horizontalParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			horizontalParams.addRule(RelativeLayout.CENTER_VERTICAL);
			waitOverlay.addView(tv, horizontalParams);
		}
		try {
			rootLayout.addView(waitOverlay, waitParams);
		}catch(Exception e){

		}

		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					rootLayout.removeView(waitOverlay);
				}catch (Exception e){}
			}
		}, 1000);
	}

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
				processPurchases(purchases);
			}
		}

	void processPurchases(List<Purchase> purchases){
		boolean bought = false;
		for (Purchase purchase : purchases) {
			boolean proversion = false;
			for (String product : purchase.getProducts())
				if (product.equals("proversion_obrelix")) {
					proversion = true;
					break;
				}
			if (proversion) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					bought = true;
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

							}
						});
					}
					break;
				}
				else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(instance, "Your purchase is in Pending state!", Toast.LENGTH_SHORT).show();
								}
							}
					);
				}
				break;
			}
		}
		applyPurchase(bought, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PermissionHelper.REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					handler.post(new Runnable() {
									 @Override
									 public void run() {
										 showMessage("Permission Granted :)", false);
									 }
								 }
					);

				} else {

					handler.post(new Runnable() {
									 @Override
									 public void run() {
										 showMessage("Permission Denied!", false);
									 }
								 }
					);
				}
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}

	@Override
	protected void onStop() {

		if (player != null) {
			synchronized (player.track.events) {
				player.track.events.clear();
			}

			player.running = false;
			try{
				player.join();
			}catch (Exception e){e.printStackTrace();}
			gridState.reset();
		}

		if (recording)
			stopRecording(false);
		releaseAudioTrack();
		super.onStop();
	}

	private native void setArrs(int note, double[] table, double ratio, int position);

	private native int checkErrors();

	private native void setAddedNonAdded(boolean arr[]);

	public  native void allocEngine();

	public native boolean initAllnStart(int sampleRate, int audioBufferSize, int bufferframes,int aiPlayCel, boolean bPlayCel, boolean bTrial, int[] noteMap);

	native void stopEngine();

	native void startEngine();

	private native void convertToShort(short ms[]);

	private native void setIncDec(double fadeInIncrement, double fadeOutIncrement);

	private native void setAmp(double amp);

	public native void setBassTreble(float v);

    /**
     * One selectable entry: the device, the output port to connect, and the name shown in the
     * chooser and in the connect message.
     */
    class MidiDeviceEntry
    {
        MidiDeviceInfo device;
        String name;
        MidiDeviceInfo.PortInfo port;

        public MidiDeviceEntry(String name, MidiDeviceInfo deviceInfo, MidiDeviceInfo.PortInfo portInfo)
        {
            this.name = name;
            device = deviceInfo;
            port = portInfo;
        }
    }

    class WaveTable {
        double[] table;
        int position;
        double ratio;
        int index; // note index
        int phase = 0;
        boolean enabled = false;

        public WaveTable(double[] data, int noteIndex) {
            this.index = noteIndex;
            this.table = data;
        }

        // Recomputes the sample-rate ratio for this note and replaces the table when one is given
        public void setTable(double[] data) {
            // Reads noteFrequencies[index + 12], so with 75 notes that array needs at least 87
            // entries. The ratio is samples per cycle: 44100 over 441 Hz gives 100. It is
            // recomputed even when data is null.
            double noteFreq = noteFrequencies[index + 12];
            this.ratio = sampleRate / noteFreq;
            if (data == null) {
                return;
            }
            this.table = data;
        }
    }

    // Plays back a note track loaded with loadTrack().
    class RenderThread extends Thread {
        NoteTrackFile track;
        boolean running = false;
        boolean paused = false;
        boolean displayFrozen = false;
        boolean seekPending = false;
        boolean looping = false;
        boolean wasPlaying;
        long lastSecond = -1L;
        long totalTime = 1L;
        Runnable displayUpdate = new Runnable() { // posted to UI thread by timer loop
            @Override
            public void run() {
                if (!displayFrozen) {
                    // lastSecond counts seconds; 125 shows "02:05".
                    int minutes = (int)(lastSecond / 60L);
                    int seconds = (int)(lastSecond - minutes * 60);
                    StringBuilder currentTime = new StringBuilder();
                    if (minutes < 10) {
                        currentTime.append("0").append(minutes).append(":");
                    }
                    else {
                        currentTime.append(minutes).append(":");
                    }

                    if (seconds < 10) {
                        currentTime.append("0").append(seconds);
                    }
                    else {
                        currentTime.append(seconds);
                    }

                    playbackTimeLabel.setText(currentTime.toString());
                    playbackDurationLabel.setText(timeText);

                    // The bar width follows the elapsed share. progressBarWidth 600, position 30000 and
                    // totalTime 60000 give 300.
                    int newWidth = (int)(progressBarWidth * position / totalTime);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)playbackProgressFill.getLayoutParams();
                    layoutParams.width = newWidth;
                    playbackProgressFill.requestLayout();
                }
            }
        };
        PowerManager.WakeLock wakeLock;
        final Object lock = new Object(); // protects seekTo vs run() position
        String timeText = "00:00";
        long position = 0L;
        int eventIndex;

        public boolean loadTrack(File file) {
            track = new NoteTrackFile();
            boolean result = track.load(file);
            if (result) {
                // Assumes the load left at least one event and that events run in ascending time,
                // so the last one is the latest. Playback then runs one second past it.
                totalTime = track.events.get(track.events.size() - 1).time + 1000L;
                // This closing event sits at totalTime. Its note 0 becomes -12 in run(), fails the
                // range check and only advances the index, so the track ends exactly at totalTime.
                track.events.add(new NoteTrackFile.NoteEvent(0, totalTime, false));

                // Example: totalTime 125000 ms gives 125 s, shown as "02:05".
                int totalSec = (int)(totalTime / 1000L);
                int totalMin = totalSec / 60;
                int totalRem = totalSec - totalMin * 60;
                StringBuilder durationText = new StringBuilder();
                if (totalMin < 10) {
                    durationText.append("0").append(totalMin).append(":");
                } else {
                    durationText.append(totalMin).append(":");
                }
                if (totalRem < 10) {
                    durationText.append("0").append(totalRem).append("");
                } else {
                    durationText.append(totalRem).append("");
                }
                timeText = durationText.toString();
            }
            return result;
        }

        // jump playback position to given time
        public void seekTo(long targetTime) {
            // find the event index at the target time
            int newIndex = 0;
            // Finds the first event at or after targetTime, assuming ascending times. Because of the
            // closing event, any time up to totalTime matches; past it the index stays 0.
            for (int i = 0; i < track.events.size(); i++) {
                if (track.events.get(i).time >= targetTime) {
                    newIndex = i;
                    break;
                }
            }
            // Takes lock before track.noteNumbers, the same order as run(). Clearing the list
            // drops the notes still sounding, so none stay on after the jump.
            synchronized (lock) {
                synchronized (track.noteNumbers) {
                    track.noteNumbers.clear();
                }
                position = targetTime;
                eventIndex = newIndex;
                gridState.refresh();
            }
        }

        @Override
        public void run() {
            // A previous run may have left a lock behind; it is released before a new one is made.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }
            PowerManager pm = (PowerManager) activityContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE,
                "Obrelix:MidiPlayback"
            );
            // Not reference counted, so the single release at the end frees it however often
            // acquire ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            running = true;
            eventIndex = 0;
            long lastTime = System.currentTimeMillis();
            position = 0L;
            while (running) {
                long currentTime = System.currentTimeMillis();
                if (!paused) {
                    synchronized (lock) {
                        // Wall-clock delta. While paused, lastTime still moves on at the bottom of
                        // the loop, so paused time is never added.
                        position += currentTime - lastTime;
                        if (track == null) {
                            running = false;
                            break;
                        }
                        if (eventIndex < track.events.size()) {
                            NoteTrackFile.NoteEvent event = track.events.get(eventIndex);
                            if (position >= event.time) {
                                // Track notes are stored 12 above the slot index; recording in
                                // refresh() adds the 12 back.
                                int note = event.note - 12; // -12 for lowest octave offset
                                if (note >= 0 && note < gridState.tables.length) {
                                    if (event.on) {
                                        synchronized (track.noteNumbers) {
                                            track.noteNumbers.add(Integer.valueOf(note));
                                        }
                                    } else {
                                        int idx = track.noteNumbers.indexOf(Integer.valueOf(note));
                                        if (idx >= 0) {
                                            synchronized (track.noteNumbers) {
                                                track.noteNumbers.remove(idx);
                                            }
                                        }
                                    }
                                }
                                eventIndex++;
                                gridState.refresh();
                                // handle the next due event at once
                                lastTime = currentTime;
                                continue;
                            }
                        } else {
                            // At the end, looping calls seekTo(0L) while holding lock. seekTo
                            // takes lock again, which works because Java monitors are reentrant.
                            if (!looping) {
                                running = false;
                                break;
                            }
                            // restart from the beginning
                            seekTo(0L);
                        }
                    }
                }
                // The display update is posted only when the whole second changes, not on every 4
                // ms tick.
                long currentSec = position / 1000L;
                if (lastSecond != currentSec) {
                    lastSecond = currentSec;
                    handler.post(displayUpdate);
                }
                try {
                    synchronized (this) {
                        wait(4L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastTime = currentTime;
            }
            // Clearing player stops refresh() from reading this track's notes.
            player = null;
            hideHintPanel();
            wakeLock.release();
        }
    }

    // Tracks which notes are sounding.
    // refresh() builds display[] from the touched, played-back and held notes,
    // expanded by the octave and chord settings, passes it to the native engine
    // and updates the key views.
    class GridState {
        boolean enabled;
        boolean[] active;
        boolean[] display;
        boolean[] held;
        boolean slideMode;
        boolean controlsShown = true;
        boolean bassTrebleOn;
        // Key layout shift -6..6 (pref "sc") and note-label style (pref "nt").
        int transpose;
        int noteLabelStyle;
        boolean changed;
        int modeIndex;
        int shiftIndex;
        WaveTable[] tables;

        // Gives each note a built-in table, then loads the tables from the raw resource.
        public GridState() {
            enabled = false;
            slideMode = false;
            changed = false;
            modeIndex = 0;
            shiftIndex = 0;
            tables = new WaveTable[75];
            active = new boolean[75];
            display = new boolean[75];
            held = new boolean[75];

            double[][] tableInputs = {
                LowFilterTables.lowFilterTableA,
                LowFilterTables.lowFilterTableB,
                LowFilterTables.lowFilterTableC,
                LowFilterTables.lowFilterTableD,
                LowFilterTables.lowFilterTableE,
                LowFilterTables.lowFilterTableF,
                LowFilterTables.lowFilterTableG,
                LowFilterTables.lowFilterTableH,
                LowFilterTables.lowFilterTableI,
                LowFilterTables.lowFilterTableJ,
                LowFilterTables.lowFilterTableK,
                LowFilterTables.lowFilterTableL,
                MidFilterTables.midFilterTableA,
                MidFilterTables.midFilterTableB,
                MidFilterTables.midFilterTableC,
                MidFilterTables.midFilterTableD,
                MidFilterTables.midFilterTableE,
                MidFilterTables.midFilterTableF,
                MidFilterTables.midFilterTableG,
                MidFilterTables.midFilterTableH,
                MidFilterTables.midFilterTableI,
                MidFilterTables.midFilterTableJ,
                MidFilterTables.midFilterTableK,
                MidFilterTables.midFilterTableL,
                FilterTables.filterTableA,
                FilterTables.filterTableB,
                FilterTables.filterTableC,
                FilterTables.filterTableD,
                FilterTables.filterTableE,
                FilterTables.filterTableF,
                FilterTables.filterTableG,
                FilterTables.filterTableH,
                FilterTables.filterTableI,
                FilterTables.filterTableJ,
                FilterTables.filterTableK,
                FilterTables.filterTableL,
                ShortFilterTables.shortFilterTableA,
                ShortFilterTables.shortFilterTableB,
                ShortFilterTables.shortFilterTableC,
                ShortFilterTables.shortFilterTableD,
                ShortFilterTables.shortFilterTableE,
                ShortFilterTables.shortFilterTableF
            };

            int noteIndex = 0;
            while (noteIndex < tables.length) {
                // The 75 notes share 42 built-in tables cyclically; note 50 gets tableInputs[8].
                tables[noteIndex] = new WaveTable(tableInputs[noteIndex % 42], noteIndex);
                noteIndex++;
            }
            // Runs after the built-ins are assigned so that slots named in the resource replace
            // them.
            loadWaveTables();
        }

        // Reads doubles from the raw resource: a negative note marker starts a table,
        // a value below -1 ends it, and each finished table is handed to the native engine.
        private void loadWaveTables() {
            InputStream is = null;
            try {
                is = getResources().openRawResource(SingleResourceId.waveTables);
                ArrayList<Double> frameBuffer = new ArrayList<>();
                frameBuffer.ensureCapacity(5750);
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8192);
                byte[] buffer = new byte[8192];
                int tableNote = -1;
                boolean moreData = true;
                while (moreData) {
                    int bytesRead = is.read(buffer);
                    ((Buffer) byteBuffer).position(0);
                    byteBuffer.put(buffer);
                    ((Buffer) byteBuffer).position(0);
                    // Doubles are read big-endian, ByteBuffer's default order. A read of -1, or of
                    // fewer than 8 bytes, gives doubleCount 0 and ends the loop.
                    int doubleCount = bytesRead / 8;
                    if (doubleCount > 0) {
                        DoubleBuffer doubleBuffer = byteBuffer.asDoubleBuffer();
                        for (int i = 0; i < doubleCount; i++) {
                            if (tableNote < 0) {
                                // A header double holds the note number times -1/10000. For
                                // example -0.0060 rounds to note 60, which lands in slot 48.
                                tableNote = (int) Math.round(doubleBuffer.get() * -10000.0);
                                frameBuffer.clear();
                            } else {
                                double sample = doubleBuffer.get();
                                // Any value below -1.0 closes the current table. An empty table is
                                // dropped, and the next double is read as a header.
                                if (sample < -1.0) {
                                    if (frameBuffer.size() > 0) {
                                        double[] data = new double[frameBuffer.size()];
                                        int index = 0;
                                        for (Double value : frameBuffer) {
                                            data[index] = value;
                                            index++;
                                        }
                                        int slotIndex = tableNote - 12;
                                        // Notes outside 12..86 are skipped, so that slot keeps its
                                        // built-in table.
                                        if (slotIndex >= 0 && slotIndex < this.tables.length) {
                                            WaveTable wave = this.tables[slotIndex];
                                            wave.setTable(data);
                                            setArrs(tableNote, wave.table, wave.ratio, wave.position);
                                            // After setArrs the WaveTable no longer holds the
                                            // loaded samples.
                                            wave.table = null;
                                        }
                                    }
                                    tableNote = -1;
                                } else {
                                    frameBuffer.add(sample);
                                }
                            }
                        }
                    }
                    moreData = doubleCount != 0;
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }

        // Releases every touched and held note, so nothing keeps sounding.
        void reset() {
            Arrays.fill(active, false);
            Arrays.fill(held, false);
            refresh();
        }

        public void refresh() {
            // Expansions made under optionsActive go into a copy of active, so a later refresh (a MIDI
            // or played-back note while a key is touched) does not expand them again.
            boolean[] active = this.active.clone();
            if (optionsActive) {
                if (couplerMode > 0) {
                    if (couplerMode == 1) {
                        // mode 1: add the octave below
                        for (int i = 0; i < active.length; i++) {
                            if (active[i]) {
                                int below = i - 12;
                                if (below >= 0) {
                                    active[below] = true;
                                }
                            }
                        }
                    } else if (couplerMode == 2) {
                        // mode 2: add the octave above
                        for (int i = active.length - 1; i >= 0; i--) {
                            if (active[i]) {
                                int above = i + 12;
                                if (above < active.length) {
                                    active[above] = true;
                                }
                            }
                        }
                    } else if (couplerMode == 3) {
                        // mode 3: add the octaves above and below
                        boolean[] snapshot = active.clone();
                        for (int i = 0; i < active.length; i++) {
                            if (snapshot[i]) {
                                int below = i - 12;
                                if (below >= 0) {
                                    active[below] = true;
                                }
                                int above = i + 12;
                                if (above < active.length) {
                                    active[above] = true;
                                }
                            }
                        }
                    }
                }
                if (chordEnabled) {
                    int[] styleTable = getStyleTable();
                    // The snapshot keeps added chord notes from being expanded again.
                    boolean[] snapshot = active.clone();
                    for (int i = 0; i < active.length; i++) {
                        if (snapshot[i]) {
                            for (int interval : styleTable) {
                                int neighbor = i + interval;
                                if (interval > 0) {
                                    if (neighbor < active.length) active[neighbor] = true;
                                } else {
                                    if (neighbor >= 0) active[neighbor] = true;
                                }
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < active.length; i++) {
                display[i] = active[i];
            }
            // Played-back notes are shown without octave or chord expansion.
            RenderThread current = player;
            if (current != null && current.track.noteNumbers.size() > 0) {
                synchronized (current.track.noteNumbers) {
                    for (int i = 0; i < current.track.noteNumbers.size(); i++) {
                        int n = current.track.noteNumbers.get(i);
                        if (n >= 0 && n < display.length) display[n] = true;
                    }
                }
            }
            if (deviceReady) {
                // Held notes are shown as they are when optionsActive is off, or when no octave mode
                // and no chord are set. Otherwise their expansions go only into display.
                if (!optionsActive || (couplerMode <= 0 && chordEnabled == false)) {
                    for (int i = 0; i < active.length; i++) {
                        if (held[i]) display[i] = true;
                    }
                } else {
                    if (couplerMode > 0) {
                        if (couplerMode == 1) {
                            for (int i = 0; i < active.length; i++) {
                                if (held[i]) {
                                    display[i] = true;
                                    int below = i - 12;
                                    if (below >= 0) display[below] = true;
                                }
                            }
                        } else if (couplerMode == 2) {
                            for (int i = active.length - 1; i >= 0; i--) {
                                if (held[i]) {
                                    display[i] = true;
                                    int above = i + 12;
                                    if (above < display.length) display[above] = true;
                                }
                            }
                        } else if (couplerMode == 3) {
                            for (int i = 0; i < active.length; i++) {
                                if (held[i]) {
                                    display[i] = true;
                                    int below = i - 12;
                                    if (below >= 0) display[below] = true;
                                    int above = i + 12;
                                    if (above < display.length) display[above] = true;
                                }
                            }
                        }
                    }
                    // chord on: add the chord intervals around each held note
                    if (chordEnabled) {
                        int[] styleTable = getStyleTable();
                        for (int i = 0; i < active.length; i++) {
                            if (held[i]) {
                                display[i] = true;
                                for (int interval : styleTable) {
                                    int neighbor = i + interval;
                                    if (interval > 0) {
                                        if (neighbor < display.length) display[neighbor] = true;
                                    } else {
                                        if (neighbor >= 0) display[neighbor] = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            setAddedNonAdded(display);
            // The runnable reads display when it runs, not a copy. keyViews needs at least 75
            // entries.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < display.length; i++) {
                        keyViews[i].setHighlighted(display[i]);
                    }
                }
            });
            if (recording) {
                try {
                    // Every refresh marks which open recorded notes are still shown. Notes no
                    // longer shown are written out and removed.
                    for (int i = 0; i < recorder.noteNumbers.size(); i++) {
                        recorder.pending.set(i, false);
                    }
                    long recordTime = System.currentTimeMillis();
                    for (int i = 0; i < display.length; i++) {
                        if (display[i]) {
                            int idx = recorder.noteNumbers.indexOf(i);
                            if (idx >= 0) {
                                recorder.pending.set(idx, true);
                            } else {
                                recorder.noteNumbers.add(i);
                                recorder.noteTimes.add(recordTime);
                                recorder.pending.add(true);
                            }
                        }
                    }
                    for (int j = 0; j < recorder.noteNumbers.size(); j++) {
                        if (!recorder.pending.get(j)) {
                            // The note is stored +12, undoing the -12 of playback. Start and end
                            // times are relative to recordStartTime.
                            recorder.addNote(
                                recorder.noteNumbers.get(j) + 12,
                                recorder.noteTimes.get(j) - recordStartTime,
                                recordTime - recordStartTime
                            );
                            recorder.noteNumbers.remove(j);
                            recorder.noteTimes.remove(j);
                            recorder.pending.remove(j);
                            // Steps back so the entry shifted into slot j is not skipped.
                            j--;
                        }
                    }
                } catch (Exception ex) {
                    // recording state issue ignored
                }
            }
        }
    }

    private class KeyView extends RelativeLayout {
        int gridPos = -1;
        int noteIndex = -1;
        TextView label;
        Bitmap normalBitmap;
        Bitmap pressedBitmap;
        private boolean pressed = false;
        ImageView imageView;
        float startX;
        float endX;

        public KeyView(Context context, Bitmap normalBitmap, Bitmap pressedBitmap) {
            super(context);
            this.imageView = new ImageView(context);
            this.normalBitmap = normalBitmap;
            this.pressedBitmap = pressedBitmap;
            setImage(normalBitmap);
            addView(this.imageView, MATCH_PARENT, MATCH_PARENT);
            this.label = new TextView(context);
            this.label.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // The label sits at the bottom centre.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(this.label, lp);
        }

        public void setImage(Bitmap bitmap) {
            this.imageView.setImageBitmap(bitmap);
        }

        public void setBitmaps(Bitmap normal, Bitmap pressed) {
            this.normalBitmap = normal;
            this.pressedBitmap = pressed;
            setImage(this.pressed ? this.pressedBitmap : this.normalBitmap);
        }

        public void setHighlighted(boolean highlighted) {
            // The image is swapped only when the state changes.
            if (highlighted != this.pressed) {
                setImage(highlighted ? this.pressedBitmap : this.normalBitmap);
            }
            this.pressed = highlighted;
        }

        public void setScaleType(ImageView.ScaleType scaleType) {
            this.imageView.setScaleType(scaleType);
        }

        public void applyLayout(boolean isBlack, int keyWidth) {
            if (isBlack) {
                this.label.setTextColor(Color.rgb(232, 237, 240));
                // Sizes are in pixels. A keyWidth of 200 gives 49.8 px text and 116 px
                // bottom padding.
                this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyWidth * 0.249f);
                this.label.setPadding(0, 0, 0, (int)(keyWidth * 0.58f));
            } else {
                this.label.setTextColor(Color.BLACK);
                this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyWidth * 0.25f);
                this.label.setPadding(0, 0, 0, (int)(keyWidth * 0.11f));
            }
        }
    }

	class AudioOutputThread extends Thread {
		boolean running = true;
		public AudioOutputThread() {
			System.out.println("JAI SAI RAM");
		}
		public void run()  {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			final short[ ] samples = new short[bufferFrames*2];
	        final short[ ] silentSamples = new short[bufferFrames*2];

	        for(int i = 0; i < silentSamples.length; ++i) silentSamples[i] = 0;

	        // Without an initialized track, the thread returns before entering the loop.
	        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)	return;
	        if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) audioTrack.play();

			// A block is rendered and written only when checkErrors() returns a positive count.
			// Otherwise, outside low-latency mode, a silent block keeps the track supplied. In
			// low-latency mode nothing is written in that case and the loop polls again at once.
			while(running) {
				if (checkErrors() > 0) {
					convertToShort(samples);
					if (audioTrack != null) {
						audioTrack.write(samples, 0, samples.length);
					}
				} else if (!playing) {
					if (audioTrack != null) {
						audioTrack.write(silentSamples, 0, silentSamples.length);
					}
                }
	        }
		}
	}

	public static class KeyBitmapHolder {
		private Bitmap bitmap;
		private Resources resources;
		final int resourceId;

		KeyBitmapHolder(Resources resources, int resourceId) {
			this.resources = resources;
			this.resourceId = resourceId;
			BitmapFactory.Options options;
			(options = new BitmapFactory.Options()).inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resourceId, options);
			this.width = options.outWidth;
			this.height = options.outHeight;
		}
		public Bitmap getBitmap() {
			if(bitmap == null) {
				// The size is scaled by SAI.uiScale, so 200 px at 0.5 gives 100 px. The result
				// is cached, so later scale changes have no effect.
				int width = (int)(this.width*SAI.uiScale);
				int height = (int)(this.height*SAI.uiScale);
				bitmap = decodeSampled(width, height);
				if(bitmap != null) bitmap = SAI.scaleBitmap(bitmap, width, height, true, true, true, 0);
			}
			return bitmap;
		}
		final int width, height;

		public Bitmap decodeSampled(int width, int height) {
			int sampleSize;
			if(bitmap == null) {
				// Sources under 2 pixels on either side are not decoded and return null. Once a
				// bitmap is cached, later requested sizes are ignored.
				if(this.width < 2 || this.height < 2) return null;
				// whole-number downsampling factor that still covers the requested size
				if(height < 1) {
					// In this branch only the width limits the factor; a width of zero or less
					// gives 0, which the clamp below lifts to 1. The divisions are integer, so 400
					// / 100 gives 4.
					sampleSize = width <= 0 ? 0 : (int)Math.floor(this.width/width);
				} else {
					// With both sizes given, the smaller ratio wins, so the decoded image is never
					// smaller than the target on either side. For example, 400x300 to 100x100
					// gives min(4, 3) = 3.
					sampleSize = (int)(width < 1 ? Math.floor(this.height/height) : Math.floor(Math.min(this.width/width, this.height/height)));
				}
				if(sampleSize < 1) sampleSize = 1;
				BitmapFactory.Options options;
				(options = new BitmapFactory.Options()).inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The decoder may round this down to a power of two; getBitmap resizes to
				// the exact size afterwards.
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeResource(this.resources, resourceId, options);
			}
			return bitmap;
		}
	}

	class ToggleView extends LinearLayout {
		CompoundButton.OnCheckedChangeListener listener = null;
		ImageView stateIcon, image;
		TextView label;
		private boolean checked = true;

		public ToggleView(Context context, int padding, String label, Bitmap iconBitmap) {
			super(context);
			this.stateIcon = new ImageView(context);
			this.image = new ImageView(context);
			(this.label = new TextView(context)).setPadding((padding / 2), 0, 0, 0);
			this.label.setTextColor(Color.WHITE);
			setLabel(label);
			setPadding(0, padding, padding, padding);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			// checked starts true, so this call changes state and sets the unchecked icon;
			// setChecked only touches the icon when the state changes.
			setChecked(false);

			this.image.setImageBitmap(iconBitmap);
			addView(stateIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(this.image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(this.label, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						CompoundButton.OnCheckedChangeListener checkedListener = ToggleView.this.listener;
						if (checkedListener != null) {
							// This reports the current state, not a toggled one; the listener
							// decides whether to call toggle(). The CompoundButton argument is
							// always null.
							checkedListener.onCheckedChanged(null, checked);
						}
					}
					return true;
				}
			});
		}

		boolean isChecked() {
			return checked;
		}

		void setChecked(boolean newChecked) {
			if (this.checked != newChecked) {
				if (newChecked) {
					// This reads the cached bitmap field directly, so lowerPanel and upperPanel
					// must have been decoded through getBitmap first, or the icon is
					// cleared.
					this.stateIcon.setImageBitmap(ObrelixActivity.this.lowerPanel.bitmap);
				} else {
					this.stateIcon.setImageBitmap(ObrelixActivity.this.upperPanel.bitmap);
				}
				this.checked = newChecked;
			}
		}

		void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener newListener) {
			listener = newListener;
		}

		void setLabel(String label) {
			this.label.setText(label);
		}

		void toggle() {
			setChecked(!this.checked);
		}
	}

	class FileListAdapter extends BaseAdapter {

		 ArrayList files;

		 public FileListAdapter(ArrayList files) {
			this.files = files;
		}

		 public int getCount() {
			return this.files.size();
		}

		 public Object getItem(int index) {
			// Items are their own positions; rows read the File from the list directly.
			return Integer.valueOf(index);
		}

		 public long getItemId(int index) {
			return index;
		}

		class FileItemView extends LinearLayout {
			File file;
			PressImageView button;
			LinearLayout row;
			TextView nameView;
			int index = 0;
			View.OnTouchListener rowTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							FileItemView.this.setHighlighted(true);
							break;
						}
						case MotionEvent.ACTION_UP: {
							if (ObrelixActivity.this.player != null) {
								// The old player is drained under the queue's lock, stopped and
								// joined before a new one starts, so at most one RenderThread
								// plays from here.
								synchronized (ObrelixActivity.this.player.track.events) {
									ObrelixActivity.this.player.track.events.clear();
								}
								ObrelixActivity.this.player.running = false;
								try {
									ObrelixActivity.this.player.join();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Cleared before loading, so a file that fails to load leaves no
							// player behind.
							ObrelixActivity.this.player = null;
							RenderThread newPlayer;
							if ((newPlayer = new RenderThread()).loadTrack(FileItemView.this.file)) {
								newPlayer.start();
								ObrelixActivity.this.player = newPlayer;
								ObrelixActivity.this.showMessage("Started Playback", false);
								ObrelixActivity.this.processPending();
								ObrelixActivity.this.updatePressState();
							}
						}
						// There is no break above, so ACTION_UP falls through here and clears the
						// highlight, as ACTION_CANCEL does.
						case MotionEvent.ACTION_CANCEL: {
							FileItemView.this.setHighlighted(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			};

			public void bind(int rowIndex, File rowFile) {
				this.index = rowIndex;
				this.file = rowFile;
				this.nameView.setText(rowFile.getName());
				setHighlighted(false);
			}

			public FileItemView(Context context) {
				super(context);
				(this.row = new LinearLayout(context)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				this.row.setOrientation(LinearLayout.HORIZONTAL);
				addView(this.row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				this.button = new PressImageView(context, normalImage.getBitmap(), highlightImage.getBitmap());
				this.nameView = new TextView(context);
				SAI.limitLines(this.nameView, rtl);
				this.nameView.setGravity(Gravity.LEFT);
				this.nameView.setTextColor(Color.WHITE);
				this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordingNameTextSize);
				this.nameView.setPadding(recordingNamePadding, 0, 0, 0);
				this.nameView.setHorizontalFadingEdgeEnabled(true);
				// The name takes the row width left over after the delete button.
				// normalImage.bitmap was set by the getBitmap call above.
				this.row.addView(this.nameView, recordingsListWidth-normalImage.bitmap.getWidth(), LayoutParams.WRAP_CONTENT);
				this.row.addView(this.button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				setOnTouchListener(rowTouchListener);
				this.button.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								FileItemView.this.button.setPress(true);
								break;
							}
							case MotionEvent.ACTION_UP: {
								// The delete prompt opens only if the finger is released inside
								// the button.
								if (SAI.isInside(view, event)) {
									(new ConfirmDialog().setMessage(FileItemView.this.getResources().getString(SmallResourceIds.deletePrompt)+" "+FileItemView.this.file.getName()+"?")).setCallback(new ConfirmCallback() {
										@Override
										public void onConfirm() {
											FileItemView.this.file.delete();
											// The list is rebuilt from a fresh file listing rather
											// than by removing one row.
											ObrelixActivity.this.listView.setAdapter(ObrelixActivity.this.new FileListAdapter(listMidiFiles()));
										}
										@Override
										public void onCancel() {}
									}).show();
								}
							}
							// ACTION_UP falls through here as well, releasing the pressed look
							// whether or not the touch ended inside.
							case MotionEvent.ACTION_CANCEL: {
								FileItemView.this.button.setPress(false);
							}
							default: {
								break;
							}
						}
						return true;
					}
				});
			}

			public void setHighlighted(boolean highlighted) {
				if (highlighted) {
					row.setBackgroundColor(Color.argb(0x80, 0xff, 0xff, 0xff));
					requestLayout();
				} else {
					row.setBackgroundColor(Color.TRANSPARENT);
					requestLayout();
				}
			}
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			// Recycled rows are rebound. Every row gets the fixed listItemHeight.
			FileItemView view = convertView == null ? new FileItemView(ObrelixActivity.instance) : (FileItemView) convertView;
			view.bind(index, (File) this.files.get(index));
			view.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, ObrelixActivity.this.listItemHeight));
			return view;
		}
	}

	abstract class ConfirmCallback {
		 public abstract void onCancel();
		 public abstract void onConfirm();

		Object tag;

		public ConfirmCallback setTag(Object tag_) {
			tag = tag_;
			return this;
		}
	}

	class ConfirmDialog {
		private ConfirmCallback callback;
		LinearLayout overlay, card, column, content;
		RelativeLayout imageRow;
		PressImageView confirmButton, cancelButton;
		TextView messageView;

		private void build(int widthLimit) {
			Resources resources = ObrelixActivity.this.getResources();

			// The dialog bitmaps are loaded once and shared by every later dialog.
			if(dialogBackgroundSprite == null) {
				dialogBackgroundSprite = new KeyBitmapHolder(resources, ResourceIds.dialogBackground);

				dialogButtonBarSprite = new KeyBitmapHolder(resources, ResourceIds.dialogButtonBar);

				dialogOkSprite = new KeyBitmapHolder(resources, ResourceIds.dialogOk);
				dialogOkPressedSprite = new KeyBitmapHolder(resources, ResourceIds.dialogOkPressed);
				dialogCancelSprite = new KeyBitmapHolder(resources, ResourceIds.dialogCancel);
				dialogCancelPressedSprite = new KeyBitmapHolder(resources, ResourceIds.dialogCancelPressed);

				SAI.batch.addBitmaps(
				dialogBackgroundSprite.getBitmap(), dialogButtonBarSprite.getBitmap());
			}

			NinePatchDrawable cardBackground = new NinePatchBuilder(resources, dialogBackgroundSprite.getBitmap())
					.addCenteredStretchX(1)
					.addCenteredStretchY(1).toDrawable();

			NinePatchDrawable buttonBarBackground = new NinePatchBuilder(resources, dialogButtonBarSprite.getBitmap())
					.addCenteredStretchX(1).addStretchY(0, 1).addStretchY(dialogButtonBarSprite.bitmap.getHeight() - 1, 1).toDrawable();

			final int contentWidth = (int)(widthLimit*SAI.uiScale);
			int padding = (int)(85 * SAI.uiScale);
			int halfButtonHeight = (dialogOkSprite.getBitmap().getHeight()/2);
			int topPadding = (int)(SAI.uiScale*85);
			 if(topPadding < halfButtonHeight) {
				 topPadding = halfButtonHeight;
			 }
			// Top padding is the larger of 85 scaled units and half the button height. Bottom
			// padding is that top padding minus the half-height. At scale 1 with 120 px buttons
			// this gives top 85 and bottom 25; with 200 px buttons, top 100 and bottom 0.
			final int contentBottomPadding = topPadding-halfButtonHeight;

			final int imagePadding = (int)(SAI.uiScale*63);
			overlay = new LinearLayout(ObrelixActivity.instance);
			overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
			card = new LinearLayout(ObrelixActivity.instance);
			overlay.addView(card, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			column = new LinearLayout(ObrelixActivity.instance);
			column.setOrientation(LinearLayout.VERTICAL);
			card.addView(column, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			content = new LinearLayout(ObrelixActivity.instance);
			content.setOrientation(LinearLayout.VERTICAL);
			SAI.applyBackground(content, cardBackground);
			content.setPadding(padding, topPadding, padding, contentBottomPadding);
			column.addView(content, new RelativeLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			imageRow = new RelativeLayout(ObrelixActivity.instance);
			SAI.applyBackground(imageRow, buttonBarBackground);
			confirmButton = new PressImageView(ObrelixActivity.instance, dialogOkSprite.getBitmap(), dialogOkPressedSprite.getBitmap());
			cancelButton = new PressImageView(ObrelixActivity.instance, dialogCancelSprite.getBitmap(), dialogCancelPressedSprite.getBitmap());
			RelativeLayout.LayoutParams confirmParams;
			(confirmParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)).leftMargin = imagePadding;
			confirmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams cancelParams;
			(cancelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)).rightMargin = imagePadding;
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			column.addView(imageRow, new LinearLayout.LayoutParams(contentWidth, dialogOkSprite.getBitmap().getHeight()));
			imageRow.addView(confirmButton, confirmParams);
			imageRow.addView(cancelButton, cancelParams);

			messageView = new TextView(ObrelixActivity.instance);
			messageView.setTextColor(Color.WHITE);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * SAI.uiScale);
			messageView.setGravity(Gravity.CENTER);
			// Hidden until setMessage gives it text.
			messageView.setVisibility(View.GONE);
			content.addView(messageView, MATCH_PARENT, WRAP_CONTENT);

			confirmButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							confirmButton.setPress(true);
							break;
						}
						case MotionEvent.ACTION_UP: {
							if (SAI.isInside(view, motionEvent)) {
								if (callback != null) {
									callback.onConfirm();
								}
								processPending();
							}
						}
						case MotionEvent.ACTION_CANCEL: {
							confirmButton.setPress(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			});
			cancelButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							cancelButton.setPress(true);
							break;
						}
						case MotionEvent.ACTION_UP: {
							if(SAI.isInside(view, motionEvent)) {
								if(callback != null) callback.onCancel();
								processPending();
							}
						}
						case MotionEvent.ACTION_CANCEL: {
							cancelButton.setPress(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			});
			card.setGravity(Gravity.CENTER);
		}

		ConfirmDialog(int widthLimit) {
			build(widthLimit);
		}

		ConfirmDialog() {
			build(950);
		}

		ConfirmDialog addContent(View view) {
			if(view != null) {
				content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// messageView was added first, so extra content sits under the message with this
				// gap.
				messageView.setPadding(0, 0, 0, (int)(SAI.uiScale*30));
			}
			return this;
		}


		ConfirmDialog setCallback(ConfirmCallback callback_) {
			callback = callback_;
			return this;
		}

		ConfirmDialog setMessage(String message) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
			return this;
		}

		ConfirmDialog show() {
			AlphaAnimation fadeIn;
			(fadeIn = new AlphaAnimation(0.0f, 1.0f)).setDuration(350L);
			overlay.startAnimation(fadeIn);
			float scale = 0.5f;
			ScaleAnimation zoomIn;
			(zoomIn = new ScaleAnimation(scale, 1.0f, scale, 1.0f, ObrelixActivity.this.screenWidth/2, ObrelixActivity.this.screenHeight/2)).setDuration(350L);
			zoomIn.setInterpolator(new PowerOutInterpolator());
			card.startAnimation(zoomIn);
			rootLayout.addView(overlay, new RelativeLayout.LayoutParams(ObrelixActivity.this.screenWidth, MATCH_PARENT));
			// The column swallows touches, so only taps outside the card reach the overlay.
			column.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			overlay.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					// A release outside the card runs pending tasks, the same as pressing a
					// button.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						processPending();
					}
					return true;
				}
			});
			// This queued close step fades the overlay and shrinks the card to 0.9 over 250 ms.
			// When the animation ends, it detaches the overlay and empties the content.
			pendingTasks.add(new Countdown(){
				@Override
				public boolean isFinished() {
					AlphaAnimation fadeOut;
					(fadeOut = new AlphaAnimation(1.0f, 0.0f)).setDuration(250L);
					overlay.startAnimation(fadeOut);
					float scale = 0.9f;
					ScaleAnimation shrink;
					(shrink = new ScaleAnimation(1.0f, scale, 1.0f, scale, ObrelixActivity.this.screenWidth/2, ObrelixActivity.this.screenHeight/2)).setDuration(250L);
					shrink.setInterpolator(new PowerOutInterpolator());
					shrink.setAnimationListener(new SAI.AnimationAdapter() {
						public void onAnimationEnd(Animation animation) {
							content.removeAllViews();
							outerActivity().rootLayout.removeView(overlay);
						}
					});
					card.startAnimation(shrink);
					Countdown.start(250L);
					return true;
				}
			});
			return this;
		}

		final ObrelixActivity outerActivity() {
			return ObrelixActivity.this;
		}
	}
}
