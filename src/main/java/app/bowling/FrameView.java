/*
 * Reads and writes one bowling frame as fixed slots in the game record, starting at this frame's
 * offset: type at 0, encoded position at 1, target at 2, distance at 3, pocket flag at 4, score at
 * 5, first ball id at 7, first-ball pin mask at 11, second-ball mask at 13, second ball id at 15
 * and a 30-byte comment at 19. Setters range-check and skip bad values, so a rejected value leaves
 * the old byte in place. In the masks, bits 1 to 10 are pins, with a cleared bit counted as
 * knocked down.
 */
package app.bowling;

import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class FrameView {

	/**
	 * Indexed by frame type 0 to 4; setFrameTypeByName maps a name back to its index and writeTo
	 * maps the stored type to its name.
	 */
	public static final String[] stateNames = { "First ball", "Second ball", "Open", "Spare", "Strike" };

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
	
	/**
	 * Counts cleared bits among bits 1 to 10, so a zero mask gives 10 and bits above 10 never
	 * count. Example: mask 0x6 (bits 1 and 2 set) gives 8.
	 */
	public static int countKnockedDown(int flags) {
		int down = 0;
		for (int i = 1; i < 11; i++) {
			if ((flags & (1 << i)) == 0) {
				down++;
			}
		}
		return down;
	}

	public void setPosition(int position) {
		// Accepts -5 to -1 and 1 to 44, stored as 1 to 5 and 6 to 49: -3 is stored as 3 and 1 as
		// 6, and getPosition reverses this.
		if (position >= -5 && position != 0 && position <= 44) {
			int encoded = position < 0 ? position + 6 : position + 5;
			game.setByte(offset + 1, encoded);
		}
	}

	public void setFrameScore(int score) {
		// 301 lies outside the real 0 to 300 range and marks a frame with no score yet; reset and
		// GameController.updateScores both use it.
		if (score >= 0 && score <= 300 || score == 301) {
			game.setShort(offset + 5, score);
		}
	}

	public void setExtraFlags(int flags) {

		boolean foul = (flags & 0x2000) != 0;
		// Keeps only pin bits that are also set in the first-ball mask, so pins standing after the
		// second ball are a subset of those after the first, which means setFlags must run first.
		// The split and washout bits are dropped, and only the foul bit (0x2000) is carried over.
		int cleaned = flags & 0x7fe & getFlags();
		cleaned = foul ? (cleaned | 0x2000) : cleaned;

		game.setShort(offset + 13, cleaned);
	}

	public void setFrameType(int type) {
		if (type == 0 || type == 1 || type == 2
				|| type == 3 || type == 4) {

			game.setByte(offset, type);
		}
	}

	public void setFrameTypeByName(String text) {
		for (int i = 0; i < stateNames.length; i++) {

			if (text.equalsIgnoreCase(stateNames[i])) {

				game.setByte(offset, i);
				return;
			}
		}
	}

	public void setTarget(int target) {
		if (target >= 1 && target <= 39) {
			game.setByte(offset + 2, target);
		}
	}

	public boolean isSplit() {
		return (getFlags() & 0x1000) != 0;
	}

	public int getFrameType() {
		return game.getUnsignedByteAt(offset);
	}

	public boolean isFrameActive() {
		// A frame counts only with a first ball; frames up to 10 also need a real score rather
		// than the 301 marker.
		return getFirstBallId() != 0 && (index > 10 || getFrameScore() <= 300);
	}

	public int getTarget() {
		return game.getUnsignedByteAt(offset + 2);
	}

	public int countFramePins() {
		return countKnockedDown(getExtraFlags());
	}

	public void normalizeFlags() {

		int original = getFlags();
		// Rebuilds the mark bits from the pins: split and washout are recomputed, foul is kept,
		// and the mask is written only when it changes.
		int cleaned = original & 0x7fe;

		if (FrameState.isSplit(cleaned)) {

			// A split that still has the lowest pin bit (value 2) standing is stored as washout
			// (0x4000), otherwise as split (0x1000).
			cleaned = (cleaned & 2) != 0 ? cleaned | 0x4000
					: cleaned | 0x1000;
		}

		cleaned = (original & 0x2000) != 0 ? cleaned | 0x2000 : cleaned;

		if (cleaned != original) {
			setFlags(cleaned);
		}
	}

	public boolean usesBall(int ballId) {
		return ballId != 0 && (getFirstBallId() == ballId || getSecondBallId() == ballId);
	}

	public boolean isWashout() {
		return (getFlags() & 0x4000) != 0;
	}

	public int getFirstBallId() {
		return game.getIntField(offset + 7);
	}

	public int getSecondBallId() {
		return game.getIntField(offset + 15);
	}

	public int getDistance() {
		return game.getUnsignedByteAt(offset + 3);
	}

	public void writeTo(XmlWriter writer) {

		// Distance 15 and second ball 0 are omitted below because readFrom restores exactly those
		// defaults.
		writer.writeIntAttr(BowlingApp.numberKey, getIndex());
		writer.writeIntAttr(BowlingApp.positionKey, getPosition());
		writer.writeIntAttr(BowlingApp.targetKey, getTarget());
		writer.writeIntAttr(BowlingApp.scoreKey, getFrameScore());
		writer.writeAttr(BowlingApp.firstKey, Record.toHexId(getFirstBallId()));
		writer.writeIntAttr(BowlingApp.pins1Key, getFlags());
		writer.writeIntAttr(BowlingApp.pins2Key, getExtraFlags());
		writer.writeAttr(BowlingApp.stateKey, stateNames[getFrameType()]);
		writer.writeBoolAttr(BowlingApp.pocketKey, isPocketHit());

		int distance = getDistance();
		if (distance != 15) {
			writer.writeIntAttr(BowlingApp.distanceKey, distance);
		}

		int second = getSecondBallId();
		if (second != 0) {
			writer.writeAttr(BowlingApp.secondKey, Record.toHexId(second));
		}

		writer.writeAttr(BowlingApp.noteKey, getComment());
		writer.writeEmptyElement(BowlingApp.frameKey);
	}

	public boolean isFirstBallFoul() {
		return (getFlags() & 0x2000) != 0;
	}

	public int countFirstBallPins() {
		return countKnockedDown(getFlags());
	}

	public int getFlags() {
		return game.getShortField(offset + 11);
	}

	public boolean readFrom(XmlReader reader) {

		// Clearing first means attributes missing from the element keep the reset defaults.
		reset();
		setDistance(15);

		// The second-ball mask is held until every attribute is read, because setExtraFlags cuts
		// it against the first-ball flags, which may come later.
		int extra = 0;

		for (int i = 0; i < reader.getAttrCount(); i++) {

			String key = reader.getAttrNameAt(i);

			if (key.equals(BowlingApp.positionKey)) {
				setPosition(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.targetKey)) {
				setTarget(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.scoreKey)) {
				setFrameScore(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.firstKey)) {
				setFirstBallId(reader.getHexAt(i));
			} else if (key.equals(BowlingApp.pins1Key)) {
				setFlags(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.pins2Key)) {
				extra = reader.getIntAt(i);
			} else if (key.equals(BowlingApp.stateKey)) {
				setFrameTypeByName(reader.getValueAt(i));
			} else if (key.equals(BowlingApp.pocketKey)) {
				setPocketHit(reader.getBoolAt(i));
			} else if (key.equals(BowlingApp.distanceKey)) {
				setDistance(reader.getIntAt(i));
			} else if (key.equals(BowlingApp.secondKey)) {
				setSecondBallId(reader.getHexAt(i));
			} else if (key.equals(BowlingApp.noteKey)) {
				setComment(reader.getValueAt(i));
			}
		}

		setExtraFlags(extra);
		return isFrameActive();
	}

	public int getLaneNumber() {

		// On a lane pair, frames 1, 3, 5, 7 and 9 use the game's lane and all others use its
		// partner: lane 3 gives 4 for frames 2 and 11, and lane 4 gives 3.
		if (game.isSingleLane()) {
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
		// The comment fills 30 bytes from offset 19, the last field of the slot.
		return game.getRawString(offset + 19, 30);
	}

	public int getIndex() {
		return index;
	}

	public boolean isPocketHit() {
		return game.getUnsignedByteAt(offset + 4) != 0;
	}

	public int getPosition() {

		int encoded = game.getUnsignedByteAt(offset + 1);

		if (encoded < 6) {
			return encoded - 6;
		} else {
			return encoded - 5;
		}
	}

	public void reset() {

		// Position, target, distance and ball ids are left unchanged.
		setFrameType(0);
		setPocketHit(true);
		setFrameScore(301);
		// setFlags runs before setExtraFlags so the second mask is cut against the cleared first
		// mask.
		setFlags(0);
		setExtraFlags(0);
		setComment("");
	}

	public int loadRecord(int cursor) {

		// Copies one frame from a 75-byte layout at cursor and returns the cursor just past it;
		// values pass through the range-checking setters, so out-of-range bytes are dropped.
		int type = game.getUnsignedByteAt(cursor);
		cursor++;

		int position = game.getUnsignedByteAt(cursor);
		cursor++;

		int target = game.getUnsignedByteAt(cursor);
		// Skips the byte after the target.
		int field = cursor + 1 + 1;

		boolean pocket = game.getBooleanField(field);
		field++;

		int score = game.getShortField(field);
		field += 2;

		int first = game.getIntField(field);
		field += 4;

		int flags = game.getShortField(field);
		field += 2;

		int extra = game.getShortField(field);
		field += 2;

		// All fields are read before any setter writes, so the copy holds even if the source bytes
		// overlap this frame's slot.
		setFrameType(type);
		// Same decoding as getPosition.
		setPosition(position < 6 ? position - 6 : position - 5);
		setTarget(target);
		setDistance(15);
		setPocketHit(pocket);
		setFrameScore(score);
		setFirstBallId(first);
		setFlags(flags);
		setExtraFlags(extra);
		setSecondBallId(0);
		setComment("");

		field += 4 + 56;

		return field;
	}

	public int getFrameScore() {
		return game.getShortField(offset + 5);
	}

	public boolean isSecondBallFoul() {
		return (getExtraFlags() & 0x2000) != 0;
	}

	public int countSecondBallPins() {
		// Pins felled by the second ball alone. Example: 7 down after the first ball and 9 after
		// the second give 2.
		return countKnockedDown(getExtraFlags()) - countKnockedDown(getFlags());
	}

	public int getExtraFlags() {
		return game.getShortField(offset + 13);
	}

	public void setFirstBallId(int ballId) {
		game.setInt(offset + 7, ballId);
	}

	public void setSecondBallId(int ballId) {
		game.setInt(offset + 15, ballId);
	}

	public void setDistance(int distance) {
		if (distance >= 0 && distance <= 60) {
			game.setByte(offset + 3, distance);
		}
	}

	public void setFlags(int flags) {
		// 0x77fe keeps pin bits 1 to 10 plus the split, foul and washout bits; bit 0, bit 11 and
		// bit 15 are dropped.
		int masked = flags & 0x77fe;
		game.setShort(offset + 11, masked);
	}

	public void setComment(String text) {
		game.setString(offset + 19, 30, text);
	}

	public void setPocketHit(boolean pocket) {
		game.setByte(offset + 4, pocket ? 1 : 0);
	}
}
