package welrador;

import range.IndexRange;

import app.hex.HexString;

import kotlin.jvm.internal.Intrinsics;

import annotations.NonNull2;

public final class CardTestCommandInputKt {
  @NonNull2
  public static final CardTestCommandInput parseCardTestCommandInput(@NonNull2 String str) {
    Intrinsics.checkNotNullParameter(str, "<this>");
    HexString hexString = new HexString(str);
    // readerNum is read from hex positions 0 to 1 only.
    return new CardTestCommandInput(hexString.parseHexInt(new IndexRange(0, 1, 1)));
  }
}
