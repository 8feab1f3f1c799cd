/*
 * Turns an APDUCommand into a multi-line log block. format picks a side from the verbose flag:
 * when set it prints the command header bytes and input data, otherwise the status words and
 * output data, trimming the output array first. Both sides name the command with
 * describeInstruction, align hex values under their headings with padTo, and render payloads
 * through hexDump, which pairs hex columns with asciiText.
 */
package app.error;

import app.codec4.HexUtil;
import app.log.Formatter2;

import com.torrovik.common.APDUCommand;

import com.google.common.base.Joiner;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApduLogger implements Formatter2<APDUCommand> {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    /**
     * Set at construction but public; it decides which side of the exchange format prints, not
     * just how much detail.
     */
    public boolean verbose;


    public ApduLogger(final boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Maps the class byte and instruction byte to a command name, or returns the hex of both bytes
     * when no pair matches. Class 0 and class -128 each have their own table, while -124 and -116
     * share the last one. For example, cla 0 with ins -92 gives SELECT, but cla 0 with ins 22
     * finds nothing in its table and falls through to the fallback.
     */
    public final String describeInstruction(byte cla, byte ins) {
        final String fallback = HexUtil.bytesToHex(new byte[]{cla, ins});
        if (cla == 0) {
            if (ins == -126) {
                return "EXTERNAL AUTHENTICATE";
            } else if (ins == -124) {
                return "GET CHALLENGE";
            } else if (ins == -120) {
                return "INTERNAL AUTHENTICATE";
            } else if (ins == -92) {
                return "SELECT";
            } else if (ins == -78) {
                return "READ RECORD";
            } else if (ins == 32) {
                return "VERIFY";
            }
        } else if (cla == -128) {
            if (ins == -90) {
                return "PERFORM TRANSACTION";
            } else if (ins == -88) {
                return "GET PROCESSING OPTIONS";
            } else if (ins == -86) {
                return "COMPLETE TRANSACTION";
            } else if (ins == -82) {
                return "GENERATE AC";
            } else if (ins == -54) {
                return "GET DATA";
            } else if (ins == -22) {
                return "EXCHANGE RELAY RESISTANCE DATA";
            }
        } else if (cla != -124 && cla != -116) {
            return fallback;
        } else if (ins == 22) {
            return "CARD BLOCK";
        } else if (ins == 24) {
            return "APPLICATION UNBLOCK";
        } else if (ins == 30) {
            return "APPLICATION BLOCK";
        } else if (ins == 36) {
            return "PIN CHANGE/UNBLOCK";
        }
        return fallback;


    }

    /**
     * Appends spaces to s2 until it is as long as s1, so a value lines up under its heading. A
     * two-character value padded to "CLA" gains one space; an s2 longer than s1 comes back
     * unchanged.
     */
    public final String padTo(String s1, String s2) {
        StringBuilder sb = new StringBuilder(s2);
        for (int i = 0; i < s1.length() - s2.length(); i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Prints 16 bytes per line: a leading space, then the hex bytes joined by spaces and
     * left-justified to 50 characters, then the same bytes as text. A 20-byte array gives lines of
     * 16 and 4 bytes; null or empty input gives an empty string.
     */
    public final String hexDump(byte[] array) {
        if (array == null) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        List<String> line;
        for (int i = 0; i < array.length; i += 16) {
            byte[] subArray = Arrays.copyOfRange(array, i, Math.min(i + 16, array.length));
            line = new ArrayList<>();
            for (byte b : subArray) {
                line.add(HexUtil.byteToHex(b));
            }
            lines.add(String.format(" %-50s %s", Joiner.on(" ").join(line.iterator()), asciiText(subArray)));
        }
        return Joiner.on("\n").join(lines.iterator());
    }

    /**
     * Returns a new array of the first length bytes; a length beyond data throws
     * ArrayIndexOutOfBoundsException, and zero or negative gives an empty array.
     */
    public final byte[] copyOfLength(byte[] data, int length) {
        List<Byte> strList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            strList.add(data[i]);
        }

        byte[] copyedData = new byte[strList.size()];

        for (int i = 0; i < strList.size(); i++) {
            copyedData[i] = strList.get(i);
        }

        return copyedData;
    }

    /**
     * Turns bytes that aren't valid ASCII into dots, then control characters too, so the dump
     * stays on one line. If decoding throws, the platform default charset is used instead.
     */
    public final String asciiText(byte[] bytes) {
        try {
            return StandardCharsets.US_ASCII.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE).replaceWith(".").decode(ByteBuffer.wrap(bytes)).toString().replaceAll("\\p{Cntrl}", ".");
        } catch (Exception e) {
            return new String(bytes);
        }
    }

    @Override
    public String format(APDUCommand object) {
        final APDUCommand apdu = object;
        final StringBuilder sb = new StringBuilder();
        sb.append(" \n");
        if (this.verbose) {
            sb.append("[ExchangeAPDU.============== IN ==============]  ");
            sb.append(describeInstruction(apdu.getCla(), apdu.getIns()));
            sb.append("\n");
            sb.append(" CLA INS P1 P2\n ");
            sb.append(padTo("CLA", HexUtil.byteToHex(apdu.getCla())));
            sb.append(" ");
            sb.append(padTo("INS", HexUtil.byteToHex(apdu.getIns())));
            sb.append(" ");

            sb.append(padTo("P1", HexUtil.byteToHex(apdu.getP1())));
            sb.append(" ");

            sb.append(padTo("P2", HexUtil.byteToHex(apdu.getP2())));
            sb.append("\n Data[");
            // Length is shown in hex, then decimal, so 26 input bytes print as Data[1a (26)].
            sb.append(Integer.toString(apdu.getDataIn().length, 16));
            sb.append(" (");
            sb.append(apdu.getDataIn().length);
            sb.append(")]:\n");
            sb.append(hexDump(apdu.getDataIn()));
            sb.append("\n");
            sb.append("[ExchangeAPDU.============== END =============]  ");
            sb.append(describeInstruction(apdu.getCla(), apdu.getIns()));
            sb.append("\n");
        } else {
            // Associate the apdu outdata with correct array length
            apdu.setDataOut(copyOfLength(apdu.getDataOut(), apdu.getDataOutLen()));
            // The trimming above changes the caller's command object, so its dataOut stays cut to
            // dataOutLen after formatting.
            sb.append("[ExchangeAPDU.============== OUT =============]  ");
            sb.append(describeInstruction(apdu.getCla(), apdu.getIns()));
            sb.append("\n");

            sb.append(" SW1 SW2\n ");
            sb.append(padTo("SW1", HexUtil.byteToHex(apdu.getSwa())));
            sb.append(" ");
            sb.append(padTo("SW2", HexUtil.byteToHex(apdu.getSwb())));

            sb.append("\n Data[");
            sb.append(Integer.toString(apdu.getDataOutLen(), 16));
            sb.append(" (");
            sb.append(apdu.getDataOutLen());
            sb.append(")]:\n");
            sb.append(hexDump(apdu.getDataOut()));
            sb.append("\n");
            sb.append("[ExchangeAPDU.============== END =============]  ");
            sb.append(describeInstruction(apdu.getCla(), apdu.getIns()));
            sb.append("\n");
        }
        return sb.toString();
    }
}
