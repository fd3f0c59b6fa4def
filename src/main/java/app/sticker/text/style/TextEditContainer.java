/*
 * Editing surface for a text sticker, made of a button strip in a PartOperateView and a content
 * area that shows at most one settings panel at a time. Each option button calls a show method
 * that toggles its panel: hideView closes the panel if it is already the one in currentView;
 * otherwise the panel is created on first use, given the current sticker and listener, and swapped
 * into contentLayout, with an animation only when nothing was open. applySticker must run before
 * any panel opens, because the background and font panels dereference the sticker. Every listener
 * call goes through a wrapper that also sets needsRefresh.
 */
package app.sticker.text.style;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.mymovie.widgets.PartOperateView;

import app.crop.overlay.OverlayBase;
import app.crop.overlay.ResizableCropOverlay;
import app.sticker.text.TextSticker;

public class TextEditContainer extends FrameLayout {
    public static final String TAG = TextEditContainer.class.getSimpleName();

    /**
     * Built on the constructing thread's Looper and used only to post TextAnimRunnable with a
     * delay.
     */
    public Handler handler = new Handler();
    public TextEditListener editListener;

    /**
     * The panel now in contentLayout, or null; hideView compares the instance against it to choose
     * between closing and switching.
     */
    public View currentView;
    public FrameLayout contentLayout;
    public TextSticker textSticker;
    public PartOperateView partOperateView;

    /**
     * Panels are created lazily on their first show and then reused, so their views persist while
     * hidden.
     */
    public FontSelectContainer fontListView;
    public SpacingPanel spacingPanel;
    public TextShadowPanel shadowPanel;
    public TextBgEditView bgEditView;
    public TextStylePanel stylePanel;

    /**
     * Set to true by TextEditListenerWrapper after every onEditFinished.
     */
    public boolean needsRefresh;
    /**
     * Kept so applySticker can open the style panel by simulating a click on it.
     */
    public View colorButton;

    public TextEditContainer(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_container_edit_base, this, true);

        // Content area that holds the one visible panel; each show and hide empties it first.
        this.contentLayout = findViewById(R.id.content_fl);
        this.partOperateView = findViewById(R.id.part_operate);

        // The listeners map the buttons as follows: color opens showStylePanel, shadow opens
        // showShadowPanel, background opens showBgEditView, spacing opens showSpacingPanel,
        // and font opens showFontListView.
        this.partOperateView.createButton(R.drawable.btn_input_selector, R.string.et_input, new TextInputClickListener());
        this.colorButton = this.partOperateView.addOptionView(R.drawable.btn_text_color_selector, R.string.text_color, new ColorButtonClickListener());
        this.partOperateView.addOptionView(R.drawable.btn_text_shadow_selector, R.string.text_shadow, new ShadowButtonClickListener());
        this.partOperateView.addOptionView(R.drawable.btn_text_bg_selector, R.string.text_bg, new BgButtonClickListener());
        this.partOperateView.addOptionView(R.drawable.btn_text_spacing_selector, R.string.text_spacing, new SpacingButtonClickListener());
        this.partOperateView.addOptionView(R.drawable.btn_text_font_selector, R.string.text_font, new FontButtonClickListener());
    }

    /**
     * Animates only on large screens; if the animation resource cannot be found, the view is set
     * GONE instead.
     */
    private void setHideAnimToView(View view) {
        if (view != null && ThisApplication.isLargeScreen) {
            try {
                Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.transition_down);
                view.clearAnimation();
                view.setAnimation(loadAnimation);
            } catch (Resources.NotFoundException e) {
                Log.getStackTraceString(e);
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Only on large screens; the view is made visible before the animation is attached so that it
     * animates in.
     */
    private void setShowAnimToView(View view) {
        if (view != null && ThisApplication.isLargeScreen) {
            Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.transition_up);
            view.clearAnimation();
            view.setVisibility(VISIBLE);
            view.setAnimation(loadAnimation);
        }
    }

    // Closes the given panel if it is the one shown; otherwise pauses the video and returns false
    public final boolean hideView(View view) {
        // Closing requires the same instance as currentView; a null currentView, which includes
        // hideView(null), counts as not shown and takes the pause branch.
        if (this.currentView == null || this.currentView != view) {
            TextEditListener listener = this.editListener;
            if (listener == null) {
                return false;
            }
            listener.onVideoPause();
            return false;
        } else {
            setHideAnimToView(this.currentView);
            this.contentLayout.removeAllViews();
            this.currentView = null;
            TextSticker sticker = this.textSticker;
            if (sticker != null) {
                OverlayBase overlayBase = sticker.overlay;
                // setEditable(false) is called here only for a ResizableCropOverlay with
                // resizeEnabled, while updateAnimState uses the opposite test.
                boolean resizeEnabled = overlayBase instanceof ResizableCropOverlay ? ((ResizableCropOverlay) overlayBase).resizeEnabled : false;
                if (resizeEnabled) {
                    sticker.setEditable(false);
                }
            }
            TextEditListener listener = this.editListener;
            if (listener != null) {
                listener.onPanelVisibilityChanged(true);
                this.editListener.onEditFinished();
            }
            return true;
        }
    }

    /**
     * Toggle: if the background panel is open, this closes it. Otherwise hideView pauses the
     * video, and the panel is created if needed, loaded with the sticker and listener, and
     * replaces whatever was open. animateIn is decided before hideView runs, so switching from
     * another panel skips the show animation.
     */
    public void showBgEditView() {
        boolean animateIn = true;
        if (this.currentView != null) {
            animateIn = false;
        }
        if (!hideView(this.bgEditView)) {
            if (this.bgEditView == null) {
                this.bgEditView = new TextBgEditView(getContext());
            }
            this.currentView = this.bgEditView;
            // textSticker must be non-null here, because TextBgEditView.setTextSticker reads its
            // fields.
            this.bgEditView.setTextSticker(this.textSticker);
            this.bgEditView.setBaseTextEditListener(this.editListener);
            this.contentLayout.removeAllViews();
            if (animateIn) {
                setShowAnimToView(this.currentView);
            }
            this.contentLayout.addView(this.bgEditView);
            updateAnimState();
        }
    }

    /**
     * Follows the same toggle as showBgEditView for the font grid;
     * FontSelectContainer.setTextSticker also needs a non-null sticker.
     */
    public void showFontListView() {
        boolean animateIn = true;
        if (this.currentView != null) {
            animateIn = false;
        }
        if (!hideView(this.fontListView)) {
            if (this.fontListView == null) {
                this.fontListView = new FontSelectContainer(getContext());
            }
            this.currentView = this.fontListView;
            this.fontListView.setTextSticker(this.textSticker);
            this.fontListView.setBaseTextEditListener(this.editListener);
            this.contentLayout.removeAllViews();
            if (animateIn) {
                setShowAnimToView(this.currentView);
            }
            this.contentLayout.addView(this.fontListView);
            updateAnimState();
        }
    }

    /**
     * Follows the same toggle pattern as showBgEditView, using stylePanel.
     */
    public void showStylePanel() {
        boolean animateIn = true;
        if (this.currentView != null) {
            animateIn = false;
        }
        if (!hideView(this.stylePanel)) {
            if (this.stylePanel == null) {
                this.stylePanel = new TextStylePanel(getContext());
            }
            this.currentView = this.stylePanel;
            this.stylePanel.setTextSticker(this.textSticker);
            this.stylePanel.setBaseTextEditListener(this.editListener);
            this.contentLayout.removeAllViews();
            if (animateIn) {
                setShowAnimToView(this.currentView);
            }
            this.contentLayout.addView(this.stylePanel);
            updateAnimState();
        }
    }

    /**
     * Follows the same toggle pattern as showBgEditView, using shadowPanel.
     */
    public void showShadowPanel() {
        boolean animateIn = true;
        if (this.currentView != null) {
            animateIn = false;
        }
        if (!hideView(this.shadowPanel)) {
            if (this.shadowPanel == null) {
                this.shadowPanel = new TextShadowPanel(getContext());
            }
            this.currentView = this.shadowPanel;
            this.shadowPanel.setTextSticker(this.textSticker);
            this.shadowPanel.setBaseTextEditListener(this.editListener);
            this.contentLayout.removeAllViews();
            if (animateIn) {
                setShowAnimToView(this.currentView);
            }
            this.contentLayout.addView(this.shadowPanel);
            updateAnimState();
        }
    }

    /**
     * Follows the same toggle pattern as showBgEditView, using spacingPanel.
     */
    public void showSpacingPanel() {
        boolean animateIn = true;
        if (this.currentView != null) {
            animateIn = false;
        }
        if (!hideView(this.spacingPanel)) {
            if (this.spacingPanel == null) {
                this.spacingPanel = new SpacingPanel(getContext());
            }
            this.currentView = this.spacingPanel;
            this.spacingPanel.setTextSticker(this.textSticker);
            this.spacingPanel.setBaseTextEditListener(this.editListener);
            this.contentLayout.removeAllViews();
            if (animateIn) {
                setShowAnimToView(this.currentView);
            }
            this.contentLayout.addView(this.spacingPanel);
            updateAnimState();
        }
    }

    // Runs after a panel has been shown
    public final void updateAnimState() {
        TextSticker sticker = this.textSticker;
        if (sticker != null) {
            OverlayBase overlayBase = sticker.overlay;
            boolean resizeDisabled = overlayBase instanceof ResizableCropOverlay ? !((ResizableCropOverlay) overlayBase).resizeEnabled : true;
            if (resizeDisabled) {
                sticker.setEditable(false);
            }
        }
        TextEditListener listener = this.editListener;
        if (listener != null) {
            listener.onPanelVisibilityChanged(false);
            this.editListener.onEditFinished();
        }
    }

    public PartOperateView getPartOperateView() {
        return this.partOperateView;
    }

    public TextSticker getTextSticker() {
        return this.textSticker;
    }

    /**
     * The sticker must be non-null. The previous sticker loses its controls and flip flag, so only
     * the new one is marked. With no panel open and beginEdit false, the listener is told here
     * that the area is closed, and hideView(null) then only pauses the video; with a panel open,
     * hideView closes it and sends those notifications itself.
     */
    public void applySticker(TextSticker sticker, boolean beginEdit) {
        TextSticker previous = this.textSticker;
        if (previous != null) {
            previous.showControls = false;
            previous.setFlipped(false);
        }
        this.textSticker = sticker;
        this.partOperateView.setPart(sticker);
        sticker.showControls = true;
        sticker.setFlipped(true);
        // Because showStylePanel toggles, a style panel that is already current would close
        // instead of opening.
        if (beginEdit) {
            // Clicking the color button opens the first panel through showStylePanel.
            this.colorButton.performClick();
        } else {
            if (this.currentView == null) {
                TextEditListener listener = this.editListener;
                if (listener != null) {
                    listener.onPanelVisibilityChanged(true);
                    this.editListener.onEditFinished();
                }
            }
            sticker.setEditable(false);
            hideView(this.currentView);
        }
        // Buttons are laid out after setPart so that they reflect the new sticker.
        this.partOperateView.layoutButtons();
        // The scroll is posted 200 ms after layoutButtons; with beginEdit false the runnable does
        // nothing.
        this.handler.postDelayed(new TextAnimRunnable(beginEdit), 200L);
    }

    public void setBaseTextEditListener(TextEditListener textEditListener) {
        // Wraps the listener so that every onEditFinished also sets needsRefresh. Pass a non-null
        // listener, because the wrapper forwards every call without a check. Only an existing
        // stylePanel is re-pointed; other panels get the listener when they are next shown.
        this.editListener = new TextEditListenerWrapper(textEditListener);
        TextStylePanel panel = this.stylePanel;
        if (panel != null) {
            panel.setBaseTextEditListener(this.editListener);
        }
    }

    public void setPartOperateListener(PartOperateView.PartOperateListener partOperateListener) {
        this.partOperateView.setPartOperateListener(partOperateListener);
    }

    /**
     * Passing true for animating clears the flip flag and passing false sets it, the same flag
     * applySticker sets on the selected sticker.
     */
    public void setTextAnimationState(boolean animating) {
        if (this.textSticker != null) {
            this.textSticker.setFlipped(!animating);
        }
    }

    /**
     * Callbacks from the editor to its host. onPanelVisibilityChanged gets true when the panel
     * area closes and false when a panel opens, onStickerSelected comes from the input button, and
     * onVideoPause comes from hideView whenever it does not close a panel.
     */
    public interface TextEditListener {
        void onPanelVisibilityChanged(boolean panelClosed);

        void onEditFinished();

        void onStickerSelected(TextSticker textSticker);

        void onVideoPause();
    }

    /**
     * Forwards only when both a listener and a sticker exist.
     */
    public class TextInputClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TextEditContainer.this.editListener != null && TextEditContainer.this.getTextSticker() != null) {
                TextEditContainer.this.editListener.onStickerSelected(TextEditContainer.this.getTextSticker());
            }
        }
    }

    public class ColorButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextEditContainer.this.showStylePanel();
        }
    }

    public class ShadowButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextEditContainer.this.showShadowPanel();
        }
    }

    public class BgButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextEditContainer.this.showBgEditView();
        }
    }

    public class SpacingButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextEditContainer.this.showSpacingPanel();
        }
    }

    public class FontButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextEditContainer.this.showFontListView();
        }
    }

    /**
     * Forwards all four callbacks. onEditFinished sets needsRefresh only after the delegate
     * returns, so if the delegate throws, the flag is left unchanged.
     */
    public class TextEditListenerWrapper implements TextEditListener {
        public final TextEditListener delegate;

        public TextEditListenerWrapper(TextEditListener textEditListener) {
            this.delegate = textEditListener;
        }

        @Override
        public void onPanelVisibilityChanged(boolean panelClosed) {
            this.delegate.onPanelVisibilityChanged(panelClosed);
        }

        @Override
        public void onEditFinished() {
            this.delegate.onEditFinished();
            TextEditContainer.this.needsRefresh = true;
        }

        @Override
        public void onStickerSelected(TextSticker textSticker) {
            this.delegate.onStickerSelected(textSticker);
        }

        @Override
        public void onVideoPause() {
            this.delegate.onVideoPause();
        }
    }

    public class TextAnimRunnable implements Runnable {

        public final boolean scroll;

        public TextAnimRunnable(boolean scroll) {
            this.scroll = scroll;
        }

        @Override
        public void run() {
            if (this.scroll) {
                // Scrolls the strip right by two item widths; for example, an itemWidth of 90
                // gives 180 px, and the int cast drops any fraction.
                int itemWidth = (int) (2 * partOperateView.itemWidth);
                partOperateView.scrollView.scrollTo(itemWidth, 0);
            }
        }
    }
}
