/*
 * Drives full events through the scoring screen: strikes, spares, open frames and tenth-frame
 * bonus balls, the running-total sheet, ball choice, undo, bowler and lane turns, roster changes
 * and aborting. Each test makes and starts an event through helpers of EventTestBase, then clicks
 * buttons and checks the title, the bowler-and-lane line from up() and the summary rows. Storage
 * is checked by restarting and reading stored totals or the saved state file. One test shifts the
 * default time zone into daylight saving and restores it in a finally block.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import app.ui.DateField;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;

public class ScoringTest extends EventTestBase {
	@Test
	public void scoresAnEventAndStoresEachBowlersGames() throws Exception {
		makeEvent("League", "League", 2);
		startEvent("League", "3", "Ann");
		// Twelve strikes finish a 300 game; the edit box then holds lane 4, the next lane after
		// the first game's lane 3, where game 2 begins.
		for (int i = 0; i < 12; i++)
			click("Strike");
		assertEquals("Game Complete", activity.getTitle().toString());
		assertEquals("Ann^300^300", summary(0));
		assertEquals("4", views(EditText.class).get(0).getText().toString());
		click("Continue");
		assertEquals("Ann 4", up());
		// Ten frames of 9 and spare, each followed by a 9, score 19 each: 190, and 300 + 190 = 490
		// for the event.
		for (int i = 0; i < 10; i++) {
			roll(NINE);
			click("Spare");
		}
		roll(NINE);
		assertEquals("Event Complete", activity.getTitle().toString());
		assertEquals("Ann^190^490", summary(0));
		click("Finish");
		// Finishing the event removes it from the saved state, yet a restart still finds both
		// games stored.
		assertFalse(stateFile().contains("<event"));
		stop();
		start();
		assertEquals(Arrays.asList(300, 190), storedTotals(0));
	}

	@Test
	public void aGameIsStoredAtTheLocalTimeItStartedOnDaylightSavingTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
		// Uses a zone observing daylight saving now: Sydney if it is in daylight time, otherwise
		// New York; the default is restored in the finally block.
		TimeZone.setDefault(sydney.inDaylightTime(new Date()) ? sydney : TimeZone.getTimeZone("America/New_York"));
		try {
			makeEvent("League", "League", 1);
			SimpleDateFormat local = new SimpleDateFormat("yyyy MMM d HH:mm", Locale.US);
			// The minute before and after the start bracket the moment the game began, so the
			// stored local time must equal one of them.
			String before = local.format(new Date());
			startEvent("League", "3", "Ann");
			String after = local.format(new Date());
			for (int i = 0; i < 12; i++)
				click("Strike");
			click("Finish");
			GameCollection games = BowlerSeries.forBowlerIndex(0).getGameStore();
			Game game = (Game) games.newRecord();
			games.getAt(0, game);
			String stored = DateField.formatDateTime(game.getTimestamp());
			assertTrue(stored, stored.equals(before) || stored.equals(after));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void startRefusesMissingSelectionsAndTheDemoLimit() {
		makeEvent("League", "League", 1);
		// The checks run in this order: event, lane number, lane valid for the alley, pattern,
		// alley.
		click("Start");
		assertEquals("You must select an event.", message());
		pick("Event", "League");
		click("Start");
		assertEquals("You must enter a lane number.", message());
		type("Lane number", "25");
		click("Start");
		assertEquals("The lane number is not valid for the selected alley.", message());
		pick("Pattern", "No selection");
		click("Start");
		assertEquals("You must select a pattern.", message());
		pick("Alley", "No selection");
		click("Start");
		assertEquals("You must select an alley.", message());
		pick("Alley", "Strike Lanes");
		pick("Pattern", "House");
		type("Lane number", "3");
		GameCollection games = BowlerSeries.forBowlerIndex(1).getGameStore();
		// Thirty saved games for this bowler reach the demo limit, so Start is then refused even
		// with every field valid.
		for (int i = 1; i <= 30; i++) {
			Game game = (Game) games.newRecord();
			game.setGameNumber(i);
			game.saveIfChanged();
		}
		click("Start");
		assertEquals("The demo version is limited to 30 games. Delete some games or purchase Frames to continue.", message());
	}

	@Test
	public void sheetShowsMarksAndRunningTotals() {
		makeEvent("League", "League", 1);
		startEvent("League", "3", "Ann");
		click("Strike");
		roll(NINE);
		click("Spare");
		roll(NINE);
		roll();
		// Strike then 9 and spare: 10 + 9 + 1 = 20; the spare plus the next 9 adds 19 for 39; the
		// open 9 adds 9 for 48.
		assertEquals(Arrays.asList("X", "20", "9", "/", "39", "9", "-", "48"), sheet());
	}

	@Test
	public void tenthFrameGetsBonusBallsOnlyForAMark() {
		makeEvent("League", "League", 2);
		startEvent("League", "3", "Ann");
		// Ten open nines give 90 with no tenth-frame bonus ball.
		for (int i = 0; i < 10; i++) {
			roll(NINE);
			roll();
		}
		assertEquals("Ann^90^90", summary(0));
		click("Continue");
		for (int i = 0; i < 11; i++)
			click("Strike");
		// After eleven strikes the twelfth ball is still offered; a 9 then makes frame 10 worth 10
		// + 10 + 9 = 29, so 270 + 29 = 299 and 90 + 299 = 389 for the series.
		assertTrue(shows("Strike"));
		roll(NINE);
		assertEquals("Ann^299^389", summary(0));
	}

	@Test
	public void ballIsChosenBeforeTheFirstRollAndCanBeChanged() {
		makeEvent("League", "League", 1);
		ball("Ann", "Urethane");
		pick("Bowler", "No selection");
		startEvent("League", "3", "Ann");
		click("Strike");
		// Scoring a frame is refused until a ball is chosen; row 1 of the ball list is Urethane.
		assertEquals("You must select a ball before scoring a frame.", message());
		tapRow(1);
		assertEquals("Ann - Urethane", activity.getTitle().toString());
		click("Strike");
		menu("Change ball");
		tapRow(0);
		// The change applies to both lanes, and after the next strike the bowler is back on lane 3
		// with Hammer.
		assertEquals("Do you want to change to the Hammer on both lanes?", message());
		answerYes();
		click("Strike");
		assertEquals("Ann 3", up());
		assertEquals("Ann - Hammer", activity.getTitle().toString());
	}

	@Test
	public void undoTakesBackTheLastRoll() {
		makeEvent("League", "League", 1);
		startEvent("League", "3", "Ann");
		click("Strike");
		// Undoing the only strike returns to frame 1 on lane 3.
		click("Undo");
		assertEquals("Ann 3", up());
		roll(1, 2, 3);
		// Undo after knocking pins 1-3 sets them up again, pin 1 included.
		click("Undo");
		assertTrue(shows("Strike"));
		assertTrue(scoringScreen().getScorer().isPinSet(1));
		roll(NINE);
		click("Spare");
		click("Strike");
		// Undoing the strike after the spare leaves the 9 and spare on the sheet and the bowler on
		// lane 4 for frame 2.
		click("Undo");
		assertEquals(Arrays.asList("9", "/"), sheet());
		assertEquals("Ann 4", up());
	}

	@Test
	public void twoBowlersAlternateFramesAndLanes() {
		makeEvent("League", "League", 1);
		startEvent("League", "5", "Ann", "Bob");
		// Each bowler rolls a frame on one lane, then both move to the other lane: Ann 5, Bob 5,
		// Ann 6; a first ball that is not a strike keeps Ann up for her second ball.
		assertEquals("Ann 5", up());
		click("Strike");
		assertEquals("Bob 5", up());
		click("Strike");
		assertEquals("Ann 6", up());
		roll(1);
		assertEquals("Ann 6", up());
		click("Spare");
		assertEquals("Bob 6", up());
	}

	@Test
	public void changedMatchRosterStartsTheOpponentsOnBothLanes() {
		makeEvent("Match", "Match Play", 2);
		startEvent("Match", "5", "Ann", "Bob");
		// Twenty-four strikes finish both bowlers' 300 games.
		for (int i = 0; i < 24; i++)
			click("Strike");
		click("Change roster");
		tapRow(1);
		pick("Bowlers:", "Bob");
		click("Continue");
		// After the roster change, Ann begins on lane 5 and Bob follows on lane 6, not on lane 5.
		assertEquals("Ann 5", up());
		click("Strike");
		assertEquals("Bob 6", up());
	}

	@Test
	public void abortingTheEventAsksFirstAndClearsTheState() throws Exception {
		makeEvent("League", "League", 1);
		startEvent("League", "3", "Ann");
		click("Strike");
		// Pausing and resuming writes the running event to the state file.
		controller.pause();
		controller.resume();
		assertTrue(stateFile().contains("<event"));
		menu("Abort event");
		assertEquals("Are you sure you want to abort the current event (uncompleted games will be discarded)?", message());
		answerYes();
		assertTrue(shows("Select the game settings"));
		assertFalse(stateFile().contains("<event"));
		// Aborting discards the unfinished game, so nothing is stored.
		assertEquals(0, storedTotals(0).size());
	}
}
