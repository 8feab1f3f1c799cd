package com.torrovik.cardterminal.hal;

/**
 * Implemented by terminals that can report the tamper state of their secure module.
 */
public interface TamperStatus {
    String getTamperMessage();
}
