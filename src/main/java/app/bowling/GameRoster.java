package app.bowling;

import app.ui.License;
import app.ui.XmlReader;

/**
 * Manages a roster of up to 16 {@link BowlerSeries} for scoring.
 */
public class GameRoster
{
  /**
   * Returns -1 for ID 0, because 0 marks an empty slot and must never match.
   */
  public int indexOfId(int bowlerId)
  {
    if (bowlerId != 0) {
      for (int i = 0; i < 16; ++i) 
        if (slots[i] == bowlerId) return i;
    }
    return -1;
  }

  /**
   * Set the "current" game to the game that needs to scored next.
   * This can be called after finishing a roster spot to choose the next one.
   */
  private void chooseActive()
  {
    // This needs settings, which are set by validateFor or loadFromRecord. Rule sets other than 0
    // and 1 leave the selection unchanged.
    switch (settings.getRuleSet()) {
      case 1:                        // match play
        if (first.isFinished() && second.isFinished()) {
          selected = null;           // neither player can continue
        }
        else {
          BowlerSeries nextUp;
          int count1 = first.getFrameNumber();
          int count2 = second.getFrameNumber();
          // In bowling mode 4, first bowls whenever it is not ahead of second, ties included.
          if (settings.getBowlingMode() == 4) {
            nextUp = (count2 >= count1) ? first : second;
          }
          else if (count1 <= count2) {
            // Reached only when the frame numbers are equal. The current bowler keeps bowling.
            if (count2 <= count1) return;  // tied counts keep the current selection
            nextUp = first;
          }
          else {
            nextUp = second;
          }
          selected = nextUp;
        }
        break;
      case 0:                        // medal play
        selected = null;
        // 99 is above any frame number, so the first unfinished bowler always qualifies. If every
        // bowler is finished, selected stays null.
        int minCount = 99;
        // The scan runs downward and uses <=, so among tied bowlers the lowest slot wins.
        for (int i = 15; i >= 0; --i) {
          if (slots[i] == 0) continue;
          BowlerSeries nextUp = getGame(i);
          if (nextUp.isFinished()) continue;
          int count = nextUp.getFrameNumber();
          if (count <= minCount) {
            minCount = count;
            selected = nextUp;
          }
        }
        break;
    }
  }

  /**
   * Add a bowler record to the first available slot by ID.
   * If the bowler has already been added a duplicate will not be created.
   * The bowler should exist but this will not load its record from
   * any persistent source.
   * @param bowlerId Identifier for the bowler record
   * @return the roster index that was used (0-15), or -1 if the
   *  roster is full 
   */
  public int addSlot(int bowlerId)
  {
    if (bowlerId != 0) {
      for (int i = 0; i < 16; ++i) {
        if (slots[i] == bowlerId) return i;
        else if (slots[i] == 0) {
          slots[i] = bowlerId;
          // Clearing first makes startNextGames pair slots 0 and 1 again.
          first = null;
          return i;
        }
      }
    }
    return -1;
  }
  /**
   * Get the game record for the bowler assigned to a roster slot.
   * @param index Zero-index of the slot (0-15)
   * @return the game record of the assigned bowler, or null if 
   *   the index is invalid or unassigned 
   */
  public BowlerSeries getGame(int index)
  {
    if (index < 0 || index >= slots.length) return null;
    int bowlerId = slots[index];
    if (bowlerId == 0) return null;
    return BowlerSeries.forId(bowlerId);
  }
  /**
   * Get the bowler record ID associated with a roster slot.
   * @param index Zero-index of the slot (0-15)
   * @return the ID of the assigned bowler, or zero if the index is
   *   invalid or unassigned 
   */
  public int getBowlerId(int index)
  {
    return (index < 0 || index >= slots.length)? 0 : slots[index];
  }

  /**
   * Relies on slots being packed from index 0: the array is sized by size() and the loop stops at
   * the first empty slot. A bowler that cannot be loaded appears under its hex ID.
   */
  public String[] getDisplayNames()
  {
    String[] nameList = new String[size()];
    for (int i = 0; i < slots.length; ++i) {
      if (slots[i] == 0) break;
      if (getGame(i) == null) {
        nameList[i] = "<Bowler " + 
          app.ui.Record.toHexId(slots[i]) +
          " file error>";
      }
      else {
        nameList[i] = getGame(i).getBowlerName();
      }
    }
    return nameList;
  }

  public void clear()
  {
    selected = null;
    for (int i = 0; i < 16; ++i) {
      slots[i] = 0;
    }
  }

  public int size()
  {
    for (int i = 0; i < 16; ++i) {
      if (slots[i] == 0) return i;
    }
    return 16;
  }

  public BowlerSeries getSelected()
  {
    return selected;
  }
  /**
   * Remove a slot and the game record it is associated with.
   * Any slots with greater indexes are moved to preserve packing.
   * The removed game record is reset.
   * @param index Roster slot index (0-15) to remove
   */
  public void removeSlot(int index)
  {
    if (index < 0 || index >= 16) return;
    // The game is fetched before the shift so that the removed bowler's series is the one reset.
    BowlerSeries game = getGame(index);
    // Shifting keeps slots packed, which size(), getDisplayNames and the loops that stop at the
    // first 0 all depend on.
    for (int i = index; i < 15; ++i) {
      slots[i] = slots[i+1];
    }
    slots[15] = 0;
    if (game != null) {
      int bowlerId = game.getBowlerId();
      game.reset();
      if (selected != null && selected.getBowlerId() == bowlerId) {
        selected = null;
      }
      first = null;
    }
  }

  /**
   * Select a valid roster slot to be displayed with an input form.
   * @param index Zero-based index of a roster slot (0-15)
   * @return true if the slot number was successfully selected
   */
  public boolean selectSlot(int index)
  {
    if (index < 0 || index >= 16 || slots[index] == 0) return false;
    selected = getGame(index);
    return true;
  }

  /**
   * Select the most recently added player in the roster.
   */
  public boolean selectLast()
  {
    selected = null;
    for (int i = 15; i >= 0; --i) {
      if (slots[i] != 0) {
        selected = getGame(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Start a game for every bowler series on the roster.
   * @param boss game state with settings to be applied
   * @return false if scoring cannot proceed
   */
  public boolean validateFor(GameState boss)
  {
    // An empty roster fails. Starting stops at the first bowler whose game cannot start, and
    // selected stays null.
    boolean okay = slots[0] != 0;
    settings = boss;
    selected = null;
    for (int i = 0; okay && i < 16; ++i) {
      if (slots[i] == 0) break;
      BowlerSeries curr = getGame(i);
      if (!curr.startGame(settings)) okay = false;
    }
    if (okay) {
      selected = getGame(0);
      // Match play pairs slots 0 and 1 and assumes slot 1 is filled, which RosterEditor enforces
      // for game type 1.
      if (settings.getRuleSet() == 1) {
        first = selected;
        second = getGame(1);
        second.switchLane();
      }
    }
    return okay;
  }

  /**
   * Add every bowler's game to his series pins and store it
   * (storeGame on each series).
   * @return false if a game could not be stored
   */
  public boolean storeGames()
  {
    boolean okay = true;
    // This stops at the first failure. Games stored before it remain stored.
    for (int i = 0; okay && i < 16; ++i) {
      if (slots[i] == 0) break;
      BowlerSeries curr = getGame(i);
      if (!curr.storeGame()) okay = false;
    }
    return okay;
  }

  public boolean startNextGames()
  {
    boolean okay = slots[0] != 0;
    selected = null;
    for (int i = 0; okay && i < 16; ++i) {
      if (slots[i] == 0) break;
      BowlerSeries curr = getGame(i);
      // A series still scoring starts its next game. The others are started again with the current
      // settings.
      if (curr.isScoring()) curr.startNewGame();
      else if (!curr.startGame(settings)) okay = false;
    }
    if (okay) {
      switch (settings.getRuleSet()) {
        case 1:                      // match play
          if (first == null) {
            first = getGame(0);
            second = getGame(1);
            second.switchLane();
          }
          else {
            // Swapping first and second each game gives the other bowler the lead, and the new
            // second changes lanes.
            BowlerSeries tmp = second;
            second = first;
            first = tmp;
            second.switchLane();
          }
          selected = first;
          break;
        case 0:                      // medal play
          selected = getGame(0);
          break;
      }
    }
    return okay;
  }
  /**
   * Record the selected bowler's roll and choose the next bowler when his frame is done.
   */
  public void advanceAfterRoll()
  {
    // This requires a selection. A new bowler is chosen only when the selected series reports its
    // frame done.
    if (selected.advanceAfterRoll()) {
      chooseActive();
    }
  }
  
  public void undoRoll()
  {
    if (selected != null) selected.undoRoll();
  }
  
  public boolean allSlotsValid()
  {
    boolean valid = slots[0] != 0;
    for (int i = 0; valid && i < slots.length; ++i) {
      if (slots[i] == 0) break;
      BowlerSeries curr = BowlerSeries.forId(slots[i]);
      if (curr == null || !curr.isOpen()) {
        valid = false;
      }
    }
    return valid;
  }

  public boolean removeSelected()
  {
    // Refuses when it would empty the roster or break a match-play pair.
    if (size() < 2
        || selected == null
        || settings.getRuleSet() == 1) return false;
    int index = indexOfId(selected.getBowlerId());
    if (index < 0) return false;
    removeSlot(index);
    chooseActive();
    return true;
  }
  public BowlerSeries findGameOverLimit()
  {
    if (!License.isLicensed()) {
      for (int i = 0; i < 16; ++i) {
        BowlerSeries game = getGame(i);
        // Unlicensed use limits a bowler to fewer than 6 stored games.
        if (game != null && game.isOpen() &&
            game.getGameStore().size() >= 6) {
              return game;
        }
      }
    }
    return null;
  }

  public void saveToRecord(app.ui.XmlWriter scribe)
  {
    // Attributes are set before startElement so they attach to the roster element.
    scribe.clearAttrs();
    if (selected != null) {
      scribe.writeAttr(BowlingApp.bowlerKey,
                       app.ui.Record.toHexId(selected.getBowlerId()));
    }
    if (settings.getRuleSet() == 1) {
      if (first != null) {
        scribe.writeAttr(BowlingApp.firstKey,
                         app.ui.Record.toHexId(first.getBowlerId()));
      }
      if (second != null) {
        scribe.writeAttr(BowlingApp.secondKey,
                         app.ui.Record.toHexId(second.getBowlerId()));
      }
    }
    scribe.startElement(BowlingApp.rosterKey);
    for (int i = 0; i < 16; ++i) {
      BowlerSeries curr = getGame(i);
      if (curr != null) curr.save(scribe);
    }
    scribe.endElement(BowlingApp.rosterKey);
  }

  /**
   * Called once per element. The roster element supplies the IDs of selected, first and second.
   * Each bowler element becomes pending, and later elements are passed to pending.load. An element
   * that arrives before any bowler, or a bowler that cannot be found, fails the load.
   */
  public boolean loadFromRecord(XmlReader scribe,
                                GameState boss)
  {
    boolean okay = true;
    String elementName = scribe.getCurrentElement();
    if (elementName.equals(BowlingApp.rosterKey)) {
      settings = boss;
      firstIndex = scribe.getHexAttr(BowlingApp.bowlerKey);
      secondIndex = scribe.getHexAttr(BowlingApp.firstKey);
      thirdIndex = scribe.getHexAttr(BowlingApp.secondKey);
      pending = null;
    }
    else if (elementName.equals(BowlingApp.bowlerKey)) {
      int bowlerId = scribe.getHexAttr(BowlingApp.idKey);
      pending = BowlerSeries.forId(bowlerId);
      if (pending == null) {
        okay = false;
      }
      else {
        addSlot(bowlerId);
        if (bowlerId == firstIndex) {
          selected = pending;
        }
        if (secondIndex != 0) {
          first = BowlerSeries.forId(secondIndex);
        }
        if (bowlerId == thirdIndex) {
          second = pending;
        }
      }
    }
    else if (pending == null) {
      okay = false;
    }
    if (okay && pending != null) {
      okay = pending.load(scribe, settings);
    }
    return okay;
  }

  private GameState settings;

  private BowlerSeries selected;
  private BowlerSeries first;
  private BowlerSeries second;

  // stuff used for store load/save
  private BowlerSeries pending;
  private int firstIndex;
  private int secondIndex;
  private int thirdIndex;

  /**
   * Bowler IDs per slot, with 0 meaning empty. Occupied slots are always packed from index 0.
   */
  private int[] slots = new int[16];

  public GameRoster()
  {
    clear();
  }

}
