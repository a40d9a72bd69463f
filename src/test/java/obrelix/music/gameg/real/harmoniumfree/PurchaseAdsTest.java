/*
 * Drives ObrelixActivity under Robolectric to check how premium status and ads follow from the
 * purchase that BillingClient.testPurchase makes the store report. Each test builds the activity
 * through start, then uses menu taps and key presses to trigger ad requests, idling the main
 * looper long enough for delayed work to run. Times stored in SAI.prefs through setTime steer the
 * ad gates. stop clears the reported purchase after every test so none leaks into the next.
 */
package obrelix.music.gameg.real.harmoniumfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAdsTest
{
    private ActivityController<ObrelixActivity> controller;
    private ObrelixActivity activity;

    @After
    public void stop()
    {
        BillingClient.testPurchase(null);
        controller.pause().stop().destroy();
    }

    // A first start of the app with the guide already seen; the billing stand-in connects.
    private void start()
    {
        // Reset before every build, because one test starts the activity three times and each
        // start must run as a first start.
        SAI.initialized = false;
        SAI.prefs.edit().putBoolean("sg", true).commit();
        controller = Robolectric.buildActivity(ObrelixActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void tapMenuHandle()
    {
        Touch.tap(activity.menuHandle);
        // 1.5 s lets the menu open and any due interstitial be shown before the assertions run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    // A key pressed and let go; the banner and the interstitial are asked for 1.5 s later.
    private void playKey()
    {
        View keys = activity.keyboardView;
        // Both touches land at the horizontal middle, 80% of the way down the keyboard, so they
        // hit the same key.
        Touch.at(keys, MotionEvent.ACTION_DOWN, keys.getWidth() / 2, keys.getHeight() * 0.8f);
        Touch.at(keys, MotionEvent.ACTION_UP, keys.getWidth() / 2, keys.getHeight() * 0.8f);
        // 1600 ms passes the 1.5 s delay, so the ad requests have run by the time this returns.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
    }

    /**
     * Stores a time ago ms in the past: 600000 stores now minus ten minutes. 0 stores 0 itself, as
     * far back as the clock goes, so the gate on that key passes.
     */
    private static void setTime(String key, long ago)
    {
        SAI.prefs.edit().putLong(key, ago == 0 ? 0 : System.currentTimeMillis() - ago).commit();
    }

    @Test
    public void startsFreeAndAnUnpaidPurchaseFlowLeavesTheAdsOn()
    {
        start();
        assertFalse(SAI.premiumVersion);
        PressImageView removeAds = activity.removeAdsButton;
        assertSame(activity.leftButtonRow, removeAds.getParent());
        assertSame(activity.adContainer, activity.adView.getParent());
        tapMenuHandle();
        Touch.tap(removeAds);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // An unpaid flow must not report an error, must not write "ipv" and must not move the
        // button or the banner.
        assertFalse(HintsTest.snackbars(activity).contains("Error!"));
        assertFalse(SAI.premiumVersion);
        assertFalse(SAI.prefs.contains("ipv"));
        assertSame(activity.leftButtonRow, removeAds.getParent());
        assertSame(activity.adContainer, activity.adView.getParent());
    }

    @Test
    public void aPurchaseTheStoreReportsTurnsPremiumOnAndRemovesTheAds()
    {
        start();
        PressImageView removeAds = activity.removeAdsButton;
        AdView banner = activity.adView;
        BillingClient.testPurchase("proversion_obrelix");
        tapMenuHandle();
        Touch.tap(removeAds);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(SAI.premiumVersion);
        assertTrue(SAI.prefs.getBoolean("ipv", false));
        // The banner and the button are both detached from their parents, and their fields are
        // cleared.
        assertNull(activity.adView);
        assertNull(banner.getParent());
        assertNull(activity.removeAdsButton);
        assertNull(removeAds.getParent());
        assertTrue(HintsTest.awaitSnackbar(activity, "Successfully Restored Purchase"));
    }

    @Test
    public void bannerAndInterstitialLoadAndShowThroughTheStandIn()
    {
        start();
        // The banner stays hidden until the first key release.
        assertEquals(View.GONE, activity.adView.getVisibility());
        playKey();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(2, activity.adState);
        // The same release asked for the interstitial.
        assertEquals(activity.stateLoaded, activity.interstitialState);
        long before = System.currentTimeMillis();
        tapMenuHandle();
        // Showing the interstitial stamps "ist2" with the current time and returns the state to
        // idle.
        assertTrue(SAI.prefs.getLong("ist2", 0) >= before);
        assertEquals(activity.stateIdle, activity.interstitialState);
    }

    @Test
    public void premiumComesOnlyFromAPurchaseOfTheProductAndStopsEveryAd()
    {
        // A purchase of any other product leaves premium off.
        BillingClient.testPurchase("another_product");
        start();
        assertFalse(SAI.premiumVersion);
        controller.pause().stop().destroy();

        // A stored flag (read by SAI at start) that the store does not confirm is taken back.
        BillingClient.testPurchase(null);
        SAI.prefs.edit().putBoolean("ipv", true).commit();
        SAI.premiumVersion = true;
        start();
        assertFalse(SAI.premiumVersion);
        assertFalse(SAI.prefs.getBoolean("ipv", true));
        controller.pause().stop().destroy();

        BillingClient.testPurchase("proversion_obrelix");
        start();
        assertTrue(SAI.premiumVersion);
        assertNull(activity.adView);
        assertNull(activity.removeAdsButton);
        playKey();
        // 30 s of idling gives any delayed ad request time to run. None does, and "ist2" is never
        // written.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        tapMenuHandle();
        assertEquals(activity.stateIdle, activity.interstitialState);
        assertNull(activity.interstitialAd);
        assertFalse(SAI.prefs.contains("ist2"));
    }

    @Test
    public void adsWaitForTheirTimeGates()
    {
        setTime("afl", 60000);
        start();
        // "afl" under 2 min: the banner shows but loads nothing; under 5 min: no interstitial.
        playKey();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // With "afl" one minute ago, the banner becomes visible but adState stays 0. At three
        // minutes adState reaches 2, while the interstitial still waits.
        assertEquals(0, activity.adState);
        assertEquals(activity.stateIdle, activity.interstitialState);
        setTime("afl", 180000);
        playKey();
        assertEquals(2, activity.adState);
        assertEquals(activity.stateIdle, activity.interstitialState);

        // "ist2" under 5 min: no interstitial is asked for.
        setTime("afl", 0);
        setTime("ist2", 240000);
        playKey();
        assertEquals(activity.stateIdle, activity.interstitialState);

        // Over 5 min it loads, but one is shown at most every 15 min.
        setTime("ist2", 600000);
        // The stamp from ten minutes ago must survive the menu tap below, because under 15 min the
        // loaded interstitial is kept, not shown.
        long shownAt = SAI.prefs.getLong("ist2", 0);
        playKey();
        assertEquals(activity.stateLoaded, activity.interstitialState);
        tapMenuHandle();
        assertEquals(activity.stateLoaded, activity.interstitialState);
        assertEquals(shownAt, SAI.prefs.getLong("ist2", 0));
        // At sixteen minutes the same tap shows it, restamps "ist2" and goes back to idle.
        setTime("ist2", 960000);
        long before = System.currentTimeMillis();
        tapMenuHandle();
        assertEquals(activity.stateIdle, activity.interstitialState);
        assertTrue(SAI.prefs.getLong("ist2", 0) >= before);
    }
}
