// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLBatchSerialSn (not available here): batch and serial numbers kept on the reader.
package com.elink.sdk.entity;

public class YLBatchSerialSn {
    private String batchNo;
    private String serialNo;
    private String custormerSN;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getCustormerSN() {
        return custormerSN;
    }

    public void setCustormerSN(String custormerSN) {
        this.custormerSN = custormerSN;
    }
}
