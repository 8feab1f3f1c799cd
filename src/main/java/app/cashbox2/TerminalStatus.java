package app.cashbox2;

import android.content.Context;

import app.command.UpgradeSwCommand.UpgradeStatus;
import app.data.FileDownloader;
import app.error.ErrorCode;
import app.log.Logger;
import app.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * State of the software upgrade UPGRADE_SW starts: the new software (or pin pad firmware, a
 * ".bin" file) is downloaded from the host into conffiles in the background and its SHA-1 checked
 * against the hash the host gave; the next init installs it once the status is SUCCESS.
 */
public class TerminalStatus {

    public static final String TAG = "TerminalStatus";
    public static final String CONF_DIR = "conffiles";
    public static final String SOFTWARE_FILE = "aria.apk";
    public static final String FIRMWARE_FILE = "pinpad.bin";

    /** Key the pin pad firmware update is made with; none unless a host command sets it. */
    public static String pinPadKey;

    private static final TerminalStatus instance = new TerminalStatus();

    private volatile UpgradeStatus preparationStatus;
    private volatile UpgradeStatus upgradeStatus;
    private Thread worker;

    public static TerminalStatus getInstance() {
        return instance;
    }

    /** Status of the download in hand; null while no upgrade was asked for. */
    public ErrorCode getPreparationStatus() {
        return preparationStatus;
    }

    /** Outcome of the last upgrade download; null while none has finished. */
    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    /**
     * Queues the download of fileName, after delayMillis. A download already queued or running
     * is left to finish, so a repeated command does not restart it.
     */
    public synchronized void startUpgrade(final Context context, final String fileName, final String hash, final long delayMillis) {
        if (worker != null && worker.isAlive()) {
            return;
        }
        preparationStatus = UpgradeStatus.DOWNLOAD_IN_QUEUE;
        upgradeStatus = null;
        worker = new Thread(() -> download(context, fileName, hash, delayMillis), "UpgradeSw");
        worker.start();
    }

    private void download(Context context, String fileName, String hash, long delayMillis) {
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            preparationStatus = UpgradeStatus.DOWNLOAD_IN_PROGRESS;
            File dir = new File(context.getFilesDir(), CONF_DIR);
            dir.mkdirs();
            String target = fileName != null && fileName.endsWith(".bin") ? FIRMWARE_FILE : SOFTWARE_FILE;
            File file = new File(dir, target);
            long downloaded = file.exists() ? file.length() : 0;
            boolean done = FileDownloader.INSTANCE.downloadFile(context, fileName, dir.getAbsolutePath(), target,
                    downloaded, () -> false);
            UpgradeStatus result;
            if (!done || !file.exists()) {
                result = UpgradeStatus.ERROR_DOWNLOADED_INCORRECT_FILE;
            } else if (hash != null && !hash.isEmpty() && !hash.equalsIgnoreCase(sha1(file))) {
                file.delete();
                result = UpgradeStatus.ERROR_DOWNLOADED_INCORRECT_HASH;
            } else {
                result = UpgradeStatus.SUCCESS;
            }
            upgradeStatus = result;
            preparationStatus = result;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Upgrade download failed: " + e);
            upgradeStatus = UpgradeStatus.ERROR_DOWNLOADED_INCORRECT_FILE;
            preparationStatus = upgradeStatus;
        }
    }

    private static String sha1(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        return HexUtil.bytesToHex(digest.digest());
    }
}
