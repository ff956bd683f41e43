/*
 * Reads the whole input into text, then walks it one character at a time, tracking quotes,
 * comments and the start of the current statement, so that a ';' or '/' inside a literal or
 * comment never ends a statement. Each finished statement goes to check, which skips filtered
 * objects, classifies the statement with typeOf, strips clauses with AssessUtil.removeToken and
 * hands it to NativeSQLParser by type range. Refusals become ParseError entries in the static
 * errList, so setInput must run before parse, and parse's count covers every scanner that shares
 * the list.
 */
package com.renmeno.tibero.tup.assessor.parser;

import com.renmeno.tibero.tup.assessor.AssessObject;
import com.renmeno.tibero.tup.assessor.AssessUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits SQL text into statements, ended by ';' or, after a PL/SQL block, by '/' alone on a line,
 * and checks each with NativeSQLParser. Refused statements are recorded in errList, which setInput
 * empties.
 */
public class OracleScanner extends AbstractScanner {
    /**
     * Static, so every scanner writes into the one list and any instance's setInput empties it.
     */
    public static List<ParseError> errList = new ArrayList<ParseError>();

    /**
     * Padded with spaces so that contains(" " + word + " ") matches whole words only; " ORDER " is
     * not found even though OR is listed.
     */
    private static final String MODIFIERS = " CREATE ALTER DROP TRUNCATE OR REPLACE EDITIONABLE NONEDITIONABLE"
            + " UNIQUE BITMAP GLOBAL TEMPORARY PUBLIC FORCE NOFORCE BIGFILE SMALLFILE UNDO ";

    private Reader in;
    private String text;

    public void setInput(Reader in, String file){
        this.in = in;
        this.file = file;
        errList.clear();
    }

    /**
     * Returns the number of statements refused.
     */
    public int parse() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        // Collects all of the input; the loop stops when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        text = sb.toString();

        int len = text.length();
        // -1 between statements, otherwise the index of the current statement's first character.
        int begin = -1;
        // The quote character of the open literal, or 0 outside a literal.
        char quote = 0;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                // a doubled quote closes and reopens
                if (c == quote) {
                    quote = 0;
                }
            } else if (text.startsWith("--", i)) {
                // A line comment: i moves to its newline, which the loop's i++ then passes; an
                // unterminated comment ends the scan.
                int e = text.indexOf('\n', i);
                i = e < 0 ? len : e;
            } else if (text.startsWith("/*", i)) {
                int e = text.indexOf("*/", i + 2);
                i = e < 0 ? len : e + 1;
            } else if (c == '/' && aloneOnLine(i)) {
                if (begin >= 0) {
                    check(begin, i);
                }
                begin = -1;
            } else if (begin < 0 && Character.isWhitespace(c)) {
                continue;
            } else {
                if (begin < 0) {
                    begin = i;
                }
                if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == ';') {
                    // The text before ';'. Blocks carry their own ';' inside, so for them begin
                    // stays and scanning goes on to the '/' line; the test's CREATE OR REPLACE
                    // PROCEDURE passes two semicolons before it is checked.
                    String stmt = text.substring(begin, i);
                    if (!isBlock(stmt, typeOf(stmt))) {
                        check(begin, i);
                        begin = -1;
                    }
                }
            }
        }
        // A statement with no terminator at the end of the input is still checked.
        if (begin >= 0) {
            check(begin, len);
        }
        return errList.size();
    }

    public void close() throws IOException {
        in.close();
    }

    private boolean aloneOnLine(int i) {
        // The line holding i runs from after the previous '\n' (or from the text start, since
        // lastIndexOf gives -1) to the next '\n' or the end.
        int e = text.indexOf('\n', i);
        return text.substring(text.lastIndexOf('\n', i) + 1, e < 0 ? text.length() : e).trim().equals("/");
    }

    private void check(int begin, int end) {
        // Statements that filterObject accepts are dropped unparsed, which is why the test's
        // broken CREATE TABLE AQ$_Q adds no error.
        String stmt = text.substring(begin, end).trim();
        if (stmt.isEmpty() || AssessUtil.filterObject(stmt)) {
            return;
        }

        int type = typeOf(stmt);
        // Only the stripped query is parsed; the error position below still refers to stmt within
        // text.
        String query = AssessUtil.removeToken(type, stmt);
        int result;
        // Blocks and the PSM range go to parsePSM, types below DDL to parseDDL and types below
        // QUERY to parseDML; any other type returns unchecked.
        if (isBlock(stmt, type) || (type >= AssessObject.getFirstType(AssessObject.PSM) && type < AssessObject.PSM)) {
            result = NativeSQLParser.parsePSM(query, null);
        } else if (type < AssessObject.DDL) {
            result = NativeSQLParser.parseDDL(query, null);
        } else if (type < AssessObject.QUERY) {
            result = NativeSQLParser.parseDML(query, null);
        } else {
            return;
        }
        // A negative result is a refusal. Line is the number of newlines before begin plus one,
        // column is begin minus the previous newline, the end offset is inclusive and the token is
        // the last word. In the test, "  SELECT A FROM T WHERE A IN (1, 2" follows twelve newlines
        // and two spaces, giving 13:3, and it ends at its last word "2".
        if (result < 0) {
            String[] tokens = stmt.split("\\s+");
            errInfo = new ParseError();
            errInfo.set(text.substring(0, begin).split("\n", -1).length, begin - text.lastIndexOf('\n', begin - 1),
                    begin, begin + stmt.length() - 1, tokens[tokens.length - 1]);
            errList.add(errInfo);
        }
    }

    /**
     * Leading keywords to a type code: DECLARE or BEGIN opens an anonymous block; otherwise the
     * longest known name (of up to three words) after CREATE/ALTER/DROP and their modifiers.
     */
    static int typeOf(String stmt) {
        // At most eight pieces, split on whitespace or '(' so that "T(A" gives T; the eighth piece
        // keeps the rest of the text.
        String[] w = stmt.trim().toUpperCase().split("[\\s(]+", 8);
        if (w[0].equals("DECLARE") || w[0].equals("BEGIN")) {
            return AssessObject.ANON_BLK;
        }
        // A known two-word name at the very start is tried before any modifiers are skipped.
        if (w.length > 1 && AssessObject.getType(w[0] + " " + w[1]) != AssessObject.MAX) {
            return AssessObject.getType(w[0] + " " + w[1]);
        }
        int k = 0;
        // Skips CREATE, OR, REPLACE and the like but always leaves one word: "CREATE OR REPLACE
        // EDITIONABLE VIEW V AS" stops at VIEW.
        while (k < w.length - 1 && MODIFIERS.contains(" " + w[k] + " ")) {
            k++;
        }
        // Longest name first, up to three words: "VIEW V AS", then "VIEW V", then "VIEW".
        for (int n = Math.min(3, w.length - k); n > 0; n--) {
            int type = AssessObject.getType(String.join(" ", Arrays.copyOfRange(w, k, k + n)));
            if (type != AssessObject.MAX) {
                return type;
            }
        }
        return AssessObject.MAX;
    }

    /**
     * Anonymous blocks and CREATE of stored code hold their own ';' and end at a '/' line.
     */
    private static boolean isBlock(String stmt, int type) {
        // Only CREATE of types TRIGGER through TYPE_BODY counts; ALTER or DROP of them still ends
        // at ';'.
        return type == AssessObject.ANON_BLK || (type >= AssessObject.TRIGGER && type <= AssessObject.TYPE_BODY
                && stmt.trim().toUpperCase().startsWith("CREATE"));
    }
}
