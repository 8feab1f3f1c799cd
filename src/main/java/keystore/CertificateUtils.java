package keystore;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import app.codec4.HexUtil;

import p20.b0_2;

import q20.g_2$a;
import q20.s_2;

import tx.o_2;

import xy.c0_2;

public class CertificateUtils {

    public static String toPem(o_2 cert) {
        StringWriter str = new StringWriter();
        try (e40.g_2 w = new e40.g_2(str)) {
            w.c(new e40.c_2("CERTIFICATE", cert.getEncoded()));
            w.flush();
        } catch (IOException e) {
        }
        return str.toString();
    }

    public static o_2 parseCertificate(Reader reader) throws IOException {

        e40.f_2 keyReader = new e40.f_2(reader, 0);
        e40.c_2 data;
        try {
            data = keyReader.u();
        } finally {
            try {
                keyReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return o_2.y(data.c);
    }

    public static boolean matchesFingerprint(o_2 cert, String fpHex) {
        if (cert == null || fpHex == null) return false;
        byte[] tmp = new byte[20];
        try {
            c0_2 digest = new c0_2();
            digest.update(cert.getEncoded(),
                    0, cert.getEncoded().length);
            digest.c(tmp, 0);
        } catch (IOException e) {
            return false;
        }
        return fpHex.equals(HexUtil.bytesToHex(tmp));
    }

    public static boolean isIssuedBy(o_2 cert, o_2 issuer) throws b0_2, xx.c_2 {
        xx.j_2 x509 = new xx.j_2(cert);
        xx.j_2 parent = new xx.j_2(issuer);

        s_2 contentVerifierProvider =
                new s_2(new p20.j_2(0));
        return x509.r(new g_2$a(
                contentVerifierProvider, parent));
    }
}
