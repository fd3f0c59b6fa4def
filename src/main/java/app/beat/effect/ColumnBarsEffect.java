/*
 * Draws a row of 35 colored columns along the bottom of the canvas, each a half-unit base block
 * with a stack of segments above it. The unit size comes only from canvas width and each stack
 * height only from the progress value passed to draw. Each column belongs to a group with a
 * progress threshold, and once progress passes it the stack grows past its 10-segment minimum, so
 * the outer columns and column 18 rise first and column 17 last.
 */
package app.beat.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalsanex.video.maker.model.BeatEffect;

import java.util.concurrent.CopyOnWriteArrayList;

public class ColumnBarsEffect implements EffectRenderer {
    public Paint paint = new Paint();


    /**
     * Colors cycle through these six by column index, so columns 0, 6, 12 and so on are red.
     */
    public int[] colors = {0xffff0000, 0xffdd2bdd, 0xff00ff00, 0xff1eeaea, 0xffffffff, 0xffd2d24c};
  /**
   * Keeps nothing from the effect; the bars depend only on canvas size and progress.
   */
  public ColumnBarsEffect(BeatEffect effect) {
  }



    @Override
    public void draw(Canvas canvas, float totalElapsedPercentage, Context context, CopyOnWriteArrayList<Float> mBeatRms) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Each column is w wide and columns step by 3w/2, so 35 columns end by 52.5w and fit
        // inside the 53w width; a canvas narrower than 53 pixels gives w = 0 and zero-width
        // rectangles.
        int w = width/53;
        int columnX = w/2;
        for (int i = 0; i < 35; i++) {
            // Each column gets its own stack height, at least 10 segments
            int num = 10;
            paint.setColor(colors[i % colors.length]);
            // Base block, half a unit tall, on the bottom edge.
            canvas.drawRect(columnX, height-w/2f, columnX+w, height, paint);
            // Columns 0, 1, 18, 33 and 34 use threshold 0.3; progress 0.9 gives int(0.9 / 0.3 *
            // 10), about 30 segments.
            if (i <= 1 || i >= 33 || i == 18) {
                if (totalElapsedPercentage > 0.3f) {
                    num = (int) (totalElapsedPercentage / 0.3f * 10);
                    // Truncation just above the threshold can land under 10, so this restores the
                    // minimum.
                    if (num <= 10) num = 10;
                }
                // The first segment spans height - 3w/2 to height - w, leaving a w/2 gap above the
                // base; each later one moves up a full w, so segments and gaps are both w/2 tall.
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 3 || i >= 30) {
                if (totalElapsedPercentage > 0.6f) {
                    num = (int) (totalElapsedPercentage / 0.6f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 5 || i >= 28) {
                if (totalElapsedPercentage > 0.6f) {
                    num = (int) (totalElapsedPercentage / 0.6f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 7 || i >= 26) {
                if (totalElapsedPercentage > 0.6f) {
                    num = (int) (totalElapsedPercentage / 0.6f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 9 || i >= 24) {
                if (totalElapsedPercentage > 0.7f) {
                    num = (int) (totalElapsedPercentage / 0.7f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 12 || i >= 22) {
                if (totalElapsedPercentage > 0.7f) {
                    num = (int) (totalElapsedPercentage / 0.7f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 14 || i >= 20) {
                if (totalElapsedPercentage > 0.7f) {
                    num = (int) (totalElapsedPercentage / 0.7f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else if (i <= 16 || i > 18) {
                if (totalElapsedPercentage > 0.7f) {
                    num = (int) (totalElapsedPercentage / 0.7f * 10);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            } else {
                if (totalElapsedPercentage > 1f) {
                    num = (int) (10 * totalElapsedPercentage);
                    if (num <= 10) num = 10;
                }
                int segmentY = height - 3*w / 2;
                for (int segment = 0; segment < num; segment++) {
                    canvas.drawRect(columnX, segmentY+w/2f, columnX+w, segmentY, paint);
                    segmentY -= w;
                }
            }
            // Advance one column width plus a w/2 gap.
            columnX += 3*w/2;
        }
    }

    /**
     * Holds no bitmaps, so there is nothing to free.
     */
    @Override
    public void release() {
    }
}
