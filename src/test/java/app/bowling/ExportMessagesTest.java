/*
 * Checks that Export messages asks the system where to create a text file, then writes the message
 * log there and reports the file name. The log is first seeded with a line holding a non-ASCII
 * character in ISO-8859-1. The export must keep that line byte for byte, together with the lines
 * the app logs itself.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ExportMessagesTest extends AppTest {
	@Test
	public void writesTheLogToTheChosenFile() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		files.mkdirs();
		Files.write(new File(files, "Messages.txt").toPath(), "Alley \"Caf\u00e9\"\n".getBytes(StandardCharsets.ISO_8859_1));
		start();
		menu("Export messages");
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(14, picker.requestCode);
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
		assertEquals("Messages.txt", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
		File file = new File(activity.getFilesDir(), "debug.txt");
		// Returns the chosen file as the system would, as the result of the pending request, so
		// the app's result handler writes to it.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle(100);
		assertEquals("Debug messages saved to debug.txt", message());
		String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(log.contains("Alley \"Caf\u00e9\"\n"));
		assertTrue(log.contains("----- onCreate -----"));
		assertTrue(log.contains("onActivityResult: requestCode=14"));
	}
}
