/*
 * Database of one bowler's balls, tagged with that bowler's ID; it makes BallRecord rows and opens
 * its table through BallRecord.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class BallType extends Database
{
	private int bowlerId;

	public BallType(int bowlerId)
	{
		super(3);

		this.bowlerId = bowlerId;
	}	// constructor

	public int getBowlerId()
	{
		return bowlerId;
	}	// getBowlerId

	/**
	 * A name clashes only when the lookup finds a different record ID, so a ball that keeps its
	 * own name passes.
	 */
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

	public boolean openTable()
	{
		return BallRecord.openBallTable(this);
	}	// openTable

	@Override public Record newRecord()
	{
		return new BallRecord(this);
	}	// newRecord

}	// BallType class

// end of source file
