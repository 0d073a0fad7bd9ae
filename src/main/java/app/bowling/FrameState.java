/*
 * Tracks the pins, foul flag and delivery settings of one frame while it is scored, and packs pins
 * into an int bit set. Bits 1 to 10 hold the standing pins and 0x2000 a foul; when no foul is set,
 * 0x1000 or 0x4000 marks a split, the latter when the head pin stands. Two boolean arrays hold the
 * pins now and the pins left by the first ball; firstBall decides which rules setPinState and
 * copyPreviousPins follow, and nextBall moves from the first ball to the second. readFrom and
 * writeTo carry the same fields as XML attributes.
 */
package app.bowling;

import app.ui.XmlReader;
import app.ui.XmlWriter;
import app.ui.Record;

public class FrameState
{
	/**
	 * Scratch space for isSplit: 0 absent, 1 standing but not yet reached, 2 reached from the
	 * highest standing pin; it is static, so all calls share it.
	 */
	private static final int [] pinBits = new int [11];
	private static final int [][] pinTable =
	{
			{ 0, 0, 0, 0, 0 },		// [0]
			{ 2, 3, 5, 0, 0 },		// [1]
			{ 1, 4, 5, 8, 0 },		// [2]
			{ 1, 5, 6, 9, 0 },		// [3]
			{ 2, 7, 8, 0, 0 },		// [4]
			{ 1, 2, 3, 8, 9 },		// [5]
			{ 3, 9, 10, 0, 0 },		// [6]
			{ 4, 0, 0, 0, 0 },		// [7]
			{ 2, 4, 5, 0, 0 },		// [8]
			{ 3, 5, 6, 0, 0 },		// [9]
			{ 6, 0, 0, 0, 0 }		// [10]
	};

	private int laneNumber;
	private int ballId;
	private int position;
	private int target;
	private int distance;
	private boolean pocket;
	private boolean firstBall;

	// pinStates[0] is the foul flag; 1 to 10 are the pins
	private final boolean[] pinStates = new boolean[11];
	private final boolean[] previousPinStates = new boolean[11];

	/**
	 * Flood-fills through pinTable from the highest-numbered standing pin; any pin left unreached
	 * means a split. Example: pins 7 and 10 (0x480) start at 10, whose only link is 6, which is
	 * down, so 7 stays unreached and the result is true. Pins 1 and 2 start at 2, reach 1, and
	 * give false. A single pin or none is never a split.
	 */
	public static boolean isSplit(int pinBitSet)
	{
		boolean result = false;
		int pinNumber, bitMask;
		int top = 0;

		for (pinNumber = 1, bitMask = 1; pinNumber < 11; pinNumber++)
		{
			bitMask <<= 1;

			// 0x7FE keeps only bits 1 to 10, so foul and split flags are ignored.
			if ((bitMask & pinBitSet & 0x7FE) == 0)
				pinBits[pinNumber] = 0;
			else
			{	// Is pin I part of the pin set
				pinBits[pinNumber] = 1;
				top = pinNumber;
			}	// else
		}	// for
		if (top > 0)
		{
			markPinsLinked(top);
			for (pinNumber = 1; pinNumber < 11; pinNumber++)
			{
				if (pinBits[pinNumber] == 1)
				{	// An unmarked pin is not linked to the others
					result = true;
					break;
				}	// if
			}	// for
		}	// if
		return result;
	}	// isSplit

	public static int encodePins(boolean[] pins)
	{
		int pinBitSet = 0;

		if (pins[0])	// Foul flag
			pinBitSet = 0x2000;
		for (int j = 1; j < 11; j++)
		{	// For each pin
			if (pins[j])
				pinBitSet |= (1 << j);
		}	// for
		// A foul skips the split test. Example: pins 7 and 10 standing with no foul give 0x480, a
		// split with pin 1 down, so the result is 0x1480.
		if (!pins[0])
		{
			if (isSplit(pinBitSet))
			{	// Remaining pins are not all linked
				if (pins[1])
					pinBitSet |= 0x4000;
				else pinBitSet |= 0x1000;
			}	// if
		}	// if
		return pinBitSet;
	}	// encodePins

	private static void markPinsLinked(int pinNumber)
	{
		int linkedNumber;

		pinBits[pinNumber] = 2;
		for (int j = 0; j < pinTable[pinNumber].length; j++)
		{
			linkedNumber = pinTable[pinNumber][j];
			if (linkedNumber == 0)
				break;
			if (pinBits[linkedNumber] == 1)
			{	// The pin has not been marked
				markPinsLinked(linkedNumber);
			}	// if
		}	// for
	}	// markPinsLinked

	public FrameState()
	{
		initialize();
	}	// constructor

	private void loadPinStates(int pinStartState, int pinEndState)
	{
		for (int pinNumber = 1; pinNumber < 11; pinNumber++)
		{
			pinStates[pinNumber] = (pinStartState & (1 << pinNumber)) != 0;
			previousPinStates[pinNumber] = (pinEndState & (1 << pinNumber)) != 0;
		}	// for
		setFoul((pinStartState & 0x2000) != 0);
	}	// loadPinStates

	public void setLaneNumber(int number)
	{
		if ((number > 0) && (number < 256))
			laneNumber = number;
	}	// setLaneNumber

	public void setPinState(int pinNumber, boolean state)
	{
		if ((pinNumber > 0) && (pinNumber < 11))
		{	// If valid pin number
			// On the second ball a pin can only be stood up if it stood after the first ball;
			// knocking one down is always allowed.
			if (!firstBall && state)
			{
				pinStates[pinNumber] = previousPinStates[pinNumber];
			}	// if
			else
			{
				pinStates[pinNumber] = state;
			}	// else
		}	// if
	}	// setPinState

	public void setPocket(boolean pocket)
	{
		this.pocket = pocket;
	}	// setPocket

	/**
	 * Out-of-range boards are ignored and keep the old value; -5 to 44 except 0 is accepted.
	 */
	public void setPosition(int board)
	{
		if ((board >= -5) && (board != 0) && (board <= 44))
			position = board;
	}	// setPosition

	public void setTarget(int board)
	{
		if ((board < 1) || (board > 39))
			return;
		target = board;
	}	// setTarget

	public void loadFrame(FrameView frameData, boolean secondBall)
	{	// Setup the state of the frame for scoring
		laneNumber = frameData.getLaneNumber();
		ballId = frameData.getFirstBallId();
		position = frameData.getPosition();
		target = frameData.getTarget();
		distance = frameData.getDistance();
		pocket = frameData.isPocketHit();
		firstBall = !secondBall;
		// Frame type 0 starts fresh pins. Otherwise a second ball takes its current pins from the
		// extra flags and its first-ball pins from the flags, while a first ball has none before
		// it.
		if (frameData.getFrameType() == 0)
			resetPins();
		else
		{
			if (secondBall)
				loadPinStates(frameData.getExtraFlags(), frameData.getFlags());
			else loadPinStates(frameData.getFlags(), 0);
		}	// else
	}	// loadFrame

	/**
	 * Only the delivery settings are taken; pins and lane stay as they are, and pocket is set back
	 * to true.
	 */
	public void copyFrom(FrameState frameState)
	{
		ballId = frameState.getBallId();
		position = frameState.getPosition();
		target = frameState.getTarget();
		distance = frameState.getDistance();
		pocket = true;
	}	// copyFrom

	public int getTarget()
	{
		return target;
	}	// getTarget

	public void togglePin(int pinNumber)
	{
		setPinState(pinNumber, !isPinSet(pinNumber));
	}	// togglePin

	public void clearAllPins()
	{
		// Clear pins 1 to 10; the flag at index 0 is left alone
		for (int pinNumber = 1; pinNumber < 11; pinNumber++)
		{
			setPinState(pinNumber, false);	// Clear the bit
		}	// for
	}	// clearAllPins

	public void fillAllPins()
	{
		// Set pins 1 to 10; the flag at index 0 is left alone
		for (int pinNumber = 1; pinNumber < 11; pinNumber++)
		{
			setPinState(pinNumber, true);
		}	// for
	}	// fillAllPins

	public int getBallId()
	{
		return ballId;
	}	// getBallId

	public void copyPreviousPins()
	{
		// Acts only after a foul: a first ball stands all ten pins again, and a second ball gets
		// back the pins left by the first.
		if (isFoul())
		{
			if (firstBall)
				fillAllPins();
			else System.arraycopy(previousPinStates, 1, pinStates, 1, 10);
		}	// if
	}	// copyPreviousPins

	public void nextBall()
	{
		// Any nonzero code, a foul alone included, moves on to the second ball with the current
		// pins as its start; a strike or a finished second ball resets the rack.
		if (firstBall && (getPinBits() != 0))
		{
			firstBall = false;
			for (int pinNumber = 1; pinNumber < 11; pinNumber++)
				previousPinStates[pinNumber] = pinStates[pinNumber];
			setFoul(false);
		}	// if
		else resetPins();
	}	// nextBall

	public int getDistance()
	{
		return distance;
	}	// getDistance

	public boolean isPocketHit()
	{
		// 0x0E covers pins 1 to 3, so a pocket hit needs all three down as well as the pocket
		// flag.
		return ((getPinBits() & 0x0E) == 0) && pocket;
	}	// isPocketHit

	public void initialize()
	{
		position = 15;
		target = 10;
		distance = 15;
		pocket = true;
		ballId = 0;
		resetPins();
	}	// initialize

	public int getLaneNumber()
	{
		return laneNumber;
	}	// getLaneNumber

	public boolean isFirstBall()
	{
		return firstBall;
	}	// isFirstBall

	public boolean isPinPreviouslySet(int pinNumber)
	{
		return firstBall || previousPinStates[pinNumber];
	}	// isPinPreviouslySet

	public boolean isPinSet(int pinNumber)
	{
		return ((pinNumber > 0) && (pinNumber < 11)) && pinStates[pinNumber];
	}	// isPinSet

	public int getPinBits()
	{
		return encodePins(pinStates);
	}	// getPinBits

	public boolean isPocket()
	{
		return pocket;
	}	// isPocket

	public int getPosition()
	{
		return position;
	}	// getPosition

	public void resetPins()
	{
		for (int pinNumber = 1; pinNumber < 11; pinNumber++)
		{
			pinStates[pinNumber] = !BowlingApp.startPinsDown;
			previousPinStates[pinNumber] = false;
		}	// for
		firstBall = true;
		pocket = true;
		setFoul(false);
	}	// resetPins

	public void readFrom(XmlReader parser)
	{
		resetPins();
		// Distance defaults to 15 when absent. The setters drop out-of-range values and a ball ID
		// of 0, which keep their earlier values; loadPinStates runs last and sets pins and foul
		// from pins1 and the first-ball pins from pins2.
		setDistance(parser.indexOfAttr(BowlingApp.distanceKey) < 0 ? 15 : parser.getIntAttr(BowlingApp.distanceKey));
		setBallId(parser.getHexAttr(BowlingApp.ballKey));
		setPocket(parser.getBoolAttr(BowlingApp.pocketKey));
		setTarget(parser.getIntAttr(BowlingApp.targetKey));
		setPosition(parser.getIntAttr(BowlingApp.positionKey));
		setLaneNumber(parser.getIntAttr(BowlingApp.numberKey));
		firstBall = parser.getBoolAttr(BowlingApp.firstKey);
		loadPinStates(parser.getIntAttr(BowlingApp.pins1Key), parser.getIntAttr(BowlingApp.pins2Key));
	}	// readFrom

	public void writeTo(XmlWriter serializer)
	{
		// Attributes are written before the empty state element; pins1 and pins2 match what
		// readFrom reads back.
		serializer.writeIntAttr(BowlingApp.pins1Key, FrameState.encodePins(pinStates));
		serializer.writeIntAttr(BowlingApp.pins2Key, FrameState.encodePins(previousPinStates));
		serializer.writeBoolAttr(BowlingApp.firstKey, isFirstBall());
		serializer.writeIntAttr(BowlingApp.numberKey, getLaneNumber());
		serializer.writeIntAttr(BowlingApp.positionKey, getPosition());
		serializer.writeIntAttr(BowlingApp.targetKey, getTarget());
		serializer.writeBoolAttr(BowlingApp.pocketKey, isPocket());
		serializer.writeAttr(BowlingApp.ballKey, Record.toHexId(getBallId()));
		serializer.writeIntAttr(BowlingApp.distanceKey, getDistance());
		serializer.writeEmptyElement(BowlingApp.stateKey);
	}	// writeTo

	public void setBallId(int id)
	{
		if (id != 0)
			ballId = id;
	}	// setBallId

	public void setDistance(int number)
	{
		if ((number < 0) || (number > 60))
			return;
		distance = number;
	}	// setDistance

	public void setFoul(boolean isSet)
	{
		pinStates[0] = isSet;
	}	// setFoul

	public boolean isFoul()
	{
		return pinStates[0];
	}	// isFoul

}	// FrameState class

// end of source file
