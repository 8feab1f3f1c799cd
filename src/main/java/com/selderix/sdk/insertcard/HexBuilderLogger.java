/*
 * Appends the hex form of byArray to the caller's builder, which keeps it afterwards, then logs
 * the builder's whole contents.
 */
package com.selderix.sdk.insertcard;

import com.selderix.file.logfile;
import com.selderix.i9000s.api.emv.Funs;

public final class HexBuilderLogger {
    public static void appendHexAndLog(byte[] byArray, StringBuilder stringBuilder) {
        stringBuilder.append(Funs.bytesToHexString(byArray));
        logfile.printLog(stringBuilder.toString());
    }
}
