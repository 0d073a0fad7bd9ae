/*
 * Lists one summary row per game series of a bowler and lets the user open a series, view
 * statistics, change options or delete the games shown. Opening a row narrows the shared filter to
 * that series' exact time before handing it to GamesWindow. When that window returns, onFormResult
 * resets the time to 0 and reloads the summary. pendingAction tells onFormResult which child form
 * returned.
 */
package app.bowling;

import app.ui.ButtonCell;
import app.ui.ChoiceList;
import app.ui.Component;
import app.ui.LayoutItem;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextPanel;

/**
 * Form listing the game series of a bowler, with options to view
 * statistics, open a series or delete the games shown.
 */
public class ScoresWindow extends MenuPage {

  private GameFilter series;
  private ButtonCell statsMenu;
  private ButtonCell deleteMenu;
  private MenuEntry optionsItem;
  private MenuEntry statisticsItem;
  private MenuEntry deleteGamesItem;
  private TextPanel scoreList;
  private LayoutItem table;
  private ChoiceList eventList;
  /** Action started from this form: 1 statistics, 2 series games, 3 options. */
  private int pendingAction;
  private boolean savedSetting;
  
  public ScoresWindow( GameFilter series) {
    
    super("Scores - " + series.getBowlerName(), "Done");
    this.series = series;
    
    createDoneButton();
    
    statsMenu = createButton("Statistics");
    deleteMenu = createButton("Delete");

    optionsItem = addItemLabel("Options");
    statisticsItem = addItemLabel("Statistics");
    deleteGamesItem = addItemLabel("Delete games");
    
    scoreList = addListItem("Date^Score^Games");
    table = addLayout(2);
    // The table fills the height left below the header row.
    table.setSize(getScreenWidth(), getAvailableHeight() - scoreList.getHeight());
      
    eventList = table.addChoiceListWithHeader(scoreList);
    eventList.setSelectOnClick(true);    
    eventList.setItems(series.getSeriesSummary());
    
    show();
  }
      
  @Override
  public boolean onItemChosen(MenuEntry item) {
    if (item == optionsItem) {
      pendingAction = 3;
      // The setting is saved so that, after the options dialog, the list is rebuilt only if the
      // sort order changed.
      savedSetting = BowlingApp.newestSeriesFirst;
      new OptionsDialog(false);
    } else if (item == statisticsItem) {
      pendingAction = 1;
      new StatisticsWindow(series);
    } else if (item == deleteGamesItem) {
      showMessage(4, "All games from all series displayed on this screen will be deleted. Are you sure?");
    }    
    return true;
  }

  @Override
  protected void onItemClicked( Component item) {
    if (item == statsMenu) {      
      onItemChosen(statisticsItem);      
    } else if (item == deleteMenu) {
      onItemChosen(deleteGamesItem);
    } else if (item == eventList) { 
      pendingAction = 2;
      // The selected row index is turned into its series key, which limits the filter to that
      // single series.
      series.setExactTime(series.getSeriesKey(eventList.getSelected()));
      new GamesWindow(series);
    }
  }
  
  @Override
  protected boolean onFormResult(int resultCode) {
    switch (pendingAction) {
      case 2:
        // Clearing the exact time widens the filter back to every series before the summary is
        // rebuilt.
        series.setExactTime(0L);
        eventList.setItems(series.getSeriesSummary());        
        break;
      case 3:
        if (BowlingApp.newestSeriesFirst != savedSetting) {
          eventList.setItems(series.getSeriesSummary());
        }
        break;
    }      
    return true;
  }
  
  @Override
  public void onConfirmResult(boolean confirmed) {
    if (confirmed) {
      int deleted = series.removeMatches();
      // When nothing was deleted the summary is refreshed; otherwise the list is cleared.
      eventList.setItems(deleted == 0 ? series.getSeriesSummary() : null);
      if (deleted == 0) {
        showMessage(3, "No games could be deleted.");
      } else if (deleted == 1) {
        showMessage(2, "Deleted one game.");
      } else {
        showMessage(2, "Deleted " + deleted + " games.");
      }
    }
  }  
}
