/*
 * A click listener that keeps no reference to the operate view passed to its constructor and
 * changes no state when clicked.
 */
package app.edit.parts;

import android.view.View;

import com.jalsanex.video.maker.mymovie.widgets.PartOperateView;

public class PartDefaultClickListener implements View.OnClickListener {
    public PartDefaultClickListener(PartOperateView partOperateView) {
    }

    @Override
    public void onClick(View view) {
        int i = PartOperateView.NO_SELECTION;
    }
}
