/*
 * Lists games drawn by ScoreSheetPanel rows in one of two modes fixed by the constructor. Given a
 * roster, it shows one current game per bowler, and choosing a row finishes the form with that
 * row's index. Given a series filter, it shows every matching game plus Statistics and Delete
 * actions, and choosing a row opens a GameScreen. A null roster marks series mode throughout.
 * pendingAction records which child form was opened so onFormResult can react when it returns.
 */
package app.bowling;

import app.ui.ButtonCell;
import app.ui.ChoiceList;
import app.ui.Component;
import app.ui.MenuEntry;
import app.ui.MenuPage;

/**
 * Form listing games, either the current games of a roster or the games
 * of a series.
 */
public class GamesWindow extends MenuPage {

  /** Action started from this form: 1 statistics, 2 game editor. */
  private int pendingAction;
  private ChoiceList gameList;
  private ScoreSheetPanel scoreSheet;
  private ButtonCell statisticsMenu;
  private ButtonCell deleteMenu;
  private MenuEntry statisticsItem;
  private MenuEntry deleteItem;
  /**
   * Exactly one of roster and series is set, depending on which constructor ran.
   */
  private GameRoster roster;
  private GameFilter series;
  
  public GamesWindow(GameRoster roster) {
    
    super("Current Games", "Select");
    createDoneButton();

    this.roster = roster;

    gameList = addChoiceList();    
    gameList.setBold(true);
    gameList.setSansSerif();
    scoreSheet = new ScoreSheetPanel();
    
    loadRosterGames();
    show();
  }

  public GamesWindow(GameFilter series) {
    
    super("Games - " + series.getBowlerName(), "Done");
    createDoneButton();
    
    statisticsMenu = createButton("Statistics");
    deleteMenu = createButton("Delete");

    statisticsItem = addItemLabel("Statistics");
    deleteItem = addItemLabel("Delete");

    this.series = series;

    gameList = addChoiceList();    
    gameList.setBold(false);
    gameList.setSansSerif();
    scoreSheet = new ScoreSheetPanel();
    
    loadSeriesGames();
    show();
  }
  
  private void loadSeriesGames() {
    Game games[] = new Game[series.getCount()];
    Game record = series.newGame();
    // The filter is reset before iterating, so next starts from its first match.
    series.reset();
    
    int ngames = 0;
    // A fresh Game is created after each stored one so the array entries are separate objects. The
    // last one created stays unused.
    while (series.next(record)) {
      games[ngames++] = record;
      record = series.newGame();
    }
    gameList.setSource(scoreSheet, games);
  }
  
  private void loadRosterGames() {
    int nbowlers = roster.size();
    Game games[] = new Game[nbowlers];
    for (int ix = 0; ix < nbowlers; ++ix) {
      BowlerSeries bowler = roster.getGame(ix);
      games[ix] = bowler.getScoreRecord();
      // The bowler name becomes the row title that list rows paint in place of the game and event
      // name.
      games[ix].setLabel(bowler.getBowlerName());
    }
    gameList.setSource(scoreSheet, games);
  }

  private void deleteAllGames() {
    int deleted = series.removeMatches();
    // The list is emptied because the games it showed were just removed.
    gameList.setSource(null, null);
    if (deleted == 0) {
      showMessage(3, "No games were deleted.");
    } else if (deleted == 1) {
      showMessage(2, "Deleted one game.");
    } else {
      showMessage(2, "Deleted " + deleted + " games.");
    }
  }
  
  @Override
  public boolean onItemChosen(MenuEntry item) {
    if (item == statisticsItem) {
      pendingAction = 1;
      new StatisticsWindow(series);
    } else if (item == deleteItem) {
      // Type 4 asks for confirmation, and the deletion happens in onConfirmResult.
      showMessage(4, "Are you sure you want to delete " +
          "all of the games in this series?");
    }
    return true;
  }

  @Override
  protected void onItemClicked( Component item) {
    if (item == statisticsMenu) {      
      onItemChosen(statisticsItem);      
    } else if (item == deleteMenu) {
      onItemChosen(deleteItem);
    } else if (item == gameList) { 
      if (roster == null) {
        // Deletion stays disabled while the game screen is open and is allowed again in
        // onFormResult.
        BowlingApp.deleteAllowed = false;
        pendingAction = 2;
        Game record = (Game) gameList.getSelectedItem();
        new GameScreen(series.getBowler(), record);
      } else {
        finish(gameList.getSelected());
      }
    }
  }
  
  @Override
  protected int getDefaultResult() {
    // Series mode returns 0. Roster mode requires a selection, otherwise it shows a message and
    // returns -3.
    if (roster == null) return 0;
    if (gameList.getSelected() < 0) {
      showMessage(3, "You have not selected a bowler.");
      return -3;
    }
    return gameList.getSelected();
  }
  
  @Override
  protected boolean onFormResult(int resultCode) {
    if (pendingAction == 2) {
      BowlingApp.deleteAllowed = true;
      // A result of 3 from the game screen reloads the series with all rolls matched.
      if (resultCode == 3) {
        series.setMatchAllRolls(true);
        loadSeriesGames();
      }
    }
    return true;
  }
  
  @Override
  public void onConfirmResult(boolean confirmed) {
    if (confirmed) {
      deleteAllGames();
      finish(0);
    }
  }  
}
