/*
 * Shared base fragment for the editing tools of EditPhotoActivity. onCreateView inflates a common
 * layout (top bar, preview, options holder, bottom bar with cancel and done), sends clicks to this
 * fragment and slides the bottom bar in. Cancel, from the button or the back key, asks the
 * activity to animate this fragment out. Done blocks activity touch and runs ApplyEditsTask on a
 * new thread. With overlayEnabled the preview stacks renderedBitmap over cachedBitmap, and
 * refreshPreview re-renders sourceBitmap on an AsyncTask through transformBitmap and the
 * activity's applyToolsFrom. Subclasses set mode and may override transformBitmap, captureCropRect
 * and onClick.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ui.ConsumeTouchListener;
import app.ui.TopBar;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoEditing.EditPhotoActivity;
import com.jalsanex.video.maker.R;
import app.util.AppUtils;

public class EditPhotoFragment extends Fragment
        implements View.OnClickListener
{
    /**
     * Gives the top bar its title and tells applyToolsFrom which tool is rendering.
     */
    public EditPhotoActivity.EditTool mode;
    /**
     * host and activity are set to the same object in onCreateView; until then host is null, and
     * cancelEdit and confirmEdit do nothing.
     */
    public EditHost host;
    public EditListener listener = null;
    /**
     * Null until the capture posted from onViewCreated runs after layout.
     */
    public Rect cropRect = null;

    public EditPhotoActivity activity;

    public TopBar topBar;
    public ConstraintLayout previewHolder;
    public FrameLayout preview, optionsHolder, bottomBarHolder;
    public LinearLayout bottomBar;
    public TextView doneButton, cancelButton;

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public boolean overlayEnabled = false;
    /**
     * refreshPreview does nothing while this is false.
     */
    public boolean needsRender = false;
    public Bitmap cachedBitmap = null;
    public Bitmap sourceBitmap = null;
    /**
     * Written on the render task's background thread and shown on the main thread by showBitmap.
     */
    public Bitmap renderedBitmap = null;
    public ImageView overlayView = null;
    public ImageView previewImage = null;

    public RenderBitmapTask renderTask;

    /**
     * Makes the activity's done button visible again before animating this tool away.
     */
    public void cancelEdit() {
        if (host != null) {
            EditPhotoActivity editActivity = (EditPhotoActivity) host;
            editActivity.doneButton.setVisibility(
                    View.VISIBLE
            );
            editActivity.animateToolFragment(
                    false,
                    (EditPhotoFragment) this
            );
        }
    }

    /**
     * touchEnabled is turned off on the activity before the worker thread starts, so the flag is
     * already off while ApplyEditsTask runs.
     */
    public void confirmEdit() {
        if (host != null) {
            EditPhotoActivity editActivity = (EditPhotoActivity) host;
            editActivity.touchEnabled = false;
            new Thread(new ApplyEditsTask(
                editActivity,
                (EditPhotoFragment) this
            )).start();
        }
    }

    /**
     * Posting runs the capture after the preview is laid out, so the screen rect reflects its
     * placed size; the listener is then told it is ready.
     */
    public void captureCropRect() {
        preview.post(new Runnable() {
            @Override
            public void run()
            {
                cropRect = AppUtils.getViewScreenRect(preview);

                if (listener != null) {
                    listener.onLayoutReady();
                }
            }
        });
    }

    /**
     * Identity by default; subclasses may return a new bitmap, which RenderBitmapTask recycles
     * after use.
     */
    public Bitmap transformBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Needs both the image view (overlay mode only) and a rendered bitmap; otherwise the previous
     * image stays.
     */
    public void showBitmap() {
        if (previewImage != null) {
            if (renderedBitmap != null) {
                previewImage.setImageBitmap(renderedBitmap);
            }
        }
    }

    /**
     * Shows the latest finished render at once, then replaces any running task. cancel(false)
     * doesn't interrupt doInBackground, but the cancelled task skips its onPostExecute. A fresh
     * task is created each time because an AsyncTask can execute only once.
     */
    public void refreshPreview() {
        if (needsRender) {
            showBitmap();

            if (renderTask != null) {
                renderTask.cancel(false);
            }

            renderTask = new RenderBitmapTask();
            renderTask.execute();
        }
    }

    @Override
    public void onClick(View view) {
        // The top bar's back and next buttons also send clicks here, but only cancel and done have
        // cases.
        switch (view.getId()) {
            case R.id.cancel_button: {
                cancelEdit();
                break;
            }
            case R.id.done_button: {
                confirmEdit();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The fragment must be hosted by EditPhotoActivity, or this cast throws.
        host = activity = (EditPhotoActivity)
                getContext();

        View rootView = inflater.inflate(
                R.layout.fragment_base_edit_photo,
                container,
                false
        );

        topBar = new TopBar((ViewGroup)
                rootView.findViewById(R.id.top_bar)
        );

        topBar.titleText.setText(mode != null
                ? mode.label
                : "Edit");

        topBar.backButton.setVisibility(
                View.GONE
        );
        topBar.backButton.setOnClickListener(
                this
        );

        topBar.nextButton.setOnClickListener(
                this
        );

        previewHolder = (ConstraintLayout)
                rootView.findViewById(
                    R.id.preview_holder
                );

        preview = (FrameLayout)
                rootView.findViewById(
                    R.id.preview
                );

        optionsHolder = (FrameLayout)
                rootView.findViewById(
                    R.id.options_holder
                );

        bottomBarHolder = (FrameLayout)
                rootView.findViewById(
                    R.id.bottom_bar_holder
                );

        bottomBar = (LinearLayout)
                rootView.findViewById(
                    R.id.bottom_bar
                );

        cancelButton = (TextView)
                rootView.findViewById(
                    R.id.cancel_button
                );

        doneButton = (TextView)
                rootView.findViewById(
                    R.id.done_button
                );

        cancelButton.setOnTouchListener(
                new ConsumeTouchListener()
        );
        doneButton.setOnTouchListener(
                new ConsumeTouchListener()
        );

        cancelButton.setOnClickListener(
                this
        );
        doneButton.setOnClickListener(
                this
        );

        // previewImage is added after overlayView, so it is drawn on top of it.
        if (overlayEnabled) {
            previewImage = new ImageView(activity);
            overlayView = new ImageView(activity);

            preview.addView(overlayView);
            preview.addView(previewImage);

            preview.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // While a finger is down, previewImage is hidden so cachedBitmap underneath
                    // shows; returning true keeps later events of the gesture coming here.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        previewImage.setVisibility(View.INVISIBLE);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        previewImage.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
            });

            if (overlayView != null) {
                if (cachedBitmap != null) {
                    overlayView.setImageBitmap(cachedBitmap);
                }
            }

            showBitmap();
        }

        // Hidden until a posted run after layout, when its height is known; it is then placed one
        // bar-height down and slides to y 0 over 300 ms.
        bottomBar.setAlpha(0.0f);
        rootView.post(new Runnable() {
            @Override
            public void run()
            {
                bottomBar.setY(bottomBar.getHeight());

                bottomBar.setAlpha(1.0f);
                bottomBar.animate()
                        .y(0.0f)
                        .setDuration(300)
                        .start();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a pending render from updating the preview after the fragment is gone.
        if (renderTask != null) {
            renderTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(
                view,
                savedInstanceState
        );

        // The view must hold focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(
                true
        );
        getView().requestFocus();

        getView().setOnKeyListener(
                new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view,
                                 int keyCode,
                                 KeyEvent event)
            {
                // Acting only on ACTION_UP cancels once per press, not on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP)
                {
                    EditPhotoFragment.this.
                            cancelEdit();

                    return true;
                }

                return false;
            }
        });

        // Runs last, after the view is set up; subclasses override captureCropRect.
        captureCropRect();
    }

    public interface EditHost {

    }

    public interface EditListener {
        void onLayoutReady();
    }

    /**
     * Only refreshPreview creates it, through the private constructor.
     */
    public class RenderBitmapTask extends AsyncTask<String, String, String> {

        private RenderBitmapTask() {
        }

        @Override
        protected String doInBackground(String... args) {
            // Cancellation is checked once, before rendering starts.
            if (isCancelled()) {
                return "executed";
            }

            try {
                if (sourceBitmap != null &&
                        activity != null)
                {
                    Bitmap preview = transformBitmap(
                            sourceBitmap
                    );

                    renderedBitmap = activity.applyToolsFrom(
                            preview,
                            mode
                    );

                    // The intermediate from transformBitmap is recycled unless it is the source or
                    // the result; with the default identity transform it is the source, so nothing
                    // is recycled.
                    if (preview != sourceBitmap &&
                            preview != renderedBitmap)
                    {
                        preview.recycle();
                    }
                }
            } catch (Exception e) {
                // On failure renderedBitmap keeps its previous value, which onPostExecute shows.
                e.printStackTrace();
            }

            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // A task replaced by refreshPreview or cancelled in onDestroy leaves the preview
            // alone.
            if (isCancelled()) {
                return;
            }

            try {
                showBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
