package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import app.ui.NinePatchBuilder;
import app.ui.PowerInOutInterpolator;
import app.ui.PowerOutInterpolator;

/**
 * Activity that also receives billing purchase updates. The hint methods here play a scripted
 * demonstration: they move a cursor image and send synthetic touch events to the real controls.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Used as the Context for every view created during the hints.
     */
    static ObrelixActivity instance;
    KeyBitmapHolder anchorHolder;
    /**
     * Margins that place cursorView. Each step rewrites them once the cursor arrives, then calls
     * cursorView.requestLayout().
     */
    RelativeLayout.LayoutParams dragParams;
    KeyBitmapHolder cursorBitmap;
    KeyBitmapHolder backgroundHolder;
    /**
     * Offset from the cursor's top-left corner to the point that should land on a target, so
     * margin = target - offset.
     */
    int dragOffsetX;
    int dragOffsetY;
    ImageView arrowLeft;
    int labelPaddingX;
    int labelPaddingY;
    RelativeLayout keyboardLayout;
    int labelTextColor;
    float labelTextSize;
    // Key position where the drag demonstration starts.
    int targetX;
    // Key position where the drag demonstration ends.
    int bottomOffset;
    /**
     * Finger image for the drag demonstration. It is kept in a field because the final step
     * removes it.
     */
    ImageView hintView;
    ImageView guideImageView;
    int hintIndex;
    KeyBitmapHolder logoSprite;
    RelativeLayout rootLayout;
    KeyBitmapHolder shareIconSprite;
    KeyBitmapHolder decorHolder;
    KeyBitmapHolder lockHolder;
    int keyHeight;
    GridState gridState;
    int screenWidth;
    int blackKeyWidth;
    Handler handler2 = new Handler();
    ArrayList blackKeyList;
    boolean touchPending;
    boolean hintsActive;
    boolean menuTriggered;
    int[] keyPositions;
    int[] buttonPositions;
    int[] blockedKeys;
    ImageView cursorView;
    float endScale;
    int bounceDelay;
    int effectDuration;
    // Whether the drag hint is shown once more after the drag demonstration.
    boolean repeatDragHint;
    String instrumentName;
    String pendingLabel;

    /**
     * Moves the cursor onto arrowLeft and taps it with synthetic down and up events. It then shows
     * a tap effect and a label, and continues with animateDragSequence. repeat decides whether
     * that sequence calls back here or moves on to showMenuHint.
     */
    private void showDragHint(final boolean repeat) {
        repeatDragHint = repeat;

        final int[] targetPos = new int[2];
        arrowLeft.getLocationOnScreen(targetPos);
        // The target is arrowLeft's screen position plus half of anchorHolder's bitmap. This is
        // the centre as long as arrowLeft is drawn at that bitmap's size.
        targetPos[0] += anchorHolder.bitmap.getWidth() / 2;
        targetPos[1] += anchorHolder.bitmap.getHeight() / 2;

        // TranslateAnimation deltas are relative to where the cursor is laid out. Its margins plus
        // dragOffset mark its current hotspot, so subtracting them leaves only the distance still
        // to travel.
        Animation anim = new TranslateAnimation(
                0,
                targetPos[0] - dragOffsetX - dragParams.leftMargin,
                0,
                targetPos[1] - dragOffsetY - dragParams.topMargin
        );
        anim.setInterpolator(new PowerInOutInterpolator());
        // The cursor waits 1000 ms, then travels for 500 ms. The label below fades in over the
        // same window.
        anim.setStartOffset(1000);
        anim.setDuration(500);
        anim.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The work is posted to handler2, so adding, removing and restarting views happens
                // after the animation callback returns.
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        // value is the int[] handed through setData and setValue, here targetPos.
                        int[] position = (int[]) (value);

                        final MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(),
                                System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                        // (0, 0) is in arrowLeft's own coordinates, its top-left corner, so the
                        // press lands inside the view.
                        arrowLeft.dispatchTouchEvent(down);

                        // TranslateAnimation leaves the layout unchanged. The margins are moved to
                        // the end point here so the cursor stays there once the animation is gone.
                        dragParams.leftMargin = position[0] - dragOffsetX;
                        dragParams.topMargin = position[1] - dragOffsetY;

                        cursorView.requestLayout();

                        // Add the finger image
                        final ImageView finger = new ImageView(ObrelixActivity.instance);
                        finger.setImageBitmap(cursorBitmap.bitmap);
                        // This local dragParams shadows the field. The field places cursorView,
                        // while this one centres the finger image on position.
                        final RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        dragParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        dragParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        dragParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                        dragParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                        rootLayout.addView(finger, dragParams);

                        // The press lasts bounceDelay ms before the up event.
                        handler2.postDelayed(new ParamRunnable() {
                            @Override
                            public void run() {
                                MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(),
                                        System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                                arrowLeft.dispatchTouchEvent(up);

                                final View finger = (View) (value);

                                // The pivot is the bitmap's centre, so the finger grows to
                                // endScale around its middle while fading to 0 over
                                // effectDuration.
                                final Animation anim1 = new ScaleAnimation(1f, endScale, 1f, endScale, cursorBitmap.bitmap.getWidth() / 2, cursorBitmap.bitmap.getHeight() / 2);
                                anim1.setDuration(effectDuration);
                                anim1.setInterpolator(new PowerOutInterpolator());
                                final Animation anim2 = new AlphaAnimation(1f, 0f);
                                anim2.setDuration(effectDuration);
                                anim2.setInterpolator(new PowerOutInterpolator());

                                // false lets each child keep its own PowerOutInterpolator.
                                AnimationSet anim = new AnimationSet(false);
                                anim.addAnimation(anim1);
                                anim.addAnimation(anim2);
                                anim.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation1) {
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                final View finger = (View) (value);
                                                rootLayout.removeView(finger);

                                                animateDragSequence();
                                            }
                                        }.setValue(data));
                                    }
                                }.setData(finger));

                                finger.startAnimation(anim);
                            }
                        }.setValue(finger), bounceDelay);
                    }
                }.setValue(data));
            }
        }.setData(targetPos));

        cursorView.startAnimation(anim);

        TextView info = new TextView(ObrelixActivity.instance);

        // The text reflects gridState.locked when the hint starts and is not updated later.
        info.setText("Drag Keys With Finger\n" + (gridState.locked ? "(Locked)" : "(Unlocked)"));
        NinePatchDrawable infoDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();

        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        info.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Measuring before layout supplies the size needed to centre the label on the target
        // horizontally. It also lets the label's bottom edge sit SAI.volumeScale * 100 px above
        // the target.
        info.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        info.setTextColor(labelTextColor);
        SAI.applyBackground(info, infoDrawable);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = targetPos[0] - info.getMeasuredWidth() / 2;
        params.topMargin = targetPos[1] - info.getMeasuredHeight() - (int) (SAI.volumeScale * 100);

        rootLayout.addView(info, params);

        // Timeline: invisible for the first 1000 ms, fully shown from 1500 to 5500 ms, gone at
        // 6000 ms.
        Animation ani1 = new AlphaAnimation(0, 1);
        Animation ani2 = new AlphaAnimation(1, 0);
        ani1.setStartOffset(1000);
        ani1.setDuration(500);
        ani2.setStartOffset(5500);
        ani2.setDuration(500);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(ani1);
        set.addAnimation(ani2);
        // Each call removes its own label once both fades finish.
        set.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        final View info = (View) (value);
                        rootLayout.removeView(info);
                    }
                }.setValue(data));
            }
        }.setData(info));

        info.startAnimation(set);
    }

    private void animateDragSequence() {
        final int[] startPos = new int[2];
        RelativeLayout.LayoutParams lpSubA =
                (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        for (int f = 0; f < blackKeyList.size(); f++) {
            // Finds the first black key whose left edge lies to the right of the keyboard's
            // visible left edge, then uses the key after it. The keyboard is scrolled by a
            // negative leftMargin. A key must follow the match or get(f + 1) throws. If no key
            // matches, targetX keeps its previous value.
            if (((RelativeLayout.LayoutParams) (((KeyView)blackKeyList.get(f)).getLayoutParams())).leftMargin
                    > -lpSubA.leftMargin) {
                // Converts that key's centre to rootLayout x. Example: keyboard leftMargin -300,
                // key leftMargin 420 and blackKeyWidth 40 give 420 - 300 + 20 = 140.
                targetX = ((RelativeLayout.LayoutParams) (((KeyView)blackKeyList.get(f + 1)).getLayoutParams())).leftMargin
                        + lpSubA.leftMargin + blackKeyWidth / 2;
                break;
            }
        }

        // The drag covers half the screen width. With screenWidth 1080 and targetX 140 it ends at
        // 680.
        bottomOffset = targetX + (int) (screenWidth * 0.5);

        startPos[0] = targetX;
        // Presses 45% of the way down a key, measured from the keyboard's top.
        startPos[1] = (int) (lpSubA.topMargin + keyHeight * 0.45);

        Animation ani = new TranslateAnimation(
                0,
                startPos[0] - dragOffsetX - dragParams.leftMargin,
                0,
                startPos[1] - dragOffsetY - dragParams.topMargin
        );
        ani.setInterpolator(new PowerInOutInterpolator());
        ani.setStartOffset(1000);
        ani.setDuration(500);
        ani.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        // position is startPos.
                        int[] position = (int[]) (value);

                        // Press
                        RelativeLayout.LayoutParams lpSub =
                                (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                        // x undoes the keyboard's leftMargin, turning a rootLayout x into
                        // keyboardLayout's own x. A y of 1 lands just inside its top edge. The
                        // margin is read at each event, not cached.
                        final MotionEvent down = MotionEvent.obtain(
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                MotionEvent.ACTION_DOWN,
                                -lpSub.leftMargin + targetX,
                                1,
                                0
                        );
                        keyboardLayout.dispatchTouchEvent(down);

                        dragParams.leftMargin = position[0] - dragOffsetX;
                        dragParams.topMargin = position[1] - dragOffsetY;

                        cursorView.requestLayout();

                        handler2.post(new ParamRunnable() {
                            @Override
                            public void run() {
                                int[] position = (int[]) (value);

                                // Drag to the end of the keyboard
                                hintView = new ImageView(ObrelixActivity.instance);
                                hintView.setImageBitmap(cursorBitmap.bitmap);
                                final RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                dragParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                dragParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                dragParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                                dragParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                                rootLayout.addView(hintView, dragParams);

                                // applyTransformation runs on every frame, so it also feeds
                                // ACTION_MOVE events to the keyboard in step with the cursor.
                                // interpolatedTime 0 maps to targetX and 1 maps to bottomOffset.
                                Animation ani2 = new TranslateAnimation(0, bottomOffset - targetX, 0, 0) {
                                    @Override
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        super.applyTransformation(interpolatedTime, t);

                                        RelativeLayout.LayoutParams lpSub =
                                                (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                                        MotionEvent move = MotionEvent.obtain(
                                                System.currentTimeMillis(),
                                                System.currentTimeMillis(),
                                                MotionEvent.ACTION_MOVE,
                                                -lpSub.leftMargin + targetX +
                                                        (bottomOffset - targetX) * interpolatedTime,
                                                1,
                                                0
                                        );
                                        keyboardLayout.dispatchTouchEvent(move);
                                    }
                                };

                                // ani3 carries the finger image over the same distance without
                                // sending events. Its duration is copied from ani2 and both start
                                // together, so the two images stay aligned.
                                Animation ani3 = new TranslateAnimation(0, bottomOffset - targetX, 0, 0);
                                // ani3 takes its duration from this value.
                                ani2.setDuration(1000);
                                ani3.setDuration(ani2.getDuration());
                                cursorView.startAnimation(ani2);
                                hintView.startAnimation(ani3);
                                // Only the cursor animation's end drives the next step; ani3 has
                                // no listener.
                                ani2.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Drag back to the starting point of the keyboard
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                // Runs the same distance in reverse, from
                                                // bottomOffset - targetX back to 0. The events use 1
                                                // - interpolatedTime to match.
                                                Animation ani2 = new TranslateAnimation(bottomOffset - targetX, 0, 0, 0) {
                                                    @Override
                                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                        super.applyTransformation(interpolatedTime, t);

                                                        RelativeLayout.LayoutParams lpSub =
                                                                (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                                                        MotionEvent move = MotionEvent.obtain(
                                                                System.currentTimeMillis(),
                                                                System.currentTimeMillis(),
                                                                MotionEvent.ACTION_MOVE,
                                                                -lpSub.leftMargin + targetX +
                                                                        (bottomOffset - targetX) * (1 - interpolatedTime),
                                                                1,
                                                                0
                                                        );
                                                        keyboardLayout.dispatchTouchEvent(move);
                                                    }
                                                };
                                                Animation ani3 = new TranslateAnimation(bottomOffset - targetX, 0, 0, 0);
                                                ani2.setDuration(1000);
                                                ani3.setDuration(ani2.getDuration());
                                                cursorView.startAnimation(ani2);
                                                hintView.startAnimation(ani3);
                                                ani2.setAnimationListener(new SAI.AnimationAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // Leave the keyboard
                                                        handler2.post(new ParamRunnable() {
                                                            @Override
                                                            public void run() {
                                                                rootLayout.removeView(hintView);

                                                                RelativeLayout.LayoutParams lpSub =
                                                                        (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                                                                // Released at targetX, where the drag began and
                                                                // where the reverse run ends.
                                                                final MotionEvent up = MotionEvent.obtain(
                                                                        System.currentTimeMillis(),
                                                                        System.currentTimeMillis(),
                                                                        MotionEvent.ACTION_UP,
                                                                        -lpSub.leftMargin + targetX,
                                                                        1.0f,
                                                                        0
                                                                );
                                                                keyboardLayout.dispatchTouchEvent(up);
                                                                // The repeat round calls showDragHint(false), so a
                                                                // true flag yields exactly one extra round before
                                                                // the menu hint.
                                                                if (repeatDragHint) {
                                                                    showDragHint(false);
                                                                } else {
                                                                    showMenuHint();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                        }.setValue(data));
                                    }
                                });
                            }
                        }.setValue(position));
                    }
                }.setValue(data));
            }
        }.setData(startPos));

        cursorView.startAnimation(ani);
    }

    /**
     * If touchPending is set, the menu demonstration is skipped and showTooltips still runs after
     * 1000 ms. Otherwise the cursor taps guideImageView under a "Menu" label first.
     */
    private void showMenuHint() {
        if (!touchPending) {
            final int[] targetPos = new int[2];
            guideImageView.getLocationOnScreen(targetPos);
            // The centre is taken from logoSprite's bitmap size.
            targetPos[0] += logoSprite.bitmap.getWidth() / 2;
            targetPos[1] += logoSprite.bitmap.getHeight() / 2;

            Animation anim = new TranslateAnimation(
                    0,
                    targetPos[0] - dragOffsetX - dragParams.leftMargin,
                    0,
                    targetPos[1] - dragOffsetY - dragParams.topMargin
            );
            anim.setInterpolator(new PowerInOutInterpolator());
            anim.setStartOffset(1000);
            anim.setDuration(500);
            anim.setAnimationListener(new SAI.AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler2.post(new ParamRunnable() {
                        @Override
                        public void run() {
                            int[] position = (int[]) (value);

                            final MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(),
                                    System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                            guideImageView.dispatchTouchEvent(down);

                            dragParams.leftMargin = position[0] - dragOffsetX;
                            dragParams.topMargin = position[1] - dragOffsetY;

                            cursorView.requestLayout();

                            // Add the finger image
                            final ImageView finger = new ImageView(ObrelixActivity.instance);
                            finger.setImageBitmap(cursorBitmap.bitmap);
                            final RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dragParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            dragParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            dragParams.leftMargin = position[0] - cursorBitmap.bitmap.getWidth() / 2;
                            dragParams.topMargin = position[1] - cursorBitmap.bitmap.getHeight() / 2;
                            rootLayout.addView(finger, dragParams);

                            handler2.postDelayed(new ParamRunnable() {
                                @Override
                                public void run() {
                                    MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(),
                                            System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                                    // Set before the up event is dispatched, so whatever handles
                                    // that event already sees it.
                                    menuTriggered = true;
                                    guideImageView.dispatchTouchEvent(up);

                                    final View finger = (View) (value);

                                    final Animation anim1 = new ScaleAnimation(1f, endScale, 1f, endScale, cursorBitmap.bitmap.getWidth() / 2, cursorBitmap.bitmap.getHeight() / 2);
                                    anim1.setDuration(effectDuration);
                                    anim1.setInterpolator(new PowerOutInterpolator());
                                    final Animation anim2 = new AlphaAnimation(1f, 0f);
                                    anim2.setDuration(effectDuration);
                                    anim2.setInterpolator(new PowerOutInterpolator());

                                    AnimationSet anim = new AnimationSet(false);
                                    anim.addAnimation(anim1);
                                    anim.addAnimation(anim2);
                                    anim.setAnimationListener(new SAI.AnimationAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animation animation1) {
                                            handler2.post(new ParamRunnable() {
                                                @Override
                                                public void run() {
                                                    final View finger = (View) (value);
                                                    rootLayout.removeView(finger);

                                                    // After the tap effect, a further 1000 ms pause
                                                    // comes before showTooltips.
                                                    handler2.postDelayed(new ParamRunnable() {
                                                        @Override
                                                        public void run() {
                                                            showTooltips();
                                                        }
                                                    }, 1000);
                                                }
                                            }.setValue(data));
                                        }
                                    }.setData(finger));

                                    finger.startAnimation(anim);
                                }
                            }.setValue(finger), bounceDelay);
                        }
                    }.setValue(data));
                }
            }.setData(targetPos));

            cursorView.startAnimation(anim);

            TextView info = new TextView(ObrelixActivity.instance);

            info.setText("Menu");
            NinePatchDrawable infoDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                    .addCenteredStretchX(1)
                    .addCenteredStretchY(1)
                    .toDrawable();

            info.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            info.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
            info.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            info.setTextColor(labelTextColor);
            SAI.applyBackground(info, infoDrawable);

            // Place it above the menu button
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = targetPos[0] - info.getMeasuredWidth() / 2;
            params.topMargin = targetPos[1] - info.getMeasuredHeight() - (int) (SAI.volumeScale * 100);
            // Keeps the label on screen when the menu button is too close to the top for the label
            // to fit above it.
            if (params.topMargin < 0) {
                params.topMargin = 0;
            }

            rootLayout.addView(info, params);

            Animation ani1 = new AlphaAnimation(0, 1);
            Animation ani2 = new AlphaAnimation(1, 0);
            ani1.setStartOffset(1000);
            ani1.setDuration(500);
            // Shorter than the drag label: fully shown from 1500 to 2000 ms, gone at 2500 ms.
            ani2.setStartOffset(2000);
            ani2.setDuration(500);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(ani1);
            set.addAnimation(ani2);
            set.setAnimationListener(new SAI.AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler2.post(new ParamRunnable() {
                        @Override
                        public void run() {
                            final View info = (View) (value);
                            rootLayout.removeView(info);
                        }
                    }.setValue(data));
                }
            }.setData(info));

            info.startAnimation(set);
        } else {
            handler2.postDelayed(new ParamRunnable() {
                @Override
                public void run() {
                    showTooltips();
                }
            }, 1000);
        }
    }

}
