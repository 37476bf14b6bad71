package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.fragment.presets.PresetValueDialogFragment;
import com.dalrevan.diamante.server.service.LicenseService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the program screens, for the program tests: taps, value pickers, swipes and drags, the editor. */
public class ProgramsUi {

    /**
     * The premium options a decoded licence would give, installed for a signed-in user the way
     * DiamanteActivity.loadLicense installs them; the licence checks themselves stay in force.
     */
    public static void premium(DiamanteActivity a, String uuid) {
        DiamanteExtras x = new DiamanteExtras();
        x.setCanSave(true);
        x.setPrograms(3);
        x.setCanPlayPrograms(true);
        x.setCanBatchEdit(true);
        x.setCanEditDrillSpeed(true);
        x.setCanEditDrillSpin(true);
        x.setCanEditProgramsDetails(true);
        a.userUuid = uuid;
        DiamantePremiumHelper.initInstance(x);
        ((DiamanteExtras) (a.premium = DiamantePremiumHelper.getInstance())).setUuid(uuid);
        a.applyPremium();
        LocalBroadcastManager.getInstance(a.getApplicationContext()).sendBroadcast(new Intent(LicenseService.BROADCAST_LICENSE_UPDATED));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View v) {
        v.performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of a list at an adapter position, laid out as the screen would show it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** A row of the value picker shown under tag. */
    public static View pickerRow(FragmentManager fm, String tag, int index) {
        idle();
        PresetValueDialogFragment d = (PresetValueDialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("picker " + tag, d);
        return row(d.getDialog().findViewById(R.id.program_values_list), index);
    }

    public static void pick(FragmentManager fm, String tag, int index) {
        tap(pickerRow(fm, tag, index).findViewById(R.id.item_layout));
    }

    public static Fragment child(Fragment parent, int id) {
        return parent.getChildFragmentManager().findFragmentById(id);
    }

    /** Drawer -> Programs -> the Programs tab. */
    public static RecyclerView openCustomPrograms(DiamanteActivity a) {
        a.onNavigationItemSelected(a.nav_programs);
        idle();
        tap(a.findViewById(R.id.program_selector_programs));
        return a.findViewById(R.id.programs_list);
    }

    /** Selects a slot (when given) and taps the spots button: ProgramActivity starts with what the fragment asked for. */
    public static ActivityController<ProgramActivity> openEditor(AppHost host, int slot) {
        DiamanteActivity a = host.activity.get();
        if (slot >= 0) tap(row(a.findViewById(R.id.programs_list), slot).findViewById(R.id.program_button));
        tap(a.findViewById(R.id.button_spots));
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        host.activity.pause().stop();
        return Robolectric.buildActivity(ProgramActivity.class, i).setup();
    }

    /** Back in the editor, then the Programs screen comes to the front again. */
    public static void closeEditor(AppHost host, ActivityController<ProgramActivity> c) {
        c.get().onBackPressed();
        idle();
        c.pause().stop().destroy();
        host.activity.restart().resume();
        idle();
    }

    /** A finger swipe to the right across a row of a list. */
    public static void swipe(RecyclerView list, int position) {
        View r = row(list, position);
        float y = r.getTop() + r.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 90, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 900, y, 0));
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger's press on a row that the list's touch helper takes as a drag start, then a drag onto the next row up or down. */
    public static void drag(RecyclerView list, int from, int to) {
        View r = row(list, from), target = row(list, to);
        float x = 10, y = r.getTop() + r.getHeight() / 2f, ty = to < from ? target.getTop() : target.getBottom();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ItemTouchHelper) list.getItemDecorationAt(0)).startDrag(list.getChildViewHolder(r));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            row(list, to);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, ty, 0));
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static String shown(View row, int display) {
        return ((TextView) row.findViewById(display).findViewById(R.id.value)).getText().toString();
    }
}
