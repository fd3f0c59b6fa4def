/*
 * Shows the photos chosen on the selection screen in a three-column grid where they can be dragged
 * or deleted, with drag handling given to an ItemTouchHelper built from GravityTransition.
 * setupReorderList binds a new adapter directly to the static list held by PhotoSelectionActivity,
 * so deletions here change that shared list. onCreate builds the grid, calls setupReorderList, and
 * either hides the banner for subscribers or starts a banner load. onResume rebuilds the list only
 * when the shared list's size no longer matches. NavigateToEditCallback stores the shared list on
 * the application object and then opens VideoEditActivity.
 */
package com.jalsanex.video.maker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import app.ui.Prefs;
import app.beat.ui.GridSpacingDecoration;
import app.beat.ui.ImageGridAdapter;
import app.listener.GravityTransition;
import app.video.listeners.CreateVideoClickListener;
import app.video.listeners.ImageReorderFinishListener;
import app.photo.gallery.PhotoItem;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.adutil.SetAdData;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;

import java.util.List;
import app.ui.dialog.DialogManager;

public class ImageReorderActivity extends AppCompatActivity {
    public ImageGridAdapter adapter;
    public RelativeLayout addButtonContainer;
    public LinearLayout bannerContainer;

    public RecyclerView recyclerView;

    public ItemTouchHelper itemTouchHelper;
    public ImageView backButton;
    /**
     * Same list object as PhotoSelectionActivity.selectedPhotos, not a copy, so a removal made
     * here is seen there too.
     */
    public List<PhotoItem> selectedPhotos;
    public static final int defaultPosition = 0;
    public ShimmerFrameLayout shimmerContainer;
    /**
     * True from onCreate until the first onResume, so the resume that follows creation does not
     * rebuild the list onCreate just built.
     */
    public boolean skipReload = true;

    /**
     * Also called from onResume; each call creates a fresh adapter over the current shared list
     * and replaces the touch helper.
     */
    public final void setupReorderList() {
        List<PhotoItem> list = PhotoSelectionActivity.selectedPhotos;
        this.selectedPhotos = list;
        this.adapter = new ImageGridAdapter(this, list);
        this.recyclerView.setAdapter(this.adapter);
        ImageGridAdapter imageGridAdapter = this.adapter;
        // The adapter reports a drag start through this listener, which reads itemTouchHelper only
        // when the drag begins, so it uses the helper created at the end of this method.
        imageGridAdapter.dragStartListener = new ImageGridAdapter.DragStartListener() {
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        };
        imageGridAdapter.itemClickListener = new ImageGridAdapter.ItemClickListener() {

            public void onItemClick(View view, PhotoItem photoItem, int position) {
                // Clicks are ignored while items are selected
                if (ImageReorderActivity.this.adapter.selectedItems.size() > 0) {
                    return;
                }
                if (view.getId() == R.id.delete_photo) {
                    // At least one photo must remain: with two photos one can be deleted, and
                    // further deletes on the remaining one show the toast instead.
                    if (selectedPhotos.size() > 1) {
                        selectedPhotos.remove(photoItem);
                        // Removal is by object, so no position is known and the whole grid is
                        // refreshed.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ImageReorderActivity.this, "Cannot delete Photo, At least one Photo must present.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // The previous helper is detached before a new one is made, so a rebuilt list never has
        // two helpers attached to the same RecyclerView.
        if (this.itemTouchHelper != null) {
            this.itemTouchHelper.attachToRecyclerView(null);
        }
        this.itemTouchHelper = new ItemTouchHelper(new GravityTransition(imageGridAdapter, true));
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_reorder);
        this.recyclerView = findViewById(R.id.rv_selectedimages);
        this.backButton = findViewById(R.id.iv_back);
        this.addButtonContainer = findViewById(R.id.ry_add_btn_container);
        this.skipReload = true;
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.recyclerView.setItemAnimator(null);
        // 8dp is converted to pixels and applied across 3 columns, matching the span count of the
        // layout manager above.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(3, DialogManager.dpToPx(this, 8), true));
        setupReorderList();
        this.bannerContainer = findViewById(R.id.banner_container_image_reorder);
        this.shimmerContainer = findViewById(R.id.shimmer_container_50);
        this.shimmerContainer.startShimmer();

        if (Prefs.getBoolean("is_subscribed", false)) {
            shimmerContainer.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            shimmerContainer.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);

            AdManager.loadBanner(
                    this,
                    bannerContainer,
                    shimmerContainer,
                    SetAdData.BANNER_ID_1,
                    SetAdData.BANNER_ID_2,
                    SetAdData.BANNER_ID_3,
                    SetAdData.SHOW_BANNER_IMAGEREOREDERACTIVITY,
                    AdSize.BANNER,
                    null
            );
        }

        backButton.setOnClickListener(new ImageReorderFinishListener(this));
        addButtonContainer.setOnClickListener(new CreateVideoClickListener(this));
    }
    @Override
    public void onResume() {
        super.onResume();

        // A subscription taken out while this screen was hidden hides the banner on return.
        if (Prefs.getBoolean("is_subscribed", false)) {
            bannerContainer.setVisibility(View.GONE);

        }

        // Rebuild the list only when the selection changed while this screen was hidden
        if (skipReload) {
            skipReload = false;
        } else if (selectedPhotos != null && PhotoSelectionActivity.selectedPhotos != null) {
            // Because selectedPhotos is normally the same object as the shared list, the sizes
            // differ only after the shared field was pointed at a new list of another length, e.g.
            // 4 shown against 6 newly selected.
            if (selectedPhotos.size() != PhotoSelectionActivity.selectedPhotos.size()) {
                setupReorderList();
            }
        }
    }

    /**
     * Runs when an interstitial closes: non-subscribers get the next interstitial queued, then the
     * editor opens with the shared photo list.
     */
    public class NavigateToEditCallback implements AdManager.InterstitialCloseCallback {

        @Override
        public void onClose() {
            if (!Prefs.getBoolean("is_subscribed", false)) {
                AdManager.loadInterstitial(
                        ImageReorderActivity.this,
                        SetAdData.INTERSTITIAL_ID_1,
                        SetAdData.INTERSTITIAL_ID_2,
                        SetAdData.INTERSTITIAL_ID_3,
                        SetAdData.INTERSTITIAL_TIMER
                );
            }

            ThisApplication.getInstance().setSelectedItems(PhotoSelectionActivity.selectedPhotos);
            startActivity(new Intent(ImageReorderActivity.this, VideoEditActivity.class));
        }
    }
}
