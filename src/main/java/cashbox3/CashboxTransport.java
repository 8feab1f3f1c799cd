/*
 * Serves cashbox requests through the shared AsapServer: run waits until the server is idle,
 * initializes it once, then installs a listener that hands every incoming request to the Converter
 * handler and returns its result cast to the matching response type. Initialization builds the
 * terminal's PEM certificate chain, sets it as the server's auth key, picks the transport from the
 * ECR communication type, and registers signature providers whose keys live in the terminal's RKL
 * crypto device. The initialized flag is the only state carried between runs, and onStop shuts the
 * server's processors down.
 */
package cashbox3;

import android.content.Context;
import android.util.Log;

import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.protocol.request.AuthCancelRequest;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.EmergencyVoidRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.EmergencyVoidResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.sdk.common.CashboxSettings;

import org.jetbrains.annotations.NotNull;
import app.auth.session.AsapServer;
import app.auth.session.ProtocolApi;
import app.crypto2.ByteChannel;
import app.crypto2.RsaProvider;
import app.crypto2.Sha1RsaProvider;
import app.crypto2.VersionedProvider;
import app.log.Logger;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import keystore.CertificateChecker;
import sdk.exceptions.ConfigException;
import sdk.exceptions.DeviceException;
import sdk.exceptions.HardwareException;
import sdk.exceptions.ParamException;
import sdk.exceptions.PasswordException;

public class CashboxTransport extends AbstractCashboxTransport<Request, Response> {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String LOG_TAG = "com.sdk.common.cashbox.transport.a";
    public Context context;
    public CashboxSettings settings;

    /**
     * Set only when initServer completes; any early return leaves it false, so the next run
     * retries the whole initialization.
     */
    public boolean initialized = false;

    public CashboxTransport(Context context, CashboxSettings settings) {
        // The int constructor of the base sets nothing, so the handler stays null until setHandler
        // is called; a request arriving before that fails with NullPointerException in the
        // listener.
        super(0);
        this.context = context;
        this.settings = settings;
    }

    public static Context getContext(CashboxTransport transport) {
        return transport.context;
    }

    @Override
    public void onStop() {
        AsapServer.obtain(context).shutdownProcessors();
    }

    /**
     * Maps signature versions to providers: VERSION_20 to TerminalCipher and VERSION_21 to
     * TerminalSigner. The providers get null keys; their overridden sign and decrypt go to the
     * terminal's RKL device and not to the passed key.
     */
    public final void registerHandlers(Context context) {
        AsapServer server = AsapServer.obtain(context);
        VersionedProvider aVersionedSignatureProvider = new VersionedProvider();
        aVersionedSignatureProvider.register(VersionedProvider.version20, new TerminalCipher(null));
        aVersionedSignatureProvider.register(VersionedProvider.version21, new TerminalSigner(null));
        // Called by initServer after configureTransport, so the providers are installed once the
        // transport has been switched.
        server.setCallback(aVersionedSignatureProvider);
    }

    /**
     * Each failure is logged as a warning and returns without throwing, leaving initialized false.
     */
    public final void initServer(Context context, CashboxSettings cashboxSettings) {
        Logger.getInstance().debug(LOG_TAG, "initServer");
        String gfTerminalCrt;

        try {
            // Chain order is terminal, CAD, then root certificate; any exception while reading
            // them aborts initialization.
            gfTerminalCrt = "" + CertificateChecker.getTerminalCertificatePem(context);
            gfTerminalCrt += CertificateChecker.getCadCertificatePem(context);
            gfTerminalCrt += CertificateChecker.getRootCertificatePem(context);
        } catch (Exception re) {
            Logger.getInstance().warn(LOG_TAG, String.format("Failed init server: bad certificates chain. %s", Log.getStackTraceString(re)));
            return;
        }

        try {
            // A HardwareException from the server also aborts, before any transport is configured.
            setCertificateChain(context, gfTerminalCrt);
        } catch (HardwareException e) {
            Logger.getInstance().warn(LOG_TAG, String.format("Failed init server: set certificates chain. %s", Log.getStackTraceString(e)));
            return;
        }

        // Transport setup runs before handler registration, and both only after the auth key was
        // set.
        configureTransport(context, cashboxSettings);
        registerHandlers(context);
        Transport.TransportType transportType = TransportConfig.transportType;
        // Prints not set while TransportConfig holds no transport type.
        Logger.getInstance().info(LOG_TAG, String.format("Server transport: %s", transportType == null ? "not set" : transportType.name()));
        initialized = true;
    }

    /**
     * Installs the concatenated PEM chain as the server's auth key; HardwareException propagates
     * to initServer.
     */
    public final void setCertificateChain(Context context, String pemChain) throws HardwareException {
        AsapServer.obtain(context).setAuthKey(pemChain);
    }

    public final void configureTransport(Context context, CashboxSettings cashboxSettings) {
        // A null communication type returns at once, so neither TransportConfig nor
        // switchTransport is touched.
        if (cashboxSettings.getEcrSettings().getCommunicationType() == null) {
            return;
        }
        switch (cashboxSettings.getEcrSettings().getCommunicationType()) {
            // USB and COM share the USB transport type and the serial-backed session below; they
            // differ only in the port type chosen in open.
            case USB:
            case COM:
                TransportConfig.setTransportType(Transport.TransportType.USB);
                // Adapts the terminal's serial port to ByteChannel; each caught serial exception
                // is rethrown as ParamException with code 0 and the original message. Settings are
                // read when open runs, not when the session is created.
                TransportConfig.usbSession = new ByteChannel() {
                    // True only between a successful open and a successful close.
                    public boolean opened = false;

                    @Override
                    public ByteChannel reset() {
                        // Returns the same channel without touching the serial port.
                        return this;
                    }

                    @Override
                    public ByteChannel rewind() {
                        return null;
                    }

                    @Override
                    public boolean isOpen() {
                        return opened;
                    }

                    @Override
                    public void open() throws ParamException {
                        int stopBits;
                        // Setting _2 maps to two stop bits; every other value, one.
                        switch (cashboxSettings.getComUsbSettings().getStopBits()) {

                            case _2:
                                stopBits = 2;
                                break;
                            default:
                                stopBits = 1;
                        }
                        // The baud rate string is parsed as hexadecimal: "2580" gives 9600. A
                        // non-hex string throws NumberFormatException, which is not converted to
                        // ParamException.
                        BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(Integer.parseInt(cashboxSettings.getComUsbSettings().getBaudrate(), 16));
                        BaseSerial.DataBits dataBits = BaseSerial.DataBits.fromIntValue(cashboxSettings.getComUsbSettings().getNumberOfBits());
                        BaseSerial.Parity parity = BaseSerial.Parity.fromIntValue(cashboxSettings.getComUsbSettings().getParity().code);
                        BaseSerial.StopBits stopBitsEnum = BaseSerial.StopBits.fromIntValue(stopBits);
                        try {
                            // Port type is USB for the USB communication type and RS232 otherwise,
                            // here only COM; the device is /dev/ttyUSB with the configured port
                            // number.
                            AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits, parity, stopBitsEnum, new BaseSerial.Port(cashboxSettings.getEcrSettings().getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.USB ? BaseSerial.PortType.USB : BaseSerial.PortType.RS232, "/dev/ttyUSB", cashboxSettings.getComUsbSettings().getPortNumber()));
                        } catch (SerialOpenException | SerialInvalidParamsException | SerialHardwareException e) {
                            throw new ParamException(e.getMessage(), 0);
                        }
                        // Reached only when open did not throw, so a failed open leaves the
                        // channel reported closed.
                        opened = true;
                    }

                    @Override
                    public byte[] read(int requiredTimeout, int requiredLength) throws ParamException {
                        try {
                            // A serial timeout also arrives as ParamException.
                            return AbstractTerminal.getInstance().getSerial().read(requiredTimeout, requiredLength, null);
                        } catch (SerialNotOpenedException | SerialInvalidParamsException | SerialDataReadException | SerialTimeoutException | SerialHardwareException | SerialOpenException e) {
                            throw new ParamException(e.getMessage(), 0);
                        }
                    }

                    @Override
                    public void write(byte[] bytes) throws ParamException {
                        try {
                            AbstractTerminal.getInstance().getSerial().write(bytes);
                        } catch (SerialNotOpenedException | SerialInvalidParamsException | SerialDataWriteException | SerialHardwareException | SerialOpenException e) {
                            throw new ParamException(e.getMessage(), 0);
                        }
                    }

                    @Override
                    public void close() throws ParamException {
                        try {
                            AbstractTerminal.getInstance().getSerial().close();
                            // Cleared only after close succeeds; on failure the flag stays true
                            // and any exception becomes ParamException.
                            opened = false;
                        } catch (Exception e) {
                            throw new ParamException(e.getMessage(), 0);
                        }
                    }
                };
                break;
            case INTENT:
                // INTENT sets only the transport type; no session or port.
                TransportConfig.setTransportType(Transport.TransportType.INTENT);
                break;
            case ETHERNET:
                TransportConfig.setTransportType(Transport.TransportType.TCP);
                // The TCP port string is also parsed as hexadecimal: "1F90" gives 8080.
                TransportConfig.port = Integer.parseInt(cashboxSettings.getEthernetSettings().getTcpIpPort(), 16);
                break;
            // Any other type sets nothing but still reaches switchTransport.
            default:
                break;
        }

        // Runs for every non-null communication type, after TransportConfig has been updated.
        AsapServer.obtain(context).switchTransport(context);
    }

    public final boolean isReady(Context context) {
        // Ready means the server reports idle; run does nothing otherwise.
        return AsapServer.obtain(context).isIdle();
    }

    @Override
    public void run() {
        if (!isReady(context)) {
            return;
        }

        if (!initialized) {
            // Lazy, one-time initialization; run goes on to install the listener even if it
            // failed.
            initServer(context, settings);
        }

        // A fresh listener is set on every run that finds the server idle. Each method passes the
        // request to the Converter and casts its result, so a handler returning another response
        // type raises ClassCastException.
        AsapServer.obtain(context).setListener(new ProtocolApi() {
            @Override
            public StatusResponse processStatus(StatusRequest req) {
                // getHandler is read per request, so a handler set after run still takes effect.
                return (StatusResponse) getHandler().transform(req);
            }

            @Override
            public SaleResponse processSale(SaleRequest req) {
                return (SaleResponse) getHandler().transform(req);
            }

            @Override
            public RefundResponse processRefund(RefundRequest req) {
                return (RefundResponse) getHandler().transform(req);
            }

            @Override
            public AuthCancelResponse processAuthCancel(AuthCancelRequest req) {
                return (AuthCancelResponse) getHandler().transform(req);
            }

            @Override
            public ReportResponse processReport(ReportRequest req) {
                return (ReportResponse) getHandler().transform(req);
            }

            @Override
            public EmergencyVoidResponse processEmergencyVoid(EmergencyVoidRequest req) {
                return (EmergencyVoidResponse) getHandler().transform(req);
            }

            @Override
            public LogResponse processLog(LogRequest req) {
                return (LogResponse) getHandler().transform(req);
            }

            @Override
            public AuthorisationResponse processAuthorisation(AuthorisationRequest req) {
                return (AuthorisationResponse) getHandler().transform(req);
            }

            @Override
            public CardDataResponse processCardData(CardDataRequest req) {
                return (CardDataResponse) getHandler().transform(req);
            }

            @Override
            public PaymentResponse processPayment(PaymentRequest req) {
                return (PaymentResponse) getHandler().transform(req);
            }

            @Override
            public BalanceResponse processBalance(BalanceRequest req) {
                return (BalanceResponse) getHandler().transform(req);
            }

            @Override
            public VoidResponse processVoid(VoidRequest req) {
                return (VoidResponse) getHandler().transform(req);
            }

            @Override
            public ReconciliationResponse processReconciliation(ReconciliationRequest req) {
                return (ReconciliationResponse) getHandler().transform(req);
            }

            @Override
            public AuthConfirmResponse processAuthConfirm(AuthConfirmRequest req) {
                return (AuthConfirmResponse) getHandler().transform(req);
            }
        });
    }

    // Encrypts and decrypts with the terminal's RKL private key
    public class TerminalCipher extends RsaProvider {

        /**
         * The key goes to RsaProvider; registerHandlers passes null because sign and decrypt below
         * use the RKL device instead.
         */
        public TerminalCipher(RSAPrivateKey key) {
            super(key);
        }

        @Override
        @NotNull
        public byte[] sign(byte[] data) throws PasswordException, DeviceException {
            try {
                // Maps sign to the RKL encrypt operation, unlike TerminalSigner, which calls RKL
                // sign; a key-load failure becomes PasswordException, an encryption failure
                // DeviceException.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().encrypt(context, data);
            } catch (LoadPrivateKeyException e) {
                throw new PasswordException("TerminalSigner: Cannot load terminal signed private key", 0);
            } catch (EncryptException e2) {
                throw new DeviceException("TerminalSigner: Cannot sign data with terminal private key", 0);
            }
        }

        @Override
        @NotNull
        public byte[] decrypt(byte[] data) throws PasswordException, ConfigException {
            try {
                // Decryption uses the terminal's RKL key; a DecryptException becomes
                // ConfigException.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context, data);
            } catch (LoadPrivateKeyException e) {
                throw new PasswordException("TerminalSigner: Cannot load terminal decrypted private key", 0);
            } catch (DecryptException e2) {
                throw new ConfigException("TerminalSigner: Cannot decrypt data with terminal private key", 0);
            }
        }
    }

    // Signs and decrypts with the terminal's RKL private key
    public class TerminalSigner extends Sha1RsaProvider {

        public TerminalSigner(RSAPrivateKey privateKey) {
            // Passes the key, null from registerHandlers, and 0 to Sha1RsaProvider.
            super(privateKey, 0);
        }

        @Override
        @NotNull
        public byte[] sign(byte[] data) throws PasswordException, DeviceException {
            try {
                // Uses the RKL sign operation with the outer transport's context; exceptions map
                // as in TerminalCipher.sign.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().sign(context, data);
            } catch (LoadPrivateKeyException e) {
                throw new PasswordException("TerminalSigner: Cannot load terminal signed private key", 0);
            } catch (EncryptException e2) {
                throw new DeviceException("TerminalSigner: Cannot sign data with terminal private key", 0);
            }
        }


        @Override
        @NotNull
        public byte[] decrypt(byte[] data) throws PasswordException, ConfigException {
            try {
                // Same RKL decrypt and exception mapping as TerminalCipher.decrypt.
                return AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context, data);
            } catch (LoadPrivateKeyException e) {
                throw new PasswordException("TerminalSigner: Cannot load terminal decrypted private key", 0);
            } catch (DecryptException e2) {
                throw new ConfigException("TerminalSigner: Cannot decrypt data with terminal private key", 0);
            }
        }
    }
}
