/*
 * Builds, sizes and scrolls an on-screen piano keyboard inside a RelativeLayout. It also limits
 * how often billing purchases are checked, and starts a decode thread while any instrument is
 * playing. layoutKeys does most of the work: it derives the note range from octaveCount, keyCount
 * and the transpose, then rebuilds or restyles the PianoKey views in the white and black key
 * layouts. It then sizes the keys from the white key bitmap and the screen, computes the scroll
 * range and left margin, and places the black keys and sidelines. The allKeys, whiteKeys and
 * blackKeys lists are refilled under lock during a rebuild and then read by the sizing steps.
 * beatCount and lastScaleChange remember the key count and transpose of the last rebuild, so
 * unchanged settings take a cheaper restyle path.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import unnamed.BillingStartListener;
import unnamed.ButtonView;
import unnamed.DisplayScale;
import unnamed.KeyboardConfig;
import unnamed.PianoKey;
import unnamed.ScreenSize;

/**
 * Implements PurchasesUpdatedListener, so billing results are delivered to this view; checkBilling
 * hands it to a BillingStartListener when a connection has to be started.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
    /**
     * Scratch and cache lists of key numbers; layoutKeys empties both at the end of every pass,
     * whichever path it took.
     */
    public final ArrayList<Integer> keyListScratch;
    public final ArrayList<Integer> keyListCache;
    public final ObrelixActivity activity;
    public final DisplayScale displayScale;
    public final ScreenSize screenSize;
    public final SAI settings;
    public int currentScreenWidth;
    public boolean modeTextActive;
    /**
     * One-shot flag: when set, the next layoutKeys reads the keyboard centre from preferences and
     * moves the scroll thumb, then clears it.
     */
    public boolean keyCorrectionEnabled;
    /**
     * Transpose used at the last full rebuild; layoutKeys rebuilds whenever the current transpose
     * differs, so the -200 start forces a rebuild unless the transpose is -200.
     */
    public int lastScaleChange = -200;
    /**
     * Number of white keys meant to span the screen width; layoutKeys divides the screen width by
     * it, so it must be positive to give a finite scale.
     */
    public int keysScaleNum;
    public int[] scaleIntervals;
    public RelativeLayout contentLayout;
    public RelativeLayout bottomBox;
    public RelativeLayout menuLayout;
    public RelativeLayout popupLayout;
    public ScrollView menuSv;
    public LinearLayout menuList;
    public LinearLayout.LayoutParams menuVerline1LP;
    public LinearLayout.LayoutParams menuVerline2LP;
    public ButtonView buttonView;
    /**
     * Key count of the last rebuild; layoutKeys compares keyCount with it, and its start value 0
     * forces a rebuild on the first call when keyCount is non-zero.
     */
    public int beatCount;
    public boolean firstSharp, lastSharp;
    /**
     * octaveCount is the first note number before the transpose is subtracted; keyCount is how
     * many keys are laid out.
     */
    public int octaveCount = 9, keyCount = 88;
    /**
     * Held while the three key lists are cleared and refilled during a rebuild.
     */
    public final Object lock = new Object();
    public ArrayList<PianoKey> allKeys = new ArrayList<>(keyCount);     // every key in note order
    public ArrayList<PianoKey> whiteKeys = new ArrayList<>();
    public ArrayList<PianoKey> blackKeys = new ArrayList<>();
    public ArrayList<Instrument> instruments = new ArrayList<>();
    public DecodeThread idecodeThread;
    public BillingClient billingClient;
    public long lastQueryTime;
    /**
     * Keyboard centre in white-key widths; layoutKeys multiplies it by whiteKeyWidth to get a
     * pixel offset, and negative values move the keys left.
     */
    public float keysCenter;
    /**
     * Pixel sizes and positions set by layoutKeys; scrollMin and scrollMax bound the keyboard's
     * left margin, and keysLeft holds the margin last applied.
     */
    public int blackKeyTextOffset, extraTop, sideMargin, availableWidth, scrollMin, scrollMax, keysSideOffset, centerTopFixedHeight, keyHeight, whiteKeyWidth, blackKeyHeight, blackKeyWidth, bottomHeight, keysAreaWidth, keysWidth2, keysLeft;
    public KeyboardConfig keyboardConfig;
    public boolean bottomAdNotShowing;
    public Runnable pendingTask;

    /**
     * Checks purchases at most once per 5000 ms: if the client is ready it queries directly,
     * otherwise it starts a connection. Does nothing until billingClient is set.
     */
    public final void checkBilling() {
        if (billingClient == null) {
            return;
        }
        if (System.currentTimeMillis() - lastQueryTime < 5000) {
            return;
        }
        // Stamped before the query or connection attempt, so a failed attempt still blocks retries
        // for the next 5000 ms.
        lastQueryTime = System.currentTimeMillis();

        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            billingClient.startConnection(new BillingStartListener(this));
        }
    }


    /**
     * Starts a DecodeThread only when at least one instrument has started and no decode thread is
     * running. Being synchronized stops two concurrent callers from each starting a thread. A
     * stopped thread is replaced by a new one.
     */
    public final synchronized void startPollingIfActive() {
        boolean needed = false;
        for (Instrument i : instruments) {
            if (i.started.get()) {
                needed = true;
                break;
            }
        }
        if (needed && (idecodeThread == null || !idecodeThread.running.get())) {
            idecodeThread = new DecodeThread(this);
            idecodeThread.start();
        }
    }

    public final void layoutKeys() {
        System.nanoTime();
        int keyCountOn = keyCount;
        System.nanoTime();
        boolean allKeysChanged = false;
        // A keyCount different from the last rebuild's count empties allKeys and forces the full
        // rebuild below.
        if (beatCount != keyCountOn) {
            beatCount = keyCountOn;
            allKeys.clear();
            allKeysChanged = true;
        }
        System.nanoTime();
        // The range starts at octaveCount minus transpose, so raising the transpose by 2 lowers
        // the first note number by 2; with octaveCount 9 and transpose 0 the notes run from 9 to
        // 96.
        int keyStartOn = octaveCount - getObrelix().transpose;
        int keyEndOn = keyStartOn + keyCount;
        // Whether the range starts or ends on a black key decides whether disabled white
        // placeholder keys are added at that end.
        firstSharp = isBlackKey(keyStartOn);
        lastSharp = isBlackKey(keyEndOn - 1);
        System.nanoTime();
        int[] scaleArray = null;
        int whiteKeyCount = 0;
        // Full rebuild when the key count or transpose changed; otherwise only the images and
        // scale visibility of the existing keys are refreshed.
        if (allKeysChanged || lastScaleChange != getObrelix().transpose) {
            lastScaleChange = getObrelix().transpose;

            synchronized (lock) {
                allKeys.clear();
                whiteKeys.clear();
                blackKeys.clear();
                int keyindex = 0;
                int keyindex2 = 0;
                // A leading black key needs a white key to its left. A disabled white key is
                // therefore kept at index 0 of the white layout, reused if one is already there,
                // and real white keys start at index 1.
                if (firstSharp) {
                    PianoKey firstKey = getWhiteKeysLayout().getChildCount() > 0 ? (PianoKey) getWhiteKeysLayout().getChildAt(0) : null;
                    if (firstKey != null && !firstKey.getNormal().equals(getHres().whiteDisabled)) {
                        firstKey = null;
                    }

                    if (firstKey == null) {
                        firstKey = new PianoKey(activity, getHres().whiteDisabled, getHres().whiteDisabled);
                        getWhiteKeysLayout().addView(firstKey, 0,
                                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    whiteKeys.add(firstKey);

                    keyindex = 1;
                } else {
                    // Without a leading black key, a disabled placeholder left at index 0 by an
                    // earlier rebuild is removed.
                    if (getWhiteKeysLayout().getChildCount() > 0) {
                        PianoKey placeholderKey = (PianoKey) getWhiteKeysLayout().getChildAt(0);
                        if (placeholderKey.getNormal().equals(getHres().whiteDisabled)) {
                            getWhiteKeysLayout().removeViewAt(0);
                        }
                    }
                }
                whiteKeyCount = 0;
                int keycount = 0;
                if (modeTextActive) {
                    scaleArray = getScaleArray();
                }
                for (int noteIndex = keyStartOn; noteIndex < keyEndOn; noteIndex++, keycount++) {
                    PianoKey key = null;
                    boolean isBlack = isBlackKey(noteIndex);
                    boolean reuse = false;
                    if (isBlack) {
                        // Existing child views are reused in order: keyindex2 walks the black
                        // layout and keyindex the white one. A new key is created only when a
                        // layout runs out of children.
                        if (keyindex2 < getBlackKeysLayout().getChildCount()) {
                            key = (PianoKey) getBlackKeysLayout().getChildAt(keyindex2);

                            if (!key.getNormal().equals(getHres().blackNormal)) {
                                key.setImages(getHres().blackNormal, getHres().blackPressed);
                            }
                            reuse = true;
                        } else {
                            key = getBlackKeyObject();
                        }
                        keyindex2++;
                    } else {
                        whiteKeyCount++;
                        if (keyindex < getWhiteKeysLayout().getChildCount()) {
                            key = (PianoKey) getWhiteKeysLayout().getChildAt(keyindex);

                            if (!key.getNormal().equals(getHres().whiteNormal)) {
                                key.setImages(getHres().whiteNormal, getHres().whitePressed);
                            }
                            reuse = true;
                        } else {
                            key = getWhiteKeyObject();
                        }
                        keyindex++;
                    }
                    key.setKeyPosition(keycount);
                    // noteIndex starts at octaveCount - transpose, so adding the transpose back
                    // gives octaveCount + keycount. The label therefore depends only on key
                    // position: with octaveCount 9 the first key is pitch class 9 of octave 0, and
                    // the fourth is pitch class 0 of octave 1.
                    int noteInWave = (noteIndex + getObrelix().transpose) % 12;
                    int octaveOfKey = (noteIndex + getObrelix().transpose) / 12;
                    boolean hide = false;
                    if (isBlack) {
                        if (modeTextActive) {
                            // Scale membership is tested on keycount % 12, the position counted
                            // from the first key, not on the note number. A key whose position is
                            // not in scaleArray gets disabled images and a hidden label.
                            int posNum = keycount % 12;
                            boolean found = false;
                            for (int b : scaleArray) {
                                if (posNum == b) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                hide = true;
                                key.setImages(getHres().blackDisabled, getHres().blackDisabled); // key outside the scale
                            }
                        }

                        // New keys are appended to the layout; reused ones are already attached
                        // and only need a relayout.
                        if (!reuse) {
                            getBlackKeysLayout().addView(key, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        } else {
                            key.requestLayout();
                        }
                        key.setKeyIndex(noteIndex);
                        setKeyLabel(key.getKeyText(), noteInWave, octaveOfKey, getObrelix().notation);
                        key.getKeyText().setVisibility(hide ? GONE : VISIBLE);
                        allKeys.add(key);
                        blackKeys.add(key);
                    } else {
                        if (modeTextActive) {
                            int posNum = keycount % 12;
                            boolean found = false;
                            for (int b : scaleArray) {
                                if (posNum == b) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                hide = true;
                                key.setImages(getHres().whiteDisabled, getHres().whiteDisabled); // key outside the scale
                            }
                        }

                        if (!reuse) {
                            getWhiteKeysLayout().addView(key, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        } else {
                            key.requestLayout();
                        }
                        key.setKeyIndex(noteIndex);
                        setKeyLabel(key.getKeyText(), noteInWave, octaveOfKey, getObrelix().notation);
                        key.getKeyText().setVisibility(hide ? GONE : VISIBLE);
                        allKeys.add(key);
                        whiteKeys.add(key);
                    }
                }
                // l is not incremented because each removal shifts the next child into index l.
                // This drops every child beyond the keys used now, including a trailing
                // placeholder from an earlier rebuild.
                for (int l = keyindex; l < getWhiteKeysLayout().getChildCount(); ) {
                    getWhiteKeysLayout().removeViewAt(l);
                }
                for (int l = keyindex2; l < getBlackKeysLayout().getChildCount(); ) {
                    getBlackKeysLayout().removeViewAt(l);
                }
                // A trailing black key gets a fresh disabled white key appended after the last
                // real white key.
                if (lastSharp) {
                    PianoKey key = new PianoKey(activity, getHres().whiteDisabled, getHres().whiteDisabled);
                    getWhiteKeysLayout().addView(key,
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    whiteKeys.add(key);
                }
            }
        } else {
            // Same key set: each key's normal images are restored first, then swapped for disabled
            // ones if it falls outside the scale, so a key that re-enters the scale looks normal
            // again. White keys are counted here too, for the width calculation.
            if (modeTextActive) {
                scaleArray = getScaleArray();
            }
            int keyNumber = keyStartOn;
            int keycount = 0;
            while (keyNumber < keyEndOn) {
                if (isBlackKey(keyNumber)) {
                    allKeys.get(keycount).setImages(getHres().blackNormal, getHres().blackPressed);
                    boolean hide = false;
                    if (modeTextActive) {
                        int posNum = keycount % 12;
                        boolean found = false;
                        for (int b : scaleArray) {
                            if (posNum == b) {
                                found = true;
                            }
                        }
                        if (!found) {
                            hide = true;
                            allKeys.get(keycount).setImages(getHres().blackDisabled, getHres().blackDisabled); // key outside the scale
                        }
                    }
                    allKeys.get(keycount).getKeyText().setVisibility(hide ? GONE : VISIBLE);
                } else {
                    whiteKeyCount++;
                    allKeys.get(keycount).setImages(getHres().whiteNormal, getHres().whitePressed);
                    boolean hide = false;
                    if (modeTextActive) {
                        int posNum = keycount % 12;
                        boolean found = false;
                        for (int b : scaleArray) {
                            if (posNum == b) {
                                found = true;
                            }
                        }
                        if (!found) {
                            hide = true;
                            allKeys.get(keycount).setImages(getHres().whiteDisabled, getHres().whiteDisabled); // key outside the scale
                        }
                    }
                    allKeys.get(keycount).getKeyText().setVisibility(hide ? GONE : VISIBLE);
                }
                keyNumber++;
                keycount++;
            }
        }
        keyListCache.clear();
        keyListScratch.clear();
        System.nanoTime();
        // Placeholders are real white views, so they count toward keysWidth2: 52 white keys plus
        // both placeholders gives 54 widths.
        if (firstSharp) {
            whiteKeyCount++;
        }
        if (lastSharp) {
            whiteKeyCount++;
        }
        // keys percentage
        float percentageY;
        float percentage;
        // Bitmap sizes scaled by displayScale and rounded to whole pixels; they fix the aspect
        // ratios of both key kinds.
        final int scaleWhiteKeyWidth = (int) (float) Math.rint(getHres().whiteNormal.getWidth() * displayScale.scale);
        final int scaleWhiteKeyHeight = (int) (float) Math.rint(getHres().whiteNormal.getHeight() * displayScale.scale);
        final int scaleBlackKeyWidth = (int) (float) Math.rint(getHres().blackNormal.getWidth() * displayScale.scale);
        final int scaleBlackKeyHeight = (int) (float) Math.rint(getHres().blackNormal.getHeight() * displayScale.scale);

        // Scale factor that makes keysScaleNum white keys fill the screen width: a 1080 px screen,
        // keysScaleNum 12 and a 60 px scaled white key give 1.5, so whiteKeyWidth becomes 90.
        percentageY = (float) screenSize.width / keysScaleNum / (float) scaleWhiteKeyWidth;
        percentage = percentageY;
        keyHeight = (int) (scaleWhiteKeyHeight * percentage + 0.5f);
        whiteKeyWidth = (int) (scaleWhiteKeyWidth * percentage + 0.5f);
        blackKeyHeight = (int) (scaleBlackKeyHeight * percentage + 0.5f);
        blackKeyWidth = (int) (scaleBlackKeyWidth * percentage + 0.5f);
        keysWidth2 = whiteKeyWidth * (whiteKeyCount);
        // Ad area height: the scaled layout height, replaced by the unscaled height plus extraTop
        // minus the screen top when the ad is showing and that value is larger.
        int bottomHeight1 = (int) (getBottomadOut().getLayoutParams().height * displayScale.scale);
        if (!bottomAdNotShowing) {
            int adAreaHeight = getBottomadOut().getLayoutParams().height + extraTop - screenSize.top;
            if (adAreaHeight >= bottomHeight1) {
                bottomHeight1 = adAreaHeight;
            }
        }
        // Height left for the keys after both woodline layouts, bottomHeight and the ad area.
        // keyHeight is clamped to 80–100% of it: with 500 px left, a computed 300 becomes 400 and
        // 600 becomes 500.
        int thisheight = screenSize.height - (getCenterwoodlineLayoutBot().getLayoutParams().height + getCenterwoodlineLayoutTop().getLayoutParams().height) - bottomHeight - bottomHeight1;
        int smallD = (int) (thisheight * 0.80);
        if (keyHeight < smallD) {
            keyHeight = smallD;
        }
        if (keyHeight > thisheight) {
            keyHeight = thisheight;
        }
        // Black key size is recomputed from the final white key size using the bitmap ratios and
        // integer division, so a clamped height stays proportional.
        blackKeyHeight = keyHeight * scaleBlackKeyHeight / scaleWhiteKeyHeight;
        blackKeyWidth = whiteKeyWidth * scaleBlackKeyWidth / scaleWhiteKeyWidth;
        blackKeyTextOffset = (int) (blackKeyHeight * 0.91);
        LayoutParams lp = (LayoutParams) getKeysLayout().getLayoutParams();

        lp.width = (keysWidth2);
        lp.height = keyHeight;
        // Unless fullWidthKeys is set, the visible key area loses keysSideOffset and sideMargin on
        // both sides.
        if (!SAI.fullWidthKeys) {
            keysAreaWidth = screenSize.width - keysSideOffset - keysSideOffset - sideMargin
                    - sideMargin;
        } else {
            keysAreaWidth = screenSize.width;
        }
        if (!SAI.fullWidthKeys) {
            scrollMax = keysSideOffset + sideMargin;
        } else {
            scrollMax = 0;
        }
        // scrollMax is the left margin that puts the first key at the area's left edge; scrollMin
        // puts the last key at its right edge. scrollMax 40, keysWidth2 4680 and area 1000 give
        // scrollMin -3640.
        scrollMin = scrollMax - keysWidth2 + keysAreaWidth;
        int keyOffsetPixels;
        float scrollFraction;
        if (keyCorrectionEnabled) {
            keyCorrectionEnabled = false;
            // The centre is read from preferences only on this one-shot pass and kept in
            // keysCenter for later passes. A key at -keysCenter white widths lands at the area
            // centre: -22.75 × 90 = -2047, so keysLeft = 40 - 2047 + 500 = -1507.
            keyOffsetPixels = (int) ((keysCenter = settings.getPreferences().getFloat("kc", -22.75f)) * whiteKeyWidth);

            keysLeft = scrollMax + keyOffsetPixels + keysAreaWidth / 2;
            if (keysLeft < scrollMin) {
                keysLeft = scrollMin;
            }
            if (keysLeft > scrollMax) {
                keysLeft = scrollMax;
            }
            // The thumb runs opposite to keysLeft: -1507 within [-3640, 40] gives (−1507 + 3640) /
            // 3680 ≈ 0.58, so the thumb sits about 0.42 along a track of availableWidth minus its
            // own width.
            float thumbFraction = 1.0f - (keysLeft - scrollMin) / (float) (scrollMax - scrollMin);

            RelativeLayout.LayoutParams thumbParams = (LayoutParams) getKeysscrollthumb().getLayoutParams();
            // scrollFraction is 0 at scrollMax and -1 at scrollMin; lp.leftMargin is rebuilt from
            // it below and comes back to keysLeft up to truncation.
            scrollFraction = (keysLeft - scrollMax) / (float) (scrollMax - scrollMin);
            if (scrollMax - scrollMin > 0) {
                thumbParams.leftMargin = (int) ((availableWidth - thumbParams.width) * thumbFraction);
            } else {
                thumbParams.leftMargin = 0;
            }
            getKeysscrollthumb().requestLayout();
        } else {
            // Later passes reuse the stored centre and leave the thumb where it is.
            keyOffsetPixels = (int) (keysCenter * whiteKeyWidth);

            keysLeft = scrollMax + keyOffsetPixels + keysAreaWidth / 2;
            if (keysLeft < scrollMin) {
                keysLeft = scrollMin;
            }
            if (keysLeft > scrollMax) {
                keysLeft = scrollMax;
            }
            if (scrollMax - scrollMin > 0) {
                scrollFraction = (keysLeft - scrollMax) / (float) (scrollMax - scrollMin);
            } else {
                scrollFraction = 0;
            }
        }
        // No scroll range when the keys are no wider than the area: the thumb is reset and the
        // keys sit at scrollMax. With a negative range, the two clamps above also end at
        // scrollMax.
        if (scrollMax - scrollMin <= 0) {
            RelativeLayout.LayoutParams thumbParams = (LayoutParams) getKeysscrollthumb().getLayoutParams();
            thumbParams.leftMargin = 0;
            getKeysscrollthumb().requestLayout();
            scrollFraction = 0;
        }
        lp.leftMargin = (int) (scrollMax + (scrollMax - scrollMin) * scrollFraction);
        keysLeft = lp.leftMargin;
        System.nanoTime();
        // topMargin works out to screen height minus keyHeight minus bottomHeight, so the keys sit
        // just above the bottom area. The wood plate fills the gap from centerTopFixedHeight down
        // to the keys.
        int whoodheight = screenSize.height - centerTopFixedHeight - keyHeight - bottomHeight;
        lp.topMargin = centerTopFixedHeight + whoodheight;
        android.widget.LinearLayout.LayoutParams wplp = (android.widget.LinearLayout.LayoutParams) getWoodplateLayout().getLayoutParams();
        wplp.height = whoodheight;
        System.nanoTime();
        // set white key func
        System.nanoTime();
        // Label font and bottom padding are fractions of key width: a 90 px white key gets a 22.5
        // px font and 9 px padding.
        float whiteFont = whiteKeyWidth * 0.25f;
        int whiteFontHeight = (int) (whiteKeyWidth * 0.11f);
        float blackFont = blackKeyWidth * 0.249f;
        int blackFontHeight = (int) (blackKeyWidth * 0.58f);

        for (int i = 0; i < whiteKeys.size(); i++) {
            PianoKey whiteKey = whiteKeys.get(i);
            LinearLayout.LayoutParams keyParams = (LinearLayout.LayoutParams) whiteKey.getLayoutParams();
            // Only white keys whose size changed are restyled, so a pass with unchanged sizes does
            // no view work for them.
            if (keyParams.width != whiteKeyWidth || keyParams.height != keyHeight) {
                keyParams.width = whiteKeyWidth;
                keyParams.height = keyHeight;
                whiteKey.label.setTextColor(Color.BLACK);
                whiteKey.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, whiteFont);
                whiteKey.label.setPadding(0, 0, 0, whiteFontHeight);
                whiteKey.requestLayout();
            }
        }
        System.nanoTime();

        // set black key func
        System.nanoTime();
        // diff is the equal gap within the group of two black keys, which spans three white
        // widths. diff1 is the gap within the group of three, which spans four. With white 90 and
        // black 54, diff is 54 and diff1 is 49.5.
        double diff = (whiteKeyWidth * 3 - blackKeyWidth * 2) / 3.0;
        double diff1 = (whiteKeyWidth * 4 - blackKeyWidth * 3) / 4.0;
        double keystart;
        float ipos;
        // The first black key's pitch class picks its starting margin (keystart) and touch start
        // (ipos, in white-key widths). If a white key of pitch class 11 or 4 comes first, one
        // white width and 1.0 are added.
        int firstBlackPitchClass = blackKeys.get(0).getKeyIndex() % 12;
        int firstWhitePitchClass = whiteKeys.get(0).getKeyIndex() % 12;
        switch (firstBlackPitchClass) {
            case 1:
                if (firstWhitePitchClass == 11) {
                    keystart = diff + whiteKeyWidth;
                    ipos = 1.0f;
                } else {
                    keystart = diff;
                    ipos = 0.0f;
                }
                break;
            case 3:
                // Starting on the second key of the two-key group, the margin is measured from the
                // previous white key: 54 + 54 + 54 - 90 = 72.
                keystart = diff + diff + blackKeyWidth - whiteKeyWidth;
                ipos = 0.5f;
                break;
            case 5:
            case 7:
            case 9:
            // Any other pitch class starts at margin 0 and touch index 0.
            default:
                ipos = 0;
                keystart = 0;
                break;
            case 6:
                if (firstWhitePitchClass == 4) {
                    keystart = diff1 + whiteKeyWidth;
                    ipos = 1.0f;
                } else {
                    keystart = diff1;
                    ipos = 0.0f;
                }
                break;
            case 8:
                // Equals 2 × diff1 + blackKeyWidth - whiteKeyWidth, the middle key of the
                // three-key group measured from the previous white key: 90 - 27 = 63. Case 10
                // likewise reduces to whiteKeyWidth minus a quarter black width.
                keystart = whiteKeyWidth - blackKeyWidth / 2;
                ipos = 0.33f;
                break;
            case 10:
                keystart = diff1 + blackKeyWidth / 2;
                ipos = 0.66f;
                break;
        }

        // each margin is relative to the previous key, so only the fractional remainder is carried on
        float iposEnd = 0.0f;
        // Each key's margin takes the whole part of keystart, and the remainder is carried into
        // the next gap. After the last key of either group, the gap spans diff plus diff1. With 54
        // and 49.5 the margins run 54, 54, then 103 with 0.5 carried, so the next is 50.
        for (int h = 0; h < blackKeys.size(); h++) {
            PianoKey blackKey = blackKeys.get(h);
            LinearLayout.LayoutParams keyParams = (LinearLayout.LayoutParams) blackKey.getLayoutParams();
            // Size and label style change only when the black key size changed, but margins and
            // touch ranges are reset on every pass.
            if (keyParams.width != blackKeyWidth || keyParams.height != blackKeyHeight) {
                keyParams.width = blackKeyWidth;
                keyParams.height = blackKeyHeight;
                blackKey.label.setTextColor(blackKey.labelColor);
                blackKey.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, blackFont);
                blackKey.label.setPadding(0, 0, 0, blackFontHeight);
            }

            switch (blackKey.getKeyIndex() % 12) {
                case 1:
                    keyParams.leftMargin = (int) keystart;
                    keystart = keystart - keyParams.leftMargin + diff;
                    iposEnd = ipos + 1.5f;
                    break;
                case 3:
                    keyParams.leftMargin = (int) keystart;
                    keystart = diff + diff1 + (keystart - keyParams.leftMargin);
                    iposEnd = ipos + 1.5f;
                    break;
                case 6:
                    keyParams.leftMargin = (int) keystart;
                    keystart = keystart - keyParams.leftMargin + diff1;
                    iposEnd = ipos + 1.33f;
                    break;
                case 8:
                    keyParams.leftMargin = (int) keystart;
                    keystart = keystart - keyParams.leftMargin + diff1;
                    iposEnd = ipos + 1.33f;
                    break;
                case 10:
                    keyParams.leftMargin = (int) keystart;
                    keystart = diff1 + diff + (keystart - keyParams.leftMargin);
                    iposEnd = ipos + 1.34f;
                    break;
            }
            // Touch ranges chain: each black key covers ipos to iposEnd, and the next starts where
            // this one ended. From 0 the ranges run 0–1.5, 1.5–3.0, then 3.0–4.33.
            blackKey.setTouchIndexStart(ipos);
            blackKey.setTouchIndexEnd(iposEnd);

            blackKey.requestLayout();
            ipos = iposEnd;
        }
        System.nanoTime();
        // sidelines setting
        if (!SAI.fullWidthKeys) {
            RelativeLayout.LayoutParams sl1lp = (LayoutParams) getKeysside1().getLayoutParams();
            RelativeLayout.LayoutParams sl2lp = (LayoutParams) getKeysside2().getLayoutParams();
            sl1lp.height = keyHeight;
            sl2lp.height = keyHeight;
            sl1lp.topMargin = lp.topMargin;
            sl2lp.topMargin = lp.topMargin;
            getKeysside1().requestLayout();
            getKeysside2().requestLayout();

            RelativeLayout.LayoutParams sideline1Params = (LayoutParams) getSideline1().getLayoutParams();
            sideline1Params.topMargin = screenSize.height - sideline1Params.height;
            RelativeLayout.LayoutParams sideline2Params = (LayoutParams) getSideline2().getLayoutParams();
            sideline2Params.topMargin = sideline1Params.topMargin;
            getHmBox().updateViewLayout(getSideline1(), sideline1Params);
            getHmBox().updateViewLayout(getSideline2(), sideline2Params);
        } else {
            RelativeLayout.LayoutParams sideline1Params = (LayoutParams) getSideline1().getLayoutParams();
            RelativeLayout.LayoutParams sideline2Params = (LayoutParams) getSideline2().getLayoutParams();
            // Full-width keys: each sideline ends exactly at the top edge of the keys, since its
            // topMargin plus height equals lp.topMargin.
            sideline1Params.topMargin = -(sideline1Params.height - lp.topMargin);
            sideline2Params.topMargin = sideline1Params.topMargin;
            getHmBox().updateViewLayout(getSideline1(), sideline1Params);
            getHmBox().updateViewLayout(getSideline2(), sideline2Params);
        }

        // The width, height and margin changes made above take effect only once these layout
        // requests run.
        getWoodplateLayout().requestLayout();

        getKeysLayout().requestLayout();
        System.nanoTime();
    }
}
