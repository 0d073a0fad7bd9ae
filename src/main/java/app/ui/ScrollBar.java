/*
 * A horizontal slider holding an integer position kept within min to max, drawn as a triangular
 * thumb along a track. A touch steps the position by one toward the side of the thumb that was
 * touched; reversed flips both the drawing and the stepping, so max sits at the left. A resize
 * sizes the thumb from the view, and each draw places it from the current position. Every real
 * change of position calls notifyChanged and redraws the view.
 */
package app.ui;

public class ScrollBar extends DrawSurface {
    private boolean reversed;

    private int position = 0;
    private int min;
    private int max;
    private Rect2 thumb = new Rect2();
    private Rect2 track = new Rect2();

    /*
    * Public methods
    */
    public ScrollBar(MenuPage parent) {
        super(parent);
        setRange(0, 99);
    }

    /*
    * Event handlers
    */
    @Override
    protected boolean suppressSelectionEvent() {
        // The thumb's center follows the current position: track width 100 with range 0 to 99
        // gives offset 1, so position 50 has center 1+50*100/100-1 = 50.
        int offset = track.width / (rangeSize() * 2) + 1;
        int pos = reversed ? max - position : position;
        int center = offset + (pos - min) * track.width / rangeSize() - 1;
        int direction = getTouchX() < center ? 3 : 4;
        onDirection(direction);
        return true;
    }

    @Override
    void dispatchDraw(Object tag, boolean inputActive) {
        super.dispatchDraw(tag, inputActive);
        updateThumb();
    }

    @Override
    protected boolean suppressResizeEvent(int width, int height) {
        // The thumb is one twelfth of the width and one third of the height, e.g. 240x60 gives
        // 20x20.
        setThumb(new Rect2(0, 0, width / 12, height / 3));
        return false;
    }

    @Override
    protected boolean onDirection(int direction) {
        // 3: touched left of the thumb, 4: touched right of it
        switch (direction) {
            case 3:
                if (reversed)
                    stepForward();
                else
                    stepBack();
                return true;
            case 4:
                if (reversed)
                    stepBack();
                else
                    stepForward();
                return true;
        }
        return false;
    }

    public Rect2 getTrack() {
        return track;
    }

    public void stepBack() {
        setPosition(position - 1);
    }

    protected void updateThumb() {
        int offset = track.width / (rangeSize() * 2) + 1;
        int pos = reversed ? max - position : position;
        // Same placement as in suppressSelectionEvent, so touches are compared against the drawn
        // thumb.
        thumb.left = offset + (pos - min) * track.width / rangeSize() - 1;
        // The thumb sits on the bottom edge of the view.
        thumb.top = getHeight() - thumb.height;

        // Outline of the thumb triangle
        int halfWidth = thumb.width / 2;
        resetPoints();
        addColoredPoint(thumb.left + halfWidth, thumb.top, 0xA9D0F5);
        addColoredPoint(thumb.left, thumb.getBottom(), 0xA9D0F5);
        addColoredPoint(thumb.getRight(), thumb.getBottom(), 0xFF0000FF);
        addColoredPoint(thumb.left + halfWidth, thumb.top, 0xFF0000FF);
        drawGradientPath();
    }

    public void stepForward() {
        setPosition(position + 1);
    }

    public int rangeSize() {
        return max - min + 1;
    }

    public void setThumb(Rect2 thumb) {
        // A thumb at least as wide as the view, or taller than it, is ignored.
        if (thumb.width < getWidth() && thumb.height <= getHeight()) {
            this.thumb.copyFrom(thumb);
            this.track.set(this.thumb.width / 2, 2, getWidth() - this.thumb.width, getHeight() - 6);
            invalidateView();
        }
    }

    public void setReversed(boolean reverse) {
        reversed = reverse;
        invalidateView();
    }

    public void setRange(int min, int max) {
        // A negative min or an empty range is ignored; otherwise the current position is clamped
        // again into the new range.
        if (min >= 0 && max > min) {
            this.max = max;
            this.min = min;
            setPosition(position);
        }
    }

    public void setPosition(int position) {
        if (position < min)
            position = min;
        if (position > max)
            position = max;
        // Nothing is notified when the clamped value is unchanged, e.g. asking for 120 on 0 to 99
        // while already at 99.
        if (position != this.position) {
            this.position = position;
            notifyChanged();
            invalidateView();
        }
    }

    public int getPosition() {
        return position;
    }
}
