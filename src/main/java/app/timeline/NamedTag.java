package app.timeline;

public class NamedTag {

    public String value;

    public NamedTag() {
    }

    /**
     * Compares by value only; this value must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NamedTag) {
            return this.value.equals(((NamedTag) o).value);
        }
        return super.equals(o);
    }

    public NamedTag(int type, String value) {
        this.value = value;
    }
}
