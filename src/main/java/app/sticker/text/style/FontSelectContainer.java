/*
 * A font picker panel that shows the application's typefaces in a two-column grid and highlights,
 * through FontAdapter, the typeface used by the current text sticker. The constructor builds the
 * adapter and links its FontItemAdapterListener back to this container, so setTextSticker, which
 * moves the highlight, must run after construction. The edit listener is only stored here.
 */
package app.sticker.text.style;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import app.sticker.text.TextSticker;

public class FontSelectContainer extends FrameLayout {
    public RecyclerView recyclerView;

    public FontAdapter fontAdapter;

    public TextEditContainer.TextEditListener editListener;

    public TextSticker textSticker;

    public class FontSelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    public void setBaseTextEditListener(TextEditContainer.TextEditListener textEditListener) {
        this.editListener = textEditListener;
    }

    /**
     * sticker must be non-null. Typefaces are matched by reference against the app's list,
     * and on a match both the old and new rows are redrawn. With no match, the previous selection
     * stays.
     */
    public void setTextSticker(TextSticker sticker) {
        this.textSticker = sticker;
        int index = 0;
        // The loop does not stop at a match, so if the same Typeface instance appears twice the
        // last index wins. Example: a previous index of 0 and a match at 3 redraw rows 0 and 3.
        for (Typeface typeface : ThisApplication.getInstance().getTypefaces()) {
            if (sticker.typeface == typeface) {
                FontAdapter adapter = this.fontAdapter;
                int previousIndex = adapter.selectedIndex;
                adapter.selectedIndex = index;
                adapter.notifyItemChanged(previousIndex);
                adapter.notifyItemChanged(adapter.selectedIndex);
            }
            index++;
        }
    }

    public FontSelectContainer(Context context) {
        super(context);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_container_font_color, this, true);
        // Setting a click listener makes the panel clickable, so taps on its empty space stop here
        // and do not reach the views underneath.
        setOnClickListener(new FontSelectClickListener());

        this.recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fontAdapter = new FontAdapter(getContext());
        recyclerView.setAdapter(fontAdapter);
        // The listener is attached after the adapter is in place, and it holds this container so
        // adapter callbacks can reach the panel.
        fontAdapter.listener = new FontItemAdapterListener(this);
    }
}
