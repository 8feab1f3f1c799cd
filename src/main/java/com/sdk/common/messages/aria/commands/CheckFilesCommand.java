/*
 * Checks a list of configuration files under the app's conffiles folder against expected hashes
 * and downloads any that fail. Each entry is first checked for path escape and then hashed. A
 * mismatch triggers a download to a .new temporary file, a hash check of that file, and
 * replacement of the original. Every checked name is recorded in the fileVerifier list, which is
 * saved after the loop. The response error code is "1" if any step failed and "0" otherwise, and
 * resources and translations are reloaded only on success.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.CashboxSettingsLoader;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.CommonMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ConfigFileDigest;

import app.cashbox2.AppSettings;
import app.codec4.HexUtil;
import app.command.RouterContext;
import app.command2.BaseCommand;
import app.command4.FileListCommandDetails;
import app.data.FileDownloader;
import app.error.CodedException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import app.log.Logger;
import app.service.AriaConnector;
import app.storage2.FilesUtils;
import app.ui.resources.ResourceCache;
import ui.resources.ResourceManager;

import java.io.File;
import java.io.IOException;

/**
 * CheckFilesCommand is a command to verify and download configuration or resource files.
 * A file is downloaded again if its verification fails.
 */
public class CheckFilesCommand extends BaseCommand<FileListCommandDetails> {
    /**
     * Created afresh in each performCommand call. verifyFile relies on it, so verifyFile needs
     * performCommand to have set it first.
     */
    public ConfigFileDigest fileVerifier;

    public CheckFilesCommand(CheckFilesCommand other) {
        super(other);
    }

    /**
     * Checks if a file matches its hash using the configured hash algorithm.
     * @return true if it is a match
     */
    public final boolean verifyFileHash(Context context, String filename, String filehash) {
        byte[] hash;
        // Tap2Phone builds hash with Bouncy Castle SHA-256 and other builds with SHA-1, so the
        // expected hash must come from the matching algorithm.
        if (AppSettings.tap2Phone){
            hash = ConfigFileDigest.hashConfFileWith(context, filename, new SHA256Digest());
        } else {
            hash = ConfigFileDigest.hashConfFile(context, filename, "SHA-1");
        }
        // A null hash becomes an empty digest string. The comparison is an exact, case-sensitive
        // string match against the expected hex.
        String fileDigest = hash != null ? HexUtil.bytesToHex(hash) : "";

        return fileDigest.equals(filehash);
    }

    public final boolean verifyFile(Context context, FileListCommandDetails.FileEntry fileEntry) {
        String filename = fileEntry.getFileName();
        // The name is recorded before the hash check, so it is listed whether or not the file
        // verifies.
        this.fileVerifier.getFileList().add(filename);

        return this.verifyFileHash(context, filename, fileEntry.getFileHash());
    }

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);

        fileVerifier = new ConfigFileDigest();
        TerminalMessage message = new CommonMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // A missing file list fails at once with "1", without saving the file list or reloading
        // resources.
        if (details.getFiles() == null) {
            message.setErrorCode("1");
            return message;
        }

        boolean error = false;
        for (FileListCommandDetails.FileEntry fileEntry : details.getFiles()) {
            String filename = fileEntry.getFileName();
            File confDir = new File(context.getFilesDir().getAbsolutePath(), "conffiles");
            // Both the name and its .new temporary must resolve inside conffiles. An entry such as
            // ../x is logged and skipped, and it marks the whole command as failed.
            if (!isInsideFolder(confDir, filename) || !isInsideFolder(confDir, filename + ".new")) {
                Logger.getInstance().error(className, String.format("Invalid file name %s", filename));
                error = true;
                continue;
            }
            if(!this.verifyFile(context, fileEntry)) {
                String filenameTmp = filename + ".new";
                String destinationPath = context.getFilesDir().getAbsolutePath();
                File file = new File(destinationPath, "conffiles");

                // A stale temporary from an earlier attempt is removed before the download writes
                // into it.
                FilesUtils.deleteFile(context, "conffiles", filenameTmp);

                boolean result = false;
                try {
                    if (AppSettings.tap2Phone){
                        result = AriaConnector.INSTANCE.downloadFile(filename, AbstractTerminal.getInstance().getSN(), file.getAbsolutePath(), filenameTmp);
                    } else {
                        result = FileDownloader.INSTANCE.downloadFileWithRetry(context, filename, AbstractTerminal.getInstance().getSN(), file.getAbsolutePath(), filenameTmp);
                    }
                } catch (CodedException ignored){}
                if (result) {
                    String filePath = fileEntry.getFileHash();
                    // The downloaded temporary is checked against the same expected hash. Only a
                    // matching file replaces the original, by deleting the original and then
                    // renaming the temporary.
                    if (this.verifyFileHash(context, filenameTmp, filePath)) {
                        FilesUtils.deleteFile(context, "conffiles", filename);
                        FilesUtils.renameFile(context, "conffiles", filenameTmp, filename);
                    } else {
                        Logger.getInstance().debug(className, "INCORRECT HASH");
                        error = true;
                    }
                } else {
                    Logger.getInstance().error(className, String.format("Failed to download %s", filename));
                    error = true;
                }
            }

            // Outside Tap2Phone, settings are reloaded whenever an entry is named MAIN.TLV, even
            // when its download or hash check failed.
            if(!AppSettings.tap2Phone){
                if(filename.equals("MAIN.TLV")) {
                    CashboxSettingsLoader.loadSettings(context);
                }
            }
        }

        if (!this.fileVerifier.getFileList().save(context)) {
            error = true;
        }

        message.setErrorCode(error ? "1" : "0");

        // In-memory resources, translations and caches are refreshed only after a fully successful
        // run.
        if (!error) {
            ReloadResources(context);
            Translator.getInstance().load(context);
            ResourceCache.getInstance().clearAll();
            ResourceManager.getInstance(context).clearResources();
        }

        return message;
    }

    private native void ReloadResources(Context context);

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Requiring
     * the trailing separator rejects a name that resolves to the folder itself, such as ".", and a
     * sibling folder whose name merely starts with the same text. An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, String name) {
        try {
            String base = folder.getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public long getDefaultTimeout() {
        return 90000L;
    }

    @Override
    public BaseCommand copy() {
        return new CheckFilesCommand((BaseCommand) this);
    }

    public CheckFilesCommand(BaseCommand other) {
        super(other);
    }

    static {
        // Loads the native library at class initialisation so ReloadResources can be linked.
        System.loadLibrary("native4");
    }
}
