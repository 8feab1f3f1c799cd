/*
 * Formats one byte as two lowercase hex digits for bytesToHexPadded, which passes the shared
 * INSTANCE to joinToString.
 */
package app.hex;

import kotlin.jvm.functions.Function1;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class HexZeroPadder extends Lambda implements Function1 {
    public static final HexZeroPadder INSTANCE = new HexZeroPadder(1);

    public HexZeroPadder() {
        super(1);
    }

    @NotNull
    public final CharSequence formatPaddedHex(byte value) {
        CharsKt.checkRadix(16);
        // Masking to 0..255 turns -128 into "80" rather than a signed value, and padStart makes 5
        // into "05".
        String hexText = Integer.toString(value & 0xff, 16);
        Intrinsics.checkNotNullExpressionValue(hexText, "toString(...)");
        return StringsKt.padStart(hexText, 2, '0');
    }

    @Override
    public Object invoke(Object object) {
        return this.formatPaddedHex(((Number) object).byteValue());
    }

    public HexZeroPadder(int arity) {
        super(arity);
    }
}
