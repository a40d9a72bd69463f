package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import app.ui.NinePatchBuilder;
import app.ui.ResourceIds;
import app.ui.SmallResourceIds;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final int STATE_RECEIVED = 2, STATE_SHOWN = 3;

    static AudioTrack audioTrack;
    static AudioOutputThread playbackThread;
    SpriteButton menuButton;
    MidiRecorder recorder;
    SpriteButton settingsButton;
    EditText recordingNameField;
    LinearLayout panelContainer;
    SpriteButton keyRowButton;
    ToggleView couplerControl;
    ToggleView holdSwitch;
    MidiManager midiManager;
    SpriteButton mainButton;
    AdView adView;
    ToggleView chordSwitch;
    ToggleView scaleSwitch;
    LinearLayout recordingRow;
    LinearLayout bottomRow;
    int screenWidth;
    PowerManager.WakeLock guideWakeLock;
    LinearLayout topBar;
    int labelPaddingX;
    int labelPaddingY;
    TextView titleText;
    int labelTextColor;
    SpriteButton midiButton;
    SpriteButton folderButton;
    TextView subtitleText;
    float labelTextSize;
    float touchStartX;
    LinearLayout noteLabelRow;
    float touchStartY;
    TextView[] noteLabels;
    float touchEndX;
    KeyBitmapHolder whiteKeySprite;
    float touchEndY;
    int screenHeight;
    int keyWidth;
    double volumeLevel;
    RelativeLayout.LayoutParams keyboardParams;
    int blackKeyWidth;
    int keyboardTop;
    int firstVisibleKey;
    ImageView guideImageView;
    ImageView guideArrowImage;
    KeyBitmapHolder playIconSprite;
    int guideStep;
    KeyBitmapHolder stopIconSprite;
    int guideNote;
    int octaveShift;
    KeyBitmapHolder blackKeySprite;
    SAI appContext;
    int reedCount;
    RelativeLayout rootLayout;
    double[] noteFrequencies;
    KeyBitmapHolder pressedWhiteKeySprite;
    KeyBitmapHolder pressedBlackKeySprite;
    KeyBitmapHolder recordIconSprite;
    KeyBitmapHolder backgroundSprite;
    KeyBitmapHolder stopRecordIconSprite;
    KeyBitmapHolder upperPanel;
    SoundEngine soundEngine;
    KeyBitmapHolder lowerPanel;
    int transpose;
    int contentLeftMargin;
    int keyCount;
    RelativeLayout splashLayout;
    RelativeLayout splashContent;
    Context appContext2;
    SpriteButton guideButton;
    SpriteButton shareButton;
    SpriteButton infoButton;
    SpriteButton recordButton;
    Handler handler = new Handler();
    int currentKey = 0;
    ArrayList devices = new ArrayList<>();
    MidiManager.DeviceCallback deviceCallback = null;
    float keyScale;
    int keyHeight;
    int blackKeyHeight;
    boolean touchPending;
    boolean recording;
    boolean splashVisible;
    long splashShownAt;
    PlayerThread player;
    InterstitialAd interstitialAd;
    int interstitialState;
    boolean menuTriggered;
    DelayedTask hideSplashTask;
    int[] defaultNoteTable;
    int[] styleTable1;
    int[] styleTable2;
    int[] styleTable3;
    int[] styleTable4;
    int[] styleTable5;
    int[] styleTable6;
    int[] styleTable7;
    int[] styleTable8;
    int[] styleTable9;
    int[] styleTable10;
    int[] keyPositions;
    int[] noteKeyMap;
    int[] blockedKeysA;
    int[] buttonPositions;
    int[] styleTable15;
    int[] styleTable16;
    int[] blockedKeysB;
    int[] offsetPositions;
    int[] styleTable19;
    int[] keyOffsets;
    int[] chordTableA;
    int[] chordTableB;
    int[] chordTableC;
    int selectedStyle;
    int lastKey;
    int chordOffset;
    LinearLayout controlPanel;
    ArrayList pendingTasksList;
    String instrumentNameTemp;
    String presetNameTemp;

    class MidiDeviceEntry {
        MidiDeviceInfo device;
        MidiDeviceInfo.PortInfo port;
        String name;

        public MidiDeviceEntry(String name, MidiDeviceInfo device, MidiDeviceInfo.PortInfo port) {
            this.name = name;
            this.device = device;
            this.port = port;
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
            // With checkAd the show waits 850 ms after prepareInterstitial. Without it the ad
            // shows at once.
            if (checkAd) {
                prepareInterstitial();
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
        if (Build.VERSION.SDK_INT >= 23 && deviceCallback != null) {
            midiManager.unregisterDeviceCallback(deviceCallback);
        }
    }

    /**
     * The panel and its four toggles are built on the first call only. Later calls just show or
     * hide the panel.
     */
    private void showControlPanel(boolean z) {
        Animation value;
        if (controlPanel == null) {
            Resources resources = getResources();
            KeyBitmapHolder keyBitmap = new KeyBitmapHolder(resources, ResourceIds.panelBackground);
            SAI.config.trackBitmap(keyBitmap.getScaledBitmap());
            NinePatchDrawable ninePatchDrawable = new NinePatchBuilder(resources, keyBitmap.getScaledBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
            int dimen = (int) (SAI.volumeScale * 85);
            int dimen2 = (int) (SAI.volumeScale * 50);
            panelContainer = new LinearLayout(this);
            // Gravity 21 is RIGHT | CENTER_VERTICAL, which pins the panel to the right edge over
            // the dimmed overlay.
            panelContainer.setGravity(21);
            panelContainer.setBackgroundColor(Color.argb(180, 0, 0, 0));
            panelContainer.setVisibility(View.GONE);
            controlPanel = new LinearLayout(this);
            controlPanel.setOrientation(LinearLayout.VERTICAL);
            SAI.applyBackground(controlPanel, ninePatchDrawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            panelContainer.addView(controlPanel, layoutParams);
            // The overlay is contentLeftMargin wide and MATCH_PARENT tall.
            rootLayout.addView(panelContainer, contentLeftMargin, -1);
            controlPanel.setPadding(dimen, dimen, dimen, dimen);
            upperPanel = new KeyBitmapHolder(resources, ResourceIds.upperPanelImage);
            lowerPanel = new KeyBitmapHolder(resources, ResourceIds.lowerPanelImage);
            // The results are discarded. Both calls run before trackBitmaps reads the bitmap
            // fields below.
            upperPanel.getScaledBitmap();
            lowerPanel.getScaledBitmap();
            KeyBitmapHolder couplerBitmap = new KeyBitmapHolder(resources, ResourceIds.couplerIcon);
            KeyBitmapHolder sustainBitmap = new KeyBitmapHolder(resources, ResourceIds.holdIcon);
            KeyBitmapHolder chordBitmap = new KeyBitmapHolder(resources, ResourceIds.chordIcon);
            KeyBitmapHolder scaleBitmap = new KeyBitmapHolder(resources, ResourceIds.scaleIcon);
            couplerControl = new ToggleView(this, dimen2, "Coupler", couplerBitmap.getScaledBitmap());
            holdSwitch = new ToggleView(this, dimen2, "Hold", sustainBitmap.getScaledBitmap());
            chordSwitch = new ToggleView(this, dimen2, "Chord", chordBitmap.getScaledBitmap());
            scaleSwitch = new ToggleView(this, dimen2, "Scale", scaleBitmap.getScaledBitmap());
            SAI.config.trackBitmaps(upperPanel.bitmap, lowerPanel.bitmap, couplerBitmap.bitmap, sustainBitmap.bitmap, chordBitmap.bitmap, scaleBitmap.bitmap);
            controlPanel.addView(couplerControl, -1, -2);
            controlPanel.addView(holdSwitch, -1, -2);
            controlPanel.addView(chordSwitch, -1, -2);
            controlPanel.addView(scaleSwitch, -1, -2);
            panelContainer.setOnTouchListener(this::onHintTouch);
            controlPanel.setOnTouchListener((v, event) -> {
                return ObrelixActivity.alwaysConsumeTouch(v, event);
            });
            couplerControl.setOnCheckedChangeListener(this::onCouplerToggled);
            holdSwitch.setOnCheckedChangeListener(this::onSustainToggled);
            chordSwitch.setOnCheckedChangeListener(this::onChordToggle);
            scaleSwitch.setOnCheckedChangeListener(this::onScaleToggle);
        }

        if (z) {
            if (panelContainer.getVisibility() != View.VISIBLE) {
                panelContainer.setVisibility(View.VISIBLE);
                // Width is 0 until the first layout pass. Otherwise an unspecified measure
                // supplies the slide distance.
                if (controlPanel.getWidth() > 0) {
                    // Slides in from the right by the panel's own width over 350 ms.
                    value = new TranslateAnimation((float) controlPanel.getWidth(), 0.0f, 0.0f, 0.0f);
                } else {
                    controlPanel.measure(0, 0);
                    value = new TranslateAnimation((float) controlPanel.getMeasuredWidth(), 0.0f, 0.0f, 0.0f);
                }
                value.setDuration(350);
                controlPanel.startAnimation(value);
            }
        } else if (panelContainer.getVisibility() != View.GONE) {
            panelContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Only API 23 and above rebuild the list. Below that, devices and currentKey are left
     * untouched.
     */
    private void scanMidiOutputs() {
        if (Build.VERSION.SDK_INT >= 23) {
            MidiDeviceInfo[] deviceInfos = midiManager.getDevices();
            devices.clear();
            // Every rescan resets currentKey to 0, whatever the new list holds.
            currentKey = 0;
            for (int i = 0; i < deviceInfos.length; i++) {
                if (deviceInfos[i] != null) {
                    MidiDeviceInfo.PortInfo[] portInfos = deviceInfos[i].getPorts();
                    for (int j = 0; j < portInfos.length; j++) {
                        // Port type 2 is PortInfo.TYPE_OUTPUT, so input ports are never listed.
                        if (portInfos[j] != null && portInfos[j].getType() == 2) {
                            String desc = describePort(deviceInfos[i], portInfos[j]);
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
                keyRowButton.setBitmaps(playIconSprite.getScaledBitmap(), stopIconSprite.getScaledBitmap());
                if (player != null) {
                    mainButton.setPress(player.pressed);
                }
                bottomRow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * lastKey values 1 to 20 select a table, and any other value, including 0 and negatives, gives
     * defaultNoteTable. The stored array itself is returned, so a caller that changes it changes
     * the table.
     */
    private int[] getStyleTable() {
        switch (lastKey) {
            case 1:
                return styleTable1;
            case 2:
                return styleTable2;
            case 3:
                return styleTable3;
            case 4:
                return styleTable4;
            case 5:
                return styleTable5;
            case 6:
                return styleTable6;
            case 7:
                return styleTable7;
            case 8:
                return styleTable8;
            case 9:
                return styleTable9;
            case 10:
                return styleTable10;
            case 11:
                return keyPositions;
            case 12:
                return noteKeyMap;
            case 13:
                return blockedKeysA;
            case 14:
                return buttonPositions;
            case 15:
                return styleTable15;
            case 16:
                return styleTable16;
            case 17:
                return blockedKeysB;
            case 18:
                return offsetPositions;
            case 19:
                return styleTable19;
            case 20:
                return keyOffsets;
            default:
                return defaultNoteTable;
        }
    }

    /**
     * Returns an empty array below API 24 and when the platform call throws, so callers never get
     * null.
     */
    private int[] getExclusiveCores() {
        if (Build.VERSION.SDK_INT < 24) {
            return new int[0];
        }
            try {
                return android.os.Process.getExclusiveCores();
            } catch (RuntimeException unused) {
                return new int[0];
            }
    }

    /**
     * Errors get the long duration on both paths: Snackbar 0 is LENGTH_LONG, and Toast 1 is
     * LENGTH_LONG. The Toast is used only if the Snackbar cannot be made or shown.
     */
    final void showMessage(String msg, boolean isError) {
        try {
            Snackbar.make(rootLayout, msg, isError ? 0 : -1).show();
        } catch (Exception var3) {
            Toast.makeText(getApplicationContext(), msg, isError ? 1 : 0).show();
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
        View splash = splashLayout;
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
                splashContent.startAnimation(fadeIn);
                if (autoHide) {
                    // One hide task is reused, so the removeCallbacks in the hide branch cancels
                    // whichever delay was posted.
                    if (hideSplashTask == null) {
                        hideSplashTask = new DelayedTask() {
                            @Override
                            public void run() {
                                ObrelixActivity.this.dismissSplash(false);
                            }
                        };
                    }
                    // Stay longer while an ad may still be on its way
                    handler.postDelayed(hideSplashTask, !SAI.premiumVersion && appContext.isAdPending() ? 5000L : shortDelay);
                }
                rootLayout.addView(splashLayout);
                splashShownAt = System.currentTimeMillis();
                // The banner is hidden while the splash shows. This method does not bring it back.
                View banner = adView;
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
        } else {
            splashVisible = false;
            DelayedTask task = hideSplashTask;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            if (splashLayout.getParent() != null) {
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
                                        showGuidePrompt();
                                    }
                                    rootLayout.removeView(splashLayout);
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
                splashLayout.startAnimation(fadeOut);
            }
        }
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
                    AudioManager audioManager = (AudioManager) ObrelixActivity.this.getSystemService("audio");
                    // Stream 3 is STREAM_MUSIC.
                    int maxVolume = audioManager.getStreamMaxVolume(3);
                    // For example, 7 of 15 steps gives 0.466, which is under the 0.7 threshold and
                    // is shown as "46%".
                    float level = (float) audioManager.getStreamVolume(3) / maxVolume;
                    if (level < 0.7f) {
                        Snackbar snackbar = Snackbar.make(rootLayout,
                                "Volume is low (" + (int) (level * 100.0f)
                                + "%). Please increase manually or press ok for max volume", 3500);
                        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AudioManager manager = (AudioManager) ObrelixActivity.this.getSystemService("audio");
                                // Flag 1 is FLAG_SHOW_UI, so the system volume bar appears.
                                manager.setStreamVolume(3, manager.getStreamMaxVolume(3), 1);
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
        labelPaddingX = (int) (SAI.volumeScale * 30);
        labelPaddingY = (int) (SAI.volumeScale * 20);
        labelTextColor = Color.rgb(230, 230, 230);
        labelTextSize = SAI.volumeScale * 60;
        // A synthetic ACTION_UP at (0, 0) is sent to the guide image while a touch is pending.
        if (touchPending) {
            try {
                MotionEvent obtain = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 1, 0.0f, 0.0f, 0);
                guideImageView.dispatchTouchEvent(obtain);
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

        guideWakeLock = ((PowerManager) appContext2.getSystemService("power")).newWakeLock(536870938, "Obrelix:Guide");
        // The lock is not reference counted, and it ends by itself after 31 s if not released.
        guideWakeLock.setReferenceCounted(false);
        guideWakeLock.acquire(31000);
        layoutKeyboard();
    }

    /**
     * chordOffset 0 to 11 uses table A, 12 to 23 uses table B, and 24 and up uses table C. Each
     * entry is shifted by chordOffset % 12 and wrapped into 0 to 11. For example, with 14, table B
     * is used with a shift of 2, so entry 11 becomes 1. Clones keep the stored tables unchanged.
     */
    private int[] getTransposedTable() {
        int offset = chordOffset % 12;
        // A negative chordOffset falls into table A with a negative shift, and its results can be
        // negative.
        if (chordOffset < 12) {
            int[] temp = (int[]) chordTableA.clone();
            for (int i = 0; i < temp.length; i++) {
                temp[i] = (temp[i] + offset) % 12;
            }
            return temp;
        } else if (chordOffset < 24) {
            int[] temp2 = (int[]) chordTableB.clone();
            for (int i2 = 0; i2 < temp2.length; i2++) {
                temp2[i2] = (temp2[i2] + offset) % 12;
            }
            return temp2;
        } else {
            int[] temp3 = (int[]) chordTableC.clone();
            for (int i3 = 0; i3 < temp3.length; i3++) {
                temp3[i3] = (temp3[i3] + offset) % 12;
            }
            return temp3;
        }
    }

    private void stopRecording(boolean z) {
        // The flag is cleared before saving, so a second call skips the save and only resets the
        // buttons.
        boolean fileType = recording;
        recording = false;
        if (fileType) {
            if (recorder.events.size() > 0) {
                showMessage("Stopped Recording", false);
                Calendar instance = Calendar.getInstance();
                // Calendar.MONTH is 0-based, hence the +1. Fields 5, 11, 12 and 13 are the day,
                // 24-hour hour, minute and second.
                int month = instance.get(2) + 1;
                int day = instance.get(5);
                int hour = instance.get(11);
                int minute = instance.get(12);
                int second = instance.get(13);
                // Gives Obrelix_Rec_YYYY-MM-DD_HHhMMmSSs, with each part zero-padded. Two
                // recordings in the same second share one name.
                String fName = "Obrelix_Rec_" + instance.get(1) + "-" +
                        ((month < 10) ? "0" + month : Integer.valueOf(month)) + "-" +
                        ((day < 10) ? "0" + day : Integer.valueOf(day)) + "_" +
                        ((hour < 10) ? "0" + hour : Integer.valueOf(hour)) + "h" +
                        ((minute < 10) ? "0" + minute : Integer.valueOf(minute)) + "m" +
                        ((second < 10) ? "0" + second : Integer.valueOf(second)) + "s";
                // Plain concatenation, so midiDir must end with a path separator.
                File file = new File(SAI.midiDir + fName + ".mid");
                recorder.save(file);
                if (z) {
                    Resources resources = getResources();
                    TextView textView = new TextView(this);
                    float dimen = SAI.volumeScale * 50;
                    textView.setText(SAI.midiDir);
                    textView.setTextColor(-1);
                    recordingNameField = new EditText(this);
                    recordingNameField.setSingleLine();
                    recordingNameField.setText(fName);
                    // Unit 0 is COMPLEX_UNIT_PX, so the sizes are raw pixels.
                    textView.setTextSize(0, dimen);
                    recordingNameField.setTextSize(0, dimen);
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(textView, -1, -2);
                    linearLayout.addView(recordingNameField, -1, -2);
                    recordingNameField.setFocusable(true);
                    recordingNameField.setFocusableInTouchMode(true);
                    recordingNameField.requestFocus();
                    new ConfirmDialog(1200).setCallback(new RenameFileAction(this).withName(fName)).setMessage(resources.getString(SmallResourceIds.saveRecordingTitle)).addContent(linearLayout).show();
                }
            } else {
                showMessage("Nothing Recorded", false);
            }
        }

        // The button and rows are reset whether or not a recording was active.
        recordButton.setBitmaps(recordIconSprite.getScaledBitmap(), stopRecordIconSprite.getScaledBitmap());
        recordingRow.setVisibility(View.GONE);
        if (bottomRow.getVisibility() != View.VISIBLE) {
            setExtraRowVisible(false);
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // 5894 combines LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN, HIDE_NAVIGATION,
        // FULLSCREEN and IMMERSIVE_STICKY.
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int i) {
                // Bit 4 is SYSTEM_UI_FLAG_FULLSCREEN. Once the bars return, the full flag set is
                // applied again.
                if ((i & 4) == 0) {
                    decorView.setSystemUiVisibility(5894);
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

}
