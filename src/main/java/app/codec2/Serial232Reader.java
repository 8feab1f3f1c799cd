/*
 * Implements a framed serial protocol over one static receive buffer that every caller shares.
 * readBuffered hands out the bytes between bufferPos and bufferLen, waiting once when none are
 * unread. receiveFrame and sendAndWait pull bytes from it one at a time, sync on 0x02, take a
 * two-byte big-endian length, and check a closing 0x03 and a checksum. packFrame builds the layout
 * that receiveFrame parses. setCallback must run first, because readBuffered returns -1 while no
 * callback is set.
 */
package app.codec2;

import android.util.Log;

import app.codec5.ByteArrays;
import app.codec5.ByteUtils;

import bytecodec.BufferUtil;

public class Serial232Reader {

	public static interface SerialIo {

		int read(byte[] rsp, int length);

		int write(byte[] cmd, int length);

		int control(int cmd, int m0, int m1, int m2);
	}

	public static final int CODE_0 = 0;
	public static final int CODE_1_ALT = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7_ALT = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	public static final int CODE_16 = 16;
	public static final int CODE_17 = 17;
	public static final int CODE_18 = 18;
	public static final int CODE_19 = 19;
	public static final int CODE_20 = 20;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_23 = 23;
	public static final int CODE_24 = 24;
	public static final int CODE_25 = 25;
	public static final int CODE_26 = 26;
	public static final int CODE_27 = 27;
	public static final int CODE_28 = 28;
	public static final int CODE_29 = 29;
	public static final int CODE_30 = 30;
	public static final int CODE_31 = 31;
	public static final int CODE_32 = 32;
	public static final int CODE_33 = 33;
	public static final int CODE_34 = 34;
	public static final int CODE_35 = 35;
	public static final int CODE_36 = 36;
	public static final int CODE_37 = 37;
	public static final int CODE_38 = 38;
	public static final int CODE_39 = 39;
	public static final int CODE_40 = 40;
	public static final int CODE_41 = 41;
	public static final int CODE_42 = 42;
	public static final int CODE_43 = 43;
	public static final int CODE_44 = 44;
	public static final int CODE_45 = 45;
	public static final int CODE_46 = 46;
	public static final int CODE_47 = 47;
	public static final int CODE_49 = 49;
	public static final int CODE_50 = 50;
	public static final int CODE_51 = 51;
	public static final int CODE_53 = 53;
	public static final int CODE_54 = 54;
	public static final int CODE_55 = 55;
	public static final int CODE_56 = 56;
	public static final int CODE_58 = 58;
	public static final int CODE_59 = 59;
	public static final int CODE_63 = 63;
	public static final int CODE_64 = 64;
	public static final int CODE_65 = 65;
	public static final int CODE_66 = 66;
	public static final int CODE_67 = 67;
	public static final int CODE_72 = 72;
	public static final int CODE_73 = 73;
	public static final int CODE_74 = 74;
	public static final int CODE_78 = 78;
	public static final int CODE_79 = 79;
	public static final int CODE_84 = 84;
	public static final int CODE_87 = 87;
	public static final int CODE_88 = 88;
	public static final int CODE_94 = 94;
	public static final int CODE_95_ALT = 95;
	public static final int CODE_96 = 96;
	public static final int CODE_90 = 90;
	public static final int CODE_91 = 91;
	public static final int CODE_92 = 92;
	public static final int CODE_93 = 93;
	public static final int CODE_94_ALT = 94;
	public static final int CODE_95 = 95;
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	public static final int CODE_104 = 104;
	public static final int CODE_105 = 105;
	public static final int CODE_110 = 110;
	public static final int CODE_112 = 112;
	public static final int CODE_255 = 255;
	public static final int CODE_255_ALT = 255;
	public static final int CODE_254 = 254;
	public static final int CODE_600 = 600;
	public static final int CODE_7 = 7;
	public static final int CODE_1 = 1;

	/**
	 * Static, so all callers share it. bufferPos is the next unread index and bufferLen the end of
	 * stored data, so bufferLen - bufferPos bytes are unread.
	 */
	public static SerialIo callback;
	public static byte[] buffer = new byte[4096];
	public static int bufferLen;
	public static int bufferPos;

	/**
	 * Ignores its arguments and returns 0 if a callback is registered, -1 if not.
	 */
	public static int checkState(int cmd, int m0, int m1, int m2) {
		return callback != null ? 0 : -1;
	}

	public static void setCallback(SerialIo cb) {
		callback = cb;
	}

	/**
	 * Returns 0 for a null destination or a want of 0 or less. When nothing is unread it resets
	 * both counters and waits timeoutMs, then copies at most the unread count; e.g. want 10 with 4
	 * unread copies 4 and returns 4.
	 */
	public static int readBuffered(byte[] dst, int want, int timeoutMs) {
		if (dst == null || want <= 0) {
			return 0;
		}
		if (callback == null) {
			return -1;
		}
		if (bufferLen - bufferPos == 0) {
			bufferLen = 0;
			bufferPos = 0;
			int t0 = Ticker.start();
			while (Ticker.poll(t0, timeoutMs) == 0) {
				// only waits until the timeout has passed
			}
		}
		int avail = bufferLen - bufferPos;
		if (want > avail) {
			want = avail;
		}
		if (want > 0) {
			ByteArrays.copyBytesSlice(dst, 0, buffer, bufferPos, want);
			bufferPos += want;
		}
		return want;
	}

	public static int transceive(int funId, byte[] inData, byte[] inOutLen, int timeout) {
		// The class lock keeps two transceive callers from parsing frames out of the shared buffer
		// at once.
		synchronized (Serial232Reader.class) {
			return receiveFrame(funId, inData, inOutLen, timeout);
		}
	}

	/**
	 * Returns 238 for null data and 1 when len exceeds 2104; otherwise it resets the counters
	 * under the class lock and returns -1.
	 */
	public static int initBuffer(byte[] data, int len) {
		if (data == null) {
			return 238;
		}
		if (len > 2104) {
			return 1;
		}
		synchronized (Serial232Reader.class) {
			clearCounters(data, len);
			return -1;
		}
	}

	/**
	 * Drops unread input by zeroing both counters; it does not read its arguments.
	 */
	public static int clearCounters(byte[] data, int len) {
		bufferLen = 0;
		bufferPos = 0;
		return -1;
	}

	public static int sendAndWait(int funId, byte[] inData, byte[] inOutLen, int timeout) {
		int i;
		// inOutLen carries the payload length in and the received frame length out. inData is both
		// the payload sent and the buffer the reply overwrites.
		int cbRead = BufferUtil.readIntLE(inOutLen);
		byte[] pTxDataBuffer = new byte[Math.max(64, 6 + cbRead)];
		byte[] oneByte = new byte[1];
		pTxDataBuffer[0] = 2;
		pTxDataBuffer[1] = 0;
		// Layout: 0x02, 0, cbRead + 2 in one byte, funId, payload, 0x03, then the XOR of bytes 1
		// through the 0x03; e.g. 3 payload bytes give a 9-byte frame with length byte 5.
		pTxDataBuffer[2] = (byte) (cbRead + 2);
		pTxDataBuffer[3] = (byte) funId;

		ByteArrays.copyBytesSlice(pTxDataBuffer, 4, inData, 0, cbRead);
		pTxDataBuffer[4 + cbRead] = 3;
		pTxDataBuffer[5 + cbRead] = 0;
		for (i = 1; i < 6 + cbRead - 1; i++) {
			pTxDataBuffer[5 + cbRead] = (byte) (pTxDataBuffer[5 + cbRead] ^ pTxDataBuffer[i]);
		}
		int pTxDataBuffer_len = 6 + cbRead;
		Log.i("rRs232Read", "sendCommand:totallen=" + pTxDataBuffer_len);
		initBuffer(pTxDataBuffer, pTxDataBuffer_len);
		int t0 = Ticker.start();
		while (true) {
			int wi = 0;
			byte db;
			int totallen = 0;
			// Byte 0 is taken only when it is 0x02. Bytes 1 and 2 give a big-endian length, and
			// the frame is that length plus 4 bytes, e.g. 00 05 means 9; a frame longer than
			// inData returns -1.
			while (true) {
				if (readBuffered(oneByte, 1, 120) == 1) {
					db = oneByte[0];
					inData[wi] = db;
					if (totallen != 0) {
						wi++;
						if (wi >= totallen) {
							break;
						}
					} else if (wi != 0) {
						if (wi == 1) {
							wi++;
						} else if (wi == 2) {
							wi++;
							totallen = BufferUtil.unsignedByte(inData[1]) * 256
									+ BufferUtil.unsignedByte(inData[2]) + 4;
							if (totallen > inData.length) {
								return -1;
							}
						}
					} else if (db == 2) {
						wi++;
					}
				}
				if (StatusHolder.code == 123) {
					Log.i("SigPadCommand", "ESC");
					byte[] cancelToQuit = ByteUtils.encodeWith("QQQ", "GBK");
					clearCounters(cancelToQuit, cancelToQuit.length);
				}
				// t0 is never restarted, so timeout * 1000 is a single deadline for the whole
				// exchange; passing it returns -2.
				if (Ticker.poll(t0, timeout * 1000) != 0) {
					return -2;
				}
			}
			byte check = 0;
			for (i = 1; i < totallen - 1; i++) {
				check = (byte) (check ^ inData[i]);
			}
			Log.i("rRs232Read", "check crc");
			// 176 then 0 at indexes 3 and 4 returns 2 before the terminator and checksum are
			// checked.
			if (inData[3] == (byte) 176 && inData[4] == (byte) 0) {
				return 2;
			}
			if (inData[totallen - 2] != (byte) 3 || inData[totallen - 1] != check) {
				return -1;
			}
			// A reply with 209 at index 3 is logged and skipped, and the next frame is read under
			// the same deadline.
			if (inData[3] == (byte) 209) {
				Log.i("rRs232Read", "pData[3] == 0xd1");
			} else {
				BufferUtil.writeShortLE(inOutLen, totallen);
				Log.i("rRs232Read", "success:totallen=" + totallen);
				return 0;
			}
		}
	}

	public static int receiveFrame(int funId, byte[] inData, byte[] inOutLen, int timeout) {
		int totallen = 0;
		int i = 0;
		byte[] pPkg = new byte[4208];
		byte[] oneByte = new byte[1];

		ByteArrays.fillByte(pPkg, 0, 4208);
		if (inData == null || inOutLen == null) {
			return 238;
		}
		int t0 = Ticker.start();
		while (true) {
			ByteArrays.fillByte(pPkg, 0, 4208);
			i = 0;
			boolean startFlag = false;
			byte db;

			while (true) {
				// For IDs 15 and 16, StatusHolder.code 123 or 29 drops unread input, as 123 does
				// for ID 42.
				if (funId == 15 || funId == 16) {
					if (StatusHolder.code == 123) {
						clearCounters(ByteUtils.encodeWith("CANCELTOQUIT", "GBK"), 12);
					} else if (StatusHolder.code == 29) {
						clearCounters(ByteUtils.encodeWith("CANCELTOQUIT", "GBK"), 12);
					}
				}
				if (funId == 42 && StatusHolder.code == 123) {
					clearCounters(ByteUtils.encodeWith("QQQ", "GBK"), 3);
				}
				if (Ticker.poll(t0, timeout) != 0) {
					return -2;
				}
				if (readBuffered(oneByte, 1, 120) < 1) {
					continue;
				}
				// Restarting t0 after every byte makes timeout a limit on the gap between bytes,
				// not on the whole frame.
				t0 = Ticker.start();
				db = oneByte[0];
				if (!startFlag && db == 2) {
					pPkg[i++] = db; // STX
					startFlag = true;
					continue;
				}
				if (!startFlag) {
					i = 0;
					ByteArrays.fillByte(pPkg, 0, pPkg.length);
					continue;
				}
				// With both length bytes stored, the length must be at least 3 and length plus 4
				// must fit the 4208-byte package, else 255.
				if (i == 3) {
					totallen = BufferUtil.unsignedByte(pPkg[1]) * 256 + BufferUtil.unsignedByte(pPkg[2]);
					if (totallen < 3 || totallen + 4 > pPkg.length) {
						return 255;
					}
				}
				pPkg[i++] = db;
				// Only a 0x03 landing exactly at byte length plus 4 ends the frame; an earlier
				// 0x03 is kept as data.
				if (i > 3 && db == 3 && totallen + 4 == i) {
					break;
				}
			}
			// Starts at index 1 and runs over i - 2 bytes, which takes in the checksum byte; a
			// nonzero result returns 255.
			int checksum = BcdCodec.xorChecksumRange(pPkg, 1, i - 2);
			if (checksum != 0) {
				return 255;
			}
			// 收到的ID
			byte[] backCmd_b = new byte[2];
			backCmd_b = ByteArrays.copyRange(pPkg, 3, backCmd_b.length);
			// The ID in bytes 3 and 4 is decoded by bcdToLong. A different ID returns 1 if it
			// decodes to 255; otherwise it is logged and the next frame is read.
			int backCmd = (int) BcdCodec.bcdToLong(backCmd_b, backCmd_b.length);
			if (funId != backCmd) {
				if (backCmd == 255) {
					return 1;
				}
				Log.i("rRs232Read",
						"\u951f\u65a4\u62f7\u951f\u79f8\u7889\u62f7\u6821\u951f\u65a4\u62f7\u4f4d\u951f\u65a4\u62f7\u951f\u65a4\u62f7,funId=" + funId + ";BackId=" + backCmd);
				continue;
			}
			// Removing 0x02, two length bytes, two ID bytes, checksum and 0x03 leaves the payload
			// at index 5; e.g. a length field of 10 gives i = 14 and 7 payload bytes.
			totallen = i - 7;
			if (totallen > inData.length) {
				return 255;
			}

			Log.i("rRs232Read", "OK,len=" + totallen);
			if (totallen != 0) {
				System.arraycopy(pPkg, 5, inData, 0, totallen);
			}
			BufferUtil.writeShortLE(inOutLen, totallen);
			return 0;
		}
	}

	/**
	 * Rewrites targetData in place as 0x02, length + 3 big-endian, two bytes of paramNum from
	 * formatLongToPacked, the data, a checksum from index 1 over length + 4 bytes, and 0x03, and
	 * returns length + 7; e.g. 4 data bytes give length field 7 and an 11-byte frame. targetData
	 * needs room for that; null returns 0.
	 */
	public static int packFrame(int paramNum, byte[] targetData, int length) {
		byte[] tmp = new byte[2104];
		ByteArrays.fillByte(tmp, 0, tmp.length);
		if (targetData == null) {
			return 0;
		}
		byte[] tByte = new byte[2];
		tmp[0] = 0x02;
		tmp[1] = (byte) ((length + 3) / 256);
		tmp[2] = (byte) ((length + 3) % 256);
		int offset = 1;
		BcdCodec.formatLongToPacked(tByte, paramNum, tByte.length);
		System.arraycopy(tByte, 0, tmp, offset + 2, tByte.length);
		System.arraycopy(targetData, 0, tmp, offset + 4, length);
		tmp[offset + length + 4] = (byte) BcdCodec.xorChecksumRange(tmp, offset, length + 4);
		tmp[offset + length + 5] = (byte) 0x03;
		length += 7;
		System.arraycopy(tmp, 0, targetData, 0, length);
		return length;
	}
}
