package app.hex;

import kotlin.jvm.functions.Function1;

import mt.d_2;
import mt.h0_2;

import xs.l0_2;
import xs.n0_2;

import z40.l_2;

public final class HexZeroPadder extends n0_2 implements Function1 {
    public static final HexZeroPadder INSTANCE = new HexZeroPadder(1);

    public HexZeroPadder() {
        super(1);
    }

    @l_2
    public final CharSequence formatPaddedHex(byte value) {
        d_2.a(16);
        // The 0xff mask reads the byte as unsigned, so -1 becomes "ff" instead of "-1".
        String hexText = Integer.toString(value & 0xff, 16);
        l0_2.o(hexText, "toString(...)");
        return h0_2.R3(hexText, 2, '0');
    }

    @Override
    public Object invoke(Object object) {
        return this.formatPaddedHex(((Number) object).byteValue());
    }

    public HexZeroPadder(int arity) {
        super(arity);
    }
}
