/*
 * Recovers the card reader after an error. It resets the chip interface and restarts the reader;
 * if a card is inside, it shows form 118 and beeps every 300 ms until the card is removed. Unless
 * the code is ERROR_REFRESH_READ_CARD or the sandwich was clicked, it then shows form 104, and it
 * ends with the reader disabled.
 */
package com.sdk.common.logics.common.payment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;

import app.error.ErrorCode;

public class CardReaderRecoveryMediator implements CardReaderMediator {

    public final TerminalFragmentLogic terminalFragmentLogic;

    public CardReaderRecoveryMediator(TerminalFragmentLogic terminalFragmentLogic) {
        this.terminalFragmentLogic = terminalFragmentLogic;
    }

    @Override
    public void handleCardReaderError(String errorCode) {
        try {
            AbstractTerminal terminal = AbstractTerminal.getInstance();
            BaseCardReader cardReader = terminal.getCardReader();
            BaseBuzzer buzzer = terminal.getBuzzer();
            cardReader.resetICC();
            cardReader.disable();
            cardReader.enable(false, true, false);

            if (cardReader.cardInside()) {
                terminalFragmentLogic.showForm(118);

                // Keep beeping until the card is removed
                do {
                    buzzer.beepSuccess();
                    try {
                        // An interrupt only prints the stack trace; the loop still runs until the
                        // card is out.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (cardReader.cardInside());
            }


            // equals is called on the constant, so a null errorCode counts as a different code.
            if (!ErrorCode.CommonError.ERROR_REFRESH_READ_CARD.code().equals(errorCode) && !terminalFragmentLogic.getSandwichWasClicked()) {
                terminalFragmentLogic.showForm(104);
            }

            cardReader.disable();
        } catch (CardReaderException e) {

        }
    }
}
