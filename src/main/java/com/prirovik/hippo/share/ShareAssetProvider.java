/*
 * Serves shared files through FileProvider, but answers a query that asks only for the
 * "orientation" column itself, with a one-row cursor holding 0; every other query goes to
 * FileProvider unchanged.
 */
package com.prirovik.hippo.share;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class ShareAssetProvider extends FileProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only an exact single-column request is intercepted; a null projection, or one that lists
        // orientation beside other columns, falls through to FileProvider.
        if (isMediaStoreOrientationProjection(projection)) {
            return queryMediaStoreOrientation();
        } else {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    private boolean isMediaStoreOrientationProjection(String[] projection) {
        return projection != null && projection.length == 1 && "orientation".equals(projection[0]);
    }

    private Cursor queryMediaStoreOrientation() {
        final String[] projection = new String[]{"orientation"};
        final Object[] row = new Object[]{0};
        MatrixCursor mediaStoreCursor = new MatrixCursor(projection, 1);
        mediaStoreCursor.addRow(row);
        return mediaStoreCursor;
    }
}
