/*
 * Builds a settings screen in code: onCreatePreferences installs a fresh PreferenceScreen, then
 * adds an audio buffer size entry, a low latency switch when supported, a fullscreen keys switch,
 * fade in and fade out entries, and an About category holding a licenses entry. Summaries and
 * switch states are read from static fields of SAI. Each entry gets a SettingsListener built from
 * this fragment and its own integer code, 0 through 5. The getters throw through KotlinChecks
 * while their field is still null, so they work only after onCreatePreferences has assigned it.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import unnamed.AppSettingsProvider;
import unnamed.BasePreferenceFragment;
import unnamed.FragmentActivity;
import unnamed.KotlinChecks;
import unnamed.PreferenceManager;
import unnamed.PreferenceViewHolder;
import unnamed.SettingsListener;
import unnamed.StringUtils;

public final class SettingsFragment extends BasePreferenceFragment {
    /**
     * Assigned in onCreatePreferences from AppSettingsProvider; getSai throws until then.
     */
    public SAI sai;
    public Preference fadeInPreference;
    public Preference fadeOutPreference;
    public Preference audiobuffersizePreference;
    public SwitchPreferenceCompat lowlatencyPreference;
    public SwitchPreferenceCompat fullscreenKeysPreference;
    public CharSequence[] entries;
    /**
     * Ascending table of 26 gain factors from 0.0125 up to 1.0.
     */
    public final float[] gainValues =
            new float[] {
                    0.0125f,
                    0.025f,
                    0.05f,
                    0.06f,
                    0.065f,
                    0.07f,
                    0.075f,
                    0.08f,
                    0.085f,
                    0.09f,
                    0.095f,
                    0.1f,
                    0.125f,
                    0.15f,
                    0.175f,
                    0.2f,
                    0.25f,
                    0.3f,
                    0.4f,
                    0.5f,
                    0.6f,
                    0.7f,
                    0.75f,
                    0.8f,
                    0.9f,
                    1.0f
            };

    @Override
    public final void onCreatePreferences() {
        final PreferenceManager preferenceManager = this.preferenceManager;
        Context prefContext = this.requireContext();
        preferenceManager.getClass();
        PreferenceScreen screen = new PreferenceScreen(prefContext, null);
        screen.onAttachedToHierarchy(preferenceManager);
        // install the new screen and schedule binding of its preferences
        final PreferenceManager currentManager = this.preferenceManager;
        PreferenceGroup oldScreen = currentManager.screen;
        // Replacing the screen only when it differs keeps the old screen attached if the same
        // instance is set again.
        if (screen != oldScreen) {
            if (oldScreen != null) {
                // The previous screen is detached before the manager drops its reference to it.
                oldScreen.onDetached();
            }

            currentManager.screen = screen;
            this.hasChanged = true;
            if (this.isResumed) {
                // Message 1 is posted only while resumed and only if none is already queued, so
                // repeated installs lead to a single pending bind.
                if (!this.handler.hasMessages(1)) {
                    this.handler.obtainMessage(1).sendToTarget();
                }
            }
        }


        FragmentActivity activity = requireActivity();
        sai = AppSettingsProvider.getAppSettings(activity);

        audiobuffersizePreference = new Preference(requireContext(), null);
        getAudiobuffersizePreference().setTitle("Audio Buffer Size");
        // Integer arithmetic, so the result is truncated; for example, 256 frames times factor 2
        // times 1000, divided by 48000, gives 10 ms, not 10.67.
        int bufferMs = ObrelixActivity.bufferFrames * SAI.bufferSizeFactor * 1000 / ObrelixActivity.sampleRate;
        // A result of 0 ms or less leaves out the bracketed time, so the summary is just "x" plus
        // the factor.
        String ms = bufferMs > 0 ? StringUtils.concat("(", bufferMs, "ms)") : "";
        getAudiobuffersizePreference().setSummary("x" + SAI.bufferSizeFactor + " " + ms);
        // Code 0 marks a click on the buffer size entry.
        getAudiobuffersizePreference().mOnClickListener = new SettingsListener(this, 0);

        // The low latency switch exists only when SAI.lowLatencySupported is set; otherwise the
        // lowlatencyPreference field stays null.
        if (SAI.lowLatencySupported) {
            lowlatencyPreference = new SwitchPreferenceCompat(requireContext(), null);
            lowlatencyPreference.setTitle("Low Latency Audio Engine");
            TwoStatePreference lowlatencyPreference = this.lowlatencyPreference;
            // Each re-read of the field is null-checked and throws through KotlinChecks if the
            // field is unset.
            if (lowlatencyPreference == null) {
                KotlinChecks.throwUninitialized("lowlatencyPreference");
                throw null;
            }

            lowlatencyPreference.setChecked(!SAI.lowLatencyEnabled);
            Preference lowlatencyPref = this.lowlatencyPreference;
            if (lowlatencyPref == null) {
                KotlinChecks.throwUninitialized("lowlatencyPreference");
                throw null;
            }

            // Code 1 marks a change of the low latency switch.
            lowlatencyPref.mOnChangeListener = new SettingsListener(this, 1);
            lowlatencyPref = this.lowlatencyPreference;
            if (lowlatencyPref == null) {
                KotlinChecks.throwUninitialized("lowlatencyPreference");
                throw null;
            }

            // The switch is added before the buffer entry, so it appears above it.
            screen.addPreference(lowlatencyPref);
            screen.addPreference(getAudiobuffersizePreference());
            Preference buffer = getAudiobuffersizePreference();
            boolean enableLLOnly = SAI.lowLatencyEnabled;
            // The buffer entry is enabled exactly when SAI.lowLatencyEnabled is true. Its
            // dependents and listeners are notified only when the enabled state really changes.
            if (buffer.mEnabled != enableLLOnly) {
                buffer.mEnabled = enableLLOnly;
                buffer.notifyDependencyChange(buffer.shouldDisableDependents());
                buffer.notifyChanged();
            }
        } else {
            screen.addPreference(getAudiobuffersizePreference());
        }

        fullscreenKeysPreference = new SwitchPreferenceCompat(requireContext(), null);
        fullscreenKeysPreference.setTitle("Fullscreen Keys");
        TwoStatePreference fullscreenKeysPreference = this.fullscreenKeysPreference;
        if (fullscreenKeysPreference == null) {
            KotlinChecks.throwUninitialized("fullscreenKeysPreference");
            throw null;
        }

        fullscreenKeysPreference.setChecked(SAI.fullscreenKeys);
        fullscreenKeysPreference = this.fullscreenKeysPreference;
        if (fullscreenKeysPreference == null) {
            KotlinChecks.throwUninitialized("fullscreenKeysPreference");
            throw null;
        }

        // Code 2 marks a change of the fullscreen keys switch.
        fullscreenKeysPreference.mOnChangeListener = new SettingsListener(this, 2);
        fullscreenKeysPreference = this.fullscreenKeysPreference;
        if (fullscreenKeysPreference == null) {
            KotlinChecks.throwUninitialized("fullscreenKeysPreference");
            throw null;
        }

        screen.addPreference(fullscreenKeysPreference);


        // fade in/out
        fadeInPreference = new Preference(requireContext(), null);
        getFadeInPreference().setTitle("Fade In");
        // Summaries show the stored seconds followed by "sec", e.g. "2.0 sec".
        getFadeInPreference().setSummary(SAI.fadeInSeconds + " sec");
        // Codes 3 and 4 mark clicks on the fade in and fade out entries.
        getFadeInPreference().mOnClickListener = new SettingsListener(this, 3);
        screen.addPreference(getFadeInPreference());

        fadeOutPreference = new Preference(requireContext(), null);
        getFadeOutPreference().setTitle("Fade Out");
        getFadeOutPreference().setSummary(SAI.fadeOutSeconds + " sec");
        getFadeOutPreference().mOnClickListener = new SettingsListener(this, 4);
        screen.addPreference(getFadeOutPreference());


        // about
        PreferenceCategory aboutLicensePreferenceCategory = new PreferenceCategory(requireContext(), null);
        aboutLicensePreferenceCategory.setTitle("About");
        // The category must be added to the screen before the about entry is added to the
        // category.
        screen.addPreference(aboutLicensePreferenceCategory);
        Preference aboutPreference = new Preference(requireContext(), null);
        aboutPreference.setTitle("Licenses & Attributions");
        // Code 5 marks a click on the licenses entry.
        aboutPreference.mOnClickListener = new SettingsListener(this, 5);
        aboutLicensePreferenceCategory.addPreference(aboutPreference);
    }

    public final SAI getSai() {
        SAI sai = this.sai;
        if (sai != null) {
            return sai;
        } else {
            KotlinChecks.throwUninitialized("sai");
            throw null;
        }
    }

    public final Preference getFadeInPreference() {
        Preference fadeInPreference = this.fadeInPreference;
        if (fadeInPreference != null) {
            return fadeInPreference;
        } else {
            KotlinChecks.throwUninitialized("fadeInPreference");
            throw null;
        }
    }

    public final Preference getFadeOutPreference() {
        Preference fadeOutPreference = this.fadeOutPreference;
        if (fadeOutPreference != null) {
            return fadeOutPreference;
        } else {
            KotlinChecks.throwUninitialized("fadeOutPreference");
            throw null;
        }
    }

    public final Preference getAudiobuffersizePreference() {
        Preference audiobuffersizePreference = this.audiobuffersizePreference;
        if (audiobuffersizePreference != null) {
            return audiobuffersizePreference;
        } else {
            KotlinChecks.throwUninitialized("audiobuffersizePreference");
            throw null;
        }
    }

    /**
     * Seek bar preference whose bound SeekBar reports to a SeekBarChangeListener that wraps this
     * preference.
     */
    public static final class MySeekBarPreference extends SeekBarPreference {
        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            // Super binds the view first, so the listener set next replaces any listener super
            // installed.
            super.onBindViewHolder(holder);
            View seekBarView = holder.findViewById(R.id.seekbar);
            // Fails with NullPointerException if the layout has no view with id seekbar.
            seekBarView.getClass();
            ((SeekBar) seekBarView).setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        }

        protected MySeekBarPreference() {
            super(null, null);
        }
    }
}
