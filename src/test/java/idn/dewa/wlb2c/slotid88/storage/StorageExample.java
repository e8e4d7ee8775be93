/*
 * Runs the storage layer once from end to end and prints what it sees. It opens the app database
 * and sets the current user, then fills an inbox, lists it and marks one message read. Finally it
 * stores a notification for one user and one for everyone, then lists the shared store newest
 * first.
 */
package idn.dewa.wlb2c.slotid88.storage;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage layer at work, as the app calls it: mvn -B test -Dtest=StorageExample */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {
    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // getWritableDatabase makes the helper create its tables on first open, before STIDDB is
        // used.
        new DatabaseHelper(ctx).getWritableDatabase();
        System.out.println("opened the app database");
        // getUser is static and sets the user that getData filters on, so it must come before the
        // shared store is read; "Ann" still matches the target "ann".
        STIDDB.getUser("Ann");
        STIDDB store = new STIDDB(ctx);

        store.CreateNotifDb(ctx, "ann");
        store.InsertNotif(ctx, "ann", 1, "Welcome", "Hello Ann", "0", "", "msg-1");
        store.InsertNotif(ctx, "ann", 2, "News", "Read more", "1", "https://example.org/news", "msg-2");
        System.out.println("unread for ann: " + store.CountNotif(ctx, "ann"));
        for (String[] n : store.readNotif(ctx, "ann", 10)) {
            // n[3] is the link flag, and only "1" appends the link, so only message 2 prints its
            // URL.
            System.out.println("  #" + n[0] + " " + n[1] + ": " + n[2] + (n[3].equals("1") ? " -> " + n[4] : ""));
        }
        store.readednotif(ctx, "ann", 1);
        System.out.println("after reading #1, unread for ann: " + store.CountNotif(ctx, "ann"));

        store.insertData("s-1", "ann", "For Ann", "Your bonus", "", "0", "", "info", "", "", "0", "2026-12-01");
        store.insertData("s-2", "", "For everyone", "Maintenance tonight", "", "0", "", "info", "", "", "0", "2026-12-02");
        Cursor shared = store.getData();
        System.out.println("shared notifications for ann, newest first:");
        // moveToNext starts from before the first row, so the loop visits every row and skips an
        // empty cursor.
        while (shared.moveToNext()) {
            System.out.println("  " + shared.getString(shared.getColumnIndexOrThrow("date")) + " "
                    + shared.getString(shared.getColumnIndexOrThrow("title")) + ": "
                    + shared.getString(shared.getColumnIndexOrThrow("body")));
        }
        shared.close();
    }
}
