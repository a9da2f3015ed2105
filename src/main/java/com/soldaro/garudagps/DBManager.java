/*
 * SQLite helper for the "gpscoordinates" database, whose only table, saved, holds one row per
 * saved location. Every method opens a writable database into the shared db field, works on it and
 * closes it, so no connection stays open between calls. addSaved and editSaved fill blank text
 * fields with defaults, and getSaved and getSaveds read rows back by column position. getUnusedID
 * finds the lowest free positive ID, and runSQL executes raw statements for restore and reports
 * success as a boolean.
 */
package com.soldaro.garudagps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 5;

    /**
     * Shared by all methods and reassigned on each call; getUnusedID with single_function false
     * relies on the caller having opened it already.
     */
    SQLiteDatabase db;

    // Database Name
    private static final String DATABASE_NAME = "gpscoordinates";

    // Saved table name
    public String SAVED = "saved";

    // Saved Table Columns names
    public String SAVED_ID = "saved_id";
    public String SAVED_NAME = "saved_name";
    public String SAVED_DESC = "saved_desc";
    public String SAVED_ADDRESS = "saved_address";
    public String SAVED_LATITUDE_DECIMAL = "saved_latitude_decimal";
    public String SAVED_LONGITUDE_DECIMAL = "saved_longitude_decimal";
    public String SAVED_ALTITUDE = "saved_altitude";
    public String SAVED_SPEED = "saved_speed";
    public String SAVED_ACCURACY = "saved_accuracy";
    public String SAVED_LASTUPDATE = "saved_lastupdate";
    public String SAVED_FAVORITE = "saved_favorite";

    // Saved table create statement
    String CREATE_SAVED = "CREATE TABLE " + SAVED + " ("
            + SAVED_ID + " INTEGER PRIMARY KEY NOT NULL,"
            + SAVED_NAME + " TEXT NOT NULL,"
            + SAVED_DESC + " TEXT,"
            + SAVED_ADDRESS + " TEXT,"
            + SAVED_LATITUDE_DECIMAL + " TEXT,"
            + SAVED_LONGITUDE_DECIMAL + " TEXT,"
            + SAVED_ALTITUDE + " TEXT,"
            + SAVED_SPEED + " TEXT,"
            + SAVED_ACCURACY + " TEXT,"
            + SAVED_LASTUPDATE + " TEXT,"
            + SAVED_FAVORITE + " INTEGER" +")";

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SAVED);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SAVED
     **/
    // Adding new Saved
    public void addSaved(Coordinates coordinates) {
        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Get unused ID
        int unusedID = getUnusedID(SAVED, SAVED_ID, false);

        String name;
        if (coordinates.getName() == null || coordinates.getName().trim().isEmpty()) {
            // Blank means null or only whitespace; the default name uses the ID about to be
            // assigned, for example Location_3, and blank description and address become "-".
            name = "Location_" + unusedID;
        } else {
            name = coordinates.getName();
        }

        String desc;
        if (coordinates.getDesc() == null || coordinates.getDesc().trim().isEmpty()) {
            desc = "-";
        } else {
            desc = coordinates.getDesc();
        }

        String address;
        if (coordinates.getAddress() == null || coordinates.getAddress().trim().isEmpty()) {
            address = "-";
        } else {
            address = coordinates.getAddress();
        }

        values.put(SAVED_ID, unusedID);
        values.put(SAVED_NAME, name);
        values.put(SAVED_DESC, desc);
        values.put(SAVED_ADDRESS, address);
        values.put(SAVED_LATITUDE_DECIMAL, coordinates.getLatitudeDecimal());
        values.put(SAVED_LONGITUDE_DECIMAL, coordinates.getLongitudeDecimal());
        values.put(SAVED_ALTITUDE, coordinates.getAltitude());
        values.put(SAVED_SPEED, coordinates.getSpeed());
        values.put(SAVED_ACCURACY, coordinates.getAccuracy());
        values.put(SAVED_LASTUPDATE, coordinates.getLastUpdate());
        values.put(SAVED_FAVORITE, coordinates.getFavorite());

        db.insert(SAVED, null, values);
        db.close();
    }

    // Edit Saved (update)
    public void editSaved(Coordinates coordinates) {
        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        String name;
        if (coordinates.getName() == null || coordinates.getName().trim().isEmpty()) {
            // Unlike addSaved, the default name uses the row's existing ID.
            name = "Location_" + coordinates.getId();
        } else {
            name = coordinates.getName();
        }

        String desc;
        if (coordinates.getDesc() == null || coordinates.getDesc().trim().isEmpty()) {
            desc = "-";
        } else {
            desc = coordinates.getDesc();
        }

        String address;
        if (coordinates.getAddress() == null || coordinates.getAddress().trim().isEmpty()) {
            address = "-";
        } else {
            address = coordinates.getAddress();
        }

        values.put(SAVED_NAME, name);
        values.put(SAVED_DESC, desc);
        values.put(SAVED_ADDRESS, address);
        values.put(SAVED_LATITUDE_DECIMAL, coordinates.getLatitudeDecimal());
        values.put(SAVED_LONGITUDE_DECIMAL, coordinates.getLongitudeDecimal());
        values.put(SAVED_ALTITUDE, coordinates.getAltitude());
        values.put(SAVED_SPEED, coordinates.getSpeed());
        values.put(SAVED_ACCURACY, coordinates.getAccuracy());
        values.put(SAVED_LASTUPDATE, coordinates.getLastUpdate());
        values.put(SAVED_FAVORITE, coordinates.getFavorite());

        // Matches by ID, so an ID with no row updates nothing.
        db.update(SAVED, values, SAVED_ID + "=?", new String[] { String.valueOf(coordinates.getId()) });
        db.close();
    }

    // Get Saved
    public String[] getSaved(String id) {
        db = this.getWritableDatabase();

        // Always an 11-element array, one entry per column in table order; every entry stays null
        // when no row has the given ID.
        String[] data = new String[11];

        String selectQuery = "SELECT * FROM " + SAVED + " WHERE " + SAVED_ID + "=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        // ID is the primary key, so at most one row matches; with more than one, the loop would
        // keep the last.
        if (cursor.moveToFirst()) {
            do {
                data[0] = cursor.getString(0);
                data[1] = cursor.getString(1);
                data[2] = cursor.getString(2);
                data[3] = cursor.getString(3);
                data[4] = cursor.getString(4);
                data[5] = cursor.getString(5);
                data[6] = cursor.getString(6);
                data[7] = cursor.getString(7);
                data[8] = cursor.getString(8);
                data[9] = cursor.getString(9);
                data[10] = cursor.getString(10);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return data;
    }

    // Get All Saveds
    public ArrayList<Coordinates> getSaveds(String src, String order_type, String order, Boolean favorite) {
        db = this.getWritableDatabase();

        ArrayList<Coordinates> coordinatesList = new ArrayList<>();

        // Search text goes in as bound parameters, but order_type and order are pasted into the
        // SQL, so callers must pass a column name and ASC or DESC.
        String selectQuery =
                "SELECT * FROM " + SAVED +
                " WHERE (" +
                SAVED_NAME + " LIKE ?" +
                " OR " +
                SAVED_DESC + " LIKE ?" +
                " OR " +
                SAVED_ADDRESS + " LIKE ?) ";

        if (favorite) {
            selectQuery += " AND " +
                           SAVED_FAVORITE + "=1 ";
        }

        selectQuery +=
                " ORDER BY " +
                order_type + " " +
                order;

        // Example: src "park" gives "%park%", which matches rows whose name, description or
        // address contains park; SQLite's LIKE ignores ASCII case. An empty src matches every row.
        String pattern = "%" + src + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern, pattern});

        if (cursor.moveToFirst()) {
            do {
                Coordinates coordinates = new Coordinates();
                coordinates.setId(cursor.getInt(0));
                coordinates.setName(cursor.getString(1));
                coordinates.setDesc(cursor.getString(2));
                coordinates.setAddress(cursor.getString(3));
                coordinates.setLatitudeDecimal(cursor.getString(4));
                coordinates.setLongitudeDecimal(cursor.getString(5));
                coordinates.setAltitude(cursor.getString(6));
                coordinates.setSpeed(cursor.getString(7));
                coordinates.setAccuracy(cursor.getString(8));
                coordinates.setLastUpdate(cursor.getString(9));
                coordinates.setFavorite(cursor.getInt(10));

                coordinatesList.add(coordinates);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return coordinatesList;
    }

    // Delete Saved
    public void delSaved(int id) {
        db = this.getWritableDatabase();

        db.delete(SAVED, SAVED_ID + " =?", new String[]{String.valueOf(id)});
        db.close();
    }

    /** OTHERS **/
    // Get unused ID
    public int getUnusedID(String table, String id, boolean single_function) {
        if (single_function) {
            db = this.getWritableDatabase();
        }

        int unusedID = 0;

        // Candidates are 1 and every existing ID plus one. The left join keeps the candidates with
        // no matching row, and MIN picks the smallest. Example: IDs 1, 2 and 4 give candidates 1,
        // 2, 3 and 5, of which 3 and 5 are free, so 3 is returned; an empty table gives 1.
        String query = "SELECT MIN(t1.id) AS unusedID FROM (SELECT 1 AS id UNION ALL SELECT " + id + " + 1 FROM " + table + ") t1 LEFT OUTER JOIN " + table + " t2 ON t1.id = t2." + id + " WHERE t2." + id + " IS NULL";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                unusedID = Integer.parseInt(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (single_function) {
            db.close();
        }

        return unusedID;
    }

    // Run SQL
    public boolean runSQL(String query) {
        // execSQL runs one statement without returning rows; true means it finished without an
        // SQLException, which makes the restore count the record as valid.
        Boolean valid = false;
        db = getWritableDatabase();

        try {
            db.execSQL(query);
            valid = true;
        } catch (SQLException e) {
            db.close();
            return valid;
        }

        db.close();

        return valid;
    }
}
