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
	private int     index;
	private final FrameView[] frames=new FrameView[13];

	public Game(RecordTable store)
	{
		super(store);
		for( int i=1; i<frames.length; i++ ) frames[i]=new FrameView(this,i,frameOffset(i));
	}

	private int frameOffset(int frameNumber)
	{
		return 27+49*(frameNumber-1);
	}

	public static boolean hasGameData(Database store)
	{
		return store.openTable("Games-"+Record.toHexId(((GameCollection)store).getSortOrder()),615,0,9,false);
	}

	public void    setSeries     (boolean series)    { setByte (12,series? 1: 0); }
	public void    setOpponentId (int id)            { setInt  (23,id); }
	public void    setTotalScore (int score)         { if( score>=0 && score<=300 ) setShort(13,score); }
	public void    setExtraRolls (int extraRolls)    { setByte(9,extraRolls); }
	public void    setTimestamp  (long timestamp)    { setLong (0,timestamp/60*60); }

	public int     getExtraRolls ()                  { return getUnsignedByteAt(9); }
	public long    getTimestamp  ()                  { return (getLongField(0)/60)*60; }

	public boolean hasReference(int id)
	{
		if( id!=0 )
		{
			if( getPlayerId()==id || getTeamId()==id || getOpponentId()==id ) return true;
			for( int i=1; i<frames.length; i++ )
			{
				if( frames[i].hasRollWithPins(id) ) return true;
			}
		}
		return false;
	}

	@Override
	protected boolean allowsSizeMismatch(int size)
	{
		if( size!=927 ) return false;
		int offset=27;
		for( int i=1; i<frames.length; i++ ) offset=frames[i].loadRecord(offset);
		return true;
	}

	@Override
	public boolean isValid()
	{
		final int numberOfFrames=getFrameCount();
		if( getTimestamp()>0 && getGameNumber()>0 && numberOfFrames>9 && numberOfFrames<13 && getTotalScore()<=300 && getLaneNumber()>0 && getLaneNumber()<255 && getPlayerId()!=0 && getTeamId()!=0 && getOpponentId()!=0 )
		{
			for( int i=1; i<=numberOfFrames; i++ ) if( !(frames[i].isFrameActive()) ) return false;
			return true;
		}
		return false;
	}

	public int     getPlayerId   ()                  { return getIntField(15); }
	public String  getLabel      ()                  { return label; }

	public boolean isBonusValid()
	{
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

	public int     getTeamId     ()                  { return getIntField(19); }

	@Override public void writeFields(XmlWriter out)
	{
		int i;
		final int numberOfFrames=getFrameCount();
		out.clearAttrs();
		out.writeAttr(BowlingApp.DATE,DateField.formatDateTime(getTimestamp()));
		out.writeIntAttr(BowlingApp.NUMBER,getGameNumber());
		out.writeIntAttr(BowlingApp.FRAME_COUNT,numberOfFrames);
		out.writeIntAttr(BowlingApp.LANE,getLaneNumber());
		out.writeAttr(BowlingApp.PLAYER,Record.toHexId(getPlayerId()));
		out.writeAttr(BowlingApp.TEAM,Record.toHexId(getTeamId()));
		out.writeAttr(BowlingApp.OPPONENT,Record.toHexId(getOpponentId()));
		out.writeIntAttr(BowlingApp.TOTAL_SCORE,getTotalScore());
		if( getExtraRolls()!=0 ) out.writeIntAttr(BowlingApp.EXTRA_ROLLS,getExtraRolls());
		if( isSeries() ) out.writeAttr(BowlingApp.SERIES,BowlingApp.SERIES_VALUE);
		out.startElement(BowlingApp.FRAMES);
		for( i=1; i<=numberOfFrames; i++ ) frames[i].writeTo(out);
		out.endElement(BowlingApp.FRAMES);
	}

	public int         getFrameCount()                      { return getUnsignedByteAt(10); }
	public FrameView   getFrame(int number)                 { return frames[number]; }

	public boolean     applyFrame(XmlReader in)
	{
		final int number=in.getIntAttr(BowlingApp.NUMBER);
		if( number>0 && number<frames.length ) frames[number].readFrom(in);
		return number==getFrameCount();
	}

	public int     getLaneNumber ()                  { return getUnsignedByteAt(11); }
	public int     getIndex      ()                  { return index; }
	public int     getGameNumber ()                  { return getUnsignedByteAt(8); }
	public boolean isSeries      ()                  { return getUnsignedByteAt(12)>0; }
	public int     getOpponentId ()                  { return getIntField(23); }

	public int     getTotalScore ()                  { return getShortField(13); }
	public void    setPlayerId   (int id)            { setInt(15,id); }
	public void    setLabel      (String label)      { this.label=label; }
	public void    setTeamId     (int id)            { setInt(19,id); }
	public void    setFrameCount (int frameCount)    { if( frameCount>0 && frameCount<13 ) setByte(10,frameCount); }
	public void    setLaneNumber (int laneNumber)    { if( laneNumber>0 && laneNumber<255 ) setByte(11,laneNumber); }

	@Override public String toString()
	{
		int lane;
		int laneNumber=getLaneNumber();
		if( isSeries() ) return DateField.formatDateTime(getTimestamp())+" G"+getGameNumber()+" L"+laneNumber;
		if( laneNumber%2==0 ) laneNumber--;
		lane=laneNumber;
		return DateField.formatDateTime(getTimestamp())+" G"+getGameNumber()+" L"+(lane++)+"-"+lane;
	}

	@Override
	public int accept(XmlReader in)
	{
		reset();
		for( int i=0; i<in.getAttrCount(); i++ )
		{
			String name=in.getAttrNameAt(i);
			if( name.equals(BowlingApp.DATE) ) setTimestamp(DateField.parseDateTime(in.getValueAt(i)));
			else if( name.equals(BowlingApp.NUMBER) ) setGameNumber(in.getIntAt(i));
			else if( name.equals(BowlingApp.FRAME_COUNT) ) setFrameCount(in.getIntAt(i));
			else if( name.equals(BowlingApp.LANE) ) setLaneNumber(in.getIntAt(i));
			else if( name.equals(BowlingApp.PLAYER) ) setPlayerId(in.getHexAt(i));
			else if( name.equals(BowlingApp.TEAM) ) setTeamId(in.getHexAt(i));
			else if( name.equals(BowlingApp.OPPONENT) ) setOpponentId(in.getHexAt(i));
			else if( name.equals(BowlingApp.TOTAL_SCORE) ) setTotalScore(in.getIntAt(i));
			else if( name.equals(BowlingApp.EXTRA_ROLLS) ) setExtraRolls(in.getIntAt(i));
			else if( name.equals(BowlingApp.SERIES) ) setSeries(in.getBoolAt(i));
		}
		return 0;
	}

	public void setIndex(int index)                                                          { this.index=index; }
	public void setGameNumber(int gameNumber)                                                { setByte(8,gameNumber); }
}
