/*
 * Selects a bowler's games from the game store by date range, exact time, alley, event, pattern,
 * game number, lane pair and ball, with zero turning each of these tests off. Each setter marks
 * the cursor dirty only when its value changes. While matching, it counts how often the timestamp
 * changes between accepted games, and getSeriesSummary uses that count to size one row per group
 * of games sharing a timestamp.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.DateField;
import app.ui.Record;
import app.ui.RecordCursor;

public class GameFilter  extends RecordCursor {
	
	private BowlerSeries bowler;
	private int eventId;
	private int patternId;
	private int alleyId;
	private int ballId;
	private long startTime;
	private long endTime;
	private long exactTime;
	private int laneNumber;
	private int gameNumber;
	private boolean matchAllRolls;
	
	// ===============================
	// Runtime state — mutable
	// ===============================

	private int seriesCount;
	/**
	 * Holds a full timestamp rather than a day number, and -1 before the first match.
	 */
	private long lastDay;
	private long[] seriesKeys;

	/**
	 * Day numbers (timestamp divided by 86400) bounding the range, set by computeDayRange.
	 */
	private long minDay;
	private long maxDay;
	
	private void computeDayRange() {
		minDay = startTime / 86400L;
		long end = endTime;
		// An end time of zero means up to the current date.
		if (end == 0L) {
			end = DateField.currentPalmDate();
		}
		maxDay = end / 86400L;
	}
	
	public void setLaneNumber(int number) {
		if (number != laneNumber) {
			setDirty(true);
			laneNumber = number;
		}
	}

	public void setPatternId(int patternId) {
		if (patternId != this.patternId) {
			setDirty(true);
			this.patternId = patternId;
		}
	}

	public void setStartTime(long time) {
		if (time != startTime) {
			setDirty(true);
			startTime = time;
		}
	}

	@Override
	public boolean matches(Record rec) {
		
		Game game = (Game) rec;
		long e = game.getTimestamp();
		// Zero disables the exact-time check.
		if (exactTime > 0L) {
			if (e != exactTime) return false;
		}
		long day = e / 86400L;
		if (day < minDay) return false;
		if (day > maxDay) return false;
		if (alleyId != 0) {
			if (game.getAlleyId() != alleyId) return false;
		}
		if (eventId != 0) {
			if (game.getEventId() != eventId) return false;
		}
		if (patternId != 0) {
			if (game.getPatternId() != patternId) return false;
		}
		if (gameNumber > 0) {
			if (game.getGameNumber() != gameNumber) return false;
		}
		if (laneNumber > 0) {
			// Lanes match by pair: either 3 or 4 accepts games on lanes 3 and 4.
			long drop = laneNumber;
			if (drop % 2L == 0L) drop--;
			if (game.getLaneNumber() != drop && game.getLaneNumber() != drop + 1L)
				return false;
		}
		// With matchAllRolls set, the ball test is skipped so whole series are kept.
		if (!matchAllRolls && ballId != 0) {
			if (!game.hasReference(ballId)) return false;
		}
		// Each timestamp change among accepted games counts one more series.
		if (e != lastDay) {
			seriesCount++;
			lastDay = e;
		}
		return true;
	}
	
	@Override
	public int removeMatches() {
		// Also returns matchAllRolls to false before the counters and day range are reset.
		seriesCount = 0;
		lastDay = -1L;
		matchAllRolls = false;
		computeDayRange();
		return super.removeMatches();
	}

	@Override
	protected boolean fillFromTable() {
		// The counters restart, and the day range is recomputed so a changed start or end time
		// takes effect.
		seriesCount = 0;
		lastDay = -1L;
		computeDayRange();
		return super.fillFromTable();
	}
	
	public BowlerSeries getBowler() {
		return bowler;
	}
	
	public String getBowlerName() {
		return bowler.getBowlerName();
	}

	public Game newGame() {
		return getTable() != null ? new Game(getTable()) : null;
	}

	public int getGameNumber() {
		return gameNumber;
	}

	public String[] getSeriesSummary() {
		
		// Ball filtering is off during the fill so every game of a series is read; the ball test
		// is applied per group below, and matchAllRolls stays set afterwards.
		setMatchAllRolls(true);
		if (fillFromTable()) {
			if (seriesCount > 0) {
				Game current = newGame();
				String[] rows = new String[seriesCount];
				seriesKeys = new long[seriesCount];
				lastDay = -1L;
				reset();
				int nEntered = 0;
				boolean isMultiGame = false;
				int ndx = 0;
				int runningTotal = 0;
				while (true) {
					if (!next(current)) {
						break;
					}
					long e = current.getTimestamp();
					// A new timestamp closes the previous group, which yields a row only if one of
					// its games used the filter ball or no ball is filtered. Rows read
					// date^total^games, so scores of 150, 180 and 200 give 530^3.
					if (e != lastDay) {
						if (nEntered > 0 && isMultiGame) {
							rows[ndx] = new StringBuffer()
									.append(DateField.formatDateTime(lastDay)).append("^")
									.append(runningTotal).append("^").append(nEntered)
									.toString();
							seriesKeys[ndx] = lastDay;
							ndx++;
						}
						lastDay = e;
						nEntered = 0;
						isMultiGame = false;
						runningTotal = 0;
					}
					if (ballId == 0 || current.hasReference(ballId)) {
						isMultiGame = true;
					}
					runningTotal += current.getTotalScore();
					nEntered++;
				}
				if (nEntered > 0 && isMultiGame) {
					rows[ndx] = new StringBuffer().append(DateField.formatDateTime(lastDay))
							.append("^").append(runningTotal).append("^").append(nEntered)
							.toString();
					seriesKeys[ndx] = lastDay;
					ndx++;
				}
				if (ndx > 0) {
					// Rows and seriesKeys stay parallel and are trimmed to the ndx rows filled;
					// both are reversed when the newest series should come first.
					if (!BowlingApp.newestSeriesFirst) {
						return AppHost.resizeStrings(rows, ndx);
					}
					seriesKeys = AppHost.reverseLongs(seriesKeys, ndx);
					return AppHost.reverseStrings(rows, ndx);
				}
			}
		}
		return new String[] { "No matching series to display" };
	}

	public long getSeriesKey(int index) {
		long[] keys = seriesKeys;
		// An out-of-range index, or a summary not yet built, returns 0.
		if (keys != null && index >= 0 && index < keys.length) {
			return keys[index];
		}
		return 0L;
	}

	public void clearFilters() {
		// Leaves matchAllRolls and the bowler unchanged.
		eventId = 0;
		patternId = 0;
		alleyId = 0;
		ballId = 0;
		endTime = 0L;
		startTime = 0L;
		exactTime = 0L;
		seriesCount = 0;
		seriesKeys = null;
		laneNumber = 0;
		gameNumber = 0;
		setDirty(true);
	}
	
	public void setAlleyId(int alleyId) {
		if (alleyId != this.alleyId) {
			setDirty(true);
			this.alleyId = alleyId;
		}
	}
	
	public void setBallId(int id) {
		if (id != ballId) {
			setDirty(true);
			ballId = id;
		}
	}
	
	public void setBowler(BowlerSeries bowler) {
		if (bowler != this.bowler) {
			this.bowler = bowler;
			// Changing the bowler clears the ball filter and switches the cursor to that bowler's
			// game store.
			ballId = 0;
			setDirty(true);
			setTable(this.bowler.getGameStore());
		}
	}

	public void setMatchAllRolls(boolean all) {
		if (all != matchAllRolls) {
			setDirty(true);
			matchAllRolls = all;
		}
	}
	
	public void setEndTime(long time) {
		if (time != endTime) {
			setDirty(true);
			endTime = time;
		}
	}
	
	public void setEventId(int id) {
		if (id != eventId) {
			setDirty(true);
			eventId = id;
		}
	}

	public void setExactTime(long time) {
		if (time != exactTime) {
			setDirty(true);
			exactTime = time;
		}
	}

	public void setGameNumber(int number) {
		if (number != gameNumber) {
			setDirty(true);
			gameNumber = number;
		}
	}
}
