/*
 * Container component that keeps its children in a growable array, offers factory methods that
 * create a widget, add it and return it, and passes build and release on to each child in the
 * order added. addChild only records the child and makes this group its parent. The child's view
 * is placed into this group's view later, when the child attaches its view and calls attachChild.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.ScrollView;

public class ComponentGroup extends Component
{
	/**
	 * Starts with room for 32 and doubles when full, so the 33rd child grows the array to 64.
	 */
	private Component[] children = new Component[32];
	private int childCount;

	public ComponentGroup(MenuPage form) {
		super(form);
	}

	void attachChild(Component component)
	{
		// Each child view gets a fresh id before it is added.
		component.getView().setId(AppHost.nextRequestCode());

		ViewGroup contentGroup;
		// A ScrollView holds a single child, so children go into that inner group rather than the
		// ScrollView itself.
		if ((getView() instanceof ScrollView))
			contentGroup = (ViewGroup)((ScrollView)getView()).getChildAt(0);
		else {
			contentGroup = (ViewGroup)getView();
		}
		contentGroup.addView(component.getView());

		// fillViewport lets the scroll content stretch to the visible height instead of shrinking
		// to its content, so a ChoiceList can fill the space.
		if ((component instanceof ChoiceList))
		{
			if ((getView() instanceof ScrollView))
				((ScrollView)getView()).setFillViewport(true);
			else if ((getView().getParent() instanceof ScrollView))
				((ScrollView)getView().getParent()).setFillViewport(true);
		}
	}

	protected int getChildCount()
	{
		return childCount;
	}

	public TextItem addLabel(String text)
	{
		TextItem item = new TextItem(getForm(), text, 1);
		addChild(item);

		return item;
	}

	public CheckBoxCell addCheckBoxRes(int res)
	{
		return addCheckBox(AppHost.getString2(res));
	}

	public CheckBoxCell addCheckBox(String label)
	{
		CheckBoxCell checkBox = new CheckBoxCell(getForm(), label);
		addChild(checkBox);

		return checkBox;
	}

	public ChoiceSpinner addSpinner(String paramString, Database paramDatabase, boolean showAdd) {
		return addSpinnerWithHint(paramString, paramDatabase, showAdd, ChoiceSpinner.noSelectionText);
	}

	/**
	 * Before build the spinner has no adapter, so hint, edit-list flag and data source are only
	 * stored here; the rows are made when build runs.
	 */
	public ChoiceSpinner addSpinnerWithHint(String label, Database source, boolean showAdd, String hint) {
		ChoiceSpinner spinner = new ChoiceSpinner(getForm(), label);
		spinner.setHint(hint);
		spinner.setShowAddItem(showAdd);
		spinner.setDataSource(source);
		addChild(spinner);

		return spinner;
	}

	public ChoiceSpinner addSpinnerFromItems(String label, String[] items, boolean showAdd) {
		ChoiceSpinner spinner = new ChoiceSpinner(getForm(), label);
		// No hint row, so the spinner's positions match the array's indexes.
		spinner.setHint(null);
		spinner.setShowAddItem(showAdd);
		spinner.setDataSource(null);
		spinner.setItems(items);
		addChild(spinner);

		return spinner;
	}

	public DateField addDateFieldRes(int res) {
		DateField dateField = new DateField(getForm(), AppHost.getString2(res));
		addChild(dateField);

		return dateField;
	}

	public DateField addDateField(String label)
	{
		DateField dateField = new DateField(getForm(), label);
		addChild(dateField);

		return dateField;
	}

	public TextField addTextInput(String paramString, int maxLength)
	{
		return addTextInputFull(paramString, maxLength, false);
	}

	public TextField addTextInputFull(String paramString, int maxLength, boolean paramBoolean)
	{
		TextField textField = new TextField(getForm(), paramString, maxLength, paramBoolean);
		addChild(textField);

		return textField;
	}

	public DrawSurface addImage(int imageRes) {
		DrawSurface image = new DrawSurface(getForm(), imageRes);
		addChild(image);

		return image;
	}

	public TextPanel addListItem(String paramString)
	{
		TextPanel item = new TextPanel(getForm(), paramString);
		addChild(item);

		return item;
	}

	public TextItem addHeadingRes(int res)
	{
		TextItem item = new TextItem(getForm(), AppHost.getString2(res), 2);
		addChild(item);

		return item;
	}

	public TextItem addText(String paramString)
	{
		TextItem item = new TextItem(getForm(), paramString, 0);
		addChild(item);

		return item;
	}

	public ChoiceList addChoiceList() {
		ChoiceList list = new ChoiceList(getForm());
		addChild(list);

		return list;
	}

	public ChoiceList addChoiceListFromSource(Database source) {
		ChoiceList list = new ChoiceList(getForm());
		addChild(list);
		list.setDataSource(source);

		return list;
	}

	public ChoiceList addChoiceListWithHeader(TextPanel header) {
		ChoiceList list = new ChoiceList(getForm());
		addChild(list);
		list.setHeader(header);

		return list;
	}

	public ChoiceList addChoiceListWithHeader(TextPanel header, String[] items) {
		ChoiceList list = new ChoiceList(getForm());
		addChild(list);
		list.setHeader(header);
		list.setItems(items);

		return list;
	}

	public ChoiceList addChoiceListFromArray(String[] items) {
		ChoiceList list = new ChoiceList(getForm());
		addChild(list);
		list.setItems(items);

		return list;
	}

	public TextField addNumberInputRes(int res, int maxValue)
	{
		return addNumberInputFull(AppHost.getString2(res), maxValue, false);
	}

	public TextField addNumberInput(String paramString, int maxValue)
	{
		return addNumberInputFull(paramString, maxValue, false);
	}

	public TextField addNumberInputFull(String label, int maxValue, boolean rightAligned) {
		int count;
		// The loop stops at the first count for which MenuPage.power(10, count) exceeds maxValue,
		// and that count becomes the field's length.
		for (count = 1; MenuPage.power(10, count) <= maxValue; count++);

		TextField field = new TextField(getForm(), label, count, rightAligned);
		field.setIntegerMode(maxValue);
		addChild(field);

		return field;
	}

	public LayoutItem addLayout(int orientation)
	{
		LayoutItem layout = new LayoutItem(getForm(), orientation);
		addChild(layout);

		return layout;
	}

	public TextField addDecimalInput(String label, int maxLength) {
		TextField field = new TextField(getForm(), label, maxLength, false);
		field.setDecimalMode();
		addChild(field);

		return field;
	}

	public DividerBar addDividerLine() {
		return addDivider(1);
	}

	public DividerBar addDivider(int style) {
		DividerBar dividerBar = new DividerBar(getForm(), style);
		addChild(dividerBar);

		return dividerBar;
	}

	public DividerBar addSpacer() {
		return addDivider(0);
	}

	void build()
	{
		// Children are built in the order they were added, which is also the order their views
		// enter this group.
		for (int i = 0; i < childCount; i++)
			children[i].build();
	}

	void release()
	{
		for (int i = 0; i < childCount; i++)
			children[i].release();
	}

	/**
	 * Checks direct children only, skipping those without a view; returns the first focused one,
	 * or null.
	 */
	public Component getFocusedChild()
	{
		for (int i = 0; i < getChildCount(); i++)
			if ((children[i].getView() != null) && (children[i].getView().isFocused()))
				return children[i];

		return null;
	}

	public void addChild(Component child) {
		// Set here so the child's later attachViews can call back into attachChild.
		child.setParent(this);
		if (childCount == children.length)
			children = java.util.Arrays.copyOf(children, childCount * 2);
		children[childCount] = child;
		childCount += 1;
	}
}
