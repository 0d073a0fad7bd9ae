package app.bowling;

import static app.bowling.BowlingApp.ID_ATTR;
import static app.bowling.BowlingApp.LEFT_HANDED_ATTR;
import static app.bowling.BowlingApp.NAME_ATTR;
import static app.bowling.BowlingApp.NOTE_ATTR;
import static app.bowling.BowlingApp.bowlerTable;

import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class BowlerRecord extends Record
{
	public BowlerRecord()
	{
		super(bowlerTable);	
	}
	public static boolean createBowlerTable(Database database)
	{
		return database.createTable("Bowlers", 91, 0, 30, true);
	}
	@Override
	public boolean isValid()
	{
		return getBooleanAt(0);
	}
	public boolean isLeftHanded()
	{
		return getBooleanField(30);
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
	    listWriter.writeBoolAttr(LEFT_HANDED_ATTR, isLeftHanded());
	    listWriter.writeAttr(NOTE_ATTR, getNote());
	}
	public void setLeftHanded(boolean flag)
	{
		setBoolean(30, flag);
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
            else if (attrName.equals(LEFT_HANDED_ATTR))
                setLeftHanded(listReader.getBoolAt(i));
            else if (attrName.equals(NOTE_ATTR))
                setNote(listReader.getValueAt(i));
        }
        return recordId;
	}
}
