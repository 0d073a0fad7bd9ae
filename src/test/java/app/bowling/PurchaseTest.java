/*
 * Checks that the Purchase menu entry opens the app's store page through a view intent.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;

public class PurchaseTest extends AppTest {
	@Test
	public void opensTheStorePageOfTheApp() {
		start();
		menu("Purchase");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.warilysoftware.frames", intent.getDataString());
	}
}
