/*
 * Builds the sticker picker from bundled assets before its views exist: each category folder is
 * listed, its images sorted and copied once to files named by folder and index, and the resulting
 * paths fill two parallel lists. One list drives the horizontal tab row, the other the pager,
 * which gives each page a four-column grid of that category's images. Tapping an image ends the
 * activity with its file path as the result. The sort of the category tabs is chosen by the
 * intent's IS_SORT_TAB flag.
 */
package com.jalsanex.video.maker.sticker2.libsticker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.sticker2.model.ListSticker;

import app.beat.ui.StickerAdapter;
import app.ui.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The sticker picker: category tabs over a pager of image grids. The images ship in the assets'
 * stickers/ folder, one folder per category, and are copied to AppStorage's sticker folders on
 * first use. A tapped image's path is returned under BUNDLE_KEY_STICKER_PATH.
 */
public class StickerActivityLibSticker extends AppCompatActivity {
    /**
     * Root asset folder; each subfolder below it is one category.
     */
    public static final String ASSET_FOLDER = "stickers";

    public ViewPager pager;
    public RecyclerView tabList;
    public StickerAdapter tabAdapter;
    /**
     * categories and images grow together and only for folders with at least one copied image, so
     * index i is both tab i and page i.
     */
    public List<ListSticker> categories = new ArrayList<>();
    public List<List<String>> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_lib);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs before the adapters are built because PagesAdapter and StickerAdapter read the
        // lists it fills; the copying runs here on the main thread during onCreate.
        loadStickers(getIntent().getBooleanExtra("IS_SORT_TAB", false));

        pager = findViewById(R.id.sticker_pager);
        pager.setAdapter(new PagesAdapter());
        tabList = findViewById(R.id.sticker_tabs);
        tabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new StickerAdapter(this, categories, pager);
        tabList.setAdapter(tabAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every tab is rebound on each page change, so whatever the tabs draw from the
                // pager follows the page shown.
                tabAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills categories and images from the bundled folders, copying each image to
     * AppStorage.stickerImagePattern when it is not there yet.
     */
    public void loadStickers(boolean sortTabs) {
        try {
            // A listing may name the files under each folder too; their first part is the folder.
            Set<String> folders = new LinkedHashSet<>();
            for (String entry : getAssets().list(ASSET_FOLDER)) {
                // The first path part is the folder name; the LinkedHashSet drops repeats and
                // keeps the order of the listing.
                folders.add(entry.split("/")[0]);
            }
            if (sortTabs) {
                // TreeSet orders by String's natural order, which is case-sensitive: "Zoo" sorts
                // before "animals".
                folders = new TreeSet<>(folders);
            }
            for (String folder : folders) {
                String[] files = getAssets().list(ASSET_FOLDER + "/" + folder);
                // Sorting fixes which asset gets which index, and the copy's name uses that index
                // rather than the asset's name: files b.png and a.png in folder emoji become index
                // 0 for a.png and 1 for b.png.
                Arrays.sort(files);
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    File target = new File(String.format(Locale.US, AppStorage.stickerImagePattern, folder, i));
                    // An existing file is used as it is, whatever asset now sorts to that index,
                    // so copying happens only when the file is absent.
                    if (!target.exists()) {
                        target.getParentFile().mkdirs();
                        try (InputStream in = getAssets().open(ASSET_FOLDER + "/" + folder + "/" + files[i]);
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            // read returns -1 at the end of the asset, which ends the loop.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } catch (IOException e) {
                            // The partial file is removed so the next load copies it again instead
                            // of finding it present; continue leaves its path out, so the page
                            // shows fewer images than the folder holds.
                            target.delete();
                            e.printStackTrace();
                            continue;
                        }
                    }
                    paths.add(target.getPath());
                }
                // A folder with no copied images gets neither a tab nor a page.
                if (!paths.isEmpty()) {
                    // The category's first image doubles as its tab icon.
                    categories.add(new ListSticker(folder, paths.get(0)));
                    images.add(paths);
                }
            }
        } catch (IOException e) {
            // A listing failure stops the load; categories added before it keep their tabs and
            // pages.
            e.printStackTrace();
        }
    }

    public void returnSticker(String path) {
        Intent data = new Intent();
        // The caller reads the chosen file path from this extra.
        data.putExtra("BUNDLE_KEY_STICKER_PATH", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One page per category, each a grid of its images.
     */
    public class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its grid view, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView grid = new RecyclerView(StickerActivityLibSticker.this);
            grid.setLayoutManager(new GridLayoutManager(StickerActivityLibSticker.this, 4));
            grid.setAdapter(new ImagesAdapter(images.get(position)));
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The grid is dropped; returning to the page builds a fresh one.
            container.removeView((View) object);
        }
    }

    public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<String> paths;

        public ImagesAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_image, parent, false);
            // ViewHolder is abstract, hence the empty subclass; onBindViewHolder casts itemView to
            // ImageView, so item_sticker_image must have an ImageView as its root.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Glide.with(StickerActivityLibSticker.this).load(new File(paths.get(position)))
                    .into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound position is captured here; the paths list is never changed after
                    // loading, so it still names the tapped image.
                    returnSticker(paths.get(position));
                }
            });
        }
    }
}
