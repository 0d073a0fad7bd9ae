package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void splashThenDemoMainMenu() {
		start();
		assertEquals("Frames (Demo)", activity.getTitle().toString());
		assertTrue(message().contains("demo version stores at most 30 games"));
		assertEquals("[No selection, Edit list...]", items("Alley").toString());
	}
}
