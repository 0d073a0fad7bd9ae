/*
 * Imports a whole XML export into the databases by running a state machine over parser events. The
 * state follows the expected nesting: a frames root, then alleys, patterns, events and bowlers
 * groups, and inside each bowler its balls and then its games of frames. The ID each stored record
 * has in the file is mapped to its new record ID through idKeys and idValues, and references in
 * games and events are rewritten through that map. Games are rewritten as each one closes; events
 * only at document end, when every alley, pattern and bowler has been mapped.
 */
package app.bowling;

import app.ui.Database;
import app.ui.FileSource;
import app.ui.LogBuffer;
import app.ui.Record;
import app.ui.XmlReader;

public class XmlImporter implements XmlReader.ElementHandler
{
	// Import states
	private static final int STATE_INITIAL = 0;
	private static final int STATE_GROUP = 1;
	private static final int STATE_ALLEY = 2;
	private static final int STATE_PATTERN = 3;
	private static final int STATE_EVENT = 4;
	private static final int STATE_BOWLER = 5;
	private static final int STATE_BALLS = 6;
	private static final int STATE_BALL = 7;
	private static final int STATE_GAMES = 8;
	private static final int STATE_GAME = 9;
	private static final int STATE_FRAME = 10;
	private static final int STATE_GAMES_END = 11;
	private static final int STATE_DONE = 12;
	private static final int STATE_ERROR = 13;

	/**
	 * Current step of the machine; fail sets STATE_ERROR, and onEvent returns false while it
	 * holds.
	 */
	private int state;
	/**
	 * Marks where the current bowler's ball IDs begin in the ID map.
	 */
	private int savedIdCount;
	private int idCount;
	private int eventCount;
	/**
	 * idKeys and idValues are parallel and 1-based: slots 1 to idCount are used and slot 0 is
	 * never read.
	 */
	private int[] idKeys;
	private int[] idValues;
	private int[] eventValues;
	private Game currentGame;
	private BowlerSeries currentBowler;
	private LogBuffer log;

	public XmlImporter(LogBuffer log)
	{
		this.log = log;
		log.setRaw(true);
	}	// constructor

	/**
	 * eventCount is raised before the store, so the first event ID lands in slot 1; at full length
	 * the array grows to eventCount + 256.
	 */
	private void storeEventValue(int id)
	{
		if (++eventCount >= eventValues.length)
		{
			int newSize = eventCount + 256;
			int[] newValues = new int[newSize];

			System.arraycopy(eventValues, 0, newValues, 0, eventValues.length);
			eventValues = newValues;
		}	// if
		eventValues[eventCount] = id;
	}	// storeEventValue

	/**
	 * Returns 0 for an ID of 0 or one already mapped, otherwise a new slot whose value
	 * importRecord fills once the record is stored. Example: with 256 slots, the 256th ID grows
	 * both arrays to 512.
	 */
	private int registerId(int id)
	{
		if ((id == 0) || (findId(id) != 0))
			return 0;

		if (++idCount >= idKeys.length)
		{
			int newSize = idCount + 256;
			int[] newKeys = new int[newSize];

			System.arraycopy(idKeys, 0, newKeys, 0, idKeys.length);
			idKeys = newKeys;

			newSize = idCount + 256;
			int[] newValues = new int[newSize];

			System.arraycopy(idValues, 0, newValues, 0, idValues.length);
			idValues = newValues;
		}	// if
		idKeys[idCount] = id;
		idValues[idCount] = 0;
		return idCount;
	}	// registerId

	private void saveIdCount()
	{
		savedIdCount = idCount;
	}	// saveIdCount

	private void restoreIdCount()
	{
		idCount = savedIdCount;
	}	// restoreIdCount

	/**
	 * Linear search that returns the new ID, or 0 when the key is 0 or unknown.
	 */
	private int findId(int key)
	{
		if (key != 0)
		{
			for (int i = 1; i <= idCount; i++)
			{
				if (idKeys[i] == key)
					return idValues[i];
			}	// for
		}	// if
		return 0;
	}	// findId

	/**
	 * Only the closing tag of the current container changes state; closing tags of leaf elements
	 * such as alley or ball leave it unchanged.
	 */
	private void handleEndElement(XmlReader parser)
	{
		int newState;
		String tagName = parser.getCurrentElement();

		switch (state)
		{
			case STATE_GROUP:
				if (tagName.equals(BowlingApp.framesKey))
					newState = STATE_DONE;
				else return;
			break;

			case STATE_ALLEY:
				if (tagName.equals(BowlingApp.alleysKey))
					newState = STATE_GROUP;
				else return;
			break;

			case STATE_PATTERN:
				if (tagName.equals(BowlingApp.patternsKey))
					newState = STATE_GROUP;
				else return;
			break;

			case STATE_EVENT:
				if (tagName.equals(BowlingApp.eventsKey))
					newState = STATE_GROUP;
				else return;
			break;

			case STATE_BOWLER:
				if (tagName.equals(BowlingApp.bowlersKey))
					newState = STATE_GROUP;
				else return;
			break;

			case STATE_BALLS:
			case STATE_GAMES:
			case STATE_GAMES_END:
				if (tagName.equals(BowlingApp.bowlerKey))
				{	// Drop the IDs registered inside this bowler
					// Rewinding the count drops this bowler's ball IDs, so another bowler cannot
					// resolve them; the bowler's own ID was registered before the save and stays.
					restoreIdCount();
					currentGame = null;
					currentBowler = null;
					newState = STATE_BOWLER;
				}	// if
				else return;
			break;

			case STATE_BALL:
				if (tagName.equals(BowlingApp.ballsKey))
					newState = STATE_GAMES;
				else return;
			break;

			case STATE_GAME:
				if (tagName.equals(BowlingApp.gamesKey))
					newState = STATE_GAMES_END;
				else return;
			break;

			case STATE_FRAME:
				// A finished game has its IDs rewritten, then is checked and inserted into the
				// current bowler's game store.
				if (tagName.equals(BowlingApp.gameLabel))
				{
					if (resolveGameIds(currentGame))
					{
						if (!currentGame.isValid())
							fail("Game element is not valid");
						else if (!currentBowler.getGameStore().insert(currentGame))
							fail("Database store error");
					}	// if
					newState = STATE_GAME;
				}	// if
				else return;
			break;

			default:
				return;
		}	// switch

		setState(newState);
	}	// handleEndElement

	/**
	 * Leaf elements are imported and return without a state change; container tags step one level
	 * down, and anything unexpected calls fail.
	 */
	private void handleStartElement(XmlReader parser)
	{
		int newState;
		String tagName = parser.getCurrentElement();

		switch (state)
		{
			case STATE_INITIAL:
				if (tagName.equals(BowlingApp.framesKey))
				{
					String timestamp = parser.getValueAttr("timestamp");

					if (timestamp.length() > 0)
						log.log("XML document timestamp: " + timestamp);
					newState = STATE_GROUP;
				}	// if
				else
				{
					fail("\"frames\" element expected: " + tagName);
					return;
				}	// else
			break;

			case STATE_GROUP:
				if (tagName.equals(BowlingApp.alleysKey))
					newState = STATE_ALLEY;
				else if (tagName.equals(BowlingApp.patternsKey))
					newState = STATE_PATTERN;
				else if (tagName.equals(BowlingApp.eventsKey))
					newState = STATE_EVENT;
				else if (tagName.equals(BowlingApp.bowlersKey))
					newState = STATE_BOWLER;
				else
				{
					fail("Unexpected group element: " + tagName);
					return;
				}	// else
			break;

			case STATE_ALLEY:
				if (tagName.equals(BowlingApp.alleyKey))
				{
					importRecord(parser, BowlingApp.alleyFile);
				}	// if
				else
				{
					fail("\"alley\" element expected: " + tagName);
				}	// else
			return;

			case STATE_PATTERN:
				if (tagName.equals(BowlingApp.patternKey))
				{
					importRecord(parser, BowlingApp.patternFile);
				}	// if
				else
				{
					fail("\"pattern\" element expected: " + tagName);
				}	// else
			return;

			case STATE_EVENT:
				if (tagName.equals(BowlingApp.eventKey))
				{
					importRecord(parser, BowlingApp.eventFile);
				}	// if
				else
				{
					fail("\"event\" element expected: " + tagName);
				}	// else
			return;

			case STATE_BOWLER:
				if (tagName.equals(BowlingApp.bowlerKey))
				{
					// If the bowler record fails, the state is already the error state; otherwise
					// the count is saved after the bowler's own ID is registered.
					if (!importRecord(parser, BowlingApp.bowlerFile))
						return;
					saveIdCount();
					newState = STATE_BALLS;
				}	// if
				else
				{
					fail("\"bowler\" element expected: " + tagName);
					return;
				}	// else
			break;

			case STATE_BALLS:
				if (tagName.equals(BowlingApp.ballsKey))
				{
					newState = STATE_BALL;
				}	// if
				else
				{
					fail("\"balls\" element expected: " + tagName);
					return;
				}	// else
			break;

			case STATE_BALL:
				if (tagName.equals(BowlingApp.ballKey))
				{
					importRecord(parser, currentBowler.getBallStore());
				}	// if
				else
				{
					fail("\"ball\" element expected: " + tagName);
				}	// else
			return;

			case STATE_GAMES:
				if (tagName.equals(BowlingApp.gamesKey))
					newState = STATE_GAME;
				else
				{
					fail("\"games\" element expected: " + tagName);
					return;
				}	// else
			break;

			case STATE_GAME:
				if (tagName.equals(BowlingApp.gameLabel))
				{
					// The one Game per bowler is reset and refilled from the game tag's
					// attributes, then each frame tag adds to it.
					currentGame.reset();
					currentGame.accept(parser);
					newState = STATE_FRAME;
				}	// if
				else
				{
					fail("\"game\" element expected: " + tagName);
					return;
				}	// else
			break;

			case STATE_FRAME:
				if (tagName.equals(BowlingApp.frameKey))
				{
					currentGame.applyFrame(parser);
					return;
				}	// if
				log.log("Game \"" + currentGame.toString() + "\"");
				fail("\"frame\" element expected: " + tagName);
				return;

			default:
				return;
		}	// switch
		setState(newState);
	}	// handleStartElement

	/**
	 * Reads one record from the element's attributes; accept returns the ID used in the file, or 0
	 * when it is missing. The steps are: validate, log, register the ID, insert, then put the new
	 * ID in the map slot. Any failure logs a reason and calls fail with the element name.
	 */
	private boolean importRecord(XmlReader parser, Database database)
	{
		int index;
		Record record;
		boolean result = true;

		record = database.newRecord();
		index = record.accept(parser);
		if (index == 0)
		{
			log.log("Invalid or missing ID value");
			result = false;
		}	// if
		else if (!record.isValid())
		{
			log.log("Element data is not storable");
			result = false;
		}	// else if
		else
		{
			log.log(BowlingApp.typeName(database.getOwnerId()) + " " +
					Record.toHexId(index) + " \"" + record.toString() + "\"");
			index = registerId(index);
			if (index == 0)
			{
				log.log("Duplicate ID value");
				result = false;
			}	// if
			else if (!database.insert(record))
			{
				log.log("Database store error");
				result = false;
			}	// else if
			else
			{
				idValues[index] = record.getRecordId();
				// A stored bowler becomes currentBowler, with a fresh Game from its game store for
				// the games that follow; a stored event's new ID is kept for resolveEvents.
				switch (database.getOwnerId())
				{
					default:
						break;

					case 2:	// bowler
						currentBowler = BowlerSeries.forId(record.getRecordId());
						if (currentBowler != null)
						{
							currentGame = (Game) currentBowler.getGameStore().newRecord();
						}	// if
						else result = false;
					break;

					case 4:	// event
						storeEventValue(record.getRecordId());
					break;
				}	// switch
			}	// else
		}	// else
		if (!result)
			fail(parser.getCurrentElement() + " element is not valid");
		return result;
	}	// importRecord

	private void fail(String text)
	{
		setState(STATE_ERROR);
		log.log(text);
	}	// fail

	private void setState(int newState)
	{
		state = newState;
	}	// setState

	/**
	 * Rewrites each imported event's alley, pattern and 16 bowler slots from file IDs to new IDs;
	 * a zero reference stays zero, and an unknown one becomes 0 and is reported after the record
	 * is saved.
	 */
	private void resolveEvents()
	{
		EventRecord eventRec = (EventRecord) BowlingApp.eventFile.newRecord();

		for (int j = 1; j <= eventCount; j++)
		{
			if (BowlingApp.eventFile.findById(eventValues[j], eventRec))
			{
				boolean error = false;
				String itemClass = "";
				int i = eventRec.getAlleyId();

				if (i != 0)
				{
					i = findId(i);
					if (i == 0)
					{
						itemClass = "alley";
						error = true;
					}	// if
					eventRec.setAlleyId(i);
				}	// if
				i = eventRec.getPatternId();
				if (i != 0)
				{
					i = findId(i);
					if (i == 0)
					{
						itemClass = "pattern";
						error = true;
					}	// if
					eventRec.setPatternId(i);
				}	// if
				for (i = 0; i < 16; i++)
				{	// Each bowler slot of the event
					int ldx = eventRec.getBowlerAt(i);

					if (ldx != 0)
					{
						ldx = findId(ldx);
						if (ldx == 0)
						{
							itemClass = "bowler # " + i;
							error = true;
						}	// if
						eventRec.setBowlerAt(i, ldx);
					}	// if
				}	// for
				eventRec.saveIfChanged();
				if (error)
					fail("Event " + eventRec.toString() + " " + itemClass + " ID error");
			}	// if
		}	// for
	}	// resolveEvents

	/**
	 * Alley, pattern and event IDs must all map, so a zero one fails; ball IDs in frames 1 to 12
	 * are optional and are mapped only when nonzero. Each frame's flags are normalized first.
	 */
	private boolean resolveGameIds(Game game)
	{
		int i = findId(game.getAlleyId());

		if (i != 0)
			game.setAlleyId(i);
		else
		{
			fail("Game's alley ID is not valid");
		}	// else
		i = findId(game.getPatternId());
		if (i != 0)
			game.setPatternId(i);
		else
		{
			fail("Game's pattern ID is not valid");
		}	// else
		i = findId(game.getEventId());
		if (i != 0)
			game.setEventId(i);
		else
		{
			fail("Game's event ID is not valid");
		}	// else
		for (int j = 1; j < 13; j++)
		{
			FrameView frameData = game.getFrame(j);

			frameData.normalizeFlags();
			i = frameData.getFirstBallId();
			if (i != 0)
			{
				i = findId(i);
				if (i != 0)
					frameData.setFirstBallId(i);
				else
				{
					fail("Frame " + j + " ball ID is not valid");
				}	// else
			}	// if
			i = frameData.getSecondBallId();
			if (i != 0)
			{
				i = findId(i);
				if (i != 0)
					frameData.setSecondBallId(i);
				else
				{
					fail("Frame " + j + " bowler ID is not valid");
				}	// else
			}	// if
		}	// for
		// Reports success only if no step here or earlier set the error state.
		return (state != STATE_ERROR);
	}	// resolveGameIds

	//------------------------------------
	// XmlReader.ElementHandler interface
	//------------------------------------

	@Override
	public boolean onEvent(XmlReader parser, int event)
	{
		// Event codes follow the labels beside each case; other codes are ignored.
		switch (event)
		{
			case 1:	// start of document
				log.log("Importing XML data from " + parser);
			break;

			case 3:	// start of element
				handleStartElement(parser);
			break;

			case 4:	// end of element
				handleEndElement(parser);
			break;

			case 2:	// end of document
				// Event IDs are resolved only after a complete document, when every referenced
				// record has been mapped.
				if (state != STATE_DONE)
					fail("XML document is incomplete");
				else resolveEvents();
			break;

			case 6:	// parse error
				fail("XML document error:");
				log.log("\"" + parser.getErrorMessage() + "\"");
			break;
		}	// switch
		return (state != STATE_ERROR);
	}	// onEvent

	public boolean importData(FileSource dataSource)
	{
		boolean result = false;

		try {
			// Each import starts with fresh arrays and the initial state. Success needs load to
			// return true and the state to be STATE_DONE, so an error in resolveEvents also fails
			// the import.
			if (!BowlingApp.initialized)
				log.log("Database files are not open");
			else
			{
				XmlReader parser = new XmlReader();

				idKeys = new int[256];
				idValues = new int[256];
				eventValues = new int[256];
				currentBowler = null;
				setState(STATE_INITIAL);
				log.log("Begin import");
				if (parser.load(this, dataSource) && state == STATE_DONE)
				{
					result = true;
					log.log("Data import complete");
				}	// if
				else log.log("Data import error");
			}	// else
		}	// try
		catch (Exception e)
		{
			// Any exception is logged, and the import reports false.
			log.logException("importData", e);
		}	// catch
		return result;
	}	// importData

}	// XmlImporter class

// end of source file
