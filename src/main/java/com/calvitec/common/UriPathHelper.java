/*
 * Looks up a file path for a content uri by querying only its _data column through the context's
 * content resolver.
 */
package com.calvitec.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriPathHelper {

    /**
     * Returns the _data column of the first matching row, or null when the uri is null or nothing
     * matches.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // getColumnIndex returns -1 when the provider has no _data column, which yields null
            // rather than an exception.
            int column = cursor.getColumnIndex("_data");
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            // Closed in finally, so the cursor is released on every return path, including when
            // getString throws.
            cursor.close();
        }
    }
}
