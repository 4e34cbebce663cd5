/*
 * Lets a test hand the app a local file as if it had been picked from a document picker. of()
 * builds a content Uri whose path is the file's absolute path and registers both the provider and
 * a reader for that Uri with Robolectric's content resolver. query() later turns the same path
 * back into the file's name and length. All Uris share one authority, so a single provider serves
 * any number of files, and it accepts no writes.
 */
package com.cn.telbetec.denglu;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The document provider behind a file picker (ACTION_GET_CONTENT): a content Uri for a file on this
 * machine, with its display name and size, and its content to read.
 */
public class PickedFile extends ContentProvider {
    private static final String AUTHORITY = "com.cn.telbetec.denglu.picked";

    /**
     * The Uri that a picker returns for the file; registers this provider (its name) and the
     * file's content with the running app.
     */
    public static Uri of(File file) {
        // The provider is set up again on every call, so of() needs no earlier setup step.
        Robolectric.setupContentProvider(PickedFile.class, AUTHORITY);
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        // Each open of the Uri gets a new stream on the file. If the file is missing, the failure
        // shows up as an IllegalStateException at read time.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri's path is the absolute path that of() put there. For /tmp/notes.txt the single
        // row holds "notes.txt" and the file's length in bytes.
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every file is reported as text/plain, whatever its content.
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider accepts no writes: insert gives no Uri, and delete and update report zero
        // rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
