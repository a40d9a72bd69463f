package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioTrack;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.File;
import java.util.ArrayList;
import app.ui.Countdown;
import app.ui.ItemHeightListView;
import app.ui.NinePatchBuilder;
import app.ui.PowerOutInterpolator;
import app.ui.ResourceIds;
import app.ui.SmallResourceIds;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener  {
    static AudioTrack audioTrack;
    static int sampleRate = 44100;
	static boolean lowLatency = true;
	/**
	 * At 44100 Hz a block of 240 frames lasts about 5.4 ms. The buffers hold two shorts per frame,
	 * 480 in all.
	 */
	private static int framesPerBlock = 240;
	static ObrelixActivity instance;

	ImageView imageView;
	int layoutWidth;
	int layoutHeight;
	ItemHeightListView listView;
	int keySpacing;
	int panelSlideWidth;
	int listItemHeight;
	int lastTick;
	RelativeLayout rootLayout;
    KeyBitmapHolder instrumentSprite;
    KeyBitmapHolder normalImage;
    double[ ] noteFrequencies;
    KeyBitmapHolder hintPanel;
    KeyBitmapHolder highlightImage;
    KeyBitmapHolder shareSprite;
    KeyBitmapHolder shareIconSprite;
    KeyBitmapHolder upperPanel;
    KeyBitmapHolder lockHolder;
    KeyBitmapHolder saveSprite;
    LockToggleView gridState;
    KeyBitmapHolder lowerPanel;
    KeyBitmapHolder lockBackSprite;
    RelativeLayout.LayoutParams bottomParams;
    int screenWidth;
    int screenHeight;
    float largeMargin;
    Context appContext2;
	int bottomOffset;
    long recordStartTime;
    float keyboardRightBound;
    ArrayList pendingTasks;
    int octave = 4;
    boolean autoPlayFlag = false;
    long playerThread;
    RenderThread player;
    int[ ] styleTable1;
    int[ ] styleTable2;
    int[ ] styleTable3;
    int[ ] styleTable4;
    int[ ] styleTable5;
    int[ ] styleTable6;
    int[ ] styleTable7;
    int[ ] styleTable8;
    int[ ] styleTable9;
    int[ ] styleTable10;
    int selectedIndex;
    boolean recording;
    int currentKey;
    int keyCount;
    boolean settingsLoaded;
    String instrumentName;

	class AudioOutputThread extends Thread {
		boolean running = true;
		public AudioOutputThread() {
			System.out.println("JAI SAI RAM");
		}
		public void run()  {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			final short[ ] samples = new short[framesPerBlock*2];
	        final short[ ] table = new short[framesPerBlock*2];

	        for(int i = 0; i < table.length; ++i) table[i] = 0;

	        // Without an initialized track, the thread returns before entering the loop.
	        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)	return;
	        if(audioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING) audioTrack.play();

			// A block is rendered and written only when checkErrors() returns a positive count.
			// Otherwise, outside low-latency mode, a silent block keeps the track supplied. In
			// low-latency mode nothing is written in that case and the loop polls again at once.
			while(running) {
				if (checkErrors() > 0) {
					convertToShort(samples);
					if (audioTrack != null) {
						audioTrack.write(samples, 0, samples.length);
					}
				} else if (!lowLatency) {
					if (audioTrack != null) {
						audioTrack.write(table, 0, table.length);
					}
                }
	        }
		}
	}

	class WaveTable {
		int index;
		int phase = 0;
		double[ ] table;
		int position = 0;
		double ratio;
		boolean enabled = false;
		public WaveTable(double[ ] table, int index) {
			this.index = index;
			this.table = table;
		}
		public void setTable(double[ ] table) {
			double frequency = noteFrequencies[index+12];
			// This is samples per waveform cycle; for example, 44100 / 440 Hz ≈ 100.23. The
			// frequency is read 12 entries past index, so noteFrequencies needs at least index +
			// 13 entries.
			this.ratio = (double)ObrelixActivity.sampleRate/(double)frequency;
			// A null table keeps the current one, but the ratio is still recomputed.
			if(table == null) return;
			this.table = table;
		}
	}

	public static class KeyBitmapHolder {
		private Bitmap bitmap;
		private Resources resources;
		final int resourceId;

		KeyBitmapHolder(Resources resources, int resourceId) {
			this.resources = resources;
			this.resourceId = resourceId;
			BitmapFactory.Options options;
			(options = new BitmapFactory.Options()).inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resourceId, options);
			this.width = options.outWidth;
			this.height = options.outHeight;
		}
		public Bitmap getScaledBitmap() {
			if(bitmap == null) {
				// The size is scaled by SAI.volumeScale, so 200 px at 0.5 gives 100 px. The result
				// is cached, so later scale changes have no effect.
				int width = (int)(this.width*SAI.volumeScale);
				int height = (int)(this.height*SAI.volumeScale);
				bitmap = decodeSampled(width, height);
				if(bitmap != null) bitmap = SAI.scaleBitmap(bitmap, width, height, true, true, true, 0);
			}
			return bitmap;
		}
		final int width, height;

		public Bitmap decodeSampled(int width, int height) {
			int sampleSize;
			if(bitmap == null) {
				// Sources under 2 pixels on either side are not decoded and return null. Once a
				// bitmap is cached, later requested sizes are ignored.
				if(this.width < 2 || this.height < 2) return null;
				// whole-number downsampling factor that still covers the requested size
				if(height < 1) {
					// In this branch only the width limits the factor; a width of zero or less
					// gives 0, which the clamp below lifts to 1. The divisions are integer, so 400
					// / 100 gives 4.
					sampleSize = width <= 0 ? 0 : (int)Math.floor(this.width/width);
				} else {
					// With both sizes given, the smaller ratio wins, so the decoded image is never
					// smaller than the target on either side. For example, 400x300 to 100x100
					// gives min(4, 3) = 3.
					sampleSize = (int)(width < 1 ? Math.floor(this.height/height) : Math.floor(Math.min(this.width/width, this.height/height)));
				}
				if(sampleSize < 1) sampleSize = 1;
				BitmapFactory.Options options;
				(options = new BitmapFactory.Options()).inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The decoder may round this down to a power of two; getScaledBitmap resizes to
				// the exact size afterwards.
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeResource(this.resources, resourceId, options);
			}
			return bitmap;
		}
	}

	class ToggleView extends LinearLayout {
		CompoundButton.OnCheckedChangeListener listener = null;
		ImageView stateIcon, image;
		TextView label;
		private boolean checked = true;

		public ToggleView(Context context, int padding, String label, Bitmap image_) {
			super(context);
			this.stateIcon = new ImageView(context);
			this.image = new ImageView(context);
			final TextView label_;
			(label_ = this.label = new TextView(context)).setPadding((padding / 2), 0, 0, 0);
			label_.setTextColor(-1);
			setLabel(label);
			setPadding(0, padding, padding, padding);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			// checked starts true, so this call changes state and sets the unchecked icon;
			// setChecked only touches the icon when the state changes.
			setChecked(false);

			this.image.setImageBitmap(image_);
			addView(stateIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(this.image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(label_, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						CompoundButton.OnCheckedChangeListener listener_ = ToggleView.this.listener;
						if (listener_ != null) {
							// This reports the current state, not a toggled one; the listener
							// decides whether to call toggle(). The CompoundButton argument is
							// always null.
							listener_.onCheckedChanged(null, checked);
						}
					}
					return true;
				}
			});
		}

		boolean isChecked() {
			return checked;
		}

		void setChecked(boolean checked_) {
			if (this.checked != checked_) {
				if (checked_) {
					// This reads the cached bitmap field directly, so lowerPanel and upperPanel
					// must have been decoded through getScaledBitmap first, or the icon is
					// cleared.
					this.stateIcon.setImageBitmap(ObrelixActivity.this.lowerPanel.bitmap);
				} else {
					this.stateIcon.setImageBitmap(ObrelixActivity.this.upperPanel.bitmap);
				}
				this.checked = checked_;
			}
		}

		void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener_) {
			listener = listener_;
		}

		void setLabel(String label) {
			this.label.setText(label);
		}

		void toggle() {
			setChecked(!this.checked);
		}
	}

	class FileListAdapter extends BaseAdapter {

		 ArrayList files;

		 public FileListAdapter(ArrayList files) {
			this.files = files;
		}

		 public int getCount() {
			return this.files.size();
		}

		 public Object getItem(int index) {
			// Items are their own positions; rows read the File from the list directly.
			return Integer.valueOf(index);
		}

		 public long getItemId(int index) {
			return (long) index;
		}

		class FileItemView extends LinearLayout {
			File file;
			PressImageView button;
			LinearLayout row;
			TextView nameView;
			int index = 0;
			View.OnTouchListener rowTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case 0: {
							FileItemView.this.setHighlighted(true);
							break;
						}
						case 1: {
							if (ObrelixActivity.this.player != null) {
								// The old player is drained under the queue's lock, stopped and
								// joined before a new one starts, so at most one RenderThread
								// plays from here.
								synchronized (ObrelixActivity.this.player.queue.events) {
									ObrelixActivity.this.player.queue.events.clear();
								}
								ObrelixActivity.this.player.running = false;
								try {
									ObrelixActivity.this.player.join();
								} catch (Exception e3) {
									e3.printStackTrace();
								}
							}
							// Cleared before loading, so a file that fails to load leaves no
							// player behind.
							ObrelixActivity.this.player = null;
							RenderThread thread_;
							if ((thread_ = new RenderThread()).load( FileItemView.this.file)) {
								thread_.start();
								ObrelixActivity.this.player = thread_;
								ObrelixActivity.this.showMessage("Started Playback", false);
								ObrelixActivity.this.processPending();
								ObrelixActivity.this.updatePressState();
							}
						}
						// There is no break above, so ACTION_UP falls through here and clears the
						// highlight, as ACTION_CANCEL does.
						case 3: {
							FileItemView.this.setHighlighted(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			};

			public void bind(int index_, File f) {
				this.index = index_;
				this.file = f;
				this.nameView.setText(f.getName());
				setHighlighted(false);
			}

			public FileItemView(Context context) {
				super(context);
				(this.row = new LinearLayout(context)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				this.row.setOrientation(LinearLayout.HORIZONTAL);
				addView(this.row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				PressImageView button_ = this.button = new PressImageView(context, normalImage.getScaledBitmap(), highlightImage.getScaledBitmap());
				final TextView textView_ = this.nameView = new TextView(context);
				SAI.limitLines(textView_, autoPlayFlag);
				textView_.setGravity(Gravity.LEFT);
				textView_.setTextColor(-1);
				textView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeMargin);
				textView_.setPadding(lastTick, 0, 0, 0);
				textView_.setHorizontalFadingEdgeEnabled(true);
				// The name takes the row width left over after the delete button.
				// normalImage.bitmap was set by the getScaledBitmap call above.
				this.row.addView(textView_, keySpacing-normalImage.bitmap.getWidth(), LayoutParams.WRAP_CONTENT);
				this.row.addView(button_, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				setOnTouchListener(rowTouchListener);
				button_.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
							case 0: {
								FileItemView.this.button.setPress(true);
								break;
							}
							case 1: {
								// The delete prompt opens only if the finger is released inside
								// the button.
								if (SAI.isTouchInside(view, event)) {
									(new ConfirmDialog().setMessage(FileItemView.this.getResources().getString(SmallResourceIds.deletePrompt)+" "+FileItemView.this.file.getName()+"?")).setCallback(new ConfirmCallback() {
										@Override
										public void onConfirm() {
											FileItemView.this.file.delete();
											// The list is rebuilt from a fresh file listing rather
											// than by removing one row.
											ObrelixActivity.this.listView.setAdapter(ObrelixActivity.this.new FileListAdapter(listMidiFiles()));
										}
										@Override
										public void onCancel() {}
									}).show2();
								}
							}
							// ACTION_UP falls through here as well, releasing the pressed look
							// whether or not the touch ended inside.
							case 3: {
								FileItemView.this.button.setPress(false);
							}
							default: {
								break;
							}
						}
						return true;
					}
				});
			}

			public void setHighlighted(boolean highlighted) {
				if (highlighted) {
					row.setBackgroundColor(Color.argb(0x80, 0xff, 0xff, 0xff));
					requestLayout();
				} else {
					row.setBackgroundColor(0);
					requestLayout();
				}
			}
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			// Recycled rows are rebound. Every row gets the fixed listItemHeight, with -1 meaning
			// MATCH_PARENT width.
			FileItemView view = convertView == null ? new FileItemView(ObrelixActivity.instance) : (FileItemView) convertView;
			view.bind(index, (File) this.files.get(index));
			view.setLayoutParams(new AbsListView.LayoutParams(-1, ObrelixActivity.this.listItemHeight));
			return view;
		}
	}

	abstract class ConfirmCallback {
		 public abstract void onCancel();
		 public abstract void onConfirm();

		Object tag;

		public ConfirmCallback setTag(Object tag_) {
			tag = tag_;
			return this;
		}
	}

	class ConfirmDialog {
		private ConfirmCallback callback;
		LinearLayout overlay, card, column, content;
		RelativeLayout imageRow;
		PressImageView confirmButton, cancelButton;
		TextView messageView;

		private void build2(int widthLimit) {
			Resources resources = ObrelixActivity.this.getResources();

			// The dialog bitmaps are loaded once and shared by every later dialog.
			if(lockHolder == null) {
				lockHolder = new KeyBitmapHolder(resources, ResourceIds.dialogBackground);

				lockBackSprite = new KeyBitmapHolder(resources, ResourceIds.dialogButtonBar);

				SAI.config.setDialogBitmaps(
				lockHolder.getScaledBitmap(), lockBackSprite.getScaledBitmap());
			}

			NinePatchDrawable patchDrawable = new NinePatchBuilder(resources, lockHolder.getScaledBitmap())
					.addCenteredStretchX(1)
					.addCenteredStretchY(1).toDrawable();

			NinePatchDrawable patchDrawable2 = new NinePatchBuilder(resources, lockBackSprite.getScaledBitmap())
					.addCenteredStretchX(1).addStretchY(0, 1).addStretchY(lockBackSprite.bitmap.getHeight() - 1, 1).toDrawable();

			final int contentWidth = (int)(widthLimit*SAI.volumeScale);
			int padding = (int)(85 * SAI.volumeScale);
			int lockPadding = (instrumentSprite.getScaledBitmap().getHeight()/2);
			int initLockPadding = (int)(SAI.volumeScale*85);
			 if(initLockPadding < lockPadding) {
				 initLockPadding = lockPadding;
			 }
			// Top padding is the larger of 85 scaled units and half the button height. Bottom
			// padding is that top padding minus the half-height. At scale 1 with 120 px buttons
			// this gives top 85 and bottom 25; with 200 px buttons, top 100 and bottom 0.
			final int contentBottomPadding = initLockPadding-lockPadding;

			final int imagePadding = (int)(SAI.volumeScale*63);
			overlay = new LinearLayout(ObrelixActivity.instance);
			overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
			card = new LinearLayout(ObrelixActivity.instance);
			overlay.addView(card, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			column = new LinearLayout(ObrelixActivity.instance);
			column.setOrientation(LinearLayout.VERTICAL);
			card.addView(column, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			content = new LinearLayout(ObrelixActivity.instance);
			content.setOrientation(LinearLayout.VERTICAL);
			SAI.applyBackground(content, patchDrawable);
			content.setPadding(padding, initLockPadding, padding, contentBottomPadding);
			column.addView(content, new RelativeLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			imageRow = new RelativeLayout(ObrelixActivity.instance);
			SAI.applyBackground(imageRow, patchDrawable2);
			confirmButton = new PressImageView(ObrelixActivity.instance, instrumentSprite.getScaledBitmap(), hintPanel.getScaledBitmap());
			cancelButton = new PressImageView(ObrelixActivity.instance, shareSprite.getScaledBitmap(), shareIconSprite.getScaledBitmap());
			RelativeLayout.LayoutParams params;
			(params = new RelativeLayout.LayoutParams(-2, -2)).leftMargin = imagePadding;
			// Rule 9 aligns to the parent's left edge, and rule 11 below aligns to the right edge.
			params.addRule(9);
			RelativeLayout.LayoutParams params2;
			(params2 = new RelativeLayout.LayoutParams(-2, -2)).rightMargin = imagePadding;
			params2.addRule(11);
			column.addView(imageRow, new LinearLayout.LayoutParams(contentWidth, instrumentSprite.getScaledBitmap().getHeight()));
			imageRow.addView(confirmButton, params);
			imageRow.addView(cancelButton, params2);

			messageView = new TextView(ObrelixActivity.instance);
			messageView.setTextColor(Color.WHITE);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * SAI.volumeScale);
			messageView.setGravity(Gravity.CENTER);
			// Hidden until setMessage gives it text.
			messageView.setVisibility(View.GONE);
			content.addView(messageView, -1, -2);

			confirmButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case 0: {
							confirmButton.setPress(true);
							break;
						}
						case 1: {
							if (SAI.isTouchInside(view, motionEvent)) {
								if (callback != null) {
									callback.onConfirm();
								}
								processPending();
							}
						}
						case 3: {
							confirmButton.setPress(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			});
			cancelButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case 0: {
							cancelButton.setPress(true);
							break;
						}
						case 1: {
							if(SAI.isTouchInside(view, motionEvent)) {
								if(callback != null) callback.onCancel();
								processPending();
							}
						}
						case 3: {
							cancelButton.setPress(false);
						}
						default: {
							break;
						}
					}
					return true;
				}
			});
			card.setGravity(Gravity.CENTER);
		}

		ConfirmDialog(int widthLimit) {
			build2(widthLimit);
		}

		ConfirmDialog() {
			build2(950);
		}

		ConfirmDialog addContent(View view) {
			if(view != null) {
				content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// messageView was added first, so extra content sits under the message with this
				// gap.
				messageView.setPadding(0, 0, 0, (int)(SAI.volumeScale*30));
			}
			return this;
		}


		ConfirmDialog setCallback(ConfirmCallback callback_) {
			callback = callback_;
			return this;
		}

		ConfirmDialog setMessage(String message) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
			return this;
		}

		ConfirmDialog show2() {
			AlphaAnimation anim;
			(anim = new AlphaAnimation(0.0f, 1.0f)).setDuration(350L);
			overlay.startAnimation(anim);
			float scale = 0.5f;
			ScaleAnimation anim2;
			(anim2 = new ScaleAnimation(scale, 1.0f, scale, 1.0f, ObrelixActivity.this.screenWidth/2, ObrelixActivity.this.screenHeight/2)).setDuration(350L);
			anim2.setInterpolator(new PowerOutInterpolator());
			card.startAnimation(anim2);
			rootLayout.addView(overlay, new RelativeLayout.LayoutParams(ObrelixActivity.this.screenWidth, -1));
			// The column swallows touches, so only taps outside the card reach the overlay.
			column.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			overlay.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					// A release outside the card runs pending tasks, the same as pressing a
					// button.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						processPending();
					}
					return true;
				}
			});
			// This queued close step fades the overlay and shrinks the card to 0.9 over 250 ms.
			// When the animation ends, it detaches the overlay and empties the content.
			pendingTasks.add(new Countdown(){
				@Override
				public boolean isFinished() {
					AlphaAnimation anim2;
					(anim2 = new AlphaAnimation(1.0f, 0.0f)).setDuration(250L);
					overlay.startAnimation(anim2);
					float scale = 0.9f;
					ScaleAnimation anim3;
					(anim3 = new ScaleAnimation(1.0f, scale, 1.0f, scale, ObrelixActivity.this.screenWidth/2, ObrelixActivity.this.screenHeight/2)).setDuration(250L);
					anim3.setInterpolator(new PowerOutInterpolator());
					anim3.setAnimationListener(new SAI.AnimationAdapter() {
						public void onAnimationEnd(Animation animation) {
							content.removeAllViews();
							outerActivity().rootLayout.removeView(overlay);
						}
					});
					card.startAnimation(anim3);
					Countdown.start(250L);
					return true;
				}
			});
			return this;
		}

		final ObrelixActivity outerActivity() {
			return ObrelixActivity.this;
		}
	}
}
