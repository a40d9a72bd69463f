package obrelix.music.gameg.real.harmoniumfree;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import app.ui.Countdown;
import app.ui.ItemHeightListView;
import app.ui.NinePatchBuilder;
import app.ui.PowerInOutInterpolator;
import app.ui.PowerOutInterpolator;
import app.ui.ResourceIds;

/**
 * Main screen and billing purchases listener. The static instance is the Context used when the
 * scripted hint views are created.
 */
public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {
	static ObrelixActivity instance;
	ItemHeightListView listView;
	KeyBitmapHolder cursorBitmap;
	ImageView cursorView;
	ImageView markerMid;
	RelativeLayout rootLayout;
	ImageView firstButton;
	RelativeLayout.LayoutParams bottomParams;
	KeyBitmapHolder backgroundHolder;
	LinearLayout recordingsOverlay;
	float largeMargin;
	LinearLayout dialogPanel;
	RelativeLayout.LayoutParams dragParams;
	GridState gridState;
	KeyBitmapHolder keyboardPanel;
	int[] blockedKeys;
	KeyBitmapHolder bottomHalfPanel;
	KeyBitmapHolder normalImage;
	KeyBitmapHolder highlightImage;
	int listItemHeight;
	int panelSlideWidth;
	int keySpacing;
	int fileCount;
	int bounceDelay;
	float endScale;

	int dragOffsetX;
	int dragOffsetY;
	int labelPaddingX;
	int labelPaddingY;
	float labelTextSize;
	int labelTextColor;
	int[] buttonPositions;
	int[] keyPositions;
	int[] offsetPositions;
    int effectDuration;

	Handler handler2 = new Handler();
	int screenWidth;
	int[] styleTable;
	int activeCount;
	boolean menuTriggered;
	boolean touchPending;
	ImageView hintView;
	ImageView arrowView;
	ArrayList pendingTasks;
	KeyBitmapHolder cursorBitmap2;
	int lastTick;
	KeyBitmapHolder pauseImage;
	KeyBitmapHolder recordImage;
	KeyBitmapHolder recordOffSprite;

	// Tutorial step: moves the cursor onto the first button, taps it, then chains the next step.
	private void playZoomInHint()
	{
		int[] arr = new int[2];
    	 firstButton.getLocationOnScreen(arr);
    	 
    	 // The target is the button's on-screen top-left shifted by half of keyboardPanel's bitmap
    	 // size. A 200x120 bitmap with the button at (300,500) gives (400,560).
    	 arr[0]+=keyboardPanel.bitmap.getWidth()/2;
    	 arr[1]+=keyboardPanel.bitmap.getHeight()/2;
    	 
    	 
    	 // Translation delta from the cursor's current spot, whose position is the dragParams
    	 // margins plus the drag offset. For example, target x 400, dragOffsetX 20 and leftMargin
    	 // 100 give xp 280.
    	 int xp=arr[0]-dragOffsetX-dragParams.leftMargin;
    	 int yp=arr[1]-dragOffsetY-dragParams.topMargin;

    	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, xp, 0, yp);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setDuration(1000);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] arr=(int[]) value;
						 // Action 0 is ACTION_DOWN, dispatched straight to the button at
						 // coordinates (0,0). The matching ACTION_UP follows bounceDelay ms later,
						 // so the scripted tap is a press held that long.
						 MotionEvent obtain = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 0, 0, 0, 0);
						 firstButton.dispatchTouchEvent(obtain);
						 
						 // No fill-after is set, so the cursor would jump back when the
						 // translation ends. Moving its margins to the end point keeps it there,
						 // and requestLayout applies them.
						 dragParams.leftMargin=arr[0]-dragOffsetX;
						 dragParams.topMargin=arr[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(-2, -2);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=arr[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=arr[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent obtain=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 1, 0, 0, 0);
								 // Set before the up event is dispatched, so anything the button's
								 // handler reads already sees it true.
								 menuTriggered=true; 
								 firstButton.dispatchTouchEvent(obtain);
								 final View view=(View) value;
								// The pivot is the bitmap's center in the view's own pixels, so
								// the ripple grows around the tap point rather than from its
								// corner.
								Animation sa=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 sa.setDuration(effectDuration);
								 sa.setInterpolator(new PowerOutInterpolator());
								 
								 Animation aa=new AlphaAnimation(1,0);
								 aa.setDuration(effectDuration);
								 aa.setInterpolator(new PowerOutInterpolator());
								 
								 // false keeps each child's own interpolator, so the scale and the
								 // fade run side by side over effectDuration.
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(sa);
								 animationSet.addAnimation(aa);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										// Removal is posted rather than done in the end callback,
										// which runs while the parent is drawing this view.
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												// Chain order is playZoomInHint,
												// playDelayedZoomInHint, playZoomOutHint, then
												// showFullscreenHint2. Each step starts only after
												// the previous ripple has been removed.
												playDelayedZoomInHint();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(arr));
			}
			 
		 }.setTarget(arr));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom In");
		 
		 // Stretching only the center row and column keeps the background's edges unscaled at any
		 // text size.
		 NinePatchDrawable p9 = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 // Both specs 0 mean UNSPECIFIED, giving the label's natural size before layout so it can
		 // be centered on the target.
		 view.measure(0, 0);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, p9);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=arr[0]-view.getMeasuredWidth()/2;
		 // The label's bottom edge sits 100 scaled units above the target point.
		 labelParams.topMargin=arr[1]-view.getMeasuredHeight()-(int)(100*SAI.volumeScale);
		 rootLayout.addView(view, labelParams);

		 // Timeline: fade in over 0–1000 ms alongside the cursor move, hold, then fade out over
		 // 1500–2000 ms. The label is removed after 2000 ms.
		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 inAnim.setDuration(1000);
		 outAnim.setStartOffset(1500);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}


	/**
	 * Toggles the recordings overlay. The first call builds it, a call while it is visible closes
	 * it instead, and with no files only a message is shown.
	 */
	private void showRecordingsPanel()
	{
		// Built once; later calls reuse the same views and bitmaps.
		if(dialogPanel==null)
		{
			Resources res=getResources();
	        this.normalImage = new KeyBitmapHolder(res, ResourceIds.itemNormal);
	         this.highlightImage = new KeyBitmapHolder(res, ResourceIds.itemHighlight);
	         dialogPanel=new LinearLayout(this);
	         dialogPanel.setOrientation(LinearLayout.HORIZONTAL);
	         KeyBitmapHolder holder = new KeyBitmapHolder(res, ResourceIds.panelEdge);
	         NinePatchDrawable panelDrawable = new NinePatchBuilder(res, holder.getScaledBitmap()).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
	         final LinearLayout emptyView=new LinearLayout(this);
	         SAI.applyBackground(emptyView, panelDrawable);
	         dialogPanel.addView(emptyView, holder.bitmap.getWidth(), -1);
	         

	         this.keySpacing = (int)(1150 * SAI.volumeScale);
	         this.listItemHeight=(int)(140*SAI.volumeScale);
	         // Sliding by list width plus edge width moves the whole panel past the right edge.
	         // With volumeScale 0.5 and a 40 px edge, 575 + 40 = 615.
	         this.panelSlideWidth=keySpacing+holder.bitmap.getWidth();
	         this.lastTick=(int)(35*SAI.volumeScale);
	         this.largeMargin=(int)(50*SAI.volumeScale);
	         listView = new ItemHeightListView(this, listItemHeight);
	         listView.setVerticalScrollBarEnabled(true);
	         listView.setDivider(new ColorDrawable(Color.rgb(181, 116, 46)));
	         listView.setDividerHeight((int)(8*SAI.volumeScale));
		     listView.setBackgroundColor(Color.BLACK);
	         dialogPanel.addView(listView, keySpacing, -1);
			 recordingsOverlay = new LinearLayout(this);
			 recordingsOverlay.setGravity(Gravity.RIGHT);
			 recordingsOverlay.setVisibility(View.GONE);
			 recordingsOverlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
			 
		     recordingsOverlay.addView(dialogPanel, -2, -1);
		     // The dimmed area outside the panel consumes every touch, and lifting a finger there
		     // closes the overlay.
		     recordingsOverlay.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP)
						{
							processPending();
						}
						return true;
					}
		    	 
		     });
		     
		     // Touches on the panel itself are consumed here so they never reach the overlay's
		     // listener and close it.
		     dialogPanel.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return true;
					}
		    	 
		     });
		     
		     SAI.config.registerBitmaps(normalImage.getScaledBitmap(), highlightImage.getScaledBitmap(), holder.getScaledBitmap());
		}
		

	     // Visibility serves as the open/closed flag. It is set VISIBLE on open and GONE only at
	     // the end of the close animation.
	     if(recordingsOverlay.getVisibility()!=View.VISIBLE)
	    	 
	     {
	    	ArrayList data = listMidiFiles();
	     if(data.size()>0)
	     {
	    	 listView.setAdapter(new FileListAdapter(data));
	         
		     recordingsOverlay.setVisibility(View.VISIBLE);
		     // Added on each open and removed when the close slide ends. Adding it again while it
		     // still has a parent throws, so the two must stay paired.
		     rootLayout.addView(recordingsOverlay, screenWidth, -1); 
		     
		     // Starts panelSlideWidth to the right and slides to its laid-out spot while the
		     // overlay fades in, both over 250 ms.
		     TranslateAnimation tt = new TranslateAnimation(panelSlideWidth, 0, 0, 0);
		     tt.setDuration(250);
		     tt.setInterpolator(new PowerOutInterpolator());
		     
		     Animation alpha1=new AlphaAnimation(0,1);
		     alpha1.setDuration(250);
		     
			 recordingsOverlay.startAnimation(alpha1);
		     dialogPanel.startAnimation(tt);
			 // Queued close action: it plays the reverse slide and fade, and the overlay is
			 // detached only once the slide ends.
			 pendingTasks.add(new Countdown() {
				
				@Override
				public boolean isFinished() {
					TranslateAnimation tt = new TranslateAnimation(0, panelSlideWidth, 0, 0);
				     tt.setDuration(250);
				     tt.setInterpolator(new PowerOutInterpolator());
				     tt.setAnimationListener(new SAI.AnimationAdapter(){

						@Override
						public void onAnimationEnd(Animation anim) {
							// Detach and hide together so the next call passes the visibility
							// check and reopens the panel.
							rootLayout.removeView(recordingsOverlay);
							recordingsOverlay.setVisibility(View.GONE);
						}
				    	 
				     });
				     

				     AlphaAnimation alpha1=new AlphaAnimation(1,0);
				     alpha1.setDuration(250);
				     
					 recordingsOverlay.startAnimation(alpha1);
				     dialogPanel.startAnimation(tt);
					 // Same 250 ms as the close animations.
					 Countdown.start(250L);
					return true;
				}
			});
	     }
	     else
	     {
	    	 showMessage("No Recordings Found", false);
	     }
	     }
	     else
	     {
	    	 processPending();
	     }
	   
	}

	/**
	 * Second hint step: the same move-and-tap on firstButton, starting after 500 ms and moving for
	 * 500 ms, then handing over to playZoomOutHint.
	 */
	private void playDelayedZoomInHint() {
		int[] arr = new int[2];
   	 firstButton.getLocationOnScreen(arr);
   	 
   	 arr[0]+=keyboardPanel.bitmap.getWidth()/2;
   	 arr[1]+=keyboardPanel.bitmap.getHeight()/2;
   	 
   	 
   	 int xp=arr[0]-dragOffsetX-dragParams.leftMargin;
   	 int yp=arr[1]-dragOffsetY-dragParams.topMargin;

   	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, xp, 0, yp);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setStartOffset(500);
		 translateAnimation.setDuration(500);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] arr=(int[]) value;
						 MotionEvent obtain = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 0, 0, 0, 0);
						 firstButton.dispatchTouchEvent(obtain);
						 
						 dragParams.leftMargin=arr[0]-dragOffsetX;
						 dragParams.topMargin=arr[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(-2, -2);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=arr[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=arr[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent obtain=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 1, 0, 0, 0);
								 menuTriggered=true; 
								 firstButton.dispatchTouchEvent(obtain);
								 final View view=(View) value;
								Animation sa=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 sa.setDuration(effectDuration);
								 sa.setInterpolator(new PowerOutInterpolator());
								 
								 Animation aa=new AlphaAnimation(1,0);
								 aa.setDuration(effectDuration);
								 aa.setInterpolator(new PowerOutInterpolator());
								 
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(sa);
								 animationSet.addAnimation(aa);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												playZoomOutHint();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(arr));
			}
			 
		 }.setTarget(arr));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom In");
		 
		 NinePatchDrawable p9 = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 view.measure(0, 0);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, p9);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=arr[0]-view.getMeasuredWidth()/2;
		 labelParams.topMargin=arr[1]-view.getMeasuredHeight()-(int)(100*SAI.volumeScale);
		 rootLayout.addView(view, labelParams);

		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 // The label fades in over 500–1000 ms with the cursor move and out over 1250–1750 ms.
		 inAnim.setStartOffset(500);
		 inAnim.setDuration(500);
		 outAnim.setStartOffset(1250);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}

	/**
	 * Third hint step: targets markerMid instead of firstButton after a 1000 ms delay, then hands
	 * over to showFullscreenHint2.
	 */
	private void playZoomOutHint() {
		int[] arr = new int[2];
   	 markerMid.getLocationOnScreen(arr);
   	 
   	 arr[0]+=keyboardPanel.bitmap.getWidth()/2;
   	 arr[1]+=keyboardPanel.bitmap.getHeight()/2;
   	 
   	 
   	 int xp=arr[0]-dragOffsetX-dragParams.leftMargin;
   	 int yp=arr[1]-dragOffsetY-dragParams.topMargin;

   	 
		 TranslateAnimation translateAnimation = new TranslateAnimation(0, xp, 0, yp);
		 translateAnimation.setInterpolator(new PowerInOutInterpolator());
		 translateAnimation.setStartOffset(1000);
		 translateAnimation.setDuration(500);
		 translateAnimation.setAnimationListener(new SAI.AnimationAdapter(){

			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {

					@Override
					public void run() {
						final int[] arr=(int[]) value;
						 MotionEvent obtain = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 0, 0, 0, 0);
						 markerMid.dispatchTouchEvent(obtain);
						 
						 dragParams.leftMargin=arr[0]-dragOffsetX;
						 dragParams.topMargin=arr[1]-dragOffsetY;
						 
						 cursorView.requestLayout();
						 
						 ImageView cursorImage=new ImageView(instance);
						 cursorImage.setImageBitmap(cursorBitmap.bitmap);
							RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(-2, -2);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							cursorLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							cursorLayout.leftMargin=arr[0]-cursorBitmap.bitmap.getWidth()/2;
							cursorLayout.topMargin=arr[1]-cursorBitmap.bitmap.getHeight()/2;
							rootLayout.addView(cursorImage, cursorLayout);
							
							 
						handler2.postDelayed(new ParamRunnable() {  
							@Override
							public void run() {
								MotionEvent obtain=MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 1, 0, 0, 0);
								 menuTriggered=true; 
								 markerMid.dispatchTouchEvent(obtain);
								 final View view=(View) value;
								Animation sa=new ScaleAnimation(1, endScale, 1, endScale, cursorBitmap.bitmap.getWidth()/2,  cursorBitmap.bitmap.getHeight()/2);
								 sa.setDuration(effectDuration);
								 sa.setInterpolator(new PowerOutInterpolator());
								 
								 Animation aa=new AlphaAnimation(1,0);
								 aa.setDuration(effectDuration);
								 aa.setInterpolator(new PowerOutInterpolator());
								 
								 AnimationSet animationSet = new AnimationSet(false);
								 animationSet.addAnimation(sa);
								 animationSet.addAnimation(aa);
								 
								 animationSet.setAnimationListener(new SAI.AnimationAdapter(){
									@Override
									public void onAnimationEnd(Animation anim) {
										handler2.post(new ParamRunnable() {
											
											@Override
											public void run() {
												View view=(View) value;
												rootLayout.removeView(view);
												
												showFullscreenHint2();
											}
										}.setValue(view));
									}
									 
								 }.setTarget(view));
								 
								 
								 view.startAnimation(animationSet);
							}
						}.setValue(cursorImage), bounceDelay);
					}
				
				}.setValue(arr));
			}
			 
		 }.setTarget(arr));
	     cursorView.startAnimation(translateAnimation);
	     
	     
	     TextView view=new TextView(instance);
		 view.setText("Zoom Out");
		 
		 NinePatchDrawable p9 = new NinePatchBuilder(getResources(), backgroundHolder.bitmap).addCenteredStretchX(1).addCenteredStretchY(1).toDrawable();
		 view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		 view.setPadding(labelPaddingX, labelPaddingY, labelPaddingX, labelPaddingY);
		 view.measure(0, 0);
		 view.setTextColor(labelTextColor);
		 SAI.applyBackground(view, p9);

		 RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 labelParams.leftMargin=arr[0]-view.getMeasuredWidth()/2;
		 labelParams.topMargin=arr[1]-view.getMeasuredHeight()-(int)(100*SAI.volumeScale);
		 rootLayout.addView(view, labelParams);

		 AlphaAnimation inAnim = new AlphaAnimation(0, 1);
		 AlphaAnimation outAnim = new AlphaAnimation(1, 0);
		 // The label fades in over 1000–1500 ms with the cursor move and out over 2000–2500 ms.
		 inAnim.setStartOffset(1000);
		 inAnim.setDuration(500);
		 outAnim.setStartOffset(2000);
		 outAnim.setDuration(500);
		 AnimationSet fadeSet = new AnimationSet(false);
		 fadeSet.addAnimation(inAnim);
		 fadeSet.addAnimation(outAnim);
		 
		 fadeSet.setAnimationListener(new SAI.AnimationAdapter(){
			@Override
			public void onAnimationEnd(Animation anim) {
				handler2.post(new ParamRunnable() {
					
					@Override
					public void run() {
						View view=(View) value;
						rootLayout.removeView(view);
					}
				}.setValue(view));
			}
		 }.setTarget(view));
		 
		 view.startAnimation(fadeSet);
	}
}
