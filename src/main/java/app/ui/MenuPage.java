/*
 * Full-screen page that holds child components plus two lists: numbered menu entries shown in the
 * options menu, and button cells shown in a bottom bar. build creates a root RelativeLayout with
 * the button bar pinned to the bottom and the page's own vertical content above it. The content is
 * wrapped in a ScrollView unless scrolling was disabled, and the root is then installed as the
 * activity content. The layouts store their sizes into AppHost, where getAvailableHeight and
 * getScreenWidth read them. Subclasses override the empty hooks, pages close through finish with a
 * result code, and a one-shot timer can call onDelayElapsed later.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

//======================================================================================================================
	public class MenuPage extends ComponentGroup implements DialogHelper.ResultCallback
	{
		/**
		 * Fills the window and stores its width and height into AppHost on every layout.
		 */
		private class RootLayout extends RelativeLayout
		{
			RootLayout()
			 {
				super(AppHost.activity);
				this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				this.setId(AppHost.nextRequestCode());
				this.setBackgroundColor(AppHost.fillColor);
			 }

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			 {
				super.onLayout(changed, l, t, r, b);
				AppHost.fitWidth = r - l;
				AppHost.maxSide = b - t;
			 }
		}

		/**
		 * Button bar; its laid-out height is stored as AppHost.unusedMetric.
		 */
		private class ContentLayout extends LinearLayout
		{
			ContentLayout()
			 {
				super(AppHost.activity);
				this.setId(AppHost.nextRequestCode());
				this.setBackgroundColor(AppHost.highlightColor);
			 }

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			 {
				super.onLayout(changed, l, t, r, b);
				AppHost.unusedMetric = b - t;
			 }
		}

		/**
		 * One-shot timer. It posts one message on construction and calls the page's onDelayElapsed
		 * when that message arrives, unless clear ran first.
		 */
		private static class DelayedCallback extends Handler
		{
			private MenuPage page;

			public DelayedCallback(MenuPage page, long delay)
			 { 
				this.page = page; 
				// A Handler built with no Looper uses the creating thread's Looper, so the
				// callback runs on that thread.
				this.sendMessageDelayed(new Message(), delay);
			 }

			public void clear()
			 {
				this.page = null;
			 }

			@Override
			public void handleMessage(Message message)
			 {
				if (page != null)
					page.onDelayElapsed();
				// Dropping the page makes any later message do nothing.
				page = null;
			 }
		 }

		protected boolean onItemTouchMove(Component c, int px, int py) { return false; }
		protected void onFilePicked(int requestCode, FileSource file) { }
		protected boolean onItemTouchUp(Component c, int px, int py) { return false; }
		protected boolean onItemTouchDown(Component c, int px, int py) { return false; }
		protected void onItemClicked(Component c) { }
		protected boolean onPaintItem(Component c) { return false; }
		protected boolean onEditListChosen(Component c) { return false; }
		protected boolean onItemFocusGained(Component c) { return false; }
		public void onDelayElapsed() { }
		protected boolean onItemOpened(Component c) { return false; }
		protected boolean onFormResult(int resultCode) { return false; }
		protected boolean onItemFocusLost(Component c)
		 {
			// Leaving a text field resets its position to 0.
			if (c instanceof TextField)
				((TextField)c).setPosition(0);
			return false;
		 }
		protected boolean onItemHeld(Component c) { return false; }
		protected boolean onValueChanged(Component c) { return false; }
		protected void onPermissionResult(int requestCode, String[] permissions, boolean granted) {}
		@Override
		public void onConfirmResult(boolean confirmed) { }
		protected void onPause() { }
		protected void onResume() { }
		protected void onLastFormClosed() {}
		protected boolean isCancelable() { return true; }
		public void onItemAction(Component c, int what) {}

		/** Runs the menu entry whose id matches the selected item. */
		public boolean onMenuItemSelected(MenuItem item)
		 {
			int itemId = item.getItemId();
			// Item ids are 1-based positions in items. Id 1, the primary item, maps to items[0];
			// ids outside 1..itemCount are not handled.
			if (itemId > 0 && itemId <= itemCount)
			 {
				items[itemId - 1].invoke();
				return true;
			 }
			return false;
		 }

		public boolean onItemChosen(MenuEntry entry) { return false; }
		protected int getDefaultResult() { return 0; }

		@Override
		protected boolean onBackKey()
		 {
			// Back counts as handled even when the page is not cancelable.
			this.cancelIfAllowed();
			return true;
		 }

		public void show()
		 {
			AppHost.showForm(this);
		 }

		boolean populateMenu(Menu menu)
		 {
			// The menu is rebuilt from scratch on each call, adding entries in id order.
			menu.clear();
			if (itemCount == 0)
				return false;
			for (int i = 0; i < itemCount; ++i)
				items[i].addTo(menu);
			return true;
		 }

		boolean onCreateMenu(Menu menu)
		 {
			return true;
		 }

		public void showMessageResourceFor(int type, int id, int duration)
		 {
			this.showMessageFor(type, AppHost.getString2(id), duration);
		 }

		public void showMessageResource(int type, int id)
		 {
			this.showMessageFor(type, AppHost.getString2(id), 3500);
		 }

		public void showMessageFor(int type, String msg, int duration)
		 {
			// Types other than 1 to 4 show nothing.
			if (type == 1 || type == 2 || type == 3) // timed messages
			 {   
				new DialogHelper(type, msg, duration);
			 } 
			else if (type == 4) // dialog that reports back to this page
			 {
				new DialogHelper(this, type, msg, 0);
			 }
		 }

		public void showMessage(int type, String msg)
		 {
			showMessageFor(type, msg, 3500);
		 }

		@Override
		boolean onKeyEvent(int keyCode, KeyEvent event)
		 {
			Component c = getFocusedChild();
			// Back, ignoring auto-repeats, goes first to the focused child and then to the page.
			// Other keys offer their display-label character the same way, and evaluation stops at
			// the first handler that returns true.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				return c != null && c.onBackKey() || this.onBackKey();
			else
				return c != null && c.acceptsChar(event.getDisplayLabel()) || this.acceptsChar(event.getDisplayLabel());
		 }

		@Override
		protected boolean acceptsChar(char c)
		 {
			return false;
		 }

		public static int power(int base, int exponent)
		 {
			int prod = 1;
			// An exponent of 0 or less gives 1; power(3,4) multiplies four times to get 81.
			for (int i = 1; i <= exponent; ++i)
				prod *= base;
			return prod;
		 }

		public int getAvailableHeight()
		 {
			// With buttons, the bar height is subtracted: 800 minus a 96-pixel bar gives 704. Both
			// values are current only after the layouts have run.
			if (buttonCount > 0)
				return AppHost.maxSide - AppHost.unusedMetric;
			else
				return AppHost.maxSide;	
		 }

		public int getScreenWidth()
		 {
			return AppHost.fitWidth;
		 }

		public boolean push()
		 {
			return AppHost.pushForm(this);
		 }

		public void cancelDelay()
		 {
			if (delayTimer != null)
				delayTimer.clear();
			delayTimer = null;
		 }

		public void startDelay(long delay) 
		 {
			// Only one delay is pending at a time; the previous timer is cleared so its message
			// does nothing.
			cancelDelay();
			delayTimer = new DelayedCallback(this, delay);
		 }

		public void setTitle(String title)
		 {
			this.title = title;
			// A null or empty title is stored but leaves the activity title unchanged.
			if (AppHost.activity != null && title != null && title.length() > 0)
				AppHost.activity.setTitle(this.title);
		 }

		public void disableScrolling()
		 { 
			scrollable = false; 
		 }

		@Override
		void release()
		 {
			if (rootLayout != null)
				((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
			super.release();
			scrollView = null;
			contentLayout = null;
			rootLayout = null;
			// Each menu entry is cleared once the views are gone.
			for (int i = 0; i < itemCount; ++i)
				items[i].clearItem();
		 }

		LinearLayout getContentLayout()
		 {
			if (this.getView() != null)
				return (LinearLayout)this.getView();
			else
				return null;
		 }

		public void finish(int rc)
		 {
			AppHost.popForm(this, rc);
		 }

		@Override
		void build()
		 {
			if (title != null && title.length() > 0) 
				AppHost.activity.setTitle(title);
			// contentLayout must exist before super.build, because attachChild places button cells
			// into it.
			rootLayout = new RootLayout();
			contentLayout = new ContentLayout();
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			contentLayout.setLayoutParams(bottomParams);
			rootLayout.addView(contentLayout);
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The main area fills the space above the button bar.
			menuParams.addRule(RelativeLayout.ABOVE, contentLayout.getId());
			if (scrollable)
			 {
				scrollView = new ScrollView(AppHost.activity);
				scrollView.setId(AppHost.nextRequestCode());
				rootLayout.addView(scrollView, menuParams);
			 }
			LinearLayout ll = new LinearLayout(AppHost.activity);
			this.attachViews(ll, null, false);
			this.getContentLayout().setOrientation(LinearLayout.VERTICAL); 
			// With scrolling, the content goes inside the ScrollView; otherwise it takes the
			// scroll view's place above the button bar.
			if (scrollable)
				scrollView.addView(getContentLayout(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			else
				rootLayout.addView(getContentLayout(), menuParams);
			super.build();
			// A page with no buttons hides the bar, so the content can use the full height.
			if (this.buttonCount == 0)
				this.hideContent();
			else this.showButtons();
			AppHost.activity.setContentView(rootLayout);
			// Asks the activity to rebuild the options menu for this page's entries.
			AppHost.activity.invalidateOptionsMenu();
		 }

		public MenuPage(String title, String primaryLabel)
		 {
			super(null);
			this.title = title;
			this.primaryLabel = primaryLabel;
			this.setForm(this);
			// The primary entry always gets id 1 and takes the first slot.
			this.primaryItem = new MenuEntry(this, this.primaryLabel, itemCount + 1, 0);
			items[itemCount++] = this.primaryItem;
		 }

		public ButtonCell createButton(String label)
		 {
			ButtonCell b = new ButtonCell(this, label);
			addChild(b);
			// buttonCount drives the bar's visibility and getAvailableHeight.
			++buttonCount;
			return b;
		 }

		public ButtonCell createButtonFromResource(int id)
		 {
			return createButton(AppHost.getString2(id));
		 }

		@Override
		void attachChild(Component c)
		 {
			if (c instanceof ButtonCell)
			 {
				// Button cells skip normal child placement and go into the bottom bar, each with a
				// fresh id.
				c.getView().setId(AppHost.nextRequestCode());
				contentLayout.addView(c.getView());
			 }
			else
			 {
				super.attachChild(c);
			 }
		 }

		public void hideContent()
		 {
			if (contentLayout != null)
				contentLayout.setVisibility(View.GONE);
		 }

		public void hideKeyboard(Component c)
		 {
			if (AppHost.activity != null && c.getContentView() != null)
			 {
				InputMethodManager imm = (InputMethodManager)AppHost.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(c.getContentView().getWindowToken(), 0);
			 }
		 }

		public void showButtons()
		 {
			if (contentLayout != null && buttonCount > 0)
				contentLayout.setVisibility(View.VISIBLE);
		 }

		public void createDoneButton()
		 {
			// Uses the primary entry's label, falling back to "Done".
			doneButton = createButton(this.primaryItem != null ? this.primaryItem.getLabel() : "Done");
		 }

		public void addCancelItem()
		 {
			setCancelItem("Cancel", 0);
		 }

		public void setCancelItem(String text, int iconRes)
		 {
			cancelItem = addItem(text, iconRes);
		 }

		public void createCancelButton()
		 {
			cancelButton = createButton(cancelItem != null? cancelItem.getLabel() : "Cancel");
		 }

		public MenuEntry addItem(String text, int iconRes)
		 {
			MenuEntry item = new MenuEntry(this, text, itemCount + 1, iconRes);
			// The array doubles when full, so the 17th entry grows capacity from 16 to 32. Ids
			// stay equal to 1-based positions.
			if (itemCount == items.length)
				items = java.util.Arrays.copyOf(items, itemCount * 2);
			items[itemCount++] = item;
			return item;
		 }

		public MenuEntry addItemLabel(String title)
		 {
			return addItem(title, 0);
		 }

		public MenuEntry addItemResource(int id)
		 {
			return addItem(AppHost.getString2(id), 0);
		 }

		public void setDoneButton(String text)
		 {
			doneButton = createButton(text);
		 }

		public MenuEntry addActionResource(int id)
		 {
			return addItem(AppHost.getString2(id), 0);
		 }

		public void cancelIfAllowed()
		 {
			// -2 is the cancel result passed to finish.
			if (isCancelable())
				this.finish(-2);
		 }

		public void dismissWithDefault()
		 {
			int result = getDefaultResult();
			// A result of -3 from getDefaultResult keeps the page open; the default of 0 closes it
			// with result 0.
			if (result != -3)
				this.finish(result);
		 }

		public ButtonCell getDoneButton()
		 {
			return doneButton;
		 }

		public ButtonCell getCancelButton()
		 {
			return cancelButton;
		 }

		public MenuEntry getCancelItem()
		 {
			return cancelItem;
		 }

		public MenuEntry getPrimaryItem()
		 {
			return primaryItem;
		 }

//member variables
		private DelayedCallback delayTimer;
		private String title;
		private String primaryLabel;
		private MenuEntry primaryItem;
		private RootLayout rootLayout;
		private ScrollView scrollView;
		private ContentLayout contentLayout;

		/**
		 * Menu entries in id order; only the first itemCount slots are used.
		 */
		private MenuEntry[] items = new MenuEntry[16];
		private int itemCount;

		private ButtonCell doneButton; 
		private ButtonCell cancelButton;
		private int buttonCount;
		/**
		 * Read in build, so disableScrolling must run before build to take effect.
		 */
		private boolean scrollable = true;
		private MenuEntry cancelItem;
	 }
//----------------------------------------------------------------------------------------------------------------------
