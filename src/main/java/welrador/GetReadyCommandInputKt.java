package welrador;

import range.IndexRange;

import app.hex.HexString;

import kotlin.jvm.internal.Intrinsics;

import annotations.NonNull2;

public final class GetReadyCommandInputKt {
  @NonNull2
  public static final GetReadyCommandInput parseGetReadyCommandInput(@NonNull2 String str) {
    Intrinsics.checkNotNullParameter(str, "<this>");
    HexString hexString = new HexString(str);
    // Slices are 0–3, 4, 5 and 6 to the last index. isNeedExtendedData is true when position 5
    // holds a nonzero value, and functionIdToCheck takes whatever remains.
    return new GetReadyCommandInput(hexString.parseHexInt(new IndexRange(0, 3, 1)), hexString.parseHexInt(new IndexRange(4, 4, 1)), hexString.hasNonZeroValue(new IndexRange(5, 5, 1)), hexString.parseHexInt(new IndexRange(6, hexString.lastIndex(), 1)));
  }
}
