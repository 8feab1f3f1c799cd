package detection;

import annotation.ExportName;
import annotation.Exposed;

public class ApkSignatureCheck {
    /**
     * The certificate and APK results are separate ints. Setting one leaves the other unchanged,
     * which is 0 by default.
     */
    @Exposed
    @ExportName("CertificateCheck")
    public int certificateCheck;
    @Exposed
    @ExportName("ApkCheck")
    public int apkCheck;

    public int getCertificateCheck() {
        return certificateCheck;
    }

    public void setCertificateCheck(int certificateCheck) {
        this.certificateCheck = certificateCheck;
    }

    public int getApkCheck() {
        return apkCheck;
    }

    public void setApkCheck(int apkCheck) {
        this.apkCheck = apkCheck;
    }
}
