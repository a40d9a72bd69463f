package obrelix.music.gameg.real.harmoniumfree;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import midi.MessageReceiver;
import app.ui.Countdown;
import app.ui.DialogBuilder;
import app.ui.NinePatchBuilder;
import app.ui.ResourceIds;
import app.ui.RotatableImageView;
import app.ui.SmallResourceIds;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    LinearLayout contentLayout;
    RelativeLayout keyboardView;
    LinearLayout bottomRow;

    ImageView arrowView;
    ImageView cursorView;
    LockToggleView gridState;
    RelativeLayout guideOverlay;
    Handler handler2 = new Handler();

    // Guide behavior
    int dragOffsetX;
    int dragOffsetY;
    RelativeLayout.LayoutParams dragParams;
    Countdown backPressHandler;
    PressableLabel startButton;
    PressableLabel cancelButton;

    // Guide Image references
    KeyBitmapHolder cursorBitmap;
    KeyBitmapHolder backgroundHolder;

    // MIDI hardware
    Handler handler = new Handler();
    int octave = 4;
    int currentKey = 0;
    long lastConnectTime = 0L;
    boolean announceConnect = true;
    boolean deviceReady = false;
    ArrayList devices = new ArrayList();
    MidiDevice openDevice = null;
    MidiManager midiManager;
    MessageReceiver midiReceiver;

    float keyScale = 0.9f;
    int keyOffset = 0;
    boolean needsScrollReset = false;
    boolean hasLeftOverflow = false;
    boolean hasRightOverflow = false;

    int lastKey;
    int screenWidth;
    int screenHeight;
    RotatableImageView bassTrebleSlider;
    float touchStartX;
    float touchStartY;
    int[] noteKeyMap;
    int[] blockedKeysB;
    RelativeLayout rootLayout;
    ImageView backgroundView;
    PressImageView leftButton;
    PressImageView lowerKeyButton;
    PressImageView fmToggleButton;
    TextView percentText;
    TextView hintText;
    RelativeLayout.LayoutParams bottomParams;
    SAI appContext;
    Context appContext2;
    int contentHeight;

    ArrayList pendingTasks;

    private boolean stateFlag;

    private void showQuitDialog()
    {
        boolean showInt = tryShowInterstitial(true, false);

        if (showInt) Countdown.start(850);

        ExitAction exitAct = new ExitAction(this);

        ConfirmDialog confDl = new ConfirmDialog().setCallback(exitAct);

        confDl.setMessage(getResources().getString(SmallResourceIds.quitPrompt) + " Obrelix?");

        if (showInt)
        {
            // With an interstitial shown, the dialog appears 1350 ms later instead of over the ad.
            Runnable rb = new ParamRunnable()
            {
                public void run()
                {
                    ConfirmDialog confDl = (ConfirmDialog) value;
                    confDl.show2();
                }
            }.setValue(confDl);

            handler2.postDelayed(rb, 1350);
        }
        else confDl.show2();
    }

    private void closeMidiDevice()
    {
        // android.media.midi exists only from API 23, so below that only the flags are reset.
        if (Build.VERSION.SDK_INT >= 23)
        {
            try
            {
                if (openDevice != null) openDevice.close();
                openDevice = null;
            }
            catch (Exception e){}
        }

        deviceReady = false;
        setKeepScreenOn(false);
    }

    private boolean isStartAllowed()
    {
        return showInterstitialIfDue(true);
    }

    private void showGuide()
    {
        // Debounce: do not create multiple guides
        if (cursorView != null) return;

        Resources r = getResources();

        KeyBitmapHolder b1 = new KeyBitmapHolder(r, ResourceIds.startNormal);
        KeyBitmapHolder b2 = new KeyBitmapHolder(r, ResourceIds.startPressed);
        KeyBitmapHolder b3 = new KeyBitmapHolder(r, ResourceIds.cancelFrame);

        BitmapDrawable d1 = new BitmapDrawable(r, b1.getBitmap());
        BitmapDrawable d2 = new BitmapDrawable(r, b2.getBitmap());

        NinePatchBuilder npb2 = new NinePatchBuilder(r, b3.getBitmap());

        npb2.addCenteredStretchX(1);
        npb2.addCenteredStretchY(1);

        NinePatchDrawable md2 = npb2.toDrawable();

        guideOverlay = new RelativeLayout(this);
        // An alpha of 180 out of 255 leaves the keyboard faintly visible behind the guide.
        guideOverlay.setBackgroundColor(Color.argb(180, 0, 0, 0));

        float f = SAI.volumeScale;
        int px0 = (int) (50 * f);
        int px1 = (int) (20 * f);

        startButton = new PressableLabel(this, "Start", Color.WHITE, Color.BLACK, d1, d2);
        cancelButton = new PressableLabel(this, r.getString(android.R.string.cancel), Color.rgb(180, 180, 180), Color.WHITE, md2, md2);

        cancelButton.setPadding(px0, px1, px0, px1);

        TextView textView = new TextView(this);

        textView.setTextColor(Color.WHITE);
        textView.setText("Quick Start Guide");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.volumeScale * 65);

        startButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.volumeScale * 60);
        cancelButton.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.volumeScale * 45);

        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(textView, WRAP_CONTENT, WRAP_CONTENT);

        int px = (int) (30 * SAI.volumeScale);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.topMargin = px;

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params2.topMargin = px;

        linearLayout.addView(startButton, params);
        linearLayout.addView(cancelButton, params2);

        // Split line at 42% of screen height: the pointer's bottom edge rests on it and the
        // buttons start 30 scaled px below it. For a height of 1000 it is 420, and with a scale of
        // 1 the buttons start at 450.
        int f2 = (int) ((float) 0.42 * screenHeight);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);

        params3.topMargin = (int) (f2 + (SAI.volumeScale * 30));

        guideOverlay.addView(linearLayout, params3);
        rootLayout.addView(guideOverlay, screenWidth, MATCH_PARENT);
        cursorView = new ImageView(this);

        KeyBitmapHolder b4 = new KeyBitmapHolder(r, ResourceIds.guidePointer);

        cursorView.setImageBitmap(b4.getBitmap());

        // Offsets are 32% of the pointer width and 4% of its height: a 100x200 bitmap gives 32 and
        // 8.
        dragOffsetX = (int) Math.round(b4.bitmap.getWidth() * 0.32);
        dragOffsetY = (int) Math.round(b4.bitmap.getHeight() * 0.04);

        dragParams = new RelativeLayout.LayoutParams(b4.bitmap.getWidth(), b4.bitmap.getHeight());

        dragParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dragParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        dragParams.leftMargin = (screenWidth - b4.bitmap.getWidth()) / 2;
        dragParams.topMargin = f2 - b4.bitmap.getHeight();

        rootLayout.addView(cursorView, dragParams);

        cursorBitmap = new KeyBitmapHolder(r, ResourceIds.guideCursor);
        // The return value is discarded; the call is only made on the holder here.
        cursorBitmap.getBitmap();

        backgroundHolder = new KeyBitmapHolder(r, ResourceIds.guideBackground);
        backgroundHolder.getBitmap();

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

        anim.setDuration(500);
        guideOverlay.startAnimation(anim);

        // Every branch returns true so the gesture stays with this view and ACTION_UP is delivered
        // after ACTION_DOWN.
        startButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        startButton.setPress(true);
                        break;

                    case MotionEvent.ACTION_UP:

                        // A release outside the button only clears the press state.
                        if (SAI.isTouchInside(v, event))
                        {
                            // Taken out of pendingTasks so the fade-out in backPressHandler cannot
                            // run after this one.
                            pendingTasks.remove(backPressHandler);

                            SharedPreferences.Editor editor = SAI.prefs.edit();

                            // commit writes synchronously, so "sg" is stored before the guide
                            // fades.
                            editor.putBoolean("sg", true);
                            editor.commit();

                            startGuideLock();

                            AlphaAnimation anim = new AlphaAnimation(1, 0);

                            anim.setDuration(500);
                            anim.setAnimationListener(new SAI.AnimationAdapter()
                            {
                                @Override
                                public void onAnimationEnd(android.view.animation.Animation animation)
                                {
                                    // Removal is posted so the view is not removed from inside its
                                    // own animation callback.
                                    handler2.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            rootLayout.removeView(guideOverlay);
                                        }
                                    });
                                }
                            });

                            guideOverlay.startAnimation(anim);
                        }

                        // Fall through: release the press as on ACTION_CANCEL
                    case MotionEvent.ACTION_CANCEL:
                        startButton.setPress(false);
                        break;
                }

                return true;
            }
        });

        cancelButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        cancelButton.setPress(true);
                        break;

                    case MotionEvent.ACTION_UP:

                        if (SAI.isTouchInside(v, event))
                        {
                            processPending();
                        }

                    // Falls through from ACTION_UP, as for the start button, so the press is
                    // always released.
                    case MotionEvent.ACTION_CANCEL:
                        cancelButton.setPress(false);
                        break;
                }

                return true;
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Absorb all touches
                return true;
            }
        };

        // The overlay consumes every touch so the keys underneath do not react while the guide is
        // shown.
        guideOverlay.setOnTouchListener(touchListener);

        // Fades out both the overlay and the pointer, clears cursorView so showGuide can run
        // again, and marks the guide as seen.
        Countdown r2 = new Countdown()
        {
            @Override
            public boolean isFinished()
            {
                AlphaAnimation anim = new AlphaAnimation(1, 0);

                anim.setDuration(500);
                anim.setAnimationListener(new SAI.AnimationAdapter()
                {
                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation)
                    {
                        handler2.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rootLayout.removeView(guideOverlay);
                                rootLayout.removeView(cursorView);

                                cursorView = null;

                                SharedPreferences.Editor editor = SAI.prefs.edit();

                                editor.putBoolean("sg", Boolean.valueOf(true));
                                editor.commit();
                            }
                        });
                    }
                });

                guideOverlay.startAnimation(anim);

                // The 500 ms matches the fade duration.
                Countdown.start(500);

                return true;
            }
        };

        // Kept in backPressHandler so the start button can take this exact entry out of
        // pendingTasks again.
        backPressHandler = r2;
        pendingTasks.add(r2);

    }

    private void openSelectedDevice()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            final MidiDeviceEntry d = (MidiDeviceEntry) devices.get(currentKey);

            // Disconnect before opening the new device
            closeMidiDevice();

            midiManager.openDevice(d.device, new MidiManager.OnDeviceOpenedListener()
            {
                // Runs on the thread of handler, and reads devices.get(currentKey) again at that
                // point, so it opens the port of whatever entry is selected when the open
                // completes.
                @Override
                public void onDeviceOpened(MidiDevice md)
                {
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        final MidiDeviceEntry d = (MidiDeviceEntry) devices.get(currentKey);

                        // Check if failed
                        if (md == null || d == null) return;

                        MidiOutputPort p1 = md.openOutputPort(d.port.getPortNumber());

                        p1.connect(midiReceiver);

                        openDevice = md;
                        lastConnectTime = System.currentTimeMillis();

                        // When announcing, every key in gridState is marked released so no key
                        // from before the switch stays held.
                        if (announceConnect)
                        {
                            showMessage(d.name + " Connected", true);

                            // Release all keys
                            for (int i = 0; i < gridState.keysDown.length; i++)
                            {
                                gridState.keysDown[i] = false;
                            }
                        }

                        deviceReady = true;

                        // Reset to the default
                        announceConnect = true;

                        setKeepScreenOn(true);
                    }
                }
            }, handler);
        }
    }

    private void chooseMidiDevice()
    {
        // Nothing happens below API 23 or with no devices.
        if (Build.VERSION.SDK_INT >= 23 && devices.size() > 0)
        {
            DialogBuilder b;
            int index;

            // A single device is opened at once without a chooser.
            if (devices.size() == 1)
            {
                currentKey = 0;
                openSelectedDevice();
            }
            else
            {
                b = new DialogBuilder(appContext2, styles.StyleIds.dialogTheme);

                b.setTitle(SmallResourceIds.midiDeviceTitle);
                getResources();
                int n = devices.size();

                CharSequence[] items = new CharSequence[n];

                for (index = 0; index < n; index++) items[index] = ((MidiDeviceEntry) devices.get(index)).name;

                // Tapping an item only records its index; the device is opened by the OK button.
                b.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int n)
                    {
                        currentKey = n;
                    }
                });

                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int w)
                    {
                        openSelectedDevice();
                    }
                });

                b.show();
            }
        }
    }

    /**
     * One selectable entry: the device, the output port to connect, and the name shown in the
     * chooser and in the connect message.
     */
    class MidiDeviceEntry
    {
        MidiDeviceInfo device;
        String name;
        MidiDeviceInfo.PortInfo port;

        public MidiDeviceEntry(String name, MidiDeviceInfo d, MidiDeviceInfo.PortInfo p)
        {
            this.name = name;
            device = d;
            port = p;
        }
    }
}
