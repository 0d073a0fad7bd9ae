/*
 * Holds one bowler's games, creating Game records and ordering them by start minute, then game
 * number.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class GameCollection extends Database {

	private int bowlerId;

	public GameCollection(int bowlerId) {
		super(5);
		this.bowlerId = bowlerId;
	}

	public int getBowlerId() {
		return bowlerId;
	}

	public boolean openTable() {
		return Game.openGameTable(this);
	}

	// Orders by timestamp in whole minutes, then by game number
	@Override
	public int compare(Record r1, Record r2) {
		// Timestamps 125 and 170 are both minute 2, so they tie-break on game number: games 1 and
		// 3 give -2.
		Game game1 = (Game) r1;
		long e1 = game1.getTimestamp();
		e1 = e1 / 60L;
		Game game2 = (Game) r2;
		long e2 = game2.getTimestamp();
		e2 /= 60L;
		
		if (e1 < e2) {
			return -1;
		} else if (e1 > e2) {
			return 1;
		} else {
			return game1.getGameNumber() - game2.getGameNumber();
		}
	}

	@Override
	public Record newRecord() {
		return new Game(this);
	}
}
