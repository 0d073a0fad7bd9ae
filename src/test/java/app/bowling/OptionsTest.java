/*
 * Checks the Options screen: each check box is still set after a restart, and the options change
 * what the game and scores screens show. The options are static fields. clearOptions resets them
 * after each test and also between the two starts of the restart test, so the later checks reflect
 * what was saved, not what stayed in memory. Event records are written directly and the app is
 * restarted so its pickers list them.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import app.ui.AppHost;
import app.ui.DateField;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class OptionsTest extends AppTest {
	/**
	 * Labels of every option check box, in the order they are set and then verified.
	 */
	private static final String[] BOXES = { "Start with pins down", "Show max score", "Ignore twelfth frame",
			"Single player mode", "Newest series first", "No font size limit" };

	/** The options are statics that outlive the test. */
	@After
	public void clearOptions() {
		BowlingApp.startPinsDown = BowlingApp.showMaxScore = BowlingApp.ignoreTwelfthFrame = false;
		BowlingApp.singlePlayerMode = BowlingApp.singlePlayerModeAtStart = BowlingApp.newestSeriesFirst = false;
		AppHost.noScaleText = false;
	}

	@Test
	public void savedOptionsAreStillSetAfterARestart() {
		start();
		menu("Options");
		for (String box : BOXES)
			check(box, true);
		// Takes the activity through pause, stop, restart and resume with the options form open,
		// so Save must still work after the cycle.
		controller.pause().stop().restart().resume();
		idle(100);
		click("Save");
		// Single player mode takes effect only at the next start, so saving it asks for a restart
		// while the game settings screen stays up.
		assertEquals("Restart Frames to switch to single player mode.", message());
		assertTrue(shows("Select the game settings"));
		stop();
		clearOptions();
		start();
		// After the restart the saved options apply, and the game settings prompt no longer shows.
		assertFalse(shows("Select the game settings"));
		menu("Options");
		for (String box : BOXES)
			assertTrue(box, checked(box));
	}

	@Test
	public void pinsStartDownAndTheMaxScoreShowsOnTheScoringSheet() {
		startWithLeague(2);
		menu("Options");
		check("Start with pins down", true);
		check("Show max score", true);
		click("Save");
		pick("Event", "League");
		type("Lane number", "3");
		click("Start");
		click("Start");
		// Zero pin bits means no pin of the current sheet is standing when pins start down.
		assertEquals(0, BowlerSeries.forBowlerIndex(0).getCurrentSheet().getPinBits());
		// 300 is the highest possible score, drawn while Show max score is on.
		assertTrue(drawnTexts().contains("300"));
		menu("Options");
		// The font size option is not offered while a game is on screen.
		assertFalse(shows("No font size limit"));
		check("Show max score", false);
		click("Save");
		assertFalse(drawnTexts().contains("300"));
	}

	@Test
	public void newestSeriesFirstReversesTheSeriesInScores() {
		startWithLeague(1);
		// Two series a week apart, on lanes 3 and 5, with every roll knocking down 10 pins. Here
		// the month counts from 1, so 5 is May.
		SampleRecords.playEvent(0, 3, DateField.toPalmDate(2024, 5, 7, 19, 0), 10);
		SampleRecords.playEvent(0, 5, DateField.toPalmDate(2024, 5, 14, 19, 0), 10);
		pick("Bowler", "Ann");
		click("Scores");
		assertTrue(firstRow(), firstRow().startsWith("2024 May 7 "));
		menu("Options");
		check("Newest series first", true);
		click("Save");
		assertTrue(firstRow(), firstRow().startsWith("2024 May 14 "));
	}

	/** Starts the app with an event of the given game count for Ann, restarting it so the pickers list the event. */
	private void startWithLeague(int games) {
		start();
		BowlerRecord ann = SampleRecords.bowler("Ann", false);
		SampleRecords.ball(ann, "Hammer", 2, 0);
		SampleRecords.event("League", SampleRecords.alley("Sunset Lanes", 24), SampleRecords.pattern("Badger", 41),
				games, ann);
		stop();
		start();
	}

	private String firstRow() {
		return String.valueOf(list().getItemAtPosition(0));
	}

	private boolean checked(String label) {
		// A check box's label is any TextView that shares its parent and is not itself a check
		// box.
		for (CheckBox box : views(CheckBox.class)) {
			ViewGroup parent = (ViewGroup) box.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (!(child instanceof CheckBox) && child instanceof TextView
						&& ((TextView) child).getText().toString().equals(label))
					return box.isChecked();
			}
		}
		throw new AssertionError("no check box " + label);
	}

	/** The texts the screen draws on its drawing surfaces. */
	private List<String> drawnTexts() {
		List<String> texts = new ArrayList<>();
		View root = root();
		// Records each drawText call, collecting the text of the custom-drawn surfaces, which have
		// no TextViews to search. The root must already be laid out, because a bitmap cannot have
		// zero width or height.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
