/*
 * Checks the fill-in rules DBManager applies on insert and edit. coordinates builds a record with
 * fixed numbers and text, and the backup tests reuse it, so their expected file text depends on
 * these values.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    DBManager db = new DBManager(RuntimeEnvironment.getApplication());

    static Coordinates coordinates(String name, String desc, String address) {
        Coordinates c = new Coordinates();
        c.setName(name);
        c.setDesc(desc);
        c.setAddress(address);
        c.setLatitudeDecimal("1.5");
        c.setLongitudeDecimal("2.5");
        c.setAltitude("3");
        c.setSpeed("0");
        c.setAccuracy("5");
        c.setLastUpdate("01/02/2020 10:30:00");
        return c;
    }

    @Test
    public void emptyFieldsGetTheirDefaultsAndTheFirstFreeIdIsReused() {
        // Makes ids 1 to 4, which assumes the table starts empty.
        for (int i = 0; i < 4; i++) {
            db.addSaved(coordinates("Place" + i, "Note", "Street"));
        }
        db.delSaved(3);
        // After row 3 is deleted, the next id is the first gap and not the highest id plus one.
        assertEquals(3, db.getUnusedID(db.SAVED, db.SAVED_ID, true));

        // A blank name " " becomes "Location_" plus the id the row takes, and a null or empty
        // description or address becomes "-".
        db.addSaved(coordinates(" ", null, ""));
        String[] row = db.getSaved("3");
        assertEquals("Location_3", row[1]);
        assertEquals("-", row[2]);
        assertEquals("-", row[3]);
        // With 3 filled again, ids 1 to 4 are taken, so the next is 5.
        assertEquals(5, db.getUnusedID(db.SAVED, db.SAVED_ID, true));

        Coordinates edited = coordinates("", " ", null);
        edited.setId(2);
        // editSaved applies the same defaults and names row 2 from its own id.
        db.editSaved(edited);
        // "Location" finds only the two renamed rows, in id order.
        ArrayList<Coordinates> all = db.getSaveds("Location", db.SAVED_ID, "ASC", false);
        assertEquals("Location_2", all.get(0).getName());
        assertEquals("-", all.get(0).getDesc());
        assertEquals(2, all.size());
    }
}
