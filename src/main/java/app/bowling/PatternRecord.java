/*
 * Stores a lane pattern's name, length and note in a record of the pattern table and converts it
 * to and from XML. Unlike the bowler record, writeFields also writes the complete empty pattern
 * element itself, and accept returns the hex id it read, or 0 when there is none.
 */
package app.bowling;

import static app.bowling.BowlingApp.idKey;
import static app.bowling.BowlingApp.lengthKey;
import static app.bowling.BowlingApp.patternKey;
import static app.bowling.BowlingApp.nameKey;
import static app.bowling.BowlingApp.noteKey;
import static app.bowling.BowlingApp.patternFile;

import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

public class PatternRecord extends Record
{
	public PatternRecord()
	{
		super(patternFile);	
	}
	public static boolean createPatternTable(Database database)
	{
		return database.open("Patterns", 91, 0, 30, true);
	}
	@Override
	public boolean isValid()
	{
		// Before validity is reported, a length outside 0-60 is overwritten with 0; for example, a
		// stored 200 becomes 0.
		if (getLength() < 0 || getLength() > 60)
			setLength(0);
		return getBooleanAt(0);
	}
	public int getLength()
	{
		// Read as unsigned, so the value falls in 0-255.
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
	    listWriter.writeAttr(idKey, toHexId(getRecordId()));
	    listWriter.writeAttr(nameKey, getName());
	    listWriter.writeIntAttr(lengthKey, getLength());
	    listWriter.writeAttr(noteKey, getNote());
	    listWriter.writeEmptyElement(patternKey);
	}
	public void setLength(int length)
	{
		// No range check happens here; the edit form limits lengths to 1-60 and isValid clears
		// larger ones.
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
        // Unknown attributes are ignored, and a later duplicate overwrites an earlier one.
        for (int i = 0; i < listReader.getAttrCount(); ++i)
        {
        	attrName = listReader.getAttrNameAt(i);
        	if (attrName.equals(idKey))
                recordId = listReader.getHexAt(i);
            else if (attrName.equals(nameKey))
                setName(listReader.getValueAt(i));
            else if (attrName.equals(lengthKey))
            	setLength(listReader.getIntAt(i));
            else if (attrName.equals(noteKey))
                setNote(listReader.getValueAt(i));
        }
        return recordId;
	}
}
