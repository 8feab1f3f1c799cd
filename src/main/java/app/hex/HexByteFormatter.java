/*
 * Formats one byte as two lowercase hex digits; toHexString hands the shared INSTANCE to
 * joinToString as the per-byte transform.
 */
package app.hex;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter(1);

    public HexByteFormatter() {
        super(1);
    }

    @NotNull
    public final CharSequence formatHex(byte value) {
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
    }

    @Override
    public Object invoke(Object object) {
        // The argument arrives boxed, so it is unboxed as a Number before formatting.
        return this.formatHex(((Number) object).byteValue());
    }

    public HexByteFormatter(int arity) {
        super(arity);
    }
}
