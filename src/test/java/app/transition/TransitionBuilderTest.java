package app.transition;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.listener.FloatPoint;
import app.model.MotionFrameLayout;
import app.transition.effect.FadeTransition;
import app.transition.effect.GridSplitTransition;
import app.transition.effect.ImageSwap;
import app.transition.effect.QuadrantFlipEffect;
import app.transition.effect.TransitionEffect;

/** The preview's transitions: one per scene, picked from the clip settings' motion points. */
@RunWith(RobolectricTestRunner.class)
public class TransitionBuilderTest {

    @Test
    public void eachMotionPointPicksTheEffectByItsXAndTheStyleByItsY() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        MotionFrameLayout container = new MotionFrameLayout(app);
        parent.addView(container, new FrameLayout.LayoutParams(90, 160));
        parent.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 90, 160);

        // Grid (12) in style 2, Twist (3.9 truncates to 3) in style 1, Fade (-0.5 truncates to
        // 0), and two points past the 33 effects: "None" and an unknown one show the image only.
        List<FloatPoint> points = Arrays.asList(new FloatPoint(12, 2), new FloatPoint(3.9f, 1),
                new FloatPoint(-0.5f, 0), new FloatPoint(-5000000, 0), new FloatPoint(40, 3));
        TransitionBuilder builder = new TransitionBuilder(container, 6, points, 0.5625f);

        List<Class<?>> expected = Arrays.asList(GridSplitTransition.class, QuadrantFlipEffect.class,
                FadeTransition.class, ImageSwap.class, ImageSwap.class);
        int[] styles = {2, 1, 0, 0, 3};
        // More scenes than points: the effects stop with the points.
        assertEquals(expected.size(), builder.effects.size());
        for (int i = 0; i < expected.size(); i++) {
            TransitionEffect effect = builder.effects.get(i);
            assertEquals(expected.get(i), effect.getClass());
            assertEquals(styles[i], effect.type);
            assertEquals(6, effect.total);
        }
    }
}
