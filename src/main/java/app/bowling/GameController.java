/*
 * Drives scoring for one game by building a linked chain of frame nodes over a Game record and
 * feeding each ball from the current pin sheet into the current frame. After each ball it
 * recomputes running scores and decides whether to move on or end the game. In pair-lane play the
 * two sheets stand for adjacent lanes, and the current one alternates each frame up to the tenth.
 * Given an existing game, the controller edits it through recordFrame and does not advance. For a
 * new game, startGame must run first because it supplies the setup that startNewGame reads.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class GameController {
    private GameState setup;
    /**
     * Slots 1 to 10 are regular frames, 11 and 12 follow the tenth, and slot 0 stays empty.
     */
    private final FrameNode[] frames = new FrameNode[13];
    private int totalScore;
    private BowlerSeries bowler;
    /**
     * Sheets for the odd lane of the pair and its even partner; currentSheet points at one of
     * them.
     */
    private final FrameState primarySheet = new FrameState();
    private final FrameState secondarySheet = new FrameState();
    private FrameState currentSheet;
    private Game game;
    private boolean hasGame;
    private boolean gameOver;
    private int frameNumber;
    /**
     * Lane the bowler started on, set by selectSheet and swapped by toggleSheet.
     */
    private int rollSlot;
    private boolean singleLane;
    
    public GameController(BowlerSeries fBowler) {
        this(fBowler, null);
    }
    
    public GameController(BowlerSeries fBowler, Game fGame) {
        bowler = fBowler;
        game = fGame;
        // A supplied game is edited in place; without one, a fresh record comes from the bowler's
        // game store.
        if (game != null) {
            hasGame = true;
        } else {
            game = (Game)bowler.getGameStore().newRecord();
        }
        // Built from 12 downward so each node can be handed its already built successor.
        frames[12] = new FrameNode(12, null);
        for (int i = 11; i > 0; i--) {
            frames[i] = new FrameNode(i, frames[i + 1]);
        }
        for (int i = 1; i < frames.length; i++) {
            frames[i].attach(game);
        }
        // An existing game is treated as finished, so advanceAfterRoll returns at once.
        if (hasGame) {
            gameOver = true;
            frameNumber = 1;
            singleLane = game.isSingleLane();
            selectSheet(game.getLaneNumber());
        }
    }
    
    /**
     * Gives the other lane's sheet, or the current one for single-lane play or an existing game.
     */
    public FrameState chooseSheet() {
        if (hasGame || singleLane) {
            return currentSheet;
        } else {
            return currentSheet == primarySheet ? secondarySheet : primarySheet;
        }
    }
    
    private void selectSheet(int slot) {
        int frame = frameNumber;
        rollSlot = slot;
        currentSheet = primarySheet;
        // An even slot starts on the second sheet, based on the odd lane below it: slot 4 gives
        // lanes 3 and 4 with the second sheet current.
        if (slot % 2 == 0) {
            slot--;
            currentSheet = secondarySheet;
        }
        primarySheet.setLaneNumber(slot);
        secondarySheet.setLaneNumber(slot + 1);
        // Frames past 10 count as 10, and in pair play an even frame switches sheets, so slot 4 in
        // frame 2 lands on the first sheet.
        if ((frame > 10 ? 10 : frame) % 2 == 0) {
            currentSheet = chooseSheet();
        }
    }
    
    private void advanceFrame() {
        frameNumber++;
        game.setFrameCount(frameNumber);
        // Frames 11 and 12 stay on the tenth frame's lane.
        if (!singleLane && frameNumber < 11) {
            advanceSheet();
        }
    }
    
    private void advanceSheet() {
        FrameState previous = currentSheet;
        currentSheet = chooseSheet();
        currentSheet.resetPins();
        // A sheet with no ball chosen takes its settings from the sheet just left.
        if (currentSheet.getBallId() == 0) {
            currentSheet.copyFrom(previous);
        }
    }
    
    private void finishGame() {
        gameOver = true;
        game.setTotalScore(totalScore);
        game.setMaxScore(301);
    }
    
    public void discardChanges() {
        if (game != null) {
            game.restore();
        }
    }
    
    public void recordFrame(int frameIndex, boolean secondBall) {
        if (hasGame) {
            // Re-records ball 0 or 1 of the given frame from the current sheet, then updates the
            // scores and the game total.
            frames[frameIndex].roll(currentSheet, secondBall ? 1 : 0);
            updateScores();
            game.setTotalScore(totalScore);
        }
    }
    
    public void updateScores() {
        // Every frame first gets the 301 unscored marker; frames 1 to 10 add their best possible
        // score to maxScore.
        totalScore = 0;
        for (int i = 1; i < frames.length; i++) {
            frames[i].setFrameScore(301);
        }
        int maxScore = 0;
        for (int i = 1; i < 11; i++) {
            int frameScore = frames[i].getMaxScore();
            maxScore += frameScore;
            // Only frames with a final score take the running total: final frames scoring 9 and 20
            // show 9 and 29.
            if (frames[i].isScoreFinal()) {
                totalScore += frameScore;
                frames[i].setFrameScore(totalScore);
            }
        }
        game.setMaxScore(maxScore);
    }
    
    public boolean fillSheet(FrameState targetFrameState, int frameIndex, boolean secondBall) {
        targetFrameState.loadFrame(frames[frameIndex].getFrame(), secondBall);
        return true;
    }
    
    public boolean storeGame() {
        return game.saveIfChanged();
    }
    
    public FrameState getPrimarySheet() {
        return primarySheet;
    }
    
    public FrameState getSecondarySheet() {
        return secondarySheet;
    }
    
    public FrameState getCurrentSheet() {
        return currentSheet;
    }
    
    public int getFrameNumber() {
        return frameNumber;
    }
    
    public boolean isGameOver() {
        return gameOver;
    }
    
    public void writeScores(XmlWriter writer) {
        primarySheet.writeTo(writer);
        secondarySheet.writeTo(writer);
        game.writeFields(writer);
    }
    
    public Game getGame() {
        return game;
    }
    
    public int getGameNumber() {
        return game.getGameNumber();
    }
    
    public boolean isGameActive() {
        return game != null && game.isModified();
    }
    
    public int getTotalPins() {
        return game.getTotalScore();
    }
    
    public boolean startGame(GameState fState) {
        setup = fState;
        // Bowling mode 4 selects single-lane play.
        singleLane = setup.getBowlingMode() == 4;
        primarySheet.initialize();
        secondarySheet.initialize();
        // When the bowler's store holds exactly one ball, it is preselected on both sheets.
        if (bowler.getBallStore().size() == 1) {
            int n = bowler.getBallStore().getIdAt(0);
            primarySheet.setBallId(n);
            secondarySheet.setBallId(n);
        }
        startNewGame();
        return true;
    }
    
    public void startNewGame() {
        totalScore = 0;
        // frameNumber must be 1 before selectSheet, which reads it to pick the sheet.
        frameNumber = 1;
        selectSheet(setup.getLaneNumber());
        game.reset();
        game.setEventId(setup.getEventId());
        game.setAlleyId(setup.getAlleyId());
        game.setPatternId(setup.getPatternId());
        game.setTimestamp(setup.getStartTime());
        game.setGameNumber(setup.getGameNumber());
        game.setSingleLane(singleLane);
        // rollSlot here is the lane chosen by selectSheet.
        game.setLaneNumber(rollSlot);
        game.setMaxScore(300);
        game.setFrameCount(frameNumber);
        currentSheet.resetPins();
        // Frees every frame slot so no ball from an earlier game remains.
        for (int i = 1; i < frames.length; i++) {
            frames[i].release();
        }
        gameOver = false;
        AppHost.log(new StringBuffer().append("New game ").append(game.toString())
            .append(" for bowler ").append(bowler.getBowlerName())
            .append(" created").toString());
    }
    
    public boolean restoreState(XmlReader xmlReader, GameState fState) {
        String path = xmlReader.getCurrentElement();
        boolean bParsed = true;
        if (path.equals(BowlingApp.stateKey)) {
            // Odd sheet numbers restore the first sheet and even ones the second.
            FrameState sheet = xmlReader.getIntAttr(BowlingApp.numberKey) % 2 == 1 ? primarySheet
                    : secondarySheet;
            sheet.readFrom(xmlReader);
        } else if (path.equals(BowlingApp.gameLabel)) {
            setup = fState;
            // Frame count, lane mode and lane are taken from the game element, and the sheet
            // choice is then rebuilt for that frame.
            game.accept(xmlReader);
            frameNumber = game.getFrameCount();
            singleLane = game.isSingleLane();
            rollSlot = game.getLaneNumber();
            selectSheet(rollSlot);
        } else if (path.equals(BowlingApp.frameKey)) {
            if (game.applyFrame(xmlReader)) {
                // Only a frame that applies refreshes game-over state and scores.
                gameOver = game.isFinished();
                updateScores();
            }
        } else {
            bParsed = false;
        }
        return bParsed;
    }
    
    // Returns true once the game is over or a frame before the tenth was completed.
    public boolean advanceAfterRoll() {
        boolean shouldAdvance = false;
        // In edit mode or after the end nothing is recorded; the call only reports whether the
        // game is over.
        if (hasGame || gameOver) {
            return gameOver;
        }
        frames[frameNumber].recordBall(currentSheet);
        updateScores();
        switch (frameNumber) {
        // A complete tenth frame in state 2 ends the game, and any other complete state goes on to
        // frame 11 without returning true.
        case 10:
            if (frames[10].isComplete()) {
                if (frames[10].getState() == 2) {
                    finishGame();
                } else {
                    advanceFrame();
                }
            }
            break;
        case 11:
            // If frame 10 ended in state 3, one more ball finishes the game; otherwise frame 11 in
            // state 2 or 3 finishes it and state 4 moves to frame 12.
            if (frames[10].getState() == 3) {
                finishGame();
            } else {
                switch (frames[11].getState()) {
                case 2:
                case 3:
                    finishGame();
                    break;
                case 4:
                    advanceFrame();
                    break;
                }
            }
            break;
        case 12:
            // Any ball in frame 12 ends the game.
            finishGame();
            break;
        default:
            if (frames[frameNumber].isComplete()) {
                advanceFrame();
                shouldAdvance = true;
            }
        }
        return gameOver || shouldAdvance;
    }
    
    public void toggleSheet() {
        // Lanes can be swapped only in frame 1 of a new pair-lane game: slot 4 becomes 3 on the
        // first sheet, and slot 3 becomes 4 on the second.
        if (!hasGame && !singleLane && frameNumber == 1) {
            currentSheet = rollSlot % 2 == 0 ? primarySheet : secondarySheet;
            rollSlot = rollSlot % 2 == 0 ? rollSlot - 1 : rollSlot + 1;
            game.setLaneNumber(rollSlot);
        }
    }
    
    public void undoRoll() {
        if (!hasGame) {
            gameOver = false;
            // An empty current frame is dropped first, and the sheet switches back only below
            // frame 10, mirroring advanceFrame.
            if (frameNumber > 1 && frames[frameNumber].isEmpty()) {
                frames[frameNumber].release();
                frameNumber--;
                game.setFrameCount(frameNumber);
                if (frameNumber < 10) {
                    advanceSheet();
                }
            }
            // The ball is then taken back from whichever frame is now current.
            frames[frameNumber].undoBall(currentSheet);
            updateScores();
        }
    }
}
