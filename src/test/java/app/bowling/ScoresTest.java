/*
 * End-to-end tests of the bowler's series list, its games, replaying and editing a game, deleting
 * games, roster-mode bowler selection, and the GameFilter and series-summary rules. Static helpers
 * save alley, pattern, bowler, ball and event records, and series() then scores whole games
 * through GameState so that each finished game is stored the way play stores it. Most tests build
 * data, then call stop() and start() so the screens read it back from storage before the UI is
 * driven. The reflection helpers reach the form on show, its fields and a widget's Android view,
 * so a test can touch pins as a user would. Other test classes reuse the static helpers and the
 * score tables.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import app.ui.Component;
import app.ui.DateField;
import app.ui.Rect2;
import app.ui.Record;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Job 10: the series list, a series' games, a game replayed and edited, games deleted. */
public class ScoresTest extends AppTest {
	/** Pins knocked down by each ball; pins fall in number order, so a 9 leaves the 10 pin. */
	static final int[] G191 = {10, 7, 3, 9, 0, 10, 10, 8, 2, 6, 3, 10, 9, 1, 10, 10, 10};
	/**
	 * An open nine in every frame with no bonus ball: ten frames of 9 + 0 give 90.
	 */
	static final int[] G90 = {9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0, 9, 0};
	/**
	 * Every ball is a 5, so each frame is a spare worth 5 + 5 + 5; ten frames plus the tenth-frame
	 * bonus ball make 21 balls and a total of 150.
	 */
	static final int[] G150 = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
	/**
	 * Twelve strikes, nine frames plus the tenth frame's two bonus balls, for a perfect 300.
	 */
	static final int[] G300 = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
	static final long MAR5 = DateField.toPalmDate(2024, 3, 5, 19, 0);
	static final long MAR12 = DateField.toPalmDate(2024, 3, 12, 19, 0);

	/**
	 * Saves only if something changed and returns the id, which the other helpers hand on as a
	 * reference.
	 */
	static int save(Record record) {
		record.saveIfChanged();
		return record.getRecordId();
	}

	/**
	 * Each of these helpers makes one new record in the matching store, sets its name and returns
	 * its saved id.
	 */
	static int alley(String name, int lanes) {
		Alley alley = (Alley) BowlingApp.alleyFile.newRecord();
		alley.setName(name);
		alley.setLaneCount(lanes);
		return save(alley);
	}

	static int pattern(String name) {
		PatternRecord pattern = (PatternRecord) BowlingApp.patternFile.newRecord();
		pattern.setName(name);
		return save(pattern);
	}

	static int bowler(String name) {
		BowlerRecord bowler = (BowlerRecord) BowlingApp.bowlerFile.newRecord();
		bowler.setName(name);
		return save(bowler);
	}

	static int ball(int bowler, String name) {
		// A ball lives in its bowler's own ball store, so the bowler must be saved first to have
		// an id to look up.
		BallRecord ball = (BallRecord) BowlerSeries.forId(bowler).getBallStore().newRecord();
		ball.setBallName(name);
		return save(ball);
	}

	/**
	 * The event always has two games per series; roster slots are filled from slot 0 in argument
	 * order.
	 */
	static int event(String name, int alley, int pattern, int... roster) {
		EventRecord event = (EventRecord) BowlingApp.eventFile.newRecord();
		event.setEventName(name);
		event.setAlleyId(alley);
		event.setPatternId(pattern);
		event.setGameCount(2);
		for (int i = 0; i < roster.length; i++)
			event.setBowlerAt(i, roster[i]);
		return save(event);
	}

	/** Scores a series for the event's roster the way GameScreen does, which stores each finished game. */
	static void series(int event, int alley, int pattern, int lane, long time, int ball, int[]... games) {
		// The state is keyed by the event's index in the event file, not by its id.
		GameState state = new GameState(BowlingApp.eventFile.indexOfId(event));
		state.setAlleyId(alley);
		state.setPatternId(pattern);
		state.setLaneNumber(lane);
		state.setStartTime(time);
		// The ball is set on the first frame only, before any roll.
		assertTrue(state.beginTurn());
		state.getCurrentFrame().setBallId(ball);
		for (int[] game : games) {
			for (int down : game) {
				FrameState frame = state.getCurrentFrame();
				// Clears standing pins in number order until `down` have fallen; pins already down
				// are skipped. In G191 a 7 first ball clears pins 1-7, so the following 3 clears
				// 8, 9 and 10. `down` must not exceed the pins still standing.
				for (int pin = 1, n = 0; n < down; pin++)
					if (frame.isPinSet(pin)) {
						frame.setPinState(pin, false);
						n++;
					}
				// Each ball advances the state, which moves to the next frame or bonus ball as the
				// rules require.
				state.advanceAfterRoll();
			}
			// A game must be stored before advance() moves on to the next game of the series.
			assertTrue(state.storeGames());
			state.advance();
		}
	}

	/** Ann: 191 and 90 on lanes 5-6 on Mar 5, 150 and 300 on lanes 7-8 on Mar 12, all with her ball Red. */
	static int makeSeries() {
		// The series come to 191 + 90 = 281 and 150 + 300 = 450, the totals the list rows assert.
		int alley = alley("Sunset", 24), pattern = pattern("House"), ann = bowler("Ann");
		int red = ball(ann, "Red"), league = event("League", alley, pattern, ann);
		series(league, alley, pattern, 5, MAR5, red, G191, G90);
		series(league, alley, pattern, 7, MAR12, red, G150, G300);
		return ann;
	}

	/**
	 * The adapter's items are turned into text with String.valueOf, so rows read as
	 * "start^total^games".
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	/**
	 * Reads a private field; the class must be the one that declares the field, not a subclass.
	 */
	static Object get(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A field of the form on show (AppHost keeps its form stack package-private). */
	static Object shown(Class<?> type, String name) throws Exception {
		// currentForm is static, so it is invoked with a null target.
		Method current = app.ui.AppHost.class.getDeclaredMethod("currentForm");
		current.setAccessible(true);
		return get(current.invoke(null), type, name);
	}

	/** The Android view of an app.ui widget, to touch or click it as a user would. */
	static View view(Object component) throws Exception {
		Method getView = Component.class.getDeclaredMethod("getView");
		getView.setAccessible(true);
		return (View) getView.invoke(component);
	}

	/** Touches a pin on the replay screen's pin diagram. */
	private void tapPin(int pin) throws Exception {
		Object pins = shown(GameScreen.class, "scoringScreen");
		// The box array is indexed directly by pin number; the touch goes to the centre of that
		// pin's box.
		Rect2 box = ((Rect2[]) get(pins, ScoringScreen.class, "pinBoxes"))[pin];
		View view = view(pins);
		long now = SystemClock.uptimeMillis();
		// A down then an up at the same point and time make one tap; idle lets the UI handle it.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, box.left + box.width / 2, box.top + box.height / 2, 0));
		idle(100);
	}

	private String title() {
		return activity.getTitle().toString();
	}

	@Test
	public void seriesGamesReplayEditAndDelete() throws Exception {
		// Data is made in one run and read back in a fresh start, so the screens see it as stored.
		start();
		int ann = makeSeries();
		stop();
		start();
		click("Scores");
		// Scores refuses to open until a bowler is picked.
		assertEquals("You must select a bowler.", message());
		pick("Bowler", "Ann");
		click("Scores");
		assertEquals("Scores - Ann", title());
		// Rows read start time, series total and game count: 191 + 90 = 281 over 2 games, 150 +
		// 300 = 450 over 2.
		assertEquals("[2024 Mar 5 19:00^281^2, 2024 Mar 12 19:00^450^2]", rows(list()).toString());
		tapRow(0);
		assertEquals("Games - Ann", title());
		assertEquals("[2024 Mar 5 19:00 G1 L5-6, 2024 Mar 5 19:00 G2 L5-6]", rows(list()).toString());
		tapRow(1);
		assertEquals("Ann - Red", title());
		// Touching pin 10 in the replay of the 90 game, then storing the change, raises the series
		// total by 10, from 281 to 291.
		tapPin(10);
		click("Score");
		click("Done");
		assertEquals("Do you want to store your changes?", message());
		answerYes();
		back();
		assertEquals("[2024 Mar 5 19:00^291^2, 2024 Mar 12 19:00^450^2]", rows(list()).toString());
		// Opens the earlier series again and deletes its second game, leaving only the 191.
		tapRow(0);
		tapRow(1);
		click("Delete");
		answerYes();
		assertEquals("[2024 Mar 5 19:00 G1 L5-6]", rows(list()).toString());
		back();
		// The series row now totals only the remaining game: 191 over 1 game.
		assertEquals("[2024 Mar 5 19:00^191^1, 2024 Mar 12 19:00^450^2]", rows(list()).toString());
		// Delete on the series list removes every remaining game: 191, 150 and 300 make three.
		click("Delete");
		answerYes();
		assertEquals("Deleted 3 games.", message());
		assertEquals(0, BowlerSeries.forId(ann).getGameStore().size());
	}

	@Test
	public void rosterModeReturnsTheTappedBowler() {
		start();
		int alley = alley("Sunset", 24), pattern = pattern("House");
		event("League", alley, pattern, bowler("Ann"), bowler("Bob"));
		stop();
		start();
		pick("Event", "League");
		type("Lane number", "5");
		click("Start");
		// Two Start clicks are needed to reach scoring with the roster.
		click("Start");
		menu("Select bowler");
		assertEquals("Current Games", title());
		// Row 1 is Bob; the remove prompt naming him shows the tapped bowler was the one returned.
		tapRow(1);
		menu("Remove bowler");
		assertEquals("Are you sure you want to remove Bob from the current event?", message());
	}

	/** The totals of the games the filter lets through; then clears the filters. */
	private static String totals(GameFilter filter) {
		// One game record is reused for each match; reset rewinds the filter before next() walks
		// it.
		List<Integer> totals = new ArrayList<>();
		Game game = filter.newGame();
		filter.reset();
		while (filter.next(game))
			totals.add(game.getTotalScore());
		// clearFilters keeps the bowler, as the later checks show, so each check below tests one
		// rule against all of Ann's games.
		filter.clearFilters();
		return totals.toString();
	}

	@Test
	public void filterRules() {
		start();
		// Ann bowls 90 for League at Sunset, 150 for Tour at Lucky with ball Blue, and 300 for
		// League at Lucky on lane 6; Bob's 191 must never show while Ann is the bowler.
		int sunset = alley("Sunset", 24), lucky = alley("Lucky", 12), house = pattern("House"), sport = pattern("Sport");
		int ann = bowler("Ann"), bob = bowler("Bob"), red = ball(ann, "Red"), blue = ball(ann, "Blue");
		int league = event("League", sunset, house, ann), tour = event("Tour", lucky, sport, ann);
		series(league, sunset, house, 5, MAR5, red, G90);
		series(tour, lucky, sport, 8, MAR12, blue, G150);
		series(league, lucky, house, 6, DateField.toPalmDate(2024, 4, 2, 19, 0), red, G300);
		series(event("Duo", sunset, house, bob), sunset, house, 1, MAR5, ball(bob, "Black"), G191);
		GameFilter filter = new GameFilter();
		filter.setBowler(BowlerSeries.forId(ann));
		assertEquals("[90, 150, 300]", totals(filter));
		filter.setEventId(league);
		assertEquals("[90, 300]", totals(filter));
		// The alley is the game's own, not the event's: the League 300 bowled at Lucky passes.
		filter.setAlleyId(lucky);
		assertEquals("[150, 300]", totals(filter));
		filter.setPatternId(sport);
		assertEquals("[150]", totals(filter));
		filter.setBallId(blue);
		assertEquals("[150]", totals(filter));
		filter.setLaneNumber(5);
		// Lane 5 also lets through the 300 begun on lane 6, while the Tour game on lane 8 is left
		// out.
		assertEquals("[90, 300]", totals(filter));
		filter.setStartTime(DateField.toPalmDate(2024, 3, 10, 8, 0));
		assertEquals("[150, 300]", totals(filter));
		// The start time is set again because the totals call before cleared it.
		filter.setStartTime(DateField.toPalmDate(2024, 3, 10, 8, 0));
		filter.setEndTime(DateField.toPalmDate(2024, 3, 31, 8, 0));
		assertEquals("[150]", totals(filter));
		// With no start time left, an end equal to the earlier series' start still includes that
		// series, so the end bound is inclusive.
		filter.setEndTime(MAR5);
		assertEquals("[90]", totals(filter));
		filter.setBowler(BowlerSeries.forId(bob));
		assertEquals("[191]", totals(filter));
	}

	@Test
	public void seriesListRules() {
		start();
		int ann = makeSeries();
		GameFilter filter = new GameFilter();
		filter.setBowler(BowlerSeries.forId(ann));
		// The flag is put back before asserting so a failure cannot leave it set for other tests.
		BowlingApp.newestSeriesFirst = true;
		List<String> newestFirst = List.of(filter.getSeriesSummary());
		BowlingApp.newestSeriesFirst = false;
		assertEquals("[2024 Mar 12 19:00^450^2, 2024 Mar 5 19:00^281^2]", newestFirst.toString());
		// Row 0's key is the later series' start, matching the newest-first list built above.
		assertEquals(MAR12, filter.getSeriesKey(0));
		filter.setExactTime(MAR5);
		// An exact start time picks one series, so both of its games count.
		assertEquals(2, filter.getCount());
		// Zero clears the exact time before the end-time check.
		filter.setExactTime(0);
		filter.setEndTime(DateField.toPalmDate(2024, 3, 1, 8, 0));
		// An end before both series leaves the summary with a single placeholder row.
		assertEquals("[No matching series to display]", List.of(filter.getSeriesSummary()).toString());
	}
}
