package app.bowling;

import app.ui.ButtonCell;
import app.ui.ChoiceList;
import app.ui.Component;
import app.ui.Database;
import app.ui.MenuEntry;
import app.ui.MenuPage;

/**
 * Screen that lists the records of one kind and opens the matching
 * editor for a chosen record or for a new one. In selection mode a
 * chosen item, or the selected one when '*' is typed, ends the dialog
 * with its index.
 */
public class EditListScreen extends MenuPage {
	/** Bowler series that owns the listed balls, when a ball list is edited. */
	private BowlerSeries ballOwner;
	/** Button used to add a new item. */
	private ButtonCell newButton;
    /** Records that are listed. */
    private Database item;
    /** List of the items to edit. */
    private ChoiceList itemList;
    /** Menu entry used to add a new item. */
    private MenuEntry newAction;
    /** Set when the dialog is used to select an item. */
    private boolean selectMode;

    /**
     * Builds the list screen for the specified records. {@inheritDoc}
     */
    public EditListScreen(Database item) {
        // The title starts from the record kind alone; findBallOwner below replaces it with the
        // owner's name when the list holds balls.
        super("Edit " + BowlingApp.typeName(item.getOwnerId()) + " List", "Done");
        createDoneButton();
        newButton = createButton("New");
        this.item = item;
        itemList = addChoiceListFromSource(item);
        itemList.setSelectOnClick(true);
        newAction = addItemLabel("New");
        // This must run after item is set. It also fills ballOwner before the selection
        // constructor builds its own title.
        if (this.item instanceof BallType) findBallOwner();
       	show();
    }
    
    /**
     * Builds the list screen and, when <code>select</code> is set, turns
     * on selection mode and changes the title accordingly. {@inheritDoc}
     */
    public EditListScreen(final Database item, final boolean select) {
    	this(item);
    	if (select) {
    		selectMode = true;
        	// ballOwner was already looked up by this(item), so only a ball list whose owner was
        	// found gets the "for" suffix.
        	setTitle(ballOwner != null? "Select " + BowlingApp.typeName(item.getOwnerId()) + " for " + ballOwner.getBowlerName() : "Select " + BowlingApp.typeName(item.getOwnerId()));
    	}
    }

    /**
     * Opens the editor that matches the kind of the listed records.
     * @param select  index of the item to edit, or -1 for a new item
     */
	private void openItem(final int select) {
    	// Owner IDs without a case here, such as 5, open no editor, so New and item clicks do
    	// nothing for those lists.
    	switch (item.getOwnerId()) {
    	case 1:
    		new AlleyEditForm(select);
    		break;
    	case 2:
    		new EditBowlerDialog(select);
    		break;
    	case 3:
    		// ballOwner is passed even when the owner lookup found nothing and it is null.
    		new EditBallScreen(ballOwner, select);
    		break;
    	case 4:
    		new EventEditor(select);
    		break;
    	case 6:
    		new EditPatternDialog(select);
    		break;
		}
	}
	
	/**
	 * Looks up the bowler series that owns the listed balls and puts its
	 * bowler name in the title.
	 */
	private void findBallOwner() {
	  	ballOwner = BowlerSeries.forId(((BallType)item).getBowlerId());
	  	if (ballOwner != null) {
	  		setTitle("Edit Ball List for " + ballOwner.getBowlerName());
	  	}
	}
	
    /**
     * In selection mode, ends the dialog with the selected item when
     * '*' is typed. {@inheritDoc}
     */
    @Override
    protected boolean acceptsChar(final char key) {
    	// Both the raw key and its transformed character are checked, so either form of '*' ends
    	// the dialog.
    	if (selectMode && (key == '*' || transformChar(key) == '*')) {
    		finish(itemList.getSelected());
    		return true;
    	}
    	return false;
    }

    /**
     * Opens the editor for a new item when the New button was used.
     * For the list, ends the dialog with the selected item in selection
     * mode or opens its editor otherwise. {@inheritDoc}
     */
    @Override
    protected void onItemClicked(final Component item) {
		// The selection is read before the branch, but it is only used when the list itself was
		// clicked.
		final int select = itemList.getSelected();
		if (item == newButton) {
        	openItem(-1);
        } else if (item == itemList) {
    		if (selectMode) {
    			finish(select);
    		} else {
    			openItem(select);
    		}
    	}
    }
    
    /**
     * Returns the index of the selected item. {@inheritDoc}
     */
    @Override
    protected int getDefaultResult() {
    	return itemList.getSelected();
    }
    
    /**
     * Opens the editor for a new item when the New entry was chosen.
     * {@inheritDoc}
     */
    @Override
    public boolean onItemChosen(final MenuEntry item) {
    	if (item == newAction) {
    		openItem(-1);
    	}
        return true;
    }
    
    /**
     * Reloads the list. {@inheritDoc}
     */
    @Override
    public boolean onFormResult(int resultCode) {
        // Any editor result, including a cancel, reloads the list so that added or changed records
        // appear.
        itemList.loadData();
        return true;
    }
}
