/*
 * Base for the app's Robolectric tests. It builds the launcher activity, then moves the main
 * looper's clock forward so posted and delayed work runs. It finds views by walking the visible
 * tree under the window's decor view. Helpers find controls by text, by label or by spinner prompt
 * and act on them as a tap would, idling briefly after each action so callbacks and screen changes
 * finish before the next assertion. launch or start must come first, because every other helper
 * reads controller and activity. tearDown stops anything still running so static state does not
 * carry into the next test.
 */
package app.bowling;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import app.ui.AppHost;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the launcher activity and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<FramesActivity> controller;
	protected FramesActivity activity;

	/** Starts the app and waits out the splash screen and the licence answer. */
	protected void start() {
		launch();
		// Five seconds of looper time runs the delayed callbacks queued during startup, so the
		// first screen is ready when start returns.
		idle(5000);
	}

	/** Creates and shows the launcher activity. */
	protected void launch() {
		controller = Robolectric.buildActivity(FramesActivity.class).setup();
		activity = controller.get();
	}

	/** Ends the activity and the app's static state, as a closed process would. */
	protected void stop() {
		// Statics outlive the activity, so they are cleared before it is destroyed; otherwise a
		// later start in the same test would find the old forms and data.
		AppHost.popAllForms();
		BowlingApp.shutdown();
		controller.pause().stop().destroy();
		idle(100);
	}

	@After
	public void tearDown() {
		// Only an activity that is still alive is stopped. Tests that called stop themselves are
		// not stopped twice, and a test that never launched does not touch the null controller.
		if (activity != null && !activity.isDestroyed())
			stop();
	}

	protected void idle(long millis) {
		// Advances the paused main looper's clock, running every message and delayed runnable that
		// falls due within the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected View root() {
		return activity.getWindow().getDecorView();
	}

	protected <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root(), type, found);
		return found;
	}

	/**
	 * Depth-first walk in tree order. The visibility check applies only to the view being added,
	 * so visible children inside a hidden group are still collected.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/**
	 * Matches a substring of any visible TextView; buttons and edit fields are TextViews too, so
	 * their text counts.
	 */
	protected boolean shows(String text) {
		for (TextView view : views(TextView.class))
			if (view.getText().toString().contains(text))
				return true;
		return false;
	}

	protected void click(String text) {
		for (Button button : views(Button.class))
			if (!(button instanceof CheckBox) && button.getText().toString().equals(text)) {
				button.performClick();
				idle(200);
				return;
			}
		fail("no button " + text);
	}

	/** The view that follows the label in the label's parent. */
	private <T extends View> T beside(String label, Class<T> type) {
		for (TextView view : views(TextView.class))
			if (view.getText().toString().equals(label) && view.getParent() instanceof ViewGroup) {
				List<T> found = new ArrayList<>();
				collect((View) view.getParent(), type, found);
				if (!found.isEmpty())
					return found.get(0);
			}
		fail("no " + type.getSimpleName() + " labelled " + label);
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	protected void type(String label, String text) {
		beside(label, EditText.class).setText(text);
	}

	protected void check(String label, boolean on) {
		CheckBox box = beside(label, CheckBox.class);
		// Clicks only when the state differs, so asking for true twice leaves the box on rather
		// than toggling it back.
		if (box.isChecked() != on)
			box.performClick();
		idle(100);
	}

	protected Spinner picker(String prompt) {
		for (Spinner spinner : views(Spinner.class))
			if (prompt.contentEquals(spinner.getPrompt()))
				return spinner;
		fail("no picker " + prompt);
		return null;
	}

	protected List<String> items(String prompt) {
		Spinner spinner = picker(prompt);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			items.add(String.valueOf(spinner.getItemAtPosition(i)));
		return items;
	}

	protected void pick(String prompt, String item) {
		Spinner spinner = picker(prompt);
		// Items are compared by their string form, as items lists them. An absent item fails with
		// the whole list in the message, for example pick on an empty Event picker reports [No
		// selection, Edit list...].
		int index = items(prompt).indexOf(item);
		if (index < 0)
			fail(item + " not in " + items(prompt));
		spinner.setSelection(index);
		idle(200);
	}

	/** Opens the picker's list editor through its last entry. */
	protected void editList(String prompt) {
		Spinner spinner = picker(prompt);
		// In the pickers these tests use, the last entry is Edit list..., so selecting it opens
		// the list editor instead of choosing a record.
		spinner.setSelection(spinner.getCount() - 1);
		idle(200);
	}

	protected String selected(String prompt) {
		return String.valueOf(picker(prompt).getSelectedItem());
	}

	/** Taps the picker as a whole (the form may take the tap before the drop-down opens). */
	protected void tap(String prompt) {
		((View) picker(prompt).getParent()).performClick();
		idle(200);
	}

	/** Adds records through the list editor that the picker's last entry opens. */
	protected void addRecords(String prompt, String... names) {
		editList(prompt);
		for (String name : names) {
			click("New");
			// Each name may carry one value after an equals sign. "Strike Zone=24" types Strike
			// Zone into Name and 24 into Lane Count for the Alley picker, or into Length for any
			// other picker.
			String[] fields = name.split("=");
			type("Name", fields[0]);
			if (fields.length > 1)
				type(prompt.equals("Alley") ? "Lane Count" : "Length", fields[1]);
			click("Save");
		}
		// Back leaves the list editor for the screen that holds the picker.
		back();
	}

	protected ListView list() {
		List<ListView> lists = views(ListView.class);
		// Gives a readable failure instead of an index error from get(0) when no list is showing.
		assertNotNull("no list", lists.isEmpty() ? null : lists.get(0));
		return lists.get(0);
	}

	protected void tapRow(int row) {
		ListView list = list();
		// Populating the rows makes getChildAt return a view for the clicked row; row is a child
		// index of the laid-out list.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		idle(200);
	}

	protected void menu(String title) {
		// A fresh menu is created and prepared on each call, as the activity would on opening it,
		// so entries shown or hidden for the current screen match. The click then goes through the
		// shadow by item id.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				shadowOf(activity).clickMenuItem(item.getItemId());
				idle(200);
				return;
			}
		}
		fail("no menu entry " + title);
	}

	protected void back() {
		activity.onBackPressed();
		idle(200);
	}

	protected AlertDialog dialog() {
		// The most recently shown alert, even if it has since been dismissed; null if no alert has
		// been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void answerYes() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
	}

	protected String message() {
		AlertDialog dialog = dialog();
		// Null when no alert has been shown, so a test can assert that nothing was reported.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
