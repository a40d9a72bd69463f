/*
 * A layout that runs the on-screen tutorial hints, handles Play Billing purchase results and
 * closes whichever side panels are open. Each hint method first asks dismissTutorial whether the
 * guide is over. If not, it slides the shared hand image onto a target button and fades in a
 * nine-patch text bubble above it, leaving cleanup to numbered listener objects that receive the
 * target point or the bubble as payload. Billing results go from onPurchasesUpdated into
 * handlePurchases, which acknowledges purchases and stores pro and subscription flags in
 * preferences and static fields. When ads are showing, handlePurchases also tears down both ad
 * views. closeOpenPanels closes panels by reusing their own menu method or button touch handling.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.drawable.NinePatchDrawable;
import android.media.midi.MidiManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.List;
import unnamed.AdsUtils;
import unnamed.AnimationEndListener;
import unnamed.BillingUtils;
import unnamed.BitmapHolder;
import unnamed.ButtonView;
import unnamed.DisplayScale;
import unnamed.EaseInterpolator;
import unnamed.HintAnimationListener;
import unnamed.MainTask;
import unnamed.MenuAnimationListener;
import unnamed.NinePatchBuilder;
import unnamed.PitchBank;
import unnamed.StringUtils;
import unnamed.ToneSelector;

public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {

    /**
     * Compared with the menu's translationX in showCloseMenuHint; half of it is the point past
     * which the menu counts as closed.
     */
    public int menuWidth;
    /**
     * Anchor that closeOpenPanels passes back to showModesMenu; when null, the modes button is
     * used instead.
     */
    public View lastModesV;
    /**
     * Once true, dismissTutorial removes the hand and ends the guide, and both hint methods do
     * nothing else.
     */
    public boolean guideDismissed;
    public ImageView handClick;
    public BitmapHolder guideTextBoxBmp;
    /**
     * The hand offsets and the hand's own layout margins are subtracted from a button centre to
     * get the hand's translation.
     */
    public int handLeftOffset;
    public AdView bottomAdView;
    public int handTopOffset;
    public AdView sideAd;
    public int guideInfoPaddingX;
    public int guideInfoPaddingY;
    public int guideInfoTextColor;
    public float guideInfoTextSize;
    public boolean hintShown;
    /**
     * Only set by showDragKeysHint, from its argument; nothing shown here reads it.
     */
    public boolean dragHintShown;
    public LinearLayout.LayoutParams rowLayoutParams;
    public ButtonView mainmenuBtn;
    public MidiManager.DeviceCallback midicallback;
    public Obrelix obrelix;
    public PitchBank menuController;
    public RelativeLayout instLayout;
    public int keysGlideLen;
    public int keysShape;
    public int keysShape2;
    public RelativeLayout metroLayout;
    public LinearLayout controlsBar;
    public BillingClient billingClient;
    public LinearLayout bottomRowLayout;
    public LinearLayout modesLayout;
    public final Object lock = new Object();
    public ArrayList instruments = new ArrayList<>();
    public final DisplayScale displayScale;
    public final ObrelixActivity activity2;
    public final ObrelixActivity activity;
    public final SAI settings;
    /**
     * Set to View.GONE when handlePurchases destroys the ad it tracks.
     */
    public int bottomAdVisibility;
    public int sideAdVisibility;
    public int[] scaleOffsets;
    public Runnable keysLayoutUpRunnable;

    /**
     * Points the hand at the drag-keys button and shows a bubble saying whether keys are locked;
     * does nothing when dismissTutorial reports the guide is over.
     */
    public final void showDragKeysHint(boolean activeAtStart) {
        if (!dismissTutorial()) {
            dragHintShown = activeAtStart;
            // Window coordinates of the button's centre, reused for the hand target and for
            // placing the bubble.
            int loc1[] = new int[2];
            ObrelixFrag.this.getBtnDragKeys().getLocationInWindow(loc1);
            loc1[0] += getBtnDragKeys().getWidth() / 2;
            loc1[1] += getBtnDragKeys().getHeight() / 2;

            // TranslateAnimation moves relative to the view's current spot, so the hand's offset
            // and margins are removed. Example: centre x 400, handLeftOffset 30, leftMargin 100
            // gives a move of 270 px.
            float left = loc1[0] - this.handLeftOffset - getHandClickLP().leftMargin;
            float top = loc1[1] - this.handTopOffset - getHandClickLP().topMargin;
            TranslateAnimation tanim = new TranslateAnimation(0, left, 0, top);
            tanim.setInterpolator(new EaseInterpolator(0));
            // The hand starts after one second, the same moment the bubble begins fading in.
            tanim.setStartOffset(1000);
            tanim.setDuration(500);
            // Listener code 19 receives the target point as its payload.
            AnimationEndListener handListener = new HintAnimationListener(this, 19);
            handListener.payload = loc1;
            tanim.setAnimationListener(handListener);
            getHandClick().startAnimation(tanim);
            // The lock state is read once, when the hint is built; the bubble does not update if
            // it changes while shown.
            String txt = "\n            Drag Keys With Finger\n            " + (this.getObrelix().locked ? "(Locked)" : "(Unlocked)") + "\n            ";
            txt = StringUtils.clean(txt);
            TextView hintText = new TextView(this.activity);
            hintText.setText(txt);
            // A new nine-patch drawable is built from the shared bitmap on each call.
            NinePatchBuilder patchBuilder = new NinePatchBuilder(this.getResources(), this.guideTextBoxBmp.getBitmap());
            patchBuilder.init();
            patchBuilder.prepare();
            NinePatchDrawable drawable9 = patchBuilder.build();

            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, guideInfoTextSize);
            hintText.setPadding(guideInfoPaddingX, guideInfoPaddingY, guideInfoPaddingX, guideInfoPaddingY);
            // Measuring with unspecified size gives the natural size for the text size and padding
            // already set; the measured width and height centre the bubble below.
            hintText.measure(0, 0);
            hintText.setTextColor(guideInfoTextColor);
            hintText.setBackground(drawable9);
            RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Centred on the button horizontally and placed 100 dp above its centre. Example:
            // centre y 600, height 80, density 2 gives top 600 - 80 - 200 = 320. Unlike
            // showCloseMenuHint, this margin is not held at zero.
            rlLP1.leftMargin = loc1[0] - hintText.getMeasuredWidth() / 2;
            rlLP1.topMargin = loc1[1] - hintText.getMeasuredHeight() - (int) (100 * SAI.density);
            this.getMainLayout().addView(hintText, rlLP1);
            AlphaAnimation hintFadeIn = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation hintFadeOut = new AlphaAnimation(1.0f, 0.0f);
            hintFadeIn.setStartOffset(1000);
            hintFadeIn.setDuration(500);
            // Offsets count from the start of the set: the bubble fades in from 1.0 to 1.5 s,
            // stays until 5.5 s and is gone at 6 s.
            hintFadeOut.setStartOffset(5500);
            hintFadeOut.setDuration(500);
            AnimationSet hintFade = new AnimationSet(false);
            hintFade.addAnimation(hintFadeIn);
            hintFade.addAnimation(hintFadeOut);
            // Listener code 20 receives the bubble itself as its payload.
            AnimationEndListener textListener = new HintAnimationListener(this, 20);
            textListener.payload = hintText;
            hintFade.setAnimationListener(textListener);
            hintText.startAnimation(hintFade);
        }

    }

    /**
     * Same hand-and-bubble hint as showDragKeysHint, aimed at the menu button, with a shorter
     * display; if the menu is already mostly closed it closes it instead.
     */
    public final void showCloseMenuHint() {

        // menu still (mostly) open: point at the menu button, otherwise close it
        if (getMenuLayout().getTranslationX() > -menuWidth / 2) {

            if (!dismissTutorial()) {
                int loc1[] = new int[2];
                ObrelixFrag.this.getBtnMenu().getLocationInWindow(loc1);
                loc1[0] += getBtnMenu().getWidth() / 2;
                loc1[1] += getBtnMenu().getHeight() / 2;

                float left = loc1[0] - this.handLeftOffset - getHandClickLP().leftMargin;
                float top = loc1[1] - this.handTopOffset - getHandClickLP().topMargin;

                TranslateAnimation tanim = new TranslateAnimation(0, left, 0, top);
                tanim.setInterpolator(new EaseInterpolator(0));
                tanim.setStartOffset(1000);
                tanim.setDuration(500);
                // Menu hints use MenuAnimationListener with codes 2 for the hand and 3 for the
                // bubble.
                AnimationEndListener handListener = new MenuAnimationListener(this, 2);
                handListener.payload = loc1;
                tanim.setAnimationListener(handListener);
                getHandClick().startAnimation(tanim);
                String txt = "Close Menu";
                TextView hintText = new TextView(this.activity);
                hintText.setText(txt);
                NinePatchBuilder patchBuilder = new NinePatchBuilder(this.getResources(), this.guideTextBoxBmp.getBitmap());
                patchBuilder.init();
                patchBuilder.prepare();
                NinePatchDrawable drawable9 = patchBuilder.build();

                hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, guideInfoTextSize);
                hintText.setPadding(guideInfoPaddingX, guideInfoPaddingY, guideInfoPaddingX, guideInfoPaddingY);
                hintText.measure(0, 0);
                hintText.setTextColor(guideInfoTextColor);
                hintText.setBackground(drawable9);
                RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlLP1.leftMargin = loc1[0] - hintText.getMeasuredWidth() / 2;
                rlLP1.topMargin = loc1[1] - hintText.getMeasuredHeight() - (int) (100 * SAI.density);
                // Keeps the bubble on screen when the menu button sits near the top edge.
                if (rlLP1.topMargin < 0) {
                    rlLP1.topMargin = 0;
                }
                this.getMainLayout().addView(hintText, rlLP1);
                // Reorders the bottom ad container to draw after the bubble that was just added.
                getBottomadOut().bringToFront();
                AlphaAnimation hintFadeIn = new AlphaAnimation(0.0f, 1.0f);
                AlphaAnimation hintFadeOut = new AlphaAnimation(1.0f, 0.0f);
                hintFadeIn.setStartOffset(1000);
                hintFadeIn.setDuration(500);
                // The bubble is fully visible only from 1.5 s to 2 s and is gone at 2.5 s.
                hintFadeOut.setStartOffset(2000);
                hintFadeOut.setDuration(500);
                AnimationSet hintFade = new AnimationSet(false);
                hintFade.addAnimation(hintFadeIn);
                hintFade.addAnimation(hintFadeOut);
                AnimationEndListener textListener = new MenuAnimationListener(this, 3);
                textListener.payload = hintText;
                hintFade.setAnimationListener(textListener);
                hintText.startAnimation(hintFade);
            }

        } else {
            // Integer threshold example: menuWidth 300 gives -150, so a translation of -100 shows
            // the hint while -200 lands here.
            this.closeMenu();
            // The return value is ignored; the call only runs the teardown when the guide was
            // dismissed.
            dismissTutorial();
        }
    }

    /**
     * Returns true when guideDismissed is set. It then detaches the hand if it is attached, clears
     * the activity's guideActive flag and calls updateGuide. The teardown repeats on every call
     * while the flag stays set.
     */
    public final boolean dismissTutorial() {
        if (guideDismissed) {
            if ((handClick != null) && (getHandClick().getParent() != null)) {
                AdsUtils.removeView(getHandClick());
            }
            activity2.guideActive = false;
            activity2.updateGuide();
            return true;
        }
        return false;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK response with a list is processed; any other response code is ignored here.
        if ((purchases != null) && (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)) {
            handlePurchases(purchases, true);
        }
    }

    /**
     * newPurchase picks which flag is written: true updates the subscription flag "nps", false
     * updates the one-time flag "opv". Purchases of the other kind are still acknowledged but do
     * not change the flag.
     */
    public final void handlePurchases(List<Purchase> purchases, boolean newPurchase) {
        boolean proversionstatus = false;
        long now = 0;

        for (Purchase purchase : purchases) {
            // the first known product of a purchase decides how it is handled
            boolean matched = false;
            boolean isSubscription = false;
            boolean isProVersion = false;
            // Products are checked in list order and the loop stops at the first one that matches
            // either id.
            for (String product : purchase.getProducts()) {
                if (BillingUtils.matches(product, "proversion_obrelix")) {
                    matched = true;
                    isProVersion = true;
                    break;
                }
                if (BillingUtils.matches(product, "hm_pro_sub")) {
                    matched = true;
                    isSubscription = true;
                    break;
                }
            }

            if (matched) {
                int state = purchase.getPurchaseState();

                // Pending and other states never set either flag.
                if (state == Purchase.PurchaseState.PURCHASED) {
                    if (isSubscription) {
                        // Any purchased subscription in the list sets the status true.
                        proversionstatus = true;
                        purchase.getPurchaseTime();
                    }
                    if (isProVersion) {
                        // Only used as a greater-than-zero test; with several pro purchases the
                        // last one's time is kept.
                        now = purchase.getPurchaseTime();
                    }

                    // Unacknowledged purchases are acknowledged with a ToneSelector listener. Task
                    // 5 is posted to the view's handler, so it runs later on the UI thread rather
                    // than inside this loop.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        BillingClient billingClient = this.billingClient;
                        if (billingClient == null) {
                            BillingUtils.reportMissing("billingClient");
                            // throw null raises a NullPointerException after reporting the missing
                            // client.
                            throw null;
                        }
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new ToneSelector());
                        getHandler().post(new MainTask(this, 5));
                    }
                } else if (state == Purchase.PurchaseState.PENDING) {
                    // A pending subscription only posts task 6; a pending one-time purchase has no
                    // effect here.
                    if (isSubscription) {
                        purchase.getPurchaseTime();
                        getHandler().post(new MainTask(this, 6));
                    }
                }
            }
        }

        if (newPurchase) {

            boolean oldpro = settings.getPrefs().getBoolean("nps", false);
            // Task 7 runs only on a change from not subscribed to subscribed.
            if (!oldpro && proversionstatus) {
                getHandler().post(new MainTask(this, 7));
            }

            // Written when the key is absent or changed. Example: stored true, and a list with no
            // purchased subscription sets both the field and the preference to false.
            if ((!settings.getPrefs().contains("nps")) || (oldpro != proversionstatus)) {
                SAI.subscribed = proversionstatus;
                settings.getPrefs().edit().putBoolean("nps", proversionstatus).apply();
            }
        } else {

            boolean expi = settings.getPrefs().getBoolean("opv", false);
            // Any purchased pro item with a positive purchase time counts as the one-time pro
            // version.
            boolean opv = now > 0;
            if (!expi && opv) {
                // Task 8 runs only when the stored flag goes from false to true.
                getHandler().post(new MainTask(this, 8));
            }

            if (!settings.getPrefs().contains("opv") || (expi != opv)) {
                SAI.proVersion = opv;
                settings.getPrefs().edit().putBoolean("opv", opv).apply();
            }
        }

        // Runs whatever the loop found, so ads are removed and the label is set even when no
        // purchase matched.
        if (AdsUtils.isAdsShown()) {
            if (bottomAdView != null) {
                getBottomadOut().removeView(bottomAdView);
                if (bottomAdView != null) {
                    bottomAdView.destroy();
                }
                bottomAdView = null;
                bottomAdVisibility = View.GONE;
            }
            if (sideAd != null) {
                getSideadOut().removeView(sideAd);
                if (sideAd != null) {
                    sideAd.destroy();
                }
                sideAd = null;
                sideAdVisibility = View.GONE;
                // Only the side container is hidden; for the bottom ad, only the field records
                // GONE.
                getSideadOut().setVisibility(sideAdVisibility);
            }
            getBuysubscription().getTxt().setText("SUBSCRIBED");
        }
    }

    /**
     * Returns true if any open panel was handled. Panels whose layout field is still null are
     * skipped without calling their getters.
     */
    public final boolean closeOpenPanels() {
        boolean closed = false;
        if ((modesLayout != null))
            if ((getModesLayoutOut().getVisibility() == View.VISIBLE)) {
                View anchor;
                if (lastModesV != null) {
                    anchor = lastModesV;
                } else {
                    anchor = getBtnmodes();
                }
                // Calls showModesMenu on the remembered anchor and counts the modes panel as
                // closed.
                showModesMenu(anchor);
                closed = true;
            }
        if ((instLayout != null))
            if (getInstLayout().getVisibility() == View.VISIBLE) {
                // A made-up ACTION_UP at (0, 0) is sent to the panel's button, so the button's own
                // touch handling runs as if it were tapped.
                MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                getBtntanpura().dispatchTouchEvent(motionEvent);
                closed = true;
            }
        if ((metroLayout != null))
            if (getMetroLayout().getVisibility() == View.VISIBLE) {
                MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                getBtntabla().dispatchTouchEvent(motionEvent);
                closed = true;
            }
        return closed;
    }
}
