/*
 * This test starts a rhythm controller on a beat effect parsed from JSON. It checks that each
 * particles_json entry with a known renderer name becomes one particle filter, in entry order, and
 * that an unknown name is skipped. Similar names pick classes from different packages:
 * "SparkleRenderer", "EffectsSparkleRenderer" and "WallpaperSparkleRenderer" each resolve to their
 * own class. The controller does not set the resulting chain on the GL surface directly. It queues
 * it on the surface's renderer as a task, and the test reads that task back.
 */
package app.effect.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.particle.render.AbstractParticleFilter;
import app.particle.render.TextureMixFilter;
import app.particle.render.TransitionFilter;
import app.ui.AppStorage;

import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.model.BeatEffect;

import glkit.image.android.render.filter.base.BaseFilter;

/**
 * A beat effect's particles: each entry of its particles_json names the particle filter (by its
 * renderer's class name) that joins the beat's filter chain between the pulse and the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class RhythmControllerTest {

    @Test
    public void eachParticleEntryPutsTheFilterItNamesInTheChain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The entry's "bitmap" path is resolved under the beats folder, so the image is written
        // there before start reads it.
        File star = new File(AppStorage.beatsDir, "Glow/particles/star.png");
        star.getParentFile().mkdirs();
        // The image is blank; only its 16-pixel width is checked later, to prove this file was the
        // one loaded.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB), "png", star);
        // As the content server's effect list describes a downloaded beat.
        BeatEffect effect = new Gson().fromJson("{\"id\":3,\"name\":\"Glow\",\"particles_json\":["
                + "{\"particle\":\"SparkleRenderer\",\"bitmap\":\"Glow/particles/star.png\",\"count\":40},"
                + "{\"particle\":\"EffectsSparkleRenderer\"},"
                + "{\"particle\":\"NoSuchRenderer\"},"
                + "{\"particle\":\"WallpaperSparkleRenderer\"},"
                + "{\"particle\":\"DustRenderer\"}]}", BeatEffect.class);

        RhythmSurfaceView surface = new RhythmSurfaceView(app, null);
        RhythmController controller = new RhythmController(surface, app);
        // No song file is written at this path; only the filter setup that start builds is
        // inspected.
        controller.start(effect, new File(app.getCacheDir(), "song.mp3").getPath(), 0, 2000, "Glow", true);

        // There are four classes for five entries: "NoSuchRenderer" yields no filter and no gap in
        // the list.
        List<Class<?>> expected = Arrays.asList(app.particles.sparkle.SparkleRenderer.class,
                app.effects.sparkle.SparkleRenderer.class, wallpaper.particles.sparkle.SparkleRenderer.class,
                wallpaper.particles.dust.DustRenderer.class);
        // Gives each filter the index of the JSON entry it came from; entry 2, the unknown name,
        // is skipped.
        List<Integer> entries = Arrays.asList(0, 1, 3, 4);
        assertEquals(expected.size(), controller.particleEffects.size());
        for (int i = 0; i < expected.size(); i++) {
            AbstractParticleFilter filter = controller.particleEffects.get(i);
            assertEquals(expected.get(i), filter.getClass());
            // assertSame shows each filter holds the parsed entry object itself, not a copy.
            assertSame(effect.getParticlesJson().get(entries.get(i)), filter.particlesJson);
            assertSame(controller, filter.listener);
        }
        // The particle image comes from the downloaded beat's folder.
        assertEquals(16, controller.particleEffects.get(0).bitmap.getWidth());
        // An entry with no "bitmap" field leaves the filter's bitmap null.
        assertNull(controller.particleEffects.get(1).bitmap);
        // Their GL programs are made at the first draw, on the surface's GL thread.
        assertNull(((app.particles.sparkle.SparkleRenderer) controller.particleEffects.get(0)).program);
        assertNull(((app.effects.sparkle.SparkleRenderer) controller.particleEffects.get(1)).program);
        assertNull(((wallpaper.particles.sparkle.SparkleRenderer) controller.particleEffects.get(2)).program);

        // The chain handed to the surface: pulse, the particles in order, overlay, output.
        RhythmRenderer.SetFilterTask queued = (RhythmRenderer.SetFilterTask) surface.renderer.pendingTasks.getLast();
        List<BaseFilter> chain = queued.newFilter.filters;
        // With four particle filters the chain has seven members: pulse first, then the particles,
        // then overlay and output.
        assertEquals(expected.size() + 3, chain.size());
        assertEquals(TransitionFilter.class, chain.get(0).getClass());
        // The particle filters occupy positions 1 through 4 in the same order as the controller's
        // list.
        assertEquals(controller.particleEffects, chain.subList(1, expected.size() + 1));
        assertEquals(TextureMixFilter.class, chain.get(expected.size() + 1).getClass());
        assertEquals(BaseFilter.class, chain.get(expected.size() + 2).getClass());
        controller.stop();
    }
}
