/*
 * Keeps the app's local notification data in two separate SQLite files. Per-user tables named
 * notif_<userid> live in STIDDB-1.db; each per-user method opens that file with
 * Context.openOrCreateDatabase and closes it again before returning, and CreateNotifDb must have
 * made the table first. The other methods use notification.db through SimpleSQLiteOpenHelper,
 * whose shared notification, count, user and fingerprint tables are created on first open. Queries
 * for the current user read the static userid, which getUser(String) must set first. Methods that
 * return a Cursor leave their database open, and the caller reads and closes the cursor.
 */
package idn.dewa.wlb2c.slotid88.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class STIDDB {
    public static final int DATABASE_VERSION = 0;
    public static final String DATABASE_NAME = "STIDDB-1.db";
    /**
     * Helper for notification.db, used by every method that does not take a Context.
     */
    private SQLiteOpenHelper _openHelper;
    /**
     * Reassigned by each per-user method to a fresh STIDDB-1.db handle and closed before that
     * method returns.
     */
    private SQLiteDatabase db;
    /**
     * Set by openDatabase or by the helper's onCreate; close() closes whatever handle it holds, so
     * openDatabase must run before close.
     */
    SQLiteDatabase dbase;
    /**
     * Static, so one value is shared by every instance; getUser(String) stores it lowercased.
     */
    static String userid;

    public STIDDB(Context context) {
              _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase() {
        dbase = _openHelper.getWritableDatabase();
    }

    public void close() {
        dbase.close();
    }

    /**
     * Wraps the id in backticks and doubles any backtick inside it, so the whole id stays one
     * quoted identifier: "a`b" becomes `notif_a``b`. A null id becomes `notif_null`, because
     * String.valueOf turns null into "null".
     */
    private static String notifTable(String userid) {
        return "`notif_" + String.valueOf(userid).replace("`", "``") + "`";
    }

    public void CreateNotifDb(Context ctx, String userid) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS makes repeat calls harmless. messageID is unique and id is the primary
        // key, so inserting a duplicate of either fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + notifTable(userid) + " (`id` int(255), `messageID` VARCHAR(255) not null unique ,`title` VARCHAR(255),`content` longtext,`isLink` int(2),`LinkURI` longtext, `is_read` int(2),`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (`id`));");
        db.close();
    }

    /**
     * Counts only unread rows, which InsertNotif creates with is_read 0 and readednotif flips to
     * 1. A count(*) query always returns exactly one row, so reading column 0 after moveToFirst is
     * valid even for an empty table.
     */
    public int CountNotif(Context ctx, String userid) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT count(*) FROM " + notifTable(userid) + " WHERE `is_read` = '0'";
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context ctx, String userid) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT count(*) FROM " + notifTable(userid) + " WHERE 1";
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        return count;
    }

    /**
     * Returns true when the table has no rows; a table that does not exist makes rawQuery throw
     * instead.
     */
    public boolean isNotifEmpty(Context ctx, String userid) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT count(*) FROM " + notifTable(userid);
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        int count = cur.getInt(0);
        cur.close();
        db.close();
        if (count > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the highest id in the user's table, or 0 when it is empty. The count query runs
     * first so the id query only runs when there is a row to read.
     */
    public int getlastidnotif(Context ctx, String userid) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT count(*) FROM " + notifTable(userid);
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        if (cur.getInt(0) > 0) {
            cur.close();
            query = "SELECT `id` FROM " + notifTable(userid) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            cur = db.rawQuery(query, null);
            cur.moveToFirst();
            if (cur == null) {
                return 0;
            }
            int id = cur.getInt(0);
            cur.close();
            db.close();
            return id;
        }
        cur.close();
        db.close();
        return 0;
    }

    /**
     * All values are bound as strings and is_read always starts at '0'. execSQL throws on a
     * constraint failure, so reusing an id or messageid surfaces as an exception to the caller.
     */
    public void InsertNotif(Context ctx, String userid, int id, String title, String content, String isLink, String LinkURI,String messageid) throws Exception {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO " + notifTable(userid) + " (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)",
                new Object[]{ String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(messageid) });
        db.close();
    }

    /**
     * Returns the newest load rows by id. Each array holds id, title, content, isLink, LinkURI,
     * is_read and date as strings; column 1 (messageID) is skipped. An empty table gives an empty
     * list, because isAfterLast is already true.
     */
    public List<String[]> readNotif(Context ctx, String userid, int load) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT * FROM " + notifTable(userid) + " WHERE 1 ORDER BY `id` DESC LIMIT 0," + load + ";";
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        List<String[]> ret = new ArrayList<String[]>();
        while (!cur.isAfterLast()) {
            final int id = cur.getInt(0);
            final String title = cur.getString(2);
            final String message = cur.getString(3);
            final int isLink = cur.getInt(4);
            final String LinkURI = cur.getString(5);
            final int isRead = cur.getInt(6);
            final String date = cur.getString(7);
            final String[] row = { Integer.toString(id), title, message, Integer.toString(isLink), LinkURI, Integer.toString(isRead), date };
            ret.add(row);
            cur.moveToNext();
        }
        cur.close();
        db.close();
        return ret;
    }

    /**
     * Pages through the same ordering as readNotif: LIMIT first,load skips first rows. For
     * example, first 20 and load 10 returns the 21st to 30th newest rows.
     */
    public List<String[]> nextNotif(Context ctx, String userid, int load, int first) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String query = "SELECT * FROM " + notifTable(userid) + " WHERE 1 ORDER BY `id` DESC LIMIT " + first + "," + load + ";";
        Log.d("MIME", query);
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        List<String[]> ret = new ArrayList<String[]>();
        while (!cur.isAfterLast()) {
            final int id = cur.getInt(0);
            final String title = cur.getString(2);
            final String message = cur.getString(3);
            final int isLink = cur.getInt(4);
            final String LinkURI = cur.getString(5);
            final int isRead = cur.getInt(6);
            final String date = cur.getString(7);
            final String[] row = { Integer.toString(id), title, message, Integer.toString(isLink), LinkURI, Integer.toString(isRead), date };
            ret.add(row);
            cur.moveToNext();
        }
        cur.close();
        db.close();
        return ret;
    }

    /**
     * Returns title, content, isLink and LinkURI for one id. The id must exist: with no matching
     * row the cursor is empty and getString throws.
     */
    public String[] loadnotif(Context ctx, String userid, int id){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM " + notifTable(userid) + " WHERE `id` = " + id;
        Cursor cur = db.rawQuery(query, null);
        cur.moveToFirst();
        final String[] ret = { cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3) };
        cur.close();
        db.close();
        return ret;
    }

    /**
     * Marks one notification as read, so CountNotif stops counting it.
     */
    public void readednotif(Context ctx, String userid, int id) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String query = "UPDATE " + notifTable(userid) + " SET `is_read` = '1' WHERE `id` = " + id;
        db.execSQL(query);
        db.close();
    }

    /**
     * Returns the current user's notifications plus broadcast rows whose target is empty, newest
     * first. date is stored as text, so ordering is by string comparison.
     */
    public Cursor getData() {
        SQLiteDatabase db  = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr", userid);
        return  db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    /**
     * Returns the count rows stored for the current user; insertCount lowercases user, and so does
     * getUser(String).
     */
    public Cursor getCount() {
        SQLiteDatabase db  = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM count WHERE user = ?";
        return  db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    /**
     * Returns the count row kept for an empty user name.
     */
    public Cursor getCountNull() {
        SQLiteDatabase db  = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM count WHERE user = ''";
        return  db.rawQuery(sql, null);
    }

    public Cursor getUser() {
        SQLiteDatabase db  = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM user WHERE username = ?";
        return  db.rawQuery(sql, new String[]{String.valueOf(userid)});
    }

    public Cursor getAllUser() {
        SQLiteDatabase db  = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM user";
        return  db.rawQuery(sql, null);
    }

    /**
     * Copies one notification row into ContentValues under the keys id, title, message, imageurl
     * and date. An unknown rowId yields an empty ContentValues rather than null.
     */
    public ContentValues get(long rowId){
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if(db == null) return null;
        ContentValues cv = new ContentValues();
        Cursor cursor = db.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[]{String.valueOf(rowId)});
        if(cursor.moveToNext()){
            cv.put("id", cursor.getLong(0));
            cv.put("title", cursor.getString(1));
            cv.put("message", cursor.getString(2));
            cv.put("imageurl", cursor.getString(3));
            cv.put("date", cursor.getString(4));
        }
        cursor.close();
        db.close();
        return  cv;
    }

    /**
     * The username is lowercased to match insertFingerprint, so lookups ignore case.
     */
    public Cursor getUserFingerPrint(String username) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if(db == null){
            return null;
        }
        String sql = "SELECT * FROM fingerprint WHERE username=?";
        return db.rawQuery(sql, new String[]{username.toLowerCase()});
    }

    /**
     * Returns the new row id; SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public long insertFingerprint(String username, String pass, String status, String device) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());
        cv.put("password", pass);
        cv.put("status", status);
        cv.put("device", device);
        long result =  db.insert("fingerprint", null, cv);
        db.close();
        return result;
    }

    /**
     * Changes only status, and only when both _id and the lowercased username match. For example,
     * (3, "Bob", "1") updates the row with _id 3 and username bob. Returns the number of rows
     * changed.
     */
    public long updateFingerprint(int id, String username, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        Log.e("status",status);
        cv.put("status", status);
        long result =  db.update("fingerprint", cv, "_id="+id+" AND username=?", new String[]{username.toLowerCase()});
        db.close();
        return result;
    }

    /**
     * Each key matches a notification column; SQLite column names ignore case, so imgNtf fills
     * imgntf. isRead and date are stored as given.
     */
    public long insertData(String messageId, String target,String title, String body, String webBody, String isLink, String LinkURI, String type, String imgUrl, String NotifMessage, String isread, String date){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("target", target);
        cv.put("title", title);
        cv.put("body", body);
        cv.put("webbody", webBody);
        cv.put("isLink", isLink);
        cv.put("LinkURI", LinkURI);
        cv.put("type", type);
        cv.put("imgNtf", imgUrl);
        cv.put("NotifMessage", NotifMessage);
        cv.put("isRead", isread);
        cv.put("date", date);
        long result =  db.insert("notification", null, cv);
        db.close();
        return result;
    }

    public long insertCount(Integer count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("count", count);
        cv.put("user", user.toLowerCase());
        long result =  db.insert("count", null, cv);
        db.close();
        return result;
    }

    public long insertUser(String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("username", user.toLowerCase());
        long result =  db.insert("user", null, cv);
        Log.e("userid", String.valueOf(result));
        db.close();
        return result;
    }

    /**
     * Putting _id back into the values leaves it unchanged, because the row is selected by that
     * same _id and user. Returns the number of rows updated, 0 when none match.
     */
    public long updateCount(long id, long count, String user){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("count", count);
        cv.put("user", user.toLowerCase());
        long result =  db.update("count", cv, "_id="+id+" AND user=?", new String[]{user.toLowerCase()});
        db.close();
        return result;
    }

    /**
     * Returns a cursor on the one row with this _id; the id is a long, so it is always a plain
     * number in the quoted literal.
     */
    public Cursor loadnotification(long id){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return null;
        String sql = "SELECT * FROM notification WHERE _id = '"+id+"'";
        return db.rawQuery(sql, null);
    }

    /**
     * Sets isRead on one notification and returns the number of rows changed, 0 for an unknown id.
     */
    public long readnotification(long id, String isread){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("isRead", isread);
        long result =  db.update("notification", cv, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return result;
    }
    /**
     * A null where clause updates every notification row, whatever its target.
     */
    public long readallnotification(String isread){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return 0;
        ContentValues cv = new ContentValues();
        cv.put("isRead", isread);
        long result =  db.update("notification", cv, null, null);
        db.close();
        return result;
    }

    /**
     * Removes one notification by _id; an unknown id removes nothing.
     */
    public void delete(long id){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;
        db.delete("notification", "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Empties the notification table for all targets; count, user and fingerprint rows stay.
     */
    public void deleteAll(){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) return;
        db.delete("notification", null, null);
        db.close();
    }

    /**
     * Sets the shared userid read by getData, getCount and getUser(); the name is lowercased so it
     * matches stored user and username values.
     */
    public static void getUser(String user) {
        userid = user.toLowerCase();
    }

    /**
     * Inner class, so its onCreate can set the enclosing instance's dbase. Version 1 of
     * notification.db.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper{
        SimpleSQLiteOpenHelper(Context context){
            super(context, "notification.db", null,1);
        }

        /**
         * Runs once, the first time notification.db is opened and the file does not exist yet, and
         * creates all four tables with autoincrement _id keys.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            db.execSQL("create table user (_id integer primary key autoincrement, username text)");
            db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
            dbase = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
