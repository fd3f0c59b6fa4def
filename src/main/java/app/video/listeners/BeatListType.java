/*
 * Gson type token for BeatData; the listener argument is ignored.
 */
package app.video.listeners;

import com.android.volley.Response;
import com.jalsanex.video.maker.model.BeatData;
import com.google.gson.reflect.TypeToken;

public class BeatListType extends TypeToken<BeatData> {
    public BeatListType(Response.Listener listener) {
    }
}
