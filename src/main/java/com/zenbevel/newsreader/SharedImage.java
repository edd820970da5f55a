/*
 * Serves a single cached image file to other apps through a ContentProvider. openFile ignores the
 * requested URI and mode and always opens the same file in the cache directory, read-only. The
 * other provider operations store nothing and return 0 or null.
 */
package com.zenbevel.newsreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;

public class SharedImage extends ContentProvider {

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Context c = getContext();
        // getContext is null until the provider is attached, so opening fails with
        // IllegalStateException.
        if (c == null) { throw new IllegalStateException("Context is null!");}
        File temp = new File(c.getCacheDir(), "temporary_image.jpg");
        // If the file does not exist yet, open throws FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
