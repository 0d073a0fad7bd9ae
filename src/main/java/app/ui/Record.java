/*
 * Holds one fixed-size binary record as a byte array whose length comes from the owning
 * RecordTable, plus a snapshot copy used to tell whether the bytes have changed. Static helpers
 * encode and decode big-endian integers, booleans and zero-padded ISO-8859-1 strings at given
 * offsets, and the instance setters and getters apply them to the record's own buffer. readFrom
 * and writeTo move a record through a stream as an 8-byte header (length, then id) followed by the
 * data, and both refresh the snapshot on success. In text mode the string at the table's key
 * offset is cached, and setString clears that cache.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class Record {
    /**
     * Zero means the record has no id; writeTo refuses such a record and hasRecordId reports
     * false.
     */
    private int recordId;
    private int revision;
    /**
     * Uppercased form of cachedString used as the text-mode sort key; null means it must be
     * rebuilt.
     */
    private String upperCache;
    /**
     * Last message passed to setError; later successful calls and reset do not clear it.
     */
    private String error;
    private RecordTable table;
    private int recordSize;
    private byte[] data;
    /**
     * Copy of data taken by backup; isModified compares against it and restore copies it back.
     */
    private byte[] snapshot;
    /**
     * Decoded string at the table's key offset, kept only in text mode; null means it must be
     * decoded again.
     */
    private String cachedString;

    /**
     * The buffer size is fixed here from the table, so the table's record size must be set before
     * records are created; copyFrom and copyDataFrom reject records of another size.
     */
    public Record(RecordTable table) {
        this.table = table;
        this.recordSize = table.getRecordSize();
        this.data = new byte[recordSize];
        this.snapshot = new byte[recordSize];
        this.cachedString = null;
    }

    /**
     * Zero maps to an empty string; any other id is uppercase hex left-padded with zeros to eight
     * digits, so 0x1A gives "0000001A", while negative ids already fill eight digits.
     */
    public static String toHexId(int id) {
        if (id == 0) {
            return "";
        }

        String hex = Integer.toHexString(id).toUpperCase(Locale.US);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static int putBoolean(byte[] data, int offset, boolean value) {
        data[offset] = value ? (byte) 1 : (byte) 0;
        return 1;
    }

    public static int putByte(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 0xFF);
        return 1;
    }

    /**
     * Writes the four bytes most significant first by shifting 24, 16, 8, then 0, so 0x01020304 is
     * stored as 01 02 03 04. It returns the byte count so callers can advance an offset.
     */
    public static int putInt(byte[] data, int offset, int value) {
        int i = 32;
        while (i > 0) {
            i -= 8;
            data[offset] = (byte) ((value >> i) & 0xFF);
            offset++;
        }
        return 4;
    }

    /**
     * Uses the same big-endian scheme as putInt over eight bytes, shifting from 56 down to 0.
     */
    public static int putLong(byte[] data, int offset, long value) {
        int i = 64;

        while (i > 0) {
            i -= 8;
            data[offset] = (byte) ((value >> i) & 0xFF);
            offset++;
        }
        return 8;
    }

    public static int putShort(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) ((value >> 8) & 0xFF);
        data[offset + 1] = (byte) (value & 0xFF);
        return 2;
    }

    /**
     * First zero-fills all length bytes, then copies the ISO-8859-1 bytes of value over the start
     * and truncates them to length; a value that fills the field leaves no terminating zero. A
     * null or empty value leaves the field all zeros. Returns length, or -1 if any write falls
     * outside the array.
     */
    public static int putString(byte[] data, int offset, int length, String value) {
        int i = 0;

        try {
            while (true) {
                if (i >= length) {
                    if (value == null) {
                        break;
                    }

                    if (value.length() > 0) {
                        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                        i = Math.min(length, bytes.length);
                        for (int j = 0; j < i; ++j) {
                            data[offset + j] = bytes[j];
                        }
                    }
                    break;
                }

                data[offset + i] = 0;
                ++i;
            }
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores the message for getError and also logs it through AppHost.
     */
    private void setError(String text) {
        this.error = text;
        AppHost.log(text);
    }

    public static boolean getBoolean(byte[] data, int offset) {
        return (data[offset] != 0);
    }

    private void clearData() {
        Arrays.fill(this.data, (byte) 0);
        this.cachedString = null;
    }

    private void clearSnapshot() {
        Arrays.fill(this.snapshot, (byte) 0);
    }

    public static boolean getFlag(byte[] data, int offset) {
        return (data[offset] != 0);
    }

    public static int getUnsignedByte(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * Accumulates four bytes most significant first, so bytes 01 02 03 04 give 0x01020304; a first
     * byte of 0x80 or more yields a negative int.
     */
    public static int getInt(byte[] data, int offset) {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value = (value << 8) + (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static long getLong(byte[] data, int offset) {
        long value = 0;

        for (int i = 0; i < 8; ++i) {
            value = (value << 8) + (long) (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Only the shifted high byte is cast to short, which sign-extends it before the low byte is
     * added; bytes FF FE give -256 + 254 = -2.
     */
    public static int getShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF);
    }

    /**
     * Stops at the first zero byte inside the field, so "AB\0C" reads as "AB"; any bounds or
     * decoding error yields an empty string.
     */
    public static String readString(byte[] data, int offset, int length) {
        String safe = "";
        int i = 0;
        while (i < length) {
            if (data[offset + i] == 0) {
                length = i;
                break;
            }

            ++i;
        }
        try {
            safe = new String(data, offset, length, StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            safe = "";
        }
        return safe;
    }

    /**
     * Drops spaces, hyphens and underscores and uppercases every remaining character, so "ab-c d"
     * becomes "ABCD"; getSortKey uses this to build comparison keys.
     */
    public static String toCamelCase(String value) {
        if (value == null) {
            return null;
        } else {
            int length = value.length();
            StringBuilder sb = new StringBuilder(length);

            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                if (c != ' ' && c != '-' && c != '_') {
                    sb.append(Character.toUpperCase(c));
                }
            }
            return sb.toString();
        }
    }

    public static String readCamelString(byte[] data, int offset, int length) {
        return toCamelCase(readString(data, offset, length));
    }

    /**
     * Loads a copy of the table entry at that position into this record; returns false if the
     * index is out of range.
     */
    public boolean moveToIndex(int index) {
        return table.getAt(index, this);
    }

    /**
     * Loads a copy of the table entry with that id; returns false if the id is not positive or is
     * not found.
     */
    public boolean moveToRecordId(int id) {
        return table.findById(id, this);
    }

    /**
     * After this call isModified reports false until the data changes again.
     */
    public void backup() {
        System.arraycopy(this.data, 0, this.snapshot, 0, this.recordSize);
    }

    /** Reads up to length bytes, as many reads as the stream needs; -1 at the end of the stream. */
    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        // A zero from the first read also ends the loop, so a zero length returns 0; an end of
        // stream after some bytes returns the partial count rather than -1.
        int read = in.read(buffer, 0, length);
        while (read > 0 && read < length) {
            int more = in.read(buffer, read, length - read);
            if (more < 0) {
                break;
            }
            read += more;
        }
        return read;
    }

    /**
     * Returns 0 on success, 1 when the stream ends before any header byte, and 2 for any other
     * failure, with the reason in getError. The record is reset first, so a failed read leaves it
     * zero-filled with id zero.
     */
    int readFrom(InputStream in, int index) {
        String message;
        byte[] header = new byte[8];
        int read;
        int status = 0;
        reset();

        try {
            read = readFully(in, header, 8);
        } catch (IOException e) {
            AppHost.logError("TRecord.read (header)", e);
            read = 0;
        }

        if (read < 0) {
            setError("EOF @ record " + index);
            status = 1;
        } else {
            if (read != 8) {
                message = "(" + index + ") Header read failed; read " + read + " bytes, needed 8 bytes";
            } else {
                int length = getInt(header, 0);
                int id = getInt(header, 4);
                int dataRead = 0;

                // Data is read only when the stored length fits the buffer; otherwise nothing more
                // is taken from the stream.
                if (length >= 0 && length <= data.length) {
                    try {
                        dataRead = readFully(in, data, length);
                    } catch (IOException e) {
                        AppHost.logError("TRecord.read (data)", e);
                    }
                }

                if (length < 0 || length > data.length) {
                    message = "(" + index + ") Wrong record size: " + length + ", should be " + recordSize;
                } else if (dataRead != length) {
                    message = "(" + index + ") Wrong read length: " + dataRead + ", should be " + length;
                } else if ((id >> 24) != table.getOwnerId()) {
                    message = "(" + index + ") Invalid recordID found: " + toHexId(id);
                } else {
                    // A subclass can accept a shorter stored record; its tail stays zero from
                    // reset, and the table is marked changed.
                    if (length != recordSize && allowsSizeMismatch(length)) {
                        length = recordSize;
                        table.setChanged(true);
                    }

                    if (length == recordSize) {
                        recordId = id;
                        cachedString = null;
                        // The snapshot is taken after loading, so a freshly read record is not
                        // reported as modified.
                        backup();
                        return 0;
                    }

                    message = "(" + index + ") Wrong record size: " + length + ", should be " + recordSize;
                }
            }

            setError(message);
            status = 2;
        }

        return status;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getRecordIdHex() {
        return Record.toHexId(recordId);
    }

    public int getSize() {
        return recordSize;
    }

    public void reset() {
        clearData();
        recordId = 0;
        cachedString = null;
    }

    /**
     * Hook for subclasses; the base class rejects every stored size other than recordSize.
     */
    protected boolean allowsSizeMismatch(int fileSize) {
        return false;
    }

    /**
     * Undoes changes made since the last backup, successful read, write or copy.
     */
    public void restore() {
        System.arraycopy(this.snapshot, 0, this.data, 0, this.recordSize);
        this.cachedString = null;
    }

    public int setBoolean(int offset, boolean value) {
        return Record.putBoolean(data, offset, value);
    }

    public int setByte(int offset, int value) {
        return Record.putByte(data, offset, value);
    }

    void setRecordId(int id) {
        recordId = id;
    }

    public int setInt(int offset, int value) {
        return Record.putInt(data, offset, value);
    }

    public int setLong(int offset, long value) {
        return Record.putLong(data, offset, value);
    }

    public int setShort(int offset, int value) {
        return Record.putShort(data, offset, value);
    }

    /**
     * In text mode, writing at the key offset invalidates both cached key strings so that
     * getSortKey and getRawString decode the new bytes.
     */
    public int setString(int offset, int length, String value) {
        if (table.isTextMode() && offset == table.getKeyOffset()) {
            cachedString = null;
            upperCache = null;
        }

        return Record.putString(data, offset, length, value);
    }

    public boolean isValid() {
        return true;
    }

    byte[] getData() {
        return data;
    }

    /**
     * Hands the record to the table only when its bytes differ from the snapshot; the result is
     * true either way.
     */
    public boolean saveIfChanged() {
        if (isModified()) {
            table.insert(this);
        }
        return true;
    }

    public boolean getBooleanAt(int offset) {
        return Record.getBoolean(data, offset);
    }

    /**
     * Compares byte by byte against the snapshot and ignores the id and revision.
     */
    public boolean isModified() {
        for (int i = 0; i < recordSize; ++i) {
            if (data[i] != snapshot[i]) {
                return true;
            }
        }
        return false;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * The header holds recordSize and recordId as big-endian ints, the same layout readFrom
     * expects. Returns 0 on success, or 1 with the reason in getError.
     */
    int writeTo(OutputStream stream, int index) {
        String message;

        if (recordId == 0) {
            message = "(" + index + ") RecordID is zero";
        } else if (isValid()) {
            byte[] header = new byte[8];
            putInt(header, 0, recordSize);
            putInt(header, 4, recordId);

            try {
                stream.write(header, 0, 8);
                stream.write(data, 0, recordSize);
                // After a successful write the snapshot matches the data, so isModified becomes
                // false.
                backup();
                return 0;
            } catch (IOException e) {
                AppHost.logError("TRecord.write", e);
                message = "(" + index + ") " + e.toString();
            }
        } else {
            message = "(" + index + ") Record is not valid";
        }

        setError(message);
        return 1;
    }

    /**
     * Copies the id, revision and data from a record of the same size and leaves this record
     * unmodified relative to the copied bytes; if the sizes differ it returns false and changes
     * nothing.
     */
    public boolean copyFrom(Record other) {
        if (other.getSize() != recordSize) {
            return false;
        }
        clearSnapshot();
        this.recordId = other.getRecordId();
        revision = other.getRevision();

        System.arraycopy(other.getData(), 0, data, 0, recordSize);
        backup();
        this.cachedString = null;
        return true;
    }

    /**
     * Works like copyFrom but keeps this record's own id.
     */
    public boolean copyDataFrom(Record other) {
        if (other.getSize() != recordSize) {
            return false;
        }
        revision = other.getRevision();

        System.arraycopy(other.getData(), 0, data, 0, recordSize);
        backup();
        this.cachedString = null;
        return true;
    }

    public String getError() {
        return error;
    }

    public void writeFields(XmlWriter writer) {
    }

    public boolean getBooleanField(int offset) {
        return Record.getFlag(data, offset);
    }

    public int getUnsignedByteAt(int offset) {
        return Record.getUnsignedByte(data, offset);
    }

    /**
     * In text mode at the key offset, decodes the field once and caches its uppercased form; any
     * other field is decoded and uppercased on every call. RecordTable.compare uses the result in
     * text mode.
     */
    public String getSortKey(int offset, int length) {
        if (table.isTextMode() && offset == table.getKeyOffset()) {
            if (cachedString == null) {
                cachedString = Record.readString(data, offset, length);
                upperCache = null;
            }

            if (upperCache == null) {
                upperCache = Record.toCamelCase(cachedString);
            }

            return upperCache;
        } else {
            return Record.readCamelString(data, offset, length);
        }
    }

    @Override
    public String toString() {
        return "TRecord 0x" + getRecordIdHex();
    }

    public int getIntField(int offset) {
        return Record.getInt(data, offset);
    }

    public long getLongField(int offset) {
        return Record.getLong(data, offset);
    }

    public int getShortField(int offset) {
        return Record.getShort(data, offset);
    }

    /**
     * Returns the field as stored, without uppercasing, and at the key offset reuses the same
     * cached decode as getSortKey.
     */
    public String getRawString(int offset, int length) {
        if (table.isTextMode() && offset == table.getKeyOffset()) {
            if (cachedString == null) {
                cachedString = Record.readString(data, offset, length);
                upperCache = null;
            }
            return cachedString;
        } else {
            return Record.readString(data, offset, length);
        }
    }

    public int accept(XmlReader reader) {
        return 0;
    }

    public boolean hasRecordId() {
        return recordId != 0;
    }
}
