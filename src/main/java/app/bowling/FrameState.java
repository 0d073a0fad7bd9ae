package app.bowling;

import app.ui.XmlReader;
import app.ui.XmlWriter;
import app.ui.Record;

public class FrameState
{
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

	private int gameNumber;
	private int frameIndex;
	private int score;
	private int rolls;
	private int bowlerNumber;
	private boolean complete;
	private boolean frameScoring;

	// pinStates[0] is the first-pin-set flag; 1 to 10 are the pins
	private final boolean[] pinStates = new boolean[11];
	private final boolean[] previousPinStates = new boolean[11];

	public static boolean isPinSetValid(int pinBitSet)
	{
		boolean result = false;
		int pinNumber, bitMask;
		int top = 0;

		for (pinNumber = 1, bitMask = 1; pinNumber < 11; pinNumber++)
		{
			bitMask <<= 1;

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
	}	// isPinSetValid

	public static int encodePins(boolean[] pins)
	{
		int pinBitSet = 0;

		if (pins[0])	// First pin set flag
			pinBitSet = 0x2000;
		for (int j = 1; j < 11; j++)
		{	// For each pin
			if (pins[j])
				pinBitSet |= (1 << j);
		}	// for
		if (!pins[0])
		{
			if (isPinSetValid(pinBitSet))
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
		setFirstPinSet((pinStartState & 0x2000) != 0);
	}	// loadPinStates

	public void setGameNumber(int number)
	{
		if ((number > 0) && (number < 256))
			gameNumber = number;
	}	// setGameNumber

	public void setPinState(int pinNumber, boolean state)
	{
		if ((pinNumber > 0) && (pinNumber < 11))
		{	// If valid pin number
			if (!frameScoring && state)
			{
				pinStates[pinNumber] = previousPinStates[pinNumber];
			}	// if
			else
			{
				pinStates[pinNumber] = state;
			}	// else
		}	// if
	}	// setPinState

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}	// setComplete

	public void setScore(int pinNumber)
	{
		if ((pinNumber >= -5) && (pinNumber != 0) && (pinNumber <= 44))
			score = pinNumber;
	}	// setScore

	public void setRolls(int pinNumber)
	{
		if ((pinNumber < 1) || (pinNumber > 39))
			return;
		rolls = pinNumber;
	}	// setRolls

	public void loadFrame(FrameView frameData, boolean secondFrame)
	{	// Setup the state of the frame for scoring
		gameNumber = frameData.getNextFrameNumber();
		frameIndex = frameData.getFirstRoll();
		score = frameData.getStartPins();
		rolls = frameData.getPinsDown();
		bowlerNumber = frameData.getBallCount();
		complete = frameData.isFinished();
		frameScoring = !secondFrame;
		if (frameData.getFrameType() == 0)
			resetPins();
		else
		{
			if (secondFrame)
				loadPinStates(frameData.getExtraFlags(), frameData.getFlags());
			else loadPinStates(frameData.getFlags(), 0);
		}	// else
	}	// loadFrame

	public void copyFrom(FrameState frameState)
	{
		frameIndex = frameState.getFrameIndex();
		score = frameState.getScore();
		rolls = frameState.getRolls();
		bowlerNumber = frameState.getBowlerNumber();
		complete = true;
	}	// copyFrom

	public int getRolls()
	{
		return rolls;
	}	// getRolls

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

	public int getFrameIndex()
	{
		return frameIndex;
	}	// getFrameIndex

	public void copyPreviousPins()
	{
		if (isFirstPinSet())
		{
			if (frameScoring)
				fillAllPins();
			else System.arraycopy(previousPinStates, 1, pinStates, 1, 10);
		}	// if
	}	// copyPreviousPins

	public void nextFrame()
	{
		if (frameScoring && (getPinBits() != 0))
		{
			frameScoring = false;
			for (int pinNumber = 1; pinNumber < 11; pinNumber++)
				previousPinStates[pinNumber] = pinStates[pinNumber];
			setFirstPinSet(false);
		}	// if
		else resetPins();
	}	// nextFrame

	public int getBowlerNumber()
	{
		return bowlerNumber;
	}	// getBowlerNumber

	public boolean isScoreComplete()
	{
		return ((getPinBits() & 0x0E) == 0) && complete;
	}	// isScoreComplete

	public void initialize()
	{
		score = 15;
		rolls = 10;
		bowlerNumber = 15;
		complete = true;
		frameIndex = 0;
		resetPins();
	}	// initialize

	public int getGameNumber()
	{
		return gameNumber;
	}	// getGameNumber

	public boolean isFrameScoring()
	{
		return frameScoring;
	}	// isFrameScoring

	public boolean isPinPreviouslySet(int pinNumber)
	{
		return frameScoring || previousPinStates[pinNumber];
	}	// isPinPreviouslySet

	public boolean isPinSet(int pinNumber)
	{
		return ((pinNumber > 0) && (pinNumber < 11)) && pinStates[pinNumber];
	}	// isPinSet

	public int getPinBits()
	{
		return encodePins(pinStates);
	}	// getPinBits

	public boolean isComplete()
	{
		return complete;
	}	// isComplete

	public int getScore()
	{
		return score;
	}	// getScore

	public void resetPins()
	{
		for (int pinNumber = 1; pinNumber < 11; pinNumber++)
		{
			pinStates[pinNumber] = !BowlingApp.startPinsDown;
			previousPinStates[pinNumber] = false;
		}	// for
		frameScoring = true;
		complete = true;
		setFirstPinSet(false);
	}	// resetPins

	public void readFrom(XmlReader parser)
	{
		resetPins();
		setBowlerNumber(parser.indexOfAttr(BowlingApp.distanceKey) < 0 ? 15 : parser.getIntAttr(BowlingApp.distanceKey));
		setFrameIndex(parser.getHexAttr(BowlingApp.ballKey));
		setComplete(parser.getBoolAttr(BowlingApp.pocketKey));
		setRolls(parser.getIntAttr(BowlingApp.targetKey));
		setScore(parser.getIntAttr(BowlingApp.positionKey));
		setGameNumber(parser.getIntAttr(BowlingApp.numberKey));
		frameScoring = parser.getBoolAttr(BowlingApp.firstKey);
		loadPinStates(parser.getIntAttr(BowlingApp.pins1Key), parser.getIntAttr(BowlingApp.pins2Key));
	}	// readFrom

	public void writeTo(XmlWriter serializer)
	{
		serializer.writeIntAttr(BowlingApp.pins1Key, FrameState.encodePins(pinStates));
		serializer.writeIntAttr(BowlingApp.pins2Key, FrameState.encodePins(previousPinStates));
		serializer.writeBoolAttr(BowlingApp.firstKey, isFrameScoring());
		serializer.writeIntAttr(BowlingApp.numberKey, getGameNumber());
		serializer.writeIntAttr(BowlingApp.positionKey, getScore());
		serializer.writeIntAttr(BowlingApp.targetKey, getRolls());
		serializer.writeBoolAttr(BowlingApp.pocketKey, isComplete());
		serializer.writeAttr(BowlingApp.ballKey, Record.toHexId(getFrameIndex()));
		serializer.writeIntAttr(BowlingApp.distanceKey, getBowlerNumber());
		serializer.writeEmptyElement(BowlingApp.stateKey);
	}	// writeTo

	public void setFrameIndex(int index)
	{
		if (index != 0)
			frameIndex = index;
	}	// setFrameIndex

	public void setBowlerNumber(int number)
	{
		if ((number < 0) || (number > 60))
			return;
		bowlerNumber = number;
	}	// setBowlerNumber

	public void setFirstPinSet(boolean isSet)
	{
		pinStates[0] = isSet;
	}	// setFirstPinSet

	public boolean isFirstPinSet()
	{
		return pinStates[0];
	}	// isFirstPinSet

}	// FrameState class

// end of source file
