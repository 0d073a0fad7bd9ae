/*
 * Page shown after a game ends, letting the user go back, continue to the next game on a chosen
 * lane, change the roster, or finish or abort the event. While the series is still running it asks
 * for the next lane number and checks it before continuing; once the series is complete it offers
 * only back and finish. Buttons and menu items map to the same result codes passed to finish, so
 * the two handlers must stay in step.
 */
package app.bowling;

import static app.bowling.BowlingApp.session;

import app.ui.AppHost;
import app.ui.ButtonCell;
import app.ui.ChoiceList;
import app.ui.Component;
import app.ui.LayoutItem;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;
import app.ui.TextPanel;
import com.warilysoftware.frames.R;

public class GameCompleteDialog extends MenuPage
{
	private TextPanel scoreDisplay;
	private TextField laneNumberField;
	private ButtonCell backButton;
	private MenuEntry backMenuItem;
	private ButtonCell continueButton;
	private MenuEntry continueMenuItem;
	private ButtonCell changeRosterButton;
	private MenuEntry changeRosterMenuItem;
	private GameState settings;
	private LayoutItem rowLayout;
	private ChoiceList scoreRow;
	
	public GameCompleteDialog(GameState settings)
	{
		super("Game Complete", "Abort");
		this.settings = settings;
		// The change-roster choice exists only when the roster has more than one bowler; otherwise
		// its fields stay null and never match a clicked item.
		if (!settings.isSeriesComplete())
		{
			backButton = createButtonFromResource(R.string.back);
			continueButton = createButtonFromResource(R.string._continue);
			if (this.settings.getRoster().size() > 1)
				changeRosterButton = createButtonFromResource(R.string.change_roster);
			backMenuItem = addActionResource(R.string.back);
			continueMenuItem = addItemResource(R.string._continue);
			if (this.settings.getRoster().size() > 1)
				changeRosterMenuItem = addActionResource(R.string.change_roster);
		}
		else
		{
			setTitle("Event Complete");
			backButton = createButtonFromResource(R.string.back);
			continueButton = createButtonFromResource(R.string.finish);
			backMenuItem = addActionResource(R.string.back);
		}
		// The score list gets the available height minus the lane field's line (font height plus
		// 5) and the header row's height.
		int height = getAvailableHeight();
		if (!this.settings.isSeriesComplete())
		{
			laneNumberField = addNumberInput("Next lane number:", this.settings.getLaneCount());
			addSpacer();
			height -= AppHost.defaultFontHeight + 5;
		}
		scoreDisplay = addListItem(settings.getHeader());
		height -= scoreDisplay.getHeight();
        rowLayout = addLayout(2);
        rowLayout.setSize(getScreenWidth(), height);
        scoreRow = rowLayout.addChoiceListWithHeader(scoreDisplay, settings.getSummaries());
		if (laneNumberField != null)
		{
			// A next lane above 0 is preset in the field; otherwise the field keeps its default.
			int frameNumber = this.settings.getNextLane();
			if (frameNumber > 0)
				laneNumberField.setIntValue(frameNumber);
			laneNumberField.requestViewFocus();
		}
		show();
	}
	private boolean validateLane()
	{
		// With no lane field, as when the series is complete, there is nothing to check; a valid
		// lane is stored in settings before the caller finishes.
		if (laneNumberField == null)
			return true;
		int laneNumber = laneNumberField.getIntValue();
		if (laneNumber < 1 || laneNumber > this.settings.getLaneCount())
		{
            showMessage(3, "The specified lane number is not valid for this alley.");
			return false;
		}
		this.settings.setLaneNumber(laneNumber);
		return true;
	}
	@Override
	protected boolean onBackKey()
	{
		finish(1);
		return true;
	}
	@Override
	protected void onItemClicked(Component item)
	{
		int result;
		if (item == backButton)
			result = 1;
		else if (item == changeRosterButton)
		{
			if (!validateLane())
				return;
			result = 4;
		}
		else if (item == continueButton)
		{
			if (this.settings.isSeriesComplete())
				result = 5;
			else if (!validateLane())
				return;
			else
				result = 3;
		}
		else
			return;
		finish(result);
	}
	@Override
	protected int getDefaultResult()
	{
		// A finished series ends normally; otherwise aborting needs confirmation, which arrives in
		// onConfirmResult.
		if (settings.isSeriesComplete())
			return 5;
		showMessage(4, "Are you sure you want to abort the current event?");
		return -3;
	}
	@Override
	public boolean onItemChosen(MenuEntry item)
	{
		int result;
		if (item == backMenuItem)
			result = 1;
		else if (item == changeRosterMenuItem)
		{
			if (!validateLane())
				return true;
			result = 4;
		}
		else if (item == continueMenuItem)
		{
			if (this.settings.isSeriesComplete())
				result = 5;
			else if (!validateLane())
				return true;
			else
				result = 3;
		}
		else
			return true;
		finish(result);
		return true;
	}
	@Override
	protected void onPause()
	{
		AppHost.log("Saving current game state");
		// Saves the settings through the session each time the page pauses.
		session.save(settings);
	}
	@Override
	public void onConfirmResult(boolean confirmed)
	{
		if (confirmed)
			finish(2);
	}
}
