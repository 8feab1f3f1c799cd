package provisioning;

/**
 * The PEM certificates a CA hands out for the terminal: device, intermediate (CAD) and root.
 */
public class CertificateChain {

    private final String deviceCertificate;
    private final String intermediateCertificate;
    private final String rootCertificate;

    public CertificateChain(String deviceCertificate, String intermediateCertificate, String rootCertificate) {
        this.deviceCertificate = deviceCertificate;
        this.intermediateCertificate = intermediateCertificate;
        this.rootCertificate = rootCertificate;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public String getIntermediateCertificate() {
        return intermediateCertificate;
    }

    public String getRootCertificate() {
        return rootCertificate;
    }

    public boolean isComplete() {
        return deviceCertificate != null && !deviceCertificate.isEmpty()
                && intermediateCertificate != null && !intermediateCertificate.isEmpty()
                && rootCertificate != null && !rootCertificate.isEmpty();
    }
}
