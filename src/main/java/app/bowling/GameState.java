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
	private EventRecord league = (EventRecord)BowlingApp.eventFile.newRecord();
    /** Selected alley. */
    private Alley bowler = (Alley)BowlingApp.alleyFile.newRecord();
    /** Selected pattern. */
    private PatternRecord series = (PatternRecord)BowlingApp.patternFile.newRecord();
    /** Bowler series of the session. */
    private GameRoster game;
    /** Time at which the session started; 0 when not set. */
    private long startTime; 
    /** Number of the current game; 0 before the first game. */
    private int gameNumber;
    /** Current lane number, starting from 1. */
    private int frameNumber;
    /** Set when the state was read from a saved file. */
    private boolean restored;
    
    /**
     * Creates an empty state with an empty roster.
     */
    public GameState() {
    	game = new GameRoster();
    }
    
    /**
     * Creates the state from the event at the specified index, taking
     * its alley, pattern and roster. The roster stays unset when the
     * event is not found.
     * @param id  index of the event
     */
    public GameState(final int id) {
        if (BowlingApp.eventFile.getAt(id, league)) {
	        setBowlerId(league.getEventNumber());
	        setSeriesId(league.getLaneNumber());
	        game = league.getRoster();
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
    	if (startTime <= 0) {
    		startTime = DateField.currentPalmDate();
    	}
    	if (canPlay() && gameNumber <= 0 && frameNumber >= 1) {
    		BowlerSeries.resetAll();
    		gameNumber = 1;
    		return game.validateFor(this);
    	}
    	return false;
    }

    /**
     * Moves on to the next game when the state can be played and the
     * series is not complete; otherwise resets the game number to 0.
     * @return   <code>true</code> if the next game was started
     */
    public boolean advance() {
    	if (canPlay() && ( frameNumber >= 1 && gameNumber >= 1 && isSeriesComplete() == false)) {
    		++gameNumber;
    		return game.completeGames();
    		
    	}
    	gameNumber = 0;
    	return false;
    }
 
    /**
     * Indicates if all bowler series have finished the current game.
     * @return <code>true</code> if the game is finished
     */
    public boolean isFinished() {
    	return game.allFinished();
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
    	final int gameSize = game.size();
    	final String[] scoreLabels = new String[gameSize + 1];
    	int gameResult;
    	int seriesResult;
		int totalFrameScore = 0;
		int totalGameScore = 0;
		BowlerSeries game;
    	for (int index = 0; index < gameSize; ++index) {
    		game = this.game.getGame(index);
    		gameResult = game.getCurrentIndex();
			seriesResult = game.getSeriesPins() + gameResult;
			scoreLabels[index] = game.getBowlerName() + "^" + gameResult + "^" + seriesResult; 
    		totalFrameScore += gameResult;
			totalGameScore += seriesResult;
    	}
    	scoreLabels[gameSize] = "Totals^" + totalFrameScore + "^" + totalGameScore; 
    	return scoreLabels;
    }

    /**
     * Lets the roster refresh its bowler series.
     */
    public void resetGame() {
    	game.refreshIfDone();
    }

    /**
     * Returns the time at which the session started.
     * @return start time, or 0 when not set
     */
    public long getStartTime() {
    	return startTime;
    }

    /**
     * Lets the roster submit the selected bowler series.
     */
    public void endGame() {
    	game.submitSelected();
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
    public int getBowlerId() {
    	return bowler.getRecordId();
    }
    
    /**
     * Returns the lane count of the selected alley.
     * @return number of lanes
     */
    public int getBowlerSize() {
    	return bowler.getLaneCount();
    }

    /**
     * Returns the selected bowler series of the roster.
     * @return selected bowler series, or <code>null</code>
     */
    public BowlerSeries getCurrentGame() {
    	return game.getSelected();
    }

    /**
     * Returns the first frame of the selected bowler series.
     * @return current frame
     */
    public FrameState getCurrentFrame() {
    	return game.getSelected().getFirstFrame();
    }

    /**
     * Returns the ID of the selected event.
     * @return event ID
     */
    public int getLeagueId() {
    	return league.getRecordId();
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
    	return gameNumber >= league.getGameCount();
    }

    /**
     * Checks that the alley and pattern are set and that the roster
     * is valid.
     * @return <code>true</code> if the state can be played
     */
    public boolean canPlay() {
    	return bowler.hasRecordId() && series.hasRecordId() && game.allSlotsValid();
    }

    /**
     * Returns the current lane number.
     * @return lane number, starting from 1
     */
    public int getFrameNumber() {
    	return frameNumber;
    }

    /**
     * Returns the pair mode of the selected event.
     * @return pair mode
     */
    public int getBowlingMode() {
    	return league.getPairMode();
    }

    /**
     * Returns the lane for the next game. When the event's game type is 0,
     * pair mode 0 switches to the other lane of the pair, mode 1 moves two
     * lanes up, mode 2 moves two lanes down (both wrapping around the lane
     * count) and mode 3 gives 0. Otherwise the current lane is returned.
     * @return   next lane number
     */
    public int getNextFrame() {
        int result;
        result = frameNumber;
        if (league.getGameType() == 0) {
	        switch (getBowlingMode()) {
	        case 2:
	            result -= 2;
	            if (result < 1) {
	                result += bowler.getLaneCount();
	            }
	            break;
	        case 1:
	            result += 2;
	            if (result > bowler.getLaneCount()) {
	                result -= bowler.getLaneCount();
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
    public int getSeriesId() {
    	return series.getRecordId();
    }

    /**
     * Lets the roster remove the selected bowler series.
     * @return result reported by the roster
     */
    public boolean canContinue() {
		return game.removeSelected();
    }
    
    /**
     * Restores the state from the current element. The game element
     * provides the event, alley, pattern, game and lane numbers and the
     * start time; any other element is passed to the roster.
     * @param reader  reader positioned at the element
     * @return  <code>true</code> if the element was restored, 
     * 		<code>false</code> if the event is not found or the roster failed
     */
    public boolean restoreFrom(XmlReader reader) {
		int eventId;
		String elemName = reader.getCurrentElement();
		if (elemName.equals(BowlingApp.eventKey)) {
			eventId = reader.getHexAttr(BowlingApp.eventKey);
			if (BowlingApp.eventFile.findById(eventId, league) == false) {
				return false;
			}
			restored = true;
			setBowlerId(reader.getHexAttr(BowlingApp.alleyKey));
			setSeriesId(reader.getHexAttr(BowlingApp.patternKey));
			gameNumber = reader.getIntAttr(BowlingApp.gameLabel);
			frameNumber = reader.getIntAttr(BowlingApp.laneKey);
			startTime = reader.getLongAttr(BowlingApp.timestampKey);
		} else {
			return game.loadFromRecord(reader, this);
		}
    	return true;
    }
    
    /**
     * Indicates if the game element was read from a saved file.
     * @return  <code>true</code> if the state was restored
     */
    public boolean isRestored() {
    	return restored;
    }
    
    /**
     * Returns the roster of bowler series.
     * @return   roster
     */
    public GameRoster getGame() {
    	return game;
    }
    
    /**
     * Writes the state attributes followed by the game element with
     * the roster.
     * @param writer  writer of the state file
     */
    public void save(XmlWriter writer) {
    	writer.writeAttr(BowlingApp.eventKey, league.getRecordIdHex());
    	writer.writeAttr(BowlingApp.alleyKey, bowler.getRecordIdHex());
    	writer.writeAttr(BowlingApp.patternKey, series.getRecordIdHex());
    	writer.writeIntAttr(BowlingApp.gameLabel, gameNumber);
    	writer.writeIntAttr(BowlingApp.laneKey, frameNumber);
    	writer.writeLongAttr(BowlingApp.timestampKey, startTime);
    	writer.startElement(BowlingApp.eventKey);
    	game.saveToRecord(writer);
    	writer.endElement(BowlingApp.eventKey);
    }

    /**
     * Returns the game type of the selected event.
     * @return game type
     */
    public int getRuleSet() {
    	return league.getGameType();
    }
    
    /**
     * Lets the roster select the slot at the specified index.
     * @param index  index of the slot
     * @return result reported by the roster
     */
    public boolean canSelect(final int index) {
		return game.selectSlot(index);
    }

    /**
     * Lets the roster select its last bowler series.
     * @return result reported by the roster
     */
    public boolean isSeriesFinished() {
		return game.selectLast();
    }
    
    /**
     * Loads the alley with the specified ID.
     * @param id  ID of the alley
     */
    public void setBowlerId(final int id) {
    	BowlingApp.alleyFile.findById(id, bowler);
    }
    
    /**
     * Loads the alley at the specified index.
     * @param key  index of the alley
     */
    public void releaseBowler(final int key) {
    	BowlingApp.alleyFile.getAt(key, bowler);
    }
 
    /**
     * Sets the lane number when it is between 1 and the lane count
     * of the alley.
     * @param frame  lane number
     */
    public void setFrameNumber(final int frame) {
    	if (frame > 0 && frame <= bowler.getLaneCount()) {
    		frameNumber = frame;
    	}
    }

    /**
     * Loads the pattern with the specified ID.
     * @param id  ID of the pattern
     */
    public void setSeriesId(final int id) {
    	BowlingApp.patternFile.findById(id, series);
    }

    /**
     * Loads the pattern at the specified index.
     * @param key  index of the pattern
     */
    public void releaseSeries(final int key) {
    	BowlingApp.patternFile.getAt(key, series);
    }

    /**
     * Sets the start time while no game has started; values that are
     * not positive clear it.
     * @param start  start time
     */
    public void setStartTime(final long start) { 
    	if (gameNumber == 0)	{
    		if (start <= 0) {
    			startTime = 0;
    		} else {
    			startTime = start;
    		}
    	}
    }
}
