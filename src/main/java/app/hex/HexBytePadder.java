/*
 * Formats one byte as two lowercase hex digits for flagsToHex, which passes the shared INSTANCE to
 * joinToString.
 */
package app.hex;

import kotlin.jvm.functions.Function1;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class HexBytePadder extends Lambda implements Function1 {
    public static final HexBytePadder INSTANCE = new HexBytePadder(1);

    public HexBytePadder() {
        super(1);
    }

    @NotNull
    public final CharSequence formatPaddedHex(byte value) {
        CharsKt.checkRadix(16);
        // Masking to 0..255 avoids a minus sign for negative bytes, and padStart then turns 0x0A
        // into "0a".
        String hexText = Integer.toString(value & 0xff, 16);
        Intrinsics.checkNotNullExpressionValue(hexText, "toString(...)");
        return StringsKt.padStart(hexText, 2, '0');
    }

    @Override
    public Object invoke(Object object) {
        return this.formatPaddedHex(((Number) object).byteValue());
    }

    public HexBytePadder(int arity) {
        super(arity);
    }
}
