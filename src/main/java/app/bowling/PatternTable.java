/*
 * Pattern table that creates PatternRecord rows and checks names.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class PatternTable extends Database
{
	public PatternTable()
	{
		super(6);	
	}
	/**
	 * A name found in the table counts as taken only when it belongs to a record other than
	 * ignoreForm, so keeping a pattern's own name is allowed.
	 */
	public boolean isNameTaken(PatternRecord ignoreForm, String name)
	{
		PatternRecord newRecord = (PatternRecord)newRecord();
		newRecord.setName(name);
		if (findByKey(newRecord))
			return newRecord.getRecordId() != ignoreForm.getRecordId();
		return false;
	}
	public boolean ensureTable()
	{
		return PatternRecord.createPatternTable(this);
	}
	@Override
	public Record newRecord()
	{
		return new PatternRecord();
	}
}
