package app.bowling;

import static org.junit.Assert.assertTrue;

/** Records made through the app's own record classes, stored as the list editors store them. */
final class SampleRecords {
	private SampleRecords() {
	}

	static Alley alley(String name, int lanes) {
		Alley alley = (Alley) BowlingApp.alleyFile.newRecord();
		alley.setName(name);
		alley.setLaneCount(lanes);
		alley.setLaneType(1);
		alley.setPhone("555-0100");
		// Notes carry &, <, > and quotes, so stored text with markup characters is exercised.
		alley.setNote("Snack bar & <pro shop>");
		alley.saveIfChanged();
		return alley;
	}

	static PatternRecord pattern(String name, int length) {
		PatternRecord pattern = (PatternRecord) BowlingApp.patternFile.newRecord();
		pattern.setName(name);
		pattern.setLength(length);
		pattern.setNote("\"House\" shot");
		pattern.saveIfChanged();
		return pattern;
	}

	static BowlerRecord bowler(String name, boolean leftHanded) {
		BowlerRecord bowler = (BowlerRecord) BowlingApp.bowlerFile.newRecord();
		bowler.setName(name);
		bowler.setLeftHanded(leftHanded);
		bowler.setNote("Note on " + name);
		bowler.saveIfChanged();
		return bowler;
	}

	static BallRecord ball(BowlerRecord bowler, String name, int coverstock, long dateAdded) {
		// Balls go to the bowler's own store, found through the bowler's record id.
		BallRecord ball = (BallRecord) BowlerSeries.forId(bowler.getRecordId()).getBallStore().newRecord();
		ball.setBallName(name);
		ball.setCoverstock(coverstock);
		ball.setDateAdded(dateAdded);
		ball.setNotes("Drilled for " + bowler.getName());
		ball.saveIfChanged();
		return ball;
	}

	static EventRecord event(String name, Alley alley, PatternRecord pattern, int games, BowlerRecord... roster) {
		EventRecord event = (EventRecord) BowlingApp.eventFile.newRecord();
		event.setEventName(name);
		event.setAlleyId(alley.getRecordId());
		event.setPatternId(pattern.getRecordId());
		event.setGameCount(games);
		event.setPairMode(1);
		event.setNotes("Tuesday nights");
		for (int i = 0; i < roster.length; i++)
			event.setBowlerAt(i, roster[i].getRecordId());
		event.saveIfChanged();
		return event;
	}

	/**
	 * Scores every game of the event at the given index as the game screen does: the current bowler's first
	 * ball is selected, the next pin count of the list is knocked down and the roll is scored; completed games
	 * are stored and the next game started until the event is complete.
	 */
	static void playEvent(int eventIndex, int lane, long start, int... pinsDown) {
		GameState state = new GameState(eventIndex);
		state.setLaneNumber(lane);
		state.setStartTime(start);
		assertTrue(state.beginTurn());
		int roll = 0;
		do {
			// Caps each game at 60 rolls so a game that never completes cannot loop forever; a
			// game needs at most 21.
			for (int limit = 0; limit < 60 && state.getCurrentGame() != null; limit++) {
				FrameState frame = state.getCurrentFrame();
				frame.setBallId(state.getCurrentGame().getBallStore().getIdAt(0));
				// Knocks down pins 1 to n, taking the counts from pinsDown in turn and wrapping,
				// so {10} makes every ball a strike.
				for (int pin = 1; pin <= pinsDown[roll % pinsDown.length]; pin++)
					frame.setPinState(pin, false);
				state.advanceAfterRoll();
				roll++;
			}
			// Every completed game must store; a false fails the test.
			assertTrue(state.storeGames());
		} while (state.advance());
		// Resets the shared series state the loop built up so it does not carry into the test.
		BowlerSeries.resetAll();
	}
}
