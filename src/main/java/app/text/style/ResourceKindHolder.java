/*
 * Wraps the six-constant ResourceKind enum; instances of the class carry no state.
 */
package app.text.style;

public class ResourceKindHolder {

    public ResourceKindHolder() {
    }

    public enum ResourceKind {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE,
        COLOR
    }
}
