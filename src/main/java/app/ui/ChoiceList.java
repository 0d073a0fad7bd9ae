/*
 * A scrolling single-choice list component backed by a ListView whose rows are custom-drawn views.
 * Items come from a string array, from a DrawSurface with arbitrary objects, or from a RecordTable
 * data source. Each path stores a copy in items and calls refresh, which fills the adapter once
 * build has created it. The mode field picks how ChoiceRow measures and paints: striped text,
 * columns drawn by the header TextPanel, or rows drawn by the source surface. ChoiceListener
 * writes the chosen index back into the component and raises change or selection notifications.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChoiceList extends Component
{
	/**
	 * One list row. It holds no item, only a position that getView resets when the view is
	 * recycled, and it reads the item from the adapter when drawing.
	 */
	private static class ChoiceRow extends View
	{
		private ChoiceList owner;
		private ChoiceAdapter adapter;
		private int position;
		private Paint paint;
		private int textLineHeight;
		private int measuredHeight, measuredWidth;

		ChoiceRow(ChoiceList owner0, ChoiceAdapter adapter0)
		{
			super(AppHost.activity);
			owner = owner0;
			adapter = adapter0;
			setId(AppHost.nextRequestCode());
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTypeface(owner.getTypefaceForPaint());
			paint.setColor(owner.getTextColor());
			paint.setTextSize(AppHost.toPixels(owner.getFontSize()));
			// Line height comes from the font metrics, where ascent is negative: ascent -12 and
			// descent 3 give 15 pixels.
			textLineHeight = (int) (-paint.ascent() + paint.descent());
		}

		/**
		 * Unless the height is exact, both text modes ask for two text lines (30 px for a 15 px
		 * line) and mode 2 asks for the source's row height plus 2. An unknown mode asks for 0,
		 * and AT_MOST caps the request.
		 */
		private int measureHeight(int measureSpec)
		{
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			int size;
			int result;
			result = specSize;
			if (specMode == MeasureSpec.EXACTLY)
			{
				// We were told how big to be.
				result = specSize;
			}
			else
			{
				switch (owner.getMode())
				{
					case 0:
						size = textLineHeight * 2;
						break;
					case 1:
						size = textLineHeight * 2;
						break;
					case 2:
						size = owner.getSource().getRowHeight() + 2;
						break;
					default:
						size = 0;
						break;
				}
				if (specMode == MeasureSpec.AT_MOST)
				{
					// Respect AT_MOST value if that was what is called for by
					// measureSpec.
					result = Math.min(size, specSize);
				}
				else
				{
					result = size;
				}
			}
			return result;
		}

		private int measureWidth(int measureSpec)
		{
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			int size;
			int result;
			result = specSize;
			if (specMode == MeasureSpec.EXACTLY)
			{
				// We were told how big to be.
				result = specSize;
			}
			else
			{
				// An unspecified or capped width falls back to the owning component's width.
				size = owner.getWidth();
				if (specMode == MeasureSpec.AT_MOST)
				{
					// Respect AT_MOST value if that was what is called for by
					// measureSpec.
					result = Math.min(size, specSize);
				}
				else
				{
					result = size;
				}
			}
			return result;
		}

		void setPosition(int position0)
		{
			position = position0;
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			final float baseline = (textLineHeight + (measuredHeight - textLineHeight) / 2f - 2f);
			switch (owner.getMode())
			{
				case 0:
					// Even rows get the fill color and odd rows get alternateColor, which stripes
					// the list.
					if (position % 2 == 0)
					{
						canvas.drawColor(AppHost.fillColor);
					}
					else
					{
						canvas.drawColor(alternateColor);
					}
					canvas.drawText((String) adapter.getItem(position), AppHost.padding, baseline,
							paint);
					break;
				case 1:
					String item = (String) adapter.getItem(position);
					// The header is told whether this row is the current selection so it can mark
					// it.
					owner.getHeader().drawColumns(canvas, paint, position, baseline, item,
							position == owner.getSelected());
					break;
				case 2:
					// The source draws onto the canvas it holds, so the row lends its canvas for a
					// single dispatch and clears it afterwards.
					owner.getSource().setCanvas(canvas);
					owner.getSource().dispatchDraw(adapter.getItem(position), false);
					owner.getSource().setCanvas(null);
					break;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Stores the final sizes so that onDraw can center text using the measured height.
			measuredWidth = measureWidth(widthMeasureSpec);
			measuredHeight = measureHeight(heightMeasureSpec);
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	/**
	 * Resource id 0 is never inflated, because getView is overridden to return ChoiceRow views.
	 */
	private static class ChoiceAdapter extends ArrayAdapter<Object>
	{
		private ChoiceList owner;

		ChoiceAdapter(ChoiceList owner0)
		{
			super(AppHost.activity, 0);
			owner = owner0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChoiceRow c;
			// A recycled row is reused and only gets a new position; a new row is created when
			// none is passed in.
			if (convertView == null)
			{
				c = new ChoiceRow(owner, this);
			}
			else
			{
				c = (ChoiceRow) convertView;
			}
			c.setPosition(position);
			return c;
		}
	}

	private static class ChoiceListener implements AdapterView.OnItemSelectedListener,
			AdapterView.OnItemClickListener
	{
		private ChoiceList owner;

		ChoiceListener(ChoiceList owner0)
		{
			owner = owner0;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Selecting by keyboard or trackball raises notifyChanged, while a tap in onItemClick
			// raises notifySelectionChanged.
			owner.selected = position;
			owner.notifyChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// -1 means no selection, and getSelectedItem then returns null.
			owner.selected = -1;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			owner.selected = position;
			owner.notifySelectionChanged();
		}
	}

	/**
	 * Shared by every list; it fills odd rows in mode 0.
	 */
	static int alternateColor = 0xFFF0F0F0;
	private ChoiceAdapter adapter;
	private Database dataSource;
	private Object[] items;
	private ChoiceListener listener2;
	// 0 = plain text rows, 1 = rows drawn by the header, 2 = rows drawn by the source.
	private int mode;
	private TextPanel header;
	private int selected;
	private boolean selectOnClick;
	private DrawSurface source;

	/**
	 * Starts in plain text mode with no items. setItems(null) runs refresh, which returns at once
	 * because no adapter exists until build.
	 */
	public ChoiceList(MenuPage form)
	{
		super(form);
		// Turn off scrolling of the form.
		getForm().disableScrolling();
		mode = 0;
		setFont("default", AppHost.mediumFontSize, AppHost.shadowColor, false);
		setItems(null);
	}

	/**
	 * Does nothing before build or after release, because the adapter is null then. Otherwise it
	 * empties the adapter, refills it from items and clamps the selection: no items gives -1, and
	 * an index out of range resets to 0.
	 */
	private void refresh()
	{
		if (adapter == null)
			return;
		adapter.clear();
		if (items == null)
			return;
		// Only string rows are passed to the header so it can size its columns; source objects
		// skip this step.
		if ((header != null) && (items[0] instanceof String))
		{
			header.layoutColumns((String[]) items);
		}
		for (Object obj : items)
		{
			adapter.add(obj);
		}
		if (items.length == 0)
		{
			selected = -1;
		}
		else if ((selected < 0) || (selected >= items.length))
		{
			setSelected(0);
		}
	}

	public TextPanel getHeader()
	{
		return header;
	}

	public int getSelected()
	{
		return selected;
	}

	public Object getSelectedItem()
	{
		return getItem(selected);
	}

	/**
	 * An index out of range, or having no items, returns null instead of throwing. For example, a
	 * selection of -1 returns null.
	 */
	public Object getItem(int index)
	{
		if ((items == null) || (index < 0) || (index >= items.length))
		{
			return null;
		}
		else
		{
			return items[index];
		}
	}

	ListView getListView()
	{
		return (ListView) getView();
	}

	/**
	 * The adapter and listener are created before the ListView, so items stored earlier are loaded
	 * by the loadData or refresh call at the end. The final setSelected puts the stored index on
	 * the new view.
	 */
	@Override
	void build()
	{
		adapter = new ChoiceAdapter(this);
		listener2 = new ChoiceListener(this);
		getLayoutParamsOrNew().width = LinearLayout.LayoutParams.FILL_PARENT;
		getLayoutParamsOrNew().height = LinearLayout.LayoutParams.FILL_PARENT;
		ListView v = new ListView(AppHost.activity);
		setView(v);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		getListView().setAdapter(adapter);
		getListView().setSelector(android.R.drawable.list_selector_background);
		getListView().setOnItemSelectedListener(listener2);
		getListView().setOnItemClickListener(listener2);
		// The source is built before any row asks it to draw.
		if (source != null)
		{
			source.build();
		}
		if (dataSource != null)
		{
			loadData();
		}
		else
		{
			refresh();
		}
		setSelected(selected);
	}

	int getMode()
	{
		return mode;
	}

	DrawSurface getSource()
	{
		return source;
	}

	/**
	 * Requires the data source to be a RecordTable. A missing or empty table clears items.
	 */
	public void loadData()
	{
		RecordTable sourceTable = (RecordTable) dataSource;
		if ((sourceTable == null) || (sourceTable.size() == 0))
		{
			items = null;
		}
		else
		{
			items = sourceTable.toStringArray();
		}
		refresh();
	}

	@Override
	void release()
	{
		// After release the adapter is null, so later setItems or loadData calls only store items.
		super.release();
		adapter = null;
		listener2 = null;
		if (source != null)
		{
			source.release();
		}
	}

	public void setDataSource(Database dataSource0)
	{
		// Setting a data source drops the header and returns to plain text rows.
		header = null;
		dataSource = dataSource0;
		mode = 0;
		loadData();
	}

	/**
	 * Registers this list with the header and switches rows to header drawing. Passing null
	 * returns to mode 0.
	 */
	public void setHeader(TextPanel header)
	{
		this.header = header;
		if (header != null)
		{
			mode = 1;
			header.setMenuModel(this);
		}
		else
		{
			mode = 0;
		}
	}

	/**
	 * Before a ListView exists only the index is kept, and build applies it later.
	 */
	public void setSelected(int index)
	{
		selected = index;
		if (getListView() != null)
		{
			getListView().setSelection(selected);
		}
	}

	public void setSource(DrawSurface source0, Object[] list)
	{
		source = source0;
		// Mode 2 is set only for a non-null source with a non-empty list. Otherwise items are
		// cleared and the mode is left as it was.
		if ((source == null) || (list == null) || (list.length == 0))
		{
			items = null;
		}
		else
		{
			source.markListRow();
			items = new Object[list.length];
			// Copies the caller's array, so later writes to that array do not change the list.
			System.arraycopy(list, 0, items, 0, list.length);
			mode = 2;
		}
		refresh();
	}

	public void setItems(String[] list)
	{
		source = null;
		if ((list == null) || (list.length == 0))
		{
			items = null;
		}
		else
		{
			items = new String[list.length];
			System.arraycopy(list, 0, items, 0, list.length);
			// Leaving source mode drops back to plain text rows, but header mode 1 is kept.
			if (mode == 2)
				mode = 0;
		}
		refresh();
	}
	
	public void setSelectOnClick(boolean selectOnClick0)
	{
		selectOnClick = selectOnClick0;
	}
}
