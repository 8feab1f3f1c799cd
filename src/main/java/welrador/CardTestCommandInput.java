/*
 * Holds one reader number as an immutable value with data-class style members. The component
 * accessor, the copy methods, equals, hashCode and toString all read only readerNum.
 * parseCardTestCommandInput in the companion file builds it from hex text.
 */
package welrador;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import command.CommandData;
import text.MessageFormatter;

public final class CardTestCommandInput extends CommandData {
  /**
   * Set once in the constructor and the only state, so it alone decides equality and the hash.
   */
  public final int readerNum;

  public CardTestCommandInput(int readerNum) {
    super(0);
    this.readerNum = readerNum;
  }

  /**
   * A set mask bit 1 keeps the original's readerNum and ignores the argument; a clear bit takes
   * the argument. The trailing Object is not read.
   */
  public static CardTestCommandInput copy$default(CardTestCommandInput original, int readerNum, int mask, Object unused) {
    int newReaderNum = (mask & 1) != 0 ? original.readerNum : readerNum;
    return new CardTestCommandInput(newReaderNum);
  }

  public final int component1() {
    return this.readerNum;
  }

  @NotNull
  public final CardTestCommandInput copy(int readerNum) {
    return new CardTestCommandInput(readerNum);
  }

  public final int getReaderNum() {
    return readerNum;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) return true;
    if (!(other instanceof CardTestCommandInput)) return false;
    CardTestCommandInput input = (CardTestCommandInput) other;
    return this.readerNum == input.readerNum;
  }

  @Override
  @NotNull
  public String toString() {
    return MessageFormatter.join("CardTestCommandInput(readerNum=", this.readerNum, ")");
  }

  @Override
  public int hashCode() {
    // Returning the number itself agrees with equals, since equal inputs always share readerNum.
    return this.readerNum;
  }
}
