/*
 * Handles a Volley string response that holds font metadata: it parses the JSON into a FontData
 * with Gson and hands the resulting font list to the edit activity's download task.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.FontData;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import com.android.volley.Response;
import com.google.gson.Gson;

public class FontDataResponseListener implements Response.Listener {
    public final VideoEditActivity activity;
    
    public FontDataResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResponse(Object response) {
        String responseStr = (String) response;
        try {
            // Gson needs the TypeToken to know the target type, and getData supplies the list from
            // the parsed wrapper.
            List fontList = ((FontData) new Gson().fromJson(responseStr, new FontDataTypeToken(this).getType())).getData();
            ArrayList fonts = new ArrayList<>(fontList);
            // FontDownloadTask is an inner class, so it is created against this activity instance,
            // and it is started with a single empty-string argument.
            activity.new FontDownloadTask(fonts).execute(new String[]{""});
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged, and no download task starts.
            e.printStackTrace();
        }
    }
}
