/*
 * Form for creating or editing a lane pattern's name, length and note, with an optional delete
 * that also removes every stored game referring to the pattern. As in the bowler form,
 * deleteConfirmed decides in onConfirmResult whether a confirmation was for deleting or for
 * discarding edits.
 */
package app.bowling;

import static app.bowling.BowlingApp.patternFile;
import static app.bowling.BowlingApp.deleteAllowed;

import app.ui.ButtonCell;
import app.ui.Component;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;
import com.warilysoftware.frames.R;

public class EditPatternDialog extends MenuPage
{
	private PatternRecord pattern;
	private TextField noteField;
	private MenuEntry deleteMenuItem;
	private boolean deleteConfirmed;
	private ButtonCell deleteButton;
	private TextField nameField;
	private TextField lengthField;
	
	public EditPatternDialog(int patternId)
	{
		super("Edit Pattern", "Save");
		setDoneButton("Save");
		createCancelButton();
		addCancelItem();
		
		nameField = addTextInput("Name", 30);
		nameField.setCapitalize(true);
		lengthField = addNumberInput("Length", 60);
		noteField = addTextInput("Note", 60);
		pattern = (PatternRecord)patternFile.newRecord();
		// An unknown id leaves the fields empty as a new pattern, without delete controls.
		if (!patternFile.getAt(patternId, pattern))
			setTitle("New Pattern");
		else
		{
            nameField.setText(pattern.getName());
            lengthField.setIntValue(pattern.getLength());
            noteField.setText(pattern.getNote());
            if (deleteAllowed)
            {
                deleteButton = createButton("Delete");
                deleteMenuItem = addItemLabel("Delete");
            }
		}
		show();
	}
	private void confirmDelete()
	{
	    deleteConfirmed = true;
	    String msg = "Are you sure you want to delete this pattern and all games that refer to it?";
	    showMessage(4, msg);
	}
	@Override
	protected boolean onBackKey()
	{
		// An empty name closes without asking; any other name asks first and clears
		// deleteConfirmed, so confirming discards edits without deleting.
		if (nameField.isEmpty())
			finish(-2);
		else
		{
			deleteConfirmed = false;
			showMessageResource(4, R.string.discard_confirmation);
		}
		return true;
	}
	@Override
    protected void onItemClicked(Component item)
    {
    	if (item == deleteButton)
    		confirmDelete();
    }
	@Override
	protected int getDefaultResult()
	{
		int result = 0;
		String error;
		String name = nameField.getText();
		int length = lengthField.getIntValue();
        // Checks run in order and only the first failure is reported: empty name, duplicate name,
        // then length outside 1-60, so a length of 0 or 61 is flagged only after the name passes.
        if (name.length() == 0)
        	error = "A pattern name is required";
        else if (patternFile.isNameTaken(pattern, name))
       		error = "Duplicate pattern names are not allowed";
        else if (length < 1 || length > 60)
        	error = "Pattern length is out of range (1-60)";
        else
        {
           	pattern.setName(name);
            pattern.setLength(length);
			pattern.setNote(noteField.getText());
			if (!pattern.saveIfChanged())
				showMessage(3, "Pattern record store error");
			// 0 is returned even if the save failed, after the error message is shown.
			return result;
		}
		showMessage(3, error);
		return -3;
	}
	@Override
	public boolean onItemChosen(MenuEntry item)
	{
		if (item == deleteMenuItem)
			confirmDelete();
		return true;
	}
	@Override
	public void onConfirmResult(boolean confirmed)
	{
		if (confirmed)
		{
			if (deleteConfirmed)
			{
				// Games are removed from every open bowler series first; for example, 3 deleted
				// shows "Deleted 3 games.", 1 shows the singular message and 0 shows nothing.
				int deleted = BowlerSeries.deleteGamesOf(pattern.getRecordId());
                if (deleted == 1)
                	showMessage(2, "Deleted one game.");
                else if (deleted > 0)
                	showMessage(2, "Deleted " + deleted + " games.");
                patternFile.removeId(pattern.getRecordId());
			}
			finish(0);
		}
	}
}
