/*
 * Checks that each control on the settings screen writes its preference as soon as it is used, and
 * that the main, saved-list and saved-detail screens apply the new values when they are next
 * shown. The first test drives SettingsActivity through the two helpers, reads the shared
 * "settings" file after each step, then reopens the screen to see the values restored. The second
 * test starts MainActivity with a location permission and a fix, stops it, and changes settings.
 * It then resumes MainActivity and checks its layout, unit text and location request before
 * building the two saved-record screens.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences written in one test are not
     * seen in the next.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /**
     * setup() runs create, start and resume, so the activity has loaded the stored preferences
     * before it is returned.
     */
    SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    void select(android.widget.Spinner spinner, int position) {
        spinner.setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so the listener and its
        // preference write run only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a drag, so the registered listener's onStopTrackingTouch
        // is called by hand; the stored-value asserts after each slide depend on this call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void eachControlStoresItsKeyAtOnce() {
        SettingsActivity s = open();
        String[] keys = {"address", "desc", "dec", "dms", "utm", "alt", "speed", "acc", "lastupdate"};
        for (String key : keys) {
            // Ids are built from the key, e.g. "dms" finds opt_dms_value and opt_dms_view.
            CheckBox box = s.findViewById(s.getResources().getIdentifier("opt_" + key + "_value", "id", s.getPackageName()));
            TextView view = s.findViewById(s.getResources().getIdentifier("opt_" + key + "_view", "id", s.getPackageName()));
            boolean was = box.isChecked();
            box.performClick();
            // Using the old state as the default makes the assert fail if the click stored
            // nothing.
            assertEquals(!was, settings.getBoolean("enable_" + key, was));
            assertEquals(s.getString(was ? R.string.disabled : R.string.enabled), view.getText().toString());
        }

        // The asserts need "enable_url" to start on: the first click turns it off and greys out
        // its map-site options, and the second click turns them back on.
        s.opt_url_value.performClick();
        assertFalse(settings.getBoolean("enable_url", true));
        assertFalse(s.opt_url_google_maps_value.isEnabled());
        s.opt_url_value.performClick();
        assertTrue(s.opt_url_openstreetmap_value.isEnabled());
        s.opt_url_openstreetmap_value.performClick();
        s.opt_url_google_maps_value.performClick();
        assertTrue(settings.getBoolean("enable_url_openstreetmap", false));
        assertFalse(settings.getBoolean("enable_url_google_maps", true));

        // 10 m is the expected default; after switching to index 1 it shows as 32.81 ft (10 ×
        // 3.28084, rounded to two places).
        assertEquals("10 m", s.opt_request_distance_interval_view.getText().toString());
        select(s.opt_measureunit_value, 1);
        assertFalse(settings.getBoolean("measure_unit", true));
        assertEquals("32.81 ft", s.opt_request_distance_interval_view.getText().toString());
        select(s.opt_provider_value, 2);
        assertEquals(2, settings.getInt("provider", 0));
        slide(s.opt_request_time_interval_value, 7);
        assertEquals(7, settings.getInt("update_interval", 3));
        assertEquals("7 " + s.getString(R.string.seconds), s.opt_request_time_interval_view.getText().toString());
        slide(s.opt_request_distance_interval_value, 25);
        assertEquals(25, settings.getInt("request_distance_interval", 10));

        // Stored values come back when the screen opens again.
        SettingsActivity again = open();
        assertFalse(again.opt_address_value.isChecked());
        assertEquals(2, again.opt_provider_value.getSelectedItemPosition());
        assertEquals(7, again.opt_request_time_interval_value.getProgress());
    }

    @Test
    public void theScreensFollowTheSettingsOnReturn() {
        // Without this permission and an enabled network provider, no location request would be
        // recorded to check later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAltitude(35);
        // Delivers a 35 m altitude fix to MainActivity before it is stopped, as when leaving for
        // the settings screen.
        shadowOf(lm).simulateLocation(fix);
        main.pause().stop();

        SettingsActivity s = open();
        s.opt_address_value.performClick();
        select(s.opt_measureunit_value, 1);
        select(s.opt_provider_value, 1);
        slide(s.opt_request_time_interval_value, 7);
        slide(s.opt_request_distance_interval_value, 25);

        // restart/start/resume mimics coming back from settings, which is when MainActivity must
        // reread the preferences.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity a = main.get();
        assertEquals(View.GONE, a.address_layout.getVisibility());
        // 35 m × 3.28084 = 114.83 ft, so the last fix is redrawn in the unit chosen after it
        // arrived.
        assertEquals("114.83 ft", a.altitude_1.getText().toString());
        assertEquals(1, a.select_provider.getSelectedItemPosition());
        List<LocationRequest> requests = shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER);
        // The newest network-provider request carries the new settings: 7 s becomes 7000 ms, and
        // the minimum distance is 25 m.
        assertEquals(7000, requests.get(requests.size() - 1).getIntervalMillis());
        assertEquals(25, requests.get(requests.size() - 1).getMinUpdateDistanceMeters(), 0);

        new DBManager(app).addSaved(DBManagerTest.coordinates("Alpha", "Park", "Main street"));
        SavedActivity list = Robolectric.buildActivity(SavedActivity.class).setup().get();
        View row = list.saved_list.getAdapter().getView(0, null, list.saved_list);
        assertEquals(View.GONE, row.findViewById(R.id.address_info).getVisibility());
        assertEquals("9.84 ft", ((TextView) row.findViewById(R.id.altitude_info)).getText().toString());

        // The record id is passed as the string "1" under the "id" extra.
        SavedDetailActivity detail = Robolectric.buildActivity(SavedDetailActivity.class, new android.content.Intent().putExtra("id", "1")).setup().get();
        assertEquals(View.GONE, detail.address_layout.getVisibility());
        assertEquals("9.84 ft", detail.altitude_1.getText().toString());
    }
}
