/*
 * Holds string keys as public static final constants with literal values, so each class that reads
 * one gets the text copied in when it is compiled. Only the values reach run time. Editing a value
 * changes the key itself, and a reader sees the change only after it is recompiled.
 */
package emv4;

public class EmvConfigKeys {

    /**
     * The keys use two spellings: camelCase, as here, and upper case with underscores, as in the
     * next two. String equality and hash lookups are case-sensitive, so the exact spelling
     * matters.
     */
    public static final String kernelModeKey = "kernelMode";
    public static final String contactServiceSwitchKey = "IS_CONTACT_SERVICE_SWITCH";
    public static final String blackCardHashSwitchKey = "BLACK_CARD_HASH_SWITCH";

    public static final String rupayTornSwitchKey = "RUPAY_TORN_SWITCH";
    public static final String rupayCallbackKey = "RUPAY_CALLBACK";
    public static final String rupayBlockAppSwitchKey = "RUPAY_BLOCK_APP_SWITCH";
    public static final String onlineAuthKey = "ONLINE_AUTH";
    public static final String panBlackTypeKey = "PAN_BLACK_TYPE";
    public static final String hashKeyIndexKey = "HASH_KEY_INDEX";
    public static final String selectAppReturnAidKey = "SELECT_APP_RETURN_AID";
    public static final String rfCardSearchDelayKey = "RF_CARD_SEARCH_DELAY";

    public static final String randomTradeSelKey = "RANDOM_TRADE_SEL";
    public static final String forceAacSignKey = "FORCE_AAC_SIGN";
    public static final String selectAppReturnPriorityKey = "SELECT_APP_RETURN_PRIORITY";
    public static final String supportMagCardKey = "SUPPORT_MAG_CARD";
    public static final String supportIcCardKey = "SUPPORT_IC_CARD";
    public static final String supportRfCardKey = "SUPPORT_RF_CARD";
    public static final String procTypeKey = "procType";
    public static final String posSerKey = "posSer";
    public static final String transAmtKey = "transAmt";
    public static final String cashbackAmtKey = "cashbackAmt";
    public static final String contactlessPinFreeAmtKey = "contactlessPinFreeAmt";
    public static final String transDateKey = "transDate";
    public static final String transTimeKey = "transTime";
    public static final String merNameKey = "merName";
    public static final String merIdKey = "merId";
    public static final String termIdKey = "termId";
    /**
     * Unlike its neighbours, this value is only the two characters 9C, the same as the field
     * name's suffix.
     */
    public static final String tag9CKey = "9C";
    public static final String isSupportEcKey = "isSupportEC";
    public static final String channelTypeKey = "channelType";
    public static final String mKeyIdxKey = "MKeyIdx";
    public static final String isQpbocForceLineKey = "isQpbocForceLine";
    public static final String amtPositionEnableKey = "AmtPositionEnable";
    public static final String forceOnlinePinKey = "ForceOnlinePin";
    public static final String terminalTlvsKey = "TerminalTlvs";
    public static final String isNeedPanKey = "isNeedPan";
    public static final String pinPadTypeKey = "pinPadType";
    public static final String isSupportChineseCryptAlgKey = "isSupportChineseCryptAlg";

    /**
     * The field name and its value differ here: the stored key is isAMEXNeedResetFlag. Search for
     * the value, not the field name, when tracing where it is used.
     */
    public static final String amexResetFlagKey = "isAMEXNeedResetFlag";
    public static final String pinAlgModeKey = "pinAlgMode";
    public static final String isScaKey = "isSCA";
    public static final String checkCardTimeOutKey = "checkCardTimeOut";
    /**
     * These two values use lower case with underscores, and they differ only by the trailing less.
     */
    public static final String emvTransCheckContactKey = "emv_trans_check_contact";
    public static final String emvTransCheckContactlessKey = "emv_trans_check_contactless";
}
