package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;

/**
 * The app settings (R.xml.preferences) in the default shared preferences, the ones DiamanteActivity
 * reads. A change of speed unit applies at once, as the activity applies it at start.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String PREF_SPEED_MEASURE = "pref_speed_measure";
    public static final String PREF_GLOBAL_COUNT_CLEAR = "pref_global_count_clear";

    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // true means km/h, so mph is the opposite.
        findPreference(PREF_SPEED_MEASURE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SpeedPreset.setMpH(!(Boolean) newValue);
                return true;
            }
        });

        // The activity clears the global shot counter, its own and the service's.
        findPreference(PREF_GLOBAL_COUNT_CLEAR).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(DiamanteActivity.BROADCAST_GLOBAL_COUNT_CLEAR);
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);
                return true;
            }
        });
    }
}
