/*
 * Resolves a picked Uri to a file path by its scheme and, for document Uris, by the provider
 * authority that issued it. A file Uri gives its own path, and any scheme other than content gives
 * null. Document Uris from the external storage, downloads and media providers are turned into a
 * literal path, or into a content Uri plus row id that getDataColumn queries for the _data column.
 * Any other content Uri goes straight to getDataColumn.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a file path (Android 4.4 and up, where pickers return document
 * Uris).
 */
public class GetPathFromUri4kitkat {

    /**
     * file:// and content:// Uris, including MediaStore and document Uris; null when the Uri has no
     * file path.
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Music/a.mp3"
                String[] split = docId.split(":", 2);
                // The limit of 2 keeps colons inside the path: "primary:Music/a.mp3" gives
                // ["primary", "Music/a.mp3"], which becomes the external storage directory plus
                // "/Music/a.mp3"; any other volume id returns null below.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // Ids of the form "raw:/some/path" carry the path itself, and substring(4) drops
                // the "raw:" prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Any other id is taken as a numeric row id appended to the public downloads
                    // Uri; a non-numeric id throws NumberFormatException and the method returns
                    // null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "audio:123"
                String[] split = docId.split(":", 2);
                Uri contentUri;
                // The part before the colon picks the table: "audio:123" selects the audio table,
                // and "123" is bound to "_id=?" at the return below.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // Asks only for the _data column; the selection narrows the query to one row for media
            // documents and is null for the other lookups.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the first row only; getColumnIndexOrThrow throws when the column is
                // absent, and the catch then leads to the null return.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // The provider has no such row or no _data column.
        } finally {
            // Closing in finally releases the cursor on every path, including the early return of
            // the found value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
