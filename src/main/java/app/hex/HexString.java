/*
 * Wraps a possibly null hex string and reads fields from it by character range, each range
 * inclusive at both ends. Each reader takes the substring and decodes it as an integer, bytes,
 * ASCII text or an enum constant found by its code. A null string gives 0, an empty array, an
 * empty string or a fallback constant. A range outside the string makes substring throw.
 */
package app.hex;

import kotlin.collections.CollectionsKt;

import java.util.List;

import device.mdc.MdcType;
import device.mdc.MmCommand;

import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.terminal2.CardScheme;
import app.terminal2.PilotOperation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nHexString.kt\nKotlin\n*S Kotlin\n*F\n+ 1 HexString.kt\ncom/sdk/common/cashbox/ariapilot/util/HexString\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,71:1\n1#2:72\n1282#3,2:73\n1282#3,2:75\n1282#3,2:77\n1282#3,2:79\n*S KotlinDebug\n*F\n+ 1 HexString.kt\ncom/sdk/common/cashbox/ariapilot/util/HexString\n*L\n35#1:73,2\n48#1:75,2\n54#1:77,2\n60#1:79,2\n*E\n")
public final class HexString {
    @Nullable
    public final String hex;

    public HexString(@Nullable String hex) {
        this.hex = hex;
    }

    @Nullable
    public final String getHex() {
        return this.hex;
    }

    /**
     * Reads the range as hex and reports whether it is non-zero; a null string returns true.
     */
    public final boolean hasNonZeroValue(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part;
        if (value != null) {
            part = StringsKt.substring(value, range);
        } else {
            part = null;
        }
        boolean isZero;
        if (part != null) {
            CharsKt.checkRadix(16);
            isZero = Integer.parseInt(part, 16) == 0;
        } else {
            isZero = false;
        }
        return !isZero;
    }

    public final int hexIntValue(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        // Reads the range with its byte pairs reversed, low byte first: "3412" over 0..3 becomes
        // "1234", which is 4660.
        String normalized = new HexString(value != null ? StringsKt.substring(value, range) : null).normalized();
        if (normalized != null) {
            return Integer.parseInt(normalized, 16);
        }
        return 0;
    }

    public final int lastIndex() {
        String value = this.hex;
        // An empty string gives -1 and a null one gives 0.
        return value != null ? value.length() - 1 : 0;
    }

    @NotNull
    public final byte[] bytesInRange(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        if (part != null) {
            // The range must span an even number of characters, or hexToBytes throws.
            return ExtensionsKt.hexToBytes(part);
        }
        return new byte[0];
    }

    @NotNull
    public final String decodeToString(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        if (part != null) {
            // Bytes above 0x7F are not ASCII and decode to the replacement character.
            return new String(ExtensionsKt.hexToBytes(part), Charsets.US_ASCII);
        }
        return "";
    }

    @NotNull
    public final CardScheme parseType(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        CardScheme found = null;
        for (CardScheme cardScheme : CardScheme.values()) {
            // The digits are read in base 10, not 16, so "10" matches code 10 and "0A" throws
            // NumberFormatException. The first constant with a matching code wins, and AUTO is the
            // fallback.
            if (part != null && Integer.parseInt(part) == cardScheme.code) {
                found = cardScheme;
                break;
            }
        }
        if (found == null) {
            return CardScheme.AUTO;
        }
        return found;
    }

    @NotNull
    public final PilotOperation parsePilType(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        PilotOperation found = null;
        for (PilotOperation operation : PilotOperation.values()) {
            // Unlike the other enum readers, this one parses base 16, so "0A" matches code 10.
            if (part != null && Integer.parseInt(part, 16) == operation.code) {
                found = operation;
                break;
            }
        }
        if (found == null) {
            return PilotOperation.PIL_OT_NONE;
        }
        return found;
    }

    @NotNull
    public final MdcType parseMdcType(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        MdcType found = null;
        for (MdcType mdcType : MdcType.values()) {
            // Parses in decimal; an unmatched code falls back to MDC_NULL.
            if (part != null && Integer.parseInt(part) == mdcType.value) {
                found = mdcType;
                break;
            }
        }
        if (found == null) {
            return MdcType.MDC_NULL;
        }
        return found;
    }

    /**
     * Reverses the order of the two-character pairs, so "a1b2" becomes "b2a1". An odd tail stays a
     * chunk of its own, so "123" becomes "312".
     */
    @Nullable
    public final String normalized() {
        String value = this.hex;
        if (value != null) {
            List list = CollectionsKt.reversed(StringsKt.windowed(value, 2, 2, true));
            if (list != null) {
                return CollectionsKt.joinToString(list, "", "", "", -1, "...", null);
            }
        }
        return null;
    }

    @NotNull
    public final MmCommand parseMmCommand(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        MmCommand found = null;
        for (MmCommand command : MmCommand.values()) {
            // Parses in decimal; an unmatched code returns MMCMD_CLOSE.
            if (part != null && Integer.parseInt(part) == command.code) {
                found = command;
                break;
            }
        }
        if (found == null) {
            return MmCommand.MMCMD_CLOSE;
        }
        return found;
    }

    /**
     * Reads the range as big-endian hex, in written order, unlike hexIntValue; addToHexValue calls
     * it on the first eight digits.
     */
    public final int parseHexInt(@NotNull kotlin.ranges.IntRange range) {
        Intrinsics.checkNotNullParameter(range, "range");
        String value = this.hex;
        String part = value != null ? StringsKt.substring(value, range) : null;
        if (part != null) {
            return Integer.parseInt(part, 16);
        }
        return 0;
    }
}
