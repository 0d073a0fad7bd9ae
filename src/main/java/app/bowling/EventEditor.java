/*
 * Builds a form for one event record, loads an existing record into it or sets defaults for a new
 * one, and writes the fields back when the form is accepted through getDefaultResult.
 * BowlingApp.singlePlayerModeAtStart decides which bowler control appears: a single bowler
 * spinner, or a roster spinner that opens RosterEditor on the same GameRoster object. Side screens
 * for alleys, patterns and bowlers report back through onFormResult, which uses lastFocused to
 * pick the selector. The delete and discard prompts share one confirmation callback, and
 * deleteConfirmed tells them apart.
 */
package app.bowling;

/** Screen used to add or edit an event definition record. */
public class EventEditor extends app.ui.MenuPage
{
  /**
   * Created only in single-player mode; exactly one of this and rosterSelector exists, which
   * refreshRosterChoices relies on.
   */
  private app.ui.ChoiceSpinner bowlersSelector;
  private app.ui.ChoiceSpinner rosterSelector;

  private app.ui.ChoiceSpinner alleySelector;
  private app.ui.ChoiceSpinner patternSelector;
  private app.ui.ChoiceSpinner moveTypeField;
  /**
   * Null in single-player mode, where the event is always saved with game type 0.
   */
  private app.ui.ChoiceSpinner scoringTypeField;
  private app.ui.TextField gameCountField;
  private app.ui.TextField noteField;
  private app.ui.TextField nameField;
  private app.ui.MenuEntry deleteCommand;

  /**
   * Set just before a side screen opens, so onFormResult knows which selector to rebuild.
   */
  private app.ui.Component lastFocused;
  
  private EventRecord event;
  private GameRoster roster;
  /**
   * Tells a delete confirmation (true) from a discard confirmation (false) when onConfirmResult
   * runs.
   */
  private boolean deleteConfirmed;
  private app.ui.ButtonCell deleteButton;
  
  public static String[] noBowlersText = {"No bowlers specified"};
  
  public EventEditor(int editIndex)
  {
    super("Edit Event", "Save");
    setDoneButton("Save");
    createCancelButton();
    addCancelItem();

    nameField = addTextInput("Name", 30);
    nameField.setCapitalize(true);
    
    if (BowlingApp.singlePlayerModeAtStart) {
      bowlersSelector = addSpinnerWithHint(
        BowlingApp.typeName(2),
        BowlingApp.bowlerFile,
        true,
        "Select at game time");
    }
    else {
      rosterSelector = addSpinner(
        "Roster",
        null,
        false);
      rosterSelector.setWide();
    }

    // Spinner positions run one past record indexes: loading adds 1 and saving subtracts 1. A
    // record at index 2 shows at position 3, and position 0 maps to index -1.
    alleySelector = addSpinnerWithHint(
      BowlingApp.typeName(1),
      BowlingApp.alleyFile, true,
    "Select at game time");
    patternSelector = addSpinnerWithHint(
      BowlingApp.typeName(6),
      BowlingApp.patternFile, true,
      "Select at game time");
    moveTypeField = addSpinnerFromItems(
      "Move Type",
      EventRecord.pairModes,
      false);
    if (!BowlingApp.singlePlayerModeAtStart) {
      scoringTypeField = addSpinnerFromItems(
        "Scoring Type",
        EventRecord.gameTypes,
        false);
    }

    gameCountField = addNumberInput("Game Count", 255);

    noteField = addTextInput("Note", 60);

    event = (EventRecord) BowlingApp.eventFile.newRecord();
    // When getAt finds no stored record at editIndex, the screen treats it as creating a new
    // event.
    if (!BowlingApp.eventFile.getAt(editIndex, event)) {
      // new record
      setTitle("New Event");
      gameCountField.setIntValue(3);
      roster = new GameRoster();
    }
    else {
      // editing an existing record
      nameField.setText(event.getEventName());
      alleySelector.setSelectedIndex(
        BowlingApp.alleyFile.indexOfId(event.getAlleyId())+1);
      patternSelector.setSelectedIndex(
        BowlingApp.patternFile.indexOfId(event.getPatternId())+1);
      moveTypeField.setSelectedIndex(event.getPairMode());
      if (scoringTypeField != null) {
        scoringTypeField.setSelectedIndex(event.getGameType());
      }
      gameCountField.setIntValue(event.getGameCount());
      noteField.setText(event.getNotes());

      // The record's roster object is edited in place and copied back into the record when saving.
      roster = event.getRoster();

      if (BowlingApp.deleteAllowed) {
        deleteButton = createButton("Delete");
        deleteCommand = addItemLabel("Delete");
      }
    }

    // Runs after roster is set on both the new and edit paths, so the bowler control matches it.
    refreshRosterChoices();

    show();
  }
  
  private void confirmDelete()
  {
    deleteConfirmed = true;
    showMessage(4,
      "Are you sure you want to delete this event and all games that refer to it?");
  }
  private void refreshRosterChoices()
  {
    app.ui.ChoiceSpinner choice =
      (bowlersSelector == null)? rosterSelector : bowlersSelector;
    if (choice == bowlersSelector) {
      // Position 0 is chosen when the roster is empty; otherwise the first slot's bowler is
      // selected by id.
      if (roster == null || roster.size() == 0) {
        choice.setSelectedIndex(0);
      }
      else {
        bowlersSelector.selectId(roster.getBowlerId(0));
      }
    }
    else {
      String[] theList = null;
      if (roster != null) {
        theList = roster.getDisplayNames();
      }
      // A one-entry placeholder list is shown when the roster has no bowlers.
      if (theList == null || theList.length == 0) {
        rosterSelector.setItems(noBowlersText);
      }
      else {
        rosterSelector.setItems(theList);
        rosterSelector.setSelectedIndex(0);
      }
    }
  }

  @Override
  protected boolean onBackKey()
  {
    // With an empty name there is nothing to keep, so the screen closes with -2 without asking.
    // Otherwise a discard prompt is shown, and onConfirmResult closes the screen if it is
    // confirmed.
    if (nameField.isEmpty()) {
      finish(-2);
    }
    else {
      deleteConfirmed = false;
      showMessageResource(4,
        com.warilysoftware.frames.R.string.discard_confirmation);
    }
    return true;
  }

  @Override
  protected void onItemClicked(app.ui.Component item)
  {
    if (item == deleteButton) confirmDelete();
  }

  @Override
  protected int getDefaultResult()
  {
    int result = 0;
    String problem = null;
    String name = nameField.getText();
    if (name.length() == 0) {
      problem = "An event name is required.";
    }
    else if (BowlingApp.eventFile.isNameTaken(event, name)) {
      problem = "Duplicate event names are not allowed.";
    }
    else {
      // Match play is scoring type 1; a roster of more than two bowlers is refused here, but fewer
      // are accepted.
      if (gameCountField.getIntValue() < 1) problem =
        "Game count must be greater than zero.";
      else if (scoringTypeField != null &&
               scoringTypeField.getSelectedIndex() == 1 &&
               roster.size() > 2) {
        problem = "No more than two bowlers are allowed for a match play event.";
      }
    }
    // Only validation problems return -3; a failed store write shows a message but still returns
    // 0.
    if (problem == null) {
      event.setEventName(name);
      event.setAlleyId(BowlingApp.alleyFile.getIdAt(
        alleySelector.getSelectedIndex()-1));
      event.setPatternId(BowlingApp.patternFile.getIdAt(
        patternSelector.getSelectedIndex()-1));
      event.setPairMode(moveTypeField.getSelectedIndex());
      event.setGameCount(gameCountField.getIntValue());

      // RosterEditor can edit "roster" directly
      // will be copied into record below
      
      event.setNotes(noteField.getText());
      
      // Without a scoring type field, the event is saved as type 0 and the roster is rebuilt from
      // the single bowler spinner. Position 0 leaves the roster empty.
      if (scoringTypeField != null) {
        event.setGameType(scoringTypeField.getSelectedIndex());
      }
      else {
        event.setGameType(0);
        app.ui.ChoiceSpinner sourceList = bowlersSelector;
        roster.clear();
        if (sourceList.getSelectedIndex() > 0) {
          roster.addSlot(sourceList.getSelectedId());
        }
      }
      // Runs in both modes, after any single-player rebuild, so the record always gets the final
      // roster.
      event.copyRoster(roster);
      
      if (!event.saveIfChanged()) {
        showMessage(3, 
          "Event record store error");
      }
    }
    else {
      showMessage(3, problem);
      result = -3;
    }
    return result;
  }

  @Override
  protected boolean onItemOpened(app.ui.Component item)
  {
    if (item == rosterSelector) {
      lastFocused = rosterSelector;
      // scoringTypeField exists whenever rosterSelector does, because both are created only
      // outside single-player mode. Mode 0 lets RosterEditor accept an empty roster.
      new RosterEditor(roster,
                       scoringTypeField.getSelectedIndex(),
                       0);
      return true;
    }
    return false;
  }

  @Override
   protected boolean onEditListChosen(app.ui.Component item)
  {
    lastFocused = item;
    if (item == alleySelector) {
      new EditListScreen(BowlingApp.alleyFile);
    }
    else if (item == patternSelector) {
      new EditListScreen(BowlingApp.patternFile);
    }
    else if (item == rosterSelector) {
      onItemOpened(item);
    }
    else if (item == bowlersSelector) {
      new EditListScreen(BowlingApp.bowlerFile);
    }
    return true;
  }
  @Override
  public boolean onItemChosen(app.ui.MenuEntry command)
  {
    if (command == deleteCommand) confirmDelete();
    return true;
  }
  
  @Override
  protected boolean onFormResult(int resultCode)
  {
    // lastFocused is cleared before dispatch, so a later, unrelated form result does not rebuild a
    // selector.
    app.ui.Component editedItem = lastFocused;
    lastFocused = null;
    if (editedItem == alleySelector) {
      // resultCode + 1 applies the same one-position offset that the selectors use for record
      // indexes.
      alleySelector.rebuildItems(resultCode + 1);
    }
    else if (editedItem == patternSelector) {
      patternSelector.rebuildItems(resultCode + 1);
    }
    else if (editedItem == rosterSelector) {
      refreshRosterChoices();
    }
    else if (editedItem == bowlersSelector) {
      bowlersSelector.rebuildItems(resultCode + 1);
    }
    return true;
  }

  @Override
  public void onConfirmResult(boolean confirmed)
  {
    if (confirmed) {
      if (deleteConfirmed) {
        // Games that refer to the event are removed before the event record itself. The count
        // picks the wording: 1 gives "Deleted one game.", 3 gives "Deleted 3 games.", and 0 shows
        // nothing.
        int gamesRemoved = BowlerSeries.deleteGamesOf(event.getRecordId());
        String message = null;
        if (gamesRemoved == 1) {
          message = "Deleted one game.";
        }
        else if (gamesRemoved > 0) {
          message = "Deleted " + gamesRemoved + " games.";
        }
        if (message != null) {
          showMessage(2, message);
        }
        BowlingApp.eventFile.removeId(event.getRecordId());
      }
      // Reached for both a confirmed delete and a confirmed discard.
      finish(0);
    }
  }
}
