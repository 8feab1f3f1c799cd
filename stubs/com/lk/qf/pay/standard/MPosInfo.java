// Stand-in for the com.lk.qf.pay mPOS SDK (outside host-app SDK, not served): only what app.mpos.BluetoothMPos uses.
package com.lk.qf.pay.standard;

public class MPosInfo {
    public String softVer;
    public String hardSN;
    public String clientSN;
    public String productModel;

    public void setSoftVer(String softVer) { this.softVer = softVer; }

    public void setHardSN(String hardSN) { this.hardSN = hardSN; }

    public void setClientSN(String clientSN) { this.clientSN = clientSN; }

    public void setProductModel(String productModel) { this.productModel = productModel; }
}
