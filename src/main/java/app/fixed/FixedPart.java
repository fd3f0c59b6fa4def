package app.fixed;

/**
 * A timeline part that stays in the editor: PartOperateView never removes one.
 */
public interface FixedPart {
}
