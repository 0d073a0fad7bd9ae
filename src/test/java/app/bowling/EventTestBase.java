package app.bowling;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.ui.Rect2;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Makes an event through the list editors and scores it on the game screen. */
public abstract class EventTestBase extends AppTest {
	/**
	 * Pins 1 to 9 leave only pin 10 standing, e.g. NINE followed by an empty roll scores 9 for the
	 * frame.
	 */
	protected static final int[] NINE = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/** Starts the app and adds an alley of 24 lanes, a pattern, Ann and Bob with a ball each, and the event. */
	protected void makeEvent(String name, String scoring, int games) {
		start();
		// Closes the dialog that start() leaves showing before the pickers are used.
		dialog().dismiss();
		addRecords("Alley", "Strike Lanes=24");
		addRecords("Pattern", "House=40");
		addRecords("Bowler", "Ann", "Bob");
		ball("Ann", "Hammer");
		ball("Bob", "Rhino");
		// Puts the Bowler picker back to unset after the ball steps left Bob picked.
		pick("Bowler", "No selection");
		editList("Event");
		click("New");
		type("Name", name);
		pick("Alley", "Strike Lanes");
		pick("Pattern", "House");
		pick("Scoring Type", scoring);
		type("Game Count", String.valueOf(games));
		click("Save");
		click("Done");
	}

	protected void ball(String bowler, String ball) {
		// The ball list belongs to whichever bowler is picked.
		pick("Bowler", bowler);
		editList("Ball");
		click("New");
		type("Name", ball);
		click("Save");
		click("Done");
	}

	/** Picks the event and lane, Start, puts the bowlers on the roster, Start. */
	protected void startEvent(String event, String lane, String... bowlers) {
		pick("Event", event);
		type("Lane number", lane);
		click("Start");
		for (String bowler : bowlers)
			pick("Bowlers:", bowler);
		// The first Start opens the roster screen, and the second starts play.
		click("Start");
	}

	/** Knocks the pins down with one stroke over them on the scoring screen, then Score. */
	protected void roll(int... pins) {
		View view = surface(ScoringScreen.class);
		// All events share one timestamp, and the view takes them as a single stroke.
		long time = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < pins.length; i++) {
			// Boxes are looked up by pin number.
			Rect2 box = pinBoxes()[pins[i]];
			x = box.left + box.width / 2f;
			y = box.top + box.height / 2f;
			// The first point presses down, and each later point drags over a further pin.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// With no pins, no stroke is made, and Score records a roll with nothing knocked down.
		if (pins.length > 0)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
		click("Score");
	}

	protected ScoringScreen scoringScreen() {
		return (ScoringScreen) owner(surface(ScoringScreen.class));
	}

	/** The bowler on the scoring screen and the lane of his frame, e.g. "Ann 5". */
	protected String up() {
		return scoringScreen().getGame().getBowlerName() + " " + scoringScreen().getScorer().getLaneNumber();
	}

	/** The marks and totals the score sheet draws, once its change of bowler has faded in. */
	protected List<String> sheet() {
		final List<String> texts = new ArrayList<>();
		// A canvas that collects drawText calls instead of drawing them; the bitmap only backs it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		View view = surface(ScoreSheetPanel.class);
		// Draws 40 times and keeps only the last pass, so a fade started by a change of bowler has
		// run to its end.
		for (int i = 0; i < 40; i++) {
			texts.clear();
			view.draw(canvas);
		}
		return texts;
	}

	/** Line of the score list of the game complete dialog. */
	protected String summary(int line) {
		// Lines read as "name^x^y", e.g. "Ann^90^90".
		return String.valueOf(list().getAdapter().getItem(line));
	}

	protected List<Integer> storedTotals(int bowlerIndex) {
		GameCollection games = BowlerSeries.forBowlerIndex(bowlerIndex).getGameStore();
		// One record object is reused, and getAt fills it for each index.
		Game game = (Game) games.newRecord();
		List<Integer> totals = new ArrayList<>();
		for (int i = 0; i < games.size(); i++) {
			games.getAt(i, game);
			totals.add(game.getTotalScore());
		}
		return totals;
	}

	protected String stateFile() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), BowlingApp.stateFile).toPath()));
	}

	private View surface(Class<?> type) {
		for (View view : views(View.class))
			if (type.isInstance(owner(view)))
				return view;
		fail("no " + type.getSimpleName());
		return null;
	}

	/** The widget a DrawSurface view draws. */
	private static Object owner(View view) {
		// Reads the private owner field by reflection; views without it give null, and surface()
		// passes over them.
		try {
			Field field = view.getClass().getDeclaredField("owner");
			field.setAccessible(true);
			return field.get(view);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private Rect2[] pinBoxes() {
		try {
			Field field = ScoringScreen.class.getDeclaredField("pinBoxes");
			field.setAccessible(true);
			return (Rect2[]) field.get(scoringScreen());
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test, unlike owner(), which returns null.
			throw new AssertionError(e);
		}
	}
}
