package app.bowling;

import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class FrameView {

	public static final String[] ballNames = { "First ball", "Second ball", "Open", "Spare", "Strike" };

	private Game game;
	private int index;
	// Start of this frame's fields inside the game record
	private int offset;

	public FrameView(Game game, int frameIndex, int fieldOffset) {
		this.game = game;
		index = frameIndex;
		offset = fieldOffset;
		reset();
	}
	
	public static int countStandingPins(int flags) {
		int active = 0;
		for (int i = 1; i < 11; i++) {
			if ((flags & (1 << i)) == 0) {
				active++;
			}
		}
		return active;
	}

	public void setStartPins(int pins) {
		if (pins >= -5 && pins != 0 && pins <= 44) {
			int encoded = pins < 0 ? pins + 6 : pins + 5;
			game.setByte(offset + 1, encoded);
		}
	}

	public void setFrameScore(int score) {
		if (score >= 0 && score <= 300 || score == 301) {
			game.setShort(offset + 5, score);
		}
	}

	public void setExtraFlags(int flags) {

		boolean bonus = (flags & 0x2000) != 0;
		int cleaned = flags & 0x7fe & getFlags();
		cleaned = bonus ? (cleaned | 0x2000) : cleaned;

		game.setShort(offset + 13, cleaned);
	}

	public void setFrameType(int type) {
		if (type == 0 || type == 1 || type == 2
				|| type == 3 || type == 4) {

			game.setByte(offset, type);
		}
	}

	public void setFrameTypeByName(String text) {
		for (int i = 0; i < ballNames.length; i++) {

			if (text.equalsIgnoreCase(ballNames[i])) {

				game.setByte(offset, i);
				return;
			}
		}
	}

	public void setPinsDown(int count) {
		if (count >= 1 && count <= 39) {
			game.setByte(offset + 2, count);
		}
	}

	public boolean isSpareMarked() {
		return (getFlags() & 0x1000) != 0;
	}

	public int getFrameType() {
		return game.getUnsignedByteAt(offset);
	}

	public boolean isFrameActive() {
		return getFirstRoll() != 0 && (index > 10 || getFrameScore() <= 300);
	}

	public int getPinsDown() {
		return game.getUnsignedByteAt(offset + 2);
	}

	public int countExtraRemaining() {
		return countStandingPins(getExtraFlags());
	}

	public void normalizeFlags() {

		int original = getFlags();
		int cleaned = original & 0x7fe;

		if (FrameState.isPinSetValid(cleaned)) {

			cleaned = (cleaned & 2) != 0 ? cleaned | 0x4000
					: cleaned | 0x1000;
		}

		cleaned = (original & 0x2000) != 0 ? cleaned | 0x2000 : cleaned;

		if (cleaned != original) {
			setFlags(cleaned);
		}
	}

	public boolean hasRollWithPins(int value) {
		return value != 0 && (getFirstRoll() == value || getSecondRoll() == value);
	}

	public boolean isStrikeMarked() {
		return (getFlags() & 0x4000) != 0;
	}

	public int getFirstRoll() {
		return game.getIntField(offset + 7);
	}

	public int getSecondRoll() {
		return game.getIntField(offset + 15);
	}

	public int getBallCount() {
		return game.getUnsignedByteAt(offset + 3);
	}

	public void writeTo(XmlWriter writer) {

		writer.writeIntAttr(BowlingApp.numberKey, getIndex());
		writer.writeIntAttr(BowlingApp.positionKey, getStartPins());
		writer.writeIntAttr(BowlingApp.targetKey, getPinsDown());
		writer.writeIntAttr(BowlingApp.scoreKey, getFrameScore());
		writer.writeAttr(BowlingApp.firstKey, Record.toHexId(getFirstRoll()));
		writer.writeIntAttr(BowlingApp.pins1Key, getFlags());
		writer.writeIntAttr(BowlingApp.pins2Key, getExtraFlags());
		writer.writeAttr(BowlingApp.stateKey, ballNames[getFrameType()]);
		writer.writeBoolAttr(BowlingApp.pocketKey, isFinished());

		int ballCount = getBallCount();
		if (ballCount != 15) {
			writer.writeIntAttr(BowlingApp.distanceKey, ballCount);
		}

		int second = getSecondRoll();
		if (second != 0) {
			writer.writeAttr(BowlingApp.secondKey, Record.toHexId(second));
		}

		writer.writeAttr(BowlingApp.noteKey, getComment());
		writer.writeEmptyElement(BowlingApp.frameKey);
	}

	public boolean hasExtraFlag() {
		return (getFlags() & 0x2000) != 0;
	}

	public int countRemainingPins() {
		return countStandingPins(getFlags());
	}

	public int getFlags() {
		return game.getShortField(offset + 11);
	}

	public boolean readFrom(XmlReader reader) {

		reset();
		setBallCount(15);

		int extra = 0;

		for (int i = 0; i < reader.getAttrCount(); i++) {

			String key = reader.getAttrNameAt(i);

			if (key.equals(BowlingApp.positionKey)) {
				setStartPins(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.targetKey)) {
				setPinsDown(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.scoreKey)) {
				setFrameScore(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.firstKey)) {
				setFirstRoll(reader.getHexAt(i));
			} else if (key.equals(BowlingApp.pins1Key)) {
				setFlags(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.pins2Key)) {
				extra = reader.getIntAt(i);
			} else if (key.equals(BowlingApp.stateKey)) {
				setFrameTypeByName(reader.getValueAt(i));
			} else if (key.equals(BowlingApp.pocketKey)) {
				setFinished(reader.getBoolAt(i));
			} else if (key.equals(BowlingApp.distanceKey)) {
				setBallCount(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.secondKey)) {
				setSecondRoll(reader.getHexAt(i));
			} else if (key.equals(BowlingApp.noteKey)) {
				setComment(reader.getValueAt(i));
			}
		}

		setExtraFlags(extra);
		return isFrameActive();
	}

	public int getNextFrameNumber() {

		if (game.isSeries()) {
			return game.getLaneNumber();
		}

		int current = game.getLaneNumber();

		if (index < 10 && index % 2 == 1) {
			return current;
		} else if (current % 2 == 0) {
			return current - 1;
		} else {
			return current + 1;
		}
	}

	public String getComment() {
		return game.getRawString(offset + 19, 30);
	}

	public int getIndex() {
		return index;
	}

	public boolean isFinished() {
		return game.getUnsignedByteAt(offset + 4) != 0;
	}

	public int getStartPins() {

		int encoded = game.getUnsignedByteAt(offset + 1);

		if (encoded < 6) {
			return encoded - 6;
		} else {
			return encoded - 5;
		}
	}

	public void reset() {

		setFrameType(0);
		setFinished(true);
		setFrameScore(301);
		setFlags(0);
		setExtraFlags(0);
		setComment("");
	}

	public int loadRecord(int cursor) {

		int type = game.getUnsignedByteAt(cursor);
		cursor++;

		int startPins = game.getUnsignedByteAt(cursor);
		cursor++;

		int pinsDown = game.getUnsignedByteAt(cursor);
		int field = cursor + 1 + 1;

		boolean won = game.getBooleanField(field);
		field++;

		int score = game.getShortField(field);
		field += 2;

		int first = game.getIntField(field);
		field += 4;

		int flags = game.getShortField(field);
		field += 2;

		int extra = game.getShortField(field);
		field += 2;

		setFrameType(type);
		setStartPins(startPins < 6 ? startPins - 6 : startPins - 5);
		setPinsDown(pinsDown);
		setBallCount(15);
		setFinished(won);
		setFrameScore(score);
		setFirstRoll(first);
		setFlags(flags);
		setExtraFlags(extra);
		setSecondRoll(0);
		setComment("");

		field += 4 + 56;

		return field;
	}

	public int getFrameScore() {
		return game.getShortField(offset + 5);
	}

	public boolean isBonusAwarded() {
		return (getExtraFlags() & 0x2000) != 0;
	}

	public int countPinsKnockedThisFrame() {
		return countStandingPins(getExtraFlags()) - countStandingPins(getFlags());
	}

	public int getExtraFlags() {
		return game.getShortField(offset + 13);
	}

	public void setFirstRoll(int pins) {
		game.setInt(offset + 7, pins);
	}

	public void setSecondRoll(int pins) {
		game.setInt(offset + 15, pins);
	}

	public void setBallCount(int count) {
		if (count >= 0 && count <= 60) {
			game.setByte(offset + 3, count);
		}
	}

	public void setFlags(int flags) {
		int masked = flags & 0x77fe;
		game.setShort(offset + 11, masked);
	}

	public void setComment(String text) {
		game.setString(offset + 19, 30, text);
	}

	public void setFinished(boolean won) {
		game.setByte(offset + 4, won ? 1 : 0);
	}
}
