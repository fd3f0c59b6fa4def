/*
 * Builds the bottom bar for editing a selected timeline part: a row of equal-weight buttons that
 * holds option buttons added by the caller, fixed delete and copy actions, and a done button.
 * Option clicks pass through a shared 500 ms debounce, and then selectOption toggles a single
 * selected option. While an option is selected, the delete and copy actions are dimmed and
 * disconnected. confirm, removePart and duplicatePart all forward to the listener, which must be a
 * StickerEditorBridge, and they act on the part given by setPart. layoutButtons sizes the row from
 * the screen width, so it should run after buttons are added or hidden.
 */
package com.jalsanex.video.maker.mymovie.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.edit.parts.PartDefaultClickListener;
import app.edit.parts.PartFirstClickListener;
import app.edit.parts.PartSecondClickListener;
import app.edit.parts.PartThirdClickListener;
import app.fixed.FixedPart;
import app.sticker.Sticker;
import app.sticker.text.TextSticker;
import app.timeline.TimelineItem;
import app.ui.dialog.DialogManager;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.activity.AddStickerActivity.StickerEditorBridge;

import java.util.ArrayList;
import java.util.List;

public class PartOperateView extends FrameLayout {
    public static final int NO_SELECTION = 0;
    public PartOperateListener listener;
    public HorizontalScrollView scrollView;
    public int textColor = Color.parseColor("#DCDCDC");
    public LinearLayout buttonsLayout;
    public Handler handler = new Handler();
    public float itemWidth;
    /**
     * Shared by every option button: an accepted click clears it and EnableClickRunnable sets it
     * back 500 ms later, so only one click per half second gets through across the whole bar.
     */
    public boolean clickEnabled = true;
    public ImageView doneImage;
    public View doneButton;
    /**
     * Option buttons from addOptionView; only these can become selectedView.
     */
    public List<View> optionViews;
    /**
     * Holds just the delete and copy buttons, which selectOption dims and disconnects while an
     * option is selected.
     */
    public List<View> actionViews;
    public TimelineItem part;
    /**
     * The option currently toggled on, or null; selectOption compares against it to decide between
     * selecting and clearing.
     */
    public View selectedView;
    public View deleteView;
    public View copyView;

    public interface PartOperateListener {
        void applyChanges();
    }

    /**
     * Posted on the view's handler to reopen clickEnabled after the debounce delay.
     */
    public class EnableClickRunnable implements Runnable {
        EnableClickRunnable() {
        }

        @Override
        public void run() {
            PartOperateView.this.clickEnabled = true;
        }
    }

    public PartOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Color.parseColor("#d44545");
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_part_operate, this, true);
        setOnClickListener(new PartDefaultClickListener(this));
        this.scrollView = findViewById(R.id.base_text_bar_scroll);
        this.buttonsLayout = findViewById(R.id.buttons_layout);
        this.doneImage = findViewById(R.id.img_done);
        this.doneButton = findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(new PartFirstClickListener(this));
        this.optionViews = new ArrayList();
        this.actionViews = new ArrayList();
        // Delete is created while copyView is still null, so addButton skips its reordering; copy
        // is then added last.
        this.deleteView = createButton(R.drawable.btn_edit_delete_selector, R.string.delete, new PartSecondClickListener(this));
        this.actionViews.add(this.deleteView);
        int padding = DialogManager.dpToPx(getContext(), 1.0f);
        ((ImageView) this.deleteView.findViewById(R.id.image_view)).setPadding(padding, padding, padding, padding);
        this.copyView = createButton(R.drawable.btn_edit_copy_selector, R.string.copy, new PartThirdClickListener(this));
        this.actionViews.add(this.copyView);
        ((ImageView) this.copyView.findViewById(R.id.image_view)).setPadding(0, DialogManager.dpToPx(getContext(), 1.0f), 0, 0);
        // Leaves both actions unselected, with their labels showing and their selection markers
        // hidden.
        resetActionViews();
    }

    /** Adds a button and keeps the copy button as the last one. */
    public final void addButton(View view) {
        // Weight 1 makes the buttons split the layout width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;
        this.buttonsLayout.addView(view, lp);
        // Moves copy back to the end after each new button: with delete and copy in place, adding
        // option A gives delete, A, copy.
        if (this.copyView != null && this.copyView != view) {
            this.buttonsLayout.removeView(this.copyView);
            this.buttonsLayout.addView(this.copyView);
        }
    }

    /**
     * Toggles selection. Clicking the already selected view clears all option highlights and
     * restores delete, copy and the normal done image. Any other view becomes the only highlighted
     * option, with its label swapped for the selection marker.
     */
    public final void selectOption(View view) {
        if (view == this.selectedView) {
            for (View optionView : this.optionViews) {
                optionView.setSelected(false);
                ((TextView) optionView.findViewById(R.id.text_view)).setTextColor(this.textColor);
                ((TextView) optionView.findViewById(R.id.text_view)).setVisibility(View.VISIBLE);
                optionView.findViewById(R.id.iv_selection).setVisibility(View.INVISIBLE);
            }
            resetActionViews();
            for (View actionView : this.actionViews) {
                ((TextView) actionView.findViewById(R.id.text_view)).setTextColor(this.textColor);
            }
            // Listeners are set again because the selecting branch nulled them to block delete and
            // copy.
            this.deleteView.setOnClickListener(new PartSecondClickListener(this));
            this.copyView.setOnClickListener(new PartThirdClickListener(this));
            this.doneImage.setImageResource(R.drawable.btn_ok_selector);
            this.selectedView = null;
            return;
        }
        this.selectedView = view;
        for (View optionView : this.optionViews) {
            if (optionView == view) {
                optionView.setSelected(true);
                ((TextView) optionView.findViewById(R.id.text_view)).setVisibility(View.INVISIBLE);
                optionView.findViewById(R.id.iv_selection).setVisibility(View.VISIBLE);
            } else {
                optionView.setSelected(false);
                ((TextView) optionView.findViewById(R.id.text_view)).setVisibility(View.VISIBLE);
                optionView.findViewById(R.id.iv_selection).setVisibility(View.INVISIBLE);
            }
        }
        // While an option is active, the actions show translucent labels and have no click
        // listener, so they cannot fire.
        for (View actionView : this.actionViews) {
            ((TextView) actionView.findViewById(R.id.text_view)).setTextColor(Color.parseColor("#4DFFFFFF"));
            actionView.setSelected(true);
            actionView.setOnClickListener(null);
        }
        this.doneImage.setImageResource(R.drawable.btn_ok_selected_selector);
    }

    /**
     * Inflated with no parent so that addButton supplies the weighted layout params; the caller's
     * listener is attached directly, without the debounce that option buttons get.
     */
    public View createButton(int drawableId, int textId, OnClickListener listener) {
        FrameLayout item = (FrameLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_view_part_operate, null, false);
        ((ImageView) item.findViewById(R.id.image_view)).setImageResource(drawableId);
        TextView textView = item.findViewById(R.id.text_view);
        textView.setText(textId);
        textView.setTextColor(this.textColor);
        ((TextView) item.findViewById(R.id.text_view)).setVisibility(View.VISIBLE);
        item.findViewById(R.id.iv_selection).setVisibility(View.INVISIBLE);
        item.setOnClickListener(listener);
        addButton(item);
        return item;
    }

    /**
     * With an option selected, this replays its click and then calls selectOption on it to clear
     * the selection; with none, it applies changes through the bridge. A listener of any other
     * PartOperateListener type throws ClassCastException here.
     */
    public void confirm() {
        if (this.selectedView != null) {
            this.selectedView.performClick();
            selectOption(this.selectedView);
        } else if (this.listener != null) {
            ((StickerEditorBridge) this.listener).applyChanges();
        }
    }

    /**
     * Creates an option button whose text keeps the color from the inflated layout, wraps the
     * caller's listener in the debounce, and records the button in optionViews.
     */
    public View addOptionView(int drawableId, int textId, OnClickListener listener) {
        FrameLayout item = (FrameLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_view_part_operate, null, false);
        ((ImageView) item.findViewById(R.id.image_view)).setImageResource(drawableId);
        ((TextView) item.findViewById(R.id.text_view)).setText(textId);
        ((TextView) item.findViewById(R.id.text_view)).setVisibility(View.VISIBLE);
        item.findViewById(R.id.iv_selection).setVisibility(View.INVISIBLE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore further clicks for 500 ms
                boolean enabled = false;
                if (PartOperateView.this.clickEnabled) {
                    enabled = true;
                    PartOperateView.this.clickEnabled = false;
                    PartOperateView.this.handler.postDelayed(PartOperateView.this.new EnableClickRunnable(), 500);
                }
                // A click dropped by the debounce neither runs the listener nor changes the
                // selection; with a null listener, the click still starts the 500 ms lockout.
                if (enabled && listener != null) {
                    listener.onClick(v);
                    PartOperateView.this.selectOption(v);
                }
            }
        });
        addButton(item);
        this.optionViews.add(item);
        return item;
    }

    /**
     * Removes the current part from the preview and the timeline, then applies changes.
     */
    public void removePart() {
        TextSticker ts;
        if (this.listener != null) {
            TimelineItem copyPart = this.part;
            StickerEditorBridge bridge = (StickerEditorBridge) this.listener;
            // A FixedPart is left in place, but applyChanges still runs. A null part fails every
            // instanceof test, so only the track calls below receive it.
            boolean isFixed = copyPart instanceof FixedPart;
            if (!isFixed) {
                if (copyPart instanceof TextSticker) {
                    ts = (TextSticker) copyPart;
                    // A TextSticker closes the text editor; any other Sticker hides the sticker
                    // menu instead.
                    bridge.activity.animationView.removeSticker(ts);
                    bridge.activity.hideTextEditor();
                } else if (copyPart instanceof Sticker) {
                    Sticker s = (Sticker) copyPart;
                    bridge.activity.animationView.removeSticker(s);
                    bridge.activity.hideStickerMenu();
                }
            }
            if (!isFixed) {
                bridge.activity.tracksView.clearSelection();
                bridge.activity.tracksView.removeTrackForClip(copyPart);
            }
            bridge.applyChanges();
        }
    }

    /**
     * Adds a clone of the current part to the preview and the tracks, then opens the editor that
     * matches its type.
     */
    public void duplicatePart() {
        TextSticker ts;
        String message = "mo22169d: bVar+++++" + this.listener;
        if (this.listener != null) {
            TimelineItem copyPart = this.part;
            StickerEditorBridge bridge = (StickerEditorBridge) this.listener;
            if (copyPart != null) {
                long nowPos = bridge.activity.currentTime;
                Math.abs(copyPart.getDuration() - nowPos);
                if (Math.abs(copyPart.getDuration() - nowPos) >= 0) {
                    // From here copyPart refers to the result of clone(), so the adds and the
                    // editor below all receive that new object, not this.part.
                    copyPart = copyPart.clone();
                    if (copyPart instanceof TextSticker) {
                        ts = (TextSticker) copyPart;
                        bridge.activity.animationView.addSticker(ts);
                        bridge.activity.tracksView.addEffect(ts);
                        bridge.activity.showTextEditor(ts, false);
                    } else if (copyPart instanceof Sticker) {
                        Sticker s = (Sticker) copyPart;
                        bridge.activity.animationView.addSticker(s);
                        bridge.activity.tracksView.addEffect(s);
                        bridge.activity.showStickerMenu(copyPart);
                    }
                }
            }
            // Runs even when no part is set, so every call with a listener applies changes.
            bridge.applyChanges();
        }
    }

    /**
     * Returns delete and copy to their idle look; it does not touch their listeners or text color.
     */
    public void resetActionViews() {
        for (View optionView : this.actionViews) {
            ((TextView) optionView.findViewById(R.id.text_view)).setVisibility(View.VISIBLE);
            optionView.findViewById(R.id.iv_selection).setVisibility(View.INVISIBLE);
            optionView.setSelected(false);
        }
    }

    /**
     * Sets itemWidth per button and widens buttonsLayout to fit the visible buttons, so the scroll
     * view can scroll when they exceed the screen.
     */
    public void layoutButtons() {
        float screenWidth;
        // Screens wider than 500 dp get a fixed 75 dp per button. Narrower ones fit about 5.7
        // buttons into the width minus 50 dp; for example, 360 dp gives (360 - 50) / 5.7 ≈ 54 dp
        // each.
        if (DialogManager.pxToDp(getContext(), getContext().getResources().getDisplayMetrics().widthPixels) - 50 > 450) {
            screenWidth = (float) DialogManager.dpToPx(getContext(), 75.0f);
        } else {
            screenWidth = ((float) (DialogManager.getScreenWidth(getContext()) - DialogManager.dpToPx(getContext(), 50.0f))) / 5.7f;
        }
        this.itemWidth = screenWidth;
        int visibleChildCount = 0;
        for (int i = 0; i < this.buttonsLayout.getChildCount(); i++) {
            // Only VISIBLE children count; GONE or INVISIBLE buttons add no width.
            if (this.buttonsLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleChildCount++;
            }
        }
        // For example, five visible buttons at 75 dp give a 375 dp row; -1 keeps the height
        // matching the parent.
        int width = (int) (this.itemWidth * ((float) visibleChildCount));
        this.buttonsLayout.setLayoutParams(new FrameLayout.LayoutParams(width, -1));
        this.buttonsLayout.setMinimumWidth(width);
        requestLayout();
    }

    /**
     * Must be called before delete or copy act, since both read this field.
     */
    public void setPart(TimelineItem part) {
        this.part = part;
    }

    public void setPartOperateListener(PartOperateListener listener) {
        this.listener = listener;
    }
}
