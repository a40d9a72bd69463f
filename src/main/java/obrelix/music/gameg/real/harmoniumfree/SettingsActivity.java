/*
 * Builds the settings screen in code and writes each change straight to SAI fields and SAI.prefs.
 * The options are buffer multiplier, low-latency mode, fullscreen keys, fade times, scale reset
 * and a licenses page. Changes to audio and layout options set changed, and onBackPressed then
 * relaunches ObrelixActivity. A lazily created AppCompatDelegate receives the lifecycle and
 * content-view calls, which gives this PreferenceActivity an AppCompat action bar.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import app.ui.SmallResourceIds;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity
	{		

	      	/**
	      	 * Set by every handler except the fade pickers. Cleared and acted on in onBackPressed.
	      	 */
	      	boolean changed=false;
			Context context;
			Preference bufferSizePref;
			CheckBoxPreference lowLatencyPref;
			/**
			 * Filled each time the buffer dialog opens, and read by its onClick to set the
			 * summary.
			 */
			CharSequence[] bufferSizeLabels;
			Preference fadeInPref;
			Preference fadeOutPref;
			CheckBoxPreference fullscreenKeysPref;
			CheckBoxPreference resetScalePref;
			PreferenceScreen screen;
            /**
             * The choices for both fade dialogs, indexed directly by the dialog's which.
             */
            float[] fadeValues=new float[]{0.0125f,0.025f,0.05f,0.1f,0.2f,0.25f,0.3f,0.4f,0.5f,0.6f,0.7f,0.75f,0.8f,0.9f,1.0f};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		  // The delegate's view factory and onCreate must run before super.onCreate, so that views
		  // inflated afterwards use AppCompat.
		  getDelegate().installViewFactory();
			getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);                        				
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		getSupportActionBar().setHomeButtonEnabled(true);	
		context=this;
        screen = getPreferenceManager().createPreferenceScreen(this);
        screen.setOrderingAsAdded(true);
		bufferSizePref = new Preference(this);
 		bufferSizePref.setTitle(SmallResourceIds.bufferSizeTitle);
		// Buffer latency in ms, using integer division. E.g. 240 frames at 48000 Hz with bufferMultiplier 2
		// gives 240*2*1000/48000 = 10. Below 1 ms it rounds to 0, and the summary then leaves the
		// figure out.
		int latencyMs=ObrelixActivity.framesPerBuffer*SAI.bufferMultiplier*1000/ObrelixActivity.sampleRate;    
		bufferSizePref.setSummary("x"+SAI.bufferMultiplier+" "+(latencyMs>0?"("+latencyMs+"ms)":""));    	
 		bufferSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference)
				{
					ArrayList<String> labels=new ArrayList<String>();
					// Each entry sits at position bufferMultiplier-1, and onClick maps it back with which+1.
					// Keep the list starting at x1 with no gaps.
					labels.add("x1 ("+(ObrelixActivity.framesPerBuffer*1000/ObrelixActivity.sampleRate)+"ms) Device Minimum");
					// x2 is always offered. From x3 on, the list stops at the first multiplier
					// over 80 ms, or from x5 on at the first over 40 ms. For example, 240 frames
					// at 48000 Hz gives x1 at 5 ms up to x8 at 40 ms, then x9 at 45 ms stops the
					// list. With 1920 frames, only x1 (40 ms) and x2 (80 ms) are offered.
					for(int i=2;i<=10;i++)
						{
							int optionMs=ObrelixActivity.framesPerBuffer*i*1000/ObrelixActivity.sampleRate;   
							if(i>2)
								{
									if(optionMs>80||(i>4&&optionMs>40))break;
								}
							labels.add("x"+i+" ("+optionMs+"ms)");
						}								
					bufferSizeLabels=new CharSequence[labels.size()];
					for(int i=0;i<labels.size();i++)
						bufferSizeLabels[i]=labels.get(i);	
					new AlertDialog.Builder(context)
					.setItems(bufferSizeLabels,new DialogInterface.OnClickListener(){				
						@Override
						public void onClick(DialogInterface dialog,int which)
							{
								SAI.bufferMultiplier=which+1;                                             
								changed=true;										
								// The summary takes the full chosen label, including the "Device
								// Minimum" suffix for x1.
								bufferSizePref.setSummary(bufferSizeLabels[which]);
								SharedPreferences.Editor editor=SAI.prefs.edit();
							 	// commit writes synchronously, so the value is stored before a
							 	// later restart reads it.
							 	editor.putInt("abm",SAI.bufferMultiplier);
								editor.commit();
							}          
					})
					.show();							
					return true;
				}
		});	
		if (SAI.lowLatencyAvailable)
			{
				lowLatencyPref = new CheckBoxPreference(this);
				lowLatencyPref.setTitle(SmallResourceIds.lowLatencyTitle);	
				// The checkbox is the inverse of SAI.useAudioTrack: checked means it is false (low latency on), and the
				// buffer size choice is greyed out then.
				lowLatencyPref.setChecked(!SAI.useAudioTrack); 		
				lowLatencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue)
						{
							SAI.useAudioTrack=!(Boolean)newValue;
							SharedPreferences.Editor editor=SAI.prefs.edit();
							editor.putBoolean("atm",SAI.useAudioTrack);
							editor.commit();
							bufferSizePref.setEnabled(SAI.useAudioTrack);						
							changed=true;									
							return true;
						}
				});
				screen.addPreference(lowLatencyPref);
				// The checkbox exists only when SAI.lowLatencyAvailable. Otherwise bufferSizePref is added alone and
				// stays enabled.
				screen.addPreference(bufferSizePref);				
				// Called after the preference is added, so the greyed-out state matches the loaded
				// setting.
				bufferSizePref.setEnabled(SAI.useAudioTrack);	
			} 
		else
			{
				screen.addPreference(bufferSizePref);				
			}
		fullscreenKeysPref = new CheckBoxPreference(this);
		fullscreenKeysPref.setTitle("Fullscreen Keys");	
		fullscreenKeysPref.setChecked(SAI.fullscreenKeys); 		
		fullscreenKeysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					SAI.fullscreenKeys=(Boolean)newValue;
					SharedPreferences.Editor editor=SAI.prefs.edit();
					editor.putBoolean("fm",SAI.fullscreenKeys);
					editor.commit();				
					changed=true;									
					return true;
				}
		});		
		screen.addPreference(fullscreenKeysPref);			
		fadeInPref = new Preference(this);
 		fadeInPref.setTitle("Fade In");
		fadeInPref.setSummary((SAI.fadeInSeconds)+" sec");    	
 		fadeInPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference)
				{				
					CharSequence[] fadeLabels=new CharSequence[fadeValues.length];
					for(int i=0;i<fadeValues.length;i++)
						{
							// Exact float comparison works here because both sides come from the
							// same literal. 0.2 is marked as the fade-in default, and the fade-out
							// dialog marks 0.05 instead.
							if(fadeValues[i]==0.2f)
								fadeLabels[i]=fadeValues[i]+" sec (def)";
							else
								fadeLabels[i]=fadeValues[i]+" sec";
						}
					new AlertDialog.Builder(context)
					.setItems(fadeLabels,new DialogInterface.OnClickListener(){				
						@Override
						public void onClick(DialogInterface dialog,int which)
							{                        	    
								float seconds=fadeValues[which];
								fadeInPref.setSummary(seconds+" sec");
								// The summary shows the picked value, but the stored value is
								// SAI.fadeInSeconds after setFadeIn has run. Fade changes do not
								// set changed, so they trigger no restart.
								SAI.setFadeIn(seconds);
								SharedPreferences.Editor editor=SAI.prefs.edit();
								editor.putFloat("fi",SAI.fadeInSeconds);
								editor.commit();																							
							}          
					})
					.show();							
					return true;
				}
		});
		screen.addPreference(fadeInPref);
		
		fadeOutPref = new Preference(this);
		fadeOutPref.setTitle("Fade Out");
		fadeOutPref.setSummary((SAI.fadeOutSeconds)+" sec");
		fadeOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference)
				{
					CharSequence[] fadeLabels=new CharSequence[fadeValues.length];
					for(int i=0;i<fadeValues.length;i++)
						{
							if(fadeValues[i]==0.05f)
								fadeLabels[i]=fadeValues[i]+" sec (def)";
							else
								fadeLabels[i]=fadeValues[i]+" sec";
						}
					new AlertDialog.Builder(context)
					.setItems(fadeLabels,new DialogInterface.OnClickListener(){				
						@Override
						public void onClick(DialogInterface dialog,int which)
							{                        	    
								float seconds=fadeValues[which];
								fadeOutPref.setSummary(seconds+" sec");
								SAI.setFadeOut(seconds);
								SharedPreferences.Editor editor=SAI.prefs.edit();
								editor.putFloat("fo",SAI.fadeOutSeconds);
								editor.commit();																							
							}          
					})
					.show();							
					return true;
				}
		});
		screen.addPreference(fadeOutPref);

		resetScalePref=new CheckBoxPreference(this);
		resetScalePref.setTitle("Reset Scale Changer On Start");
		// Defaults to checked when the key has never been saved. The value lives only in prefs,
		// with no SAI field.
		resetScalePref.setChecked(SAI.prefs.getBoolean("rsc",true));
		resetScalePref.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue) {
				SharedPreferences.Editor editor=SAI.prefs.edit();
				editor.putBoolean("rsc",(Boolean)newValue);
				editor.commit();
				changed=true;
				return true;
			}
        });
		screen.addPreference(resetScalePref);

		PreferenceCategory aboutCategory=new PreferenceCategory(this);
		aboutCategory.setTitle("About");
		screen.addPreference(aboutCategory);
		
		Preference licensesPref=new Preference(this);
		licensesPref.setTitle("Open Source Licenses");
		screen.addPreference(licensesPref);
		licensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference)
					{
						// The license page comes from the app's assets, so it needs no network.
						WebView licenseView=new WebView(context);
						licenseView.loadUrl("file:///android_asset/LICENSE.html");
						new AlertDialog.Builder(context)
							.setTitle("Open Source Licenses")
							.setView(licenseView)
							.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								}).show();
					return true;
				}
		});
        setPreferenceScreen(screen);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}
    
    @Override
	public void onBackPressed()
		{
			// Restart the main activity so changed settings take effect
			if(changed)
				{
					// Cleared first so the relaunch happens only once per batch of changes.
					changed=false;
					try {
						if(!ObrelixActivity.isRunning)ObrelixActivity.instance.finish();
					}
					catch (Exception e) {}
					// autoStart is set to false before the new ObrelixActivity is started.
					SAI.autoStart=false;
					startActivity(new Intent(this, ObrelixActivity.class));                
				}
			// Always runs, so this screen closes whether or not a restart was started.
			super.onBackPressed();
		}
		
	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // The action bar's up arrow goes through onBackPressed, so it follows the same restart
        // rule as the back button.
        if (itemId == android.R.id.home) {
		onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void setContentView(View view)
		{
			getDelegate().setContentView(view);
		}
	@Override
	public void setContentView(int layoutResID)
		{
			getDelegate().setContentView(layoutResID);
		}
	@Override
	public void setContentView(View view,ViewGroup.LayoutParams params)
		{
			getDelegate().setContentView(view,params);
		}
	@Override
	public void addContentView(View view,ViewGroup.LayoutParams params)
		{
			getDelegate().addContentView(view,params);
		}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}
	@Override
	protected void onTitleChanged(CharSequence title,int color) {
		super.onTitleChanged(title,color);
		getDelegate().setTitle(title);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}
	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}
	private AppCompatDelegate delegate;
	/**
	 * Created on first use because onCreate calls it before any field setup. Every later call
	 * shares this one delegate.
	 */
	private AppCompatDelegate getDelegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this,null);
		}
		return delegate;
	}
	/**
	 * PreferenceActivity has no AppCompat action bar of its own, so the delegate supplies it.
	 */
	public ActionBar getSupportActionBar()
		{
			return getDelegate().getSupportActionBar();
		}
	@Override
	public MenuInflater getMenuInflater()
		{
			return getDelegate().getMenuInflater();
		}
	@Override
	public void invalidateOptionsMenu()
		{
			getDelegate().invalidateOptionsMenu();
		}
}
