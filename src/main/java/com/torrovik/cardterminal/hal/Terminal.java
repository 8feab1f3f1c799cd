package com.torrovik.cardterminal.hal;

/**
 * Name under which terminal implementations tag their log entries.
 */
public final class Terminal {
    private Terminal() {
    }
}
