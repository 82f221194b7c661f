package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

public final class AdRemovalFlag {
    // Only unboxes the value; nothing is stored.
    public static void setAdRemoved(Boolean adRemoved) {
        adRemoved.booleanValue();
    }
}
