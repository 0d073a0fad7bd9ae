/*
 * Tests single player mode, where a bowler and ball are picked on the main screen and Start goes
 * straight to scoring. Switching the mode through Options needs a restart, so the test stops and
 * starts the app; the @After method resets both static mode flags so later tests start in the
 * usual mode. A second test corrupts one bowler's games file and checks that picking an event with
 * that bowler reports the failure and leaves the bowler unpicked.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ui.Record;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class SinglePlayerTest extends EventTestBase {
	@After
	public void multiPlayer() {
		// Both flags are static and outlive a test, so they are cleared after each one.
		BowlingApp.singlePlayerMode = BowlingApp.singlePlayerModeAtStart = false;
	}

	@Test
	public void startsScoringAtOnceWithThePickedBowlerAndBall() {
		makeEvent("League", "League", 1);
		ball("Ann", "Urethane");
		menu("Options");
		check("Single player mode", true);
		click("Save");
		// The saved option takes effect only after a restart, hence stop() and start().
		assertEquals("Restart Frames to switch to single player mode.", message());
		stop();
		start();
		assertFalse(shows("Select the game settings"));
		pick("Event", "League");
		type("Lane number", "7");
		click("Start");
		// Start is refused until a bowler is picked; a ball is picked with it.
		assertEquals("You must select a bowler for the event.", message());
		pick("Bowler", "Ann");
		pick("Ball", "Urethane");
		click("Start");
		assertEquals("Ann - Urethane", activity.getTitle().toString());
		click("Strike");
		// After a strike on lane 7 the bowler moves to lane 8.
		assertEquals("Ann 8", up());
	}

	@Test
	public void anEventWhoseBowlerCannotBeOpenedLeavesTheBowlerUnpicked() throws Exception {
		start();
		BowlerRecord ann = SampleRecords.bowler("Ann", false);
		SampleRecords.event("League", SampleRecords.alley("Sunset Lanes", 24), SampleRecords.pattern("Badger", 41), 1, ann);
		BowlingApp.singlePlayerMode = true;
		// The mode is saved before stopping so the next start comes up in single player mode.
		BowlingApp.saveOptions();
		stop();
		// The bowler's games file is named from the hex form of the bowler's record id.
		File games = new File(activity.getFilesDir(), "Games-" + Record.toHexId(ann.getRecordId()) + ".pdb");
		// Nine bytes replace the games file so it fails to open on the next start.
		Files.write(games.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		start();
		pick("Event", "League");
		assertEquals("A bowler's files could not be opened.", message());
		// After the open failure the bowler picker stays at "No selection", and Start then asks
		// for a bowler.
		assertEquals("No selection", selected("Bowler"));
		type("Lane number", "7");
		click("Start");
		assertEquals("You must select a bowler for the event.", message());
	}
}
