package com.tormerix.services;

public final class LengthCalculator {
    /**
     * The addend is added after the modulo: length 10, divisor 4, addend 1 gives 3. A
     * divisor of 0 throws.
     */
    public static int lengthModulo(String text, int divisor, int addend) {
        return text.length() % divisor + addend;
    }
}
