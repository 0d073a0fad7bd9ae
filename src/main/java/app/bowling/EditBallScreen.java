/*
 * Form for adding or editing one ball of a bowler. The constructor builds the fields and tries to
 * load the ball by ID; if that fails, the blank record is kept and the screen is titled as new.
 * Saving goes through getDefaultResult, which checks the name before writing the fields back.
 * Delete and back-key discard share one confirmation dialog, so deleteRequested tells
 * onConfirmResult whether a yes means delete or discard.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.ButtonCell;
import app.ui.ChoiceSpinner;
import app.ui.Component;
import app.ui.DateField;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;
import com.warilysoftware.frames.R;

public class EditBallScreen extends MenuPage
{	// Ball editing screen
	private ChoiceSpinner surfaceField;
	private TextField noteField;
	private TextField nameField;
	private DateField datePurchasedField;
	private ButtonCell deleteButton;
	private BallRecord ball;
	private BowlerSeries owner;
	private boolean deleteRequested;
	private MenuEntry deleteItem;

	public EditBallScreen(BowlerSeries rootTable, int ballId)
	{
		super("Edit Ball", "Save");
		owner = rootTable;
		setDoneButton("Save");
		createCancelButton();
		addCancelItem();
		nameField = addTextInput("Name", 30);
		nameField.setCapitalize(true);
		addDividerLine().setSize(getScreenWidth(), AppHost.defaultFontHeight);
		surfaceField = addSpinnerFromItems("Surface", BallRecord.COVERSTOCK_NAMES, false);
		datePurchasedField = addDateField("Date Purchased");
		addDividerLine().setSize(getScreenWidth(), AppHost.defaultFontHeight);
		noteField = addTextInput("Note", 60);
		ball = (BallRecord) rootTable.getBallStore().newRecord();
		// Delete entries exist only for a ball that loaded and only when BowlingApp.deleteAllowed
		// is set; for a new ball deleteButton stays null.
		if (!rootTable.getBallStore().getAt(ballId, ball))
			setTitle("New Ball");
		else
		{
			nameField.setText(ball.getBallName());
			surfaceField.setSelectedIndex(ball.getCoverstock());
			datePurchasedField.setValue(ball.getDateAdded());
			noteField.setText(ball.getNotes());
			if (BowlingApp.deleteAllowed)
			{
				deleteButton = createButton("Delete");
				deleteItem = addItemLabel("Delete");
			}	// if
		}	// else
		show();
	}	// constructor

	private void requestDelete()
	{
		deleteRequested = true;
		showMessage(4, "Are you sure you want to delete this ball and" +
				" all games that refer to it?");
	}	// requestDelete

	@Override
	protected boolean onBackKey()
	{
		// Clearing the flag makes a yes to the discard prompt close the screen without deleting;
		// an empty name closes at once with -2.
		deleteRequested = false;
		if (nameField.isEmpty())
			finish(-2);
		else showMessageResource(4, R.string.discard_confirmation);
		return true;
	}	// onBackKey

	@Override
	protected void onItemClicked(Component cell)
	{
		if (cell == deleteButton)
			requestDelete();
	}	// onItemClicked

	@Override protected int getDefaultResult()
	{
		int result = 0;
		String message = "";
		String ballName = nameField.getText();

		if (ballName.length() == 0)
			message = "A ball name is required";
		else
		{
			if (owner.getBallStore().hasDuplicateName(ball, ballName))
				message = "Duplicate ball names are not allowed";
		}	// else
		// Any message means validation failed: it is shown, -3 is returned, and no field is
		// written to the record.
		if (message.length() > 0)
		{
			result = -3;
			showMessage(3, message);
		}	// if
		else
		{	// Valid Ball, Store It
			ball.setBallName(ballName);
			ball.setCoverstock(surfaceField.getSelectedIndex());
			ball.setDateAdded(datePurchasedField.getValue());
			ball.setNotes(noteField.getText());
			// A failed saveIfChanged is reported, yet the result stays 0.
			if (!ball.saveIfChanged())
				showMessage(3, "Ball record store error");
		}	// else
		return result;
	}	// getDefaultResult

	//----------------------------------
	// MenuPage method overrides
	//----------------------------------

	@Override
	public boolean onItemChosen(MenuEntry cell)
	{
		if (cell == deleteItem)
			requestDelete();
		return true;
	}	// onItemChosen

	@Override
	public void onConfirmResult(boolean confirmed)
	{
		if (confirmed)
		{
			if (deleteRequested)
			{
				// Games that refer to the ball are removed before the ball record itself; the
				// count picks the wording, e.g. 3 gives "Deleted 3 games."
				int count = owner.deleteGames(ball.getRecordId());
				String messageText = "";

				if (count == 1)
					messageText = "Deleted one game.";
				else if (count > 0)
					messageText = "Deleted " + count + " games.";
				// No feedback if 0 games were deleted
				if (messageText.length() > 0)
					showMessage(2, messageText);
				owner.getBallStore().removeId(ball.getRecordId());
			}	// if

			finish(0);
		}	// if
	}	// onConfirmResult

}	// EditBallScreen class

// end of source file
