package app.bowling;

import app.ui.DateField;
import app.ui.XmlReader;
import app.ui.XmlWriter;

/**
 * State of a scoring session: the selected event, alley and pattern,
 * the game and lane numbers, the start time and the roster of bowler
 * series. The state can be saved to and restored from XML.
 */
public class GameState {
	/** Selected event. */
	private EventRecord event = (EventRecord)BowlingApp.eventFile.newRecord();
    /** Selected alley. */
    private Alley alley = (Alley)BowlingApp.alleyFile.newRecord();
    /** Selected pattern. */
    private PatternRecord pattern = (PatternRecord)BowlingApp.patternFile.newRecord();
    /** Bowler series of the session. */
    private GameRoster roster;
    /** Time at which the session started; 0 when not set. */
    private long startTime; 
    /** Number of the current game; 0 before the first game. */
    private int gameNumber;
    /** Current lane number, starting from 1. */
    private int laneNumber;
    /** Set when the state was read from a saved file. */
    private boolean restored;
    
    /**
     * Creates an empty state with an empty roster.
     */
    public GameState() {
    	roster = new GameRoster();
    }
    
    /**
     * Creates the state from the event at the specified index, taking
     * its alley, pattern and roster. The roster stays unset when the
     * event is not found.
     * @param id  index of the event
     */
    public GameState(final int id) {
        // The event record is filled in place. When the index is not found, the alley and pattern
        // stay as new blank records and roster stays null.
        if (BowlingApp.eventFile.getAt(id, event)) {
	        setAlleyId(event.getAlleyId());
	        setPatternId(event.getPatternId());
	        roster = event.getRoster();
        }
     }

    /**
     * Records the start time if it is not set yet and starts the first
     * game when the state can be played, no game has started and a lane
     * is set.
     * @return <code>true</code> if the first game was started and the
     * 	roster accepted it
     */
    public boolean beginTurn() {
    	// Only the first call records the time, so later calls keep the original start.
    	if (startTime <= 0) {
    		startTime = DateField.currentPalmDate();
    	}
    	// gameNumber must still be 0, so calling again after the first game has started does
    	// nothing and returns false.
    	if (canPlay() && gameNumber <= 0 && laneNumber >= 1) {
    		// All series are reset before the game number becomes 1, so validateFor sees a fresh
    		// first game.
    		BowlerSeries.resetAll();
    		gameNumber = 1;
    		return roster.validateFor(this);
    	}
    	return false;
    }

    /**
     * Moves on to the next game when the state can be played and the
     * series is not complete; otherwise resets the game number to 0.
     * @return   <code>true</code> if the next game was started
     */
    public boolean advance() {
    	// Completion is checked before the increment. With a game count of 3, game 2 moves on to
    	// 3, while game 3 stops.
    	if (canPlay() && ( laneNumber >= 1 && gameNumber >= 1 && isSeriesComplete() == false)) {
    		++gameNumber;
    		return roster.startNextGames();
    		
    	}
    	// Any refusal drops back to 0. That lets beginTurn start again and setStartTime take a new
    	// value.
    	gameNumber = 0;
    	return false;
    }
 
    /**
     * Adds each bowler's game to his series pins and stores the games.
     * @return <code>true</code> if every game was stored
     */
    public boolean storeGames() {
    	return roster.storeGames();
    }
    
    /**
     * Returns the header of the summary with fields separated by '^'.
     * @return header text with the current game number
     */
    public String getHeader() {
   		return "Bowler Name^Game " + gameNumber + "^Series";
    }

    /**
     * Builds one summary line per bowler series with the name, the game
     * score and the series score separated by '^', followed by a totals
     * line.
     * @return   summary lines
     */
    public String[] getSummaries() {
    	final int gameSize = roster.size();
    	// One extra slot holds the totals line. An empty roster gives only "Totals^0^0".
    	final String[] scoreLabels = new String[gameSize + 1];
    	int gameResult;
    	int seriesResult;
		int totalFrameScore = 0;
		int totalGameScore = 0;
		BowlerSeries series;
    	for (int index = 0; index < gameSize; ++index) {
    		series = this.roster.getGame(index);
    		gameResult = series.getGamePins();
			// The current game is added to the stored series pins. For example, 300 plus a game of
			// 150 shows 450.
			seriesResult = series.getSeriesPins() + gameResult;
			scoreLabels[index] = series.getBowlerName() + "^" + gameResult + "^" + seriesResult; 
    		totalFrameScore += gameResult;
			totalGameScore += seriesResult;
    	}
    	scoreLabels[gameSize] = "Totals^" + totalFrameScore + "^" + totalGameScore; 
    	return scoreLabels;
    }

    /**
     * Lets the roster record the roll of the selected bowler series.
     */
    public void advanceAfterRoll() {
    	roster.advanceAfterRoll();
    }

    /**
     * Returns the time at which the session started.
     * @return start time, or 0 when not set
     */
    public long getStartTime() {
    	return startTime;
    }

    /**
     * Lets the roster undo the last roll of the selected bowler series.
     */
    public void undoRoll() {
    	roster.undoRoll();
    }
    
    /**
     * Always returns <code>true</code>.
     */
    public boolean isValid() {
    	return true;
    }
    
    /**
     * Returns the ID of the selected alley.
     * @return alley ID
     */
    public int getAlleyId() {
    	return alley.getRecordId();
    }
    
    /**
     * Returns the lane count of the selected alley.
     * @return number of lanes
     */
    public int getLaneCount() {
    	return alley.getLaneCount();
    }

    /**
     * Returns the selected bowler series of the roster.
     * @return selected bowler series, or <code>null</code>
     */
    public BowlerSeries getCurrentGame() {
    	return roster.getSelected();
    }

    /**
     * Returns the scoring state of the current lane of the selected bowler series.
     * @return current frame
     */
    public FrameState getCurrentFrame() {
    	return roster.getSelected().getCurrentSheet();
    }

    /**
     * Returns the ID of the selected event.
     * @return event ID
     */
    public int getEventId() {
    	return event.getRecordId();
    }

    /**
     * Returns the number of the current game.
     * @return game number, 0 before the first game
     */
    public int getGameNumber() {
    	return gameNumber;
    }

    /**
     * Indicates if the game number has reached the game count of the event.
     * @return <code>true</code> if the series is complete
     */
    public boolean isSeriesComplete() {
    	// With a game count of 0, the series counts as complete even before the first game.
    	return gameNumber >= event.getGameCount();
    }

    /**
     * Checks that the alley and pattern are set and that the roster
     * is valid.
     * @return <code>true</code> if the state can be played
     */
    public boolean canPlay() {
    	return alley.hasRecordId() && pattern.hasRecordId() && roster.allSlotsValid();
    }

    /**
     * Returns the current lane number.
     * @return lane number, starting from 1
     */
    public int getLaneNumber() {
    	return laneNumber;
    }

    /**
     * Returns the pair mode of the selected event.
     * @return pair mode
     */
    public int getBowlingMode() {
    	return event.getPairMode();
    }

    /**
     * Returns the lane for the next game. When the event's game type is 0,
     * pair mode 0 switches to the other lane of the pair, mode 1 moves two
     * lanes up, mode 2 moves two lanes down (both wrapping around the lane
     * count) and mode 3 gives 0. Otherwise the current lane is returned.
     * @return   next lane number
     */
    public int getNextLane() {
        int result;
        result = laneNumber;
        // Lane changes apply only for game type 0. With 12 lanes: mode 0 turns 4 into 3 and 3 into
        // 4, mode 1 turns 11 into 1, and mode 2 turns 1 into 11.
        if (event.getGameType() == 0) {
	        switch (getBowlingMode()) {
	        case 2:
	            result -= 2;
	            // The wrap adds the lane count only once, so a result of 1 or more is assumed to
	            // need one correction at most.
	            if (result < 1) {
	                result += alley.getLaneCount();
	            }
	            break;
	        case 1:
	            result += 2;
	            if (result > alley.getLaneCount()) {
	                result -= alley.getLaneCount();
	            }
	            break;
	        case 0:
	       	    if ((result % 2) == 0) {
	    	        --result;
	    	    } else {
	    	        ++result;
	    	    }
	       	    break;
	       	case 3:
	       		// Mode 3 gives 0, which setLaneNumber would not accept as a lane.
	       		result = 0;
	       		break;
        	}
        }
        return result;
    }

    /**
     * Returns the ID of the selected pattern.
     * @return pattern ID
     */
    public int getPatternId() {
    	return pattern.getRecordId();
    }

    /**
     * Lets the roster remove the selected bowler series.
     * @return result reported by the roster
     */
    public boolean removeSelected() {
		return roster.removeSelected();
    }
    
    /**
     * Restores the state from the current element. The event element
     * provides the event, alley, pattern, game and lane numbers and the
     * start time; any other element is passed to the roster.
     * @param reader  reader positioned at the element
     * @return  <code>true</code> if the element was restored, 
     * 		<code>false</code> if the event is not found or the roster failed
     */
    public boolean restoreFrom(XmlReader reader) {
		int eventId;
		String elemName = reader.getCurrentElement();
		// The event key names both the element and the attribute holding the event ID.
		if (elemName.equals(BowlingApp.eventKey)) {
			eventId = reader.getHexAttr(BowlingApp.eventKey);
			// Returning before restored is set makes restore() reject the file when the event ID
			// is unknown.
			if (BowlingApp.eventFile.findById(eventId, event) == false) {
				return false;
			}
			restored = true;
			setAlleyId(reader.getHexAttr(BowlingApp.alleyKey));
			setPatternId(reader.getHexAttr(BowlingApp.patternKey));
			// Game and lane numbers are taken as stored, without the range check of setLaneNumber.
			gameNumber = reader.getIntAttr(BowlingApp.gameLabel);
			laneNumber = reader.getIntAttr(BowlingApp.laneKey);
			startTime = reader.getLongAttr(BowlingApp.timestampKey);
		} else {
			// Every element other than the event element goes to the roster, which gets this state
			// for context.
			return roster.loadFromRecord(reader, this);
		}
    	return true;
    }
    
    /**
     * Indicates if the event element was read from a saved file.
     * @return  <code>true</code> if the state was restored
     */
    public boolean isRestored() {
    	return restored;
    }
    
    /**
     * Returns the roster of bowler series.
     * @return   roster
     */
    public GameRoster getRoster() {
    	return roster;
    }
    
    /**
     * Writes the state attributes followed by the event element with
     * the roster.
     * @param writer  writer of the state file
     */
    public void save(XmlWriter writer) {
    	// These keys must match the ones restoreFrom reads back.
    	writer.writeAttr(BowlingApp.eventKey, event.getRecordIdHex());
    	writer.writeAttr(BowlingApp.alleyKey, alley.getRecordIdHex());
    	writer.writeAttr(BowlingApp.patternKey, pattern.getRecordIdHex());
    	writer.writeIntAttr(BowlingApp.gameLabel, gameNumber);
    	writer.writeIntAttr(BowlingApp.laneKey, laneNumber);
    	writer.writeLongAttr(BowlingApp.timestampKey, startTime);
    	writer.startElement(BowlingApp.eventKey);
    	roster.saveToRecord(writer);
    	writer.endElement(BowlingApp.eventKey);
    }

    /**
     * Returns the game type of the selected event.
     * @return game type
     */
    public int getRuleSet() {
    	return event.getGameType();
    }
    
    /**
     * Lets the roster select the slot at the specified index.
     * @param index  index of the slot
     * @return result reported by the roster
     */
    public boolean selectSlot(final int index) {
		return roster.selectSlot(index);
    }

    /**
     * Lets the roster select its last bowler series.
     * @return result reported by the roster
     */
    public boolean selectLast() {
		return roster.selectLast();
    }
    
    /**
     * Loads the alley with the specified ID.
     * @param id  ID of the alley
     */
    public void setAlleyId(final int id) {
    	BowlingApp.alleyFile.findById(id, alley);
    }
    
    /**
     * Loads the alley at the specified index.
     * @param index  index of the alley
     */
    public void selectAlleyAt(final int index) {
    	BowlingApp.alleyFile.getAt(index, alley);
    }
 
    /**
     * Sets the lane number when it is between 1 and the lane count
     * of the alley.
     * @param lane  lane number
     */
    public void setLaneNumber(final int lane) {
    	// Out-of-range lanes are ignored and the old lane is kept. With a lane count of 0, no lane
    	// can be set.
    	if (lane > 0 && lane <= alley.getLaneCount()) {
    		laneNumber = lane;
    	}
    }

    /**
     * Loads the pattern with the specified ID.
     * @param id  ID of the pattern
     */
    public void setPatternId(final int id) {
    	BowlingApp.patternFile.findById(id, pattern);
    }

    /**
     * Loads the pattern at the specified index.
     * @param index  index of the pattern
     */
    public void selectPatternAt(final int index) {
    	BowlingApp.patternFile.getAt(index, pattern);
    }

    /**
     * Sets the start time while no game has started; values that are
     * not positive clear it.
     * @param start  start time
     */
    public void setStartTime(final long start) { 
    	// Once a game has started, the start time can no longer change.
    	if (gameNumber == 0)	{
    		if (start <= 0) {
    			startTime = 0;
    		} else {
    			startTime = start;
    		}
    	}
    }
}
