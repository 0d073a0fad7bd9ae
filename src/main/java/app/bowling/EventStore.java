package app.bowling;

import app.ui.Record;

/** A database of event definitions. */
public class EventStore extends app.ui.Database
{
  /**
   * Search for duplicate event names.  Used to prevent ambiguous
   * selections.
   */
  public boolean isNameTaken(EventRecord self, String name)
  {
    EventRecord search = (EventRecord) newRecord();
    search.setEventName(name);
    return findByKey(search) &&
      search.getRecordId() != self.getRecordId();
  }

  public boolean openStore()
  {
    return EventRecord.openEventTable(this);
  }

  public EventStore()
  {
    super(4);
  }

  @Override
  public Record newRecord()
  {
    return new EventRecord();
  }

}
