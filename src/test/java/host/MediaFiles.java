package host;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The photos and songs on the phone (a folder given to the start or a test), and what the phone's
 * media framework knows of every audio and video file: its duration, read from the file itself.
 */
public final class MediaFiles {
    public final List<File> photos = new ArrayList<>();
    public final List<File> songs = new ArrayList<>();
    private final Application app;
    private final Set<String> registered = new HashSet<>();

    MediaFiles(Application app, File dir) {
        this.app = app;
        if (dir != null) {
            collect(dir);
        }
        photos.sort(null);
        songs.sort(null);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (isPhoto(file)) {
                photos.add(file);
            } else if (isMedia(file)) {
                songs.add(file);
            }
        }
    }

    static boolean isPhoto(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    static boolean isMedia(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac")
                || name.endsWith(".wav") || name.endsWith(".mp4");
    }

    void registerAll() {
        for (File song : songs) {
            register(song);
        }
        registerNewOutputs();
        // A file the app plays the moment it wrote it is read when the player opens it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(name.startsWith("file://") ? Uri.parse(name).getPath() : name);
            long ms = file.isFile() ? durationMs(file) : -1;
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
    }

    /** Registers the audio and video files the app has written since the last call. */
    void registerNewOutputs() {
        File[] roots = {app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null),
                app.getExternalCacheDir(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                Environment.getExternalStorageDirectory()};
        for (File root : roots) {
            scan(root, 0);
        }
    }

    private void scan(File dir, int depth) {
        if (dir == null || depth > 6) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, depth + 1);
            } else if (isMedia(file) && !registered.contains(file.getAbsolutePath() + file.length())) {
                register(file);
            }
        }
    }

    /** Duration in milliseconds, read from the file; -1 when it can't be read. */
    public static long durationMs(File file) {
        long[] info = probe(file);
        return info == null ? -1 : info[0];
    }

    /** Duration in milliseconds, picture width and height, read from the file; null when it can't be read. */
    static long[] probe(File file) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.start();
            long[] info = {grabber.getLengthInTime() / 1000, grabber.getImageWidth(), grabber.getImageHeight()};
            grabber.stop();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public void register(File file) {
        long ms = durationMs(file);
        if (ms < 0) {
            return;
        }
        registered.add(file.getAbsolutePath() + file.length());
        String path = file.getAbsolutePath();
        List<DataSource> sources = new ArrayList<>();
        sources.add(DataSource.toDataSource(path));
        sources.add(DataSource.toDataSource(app, Uri.fromFile(file)));
        sources.add(DataSource.toDataSource(app, Uri.parse(path)));
        for (DataSource source : sources) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(ms));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        }
    }
}
