/*
 * Checks the registration form. It shows the device model and a device ID of two groups of four
 * hexadecimal digits. A key that does not verify is refused with a message, and the app stays
 * unlicensed, with its demo title.
 */
package app.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;
import app.ui.License;
import org.junit.Test;

public class RegisterTest extends AppTest {
	@Test
	public void showsTheDeviceAndRefusesAWrongKey() {
		start();
		menu("Register");
		assertEquals(Build.MODEL, field("Device Name:"));
		assertTrue(field("Device ID:"), field("Device ID:").matches("[0-9A-F]{4}-[0-9A-F]{4}"));
		type("Key:", "1234-5678-9ABC");
		click("Save");
		assertEquals("Specified registration key is not valid", message());
		assertFalse(License.isLicensed());
		assertEquals("Frames (Demo)", activity.getTitle().toString());
	}

	/**
	 * Reads the EditText that shares a parent with the label, in the same way ClearTest reads the
	 * lane field.
	 */
	private String field(String label) {
		for (TextView view : views(TextView.class))
			if (view.getText().toString().equals(label))
				for (EditText field : views(EditText.class))
					if (field.getParent() == view.getParent())
						return field.getText().toString();
		throw new AssertionError("no field " + label);
	}
}
