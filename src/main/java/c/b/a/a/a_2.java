package c.b.a.a;

import com.jalsanex.video.maker.ThisApplication;

/**
 * Outlined one-line helpers of the decompiled code. c reads one of the app's strings.
 */
public class a_2 {

    public static String c(int resId) {
        return ThisApplication.getInstance().getString(resId);
    }
}
