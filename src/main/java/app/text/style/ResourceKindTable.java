/*
 * An empty subclass of ResourceKindHolder that adds no fields or behavior.
 */
package app.text.style;

public class ResourceKindTable extends ResourceKindHolder {

    public ResourceKindTable() {
    }
}
