package com.dalvevex.protractor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriPathConvert {

    /**
     * The file path of a picked picture: the path of a file:// uri, the _data column of a
     * content:// uri, or else a copy in the cache made by FileProvider7. Null when unreadable.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        if (path == null) {
            File file = FileProvider7.uriToFileApiQ(context, uri);
            path = file == null ? null : file.getAbsolutePath();
        }
        return path;
    }
}
