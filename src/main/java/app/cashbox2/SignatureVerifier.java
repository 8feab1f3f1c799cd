package app.cashbox2;

import java.io.IOException;

import lz.e2_2;

import tx.e1_2;

import xy.e0_2;

public class SignatureVerifier {

    /**
     * Returns true only when the signature check passes. Any exception returns false, including
     * the one raised when a key that failed to parse is left null below.
     */
    public static boolean verify(e1_2 publicKey, byte[] signature, byte[] message) {
        pz.w_2 pSigner = new pz.w_2(new e0_2());
        try {
            jx.a0_2 keyParameters;
            try {
                keyParameters = jx.a0_2.x(aw.e0_2.C(publicKey.B().H()));
            } catch (IOException e) {
                e.printStackTrace();
                keyParameters = null;
            }
            pSigner.a(false, new e2_2(false, keyParameters.y(), keyParameters.z()));

            pSigner.update(message, 0, message.length);
            if (!pSigner.b(signature))
                return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
