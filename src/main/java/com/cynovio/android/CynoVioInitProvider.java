/*
 * Runs SDK initialization at process start through a ContentProvider, whose onCreate the Android
 * platform calls before Application.onCreate. Every data operation is an inert stub.
 */
package com.cynovio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import core.NhnCloudInit;

public class CynoVioInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Initialization is skipped when no Context is attached.
        final Context context = getContext();
        if (context != null) {
            NhnCloudInit.init(context);
        }
        // The return value only reports load status. Initialization above has already run either
        // way.
        return false;
    }

    /**
     * No MIME types, rows or cursors are ever served. These overrides exist only because
     * ContentProvider declares them abstract.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String orderBy) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
