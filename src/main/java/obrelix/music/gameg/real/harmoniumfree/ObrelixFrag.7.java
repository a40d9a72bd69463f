/*
 * Builds and shows the transient layers drawn over the main layout: a timed ad-wait overlay, the
 * in-UI side and bottom ad banners, the first-run guide with its hand image, a tooltip bubble, a
 * popup of four mode toggles and a text-entry dialog. Views are created lazily and cached in
 * fields, so a later call reuses the same overlay or popup instead of building a new one.
 * showAdWaitOverlay and refreshAds share the hideInUiAds flag, the two visibility fields and two
 * timestamps kept in the settings preferences. Most user input is routed to FragTouchListener,
 * FragRunnable, FragAnimatorListener and BillingCallback objects that get this instance and a
 * numeric code.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.Objects;
import unnamed.InputConfirmListener;
import unnamed.MilliMidiRecorder;
import unnamed.DisplayScale;
import unnamed.AppUtils;
import unnamed.EaseInterpolator;
import unnamed.FragBackPressHandler;
import unnamed.SimpleTouchListener;
import unnamed.NinePatchBuilder;
import unnamed.TiledBitmapDrawable;
import unnamed.ModeButton;
import unnamed.ScreenSize;
import unnamed.FragRunnable;
import unnamed.FragTouchListener;
import unnamed.FragOutlineProvider;
import unnamed.BillingCallback;
import unnamed.ButtonView;
import unnamed.AlertDialogBuilder;
import unnamed.BitmapHolder;
import unnamed.FragAnimatorListener;
import unnamed.OverlayHelper;
import unnamed.GuideIcon;

// Part of the ObrelixFrag class: the quick-start guide overlay, the ad-wait overlay and ad loading,
// the modes popup menu and the preset name dialog. These members are declared elsewhere in the class
// and are used here:
//   public final void updateLayoutScale()
//   public final RelativeLayout getBottomadOut()
//   public final ImageView getBtnMenu()
//   public final BackPressHandler getGuideBackPress()
//   public final GuideIcon getGuideCancel()
//   public final RelativeLayout getGuideLayout()
//   public final GuideIcon getGuideStart()
//   public final ImageView getHandClick()
//   public final RelativeLayout.LayoutParams getHandClickLP()
//   public final RelativeLayout getHmBox()
//   public final ObrelixResources getHres()
//   public final TextView getInfoBubble()
//   public final RelativeLayout getMainLayout()
//   public final RelativeLayout getMenuLayout()
//   public final ModeButton getModeBtnChord()
//   public final ModeButton getModeBtnCoupler()
//   public final ModeButton getModeBtnHold()
//   public final ModeButton getModeBtnScale()
//   public final LinearLayout getModesLayout()
//   public final LinearLayout getModesLayoutIn()
//   public final LinearLayout getModesLayoutOut()
//   public final AdRequest getNewAdRequest()
//   public final RelativeLayout getSideadOut()
//   public final GuideIcon getSkipGuideBtn()
//   public final boolean closeOpenPanels()
//   public final void setGuideBackPress(BackPressHandler l)
//   public final void setGuideCancel(GuideIcon button)
//   public final void setGuideLayout(RelativeLayout layout)
//   public final void setGuideStart(GuideIcon button)
//   public final void setHandClick(ImageView view)
//   public final void setHandClickLP(RelativeLayout.LayoutParams params)
//   public final void setModeBtnChord(ModeButton button)
//   public final void setModeBtnCoupler(ModeButton button)
//   public final void setModeBtnHold(ModeButton button)
//   public final void setModeBtnScale(ModeButton button)
//   public final void setModesLayout(LinearLayout layout)
//   public final void setModesLayoutIn(LinearLayout layout)
//   public final void setModesLayoutOut(LinearLayout layout)
//   public final void setModesradiobtn(BitmapHolder button)
//   public final void setModesradiobtnh(BitmapHolder button)
//   public final void setSkipGuideBtn(GuideIcon button)
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
	public RelativeLayout mainLayout;
	public RelativeLayout overlayLayout;
	public RelativeLayout contentLayout;

	public LinearLayout upperLayout;
	public LinearLayout lowerLayout;
	public LinearLayout buttonRow;

	public LinearLayout.LayoutParams itemParams;
	public LinearLayout.LayoutParams rowParams;
	public LinearLayout.LayoutParams iconParams;

	public ImageView iconView;
	public ButtonView buttonView;
	public MidiManager.DeviceCallback midiDeviceCallback;
	public MilliMidiRecorder midiRecorder;

	public int currentScreenWidth;
	public int screenHeight;
	public int currentIndex;
	/**
	 * Starting value 9; nothing here reads it.
	 */
	public int defaultLevel = 9;

	public ArrayList instruments = new ArrayList<>();
	public ArrayList itemList;

	public final ScreenSize screenSize;
	public final DisplayScale displayScale;

	public final ObrelixActivity activity;
	public final SAI settings;
	public final Handler uiHandler;

	public final ArrayList backPressHandlers;
	
	public static final int modesInBgColor;
	
	public LinearLayout modesLayout;
	
	/**
	 * One-shot flag: the next showAdWaitOverlay call clears it and returns false without showing
	 * anything.
	 */
	public boolean skipNextGuide;
	/**
	 * Built on first use and cached; later calls re-attach this same view instead of creating a
	 * new one.
	 */
	public LinearLayout adWaitOverlay;
	
	/**
	 * Returns true only when every gate passes, the overlay has been added and the delayed
	 * runnable is scheduled. The checks run in this order: the skip flag, ad-free status, the 15
	 * minute interval, then interstitial readiness.
	 */
	public final boolean showAdWaitOverlay(boolean checkInterval) {
		if(skipNextGuide) {
			skipNextGuide=false;
			return false;
		}
		if(AppUtils.isAdFree()) {
			return false;
		}
		SAI appSettings = settings;
		// 15*60*1000 = 900000 ms after the time stored under "ist2". For example, a value stored
		// at T blocks calls at T+10 min, but only when checkInterval is true.
		if(checkInterval && System.currentTimeMillis()<appSettings.getPrefs().getLong("ist2", 0)+15*60*1000L) {
			return false;
		}
		if(!appSettings.isInterstitialReady()) {
			return false;
		}
		// If either in-UI ad is showing, both are hidden before the overlay covers the screen.
		// Passing -1 leaves lastAdType unchanged.
		if(bottomAdVisibility==View.VISIBLE || sideAdVisibility==View.VISIBLE) {
			hideInUiAds = true;
			refreshAds(-1);
		}
		// The width comes from currentScreenWidth as it is at first creation. The cached params
		// are not resized on later calls.
		if(adWaitOverlay==null) {
			Resources res = getResources();
			adWaitOverlay = new LinearLayout(activity);
			adWaitOverlay.setGravity(Gravity.CENTER);
			adWaitOverlay.setBackgroundColor(Color.argb(225, 0, 0, 0));
			adWaitLayoutParams = new RelativeLayout.LayoutParams(currentScreenWidth, LayoutParams.MATCH_PARENT);
			
			TextView tv = new TextView(activity);
			tv.setSingleLine(false);
			// Text size is 120 px times the scale factor, taken from the static scaleInfo rather
			// than the displayScale field.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40*3*scaleInfo.factor);
			tv.setGravity(Gravity.CENTER);
			tv.setText("Please Wait..."+"\n"+"Showing Advertisement");
			tv.setTextColor(Color.rgb(180, 180, 180));
			adWaitOverlay.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
		}
		// addView throws IllegalStateException if the overlay still has a parent from an earlier
		// show. The exception is caught, so scheduling and the timestamp update below still
		// happen.
		try {
			getMainLayout().addView(adWaitOverlay, adWaitLayoutParams);
		} catch(IllegalStateException e) {

		}
		catch(Exception e) {

		}
		// FragRunnable code 9 runs 850 ms after the overlay appears.
		Runnable r = new FragRunnable(this, 9);
		uiHandler.postDelayed(r, 850);
		// Stores the show time, so every successful show restarts the 15 minute window that the
		// interval check tests.
		appSettings.getPrefs().edit().putLong("ist2", System.currentTimeMillis()).apply();
		return true;
	}

	/**
	 * Static scale source used by the ad-wait text, the info bubble and the preset dialog.
	 * showGuide uses the instance displayScale instead.
	 */
	public static final DisplayScale scaleInfo;
	
	public RelativeLayout guideLayout;
	/**
	 * Reset to false each time the guide is built.
	 */
	public boolean guideDismissed;
	
	public BitmapHolder handClickRoundBmp;
	public BitmapHolder guideTextBoxBmp;
	
	/**
	 * Offsets derived from the hand image size and kept for later use: 32% of its width and 3.13%
	 * of its height.
	 */
	public int handLeftOffset;
	public int handTopOffset;
	
	/**
	 * Reset to 0 just before the guide's background touch listener is attached.
	 */
	public int guideOutTouchCount;
	
	/**
	 * Does nothing while an existing guide layout is still attached. Otherwise it builds a new
	 * guide, adds it and the hand image to the main layout, closes the side menu if it is open and
	 * registers a back-press handler.
	 */
	public final void showGuide() {
		if(guideLayout!=null && getGuideLayout().getParent()!=null) {
			return;
		}
		guideDismissed = false;
		Resources res = getResources();
		BitmapHolder bfi = new BitmapHolder(res, R.drawable.guidebtnbgblue, false);
		BitmapHolder bfis = new BitmapHolder(res, R.drawable.guidebtnbgblueh, false);
		DisplayScale sinfo = displayScale;
		// Normal and pressed nine-patch backgrounds come from two bitmaps scaled by the display
		// factor and split both ways.
		NinePatchBuilder normalPatch = new NinePatchBuilder(res, bfi.getScaled(sinfo.factor));
		normalPatch.splitHorizontal();
		normalPatch.splitVertical();
		NinePatchDrawable npdI = normalPatch.build();
		NinePatchBuilder pressedPatch = new NinePatchBuilder(res, bfis.getScaled(sinfo.factor));
		pressedPatch.splitHorizontal();
		pressedPatch.splitVertical();
		NinePatchDrawable npdIs = pressedPatch.build();
		setGuideLayout(new RelativeLayout(activity));
		getGuideLayout().setBackgroundColor(Color.argb(180, 0, 0, 0));
		
		int paddingH = (int) ((60)*sinfo.factor);
		int paddingV = (int) ((20)*sinfo.factor);
		setGuideStart(new GuideIcon(activity, "Start / Play Guide", npdI, npdIs));
		String cancelStr = res.getString(android.R.string.cancel);
		// The cancel and skip buttons get fresh drawables from the shared constant state. Each
		// view then has its own bounds and callback while sharing the bitmap.
		setGuideCancel(new GuideIcon(activity, cancelStr, npdI.getConstantState().newDrawable(), npdIs.getConstantState().newDrawable()));
		setSkipGuideBtn(new GuideIcon(activity, "Skip Guide", npdI.getConstantState().newDrawable(), npdIs.getConstantState().newDrawable()));
		getGuideStart().setPadding(paddingH, paddingV, paddingH, paddingV);
		getGuideCancel().setPadding(paddingH, paddingV, paddingH, paddingV);
		getSkipGuideBtn().setPadding(paddingH, paddingV, paddingH, paddingV);
		TextView tv = new TextView(activity);
		int whiteTextColor = Color.rgb(255, 255, 255);
		tv.setTextColor(whiteTextColor);
		tv.setText("Quick Start Guide");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65*sinfo.factor);
		// Button labels are 51 px times the factor; the title above is 65 px times the factor.
		getGuideStart().label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17*3*sinfo.factor);
		getGuideCancel().label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17*3*sinfo.factor);
		getSkipGuideBtn().label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17*3*sinfo.factor);
		LinearLayout vlayout = new LinearLayout(activity);
		vlayout.setOrientation(LinearLayout.VERTICAL);
		vlayout.setGravity(Gravity.CENTER);
		vlayout.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout hlayout = new LinearLayout(activity);
		hlayout.setOrientation(LinearLayout.HORIZONTAL);
		hlayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonRowParams.topMargin = (int) (10*3*sinfo.factor);
		vlayout.addView(hlayout, buttonRowParams);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		startParams.leftMargin = (int) ((15+15+10)*sinfo.factor);
		hlayout.addView(getGuideCancel(), cancelParams);
		hlayout.addView(getGuideStart(), startParams);
		// Vertical anchor at 42% of the screen height. For example, a height of 1000 gives
		// guideTop 420, and the button block then starts at 420 + 30*factor.
		int guideTop = (int) (screenHeight*0.42f);
		RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		guideParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guideParams.topMargin = (int) (10*3*sinfo.factor+guideTop);
		getGuideLayout().addView(vlayout, guideParams);
		getMainLayout().addView(getGuideLayout(), currentScreenWidth, LayoutParams.MATCH_PARENT);
		
		setHandClick(new ImageView(activity));
		BitmapHolder handClickTemp = new BitmapHolder(res, R.drawable.handclickbig, false);
		getHandClick().setImageBitmap(handClickTemp.getScaled(sinfo.factor));
		
		int handClickW = handClickTemp.getBitmap().getWidth();
		int handClickH = handClickTemp.getBitmap().getHeight();
		// The params are sized from the holder's bitmap width and height as read here, not from
		// the scaled bitmap returned above.
		setHandClickLP(new RelativeLayout.LayoutParams(handClickW, handClickH));
		// For example, a 300 x 320 image gives handLeftOffset round(96.0) = 96 and handTopOffset
		// round(10.016) = 10.
		handLeftOffset = (int) Math.round(getHandClickLP().width*0.32);
		handTopOffset = (int) Math.round(getHandClickLP().height*0.0313);
		
		getHandClickLP().addRule(RelativeLayout.ALIGN_PARENT_TOP);
		getHandClickLP().addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Centers the hand in the screen width and puts its bottom edge on guideTop,
		// just above the buttons.
		getHandClickLP().leftMargin = (currentScreenWidth-getHandClickLP().width)/2;
		// For example, a screen width of 1920 and a hand 300 wide give leftMargin 810. A height of
		// 320 with guideTop 420 gives topMargin 100.
		getHandClickLP().topMargin = guideTop-getHandClickLP().height;
		getMainLayout().addView(getHandClick(), getHandClickLP());
		
		// These two bitmaps are loaded and scaled now and kept in fields. Only the holders are
		// kept; the scaled result is not stored here.
		handClickRoundBmp = new BitmapHolder(res, R.drawable.handclickround, true);
		handClickRoundBmp.getScaled(sinfo.factor);
		guideTextBoxBmp = new BitmapHolder(res, R.drawable.guidetextbox, false);
		guideTextBoxBmp.getScaled(sinfo.factor);
		
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(1000);
		getGuideLayout().startAnimation(anim);
		// Close the side menu, if open, by sending a touch-up to its button
		if(getMenuLayout().getTranslationX()>-menuWidth/2) {
			try {
				long downTime = System.currentTimeMillis();
				long eventTime = System.currentTimeMillis();
				int metaState = 0;
				// The touch-up event is delivered at coordinates 0,0 with no meta state.
				MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, metaState);
				getBtnMenu().dispatchTouchEvent(upEvent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Codes 19, 20, 21 and 22 select the handler for start, cancel, skip and the dimmed
		// background.
		getGuideStart().setOnTouchListener(new FragTouchListener(this, 19));
		getGuideCancel().setOnTouchListener(new FragTouchListener(this, 20));
		getSkipGuideBtn().setOnTouchListener(new FragTouchListener(this, 21));
		guideOutTouchCount = 0;
		getGuideLayout().setOnTouchListener(new FragTouchListener(this, 22));
		setGuideBackPress(new FragBackPressHandler(this, 1));
		// Adding the handler to backPressHandlers is what lets the back key reach the guide while
		// it is shown.
		backPressHandlers.add(getGuideBackPress());
		// Raises the bottom ad container within its own parent, so it draws above siblings added
		// before this call.
		getBottomadOut().bringToFront();
	}
	
	public int bottomHeight;
	
	public boolean hideInUiAds;
	public RelativeLayout.LayoutParams adWaitLayoutParams;
	
	public AdView sideAd;
	public AdView bottomAdView;
	
	/**
	 * 0 means a load may start. The state is set to SAI.adLoadingState before loadAd, so repeated
	 * calls do not start a second load. It returns to 0 if loadAd throws, so a later call retries.
	 */
	public int sideAdLoadState;
	public int bottomAdLoadState;
	public boolean bottomAdNotShowing;
	public boolean sideAdDisabled;
	
	/**
	 * Updated only when typePri is 0 or more, so a call with -1 leaves the previous value in
	 * place.
	 */
	public int lastAdType;
	
	/**
	 * typePri 0 requests the bottom banner and any other value requests the side banner, unless
	 * hideInUiAds is set, in which case neither is shown. The banner that is not chosen is hidden.
	 * Returns false when ads are off or still inside the 2 minute window.
	 */
	public final boolean refreshAds(int typePri) {
		if(AppUtils.isAdFree()) {
			return false;
		}
		// 2*60*1000 = 120000 ms after the time stored under "afl"; inside that window both banners
		// are left as they are.
		if(System.currentTimeMillis()<settings.getPrefs().getLong("afl", 0)+2*60*1000L) {
			return false;
		}
		int bottom = 0;
		int side = 0;
		boolean suc;
		// Trace: typePri 0 with hideInUiAds false gives bottom=1 and side=0. The side branch below
		// hides the side ad, and the bottom branch shows or loads the bottom ad and returns true.
		if(!hideInUiAds) {
			if(typePri == 0) {
				bottom = 1;
			} else {
				side = 1;
			}
			suc = false;
		} else {
			suc = true;
		}
		
		// When the bottom ad is flagged as not showing, the bottom request is dropped and the
		// result is forced true.
		if(bottomAdNotShowing && bottom!=0) {
			bottom = 0;
			suc = true;
		}
		if(sideAdDisabled && side!=0) {
			side = 0;
			suc = false;
		}
		
		if(typePri>=0) {
			lastAdType = typePri;
		}
		
		if(side!=0 && sideAd!=null) {
			// Only the visibility field is set here. The view itself is left for FragRunnable code
			// 3, posted 700 ms later.
			if(sideAd.getVisibility()!=View.VISIBLE) {
				sideAdVisibility = View.VISIBLE;
				Runnable r = new FragRunnable(this, 3);
				uiHandler.postDelayed(r, 700);
			}
			if(sideAdLoadState==0) {
				try {
					sideAdLoadState = SAI.adLoadingState;
					sideAd.loadAd(getNewAdRequest());
				} catch(Exception e) {
					boolean debug = SAI.debug;
					sideAdLoadState = 0;
				}
			}
			suc = true;
		} else {
			// The hide path also hides the outer side container. The bottom hide path below only
			// hides the ad view.
			sideAdVisibility = View.GONE;
			if(sideAd!=null) {
				sideAd.setVisibility(View.GONE);
			}
			getSideadOut().setVisibility(sideAdVisibility);
		}
		
		if(bottom!=0 && bottomAdView!=null) {
			// As with the side ad, FragRunnable code 4 runs 700 ms later; the view is not changed
			// directly here.
			if(bottomAdView.getVisibility()!=View.VISIBLE) {
				bottomAdVisibility = View.VISIBLE;
				Runnable r = new FragRunnable(this, 4);
				uiHandler.postDelayed(r, 700);
			}
			if(bottomAdLoadState==0) {
				try {
					bottomAdLoadState = SAI.adLoadingState;
					bottomAdView.loadAd(getNewAdRequest());
				} catch(Exception e) {
					boolean debug = SAI.debug;
					bottomAdLoadState = 0;
				}
			}
			suc = true;
		} else {
			bottomAdVisibility = View.GONE;
			if(bottomAdView!=null) {
				bottomAdView.setVisibility(View.GONE);
			}
		}
		return suc;
	}
	
	public int menuWidth;
	public int sideAdVisibility;
	public int bottomAdVisibility;
	
	public RelativeLayout seekTimeLayout;

	/**
	 * With show false the bubble is removed. With show true it is shown only when both text and
	 * event are non-null; otherwise nothing changes.
	 */
	public final void showInfoBubble(boolean show, View v, MotionEvent e, String text) {
		if(show) {
			if(text!=null && e != null) {
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				DisplayScale sinfo = scaleInfo;
				int infoTextHPadding = (int) (16*2*sinfo.factor);
				int infoTextVPadding = (int) (10*2*sinfo.factor);
				getInfoBubble().setTextSize(TypedValue.COMPLEX_UNIT_PX, 25*2*sinfo.factor);
				getInfoBubble().setPadding(infoTextHPadding, infoTextVPadding, infoTextHPadding, infoTextVPadding);
				getInfoBubble().setText(text);
				// measure(0, 0) uses unspecified specs, so the measured size is the bubble's
				// natural size for the new text and padding.
				getInfoBubble().measure(0, 0);
				int[] loc = new int[2];
				v.getLocationInWindow(loc);
				// Centers the bubble over the view. For example, a view at x=100 and 80 wide with
				// a bubble 200 wide gives 100+40-100 = 40.
				rlp.leftMargin = loc[0]+v.getWidth()/2-getInfoBubble().getMeasuredWidth()/2;
				// Places the bubble's bottom edge 100 px times the factor above the top of the
				// view.
				rlp.topMargin = (int) (loc[1]-getInfoBubble().getMeasuredHeight()-50*2*sinfo.factor);
				// Only the left and top edges are clamped; a bubble near the right or bottom edge
				// is not moved back on screen.
				if(rlp.leftMargin<0) {
					rlp.leftMargin = 0;
				}
				if(rlp.topMargin<0) {
					rlp.topMargin = 0;
				}
				// An attached bubble is moved with updateViewLayout. A second addView would throw
				// because the view already has a parent.
				if(getInfoBubble().getParent()!=null) {
					getMainLayout().updateViewLayout(getInfoBubble(), rlp);
				} else {
					getMainLayout().addView(getInfoBubble(), rlp);
				}
			}
		} else {
			AppUtils.removeFromParent(getInfoBubble());
		}
	}
	
	public final ArrayList gainKnobs;

	/**
	 * Anchor view from the most recent showModesMenu call.
	 */
	public View lastModesV;

/**
 * Builds the popup on the first call, then toggles it: a visible popup shrinks away, a hidden one
 * closes other panels and grows in. Each time, it is positioned just below the anchor view v.
 */
public final void showModesMenu(View v) {
	lastModesV = v;
	if(modesLayout==null) {
		Resources res = getResources();
		setModesLayoutOut(new LinearLayout(activity));
		getModesLayoutOut().setVisibility(View.GONE);
		// Nesting is: the framed outer layout holds the mirrored-texture layout, inset by a
		// quarter of the frame bitmap width. That holds the colored vertical layout with the four
		// mode buttons.
		NinePatchBuilder framePatch = new NinePatchBuilder(res, getHres().frameBitmap);
		framePatch.splitHorizontal();
		framePatch.splitVertical();
		getModesLayoutOut().setBackground(framePatch.build());
		
		setModesLayout(new LinearLayout(activity));
		setModesLayoutIn(new LinearLayout(activity));
		getModesLayoutIn().setOrientation(LinearLayout.VERTICAL);
		TiledBitmapDrawable textureDrawable = new TiledBitmapDrawable(Objects.requireNonNull(res), getHres().textureBitmap, 0);
		textureDrawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		getModesLayout().setBackground(textureDrawable);
		LinearLayout.LayoutParams frameInsetParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int itemMargin = getHres().frameBitmap.getWidth()/4;
		frameInsetParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
		getModesLayout().setClipToOutline(true);
		getModesLayout().setOutlineProvider(new FragOutlineProvider(this, 3));
		
		getModesLayoutIn().setBackgroundColor(modesInBgColor);
		getModesLayoutIn().setClipToOutline(true);
		getModesLayoutIn().setOutlineProvider(new FragOutlineProvider(this, 4));
		
		LinearLayout.LayoutParams modesInParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getModesLayout().addView(getModesLayoutIn(), modesInParams);
		
		getModesLayoutOut().addView(getModesLayout(), frameInsetParams);
		
		RelativeLayout.LayoutParams modesOutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		modesOutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		modesOutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Attached to hmBox at top-right; its real position is set only through translation below.
		getHmBox().addView(getModesLayoutOut(), modesOutParams);
		setModesradiobtn(new BitmapHolder(res, R.drawable.modesradiobtn, true));
		setModesradiobtnh(new BitmapHolder(res, R.drawable.modesradiobtnh, true));
		BitmapHolder couplerIconBmp = new BitmapHolder(res, R.drawable.modesicncoupler, true);
		BitmapHolder holdIconBmp = new BitmapHolder(res, R.drawable.modesicnhold, true);
		BitmapHolder chordIconBmp = new BitmapHolder(res, R.drawable.modesicnchord, true);
		BitmapHolder scaleIconBmp = new BitmapHolder(res, R.drawable.modesicnscale, true);
		setModeBtnCoupler(new ModeButton(this, activity, "Coupler", couplerIconBmp.getIcon()));
		setModeBtnHold(new ModeButton(this, activity, "Hold", holdIconBmp.getIcon()));
		setModeBtnChord(new ModeButton(this, activity, "Chord", chordIconBmp.getIcon()));
		setModeBtnScale(new ModeButton(this, activity, "Scale", scaleIconBmp.getIcon()));
		getModesLayoutIn().addView(getModeBtnCoupler(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getModesLayoutIn().addView(getModeBtnHold(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getModesLayoutIn().addView(getModeBtnChord(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getModesLayoutIn().addView(getModeBtnScale(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getModesLayout().setOnTouchListener(new SimpleTouchListener(1));
		// Codes 0, 1, 3 and 6 identify which mode button's check change is reported.
		getModeBtnCoupler().setOnCheckChangeLintener(new BillingCallback(this, 0));
		getModeBtnHold().setOnCheckChangeLintener(new BillingCallback(this, 1));
		getModeBtnChord().setOnCheckChangeLintener(new BillingCallback(this, 3));
		getModeBtnScale().setOnCheckChangeLintener(new BillingCallback(this, 6));
		updateLayoutScale();
	}
	int menuLayoutWidth = getModesLayoutOut().getWidth();
	int menuLayoutHeight = getModesLayoutOut().getHeight();
	// Before its first layout pass the popup has width 0, so its natural size is measured instead.
	if(menuLayoutWidth<1) {
		getModesLayoutOut().measure(0, 0);
		menuLayoutWidth = getModesLayoutOut().getMeasuredWidth();
		menuLayoutHeight = getModesLayoutOut().getMeasuredHeight();
	}
	int[] loc = new int[2];
	v.getLocationInWindow(loc);
	// Converts window coordinates into hmBox space by removing its translation and the screen's
	// top inset.
	loc[0] -= (int) getHmBox().getTranslationX();
	loc[1] -= (int) getHmBox().getTranslationY()+screenSize.top;
	ViewGroup.LayoutParams modesLP = getModesLayout().getLayoutParams();
	// This topMargin is the frame inset set at build time, because the inner layout was added with
	// frameInsetParams.
	int modesTopMargin = modesLP instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) modesLP).topMargin : 0;
	int menuTop = loc[1]+v.getHeight()-modesTopMargin;
	// Distance from the anchor's right edge to the screen's right edge. For example, right 1920
	// with an anchor at x 1700 and 100 wide gives 120, so translationX -120 aligns the two right
	// edges.
	int modesLayoutRight = screenSize.right-(loc[0]+v.getWidth());
	// Scaling pivots at the anchor's horizontal center on the popup's top edge, so the popup
	// appears to grow out of the anchor.
	getModesLayoutOut().setPivotX(menuLayoutWidth-v.getWidth()/2f);
	getModesLayoutOut().setPivotY(0);
	
	// Keep the popup above the bottom edge of the screen
	boolean overflowsBottom = menuTop > screenSize.bottom-menuLayoutHeight;
	if(overflowsBottom) {
		menuTop = screenSize.bottom-menuLayoutHeight;
		modesLayoutRight = screenSize.right-(loc[0]+modesTopMargin);
		getModesLayoutOut().setPivotX(menuLayoutWidth);
		getModesLayoutOut().setPivotY(menuLayoutHeight/2f);
	}
	
	getModesLayoutOut().setTranslationX(-modesLayoutRight);
	getModesLayoutOut().setTranslationY(menuTop);
	
	if(getModesLayoutOut().getVisibility()==View.VISIBLE) {
		// A visible popup with scale exactly 0 is reset to 1 so the closing animation can run.
		// Values in the middle of an animation are left as they are.
		if(getModesLayoutOut().getScaleX()==0) {
			getModesLayoutOut().setScaleX(1);
			getModesLayoutOut().setScaleY(1);
		}
		getModesLayoutOut().animate().setDuration(SAI.closeDuration).setInterpolator(new EaseInterpolator(2.0f, 0)).scaleX(0).scaleY(0).setListener(new FragAnimatorListener(this, 5));
	} else {
		// Other panels are closed before the popup opens. Scale 1 is reset to 0 so the popup grows
		// from nothing; listener code 6 receives the end of the opening animation and code 5 the
		// end of the closing one.
		closeOpenPanels();
		getModesLayoutOut().setVisibility(View.VISIBLE);
		if(getModesLayoutOut().getScaleX()==1) {
			getModesLayoutOut().setScaleX(0);
			getModesLayoutOut().setScaleY(0);
		}
		getModesLayoutOut().animate().setDuration(SAI.openDuration).setInterpolator(new EaseInterpolator(2.0f, 1)).scaleX(1).scaleY(1).setListener(new FragAnimatorListener(this, 6));
	}
}

/**
 * Shows a titled dialog with one single-line text field whose font is 50 px times the factor. The
 * confirm action is an InputConfirmListener that is given the field, this instance and code 1.
 */
public final void showPresetNameDialog() {
	DisplayScale sinfo = scaleInfo;
	float textSize = 25*2*sinfo.factor;
	final EditText inputName = new EditText(activity);
	inputName.setSingleLine();
	inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	
	LinearLayout nameLayout = new LinearLayout(activity);
	nameLayout.setOrientation(LinearLayout.VERTICAL);
	nameLayout.addView(inputName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	inputName.setFocusable(true);
	inputName.setFocusableInTouchMode(true);
	// The field asks for focus before the dialog is shown.
	inputName.requestFocus();
	
	AlertDialogBuilder nameDialog = new AlertDialogBuilder(this, 1200);
	nameDialog.setTitle("Enter Preset Name");
	nameDialog.setPositiveAction(new InputConfirmListener(inputName, this, 1));
	nameDialog.setContent(nameLayout);
	nameDialog.show();
}

/**
 * Passes the main layout, the current screen width and height, the flag and the UI handler to
 * OverlayHelper.show along with setName.
 */
public final void captureLayout(String setName, boolean s) {
	OverlayHelper.show(setName, getMainLayout(), currentScreenWidth, screenHeight, s, uiHandler);
}
}
