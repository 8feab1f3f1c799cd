/*
 * Routes config file access to storage helpers and wraps read results in FileReadHolder. readFile
 * uses ConfFileIo when AppSettings.tap2Phone is set and FilesUtils otherwise. writeFile always
 * goes through ConfFileIo, and both length lookups always go through FilesUtils. The External
 * variants pass their flag straight through.
 */
package com.sdk.common.utils;

import android.content.Context;

import app.cashbox2.AppSettings;
import app.storage2.FilesUtils;

public class FileAccessHelper {

    public static long getFileLength(Context context, String fileName) {
        return FilesUtils.getConfFileLength(context, fileName);
    }

    public static FileReadHolder readFile(Context context, String fileName,
            long maxSize) {
        FileReadHolder fileReadHolder = new FileReadHolder();
        // The flag is read on every call, so a change takes effect at the next read.
        if (AppSettings.tap2Phone) {
            fileReadHolder.setResult(ConfFileIo.readConfFile(context, fileName,
                    maxSize));
        } else {
            fileReadHolder.setResult(FilesUtils.readFileData(context, fileName,
                    maxSize));
        }
        return fileReadHolder;
    }

    public static long writeFile(Context context, String fileName,
            byte[] encoded, int maxSize) {
        return com.sdk.common.utils.ConfFileIo.writeConfFile(context, fileName,
                encoded, maxSize);
    }

    public static long getFileLengthExternal(Context context, String fileName,
            boolean external) {
        return FilesUtils.getFileLength(context, fileName, external);
    }

    public static FileReadHolder readFileExternal(Context context,
            String fileName, long maxSize, boolean external) {
        FileReadHolder fileReadHolder = new FileReadHolder();
        fileReadHolder.setResult(ConfFileIo.readConfFileOrExternal(context,
                fileName, maxSize, external));
        return fileReadHolder;
    }
}
