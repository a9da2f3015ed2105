/*
 * Tests the screen that shows and edits one stored location. setUp turns on the description and
 * UTM sections, stores Alpha as id 1 and Bravo as id 2 with coordinates moved to 48.858222,
 * 2.2945, then opens the detail screen for id 2 and idles the looper so the loaded row is on
 * screen. The field, share and copy checks reuse MainActivityTest's helpers because this screen
 * uses the same button ids. Save, favorite and delete go through the options menu and are verified
 * by reading the row back from DBManager.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedDetailActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    DBManager db = new DBManager(app);
    SavedDetailActivity a;

    @Before
    public void setUp() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("enable_desc", true).putBoolean("enable_utm", true).commit();
        db.addSaved(DBManagerTest.coordinates("Alpha", "Park", "Main street"));
        Coordinates bravo = DBManagerTest.coordinates("Bravo", "Pier", "Harbour road");
        bravo.setLatitudeDecimal("48.858222");
        bravo.setLongitudeDecimal("2.2945");
        db.addSaved(bravo);
        // The id extra names which row to load, here Bravo's.
        a = Robolectric.buildActivity(SavedDetailActivity.class, new Intent(app, SavedDetailActivity.class).putExtra("id", "2")).setup().get();
        // Idling lets any work posted during start-up finish before tests read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStoredRowAndEachFieldSharesAndCopiesIt() {
        assertEquals("Bravo", a.name_1.getText().toString());
        // The helper's second argument, "Pier", lands in the description field, and the third in
        // the address.
        assertEquals("Pier", a.desc_1.getText().toString());
        assertEquals("48° 51' 29.6\" N", a.latitude_2.getText().toString());
        // UTM is computed from the moved coordinates, giving the same easting as the live fix in
        // MainActivityTest.
        assertEquals("448252", a.utm_easting_value.getText().toString());
        assertEquals("3 m", a.altitude_1.getText().toString());

        String[] expected = {"Name: Bravo", "Address: Harbour road", "Description: Pier", "Decimal coordinates: 48.858222, 2.2945",
                "DMS coordinates: 48° 51' 29.6\" N, 2° 17' 40.2\" E", "UTM coordinates: 31U 448252 5411935", "Altitude: 3 m",
                "Speed: 0 km/h", "Accuracy: 5 m", "Last update: 01/02/2020 10:30:00"};
        MainActivityTest.assertFields(a, expected);
        assertEquals("https://www.google.com/maps?q=48.858222,2.2945", MainActivityTest.click(a, R.id.open_url_google_maps_btn));
        // The Google link opens and the OpenStreetMap link shares, each carrying the stored
        // coordinates.
        assertEquals("http://www.openstreetmap.org/?mlat=48.858222&mlon=2.2945", MainActivityTest.click(a, R.id.share_url_openstreetmap_btn));

        shadowOf(a).clickMenuItem(R.id.share_menu);
        String all = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the share-all text are pinned.
        assertTrue(all.startsWith("Name: Bravo\nAddress: Harbour road\nDescription: Pier\n"));
        assertTrue(all.endsWith("\nGoogle Maps URL: https://www.google.com/maps?q=48.858222,2.2945\nLast update: 01/02/2020 10:30:00"));
        shadowOf(a).clickMenuItem(R.id.copy_all);
        assertEquals(all, MainActivityTest.clip());
        shadowOf(a).clickMenuItem(R.id.open_googlemaps);
        assertEquals("geo:0,0?q=48.858222,2.2945", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void saveStoresTheEditsWithTheDatabaseDefaults() {
        a.name_1.setText("Tower");
        // Clearing the description and saving stores "-" for it, while the untouched address keeps
        // its value; row indexes 1, 2 and 3 are name, description and address.
        a.clear_desc_btn.performClick();
        shadowOf(a).clickMenuItem(R.id.save_menu);
        String[] row = db.getSaved("2");
        assertEquals("Tower", row[1]);
        assertEquals("-", row[2]);
        assertEquals("Harbour road", row[3]);

        a.clear_name_btn.performClick();
        // A blank name is stored as "Location_" plus the row id, here Location_2, and an address
        // of one space counts as empty and becomes "-". Row 1 stays unchanged, so save writes only
        // the shown row.
        a.address_1.setText(" ");
        shadowOf(a).clickMenuItem(R.id.save_menu);
        row = db.getSaved("2");
        assertEquals("Location_2", row[1]);
        assertEquals("-", row[3]);
        assertEquals("Alpha", db.getSaved("1")[1]);
    }

    @Test
    public void favoriteIsSetAndRemovedAndTheMenuFollows() {
        // The same Menu object is read after each click, so its items' visibility shows how the
        // menu was updated.
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.set_favorite_menu).isVisible());
        shadowOf(a).clickMenuItem(R.id.set_favorite_menu);
        // Setting the favorite writes 1 to column 10 and swaps which menu item is visible;
        // removing it writes 0 and swaps back.
        assertEquals("1", db.getSaved("2")[10]);
        assertFalse(menu.findItem(R.id.set_favorite_menu).isVisible());
        assertTrue(menu.findItem(R.id.remove_favorite_menu).isVisible());
        shadowOf(a).clickMenuItem(R.id.remove_favorite_menu);
        assertEquals("0", db.getSaved("2")[10]);
        assertTrue(menu.findItem(R.id.set_favorite_menu).isVisible());
    }

    @Test
    public void aConfirmedDeleteRemovesTheRowAndCloses() {
        shadowOf(a).clickMenuItem(R.id.delete_menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the confirmation leaves the screen open.
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.delete_menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes row 2, finishes the screen and leaves only Alpha in the table.
        assertTrue(a.isFinishing());
        assertEquals(null, db.getSaved("2")[0]);
        assertEquals(1, db.getSaveds("", db.SAVED_ID, "ASC", false).size());
    }

    @Test
    public void autoFindLooksUpTheStoredPoint() {
        Address found = new Address(Locale.ENGLISH);
        found.setFeatureName("Tower");
        found.setAddressLine(0, "5 Avenue Anatole");
        shadowOf(a.geocoder).setFromLocation(Collections.singletonList(found));
        a.autofind_btn.performClick();
        assertEquals("Tower", a.name_1.getText().toString());
        assertEquals("5 Avenue Anatole", a.address_1.getText().toString());

        // Cutting the network last makes auto-find show the alert built from featureautoaddress
        // and nointernet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.autofind_btn.performClick();
        assertEquals(a.getString(R.string.featureautoaddress) + " " + a.getString(R.string.nointernet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
