package app.bowling;

import app.ui.AppHost;
import app.ui.DrawSurface;
import app.ui.MenuPage;
import app.ui.Rect2;

/**
 * Panel that draws a ten frame bowling score sheet and tracks the roll
 * currently selected for input.
 * 
 * <p>Frame types used below: 0 empty, 1 first roll, 2 second roll,
 * 3 spare, 4 strike.</p>
 */
public class ScoreSheetPanel extends DrawSurface {

  /** Symbols used for displaying pin counts and foul columns. */
  private static final String symbols[] = 
      { "-", "1", "2", "3", "4", "5", "6", "7", "8", "9", "X" };

  /** The score record currently loaded, possibly null if none. */
  private Game game;
 
  /** Cached X position of score symbols within score boxes. */
  private int padX;
  
  /** Cached Y position of inner score symbols within score boxes. */
  private int markY;
  
  /** Cached Y position of frame total within score boxes. */
  private int frameTotalY;
  
  /** State flag set while the new marks fade in. */
  private boolean fadingIn;
  
  /** State flag set while the old marks fade out. */
  private boolean fadingOut;
  
  /** Flag set to indicate current roll is the first or second roll. */
  private boolean secondRoll;
  
  /** Flag set to allow selecting the next roll open for input. */
  private boolean allowAllFrames;

  /** Cached value of ink drawing color for roll cells. */
  private int fillColor;
  
  /** Cached positions and sizes of current score roll cells. */
  private final Rect2[] rollBoxes = new Rect2[21];
  
  /** Cached positions and sizes of current frame total boxes. */
  private final Rect2[] frameTotalBoxes = new Rect2[10];
  
  /** Index of current roll, zero relative. */
  private int currentRoll = -1;

  /** Index of frame that corresponding to current roll, one relative. */
  private int currentFrame = 0;

  
  //-- Construction ---------------------------------------------------------
   
  /**
   * Creates score sheet panel as part of a list of score sheet panels.
   */
  public ScoreSheetPanel() {
    super(null);
    setSize(AppHost.shortSide, 10);
    initDefaults();
  }

  /**
   * Creates a score sheet panel and adds it to the given form.
   */
  public ScoreSheetPanel(MenuPage form) {
    super(form);
    form.addChild(this);
    setSize(AppHost.shortSide, 10);
    initDefaults();
  }

  
  //-- Internal methods -------------------------------------------------
  
  private void initDefaults() {
    setBold(false);
    setSansSerif();
    // Grows the font while ten frames of "000|" leave spare width, then shrinks it until they fit.
    // This gives the largest font that fits ten frames, unless a size limit stops it.
    while (measureText("000|") * 10 < getWidth()) {
      if (!increaseFontSize()) break;
    }
    while (measureText("000|") * 10 > getWidth()) {
      if (!decreaseFontSize()) break;
    }
    // The panel is four text lines tall. It is three lines for a list row (no form) or when six
    // panels would not fit the form.
    int h = getTextHeight() * 4;
    if (getForm() == null || (h * 6 > getForm().getAvailableHeight())) {
      h = getTextHeight() * 3;
    }
    setSize(getWidth(), h);

    // The cells must exist before layoutBoxes fills them in.
    for (int i = 0; i < rollBoxes.length; ++i) {
      rollBoxes[i] = new Rect2();
    }
    for (int i = 0; i < frameTotalBoxes.length; ++i) {
      frameTotalBoxes[i] = new Rect2();
    }
    
    setBackgroundColor(AppHost.fillColor);
    setTextColor(AppHost.shadowColor);
    setStrokeColor(0xFFCCCCCC);
    layoutBoxes();
    // A touch may stray by one roll cell width.
    setTouchSlop(rollBoxes[1].left - rollBoxes[0].left);
    resetSelection();
  }

  /**
   * Returns the status of a roll: 0 if it cannot be selected, 1 if it
   * can be selected and 2 if it is the roll open for input. Also sets
   * currentFrame and secondRoll to match the roll.
   */
  private int rollStatus( int rollIndex) {
    int status = 0;
    // Out-of-range indexes, including 21 from selectFirstAvailable, are never selectable. Any
    // other index needs a non-null game.
    if (rollIndex < 0 || rollIndex >= rollBoxes.length)
      return status;

    // Have to handle some special cases along the way
    currentFrame = rollIndex / 2 + 1;
    // A roll index maps to frame rollIndex / 2 + 1, e.g. index 7 is the second roll of frame 4.
    // Index 20 gives frame 11, the bonus roll after a tenth frame spare.
    secondRoll = (rollIndex % 2 == 1);
    
    // Second roll slot of the tenth frame
    if (rollIndex == 19) {
      // After a tenth frame strike, this cell holds the first bonus roll, kept as frame 11.
      int frameType = game.getFrame(10).getFrameType();
      if (frameType == 4) {
        currentFrame = 11;
        secondRoll = false;
      }
    }
    
    // Third roll slot of the tenth frame
    else if (rollIndex == 20) {
      int frameType = game.getFrame(10).getFrameType();
      // An open tenth frame gets no third roll.
      if (frameType == 2) {
        return 0;
      } else if (frameType == 4) {
        // After a strike, the third cell is frame 12 if the first bonus was also a strike.
        // Otherwise it is the second roll of frame 11.
        if (game.getFrame(11).getFrameType() == 4) {
          currentFrame = 12;
          secondRoll = false;
        } else {
          secondRoll = true;
        }        
      }
    }
    
    if (status == 0) {
      int frameType = game.getFrame(currentFrame).getFrameType();
      switch (frameType) {
        
        case 4:
          // A strike has no second roll to select.
          return secondRoll ? 0 : 1;
          
        case 1:
          // A frame with only its first roll is waiting for its second.
          return secondRoll ? 2 : 1;
        
        case 3:
        case 2:
          return 1;
        
        case 0:
          // An empty frame is open for input only on its first roll when it is the next frame
          return (secondRoll || currentFrame != game.getFrameCount()) ? 0 : 2;
      }
    }
    return status;
  }
  
  /**
   * Draws the mark of the first roll of a frame in the given box: an X
   * for a strike, a red F for a foul, otherwise the pin count.
   * @param frm the frame to draw
   * @param box the roll cell to draw into
   */
  private void drawFirstRollMark(FrameView frm, Rect2 box) {
    int x = box.left + padX;
    switch (frm.getFrameType()) {
      case 1:
      case 3:
      case 2:
        if (frm.isFirstBallFoul()) {
          setTextColor(0xFFFF0000);
          drawLabel(x, markY, "F");
        } else {
          // Split and washout colors are skipped during a fade so they do not break the gray
          // steps.
          if (!fadingIn && !fadingOut) {                
            if (frm.isSplit()) {
              setTextColor(0xFFFF0000);
            } else if (frm.isWashout()) { 
              setTextColor(0xFF0000FF);
            }
          }              
          // Pin counts 0 to 10 index the symbols, and zero shows as a dash.
          drawLabel(x, markY, symbols[frm.countFirstBallPins()]);
        }
        break;

      case 4:
        drawLabel(x, markY, "X");
        break;
        
    }
    // Restores the ink color after a red or blue mark.
    setTextColor(fillColor);               
  }
  
  private void drawFrameTotal(int score, Rect2 box) {
    // Scores outside 0 to 300 are not drawn.
    if (score < 0 || score > 300) return;
    String sc = Integer.toString(score);
    
    // The total is centered, but never starts left of the box when the text is wider.
    int left = Math.max(0, (box.width - measureText(sc)) / 2);
    setTextColor(fillColor);
    drawLabel(box.left + left, frameTotalY, sc);
  }  

  /**
   * Draws the mark of the second roll of a frame in the given box: a
   * slash for a spare, a red F for a foul, otherwise the pin count.
   */
  private void drawSecondRollMark(FrameView frm, Rect2 box) {
    int x = box.left + padX;
    // Strikes and first-roll-only frames show nothing in the second cell.
    switch (frm.getFrameType()) {
      
      case 3:
        drawLabel(x, markY, "/");                  
        break;
        
      case 2:
        if (frm.isSecondBallFoul()) {
          setTextColor(0xFFFF0000);
          drawLabel(x, markY, "F");
        } else {
          drawLabel(x, markY, symbols[frm.countSecondBallPins()]);
        }
        break;
    }      
    setTextColor(fillColor);
  }
  
  /**
   * Moves the current roll by the given step, wrapping around at both
   * ends, until a roll that may be selected is found, then notifies the form.
   * @param diff one or minus one
   */
  private void moveSelection( int diff) {
    // Nothing to move through until the first frame has been started
    if (game == null || game.getFrame(1).getFrameType() == 0)
      return;
    
    // The early return guarantees that roll 0 is selectable, since a started frame returns 1 for
    // its first roll. So the loop below always ends.
    int curr = currentRoll;
    int next = curr + diff;

    int status = rollStatus(next);
    // Unless allowAllFrames is set, the roll open for input is skipped like an unselectable one.
    if (!allowAllFrames && status == 2)
      status = 0;
    
    while (status == 0) {
  
      next += diff;
      if (next < 0) {
        next = rollBoxes.length - 1;
      } else if (next >= rollBoxes.length) {
        next = 0;
      }
      
      status = rollStatus(next);
      if (!allowAllFrames && status == 2)
        status = 0;
    }
    
    // Nothing is sent when the search wraps back to the current roll.
    if (next != currentRoll) {
      currentRoll = next;
      invalidateView();
      MenuPage form = getForm();
      // Action 3 tells the form that the roll open for input is selected, and 2 any other roll.
      // Action 1 is sent at the middle of a fade.
      if (status == 2) {
        form.onItemAction(this, 3);
      } else {
        form.onItemAction(this, 2);
      }
    }
  }
  
  /**
   * Called when the object is created and when it changes size, measures all 
   * the cells again, and sets their locations so that stage is set for the 
   * later drawing.
   */
  private void layoutBoxes() {
    
    // Roll cells split the width, less a 2 pixel margin on each side, into 21 parts. For example,
    // width 214 gives cells starting at 2, 12, 22 and so on, each 11 wide so neighbors share a
    // border line.
    int rollW = getWidth() - 4;
    int penH = getHeight() - 4;
    int totalH = penH / 2;
    int frameH = penH;  
        
    // A list row is drawn framed, as a row of the games list
    int currTop = (isListRow() ? getTextHeight() + 5 : 2);
    Rect2 lastBox = null;

    // Calculate the standard two ball cells    
    for (int i = 0; i < 21; ++i) {
      rollBoxes[i].set(2 + rollW * i / 21, currTop, 0, totalH);
      if (lastBox != null) {
        lastBox.width = rollBoxes[i].left - lastBox.left + 1;
      }
      lastBox = rollBoxes[i];
    }
    // The last cell takes the rounding remainder up to the right margin.
    rollBoxes[20].width = getWidth() - 2 - rollBoxes[20].left;
    
    // Now calculate the surrounding frame boxes
    for (int i = 0; i < 10; ++i) {
      Rect2 rollBox = rollBoxes[2 * i];
      
      // Frame boxes ...
      frameTotalBoxes[i].set(rollBox.left, rollBox.top, 
          rollBoxes[2 * i + 2].left - rollBox.left + 1, frameH);
            
    }
    // Frame 10 covers the last three roll cells and also reaches the right margin.
    frameTotalBoxes[9].width = getWidth() - 2 - frameTotalBoxes[9].left;
    
    // Calculate the other sizing bits
    int space = (rollBoxes[0].height - getTextHeight()) / 2;
    // Marks are centered vertically in the top half of the sheet, and totals in the bottom half.
    markY = rollBoxes[0].top + space + 2;
    frameTotalY = rollBoxes[0].getBottom() + space + 2;
    padX = Math.max(1, (rollBoxes[0].width - measureText("X")) / 2);    
  }
  
  
  //-- Component overrides --------------------------------------------------
  
  @Override
  protected boolean suppressSelectionEvent() {
    if (!isListRow()) {
      for (int i = 0; i < rollBoxes.length; ++i) {
        // Only the touch X picks the cell. The selection moves one legal roll toward it, not onto
        // it.
        if (contains(rollBoxes[i], getTouchX(), rollBoxes[i].top)) {
          if (i < currentRoll) {
            selectPrevious();
          } else if (i > currentRoll) {
            selectNext();
          }                  
          break;
        }
      }
    }
    // Always true, so the normal selection event never fires.
    return true;
  }
  
  @Override
  public int getRowHeight() {
    return getHeight() + getTextHeight() + 2;
  }

  @Override
  public boolean onDirection(int dir) {
    if (!isListRow()) {
      if (dir == 3) {
        selectPrevious();
        return true;
      } else if (dir == 4) {
        selectNext();
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected boolean onPaintOverlay() {

    // The fade keeps its state in the low byte of fillColor from one paint to the next.
    int grayLevel = fillColor & 0xFF;
    setBackgroundColor(AppHost.fillColor);
    setStrokeColor(0xFFCCCCCC);

    if (!isListRow()) {
      
      // Modify gray level
      if (fadingIn) {
        // Each repaint moves the ink 8 gray levels.
        grayLevel -= 8;
      } else if (fadingOut) {
        grayLevel += 8;
      } else {
        grayLevel = 0;
      }
      fillColor = grayLevel << 16 | grayLevel << 8 | grayLevel;
      
      if (isFocused()) {
        setStrokeColor(0xFF0000FF);
      }
      
    } else {
      
      // In a list, draw the game of the row being painted
      setGame((Game) getTag());
      
      fillColor = 0xFF000000;
      
      // While input is active, gray text on a blue background
      if (isInputActive()) {
        fillColor = 0xFF888888;
        setBackgroundColor(0xFF0000FF);
        setStrokeColor(0xFF444444);          
      }
    }

    setBold(false);
    setTextColor(fillColor);
    fillBackground();
    
    if (!isListRow() && !fadingIn && !fadingOut) {
      // The current roll is highlighted only on a standalone sheet and not during a fade.
      // currentRoll must be 0 to 20 here.
      fillRect(rollBoxes[currentRoll], 0xADD8E6);
    }

    // Draw the standard display frames and marks
    for (int i = 1; i < 11; ++i) {
      Rect2 rollBox = rollBoxes[2 * (i - 1)]; 
      
      // Double frame
      strokeRect(frameTotalBoxes[i - 1]);
      strokeRect(rollBox);
      
      // Frame marks 
      if (game != null) {
        drawFirstRollMark(game.getFrame(i), rollBox);
        drawSecondRollMark(game.getFrame(i), rollBoxes[2 * (i - 1) + 1]);
        drawFrameTotal(game.getFrame(i).getFrameScore(), frameTotalBoxes[i - 1]);      
      }
    }

    // Bonus rolls of the tenth frame
    strokeRect(rollBoxes[19]);

    if (game != null) {
      switch (game.getFrame(10).getFrameType()) {
        
        case 3:
          // A spare allows one bonus roll
          drawFirstRollMark(game.getFrame(11), rollBoxes[20]);
          break;
                
        case 4:
          // A strike allows two bonus rolls
          drawFirstRollMark(game.getFrame(11), rollBoxes[19]);
          // After two bonus strikes, the third cell shows frame 12, matching rollStatus.
          if (game.getFrame(11).getFrameType() != 4) {
            drawSecondRollMark(game.getFrame(11), rollBoxes[20]);
          } else {
            drawFirstRollMark(game.getFrame(12), rollBoxes[20]);
          }
          break;
      }
      
      // While the game is unfinished and the option is on, the highest reachable score is drawn in
      // the tenth frame total box.
      if (BowlingApp.showMaxScore && !game.isFinished()) {
        drawFrameTotal(game.getMaxScore(), frameTotalBoxes[9]);
      }
    
      if (isListRow()) {
        // Title row: the game label, or the game and its event name
        setBold(true);
        // A non-empty label, as set for roster lists, wins over the game text and event name.
        String name = (game.getLabel() != null && game.getLabel().length() > 0) 
            ? game.getLabel()
            : game.toString() + " " + BowlingApp.eventFile.getStringById(game.getEventId());
        drawLabel(2, 2, name);  
      }
    }

    // Advance the fade animation
    if (!isListRow()) {
      if (fadingOut) {
        // The test looks one step ahead, so the drawn gray tops out at 248, which takes 31
        // repaints from 0. At that point the form gets action 1 and the fade turns into a fade-in.
        grayLevel += 8;
        if (grayLevel > 255) {
          fadingOut = false;
          fadingIn = true;
          MenuPage form = getForm();
          form.onItemAction(this, 1);
          return true;
        }
      } else if (fadingIn) {
        grayLevel -= 8;
        // The fade-in ends on gray 0, again 31 repaints down from 248.
        if (grayLevel < 0) {
          fadingIn = false;
        }
      } else {
        // With no fade running, no repaint is requested.
        return true;
      }
      invalidateView();
    }
    return true;
  }
  
  @Override
  public void markListRow() {
    super.markListRow();
    // A list row starts its cells lower to leave room for the title, so the boxes are laid out
    // again.
    layoutBoxes();
  }
  
  //-- Public interface -----------------------------------------------------
  
  /**
   * Starts the fade animation of the roll marks, if the panel is not shown
   * in a list and belongs to a form.
   */
  public void startFade() {
    if (!isListRow() && getForm() != null) {
      fadingOut = true;
      fadingIn = false;
      // Black ink starts the fade-out at gray 0.
      fillColor = 0xFF000000;
      invalidateView();
    }
  }

  
  /**
   * Returns true if the current roll points to the second ball of a frame.
   * @return true for second ball selection
   */
  public boolean isSecondRoll() {
    return secondRoll;
  }

  /**
   * Sets the index of the current roll back to zero. Call this method from
   * the callback when the input starts again with a new score.
   */
  public void resetSelection() {
    currentRoll = 0;
    currentFrame = 1;
    secondRoll = false;
  }

  /**
   * Moves to the next legal roll in the score sheet, or if the current roll is
   * the last roll in the score sheet, this method wraps around to the first roll.  
   */
  public void selectNext() {
    moveSelection(1);
  }
  
  /**
   * Moves to the previous legal roll in the score sheet, or if the current roll is
   * the first roll in the score sheet, this method wraps around to the last roll.
   */
  public void selectPrevious() {
    moveSelection(-1);
  }
  

  /**
   * Returns the frame of the current roll, one relative; 11 and 12 stand for
   * the bonus rolls after a tenth frame strike. Use the isSecondRoll() method
   * to tell whether the roll is the first or second roll within the frame.
   * @return index of the current frame
   */
  public int getCurrentFrame() {
    return currentFrame;
  }
  
  public void setGame(Game game) {
    this.game = game;
    // With allowAllFrames set, the selection jumps to the roll open for input; otherwise it goes
    // back to roll 0.
    if (allowAllFrames) {
      selectFirstAvailable();
    } else {
      resetSelection();
    }
    invalidateView();
  }

  /**
   * Allows selecting the roll open for input, and makes setGame move
   * the selection to it.
   */
  public void enableAllFrames() {
    allowAllFrames = true;
  }
    
  /**
   * Selects the first roll open for input, or resets the selection if
   * there is none.
   */
  public void selectFirstAvailable() {
    if (game != null) {
      // The empty loop stops at the first roll open for input, and rollStatus sets currentFrame
      // and secondRoll for it. rollStatus is called with 21 before the bounds test and rejects it.
      for (currentRoll = 0; 
          rollStatus(currentRoll) != 2 && currentRoll < rollBoxes.length; 
          ++currentRoll) ;
      // Running past roll 20 means no roll is open for input.
      if (currentRoll != rollBoxes.length) return;
    } 
    resetSelection();    
  }

}
