/*
 * Form for creating or editing a bowler: it loads the record for the given id, validates and saves
 * on Save, and can delete the bowler along with its balls and games. The discard prompt and the
 * delete prompt both end in onConfirmResult, where deleteConfirmed tells them apart.
 */
package app.bowling;

import static app.bowling.BowlingApp.bowlerFile;
import static app.bowling.BowlingApp.deleteAllowed;

import app.ui.ButtonCell;
import app.ui.CheckBoxCell;
import app.ui.Component;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;
import com.warilysoftware.frames.R;

public class EditBowlerDialog extends MenuPage
{
	private BowlerRecord bowler;
	private TextField noteField;
	private CheckBoxCell leftHandedBox;
	private MenuEntry deleteMenuItem;
	private boolean deleteConfirmed;
	private ButtonCell deleteButton;
	private TextField nameField;
	
	public EditBowlerDialog(int bowlerId)
	{
		super("Edit Bowler", "Save");
		setDoneButton("Save");
		createCancelButton();
		addCancelItem();
		
		nameField = addTextInput("Name", 30);
		nameField.setCapitalize(true);
		leftHandedBox = addCheckBox("Bowler is left-handed");
		noteField = addTextInput("Note", 60);
		bowler = (BowlerRecord)bowlerFile.newRecord();
		// If no record exists at bowlerId, the form stays blank as a new bowler and no delete
		// controls are made.
		if (!bowlerFile.getAt(bowlerId, bowler))
			setTitle("New Bowler");
		else
		{
			nameField.setText(bowler.getName());
			leftHandedBox.setChecked(bowler.isLeftHanded());
			noteField.setText(bowler.getNote());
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
	    showMessage(4, "Deleting a bowler also deletes all of that bowler's balls and games.\n\nAre you sure?");
	}
	@Override
	protected boolean onBackKey()
	{
		// An empty name leaves nothing to lose, so the page closes at once; any other name needs
		// confirmation before edits are discarded.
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
		String name = nameField.getText();
		int result = 0;
		String error;
        // Returns -3 after showing a validation error; on success it returns 0 even when the save
        // failed, after reporting that failure.
        if (name.length() == 0)
        	error = "A bowler name is required";
        else if (bowlerFile.isNameTaken(bowler, name))
        	error = "Duplicate bowler names are not allowed";
        else
        {
			bowler.setName(name);
			bowler.setLeftHanded(leftHandedBox.isChecked());
			bowler.setNote(noteField.getText());
			if (!bowler.saveIfChanged())
				showMessage(3, "Bowler record store error");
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
				// Events and the bowler's own tables are cleared before the bowler row is removed.
				BowlerSeries.deleteRecord(bowler.getRecordId());
				bowlerFile.removeId(bowler.getRecordId());
			}
			finish(0);
		}
	}
}
