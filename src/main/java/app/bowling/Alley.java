/*
 * Stores one alley as a fixed byte layout: name in bytes 0-29, lane count at 30, lane type at 31,
 * phone at 32-45 and note at 46-105, ending at the 106 passed to open. Getters and setters work on
 * those offsets, writeFields emits them as attributes of one empty element, and accept rebuilds a
 * record from such attributes.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class Alley extends Record
{
	/**
	 * The stored lane-type byte is an index into this array, so reordering entries changes the
	 * meaning of saved records.
	 */
	public static String[] laneTypes={"Wood","Synthetic","Guardian","Combination"};

    public Alley()
	{
		super(BowlingApp.alleyFile);
	}

	public static boolean openAlleyStore(Database rs)
	{
		return rs.open("Alleys",106,0,30,true);
	}

	@Override public boolean isValid()
	{
		// Byte 0 is the first name byte, checked together with a lane count above zero.
		return getBooleanAt(0) && getLaneCount()>0;
	}

	public int     getLaneCount()         { return getUnsignedByteAt(30); }
	public int     getLaneType ()         { return getUnsignedByteAt(31); }
	public String  getName     ()         { return getRawString(0,30); }
	public String  getNote     ()         { return getRawString(46,60); }

	@Override public void writeFields(XmlWriter out)
	{
		out.clearAttrs();
		out.writeAttr(BowlingApp.idKey,getRecordIdHex());
		out.writeAttr(BowlingApp.nameKey,getName());
		out.writeIntAttr(BowlingApp.laneCountKey,getLaneCount());
		out.writeAttr(BowlingApp.laneTypeKey,laneTypes[getLaneType()]);
		out.writeAttr(BowlingApp.phoneKey,getPhone());
		out.writeAttr(BowlingApp.noteKey,getNote());
		out.writeEmptyElement(BowlingApp.alleyKey);
	}

	public String  getPhone    ()         { return getRawString(32,14); }
	/**
	 * Values outside 2-254 are ignored and the old byte stays.
	 */
	public void    setLaneCount(int count) { if( count>1 && count<255 ) setByte(30,count); }
	public void    setLaneType (int which){ if( which==0 || which==1 || which==2 || which==3 ) setByte(31,which); }

	/**
	 * Matches case-insensitively; an unknown name leaves the stored type unchanged.
	 */
	public void setLaneTypeByName(String name)
	{
		for( int i=0; i<laneTypes.length; i++ )
		{
			if( name.equalsIgnoreCase(laneTypes[i]) )
			{
				setByte(31,i);
				break;
			}
		}
	}

	public void setName (String name)           { setString(0,30,name); }
	public void setNote (String note)           { setString(46,60,note); }
	public void setPhone(String phone)          { setString(32,14,phone); }
	@Override public String toString()          { return getName(); }

    @Override
    public int accept(XmlReader in)
    {
    	int id=0;
    	// Clearing first lets missing attributes keep defaults; unknown names are skipped, and the
    	// id is returned rather than stored.
    	reset();
    	for( int i=0; i<in.getAttrCount(); i++ )
    	{
    		String name=in.getAttrNameAt(i);
    		if( name.equals(BowlingApp.idKey) ) id=in.getHexAt(i);
    			else if( name.equals(BowlingApp.nameKey) ) setName(in.getValueAt(i));
    			else if( name.equals(BowlingApp.laneCountKey) ) setLaneCount(in.getIntAt(i));
    			else if( name.equals(BowlingApp.laneTypeKey) ) setLaneTypeByName(in.getValueAt(i));
    			else if( name.equals(BowlingApp.phoneKey) ) setPhone(in.getValueAt(i));
    			else if( name.equals(BowlingApp.noteKey) ) setNote(in.getValueAt(i));
    	}
    	return id;
    }
}
