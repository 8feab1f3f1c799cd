/*
 * Returns the terminal's keys and key files to a fresh state. reset first writes random 16-byte
 * values as the KLK, MMAC and MPIN keys and clears the VSN and hash preferences. It then deletes
 * the RKL certificate and key files and the VSN config file. reset is static and is not called
 * from performCommand, which only replies with OK, the command id and the terminal serial.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ResetMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.io.File;
import java.security.SecureRandom;

import app.command2.BaseCommand;

import app.command4.WrapCommandDetails;

import app.error.ErrorCode;
import app.error.FileNames;

import app.storage2.FilesUtils;

import prefs.PreferenceStore;

import keystore.HashUtils;

public class ResetCommand extends BaseCommand<WrapCommandDetails> {
    public ResetCommand(BaseCommand<WrapCommandDetails> baseCommand) {
        super(baseCommand);
    }

    /**
     * Files that do not exist are passed over.
     */
    private static void deleteFiles(final Context context) {
        final FileNames.ConfigFile[] filesToRemove = new FileNames.ConfigFile[]{
            FileNames.ConfigFile.CERT_FILE_HOST,
            FileNames.ConfigFile.CERT_FILE_KDM,
            FileNames.ConfigFile.KEY_FILE_PRIVATE,
            FileNames.ConfigFile.KEY_FILE_PUBLIC,
            FileNames.ConfigFile.CERT_FILE_CAD,
            FileNames.ConfigFile.CERT_FILE_ROOT,
            FileNames.ConfigFile.CERT_FILE_TERM
        };

        for (FileNames.ConfigFile file : filesToRemove) {
            File fl = FilesUtils.getFile(context, "rkl", file.fileName);

            // The first file that exists but cannot be deleted ends the method, leaving the
            // remaining files and the VSN file in place.
            if (fl != null && fl.exists() && !fl.delete()) {
                return;
            }
        }

        File vsnFile = FilesUtils.getFile(context, "conffiles", FileNames.ConfigFile.CONF_FILE_VSN.fileName);
        // The VSN hash preference is removed only when the VSN file existed and its deletion
        // succeeded.
        if (vsnFile != null && vsnFile.exists() && vsnFile.delete()) {
            HashUtils.PreferenceAccess.removePreference(context, HashUtils.PreferenceHashKey.VSN);
        }
    }

    private static void initializeKeys(final Context context) {
        PreferenceStore.putString(context, "VSN", "");

        // One buffer is refilled before each save, so each of the three keys gets its own random
        // draw.
        SecureRandom rnd = new SecureRandom();
        byte[] raw = new byte[16];
        rnd.nextBytes(raw);

        BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();

        try {
            keyManager.saveKey(new KeyParams(KeyType.KLK, raw));
        } catch (CryptoDeviceException e) {
            // A failed save is only printed, and the next key is still tried.
            e.printStackTrace();
        }

        rnd.nextBytes(raw);

        try {
            keyManager.saveKey(new KeyParams(KeyType.MMAC, raw));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }

        rnd.nextBytes(raw);

        try {
            keyManager.saveKey(new KeyParams(KeyType.MPIN, raw));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }

        // Every PreferenceHashKey is removed, including VSN, whatever the key saves did.
        final HashUtils.PreferenceHashKey[] values = HashUtils.PreferenceHashKey.values();
        for (HashUtils.PreferenceHashKey value : values) {
            HashUtils.PreferenceAccess.removePreference(context, value);
        }
    }

    /**
     * Keys are replaced before the files are deleted, so an early return inside deleteFiles still
     * leaves new keys in place.
     */
    public static void reset(final Context context) {
        initializeKeys(context);
        deleteFiles(context);
    }

    @Override
    public ResetCommand copy() {
        return new ResetCommand(this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateMachine, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        final TerminalMessage resetResponse = new ResetMessage();
        resetResponse.setCommandId(details.getCommandId());
        resetResponse.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        resetResponse.setTerminalSN( AbstractTerminal.getInstance().getSN() );

        return resetResponse;
    }

    @Override
    public long getDefaultTimeout() {
        return 0;
    }
}
