/*
 * Shows a GraphView of the filtered games with menu items that switch its mode. A filter set to
 * one game number starts in by-game mode and offers no by-series item; otherwise it starts by
 * series. Choosing an item reloads only when the mode changes.
 */
package app.bowling;

import app.ui.MenuEntry;
import app.ui.MenuPage;

public class GraphForm extends MenuPage
{
	private      GameFilter        games;
	private      GraphView         graphView;
	private      MenuEntry         bySeriesItem;
	private      MenuEntry         byGameItem;
	private      MenuEntry         byLaneItem;
	private      MenuEntry         byScoreItem;

    public GraphForm(GameFilter gameFilter)
	{
		super("Graph","Done");
		games=gameFilter;
		graphView=new GraphView(this,getScreenWidth(),getAvailableHeight());
		if( games.getGameNumber()>0 )
		{
			showGraph(2);
		}else
		{
			showGraph(1);
			bySeriesItem=addItemLabel("By series");
		}
		byGameItem=addItemLabel("By game");
		byLaneItem=addItemLabel("By lane");
		byScoreItem=addItemLabel("By score");
		show();
	}

	private void showGraph(int which)
	{
		graphView.loadGames(games,which);
		setTitle(graphView.getType()==0?games.getBowlerName(): "By "+graphView.getTypeName()+" - "+games.getBowlerName());
		// Fewer than three points cannot be drawn, and wrapping means the oldest points were
		// overwritten.
		if( graphView.isTooSmall() )
		{
			showMessage(1,"There is not enough data to plot on the graph.");
		}else if( graphView.isWrapped() )
		{
			showMessage(1,"There is too much data to display; the oldest data will not be included in the graph.");
		}
	}

	@Override public boolean onItemChosen(MenuEntry item)
	{
		int which=graphView.getType();
		// bySeriesItem exists only when the filter has no game number.
		if( bySeriesItem!=null && item==bySeriesItem ) which=1; else
		if( item==byGameItem  ) which=2; else
		if( item==byLaneItem  ) which=3; else
		if( item==byScoreItem ) which=4;
		if( which!=graphView.getType() ) showGraph(which);
		return true;
	}
}
