/*
 * Installs the certificate from the request as root, then answers with the terminal's CAD and
 * device certificates plus a Base64 salt. The steps run in order, and each failure returns at once
 * with its own SendCertErrorCode, keeping any fields set earlier in the message. On success the
 * code is "0" and the salt is also stored on the transaction context.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.NativeChannel;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.SendCertMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import util.RandomBytes;

import app.cashbox2.AppSettings;
import app.command2.BaseCommand;
import app.command4.CertificateCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.log.Logger;
import certerrors.CadCertificateException;
import certerrors.KdmStoreException;
import certerrors.KdmCertificateException;
import certerrors.KdmChainException;
import certerrors.RootCertificateException;
import certerrors.TerminalCertificateException;
import org.bouncycastle.util.encoders.Base64;
import keystore.CertificateChecker;

public class SendCertCommand extends BaseCommand<CertificateCommandDetails> {

    public SendCertCommand(SendCertCommand sendCertCommand) {
        super(sendCertCommand);
    }

    @Override
    public BaseCommand copy() {
        // The cast picks the BaseCommand constructor over the SendCertCommand one.
        return new SendCertCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    @Override
    public TerminalMessage performCommand(StateRouter router, CommandExecutorTransactionContext context) {

        Context applicationContext = RouterContext.getContext(router);

        SendCertMessage sendCertMessage = new SendCertMessage();

        sendCertMessage.setCommandId(details.getCommandId());
        sendCertMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());


        // A null or empty certificate fails with the verify code without calling the checker.
        if (details.getCertificate() == null || details.getCertificate().isEmpty()) {
            sendCertMessage.setErrorCode(SendCertErrorCode.VERIFY_CERT_ERROR.code());
            return sendCertMessage;
        }

        try {
            // if cert is not ok, exception will be thrown
            CertificateChecker.installAndVerifyRoot(applicationContext, details.getCertificate());
        } catch (KdmChainException | KdmCertificateException | RootCertificateException error) {
            // Chain, certificate and root errors all map to VERIFY_CERT_ERROR; only a store
            // failure gets its own code.
            Logger.getInstance().error(className, "KDM Signature error " + Log.getStackTraceString(error));
            sendCertMessage.setErrorCode(SendCertErrorCode.VERIFY_CERT_ERROR.code());
            return sendCertMessage;
        } catch (KdmStoreException error) {
            Logger.getInstance().error(className, "Save KDM Cert error " + Log.getStackTraceString(error));
            sendCertMessage.setErrorCode(SendCertErrorCode.SAVE_KDM_CERT_ERROR.code());
            return sendCertMessage;
        }

        try {
            // if cert is not ok, exception will be thrown
            String cadCertificate = CertificateChecker.getCadCertificatePem(applicationContext);
            sendCertMessage.setCadCert(cadCertificate);
        } catch (CadCertificateException error) {
            Logger.getInstance().error(className, "Load CAD Cert error " + Log.getStackTraceString(error));
            // Returning here means neither certificate field is set in the response.
            sendCertMessage.setErrorCode(SendCertErrorCode.LOAD_CAD_CERT_ERROR.code());
            return sendCertMessage;
        }

        try {
            // if cert is not ok, exception will be thrown
            String terminalCertificate = CertificateChecker.getTerminalCertificatePem(applicationContext);
            sendCertMessage.setDeviceCert(terminalCertificate);
        } catch (TerminalCertificateException error) {
            Logger.getInstance().error(className, "Load TERM Cert error " + Log.getStackTraceString(error));
            // The CAD certificate set above stays in this failed response.
            sendCertMessage.setErrorCode(SendCertErrorCode.LOAD_TERM_CERT_ERROR.code());
            return sendCertMessage;
        }

        byte[] randomBytes;
        // With tap2Phone on, the salt bytes come from native channel 0 instead of the local
        // generator.
        if (AppSettings.tap2Phone) {
            randomBytes = new NativeChannel(0).receive();
        } else {
            // gen rand
            randomBytes = RandomBytes.generate(16);
        }
        try {
            // Encoding 16 bytes gives 24 Base64 characters, the last two being '=' padding.
            byte[] encoded = Base64.encode(randomBytes);
            sendCertMessage.setSalt(new String(encoded));
        } catch (Exception error) {
            Logger.getInstance().error(className, "Base64 encode error " + Log.getStackTraceString(error));
            sendCertMessage.setErrorCode(SendCertErrorCode.GEN_RAND_ERROR.code());
            return sendCertMessage;
        }

        // Success is reported as the literal code "0".
        sendCertMessage.setErrorCode("0");
        // The salt reaches the context only here, after every earlier step has passed.
        context.setSalt(sendCertMessage.getSalt());
        return sendCertMessage;


    }


    /**
     * A code is the module code times 1000 plus the value. With a module code of 7, for example,
     * GEN_RAND_ERROR would read 7004.
     */
    public enum SendCertErrorCode implements ErrorCode {
        VERIFY_CERT_ERROR(1),
        LOAD_TERM_CERT_ERROR(2),
        LOAD_CAD_CERT_ERROR(3),
        GEN_RAND_ERROR(4),
        SAVE_KDM_CERT_ERROR(5);

        public final int value;

        SendCertErrorCode(int value) {
            this.value = value;
        }

        @Override
        public String code() {
            return String.valueOf(ModuleCode.MODULE_COMMAND_SEND_CERT.code * 1000 + this.value);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_SEND_CERT;
        }

        @Override
        public int getValue() {
            return this.value;
        }
    }

    public SendCertCommand(BaseCommand copy) {
        super(copy);
    }
}
