/*
 * Handles a click on a crop-title row. It records the clicked position as the adapter's selection,
 * then applies the matching aspect ratio to the crop fragment reached through the adapter's
 * listener and lays out the crop view again. Positions 0 to 6 map to 1:1, 2:3, 3:2, 3:4, 4:3, 4:5
 * and 5:4; any other position only moves the highlight. Finally the whole list is rebound so the
 * new selection is drawn.
 */
package app.beat.ui;

import android.view.View;

import app.crop.CropPhotoFragment.CropSelectHandler;

import java.util.Objects;

public class CropRatioClickListener implements View.OnClickListener {
    public final int position;
    public final CropTitleAdapter adapter;

    public CropRatioClickListener(CropTitleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        CropTitleAdapter clickedAdapter = this.adapter;
        int itemId = this.position;
        // Set before the switch, so the highlight moves even when the position has no ratio case.
        clickedAdapter.selectedIndex = itemId;
        // The listener must be a CropSelectHandler: any other CropSelectListener type makes this
        // cast throw ClassCastException. An unset listener makes requireNonNull throw
        // NullPointerException before any ratio changes.
        CropSelectHandler cropSelectHandler = (CropSelectHandler) clickedAdapter.listener;
        Objects.requireNonNull(cropSelectHandler);
        // Only positions 0, 3 and 4 set outputWidth and outputHeight; the others keep the last
        // values, e.g. 3 then 1 leaves 360 wide by 640 high.
        switch (itemId) {
            case 0:
                cropSelectHandler.fragment.cropView.setCropRatio(1.0f, 1.0f);
                cropSelectHandler.fragment.outputWidth = 640;
                cropSelectHandler.fragment.outputHeight = 640;
                // layoutCropView follows every setCropRatio call so the crop frame is laid out
                // again for the new ratio.
                cropSelectHandler.fragment.cropView.layoutCropView();
                break;
            case 1:
                cropSelectHandler.fragment.cropView.setCropRatio(2.0f, 3.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                break;
            case 2:
                cropSelectHandler.fragment.cropView.setCropRatio(3.0f, 2.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                break;
            case 3:
                cropSelectHandler.fragment.cropView.setCropRatio(3.0f, 4.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                cropSelectHandler.fragment.outputHeight = 640;
                cropSelectHandler.fragment.outputWidth = 360;
                break;
            case 4:
                cropSelectHandler.fragment.cropView.setCropRatio(4.0f, 3.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                cropSelectHandler.fragment.outputHeight = 360;
                cropSelectHandler.fragment.outputWidth = 640;
                break;
            case 5:
                cropSelectHandler.fragment.cropView.setCropRatio(4.0f, 5.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                break;
            case 6:
                cropSelectHandler.fragment.cropView.setCropRatio(5.0f, 4.0f);
                cropSelectHandler.fragment.cropView.layoutCropView();
                break;
            default:
                break;
        }
        // Rebinds every row, so the old selection loses its white title and the new one gains it.
        adapter.notifyDataSetChanged();
    }
}
