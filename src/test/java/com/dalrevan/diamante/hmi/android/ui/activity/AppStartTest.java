/*
 * Starts the app through AppHost and checks what a user meets first. DiamanteActivity must show
 * its screens and set up its service and notification. WarningActivity must request permissions
 * and then hand off to DiamanteActivity after a delay. A denial must bring a warning, and each
 * drawer item must lead to its screen. The main looper is advanced by hand with idle and idleFor,
 * so posted and timed work runs at known points, and tearDown stops the host after each test.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramsFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.SettingsFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.WifiConnectionFragment;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and navigation: the launcher path to DiamanteActivity, and each drawer item. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One host per test instance; tearDown stops whatever start brought up.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsFromWarningWithDrawerStatusBarMachineListAndBoundService() {
        DiamanteActivity a = host.start();
        assertNotNull(a.findViewById(R.id.drawer_layout));
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_status_bar));
        Fragment content = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The first content is the connection screen, whose machine list is a RecyclerView.
        assertTrue(content instanceof WifiConnectionFragment);
        assertTrue(content.getView().findViewById(R.id.connections_list) instanceof RecyclerView);
        // DiamanteActivity's static service holder refers to the same instance AppHost bound.
        assertSame(host.service.get(), DiamanteActivity.service.getInstance());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Eleven seconds covers the 10 seconds after which WarningActivity moves on in the next
        // test; no second start of DiamanteActivity may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull("DiamanteActivity is started once", shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void theWarningStaysUntilTappedOrTimedOutAndMissingPermissionsAreAskedThenWarnedOf() {
        WarningActivity w = Robolectric.buildActivity(WarningActivity.class).setup().get();
        // The permissions WarningActivity requested are reused to answer the request and later to
        // deny them.
        String[] asked = shadowOf(w).getLastRequestedPermission().requestedPermissions;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(w).getNextStartedActivity().getAction());
        // Request code 4 with every permission granted; nothing starts until the warning is tapped
        // or times out.
        w.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull("the warning is shown", shadowOf(w).getNextStartedActivity());
        // After 10 seconds the warning starts DiamanteActivity, exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(DiamanteActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertNull("DiamanteActivity is started once", shadowOf(w).getNextStartedActivity());

        host.start();
        // Denying the same permissions and recreating makes DiamanteActivity request them again; a
        // denied answer then shows the location warning dialog.
        shadowOf(host.app).denyPermissions(asked);
        host.activity.recreate();
        DiamanteActivity a = host.activity.get();
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView said = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.permission_location_warning_message), said.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensPremiumNeedsLoginExitAsks() {
        DiamanteActivity a = host.start();
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();

        // Each item is selected and the looper idled, so the fragment replacement commits before
        // the container is read.
        a.onNavigationItemSelected(menu.findItem(R.id.nav_programs));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProgramsFragment);

        a.onNavigationItemSelected(menu.findItem(R.id.nav_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);

        a.onNavigationItemSelected(menu.findItem(R.id.nav_connection));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WifiConnectionFragment);

        // Premium without sign-in returns false and starts LoginActivity.
        assertFalse(a.onNavigationItemSelected(menu.findItem(R.id.nav_premium)));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Exit does not finish the activity at once; it shows an AlertDialog instead.
        a.onNavigationItemSelected(menu.findItem(R.id.nav_exit));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
