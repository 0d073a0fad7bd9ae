/*
 * Shows a labelled choice row whose real Android Spinner is one pixel tall, while a prompt
 * TextView and a TextView copying the chosen row carry the visible text. Rows come either from a
 * Database, after an optional hint row, or from a copied string array, and either list can end
 * with an edit-list row. selectedIndex is an adapter position that survives release and is
 * reapplied whenever build or a rebuild refills the adapter. hintCount turns positions into record
 * indexes.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class ChoiceSpinner extends Component implements AdapterView.OnItemSelectedListener
{
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String[] items;
	private String hintText;
	/**
	 * Either 0 or 1: the number of hint rows ahead of the data-source rows, and so the offset
	 * between an adapter position and a record index.
	 */
	private int hintCount;
	public static String noSelectionText = "No selection";
	private boolean wideLayout;
	private boolean showAddItem;
	private Database dataSource;
	private static String addItemLabel = "Edit list...";
	private TextView promptView;
	private String prompt;
	private boolean compact;
	private TextView selectedView;
	/**
	 * Adapter position of the chosen row, -1 at first; kept across release so the next build
	 * restores it.
	 */
	private int selectedIndex = -1;

	public ChoiceSpinner(MenuPage form, String paramString)
	{
		super(form);
		this.prompt = paramString;
		setHint(noSelectionText);
	}

	/**
	 * Refills the adapter from the items array with no hint row, then the optional edit-list row.
	 * Before build the adapter is null and only the selection is stored.
	 */
	private void rebuildAdapter() {
		if (adapter != null) {
			adapter.clear();

			if (items != null) {
				for (String s : items) {
					adapter.add(s);
				}
			}

			if (showAddItem) {
				adapter.add(addItemLabel);
			}
		}

		setSelectedIndex(selectedIndex);
	}

	public void markCompact()
	{
		this.compact = true;
	}

	protected boolean allowsClear()
	{
		return false;
	}

	/**
	 * Removes the hint row's offset, so with a hint, position 3 reads record 2; the hint row
	 * itself, or no data source, gives 0.
	 */
	public int getSelectedId() {
		RecordTable database = dataSource;

		if (database != null && this.selectedIndex >= this.hintCount) {
			return database.getIdAt(this.selectedIndex - this.hintCount);
		}
		return 0;
	}

	public void setShowAddItem(boolean flag) {
		this.showAddItem = flag;
	}

	public void setDataSource(Database source) {
		dataSource = source;
		refreshFromSource();
	}

	public void setHint(String paramString) {
		if ((paramString != null) && (paramString.length() != 0)) {
			this.hintCount = 1;
			hintText = paramString;
		} else {
			hintCount = 0;
		}
	}

	/**
	 * An index outside the rows, such as -1 or 5 with three rows, falls back to 0. The field is
	 * set before setSelection, so the spinner's callback for this position finds it unchanged and
	 * sends no notification.
	 */
	public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;

		if ((adapter != null) && (adapter.getCount() > 0)) {
			if ((selectedIndex < 0) || (selectedIndex >= adapter.getCount())) {
				selectedIndex = 0;
			}

			spinner.setSelection(selectedIndex);
			selectedView.setText((String)spinner.getItemAtPosition(selectedIndex));
		}
	}

	/**
	 * With a hint row, record 2 becomes position 3; a result below zero is clamped to 0 by
	 * setSelectedIndex.
	 */
	public void selectId(int recordId) {
		RecordTable localRecordTable = dataSource;

		if (localRecordTable != null)
			setSelectedIndex(localRecordTable.indexOfId(recordId) + hintCount);
	}

	/**
	 * Dropping the data source makes getSelectedId return 0 and selectId do nothing. The array is
	 * copied so later changes by the caller don't alter the rows; an empty array counts as null.
	 */
	public void setItems(String[] paramArrayOfString)
	{
		dataSource = null;

		if ((paramArrayOfString != null) && (paramArrayOfString.length != 0)) {
			this.items = new String[paramArrayOfString.length];
			System.arraycopy(paramArrayOfString, 0, this.items, 0, paramArrayOfString.length);
		} else {
			this.items = null;
		}

		rebuildAdapter();
	}

	public void refreshFromSource()
	{
		rebuildItems(this.selectedIndex);
	}

	public void rebuildItems(int index) {
		if ((adapter != null) && (dataSource != null)) {
			adapter.clear();

			if (hintCount > 0) {
				adapter.add(hintText);
			}

			String[] arrayOfString = dataSource.toStringArray();

			if (arrayOfString != null) {
				for (String s : arrayOfString) {
					adapter.add(s);
				}

			}

			// The check runs before the edit-list row is appended, so a stale index equal to the
			// old row count resets to 0 instead of landing on that row: hint plus two records
			// gives 3 rows, and index 3 becomes 0. Negative indexes are clamped by
			// setSelectedIndex.
			if (index > 0) {
				if (index >= adapter.getCount()) {
					index = 0;
				}
			}

			if (showAddItem) {
				adapter.add(addItemLabel);
			}

			setSelectedIndex(index);
		}
	}

	public void setWide() {
		wideLayout = true;
	}

	void build()
	{
		ImageView localImageView = new ImageView(AppHost.activity);
		ViewGroup localViewGroup = new SpinnerLayout(localImageView, wideLayout);

		spinner = new Spinner(AppHost.activity);
		spinner.setId(AppHost.nextRequestCode());

		// Full width, one pixel high, top-left: the spinner only supplies the drop-down, while the
		// text views below it show the prompt and the chosen row.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, 1);

		localLayoutParams.addRule(10);
		localLayoutParams.addRule(9);

		localViewGroup.addView(spinner, localLayoutParams);

		promptView = new TextView(AppHost.activity);
		promptView.setId(AppHost.nextRequestCode());

		if (AppHost.fontsReady) {
			promptView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		promptView.setTextColor(AppHost.shadowColor);
		promptView.setTextSize(AppHost.largeFontSize);

		localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);

		// Prompt, chosen-row text and divider are stacked in that order down the left edge.
		localLayoutParams.addRule(3, spinner.getId());
		localLayoutParams.addRule(9);

		localViewGroup.addView(promptView, localLayoutParams);

		localImageView.setId(AppHost.nextRequestCode());

		localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);

		// Arrow at the right edge, centred vertically.
		localLayoutParams.addRule(11);
		localLayoutParams.addRule(15);

		localViewGroup.addView(localImageView, localLayoutParams);

		selectedView = new TextView(AppHost.activity);
		selectedView.setId(AppHost.nextRequestCode());
		selectedView.setTextColor(AppHost.shadowColor);
		selectedView.setTextSize(AppHost.defaultFontSize);

		localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);

		localLayoutParams.addRule(3, promptView.getId());
		localLayoutParams.addRule(9);

		localViewGroup.addView(selectedView, localLayoutParams);

		DividerBar.DividerView localDividerView;

		if (compact) {
			localDividerView = new DividerBar.DividerView(0);
		} else {
			localDividerView = new DividerBar.DividerView(3);
		}
		localLayoutParams = new RelativeLayout.LayoutParams(-1, AppHost.halfFontHeight);

		localLayoutParams.addRule(3, selectedView.getId());
		localLayoutParams.addRule(9);

		localViewGroup.addView(localDividerView, localLayoutParams);

		setView(localViewGroup);

		// Made only after every view exists, because the fill below ends in setSelectedIndex,
		// which writes into spinner and selectedView.
		adapter = new ArrayAdapter<String>(AppHost.activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setPrompt(prompt);
		spinner.setOnItemSelectedListener(this);
		promptView.setText(prompt);

		if (dataSource != null)
			refreshFromSource();
		else
			rebuildAdapter();
	}

	/**
	 * items, data source and selectedIndex are kept, so a later build restores the same rows and
	 * choice.
	 */
	void release()
	{
		super.release();

		spinner = null;
		promptView = null;
		selectedView = null;
		adapter = null;
	}

	public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong)
	{
		// Picking the edit-list row, the last row when shown, notifies the form but leaves
		// selectedIndex and the shown text unchanged.
		if (position != selectedIndex) {
			int count = adapter.getCount();

			if ((showAddItem) && (position == count - 1)) {
				notifyEditListChosen();
			} else {
				selectedIndex = position;
				selectedView.setText((String)spinner.getItemAtPosition(position));
				notifySelectionChanged();
			}
		}
	}

	public void onNothingSelected(AdapterView<?> paramAdapterView)
	{
	}

	@Override
	void handleClick()
	{
		// the form gets the first chance to handle the click before the drop-down opens
		if (!allowsClear() && (getForm() == null || !getForm().onItemOpened(this))) {
			// Clicks land on the surrounding layout, so the one-pixel spinner is clicked here to
			// open its drop-down.
			spinner.performClick();
		}
	}

	public Database getDataSource()
	{
		return dataSource;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * The constructor posts a message to itself, so the arrow bitmap is made later on the looper
	 * of the creating thread, outside the layout pass that asked for it; its size is read from
	 * AppHost.comboBoxHeight when the message runs.
	 */
	static class ImageHandler extends Handler {
		private ImageView image;
		private boolean useAltBitmap;

		ImageHandler(ImageView image, boolean flag) {
			this.image = image;
			useAltBitmap = flag;
			sendEmptyMessage(0);
		}

		public void handleMessage(Message message) {
			if (useAltBitmap)
				image.setImageBitmap(AppHost.makeRightArrow(AppHost.comboBoxHeight));
			else
				image.setImageBitmap(AppHost.makeDownArrow(AppHost.comboBoxHeight));
		}
	}

	static class SpinnerLayout extends RelativeLayout {
		private int lastHeight;
		private ImageView icon;
		private boolean wideFlag;

		SpinnerLayout(ImageView icon, boolean wide) {
			super(AppHost.activity);

			this.icon = icon;
			wideFlag = wide;

			setFocusable(true);
			setBackgroundResource(android.R.drawable.list_selector_background);
			setPadding(AppHost.padding, AppHost.halfFontHeight, AppHost.padding, 0);
		}

		protected void onLayout(boolean paramBoolean, int left, int top, int right, int bottom)
		{
			super.onLayout(paramBoolean, left, top, right, bottom);

			int height = bottom - top;

			// Only a changed height republishes AppHost.comboBoxHeight and redraws the arrow, so
			// repeated layout passes at one height make no new bitmap.
			if (this.lastHeight != height) {
				this.lastHeight = height;
				AppHost.comboBoxHeight = height;
				new ChoiceSpinner.ImageHandler(icon, wideFlag);
			}
		}
	}
}
