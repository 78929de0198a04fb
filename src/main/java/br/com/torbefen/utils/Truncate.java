/*
 * Cuts text past the limit and appends an ellipsis: "abcdef", 3 gives "abc...".
 */
package br.com.torbefen.utils;

public class Truncate {
    public static String exec(String string, int limit) {
        return (string.length() > limit) ? string.substring(0, limit) + "..." : string;
    }
}
