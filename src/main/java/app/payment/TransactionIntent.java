package app.payment;

import android.content.Intent;

/**
 * intent of transaction activity
 */
public class TransactionIntent extends IntentWrapper {

    //region extra name
    public static final String EXTRA_USE_DEVICE = "use_device";
    /**
     * All extras are stored on the wrapped intent. The key strings are the contract with the
     * reading side, so changing one breaks the exchange.
     */
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_OTHER_AMOUNT = "otheramount";
    public static final String EXTRA_TRANSACTION_TIME = "transactionTime";
    public static final String EXTRA_SUPPORT_EC = "isSupportEC";
    public static final String EXTRA_SUPPORT_PBOC_FIRST = "isSupportPBOCFirst";
    public static final String EXTRA_SUPPORT_Q = "isSupportQ";
    public static final String EXTRA_IS_DEBUG = "IsDebug";
    /**
     * These two keys contain spaces and must be matched exactly.
     */
    public static final String EXTRA_QPBOC_FORCE_ONLINE = "is QPBOC force online";
    public static final String EXTRA_PBOC_FORCE_ONLINE = "is PBOC force online";
    public static final String EXTRA_EMV_LOAD_SPEC = "ifEMV_LOAD_SPEC";
    public static final String EXTRA_EMV_LOAD_UNSPEC = "ifEMV_LOAD_UNSPEC";
    /**
     * Same string as ScanConstants.EXTRA_TIMEOUT.
     */
    public static final String EXTRA_TIMEOUT = "timeout";
    /**
     * The key is spelled "ifSupportZeroAmout" and must keep that spelling to match readers.
     */
    public static final String EXTRA_SUPPORT_ZERO_AMOUNT = "ifSupportZeroAmout";
    /**
     * contactless start type
     */
    public static final String EXTRA_CONTACTLESS_START_TYPE = "contactlessStartType";

    /**
     * Whether ic pinpad or mobile phone use NFC
     */
    public static final String EXTRA_USE_IC_DEVICE = "use_IC_device";
    //endregion

    //region use device flag
    public static final int DEVICE_FLAG_ICC = 0x1;
    /**
     * Device flags are single bits to be ORed together, e.g. ICC | NFC = 0x5.
     */
    public static final int DEVICE_FLAG_SWIPE = 0x2;
    public static final int DEVICE_FLAG_NFC = 0x4;
    public static final int DEVICE_FLAG_MANUAL = 0x8;
    //endregion

    //region   card type
    public static final String CARD_TYPE_USER = "USERCARD";
    public static final String CARD_TYPE_MASTER = "MASTERCARD";
    //endregion

    /**
     * construct from intent
     *
     * @param intent
     */
    public TransactionIntent(Intent intent) {
        super(intent);
    }

    /**
     * construct from intent; the int argument is ignored
     */
    public TransactionIntent(Intent intent, int i) {
        // The int argument is ignored.
        super(intent);
    }

    /**
     * construct with no action
     */
    public TransactionIntent() {
        super(new Intent());
    }

    /**
     * set if load EMV unspec
     */
    public TransactionIntent setEmvLoadUnspec(boolean emvLoadUnspec) {
        intent.putExtra(EXTRA_EMV_LOAD_UNSPEC, emvLoadUnspec);
        return this;
    }

    /**
     *
     * @return boolean, default false
     */
    public boolean isEmvLoadUnspec() {
        return intent.getBooleanExtra(EXTRA_EMV_LOAD_UNSPEC, false);
    }

    /**
     * set if load EMV spec
     */
    public TransactionIntent setEmvLoadSpec(boolean emvLoadSpec) {
        intent.putExtra(EXTRA_EMV_LOAD_SPEC, emvLoadSpec);
        return this;
    }

    /**
     *
     * @return boolean, default false
     */
    public boolean isEmvLoadSpec() {
        return intent.getBooleanExtra(EXTRA_EMV_LOAD_SPEC, false);
    }

    /**
     * set contactless start type
     *
     * @param contactlessStartType contact type
     * @return transactionIntent
     */
    public TransactionIntent setContactlessStartType(final int contactlessStartType) {
        intent.putExtra(EXTRA_CONTACTLESS_START_TYPE, contactlessStartType);
        return this;
    }

    /**
     * Whether ic pinpad or mobile phone use NFC
     *
     * @return transactionIntent
     */
    public TransactionIntent setUseIcDevice(final String useIcDevice) {
        intent.putExtra(EXTRA_USE_IC_DEVICE, useIcDevice);
        return this;
    }

    /**
     * Set whether zero amount is supported
     *
     * @param zero whether zero amount is supported
     * @return transactionIntent
     */
    public TransactionIntent setSupportZeroAmount(final Boolean zero) {
        // A null argument is stored as null and reads back as false.
        intent.putExtra(EXTRA_SUPPORT_ZERO_AMOUNT, zero);
        return this;
    }

    /**
     * Set other amount
     *
     * @param amount amount
     * @return transactionIntent
     */
    public TransactionIntent setOtherAmount(final int amount) {
        // Stored under the same key as setOtherAmountLong. getOtherAmount reads either type.
        intent.putExtra(EXTRA_OTHER_AMOUNT, amount);
        return this;
    }

    /**
     * Set other amount
     *
     * @param amount amount
     * @return transactionIntent
     */
    public TransactionIntent setOtherAmountLong(final long amount) {
        intent.putExtra(EXTRA_OTHER_AMOUNT, amount);
        return this;
    }



    /**
     * Set whether QPBOC is forced online
     *
     * @param QPBOCONLINE boolean
     * @return TransactionIntent
     */
    public TransactionIntent setQpbocForceOnline(final boolean QPBOCONLINE) {
        intent.putExtra(EXTRA_QPBOC_FORCE_ONLINE, QPBOCONLINE);
        return this;
    }



    /**
     * Set whether the trade supports EC
     *
     * @param ec bool
     * @return transactionIntent
     */
    public TransactionIntent setSupportEc(final boolean ec) {
        intent.putExtra(EXTRA_SUPPORT_EC, ec);
        return this;
    }


    /**
     * Set whether the transaction supports PBOC priority
     *
     * @param pbocFirst bool
     * @return TransactionIntent
     */
    public TransactionIntent setSupportPbocFirst(final boolean pbocFirst) {
        intent.putExtra(EXTRA_SUPPORT_PBOC_FIRST, pbocFirst);
        return this;
    }



    /**
     * Set whether the trade supports Q
     *
     * @param q of type bool
     * @return TransactionIntent
     */
    public TransactionIntent setSupportQ(final boolean q) {
        intent.putExtra(EXTRA_SUPPORT_Q, q);
        return this;
    }

    public TransactionIntent setTimeout(final int timeout) {
        intent.putExtra(EXTRA_TIMEOUT, timeout);
        return this;
    }


    /**
     * Set transaction time
     *
     * @param time transaction time
     * @return TransactionIntent
     */
    public TransactionIntent setTransactionTime(String time) {
        intent.putExtra(EXTRA_TRANSACTION_TIME, time);
        return this;
    }

    /**
     * get amount
     */
    public long getAmount() {
        // The int form is read first. If the extra is a long, getIntExtra returns the default 0
        // and the long read follows, e.g. setAmountLong(5000000000L) gives 5000000000. An int
        // amount of 0 also falls through, and a long read of an int extra returns 0, so the result
        // is still 0.
        long l = 0L;
        try{
            l = intent.getIntExtra(EXTRA_AMOUNT, 0);
            if (l == 0) {
                return intent.getLongExtra(EXTRA_AMOUNT, 0);
            } else {
                return l;
            }
        }catch (Exception e) {
            return intent.getLongExtra(EXTRA_AMOUNT,0);
        }
    }

    /**
     * get contactless start type, default 16
     */
    public int getContactlessStartType() {
        // Returns 16 when the extra is absent.
        return intent.getIntExtra(EXTRA_CONTACTLESS_START_TYPE, 16);
    }

    /**
     * Get ic required or use NFC
     *
     * @return UseIcDevice
     */
    public String getUseIcDevice() {
        return intent.getStringExtra(EXTRA_USE_IC_DEVICE);
    }
    /**
     * get Other amount
     */
    public long getOtherAmount() {
        // Same int-then-long read as getAmount.
        long l = 0L;
        try{
            l = intent.getIntExtra(EXTRA_OTHER_AMOUNT,0);
            if (l == 0) {
                return intent.getLongExtra(EXTRA_OTHER_AMOUNT, 0);
            } else {
                return l;
            }
        }catch (Exception e) {
            return intent.getLongExtra(EXTRA_OTHER_AMOUNT,0);
        }
    }

    /**
     * Gets the timeout value
     *
     * @return int, The default is 60
     */
    public int getTimeout() {
        return intent.getIntExtra(EXTRA_TIMEOUT, 60);
    }

    /**
     * Specifies transaction time
     */
    public String getTransactionTime() {
        return intent.getStringExtra(EXTRA_TRANSACTION_TIME);
    }

    /**
     * whether support zero
     */
    public boolean isSupportZeroAmount() {
        return intent.getBooleanExtra(EXTRA_SUPPORT_ZERO_AMOUNT, false);
    }

    /**
     * Query whether the test mode is the debug mode or the release mode
     *
     * @return true is is debug ,false is is release
     */
    public boolean isDebug() {
        return intent.getBooleanExtra(EXTRA_IS_DEBUG, false);
    }

    /**
     * Query whether the trade supports EC
     *
     * @return true is supported
     */
    public boolean isSupportEc() {
        return intent.getBooleanExtra(EXTRA_SUPPORT_EC, false);
    }


    /**
     * Query whether PBOC is forced online
     *
     * @return true is forced online
     */
    public boolean isPbocForceOnline() {
        // PBOC force online, PBOC first, QPBOC force online and Q all default to true when absent.
        // EC, zero amount and debug default to false.
        return intent.getBooleanExtra(EXTRA_PBOC_FORCE_ONLINE, true);
    }




    /**
     * Query whether the transaction supports PBOC priority
     *
     * @return true is supported
     */
    public boolean isSupportPbocFirst() {
        return intent.getBooleanExtra(EXTRA_SUPPORT_PBOC_FIRST, true);
    }

    /**
     * Query whether QPBOC is forced online
     *
     * @return true is forced online
     */
    public boolean isQpbocForceOnline() {
        return intent.getBooleanExtra(EXTRA_QPBOC_FORCE_ONLINE, true);
    }

    /**
     * Query if the trade supports Q
     *
     * @return true is supported
     */
    public boolean isSupportQ() {
        return intent.getBooleanExtra(EXTRA_SUPPORT_Q, true);
    }

    //region optional device
    /**
     * whether swipe is enabled in the use device flag
     *
     * @return true if swipe flag is set
     */
    public boolean hasSwipe() {
        // Without EXTRA_USE_DEVICE the flag is SWIPE | ICC | NFC = 0x7. Each has* call logs the
        // flag it read.
        int flag = intent.getIntExtra(EXTRA_USE_DEVICE, (DEVICE_FLAG_SWIPE | DEVICE_FLAG_ICC | DEVICE_FLAG_NFC));
        LogUtil.log("flag = ", flag, TransactionIntent.class);
        return (flag & DEVICE_FLAG_SWIPE) > 0;
    }


    public boolean hasManual() {
        // The default 0x7 lacks DEVICE_FLAG_MANUAL, so this returns false unless setUseDevice
        // included it.
        int flag = intent.getIntExtra(EXTRA_USE_DEVICE, (DEVICE_FLAG_SWIPE | DEVICE_FLAG_ICC | DEVICE_FLAG_NFC));
        LogUtil.log("flag = ", flag, TransactionIntent.class);
        return (flag & DEVICE_FLAG_MANUAL) > 0;
    }

    public boolean hasContact() {
        int flag = intent.getIntExtra(EXTRA_USE_DEVICE, (DEVICE_FLAG_SWIPE | DEVICE_FLAG_ICC | DEVICE_FLAG_NFC));
        LogUtil.log("flag = ", flag, TransactionIntent.class);
        return (flag & DEVICE_FLAG_ICC) > 0;
    }


    public boolean hasNfc() {
        int flag = intent.getIntExtra(EXTRA_USE_DEVICE, (DEVICE_FLAG_SWIPE | DEVICE_FLAG_ICC | DEVICE_FLAG_NFC));
        LogUtil.log("flag = ", flag, TransactionIntent.class);
        return (flag & DEVICE_FLAG_NFC) > 0;
    }

    /**
     * set whether supports flag of use device
     *
     * @param useDevice DEVICE_FLAG_ICC DEVICE_FLAG_SWIPE DEVICE_FLAG_NFC DEVICE_FLAG_MANUAL
     */
    public TransactionIntent setUseDevice(int useDevice) {
        // An explicit value replaces the default entirely. setUseDevice(DEVICE_FLAG_NFC) makes
        // hasSwipe and hasContact false, and 0 disables every device.
        intent.putExtra(EXTRA_USE_DEVICE, useDevice);
        return this;
    }
    //endregion

    public TransactionIntent setAmount(final int amount) {
        // Shares the key with setAmountLong. The later call replaces both the value and its type.
        intent.putExtra(EXTRA_AMOUNT, amount);
        return this;
    }

    public TransactionIntent setAmountLong(final long amount) {
        intent.putExtra(EXTRA_AMOUNT, amount);
        return this;
    }

    public TransactionIntent setDebug(boolean debug) {
        intent.putExtra(EXTRA_IS_DEBUG, debug);
        return this;
    }


}
