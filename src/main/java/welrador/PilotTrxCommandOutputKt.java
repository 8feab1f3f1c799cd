/*
 * Rebuilds a PilotTrxCommandOutput from hex text by slicing fixed positions that mirror the widths
 * in serialize, from resultExecution at 0 to 1 up to loyaltyId at 207 onward.
 */
package welrador;

import range.IndexRange;

import app.hex.HexString;

import device.mdc.ByteRangeDecoder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PilotTrxCommandOutputKt {
  @NotNull
  public static final PilotTrxCommandOutput parsePilotTrxCommandOutput(@NotNull String hex) {
    // Throws at once when the receiver string is null.
    Intrinsics.checkNotNullParameter(hex, "<this>");
    HexString hexString = new HexString(hex);
    // Text fields go through ByteRangeDecoder.decode with start and end positions. The flag uses
    // hasNonZeroValue, the two enums use parseType and parsePilType, and the numbers use
    // parseHexInt. The five extended fields are always read, whatever requestId holds, and
    // loyaltyId takes what remains up to the last byte.
    return new PilotTrxCommandOutput(ByteRangeDecoder.decode(0, 1, 1, hexString), ByteRangeDecoder.decode(2, 8, 1, hexString), ByteRangeDecoder.decode(9, 21, 1, hexString), ByteRangeDecoder.decode(22, 26, 1, hexString), ByteRangeDecoder.decode(27, 46, 1, hexString), ByteRangeDecoder.decode(47, 52, 1, hexString), ByteRangeDecoder.decode(53, 84, 1, hexString), ByteRangeDecoder.decode(85, 88, 1, hexString), ByteRangeDecoder.decode(89, 92, 1, hexString), hexString.hasNonZeroValue(IndexRange.of(93, 93)), ByteRangeDecoder.decode(94, 102, 1, hexString), ByteRangeDecoder.decode(103, 134, 1, hexString), ByteRangeDecoder.decode(135, 154, 1, hexString), ByteRangeDecoder.decode(155, 186, 1, hexString), hexString.parseType(IndexRange.of(187, 187)), hexString.parseHexInt(IndexRange.of(188, 191)), hexString.parsePilType(IndexRange.of(192, 192)), hexString.parseHexInt(IndexRange.of(193, 196)), hexString.parseHexInt(IndexRange.of(197, 202)), ByteRangeDecoder.decode(203, 206, 1, hexString), hexString.parseHexInt(IndexRange.of(207, IndexRange.lastByte(hexString))));
  }
}
