/*
 * Settings screen built from the preferences XML resource and shown inside a custom layout. Its
 * changePwd entry opens MasterPwdActivity with IsReset false and closes settings. The activity
 * registers itself as a shared-preference listener only between onResume and onPause, and its
 * listener body does nothing. The up item and the back view handler both just finish.
 */
package com.zendatro.passwordmanager.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;

public class AppPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        addPreferencesFromResource(R.xml.preferences);
        
        setContentView(R.layout.activity_pref);
        setTitle("Settings");		

        // findPreference returns null if the XML has no changePwd key, so this key must match
        // R.xml.preferences.
        Preference button = findPreference("changePwd");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Intent intent = new Intent(AppPreferences.this, MasterPwdActivity.class);
            	intent.putExtra("IsReset", false);
            	startActivity(intent);
            	finish();
            		
                // Returning true marks the click as handled.
                return true;
            }
        });        
    }

    @Override
    public void onResume() {
        super.onResume();
    
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            prefScreen.getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            // Unregistering mirrors the registration in onResume, so no callbacks arrive while
            // paused.
            prefScreen.getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        
        switch (item.getItemId()) {
        
            // The up arrow finishes this screen rather than navigating to a parent.
            case android.R.id.home:// Up arrow support
                handled = true;
                finish();
                break;
        
            default:
                // Any other item is left to the superclass, which reports whether it handled it.
                handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
	
	public void onClickBack(View v) {
		finish();
	}
}
