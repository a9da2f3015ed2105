/*
 * Drives the main screen under Robolectric. A location fix pushed through the shadow
 * LocationManager fills every coordinate, altitude, speed, accuracy and time field, and the tests
 * then read those fields, the intents the buttons start and the clipboard. setUp turns on the
 * optional sections in the "settings" preferences, and start builds the activity with or without
 * location permission. fix feeds a fix and drains the main looper so the screen has updated before
 * any assertion. click, clip and assertFields are static so the saved-detail tests can reuse them
 * on a screen with the same button ids, and ShadowNetworkGeocoder lets one test make lookups fail
 * on demand.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both are set again in setUp before each test; lm is the service whose shadow feeds fixes and
     * reports the update requests the activity registered.
     */
    Application app;
    LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the description, UTM, speed and OpenStreetMap sections so their fields are
        // filled and their buttons act. commit writes synchronously, so the activity built
        // afterwards reads these values.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enable_desc", true).putBoolean("enable_utm", true)
                .putBoolean("enable_speed", true).putBoolean("enable_url_openstreetmap", true).commit();
    }

    /**
     * Permissions are granted before the activity is built, so its start-up already sees them;
     * with false nothing is granted and the permission request path runs instead. setup() carries
     * the activity through create, start and resume.
     */
    MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every fix has altitude 35, speed 1.5 m/s and accuracy 4, stamped with the present time; the
     * displayed speed is 1.5 × 3.6 = 5.4 km/h. Idling the main looper runs the listener callback,
     * so the text views hold the new values when this returns.
     */
    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(35);
        l.setSpeed(1.5f);
        l.setAccuracy(4);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The share and copy buttons of each field, in collectData's order; the detail screen has them too.
    static final int[][] FIELD_BUTTONS = {{R.id.share_name_btn, R.id.copy_name_btn}, {R.id.share_address_btn, R.id.copy_address_btn},
            {R.id.share_desc_btn, R.id.copy_desc_btn}, {R.id.share_dec_btn, R.id.copy_dec_btn},
            {R.id.share_dms_btn, R.id.copy_dms_btn}, {R.id.share_utm_btn, R.id.copy_utm_btn},
            {R.id.share_alt_btn, R.id.copy_alt_btn}, {R.id.share_speed_btn, R.id.copy_speed_btn},
            {R.id.share_acc_btn, R.id.copy_acc_btn}, {R.id.share_lastupdate_btn, R.id.copy_lastupdate_btn}};

    // Clicks a button and returns what the intent it starts carries: its text, else its address.
    static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Takes the started intent off the shadow's queue, so each click's intent is read exactly
        // once; a click that starts nothing yields null here.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Share buttons put their text in EXTRA_TEXT while map buttons carry a URL as the intent's
        // data, which is why both are tried.
        return i.hasExtra(Intent.EXTRA_TEXT) ? i.getStringExtra(Intent.EXTRA_TEXT) : i.getDataString();
    }

    static String clip() {
        Context c = RuntimeEnvironment.getApplication();
        // Returns the text of the first item of the current primary clip, which is the one set by
        // the most recent copy button.
        return String.valueOf(((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    // Each field's share and copy buttons send just that field.
    static void assertFields(Activity a, String[] expected) {
        // expected must hold one string per row of FIELD_BUTTONS, in the same order. Share is
        // checked through the started intent and copy through the clipboard, so both paths must
        // produce the identical labelled string.
        for (int i = 0; i < FIELD_BUTTONS.length; i++) {
            assertEquals(expected[i], click(a, FIELD_BUTTONS[i][0]));
            a.findViewById(FIELD_BUTTONS[i][1]).performClick();
            assertEquals(expected[i], clip());
        }
    }

    @Test
    public void eachFixFillsEveryEnabledSection() {
        MainActivity a = start(true);
        // Before the first fix a map link toasts instead of opening.
        a.open_url_google_maps_btn.performClick();
        a.open_url_openstreetmap_btn.performClick();
        // Only the latest toast is read, so this checks the second click; the next assertion
        // proves neither click started an activity.
        assertEquals(a.getString(R.string.location_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // DMS keeps the whole degrees, takes minutes from the fraction, 0.858222 × 60 = 51.49332,
        // and seconds from the rest, 0.49332 × 60 ≈ 29.6. For longitude, 0.2945 × 60 = 17.67 and
        // 0.67 × 60 = 40.2.
        fix(48.858222, 2.2945);
        assertEquals("48.858222", a.latitude_1.getText().toString());
        assertEquals("2.2945", a.longitude_1.getText().toString());
        assertEquals("48° 51' 29.6\" N", a.latitude_2.getText().toString());
        assertEquals("2° 17' 40.2\" E", a.longitude_2.getText().toString());
        // The UTM zone number is floor((2.2945 + 180) / 6) + 1 = 31; the three views are joined
        // with spaces the same way the shared UTM line shows them.
        assertEquals("31U 448252 5411935", a.utm_zone_value.getText() + " " + a.utm_easting_value.getText() + " " + a.utm_northing_value.getText());
        assertEquals("35 m", a.altitude_1.getText().toString());
        assertEquals("5.4 km/h", a.speed_1.getText().toString());
        assertEquals("4 m", a.accuracy_1.getText().toString());
        // The time comes from the fix, so only the format is pinned: a two, two and four digit
        // date and an hh:mm:ss clock.
        assertTrue(a.lastupdate_1.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // Once a fix exists, the map buttons start an intent whose data is the URL built from the
        // decimal coordinates.
        assertEquals("https://www.google.com/maps?q=48.858222,2.2945", click(a, R.id.open_url_google_maps_btn));
        assertEquals("http://www.openstreetmap.org/?mlat=48.858222&mlon=2.2945", click(a, R.id.open_url_openstreetmap_btn));

        // A later fix replaces the earlier values. A southern latitude keeps its minus sign in
        // decimal, is shown with eight decimals, and turns into S in DMS with 0.40706593 × 60 ≈
        // 24.42 seconds. Zone 56 follows from floor((151.215297 + 180) / 6) + 1.
        fix(-33.8567844321, 151.215297);
        assertEquals("-33.85678443", a.latitude_1.getText().toString());
        assertEquals("33° 51' 24.42\" S", a.latitude_2.getText().toString());
        assertEquals("56H", a.utm_zone_value.getText().toString());
    }

    @Test
    public void theSpinnerChoosesTheProviderAndAnOffProviderToasts() {
        // The network provider is enabled before start, so choosing it later leads to a registered
        // request.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity a = start(true);
        // Position 1 is expected to pick the network provider; idling delivers the spinner's
        // selection callback, which registers exactly one update request.
        a.select_provider.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS turned off, choosing position 2 must toast no_provider_gps.
        a.select_provider.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_provider_gps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsAskedAndAGrantStartsUpdates() {
        MainActivity a = start(false);
        // Without a grant, the activity asks for fine location first and registers no GPS request.
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The grant goes on the shadow before the callback, so any recheck of the permission
        // inside it passes; the callback then starts one GPS request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void providersOffShowTheEnableButtonAndAProviderTurnedOnBringsTheSpinnerBack() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity a = start(true);
        // With GPS off at start, the enable button shows and the provider spinner is hidden; the
        // button opens the system location settings.
        assertEquals(View.VISIBLE, a.enablegps.getVisibility());
        assertEquals(View.GONE, a.select_provider.getVisibility());
        a.enablegps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The system's PROVIDERS_CHANGED reaches GPSCheck, which forwards BROADCAST_MSG.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.enablegps.getVisibility());
        assertEquals(View.VISIBLE, a.select_provider.getVisibility());

        // Turning the only enabled provider off again swaps the button back in.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.enablegps.getVisibility());
    }

    @Test
    public void eachFieldSharesAndCopiesJustThatField() {
        MainActivity a = start(true);
        fix(48.858222, 2.2945);
        // The editable fields are filled by hand so that each of the ten field buttons has content
        // to send.
        a.name_1.setText("Tower");
        a.address_1.setText("Champ de Mars");
        a.desc_1.setText("Visit");
        String[] expected = {"Name: Tower", "Address: Champ de Mars", "Description: Visit",
                "Decimal coordinates: 48.858222, 2.2945", "DMS coordinates: 48° 51' 29.6\" N, 2° 17' 40.2\" E",
                "UTM coordinates: 31U 448252 5411935", "Altitude: 35 m", "Speed: 5.4 km/h", "Accuracy: 4 m",
                "Last update: " + a.lastupdate_1.getText()};
        assertFields(a, expected);

        String google = "https://www.google.com/maps?q=48.858222,2.2945";
        String osm = "http://www.openstreetmap.org/?mlat=48.858222&mlon=2.2945";
        assertEquals(google, click(a, R.id.share_url_google_maps_btn));
        a.copy_url_google_maps_btn.performClick();
        assertEquals(google, clip());
        assertEquals(osm, click(a, R.id.share_url_openstreetmap_btn));
        a.copy_url_openstreetmap_btn.performClick();
        assertEquals(osm, clip());

        // A clear button shows only while its field has text. Clearing hides it, and sharing an
        // emptied description sends the bare label "Description:" with no trailing space.
        assertEquals(View.VISIBLE, a.clear_name_btn.getVisibility());
        a.clear_name_btn.performClick();
        a.clear_desc_btn.performClick();
        assertEquals("", a.name_1.getText().toString());
        assertEquals(View.GONE, a.clear_name_btn.getVisibility());
        assertEquals("Description:", click(a, R.id.share_desc_btn));
    }

    @Test
    public void autoFindFillsNameAndAddressAndTellsWhatIsMissing() {
        MainActivity a = start(true);
        // Pressed before any fix, auto-find only toasts that no location is available.
        a.autofind_btn.performClick();
        assertEquals(a.getString(R.string.location_not_available), ShadowToast.getTextOfLatestToast());

        fix(48.858222, 2.2945);
        Address found = new Address(Locale.ENGLISH);
        found.setFeatureName("Tower");
        found.setAddressLine(0, "5 Avenue Anatole");
        found.setLocality("Paris");
        found.setAdminArea("IDF");
        found.setCountryName("France");
        found.setPostalCode("75007");
        shadowOf(a.geocoder).setFromLocation(Collections.singletonList(found));
        a.autofind_btn.performClick();
        assertEquals("Tower", a.name_1.getText().toString());
        assertEquals("5 Avenue Anatole, Paris, IDF, France (75007)", a.address_1.getText().toString());

        // An empty result list gives an alert whose message begins with location_not_available.
        shadowOf(a.geocoder).setFromLocation(new ArrayList<Address>());
        a.autofind_btn.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(a.getString(R.string.location_not_available)));

        // Removing the active network comes last because it holds for the rest of the test;
        // auto-find then alerts with featureautoaddress and nointernet joined by a space.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.autofind_btn.performClick();
        assertEquals(a.getString(R.string.featureautoaddress) + " " + a.getString(R.string.nointernet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // A geocoder that returns its list, or fails as on a lost network while the list is null.
    @Implements(Geocoder.class)
    public static class ShadowNetworkGeocoder {
        /**
         * The test sets this directly before each lookup; null makes the next lookup throw.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (found == null) {
                throw new IOException("network");
            }
            return found;
        }
    }

    @Test
    @Config(shadows = ShadowNetworkGeocoder.class)
    public void aFailedLookupAlertsAndDoesNotBringBackAnEarlierPlace() {
        MainActivity a = start(true);
        fix(48.858222, 2.2945);
        Address found = new Address(Locale.ENGLISH);
        found.setFeatureName("Tower");
        ShadowNetworkGeocoder.found = Collections.singletonList(found);
        a.autofind_btn.performClick();
        assertEquals("Tower", a.name_1.getText().toString());

        // The name is cleared first, so a name after the failed lookup could only come from the
        // earlier result. It must stay empty, and an alert must show.
        a.name_1.setText("");
        ShadowNetworkGeocoder.found = null;
        a.autofind_btn.performClick();
        assertEquals("", a.name_1.getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(a.getString(R.string.location_not_available)));
    }

    @Test
    public void theMenuSavesSharesCopiesAndOpensTheFix() {
        MainActivity a = start(true);
        // Saving without a fix toasts and writes no row, as the empty query below confirms.
        shadowOf(a).clickMenuItem(R.id.save_menu);
        assertEquals(a.getString(R.string.location_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBManager(app).getSaveds("", "saved_id", "ASC", false).size());

        fix(48.858222, 2.2945);
        a.name_1.setText("Tower");
        shadowOf(a).clickMenuItem(R.id.save_menu);
        assertEquals("Location saved to Saved locations", ShadowToast.getTextOfLatestToast());
        // The stored speed is the raw 1.5 from the fix, while the screen and the shared text show
        // it converted to 5.4 km/h.
        Coordinates saved = new DBManager(app).getSaveds("", "saved_id", "ASC", false).get(0);
        assertEquals("Tower", saved.getName());
        assertEquals("48.858222", saved.getLatitudeDecimal());
        assertEquals("1.5", saved.getSpeed());

        shadowOf(a).clickMenuItem(R.id.share_menu);
        String all = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Share-all joins every line with newlines, keeps the empty Address and Description lines,
        // and adds both map URLs before the last update.
        assertEquals("Name: Tower\nAddress: \nDescription: \nDecimal coordinates: 48.858222, 2.2945\n"
                + "DMS coordinates: 48° 51' 29.6\" N, 2° 17' 40.2\" E\nUTM coordinates: 31U 448252 5411935\nAltitude: 35 m\n"
                + "Speed: 5.4 km/h\nAccuracy: 4 m\nGoogle Maps URL: https://www.google.com/maps?q=48.858222,2.2945\n"
                + "OpenStreetMap URL: http://www.openstreetmap.org/?mlat=48.858222&mlon=2.2945\nLast update: " + a.lastupdate_1.getText(), all);
        shadowOf(a).clickMenuItem(R.id.copy_all);
        // Copy-all places exactly the shared text on the clipboard.
        assertEquals(all, clip());
        shadowOf(a).clickMenuItem(R.id.open_googlemaps);
        // Opening in maps uses a geo URI that carries the point as the query after geo:0,0.
        assertEquals("geo:0,0?q=48.858222,2.2945", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
