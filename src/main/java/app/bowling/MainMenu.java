/*
 * Builds the main form, where the user picks an event, alley, pattern, lane, date range, bowler
 * and ball, and from which play, scores, statistics, list editors, import/export and other screens
 * are opened. Each screen opened from here is identified by requestCode, which is set just before
 * the screen is opened and read by onFormResult when it closes. onFormResult then refreshes
 * whatever that screen could have changed and resets the code. collectGameSettings turns the
 * current picks into a reused GameFilter for scores and statistics. startEvent checks the picks,
 * builds a GameState, and goes either straight to GameScreen or through RosterEditor first.
 * selectedBowler, kept in step by the bowler and event handlers, decides what refreshBallPicker
 * lists.
 */
package app.bowling;

import com.warilysoftware.frames.R;

import app.ui.AppHost;
import app.ui.ButtonCell;
import app.ui.ChoiceSpinner;
import app.ui.Component;
import app.ui.DateField;
import app.ui.Database;
import app.ui.FileSource;
import app.ui.License;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextField;

public class MainMenu extends MenuPage
{
	/**
	 * Bowler whose balls the ball picker lists; it is null when no bowler is chosen.
	 */
	private BowlerSeries            selectedBowler;
    /**
     * Created on first use in collectGameSettings and then reused, with its filters cleared before
     * each refill and after every returning screen.
     */
    private GameFilter              gameSettings;
    /**
     * Makes the demo-limits message appear on the first resume only.
     */
    private boolean                 demoShown;
    /**
     * Game being set up or played, and null when there is none; case 8 of onFormResult clears it
     * when play ends.
     */
    private GameState               currentEvent;

    // configurable fields
    private ButtonCell              startItem;
    private ButtonCell              statisticsItem;
    private ButtonCell              scoresItem;
    private ButtonCell              clearItem;
    private ChoiceSpinner           eventPicker;
    private ChoiceSpinner           alleyPicker;
    private ChoiceSpinner           patternPicker;
    private ChoiceSpinner           bowlerPicker;
    private ChoiceSpinner           ballPicker;
    private TextField               lanePicker;
    private DateField               startDate;
    private DateField               endDate;

    private MenuEntry               optionsButton;
    private MenuEntry               exportButton;
    private MenuEntry               importButton;
    private MenuEntry               purchaseButton;
    private MenuEntry               aboutButton;
    private MenuEntry               startButton;
    private MenuEntry               statisticsButton;
    private MenuEntry               scoresButton;
    private MenuEntry               clearButton;
    private MenuEntry               registerButton;
    private MenuEntry               exportMessagesButton;

    /**
     * Identifies the screen most recently opened from this form. 7 is the roster editor, 8 play, 9
     * about, 10 and 11 export and import, 12 register and 13 options. List editors use their data
     * source's owner id.
     */
    private int						requestCode;

    public MainMenu(GameState game)
    {
        // Initialize menu page
        super("Frames", "Exit");

        currentEvent = game;

        // Main window pickers
        startItem = createButtonFromResource(R.string.start);
        statisticsItem = createButtonFromResource(R.string.statistics);
        scoresItem = createButtonFromResource(R.string.scores);
        clearItem = createButtonFromResource(R.string.clear);
        // Single-player mode puts the bowler and ball pickers beside the other choices without
        // headings. Otherwise they form a second headed group.
        if(BowlingApp.singlePlayerModeAtStart)
        {
            eventPicker = addSpinner(BowlingApp.typeName(4), BowlingApp.eventFile, true);
            alleyPicker = addSpinner(BowlingApp.typeName(1), BowlingApp.alleyFile, true);
            patternPicker = addSpinner(BowlingApp.typeName(6), BowlingApp.patternFile, true);
            bowlerPicker = addSpinner(BowlingApp.typeName(2), BowlingApp.bowlerFile, true);
            // The ball picker starts without a data source; refreshBallPicker fills it according
            // to selectedBowler.
            ballPicker = addSpinner(BowlingApp.typeName(3), null, false);
            lanePicker = addNumberInputRes(R.string.lane_number, 0xff);
            lanePicker.setCapitalize(true);
            startDate = addDateFieldRes(R.string.start_date);
            startDate.setValue(0);
            endDate = addDateFieldRes(R.string.end_date);
            // A zero date counts as unset, which lets onValueChanged copy the start date into it
            // later.
            endDate.setValue(0);
        }
        else
        {
            addHeadingRes(R.string.main_header1);
            eventPicker = addSpinner(BowlingApp.typeName(4), BowlingApp.eventFile, true);
            alleyPicker = addSpinner(BowlingApp.typeName(1), BowlingApp.alleyFile, true);
            patternPicker = addSpinner(BowlingApp.typeName(6), BowlingApp.patternFile, true);
            lanePicker = addNumberInputRes(R.string.lane_number, 0xff);
            startDate = addDateFieldRes(R.string.start_date);
            startDate.setValue(0);

            addHeadingRes(R.string.main_header2);
            endDate = addDateFieldRes(R.string.end_date);
            endDate.setValue(0);
            bowlerPicker = addSpinner(BowlingApp.typeName(2), BowlingApp.bowlerFile, true);
            ballPicker = addSpinner(BowlingApp.typeName(3), null, false);
        }

        // Settings menu items
        optionsButton = addActionResource(R.string.options);
        exportButton = addActionResource(R.string.export_data);
        importButton = addActionResource(R.string.import_data);
        // When licensed, purchaseButton stays null, so onItemChosen's purchase branch never
        // matches.
        if(!License.isLicensed())
            purchaseButton = addActionResource(R.string.purchase);
        aboutButton = addActionResource(R.string.about);

        // Redundant common scoring menu items
        startButton = addItemResource(R.string.start);
        statisticsButton = addActionResource(R.string.statistics);
        scoresButton = addActionResource(R.string.scores);
        clearButton = addActionResource(R.string.clear);

        // Register and log export items
        registerButton = addActionResource(R.string.register);
        exportMessagesButton = addActionResource(R.string.export_messages);

        // Get initial state of the ball list
        refreshBallPicker();

        // If there's not already an earlier game, just display form
        if(currentEvent == null)
            show();

        // Otherwise resume the given game
        else if(push())
        {
            // Setting 8 before opening the game makes onFormResult clear currentEvent and flush
            // data when the resumed game closes.
            requestCode = 8;
            new GameScreen(currentEvent);
        }
    }

    // Collect the filter selections into the game settings.
    // Returns false if the lane number is not valid for the alley.
    private boolean collectGameSettings()
    {
        // In every picker, index 0 is the empty choice, so a list index is the picker index minus
        // 1.
        int laneNum = lanePicker.getIntValue();

        // Build a game settings record from current configuration
        if(gameSettings == null)
            gameSettings = new GameFilter();
        else
            gameSettings.clearFilters();

        gameSettings.setBowler(BowlerSeries.forBowlerIndex(bowlerPicker.getSelectedIndex() - 1));
        gameSettings.setEventId(BowlingApp.eventFile.getIdAt(eventPicker.getSelectedIndex() - 1));
        gameSettings.setPatternId(BowlingApp.patternFile.getIdAt(patternPicker.getSelectedIndex() - 1));
        gameSettings.setAlleyId(BowlingApp.alleyFile.getIdAt(alleyPicker.getSelectedIndex() - 1));
        // A ball id is only looked up when the bowler resolves, because the ball list belongs to
        // that bowler.
        if(gameSettings.getBowler() != null)
        {
            gameSettings.setBallId(gameSettings.getBowler()
                    .getBallStore().getIdAt(ballPicker.getSelectedIndex() - 1));
        }
        gameSettings.setStartTime(startDate.getValue());
        gameSettings.setEndTime(endDate.getValue());

        gameSettings.setGameNumber(0);
        gameSettings.setLaneNumber(0);
        // The lane is checked only when an alley is chosen, and a lane of 0 or less leaves the
        // filter at 0. For example, with a 12-lane alley, lane 14 shows an error and returns
        // false, while lane 8 sets the filter to 8.
        if(alleyPicker.getSelectedIndex() != 0)
        {
            if(laneNum > 0)
            {
                Alley alley = (Alley)BowlingApp.alleyFile.newRecord();
                alley.moveToIndex(alleyPicker.getSelectedIndex() - 1);
                if(laneNum > alley.getLaneCount())
                {
                    showMessageResource(3, R.string.lane_not_valid);
                    return false;
                }
                else
                    gameSettings.setLaneNumber(laneNum);
            }
        }
        return true;
    }

    // Reset selectors, etc.
    private void resetSelections()
    {
        alleyPicker.setSelectedIndex(0);
        patternPicker.setSelectedIndex(0);
        eventPicker.setSelectedIndex(0);
        ballPicker.setSelectedIndex(0);
        lanePicker.setText(null);
        startDate.clearDate();
        endDate.clearDate();
        // In single-player mode, the bowler choice and its ball list survive a reset.
        if(BowlingApp.singlePlayerModeAtStart == false)
        {
            bowlerPicker.setSelectedIndex(0);
            selectedBowler = null;
            BowlerSeries.releaseAll();
            refreshBallPicker();
        }
    }

    // Open the scores window for the selected bowler
    private void openScores()
    {
        // Scores need a bowler, and they also stop here if collectGameSettings rejects the lane.
        if(bowlerPicker.getSelectedIndex() == 0)
            showMessageResource(3, R.string.must_select_bowler);
        else if(collectGameSettings())
        {
            new ScoresWindow(gameSettings);
        }
    }

    private void startEvent()
    {
        // Validate the selections and start a new event
        GameState game;
        // Stays 0 unless a check fails. Within the final else branch it can also be set for a bad
        // lane or a missing bowler.
        int resid = 0;

        // Input error checking
        if(eventPicker.getSelectedIndex() < 1)
            resid = R.string.must_select_event;
        else if(alleyPicker.getSelectedIndex() < 1)
            resid = R.string.must_select_alley;
        else if(patternPicker.getSelectedIndex() < 1)
            resid = R.string.must_select_pattern;
        else if((License.isLicensed() == false) && (BowlerSeries.countGames() >= 30))
            resid = R.string.demo_limit_reached;
        else if(lanePicker.isEmpty())
            resid = R.string.must_select_lane;
        else
        {
            // Allocate new game structure and populate with selections
            game = new GameState(eventPicker.getSelectedIndex() - 1);
            int laneNum = lanePicker.getIntValue();
            Alley alley = (Alley)BowlingApp.alleyFile.newRecord();
            alley.moveToIndex(alleyPicker.getSelectedIndex() - 1);

            // Populate subfields
            boolean success = false;
            // A lane that is entered but out of range is rejected here. For example, "0" on any
            // alley fails, and so does 9 on an 8-lane alley.
            if((laneNum < 1) || (laneNum > alley.getLaneCount()))
            {
                resid = R.string.lane_not_valid;
            }

            // In simple mode, rule set 0 needs a bowler
            else if(BowlingApp.singlePlayerModeAtStart && (game.getRuleSet() == 0))
            {
                if(bowlerPicker.getSelectedIndex() < 1)
                {
                    resid = R.string.must_select_bowler2;
                }
                else
                    success = true;
            }

            // Otherwise warn that the bowler selections will be ignored
            else
            {
                // Bowler and ball picks are not used when the roster editor follows, so the user
                // is told they will be ignored.
                if((bowlerPicker.getSelectedIndex() > 0) || (ballPicker.getSelectedIndex() > 0))
                    showMessageResourceFor(1, R.string.selections_ignored, 4000);
                success = true;
            }
            if(!success)
            {
                showMessageResource(3, resid);
                return;
            }

            // Store alley, pattern, lane and start time in the game
            game.selectAlleyAt(alleyPicker.getSelectedIndex() - 1);
            game.selectPatternAt(patternPicker.getSelectedIndex() - 1);
            game.setLaneNumber(laneNum);
            game.setStartTime(startDate.getValue());

            // In simple mode with rule set 0, start play right away
            if(BowlingApp.singlePlayerModeAtStart && (game.getRuleSet() == 0))
            {
                // The roster is rebuilt so it holds only the selected bowler.
                game.getRoster().clear();
                game.getRoster().addSlot(selectedBowler.getBowlerId());
                if(game.beginTurn())
                {
                    requestCode = 8;
                    currentEvent = game;
                    if(ballPicker.getSelectedIndex() > 0)
                        currentEvent.getCurrentFrame().setBallId(ballPicker.getSelectedId());
                    new GameScreen(currentEvent);
                }
                else
                    showMessageResource(3, R.string.event_start_failed);
            }
            else
            {
                // Edit the roster before play starts
                requestCode = 7;
                currentEvent = game;
                new RosterEditor(currentEvent.getRoster(),
                        currentEvent.getRuleSet(),
                        1);
            }
            return;
        }
        // Reached only when one of the early checks failed, since the final branch always returns.
        showMessageResource(3, resid);
    }

    private void openStatistics()
    {
        // Same checks as openScores, but the filter goes to the statistics window.
        if(bowlerPicker.getSelectedIndex() == 0)
            showMessageResource(3, R.string.must_select_bowler);
        else if(collectGameSettings())
            new StatisticsWindow(gameSettings);
    }

    private void updateTitle()
    {
        String title = AppHost.getString2(R.string.app_name);
        // Unlicensed copies get the demo label. updateTitle runs again after registering so the
        // title follows the license state.
        if(!License.isLicensed())
            title = title + " " + AppHost.getString2(R.string.demo_version);
        setTitle(title);
    }

    private void refreshBallPicker()
    {
        String[] items;

        // Set the ball list to the selected bowler's balls
        if(selectedBowler == null)
        {
            String selectABowler = AppHost.getString2(R.string.select_a_bowler);
            items = new String[] { selectABowler };
            ballPicker.setShowAddItem(false);
            ballPicker.setHint(null);
            ballPicker.setItems(items);
        }
        else
        {
            ballPicker.setShowAddItem(true);

            // show the selected bowler's balls
            ballPicker.setHint(ChoiceSpinner.noSelectionText);
            ballPicker.setDataSource(selectedBowler.getBallStore());
        }
    }

    /**
     * Handle a change of a form item's value.
     *
     * @param item -- current item
     * @return always false
     */
    @Override
    protected boolean onValueChanged(Component item)
    {
        // When the start date is set, set the end date for convenience
        if((item == startDate) && (startDate.getDate() > 0) && (endDate.getDate() == 0))
            endDate.setDate(startDate.getDate());
        return false;
    }

    /**
     * Handle a button click or spinner selection.
     *
     * @param item -- current item
     */
    @Override
    protected void onItemClicked(Component item)
    {
        // No data to collect, easy branches
        if(item == startItem)
            startEvent();
        else if(item == statisticsItem)
            openStatistics();
        else if(item == scoresItem)
            openScores();
        else if(item == clearItem)
            resetSelections();

            // if selected, specify current bowler
        else if(item == bowlerPicker)
        {
            // If the bowler cannot be resolved or its file is not open, an error is shown and the
            // picker goes back to the empty choice. The ball list is refreshed in every case.
            if(bowlerPicker.getSelectedIndex() == 0)
                selectedBowler = null;
            else
            {
                selectedBowler = BowlerSeries.forBowlerIndex(bowlerPicker.getSelectedIndex() - 1);
                if((selectedBowler == null) || (selectedBowler.isOpen() == false))
                {
                    showMessageResource(3, R.string.bowler_file_open_error);
                    bowlerPicker.setSelectedIndex(0);
                }
            }
            refreshBallPicker();
        }

        // Clear the lane if it is out of range for the alley
        else if(item == alleyPicker)
        {
            Alley alley = (Alley)BowlingApp.alleyFile.newRecord();
            // The lane is cleared only when it exceeds the lane count of the alley now chosen.
            if(alley.moveToIndex(alleyPicker.getSelectedIndex() - 1))
            {
                if(lanePicker.getIntValue() > alley.getLaneCount())
                    lanePicker.setText(null);
                return;
            }
        }

        // Preselect alley, pattern and bowler from the event
        else if((item == eventPicker) && (eventPicker.getSelectedIndex() > 0))
        {
            int index;
            EventRecord event = (EventRecord)BowlingApp.eventFile.newRecord();
            if(!event.moveToIndex(eventPicker.getSelectedIndex() - 1))
                return;

            // Possible alley selection
            index = BowlingApp.alleyFile.indexOfId(event.getAlleyId());
            if(index >= 0)
                alleyPicker.setSelectedIndex(index + 1);

            // Possible pattern selection
            index = BowlingApp.patternFile.indexOfId(event.getPatternId());
            if(index >= 0)
                patternPicker.setSelectedIndex(index + 1);

            // Possible event bowler selection
            if(BowlingApp.singlePlayerModeAtStart)
            {
                index = BowlingApp.bowlerFile.indexOfId(event.getBowlerAt(0));
                // Returning here also skips refreshing the ball list.
                if(index < 0)
                    return;
                bowlerPicker.setSelectedIndex(index + 1);
                selectedBowler = BowlerSeries.forBowlerIndex(index);
                if(selectedBowler == null)
                {
                    showMessageResource(3, R.string.bowler_file_open_error);
                    bowlerPicker.setSelectedIndex(0);
                }
            }
            else
            {
                selectedBowler = null;
                bowlerPicker.setSelectedIndex(0);
            }
            refreshBallPicker();
        }
    }

    /**
     *  choosing a picker's "Edit list..." entry opens the editor for its list
     */
    @Override
    protected boolean onEditListChosen(Component item)
    {
        if(item instanceof ChoiceSpinner)
        {
            ChoiceSpinner picker = (ChoiceSpinner)item;
            // The owner id becomes the request code, so onFormResult knows which list to flush and
            // which picker to reload.
            requestCode = picker.getDataSource().getOwnerId();
            new EditListScreen(picker.getDataSource());
            return true;
        }
        return false;
    }

    /**
     *  export or import file selected from the file picker
     */
    @Override
    protected void onFilePicked(int requestCode, FileSource file)
    {
        // A null file does nothing.
        if(file != null)
        {
            // The parameter shadows the field. Codes 10 and 11 are stored so that onFormResult, on
            // case 11, reloads every picker after an import.
            if((requestCode == 10) || (requestCode == 11))
            {
                this.requestCode = requestCode;
                // The first argument is true only for import.
                new XmlExportWindow(requestCode == 11, file);
            }
            else if(requestCode == 14)
            {
                AppHost.appendLog(file);
                showMessage(2, "Debug messages saved to " + file);
            }
        }
    }

    @Override
    public boolean onItemChosen(MenuEntry item)
    {
        int outputFlag;
        String infile;

        if(item == statisticsButton)
            openStatistics();
        else if(item == scoresButton)
            openScores();
        else if(item == startButton)
            startEvent();
        else if(item == clearButton)
            resetSelections();
        else if(item == purchaseButton)
            AppHost.openPlayStore();
        else if(item == registerButton)
        {
            requestCode = 12;
            new RegisterScreen();
        }
        else if(item == optionsButton)
        {
            requestCode = 13;
            new OptionsDialog(true);
        }
        else if(item == aboutButton)
        {
            requestCode = 9;
            new SplashScreen(false);
        }
        else if((item == exportMessagesButton) || (item == exportButton))
        {
            // Both exports go through the same file picker and differ only in request code and
            // suggested file. Import uses code 11 with false as the second argument.
            if(item == exportMessagesButton)
            {
                outputFlag = 14;
                infile = BowlingApp.messagesFile;
            }
            else
            {
                outputFlag = 10;
                infile = BowlingApp.framesDataFile;
            }
            AppHost.pickFile(outputFlag, true, infile);
        }
        else if(item == importButton)
        {
            AppHost.pickFile(11, false, BowlingApp.framesDataFile);
        }
        // Always reports the item as handled.
        return true;
    }

    /**
     *  Called when a screen opened from this menu closes; the request
     *  code tells which one it was.
     */
    @Override
    protected boolean onFormResult(int resultCode)
    {
        // The request code is reset to 0 after every return, except when play starts from the
        // roster, where 8 routes the game's close back here.
        int nextCode = 0;
        switch(requestCode)
        {
            // alley list edited
            case 1:
                BowlingApp.alleyFile.flush();
                alleyPicker.refreshFromSource();
                break;

            // bowler list edited
            case 2:
                BowlingApp.bowlerFile.flush();
                bowlerPicker.refreshFromSource();
                bowlerPicker.setSelectedIndex(0);
                selectedBowler = null;
                refreshBallPicker();
                break;

            // ball list of the selected bowler edited
            case 3:
                // Relies on selectedBowler, because the ball picker has a data source only while a
                // bowler is selected.
                selectedBowler.getBallStore().flush();
                ballPicker.refreshFromSource();
                break;

            case 4:
            case 11:
                // Event edits and imports flush every database and reload all the pickers,
                // including the ball list.
                Database.flushAll();
                eventPicker.refreshFromSource();
                alleyPicker.refreshFromSource();
                patternPicker.refreshFromSource();
                bowlerPicker.refreshFromSource();
                refreshBallPicker();
                break;

            // pattern list edited
            case 6:
                BowlingApp.patternFile.flush();
                patternPicker.refreshFromSource();
                break;

            // roster editor closed -- start play or drop the event
            case 7:
                // A result code of -2 drops the event. Otherwise play starts only if every roster
                // slot is valid and the first turn begins; on either error, currentEvent stays
                // set.
                if(resultCode == -2)
                    currentEvent = null;
                else if(!currentEvent.getRoster().allSlotsValid())
                {
                    showMessageResource(3, R.string.bowler_file_open_error);
                }
                else if(!currentEvent.beginTurn())
                {
                    showMessageResource(3, R.string.event_start_failed);
                }
                else
                {
                    nextCode = 8;
                    new GameScreen(currentEvent);
                }
                break;

            // game play closed
            case 8:
                currentEvent = null;
                Database.flushAll();
                break;

            case 12:
                updateTitle();
                break;

            default:
                break;
        }

        requestCode = nextCode;
        // Filters are cleared after any returning screen, so stale selections do not carry over
        // into the next scores or statistics query.
        if(gameSettings != null)
            gameSettings.clearFilters();
        return true;
    }

    @Override
    protected void onResume()
    {
        // Any error while resuming is logged instead of being thrown.
        try
        {
            updateTitle();
            if(!demoShown && !License.isLicensed())
                showMessageResourceFor(2, R.string.demo_limits, 5000);
            // Set even when licensed, so the check is made only once.
            demoShown = true;
        }
        catch(Exception ex)
        { AppHost.logError("TMainForm.onShow", ex); }
    }
}
