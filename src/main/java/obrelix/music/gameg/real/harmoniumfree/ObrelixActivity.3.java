package obrelix.music.gameg.real.harmoniumfree;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import app.ui.Countdown;

/**
 * Activity hosting the on-screen keyboard; it also receives billing purchase updates as the
 * PurchasesUpdatedListener.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Preference key from which the keyboard's left offset is read back when the scroll position
     * is reset.
     */
    public static final String PREF_KEY_OFFSET = "kl";

    static ObrelixActivity instance;
    KeyBitmapHolder blackKeyBitmap;
    AdView adView;
    ImageView keyLeftImage;
    LinearLayout topPanel;
    ImageView keyRightImage;
    LinearLayout volumeBar;
    LinearLayout controlsRow;
    RelativeLayout keyboardFrame;
    LinearLayout leftPanel;
    int volumeBarWidth;
    LinearLayout whiteKeysContainer;
    ImageView scrollHandle;
    TextView captionLabel;
    ImageView arrowView;
    TextView totalTimeLabel;
    RelativeLayout keyboardContainer;
    ImageView guideImageView;
    TextView percentLabel;
    RelativeLayout rightPanel;
    TextView percentText;
    RelativeLayout blackKeysContainer;
    KeyBitmapHolder bitmapSprites;
    int scrollRange;
    int bottomOffset;
    int contentHeight;
    int bottomPadding;
    int fileCount;
    ImageView hintButton;
    KeyBitmapHolder scrollHandleSprite;
    KeyBitmapHolder playIconSprite;
    KeyBitmapHolder pauseSprite;
    KeyBitmapHolder rewindSprite;
    RelativeLayout rootLayout;
    KeyBitmapHolder blackKeyPressedBitmap;
    KeyBitmapHolder blackKeyHoverBitmap;
    KeyBitmapHolder recordSprite;
    KeyBitmapHolder lowerRightPanel;
    int keyHeight;
    GridState gridState;
    int keyWidth;
    int screenWidth;
    int contentLeftMargin;
    int blackKeyHeight;
    int screenHeight;
    int contentTopMargin;
    Controller primaryController;
    int blackKeyWidth;
    int innerPadding;
    Controller secondaryController;
    int sliderTotalWidth;
    RelativeLayout dotLayer;
    int blackKeyOffset;
    RelativeLayout.LayoutParams dotLayoutParams;
    KeyBitmapHolder dotBitmap;
    KeyBitmapHolder dotAltBitmap;
    /**
     * Recomputed on every layout pass and keyScale is raised to it, so the initial 0.9 only holds
     * while it still fits 21 white keys.
     */
    float minScale = 0.0F;
    float keyScale = 0.9F;
    int keyOffset = 0;
    boolean needsScrollReset = false;
    boolean hasLeftOverflow = false;
    boolean hasRightOverflow = false;
    int lastGridKey;
    /**
     * Held while the key lists and containers are cleared and refilled, so code that also
     * synchronizes on it never sees a half-built keyboard.
     */
    final Object lock;
    KeyView[] keyViews;
    ArrayList whiteKeyViews;
    ArrayList blackKeyList;
    int scrollMin;
    int scrollMax;
    boolean touchPending;
    boolean touchBusy;
    boolean isReady;
    int adState;
    int[] blockedKeysA;
    int[] blockedKeysB;
    int activeCount;
    private boolean effectEnabled;
    private ArrayList heldNoteList;
    boolean extraEnabled;
    boolean hasBlockedKeys;
    int chordOffset;
    boolean isFin;
    ArrayList pendingTasks;
    boolean warningShown;
    String presetName;
    String statusText;

    /**
     * Lays out 75 keys, the edge fillers, the dot grid and the side images for the current
     * gridKey, screen size and scale. Views are recreated only when gridKey has changed since the
     * last call; otherwise only bitmaps are reassigned. The reuse branch needs keyViews filled by
     * an earlier rebuild, and the black key pass needs both key lists non-empty.
     */
    final void updateLayout() {
        // --- Key Range Calculations ---
        int firstKeyIndex = 12 - gridState.gridKey;
        // Always 75 keys. Since pos = gridKey + i and i starts at 12 - gridKey, note labels always
        // start at pos 12 (note 0, octave 1) whatever gridKey is; only the isBlackKey(i) pattern
        // shifts.
        int lastKeyIndex = firstKeyIndex + 75;

        // When an edge key is black, a filler view using recordSprite is added on that side and
        // counts as an extra white key in the width below.
        hasLeftOverflow = isBlackKey(firstKeyIndex);
        hasRightOverflow = isBlackKey(lastKeyIndex - 1);

        int whiteKeyCount;
        // --- Bitmap Assignment & View Structure ---
        if (lastGridKey != gridState.gridKey) {
            // Stored before rebuilding so the next call with the same gridKey takes the
            // bitmap-only branch.
            lastGridKey = gridState.gridKey;
            synchronized (lock) {
                whiteKeyViews.clear();
                blackKeyList.clear();
                whiteKeysContainer.removeAllViews();
                blackKeysContainer.removeAllViews();

                if (hasLeftOverflow) {
                    KeyView leftOverflowView = new KeyView(instance, recordSprite.bitmap, recordSprite.bitmap);
                    leftOverflowView.setScaleType(ImageView.ScaleType.FIT_XY);
                    whiteKeysContainer.addView(leftOverflowView, newWrapLayoutParams());
                    whiteKeyViews.add(leftOverflowView);
                }
                // Only read inside hasBlockedKeys checks, so the null is never iterated.
                int[] blockedKeysTransposed;
                if (hasBlockedKeys) {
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
                    keyViews[viewIndex].slot = viewIndex;
                    int pos = gridState.gridKey + i;
                    int noteInOctave = pos % 12;
                    int noteOctave = pos / 12;

                    if (isBlackKey(i)) {
                        keyViews[viewIndex].setBitmaps(blackKeyPressedBitmap.bitmap, blackKeyHoverBitmap.bitmap);
                        if (hasBlockedKeys) {
                            boolean ia = true;
                            // The slot index modulo 12 is matched against the table. A slot listed
                            // there keeps its normal bitmaps. Any slot not listed gets
                            // lowerRightPanel, or recordSprite for white keys.
                            int v8 = viewIndex % 12;
                            for (int anInt : blockedKeysTransposed) {
                                if (v8 == anInt) {
                                    ia = false;
                                }
                            }
                            if (ia)
                                keyViews[viewIndex].setBitmaps(lowerRightPanel.bitmap, lowerRightPanel.bitmap);
                        }
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        blackKeysContainer.addView(keyViews[viewIndex], rlParams);

                        keyViews[viewIndex].gridPos = i;
                        setNoteLabel(keyViews[viewIndex].noteLabel, noteInOctave, noteOctave, gridState.mode);
                        blackKeyList.add(keyViews[viewIndex]);
                    } else {
                        whiteKeyCount++;
                        keyViews[viewIndex].setBitmaps(pauseSprite.bitmap, rewindSprite.bitmap);
                        if (hasBlockedKeys) {
                            boolean ia;
                            ia = true;
                            int v8 = viewIndex % 12;
                            for (int anInt : blockedKeysTransposed) {
                                if (v8 == anInt) {
                                    ia = false;
                                }
                            }
                            if (ia)
                                keyViews[viewIndex].setBitmaps(recordSprite.bitmap, recordSprite.bitmap);
                        }
                        whiteKeysContainer.addView(keyViews[viewIndex], newWrapLayoutParams());
                        keyViews[viewIndex].gridPos = i;
                        setNoteLabel(keyViews[viewIndex].noteLabel, noteInOctave, noteOctave, gridState.mode);
                        whiteKeyViews.add(keyViews[viewIndex]);
                    }
                }

                if (hasRightOverflow) {
                    KeyView rightOverflowView = new KeyView(instance, recordSprite.bitmap, recordSprite.bitmap);
                    rightOverflowView.setScaleType(ImageView.ScaleType.FIT_XY);
                    whiteKeysContainer.addView(rightOverflowView, newWrapLayoutParams());
                    whiteKeyViews.add(rightOverflowView);
                }
            }
        } else {
            // Same bitmap and blocked-key rules as the rebuild branch. whiteKeyCount must still be
            // counted here because the sizing below depends on it.
            int[] blockedKeysTransposed;
            if (hasBlockedKeys) {
                blockedKeysTransposed = getTransposedTable();
            } else {
                blockedKeysTransposed = null;
            }
            whiteKeyCount = 0;
            for (int viewIndex = 0, i = firstKeyIndex; i < lastKeyIndex; i++, viewIndex++) {
                if (isBlackKey(i)) {
                    keyViews[viewIndex].setBitmaps(blackKeyPressedBitmap.bitmap, blackKeyHoverBitmap.bitmap);
                    if (hasBlockedKeys) {
                        boolean ia = true;
                        int v8 = viewIndex % 12;
                        for (int anInt : blockedKeysTransposed) {
                            if (v8 == anInt) {
                                ia = false;
                            }
                        }
                        if (ia)
                            keyViews[viewIndex].setBitmaps(lowerRightPanel.bitmap, lowerRightPanel.bitmap);
                    }
                } else {
                    whiteKeyCount++;
                    keyViews[viewIndex].setBitmaps(pauseSprite.bitmap, rewindSprite.bitmap);
                    if (hasBlockedKeys) {
                        boolean ia = true;
                        int v8 = viewIndex % 12;
                        for (int anInt : blockedKeysTransposed) {
                            if (v8 == anInt) {
                                ia = false;
                            }
                        }
                        if (ia)
                            keyViews[viewIndex].setBitmaps(recordSprite.bitmap, recordSprite.bitmap);
                    }
                }
            }
        }

        // --- Sizing & Scaling ---
        int totalVisibleKeys = whiteKeyCount;
        if (hasLeftOverflow) totalVisibleKeys++;
        if (hasRightOverflow) totalVisibleKeys++;

        // 21 white keys must fit across the available width
        if (SAI.fadeMode) {
            // Scale at which 21 white keys fill the width. For example, a 1050 px width and a 50
            // px key bitmap give 1050 / 21 / 50 = 1.0. Outside fade mode, both paddings and twice
            // fileCount are removed from the width first.
            minScale = screenWidth / 21.0F / pauseSprite.bitmap.getWidth();
        } else {
            minScale = (screenWidth - innerPadding - innerPadding - fileCount * 2) / 21.0F / pauseSprite.bitmap.getWidth();
        }
        // Ensure keyScale is at least minScale
        if (keyScale < minScale)
            keyScale = minScale;

        // Apply these calculated scale factors to determine the physical dimensions of the keys
        keyHeight = (int) (pauseSprite.bitmap.getHeight() * keyScale + 0.5f);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        keyWidth = (int) (pauseSprite.bitmap.getWidth() * keyScale + 0.5f);
        blackKeyHeight = (int) (blackKeyPressedBitmap.bitmap.getHeight() * keyScale + 0.5f);
        blackKeyWidth = (int) (blackKeyPressedBitmap.bitmap.getWidth() * keyScale + 0.5f);

        // Calculate the total width
        sliderTotalWidth = keyWidth * totalVisibleKeys;

        // Keys may not be taller than the space left after the content area, the bottom padding
        // and 1.2 dot widths. When clamped, black key height keeps its ratio to white key height;
        // widths are not reduced.
        int maxKeyHeight = screenHeight - contentHeight - bottomPadding - (int) (dotBitmap.bitmap.getWidth() * 1.2f);
        if (keyHeight > maxKeyHeight) {
            keyHeight = maxKeyHeight;
            blackKeyHeight = maxKeyHeight * blackKeyPressedBitmap.bitmap.getHeight() / pauseSprite.bitmap.getHeight();
        }
        blackKeyOffset = (int) (blackKeyHeight * 0.91);

        // Apply calculated width and height to the key container
        RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
        keyboardParams.width = sliderTotalWidth;
        keyboardParams.height = keyHeight;
        // --- Margin and Gap Calculations ---
        int maxMargin = SAI.fadeMode ? screenWidth : screenWidth - fileCount - fileCount - innerPadding - innerPadding;
        // Must be computed from the previous scrollMin/scrollMax before they are replaced below,
        // so the keyboard keeps its relative scroll position when its width changes. The ratio
        // runs from -1 at scrollMin to 0 at scrollMax. The guard avoids dividing by zero on the
        // first pass, when both are 0.
        float slideRatio = (scrollMax - scrollMin > 0) ? ((float) (keyOffset - scrollMax) / (scrollMax - scrollMin)) : 0f;
        scrollMax = SAI.fadeMode ? 0 : innerPadding + fileCount;
        // The keyboard can slide left until its right edge meets the right edge of the visible
        // width.
        scrollMin = scrollMax - sliderTotalWidth + maxMargin;
        if (needsScrollReset) {
            needsScrollReset = false;
            if (!SAI.prefs.contains(PREF_KEY_OFFSET)) {
                // Without a stored offset, the keyboard starts shifted 13.5 key widths left, e.g.
                // 810 px for 60 px keys.
                keyOffset = (int) (innerPadding + fileCount - keyWidth * 13.5);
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
            RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) scrollHandle
                    .getLayoutParams();
            slideRatio = (float) (keyOffset - scrollMax) / (scrollMax - scrollMin);
            if (scrollMax - scrollMin > 0) {
                scrollBarParams.leftMargin = (int) ((scrollRange - scrollHandleSprite.bitmap.getWidth()) * handleRatio);
            } else {
                scrollBarParams.leftMargin = 0;
            }
            scrollHandle.requestLayout();
        }
        if (scrollMax - scrollMin <= 0) {
            RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) scrollHandle
                    .getLayoutParams();
            scrollBarParams.leftMargin = 0;
            scrollHandle.requestLayout();
            slideRatio = 0;
        }
        // Converts the ratio back to pixels against the new range; with a zero range this pins the
        // keyboard at scrollMax.
        keyOffset = (int) (scrollMax + slideRatio * (scrollMax - scrollMin));
        keyboardParams.leftMargin = keyOffset;

        // Space left above the keyboard
        int dotAreaHeight = screenHeight - contentHeight - keyHeight - bottomPadding;
        // Equals screenHeight - keyHeight - bottomPadding, so the keyboard sits directly above the
        // bottom padding.
        keyboardParams.topMargin = contentHeight + dotAreaHeight;
        ((LinearLayout.LayoutParams) keyboardFrame.getLayoutParams()).height = dotAreaHeight;
        // Dots are rebuilt from scratch on every pass.
        dotLayer.removeAllViews();
        int h = dotAreaHeight - contentTopMargin - contentTopMargin;
        int dotSize = dotBitmap.bitmap.getWidth();
        // If the margins leave less than one dot of height, the controls row is hidden and the
        // vertical margins are dropped, so the whole area is used for dots.
        if (h < dotSize) {
            controlsRow.setVisibility(View.GONE);
            dotLayoutParams.setMargins(contentLeftMargin, 0, contentLeftMargin, 0);
        } else {
            controlsRow.setVisibility(View.VISIBLE);
            dotLayoutParams.setMargins(contentLeftMargin, contentTopMargin, contentLeftMargin, contentTopMargin);
            dotAreaHeight = h;
        }
        if (dotAreaHeight >= dotSize) {
            int dotRows = dotAreaHeight / dotSize;
            int available = screenWidth - innerPadding - innerPadding - contentLeftMargin - contentLeftMargin;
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
                            dotView.setImageBitmap(dotAltBitmap.bitmap);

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
                            blackDot.setImageBitmap(blackKeyBitmap.bitmap);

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
                    dotView.setImageBitmap(dotBitmap.bitmap);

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
        double gapForSelectOptions = totalGapWhiteDefault / 3.0;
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
                    xOffset = gapForSelectOptions;
                    startRatio = 0.0F;
                } else {
                    xOffset = keyWidth + gapForSelectOptions;
                    startRatio = 1.0F;
                }
                break;
            case 3:
                xOffset = gapForSelectOptions + gapForSelectOptions + blackKeyWidth - keyWidth;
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

            int w = k.gridPos % 12;
            k.applyLayout(true, blackKeyWidth);

            switch (w) {
                case 1:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapForSelectOptions;
                    endRatio = 1.5F + startRatio;
                    break;
                case 3:
                    lp.leftMargin = (int) xOffset;
                    xOffset += blackKeyWidth + gapForSelectOptions + gapBetweenBlacks;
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
                    xOffset += blackKeyWidth + gapBetweenBlacks + gapForSelectOptions;
                    endRatio = 1.34F + startRatio;
                    break;
            }
            k.startRatio = startRatio;
            k.endRatio = endRatio;

            k.requestLayout();
            startRatio = endRatio;
        }
        if (SAI.fadeMode) {
            // With topMargin = keyboardTop − bitmapHeight, the side images end exactly at the
            // keyboard's top edge. The right image is pushed flush to the right screen edge.
            int hd = bitmapSprites.bitmap.getHeight() - keyboardParams.topMargin;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pr.topMargin = p.topMargin = -hd;
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pr.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pr.leftMargin = screenWidth - bitmapSprites.bitmap.getWidth();
            rootLayout.updateViewLayout(keyLeftImage, p);
            rootLayout.updateViewLayout(keyRightImage, pr);
        } else {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) leftPanel.getLayoutParams();
            RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            // The side panels take the keyboard's height and top so they line up beside it.
            pr.height = p.height = keyHeight;
            p.topMargin = keyboardParams.topMargin;
            pr.topMargin = keyboardParams.topMargin;
            leftPanel.requestLayout();
            rightPanel.requestLayout();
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
            rightImageParams.leftMargin = screenWidth - bitmapSprites.bitmap.getWidth();
            rootLayout.updateViewLayout(keyLeftImage, leftImageParams);
            rootLayout.updateViewLayout(keyRightImage, rightImageParams);
        }
        keyboardFrame.requestLayout();
        keyboardContainer.requestLayout();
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
        percentText.setText("" + (int) (100.0 * amp));
        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) volumeBar.getLayoutParams();
        // The bar follows the slider level, not the amplitude.
        barParams.width = (int) (volumeBarWidth * level);
        return amp;
    }

    private boolean hasActiveOptions() {
        return activeCount != 0 || effectEnabled || extraEnabled || hasBlockedKeys;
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
            Snackbar sb;
            if (hasRestriction) {
                sb = Snackbar.make(rootLayout,
                        "3 Finger Screenshot maybe Enabled, Goto:" +
                                " Settings->Additional Settings->Button and gesture, Disable all \"Slide 3 fingers down\" for 3+ finger support",
                        Snackbar.LENGTH_INDEFINITE);
            } else {
                sb = Snackbar.make(rootLayout,
                        "3 Finger Screenshot may be Enabled, Please Goto Settings and Disable all 3 Finger Swipe Gestures for 3+ finger support",
                        Snackbar.LENGTH_INDEFINITE);
            }
            // The action listener does nothing; pressing OK only dismisses the snackbar.
            sb.setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
        } catch (Exception e) {
            // ignore device check errors
        }
    }

    // Runs pending tasks first, then releases a pending touch, otherwise asks to quit
    private boolean handleBack() {
        // Back presses are swallowed while the countdown block is active.
        if (System.currentTimeMillis() < Countdown.blockedUntil) {
            return true;
        }
        // Tasks are taken from the end of the list. A task that is not yet due swallows the back
        // press and stays queued. execute may itself change the list, so removal is skipped when
        // that index no longer exists. The loop moves on to the next task only when execute
        // reports it did not consume the press.
        while (pendingTasks.size() > 0) {
            int last = pendingTasks.size() - 1;
            Countdown task = (Countdown) pendingTasks.get(last);
            if (!task.isDue()) {
                return true;
            }
            boolean consumed = task.execute();
            if (last < pendingTasks.size()) {
                pendingTasks.remove(last);
            }
            if (consumed) {
                return true;
            }
        }
        if (touchBusy) {
            return true;
        }
        // A pending touch is released by dispatching a synthetic ACTION_UP at (0, 0) to
        // hintButton.
        if (touchPending) {
            try {
                MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                        MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
                hintButton.dispatchTouchEvent(event);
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
        if (SAI.adsRemoved) {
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
}
