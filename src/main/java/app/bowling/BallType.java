package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class BallType extends Database
{
	private int kind;

	public BallType(int size)
	{
		super(3);

		kind = size;
	}	// constructor

	public int getKind()
	{
		return kind;
	}	// getKind

	public boolean hasDuplicateName(BallRecord record, String newName)
	{
		BallRecord findRecord = (BallRecord) newRecord();
		boolean result = false;

		findRecord.setBallName(newName);
		if (findByKey(findRecord))
		{
			result = (findRecord.getRecordId() != record.getRecordId());
		}	// if
		return result;
	}	// hasDuplicateName

	public boolean isValid()
	{
		return BallRecord.hasStoredBall(this);
	}	// isValid

	@Override public Record newRecord()
	{
		return new BallRecord(this);
	}	// newRecord

}	// BallType class

// end of source file
