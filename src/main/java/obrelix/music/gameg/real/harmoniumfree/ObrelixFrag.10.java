/*
 * Holds the state of a RelativeLayout-based screen that also receives billing purchase updates:
 * views, layout params, pixel sizes, flags, handlers and lists, all kept as public fields, each
 * paired with a getter. There are two getter styles. Checked getters, used mostly for views and
 * layout params, pass the field's own name to hs.y when the field is still null and then throw, so
 * they never hand back null. Plain getters return the field as it stands, which for object fields
 * without an initializer means null until other code assigns them. Because every field is public,
 * code that reads a field directly skips the null check its checked getter would apply.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.Bitmap;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.BitmapHolder;
import unnamed.GuideIcon;
import unnamed.HarmoniumRes;
import unnamed.InstVolBar;
import unnamed.KnobView;
import unnamed.MenuHeading;
import unnamed.MenuImgBtn;
import unnamed.MenuImgBtn2;
import unnamed.MilliMidiRecorder;
import unnamed.ModeButton;
import unnamed.OtherAppView;
import unnamed.hs;

/**
 * Extends RelativeLayout, so this object is itself a view, and implements
 * PurchasesUpdatedListener, so the billing client can deliver purchase results to it as a
 * listener.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
        public LinearLayout keysscrolltrack;
        public LinearLayout modesLayoutIn;
        public float keysCenter;
        /**
         * Starts false and pairs with midiManager below, which starts null; neither getter checks
         * them, so callers must test the flag or the reference themselves.
         */
        public boolean midiManagerInit;
        public LinearLayout modesLayoutOut;
        public RelativeLayout menuLayout;
        public int keysLeft;
        public ModeButton modeBtnCoupler;
        public LinearLayout menuSvLayout;
        public int menuWidth;
        public boolean hideInUiAds;
        public ModeButton modeBtnHold;
        public int menuAreaWidth;
        public ModeButton modeBtnChord;
        public int newAlertListWidth;
        public ModeButton modeBtnScale;
        public View lastModesV;
        public ImageView metall1;
        public ImageView metall2;
        public RelativeLayout guideLayout;
        public int guideouttouchcount;
        /**
         * Boolean flags in this class (keysMoved, modesEnabled, modeHold, hideInUiAds and the init
         * flags) start false by Java default until some code sets them.
         */
        public boolean keysMoved;
        public GuideIcon guideStart;
        public MenuHeading mhead_mv;
        public GuideIcon guideCancel;
        public MenuHeading midiDeviceSelect;
        public RelativeLayout.LayoutParams handClickLP;
        public MenuHeading midiKeyShiftBtn;
        public RelativeLayout.LayoutParams handClickRoundLP;
        public int keysWidth;
        public ImageView handClick;
        public LinearLayout keysside1;
        public BitmapHolder handClickRoundBmp;
        public RelativeLayout keysside2;
        public ImageView keysscrollthumb;
        public BitmapHolder guideTextBoxBmp;
        public RelativeLayout keysLayout;
        public TextView hideSideAd;
        public ImageView hbg;
        public boolean modesEnabled;
        public int handLeftOffset;
        public ImageView hbgbig;
        public int handTopOffset;
        public RelativeLayout mainLayout;
        public int guideinfopaddingX;
        public RelativeLayout hmBox;
        public ImageView menuLayoutShadow;
        public int guideinfopaddingY;
        public HarmoniumRes hres;
        public int guideinfoTextColor;
        public float guideinfoTextSize;
        public LinearLayout.LayoutParams menuline1LP;
        public TextView infoBubble;
        /**
         * Like most int fields here, starts at 0 by Java default; only baseValue and
         * lastScaleChange below are given other starting values.
         */
        public int stateValue;
        public RelativeLayout keysscrollbar;
        public LinearLayout.LayoutParams menuimgbtnLP;
        public LinearLayout.LayoutParams menuline2LP;
        public ImageView mvReset;
        public LinearLayout.LayoutParams menusecline1LP;
        public ImageView handClickRoundScrollBarAnim;
        public LinearLayout menuheader;
        public LinearLayout.LayoutParams menusecline2LP;
        public int keysLayoutGuide_startX;
        public LinearLayout menuBtnsLine;
        public LinearLayout.LayoutParams menuVerline1LP;
        public int keysLayoutGuide_endX;
        public LinearLayout menuBtns2Line;
        public LinearLayout.LayoutParams menuVerline2LP;
        public ImageView handClickRoundKeysLayoutAnim;
        public LinearLayout mv_out;
        public LinearLayout.LayoutParams menuheadtxtLP;
        public boolean keysLayoutGuide_repeatAnim;
        public LinearLayout mv_outgap;
        public LinearLayout.LayoutParams menuknob1LP;
        public LinearLayout mv_sliderout;
        public LinearLayout.LayoutParams menuknob2LP;
        public MidiManager midiManager;
        public LinearLayout mv_slider;
        public TextView modesTxt;
        public LinearLayout mv_sliderprogress;
        public ScrollView menuSv;
        public int midiKeyShift;
        public long lastQueryTime;
        public Obrelix obrelix;
        public ImageView mv_volumesign;
        public DecodeThread idecodethread;
        public RelativeLayout instLayout;
        public LinearLayout instStrip;
        public KnobView highshelfknob;
        public KnobView mfknob;
        public long midiStartTimeRec;
        public RelativeLayout metroLayout;
        public boolean modeHold;
        public LinearLayout metroStrip;
        public MilliMidiRecorder milliMidiRec;
        public int keysscrollbarwidth;
        public float keyscrolloffset;
        public LinearLayout midiKLayout;
        public BitmapHolder modesradiobtn;
        public int keysareawidth;
        public BitmapHolder modesradiobtnh;
        public int keysminmargin;
        public int keysmaxmargin;
        public boolean onCreateNativeInit;
        public LinearLayout otherAppsLayout;
        public int keyssidewidth;
        public boolean onresizeInit;
        public LinearLayout modesLayout;
        /**
         * Starts at 9 rather than the default 0, and lastScaleChange starts at -200. These are the
         * only two int fields in the class with explicit non-zero start values, so code that
         * resets state to match a fresh instance has to restore them by hand.
         */
        public int baseValue = 9;
        public int lastScaleChange = -200;
        /**
         * Final and created once per instance, so every caller of getKEYS_SYNC_LOCK receives the
         * same object for this view's whole life. Blocks that synchronize on it only exclude each
         * other if all of them use this exact reference.
         */
        public final Object keysSyncLock = new Object();
        /**
         * Unlike the lists below, this one is not final, so it can be replaced outright;
         * getInstruments returns whichever list is current at the moment of the call. It is a raw
         * ArrayList, so the Instrument element type shown by the getter is not checked on insert.
         */
        public ArrayList instruments = new ArrayList<>();
        /**
         * These nine lists are final and created empty at construction. That makes them never
         * null, and their references never change, although their contents can. Callers that cache
         * a list keep seeing later additions and removals.
         */
        public final ArrayList menuheadings = new ArrayList<>();
        public final ArrayList instVolBars = new ArrayList<>();
        public final ArrayList otherAppsList = new ArrayList<>();
        public final ArrayList otherAppsIcns = new ArrayList<>();
        public final ArrayList otherAppViews = new ArrayList<>();
        public final ArrayList menuimgbtns = new ArrayList<>();
        public final ArrayList menuimgbtns2 = new ArrayList<>();
        public final ArrayList imgsScaleMenu = new ArrayList<>();
        public final ArrayList imgsScaleHmBox = new ArrayList<>();
        /**
         * Starts at 0 and has no checked getter, so a read before assignment yields 0 rather than
         * an error.
         */
        public int keysScaleNum;
        /**
         * Final, so the reference is fixed once the instance exists; getObrelixActivity returns it
         * without a null check.
         */
        public final ObrelixActivity obrelixActivity;
        /**
         * Not final, unlike handlernoncancel below, so it can be reassigned; getHandler and
         * getHandlerMain both read it at call time.
         */
        public Handler handlerMain;
        public final Handler handlernoncancel;
        public int lastAdType;
        /**
         * Has no initializer, so it is null until assigned. It is declared as a raw HashMap, while
         * its getter presents it as HashMap<Integer, Float> through an unchecked conversion.
         */
        public HashMap keysDragX;
        /**
         * Both scale index arrays start null and are exposed without copying, so whoever fills or
         * edits them changes what every reader sees.
         */
        public int[] majorscaleindexs;
        public int[] minorscaleindexs;
        /**
         * Null until assigned; the getter returns it unchecked, so a caller posting it must handle
         * null.
         */
        public Runnable keysLayoutUpRunnable;

        // Getters of views set later fail with the property name when read too early.
        public final GuideIcon getGuideCancel() {
            // Copies the field into a local first, so the null test and the return act on the same
            // read even if another thread reassigns the field in between.
            GuideIcon icon = guideCancel;
            if (icon == null) {
                // The string passed here is the field's own name. Keep it in step if the field is
                // renamed, so the failure still names the right property.
                hs.y("guideCancel");
                // If hs.y returns normally, throw null raises a NullPointerException, so this
                // getter never returns null.
                throw null;
            }
            return icon;
        }

        public final RelativeLayout getGuideLayout() {
            RelativeLayout layout = guideLayout;
            if (layout == null) {
                hs.y("guideLayout");
                throw null;
            }
            return layout;
        }

        public final GuideIcon getGuideStart() {
            GuideIcon icon = guideStart;
            if (icon == null) {
                hs.y("guideStart");
                throw null;
            }
            return icon;
        }

        /**
         * Plain getter: unlike getGuideStart above, it can return null when the bitmap holder has
         * not been assigned yet.
         */
        public final BitmapHolder getGuideTextBoxBmp() {
            return guideTextBoxBmp;
        }

        /**
         * The guide text colour, text size and paddings are plain values that read 0 until set. A
         * colour int of 0 is fully transparent, so text drawn before assignment would not show.
         */
        public final int getGuideinfoTextColor() {
            return guideinfoTextColor;
        }

        public final float getGuideinfoTextSize() {
            return guideinfoTextSize;
        }

        public final int getGuideinfopaddingX() {
            return guideinfopaddingX;
        }

        public final int getGuideinfopaddingY() {
            return guideinfopaddingY;
        }

        /**
         * Counter stored as an int, starting at 0. It is read here but not changed.
         */
        public final int getGuideouttouchcount() {
            return guideouttouchcount;
        }

        /**
         * Not backed by a field: it returns the same fixed literal on every call, so it cannot
         * differ per instance.
         */
        public final String getOBRELIX_TYPE_DEF() {
            return "BM";
        }

        /**
         * Checked getter; handClick and handClickLP both fail fast when unset, while the
         * handClickRound fields further down do not.
         */
        public final ImageView getHandClick() {
            ImageView view = handClick;
            if (view == null) {
                hs.y("handClick");
                throw null;
            }
            return view;
        }

        public final RelativeLayout.LayoutParams getHandClickLP() {
            RelativeLayout.LayoutParams params = handClickLP;
            if (params == null) {
                hs.y("handClickLP");
                throw null;
            }
            return params;
        }

        /**
         * The handClickRound bitmap, layout params and both animation views use plain getters and
         * can return null. Callers must test them before use.
         */
        public final BitmapHolder getHandClickRoundBmp() {
            return handClickRoundBmp;
        }

        public final ImageView getHandClickRoundKeysLayoutAnim() {
            return handClickRoundKeysLayoutAnim;
        }

        public final RelativeLayout.LayoutParams getHandClickRoundLP() {
            return handClickRoundLP;
        }

        public final ImageView getHandClickRoundScrollBarAnim() {
            return handClickRoundScrollBarAnim;
        }

        public final int getHandLeftOffset() {
            return handLeftOffset;
        }

        public final int getHandTopOffset() {
            return handTopOffset;
        }

        /**
         * Overrides View.getHandler so that anyone asking this view for its Handler gets
         * handlerMain, the same object getHandlerMain returns. Because the field has no
         * initializer, this can be null until it is assigned.
         */
        @Override
        public Handler getHandler() {
            return handlerMain;
        }

        public final Handler getHandlerMain() {
            return handlerMain;
        }

        /**
         * Returns the final handlernoncancel reference, which is fixed per instance, unlike
         * handlerMain, which can be swapped.
         */
        public final Handler getHandlernoncancel() {
            return handlernoncancel;
        }

        /**
         * Checked getter reading through this.obrelix. A caller reading the field directly gets
         * null instead of a failure when it is unset.
         */
        public final Obrelix getObrelix() {
            Obrelix value = this.obrelix;
            if (value == null) {
                hs.y("obrelix");
                throw null;
            }
            return value;
        }

        public final ObrelixActivity getObrelixActivity() {
            return obrelixActivity;
        }

        public final ImageView getHbg() {
            ImageView view = hbg;
            if (view == null) {
                hs.y("hbg");
                throw null;
            }
            return view;
        }

        public final ImageView getHbgbig() {
            ImageView view = hbgbig;
            if (view == null) {
                hs.y("hbgbig");
                throw null;
            }
            return view;
        }

        /**
         * Plain boolean that starts false until set.
         */
        public final boolean getHideInUiAds() {
            return hideInUiAds;
        }

        public final TextView getHideSideAd() {
            TextView view = hideSideAd;
            if (view == null) {
                hs.y("hideSideAd");
                throw null;
            }
            return view;
        }

        public final KnobView getHighshelfknob() {
            KnobView knob = this.highshelfknob;
            if (knob == null) {
                hs.y("highshelfknob");
                throw null;
            }
            return knob;
        }

        public final RelativeLayout getHmBox() {
            RelativeLayout layout = hmBox;
            if (layout == null) {
                hs.y("hmBox");
                throw null;
            }
            return layout;
        }

        public final HarmoniumRes getHres() {
            HarmoniumRes res = hres;
            if (res == null) {
                hs.y("hres");
                throw null;
            }
            return res;
        }

        /**
         * Plain getter for the decode thread reference. It starts null, and nothing here starts or
         * stops the thread.
         */
        public final DecodeThread getIdecodethread() {
            return idecodethread;
        }

        /**
         * The declared field is a raw list; this typed return relies on an unchecked conversion,
         * so a wrong element type fails only when it is read.
         */
        public final ArrayList<ImageView> getImgsScaleHmBox() {
            return imgsScaleHmBox;
        }

        public final ArrayList<ImageView> getImgsScaleMenu() {
            return imgsScaleMenu;
        }

        public final TextView getInfoBubble() {
            TextView view = this.infoBubble;
            if (view == null) {
                hs.y("infoBubble");
                throw null;
            }
            return view;
        }

        public final RelativeLayout getInstLayout() {
            RelativeLayout layout = this.instLayout;
            if (layout == null) {
                hs.y("instLayout");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getInstStrip() {
            LinearLayout layout = this.instStrip;
            if (layout == null) {
                hs.y("instStrip");
                throw null;
            }
            return layout;
        }

        public final ArrayList<InstVolBar> getInstVolBars() {
            return instVolBars;
        }

        /**
         * Returns the current instruments list. Since the field is not final, a caller holding an
         * earlier result may keep a list that has since been replaced.
         */
        public final ArrayList<Instrument> getInstruments() {
            return instruments;
        }

        /**
         * Returns the per-instance lock object created at construction; it is never null.
         */
        public final Object getKEYS_SYNC_LOCK() {
            return keysSyncLock;
        }

        public final float getKeysCenter() {
            return keysCenter;
        }

        /**
         * May return null, because keysDragX has no initializer. The Integer and Float types come
         * from this signature only.
         */
        public final HashMap<Integer, Float> getKeysDragX() {
            return keysDragX;
        }

        public final RelativeLayout getKeysLayout() {
            RelativeLayout layout = keysLayout;
            if (layout == null) {
                hs.y("keysLayout");
                throw null;
            }
            return layout;
        }

        /**
         * Start and end X of the keys layout guide read 0 until set; equal values give a
         * zero-length span.
         */
        public final int getKeysLayoutGuide_endX() {
            return keysLayoutGuide_endX;
        }

        public final boolean getKeysLayoutGuide_repeatAnim() {
            return keysLayoutGuide_repeatAnim;
        }

        public final int getKeysLayoutGuide_startX() {
            return keysLayoutGuide_startX;
        }

        /**
         * The same Runnable object is returned each time until the field is reassigned, which
         * matters for removing it from a Handler by identity.
         */
        public final Runnable getKeysLayoutUpRunnable() {
            return keysLayoutUpRunnable;
        }

        /**
         * Key geometry values (left, width, area width, margins, side width, scrollbar width) are
         * plain ints that start at 0 and carry no validation. Readers must allow for 0 before the
         * first layout pass sets them, for example when dividing by a width.
         */
        public final int getKeysLeft() {
            return keysLeft;
        }

        public final boolean getKeysMoved() {
            return keysMoved;
        }

        public final int getKeysScaleNum() {
            return keysScaleNum;
        }

        public final int getKeysWidth() {
            return keysWidth;
        }

        public final int getKeysareawidth() {
            return keysareawidth;
        }

        /**
         * Float offset that starts at 0f, read without checks.
         */
        public final float getKeyscrolloffset() {
            return keyscrolloffset;
        }

        public final int getKeysmaxmargin() {
            return keysmaxmargin;
        }

        public final int getKeysminmargin() {
            return keysminmargin;
        }

        public final RelativeLayout getKeysscrollbar() {
            RelativeLayout layout = this.keysscrollbar;
            if (layout == null) {
                hs.y("keysscrollbar");
                throw null;
            }
            return layout;
        }

        public final int getKeysscrollbarwidth() {
            return keysscrollbarwidth;
        }

        public final ImageView getKeysscrollthumb() {
            ImageView view = keysscrollthumb;
            if (view == null) {
                hs.y("keysscrollthumb");
                throw null;
            }
            return view;
        }

        public final LinearLayout getKeysscrolltrack() {
            LinearLayout layout = keysscrolltrack;
            if (layout == null) {
                hs.y("keysscrolltrack");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getKeysside1() {
            LinearLayout layout = keysside1;
            if (layout == null) {
                hs.y("keysside1");
                throw null;
            }
            return layout;
        }

        public final RelativeLayout getKeysside2() {
            RelativeLayout layout = keysside2;
            if (layout == null) {
                hs.y("keysside2");
                throw null;
            }
            return layout;
        }

        public final int getKeyssidewidth() {
            return keyssidewidth;
        }

        /**
         * Starts at 0. Nothing here restricts which values lastAdType may hold.
         */
        public final int getLastAdType() {
            return lastAdType;
        }

        public final View getLastModesV() {
            return lastModesV;
        }

        /**
         * Long value that starts at 0 until set. Code that compares a current time against it will
         * therefore see a very large gap on first use.
         */
        public final long getLastQueryTime() {
            return lastQueryTime;
        }

        /**
         * Reads -200 until changed, per the field's initializer.
         */
        public final int getLastScaleChange() {
            return lastScaleChange;
        }

        public final RelativeLayout getMainLayout() {
            RelativeLayout layout = mainLayout;
            if (layout == null) {
                hs.y("mainLayout");
                throw null;
            }
            return layout;
        }

        /**
         * Returns the array reference itself, not a copy, so a caller writing into it changes the
         * values stored here. Returns null before the array is assigned.
         */
        public final int[] getMajorscaleindexs() {
            return majorscaleindexs;
        }

        public final int getMenuAreaWidth() {
            return menuAreaWidth;
        }

        public final LinearLayout getMenuBtns2Line() {
            LinearLayout layout = this.menuBtns2Line;
            if (layout == null) {
                hs.y("menuBtns2Line");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMenuBtnsLine() {
            LinearLayout layout = this.menuBtnsLine;
            if (layout == null) {
                hs.y("menuBtnsLine");
                throw null;
            }
            return layout;
        }

        public final RelativeLayout getMenuLayout() {
            RelativeLayout layout = menuLayout;
            if (layout == null) {
                hs.y("menuLayout");
                throw null;
            }
            return layout;
        }

        public final ImageView getMenuLayoutShadow() {
            ImageView view = menuLayoutShadow;
            if (view == null) {
                hs.y("menuLayoutShadow");
                throw null;
            }
            return view;
        }

        public final ScrollView getMenuSv() {
            ScrollView view = this.menuSv;
            if (view == null) {
                hs.y("menuSv");
                throw null;
            }
            return view;
        }

        public final LinearLayout getMenuSvLayout() {
            LinearLayout layout = menuSvLayout;
            if (layout == null) {
                hs.y("menuSvLayout");
                throw null;
            }
            return layout;
        }

        /**
         * The LayoutParams getters return the same stored instance on every call. Changing its
         * fields changes it for every other holder of that reference.
         */
        public final LinearLayout.LayoutParams getMenuVerline1LP() {
            LinearLayout.LayoutParams params = this.menuVerline1LP;
            if (params == null) {
                hs.y("menuVerline1LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenuVerline2LP() {
            LinearLayout.LayoutParams params = this.menuVerline2LP;
            if (params == null) {
                hs.y("menuVerline2LP");
                throw null;
            }
            return params;
        }

        /**
         * Menu width and menu area width are separate plain ints; both read 0 until assigned, and
         * nothing here keeps them consistent with each other.
         */
        public final int getMenuWidth() {
            return menuWidth;
        }

        public final LinearLayout getMenuheader() {
            LinearLayout layout = this.menuheader;
            if (layout == null) {
                hs.y("menuheader");
                throw null;
            }
            return layout;
        }

        /**
         * Final list of headings, never null, returned live rather than as a snapshot.
         */
        public final ArrayList<MenuHeading> getMenuheadings() {
            return menuheadings;
        }

        public final LinearLayout.LayoutParams getMenuheadtxtLP() {
            LinearLayout.LayoutParams params = this.menuheadtxtLP;
            if (params == null) {
                hs.y("menuheadtxtLP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenuimgbtnLP() {
            LinearLayout.LayoutParams params = this.menuimgbtnLP;
            if (params == null) {
                hs.y("menuimgbtnLP");
                throw null;
            }
            return params;
        }

        /**
         * Two separate final lists hold MenuImgBtn and MenuImgBtn2 items. Both are typed through
         * unchecked conversion from raw fields.
         */
        public final ArrayList<MenuImgBtn> getMenuimgbtns() {
            return menuimgbtns;
        }

        public final ArrayList<MenuImgBtn2> getMenuimgbtns2() {
            return menuimgbtns2;
        }

        public final LinearLayout.LayoutParams getMenuknob1LP() {
            LinearLayout.LayoutParams params = this.menuknob1LP;
            if (params == null) {
                hs.y("menuknob1LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenuknob2LP() {
            LinearLayout.LayoutParams params = this.menuknob2LP;
            if (params == null) {
                hs.y("menuknob2LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenuline1LP() {
            LinearLayout.LayoutParams params = this.menuline1LP;
            if (params == null) {
                hs.y("menuline1LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenuline2LP() {
            LinearLayout.LayoutParams params = this.menuline2LP;
            if (params == null) {
                hs.y("menuline2LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenusecline1LP() {
            LinearLayout.LayoutParams params = this.menusecline1LP;
            if (params == null) {
                hs.y("menusecline1LP");
                throw null;
            }
            return params;
        }

        public final LinearLayout.LayoutParams getMenusecline2LP() {
            LinearLayout.LayoutParams params = this.menusecline2LP;
            if (params == null) {
                hs.y("menusecline2LP");
                throw null;
            }
            return params;
        }

        public final ImageView getMetall1() {
            ImageView view = metall1;
            if (view == null) {
                hs.y("metall1");
                throw null;
            }
            return view;
        }

        public final ImageView getMetall2() {
            ImageView view = metall2;
            if (view == null) {
                hs.y("metall2");
                throw null;
            }
            return view;
        }

        public final RelativeLayout getMetroLayout() {
            RelativeLayout layout = this.metroLayout;
            if (layout == null) {
                hs.y("metroLayout");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMetroStrip() {
            LinearLayout layout = this.metroStrip;
            if (layout == null) {
                hs.y("metroStrip");
                throw null;
            }
            return layout;
        }

        public final KnobView getMfknob() {
            KnobView knob = this.mfknob;
            if (knob == null) {
                hs.y("mfknob");
                throw null;
            }
            return knob;
        }

        public final MenuHeading getMhead_mv() {
            MenuHeading heading = mhead_mv;
            if (heading == null) {
                hs.y("mhead_mv");
                throw null;
            }
            return heading;
        }

        public final MenuHeading getMidiDeviceSelect() {
            MenuHeading heading = midiDeviceSelect;
            if (heading == null) {
                hs.y("midiDeviceSelect");
                throw null;
            }
            return heading;
        }

        public final LinearLayout getMidiKLayout() {
            LinearLayout layout = this.midiKLayout;
            if (layout == null) {
                hs.y("midiKLayout");
                throw null;
            }
            return layout;
        }

        /**
         * Plain int that starts at 0, with no range enforced here.
         */
        public final int getMidiKeyShift() {
            return midiKeyShift;
        }

        public final MenuHeading getMidiKeyShiftBtn() {
            MenuHeading heading = midiKeyShiftBtn;
            if (heading == null) {
                hs.y("midiKeyShiftBtn");
                throw null;
            }
            return heading;
        }

        /**
         * May return null; pair the check with getMidiManagerInit, which starts false.
         */
        public final MidiManager getMidiManager() {
            return midiManager;
        }

        public final boolean getMidiManagerInit() {
            return midiManagerInit;
        }

        /**
         * Long that starts at 0 until a recording start time is stored.
         */
        public final long getMidiStartTimeRec() {
            return midiStartTimeRec;
        }

        /**
         * Plain getter that returns null until a recorder is assigned.
         */
        public final MilliMidiRecorder getMilliMidiRec() {
            return milliMidiRec;
        }

        public final int[] getMinorscaleindexs() {
            return minorscaleindexs;
        }

        public final ModeButton getModeBtnChord() {
            ModeButton button = modeBtnChord;
            if (button == null) {
                hs.y("modeBtnChord");
                throw null;
            }
            return button;
        }

        public final ModeButton getModeBtnCoupler() {
            ModeButton button = modeBtnCoupler;
            if (button == null) {
                hs.y("modeBtnCoupler");
                throw null;
            }
            return button;
        }

        public final ModeButton getModeBtnHold() {
            ModeButton button = modeBtnHold;
            if (button == null) {
                hs.y("modeBtnHold");
                throw null;
            }
            return button;
        }

        public final ModeButton getModeBtnScale() {
            ModeButton button = modeBtnScale;
            if (button == null) {
                hs.y("modeBtnScale");
                throw null;
            }
            return button;
        }

        /**
         * modeHold and modesEnabled are independent flags that both start false.
         */
        public final boolean getModeHold() {
            return modeHold;
        }

        public final boolean getModesEnabled() {
            return modesEnabled;
        }

        /**
         * Plain getter: unlike modesLayoutIn and modesLayoutOut, which use checked getters, this
         * one can return null.
         */
        public final LinearLayout getModesLayout() {
            return modesLayout;
        }

        public final LinearLayout getModesLayoutIn() {
            LinearLayout layout = modesLayoutIn;
            if (layout == null) {
                hs.y("modesLayoutIn");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getModesLayoutOut() {
            LinearLayout layout = modesLayoutOut;
            if (layout == null) {
                hs.y("modesLayoutOut");
                throw null;
            }
            return layout;
        }

        public final TextView getModesTxt() {
            TextView view = this.modesTxt;
            if (view == null) {
                hs.y("modesTxt");
                throw null;
            }
            return view;
        }

        /**
         * Both radio-button bitmap holders use checked getters, so reading them before they are
         * loaded throws instead of returning null.
         */
        public final BitmapHolder getModesradiobtn() {
            BitmapHolder bitmap = this.modesradiobtn;
            if (bitmap == null) {
                hs.y("modesradiobtn");
                throw null;
            }
            return bitmap;
        }

        public final BitmapHolder getModesradiobtnh() {
            BitmapHolder bitmap = this.modesradiobtnh;
            if (bitmap == null) {
                hs.y("modesradiobtnh");
                throw null;
            }
            return bitmap;
        }

        public final ImageView getMvReset() {
            ImageView view = this.mvReset;
            if (view == null) {
                hs.y("mvReset");
                throw null;
            }
            return view;
        }

        public final LinearLayout getMv_out() {
            LinearLayout layout = this.mv_out;
            if (layout == null) {
                hs.y("mv_out");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMv_outgap() {
            LinearLayout layout = this.mv_outgap;
            if (layout == null) {
                hs.y("mv_outgap");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMv_slider() {
            LinearLayout layout = this.mv_slider;
            if (layout == null) {
                hs.y("mv_slider");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMv_sliderout() {
            LinearLayout layout = this.mv_sliderout;
            if (layout == null) {
                hs.y("mv_sliderout");
                throw null;
            }
            return layout;
        }

        public final LinearLayout getMv_sliderprogress() {
            LinearLayout layout = this.mv_sliderprogress;
            if (layout == null) {
                hs.y("mv_sliderprogress");
                throw null;
            }
            return layout;
        }

        public final ImageView getMv_volumesign() {
            ImageView view = this.mv_volumesign;
            if (view == null) {
                hs.y("mv_volumesign");
                throw null;
            }
            return view;
        }

        /**
         * Builds a new AdRequest with no extras on every call. Nothing is cached, so each caller
         * gets its own default request object.
         */
        public final AdRequest getNewAdRequest() {
            AdRequest request = new AdRequest.Builder().build();
            return request;
        }

        /**
         * Plain int that reads 0 until set.
         */
        public final int getNewAlertListWidth() {
            return newAlertListWidth;
        }

        /**
         * Returns a fixed 1, while getON_MAIN_THTEAD returns a fixed 0. The two codes are distinct
         * constants, not fields, so they cannot change at runtime.
         */
        public final int getON_BACKGROUND_THTEAD() {
            return 1;
        }

        public final int getON_MAIN_THTEAD() {
            return 0;
        }

        /**
         * Both init flags start false and are only read here. Callers that use them to run setup
         * once rely on other code setting them to true afterward.
         */
        public final boolean getOnCreateNativeInit() {
            return onCreateNativeInit;
        }

        public final boolean getOnresizeInit() {
            return onresizeInit;
        }

        /**
         * The three other-app lists are separate final lists: views, icon bitmaps and strings.
         * Nothing here keeps their sizes or indexes aligned with one another.
         */
        public final ArrayList<OtherAppView> getOtherAppViews() {
            return otherAppViews;
        }

        public final ArrayList<Bitmap> getOtherAppsIcns() {
            return otherAppsIcns;
        }

        /**
         * Checked getter; a read before the layout is assigned fails naming otherAppsLayout.
         */
        public final LinearLayout getOtherAppsLayout() {
            LinearLayout layout = this.otherAppsLayout;
            if (layout == null) {
                hs.y("otherAppsLayout");
                throw null;
            }
            return layout;
        }

        /**
         * Returns the live final list of strings, which is never null but may be empty.
         */
        public final ArrayList<String> getOtherAppsList() {
            return otherAppsList;
        }
}
