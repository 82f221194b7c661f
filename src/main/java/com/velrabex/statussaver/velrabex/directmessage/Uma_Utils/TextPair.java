/*
 * Mutable holder for two strings with public fields and plain getters; both start null.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

public class TextPair {
    public String first;
    public String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
