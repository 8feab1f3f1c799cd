package com.torrovik.cardterminal.hal;

/**
 * The isolated (native) service of a terminal: whether it is up, and a way to release it.
 */
public interface BaseIsolatedService {
    boolean isAvailable();

    void reset();
}
