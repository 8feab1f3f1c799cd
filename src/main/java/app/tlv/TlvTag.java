/*
 * Enumerates the TLV tag names used by the app and pairs each with its tag bytes, exposed through
 * the value field and getValue. allValues hands out the same constants as a fresh array.
 */
package app.tlv;

import org.jetbrains.annotations.NotNull;

public enum TlvTag {
  TAG_CUR_ID(new byte[]{}),
  TAG_MSB_CASHIER_NAME(new byte[]{}),
  TAG_MSB_CHEQUE_FLAGS(new byte[]{}),
  TAG_MSB_DATE(new byte[]{}),
  TAG_MSB_HASH(new byte[]{}),
  TAG_MSB_HOST_FLAGS(new byte[]{}),
  TAG_MSB_OWN_CARD_FLAGS(new byte[]{}),
  TAG_MSB_PARAMS_FLAGS(new byte[]{}),
  TAG_MSB_PIN_FLAGS(new byte[]{}),
  TAG_MSB_REAL_EXP_DATE(new byte[]{}),
  TAG_MSB_SERVER_AMT(new byte[]{}),
  TAG_MSB_SERVER_AMT_C(new byte[]{}),
  TAG_MSB_TIME(new byte[]{}),
  /**
   * 0x9F is 159, above the byte maximum of 127, so it needs the (byte) cast and is stored as -97;
   * 0x24 fits without one.
   */
  TAG_PAR(new byte[]{(byte) 0x9F, 0x24}),
  TAG_TTK_AID(new byte[]{}),
  TAG_TTK_CARD_DATA(new byte[]{}),
  TAG_TTK_CARD_EXPDATE(new byte[]{}),
  TAG_TTK_CARD_TYPE(new byte[]{}),
  TAG_TTK_CARD_UID(new byte[]{}),
  TAG_TTK_CARDHOLDER_ANSWER(new byte[]{}),
  TAG_TTK_CLIENT_NAME(new byte[]{}),
  TAG_TTK_CLIENT_RRN(new byte[]{0x00, 0x18}),
  TAG_TTK_DEPARTMENT_INDEX(new byte[]{}),
  TAG_TTK_ENCDATA(new byte[]{}),
  TAG_TTK_ERROR_CODE(new byte[]{}),
  TAG_TTK_EXTRA_DATA(new byte[]{0x00, 0x19}),
  TAG_TTK_EXTRAHASH(new byte[]{}),
  TAG_TTK_FFI(new byte[]{}),
  TAG_TTK_IS_OWN(new byte[]{}),
  TAG_TTK_ISSUER_NAME(new byte[]{}),
  TAG_TTK_LLT_ID(new byte[]{}),
  TAG_TTK_LOYALTY_DATA(new byte[]{}),
  TAG_TTK_MERCHANT_ID(new byte[]{}),
  TAG_TTK_NEXTIDX(new byte[]{}),
  TAG_TTK_PAN(new byte[]{}),
  TAG_TTK_PASSPORT_DATA(new byte[]{}),
  TAG_TTK_PILOT_OPER_TYPE(new byte[]{}),
  TAG_TTK_REALPAN(new byte[]{}),
  TAG_TTK_RECVCARD(new byte[]{}),
  TAG_TTK_REQUEST_ID(new byte[]{}),
  TAG_TTK_SCREEN_TEXT(new byte[]{}),
  TAG_TTK_SCREEN_TEXT_MODE(new byte[]{}),
  TAG_TTK_SERVER_AUT_CODE(new byte[]{}),
  TAG_TTK_SERVER_RRN(new byte[]{}),
  TAG_TTK_SERVER_TSN(new byte[]{}),
  TAG_TTK_SMARTTAP_DATA(new byte[]{}),
  TAG_TTK_TERMINAL_ID(new byte[]{}),
  TAG_TTK_TRACK2(new byte[]{0x00, 0x17}),
  TAG_TTK_TRX_FLAGS(new byte[]{}),
  TAG_TTK_UPOS_MESSAGE(new byte[]{}),
  /**
   * Same cast as for TAG_PAR: 0xdF is 223, stored as -33.
   */
  TAG_CASHOUT(new byte[]{(byte) 0xdF, 0x50}),
  TAG_TTK_BASKETID(new byte[]{}),
  TAG_TTK_SBP_ORDER_URL(new byte[]{});

  @NotNull
  public final byte[] value;

  /**
   * Stores the given array as is, without copying, so the constant keeps the array built in its
   * declaration.
   */
  TlvTag(byte[] value) {
    this.value = value;
  }

  /**
   * Returns the stored array itself, so any change a caller makes to its bytes is seen by every
   * later user of this constant.
   */
  @NotNull
  public byte[] getValue() {
    return value;
  }

  /**
   * Builds a new array on each call listing all 53 constants in declaration order, the same order
   * values() uses, so a caller may reorder or overwrite its copy without touching other callers; a
   * newly added constant must also be listed here or it will be missing from the result.
   */
  public static final TlvTag[] allValues() {
    return new TlvTag[]{TAG_CUR_ID, TAG_MSB_CASHIER_NAME,
            TAG_MSB_CHEQUE_FLAGS, TAG_MSB_DATE, TAG_MSB_HASH,
            TAG_MSB_HOST_FLAGS, TAG_MSB_OWN_CARD_FLAGS, TAG_MSB_PARAMS_FLAGS, TAG_MSB_PIN_FLAGS,
            TAG_MSB_REAL_EXP_DATE, TAG_MSB_SERVER_AMT,
            TAG_MSB_SERVER_AMT_C, TAG_MSB_TIME, TAG_PAR, TAG_TTK_AID, TAG_TTK_CARD_DATA,
            TAG_TTK_CARD_EXPDATE, TAG_TTK_CARD_TYPE, TAG_TTK_CARD_UID, TAG_TTK_CARDHOLDER_ANSWER,
            TAG_TTK_CLIENT_NAME, TAG_TTK_CLIENT_RRN, TAG_TTK_DEPARTMENT_INDEX, TAG_TTK_ENCDATA,
            TAG_TTK_ERROR_CODE,
            TAG_TTK_EXTRA_DATA, TAG_TTK_EXTRAHASH, TAG_TTK_FFI, TAG_TTK_IS_OWN, TAG_TTK_ISSUER_NAME,
            TAG_TTK_LLT_ID, TAG_TTK_LOYALTY_DATA,
            TAG_TTK_MERCHANT_ID, TAG_TTK_NEXTIDX, TAG_TTK_PAN, TAG_TTK_PASSPORT_DATA,
            TAG_TTK_PILOT_OPER_TYPE, TAG_TTK_REALPAN,
            TAG_TTK_RECVCARD, TAG_TTK_REQUEST_ID, TAG_TTK_SCREEN_TEXT, TAG_TTK_SCREEN_TEXT_MODE,
            TAG_TTK_SERVER_AUT_CODE, TAG_TTK_SERVER_RRN, TAG_TTK_SERVER_TSN, TAG_TTK_SMARTTAP_DATA,
            TAG_TTK_TERMINAL_ID,
            TAG_TTK_TRACK2, TAG_TTK_TRX_FLAGS, TAG_TTK_UPOS_MESSAGE, TAG_CASHOUT,
            TAG_TTK_BASKETID, TAG_TTK_SBP_ORDER_URL,
    };
  }
}
