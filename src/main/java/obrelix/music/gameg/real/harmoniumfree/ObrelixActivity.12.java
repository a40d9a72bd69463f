package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.midi.MidiDeviceInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import app.ui.FilterTables;
import data.LowFilterTables;
import data.MidFilterTables;
import app.ui.ShortFilterTables;
import app.ui.SingleResourceId;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    public static boolean enabledFlag;
    TextView percentLabel;
    TextView totalTimeLabel;
    RelativeLayout keyboardContainer;

    boolean deviceReady = false;
    private boolean modeFlag;
    ArrayList pendingTasks;
    SAI sai;
    ObrelixHelper helper;
    boolean hasBlockedKeys;
    String[] keyLabels;
    KeyView[] keyViews;
    RenderThread player;
    boolean recording;
    long recordStartTime;
    NoteTrackFile recorder;

    int chordOffset;
    String statusText;
    int[] keyPositions;
    int keySpacing;
    int[] keyOffsets;
    int[] offsetPositions;
    int[] blockedKeysA;
    int[] blockedKeysB;
    String instrumentName;
    String titleText;
    private int[] pointerNoteIndex;
    GridState gridState;
    long lastTick;
    int scrollRange;
    int bottomOffset;

    KeyBitmapHolder pauseImage;
    KeyBitmapHolder logoSprite;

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
        long lastSecond = -1L;
        long totalTime = 1L;
        Runnable displayUpdate = new Runnable() { // posted to UI thread by timer loop
            @Override
            public void run() {
                if (!displayFrozen) {
                    // lastSecond counts seconds, so currentSec here is minutes and currentRem is
                    // seconds; 125 shows "02:05".
                    int currentSec = (int)(lastSecond / 60L);
                    int currentRem = (int)(lastSecond - (long)(currentSec * 60));
                    StringBuilder currentTime = new StringBuilder();
                    if (currentSec < 10) {
                        currentTime.append("0").append(currentSec).append(":");
                    }
                    else {
                        currentTime.append(currentSec).append(":");
                    }

                    if (currentRem < 10) {
                        currentTime.append("0").append(currentRem);
                    }
                    else {
                        currentTime.append(currentRem);
                    }

                    percentLabel.setText(currentTime.toString());
                    totalTimeLabel.setText(timeText);

                    // The bar width follows the elapsed share. lastValue 600, position 30000 and
                    // totalTime 60000 give 300.
                    int newWidth = (int)((long)lastValue * position / totalTime);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)controlRow.getLayoutParams();
                    layoutParams.width = newWidth;
                    controlRow.requestLayout();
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
                totalTime = ((NoteTrackFile.NoteEvent) track.events.get(track.events.size() - 1)).time + 1000L;
                // This closing event sits at totalTime. Its note 0 becomes -12 in run(), fails the
                // range check and only advances the index, so the track ends exactly at totalTime.
                track.events.add(new NoteTrackFile.NoteEvent(0, totalTime, false));

                // Example: totalTime 125000 ms gives 125 s, shown as "02:05".
                int totalSec = (int)(totalTime / 1000L);
                int totalMin = totalSec / 60;
                int totalRem = totalSec - totalMin * 60;
                StringBuilder totalTime = new StringBuilder();
                if (totalMin < 10) {
                    totalTime.append("0").append(totalMin).append(":");
                } else {
                    totalTime.append(totalMin).append(":");
                }
                if (totalRem < 10) {
                    totalTime.append("0").append(totalRem).append("");
                } else {
                    totalTime.append(totalRem).append("");
                }
                timeText = totalTime.toString();
            }
            return result;
        }

        // jump playback position to given time
        public void seekTo(long texttime) {
            // find the event index at the target time
            int newIndex = 0;
            // Finds the first event at or after texttime, assuming ascending times. Because of the
            // closing event, any time up to totalTime matches; past it the index stays 0.
            for (int i = 0; i < track.events.size(); i++) {
                if (((NoteTrackFile.NoteEvent) track.events.get(i)).time >= texttime) {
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
                position = texttime;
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
            PowerManager pm = (PowerManager) appContext2.getSystemService(Context.POWER_SERVICE);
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
                            NoteTrackFile.NoteEvent event = (NoteTrackFile.NoteEvent) track.events.get(eventIndex);
                            if (position >= event.time) {
                                // Track notes are stored 12 above the slot index; recording in
                                // refresh() adds the 12 back.
                                int note = event.note - 12; // -12 for lowest octave offset
                                if (note >= 0 && note < gridState.tables.length) {
                                    if (event.on) {
                                        track.noteNumbers.add(Integer.valueOf(note));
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
    int[] buttonPositions;
    int lastValue; // full width of the playback bar
    int activeCount;
    int[] keyPositions2;

    boolean flagW3; // adds the intervals from getStyleTable() around each note
    int[] styleTable16;
    int[] styleTable19;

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

    // Tracks which notes are sounding.
    // refresh() builds display[] from the touched, played-back and held notes,
    // expanded by the octave and chord settings, passes it to the native engine
    // and updates the key views.
    class GridState {
        boolean enabled;
        boolean[] active;
        boolean[] display;
        boolean[] held;
        boolean locked;
        boolean changed;
        int modeIndex;
        int shiftIndex;
        WaveTable[] tables;

        // Gives each note a built-in table, then loads the tables from the raw resource.
        public GridState() {
            enabled = false;
            locked = false;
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
                is = getResources().openRawResource(SingleResourceId.singleResourceIdA);
                ArrayList<Double> frameBuffer = new ArrayList<>();
                frameBuffer.ensureCapacity(5750);
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8192);
                byte[] buffer = new byte[8192];
                int tableNote = -1;
                boolean end = true;
                while (end) {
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
                    end = doubleCount != 0;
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

        public void refresh() {
            // Expansions made under modeFlag are written back into active, not only display, so
            // they persist in active.
            if (modeFlag) {
                if (activeCount > 0) {
                    if (activeCount == 1) {
                        // mode 1: add the octave below
                        for (int i = 0; i < active.length; i++) {
                            if (active[i]) {
                                int below = i - 12;
                                if (below >= 0) {
                                    active[below] = true;
                                }
                            }
                        }
                    } else if (activeCount == 2) {
                        // mode 2: add the octave above
                        for (int i = active.length - 1; i >= 0; i--) {
                            if (active[i]) {
                                int above = i + 12;
                                if (above < active.length) {
                                    active[above] = true;
                                }
                            }
                        }
                    } else if (activeCount == 3) {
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
                if (flagW3) {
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
            if (player != null && player.track.noteNumbers.size() > 0) {
                synchronized (player.track.noteNumbers) {
                    for (int i = 0; i < player.track.noteNumbers.size(); i++) {
                        int n = (Integer) player.track.noteNumbers.get(i);
                        if (n >= 0 && n < display.length) display[n] = true;
                    }
                }
            }
            if (deviceReady) {
                // Held notes are shown as they are when modeFlag is off, or when no octave mode
                // and no chord are set. Otherwise their expansions go only into display.
                if (!modeFlag || (activeCount <= 0 && flagW3 == false)) {
                    for (int i = 0; i < active.length; i++) {
                        if (held[i]) display[i] = true;
                    }
                } else {
                    if (activeCount > 0) {
                        if (activeCount == 1) {
                            for (int i = 0; i < active.length; i++) {
                                if (held[i]) {
                                    display[i] = true;
                                    int below = i - 12;
                                    if (below >= 0) display[below] = true;
                                }
                            }
                        } else if (activeCount == 2) {
                            for (int i = active.length - 1; i >= 0; i--) {
                                if (held[i]) {
                                    display[i] = true;
                                    int above = i + 12;
                                    if (above < display.length) display[above] = true;
                                }
                            }
                        } else if (activeCount == 3) {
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
                    if (flagW3) {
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
                        if (!(Boolean) recorder.pending.get(j)) {
                            // The note is stored +12, undoing the -12 of playback. Start and end
                            // times are relative to recordStartTime.
                            recorder.addNote(
                                (Integer) recorder.noteNumbers.get(j) + 12,
                                (Long) recorder.noteTimes.get(j) - recordStartTime,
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
        int keyIndex = -1;
        int noteIndex = -1;
        TextView label;
        Bitmap normalBitmap;
        Bitmap pressedBitmap;
        private boolean pressed = false;
        ImageView imageView;
        float xOffset;
        float yOffset;

        public KeyView(Context context, Bitmap normalBitmap, Bitmap pressedBitmap) {
            super(context);
            this.imageView = new ImageView(context);
            this.normalBitmap = normalBitmap;
            this.pressedBitmap = pressedBitmap;
            setImage(normalBitmap);
            // -1, -1 is MATCH_PARENT in both directions, so the image fills the key.
            addView(this.imageView, -1, -1);
            this.label = new TextView(context);
            // 17 is Gravity.CENTER.
            this.label.setGravity(17);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            // 12 and 14 are ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL, so the label sits at the
            // bottom centre.
            lp.addRule(12);
            lp.addRule(14);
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

        public void setHighlighted(boolean p) {
            // The image is swapped only when the state changes.
            if (p != this.pressed) {
                setImage(p ? this.pressedBitmap : this.normalBitmap);
            }
            this.pressed = p;
        }

        public void setScaleType(ImageView.ScaleType scaleType) {
            this.imageView.setScaleType(scaleType);
        }

        public void applyStyle(boolean isWhite, int keyHeight) {
            if (isWhite) {
                this.label.setTextColor(Color.rgb(232, 237, 240));
                // Sizes are in pixels (unit 0). A keyHeight of 200 gives 49.8 px text and 116 px
                // bottom padding.
                this.label.setTextSize(0, (float)keyHeight * 0.249f);
                this.label.setPadding(0, 0, 0, (int)((float)keyHeight * 0.58f));
            } else {
                // -16777216 is opaque black.
                this.label.setTextColor(-16777216);
                this.label.setTextSize(0, (float)keyHeight * 0.25f);
                this.label.setPadding(0, 0, 0, (int)((float)keyHeight * 0.11f));
            }
        }
    }

    Handler handler = new Handler();
    Handler handler2 = new Handler();
    RelativeLayout rootLayout;
    RelativeLayout overlayLayout;
    int[] noteKeyMap;
    RelativeLayout keyboardView;
    Context appContext2;
    LinearLayout controlRow;
    int targetX;
    int lastTime;
    Runnable hideRunnable;
}
