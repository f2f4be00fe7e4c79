/*
 * Reads and writes the ring database through the shared RingDatabaseHelper, and reads audio
 * metadata from content URIs. Most query methods open the database, copy cursor rows into plain
 * values or RingItem objects, then close the cursor and the database. Failures in the try-wrapped
 * queries are logged, and the caller gets whatever was collected. getPlayableRingsByType also
 * drops rows whose uri can no longer be opened. findRingByUri builds a RingItem from a content
 * query and does not use the database.
 */
package com.lanrerix.ring.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lanrerix.ring.model.RingItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class RingRepository {
    Context context;

    public RingRepository(Context context) {
        this.context = context;
    }

    /**
     * Every repository gets the same helper from getInstance, whatever context it holds.
     */
    private RingDatabaseHelper getHelper(Context context) {
        return RingDatabaseHelper.getInstance(context);
    }

    /**
     * Returns true when the buy table has at least one row. The loop only steps through rows and
     * never reads their values.
     */
    public Boolean hasPurchased() {
        Boolean isHas = false;
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        cursor = db.query("buy", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            isHas = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return isHas;
    }

    /**
     * Returns the price in the last row the query yields, or the empty string when the table has
     * no rows.
     */
    public String getPrice() {
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String price = "";
        Cursor cursor;
        cursor = db.query("price", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            price = cursor.getString(cursor
                    .getColumnIndexOrThrow("price"));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return price;
    }

    /**
     * Reads ring_style from each row whose id is not 0 and keeps the last value read. It returns 0
     * when there are no rows or the query fails.
     */
    public int getRingStyle() {
        int ringStyle = 0;
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from ringstyle where id!=?",
                    new String[]{"0"});
            while (cursor.moveToNext()) {
                ringStyle = cursor.getInt(cursor
                        .getColumnIndex("ring_style"));
            }
        } catch (Exception e) {
            Log.i("eeeee", "error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return ringStyle;
    }

    /**
     * The keys in values must be column names of table. The row id that insert returns is not
     * passed on to the caller.
     */
    public void insertRow(ContentValues values, String table) {
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /**
     * Lists the rings of one type. Each item gets its row id through setId, which the
     * adapters compare with current_ring_key, and gets ringType through setRingTypeNoop. Errors
     * are logged and return the rows read so far.
     */
    public ArrayList<RingItem> getRingsByType(int ringType) {
        ArrayList<RingItem> ringList = new ArrayList<>();
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from ringlist where ring_type="
                    + ringType, null);
            // an empty result returns without closing the database
            if (cursor == null || cursor.getCount() == 0) {
                return ringList;
            }
            // Columns are looked up by name on every row. getColumnIndexOrThrow throws on a
            // missing column, and the catch then returns the rows read before it.
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                String uri = cursor.getString(cursor
                        .getColumnIndexOrThrow("uri"));
                String length = cursor.getString(cursor
                        .getColumnIndexOrThrow("length"));
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("id"));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("filepath"));
                RingItem ring = new RingItem();
                ring.setId(id);
                ring.setLength(length);
                ring.setTitle(title);
                ring.setFilepath(path);
                ring.setUri(uri);
                ring.setRingTypeNoop(ringType);
                ringList.add(ring);
            }
        } catch (Exception e) {
            Log.i("eeeee", "error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return ringList;
    }

    /**
     * Same filter as getRingsByType but reads only filepath. It returns one entry per matching
     * row, with duplicates kept and nulls passed through.
     */
    public ArrayList<String> getFilePathsByType(int ringType) {
        ArrayList<String> filePaths = new ArrayList<>();
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select filepath from ringlist where ring_type="
                    + ringType, null);
            if (cursor == null || cursor.getCount() == 0) {
                return filePaths;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("filepath"));
                filePaths.add(path);
            }
        } catch (Exception e) {
            Log.i("eeeee", "error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return filePaths;
    }

    /**
     * Like getRingsByType, except that rows whose uri fails to open with FileNotFoundException are
     * left out. A row hit by any other IOException is kept.
     */
    public ArrayList<RingItem> getPlayableRingsByType(int ringType) {
        ArrayList<RingItem> ringList = new ArrayList<>();
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from ringlist where ring_type="
                    + ringType, null);
            if (cursor == null || cursor.getCount() == 0) {
                return ringList;
            }
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                String uri = cursor.getString(cursor
                        .getColumnIndexOrThrow("uri"));
                boolean isPlayable = true;
                try {
                    // The descriptor is opened only to test access and closed at once; a
                    // FileNotFoundException skips the row.
                    ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
                    if (fd != null) {
                        fd.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isPlayable = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Skipped rows never read their length, id or filepath.
                if (!isPlayable) {
                    continue;
                }
                String length = cursor.getString(cursor
                        .getColumnIndexOrThrow("length"));
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("id"));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow("filepath"));
                RingItem ring = new RingItem();
                ring.setId(id);
                ring.setLength(length);
                ring.setTitle(title);
                ring.setFilepath(path);
                ring.setUri(uri);
                ring.setRingTypeNoop(ringType);
                ringList.add(ring);
            }
        } catch (Exception e) {
            Log.i("eeeee", "error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return ringList;
    }

    /**
     * Updates every row whose id is not 0. getRingStyle reads from that same set of rows, so it
     * returns newStyle afterwards.
     */
    public void updateRingStyle(int newStyle) {
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update ringstyle set ring_style='" + newStyle + "' where id!='0'");
        db.close();
    }

    /**
     * Builds a RingItem from the first row of a content query on uri, reading its TITLE and
     * DURATION columns. The id is never set, and filepath is the fixed text "filepath". If the
     * query returns no row or throws, an unfilled RingItem comes back instead of null.
     */
    public RingItem findRingByUri(Uri uri, int newRingType) {
        RingItem newRing = new RingItem();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);

                newRing.setFilepath("filepath");
                String duration = cursor.getString(durationCol);
                if (TextUtils.isEmpty(duration)) {
                    // A missing duration becomes 25000, which the mm:ss formatters show as 00:25.
                    duration = "25000";
                }
                newRing.setLength(duration);
                newRing.setTitle(cursor.getString(nameCol));
                // Stores the uri as text, and the adapters turn it back into a Uri with Uri.parse.
                newRing.setUri(uri.toString());
                newRing.setRingTypeNoop(newRingType);
            }
        } catch (Exception e) {
            Log.i("eeeee", "error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newRing;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id. ringId is bound as a
     * query argument.
     */
    public int deleteRing(String tableName, String ringId) {
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(tableName, "id=?", new String[] { ringId });
    }

    /**
     * Deletes every buy row and returns how many were removed. After this, hasPurchased returns
     * false.
     */
    public int clearPurchases() {
        RingDatabaseHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("buy", null, null);
    }
}
