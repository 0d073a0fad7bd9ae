package app.bowling;

import android.graphics.Color;

import app.ui.MenuPage;
import app.ui.Rect2;
import app.ui.ScrollBar;

/**
 * Scroll-bar track drawn as a lane sheet. The track is cut into 49 equal boxes with 50 frame
 * lines; pin circles, ball triangles and two summary boxes sit on those lines.
 */
public class ScoreSheetView extends ScrollBar
{
    private BowlerSeries    game;       // current bowler's score records
    private FrameState      frame;      // frame shown, or null to show the series

    private Rect2[]         pinBoxes;   // pin positions
    private Rect2[]         ballBoxes;  // ball positions (full layout only)
    private Rect2           leftSummary;// left summary box
    private Rect2           rightSummary; // right summary box
    private int[]           boundaries; // x positions of the board lines
    private boolean         showResult; // current result in summary boxes?
    private boolean         compact;    // simple layout: seven circles, no triangles or summary boxes?

    public ScoreSheetView(MenuPage owner, int w, int h, boolean compact)
    {
        super(owner);
        this.compact = compact;
        owner.addChild(this);
        setSize(w, h);
    }

    // Draw a board number centered in the given box
    private void drawBoardNumber(Rect2 r, FrameState src)
    {

        int score;
        String slabel;
        if(compact)
        {
            score = src.getPosition();
            slabel = String.valueOf(score);
            setTextColor(Color.DKGRAY);
        }
        else
        {
            score = src.getTarget();
            slabel = String.valueOf(score);
            setTextColor(Color.WHITE);
        }

        // Center score value
        int y = r.top + (r.height - getTextHeight())/2 + 1;
        int x = r.left + (r.width - measureText(slabel))/2;
        drawLabel(x, y, slabel);
    }

    // Position the pin and ball boxes and the left/right summary areas
    // on the frame lines of the track.
    private void layoutBoxes(boolean simple)
    {
        // Create empty arrays if they don't already exist
        if(boundaries == null)
            boundaries = new int[50];
        if(leftSummary == null)
            leftSummary = new Rect2();
        if(rightSummary == null)
            rightSummary = new Rect2();

        // Divide the track into 49 boxes
        setRange(0, 48);
        // Starts at the middle box, which is within the 5 to 43 range allowed in full layout.
        setPosition(24);
        for(int i=0; i<rangeSize(); i++)
            boundaries[i] = getTrack().left + (getTrack().width * i)/rangeSize();
        // The last line sits at width - 1 so it stays inside the track.
        boundaries[rangeSize()] = getTrack().left + getTrack().width - 1;

        // Position them all
        if(simple)
            layoutCompact();
        else
            layoutFull();

        // set font & size to match the summary area width
        setBold(false);
        // The font first grows until "99" fills the summary width, then shrinks until it leaves 8
        // px spare. Each loop stops when the size can no longer change.
        while(measureText("99") < leftSummary.width)
            if(!increaseFontSize())
                break;
        while((measureText("99")) > leftSummary.width - 8)
            if(!decreaseFontSize())
                break;
    }

    // Layout boxes for small frame summary
    private void layoutCompact()
    {
        // Get seven pin circles (centered scaled square with odd size)
        compact = true;
        pinBoxes = new Rect2[7];
        for(int i=0; i<pinBoxes.length; i++)
            pinBoxes[i] = new Rect2();
        int boxCol = 9;
        // At least 4 px, even when frame lines are closer together.
        int boxSize = Math.max(4, boundaries[1]-boundaries[0] - 2);
        int vy = (getTrack().height - boxSize)/2 + 2;
        for(int i=0; i<pinBoxes.length; i++)
        {
            // Pins sit on columns 9, 14, 19, 24, 29, 34 and 39. The middle one (24) is 2 px larger
            // and shifted 1 px up and left.
            if (boxCol == 24)
                pinBoxes[i].set(boundaries[boxCol], vy - 1, boxSize + 2, boxSize + 2);
            else
                pinBoxes[i].set(boundaries[boxCol] + 1, vy, boxSize, boxSize);
            boxCol += 5;
        }

        // summary boxes on left and right sides
        leftSummary.set(boundaries[0], getTrack().top,
                boundaries[5] - boundaries[0] + 1, getTrack().height);
        rightSummary.set(boundaries[44] + 1, getTrack().top,
                boundaries[49] - boundaries[44] + 1, getTrack().height);
    }

    // Layout boxes for full scoresheet.
    private void layoutFull()
    {
        // Get ten pin circles
        int i;
        compact = false;
        pinBoxes = new Rect2[10];
        for(i=0; i<pinBoxes.length; i++)
            pinBoxes[i] = new Rect2();

        // Get seven ball triangles
        ballBoxes = new Rect2[7];
        for(i=0; i<ballBoxes.length; i++)
            ballBoxes[i] = new Rect2();
        int boxCol = 9;
        int boxSize = boundaries[1] - boundaries[0] + 3;
        // Triangles form a peak: with boxSize 13, the heights run 43, 30, 17, 4, 17, 30, 43.
        int vy = 4 + 3*boxSize;
        for(i=0; i<ballBoxes.length; i++)
        {
            ballBoxes[i].set(boundaries[boxCol]-1, vy, boxSize, boxSize);
            if(i < 3)
                vy -= boxSize;
            else
                vy += boxSize;
            boxCol += 5;
        }

        // Position all the pin boxes
        boxSize = Math.max(4, boundaries[1]-boundaries[0] - 2);
        vy = (getTrack().height*3)/4 + 2;
        pinBoxes[0].set(boundaries[7] + 1, vy, boxSize, boxSize);
        pinBoxes[1].set(boundaries[9] + 1, vy, boxSize, boxSize);
        pinBoxes[2].set(boundaries[12] + 1, vy, boxSize, boxSize);
        pinBoxes[3].set(boundaries[15] + 1, vy, boxSize, boxSize);
        pinBoxes[4].set(boundaries[18] + 1, vy, boxSize, boxSize);
        pinBoxes[5].set(boundaries[30] + 1, vy, boxSize, boxSize);
        pinBoxes[6].set(boundaries[33] + 1, vy, boxSize, boxSize);
        pinBoxes[7].set(boundaries[36] + 1, vy, boxSize, boxSize);
        pinBoxes[8].set(boundaries[39] + 1, vy, boxSize, boxSize);
        pinBoxes[9].set(boundaries[41] + 1, vy, boxSize, boxSize);

        // summary boxes on left and right sides
        leftSummary.set(boundaries[0], getTrack().top,
                boundaries[5] - boundaries[0] + 1, getTrack().height);
        rightSummary.set(boundaries[44] + 1, getTrack().top,
                boundaries[49] - boundaries[44] + 1, getTrack().height);

        // hide the outermost frame lines (negative values are not drawn)
        for(i=0; i<5; i++)
        {
            boundaries[i] = -1;
            boundaries[i + 45] = -1;
        }
    }

    /**
     *  establish the state of the 'show result' flag
     */
    public void setShowResult(boolean flag)
    {
        showResult = flag;
    }

    /**
     *  lay out the boxes again after a size change
     */
    @Override
    protected boolean suppressResizeEvent(int w, int h)
    {
        super.suppressResizeEvent(w, h);
        // Relayout keeps the current compact mode; the layout methods set the flag themselves.
        layoutBoxes(compact);
        return false;
    }

    /**
     *  paint the track, the frame lines, the boxes and the current result
     */
    @Override
    protected boolean onPaintOverlay()
    {
        // Gradient fill on the track
        drawGradient(getTrack(), 0xe7c8aa, 0xd59d69, 3);

        // draw the vertical frame boundaries
        setStrokeColor(Color.GRAY);
        for(int i=0; i<boundaries.length; i++)
        {
            if(boundaries[i] >= 0)
            {
                addPoint(boundaries[i], getTrack().top);
                drawLineTo(boundaries[i], getTrack().getBottom() - 1);
            }
        }

        // draw a black circle in each pin box
        for(int i=0; i<pinBoxes.length; i++)
            fillOval(pinBoxes[i], Color.BLACK);

        if(!compact)
        {
            // draw a small triangle in each ball box
            for(int i=0; i<ballBoxes.length; i++)
            {
                int vy = ballBoxes[i].getBottom();
                resetPoints();
                addPoint(ballBoxes[i].left, vy);
                addPoint(ballBoxes[i].left + ballBoxes[i].width/2, ballBoxes[i].top);
                addPoint(ballBoxes[i].getRight(), vy);
                addPoint(ballBoxes[i].left, vy);
                fillPath(Color.BLACK);
            }

            // draw left summary box
            drawGradient(leftSummary, Color.DKGRAY, Color.LTGRAY, 0);

            // draw right summary box
            drawGradient(rightSummary, Color.DKGRAY, Color.LTGRAY, 0);
        }

        // Show current score
        if(showResult)
        {
            FrameState src;
            Rect2 dest;

            if(frame == null)
            {
                drawBoardNumber(leftSummary, game.getPrimarySheet());
                dest = rightSummary;
                src = game.getSecondarySheet();
            }
            else
            {
                src = frame;
                // A single frame shows on the left for odd lanes and on the right for even lanes.
                dest = (frame.getLaneNumber() % 2 == 1)? leftSummary: rightSummary;
            }
            drawBoardNumber(dest, src);
        }
        return true;
    }

    // outside compact mode, keep the position between 5 and 43
    @Override
    public void setPosition(int pos)
    {
        // Full layout keeps the position off the five hidden columns at each end.
        if(compact || ((pos > 4) && (pos < 44)))
            super.setPosition(pos);
    }

    /**
     *  get the board number at the current scroll position
     */
    public int getCurrentBoard()
    {
        // There is no board 0: position 5 is board 1 and position 4 is board -1.
        if(getPosition() < 5)
            return getPosition() - 5;
        else
            return getPosition() - 4;
    }

    /**
     *  get the right edge of the left summary box
     */
    public int getLeftBoxWidth()
    {
        return leftSummary.getRight();
    }

    /**
     *  get width of the gap between the left and right summary boxes
     */
    public int getGapWidth()
    {
        return rightSummary.left - leftSummary.getRight();
    }

    /**
     *  scroll to the indicated board
     *  board -- negative values count from position 5, others from position 4
     */
    public void scrollToBoard(int board)
    {
        // The inverse of getCurrentBoard: board 1 goes to position 5, board -1 to position 4.
        setPosition( ((board < 0)? ((5) + board): (4 + board)) );
    }

    /**
     *  set game and frame to be shown in the graph.
     */
    public void setGame(BowlerSeries trg)
    {
        // Set new game
        game = trg;
        frame = null;

        // scroll to the first frame
        setReversed(!trg.isLeftHanded());
        if(compact)
            scrollToBoard(trg.getCurrentSheet().getPosition());
        else
            scrollToBoard(trg.getCurrentSheet().getTarget());
        invalidateView();
    }

    /**
     *  set game and frame to be shown in the graph.
     */
    public void setGameFrame(BowlerSeries trg, final FrameState src)
    {
        // Set new frame series
        game = trg;
        frame = src;

        // scroll to the indicated frame
        setReversed(!trg.isLeftHanded());
        if(compact)
            scrollToBoard(src.getPosition());
        else
            scrollToBoard(src.getTarget());
        invalidateView();
    }
}
