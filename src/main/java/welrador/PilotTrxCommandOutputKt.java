package welrador;

import range.IndexRange;

import app.hex.HexString;

import device.mdc.ByteRangeDecoder;

import kotlin.jvm.internal.Intrinsics;

import annotations.NonNull2;

public final class PilotTrxCommandOutputKt {
  @NonNull2
  public static final PilotTrxCommandOutput parsePilotTrxCommandOutput(@NonNull2 String str) {
    Intrinsics.checkNotNullParameter(str, "<this>");
    HexString hexString = new HexString(str);
    // Slices are inclusive and follow constructor order. Single positions 93, 187 and 192 hold
    // isCardOfSber and the two type codes. loyaltyId takes everything from 207 to the last index.
    return new PilotTrxCommandOutput(ByteRangeDecoder.readString(0, 1, 1, hexString), ByteRangeDecoder.readString(2, 8, 1, hexString), ByteRangeDecoder.readString(9, 21, 1, hexString), ByteRangeDecoder.readString(22, 26, 1, hexString), ByteRangeDecoder.readString(27, 46, 1, hexString), ByteRangeDecoder.readString(47, 52, 1, hexString), ByteRangeDecoder.readString(53, 84, 1, hexString), ByteRangeDecoder.readString(85, 88, 1, hexString), ByteRangeDecoder.readString(89, 92, 1, hexString), hexString.hasNonZeroValue(new IndexRange(93, 93, 1)), ByteRangeDecoder.readString(94, 102, 1, hexString), ByteRangeDecoder.readString(103, 134, 1, hexString), ByteRangeDecoder.readString(135, 154, 1, hexString), ByteRangeDecoder.readString(155, 186, 1, hexString), hexString.parseType(new IndexRange(187, 187, 1)), hexString.parseHexInt(new IndexRange(188, 191, 1)), hexString.parsePilType(new IndexRange(192, 192, 1)), hexString.parseHexInt(new IndexRange(193, 196, 1)), hexString.parseHexInt(new IndexRange(197, 202, 1)), ByteRangeDecoder.readString(203, 206, 1, hexString), hexString.parseHexInt(new IndexRange(207, hexString.lastIndex(), 1)));
  }
}
