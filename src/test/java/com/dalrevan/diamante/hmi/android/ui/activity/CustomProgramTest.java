/*
 * Drives the Programs tab of the started app and checks three things: which program store backs
 * the slots, what the editor writes into that store, and which schema the service receives on
 * confirm. Each test gets a fresh host and removes program 1 from the basic store before and
 * after, so a program saved under the free licence does not carry over to the next test. The
 * free-licence test uses the default store. The last test calls premium to switch to the per-user
 * database, then works through details, a user switch and multiple programs in order, each step
 * relying on what the earlier ones saved.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.MultipleProgramsSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.ProgramSchema;
import com.dalrevan.diamante.hmi.android.database.DiamanteBasicDb;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataHelper;
import com.dalrevan.diamante.hmi.android.database.DiamanteDbHelper;
import com.dalrevan.diamante.hmi.android.database.ProgramModel;
import com.dalrevan.diamante.hmi.android.ui.dialog.ProgramDetailsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import static com.dalrevan.diamante.hmi.android.ui.activity.ProgramsUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Program slots on the Programs screen, over the store DiamanteActivity chooses from the licence. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgramTest {

    /**
     * Holds the activity and service controllers that start and stop bracket around each test.
     */
    AppHost host = new AppHost();
    /**
     * Reassigned after a recreate, because the old instance no longer holds the live views.
     */
    DiamanteActivity a;

    @Before
    public void start() {
        // Removes program 1 before the activity starts, so a slot filled by an earlier test does
        // not appear to already hold spots.
        new DiamanteBasicDb().deleteProgram(1);
        a = host.start();
    }

    @After
    public void stop() {
        host.stop();
        // Removed again only after stop, once the activity can no longer write to the store.
        new DiamanteBasicDb().deleteProgram(1);
    }

    /** Opens the slot's editor, adds spots (and loop), goes back; returns the editor's result code. */
    int addSpots(int slot, int n, boolean loop) {
        // openEditor taps the given slot first, so each call edits that slot's program.
        ActivityController<ProgramActivity> c = openEditor(host, slot);
        for (int i = 0; i < n; i++) tap(c.get().findViewById(R.id.button_spot_add));
        if (loop) tap(c.get().findViewById(R.id.program_loop_togglebutton));
        closeEditor(host, c);
        // Read after closeEditor, so this is the code the editor set while handling back.
        return shadowOf(c.get()).getResultCode();
    }

    @Test
    public void freeLicenceProgramIsKeptInMemoryAndBecomesCurrent() {
        RecyclerView slots = openCustomPrograms(a);
        // With no premium call, the data helper is the basic store: one slot, with details,
        // multiple programs and the programs button hidden.
        assertTrue(DiamanteDataHelper.getInstance() instanceof DiamanteBasicDb);
        assertEquals(1, slots.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.button_details).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.multiple_programs_section).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_programs).getVisibility());

        // Three spots plus loop on slot 0; the slot then shows the name P1 and a spot count of 3.
        assertEquals(ProgramActivity.RESULT_OK, addSpots(0, 3, true));
        assertEquals("P1", text(a, R.id.program_name));
        assertEquals("3", text(a, R.id.program_spots));
        // Confirm hands the selected program to the service as a ProgramSchema whose title, spot
        // count and repeat flag match the edit.
        tap(a.findViewById(R.id.button_confirm));
        ProgramSchema s = (ProgramSchema) host.service.get().getSchema();
        assertEquals("P1", s.getTitle());
        assertEquals(3, s.getSpots().size());
        assertTrue(s.isRepeat());
        assertEquals("P1", text(a, R.id.program_current));
    }

    @Test
    public void theRestoredProgramsTabStaysWhenItsButtonIsTapped() {
        openCustomPrograms(a);
        // Recreate restores the Programs tab's fragment; holding it before the tap lets the test
        // check that tapping the active tab again keeps that same fragment.
        host.activity.recreate();
        a = host.activity.get();
        Fragment shown = FragmentManager.findFragment(a.findViewById(R.id.programs_list));
        tap(a.findViewById(R.id.program_selector_programs));
        assertSame(shown, FragmentManager.findFragment(a.findViewById(R.id.programs_list)));
    }

    @Test
    public void savedProgramsBelongToTheUserAndPlayTogether() {
        // Installs a licence for user-a with three slots and saving, backed by the per-user
        // database.
        premium(a, "user-a");
        RecyclerView slots = openCustomPrograms(a);
        assertTrue(DiamanteDataHelper.getInstance() instanceof DiamanteDbHelper);
        assertEquals(3, slots.getAdapter().getItemCount());
        // Slots 0 and 1 get two and three spots and are stored as two programs for user-a, while
        // user-b's database stays empty.
        addSpots(0, 2, false);
        addSpots(1, 3, false);
        DiamanteDbHelper userA = new DiamanteDbHelper(a, "user-a"), userB = new DiamanteDbHelper(a, "user-b");
        List<ProgramModel> stored = userA.getPrograms();
        assertEquals(2, stored.size());
        assertEquals(3, userA.countSpots(stored.get(1).getId()));
        assertTrue(userB.getPrograms().isEmpty());

        // details: title, description and a date picked in the date picker
        tap(a.findViewById(R.id.button_details));
        // The details dialog is found by its fragment tag; focusing its date field opens the date
        // picker, which is then the latest dialog.
        AlertDialog dialog = (AlertDialog) ((ProgramDetailsDialog) a.getSupportFragmentManager().findFragmentByTag("details")).getDialog();
        ((EditText) dialog.findViewById(R.id.details_title)).setText("Warmup");
        ((EditText) dialog.findViewById(R.id.details_description)).setText("Short drill");
        dialog.findViewById(R.id.details_date).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is zero-based in both updateDate and GregorianCalendar, and the expected text
        // uses the default date format, so the check holds in any locale.
        picker.updateDate(2024, 4, 17);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The slot name joins the slot label with the new title, and the title is also written to
        // the second stored program.
        assertEquals("P2: Warmup", text(a, R.id.program_name));
        assertEquals("Short drill", text(a, R.id.program_description));
        assertEquals(SimpleDateFormat.getDateInstance().format(new GregorianCalendar(2024, 4, 17).getTime()), text(a, R.id.program_date));
        assertEquals("Warmup", userA.getPrograms().get(1).getTitle());
        // The test's own database helpers are closed before the user switch that follows.
        userA.close();
        userB.close();

        // another user signs in: the slots are empty for them
        premium(a, "user-b");
        // Under user-b the selected slot shows no spots; switching back to user-a brings the saved
        // programs back for the rest of the test.
        assertEquals("0", text(a, R.id.program_spots));
        premium(a, "user-a");

        // several programs at once, shuffled and looped: P2 stays selected, P1 joins it
        tap(a.findViewById(R.id.button_programs));
        // In this mode the list holds only the two saved programs rather than three slots; tapping
        // row 0 adds P1 to the already selected P2.
        assertEquals(2, slots.getAdapter().getItemCount());
        tap(row(slots, 0).findViewById(R.id.program_button));
        tap(a.findViewById(R.id.button_shuffle));
        tap(a.findViewById(R.id.button_loop));
        tap(a.findViewById(R.id.button_confirm));
        // The service gets both programs, with P2's three spots second, and shuffle and loop turn
        // into the random and repeat flags.
        MultipleProgramsSchema s = (MultipleProgramsSchema) host.service.get().getSchema();
        assertEquals(2, s.getPrograms().size());
        assertEquals(3, s.getPrograms().get(1).getSpots().size());
        assertTrue(s.isRandom() && s.isRepeat());
        assertEquals("Multiple programs", text(a, R.id.program_current));
    }
}
