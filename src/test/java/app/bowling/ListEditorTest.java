/*
 * Exercises the alley, pattern, bowler and ball list editors: adding, editing and deleting rows,
 * the duplicate-name and range checks, and that pickers and stored records reflect the changes,
 * including after a restart. Deleting a bowler must also remove the file that holds that bowler's
 * balls.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.Record;
import java.io.File;
import org.junit.Test;

public class ListEditorTest extends AppTest {
	/**
	 * Fills and saves the new-record form. When a save is refused the form stays open, so later
	 * steps can type into it again.
	 */
	private void addAlley(String name, String lanes) {
		click("New");
		type("Name", name);
		type("Lane Count", lanes);
		click("Save");
	}

	@Test
	public void alleys() {
		start();
		editList("Alley");
		assertEquals("Edit Alley List", activity.getTitle().toString());
		addAlley("Strike Zone", "24");
		addAlley("Bowl Arena", "12");
		assertEquals(2, list().getCount());
		addAlley("Bowl Arena", "8");
		assertEquals("Duplicate alley names are not allowed", message());
		// The refused form is still open with its values, so only the fields typed here change
		// before the next save.
		type("Name", "Lucky Lanes");
		type("Lane Count", "1");
		click("Save");
		// Lane count must lie between 2 and 254, so 1 is refused, and Cancel then drops this
		// record.
		assertEquals("The Lane Count field is out of range (2-254)", message());
		click("Cancel");
		// Rows are in name order. Row 0 is Bowl Arena, whose lane count becomes 16, and row 1,
		// Strike Zone, is deleted, as the checks after the restart confirm.
		tapRow(0);
		assertEquals("Edit Alley", activity.getTitle().toString());
		type("Lane Count", "16");
		click("Save");
		tapRow(1);
		click("Delete");
		answerYes();
		back();
		assertEquals("[No selection, Bowl Arena, Edit list...]", items("Alley").toString());
		stop();
		start();
		assertEquals("[No selection, Bowl Arena, Edit list...]", items("Alley").toString());
		Alley alley = (Alley) BowlingApp.alleyFile.newRecord();
		assertTrue(alley.moveToIndex(0));
		assertEquals(16, alley.getLaneCount());
	}

	@Test
	public void patterns() {
		start();
		editList("Pattern");
		click("New");
		type("Name", "House Shot");
		type("Length", "40");
		click("Save");
		click("New");
		type("Name", "House Shot");
		type("Length", "38");
		click("Save");
		assertEquals("Duplicate pattern names are not allowed", message());
		// Only the name changes, so Badger keeps the length 38 typed for the refused record.
		type("Name", "Badger");
		click("Save");
		// Rows are in name order. Row 1, House Shot, gets the note, and row 0, Badger, is deleted.
		tapRow(1);
		type("Note", "Long and flat");
		click("Save");
		tapRow(0);
		click("Delete");
		answerYes();
		back();
		assertEquals("[No selection, House Shot, Edit list...]", items("Pattern").toString());
		PatternRecord pattern = (PatternRecord) BowlingApp.patternFile.newRecord();
		assertTrue(pattern.moveToIndex(0));
		assertEquals("Long and flat", pattern.getNote());
		assertEquals(40, pattern.getLength());
	}

	@Test
	public void bowlersAndTheirBalls() {
		start();
		editList("Bowler");
		click("New");
		type("Name", "Ann");
		check("Bowler is left-handed", true);
		click("Save");
		click("New");
		type("Name", "Bob");
		click("Save");
		click("New");
		type("Name", "Ann");
		click("Save");
		assertEquals("Duplicate bowler names are not allowed", message());
		click("Cancel");
		back();
		assertEquals("[No selection, Ann, Bob, Edit list...]", items("Bowler").toString());
		pick("Bowler", "Ann");
		editList("Ball");
		assertEquals("Edit Ball List for Ann", activity.getTitle().toString());
		click("New");
		type("Name", "Hammer");
		click("Save");
		click("New");
		type("Name", "Hammer");
		click("Save");
		assertEquals("Duplicate ball names are not allowed", message());
		type("Name", "Storm");
		click("Save");
		back();
		assertEquals("[No selection, Hammer, Storm, Edit list...]", items("Ball").toString());
		BowlerRecord ann = (BowlerRecord) BowlingApp.bowlerFile.newRecord();
		assertTrue(ann.moveToIndex(0));
		assertTrue(ann.isLeftHanded());
		// Each bowler's balls are kept in a file of their own, named from the bowler's record id
		// in hexadecimal.
		File balls = new File(activity.getFilesDir(), "Balls-" + Record.toHexId(ann.getRecordId()) + ".pdb");
		assertTrue(balls.exists());
		// Restarting first means the deletion below works on records loaded from storage.
		stop();
		start();
		editList("Bowler");
		tapRow(0);
		click("Delete");
		answerYes();
		back();
		assertEquals("[No selection, Bob, Edit list...]", items("Bowler").toString());
		assertFalse(balls.exists());
	}
}
