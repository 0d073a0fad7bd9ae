/*
 * Base class for form widgets: it keeps font, colour and size settings, holds the Android view a
 * subclass creates in build, and routes that view's events through one ViewEventListener to
 * overridable hooks and then to the MenuPage form. Each notify method asks a suppress hook first,
 * and those hooks return false here, so subclasses can stop an event before the form sees it.
 * Style setters only store values until a view is attached; refreshView then updates the Paint and
 * calls onStyleChanged. release drops the views but keeps style and size, so build can run again.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class Component {
	private Paint paint;
	/**
	 * size is the current bounds; naturalSize keeps a copy of the size from before the first
	 * setBounds call.
	 */
	private final Rect2 size = new Rect2();
	private final Rect2 naturalSize = new Rect2();
	/**
	 * Set by a forwarded touch move, cleared on touch down and by the next handleClick, so a drag
	 * isn't also taken as a click.
	 */
	private boolean moved = false;
	private boolean bold;
	private boolean focused;
	private int fontSize;
	private int textColor;
	private int touchSlop;
	private Canvas canvas;
	private MenuPage form;
	private ComponentGroup parent;
	private View view;
	private View innerView;
	private Typeface typeface;
	private String fontFamily;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * lastTouch is the last point passed on to the form; touchPoint only holds the event being
	 * read.
	 */
	private final Point lastTouch = new Point(0, 0);
	private final Point touchPoint = new Point(0, 0);

	private ViewEventListener listener;

	public Component(MenuPage form) {
		touchSlop = AppHost.touchSlop;
		this.form = form;
		this.listener = new ViewEventListener(this);

		setFont("default", AppHost.defaultFontSize, AppHost.shadowColor, AppHost.defaultBold);
	}

	protected boolean acceptsChar(char paramChar)
	{
		return false;
	}

	protected boolean suppressEditListEvent()
	{
		return false;
	}

	protected boolean suppressFocusEvent()
	{
		return false;
	}

	protected boolean suppressFocusLostEvent()
	{
		return false;
	}

	protected boolean onBackKey()
	{
		return false;
	}

	protected boolean suppressLongPressEvent()
	{
		return false;
	}

	protected boolean suppressNotifyChanged()
	{
		return false;
	}

	protected boolean suppressResizeEvent(int paramInt1, int paramInt2)
	{
		return false;
	}

	protected boolean suppressSelectionEvent()
	{
		return false;
	}

	protected boolean suppressTouchDownEvent(int paramInt1, int paramInt2)
	{
		return false;
	}

	protected boolean suppressTouchMoveEvent(int paramInt1, int paramInt2)
	{
		return false;
	}

	protected boolean suppressTouchUpEvent(int paramInt1, int paramInt2)
	{
		return false;
	}

	Paint getPaint()
	{
		return paint;
	}

	/**
	 * Builds default params only once an activity exists; before that it returns null unless
	 * params are already cached.
	 */
	LinearLayout.LayoutParams getLayoutParamsOrNew() {
		if ((AppHost.activity != null) && (layoutParams == null)) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		return layoutParams;
	}

	public boolean decreaseFontSize() {
		return setFontSize(fontSize - 1);
	}

	public void setSize(int width, int height) {
		// An unchanged size does nothing; otherwise the form hears of the resize before the view
		// takes the new size.
		if ((size.width != width) || (size.height != height)) {
			size.width = width;
			size.height = height;

			notifyResize(width, height);

			if (view != null) {
				LinearLayout.LayoutParams params = getLayoutParamsOrNew();
				params.width = width;
				params.height = height;
				view.setLayoutParams(params);
				view.requestLayout();
				view.invalidate();
			}
		}
	}

	public void setBold(boolean paramBoolean) {
		if (bold != paramBoolean) {
			bold = paramBoolean;
			typeface = null;
			refreshView();
		}
	}

	void setBounds(int x, int y, int width, int height) {
		// the first size seen is kept as the natural size
		if (naturalSize.width == 0) {
			naturalSize.copyFrom(size);
		}
		size.set(x, y, width, height);
	}

	void setCanvas(Canvas paramCanvas) {
		canvas = paramCanvas;
	}

	public void requestViewFocus() {
		if (view != null)
			view.requestFocus();
	}

	public void setTextColor(int color) {
		// Forces the alpha byte to opaque, so 0x00FF0000 becomes 0xFFFF0000.
		color |= -16777216;

		if (textColor != color) {
			textColor = color;
			refreshView();
		}
	}

	public void setFontFamily(String paramString) {
		if (paramString == null)
			paramString = "default";

		// Clearing typeface makes getTypefaceForPaint create one for the new family on next use.
		if (!fontFamily.equals(paramString)) {
			fontFamily = paramString;
			typeface = null;
			refreshView();
		}
	}

	/**
	 * Returns true whether or not the size changed; increaseFontSize and decreaseFontSize pass
	 * that on.
	 */
	public boolean setFontSize(int fontSize) {
		if (this.fontSize != fontSize) {
			this.fontSize = fontSize;
			refreshView();
		}

		return true;
	}

	public void setForm(MenuPage form) {
		this.form = form;
	}

	public void setParent(ComponentGroup parent) {
		this.parent = parent;
	}

	protected void setTouchSlop(int touchSlop) {
		// A request below 2, such as 0, gives 2.
		this.touchSlop = Math.max(2, touchSlop);
	}

	void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		// bold follows the given typeface so later setBold calls compare against it.
		bold = typeface.isBold();
		refreshView();
	}

	void setView(View view) {
		attachViews(view, view, true);
	}

	Paint updatePaint()
	{
		// With no activity there is no paint, so measureText and getTextHeight then return 0.
		if (AppHost.activity == null) {
			return null;
		}

		if (paint == null) {
			paint = new Paint();
		}
		paint.setTypeface(getTypefaceForPaint());
		paint.setColor(textColor);
		paint.setTextSize(AppHost.toPixels(fontSize));

		return paint;
	}

	void setViews(View parent, View child) {
		attachViews(parent, child, true);
	}

	public Rect2 getSize() {
		return size;
	}

	/**
	 * A null child means parent serves as both. Touch events come from the outer view; every other
	 * event comes from the inner one.
	 */
	void attachViews(View parent, View child, boolean applyLayoutParams)
	{
		if (child == null) {
			child = parent;
		}

		view = parent;
		innerView = child;

		if (applyLayoutParams) {
			parent.setLayoutParams(getLayoutParamsOrNew());
		}

		// AdapterView throws when given a click listener, so such views get only the other
		// listeners.
		if (!(innerView instanceof AdapterView)) {
			innerView.setOnClickListener(listener);
		}
		innerView.setOnLongClickListener(listener);
		innerView.setOnFocusChangeListener(listener);
		innerView.setOnKeyListener(listener);
		innerView.setOnCreateContextMenuListener(listener);

		view.setOnTouchListener(listener);

		// Cleared after use so a later getLayoutParamsOrNew makes a fresh object instead of
		// changing the one now held by this view.
		layoutParams = null;

		// Inserts the view into the parent group's view; setParent must have run before the view
		// is attached for this to happen.
		if (this.parent != null) {
			this.parent.attachChild(this);
		}

		refreshView();
	}

	Canvas getCanvas() {
		return canvas;
	}

	public int getTextHeight()
	{
		if (updatePaint() != null) {
			// ascent is negative, so this sums the heights above and below the baseline.
			return (int)(-paint.ascent() + paint.descent());
		}

		return 0;
	}

	abstract void build();

	public int getZeroWidth() {
		return measureText("0");
	}

	void release()
	{
		if (view != null) {
			// Focus is recorded before the view is dropped so isFocused still reports it
			// afterwards.
			focused = view.hasFocus();
		}

		view = null;
		innerView = null;
		layoutParams = null;
		canvas = null;
		paint = null;
		typeface = null;
	}

	public int measureText(String text)
	{
		if (updatePaint() != null) {
			return (int)paint.measureText(text);
		}

		return 0;
	}

	void notifyChanged() {
		if ((!suppressNotifyChanged()) && (form != null))
			form.onValueChanged(this);
	}

	Typeface getTypefaceForPaint() {
		// Made lazily and cached until a change of bold, family or typeface clears it.
		if ((AppHost.activity != null) && (typeface == null)) {
			if (bold)
				typeface = Typeface.create(fontFamily, Typeface.BOLD);
			else {
				typeface = Typeface.create(fontFamily, Typeface.NORMAL);
			}
		}

		return typeface;
	}

	void notifySelectionChanged() {
		if ((!suppressSelectionEvent()) && (form != null))
			form.onItemClicked(this);
	}

	public void resetFont(int fontSize) {
		setFont("default", fontSize, AppHost.shadowColor, AppHost.defaultBold);
	}

	void notifyEditListChosen() {
		if ((!suppressEditListEvent()) && (form != null))
			form.onEditListChosen(this);
	}

	public void setFont(String fontFamily, int fontSize, int textColor, boolean bold)
	{
		this.typeface = null;
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.bold = bold;

		refreshView();
	}

	void notifyResize(int paramInt1, int paramInt2)
	{
		if ((!suppressResizeEvent(paramInt1, paramInt2)) && (form != null))
			form.suppressResizeEvent(paramInt1, paramInt2);
	}

	public void setSansSerif() {
		setFontFamily("sans-serif");
	}

	void notifyTouchDown(int paramInt1, int paramInt2) {
		this.moved = false;
		this.lastTouch.set(paramInt1, paramInt2);

		if ((!suppressTouchDownEvent(paramInt1, paramInt2)) && (form != null))
			form.onItemTouchDown(this, paramInt1, paramInt2);
	}

	public void setMediumText() {
		resetFont(AppHost.defaultFontSize);
	}

	void notifyTouchMove(int paramInt1, int paramInt2) {
		this.moved = true;

		if ((!suppressTouchMoveEvent(paramInt1, paramInt2)) && (form != null))
			form.onItemTouchMove(this, paramInt1, paramInt2);

		this.lastTouch.set(paramInt1, paramInt2);
	}

	public void setLargeText() {
		resetFont(AppHost.largeFontSize);
	}

	void notifyTouchUp(int paramInt1, int paramInt2) {
		if ((!suppressTouchUpEvent(paramInt1, paramInt2)) && (form != null))
			form.onItemTouchUp(this, paramInt1, paramInt2);
	}

	public void setHeadingText() {
		resetFont(AppHost.mediumFontSize);
	}

	protected int getTouchX() {
		return lastTouch.x;
	}

	public void setMonospace() {
		setFontFamily("monospace");
	}

	protected int getTouchY() {
		return lastTouch.y;
	}

	View getView() {
		return view;
	}

	public boolean increaseFontSize() {
		return setFontSize(fontSize + 1);
	}

	void handleClick()
	{
		// A click that ends a forwarded drag is swallowed once. Otherwise the form's cancel and
		// done buttons run those form actions, and any other component reports a selection.
		if (moved)
			moved = false;
		else {
			if (form != null) {
				if (this == form.getCancelButton()) {
					form.cancelIfAllowed();
					return;
				}if (this == form.getDoneButton()) {
					form.dismissWithDefault();
					return;
				}
			}

			notifySelectionChanged();
		}
	}

	View getContentView() {
		return innerView;
	}

	void onContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo)
	{
	}

	final void refreshView() {
		// Before build there is no view, so style changes are only stored.
		if (view != null) {
			updatePaint();
			onStyleChanged();
		}
	}

	void onFocusChanged(boolean focused) {
		this.focused = focused;

		if (focused) {
			if ((!suppressFocusEvent()) && (form != null))
				form.onItemFocusGained(this);
		} else if ((!suppressFocusLostEvent()) && (form != null))
			form.onItemFocusLost(this);
	}

	boolean onKeyEvent(int paramInt, KeyEvent paramKeyEvent)
	{
		return false;
	}

	void onStyleChanged()
	{
	}

	public int getTextColor()
	{
		return textColor;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	boolean onLongPress()
	{
		if ((!suppressLongPressEvent()) && (form != null)) {
			return form.onItemHeld(this);
		}

		return false;
	}

	public MenuPage getForm()
	{
		return form;
	}

	boolean onTouchEvent(MotionEvent motionEvent)
	{
		touchPoint.x = (int)motionEvent.getX();
		touchPoint.y = (int)motionEvent.getY();

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			notifyTouchDown(touchPoint.x, touchPoint.y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move is passed on only once it has gone touchSlop or more from the last passed
			// point; with a slop of 8, a down at (10, 10) ignores (15, 12) but passes (18, 10).
			if ((Math.abs(touchPoint.x - lastTouch.x) >= touchSlop) || (Math.abs(touchPoint.y - lastTouch.y) >= touchSlop))
				notifyTouchMove(touchPoint.x, touchPoint.y);
			break;
		case MotionEvent.ACTION_UP:
			notifyTouchUp(touchPoint.x, touchPoint.y);
		}

		// Returning false leaves the event to the view, so clicks and long clicks still fire.
		return false;
	}

	public boolean isFocused()
	{
		return focused;
	}

	public boolean isVisible()
	{
		return (view != null) && (view.getVisibility() == View.VISIBLE);
	}

	public int getHeight()
	{
		return size.height;
	}

	public int getWidth()
	{
		return size.width;
	}

	public char transformChar(char ch)
	{
		return ch;
	}

	/**
	 * One per component, made in the constructor and installed on its views by attachViews; each
	 * callback hands the event straight to the component.
	 */
	private static class ViewEventListener
			implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnCreateContextMenuListener, View.OnTouchListener
	{
		private Component component;

		ViewEventListener(Component component)
		{
			this.component = component;
		}

		public void onClick(View view)
		{
			component.handleClick();
		}

		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
		{
			component.onContextMenu(menu, info);
		}

		public void onFocusChange(View view, boolean focused)
		{
			component.onFocusChanged(focused);
		}

		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			return component.onKeyEvent(keyCode, event);
		}

		public boolean onLongClick(View view)
		{
			return component.onLongPress();
		}

		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			return component.onTouchEvent(motionEvent);
		}
	}
}
