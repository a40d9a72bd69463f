/*
 * A RelativeLayout that hosts the instrument screen and holds its panels, audio output, MIDI, ad
 * and billing handles. initAudio and stopAudio are a pair guarded by the shared running flag.
 * initAudio starts the native engine, or falls back to an AudioTrack fed by an AudioThread.
 * stopAudio stops playback threads, the track and the native engine, then saves usage time and the
 * keys position to preferences. The static update methods refresh a ValueRow label and, when asked
 * to notify, push a changed tuning or tempo to the tabla and save it. release() runs the final
 * native, MIDI, ad and billing cleanup.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdLoadListener;
import unnamed.AppClock;
import unnamed.AudioThread;
import unnamed.BillingUtils;
import unnamed.ButtonView;
import unnamed.DisplayScale;
import unnamed.FeatureGate;
import unnamed.GuideIcon;
import unnamed.KeyboardConfig;
import unnamed.MilliMidiRecorder;
import unnamed.PlayThread;
import unnamed.TempoPreset;
import unnamed.TuningPreset;
import unnamed.UpdateTask;
import unnamed.ValueRow;

/**
 * Implements PurchasesUpdatedListener so a BillingClient can report purchase updates to this view.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    public float keysCenter;
    public LinearLayout bottomRowLayout;
    public LinearLayout leftPanel;
    public LinearLayout bottomPanel;
    public LinearLayout recPlayLayout;
    public LinearLayout bottomLayout;
    public LinearLayout chordLayout;
    public GuideIcon skipGuideBtn;
    /**
     * When false, stopAudio saves keysCenter under "kc".
     */
    public boolean keyCorrectionEnabled;
    public RelativeLayout overlayLayout;
    public AdView bottomAdView;
    public AppClock guideBackPress;
    public AudioTrack audioTrack;
    public int beatCount;
    public AudioThread audioThread;
    public KeyboardConfig keyboardConfig;
    public RelativeLayout guideLayout;
    public LinearLayout modesLayout2;
    public LinearLayout.LayoutParams menuKnob1LP;
    public ButtonView btnTanpura;
    /**
     * releaseKey does nothing unless this is true.
     */
    public boolean hintShown;
    public LinearLayout.LayoutParams menuVerline1LP;
    public MidiManager.DeviceCallback midiDeviceCallback;
    public Instrument obrelixInstrument;
    public MidiManager midiManager;
    public boolean guideShown;
    /**
     * Set when initAudio runs; stopAudio measures the session length from it.
     */
    public long lastTapTime;
    public int midiKeyShift;
    public Obrelix obrelix;
    public PlayThread playMilliMidiThread;
    public boolean chordModeEnabled;
    public BillingClient billingClient;
    public LinearLayout bottomLayout2;
    public LinearLayout chordBtnLayout;
    public RelativeLayout guideLayout2;
    public LinearLayout modesLayout1;
    public LinearLayout modesLayout;
    /**
     * Used with the base octave and midiKeyShift to turn an incoming key number into a keyboard
     * index.
     */
    public int octaveCount = 9;
    /**
     * Upper bound of that index in releaseKey.
     */
    public int keyCount = 88;
    public final Object lock = new Object();
    public ArrayList whiteKeys = new ArrayList<>();
    public ArrayList instruments = new ArrayList<>();
    public final DisplayScale displayScale;
    public final ArrayList activeKeys;
    /**
     * Flipped by getAndSet in initAudio and stopAudio, so each one acts only when the state really
     * changes.
     */
    public AtomicBoolean running;
    /**
     * stopAudio checks whether the guide's back-press handler is still registered here before
     * dismissing the guide.
     */
    public final ArrayList backPressHandlers;
    public final ObrelixActivity activity2;
    public final ObrelixActivity activity;
    public final SAI settings;
    public final UpdateTask updateTask;

    public static final void updateTransposeView(TuningPreset octaveSel, TuningPreset tuning,
                                                 TuningPreset note, ObrelixFrag frag,
                                                 TuningPreset applied, ValueRow row,
                                                 boolean notify) {
        // Splits the value into octave and note, e.g. 50 gives octave 4, note 2, labelled without
        // a dash. 40 gives octave 3, note 4, labelled "-" plus that note's name.
        octaveSel.value = tuning.value / 12;
        note.value = tuning.value - octaveSel.value * 12;
        row.getTxt().setText(octaveSel.value < 4 ? "-".concat(noteName(note.value)) : noteName(note.value));

        // Only a real change is applied. The tabla is stopped while noteIndex and the tuning
        // change, then restarted only if it was playing, and the value is saved under "tani".
        if (notify && frag.getTabla().noteIndex != tuning.value) {
            boolean wasPlaying = frag.getTabla().started.get();
            if (wasPlaying) frag.getTabla().stopAndNotify();
            frag.getTabla().noteIndex = tuning.value;
            applyTuning(frag, applied);
            if (wasPlaying) frag.getTabla().startInScope(true);

            SharedPreferences.Editor editor = frag.settings.getPrefs().edit();
            editor.putInt("tani", tuning.value);
            editor.apply();
        }
    }

    public static final void updateTempoView(TempoPreset tempo, ObrelixFrag frag, ValueRow row, boolean notify) {
        // The label shows the rounded tempo, e.g. 96.6 shows "BPM - 97"; a changed tempo is
        // applied and saved as a float under "tbm".
        row.getTxt().setText("BPM - " + Math.round(tempo.value));

        if (notify && frag.getTabla().bpm != tempo.value) {
            frag.getTabla().setBpm(tempo.value);
            SharedPreferences.Editor editor = frag.settings.getPrefs().edit();
            editor.putFloat("tbm", (float) tempo.value);
            editor.apply();
        }
    }

    public final void loadInterstitialAd() {
        boolean initFlag = SAI.initFlag;

        // No interstitial is requested for ad-free builds or after a purchase.
        if (FeatureGate.isAdFree() || settings.isPurchased())
            return;

        long now = System.currentTimeMillis();
        // Requires 300000 ms, i.e. five minutes, since the "ist2" time and also since the "afl"
        // time. A missing key reads 0, so a first run passes both checks.
        if (now <= settings.getPrefs().getLong("ist2", 0L) + 300000L)
            return;

        if (now <= settings.getPrefs().getLong("afl", 0L) + 300000L)
            return;

        ObrelixActivity activity = activity2;

        // The state is set to loading before the request so a second call cannot start another
        // load. If load throws, the state goes back to 0 so a later call can retry.
        if ((settings.adsReady) && settings.interstitialState != SAI.adLoadingState && !settings.isPurchased()) {
            try {
                settings.interstitialState = SAI.adLoadingState;
                InterstitialAd.load(
                        activity, "ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().build(),
                        new AdLoadListener(settings)
                );
            } catch (Exception ignored) {
                settings.interstitialState = 0;
            }
        }
    }

    public final void releaseKey(int key) {
        if (hintShown) {
            // Maps the key to a keyboard index, e.g. octaveCount 9, baseOctave 3 and midiKeyShift
            // 0 give offset 6, so key 60 becomes index 54. Indexes outside 0 to keyCount-1 are
            // ignored.
            int relativeKey = key - (octaveCount - getObrelix().baseOctave - midiKeyShift);
            if (relativeKey >= 0 && relativeKey < keyCount) {
                boolean[] keyStates = getObrelix().getKeyStates();
                keyStates[relativeKey] = false;
                getObrelix().refreshKeys();
            }
        }
    }

    public final void updateLayoutScale() {
        if (modesLayout == null) return;

        DisplayScale ds = displayScale;

        // Converts 50 and 30 density-independent units to pixels with the display density.
        int paddingInt = (int) (50.0F * ds.density);
        int radius = (int) (30.0F * ds.density);
        int lineWidth = getMenuline1LP().height;
        // Outer padding is twice the height of the menu line.
        int outerPadding = lineWidth * 2;
        getModesLayout().setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
        getModesLayoutIn().setPadding(paddingInt, paddingInt, paddingInt, paddingInt);

        getModeBtnCoupler().setSize(radius);
        getModeBtnHold().setSize(radius);
        getModeBtnChord().setSize(radius);
        getModeBtnScale().setSize(radius);

        // Size the radio images from the coupler's bitmap, then copy to the others
        Drawable drawable = getModeBtnCoupler().getRadio().getDrawable();
        // The cast requires the radio image to hold a BitmapDrawable and throws otherwise.
        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bmpDrawable.getBitmap();
        // The scaled bitmap size is rounded, e.g. a 48 px bitmap at scale 1.5 becomes 72.
        float radioWidth = (float) Math.rint(bitmap.getWidth() * ds.scale);

        setViewSize(getModeBtnCoupler().getRadio(), (int) radioWidth,
                (int) (float) Math.rint(bitmap.getHeight() * ds.scale));

        // The hold, chord and scale radios copy the coupler's computed params so all four match.
        setViewSize(getModeBtnHold().getRadio(),
                getModeBtnCoupler().getRadio().getLayoutParams().width,
                getModeBtnCoupler().getRadio().getLayoutParams().height);

        setViewSize(getModeBtnChord().getRadio(),
                getModeBtnCoupler().getRadio().getLayoutParams().width,
                getModeBtnCoupler().getRadio().getLayoutParams().height);

        setViewSize(getModeBtnScale().getRadio(),
                getModeBtnCoupler().getRadio().getLayoutParams().width,
                getModeBtnCoupler().getRadio().getLayoutParams().height);

        // The icons follow the same rule: scale the coupler's bitmap, then copy its size to the
        // other three.
        drawable = getModeBtnCoupler().getIcn().getDrawable();
        bmpDrawable = (BitmapDrawable) drawable;
        bitmap = bmpDrawable.getBitmap();
        setViewSize(getModeBtnCoupler().getIcn(),
                (int) (float) Math.rint(bitmap.getWidth() * ds.scale),
                (int) (float) Math.rint(bitmap.getHeight() * ds.scale));

        setViewSize(getModeBtnHold().getIcn(),
                getModeBtnCoupler().getIcn().getLayoutParams().width,
                getModeBtnCoupler().getIcn().getLayoutParams().height);

        setViewSize(getModeBtnChord().getIcn(),
                getModeBtnCoupler().getIcn().getLayoutParams().width,
                getModeBtnCoupler().getIcn().getLayoutParams().height);

        setViewSize(getModeBtnScale().getIcn(),
                getModeBtnCoupler().getIcn().getLayoutParams().width,
                getModeBtnCoupler().getIcn().getLayoutParams().height);

        // Labels are scaled as views instead of resizing their text.
        getModeBtnCoupler().getTxt().setScaleX(ds.scale);
        getModeBtnCoupler().getTxt().setScaleY(ds.scale);
        getModeBtnHold().getTxt().setScaleX(ds.scale);
        getModeBtnHold().getTxt().setScaleY(ds.scale);
        getModeBtnChord().getTxt().setScaleX(ds.scale);
        getModeBtnChord().getTxt().setScaleY(ds.scale);
        getModeBtnScale().getTxt().setScaleX(ds.scale);
        getModeBtnScale().getTxt().setScaleY(ds.scale);

        // Without these calls the new sizes and padding are not laid out again.
        getModeBtnScale().requestLayout();
        getModesLayout().requestLayout();
    }

    /**
     * The native part is released first. The MIDI and ad/billing steps sit in separate try blocks,
     * so a failure in one still lets the other run.
     */
    public final void release() {
        onDestroyNative();
        releaseResources();
        try {
            MidiManager.DeviceCallback callback = this.midiDeviceCallback;
            if (callback != null) {
                MidiManager manager = this.midiManager;
                if (manager != null) {
                    manager.unregisterDeviceCallback(callback);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (bottomAdView != null) {
                bottomAdView.destroy();
            }
            if (billingClient != null && billingClient.isReady()) {
                if (billingClient == null) {
                    BillingUtils.throwUninitialized("billingClient");
                    throw null;
                }
                billingClient.endConnection();
            }
        } catch (Exception ignored) {
        }
    }

    public final void initAudio() {
        // getAndSet returns the old value, so a second call while running returns at once instead
        // of starting a second engine.
        if (running.getAndSet(true)) return;

        // A leftover AudioThread is told to stop and dropped before any new one is made.
        AudioThread audioThread = this.audioThread;
        this.audioThread = null;
        if (audioThread != null && audioThread.isAlive())
            audioThread.running.set(false);

        // The native engine takes the number of dots in the cache directory path
        String path = activity.getCacheDir().getAbsolutePath();
        int len = path.length();

        int dotCount = 0;
        int index = 0;
        // Counts every '.' in the path, e.g. a path with two dots passes 2.
        while (index < len) {
            if (path.charAt(index++) == '.') {
                dotCount++;
            }
        }

        boolean result = startAudioEngineNative(dotCount);
        // AudioTrack output is used if it was already chosen or if the native start fails. A
        // failure clears nativeAudio and sets audioTrackFallback, and those flags are not reset
        // here.
        boolean fallbackNeeded = SAI.audioTrackFallback;
        if (!fallbackNeeded && !result) {
            SAI.nativeAudio = false;
            SAI.audioTrackFallback = true;
            fallbackNeeded = true;
        }
        if (fallbackNeeded) {
            // Burst length in milliseconds, e.g. 192 frames at 48000 Hz is 4 ms. With a latency
            // factor of 3 that gives 12, above 10, so highLatency is set.
            float offset = ObrelixActivity.framesPerBurst * 1000.0F / ObrelixActivity.sampleRate;
            ObrelixActivity.highLatency = offset * SAI.latencyFactor > 10.0F;

            // Any earlier track is flushed and released before the new one is made, and errors are
            // ignored so the restart goes on.
            AudioTrack oldTrack = this.audioTrack;
            if (oldTrack != null) {
                try {
                    oldTrack.flush();
                    oldTrack = this.audioTrack;
                    oldTrack.release();
                } catch (Exception ignored) {
                }
                this.audioTrack = null;
            }

            AudioFormat format = new AudioFormat.Builder()
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                    .setSampleRate(ObrelixActivity.sampleRate)
                    .build();

            // A stereo float stream with a buffer of eight bursts; the AudioThread started below
            // uses this track.
            AudioTrack tr = this.audioTrack = new AudioTrack(
                    (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_GAME).build(),
                    format,
                    ObrelixActivity.framesPerBurst * 8,
                    AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE
            );

            try {
                // A failed play() is ignored and the AudioThread still starts.
                tr.play();
            } catch (Exception ignored) {
            }
            this.audioThread = new AudioThread(this);
            this.audioThread.start();
        }

        startPollingIfActive();
        guideShown = false;
        getHandler().post(updateTask);
        setFadeInOut(SAI.fadeIn, SAI.fadeOut, SAI.fadeTarget);
        // Starts timing this session for the usage total saved by stopAudio.
        lastTapTime = System.currentTimeMillis();
    }

    public final void stopAudio() {
        // Returns unless audio was running, matching the guard in initAudio.
        if (!running.getAndSet(false)) return;

        // The guide is dismissed only while its back-press handler is registered and the skip
        // button is still attached.
        if (guideBackPress != null && skipGuideBtn != null
                && backPressHandlers.contains(getGuideBackPress())
                && getSkipGuideBtn().getParent() != null) {
            dismissGuide();
        }

        // The field is cleared first so nothing else can reach the player while it is stopping.
        PlayThread playThread = this.playMilliMidiThread;
        this.playMilliMidiThread = null;
        MilliMidiRecorder rec = playThread != null ? playThread.recorder : null;
        if (rec != null) {
            try {
                playThread.running.set(false);
                MilliMidiRecorder recorder = playThread.recorder;
                // Events are cleared while holding the events list's lock. interrupt() then wakes
                // the thread, and join waits at most one second.
                synchronized (recorder.events) {
                    MilliMidiRecorder current = playThread.recorder;
                    current.events.clear();
                }
                playThread.interrupt();
                try {
                    playThread.join(1000L);
                } catch (Exception ignored) {
                }
                // Redraws the keys once playback has stopped.
                getObrelix().refreshKeys();
            } catch (Exception ignored) {
            }
        }

        if (chordModeEnabled) {
            setChordMode(false);
        }

        // The audio thread is only signalled to stop here, not joined.
        AudioThread audioThread = this.audioThread;
        this.audioThread = null;
        if (audioThread != null && audioThread.isAlive()) {
            audioThread.running.set(false);
        }

        stopPolling();
        stopAudioEngineNative();

        AudioTrack track = audioTrack;
        if (track != null) {
            try {
                track.flush();
                track = this.audioTrack;
                track.release();
            } catch (Exception ignored) {
            }
            this.audioTrack = null;
        }

        SharedPreferences.Editor editor = settings.getPrefs().edit();
        long now = System.currentTimeMillis();
        long usageDuration = now - lastTapTime;

        // Sessions of 15000 ms or less are not counted, e.g. a 20000 ms session is added to the
        // "ut" total.
        if (lastTapTime > 0L && usageDuration > 15000L) {
            long total = settings.getPrefs().getLong("ut", 0L) + usageDuration;
            editor.putLong("ut", total);
        }
        if (!keyCorrectionEnabled) {
            editor.putFloat("kc", keysCenter);
        }
        editor.apply();
    }
}
