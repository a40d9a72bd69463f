/*
 * Holds view, layout and key-list state for an Android RelativeLayout that also implements the
 * Play Billing PurchasesUpdatedListener interface, and provides applyTuning, which rebuilds the
 * voices of the instrument returned by getTabla from a TuningPreset. applyTuning first empties
 * every voice. It then folds the instrument's note into one octave above a base frequency and
 * picks the best weighted entry of TuningTables.references to set a shared gain on six voices.
 * Next it picks a voice count and a fixed schedule of TuningShaper calls by the preset's kind,
 * each call placed at a fractional position. It ends by stopping and restarting the instrument
 * when it was already running.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import java.util.ArrayList;
import java.util.List;
import unnamed.DisplayScale;
import unnamed.PitchBank;
import unnamed.ReferencePitch;
import unnamed.ScreenSize;
import unnamed.TemperamentKind;
import unnamed.ToneSelector;
import unnamed.TuningMatch;
import unnamed.TuningPreset;
import unnamed.TuningTables;
import unnamed.TuningVoice;

/**
 * Every field is public and mutable except screenSize, displayScale and lock, so any code holding
 * this view can change the counts, bars and lists below.
 */
public final class ObrelixFrag extends RelativeLayout implements PurchasesUpdatedListener {
        /**
         * Defaults of 9 and 88. keyCount is read by the allKeys initializer further down, so it
         * must stay declared above allKeys: Java runs field initializers in source order, and a
         * field declared later would still read 0 there.
         */
        public int octaveCount = 9;
        public int keyCount = 88;

        public final ScreenSize screenSize;

        public final DisplayScale displayScale;

        public int extraTop;

        public long lastTapTime;

        public int lastScaleChange = -200;

        public int screenHeight;
        public int currentScreenWidth;
        public int beatCount;

        public Obrelix obrelix;
        public Instrument obrelixInstrument;
        public Instrument drone;
        public PitchBank menuController;
        public ToneSelector toneSelector;
        public LinearLayout.LayoutParams menuImgBtnLP;
        public LinearLayout.LayoutParams menuKnob1LP;
        public LinearLayout.LayoutParams menuVerline1LP;

        public LinearLayout controlsBar;
        public LinearLayout bottomBar;
        public LinearLayout bottomRowLayout;
        public LinearLayout bottomLayout3;
        public LinearLayout midiKLayout;
        public final Object lock = new Object();

        /**
         * Starts with capacity keyCount, which is 88 when this initializer runs; capacity is only
         * a starting size, not a limit. These raw ArrayList types accept elements of any type with
         * no compile-time check.
         */
        public ArrayList allKeys = new ArrayList(keyCount);
        public ArrayList whiteKeys = new ArrayList();
        public ArrayList instruments = new ArrayList();

        /**
         * Static, so the view is passed in explicitly. Both arguments must be non-null, and the
         * instrument's voices array needs at least 14 entries, because indexes 0 to 13 are read
         * below. The method returns nothing and works only by changing the instrument's voices,
         * numVoices and running state.
         */
        public static final void applyTuning(ObrelixFrag frag, TuningPreset preset) {
                TuningShaper shaper = TuningTables.shaper;
                Instrument instrument = frag.getTabla();
                // The kind is an int and is matched against TemperamentKind constants with ==, so
                // any value that matches none of them falls through to the final else branch.
                int temperament = preset.kind;
                // Runs over every voice, including any past index 13, and empties its times and
                // values lists and resets its gain to 1.0. Without this, a second call would add
                // its events on top of the previous preset's events, and voices left out of the
                // new schedule would keep stale data.
                for (TuningVoice voice : instrument.voices) {
                        voice.times.clear();
                        voice.values.clear();
                        voice.gain = 1.0;
                }
                // The fixed index-to-local mapping fixes which voice each TuningShaper call writes
                // to. Reordering these lines, or the instrument's voices array, sends every event
                // below to a different voice. kaaaaai2 is read only by the setRange calls in the
                // TONE_12 and TONE_10 branches.
                TuningVoice iaaaaai = instrument.voices[0];
                TuningVoice kaaaaai = instrument.voices[1];
                TuningVoice tundoog = instrument.voices[2];
                TuningVoice ghh = instrument.voices[3];
                TuningVoice dropVoice = instrument.voices[4];
                TuningVoice rampVoice = instrument.voices[5];
                TuningVoice dhaaaaai = instrument.voices[6];
                TuningVoice kaaaaai2 = instrument.voices[7];
                TuningVoice tundoog2 = instrument.voices[8];
                TuningVoice inaaat = instrument.voices[9];
                TuningVoice tiraaakit = instrument.voices[10];
                TuningVoice originalTda = instrument.voices[11];
                TuningVoice originalTde = instrument.voices[12];
                TuningVoice originalTdhe = instrument.voices[13];
                // gainThreePos holds the result for 0.5 and gainTwoPos the result for 1.0. Both
                // are passed as the last argument of addPitchSweep in the SWEEP branches, and
                // gainThreePos is also passed to setRange in the RANGE branches.
                float gainThreePos = Utils.Companion.dbToAmplitudeFloat(0.5f);
                Utils.Companion.dbToAmplitudeFloat(-0.5f);
                float gainTwoPos = Utils.Companion.dbToAmplitudeFloat(1.0f);
                Utils.Companion.dbToAmplitudeFloat(-1.0f);
                Utils.Companion.dbToAmplitudeFloat(1.5f);
                Utils.Companion.dbToAmplitudeFloat(-1.5f);
                Utils.Companion.dbToAmplitudeFloat(2.0f);
                Utils.Companion.dbToAmplitudeFloat(-2.0f);
                Utils.Companion.dbToAmplitudeFloat(3.0f);
                Utils.Companion.dbToAmplitudeFloat(-3.0f);

                // scaleFactor is 2 raised to -25/12, about 0.2360, so baseFreq is about 103.83 and
                // the fold window below is about 103.83 up to 207.67.
                double scaleFactor = Math.pow(2.0, -2.0833333333333335);
                double baseFreq = 440.0 * scaleFactor;
                // Equal-step pitch with 12 steps per doubling, anchored so that noteIndex 57 gives
                // exactly 440. For example, 69 gives 880, 45 gives 220 and 33 gives 110. The
                // result is always positive, so the folding loops below move it in a fixed
                // direction.
                double overtoneRatio = Math.pow(2.0, (instrument.noteIndex - 57) / 12.0);
                double freq = 440.0 * overtoneRatio;
                // Fold the tabla's pitch into the octave above the base frequency
                while (freq < baseFreq) {
                        freq *= 2.0;
                }
                // After both loops, baseFreq <= freq < 2 * baseFreq. Worked example: 440 is not
                // below 103.83, so the first loop does nothing; the second halves it to 220 and
                // then to 110, which lies inside the window, so freq ends at 110.
                while (freq >= baseFreq * 2.0) {
                        freq /= 2.0;
                }
                // Always lies in [1, 2). For freq 110 it is 110 / 103.83, about 1.0594.
                double relativeFreq = freq / baseFreq;
                // Pick the reference within 50 cents that has the lowest weighted error
                TuningMatch bestMatch = null;
                double bestScore = Double.MAX_VALUE;
                // References are tried in list order. Because the score test below is a strict
                // less-than, the earliest reference wins a tie. An empty list leaves bestMatch
                // null and leads to the fallback further down.
                for (ReferencePitch ref : (List<ReferencePitch>) TuningTables.references) {
                        double raw = freq / ref.frequency;
                        // deviationRaw works out to relativeFreq / ref.frequency, since raw
                        // divides freq by the reference and this line divides by baseFreq. cents
                        // is that ratio in cents. Example: relativeFreq 1.0594 against
                        // ref.frequency 1.06 gives a ratio of about 0.99943, which is about -1
                        // cent.
                        double deviationRaw = raw / baseFreq;
                        double cents = Math.log(deviationRaw) * 1200.0 / Math.log(2.0);
                        // Only references within half of 100 cents of relativeFreq, in either
                        // direction, can win. A reference at exactly 50 cents is still kept. With
                        // relativeFreq 1.0594, a reference at 1.0 is about 100 cents away and is
                        // skipped.
                        if (Math.abs(cents) > 50.0) continue;

                        // Algebraically this equals Math.abs(cents), because the ratio is inverted
                        // and the sign dropped. The score therefore adds the distance in cents to
                        // three times the weight.
                        double centsError = Math.abs(Math.log(ref.frequency / relativeFreq) * 1200.0 / Math.log(2.0));
                        // A lower score wins, so each unit of weight costs as much as 3 cents of
                        // error. Example: weight 2 with 1 cent scores 7, and weight 0 with 6 cents
                        // scores 6, so the second reference is chosen.
                        double score = ref.weight * 3.0 + centsError;

                        if (score < bestScore) {
                                // The arguments are stored in the order deviationRaw, raw,
                                // ref.frequency, cents, score, and bestScore is updated with it so
                                // that later references must beat this score.
                                bestMatch = new TuningMatch(deviationRaw, raw, ref.frequency, cents, score);
                                bestScore = score;
                        }
                }
                // Reached when the list is empty or every reference was skipped by the 50-cent
                // window. The placeholder match has cents 0 and score Double.MAX_VALUE.
                if (bestMatch == null) {
                        bestMatch = new TuningMatch(1.0, baseFreq, relativeFreq, 0.0, Double.MAX_VALUE);
                }
                // The chained assignment writes bestMatch.ratio into tiraaakit first. The following
                // lines copy it on, so tiraaakit, originalTda, originalTde, originalTdhe, tundoog2
                // and inaaat all end with the same gain. The other eight voices keep the 1.0 set
                // by the reset loop.
                originalTda.gain = tiraaakit.gain = bestMatch.ratio;
                originalTde.gain = tiraaakit.gain;
                originalTdhe.gain = tiraaakit.gain;
                originalTda.gain = tiraaakit.gain;
                tundoog2.gain = tiraaakit.gain;
                inaaat.gain = tiraaakit.gain;

                // The kind tests run top to bottom and the first match wins, so two constants with
                // equal values would always take the earlier branch. Each branch sets numVoices
                // before scheduling. The EMPTY_64 and EMPTY_32 branches schedule nothing, so every
                // voice stays empty apart from the gains set above.
                if (temperament == TemperamentKind.EMPTY_64) {
                        instrument.numVoices = 64;

                } else if (temperament == TemperamentKind.EMPTY_32) {
                        instrument.numVoices = 32;

                } else if (temperament == TemperamentKind.SWEEP_32) {
                        // Positions are written in 1/32 steps of 0.03125: 0.09375 is 3/32 and
                        // 0.21875 is 7/32. The first addPitchSweep takes gainTwoPos and the later
                        // ones take gainThreePos.
                        instrument.numVoices = 32;

                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F, gainTwoPos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.03125F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.0625F);
                        TuningShaper.addRest(iaaaaai, 0.09375F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.125F, gainThreePos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.15625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.1875F);
                        TuningShaper.addRest(iaaaaai, 0.21875F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.25F, gainThreePos);
                        TuningShaper.addDip(tundoog, 0.28125F);
                        TuningShaper.addDip(tundoog, 0.3125F);
                        TuningShaper.addRest(iaaaaai, 0.34375F);

                        // The span runs from 12/32 to 13/32, and the pitch step on the next line
                        // starts at 13/32, exactly where the span ends.
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.375F, 0.40625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.40625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.4375F);
                        TuningShaper.addRest(iaaaaai, 0.46875F);

                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.5F, gainTwoPos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.53125F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.5625F);
                        TuningShaper.addRest(iaaaaai, 0.59375F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.625F, gainThreePos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.65625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.6875F);

                        TuningShaper.addRest(iaaaaai, 0.71875F);
                        // 0.734375 is 23.5/32, half a step after the rest at 23/32, so two rests
                        // fall inside one step.
                        TuningShaper.addRest(iaaaaai, 0.734375F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.75F, gainThreePos);
                        TuningShaper.addDip(tundoog, 0.78125F);
                        TuningShaper.addDip(tundoog, 0.8125F);
                        // 0.84375 is 27/32 and the pulse on the next line is at 27.5/32. The glide
                        // then covers 28/32 to 29/32, and the next pitch step starts at 29/32.
                        TuningShaper.addTrill(kaaaaai, 0.84375F);
                        TuningShaper.addPulse(tundoog2, 0.859375F);
                        TuningShaper.addGlide(dropVoice, rampVoice, 0.875F, 0.90625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.90625F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.9375F);

                        TuningShaper.addRest(iaaaaai, 0.96875F);

                } else if (temperament == TemperamentKind.SWEEP_16) {
                        // Position for position, this is the first half of the SWEEP_32 list with
                        // each position doubled, in 1/16 steps of 0.0625, except that the span in
                        // SWEEP_32 becomes a glide here.
                        instrument.numVoices = 16;

                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F, gainTwoPos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.0625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.125F);
                        TuningShaper.addRest(iaaaaai, 0.1875F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.25F, gainThreePos);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.3125F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.375F);
                        TuningShaper.addRest(iaaaaai, 0.4375F);
                        TuningShaper.addPitchSweep(iaaaaai, originalTdhe, tiraaakit, 0, 0.5F, gainThreePos);
                        TuningShaper.addDip(tundoog, 0.5625F);
                        TuningShaper.addDip(tundoog, 0.625F);
                        TuningShaper.addRest(iaaaaai, 0.6875F);
                        TuningShaper.addGlide(dropVoice, rampVoice, 0.75F, 0.8125F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.8125F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.875F);
                        TuningShaper.addRest(iaaaaai, 0.9375F);

                } else if (temperament == TemperamentKind.RANGE_24) {
                        // Positions are in 1/24 steps: 0.104166664 is 2.5/24 and 0.114583336 is
                        // 2.75/24. Both setRange calls at 0.0 run before any event of this half is
                        // added.
                        instrument.numVoices = 24;

                        tiraaakit.setRange(0.0F, gainThreePos);
                        tundoog.setRange(0.0F, gainThreePos);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.041666668F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.083333336F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.104166664F);
                        TuningShaper.addHold(originalTde, 0.114583336F);
                        TuningShaper.addGlide(dropVoice, rampVoice, 0.125F, 0.16666667F);
                        TuningShaper.addLift(ghh, 0.16666667F);
                        TuningShaper.addRest(iaaaaai, 0.20833333F);
                        TuningShaper.addPulse(tundoog2, 0.25F);
                        TuningShaper.addSwell(dhaaaaai, 0.29166666F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.33333334F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.35416666F);
                        TuningShaper.addHold(originalTde, 0.36458334F);
                        TuningShaper.addGlide(dropVoice, rampVoice, 0.375F, 0.41666666F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.41666666F);

                        TuningShaper.addRest(iaaaaai, 0.45833334F);

                        // The second half repeats the first half shifted by 12/24 (0.5), with a
                        // fresh pair of setRange calls at 0.5. The only changes are that the two
                        // glides become spans and the pitch step that ended the first half becomes
                        // the one before the final rest.
                        tiraaakit.setRange(0.5F, gainThreePos);
                        tundoog.setRange(0.5F, gainThreePos);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.5416667F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.5833333F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.6041667F);
                        TuningShaper.addHold(originalTde, 0.6145833F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.625F, 0.6666667F);
                        TuningShaper.addLift(ghh, 0.6666667F);
                        TuningShaper.addRest(iaaaaai, 0.7083333F);
                        TuningShaper.addPulse(tundoog2, 0.75F);
                        TuningShaper.addSwell(dhaaaaai, 0.7916667F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.8333333F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.8541667F);
                        TuningShaper.addHold(originalTde, 0.8645833F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.875F, 0.9166667F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.9166667F);

                        TuningShaper.addRest(iaaaaai, 0.9583333F);

                } else if (temperament == TemperamentKind.RANGE_12) {
                        // This is the first half of RANGE_24 with each position doubled, in 1/12
                        // steps: 0.20833333 is 2.5/12, and 0.22916667 is 2.75/12. Both glides
                        // become spans, and there is only one setRange pair, at 0.0.
                        instrument.numVoices = 12;

                        tiraaakit.setRange(0.0F, gainThreePos);
                        tundoog.setRange(0.0F, gainThreePos);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.083333336F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.16666667F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.20833333F);
                        TuningShaper.addHold(originalTde, 0.22916667F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.25F, 0.33333334F);
                        TuningShaper.addLift(ghh, 0.33333334F);
                        TuningShaper.addRest(iaaaaai, 0.41666666F);
                        TuningShaper.addPulse(tundoog2, 0.5F);
                        TuningShaper.addSwell(dhaaaaai, 0.5833333F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.6666667F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.7083333F);
                        TuningShaper.addHold(originalTde, 0.7291667F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.75F, 0.8333333F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.8333333F);

                        TuningShaper.addRest(iaaaaai, 0.9166667F);

                } else if (temperament == TemperamentKind.DIP_28) {
                        // Positions are in 1/28 steps of about 0.0357: 0.125 is 3.5/28, 0.36607143
                        // is 10.25/28 and 0.5535714 is 15.5/28. The second half does not simply
                        // repeat the first, so each position has to be checked on its own.
                        instrument.numVoices = 28;

                        TuningShaper.addDip(tundoog, 0.0F);
                        TuningShaper.addDip(tundoog, 0.035714287F);
                        TuningShaper.addRest(iaaaaai, 0.071428575F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.10714286F);
                        TuningShaper.addHold(originalTde, 0.125F);
                        TuningShaper.addRest(iaaaaai, 0.14285715F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.17857143F);
                        TuningShaper.addHold(originalTde, 0.19642857F);
                        TuningShaper.addRest(iaaaaai, 0.21428572F);

                        TuningShaper.addDip(tundoog, 0.25F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.2857143F, 0.32142857F);
                        TuningShaper.addRest(iaaaaai, 0.32142857F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.35714287F);
                        TuningShaper.addHold(originalTde, 0.36607143F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.39285713F);
                        TuningShaper.addRest(iaaaaai, 0.4107143F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.42857143F);
                        TuningShaper.addHold(originalTde, 0.4375F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.44642857F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.4642857F);
                        TuningShaper.addRest(iaaaaai, 0.48214287F);

                        TuningShaper.addDip(tundoog, 0.5F);
                        TuningShaper.addDip(tundoog, 0.5535714F);
                        TuningShaper.addRest(iaaaaai, 0.5714286F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.60714287F);
                        TuningShaper.addHold(originalTde, 0.625F);
                        TuningShaper.addRest(iaaaaai, 0.64285713F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.6785714F);
                        TuningShaper.addHold(originalTde, 0.6964286F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.71428573F);
                        TuningShaper.addRest(iaaaaai, 0.73214287F);

                        TuningShaper.addDip(tundoog, 0.75F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.78571427F, 0.8214286F);
                        TuningShaper.addRest(iaaaaai, 0.8214286F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.85714287F);
                        TuningShaper.addHold(originalTde, 0.875F);
                        TuningShaper.addRest(iaaaaai, 0.89285713F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.9285714F);
                        TuningShaper.addHold(originalTde, 0.9464286F);
                        TuningShaper.addRest(iaaaaai, 0.96428573F);

                } else if (temperament == TemperamentKind.DIP_14) {
                        // Positions are in 1/14 steps: 0.25 is 3.5/14, 0.6785714 is 9.5/14 and
                        // 0.73214287 is 10.25/14.
                        instrument.numVoices = 14;

                        TuningShaper.addDip(tundoog, 0.0F);
                        TuningShaper.addDip(tundoog, 0.071428575F);
                        TuningShaper.addRest(iaaaaai, 0.14285715F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.21428572F);
                        TuningShaper.addHold(originalTde, 0.25F);
                        TuningShaper.addRest(iaaaaai, 0.2857143F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.35714287F);
                        TuningShaper.addHold(originalTde, 0.39285713F);
                        TuningShaper.addRest(iaaaaai, 0.42857143F);

                        TuningShaper.addDip(tundoog, 0.5F);
                        TuningShaper.addDip(tundoog, 0.5714286F);
                        TuningShaper.addRest(iaaaaai, 0.64285713F);
                        TuningShaper.addRest(iaaaaai, 0.6785714F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.71428573F);
                        TuningShaper.addHold(originalTde, 0.73214287F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.75F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.78571427F);
                        TuningShaper.addRest(iaaaaai, 0.8214286F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.85714287F);
                        TuningShaper.addHold(originalTde, 0.875F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.89285713F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.9285714F);
                        TuningShaper.addRest(iaaaaai, 0.96428573F);

                } else if (temperament == TemperamentKind.DIP_7) {
                        // Positions are in 1/7 steps: 0.35714287 is 2.5/7 and 0.4642857 is 3.25/7.
                        // DIP_7_SHORT below uses the same count with fewer events.
                        instrument.numVoices = 7;

                        TuningShaper.addDip(tundoog, 0.0F);
                        TuningShaper.addDip(tundoog, 0.14285715F);
                        TuningShaper.addRest(iaaaaai, 0.2857143F);

                        TuningShaper.addRest(iaaaaai, 0.35714287F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.42857143F);
                        TuningShaper.addHold(originalTde, 0.4642857F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.5F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.5714286F);
                        TuningShaper.addRest(iaaaaai, 0.64285713F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.71428573F);
                        TuningShaper.addHold(originalTde, 0.75F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.78571427F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.85714287F);
                        TuningShaper.addRest(iaaaaai, 0.9285714F);

                } else if (temperament == TemperamentKind.DIP_7_SHORT) {
                        // Nine events on the same 1/7 grid: two dips and a rest, followed by two
                        // groups, each made of a pitch step, a hold half a step later and a rest
                        // one step after that.
                        instrument.numVoices = 7;

                        TuningShaper.addDip(tundoog, 0.0F);
                        TuningShaper.addDip(tundoog, 0.14285715F);
                        TuningShaper.addRest(iaaaaai, 0.2857143F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.42857143F);
                        TuningShaper.addHold(originalTde, 0.5F);
                        TuningShaper.addRest(iaaaaai, 0.5714286F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.71428573F);
                        TuningShaper.addHold(originalTde, 0.78571427F);
                        TuningShaper.addRest(iaaaaai, 0.85714287F);

                } else if (temperament == TemperamentKind.TONE_24) {
                        // Positions are in 1/24 steps: 0.0625 is 1.5/24, 0.47916666 is 11.5/24 and
                        // the final trill at 0.9791667 is 23.5/24.
                        instrument.numVoices = 24;

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.041666668F);
                        TuningShaper.addHold(originalTde, 0.0625F);
                        TuningShaper.addRest(iaaaaai, 0.083333336F);

                        TuningShaper.addRest(iaaaaai, 0.125F);

                        TuningShaper.addDip(tundoog, 0.16666667F);
                        TuningShaper.addRest(iaaaaai, 0.20833333F);

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.25F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.29166666F);
                        TuningShaper.addHold(originalTde, 0.3125F);
                        TuningShaper.addRest(iaaaaai, 0.33333334F);

                        TuningShaper.addRest(iaaaaai, 0.375F);

                        TuningShaper.addDip(tundoog, 0.41666666F);
                        TuningShaper.addRest(iaaaaai, 0.45833334F);
                        TuningShaper.addRest(iaaaaai, 0.47916666F);

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.5F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.5416667F);
                        TuningShaper.addHold(originalTde, 0.5625F);
                        TuningShaper.addRest(iaaaaai, 0.5833333F);

                        TuningShaper.addRest(iaaaaai, 0.625F);

                        TuningShaper.addDip(tundoog, 0.6666667F);
                        TuningShaper.addRest(iaaaaai, 0.7083333F);

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.75F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.7916667F);
                        TuningShaper.addHold(originalTde, 0.8125F);
                        TuningShaper.addRest(iaaaaai, 0.8333333F);

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.875F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.8958333F);
                        TuningShaper.addDip(tundoog, 0.9166667F);
                        TuningShaper.addRest(iaaaaai, 0.9375F);

                        TuningShaper.addPulse(tundoog2, 0.9583333F);
                        TuningShaper.addTrill(kaaaaai, 0.9791667F);

                } else if (temperament == TemperamentKind.TONE_6) {
                        // Positions are in 1/6 steps: 0.25 is 1.5/6, so the hold falls halfway
                        // between the pitch step at 1/6 and the rest at 2/6.
                        instrument.numVoices = 6;

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.16666667F);
                        TuningShaper.addHold(originalTde, 0.25F);
                        TuningShaper.addRest(iaaaaai, 0.33333334F);

                        TuningShaper.addRest(iaaaaai, 0.5F);

                        TuningShaper.addDip(tundoog, 0.6666667F);
                        TuningShaper.addRest(iaaaaai, 0.8333333F);

                } else if (temperament == TemperamentKind.STEP_10_GLIDE) {
                        // Positions are in 0.1 steps: 0.175 is 1.75/10 and 0.7875 is 7.875/10. The
                        // final span runs from 0.95 up to 1.0, the full length.
                        instrument.numVoices = 10;

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addRest(iaaaaai, 0.1F);

                        TuningShaper.addGlide(dropVoice, rampVoice, 0.175F, 0.2F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.2F);
                        TuningShaper.addHold(originalTde, 0.225F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.3F);
                        TuningShaper.addRest(iaaaaai, 0.4F);
                        TuningShaper.addRest(iaaaaai, 0.45F);

                        TuningShaper.addLift(ghh, 0.5F);
                        TuningShaper.addRest(iaaaaai, 0.6F);

                        TuningShaper.addGlide(dropVoice, rampVoice, 0.675F, 0.7F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.7F);
                        TuningShaper.addHold(originalTde, 0.725F);

                        TuningShaper.addPulse(tundoog2, 0.775F);
                        TuningShaper.addDrop(dropVoice, 0.7875F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.8F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.85F);

                        TuningShaper.addRest(iaaaaai, 0.9F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.95F, 1.0F);

                } else if (temperament == TemperamentKind.STEP_10) {
                        // Same count as STEP_10_GLIDE, but with no glides, pulses, drops or spans,
                        // and every pitch step passes 0.
                        instrument.numVoices = 10;

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addRest(iaaaaai, 0.1F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.2F);
                        TuningShaper.addHold(originalTde, 0.225F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.3F);
                        TuningShaper.addRest(iaaaaai, 0.4F);

                        TuningShaper.addLift(ghh, 0.5F);
                        TuningShaper.addRest(iaaaaai, 0.6F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.7F);
                        TuningShaper.addHold(originalTde, 0.725F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.8F);
                        TuningShaper.addRest(iaaaaai, 0.9F);

                } else if (temperament == TemperamentKind.LOOP_32) {
                        // Each pass adds nine events at step offsets 0, 1, 1.5, 2, 3, 4, 5, 6 and
                        // 7 from startTime, divided by 32. Worked example: on the second pass
                        // startTime is 8, so the tone is at 8/32 = 0.25, the hold at 9.5/32 =
                        // 0.296875 and the last rest at 15/32.
                        instrument.numVoices = 32;

                        float startTime = 0;
                        for (int i = 0; i < 3; i++) {
                                TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, startTime / 32f);
                                TuningShaper.addBlend(originalTdhe, tiraaakit, 1, (startTime + 1f) / 32f);
                                TuningShaper.addHold(originalTde, (startTime + 1.5f) / 32f);
                                TuningShaper.addDrop(dropVoice, (startTime + 2f) / 32f);
                                TuningShaper.addRamp(rampVoice, (startTime + 3f) / 32f);
                                TuningShaper.addRest(iaaaaai, (startTime + 4f) / 32f);
                                TuningShaper.addPulse(tundoog2, (startTime + 5f) / 32f);
                                TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, (startTime + 6f) / 32f);
                                TuningShaper.addRest(iaaaaai, (startTime + 7f) / 32f);
                                // Three passes leave startTime at 24, which the tail below uses.
                                startTime += 8f;
                        }
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, startTime / 32f);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, (startTime + 1f) / 32f);
                        TuningShaper.addHold(originalTde, (startTime + 1.5f) / 32f);
                        TuningShaper.addDrop(dropVoice, (startTime + 2f) / 32f);
                        TuningShaper.addRamp(rampVoice, (startTime + 3f) / 32f);
                        TuningShaper.addRest(iaaaaai, (startTime + 4f) / 32f);
                        TuningShaper.addPulse(tundoog2, (startTime + 5f) / 32f);
                        // The tail repeats one pass at 24/32, but replaces the pitch step and
                        // final rest with a span from 30/32 to 32/32 = 1.0.
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, (startTime + 6f) / 32f, (startTime + 8f) / 32f);

                } else if (temperament == TemperamentKind.TONE_8) {
                        // The same nine calls as one LOOP_32 pass, with offsets 0, 1, 1.5, 2, 3,
                        // 4, 5, 6 and 7 divided by 8 instead of 32, so a single pass covers the
                        // whole length.
                        instrument.numVoices = 8;

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.125F);
                        TuningShaper.addHold(originalTde, 0.1875F);
                        TuningShaper.addDrop(dropVoice, 0.25F);
                        TuningShaper.addRamp(rampVoice, 0.375F);
                        TuningShaper.addRest(iaaaaai, 0.5F);
                        TuningShaper.addPulse(tundoog2, 0.625F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.75F);
                        TuningShaper.addRest(iaaaaai, 0.875F);

                } else if (temperament == TemperamentKind.TONE_12) {
                        // Positions are in 1/12 steps. The two setRange calls start at 10/12 and
                        // 11.5/12 and both end at 1.0.
                        instrument.numVoices = 12;

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 1, 0.083333336F);

                        TuningShaper.addEcho(ghh, 0.16666667F);
                        TuningShaper.addRest(iaaaaai, 0.25F);

                        TuningShaper.addPulse(tundoog2, 0.33333334F);
                        TuningShaper.addDrop(dropVoice, 0.375F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.41666666F);
                        TuningShaper.addEcho(ghh, 0.5F);
                        TuningShaper.addRest(iaaaaai, 0.5833333F);

                        TuningShaper.addDrop(dropVoice, 0.6666667F);
                        TuningShaper.addRamp(rampVoice, 0.7083333F);
                        TuningShaper.addPulse(tundoog2, 0.75F);
                        TuningShaper.addSwell(dhaaaaai, 0.7916667F);

                        originalTda.setRange(0.8333333F, 1.0F);
                        TuningShaper.addEcho(ghh, 0.875F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.9166667F);
                        kaaaaai2.setRange(0.9583333F, 1.0F);

                } else if (temperament == TemperamentKind.STEP_14_LIFT) {
                        // inaaat.setRange starts at 6/14, 0.42857143, and runs to 1.0. The other
                        // positions are in 1/14 steps, with the hold at 0.5/14.
                        instrument.numVoices = 14;

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addHold(originalTde, 0.035714287F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.071428575F, 0.14285715F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.14285715F);
                        TuningShaper.addRest(iaaaaai, 0.21428572F);

                        TuningShaper.addLift(ghh, 0.2857143F);
                        TuningShaper.addRest(iaaaaai, 0.35714287F);

                        inaaat.setRange(0.42857143F, 1.0F);
                        TuningShaper.addSwell(dhaaaaai, 0.5F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.5714286F, 0.64285713F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.64285713F);
                        TuningShaper.addHold(originalTde, 0.6785714F);
                        TuningShaper.addRest(iaaaaai, 0.71428573F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.78571427F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.85714287F);
                        TuningShaper.addRest(iaaaaai, 0.9285714F);

                } else if (temperament == TemperamentKind.PULSE_14) {
                        // originalTda.setRange starts at 7/14 = 0.5, after which drops and ramps
                        // alternate in 1/14 steps up to 11/14.
                        instrument.numVoices = 14;

                        TuningShaper.addPulse(tundoog2, 0.0F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.071428575F);
                        TuningShaper.addRamp(rampVoice, 0.14285715F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.21428572F);
                        TuningShaper.addRamp(rampVoice, 0.2857143F);

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.35714287F);
                        TuningShaper.addHold(originalTde, 0.39285713F);

                        originalTda.setRange(0.5F, 1.0F);
                        TuningShaper.addDrop(dropVoice, 0.5714286F);
                        TuningShaper.addRamp(rampVoice, 0.64285713F);
                        TuningShaper.addDrop(dropVoice, 0.71428573F);
                        TuningShaper.addRamp(rampVoice, 0.78571427F);

                        TuningShaper.addRest(iaaaaai, 0.85714287F);

                } else if (temperament == TemperamentKind.TONE_10) {
                        // The last three lines set ranges that start at 0.8, 0.9 and 0.95, all
                        // ending at 1.0.
                        instrument.numVoices = 10;

                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 1, 0.1F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.2F);
                        TuningShaper.addRest(iaaaaai, 0.3F);

                        TuningShaper.addPulse(tundoog2, 0.4F);
                        TuningShaper.addDrop(dropVoice, 0.45F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.5F);

                        TuningShaper.addDrop(dropVoice, 0.6F);
                        TuningShaper.addRamp(rampVoice, 0.65F);
                        TuningShaper.addPulse(tundoog2, 0.7F);
                        TuningShaper.addSwell(dhaaaaai, 0.75F);
                        originalTda.setRange(0.8F, 1.0F);
                        TuningShaper.addEcho(ghh, 0.85F);
                        tiraaakit.setRange(0.9F, 1.0F);
                        kaaaaai2.setRange(0.95F, 1.0F);

                } else if (temperament == TemperamentKind.STEP_14_TONE) {
                        // Positions are in 1/14 steps, 0.10714286 is 1.5/14, and the last span
                        // runs from 13/14 to 1.0.
                        instrument.numVoices = 14;

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addHold(originalTde, 0.035714287F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.10714286F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.14285715F, 0.21428572F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.21428572F);
                        TuningShaper.addHold(originalTde, 0.25F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.2857143F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.35714287F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.39285713F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.42857143F, 0.5F);
                        TuningShaper.addDip(tundoog, 0.5F);
                        TuningShaper.addTrill(kaaaaai, 0.60714287F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.64285713F, 0.71428573F);
                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 0, 0.71428573F);
                        TuningShaper.addHold(originalTde, 0.75F);

                        TuningShaper.addPitchStep(tundoog, originalTdhe, tiraaakit, 1, 0.78571427F);
                        TuningShaper.addTone(iaaaaai, originalTdhe, tiraaakit, 0, 0.85714287F);
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 1, 0.89285713F);
                        TuningShaper.addSpan(dropVoice, rampVoice, tundoog2, 0.9285714F, 1.0F);

                } else {
                        // Covers every kind not matched above. It adds a blend passing 0 at each
                        // quarter and a trill at every 1/16 step, plus one more trill at 0.96875
                        // (15.5/16), so positions 0.25, 0.5 and 0.75 each get both a blend and a
                        // trill.
                        instrument.numVoices = 16;
                        TuningShaper.addBlend(originalTdhe, tiraaakit, 0, 0.0F);
                        TuningShaper.addTrill(kaaaaai, 0.0F);
                        TuningShaper.addTrill(kaaaaai, 0.0625F);
                        TuningShaper.addTrill(kaaaaai, 0.125F);
                        TuningShaper.addTrill(kaaaaai, 0.1875F);

                        TuningShaper.addBlend(originalTdhe, tiraaakit, 0, 0.25F);
                        TuningShaper.addTrill(kaaaaai, 0.25F);
                        TuningShaper.addTrill(kaaaaai, 0.3125F);
                        TuningShaper.addTrill(kaaaaai, 0.375F);
                        TuningShaper.addTrill(kaaaaai, 0.4375F);

                        TuningShaper.addBlend(originalTdhe, tiraaakit, 0, 0.5F);
                        TuningShaper.addTrill(kaaaaai, 0.5F);
                        TuningShaper.addTrill(kaaaaai, 0.5625F);
                        TuningShaper.addTrill(kaaaaai, 0.625F);
                        TuningShaper.addTrill(kaaaaai, 0.6875F);

                        TuningShaper.addBlend(originalTdhe, tiraaakit, 0, 0.75F);
                        TuningShaper.addTrill(kaaaaai, 0.75F);
                        TuningShaper.addTrill(kaaaaai, 0.8125F);
                        TuningShaper.addTrill(kaaaaai, 0.875F);
                        TuningShaper.addTrill(kaaaaai, 0.9375F);
                        TuningShaper.addTrill(kaaaaai, 0.96875F);
                }
                // Restart the tabla if it was running
                boolean started = frag.getTabla().started.get();
                if (started) {
                        frag.getTabla().stopAndNotify();
                }

                // Runs only when the first check found the instrument started, so the instrument
                // is never started here if it was stopped when the method began. The true argument
                // is passed as is.
                if (started) {
                        frag.getTabla().startInScope(true);
                }

    }
}
