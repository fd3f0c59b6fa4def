/*
 * Lists font files from the app's fonts folder as RecyclerView rows, each drawing a sample label
 * in its own typeface, and applies a tapped font to the text sticker being edited. The typeface
 * list is built in the constructor, or reused from the application object when it was filled
 * earlier, and entry 0 is a null typeface for the system default. Binding tags each row with its
 * position. The click listener reads that tag back to pick the typeface, push it to the sticker,
 * and move the selection mark between the two affected rows.
 */
package app.sticker.text.style;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppStorage;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    public Context context;
    public FontSelectListener listener;
    public String label;
    /**
     * Position of the row that shows the selection mark; it starts on the default-font row.
     */
    public int selectedIndex = 0;
    /**
     * A value of -1 means keep the size from the row layout; any other value is applied only when
     * a view holder is created, so rows created earlier keep their size.
     */
    public float textSize = -1.0f;
    public List<Typeface> typefaces;

    public interface FontSelectListener {
    }

    public FontAdapter(Context context2) {
        this.context = context2;
        // A non-empty list cached by an earlier adapter is reused as is, so the folder is not
        // scanned again.
        this.typefaces = ThisApplication.getInstance().getTypefaces();
        // Loads the fonts folder once; index 0 stands for the default font.
        if (this.typefaces.size() == 0) {
            File file = new File(AppStorage.fontsDir);
            this.typefaces = new ArrayList();
            this.typefaces.add(0, null);
            if (file.exists() && file.isDirectory()) {
                // Each file that loads is inserted at index 1, right after the default entry, so
                // the final order is the reverse of listFiles order; a file that throws while
                // loading is skipped.
                for (File fontFile : file.listFiles()) {
                    if (!(fontFile == null || !fontFile.exists() || fontFile.isDirectory())) {
                        try {
                            Typeface createFromFile = Typeface.createFromFile(fontFile);
                            this.typefaces.add(1, createFromFile);
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                        }
                    }
                }
                // The list is cached only when the folder exists, so a missing folder makes the
                // next adapter rebuild it.
                ThisApplication.getInstance().typefaces = this.typefaces;
            }
        }
        // Every non-default row shows this same sample text, drawn in its own typeface.
        this.label = "VideoMaker";
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        return this.typefaces.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FontViewHolder fontViewHolder = (FontViewHolder) viewHolder;
        // The size check keeps a stale position from indexing past the list; selection and margins
        // are still applied.
        if (this.typefaces.size() > position) {
            if (position == 0) {
                fontViewHolder.fontNameView.setText("Default");
            } else {
                fontViewHolder.fontNameView.setText(this.label);
            }
            // Row 0 gets a null typeface, which TextView treats as the default font.
            fontViewHolder.fontNameView.setTypeface(this.typefaces.get(position));
            // FontItemClickListener reads this tag to find which typeface was tapped.
            fontViewHolder.fontNameView.setTag(Integer.valueOf(position));
            fontViewHolder.fontNameView.setOnClickListener(new FontItemClickListener());
        }
        if (this.selectedIndex == position) {
            fontViewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            fontViewHolder.selectedMark.setVisibility(View.GONE);
        }
        int recyclerV = DialogManager.dpToPx(this.context, 10.0f);
        int recy = recyclerV / 2;
        ViewGroup.MarginLayoutParams marginLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DialogManager.dpToPx(this.context, 50.0f));
        // Even positions get the full margin on the left and odd ones on the right; if 10 dp
        // converts to 20 px, position 0 gets 20,10,10,10 and position 1 gets 10,10,20,10.
        if ((position + 1) % 2 != 0) {
            marginLayoutParams.setMargins(recyclerV, recy, recy, recy);
        } else {
            marginLayoutParams.setMargins(recy, recy, recyclerV, recy);
        }
        fontViewHolder.itemView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with no parent drops the layout params from the item XML, which is why
        // onBindViewHolder sets the width, the 50 dp height and the margins itself.
        return new FontViewHolder(this, ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_font_list, null));
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView fontNameView;
        public View selectedMark;

        public FontViewHolder(FontAdapter fontAdapter, View view) {
            super(view);
            this.fontNameView = (TextView) view.findViewById(R.id.text_view);
            if (fontAdapter.textSize != -1.0f) {
                this.fontNameView.setTextSize(fontAdapter.textSize);
            }
            this.selectedMark = view.findViewById(R.id.mask_view);
        }
    }

    public class FontItemClickListener implements View.OnClickListener {
        public FontItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The listener is cast to FontItemAdapterListener to reach its container's sticker, so
            // any other listener type throws here; wrapText runs after the typeface is set.
            if (FontAdapter.this.listener != null) {
                ((FontItemAdapterListener) FontAdapter.this.listener).container.textSticker.setTextTypeface((Typeface) FontAdapter.this.typefaces.get(((Integer) view.getTag()).intValue()));
                ((FontItemAdapterListener) FontAdapter.this.listener).container.textSticker.wrapText();
                if (((FontItemAdapterListener) FontAdapter.this.listener).container.editListener != null) {
                    ((FontItemAdapterListener) FontAdapter.this.listener).container.editListener.onEditFinished();
                }
            }
            // Only the old and new rows are rebound; tapping the already selected row notifies the
            // same row twice.
            int od = FontAdapter.this.selectedIndex;
            FontAdapter.this.selectedIndex = ((Integer) view.getTag()).intValue();
            FontAdapter.this.notifyItemChanged(od);
            FontAdapter.this.notifyItemChanged(FontAdapter.this.selectedIndex);
        }
    }
}
