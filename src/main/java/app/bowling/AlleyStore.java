/*
 * Store of Alley records that also checks alley names for uniqueness.
 */
package app.bowling;

import app.ui.Database;
import app.ui.Record;

public class AlleyStore extends Database
{
	public AlleyStore()
	{
		super(1);
	}

	/**
	 * A name counts as in use only when the matching record has a different id, so an alley
	 * keeping its own name passes.
	 */
	public boolean isNameInUse(Alley self, String lookupName)
	{
		final Alley alley=(Alley)newRecord();
		alley.setName(lookupName);
		return findByKey(alley) && alley.getRecordId()!=self.getRecordId();
	}

	public boolean openStore()
	{
		return Alley.openAlleyStore(this);
	}

	@Override public Record newRecord()
	{
		return new Alley();
	}
}
