/*
 * A ContentProvider registered under the MediaStore authority. It keeps audio rows in memory and
 * backs each one with a file in a temp directory. add inserts a row and may write its file, query
 * filters rows by volume, id and one equality selection, and openFile hands out descriptors for
 * files that exist. Every cursor and descriptor it returns is recorded, so openHandles can show
 * whether the app closed them. Rows are never updated or deleted.
 */
package com.lanrerix.ring;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's MediaStore for the tests: audio rows of both volumes, each with a file that opens
 * while it exists.
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * A row's id is its position plus one, so ids are never reused and the list index is id - 1.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Holds both Cursors and ParcelFileDescriptors; openHandles tells them apart by type.
     */
    private final List<Object> handedOut = new ArrayList<>();
    private File dir;

    public static TestMediaProvider register() {
        return Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds an audio row with a file of the given bytes, or none when content is null.
     */
    public Uri add(Uri volume, String title, String duration, boolean ringtone, byte[] content) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // Stored as the text "1" or "0", so a selection argument compares equal as a string.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone ? "1" : "0");
        Uri uri = insert(volume, values);
        if (content != null) {
            write(file(uri), content);
        }
        return uri;
    }

    /**
     * Counts the cursors and file descriptors handed out that the app has not closed.
     */
    public int openHandles() {
        int open = 0;
        for (Object handle : handedOut) {
            // A cursor counts while it is not closed, and a descriptor while its FileDescriptor is
            // still valid.
            if (handle instanceof Cursor ? !((Cursor) handle).isClosed()
                    : ((ParcelFileDescriptor) handle).getFileDescriptor().valid()) {
                open++;
            }
        }
        return open;
    }

    public File file(Uri uri) {
        return new File(dir, uri.getPathSegments().get(0) + "-" + ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        try {
            // createTempFile reserves a unique name, which is then deleted and recreated as a
            // directory.
            dir = File.createTempFile("media", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        dir.delete();
        dir.mkdirs();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The id comes from the count before adding, so the first row gets 1 and the returned
        // uri's id matches it.
        row.put(MediaStore.Audio.Media._ID, rows.size() + 1);
        // The volume is the uri's first path segment, "internal" or "external" for the audio media
        // uris.
        row.put("volume", uri.getPathSegments().get(0));
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        MatrixCursor cursor = new MatrixCursor(columns);
        // More than three segments means an id is appended: internal/audio/media has three, and
        // internal/audio/media/4 has four.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (ContentValues row : rows) {
            boolean matches = row.getAsString("volume").equals(uri.getPathSegments().get(0))
                    && (id == null || id.equals(row.getAsString(MediaStore.Audio.Media._ID)))
                    && (selection == null || args[0].equals(row.getAsString(selection.split(" ")[0])));
            if (matches) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column the row lacks comes out null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        handedOut.add(cursor);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        // Write mode first truncates or creates the file as empty, so it exists and opens.
        if (mode.contains("w")) {
            write(file, new byte[0]);
        }
        // A row added with null content has no file, so opening it fails the way a missing media
        // file would.
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        handedOut.add(descriptor);
        return descriptor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    private static void write(File file, byte[] content) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
