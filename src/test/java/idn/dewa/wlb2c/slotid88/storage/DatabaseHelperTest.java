/*
 * Checks under Robolectric that the app database helper creates empty notification and navigation
 * tables. It also checks that a later upgrade leaves both tables empty again, even after a row was
 * stored.
 */
package idn.dewa.wlb2c.slotid88.storage;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void createsBothTablesAndUpgradeEmptiesThem() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "navigation"));

        ContentValues cv = new ContentValues();
        cv.put("title", "Hello");
        // Only title is set, so a successful insert shows the other notification columns accept
        // being left unset.
        db.insert("notification", null, cv);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "notification"));

        // onUpgrade is called directly on the open database rather than through a version bump,
        // and the row inserted above must be gone afterwards.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "navigation"));
        helper.close();
    }
}
