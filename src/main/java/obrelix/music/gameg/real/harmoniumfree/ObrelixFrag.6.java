/*
 * Builds and sizes the main harmonium screen and handles its billing queries. buildGainKnobs
 * creates one gain knob for each reed slot that is in use, and resizeKnobs then sizes those knobs
 * along with six fixed knobs. loadOpusSamples turns a raw resource into decoded sample chunks.
 * updateModeIndicators derives modesEnabled and the mode label, and layoutControls later reads
 * modesEnabled again when it places the control-bar buttons from right to left. Every pixel size
 * comes from design units multiplied by a DisplayScale, using scale for layout sizes and
 * bitmapScale for sizes taken from bitmaps.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import unnamed.AlertDialogBuilder;
import unnamed.AppClock;
import unnamed.BillingCallback;
import unnamed.BillingUtils;
import unnamed.ButtonView;
import unnamed.DelayedDialogShow;
import unnamed.DialogListener;
import unnamed.DisplayScale;
import unnamed.GainKnobView;
import unnamed.IoUtils;
import unnamed.KnobView;
import unnamed.LabelHolder;
import unnamed.ScreenSize;
import unnamed.StringUtils;

/**
 * Besides being the root layout, this class implements the billing library's purchase-update
 * listener interface.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {

    /**
     * Static scale that resizeKnobs reads, while updateLayoutSizes2 reads the instance field
     * displayScale instead.
     */
    public static final DisplayScale scaleInfo;

    public ArrayList instruments = new ArrayList<>();

    /**
     * Indexed by modeIndex in updateModeIndicators, so it must have an entry at modeIndex whenever
     * modesActive is true.
     */
    public String[] chordNames;

    public int keysWidth;
    public int recsHeight;

    public float bigSpacing;

    /**
     * The key area width plus the width of the recordings shadow image, set together in
     * updateLayoutSizes2.
     */
    public int keysTotalWidth;
    public int recListLeftPadding;
    public LinearLayout menuLayout2;
    public LinearLayout blackKeysLayout;
    public LinearLayout blackKeysLayout2;

    public LinearLayout.LayoutParams menuVerline1LP;
    public LinearLayout.LayoutParams knobParams;

    public LinearLayout controlsRow;
    public int sideMargin;
    /**
     * Width left for the keys scrollbar row after layoutControls subtracts the margins and the
     * fixed buttons; it is also split evenly among the scrollbar numbers.
     */
    public int availableWidth;

    /**
     * Indexed by modeTextIndex, so it needs an entry there whenever modeTextActive is true.
     */
    public String[] couplerNames;

    public BillingClient billingClient;

    public final Handler uiHandler;

    public int modeIndex;
    public boolean modesActive;

    public boolean modeTextActive;
    public int modeTextIndex;

    public boolean modeHold;
    /**
     * 1 is labeled L, 2 is labeled R and any other positive value LR; a negative value still
     * counts as active but gets no label.
     */
    public int couplerMode;

    /**
     * Written only by updateModeIndicators; layoutControls reads it to restore the button and
     * coupler indicator state after a relayout.
     */
    public boolean modesEnabled;
    public int beatCount;

    public final SAI settings;
    public final ObrelixActivity activity;
    public final ScreenSize screenSize;
    public final ArrayList activeKeys;
    public final DisplayScale displayScale;
    /**
     * Filled by buildGainKnobs, which clears it first, and iterated by resizeKnobs.
     */
    public final ArrayList gainKnobs;

    /**
     * While this is null, every queryPurchases call also requests product details.
     */
    public ProductDetails productDetails;

    public RelativeLayout mainLayout;
    public RelativeLayout rootBarLayout;
    public RelativeLayout keysRoot;
    public LinearLayout presetsLayout;
    public LinearLayout recsLayout;

    public RelativeLayout bottomadOut;
    public RelativeLayout guideLayout2;
    public TextView infoBubble;
    public LinearLayout.LayoutParams menuLayoutParams;

    public LinearLayout.LayoutParams menuLine1LP;

    public LinearLayout.LayoutParams blackKeysParams;

    public ButtonView btnModes;

    public KnobView bassFadeGapKnob;

    public int currentScreenWidth;
    public int extraTop;

    public ImageView recsShadowView;
    public int menuLineHeight;

    public ButtonView btnHideControls;

    public MidiManager.DeviceCallback midiDeviceCallback;

    public int octaveCount = 9;

    // Re-queries subscription and in-app purchase state, then the subscription
    // product details if they are not loaded yet.
    public final void queryPurchases() {
        // With no client the method returns without querying anything.
        if (billingClient == null) return;
        // Both purchase queries run on every call, because subscriptions and one-time products
        // need separate requests.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new BillingCallback(this, 2));
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new BillingCallback(this, 4));
        // Once product details are present, later calls only refresh purchase state.
        if (productDetails != null) return;
        List productList = BillingUtils.listOf(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("hm_pro_sub")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );
        QueryProductDetailsParams qpdp = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // getClass() here serves only as an implicit null check: it throws NullPointerException
        // when the value is null.
        qpdp.getClass();
        billingClient.queryProductDetailsAsync(qpdp, new BillingCallback(this, 5));
    }

    /**
     * Rebuilds the reed gain panel from scratch, adding one GainKnobView for each of the seven
     * slots whose entry in reedIndices is non-negative.
     */
    public final void buildGainKnobs() {
        // Clearing both the panel and the list keeps repeated calls from stacking duplicate knobs.
        getReedKnobsOut().removeAllViews();
        gainKnobs.clear();
        // Placeholder only: knobCount starts at 0, so the first knob always replaces it with a new
        // row before anything is added.
        LinearLayout layout = new LinearLayout(activity);
        int slot = 0;
        int bassGainNum = 0;
        int maleGainNum = 0;
        int knobCount = 0;
        // Slots 0 to 2 are bass, 3 to 5 male, and 6 female.
        while (slot < 7) {
            if (getObrelix().reedIndices[slot] >= 0) {
                LabelHolder label = new LabelHolder();
                label.text = "";
                if (slot < 3) {
                    // The counter counts slots actually present, not the slot index; with only
                    // slots 0 and 2 in use, slot 2 becomes the second bass knob and gets number 2.
                    bassGainNum++;
                    if (bassGainNum == 1) {
                        label.text = "Bass Gain";
                    } else {
                        label.text = StringUtils.concat("Bass", bassGainNum, " Gain");
                    }
                } else if (slot < 6) {
                    maleGainNum++;
                    if (maleGainNum == 1) {
                        label.text = "Male Gain";
                    } else {
                        label.text = StringUtils.concat("Male", maleGainNum, " Gain");
                    }
                } else {
                    label.text = "Female Gain";
                }
                // On single-reed instruments every knob gets the same label, replacing the group
                // labels above.
                if (!getObrelix().multiReed) {
                    label.text = "Volume Gain";
                }
                KnobView knob = new GainKnobView(this, label, activity);
                knob.setIndex(slot);
                // The saved gain is stored per slot under a key such as "rg4" for slot 4; it
                // defaults to 0 when absent, and the knob range is -20 to 6.
                float gain = settings.getPrefs().getFloat("rg" + slot, 0.0f);
                knob.minValue = -20.0f;
                knob.maxValue = 6.0f;
                knob.defaultValue = 0.0f;
                knob.setCurValue(gain);
                // Two knobs per row.
                if (knobCount % 2 == 0) {
                    // An even knobCount starts a new centered row that uses menuknob1 params; odd
                    // counts join the current row with menuknob2 params, so five knobs form rows
                    // of 2, 2 and 1.
                    layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    getReedKnobsOut().addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.addView(knob, getMenuknob1LP());
                    gainKnobs.add(knob);
                } else {
                    layout.addView(knob, getMenuknob2LP());
                    gainKnobs.add(knob);
                }
                // Only added knobs are counted, so gaps in reedIndices do not break the pairing.
                knobCount++;
            }
            slot++;
        }
    }

    // Each chunk is a 2-byte little-endian length tag followed by the XOR-masked payload.
    public final byte[][] loadOpusSamples(Context context, final String name) {
        // Throws at once on a null context.
        context.getClass();
        InputStream is = null;
        byte[][] chunks = null;
        try {
            try {
                ArrayList list = new ArrayList();
                // Looks up the raw resource by name; if none exists, openRawResource throws, the
                // catch below handles it, and the method returns null.
                final int resId = context.getResources().getIdentifier(name, "raw", "obrelix.music.gameg.real.harmoniumfree");
                is = context.getResources().openRawResource(resId);
                // The first 8 bytes are not part of any chunk.
                is.skip(8L);
                final byte[] encoded = IoUtils.readBytes(is);
                // Only the low 8 bits of the key affect the output, because each XOR result is
                // cast to byte.
                final int key = getOpusKey();
                int bufferOffset = 0;
                while (bufferOffset < encoded.length) {
                    // The low byte comes first, so the bytes 0x0B 0x00 give len 11.
                    int len = (encoded[bufferOffset++] & 0xFF) | ((encoded[bufferOffset++] & 0xFF) << 8);
                    // An odd tag yields len minus 3 payload bytes and an even tag len minus 5, so
                    // 11 gives 8 bytes and 10 gives 5; the offset then advances by the payload
                    // length only, and the next tag is read directly after it.
                    final byte[] bytes = new byte[(len % 2 == 1) ? (len - 3) : (len - 5)];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = ((byte) (key ^ encoded[bufferOffset++]));
                    }
                    list.add(bytes);
                }
                // Chunks keep the order they have in the resource.
                chunks = (byte[][]) list.toArray(new byte[0][]);
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();
                final String errorMsg = sw.toString();
                captureLayout("Error! -> " + errorMsg, true);
            }
        } finally {
            // The stream is closed whether decoding succeeded or failed, and a failure to close is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return chunks;
    }

    /**
     * Does nothing until recsLayout exists.
     */
    public final void updateLayoutSizes2() {
        if (recsLayout != null) {
            DisplayScale ds = displayScale;
            // At scale 0.5 this gives keysWidth 575 and recsHeight 70, before the menu line height
            // is added.
            keysWidth = (int) (1150.0F * ds.scale);
            recsHeight = (int) (140.0F * ds.scale);
            getRecsShadow().getLayoutParams().width = (int) ((float) getHres().recsShadowBitmap.getWidth() * ds.bitmapScale);
            // Must follow the line above, because it reads the shadow width that line just set.
            keysTotalWidth = keysWidth + getRecsShadow().getLayoutParams().width;
            recListLeftPadding = (int) (35.0F * ds.scale);
            // Truncated to an int before being stored in the float field.
            bigSpacing = (int) (50.0F * ds.scale);
            // Twice the first menu line's height is added to each recording row, so with scale 0.5
            // and a 20-pixel line the item height is 70 + 40 = 110.
            menuLineHeight = getMenuline1LP().height * 2;
            recsHeight += menuLineHeight;
            getRecsListView().setItemHeight(recsHeight);
            getRecsListView().getLayoutParams().width = keysWidth;
        }
    }

    // Updates the mode button press state and the label shown for the active mode.
    public final void updateModeIndicators() {
        // Any one of the four mode flags is enough to show the modes button as pressed.
        boolean anyActive = couplerMode != 0 || modeHold || modesActive || modeTextActive;
        modesEnabled = anyActive;

        getBtnmodes().setPress(modesEnabled);
        getCoupleron().setVisibility(modesEnabled ? View.VISIBLE : View.GONE);
        getCoupleroff().setVisibility(modesEnabled ? View.GONE : View.VISIBLE);

        String mode2Text;
        // Labels are assigned in increasing priority, and the text set last wins, so modeHold with
        // couplerMode 2 shows "Hold", and adding modesActive shows chordNames[modeIndex] instead.
        if (couplerMode > 0) {
            String sideLabel = (couplerMode == 1) ? "L" : ((couplerMode == 2) ? "R" : "LR");
            mode2Text = sideLabel + " Coupler";
        } else {
            mode2Text = null;
        }

        String finalMsg = modeHold ? "Hold" : mode2Text;
        if (modesActive) {
            finalMsg = chordNames[modeIndex];
        }
        if (modeTextActive) {
            finalMsg = couplerNames[modeTextIndex];
        }
        // Receives null when no flag gives a label, including the case of a negative couplerMode.
        setModesText(finalMsg);
    }

    /**
     * Sizes the six fixed knobs and every current gain knob, so it should run after buildGainKnobs
     * for new gain knobs to be sized.
     */
    public final void resizeKnobs() {
        DisplayScale ds = scaleInfo;
        int topMargin = (int) (30.0F * ds.scale);
        int txtOutPadX = (int) (32.0F * ds.scale);
        int txtOutPadY = (int) (9.0F * ds.scale);
        float txtSize = 50.0F * ds.scale;
        float valTxtSize = 45.0F * ds.scale;

        ArrayList allKnobs = new ArrayList();
        allKnobs.add(getReverbknob());
        allKnobs.add(getTuningknob());
        allKnobs.add(getDecayknob());
        allKnobs.add(getBassfadeingap());
        allKnobs.add(getHighshelfknob());
        allKnobs.add(getMfknob());
        for (Object knobObj : gainKnobs) {
            knobObj.getClass();
            allKnobs.add((KnobView) knobObj);
        }

        // Horizontal gap before the second knob in each gain row.
        getMenuknob2LP().leftMargin = (int) (115.0F * ds.scale);

        int knobWidth = (int) ((float) getHres().knobBitmap.getWidth() * ds.bitmapScale);
        getMenuknob1LP().topMargin = topMargin;
        getMenuknob2LP().topMargin = topMargin;
        // Puts the label box at 97% of the knob width, just under the knob image; a 200-pixel knob
        // gives 194.
        int txtOutTopMargin = (int) (knobWidth * 0.97d);

        // The reset icon size is rounded with rint rather than truncated.
        int resetIconW = (int) (float) Math.rint(getHres().resetBitmap.getWidth() * ds.bitmapScale);
        int resetIconH = (int) (float) Math.rint(getHres().resetBitmap.getHeight() * ds.bitmapScale);

        for (Object knobObj2 : allKnobs) {
            knobObj2.getClass();
            KnobView knob = (KnobView) knobObj2;
            knob.getKnob().getLayoutParams().width = knobWidth;
            knob.getKnob().getLayoutParams().height = knobWidth;
            knob.getKnobtrack().getLayoutParams().width = knobWidth;
            knob.getKnobtrack().getLayoutParams().height = knobWidth;
            knob.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            knob.getValtxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, valTxtSize);
            knob.getTxtOut().setPadding(txtOutPadX, txtOutPadY, txtOutPadX, txtOutPadY);
            ViewGroup.LayoutParams txtOutLp = knob.getTxtOut().getLayoutParams();
            txtOutLp.getClass();
            ((RelativeLayout.LayoutParams) txtOutLp).topMargin = txtOutTopMargin;
            knob.getReset().getLayoutParams().width = resetIconW;
            knob.getReset().getLayoutParams().height = resetIconH;
        }
    }

    public final void layoutControls() {
        // Reserve the side margins and the right-hand buttons before sizing the scrollbar row.
        ViewGroup.LayoutParams hideBtnLp = getBtnHideControls().getLayoutParams();
        hideBtnLp.getClass();
        // The hide button's left margin serves as its reserved size on each side.
        int hideBtnSize = ((ViewGroup.MarginLayoutParams) hideBtnLp).leftMargin;

        ViewGroup.LayoutParams zoomInLp = getZoomin().getLayoutParams();
        zoomInLp.getClass();
        RelativeLayout.LayoutParams zoomInLp2 = (RelativeLayout.LayoutParams) zoomInLp;

        ViewGroup.LayoutParams zoomOutLp = getZoomout().getLayoutParams();
        zoomOutLp.getClass();
        RelativeLayout.LayoutParams zoomOutLp2 = (RelativeLayout.LayoutParams) zoomOutLp;

        ViewGroup.LayoutParams tablaLp = getBtntabla().getLayoutParams();
        tablaLp.getClass();
        RelativeLayout.LayoutParams tablaLp2 = (RelativeLayout.LayoutParams) tablaLp;

        ViewGroup.LayoutParams tanpuraLp = getBtntanpura().getLayoutParams();
        tanpuraLp.getClass();
        RelativeLayout.LayoutParams tanpuraLp2 = (RelativeLayout.LayoutParams) tanpuraLp;

        ViewGroup.LayoutParams dragKeysLp = getBtnDragKeys().getLayoutParams();
        dragKeysLp.getClass();
        RelativeLayout.LayoutParams dragKeysLp2 = (RelativeLayout.LayoutParams) dragKeysLp;

        ViewGroup.LayoutParams btnModesLp = getBtnmodes().getLayoutParams();
        btnModesLp.getClass();
        RelativeLayout.LayoutParams btnModesLp2 = (RelativeLayout.LayoutParams) btnModesLp;

        // The zoom-in width stands in for four buttons and the tabla width for two; for example,
        // 2000 - 40 - 100 - 400 - 240 - 80 = 1140 with side margin 20, hide 50, zoom 100, tabla
        // 120 and drag 80.
        availableWidth = screenSize.width
                - sideMargin - sideMargin
                - hideBtnSize - hideBtnSize
                - (zoomInLp2.width * 4)
                - (tablaLp2.width * 2)
                - dragKeysLp2.width;

        ViewGroup.LayoutParams fullscreenLp = getBtnFullscreenKeys().getLayoutParams();
        fullscreenLp.getClass();
        RelativeLayout.LayoutParams fullscreenLp2 = (RelativeLayout.LayoutParams) fullscreenLp;

        // Buttons stack leftward from the right edge: with hide 50 and tanpura and tabla both 120,
        // tanpura gets margin 50, tabla 170 and fullscreen 290.
        int nextRightMargin = hideBtnSize + tanpuraLp2.width;
        tanpuraLp2.rightMargin = hideBtnSize;
        tablaLp2.rightMargin = nextRightMargin;
        fullscreenLp2.rightMargin = tablaLp2.width + nextRightMargin;
        zoomInLp2.rightMargin = fullscreenLp2.width + fullscreenLp2.rightMargin;
        zoomOutLp2.rightMargin = zoomInLp2.rightMargin + zoomInLp2.width;

        ViewGroup.LayoutParams scrollLp = getKeysscrollbar().getLayoutParams();
        scrollLp.getClass();
        RelativeLayout.LayoutParams scrollLp2 = (RelativeLayout.LayoutParams) scrollLp;

        ViewGroup.LayoutParams bottomLp = getBottomLayout().getLayoutParams();
        bottomLp.getClass();
        RelativeLayout.LayoutParams bottomLp2 = (RelativeLayout.LayoutParams) bottomLp;

        // In compact mode the modes button takes its width from the scrollbar row
        // and the side key panels are hidden.
        if (SAI.compactControls) {
            // Every right-side button shifts left by the modes button width, and the scrollbar
            // shrinks by the same amount.
            availableWidth -= btnModesLp2.width;
            tablaLp2.rightMargin += btnModesLp2.width;
            tanpuraLp2.rightMargin += btnModesLp2.width;
            fullscreenLp2.rightMargin += btnModesLp2.width;
            zoomInLp2.rightMargin += btnModesLp2.width;
            zoomOutLp2.rightMargin += btnModesLp2.width;

            // The modes button is shown only when the obrelix allows modes, and this branch
            // never hides it.
            if (!getObrelix().modesDisabled) {
                getBtnmodes().setVisibility(View.VISIBLE);
            }
            getKeysside1().setVisibility(View.GONE);
            getKeysside2().setVisibility(View.GONE);
            bottomLp2.rightMargin = 0;
            bottomLp2.leftMargin = 0;
            getBtnFullscreenKeys().setImages(getHres().fullscreenCompactBitmap, getHres().fullscreenCompactPressedBitmap);
        } else {
            getBtnmodes().setVisibility(View.GONE);
            getKeysside1().setVisibility(View.VISIBLE);
            getKeysside2().setVisibility(View.VISIBLE);
            bottomLp2.leftMargin = sideMargin;
            bottomLp2.rightMargin = sideMargin;
            getBtnFullscreenKeys().setImages(getHres().fullscreenBitmap, getHres().fullscreenPressedBitmap);
        }

        scrollLp2.width = availableWidth;
        // Restores the indicator state last derived by updateModeIndicators.
        getCoupleron().setVisibility(modesEnabled ? View.VISIBLE : View.GONE);
        getCoupleroff().setVisibility(modesEnabled ? View.GONE : View.VISIBLE);
        getBtnmodes().setPress(modesEnabled);

        TextView firstNumber = getScrollBarNumbers()[0];
        firstNumber.getClass();
        ViewGroup.LayoutParams numLp = firstNumber.getLayoutParams();
        numLp.getClass();
        LinearLayout.LayoutParams numLp2 = (LinearLayout.LayoutParams) numLp;
        // Integer division gives each number an equal share and drops the remainder; 1140 over 12
        // numbers gives 95 each.
        numLp2.width = availableWidth / getScrollBarNumbers().length;

        // The same params object is applied to every number, so all of them share one width.
        for (TextView number : getScrollBarNumbers()) {
            getScrollBarNumbersOut().updateViewLayout(number, numLp2);
        }

        // The params were changed in place, so each view must request a new layout for the changes
        // to apply.
        getBtnFullscreenKeys().requestLayout();
        getZoomin().requestLayout();
        getZoomout().requestLayout();
        getKeysscrollbar().requestLayout();
        getBottomLayout().requestLayout();

        if (recsShadowView != null) {
            ViewGroup.LayoutParams shadowLp = recsShadowView.getLayoutParams();
            shadowLp.getClass();
            RelativeLayout.LayoutParams shadowLp2 = (RelativeLayout.LayoutParams) shadowLp;
            // Places the shadow relative to the tabla button; with tabla width 120, tabla margin
            // 170 and shadow width 60, the shadow's right margin is 170 - 30 + 12 = 152 and its
            // top margin 14.
            shadowLp2.rightMargin = tablaLp2.rightMargin - (shadowLp2.width / 2) + ((int) (0.1d * tablaLp2.width));
            shadowLp2.topMargin = (int) (0.12d * tablaLp2.width);
            recsShadowView.requestLayout();
        }
    }

    /**
     * The dialog is shown at once, and DialogListener handles confirmation.
     */
    public final void showExitDialog(boolean fromBackButton) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        String msg = getResources().getString(R.string.exit)
                + " "
                + getResources().getString(R.string.app_name)
                + "?";
        dialog.setMessage(msg);
        dialog.setOkListener(new DialogListener(this, 4));
        dialog.show();
        // An ad wait overlay is attempted only when the dialog comes from the back button.
        boolean adShown = false;
        if (fromBackButton) {
            adShown = showAdWaitOverlay(false);
        }
        if (adShown) {
            // blockedUntil expires 850 ms from now, before the delayed task below runs at 1350 ms.
            AppClock.blockedUntil = System.currentTimeMillis() + 850L;
        }
        if (adShown) {
            // When the overlay was shown, the dialog content is hidden, and a DelayedDialogShow
            // for this dialog is posted to run 1350 ms later.
            dialog.contentView.setVisibility(View.GONE);
            DelayedDialogShow task = new DelayedDialogShow(dialog, 0);
            uiHandler.postDelayed(task, 1350L);
        }
    }
}
