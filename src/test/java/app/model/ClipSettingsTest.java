package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.editor.tool.EffectItem;
import app.editor.tool.ToolType;
import app.listener.FloatPoint;

import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.TransitionVideo;

/**
 * The slide settings the editor keeps: one slide for all photos, or one per transition once a
 * transition on the timeline is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipSettingsTest {

    @Test
    public void aSlideForAllPhotosIsOnePointAndATappedTransitionEditsOnlyItsSlot() {
        ThisApplication app = ThisApplication.getInstance();
        app.transitionVideos = new ArrayList<>();
        for (String name : new String[]{"Fade", "Move Right", "Flip Mix"}) {
            TransitionVideo video = new TransitionVideo();
            video.setAnimationName(name);
            video.setVideoUrl(name + ".webm");
            video.setIsPremium(false);
            app.transitionVideos.add(video);
        }
        app.initFeatureGroups();
        List<EffectItem> slides = app.getFeatureGroup(ToolType.ANIMATION).items;
        EffectItem flipMix = slides.get(2);
        EffectItem moveRight = slides.get(1);

        ClipSettings settings = new ClipSettings();
        settings.photoCount = 3;
        // Before any choice: one point per photo, "None".
        assertPoints(settings.getSelections(), -5000000, 0, -5000000, 0, -5000000, 0);

        // The slide list's choice for all photos, as the editor makes it.
        settings.animationId = flipMix.sortOrder;
        settings.animationSubId = flipMix.iconRes;
        settings.setApplyToAll(true);
        assertPoints(settings.getSelections(), 4, -150);
        assertEquals(3, settings.getEffectItems().size());
        for (EffectItem item : settings.getEffectItems()) {
            assertSame(flipMix, item);
        }

        // A transition tapped on the timeline: the per-photo list is kept and one slot changes.
        settings.setApplyToAll(false);
        settings.getSelections().remove(1);
        settings.getSelections().add(1, new FloatPoint(moveRight.sortOrder, moveRight.iconRes));
        assertPoints(settings.getSelections(), 4, -150, 1, 1, 4, -150);
    }

    private static void assertPoints(List<FloatPoint> points, float... xy) {
        assertEquals(xy.length / 2, points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(xy[2 * i], points.get(i).x, 0f);
            assertEquals(xy[2 * i + 1], points.get(i).y, 0f);
        }
    }
}
