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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.NinePatchBuilder;
import app.ui.PowerInOutInterpolator;
import app.ui.PowerOutInterpolator;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * The methods shown run scripted hints. Each moves a cursor image over a real control and feeds
 * that control synthetic touch events, so the control reacts as if the user had used it.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Static reference used as the Context for views created inside the hint callbacks, so it must
     * be set before a hint runs.
     */
    static ObrelixActivity instance;

    Handler handler2 = new Handler();

    MainView mainView;
    RelativeLayout rootLayout;

    KeyBitmapHolder keyboardPanel;

    PressImageView fmToggleButton;

    int keyOffset = 0;
    int scrollMin;
    int scrollMax;
    LinearLayout dialogPanel;

    int[] buttonPositions;
    int[] keyPositions;
    int[] keyOffsets;

    /**
     * Layout params of cursorView. The hints rewrite its margins so the cursor stays where a
     * translation leaves it.
     */
    RelativeLayout.LayoutParams dragParams;
    ImageView cursorView;
    ImageView movingIcon;
    /**
     * Offset from the cursor's top-left to its pointing spot. It is subtracted from a target point
     * to get the cursor's margins.
     */
    int dragOffsetX;
    int dragOffsetY;

    KeyBitmapHolder cursorBitmap;

    //SCROLL BAR
    RelativeLayout rowRight;
    int scrollRange;
    KeyBitmapHolder scrollHandleSprite;
    KeyBitmapHolder backgroundHolder;
    /**
     * Handle x within rowRight. It is set at the start of showKeysScrollHint and read by every
     * later leg, so it must not change while that hint runs.
     */
    int scrollOffsetX;

    int bounceDelay;
    int effectDuration;
    float endScale;

    ImageView hintView;
    String titleText;

    int buttonMinColor;

    float labelTextSize;
    int labelPaddingX;
    int labelPaddingY;
    int labelTextColor;

    KeyBitmapHolder hintPanel;
    KeyBitmapHolder extraPanel;
    KeyBitmapHolder overlayPanel;

    // Hint: moves the cursor onto the fullscreen toggle, taps it, then continues with the keys scroll hint.
    private void showFullscreenHint2() {

       final int[] pos = new int[2];
        fmToggleButton.getLocationOnScreen(pos);
        // Moves the target from the button's top-left corner by half the keyboardPanel bitmap
        // size.
        pos[0] +=  keyboardPanel.bitmap.getWidth()/2;
        pos[1] += keyboardPanel.bitmap.getHeight()/2;

        // TranslateAnimation deltas are relative to the cursor's current layout position. For
        // example, target x 500 with dragOffsetX 20 and leftMargin 100 gives dx 380.
        int dx = pos[0] - dragOffsetX - dragParams.leftMargin;
        int dy = (pos[1] - dragOffsetY - dragParams.topMargin);

        final Animation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setInterpolator(new PowerInOutInterpolator());
        // Starts after 1000 ms and lasts 500 ms, so the cursor arrives at 1500 ms, when the label
        // below has fully faded in.
        translateAnimation.setStartOffset(1000);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
               // Posted so the layout changes run after the current draw pass instead of inside
               // the animation callback.
               handler2.post(new ParamRunnable() {
                   @Override
                   public void run() {
                       int[] pos2 = (int[]) value;
                       // Synthetic press at (0,0) on the toggle. The matching ACTION_UP is sent
                       // bounceDelay ms later by dragRunnable, so the press is held for that long.
                       MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                        fmToggleButton.dispatchTouchEvent(event);

                       // A translation is not kept once it ends. The margins are moved to the
                       // target so the cursor does not jump back.
                       dragParams.leftMargin = pos2[0] - dragOffsetX;
                       dragParams.topMargin = pos2[1] - dragOffsetY;
                       cursorView.requestLayout();

                       // Copy of the cursor image centred on the tap point. It grows to endScale
                       // and fades out, marking the tap.
                       final ImageView iconView = new ImageView(instance);
                       iconView.setImageBitmap(cursorBitmap.bitmap);

                       RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                       imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                       imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                       imageParams.leftMargin = pos2[0] - cursorBitmap.bitmap.getWidth() / 2;
                       imageParams.topMargin = pos2[1] - cursorBitmap.bitmap.getHeight() / 2;
                       rootLayout.addView(iconView, imageParams);

                       ParamRunnable dragRunnable = new ParamRunnable() {
                           public void run() {
                               MotionEvent event2 = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                                fmToggleButton.dispatchTouchEvent(event2);
                                View view = (View)value;

                               // The pivot is half the bitmap size, so the copy scales about its
                               // centre.
                               final Animation fsAnimation = new ScaleAnimation(1.0f, endScale, 1.0f, endScale, cursorBitmap.bitmap.getWidth()/2, cursorBitmap.bitmap.getHeight()/2);
                               fsAnimation.setDuration(effectDuration);
                               fsAnimation.setInterpolator(new PowerOutInterpolator());
                               final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                               fadeOut.setDuration(effectDuration);
                               fadeOut.setInterpolator(new PowerOutInterpolator());
                               // With false, each child keeps its own PowerOutInterpolator.
                               AnimationSet animSet = new AnimationSet(false);
                               animSet.addAnimation(fsAnimation);
                               animSet.addAnimation(fadeOut);
                               animSet.setAnimationListener(new SAI.AnimationAdapter() {
                                   @Override
                                   public void onAnimationEnd(Animation animation) {
                                       handler2.post(new ParamRunnable() {
                                           @Override
                                           public void run() {
                                               // target is the view handed in through
                                               // setTarget(view), which is iconView.
                                               rootLayout.removeView((View)value);
                                           }
                                       }.setValue(target));

                                       handler2.postDelayed(new ParamRunnable() {
                                           @Override
                                           public void run() {
                                               // The scroll bar hint starts 500 ms after the tap
                                               // mark is removed.
                                               showKeysScrollHint();
                                           }
                                       }, 500);
                                   }
                               }.setTarget(view));

                                view.startAnimation(animSet);
                           }
                        };

                        handler2.postDelayed(dragRunnable.setValue(iconView), bounceDelay);
                   }
               }.setValue(target));

            }
        }.setTarget(pos));

        cursorView.startAnimation(translateAnimation);

        final TextView labelText = new TextView(instance);
        labelText.setText("Fullscreen Keys");
        NinePatchDrawable backgroundDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

        labelText.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Measuring with both specs 0 (UNSPECIFIED) gives the label's natural size before layout.
        // That size is needed to centre the label on pos and place it above pos.
        labelText.measure(0, 0);
        labelText.setTextColor(labelTextColor);
        SAI.applyBackground(labelText, backgroundDrawable);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageParams.leftMargin = pos[0] - labelText.getMeasuredWidth()/2;
        // The label's bottom edge sits SAI.volumeScale*100 px above the target point.
        imageParams.topMargin = pos[1] - labelText.getMeasuredHeight() - (int)(SAI.volumeScale*100.0f);
        rootLayout.addView(labelText, imageParams);

        // In a non-shared AnimationSet the two alphas multiply. The label is hidden until 1000 ms,
        // fully shown from 1500 to 2000 ms, and gone at 2500 ms.
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setStartOffset(1000);
        fadeIn.setDuration(500);
        fadeOut.setStartOffset(2000);
        fadeOut.setDuration(500);

        final AnimationSet soundAnimSet = new AnimationSet(false);
        soundAnimSet.addAnimation(fadeIn);
        soundAnimSet.addAnimation(fadeOut);

        soundAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView((View)value);
                    }
                }.setValue(target));

            }
        }.setTarget(labelText));

        labelText.startAnimation(soundAnimSet);

    }

    // Hint: drags the keys scroll bar to the right end, back to the left end, then to its former position.
    private void showKeysScrollHint() {

        final int[] pos = new int[2];
        // Fraction of the bar for the handle. keyOffset at scrollMin gives 1 (right end) and at
        // scrollMax gives 0, and scrollMax must differ from scrollMin. Example: scrollMin 0,
        // scrollMax 40, keyOffset 10 gives per 0.75; with scrollRange 400 that makes scrollOffsetX
        // 300.
        float per = 1.0f - ((float)(keyOffset-scrollMin))/((float)(scrollMax-scrollMin));
        rowRight.getLocationOnScreen(pos);

        scrollOffsetX = (int)(scrollRange*per);

        pos[0] += scrollOffsetX;
        // Vertical middle of the handle sprite.
        pos[1] += scrollHandleSprite.bitmap.getHeight()/2;

        int dx = pos[0] - dragOffsetX - dragParams.leftMargin;
        int dy = (pos[1] - dragOffsetY - dragParams.topMargin);

        final Animation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setInterpolator(new PowerInOutInterpolator());
        translateAnimation.setStartOffset(1000);
        // The cursor reaches the handle at 2000 ms.
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        int[] pos2 = (int[]) value;
                        dragParams.leftMargin = pos2[0] - dragOffsetX;
                        dragParams.topMargin = pos2[1] - dragOffsetY;
                        cursorView.requestLayout();

                        ParamRunnable afterRunnable = new ParamRunnable() {
                            public void run() {
                                int[] pos2 = (int[])value;

                                long endWait = 2000;

                                // All legs move at one speed: scrollRange per 2000 ms. time1 is
                                // the time to cover scrollOffsetX and is reused for the return
                                // leg. endWait covers the rest of the way to the right end.
                                // Example: offset 300 of 400 gives time1 1500 and endWait 500.
                                long time1 = (long)(((float)scrollOffsetX/(float)scrollRange)*2000.0f);
                                // Keeps the duration valid if scrollOffsetX is negative.
                                if (time1 < 0) {
                                    time1 = 0;
                                }


                                endWait = endWait-time1;
                                // Keeps the duration valid if scrollOffsetX exceeds scrollRange.
                                if (endWait < 0) {
                                    endWait = 0;
                                }

                                // The event goes straight to rowRight, so its x is local to the
                                // bar and lands on the handle.
                                MotionEvent event2 = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, scrollOffsetX, 0, 0);
                                rowRight.dispatchTouchEvent(event2);

                                // Kept in a field so the nested legs can animate it and remove it.
                                movingIcon = new ImageView(instance);
                                movingIcon.setImageBitmap(cursorBitmap.bitmap);

                                RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                imageParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                imageParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                imageParams2.leftMargin = pos2[0] - cursorBitmap.bitmap.getWidth() / 2;
                                imageParams2.topMargin = pos2[1] - cursorBitmap.bitmap.getHeight() / 2;
                                rootLayout.addView(movingIcon, imageParams2);

                                // Only the cursor's animation sends ACTION_MOVE on each frame,
                                // which drags the bar along with it. movingIcon gets a plain twin
                                // with the same deltas and duration, so the two move together and
                                // each frame sends just one event.
                                final TranslateAnimation scrollLeftRight = new TranslateAnimation(0, scrollRange-scrollOffsetX, 0, 0) {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        super.applyTransformation(interpolatedTime, t);

                                        // x runs from scrollOffsetX to scrollRange.
                                        MotionEvent event2 = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollOffsetX+((scrollRange-scrollOffsetX)*interpolatedTime), 0, 0);
                                        rowRight.dispatchTouchEvent(event2);
                                    }
                                };

                                final Animation scrollLeftRight2 = new TranslateAnimation(0, scrollRange-scrollOffsetX, 0, 0);

                                scrollLeftRight.setDuration(endWait);
                                scrollLeftRight2.setDuration(endWait);
                                scrollLeftRight.setAnimationListener(new SAI.AnimationAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        handler2.post(new ParamRunnable() {
                                            @Override
                                            public void run() {
                                                // Margins are not updated between legs, so deltas
                                                // stay relative to the same layout position. This
                                                // leg starts where the right leg ended and stops at
                                                // x 0 of rowRight.
                                                final Animation scrollLeftRight = new TranslateAnimation(scrollRange-scrollOffsetX, -scrollOffsetX, 0, 0) {
                                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                        super.applyTransformation(interpolatedTime, t);

                                                        // Over 2000 ms x runs from scrollRange down to 0,
                                                        // the full range at the common speed.
                                                        MotionEvent event2 = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollRange*(1.0f-interpolatedTime), 0, 0);
                                                        rowRight.dispatchTouchEvent(event2);
                                                    }
                                                };

                                                final Animation scrollLeftRight2 = new TranslateAnimation(scrollRange-scrollOffsetX, -scrollOffsetX, 0, 0);
                                                scrollLeftRight.setDuration(2000);
                                                scrollLeftRight2.setDuration(2000);
                                                cursorView.startAnimation(scrollLeftRight);
                                                movingIcon.startAnimation(scrollLeftRight2);
                                                // Attached after startAnimation, but in the same
                                                // main-thread task, so it is in place before the
                                                // first frame.
                                                scrollLeftRight.setAnimationListener(new SAI.AnimationAdapter() {
                                                   @Override
                                                   public void onAnimationEnd(Animation animation) {
                                                       handler2.post(new ParamRunnable() {
                                                          @Override
                                                          public void run() {

                                                              // Goes back from x 0 to the starting handle offset,
                                                              // which leaves the bar where it was before the hint.
                                                              final Animation scrollLeftRight = new TranslateAnimation(-scrollOffsetX, 0, 0, 0) {
                                                                  protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                                      super.applyTransformation(interpolatedTime, t);

                                                                      MotionEvent event2 = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, scrollOffsetX*interpolatedTime, 0, 0);
                                                                      rowRight.dispatchTouchEvent(event2);
                                                                  }
                                                              };

                                                              final Animation scrollLeftRight2 = new TranslateAnimation(-scrollOffsetX, 0, 0, 0);
                                                              // value is time1, passed down from afterRunnable
                                                              // through each listener's target. This keeps the
                                                              // speed of this leg equal to the others.
                                                              scrollLeftRight.setDuration((Long)value);
                                                              scrollLeftRight2.setDuration(scrollLeftRight.getDuration());
                                                              cursorView.startAnimation(scrollLeftRight);
                                                              movingIcon.startAnimation(scrollLeftRight2);
                                                              scrollLeftRight.setAnimationListener(new SAI.AnimationAdapter() {
                                                                  @Override
                                                                   public void onAnimationEnd(Animation animation) {
                                                                      handler2.post(new ParamRunnable() {
                                                                          @Override
                                                                          public void run() {

                                                                              final Animation fsAnimation = new ScaleAnimation(1.0f, endScale, 1.0f, endScale, cursorBitmap.bitmap.getWidth()/2, cursorBitmap.bitmap.getHeight()/2);
                                                                              fsAnimation.setDuration(effectDuration);
                                                                              fsAnimation.setInterpolator(new PowerOutInterpolator());
                                                                              final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                                              fadeOut.setDuration(effectDuration);
                                                                              fadeOut.setInterpolator(new PowerOutInterpolator());
                                                                              AnimationSet animSet = new AnimationSet(false);
                                                                              animSet.addAnimation(fsAnimation);
                                                                              animSet.addAnimation(fadeOut);
                                                                              animSet.setAnimationListener(new SAI.AnimationAdapter() {
                                                                                  @Override
                                                                                  public void onAnimationEnd(Animation animation) {
                                                                                      handler2.post(new ParamRunnable() {
                                                                                          @Override
                                                                                          public void run() {
                                                                                              // value is movingIcon. Removing it ends this hint,
                                                                                              // and the drag hint follows.
                                                                                              rootLayout.removeView((View)value);
                                                                                              showDragHint(true);
                                                                                          }
                                                                                      }.setValue(target));

                                                                                  }
                                                                              }.setTarget(movingIcon));

                                                                              movingIcon.startAnimation(animSet);
                                                                          }
                                                                      });

                                                                   }
                                                               });


                                                           }
                                                       }.setValue(target));
                                                   }
                                               }.setTarget(value));
                                            }
                                        }.setValue(target));


                                    }
                                }.setTarget(time1));

                                //Right
                                cursorView.startAnimation(scrollLeftRight);
                                movingIcon.startAnimation(scrollLeftRight2);
                            }
                        };

                        handler2.post(afterRunnable.setValue(pos2));
                    }
                }.setValue(target));

            }
        }.setTarget(pos));

        cursorView.startAnimation(translateAnimation);

        final TextView labelText = new TextView(instance);
        labelText.setText("Keys Scroll Bar");
        NinePatchDrawable backgroundDrawable = new NinePatchBuilder(getResources(), backgroundHolder.bitmap)
                .addCenteredStretchX(1)
                .addCenteredStretchY(1)
                .toDrawable();
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

        labelText.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
        // Natural size before layout, as in showFullscreenHint2.
        labelText.measure(0, 0);

        labelText.setTextColor(labelTextColor);
        SAI.applyBackground(labelText, backgroundDrawable);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageParams.leftMargin = pos[0] - labelText.getMeasuredWidth()/2;
        imageParams.topMargin = pos[1] - labelText.getMeasuredHeight() - (int)(SAI.volumeScale*100.0f);
        rootLayout.addView(labelText, imageParams);

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The label shows from 2000 ms and is gone at 6000 ms. That matches the cursor: it arrives
        // at 2000 ms, and its three legs last endWait + 2000 + time1, which is 4000 ms when the
        // offset lies within 0..scrollRange.
        fadeIn.setStartOffset(1000);
        fadeIn.setDuration(1000);
        fadeOut.setStartOffset(5500);
        fadeOut.setDuration(500);

        final AnimationSet soundAnimSet = new AnimationSet(false);
        soundAnimSet.addAnimation(fadeIn);
        soundAnimSet.addAnimation(fadeOut);


        soundAnimSet.setAnimationListener(new SAI.AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler2.post(new ParamRunnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView((View)value);

                    }
                }.setValue(target));

            }
        }.setTarget(labelText));

        labelText.startAnimation(soundAnimSet);


    }


}
