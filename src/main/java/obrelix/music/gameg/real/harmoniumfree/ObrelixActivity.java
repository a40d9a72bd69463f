package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import midi.NoteReceiver;
import res.Styles;
import app.ui.Countdown;
import app.ui.DialogBuilder;
import app.ui.ItemHeightListView;
import app.ui.PowerInInterpolator;
import app.ui.PowerOutInterpolator;
import app.ui.RotatableImageView;
import app.ui.SingletonLists;

/**
 * Main keyboard screen. It holds the chord, scale, hold and coupler modes that feed the status
 * line, and the billing and interstitial ad state. It receives purchase results as the
 * PurchasesUpdatedListener.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    public static boolean enabledFlag = true;
    static AudioTrack audioTrack;
    static int sampleRate = 44100;
    static boolean playing = true;
    /**
     * At the 44100 Hz sample rate, 240 frames is about 5.4 ms of audio per buffer.
     */
    private static int bufferFrames = 240;
    public static int selectedIndex = -1;
    static AudioOutputThread playbackThread;
    static ObrelixActivity instance;
    public static boolean announceConnect;
    KeyBitmapHolder2 bitmap1;
    PressImageView pressButton1;
    KeyboardController keyboardController;
    KeyBitmapHolder2 backgroundTile;
    PressImageView pressButton2;
    EditText recordingNameField;
    LinearLayout linearLayout1;
    RelativeLayout relativeLayout1;
    KeyBitmapHolder2 bitmap2;
    PressImageView pressButton3;
    ToggleView toggle1;
    RelativeLayout.LayoutParams layoutParams1;
    KeyBitmapHolder2 bitmap3;
    PressImageView pressButton4;
    LinearLayout linearLayout2;
    ToggleView toggle2;
    MidiManager midiManager;
    KeyBitmapHolder2 bitmap4;
    PressImageView pressButton5;
    AdView adView;
    ToggleView chordSwitch;
    NoteReceiver midiReceiver;
    KeyBitmapHolder2 bitmap5;
    LinearLayout linearLayout3;
    ToggleView scaleSwitch;
    ImageView imageView1;
    KeyBitmapHolder2 bitmap6;
    LinearLayout linearLayout4;
    RelativeLayout relativeLayout2;
    ImageView imageView2;
    KeyBitmapHolder2 bitmap7;
    LinearLayout linearLayout5;
    PanelView panel1;
    ImageView imageView3;
    KeyBitmapHolder2 bitmap8;
    LinearLayout linearLayout6;
    PanelView panel2;
    ImageView imageView4;
    KeyBitmapHolder2 bitmap9;
    LinearLayout linearLayout7;
    RelativeLayout.LayoutParams layoutParams2;
    ImageView modeOnIcon;
    KeyBitmapHolder2 bitmap10;
    LinearLayout linearLayout8;
    ImageView modeOffIcon;
    KeyBitmapHolder2 bitmap11;
    LinearLayout linearLayout9;
    KeyBitmapHolder2 bitmap12;
    LinearLayout mainView;
    KeyBitmapHolder2 bitmap13;
    LinearLayout linearLayout10;
    KeyBitmapHolder2 bitmap14;
    LinearLayout linearLayout11;
    KeyBitmapHolder2 bitmap15;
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
    PressImageView modeButton;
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
    KeyBitmapHolder2 bitmap16;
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
    KeyBitmapHolder2 bitmap17;
    ImageView imageView14;
    LinearLayout linearLayout18;
    KeyBitmapHolder2 bitmap18;
    int intValue16;
    ItemHeightListView recordingsList;
    KeyBitmapHolder2 bitmap19;
    int intValue17;
    int intValue18;
    KeyBitmapHolder2 bitmap20;
    int intValue19;
    SAI application;
    KeyBitmapHolder2 bitmap21;
    int intValue20;
    KeyBitmapHolder2 bitmap22;
    KeyBitmapHolder2 bitmap23;
    KeyBitmapHolder2 bitmap24;
    int intValue21;
    KeyBitmapHolder2 bitmap25;
    KeyBitmapHolder2 bitmap26;
    KeyBitmapHolder2 bitmap27;
    float floatValue6;
    RelativeLayout rootLayout;
    KeyBitmapHolder2 bitmap28;
    KeyBitmapHolder2 bitmap29;
    KeyBitmapHolder2 bitmap30;
    String[] keyNames;
    KeyBitmapHolder2 bitmap31;
    double[] doubleValues;
    KeyBitmapHolder2 bitmap32;
    KeyBitmapHolder2 bitmap33;
    KeyBitmapHolder2 bitmap34;
    KeyBitmapHolder2 bitmap35;
    KeyBitmapHolder2 bitmap36;
    KeyBitmapHolder2 bitmap37;
    KeyBitmapHolder2 bitmap38;
    KeyBitmapHolder2 bitmap39;
    KeyBitmapHolder2 bitmap40;
    KeyBitmapHolder2 bitmap41;
    KeyBitmapHolder2 bitmap42;
    KeyBitmapHolder2 bitmap43;
    KeyBitmapHolder2 bitmap44;
    int intValue22;
    TouchTracker tracker;
    KeyBitmapHolder2 bitmap45;
    KeyBitmapHolder2 bitmap46;
    KeyBitmapHolder2 bitmap47;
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
    Context appContext2;
    int intValue28;
    PressImageView pressButton10;
    int intValue29;
    RelativeLayout relativeLayout10;
    PressImageView pressButton11;
    int intValue30;
    RelativeLayout.LayoutParams layoutParams4;
    PressImageView pressButton12;
    KeyBitmapHolder2 bitmap48;
    PressImageView pressButton13;
    long longValue1;
    KeyBitmapHolder2 bitmap49;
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
    int lastTick = 0;
    long lastConnectTime = 0L;
    boolean announceConnectLocal = true;
    boolean deviceReady = false;
    ArrayList devices = new ArrayList<>();
    MidiDevice openDevice = null;
    MidiManager.DeviceCallback deviceCallback = null;
    float lastPressTime = 0.0F;
    float volume = 0.9F;
    int moving = 0;
    boolean layoutChanged = false;
    boolean touchPending = false;
    boolean initialized = false;
    /**
     * keyViews is sized from the same 75 as maxKeys, so a key index must stay in 0..74.
     */
    final int keyCount;
    final int maxKeys;
    int lastGridKey;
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
    private boolean modeFlag;
    int activeCount;
    private boolean holdEnabled;
    private int[] pointerNoteIndexArray;
    private ArrayList heldNoteList;
    boolean chordEnabled;
    int lastKey;
    boolean hasBlockedKeys;
    int chordOffset;
    LinearLayout controlPanel;
    ImageView cursorView;
    float endScale;
    int bounceDelay;
    int effectDuration;
    int scrollOffsetX;
    boolean hideScheduled;
    Runnable hideRunnable;
    LinearLayout dialogPanel;
    HashMap touchPointers;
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
        lastGridKey = -200;
        lock = new Object();
        keyViews = new KeyView[75];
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
        interstitialState = 0;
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
        // Only six names, matching the first six shapes above. lastKey comes from the index picked
        // in this list, so it stays in 0..5.
        chordNames = new String[]{"Major", "Minor", "Diminished", "Augmented", "Suspended 4ths", "Suspended 2nds"};
        majorScale = new int[]{0, 2, 4, 5, 7, 9, 11};
        minorScale = new int[]{0, 2, 3, 5, 7, 8, 10};
        pentatonicScale = new int[]{0, 3, 5, 7};
        modeFlag = false;
        activeCount = 0;
        holdEnabled = false;
        // One slot per pointer id, for up to ten pointers. -1 means the pointer holds no note.
        pointerNoteIndexArray = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        heldNoteList = new ArrayList<>();
        chordEnabled = false;
        lastKey = 0;
        hasBlockedKeys = false;
        chordOffset = 0;
        controlPanel = null;
        cursorView = null;
        endScale = 2.0F;
        bounceDelay = 200;
        effectDuration = 250;
        scrollOffsetX = 0;
        hideScheduled = false;
        // Refreshes the banner first, then asks for an interstitial. loadInterstitial ignores the
        // request while one is loading or loaded, or while inside the time gate.
        hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ObrelixActivity.this.refreshAdBanner();
                ObrelixActivity.this.loadInterstitial();
            }
        };
        dialogPanel = null;
        touchPointers = new HashMap<>();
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
            DialogBuilder dialog = new DialogBuilder(appContext2, Styles.dialogTheme);
            dialog.setItems(chordNames, (dialogInterface, which) -> {
                chordEnabled = true;
                lastKey = which;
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
        if (!hasBlockedKeys)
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

            DialogBuilder dialog = new DialogBuilder(appContext2, Styles.dialogTheme);
            dialog.setItems(keyNames, (dialogInterface, which) -> {
                hasBlockedKeys = true;
                // chordOffset is the index into keyNames that the status line shows, so it stays
                // in 0..23.
                chordOffset = which;
                scaleSwitch.setChecked(true);
                updateCouplerDisplay();
                // The scale choice changes the key layout, so both selecting and clearing a scale
                // relayout.
                updateLayout();
            }).show();
        }
        else
        {
            hasBlockedKeys = false;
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
                List productDetailsParamsList = SingletonLists.singletonList(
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

    private void loadInterstitial()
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
                        ObrelixActivity activity = ObrelixActivity.this;
                        activity.interstitialAd = ad;
                        activity.interstitialState = stateLoaded;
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
                        ObrelixActivity activity = ObrelixActivity.this;
                        activity.interstitialAd = null;
                        // A failed load clears the ad and returns to idle, so a later call can
                        // retry.
                        activity.interstitialState = stateIdle;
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
     * Refreshes modeFlag from isModeActive, syncs the mode button and its two icons, then picks
     * one status text.
     */
    final void updateCouplerDisplay()
    {
        boolean active = modeFlag = isModeActive();
        modeButton.setPress(active);
        modeOnIcon.setVisibility(modeFlag ? View.VISIBLE : View.GONE);
        modeOffIcon.setVisibility(modeFlag ? View.GONE : View.VISIBLE);

        // Scale beats chord, chord beats hold, hold beats coupler.
        int coupler = this.activeCount;
        // activeCount 1 gives "L", 2 gives "R", and any other positive count gives "LR". For
        // example, 3 gives "LR Coupler". With zero, and no other mode on, the text is null.
        String couplerText = coupler > 0 ? (coupler == 1 ? "L" : coupler == 2 ? "R" : "LR") + " Coupler" : null;
        String holdText = holdEnabled ? "Hold" : couplerText;
        String chordText = chordEnabled ? chordNames[lastKey] : holdText;
        // keyNames is non-null here whenever hasBlockedKeys is set, because the scale dialog is
        // only reached after keyNames is built.
        setStatusText(hasBlockedKeys ? keyNames[this.chordOffset] : chordText);
    }

    /**
     * Covers the whole screen with a tiled notice. It fades in over 500 ms, then fades out over
     * 1000 ms starting at 500 ms, so it is gone after 1.5 s.
     */
    private void showFullscreenKeysNotice()
    {
        LinearLayout layout = new LinearLayout(this);
        TextView view = new TextView(this);
        // -1 is opaque white.
        view.setTextColor(-1);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), backgroundTile.getScaledBitmap());
        // Repeats the tile across and mirrors it down.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.setBackground(layout, drawable);
        // Alpha 191 of 255 is about 75% opaque, so the tiled background still shows through.
        view.setBackgroundColor(Color.argb(191, 0, 0, 0));
        // 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1).
        view.setGravity(17);
        view.setText(new StringBuilder().append("Fullscreen Keys - ").append(SAI.fullscreenKeys ? "On" : "Off").toString());
        // -1 is MATCH_PARENT for both width and height.
        layout.addView(view, -1, -1);
        rootLayout.addView(layout, screenWidth, screenHeight);

        Animation fadeAnim = new AlphaAnimation(0.0F, 1.0F);
        Animation delayAnim = new AlphaAnimation(1.0F, 0.0F);
        fadeAnim.setDuration(500L);
        delayAnim.setStartOffset(500L);
        delayAnim.setDuration(1000L);
        fadeAnim.setInterpolator(new PowerOutInterpolator());
        delayAnim.setInterpolator(new PowerInInterpolator());

        // false lets each animation keep its own interpolator instead of sharing one from the set.
        AnimationSet effectSet = new AnimationSet(false);
        effectSet.addAnimation(fadeAnim);
        effectSet.addAnimation(delayAnim);

        // The fullscreen setting is applied when the fade-in ends, while the notice is fully
        // opaque, so the relayout happens behind it.
        fadeAnim.setAnimationListener(new SAI.AnimationAdapter()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                ObrelixActivity.this.applyFullscreenKeys();
                ObrelixActivity activity = ObrelixActivity.this;
                activity.layoutChanged = true;
                activity.updateLayout();
            }
        });

        // Remove the notice once it has faded out.
        delayAnim.setAnimationListener(new SAI.AnimationAdapter()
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
}
