/*
 * Tests the statistics screens for a bowler: summary lines, the game-number filter, the kinds of
 * graph and the spare-leave breakdown, both through the UI and through StatsCalculator directly.
 * Data comes from ScoresTest's helpers, so the figures follow from its score tables. The static
 * ignoreTwelfthFrame option is switched on for some checks and always put back before asserting.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: the summary, the game-number filter, the graph and the spare leaves. */
public class StatisticsTest extends AppTest {
	private String lines(int count) {
		// Only the first count rows are compared; the summary lists more lines than these.
		return ScoresTest.rows(list()).subList(0, count).toString();
	}

	private String title() {
		return activity.getTitle().toString();
	}

	/** Shows the graph of the given kind; returns whether it said there is too little to plot. */
	private boolean graph(String kind) {
		// The dialog record is reset first so message() cannot report an earlier dialog.
		ShadowAlertDialog.reset();
		menu(kind);
		return "There is not enough data to plot on the graph.".equals(message());
	}

	@Test
	public void summaryGameNumberGraphAndSpares() throws Exception {
		start();
		ScoresTest.makeSeries();
		stop();
		start();
		click("Statistics");
		assertEquals("You must select a bowler.", message());
		pick("Bowler", "Ann");
		click("Statistics");
		assertEquals("Statistics - Ann", title());
		// Four games: (191 + 90 + 150 + 300) / 4 = 182.75, shown as 182.8.
		assertEquals("[Game Count^4, Average^182.8, High Game^300]", lines(3));
		assertEquals("[All games, Game 1, Game 2]", items("Game Number").toString());
		pick("Game Number", "Game 1");
		// Game 1 of each series: (191 + 150) / 2 = 170.5.
		assertEquals("[Game Count^2, Average^170.5, High Game^191]", lines(3));
		click("Graph");
		assertEquals("By Game - Ann", title());
		// One game per series is too little to plot by game, and two series are too little to plot
		// by series.
		assertEquals("There is not enough data to plot on the graph.", message());
		back();
		pick("Game Number", "All games");
		ShadowAlertDialog.reset();
		click("Graph");
		assertEquals("By Series - Ann", title());
		assertEquals("There is not enough data to plot on the graph.", message());
		assertFalse(graph("By game"));
		GraphView graph = (GraphView) ScoresTest.shown(GraphForm.class, "graphView");
		ScoresTest.view(graph).performClick();
		// A click on the graph selects the last game, the 300, with the overall average shown as
		// 182.
		assertEquals("2024 Mar 12: 300 (182 avg)", graph.getSelectedLabel());
		assertFalse(graph("By lane"));
		assertEquals("By Lane - Ann", title());
		assertFalse(graph("By score"));
		back();
		click("Spares");
		assertEquals("Spare Leaves - Ann", title());
		// Rows read leave, percent and (made/chances). The 10 pin was left 12 times: the open 9
		// and the 9 and spare in the 191 game, and ten open nines in the 90 game; made once, 1/12
		// is 8 percent.
		assertEquals("[10^8^(1/12), 6,7,8,9,10*^100^(10/10), 9,10*^100^(1/1), 8,9,10*^100^(1/1), 7,8,9,10*^0^(0/1)]",
				ScoresTest.rows(list()).toString());
	}

	@Test
	public void oneSeriesFromTheGamesWindowAndTheTwelfthFrameOption() {
		start();
		ScoresTest.makeSeries();
		stop();
		start();
		pick("Bowler", "Ann");
		click("Scores");
		// Row 1 is the later series, 150 and 300, averaging 225.0.
		tapRow(1);
		click("Statistics");
		assertEquals("[Game Count^2, Average^225.0, High Game^300]", lines(3));
		// Eleven doubles in the 300 game count when the twelfth frame is included; ignoring it
		// leaves 10 of 10.
		assertTrue(ScoresTest.rows(list()).contains("Double %^100^(11/11)"));
		menu("Options");
		check("Ignore twelfth frame", true);
		click("Save");
		// The flag is read and reset before asserting so a failure cannot leave it on.
		boolean ignored = BowlingApp.ignoreTwelfthFrame;
		BowlingApp.ignoreTwelfthFrame = false;
		assertTrue(ignored);
		assertTrue(ScoresTest.rows(list()).contains("Double %^100^(10/10)"));
	}

	@Test
	public void strikeSpareAndLeaveCounts() {
		start();
		int alley = ScoresTest.alley("Sunset", 24), pattern = ScoresTest.pattern("House"), ann = ScoresTest.bowler("Ann");
		int league = ScoresTest.event("League", alley, pattern, ann);
		ScoresTest.series(league, alley, pattern, 5, ScoresTest.MAR5, ScoresTest.ball(ann, "Red"), ScoresTest.G191);
		GameFilter filter = new GameFilter();
		filter.setBowler(BowlerSeries.forId(ann));
		StatsCalculator stats = new StatsCalculator(filter);
		// Statistics for the 191 game alone; load must succeed before the lines are read.
		assertTrue(stats.load());
		List<String> lines = List.of(stats.getSummaryLines());
		// The same calculator is loaded again with the twelfth frame ignored, then the flag is
		// reset.
		BowlingApp.ignoreTwelfthFrame = true;
		stats.load();
		List<String> ignoring = List.of(stats.getSummaryLines());
		BowlingApp.ignoreTwelfthFrame = false;
		// Strikes are 7 of 12 chances: frames 1, 4, 5, 8 and the three in the tenth frame.
		assertEquals("[Game Count^1, Average^191.0, High Game^191, Low Game^191, First Ball Avg^9.1,"
				+ " Strike %^58^(7/12), Double %^50^(3/6), Pocket %^100^(12/12), After X Pocket %^100^(6/6),"
				+ " Pocket Strike %^58^(7/12), All Spare %^60^(3/5), Single Pin Spare %^50^(1/2),"
				+ " Makeable Spare %^50^(1/2), Split %^25^(3/12), Split Spare %^67^(2/3), Washout %^0^(0/12),"
				+ " Washout Spare %^0]", lines.toString());
		// Ignoring the twelfth frame drops one double chance and one double: 3/6 becomes 2/5.
		assertEquals("Double %^40^(2/5)", ignoring.get(6));
		assertEquals("[10^50^(1/2), 9,10*^100^(1/1), 8,9,10*^100^(1/1), 7,8,9,10*^0^(0/1)]",
				List.of(stats.getPinBreakdown()).toString());
	}
}
