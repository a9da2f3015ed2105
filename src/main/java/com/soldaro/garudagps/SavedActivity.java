/*
 * Lists saved locations from DBManager and rebuilds the list whenever the search text, the sort
 * choice or the favorites box changes. onCreate wires the views and listeners and fills
 * sort_column. onResume reads the display settings into the pref fields and then loads. loadSaveds
 * needs both steps done, since it indexes sort_column and hands the prefs to SavedListAdapter. The
 * detail and settings screens are started with request 1, and onActivityResult closes this screen
 * as well when they finish with that result.
 */
package com.soldaro.garudagps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The saved locations: a searchable, sortable list, optionally of favorites only. A tap opens
 * SavedDetailActivity with the row's id.
 */
public class SavedActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener {

    /**
     * The favorites-only switch. SavedListAdapter reads it to drop a row unstarred in this view.
     */
    static Boolean sort_favorite = false;

    NavigationView navigationView;
    AdView mAdView;
    DBManager db;
    SharedPreferences settings;

    EditText search_value;
    Spinner sort_value;
    CheckBox favorite_value;
    ListView saved_list;
    /**
     * Replaced on every load. The click listener reads from it by position.
     */
    ArrayList<Coordinates> saveds;

    /**
     * Null until the first onResume fills them.
     */
    Boolean pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, pref_lastupdate, pref_measureunit;
    Boolean[] pref_url;

    // The sort spinner's entries, in the order of the "sort_options" array: name A-Z, name Z-A,
    // oldest first, newest first.
    String[] sort_column, sort_order = new String[]{"ASC", "DESC", "ASC", "DESC"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        db = new DBManager(this);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Filled after db. Each index pairs with sort_order, so spinner position 2 sorts by id
        // ascending and position 1 by name descending.
        sort_column = new String[]{db.SAVED_NAME, db.SAVED_NAME, db.SAVED_ID, db.SAVED_ID};

        saved_list = (ListView) findViewById(R.id.saved_list);
        // With no rows, empty_view is shown in place of the list.
        saved_list.setEmptyView(findViewById(R.id.empty_view));
        saved_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SavedActivity.this, SavedDetailActivity.class);
                // The id is sent as text under the key "id".
                i.putExtra("id", String.valueOf(saveds.get(position).getId()));
                // Request 1 lets onActivityResult close this screen when the detail screen
                // finishes with result 1.
                startActivityForResult(i, 1);
            }
        });

        search_value = (EditText) findViewById(R.id.search_value);
        search_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the query, including each keystroke and clearing the field.
                loadSaveds();
            }
        });

        sort_value = (Spinner) findViewById(R.id.sort_value);
        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(this, R.array.sort_options, R.layout.settings_spinner_layout);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort_value.setAdapter(sortAdapter);
        // This activity is the spinner's listener, so picking a new position reloads through
        // onItemSelected.
        sort_value.setOnItemSelectedListener(this);

        // The switch is static, so a new screen starts with it off, as its box shows.
        sort_favorite = false;
        favorite_value = (CheckBox) findViewById(R.id.favorite_value);
        favorite_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set before loadSaveds, because the query and SavedListAdapter both read the
                // static value.
                sort_favorite = isChecked;
                loadSaveds();
            }
        });
    }

    /**
     * Queries the rows for the search text, sort and favorites switch, and shows them with the
     * display settings read in onResume.
     */
    void loadSaveds() {
        // The spinner position indexes the two parallel arrays.
        int sort = sort_value.getSelectedItemPosition();
        saveds = db.getSaveds(String.valueOf(search_value.getText()), sort_column[sort], sort_order[sort], sort_favorite);
        // A new adapter is built each time, so settings read in onResume take effect on the next
        // load.
        saved_list.setAdapter(new SavedListAdapter(this, saveds, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, pref_url, pref_lastupdate, pref_measureunit));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        loadSaveds();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Leaves only the saved-locations entry checked, including after returning from a screen
        // that changed the check.
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(false);

        // The same keys and defaults as SavedDetailActivity, so edits made there or in settings
        // show on return.
        pref_address = settings.getBoolean("enable_address", true);
        pref_desc = settings.getBoolean("enable_desc", false);
        pref_dec = settings.getBoolean("enable_dec", true);
        pref_dms = settings.getBoolean("enable_dms", true);
        pref_utm = settings.getBoolean("enable_utm", false);
        pref_alt = settings.getBoolean("enable_alt", true);
        pref_speed = settings.getBoolean("enable_speed", false);
        pref_acc = settings.getBoolean("enable_acc", true);
        pref_url = new Boolean[]{settings.getBoolean("enable_url", true), settings.getBoolean("enable_url_google_maps", true), settings.getBoolean("enable_url_openstreetmap", false)};
        pref_lastupdate = settings.getBoolean("enable_lastupdate", true);
        pref_measureunit = settings.getBoolean("measure_unit", true);

        // Loading after the prefs are read means that edits and deletions made in settings or
        // detail show on return.
        loadSaveds();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press; only with the drawer closed does the screen leave.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Closing this screen returns to the one below it in the back stack.
            finish();
        } else if (id == R.id.nav_mylocation) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_backup_restore) {
            // finish runs first so this screen is not left under the backup screen.
            finish();
            Intent i = new Intent(this, BackupRestoreActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            // Started for a result so that a result of 1 from settings closes this screen too.
            startActivityForResult(i, 1);
        } else if (id == R.id.nav_share) {
            // Shares the app's store page address, built from the package name, as plain text.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            i.setType("text/plain");
            startActivity(i);
        } else if (id == R.id.nav_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_more) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
            startActivity(i);
        }

        // Returning true marks the tapped item as handled.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closed on stop, so the drawer is shut when the screen is seen again.
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * A child that returns 1 (its nav_home or nav_backup_restore) closes this screen too, so the
     * user lands on the main screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, keeps the screen, and onResume then reloads
        // the list.
        if (resultCode == 1) {
            finish();
        }
    }
}
