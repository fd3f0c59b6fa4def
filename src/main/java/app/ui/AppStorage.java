package app.ui;

import android.content.Context;
import android.os.Environment;

import com.jalsanex.video.maker.ThisApplication;

import java.io.File;
import java.util.Random;

public class AppStorage {

    // dir to hold fonts
    public static String fontsDir =
            ThisApplication.getInstance().getFilesDir() + "/fonts/";

    public static String beatsDir =
            ThisApplication.getInstance().getFilesDir() + "/.Christmas Video Maker/beats/";

    public static final String stickersDir = (new StringBuilder(ThisApplication.getInstance().getFilesDir() + "/.Christmas Video Maker")).append("/Stickers").toString();
    /**
     * %s is the sticker folder name and %d the image index.
     */
    public static final String stickerImagePattern = stickersDir + "/%s/.image_%d.png";

    /**
     * Children are deleted before their directory. An unreadable directory makes listFiles return
     * null, and the resulting exception is caught.
     */
    public static void deleteRecursively( File file){
        try {
            if (file.isDirectory()){
                for (File f : file.listFiles()) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates Creations/creation_<projectName> under the app's external files directory.
     */
    static public File getCreationDirectory(Context mContext,String projectName) {
        File creationsRoot = new File(mContext.getExternalFilesDir(null), "Creations");

        if (!creationsRoot.exists()) {
            creationsRoot.mkdirs();
        }

        File creationDir = new File(creationsRoot, "creation_" + projectName);
        if (!creationDir.exists()) {
            creationDir.mkdirs();
        }
        return creationDir;
    }

    public static File newVideoFile() {
        new Random();
        File videoDirectory = getVideoDirectory();

        // The name changes every millisecond; the file itself is not created here.
        return new File(videoDirectory, "videomaker_video_" + System.currentTimeMillis() + ".mp4");
    }

    static public File getTempPhotoDirectory(Context mContext) {
        File tempRoot = new File(mContext.getExternalCacheDir(), "Temp_Selected_Photos");

        if (!tempRoot.exists()) {
            tempRoot.mkdirs();
        }

        // Each call makes a new timestamped subfolder.
        File photoDir = new File(tempRoot, "selected_photo_" + System.currentTimeMillis());

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        return photoDir;
    }
    static public File getPictureDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Christmas Video Maker");

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    static public File getVideoDirectory() {
        File file = new File(getPictureDirectory(), "VideoMakerVideos");

        if (!file.exists()) {
            file.mkdirs();
        }
        return getPictureDirectory();
    }

    public static File getInfoFile(File creationDir) {
        return new File(creationDir, "info.txt");
    }

    public static final String TAG = AppStorage.class.getSimpleName();

}
