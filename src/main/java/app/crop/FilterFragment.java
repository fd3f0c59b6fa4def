/*
 * Filter tool panel of the photo editor: it lists filters horizontally, keeps the chosen type,
 * sub-type, intensity and list position as strings in values, and renders previews through
 * applyFilter. Selecting a filter whose type is not zero fades in an intensity seek bar. While
 * that bar is shown, cancel and confirm only close the bar: cancel restores the intensity stored
 * for the current position, and confirm stores the current one in the activity's filterMap. Touch
 * on the activity is disabled during both fades and re-enabled when they end.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import app.editor.feature.FeatureAdapter;
import app.editor.tool.ToolType;
import app.editor.tool.TransitionCatalog;
import app.filter.FilterProcessor;
import app.util.AppUtils;

public class FilterFragment extends EditPhotoFragment
        implements FeatureAdapter.SelectionListener, SeekBar.OnSeekBarChangeListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Each constant's ordinal indexes values. TYPE and SUB_TYPE both default to "5", and
     * applyFilter treats that pair as no filter.
     */
    public enum FilterParam {
        TYPE(Integer.toString(5)), //0
        SUB_TYPE(Integer.toString(5)),//1
        INTENSITY(Float.toString(1f)), // 2
        POSITION(Integer.toString(DEFAULT_VALUE)); //3
        public final String defaultValue;
        FilterParam(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public ThisApplication app;
    public RecyclerView recyclerView;
    public FeatureAdapter adapter;

    public boolean intensityShown = false;
    /**
     * Indexed by FilterParam ordinal and null until set; applyFilter and setupAdapter parse these
     * entries, so they must be filled first.
     */
    public String[] values = new String[FilterParam.values().length];

    /**
     * Set once the adapter exists, so repeated setupAdapter calls build it only once.
     */
    public boolean adapterCreated = false;

    public FilterFragment() {
        mode = EditPhotoActivity.EditTool.FILTER;
        overlayEnabled = true;
        needsRender = true;
    }

    /**
     * Returns null for a null original. It returns the original itself when both type and sub-type
     * equal their defaults, the processed bitmap when intensity is exactly 1.0, and otherwise a
     * blend of original and processed weighted by intensity.
     */
    public static Bitmap applyFilter(Bitmap original, Context context, String[] values) {
        Bitmap bitmap = null;
        if (original != null) {
            int filterType = Integer.valueOf(values[FilterParam.TYPE.ordinal()]);
            int filterSubType = Integer.valueOf(values[FilterParam.SUB_TYPE.ordinal()]);
            if (filterType == Integer.valueOf(FilterParam.TYPE.defaultValue)
                    && filterSubType == Integer.valueOf(FilterParam.SUB_TYPE.defaultValue)) {
                return original;
            }
            FilterProcessor processor = new FilterProcessor(context);
            bitmap = processor.applyFilter(filterType, filterSubType, original);
            // A new processor is created for each call and released right after a single use.
            processor.release();
            float intensity = Float.valueOf(values[FilterParam.INTENSITY.ordinal()]);
            if (intensity == Float.valueOf(FilterParam.INTENSITY.defaultValue)) {
                return bitmap;
            } else {
                Bitmap out = AppUtils.blendBitmaps(original, bitmap, null, intensity);
                // The intermediate bitmap is recycled only when it is neither the returned blend
                // nor the caller's original, so both of those stay usable.
                if (bitmap != out) {
                    if (bitmap != original) {
                        bitmap.recycle();
                    }
                }
                return out;
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        app = (ThisApplication) getContext().getApplicationContext();
        topBar.nextButton.setVisibility(View.GONE);
        getLayoutInflater()
                .inflate(R.layout.fragment_edit_filter_options_view, optionsHolder);
        recyclerView = optionsHolder.findViewById(R.id.filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        setupAdapter();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setupAdapter() {
        // The adapter needs the source bitmap for thumbnails as well as the recycler view, so it
        // is built only once both exist.
        if(sourceBitmap != null && !adapterCreated && recyclerView != null) {
            adapterCreated = true;
            adapter = new FeatureAdapter(recyclerView,
                    ToolType.FILTER, app.getFeatureGroup(ToolType.FILTER));
            // Filter thumbnails in the list use a 150x150 scaled copy of the source bitmap.
            adapter.filterIcon = Bitmap.createScaledBitmap(sourceBitmap, 150, 150, true);
            adapter.selectedFilter = R.drawable.ic_adjustment;
            adapter.listener = this;
            recyclerView.setAdapter(adapter);
            // POSITION must hold an integer string here, or parseInt throws NumberFormatException.
            adapter.scrollToSelection(Integer.parseInt(values[FilterParam.POSITION.ordinal()]), DEFAULT_VALUE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is still null if setupAdapter has not yet found a source bitmap.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFeatureSelected(ToolType toolType, int filterType, int filterSubType, boolean fromUser) {
        setParam(FilterParam.TYPE, Integer.toString(filterType));
        setParam(FilterParam.SUB_TYPE, Integer.toString(filterSubType));
        refreshPreview();
        if (filterType == 0) {
            hideIntensityController();
        } else {
            SeekBar seekBar = optionsHolder.findViewById(R.id.filter_intensity_controller_seek_bar);
            // Converts the stored 0–1 intensity into seek-bar steps through mapRange, rounded to
            // the nearest int.
            int intensity = Math.round(AppUtils.mapRange(Float.parseFloat(getParam(FilterParam.INTENSITY)), 0f, 1f, 0f, seekBar.getMax()));
            // The listener is detached so that setProgress does not fire onProgressChanged, which
            // would trigger an extra preview refresh.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(intensity);
            seekBar.setOnSeekBarChangeListener(this);
            updateIntensityLabel();
            // Touch stays disabled until the 150 ms fade-in ends and ClearBusyRunnable re-enables
            // it.
            activity.touchEnabled = false;
            intensityShown = true;

            View intensityView = optionsHolder.findViewById(R.id.filter_intensity_controller_view);
            intensityView.setAlpha(0);
            intensityView.setVisibility(View.VISIBLE);
            intensityView.animate().alpha(1).setDuration(150)
                    .withEndAction(new ClearBusyRunnable(this))
                    .start();
        }
    }

    @Override
    public void onSubItemClicked(FeatureAdapter featureAdapter, ToolType toolType,
                                 TransitionCatalog group, int groupPos, int subPos) {
        // Loads the intensity stored for this group position, or the default "1.0", before
        // recording the position itself.
        setParam(FilterParam.INTENSITY, getStoredValue(Integer.toString(groupPos)));
        setParam(FilterParam.POSITION, Integer.toString(groupPos));
        adapter.selectItem(groupPos, subPos);
    }

    @Override
    public Bitmap transformBitmap(Bitmap original) {
        Bitmap out = applyFilter(original, activity, values);
        return out;
    }

    @Override
    public void cancelEdit() {
        if (intensityShown) {
            // Reverts intensity to the value stored for the current position and closes only the
            // bar, leaving the tool open.
            setParam(FilterParam.INTENSITY, getStoredValue(getParam(FilterParam.POSITION)));
            refreshPreview();
            hideIntensityController();
        } else {
            super.cancelEdit();
        }
    }
    
    @Override
    public void confirmEdit() {
        if (intensityShown) {
            // Stores the intensity keyed by list position, so selecting that entry again restores
            // it through getStoredValue.
            activity.filterMap.put(getParam(FilterParam.POSITION), getParam(FilterParam.INTENSITY));
            hideIntensityController();
        } else {
            super.confirmEdit();
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    public final String getStoredValue(String position) {
        return activity.filterMap.containsKey(position)
                ? activity.filterMap.get(position)
                : FilterParam.INTENSITY.defaultValue;
    }

    public final String getParam(FilterParam key) {
        return values[key.ordinal()];
    }

    public final void hideIntensityController() {
        // Touch is blocked for the 150 ms fade-out and re-enabled in the end action, after the
        // view becomes invisible.
        activity.touchEnabled = false;
        intensityShown = false;
        optionsHolder.findViewById(R.id.filter_recycler_view).setVisibility(View.VISIBLE);
        final View intensityView = optionsHolder
                .findViewById(R.id.filter_intensity_controller_view);
        intensityView.setAlpha(1);
        intensityView.animate().alpha(0).setDuration(150)
                .withEndAction(new Runnable() {
            @Override
            public void run() {
                intensityView.setVisibility(View.INVISIBLE);
                activity.touchEnabled = true;
            }
        }).start();
    }

    public final void updateIntensityLabel() {
        final SeekBar seekBar = optionsHolder.findViewById(R.id.filter_intensity_controller_seek_bar);
        final TextView intensityText = optionsHolder.findViewById(R.id.filter_intensity_text);
        // The label shows progress as a 0–100 value, truncated to an int by the cast.
        intensityText.setText(new StringBuilder("")
                .append((int) AppUtils.mapRange(seekBar.getProgress(), 0f,
                        seekBar.getMax(), 0f, 100f))
                .toString());

        // Center the label above the seek bar thumb
        intensityText.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that widths are read after layout. For example, a width of 500,
                // paddings of 25 each, a max of 100 and progress 40 give (450 / 100) * 40 = 180;
                // the bar's screen x and left padding are then added.
                float x = ((seekBar.getWidth() - seekBar.getPaddingLeft()
                        - seekBar.getPaddingRight()) / (float) seekBar.getMax())
                        * seekBar.getProgress();

                int[] loc = new int[2];
                seekBar.getLocationOnScreen(loc);
                x += loc[0] + seekBar.getPaddingLeft();
                intensityText.setX(x - intensityText.getWidth() / 2f);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateIntensityLabel();
        // Stores intensity as a fraction of max; for example, progress 30 on a max of 100 stores
        // "0.3".
        setParam(FilterParam.INTENSITY, Float.toString((progress / (float) seekBar.getMax())));
        refreshPreview();
    }

    public final void setParam(FilterParam key, String value) {
        values[key.ordinal()] = value;
    }
}
