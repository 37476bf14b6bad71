/*
 * Tests the preset rules with Robolectric. It covers the speed and interval value lists and their
 * formatting, the way DiamantePreset's type modes fix positions and pick a queue schema, error
 * messages keyed by the offending preset, and snapshot-based edit detection.
 */
package com.dalrevan.diamante.hmi.android.api.data.program;

import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.DiamantePreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.IntervalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.AlternateSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.RandomSchema;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The preset checks behind the value pickers: the value lists, the mode rules, validation and the snapshot. */
@RunWith(RobolectricTestRunner.class)
public class PresetRulesTest {

    /**
     * setMpH is static, so mph switched on in one test would carry over into later tests in the
     * same JVM unless it is reset after each one.
     */
    @After
    public void kmh() {
        SpeedPreset.setMpH(false);
    }

    @Test
    public void valuesOutsideTheListAreInvalid() {
        SpeedPreset speed = new SpeedPreset(60);
        assertEquals(6, speed.getIndex());
        assertEquals(25, speed.getValuesFormatted().length);
        speed.setValue(62.0);                      // off the 5 km/h steps
        assertFalse(speed.isValid());
        assertEquals("·", speed.getValueFormatted());
        speed.setIndex(25);                        // past 150
        assertFalse(speed.isValid());
        speed.setIndex(14);
        SpeedPreset.setMpH(true);
        // 100 km/h is about 62.1 mph, which is formatted as "62". Only the display changes, not
        // the stored value.
        assertEquals("62", speed.getValueFormatted());
        assertEquals(100.0, speed.getValue(), 0);  // the value stays in km/h
        IntervalPreset interval = new IntervalPreset(2.0);
        // 2.0 sits at index 10 of a list whose last index is 90. The formatting keeps one decimal.
        assertEquals(10, interval.getIndex());
        assertEquals("2.0", interval.getValueFormatted());
        assertEquals(90, interval.getMaxIndex());
    }

    @Test
    public void presetModesFixPositionsAndValidationNamesTheBadValue() {
        DiamantePreset p = new DiamantePreset(RuntimeEnvironment.getApplication());
        assertTrue(p.isValid());
        p.setTypeValue(PresetTypes.ALTERNATE_H6);
        p.setPosition1HValue(2);                    // the mode puts it back
        // ALTERNATE_H6 puts the positions at −6 and +6 horizontally and gives a second horizontal
        // position but no second vertical one.
        assertEquals(-6, p.getPosition1HValue());
        assertEquals(6, p.getPosition2HValue());
        assertTrue(p.hasPosition2H() && !p.hasPosition2V());
        p.setTypeValue(PresetTypes.RANDOM_V);
        assertTrue(!p.hasPosition2H() && p.hasPosition2V());
        // A random mode gives a RandomSchema. FIXED gives an AlternateSchema with neither second
        // position.
        assertTrue(p.getQueueSchema() instanceof RandomSchema);
        p.setTypeValue(PresetTypes.FIXED);
        AlternateSchema fixed = (AlternateSchema) p.getQueueSchema();
        assertFalse(fixed.hasH2() || fixed.hasV2());

        p.setSpin(21);
        p.setInterval(-1);
        assertFalse(p.isValid());
        // Errors are keyed by the preset object itself, so a lookup with the spin or interval
        // getter finds that field's message. Spin 21 and interval −1 are both out of range.
        assertEquals(2, p.getErrors().size());
        assertEquals("The spin is not valid", p.getErrors().get(p.getSpin()));
        assertEquals("The interval is not valid", p.getErrors().get(p.getInterval()));
        p.setType(-1);
        // An out-of-range type index yields no schema at all, rather than an exception.
        assertNull(p.getQueueSchema());
        p.setTypeValue(PresetTypes.NONE);           // no mode: not valid, and no row in the picker
        assertFalse(p.getType().isValid());
        assertEquals("·", p.getType().getValueFormatted());
        assertEquals(p.getType().getValuesFormatted().length - 1, p.getType().getMaxIndex());
    }

    @Test
    public void snapshotTellsEditsAndRevertsThem() {
        DiamantePreset p = new DiamantePreset(RuntimeEnvironment.getApplication());
        // A freshly built preset counts as new and unmodified. takeSnapshot clears the new flag.
        assertTrue(p.isNew());
        assertFalse(p.isModified());
        p.setSpeedValue(90);
        p.takeSnapshot();
        assertFalse(p.isNew() || p.isModified());
        p.setSpeedValue(120);
        p.setTypeValue(PresetTypes.ALTERNATE_H10);
        assertTrue(p.isModified());
        p.revertSnapshot();
        assertFalse(p.isModified());
        assertEquals(90, p.getSpeedValue());
        // The type was never set before the snapshot, so reverting brings back the constructor's
        // default, ALTERNATE_H.
        assertEquals(PresetTypes.ALTERNATE_H, p.getTypeValue());
    }
}
