/*
 * Header strip that draws a row of '^'-separated text cells over a top-to-bottom gradient, and
 * shares its column layout with list rows through drawColumns. layoutColumns measures the header
 * and any extra rows to find each column's widest cell and whether all of a column's data cells
 * parse as numbers. When extra rows are given, it spreads spare screen width across the columns.
 * Numeric columns are drawn right-aligned within their width, others left-aligned, with a
 * two-space gap between columns.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

//======================================================================================================================
	public class TextPanel extends DrawSurface
	{
		private String cellText = "";
		private int[] columnWidths = new int[8];
		private boolean[] columnNumeric = new boolean[8];
		private int columnCount;
		private String headerText;
		private int bgColor = 0xfffff6e5;
		private int bgEndColor = 0xffffcd72;
		private ChoiceList menuModel;
		private int gap;

		public TextPanel(MenuPage form, String text)
		 {
			super(form);
			this.setFocusableEnabled(false);
			this.headerText = text;
			// Full screen width, and a height of two font lines.
			this.setBounds(0, 0, AppHost.fitWidth, AppHost.defaultFontHeight * 2);
		 }

		private void measureColumns(String text)
		 {
			int col;
			// Each pass peels off one cell before the next '^'. The number of cells becomes
			// columnCount when it is the largest seen so far.
			for (col = 0; text.length() > 0; ++col)
			 {
				int i = text.indexOf('^');
				String cell;
				if (i < 0)
				 {
					cell = text;
					text = "";
				 }
				else
				 {
					cell = text.substring(0, i);
					text = text.substring(i + 1);
				 }
				columnWidths[col] = Math.max(columnWidths[col], measureText(cell));
				// A column stays numeric only while every cell measured since the flags were reset
				// parses as a float.
				if (columnNumeric[col] && !isNumeric(cell))
					columnNumeric[col] = false;
			 }
			columnCount = Math.max(columnCount, col);
		 }

		private boolean isNumeric(String s)
		 {
			boolean isNumber = false;
			// Any parse failure, including an empty cell, makes the cell non-numeric: "12.5" is
			// numeric, "n/a" is not.
			try { Float.parseFloat(s); isNumber = true; } 
			catch (Exception e) { }
			return isNumber;
		 } 

		@Override
		protected boolean onPaintOverlay()
		 {
			String remaining = headerText; //make a copy so we can chop off bits
			int textX = AppHost.padding;
			// Centers the text vertically in the panel.
			int textY = (getHeight() - this.getTextHeight()) / 2;
			this.drawGradient(new Rect2(0, 0, getWidth(), getHeight()), bgColor, bgEndColor, 4);
			// draw each '^'-separated cell, right-aligning numeric columns
			for (int n = 0; n < columnCount && remaining.length() > 0; ++n)
			 {
				int i = remaining.indexOf('^');
				if (i < 0)
				 {
					cellText = remaining;
					remaining = "";
				 }
				else
				 {
					cellText = remaining.substring(0, i);
					remaining = remaining.substring(i + 1);
				 }
				if (columnNumeric[n])
					this.drawLabel(textX + columnWidths[n] - measureText(cellText), textY, cellText);
				else
					this.drawLabel(textX, textY, cellText);
				textX += columnWidths[n] + gap;
			 }
			// Returning true stops dispatchDraw from calling the page's onPaintItem.
			return true;
		 }

		void drawColumns(Canvas canvas, Paint paint, int position, float baseline, String text, boolean selected)
		 {
			float x = AppHost.padding;
			int c = ChoiceList.alternateColor;
			// Header rows (negative position) use the panel's background color, even rows white,
			// and odd rows the list's alternate color.
			if (position < 0)
				c = bgColor;
			else if (position % 2 == 0)
				c = 0xffffffff;
			canvas.drawColor(c);
			for (int n = 0; n < columnCount && text.length() > 0; ++n) 
			 { 
				 //draw each '^'-separated cell, right-aligning numeric columns
				int i = text.indexOf('^');
				if (i < 0)
				 {
					cellText = text;
					text = "";
				 }
				else
				 {
					cellText = text.substring(0, i);
					text = text.substring(i + 1);
				 }
				if (!columnNumeric[n])
					canvas.drawText(cellText, x, baseline, paint);
				else
				 {
					float lead = columnWidths[n] - paint.measureText(cellText);
					// Clamping makes a cell wider than its column start at the column's left edge.
					if (lead < 0.0f)
						lead = 0.0f;
					canvas.drawText(cellText, x + lead, baseline, paint);
				 }
				x += columnWidths[n] + gap;
			 }
		 }

		void layoutColumns(String[] extra)
		 {
			columnCount = 0;
			gap = measureText("  ");
			for (int n = 0; n < columnWidths.length; ++n)
				columnWidths[n] = 0;
			// Header widths are measured before the numeric flags are reset, so header labels
			// never make a column non-numeric.
			measureColumns(headerText);
			for (int n = 0; n < columnNumeric.length; ++n)
				columnNumeric[n] = true;
			if (extra != null && extra.length > 0) //if there are more lines to be measured
			 {
				for (int n = 0; n < extra.length; ++n)
					measureColumns(extra[n]);
				int w = 0;
				for (int n = 0; n < columnCount; ++n)
					w += columnWidths[n] + gap;
				int remain = AppHost.fitWidth - AppHost.padding;
				if (w < remain) //give each column some free space, keeping the left margin
				 {
					// Spare width is split evenly. With fitWidth 480, padding 8, and three columns
					// totaling 300, each column gains (472 - 300) / 3 = 57.
					w = (remain - w) / columnCount;
					for (int n = 0; n < columnCount; ++n)
						columnWidths[n] += w;
				 }
			 }
		 }

		void setMenuModel(ChoiceList menuModel)
		 {
			this.menuModel = menuModel;
			this.setTypeface(menuModel.getTypefaceForPaint());
			this.setFontSize(menuModel.getFontSize());
		 }

	 }
//----------------------------------------------------------------------------------------------------------------------
