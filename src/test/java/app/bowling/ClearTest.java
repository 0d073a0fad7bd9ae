/*
 * Checks that both the Clear button and the Clear menu entry reset the start screen. Every picker
 * returns to its first entry, the lane field empties and a chosen start date stops showing.
 * Records are written directly through the record classes, then the app is restarted so its
 * pickers list them.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClearTest extends AppTest {
	/**
	 * Order of the pickers in selections(), matching the order of the expected lists.
	 */
	private static final String[] PICKERS = { "Event", "Alley", "Pattern", "Bowler", "Ball" };

	@Test
	public void clearResetsEveryPickerTheLaneAndTheDates() {
		start();
		BowlerRecord ann = SampleRecords.bowler("Ann", false);
		SampleRecords.ball(ann, "Hammer", 2, 0);
		SampleRecords.event("League", SampleRecords.alley("Sunset Lanes", 24), SampleRecords.pattern("Badger", 41), 2, ann);
		stop();
		start();
		pick("Event", "League");
		pick("Bowler", "Ann");
		pick("Ball", "Hammer");
		type("Lane number", "3");
		// Month counts from 0 as in DatePickerDialog, so 4 is May and the screen shows 2024 May 7.
		setDate("Start date", 2024, 4, 7);
		assertEquals("[League, Sunset Lanes, Badger, Ann, Hammer]", selections().toString());
		assertTrue(shows("2024 May 7"));
		click("Clear");
		// With no bowler chosen, the ball picker shows a prompt to pick a bowler rather than No
		// selection.
		assertEquals("[No selection, No selection, No selection, No selection, Select a bowler first]", selections().toString());
		assertEquals("", lane());
		assertTrue(!shows("2024 May 7"));

		pick("Alley", "Sunset Lanes");
		type("Lane number", "5");
		menu("Clear");
		assertEquals("No selection", picker("Alley").getSelectedItem());
		assertEquals("", lane());
	}

	private List<Object> selections() {
		List<Object> selected = new ArrayList<>();
		for (String prompt : PICKERS)
			selected.add(picker(prompt).getSelectedItem());
		return selected;
	}

	/**
	 * The lane field is the EditText that shares a parent with the Lane number label.
	 */
	private String lane() {
		for (TextView label : views(TextView.class))
			if (label.getText().toString().equals("Lane number"))
				for (EditText field : views(EditText.class))
					if (field.getParent() == label.getParent())
						return field.getText().toString();
		throw new AssertionError("no lane field");
	}

	/**
	 * Opens the date dialog by tapping the row that holds the label, then sets the date and
	 * presses the positive button as a user would.
	 */
	private void setDate(String label, int year, int month, int day) {
		for (TextView view : views(TextView.class))
			if (view.getText().toString().equals(label))
				((View) view.getParent()).performClick();
		idle(100);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}
}
