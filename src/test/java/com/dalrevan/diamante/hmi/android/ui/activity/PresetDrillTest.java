/*
 * Builds an alternate preset through the preset fragment's value pickers and checks the shown
 * values, the AlternateSchema sent on confirm, cancel restoring the confirmed values, and the mph
 * display setting. Each picker opens when its area is tapped. It is found by tag in the fragment's
 * parent manager, and pick taps a row by index, so rows stand for list positions, not values. The
 * second test stores a preset whose speed matches no row and checks the warning toast and
 * placeholder before a valid pick goes through.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.PresetTypes;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.AlternateSchema;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramsPresetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalrevan.diamante.hmi.android.ui.activity.ProgramsUi.*;
import static org.junit.Assert.*;

/** A preset drill built through the value pickers on the Programs screen. */
@RunWith(RobolectricTestRunner.class)
public class PresetDrillTest {

    AppHost host = new AppHost();
    DiamanteActivity a;

    @Before
    public void start() {
        a = host.start();
    }

    @After
    public void stop() {
        host.stop();
        // The mph flag is static in SpeedPreset and outlives the activity, so it is reset here for
        // the following tests.
        SpeedPreset.setMpH(false);
    }

    /**
     * Opens Programs from the drawer and walks two levels of child fragments down to the preset
     * fragment; it is called again after settings, because the earlier fragment is gone by then.
     */
    ProgramsPresetFragment presets() {
        a.onNavigationItemSelected(a.nav_programs);
        idle();
        return (ProgramsPresetFragment) child(child(a.current_fragment, R.id.fragment_programs_selector), R.id.fragment_program_current);
    }

    @Test
    public void drillBuiltThroughPickersBecomesCurrentProgram() {
        ProgramsPresetFragment f = presets();
        FragmentManager fm = f.getParentFragmentManager();
        tap(a.findViewById(R.id.preset_mode_area));
        // The mode row is the ordinal of ALTERNATE_HV, so reordering that enum moves the picked
        // row.
        pick(fm, "modes", PresetTypes.ALTERNATE_HV.ordinal());
        tap(a.findViewById(R.id.preset_speed_area));
        // With mph off, speed row 14 is labelled km/h, and picking it shows 100.
        assertEquals("km/h", ((TextView) pickerRow(fm, "speeds", 14).findViewById(R.id.measure_text)).getText().toString());
        pick(fm, "speeds", 14);
        tap(a.findViewById(R.id.preset_spin_area));
        pick(fm, "spins", 13);
        tap(a.findViewById(R.id.preset_interval_area));
        pick(fm, "intervals", 15);
        tap(a.findViewById(R.id.preset_p1h_area));
        pick(fm, "horizontals", 15);
        tap(a.findViewById(R.id.preset_p2v_area));
        pick(fm, "verticals", 30);
        // The picks come out as spin row 13 to +3, interval row 15 to 2.5, horizontal row 15 to -5
        // and vertical row 30 to 30.
        assertEquals("Alternate both", text(a, R.id.program_name));
        assertEquals("100", text(a, R.id.preset_speed));
        assertEquals("+3", text(a, R.id.preset_spin));
        assertEquals("2.5", text(a, R.id.preset_interval));
        assertEquals("-5", text(a, R.id.preset_pos1_h));
        assertEquals("30", text(a, R.id.preset_pos2_v));

        tap(a.findViewById(R.id.button_confirm));
        // The schema carries the same numbers as shown, and in this mode it reports second
        // positions on both axes.
        AlternateSchema s = (AlternateSchema) host.service.get().getSchema();
        assertEquals("Alternate both", s.getTitle());
        assertEquals(100, s.getSpeed());
        assertEquals(3, s.getSpin());
        assertEquals(2.5, s.getInterval(), 1e-9);
        assertEquals(-5, s.getHorizontal1());
        assertEquals(30, s.getVertical2());
        assertTrue(s.hasH2() && s.hasV2());
        assertEquals("Alternate both", text(a, R.id.program_current));

        // cancel puts back the confirmed values
        tap(a.findViewById(R.id.preset_speed_area));
        // Row 0 shows 30 before confirm; cancel puts back the confirmed 100 and hides the confirm
        // and cancel buttons.
        pick(fm, "speeds", 0);
        assertEquals("30", text(a, R.id.preset_speed));
        tap(a.findViewById(R.id.button_cancel));
        assertEquals("100", text(a, R.id.preset_speed));
        assertEquals(View.GONE, a.findViewById(R.id.buttons_group).getVisibility());

        // the speed unit setting: the same speeds shown in mph, the machine still gets km/h
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        idle();
        ((PreferenceFragmentCompat) a.current_fragment).findPreference("pref_speed_measure").performClick();
        f = presets();
        fm = f.getParentFragmentManager();
        assertEquals("mph", text(a, R.id.preset_speed_measure));
        // The confirmed 100 km/h now reads 62 mph, and speed row 16 reads 68 mph, yet picking that
        // row sends 110 km/h to the service.
        assertEquals("62", text(a, R.id.preset_speed));
        tap(a.findViewById(R.id.preset_speed_area));
        View row = pickerRow(fm, "speeds", 16);
        assertEquals("68", ((TextView) row.findViewById(R.id.value_text)).getText().toString());
        assertEquals("mph", ((TextView) row.findViewById(R.id.measure_text)).getText().toString());
        pick(fm, "speeds", 16);
        tap(a.findViewById(R.id.button_confirm));
        assertEquals(110, ((AlternateSchema) host.service.get().getSchema()).getSpeed());
    }

    @Test
    public void invalidPresetShowsItsMessage() {
        // a stored preset whose speed is off the list (as a build with other lists could leave it)
        a.getSharedPreferences(a.getString(R.string.preferences_name), Context.MODE_PRIVATE).edit()
                .putInt("preset_version", 1).putInt("preset_speed", 99).commit();
        ProgramsPresetFragment f = presets();
        // Loading shows the toast and a dot instead of the speed; picking row 6 then lets confirm
        // send 60, with the stored mode shown as Alternate horizontal.
        assertEquals("The speed is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("·", text(a, R.id.preset_speed));

        tap(a.findViewById(R.id.preset_speed_area));
        pick(f.getParentFragmentManager(), "speeds", 6);
        tap(a.findViewById(R.id.button_confirm));
        assertEquals(60, ((AlternateSchema) host.service.get().getSchema()).getSpeed());
        assertEquals("Alternate horizontal", text(a, R.id.program_current));
    }
}
