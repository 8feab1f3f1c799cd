package rkl.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import app.device3.DeviceId;
import app.error.ErrorCode;
import app.network.UrlScheme;
import aria.host.CaStandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.sdk.common.logics.sdk.SDKConfig;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import devicemanager.K10DeviceService;
import devicemanager.K10Devices;
import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import keystore.CertificateChecker;
import keystore.RklError;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote key loading through a CAD device on the terminal's serial line (K10, its serial port
 * stand-in). The terminal makes its key pair and certificate request, the CAD (played here, with
 * the CA stand-in behind it) answers with the chain, and the terminal refuses it: its root is not
 * the pinned one. Nothing of the chain is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RklOnboardingTest {

    /** The CAD end of the line: a certificate request is answered with ACK and the chain, terminal first. */
    static final class CadPeer extends K10Devices.SerialPort {
        final CaStandIn ca;
        final List<String> requests = new ArrayList<>();

        CadPeer(CaStandIn ca) {
            this.ca = ca;
        }

        @Override
        public synchronized boolean write(byte[] data) throws RemoteException {
            boolean written = super.write(data);
            if (written && data.length > 4 && data[0] == 0x02) {
                int length = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                BerTlv csr = new BerTlvParser().parse(data, 3, length).find(new BerTag(0x42));
                if (csr != null) {
                    requests.add(csr.getTextValue());
                    JsonObject chain = JsonParser.parseString(ca.apply(csr.getTextValue())).getAsJsonObject();
                    feed(answer(new BerTlvBuilder()
                            .addText(new BerTag(0x43), chain.get("certificate").getAsString())
                            .addText(new BerTag(0x43), chain.get("cad_certificate").getAsString())
                            .addText(new BerTag(0x43), chain.get("root_certificate").getAsString())
                            .buildArray()));
                }
            }
            return written;
        }

        /** ACK, STX, big-endian length, payload, XOR over STX..payload. */
        private static byte[] answer(byte[] payload) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x02);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
            frame.write(payload, 0, payload.length);
            byte lrc = 0;
            for (byte b : frame.toByteArray()) {
                lrc ^= b;
            }
            frame.write(lrc);
            byte[] body = frame.toByteArray();
            byte[] out = new byte[body.length + 1];
            out[0] = 0x06;
            System.arraycopy(body, 0, out, 1, body.length);
            return out;
        }
    }

    /** Records the codes the onboarding reports; every other step only shows progress. */
    static final class Steps implements RklOnboarding.KeyGenStatusListener {
        final List<ErrorCode> errors = new ArrayList<>();
        boolean certificatesTaken;

        @Override public void onKeyGenStart() { }
        @Override public void onKeyGenerating() { }
        @Override public void onKeyGenerated() { }
        @Override public void onKeyGenFailed() { }
        @Override public void onCsrStart() { }
        @Override public void onCsrError(ErrorCode errorCode) { errors.add(errorCode); }
        @Override public void onCsrFetchFailed(ErrorCode errorCode) { errors.add(errorCode); }
        @Override public void onCsrFailed(ErrorCode errorCode) { errors.add(errorCode); }
        @Override public void onCertRequest() { }
        @Override public void onCertVerifying() { }
        @Override public void onCertInstalling() { certificatesTaken = true; }
        @Override public void onCertFailed() { }
        @Override public void onCertSaved() { }
        @Override public void onCsrGenerationFailed() { }
    }

    private static void initializeK10() throws InterruptedException {
        // a fresh terminal: an earlier run in this process may have put another in its place
        TerminalFactory.getInstance().clearTerminal();
        TerminalFactory.getInstance().selectTerminal(TerminalType.CENTERM_K10);
        SdkConfig config = new SdkConfig(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        config.setPackageName("com.integration.multihal");
        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", "7777", UrlScheme.HTTP));
        config.setCaAddress(new SDKConfig.Address("127.0.0.1", "7778", UrlScheme.HTTP));
        CountDownLatch initialized = new CountDownLatch(1);
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
                initialized.countDown();
            }

            @Override
            public void onError(Throwable th) {
                throw new AssertionError(th);
            }
        });
        for (int i = 0; i < 400 && !initialized.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cadChainIsRefusedWhenItsRootIsNotThePinnedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        initializeK10();
        CadPeer cad = new CadPeer(new CaStandIn());
        K10DeviceService.get().put(DeviceId.SERIAL_PORT, cad);
        Steps steps = new Steps();
        boolean onboarded;
        try {
            onboarded = new RklOnboarding(RklOnboarding.CaType.CAD, steps, () -> false).onboard(context);
        } finally {
            K10DeviceService.get().put(DeviceId.SERIAL_PORT, K10Devices.get().serialPort);
        }

        assertFalse(onboarded);
        assertEquals(1, cad.requests.size());
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(cad.requests.get(0))).readObject();
        assertEquals(AbstractTerminal.getInstance().getSN(),
                IETFUtils.valueToString(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue()));
        assertTrue(steps.certificatesTaken);
        assertEquals(1, steps.errors.size());
        assertEquals(RklError.ERROR_ROOT_BLACKLIST, steps.errors.get(0));
        assertFalse(CertificateChecker.verifyKeyPairAndCertificates(context));
    }
}
