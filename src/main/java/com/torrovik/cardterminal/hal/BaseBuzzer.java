package com.torrovik.cardterminal.hal;

/**
 * Terminal beeper: one tone for an error, another for success.
 */
public interface BaseBuzzer {
    void beepError();

    void beepSuccess();
}
