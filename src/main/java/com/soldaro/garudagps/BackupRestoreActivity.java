/*
 * Backs up every saved location to a text file under the app folder on external storage, and
 * restores such files into the saved table. The backup button reads all rows through
 * DBManager.getSaveds and writes them as marker lines. The restore button opens a document picker,
 * and onActivityResult parses the chosen file back into one INSERT per record. Each INSERT runs
 * through DBManager.runSQL once isRestorableRecord accepts it. escapeValue and unescapeValue are
 * paired so that multi-line text survives the line-based format, and each onResume asks for
 * storage write permission and, once it is granted, makes sure the app folder and its Backup
 * subfolder exist.
 */
package com.soldaro.garudagps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackupRestoreActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;
    AdView mAdView;

    DBManager db;

    Button btn_backup;
    Button btn_restore;

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches on this
     * value to retry requestMediaPermission.
     */
    final int MEDIA_ACCESS = 0;

    /**
     * Supplies the date-time text that goes into each backup file name.
     */
    GeneralFunctions gf = new GeneralFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backuprestore);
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

        // One helper serves the activity's lifetime; each DBManager call opens and closes its own
        // connection, so holding it here keeps no database open.
        db = new DBManager(this);

        btn_backup = (Button)findViewById(R.id.btn_backup);
        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String backup_data = "";

                // An empty search text in ascending ID order returns every row, because the LIKE
                // pattern becomes "%%" and saved_name is NOT NULL.
                ArrayList<Coordinates> coor = db.getSaveds("", db.SAVED_ID, "ASC", false);
                for (int i = 0; i < coor.size(); i++) {
                    // Each record is a "##|saved" line, one "#|column=value" line per column, and
                    // a closing "###|saved" line; restore parses exactly these markers. Line breaks
                    // and backslashes in the text fields are escaped so each value stays on its line.
                    backup_data += "##|" + db.SAVED + "\n";
                    backup_data += "#|" + db.SAVED_ID + "=" + coor.get(i).getId() + "\n";
                    backup_data += "#|" + db.SAVED_NAME + "=" + escapeValue(coor.get(i).getName()) + "\n";
                    backup_data += "#|" + db.SAVED_DESC + "=" + escapeValue(coor.get(i).getDesc()) + "\n";
                    backup_data += "#|" + db.SAVED_ADDRESS + "=" + escapeValue(coor.get(i).getAddress()) + "\n";
                    backup_data += "#|" + db.SAVED_LATITUDE_DECIMAL + "=" + coor.get(i).getLatitudeDecimal() + "\n";
                    backup_data += "#|" + db.SAVED_LONGITUDE_DECIMAL + "=" + coor.get(i).getLongitudeDecimal() + "\n";
                    backup_data += "#|" + db.SAVED_ALTITUDE + "=" + coor.get(i).getAltitude() + "\n";
                    backup_data += "#|" + db.SAVED_SPEED + "=" + coor.get(i).getSpeed() + "\n";
                    backup_data += "#|" + db.SAVED_ACCURACY + "=" + coor.get(i).getAccuracy() + "\n";
                    backup_data += "#|" + db.SAVED_LASTUPDATE + "=" + coor.get(i).getLastUpdate() + "\n";
                    backup_data += "#|" + db.SAVED_FAVORITE + "=" + coor.get(i).getFavorite() + "\n";
                    backup_data += "###|" + db.SAVED + "\n";
                }

                // Slashes and colons in the date-time text become dashes, since a slash would
                // split the name into folders and colons are not valid on FAT file systems. The
                // Backup folder is expected to exist from requestMediaPermission; if it is
                // missing, opening the stream throws and the catch below reports it.
                File file = new File(new File(Environment.getExternalStorageDirectory() + File.separator + "Garuda GPS" + File.separator + "Backup"), "Backup " + gf.getDateTime().replace("/", "-").replace(":", "-") + ".gbf") ;
                Log.d("LOG_BACKUP_0", Environment.getExternalStorageDirectory() + File.separator + "Garuda GPS" + File.separator + "Backup");
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // trim drops the newline after the last "###|saved" line; getBytes uses the
                    // platform default charset, the same one the restore reader decodes with.
                    stream.write(backup_data.trim().getBytes());

                    Toast.makeText(getApplicationContext(), getString(R.string.backup_saved) + ":" + file, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Can not write file: " + e, Toast.LENGTH_LONG).show();
                }
                // Tells the media scanner about the file so other apps and USB file browsers see
                // it; this runs whether or not the write succeeded.
                MediaScannerConnection.scanFile(BackupRestoreActivity.this, new String[]{String.valueOf(file)}, null, null);
            }
        });

        btn_restore = (Button)findViewById(R.id.btn_restore);
        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                // The .gbf extension has no known MIME type, so every type is offered and the user
                // picks the file; request code 7 must match the check in onActivityResult.
                intent = Intent.createChooser(intent, getString(R.string.select_gbf));
                startActivityForResult(intent, 7);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a press with the drawer shut leaves the activity.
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

        if (id == R.id.nav_home) {
            // Unchecks this screen's item before leaving; onResume checks it again if the user
            // comes back.
            navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
            finish();
        } else if (id == R.id.nav_mylocation) {
            navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
            finish();
            Intent i = new Intent(this, SavedActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_backup_restore) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_settings) {
            navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(false);
            Intent i = new Intent(this, SettingsActivity.class);
            // Started with request code 1; a result code of 1 from any started activity makes
            // onActivityResult finish this screen too.
            startActivityForResult(i, 1);
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } else if (id == R.id.nav_more) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
            startActivity(i);
        }

        // Returning true shows the tapped item as selected.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer on stop means the screen reappears with the drawer shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Only a successful pick that carries data reaches the restore code; every other result
        // falls to the result-code-1 check below.
        if (resultCode == RESULT_OK && returnIntent != null) {
            if (requestCode == 7) {
                String restore_data = "";
                String line_data = "";
                String table_name = "";
                // count_data counts records closed by a "###" line, and valid_query counts those
                // that passed isRestorableRecord and ran without an SQL error; both feed the
                // "valid/count" toast, for example 3/4.
                int count_data = 0;
                int valid_query = 0;
                try (InputStream inputStream = getContentResolver().openInputStream(returnIntent.getData())) {

                    if (inputStream != null) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        ArrayList<String> column_data = new ArrayList<>();

                        // Each record: "##|table", then "#|column=value" lines, closed by "###|table"
                        while ((line_data = bufferedReader.readLine()) != null) {
                            // Only the text before the first "|" picks the line type, so "##", "#"
                            // and "###" are told apart exactly, and lines with no known marker,
                            // such as blank ones, are skipped.
                            if (line_data.split("\\|")[0].equals("##")) {
                                table_name = line_data.split("\\|")[1];
                                restore_data += "INSERT INTO " + table_name;
                            } else if (line_data.split("\\|")[0].equals("#")) {
                                // Splitting into at most two parts keeps any "|" inside the value.
                                column_data.add(line_data.split("\\|", 2)[1]);
                            } else if (line_data.split("\\|")[0].equals("###")) {
                                // Example: after "#|saved_name=it's" and "#|saved_favorite=1",
                                // this loop writes " (saved_name,saved_favorite)" and the next
                                // loop writes " VALUES ('it''s','1');".
                                for (int i = 0; i < column_data.size(); i++) {
                                    if (i == 0) {
                                        restore_data += " (";
                                    }

                                    // The column name is the text before the first "=", while
                                    // values below take everything after it, so an "=" inside a
                                    // value is kept.
                                    restore_data += column_data.get(i).split("=")[0];

                                    if (i != column_data.size() - 1) {
                                        restore_data += ",";
                                    } else {
                                        restore_data += ")";
                                    }
                                }
                                restore_data += " VALUES";
                                for (int i = 0; i < column_data.size(); i++) {
                                    if (i == 0) {
                                        restore_data += " (";
                                    }

                                    if (column_data.get(i).split("=")[0].equals(db.SAVED_ID)) {
                                        // The backed-up ID is looked up in the current table
                                        // through getSaved; a non-null result gives the record an
                                        // ID from getUnusedID, written unquoted, which opens and
                                        // closes its own connection.
                                        String[] tmp_check = db.getSaved(column_data.get(i).split("=", 2)[1]);

                                        if (tmp_check != null) {
                                            restore_data += String.valueOf(db.getUnusedID(db.SAVED, db.SAVED_ID, true));
                                        } else {
                                            // Values are unescaped and quoted as text with
                                            // single quotes doubled. SQLite converts them by
                                            // column affinity, so "1" becomes an integer in
                                            // saved_favorite.
                                            restore_data += "'" + unescapeValue(column_data.get(i).split("=", 2)[1]).replace("'", "''") + "'";
                                        }
                                    } else {
                                        restore_data += "'" + unescapeValue(column_data.get(i).split("=", 2)[1]).replace("'", "''") + "'";
                                    }

                                    if (i != column_data.size() - 1) {
                                        restore_data += ",";
                                    } else {
                                        restore_data += ");";
                                    }
                                }
                                count_data++;

                                // A record for another table or with an unknown column is counted
                                // but never executed, and its built SQL text is dropped.
                                if (isRestorableRecord(table_name, column_data) && db.runSQL(restore_data)) {
                                    valid_query++;
                                }
                                // Clearing both buffers keeps each record's statement separate
                                // from the one before it.
                                restore_data = "";
                                column_data.clear();
                            }
                        }
                    }
                    Toast.makeText(getApplicationContext(), String.valueOf(valid_query) + "/" + String.valueOf(count_data) + " " + getString(R.string.restore_success), Toast.LENGTH_LONG).show();
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "File not found: " + e, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Can not read file: " + e, Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == 1) {
            finish();
        }
    }

    /**
     * Accepts a record only when its table is saved and every column name, the text before the
     * first "=", is one of the eleven columns the backup writes; an empty column list passes.
     * Example: a record with saved_id and saved_color is rejected.
     */
    private boolean isRestorableRecord(String table, ArrayList<String> columns) {
        if (!db.SAVED.equals(table)) {
            return false;
        }
        List<String> known = Arrays.asList(db.SAVED_ID, db.SAVED_NAME, db.SAVED_DESC, db.SAVED_ADDRESS,
                db.SAVED_LATITUDE_DECIMAL, db.SAVED_LONGITUDE_DECIMAL, db.SAVED_ALTITUDE, db.SAVED_SPEED,
                db.SAVED_ACCURACY, db.SAVED_LASTUPDATE, db.SAVED_FAVORITE);
        for (String column : columns) {
            if (!known.contains(column.split("=")[0])) {
                return false;
            }
        }
        return true;
    }

    /** Writes a backslash as "\\" and a line break as "\n" or "\r", so a value stays on one line. */
    private String escapeValue(String value) {
        // Backslashes are doubled first, so the backslashes added for line breaks are not doubled
        // again. String.valueOf turns a null value into the text "null". Example: C:\new becomes
        // C:\\new, which unescapeValue reads back as C:\new rather than as a line break.
        return String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Reads back what escapeValue wrote; any other backslash stays as it is. */
    private String unescapeValue(String value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // 0 stands for "no next character", so a backslash at the end of the value is copied
            // unchanged. Example: the characters \ \ n decode to a backslash followed by n,
            // because the first pair is consumed as one unit.
            char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
            if (value.charAt(i) == '\\' && (next == 'n' || next == 'r' || next == '\\')) {
                text.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
                // Skips the escape letter that was just decoded.
                i++;
            } else {
                text.append(value.charAt(i));
            }
        }
        return text.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the check marks so that only the backup item is checked whenever this screen
        // comes to the front.
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_mylocation).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_backup_restore).setChecked(true);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(false);

        // Runs on every resume, so a denied permission is asked for again the next time the screen
        // is shown.
        requestMediaPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MEDIA_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Calling again after a grant now passes the permission check and creates the
                    // folders.
                    requestMediaPermission();
                }
                return;
            }
        }
    }

    public void requestMediaPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MEDIA_ACCESS);
        } else {
            // When the app folder is created here, the Backup subfolder is made inside it. An
            // existing folder gets a missing Backup subfolder and is rescanned so media clients
            // see it.
            File file = new File(Environment.getExternalStorageDirectory(), "Garuda GPS");
            if(!file.exists()) {
                // Backup is created only when creating the app folder succeeds; a failed mkdir
                // leaves both folders missing.
                if (file.mkdir()) {
                    File folder_backup = new File(Environment.getExternalStorageDirectory() + File.separator + "Garuda GPS", "Backup");
                    if(!folder_backup.exists()) {
                        folder_backup.mkdir();
                    } else {
                        MediaScannerConnection.scanFile(BackupRestoreActivity.this, new String[]{String.valueOf(folder_backup)}, null, null);
                    }
                }
            } else {
                // mkdir returns false and changes nothing when Backup already exists.
                new File(file, "Backup").mkdir();
                MediaScannerConnection.scanFile(BackupRestoreActivity.this, new String[]{String.valueOf(file)}, null, null);
            }
        }
    }
}
