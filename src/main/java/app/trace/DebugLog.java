/*
 * Debug output helpers that print nothing unless Logger.enabled is true; logDebug writes to the
 * Android log, hex dumps to standard output.
 */
package app.trace;

import android.util.Log;

import logging.Logger;

public final class DebugLog {

    public static void logDebug(String tag, String message) {
        if (Logger.enabled) {
            Log.d(tag, message);
        }
    }

    public static void dumpHex(String tagName, byte[] dataBuffer) {
        int i = 0; //index

        if (!Logger.enabled) {
            return;
        }

        // A null buffer throws here once logging is enabled.
        int dataBufLen = dataBuffer.length;

        if(tagName==null)
            tagName = "";
        System.out.printf("-------------------------- " + tagName+"(len:%d) --------------------------\n",
                dataBufLen);
        for( i = 0; i < dataBuffer.length; i++) {
            if((i%16) == 0){
                if(i!=0) // ignore the first row..
                    System.out.println("");
                // Rows hold 16 bytes and start with the offset as eight hex digits, e.g.
                // 0x00000010 for the second row; %02X prints a negative byte such as -1 as FF.
                System.out.printf("0x%08X    ", i);
            }

            System.out.printf("%02X ", dataBuffer[i]);
        }
        System.out.println("");
    }

    public static void dumpBytes(byte[] dataBuffer) {
        if (Logger.enabled) {
            dumpHex(null, dataBuffer);
        }
    }
}
