/*
 * Lets the user create or edit one alley. The constructor loads the record for id into the fields,
 * or retitles the page "New Alley" when the lookup fails; Save runs getDefaultResult, which
 * validates and then saves. Delete requests and the back key open the same confirmation message,
 * and confirmingDelete tells onConfirmResult which of the two was answered.
 */
package app.bowling;

import app.ui.ButtonCell;
import app.ui.ChoiceSpinner;
import app.ui.Component;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;
import com.warilysoftware.frames.R;

public class AlleyEditForm extends MenuPage
{
	/**
	 * True only while the pending confirmation is for deletion; false means a confirmed answer
	 * just closes the form.
	 */
	private boolean          confirmingDelete;
	private TextField        nameField;
	private TextField        laneCountField;
	private ChoiceSpinner    laneTypeField;
	private TextField        phoneField;
	private TextField        noteField;
	private Alley            alley;
	private ButtonCell       deleteButton;
	private MenuEntry        deleteMenuItem;

    public AlleyEditForm(int id)
	{
		super("Edit Alley","Save");
		setDoneButton("Save");
		createCancelButton();
		addCancelItem();
		nameField=addTextInput("Name",30);
		nameField.setCapitalize(true);
		laneCountField=addNumberInput("Lane Count",254);
		laneTypeField=addSpinnerFromItems("Lane Type",Alley.laneTypes,false);
		phoneField=addDecimalInput("Phone",14);
		noteField=addTextInput("Note",60);
		alley=(Alley)BowlingApp.alleyFile.newRecord();
		if( !(BowlingApp.alleyFile.getAt(id,alley)) )
		{
			setTitle("New Alley");
		}else
		{
			nameField.setText(alley.getName());
			laneCountField.setIntValue(alley.getLaneCount());
			laneTypeField.setSelectedIndex(alley.getLaneType());
			phoneField.setText(alley.getPhone());
			noteField.setText(alley.getNote());
			// Delete is offered only for a record that already exists and only when deleteAllowed
			// is set.
			if( BowlingApp.deleteAllowed )
			{
				deleteButton=createButton("Delete");
				deleteMenuItem=addItemLabel("Delete");
			}
		}
		nameField.requestViewFocus();
		show();
	}

	private void confirmDelete()
	{
		confirmingDelete=true;
		showMessage(4,"Are you sure you want to delete this alley and all games that refer to it?");
	}

	@Override protected boolean onBackKey()
	{
		// An empty name closes at once with -2 without asking; otherwise the discard question is
		// shown.
		if( nameField.isEmpty() )
		{
			finish(-2);
		}else
		{
			confirmingDelete=false;
			showMessageResource(4,R.string.discard_confirmation);
		}
		return true;
	}

	@Override protected void onItemClicked(Component item)
	{
		if( item==deleteButton ) confirmDelete();
	}

	/**
	 * Checks run in order and the first failure wins: empty name, a name used by another alley,
	 * then a lane count outside 2-254 such as 1 or 300. On success it returns 0 even when the save
	 * fails, after showing the store error.
	 */
	@Override protected int getDefaultResult()
	{
		String alert;
		final String name=nameField.getText();
		final int laneCount=laneCountField.getIntValue();
		if( name.length()==0 )
		{
			alert="An alley name is required";
		}else if( BowlingApp.alleyFile.isNameInUse(alley,name) )
		{
			alert="Duplicate alley names are not allowed";
		}else if( laneCount<2 || laneCount>254 )
		{
			alert="The Lane Count field is out of range (2-254)";
		}else
		{
			alley.setName(name);
			alley.setLaneCount(laneCount);
			alley.setLaneType(laneTypeField.getSelectedIndex());
			alley.setPhone(phoneField.getText());
			alley.setNote(noteField.getText());
			if( !alley.saveIfChanged() ) showMessage(3,"Alley record store error");
			return 0;
		}
		showMessage(3,alert);
		return -3;
	}

	@Override public boolean onItemChosen(MenuEntry item)
	{
		if( item==deleteMenuItem ) confirmDelete();
		return true;
	}

	@Override public void onConfirmResult(boolean confirmed)
	{
		if( confirmed )
		{
			if( confirmingDelete )
			{
				// Games referring to the alley are removed before the alley; zero deletions show
				// no message, 1 uses the singular text, and 5 shows "Deleted 5 games.".
				int deleted=BowlerSeries.deleteGamesOf(alley.getRecordId());
				if( deleted==1 )
				{
					showMessage(2,"Deleted one game.");
				}else if( deleted>0 )
				{
					showMessage(2,"Deleted "+deleted+" games.");
				}
				BowlingApp.alleyFile.removeId(alley.getRecordId());
			}
			finish(0);
		}
	}
}
