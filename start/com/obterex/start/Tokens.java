/*
 * Splits a console line into words: plain words, "quoted strings" (kept with their quotes, so that they stay
 * strings), and JSON objects or arrays kept whole.
 */
package com.obterex.start;

import java.util.ArrayList;
import java.util.List;

final class Tokens {

    /**
     * Scans left to right. A bracket or quote starts a token only at the start of a word; inside a
     * plain word it is just a character, so a[1] stays one word. Example: call f "a b" {"x":[1,
     * 2]} gives call, f, "a b" and {"x":[1, 2]}.
     */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '{' || c == '[') {
                // A JSON value is kept whole, spaces and nesting included. Text right after the
                // closing bracket starts a new word: "{}x" gives {} and x. An unclosed bracket
                // takes the rest of the line.
                int end = closing(line, i);
                words.add(line.substring(i, end));
                i = end;
            } else if (c == '"') {
                // No escapes are handled here: the next quote always ends the string. An unclosed
                // quote takes the rest of the line, and i then passes the end, which stops the
                // loop.
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, Math.min(end + 1, line.length())));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /** The index after the bracket that closes the one at start (strings inside skipped). */
    private static int closing(String line, int start) {
        // One depth counts both kinds of bracket, so pairs are not matched by kind: "[}" counts as
        // closed. Inside a string, a backslash skips the next character, so \" does not end the
        // string. An unclosed bracket returns the line's length.
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return i + 1;
            }
        }
        return line.length();
    }
}
