package info.solritra.markazuzzaitunah.Utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for picked and captured pictures. Files are written to the app's cache directory.
 */
public class FileUtils {

    /**
     * Writes the bitmap as a JPEG named fileName in the cache directory and returns its file URI.
     * A name used before is overwritten. Returns null if the file cannot be written.
     */
    public static Uri saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // The system may clear the cache directory when space runs low, so the file is only for
        // short use.
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives the least compressed JPEG; any alpha channel is dropped, as JPEG
            // has none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the file system path behind a file or media content URI, or null when the URI does
     * not point at an existing file.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        // A file URI carries its path directly; a content URI is asked for its DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the provider lacks the column.
                    if (column >= 0) {
                        path = cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked for both schemes, so a stale media store path or a directory also gives null.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return path;
    }
}
