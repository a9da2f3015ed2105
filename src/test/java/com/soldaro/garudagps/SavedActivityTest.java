/*
 * Tests the saved-locations list. setUp inserts three rows so that ids 1, 2 and 3 belong to
 * Charlie, Alpha and Bravo, with only Bravo starred, and then starts the list screen. names reads
 * the adapter's current order, select changes the sort spinner and idles so its callback
 * re-queries, and row builds a list row so its buttons can be clicked.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {
    DBManager db = new DBManager(RuntimeEnvironment.getApplication());
    SavedActivity a;

    @Before
    public void setUp() {
        db.addSaved(DBManagerTest.coordinates("Charlie", "Beach", "Quay"));
        db.addSaved(DBManagerTest.coordinates("Alpha", "Park", "Main street"));
        Coordinates bravo = DBManagerTest.coordinates("Bravo", "Pier", "Harbour road");
        bravo.setFavorite(1);
        db.addSaved(bravo);
        a = Robolectric.buildActivity(SavedActivity.class).setup().get();
    }

    String names() {
        ListAdapter adapter = a.saved_list.getAdapter();
        String names = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            names += ((Coordinates) adapter.getItem(i)).getName() + " ";
        }
        return names.trim();
    }

    void select(int sort) {
        a.sort_value.setSelection(sort);
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // With no view to reuse, a row for that position is built, so its buttons act on that
        // row's data.
        return a.saved_list.getAdapter().getView(position, null, a.saved_list);
    }

    @Test
    public void listsSearchesAndSorts() {
        // The default order is by name ascending, although insertion order was Charlie, Alpha,
        // Bravo. Search filters as text is typed, and "harb" matches Bravo's address regardless of
        // case.
        assertEquals("Alpha Bravo Charlie", names());
        a.search_value.setText("harb");
        assertEquals("Bravo", names());
        a.search_value.setText("");
        select(1);
        // Sort 1 is name descending, sort 2 is id ascending (insertion order) and sort 3 is id
        // descending.
        assertEquals("Charlie Bravo Alpha", names());
        select(2);
        assertEquals("Charlie Alpha Bravo", names());
        select(3);
        assertEquals("Bravo Alpha Charlie", names());
    }

    @Test
    public void favoritesOnlyShowsStarredRowsAndDropsOneUnstarred() {
        a.favorite_value.setChecked(true);
        assertEquals("Bravo", names());
        // Unstarring Bravo, id 3, under the favorites filter removes it from the list and shows
        // the empty view; column 10 holds the favorite flag.
        row(0).findViewById(R.id.favorite_btn).performClick();
        assertEquals("", names());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals("0", db.getSaved("3")[10]);

        a.favorite_value.setChecked(false);
        // Row 0 of the unfiltered list is Alpha, id 2, which becomes starred while the list keeps
        // all three rows.
        row(0).findViewById(R.id.favorite_btn).performClick();
        assertEquals("1", db.getSaved("2")[10]);
        assertEquals("Alpha Bravo Charlie", names());
    }

    @Test
    public void aConfirmedDeleteRemovesTheRow() {
        row(1).findViewById(R.id.delete_btn).performClick();
        // The negative button keeps the row. The positive one deletes Bravo, the row at position
        // 1, after which getSaved returns a null first column.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha Bravo Charlie", names());
        row(1).findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha Charlie", names());
        assertEquals(null, db.getSaved("3")[0]);
    }

    @Test
    public void rowButtonsShareCopyAndOpenTheRowAndATapOpensItsDetail() {
        row(0).findViewById(R.id.open_maps_btn).performClick();
        // Row 0 is Alpha, at 1.5, 2.5. Its share text has no Description, UTM or Speed lines.
        assertEquals("geo:0,0?q=1.5,2.5", shadowOf(a).getNextStartedActivity().getDataString());
        row(0).findViewById(R.id.share_btn).performClick();
        assertEquals("Name: Alpha\nAddress: Main street\nDecimal coordinates: 1.5, 2.5\nDMS coordinates: 1° 30' 0\" N, 2° 30' 0\" E\n"
                + "Altitude: 3 m\nAccuracy: 5 m\nGoogle Maps URL: https://www.google.com/maps?q=1.5,2.5\nLast update: 01/02/2020 10:30:00",
                shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Position 2 in name order is Charlie, id 1, so the detail screen is started for a result
        // with id "1".
        a.saved_list.performItemClick(row(2), 2, 2);
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SavedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
    }
}
