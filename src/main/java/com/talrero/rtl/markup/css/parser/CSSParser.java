/*
 * Parses CSS text from a Reader one character at a time and reports its structure as events to the
 * ICSSHandler given to setHandler, which must be set before parse is called. parse runs a
 * three-state machine: general text, an at-rule name after '@', and a property name inside a
 * ruleset. Characters build up in one token buffer, which is reported and cleared at ';', '{',
 * '}', ':' or at whitespace after an at-rule name. Open at-rules, rulesets and declarations sit on
 * a fixed-size stack, so closing characters and the end of input can report the matching end
 * events. read supplies every character and tracks the line and column that are stamped on a
 * CSSException leaving parse.
 */
package com.talrero.rtl.markup.css.parser;

import com.talrero.rtl.markup.css.CSSException;
import com.talrero.rtl.markup.css.ICSSHandler;
import com.talrero.rtl.markup.css.ICSSParser;

import java.io.IOException;
import java.io.Reader;

/**
 * A simple CSS Stylesheet parser
 *
 */
public class CSSParser implements ICSSParser {
    
    /**
     * States of the parse loop: STATE_ANY collects selectors, values and at-rule parameters,
     * STATE_ATRULE_NAME collects the name after '@', and STATE_RULESET_PROPERTY collects a
     * property name up to ':'.
     */
    protected static final int STATE_ANY               =  0;
    protected static final int STATE_ATRULE_NAME       = 10;
    protected static final int STATE_RULESET_PROPERTY  = 20;

    /**
     * Kinds of entries on the nesting stack in parse. The kind decides which end event, endAtRule,
     * endRuleset or endDeclaration, a closing character or the end of input reports for that
     * entry.
     */
    protected static final int NESTED_ATRULE           =  1;
    protected static final int NESTED_RULESET          =  2;
    protected static final int NESTED_DECLARATION      =  3;

    /**
     * Position state that read updates and parse resets at its start. m_cr records that the last
     * character was a CR, so the LF of a CRLF pair does not count a second line. One instance
     * holds the position of only one parse at a time.
     */
    protected boolean m_cr = false;
    protected int m_line = 0;
    protected int m_column = 0;

    /**
     * Receiver of all events. parse calls it without a null check, so with no handler set the
     * first call throws, and parse reports that failure as a CSSException.
     */
    protected ICSSHandler m_handler = null;
    
    /**
     * Gets the ICSSHandler object that will receive stylesheet notifications from this ICSSParser.
     * 
     */
    public ICSSHandler getHandler() {
        return m_handler;
    }

    /**
     * Sets the ICSSHandler object that will receive stylesheet notifications from this ICSSParser.
     * <p>When parsing stylesheet data from a stream, the ICSSParser will
     * report items found in the stylesheet data using the parameter ICSSHandler object.
     */
    public void setHandler(ICSSHandler handler) {
        m_handler = handler;
    }

    /**
     * Parse the stylesheet data found in a Reader source, using the current ICSSHandler.
     */
    public void parse(Reader input, String uri, String charset) throws CSSException, IOException {
        int ch;
        int state = STATE_ANY;

        // When true, ch already holds the next unprocessed character because a case read ahead
        // past the current one. The bottom of the loop then skips its own read, so that character
        // is not lost.
        boolean readNext = false;
        // set while the parameters of an at-rule opened by whitespace are read, until ';', '{' or '}'
        boolean atRuleParams = false;
        
        /* State Information */
        
        m_cr = false;
        // Lines count from 1 and columns from 0, so the first character read gets column 1.
        m_line = 1;
        m_column = 0;
        
        try {
            // startStylesheet is inside the try so that a handler failure here is also stamped
            // with the position.
            m_handler.startStylesheet(uri, charset);
            
            // mixed types of nesting, limits document structure depth
            int nestedTop = -1;
            // nestedTop of -1 means the stack is empty. The arrays hold 64 entries, so a 65th open
            // level makes the array store throw, and the generic catch below turns that into a
            // CSSException.
            int nestedType[] = new int[64];
            String nestedToken[] = new String[64];
            
            // One shared buffer for whatever text the current state collects. Its contents are
            // trimmed and reported when a delimiter arrives, then cleared.
            StringBuffer token = new StringBuffer(256);
    
            ch = read(input);
            // Runs until read returns -1. Each case either consumes ch and lets the bottom of the
            // loop read the next one, or reads ahead and sets readNext.
            while (ch != -1) {
                switch (state) {
                    // Collecting the at-rule name that followed '@'. The character that ends the
                    // name decides whether the at-rule ends at once, opens a block, or takes
                    // parameters.
                    case STATE_ATRULE_NAME:
                        readNext = false;
        
                        switch (ch) {
                            /* comment (reported to handler) or '/' (copy to token) */
                            case '/':
                                ch = read(input);
                                if (ch == '*') {
                                    readComment(input);
                                } else {
                                    token.append('/');
                                    readNext = true;
                                }
                                break;
                            
                            /* atrule statement terminator */
                            case ';':       
                                // A name ended directly by ';', as in "@foo;", has no parameters
                                // or block. startAtRule and endAtRule are reported back to back
                                // and nothing is pushed.
                                state = STATE_ANY;
                                String name = token.toString();
                                m_handler.startAtRule(name);
                                // action for statement terminator
                                m_handler.endAtRule(name);
                                token.setLength(0);
                                // check for nesting in ruleset, returning to property name outside
                                if (nestedTop >= 0 && nestedType[nestedTop] == NESTED_RULESET) {
                                    state = STATE_RULESET_PROPERTY;
                                }
                                break;
            
            
                            /* atrule statement container open */
                            case '{':       
                                // "@name{" pushes the at-rule so that the matching '}' in
                                // STATE_ANY can report endAtRule. The block contents are read in
                                // STATE_ANY.
                                state = STATE_ANY;
                                name = token.toString();
                                // push nesting level, returning to state any
                                nestedTop++;
                                nestedType[nestedTop] = NESTED_ATRULE;
                                nestedToken[nestedTop] = name;
                                m_handler.startAtRule(name);
                                token.setLength(0);
                                break;

                            /* whitespace ends the atrule name */
                            case '\t':
                            case '\n':
                            case '\f':
                            case '\r':
                            case ' ':
                                // Whitespace after the name, as in "@import url(x);", pushes the
                                // at-rule and sets atRuleParams. The text that follows, up to ';'
                                // or '{', is then reported as the at-rule's value rather than
                                // becoming a selector.
                                state = STATE_ANY;
                                atRuleParams = true;
                                name = token.toString();
                                // push nesting level
                                nestedTop++;
                                nestedType[nestedTop] = NESTED_ATRULE;
                                nestedToken[nestedTop] = name;
                                m_handler.startAtRule(name);
                                token.setLength(0);
                                break;
        
                            /* ruleset container close, in case of callback returning to ruleset */
                            case '}':
                                // The name collected so far is reported as a complete at-rule. The
                                // enclosing entries are then closed as '}' does in STATE_ANY: an
                                // open declaration first, then one at-rule or ruleset.
                                state = STATE_ANY;
                                name = token.toString();
                                m_handler.startAtRule(name);
                                // action for statement terminator
                                m_handler.endAtRule(name);
                                token.setLength(0);
                                if (nestedTop >= 0) {
                                    // close declaration
                                    if (nestedType[nestedTop] == NESTED_DECLARATION) {
                                        m_handler.endDeclaration(nestedToken[nestedTop--]);
                                    }                                        
                                    // pop up nesting level, returning to state any
                                    if (nestedTop >= 0) {
                                        if (nestedType[nestedTop] == NESTED_ATRULE) {
                                            m_handler.endAtRule(nestedToken[nestedTop--]);
                                        }
                                        else if (nestedType[nestedTop] == NESTED_RULESET) {
                                            m_handler.endRuleset(nestedToken[nestedTop--]);                                            
                                        }
                                    }
                                }
                                // check for nesting in ruleset, returning to property name outside
                                if (nestedTop >= 0 && nestedType[nestedTop] == NESTED_RULESET) {
                                    state = STATE_RULESET_PROPERTY;
                                }
                                break;
        
                            /* escaped character (copy to token) */
                            case '\\':      
                                // appendEscapedChar copies the whole escape and returns the
                                // character after it, which the next iteration processes.
                                ch = appendEscapedChar(input, token);
                                readNext = true;
                                break;

                            /* ordinary character (copy to token) */
                            default:
                                token.append((char) ch);
                        }
                        break;
        
                    // Inside a ruleset, between declarations: the text up to ':' is the property
                    // name.
                    case STATE_RULESET_PROPERTY:
                        readNext = false;
        
                        switch (ch) {
                            /* comment (reported to handler) or '/' (copy to token) */
                            case '/':
                                ch = read(input);
                                if (ch == '*') {
                                    readComment(input);
                                } else {
                                    token.append('/');
                                    readNext = true;
                                }
                                break;
        
                            /* property name separator, starts a declaration */
                            case ':':
                                state = STATE_ANY;
                                // The name is trimmed in place, so " color " before ':' gives
                                // startDeclaration("color"). The declaration is pushed, and
                                // STATE_ANY then collects its value.
                                String property = trimWhitespace(token).toString();
                                // push nesting, action for property start, state to any
                                nestedTop++;
                                nestedType[nestedTop] = NESTED_DECLARATION;
                                nestedToken[nestedTop] = property;
                                m_handler.startDeclaration(property);
                                token.setLength(0);
                                break;
                                
                            /* ruleset container close */
                            case '}':
                                // Here '}' means the ruleset ended after a ';' with no further
                                // declaration. Any text collected since that ';' is discarded, not
                                // reported.
                                state = STATE_ANY;
                                token.setLength(0);
                                // pop up nesting, action for ruleset end
                                if (nestedTop >= 0 && nestedType[nestedTop] == NESTED_RULESET) {
                                    m_handler.endRuleset(nestedToken[nestedTop--]);                                            
                                }
                                break;

                            /* escaped character (copy to property buffer) */
                            case '\\':      
                                ch = appendEscapedChar(input, token);
                                readNext = true;
                                break;

                            /* ordinary character (copy to property buffer) */
                            default:
                                token.append((char)ch);
                                break;
                        }
                        break;
                    
                    /* Initial state  */
                    case STATE_ANY:
                        // General text: selectors, declaration values and at-rule parameters build
                        // up here until ';', '{' or '}'.
                        readNext = false;
        
                        switch (ch) {
                            /* comment (reported to handler) or '/' (copy to token) */
                            case '/':
                                ch = read(input);
                                if (ch == '*') {
                                    readComment(input);
                                } else {
                                    token.append('/');
                                    readNext = true;
                                }
                                break;
        
                            /* skip '<!--', otherwise copy to token */
                            case '<':
                                // Only the full sequence "<!--" is dropped without reaching the
                                // token. After it, the loop reads the next character normally.
                                ch = read(input);
                                if (ch == '!') {
                                    ch = read(input);
                                    if (ch == '-') {
                                        ch = read(input);
                                        if (ch == '-') {
                                            break;
                                        }
                                        else {
                                            token.append('-');
                                            readNext = true;
                                        }
                                    } else {
                                        token.append('!');
                                        readNext = true;
                                    }
                                } else {
                                    token.append('<');
                                    readNext = true;
                                }
                                break;
                            /* skip '-->', otherwise copy to token */
                            case '-':
                                // For "-1px" the '-' is appended and the peeked '1' is processed
                                // by the next iteration, so values with hyphens pass through
                                // unchanged.
                                ch = read(input);
                                if (ch == '-') {
                                    ch = read(input);
                                    if (ch == '>') {
                                        // "-->" is dropped; a lone '-' or "--" is copied as is,
                                        // followed by the next character.
                                        break;
                                    }
                                    else {
                                        token.append("--");
                                        readNext = true;
                                    }
                                }
                                else {
                                    token.append('-');
                                    readNext = true;
                                }
                                break;
        
                            /* atrule statement name start (resets token) */
                            case '@':       
                                // '@' discards any text collected so far and starts a name that
                                // excludes the '@' itself.
                                state = STATE_ATRULE_NAME;
                                token.setLength(0);
                                break;
                            /* statement or declaration terminator */
                            case ';':       
                                // Ends parameter collection and reports the trimmed pending text,
                                // so "color: red ;" gives value("red"). It then pops one entry:
                                // endAtRule for an at-rule with parameters, or endDeclaration for
                                // a declaration.
                                atRuleParams = false;
                                // trim whitespace
                                trimWhitespace(token);
                                // report the pending value, if any
                                if (token.length() > 0) {
                                    // action if previous value terminated by ';'
                                    m_handler.value(token.toString());
                                    token.setLength(0);
                                }
                                // declaration or atrule
                                if (nestedTop >= 0) {
                                    if (nestedType[nestedTop] == NESTED_ATRULE) {
                                        // action for statement terminator
                                        m_handler.endAtRule(nestedToken[nestedTop--]);
                                    }
                                    else {
                                        if (nestedType[nestedTop] == NESTED_DECLARATION) {
                                            // action for declaration  terminator
                                            m_handler.endDeclaration(nestedToken[nestedTop--]);
                                        }
                                    }
                                }
                                // Back inside a ruleset, the next text is a property name again.
                                if (nestedTop >= 0 && nestedType[nestedTop] == NESTED_RULESET) {
                                    state = STATE_RULESET_PROPERTY;
                                }
                                break;
        
                            /* ruleset statement name end (resets token) */
                            case '{':       
                                // Trimming first makes a token that holds only whitespace count as
                                // empty.
                                trimWhitespace(token);
                                // The parameters of an at-rule (such as "screen" in "@media screen {")
                                // are its value; the block holds rulesets.
                                if (atRuleParams) {
                                    atRuleParams = false;
                                    if (token.length() > 0) {
                                        m_handler.value(token.toString());
                                        token.setLength(0);
                                    }
                                }
                                else if (token.length() > 0) {
                                    // Otherwise the trimmed text is a selector: "a, b {" gives
                                    // startRuleset("a, b") and switches to reading property names.
                                    // A '{' with an empty selector and no pending parameters
                                    // pushes nothing and reports nothing.
                                    state = STATE_RULESET_PROPERTY;
                                    String selector = token.toString();
                                    nestedTop++;
                                    nestedType[nestedTop] = NESTED_RULESET;
                                    nestedToken[nestedTop] = selector;
                                    m_handler.startRuleset(selector);
                                    token.setLength(0);
                                }
                                break;
        
                            /* ruleset or atrule container close */
                            case '}':       
                                // The pending text is reported before anything is closed, so a
                                // last declaration without ';', as in "a{x:y}", still gets
                                // value("y").
                                atRuleParams = false;
                                trimWhitespace(token);
                                // report the pending value, if any
                                if (token.length() > 0) {
                                    // action if previous value terminated by '}'
                                    m_handler.value(token.toString());
                                    token.setLength(0);
                                }
                                // At most two entries are popped: an open declaration, then the
                                // block that holds it, either an at-rule or a ruleset. For
                                // "a{x:y}" this reports endDeclaration("x") and then
                                // endRuleset("a").
                                if (nestedTop >= 0) {
                                    // close declaration
                                    if (nestedType[nestedTop] == NESTED_DECLARATION) {
                                        m_handler.endDeclaration(nestedToken[nestedTop--]);
                                    }                                        
                                    // pop up nesting level, returning to state any
                                    if (nestedTop >= 0) {
                                        if (nestedType[nestedTop] == NESTED_ATRULE) {
                                            m_handler.endAtRule(nestedToken[nestedTop--]);
                                        }
                                        else if (nestedType[nestedTop] == NESTED_RULESET) {
                                            m_handler.endRuleset(nestedToken[nestedTop--]);                                            
                                        }
                                    }
                                }
                                // check for nesting in ruleset, returning to property name outside
                                if (nestedTop >= 0 && nestedType[nestedTop] == NESTED_RULESET) {
                                    // When the closed block sat inside a ruleset, reading resumes
                                    // with property names.
                                    state = STATE_RULESET_PROPERTY;
                                }
                                break;
        
                            /* escaped character (copy to token) */
                            case '\\':      
                                ch = appendEscapedChar(input, token);
                                readNext = true;
                                break;
                                
                            /* ordinary character (copy to token) */
                            default:
                                token.append((char) ch);
                                break;
                        }
                        break;
                }
                
                if (!readNext) {
                    ch = read(input);
                } else {
                    readNext = false;
                }
            }
            
            // end any outstanding elements in nesting
            for (int i = nestedTop; i >= 0; --i) {
                // Entries still open at the end of input are closed from the innermost outward.
                // "a{x:y" therefore still reports endDeclaration("x") and endRuleset("a") before
                // endStylesheet.
                switch (nestedType[i]) {
                    case NESTED_ATRULE:
                        // action for statement terminator
                        m_handler.endAtRule(nestedToken[i]);
                        break;
                    case NESTED_RULESET:
                        m_handler.endRuleset(nestedToken[i]);
                        break;
                    case NESTED_DECLARATION:
                        // action for declaration  terminator
                        m_handler.endDeclaration(nestedToken[i]);
                        break;
                }
            }
            m_handler.endStylesheet(uri, charset);
        }
        catch (CSSException csse) {
            // An exception that already carries a URI keeps its own location. Otherwise the
            // current position and this stylesheet's uri and charset are stamped on it. getMessage
            // appends the location only when the URI is non-null, so parsing with a null uri
            // leaves the message plain.
            if (csse.getUri() == null) {
                csse.setLine(m_line);
                csse.setColumn(m_column);
                csse.setUri(uri);
                csse.setCharset(charset);
            }
            throw csse;
        }
        catch (Exception e) {
            // Every other exception is wrapped in a CSSException with the position. This includes
            // an IOException from the reader and runtime failures in handlers, so read errors
            // leave parse as CSSException.
            CSSException csse = new CSSException(e);
            csse.setLine(m_line);
            csse.setColumn(m_column);
            csse.setUri(uri);
            csse.setCharset(charset);
            throw csse;
        }
    }
     
    /**
     * Matches the five CSS whitespace characters: space, tab, LF, CR and form feed.
     */
    protected final boolean isWhitespace(int ch) {
        return ch == 0x20 || ch == 0x09 || ch == 0x0A || ch == 0x0D || ch == 0x0C;
    }
     
    /**
     * Converts a hexadecimal digit character to its numeric value.
     */
    protected final int hexCharToInt(int ch) {
        // Letters map to their low four bits plus 9, and digits map by subtracting '0'. So 'b'
        // (0x62) gives 2 + 9 = 11, 'B' (0x42) also gives 11, and '7' gives 7. Expects a character
        // already checked to be a hex digit.
        if (ch > 0x39) {
            return (ch & 0xF) + 9;
        } else {
            return ch - 0x30;
        }
    }

    /**
     * Trims in place and returns the same buffer, so callers can chain toString. Trailing
     * whitespace is cut first, and the leading scan stops at the new end, so a buffer holding only
     * whitespace becomes empty; "  a b" followed by a newline becomes "a b".
     */
    protected StringBuffer trimWhitespace(StringBuffer buf) {
        int end = buf.length();
        for( ; end > 0 && isWhitespace(buf.charAt(end - 1)); --end);
        if (end < buf.length()) {
            buf.setLength(end);
        }
        int start = 0;
        for( ; start < end && isWhitespace(buf.charAt(start)); ++start);
        if (start > 0) {
            buf.delete(0, start);
        }
        return buf;
    }

    /**
     * Copies an escape sequence, backslash included, to the token and
     * returns the first character following it.
     */
    protected int appendEscapedChar(Reader input, StringBuffer token) throws IOException {
        // The backslash is kept, so the token holds the escape as written and handlers receive
        // undecoded text.
        token.append('\\');
        int ch = read(input);
        // A backslash before a line break: a CRLF pair or a lone CR is copied and consumed as one
        // escape.
        if (ch == 0x0D) {
            ch = read(input);
            if (ch == 0x0A) {
                token.append("\r\n");
                ch = read(input);
            } else {
                token.append('\r');
            }
        }
        else if (ch <= 0x66 && ch >= 0x30 && (ch <= 0x39 || ch >= 0x41) && (ch <= 0x46 || ch >= 0x61)) {
            // Hex escape; the condition accepts 0-9, A-F and a-f. Digits are copied until a
            // non-digit arrives. One space right after them belongs to the escape and is copied
            // too, so a backslash followed by "26 B" puts the backslash and "26 " in the token and
            // returns 'B'.
            token.append((char)ch);
            ch = read(input);
            while(ch != -1) {
                if (ch == 0x20) {
                    token.append((char)ch);
                    ch = read(input);
                    break;
                }
                else if (ch <= 0x66 && ch >= 0x30 && (ch <= 0x39 || ch >= 0x41) && (ch <= 0x46 || ch >= 0x61)) {
                    token.append((char)ch);                
                    ch = read(input);
                    continue;
                }
                break;
            }
        }
        else {
            // Any other character stands for itself and is copied as is.
            token.append((char) ch);
            ch = read(input);
        }
        // The returned character has not been processed yet, so callers set readNext and the main
        // loop handles it next.
        return ch;
    }

    /**
     * Unused variant of appendEscapedChar that does not copy the backslash and
     * reads hexadecimal escapes as a numeric value.
     */
    protected int ___appendEscapedChar(Reader input, StringBuffer token) throws IOException {
        int ch = read(input);
        if (ch == 0x0D) {
            ch = read(input);
            if (ch == 0x0A) {
                token.append("\r\n");
                ch = read(input);
            } else {
                token.append('\r');
            }
        } else if (ch <= 0x66 && ch >= 0x30 && (ch <= 0x39 || ch >= 0x41) && (ch <= 0x46 || ch >= 0x61)) {
            int value = hexCharToInt(ch);
            for(ch = read(input); ch != -1; ch = read(input)) {
                if (ch == 0x20) {
                    ch = read(input);
                    break;
                } else if (ch <= 0x66 && ch >= 0x30 && (ch <= 0x39 || ch >= 0x41) && (ch <= 0x46 || ch >= 0x61)) {
                    value = (value << 4) + hexCharToInt(ch);
                } else {
                    break;
                }
            }
            if ((ch & 0xFFFF0000) != 0) {
                token.append((char)((ch & 0xFFFF0000) >>> 16));
            }
            token.append((char)(ch & 0x0000FFFF));
        } else {
            token.append((char) ch);
            ch = read(input);
        }
        return ch;
    }

    /**
     * Reads a comment body up to the closing "*&#47;" and reports it to the handler.
     */
    protected void readComment(Reader input) throws CSSException, IOException {
        int ch = read(input);
        StringBuffer comment = new StringBuffer(256); 
        for( ; ch != -1; ch = read(input)) {
            if (ch == '*') {
                ch = read(input);
                for( ; ch == '*'; ch = read(input)) comment.append('*');
                if (ch == '/') {
                    break;
                } else {
                    comment.append('*');
                }
            }
            comment.append((char)ch);
        }
        // The comment is reported at once, before any pending token, so comment events can arrive
        // between the pieces of a selector or value.
        m_handler.comment(comment.toString());
    }
        
    protected int read(Reader input) throws IOException {
        // Every character, including the -1 at the end of input, advances the column before the
        // line checks.
        int ch = input.read();
        
        // Compute column number
        ++m_column;
        
        // Compute line number
        if (ch == 0x0D) {
            m_cr = true;
            ++m_line;
            m_column = 0;
        } else if (ch == 0x0A) {
            if (m_cr) {
                m_cr = false;
            }
            else {
                ++m_line;
                m_column = 0;
            }
        } else {
            m_cr = false;
        }
        
        return ch;
    }
}
