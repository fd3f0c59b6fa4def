/*
 * Wraps an Android Context with a tag string; the static instance slot is never assigned by this
 * class.
 */
package c.d.a.a.context;

import android.content.Context;

public class ContextHolder {

    public static ContextHolder instance;

    public String tag = ContextHolder.class.getName();

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
