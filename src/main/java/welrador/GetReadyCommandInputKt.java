/*
 * Rebuilds a GetReadyCommandInput from hex text by fixed positions that mirror serialize.
 */
package welrador;

import range.IndexRange;

import app.hex.HexString;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class GetReadyCommandInputKt {
  @NotNull
  public static final GetReadyCommandInput parseGetReadyCommandInput(@NotNull String hex) {
    Intrinsics.checkNotNullParameter(hex, "<this>");
    HexString hexString = new HexString(hex);
    // The ranges are 0 to 3, 4, 5, and 6 to the last byte, so functionIdToCheck takes everything
    // after position 5.
    return new GetReadyCommandInput(hexString.parseHexInt(IndexRange.of(0, 3)), hexString.parseHexInt(IndexRange.of(4, 4)), hexString.hasNonZeroValue(IndexRange.of(5, 5)), hexString.parseHexInt(IndexRange.of(6, IndexRange.lastByte(hexString))));
  }
}
