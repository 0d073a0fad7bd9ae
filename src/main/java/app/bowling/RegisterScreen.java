package app.bowling;

import app.ui.AppHost;
import app.ui.License;
import app.ui.MenuPage;
import app.ui.Record;
import app.ui.TextField;

/**
 * Dialog that shows the device name and device ID and accepts
 * a registration key.
 */
public class RegisterScreen extends MenuPage {
	/** Read-only text field displaying the device name. */
	private TextField nameField;
	/** Read-only text field displaying the device ID. */
	private TextField idField;
	/** Text field used to enter the key. */
    private TextField keyField;

      
    /**
     * Initializes the form with the read-only device name and ID and the
     * key field, which shows "&lt;registered&gt;" when already licensed.
     * {@inheritDoc}
     */
    public RegisterScreen() {
        super("Register", "Save");
        setDoneButton("Save");
        createCancelButton();
        addCancelItem();
        nameField = addTextInput("Device Name:", 40);
        this.addSpacer();
        idField = addTextInput("Device ID:", 9);
        this.addDividerLine().setSize(getScreenWidth(), 10);
        keyField = addTextInput("Key:", 25);
        nameField.setText(AppHost.deviceModel());
        String hexId = Record.toHexId(AppHost.deviceId());
        // The hex ID is shown as two groups of four characters. substring throws if hexId is
        // shorter than eight characters.
        idField.setText(hexId.substring(0, 4) + "-" + hexId.substring(4, 8));
        nameField.setReadOnly(true);
        idField.setReadOnly(true);
        // This placeholder is compared again on save, so an untouched field is never applied as a
        // key.
        if (License.isLicensed()) keyField.setText("<registered>");
        keyField.requestViewFocus();
        show();
    }

    /**
     * Applies the entered key when not yet licensed and shows an error
     * if the key is not valid. {@inheritDoc}
     */
    @Override
    protected int getDefaultResult() {
    	// When already licensed, whatever is in the key field is ignored. The result is always 0,
    	// and options are saved only after a key is accepted.
    	if (License.isLicensed() == false) {
    		String key = keyField.getText();
    		if (key.length() > 0 && key.equals("<registered>") == false) {
    			if (License.applyKey(key) == false) {
    				showMessage(3, "Specified registration key is not valid");
    			} else {
    				BowlingApp.saveOptions();
    			}
    		}
    	}
    	return 0;
    }
}
