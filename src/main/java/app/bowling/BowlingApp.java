package app.bowling;

import app.ui.AppHost;
import app.ui.Database;
import app.ui.License;
import app.ui.Record;

/**
 * Application-wide state: the open data files, the user options and the
 * names used in stored data.
 */
public class BowlingApp {

	/** Saves and restores the game session state. */
	public static RestoreHandler session;
	
	/** Set to false while the edit forms must not offer Delete (a stored game or the ball list of a game is shown). */
	public static boolean deleteAllowed = true;
	
	public static boolean startPinsDown;
	
	public static boolean showMaxScore;
	
	public static boolean ignoreTwelfthFrame;
	
	/** Stored value of the option at index 24 of the options record. */
	public static boolean singlePlayerModeAtStart;
	
	/** Current value of the option at index 24; this one is stored. */
	public static boolean singlePlayerMode;
	
	public static boolean newestSeriesFirst;

	/** Options file; null while closed. */
	public static Database optionsFile;

	public static BowlerTable bowlerFile;

	public static AlleyStore alleyFile;

	public static PatternTable patternFile;
	
	/** Persistent event store; null until initialize() opens it. */
	public static EventStore eventFile;
	
	/** Names used in stored data. */
	public static String frameKey = "frame";
	public static String secondKey = "second";
	public static String firstKey = "first";
	public static String bowlerKey = "bowler";
	public static String totalPinsKey = "totalPins";
	public static String dateKey = "date";
	public static String distanceKey = "distance";
	public static String idKey = "id";
	public static String nameKey = "name";
	public static String eventKey = "event";
	public static String eventsKey = "events";
	public static String bowlersKey = "bowlers";
	public static String gameLabel = "game";
	public static String gamesKey = "games";
	public static String framesKey = "frames";
	public static String patternKey = "pattern";
	public static String patternsKey = "patterns";
	public static String alleyKey = "alley";
	public static String alleysKey = "alleys";
	public static String ballKey = "ball";
	public static String ballsKey = "balls";
	public static String gameCountKey = "gameCount";
	public static String laneCountKey = "laneCount";
	public static String lengthKey = "length";
	public static String surfaceKey = "surface";
	public static String targetKey = "target";
	public static String positionKey = "position";
	public static String singleLaneKey = "singleLane";
	public static String laneTypeKey = "laneType";
	public static String noteKey = "note";
	public static String timestampKey = "timestamp";
	public static String stateKey = "state";
	public static String phoneKey = "phone";
	public static String rosterKey = "roster";
	public static String pins1Key = "pins1";
	public static String pins2Key = "pins2";
	public static String moveTypeKey = "moveType";
	public static String pocketKey = "pocket";
	public static String scoringTypeKey = "scoringType";
	public static String leftHandedKey = "leftHanded";
	public static String laneKey = "lane";
	public static String numberKey = "number";
	public static String scoreKey = "score";
	public static String extraRollsKey = "extraRolls";

	/** String literal true. */
	public static String trueValue = "true";

	/** File names. */
	public static String framesDataFile = "FramesData.xml";
	public static String stateFile = "State.xml";
	public static String messagesFile = "Messages.txt";

	/** Cached error message from initialize(). */
	public static String lastError = "No error";
	
	public static boolean initialized;

	/**
	 * Release all open resources and reset to uninitialized state.
	 * The user options are stored before the options file is closed.
	 */
	public static synchronized void shutdown() {

		// Null checks let this run after a partly failed initialize(). Series are released first,
		// then the stores are closed in the reverse of the order initialize() opens them.
		BowlerSeries.releaseAll();
		if (BowlingApp.eventFile != null) {
			BowlingApp.eventFile.close();
		}
		BowlingApp.eventFile = null;
		if (BowlingApp.patternFile != null) {
			BowlingApp.patternFile.close();
		}
		BowlingApp.patternFile = null;
		if (BowlingApp.alleyFile != null) {
			BowlingApp.alleyFile.close();
		}
		BowlingApp.alleyFile = null;
		if (BowlingApp.bowlerFile != null) {
			BowlingApp.bowlerFile.close();
		}
		BowlingApp.bowlerFile = null;
		// Runs after the other stores are closed, and still stores the options before closing the
		// file.
		closeOptions();
		session = null;
		initialized = false;

	}

	/** Close user options file, storing current values if possible. */
	private static synchronized void closeOptions() {

		if (optionsFile != null) {
			// Must come before close(), because saveOptions() does nothing once optionsFile is
			// null.
			saveOptions();
			optionsFile.close();
			optionsFile = null;
		}

	}

	/** Open the user options file and load its values. */
	private static synchronized boolean loadOptions() {

		Record record;

		// On open failure optionsFile stays null, so later saves return false and closeOptions()
		// does nothing.
		optionsFile = new Database(0);
		if (!optionsFile.open("Options", 100, 0, 100, false)) {
			AppHost.log(lastError = "Options file open failed: " + optionsFile.getError());
			optionsFile = null;
			return false;
		}
		record = optionsFile.newRecord();
		// With no record at index 0, every option keeps its current value. The field layout must
		// match saveOptions(): 1, 2 and 23 to 26 are flags, and 3 to 22 hold the 20-character key.
		if (record.moveToIndex(0)) {
			startPinsDown = record.getBooleanField(1);
			showMaxScore = record.getBooleanField(2);
			License.applyKey(record.getRawString(3, 20));
			ignoreTwelfthFrame = record.getBooleanField(23);
			singlePlayerModeAtStart = record.getBooleanField(24);
			newestSeriesFirst = record.getBooleanField(25);
			// singlePlayerModeAtStart keeps the loaded value. Only singlePlayerMode is written
			// back by saveOptions().
			singlePlayerMode = singlePlayerModeAtStart;
			AppHost.noScaleText = record.getBooleanField(26);
		}

		return true;

	}

	/**
	 * Initialize all data files.
	 *
	 * Repeated calls are no-ops once {@code initialized} is true. If any
	 * data file fails to open, everything is shut down again.
	 *
	 * @return true if all data files opened
	 */
	public static synchronized boolean initialize() {

		if (!initialized) {
			session = new RestoreHandler();
			// The result is ignored, so a missing options file does not fail initialization. Its
			// message in lastError is cleared on the next line.
			loadOptions();
			lastError = "";
			bowlerFile = new BowlerTable();
			if (!bowlerFile.ensureTable()) {
				// Every store is still attempted after a failure. Each failure overwrites
				// lastError, so only the last one's message is kept.
				lastError = "Bowler file open failed";
			}
			alleyFile = new AlleyStore();
			if (!alleyFile.openStore()) {
				lastError = "Alley file open failed";
			}
			patternFile = new PatternTable();
			if (!patternFile.ensureTable()) {
				lastError = "Pattern file open failed";
			}
			eventFile = new EventStore();
			if (!eventFile.openStore()) {
				lastError = "Event file open failed";
			}
			// lastError is still empty only if all four stores opened.
			if (lastError.length() == 0) {
				initialized = true;
			}
			else {
				// Closes every store, including the options file (storing the options first), and
				// leaves initialized false.
				shutdown();
				AppHost.log(lastError);
			}
		}

		return initialized;

	}

	/**
	 * Store user options in the options file.
	 *
	 * @return true if save succeeded
	 */
	public static synchronized boolean saveOptions() {

		Record record;

		if (optionsFile == null) {
			return false;
		}
		// The file holds at most one record, at index 0, which loadOptions() reads.
		optionsFile.removeAll();
		record = optionsFile.newRecord();
		// Field 0 is written but never read back by loadOptions().
		record.setBoolean(0, false);
		record.setBoolean(1, startPinsDown);
		record.setBoolean(2, showMaxScore);
		record.setString(3, 20, License.getKey());
		record.setBoolean(23, ignoreTwelfthFrame);
		record.setBoolean(24, singlePlayerMode);
		record.setBoolean(25, newestSeriesFirst);
		record.setBoolean(26, AppHost.noScaleText);

		return record.saveIfChanged();

	}
	
	/**
	 * Maps 1 to 6 to a type name. Any other index gives "Unknown".
	 */
	public static String typeName(int index) {

		switch (index) {
		case 1:
			return "Alley";
			
		case 2:
			return "Bowler";

		case 3:
			return "Ball";

		case 4:
			return "Event";

		case 5:
			return "Game";

		case 6:
			return "Pattern";

		default:
			return "Unknown";
			
		}
		
	}

}
