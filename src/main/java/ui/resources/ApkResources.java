/*
 * Loads Android Resources out of a separate APK file kept in the app's conffiles directory.
 * Subclasses call createResources. It builds an AssetManager pointed at the APK path through the
 * reflected addAssetPath, then wraps it with this app's display metrics and configuration. When
 * AppSettings.tap2Phone is set, getApkPath first decrypts the stored APK into a temporary copy,
 * and createResources deletes that copy once the asset manager exists.
 */
package ui.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import app.ui.resources.ResourceLoader;

import app.error.DecryptingInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import keystore.KeystoreEncrypter;

import app.cashbox2.AppSettings;

import text.MessageFormatter;

public abstract class ApkResources {
    public Context context;
    /**
     * Имя apk файла
     */
    public String apkName;
    /**
     * Имя apk файла, скопированного в приватную папку приложения
     */
    public String tempName;

    public ApkResources(Context context, String apkName) {
        this.context = context;
        this.apkName = apkName;
        // tempName is derived from apkName and names the decrypted copy, which sits in the same
        // directory as the stored file.
        tempName = MessageFormatter.format("temp.", apkName);
    }

    /**
     * Returns null if any reflective step fails; the exception is only printed.
     */
    public final AssetManager createAssetManager() {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = assets.getClass().getMethod("addAssetPath", String.class);
            // getApkPath runs here, so in tap2Phone mode the decrypted copy is written during this
            // call.
            addAssetPath.invoke(assets, getApkPath());
            return assets;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public abstract void clear();

    public final Context getContext() {
        return this.context;
    }

    /**
     * Если приложение на типе устройства "таппи2фон", то apk файл расшифровывается и записывается
     * во временный apk файл в приватную папку приложения.
     * <p>
     * На остальных типах устройств возвращается путь к исходному файлу
     */
    public final String getApkPath() {
        String apkPath = null;
        // In tap2Phone mode the stored file is decrypted into tempName on every call, overwriting
        // any earlier copy, and the temp name is what gets resolved.
        if (AppSettings.tap2Phone) {
            File dir = new File(getContext().getFilesDir(), "conffiles");
            apkPath = tempName;
            File apkFileOld = new File(dir, apkName);
            File apkFileNew = new File(dir, tempName);

            FileOutputStream fos = null;
            DecryptingInputStream is = null;
            FileInputStream fis = null;
            int len;
            try {
                if (!apkFileNew.exists()) {
                    boolean result = apkFileNew.createNewFile();
                    if (!result) throw new FileNotFoundException();
                }
                fos = new FileOutputStream(apkFileNew);
                fis = new FileInputStream(apkFileOld);
                is = new DecryptingInputStream(fis, KeystoreEncrypter.getDefaultInstance().decryptCipher());

                // Copies in 0x10000-byte (64 KiB) chunks until read returns -1.
                byte[] buffer = new byte[0x10000];
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // Any failure, including a missing source file, is only printed, and the temp path
                // is still returned.
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    // Only the decrypting stream is closed when it exists; fis is closed directly
                    // only when that wrapper was never created.
                    if (is != null) {
                        is.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            apkPath = apkName;
        }
        // Both branches pass only a file name, which ResourceLoader.getConfigFilePath turns into
        // the full path.
        return ResourceLoader.getConfigFilePath(getContext(), apkPath);
    }

    public Resources createResources() {
        Resources superRes = getContext().getResources();
        Resources resources = new Resources(
                createAssetManager(),
                superRes.getDisplayMetrics(),
                superRes.getConfiguration());

        // The temp copy is removed right after the asset manager was built on it; a later
        // createResources call decrypts it again.
        if (AppSettings.tap2Phone) {
            try {
                deleteTempFile();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return resources;
    }


    abstract public Resources getResources();

    /**
     * Throws FileNotFoundException whenever File.delete returns false, including when the temp
     * file does not exist.
     */
    public final void deleteTempFile() throws FileNotFoundException {
        File dir = new File(getContext().getFilesDir(), "conffiles");
        File file = new File(dir, tempName);
        boolean result = file.delete();
        if (!result) throw new FileNotFoundException();
    }
}
