package app.video.listeners;

import com.jalsanex.video.maker.activity.VideoEditActivity;
import com.jalsanex.video.maker.model.FontData;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a font list response into a task run on the activity.
 */
public class FontDataResponseListener implements c.b.b.l.b_2 {
    public final VideoEditActivity activity;
    
    public FontDataResponseListener(VideoEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void a(Object response) {
        // A non-String response throws ClassCastException, which is not caught here.
        String responseStr = (String) response;
        try {
            List fontList = ((FontData) new c.g.f.i().c(responseStr, new FontDataTypeToken(this).b)).getData();
            // The copy is what the task receives, not the parsed object's own list.
            ArrayList fonts = new ArrayList<>(fontList);
            activity.new ExportCancelClickListener(fonts).execute(new String[]{""});
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged; no task is started.
            e.printStackTrace();
        }
    }
}
