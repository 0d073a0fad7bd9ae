/*
 * Bowler table that creates BowlerRecord rows and checks names.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class BowlerTable extends Database
{

	public BowlerTable()
	{
		super(2);	
	}
	/**
	 * Looks up the name; a match counts as taken only when it is a different record from
	 * ignoreForm, so saving a bowler under its own name passes.
	 */
	public boolean isNameTaken(BowlerRecord ignoreForm, String name)
	{
		BowlerRecord newRecord = (BowlerRecord)newRecord();
		newRecord.setName(name);
		if (findByKey(newRecord))
			return newRecord.getRecordId() != ignoreForm.getRecordId();
		return false;
	}
	public boolean ensureTable()
	{
		return BowlerRecord.createBowlerTable(this);
	}
	@Override
	public Record newRecord()
	{
		return new BowlerRecord();
	}
}
