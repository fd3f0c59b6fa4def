/*
 * These tests check where a keyframed sticker's matrix stands at a given time. Between two
 * keyframes the translation is blended by time; outside them, the nearest keyframe holds. A
 * recorded path places the sticker's bitmap centre on the path's next point. Setting an offset and
 * trim end removes plain keyframes outside the kept range but keeps edit keyframes. The last
 * removed matrix becomes the base state.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Where a keyframed sticker stands at a given time, and what trimming keeps of its keyframes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyframedStickerTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty sticker.
     */
    private final KeyframedSticker sticker = new KeyframedSticker(RuntimeEnvironment.getApplication());

    /**
     * Each keyframe is a pure translation, so comparing the translation values is enough.
     */
    private static StickerState keyframe(StickerState state, long time, float x, float y) {
        state.startTime = time;
        state.matrix = new Matrix();
        state.matrix.setTranslate(x, y);
        return state;
    }

    private static float[] translation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void positionIsBlendedBetweenTwoKeyframes() {
        sticker.keyframes.add(keyframe(new StickerState(), 1000, 0, 0));
        sticker.keyframes.add(keyframe(new StickerState(), 3000, 200, 100));

        // Time 2000 lies halfway from 1000 to 3000, so (0,0) to (200,100) gives (100,50). Time
        // 1500 lies a quarter of the way, giving x = 50.
        float[] middle = translation(sticker.getMatrixAt(2000));
        assertEquals(100f, middle[0], 0.01f);
        assertEquals(50f, middle[1], 0.01f);
        assertEquals(50f, translation(sticker.getMatrixAt(1500))[0], 0.01f);
        // Before the first keyframe the first one holds, after the last the last one.
        assertEquals(0f, translation(sticker.getMatrixAt(500))[0], 0.01f);
        assertEquals(200f, translation(sticker.getMatrixAt(4000))[0], 0.01f);
    }

    @Test
    public void aRecordedPathMovesTheStickerCentreOntoItsNextPoint() {
        // A 100x50 bitmap puts the centre at (50,25), which is subtracted when a path point is
        // applied.
        sticker.bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        sticker.keyframes.add(keyframe(new StickerState(), 0, 0, 0));
        sticker.addPoint(300, 300, 1000);
        sticker.addPoint(400, 320, 2000);

        // The centre (50, 25) lands on the point at 2000, the first one at or after 1500.
        float[] moved = translation(sticker.getMatrixAt(1500));
        // The point at 2000 is (400,320); minus the centre (50,25) this gives a translation of
        // (350,295).
        assertEquals(350f, moved[0], 0.01f);
        assertEquals(295f, moved[1], 0.01f);
        // The path's span runs from its first point's time to its last.
        assertEquals(1000, sticker.getPathStart(sticker.activePath));
        assertEquals(2000, sticker.getPathEnd(sticker.activePath));
    }

    @Test
    public void trimmingDropsPlainKeyframesOutsideTheRangeButKeepsEditKeyframes() {
        // Keyframes are at 500, 700 (an edit keyframe), 2000 and 6000; only 2000 falls between the
        // offset 1000 and the trim end 5000.
        sticker.keyframes.add(keyframe(new StickerState(), 500, 10, 0));
        sticker.keyframes.add(keyframe(new KeyframedSticker.EditKeyframe(), 700, 20, 0));
        sticker.keyframes.add(keyframe(new StickerState(), 2000, 30, 0));
        sticker.keyframes.add(keyframe(new StickerState(), 6000, 40, 0));

        sticker.setOffset(1000);
        sticker.setTrimEnd(5000);

        // 500 and 6000 are dropped; 700 stays despite lying before the offset because it is an
        // edit keyframe.
        assertEquals(2, sticker.keyframes.size());
        assertTrue(sticker.keyframes.get(0) instanceof KeyframedSticker.EditKeyframe);
        assertEquals(2000, sticker.keyframes.get(1).startTime);
        // The last removed keyframe's matrix becomes the base state.
        assertEquals(40f, translation(sticker.baseState.matrix)[0], 0.01f);
    }
}
