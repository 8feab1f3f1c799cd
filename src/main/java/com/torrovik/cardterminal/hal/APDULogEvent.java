/*
 * Produces log entries under the "APDU" tag describing card command exchanges. req formats the
 * command header and input data, and rsp formats the status words and output data. Both first read
 * the LOG_APDU preference through the AbstractTerminal singleton. When logging is off they return
 * an event with empty text and enable false, so callers always get an object and the logger can
 * skip it by checking enable().
 */
package com.torrovik.cardterminal.hal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.torrovik.common.APDUCommand;

import app.cashbox2.ConfigKeys;
import app.codec4.HexUtil;
import logging.Loggable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class APDULogEvent implements Loggable {
    String msg;
    boolean enable;

    private APDULogEvent(String msg, boolean enable) {
        this.msg = msg;
        this.enable = enable;
    }

    /**
     * These indents line continuation lines up under the request header: the 19-character
     * timestamp plus a space is 20 characters, and "APDU: " adds 6 more, giving 26.
     */
    static final String SP20 = "                    ";//+20sp
    static final String SP26 = "                          ";//+26sp

    /**
     * Wraps String.format with the default locale, which the lint suppression accepts.
     */
    @SuppressLint("DefaultLocale")
    public static String FMT(String fmt, Object... args) {
        return String.format(fmt, args);
    }

    /**
     * Names known CLA/INS pairs, grouped by class byte 00, 80, and 8C or 84. Any other pair falls
     * back to the HexUtil text of both bytes: CLA 00 with INS A4 gives SELECT, while CLA 00 with
     * INS FF gives the hex string.
     */
    private static String NAME(byte CLA, byte INS) {
        String CMD = HexUtil.bytesToHex(new byte[]{CLA, INS});
        if (CLA == (byte) 0x00) {
            if (INS == (byte) 0x20) {
                return "VERIFY";
            }
            if (INS == (byte) 0x84) {
                return "GET CHALLENGE";
            }
            if (INS == (byte) 0x88) {
                return "INTERNAL AUTHENTICATE";
            }
            if (INS == (byte) 0xA4) {
                return "SELECT";
            }
            if (INS == (byte) 0xB2) {
                return "READ RECORD";
            }
            if (INS == (byte) 0x82) {
                return "EXTERNAL AUTHENTICATE";
            }
        } else if (CLA == (byte) 0x80) {
            if (INS == (byte) 0xEA) {
                return "EXCHANGE RELAY RESISTANCE DATA";
            }
            if (INS == (byte) 0xCA) {
                return "GET DATA";
            }
            if (INS == (byte) 0xae) {
                return "GENERATE AC";
            }
            if (INS == (byte) 0xaa) {
                return "COMPLETE TRANSACTION";
            }
            if (INS == (byte) 0xa8) {
                return "GET PROCESSING OPTIONS";
            }
            if (INS == (byte) 0xa6) {
                return "PERFORM TRANSACTION";
            }
        } else if (CLA == (byte) 0x8c || CLA == (byte) 0x84) {
            if (INS == (byte) 0x24)
                return "PIN CHANGE/UNBLOCK";
            if (INS == (byte) 0x1e)
                return "APPLICATION BLOCK";
            if (INS == (byte) 0x18)
                return "APPLICATION UNBLOCK";
            if (INS == (byte) 0x16)
                return "CARD BLOCK";
        }
        return CMD;
    }

    /**
     * Logging is on by default: a missing or empty LOG_APDU value returns true. Otherwise only a
     * value that Boolean.parseBoolean reads as true, such as "TRUE", keeps it on. This needs
     * AbstractTerminal.getInstance() to succeed and its preferences to be set.
     */
    private static boolean isNeedLogs(Context context) {
        String logApdu = AbstractTerminal.getInstance().getPreferences().loadValue(context, ConfigKeys.LOG_APDU);
        if (logApdu == null || logApdu.isEmpty()) {
            return true;
        }
        return Boolean.parseBoolean(logApdu);
    }

    public static APDULogEvent req(APDUCommand apdu, Context context) {
        APDULogEvent apduLogEvent = null;
        if (isNeedLogs(context)) {
            StringBuilder msgBuilder = new StringBuilder();
            // The timestamp pattern is always 19 characters, which is what the SP20 and SP26
            // indents assume.
            msgBuilder.append(FMT("%1$s APDU: ----> REQUEST START;    [%2$s]\n",
                    new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()),
                    NAME(apdu.getCla(), apdu.getIns())));

            msgBuilder.append(FMT(SP26 + "Cla: %1$02x; ", apdu.getCla()));
            msgBuilder.append(FMT("Ins: %1$02x; ", apdu.getIns()));
            msgBuilder.append(FMT("P1: %1$02x; ", apdu.getP1()));
            msgBuilder.append(FMT("P2: %1$02x; ", apdu.getP2()));
            msgBuilder.append(FMT("Lc: %1$02x;\n", apdu.getLc()));

            String hex = "";
            if (apdu.getDataIn() != null) {
                // Keeps only the first Lc*2 characters of the hex text, so dataIn must cover at
                // least Lc bytes or substring throws; a null dataIn logs an empty IN line.
                hex = HexUtil.bytesToHex(apdu.getDataIn()).substring(0, apdu.getLc() * 2);
            }

            msgBuilder.append(FMT(SP26 + "IN: %1$s\n", hex));

            msgBuilder.append(FMT(SP26 + "Le: %1$02x;\n", apdu.getLe()));

            msgBuilder.append(FMT(SP20 + "APDU: ----> REQUEST END \n"));
            apduLogEvent = new APDULogEvent(msgBuilder.toString(), true);
        } else {
            apduLogEvent = new APDULogEvent("", false);
        }
        return apduLogEvent;
    }

    public static APDULogEvent rsp(APDUCommand apdu, Context context) {
        APDULogEvent apduLogEvent = null;
        if (isNeedLogs(context)) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(FMT(SP20 + "APDU: <---- RESPONSE START \n"));

            msgBuilder.append(FMT(SP26 + "Swa: %1$02x; ", apdu.getSwa()));
            msgBuilder.append(FMT("Swb: %1$02x; ", apdu.getSwb()));
            msgBuilder.append(FMT("Out len: %1$02x;\n", apdu.getDataOutLen()));

            String hex = "";
            if (apdu.getDataOut() != null) {
                // Cut to getDataOutLen()*2 characters under the same rule as the request side.
                hex = HexUtil.bytesToHex(apdu.getDataOut()).substring(0, apdu.getDataOutLen() * 2);
            }
            msgBuilder.append(FMT(SP26 + "OUT: %1$s \n", hex));

            msgBuilder.append(FMT(SP20 + "APDU: <---- RESPONSE END \n"));
            apduLogEvent = new APDULogEvent(msgBuilder.toString(), true);
        } else {
            apduLogEvent = new APDULogEvent("", false);
        }
        return apduLogEvent;
    }

    @Override
    public String tag() {
        return "APDU";
    }

    @Override
    public String msg() {
        return msg;
    }

    @Override
    public boolean enable() {
        return enable;
    }
}
