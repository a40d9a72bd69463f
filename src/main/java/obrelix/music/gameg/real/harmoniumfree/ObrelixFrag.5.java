/*
 * Recomputes the pixel sizes, margins, paddings and text sizes of the whole obrelix screen from
 * the screen metrics held in SAI. updateLayoutSizes works out two scales. The static scaleInfo
 * comes from the full screen with its height capped at 16:11 and sizes the side menu. displayScale
 * comes from the screenSize box and sizes the obrelix box. Most views are sized by multiplying
 * their bitmap's pixel size by the matching ratio. The method also checks whether the bottom and
 * side ads fit, and either moves the menu button or calls refreshAds when they do not. It ends by
 * handing off to layoutControls, measureMenu, updateKeysLayout and updateScrollThumb and then
 * requesting layout.
 */
package obrelix.music.gameg.real.harmoniumfree;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import unnamed.InstVolBar;
import unnamed.DisplayScale;
import unnamed.AdUtils;
import unnamed.MenuHeading;
import unnamed.MenuImgBtn2;
import unnamed.MenuImgBtn;
import unnamed.BillingUtils;
import unnamed.KnobView;
import unnamed.ScreenSize;
import unnamed.OtherAppView;
import unnamed.PlusMinusControl;
import unnamed.PitchBank;

/**
 * Root layout of the obrelix screen. It derives all child sizes from the screen size and
 * receives billing purchase updates.
 */
public final class ObrelixFrag extends RelativeLayout
                                 implements PurchasesUpdatedListener
{
    /**
     * Static, so every instance shares and overwrites the screen-wide scale. It sizes the side
     * menu, while displayScale sizes the obrelix box.
     */
    public static final DisplayScale scaleInfo;
    public LinearLayout controlsBar;
    public RelativeLayout containerLayout;
    public LinearLayout controlsRow;
    /**
     * Full side-menu width, 1200 units times scaleInfo.scale; when the menu is closed it is also
     * the negative X translation that hides the menu.
     */
    public int menuWidth;
    /**
     * menuWidth less the shadow image width; the menu scroll view gets this width, and the
     * open-menu button position is derived from it.
     */
    public int menuAreaWidth;
    public LinearLayout bottomPanel;
    /**
     * Half the screen width divided by scaleInfo.scale, so it is in unscaled units rather than
     * pixels; for example, 1920 px at a scale of 0.675 gives 1422.
     */
    public int newAlertListWidth;
    public MenuImgBtn2 buySubscription;
    /**
     * Width in pixels of the recording play bar, seek bar and time row, 500 units times
     * displayScale.scale.
     */
    public int recBarWidth;
    public LinearLayout bottomStripLayout;
    public RelativeLayout overlayLayout;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public AdView bottomAdView;
    /**
     * Chooses between the open and closed menu positions each time sizes are recomputed, for both
     * the menu translation and the menu button.
     */
    public boolean menuOpen;
    /**
     * Set during the bottom-ad check when, on a non-tablet, the ad is wider than the whole screen;
     * it is reset to false on every full recompute.
     */
    public boolean bottomAdNotShowing;
    public RelativeLayout popupLayout;
    public AdView sideAd;
    /**
     * Set when the screen width left beside the open menu is narrower than the side ad; it is
     * reset to false on every full recompute.
     */
    public boolean sideAdDisabled;
    public LinearLayout.LayoutParams menuLayoutParams;
    public int beatCount;
    public LinearLayout extraLayout;
    public ImageView iconView;
    public PitchBank menuController;
    /**
     * Cached together with screenHeight and extraTop; updateLayoutSizes returns at once when all
     * three still match SAI.
     */
    public int currentScreenWidth;
    public KnobView knobView;
    public int screenHeight;
    public int extraTop;
    /**
     * Width of the scaled side-line image, reused as the inset for the wood strips, the key sides
     * and availableWidth.
     */
    public int sideMargin;
    /**
     * Sum of the three scaled wood-strip heights at the top of the box.
     */
    public int centerTopFixedHeight;
    public LinearLayout contentLayout;
    /**
     * Height of the bottom layout, 30 units times displayScale.scale.
     */
    public int bottomHeight;
    /**
     * Box width left after both side margins, both zoom margins, three zoom-button widths and the
     * tanpura width; it becomes the key scroll bar's width.
     */
    public int availableWidth;
    public LinearLayout sideLayout;
    public LinearLayout optionsLayout;
    public LinearLayout itemsLayout;
    public MenuImgBtn btnExit;
    public MenuImgBtn btnSettings;
    /**
     * 134 units times displayScale.scale; it is only stored here.
     */
    public int keysSideOffset;
    public int octaveCount = 9;
    public int keyCount = 88;
    public int lastScaleChange = -200;
    public ArrayList instruments = new ArrayList<>();
    /**
     * Box that holds the obrelix area's width, height and topOffset in pixels; its height is
     * capped so the box never exceeds 16:11.
     */
    public final ScreenSize screenSize;
    /**
     * Per-instance scale for the obrelix box: scale is the box height divided by 1600, and ratio
     * is scale divided by the screen density, used to turn bitmap pixels into view pixels.
     */
    public final DisplayScale displayScale;
    public final ArrayList menuHeadings;
    public final ArrayList activeKeys;
    public final ArrayList instVolBars;
    public final ArrayList iconTextItems;
    public final ArrayList menuImgBtns;
    public final ArrayList buttonItems;
    /**
     * Images sized with scaleInfo.ratio, which is the menu scale, unlike imgsScaleHmBox.
     */
    public final ArrayList iconImages;
    /**
     * Images sized with displayScale.ratio, so they follow the obrelix box size.
     */
    public final ArrayList imgsScaleHmBox;
    /**
     * Menu button translation while the menu is closed: the scaled layoutOffsets pair, or, when
     * the bottom ad needs it, x of 0 and y just below the ad.
     */
    public final Point keyPosition;
    /**
     * Menu button translation while the menu is open; y is copied from keyPosition before the ad
     * check, so moving the button below the ad does not change it.
     */
    public final Point altPosition;
    public final ObrelixActivity activity;
    public final SAI settings;
    /**
     * Passed to refreshAds whenever an ad is found not to fit.
     */
    public int lastAdType;

    public final void updateLayoutSizes() {
        AtomicInteger screenWidthValue = SAI.screenWidth;
        // Skips everything when width, height and status bar height are all unchanged, so repeated
        // calls on the same screen do no work.
        if (screenWidthValue.get() == this.currentScreenWidth
                && SAI.screenHeight.get() == this.screenHeight
                && SAI.statusBarHeight.get() == extraTop) {
            return;
        }

        // The cache is updated before any sizing, so a later call with the same metrics returns
        // early.
        this.currentScreenWidth = screenWidthValue.get();
        this.screenHeight = SAI.screenHeight.get();
        int statusBarHeight = SAI.statusBarHeight.get();
        extraTop = statusBarHeight;
        int width = this.currentScreenWidth;
        // Height that a 16:11 area of the full width would need; for 1920 px it is 1320.
        int ratioHeight = width * 11 / 16;
        int height = this.screenHeight;
        float scale;
        // The menu scale uses the smaller of the real height and the 16:11 height, divided by a
        // 1600-unit reference; for a 1920x1080 screen, 1080 ≤ 1320 gives 1080/1600 = 0.675.
        if (height > ratioHeight) {
            scale = ratioHeight / 1600.0F;
            scaleInfo.scale = scale;
        } else {
            scale = height / 1600.0F;
            scaleInfo.scale = scale;
        }
        // Ratio converts bitmap pixels, which the density has already scaled, into layout pixels;
        // with a scale of 0.675 and a density of 3 it is 0.225.
        scaleInfo.ratio = scale / SAI.densityScale;
        // The height passed in leaves out the status bar height twice.
        screenSize.layout(statusBarHeight, width, height - statusBarHeight * 2);

        // keep the obrelix box at most 16:11
        int boxHeight = screenSize.width * 11 / 16;
        // Example: a box 1920 wide and 1000 high gives a cap of 1320; 1000 is under the cap, so
        // the box height stays 1000 and the scale becomes 0.625.
        if (screenSize.height > boxHeight) {
            screenSize.height = boxHeight;
        } else {
            boxHeight = screenSize.height;
        }
        float boxScale = boxHeight / 1600.0F;
        displayScale.scale = boxScale;
        displayScale.ratio = boxScale / SAI.densityScale;
        // Centres the box vertically on the full screen height; for a 1080 px screen and a 1000 px
        // box the offset is 40.
        screenSize.topOffset = (this.screenHeight - boxHeight) / 2;

        newAlertListWidth = (int) (this.currentScreenWidth * 0.5F / scaleInfo.scale);

        // The box fills the screenSize area, starting topOffset pixels down.
        RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) getHmBox().getLayoutParams();
        boxParams.leftMargin = 0;
        boxParams.topMargin = screenSize.topOffset;
        boxParams.width = screenSize.width;
        boxParams.height = screenSize.height;

        // The metall images' size comes from their own bitmaps, and metall2 copies metall1's size.
        Bitmap metallBitmap = ((BitmapDrawable) getMetall1().getDrawable()).getBitmap();
        ImageView.ScaleType fitXY = ImageView.ScaleType.FIT_XY;
        getMetall1().setScaleType(fitXY);
        RelativeLayout.LayoutParams metall1Params = (RelativeLayout.LayoutParams) getMetall1().getLayoutParams();
        metall1Params.width = (int) (float) Math.rint(metallBitmap.getWidth() * displayScale.ratio);
        metall1Params.height = (int) (float) Math.rint(metallBitmap.getHeight() * displayScale.ratio);
        getMetall2().setScaleType(fitXY);
        RelativeLayout.LayoutParams metall2Params = (RelativeLayout.LayoutParams) getMetall2().getLayoutParams();
        metall2Params.width = metall1Params.width;
        metall2Params.height = metall1Params.height;
        // Right-aligns metall2 inside the box.
        metall2Params.leftMargin = screenSize.width - metall2Params.width;

        getSideline1().setScaleType(fitXY);
        RelativeLayout.LayoutParams sideline1Params = (RelativeLayout.LayoutParams) getSideline1().getLayoutParams();
        sideline1Params.width = (int) (float) Math.rint(getHres().sidelineImage.getWidth() * displayScale.ratio);
        // The side lines take the box height less 90% of the metall height, and their top margin
        // bottom-aligns them, so they overlap the metall pieces by 10% of the metall height.
        sideline1Params.height = (int) (screenSize.height - metall1Params.height * 0.9F);
        sideline1Params.topMargin = screenSize.height - sideline1Params.height;
        getSideline2().setScaleType(fitXY);
        RelativeLayout.LayoutParams sideline2Params = (RelativeLayout.LayoutParams) getSideline2().getLayoutParams();
        sideline2Params.width = sideline1Params.width;
        sideline2Params.leftMargin = screenSize.width - sideline2Params.width;
        sideline2Params.height = sideline1Params.height;
        sideline2Params.topMargin = sideline1Params.topMargin;
        // Later insets depend on this, so it has to be set before the wood strips, the key sides
        // and availableWidth are computed.
        sideMargin = sideline1Params.width;

        // Each wood strip's height is its background bitmap height scaled by displayScale.ratio.
        LinearLayout.LayoutParams topWoodParams = (LinearLayout.LayoutParams) getTopwoodlineStretch().getLayoutParams();
        topWoodParams.height = (int) (float) Math.rint(((BitmapDrawable) getTopwoodlineStretch()
                .getBackground()).getBitmap().getHeight() * displayScale.ratio);
        LinearLayout.LayoutParams centerTopParams = (LinearLayout.LayoutParams) getCenterwoodlineLayoutTop().getLayoutParams();
        centerTopParams.height = (int) (float) Math.rint(((BitmapDrawable) getCenterwoodlineLayoutTop()
                .getBackground()).getBitmap().getHeight() * displayScale.ratio);
        LinearLayout.LayoutParams centerBotParams = (LinearLayout.LayoutParams) getCenterwoodlineLayoutBot().getLayoutParams();
        centerBotParams.height = (int) (float) Math.rint(((BitmapDrawable) getCenterwoodlineLayoutBot()
                .getBackground()).getBitmap().getHeight() * displayScale.ratio);
        // 0 units times the scale rounds to 0, so the check below leaves leftMargin equal to
        // sideMargin.
        int leftMargin = (int) (float) Math.rint(displayScale.scale * 0.0F);
        if (leftMargin == 0) {
            leftMargin = sideMargin;
        }
        topWoodParams.leftMargin = leftMargin;
        topWoodParams.rightMargin = leftMargin;
        centerTopParams.leftMargin = leftMargin;
        centerTopParams.rightMargin = leftMargin;
        centerBotParams.rightMargin = centerBotParams.leftMargin = sideMargin;
        LinearLayout.LayoutParams woodplateParams = (LinearLayout.LayoutParams) getWoodplateLayout().getLayoutParams();
        woodplateParams.leftMargin = leftMargin;
        woodplateParams.rightMargin = leftMargin;

        RelativeLayout.LayoutParams screw1Params = (RelativeLayout.LayoutParams) getScrew1().getLayoutParams();
        Bitmap screwBitmap = ((BitmapDrawable) getScrew1().getDrawable()).getBitmap();
        // The screws are square, with sides taken from the bitmap width.
        screw1Params.height = screw1Params.width = (int) (screwBitmap.getWidth() * displayScale.ratio);
        // screw2's right margin matches screw1's left margin, which places the two screws
        // symmetrically.
        screw1Params.leftMargin = (int) (36.0F * displayScale.scale);
        RelativeLayout.LayoutParams screw2Params = (RelativeLayout.LayoutParams) getScrew2().getLayoutParams();
        screw2Params.width = screw1Params.width;
        screw2Params.height = screw1Params.height;
        screw2Params.rightMargin = screw1Params.leftMargin;

        // Right-hand inset shared by the zoom row, the modes button and the hide-controls button;
        // at a scale of 0.625 it is 90 px.
        int zoomMargin = (int) (145.0F * displayScale.scale);
        // Side of the square zoom buttons, from the zoom bitmap width; the tabla, tanpura and
        // hide-controls buttons also use it as their height.
        int scSize = (int) (float) Math.rint(getHres().zoomBtnImage.getWidth() * displayScale.ratio);

        RelativeLayout.LayoutParams fullscreenParams = (RelativeLayout.LayoutParams) getBtnFullscreenKeys().getLayoutParams();
        fullscreenParams.width = scSize;
        fullscreenParams.height = scSize;
        // Fullscreen, zoom-in and zoom-out sit side by side leftward from the right edge, each one
        // scSize further in than the one before.
        fullscreenParams.rightMargin = zoomMargin;
        RelativeLayout.LayoutParams zoominParams = (RelativeLayout.LayoutParams) getZoomin().getLayoutParams();
        zoominParams.width = scSize;
        zoominParams.height = scSize;
        int zoominMargin = zoominParams.rightMargin = zoomMargin + scSize;
        RelativeLayout.LayoutParams zoomoutParams = (RelativeLayout.LayoutParams) getZoomout().getLayoutParams();
        zoomoutParams.width = scSize;
        zoomoutParams.height = scSize;
        zoomoutParams.rightMargin = zoominMargin + scSize;

        int instBtnWidth = (int) (float) Math.rint(getHres().tablaImage.getWidth() * displayScale.ratio);
        RelativeLayout.LayoutParams tablaParams = (RelativeLayout.LayoutParams) getBtntabla().getLayoutParams();
        tablaParams.width = instBtnWidth;
        tablaParams.height = scSize;
        RelativeLayout.LayoutParams tanpuraParams = (RelativeLayout.LayoutParams) getBtntanpura().getLayoutParams();
        tanpuraParams.width = instBtnWidth;
        tanpuraParams.height = scSize;
        // Example: a box 1920 wide with a side margin of 30, a zoom margin of 90, 60 px buttons
        // and a 120 px tanpura gives 1920 - 60 - 180 - 180 - 120 = 1380.
        availableWidth = screenSize.width
                - sideMargin - sideMargin
                - zoomMargin - zoomMargin
                - zoominParams.width * 3
                - (int) (float) Math.rint(getHres().tanpuraImage.getWidth() * displayScale.ratio);

        keysSideOffset = (int) (134.0F * displayScale.scale);
        RelativeLayout.LayoutParams keysside1Params = (RelativeLayout.LayoutParams) getKeysside1().getLayoutParams();
        keysside1Params.width = (int) (getHres().keysSideImage.getBitmap().getWidth() * displayScale.ratio);
        keysside1Params.leftMargin = sideMargin;
        RelativeLayout.LayoutParams keysside2Params = (RelativeLayout.LayoutParams) getKeysside2().getLayoutParams();
        keysside2Params.width = keysside1Params.width;
        // Right-aligns the second key side inside the right side margin.
        keysside2Params.leftMargin = screenSize.width - sideMargin - keysside2Params.width;

        // couplers
        Bitmap bmp = ((BitmapDrawable) getCoupleron().getDrawable()).getBitmap();
        RelativeLayout.LayoutParams couplerOnParams = (RelativeLayout.LayoutParams) getCoupleron().getLayoutParams();
        couplerOnParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        couplerOnParams.height = (int) (bmp.getHeight() * displayScale.ratio);
        RelativeLayout.LayoutParams couplerOffParams = (RelativeLayout.LayoutParams) getCoupleroff().getLayoutParams();
        bmp = ((BitmapDrawable) getCoupleroff().getDrawable()).getBitmap();
        couplerOffParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        couplerOffParams.height = (int) (bmp.getHeight() * displayScale.ratio);
        // One value sets both the on coupler's top margin and the off coupler's bottom margin, so
        // the two couplers get matching insets.
        couplerOffParams.bottomMargin = couplerOnParams.topMargin = (int) (displayScale.scale * 30.0F);
        RelativeLayout.LayoutParams couplerTextParams = (RelativeLayout.LayoutParams) getCouplertext().getLayoutParams();
        bmp = ((BitmapDrawable) getCouplertext().getDrawable()).getBitmap();
        couplerTextParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        couplerTextParams.height = (int) (bmp.getHeight() * displayScale.ratio);

        RelativeLayout.LayoutParams modesBtnParams = (RelativeLayout.LayoutParams) getBtnmodes().getLayoutParams();
        bmp = ((BitmapDrawable) getBtnmodes().getDrawable()).getBitmap();
        modesBtnParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        modesBtnParams.height = (int) (bmp.getHeight() * displayScale.ratio);
        modesBtnParams.rightMargin = zoomMargin;

        float numberTextSize = displayScale.scale * 45.0F;
        // Every scroll-bar number gets a pixel text size of 45 units.
        for (int i = 0, childCount = getScrollBarNumbers().length; i < childCount; ++i) {
            TextView tv = getScrollBarNumbers()[i];
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
        }

        RelativeLayout.LayoutParams hideControlsParams = (RelativeLayout.LayoutParams) getBtnHideControls().getLayoutParams();
        hideControlsParams.width = scSize;
        hideControlsParams.height = scSize;
        hideControlsParams.leftMargin = zoomMargin;

        getBtnDragKeys().setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams dragKeysParams = (RelativeLayout.LayoutParams) getBtnDragKeys().getLayoutParams();
        bmp = ((BitmapDrawable) getBtnDragKeys().getDrawable()).getBitmap();
        dragKeysParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        dragKeysParams.height = (int) (bmp.getHeight() * displayScale.ratio);
        // The drag-keys button sits immediately right of the hide-controls button.
        dragKeysParams.leftMargin = hideControlsParams.leftMargin + hideControlsParams.width;

        RelativeLayout.LayoutParams scrollTrack = (RelativeLayout.LayoutParams) getKeysscrolltrack().getLayoutParams();
        RelativeLayout.LayoutParams scrollThumb = (RelativeLayout.LayoutParams) getKeysscrollthumb().getLayoutParams();
        bmp = ((BitmapDrawable) getKeysscrollthumb().getDrawable()).getBitmap();
        scrollThumb.width = (int) (bmp.getWidth() * displayScale.ratio);
        scrollThumb.height = (int) (bmp.getHeight() * displayScale.ratio);

        RelativeLayout.LayoutParams scrollBarParams = (RelativeLayout.LayoutParams) getKeysscrollbar().getLayoutParams();
        scrollBarParams.width = availableWidth;
        // The scroll bar starts right after the hide-controls and drag-keys buttons, at the zoom
        // margin plus both button widths.
        scrollBarParams.leftMargin = zoomMargin + dragKeysParams.width + hideControlsParams.width;

        RelativeLayout.LayoutParams hbgParams = (RelativeLayout.LayoutParams) getHbg().getLayoutParams();
        bmp = ((BitmapDrawable) getHbg().getDrawable()).getBitmap();
        hbgParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        hbgParams.height = (int) (bmp.getHeight() * displayScale.ratio);
        RelativeLayout.LayoutParams hbgbigParams = (RelativeLayout.LayoutParams) getHbgbig().getLayoutParams();
        bmp = ((BitmapDrawable) getHbgbig().getDrawable()).getBitmap();
        hbgbigParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        hbgbigParams.height = (int) (bmp.getHeight() * displayScale.ratio);

        centerTopFixedHeight = topWoodParams.height + centerTopParams.height + centerBotParams.height;

        RelativeLayout.LayoutParams redClothParams = (RelativeLayout.LayoutParams) getRedClothLayout().getLayoutParams();
        bmp = ((BitmapDrawable) getRedClothLayout().getBackground()).getBitmap();
        // A cloth height above the bitmap height gives a top margin of 0; otherwise the negative
        // difference moves the cloth up. For example, a 400 px bitmap at a ratio of 0.5 gives a
        // height of 200 and a margin of -200.
        int clothHeight = (int) (bmp.getHeight() * displayScale.ratio);
        redClothParams.topMargin = clothHeight > bmp.getHeight() ? 0 : clothHeight - bmp.getHeight();

        bottomHeight = (int) (30.0F * displayScale.scale);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) getBottomLayout().getLayoutParams();
        bottomLayoutParams.width = this.currentScreenWidth;
        bottomLayoutParams.height = bottomHeight;
        // The bottom layout and the bottom ad container span the full screen width, not just the
        // box.
        getBottomadOut().getLayoutParams().width = this.currentScreenWidth;

        getModesTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, displayScale.scale * 40.0F);
        int padding = (int) (30.0F * displayScale.scale);
        getModesTxt().setPadding(padding, padding / 2, padding, padding / 2);
        // Measuring with 0, 0 (an unspecified spec) after the text size and padding are set gives
        // the text's natural height, which the following centring needs.
        getModesTxt().measure(0, 0);
        int modesHeight = getModesTxt().getMeasuredHeight();

        RelativeLayout.LayoutParams menuBtnParams = (RelativeLayout.LayoutParams) getBtnMenu().getLayoutParams();
        bmp = ((BitmapDrawable) getBtnMenu().getDrawable()).getBitmap();
        menuBtnParams.width = (int) (bmp.getWidth() * displayScale.ratio);
        menuBtnParams.height = (int) (bmp.getHeight() * displayScale.ratio);

        int[] offsets = BillingUtils.layoutOffsets;
        // The closed-menu button position is the layoutOffsets pair multiplied by
        // displayScale.scale and rounded.
        keyPosition.x = (int) (float) Math.rint(offsets[0] * displayScale.scale);
        keyPosition.y = (int) (float) Math.rint(offsets[1] * displayScale.scale);
        altPosition.y = keyPosition.y;
        RelativeLayout.LayoutParams modesTextParams = (RelativeLayout.LayoutParams) getModesTxt().getLayoutParams();
        // Centres the modes text vertically on the menu button; with a 100 px button, a y of 20
        // and a 40 px text the margin is 50 + 20 - 20 = 50.
        modesTextParams.topMargin = menuBtnParams.height / 2 + keyPosition.y - modesHeight / 2;

        ((RelativeLayout.LayoutParams) getBottomadOut().getLayoutParams()).topMargin = extraTop;

        // determine if ad fits
        bottomAdNotShowing = false;
        if (bottomAdView != null) {
            AdSize adSize = bottomAdView.getAdSize();
            if (adSize != null) {
                if (!AdUtils.isTablet()) {
                    // Only phones are checked; on tablets the menu button position is left
                    // unchanged.
                    int adCurrMaxWidth = adSize.getWidthInPixels(activity);
                    // if ad still loading
                    if (adCurrMaxWidth > 0) {
                        // if ad not fits vertically
                        if (adCurrMaxWidth > this.currentScreenWidth - (keyPosition.x + menuBtnParams.width) * 2) {
                            // if ad not fits horizontally as well
                            if (adCurrMaxWidth > this.currentScreenWidth) {
                                // hide menu button
                                bottomAdNotShowing = true;
                                // Refreshes with the last ad type after bottomAdNotShowing is set.
                                refreshAds(lastAdType);
                            } else {
                                // show menu button below the ad
                                keyPosition.x = 0;
                                // The closed-menu button moves to the left edge just below the ad,
                                // taking the status bar into account.
                                keyPosition.y = adSize.getHeightInPixels(activity) + extraTop;
                            }
                        }
                    }
                }
            }
        }

        // The modes text starts just right of the menu button.
        modesTextParams.leftMargin = keyPosition.x + menuBtnParams.width;
        // Turns the button's screen y into a y relative to the box; the text is pushed down to
        // that line when the centred margin would put it higher.
        int belowAdTop = keyPosition.y - screenSize.topOffset;
        if (belowAdTop > modesTextParams.topMargin) {
            modesTextParams.topMargin = belowAdTop;
        }

        // A minimum height of the full screen height makes the menu content at least as tall as
        // the screen.
        getMenuSvLayout().setMinimumHeight(this.screenHeight);
        menuWidth = (int) (1200.0F * scaleInfo.scale);
        getMenuLayout().getLayoutParams().width = menuWidth;
        // A closed menu is moved its own width to the left, fully off screen.
        getMenuLayout().setTranslationX(menuOpen ? 0.0F : -menuWidth);
        bmp = ((BitmapDrawable) getMenuLayoutShadow().getDrawable()).getBitmap();
        getMenuLayoutShadow().getLayoutParams().width = (int) (bmp.getWidth() * scaleInfo.ratio);
        menuAreaWidth = menuWidth - getMenuLayoutShadow().getLayoutParams().width;
        getMenuSv().getLayoutParams().width = menuAreaWidth;
        sideAdDisabled = false;
        if (sideAd != null) {
            AdSize adSize = sideAd.getAdSize();
            // Disables the side ad when the screen width left beside the open menu is narrower
            // than the ad.
            if (adSize != null && this.currentScreenWidth - menuWidth < adSize.getWidthInPixels(activity)) {
                sideAdDisabled = true;
                refreshAds(lastAdType);
            }
        }

        // menu button position while the menu is open
        altPosition.x = menuAreaWidth - (int) (menuBtnParams.width * 0.48);
        getBtnMenu().setTranslationX(menuOpen ? altPosition.x : keyPosition.x);
        getBtnMenu().setTranslationY(menuOpen ? altPosition.y : keyPosition.y);

        // Divider thickness is 4.45 units times the menu scale, kept at no less than 1 px so lines
        // never disappear; at a scale of 0.1 it rounds to 0 and is raised to 1.
        int lineWidth = (int) Math.rint(scaleInfo.scale * 4.45);
        if (lineWidth < 1) lineWidth = 1;
        int endLinePadding = (int) (40.0F * scaleInfo.scale);
        getMenuline1LP().height = lineWidth;
        getMenuline2LP().height = lineWidth;
        // Top dividers sit below the end padding plus one line width; bottom dividers sit above
        // the end padding alone.
        int topPadding = endLinePadding + lineWidth;
        getMenuline1LP().topMargin = topPadding;
        getMenuline2LP().bottomMargin = endLinePadding;

        getMenusecline1LP().height = lineWidth;
        getMenusecline2LP().height = lineWidth;
        getMenusecline1LP().topMargin = topPadding;
        getMenusecline2LP().bottomMargin = endLinePadding;

        getMenuVerline1LP().width = lineWidth;
        getMenuVerline2LP().width = lineWidth;

        int seclineMargin = (int) (140.0F * scaleInfo.scale);
        getMenusecline1LP().leftMargin = seclineMargin;
        getMenusecline1LP().rightMargin = seclineMargin;
        getMenusecline2LP().leftMargin = seclineMargin;
        getMenusecline2LP().rightMargin = seclineMargin;
        getMenuSvLayout().setPadding(0, topPadding, 0, endLinePadding);
        getOtherAppsLayout().setPadding(0, endLinePadding, 0, 0);

        float menuScale = scaleInfo.scale;
        int headingPadding = (int) (32.0F * menuScale);
        int menuPaddingV = (int) (9.0F * menuScale);
        int menuMargin = (int) (10.0F * menuScale);
        float menuTextSize = menuScale * 50.0F;
        ViewGroup.LayoutParams imgPlus = null;
        RelativeLayout.LayoutParams rightIconParams = null;
        // Icon layout params are computed once from the first heading and their width and height
        // are copied to the rest; only headings with a positive right-icon value get right-icon
        // sizing.
        for (Iterator it = menuHeadings.iterator(); it.hasNext(); ) {
            MenuHeading heading = (MenuHeading) it.next();
            heading.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            heading.getHead().setPadding(headingPadding, menuPaddingV, headingPadding, menuPaddingV);
            heading.setPadding(menuMargin, 0, menuMargin, 0);
            if (imgPlus == null) {
                imgPlus = heading.getImg().getLayoutParams();
                imgPlus.width = (int) (getHres().headingIconImage.getWidth() * scaleInfo.ratio);
                imgPlus.height = (int) (getHres().headingIconImage.getHeight() * scaleInfo.ratio);
            } else {
                heading.getImg().getLayoutParams().width = imgPlus.width;
                heading.getImg().getLayoutParams().height = imgPlus.height;
            }

            // Right icons are square, with sides taken from the right-icon bitmap width, and are
            // inset by endLinePadding.
            if (heading.getRightIcn() > 0) {
                if (rightIconParams == null) {
                    rightIconParams = (RelativeLayout.LayoutParams) heading.getRicn().getLayoutParams();
                    rightIconParams.height = rightIconParams.width = (int) (getHres().rightIconImage.getWidth() * scaleInfo.ratio);
                    rightIconParams.rightMargin = endLinePadding;
                } else {
                    heading.getRicn().getLayoutParams().width = rightIconParams.width;
                    heading.getRicn().getLayoutParams().height = rightIconParams.height;
                    ((RelativeLayout.LayoutParams) heading.getRicn().getLayoutParams()).rightMargin = rightIconParams.rightMargin;
                }
            }
        }

        getBtnObrelixType().setPadding(0, 0, 0, 0);
        ((LinearLayout.LayoutParams) getBtnObrelixType().getLayoutParams()).leftMargin
            = (int) (scaleInfo.scale * 40.0F);

        getPresetsLayout().setPadding(0, endLinePadding, 0, 0);

        getHideSideAd().setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        getHideSideAd().setPadding(headingPadding, menuPaddingV, headingPadding, menuPaddingV);
        ((RelativeLayout.LayoutParams) getHideSideAd().getLayoutParams()).leftMargin = headingPadding;
        ((RelativeLayout.LayoutParams) getHideSideAd().getLayoutParams()).topMargin = headingPadding;

        // Each menu image button's image size comes from its own normal bitmap, scaled by the menu
        // ratio.
        for (Iterator it = menuImgBtns.iterator(); it.hasNext(); ) {
            MenuImgBtn menuButton = (MenuImgBtn) it.next();
            menuButton.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            menuButton.getTxt().setPadding(headingPadding, menuPaddingV,
                    headingPadding, menuPaddingV);
            menuButton.getImg().getLayoutParams().width = (int) (menuButton.getNormal().getWidth() * scaleInfo.ratio);
            menuButton.getImg().getLayoutParams().height = (int) (menuButton.getNormal().getHeight() * scaleInfo.ratio);
        }

        float buttonScale = scaleInfo.scale;
        float buttonTextSize = buttonScale * 50.0F;
        int textPadding = (int) (10.0F * buttonScale);
        int padding1 = (int) (35.0F * buttonScale);
        for (Iterator it = buttonItems.iterator(); it.hasNext(); ) {
            MenuImgBtn2 btn = (MenuImgBtn2) it.next();
            ((LinearLayout.LayoutParams) btn.getLayoutParams()).leftMargin = menuMargin;
            ((LinearLayout.LayoutParams) btn.getLayoutParams()).rightMargin = menuMargin;
            btn.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            // The left text padding is applied only when the button has a string, so icon-only
            // buttons get no gap.
            if (btn.getStr().length() != 0) {
                btn.getTxt().setPadding(textPadding, 0, 0, 0);
            }
            btn.setPadding(padding1, menuPaddingV, padding1, menuPaddingV);
            btn.getImg().getLayoutParams().width = (int) (btn.getNormal().getWidth() * scaleInfo.ratio);
            btn.getImg().getLayoutParams().height = (int) (btn.getNormal().getHeight() * scaleInfo.ratio);
        }

        // Other-app icons are scaled from their own bitmaps; their text gets the menu text size
        // and heading padding on all but the bottom side.
        for (Iterator it = iconTextItems.iterator(); it.hasNext(); ) {
            OtherAppView otherApp = (OtherAppView) it.next();
            bmp = ((BitmapDrawable) otherApp.getIcn().getDrawable()).getBitmap();
            otherApp.getIcn().getLayoutParams().width = (int) (bmp.getWidth() * scaleInfo.ratio);
            otherApp.getIcn().getLayoutParams().height = (int) (bmp.getHeight() * scaleInfo.ratio);
            otherApp.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            otherApp.getTxt().setPadding(headingPadding, menuPaddingV,
                    headingPadding, menuPaddingV);
            ViewGroup.MarginLayoutParams otherAppTextParams = (ViewGroup.MarginLayoutParams) otherApp.getTxt().getLayoutParams();
            otherAppTextParams.leftMargin = headingPadding;
            otherAppTextParams.rightMargin = headingPadding;
            otherAppTextParams.topMargin = headingPadding;
        }

        for (Iterator it = iconImages.iterator(); it.hasNext(); ) {
            ImageView iv = (ImageView) it.next();
            bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            iv.getLayoutParams().width = (int) (bmp.getWidth() * scaleInfo.ratio);
            iv.getLayoutParams().height = (int) (bmp.getHeight() * scaleInfo.ratio);
        }

        for (Iterator it = imgsScaleHmBox.iterator(); it.hasNext(); ) {
            ImageView iv = (ImageView) it.next();
            bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            iv.getLayoutParams().width = (int) (bmp.getWidth() * displayScale.ratio);
            iv.getLayoutParams().height = (int) (bmp.getHeight() * displayScale.ratio);
        }

        int stripPadding = (int) (50.0F * displayScale.scale);
        getInstStrip().setPadding(0, stripPadding, 0, stripPadding);
        getMetroStrip().setPadding(0, stripPadding, 0, stripPadding);

        // These widths are multiples of the image views' current layout widths, so they follow
        // whatever sizing those views already have.
        getTanpuraOut().getLayoutParams().width = (int) (getTanpuraImage().getLayoutParams().width * 2.65);
        getTablaOut().getLayoutParams().width = (int) (getTablaImage().getLayoutParams().width * 2.1);
        getDroneStackOut().getLayoutParams().width = (int) (getTanpuraImage().getLayoutParams().width * 2.45);

        float boxTextScale = displayScale.scale;
        float controlTextSize = boxTextScale * 50.0F;
        int plusMinusSide = (int) (85.0F * boxTextScale);
        // Plus, minus and the value text share one square side of 85 units times
        // displayScale.scale.
        for (Iterator it = activeKeys.iterator(); it.hasNext(); ) {
            PlusMinusControl pmc = (PlusMinusControl) it.next();
            pmc.getPlus().getLayoutParams().width = plusMinusSide;
            pmc.getPlus().getLayoutParams().height = plusMinusSide;
            pmc.getMinus().getLayoutParams().width = plusMinusSide;
            pmc.getMinus().getLayoutParams().height = plusMinusSide;
            pmc.getTxt().getLayoutParams().height = plusMinusSide;

            pmc.getPlus().setTextSize(TypedValue.COMPLEX_UNIT_PX, controlTextSize);
            pmc.getMinus().setTextSize(TypedValue.COMPLEX_UNIT_PX, controlTextSize);
            pmc.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, controlTextSize);
            // With the plus button hidden, the text is padded on both sides to roughly one square
            // width; at a scale of 0.625 a 53 px side and a 31.25 text size give 10 px each side.
            if (pmc.getPlus().getVisibility() != View.VISIBLE) {
                int sidePadding = (int) ((plusMinusSide - controlTextSize) / 2.0F);
                pmc.getTxt().setPadding(sidePadding, 0, sidePadding, 0);
            }
        }

        int recTxtMargin = (int) (4.0F * scaleInfo.scale);
        ((LinearLayout.LayoutParams) getBtnRec().getTxt().getLayoutParams()).rightMargin = recTxtMargin;
        ((LinearLayout.LayoutParams) getBtnViewRecs().getTxt().getLayoutParams()).leftMargin = recTxtMargin;

        ((LinearLayout.LayoutParams) getMenuBtnsLine().getLayoutParams()).topMargin = endLinePadding;
        ((LinearLayout.LayoutParams) getMenuBtns2Line().getLayoutParams()).topMargin = endLinePadding;

        int btnMargin = (int) (20.0F * scaleInfo.scale);
        ((LinearLayout.LayoutParams) getBtnnotes().getLayoutParams()).rightMargin = btnMargin;
        ((LinearLayout.LayoutParams) getBtnViewRecs().getLayoutParams()).rightMargin = btnMargin;

        // Runs after the menu and box sizes above are set and before the scale changer is sized.
        resizeKnobs();

        ((LinearLayout.LayoutParams) getSc_out().getLayoutParams()).topMargin = endLinePadding;
        getScalechanger().getLayoutParams().width = (int) (getHres().scaleChangerImage.getWidth() * scaleInfo.ratio);
        getScalechanger().getLayoutParams().height = (int) (getHres().scaleChangerImage.getHeight() * scaleInfo.ratio);
        getScalechangerKnob().getLayoutParams().width = (int) (getHres().scaleChangerKnobImage.getWidth() * scaleInfo.ratio);
        // The scale-changer knob is square, with sides taken from the knob bitmap width.
        getScalechangerKnob().getLayoutParams().height = getScalechangerKnob().getLayoutParams().width;
        getScalechangerKnob().setTextSize(TypedValue.COMPLEX_UNIT_PX, 41.0F * scaleInfo.scale);
        // Called after the scale-changer views are resized, passing the stored scaleChangerValue.
        setScaleChanger(getObrelix().scaleChangerValue);

        getMv_outgap().getLayoutParams().height = topPadding;

        float sliderScale = scaleInfo.scale;
        int barHeight = (int) (12.0F * sliderScale);
        int sliderPadding = (int) (6.0F * sliderScale);
        // Centres the slider vertically in a 120-unit row; at a scale of 0.675 the bar is 8 px,
        // the padding 4, the slider 16 and each margin (81 - 8) / 2 = 36.
        int sliderMargin = (int) ((120.0F * sliderScale - barHeight) / 2.0F);
        getMv_slider().getLayoutParams().width = (int) (750.0F * scaleInfo.scale);
        int sliderHeight = getMv_slider().getLayoutParams().height = barHeight + sliderPadding + sliderPadding;
        getMv_slider().setPadding(sliderPadding, sliderPadding, sliderPadding, sliderPadding);
        ((LinearLayout.LayoutParams) getMv_slider().getLayoutParams()).topMargin = sliderMargin;
        ((LinearLayout.LayoutParams) getMv_slider().getLayoutParams()).bottomMargin = sliderMargin;
        ((LinearLayout.LayoutParams) getMv_sliderout().getLayoutParams()).leftMargin = (int) (45.0F * scaleInfo.scale);
        getMv_sliderprogress().getLayoutParams().height = barHeight;
        // Applies the saved master volume from preference "va", or 0.5 when it is missing, after
        // the slider is sized.
        setMasterVolume(settings.prefs().getFloat("va", 0.5F));

        int volBarMargin = (int) (15.0F * displayScale.scale);
        for (Iterator it = instVolBars.iterator(); it.hasNext(); ) {
            InstVolBar volBar = (InstVolBar) it.next();
            volBar.getTxt().setTypeface(volBar.getTxt().getTypeface(), Typeface.BOLD);
            volBar.getTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, controlTextSize);
            // Volume bar widths use the box scale while the height and padding reuse the menu
            // slider values; setVolume is called again with each bar's stored volume after
            // resizing.
            volBar.getSlider().getLayoutParams().width = (int) (volBar.getBarWidth() * displayScale.scale);
            volBar.getSlider().getLayoutParams().height = sliderHeight;
            volBar.getSlider().setPadding(sliderPadding, sliderPadding, sliderPadding, sliderPadding);
            ((LinearLayout.LayoutParams) volBar.getLayoutParams()).topMargin = volBarMargin;
            ((LinearLayout.LayoutParams) volBar.getLayoutParams()).bottomMargin = volBarMargin;
            volBar.getSliderprogress().getLayoutParams().height = barHeight;
            volBar.setVolume(volBar.getVol());
            bmp = ((BitmapDrawable) volBar.getVolumesign().getDrawable()).getBitmap();
            volBar.getVolumesign().getLayoutParams().width = (int) (bmp.getWidth() * displayScale.ratio);
            volBar.getVolumesign().getLayoutParams().height = (int) (bmp.getHeight() * displayScale.ratio);
        }

        getTopCenterLayout().getLayoutParams().width = this.currentScreenWidth;
        if (AdUtils.isTablet()) {
            ((RelativeLayout.LayoutParams) getTopCenterLayout().getLayoutParams()).topMargin = 0;
        } else {
            // On phones, the top centre row starts below the bottom ad container and status bar,
            // measured relative to the box and never negative; for example 100 + 24 - 40 = 84,
            // while an offset larger than that sum gives 0.
            int topCenterMargin = getBottomadOut().getLayoutParams().height + extraTop - screenSize.topOffset;
            int clampedMargin = topCenterMargin < 0 ? 0 : topCenterMargin;
            ((RelativeLayout.LayoutParams) getTopCenterLayout().getLayoutParams()).topMargin = clampedMargin;
        }

        getRecording3dottxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, 55.0F * displayScale.scale);
        float recScale = displayScale.scale;
        recBarWidth = (int) (500.0F * recScale);
        // The seek bar is at least 1 px tall, so it stays visible at small scales.
        int seekBarHeight = (int) (8.0F * recScale);
        if (seekBarHeight < 1) {
            seekBarHeight = 1;
        }
        float seekTextSize = 50.0F * recScale;
        // The record, pause-play and stop buttons share one square side from the record button's
        // normal bitmap; the loop button keeps its own width but shares that height.
        getRecBarBtnRecStop().getLayoutParams().width = (int) (getRecBarBtnRecStop().getNormal().getWidth() * displayScale.ratio);
        getRecBarBtnRecStop().getLayoutParams().height = getRecBarBtnRecStop().getLayoutParams().width;
        getRecBarBtnPausePlay().getLayoutParams().width = getRecBarBtnRecStop().getLayoutParams().width;
        getRecBarBtnPausePlay().getLayoutParams().height = getRecBarBtnRecStop().getLayoutParams().height;
        getRecBarBtnStop().getLayoutParams().width = getRecBarBtnRecStop().getLayoutParams().width;
        getRecBarBtnStop().getLayoutParams().height = getRecBarBtnRecStop().getLayoutParams().height;
        getRecBarBtnLoop().getLayoutParams().width = (int) (getRecBarBtnLoop().getNormal().getWidth() * displayScale.ratio);
        getRecBarBtnLoop().getLayoutParams().height = getRecBarBtnRecStop().getLayoutParams().height;
        getRecBarPlayCenterLayout().getLayoutParams().width = recBarWidth;
        getRecBarPlayCenterLayout().getLayoutParams().height = getRecBarBtnRecStop().getLayoutParams().height;
        getRecPlaySeekBar().getLayoutParams().width = recBarWidth;
        getRecPlaySeekBar().getLayoutParams().height = seekBarHeight;
        getRecPlaySeekProgress().getLayoutParams().height = seekBarHeight;
        getSeekTimeLayout().getLayoutParams().width = recBarWidth;
        getSeekTime1().setTextSize(TypedValue.COMPLEX_UNIT_PX, seekTextSize);
        getSeekTime2().setTextSize(TypedValue.COMPLEX_UNIT_PX, seekTextSize);

        // Runs after every size above is set.
        layoutControls();
        measureMenu();
        updateKeysLayout();
        updateScrollThumb();
        // Setting LayoutParams fields directly does not start a layout pass, so layout is
        // requested here for the changed views.
        getMetall2().requestLayout();
        getSideline2().requestLayout();
        getMainLayout().requestLayout();
    }
}
