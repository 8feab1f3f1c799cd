/*
 * Holds the parameters of one transaction as mutable fields with getters and setters, several of
 * them preset to defaults. The amount and the amount-back value can each be set either from a
 * string, converted by Funs.StrAmtToLong, or from a boxed Long. Both routes store 0 for null, and
 * whichever setter ran last decides the stored value.
 */
package com.selderix.i9000s.api.emv;

public class PayPassTransData {
    private int bTranstype;
    /**
     * Written by setlAmount(String) or setLongAmount(Long); the last call wins.
     */
    private long lAmount;
    /**
     * Written by setlAountBack(String) or setLongAountBack(Long); the last call wins.
     */
    private long lAountBack;
    private int balanceBeforeGac=100;
    private int balanceAferGac=100;
    private int iCheckCardTimeouts=30;
    private int transCategoryCode=1;
    private int TransCurrCode;
    private int transCurrExp=2;
    private int bForceInputPin=0;
    private int bSupportDRL=0;
    private int accountType=0;

    private int iCheckCardMode = 7;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getbSupportDRL() {
        return bSupportDRL;
    }

    public void setbSupportDRL(int bSupportDRL) {
        this.bSupportDRL = bSupportDRL;
    }

    public int getbForceInputPin() {
        return bForceInputPin;
    }

    public void setbForceInputPin(int bForceInputPin) {
        this.bForceInputPin = bForceInputPin;
    }

    public int getBalanceAferGac() {
        return balanceAferGac;
    }

    public void setBalanceAferGac(int balanceAferGac) {
        this.balanceAferGac = balanceAferGac;
    }

    public int getBalanceBeforeGac() {
        return balanceBeforeGac;
    }

    public void setBalanceBeforeGac(int balanceBeforeGac) {
        this.balanceBeforeGac = balanceBeforeGac;
    }

    public int getbTranstype() {
        return bTranstype;
    }

    public void setbTranstype(int bTranstype) {
        this.bTranstype = bTranstype;
    }

    public int getiCheckCardMode() {
        return iCheckCardMode;
    }

    public void setiCheckCardMode(int iCheckCardMode) {
        this.iCheckCardMode = iCheckCardMode;
    }

    public int getiCheckCardTimeouts() {
        return iCheckCardTimeouts;
    }

    public void setiCheckCardTimeouts(int iCheckCardTimeouts) {
        this.iCheckCardTimeouts = iCheckCardTimeouts;
    }

    public int getTransCategoryCode() {
        return transCategoryCode;
    }

    public void setTransCategoryCode(int transCategoryCode) {
        this.transCategoryCode = transCategoryCode;
    }

    public int getTransCurrCode() {
        return TransCurrCode;
    }

    /**
     * Assigns the capitalised field TransCurrCode; the parameter name differs from it only in
     * case, so no this. qualifier is needed.
     */
    public void setTransCurrCode(int transCurrCode) {
        TransCurrCode = transCurrCode;
    }

    public int getTransCurrExp() {
        return transCurrExp;
    }

    public void setTransCurrExp(int transCurrExp) {
        this.transCurrExp = transCurrExp;
    }

    public long getlAmount() {
        return lAmount;
    }

    /**
     * Null stores 0. Any other string goes through Funs.StrAmtToLong, and its result, or any
     * exception it throws for malformed text, passes through unchanged.
     */
    public void setlAmount(String lAmount) {
        if(lAmount==null)
            this.lAmount=0;
        else
            this.lAmount = Funs.StrAmtToLong(lAmount);
    }

    /**
     * Unboxes a non-null Long directly without string conversion; null stores 0.
     */
    public void setLongAmount(Long lAmount){
        if(lAmount==null)
            this.lAmount=0;
        else
            this.lAmount = lAmount;
    }

    /**
     * Same null-to-0 rule as setLongAmount, applied to the amount-back field.
     */
    public void setLongAountBack(Long lAountBack) {
        if(lAountBack==null)
            this.lAountBack =0;
        else
            this.lAountBack = lAountBack;
    }

    public long getlAountBack() {
        return lAountBack;
    }

    /**
     * String counterpart of setLongAountBack, using the same Funs.StrAmtToLong conversion as
     * setlAmount.
     */
    public void setlAountBack(String lAountBack) {
        if(lAountBack==null)
            this.lAountBack=0;
        else
            this.lAountBack = Funs.StrAmtToLong(lAountBack);
    }
}
