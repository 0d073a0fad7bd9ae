package app.bowling;

import static app.bowling.BowlingApp.ID_ATTR;
import static app.bowling.BowlingApp.LENGTH_ATTR;
import static app.bowling.BowlingApp.MARKER_TAG;
import static app.bowling.BowlingApp.NAME_ATTR;
import static app.bowling.BowlingApp.NOTE_ATTR;
import static app.bowling.BowlingApp.patternTable;

import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class PatternRecord extends Record
{
	public PatternRecord()
	{
		super(patternTable);	
	}
	public static boolean createPatternTable(Database database)
	{
		return database.createTable("Patterns", 91, 0, 30, true);
	}
	@Override
	public boolean isValid()
	{
		if (getLength() < 0 || getLength() > 60)
			setLength(0);
		return getBooleanAt(0);
	}
	public int getLength()
	{
		return getUnsignedByteAt(30);
	}
	public String getName()
	{
		return getRawString(0, 30);
	}
	public String getNote()
	{
		return getRawString(31, 60);
	}
	@Override
	public void writeFields(XmlWriter listWriter)
	{
        listWriter.clearAttrs();
	    listWriter.writeAttr(ID_ATTR, toHexId(getRecordId()));
	    listWriter.writeAttr(NAME_ATTR, getName());
	    listWriter.writeIntAttr(LENGTH_ATTR, getLength());
	    listWriter.writeAttr(NOTE_ATTR, getNote());
	    listWriter.writeEmptyElement(MARKER_TAG);
	}
	public void setLength(int length)
	{
		setByte(30, length);
	}
	public void setName(String name)
	{
		setString(0, 30, name);
	}
	public void setNote(String note)
	{
		setString(31, 60, note);
	}
	@Override
    public String toString()
    {
		return getName();
    }
	@Override
	public int accept(XmlReader listReader)
	{
		int recordId = 0;
		String attrName;
		reset();	//reset to defaults before changing contents
        for (int i = 0; i < listReader.getAttrCount(); ++i)
        {
        	attrName = listReader.getAttrNameAt(i);
        	if (attrName.equals(ID_ATTR))
                recordId = listReader.getHexAt(i);
            else if (attrName.equals(NAME_ATTR))
                setName(listReader.getValueAt(i));
            else if (attrName.equals(LENGTH_ATTR))
            	setLength(listReader.getIntAt(i));
            else if (attrName.equals(NOTE_ATTR))
                setNote(listReader.getValueAt(i));
        }
        return recordId;
	}
}
