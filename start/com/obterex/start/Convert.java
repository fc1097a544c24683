/*
 * Turns console words into a method's parameter types, as Unity's AndroidJavaClass marshals them.
 */
package com.obterex.start;

import android.app.Activity;
import android.content.Context;
import java.lang.reflect.Method;
import java.util.List;

final class Convert {

    /**
     * Builds the argument array by walking the parameters in order. An Activity or Context
     * parameter gets the activity and uses no word. Every other fixed parameter takes the next
     * word through value. A varargs tail gets all remaining words as one Object[] through loose.
     * Callers check fits first; with too few words, words.get throws IndexOutOfBoundsException.
     * Example: m(Context, String, int) with words ["\"hi\"", "5"] gives {activity, "hi", 5}.
     */
    static Object[] arguments(Method m, List<String> words, Activity activity) {
        Class<?>[] types = m.getParameterTypes();
        Object[] out = new Object[types.length];
        // Java puts the varargs parameter last, so only the parameters before it are filled one by
        // one.
        int fixed = m.isVarArgs() ? types.length - 1 : types.length;
        int w = 0;
        for (int i = 0; i < fixed; i++) {
            out[i] = isHost(types[i]) ? activity : value(types[i], words.get(w++));
        }
        if (m.isVarArgs()) {
            // This cannot go negative after fits: fits asks for at least one word per typed
            // parameter before the varargs one.
            Object[] rest = new Object[words.size() - w];
            for (int i = 0; i < rest.length; i++) {
                rest[i] = loose(words.get(w + i));
            }
            out[fixed] = rest;
        }
        return out;
    }

    /** Whether the method takes this many words: the host (activity or context) is handed in, not typed. */
    static boolean fits(Method m, int count) {
        int n = 0;
        for (Class<?> type : m.getParameterTypes()) {
            n += isHost(type) ? 0 : 1;
        }
        // With varargs, n also counts the array parameter, which may take no words, so count needs
        // only n - 1. Example: (Context, String, Object...) gives n = 2, so any count of 1 or more
        // fits, while (Context, String, int) needs exactly 2.
        return m.isVarArgs() ? count >= n - 1 : count == n;
    }

    /**
     * Only the exact classes Activity and Context count. A parameter typed as a subclass takes a
     * word and then fails in value.
     */
    private static boolean isHost(Class<?> type) {
        return type == Activity.class || type == Context.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String word) {
        if (type == String.class) {
            // Only the bare word null gives null; the quoted word "\"null\"" becomes the string
            // "null", because the check runs before unquoting.
            return "null".equals(word) ? null : unquoted(word);
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, word);
        } else if (type == Object.class) {
            return loose(word);
        }
        throw new IllegalArgumentException("can't pass " + word + " as " + type.getSimpleName());
    }

    static String unquoted(String word) {
        // One pair of surrounding quotes is stripped, and only when both ends have one. A lone
        // "\"" is returned as it is, and backslash escapes inside are left untouched.
        return word.length() >= 2 && word.startsWith("\"") && word.endsWith("\"") ? word.substring(1, word.length() - 1) : word;
    }

    /** An untyped argument: a whole number as Integer, true/false as Boolean, else the word. */
    private static Object loose(String word) {
        // A quoted word always stays a string, even one that looks like a number or a boolean:
        // "\"42\"" gives "42", not 42.
        if (word.startsWith("\"")) {
            return unquoted(word);
        }
        // At most nine digits with an optional minus always fits in an int, so Integer.valueOf
        // cannot overflow. A ten-digit number stays a String.
        if (word.matches("-?\\d{1,9}")) {
            return Integer.valueOf(word);
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        return word;
    }
}
