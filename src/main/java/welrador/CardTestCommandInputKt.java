package welrador;

import range.IndexRange;

import app.hex.HexString;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CardTestCommandInputKt {
  @NotNull
  public static final CardTestCommandInput parseCardTestCommandInput(@NotNull String str) {
    Intrinsics.checkNotNullParameter(str, "<this>");
    HexString hexString = new HexString(str);
    // readerNum is read from hex positions 0 to 1 only.
    return new CardTestCommandInput(hexString.parseHexInt(IndexRange.of(0, 1)));
  }
}
