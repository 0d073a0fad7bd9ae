/*
 * Builds XML text in a large StringBuilder and passes it to the file opened by startDocument in
 * pieces, whenever the buffer nears its capacity. Attributes from the write...Attr methods collect
 * in a separate buffer and attach to the next startElement or writeEmptyElement call, so they must
 * be written just before it. startDocument must run first to create both buffers. finish writes
 * the remainder, closes the file and drops the buffers.
 */
package app.ui;

@SuppressWarnings("unused")
public class XmlWriter extends FileAccess {

    private StringBuilder buffer2;
    private StringBuilder attrBuffer;

    /**
     * Escapes the five characters that the reader decodes, so a<b"c becomes a&lt;b&quot;c. Element
     * names are not passed through this method.
     */
    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private void flushIfFull() {
        // With the starting capacity of 1048576, this writes once the text passes 1048076
        // characters, leaving room for the next tag. setLength(0) keeps the allocated capacity.
        if (buffer2.length() > buffer2.capacity() - 500) {
            String s = buffer2.toString();
            buffer2.setLength(0);
            write(s);
        }
    }

    public void writeIntAttr(String name, int n) {
        writeAttr(name, String.valueOf(n));
    }

    public void writeLongAttr(String name, long n) {
        writeAttr(name, String.valueOf(n));
    }

    public void writeAttr(String name, String value) {
        // A null or empty name or value writes nothing, so an empty string cannot be stored. The
        // number and boolean wrappers always produce text.
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            attrBuffer.append(' ');
            attrBuffer.append(name);
            attrBuffer.append('=');
            attrBuffer.append('"');
            attrBuffer.append(escapeXml(value));
            attrBuffer.append('"');
        }
    }

    public void writeBoolAttr(String name, boolean value) {
        writeAttr(name, value ? "true" : "false");
    }

    /**
     * Produces text such as <item id="3" /> followed by a newline, and consumes any pending
     * attributes.
     */
    public void writeEmptyElement(String name) {
        buffer2.append('<');
        buffer2.append(name);
        if (attrBuffer != null && attrBuffer.length() > 0) {
            buffer2.append(attrBuffer);
            clearAttrs();
        }
        buffer2.append(' ');
        buffer2.append('/');
        buffer2.append('>');
        buffer2.append('\n');

        flushIfFull();
    }

    public void clearAttrs() {
        attrBuffer.setLength(0);
    }

    public boolean finish() {
        // Writes the rest only when no error is recorded and closes the file in every case.
        // Returns false after an earlier error or a failed final write.
        boolean ok = getErrorCode() == 0;
        if (ok && buffer2.length() > 0) {
            ok = write(buffer2.toString());
        }
        close();
        buffer2 = null;
        attrBuffer = null;
        return ok;
    }

    public void endElement(String name) {
        buffer2.append('<');
        buffer2.append('/');
        buffer2.append(name);
        buffer2.append('>');
        buffer2.append('\n');

        flushIfFull();
    }

    public boolean startDocument(FileSource source) {
        // create internal buffers
        buffer2 = new StringBuilder(1024 * 1024);
        attrBuffer = new StringBuilder(1024 * 2);

        // emit document start
        buffer2.append("<?xml version=\"1.0\" ?>\n");
        // The header is buffered before the file opens, so it goes out with the first write.
        return openWrite(source);
    }

    public void startElement(String name) {
        buffer2.append('<');
        buffer2.append(name);
        if (attrBuffer.length() > 0) {
            buffer2.append(attrBuffer);
            clearAttrs();
        }
        buffer2.append('>');
        buffer2.append('\n');

        flushIfFull();
    }
}
