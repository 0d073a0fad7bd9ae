/*
 * Maps one bowling ball's fields (name, coverstock, date added, notes) to fixed offsets in a
 * record of a per-bowler ball table, and converts that record to and from an XML element. The
 * parent table must be a BallType: the constructor and openBallTable both take the bowler id from
 * it, so each bowler's balls live in a table named after that id. writeFields and accept use the
 * same BowlingApp attribute keys, so an element written by one can be read by the other.
 */
package app.bowling;

import app.ui.Database;
import app.ui.DateField;
import app.ui.Record;
import app.ui.RecordTable;
import app.ui.XmlReader;
import app.ui.XmlWriter;

/**
 * The coverstock is stored as one byte holding an index into COVERSTOCK_NAMES, and XML carries the
 * matching name.
 */
public class BallRecord extends Record
{
    public static String[] COVERSTOCK_NAMES = { "Dull", "Sheen", "Polished", "Urethane", "Plastic" };

    /**
     * Copied from the parent table when the record is built.
     */
    private int bowlerId;

    /**
     * Base table record constructor, requires parent table
     * @param parent -- parent table, shared data structure
     */
    public BallRecord(RecordTable parent)
    {
        super(parent);
        bowlerId = ((BallType)parent).getBowlerId();
    }

    public static boolean openBallTable(Database db)
    {
        // The table name is "Balls-" plus the bowler id in hex, so every bowler gets a separate
        // table; db must also be a BallType or the cast fails.
        return db.open("Balls-" + toHexId(((BallType)db).getBowlerId())
                , 0x63, 0, 0x1e, true);
    }

    @Override
    public boolean isValid()
    {
        return getBooleanAt(0);
    }

    public long getDateAdded()
    {
        return getLongField(0x1f);
    }

    public String getBallName()
    {
        return getRawString(0, 30);
    }

    public String getNotes()
    {
        return getRawString(0x27, 0x3c);
    }

    @Override
    public void writeFields(XmlWriter writer)
    {
        writer.clearAttrs();

        writer.writeAttr(BowlingApp.idKey, toHexId(getRecordId()));
        writer.writeAttr(BowlingApp.nameKey, getBallName());
        writer.writeAttr(BowlingApp.surfaceKey, COVERSTOCK_NAMES[getCoverstock()]);
        writer.writeAttr(BowlingApp.dateKey, DateField.formatDate(getDateAdded()));
        writer.writeAttr(BowlingApp.noteKey, getNotes());
        writer.writeEmptyElement(BowlingApp.ballKey);
    }

    public void setDateAdded(long val)
    {
        setLong(0x1f, val);
    }

    public void setBallName(String val)
    {
        setString(0, 0x1e, val);
    }

    public void setNotes(String val)
    {
        setString(0x27, 0x3c, val);
    }

    public void setCoverstock(int val)
    {
        // Values outside 0..4 leave the stored byte unchanged; those are the indices of
        // COVERSTOCK_NAMES.
        if((val == 0) ||(val == 1) ||(val == 2) ||(val == 3) ||(val == 4))
            setByte(0x1e, val);
    }

    public void setCoverstockByName(String name)
    {
        for(int i=0; i<COVERSTOCK_NAMES.length; i++)
        {
            // Matching ignores case and stops at the first hit, so "polished" stores 2. A name
            // that matches nothing leaves the byte as it was.
            if(name.equalsIgnoreCase(COVERSTOCK_NAMES[i]))
            {
                setByte(0x1e, i);
                return;
            }
        }
    }

    public int getCoverstock()
    {
        return getUnsignedByteAt(0x1e);
    }

    /**
     * Standard object text.
     *
     * @return the ball name for listings
     */
    @Override
    public String toString()
    {
        return getBallName();
    }

    @Override
    public int accept(XmlReader element)
    {
        // Resetting first means any attribute missing from the element keeps its default value.
        reset();

        int recId = 0;
        for(int i=0; i<element.getAttrCount(); i++)
        {
            String attr = element.getAttrNameAt(i);
            // Unknown attributes are skipped, and if a key appears twice the later value wins.
            if(attr.equals(BowlingApp.idKey))
                recId = element.getHexAt(i);
            else if(attr.equals(BowlingApp.nameKey))
                setBallName(element.getValueAt(i));
            else if(attr.equals(BowlingApp.surfaceKey))
                setCoverstockByName(element.getValueAt(i));
            else if(attr.equals(BowlingApp.dateKey))
                setDateAdded(DateField.parseDateTime(element.getValueAt(i)));
            else if(attr.equals(BowlingApp.noteKey))
                setNotes(element.getValueAt(i));
        }
        // Returns 0 when the element has no id attribute.
        return recId;
    }
}
