/*
 * Shows statistics for the bowler in a shared GameFilter as summary lines under a game-number
 * spinner, with buttons and menu items that open graph, spare and option screens. StatsCalculator
 * loads through the filter, so picking a game number updates the filter and reloads. Returning
 * from a child form also reloads, and closing resets the filter to all games.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.ButtonCell;
import app.ui.ChoiceList;
import app.ui.ChoiceSpinner;
import app.ui.Component;
import app.ui.LayoutItem;
import app.ui.MenuEntry;
import app.ui.MenuPage;
import app.ui.TextPanel;

public class StatisticsWindow extends MenuPage {
    private GameFilter filter;
    private StatsCalculator stats;
    private ChoiceList row;
    private MenuEntry graphButton;
    private MenuEntry spareButton;
    private MenuEntry optionsButton;
    private ButtonCell graphTab;
    private ButtonCell sparesTab;
    private ChoiceSpinner gameNumberBox;
    private LayoutItem panel;
    private TextPanel gameNumberLabel;
    
    public StatisticsWindow(GameFilter fGameFilter) {
        super(new StringBuffer().append("Statistics - ").append(fGameFilter.getBowlerName()).toString(), "Done");
        filter = fGameFilter;
        stats = new StatsCalculator(filter);
        createDoneButton();
        graphTab = createButton("Graph");
        sparesTab = createButton("Spares");
        graphButton = addItemLabel("Graph");
        spareButton = addItemLabel("Spare details");
        optionsButton = addItemLabel("Options");
        // The list gets the height left after the spinner and the header row.
        int listH = getAvailableHeight();
        gameNumberBox = addSpinnerFromItems("Game Number", null, false);
        gameNumberBox.markCompact();
        listH -= AppHost.comboBoxHeight;
        gameNumberLabel = addListItem(StatsCalculator.getStatHeader());
        listH -= gameNumberLabel.getHeight();
        panel = addLayout(2);
        panel.setSize(getScreenWidth(), listH);
        row = panel.addChoiceListWithHeader(gameNumberLabel);
        // Game number 0 means all games and is set before the first load.
        filter.setGameNumber(0);
        refreshStatistics();
        // Filled after loading because the highest game number comes from the loaded statistics.
        populateGameNumbers();
        show();
    }
    
    private void refreshStatistics() {
        // getSeriesSummary can leave matchAllRolls set, so it is cleared here so that the ball
        // filter applies to single games.
        filter.setMatchAllRolls(false);
        stats.load();
        row.setItems(stats.getSummaryLines());
    }
    
    private void populateGameNumbers() {
        // Index 0 is All games and index n is Game n, so the spinner index equals the filter's
        // game number.
        String[] entries = new String[stats.getHighGameNumber() + 1];
        entries[0] = "All games";
        for (int i = 1; i <= stats.getHighGameNumber(); i++) {
            entries[i] = new StringBuffer().append("Game ").append(i).toString();
        }
        gameNumberBox.setItems(entries);
    }
    
    @Override
    protected void onItemClicked(Component component) {
        if (component == graphTab) {
            new GraphForm(filter);
        } else if (component == sparesTab) {
            new SpareLeavesScreen(stats);
        } else if (component == gameNumberBox) {
            if (filter.getGameNumber() != gameNumberBox.getSelectedIndex()) {
                filter.setGameNumber(gameNumberBox.getSelectedIndex());
                refreshStatistics();
            }
        }
    }
    
    @Override
    protected int getDefaultResult() {
        // Resets the shared filter to all games when the window closes.
        filter.setGameNumber(0);
        return 0;
    }
    
    @Override
    public boolean onItemChosen(MenuEntry item) {
        if (item == graphButton) {
            new GraphForm(filter);
        } else if (item == spareButton) {
            new SpareLeavesScreen(stats);
        } else if (item == optionsButton) {
            new OptionsDialog(false);
        }
        return true;
    }
    
    @Override
    protected boolean onFormResult(int resultCode) {
        // Reloads whenever a child form returns a result.
        refreshStatistics();
        return true;
    }
}
