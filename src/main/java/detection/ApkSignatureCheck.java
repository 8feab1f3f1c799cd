/*
 * Holds two integer results, for a certificate check and an APK check, that Gson maps to and from
 * JSON under the keys given in @SerializedName.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ApkSignatureCheck {
    @Expose
    @SerializedName("CertificateCheck")
    public int certificateCheck;
    @Expose
    @SerializedName("ApkCheck")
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
