/*
 * Checks that a game in progress is saved to the state file and resumed after the app restarts,
 * for a single bowler and for two in match play. Also checks that a state file cut short is
 * ignored, so the app starts at the game settings. Games are played with the scoring screen
 * helpers of EventTestBase.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class RestoreTest extends EventTestBase {
	/**
	 * The truncation test reads the state file right after a pause, so pausing here leaves the
	 * file current before the static state is cleared.
	 */
	private void restart() {
		controller.pause();
		stop();
		start();
	}

	@Test
	public void interruptedGameComesBackAfterRestart() throws Exception {
		makeEvent("League", "League", 1);
		startEvent("League", "5", "Ann");
		// Frames 1 to 5 score 9 each (nine pins, then a miss). Frame 6 is left after a first ball
		// of nine pins, so the restart must restore a half-played frame with pin 10 standing.
		for (int i = 0; i < 5; i++) {
			roll(NINE);
			roll();
		}
		roll(NINE);
		restart();
		assertEquals("Ann - Hammer", activity.getTitle().toString());
		assertEquals("Ann 6", up());
		assertTrue(shows("Spare"));
		assertTrue(scoringScreen().getScorer().isPinSet(10));
		assertFalse(scoringScreen().getScorer().isPinSet(9));
		roll();
		for (int i = 0; i < 4; i++) {
			roll(NINE);
			roll();
		}
		restart();
		assertEquals("Ann 6", up());
		click("Score");
		// A miss closes frame 6 and four more frames of 9 follow, making ten frames of 9, so the
		// game and the series total 90.
		assertEquals("Ann^90^90", summary(0));
		click("Finish");
		assertEquals(Collections.singletonList(90), storedTotals(0));
		// A finished game leaves no event in the state file.
		assertFalse(stateFile().contains("<event"));
		restart();
		// The next start reports the demo's game limit and returns to the game settings instead of
		// the finished game.
		assertTrue(message().contains("demo version stores at most 30 games"));
		assertTrue(shows("Select the game settings"));
	}

	@Test
	public void aStateFileCutShortIsNotRestored() throws Exception {
		makeEvent("Match", "Match Play", 1);
		startEvent("Match", "5", "Ann", "Bob");
		click("Strike");
		roll(1);
		controller.pause();
		String state = stateFile();
		stop();
		Files.write(new File(activity.getFilesDir(), BowlingApp.stateFile).toPath(),
				state.substring(0, state.lastIndexOf("<game ")).getBytes(StandardCharsets.ISO_8859_1));
		start();
		assertTrue(shows("Select the game settings"));
	}

	@Test
	public void matchPlayStateOfTwoBowlersRoundTrips() {
		makeEvent("Match", "Match Play", 1);
		startEvent("Match", "5", "Ann", "Bob");
		// The first bowler strikes, so the second is up; after that bowler's first ball downs pin
		// 1, Spare must still be offered after the restart.
		click("Strike");
		assertEquals("Bob 6", up());
		roll(1);
		restart();
		assertEquals("Bob 6", up());
		assertTrue(shows("Spare"));
		click("Spare");
		// Strikes are thrown while offered, at most 30 of them. The first bowler scores 300, and
		// the second, whose first frame is a 1-and-spare followed by strikes, scores 20 plus 9
		// times 30, which is 290.
		for (int i = 0; i < 30 && shows("Strike"); i++)
			click("Strike");
		assertEquals(Arrays.asList("Ann^300^300", "Bob^290^290"), Arrays.asList(summary(0), summary(1)));
		click("Finish");
		assertEquals(Arrays.asList(300, 290), Arrays.asList(storedTotals(0).get(0), storedTotals(1).get(0)));
	}
}
