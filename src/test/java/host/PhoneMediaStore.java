/*
 * Serves photo and song rows from the shared MediaFiles folder as a content provider. query picks
 * the image or audio list from the URI, copies and sorts it, and fills a MatrixCursor with only
 * the requested columns. insert adds saved songs to that same list, so later audio queries return
 * them.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The phone's media store over the folder of photos and songs: the image and audio tables the app
 * queries, with the columns it asks for, and the songs it saves.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Shared by every provider instance and read on each query; when null, every query returns an
     * empty cursor.
     */
    static MediaFiles files;
    /**
     * Records each insert on this instance; its size sets the returned row id.
     */
    private final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path has an "/audio/" segment reads songs; all other URIs read photos.
        boolean audio = uri.getPath() != null && uri.getPath().contains("/audio/");
        // Sorting a copy leaves the shared lists in their own order.
        List<File> rows = new ArrayList<>();
        if (files != null) {
            rows.addAll(audio ? files.songs : files.photos);
        }
        // Only the leading column name of sortOrder is read, so both sorts are ascending;
        // selection and selectionArgs are not applied.
        if (sortOrder != null && sortOrder.startsWith("title")) {
            rows.sort(Comparator.comparing(f -> title(f).toLowerCase(Locale.US)));
        } else if (sortOrder != null && (sortOrder.startsWith("date_added") || sortOrder.startsWith("date_modified"))) {
            rows.sort(Comparator.comparingLong(File::lastModified));
        }
        String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Ids count from 1 in the sorted order, so one file can get different ids under different
        // sort orders.
        long id = 1;
        for (File file : rows) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file, id, audio);
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    /**
     * Drops the last extension; dot > 0 keeps a name such as ".mp3" whole.
     */
    private static String title(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static Object value(String column, File file, long id, boolean audio) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.TITLE:
                return title(file);
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.DATE_ADDED:
            case MediaStore.MediaColumns.DATE_MODIFIED:
                // Milliseconds become whole seconds, e.g. 1500 ms gives 1.
                return file.lastModified() / 1000;
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.MediaColumns.DURATION:
                return audio ? MediaFiles.durationMs(file) : 0;
            case MediaStore.Audio.AudioColumns.ARTIST:
                return "<unknown>";
            case MediaStore.Audio.AudioColumns.IS_MUSIC:
                return 1;
            case MediaStore.Images.ImageColumns.ORIENTATION:
                return 0;
            default:
                // Unknown columns are present but null.
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null && files != null) {
            File file = new File(path);
            // File equality compares paths, so inserting the same path twice lists the song once.
            if (!files.songs.contains(file)) {
                files.songs.add(file);
            }
        }
        // The first insert returns id 1001, the second 1002; these ids do not match the ones query
        // assigns.
        return ContentUris.withAppendedId(uri, 1000 + inserted.size());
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
