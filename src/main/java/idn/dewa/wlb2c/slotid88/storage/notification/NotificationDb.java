/*
 * Creates the notification table, in which every column except the auto-numbered id is text, read
 * flags and dates included. An upgrade drops the table and calls onCreate, so every stored row is
 * lost.
 */
package idn.dewa.wlb2c.slotid88.storage.notification;

import android.database.sqlite.SQLiteDatabase;

public class NotificationDb {
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists notification");
        onCreate(db);
    }
}
