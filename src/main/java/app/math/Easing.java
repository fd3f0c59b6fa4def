package app.math;

public class Easing {

    /**
     * The index of column in row of a table width wide, starting at offset.
     */
    public static int index(int row, int width, int offset, int column) {
        return row * width + offset + column;
    }
}
