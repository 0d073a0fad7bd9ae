/*
 * Stores a bowling event as a fixed-layout database record: a name field of length 30 at offset 0,
 * alley and pattern IDs as ints at 30 and 34, sixteen bowler ID ints from 38 through 101, then
 * game count, pair mode and game type bytes at 102, 103 and 104, and a notes field of length 60 at
 * 105. The typed getters and setters read and write these offsets through the Record base methods.
 * For XML, writeFields emits every field as attributes of one empty element. accept clears the
 * record, applies each recognized attribute and returns the hex ID it read without storing it.
 */
package app.bowling;

import app.ui.AppHost;
import app.ui.Database;
import app.ui.Record;
import app.ui.XmlReader;
import app.ui.XmlWriter;

/**
 * Database record for a bowling event, with slots for up to 16 bowlers.
 */
public class EventRecord extends Record {
  
  /** Opens the events file in the given database. */
  public static boolean openEventTable(Database db) {
    // The 165 matches the end of the notes field (105 + 60), the last byte the layout uses.
    return db.open("Events", 165, 0, 30, true);
  }
  
  /**
   * The stored game type byte is the index into this array, so writeFields and setGameTypeByName
   * both depend on its order.
   */
  public static String gameTypes[] = { 
      "League", 
      "Match Play" }; 
  /**
   * The pair mode byte at offset 103 is an index into this array, so its order fixes what each
   * stored value means.
   */
  public static String pairModes[] = { 
      "Same pair", 
      "One pair right", 
      "One pair left", 
      "Custom", 
      "Single lane" };  
  
  /**
   * Creates a blank event entry.
   *
   */
  public EventRecord() {
    super(BowlingApp.eventFile);    
  }
  
  /**
   * Parses a hex ID, for example "1A" to 26, and puts it in the first empty (zero) slot. If the ID
   * is already present it is not added again, and if all 16 slots are filled it is dropped. A
   * parse failure is logged and leaves the slots unchanged.
   */
  private void addBowlerToRoster( String hexId) {
    try {
      int bowlerId = (int) Long.parseLong(hexId, 16);
      for (int i = 0; i < 16; ++i) {
        int other = getIntField(38 + 4 * i);
        if (other == bowlerId) break;
        if (other == 0) {
          setInt(38 + 4 * i, bowlerId);
          break;
        }
      }
    }
    catch (Exception ex) {
      AppHost.logError("TEventRecord.addBowlerToRoster", ex);
    }      
  }
  
  /**
   * Produces the format setRoster reads: nonzero IDs in slot order, each in hex followed by a
   * space, so empty slots leave no gaps.
   */
  private String rosterString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 16; ++i) {
      int bowlerId = getIntField(38 + 4 * i);
      if (bowlerId != 0) {
        sb.append(Record.toHexId(bowlerId) + " ");
      }
    }
    return sb.toString();
  }
  
  /**
   * Clears all slots first, so the new roster fully replaces the old one. "1A 2B " adds 1A, then
   * 2B, and leaves an empty remainder that is skipped.
   */
  private void setRoster( String roster) {
    for (int i = 0; i < 16; ++i) {
      setInt(38 + 4 * i, 0);
    }
    if (roster.length() > 0) {
      for (int i = roster.indexOf(' '); i > 0; i = roster.indexOf(' ')) {
        addBowlerToRoster(roster.substring(0, i));
        roster = roster.substring(i + 1); 
      }
      if (roster.length() > 0) {
        addBowlerToRoster(roster);
      }
    }
  }
  
  /**
   * Copies the bowler IDs of the given roster into the event's slots.
   */
  public void copyRoster(GameRoster roster) {
    // Overwrites every slot, including with zeros, and does not apply the duplicate check used by
    // addBowlerToRoster.
    for (int i = 0; i < 16; ++i) {
      setInt(38 + 4 * i, roster.getBowlerId(i));
    }
  }
  
  /**
   * Removes a bowler record ID value from the team roster record, if it 
   * has been previously recorded there.
   */
  public void removeBowler( int bowlerId) {
    try {
      // Compacts in place, removing every occurrence and keeping order. For example, [5,7,5,9]
      // with 5 removed becomes [7,9,0,…], with the tail zero-filled.
      int dest = 0;
      int src = 0;
      for (; src < 16; ++src) {
        int other = getIntField(38 + 4 * src);
        if (other != bowlerId) {
          setInt(38 + 4 * dest, other);
          ++dest;
        }
      }
      for (; dest < 16; ++dest) {
        setInt(38 + 4 * dest, 0);
      }
    }
    catch (Exception ex) {
      AppHost.logError("TEventRecord.removeBowlerFromRoster", ex);
    }          
  }      
  
  public void setGameCount(int gameCount) {
    setByte(102, gameCount);
  }
  
  public void setPairMode(int pairMode) {
    // Values outside 0 to 4, the indices of pairModes, are ignored and the stored byte keeps its
    // old value.
    if (pairMode == 0 || pairMode == 1 || pairMode == 2 || pairMode == 3 || pairMode == 4) {
      setByte(103, pairMode);
    }
  }
  
  public void setGameType(int gameType) {
    // Only 0 and 1, the indices of gameTypes, are stored; anything else leaves the byte unchanged.
    if (gameType == 0 || gameType == 1) {
      setByte(104, gameType);
    }
  }

  public void setGameTypeByName( String name) {
    // The match ignores case, and an unknown name leaves the stored byte unchanged.
    for (int i = 0; i < gameTypes.length; ++i) {
      if (name.equalsIgnoreCase(gameTypes[i])) {
        setByte(104, i);
        return;
      }
    }
  }
  
  public void setPairModeByName( String name) {
    for (int i = 0; i < pairModes.length; ++i) {
      if (name.equalsIgnoreCase(pairModes[i])) {
        setByte(103, i);
        return;
      }
    }
  }
  
  public void setEventName( String name) {
    setString(0, 30, name);
  }
  
  public void setAlleyId( int alleyId) {
    setInt(30, alleyId);
  }
  
  public void setPatternId( int patternId) {
    setInt(34, patternId);
  }
  
  /**
   * ix 0 to 15 selects a roster slot, for example ix 3 writes offset 50.
   */
  public void setBowlerAt( int ix, int bowlerId) {
    setInt(38 + 4 * ix, bowlerId);    
  }

  public void setNotes( String notes) {
    setString(105, 60, notes);
  }
  
  public String getEventName() {
    return getRawString(0, 30);
  }
  

  public String getNotes() {
    return getRawString(105, 60);
  }
  
  public int getBowlerAt( int ix) {
    return getIntField(38 + 4 * ix);        
  }
  
  public int getGameCount() {
    return getUnsignedByteAt(102);
  }
  
  public int getPairMode() {
    return getUnsignedByteAt(103);
  }
  
  public int getGameType() {
    return getUnsignedByteAt(104);
  }
  
  public int getAlleyId() {
    return getIntField(30);
  }
  
  public int getPatternId() {
    return getIntField(34);
  }
  
  /**
   * All 16 slots are added in order, including empty zero slots.
   */
  public GameRoster getRoster() {
    GameRoster result = new GameRoster();
    for (int i = 0; i < 16; ++i) {
      result.addSlot(getIntField(38 + 4 * i));
    }
    return result;
  }
  
  @Override
  public String toString() {
    return getEventName();
  }
  
  @Override
  public boolean isValid() {
    // A valid event needs the byte at offset 0, the start of the name field, to read true and at
    // least one game.
    return getBooleanAt(0) && getGameCount() > 0;
  }
  
  
  //-- XML support ----------------------------------------------------------
  
  @Override
  public void writeFields(XmlWriter xml) {
    xml.clearAttrs();
    xml.writeAttr(BowlingApp.idKey, Record.toHexId(getRecordId()));
    xml.writeAttr(BowlingApp.nameKey, getEventName());
    xml.writeAttr(BowlingApp.alleyKey, Record.toHexId(getAlleyId()));
    xml.writeAttr(BowlingApp.patternKey, Record.toHexId(getPatternId()));
    xml.writeAttr(BowlingApp.gameCountKey, String.valueOf(getGameCount()));
    // The mode bytes are written as names, which accept maps back to indices through the ByName
    // setters.
    xml.writeAttr(BowlingApp.moveTypeKey, pairModes[getPairMode()]);
    xml.writeAttr(BowlingApp.scoringTypeKey, gameTypes[getGameType()]);
    xml.writeAttr(BowlingApp.rosterKey, rosterString());
    xml.writeAttr(BowlingApp.noteKey, getNotes());
    xml.writeEmptyElement(BowlingApp.eventKey);
  }
  
  @Override
  public int accept(XmlReader reader) {
    // The record is cleared first, so attributes missing from the element do not keep values from
    // a previous record.
    reset();
    int paramValue = 0;
    for (int i = 0; i < reader.getAttrCount(); ++i) {
      String attrName = reader.getAttrNameAt(i);
      // The ID is only returned to the caller and is not written into this record.
      if (attrName.equals(BowlingApp.idKey)) {
        paramValue = reader.getHexAt(i);
      } else if (attrName.equals(BowlingApp.nameKey)) {
        setEventName(reader.getValueAt(i));
      } else if (attrName.equals(BowlingApp.alleyKey)) {
        setAlleyId(reader.getHexAt(i));
      } else if (attrName.equals(BowlingApp.patternKey)) {
        setPatternId(reader.getHexAt(i));
      } else if (attrName.equals(BowlingApp.gameCountKey)) {
        setGameCount(reader.getIntAt(i));
      } else if (attrName.equals(BowlingApp.moveTypeKey)) {
        setPairModeByName(reader.getValueAt(i));
      } else if (attrName.equals(BowlingApp.scoringTypeKey)) {
        setGameTypeByName(reader.getValueAt(i));
      } else if (attrName.equals(BowlingApp.rosterKey)) {
        setRoster(reader.getValueAt(i));
      } else if (attrName.equals(BowlingApp.noteKey)) {
        setNotes(reader.getValueAt(i));
      }
    }
    return paramValue;
  }
    
}
