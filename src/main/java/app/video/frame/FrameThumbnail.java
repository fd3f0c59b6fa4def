/*
 * Keeps decoded bitmaps for a selected frame overlay and shows the first one in a given layout.
 * setFrame decodes the frame's downloaded file into a one-item list when its id is non-zero and
 * otherwise clears the list. attachTo then empties the parent and adds an ImageView with that
 * bitmap, if there is one.
 */
package app.video.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.NewFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameThumbnail {
    public String[] paths;
    public List<Bitmap> bitmaps;
    public boolean loaded = false;
    public Context context;

    static {
        new HashMap<>();
    }

    public FrameThumbnail(Context context) {
        this.context = context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        options.inDither = true;
    }

    /**
     * Disabling child clipping lets the image draw beyond the parent's bounds. All previous
     * children are removed first, so repeated calls leave at most one image.
     */
    public void attachTo(FrameLayout parent) {
        parent.setClipChildren(false);
        parent.removeAllViews();
        int actualWidth = parent.getWidth();
        float startPosition = ThisApplication.designWidth;
        if (bitmaps != null && bitmaps.size() != 0) {
            ImageView f = new ImageView(this.context);
            parent.addView(f);
            f.setImageBitmap(bitmaps.get(0));
        }
    }

    public void setFrame(NewFrame frame){
        if (frame != null) {
            // An id of zero, like a null frame, clears the current bitmaps instead of decoding a
            // file.
            if(frame.getId() != 0){
                bitmaps = new ArrayList<Bitmap>();
                bitmaps.add(BitmapFactory.decodeFile(frame.getDownloadedPath()));
            }else {if (bitmaps != null) {
                bitmaps.clear();
            }}
        } else {
            if (bitmaps != null) {
                bitmaps.clear();
            }
        }
    }
}
