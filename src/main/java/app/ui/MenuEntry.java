/*
 * One options-menu entry that adds itself to an Android Menu and routes its selection to its page.
 * invoke compares the entry with the page's cancel and primary entries to choose cancellation,
 * default dismissal or the generic item callback.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuItem;

public class MenuEntry
{
	private String label;
	private int id, iconRes;
	private MenuItem item;
	private MenuPage page;

	public MenuEntry(MenuPage page0, String label0, int id0, int iconRes0)
	{
		page = page0;
		label = label0;
		id = id0;
		iconRes = iconRes0;
	}

	void addTo(Menu menu)
	{
		// Keeps the created MenuItem so setLabel can update the shown title, until clearItem drops
		// it.
		item = menu.add(Menu.NONE, id, Menu.NONE, label);
		// An icon resource of 0 means no icon.
		if (iconRes != 0)
			item.setIcon(iconRes);
	}

	public String getLabel()
	{
		return label;
	}

	void clearItem()
	{
		item = null;
	}

	public void invoke()
	{
		if (this == page.getCancelItem())
		{
			page.cancelIfAllowed();
		}
		else if (this == page.getPrimaryItem())
		{
			page.dismissWithDefault();
		}
		else
		{
			page.onItemChosen(this);
		}
	}

	public void setLabel(String label0)
	{
		label = label0;
		if (item != null)
		{
			item.setTitle(label);
		}
	}
}
