package core.text.helper.common;

import com.jalsanex.video.maker.ThisApplication;

/**
 * Reads the app's strings through the application object.
 */
public class TextHelper {

    public static String getString(int resId) {
        return ThisApplication.getInstance().getString(resId);
    }
}
