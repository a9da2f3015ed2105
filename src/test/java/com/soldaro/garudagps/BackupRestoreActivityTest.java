/*
 * Drives BackupRestoreActivity through its buttons under Robolectric, with storage permission
 * granted before each activity is built. backup() clicks the button and takes the file path from
 * the toast. restore() clicks restore, intercepts the picker it starts and feeds the file back as
 * the picked result. The tests pin the file layout, an exact round trip, how ids are assigned on
 * restore, and the refusal of unknown tables and columns.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * A separate DBManager on the same Application; the assertions rely on it and the activity
     * seeing the same rows.
     */
    DBManager db = new DBManager(app);
    BackupRestoreActivity a;

    @Before
    public void setUp() {
        // Granted before setup, so building the activity does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
    }

    // Backs up through the button and returns the file named in the toast.
    File backup() {
        a.btn_backup.performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(a.getString(R.string.backup_saved) + ":"));
        // The toast is the backup_saved text, a colon and the path; everything after the first
        // colon is taken as the path.
        File file = new File(toast.substring(toast.indexOf(':') + 1));
        // Name pattern: "Backup ", the date and the time with dashes as separators, then ".gbf".
        assertTrue(file.getName().matches("Backup \\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-\\d\\d\\.gbf"));
        return file;
    }

    // Picks the file in the document picker and returns the restore toast.
    String restore(File file) {
        a.btn_restore.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Restore starts request 7 through a chooser whose EXTRA_INTENT holds
        // ACTION_OPEN_DOCUMENT.
        assertEquals(7, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupWritesEveryRowInIdOrderAndRestoreReadsThemBack() throws Exception {
        // An empty table gives an empty file.
        assertEquals(0, backup().length());

        db.addSaved(DBManagerTest.coordinates("Alpha", "It's", "Main street"));
        Coordinates bravo = DBManagerTest.coordinates("Bravo", "Pier", "Harbour road");
        bravo.setFavorite(1);
        db.addSaved(bravo);
        File file = backup();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each record opens with "##|saved", has one "#|column=value" line per column in table
        // order, and closes with "###|saved"; records are joined by "\n".
        assertTrue(text.startsWith("##|saved\n#|saved_id=1\n#|saved_name=Alpha\n#|saved_desc=It's\n#|saved_address=Main street\n"
                + "#|saved_latitude_decimal=1.5\n#|saved_longitude_decimal=2.5\n#|saved_altitude=3\n#|saved_speed=0\n"
                + "#|saved_accuracy=5\n#|saved_lastupdate=01/02/2020 10:30:00\n#|saved_favorite=0\n###|saved\n##|saved\n#|saved_id=2\n#|saved_name=Bravo\n"));
        // The last record closes with no trailing newline.
        assertTrue(text.endsWith("#|saved_favorite=1\n###|saved"));

        db.delSaved(1);
        db.delSaved(2);
        // The toast shows restored records / records in the file.
        assertEquals("2/2 " + a.getString(R.string.restore_success), restore(file));
        // With both rows deleted, restore fills ids 1 and 2 again, so a new backup matches byte
        // for byte.
        assertEquals(text, new String(Files.readAllBytes(backup().toPath()), StandardCharsets.UTF_8));

        // Restored again, each record takes a free id.
        assertEquals("2/2 " + a.getString(R.string.restore_success), restore(file));
        // The second restore uses rows 3 and 4. Index 1 is the name and index 10 is favorite, so
        // the star on Bravo survives.
        assertEquals("Alpha", db.getSaved("3")[1]);
        assertEquals("1", db.getSaved("4")[10]);
    }

    @Test
    public void textWithPipesEqualsLineBreaksAndBackslashesOrNothingComesBackWhole() throws Exception {
        File file = new File(app.getFilesDir(), "picked.gbf");
        // A record may leave columns out, and an empty value stays "", unlike addSaved, which
        // turns a blank description into "-".
        Files.write(file.toPath(), "##|saved\n#|saved_id=1\n#|saved_name=Empty\n#|saved_desc=\n###|saved".getBytes(StandardCharsets.UTF_8));
        assertEquals("1/1 " + a.getString(R.string.restore_success), restore(file));
        assertEquals("", db.getSaved("1")[2]);
        db.delSaved(1);

        // Pipes, '=', a literal backslash-n, CRLF and LF must all survive the line-based format.
        db.addSaved(DBManagerTest.coordinates("Gate|3=North \\n", "Up\r\nDown", "Line 1\nLine 2"));
        file = backup();
        db.delSaved(1);
        assertEquals("1/1 " + a.getString(R.string.restore_success), restore(file));
        String[] row = db.getSaved("1");
        assertEquals("Gate|3=North \\n", row[1]);
        assertEquals("Up\r\nDown", row[2]);
        assertEquals("Line 1\nLine 2", row[3]);
    }

    @Test
    public void aMissingBackupFolderIsMadeAgainOnReturn() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Garuda GPS/Backup");
        // delete succeeds only on an empty folder, so setUp created it and it held no backup. The
        // new activity must make it again.
        assertTrue(folder.delete());
        a = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        assertTrue(backup().exists());
    }

    @Test
    public void withoutStoragePermissionItIsAsked() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupRestoreActivity denied = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        // With the permission denied, creating the screen asks for write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void restoreRefusesRecordsForOtherTablesOrUnknownColumns() throws Exception {
        File file = new File(app.getFilesDir(), "picked.gbf");
        Files.write(file.toPath(), ("##|saved\n#|saved_id=9\n#|saved_name=Kept\n###|saved\n"
                + "##|android_metadata\n#|locale=en\n###|android_metadata\n"
                + "##|saved\n#|saved_id=8\n#|saved_name=Bad\n#|color=red\n###|saved\n").getBytes(StandardCharsets.UTF_8));
        // Three records and one accepted: the android_metadata table and the record with the
        // unknown color column are refused whole.
        assertEquals("1/3 " + a.getString(R.string.restore_success), restore(file));
        assertEquals(1, db.getSaveds("", db.SAVED_ID, "ASC", false).size());
        // The file's saved_id 9 is not kept; the row takes the first free id, 1.
        assertEquals("Kept", db.getSaved("1")[1]);
    }
}
