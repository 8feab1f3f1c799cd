// Part of the stand-in for the vendor POS SDK's PED (com.pos.sdk.security.PosSecurityManager):
// SM2 on the sm2p256v1 curve with BouncyCastle. Public keys are X||Y (64 bytes, or 65 with 04).
package com.pos.sdk.security;

import com.pos.sdk.utils.PosByteArray;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.security.SecureRandom;

final class Sm2 {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private Sm2() {
    }

    private static ECPublicKeyParameters pub(byte[] key) {
        byte[] enc = key;
        if (key.length == 64) {
            enc = new byte[65];
            enc[0] = 4;
            System.arraycopy(key, 0, enc, 1, 64);
        }
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(enc), DOMAIN);
    }

    private static ECPrivateKeyParameters priv(byte[] key) {
        return new ECPrivateKeyParameters(new BigInteger(1, key), DOMAIN);
    }

    static int encrypt(byte[] publicKey, byte[] data, PosByteArray out) {
        try {
            SM2Engine e = new SM2Engine();
            e.init(true, new ParametersWithRandom(pub(publicKey), new SecureRandom()));
            out.set(e.processBlock(data, 0, data.length));
            return 0;
        } catch (Exception ex) {
            return PosSecurityManager.ERR_CRYPTO;
        }
    }

    static int decrypt(byte[] privateKey, byte[] data, PosByteArray out) {
        try {
            SM2Engine e = new SM2Engine();
            e.init(false, priv(privateKey));
            out.set(e.processBlock(data, 0, data.length));
            return 0;
        } catch (Exception ex) {
            return PosSecurityManager.ERR_CRYPTO;
        }
    }

    static int sign(byte[] privateKey, byte[] data, PosByteArray out) {
        try {
            SM2Signer s = new SM2Signer();
            s.init(true, new ParametersWithRandom(priv(privateKey), new SecureRandom()));
            s.update(data, 0, data.length);
            out.set(s.generateSignature());
            return 0;
        } catch (Exception ex) {
            return PosSecurityManager.ERR_CRYPTO;
        }
    }

    static int verify(byte[] publicKey, byte[] signature, byte[] data) {
        try {
            SM2Signer s = new SM2Signer();
            s.init(false, pub(publicKey));
            s.update(data, 0, data.length);
            return s.verifySignature(signature) ? 0 : PosSecurityManager.ERR_CRYPTO;
        } catch (Exception ex) {
            return PosSecurityManager.ERR_CRYPTO;
        }
    }

    static int digest(byte[] publicKey, byte[] userId, byte[] data, PosByteArray out) {
        try {
            ECPublicKeyParameters k = pub(publicKey);
            SM3Digest d = new SM3Digest();
            int bits = userId.length * 8;
            d.update((byte) (bits >> 8));
            d.update((byte) bits);
            d.update(userId, 0, userId.length);
            for (BigInteger v : new BigInteger[]{CURVE.getCurve().getA().toBigInteger(), CURVE.getCurve().getB().toBigInteger(),
                    CURVE.getG().getAffineXCoord().toBigInteger(), CURVE.getG().getAffineYCoord().toBigInteger(),
                    k.getQ().getAffineXCoord().toBigInteger(), k.getQ().getAffineYCoord().toBigInteger()}) {
                byte[] b = fixed(v);
                d.update(b, 0, b.length);
            }
            byte[] z = new byte[32];
            d.doFinal(z, 0);
            d.reset();
            d.update(z, 0, z.length);
            d.update(data, 0, data.length);
            byte[] e = new byte[32];
            d.doFinal(e, 0);
            out.set(e);
            return 0;
        } catch (Exception ex) {
            return PosSecurityManager.ERR_CRYPTO;
        }
    }

    private static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }
}
