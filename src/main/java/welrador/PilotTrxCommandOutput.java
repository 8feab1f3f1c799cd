/*
 * Holds the immutable result of a card transaction command as 21 values: result and error text,
 * authorization code, rrn, order number, card data, date and time, terminal number, card scheme,
 * request id, operation type, amounts, flags and loyalty id. serialize turns it into one hex
 * string of fixed-width fields. parsePilotTrxCommandOutput in the companion file slices the same
 * positions back out, so the widths here and the ranges there must change together. The five
 * fields after requestId appear in the wire form only when requestId is nonzero, while equals and
 * hashCode always use all 21 fields. The other members follow the data-class pattern.
 */
package welrador;

import java.io.IOException;

import app.hex.ExtensionsKt;
import app.terminal2.CardScheme;
import app.terminal2.PilotOperation;
import android.support.v4.media.MediaFormatter;
import command.CommandData;
import textutil.LogFormatter;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PilotTrxCommandOutput extends CommandData {
  /**
   * An extended field: width 4 in serialize, positions 193 to 196 when parsed, and written only
   * when requestId is nonzero.
   */
  public final int amountOperation;
  /**
   * Width 7 on the wire, positions 2 to 8 when parsed.
   */
  @NotNull
  public final String authorizationCode;
  /**
   * Width 20 on the wire, positions 135 to 154.
   */
  @NotNull
  public final String cardHash;
  /**
   * Width 32 on the wire, positions 103 to 134.
   */
  @NotNull
  public final String cardName;
  /**
   * Width 20 on the wire, positions 27 to 46.
   */
  @NotNull
  public final String cardNumber;
  /**
   * Written as its code with width 1 and parsed from position 187 through parseType.
   */
  @NotNull
  public final CardScheme cardType;
  /**
   * Width 32, positions 155 to 186; this is the last text field before the numeric tail.
   */
  @NotNull
  public final String cryptoData;
  /**
   * Width 4 on the wire, positions 85 to 88.
   */
  @NotNull
  public final String dateOperation;
  /**
   * Width 6 on the wire, positions 47 to 52.
   */
  @NotNull
  public final String dueDateCard;
  /**
   * Width 32 on the wire, positions 53 to 84.
   */
  @NotNull
  public final String errorMessage;
  /**
   * An extended field kept as text: width 4, positions 203 to 206.
   */
  @NotNull
  public final String flags;
  /**
   * An extended field: width 6, positions 197 to 202.
   */
  public final int fullAmount;
  /**
   * One flag position, position 93, which the parser reads through hasNonZeroValue.
   */
  public final boolean isCardOfSber;
  /**
   * An extended field and the last in the layout: serialize writes width 4, and the parser reads
   * from position 207 to the end of the text.
   */
  public final int loyaltyId;
  /**
   * An extended field written as its code with width 1 and parsed from position 192 through
   * parsePilType.
   */
  @NotNull
  public final PilotOperation operationTypeCompleted;
  /**
   * Width 5 on the wire, positions 22 to 26.
   */
  @NotNull
  public final String orderNumOperation;
  /**
   * Width 4, positions 188 to 191; a zero here makes serialize stop right after this field.
   */
  public final int requestId;
  /**
   * First in the layout and parsed from positions 0 to 1; serialize appends this string unchanged
   * rather than through stringToHex.
   */
  @NotNull
  public final String resultExecution;
  /**
   * Width 13 on the wire, positions 9 to 21.
   */
  @NotNull
  public final String rrn;
  /**
   * Width 9 on the wire, positions 94 to 102.
   */
  @NotNull
  public final String terminalNum;
  /**
   * Width 4 on the wire, positions 89 to 92.
   */
  @NotNull
  public final String timeOperation;

  /**
   * Checks all 16 reference parameters for null before any field is assigned, and throws naming
   * the first null one. The five int and boolean values are stored as given, with no range check.
   */
  public PilotTrxCommandOutput(@NotNull String resultExecution, @NotNull String authorizationCode, @NotNull String rrn, @NotNull String orderNumOperation, @NotNull String cardNumber, @NotNull String dueDateCard, @NotNull String errorMessage, @NotNull String dateOperation, @NotNull String timeOperation, boolean isCardOfSber, @NotNull String terminalNum, @NotNull String cardName, @NotNull String cardHash, @NotNull String cryptoData, @NotNull CardScheme cardType, int requestId, @NotNull PilotOperation operationTypeCompleted, int amountOperation, int fullAmount, @NotNull String flags, int loyaltyId) {
    super(0);
    Intrinsics.checkNotNullParameter(resultExecution, "resultExecution");
    Intrinsics.checkNotNullParameter(authorizationCode, "authorizationCode");
    Intrinsics.checkNotNullParameter(rrn, "rrn");
    Intrinsics.checkNotNullParameter(orderNumOperation, "orderNumOperation");
    Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
    Intrinsics.checkNotNullParameter(dueDateCard, "dueDateCard");
    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
    Intrinsics.checkNotNullParameter(dateOperation, "dateOperation");
    Intrinsics.checkNotNullParameter(timeOperation, "timeOperation");
    Intrinsics.checkNotNullParameter(terminalNum, "terminalNum");
    Intrinsics.checkNotNullParameter(cardName, "cardName");
    Intrinsics.checkNotNullParameter(cardHash, "cardHash");
    Intrinsics.checkNotNullParameter(cryptoData, "cryptoData");
    Intrinsics.checkNotNullParameter(cardType, "cardType");
    Intrinsics.checkNotNullParameter(operationTypeCompleted, "operationTypeCompleted");
    Intrinsics.checkNotNullParameter(flags, "flags");
    this.resultExecution = resultExecution;
    this.authorizationCode = authorizationCode;
    this.rrn = rrn;
    this.orderNumOperation = orderNumOperation;
    this.cardNumber = cardNumber;
    this.dueDateCard = dueDateCard;
    this.errorMessage = errorMessage;
    this.dateOperation = dateOperation;
    this.timeOperation = timeOperation;
    this.isCardOfSber = isCardOfSber;
    this.terminalNum = terminalNum;
    this.cardName = cardName;
    this.cardHash = cardHash;
    this.cryptoData = cryptoData;
    this.cardType = cardType;
    this.requestId = requestId;
    this.operationTypeCompleted = operationTypeCompleted;
    this.amountOperation = amountOperation;
    this.fullAmount = fullAmount;
    this.flags = flags;
    this.loyaltyId = loyaltyId;
  }

  /**
   * Builds a copy in which each set mask bit keeps the original's field. The bits go in parameter
   * order, from 0x1 for resultExecution up to 0x100000 for loyaltyId. Example: mask 0x8000 keeps
   * requestId and takes the other 20 values from the arguments. The result goes through copy, so a
   * null passed for a field whose bit is clear still fails the null checks there.
   */
  public static PilotTrxCommandOutput copy$default(PilotTrxCommandOutput original, String resultExecution, String authorizationCode, String rrn, String orderNumOperation, String cardNumber, String dueDateCard, String errorMessage, String dateOperation, String timeOperation, boolean isCardOfSber, String terminalNum, String cardName, String cardHash, String cryptoData, CardScheme cardType, int requestId, PilotOperation operationTypeCompleted, int amountOperation, int fullAmount, String flags, int loyaltyId, int mask, Object unused) {
    String newResultExecution = (mask & 1) != 0 ? original.resultExecution : resultExecution;
    String newAuthorizationCode = (mask & 2) != 0 ? original.authorizationCode : authorizationCode;
    String newRrn = (mask & 4) != 0 ? original.rrn : rrn;
    String newOrderNumOperation = (mask & 8) != 0 ? original.orderNumOperation : orderNumOperation;
    String newCardNumber = (mask & 0x10) != 0 ? original.cardNumber : cardNumber;
    String newDueDateCard = (mask & 0x20) != 0 ? original.dueDateCard : dueDateCard;
    String newErrorMessage = (mask & 0x40) != 0 ? original.errorMessage : errorMessage;
    String newDateOperation = (mask & 0x80) != 0 ? original.dateOperation : dateOperation;
    String newTimeOperation = (mask & 0x100) != 0 ? original.timeOperation : timeOperation;
    boolean newIsCardOfSber = (mask & 0x200) != 0 ? original.isCardOfSber : isCardOfSber;
    String newTerminalNum = (mask & 0x400) != 0 ? original.terminalNum : terminalNum;
    String newCardName = (mask & 0x800) != 0 ? original.cardName : cardName;
    String newCardHash = (mask & 0x1000) != 0 ? original.cardHash : cardHash;
    String newCryptoData = (mask & 0x2000) != 0 ? original.cryptoData : cryptoData;
    CardScheme newCardType = (mask & 0x4000) != 0 ? original.cardType : cardType;
    int newRequestId = (mask & 0x8000) != 0 ? original.requestId : requestId;
    PilotOperation newOperationTypeCompleted = (mask & 0x10000) != 0 ? original.operationTypeCompleted : operationTypeCompleted;
    int newAmountOperation = (mask & 0x20000) != 0 ? original.amountOperation : amountOperation;
    int newFullAmount = (mask & 0x40000) != 0 ? original.fullAmount : fullAmount;
    String newFlags;
    if ((mask & 0x80000) != 0) {
      newFlags = original.flags;
    } else {
      newFlags = flags;
    }
    // The loyaltyId parameter is reused as the chosen value and is overwritten only when bit
    // 0x100000 is set.
    if ((mask & 0x100000) != 0) {
      loyaltyId = original.loyaltyId;
    }
    return original.copy(newResultExecution, newAuthorizationCode, newRrn, newOrderNumOperation, newCardNumber, newDueDateCard, newErrorMessage, newDateOperation, newTimeOperation, newIsCardOfSber, newTerminalNum, newCardName, newCardHash, newCryptoData, newCardType, newRequestId, newOperationTypeCompleted, newAmountOperation, newFullAmount, newFlags, loyaltyId);
  }

  @NotNull
  public final String component1() {
    return this.resultExecution;
  }

  public final boolean component10() {
    return this.isCardOfSber;
  }

  @NotNull
  public final String component11() {
    return this.terminalNum;
  }

  @NotNull
  public final String component12() {
    return this.cardName;
  }

  @NotNull
  public final String component13() {
    return this.cardHash;
  }

  @NotNull
  public final String component14() {
    return this.cryptoData;
  }

  @NotNull
  public final CardScheme component15() {
    return this.cardType;
  }

  public final int component16() {
    return this.requestId;
  }

  @NotNull
  public final PilotOperation component17() {
    return this.operationTypeCompleted;
  }

  public final int component18() {
    return this.amountOperation;
  }

  public final int component19() {
    return this.fullAmount;
  }

  @NotNull
  public final String component2() {
    return this.authorizationCode;
  }

  @NotNull
  public final String component20() {
    return this.flags;
  }

  public final int component21() {
    return this.loyaltyId;
  }

  @NotNull
  public final String component3() {
    return this.rrn;
  }

  @NotNull
  public final String component4() {
    return this.orderNumOperation;
  }

  @NotNull
  public final String component5() {
    return this.cardNumber;
  }

  @NotNull
  public final String component6() {
    return this.dueDateCard;
  }

  @NotNull
  public final String component7() {
    return this.errorMessage;
  }

  @NotNull
  public final String component8() {
    return this.dateOperation;
  }

  @NotNull
  public final String component9() {
    return this.timeOperation;
  }

  /**
   * Runs the same null checks as the constructor, so a direct call fails on the first null
   * parameter in order before any object is built.
   */
  @NotNull
  public final PilotTrxCommandOutput copy(@NotNull String resultExecution, @NotNull String authorizationCode, @NotNull String rrn, @NotNull String orderNumOperation, @NotNull String cardNumber, @NotNull String dueDateCard, @NotNull String errorMessage, @NotNull String dateOperation, @NotNull String timeOperation, boolean isCardOfSber, @NotNull String terminalNum, @NotNull String cardName, @NotNull String cardHash, @NotNull String cryptoData, @NotNull CardScheme cardType, int requestId, @NotNull PilotOperation operationTypeCompleted, int amountOperation, int fullAmount, @NotNull String flags, int loyaltyId) {
    Intrinsics.checkNotNullParameter(resultExecution, "resultExecution");
    Intrinsics.checkNotNullParameter(authorizationCode, "authorizationCode");
    Intrinsics.checkNotNullParameter(rrn, "rrn");
    Intrinsics.checkNotNullParameter(orderNumOperation, "orderNumOperation");
    Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
    Intrinsics.checkNotNullParameter(dueDateCard, "dueDateCard");
    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
    Intrinsics.checkNotNullParameter(dateOperation, "dateOperation");
    Intrinsics.checkNotNullParameter(timeOperation, "timeOperation");
    Intrinsics.checkNotNullParameter(terminalNum, "terminalNum");
    Intrinsics.checkNotNullParameter(cardName, "cardName");
    Intrinsics.checkNotNullParameter(cardHash, "cardHash");
    Intrinsics.checkNotNullParameter(cryptoData, "cryptoData");
    Intrinsics.checkNotNullParameter(cardType, "cardType");
    Intrinsics.checkNotNullParameter(operationTypeCompleted, "operationTypeCompleted");
    Intrinsics.checkNotNullParameter(flags, "flags");
    return new PilotTrxCommandOutput(resultExecution, authorizationCode, rrn, orderNumOperation, cardNumber, dueDateCard, errorMessage, dateOperation, timeOperation, isCardOfSber, terminalNum, cardName, cardHash, cryptoData, cardType, requestId, operationTypeCompleted, amountOperation, fullAmount, flags, loyaltyId);
  }

  public final int getAmountOperation() {
    return amountOperation;
  }

  @NotNull
  public final String getAuthorizationCode() {
    return authorizationCode;
  }

  @NotNull
  public final String getCardHash() {
    return cardHash;
  }

  @NotNull
  public final String getCardName() {
    return cardName;
  }

  @NotNull
  public final String getCardNumber() {
    return cardNumber;
  }

  @NotNull
  public final CardScheme getCardType() {
    return cardType;
  }

  @NotNull
  public final String getCryptoData() {
    return cryptoData;
  }

  @NotNull
  public final String getDateOperation() {
    return dateOperation;
  }

  @NotNull
  public final String getDueDateCard() {
    return dueDateCard;
  }

  @NotNull
  public final String getErrorMessage() {
    return errorMessage;
  }

  @NotNull
  public final String getFlags() {
    return flags;
  }

  public final int getFullAmount() {
    return fullAmount;
  }

  public final int getLoyaltyId() {
    return loyaltyId;
  }

  @NotNull
  public final PilotOperation getOperationTypeCompleted() {
    return operationTypeCompleted;
  }

  @NotNull
  public final String getOrderNumOperation() {
    return orderNumOperation;
  }

  public final int getRequestId() {
    return requestId;
  }

  @NotNull
  public final String getResultExecution() {
    return resultExecution;
  }

  @NotNull
  public final String getRrn() {
    return rrn;
  }

  @NotNull
  public final String getTerminalNum() {
    return terminalNum;
  }

  @NotNull
  public final String getTimeOperation() {
    return timeOperation;
  }

  public final boolean isCardOfSber() {
    return isCardOfSber;
  }

  @NotNull
  public final String serialize() throws IOException {
    String resultExecution = this.resultExecution;
    // Each text field goes through stringToHex with the width its parse range spans, for example 7
    // for authorizationCode over positions 2 to 8 and 13 for rrn over positions 9 to 21.
    String authorizationCode = ExtensionsKt.stringToHex$default(this.authorizationCode, 7, false, 2, null);
    String rrn = ExtensionsKt.stringToHex$default(this.rrn, 13, false, 2, null);
    String orderNumOperation = ExtensionsKt.stringToHex$default(this.orderNumOperation, 5, false, 2, null);
    String cardNumber = ExtensionsKt.stringToHex$default(this.cardNumber, 20, false, 2, null);
    String dueDateCard = ExtensionsKt.stringToHex$default(this.dueDateCard, 6, false, 2, null);
    String errorMessage = ExtensionsKt.stringToHex$default(this.errorMessage, 32, false, 2, null);
    String dateOperation = ExtensionsKt.stringToHex$default(this.dateOperation, 4, false, 2, null);
    String timeOperation = ExtensionsKt.stringToHex$default(this.timeOperation, 4, false, 2, null);
    // The flag gets width 1, matching the single position 93 that the parser reads.
    String isCardOfSber = ExtensionsKt.flagsToHex$default(this.isCardOfSber, 1, false, 2, null);
    String terminalNum = ExtensionsKt.stringToHex$default(this.terminalNum, 9, false, 2, null);
    String cardName = ExtensionsKt.stringToHex$default(this.cardName, 32, false, 2, null);
    String cardHash = ExtensionsKt.stringToHex$default(this.cardHash, 20, false, 2, null);
    String cryptoData = ExtensionsKt.stringToHex$default(this.cryptoData, 32, false, 2, null);
    // Both enums are written through their code value, so those codes must stay stable for
    // parseType and parsePilType to map them back.
    String cardType = ExtensionsKt.intToHexPadded(this.cardType.code, 1);
    String requestId = ExtensionsKt.intToHexPadded(this.requestId, 4);
    // The trailing fields are only written when a request id is present
    String extendedFields;
    // With requestId 0 the string ends after the requestId field. Otherwise 19 more width units
    // follow: 1 + 4 + 6 + 4 + 4 for operation type, amount, full amount, flags and loyalty id.
    if (this.requestId != 0) {
      extendedFields = ExtensionsKt.intToHexPadded(this.operationTypeCompleted.code, 1) + ExtensionsKt.intToHexPadded(this.amountOperation, 4) + ExtensionsKt.intToHexPadded(this.fullAmount, 6) + ExtensionsKt.stringToHex$default(this.flags, 4, false, 2, null) + ExtensionsKt.intToHexPadded(this.loyaltyId, 4);
    } else {
      extendedFields = "";
    }
    // The append order is the wire order and must match the parser's positions. The appendAll
    // calls carry dueDateCard through cardHash in layout order.
    StringBuilder builder = new StringBuilder();
    builder.append(resultExecution);
    builder.append(authorizationCode);
    builder.append(rrn);
    builder.append(orderNumOperation);
    builder.append(cardNumber);
    LogFormatter.appendAll(builder, dueDateCard, errorMessage, dateOperation, timeOperation);
    LogFormatter.appendAll(builder, isCardOfSber, terminalNum, cardName, cardHash);
    // The string ends with cryptoData, then the scheme code, then requestId, then the extended
    // block or an empty string.
    return builder.append(cryptoData).append(cardType).append(requestId).append(extendedFields).toString();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof PilotTrxCommandOutput)) return false;
    PilotTrxCommandOutput pilotTrxCommandOutput = (PilotTrxCommandOutput) obj;
    // Compares all 21 fields: text through Intrinsics.areEqual and enums by reference. So two
    // results that differ only in extended fields are unequal even when requestId is 0 and
    // serialize writes the same text for both.
    return Intrinsics.areEqual(this.resultExecution, pilotTrxCommandOutput.resultExecution) && Intrinsics.areEqual(this.authorizationCode, pilotTrxCommandOutput.authorizationCode) && Intrinsics.areEqual(this.rrn, pilotTrxCommandOutput.rrn) && Intrinsics.areEqual(this.orderNumOperation, pilotTrxCommandOutput.orderNumOperation) && Intrinsics.areEqual(this.cardNumber, pilotTrxCommandOutput.cardNumber) && Intrinsics.areEqual(this.dueDateCard, pilotTrxCommandOutput.dueDateCard) && Intrinsics.areEqual(this.errorMessage, pilotTrxCommandOutput.errorMessage) && Intrinsics.areEqual(this.dateOperation, pilotTrxCommandOutput.dateOperation) && Intrinsics.areEqual(this.timeOperation, pilotTrxCommandOutput.timeOperation) && this.isCardOfSber == pilotTrxCommandOutput.isCardOfSber && Intrinsics.areEqual(this.terminalNum, pilotTrxCommandOutput.terminalNum) && Intrinsics.areEqual(this.cardName, pilotTrxCommandOutput.cardName) && Intrinsics.areEqual(this.cardHash, pilotTrxCommandOutput.cardHash) && Intrinsics.areEqual(this.cryptoData, pilotTrxCommandOutput.cryptoData) && this.cardType == pilotTrxCommandOutput.cardType && this.requestId == pilotTrxCommandOutput.requestId && this.operationTypeCompleted == pilotTrxCommandOutput.operationTypeCompleted && this.amountOperation == pilotTrxCommandOutput.amountOperation && this.fullAmount == pilotTrxCommandOutput.fullAmount && Intrinsics.areEqual(this.flags, pilotTrxCommandOutput.flags) && this.loyaltyId == pilotTrxCommandOutput.loyaltyId;
  }

  @Override
  @NotNull
  public String toString() {
    String resultExecution = this.resultExecution;
    String authorizationCode = this.authorizationCode;
    String rrn = this.rrn;
    String orderNumOperation = this.orderNumOperation;
    String cardNumber = this.cardNumber;
    String dueDateCard = this.dueDateCard;
    String errorMessage = this.errorMessage;
    String dateOperation = this.dateOperation;
    String timeOperation = this.timeOperation;
    boolean isCardOfSber = this.isCardOfSber;
    String terminalNum = this.terminalNum;
    String cardName = this.cardName;
    String cardHash = this.cardHash;
    String cryptoData = this.cryptoData;
    CardScheme cardType = this.cardType;
    int requestId = this.requestId;
    PilotOperation operationTypeCompleted = this.operationTypeCompleted;
    int amountOperation = this.amountOperation;
    int fullAmount = this.fullAmount;
    String flags = this.flags;
    int loyaltyId = this.loyaltyId;
    // Lists every field as name=value in constructor parameter order, which is not the field
    // declaration order.
    StringBuilder builder = new StringBuilder("PilotTrxCommandOutput(resultExecution=");
    builder.append(resultExecution);
    builder.append(", authorizationCode=");
    builder.append(authorizationCode);
    builder.append(", rrn=");
    LogFormatter.appendAll(builder, rrn, ", orderNumOperation=", orderNumOperation, ", cardNumber=");
    LogFormatter.appendAll(builder, cardNumber, ", dueDateCard=", dueDateCard, ", errorMessage=");
    LogFormatter.appendAll(builder, errorMessage, ", dateOperation=", dateOperation, ", timeOperation=");
    builder.append(timeOperation);
    builder.append(", isCardOfSber=");
    builder.append(isCardOfSber);
    builder.append(", terminalNum=");
    LogFormatter.appendAll(builder, terminalNum, ", cardName=", cardName, ", cardHash=");
    LogFormatter.appendAll(builder, cardHash, ", cryptoData=", cryptoData, ", cardType=");
    builder.append(cardType);
    builder.append(", requestId=");
    builder.append(requestId);
    builder.append(", operationTypeCompleted=");
    builder.append(operationTypeCompleted);
    builder.append(", amountOperation=");
    builder.append(amountOperation);
    builder.append(", fullAmount=");
    builder.append(fullAmount);
    builder.append(", flags=");
    builder.append(flags);
    builder.append(", loyaltyId=");
    // The loyaltyId value and the closing parenthesis go to MediaFormatter.appendAndBuild, whose
    // return value is the result.
    return MediaFormatter.appendAndBuild(builder, loyaltyId, ")");
  }

  @Override
  public int hashCode() {
    // Folds the nine strings that come before isCardOfSber with multiplier 31 in constructor
    // order; the final *31 leaves room to add the flag next.
    int hash = ((((((((((((((((this.resultExecution.hashCode() * 31) + this.authorizationCode.hashCode()) * 31) + this.rrn.hashCode()) * 31) + this.orderNumOperation.hashCode()) * 31) + this.cardNumber.hashCode()) * 31) + this.dueDateCard.hashCode()) * 31) + this.errorMessage.hashCode()) * 31) + this.dateOperation.hashCode()) * 31) + this.timeOperation.hashCode()) * 31;
    boolean cardOfSber = this.isCardOfSber;
    // The flag adds 1 when true and 0 when false; the following if leaves that unchanged.
    int cardOfSberBit = cardOfSber ? 1 : 0;
    if (cardOfSberBit != 0) {
      cardOfSberBit = 1;
    }
    // Continues the same fold over the remaining eleven fields, so every field equals compares
    // also feeds the hash; overflow wraps. The enum hash values are identity hashes, so the result
    // can differ between runs for equal data.
    return ((((((((((((((((((((((hash + cardOfSberBit) * 31) + this.terminalNum.hashCode()) * 31) + this.cardName.hashCode()) * 31) + this.cardHash.hashCode()) * 31) + this.cryptoData.hashCode()) * 31) + this.cardType.hashCode()) * 31) + this.requestId) * 31) + this.operationTypeCompleted.hashCode()) * 31) + this.amountOperation) * 31) + this.fullAmount) * 31) + this.flags.hashCode()) * 31) + this.loyaltyId;
  }
}
