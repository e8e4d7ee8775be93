/*
 * Exercises STIDDB under Robolectric in three groups: per-user inboxes made by CreateNotifDb and
 * filled by InsertNotif, a shared notification store filtered by the user last passed to the
 * static getUser, and badge-count, user and fingerprint records. The helpers give inbox rows
 * numbered ids and predictable titles, and give shared rows distinct targets, titles and dates, so
 * ordering and filtering can be checked by value. getUser sets static state, so each test that
 * reads filtered data calls it first.
 */
package idn.dewa.wlb2c.slotid88.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class STIDDBTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test method, so each test gets its own STIDDB built
     * from the Robolectric application context.
     */
    private final STIDDB db = new STIDDB(ctx);

    /**
     * Creates the user's inbox, then inserts count messages with ids 1 to count, title "t"+i,
     * content "c"+i, link flag "1" and messageId "m"+i; a count of 0 only creates the inbox.
     */
    private void inbox(String user, int count) throws Exception {
        db.CreateNotifDb(ctx, user);
        for (int i = 1; i <= count; i++) {
            db.InsertNotif(ctx, user, i, "t" + i, "c" + i, "1", "http://l/" + i, "m" + i);
        }
    }

    /**
     * Returns the new row id that later get, delete and read calls use; every row gets messageId
     * "m", a body of "body " plus the title, and the "0" that later reads back as isRead.
     */
    private long store(String target, String title, String date) {
        return db.insertData("m", target, title, "body " + title, "web", "0", "", "info", "img", "n", "0", date);
    }

    private static String column(Cursor cur, String name) {
        // getColumnIndexOrThrow makes a missing column fail the test instead of reading index -1.
        return cur.getString(cur.getColumnIndexOrThrow(name));
    }

    @Test
    public void inboxInsertRejectsDuplicateMessageId() throws Exception {
        inbox("ann", 2);
        try {
            db.InsertNotif(ctx, "ann", 3, "dup", "c", "0", "", "m1");
            fail("duplicate messageID was stored");
        } catch (Exception expected) {
        }
        assertEquals(2, db.CountAllNotif(ctx, "ann"));
        assertEquals("t1", db.loadnotif(ctx, "ann", 1)[0]);
    }

    @Test
    public void inboxPagesNewestFirst() throws Exception {
        inbox("ann", 5);
        List<String[]> page = db.readNotif(ctx, "ann", 2);
        assertEquals(2, page.size());
        // Only the first six fields are compared: id, title, content, link flag, link and an
        // unread flag of "0". copyOf ignores any fields beyond these.
        assertArrayEquals(new String[]{"5", "t5", "c5", "1", "http://l/5", "0"}, Arrays.copyOf(page.get(0), 6));
        assertEquals("4", page.get(1)[0]);
        // After the first page of ids 5 and 4, nextNotif continues with 3 and 2.
        List<String[]> next = db.nextNotif(ctx, "ann", 2, 2);
        assertEquals("3", next.get(0)[0]);
        assertEquals("2", next.get(1)[0]);
        // loadnotif returns title, content, link flag and link, without the id or read state.
        assertArrayEquals(new String[]{"t3", "c3", "1", "http://l/3"}, db.loadnotif(ctx, "ann", 3));
    }

    @Test
    public void inboxUnreadState() throws Exception {
        inbox("bob", 0);
        assertTrue(db.isNotifEmpty(ctx, "bob"));
        assertEquals(0, db.getlastidnotif(ctx, "bob"));
        // CreateNotifDb runs a second time for the same user here, so it must not fail on an
        // existing inbox.
        inbox("bob", 3);
        assertFalse(db.isNotifEmpty(ctx, "bob"));
        assertEquals(3, db.getlastidnotif(ctx, "bob"));
        assertEquals(3, db.CountNotif(ctx, "bob"));
        db.readednotif(ctx, "bob", 2);
        assertEquals(2, db.CountNotif(ctx, "bob"));
        assertEquals(3, db.CountAllNotif(ctx, "bob"));
    }

    @Test
    public void sharedStoreForCurrentUser() {
        STIDDB.getUser("Name");
        long mine = store("name", "mine", "2026-01-01");
        store("", "all", "2026-02-01");
        store("other", "theirs", "2026-03-01");
        Cursor cur = db.getData();
        assertEquals(2, cur.getCount());
        cur.moveToFirst();
        assertEquals("all", column(cur, "title"));
        cur.moveToNext();
        assertEquals("mine", column(cur, "title"));
        cur.close();

        Cursor one = db.loadnotification(mine);
        assertTrue(one.moveToFirst());
        assertEquals("body mine", column(one, "body"));
        one.close();

        // get renames some columns: the body comes back under "message" and imgntf under
        // "imageurl".
        ContentValues cv = db.get(mine);
        assertEquals("mine", cv.getAsString("title"));
        assertEquals("body mine", cv.getAsString("message"));
        assertEquals("img", cv.getAsString("imageurl"));
        assertEquals("2026-01-01", cv.getAsString("date"));
        // An id with no row yields empty ContentValues rather than null.
        assertEquals(0, db.get(mine + 100).size());
    }

    @Test
    public void markReadOneThenAll() {
        long a = store("", "a", "1");
        long b = store("", "b", "2");
        // readnotification returns the number of rows it changed, here 1.
        assertEquals(1, db.readnotification(a, "1"));
        assertEquals("1", isRead(a));
        assertEquals("0", isRead(b));
        // Both rows count, although a was already read, so marking all updates every row
        // regardless of its current value.
        assertEquals(2, db.readallnotification("1"));
        assertEquals("1", isRead(b));
    }

    /**
     * Returns the stored isRead text for one row through loadnotification, closing the cursor
     * before returning.
     */
    private String isRead(long id) {
        Cursor cur = db.loadnotification(id);
        cur.moveToFirst();
        String value = column(cur, "isRead");
        cur.close();
        return value;
    }

    @Test
    public void deleteOneThenAll() {
        long a = store("", "a", "1");
        long b = store("", "b", "2");
        store("", "c", "3");
        db.delete(a);
        assertEquals(0, db.get(a).size());
        assertEquals("b", db.get(b).getAsString("title"));
        db.deleteAll();
        // The user is set after deleteAll, and the rows b and c had empty targets that any user
        // would see, so a count of 0 proves they were removed.
        STIDDB.getUser("x");
        assertEquals(0, db.getData().getCount());
    }

    @Test
    public void badgeCounts() {
        STIDDB.getUser("Ann");
        long id = db.insertCount(4, "ANN");
        db.insertCount(7, "");
        Cursor mine = db.getCount();
        assertTrue(mine.moveToFirst());
        assertEquals(4, mine.getInt(mine.getColumnIndexOrThrow("count")));
        mine.close();
        Cursor none = db.getCountNull();
        assertTrue(none.moveToFirst());
        assertEquals(7, none.getInt(none.getColumnIndexOrThrow("count")));
        none.close();
        assertEquals(1, db.updateCount(id, 9, "Ann"));
        mine = db.getCount();
        mine.moveToFirst();
        assertEquals(9, mine.getInt(mine.getColumnIndexOrThrow("count")));
        mine.close();
    }

    @Test
    public void usersStoredLowerCase() {
        db.insertUser("Ann");
        db.insertUser("BOB");
        STIDDB.getUser("bob");
        Cursor cur = db.getUser();
        assertTrue(cur.moveToFirst());
        assertEquals("bob", column(cur, "username"));
        cur.close();
        assertEquals(2, db.getAllUser().getCount());
    }

    @Test
    public void fingerprintRecords() {
        long id = db.insertFingerprint("Ann", "secret", "on", "phone");
        db.insertFingerprint("bob", "x", "on", "tab");
        Cursor cur = db.getUserFingerPrint("ANN");
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        assertEquals("secret", column(cur, "password"));
        cur.close();
        assertEquals(1, db.updateFingerprint((int) id, "aNN", "off"));
        cur = db.getUserFingerPrint("ann");
        cur.moveToFirst();
        assertEquals("off", column(cur, "status"));
        cur.close();
    }

    @Test
    public void openThenClose() {
        db.openDatabase();
        // dbase is read directly, so it must stay visible to this package, and close must close
        // that same handle.
        assertTrue(db.dbase.isOpen());
        db.close();
        assertFalse(db.dbase.isOpen());
    }
}
