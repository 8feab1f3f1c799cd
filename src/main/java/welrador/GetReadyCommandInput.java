/*
 * Holds an immutable command input of four values: a screen number, a screen element number, an
 * extended-data flag and a function id to check. serialize writes them as one hex string in that
 * order. parseGetReadyCommandInput in the companion file reads the same layout back by fixed
 * positions, so the widths here and the ranges there must change together. The other members
 * follow the data-class pattern, and equals and hashCode cover all four values.
 */
package welrador;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import builders.TextBuilder;
import command.CommandData;
import app.hex.ExtensionsKt;

public final class GetReadyCommandInput extends CommandData {
  /**
   * Last in the layout: serialize writes it with width 2, and the parser reads from position 6 to
   * the end of the text.
   */
  public final int functionIdToCheck;
  /**
   * Written as one flag position and read back from position 5 through hasNonZeroValue.
   */
  public final boolean isNeedExtendedData;
  /**
   * Takes one position, which is position 4 when parsed.
   */
  public final int screenElementNum;
  /**
   * Written with width 4 and read from positions 0 to 3.
   */
  public final int screenNum;

  public GetReadyCommandInput(int screenNum, int screenElementNum, boolean isNeedExtendedData, int functionIdToCheck) {
    super(0);
    this.screenNum = screenNum;
    this.screenElementNum = screenElementNum;
    this.isNeedExtendedData = isNeedExtendedData;
    this.functionIdToCheck = functionIdToCheck;
  }

  /**
   * Each set mask bit keeps one field from the original instead of the argument: 1 screenNum, 2
   * screenElementNum, 4 isNeedExtendedData, 8 functionIdToCheck. For example, mask 5 keeps
   * screenNum and the flag and takes the other two values from the arguments.
   */
  public static GetReadyCommandInput copy$default(GetReadyCommandInput original, int screenNum, int screenElementNum, boolean isNeedExtendedData, int functionIdToCheck, int mask, Object unused) {
    int newScreenNum = (mask & 1) != 0 ? original.screenNum : screenNum;
    int newScreenElementNum = (mask & 2) != 0 ? original.screenElementNum : screenElementNum;
    boolean newIsNeedExtendedData = (mask & 4) != 0 ? original.isNeedExtendedData : isNeedExtendedData;
    int newFunctionIdToCheck = (mask & 8) != 0 ? original.functionIdToCheck : functionIdToCheck;
    return new GetReadyCommandInput(newScreenNum, newScreenElementNum, newIsNeedExtendedData, newFunctionIdToCheck);
  }

  public final int component1() {
    return this.screenNum;
  }

  public final int component2() {
    return this.screenElementNum;
  }

  public final boolean component3() {
    return this.isNeedExtendedData;
  }

  public final int component4() {
    return this.functionIdToCheck;
  }

  @NotNull
  public final GetReadyCommandInput copy(int screenNum, int screenElementNum, boolean isNeedExtendedData, int functionIdToCheck) {
    return new GetReadyCommandInput(screenNum, screenElementNum, isNeedExtendedData, functionIdToCheck);
  }

  public final int getFunctionIdToCheck() {
    return functionIdToCheck;
  }

  public final int getScreenElementNum() {
    return screenElementNum;
  }

  public final int getScreenNum() {
    return screenNum;
  }

  public final boolean isNeedExtendedData() {
    return isNeedExtendedData;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof GetReadyCommandInput)) return false;
    GetReadyCommandInput getReadyCommandInput = (GetReadyCommandInput) obj;
    return this.screenNum == getReadyCommandInput.screenNum && this.screenElementNum == getReadyCommandInput.screenElementNum && this.isNeedExtendedData == getReadyCommandInput.isNeedExtendedData && this.functionIdToCheck == getReadyCommandInput.functionIdToCheck;
  }

  @Override
  @NotNull
  public String toString() {
    int screenNum = this.screenNum;
    int screenElementNum = this.screenElementNum;
    boolean isNeedExtendedData = this.isNeedExtendedData;
    int functionIdToCheck = this.functionIdToCheck;
    StringBuilder builder = TextBuilder.start("GetReadyCommandInput(screenNum=", screenNum, ", screenElementNum=", screenElementNum, ", isNeedExtendedData=");
    builder.append(isNeedExtendedData);
    builder.append(", functionIdToCheck=");
    builder.append(functionIdToCheck);
    builder.append(")");
    return builder.toString();
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31 in declaration order, and int overflow wraps. Example:
    // for 2, 3, true, 5 this line gives (2*31+3)*31 = 2015, and the return gives (2015+1)*31+5 =
    // 62501.
    int hash = ((this.screenNum * 31) + this.screenElementNum) * 31;
    boolean needExtendedData = this.isNeedExtendedData;
    // The flag adds 1 when true and 0 when false; the following if leaves that unchanged.
    int extendedBit = needExtendedData ? 1 : 0;
    if (extendedBit != 0) {
      extendedBit = 1;
    }
    return ((hash + extendedBit) * 31) + this.functionIdToCheck;
  }

  @NotNull
  public final String serialize() throws IOException {
    // The order and widths here define the wire layout: screenNum width 4, element width 1, flag
    // width 1 and function id width 2, joined with no separators. Reordering a field or changing a
    // width breaks the parser, which slices by fixed positions.
    return ExtensionsKt.intToHexPadded(this.screenNum, 4) + ExtensionsKt.intToHexPadded(this.screenElementNum, 1) + ExtensionsKt.flagsToHex$default(this.isNeedExtendedData, 1, false, 2, null) + ExtensionsKt.intToHexPadded(this.functionIdToCheck, 2);
  }
}
