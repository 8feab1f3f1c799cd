/*
 * Formats one byte as two lowercase hex digits for stringToHex through the shared INSTANCE; its
 * output matches that of HexBytePadder and HexZeroPadder.
 */
package app.hex;

import kotlin.jvm.functions.Function1;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class HexDigitPadder extends Lambda implements Function1 {
    public static final HexDigitPadder INSTANCE = new HexDigitPadder(1);

    public HexDigitPadder() {
        super(1);
    }

    @NotNull
    public final CharSequence formatPaddedHex(byte value) {
        CharsKt.checkRadix(16);
        // The mask keeps negative bytes positive, so -1 becomes 255 and "ff"; padStart adds the
        // leading zero for values below 16.
        String hexText = Integer.toString(value & 0xff, 16);
        Intrinsics.checkNotNullExpressionValue(hexText, "toString(...)");
        return StringsKt.padStart(hexText, 2, '0');
    }

    @Override
    public Object invoke(Object object) {
        return this.formatPaddedHex(((Number) object).byteValue());
    }

    public HexDigitPadder(int arity) {
        super(arity);
    }
}
