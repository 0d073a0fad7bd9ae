/*
 * Holds one game of a bowler as a 615-byte record: timestamp at 0, game number at 8, extra rolls
 * at 9, frame count at 10, lane at 11, single-lane flag at 12, score at 13, alley, event and
 * pattern ids at 15, 19 and 23, then twelve 49-byte frames from byte 27. Each FrameView covers one
 * frame slot of the same record, so XML output, validation and reference checks delegate per frame
 * to them. Label and maxScore live only in memory.
 */
package app.bowling;

import app.ui.Database;
import app.ui.DateField;
import app.ui.Record;
import app.ui.RecordTable;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class Game extends Record
{
	private String  label;
	private int     maxScore;
	/**
	 * Slot 0 stays empty so frame numbers 1-12 index the array directly.
	 */
	private final FrameView[] frames=new FrameView[13];

	public Game(RecordTable store)
	{
		super(store);
		for( int i=1; i<frames.length; i++ ) frames[i]=new FrameView(this,i,frameOffset(i));
	}

	private int frameOffset(int frameNumber)
	{
		// Frame 1 starts at 27 and frame 3 at 27+49*2=125; frame 12 ends at 615, the size used in
		// openGameTable.
		return 27+49*(frameNumber-1);
	}

	public static boolean openGameTable(Database store)
	{
		// Each bowler gets a table named from the bowler id in hex, so the store passed in must be
		// a GameCollection.
		return store.open("Games-"+Record.toHexId(((GameCollection)store).getBowlerId()),615,0,9,false);
	}

	public void    setSingleLane (boolean singleLane){ setByte (12,singleLane? 1: 0); }
	public void    setPatternId  (int id)            { setInt  (23,id); }
	public void    setTotalScore (int score)         { if( score>=0 && score<=300 ) setShort(13,score); }
	public void    setExtraRolls (int extraRolls)    { setByte(9,extraRolls); }
	/**
	 * Rounds down to a multiple of 60, e.g. 125 becomes 120; getTimestamp rounds the same way on
	 * read.
	 */
	public void    setTimestamp  (long timestamp)    { setLong (0,timestamp/60*60); }

	public int     getExtraRolls ()                  { return getUnsignedByteAt(9); }
	public long    getTimestamp  ()                  { return (getLongField(0)/60)*60; }

	public boolean hasReference(int id)
	{
		// Id 0 never matches; otherwise a match on the alley, event or pattern id, or any frame
		// using id as a ball, counts.
		if( id!=0 )
		{
			if( getAlleyId()==id || getEventId()==id || getPatternId()==id ) return true;
			for( int i=1; i<frames.length; i++ )
			{
				if( frames[i].usesBall(id) ) return true;
			}
		}
		return false;
	}

	@Override
	protected boolean allowsSizeMismatch(int size)
	{
		// Only 927-byte records are accepted; the frames then load one after another, each
		// returning the offset where the next begins.
		if( size!=927 ) return false;
		int offset=27;
		for( int i=1; i<frames.length; i++ ) offset=frames[i].loadRecord(offset);
		return true;
	}

	@Override
	public boolean isValid()
	{
		final int numberOfFrames=getFrameCount();
		// A valid game has 10 to 12 frames, each active, a lane from 1 to 254, a score at most 300
		// and nonzero timestamp, game number and ids.
		if( getTimestamp()>0 && getGameNumber()>0 && numberOfFrames>9 && numberOfFrames<13 && getTotalScore()<=300 && getLaneNumber()>0 && getLaneNumber()<255 && getAlleyId()!=0 && getEventId()!=0 && getPatternId()!=0 )
		{
			for( int i=1; i<=numberOfFrames; i++ ) if( !(frames[i].isFrameActive()) ) return false;
			return true;
		}
		return false;
	}

	public int     getAlleyId    ()                  { return getIntField(15); }
	public String  getLabel      ()                  { return label; }

	public boolean isFinished()
	{
		// Type 2 in frame 10 finishes at once, type 3 needs any type in frame 11, and type 4 needs
		// type 2 or 3 in frame 11, or type 4 there plus any type in frame 12; every other case is
		// unfinished.
		switch( frames[10].getFrameType() )
		{
		case 2:
			return true;
		case 3:
			return frames[11].getFrameType()!=0;

		case 4:
			switch( frames[11].getFrameType() )
			{
			case 2:
			case 3:
				return true;
			case 4:
				return frames[12].getFrameType()!=0;
			}
			break;
		}
		return false;
	}

	public int     getEventId    ()                  { return getIntField(19); }

	@Override public void writeFields(XmlWriter out)
	{
		int i;
		final int numberOfFrames=getFrameCount();
		out.clearAttrs();
		out.writeAttr(BowlingApp.dateKey,DateField.formatDateTime(getTimestamp()));
		out.writeIntAttr(BowlingApp.numberKey,getGameNumber());
		out.writeIntAttr(BowlingApp.framesKey,numberOfFrames);
		out.writeIntAttr(BowlingApp.laneKey,getLaneNumber());
		out.writeAttr(BowlingApp.alleyKey,Record.toHexId(getAlleyId()));
		out.writeAttr(BowlingApp.eventKey,Record.toHexId(getEventId()));
		out.writeAttr(BowlingApp.patternKey,Record.toHexId(getPatternId()));
		out.writeIntAttr(BowlingApp.scoreKey,getTotalScore());
		// Extra rolls and the single-lane flag are written only when set, so accept leaves them at
		// reset defaults when absent.
		if( getExtraRolls()!=0 ) out.writeIntAttr(BowlingApp.extraRollsKey,getExtraRolls());
		if( isSingleLane() ) out.writeAttr(BowlingApp.singleLaneKey,BowlingApp.trueValue);
		out.startElement(BowlingApp.gameLabel);
		for( i=1; i<=numberOfFrames; i++ ) frames[i].writeTo(out);
		out.endElement(BowlingApp.gameLabel);
	}

	public int         getFrameCount()                      { return getUnsignedByteAt(10); }
	public FrameView   getFrame(int number)                 { return frames[number]; }

	public boolean     applyFrame(XmlReader in)
	{
		final int number=in.getIntAttr(BowlingApp.numberKey);
		// Numbers outside 1-12 are ignored; the result turns true when the frame numbered as the
		// frame count arrives, e.g. frame 10 of a 10-frame game.
		if( number>0 && number<frames.length ) frames[number].readFrom(in);
		return number==getFrameCount();
	}

	public int     getLaneNumber ()                  { return getUnsignedByteAt(11); }
	public int     getMaxScore   ()                  { return maxScore; }
	public int     getGameNumber ()                  { return getUnsignedByteAt(8); }
	public boolean isSingleLane  ()                  { return getUnsignedByteAt(12)>0; }
	public int     getPatternId  ()                  { return getIntField(23); }

	public int     getTotalScore ()                  { return getShortField(13); }
	public void    setAlleyId    (int id)            { setInt(15,id); }
	public void    setLabel      (String label)      { this.label=label; }
	public void    setEventId    (int id)            { setInt(19,id); }
	public void    setFrameCount (int frameCount)    { if( frameCount>0 && frameCount<13 ) setByte(10,frameCount); }
	public void    setLaneNumber (int laneNumber)    { if( laneNumber>0 && laneNumber<255 ) setByte(11,laneNumber); }

	@Override public String toString()
	{
		int lane;
		int laneNumber=getLaneNumber();
		if( isSingleLane() ) return DateField.formatDateTime(getTimestamp())+" G"+getGameNumber()+" L"+laneNumber;
		// A lane pair is shown odd lane first: lane 8 or lane 7 both give L7-8, while a
		// single-lane game shows only its lane.
		if( laneNumber%2==0 ) laneNumber--;
		lane=laneNumber;
		return DateField.formatDateTime(getTimestamp())+" G"+getGameNumber()+" L"+(lane++)+"-"+lane;
	}

	@Override
	public int accept(XmlReader in)
	{
		// Clears the record first so missing attributes keep defaults; range-checked setters drop
		// bad values, and the result is always 0.
		reset();
		for( int i=0; i<in.getAttrCount(); i++ )
		{
			String name=in.getAttrNameAt(i);
			if( name.equals(BowlingApp.dateKey) ) setTimestamp(DateField.parseDateTime(in.getValueAt(i)));
			else if( name.equals(BowlingApp.numberKey) ) setGameNumber(in.getIntAt(i));
			else if( name.equals(BowlingApp.framesKey) ) setFrameCount(in.getIntAt(i));
			else if( name.equals(BowlingApp.laneKey) ) setLaneNumber(in.getIntAt(i));
			else if( name.equals(BowlingApp.alleyKey) ) setAlleyId(in.getHexAt(i));
			else if( name.equals(BowlingApp.eventKey) ) setEventId(in.getHexAt(i));
			else if( name.equals(BowlingApp.patternKey) ) setPatternId(in.getHexAt(i));
			else if( name.equals(BowlingApp.scoreKey) ) setTotalScore(in.getIntAt(i));
			else if( name.equals(BowlingApp.extraRollsKey) ) setExtraRolls(in.getIntAt(i));
			else if( name.equals(BowlingApp.singleLaneKey) ) setSingleLane(in.getBoolAt(i));
		}
		return 0;
	}

	public void setMaxScore(int maxScore)                                                    { this.maxScore=maxScore; }
	public void setGameNumber(int gameNumber)                                                { setByte(8,gameNumber); }
}
