/*
 * Drives single transition effects by hand through setup and onProgress and reads back the
 * positions, scales and alphas of their views. Every test shares one container laid out at 90 by
 * 160 pixels, so the views get real sizes. The last two tests call TransitionEffect directly to
 * check its progress timing and how a scene index picks the style.
 */
package app.transition.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.MotionFrameLayout;

/**
 * A transition's progress moves its views, and the rules its styles and timing rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionEffectTest {
    /**
     * Rebuilt before each test, so effects in different tests never share child views.
     */
    private MotionFrameLayout container;
    private Bitmap from;
    private Bitmap to;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        container = new MotionFrameLayout(app);
        parent.addView(container, new FrameLayout.LayoutParams(90, 160));
        // Exact measure and layout give the container its final size before any effect reads it.
        parent.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 90, 160);
        // The outgoing and incoming images are the container's size, so no scaling is needed to
        // fill it.
        from = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        to = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void fadeRaisesTheIncomingImageAlongTheCosineCurve() {
        FadeTransition fade = new FadeTransition(container, 0, 0, 0.5625f);
        fade.setup(from, to, 0);
        assertEquals(2, container.getChildCount());
        // The container is sized from its height and the aspect: 160 * 0.5625 = 90.
        assertEquals(90, container.getLayoutParams().width);

        // The curve here is (cos((1 + p) pi) + 1) / 2, which starts at (cos(pi) + 1) / 2 = 0.
        fade.onProgress(0f);
        assertEquals(0f, fade.toView.getAlpha(), 1e-4f);
        fade.onProgress(0.25f);
        // (cos(1.25 pi) + 1) / 2 = 0.146
        assertEquals(0.1464f, fade.toView.getAlpha(), 1e-3f);
        fade.onProgress(0.5f);
        // At p = 0.5 the cosine of 1.5 pi is 0, so the alpha is exactly half.
        assertEquals(0.5f, fade.toView.getAlpha(), 1e-4f);
        fade.onProgress(1f);
        assertEquals(1f, fade.toView.getAlpha(), 1e-4f);
        // The outgoing view stays fully opaque while the incoming one fades in over it.
        assertEquals(1f, fade.fromView.getAlpha(), 0f);
    }

    @Test
    public void waveShrinksTheIncomingMaskedImageAndGrowsTheOutgoingOne() {
        WaveTransition wave = new WaveTransition(container, 10, 0, 0.5625f);
        assertNotNull("the wave masks are drawables of the app", wave.waveMask1);
        wave.setup(from, to, 0);
        // The overlay with the incoming image is hidden until its part of the progress begins.
        assertEquals(View.GONE, wave.overlay.getVisibility());

        wave.onProgress(0f);
        assertEquals(1f, wave.fromWaveView.getScaleX(), 1e-4f);
        assertEquals(1f, wave.fromWaveView.getAlpha(), 1e-4f);
        // The incoming view starts enlarged by a quarter, 1.25, and invisible.
        assertEquals(1.25f, wave.toWaveView.getScaleY(), 1e-4f);
        assertEquals(0f, wave.toWaveView.getAlpha(), 1e-4f);
        assertEquals(View.GONE, wave.overlay.getVisibility());

        wave.onProgress(0.5f);
        // Scales and alphas move linearly: at p = 0.5 the outgoing view is at 1 + 0.25 * 0.5 =
        // 1.125 and half faded, and the incoming view has shrunk to the same 1.125.
        assertEquals(1.125f, wave.fromWaveView.getScaleX(), 1e-4f);
        assertEquals(0.5f, wave.fromWaveView.getAlpha(), 1e-4f);
        assertEquals(1.125f, wave.toWaveView.getScaleX(), 1e-4f);
        // Past its start the overlay with the incoming image shows, fading in on the same curve.
        assertEquals(View.VISIBLE, wave.overlay.getVisibility());
        assertEquals(0.5f, wave.overlay.getAlpha(), 1e-4f);

        wave.onProgress(1f);
        // At the end the views have swapped: the outgoing one is at 1.25 and invisible, the
        // incoming one at 1 and opaque.
        assertEquals(1.25f, wave.fromWaveView.getScaleY(), 1e-4f);
        assertEquals(0f, wave.fromWaveView.getAlpha(), 1e-4f);
        assertEquals(1f, wave.toWaveView.getScaleX(), 1e-4f);
        assertEquals(1f, wave.toWaveView.getAlpha(), 1e-4f);
    }

    @Test
    public void gridSplitMovesTheLayersApartAlongTheAxisOfItsStyle() {
        // Style 2 slides along x: the outgoing layer leaves to the left, the incoming one comes
        // from the right.
        GridSplitTransition grid = new GridSplitTransition(container, 12, 2, 0.5625f);
        grid.setup(from, to, 0);
        grid.onProgress(0f);
        // At p = 0 the outgoing layer is in place and the incoming one waits an eighth of the 90
        // pixel width, 11.25 pixels, to the right.
        assertEquals(0f, grid.topImage.getX(), 1e-3f);
        assertEquals(90 * 0.125f, grid.bottomImage.getX(), 1e-3f);
        grid.onProgress(1f);
        assertEquals(-90 * 0.125f, grid.topImage.getX(), 1e-3f);
        assertEquals(0f, grid.bottomImage.getX(), 1e-3f);
        // Style 2 moves only along x, so y is untouched.
        assertEquals(0f, grid.topImage.getY(), 0f);
        assertEquals(0f, grid.topImage.getAlpha(), 1e-4f);
        assertEquals(1f, grid.bottomImage.getAlpha(), 1e-4f);
    }

    @Test
    public void progressWaitsForItsStartAndEasesByName() {
        TransitionEffect effect = new TransitionEffect(container, 0, 0, 0.5625f);
        // The arguments are start, length, current time and easing name; at t equal to the start
        // the progress is 0.
        assertEquals(0f, effect.computeProgress(0.2f, 0.5f, 0.2f, null), 0f);
        // Linear: (0.4 - 0.2) / 0.4 = 0.5, which shows the second argument is a length, not an end
        // time.
        assertEquals(0.5f, effect.computeProgress(0.2f, 0.4f, 0.4f, null), 1e-5f);
        // The linear 0.5 eases to 0.0625 under "acc", far behind the linear value early in the
        // run.
        assertEquals(0.0625f, effect.computeProgress(0f, 1f, 0.5f, "acc"), 1e-5f);
        assertEquals(0.5f, effect.computeProgress(0f, 1f, 0.5f, "accdec"), 1e-5f);
        // A time past the end, 3 against a length of 1, is clamped to 1.
        assertEquals(1f, effect.computeProgress(0f, 1f, 3f, "dec"), 1e-5f);
        // A zero length gives full progress at once instead of a division by zero.
        assertEquals(1f, effect.computeProgress(0f, 0f, 0.1f, null), 0f);
    }

    @Test
    public void styleMinus150CyclesTheStylesByScene() {
        TransitionEffect fixed = new TransitionEffect(container, 0, 3, 0.5625f);
        fixed.index = 5;
        // A fixed style, 3 here, is kept whatever the scene index.
        fixed.updateNextIndex(4);
        assertEquals(3, fixed.type);

        TransitionEffect cycling = new TransitionEffect(container, 0, -150, 0.5625f);
        cycling.total = 10;
        cycling.index = 5;
        cycling.updateNextIndex(4);
        // With style -150, scene 5 of 10 and 4 styles yields style 2.
        assertEquals(2, cycling.type);
        // The last of more scenes than styles avoids styles 1 and 2.
        cycling.index = 9;
        cycling.updateNextIndex(4);
        assertEquals(3, cycling.type);
    }
}
