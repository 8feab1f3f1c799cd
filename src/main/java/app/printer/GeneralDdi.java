/*
 * Packs arguments into byte buffers and sends each buffer through Ddi.ddi_general_interface under
 * a fixed command code, logging any non-zero status together with the secondary code returned in
 * sp_ret[0]. Integer fields are written big-endian at fixed or running offsets, and variable data
 * is usually preceded by a 4-byte length. Read-style methods copy back a payload whose 4-byte
 * big-endian length heads the receive buffer. Many methods first call sendPing and setTimeout, so
 * a ping and a timeout value reach the device before the main command. The open/close helpers
 * chain the single-byte command-3 mode selectors in fixed orders, and each call allocates its own
 * buffers, so no buffer is shared between calls.
 */
package app.printer;

import android.util.Log;

import com.xinguodu.ddiinterface.Ddi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import app.util.HexUtil;
import logging.DdiCmdLogger;
import app.codec2.LogUtil;
import util.DdiLogger;
import util.LengthCalc;

/**
 * Holds only static members; most methods return an int status where RET_OK (0) means success and
 * a negative value means a failure.
 */
public final class GeneralDdi {
    public static final String TAG = "GeneralDdi";

    /**
     * Success value that each Ddi status below is compared against; any other value is treated as
     * a failure and logged.
     */
    public static final int RET_OK = 0;
    /**
     * Read as signed ints these are -1 through -10, e.g. 0xFFFFFFFA is -6. Methods here return
     * RET_ERR_6 for refused input and RET_ERR_8 when a reported reply length exceeds the caller's
     * output buffer.
     */
    public static final int RET_ERR_1 = 0xFFFFFFFF;
    public static final int RET_ERR_2 = 0xFFFFFFFE;
    public static final int RET_ERR_3 = 0xFFFFFFFD;
    public static final int RET_ERR_4 = 0xFFFFFFFC;
    public static final int RET_ERR_5 = 0xFFFFFFFB;
    public static final int RET_ERR_6 = 0xFFFFFFFA;
    public static final int RET_ERR_7 = 0xFFFFFFF9;
    public static final int RET_ERR_8 = 0xFFFFFFF8;
    public static final int RET_ERR_9 = 0xFFFFFFF7;
    public static final int RET_ERR_10 = 0xFFFFFFF6;

    /**
     * Command codes passed as the first argument of Ddi.ddi_general_interface and also to the
     * error loggers; each name carries only its decimal value.
     */
    public static final int CMD_25866 = 25866;
    public static final int CMD_26133 = 26133;
    public static final int CMD_26134 = 26134;
    public static final int CMD_26135 = 26135;
    public static final int CMD_26136 = 26136;
    public static final int CMD_26137 = 26137;
    public static final int CMD_26138 = 26138;
    public static final int CMD_27392 = 27392;
    public static final int CMD_27393 = 27393;
    public static final int CMD_27394 = 27394;
    public static final int CMD_27395 = 27395;
    public static final int CMD_27396 = 27396;
    public static final int CMD_27397 = 27397;
    public static final int CMD_27398 = 27398;
    public static final int CMD_27399 = 27399;
    public static final int CMD_27400 = 27400;
    public static final int CMD_27401 = 27401;
    public static final int CMD_27402 = 27402;
    public static final int CMD_27403 = 27403;
    public static final int CMD_27713 = 27713;
    public static final int CMD_27729 = 27729;
    public static final int CMD_27744 = 27744;
    public static final int CMD_28934 = 28934;
    public static final int CMD_28952 = 28952;
    public static final int CMD_28954 = 28954;
    public static final int CMD_29184 = 29184;
    public static final int CMD_29185 = 29185;
    public static final int CMD_29186 = 29186;
    public static final int CMD_29187 = 29187;
    public static final int CMD_29188 = 29188;
    public static final int CMD_29189 = 29189;
    public static final int CMD_29190 = 29190;
    public static final int CMD_29191 = 29191;
    public static final int CMD_29441 = 29441;
    public static final int CMD_29442 = 29442;
    public static final int CMD_29443 = 29443;
    public static final int CMD_29444 = 29444;
    public static final int CMD_29445 = 29445;
    public static final int CMD_29446 = 29446;
    public static final int CMD_29447 = 29447;
    public static final int CMD_29448 = 29448;
    public static final int CMD_29449 = 29449;
    public static final int CMD_29450 = 29450;
    public static final int CMD_29451 = 29451;
    public static final int CMD_29452 = 29452;
    public static final int CMD_29453 = 29453;
    public static final int CMD_29454 = 29454;
    public static final int CMD_29455 = 29455;
    public static final int CMD_29456 = 29456;
    public static final int CMD_29457 = 29457;
    public static final int CMD_29458 = 29458;
    public static final int CMD_29459 = 29459;
    public static final int CMD_30465 = 30465;

    /**
     * Hold the same values as the single mode bytes that the command-3 selector methods below
     * write as literals.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;

    /**
     * Used as send lengths and payload bytes: ARG_0A gives an empty payload, ARG_1 a one-byte
     * payload, ARG_4 and ARG_8 payloads of one or two ints, and ARG_6 and ARG_9 are written as
     * mode bytes. ARG_0A and ARG_0B hold equal values, as do ARG_1 and ARG_1B.
     */
    public static final int ARG_0A = 0;
    public static final int ARG_0B = 0;
    public static final int ARG_1 = 1;
    public static final int ARG_1B = 1;
    public static final int ARG_2 = 2;
    public static final int ARG_3 = 3;
    public static final int ARG_4 = 4;
    public static final int ARG_5 = 5;
    public static final int ARG_6 = 6;
    public static final int ARG_7 = 7;
    public static final int ARG_8 = 8;
    public static final int ARG_9 = 9;
    public static final int ARG_10 = 10;
    public static final int ARG_11 = 11;
    public static final int ARG_12 = 12;
    public static final int ARG_13 = 13;

    /**
     * Created once when the class is first loaded; the methods in this class call Ddi's static
     * functions instead of going through this instance.
     */
    public static Ddi ddi = new Ddi(0);

    /**
     * Writes the most significant byte first, e.g. 0x01020304 becomes {0x01, 0x02, 0x03, 0x04};
     * this is the order used for the int fields in the request layouts below.
     */
    public static byte[] intToBytesBe(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;
    }

    /**
     * Writes the least significant byte first, e.g. 0x01020304 becomes {0x04, 0x03, 0x02, 0x01};
     * it mirrors bytesToIntLe.
     */
    public static byte[] intToBytesLe(int x) {
        byte[] y = new byte[4];

        y[0] = (byte) (x & 0xFF);
        y[1] = (byte) ((x >> 8) & 0xFF);
        y[2] = (byte) ((x >> 16) & 0xFF);
        y[3] = (byte) ((x >> 24) & 0xFF);

        return y;
    }

    /**
     * The bound is checked against 4096, the size of the send buffers that callers pass. Offset
     * 4092 is the last one accepted (bytes 4092..4095); offset 4093 is refused. On success it
     * returns 4, so callers can add it to a running offset. On refusal nothing is written and
     * 0x1002 is returned.
     */
    public static int putIntAt(int x, byte[] buffer, int offset) {
        if (offset + 4 > 4096) {
            Log.e(TAG, " data len too targe,err!");
            return 0x1002;
        }
        System.arraycopy(intToBytesBe(x), 0, buffer, offset, 4);
        return 4;
    }

    /**
     * Uses the same 4096 limit for a single byte, so offset 4095 is the last one accepted. It
     * returns 1 on success, which grows the running offset by one, and otherwise returns 0x1002
     * with the buffer unchanged.
     */
    public static int putByteAt(byte x, byte[] buffer, int offset) {
        if (offset + 1 > 4096) {
            Log.e(TAG, " data len too targe,err!");
            return 0x1002;
        }
        buffer[offset] = x;
        return 1;
    }

    /**
     * Copies the first length bytes of source to buffer[offset..]. 0x1000 is 4096, matching the
     * send buffers: offset 20 with length 4076 passes, and length 4077 is refused with 0x1002. A
     * source shorter than length makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static int appendBytes(byte[] source, byte[] buffer, int offset, int length) {
        if (offset + length > 0x1000) {
            Log.e(TAG, " data len too targe,err!");
            return 0x1002;
        }
        System.arraycopy(source, 0, buffer, offset, length);
        return length;
    }

    /**
     * Unlike putIntAt there is no limit check, so an offset closer than 4 bytes to the end of the
     * buffer throws ArrayIndexOutOfBoundsException. It returns 4, the number of bytes written.
     */
    public static int writeIntBe(int x, byte[] buffer, int offset) {
        buffer[offset + 0] = (byte) ((x >> 24) & 0xFF);
        buffer[offset + 1] = (byte) ((x >> 16) & 0xFF);
        buffer[offset + 2] = (byte) ((x >> 8) & 0xFF);
        buffer[offset + 3] = (byte) (x & 0xFF);

        return 4;
    }

    /**
     * Each byte is shifted and then masked because Java bytes are signed. For {0x00, 0x00, 0x01,
     * 0x80}, the last byte would sign-extend to 0xFFFFFF80 without the mask; with it the result is
     * 0x180 = 384. Only the first four bytes are read, which is where the replies below carry
     * their payload length.
     */
    public static int bytesToIntBe(byte[] bytes) {
        return ((bytes[0] << 24) & 0xFF000000) | ((bytes[1] << 16) & 0x00FF0000) | ((bytes[2] <<  8) & 0x0000FF00) | ((bytes[3] <<  0) & 0x000000FF);
    }

    /**
     * Little-endian counterpart with the same masking against sign extension: {0x80, 0x01, 0x00,
     * 0x00} gives 0x180 = 384.
     */
    public static int bytesToIntLe(byte[] bytes) {
        return ((bytes[0] << 0)  & 0x000000FF) | ((bytes[1] << 8)  & 0x0000FF00) | ((bytes[2] << 16) & 0x00FF0000) | ((bytes[3] << 24) & 0xFF000000);
    }

    /**
     * Reads a big-endian int at any offset and is used to find the second length field inside a
     * reply. The range check only logs and does not return, so an offset closer than 4 bytes to
     * the end still raises ArrayIndexOutOfBoundsException on the read.
     */
    public static int readIntBe(byte[] bytes, int offset) {
        if (offset + 4 > bytes.length) {
            Log.e(TAG, "b_ntohl offset err");
        }
        return ((bytes[offset + 0] << 24) & 0xFF000000) | ((bytes[offset + 1] << 16) & 0x00FF0000) | ((bytes[offset + 2] << 8) & 0x0000FF00) | ((bytes[offset + 3] << 0) & 0x000000FF);
    }

    /**
     * Sends command 1 with the value as a 4-byte big-endian payload; e.g. 10 goes out as 00 00 00
     * 0A with send length 4. The return is Ddi's status; the callers in this class invoke it
     * before their main command and do not check what it returns.
     */
    public static int setTimeout(int value) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        // Negative values are refused with RET_ERR_6 (-6) before anything reaches Ddi.
        if (value < 0) {
            LogUtil.logInfo(1, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(intToBytesBe(value), 0, send_100, 0, 4);
        return Ddi.ddi_general_interface(1, 4, send_100, resp_len, recv_100, sp_ret);
    }

    /**
     * Command 2 with a zero-length payload; the buffers exist only because the Ddi call takes
     * them, and the reply is discarded.
     */
    public static int sendPing() {
        return Ddi.ddi_general_interface(2, 0, new byte[100], new int[1], new byte[100], new int[1]);
    }

    /**
     * Command 3 with a one-byte payload whose value selects the mode; this variant writes 1. The
     * other selector methods below differ only in that byte (2, 3, 4, 5, 6, 7, 8 or 9).
     */
    public static int selectPrimaryMode() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 1;
        // ARG_1 is the send length, so only send_100[0] is transmitted and the other 99 zero bytes
        // are not.
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        // On any non-zero status, the command code, the status and the secondary code from
        // sp_ret[0] are logged. The status is still returned unchanged, so the caller decides what
        // to do.
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 2 under command 3; closeUhf and closeScanner both end with this call.
     */
    public static int selectIdleMode() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 2;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 3 and is otherwise identical to selectPrimaryMode.
     */
    public static int selectModeThree() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 3;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 4; openScanner sends it between byte 1 and byte 8.
     */
    public static int selectModeFour() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 4;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 7; openScanner sends it last, after the 100 ms pause.
     */
    public static int selectModeSeven() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 7;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 8; both open sequences send it as their third step, and closeScanner sends
     * it before byte 2.
     */
    public static int selectCloseMode() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = 8;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Writes mode byte 6 under command 3. closeUhf and closeScanner inspect its status: 0 lets
     * closeUhf proceed and 1 lets closeScanner proceed, so this status is read as more than plain
     * success or failure.
     */
    public static int queryModeStatus() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];
        send_100[0] = ARG_6;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Command 27393 with one big-endian int; putIntAt at offset 0 returns 4, which becomes the
     * send length.
     */
    public static int setModeValue(int arg) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        int ret = Ddi.ddi_general_interface(CMD_27393, putIntAt(arg, send_4096, 0), send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27393, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends mode bytes 1, 5 and 8 in that order, then pauses 100 ms. Step statuses are not
     * checked, so the method returns RET_OK even when a step fails; each step still logs its own
     * failure.
     */
    public static int openUhf() {
        selectPrimaryMode();
        selectUhfMode();
        selectCloseMode();
        Log.d(TAG, "uhf open");
        // An interrupt during the 100 ms pause only prints the stack trace, and the method still
        // returns RET_OK.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return RET_OK;
    }

    /**
     * Proceeds only when queryModeStatus returns 0. It then sends mode byte 2 and returns RET_OK
     * without checking that call. Any other status logs an error and returns -1 without sending
     * anything further.
     */
    public static int closeUhf() {
        if (queryModeStatus() == 0) {
            selectIdleMode();
            Log.d(TAG, "uhf close");
            return RET_OK;
        } else {
            Log.e(TAG, "uhf close error");
            return -1;
        }
    }

    /**
     * Sends mode bytes 1, 4 and 8, pauses 100 ms, then sends byte 7. None of the statuses is
     * checked, and RET_OK is returned.
     */
    public static int openScanner() {
        selectPrimaryMode();
        selectModeFour();
        selectCloseMode();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        selectModeSeven();
        return RET_OK;
    }

    /**
     * Writes mode byte 5 under command 3; openUhf sends it second.
     */
    public static int selectUhfMode() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        send_100[0] = 0x05;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sets a timeout of 1, then sends command 26138 with an empty payload (ARG_0A). The reply
     * lands in a local 1024-byte buffer that is dropped, so the caller learns only the status.
     */
    public static int queryUhfInfo() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        int ret = Ddi.ddi_general_interface(CMD_26138, ARG_0A, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26138, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Same shape as queryUhfInfo with command 26133: timeout 1, empty payload, and the reply
     * discarded.
     */
    public static int queryUhfEpc() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        int ret = Ddi.ddi_general_interface(CMD_26133, ARG_0A, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26133, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Same shape as queryUhfInfo with command 26137; only the status reaches the caller.
     */
    public static int queryUhfTag() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        int ret = Ddi.ddi_general_interface(CMD_26137, ARG_0A, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26137, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Same shape as queryUhfInfo with command 26134; only the status reaches the caller.
     */
    public static int queryUhfGroup() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        int ret = Ddi.ddi_general_interface(CMD_26134, ARG_0A, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26134, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Same shape as queryUhfInfo with command 26135; only the status reaches the caller.
     */
    public static int queryUhfRssi() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        int ret = Ddi.ddi_general_interface(CMD_26135, ARG_0A, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26135, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sets timeout 1, then sends command 26136 with the single status byte as payload (send length
     * ARG_1).
     */
    public static int setStatusByte(byte status) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        setTimeout(1);
        send_100[0] = status;
        int ret = Ddi.ddi_general_interface(CMD_26136, ARG_1, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_26136, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Proceeds only when queryModeStatus returns 1. It then sends mode byte 8 followed by mode
     * byte 2 and returns RET_OK without checking either. Any other status logs an error and
     * returns -1.
     */
    public static int closeScanner() {
        if (queryModeStatus() == 1) {
            selectCloseMode();
            selectIdleMode();
            Log.d(TAG, "scanner close");
            return RET_OK;
        } else {
            Log.e(TAG, "scanner close error");
            return -1;
        }
    }

    /**
     * Request layout is index, len1, data1, len2, data2, len3, data3, with each int big-endian.
     * For len1 = 3, len2 = 5, len3 = 2: index 0..3, len1 4..7, data1 8..10, len2 11..14, data2
     * 15..19, len3 20..23, data3 24..25, so the send length is 3 + 5 + 2 + 16 = 26.
     */
    public static int sendTriplePayload(int index, int len1, byte[] data1, int len2, byte[] data2, int len3, byte[] data3, int[] out_len, byte[] out_buf) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        // The ping and timeout 10 are sent before the argument check, so they reach the device
        // even when the arguments are then refused.
        sendPing();
        setTimeout(10);

        // Each data array must hold at least its declared length, or the copies below throw
        // IndexOutOfBoundsException. The size bound is computed by LengthCalc.computeLength from
        // the three lengths and the 16 header bytes.
        if (index < 0 || len1 < 0 || len2 < 0 || len3 < 0 || data1 == null || data2 == null || data3 == null || out_len == null || out_buf == null || LengthCalc.computeLength(len1, len2, len3, 16) > 0x1000) {
            LogUtil.logInfo(CMD_29457, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);
        System.arraycopy(intToBytesBe(len3), 0, send_4096, len1 + len2 + 12, 4);
        System.arraycopy(data3, 0, send_4096, len1 + len2 + 16, len3);

        int ret = Ddi.ddi_general_interface(CMD_29457, len1 + len2 + len3 + 16, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29457, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // The reply starts with a 4-byte big-endian payload length followed by the payload.
        // out_len is set before the size test, so after RET_ERR_8 the caller can still read the
        // reported length.
        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_buf.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        // Copies len bytes, starting just after the 4-byte length prefix, into out_buf from index
        // 0.
        System.arraycopy(recv_4096, 4, out_buf, 0, len);
        return ret;
    }

    /**
     * Sends command 25866 carrying cmd as its first field, then the byte count num * 2, then each
     * of the first num values as a 16-bit big-endian pair. Only the low 16 bits of each int are
     * kept, so 0x12345 goes out as 23 45. With num capped at 120, the request is at most 8 + 240 =
     * 248 bytes and fits the 512-byte buffer.
     */
    public static int sendShortArray(int cmd, int num, int[] short_array) {
        byte[] send_512 = new byte[512];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        // short_array must be non-null, or its length test throws NullPointerException; elements
        // beyond index num - 1 are ignored.
        if (cmd < 0 || num < 0 || num > 120 || short_array.length < num) {
            LogUtil.logInfo(CMD_25866, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(cmd), 0, send_512, 0, 4);
        System.arraycopy(intToBytesBe(num * 2), 0, send_512, 4, 4);

        for (int i = 0; i < num; i++) {
            send_512[i * 2 + 8] = (byte) ((short_array[i] >> 8) & 0xFF);
            send_512[i * 2 + 9] = (byte) (short_array[i] & 0xFF);
        }

        int ret = Ddi.ddi_general_interface(CMD_25866, num * 2 + 8, send_512, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_25866, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }

        return ret;
    }

    /**
     * Writes mode byte 9 under command 3, with the same shape as the other selectors.
     */
    public static int selectModeNine() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        send_100[0] = ARG_9;
        int ret = Ddi.ddi_general_interface(3, ARG_1, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(3, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Queries with sendQueryBlock(0, 100, 0, ...) and an empty data array, then scans the reply as
     * a byte list. out_buf[0] is the total length, and from index 1 each entry is one tag byte,
     * one length byte and that many value bytes. Returns true only when the tag-5 entry starts
     * with the character '2'. A failed query, a reply shorter than 3 bytes, a tag-5 entry with
     * another first byte, or no tag-5 entry all give false.
     */
    public static boolean check_sec_P2PE_mode() {
        byte[] arg0_10 = new byte[10];
        int[] out_len = new int[1];
        byte[] out_buf = new byte[1024];

        int ret = sendQueryBlock(0, 100, 0, arg0_10, out_len, out_buf);

        if (ret != RET_OK || out_len[0] < 3) {
            LogUtil.logWithCount("get security data err: ret = ", ret, TAG);
            return false;
        }
        Log.d(TAG, "check_sec_P2PE_mode p_outdata".concat(HexUtil.toHex(out_buf)));
        byte[] p_data = new byte[1024];
        // all_len and the entry lengths are Java bytes, so values above 127 read as negative.
        byte all_len = out_buf[0];
        int i = 1;
        // walk the tag / length / value entries until tag 5 is found
        do {
            // Example reply {7, 1, 1, 'A', 5, 1, '2'}: i = 1 reads tag 1 with length 1 and moves
            // to i = 4, which reads tag 5; its first value byte is '2', so the method returns
            // true.
            byte tag = out_buf[i];
            int tag_len = out_buf[i + 1];
            // p_data is reused across entries and not cleared, so bytes past tag_len can still
            // hold an earlier entry's value. Only p_data[0] is tested, and this copy overwrites it
            // whenever tag_len is at least 1.
            System.arraycopy(out_buf, i + 2, p_data, 0, tag_len);
            Log.d(TAG, "check_sec_P2PE_mode tag_len:" + tag_len);
            Log.d(TAG, "check_sec_P2PE_mode tag:" + (int) tag + " data:" + HexUtil.toHex(p_data));

            if (tag == 0x05) {
                if (p_data[0] == '2') {
                    Log.d(TAG, "=====P2PE MODE=====");
                    return true;
                } else {
                    return false;
                }
            }
            // Skips the tag and length bytes plus the value; the do/while handles the first entry
            // before comparing i with all_len.
            i += tag_len + 2;
        } while (i < all_len);
        return false;
    }

    /**
     * Request layout is a1 at 0..3, a2 at 4..7, the four single bytes at 8..11, a 16-byte slot at
     * 12..27, arg4 at 28..31, then arg4 bytes of data_in from 32, so the send length is 32 + arg4.
     * The reply is read like the others, with a 4-byte length and then the payload into out_data.
     */
    public static int sendTlvBlock(int a1, int a2, byte tlv_len, byte tag1_data, byte tag2_len, byte tag2_data, byte[] arg3, int arg4, byte[] data_in, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (data_in == null || out_len == null || out_data == null) {
            LogUtil.logInfo(CMD_27395, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }
        int number = 0;

        number += putIntAt(a1, send_4096, number);
        number += putIntAt(a2, send_4096, number);
        number += putByteAt(tlv_len, send_4096, number);
        number += putByteAt(tag1_data, send_4096, number);
        number += putByteAt(tag2_len, send_4096, number);
        number += putByteAt(tag2_data, send_4096, number);

        // 16-byte slot, zeroed first and then filled from arg3 when given
        byte[] zeros = new byte[16];
        Arrays.fill(zeros, (byte) 0);
        // The slot is cleared before arg3 is copied in, so arg3 writes over zeros.
        appendBytes(zeros, send_4096, number, 16);
        if (arg3 != null) {
            // An arg3 shorter than 16 bytes contributes only its first 8 bytes, leaving bytes
            // 20..27 zero, so arg3 then needs at least 8 bytes. A longer array contributes exactly
            // 16.
            if (arg3.length < 16) {
                appendBytes(arg3, send_4096, number, 8);
            } else {
                appendBytes(arg3, send_4096, number, 16);
            }
        }
        // The offset advances by 16 whatever was copied, so arg4 starts at byte 28 in every case.
        number += 16;

        number += putIntAt(arg4, send_4096, number);
        number += appendBytes(data_in, send_4096, number, arg4);

        // Here timeout 5 is sent before the ping, and both are sent after the request is packed,
        // the reverse of the order used by the record methods.
        setTimeout(5);
        sendPing();
        int ret = Ddi.ddi_general_interface(CMD_27395, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27395, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;

        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * arg1 must be below 13 and arg2 must be 0 or 1; otherwise -1 (0xffffffff) is returned with no
     * Ddi call. The two values go out as 8 bytes under command 7. A negative arg1 passes the first
     * test.
     */
    public static int setTypeStatus(int arg1, int arg2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (arg1 >= 0x0d) {
            Log.e(TAG, "input type err!");
            return 0xffffffff;
        }

        if (arg2 != 0x01 && arg2 != 0x00) {
            Log.e(TAG, "input status err!");
            return 0xffffffff;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_4096, 4, 4);

        int ret = Ddi.ddi_general_interface(7, ARG_8, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(7, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }

        return ret;
    }

    /**
     * Looks up android.os.SystemProperties.get(String, String) through reflection and calls it
     * statically. If any of the four caught exceptions occurs, the stack trace is printed and null
     * is returned instead of defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String propValue = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Class<?>[] attrPara = {String.class, String.class};
            Object[] params = {key, defaultValue};
            Method get = clz.getMethod("get", attrPara);
            propValue = (String) (get.invoke(null, params));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return propValue;
    }

    /**
     * Reads ro.xgd.type and, when that is empty, falls back to ro.product.model; it returns the
     * value read last.
     */
    public static String getDeviceType() {
        String xgd_type = getSystemProperty("ro.xgd.type", "");
        if(xgd_type.equals("")) { //有的设备无法通过ro.xgd.type获取到，在使用设备model来做进一步判断
            xgd_type = getSystemProperty("ro.product.model", "");
        }
        return xgd_type;
    }

    /**
     * Request layout is arg1 and arg2 as ints at 0..7, arg3..arg5 as bytes at 8..10, arg6 at
     * 11..14 as the length of arg7, then arg6 bytes of arg7 from 15, so the send length is 15 +
     * arg6. The reply length goes into arg8[0] and the payload into arg9.
     */
    public static int calculate_pinblock(int arg1, int arg2, byte arg3, byte arg4, byte arg5, int arg6, byte[] arg7, int[] arg8, byte[] arg9) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        // The command is 27398 unless one of the two property matches below selects 27403. The
        // type property is tested first; the model property is compared only when the type does
        // not match, and both matches lead to the same command.
        int cmd = CMD_27398;
        int ret;
        int number = 0;

        if (arg7 == null || arg8 == null || arg9 == null) {
            LogUtil.logInfo(CMD_27398, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        //针对N5s单独一套接口
        if (getSystemProperty("ro.xgd.type", "").equals("N5s")) {
            Log.e(TAG,"ddi_dukpt_calculate_pinblock  n5s");
            cmd = CMD_27403;
        } else if (getSystemProperty("ro.product.model", "").equals("N3")) {
            Log.e(TAG,"ddi_dukpt_calculate_pinblock  n3");
            cmd = CMD_27403;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putByteAt(arg3, send_4096, number);
        number += putByteAt(arg4, send_4096, number);
        number += putByteAt(arg5, send_4096, number);
        number += putIntAt(arg6, send_4096, number);
        number += appendBytes(arg7, send_4096, number, arg6);

        ret = Ddi.ddi_general_interface(cmd, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(cmd, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // Uses the same 4-byte length prefix as the other readers; arg8[0] is set before the size
        // test.
        int len = bytesToIntBe(recv_4096);
        arg8[0] = len;

        if (len > arg9.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), arg8[0], TAG);
            return RET_ERR_8;
        }

        System.arraycopy(recv_4096, 4, arg9, 0, len);
        return ret;
    }

    /**
     * Packs arg1 and arg2 as ints, flag1 and flag2 as bytes, then arg3 as an int, 14 bytes in all.
     * No reply data is returned.
     */
    public static int send27397(int arg1, int arg2, byte flag1, byte flag2, int arg3) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putByteAt(flag1, send_4096, number);
        number += putByteAt(flag2, send_4096, number);

        // The putIntAt call is evaluated before number is read, so arg3 lands at offset 10 and the
        // send length is 4 + 10 = 14.
        int ret = Ddi.ddi_general_interface(CMD_27397, putIntAt(arg3, send_4096, number) + number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27397, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Calls the iccpsam ioctl with codes 13 and 3 and arg as input, then reads the first four
     * bytes of out_buf as a little-endian int into out_value[0]. That read happens whatever status
     * comes back, so on failure out_value receives whatever the ioctl left there, or zero if it
     * wrote nothing.
     */
    public static int ddi_wrap_read_add_internal_key_to_iccpsam(byte[] arg, int[] out_value) {
        int[] out_len = new int[1];
        byte[] out_buf = new byte[20];

        int ret = Ddi.ddi_iccpsam_ioctl_for_java(13, 3, arg, out_len, out_buf);
        out_value[0] = bytesToIntLe(out_buf);
        return ret;
    }

    /**
     * Issues ioctl 0x21 with opt in data[0], a length of 1 in mold[0], and out_data placed
     * beforehand in out_21[0]. The three arrays are local, so only the ioctl status reaches the
     * caller.
     */
    public static int iccpsam_set_wait_2Opesinfo(byte opt, byte out_data) {
        int[] mold = new int[1];
        byte[] out_21 = new byte[20];
        byte[] data = new byte[20];

        data[0] = opt;
        mold[0] = ARG_1;
        out_21[0] = out_data;
        return Ddi.ddi_iccpsam_ioctl_for_java(0x21, ARG_1, data, mold, out_21);
    }

    /**
     * Same shape with ioctl 0x22: opt1 goes into data[0] and opt2 pre-fills out_22[0]. Anything
     * the ioctl writes back into the local arrays is not passed on; only the status is returned.
     */
    public static int iccpsam_get_wait_2Opesinfo(byte opt1, byte opt2) {
        int[] mold = new int[1];
        byte[] out_22 = new byte[20];
        byte[] data = new byte[20];

        data[0] = opt1;
        mold[0] = ARG_1;
        out_22[0] = opt2;
        return Ddi.ddi_iccpsam_ioctl_for_java(0x22, ARG_1, data, mold, out_22);
    }

    /**
     * Reads custom info entry 10 and returns the stored byte only when the read succeeds and
     * exactly one byte comes back; otherwise it returns -1. The byte is sign-extended, so a stored
     * 0xFF also reads as -1.
     */
    public static int read_custome_flag() {
        byte[] data_out = new byte[10];
        int[] data_len = new int[1];

        if (Ddi.ddi_read_custom_info(10, data_out, data_len) == 0 && data_len[0] == 1) {
            return data_out[0];
        }
        return -1;
    }

    /**
     * Stores one byte under custom info entry 10: 0 for arg 0 and 1 for any other value, so
     * read_custome_flag then returns 0 or 1. Returns the write status.
     */
    public static int write_custome_flag(int arg) {
        byte[] data = new byte[1];
        byte flg;

        if (arg == 0) {
            flg = 0x00;
        } else {
            flg = 0x01;
        }

        data[0] = flg;

        return Ddi.ddi_write_custom_info(10, data, 1);
    }

    /**
     * Sends arg1 as a 4-byte payload under command 8. Only negative statuses are logged here;
     * positive values are returned without logging.
     */
    public static int setIntValue(int arg1) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        System.arraycopy(intToBytesBe(arg1), 0, send_4096, 0, 4);

        int ret = Ddi.ddi_general_interface(8, ARG_4, send_4096, resp_len, recv_4096, sp_ret);
        if (ret < 0) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(8, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }

        return ret;
    }

    /**
     * Request layout is index, len1, data1, len2, data2. For len1 = 4 and len2 = 6, the fields
     * start at 0, 4, 8, 12 and 16, and the send length is 4 + 6 + 12 = 22. The ping and timeout 10
     * precede the check, and the reply is read with its 4-byte length prefix into out_buf.
     */
    public static int tagRecord(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_buf) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        // The 0x1000 bound is the 4096-byte send buffer: the 12 header bytes plus both payloads
        // must fit.
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_buf == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29452, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29452, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29452, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_buf.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_buf, 0, len);

        return ret;
    }

    /**
     * Sends three big-endian ints (12 bytes) under command 27744 and copies the length-prefixed
     * reply into out_buf; the ints themselves are not range-checked.
     */
    public static int readSizedRecord(int arg1, int arg2, int arg3, int[] out_len, byte[] out_buf) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;

        if (out_len == null || out_buf == null) {
            LogUtil.logInfo(CMD_27744, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putIntAt(arg3, send_4096, number);

        int ret = Ddi.ddi_general_interface(CMD_27744, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27744, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_buf.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_buf, 0, len);

        return ret;
    }

    /**
     * Uses the same three-block layout and 16-byte header overhead as sendTriplePayload under
     * command 29459, but the reply is not read; only the status is returned.
     */
    public static int sendPairedData(int index, int len1, byte[] data1, int len2, byte[] data2, int len3, byte[] data3) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || len3 < 0 || data3 == null || LengthCalc.computeLength(len1, len2, len3, 16) > 0x1000) {
            LogUtil.logInfo(CMD_29459, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);
        System.arraycopy(intToBytesBe(len3), 0, send_4096, len1 + len2 + 12, 4);
        System.arraycopy(data3, 0, send_4096, len1 + len2 + 16, len3);

        int ret = Ddi.ddi_general_interface(CMD_29459, len1 + len2 + len3 + 16, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29459, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }

        return ret;
    }

    /**
     * Request layout is arg1, arg2, len, then len bytes of data, then arg3 right after the data,
     * 16 + len bytes in all. For len = 5, data fills 12..16, arg3 fills 17..20, and the send
     * length is 21.
     */
    public static int trans30465(int arg1, int arg2, int len, byte[] data, int[] out_len, byte[] out_data, int arg3) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;
        if (out_len == null || out_data == null || len >= 4096 || data == null) {
            LogUtil.logInfo(CMD_30465, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putIntAt(len, send_4096, number);
        System.arraycopy(data, 0, send_4096, number, len);
        number += len;

        // putIntAt runs first and returns 4, then number (12 + len) is added, which yields the
        // full request size.
        int ret = Ddi.ddi_general_interface(CMD_30465, putIntAt(arg3, send_4096, number) + number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_30465, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // A reply shorter than 4 bytes carries no length field, so the status is returned and
        // out_len and out_data stay untouched.
        if (resp_len[0] < 4) {
            return ret;
        }
        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        // Negative lengths are refused along with oversized ones; both give RET_ERR_8 with out_len
        // already set.
        if (size <= out_data.length && size >= 0) {
            System.arraycopy(recv_4096, 4, out_data, 0, size);
            return ret;
        }
        DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
        return RET_ERR_8;
    }

    /**
     * Request layout is index, len1, data1, len2, data2, then a 16-byte iv slot at len1 + len2 +
     * 12, giving len1 + len2 + 28 bytes. For len1 = 8 and len2 = 16, the slot is 36..51 and the
     * send length is 52. A non-null iv must hold at least 16 bytes; a null iv sends 16 zero bytes.
     */
    public static int sendCryptoBlock(int index, int len1, byte[] data1, int len2, byte[] data2, byte[] iv, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        byte[] zeros = new byte[16];

        sendPing();
        setTimeout(7);

        // The 28 counts the 12 header bytes plus the 16-byte iv slot; the ping and timeout 7 were
        // already sent before this check.
        if ((index < 0) || (len1 < 0) || (len2 < 0) || (data1 == null) || (data2 == null) || (out_len == null) || (out_data == null) || (28 + len1 + len2) > 0x1000) {
            LogUtil.logInfo(CMD_29443, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        if (iv != null) {
            System.arraycopy(iv, 0, send_4096, len1 + len2 + 12, 16);
        } else {
            Arrays.fill(zeros, (byte) 0);
            System.arraycopy(zeros, 0, send_4096, len1 + len2 + 12, 16);
        }

        int ret = Ddi.ddi_general_interface(CMD_29443, len1 + len2 + 28, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29443, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;

        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }

        System.arraycopy(recv_4096, 4, out_data, 0, len);

        return ret;
    }

    /**
     * Uses the same layout and 16-byte iv slot as sendCryptoBlock under command 29456; the reply
     * is read with its 4-byte length prefix.
     */
    public static int trans29456(int index, int len1, byte[] data1, int len2, byte[] data2, byte[] iv, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        byte[] zeros = new byte[16];

        sendPing();
        setTimeout(7);

        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 28 > 0x1000) {
            LogUtil.logInfo(CMD_29456, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        if (iv != null) {
            System.arraycopy(iv, 0, send_4096, len1 + len2 + 12, 16);
        } else {
            Arrays.fill(zeros, (byte) 0);
            System.arraycopy(zeros, 0, send_4096, len1 + len2 + 12, 16);
        }

        int ret = Ddi.ddi_general_interface(CMD_29456, len1 + len2 + 28, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29456, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Like sendCryptoBlock, but the iv slot is 8 bytes, so the request is len1 + len2 + 20 bytes;
     * for len1 = 8 and len2 = 8, the slot is 28..35 and the length is 36. A non-null iv must hold
     * at least 8 bytes.
     */
    public static int trans29442(int index, int len1, byte[] data1, int len2, byte[] data2, byte[] iv, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        byte[] zeros = new byte[8];

        sendPing();
        setTimeout(7);

        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 20 > 0x1000) {
            LogUtil.logInfo(CMD_29442, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        if (iv != null) {
            System.arraycopy(iv, 0, send_4096, len1 + len2 + 12, 8);
        } else {
            Arrays.fill(zeros, (byte) 0);
            System.arraycopy(zeros, 0, send_4096, len1 + len2 + 12, 8);
        }

        int ret = Ddi.ddi_general_interface(CMD_29442, len1 + len2 + 20, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29442, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Two-block request (index, len1, data1, len2, data2; len1 + len2 + 12 bytes) under command
     * 29444, preceded by the ping and timeout 7; the length-prefixed reply goes into out_data.
     */
    public static int trans29444(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(7);
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29444, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29444, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29444, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Same two-block request under command 29447 with timeout 15. index is not range-checked here,
     * so a negative index is sent as its two's-complement bytes.
     */
    public static int trans29447(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(15);
        if (len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29447, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29447, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29447, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Same as trans29447 under command 29446, with timeout 15 and no check on index.
     */
    public static int trans29446(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(15);
        if (len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29446, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29446, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29446, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Two-block request under command 29455 with timeout 10; index must be non-negative.
     */
    public static int trans29455(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29455, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29455, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29455, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Sends arg1 as the only 4-byte field under command 27392; number ends at 4, which is the send
     * length.
     */
    public static int setParam27392(int arg1) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        int number = 0;
        number += putIntAt(arg1, send_4096, number);

        int ret = Ddi.ddi_general_interface(CMD_27392, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27392, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }

        return ret;
    }

    /**
     * Sends arg1, then arg2 as a length, then arg2 bytes of arg3 under command 29188. With the
     * 100-byte send buffer, arg2 can be at most 92, or the copy throws; arg3 must be non-null.
     */
    public static int sendFixedData(int arg1, int arg2, byte[] arg3) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (arg1 < 0 || arg2 < 0 || arg3.length < arg2) {
            LogUtil.logInfo(CMD_29188, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_100, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_100, 4, 4);
        System.arraycopy(arg3, 0, send_100, 8, arg2);

        int ret = Ddi.ddi_general_interface(CMD_29188, arg2 + 8, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29188, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends four non-negative ints (16 bytes) under command 29184 and returns only the status.
     */
    public static int sendQuadInt(int arg1, int arg2, int arg3, int arg4) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (arg1 < 0 || arg2 < 0 || arg3 < 0 || arg4 < 0) {
            LogUtil.logInfo(CMD_29184, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_100, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_100, 4, 4);
        System.arraycopy(intToBytesBe(arg3), 0, send_100, 8, 4);
        System.arraycopy(intToBytesBe(arg4), 0, send_100, 12, 4);
        int ret = Ddi.ddi_general_interface(CMD_29184, 16, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29184, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends three non-negative ints (12 bytes) under command 29190 and returns only the status.
     */
    public static int sendTripleInt(int arg1, int arg2, int arg3) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (arg1 < 0 || arg2 < 0 || arg3 < 0) {
            LogUtil.logInfo(CMD_29190, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_100, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_100, 4, 4);
        System.arraycopy(intToBytesBe(arg3), 0, send_100, 8, 4);

        int ret = Ddi.ddi_general_interface(CMD_29190, 12, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29190, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Request layout is arg1..arg4 and len as five big-endian ints (20 bytes), then len bytes of
     * data, sent under command 28954 after timeout 45 and a ping. data may be null only when len
     * is 0, in which case only the 20-byte header is sent.
     */
    public static int sendConfigBlock(int arg1, int arg2, int arg3, int arg4, int len, byte[] data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        setTimeout(45);
        sendPing();
        if (arg3 < 0 || arg4 < 0 || len < 0 || len > 0x1000) {
            LogUtil.logInfo(CMD_28954, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        if ((len != 0) && (data == null)) {
            LogUtil.logInfo(CMD_28954, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        writeIntBe(arg1, send_4096, 0);
        writeIntBe(arg2, send_4096, 4);
        writeIntBe(arg3, send_4096, 8);
        writeIntBe(arg4, send_4096, 12);
        writeIntBe(len, send_4096, 16);
        int number = 20;
        // The first test allows len up to 4096, but with the 20-byte header the usable maximum is
        // 4076: 20 + 4076 = 4096 passes, and 4077 fails here.
        if (20 + len > 0x1000) {
            LogUtil.logInfo(CMD_28954, new StringBuilder(), " input parameter len err", TAG);
            return RET_ERR_6;
        }
        if (data != null) {
            // A non-null data with len 0 copies nothing and still yields a send length of 20.
            System.arraycopy(data, 0, send_4096, 20, len);
            number = 20 + len;
        }

        int ret = Ddi.ddi_general_interface(CMD_28954, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_28954, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Two-block request under command 29453 with the ping and timeout 10; it returns the
     * length-prefixed reply.
     */
    public static int transceiveRecord(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || len1 + len2 + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29453, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29453, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29453, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);

        return ret;
    }

    /**
     * Sends len, then len bytes of data, under command 17. The caller's out_len and out_data go to
     * Ddi directly as the reply length and buffer, so the reply arrives as Ddi writes it, with no
     * length-prefix parsing here. No argument checks run: data must hold len bytes, and len + 4
     * must fit 4096.
     */
    public static int transceiveLen(byte[] data, int len, byte[] out_data, int[] out_len) {
        byte[] send_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        System.arraycopy(intToBytesBe(len), 0, send_4096, 0, 4);
        System.arraycopy(data, 0, send_4096, 4, len);
        int ret = Ddi.ddi_general_interface(17, len + 4, send_4096, out_len, out_data, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(17, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends len1, data1, len2 and data2 under command 16, len1 + len2 + 8 bytes, without argument
     * checks; the reply is discarded.
     */
    public static int sendTwoArrays(byte[] data1, int len1, byte[] data2, int len2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        System.arraycopy(intToBytesBe(len1), 0, send_4096, 0, 4);
        System.arraycopy(data1, 0, send_4096, 4, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 4, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 8, len2);
        int ret = Ddi.ddi_general_interface(16, len1 + 8 + len2, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(16, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends the first len bytes of data with no header under command 6. len must be within data's
     * length and, for the 4096-byte send buffer, at most 4096.
     */
    public static int sendRawData(int len, byte[] data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (len < 0 || data == null || len > data.length) {
            LogUtil.logInfo(6, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(data, 0, send_4096, 0, len);
        int ret = Ddi.ddi_general_interface(6, len, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(6, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Command 4 with a leading pair of ints 1 and 0, then len1, data1, len2 and data2, for len1 +
     * len2 + 16 bytes. sendIndexedBuffer uses the same command and differs in that first int.
     */
    public static int sendTwoBuffers(int len1, byte[] data1, int len2, byte[] data2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (len1 < 0 || data1 == null || len2 < 0 || data2 == null) {
            LogUtil.logInfo(4, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(1), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(0), 0, send_4096, 4, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 8, 4);
        System.arraycopy(data1, 0, send_4096, 12, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 12, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 16, len2);
        int ret = Ddi.ddi_general_interface(4, len1 + 16 + len2, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(4, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Command 4 with ints 0 and index, then len, then data, then a trailing zero int. For len =
     * 10, the trailing int is at 22..25 and the send length is 26.
     */
    public static int sendIndexedBuffer(int index, int len, byte[] data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (index < 0 || len < 0 || data == null) {
            LogUtil.logInfo(4, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(0), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(index), 0, send_4096, 4, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 8, 4);
        System.arraycopy(data, 0, send_4096, 12, len);
        System.arraycopy(intToBytesBe(0), 0, send_4096, len + 12, 4);
        int ret = Ddi.ddi_general_interface(4, len + 16, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(4, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends arg1 and len (8 bytes) under command 29187 and copies len bytes from offset 4 of the
     * reply into out_data. The length reported in the reply is not read; the caller's len sets the
     * copy, and with the 100-byte receive buffer len can be at most 96.
     */
    public static int readFixedBlock(int arg1, int len, byte[] out_data) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (arg1 < 0 || len <= 0 || out_data == null || out_data.length < len) {
            LogUtil.logInfo(CMD_29187, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_100, 0, 4);
        System.arraycopy(intToBytesBe(len), 0, send_100, 4, 4);
        int ret = Ddi.ddi_general_interface(CMD_29187, 8, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29187, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        System.arraycopy(recv_100, 4, out_data, 0, len);
        return ret;
    }

    /**
     * Sends index under command 29185 and returns one reply byte, taken from offset 4 just after
     * the first four bytes, in out_data[0].
     */
    public static int read29185(int index, byte[] out_data) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (index < 0 || out_data == null) {
            LogUtil.logInfo(CMD_29185, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_100, 0, 4);
        int ret = Ddi.ddi_general_interface(CMD_29185, 4, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29185, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        out_data[0] = recv_100[4];
        return ret;
    }

    /**
     * Command 29186 with no payload; only the status is returned.
     */
    public static int send29186() {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        int ret = Ddi.ddi_general_interface(CMD_29186, 0, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29186, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Sends one non-negative int under command 29189.
     */
    public static int send29189(int value) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_100 = new byte[100];
        int[] sp_ret = new int[1];

        if (value < 0) {
            LogUtil.logInfo(CMD_29189, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(value), 0, send_100, 0, 4);
        int ret = Ddi.ddi_general_interface(CMD_29189, 4, send_100, resp_len, recv_100, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29189, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Request layout is index at 0..3, the type byte at 4, len at 5..8 and data from 9, with send
     * length len + 9; the 100-byte buffer limits len to 91. type must be 0..127, since negative
     * bytes are refused.
     */
    public static int trans29191(int index, byte type, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        if (index < 0 || type < 0 || len < 0 || out_len == null || out_data == null || data == null) {
            LogUtil.logInfo(CMD_29191, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_100, 0, 4);
        send_100[4] = type;
        System.arraycopy(intToBytesBe(len), 0, send_100, 5, 4);
        System.arraycopy(data, 0, send_100, 9, len);
        int ret = Ddi.ddi_general_interface(CMD_29191, len + 9, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29191, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // An out_data smaller than the reported length is refused with RET_ERR_6, and out_len is
        // not set. Otherwise out_len[0] is assigned inside the arraycopy arguments, and that many
        // bytes are copied from offset 4.
        if (out_data.length < bytesToIntBe(recv_1024)) {
            LogUtil.logInfo(CMD_29191, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(recv_1024, 4, out_data, 0, out_len[0] = bytesToIntBe(recv_1024));
        return ret;
    }

    /**
     * Request layout is arg1..arg6 at 0..23, flag1..flag4 at 24..27, extra_len at 28..31, extra in
     * a 32-byte slot from 32, len at 64..67 and data from 68, so the request is 68 + len bytes.
     * With extra_len = 8, bytes 40..63 stay zero. Timeout 7 precedes the checks, and no reply data
     * is returned.
     */
    public static int sendLongRecord(int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, byte flag1, byte flag2, byte flag3, byte flag4, int extra_len, byte[] extra, int len, byte[] data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        setTimeout(7);
        if (arg3 < 0 || arg4 < 0 || arg5 < 0 || arg6 < 0 || data == null || len > 4096 || extra == null || extra_len > 32) {
            LogUtil.logInfo(CMD_28952, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        writeIntBe(arg1, send_4096, 0);
        writeIntBe(arg2, send_4096, 4);
        writeIntBe(arg3, send_4096, 8);
        writeIntBe(arg4, send_4096, 12);
        writeIntBe(arg5, send_4096, 16);
        writeIntBe(arg6, send_4096, 20);
        send_4096[24] = flag1;
        send_4096[25] = flag2;
        send_4096[26] = flag3;
        send_4096[27] = flag4;
        writeIntBe(extra_len, send_4096, 28);
        System.arraycopy(extra, 0, send_4096, 32, extra_len);
        writeIntBe(len, send_4096, 64);
        // len up to 4096 passes the first test, but 68 + len must also fit the 4096-byte buffer,
        // which caps len at 4028.
        int number = 68 + len;
        if (number > 4096) {
            LogUtil.logInfo(CMD_28952, new StringBuilder(), " input parameter len err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(data, 0, send_4096, 68, len);

        int ret = Ddi.ddi_general_interface(CMD_28952, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_28952, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Two-block request under command 29458 with the ping and timeout 10; the reply is read with
     * its length prefix.
     */
    public static int sendBlock(int index, int len1, byte[] data1, int len2, byte[] data2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        if (index < 0 || len1 < 0 || len2 < 0 || data1 == null || data2 == null || out_len == null || out_data == null || (len1 + len2 + 12) > 0x1000) {
            LogUtil.logInfo(CMD_29458, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len1), 0, send_4096, 4, 4);
        System.arraycopy(data1, 0, send_4096, 8, len1);
        System.arraycopy(intToBytesBe(len2), 0, send_4096, len1 + 8, 4);
        System.arraycopy(data2, 0, send_4096, len1 + 12, len2);

        int ret = Ddi.ddi_general_interface(CMD_29458, len1 + len2 + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29458, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len = bytesToIntBe(recv_4096);
        out_len[0] = len;
        if (len > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, len);

        return ret;
    }

    /**
     * Sends index, len and len bytes of data (len + 8 bytes) under command 29448 after the ping
     * and timeout 7. The size test admits len up to 4084 (len + 12 must not exceed 4096).
     * 0xfffffffa is the same value as RET_ERR_6.
     */
    public static int sendIdRecord(int index, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(7);
        if (index < 0 || len < 0 || len < 0 || data == null || out_len == null || out_data == null || len + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29448, new StringBuilder(), " input parameter err", TAG);
            return 0xfffffffa;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 4, 4);
        System.arraycopy(data, 0, send_4096, 8, len);

        int ret = Ddi.ddi_general_interface(CMD_29448, len + 8, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29448, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int p_outLen = bytesToIntBe(recv_4096);
        out_len[0] = p_outLen;
        if (p_outLen > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, p_outLen);

        return ret;
    }

    /**
     * Sends index, len and data (len + 8 bytes) under command 29449 after the ping and timeout 7;
     * the size test admits len up to 4088. The reply comes back through out_len and out_data.
     */
    public static int trans29449(int index, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(7);
        if (index < 0 || len < 0 || len < 0 || data == null || out_len == null || out_data == null || len + 8 > 0x1000) {
            LogUtil.logInfo(CMD_29449, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 4, 4);
        System.arraycopy(data, 0, send_4096, 8, len);

        int ret = Ddi.ddi_general_interface(CMD_29449, len + 8, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29449, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        if (size > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Same as trans29449 under command 29450, with the same length-prefixed reply handling.
     */
    public static int trans29450(int index, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(7);
        if (index < 0 || len < 0 || len < 0 || data == null || out_len == null || out_data == null || len + 8 > 0x1000) {
            LogUtil.logInfo(CMD_29450, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 4, 4);
        System.arraycopy(data, 0, send_4096, 8, len);

        int ret = Ddi.ddi_general_interface(CMD_29450, len + 8, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29450, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        if (size > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Sends index, value, len and then data (len + 12 bytes) under command 29454 after the ping
     * and timeout 10; all three ints must be non-negative.
     */
    public static int trans29454(int index, int value, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(10);
        if (index < 0 || value < 0 || len < 0 || data == null || out_len == null || out_data == null || len + 12 > 0x1000) {
            LogUtil.logInfo(CMD_29454, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(value), 0, send_4096, 4, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 8, 4);
        System.arraycopy(data, 0, send_4096, 12, len);

        int ret = Ddi.ddi_general_interface(CMD_29454, len + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29454, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        if (size > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Uses the same index, value, len, data layout as trans29454 under command 27713, but sends no
     * ping or timeout first. check_sec_P2PE_mode calls it with index 0, value 100 and no data.
     */
    public static int sendQueryBlock(int index, int value, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (index < 0 || value < 0 || len < 0 || len > 4096 || data == null || out_len == null || out_data == null) {
            LogUtil.logInfo(CMD_27713, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(value), 0, send_4096, 4, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 8, 4);
        System.arraycopy(data, 0, send_4096, 12, len);

        int ret = Ddi.ddi_general_interface(CMD_27713, len + 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27713, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // Here an out_data too small for the reported length yields RET_ERR_6 rather than
        // RET_ERR_8, and out_len is left unset. Otherwise out_len[0] is set inside the copy call.
        if (out_data.length < bytesToIntBe(recv_4096)) {
            LogUtil.logInfo(CMD_27713, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, out_len[0] = bytesToIntBe(recv_4096));
        return ret;
    }

    /**
     * Sends 1, arg2 and arg2 bytes of arg1 under command 27697, written inline with no constant;
     * arg2 can be at most 92 for the 100-byte buffer. The reply is copied from offset 0 with
     * resp_len[0] as the count, so there is no 4-byte length prefix to skip here.
     */
    public static int readRawData(byte[] arg1, int arg2, byte[] arg3) {
        byte[] send_100 = new byte[100];
        int[] resp_len = new int[1];
        byte[] recv_1024 = new byte[1024];
        int[] sp_ret = new int[1];

        if (arg2 < 0 || arg1 == null || arg3 == null) {
            LogUtil.logInfo(27697, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(1), 0, send_100, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_100, 4, 4);
        System.arraycopy(arg1, 0, send_100, 8, arg2);

        int ret = Ddi.ddi_general_interface(27697, 8 + arg2, send_100, resp_len, recv_1024, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(27697, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        if (arg3.length < resp_len[0]) {
            LogUtil.logInfo(27697, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(recv_1024, 0, arg3, 0, resp_len[0]);

        return ret;
    }

    /**
     * Sends index, value and count (12 bytes) under command 29445 after the ping and timeout 30.
     * The reply holds two length-prefixed blocks back to back: for a first length of 3, block one
     * is 4..6, the second length is read at 7..10, and block two starts at 11.
     */
    public static int readTaggedRecord(int index, int value, int count, int[] out_len_1, byte[] out_data_1, int[] out_len_2, byte[] out_data_2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(30);
        if (count < 0 || out_len_1 == null || out_data_1 == null || out_len_2 == null || out_data_2 == null) {
            LogUtil.logInfo(CMD_29445, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(value), 0, send_4096, 4, 4);
        System.arraycopy(intToBytesBe(count), 0, send_4096, 8, 4);

        int ret = Ddi.ddi_general_interface(CMD_29445, 12, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29445, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int p_outLen_1 = bytesToIntBe(recv_4096);
        out_len_1[0] = p_outLen_1;
        if (p_outLen_1 > out_data_1.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len_1[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data_1, 0, p_outLen_1);

        int first_len = out_len_1[0];
        // The second length sits right after the first block, so its offset depends on the first
        // length already checked above.
        int p_outLen_2 = readIntBe(recv_4096, 4 + first_len);
        out_len_2[0] = p_outLen_2;
        if (p_outLen_2 > out_data_2.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len_2[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 8 + first_len, out_data_2, 0, p_outLen_2);

        return ret;
    }

    /**
     * Sends only index under command 29451 after the ping and timeout 15, then splits the reply
     * into two length-prefixed blocks the same way readTaggedRecord does.
     */
    public static int readTwoBlocks(int index, int[] out_len_1, byte[] out_data_1, int[] out_len_2, byte[] out_data_2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(15);
        if (index < 0 || out_len_1 == null || out_data_1 == null || out_len_2 == null || out_data_2 == null) {
            LogUtil.logInfo(CMD_29451, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);

        int ret = Ddi.ddi_general_interface(CMD_29451, 4, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29451, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int len_1 = bytesToIntBe(recv_4096);
        out_len_1[0] = len_1;
        if (len_1 > out_data_1.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len_1[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data_1, 0, len_1);

        int first_len = out_len_1[0];
        int len_2 = readIntBe(recv_4096, first_len + 4);

        out_len_2[0] = len_2;

        if (len_2 > out_data_2.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len_2[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, first_len + 8, out_data_2, 0, len_2);

        return ret;
    }

    /**
     * Command 27729 with no payload; the reply's first two big-endian ints go into out_first[0]
     * and out_second[0]. Both arrays must be non-null, and they are written only on success.
     */
    public static int readIntPair(int[] out_first, int[] out_second) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        int ret = Ddi.ddi_general_interface(CMD_27729, 0, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27729, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }
        out_first[0] = readIntBe(recv_4096, 0);
        out_second[0] = readIntBe(recv_4096, 4);
        return ret;
    }

    /**
     * Request layout is arg1 and arg2 as ints, four flag bytes, len1 and len2 as single bytes,
     * then len1 bytes of data1 and len2 bytes of data2, 14 + len1 + len2 bytes in all. len1 is
     * capped at 64 and len2 at 32. Timeout 10 is sent after packing and before the command.
     */
    public static int send27394(int arg1, int arg2, byte flag1, byte flag2, byte flag3, byte flag4, byte len1, byte len2, byte[] data1, byte[] data2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;

        if (data1 == null || data2 == null || len1 > 64 || len2 > 32) {
            LogUtil.logInfo(CMD_27394, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putByteAt(flag1, send_4096, number);
        number += putByteAt(flag2, send_4096, number);
        number += putByteAt(flag3, send_4096, number);
        number += putByteAt(flag4, send_4096, number);
        number += putByteAt(len1, send_4096, number);
        number += putByteAt(len2, send_4096, number);
        number += appendBytes(data1, send_4096, number, len1);
        number += appendBytes(data2, send_4096, number, len2);

        setTimeout(10);
        int ret = Ddi.ddi_general_interface(CMD_27394, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27394, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }

    /**
     * Request layout is arg1, arg2, four flag bytes, len, then len bytes of data, giving 16 + len
     * bytes, sent after timeout 5 and a ping. Only the reply payload reaches the caller; its
     * length is logged when too large and is otherwise not returned.
     */
    public static int trans27399(int arg1, int arg2, byte flag1, byte flag2, byte flag3, byte flag4, int len, byte[] data, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;

        if (data == null || out_data == null) {
            LogUtil.logInfo(CMD_27399, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putByteAt(flag1, send_4096, number);
        number += putByteAt(flag2, send_4096, number);
        number += putByteAt(flag3, send_4096, number);
        number += putByteAt(flag4, send_4096, number);
        number += putIntAt(len, send_4096, number);
        number += appendBytes(data, send_4096, number, len);

        setTimeout(5);
        sendPing();
        int ret = Ddi.ddi_general_interface(CMD_27399, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27399, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        if (size > out_data.length) {
            Log.e(TAG, "read data len too large! len = " + size);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Sends arg1, arg2, flag1 and flag2 (10 bytes) under command 27396 and returns the
     * length-prefixed reply.
     */
    public static int trans27396(int arg1, int arg2, byte flag1, byte flag2, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];
        int number = 0;

        if (out_len == null || out_data == null) {
            LogUtil.logInfo(CMD_27396, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putByteAt(flag1, send_4096, number);

        // putByteAt writes flag2 at offset 9 and returns 1 before number (9) is added, giving a
        // send length of 10.
        int ret = Ddi.ddi_general_interface(CMD_27396, putByteAt(flag2, send_4096, number) + number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27396, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        if (size > out_data.length) {
            DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Request layout is the mode byte at 0, arg1 at 1..4, arg2 at 5..8, arg3 at 9..12, the iv
     * length at 13..16, len at 17..20, the iv from 21 and data right after it. With a 16-byte iv
     * and len = 32, data sits at 37..68 and the send length is 69; with a null iv, data starts at
     * 21. Timeout 10 and the ping run before the checks.
     */
    public static int trans27402(int arg1, int arg2, byte mode, byte[] iv, int arg3, byte[] data, int len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        setTimeout(10);
        sendPing();
        if (arg1 < 0 || mode < 0 || arg2 < 0 || arg3 < 0 || data == null || len > 4096 || out_data == null) {
            LogUtil.logInfo(CMD_27402, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        send_4096[0] = mode;
        writeIntBe(arg1, send_4096, 1);
        writeIntBe(arg2, send_4096, 5);
        writeIntBe(arg3, send_4096, 9);
        int iv_len;
        if (iv == null) {
            iv_len = 0;
        } else {
            iv_len = iv.length;
            // An iv longer than 16 bytes is refused; shorter ivs are sent at their own length,
            // which is recorded in the header as iv_len.
            if (iv_len > 16) {
                LogUtil.logInfo(CMD_27402, new StringBuilder(), " iv len err", TAG);
                return RET_ERR_6;
            }
        }
        writeIntBe(iv_len, send_4096, 13);
        writeIntBe(len, send_4096, 17);
        int offset = 21;
        if (iv != null) {
            System.arraycopy(iv, 0, send_4096, 21, iv_len);
            offset = 21 + iv_len;
        }
        // len up to 4096 passes the earlier test; this test adds the header and iv, so with no iv
        // len is capped at 4075.
        int number = offset + len;
        if (number > 4096) {
            LogUtil.logInfo(CMD_27402, new StringBuilder(), " input parameter len err", TAG);
            return RET_ERR_6;
        }
        System.arraycopy(data, 0, send_4096, offset, len);

        int ret = Ddi.ddi_general_interface(CMD_27402, number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27402, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        // Only the payload is returned; the reported length is not passed back to the caller.
        int size = bytesToIntBe(recv_4096);
        if (size > out_data.length) {
            Log.e(TAG, "read data len too large! len = " + size);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Request layout is arg1..arg4 and len as five ints (20 bytes), then len bytes of data; len ≤
     * 1024 keeps the request within 1044 bytes. Timeout 3 is sent only after the checks pass. The
     * reply handling matches trans30465: a reply under 4 bytes returns the status alone, otherwise
     * the payload is copied, and negative or oversized lengths give RET_ERR_8.
     */
    public static int trans28934(int arg1, int arg2, int arg3, int arg4, int len, byte[] data, int[] out_len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        if (arg3 < 0 || arg4 < 0 || len > 1024 || data == null || out_len == null || out_data == null) {
            LogUtil.logInfo(CMD_28934, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        setTimeout(3);
        int number = 0;
        number += putIntAt(arg1, send_4096, number);
        number += putIntAt(arg2, send_4096, number);
        number += putIntAt(arg3, send_4096, number);
        number += putIntAt(arg4, send_4096, number);
        number += putIntAt(len, send_4096, number);

        // appendBytes is evaluated first and returns len, then number (20) is added to make the
        // send length.
        int ret = Ddi.ddi_general_interface(CMD_28934, appendBytes(data, send_4096, number, len) + number, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_28934, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        if (resp_len[0] < 4) {
            return ret;
        }
        int size = bytesToIntBe(recv_4096);
        out_len[0] = size;
        if (size <= out_data.length && size >= 0) {
            System.arraycopy(recv_4096, 4, out_data, 0, size);
            return ret;
        }
        DdiLogger.logError(new StringBuilder("read data len too large! len = "), out_len[0], TAG);
        return RET_ERR_8;
    }

    /**
     * Sends index and the expected length len (8 bytes) under command 29441 after the ping and
     * timeout 7. The reply's length field must equal len exactly; any other value gives RET_ERR_6
     * before out_data's size is checked.
     */
    public static int read29441(int index, int len, byte[] out_data) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        sendPing();
        setTimeout(7);
        if (index < 0 || len < 0 || out_data == null) {
            LogUtil.logInfo(CMD_29441, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(index), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(len), 0, send_4096, 4, 4);
        int ret = Ddi.ddi_general_interface(CMD_29441, 8, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_29441, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
            return ret;
        }

        int size = bytesToIntBe(recv_4096);
        if (size != len) {
            LogUtil.logInfo(CMD_29441, new StringBuilder(), " read data len err", TAG);
            return RET_ERR_6;
        }
        if (size > out_data.length) {
            Log.e(TAG, "read data len too large! len = " + size);
            return RET_ERR_8;
        }
        System.arraycopy(recv_4096, 4, out_data, 0, size);
        return ret;
    }

    /**
     * Request layout is arg1 at 0..3, arg2 at 4..7 and an iv slot from 8, then arg3 at offset +
     * 20, the four single bytes at offset + 24..27, and data1 and data2 from offset + 28. offset
     * is 8 for a null iv (16 zero bytes are still written at 8..23), 16 for an iv under 16 bytes
     * (8 bytes copied), and 24 for one of 16 or more. Bytes between the slot and arg3 that nothing
     * writes stay zero.
     */
    public static int send27401(int arg1, int arg2, byte[] iv, int arg3, byte flag1, byte flag2, byte len1, byte[] data1, byte len2, byte[] data2) {
        byte[] send_4096 = new byte[4096];
        int[] resp_len = new int[1];
        byte[] recv_4096 = new byte[4096];
        int[] sp_ret = new int[1];

        setTimeout(10);
        // len1 ≤ 24 and len2 ≤ 10 bound the two data blocks; timeout 10 has already been sent
        // before this check.
        if (arg1 < 0 || arg2 < 0 || len1 > 24 || data1 == null || len2 > 10 || data2 == null) {
            LogUtil.logInfo(CMD_27401, new StringBuilder(), " input parameter err", TAG);
            return RET_ERR_6;
        }

        System.arraycopy(intToBytesBe(arg1), 0, send_4096, 0, 4);
        System.arraycopy(intToBytesBe(arg2), 0, send_4096, 4, 4);
        int offset = 8;
        if (iv != null) {
            offset = 8 + (iv.length < 16 ? appendBytes(iv, send_4096, 8, 8) : appendBytes(iv, send_4096, 8, 16));
        } else {
            byte[] zeros = new byte[16];
            Arrays.fill(zeros, (byte) 0);
            System.arraycopy(zeros, 0, send_4096, 8, 16);
        }
        // Example with a 16-byte iv: offset is 24, so arg3 takes 44..47, the single bytes take
        // 48..51, and data1 starts at 52. With len1 = 4 and len2 = 2, the send length is 52 + 4 +
        // 2 = 58.
        System.arraycopy(intToBytesBe(arg3), 0, send_4096, offset + 20, 4);
        send_4096[offset + 24] = flag1;
        send_4096[offset + 25] = flag2;
        send_4096[offset + 26] = len1;
        send_4096[offset + 27] = len2;
        offset += 28;
        System.arraycopy(data1, 0, send_4096, offset, len1);
        int data2_offset = offset + len1;
        System.arraycopy(data2, 0, send_4096, data2_offset, len2);

        int ret = Ddi.ddi_general_interface(CMD_27401, data2_offset + len2, send_4096, resp_len, recv_4096, sp_ret);
        if (ret != RET_OK) {
            StringBuilder builder = new StringBuilder();
            DdiCmdLogger.append(CMD_27401, builder, " cmd err,ret = ", ret, " spRet = ");
            DdiLogger.logError(builder, sp_ret[0], TAG);
        }
        return ret;
    }
}
