/*
 * Mutable record of reader limits, passed in arrays to EmvCore.setExpresspayDrl. Its byte arrays
 * start at fixed lengths of 6, 2, 6 and 6.
 */
package com.dorvovan.libpboc;

public class DynamicReaderLimitForExpressPay  {

    public byte limitType;
    public byte[] aidPrefix = new byte[6];
    public byte[] floorLimit = new byte[2];
    public byte[] transactionLimit = new byte[6];
    public byte[] offlineLimit = new byte[6];
    public byte statusCheck;
    public byte onDeviceCvm;
    public byte cvmFlags;
    public byte statusFlags;
    public byte cvmLimit;
    public byte readerMode;
}
