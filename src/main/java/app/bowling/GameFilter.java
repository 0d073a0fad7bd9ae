package app.bowling;

import app.ui.AppHost;
import app.ui.DateField;
import app.ui.Record;
import app.ui.RecordCursor;

public class GameFilter  extends RecordCursor {
	
	private BowlerSeries bowler;
	private int teamIndex;
	private int squad;
	private int lane;
	private int pinsFilter;
	private long startTime;
	private long endTime;
	private long exactTime;
	private int startPins;
	private int gameScore;
	private boolean matchAllRolls;
	
	// ===============================
	// Runtime state — mutable
	// ===============================

	private int seriesCount;
	private long lastDay;
	private long[] seriesKeys;

	private long minDay;
	private long maxDay;
	
	private void computeDayRange() {
		minDay = startTime / 86400L;
		long end = endTime;
		if (end == 0L) {
			end = DateField.currentPalmDate();
		}
		maxDay = end / 86400L;
	}
	
	public void setStartPinsFilter(int pins) {
		if (pins != startPins) {
			setDirty(true);
			startPins = pins;
		}
	}

	public void setSquad(int squad) {
		if (squad != this.squad) {
			setDirty(true);
			this.squad = squad;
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
		if (exactTime > 0L) {
			if (e != exactTime) return false;
		}
		long day = e / 86400L;
		if (day < minDay) return false;
		if (day > maxDay) return false;
		if (lane != 0) {
			if (game.getAlleyId() != lane) return false;
		}
		if (teamIndex != 0) {
			if (game.getEventId() != teamIndex) return false;
		}
		if (squad != 0) {
			if (game.getPatternId() != squad) return false;
		}
		if (gameScore > 0) {
			if (game.getGameNumber() != gameScore) return false;
		}
		if (startPins > 0) {
			long drop = (long) startPins;
			if (drop % 2L == 0L) drop--;
			if (game.getLaneNumber() != drop && game.getLaneNumber() != drop + 1L)
				return false;
		}
		if (!matchAllRolls && pinsFilter != 0) {
			if (!game.hasReference(pinsFilter)) return false;
		}
		if (e != lastDay) {
			seriesCount++;
			lastDay = e;
		}
		return true;
	}
	
	@Override
	public int removeMatches() {
		seriesCount = 0;
		lastDay = -1L;
		matchAllRolls = false;
		computeDayRange();
		return super.removeMatches();
	}

	@Override
	protected boolean fillFromTable() {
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

	public Game getCurrentGame() {
		return getTable() != null ? new Game(getTable()) : null;
	}

	public int getGameScoreFilter() {
		return gameScore;
	}

	public String[] getSeriesSummary() {
		
		setMatchAllRolls(true);
		if (fillFromTable()) {
			if (seriesCount > 0) {
				Game current = getCurrentGame();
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
					if (pinsFilter == 0 || current.hasReference(pinsFilter)) {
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
		if (keys != null && index >= 0 && index < keys.length) {
			return keys[index];
		}
		return 0L;
	}

	public void clearFilters() {
		teamIndex = 0;
		squad = 0;
		lane = 0;
		pinsFilter = 0;
		endTime = 0L;
		startTime = 0L;
		exactTime = 0L;
		seriesCount = 0;
		seriesKeys = null;
		startPins = 0;
		gameScore = 0;
		setDirty(true);
	}
	
	public void setLane(int lane) {
		if (lane != this.lane) {
			setDirty(true);
			this.lane = lane;
		}
	}
	
	public void setPinsFilter(int pins) {
		if (pins != pinsFilter) {
			setDirty(true);
			pinsFilter = pins;
		}
	}
	
	public void setBowler(BowlerSeries bowler) {
		if (bowler != this.bowler) {
			this.bowler = bowler;
			pinsFilter = 0;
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
	
	public void setTeam(int index) {
		if (index != teamIndex) {
			setDirty(true);
			teamIndex = index;
		}
	}

	public void setExactTime(long time) {
		if (time != exactTime) {
			setDirty(true);
			exactTime = time;
		}
	}

	public void setGameScore(int fScore) {
		if (fScore != gameScore) {
			setDirty(true);
			gameScore = fScore;
		}
	}
}
