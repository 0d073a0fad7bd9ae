/*
 * Drives the event editor end to end. Records are added through the list editors, and an event is
 * given an alley, a pattern and a roster. The test checks that duplicate event names are refused
 * and that choosing the event fills the start screen. It also checks that deleting a bowler
 * removes them from the roster and that deleting an event removes its stored games.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventTest extends AppTest {
	@Test
	public void eventWithAlleyPatternAndRoster() {
		start();
		addRecords("Alley", "Strike Zone=24", "Bowl Arena=12");
		addRecords("Pattern", "House Shot=40");
		addRecords("Bowler", "Ann", "Bob", "Cy");
		editList("Event");
		click("New");
		assertEquals("New Event", activity.getTitle().toString());
		type("Name", "Tuesday League");
		pick("Alley", "Strike Zone");
		pick("Pattern", "House Shot");
		tap("Roster");
		assertEquals("Edit Roster", activity.getTitle().toString());
		pick("Bowlers:", "Ann");
		pick("Bowlers:", "Cy");
		pick("Bowlers:", "Bob");
		// Roster rows follow pick order, so row 1 is the second pick; the assertion below shows it
		// gone after the tap.
		tapRow(1);
		click("Save");
		assertEquals("[Ann, Bob]", items("Roster").toString());
		click("Save");
		click("New");
		type("Name", "Tuesday League");
		click("Save");
		assertEquals("Duplicate event names are not allowed.", message());
		click("Cancel");
		back();
		pick("Event", "Tuesday League");
		assertEquals("Strike Zone", selected("Alley"));
		assertEquals("House Shot", selected("Pattern"));
		editList("Event");
		tapRow(0);
		assertEquals("Edit Event", activity.getTitle().toString());
		assertEquals("[Ann, Bob]", items("Roster").toString());
		assertEquals("Strike Zone", selected("Alley"));
		EventRecord event = (EventRecord) BowlingApp.eventFile.newRecord();
		event.moveToIndex(0);
		// No game count was typed, so 3 is what the new event was given without one.
		assertEquals(3, event.getGameCount());
		back();
		answerYes();
		back();
		editList("Bowler");
		tapRow(0);
		click("Delete");
		answerYes();
		event.moveToIndex(0);
		// Deleting the first listed bowler also removed them from the saved roster, leaving one of
		// the two entries.
		assertEquals(1, event.getRoster().size());
	}

	@Test
	public void deletingAnEventDeletesItsGames() {
		start();
		int ann = ScoresTest.makeSeries();
		editList("Event");
		tapRow(0);
		click("Delete");
		answerYes();
		// Deleting the event also empties the stored games of the series made by
		// ScoresTest.makeSeries.
		assertEquals(0, BowlerSeries.forId(ann).getGameStore().size());
		back();
		assertEquals("[No selection, Edit list...]", items("Event").toString());
	}
}
