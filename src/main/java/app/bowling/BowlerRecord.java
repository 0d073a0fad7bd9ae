/*
 * Stores one bowler's name, left-handed flag and note in a record of the bowler table, and
 * converts it to and from XML attributes. writeFields emits the record's hex id plus these fields
 * as attributes, and accept reads them back, returning the id so the caller can match it to a
 * stored record.
 */
package app.bowling;

import static app.bowling.BowlingApp.idKey;
import static app.bowling.BowlingApp.leftHandedKey;
import static app.bowling.BowlingApp.nameKey;
import static app.bowling.BowlingApp.noteKey;
import static app.bowling.BowlingApp.bowlerFile;

import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class BowlerRecord extends Record
{
	public BowlerRecord()
	{
		super(bowlerFile);	
	}
	/**
	 * Opens the table that holds bowler records; BowlerTable.ensureTable delegates here.
	 */
	public static boolean createBowlerTable(Database database)
	{
		return database.open("Bowlers", 91, 0, 30, true);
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
        // Clearing first keeps attributes left from an earlier write off this bowler; no element
        // is written here, so the caller must start one after this call.
        listWriter.clearAttrs();
	    listWriter.writeAttr(idKey, toHexId(getRecordId()));
	    listWriter.writeAttr(nameKey, getName());
	    listWriter.writeBoolAttr(leftHandedKey, isLeftHanded());
	    listWriter.writeAttr(noteKey, getNote());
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
        // Unknown attribute names are skipped, and 0 is returned when no id attribute is present.
        for (int i = 0; i < listReader.getAttrCount(); ++i)
        {
        	attrName = listReader.getAttrNameAt(i);
        	if (attrName.equals(idKey))
                recordId = listReader.getHexAt(i);
            else if (attrName.equals(nameKey))
                setName(listReader.getValueAt(i));
            else if (attrName.equals(leftHandedKey))
                setLeftHanded(listReader.getBoolAt(i));
            else if (attrName.equals(noteKey))
                setNote(listReader.getValueAt(i));
        }
        return recordId;
	}
}
