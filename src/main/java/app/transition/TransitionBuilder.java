/*
 * Turns a list of per-scene nodes into one transition effect per scene. The constructor walks the
 * nodes in order and reads each node's x as an effect type and its y as a style. A fixed switch
 * picks the matching effect class, and the effects are collected in the effects list in scene
 * order. Every effect is built on the same container, and each effect's constructor also resizes
 * that container, so building the list changes its layout. The shown effects clear the container's
 * children in setup.
 */
package app.transition;

import app.listener.FloatPoint;
import app.model.MotionFrameLayout;
import app.transition.effect.ArrowMaskEffect;
import app.transition.effect.BlindsEffect;
import app.transition.effect.BrushMask;
import app.transition.effect.BlurTransition;
import app.transition.effect.CircleRevealTransition;
import app.transition.effect.ColorQuadEffect;
import app.transition.effect.CurtainTransition;
import app.transition.effect.DevourTransition;
import app.transition.effect.FadeTransition;
import app.transition.effect.FlipTransition;
import app.transition.effect.GridFadeTransition;
import app.transition.effect.GridSplitTransition;
import app.transition.effect.HolographyTransition;
import app.transition.effect.ImageSwap;
import app.transition.effect.JigsawTransition;
import app.transition.effect.LoveMaskTransition;
import app.transition.effect.MidstSplitTransition;
import app.transition.effect.PathDotEffect;
import app.transition.effect.PixelMask;
import app.transition.effect.QuadrantFlipEffect;
import app.transition.effect.RingSpinEffect;
import app.transition.effect.RotatingSquareTransition;
import app.transition.effect.ScalePairEffect;
import app.transition.effect.ScaleRotate;
import app.transition.effect.SlantWipe;
import app.transition.effect.SplitGridEffect;
import app.transition.effect.SplitSlide;
import app.transition.effect.StackedLayerTransition;
import app.transition.effect.StripeBlurEffect;
import app.transition.effect.StripSlide;
import app.transition.effect.TileGridTransition;
import app.transition.effect.TileSliceEffect;
import app.transition.effect.TransitionEffect;
import app.transition.effect.TwinMaskEffect;
import app.transition.effect.WaveTransition;

import java.util.ArrayList;
import java.util.List;

public class TransitionBuilder {
    public final String className = TransitionBuilder.class.getName();
    public List<TransitionEffect> effects;
    public TransitionEffect lastEffect;
    public int count = 0;

    /**
     * The container must already be laid out, because each effect reads its height when
     * constructed. scale is the width-to-height ratio passed to every effect. sceneCount may be
     * larger than the number of nodes.
     */
    public TransitionBuilder(MotionFrameLayout container, int sceneCount, List<FloatPoint> nodes, float scale) {
        effects = new ArrayList<>();
        for (int i = 0; i < sceneCount; i++) {
            // Stops at the shorter of sceneCount and nodes, so 5 scenes with 3 nodes build only 3
            // effects.
            if (i >= nodes.size()) break;
            TransitionEffect effect;
            // The float coordinate is truncated toward zero, so x = 6.9 gives type 6 and x = -0.5
            // gives 0.
            int type = (int) nodes.get(i).x;
            // The style ends up in the effect's type field, because the TransitionEffect
            // constructor stores its style argument there. A style of -150 makes the effect pick
            // its own style for each scene.
            int style = (int) nodes.get(i).y;
            switch (type) {
                case 0:
                    effect = new FadeTransition(container, type, style, scale);
                    break;
                case 1:
                    effect = new SplitSlide(container, type, style, scale);
                    break;
                case 2:
                    effect = new ScalePairEffect(container, type, style, scale);
                    break;
                case 3:
                    effect = new QuadrantFlipEffect(container, type, style, scale);
                    break;
                case 4:
                    effect = new FlipTransition(container, type, style, scale);
                    break;
                case 5:
                    effect = new ScaleRotate(container, type, style, scale);
                    break;
                case 6:
                    effect = new CircleRevealTransition(container, type, style, scale);
                    break;
                case 7:
                    effect = new LoveMaskTransition(container, type, style, scale);
                    break;
                case 8:
                    effect = new TwinMaskEffect(container, type, style, scale);
                    break;
                case 9:
                    effect = new MidstSplitTransition(container, type, style, scale);
                    break;
                case 10:
                    effect = new WaveTransition(container, type, style, scale);
                    break;
                case 11:
                    effect = new ArrowMaskEffect(container, type, style, scale);
                    break;
                case 12:
                    effect = new GridSplitTransition(container, type, style, scale);
                    break;
                case 13:
                    effect = new PixelMask(container, type, style, scale);
                    break;
                case 14:
                    effect = new BlurTransition(container, type, style, scale);
                    break;
                case 15:
                    effect = new TileSliceEffect(container, type, style, scale);
                    break;
                case 16:
                    effect = new StripSlide(container, type, style, scale);
                    break;
                case 17:
                    effect = new DevourTransition(container, type, style, scale);
                    break;
                case 18:
                    effect = new SplitGridEffect(container, type, style, scale);
                    break;
                case 19:
                    effect = new JigsawTransition(container, type, style, scale);
                    break;
                case 20:
                    effect = new StackedLayerTransition(container, type, style, scale);
                    break;
                case 21:
                    effect = new GridFadeTransition(container, type, style, scale);
                    break;
                case 22:
                    effect = new TileGridTransition(container, type, style, scale);
                    break;
                case 23:
                    effect = new CurtainTransition(container, type, style, scale);
                    break;
                case 24:
                    effect = new HolographyTransition(container, type, style, scale);
                    break;
                case 25:
                    effect = new StripeBlurEffect(container, type, style, scale);
                    break;
                case 26:
                    effect = new BrushMask(container, type, style, scale);
                    break;
                case 27:
                    effect = new BlindsEffect(container, type, style, scale);
                    break;
                case 28:
                    effect = new ColorQuadEffect(container, type, style, scale);
                    break;
                case 29:
                    effect = new RotatingSquareTransition(container, type, style, scale);
                    break;
                case 30:
                    effect = new PathDotEffect(container, type, style, scale);
                    break;
                case 31:
                    effect = new RingSpinEffect(container, type, style, scale);
                    break;
                case 32:
                    effect = new SlantWipe(container, type, style, scale);
                    break;
                // Any value outside 0 to 32, including this marker, falls back to ImageSwap, so
                // every node yields an effect.
                case -5000000:
                default:
                    effect = new ImageSwap(container, type, style, scale);
                    break;
            }
            // total is the scene count, not the number of effects built. updateNextIndex compares
            // index with total - 1 to treat the last scene specially.
            effect.total = sceneCount;
            effects.add(effect);
        }
    }
}
