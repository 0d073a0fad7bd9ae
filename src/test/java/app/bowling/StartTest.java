/*
 * Checks the app's first screens: the splash text, the demo main menu with its buttons, pickers
 * and options-menu entries, survival of an open screen across a pause and resume, Back closing the
 * app, and the error screen shown when a data file cannot be read. The menu is filled on a
 * Robolectric RoboMenu by calling the activity's own create and prepare callbacks.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends AppTest {
	@Test
	public void splashThenDemoMainMenu() {
		launch();
		assertTrue(shows("Frames Bowling Scores v1.0"));
		assertTrue(shows("www.warilysoftware.com"));
		assertTrue(shows("Copyright Warily Software"));
		assertTrue(shows("All rights reserved"));
		// Lets five seconds pass so the splash gives way to the main menu.
		idle(5000);
		assertEquals("Frames (Demo)", activity.getTitle().toString());
		assertTrue(message().contains("demo version stores at most 30 games"));
		List<String> buttons = new ArrayList<>();
		for (Button button : views(Button.class))
			buttons.add(button.getText().toString());
		assertTrue(buttons.containsAll(List.of("Start", "Statistics", "Scores", "Clear")));
		for (String picker : List.of("Event", "Alley", "Pattern", "Bowler", "Ball"))
			picker(picker);
		assertTrue(shows("Lane number"));
		RoboMenu menu = new RoboMenu(activity);
		// Create then prepare fills the menu as the platform would before showing it.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			entries.add(menu.getItem(i).getTitle().toString());
		assertTrue(entries.containsAll(List.of("Options", "Export data", "Import data", "Purchase", "About", "Start",
				"Statistics", "Scores", "Clear", "Register", "Export messages")));
	}

	@Test
	public void pauseResumeKeepsScreenAndBackCloses() {
		start();
		editList("Alley");
		// A full pause, stop, restart, start and resume cycle must leave the edit screen open.
		controller.pause().stop().restart().start().resume();
		idle(100);
		assertEquals("Edit Alley List", activity.getTitle().toString());
		back();
		assertEquals("Frames (Demo)", activity.getTitle().toString());
		// A second Back from the main menu finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unreadableDataFileShowsError() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		files.mkdirs();
		// Nine bytes stand in the bowlers file so it fails to open at start.
		try (FileOutputStream out = new FileOutputStream(new File(files, "Bowlers.pdb"))) {
			out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		}
		start();
		assertTrue(shows("ERROR"));
		assertTrue(shows("Bowler file open failed"));
		// With the data file unreadable the main menu's demo title is never shown.
		assertFalse(activity.getTitle().toString().contains("Demo"));
	}
}
