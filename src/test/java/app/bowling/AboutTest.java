/*
 * Checks that the About menu entry shows the splash text, which closes by itself after a wait or
 * through Continue, and that Back then finishes the activity.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest extends AppTest {
	@Test
	public void showsTheSplashThenReturnsToTheOneMainMenu() {
		start();
		menu("About");
		assertTrue(shows("Frames Bowling Scores v"));
		assertTrue(shows("www.warilysoftware.com"));
		idle(3500);
		assertEquals("Frames (Demo)", activity.getTitle().toString());
		menu("About");
		menu("Continue");
		assertTrue(shows("Lane number"));
		back();
		assertTrue(activity.isFinishing());
	}
}
