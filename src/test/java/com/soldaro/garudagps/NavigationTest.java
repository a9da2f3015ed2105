/*
 * Checks the navigation drawer on every screen: which activity each item starts, whether the
 * current screen finishes, and the result code it leaves for its caller. Each test builds a screen
 * with an "id" extra of "1", matching the saved row setUp inserts, so the detail screen has a row
 * to load. nav fires a drawer menu item and pops the intent it started. Result code 1 acts as a
 * request to unwind toward the main screen, and the tests confirm that screens finish when they
 * receive it.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    Application app = RuntimeEnvironment.getApplication();
    static final String STORE = "https://play.google.com/store/apps/";

    @Before
    public void setUp() {
        // Location and external-storage permissions are granted up front so no screen stops at a
        // permission request; the added row is the one the id extra points at.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DBManager(app).addSaved(DBManagerTest.coordinates("Alpha", "Park", "Main street"));
    }

    Activity open(Class<? extends Activity> screen) {
        // Every screen gets the same id extra; only screens that read it are affected.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", "1")).setup().get();
    }

    Intent nav(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    // Taps the drawer item on a fresh screen; checks the screen started, whether this one closes
    // and the result code it leaves.
    void go(Class<? extends Activity> screen, int item, Class<?> started, boolean finishes, int result) {
        Activity a = open(screen);
        Intent next = nav(a, item);
        // Class names are compared so that an expected null means nothing was started.
        assertEquals(started == null ? null : started.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals(finishes, a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
    }

    @Test
    public void everyDrawerItemGoesToTheScreenItNames() {
        // RESULT_CANCELED is the default, so ok means the screen set no result. The rows expecting
        // 1 are home from the detail and settings screens and backup from the detail screen, which
        // ask their caller to unwind too.
        int ok = Activity.RESULT_CANCELED;
        go(MainActivity.class, R.id.nav_home, null, false, ok);
        go(MainActivity.class, R.id.nav_mylocation, SavedActivity.class, false, ok);
        go(MainActivity.class, R.id.nav_backup_restore, BackupRestoreActivity.class, false, ok);
        go(MainActivity.class, R.id.nav_settings, SettingsActivity.class, false, ok);

        // Items naming the current screen start nothing and do not finish it, except on the detail
        // screen, where the saved-locations item finishes back to the list.
        go(SavedActivity.class, R.id.nav_home, null, true, ok);
        go(SavedActivity.class, R.id.nav_mylocation, null, false, ok);
        go(SavedActivity.class, R.id.nav_backup_restore, BackupRestoreActivity.class, true, ok);
        go(SavedActivity.class, R.id.nav_settings, SettingsActivity.class, false, ok);

        go(SavedDetailActivity.class, R.id.nav_home, null, true, 1);
        go(SavedDetailActivity.class, R.id.nav_mylocation, null, true, ok);
        go(SavedDetailActivity.class, R.id.nav_backup_restore, BackupRestoreActivity.class, true, 1);
        go(SavedDetailActivity.class, R.id.nav_settings, SettingsActivity.class, false, ok);

        go(BackupRestoreActivity.class, R.id.nav_home, null, true, ok);
        go(BackupRestoreActivity.class, R.id.nav_mylocation, SavedActivity.class, true, ok);
        go(BackupRestoreActivity.class, R.id.nav_backup_restore, null, false, ok);
        go(BackupRestoreActivity.class, R.id.nav_settings, SettingsActivity.class, false, ok);

        go(SettingsActivity.class, R.id.nav_home, null, true, 1);
        go(SettingsActivity.class, R.id.nav_mylocation, SavedActivity.class, true, ok);
        go(SettingsActivity.class, R.id.nav_backup_restore, BackupRestoreActivity.class, true, ok);
        go(SettingsActivity.class, R.id.nav_settings, null, false, ok);
    }

    @Test
    public void resultCodeOneUnwindsToTheMainScreen() {
        Class<?>[] screens = {SavedActivity.class, SavedDetailActivity.class, BackupRestoreActivity.class};
        for (Class<?> screen : screens) {
            Activity a = open(screen.asSubclass(Activity.class));
            Intent settings = nav(a, R.id.nav_settings);
            // A cancelled result from settings leaves the screen open; result 1 finishes it.
            shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertFalse(a.isFinishing());
            shadowOf(a).receiveResult(settings, 1, null);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void shareRateAndMoreSendTheirIntentsFromEveryScreen() {
        Class<?>[] screens = {MainActivity.class, SavedActivity.class, SavedDetailActivity.class, BackupRestoreActivity.class, SettingsActivity.class};
        for (Class<?> screen : screens) {
            Activity a = open(screen.asSubclass(Activity.class));
            Intent share = nav(a, R.id.nav_share);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // Share sends the store link as text, rate opens the same link, and more opens a
            // developer page; all three must work from every screen.
            assertEquals(STORE + "details?id=com.soldaro.garudagps", share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(STORE + "details?id=com.soldaro.garudagps", nav(a, R.id.nav_rate).getDataString());
            Intent more = nav(a, R.id.nav_more);
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertTrue(more.getDataString().startsWith(STORE + "developer?id="));
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        Activity a = open(SavedActivity.class);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press only starts closing the drawer.
        a.onBackPressed();
        // The close animation's last frame: the host draws no frames of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's settling step so the close completes.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
        // With the drawer closed, the second back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
