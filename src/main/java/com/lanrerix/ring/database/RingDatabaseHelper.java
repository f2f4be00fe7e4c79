/*
 * Opens the ring database through one shared helper and creates five tables: the ring list, price,
 * purchase records, ring style and downloaded rings. Every statement uses IF NOT EXISTS, so
 * upgrading simply reruns onCreate. An upgrade can therefore add tables but does not alter
 * existing ones.
 */
package com.lanrerix.ring.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "renwoling.db";
    /**
     * Raising this number makes the next open of an existing database call onUpgrade.
     */
    private static final int DB_VERSION = 4;

    private static RingDatabaseHelper instance;

    public RingDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. Later calls get that
     * same helper whatever context they pass.
     */
    public static synchronized RingDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RingDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ringlist (id integer primary key autoincrement," +
                "title varchar(30)," +
                "length  varchar(30)," +
                "filepath varchar(50)," +
                "uri varchar(50)," +
                "ring_type integer," +
                "is_current boolean)");
        db.execSQL("CREATE TABLE IF NOT EXISTS price (price  varchar(10))");
        db.execSQL("CREATE TABLE IF NOT EXISTS buy (userName  varchar(32),IMEI varchar(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ringstyle (id integer primary key autoincrement," +
                "ring_style integer,sms_style integer)");
        // Seeds a style row with 3 for both styles. Because onUpgrade reruns onCreate, each
        // upgrade adds one more such row.
        db.execSQL("insert into ringstyle (ring_style,sms_style) values('3','3')");
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadring (id integer primary key autoincrement," +
                "md5  varchar(50)," +
                "url varchar(50))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tables are created with IF NOT EXISTS, so running onCreate again only adds missing ones
        if (oldVersion < newVersion) {
            onCreate(db);
        }
    }
}
