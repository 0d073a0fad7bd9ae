/*
 * Plots filtered games in one of four modes: 1 series per timestamp, 2 each game, 3 lane pairs, 4
 * score ranges. layout allocates one point slot per pixel column of the plot; loadGames aggregates
 * games into points through addDataPoint, which fills the slots as a ring, then computeLayout
 * turns values into pixel positions. After loading, head marks the oldest slot and pointAt maps
 * logical indexes from it for drawing and selection.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.DateField;
import app.ui.DrawSurface;
import app.ui.MenuPage;
import app.ui.Rect2;

public class GraphView extends DrawSurface
{
	private static final int            padding =AppHost.toPixels(4);
	private static final String[]       typeNames={"<nothing>","Series","Game","Lane","Score"};

	/**
	 * Number of point slots, equal to the plot width in pixels.
	 */
	private              int            capacity;
	private              Point2[]       points;
	private              Tally[]        tallies;
	private              int[]          counts;

	private              int            minValue;
	private              int            maxValue;
	private              int            count;
	/**
	 * Next slot to fill while loading; after loading, the slot holding the oldest point.
	 */
	private              int            head;

	private              String         maxLabel;
	private              String         midLabel;
	private              String         minLabel;
	private              int            maxLabelWidth;
	private              int            midLabelWidth;
	private              int            minLabelWidth;
	private              boolean        wrapped;

	private              int            selected=-1;
	private final        Rect2          bounds2 =new Rect2();
	private              int            type;

	private              int            lineColor      =0x90ee90;
	private              int            highlightColor =0xFFFF0000;
	private              int            gridColor      =0xFF444444;
	private              int            fillColor      =0xFFFFFFFF;

	public GraphView(MenuPage grid, int width, int height)
	{
		super(grid);
		grid.addChild(this);
		setSize(width,height);
	}

	private void addDataPoint(long key, int value, int count, int bucket)
	{
		// Once every slot is used, writing restarts at slot 0 and overwrites the oldest point.
		if( head==capacity )
		{
			wrapped=true;
			head=0;
		}
		final Point2 point=points[head];
		point.set(key,value,count,bucket);
		// The range follows percent, the per-point average or share, not the raw total.
		if( point.percent<minValue ) minValue=point.percent;
		if( point.percent>maxValue ) maxValue=point.percent;
		++head;
	}

	private void computeLayout()
	{
		int i;
		if( minValue==maxValue )
		{
			// Flat data gets a ten-step range: min and max of 180 become 175 and 184; a value of 3
			// becomes 0 to 9.
			minValue=Math.max(0,minValue-5);
			maxValue=minValue+9;
		}
		final int yRange=maxValue-minValue+1;
		int index=head;
		// Points are spread evenly starting from head, oldest first: 100 points across 400 pixels
		// sit 4 pixels apart; heights scale by the inclusive yRange.
		for( i=0; i<count; i++ )
		{
			final Point2 point=points[index];
			point.x=bounds2.left+(bounds2.width*i)/count+1;
			point.valueY=bounds2.getBottom()-(point.percent-minValue)*bounds2.height/yRange-1;
			point.bucketY=bounds2.getBottom()-(point.bucket-minValue)*bounds2.height/yRange-1;
			if( ++index>=capacity ) index=0;
		}
		maxLabelWidth=measureText(maxLabel=Integer.toString(maxValue));
		midLabelWidth=measureText(midLabel=Integer.toString((minValue+maxValue)/2));
		minLabelWidth=measureText(minLabel=Integer.toString(minValue));
		final Point2[] array=points;
		setTouchSlop(array[1].x-array[0].x);
	}

	private void reset()
	{
		count=head=maxValue=0;
		// 301 is above any percent these modes produce, so the first point always lowers it.
		minValue=301;
		wrapped=false;
		for( int i=0; i<capacity; i++ )
		{
			points[i].clear();
			tallies[i].clear();
			counts[i]=0;
		}
	}

	private void drawGrid()
	{
		final Rect2 rect=bounds2;
		setStrokeColor(gridColor);
		strokeRect(rect);
		// Five inner lines split the height into sixths.
		for( int i=1; i<=5; i++ )
		{
			int y=bounds2.getBottom()-(bounds2.height*i/6)-1;
			addPoint(bounds2.left,y);
			drawLineTo(bounds2.getRight(),y);
		}
	}

	private void drawLabels()
	{
		drawLabel(bounds2.left-maxLabelWidth-padding,bounds2.top,maxLabel);
		drawLabel(bounds2.left-midLabelWidth-padding,bounds2.top+(bounds2.height-getTextHeight())/2,midLabel);
		drawLabel(bounds2.left-minLabelWidth-padding,bounds2.getBottom()-getTextHeight()+1,minLabel);
	}

	private void drawSelection()
	{
		if( selected>=0 )
		{
			setStrokeColor(fillColor);
			final Point2 point=pointAt(selected);
			addPoint(point.x,bounds2.top);
			drawLineTo(point.x,bounds2.getBottom());
			drawLabel(bounds2.left+1,bounds2.getBottom()+padding+1,getSelectedLabel());
		}
	}

	private void drawLines()
	{
		int i;
		// This second line follows bucket, which holds the running average only in series and game
		// modes.
		if( type!=3 && type!=4 )
		{
			setStrokeColor(highlightColor);
			Point2 point=pointAt(0);
			addPoint(point.x,point.bucketY);
			for( i=1; i<count; i++ )
			{
				point=pointAt(i);
				drawLineTo(point.x,point.bucketY);
			}
		}
		setStrokeColor(lineColor);
		Point2 point=pointAt(0);
		addPoint(point.x,point.valueY);
		for( i=1; i<count; i++ )
		{
			point=pointAt(i);
			drawLineTo(point.x,point.valueY);
		}
	}

	public void loadGames(GameFilter filter, int graph)
	{
		int number;
		int daySum=0;
		int dayCount=0;
		int gameCount=0;
		int gameSum=0;
		int total=0;
		reset();
		selected=-1;
		setType(graph);
		final Game game=filter.newGame();
		filter.reset();
		long key=0;
		int countLimit=0;
		while( filter.next(game) )
		{
			total=game.getTotalScore();
			final long timestamp=game.getTimestamp();
			if( type==1 )
			{
				// a new date closes the series collected so far
				if( timestamp!=key )
				{
					// The closed series takes the average of all games read so far as its bucket:
					// games 200 and 180 on one timestamp give total 380, percent 190, bucket 190.
					if( dayCount>0 ) addDataPoint(key,daySum,dayCount,gameSum/gameCount);
					key=timestamp;
					daySum=0;
					dayCount=0;
				}
				gameCount++;
				gameSum+=total;
				dayCount++;
				daySum+=total;
			}else if( type==2 )
			{
				gameCount++;
				gameSum+=total;
				addDataPoint(timestamp,total,1,gameSum/gameCount);
			}else if( type==3 )
			{
				number=game.getLaneNumber();
				// Lanes 7 and 8 both map to pair 4; pairs beyond capacity are dropped and flagged
				// as wrapped.
				if( number%2==1 ) number++;
				number/=2;
				if( number>capacity )
				{
					wrapped=true;
					continue;
				}
				tallies[number].setKey(game.getLaneNumber());
				tallies[number].add(total);
				if( number>countLimit ) countLimit=number;
			}else if( type==4 )
			{
				gameCount++;
				// Score 187 falls in range 18, labelled 180.
				number=total/10;
				counts[number]++;
				if( number>countLimit ) countLimit=number;
			}
		}
		if( type==2 || type==1 )
		{
			// Game mode never sets dayCount, so this only flushes the last series; without
			// wrapping, head returns to 0 so pointAt starts at the first slot.
			if( dayCount>0 ) addDataPoint(key,daySum,dayCount,gameSum/gameCount);
			if( wrapped ) count=capacity; else
			{
				count=head;
				head=0;
			}
		}else if( type==3 )
		{
			Tally tally;
			// Every pair up to the highest used one gets a point, so unused pairs appear with 0
			// games and percent 0.
			for( number=1; number<=countLimit; number++ )
			{
				tally=tallies[number];
				addDataPoint(tally.key,tally.total,tally.count,0);
			}
			count=head;
			head=0;
		}else if( type==4 )
		{
			for( number=1; number<=countLimit; number++ )
			{
				// Leading empty ranges are skipped and range 0, scores under 10, is never plotted.
				// Count times 100 over all games gives the share: 5 of 40 games is 12 percent.
				if( head>0 || counts[number]>0 ) addDataPoint(0,counts[number]*100,gameCount,number*10);
			}
			count=head;
			head=0;
		}
		computeLayout();
		invalidateView();
	}

	public void layout(int width, int height)
	{
		setMonospace();
		setBold(false);
		setTextColor(0xFF888888);
		setBackgroundColor(0xFF000000);
		setFocusableEnabled(true);
		// The left margin leaves room for the widest label, "300".
		bounds2.left=measureText("300")+padding*2;
		bounds2.top=padding;
		bounds2.width=width-bounds2.left-padding;
		bounds2.height=height-getTextHeight()-padding*2;
		// New arrays replace any previously loaded points.
		capacity=bounds2.width;
		points=new Point2[capacity];
		tallies=new Tally[capacity];
		counts=new int[capacity];
		for( int i=0; i<capacity; i++ )
		{
			points[i]=new Point2();
			tallies[i]=new Tally();
		}
	}

	public boolean isWrapped()
	{
		return wrapped;
	}

	public String getSelectedLabel()
	{
		if( selected>=0 )
		{
			Point2 point=pointAt(selected);
			switch( type )
			{
				case 4:
				{
					String label=Integer.toString(point.bucket);
					// Ranges below 300 read like "180-189: 12% (5/40)"; total/100 recovers the
					// games in the range.
					if( point.bucket<300 ) label+='-'+Integer.toString(point.bucket+9);
					return label+": "+point.percent+"% ("+point.total/100+'/'+point.games+')';
				}
				case 3:
				{
					// Shows the average score and lane pair, e.g. "190 L7-8, 6 games".
					return point.percent+" L"+(int)point.key+'-'+((int)point.key+1)+", "+point.games+" games";
				}
				case 2:
				case 1:
				{
					// Date, then the series or game total and the running average.
					return DateField.formatDate(point.key)+": "+point.total+" ("+point.bucket+" avg)";
				}
			}
			
		}
		return "";
	}

	public void setType(int graph)
	{
		// Out-of-range modes become 0, which typeNames shows as "<nothing>".
		type=graph<1 || graph>4? 0: graph;
	}

	public int      getType()     { return type; }
	public String   getTypeName() { return typeNames[type]; }
	public boolean  isTooSmall()  { return count<3; }

	@Override public boolean suppressSelectionEvent()
	{
		// A touch left of the selected point, or of the first point when none is selected, steps
		// back; anything else steps forward.
		if( count>0 ) onDirection(getTouchX()<pointAt(Math.max(selected,0)).x? 3: 4);
		return true;
	}

	@Override protected boolean suppressResizeEvent(int width, int height)
	{
		layout(width,height);
		return false;
	}

	@Override protected boolean onDirection(int direction)
	{
		switch( direction )
		{
			case 4: selectNext(); return true;
			case 3: selectPrevious(); return true;
		}
		return false;
	}

	@Override protected boolean onPaintOverlay()
	{
		fillRect(getSize(),0xFF000000);
		drawGrid();
		// Same three-point minimum as isTooSmall.
		if( count>2 )
		{
			drawLabels();
			drawLines();
			drawSelection();
		}
		return true;
	}

	private void selectNext()
	{
		// Selection wraps around at both ends.
		if( ++selected>=count ) selected=0;
		invalidateView();
	}

	private void selectPrevious()
	{
		if( --selected<0 ) selected=count-1;
		invalidateView();
	}

	private Point2 pointAt(int index)
	{
		// Maps a logical index, 0 being oldest, to a slot: with capacity 400 and head 390, index
		// 15 is slot 5.
		index+=head;
		return points[index>=capacity? index-capacity: index];
	}

	/**
	 * One plotted point; key, total, games and bucket come from loading, x, valueY and bucketY
	 * from computeLayout.
	 */
	private static class Point2
	{
		public long key;
		public int  percent;
		public int  total;
		public int  games;
		public int  bucket;
		public int  x;
		public int  valueY;
		public int  bucketY;

		void clear()
		{
			key=percent=total=games=bucket=x=valueY=bucketY=0;
		}

		void set(long key, int value, int count, int bucket)
		{
			this.key=key;
			this.total=value;
			this.games=count;
			this.bucket=bucket;
			// percent is total over games, or 0 when there are no games.
			percent=count<=0? 0: value/count;
		}
	}

	private static class Tally
	{
		public int key;
		public int count;
		public int total;

		public void add(int value)
		{
			count++;
			total+=value;
		}

		public void clear()
		{
			count=total=0;
		}

		public void setKey(int number)
		{
			// Keeps the odd lane of the pair, so lanes 7 and 8 both store 7.
			key=number;
			if( key%2==0 ) key--;
		}
	}
}
