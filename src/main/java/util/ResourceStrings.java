package util;

import com.jalsanex.video.maker.ThisApplication;

/**
 * Reads the app's strings through the application object.
 */
public class ResourceStrings {

    public static String get(int resId) {
        return ThisApplication.getInstance().getString(resId);
    }
}
