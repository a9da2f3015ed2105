/*
 * Shows one saved location record on a detail screen, with a navigation drawer and a banner ad,
 * and lets the user edit, share, copy, favorite or delete it. onCreate reads the record named by
 * the "id" extra into the string array data and copies it into the Coordinates object last_coor,
 * fills the views and wires every button. The name, address and description watchers copy edits
 * into last_coor, and the save and favorite menu actions pass last_coor to db.editSaved. onResume
 * reads the display preferences to show or hide each section and to format altitude, speed and
 * accuracy; the share-all and copy-all actions later pass the same pref fields to collectData. A
 * result code of 1, set when leaving through home or backup or received back from settings, is
 * handed on to the caller as this screen closes.
 */
package com.soldaro.garudagps;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnNavigationItemSelectedListener so the drawer menu can call onNavigationItemSelected
 * directly on this activity, which onCreate registers.
 */
public class SavedDetailActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    // Initialize Variables
    Geocoder geocoder;

    /**
     * The label views hold the values themselves; the icon views get the font-awesome typeface in
     * onCreate so their text draws as glyphs.
     */
    TextView
            // Label
            latitude_1, latitude_2, longitude_1, longitude_2, utm_easting_value, utm_northing_value, utm_zone_value,
            altitude_1, speed_1, accuracy_1, lastupdate_1,
            // Icon
            name_icon, address_icon, desc_icon, dec_icon, dms_icon, utm_icon, altitude_icon, speed_icon, accuracy_icon, url_icon, lastupdate_icon;

    /**
     * Each field has a TextWatcher that copies its text into last_coor, so last_coor always
     * matches what is on screen; nothing is stored until the save action runs.
     */
    EditText
            name_1, address_1, desc_1;

    /**
     * Working copy of the record that the watchers, the favorite actions and the save action
     * change; data keeps the loaded strings until a save reloads them.
     */
    Coordinates last_coor;
    Button autofind_btn, enable_location;
    ImageButton
            clear_name_btn, clear_address_btn, clear_desc_btn,
            share_name_btn, share_address_btn, share_desc_btn,
            copy_name_btn, copy_address_btn, copy_desc_btn,
            share_dec_btn, copy_dec_btn, share_dms_btn, copy_dms_btn, share_utm_btn, copy_utm_btn,
            share_alt_btn, copy_alt_btn, share_speed_btn, copy_speed_btn, share_acc_btn, copy_acc_btn,
            open_url_google_maps_btn, open_url_openstreetmap_btn, share_url_google_maps_btn, share_url_openstreetmap_btn,
            copy_url_google_maps_btn, copy_url_openstreetmap_btn,
            share_lastupdate_btn, copy_lastupdate_btn;

    LinearLayout
            // Layout Container
            utm_layout, name_layout, desc_layout, address_layout,
            // Layout Group
            dec_layout, dms_layout,
            // Layout Single
            alt_layout, speed_layout, acc_layout,
            // Layout URL
            url_layout, url_google_maps_layout, url_openstreetmap_layout,
            // Layout Last Update
            lastupdate_layout;

    /**
     * id is the string extra used to load the record and to reload it after a save; the two URL
     * strings are built once in onCreate from the stored latitude and longitude.
     */
    String id, url_google_maps_value, url_openstreetmap_value;

    Spinner select_provider;
    ClipboardManager clipboard_manager;
    ClipData clip_data;
    Typeface font_fontawesome;
    SharedPreferences settings;
    AdView mAdView;
    DBManager db;
    /**
     * Assigned in onCreateOptionsMenu; the favorite cases in onOptionsItemSelected flip the
     * visibility of these two items so that exactly one of them shows.
     */
    MenuItem set_favorite_menu, remove_favorite_menu;

    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat df2 = new DecimalFormat("#.##");
    GeneralFunctions f = new GeneralFunctions();
    NavigationView navigationView;
    /**
     * Replaced in onCreate by the array from getSaved. The setters there fix its layout: 0 id, 1
     * name, 2 description, 3 address, 4 latitude, 5 longitude, 6 altitude, 7 speed, 8 accuracy, 9
     * last update, 10 favorite flag.
     */
    String[] data = new String[11];
    /**
     * Holds the result of the last geocoder lookup; it is set to null when that lookup throws.
     */
    List<Address> addresses;
    /**
     * Boolean objects that stay null until onResume reads them; onResume runs before any click or
     * menu action can happen, so the share and copy handlers see them set. The two map-URL flags
     * are read only while enable_url is true, so otherwise they keep their last value, or null if
     * they have never been read.
     */
    Boolean
            pref_dec, pref_dms, pref_utm, pref_alt, pref_speed,
            pref_acc, pref_lastupdate,
            pref_url, pref_url_google_maps, pref_url_openstreetmap,
            pref_desc, pref_address, pref_measureunit;

    /**
     * Order matters here: the layout must be set before any findViewById, and data must be loaded
     * before any view is filled from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so onCreateOptionsMenu's items show in it and the
        // drawer toggle can attach to it.
        setSupportActionBar(toolbar);

        // Drawer Layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState below makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Menu
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        df2.setDecimalFormatSymbols(dfs);
        // Default locale, so geocoder results use the device language rather than the fixed
        // English used for number symbols.
        geocoder = new Geocoder(this, Locale.getDefault());

        // Bundle Intent's Variables
        db = new DBManager(this);
        // The caller must put an "id" string extra on the intent; with no extras at all, getExtras
        // returns null and this line throws.
        id = getIntent().getExtras().getString("id");
        // Indices 0 to 10 are read below, so the returned array must have at least eleven entries
        // or an ArrayIndexOutOfBoundsException follows.
        data = db.getSaved(id);

        last_coor = new Coordinates();
        // Integer.valueOf throws NumberFormatException unless the id and favorite entries hold
        // integer text.
        last_coor.setId(Integer.valueOf(data[0]));
        last_coor.setName(data[1]);
        last_coor.setDesc(data[2]);
        last_coor.setAddress(data[3]);
        // Latitude and longitude stay strings here; they are parsed to double later for the DMS
        // labels, the UTM values and auto-find, each of which throws on non-numeric text.
        last_coor.setLatitudeDecimal(data[4]);
        last_coor.setLongitudeDecimal(data[5]);
        last_coor.setAltitude(data[6]);
        last_coor.setSpeed(data[7]);
        last_coor.setAccuracy(data[8]);
        last_coor.setLastUpdate(data[9]);
        // A value of 1 marks a favorite; onCreateOptionsMenu checks data[10] for exactly 1 to
        // decide which favorite menu item to show.
        last_coor.setFavorite(Integer.valueOf(data[10]));

        // The keys read in onResume are the ones the settings screen writes.
        settings = getSharedPreferences("settings", MODE_PRIVATE);

        // UTM
        utm_layout = (LinearLayout) findViewById(R.id.utm_layout);

        // One clipboard manager serves every copy button; each click replaces the shared clip_data
        // field and sets it as the primary clip.
        clipboard_manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        font_fontawesome = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");

        // Hide GPS related
        enable_location = (Button) findViewById(R.id.enablegps_btn);
        select_provider = (Spinner) findViewById(R.id.select_provider);
        // The shared main layout carries live-location controls; this screen shows a stored
        // record, so they are hidden instead of wired.
        enable_location.setVisibility(View.GONE);
        select_provider.setVisibility(View.GONE);

        // AdMob
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads with a default request; the scroll view is then pinned above it so the
        // ad never covers the content.
        mAdView.loadAd(adRequest);

        // FILL_PARENT is the deprecated name for MATCH_PARENT, hence the suppression; the ABOVE
        // rule below limits the height to the space above the ad view.
        @SuppressWarnings("deprecation")
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        p.addRule(RelativeLayout.ABOVE, R.id.adView);
        scroll_view.setLayoutParams(p);

        // Name (EditText)
        name_icon = (TextView) findViewById(R.id.name_icon);
        name_icon.setTypeface(font_fontawesome);

        // Name Process (EditText)
        name_1 = (EditText) findViewById(R.id.name_1);
        // The text is set before the watcher is added, so filling the field does not fire
        // afterTextChanged; that matters because clear_name_btn is still null at this point and is
        // only looked up further down.
        name_1.setText(data[1]);
        name_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            // Empty text stores an empty name and hides the clear button; any other text stores
            // the text and shows it. Clearing through the clear button reaches here with "" and so
            // hides that button.
            @Override
            public void afterTextChanged(Editable s) {
                String name = String.valueOf(s);
                if (name.equals("")) {
                    last_coor.setName("");
                    clear_name_btn.setVisibility(View.GONE);
                } else {
                    last_coor.setName(String.valueOf(s));
                    clear_name_btn.setVisibility(View.VISIBLE);
                }
            }

        });

        // Name Share Button
        share_name_btn = (ImageButton) findViewById(R.id.share_name_btn);
        share_name_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the first flag after last_coor (the name) is true, and the URL array and
                // last-update flag are false. pref_measureunit comes from onResume. The resulting
                // text goes out as plain text to whatever app handles ACTION_SEND.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, true, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Name Copy Button
        copy_name_btn = (ImageButton) findViewById(R.id.copy_name_btn);
        copy_name_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same arguments as the share button, so the clipboard gets exactly the text that
                // share would send; the clip label is left empty.
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, true, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_name) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Address Icon
        address_icon = (TextView) findViewById(R.id.address_icon);
        address_icon.setTypeface(font_fontawesome);

        // Address Process (EditText)
        address_1 = (EditText) findViewById(R.id.address_1);
        // Set before the watcher is added for the same reason as the name field: clear_address_btn
        // is not yet looked up.
        address_1.setText(data[3]);
        address_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String address = String.valueOf(s);
                if (address.equals("")) {
                    last_coor.setAddress("");
                    clear_address_btn.setVisibility(View.GONE);
                } else {
                    last_coor.setAddress(String.valueOf(s));
                    clear_address_btn.setVisibility(View.VISIBLE);
                }
            }

        });

        // Address Share Button
        share_address_btn = (ImageButton) findViewById(R.id.share_address_btn);
        share_address_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the second flag, the address, is true; the rest match the name share call.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, true, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Address Copy Button
        copy_address_btn = (ImageButton) findViewById(R.id.copy_address_btn);
        copy_address_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, true, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_address) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Description Icon
        desc_icon = (TextView) findViewById(R.id.desc_icon);
        desc_icon.setTypeface(font_fontawesome);

        // Description Process (EditText)
        desc_1 = (EditText) findViewById(R.id.desc_1);
        // Filled before its watcher exists, because clear_desc_btn is assigned only later in
        // onCreate.
        desc_1.setText(data[2]);
        desc_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String desc = String.valueOf(s);
                if (desc.equals("")) {
                    last_coor.setDesc("");
                    clear_desc_btn.setVisibility(View.GONE);
                } else {
                    last_coor.setDesc(String.valueOf(s));
                    clear_desc_btn.setVisibility(View.VISIBLE);
                }
            }

        });

        // Description Share Button
        share_desc_btn = (ImageButton) findViewById(R.id.share_desc_btn);
        share_desc_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the third flag, the description, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, true, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Description Copy Button
        copy_desc_btn = (ImageButton) findViewById(R.id.copy_desc_btn);
        copy_desc_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, true, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_desc) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Coordinates Decimal
        dec_layout = (LinearLayout) findViewById(R.id.dec_layout);
        dec_icon = (TextView) findViewById(R.id.dec_icon);
        dec_icon.setTypeface(font_fontawesome);
        latitude_1 = (TextView) findViewById(R.id.latitude_1);
        longitude_1 = (TextView) findViewById(R.id.longitude_1);
        // The stored strings are shown as they are, with no reformatting; the geo menu action
        // later reads these two views back.
        latitude_1.setText(data[4]);
        longitude_1.setText(data[5]);

        // Coordinates Decimal Share Button
        share_dec_btn = (ImageButton) findViewById(R.id.share_dec_btn);
        share_dec_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the fourth flag, decimal coordinates, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, true, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Coordinates Decimal Copy Button
        copy_dec_btn = (ImageButton) findViewById(R.id.copy_dec_btn);
        copy_dec_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, true, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_dec) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Coordinates Degree Minutes Second
        dms_layout = (LinearLayout) findViewById(R.id.dms_layout);
        dms_icon = (TextView) findViewById(R.id.dms_icon);
        dms_icon.setTypeface(font_fontawesome);
        latitude_2 = (TextView) findViewById(R.id.latitude_2);
        longitude_2 = (TextView) findViewById(R.id.longitude_2);
        // Double.valueOf throws NumberFormatException if the stored latitude or longitude is not
        // numeric, which would stop onCreate here.
        latitude_2.setText(f.LatitudeDMS(this, Double.valueOf(data[4])));
        longitude_2.setText(f.LongitudeDMS(this, Double.valueOf(data[5])));

        // Coordinates Degree Minutes Second Share Button
        share_dms_btn = (ImageButton) findViewById(R.id.share_dms_btn);
        share_dms_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the fifth flag, degrees-minutes-seconds, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, true, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Coordinates Degree Minutes Second Copy Button
        copy_dms_btn = (ImageButton) findViewById(R.id.copy_dms_btn);
        copy_dms_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, true, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_dms) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // UTM
        utm_layout = (LinearLayout) findViewById(R.id.utm_layout);
        utm_icon = (TextView) findViewById(R.id.utm_icon);
        utm_icon.setTypeface(font_fontawesome);
        // The UTM views are left empty here; onResume fills them from degToUTM each time the UTM
        // section is enabled.
        utm_easting_value = (TextView) findViewById(R.id.utm_easting_value);
        utm_northing_value = (TextView) findViewById(R.id.utm_northing_value);
        utm_zone_value = (TextView) findViewById(R.id.utm_zone_value);

        // UTM Share Button
        share_utm_btn = (ImageButton) findViewById(R.id.share_utm_btn);
        share_utm_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the sixth flag, UTM, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, true, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // UTM Copy Button
        copy_utm_btn = (ImageButton) findViewById(R.id.copy_utm_btn);
        copy_utm_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, true, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_utm) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Altitude
        alt_layout = (LinearLayout) findViewById(R.id.alt_layout);
        altitude_icon = (TextView) findViewById(R.id.altitude_icon);
        altitude_icon.setTypeface(font_fontawesome);
        altitude_1 = (TextView) findViewById(R.id.altitude_1);
        // Shows the raw stored text at first; onResume replaces it with the value formatted for
        // the chosen measure unit.
        altitude_1.setText(data[6]);

        // Altitude Share Button
        share_alt_btn = (ImageButton) findViewById(R.id.share_alt_btn);
        share_alt_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the seventh flag, altitude, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, true, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Altitude Copy Button
        copy_alt_btn = (ImageButton) findViewById(R.id.copy_alt_btn);
        copy_alt_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, true, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.altitude) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Speed
        speed_layout = (LinearLayout) findViewById(R.id.speed_layout);
        speed_icon = (TextView) findViewById(R.id.speed_icon);
        speed_icon.setTypeface(font_fontawesome);
        speed_1 = (TextView) findViewById(R.id.speed_1);
        // Raw text until onResume formats it with SpeedSystem.
        speed_1.setText(data[7]);

        // Speed Share Button
        share_speed_btn = (ImageButton) findViewById(R.id.share_speed_btn);
        share_speed_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the eighth flag, speed, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, true, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Speed Copy Button
        copy_speed_btn = (ImageButton) findViewById(R.id.copy_speed_btn);
        copy_speed_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, true, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.speed) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // Accuracy
        acc_layout = (LinearLayout) findViewById(R.id.acc_layout);
        accuracy_icon = (TextView) findViewById(R.id.accuracy_icon);
        accuracy_icon.setTypeface(font_fontawesome);
        accuracy_1 = (TextView) findViewById(R.id.accuracy_1);
        // Raw text until onResume formats it with MetricSystem, like altitude.
        accuracy_1.setText(data[8]);

        // Accuracy Share Button
        share_acc_btn = (ImageButton) findViewById(R.id.share_acc_btn);
        share_acc_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the ninth flag, accuracy, is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, false, true, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }

        });

        // Accuracy Copy Button
        copy_acc_btn = (ImageButton) findViewById(R.id.copy_acc_btn);
        copy_acc_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, false, true, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.accuracy) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }

        });

        // URL
        url_google_maps_value = "https://www.google.com/maps?q=" + data[4] + "," + data[5];
        url_openstreetmap_value = "http://www.openstreetmap.org/?mlat=" + data[4] + "&mlon=" + data[5];

        url_layout = (LinearLayout) findViewById(R.id.url_layout);
        url_google_maps_layout = (LinearLayout) findViewById(R.id.url_google_maps_layout);
        url_openstreetmap_layout = (LinearLayout) findViewById(R.id.url_openstreetmap_layout);

        // Google Maps
        url_icon = (TextView) findViewById(R.id.url_icon);
        url_icon.setTypeface(font_fontawesome);
        open_url_google_maps_btn = (ImageButton) findViewById(R.id.open_url_google_maps_btn);
        open_url_google_maps_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW on an http or https URI lets the system choose an app that handles
                // the link, such as a browser or a maps app.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_google_maps_value));
                startActivity(i);
            }
        });

        share_url_google_maps_btn = (ImageButton) findViewById(R.id.share_url_google_maps_btn);
        share_url_google_maps_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The URL goes out unchanged, with no collectData formatting and no measure unit
                // involved.
                i.putExtra(Intent.EXTRA_TEXT, url_google_maps_value);
                i.setType("text/plain");
                startActivity(i);
            }
        });

        copy_url_google_maps_btn = (ImageButton) findViewById(R.id.copy_url_google_maps_btn);
        copy_url_google_maps_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", url_google_maps_value);
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), "Google Maps URL " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // OpenStreetMap
        open_url_openstreetmap_btn = (ImageButton) findViewById(R.id.open_url_openstreetmap_btn);
        open_url_openstreetmap_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_openstreetmap_value));
                startActivity(i);
            }
        });

        share_url_openstreetmap_btn = (ImageButton) findViewById(R.id.share_url_openstreetmap_btn);
        share_url_openstreetmap_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, url_openstreetmap_value);
                i.setType("text/plain");
                startActivity(i);
            }
        });

        copy_url_openstreetmap_btn = (ImageButton) findViewById(R.id.copy_url_openstreetmap_btn);
        copy_url_openstreetmap_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", url_openstreetmap_value);
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), "OpenStreetMap URL " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // Last Update
        lastupdate_layout = (LinearLayout) findViewById(R.id.lastupdate_layout);
        lastupdate_icon = (TextView) findViewById(R.id.lastupdate_icon);
        lastupdate_icon.setTypeface(font_fontawesome);
        lastupdate_1 = (TextView) findViewById(R.id.lastupdate_1);
        lastupdate_1.setText(data[9]);

        // Last Update Share Button
        share_lastupdate_btn = (ImageButton) findViewById(R.id.share_lastupdate_btn);
        share_lastupdate_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Every field flag and the URL array are false; only the last-update flag after
                // the array is true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, true, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });

        // Last Update Copy Button
        copy_lastupdate_btn = (ImageButton) findViewById(R.id.copy_lastupdate_btn);
        copy_lastupdate_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(SavedDetailActivity.this, last_coor, false, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, true, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.lastupdate) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // Process Overwrite Section Layout
        name_layout = (LinearLayout) findViewById(R.id.name_layout);
        // These containers are shown or hidden in onResume according to the address and
        // description preferences.
        desc_layout = (LinearLayout) findViewById(R.id.desc_layout);
        address_layout = (LinearLayout) findViewById(R.id.address_layout);

        // Clear EditText
        clear_name_btn = (ImageButton) findViewById(R.id.clear_name_btn);
        // The clear buttons start visible whatever the field holds; after that, the watchers set
        // their visibility from the text each time it changes.
        clear_name_btn.setVisibility(View.VISIBLE);
        clear_name_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Setting empty text fires the watcher, which stores "" in last_coor and hides
                // this button.
                name_1.setText("");
            }

        });

        clear_address_btn = (ImageButton) findViewById(R.id.clear_address_btn);
        clear_address_btn.setVisibility(View.VISIBLE);
        clear_address_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                address_1.setText("");
            }

        });

        clear_desc_btn = (ImageButton) findViewById(R.id.clear_desc_btn);
        clear_desc_btn.setVisibility(View.VISIBLE);
        clear_desc_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                desc_1.setText("");
            }

        });

        // Auto Find Button
        autofind_btn = (Button) findViewById(R.id.autofind_btn);
        // Auto-find looks up the stored coordinates, not a live fix, so it works without GPS; only
        // the network check in updateAddresses can block it.
        autofind_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // The Location carries only the latitude and longitude parsed from data, which
                // updateAddresses passes on to the geocoder.
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(data[4]));
                location.setLongitude(Double.parseDouble(data[5]));
                updateAddresses(location);
                // Puts the button label back to the auto-find string once the lookup call returns.
                autofind_btn.setText(getString(R.string.auto_find));

            }

        });

    }

    /**
     * A first back press only closes an open drawer; back leaves the screen only when the drawer
     * is already closed.
     */
    @Override
    public void onBackPressed() {
        // Drawer Layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Result code 1 tells the caller to close as well; onActivityResult below handles code 1 the
     * same way, so a chain of screens closes one after another.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Handle the home action
            navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);

            setResult(1);
            finish();
        } else if (id == R.id.nav_mylocation) {
            // Finishes with no result code set, so the caller is not asked to close and the user
            // lands back on it.
            finish();
        } else if (id == R.id.nav_backup_restore) {
            navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);

            // finish only schedules the close, so the startActivity below still runs and opens the
            // backup screen in place of this one.
            setResult(1);
            finish();

            Intent i = new Intent(this, BackupRestoreActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_settings) {
            navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);

            Intent i = new Intent(this, SettingsActivity.class);
            // Request code 1; onActivityResult ignores the request code and reacts only to a
            // result code of 1.
            startActivityForResult(i, 1);

        } else if (id == R.id.nav_share) {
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

        // Returning true for every item, including unmatched ones, marks the clicked item as
        // handled by the drawer.
        return true;
    }

    /**
     * Runs after onCreate and again after each return to this screen, for example from settings,
     * so preference changes take effect without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Menu
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
        // Shows this screen's own drawer item as checked and clears the others each time the
        // screen comes back.
        navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(false);

        // Process enableaddress Variables
        pref_address = settings.getBoolean("enable_address", true);
        if (pref_address) {
            address_layout.setVisibility(View.VISIBLE);
        } else {
            address_layout.setVisibility(View.GONE);
        }

        // Process enabledesc Variables
        pref_desc = settings.getBoolean("enable_desc", false);
        if (pref_desc) {
            desc_layout.setVisibility(View.VISIBLE);
        } else {
            desc_layout.setVisibility(View.GONE);
        }

        // Process enabledec Variables
        pref_dec = settings.getBoolean("enable_dec", true);
        if (pref_dec) {
            dec_layout.setVisibility(View.VISIBLE);
        } else {
            dec_layout.setVisibility(View.GONE);
        }

        // Process enabledms Variables
        pref_dms = settings.getBoolean("enable_dms", true);
        if (pref_dms) {
            dms_layout.setVisibility(View.VISIBLE);
        } else {
            dms_layout.setVisibility(View.GONE);
        }

        // Process enableutm Variables
        pref_utm = settings.getBoolean("enable_utm", false);
        if (pref_utm) {
            utm_layout.setVisibility(View.VISIBLE);

            // Recomputed from the stored strings on every resume while UTM is on; degToUTM's array
            // is read as easting, northing and zone, in that order.
            String[] utm = f.degToUTM(Double.valueOf(data[4]), Double.valueOf(data[5]));
            utm_easting_value.setText(utm[0]);
            utm_northing_value.setText(utm[1]);
            utm_zone_value.setText(utm[2]);

        } else {

            utm_layout.setVisibility(View.GONE);
        }

        // Process enablealt Variables
        pref_alt = settings.getBoolean("enable_alt", true);
        if (pref_alt) {
            alt_layout.setVisibility(View.VISIBLE);
        } else {
            alt_layout.setVisibility(View.GONE);
        }

        // Process enablespeed Variables
        pref_speed = settings.getBoolean("enable_speed", false);
        if (pref_speed) {
            speed_layout.setVisibility(View.VISIBLE);
        } else {
            speed_layout.setVisibility(View.GONE);
        }

        // Process enableacc Variables
        pref_acc = settings.getBoolean("enable_acc", true);
        if (pref_acc) {
            acc_layout.setVisibility(View.VISIBLE);
        } else {
            acc_layout.setVisibility(View.GONE);
        }

        // Process enableurl Variables
        pref_url = settings.getBoolean("enable_url", true);
        if (pref_url) {
            url_layout.setVisibility(View.VISIBLE);

            // Process enableurl_google_maps Variables
            pref_url_google_maps = settings.getBoolean("enable_url_google_maps", true);
            if (pref_url_google_maps) {
                url_google_maps_layout.setVisibility(View.VISIBLE);
            } else {
                url_google_maps_layout.setVisibility(View.GONE);
            }

            // Process enableurl_openstreetmap Variables
            pref_url_openstreetmap = settings.getBoolean("enable_url_openstreetmap", false);
            if (pref_url_openstreetmap) {
                url_openstreetmap_layout.setVisibility(View.VISIBLE);
            } else {
                url_openstreetmap_layout.setVisibility(View.GONE);
            }
        } else {
            url_layout.setVisibility(View.GONE);
        }

        // Process enablelastupdate Variables
        pref_lastupdate = settings.getBoolean("enable_lastupdate", true);
        if (pref_lastupdate) {
            lastupdate_layout.setVisibility(View.VISIBLE);
        } else {
            lastupdate_layout.setVisibility(View.GONE);
        }

        // Process measureunit Variables
        pref_measureunit = settings.getBoolean("measure_unit", true);
        if (data.length > 0) {
            // Replaces the raw text set in onCreate with formatted values; Double.valueOf throws
            // if any of the three stored entries is not numeric.
            altitude_1.setText(f.MetricSystem(this, Double.valueOf(data[6]), pref_measureunit));
            speed_1.setText(f.SpeedSystem(this, Double.valueOf(data[7]), pref_measureunit));
            accuracy_1.setText(f.MetricSystem(this, Double.valueOf(data[8]), pref_measureunit));
        }

    }

    /**
     * Which favorite item shows is decided from data[10]: exactly 1 shows remove, any other value
     * shows set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        set_favorite_menu = menu.findItem(R.id.set_favorite_menu);
        remove_favorite_menu = menu.findItem(R.id.remove_favorite_menu);
        if (Integer.valueOf(data[10]) == 1) {
            set_favorite_menu.setVisible(false);
            remove_favorite_menu.setVisible(true);
        } else {
            remove_favorite_menu.setVisible(false);
            set_favorite_menu.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Every case that handles its item leaves res true; only the default case lets the superclass
     * decide the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res = true;
        switch (item.getItemId()) {

            case R.id.save_menu:

                // Stamps the current date and time on last_coor before writing it, then reloads
                // data so later reads of the id, the favorite flag and the coordinates use the
                // stored row.
                last_coor.setLastUpdate(f.getDateTime());
                db.editSaved(last_coor);
                data = db.getSaved(id);

                // Drops the soft keyboard left open from editing a field before the confirmation
                // toast shows.
                hideKeyboard();
                Toast.makeText(getApplicationContext(), getString(R.string.location_saved), Toast.LENGTH_SHORT).show();
                break;

            case R.id.set_favorite_menu:

                // Writes at once and passes the whole last_coor, so any unsaved name, address or
                // description edits go along with the favorite change.
                last_coor.setFavorite(1);
                db.editSaved(last_coor);

                set_favorite_menu.setVisible(false);
                remove_favorite_menu.setVisible(true);
                break;

            case R.id.remove_favorite_menu:

                // Same as setting a favorite but with 0; the two visibility calls below swap the
                // menu items back.
                last_coor.setFavorite(0);
                db.editSaved(last_coor);

                remove_favorite_menu.setVisible(false);
                set_favorite_menu.setVisible(true);
                break;

            case R.id.share_menu:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The name flag is always true, and every other section follows its current
                // preference, so the shared text matches what the screen shows.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(this, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url, pref_url_google_maps, pref_url_openstreetmap}, pref_lastupdate, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
                break;

            case R.id.open_googlemaps:

                // Builds a geo URI from the text shown in the decimal coordinate views; with 0,0
                // as the base point, the q parameter decides where the map points.
                Uri location = Uri.parse("geo:0,0?q=" + latitude_1.getText() + "," + longitude_1.getText());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                startActivity(mapIntent);
                break;

            case R.id.copy_all:
                // Same arguments as the share-all case, so the clipboard holds exactly the shared
                // text.
                clip_data = ClipData.newPlainText("", f.collectData(this, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url, pref_url_google_maps, pref_url_openstreetmap}, pref_lastupdate, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.alldata) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
                break;

            case R.id.delete_menu:
                // Deletion waits for confirmation; the positive button deletes by the integer id
                // in data[0] and then finishes without a result code, so the caller stays open.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.delete));
                builder.setMessage(R.string.deleteconfirmation);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        db.delSaved(Integer.valueOf(data[0]));
                        finish();
                    }

                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the record and the screen stay as they
                        // were.
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;

            default:
                // Items not handled here, such as the toolbar's home button, go to the superclass.
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;

    }

    @Override
    protected void onStop() {

        // Closing the drawer when the screen stops means that coming back, for example from
        // settings or a share target, shows the screen with the drawer shut.
        super.onStop();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

    }

    /**
     * The parameter data hides the field holding the record. Only result code 1 is acted on: it is
     * passed up and this screen closes, while any other code leaves the screen open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 1) {
            setResult(1);
            finish();
        }

    }

    /**
     * The keyboard is hidden through the focused view's window token; with no focused view there
     * is nothing to hide and the method does nothing.
     */
    void hideKeyboard() {

        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    // Check the internet
    public boolean isConnected() {

        // getActiveNetworkInfo returns null with no active network, which counts as offline; a
        // network that is still connecting counts as connected.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    // Auto find Address with Geocoder
    public void updateAddresses(Location location) {

        // Three outcomes: a null location shows a toast, no network shows an alert, and otherwise
        // the geocoder is asked for at most one result.
        if (location != null) {

            if (isConnected()) {

                try {
                    // getFromLocation runs synchronously and returns only after the lookup ends,
                    // so the screen waits for it.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup leaves no list, so it shows the alert below.
                    addresses = null;
                }

                // Only the first result is used. A part the geocoder leaves null is left out, for
                // example "Street, Region, Country".
                if (addresses != null && addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postal_code = addresses.get(0).getPostalCode();
                    String known_name = addresses.get(0).getFeatureName();
                    // Writing to the fields fires their watchers, so last_coor's name and address
                    // change at once; they are only stored when the user saves.
                    name_1.setText(known_name);
                    address_1.setText(f.joinAddress(address, city, state, country, postal_code));
                } else {
                    // An empty result list and a failed lookup both end here and show the same
                    // not-connected message.
                    showAlert("", getString(R.string.not_connected_internet));
                }

            } else {
                // Shown when isConnected reports no network, before any lookup is tried.
                showAlert("", getString(R.string.featureautoaddress) + " " + getString(R.string.nointernet));
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
        }

    }

    // Other alert
    public void showAlert(String alert_title, String alert_content) {

        // Builds the dialog with a single OK button whose handler only dismisses it; the handler
        // refers to the final local alertDialog, which is why that variable is declared final.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(alert_title);
        alertDialog.setMessage(alert_content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

}
