/*
 * Runs PIN entry in three steps: it prepares the crypto device, calls a native PIN entry routine,
 * then adjusts the result for DUKPT. Preparation reads the KSN if DUKPT is enabled, stores a
 * supplied DK key and decrypts a supplied encrypted PAN. Any failure during preparation returns an
 * error message without entering a PIN. After entry, a non-empty PIN block gets the KSN appended
 * and the KSN is advanced.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.EnterPinMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.cashbox2.AppSettings;
import app.command.RouterContext;
import app.command2.BaseCommand;
import app.command4.OnlineTrxCommandDetails;
import app.error.ErrorCode;
import app.log.Logger;
import util.Hex;

public class EnterPinCommand extends BaseCommand<OnlineTrxCommandDetails> {
    /**
     * PIN entry command
     * @param other command to copy from
     */
    public EnterPinCommand(BaseCommand other) {
        super(other);
    }


    /**
     * Builds an EnterPinMessage that carries only the command id, serial number and the given
     * code, for failures that end the command early.
     */
    public final TerminalMessage errorResponse(ErrorCode errorCode) {
        TerminalMessage response = new EnterPinMessage();
        response.setCommandId(this.getDetails().getCommandId());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        response.setErrorCode(errorCode.code());
        return  response;
    }
    /**
     * Base64 flag 2 is NO_WRAP. Tap2Phone builds wrap the data in a Tap2PhoneKeyParam and other
     * builds in a plain KeyParams; both decrypt with the DEFAULT key type.
     */
    public final byte[] decryptPan(BaseCryptoDevice cryptoDevice, String hashBase64Encrypted) throws CryptoDeviceException {
            if (AppSettings.tap2Phone){
                return cryptoDevice.getKeyManager().decrypt(new Tap2PhoneKeyParam(KeyType.DEFAULT, Base64.decode(hashBase64Encrypted, 2), null, false, false,  null));
            } else {
                return cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.DEFAULT, Base64.decode(hashBase64Encrypted, 2)));
            }
    }

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);
        BaseCryptoDevice cryptoDevice = AbstractTerminal.getInstance().getCryptoDevice();

        String ksn = null;
        String hashHex = null;
        // pre-process
        try {
            if(cryptoDevice.getDUKPTOperator().isEnableDUKPT()) {
                ksn =  cryptoDevice.getDUKPTOperator().getKSNStr();
            }

            // save keys
            if (details.getDk() != null) {
                // The DK arrives as hex and is stored as raw bytes under key type DK before the
                // PAN is decrypted.
                cryptoDevice.getKeyManager().saveKey(new KeyParams(KeyType.DK, Hex.fromHex(details.getDk())));
            }

            if (details.getEncryptedPan() != null) {
                byte[] hash = decryptPan(cryptoDevice, details.getEncryptedPan());
                // The decrypted bytes become a string in the platform charset with every F
                // character removed, so 1234FFFF yields 1234.
                hashHex = new String(hash).replaceAll("F", "");
            }


        } catch (CryptoDeviceException e) {
            Logger.getInstance().error(className, Log.getStackTraceString(e));
            return errorResponse(e.getErrorCode());
        } catch (Exception e) {
            Logger.getInstance().error(className, Log.getStackTraceString(e));
            return errorResponse(ErrorCode.CommonError.ERROR_INVALID_ARG);
        }

        EnterPinMessage message =  EnterPin(context, details.getAmount(), details.getCurrency(), details.getLangCode(), details.getMessage(), details.getSpin(), hashHex);
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // post-process
        ErrorCode dukptOperationError = null;
        if(cryptoDevice.getDUKPTOperator().isEnableDUKPT()) {
            String pinblock = message.getPinblock();
            // Only a non-empty PIN block is suffixed with the KSN read before entry, and only then
            // is the KSN advanced.
            if (pinblock != null && !pinblock.isEmpty()) {
                message.setPinblock(pinblock + ksn);
                try {
                    cryptoDevice.getDUKPTOperator().increaseKSN();
                } catch (CryptoDeviceException e) {
                    // If advancing the KSN fails, the PIN block is kept but the message's error
                    // code is replaced.
                    dukptOperationError = e.getErrorCode();
                }
            }
        }

        if(dukptOperationError != null) {
            message.setErrorCode(dukptOperationError.code());
        }

        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return 30000L;
    }

    @Override
    public BaseCommand copy() {
        // The int argument selects the second constructor and is ignored.
        return new EnterPinCommand(this, 0);
    }

    private native EnterPinMessage EnterPin(Context context, String amount, String currency, String langCode, String message, String spin, String hash);

    public EnterPinCommand(BaseCommand other, int ignored) {
        super(other);
    }

    static {
        // Loads the native library at class initialisation so EnterPin can be linked.
        System.loadLibrary("native4");
    }
}
