/*
 * Collects the table records that a subclass's matches accepts and walks through them with next,
 * which copies each one into a caller's record. getCount and reset rebuild the matching list from
 * the table whenever the dirty flag is set, so reset must run before next to start from the first
 * match.
 */
package app.ui;

public abstract class RecordCursor implements RecordTable.RecordPredicate {
    private RecordTable table;
    private int count;
    private int cursor;
    private boolean dirty;
    /**
     * Holds the table's own Record objects, not copies; it starts with 256 slots and grows by 256.
     */
    private Record[] cache = new Record[256];

    private void clearEntries() {
        count = 0;
        dirty = true;
        for (int i = 0; i < cache.length; i++) {
            cache[i] = null;
        }
    }

    @Override
    public abstract boolean matches(Record rec);

    public int getCount() {
        if (dirty) {
            fillFromTable();
        }
        return count;
    }

    public int removeMatches() {
        if (table == null) {
            return 0;
        }
        // Deletes the matching records from the table, then drops the cached list and marks it
        // dirty.
        int removed = table.removeIf(this);
        clearEntries();
        return removed;
    }

    protected boolean fillFromTable() {
        dirty = false;
        if (table == null) {
            return false;
        }
        clearEntries();
        for (int idx = 0; idx < table.size(); idx++) {
            if (matches(table.getRecord(idx))) {
                int newCap;
                if (count >= cache.length) {
                    newCap = count + 256;
                    Record[] grown = new Record[newCap];
                    System.arraycopy(cache, 0, grown, 0, cache.length);
                    cache = grown;
                }
                cache[count] = table.getRecord(idx);
                count++;
            }
        }
        return count > 0;
    }

    /**
     * Copies the next match into target so the table entry itself is never handed out; at the end
     * it resets target and returns false.
     */
    public boolean next(Record target) {
        if (cursor < count) {
            target.copyFrom(cache[cursor]);
            cursor++;
            return true;
        }
        target.reset();
        return false;
    }

    public RecordTable getTable() {
        return table;
    }

    public void reset() {
        if (dirty) {
            fillFromTable();
        }
        cursor = 0;
    }

    public void setTable(RecordTable newTable) {
        clearEntries();
        dirty = true;
        table = newTable;
    }

    public void setDirty(boolean value) {
        dirty = value;
    }
}
