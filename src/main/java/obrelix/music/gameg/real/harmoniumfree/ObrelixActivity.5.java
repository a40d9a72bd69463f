package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import java.util.ArrayList;
import java.util.HashMap;
import app.ui.DialogBuilder;
import app.ui.NinePatchBuilder;
import ui.PermissionHelper;
import app.ui.ResourceIds;
import app.ui.RotatableImageView;

/**
 * This is the main obrelix screen. buildLayout creates its whole view tree in code, sizing
 * everything from sprite bitmaps and SAI.scale.
 */
public class ObrelixActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {
    static ObrelixActivity instance;
    KeyBitmapHolder frameRightSprite;
    PressImageView recordingsButton;
    NoteTrackFile recordedTrack;
    KeyBitmapHolder woodTileSprite;
    PressImageView stopRecordingButton;
    KeyBitmapHolder keySizeUpSprite;
    PressImageView playPauseButton;
    KeyBitmapHolder keySizeUpPressedSprite;
    PressImageView stopPlaybackButton;
    LinearLayout adContainer;
    MidiManager midiManager;
    KeyBitmapHolder keySizeDownSprite;
    PressImageView loopButton;
    AdView adView;
    services.ServiceClient serviceClient;
    KeyBitmapHolder keySizeDownPressedSprite;
    LinearLayout menuPanel;
    ImageView bottomLeftCorner;
    KeyBitmapHolder slideModeOnSprite;
    LinearLayout adSpacer;
    ImageView bottomRightCorner;
    KeyBitmapHolder slideModeOffSprite;
    LinearLayout playbackPanel;
    ImageView topLeftCorner;
    KeyBitmapHolder controlsButtonSprite;
    LinearLayout recordingRow;
    ImageView topRightCorner;
    KeyBitmapHolder controlsButtonPressedSprite;
    LinearLayout playbackRow;
    ImageView panelOpenIndicator;
    KeyBitmapHolder fullscreenSprite;
    LinearLayout playbackProgressFill;
    ImageView panelClosedIndicator;
    KeyBitmapHolder fullscreenPressedSprite;
    LinearLayout volumeSlider;
    LinearLayout topStrip;
    KeyBitmapHolder extraButtonSprite;
    LinearLayout volumeFill;
    LinearLayout keyboardFrameOverlay;
    KeyBitmapHolder extraButtonPressedSprite;
    LinearLayout leftButtonRow;
    RelativeLayout keyboardArea;
    ImageView keySizeUpButton;
    LinearLayout menuBottomStrip;
    NinePatchDrawable keyboardFrameDrawable;
    ImageView keySizeDownButton;
    int progressBarWidth;
    LinearLayout leftSidePanel;
    ImageView slideModeButton;
    int volumeSliderWidth;
    LinearLayout keysRow;
    ImageView scrollThumb;
    TextView playbackTimeLabel;
    LinearLayout bottomStrip;
    ImageView scrollCaption;
    TextView playbackDurationLabel;
    RelativeLayout keyboardView;
    ImageView centerBadge;
    TextView transposeLabel;
    RelativeLayout rightSidePanel;
    PressImageView panelButton;
    TextView volumeLabel;
    RelativeLayout blackKeysLayer;
    PressImageView controlsButton;
    TextView scaleLabel;
    PressImageView fullscreenButton;
    RotatableImageView toneKnob;
    RelativeLayout scrollBar;
    float knobLastX;
    LinearLayout octaveLabelsRow;
    float knobLastY;
    TextView[] octaveLabels;
    float transposeSliderStart;
    KeyBitmapHolder cornerSprite;
    float transposeSliderEnd;
    int scrollBarWidth;
    double knobSensitivity;
    int storedIndex;
    int topBarHeight;
    RelativeLayout.LayoutParams menuPanelParams;
    int bottomStripHeight;
    int menuPanelHeight;
    int menuContentHeight;
    int sidePanelWidth;
    ImageView menuHandle;
    KeyBitmapHolder scrollThumbSprite;
    ImageView rateButton;
    KeyBitmapHolder runningSprite;
    int menuHandleTop;
    KeyBitmapHolder runningPressedSprite;
    int menuHandleOpenTop;
    KeyBitmapHolder pausedSprite;
    SAI app;
    KeyBitmapHolder pausedPressedSprite;
    KeyBitmapHolder whiteKeySprite;
    KeyBitmapHolder scrollCaptionSprite;
    KeyBitmapHolder menuHandleSprite;
    KeyBitmapHolder whiteKeyPressedSprite;
    KeyBitmapHolder centerBadgeSprite;
    KeyBitmapHolder menuHandlePressedSprite;
    RelativeLayout rootLayout;
    KeyBitmapHolder blackKeySprite;
    KeyBitmapHolder indicatorSprite;
    KeyBitmapHolder menuHandleOpenSprite;
    double[] noteFrequencies;
    KeyBitmapHolder blackKeyPressedSprite;
    KeyBitmapHolder indicatorAltSprite;
    KeyBitmapHolder menuHandleOpenPressedSprite;
    KeyBitmapHolder whiteKeyMarkedSprite;
    KeyBitmapHolder highlightSprite;
    KeyBitmapHolder recordSprite;
    KeyBitmapHolder blackKeyMarkedSprite;
    KeyBitmapHolder highlightAltSprite;
    KeyBitmapHolder recordPressedSprite;
    KeyBitmapHolder recordingSprite;
    GridState gridState;
    KeyBitmapHolder recordingPressedSprite;
    int keyWidth;
    int screenWidth;
    int keyboardMarginX;
    PressImageView guideButton;
    RelativeLayout loadingOverlay;
    int screenHeight;
    int keyboardMarginY;
    PressImageView shareButton;
    RelativeLayout loadingContent;
    Context context;
    int cornerWidth;
    PressImageView removeAdsButton;
    RelativeLayout keysContainer;
    PressImageView settingsButton;
    int blackKeyHeight;
    RelativeLayout.LayoutParams keysContainerParams;
    PressImageView exitButton;
    KeyBitmapHolder frameOverlaySprite;
    PressImageView noteNamesButton;
    long recordStartTime;
    KeyBitmapHolder frameLeftSprite;
    PressImageView recordButton;
    Handler handler = new Handler();
    Handler secondHandler = new Handler();
    int baseOctave = 4;
    double twoPi = 6.283185307179586;
    double pi = 6.283185307179586 / 2.0;
    boolean busy = false;
    int counter = 0;
    long lastEventTime = 0L;
    boolean firstRun = true;
    boolean pendingUpdate = false;
    ArrayList midiDevices = new ArrayList<>();
    MidiDevice openDevice = null;
    MidiManager.DeviceCallback deviceCallback = null;
    float offsetFraction = 0.0F;
    /**
     * keyScale starts at 0.9, and the size-up button caps it at 1.7.
     */
    float keyScale = 0.9F;
    int keyboardOffset = 0;
    boolean layoutReady = false;
    final int whiteKeyCount;
    final int blackKeyCount;
    int lastLayoutKey;
    final Object lock;
    KeyView[] keyViews;
    ArrayList whiteKeys;
    ArrayList blackKeys;
    float scrollGrabOffset;
    int minKeyboardOffset;
    int maxKeyboardOffset;
    boolean menuOpen;
    boolean menuAnimating;
    boolean isRecording;
    boolean menuHandlePressed;
    long lastTickTime;
    RenderThread playbackThread;
    int adState;
    int[] keyMap;
    int[] altKeyMap;
    int[] noteMap;
    private boolean controlPanelShown;
    private boolean latchMode;
    private int[] pointerNotes;
    private ArrayList latchedNotes;
    int scaleRoot;
    boolean scaleFilterOn;
    int scaleType;
    boolean autoHideEnabled;
    Runnable hideRunnable;
    LinearLayout overlayRow;
    HashMap pointerStartX;
    boolean keyboardScrolled;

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
        SAI.scale = screenHeight / 1600.0F;
        cornerSprite = new KeyBitmapHolder(resources, ResourceIds.corner);
        (bottomLeftCorner = new ImageView(this)).setImageBitmap(cornerSprite.getBitmap());
        (bottomRightCorner = new ImageView(this)).setImageBitmap(cornerSprite.getBitmap());
        RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(-2, -2);
        bottomLeftParams.addRule(9);
        bottomLeftParams.addRule(12);
        RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(-2, -2);
        bottomRightParams.addRule(9);
        bottomRightParams.addRule(12);
        // The right corners are placed by left margin rather than right alignment. A 1920 px
        // screen with a 100 px corner gives leftMargin 1820.
        bottomRightParams.leftMargin = screenWidth - cornerSprite.bitmap.getWidth();
        KeyBitmapHolder topLeftSprite = new KeyBitmapHolder(resources, ResourceIds.cornerTopLeft);
        KeyBitmapHolder topRightSprite = new KeyBitmapHolder(resources, ResourceIds.cornerTopRight);
        (topLeftCorner = new ImageView(this)).setImageBitmap(topLeftSprite.getBitmap());
        (topRightCorner = new ImageView(this)).setImageBitmap(topRightSprite.getBitmap());
        RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(-2, -2);
        topLeftParams.addRule(9);
        topLeftParams.addRule(10);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(-2, -2);
        topRightParams.addRule(9);
        topRightParams.addRule(10);
        topRightParams.leftMargin = screenWidth - topRightSprite.bitmap.getWidth();
        LinearLayout mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(1);
        cornerWidth = cornerSprite.bitmap.getWidth();
        // The column spans the screen between the two corners: 1920 - 2*100 = 1720.
        RelativeLayout.LayoutParams mainColumnParams = new RelativeLayout.LayoutParams(screenWidth - cornerWidth - cornerWidth, -2);
        mainColumnParams.rightMargin = mainColumnParams.leftMargin = cornerWidth;
        KeyBitmapHolder topStripSprite = new KeyBitmapHolder(resources, ResourceIds.topStrip);
        topStrip = new LinearLayout(this);
        BitmapDrawable topStripDrawable = new BitmapDrawable(resources, topStripSprite.getBitmap());
        topStripDrawable.setTileModeX(Shader.TileMode.REPEAT);
        SAI.setBackground(topStrip, topStripDrawable);
        LinearLayout.LayoutParams topStripParams = new LinearLayout.LayoutParams(-1, topStripSprite.bitmap.getHeight());
        keyboardArea = new RelativeLayout(this);
        LinearLayout.LayoutParams keyboardAreaParams = new LinearLayout.LayoutParams(-1, -2);
        woodTileSprite = new KeyBitmapHolder(resources, ResourceIds.woodTile);
        BitmapDrawable keyboardAreaDrawable = new BitmapDrawable(resources, woodTileSprite.getBitmap());
        keyboardAreaDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.setBackground(keyboardArea, keyboardAreaDrawable);
        keyboardFrameOverlay = new LinearLayout(this);
        KeyBitmapHolder keyboardFrameSprite = new KeyBitmapHolder(resources, ResourceIds.keyboardFrame);
        NinePatchDrawable frameDrawable = keyboardFrameDrawable = new NinePatchBuilder(resources, keyboardFrameSprite.getBitmap()).stretchX(1).stretchY(1).build();
        SAI.setBackground(keyboardFrameOverlay, frameDrawable);
        keyboardArea.addView(keyboardFrameOverlay, new RelativeLayout.LayoutParams(-1, -1));
        keysContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerParams = keysContainerParams = new RelativeLayout.LayoutParams(-1, -1);
        float scale = SAI.scale;
        int marginX = (int) (90.0F * scale);
        keyboardMarginX = marginX;
        int marginY = (int) (scale * 70.0F);
        keyboardMarginY = marginY;
        containerParams.setMargins(marginX, marginY, marginX, marginY);
        keyboardArea.addView(keysContainer, keysContainerParams);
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
        SAI.setBackground(controlBar, controlBarDrawable);
        LinearLayout.LayoutParams controlBarParams = new LinearLayout.LayoutParams(-1, controlBarSprite.bitmap.getHeight());
        KeyBitmapHolder screwSprite = new KeyBitmapHolder(resources, ResourceIds.screw);
        ImageView leftScrew = new ImageView(this);
        ImageView rightScrew = new ImageView(this);
        leftScrew.setImageBitmap(screwSprite.getBitmap());
        rightScrew.setImageBitmap(screwSprite.getBitmap());
        leftScrew.setRotation(30.0F);
        RelativeLayout.LayoutParams leftScrewParams = new RelativeLayout.LayoutParams(-2, -2);
        leftScrewParams.leftMargin = (int) (SAI.scale * 36.0F);
        leftScrewParams.topMargin = (int) (SAI.scale * 98.0F);
        leftScrewParams.addRule(9);
        leftScrewParams.addRule(10);
        RelativeLayout.LayoutParams rightScrewParams = new RelativeLayout.LayoutParams(-2, -2);
        rightScrewParams.rightMargin = leftScrewParams.leftMargin;
        rightScrewParams.topMargin = leftScrewParams.topMargin;
        rightScrewParams.addRule(11);
        rightScrewParams.addRule(10);
        controlBar.addView(leftScrew, leftScrewParams);
        controlBar.addView(rightScrew, rightScrewParams);
        int buttonMargin = (int) (SAI.scale * 145.0F);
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
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(-2, -2);
        fullscreenParams.addRule(10);
        fullscreenParams.addRule(11);
        fullscreenParams.topMargin = (int) (SAI.scale * 60.0F);
        fullscreenParams.rightMargin = buttonMargin;
        RelativeLayout.LayoutParams keySizeUpParams = new RelativeLayout.LayoutParams(-2, -2);
        keySizeUpParams.addRule(10);
        keySizeUpParams.addRule(11);
        keySizeUpParams.topMargin = fullscreenParams.topMargin;
        keySizeUpParams.rightMargin = keySizeUpSprite.bitmap.getWidth() + buttonMargin;
        RelativeLayout.LayoutParams keySizeDownParams = new RelativeLayout.LayoutParams(-2, -2);
        keySizeDownParams.addRule(10);
        keySizeDownParams.addRule(11);
        keySizeDownParams.topMargin = keySizeUpParams.topMargin;
        keySizeDownParams.rightMargin = keySizeUpSprite.bitmap.getWidth() + buttonMargin + keySizeUpSprite.bitmap.getWidth();
        // The bar takes what is left after the corners, both button margins, three key-size-width
        // buttons and the slide button. The panel button's width is taken off at 417, before the
        // octave labels are sized from this value.
        scrollBarWidth = screenWidth - cornerWidth - cornerWidth - buttonMargin - buttonMargin
                - keySizeUpSprite.bitmap.getWidth() * 3 - slideModeOnSprite.bitmap.getWidth();
        KeyBitmapHolder leftPanelSprite = new KeyBitmapHolder(resources, ResourceIds.sidePanelLeft);
        KeyBitmapHolder rightPanelSprite = new KeyBitmapHolder(resources, ResourceIds.sidePanelRight);
        NinePatchDrawable leftPanelDrawable = new NinePatchBuilder(resources, leftPanelSprite.getBitmap()).stretchY(1).build();
        NinePatchDrawable rightPanelDrawable = new NinePatchBuilder(resources, rightPanelSprite.getBitmap()).stretchY(1).build();
        sidePanelWidth = (int) (150.0F * SAI.scale);
        leftSidePanel = new LinearLayout(this);
        rightSidePanel = new RelativeLayout(this);
        SAI.setBackground(leftSidePanel, leftPanelDrawable);
        SAI.setBackground(rightSidePanel, rightPanelDrawable);
        RelativeLayout.LayoutParams leftPanelParams = new RelativeLayout.LayoutParams(leftPanelSprite.bitmap.getWidth(), -2);
        leftPanelParams.leftMargin = cornerWidth;
        RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(leftPanelSprite.bitmap.getWidth(), -2);
        rightPanelParams.leftMargin = screenWidth - cornerWidth - rightPanelSprite.bitmap.getWidth();
        KeyBitmapHolder openIndicatorSprite = new KeyBitmapHolder(resources, ResourceIds.panelOpenIndicator);
        KeyBitmapHolder closedIndicatorSprite = new KeyBitmapHolder(resources, ResourceIds.panelClosedIndicator);
        KeyBitmapHolder panelIconSprite = new KeyBitmapHolder(resources, ResourceIds.panelIcon);
        (panelOpenIndicator = new ImageView(this)).setImageBitmap(openIndicatorSprite.getBitmap());
        (panelClosedIndicator = new ImageView(this)).setImageBitmap(closedIndicatorSprite.getBitmap());
        ImageView panelIcon = new ImageView(this);
        panelIcon.setImageBitmap(panelIconSprite.getBitmap());
        RelativeLayout.LayoutParams openIndicatorParams = new RelativeLayout.LayoutParams(-2, -2);
        openIndicatorParams.addRule(11);
        openIndicatorParams.addRule(10);
        RelativeLayout.LayoutParams closedIndicatorParams = new RelativeLayout.LayoutParams(-2, -2);
        closedIndicatorParams.addRule(11);
        closedIndicatorParams.addRule(12);
        closedIndicatorParams.bottomMargin = openIndicatorParams.topMargin = (int) (SAI.scale * 30.0F);
        RelativeLayout.LayoutParams panelIconParams = new RelativeLayout.LayoutParams(-2, -2);
        panelIconParams.addRule(11);
        panelIconParams.addRule(15);
        panelIconParams.rightMargin = (int) (SAI.scale * 54.0F);
        // Exactly one indicator is visible, matching controlPanelShown.
        panelOpenIndicator.setVisibility(controlPanelShown ? 0 : 8);
        panelClosedIndicator.setVisibility(controlPanelShown ? 8 : 0);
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
        SAI.bitmapRegistry.addAll(leftPanelSprite.bitmap, rightPanelSprite.bitmap, openIndicatorSprite.bitmap,
                closedIndicatorSprite.bitmap, panelIconSprite.bitmap);
        KeyBitmapHolder panelButtonSprite = new KeyBitmapHolder(resources, ResourceIds.panelButton);
        KeyBitmapHolder panelButtonPressedSprite = new KeyBitmapHolder(resources, ResourceIds.panelButtonPressed);
        panelButton = new PressImageView(this, panelButtonSprite.getBitmap(), panelButtonPressedSprite.getBitmap());
        SAI.bitmapRegistry.addAll(panelButtonSprite.bitmap, panelButtonPressedSprite.bitmap);
        scrollBarWidth -= panelButtonSprite.bitmap.getWidth();
        RelativeLayout.LayoutParams panelButtonParams = new RelativeLayout.LayoutParams(-2, -2);
        panelButtonParams.addRule(10);
        panelButtonParams.addRule(11);
        panelButtonParams.topMargin = keySizeUpParams.topMargin;
        panelButtonParams.rightMargin = buttonMargin;
        panelButton.setPress(controlPanelShown);
        controlBar.addView(panelButton, panelButtonParams);
        panelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down shows the opposite of controlPanelShown, and release or cancel shows its
                // current value. Release opens the panel even when it ends outside the button.
                int action = event.getAction();
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else {
                        showControlPanel(true);
                        isStartAllowed();
                        loadInterstitialAd();
                    }
                    ((PressImageView) view).setPress(controlPanelShown);
                } else {
                    ((PressImageView) view).setPress(!controlPanelShown);
                }
                return true;
            }
        });
        scrollThumbSprite = new KeyBitmapHolder(resources, ResourceIds.scrollThumb);
        KeyBitmapHolder scrollTrackSprite = new KeyBitmapHolder(resources, ResourceIds.scrollTrack);
        NinePatchDrawable scrollTrackDrawable = new NinePatchBuilder(resources, scrollTrackSprite.getBitmap()).stretchX(1).build();
        scrollBar = new RelativeLayout(this);
        LinearLayout scrollTrack = new LinearLayout(this);
        SAI.setBackground(scrollTrack, scrollTrackDrawable);
        (scrollThumb = new ImageView(this)).setImageBitmap(scrollThumbSprite.getBitmap());
        (octaveLabelsRow = new LinearLayout(this)).setOrientation(0);
        octaveLabels = new TextView[6];
        // Each of the 6 labels gets an equal integer share of the bar: 1000 / 6 = 166.
        LinearLayout.LayoutParams octaveLabelParams = new LinearLayout.LayoutParams(scrollBarWidth / octaveLabels.length, -2);
        float labelTextSize = SAI.scale * 45.0F;
        for (int index = 0; index < octaveLabels.length; index++) {
            octaveLabels[index] = new TextView(this);
            octaveLabels[index].setText("" + (index + 1));
            octaveLabels[index].setTextColor(Color.argb(165, 0, 0, 0));
            TextView label = octaveLabels[index];
            label.setTypeface(label.getTypeface(), 1);
            // Unit 0 is pixels, so the text scales with SAI.scale and ignores the user's font size
            // setting.
            octaveLabels[index].setTextSize(0, labelTextSize);
            octaveLabels[index].setGravity(17);
            octaveLabelsRow.addView(octaveLabels[index], octaveLabelParams);
        }
        RelativeLayout.LayoutParams scrollTrackParams = new RelativeLayout.LayoutParams(-1, -2);
        scrollTrackParams.addRule(15);
        RelativeLayout.LayoutParams scrollThumbParams = new RelativeLayout.LayoutParams(-2, -2);
        scrollThumbParams.addRule(9);
        RelativeLayout.LayoutParams scrollBarParams = new RelativeLayout.LayoutParams(scrollBarWidth, scrollThumbSprite.bitmap.getHeight());
        scrollBarParams.addRule(9);
        scrollBarParams.addRule(10);
        // The bar starts right after the controls and slide buttons, which run from buttonMargin
        // onward.
        scrollBarParams.leftMargin = slideModeOnSprite.bitmap.getWidth() + buttonMargin + controlsButtonSprite.bitmap.getWidth();
        scrollBarParams.topMargin = (int) (SAI.scale * 70.0F);
        RelativeLayout.LayoutParams octaveLabelsParams = new RelativeLayout.LayoutParams(-2, -2);
        octaveLabelsParams.addRule(9);
        octaveLabelsParams.addRule(12);
        octaveLabelsParams.leftMargin = scrollBarParams.leftMargin;
        octaveLabelsParams.bottomMargin = (int) (SAI.scale * 15.0F);
        scrollBar.addView(scrollTrack, scrollTrackParams);
        scrollBar.addView(scrollThumb, scrollThumbParams);
        RelativeLayout.LayoutParams controlsButtonParams = new RelativeLayout.LayoutParams(-2, -2);
        controlsButtonParams.addRule(9);
        controlsButtonParams.addRule(10);
        controlsButtonParams.leftMargin = buttonMargin;
        controlsButtonParams.topMargin = keySizeUpParams.topMargin;
        RelativeLayout.LayoutParams slideModeParams = new RelativeLayout.LayoutParams(-2, -2);
        slideModeParams.addRule(9);
        slideModeParams.addRule(10);
        slideModeParams.leftMargin = controlsButtonParams.leftMargin + controlsButtonSprite.bitmap.getWidth();
        slideModeParams.topMargin = keySizeUpParams.topMargin;
        scrollCaption = new ImageView(this);
        KeyBitmapHolder captionSprite = scrollCaptionSprite = new KeyBitmapHolder(resources, ResourceIds.scrollCaption);
        scrollCaption.setImageBitmap(captionSprite.getBitmap());
        SAI.bitmapRegistry.add(scrollCaptionSprite.bitmap);
        RelativeLayout.LayoutParams scrollCaptionParams = new RelativeLayout.LayoutParams(-2, -2);
        scrollCaptionParams.addRule(10);
        scrollCaptionParams.addRule(9);
        // The caption is centered horizontally over the scroll bar.
        scrollCaptionParams.leftMargin = scrollBarParams.leftMargin + (scrollBarWidth - scrollCaptionSprite.bitmap.getWidth()) / 2;
        scrollCaptionParams.topMargin = (int) (SAI.scale * 72.0F);
        controlBar.addView(scrollCaption, scrollCaptionParams);
        centerBadge = new ImageView(this);
        KeyBitmapHolder badgeSprite = centerBadgeSprite = new KeyBitmapHolder(resources, ResourceIds.centerBadge);
        centerBadge.setImageBitmap(badgeSprite.getBitmap());
        RelativeLayout.LayoutParams centerBadgeParams = new RelativeLayout.LayoutParams(-2, -2);
        centerBadgeParams.addRule(10);
        centerBadgeParams.addRule(14);
        centerBadgeParams.topMargin = (int) (SAI.scale * 95.0F);
        centerBadge.setVisibility(8);
        controlBar.addView(centerBadge, centerBadgeParams);
        controlBar.addView(controlsButton, controlsButtonParams);
        controlBar.addView(slideModeButton, slideModeParams);
        controlBar.addView(octaveLabelsRow, octaveLabelsParams);
        controlBar.addView(scrollBar, scrollBarParams);
        controlBar.addView(keySizeUpButton, keySizeUpParams);
        controlBar.addView(keySizeDownButton, keySizeDownParams);
        controlBar.addView(fullscreenButton, fullscreenParams);
        topBarHeight = topStripSprite.bitmap.getHeight() + controlBarSprite.bitmap.getHeight();
        keyboardView = new RelativeLayout(this);
        (keysRow = new LinearLayout(this)).setOrientation(0);
        blackKeysLayer = new RelativeLayout(this);
        KeyBitmapHolder keyboardEdgeSprite = new KeyBitmapHolder(resources, ResourceIds.keyboardTopEdge);
        BitmapDrawable keyboardEdgeDrawable = new BitmapDrawable(resources, keyboardEdgeSprite.getBitmap());
        keyboardEdgeDrawable.setTileModeX(Shader.TileMode.REPEAT);
        LinearLayout keyboardEdge = new LinearLayout(this);
        SAI.setBackground(keyboardEdge, keyboardEdgeDrawable);
        RelativeLayout.LayoutParams keyboardEdgeParams = new RelativeLayout.LayoutParams(-1, keyboardEdgeSprite.bitmap.getHeight());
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
            keyViews[index].setKeyScaleType(ImageView.ScaleType.FIT_XY);
        }
        bottomStripHeight = (int) (SAI.scale * 30.0F);
        (bottomStrip = new LinearLayout(this)).setBackgroundColor(Color.rgb(60, 20, 3));
        RelativeLayout.LayoutParams bottomStripParams = new RelativeLayout.LayoutParams(screenWidth, bottomStripHeight);
        bottomStripParams.addRule(12);
        RelativeLayout.LayoutParams keyboardViewParams = new RelativeLayout.LayoutParams(-2, -2);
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
        SAI.bitmapRegistry.addAll(cornerSprite.bitmap, topLeftSprite.bitmap, topRightSprite.bitmap, topStripSprite.bitmap,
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                        editor.putInt("kl", keyboardOffset);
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else {
                        keyScale = Math.round((keyScale - 0.1F) * 10.0F) / 10.0F;
                        updateLayout();
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putFloat("ks", keyScale);
                        editor.putInt("kl", keyboardOffset);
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        setControlsVisible(gridState.controlsShown ^= true);
                    }
                    // controlsShown is flipped in place, and the new value is passed to
                    // setControlsVisible.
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        SAI.fullscreenMode ^= true;
                        showFullscreenHint();
                        SharedPreferences.Editor editor = SAI.prefs.edit();
                        editor.putBoolean("fm", SAI.fullscreenMode);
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
                if (action == 0) {
                    // Grabbing the thumb keeps its offset; touching elsewhere jumps there
                    int thumbWidth = scrollThumbSprite.bitmap.getWidth();
                    // The grab zone reaches a third of the thumb width past each side of it.
                    int tolerance = thumbWidth / 3;
                    int barWidth = scrollBarWidth;
                    int thumbLeft = thumbParams.leftMargin;
                    // thumbPosition is the touch X that would map back to the thumb's current
                    // place. For a 1000 px bar and a 200 px thumb at left 400: 1000*400/800 = 500.
                    // A touch at 450 stores an offset of 50, which gives fraction 0.5 and left 400
                    // again, so the thumb does not jump.
                    float thumbPosition = (float) (barWidth * thumbLeft) / (barWidth - thumbWidth);
                    if (touchX > thumbLeft - tolerance && touchX < thumbLeft + thumbWidth + tolerance) {
                        scrollGrabOffset = thumbPosition - touchX;
                    } else {
                        scrollGrabOffset = 0.0F;
                    }
                }
                float position = (touchX + scrollGrabOffset) / scrollBarWidth;
                if (!(position < 0.0F)) {
                    fraction = position;
                }
                if (fraction > 1.0F) {
                    fraction = 1.0F;
                }
                // Fraction 0 (thumb at the left) gives maxKeyboardOffset, and 1 gives
                // minKeyboardOffset. For example, with min -2000, max 0 and fraction 0.25:
                // 2000*0.75 = 1500, so the offset is -500.
                int offset = (int) ((maxKeyboardOffset - minKeyboardOffset) * (1.0F - fraction));
                RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                int minOffset = minKeyboardOffset;
                keyboardParams.leftMargin = keyboardOffset = offset + minOffset;
                // With no scroll range the thumb stays at the left.
                if (maxKeyboardOffset - minOffset > 0) {
                    thumbParams.leftMargin = (int) ((scrollBarWidth - scrollThumbSprite.bitmap.getWidth()) * fraction);
                } else {
                    thumbParams.leftMargin = 0;
                }
                keyboardView.requestLayout();
                scrollThumb.requestLayout();
                // The offset is saved only on release.
                if (event.getAction() == 1) {
                    SharedPreferences.Editor editor = SAI.prefs.edit();
                    editor.putInt("kl", keyboardOffset);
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
                for (int key = 0; key < gridState.pressed.length; key++) {
                    gridState.pressed[key] = false;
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
                        // ACTION_POINTER_UP (6) leaves the lifting pointer out of the key scan
                        // through actionIndex. Its note is released while the other pointers hold
                        // theirs.
                        if (actionMasked == 6) {
                            actionIndex = event.getActionIndex();
                            moving = 0;
                        } else {
                            actionIndex = -1;
                            moving = 1;
                        }
                        // ACTION_POINTER_DOWN (5) records the new pointer's start X for slide mode
                        // and clears its last latched note. moving is cleared so this event does
                        // not drag the keyboard.
                        if (actionMasked == 5) {
                            int downIndex = event.getActionIndex();
                            pointerStartX.put(event.getPointerId(downIndex), event.getX(downIndex));
                            if (latchMode) {
                                pointerNotes[event.getPointerId(downIndex)] = -1;
                            }
                            moving = 0;
                        }
                        // A cancel seen with three pointers down and action index 0 shows the
                        // screenshot warning.
                        if (actionMasked == 3) {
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
                        if (actionMasked == 1) {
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
                        if (actionMasked == 0) {
                            handler.removeCallbacks(hideRunnable);
                            pointerStartX.put(event.getPointerId(0), event.getX());
                            if (latchMode) {
                                pointerNotes[event.getPointerId(0)] = -1;
                            }
                            moving = 0;
                        }
                    }
                    // On cancel the key scan, latch and scale filter are all skipped. Every note,
                    // latched ones included, is therefore off for this refresh, while latchedNotes
                    // itself is kept.
                    if (actionMasked != 3) {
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
                                    int newOffset = keyboardOffset += delta;
                                    shift = delta;
                                    int minOffset = minKeyboardOffset;
                                    if (newOffset < minOffset) {
                                        keyboardOffset = minOffset;
                                    }
                                    int maxOffset = maxKeyboardOffset;
                                    if (keyboardOffset > maxOffset) {
                                        keyboardOffset = maxOffset;
                                    }
                                    // This is the scroll bar's mapping inverted. Offset -500 with
                                    // min -2000 and max 0 gives 1 - 1500/2000 = 0.25.
                                    float fraction = 1.0F - (float) (keyboardOffset - minOffset) / (maxOffset - minOffset);
                                    RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) scrollThumb.getLayoutParams();
                                    if (maxKeyboardOffset - minKeyboardOffset > 0) {
                                        thumbParams.leftMargin = (int) ((scrollBarWidth - scrollThumbSprite.bitmap.getWidth()) * fraction);
                                    } else {
                                        thumbParams.leftMargin = 0;
                                    }
                                    RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                                    keyboardParams.leftMargin = keyboardOffset;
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
                                if (keyIndex >= 0 && keyIndex < whiteKeys.size()) {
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
                                        // blackKeys being ordered left to right. Positions are in
                                        // white-key widths: with keyWidth 100, x 250 gives 2.5.
                                        while (true) {
                                            if (blackIndex < blackKeys.size()) {
                                                KeyView blackKey = (KeyView) blackKeys.get(blackIndex);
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
                                        if (!latchMode) {
                                            if (blackNote >= 0) {
                                                gridState.pressed[blackNote] = true;
                                                continue;
                                            }
                                            int whiteNote = ((KeyView) whiteKeys.get(keyIndex)).noteIndex;
                                            if (whiteNote >= 0) {
                                                gridState.pressed[whiteNote] = true;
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
                                        KeyView whiteKey = (KeyView) whiteKeys.get(keyIndex);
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
                                    KeyView whiteKey = (KeyView) whiteKeys.get(keyIndex);
                                    if (whiteKey.noteIndex >= 0) {
                                        if (!latchMode) {
                                            gridState.pressed[whiteKey.noteIndex] = true;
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
                        if (latchMode) {
                            // At most 6 notes stay latched, and the oldest toggled-on ones are
                            // dropped first.
                            while (latchedNotes.size() > 6) {
                                latchedNotes.remove(0);
                            }
                            for (Integer note : (ArrayList<Integer>) latchedNotes) {
                                gridState.pressed[note.intValue()] = true;
                            }
                        }
                        // This runs after latching, so a latched note outside the scale stays in
                        // latchedNotes but is silenced. Pitch class is key % 12: key 61 gives 1
                        // and is kept only if getTransposedTable contains 1.
                        if (scaleFilterOn) {
                            int[] scaleNotes = getTransposedTable();
                            for (int key = 0; key < gridState.pressed.length; key++) {
                                if (gridState.pressed[key]) {
                                    int pitchClass = key % 12;
                                    boolean outsideScale = true;
                                    for (int scaleNote : scaleNotes) {
                                        if (pitchClass == scaleNote) {
                                            outsideScale = false;
                                        }
                                    }
                                    if (outsideScale) {
                                        gridState.pressed[key] = false;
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
        (adContainer = new LinearLayout(this)).setGravity(17);
        // The banner starts GONE.
        adView.setVisibility(8);
        adContainer.addView(adView, -2, -2);
        rootLayout.addView(adContainer, new RelativeLayout.LayoutParams(screenWidth, -2));
        // loadInterstitialAd runs 30 s of uptime after the layout is built.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadInterstitialAd();
            }
        }, SystemClock.uptimeMillis() + 30000L);
        KeyBitmapHolder toastSprite = new KeyBitmapHolder(resources, ResourceIds.toastBackground);
        SAI.bitmapRegistry.add(toastSprite.getBitmap());
        NinePatchDrawable toastDrawable = new NinePatchBuilder(resources, toastSprite.getBitmap()).stretchX(1).stretchY(1).build();
        (scaleLabel = new TextView(this)).setTextColor(-1);
        scaleLabel.setGravity(17);
        scaleLabel.setTextSize(0, SAI.scale * 40.0F);
        int labelPadding = (int) (SAI.scale * 30.0F);
        int halfLabelPadding = labelPadding / 2;
        scaleLabel.setPadding(labelPadding, halfLabelPadding, labelPadding, halfLabelPadding);
        scaleLabel.setText("C# Scale");
        // The label is measured with a sample text before showStatus(null). This way labelHeight
        // is known for centering the label on the menu handle at 1199.
        scaleLabel.measure(0, 0);
        showStatus(null);
        int labelHeight = labelPadding + scaleLabel.getMeasuredHeight();
        SAI.setBackground(scaleLabel, toastDrawable);
        RelativeLayout.LayoutParams scaleLabelParams = new RelativeLayout.LayoutParams(-2, -2);
        rootLayout.addView(scaleLabel, scaleLabelParams);
        KeyBitmapHolder knobBaseSprite = new KeyBitmapHolder(resources, ResourceIds.knobBase);
        knobBaseSprite.getBitmap();
        KeyBitmapHolder knobSprite = new KeyBitmapHolder(resources, ResourceIds.knob);
        knobSprite.getBitmap();
        KeyBitmapHolder transposeSliderSprite = new KeyBitmapHolder(resources, ResourceIds.transposeSlider);
        transposeSliderSprite.getBitmap();
        KeyBitmapHolder transposeThumbSprite = new KeyBitmapHolder(resources, ResourceIds.transposeThumb);
        transposeThumbSprite.getBitmap();
        int menuSpacing = (int) (SAI.scale * 18.0F);
        // The content height is the knob base plus the transpose slider plus 18*scale of spacing.
        menuContentHeight = knobBaseSprite.bitmap.getHeight() + transposeSliderSprite.bitmap.getHeight() + menuSpacing;
        (menuPanel = new LinearLayout(this)).setOrientation(1);
        RelativeLayout menuContent = new RelativeLayout(this);
        leftButtonRow = new LinearLayout(this);
        LinearLayout rightButtonRow = new LinearLayout(this);
        leftButtonRow.setOrientation(0);
        rightButtonRow.setOrientation(0);
        leftButtonRow.setGravity(21);
        rightButtonRow.setGravity(19);
        menuBottomStrip = new LinearLayout(this);
        BitmapDrawable menuContentDrawable = new BitmapDrawable(resources, woodTileSprite.getBitmap());
        menuContentDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        SAI.setBackground(menuContent, menuContentDrawable);
        KeyBitmapHolder menuStripSprite = new KeyBitmapHolder(resources, ResourceIds.menuBottomStrip);
        BitmapDrawable menuStripDrawable = new BitmapDrawable(resources, menuStripSprite.getBitmap());
        menuStripDrawable.setTileModeX(Shader.TileMode.REPEAT);
        SAI.setBackground(menuBottomStrip, menuStripDrawable);
        LinearLayout.LayoutParams menuContentParams = new LinearLayout.LayoutParams(-1, menuContentHeight);
        LinearLayout.LayoutParams menuStripParams = new LinearLayout.LayoutParams(-1, menuStripSprite.bitmap.getHeight());
        menuPanel.addView(menuContent, menuContentParams);
        menuPanel.addView(menuBottomStrip, menuStripParams);
        // The panel height also includes the bottom strip.
        menuPanelHeight = menuContentHeight + menuStripSprite.bitmap.getHeight();
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(screenWidth, -2);
        menuPanelParams = panelParams;
        // The menu starts just above the screen, using its own height as a negative top margin,
        // and stays GONE until opened.
        panelParams.topMargin = -menuPanelHeight;
        rootLayout.addView(menuPanel, panelParams);
        // The banner container was added before the menu. Bringing it to the front keeps the
        // banner over the sliding panel.
        adContainer.bringToFront();
        menuPanel.setVisibility(8);
        RelativeLayout knobHolder = new RelativeLayout(this);
        ImageView knobBase = new ImageView(this);
        knobBase.setImageBitmap(knobBaseSprite.bitmap);
        // Ids 1 and 2 anchor the LEFT_OF and RIGHT_OF rules within menuContent, so they must
        // differ there.
        knobHolder.setId(1);
        (toneKnob = new RotatableImageView(this)).setImageBitmap(knobSprite.bitmap);
        RelativeLayout.LayoutParams knobHolderParams = new RelativeLayout.LayoutParams(-2, -2);
        knobHolderParams.addRule(14);
        knobHolderParams.addRule(10);
        RelativeLayout.LayoutParams knobParams = new RelativeLayout.LayoutParams(knobSprite.bitmap.getWidth(), knobSprite.bitmap.getHeight());
        knobParams.addRule(13);
        menuContent.addView(knobHolder, knobHolderParams);
        knobHolder.addView(knobBase, -2, -2);
        knobHolder.addView(toneKnob, knobParams);
        RelativeLayout.LayoutParams leftRowParams = new RelativeLayout.LayoutParams(-2, -2);
        leftRowParams.addRule(15);
        leftRowParams.addRule(0, knobHolder.getId());
        RelativeLayout.LayoutParams rightRowParams = new RelativeLayout.LayoutParams(-2, -2);
        rightRowParams.addRule(15);
        rightRowParams.addRule(1, knobHolder.getId());
        menuContent.addView(leftButtonRow, leftRowParams);
        menuContent.addView(rightButtonRow, rightRowParams);
        RelativeLayout transposeHolder = new RelativeLayout(this);
        transposeHolder.setId(2);
        ImageView transposeSlider = new ImageView(this);
        transposeSlider.setImageBitmap(transposeSliderSprite.bitmap);
        transposeHolder.addView(transposeSlider, -2, -2);
        RelativeLayout.LayoutParams transposeHolderParams = new RelativeLayout.LayoutParams(-2, -2);
        transposeHolderParams.addRule(14);
        transposeHolderParams.addRule(10);
        transposeHolderParams.topMargin = knobBaseSprite.bitmap.getHeight();
        menuContent.addView(transposeHolder, transposeHolderParams);
        (transposeLabel = new TextView(this)).setText("0");
        transposeLabel.setTextColor(-16777216);
        transposeLabel.setGravity(17);
        transposeLabel.setTextSize(0, SAI.scale * 37.0F);
        BitmapDrawable transposeThumbDrawable = new BitmapDrawable(resources, transposeThumbSprite.bitmap);
        SAI.setBackground(transposeLabel, transposeThumbDrawable);
        RelativeLayout.LayoutParams transposeLabelParams = new RelativeLayout.LayoutParams(transposeThumbSprite.bitmap.getWidth(),
                transposeThumbSprite.bitmap.getHeight());
        transposeLabelParams.addRule(9);
        transposeLabelParams.addRule(15);
        transposeHolder.addView(transposeLabel, transposeLabelParams);
        transposeSliderStart = 114.0F * SAI.scale;
        transposeSliderEnd = SAI.scale * 748.0F;
        updateValueIndicator(gridState.transpose);
        KeyBitmapHolder minusSprite = new KeyBitmapHolder(resources, ResourceIds.transposeMinus);
        KeyBitmapHolder plusSprite = new KeyBitmapHolder(resources, ResourceIds.transposePlus);
        ImageView minusImage = new ImageView(this);
        ImageView plusImage = new ImageView(this);
        minusImage.setImageBitmap(minusSprite.getBitmap());
        plusImage.setImageBitmap(plusSprite.getBitmap());
        RelativeLayout.LayoutParams minusParams = new RelativeLayout.LayoutParams(-2, -2);
        minusParams.addRule(0, transposeHolder.getId());
        minusParams.addRule(10);
        RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(-2, -2);
        plusParams.addRule(1, transposeHolder.getId());
        plusParams.addRule(10);
        // The minus and plus signs are centered vertically on the slider image.
        int signOffset = (transposeSliderSprite.bitmap.getHeight() - minusSprite.bitmap.getHeight()) / 2;
        plusParams.topMargin = minusParams.topMargin = transposeHolderParams.topMargin + signOffset;
        menuContent.addView(minusImage, minusParams);
        menuContent.addView(plusImage, plusParams);
        KeyBitmapHolder guideSprite = new KeyBitmapHolder(resources, ResourceIds.guideButton);
        KeyBitmapHolder guidePressedSprite = new KeyBitmapHolder(resources, ResourceIds.guideButtonPressed);
        guideButton = new PressImageView(this, guideSprite.getBitmap(), guidePressedSprite.getBitmap());
        RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(-2, -2);
        guideParams.addRule(10);
        guideParams.addRule(9);
        int menuMargin = (int) (SAI.scale * 20.0F);
        // The guide button sits one guide-height down, below the volume row, which is given that
        // same height at 1134.
        guideParams.topMargin = guideSprite.bitmap.getHeight();
        guideParams.leftMargin = menuMargin;
        menuContent.addView(guideButton, guideParams);
        KeyBitmapHolder shareSprite = new KeyBitmapHolder(resources, ResourceIds.shareButton);
        KeyBitmapHolder sharePressedSprite = new KeyBitmapHolder(resources, ResourceIds.shareButtonPressed);
        shareButton = new PressImageView(this, shareSprite.getBitmap(), sharePressedSprite.getBitmap());
        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(-2, -2);
        shareParams.addRule(10);
        shareParams.addRule(9);
        // The share button sits under the guide button with half a margin of gap.
        int belowGuide = guideParams.topMargin + shareSprite.bitmap.getHeight();
        int halfMenuMargin = menuMargin / 2;
        shareParams.topMargin = belowGuide + halfMenuMargin;
        shareParams.leftMargin = menuMargin;
        menuContent.addView(shareButton, shareParams);
        volumeSliderWidth = (int) (400.0F * SAI.scale);
        int volumeSliderHeight = (int) (SAI.scale * 74.0F);
        LinearLayout volumeRow = new LinearLayout(this);
        volumeRow.setOrientation(0);
        volumeRow.setGravity(17);
        KeyBitmapHolder volumeIconSprite = new KeyBitmapHolder(resources, ResourceIds.volumeIcon);
        KeyBitmapHolder volumeFilledSprite = new KeyBitmapHolder(resources, ResourceIds.volumeBarFilled);
        KeyBitmapHolder volumeEmptySprite = new KeyBitmapHolder(resources, ResourceIds.volumeBarEmpty);
        NinePatchDrawable volumeFilledDrawable = new NinePatchBuilder(resources, volumeFilledSprite.getBitmap()).stretchY(1)
                .stretchXRange(volumeFilledSprite.bitmap.getWidth() - 1, 1).build();
        NinePatchDrawable volumeEmptyDrawable = new NinePatchBuilder(resources, volumeEmptySprite.getBitmap()).stretchY(1)
                .stretchXRange(0, 1).build();
        RelativeLayout.LayoutParams volumeRowParams = new RelativeLayout.LayoutParams(-2, guideSprite.bitmap.getHeight());
        volumeRowParams.addRule(10);
        volumeRowParams.addRule(9);
        volumeRowParams.topMargin = halfMenuMargin;
        volumeRowParams.leftMargin = menuMargin;
        menuContent.addView(volumeRow, volumeRowParams);
        ImageView volumeIcon = new ImageView(this);
        volumeIcon.setImageBitmap(volumeIconSprite.getBitmap());
        volumeRow.addView(volumeIcon, -2, -2);
        volumeSlider = new LinearLayout(this);
        volumeFill = new LinearLayout(this);
        LinearLayout volumeRest = new LinearLayout(this);
        SAI.setBackground(volumeFill, volumeFilledDrawable);
        SAI.setBackground(volumeRest, volumeEmptyDrawable);
        volumeRow.addView(volumeSlider, volumeSliderWidth, volumeSliderHeight);
        // The row keeps the full slider width, but the stored width shrinks by 15*scale before the
        // fill is sized to half of it. At scale 1: 400 becomes 385, and the fill is 192.
        volumeSliderWidth -= (int) (SAI.scale * 15.0F);
        volumeSlider.addView(volumeFill, new LinearLayout.LayoutParams(volumeSliderWidth / 2, -1));
        volumeSlider.addView(volumeRest, -1, -1);
        (volumeLabel = new TextView(this)).setTextColor(-16777216);
        volumeLabel.setTextSize(0, SAI.scale * 60.0F);
        volumeLabel.setText("100");
        volumeRow.addView(volumeLabel, -2, -2);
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
        // it exists (1597).
        if (!SAI.adFree) {
            KeyBitmapHolder removeAdsSprite = new KeyBitmapHolder(resources, ResourceIds.removeAdsButton);
            KeyBitmapHolder removeAdsPressedSprite = new KeyBitmapHolder(resources, ResourceIds.removeAdsButtonPressed);
            PressImageView removeAds = removeAdsButton = new PressImageView(this,
                    removeAdsSprite.getBitmap(), removeAdsPressedSprite.getBitmap());
            leftButtonRow.addView(removeAds);
            SAI.bitmapRegistry.addAll(removeAdsSprite.bitmap, removeAdsPressedSprite.bitmap);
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
        RelativeLayout.LayoutParams menuHandleParams = new RelativeLayout.LayoutParams(-2, -2);
        int handleLeft = menuHandleParams.leftMargin = (int) (90.0F * SAI.scale);
        menuHandleParams.topMargin = menuHandleTop = (int) (SAI.scale * 60.0F);
        // The scale label sits just right of the menu handle and is centered on the handle's
        // height.
        scaleLabelParams.leftMargin = handleLeft + menuHandleSprite.bitmap.getWidth();
        scaleLabelParams.topMargin = menuHandleParams.topMargin + menuHandleSprite.bitmap.getHeight() / 2 - labelHeight / 2;
        rootLayout.addView(menuHandle, menuHandleParams);
        // The open position puts the handle's middle on the lower edge of the menu content.
        menuHandleOpenTop = menuContentHeight - menuHandleSprite.bitmap.getHeight() / 2;
        // The rate button appears only when "ut" exceeds this threshold and "sru" has not been
        // cleared by Never Show.
        if (SAI.prefs.getLong("ut", 0L) > 7200000L && SAI.prefs.getBoolean("sru", true)) {
            rateButton = new ImageView(this);
            KeyBitmapHolder rateSprite = new KeyBitmapHolder(resources, ResourceIds.rateButton);
            rateButton.setImageBitmap(rateSprite.getBitmap());
            RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(-2, -2);
            rateParams.rightMargin = (menuContentHeight - rateSprite.bitmap.getHeight()) / 2;
            rateParams.addRule(11);
            rateParams.addRule(15);
            menuContent.addView(rateButton, rateParams);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    new DialogBuilder(context, d.i_2.g).setTitle("Rate Us")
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
                            rateButton.setVisibility(8);
                        }
                    }).show();
                }
            });
            SAI.bitmapRegistry.add(rateSprite.bitmap);
        }
        ViewGroup playbackHolder = new RelativeLayout(this);
        (playbackPanel = new LinearLayout(this)).setOrientation(0);
        KeyBitmapHolder playbackPanelSprite = new KeyBitmapHolder(resources, ResourceIds.playbackPanel);
        playbackPanelSprite.getBitmap();
        NinePatchBuilder panelBuilder = new NinePatchBuilder(resources, playbackPanelSprite.bitmap);
        NinePatchBuilder stretchedBuilder = panelBuilder.stretchXRange((int) (playbackPanelSprite.bitmap.getWidth() * 0.9), 1);
        NinePatchDrawable playbackPanelDrawable = stretchedBuilder
                .stretchYRange((int) (playbackPanelSprite.bitmap.getHeight() * 0.1), 1).build();
        SAI.setBackground(playbackPanel, playbackPanelDrawable);
        int panelPadding = (int) (SAI.scale * 64.0F);
        playbackPanel.setPadding(panelPadding, 0, 0, panelPadding);
        playbackPanel.setGravity(17);
        playbackPanel.setVisibility(8);
        RelativeLayout.LayoutParams playbackPanelParams = new RelativeLayout.LayoutParams(-2, -2);
        playbackPanelParams.addRule(11);
        playbackPanelParams.addRule(10);
        playbackHolder.addView(playbackPanel, playbackPanelParams);
        rootLayout.addView(playbackHolder, screenWidth, -2);
        (recordingRow = new LinearLayout(this)).setOrientation(0);
        recordingRow.setGravity(17);
        recordingRow.setVisibility(8);
        TextView recordingText = new TextView(this);
        recordingText.setTextColor(-1);
        recordingText.setTextSize(0, SAI.scale * 55.0F);
        recordingText.setText("Recording...");
        KeyBitmapHolder stopRecordingSprite = new KeyBitmapHolder(resources, ResourceIds.stopRecordingButton);
        KeyBitmapHolder stopRecordingPressedSprite = new KeyBitmapHolder(resources, ResourceIds.stopRecordingButtonPressed);
        stopRecordingButton = new PressImageView(this, stopRecordingSprite.getBitmap(), stopRecordingPressedSprite.getBitmap());
        recordingText.setPadding(0, 0, (int) (SAI.scale * 45.0F), 0);
        recordingRow.addView(stopRecordingButton);
        recordingRow.addView(recordingText);
        playbackPanel.addView(recordingRow);
        (playbackRow = new LinearLayout(this)).setOrientation(0);
        playbackRow.setGravity(17);
        playbackRow.setVisibility(8);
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
        playbackRow.addView(playPauseButton, -2, -2);
        progressBarWidth = (int) (500.0F * SAI.scale);
        int progressHeight = (int) (8.0F * SAI.scale);
        float timeTextSize = SAI.scale * 50.0F;
        LinearLayout progressColumn = new LinearLayout(this);
        progressColumn.setOrientation(1);
        progressColumn.setGravity(17);
        playbackRow.addView(progressColumn, progressBarWidth, runningSprite.getBitmap().getHeight());
        playbackRow.addView(stopPlaybackButton, -2, -2);
        playbackRow.addView(loopButton, -2, -2);
        LinearLayout progressTrack = new LinearLayout(this);
        playbackProgressFill = new LinearLayout(this);
        progressColumn.addView(progressTrack, progressBarWidth, progressHeight);
        LinearLayout.LayoutParams progressFillParams = new LinearLayout.LayoutParams(0, progressHeight);
        progressTrack.addView(playbackProgressFill, progressFillParams);
        progressTrack.setBackgroundColor(Color.rgb(51, 51, 51));
        playbackProgressFill.setBackgroundColor(-1);
        ViewGroup timeLabels = new RelativeLayout(this);
        progressColumn.addView(timeLabels, progressBarWidth, -2);
        playbackTimeLabel = new TextView(this);
        playbackDurationLabel = new TextView(this);
        playbackTimeLabel.setTextColor(-1);
        playbackDurationLabel.setTextColor(-1);
        playbackTimeLabel.setTextSize(0, timeTextSize);
        playbackDurationLabel.setTextSize(0, timeTextSize);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(-2, -2);
        timeParams.addRule(9);
        durationParams.addRule(11);
        timeLabels.addView(playbackTimeLabel, timeParams);
        timeLabels.addView(playbackDurationLabel, durationParams);
        playbackPanel.addView(playbackRow);
        SAI.bitmapRegistry.addAll(menuStripSprite.bitmap, menuHandleSprite.bitmap, menuHandlePressedSprite.bitmap,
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
        setProgress(SAI.prefs.getFloat("va", 0.5F));
        // This is degrees of rotation per pixel of drag: 0.6 at scale 1, multiplied by SAI.scale.
        knobSensitivity = SAI.scale * 0.6;
        toneKnob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == 0) {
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
                        if (event.getAction() == 1) {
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
                    if (event.getAction() == 1) {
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
                if (action == 0 || action == 1 || action == 2 || action == 3) {
                    float touchX = event.getX();
                    float sliderStart = transposeSliderStart;
                    float position = (touchX - sliderStart) / (transposeSliderEnd - sliderStart);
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
                        updateValueIndicator(transpose);
                        gridState.transpose = transpose;
                        updateLayout();
                    }
                    // "sc" is written only on release.
                    if (event.getAction() == 1) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                                if (!SAI.adFree) {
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
                                            SAI.setBackground(adSpacer, spacerDrawable);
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
                                menuPanel.setVisibility(0);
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
                                                menuPanel.setVisibility(8);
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        String[] options = {"C only (def)", "C D E F G A B", "Sa only", "Sa Re Ga Ma Pa Dha Ni", "Do only",
                                "Do Re Mi Fa Sol La Ti", "None"};
                        new DialogBuilder(context, d.i_2.g).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen list index is stored as the label style, from 0 for
                                // the first option through 6 for None.
                                gridState.noteLabelStyle = which;
                                SharedPreferences.Editor editor = SAI.prefs.edit();
                                editor.putInt("nt", gridState.noteLabelStyle);
                                editor.commit();
                                lastLayoutKey = -200;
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        // Recording and the recordings list both need storage permission. Without
                        // it, the button asks for permission and does nothing else.
                        if (PermissionHelper.hasStoragePermission(ObrelixActivity.instance)) {
                            if (!isRecording) {
                                // Each start takes a new track and start time. Tapping again while
                                // recording calls stopRecording(true) instead.
                                recordedTrack = new NoteTrackFile();
                                recordStartTime = System.currentTimeMillis();
                                isRecording = true;
                                showMessage("Started Recording", false);
                                recordButton.setBitmaps(recordingSprite.getBitmap(), recordingPressedSprite.getBitmap());
                                setExtraRowVisible(true);
                                recordingRow.setVisibility(0);
                                // This sends ACTION_UP (1) at 0,0 to the menu handle, which
                                // toggles the menu when it is not animating. The menu is open
                                // while its record button is tapped. With no touch-down before
                                // this event, the handle skips its ad calls.
                                try {
                                    // Close the menu by sending its handle a release event
                                    MotionEvent release = MotionEvent.obtain(System.currentTimeMillis(),
                                            System.currentTimeMillis(), 1, 0.0F, 0.0F, 0);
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        RenderThread thread = playbackThread;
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (SAI.isInside(view, event)) {
                        RenderThread thread = playbackThread;
                        if (thread != null) {
                            // events is cleared under its own lock before the thread is told to
                            // stop. join blocks this touch handler until the thread exits, so the
                            // refresh below runs after it is gone.
                            synchronized (thread.track.events) {
                                playbackThread.track.events.clear();
                            }
                            RenderThread current = playbackThread;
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
                if (event.getAction() == 1 && SAI.isInside(view, event)) {
                    RenderThread thread = playbackThread;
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
                if (action != 0) {
                    float fraction = 1.0F;
                    float clamped = 0.0F;
                    if (action != 1) {
                        // Dragging only previews the time and the fill. The seek itself happens on
                        // release.
                        if (action == 2) {
                            RenderThread thread = playbackThread;
                            if (thread != null) {
                                float position = event.getX() / view.getWidth();
                                if (!(position < 0.0F)) {
                                    clamped = position;
                                }
                                if (!(clamped > 1.0F)) {
                                    fraction = clamped;
                                }
                                // duration is divided by 1000 to get seconds. For example, 125000
                                // at fraction 1.0 gives 125 s, shown as 02:05. Minutes and seconds
                                // below 10 get a leading zero.
                                int seconds = (int) (thread.duration * fraction / 1000.0F);
                                int minutes = seconds / 60;
                                int remainder = seconds - minutes * 60;
                                playbackTimeLabel.setText(new StringBuilder()
                                        .append(minutes < 10 ? (Object) ("0" + minutes) : (Object) Integer.valueOf(minutes))
                                        .append(":")
                                        .append(remainder < 10 ? (Object) ("0" + remainder) : (Object) Integer.valueOf(remainder)).toString());
                                int fillWidth = (int) (progressBarWidth * fraction);
                                ((LinearLayout.LayoutParams) playbackProgressFill.getLayoutParams()).width = fillWidth;
                                playbackProgressFill.requestLayout();
                            }
                            return true;
                        }
                        if (action != 3) {
                            return true;
                        }
                    } else {
                        RenderThread thread = playbackThread;
                        if (thread != null) {
                            float position = event.getX() / view.getWidth();
                            if (!(position < 0.0F)) {
                                clamped = position;
                            }
                            // Past the right end the target is 1.0, since fraction is still 1 on
                            // this path.
                            float target = !(clamped > 1.0F) ? clamped : fraction;
                            thread.seekTo((long) (thread.duration * target));
                        }
                    }
                    // seeking stays true from touch-down until release or cancel. A cancel clears
                    // it without seeking.
                    RenderThread thread = playbackThread;
                    if (thread != null) {
                        thread.seeking = false;
                    }
                } else {
                    RenderThread thread = playbackThread;
                    if (thread != null) {
                        thread.seeking = true;
                    }
                }
                return true;
            }
        });
        guideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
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
                double gain = setProgress(volume);
                volumeFill.requestLayout();
                if (event.getAction() == 1) {
                    // The stored value is the mapped volume, not the raw touch position. It is
                    // read back through setProgress when the layout is built.
                    SharedPreferences.Editor editor = SAI.prefs.edit();
                    editor.putFloat("va", (float) volume);
                    editor.commit();
                    // The warning appears only on release, and only when setProgress reports a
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
        SAI.setBackground(loadingOverlay, overlayDrawable);
        View overlayShade = new RelativeLayout(this);
        overlayShade.setBackgroundColor(Color.argb(191, 0, 0, 0));
        loadingContent = new RelativeLayout(this);
        RelativeLayout.LayoutParams shadeParams = new RelativeLayout.LayoutParams(-1, -1);
        loadingOverlay.addView(overlayShade, shadeParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -1);
        loadingOverlay.addView(loadingContent, contentParams);
        ImageView logo = new ImageView(this);
        logo.setImageBitmap(new KeyBitmapHolder(resources, ResourceIds.loadingLogo).getBitmap());
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(-2, -2);
        logoParams.addRule(13);
        loadingContent.addView(logo, logoParams);
        logo.setId(1);
        ImageView loadingCaption = new ImageView(this);
        loadingCaption.setImageBitmap(new KeyBitmapHolder(resources, ResourceIds.loadingText).getBitmap());
        ImageView spinner = new ImageView(this);
        KeyBitmapHolder spinnerSprite = new KeyBitmapHolder(resources, ResourceIds.loadingSpinner);
        spinner.setImageBitmap(spinnerSprite.getBitmap());
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(-2, -2);
        spinnerParams.addRule(14);
        spinnerParams.addRule(10);
        // The spinner sits 15% of the screen height from the top.
        spinnerParams.topMargin = (int) (screenHeight * 0.15);
        loadingContent.addView(spinner, spinnerParams);
        Animation spin = new RotateAnimation(0.0F, 360.0F, spinnerSprite.bitmap.getWidth() / 2.0F, spinnerSprite.bitmap.getHeight() / 2.0F);
        spin.setDuration(1000L);
        // repeatCount 5 plays the turn 6 times, which is 6 s at 1000 ms each.
        spin.setRepeatCount(5);
        spinner.startAnimation(spin);
        RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(-2, -2);
        captionParams.addRule(3, logo.getId());
        captionParams.addRule(14);
        loadingCaption.setPadding(0, 0, (int) (SAI.scale * 52.0F), 0);
        loadingContent.addView(loadingCaption, captionParams);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(screenWidth, -1);
        // The overlay consumes every touch so nothing behind it reacts while it shows.
        loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        loadingOverlay.setLayoutParams(overlayParams);
        // The first build in the process shows the guide unless "sg" is set, checks the volume and
        // picks a MIDI device. Later rebuilds show the tip instead.
        if (SAI.initialized) {
            setTipVisible(true, true);
        } else {
            SAI.initialized = true;
            if (!SAI.prefs.getBoolean("sg", false)) {
                showGuide();
            }
            checkVolumeLevel();
            chooseMidiDevice();
        }
    }
}
