package app.bowling;

import app.ui.AppHost;
import app.ui.ButtonCell;
import app.ui.Component;
import app.ui.LayoutItem;
import app.ui.MenuEntry;
import app.ui.MenuPage;

/**
 * Screen for scoring a game in progress, or for replaying and editing a
 * stored game. Constructed with a series and game for replay, or with a
 * {@link GameState} for active scoring.
 */
public class GameScreen extends MenuPage {

	/** Score sheet panel. */
	private ScoreSheetPanel sheetPanel;

	/** Layout item holding the info views and the scoring region. */
	private LayoutItem primaryLayout;

	/** Layout item for the scoring-screen region. */
	private LayoutItem secondaryLayout;

	/** Primary game info view. */
	private GameInfoView primaryInfo;

	/** Secondary game info view. */
	private GameInfoView secondaryInfo;

	/** Interactive scoring screen for the in-progress frame. */
	private ScoringScreen scoringScreen;

	/** Slider for the target board (arrows). */
	private ScoreSheetView targetSlider;

	/** Slider for the standing position (approach dots). */
	private ScoreSheetView positionSlider;

	/** Frame whose ball changes when the "both lanes" question is confirmed. */
	private FrameState frameToChange;

	/** Ball selection queued for {@link #frameToChange}. */
	private int ballToChange;

	/** Action awaiting the result of the current dialog. */
	private int pendingAction;

	/** Bowler series being replayed (replay mode only). */
	private BowlerSeries series;

	/** Replay controller (replay mode only). */
	private GameController controller;

	/** Working frame used when no game state is active. */
	private FrameState frame;

	/** Historic game record (replay mode only). */
	private Game game;

	/** True for replay/edit mode; false for active state-driven scoring. */
	private boolean replayMode;

	/** Standard score-shot button. */
	private ButtonCell scoreButton;

	/** Undo last shot button. */
	private ButtonCell undoButton;

	/** Delete game button (replay mode). */
	private ButtonCell deleteButton;

	/** Strike/spare button; label flips between "Strike" and "Spare". */
	private ButtonCell strikeButton;

	/** In-panel menu entry: score current shot. */
	private MenuEntry scoreShotButton;

	/** In-panel menu entry: change ball selection. */
	private MenuEntry changeBallButton;

	/** In-panel menu entry: select bowler. */
	private MenuEntry selectBowlerButton;

	/** In-panel menu entry: remove current bowler. */
	private MenuEntry removeBowlerButton;

	/** In-panel menu entry: undo last shot. */
	private MenuEntry undoShotButton;

	/** In-panel menu entry: delete this game (replay mode). */
	private MenuEntry deleteGameButton;

	/** In-panel menu entry: open options dialog. */
	private MenuEntry optionsButton;

	/** Current state in progressive scoring mode; null in replay mode. */
	private GameState state;

	/**
	 * Construct a stand-alone replay/edit screen for a historic game.
	 *
	 * @param series series context (for replay mode storage)
	 * @param game   game to replay
	 */
	public GameScreen(BowlerSeries series, Game game) {

		super("Replay", "Done");

		// The screen works on the controller's current sheet, so the controller must exist before
		// frame is assigned.
		disableScrolling();
		this.series = series;
		this.game = game;
		controller = new GameController(series, game);
		frame = controller.getCurrentSheet();
		replayMode = true;

		setDoneButton("Done");

		scoreButton = createButton("Score");
		deleteButton = createButton("Delete");
		scoreShotButton = addItemLabel("Score shot");
		changeBallButton = addItemLabel("Change ball");
		deleteGameButton = addItemLabel("Delete");

		createViews();
		// sheetPanel only exists after createViews().
		sheetPanel.setGame(game);

		// Opens on frame 1, first ball.
		showShot(1, false);
		show();

	}

	/**
	 * Construct the active state-driven progressive-scoring screen.
	 *
	 * @param state current game state
	 */
	public GameScreen(GameState state) {

		super("Game", "Abort event");

		disableScrolling();
		this.state = state;
		// Separate working frame for viewing past shots, so the in-progress frame is left
		// untouched.
		frame = new FrameState();
		undoButton = createButton("Undo");
		scoreButton = createButton("Score");
		strikeButton = createButton("Strike");
		changeBallButton = addItemLabel("Change ball");

		// Entries that are not added stay null and so never match in onItemChosen().
		if (state.getRoster().size() > 1) {
			selectBowlerButton = addItemLabel("Select bowler");
			if (state.getRuleSet() == 0) {
				removeBowlerButton = addItemLabel("Remove bowler");
			}
		}
		optionsButton = addItemLabel("Options");
		scoreShotButton = addItemLabel("Score shot");
		undoShotButton = addItemLabel("Undo last shot");

		createViews();
		sheetPanel.enableAllFrames();

		refreshGame(state.getCurrentGame());
		show();

	}

	/** Display an error and close the screen. */
	private void abortWithMessage(String message) {

		showMessage(3, message);
		// Outside replay mode this also resets the series and clears the saved session.
		finishAndClear(2);

	}

	/** @return current bowler series (state or replay mode). */
	private BowlerSeries activeRoster() {

		if (state != null) {
			return state.getCurrentGame();
		}

		return series;

	}

	/** Clear the saved session state after normal completion or abort. */
	private void clearGameState() {

		// Saving null is how the stored session is cleared.
		BowlingApp.session.save(null);

	}

	/**
	 * Commit and close the screen with the specified result, clearing
	 * multi-game state and session outside replay mode.
	 *
	 * @param result completion code passed to parent menu
	 */
	private void finishAndClear(int result) {

		if (!replayMode) {
			BowlerSeries.resetAll();
			clearGameState();
		}

		finish(result);

	}

	/** Open the ball selection list. */
	private void showBallList() {

		// Tells onFormResult() that the ball list closed. Delete stays hidden until that case sets
		// deleteAllowed back to true.
		pendingAction = 1;
		BowlingApp.deleteAllowed = false;
		new EditListScreen(activeRoster().getBallStore(), true);

	}

	/** Construct sheet views, layout regions, and initial focus. */
	private void createViews() {

		int height;

		sheetPanel = new ScoreSheetPanel(this);

		primaryLayout = addLayout(1);
		targetSlider = new ScoreSheetView(this, getScreenWidth(), sheetPanel.getHeight(), false);
		positionSlider = new ScoreSheetView(this, getScreenWidth(), sheetPanel.getHeight(), true);
		// Landscape gives all height below the sheet. For example, available 480 and sheet 60
		// gives 420. Portrait reserves three sheet heights and caps at the gap width: available
		// 700, sheet 60 and gap 300 gives min(520, 300) = 300.
		if (getScreenWidth() > getAvailableHeight()) {
			height = getAvailableHeight() - sheetPanel.getHeight();
		}
		else {
			height = Math.min(getAvailableHeight() - sheetPanel.getHeight() * 3, targetSlider.getGapWidth());
		}
		primaryLayout.setSize(getScreenWidth(), height);
		primaryInfo = new GameInfoView(primaryLayout, targetSlider.getLeftBoxWidth(), height, false);
		secondaryLayout = primaryLayout.addLayout(0);
		secondaryLayout.setSize(targetSlider.getGapWidth(), height);
		secondaryInfo = new GameInfoView(primaryLayout, targetSlider.getLeftBoxWidth(), height, true);
		scoringScreen = new ScoringScreen(secondaryLayout, secondaryLayout.getWidth(), secondaryLayout.getHeight());
		// Header height is known only after the scoring screen is built.
		primaryInfo.setBoundsHeight(scoringScreen.getHeaderHeight());
		secondaryInfo.setBoundsHeight(scoringScreen.getHeaderHeight());
		targetSlider.setShowResult(true);
		positionSlider.setShowResult(true);

		sheetPanel.requestViewFocus();

	}

	/** @return active working frame for scoring (state or standalone). */
	private FrameState activeFrame() {

		if (state != null) {
			return state.getCurrentFrame();
		}

		return frame;

	}

	/** Flip label between "Strike" and "Spare" as needed. */
	private void updateStrikeLabel(FrameState f) {

		if (strikeButton != null) {
			strikeButton.setText(f.isFirstBall() ? "Strike" : "Spare");
		}

	}

	/** Sync header with current bowler and selected ball. */
	private void updateStatus() {

		String text;
		BowlerSeries h;

		if (replayMode) {
			text = series.getBowlerName() + " - " + series.getBallName(frame.getBallId());
		}
		else {
			h = scoringScreen.getGame();
			// Ball id 0 means no ball has been selected yet.
			if (h.getCurrentSheet().getBallId() != 0) {
				text = h.getBowlerName() + " - " + h.getBallName(h.getCurrentSheet().getBallId());
			}
			else {
				text = h.getBowlerName() + " - " + "<no ball selected>";
			}
		}

		setTitle(text);

	}

	/** Show the given bowler's game in all views. */
	private void refreshGame(BowlerSeries h) {

		BowlerSeries cur;

		// Read before the views are rebound, so a bowler change can be detected.
		cur = primaryInfo.getGame();

		// Dereferences state, so this is called only in state-driven scoring.
		primaryInfo.setGameNumber(state.getGameNumber());
		primaryInfo.setGame(h);
		scoringScreen.setGame(h);
		secondaryInfo.setGame(h);
		targetSlider.setGame(h);
		positionSlider.setGame(h);
		updateStrikeLabel(h.getCurrentSheet());

		// When switching to another bowler with the sheet visible, the fade defers the status and
		// sheet update. Event 1 from the panel in onItemAction() completes them.
		if (cur != null && h != cur && sheetPanel.isVisible()) {
			sheetPanel.startFade();
		}
		else {
			updateStatus();
			sheetPanel.setGame(h.getScoreRecord());
		}

	}

	/** Bind current frame to scoring/info panels without animation. */
	private void refreshCurrentFrame() {

		// Differs only after showShot() pointed the scorer at the working frame. Otherwise the
		// views already show the current frame.
		if (activeFrame() != scoringScreen.getScorer()) {
			sheetPanel.selectFirstAvailable();
			primaryInfo.setGame(activeRoster());
			primaryInfo.setGameNumber(activeRoster().getGameNumber());
			scoringScreen.setScorer(activeFrame());
			secondaryInfo.setGame(activeRoster());
			targetSlider.setGame(activeRoster());
			positionSlider.setGame(activeRoster());
			updateStrikeLabel(activeFrame());
			updateStatus();
		}

	}

	/** Show single shot and update the slider views; index 0 or less shows the current frame. */
	private void showShot(int index, boolean secondBall) {

		if (index <= 0) {
			refreshCurrentFrame();
		}
		else {
			if (replayMode) {
				// Past shots come from the stored game in replay, and from the series otherwise.
				// Both are loaded into the working frame.
				frame.loadFrame(game.getFrame(index), secondBall);
			}
			else {
				activeRoster().fillSheet(frame, index, secondBall);
			}
			primaryInfo.setSelectedFrame(frame);
			scoringScreen.setScorer(frame);
			secondaryInfo.setSelectedFrame(frame);
			targetSlider.setGameFrame(activeRoster(), frame);
			positionSlider.setGameFrame(activeRoster(), frame);
			updateStatus();
		}

	}

	/** Record the selected frame in the controller and select the next one. */
	private void saveReplayFrame() {

		controller.recordFrame(sheetPanel.getCurrentFrame(), sheetPanel.isSecondRoll());
		sheetPanel.selectNext();

	}

	/** Score the current frame and advance to the next bowler or game. */
	private void scoreFrame(boolean strike) {

		// Scoring is refused until a ball is chosen, and the ball list opens instead.
		if (state.getCurrentFrame().getBallId() == 0) {
			showMessage(2, "You must select a ball before scoring a frame.");
			showBallList();
		}
		else {
			if (strike) {
				// Strike or spare knocks down all remaining pins before the roll advances.
				state.getCurrentFrame().clearAllPins();
			}
			state.advanceAfterRoll();
			// No current game means the game is complete. The dialog's choice arrives in
			// onFormResult() case 2.
			if (state.getCurrentGame() != null) {
				refreshGame(state.getCurrentGame());
			}
			else {
				pendingAction = 2;
				new GameCompleteDialog(state);
			}
		}

	}

	/** Undo the last scored frame (active scoring only). */
	private void undoLastShot() {

		if (!replayMode) {
			state.undoRoll();
			refreshGame(state.getCurrentGame());
		}

	}

	@Override
	protected boolean onBackKey() {

		if (replayMode) {
			dismissWithDefault();
		}
		else {
			// During scoring, Back undoes the last shot instead of leaving.
			undoLastShot();
		}

		return true;

	}

	@Override
	public boolean onValueChanged(Component f) {

		// Slider moves change the frame only while the in-progress frame is shown. Moves while
		// viewing a past shot change nothing stored.
		if (scoringScreen != null && scoringScreen.getScorer() == activeFrame()) {
			if (f == targetSlider) {
				activeFrame().setTarget(targetSlider.getCurrentBoard());
			}
			else if (f == positionSlider) {
				activeFrame().setPosition(positionSlider.getCurrentBoard());
			}
		}
		if (secondaryInfo != null) {
			secondaryInfo.invalidateView();
		}

		return true;

	}

	@Override
	protected void onItemClicked(Component f) {

		if (f == undoButton) {
			undoLastShot();
		}
		else if (f == scoreButton || f == strikeButton) {
			if (replayMode) {
				saveReplayFrame();
			}
			else {
				scoreFrame(f == strikeButton);
			}
		}
		else if (f == deleteButton) {
			// The answer is handled in onConfirmResult() case 13.
			pendingAction = 13;
			showMessage(4, "Are you sure you want to delete this game?");
		}

	}

	@Override
	protected int getDefaultResult() {

		String text;

		if (!replayMode) {
			pendingAction = 11;
			text = "Are you sure you want to abort the current event (uncompleted games will be discarded)?";
		}
		else if (controller.isGameActive()) {
			pendingAction = 14;
			text = "Do you want to store your changes?";
		}
		else {
			// Replay with no active game closes without asking.
			return 0;
		}
		showMessage(4, text);

		// Whenever a confirmation is shown, -3 is returned and the answer arrives in
		// onConfirmResult().
		return -3;

	}

	@Override
	public void onItemAction(Component f, int event) {

		if (f == sheetPanel) {
			switch (event) {
			case 1:
				updateStatus();
				// Completes the fade started in refreshGame(), which only runs with a state.
				sheetPanel.setGame(state.getCurrentGame().getScoreRecord());
				break;

			case 3:
				if (!replayMode) {
					refreshCurrentFrame();
				}
				break;

			case 2:
				showShot(sheetPanel.getCurrentFrame(), sheetPanel.isSecondRoll());
				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onItemChosen(MenuEntry region) {

		// Cleared first so a result from a dialog without its own action (Options) matches no
		// case.
		pendingAction = 0;
		if (region == changeBallButton) {
			showBallList();
		}
		else if (region == undoShotButton) {
			undoLastShot();
		}
		else if (region == scoreShotButton) {
			// Routes through onItemClicked() so replay and scoring share one path; this never
			// scores as a strike.
			onItemClicked(scoreButton);
		}
		else if (region == selectBowlerButton) {
			pendingAction = 3;
			new GamesWindow(state.getRoster());
		}
		else if (region == removeBowlerButton) {
			pendingAction = 10;
			showMessage(4, "Are you sure you want to remove " + state.getCurrentGame().getBowlerName()
					+ " from the current event?");
		}
		else if (region == deleteGameButton) {
			pendingAction = 13;
			showMessage(4, "Are you sure you want to delete this game?");
		}
		else if (region == optionsButton) {
			new OptionsDialog(false);
		}

		return true;

	}

	@Override
	protected boolean onFormResult(int resultCode) {
		BowlerSeries ser;
		FrameState cur;
		int idx;
		int last;

		switch (pendingAction) {
		case 1:
			// Ball selection list closed
			BowlingApp.deleteAllowed = true;
			// A negative result means the list closed without a choice.
			if (resultCode >= 0) {
				idx = activeRoster().getBallStore().getIdAt(resultCode);
				if (replayMode) {
					frame.setBallId(idx);
				}
				else {
					ser = activeRoster();
					cur = activeFrame();
					// Nothing happens unless the ball actually changes. The other sheet takes the
					// new ball silently if it has none, and asks only if it holds a different
					// ball.
					if (cur.getBallId() != idx) {
						cur.setBallId(idx);
						cur = ser.getOtherSheet();
						last = cur.getBallId();
						if (last == 0) {
							cur.setBallId(idx);
						}
						else if (last != idx) {
							pendingAction = 12;
							// Kept because the answer arrives later in onConfirmResult() case 12.
							frameToChange = cur;
							ballToChange = idx;
							showMessage(4,
									"Do you want to change to the " + ser.getBallName(idx) + " on both lanes?");
						}
					}
					updateStatus();
				}
			}
			return true;

		case 2:
			// Choice made in the game-complete dialog
			switch (resultCode) {
			// 1 reselects, 2 and 5 store and close, 3 stores and starts the next game, and 4
			// stores then opens the roster editor. If storing or advancing fails, the event is
			// aborted.
			case 1:
				state.selectLast();
				break;

			case 2:
				if (!state.storeGames()) {
					abortWithMessage("Completed games could not be stored in the database.");
					return true;
				}
				finishAndClear(2);
				return true;

			case 3:
				if (!state.storeGames()) {
					abortWithMessage("Completed games could not be stored in the database; event aborted.");
					return true;
				}
				if (!state.advance()) {
					abortWithMessage("Next game could not be started; event aborted.");
					return true;
				}
				// Falls through to the refresh below. Cases that close or open another form return
				// before it.
				break;

			case 4:
				if (state.storeGames()) {
					pendingAction = 4;
					new RosterEditor(state.getRoster(), state.getRuleSet(), 2);
					return true;
				}
				abortWithMessage("Completed games could not be stored in the database; event aborted.");
				return true;

			case 5:
				if (state.storeGames()) {
					finishAndClear(1);
					return true;
				}
				abortWithMessage("Completed games could not be stored in the database; event aborted.");
				return true;

			default:
				return true;
			}
			refreshGame(state.getCurrentGame());
			return true;

		case 3:
			// Bowler chosen in the games window
			state.selectSlot(resultCode);
			refreshGame(state.getCurrentGame());
			return false;

		case 4:
			// Roster editor closed
			if (!state.advance()) {
				abortWithMessage("Next game could not be started; event aborted.");
				return false;
			}
			refreshGame(state.getCurrentGame());
			return false;

		default:
			return false;
		}

	}

	@Override
	protected void onPause() {

		AppHost.log("Saving current game state");
		// In replay mode state is null, so pausing clears the saved session just as
		// clearGameState() does.
		BowlingApp.session.save(state);

	}

	@Override
	public void onConfirmResult(boolean confirmed) {

		// Store-changes needs both answers. The other actions run only on confirmation.
		if (pendingAction == 14) {
			// Store changes
			if (!confirmed) {
				controller.discardChanges();
				finish(0);
			}
			else if (controller.storeGame()) {
				finish(4);
			}
			else {
				showMessage(3, "Game record store error");
				finish(0);
			}
		}
		else if (confirmed) {
			switch (pendingAction) {
			case 10:
				// Remove bowler
				if (!state.removeSelected()) {
					// The screen is not refreshed when removal is refused.
					showMessage(3, "You cannot remove the current bowler.");
					break;
				}
				refreshGame(state.getCurrentGame());
				break;

			case 11:
				// Abort event
				BowlerSeries.resetAll();
				clearGameState();
				finish(0);
				break;

			case 12:
				// Change ball on both lanes
				frameToChange.setBallId(ballToChange);
				break;

			case 13:
				// Delete game
				series.getGameStore().removeId(game.getRecordId());
				finish(3);
				break;

			default:
				break;
			}
		}

		// Reset after every answer so a later result is not taken for this action.
		pendingAction = 0;

	}

}
