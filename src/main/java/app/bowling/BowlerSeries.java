/*
 * Keeps one series object per bowler in a static slot array and drives that bowler's scoring and
 * stored data. forId finds or creates the object for a bowler id and opens the bowler's ball and
 * game tables, discarding it if they fail to open. While a game is under way a GameController in
 * seriesScorer does the frame work, and each stored game's pins are added to the series total.
 * Static helpers walk the bowler table to count or delete games across every open series.
 */
package app.bowling;

import static app.bowling.BowlingApp.ballsKey;
import static app.bowling.BowlingApp.gamesKey;
import static app.bowling.BowlingApp.totalPinsKey;
import static app.bowling.BowlingApp.idKey;
import static app.bowling.BowlingApp.bowlerKey;
import static app.bowling.BowlingApp.bowlerFile;
import static app.bowling.BowlingApp.eventFile;

import app.ui.AppHost;
import app.ui.RecordTable;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class BowlerSeries implements RecordTable.RecordPredicate
{
    private BowlerRecord bowler;

    private BallType ballStore;
    private GameCollection gameStore;
    /**
     * Slots are reused by findFreeSlot, and the array grows by 16 when full; an empty slot is
     * null.
     */
    private static BowlerSeries[] instances = new BowlerSeries[16];
    private int seriesPins;	//pins of the finished games of the series
    /**
     * Null whenever no game is being scored; startGame and load create it and reset clears it.
     */
    private GameController seriesScorer;
    /**
     * Record id matched by matches() during deleteGames; it is set only for the length of that
     * call and is 0 otherwise.
     */
    private int recordId;
    private GameState settings;
    /**
     * Reused reader for getBallName, created lazily from the ball table.
     */
    private BallRecord textRecord;

    public static void resetAll()
    {
        for (BowlerSeries instance : instances)
       		if (instance != null)
                instance.reset();
    }
    /**
     * Sums the stored games of every bowler whose series opens; forId may create series objects as
     * a side effect.
     */
    public static int countGames()
    {
    	int total = 0;
        int currentId = bowlerFile.firstId();
        while (currentId != 0) {
            BowlerSeries series = forId(currentId);
            if (series != null && series.isOpen())
                total += series.getGameStore().size();
            currentId = bowlerFile.nextId();
        }
        return total;
    }
    public static void releaseAll()
    {
        int i;
        // Closes each cached series' tables without deleting them, then empties the slot.
        for (i = 0; i < instances.length; ++i)
        {
       		if (instances[i] != null)
       		{
          	    instances[i].releaseTables();
          	    instances[i] = null;
            }
        }
    }
    private void releaseTables()
    {
        if (gameStore != null)
            gameStore.close();
        this.gameStore = null;
        if (ballStore != null)
            ballStore.close();
        this.ballStore = null;
    }
    public static int deleteGamesOf(int scoreRecordId)
    {
        int currentId;
        int total = 0;

        currentId = bowlerFile.firstId();
        while (currentId != 0) {
            BowlerSeries series = forId(currentId);
            if (series != null && series.isOpen())
                total += series.deleteGames(scoreRecordId);
            currentId = bowlerFile.nextId();
        }
        return total;
    }
    public static void deleteRecord(int recordId)
    {
		int index;
		// forId runs first so a bowler without a cached series gets one, letting indexOf find it;
		// if its tables cannot open, nothing is done.
		index = forId(recordId) == null ? -1 : indexOf(recordId);
		if (index >= 0)
        {
        	boolean more;
            EventRecord event = (EventRecord)eventFile.newRecord();
            eventFile.resetCursor();
            more = eventFile.nextRecord(event);
            // Every event record is scanned; removeBowler drops this bowler and saveIfChanged
            // writes only events that actually changed.
            while (more)
            {
            	event.removeBowler(recordId);
        		event.saveIfChanged();
            	more = eventFile.nextRecord(event);
            }
      		// close deletes the bowler's ball and game tables before the slot is freed.
      		instances[index].close();
			instances[index] = null;
        }
    }
    private static int indexOf(int recordId)
    {
        if (recordId != 0)
        {
        	int i;
            for (i = 0; i < instances.length; ++i)
            {
                BowlerSeries cur = instances[i];
                if (cur != null && cur.getBowlerId() == recordId)
                    return i;
            }
        }
        return -1;
    }
    private static int findFreeSlot()
    {
        //look through the array to find unused series
        int i;
        for (i = 0; i < instances.length; ++i)
        {
        	if (instances[i] == null)
        		return i;
        }
        //grow the array
        BowlerSeries [] newArray = new BowlerSeries[instances.length + 16];
        i = instances.length;
        System.arraycopy(instances, 0, newArray, 0, i);
        instances = newArray;
        return i;
    }
    public static BowlerSeries forId(int recordId)
    {
    	int cur;
        if (recordId == 0)
            return null;
        cur = indexOf(recordId);
        if (cur < 0)
        {
            cur = findFreeSlot();
            instances[cur] = new BowlerSeries(recordId);
            // The constructor opens tables only when the bowler record exists, so an unknown id
            // leaves the slot null and null is returned.
            if (!instances[cur].isOpen())
                instances[cur] = null;
        }
        return instances[cur];
    }
    public static BowlerSeries forBowlerIndex(int bowlerIndex)
    {
        return forId(bowlerFile.getIdAt(bowlerIndex));
    }

    public BowlerSeries(int id)
    {
        bowler = (BowlerRecord)bowlerFile.newRecord();
        if (bowler.moveToRecordId(id))
            open();
    }
    private boolean open()
    {
        // Releasing first lets open be called again without leaving old tables open; if either
        // table fails, both are released so isOpen reports false.
        releaseTables();
        ballStore = new BallType(bowler.getRecordId());
        if (ballStore.openTable())
        {
            gameStore = new GameCollection(bowler.getRecordId());
            if (gameStore.openTable())
                return true;
        }
        releaseTables();
        return false;
    }
    public int getBowlerId()
    {
    	return bowler.getRecordId();
    }
    public void reset()
    {
        this.seriesScorer = null;
        this.settings = null;
    }
    public boolean startNewGame()
    {
        if (seriesScorer != null)
        {
            seriesScorer.startNewGame();
            return true;
        }
        return false;
    }
    /**
     * When restoring from XML, the bowler element resets the series total from its attribute and
     * starts a new controller; any other element is passed to that controller, and the call fails
     * if none exists yet.
     */
    public boolean load(XmlReader reader, GameState settings)
    {
        String cur = reader.getCurrentElement();
        if (cur.equals(bowlerKey))
        {
            this.settings = settings;
            this.seriesPins = reader.getIntAttr(totalPinsKey);
            this.seriesScorer = new GameController(this);
            return true;
        }
        return seriesScorer != null && seriesScorer.restoreState(reader, this.settings);
    }
    public FrameState getSecondarySheet()
    {
        return seriesScorer.getSecondarySheet();
    }
    public void save(XmlWriter listWriter)
    {
        // The id and series total are written as attributes of the bowler element, which then
        // wraps the controller's scores, matching what load reads back.
        listWriter.clearAttrs();
        listWriter.writeAttr(idKey, bowler.getRecordIdHex());
        listWriter.writeIntAttr(totalPinsKey, seriesPins);
        listWriter.startElement(bowlerKey);
        seriesScorer.writeScores(listWriter);
        listWriter.endElement(bowlerKey);
    }
    public int getGamePins()
    {
        return seriesScorer.getTotalPins();
    }
    public boolean startGame(GameState settings)
    {
        // Refuses when the tables are closed or a game is already being scored, so a running
        // scorer is never replaced.
        if (!isOpen() || seriesScorer != null)
            return false;
        this.settings = settings;
        seriesPins = 0;
        seriesScorer = new GameController(BowlerSeries.this);
        return seriesScorer.startGame(this.settings);
    }
    public boolean isScoring() { return seriesScorer != null; }
    public boolean storeGame()
    {
        // The finished game's pins are added to the series total before the controller stores it.
        seriesPins += seriesScorer.getTotalPins();
        return seriesScorer.storeGame();
    }
    public void switchLane()
    {
        if (seriesScorer != null)
            seriesScorer.toggleSheet();
    }
    public boolean fillSheet(FrameState sheet, int frameIndex, boolean secondBall)
    {
        return seriesScorer != null && seriesScorer.fillSheet(sheet, frameIndex, secondBall);
    }
    public boolean advanceAfterRoll()
    {
        return seriesScorer.advanceAfterRoll();
    }
    public int getSeriesPins()
    {
        return seriesPins;
    }
    public void undoRoll()
    {
        seriesScorer.undoRoll();
    }
    /**
     * Serves as the removeIf predicate in deleteGames: a game matches when it refers to the id
     * held in recordId.
     */
    @Override
    public boolean matches(Record record)
    {
    	Game game = (Game)record;
        return game.hasReference(recordId);
    }
    public BallType getBallStore()
    {
        return ballStore;
    }
    public String getBallName(int recordId)
    {
        if (textRecord == null)
            textRecord = (BallRecord)ballStore.newRecord();
        // Returns null when the ball id is not found.
        if (textRecord.moveToRecordId(recordId))
            return textRecord.getBallName();
        return null;
    }
    public FrameState getCurrentSheet()
    {
        return seriesScorer.getCurrentSheet();
    }
    public void close()
    {
        // Unlike releaseTables, this deletes both tables and so discards the bowler's balls and
        // games.
        gameStore.delete();
        gameStore = null;
        ballStore.delete();
        ballStore = null;
        seriesScorer = null;
    }
    public int deleteGames(int recordId)
    {
        int deleted;
        if (gameStore == null)
            return 0;
        // The id is kept in a field because matches receives only the game record.
        this.recordId = recordId;
        deleted = gameStore.removeIf(this);	//remove games that refer to the record
        AppHost.log("Deleting record 0x" + Record.toHexId(this.recordId) + " deleted " + deleted + " games");
        this.recordId = 0;
        return deleted;
    }

    public int getFrameNumber()
    {
        return seriesScorer.getFrameNumber();
    }
    public boolean isFinished() { return seriesScorer.isGameOver(); }
    public void writeRecord(XmlWriter listWriter)
    {
        // The bowler's fields become attributes of a bowler element that holds its ball list and
        // game list.
        bowler.writeFields(listWriter);
    	listWriter.startElement(bowlerKey);
        ballStore.writeTo(listWriter, ballsKey);
        gameStore.writeTo(listWriter, gamesKey);
    	listWriter.endElement(bowlerKey);
    }
    public boolean isOpen() { return this.ballStore != null && this.ballStore.isOpen() && this.gameStore != null && this.gameStore.isOpen(); }
    public GameCollection getGameStore() { return this.gameStore; }
    public boolean isLeftHanded() { return this.bowler.isLeftHanded(); }
    public FrameState getPrimarySheet() { return this.seriesScorer.getPrimarySheet(); }
    public int getGameNumber() { return this.seriesScorer.getGameNumber(); }
    public String getBowlerName() {return this.bowler.getName(); }
    public Game getScoreRecord() { return this.seriesScorer.getGame(); }
    public FrameState getOtherSheet() { return this.seriesScorer.chooseSheet(); }
}
