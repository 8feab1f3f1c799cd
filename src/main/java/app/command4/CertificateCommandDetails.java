/*
 * Carries one certificate string, keyed CERTIFICATE in JSON; copy() goes through the copy
 * constructor, so a copy keeps this runtime type.
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CertificateCommandDetails extends BaseCommandDetails {

    public CertificateCommandDetails(CertificateCommandDetails original) {
        super(original);

        // Sharing the reference is enough here, since String is immutable.
        this.certificate = original.certificate;
    }

    @Override
    public BaseCommandDetails copy() {
        return new CertificateCommandDetails(this);
    }

    //region Fields

    @SerializedName("CERTIFICATE")
    @Expose
    @Getter
    public final String certificate;

    //endregion
}
