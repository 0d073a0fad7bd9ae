/*
 * Keeps records of one fixed size in an array sorted by a key, compared either as unsigned raw
 * bytes or, in text mode, as the uppercased string from Record.getSortKey. insert removes any
 * entry with the incoming id and then places a copy by binary search; an entry with an equal key
 * is overwritten instead, so keys stay unique. New ids are counted up from ownerId << 24, and
 * Record.readFrom checks for that top byte. A shared cursor serves firstId, nextId and nextRecord,
 * and the changed flag marks edits since it was last cleared.
 */
package app.ui;

import java.util.Arrays;

public class RecordTable {
    private int count;
    private int cursor;
    private int recordSize;
    private int keyOffset;
    private int keyLength;
    private boolean changed;
    private boolean textMode;
    /**
     * Value kept in the top byte of every record id.
     */
    private int ownerId;
    private Record[] records;
    /**
     * Highest id handed out so far; for owner 2 the first generated id is 0x02000001 unless
     * appended records have raised it.
     */
    private int lastId;

    public RecordTable(int ownerId) {
        this.ownerId = ownerId;
        this.records = new Record[256];
        this.lastId = ownerId << 24;
    }

    /**
     * Runs a binary search over the first count entries. On an equal key the existing entry takes
     * rec's data and keeps its own id, which is copied back to rec. Otherwise the later entries
     * shift up one slot and a new table-owned Record is placed at lo, so caller objects are never
     * stored. A record with id zero gets the next lastId.
     */
    private void insertSorted(Record rec) {
        int lo = 0;
        int hi = this.count - 1;

        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            int cmp = compare(this.records[mid], rec);

            if (cmp < 0) {
                lo = mid + 1;
            } else if (cmp > 0) {
                hi = mid - 1;
            } else {
                this.records[mid].copyDataFrom(rec);
                if (this.records[mid].isModified()) {
                    this.changed = true;
                }
                rec.setRecordId(this.records[mid].getRecordId());
                return;
            }
        }

        if (this.count >= this.records.length) {
            grow();
        }

        // Shifts entries lo through count-1 one place to the right to open the slot; capacity was
        // checked just above.
        if (lo < this.count) {
            System.arraycopy(this.records, lo, this.records, lo + 1, this.count - lo);
        }

        this.records[lo] = newRecord();
        if (rec.getRecordId() != 0) {
            this.records[lo].copyFrom(rec);
        } else {
            this.lastId++;
            this.records[lo].copyDataFrom(rec);
            this.records[lo].setRecordId(this.lastId);
            rec.setRecordId(this.records[lo].getRecordId());
        }

        this.changed = true;
        this.count++;
    }

    /**
     * Compares as unsigned bytes, so 0x80 sorts after 0x7F; the result is the difference of the
     * first unequal pair, or 0.
     */
    public static int compareBytes(byte[] a, byte[] b, int offset, int length) {
        int i = 0;
        int result = 0;

        while (result == 0 && i < length) {
            int idx = offset + i;
            result = (a[idx] & 0xFF) - (b[idx] & 0xFF);
            i++;
        }
        return result;
    }

    private void grow() {
        ensureCapacity(records.length + 256);
    }

    public void resetCursor() {
        this.cursor = 0;
    }

    public void setChanged(boolean value) {
        this.changed = value;
    }

    /**
     * Ignores lengths outside 1..recordSize; if the key would run past the end, the offset moves
     * back, so size 16, offset 10 and length 8 give offset 8.
     */
    public void setKeyLength(int length) {
        if (length > 0 && length <= recordSize) {
            keyLength = length;
            if (keyOffset + keyLength > recordSize) {
                keyOffset = recordSize - keyLength;
            }
        }
    }

    /**
     * Ignores offsets outside 0..recordSize-1; if the key would run past the end, its length
     * shrinks, so size 16, length 8 and offset 12 give length 4.
     */
    public void setKeyOffset(int offset) {
        if (offset >= 0 && offset < recordSize) {
            keyOffset = offset;
            if (keyOffset + keyLength > recordSize) {
                keyLength = recordSize - keyOffset;
            }
        }
    }

    /**
     * Takes effect only while the table is empty, and it also resets the key to cover the whole
     * record.
     */
    public void setRecordSize(int size) {
        if (count == 0 && size > 0) {
            recordSize = size;
            keyOffset = 0;
            keyLength = size;
        }
    }

    public void setTextMode(boolean value) {
        this.textMode = value;
    }

    /**
     * Replaces an existing entry with the same id; when no entry has that id, including id zero,
     * rec's id is cleared so insertSorted assigns a fresh one and writes it back to rec.
     */
    public boolean insert(Record rec) {
        if (recordSize <= 0 || rec == null || rec.getSize() != recordSize) {
            return false;
        }
        if (!removeId(rec.getRecordId())) {
            rec.setRecordId(0);
        }
        insertSorted(rec);
        return true;
    }

    public String[] toStringArray() {
        if (count == 0) {
            return null;
        }

        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = records[i].toString();
        }
        return result;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public boolean isTextMode() {
        return textMode;
    }

    /**
     * Stores rec itself, not a copy, and only when its key is strictly greater than the last
     * entry's, which keeps the order without a search.
     */
    boolean appendIfLast(Record rec) {
        if (count > 0 && compare(records[count - 1], rec) >= 0) {
            return false;
        }
        if (count >= records.length) {
            grow();
        }
        records[count++] = rec;
        lastId = Math.max(lastId, rec.getRecordId());
        return true;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void removeAll() {
        if (count > 0) {
            changed = true;
        }
        Arrays.fill(records, null);
        count = 0;
    }

    /**
     * With no key length every comparison returns -1.
     */
    public int compare(Record left, Record right) {
        if (keyLength <= 0) {
            return -1;
        }
        if (textMode) {
            String leftString = left.getSortKey(keyOffset, keyLength);
            String rightString = right.getSortKey(keyOffset, keyLength);
            return leftString.compareTo(rightString);
        }
        return compareBytes(left.getData(), right.getData(), keyOffset, keyLength);
    }

    public int size() {
        return count;
    }

    public Record newRecord() {
        return new Record(this);
    }

    public boolean removeAt(int index) {
        if (index < 0 || index >= count) {
            return false;
        }
        count--;
        for (int i = index; i < count; i++) {
            records[i] = records[i + 1];
        }
        records[count] = null;
        changed = true;
        return true;
    }

    public boolean removeId(int recordId) {
        int index = indexOfId(recordId);
        return removeAt(index);
    }

    /**
     * The predicate sees a copy of each entry, so it cannot change table records. Matches are
     * nulled first and compacted in the finally block, so the array stays packed even if the
     * predicate throws. Returns the number of records removed.
     */
    public int removeIf(RecordPredicate predicate) {
        int i;
        int removed;
        int readIndex = 0;
        int originalCount = count;
        Record probe = newRecord();

        try {
            for (; readIndex < count; readIndex++) {
                probe.copyFrom(records[readIndex]);
                if (predicate.matches(probe)) {
                    records[readIndex] = null;
                    changed = true;
                }
            }
        } finally {
            int writeIndex = 0;
            for (i = 0; i < count; i++) {
                Record current = records[i];
                if (current != null) {
                    records[writeIndex] = current;
                    ++writeIndex;
                }
            }
            for (i = writeIndex; i < count; i++) {
                records[i] = null;
            }
            removed = originalCount - writeIndex;
            count = writeIndex;
        }
        return removed;
    }

    public void ensureCapacity(int capacity) {
        if (records.length < capacity) {
            Record[] grown = new Record[capacity];
            System.arraycopy(records, 0, grown, 0, records.length);
            records = grown;
        }
    }

    /**
     * Returns false without writing anything for an empty table; otherwise wraps each record's
     * writeFields output in one element named tag.
     */
    public boolean writeTo(XmlWriter out, String tag) {
        if (count <= 0) {
            return false;
        }
        out.clearAttrs();
        out.startElement(tag);
        for (int i = 0; i < count; i++) {
            records[i].writeFields(out);
        }
        out.endElement(tag);
        return true;
    }

    /**
     * Restarts the shared cursor used by nextId and nextRecord and returns the first id, or 0 for
     * an empty table.
     */
    public int firstId() {
        resetCursor();
        return nextId();
    }

    public boolean getAt(int index, Record out) {
        if (index < 0 || index >= count) {
            return false;
        }
        out.copyFrom(records[index]);
        return true;
    }

    public boolean findById(int recordId, Record out) {
        if (recordId <= 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (records[i].getRecordId() == recordId) {
                out.copyFrom(records[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a binary search on key's key field; on a hit it overwrites key with a copy of the
     * stored entry, including its id.
     */
    public boolean findByKey(Record key) {
        int lo = 0;
        int hi = count - 1;

        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            int cmp = compare(records[mid], key);
            if (cmp < 0) {
                lo = mid + 1;
            } else if (cmp > 0) {
                hi = mid - 1;
            } else {
                key.copyFrom(records[mid]);
                return true;
            }
        }
        return false;
    }

    public int getIdAt(int index) {
        if (index < 0 || index >= count) {
            return 0;
        }
        return records[index].getRecordId();
    }

    public int indexOfId(int recordId) {
        if (recordId == 0) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            if (records[i].getRecordId() == recordId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Falls back to the hex id, which is empty for id zero.
     */
    public String getStringById(int recordId) {
        if (recordId != 0) {
            for (int i = 0; i < count; i++) {
                if (records[i].getRecordId() == recordId) {
                    return records[i].toString();
                }
            }
        }
        return Record.toHexId(recordId);
    }

    public int getKeyOffset() {
        return keyOffset;
    }

    public boolean nextRecord(Record out) {
        if (cursor < count) {
            out.copyFrom(records[cursor]);
            cursor++;
            return true;
        }
        out.reset();
        return false;
    }

    public int nextId() {
        if (cursor < 0 || cursor >= count) {
            return 0;
        }
        return records[cursor++].getRecordId();
    }

    /**
     * Returns the stored object itself, which RecordCursor caches; returns null when the index is
     * out of range.
     */
    Record getRecord(int index) {
        if (index < 0 || index >= count) {
            return null;
        }
        return records[index];
    }

    public int getRecordSize() {
        return recordSize;
    }

    public interface RecordPredicate {
        boolean matches(Record rec);
    }
}
