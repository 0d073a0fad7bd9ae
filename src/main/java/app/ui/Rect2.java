/*
 * Integer rectangle stored as left, top, width and height, with inclusive right and bottom edges.
 */
package app.ui;

public class Rect2 {
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect2() {
        reset();
    }

    public Rect2(int x, int y, int w, int h) {
        set(x, y, w, h);
    }

    /**
     * Gives the inclusive last row: top 10 and height 5 give 14, and a zero height gives top - 1.
     */
    public int getBottom() {
        return top + height - 1;
    }

    public void reset() {
        set(0, 0, 0, 0);
    }

    public int getRight() {
        return left + width - 1;
    }

    public void set(int x, int y, int w, int h) {
        left = x;
        top = y;
        width = w;
        height = h;
    }

    public void copyFrom(Rect2 other) {
        if (other == null) {
            reset();
        } else {
            set(other.left, other.top, other.width, other.height);
        }
    }
}
