/*
 * Wraps a string value; tags are equal and hash alike when their values are equal, and the int
 * type is not stored.
 */
package app.timeline;

public class NamedTag {

    public String value;

    public NamedTag() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NamedTag) {
            return this.value.equals(((NamedTag) o).value);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public NamedTag(int type, String value) {
        this.value = value;
    }
}
