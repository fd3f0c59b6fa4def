/*
 * Reveals toBitmap through three growing dots, each travelling along its own cubic curve over
 * fromBitmap. prepare turns fractional control points into pixel paths, sets each dot's full size
 * and its StepInterpolator of scale steps, and gives the paint a toBitmap shader. drawContent
 * staggers the progress for each dot and picks its current scale step. It then places the circle
 * at a point along the path, found with the shared PathMeasure.
 */
package app.transition.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import app.model.MotionFrameLayout;
import app.transition.Easing;
import app.util.AppUtils;

public class PathDotEffect extends ShaderEffect {

    public Paint paint;

    public PathMeasure pathMeasure;
    public StepInterpolator[] tables;
    /**
     * paths, radii and tables are indexed by dot 0 to 2 and filled together in prepare.
     */
    public Path[] paths;
    public float[] radii;

    public PathDotEffect(MotionFrameLayout container, int type, int style, float scale) {
        super(container, type, style, scale);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (fromBitmap != null && !fromBitmap.isRecycled()) {
            canvas.drawBitmap(fromBitmap, null, bounds, paint);
        }

        for (int i = 0; i < 3; i++) {
            Path path = paths[i];
            // Halving radii gives the full radius. Example viewWidth 1000, dot 2: 1450 / 2 = 725.
            float radius = radii[i] / 2f;

            // Dots start .175 apart, each with a .65 window, so dot 2 starts at .35.
            float start = i * .17500001f;
            float window = .65f;

            float progress = computeProgress(start, window, this.progress,null);

            StepInterpolator sInter = tables[i];
            float eased = Easing.easeDecelerate(progress);
            // stepIndex picks the scale segment holding eased; values[index - 1] is read, so it
            // must return at least 1.
            int index = sInter.stepIndex(eased);
            float t = sInter.segmentProgress(index, eased);

            float[] values = sInter.values;

            float fix1 = values[index - 1];
            float fix2 = values[index];

            // Scale runs linearly between the two step values bounding the segment, t being the
            // position inside it.
            float currentScale = (float) AppUtils.lerp(fix1, fix2, t);
            float currentRadius = radius * currentScale;

            // Motion along the path uses cosine easing of the same local progress, while size uses
            // deceleration.
            float animValue = Easing.cosineEase(progress);

            float[] pos = new float[2];
            // The single PathMeasure is shared by all three dots, so it is reloaded with each
            // dot's path.
            pathMeasure.setPath(path, false);
            // animValue 0 puts the dot at the curve start and 1 at its end point cp3.
            pathMeasure.getPosTan(pathMeasure.getLength() * animValue, pos, null);

            canvas.save();
            canvas.drawCircle(pos[0], pos[1], currentRadius, paint);
            canvas.restore();
        }

    }

    @Override
    public void prepare(Bitmap fromBitmap, Bitmap toBitmap, int index) {
        try {
            paths = new Path[3];
            radii = new float[3];
            tables = new StepInterpolator[3];

            for (int i = 0; i < 3; i++) {
                PointF center;
                PointF cp1, cp2, cp3;

                float baseScale = .75f;
                // Scale steps and base scale for dot 0; dots 1 and 2 replace both below.
                StepInterpolator sInter = new StepInterpolator(0, .15f, .2f, .25f, 1f);
                if (i == 0) {
                    center = new PointF(.07f, .93f);
                    cp1 = new PointF(.35f, .78f);
                    cp2 = new PointF(.41f, .52f);
                    cp3 = new PointF(.18f, .32f);
                } else if (i == 1) {
                    center = new PointF(.84f, .93f);
                    cp1 = new PointF(.61f, .83f);
                    cp2 = new PointF(.52f, .43f);
                    cp3 = new PointF(.68f, .31f);
                    baseScale = .9f;
                    sInter = new StepInterpolator(0, .1f, .2f, .25f, 1f);
                } else if (i == 2) {
                    center = new PointF(.93f, .65f);
                    cp1 = new PointF(.7f, .72f);
                    cp2 = new PointF(.52f, .9f);
                    cp3 = new PointF(.5f, 1.12f);
                    baseScale = 1.45f;
                    sInter = new StepInterpolator(0, .05f, .1f, .15f, 1f);
                } else {
                    continue;
                }

                Path path = new Path();
                // Coordinates are fractions of the view; dot 2's end at 1.12 lies below the bottom
                // edge.
                path.moveTo(viewWidth * center.x, viewHeight * center.y);
                path.cubicTo(
                        viewWidth * cp1.x, viewHeight * cp1.y,
                        viewWidth * cp2.x, viewHeight * cp2.y,
                        viewWidth * cp3.x, viewHeight * cp3.y
                );

                paths[i] = path;
                radii[i] = viewWidth * baseScale;
                tables[i] = sInter;
            }

            this.paint = createPaint();
            Bitmap bitmap = toBitmap;
            // Circles drawn with this paint show toBitmap through the shader.
            paint.setShader(createScaledShader(bitmap));

            pathMeasure = new PathMeasure();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
