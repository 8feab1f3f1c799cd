/*
 * Parses hex text into a CardTestCommandInput, taking readerNum from positions 0 to 1 through
 * HexString.parseHexInt.
 */
package welrador;

import range.IndexRange;

import app.hex.HexString;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CardTestCommandInputKt {
  @NotNull
  public static final CardTestCommandInput parseCardTestCommandInput(@NotNull String hex) {
    // Throws at once when the receiver string is null.
    Intrinsics.checkNotNullParameter(hex, "<this>");
    HexString hexString = new HexString(hex);
    return new CardTestCommandInput(hexString.parseHexInt(IndexRange.of(0, 1)));
  }
}
