package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class SinglePlayerTest extends EventTestBase {
	@After
	public void multiPlayer() {
		BowlingApp.singlePlayerMode = BowlingApp.singlePlayerModeAtStart = false;
	}

	@Test
	public void startsScoringAtOnceWithThePickedBowlerAndBall() {
		makeEvent("League", "League", 1);
		ball("Ann", "Urethane");
		menu("Options");
		check("Single player mode", true);
		click("Save");
		assertEquals("Restart Frames to switch to single player mode.", message());
		stop();
		start();
		assertFalse(shows("Select the game settings"));
		pick("Event", "League");
		type("Lane number", "7");
		click("Start");
		assertEquals("You must select a bowler for the event.", message());
		pick("Bowler", "Ann");
		pick("Ball", "Urethane");
		click("Start");
		assertEquals("Ann - Urethane", activity.getTitle().toString());
		click("Strike");
		assertEquals("Ann 8", up());
	}
}
