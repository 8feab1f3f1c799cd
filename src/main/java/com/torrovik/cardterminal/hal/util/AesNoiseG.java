/*
 * Filler source for HidingArray that delegates each value to HidingAES.generateNoiseG, passing the
 * Random through.
 */
package com.torrovik.cardterminal.hal.util;

import java.util.Random;

public final class AesNoiseG implements HidingArray.Noise
{
    @Override
    public Object generate(Random random)
    {
        return HidingAES.generateNoiseG(random);
    }
}
