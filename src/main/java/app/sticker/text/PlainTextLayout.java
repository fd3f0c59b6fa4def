/*
 * Layout without motion: shouldAnimate is false and every hook does nothing, so items keep empty
 * animator lists and draw at their laid-out positions.
 */
package app.sticker.text;

public class PlainTextLayout extends AnimatedTextLayout {
    @Override
    public void updateItemReverse(TextLine item) {

    }

    @Override
    public void resetItem(TextLine item) {

    }

    @Override
    public boolean shouldAnimate() {
        return false;
    }

    @Override
    public void prepareEnter(TextLine item, int index) {

    }

    @Override
    public void prepareExit(TextLine item, int index) {

    }
}
