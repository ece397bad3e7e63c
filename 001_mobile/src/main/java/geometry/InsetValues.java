/*
 * Pixel insets for the four edges, set once; InsetsImpl.getInsets builds them.
 */
package geometry;

public final class InsetValues {
    public final int left, top, right, bottom;

    public InsetValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
