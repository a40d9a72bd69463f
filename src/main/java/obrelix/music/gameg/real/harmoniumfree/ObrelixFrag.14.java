/*
 * Keeps the state of a keyboard screen in mutable public fields and offers a setter for most of
 * them. Other code builds the views, measures sizes, loads tables and opens devices, then hands
 * each result in. Until a value is stored, object fields stay null, numbers stay zero and flags
 * stay false. The exceptions are octaveCount, lastScaleChange and the three lists, which get
 * values at construction. No method here reads a field, so the only ordering rule is the callers'
 * own: each value must be stored before some other code reads it.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppClock;
import unnamed.BitmapHolder;
import unnamed.ButtonView;
import unnamed.ConnectFramer;
import unnamed.DevicePortInfo;
import unnamed.GuideIcon;
import unnamed.HarmoniumRes;
import unnamed.KnobView;
import unnamed.MenuHeading;
import unnamed.MenuImgBtn;
import unnamed.MenuImgBtn2;
import unnamed.PianoKey;

/**
 * Root view of the obrelix screen, holding its views, layout sizes, MIDI state, ad state and
 * chord tables. Every field is public, and each setter in this class only assigns its field. No
 * setter checks its argument, notifies a listener, invalidates or requests layout, so writing a
 * field directly has the same effect as calling its setter. A changed size or view reference shows
 * on screen only after other code acts on it.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {

    /**
     * Stored by setKeysscrolltrack, which writes only this reference and leaves keysScrollThumb
     * and keysScrollbar untouched, so the three scroll-bar views must each be handed in through
     * their own setter.
     */
    public LinearLayout keysScrollTrack;
    public MenuImgBtn btnnotes;
    public boolean checkCtxInit;
    public MenuImgBtn btnrec;
    public float keysCenter;
    public RelativeLayout menuLayout;
    public MenuImgBtn btnviewrecs;
    public int keysLeft;
    public int fillpoolIndex;
    public LinearLayout menuSvLayout;
    public int menuWidth;
    public boolean hideInUiAds;
    public int menuAreaWidth;
    public View lastModesV;
    public MenuImgBtn2 buysubscription;
    public ImageView metall1;
    public MenuImgBtn2 btnshare;
    public ImageView metall2;
    public RelativeLayout guideLayout;
    public MenuImgBtn2 btnguide;
    public int guideOutTouchCount;
    /**
     * Filled by setBtnObrelixType rather than by a setter carrying this field's own name, which
     * matters when searching for where the heading is assigned.
     */
    public MenuHeading btnharmonium_type;
    public boolean keysMoved;
    public GuideIcon guideStart;
    /**
     * Holds a MenuHeading, not an image, whatever its name suggests. The only setter writing it
     * here is setMhead_mv.
     */
    public MenuHeading bitmap;
    public ImageView couplerOn;
    public GuideIcon guideCancel;
    public ImageView couplerOff;
    public RelativeLayout bottomadOut;
    public MenuHeading midiDeviceSelect;
    public ImageView couplerText;
    public int blackKeyHeight;
    /**
     * Storing these layout params does not apply them to handClick or any other view. A view picks
     * them up only when other code passes them to setLayoutParams.
     */
    public RelativeLayout.LayoutParams handClickLP;
    public MenuHeading midiKeyShiftBtn;
    public int blackKeyWidth;
    public RelativeLayout.LayoutParams handClickRoundLP;
    public int keysWidth;
    public ImageView handClick;
    /**
     * Written by setKeysside1, so the side-one setter and this control row field are the same
     * slot.
     */
    public LinearLayout controlRow;
    public ImageView btnDragKeys;
    public boolean firstSharp;
    /**
     * Written by setBlackKeyTouchHeight, not by a setter named after this field, so trace that
     * setter when following where the offset comes from.
     */
    public int blackKeyTextOffset;
    public BitmapHolder handClickRoundBmp;
    public RelativeLayout keysSide2;
    public ImageView keysScrollThumb;
    public boolean lastSharp;
    public BitmapHolder guideTextBoxBmp;
    /**
     * The setter that stores this layout is setKeysLayout; there is no setter named
     * setGuideLayout2.
     */
    public RelativeLayout guideLayout2;
    public TextView hideSideAd;
    public ImageView hbg;
    public int handLeftOffset;
    public LinearLayout blackKeysLayout;
    /**
     * Assigning the AdView here neither loads an ad nor adds the view to a parent.
     * bottomAdLoadState, bottomAdVisibility and bottomAdNotShowing are separate fields, and
     * nothing here keeps them consistent with each other.
     */
    public AdView bottomad;
    public ImageView hbgBig;
    public boolean menuOpen;
    public int handTopOffset;
    /**
     * Set through setBottomAd_NotShowing. Since the setter takes a plain boolean, both values are
     * accepted at any time.
     */
    public boolean bottomAdNotShowing;
    public AppClock guideBackPress;
    public RelativeLayout mainLayout;
    public ImageView btnMenu;
    public int guideInfoPaddingX;
    public RelativeLayout hmBox;
    public ImageView menuLayoutShadow;
    public int guideInfoPaddingY;
    public HarmoniumRes hres;
    public int guideInfoTextColor;
    public float guideInfoTextSize;
    public LinearLayout.LayoutParams menu_line1;
    public TextView infoBubble;
    /**
     * setAudioTrack only swaps the reference. A track stored earlier is not stopped or released
     * here, so the caller decides what happens to the old one.
     */
    public AudioTrack audioTrack;
    public int baseOctave;
    public RelativeLayout keysScrollbar;
    public LinearLayout.LayoutParams menuimgbtn;
    public LinearLayout.LayoutParams menu_line2;
    public int devicePortSelectedIndex;
    public LinearLayout.LayoutParams menu_secline1;
    /**
     * Recorded through setDevicePortConnectedAtTime. Nothing here ties this value to
     * currentOpenDevice or devicePortSelectedIndex, so callers must update them together if they
     * must agree.
     */
    public long devicePortConnectedAtTime;
    public ImageView handClickRoundScrollBarAnim;
    /**
     * Written by setMenuheader, so the menu header layout and this second bottom layout are one
     * field.
     */
    public LinearLayout bottomLayout2;
    public LinearLayout.LayoutParams menu_secline2;
    public ButtonView btnmodes;
    public int keysLayoutGuideStartX;
    public LinearLayout menuBtnsLine;
    public LinearLayout.LayoutParams menu_verline1;
    public ButtonView btntanpura;
    public int keysLayoutGuideEndX;
    public LinearLayout menuBtns2Line;
    public LinearLayout.LayoutParams menu_verline2;
    public ButtonView btntabla;
    public ImageView handClickRoundKeysLayoutAnim;
    public LinearLayout.LayoutParams menuheadtxt;
    public ButtonView btnfullkeys;
    /**
     * Replacing this reference does not close the MidiDevice held before, because the setter only
     * assigns. A null value is accepted and simply stored.
     */
    public MidiDevice currentOpenDevice;
    public boolean dragHintShown;
    public LinearLayout.LayoutParams menu_knob1;
    public ButtonView btnhidecontrols;
    /**
     * Storing the callback does not register it with a MidiManager. Registration and
     * unregistration happen wherever other code passes this object to the manager.
     */
    public MidiManager.DeviceCallback deviceCallBack;
    public LinearLayout.LayoutParams menu_knob2;
    public ConnectFramer connectFramer;
    public ScrollView menuSv;
    public int midiKeyShift;
    public long lastQueryTime;
    public Obrelix obrelix;
    /**
     * Holding a DecodeThread here does not start it; the setter performs a single assignment and
     * nothing more.
     */
    public DecodeThread idecodethread;
    public RelativeLayout instLayout;
    public LinearLayout instStrip;
    public KnobView decayKnob;
    public LinearLayout droneStackOut;
    public KnobView highshelfKnob;
    public boolean btnMenuIsDown;
    public KnobView mfKnob;
    public RelativeLayout metroLayout;
    public KnobView bassFadeInGap;
    public LinearLayout metroStrip;
    public int centerTopFixedHeight;
    public int bottomHeight;
    /**
     * Filled by setKeysscrollbarwidth, so the scroll bar width value lands in this available-width
     * field.
     */
    public int keysScrollAvailableWidth;
    public LinearLayout bottomLayout;
    public float keysScrollOffset;
    public LinearLayout midiKLayout;
    public int keysAreaWidth;
    public LinearLayout centerTopLayout;
    /**
     * Stored by setKeysminmargin. No check ties it to scrollMax, so a caller can leave scrollMin
     * larger than scrollMax.
     */
    public int scrollMin;
    public LinearLayout centerwoodlineLayoutTop;
    public MenuImgBtn btnsettings;
    /**
     * Stored by setKeysmaxmargin, independent of scrollMin and with no range check.
     */
    public int scrollMax;
    public RelativeLayout centerwoodlineLayoutBot;
    public MenuImgBtn btnexit;
    /**
     * The setter writing this offset is setKeyssidewidth.
     */
    public int keysSideOffset;
    /**
     * Starts at 9 and has no setter here, so changing it takes a direct write to the public field.
     */
    public int octaveCount = 9;
    /**
     * Starts at -200 instead of the default 0. setLastScaleChange can replace it with any int,
     * negatives included, without a range check.
     */
    public int lastScaleChange = -200;
    /**
     * keyCount only sets the starting capacity, so the list is empty after construction.
     * setAllKeys replaces the whole list object, and the list created here is then dropped rather
     * than filled.
     */
    public ArrayList allKeys = new ArrayList<>(keyCount);
    /**
     * Starts as an empty, non-null list. setBlackKeys swaps in the caller's list, or null if null
     * is passed.
     */
    public ArrayList blackKeys = new ArrayList<>();
    /**
     * Starts empty. setInstruments takes an ArrayList of Instrument, but the field is a raw type,
     * so reads through the field return Object and need a cast.
     */
    public ArrayList instruments = new ArrayList<>();
    public int bottomAdLoadState;
    public int keysScaleNum;
    /**
     * Has no initializer, so it stays null until setDevicePortInfos runs. devicePortSelectedIndex
     * is never checked against this list's size here.
     */
    public ArrayList devicePortInfos;
    public Handler handlerMain;
    public int lastAdType;
    public int bottomAdVisibility;
    /**
     * Raw HashMap that stays null until setKeysDragX stores one. The setter's signature limits
     * keys to Integer and values to Float, but direct writes to the public field are not limited
     * that way.
     */
    public HashMap keysDragX;
    /**
     * The chord arrays from here down stay null until their setters run. Each setter stores the
     * caller's array itself, not a copy, so later changes to that array show through these fields.
     */
    public int[] chordMajor;
    public int[] chordMinor;
    public int[] chordDiminished;
    public int[] chordAugmented;
    public int[] chordSuspended4ths;
    public int[] chordSuspended2nds;
    public int[] chordMajor7th;
    public int[] chordDominant7th;
    public int[] chordMinor7th;
    public int[] chordDiminished7th;
    public int[] chordHalfDiminished7th;
    public int[] chordMinorMajor7th;
    public int[] chord9th;
    public int[] chord11th;
    public int[] chord13th;
    public int[] chordMajor13th;
    public int[] chordMinor9th;
    public int[] chordMinor11th;
    public int[] chordMinor13th;
    public int[] chord69;
    public int[] chordMinor6;
    /**
     * Stores the caller's String array by reference, like the chord tables. No length check links
     * it to the number of chord arrays.
     */
    public String[] chordNames;
    /**
     * Filled by setMajorscaleindexs; null until then, and shared with the caller as the same
     * array.
     */
    public int[] majorScaleIndexes;
    /**
     * clickScale, clickDelay and clickDuration are stored as given. No unit or range is enforced
     * here, so zero or negative values pass through unchanged.
     */
    public float clickScale;
    public int clickDelay;
    public int clickDuration;
    /**
     * Only held here. Nothing in this class posts it to handlerMain or runs it, so storing a new
     * Runnable does not cancel one already posted elsewhere.
     */
    public Runnable keysLayoutUpRunnable;

    /**
     * The parameter is typed ArrayList<PianoKey>, which narrows what callers can pass. The raw
     * field still accepts any list by direct assignment.
     */
    public final void setAllKeys(final ArrayList<PianoKey> allKeys) {
        this.allKeys = allKeys;
    }

    public final void setAudioTrack(final AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public final void setBassfadeingap(final KnobView bassFadeInGap) {
        this.bassFadeInGap = bassFadeInGap;
    }

    public final void setBlackKeyHeight(final int blackKeyHeight) {
        this.blackKeyHeight = blackKeyHeight;
    }

    /**
     * Writes blackKeyTextOffset, despite the touch-height name. Any int is accepted, including
     * zero and negatives.
     */
    public final void setBlackKeyTouchHeight(final int blackKeyTextOffset) {
        this.blackKeyTextOffset = blackKeyTextOffset;
    }

    public final void setBlackKeyWidth(final int blackKeyWidth) {
        this.blackKeyWidth = blackKeyWidth;
    }

    public final void setBlackKeys(final ArrayList<PianoKey> blackKeys) {
        this.blackKeys = blackKeys;
    }

    public final void setBlackKeysLayout(final LinearLayout blackKeysLayout) {
        this.blackKeysLayout = blackKeysLayout;
    }

    /**
     * Stores an int only. Nothing here passes the value to View.setVisibility, so bottomad and
     * bottomadOut keep their current visibility.
     */
    public final void setBottomAdVisibility(final int bottomAdVisibility) {
        this.bottomAdVisibility = bottomAdVisibility;
    }

    public final void setBottomAd_NotShowing(final boolean bottomAdNotShowing) {
        this.bottomAdNotShowing = bottomAdNotShowing;
    }

    public final void setBottomHeight(final int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public final void setBottomLayout(final LinearLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public final void setBottomad(final AdView bottomad) {
        this.bottomad = bottomad;
    }

    public final void setBottomadOut(final RelativeLayout bottomadOut) {
        this.bottomadOut = bottomadOut;
    }

    /**
     * Writes bottomAdLoadState. The meaning of each number is set by the code that reads it, and
     * any int is stored.
     */
    public final void setBottomadstatus(final int bottomAdLoadState) {
        this.bottomAdLoadState = bottomAdLoadState;
    }

    public final void setBtnDragKeys(final ImageView btnDragKeys) {
        this.btnDragKeys = btnDragKeys;
    }

    /**
     * Stores into btnfullkeys; the setter name and the field name differ, but this is the only
     * path here that writes it.
     */
    public final void setBtnFullscreenKeys(final ButtonView btnfullkeys) {
        this.btnfullkeys = btnfullkeys;
    }

    /**
     * Assigns btnharmonium_type, the only field this setter touches.
     */
    public final void setBtnObrelixType(final MenuHeading btnharmonium_type) {
        this.btnharmonium_type = btnharmonium_type;
    }

    public final void setBtnHideControls(final ButtonView btnhidecontrols) {
        this.btnhidecontrols = btnhidecontrols;
    }

    public final void setBtnMenu(final ImageView btnMenu) {
        this.btnMenu = btnMenu;
    }

    public final void setBtnMenuIsDown(final boolean btnMenuIsDown) {
        this.btnMenuIsDown = btnMenuIsDown;
    }

    public final void setBtnRec(final MenuImgBtn btnrec) {
        this.btnrec = btnrec;
    }

    public final void setBtnViewRecs(final MenuImgBtn btnviewrecs) {
        this.btnviewrecs = btnviewrecs;
    }

    public final void setBtnexit(final MenuImgBtn btnexit) {
        this.btnexit = btnexit;
    }

    public final void setBtnguide(final MenuImgBtn2 btnguide) {
        this.btnguide = btnguide;
    }

    public final void setBtnmodes(final ButtonView btnmodes) {
        this.btnmodes = btnmodes;
    }

    public final void setBtnnotes(final MenuImgBtn btnnotes) {
        this.btnnotes = btnnotes;
    }

    public final void setBtnsettings(final MenuImgBtn btnsettings) {
        this.btnsettings = btnsettings;
    }

    public final void setBtnshare(final MenuImgBtn2 btnshare) {
        this.btnshare = btnshare;
    }

    public final void setBtntabla(final ButtonView btntabla) {
        this.btntabla = btntabla;
    }

    public final void setBtntanpura(final ButtonView btntanpura) {
        this.btntanpura = btntanpura;
    }

    /**
     * Parameter menuImgBtn2 ends up in buysubscription; a null argument clears the reference.
     */
    public final void setBuysubscription(final MenuImgBtn2 menuImgBtn2) {
        this.buysubscription = menuImgBtn2;
    }

    public final void setCenterTopFixedHeight(final int centerTopFixedHeight) {
        this.centerTopFixedHeight = centerTopFixedHeight;
    }

    public final void setCenterTopLayout(final LinearLayout centerTopLayout) {
        this.centerTopLayout = centerTopLayout;
    }

    public final void setCenterwoodlineLayoutBot(final RelativeLayout centerwoodlineLayoutBot) {
        this.centerwoodlineLayoutBot = centerwoodlineLayoutBot;
    }

    public final void setCenterwoodlineLayoutTop(final LinearLayout centerwoodlineLayoutTop) {
        this.centerwoodlineLayoutTop = centerwoodlineLayoutTop;
    }

    public final void setCheckCtxInit(final boolean checkCtxInit) {
        this.checkCtxInit = checkCtxInit;
    }

    public final void setChordNames(final String[] chordNames) {
        this.chordNames = chordNames;
    }

    public final void setChord_11th(final int[] chord11th) {
        this.chord11th = chord11th;
    }

    public final void setChord_13th(final int[] chord13th) {
        this.chord13th = chord13th;
    }

    public final void setChord_69(final int[] chord69) {
        this.chord69 = chord69;
    }

    public final void setChord_9th(final int[] chord9th) {
        this.chord9th = chord9th;
    }

    public final void setChord_Diminished7th(final int[] chordDiminished7th) {
        this.chordDiminished7th = chordDiminished7th;
    }

    public final void setChord_Dominant7th(final int[] chordDominant7th) {
        this.chordDominant7th = chordDominant7th;
    }

    public final void setChord_HalfDiminished7th(final int[] chordHalfDiminished7th) {
        this.chordHalfDiminished7th = chordHalfDiminished7th;
    }

    public final void setChord_Major13th(final int[] chordMajor13th) {
        this.chordMajor13th = chordMajor13th;
    }

    public final void setChord_Minor11th(final int[] chordMinor11th) {
        this.chordMinor11th = chordMinor11th;
    }

    public final void setChord_Minor13th(final int[] chordMinor13th) {
        this.chordMinor13th = chordMinor13th;
    }

    public final void setChord_Minor6(final int[] chordMinor6) {
        this.chordMinor6 = chordMinor6;
    }

    public final void setChord_Minor9th(final int[] chordMinor9th) {
        this.chordMinor9th = chordMinor9th;
    }

    public final void setChord_MinorMajor7th(final int[] chordMinorMajor7th) {
        this.chordMinorMajor7th = chordMinorMajor7th;
    }

    public final void setChord_augmented(final int[] chordAugmented) {
        this.chordAugmented = chordAugmented;
    }

    public final void setChord_diminished(final int[] chordDiminished) {
        this.chordDiminished = chordDiminished;
    }

    public final void setChord_major(final int[] chordMajor) {
        this.chordMajor = chordMajor;
    }

    public final void setChord_major7th(final int[] chordMajor7th) {
        this.chordMajor7th = chordMajor7th;
    }

    public final void setChord_minor(final int[] chordMinor) {
        this.chordMinor = chordMinor;
    }

    public final void setChord_minor7th(final int[] chordMinor7th) {
        this.chordMinor7th = chordMinor7th;
    }

    public final void setChord_suspended2nds(final int[] chordSuspended2nds) {
        this.chordSuspended2nds = chordSuspended2nds;
    }

    public final void setChord_suspended4ths(final int[] chordSuspended4ths) {
        this.chordSuspended4ths = chordSuspended4ths;
    }

    public final void setClickDelay(final int clickDelay) {
        this.clickDelay = clickDelay;
    }

    public final void setClickDuration(final int clickDuration) {
        this.clickDuration = clickDuration;
    }

    public final void setClickScale(final float clickScale) {
        this.clickScale = clickScale;
    }

    public final void setConnectFramer(final ConnectFramer connectFramer) {
        this.connectFramer = connectFramer;
    }

    public final void setCoupleroff(final ImageView couplerOff) {
        this.couplerOff = couplerOff;
    }

    public final void setCoupleron(final ImageView couplerOn) {
        this.couplerOn = couplerOn;
    }

    public final void setCouplertext(final ImageView couplerText) {
        this.couplerText = couplerText;
    }

    /**
     * Swaps the device reference only. The previous device stays open unless other code closes it.
     */
    public final void setCurrentOpenDevice(final MidiDevice currentOpenDevice) {
        this.currentOpenDevice = currentOpenDevice;
    }

    public final void setDecayknob(final KnobView decayKnob) {
        this.decayKnob = decayKnob;
    }

    public final void setDeviceCallBack(final MidiManager.DeviceCallback deviceCallBack) {
        this.deviceCallBack = deviceCallBack;
    }

    public final void setDevicePortConnectedAtTime(final long devicePortConnectedAtTime) {
        this.devicePortConnectedAtTime = devicePortConnectedAtTime;
    }

    public final void setDevicePortInfos(final ArrayList<DevicePortInfo> devicePortInfos) {
        this.devicePortInfos = devicePortInfos;
    }

    /**
     * Takes any int, including negatives or values past the end of devicePortInfos; no bounds
     * check is made here.
     */
    public final void setDevicePortSelectedIndex(final int devicePortSelectedIndex) {
        this.devicePortSelectedIndex = devicePortSelectedIndex;
    }

    public final void setDroneStackOut(final LinearLayout droneStackOut) {
        this.droneStackOut = droneStackOut;
    }

    public final void setFillpoolIndex(final int fillpoolIndex) {
        this.fillpoolIndex = fillpoolIndex;
    }

    public final void setFirstSharp(final boolean firstSharp) {
        this.firstSharp = firstSharp;
    }

    public final void setGuideBackPress(final AppClock guideBackPress) {
        this.guideBackPress = guideBackPress;
    }

    public final void setGuideCancel(final GuideIcon guideCancel) {
        this.guideCancel = guideCancel;
    }

    public final void setGuideLayout(final RelativeLayout guideLayout) {
        this.guideLayout = guideLayout;
    }

    public final void setGuideStart(final GuideIcon guideStart) {
        this.guideStart = guideStart;
    }

    public final void setGuideTextBoxBmp(final BitmapHolder guideTextBoxBmp) {
        this.guideTextBoxBmp = guideTextBoxBmp;
    }

    public final void setGuideinfoTextColor(final int guideInfoTextColor) {
        this.guideInfoTextColor = guideInfoTextColor;
    }

    public final void setGuideinfoTextSize(final float guideInfoTextSize) {
        this.guideInfoTextSize = guideInfoTextSize;
    }

    public final void setGuideinfopaddingX(final int guideInfoPaddingX) {
        this.guideInfoPaddingX = guideInfoPaddingX;
    }

    public final void setGuideinfopaddingY(final int guideInfoPaddingY) {
        this.guideInfoPaddingY = guideInfoPaddingY;
    }

    /**
     * Overwrites the count rather than adding to it, so callers that count touches must read,
     * increment and store the value themselves.
     */
    public final void setGuideouttouchcount(final int guideOutTouchCount) {
        this.guideOutTouchCount = guideOutTouchCount;
    }

    public final void setHandClick(final ImageView handClick) {
        this.handClick = handClick;
    }

    public final void setHandClickLP(final RelativeLayout.LayoutParams handClickLP) {
        this.handClickLP = handClickLP;
    }

    public final void setHandClickRoundBmp(final BitmapHolder handClickRoundBmp) {
        this.handClickRoundBmp = handClickRoundBmp;
    }

    public final void setHandClickRoundKeysLayoutAnim(final ImageView handClickRoundKeysLayoutAnim) {
        this.handClickRoundKeysLayoutAnim = handClickRoundKeysLayoutAnim;
    }

    public final void setHandClickRoundLP(final RelativeLayout.LayoutParams handClickRoundLP) {
        this.handClickRoundLP = handClickRoundLP;
    }

    public final void setHandClickRoundScrollBarAnim(final ImageView handClickRoundScrollBarAnim) {
        this.handClickRoundScrollBarAnim = handClickRoundScrollBarAnim;
    }

    public final void setHandLeftOffset(final int handLeftOffset) {
        this.handLeftOffset = handLeftOffset;
    }

    public final void setHandTopOffset(final int handTopOffset) {
        this.handTopOffset = handTopOffset;
    }

    public final void setHandlerMain(final Handler handlerMain) {
        this.handlerMain = handlerMain;
    }

    public final void setObrelix(final Obrelix obrelix) {
        this.obrelix = obrelix;
    }

    public final void setHbg(final ImageView hbg) {
        this.hbg = hbg;
    }

    public final void setHbgbig(final ImageView hbgBig) {
        this.hbgBig = hbgBig;
    }

    public final void setHideInUiAds(final boolean hideInUiAds) {
        this.hideInUiAds = hideInUiAds;
    }

    public final void setHideSideAd(final TextView hideSideAd) {
        this.hideSideAd = hideSideAd;
    }

    public final void setHighshelfknob(final KnobView highshelfKnob) {
        this.highshelfKnob = highshelfKnob;
    }

    public final void setHmBox(final RelativeLayout hmBox) {
        this.hmBox = hmBox;
    }

    public final void setHres(final HarmoniumRes hres) {
        this.hres = hres;
    }

    public final void setIdecodethread(final DecodeThread idecodethread) {
        this.idecodethread = idecodethread;
    }

    public final void setInfoBubble(final TextView infoBubble) {
        this.infoBubble = infoBubble;
    }

    public final void setInstLayout(final RelativeLayout instLayout) {
        this.instLayout = instLayout;
    }

    public final void setInstStrip(final LinearLayout instStrip) {
        this.instStrip = instStrip;
    }

    public final void setInstruments(final ArrayList<Instrument> instruments) {
        this.instruments = instruments;
    }

    public final void setKeysCenter(final float keysCenter) {
        this.keysCenter = keysCenter;
    }

    public final void setKeysDragX(final HashMap<Integer, Float> keysDragX) {
        this.keysDragX = keysDragX;
    }

    /**
     * Writes guideLayout2, so a layout passed here is not placed in guideLayout, which
     * setGuideLayout sets.
     */
    public final void setKeysLayout(final RelativeLayout guideLayout2) {
        this.guideLayout2 = guideLayout2;
    }

    /**
     * Stores the end coordinate. Nothing compares it with keysLayoutGuideStartX, so start may
     * exceed end.
     */
    public final void setKeysLayoutGuide_endX(final int keysLayoutGuideEndX) {
        this.keysLayoutGuideEndX = keysLayoutGuideEndX;
    }

    /**
     * Writes dragHintShown. The flag is named for the drag hint, though the setter name speaks of
     * a repeated animation.
     */
    public final void setKeysLayoutGuide_repeatAnim(final boolean dragHintShown)
    {
        this.dragHintShown = dragHintShown;
    }

    public final void setKeysLayoutGuide_startX(final int keysLayoutGuideStartX) {
        this.keysLayoutGuideStartX = keysLayoutGuideStartX;
    }

    /**
     * Storing a new Runnable here does not remove an older one already posted to a Handler.
     */
    public final void setKeysLayoutUpRunnable(final Runnable keysLayoutUpRunnable) {
        this.keysLayoutUpRunnable = keysLayoutUpRunnable;
    }

    public final void setKeysLeft(final int keysLeft) {
        this.keysLeft = keysLeft;
    }

    public final void setKeysMoved(final boolean keysMoved) {
        this.keysMoved = keysMoved;
    }

    public final void setKeysScaleNum(final int keysScaleNum) {
        this.keysScaleNum = keysScaleNum;
    }

    public final void setKeysWidth(final int keysWidth) {
        this.keysWidth = keysWidth;
    }

    public final void setKeysareawidth(final int keysAreaWidth) {
        this.keysAreaWidth = keysAreaWidth;
    }

    /**
     * Writes keysScrollOffset as a float with no clamp to scrollMin or scrollMax.
     */
    public final void setKeyscrolloffset(final float keysScrollOffset) {
        this.keysScrollOffset = keysScrollOffset;
    }

    /**
     * Writes scrollMax; the max-margin name maps onto this scroll limit.
     */
    public final void setKeysmaxmargin(final int scrollMax) {
        this.scrollMax = scrollMax;
    }

    /**
     * Writes scrollMin; the min-margin name maps onto this scroll limit.
     */
    public final void setKeysminmargin(final int scrollMin) {
        this.scrollMin = scrollMin;
    }

    public final void setKeysscrollbar(final RelativeLayout keysScrollbar) {
        this.keysScrollbar = keysScrollbar;
    }

    /**
     * Writes keysScrollAvailableWidth, not a field named for the scroll bar width.
     */
    public final void setKeysscrollbarwidth(final int keysScrollAvailableWidth) {
        this.keysScrollAvailableWidth = keysScrollAvailableWidth;
    }

    public final void setKeysscrollthumb(final ImageView keysScrollThumb) {
        this.keysScrollThumb = keysScrollThumb;
    }

    public final void setKeysscrolltrack(final LinearLayout keysScrollTrack) {
        this.keysScrollTrack = keysScrollTrack;
    }

    /**
     * Writes controlRow, the field behind the side-one layout.
     */
    public final void setKeysside1(final LinearLayout controlRow) {
        this.controlRow = controlRow;
    }

    public final void setKeysside2(final RelativeLayout keysSide2) {
        this.keysSide2 = keysSide2;
    }

    /**
     * Writes keysSideOffset from the side-width value.
     */
    public final void setKeyssidewidth(final int keysSideOffset) {
        this.keysSideOffset = keysSideOffset;
    }

    public final void setLastAdType(final int lastAdType) {
        this.lastAdType = lastAdType;
    }

    public final void setLastModesV(final View lastModesV) {
        this.lastModesV = lastModesV;
    }

    public final void setLastQueryTime(final long lastQueryTime) {
        this.lastQueryTime = lastQueryTime;
    }

    public final void setLastScaleChange(final int lastScaleChange) {
        this.lastScaleChange = lastScaleChange;
    }

    public final void setLastSharp(final boolean lastSharp) {
        this.lastSharp = lastSharp;
    }

    public final void setMainLayout(final RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    /**
     * Stores the caller's array by reference into majorScaleIndexes, so later edits to that array
     * are visible here.
     */
    public final void setMajorscaleindexs(final int[] majorScaleIndexes) {
        this.majorScaleIndexes = majorScaleIndexes;
    }

    public final void setMenuAreaWidth(final int menuAreaWidth) {
        this.menuAreaWidth = menuAreaWidth;
    }

    public final void setMenuBtns2Line(final LinearLayout menuBtns2Line) {
        this.menuBtns2Line = menuBtns2Line;
    }

    public final void setMenuBtnsLine(final LinearLayout menuBtnsLine) {
        this.menuBtnsLine = menuBtnsLine;
    }

    public final void setMenuLayout(final RelativeLayout menuLayout) {
        this.menuLayout = menuLayout;
    }

    public final void setMenuLayoutShadow(final ImageView menuLayoutShadow) {
        this.menuLayoutShadow = menuLayoutShadow;
    }

    /**
     * Changes only the flag. No view is shown, hidden or animated, so callers must keep menuOpen
     * in step with the menu's actual state themselves.
     */
    public final void setMenuOpen(final boolean menuOpen) {
        this.menuOpen = menuOpen;
    }

    public final void setMenuSv(final ScrollView menuSv) {
        this.menuSv = menuSv;
    }

    public final void setMenuSvLayout(final LinearLayout menuSvLayout) {
        this.menuSvLayout = menuSvLayout;
    }

    public final void setMenuVerline1LP(final LinearLayout.LayoutParams menu_verline1) {
        this.menu_verline1 = menu_verline1;
    }

    public final void setMenuVerline2LP(final LinearLayout.LayoutParams menu_verline2) {
        this.menu_verline2 = menu_verline2;
    }

    public final void setMenuWidth(final int menuWidth) {
        this.menuWidth = menuWidth;
    }

    /**
     * Writes bottomLayout2, so the header layout is reachable through that field name.
     */
    public final void setMenuheader(final LinearLayout bottomLayout2) {
        this.bottomLayout2 = bottomLayout2;
    }

    public final void setMenuheadtxtLP(final LinearLayout.LayoutParams menuheadtxt) {
        this.menuheadtxt = menuheadtxt;
    }

    public final void setMenuimgbtnLP(final LinearLayout.LayoutParams menuimgbtn) {
        this.menuimgbtn = menuimgbtn;
    }

    public final void setMenuknob1LP(final LinearLayout.LayoutParams menu_knob1) {
        this.menu_knob1 = menu_knob1;
    }

    public final void setMenuknob2LP(final LinearLayout.LayoutParams menu_knob2) {
        this.menu_knob2 = menu_knob2;
    }

    public final void setMenuline1LP(final LinearLayout.LayoutParams menu_line1) {
        this.menu_line1 = menu_line1;
    }

    public final void setMenuline2LP(final LinearLayout.LayoutParams menu_line2) {
        this.menu_line2 = menu_line2;
    }

    public final void setMenusecline1LP(final LinearLayout.LayoutParams menu_secline1) {
        this.menu_secline1 = menu_secline1;
    }

    public final void setMenusecline2LP(final LinearLayout.LayoutParams menu_secline2) {
        this.menu_secline2 = menu_secline2;
    }

    public final void setMetall1(final ImageView metall1) {
        this.metall1 = metall1;
    }

    public final void setMetall2(final ImageView metall2) {
        this.metall2 = metall2;
    }

    public final void setMetroLayout(final RelativeLayout metroLayout) {
        this.metroLayout = metroLayout;
    }

    public final void setMetroStrip(final LinearLayout metroStrip) {
        this.metroStrip = metroStrip;
    }

    public final void setMfknob(final KnobView mfKnob) {
        this.mfKnob = mfKnob;
    }

    /**
     * Writes the MenuHeading into the field named bitmap.
     */
    public final void setMhead_mv(final MenuHeading bitmap) {
        this.bitmap = bitmap;
    }

    public final void setMidiDeviceSelect(final MenuHeading midiDeviceSelect) {
        this.midiDeviceSelect = midiDeviceSelect;
    }

    public final void setMidiKLayout(final LinearLayout midiKLayout) {
        this.midiKLayout = midiKLayout;
    }

    /**
     * Accepts any int, negative shifts included. No clamp is applied here, so range limits on the
     * shift depend on the code that uses it.
     */
    public final void setMidiKeyShift(final int midiKeyShift) {
        this.midiKeyShift = midiKeyShift;
    }

    /**
     * Stores the heading used for the key shift button. Like every setter here, it does not
     * refresh the button's text to match midiKeyShift.
     */
    public final void setMidiKeyShiftBtn(final MenuHeading midiKeyShiftBtn) {
        this.midiKeyShiftBtn = midiKeyShiftBtn;
    }
}
