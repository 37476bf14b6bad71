/*
 * Drives ProgramActivity, started by openEditor with the intent the Programs screen requested. It
 * checks adding and deleting spots, per-spot and batch value edits, swipe removal, drag
 * reordering, and state kept across a recreate. Values change through edit, which taps a value in
 * a spot row and picks a row of the picker opened under a tag. closeEditor presses back, which
 * saves, and brings the Programs screen forward again. Results are read either from the user's
 * database or by reopening with openEditor(host, -1), which skips the slot tap and opens the
 * current slot's program.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.database.DiamanteBasicDb;
import com.dalrevan.diamante.hmi.android.database.DiamanteDbHelper;
import com.dalrevan.diamante.hmi.android.database.ProgramModel;
import com.dalrevan.diamante.hmi.android.database.SpotModel;
import com.dalrevan.diamante.hmi.android.ui.fragment.adapter.ValuesRecyclerViewAdapter;
import com.dalrevan.diamante.hmi.android.ui.fragment.presets.PresetValueDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.dalrevan.diamante.hmi.android.ui.activity.ProgramsUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The program editor (ProgramActivity) opened from a slot on the Programs screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramEditorTest {

    AppHost host = new AppHost();
    DiamanteActivity a;

    @Before
    public void start() {
        // Removes program 1 before start so the free-licence slot starts without spots left by
        // another test.
        new DiamanteBasicDb().deleteProgram(1);
        a = host.start();
    }

    @After
    public void stop() {
        host.stop();
        new DiamanteBasicDb().deleteProgram(1);
    }

    /**
     * The editor's spot list; rows are fetched through row, so each holder is laid out before it
     * is read.
     */
    static RecyclerView spots(ProgramActivity p) {
        return p.findViewById(R.id.fragment_program_spots_list);
    }

    /** Taps a value of a spot row and picks a row of the value picker that opens. */
    static void edit(ProgramActivity p, int spot, int display, String tag, int index) {
        // display is the view id of a value inside the row; tapping it opens the picker that pick
        // then finds by tag in the editor's own fragment manager.
        tap(row(spots(p), spot).findViewById(display));
        pick(p.getSupportFragmentManager(), tag, index);
    }

    @Test
    public void editorBuildsAProgramThroughPickersAndSavesItOnBack() {
        premium(a, "user-a");
        openCustomPrograms(a);
        ActivityController<ProgramActivity> c = openEditor(host, 0);
        ProgramActivity p = c.get();
        // Seventeen taps leave sixteen spots, so adding stops at sixteen.
        for (int i = 0; i < 17; i++) tap(p.findViewById(R.id.button_spot_add));
        assertEquals(16, spots(p).getAdapter().getItemCount());

        // delete all asks first: "Keep" keeps the spots, "Delete" removes them
        shadowOf(p).clickMenuItem(R.id.program_button_delete);
        // The confirmation is the latest alert dialog. Negative keeps all sixteen spots, and a
        // second ask confirmed with positive empties the list.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all the spots of this program?", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(16, spots(p).getAdapter().getItemCount());
        shadowOf(p).clickMenuItem(R.id.program_button_delete);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, spots(p).getAdapter().getItemCount());

        for (int i = 0; i < 3; i++) tap(p.findViewById(R.id.button_spot_add));
        edit(p, 1, R.id.display_speed, "speeds", 10);        // 80 km/h, this spot only
        edit(p, 2, R.id.display_spin, "spins", 15);          // +5
        edit(p, 0, R.id.display_interval, "intervals", 20);  // 3.0 s
        edit(p, 2, R.id.display_horizontal, "horizontals", 25); // +5
        edit(p, 0, R.id.display_vertical, "verticals", 30);  // 30

        // batch edit: two speed steps up on the first spot move every spot two steps up
        tap(p.findViewById(R.id.program_batch_togglebutton));
        // Turned off again right after this pick, so the later swipe and saved values reflect
        // single-spot edits plus this one batch step.
        edit(p, 0, R.id.display_speed, "speeds", 2);
        tap(p.findViewById(R.id.program_batch_togglebutton));

        // A right swipe across row 1 removes the spot set to 80, leaving the former spots 0 and 2.
        swipe(spots(p), 1);
        assertEquals(2, spots(p).getAdapter().getItemCount());
        tap(p.findViewById(R.id.program_loop_togglebutton));
        closeEditor(host, c);

        DiamanteDbHelper db = new DiamanteDbHelper(a, "user-a");
        // The saved program comes back with loop on and two spots. The first holds spot 0's
        // interval and vertical, the second holds spot 2's spin and horizontal, and both are at
        // 40.
        ProgramModel m = db.loadProgram(db.getPrograms().get(0).getId(), true);
        db.close();
        assertTrue(m.isLoop());
        List<SpotModel> s = m.getSpots();
        assertEquals(2, s.size());
        assertEquals(40, s.get(0).getSpeed());
        assertEquals(3.0, s.get(0).getInterval(), 1e-9);
        assertEquals(30, s.get(0).getVertical());
        assertEquals(40, s.get(1).getSpeed());
        assertEquals(5, s.get(1).getSpin());
        assertEquals(5, s.get(1).getHorizontal());
        // The slot on the Programs screen also reports two spots once the editor is closed.
        assertEquals("2", text(a, R.id.program_spots));
    }

    @Test
    public void freeLicenceEditsSpeedAndSpinForAllSpotsAndKeepsTheOrder() {
        openCustomPrograms(a);
        ActivityController<ProgramActivity> c = openEditor(host, 0);
        ProgramActivity p = c.get();
        // Without premium the batch toggle is hidden, but the speed and spin picks still land on
        // every spot, as the reopened editor shows.
        assertEquals(View.GONE, p.findViewById(R.id.program_batch_togglebutton).getVisibility());
        for (int i = 0; i < 3; i++) tap(p.findViewById(R.id.button_spot_add));
        edit(p, 0, R.id.display_interval, "intervals", 0);   // 1.0 s
        edit(p, 2, R.id.display_interval, "intervals", 30);  // 4.0 s
        edit(p, 0, R.id.display_speed, "speeds", 4);         // 50 km/h on every spot
        edit(p, 2, R.id.display_spin, "spins", 12);          // +2 on every spot
        closeEditor(host, c);

        // reopened: the same spots; the last one is dragged up one place
        c = openEditor(host, -1);
        assertEquals("[1.0, 2.0, 4.0]", intervals(c.get()));
        drag(spots(c.get()), 2, 1);
        // Rebinding every row makes each one show its adapter data, so the check sees the moved
        // order rather than views left from the drag.
        spots(c.get()).getAdapter().notifyItemRangeChanged(0, 3); // the rows are bound again, as on a scroll
        assertEquals("[1.0, 4.0, 2.0]", intervals(c.get()));
        closeEditor(host, c);

        c = openEditor(host, -1);
        // After saving and reopening, the order 1.0, 4.0, 2.0 is kept, and all three spots carry
        // speed 50 and spin +2.
        assertEquals("[1.0, 4.0, 2.0]", intervals(c.get()));
        for (int i = 0; i < 3; i++) {
            assertEquals("50", shown(row(spots(c.get()), i), R.id.display_speed));
            assertEquals("+2", shown(row(spots(c.get()), i), R.id.display_spin));
        }
        closeEditor(host, c);
    }

    @Test
    public void aRecreatedEditorKeepsItsSpotsAndTheOpenPicker() {
        openCustomPrograms(a);
        ActivityController<ProgramActivity> c = openEditor(host, 0);
        for (int i = 0; i < 2; i++) tap(c.get().findViewById(R.id.button_spot_add));
        edit(c.get(), 1, R.id.display_interval, "intervals", 20);  // 3.0 s
        // Spot 1's interval picker is left open across the recreate. It returns under its tag with
        // its title and row 20 marked current, and a pick on it still updates spot 1 from 3.0 to
        // 4.0.
        tap(row(spots(c.get()), 1).findViewById(R.id.display_interval));
        c.recreate();
        ProgramActivity p = c.get();
        Dialog picker = ((PresetValueDialogFragment) p.getSupportFragmentManager().findFragmentByTag("intervals")).getDialog();
        assertEquals(p.getString(R.string.preset_title_interval), ((TextView) picker.findViewById(R.id.program_values_title)).getText().toString());
        assertEquals(20, ((ValuesRecyclerViewAdapter) ((RecyclerView) picker.findViewById(R.id.program_values_list)).getAdapter()).current_index);
        pick(p.getSupportFragmentManager(), "intervals", 30);    // 4.0 s
        assertEquals("[2.0, 4.0]", intervals(p));
        closeEditor(host, c);
    }

    /**
     * Gathers the interval text of each row in list order, printed in list form such as [1.0, 4.0,
     * 2.0].
     */
    static String intervals(ProgramActivity p) {
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < spots(p).getAdapter().getItemCount(); i++) shown.add(shown(row(spots(p), i), R.id.display_interval));
        return shown.toString();
    }
}
