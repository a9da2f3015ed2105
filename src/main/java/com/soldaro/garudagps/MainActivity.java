/*
 * Shows the device's current position in several forms (decimal and degree-minute-second
 * coordinates, UTM, altitude, speed, accuracy, map links and last-update time) and lets the user
 * name, describe, save, share or copy it. Fixes arrive through the LocationListener callbacks.
 * These call updateCoordinates, which fills the views and rebuilds last_coor, the record that
 * every share, copy and save action reads. onResume reloads visibility, unit and interval
 * preferences from the shared settings, checks permission and calls getLocation; onStop removes
 * the updates, so listening runs only between those two calls. The provider spinner, the stored
 * provider setting and getLocation's three branches share one index scheme: 0 auto, 1 network, 2
 * GPS.
 */
package com.soldaro.garudagps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own navigation, spinner and location listener, so every one of those callbacks
 * runs on this single instance and reads and writes the same fields.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, LocationListener {

    ScrollView scroll_view;
    LinearLayout address_layout, utm_layout, dec_layout, dms_layout, alt_layout, speed_layout, desc_layout, acc_layout, url_layout, lastupdate_layout, url_google_maps_layout, url_openstreetmap_layout;
    EditText name_1, address_1, desc_1;
    TextView name_icon, address_icon, desc_icon, dec_icon, dms_icon, url_icon, utm_icon, altitude_icon, speed_icon, accuracy_icon, lastupdate_icon, utm_easting_value, utm_northing_value, utm_zone_value;
    Typeface font_fontawesome;
    ImageButton clear_name_btn,clear_address_btn,clear_desc_btn,share_name_btn,copy_name_btn,share_address_btn,copy_address_btn,share_desc_btn,copy_desc_btn,share_dec_btn,copy_dec_btn, open_url_google_maps_btn, share_url_google_maps_btn, copy_url_google_maps_btn,share_dms_btn,copy_dms_btn, open_url_openstreetmap_btn, share_url_openstreetmap_btn, copy_url_openstreetmap_btn,share_utm_btn,copy_utm_btn,share_alt_btn,copy_alt_btn,share_speed_btn,copy_speed_btn,share_acc_btn,copy_acc_btn,share_lastupdate_btn,copy_lastupdate_btn;
    TextView latitude_1,longitude_1,latitude_2,longitude_2,altitude_1,speed_1,accuracy_1,lastupdate_1;

    Button enablegps, autofind_btn;
    Spinner select_provider;
    NavigationView navigationView;

    AdView mAdView;
    /**
     * English symbols give both formats a dot as the decimal separator whatever the device locale.
     * That keeps the comma that joins latitude and longitude in the map links unambiguous. The
     * symbols are only applied in onCreate.
     */
    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
    /**
     * At most two decimals with trailing zeros dropped: 12.3456 becomes 12.35 and 7.0 becomes 7.
     * Used for the values stored in last_coor.
     */
    DecimalFormat df2 = new DecimalFormat("#.##");
    /**
     * At most eight decimals with trailing zeros dropped: 45.123456789 becomes 45.12345679 and
     * 45.5 stays 45.5.
     */
    DecimalFormat df8 = new DecimalFormat("#.########");
    GeneralFunctions f = new GeneralFunctions();

    LocationManager location_manager;

    /**
     * Starts as an empty record so the text watchers have something to write into before the first
     * fix. updateCoordinates replaces it with a new object on each fix.
     */
    Coordinates last_coor = new Coordinates();
    /**
     * Null until the first fix arrives. onResume, onOptionsItemSelected and the address lookup
     * each test it before reading from it.
     */
    Location last_location;
    Geocoder geocoder;

    /**
     * Request code sent with every permission request and matched in onRequestPermissionsResult.
     */
    final int LOCATION_ACCESS = 0;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Boolean pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_acc, pref_url, pref_url_openstreetmap, pref_url_google_maps, pref_lastupdate, pref_speed, pref_alt, pref_measureunit;
    /**
     * pref_provider mirrors the stored "provider" key, while selected_provider follows the spinner
     * and picks getLocation's branch. The two differ after the user picks another spinner row.
     */
    int pref_request_time_interval, pref_request_distance_interval, pref_provider, selected_provider;
    ClipboardManager clipboard_manager;
    ClipData clip_data;
    DBManager db;

    MenuItem delete_menu, set_favorite_menu, remove_favorite_menu;

    /**
     * Kept as a field between lookups rather than as a local, so it holds whatever the latest call
     * to updateAddresses left in it.
     */
    List<Address> addresses = null;

    /**
     * Both stay null until updateCoordinates first runs, and both are rebuilt from the df8 strings
     * on every fix.
     */
    String url_google_maps_value, url_openstreetmap_value;

    /**
     * Builds the screen once: formats, geocoder, database, settings, drawer, broadcast receiver
     * and ad, then each data row with its share and copy handlers, and finally the provider
     * spinner. No location updates are started here; onResume, which follows, does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any formatting, because updateCoordinates and the map-link strings
        // depend on dot decimals.
        df2.setDecimalFormatSymbols(dfs);
        df8.setDecimalFormatSymbols(dfs);

        // The device locale is passed so that looked-up place names follow the user's language
        // setting.
        geocoder = new Geocoder(this, Locale.getDefault());

        db = new DBManager(this);

        // Private to this app. SettingsActivity writes these same keys, and
        // onResume reads them.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        editor = settings.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Paired with unregisterReceiver in onDestroy. The receiver field is initialised when the
        // object is constructed, so it already exists here even though it is declared further
        // down.
        registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_MSG"));

        // Each row's icon TextView draws its glyph from this asset font, so it is loaded before
        // any row is set up.
        font_fontawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        clipboard_manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Default ad request with no targeting options.
        mAdView.loadAd(adRequest);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        // get controls

        // NAME
        name_icon = (TextView) findViewById(R.id.name_icon);
        name_icon.setTypeface(font_fontawesome);
        name_1 = (EditText) findViewById(R.id.name_1);
        // Keeps last_coor's name in step with every edit and shows the clear button only while the
        // field has text. Clearing through clear_name_btn also passes through here, because
        // setText fires text watchers.
        name_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores an empty string rather than null, so later string handling
                // of the name never meets null from this path.
                if(String.valueOf(s).equals("")) {
                    last_coor.setName("");
                    clear_name_btn.setVisibility(View.GONE);
                }
                else {
                    last_coor.setName(String.valueOf(s));
                    clear_name_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        share_name_btn = (ImageButton) findViewById(R.id.share_name_btn);
        share_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Flags follow the order the share menu uses: name, address, description, decimal,
                // DMS, UTM, altitude, speed, accuracy, the three URL flags, last update, and then
                // the unit choice. Only the name slot is true here.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, true, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_name_btn = (ImageButton) findViewById(R.id.copy_name_btn);
        copy_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same text the share button sends. The empty string is the clip's
                // label, not its content.
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, true, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_name) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // ADDRESS
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        address_icon = (TextView) findViewById(R.id.address_icon);
        address_icon.setTypeface(font_fontawesome);
        address_1 = (EditText) findViewById(R.id.address_1);
        // Same pattern as the name field: last_coor's address follows the text, and the clear
        // button shows only when the text is non-empty.
        address_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(String.valueOf(s).equals("")) {
                    last_coor.setAddress("");
                    clear_address_btn.setVisibility(View.GONE);
                }
                else {
                    last_coor.setAddress(String.valueOf(s));
                    clear_address_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        share_address_btn = (ImageButton) findViewById(R.id.share_address_btn);
        share_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the second flag, the address slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, true, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_address_btn = (ImageButton) findViewById(R.id.copy_address_btn);
        copy_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, true, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_address) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        //DESC
        desc_layout = (LinearLayout) findViewById(R.id.desc_layout);
        desc_icon = (TextView) findViewById(R.id.desc_icon);
        desc_icon.setTypeface(font_fontawesome);
        desc_1 = (EditText) findViewById(R.id.desc_1);
        // Same pattern again for the description: last_coor follows the text, and the clear button
        // shows only while there is text.
        desc_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(String.valueOf(s).equals("")) {
                    last_coor.setDesc("");
                    clear_desc_btn.setVisibility(View.GONE);
                }
                else {
                    last_coor.setDesc(String.valueOf(s));
                    clear_desc_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        share_desc_btn = (ImageButton) findViewById(R.id.share_desc_btn);
        share_desc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the third flag, the description slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, true, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_desc_btn = (ImageButton) findViewById(R.id.copy_desc_btn);
        copy_desc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, true, false, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.location_desc) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        // LATITUDE AND LONGITUDE (DEC)
        dec_layout = (LinearLayout) findViewById(R.id.dec_layout);
        dec_icon = (TextView) findViewById(R.id.dec_icon);
        dec_icon.setTypeface(font_fontawesome);
        latitude_1 = (TextView) findViewById(R.id.latitude_1);
        longitude_1 = (TextView) findViewById(R.id.longitude_1);
        share_dec_btn = (ImageButton) findViewById(R.id.share_dec_btn);
        share_dec_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the fourth flag, the decimal-coordinate slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, true, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_dec_btn = (ImageButton) findViewById(R.id.copy_dec_btn);
        copy_dec_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, true, false, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_dec) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        // LATITUDE AND LONGITUDE (DMS)
        dms_layout = (LinearLayout) findViewById(R.id.dms_layout);
        dms_icon = (TextView) findViewById(R.id.dms_icon);
        dms_icon.setTypeface(font_fontawesome);
        latitude_2 = (TextView) findViewById(R.id.latitude_2);
        longitude_2 = (TextView) findViewById(R.id.longitude_2);
        share_dms_btn = (ImageButton) findViewById(R.id.share_dms_btn);
        share_dms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the fifth flag, the degree-minute-second slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, true, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_dms_btn = (ImageButton) findViewById(R.id.copy_dms_btn);
        copy_dms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, true, false, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_dms) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // UTM
        utm_layout = (LinearLayout) findViewById(R.id.utm_layout);
        utm_icon = (TextView) findViewById(R.id.utm_icon);
        utm_icon.setTypeface(font_fontawesome);
        utm_easting_value = (TextView) findViewById(R.id.utm_easting_value);
        utm_northing_value = (TextView) findViewById(R.id.utm_northing_value);
        utm_zone_value = (TextView) findViewById(R.id.utm_zone_value);
        share_utm_btn = (ImageButton) findViewById(R.id.share_utm_btn);
        share_utm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the sixth flag, the UTM slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, false, true, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_utm_btn = (ImageButton) findViewById(R.id.copy_utm_btn);
        copy_utm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, false, true, false, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.coor_utm) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        //ALTITUDE
        alt_layout = (LinearLayout) findViewById(R.id.alt_layout);
        altitude_icon = (TextView) findViewById(R.id.altitude_icon);
        altitude_icon.setTypeface(font_fontawesome);
        altitude_1 = (TextView) findViewById(R.id.altitude_1);
        share_alt_btn = (ImageButton) findViewById(R.id.share_alt_btn);
        share_alt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the seventh flag, the altitude slot, is set. The unit preference still
                // decides how the value is rendered.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, true, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_alt_btn = (ImageButton) findViewById(R.id.copy_alt_btn);
        copy_alt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, true, false, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.altitude) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        //SPEED
        speed_layout = (LinearLayout) findViewById(R.id.speed_layout);
        speed_icon = (TextView) findViewById(R.id.speed_icon);
        speed_icon.setTypeface(font_fontawesome);
        speed_1 = (TextView) findViewById(R.id.speed_1);
        share_speed_btn = (ImageButton) findViewById(R.id.share_speed_btn);
        share_speed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the eighth flag, the speed slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, true, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_speed_btn = (ImageButton) findViewById(R.id.copy_speed_btn);
        copy_speed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, true, false, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.speed) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        //ACCURACY
        acc_layout = (LinearLayout) findViewById(R.id.acc_layout);
        accuracy_icon = (TextView) findViewById(R.id.accuracy_icon);
        accuracy_icon.setTypeface(font_fontawesome);
        accuracy_1 = (TextView) findViewById(R.id.accuracy_1);
        share_acc_btn = (ImageButton) findViewById(R.id.share_acc_btn);
        share_acc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Only the ninth flag, the accuracy slot, is set.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, false, true, new Boolean[]{false, false, false}, false, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_acc_btn = (ImageButton) findViewById(R.id.copy_acc_btn);
        copy_acc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, false, true, new Boolean[]{false, false, false}, false, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.accuracy) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // URL
        url_layout = (LinearLayout) findViewById(R.id.url_layout);

        url_google_maps_layout = (LinearLayout) findViewById(R.id.url_google_maps_layout);
        url_openstreetmap_layout = (LinearLayout) findViewById(R.id.url_openstreetmap_layout);

        url_icon = (TextView) findViewById(R.id.url_icon);
        url_icon.setTypeface(font_fontawesome);
        open_url_google_maps_btn = (ImageButton) findViewById(R.id.open_url_google_maps_btn);
        open_url_google_maps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url_google_maps_value is only assigned in updateCoordinates, so it has a value
                // only after the first fix; before it a toast says so.
                if (url_google_maps_value != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_google_maps_value));
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_url_google_maps_btn = (ImageButton) findViewById(R.id.share_url_google_maps_btn);
        share_url_google_maps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Sends the raw link string rather than collectData output, so the shared text is
                // the link alone.
                i.putExtra(Intent.EXTRA_TEXT, url_google_maps_value);
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_url_google_maps_btn = (ImageButton) findViewById(R.id.copy_url_google_maps_btn);
        copy_url_google_maps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the same raw link on the clipboard; no labelled text is built around it.
                clip_data = ClipData.newPlainText("", url_google_maps_value);
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), "Google Maps URL " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // open_url_openstreetmap_btn
        open_url_openstreetmap_btn = (ImageButton) findViewById(R.id.open_url_openstreetmap_btn);
        open_url_openstreetmap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url_openstreetmap_value is only assigned in updateCoordinates, so it has a value
                // only after the first fix; before it a toast says so.
                if (url_openstreetmap_value != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_openstreetmap_value));
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_url_openstreetmap_btn = (ImageButton) findViewById(R.id.share_url_openstreetmap_btn);
        share_url_openstreetmap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Shares the OpenStreetMap link as plain text, just as the Google Maps share
                // button does.
                i.putExtra(Intent.EXTRA_TEXT, url_openstreetmap_value);
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_url_openstreetmap_btn = (ImageButton) findViewById(R.id.copy_url_openstreetmap_btn);
        copy_url_openstreetmap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the raw OpenStreetMap link to the clipboard.
                clip_data = ClipData.newPlainText("", url_openstreetmap_value);
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), "OpenStreetMap URL " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        //LASTUPDATE
        lastupdate_layout = (LinearLayout) findViewById(R.id.lastupdate_layout);
        lastupdate_icon = (TextView) findViewById(R.id.lastupdate_icon);
        lastupdate_icon.setTypeface(font_fontawesome);
        lastupdate_1 = (TextView) findViewById(R.id.lastupdate_1);
        share_lastupdate_btn = (ImageButton) findViewById(R.id.share_lastupdate_btn);
        share_lastupdate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The URL array is all false and only the last-update flag, the one after it, is
                // true.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, true, pref_measureunit));
                i.setType("text/plain");
                startActivity(i);
            }
        });
        copy_lastupdate_btn = (ImageButton) findViewById(R.id.copy_lastupdate_btn);
        copy_lastupdate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip_data = ClipData.newPlainText("", f.collectData(MainActivity.this, last_coor, false, false, false, false, false, false, false, false, false, new Boolean[]{false, false, false}, true, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                Toast.makeText(getApplicationContext(), getString(R.string.lastupdate) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });


        //PROVIDER
        select_provider = (Spinner) findViewById(R.id.select_provider);
        // This activity receives spinner changes in onItemSelected.
        select_provider.setOnItemSelectedListener(this);

        // Row order fixes the index meaning used by getLocation and by the stored "provider" key:
        // 0 auto, 1 network, 2 GPS. Reordering these rows would change which provider each stored
        // value selects.
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.provider_auto).toUpperCase());
        categories.add(getString(R.string.provider_network).toUpperCase());
        categories.add(getString(R.string.provider_gps).toUpperCase());

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row_layout, categories);
        // The open list uses the platform's drop-down row, while the closed spinner uses the app's
        // own row layout.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        select_provider.setAdapter(dataAdapter);

        //AUTO-FIND ADDRESS
        autofind_btn = (Button) findViewById(R.id.autofind_btn);
        autofind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the latest fix. With no fix yet, updateAddresses only shows a toast.
                updateAddresses(last_location);
            }
        });

        clear_name_btn = (ImageButton) findViewById(R.id.clear_name_btn);
        clear_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text fires the name watcher, which blanks last_coor's name and hides
                // this button.
                name_1.setText("");
            }
        });

        clear_address_btn = (ImageButton) findViewById(R.id.clear_address_btn);
        clear_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires the address watcher, which empties last_coor's address and hides this
                // button.
                address_1.setText("");
            }
        });

        clear_desc_btn = (ImageButton) findViewById(R.id.clear_desc_btn);
        clear_desc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires the description watcher, which empties last_coor's description and hides
                // this button.
                desc_1.setText("");
            }
        });


        enablegps = (Button) findViewById(R.id.enablegps_btn);
        enablegps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location-source settings. On return, onResume checks the
                // providers again and calls getLocation.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        });

        location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Restores the stored provider choice. selected_provider is set directly so that
        // getLocation's branch matches the spinner without waiting for a selection callback.
        pref_provider = settings.getInt("provider", 0);
        select_provider.setSelection(pref_provider);
        selected_provider = pref_provider;

    }

    /**
     * Only the first result is checked. That is fine location, since it comes first in every
     * request here. On a grant, getLocation starts updates; on a refusal nothing happens until the
     * next onResume asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case LOCATION_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                return;
        }
    }

    /**
     * Reapplies everything the settings screen can change (row visibility, intervals, units and
     * provider) and then starts updates, so coming back from settings takes effect at once. It
     * also runs right after onCreate on first start.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Highlight main page
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(false);

        // Enable/disable selected data
        pref_address = settings.getBoolean("enable_address", true);
        if (pref_address) {
            address_layout.setVisibility(View.VISIBLE);
        } else {
            address_layout.setVisibility(View.GONE);
        }
        pref_desc = settings.getBoolean("enable_desc", false);
        if (pref_desc) {
            desc_layout.setVisibility(View.VISIBLE);
        } else {
            desc_layout.setVisibility(View.GONE);
        }
        pref_dec = settings.getBoolean("enable_dec", true);
        if (pref_dec) {
            dec_layout.setVisibility(View.VISIBLE);
        } else {
            dec_layout.setVisibility(View.GONE);
        }
        pref_dms = settings.getBoolean("enable_dms", true);
        if (pref_dms) {
            dms_layout.setVisibility(View.VISIBLE);
        } else {
            dms_layout.setVisibility(View.GONE);
        }
        pref_utm = settings.getBoolean("enable_utm", false);
        if (pref_utm) {
            utm_layout.setVisibility(View.VISIBLE);
            // updateCoordinates skips UTM while it is off, so these fields can be blank or stale
            // when it is switched on. This redraws them from the last fix.
            if(last_location != null) {
                printUTM(last_location);
            }
        } else {
            utm_layout.setVisibility(View.GONE);
        }
        pref_alt = settings.getBoolean("enable_alt", true);
        if (pref_alt) {
            alt_layout.setVisibility(View.VISIBLE);
        } else {
            alt_layout.setVisibility(View.GONE);
        }
        pref_speed = settings.getBoolean("enable_speed", false);
        if (pref_speed) {
            speed_layout.setVisibility(View.VISIBLE);
        } else {
            speed_layout.setVisibility(View.GONE);
        }
        pref_acc = settings.getBoolean("enable_acc", true);
        if (pref_acc) {
            acc_layout.setVisibility(View.VISIBLE);
        } else {
            acc_layout.setVisibility(View.GONE);
        }
        pref_url = settings.getBoolean("enable_url", true);
        if (pref_url) {
            url_layout.setVisibility(View.VISIBLE);

            // Check individual URL provider
            pref_url_google_maps = settings.getBoolean("enable_url_google_maps", true);
            if (pref_url_google_maps) {
                url_google_maps_layout.setVisibility(View.VISIBLE);
            } else {
                url_google_maps_layout.setVisibility(View.GONE);
            }
            pref_url_openstreetmap = settings.getBoolean("enable_url_openstreetmap", false);
            if (pref_url_openstreetmap) {
                url_openstreetmap_layout.setVisibility(View.VISIBLE);
            } else {
                url_openstreetmap_layout.setVisibility(View.GONE);
            }
            
        } else {
            url_layout.setVisibility(View.GONE);
        }
        pref_lastupdate = settings.getBoolean("enable_lastupdate", true);
        if (pref_lastupdate) {
            lastupdate_layout.setVisibility(View.VISIBLE);
        } else {
            lastupdate_layout.setVisibility(View.GONE);
        }

        // Get settings for location update
        pref_request_time_interval = settings.getInt("update_interval", 3);
        pref_request_distance_interval = settings.getInt("request_distance_interval", 10);
        pref_measureunit = settings.getBoolean("measure_unit", true);
        // A provider chosen in settings since the last visit replaces the spinner's choice.
        if (settings.getInt("provider", 0) != pref_provider) {
            pref_provider = settings.getInt("provider", 0);
            select_provider.setSelection(pref_provider);
            selected_provider = pref_provider;
        }

        // Redraws the unit-dependent values so that a changed measure_unit shows without waiting
        // for a new fix. last_coor keeps plain df2 numbers with no unit, so it needs no update.
        if(last_location != null) {
            altitude_1.setText(f.MetricSystem(this, last_location.getAltitude(), pref_measureunit));
            speed_1.setText(f.SpeedSystem(this, last_location.getSpeed(), pref_measureunit));
            accuracy_1.setText(f.MetricSystem(this, last_location.getAccuracy(), pref_measureunit));
        }

        // One enabled provider is enough to go on. With both off, the provider spinner is swapped
        // for the enable button and no updates are requested.
        if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Permission is requested only when both fine and coarse access are missing. The
            // answer comes back through onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_ACCESS);
            } else {
                setButtonState(true);
                Toast.makeText(getApplicationContext(), getString(R.string.requesting_location), Toast.LENGTH_SHORT).show();
                getLocation();
            }
        } else {
            setButtonState(false);
        }
    }

    /**
     * Closes the drawer so it is shut on return, and stops updates while the screen is hidden.
     * onResume requests them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        location_manager.removeUpdates(this);
    }

    /**
     * Unregisters the receiver that onCreate registered, so the two calls stay paired over the
     * activity's life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Hides the delete and favorite items on this screen, so they never reach
     * onOptionsItemSelected from here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        delete_menu = menu.findItem(R.id.delete_menu);
        delete_menu.setVisible(false);
        set_favorite_menu = menu.findItem(R.id.set_favorite_menu);
        set_favorite_menu.setVisible(false);
        remove_favorite_menu = menu.findItem(R.id.remove_favorite_menu);
        remove_favorite_menu.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every action needs a fix. While last_location is null, a toast is shown and the item is
     * passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(last_location != null) {
            switch (item.getItemId()) {
                case R.id.save_menu:
                    // Saves last_coor, which holds the latest fix together with the name, address
                    // and description text at the time of saving.
                    db.addSaved(last_coor);
                    Toast.makeText(getApplicationContext(), getString(R.string.location_saved) + " " + getString(R.string.to) + " " + getString(R.string.menu_my_location), Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.share_menu:
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // Full export: the name always, and every other part according to the
                    // visibility preferences read in onResume.
                    i.putExtra(Intent.EXTRA_TEXT, f.collectData(this, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url, pref_url_google_maps, pref_url_openstreetmap}, pref_lastupdate, pref_measureunit));
                    i.setType("text/plain");
                    startActivity(i);
                    return true;
                case R.id.open_googlemaps:
                    // Puts the raw double text of the coordinates, not the df8 strings, into a
                    // geo: query so that any installed map app can handle it.
                    Uri location = Uri.parse("geo:0,0?q=" + last_location.getLatitude() + "," + last_location.getLongitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                    startActivity(mapIntent);
                    return true;
                case R.id.copy_all:
                    // Copies the same full export that the share item sends.
                    clip_data = ClipData.newPlainText("", f.collectData(this, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url, pref_url_google_maps, pref_url_openstreetmap}, pref_lastupdate, pref_measureunit));
                    clipboard_manager.setPrimaryClip(clip_data);
                    Toast.makeText(getApplicationContext(), getString(R.string.alldata) + " " + getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts updates for the provider at selected_provider and shows any cached fix at once.
     * Permission is checked again because this is also reached from the spinner and from every
     * listener callback. Index 0 picks the best enabled provider; 1 and 2 use network or GPS only
     * while that provider is enabled, and otherwise show a toast naming it. Any other index does
     * nothing.
     */
    private void getLocation() {

        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_ACCESS);
        } else {
            if(selected_provider == 0) {
                Criteria criteria = new Criteria();
                // Coarse accuracy with enabledOnly set to true lets getBestProvider choose among
                // enabled providers only. A null or empty answer means there is nothing to use.
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                String provider = location_manager.getBestProvider(criteria, true);

                if (provider == null || provider.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                } else {
                    // The seconds setting becomes milliseconds: 3 gives 3000. This activity is the
                    // listener in every branch, and onStop removes it.
                    location_manager.requestLocationUpdates(provider, pref_request_time_interval*1000, pref_request_distance_interval, this);
                    if (location_manager != null) {
                        // A cached fix fills the screen straight away instead of waiting for the
                        // first callback, which may take the whole interval or longer.
                        final Location tmp_location = location_manager.getLastKnownLocation(provider);
                        if (tmp_location != null) {
                            last_location = tmp_location;
                            updateCoordinates(last_location);
                        }
                    }
                }
            } else if(selected_provider == 1) {

                boolean isNetworkEnabled = location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isNetworkEnabled) {

                    // Same request as the auto branch, but tied to the network provider.
                    location_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, pref_request_time_interval*1000, pref_request_distance_interval, this);
                    if (location_manager != null) {
                        final Location tmp_location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (tmp_location != null) {
                            last_location = tmp_location;
                            updateCoordinates(last_location);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_provider_network), Toast.LENGTH_SHORT).show();
                }
            } else if(selected_provider == 2) {

                boolean isGPSEnabled = location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (isGPSEnabled) {
                    // Same request again, tied to the GPS provider.
                    location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, pref_request_time_interval*1000, pref_request_distance_interval, this);
                    if (location_manager != null) {
                        final Location tmp_location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (tmp_location != null) {
                            last_location = tmp_location;
                            updateCoordinates(last_location);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_provider_gps), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stores and shows the new fix, then calls getLocation again with the current settings. When a
     * cached fix exists, getLocation reads it and calls updateCoordinates a second time.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            last_location = location;
            updateCoordinates(last_location);
        }
        getLocation();
    }

    /**
     * A status change re-runs getLocation, so the auto branch can move to another provider.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        getLocation();
    }

    /**
     * Enabling a provider re-runs getLocation, so updates start without the user having to
     * reselect it.
     */
    @Override
    public void onProviderEnabled(String provider) {
        getLocation();
    }

    /**
     * Disabling the chosen provider re-runs getLocation, which then shows that provider's toast,
     * or in auto mode moves to another enabled one.
     */
    @Override
    public void onProviderDisabled(String provider) {
        getLocation();
    }

    /**
     * Switches between the provider spinner (true) and the enable-location button (false), and
     * places the scroll view directly under whichever one is visible and above the ad.
     */
    public void setButtonState(boolean status) {
        // New params on every call, so rules from the previous state do not carry over into the
        // new one.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (status) {

            p.addRule(RelativeLayout.BELOW, R.id.select_provider);
            p.addRule(RelativeLayout.ABOVE, R.id.adView);

            select_provider.setVisibility(View.VISIBLE);
            enablegps.setVisibility(View.GONE);
        } else {

            p.addRule(RelativeLayout.BELOW, R.id.enablegps_btn);
            p.addRule(RelativeLayout.ABOVE, R.id.adView);

            select_provider.setVisibility(View.GONE);
            enablegps.setVisibility(View.VISIBLE);
        }
        scroll_view.setLayoutParams(p);
    }

    /**
     * Fills every data view from one fix and rebuilds last_coor. Every caller passes
     * last_location, and the altitude, speed and accuracy stored in last_coor are read from that
     * field, not from the parameter.
     */
    private void updateCoordinates(Location location) {

        // Example: 45.123456789 shows as 45.12345679.
        latitude_1.setText(df8.format(location.getLatitude()));
        longitude_1.setText(df8.format(location.getLongitude()));

        // Both links use the df8 strings: latitude 45.5 and longitude -73.25 appear as 45.5,-73.25
        // in the first link, and as separate mlat and mlon parameters in the second.
        url_google_maps_value= "https://www.google.com/maps?q=" + df8.format(location.getLatitude()) + "," + df8.format(location.getLongitude());
        url_openstreetmap_value= "http://www.openstreetmap.org/?mlat=" + df8.format(location.getLatitude()) + "&mlon=" + df8.format(location.getLongitude());

        // The degree-minute-second text comes from the helper, using this activity as the context.
        latitude_2.setText(f.LatitudeDMS(this, location.getLatitude()));
        longitude_2.setText(f.LongitudeDMS(this, location.getLongitude()));

        // The displayed values go through the unit formatters with the current preference; the
        // stored copies below are plain df2 numbers.
        altitude_1.setText(f.MetricSystem(this, location.getAltitude(), pref_measureunit));
        speed_1.setText(f.SpeedSystem(this, location.getSpeed(), pref_measureunit));
        accuracy_1.setText(f.MetricSystem(this, location.getAccuracy(), pref_measureunit));

        // Records when this screen last received a fix, as formatted by getDateTime.
        lastupdate_1.setText(f.getDateTime());

        // UTM is computed only while its row is enabled; onResume fills it in if it is switched on
        // later.
        if(pref_utm) {
            printUTM(location);
        }

        // Each fix gets a fresh object, so the one the watchers wrote into earlier is not changed
        // by later edits.
        last_coor = new Coordinates();
        last_coor.setId(0);
        // Name, description and address are read from the text fields, so text typed before this
        // fix carries over. Later edits reach the new record through the watchers.
        last_coor.setName(String.valueOf(name_1.getText()));
        last_coor.setDesc(String.valueOf(desc_1.getText()));
        last_coor.setAddress(String.valueOf(address_1.getText()));
        // The decimals are read back from the views just set, so they match the displayed df8 text
        // exactly.
        last_coor.setLatitudeDecimal(String.valueOf(latitude_1.getText()));
        last_coor.setLongitudeDecimal(String.valueOf(longitude_1.getText()));
        last_coor.setAltitude(df2.format(last_location.getAltitude()));
        last_coor.setSpeed(df2.format(last_location.getSpeed()));
        last_coor.setAccuracy(df2.format(last_location.getAccuracy()));
        // The last-update value is read back from its view, so the stored text matches what is
        // shown.
        last_coor.setLastUpdate(String.valueOf(lastupdate_1.getText()));
        last_coor.setFavorite(0);

    }

    /**
     * Back first closes an open drawer. Only when the drawer is already closed does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Home only closes the drawer. The other screens uncheck home and open their activity, and
     * onResume checks home again on return. Returning true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mylocation) {
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
            Intent i = new Intent(this, SavedActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_backup_restore) {
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
            Intent i = new Intent(this, BackupRestoreActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_settings) {
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_share) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            i.setType("text/plain");
            startActivity(i);
        } else if (id == R.id.nav_rate) {
            // Opens this app's store page through any app that handles the address.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_more) {
            // Opens the developer's listing page in the store.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper"));
            startActivity(i);
        }

        return true;
    }

    /**
     * Handles the action registered in onCreate. It only refreshes the choice between spinner and
     * button according to whether GPS or network is enabled, and requests no location.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                setButtonState(true);
            } else {
                setButtonState(false);
            }
        }
    };

    /**
     * True while a network is active and connected or still connecting. No active network gives
     * false.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Reverse-geocodes one fix into the name and address fields. No fix gives a toast, no network
     * gives an alert, and a failed or empty lookup gives a second alert.
     */
    public void updateAddresses(Location location) {
        if(location != null) {
            if (isConnected()) {
                try {
                    // With maxResults set to 1, only the first entry is ever read below.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup leaves no list, so an earlier place is not shown again.
                    addresses = null;
                }
                if (addresses != null && addresses.size() > 0) {

                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postal_code = addresses.get(0).getPostalCode();
                    String known_name = addresses.get(0).getFeatureName();

                    // Overwrites whatever the user typed, and the name watcher then copies the new
                    // text into last_coor.
                    name_1.setText(known_name);
                    // A part the geocoder leaves null is left out of this line.
                    address_1.setText(f.joinAddress(address, city, state, country, postal_code));
                } else {
                    // Shown both when the lookup threw and when it found no match.
                    showAlert("", getString(R.string.location_not_available) + " " + getString(R.string.or) + " " + getString(R.string.not_connected_internet));
                }
            } else {
                // Without a connection, no lookup is attempted at all.
                showAlert("", getString(R.string.featureautoaddress) + " " + getString(R.string.nointernet));
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A plain message dialog with one OK button that dismisses it. Callers here pass an empty
     * title.
     */
    public void showAlert(String alert_title, String alert_content) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(alert_title);
        alertDialog.setMessage(alert_content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * The spinner position is the provider index. The choice is kept in memory only, and
     * getLocation requests updates for it at once.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selected_provider = position;
        getLocation();
    }

    /**
     * The spinner here always has a selection, so there is nothing to do.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Entries 0, 1 and 2 of degToUTM's result go to the easting, northing and zone views in that
     * order.
     */
    public void printUTM(Location location) {
        String[] utm = f.degToUTM(location.getLatitude(), location.getLongitude());
        utm_easting_value.setText(utm[0]);
        utm_northing_value.setText(utm[1]);
        utm_zone_value.setText(utm[2]);
    }
}
