package app.bowling;

import app.ui.ChoiceList;
import app.ui.LayoutItem;
import app.ui.MenuPage;
import app.ui.TextPanel;

/**
 * Dialog that lists the pins left standing for spares, with a header
 * panel above the list.
 */
public class SpareLeavesScreen extends MenuPage {
    /** Statistics whose pin breakdown is listed. */
    private StatsCalculator session;
    /** Row that holds the list. */
    private LayoutItem page;
    /** List that shows the pin breakdown. */
    private ChoiceList listView;
    /** Panel with the header of the list. */
    private TextPanel bowlerList;

    /**
     * Initializes the screen with a title that includes the name
     * of the statistics source and a Done button.
     */
    public SpareLeavesScreen(StatsCalculator calc) {
        super("Spare Leaves", "Done");
        this.session = calc;
        // session and its source must not be null. This title replaces the one passed to super.
        setTitle("Spare Leaves - " + session.getSource().getBowlerName());
        bowlerList = addListItem(StatsCalculator.getPinHeader());
        page = addLayout(2);
        // The list row takes the height left after the header panel, so the header and list fill
        // the screen together.
        page.setSize(getScreenWidth(), getAvailableHeight() - bowlerList.getHeight());
        listView = page.addChoiceListWithHeader(bowlerList, session.getPinBreakdown());
        show();
    }
}
