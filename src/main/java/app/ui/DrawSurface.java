/*
 * Custom-drawn component backed by an Android View. The inner DrawView sizes itself from the
 * component, keeps its layout bounds, and in onDraw hands its Canvas to the component, paints the
 * background color and optional bitmap, then calls dispatchDraw. The drawing helpers act only
 * while that Canvas is set, so they draw only from inside onPaintOverlay or the page's onPaintItem
 * during a redraw. Points recorded through addPoint, addColoredPoint and drawLineTo go into fixed
 * 16-entry buffers and are later drawn as a polyline or gradient path, which empties the buffer.
 * The path, bounds and clip rectangle exist only between build() and release().
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.Arrays;

//======================================================================================================================
	public class DrawSurface extends Component
	{
		/**
		 * Android view that hands measuring, layout and drawing to the owning DrawSurface.
		 */
		static private class DrawView extends View
		{
			private DrawSurface owner;
			private Rect r; //target rectangle for the background bitmap

			public DrawView(DrawSurface owner)
			 {
				super(AppHost.activity);
				this.owner = owner;
				r = new Rect();
			 }

 		//to handle the "wrap_content" case correctly
			private int measureWidth(int measureSpec)
			 {
				int mode = MeasureSpec.getMode(measureSpec);
				int size = MeasureSpec.getSize(measureSpec);
				// EXACTLY keeps the parent's size. AT_MOST caps the component width by it, so
				// wanted 200 with a limit of 150 gives 150. UNSPECIFIED takes the component width
				// as it is.
				if (mode != MeasureSpec.EXACTLY)
				 {
					int wanted = owner.getWidth(); 
					if (mode == MeasureSpec.AT_MOST)
						size = Math.min (wanted, size);
					else
						size = wanted;
				 }
				return size;
			 }

			private int measureHeight(int measureSpec)
			 {
				int mode = MeasureSpec.getMode(measureSpec);
				int size = MeasureSpec.getSize(measureSpec);
				// Same rule as measureWidth, applied to the component height.
				if (mode != MeasureSpec.EXACTLY)
				 {
					int wanted = owner.getHeight(); 
					if (mode == MeasureSpec.AT_MOST)
						size = Math.min (wanted, size);
					else
						size = wanted;
				 }
				return size;
			 }

			public void refresh() 
			 { 
				invalidate(); 
			 }

			@Override
			protected void onDraw(Canvas c) 
			 {
				// The canvas is set only for the length of this call. Every drawing helper checks
				// for it, so they draw nothing outside onDraw.
				owner.setCanvas(c);
				c.drawColor(owner.backgroundColor);
				// The bitmap is scaled into r, which onLayout sizes to the whole view.
				if (owner.getBitmap() != null) //if needed, draw background
					c.drawBitmap(owner.getBitmap(), null, r, owner.getPaint());
				owner.dispatchDraw(null, false);
				// Clearing the canvas after painting stops later helper calls from drawing on a
				// canvas that is no longer valid.
				owner.setCanvas(null);
			 }

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom)
			 {
				// r is in view-local coordinates, so its origin is 0,0 wherever the view sits in
				// its parent.
				r.set(0, 0, right - left, bottom - top);
				// Passes the position plus width and height, the same form the bitmap constructor
				// uses with setBounds.
				owner.setBounds(left, top, r.width(), r.height());
			 }

			@Override
			protected void onMeasure(int widthSize, int heightSize)
			 {
				int width = measureWidth(widthSize);	
				int height = measureHeight(heightSize);
				this.setMeasuredDimension(width, height);
			 }
		 }

		/** indicates if points passed to addColoredPoint are being recorded for a later path draw call. */
 		private boolean recording;
		/**
		 * Set only while dispatchDraw runs; isInputActive reports it.
		 */
		private boolean inputFlag;

		/** indicates if the draw surface is a candidate for focus. True is the default. */
		private boolean focusable = true;

		/**
		 * Set by markListRow and read through isListRow.
		 */
		private boolean listRow;

		/** holds the number of recorded points in xs[], ys[] and colors[]. */
		private int pointCount;
		/**
		 * Last point passed to addColoredPoint; drawLineTo starts its next segment here.
		 */
		private final Point cursor = new Point(0, 0);
		private final Rect rect = new Rect();
		/**
		 * The three buffers share one index, and their capacity of 16 limits how many points can
		 * be recorded.
		 */
		private final int[] xs = new int[16];
		private final int[] ys = new int[16];
		private final int[] colors = new int[16];

		/**
		 * bounds, clipRect and path are created in build and dropped in release, so the helpers
		 * that use them rely on the view existing.
		 */
		private RectF bounds;
		private Rect clipRect;
		private Path path;

		/**
		 * The setters keep these colors opaque by ORing in 0xff000000.
		 */
		private int backgroundColor;
		private int strokeColor = 0xff000000;
		private Object tag;
		/**
		 * Background bitmap from the resource constructor; null when the plain constructor is
		 * used.
		 */
		private Bitmap bitmap;

//methods
		public DrawSurface(MenuPage owner) 
		 {
			super(owner);
			this.initDefaults();
		 }

		public DrawSurface(MenuPage owner, int resId)
		 {
			super(owner);
			this.initDefaults();
			this.bitmap = BitmapFactory.decodeResource(AppHost.activity.getResources(), resId);
			// If decoding fails, the platform star drawable is used, so bitmap is non-null for the
			// setBounds call below.
			if (this.bitmap == null)
				bitmap = BitmapFactory.decodeResource(AppHost.activity.getResources(), android.R.drawable.btn_star);
			// The component takes the bitmap's natural size.
			this.setBounds(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
		 }

		Bitmap getBitmap() { return bitmap; }

		/** Returns true if the tested point is included in the bounding rect. */
		public static boolean contains(Rect2 rect, int x, int y)
		 {
			// Edges are inclusive, so a point on the right or bottom edge counts as inside.
			return rect.left <= x && rect.getRight() >= x &&
				rect.top <= y && rect.getBottom() >= y;
		 }

		/** Fills the background of the draw surface. */
		public void fillBackground()
		 {
			this.clearToColor(backgroundColor);
		 }

		/** Override this method to customize the draw surface. */
		protected boolean onPaintOverlay() { return false; }

		/** Override this method to hear when the user is dragging his finger over the draw surface. */
		protected boolean onDirection(int direction) { return false; }

		@Override
		protected boolean suppressTouchMoveEvent(int x, int y) 
		 { 
			int gesture;
			// Horizontal movement is checked first, so a diagonal move gives 3 or 4. A move from
			// touch (100,100) to (90,140) yields 3. The codes are 3 left, 4 right, 1 up, 2 down
			// and 0 for no movement.
			if (x < this.getTouchX())
				gesture = 3;
			else if (x > this.getTouchX())
				gesture = 4;
			else if (y < this.getTouchY()) 
				gesture = 1;
			else if (y > this.getTouchY())
				gesture = 2;
			else gesture = 0;
			if (gesture != 0)
				onDirection(gesture);
			// Returns true whatever the gesture, including no movement.
			return true;
		 }

		/** Draws an oval filled with a vertical gradient. */
		public void drawVerticalGradient(Rect2 region, int topColor, int bottomColor)
		 {
			if (this.getCanvas() != null)
			 {
				this.updatePaint();
				int[] colors = new int[2];
				// Alpha is forced to opaque. colors[0] is the start color for BOTTOM_TOP, so
				// bottomColor appears at the bottom.
				colors[0] = 0xff000000 | bottomColor;
				colors[1] = 0xff000000 | topColor;
				GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				// The OVAL shape makes the gradient fill the ellipse inscribed in region, not the
				// whole rectangle.
				bg.setShape(GradientDrawable.OVAL);
				// clipRect is reused across calls instead of allocating a rectangle on each draw.
				clipRect.set(region.left, region.top, region.getRight(), region.getBottom());
				bg.setBounds(clipRect);
				bg.setDither(true);
				bg.draw(this.getCanvas());
			 }
		 } 

		public void drawGradient(Rect2 region, int color1, int color2, int style)
		 {
			if (this.getCanvas() != null)
			 {
				int colors []= new int[2];
				colors[0] = 0xff000000 | color1;
				colors[1] = 0xff000000 | color2;
				this.updatePaint();
				GradientDrawable fg;
				// Style picks the direction: 0 left to right, 2 right to left, 3 bottom to top, 5
				// bottom-left to top-right, 6 and 7 bottom-right to top-left. Styles 1 and 4, and
				// any other value, give top to bottom.
				switch (style)
				 {
					case 0: fg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors); break;
					case 1: fg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); break;
					case 2: fg = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors); break;
					case 3: fg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors); break;
					case 4: fg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); break;
					case 5: fg = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors); break;
					case 6: case 7: fg = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors); break;
					default: fg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); break; 
				 }
				fg.setShape(GradientDrawable.RECTANGLE);
				clipRect.set(region.left, region.top, region.getRight(), region.getBottom());
				fg.setBounds(clipRect);
				fg.setDither(true);
				fg.draw(this.getCanvas());
			 }
		 } 

		public void setFocusableEnabled(boolean enable)
		 {
			this.focusable = enable;
			// Before build the flag is only stored; build applies it to the new view.
			if (this.getView() != null)
				this.getView().setFocusable(this.focusable);
		 }

		public void fillRect(Rect2 rect, int color)
		 {
			drawRect2(rect, color, Paint.Style.FILL);
		 }

		public void strokeOval(Rect2 rect)
		 {
			drawOval2(rect, strokeColor, Paint.Style.STROKE);
		 }

		public int getRowHeight()
		 {
			// Two extra pixels on top of the component height.
			return this.getHeight() + 2;
		 }

		public void drawLineTo(int x, int y)
		 {
			if (this.getCanvas() != null)
			 {
				updatePaint();
				this.getPaint().setColor(strokeColor);
				this.getPaint().setStyle(Paint.Style.STROKE);
				// Draws from the current cursor. addPoint then moves the cursor to (x,y) and, when
				// recording, stores the point as opaque white.
				this.getCanvas().drawLine(cursor.x, cursor.y, x, y, getPaint());
				addPoint(x, y);
			}
		}

		public boolean isListRow() { return listRow; }

		public void strokeRect(Rect2 rect)
		 {
			drawRect2(rect, strokeColor, Paint.Style.STROKE);
		 }

		public Object getTag() { return tag; }

		public void fillOval(Rect2 rect, int color)
		 {
			drawOval2(rect, color, Paint.Style.FILL);
		 }

		public void drawGradientPath()
		 {
			if (this.getCanvas() != null && pointCount > 0)
			 {
				// The bounding box starts at the first point and widens while the path is built.
				int left = xs[0];
				int top = ys[0];
				int bottom = ys[0];
				int right = xs[0];
				path.reset();
				path.moveTo(xs[0], ys[0]);
				for (int n = 1; n < pointCount; ++n)
				 {
					path.lineTo(xs[n], ys[n]);
					left = Math.min(left, xs[n]);
					right = Math.max(right, xs[n]);
					top = Math.min(top, ys[n]);
					bottom = Math.max(bottom, ys[n]);
				 }
				updatePaint();
				getPaint().setAntiAlias(true);
				// The gradient runs diagonally across the bounding box, from the first point's
				// color to the last point's color. For points (0,0) and (10,20), it runs from
				// (0,0) to (10,20).
				LinearGradient gradient = new LinearGradient(left, top, right, bottom,
					colors[0], colors[pointCount - 1], Shader.TileMode.REPEAT); 
				getPaint().setShader(gradient);
				this.getCanvas().drawPath(path, getPaint());
				// Removing the shader keeps later draws with the shared paint in plain color.
				getPaint().setShader(null);
				// Drawing consumes the buffer. Recording stays on, so the next points start a new
				// path.
				pointCount = 0;
			 }
		 }

		public void fillPath(int color)
		 {
			drawPolyline(Paint.Style.FILL, color);
		 }

		/** Fills the canvas with the given color, made opaque. */
		public void clearToColor(int color)
		 {
			if (this.getCanvas() != null)
				this.getCanvas().drawColor(color | 0xff000000);
		 }

		public void resetPoints()
		 {
			pointCount = 0;
			recording = true;
			// Resets every color slot to the same value addPoint passes.
			Arrays.fill(colors, 0x00ffffff);
		 }

		public void addPoint(int x, int y)
		 {
			// Passes white with no alpha; addColoredPoint makes it opaque 0xffffffff.
			addColoredPoint(x, y, 0x00ffffff);
		 }

		public void drawLabel(int x, int y, String label)
		 {
			if (this.getCanvas() != null) 
			 {
				updatePaint();
				this.getPaint().setTextAlign(Paint.Align.LEFT);
				this.getPaint().setStyle(Paint.Style.FILL);
				// Turns y from the top of the text into the baseline. Ascent is negative, so with
				// ascent -12 a top of 10 draws at baseline 22.
				y = (int)(y - this.getPaint().ascent());
				this.getCanvas().drawText(label, x, y, this.getPaint());
			 }
		}

		public void invalidateView()
		 {
			if (this.getView() != null)
				((DrawView)this.getView()).refresh();
		 }

		public void addColoredPoint(int x, int y, int color)
		 {
			// The cursor always moves, even when not recording or when all 16 slots are full.
			// Points beyond that are not stored.
			cursor.x = x;
			cursor.y = y;
			if (recording && pointCount < colors.length)
			 {
				xs[pointCount] = x;
				ys[pointCount] = y;
				colors[pointCount] = 0xff000000 | color;
				++pointCount;
			 }
		 }

		public void setBackgroundColor(int color)
		 {
			backgroundColor = color | 0xff000000;
		 }

		public void setStrokeColor(int color)
		 {
			strokeColor = color | 0xff000000;
		 }

		public void markListRow()
		 {
			this.listRow = true;
		 }

		public boolean isInputActive()
		 {
			return inputFlag;
		 }

		@Override
		protected boolean suppressFocusEvent()
		 {
			// Requests a redraw whenever focus is gained, as the focus-lost override below also
			// does.
			this.invalidateView();
			return false;
		 }

		@Override
		protected boolean suppressFocusLostEvent()
		 {
			this.invalidateView();
			return false;
		 }

		/** Paints the surface, through onPaintOverlay() or else through the owning page. */
		void dispatchDraw(Object tag, boolean inputActive)
		 {
			this.updatePaint();
			// tag and inputFlag are visible to getTag and isInputActive only during this call and
			// are reset afterwards.
			this.tag = tag;
			this.inputFlag = inputActive;
			this.getPaint().setAntiAlias(true);
			// An overriding onPaintOverlay that returns true replaces the page's onPaintItem.
			if (!this.onPaintOverlay())
				if (getForm() != null)
					getForm().onPaintItem(this);
			this.getPaint().setAntiAlias(false);
			this.inputFlag = false;	
			this.tag = null;					
		 }

		@Override
		void build()
		 {
			// Created here rather than in the constructor, so the drawing helpers need build to
			// have run.
			this.path = new Path();
			this.bounds = new RectF();
			this.clipRect = new Rect();
			// Layout parameters take the component size, which the view then reports through
			// measureWidth and measureHeight.
			this.getLayoutParamsOrNew().width = this.getWidth();
			this.getLayoutParamsOrNew().height = this.getHeight();
			this.setView(new DrawView(this));
			// Applies the flag stored by setFocusableEnabled before the view existed.
			this.getView().setFocusable(this.focusable);
		 }

		@Override
		void release()
		 {
			// The superclass releases first; then the drawing helpers' objects are dropped.
			super.release();
			this.clipRect = null;
			this.bounds = null;
			this.path = null;
		 }

		/** Sets the initial values for background and stroke color. */
		void initDefaults()
		 {
			this.backgroundColor = AppHost.fillColor;
			this.strokeColor = AppHost.shadowColor;
		 }

		private void drawPolyline(Paint.Style style, int cval)
		 {
			// Needs at least one recorded point; a single point gives a path with no segments.
			if (this.getCanvas() != null && this.pointCount > 0)
			 {
				updatePaint();
				this.getPaint().setColor(0xff000000 | cval);
				this.getPaint().setStyle(style);
				path.reset();
				path.moveTo(xs[0], ys[0]);
				for (int n = 1; n < this.pointCount; ++n)
					path.lineTo(xs[n], ys[n]);
				this.getCanvas().drawPath(path, this.getPaint());
				// Drawing consumes the recorded points, as drawGradientPath does.
				this.pointCount = 0;
			 }
		 }

		private void drawRect2(Rect2 rect, int cval, Paint.Style style)
		 {
			if (this.getCanvas() != null)
			 {
				updatePaint();
				this.getPaint().setColor(0xff000000 | cval);
				this.getPaint().setStyle(style);
				this.getCanvas().drawRect(rect.left, rect.top, rect.getRight(), rect.getBottom(), this.getPaint());
			 }
		 }

		private void drawOval2(Rect2 rect, int color, Paint.Style style)
		 {
			if (this.getCanvas() != null)
			 {
				updatePaint();
				// bounds is reused here because drawOval takes a float rectangle.
				this.bounds.set(rect.left, rect.top, rect.getRight(), rect.getBottom());
				this.getPaint().setColor(0xff000000 | color);
				this.getPaint().setStyle(style);
				this.getCanvas().drawOval(bounds, this.getPaint());
			 }
		 }
	 }
//----------------------------------------------------------------------------------------------------------------------
