package com.velrabex.statussaver.velrabex.directmessage.cleaner;

/**
 * Sticky EventBus marker that the cleaner screens remove in onStop.
 */
public class StickyEvent {
}
