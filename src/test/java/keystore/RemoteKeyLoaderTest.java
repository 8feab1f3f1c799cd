package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import app.cashbox2.AppSettings;
import com.sdk.common.processing.EngineTestTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;

/**
 * The RKL key pair and the PKCS#10 request sent to the CAD/CA: subject CN is the terminal's
 * serial number, the request carries the pair's public key and is signed with its private key.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeyLoaderTest {

    @Test
    public void csrNamesTheTerminalAndIsSignedByTheNewKeyPair() throws Exception {
        new CadProtocolTest.CadTerminal();
        RemoteKeyLoader rkl = new RemoteKeyLoader();
        PEMKeyPair pair = rkl.generateClearKeyPair();

        String pem = rkl.generateCSR(pair);

        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject();
        assertEquals("00000001", IETFUtils.valueToString(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue()));
        assertEquals(pair.getPublicKeyInfo(), csr.getSubjectPublicKeyInfo());
        assertEquals(PKCSObjectIdentifiers.sha1WithRSAEncryption, csr.getSignatureAlgorithm().getAlgorithm());
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder()
                .build(new JcaPKCS10CertificationRequest(csr).getPublicKey())));
    }

    @Test
    public void privateKeyTheCryptoDeviceFailsToSaveIsReportedAsNotSaved() throws Exception {
        AppSettings.tap2Phone = false;
        BaseKeyManager failing = (BaseKeyManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseKeyManager.class}, (proxy, method, args) -> {
                    throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
                });
        BaseCryptoDevice device = (BaseCryptoDevice) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseCryptoDevice.class}, (proxy, method, args) ->
                        method.getName().equals("getKeyManager") ? failing : null);
        new EngineTestTerminal() {
            @Override public BaseCryptoDevice getCryptoDeviceInternal() { return device; }
        };
        RemoteKeyLoader rkl = new RemoteKeyLoader();
        PEMKeyPair pair = rkl.generateClearKeyPair();

        try {
            rkl.savePrivateKey(RuntimeEnvironment.getApplication(), pair.getPrivateKeyInfo());
            fail("a key the crypto device did not save was reported as saved");
        } catch (SavePrivateKeyException expected) {
        }
    }
}
