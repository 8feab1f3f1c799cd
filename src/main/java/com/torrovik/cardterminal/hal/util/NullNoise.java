/*
 * Filler source for HidingArray that leaves every slot null; Builder's default.
 */
package com.torrovik.cardterminal.hal.util;

import java.util.Random;

public final class NullNoise implements HidingArray.Noise
{
    @Override
    public Object generate(Random random)
    {
        return null;
    }
}
