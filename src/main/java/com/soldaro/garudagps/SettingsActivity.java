/*
 * Shows the app's settings screen and keeps every choice in the private preference file
 * "settings". onCreate reads each stored value with a default, fills the provider and unit
 * spinners, the display checkboxes and the two interval seek bars, and attaches listeners that
 * write each change back at once with commit. The unit spinner and the distance seek bar share
 * pref_measureunit and pref_request_distance_interval, so the distance label can be re-formatted
 * whenever either one changes. The navigation drawer either finishes this screen, alone or before
 * starting another activity, or opens share and store-page intents.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces, so drawer clicks and both spinners call this one object;
 * onItemSelected tells the two spinners apart by view id.
 */
public class SettingsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener {

    /**
     * Opened once in onCreate. Every read and write on this screen goes through this one file.
     */
    SharedPreferences settings;
    /**
     * Shared by all handlers. Each handler first replaces it with a fresh edit(), so none depends
     * on an editor left over from another handler.
     */
    SharedPreferences.Editor editor;
    /**
     * True means metric, which is spinner position 0, and false means imperial, position 1. The
     * distance label reads it, and only the unit handler updates it after onCreate.
     */
    Boolean pref_measureunit;
    /**
     * pref_provider and pref_request_time_interval are read only in onCreate.
     * pref_request_distance_interval is also refreshed after each distance-bar release, because
     * the unit handler formats it.
     */
    int pref_provider, pref_request_time_interval, pref_request_distance_interval;

    /**
     * Snapshots taken in onCreate only; the checkbox handlers write to storage and never update
     * these fields.
     */
    Boolean pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, pref_lastupdate;
    Boolean pref_url, pref_url_google_maps, pref_url_openstreetmap;

    GeneralFunctions generalFunctions = new GeneralFunctions();

    NavigationView navigationView;

    Spinner opt_provider_value, opt_measureunit_value;

    /**
     * Each TextView shows enabled or disabled for the CheckBox with the same prefix. The two
     * map-link boxes have no label of their own.
     */
    TextView    opt_address_view, opt_desc_view, opt_dec_view, opt_dms_view, opt_utm_view, opt_url_view,
                opt_alt_view, opt_speed_view, opt_acc_view, opt_lastupdate_view;
    CheckBox    opt_address_value, opt_desc_value, opt_dec_value, opt_dms_value, opt_utm_value, opt_url_value,
                opt_alt_value, opt_speed_value, opt_acc_value, opt_lastupdate_value,
                opt_url_google_maps_value, opt_url_openstreetmap_value;

    TextView opt_request_time_interval_view, opt_request_distance_interval_view;
    SeekBar opt_request_time_interval_value, opt_request_distance_interval_value;

    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item clicks are handled by onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        /**
         * init settings
         */
        settings = getSharedPreferences("settings", MODE_PRIVATE);

        // Preferences are private. Each default here applies only when the key has never
        // been stored. For example, a fresh install shows metric units, provider 0, 3 seconds and
        // a distance of 10.
        pref_measureunit = settings.getBoolean("measure_unit", true);
        pref_provider = settings.getInt("provider", 0);
        pref_request_time_interval = settings.getInt("update_interval", 3);
        pref_request_distance_interval = settings.getInt("request_distance_interval", 10);

        // These defaults apply only while a key has never been stored. A setChecked call below
        // that changes a box's state also runs its listener, which writes the value into storage.
        pref_address = settings.getBoolean("enable_address", true);
        pref_desc = settings.getBoolean("enable_desc", false);
        pref_dec = settings.getBoolean("enable_dec", true);
        pref_dms = settings.getBoolean("enable_dms", true);
        pref_utm = settings.getBoolean("enable_utm", false);
        pref_alt = settings.getBoolean("enable_alt", true);
        pref_speed = settings.getBoolean("enable_speed", false);
        pref_acc = settings.getBoolean("enable_acc", true);
        pref_lastupdate = settings.getBoolean("enable_lastupdate", true);

        // enable_url also decides whether the two map-link boxes below can be changed at all.
        pref_url = settings.getBoolean("enable_url", true);
        pref_url_google_maps = settings.getBoolean("enable_url_google_maps", true);
        pref_url_openstreetmap = settings.getBoolean("enable_url_openstreetmap", false);

        opt_provider_value = (Spinner) findViewById(R.id.opt_provider_value);
        // The listener is attached before the adapter and selection are set, so the selection
        // callback that follows layout reaches onItemSelected and stores the provider again.
        opt_provider_value.setOnItemSelectedListener(this);


        /**
         * Spinner opt_provider_value
         */
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // Positions 0, 1 and 2 are saved as provider values 0, 1 and 2 in onItemSelected, so
        // changing this order changes what each stored number means.
        categories.add(getString(R.string.provider_auto));
        categories.add(getString(R.string.provider_network));
        categories.add(getString(R.string.provider_gps));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_layout, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        opt_provider_value.setAdapter(dataAdapter);

        // Stored provider values map straight to spinner positions. A value other than 0, 1 or 2
        // leaves the spinner where the adapter put it.
        if(pref_provider == 0) {
            opt_provider_value.setSelection(0);
        } else if(pref_provider == 1) {
            opt_provider_value.setSelection(1);
        } else if(pref_provider == 2) {
            opt_provider_value.setSelection(2);
        }

        /**
         * Spinner opt_measureunit_value
         */
        opt_measureunit_value = (Spinner) findViewById(R.id.opt_measureunit_value);
        // The handler for this spinner relabels opt_request_distance_interval_view, so that view
        // is looked up before the selection below can reach the handler.
        opt_request_distance_interval_view = (TextView) findViewById(R.id.opt_request_distance_interval_view);
        opt_measureunit_value.setOnItemSelectedListener(this);
        List<String> categories1 = new ArrayList<String>();
        // Position 0 is saved as measure_unit true and position 1 as false; see onItemSelected.
        categories1.add(getString(R.string.unit_metric));
        categories1.add(getString(R.string.unit_imperial));

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.settings_spinner_layout, categories1);

        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        opt_measureunit_value.setAdapter(dataAdapter1);

        // pref_measureunit comes from getBoolean, so unboxing it here cannot meet null.
        if(pref_measureunit == true) {
            opt_measureunit_value.setSelection(0);
        } else {
            opt_measureunit_value.setSelection(1);
        }

        /**
         * Checkbox
         */
        opt_address_view = (TextView) findViewById(R.id.opt_address_view);
        opt_address_value = (CheckBox) findViewById(R.id.opt_address_value);
        // Each display checkbox follows this pattern. The listener updates the label and commits
        // the key right away, and it is attached before the setChecked call below, so restoring a
        // changed state goes through it too.
        opt_address_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_address_view.setText(getString(R.string.enabled));
                } else {
                    opt_address_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_address", isChecked);
                // commit writes synchronously before returning, so the value is on disk before the
                // next handler runs.
                editor.commit();
            }
        });
        // The label is also set here, because setChecked does not call the listener when the box
        // already has the requested state.
        if(pref_address == true) {
            opt_address_value.setChecked(true);
            opt_address_view.setText(getString(R.string.enabled));
        } else  {
            opt_address_value.setChecked(false);
            opt_address_view.setText(getString(R.string.disabled));
        }


        opt_desc_view = (TextView) findViewById(R.id.opt_desc_view);
        opt_desc_value = (CheckBox) findViewById(R.id.opt_desc_value);
        // Same pattern, stored under enable_desc.
        opt_desc_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_desc_view.setText(getString(R.string.enabled));
                } else {
                    opt_desc_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_desc", isChecked);
                editor.commit();
            }
        });
        if(pref_desc == true) {
            opt_desc_value.setChecked(true);
            opt_desc_view.setText(getString(R.string.enabled));
        } else  {
            opt_desc_value.setChecked(false);
            opt_desc_view.setText(getString(R.string.disabled));
        }


        opt_dec_view = (TextView) findViewById(R.id.opt_dec_view);
        opt_dec_value = (CheckBox) findViewById(R.id.opt_dec_value);
        // Same pattern, stored under enable_dec.
        opt_dec_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_dec_view.setText(getString(R.string.enabled));
                } else {
                    opt_dec_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_dec", isChecked);
                editor.commit();
            }
        });
        if(pref_dec == true) {
            opt_dec_value.setChecked(true);
            opt_dec_view.setText(getString(R.string.enabled));
        } else  {
            opt_dec_value.setChecked(false);
            opt_dec_view.setText(getString(R.string.disabled));
        }

        opt_dms_view = (TextView) findViewById(R.id.opt_dms_view);
        opt_dms_value = (CheckBox) findViewById(R.id.opt_dms_value);
        // Same pattern, stored under enable_dms.
        opt_dms_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_dms_view.setText(getString(R.string.enabled));
                } else {
                    opt_dms_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_dms", isChecked);
                editor.commit();
            }
        });
        if(pref_dms == true) {
            opt_dms_value.setChecked(true);
            opt_dms_view.setText(getString(R.string.enabled));
        } else  {
            opt_dms_value.setChecked(false);
            opt_dms_view.setText(getString(R.string.disabled));
        }

        opt_utm_view = (TextView) findViewById(R.id.opt_utm_view);
        opt_utm_value = (CheckBox) findViewById(R.id.opt_utm_value);
        // Same pattern, stored under enable_utm.
        opt_utm_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_utm_view.setText(getString(R.string.enabled));
                } else {
                    opt_utm_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_utm", isChecked);
                editor.commit();
            }
        });
        if(pref_utm == true) {
            opt_utm_value.setChecked(true);
            opt_utm_view.setText(getString(R.string.enabled));
        } else  {
            opt_utm_value.setChecked(false);
            opt_utm_view.setText(getString(R.string.disabled));
        }


        opt_alt_view = (TextView) findViewById(R.id.opt_alt_view);
        opt_alt_value = (CheckBox) findViewById(R.id.opt_alt_value);
        // Same pattern, stored under enable_alt.
        opt_alt_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_alt_view.setText(getString(R.string.enabled));
                } else {
                    opt_alt_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_alt", isChecked);
                editor.commit();
            }
        });
        if(pref_alt == true) {
            opt_alt_value.setChecked(true);
            opt_alt_view.setText(getString(R.string.enabled));
        } else  {
            opt_alt_value.setChecked(false);
            opt_alt_view.setText(getString(R.string.disabled));
        }

        opt_speed_view = (TextView) findViewById(R.id.opt_speed_view);
        opt_speed_value = (CheckBox) findViewById(R.id.opt_speed_value);
        // Same pattern, stored under enable_speed.
        opt_speed_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_speed_view.setText(getString(R.string.enabled));
                } else {
                    opt_speed_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_speed", isChecked);
                editor.commit();
            }
        });
        if(pref_speed == true) {
            opt_speed_value.setChecked(true);
            opt_speed_view.setText(getString(R.string.enabled));
        } else  {
            opt_speed_value.setChecked(false);
            opt_speed_view.setText(getString(R.string.disabled));
        }

        opt_acc_view = (TextView) findViewById(R.id.opt_acc_view);
        opt_acc_value = (CheckBox) findViewById(R.id.opt_acc_value);
        // Same pattern, stored under enable_acc.
        opt_acc_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_acc_view.setText(getString(R.string.enabled));
                } else {
                    opt_acc_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_acc", isChecked);
                editor.commit();
            }
        });
        if(pref_acc == true) {
            opt_acc_value.setChecked(true);
            opt_acc_view.setText(getString(R.string.enabled));
        } else  {
            opt_acc_value.setChecked(false);
            opt_acc_view.setText(getString(R.string.disabled));
        }

        opt_url_view = (TextView) findViewById(R.id.opt_url_view);
        opt_url_value = (CheckBox) findViewById(R.id.opt_url_value);
        // The two map-link boxes are looked up before the link box listener is attached, because
        // that listener enables and disables them.
        opt_url_google_maps_value = (CheckBox) findViewById(R.id.opt_url_google_maps_value);
        opt_url_openstreetmap_value = (CheckBox) findViewById(R.id.opt_url_openstreetmap_value);
        opt_url_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_url_view.setText(getString(R.string.enabled));
                    // The map-link boxes can be changed only while the link box is checked.
                    // Disabling them leaves their checked state and stored values as they are.
                    opt_url_google_maps_value.setEnabled(true);
                    opt_url_openstreetmap_value.setEnabled(true);
                } else {
                    opt_url_view.setText(getString(R.string.disabled));
                    opt_url_google_maps_value.setEnabled(false);
                    opt_url_openstreetmap_value.setEnabled(false);
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_url", isChecked);
                editor.commit();
            }
        });
        // These two boxes only store their value and have no label. They are independent, so both,
        // one or neither can be on.
        opt_url_google_maps_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_url_google_maps", isChecked);
                editor.commit();
            }
        });
        opt_url_openstreetmap_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_url_openstreetmap", isChecked);
                editor.commit();
            }
        });

        // Runs after all three listeners are attached. The enabled state is set in both branches
        // because the link box listener does not run when setChecked leaves its state unchanged.
        if(pref_url == true) {
            opt_url_value.setChecked(true);
            opt_url_view.setText(getString(R.string.enabled));
            opt_url_google_maps_value.setEnabled(true);
            opt_url_openstreetmap_value.setEnabled(true);
        } else  {
            opt_url_value.setChecked(false);
            opt_url_view.setText(getString(R.string.disabled));
            opt_url_google_maps_value.setEnabled(false);
            opt_url_openstreetmap_value.setEnabled(false);
        }
        // Checked state is restored even while the box is disabled, so the stored choice comes
        // back when links are turned on again.
        if(pref_url_google_maps == true) {
            opt_url_google_maps_value.setChecked(true);
        } else  {
            opt_url_google_maps_value.setChecked(false);
        }
        if(pref_url_openstreetmap == true) {
            opt_url_openstreetmap_value.setChecked(true);
        } else  {
            opt_url_openstreetmap_value.setChecked(false);
        }


        opt_lastupdate_view = (TextView) findViewById(R.id.opt_lastupdate_view);
        opt_lastupdate_value = (CheckBox) findViewById(R.id.opt_lastupdate_value);
        // Same pattern, stored under enable_lastupdate.
        opt_lastupdate_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    opt_lastupdate_view.setText(getString(R.string.enabled));
                } else {
                    opt_lastupdate_view.setText(getString(R.string.disabled));
                }

                // Store values
                editor = settings.edit();
                editor.putBoolean("enable_lastupdate", isChecked);
                editor.commit();
            }
        });
        if(pref_lastupdate == true) {
            opt_lastupdate_value.setChecked(true);
            opt_lastupdate_view.setText(getString(R.string.enabled));
        } else  {
            opt_lastupdate_value.setChecked(false);
            opt_lastupdate_view.setText(getString(R.string.disabled));
        }

        /**
         * SeekBar opt_request_time_interval_value
         */
        opt_request_time_interval_view = (TextView) findViewById(R.id.opt_request_time_interval_view);
        // The label uses the stored number directly; a stored 3 shows "3 " followed by the seconds
        // string.
        opt_request_time_interval_view.setText(String.valueOf(pref_request_time_interval) + " " + getString(R.string.seconds));
        opt_request_time_interval_value = (SeekBar) findViewById(R.id.opt_request_time_interval_value);
        // Called before the listener is attached, so it causes no callback and no write. SeekBar
        // clamps this value to the bar's range, while the label above still shows the stored
        // number.
        opt_request_time_interval_value.setProgress(pref_request_time_interval);
        opt_request_time_interval_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_value, boolean fromUser) {
                // Updates the label on every change, but nothing is stored here.
                opt_request_time_interval_view.setText(String.valueOf(progress_value) + " " + getString(R.string.seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Store values
                editor = settings.edit();
                // Only the end of a touch gesture stores the value, so intermediate positions
                // during a drag are never written.
                editor.putInt("update_interval", seekBar.getProgress());
                editor.commit();
            }
        });

        /**
         * SeekBar opt_request_distance_interval_value
         */
        // The distance label is formatted through MetricSystem with the current unit flag. It is
        // formatted again whenever the unit spinner changes.
        opt_request_distance_interval_view.setText(generalFunctions.MetricSystem(this, Double.valueOf(pref_request_distance_interval), pref_measureunit));

        opt_request_distance_interval_value = (SeekBar) findViewById(R.id.opt_request_distance_interval_value);

        // As with the time bar, the listener is not attached yet, so this triggers no write.
        opt_request_distance_interval_value.setProgress(pref_request_distance_interval);

        opt_request_distance_interval_value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_value, boolean fromUser) {
                // Uses the live progress with the current unit flag, so the label follows the drag
                // in whichever unit is selected.
                opt_request_distance_interval_view.setText(generalFunctions.MetricSystem(SettingsActivity.this, Double.valueOf(progress_value), pref_measureunit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Store values
                editor = settings.edit();
                editor.putInt("request_distance_interval", seekBar.getProgress());
                editor.commit();

                // Refreshes the field from storage, so a later unit change formats the newly saved
                // distance. Example: releasing at 25 stores 25, and switching to imperial then
                // formats 25.0 with false.
                pref_request_distance_interval = settings.getInt("request_distance_interval", 10);
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests an ad for the banner in the layout; the request carries no custom options.
        mAdView.loadAd(adRequest);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each item that leaves the screen first unchecks the settings item, so the drawer does
        // not keep it highlighted.
        if(id == R.id.nav_home) {
            //Uncheck nav_settings
            navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);

            //show home activity
            setResult(1);
            // Result code 1 reaches the activity that started this one, but only if it used
            // startActivityForResult.
            finish();
        } else if(id == R.id.nav_mylocation) {
            //Uncheck nav_settings
            navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);

            // move to SavedActivity
            finish();
            // finish only schedules teardown, so this start still happens. No result is set on
            // this path, so a caller waiting for a result receives RESULT_CANCELED.
            Intent i = new Intent(this, SavedActivity.class);
            startActivity(i);
        } else if(id == R.id.nav_backup_restore) {
            //Uncheck nav_settings
            navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);

            // move to BackupRestoreActivity
            finish();
            Intent i = new Intent(this, BackupRestoreActivity.class);
            // Same as the saved-locations path, with the backup screen as the target.
            startActivity(i);
        }
        else if(id == R.id.nav_settings) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Already on this screen, so it just closes the drawer.
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(id == R.id.nav_share) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            // The shared text is the store page link built from getPackageName, sent as plain text
            // to any app that accepts ACTION_SEND.
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ getPackageName());
            i.setType("text/plain");
            startActivity(i);

        } else if (id == R.id.nav_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the app's store page through whatever app handles ACTION_VIEW for that link.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_more) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SoldaRo"));
            startActivity(i);
        }

        // Returns true for every item, so NavigationView shows the tapped item as selected.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the drawer highlight each time the screen comes back, undoing any checked
        // state left by a selected item.
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(false);

    }

    @Override
    protected void onStop() {
        super.onStop();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closes the drawer when the screen is hidden, so it comes back closed.
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this handler and are told apart by view id.
        if(parent.getId() == R.id.opt_provider_value) {
            // The spinner position is stored as the provider number, the same mapping onCreate
            // uses to restore it.
            if(position == 0) {
                // Store values
                editor = settings.edit();
                editor.putInt("provider", 0);
                editor.commit();
            } else if(position == 1) {
                // Store values
                editor = settings.edit();
                editor.putInt("provider", 1);
                editor.commit();
            } else if(position == 2) {
                // Store values
                editor = settings.edit();
                editor.putInt("provider", 2);
                editor.commit();
            }
        } else if(parent.getId() == R.id.opt_measureunit_value) {
            if(position == 0) {
                // Store values
                editor = settings.edit();
                editor.putBoolean("measure_unit", true);
                editor.commit();
            } else if(position == 1) {
                // Store values
                editor = settings.edit();
                editor.putBoolean("measure_unit", false);
                editor.commit();
            }

            // Re-reads the stored flag rather than using position, which keeps the field equal to
            // what was committed.
            pref_measureunit = settings.getBoolean("measure_unit", true);
            // Formats the last saved distance, not the bar's live progress. Example: with 10
            // stored and imperial chosen, this calls MetricSystem(this, 10.0, false).
            opt_request_distance_interval_view.setText(generalFunctions.MetricSystem(this, Double.valueOf(pref_request_distance_interval), pref_measureunit));
        }
    }

    /**
     * Nothing is stored when the selection is cleared; the last committed value stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
