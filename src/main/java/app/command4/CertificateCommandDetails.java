package app.command4;

import lombok.Getter;
import serialization.Exposed;
import serialization.ExportName;

/**
 * Holds one exported certificate string. It is final and set only from another instance.
 */
public class CertificateCommandDetails extends BaseCommandDetails {

    public CertificateCommandDetails(CertificateCommandDetails original) {
        super(original);

        this.certificate = original.certificate;
    }

    @Override
    public BaseCommandDetails copy() {
        return new CertificateCommandDetails(this);
    }

    //region Fields

    @ExportName("CERTIFICATE")
    @Exposed
    @Getter
    public final String certificate;

    //endregion
}
