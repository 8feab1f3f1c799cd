/*
 * Supplies HidingArray filler values by passing each generate call's Random to
 * OnlinePinEntryHandlerAES.randomByte2 and returning its result.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import com.torrovik.cardterminal.hal.util.HidingArray;

import java.util.Random;

public final class AesOnlinePinNoiseP implements HidingArray.Noise {

    @Override
    public final Object generate(Random rnd) {
        return OnlinePinEntryHandlerAES.randomByte2(rnd);
    }

}
