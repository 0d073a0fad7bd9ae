/*
 * Parses XML text one character at a time with a state machine. Its state, element-name stack and
 * buffers live in fields, so load can feed it chunk after chunk and a tag may span two chunks. As
 * structure is recognised it calls the ElementHandler with an event number: 1 before the first
 * character, 3 when a start tag's '>' is read, 5 for trimmed non-empty text or CDATA, 4 on a
 * matching end tag or "/>", 2 when the root closes, and 6 whenever a non-zero error code is set.
 * Returning false from the handler stops parsing. Comments, processing instructions and "<!"
 * declarations are skipped.
 */
package app.ui;

import java.util.Arrays;

@SuppressWarnings("unused")
public class XmlReader extends FileAccess {

    /**
     * This is the size of elementNames. depth is 1 for the root and indexes the array directly, so
     * slot 0 is unused. Nesting past 31 levels throws, and parse reports that as code 108.
     */
    final static int EL_DEPTH = 32;

    /**
     * The value in state says what the next character means. savedState records where to go back
     * to after an entity reference or a skipped comment.
     */
    final static int STATE_BEGIN = 0;
    final static int STATE_DATA = 1;
    final static int STATE_DOC = 2;
    final static int STATE_MAYBE = 3;
    final static int STATE_SKIP = 4;
    final static int STATE_SKIP_STRING = 5;
    final static int STATE_SKIP_ELEMENT = 6;
    final static int STATE_BODY = 7;

    final static int STATE_ELEMENT = 8;
    final static int STATE_ELEMENT_EMPTY = 9;
    final static int STATE_ATTR_NAME = 10;
    final static int STATE_ATTR_EQUAL = 11;
    final static int STATE_ATTR_VALUE = 12;
    final static int STATE_ATTR_TEXT = 13;
    final static int STATE_TEXT = 14;
    final static int STATE_END = 15;
    final static int STATE_END_ELEMENT = 16;
    final static int STATE_END_SPACE = 17;
    final static int STATE_EMPTY_END = 18;

    final static int STATE_SKIP_TAG = 19;
    final static int STATE_SKIP_QUESTION = 20;
    final static int STATE_SKIP_COMMENT = 21;
    final static int STATE_SKIP_COMMENT2 = 22;
    final static int STATE_SKIP_COMMENT3 = 23;

    final static int STATE_CDATA_START = 24;
    final static int STATE_CDATA_CONTENT = 25;
    final static int STATE_CDATA_END = 26;
    final static int STATE_CDATA_END2 = 27;

    final static int STATE_ENTITY = 28;
    final static int STATE_EOL = 29;

    final static int STATE_INIT = 30;
    final static int STATE_INIT1 = 31;

    final static int STATE_DONE = 32;

    /**
     * load and parse both replace this handler; with none set, no events fire.
     */
    ElementHandler handler;
    private final String[] elementNames = new String[EL_DEPTH];
    private final StringBuffer nameBuf = new StringBuffer();
    private final StringBuffer textBuf = new StringBuffer(1024);
    private final StringBuffer entityBuf = new StringBuffer();

    /**
     * A start tag can hold up to 32 attributes. A 33rd indexes past these arrays, and parse turns
     * the exception into code 108.
     */
    private final String[] attrNames = new String[32];
    private final String[] attrValues = new String[32];
    private String text;
    /**
     * The count is reset only when the next start tag begins. Until then the getters keep
     * returning the most recently opened element's attributes, through its text and end events
     * too.
     */
    private int attrCount;
    /**
     * Counts the '<' still open while a "<!" declaration is skipped; reaching zero returns to
     * STATE_DATA.
     */
    private int nestLevel;
    private int savedState;

    private char quoteChar;
    private int state;
    private int depth;
    /**
     * Set when a handler returns false, or when STATE_DONE is reached with input left. parse stops
     * before the next character, and load then no longer fires event 2.
     */
    private boolean stopped;

    public XmlReader() {
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    public static boolean isNameChar(char ch) {
        return ch == '-' || ch == '.' || ch == ':' || ch == '_' || isLetter(ch) || isDigit(ch);
    }

    public static boolean isNameStartChar(char ch) {
        return ch == ':' || ch == '_' || isLetter(ch);
    }

    public static boolean isWhitespace(char ch) {
        return ch == '\t' || ch == '\n' || ch == '\r' || ch == ' ';
    }

    private void setState(int nextState) {
        state = nextState;
    }

    /**
     * Called after event 4, so getCurrentElement still names the closing element during that
     * event. Leaving the root sets STATE_DONE. Otherwise the text buffer starts empty to collect
     * the text after the child.
     */
    private void popElement() {
        int nextState;
        depth--;
        if (depth <= 0) {
            nextState = STATE_DONE;
        } else {
            textBuf.setLength(0);
            nextState = STATE_TEXT;
        }
        setState(nextState);
    }

    /**
     * Event 5 moves the collected text into the text field and clears the buffer. If trimming
     * leaves nothing, the type becomes 0 and the handler is not called. A false answer sets
     * stopped, which parse checks before reading the next character.
     */
    private boolean fireEvent(int type) {
        if (handler != null) {
            // type 5 carries the collected text; empty text is not reported
            if (type == 5) {
                text = textBuf.toString().trim();
                textBuf.setLength(0);
                if (text.length() == 0) {
                    type = 0;
                }
            }
            if (type > 0) {
                boolean b = handler.onEvent(this, type);
                if (!b) {
                    stopped = true;
                }
            }
        }
        return stopped;
    }

    /**
     * entityBuf holds '&' and the name, without the ';'. The five predefined names append their
     * character. Otherwise "#" starts a decimal code and "#x" or "#X" a hex one. For example,
     * "&#x41" skips three characters, parses "41" in base 16 to 65 and appends 'A', while "&#65"
     * parses from offset 2 in base 10 to the same value. Codes above 0xffff, unparsable digits and
     * unknown names set code 106 and append nothing.
     */
    private void handleEntity() {
        try {
            String s = entityBuf.toString();
            char entity;
            if (s.equals("&amp")) {
                entity = '&';
            } else if (s.equals("&lt")) {
                entity = '<';
            } else if (s.equals("&gt")) {
                entity = '>';
            } else if (s.equals("&quot")) {
                entity = '"';
            } else if (s.equals("&apos")) {
                entity = '\'';
            } else {
                // check character codes
                int ofs = 2;
                int radix = 10;
                if (entityBuf.length() > 2 && entityBuf.charAt(1) == '#') {
                    if (entityBuf.charAt(2) == 'x' || entityBuf.charAt(2) == 'X') {
                        ofs++;
                        radix = 16;
                    }
                    int cc;
                    try {
                        cc = Integer.parseInt(entityBuf.substring(ofs), radix);
                    } catch (Exception e) {
                        cc = -1;
                    }
                    if (cc >= 0 && cc <= 0xffff) {
                        textBuf.append((char) cc);
                        return;
                    }
                }
                setErrorCode(106);
                return;
            }
            textBuf.append(entity);
        } catch (Exception e) {
            AppHost.logError("TXmlReader.handleEntityReference", e);
            setErrorCode(108);
        }
    }

    public int getIntAttr(String name) {
        return getIntAt(indexOfAttr(name));
    }

    /**
     * Clears all parser state first, so one reader can be reused. Chunks are parsed until
     * readChunk returns null or an error is set. The stream is closed in the finally block once it
     * has been opened. Returns true when no error code is set.
     */
    public boolean load(ElementHandler handler, FileSource source) {
        reset();
        this.handler = handler;
        if (openRead(source)) {
            try {
                while (true) {
                    String s = readChunk();
                    if (getErrorCode() != 0 || s == null) {
                        break;
                    }
                    parse(handler, s);
                }
                if (!stopped && getErrorCode() == 0) {
                    // Event 2 fires here when the root closed exactly at the end of the input. If
                    // characters followed it, STATE_DONE has already fired the event and set
                    // stopped.
                    if (state == STATE_DONE) {
                        fireEvent(2);
                    } else {
                        // Input that ends before the root closes lands here. Empty input does too,
                        // since the state is still STATE_BEGIN. A handler that stopped parsing
                        // avoids this code.
                        setErrorCode(107);
                    }
                }
            } catch (Exception e) {
                AppHost.logError("TXmlReader.load", e);
                setErrorCode(108);
            } finally {
                close();
            }
        }
        return getErrorCode() == 0;
    }

    /**
     * Gives the decimal value of the attribute at idx, or 0 when idx is out of range or the text
     * does not parse.
     */
    public long getLongAt(int idx) {
        long v = 0;
        if (idx >= 0 && idx < attrCount) {
            try {
                v = Long.parseLong(attrValues[idx], 10);
            } catch (Exception ignored) {
            }
        }
        return v;
    }

    public long getLongAttr(String name) {
        return getLongAt(indexOfAttr(name));
    }

    /**
     * Consumes data from the current state onward. A case that ends in break moves on to the next
     * character. A case that ends in continue looks at the same character again in its new state,
     * except where it steps i itself. The loop ends at the end of data, when stopped is set, or
     * once any error code is set.
     */
    public boolean parse(ElementHandler handler, String data) {
        this.handler = handler;
        int i = 0;
        try {
            while (!stopped && i < data.length() && getErrorCode() == 0) {
                char c = data.charAt(i);
                switch (state) {
                    case STATE_BEGIN:
                        // Fires the start event once without consuming this character.
                        fireEvent(1);
                        setState(STATE_DATA);
                        continue;
                    case STATE_DATA:
                        // Characters outside any element, including text before and after the
                        // root, are ignored.
                        if (c == '<') {
                            setState(STATE_DOC);
                        }
                        break;
                    case STATE_DOC:
                        // A new element: depth is raised before its name is read, and the previous
                        // tag's attributes are discarded.
                        if (isNameStartChar(c)) {
                            depth++;
                            nameBuf.setLength(0);
                            nameBuf.append(c);
                            attrCount = 0;
                            setState(STATE_ELEMENT);
                        } else if (c == '!') {
                            setState(STATE_MAYBE);
                        } else if (c == '/') {
                            setState(STATE_END);
                        } else if (c == '?') {
                            setState(STATE_SKIP_TAG);
                        } else {
                            // A '<' followed by anything else, such as whitespace or a digit,
                            // gives code 101.
                            setErrorCode(101);
                        }
                        break;
                    case STATE_MAYBE:
                        // "<!-" may begin a comment, and "<![" is checked for CDATA. Anything
                        // else, such as a DOCTYPE, is skipped as a declaration with one '<' open.
                        if (c == '-') {
                            setState(STATE_INIT);
                        } else if (c == '[') {
                            nameBuf.setLength(0);
                            setState(STATE_CDATA_START);
                            // The '[' is looked at again so that it becomes the first of the seven
                            // characters compared.
                            continue;
                        } else {
                            nestLevel = 1;
                            setState(STATE_SKIP);
                            continue;
                        }
                        break;
                    case STATE_SKIP:
                        // Counts nested '<' and '>', so "<!DOCTYPE d [<!ELEMENT e ANY>]>" takes
                        // nestLevel through 1, 2, 1, 0 and ends only at the outer '>'. Brackets
                        // inside quoted strings are not counted.
                        if (c == '<') {
                            nestLevel++;
                            setState(STATE_SKIP_ELEMENT);
                        } else if (c == '>') {
                            nestLevel--;
                            if (nestLevel == 0) {
                                setState(STATE_DATA);
                            }
                        } else if (c == '"' || c == '\'') {
                            quoteChar = c;
                            setState(STATE_SKIP_STRING);
                        }
                        break;
                    case STATE_SKIP_STRING:
                        if (c == quoteChar) {
                            setState(STATE_SKIP);
                        }
                        break;
                    case STATE_SKIP_ELEMENT:
                        // Just after a '<' inside a declaration, '!' may open a nested comment.
                        // Any other character is handled again in STATE_SKIP.
                        if (c == '!') {
                            setState(STATE_BODY);
                        } else {
                            setState(STATE_SKIP);
                            continue;
                        }
                        break;
                    case STATE_BODY:
                        // "<!-" inside a declaration consumes the '-' and checks the next
                        // character in STATE_INIT1. Otherwise this character is looked at again in
                        // STATE_SKIP.
                        if (c == '-') {
                            savedState = STATE_SKIP;
                            setState(STATE_INIT1);
                            i++;
                        } else {
                            setState(STATE_SKIP);
                        }
                        continue;
                    case STATE_ELEMENT:
                        // The first non-name character ends the name, which is stored at the
                        // current depth. That character is then looked at again as whitespace,
                        // '/', '>' or an attribute start.
                        if (!isNameChar(c)) {
                            elementNames[depth] = nameBuf.toString();
                            setState(STATE_ELEMENT_EMPTY);
                            continue;
                        }
                        nameBuf.append(c);
                        break;
                    case STATE_ELEMENT_EMPTY:
                        // Inside a start tag after the name or an attribute: '>' fires event 3
                        // with all attributes collected and begins text, and '/' expects "/>". Any
                        // other character besides whitespace and an attribute start gives code
                        // 102.
                        if (isNameStartChar(c)) {
                            nameBuf.setLength(0);
                            nameBuf.append(c);
                            setState(STATE_ATTR_NAME);
                        } else if (c == '/') {
                            textBuf.setLength(0);
                            setState(STATE_EMPTY_END);
                        } else if (c == '>') {
                            textBuf.setLength(0);
                            fireEvent(3);
                            setState(STATE_TEXT);
                        } else if (!isWhitespace(c)) {
                            setErrorCode(102);
                        }
                        break;
                    case STATE_ATTR_NAME:
                        // The name ends at the first non-name character. That character is looked
                        // at again, so '=' may follow directly or after whitespace.
                        if (!isNameChar(c)) {
                            attrNames[attrCount] = nameBuf.toString().trim();
                            setState(STATE_ATTR_EQUAL);
                            continue;
                        }
                        nameBuf.append(c);
                        break;
                    case STATE_ATTR_EQUAL:
                        // An attribute with no '=' and value, as in <a checked>, gives code 102.
                        if (c == '=') {
                            setState(STATE_ATTR_VALUE);
                        } else if (!isWhitespace(c)) {
                            setErrorCode(102);
                        }
                        break;
                    case STATE_ATTR_VALUE:
                        // Values must be quoted with either quote character; a bare value gives
                        // code 103.
                        if (c == '"' || c == '\'') {
                            quoteChar = c;
                            textBuf.setLength(0);
                            setState(STATE_ATTR_TEXT);
                        } else if (!isWhitespace(c)) {
                            setErrorCode(103);
                        }
                        break;
                    case STATE_ATTR_TEXT:
                        // Only the quote that opened the value closes it, and the other kind is
                        // kept as text, so title="it's" yields it's. The stored value is trimmed.
                        if (c == '"' || c == '\'') {
                            if (c == quoteChar) {
                                attrValues[attrCount] = textBuf.toString().trim();
                                attrCount++;
                                setState(STATE_ELEMENT_EMPTY);
                                break;
                            }
                        }
                        // Entity references in values decode into textBuf, and parsing resumes
                        // here through savedState.
                        if (c == '&') {
                            entityBuf.setLength(0);
                            entityBuf.append(c);
                            savedState = state;
                            setState(STATE_ENTITY);
                        } else {
                            textBuf.append(c);
                        }
                        break;
                    case STATE_TEXT:
                        // Text up to the next tag is reported before that tag is parsed, so event
                        // 5 comes before the following start or end event.
                        if (c == '<') {
                            fireEvent(5);
                            setState(STATE_DOC);
                        } else if (c == '&') {
                            entityBuf.setLength(0);
                            entityBuf.append(c);
                            savedState = state;
                            setState(STATE_ENTITY);
                        } else if (c == '\r') {
                            textBuf.append('\n');
                            setState(STATE_EOL);
                        } else {
                            textBuf.append(c);
                        }
                        break;
                    case STATE_ENTITY:
                        // A name longer than nine characters after '&' gives code 106 when the
                        // next character arrives, even if that character is ';'.
                        if (entityBuf.length() > 10) // entity too long
                        {
                            setErrorCode(106);
                        } else if (c == ';') {
                            // The ';' completes the reference. Parsing returns to the text or
                            // attribute state that the reference interrupted.
                            handleEntity();
                            setState(savedState);
                        } else {
                            entityBuf.append(c);
                        }
                        break;
                    case STATE_EOL:
                        // Consumes an LF that follows a CR; any other character is looked at again
                        // as text.
                        if (c == '\n') {
                            i++;
                        }
                        setState(STATE_TEXT);
                        continue;
                    case STATE_EMPTY_END:
                        // A self-closing tag fires both the start and end events, so handlers see
                        // <a/> as <a></a> with no text.
                        if (c != '>') {
                            setErrorCode(101);
                        } else {
                            fireEvent(3);
                            fireEvent(4);
                            popElement();
                        }
                        break;
                    case STATE_END:
                        // "</" must be followed directly by a name start; whitespace there gives
                        // code 104.
                        if (isNameStartChar(c)) {
                            nameBuf.setLength(0);
                            nameBuf.append(c);
                            setState(STATE_END_ELEMENT);
                        } else {
                            setErrorCode(104);
                        }
                        break;
                    case STATE_END_ELEMENT:
                        if (isNameChar(c)) {
                            nameBuf.append(c);
                        } else {
                            setState(STATE_END_SPACE);
                            continue;
                        }
                        break;
                    case STATE_END_SPACE:
                        // Whitespace is allowed between the end-tag name and '>'.
                        if (c != '>') {
                            if (isWhitespace(c)) {
                                // ignore
                            } else {
                                setErrorCode(104);
                            }
                        } else {
                            // The name must match the element opened at this depth; <a></b> gives
                            // code 104.
                            if (elementNames[depth].equals(nameBuf.toString())) {
                                fireEvent(4);
                                popElement();
                            } else {
                                setErrorCode(104);
                            }
                        }
                        break;
                    case STATE_CDATA_START:
                        // Collects seven characters, starting with the '[' after "<!", and
                        // compares them with "[CDATA["; each step advances i itself.
                        nameBuf.append(c);
                        i++;
                        if (nameBuf.length() == 7) {
                            if (nameBuf.toString().equals("[CDATA[")) {
                                textBuf.setLength(0);
                                setState(STATE_CDATA_CONTENT);
                            } else {
                                setErrorCode(100);
                            }
                        }
                        continue;
                    case STATE_CDATA_CONTENT:
                        // CDATA content is kept as written, with no entity decoding and no
                        // line-ending changes.
                        if (c != ']') {
                            textBuf.append(c);
                        } else {
                            setState(STATE_CDATA_END);
                        }
                        break;
                    case STATE_CDATA_END:
                        if (c == ']') {
                            setState(STATE_CDATA_END2);
                        } else {
                            // not the end marker, the bracket is content
                            textBuf.append(']');
                            textBuf.append(c);
                            setState(STATE_CDATA_CONTENT);
                        }
                        break;
                    case STATE_CDATA_END2:
                        if (c == '>') {
                            // CDATA content is reported as its own trimmed text event, and an
                            // empty section is dropped like empty text.
                            fireEvent(5);
                            setState(STATE_TEXT);
                        } else {
                            // not the end marker, the brackets are content
                            textBuf.append(']');
                            textBuf.append(']');
                            textBuf.append(c);
                            setState(STATE_CDATA_CONTENT);
                        }
                        break;
                    case STATE_SKIP_COMMENT:
                        // In a comment body, a '-' may start the closing "-->".
                        if (c == '-') {
                            setState(STATE_SKIP_COMMENT2);
                        }
                        break;
                    case STATE_SKIP_TAG:
                        // Processing instructions such as the XML declaration are skipped up to
                        // "?>".
                        if (c == '?') {
                            setState(STATE_SKIP_QUESTION);
                        }
                        break;
                    case STATE_SKIP_QUESTION:
                        if (c == '>') {
                            setState(STATE_DATA);
                        } else {
                            setState(STATE_SKIP_TAG);
                        }
                        break;
                    case STATE_SKIP_COMMENT2:
                        // A single '-' inside a comment is content, but two in a row must be
                        // followed by '>'.
                        if (c == '-') {
                            setState(STATE_SKIP_COMMENT3);
                        } else {
                            setState(STATE_SKIP_COMMENT);
                        }
                        break;
                    case STATE_SKIP_COMMENT3:
                        // After "-->", parsing resumes where the comment began. Inside a
                        // declaration this also closes the '<' that opened the comment.
                        if (c == '>') {
                            int ns = savedState;
                            switch (ns) {
                                case STATE_TEXT:
                                    textBuf.setLength(0);
                                    break;
                                case STATE_SKIP:
                                    nestLevel--;
                                    break;
                            }
                            setState(ns);
                        } else {
                            // "--" not followed by '>' gives code 105.
                            setErrorCode(105);
                        }
                        break;
                    case STATE_INIT:
                        // A "<!--" outside the root returns to STATE_DATA after the comment, and
                        // one inside it returns to STATE_TEXT. A "<!-" followed by anything else
                        // is skipped as a declaration.
                        if (c == '-') {
                            if (depth == 0) {
                                savedState = STATE_DATA;
                                setState(STATE_SKIP_COMMENT);
                            } else {
                                savedState = STATE_TEXT;
                                setState(STATE_SKIP_COMMENT);
                            }
                        } else {
                            nestLevel = 1;
                            setState(STATE_SKIP);
                            continue;
                        }
                        break;
                    case STATE_INIT1:
                        // This is the second '-' of a "<!--" inside a declaration; the code
                        // consumes it by advancing i.
                        if (c == '-') {
                            savedState = STATE_SKIP;
                            setState(STATE_SKIP_COMMENT);
                            i++;
                        } else {
                            setState(STATE_SKIP);
                        }
                        continue;
                    case STATE_DONE:
                        // Reached only when characters follow the root's end in the same call.
                        // stopped then ends the loop, and load skips its own event 2.
                        stopped = true;
                        fireEvent(2);
                        continue;
                    default:
                        continue;
                }
                i++;
            }
        } catch (Exception e) {
            AppHost.logError("TXmlReader.parse", e);
            setErrorCode(108);
        }
        return getErrorCode() == 0;
    }

    /**
     * Returns the reader to its starting state and drops the handler; load calls this before each
     * file.
     */
    public void reset() {
        Arrays.fill(elementNames, null);
        setErrorCode(0);
        state = STATE_BEGIN;
        stopped = false;
        depth = 0;
        attrCount = 0;
        nameBuf.setLength(0);
        textBuf.setLength(0);
        text = "";
        entityBuf.setLength(0);
        handler = null;
    }

    /**
     * Returns the raw value text, or null when idx is out of range, including the -1 from
     * indexOfAttr.
     */
    public String getValueAt(int idx) {
        if (idx >= 0 && idx < attrCount) {
            return attrValues[idx];
        } else {
            return null;
        }
    }

    public String getValueAttr(String name) {
        return getValueAt(indexOfAttr(name));
    }

    @Override
    public String getErrorMessage() {
        String msg;
        int ec = getErrorCode();
        // Codes 100 to 110 are this reader's own; any other code is described by the superclass.
        switch (ec) {
            case 0:
                msg = "No error";
                break;
            case 100:
                msg = "Control element error";
                break;
            case 101:
                msg = "Start tag error";
                break;
            case 102:
                msg = "Attribute name error";
                break;
            case 103:
                msg = "Attribute data error";
                break;
            case 104:
                msg = "End tag error";
                break;
            case 105:
                msg = "Comment format error";
                break;
            case 106:
                msg = "Unknown reference found";
                break;
            case 107:
                msg = "Unexpected end of input data";
                break;
            case 108:
                msg = "Exception caught";
                break;
            case 109:
                msg = "File open error";
                break;
            case 110:
                msg = "Unexpected end of input data";
                break;
            default:
                msg = super.getErrorMessage();
                break;
        }
        return msg;
    }

    @Override
    public void setErrorCode(int ec) {
        super.setErrorCode(ec);
        if (ec != 0) {
            fireEvent(6);
        }
    }

    public int getAttrCount() {
        return attrCount;
    }

    public String getAttrNameAt(int idx) {
        return (idx >= 0 && idx < attrCount) ? attrNames[idx] : null;
    }

    /**
     * True for "true" in any letter case or for "1"; anything else, including a missing attribute,
     * gives false.
     */
    public boolean getBoolAt(int idx) {
        return idx >= 0 && idx < attrCount && (
                attrValues[idx].equalsIgnoreCase("true") || attrValues[idx].equals("1")
        );
    }

    public boolean getBoolAttr(String name) {
        return getBoolAt(indexOfAttr(name));
    }

    /**
     * Names the innermost open element. During event 4 it is still the closing one, because
     * popElement runs afterwards. Returns null before the root opens and after it closes.
     */
    public String getCurrentElement() {
        return depth > 0 ? elementNames[depth] : null;
    }

    /**
     * Finds the first attribute with exactly this name, matched case-sensitively. Returns -1 when
     * there is none or when the name is null or empty, and the value getters treat -1 as missing.
     */
    public int indexOfAttr(String name) {
        if (name != null && name.length() > 0) {
            for (int i = 0; i < attrCount; i++) {
                if (name.equals(attrNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The value is parsed as a long in base 16 and then narrowed to int, so "FFFFFFFF" gives -1
     * and longer values keep only their low 32 bits. Failures give 0.
     */
    public int getHexAt(int idx) {
        int value = 0;
        if (idx >= 0 && idx < attrCount) {
            try {
                value = (int) Long.parseLong(attrValues[idx], 16);
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public int getHexAttr(String name) {
        return getHexAt(indexOfAttr(name));
    }

    /**
     * Absent or unparsable values give 0, which cannot be told apart from a real 0.
     */
    public int getIntAt(int idx) {
        int value = 0;
        if (idx >= 0 && idx < attrCount) {
            try {
                value = Integer.parseInt(attrValues[idx], 10);
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * Callers implement this to receive events; returning false stops parsing.
     */
    public interface ElementHandler {
        boolean onEvent(XmlReader reader, int eventType);
    }
}
