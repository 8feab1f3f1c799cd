/*
 * Loads an encrypted KLK into the terminal's crypto device after checking a signature over the
 * transaction salt. performCommand takes the salt from the transaction context and decodes it and
 * the signature from Base64. It verifies the signature against the salt with the public key of the
 * KDM certificate, then decodes the KLK and decrypts it with the device's RKL. It saves 16 bytes
 * of the result as the KLK and returns the key's KCV. Each failing step returns at once with its
 * own LoadKlkError code, so no later step runs on input that failed an earlier check.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.LoadKLKMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ResultScreen;

import app.cashbox2.SignatureVerifier;

import app.command2.BaseCommand;

import app.command4.SignatureCommandDetails;

import app.error.ErrorCode;
import app.error.ModuleCode;

import app.log.Logger;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;

import exceptions.LoadKdmCertificateException;

import keystore.CertificateStore;

public class LoadKlkCommand extends BaseCommand<SignatureCommandDetails> {
    public LoadKlkCommand(LoadKlkCommand loadKLKCommand) {
        super(loadKLKCommand);
    }

    public LoadKlkCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    @Override
    public BaseCommand copy() {
        return new LoadKlkCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateMachine, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        final Context context = RouterContext.getContext(stateMachine);

        LoadKLKMessage response = new LoadKLKMessage();
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        response.setCommandId(details.getCommandId());

        // The salt always comes from the transaction context, replacing whatever the incoming
        // details carried.
        getDetails().setSalt(commandExecutorTransactionContext.getSalt());

        if (details.getSalt() == null || details.getSalt().isEmpty()) {
            response.setErrorCode(LoadKlkError.RAND_EMPTY_ERROR.code());
            return response;
        }

        byte[] rand = null;
        try {
            // A decode failure is only logged here and leaves rand null, so an undecodable salt
            // gets the same RAND_EMPTY_ERROR as a missing one.
            rand = Base64.decode(details.getSalt().getBytes());
        } catch (Exception e) {
            Logger.getInstance().error(className, "Base64 decode error " + Log.getStackTraceString(e));
        }
        if (rand == null) {
            response.setErrorCode(LoadKlkError.RAND_EMPTY_ERROR.code());
            return response;
        }

        if (details.getSignature() == null || details.getSignature().isEmpty()) {
            response.setErrorCode(LoadKlkError.VERIFY_SIGNATURE_ERROR.code());
            return response;
        }

        byte[] signature = null;
        try {
            // A decode failure is only logged, and signature stays null, which the check after
            // verification maps to VERIFY_SIGNATURE_ERROR.
            signature = Base64.decode(details.getSignature());
        } catch (Exception e) {
            Logger.getInstance().error(className, "Base64 decode error " + Log.getStackTraceString(e));
        }

        boolean verified = false;
        try {
            // The KDM certificate is loaded from the context on every call, and its public key is
            // checked against the signature over the decoded salt bytes.
            verified = SignatureVerifier.verify(
                    CertificateStore.loadKdmCertificate(context).getSubjectPublicKeyInfo(),
                    signature,
                    rand);
        } catch (LoadKdmCertificateException e) {
            Logger.getInstance().error(className, "KDM Cert loading error " + Log.getStackTraceString(e));
            // A missing or unreadable KDM certificate is reported apart from a bad signature.
            response.setErrorCode(LoadKlkError.LOAD_KDM_CRT_ERROR.code());
            return response;
        }

        if (signature == null || !verified) {
            response.setErrorCode(LoadKlkError.VERIFY_SIGNATURE_ERROR.code());
            return response;
        }


        // decode klk
        if (details.getKlk() == null || details.getKlk().isEmpty()) {
            response.setErrorCode(LoadKlkError.DECODE_KLK_ERROR.code());
            return response;
        }
        byte[] klk = null;
        try {
            byte[] klkBytes = Base64.decode(details.getKlk());
            // The RKL decrypts the Base64-decoded bytes with the given context.
            klk = AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context, klkBytes);
        } catch (LoadPrivateKeyException | DecryptException | DecoderException e) {
            Logger.getInstance().error(className, "KLK decription error " + Log.getStackTraceString(e));
            response.setErrorCode(LoadKlkError.DECODE_KLK_ERROR.code());
            return response;
        }

        if (klk == null) {
            response.setErrorCode(LoadKlkError.DECODE_KLK_ERROR.code());
            return response;

        } else if (klk.length < 20) {
            // At least 20 bytes are needed because the key is copied from offset 4 for 16 bytes:
            // 20 bytes covers indexes 4 to 19, and 19 bytes would overrun the source array.
            response.setErrorCode(LoadKlkError.KLK_SIZE_ERROR.code());
            return response;
        }


        // save klk
        BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
        // Only bytes 4 to 19 are stored. The first four bytes and anything after byte 19 are
        // dropped.
        byte[] keyArr = new byte[16];
        System.arraycopy(klk, 4, keyArr, 0, keyArr.length);
        try {
            keyManager.saveKey(new KeyParams(KeyType.KLK, keyArr));
        } catch (CryptoDeviceException e) {
            Logger.getInstance().error(className, "Save KLK in RKL error " + Log.getStackTraceString(e));
            // A failed save returns without reading a KCV.
            response.setErrorCode(LoadKlkError.KLK_LOAD_ERROR.code());
            return response;
        }

        try {
            // The key params name the key to read and carry no data, so null is passed for the
            // bytes.
            final String kcv = keyManager.getKeyKcvStr(new KeyParams(KeyType.KLK, null));
            response.setKlkKcv(kcv);
            response.setErrorCode("0");
        } catch (CryptoDeviceException e) {
            // A failed KCV read sets the crypto error code and shows a result screen for 5000 ms,
            // but the KLK saved above stays in place.
            response.setErrorCode(e.getErrorCode().code());
            (new ResultScreen(e, 5000)).show();
        }

        return response;
    }

    /**
     * One code per failure step, from 1 for the salt to 6 for the save. code() puts the module
     * code in the thousands, as in the other commands.
     */
    public enum LoadKlkError implements ErrorCode {
        RAND_EMPTY_ERROR(1),
        LOAD_KDM_CRT_ERROR(2),
        VERIFY_SIGNATURE_ERROR(3),
        DECODE_KLK_ERROR(4),
        KLK_SIZE_ERROR(5),
        KLK_LOAD_ERROR(6);

        public final int code;


        LoadKlkError(int val) {
            code = val;
        }

        /**
         * Builds a new array on each call listing all six constants in declaration order.
         */
        public static LoadKlkError[] allValues() {
            return new LoadKlkError[]{RAND_EMPTY_ERROR, LOAD_KDM_CRT_ERROR, VERIFY_SIGNATURE_ERROR, DECODE_KLK_ERROR,
                    KLK_SIZE_ERROR, KLK_LOAD_ERROR};
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_LOAD_KLK;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            return String.valueOf(ModuleCode.MODULE_COMMAND_LOAD_KLK.code * 1000 + code);
        }
    }
}
