/*
 * Edits a GameRoster passed in by the caller, changing it in place as bowlers are added from the
 * spinner, removed by tapping them in the list, or cleared. The mode chooses the title and primary
 * button label: 1 for setting the roster before scoring, 2 for changing it, and 0 (as EventEditor
 * uses) keeps the defaults. Before the screen may close, getDefaultResult checks the roster
 * against the mode, the scoring type and the licence.
 */
package app.bowling;

import app.ui.License;

/**
 * Screen used to modify a {@link GameRoster}.
 * This is visited after event setup and occasionally used to revisit
 * the roster during scoring.
 */
public class RosterEditor extends app.ui.MenuPage
{
  private GameRoster roster;
  
  private app.ui.ChoiceSpinner bowlerField;
  private app.ui.ChoiceList bowlerList;

  private app.ui.ButtonCell clearButton;
  private app.ui.MenuEntry clearAllButton;

  /**
   * 0 allows an empty roster; 1 and 2 require at least one bowler.
   */
  private int mode;
  private int gameType;
  public RosterEditor(GameRoster liveObject, int gameType, int mode)
  {
    super("Edit Roster", "Save");
    this.mode = mode;
    this.gameType = gameType;
    switch (mode) {
      case 1:
        setTitle("Set Event Roster");
        getPrimaryItem().setLabel("Start");
        break;
      case 2:
        setTitle("Change Event Roster");
        getPrimaryItem().setLabel("Continue");
        break;
    }
    // Copies the primary item's label, which the switch may have changed.
    setDoneButton(getPrimaryItem().getLabel());
    clearButton = createButton("Clear");

    roster = liveObject;

    bowlerField = addSpinnerWithHint("Bowlers:",
                                     BowlingApp.bowlerFile,
                                     true,
                                     "Add bowlers from here");
    bowlerList = addChoiceListFromArray(roster.getDisplayNames());
    bowlerList.setSelectOnClick(true);
    
    clearAllButton = addItemLabel("Clear");
    addCancelItem();
    createCancelButton();

    show();
  }

  private void refreshRoster()
  {
    // The selected position is reapplied after the names reload, so after a removal the cursor
    // stays at the same index.
    int index = bowlerList.getSelected();
    bowlerList.setItems(roster.getDisplayNames());
    bowlerList.setSelected(index);
  }

  @Override
  protected void onItemClicked(app.ui.Component item)
  {
    if (item == clearButton) {
      onItemChosen(clearAllButton);
    }
    else if (item == bowlerList) {
      // Tapping a bowler removes that slot; later slots shift down to keep the roster packed.
      int index = bowlerList.getSelected();
      if (index < 0) return;
      roster.removeSlot(index);
      refreshRoster();
    }
    else if (item ==  bowlerField) {
      BowlerRecord curr = (BowlerRecord)
        BowlingApp.bowlerFile.newRecord();
      // Spinner position minus one gives the record index. addSlot ignores a bowler already
      // present and does nothing when all 16 slots are taken. Resetting to position 0 readies the
      // spinner for the next pick.
      BowlingApp.bowlerFile.getAt(
        bowlerField.getSelectedIndex()-1, curr);
      roster.addSlot(curr.getRecordId());
      bowlerField.setSelectedIndex(0);
      refreshRoster();
    }
  }

  /**
   * Validates the roster before the screen is dismissed.
   */
  @Override
  protected int getDefaultResult()
  {
    String message = null;
    if (mode != 0 && roster.size() == 0) {
      message = "You must put at least one bowler on the event roster."; 
    }
    else if (gameType == 1 &&
             roster.size() != 2) {
      message = "Match play scoring requires exactly two bowlers.";
    }
    else if (!License.isLicensed() &&
              roster.size() > 2) {
      message = "The demo version can only score up to two bowlers at a time.";
    }
    else {
      // Reached only when every count rule passes; on an unlicensed copy, it rejects any bowler
      // with six or more stored games.
      BowlerSeries overLimit = roster.findGameOverLimit();
      if (overLimit == null) {
        return 0;
      }
      message = "Bowler \"" + overLimit.getBowlerName() + 
        "\" has exceeded the demo version game count.";
    }
    showMessage(3, message);
    // Every validation failure shows its message and returns -3.
    return -3;
  }

  @Override
   protected boolean onEditListChosen(app.ui.Component item)
  {
    if (item instanceof app.ui.ChoiceSpinner) {
      new EditListScreen(BowlingApp.bowlerFile);
    }
    return true;
  }
  @Override
  public boolean onItemChosen(app.ui.MenuEntry command)
  {
    if (command == clearAllButton) {
      roster.clear();
      refreshRoster();
    }
    return true;
  }
  
  @Override
  protected boolean onFormResult(int resultCode)
  {
    // The bowler list may have changed in the edit-list screen, so the spinner reloads from its
    // source.
    bowlerField.refreshFromSource();
    bowlerField.setSelectedIndex(0);
    return true;
  }
}
