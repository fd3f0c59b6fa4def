/*
 * Reads an effect zip into a Lottie composition through CompositionLoader, then plays it over the
 * frames of a rendered video in an AnimationView. The first test builds zips with effectZip and
 * loads them straight through load. The second sets an AnimationView up in the order the rendering
 * screen uses: video mode, frame rate, bitmaps, settings, then prepare. It then steps frames by
 * hand through the view's PlaybackController. Both tests check state the loader exposes: its step
 * lengths, step index, frame counter and the drawable's progress.
 */
package app.video.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.model.ClipSettings;

import com.jalsanex.video.maker.VideoAnimation.AnimationView;
import com.jalsanex.video.maker.model.Effect;

/**
 * A downloaded effect: a Lottie zip read with the images it names, then played step by step over
 * the frames of a rendered video.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionLoaderTest {
    /**
     * Each zip is created in this folder, which is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One second at 30 fps: one image layer that fades in. */
    private static final String JSON = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":200,"
            + "\"nm\":\"star\",\"ddd\":0,\"assets\":[{\"id\":\"image_0\",\"w\":40,\"h\":30,\"u\":\"images/\","
            + "\"p\":\"star.png\",\"e\":0}],\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":2,\"nm\":\"star\","
            + "\"refId\":\"image_0\",\"sr\":1,\"ks\":{\"o\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0],"
            + "\"i\":{\"x\":[0.5],\"y\":[0.5]},\"o\":{\"x\":[0.5],\"y\":[0.5]}},{\"t\":30,\"s\":[100]}]},"
            + "\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[100,100,0]},\"a\":{\"a\":0,\"k\":[20,15,0]},"
            + "\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}]}";

    /**
     * Builds an effect zip that holds data.json with JSON plus one entry per given name, each a
     * blank 20 by 20 PNG.
     */
    private File effectZip(String... imageEntries) throws Exception {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The animation comes first; the images follow in the order given.
            out.putNextEntry(new ZipEntry("data.json"));
            out.write(JSON.getBytes(StandardCharsets.UTF_8));
            for (String name : imageEntries) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Every image is 20 by 20 whatever size the asset asks for, so the size check
                // below shows that the loader resizes it.
                ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
                out.putNextEntry(new ZipEntry(name));
                out.write(png.toByteArray());
            }
        }
        return zip;
    }

    /**
     * Loads a zip with a loader attached to a bare FrameLayout; the file stream is closed once
     * loading returns.
     */
    private static LottieResult<LottieComposition> load(File zip) throws Exception {
        CompositionLoader loader = new CompositionLoader(new FrameLayout(RuntimeEnvironment.getApplication()));
        try (FileInputStream in = new FileInputStream(zip)) {
            return loader.loadComposition(zip.getAbsolutePath(), new ZipInputStream(in));
        }
    }

    @Test
    public void anEffectZipLoadsWithTheImagesItNamesAtTheirAssetSize() throws Exception {
        // A "__MACOSX" entry comes before the real image, as in zips packed on a Mac, and the
        // composition must still load.
        LottieResult<LottieComposition> result = load(effectZip("__MACOSX/images/._star.png", "images/star.png"));
        LottieComposition composition = result.getValue();
        // The failure message shows the loader's exception, if any.
        assertNotNull(result.getException() == null ? "" : result.getException().toString(), composition);
        // 30 frames at 30 fps make 1000 ms.
        assertEquals(1000f, composition.getDuration(), 1f);
        Bitmap star = composition.getImages().get("image_0").getBitmap();
        // The PNG was 20 by 20, but the bitmap comes back at the asset's declared 40 by 30.
        assertEquals(40, star.getWidth());
        assertEquals(30, star.getHeight());

        // A zip without the image its animation names gives an error, not a composition.
        LottieResult<LottieComposition> missing = load(effectZip("images/other.png"));
        assertTrue(missing.getException() instanceof IllegalStateException);
        // The error names the image file the zip lacks.
        assertTrue(missing.getException().getMessage().contains("star.png"));
    }

    @Test
    public void aRenderPlaysTheEffectOncePerStepAcrossTheVideosFrames() throws Exception {
        // A real activity, so the view is attached and laid out at 160 by 160.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimationView view = new AnimationView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(160, 160));
        Effect effect = new Effect();
        effect.setId(7);
        effect.setDownloadedeffectPath(effectZip("images/star.png").getAbsolutePath());
        ClipSettings settings = new ClipSettings();
        // Two photos, matching the two bitmaps given below.
        settings.photoCount = 2;
        settings.effect = effect;
        // As the rendering screen sets its view up.
        view.setForVideo(true);
        view.setFrameRate(60);
        view.setAnimatingBitmaps(new Bitmap[]{Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)});
        view.setAnimationModel(settings);
        view.prepare();

        CompositionLoader loader = view.imageController;
        // prepare loaded the effect and set the loader running at a scale of 1.
        assertTrue(loader.running);
        assertEquals(1f, loader.scale, 1e-3f);
        // The video's frames in steps of about the effect's length (60 frames at 60 fps).
        int[] steps = loader.frameDurations;
        // The step count is the total frames over 60, rounded; for 250 frames, round(4.17) = 4
        // steps.
        assertEquals(Math.round(view.getTotalFrames() / 60f), steps.length);
        int sum = 0;
        for (int step : steps) {
            // Frames are spread evenly: 250 over 4 steps gives steps of 62 or 63, never further
            // apart.
            assertTrue(step == view.getTotalFrames() / steps.length || step == view.getTotalFrames() / steps.length + 1);
            sum += step;
        }
        assertEquals(view.getTotalFrames(), sum);

        // The frames are driven one by one here, as the recorder's frame thread does.
        view.setVideoUpdateHeld(true);
        view.start();
        // Runs the main looper's pending work so that start creates the playback controller.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationView.PlaybackController playback = view.playback;
        assertNotNull(playback);
        // Up to five frames until the first step begins and frameIndex leaves 0.
        for (int i = 0; i < 5 && loader.frameIndex == 0; i++) {
            playback.updateFrame(0.5f);
        }
        assertSame(loader.drawable, loader.imageView.getDrawable());
        LottieDrawable last = new LottieDrawable();
        last.setComposition(loader.composition);
        last.setProgress(1f);
        // The progress a drawable reports at its own end, to compare each step's last frame
        // against.
        float end = last.getProgress();
        // Each step plays the effect from its start to its end: frame k of a step of n frames
        // sets the effect to k / n.
        float previous = 1f;
        for (int s = 0; s < steps.length; s++) {
            // Steps are counted from 1, and speed holds the current step's frame count.
            assertEquals(s + 1, loader.frameIndex);
            assertEquals(steps[s], loader.speed);
            // previous starts at 1, so the first step, too, must start below the end.
            assertTrue("the effect starts over", loader.drawable.getProgress() < previous);
            // Frame 1 of a step is already shown when the step begins; each later frame needs one
            // more update, and progress never goes back within a step.
            for (int k = 1; k <= steps[s]; k++) {
                if (k > 1) {
                    playback.updateFrame(0.5f);
                    assertTrue(loader.drawable.getProgress() >= previous);
                }
                assertEquals(k + 1, loader.frameCounter);
                previous = loader.drawable.getProgress();
            }
            assertEquals("the step ends on the effect's last frame", end, previous, 1e-6f);
            // One more frame moves into the next step, where the effect starts over.
            playback.updateFrame(0.5f);
        }
        view.release();
    }
}
