/*
 * A click listener that forwards every click to duplicatePart() on the PartOperateView given at
 * construction; the clicked view is ignored.
 */
package app.edit.parts;

import android.view.View;

import com.jalsanex.video.maker.mymovie.widgets.PartOperateView;

public class PartThirdClickListener implements View.OnClickListener {

    public final PartOperateView operateView;

    public PartThirdClickListener(PartOperateView partOperateView) {
        this.operateView = partOperateView;
    }

    @Override
    public void onClick(View view) {
        this.operateView.duplicatePart();
    }
}
