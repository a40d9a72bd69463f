/*
 * Plays a scrollable on-screen keyboard through a small software synthesizer. onCreate fills a
 * note-frequency table, creates a Synth, lays out 48 touch keys under a drag strip that scrolls
 * them, then starts a streaming AudioTrack and a thread running audioLoop. Key presses add and
 * remove Voice objects in the Synth's list under its lock, and the audio thread, holding the same
 * lock, sums each voice's looping wave table into 1024-sample blocks written as 16-bit PCM.
 * Clearing running in onDestroy, or in onPause when finishing, ends the loop before the track is
 * released.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import app.ui.FilterTables;

public class ObrelixActivityGenerate extends Activity {
   int counter = 0;
   double pi = Math.PI;
   double twoPi = 2.0D * Math.PI;
   AudioTrack audioTrack;
   Thread audioThread;
   /**
    * Volatile so the audio thread sees the false written by onPause or onDestroy; it then finishes
    * its current block and leaves the loop.
    */
   volatile boolean running = true;
   Runnable audioLoop = new Runnable() {
      public void run() {
         // Audio priority, so the mixer keeps up with playback.
         Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
         // Each pass mixes and writes one block of 1024 mono samples, which at 44100 Hz is about
         // 23 ms of sound.
         double[] mix = new double[1024];
         short[] pcm = new short[1024];

         while(ObrelixActivityGenerate.this.running) {
            for(int i = 0; i < 1024; ++i) {
               mix[i] = 0.0D;
            }

            if (ObrelixActivityGenerate.this.synth.voices.size() > 0) {
               // Same monitor as the synchronized noteOn and noteOff, so the voice list cannot
               // change while a block is being mixed.
               synchronized(ObrelixActivityGenerate.this.synth) {
                  // mix every active voice into the buffer
                  for(int v = 0; v < ObrelixActivityGenerate.this.synth.voices.size(); ++v) {
                     Voice voice = (Voice)ObrelixActivityGenerate.this.synth.voices.get(v);

                     for(int i = 0; i < 1024; ++i) {
                        // fade climbs by fadeStep each sample; with fadeStep 1/11025 a new voice
                        // reaches full level after 11025 samples, a quarter second.
                        double fade = voice.fade;
                        // ramp the voice in until it reaches full level
                        if (fade < 1.0D) {
                           mix[i] += voice.table[voice.readPos] * voice.amplitude * fade;
                           voice.fade = fade + voice.fadeStep;
                        } else {
                           mix[i] += voice.table[voice.readPos] * voice.amplitude;
                        }

                        // readPos wraps at the table end, so the single-period table repeats as a
                        // continuous tone at 44100 / table.length Hz.
                        if (++voice.readPos >= voice.table.length) {
                           voice.readPos = 0;
                        }

                        if (++voice.writePos >= voice.table.length) {
                           voice.writePos = 0;
                        }

                        if (++voice.envPos >= voice.synthEnvelope.length) {
                           voice.envPos = 0;
                        }
                     }
                  }
               }
            }

            // Converted and written outside the lock; write on a streaming AudioTrack blocks until
            // the data is queued, which paces the loop to playback.
            ObrelixActivityGenerate.this.toPcm16(mix, pcm);
            ObrelixActivityGenerate.this.audioTrack.write(pcm, 0, 1024);
         }
      }
   };
   /**
    * Equal-tempered pitches in Hz; index 57 is 440 Hz, and the key ids 24 to 71 are used directly
    * as indices.
    */
   double[] frequencies;
   double[] window;
   Synth synth;
   int screenWidth;
   int screenHeight;
   int keyboardWidth;
   LinearLayout touchStrip;
   LinearLayout keyboardLayout;
   RelativeLayout rootLayout;
   /**
    * The keyboard's own LayoutParams; the strip listener scrolls the keys by changing its
    * leftMargin.
    */
   RelativeLayout.LayoutParams keyParams;
   String[] noteNames;
   /**
    * Adds count sine partials with frequencies in radians per sample, spread evenly above
    * startFrequency up to endFreq, each starting at phase 0. Amplitudes come from amps in turn,
    * and a negative one ends the call.
    */
   private void addSines(double[] array, double startFrequency, double endFreq, double[] amps, int count) {
      double step = (endFreq - startFrequency) / count;
      int ampIndex = 0;

      for(int i = 0; i < count; ++i) {
         // Advanced before use, so partial i is start + (i+1)*step and the last lands on endFreq;
         // with start equal to end, step is 0.
         startFrequency += step;
         double frequency = startFrequency;
         double amp = amps[ampIndex++];
         if (ampIndex >= amps.length) {
            ampIndex = 0;
         }

         if (amp < 0.0D) {
            break;
         }

         double phase = 0.0D;

         for(int j = 0; j < array.length; ++j) {
            array[j] += Math.sin(phase) * amp;
            phase += frequency;
         }
      }
   }

   /**
    * Scales samples in -1..1 to 16-bit values and clamps the rest. Without the clamp, 1.2 gives
    * 39320, which the short cast would wrap to -26216.
    */
   private void toPcm16(double[] array, short[] output) {
      for(int i = 0; i < array.length; ++i) {
         double sample = array[i] * Short.MAX_VALUE;
         if (sample > Short.MAX_VALUE) {
            sample = Short.MAX_VALUE;
         }

         if (sample < Short.MIN_VALUE) {
            sample = Short.MIN_VALUE;
         }

         output[i] = (short)sample;
      }

   }

   /**
    * Fills one period of length samples with harmonics 1 to 16 of the fundamental 2π/length, so
    * the table loops without a jump. The amplitudes sum to about 0.471, which caps one voice's
    * peak at amplitude 1.0.
    */
   public double[] buildWaveTable(int length) {
      double[] array = new double[length];

      for(int i = 0; i < length; ++i) {
         array[i] = 0.0D;
      }

      double lower = this.twoPi / length;
      addSines(array, lower, lower, new double[]{0.026573426573426574D}, 1);
      double higher = this.twoPi * 2.0D / length;
      addSines(array, lower, higher, new double[]{0.026573426573426574D}, 1);
      lower = higher;
      higher = this.twoPi * 4.0D / length;
      addSines(array, lower, higher, new double[]{0.04638694638694639D, 0.07785547785547786D}, 2);
      lower = higher;
      higher = this.twoPi * 8.0D / length;
      double[] amps = new double[]{0.05454545454545454D, 0.10116550116550116D, 0.026573426573426574D, 0.026573426573426574D};
      addSines(array, lower, higher, amps, 4);
      lower = higher;
      higher = this.twoPi * 16.0D / length;
      amps = new double[]{0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.01D, 0.015D};
      addSines(array, lower, higher, amps, 8);
      return array;
   }

   /**
    * Builds a raised-cosine curve that runs from 1 - amp at both ends up to 1 at the middle; amp
    * 0.15 gives 0.85 to 1.0.
    */
   public double[] buildWindow(int length, double amp) {
      // Each call allocates a new array and also stores it in window, so window holds the last one
      // built while Synth keeps its own envelope.
      this.window = new double[length];
      double phaseStep = 6.28319D / (this.window.length - 1);
      double base = 1.0D - amp;
      double halfAmp = amp / 2.0D;
      double phase = -1.5707975D;

      for(int i = 0; i < this.window.length; ++i) {
         this.window[i] = base + halfAmp * (Math.sin(phase) + 1.0D);
         phase += phaseStep;
      }

      return this.window;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.frequencies = new double[108];
      this.frequencies[96] = 4186.01D;
      this.frequencies[97] = 4434.92D;
      this.frequencies[98] = 4698.64D;
      this.frequencies[99] = 4978.03D;
      this.frequencies[100] = 5274.04D;
      this.frequencies[101] = 5587.65D;
      this.frequencies[102] = 5919.91D;
      this.frequencies[103] = 6271.93D;
      this.frequencies[104] = 6644.88D;
      this.frequencies[105] = 7040.0D;
      this.frequencies[106] = 7458.62D;
      this.frequencies[107] = 7902.13D;

      // Filled downward so entry i+12 is already set; each entry is the one an octave up halved,
      // e.g. 7040 at 105 reaches 440 at 57.
      for(int i = 95; i >= 0; --i) {
         this.frequencies[i] = this.frequencies[i + 12] / 2.0D;
      }

      // Must follow the frequency table, since the Synth constructor reads frequencies[36].
      this.synth = new Synth(FilterTables.filterTableA, 264.0718562874251D);
      this.rootLayout = new RelativeLayout(this);
      this.setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.keyboardLayout = new LinearLayout(this);
      this.keyboardLayout.setOrientation(LinearLayout.HORIZONTAL);
      this.keyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.rootLayout.addView(this.keyboardLayout, this.keyParams);
      DisplayMetrics displaymetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      this.screenWidth = displaymetrics.widthPixels;
      this.screenHeight = displaymetrics.heightPixels;
      // Sixteen keys span the screen; on a 1080-pixel width each key is 67 px and the 48 keys
      // total 3216 px.
      int keyWidth = this.screenWidth / 16;
      this.touchStrip = new LinearLayout(this);
      this.touchStrip.setBackgroundColor(Color.BLACK);
      RelativeLayout.LayoutParams touchStripParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(this.screenHeight * 0.15D));
      this.rootLayout.addView(this.touchStrip, touchStripParams);
      this.touchStrip.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
            // Maps touch x across the strip to a margin from 0 to -(keyboardWidth - screenWidth);
            // with 3216 and 1080, the right edge gives -2136, putting the last key flush with the
            // screen edge.
            int margin = (int)(-(ObrelixActivityGenerate.this.keyboardWidth - ObrelixActivityGenerate.this.screenWidth) * event.getX() / v.getWidth());
            ObrelixActivityGenerate.this.keyParams.leftMargin = margin;
            System.out.println(margin + " -- " + ObrelixActivityGenerate.this.keyboardWidth);
            ObrelixActivityGenerate.this.keyboardLayout.requestLayout();
            return true;
         }
      });
      View.OnTouchListener octaveKeyListener = new View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
               if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                  // Matching amplitude too removes only the voices this key started: releasing key
                  // 60 stops 60 at 1.0 and 48 at 0.2, while a held key 48 at 1.0 keeps sounding.
                  ObrelixActivityGenerate.this.synth.noteOff(id, 1.0D);
                  ObrelixActivityGenerate.this.synth.noteOff(id - 12, 0.2D);
                  ((TextView)v).setTextColor(Color.BLACK);
               }
            } else {
               // Also sounds the note an octave lower at 0.2, a voice of its own beside the lower
               // key's. Release stops both of this key's voices.
               ObrelixActivityGenerate.this.synth.noteOn(id, 1.0D);
               if (id - 12 >= 0) {
                  ObrelixActivityGenerate.this.synth.noteOn(id - 12, 0.2D);
               }

               ((TextView)v).setTextColor(Color.WHITE);
            }

            return true;
         }
      };
      this.keyboardWidth = 0;
      this.noteNames = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
      // One params object for all keys: full screen height, pushed down below the strip by its
      // height.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keyWidth, this.screenHeight);
      params.topMargin = touchStripParams.height;
      Random rnd = new Random();

      // 48 keys, ids 24 to 71; the id picks both the frequency and the label, so 24 is C2 at about
      // 65.41 Hz.
      for(int midi = 24; midi < 72; ++midi) {
         this.keyboardWidth += keyWidth;
         TextView key = new TextView(this);
         int octave = midi / 12;
         key.setTextColor(Color.BLACK);
         key.setText(this.noteNames[midi - octave * 12] + octave);
         key.setId(midi);
         key.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
         key.setOnTouchListener(octaveKeyListener);
         this.keyboardLayout.addView(key, params);
      }

      // Uses twice the minimum buffer.
      int minAudioBufferSize = 2 * AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
      this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize, AudioTrack.MODE_STREAM);
      this.audioTrack.play();
      this.audioThread = new Thread(this.audioLoop);
      this.audioThread.start();
      this.window = buildWindow(44100, 0.15D);
   }

   protected void onDestroy() {
      // Stops the loop, then waits for the thread so nothing writes to the track after release.
      this.running = false;
      if (this.audioThread.isAlive()) {
         try {
            this.audioThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      if (this.audioTrack != null) {
         this.audioTrack.release();
      }

      super.onDestroy();
   }

   protected void onPause() {
      // Audio is torn down only when the activity is finishing; an ordinary pause leaves the
      // thread playing.
      if (this.isFinishing()) {
         this.running = false;
         if (this.audioThread.isAlive()) {
            try {
               this.audioThread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         if (this.audioTrack != null) {
            this.audioTrack.release();
         }

         this.audioTrack = null;
      }

      super.onPause();
   }

   /**
    * Owns the list of sounding voices; its monitor is shared by noteOn, noteOff and the audio
    * loop.
    */
   class Synth {
      double[] envelope;
      double[] waveform;
      double pitch;
      double baseFreq;
      double initialFreq;
      double loopLength;
      double decayEnd;
      ArrayList voices = new ArrayList();

      public Synth(double[] waveform, double pitch) {
         this.waveform = waveform;
         this.pitch = pitch;
         this.baseFreq = ObrelixActivityGenerate.this.frequencies[36];
         this.loopLength = 11025.0D;
         this.initialFreq = this.baseFreq;
         this.decayEnd = 26460.0D;
         // 8820 samples, 0.2 s at 44100 Hz, running from 0.9 to 1.0; every Voice shares this array
         // as synthEnvelope.
         this.envelope = ObrelixActivityGenerate.this.buildWindow(8820, 0.1D);
      }

      /**
       * A note already sounding at this amplitude is ignored. Amplitude is set inside the lock, so
       * the mixer never hears the default 1.0.
       */
      public synchronized void noteOn(int note, double amplitude) {
         boolean exists = false;

         for(Object voice : this.voices) {
            if (((Voice)voice).note == note && ((Voice)voice).amplitude == amplitude) {
               exists = true;
               break;
            }
         }

         if (!exists) {
            Voice voice = ObrelixActivityGenerate.this.new Voice(this, note);
            this.voices.add(voice);
            voice.amplitude = amplitude;
         }

      }

      /**
       * Cuts the voice at once with no release. noteOn allows at most one voice per note and
       * amplitude, so stopping at the first match is enough.
       */
      public synchronized void noteOff(int note, double amplitude) {
         for(int i = 0; i < this.voices.size(); ++i) {
            Voice voice = (Voice)this.voices.get(i);
            if (voice.note == note && voice.amplitude == amplitude) {
               this.voices.remove(i);
               break;
            }
         }

      }
   }

   class Voice {
      int readPos = 0;
      int writePos = 0;
      int envPos = 0;
      double fade;
      double fadeStep;
      double amplitude = 1.0D;
      double[] table;
      double[] synthEnvelope;
      int note;

      public Voice(Synth synth, int note) {
         this.note = note;
         // The table holds one period, of length 44100/frequency truncated; 440 Hz gives 100
         // samples, so the note plays at 441 Hz.
         this.table = ObrelixActivityGenerate.this.buildWaveTable((int)(44100.0D / ObrelixActivityGenerate.this.frequencies[note]));
         this.synthEnvelope = synth.envelope;
         this.fade = 0.0D;
         this.fadeStep = 1.0D / synth.loopLength;
         // Adding table lengths until non-negative takes -3000 modulo the length: a 100-sample
         // table gives 0, a 674-sample one gives 370.
         this.writePos = -3000;

         while(this.writePos < 0) {
            this.writePos += this.table.length;
         }

      }
   }
}
