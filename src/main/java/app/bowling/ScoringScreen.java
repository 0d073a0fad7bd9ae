package app.bowling;

import app.ui.DrawSurface;
import app.ui.LayoutItem;
import app.ui.Rect2;

/**
 * Screen element that draws a header for the current frame and a
 * diagram of the ten pins below it. Pins are toggled by touching
 * them, and the selected pin can be moved with the direction keys.
 * <p>
 * The header shows the lane number, a foul label, a pocket label
 * when the frame allows it, and two buttons on the right. Pins are
 * laid out in the standard formation with pins 7 to 10 in the top
 * row and pin 1 at the bottom.
 */
public class ScoringScreen extends DrawSurface {
	/** Labels for the pins, indexed by pin number; pin 10 is shown as "0". */
	static private final String pinLabels[] = { "-", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
	/** Pin that becomes selected when moving left from each pin. */
	static private final int leftMoves[] = { 1, 3, 6, 2, 10, 4, 5, 1, 7, 8, 9 };
	/** Pin that becomes selected when moving right from each pin. */
	static private final int rightMoves[] = { 1, 7, 3, 1, 5, 6, 2, 8, 9, 10, 4 };

	/** Bowler series whose frame is shown. */
	private BowlerSeries game;
	/** Frame that is scored on this screen. */
	private FrameState scorer;
	/** Selected pin number; 0 means no pin has been selected yet. */
	private int selectedPin;
	/** State of the first touched pin; pins touched while dragging are set to the opposite. */
	private boolean pinMarked;
	/** Font size used in the header. */
	private int fontHeight;
	/** Font size used for the pin labels. */
	private int lineHeight;
	/** Bounds of the header. */
	private final Rect2 headerBox = new Rect2();
	/** Bounds of the lane number in the header. */
	private final Rect2 laneBox = new Rect2();
    /** Bounds of the foul label in the header. */
	private final Rect2 foulBox = new Rect2();
    /** Bounds of the pocket label in the header. */
    private final Rect2 pocketBox = new Rect2();
    /** Bounds of the first button on the right of the header. */
    private final Rect2 ballBox = new Rect2();
    /** Bounds of the last button on the right of the header. */
    private final Rect2 rollBox = new Rect2();
    /** Bounds of the pin diagram below the header. */
    private final Rect2 pinArea = new Rect2();
    /** Bounds of each pin, indexed by pin number. */
    private final Rect2 pinBoxes[] = new Rect2[11];
	/** Set on touch-down so that the following selection event does not score the pin. */
	private boolean ignoreTap = false;

    /**
     * Creates the screen as a child of the specified item and sets its size.
     * @param parent  item that receives this screen as a child
     * @param width  width of the screen
     * @param height  height of the screen
     */
    public ScoringScreen(final LayoutItem parent, int width, int height) {
        super(parent.getForm());
        parent.addChild(this);
        this.setSize(width, height);
    }

	/**
	 * Toggles the pin at the specified point. On the first point the
	 * state of the touched pin decides whether pins are set or cleared;
	 * later points only change a pin other than the selected one. The
	 * touched pin becomes selected and the screen is redrawn. This method
	 * does nothing if <code>scorer</code> is <code>null</code>.
	 * @param x  horizontal coordinate of the point
	 * @param y  vertical coordinate of the point
	 * @param first  indicates if the point is the first one of the gesture
	 */
	private void handleTap(final int x, final int y, final boolean first) {
		int index;
        // Without a frame, touches neither toggle a pin nor change the selection.
        if (scorer == null) return;
		for (index = 1; index < pinBoxes.length; ++index) {
			if (DrawSurface.contains(pinBoxes[index], x, y)) {
                // While dragging, staying on the selected pin must not flip it back on every move.
                if (first == false && index == selectedPin) break;
				// The first touched pin decides the direction for the whole gesture. Touching a
				// set pin clears every pin dragged over, and touching a clear pin sets them.
				if (first) pinMarked = scorer.isPinSet(index);
				scorer.setPinState(index, !pinMarked);
				selectedPin = index;
				invalidateView();
				break;
			}
		}
	}

    /**
     * Sets the bounds of the box of the specified pin. The size is
     * expanded by one in both dimensions.
     * @param index  pin number
     * @param x  left coordinate of the box
     * @param y  top coordinate of the box
     * @param side  preferred square size of the box
     */
    private void placePinBox(final int index, final int x, final int y, int side) {
    	// One pixel is added so that a box of side 30 covers 31 pixels, including its outline.
    	pinBoxes[index].set(x, y, side + 1, side + 1);
    }

    /**
	 * Draws the pin diagram in <code>pinArea</code>. Set pins are drawn
	 * with a gradient, standing pins are outlined when selected and their
	 * label is gray unless <code>isPinPreviouslySet</code> holds.
	 */
	private void drawPins() {
		final int defaultPinHeight = 4;
		int index;
        setFontSize(lineHeight);
        drawGradient(pinArea, 0xE7C8AA, 0xD59D69, defaultPinHeight - 1);
		setStrokeColor(0xFF0000FF);
		for (index = 1; index < pinBoxes.length; ++index) {
			setTextColor(0xFF000000);
			if (scorer.isPinSet(index)) {
				if (isFocused() && index == selectedPin) {
					drawVerticalGradient(pinBoxes[index], 0xFFFFFFFF, 0xFF0000FF);
				} else {
					drawVerticalGradient(pinBoxes[index], 0xFFFFFFFF, 0xFF888888);
				}
			} else {
				if (isFocused() && index == selectedPin) {
                    strokeOval(pinBoxes[index]);
                }
				if (scorer.isPinPreviouslySet(index) == false) setTextColor(0xFF888888);
			}
			Rect2 tmp = pinBoxes[index];
			// The label is centred in its box. A box 31 wide with text 7 wide starts the label 12
			// pixels in.
			int posX = tmp.left + (tmp.width - measureText(pinLabels[index])) / 2;
			tmp = pinBoxes[index];
			int posY = tmp.top + (tmp.height - this.getTextHeight()) / 2;
			drawLabel(posX, posY + 1, pinLabels[index]);
		}
	}

	/**
	 * Draws the header with the lane number, the foul label in red when
	 * set, the pocket label in yellow when set (only when the frame allows
	 * it) and the two buttons on the right.
	 */
	private void drawHeader() {
		final int defaultPaintBoxEdge = 4;
        drawGradient(headerBox, 0xFF444444, 0xFF000000, defaultPaintBoxEdge);
        setTextColor(0xFFFFFFFF);
		setFontSize(fontHeight);
		drawLabel(laneBox.left, laneBox.top, String.valueOf(scorer.getLaneNumber()));
        if (scorer.isFoul()) {
    		setTextColor(0xFFFF0000);
        } else {
        	setTextColor(0x808080);
        }
        drawLabel(foulBox.left, foulBox.top, "Foul");
        if (scorer.isFirstBall()) {
            if (scorer.isPocket()) {
            	setTextColor(0xFFFFFF00);
            } else {
            	setTextColor(0x808080);
            }
        	drawLabel(pocketBox.left, pocketBox.top, "Pocket");
        }
        drawVerticalGradient(ballBox, 0xF5A9A9, 0xFFFF0000);
        if (scorer.isFirstBall()) {
			drawVerticalGradient(rollBox, 0xFF888888, 0xFF444444);
	    } else {
       	    drawVerticalGradient(rollBox, 0xF08080, 0xFFFF0000);
	    }
	}

    /**
     * Lays out the pin boxes below the header in the standard ten pin
     * formation, four rows from pins 7 to 10 down to pin 1, each row
     * shifted right by half a step. The pin font is sized so that the
     * zero width is a quarter of a box.
	 */
	private void layoutPins() {
		int posX;
        int posY;
        pinArea.set(0, headerBox.height, getWidth(), getHeight() - headerBox.height);
        // Each pin box has a side equal to a fifth of the smaller pin-area dimension. A 200 by 150
        // area gives a side of 30.
        final int defaultHeight = Math.min(pinArea.width / 5, pinArea.height / 5);
        // The pin font aims for a zero width of a quarter of the box, 7 for a side of 30. The two
        // loops stop early when the font size cannot change further.
        int targetHeight = defaultHeight / 4;
        while (getZeroWidth() < targetHeight && increaseFontSize());
        while (getZeroWidth() > targetHeight && decreaseFontSize());
        lineHeight = getFontSize();
        // Space left after four boxes is split into four gaps. With a width of 200 and a side of
        // 30, the gap is 20, stepX is 50 and halfStepX is 25.
        final int diffWidth = (pinArea.width - 4 * defaultHeight) / 4;
        final int diffHeight = (pinArea.height - 4 * defaultHeight) / 4;
        final int stepX = diffWidth + defaultHeight;
        final int halfStepX = stepX / 2;
        final int stepY = diffHeight + defaultHeight;
        int rowX = pinArea.left + diffWidth / 2;
        posY = pinArea.top + diffHeight / 2 + 1;
        posX = rowX;
        for (int index = 7; index <= 10; ++index) {
        	placePinBox(index, posX, posY, defaultHeight);
        	posX += stepX;
        }
        rowX += halfStepX;
        posY += stepY;
        posX = rowX;
        for (int index = 4; index <= 6; ++index) {
        	placePinBox(index, posX, posY, defaultHeight);
        	posX += stepX;
        }
        rowX += halfStepX;
        posY += stepY;
        posX = rowX;
        for (int index = 2; index <= 3; ++index) {
        	placePinBox(index, posX, posY, defaultHeight);
        	posX += stepX;
        }
        // Pin 1 sits half a step right of pin 2 and one step lower, completing the triangle.
        placePinBox(1, rowX + halfStepX, posY + stepY, defaultHeight);
	}
	
	/**
	 * Lays out the header. Its height is twice the text height; the lane
	 * number starts one zero width from the left, the foul and pocket labels
	 * start at one and two quarters of the width, and the two buttons are
	 * squares of the text height near the right edge.
	 */
	private void layoutHeader() {
		int pocketWidth;
		int buttonLeft;
		setHeadingText();
        fontHeight = getFontSize();
        final int defaultHeight = getTextHeight();
    	headerBox.set(0, 0, getWidth(), defaultHeight * 2);
    	// The lane box is three zero digits wide, enough for a lane number up to 999.
    	laneBox.set(headerBox.left + getZeroWidth(), headerBox.top + (headerBox.height - defaultHeight) / 2, measureText("000"), defaultHeight);
        buttonLeft = headerBox.left + headerBox.width / 4;
        pocketWidth = measureText("Pocket");
    	foulBox.set(buttonLeft, headerBox.top + (headerBox.height - defaultHeight) / 2, pocketWidth, defaultHeight);
    	pocketBox.set(buttonLeft + headerBox.width / 4, headerBox.top + (headerBox.height - defaultHeight) / 2, pocketWidth, defaultHeight);
    	// The first button starts three text heights from the right edge.
    	ballBox.set(headerBox.width - defaultHeight * 3, headerBox.top + (headerBox.height - defaultHeight) / 2, defaultHeight, defaultHeight);
    	// Division comes before multiplication. A text height of 15 gives 7 * 3 = 21, so the last
    	// button starts 21 from the right and overlaps no part of the first.
    	rollBox.set(headerBox.width - defaultHeight / 2 * 3, headerBox.top + (headerBox.height - defaultHeight) / 2, defaultHeight, defaultHeight);
	}

    /**
     * Toggles the foul or pocket flag when its label was touched;
     * otherwise scores the selected pin unless the selection follows
     * a touch-down on this screen. The screen is redrawn. {@inheritDoc}
     */
    @Override
    protected boolean suppressSelectionEvent() {
    	boolean retval;
    	retval = true;
    	if (scorer != null) {
        	// The foul and pocket labels are checked before pins, so touching them never scores a
        	// pin.
        	if (DrawSurface.contains(foulBox, getTouchX(), getTouchY())) {
    	     	scorer.setFoul(!scorer.isFoul());
            } else if (DrawSurface.contains(pocketBox, getTouchX(), getTouchY())) {
              	// Pocket toggles only on the first ball, when its label is drawn.
              	if (scorer.isFirstBall()) scorer.setPocket(!scorer.isPocket());
           } else {
            	// The touch-down already toggled the pin; scoring it here again would undo it.
            	if (ignoreTap) {
            		ignoreTap = false;
            	} else {
            		// With nothing selected yet, a selection event scores pin 1.
            		if (selectedPin == 0) selectedPin = 1;
            		scorer.togglePin(selectedPin);
            	}
           }
    	}
    	// The screen is redrawn even without a frame.
    	invalidateView();
    	return retval;
    }

    /**
     * Selects pin one when no pin is selected. {@inheritDoc}
     */
    @Override
    protected boolean suppressFocusEvent() {
        if (selectedPin == 0) selectedPin = 1;
        return false;
    }

    /**
     * Recreates the pin bounds, switches to a bold font and lays out
     * the header and the pin diagram. {@inheritDoc}
     */
    @Override
    protected boolean suppressResizeEvent(int width, int height) {
        // Boxes are recreated on every resize before layout, because placePinBox writes into
        // existing entries.
        for (int index = 0; index < pinBoxes.length; ++index) {
        	pinBoxes[index] = new Rect2();
        }
        // Bold is set before layout so that all measurements use the bold font.
        setBold(true);
        // The header is laid out first. layoutPins relies on headerBox.height, and it changes the
        // font size after fontHeight has been recorded.
        layoutHeader();
        layoutPins();
        return false;
    }

    /**
     * Toggles the touched pin and sets <code>ignoreTap</code> so that
     * the following selection event does not score it. {@inheritDoc}
     */
    @Override
    protected boolean suppressTouchDownEvent(final int x, final int y) {
		// The flag is set before the pin is toggled, so the selection event that follows skips
		// scoring.
		ignoreTap = true;
		handleTap(x, y, true);
    	return true;
    }

    /**
     * Toggles the pin under the pointer when it is not the selected
     * one. {@inheritDoc}
     */
    @Override
    protected boolean suppressTouchMoveEvent(final int x, final int y) {
		handleTap(x, y, false);
    	return true;
    }

    /**
     * Consumes the event. {@inheritDoc}
     */
    @Override
    protected boolean suppressTouchUpEvent(int x, int y) {
    	return true;
    }
    
    /**
     * Moves the selection to the next pin on the left for direction 3
     * or on the right for direction 4. {@inheritDoc}
     */
    @Override
    protected boolean onDirection(int direction) {
    	switch (direction) {
    	case 4:
    		// Right moves through 7, 8, 9, 10, 4, 5, 6, 2, 3, 1 and back to 7, and left runs the
    		// reverse. Index 0 maps to pin 1 in both tables, so the first move from no selection
    		// selects pin 1.
    		selectedPin = rightMoves[selectedPin];
    		break;
    	case 3:
    		selectedPin = leftMoves[selectedPin];
    		break;
    	default:
    		return false;
    	}
		invalidateView();
    	return true;
    }

    /**
     * Draws the header and the pin diagram. {@inheritDoc}
     */
    @Override
    protected boolean onPaintOverlay() {
    	// Nothing is drawn until a frame is set.
    	if (scorer == null) return true;
    	drawHeader();
    	drawPins();
        return true;
    }
  

    /**
     * Returns the bowler series whose frame is shown.
     * @return  bowler series, or <code>null</code>
     */
    public BowlerSeries getGame() {
    	return game;
    }
    /**
     * Returns the height of the header; valid after layout.
     * @return  height of the header
     */
    public int getHeaderHeight() {
        return headerBox.height;
    }

    /**
     * Returns the frame that is scored on this screen.
     * @return  current frame, or <code>null</code>
     */
    public FrameState getScorer() {
    	return scorer;
    }
    
    /**
     * Sets the bowler series and shows its first frame.
     * @param source  bowler series, or <code>null</code>
     */
    public void setGame(BowlerSeries source) {
    	game = source;
    	// The current sheet of the series is shown, and no frame is shown when the series is null.
    	scorer = game != null? game.getCurrentSheet() : null;
		invalidateView();
    }

    /**
     * Sets the frame to score. When <code>null</code> is passed, the first
     * frame of the bowler series is used if there is one.
     * @param frame  new frame for the screen, or <code>null</code>
     */
    public void setScorer(FrameState frame) {
    	if (frame == null) {
    		// A null frame falls back to the series' current sheet, or stays null without a
    		// series.
    		frame = game != null? game.getCurrentSheet() : null;
    	}
    	scorer = frame;
		invalidateView();
    }
}
