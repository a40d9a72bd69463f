package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.TextUtilsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import midi.MidiFramer;
import app.ui.BitmapBatch;
import app.ui.SingletonLists;

public class ObrelixActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	static AudioTrack audioTrack;
	static int sampleRate = 44100;
	static boolean playing = true;
	private static int bufferFrames = 240;
	public static int framesPerBuffer = -1;
	static AudioOutputThread playbackThread;
	static ObrelixActivity instance;
	public static boolean resumed;

	MidiManager midiManager;
	PressImageView metronomeImage;
	AdView adView;
	MidiFramer midiReceiver;
	LinearLayout topPanel;
	LinearLayout sidePanel;
	private BillingClient billingClient;
	LinearLayout bottomPanel;
	ImageView backgroundImage;
	PressImageView settingsButton;
	PressImageView helpButton;
	PressImageView recordButton;
	RelativeLayout keyboardLayout;
	LinearLayout menuPanel;
	TextView[] keyLabels;
	KeyBitmapHolder guideSprite;
	double keyRatio;
	int keyboardLeft;
	RelativeLayout.LayoutParams keyboardParams;
	int keyWidth;
	int keyHeight;
	ImageView guideImageView;
	KeyBitmapHolder metronomeSprite;
	int blackKeyWidth;
	KeyBitmapHolder padSprite;
	int blackKeyHeight;
	int keyboardWidth;
	SAI appContext;
	int keyboardHeight;
	double[] noteFrequencies;
	KeyBitmapHolder recordSprite;
	LockToggleView gridState;
	KeyBitmapHolder playSprite;
	int screenWidth;
	RelativeLayout headerLayout;
	int screenHeight;
	RelativeLayout footerLayout;
	Context appContext2;
	int octaveCount = 4;
	double twoPi = 6.283185307179586;
	double pi = 6.283185307179586 / 2.0;
	boolean rtl = false;
	int currentKey = 0;
	long lastConnectTime = 0L;
	boolean announceConnect = true;
	ArrayList<MidiDeviceEntry> devices = new ArrayList<>();
	MidiDevice openDevice = null;
	MidiManager.DeviceCallback deviceCallback = null;
	float keyScale = 0.9F;
	float keySpacing;
	int keyOffset;
	boolean recording;
	long recordStartTime;
	PlayerThread player;
	int[] keyNotes;
	int[] keyStates;
	int[] keyPositions;
	int[] keyColors;
	int keyIndex;
	private int[] pressedKeys;
	long resumeTime;
	ArrayList recordedEvents;
	String statusText;
	String titleText;

	/* External Layout */
	RelativeLayout rootLayout;

	class MidiDeviceEntry {
		String name;
		MidiDeviceInfo device;
		MidiDeviceInfo.PortInfo port;

		public MidiDeviceEntry(String name, MidiDeviceInfo device, MidiDeviceInfo.PortInfo port) {
			this.name = name;
			this.device = device;
			this.port = port;
		}
	}

	public String describeMidiPort(MidiDeviceInfo info, MidiDeviceInfo.PortInfo port) {
		StringBuilder builder = new StringBuilder();
		String name = info.getProperties().getString("name");
		String label = name == null
				? info.getProperties().getString("manufacturer") + ", " + info.getProperties().getString("product")
				: name;
		builder.append("#" + info.getId());
		builder.append(" - ");
		builder.append(label);
		if (info.getOutputPortCount() > 1 && port != null) {
			builder.append(" - " + port.getPortNumber() + " " + port.getName());
		}
		return builder.toString();
	}

	public AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SAI BABA");
		super.onCreate(savedInstanceState);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		appContext = SAI.getInstance();
		appContext2 = this;
		instance = this;
		activityAlive = false;
		framesPerBuffer = -1;
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			String rate = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
			if (rate != null) {
				sampleRate = Integer.parseInt(rate);
				if (sampleRate <= 11000)
					sampleRate = 44100;
			}
			String frames = audioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
			if (frames != null)
				framesPerBuffer = Integer.parseInt(frames);
		} catch (Exception e) {
			sampleRate = 44100;
			framesPerBuffer = -1;
		}
		rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
		BitmapBatch batch = SAI.batch;
		if (batch == null)
			SAI.batch = new BitmapBatch();
		else
			batch.reset();

		// Top octave in Hz; every lower note is half the note an octave above it
		noteFrequencies = new double[108];
		noteFrequencies[96] = 4186.01;
		noteFrequencies[97] = 4434.92;
		noteFrequencies[98] = 4698.64;
		noteFrequencies[99] = 4978.03;
		noteFrequencies[100] = 5274.04;
		noteFrequencies[101] = 5587.65;
		noteFrequencies[102] = 5919.91;
		noteFrequencies[103] = 6271.93;
		noteFrequencies[104] = 6644.88;
		noteFrequencies[105] = 7040.0;
		noteFrequencies[106] = 7458.62;
		noteFrequencies[107] = 7902.13;
		for (int i = 95; i >= 0; i--)
			noteFrequencies[i] = noteFrequencies[i + 12] / 2.0;

		allocEngine();
		gridState = new LockToggleView();
			gridState.noteType = SAI.prefs.getInt("nt", 0);
			if (!SAI.prefs.getBoolean("rsc", true))
				gridState.scale = SAI.prefs.getInt("sc", 0);
		rootLayout = new RelativeLayout(this);

			DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getRealMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		if (screenWidth < screenHeight) {
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
		}

			setContentView(rootLayout, new ViewGroup.LayoutParams(screenWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT));
		
			final int dp1 = screenWidth / 16;


			final ButtonColorTouchListener buttonTouchListener = new ButtonColorTouchListener(this);

			try {
				if (audioTrack != null) {
					audioTrack.flush();
					audioTrack.release();
				}
			}catch (Exception e){

			}
				audioTrack = null;
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if(framesPerBuffer<=1)
				framesPerBuffer = bufferSize / (2*2);
		float latency = (1000.0f * framesPerBuffer) / sampleRate;
		SAI.ready = latency<=24;

		int rec = 4*sampleRate/1000;
			if(framesPerBuffer>rec){
				int frames = framesPerBuffer;
				int f=1;
				while(frames/rec>=2) {
					f++;
					frames = framesPerBuffer/f;
				}
				bufferFrames = frames;
				if(bufferFrames<=0)
					bufferFrames=240;
			}else bufferFrames = framesPerBuffer;

			SAI.mode = SAI.prefs.getInt("abm", 1);
			playing = latency>10;
			SAI.enabled = SAI.ready ? SAI.prefs.getBoolean("atm", false) : true;

			boolean boolPlayCel = initAllnStart(sampleRate, framesPerBuffer, bufferFrames, 2, playing, SAI.enabled, buildNoteMap());
			if(!SAI.enabled && !boolPlayCel) {
				SAI.ready = false; SAI.enabled = true;
			}
			if(SAI.enabled)
				playing = latency * SAI.mode > 10f;
			billingClient = BillingClient.newBuilder(this)
					.setListener(this)
					.enablePendingPurchases()
					.build();

			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						billingClient.queryPurchasesAsync(
								QueryPurchasesParams.newBuilder()
										.setProductType(BillingClient.ProductType.INAPP)
										.build(),
								new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(
											BillingResult billingResult, List<Purchase> list) {
										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											processPurchases(list);
										}
									}
								}
						);

						List<QueryProductDetailsParams.Product> productList = SingletonLists.of(
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId("proversion_obrelix")
										.setProductType(BillingClient.ProductType.INAPP)
										.build());

						QueryProductDetailsParams queryProductDetailsParams =
								QueryProductDetailsParams.newBuilder()
										.setProductList(productList)
										.build();

						billingClient.queryProductDetailsAsync(
								queryProductDetailsParams, new ProductDetailsResponseListener() {
									@Override
									public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {
										if(productDetailsList != null)
											for(ProductDetails productDetails : productDetailsList){
												if(productDetails != null && productDetails.getProductId().equals("proversion_obrelix")){
													ObrelixActivity.this.productDetails = productDetails;
													break;
												}
											}
									}
								}
						);
					}
				}
			});

		keyScale = SAI.prefs.getFloat("ks", keyScale);

		buildLayout();

		// Whenever this activity is running, the volume control stream will
		// be "music" sounds
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

				// For API level 23+ we can use MidiDevice.

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) {
				midiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
				midiReceiver = new MidiFramer(new MidiReceiver() {
					@Override
					public void onSend(byte[] bytes, int i, int i1, long l) {
						byte b = bytes[0];
						byte command = (byte) (b & 0xF0);
						byte channel = (byte) (b & 0x0F);
						if (command == (byte) 0x80) {
							onNoteOff(channel, bytes[1], bytes[2]);
						} else if (command == (byte) 0x90) {
							onNoteOn(channel, bytes[1], bytes[2]);
						}
					}
				});
				scanMidiOutputs();
				deviceCallback = new MidiManager.DeviceCallback() {
					@Override
					public void onDeviceAdded(MidiDeviceInfo device) {
						super.onDeviceAdded(device);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int k = -1;
							MidiDeviceInfo.PortInfo ports[] = device.getPorts();
							for (int i1 = 0; i1 < ports.length; i1++) {
								if (ports[i1] != null && ports[i1].getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
									boolean found = false;
									for (int i = 0; i < devices.size(); i++) {
										if (devices.get(i).device.getId() == device.getId() && devices.get(i).port.getPortNumber() == ports[i1].getPortNumber()) {
											found = true;
											k = i;
											break;
										}
									}
									if (!found) {
										String deviceName = describeMidiPort(device, ports[i1]);
										Log.e("MIDIOUTPUT:", deviceName);
										k = devices.size();
										devices.add(new MidiDeviceEntry(deviceName, device, ports[i1]));
									}
								}
							}

							if (device.getOutputPortCount() > 0) {
								if (device.getOutputPortCount() == 1) {
									if (currentKey == k && System.currentTimeMillis() < lastConnectTime + 10000) {
										announceConnect = false;
										openSelectedDevice();
									} else {
										currentKey = k;
										openSelectedDevice();
									}
								} else {
									if (currentKey == k && System.currentTimeMillis() < lastConnectTime + 10000) {
										announceConnect = false;
										openSelectedDevice();
									}
									else
										chooseMidiDevice();
								}
							}
						}
					}

					@Override
					public void onDeviceRemoved(MidiDeviceInfo device) {
						super.onDeviceRemoved(device);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (openDevice != null && device != null && openDevice.getInfo().getId() == device.getId()) {
								closeMidiDevice();
								setKeepScreenOn(false);
							}
						}
					}
				};
				midiManager.registerDeviceCallback(deviceCallback, handler);
			}
		}
	}

	public static boolean activityAlive = true;

	@Override
	protected void onDestroy() {
		releaseAudioTrack();
		unregisterMidiCallback();
		if(adView!=null)
			adView.destroy();
		if(billingClient!=null)
			if(billingClient.isReady())
			billingClient.endConnection();
		activityAlive = true;
		super.onDestroy();
		System.out.println("SAI BABA");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				processPending();
				return true;
			case KeyEvent.KEYCODE_MENU:
				Log.e(SAI.shortName, "Menu Pressed");
				try {
					MotionEvent me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
					guideImageView.dispatchTouchEvent(me);
				} catch (Exception ex) {
				}
				return true;

		}
			return super.onKeyUp(keyCode, event);
	}

	public void showPanel(boolean b) {
		updatePanel(b, false);
	}
	
	@Override
	protected void onPause() {
		resumed=false;
		stopPlaybackThread();
		stopEngine();
		if(audioTrack!=null)
			if(audioTrack.getState()!=AudioTrack.STATE_NO_STATIC_DATA) {
				try {
					audioTrack.pause();
					audioTrack.flush();
				} catch (Exception ignored1) {
				}
			}
		if(player!=null){
				player.wasPlaying = !player.paused;
				player.paused = true;
			}
		if (isFinishing()) {
			releaseAudioTrack();
			activityAlive = true;
		}
		handler.removeCallbacksAndMessages(null);
		if(adView!=null) {
			adView.pause();
		}
		long now=System.currentTimeMillis();
		long diff = now-resumeTime;
		if(resumeTime>0)
			if(diff>15000){
				long prev = SAI.prefs.getLong("ut", 0);
				prev+=diff;
				SharedPreferences.Editor editor = SAI.prefs.edit();
				editor.putLong("ut", prev);
				editor.apply();
			}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed=true;
		setIncDec(SAI.fadeInIncrement, SAI.fadeOutIncrement);
		if(SAI.enabled) {
			AudioTrack localAudioTrack;
			if(audioTrack==null || audioTrack.getState()==AudioTrack.STATE_UNINITIALIZED){
				audioTrack = localAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, framesPerBuffer * 2 * 2 * SAI.mode,
						AudioTrack.MODE_STREAM);
				try {
					localAudioTrack.play();
				} catch (Exception e) {
					audioTrack=null;
					try {
						Snackbar snack = Snackbar.make(rootLayout, "Unable to initialize. Please try to restart app.", Snackbar.LENGTH_INDEFINITE);
						snack.setAction("RESTART", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SAI.recreateActivity(instance);
							}
						});
						snack.show();
					}catch (Exception ignored){}
				}
			}
		}
				if (audioTrack != null)
					if (audioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.play();
					}
		if(adView!=null)
			adView.resume();
		hideSystemUi();
		stopPlaybackThread();
		startEngine();
		if(SAI.enabled) {
			playbackThread = new AudioOutputThread();
			playbackThread.start();
		}
		resumeTime = System.currentTimeMillis();
		if (player != null)
			if(player.wasPlaying)
				player.paused = false;
	}

	public void showWaitOverlay(){
		if(waitOverlay==null){
			getResources();
			waitOverlay = new RelativeLayout(this);
			waitOverlay.setBackgroundColor(Color.argb(225, 0, 0, 0));
			waitParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			LinearLayout waitLayout = new LinearLayout(this);

			TextView tv = new TextView(this);
			tv.setSingleLine(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SAI.volumeScale*120);
			tv.setGravity(Gravity.CENTER);
			tv.setText("Please Wait...\nShowing Advertisement");
			tv.setTextColor(Color.rgb(180, 180, 180));
			RelativeLayout.LayoutParams horizontalParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			horizontalParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			horizontalParams.addRule(RelativeLayout.CENTER_VERTICAL);
			waitOverlay.addView(tv, horizontalParams);
		}
		try {
			rootLayout.addView(waitOverlay, waitParams);
		}catch(Exception e){

		}

		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					rootLayout.removeView(waitOverlay);
				}catch (Exception e){}
			}
		}, 1000);
	}

	Handler handler = new Handler();
	Handler handler2 = new Handler();

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
				processPurchases(purchases);
			}
		}
		private ProductDetails productDetails;
			RelativeLayout waitOverlay;
		RelativeLayout.LayoutParams waitParams;

	void processPurchases(List<Purchase> purchases){
		boolean bought = false;
		for (Purchase purchase : purchases) {
			boolean proversion = false;
			for (String product : purchase.getProducts())
				if (product.equals("proversion_obrelix")) {
					proversion = true;
					break;
				}
			if (proversion) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					bought = true;
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

							}
						});
					}
					break;
				}
				else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(instance, "Your purchase is in Pending state!", Toast.LENGTH_SHORT).show();
								}
							}
					);
				}
				break;
			}
		}
		applyPurchase(bought, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					handler.post(new Runnable() {
									 @Override
									 public void run() {
										 showMessage("Permission Granted :)", false);
									 }
								 }
					);

				} else {

					handler.post(new Runnable() {
									 @Override
									 public void run() {
										 showMessage("Permission Denied!", false);
									 }
								 }
					);
				}
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}

	@Override
	protected void onStop() {

		if (player != null) {
			synchronized (player.eventQueue.items) {
				player.eventQueue.items.clear();
			}

			player.running = false;
			try{
				player.join();
			}catch (Exception e){e.printStackTrace();}
			gridState.reset();
		}

		if (recording)
			stopRecording(false);
		releaseAudioTrack();
		super.onStop();
	}

	private native void setArrs(int i, double[] arr, double d1, int i2);
	private native int checkErrors();

	private native void setAddedNonAdded(boolean arr[]);

	public  native void allocEngine();
	public native boolean initAllnStart(int sampleRate, int audioBufferSize, int bufferframes,int aiPlayCel, boolean bPlayCel, boolean bTrial, int[] noteMap);
	native void stopEngine();
	native void startEngine();
	private native void convertToShort(short ms[]);
	private native void setIncDec(double d1, double d2);
	private native void setAmp(double amp);
	public native void setBassTreble(float v);
}
