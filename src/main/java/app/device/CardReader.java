/*
 * Drives a USB serial card reader by packing each command's arguments into a byte payload and
 * sending it as a packet over commSession. Most methods call exchange, which blocks the caller
 * until a reply or the timeout. inputPin, startScan and searchCard use sendAsync, which waits on a
 * new thread and reports to a callback on the main looper. Each request registers its own
 * SequencedAckHandler listener. Data replies are parked in pendingPackets under the sub-command's
 * hex form and taken after the wait. connect or open must succeed first so that commInterface and
 * commSession exist, and close clears both.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import comm.frame.SequencedAckHandler;
import comm.frame.TripleFrameReader;
import comm.frame.Transport;
import protocol.Packet2;
import protocol.ResponseCallback;
import usbserial.UsbSerialHelper;
import util.HexUtil;
import util3.Logger;

/*
 * Card reader
 */

public class CardReader implements Device {
	/**
	 * Pre-incremented in buildPacket, so the first packet carries 1; as a byte it wraps from 127
	 * to -128.
	 */
	public byte sequence = 0;
	/**
	 * Keyed by HexUtil.byteToHex of the sub-command, so concurrent requests with the same
	 * sub-command share one slot. Entries are nulled after being read and the map is cleared by
	 * open and close.
	 */
	public Map<String,Packet2 > pendingPackets = new HashMap<String,Packet2>();
	/**
	 * Set by cancelCardSearch and reset by startScan and searchCard; searchCard's reply filter
	 * reads it.
	 */
	public boolean cancelled = false;
	/**
	 * Created at class load without a Context; connect supplies one later.
	 */
	public static CardReader instance = new CardReader();

	public static CardReader getInstance() {
		return instance;
	}

	public CardReader() {
	}

	public CardReader(Context context) {
		this.context = context;
	}

	public Transport connection = null;
	/**
	 * Defaults used by connect; setUsbIds replaces them.
	 */
	public int productId = 0x3101;
	public int vendorId = 0x294A;

	/**
	 * Sets the USB ids used by connect.
	 */
	public void setUsbIds(int vendorId, int productId) {
		this.productId = productId;
		this.vendorId = vendorId;
	}

	/**
	 * Opens only when no connection exists, so a second call returns 0 without touching the
	 * device. Returns -1 when the helper finds no device, else open's code; a nonzero code resets
	 * connection so the next call retries.
	 */
	public int connect(Context context) {
		int r = 0;
		this.context = context;
		if ( connection == null ) {
			connection = UsbSerialHelper.open ( context, vendorId, productId );

			if ( connection != null ) {
				r = open ( connection );
				if ( r != 0 )
					connection = null;
			} else {
				r = -1;
			}
		}
		return r;
	}
	public Context context;
	/**
	 * Unlike connect, this always drops the stored connection and reopens with the given ids,
	 * using whatever context was stored earlier by the constructor or connect.
	 */
	public int openConnection (int vendorId, int productId) {
		int r = 0;
		connection = null;
		connection = UsbSerialHelper.open ( context, vendorId, productId );
		if ( connection != null ) {
			r = open ( connection );
			if ( r != 0 )
				connection = null;
			return r;
		} else
			return -1;

	}

	@Override
	public boolean isClosed() {
		// Tests the fields open sets rather than connection, so a device opened directly through
		// open also counts as open.
		if (commInterface == null || commSession == null) {
			Logger.debug("Device is closed!");
			return true;
		}
		return false;
	}

	public int setLedState(short usLedNo, short ucColor, short ucFlashMode,
	                       short ucFlashCycle) {
		byte[] recv = new byte[128];
		int len = 0;

		// Returns -1 when exchange reports a send failure (-1) or timeout (-3); any reply,
		// whatever its bytes, gives 0.
		len = exchange((byte) 0x1d, (byte) 0x01,
		               new byte[]{}, recv, 1000);
		if (len < 0) {
			Logger.debug("", len);
			return -1;
		}

		Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, len)));
		return 0;
	}

	public byte[] calcByMasterKey(int sourceKeyIndex, int intputMode, byte[] iv, byte[] data) {
		Logger.debug("Enter calcByMasterKey");
		byte[] recv = new byte[2048];
		byte[] buffer = new byte[2048];

		// Payload layout: bytes 0-3 mode and key selection, 4-19 IV (left zero when iv is null),
		// 20-21 data length, 22 onward data. For example, 8 bytes of data give a 30-byte payload.
		// Data must fit in 2048 - 22 = 2026 bytes, and a non-null iv needs at least 16 bytes.
		buffer[0] = 0;// 0:Encrypt 1: Decrypt
		buffer[1] = (byte) intputMode;
		buffer[2] = (byte) 4; // 4:Master key 8:Working key
		buffer[3] = (byte) sourceKeyIndex;
		if (iv != null)
			System.arraycopy(iv, 0, buffer, 4, 16);

		System.arraycopy(HexUtil.intToBytes(data.length), 0, buffer, 20, 2);

		System.arraycopy(data, 0, buffer, 22, data.length);


		int nRet = exchange((byte) 0xF1, (byte) 0xd4,
				Arrays.copyOf(buffer, data.length + 22), recv, 5000);
		// A reply shorter than the status byte plus two length bytes cannot carry a result.
		if (nRet < 3) {
			Logger.debug("", nRet);
			return null;
		} else {
			if (recv[0] != 0) {
				Logger.debug("result = {}", recv[0]);
				return null;
			}
			int len = HexUtil.bytesToInt(Arrays.copyOfRange(recv, 1, 3));
			// The declared length must fit in what was received: with nRet 11, len may be at most
			// 8.
			if (len < 0 || len > nRet - 3) {
				Logger.debug("result = {}", len);
				return null;
			}
			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, len)));
			// The result follows the three header bytes.
			byte[] result = Arrays.copyOfRange(recv, 3, len + 3);
			return result;
		}
	}

	public byte[] calcByWorkKey(int sourceKeyIndex, int outputMode, int intputMode,
	                            byte[] iv, byte[] data, boolean isEncrypt) {
		byte[] recv = new byte[2048];
		byte[] buffer = new byte[2048];
		Logger.debug("Enter calcByWorkKey");

		// Same layout and reply parsing as calcByMasterKey, except byte 0 comes from isEncrypt and
		// bytes 1 and 2 carry the caller's output and input modes.
		buffer[0] = (byte) (isEncrypt ? 0 : 1);// 0:Encrypt 1: Decrypt
		buffer[1] = (byte) outputMode;
		buffer[2] = (byte) intputMode;
		buffer[3] = (byte) sourceKeyIndex;
		if (iv != null)
			System.arraycopy(iv, 0, buffer, 4, 16);

		System.arraycopy(HexUtil.intToBytes(data.length), 0, buffer, 20, 2);
		System.arraycopy(data, 0, buffer, 22, data.length);

		int nRet = exchange((byte) 0xF1, (byte) 0xd4,
				Arrays.copyOf(buffer, data.length + 22), recv, 5000);

		if (nRet < 3) {
			Logger.debug("", nRet);
			return null;
		} else {
			if (recv[0] != 0) {
				Logger.debug("result = {}", recv[0]);
				return null;
			}
			int len = HexUtil.bytesToInt(Arrays.copyOfRange(recv, 1, 3));
			if (len < 0 || len > nRet - 3) {
				Logger.debug("result = {}", len);
				return null;
			}
			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, len)));
			byte[] result = Arrays.copyOfRange(recv, 3, len + 3);
			return result;
		}
	}

	public byte[] calcMac(int digestAlg, byte keyIndex, byte[] data) {
		Logger.debug("Enter calcMac");
		byte[] recv = new byte[512];
		byte[] buffer = new byte[10240];

		// Payload: algorithm, key index, a zero byte, two length bytes, then data of up to 10235
		// bytes. The wait is 50 seconds.
		buffer[0] = (byte) digestAlg;
		buffer[1] = keyIndex;
		buffer[2] = 0;

		System.arraycopy(HexUtil.intToBytes(data.length), 0, buffer, 3, 2);
		System.arraycopy(data, 0, buffer, 5, data.length);

		int nRet = exchange((byte) 0xF1, (byte) 0xd5,
				Arrays.copyOf(buffer, data.length + 5), recv, 50000);

		if (nRet < 3) {
			Logger.debug("", nRet);
			return null;
		} else {
			if (recv[0] != 0) {
				Logger.debug("result = {}", recv[0]);
				return null;
			}
			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, nRet)));
			// Always returns eight bytes from reply offsets 2 through 9. If the reply is shorter,
			// the tail comes from the zero-filled buffer.
			byte[] result = Arrays.copyOfRange(recv, 2, 10);
			return result;
		}
	}

	public int inputPin(int sourceKeyIndex, int digestAlg,
	                    String inputString, int timeout,
	                    final ResponseCallback callback) {
		byte[] buffer = new byte[26];

		Logger.debug("Enter inputPin");
		// Null arguments give -2; otherwise the result is sendAsync's, which is 0 once its thread
		// is started.
		if (inputString == null || callback == null) {
			return -2;
		}

		ResponseCallback subCallback =
				new ResponseCallback() {
					@Override
					public void onResponse(int errorcode, byte[] data) {
						int errId = 0;
						byte[] response = null;
						if (errorcode != 0) {
							Logger.debug("", errorcode);
							callback.onResponse(errorcode, null);
							return;
						}
						// The reply's first byte selects the outcome. 0xFF gives code 0 with no
						// data, and 0x00 gives code 0 with the bytes after offset 3. 0x01, 0x02
						// and 0x04 map to -6, -3 and -2, and anything else maps to -1.
						switch (data[0]) {
							case (byte) 0xFF:
								break;
							case 0x00:
								response = Arrays.copyOfRange(data, 3, data.length);
								break;
							case 0x01:
								errId = -6;
								break;
							case 0x02:
								errId = -3;
								break;
							case 0x04:
								errId = -2;
								break;
							default:
								errId = -1;
								break;
						}
						callback.onResponse(errId, response);
					}
				};


		// The timeout is split big-endian, so 300 becomes 0x01, 0x2C. The same value in seconds,
		// times 1000, bounds the async wait.
		buffer[0] = (byte) (timeout / 256);
		buffer[1] = (byte) (timeout % 256);
		buffer[2] = 3;
		buffer[3] = (byte) sourceKeyIndex;
		buffer[4] = 1;
		// The string occupies offsets 5 to 24, leaving 20 bytes before the algorithm byte. The
		// copy length is the char count, which equals the byte count only for single-byte
		// characters.
		System.arraycopy(inputString.getBytes(), 0, buffer, 5, inputString.length());
		buffer[25] = (byte) digestAlg;

		int r = sendAsync(buildPacket((byte) 0xB1, (byte) 0xd2, buffer),
				timeout * 1000, subCallback);
		if (r < 0)
			Logger.debug("", r);
		return r;

	}

	public int startScan(int timeout, ResponseCallback callback) {
		final ResponseCallback clientCallback = callback;

		byte[] buffer = new byte[7];
		Logger.debug("Enter startScan");
		cancelled = false;

		if (clientCallback == null) {
			return -2;
		}

		ResponseCallback subCallback =
				new ResponseCallback() {
					@Override
					public void onResponse(int errorcode, byte[] data) {
						if (errorcode != 0 || data == null) {
							clientCallback.onResponse(-1, null);
							return;
						}
						// 0x00 maps to -6 and 0x10 to -3. 0x08 maps to 0 with the bytes from
						// offset 29, or with null data when the reply is shorter than 29. Other
						// values, transport errors and null data give -1.
						switch (data[0]) {
							case 0x00:
								clientCallback.onResponse(-6, null);
								break;
							case 0x08:
								if (data.length < 29)
									clientCallback.onResponse(0, null);
								else
									clientCallback.onResponse(0, Arrays.copyOfRange(data, 29, data.length));
								break;
							case 0x10:
								clientCallback.onResponse(-3, null);
								break;
							default:
								clientCallback.onResponse(-1, null);
								break;
						}
					}
				};

		int netWorkTimeout = timeout * 1000;

		// Payload: 0x08, timeout high and low bytes, a zero byte, 0xFF, then two zero bytes.
		buffer[0] = (byte) 0x08;
		buffer[1] = (byte) ((timeout >> 8) & 0xff);
		buffer[2] = (byte) (timeout & 0xff);
		buffer[4] = (byte) 0xFF;
		int r = sendAsync(buildPacket((byte) 0xd1, (byte) 0xd1, buffer),
				netWorkTimeout, subCallback);
		if (r < 0)
			Logger.debug("", r);
		return r;
	}

	public int stopSearchCard(byte searchType) {
		byte[] recv = new byte[128];

		Logger.debug("Enter stopSearchCard");
		// Allows only 300 ms; a timeout or send failure becomes -1.
		int len = exchange((byte) 0xd1, (byte) 0xd2, new byte[]{searchType},
				recv, 300);
		if (len < 0) {
			Logger.debug("", len);
			return -1;
		}

		return 0;
	}

	public void cancelCardSearch() {
		byte[] recv = new byte[8];
		int len = 0;
		// Set before sending, so a search reply that arrives during the cancel exchange is
		// swallowed by searchCard's filter.
		cancelled = true;
		// exchange ends this command pair's wait on any status reply, since no data reply is
		// expected. Failures are only logged.
		len = exchange((byte) 0x1d, (byte) 0x08, null,
				recv, 100);
		if (len < 0) {
			Logger.debug("", len);
		}
	}



	/**
	 * @param sourceKeyType   source key type
	 * @param destinationType destination type
	 * @param alg             encryption algorithm
	 * @param inputKey        input key
	 * @param kvv             key check value
	 */
	public int writeWorkKey(int sourceKeyType, int destinationType, int alg,
	                        byte[] inputKey, byte[] kvv) {
		// Payload: source type, 0x01, algorithm, destination type (forced to 0x01 for 8-byte
		// keys), key length byte, key, then kvv length byte (0 when kvv is null) and kvv. A
		// 16-byte key with a 4-byte kvv gives 5+16+1+4 = 26 bytes, within the 64-byte buffer.
		// Returns -2 for bad key length, -1 on exchange failure, else 0 without reading the reply
		// status.
		Logger.debug("Enter writeWorkKey");
		int subCommand = 0xD7;
		byte[] data = new byte[64];
		byte[] recv = new byte[16];

		if (inputKey.length != 8 && inputKey.length != 16) {
			return -2;
		}

		data[0] = (byte) sourceKeyType;
		data[1] = 0x01;
		data[2] = (byte) alg;


		Logger.debug("", destinationType);
		data[3] = (byte) (inputKey.length == 8 ? 0x01 : destinationType);
		// Takes the second byte of HexUtil.intToBytes as the one-byte length field.
		System.arraycopy(HexUtil.intToBytes(inputKey.length), 1, data, 4, 1);
		System.arraycopy(inputKey, 0, data, 5, inputKey.length);
		int len = inputKey.length + 5;
		if (kvv == null) {
			data[len] = 0;
			len += 1;
		} else {
			System.arraycopy(HexUtil.intToBytes(kvv.length), 1, data, len, 1);
			len += 1;
			System.arraycopy(kvv, 0, data, len, kvv.length);
			len += kvv.length;
		}

		int nRet = exchange((byte) 0xf1, (byte) subCommand,
				Arrays.copyOf(data, len), recv, 5 * 1000);
		if (nRet < 0) {
			Logger.debug("", nRet);
			return -1;
		} else {

			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, nRet)));
			return 0;
		}
	}

	public int writeMasterKey(int sourceKeyIndex, int masterKeyIndex, byte[] masterKey) {
		byte[] data = new byte[32];
		byte[] recv = new byte[16];

		int nRet = 0;

		Logger.debug("Enter writeMasterKey");
		if (masterKey.length != 8 && masterKey.length != 16) {
			return -2;
		}

		// Payload: source index, target index, two length bytes, key; an 8-byte key makes 12
		// bytes.
		data[0] = (byte) sourceKeyIndex;
		Logger.info("", masterKeyIndex);
		data[1] = (byte) masterKeyIndex;
		System.arraycopy(HexUtil.intToBytes(masterKey.length), 0, data, 2, 2);
		System.arraycopy(masterKey, 0, data, 4, masterKey.length);

		nRet = exchange((byte) 0xf1, (byte) 0xd6,
				Arrays.copyOf(data, masterKey.length + 4), recv, 1 * 1000);

		if (nRet < 0) {
			Logger.debug("", nRet);
			return -1;
		} else {
			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, nRet)));
			return 0;
		}
	}

	public int writeMasterKeyWithInfo(int clearMasterKeyIndex, int encryptedMasterKeyIndex,
	                                  int clearKeyAlg, byte[] encryptedKey) {
		byte[] encryptedKeyBytes = new byte[32];
		byte[] recv = new byte[16];

		int nRet = 0;

		Logger.debug("Enter writeMasterKey");
		if (encryptedKey.length != 8 && encryptedKey.length != 16) {
			return -2;
		}

		// Bytes 1 and 3 stay zero. Byte 4 is 8 for an 8-byte key and 22 otherwise, and the key
		// starts at offset 5.
		encryptedKeyBytes[0] = (byte) clearMasterKeyIndex;
		encryptedKeyBytes[1] = 0;
		encryptedKeyBytes[2] = (byte) encryptedMasterKeyIndex;
		encryptedKeyBytes[3] = 0;
		encryptedKeyBytes[4] = (byte) (encryptedKey.length == 8 ? 8 : 22);
		System.arraycopy(encryptedKey, 0, encryptedKeyBytes, 5, encryptedKey.length);

		nRet = exchange((byte) 0xf1, (byte) 0xda,
				Arrays.copyOf(encryptedKeyBytes, encryptedKey.length + 5), recv, 1 * 1000);
		if (nRet < 0) {
			Logger.debug("", nRet);
			return -1;
		} else {
			Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, nRet)));
			return 0;
		}
	}

	@Override
	public int open(Transport host) {
		int r;
		if (host == null) {
			Logger.debug("commInterface null");
			return -2;

		}

		// Stored before available is checked, so a failing open still replaces commInterface while
		// leaving commSession unchanged.
		commInterface = host;

		host.close();

		r = commInterface.available();

		if (r != 0) {
			Logger.debug("commOpen err = {}", r);
			return r;
		}
		// Replies from an earlier session must not satisfy requests on the new one.
		pendingPackets.clear();
		commSession = new TripleFrameReader(commInterface, 0);
		commSession.period = 0x0a;
		commSession.initialDelay = 0x05;
		return r;
	}

	@Override
	public void close() {
		if (commInterface != null)
			commInterface.close();
		connection = null;
		commInterface = null;
		// Removing listeners stops any handler still waiting from receiving packets after close.
		if (commSession != null)
			commSession.clearListeners();
		commSession = null;
		pendingPackets.clear();
	}

	public int powerOn(int slotNo, byte[] atr) {
		byte[] commandData = new byte[6];
		byte[] statusData = new byte[256];
		int nRet = 0;
		Logger.info("Enter powerOn");

		// Slots 0 to 4 are accepted here; transmitApdu also allows 5.
		if (!(slotNo >= 0 && slotNo <= 4)) {
			return -2;
		}
		commandData[0] = (byte) slotNo;
		commandData[5] = (byte) 1;

		nRet = exchange((byte) 0xe1, (byte) 0x03, commandData, statusData, 5 * 1000);

		if (nRet < 0) {
			Logger.debug("", nRet);
			return -1;
		} else {

			// The reply, status byte included, is copied only when atr is strictly longer. A
			// 20-byte reply needs at least 21 bytes.
			if (atr != null && nRet < atr.length) {
				System.arraycopy(Arrays.copyOf(statusData, nRet), 0, atr, 0, nRet);
			}
			Logger.debug("card = {}", HexUtil.toHexString(Arrays.copyOf(statusData, nRet)));

			if (statusData[0] == 0)
				return 0;
			else
				return -1;
		}
	}

	public int powerOff(int slotNo) {
		byte[] bytesData = new byte[1];
		byte[] statusData = new byte[16];
		int nRet = 0;
		Logger.debug("Enter powerOff");

		if (!(slotNo >= 0 && slotNo <= 4)) {
			return -2;
		}
		bytesData[0] = (byte) slotNo;
		nRet = exchange((byte) 0xe1, (byte) 0x04, Arrays.copyOf(bytesData, bytesData.length),
				statusData, 1000);

		// Returns exchange's result as is: a byte count on success, or -1 or -3 on failure, so
		// success is not always 0.
		if (nRet != 0) {
			Logger.debug("", nRet);
		}
		return nRet;
	}

	public int transmitApdu(int slotNo, byte[] cmdApdu, byte[] rspApdu, int[] rspLen, int timeoutMs) {
		byte[] commandData = null;
		byte[] statusData = new byte[512];
		int nRet = 0;

		Logger.debug("Enter transmitApdu");
		if (!(slotNo >= 0 && slotNo <= 5) || cmdApdu == null || rspApdu == null
				|| rspLen == null) {
			return -2;
		}
		// Payload: slot, two-byte APDU length, APDU.
		commandData = new byte[cmdApdu.length + 3];
		commandData[0] = (byte) slotNo;
		System.arraycopy(HexUtil.intToBytes(cmdApdu.length), 0, commandData, 1, 2);
		System.arraycopy(cmdApdu, 0, commandData, 3, cmdApdu.length);

		nRet = exchange((byte) 0xe1, (byte) 0x05, commandData, statusData, timeoutMs);

		if (nRet < 0) {
			Logger.debug("", nRet);
			return -1;
		} else {

			if (statusData[0] != 0) {
				Logger.debug("status = {}", statusData[0]);
				return -1;
			}
			// Response APDU bytes start after the status byte and two more header bytes.
			byte[] ret = Arrays.copyOfRange(statusData, 3, nRet);
			System.arraycopy(ret, 0, rspApdu, 0, ret.length > rspApdu.length
					? rspApdu.length : ret.length);
			Logger.debug("RAPDU = {}", HexUtil.toHexString(ret));
			// Holds the full response length even when rspApdu was too small, so callers can
			// detect truncation.
			rspLen[0] = ret.length;
		}
		return 0;
	}

	public TripleFrameReader commSession;
	public Transport commInterface;

	public int lcdDisplay(Map<Integer, String> dispMap, int dispType) {
		byte[] commandData = new byte[256];
		byte[] statusData = new byte[128];

		Logger.debug("Enter lcdDisplay");

		// Payload: entry count, display type, then per entry the key, 0x31, a length byte and the
		// text bytes. One entry with 3 text bytes gives 2+3+3 = 8 bytes. Entries follow HashMap
		// iteration order.
		commandData[0] = (byte) dispMap.size();
		commandData[1] = (byte) dispType;


		int dataLen = 2;
		for (Integer key : dispMap.keySet()) {
			String value = dispMap.get(key);
			commandData[dataLen] = ((byte) ((int) key));
			commandData[dataLen + 1] = (byte) 0x31;
			try {
				byte[] dispBytes = value.getBytes("");
				System.arraycopy(HexUtil.intToBytes(dispBytes.length), 1, commandData, dataLen + 2, 1);
				System.arraycopy(dispBytes, 0, commandData, dataLen + 3, dispBytes.length);
				dataLen = dataLen + 3 + dispBytes.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On an encoding failure the loop stops with only that entry's key and 0x31 bytes
				// counted.
				dataLen = dataLen + 2;
				break;
			}

		}
		// Waits only 10 ms.
		int pn = exchange((byte) 0xA1, (byte) 0xd8,
				Arrays.copyOf(commandData, dataLen), statusData, 10);

		if (pn < 0) {
			Logger.debug("", pn);
			return -1;
		}
		Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(statusData, pn)));
		return 0;
	}

	public int searchCard(boolean sle, boolean psam, boolean samearts, int samebrts, ResponseCallback callback) {
		byte[] buffer = new byte[7];
		Logger.debug("Enter searchCard");
		final ResponseCallback clientCallback = callback;

		cancelled = false;

		if (clientCallback == null) {
			return -2;
		}

		// samebrts serves as the display type, the timeout in the payload, and seconds for the
		// async wait.
		int netWorkTimeout = samebrts * 1000;

		ResponseCallback subCallback =
				new ResponseCallback() {
					@Override
					public void onResponse(int errorcode, byte[] data) {
						// Drops a successful reply whose first byte is zero once a cancel has been
						// requested. errorcode is tested before data[0], so error replies, which
						// carry null data, are never dereferenced.
						if (cancelled && errorcode == 0 && (data[0] == 0)) {

							return;
						}
						clientCallback.onResponse(errorcode, data);

					}
				};


		HashMap<Integer, String> displayStatusMap = new HashMap<>();
		displayStatusMap.put(3, "请使用您的银行卡");
		this.lcdDisplay(displayStatusMap, samebrts);

		byte searchFlag = 0x00;
		// Flag bits: 0x01 for sle, 0x02 for psam, 0x04 for samearts.
		if (sle) {
			searchFlag |= 0x01;
		}
		if (psam) {
			searchFlag |= 0x02;
		}
		if (samearts) {
			searchFlag |= 0x04;
		}

		buffer[0] = searchFlag;
		buffer[1] = (byte) ((samebrts >> 8) & 0xff);
		buffer[2] = (byte) (samebrts & 0xff);
		buffer[4] = (byte) 0xFF;
		int r = sendAsync(buildPacket((byte) 0xd1, (byte) 0xd1, buffer),
				netWorkTimeout, subCallback);
		if (r < 0)
			Logger.debug("", r);
		return r;
	}

	public int queryReaderInfo() {
		byte[] recv = new byte[128];
		byte[] commandData = null;

		int len = 0;
		len = exchange((byte) 0x1d, (byte) 0x11, commandData,
				recv, 1000);
		if (len < 0) {
			Logger.debug("", len);
			return -1;
		}

		Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, len)));
		return 0;
	}

	public int setIndicators(boolean redLed, boolean greenLed, boolean yellowLed, boolean blueLed) {
		byte[] recv = new byte[128];

		int len = 0;
		len = exchange((byte) 0x1d, (byte) 0x02, new byte[]{},
				recv, 1000);
		if (len < 0) {
			Logger.debug("", len);
			return -1;
		}

		Logger.debug("result = {}", HexUtil.toHexString(Arrays.copyOf(recv, len)));
		return 0;
	}

	public String getDeviceInfo() {
		byte[] commandData = null;
		byte[] recv = new byte[256];

		String deviceInfo = null;

		Logger.debug("Enter getDeviceInfo");
		int r = exchange((byte) 0xf1, (byte) 0xd1, commandData, recv, 500);
		if (r < 0) {
			return null;
		} else {
			// Builds the string from reply bytes 2 through 12 (11 bytes) with the default charset,
			// whatever the reply length.
			deviceInfo = new String(Arrays.copyOfRange(recv, 2, 13));
			Logger.debug("", deviceInfo);
			return deviceInfo;
		}
	}

	/**
	 * Returns 0 as soon as the thread starts, or -2 for a null callback. The callback later runs
	 * on the main thread with -1 for a send or status failure, 0 plus data for a data reply, or -3
	 * on timeout.
	 */
	public final int sendAsync(final Packet2 packet, final int timeout,
	                            final ResponseCallback callback) {

		final ResponseCallback clientCallback = callback;

		if (clientCallback == null) {
			return -2;
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.info("msg.what {}", msg.what);

				clientCallback.onResponse(msg.what, (byte[]) msg.obj);
			}
		};

		new Thread("mpos receive thread") {
			@Override
			public void run() {
				super.run();

				int r;
				boolean received = false;
				Message msg = new Message();

				final CountDownLatch latch = new CountDownLatch(1);

				SequencedAckHandler ackHandler = new SequencedAckHandler(
						commInterface) {

					@Override
					public void handlePacket(Packet2 response) {
						// A status reply whose command and sub-command are both '0' is ignored,
						// and the wait continues for the data reply.
						if (response.type == 0x01) {
							byte[] errInfo = new byte[]{response.command, response.subCommand};
							Logger.debug("", new String(errInfo));
							if (response.command != '0' || response.subCommand != '0') {
								handler.sendEmptyMessage(-1);
								latch.countDown();
								return;
							}
							return;
						} else if (response.type == 0x00) {
							latch.countDown();
							Message msg = new Message();
							msg.what = 0;
							msg.obj = response.data;
							handler.sendMessage(msg);
							return;
						}
					}
				};

				// Registered before sending so that a fast reply is not missed.
				commSession.addListener(ackHandler);
				r = ackHandler.sendPacket(packet);

				if (r < 0) {
					Logger.debug("sendData err = {}", r);
					commSession.removeListener(ackHandler);
					msg.what = -1;
					msg.obj = null;
					handler.sendMessage(msg);
					return;
				}

				try {
					received = latch.await(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Removed on both the received and timed-out paths. An interrupt leaves received
				// false and is reported as -3.
				commSession.removeListener(ackHandler);
				if (received == false) {
					Logger.debug("time out");

					msg.what = -3;
					msg.obj = null;
					handler.sendMessage(msg);
					return;
				}


			}
		}.start();

		return 0;
	}

	public final Packet2 buildPacket(byte command, byte subCommand, byte[] payload) {
		// Every request has type 0x00, the same type the handlers treat as a data reply.
		Packet2 packet = new Packet2(0);
		packet.version = 0x04;
		packet.channel = 0x03;
		packet.command = command;
		packet.subCommand = subCommand;
		packet.type = 0x00;
		packet.sequence = ++this.sequence;
		packet.data = payload;
		return packet;
	}

	public final int exchange(final byte command, final byte subCommand,
	                     final byte[] bytesData, final byte[] statusData, final int timeout) {

		// The reply slot is chosen by sub-command alone, not by sequence number.
		final String key = HexUtil.byteToHex(subCommand);
		int r;
		boolean received = false;

		final CountDownLatch latch = new CountDownLatch(1);
		SequencedAckHandler ackHandler;
		ackHandler = new SequencedAckHandler(commInterface) {

			@Override
			public void handlePacket(Packet2 response) {
				if (response.type == 0x01) {
					byte[] errInfo = new byte[]{response.command, response.subCommand};
					Logger.debug("", new String(errInfo));
					// A status error releases the wait but stores nothing, so the caller sees -3
					// just as for a timeout.
					if ((response.command != '0' || response.subCommand != '0')) {

						latch.countDown();
					}
					// cancel requests are answered by status only
					if (command == (byte) 0x1d && subCommand == (byte) 0x08) {
						latch.countDown();
						return;
					}
				} else if (response.type == 0) {
					storeResponse(key, response);
					latch.countDown();
				}
			}
		};

		commSession.addListener(ackHandler);
		r = ackHandler.sendPacket(buildPacket(command, subCommand, bytesData));

		if (r < 0) {
			Logger.debug("sendData err = {}", r);
			commSession.removeListener(ackHandler);

			return -1;
		}

		try {
			received = latch.await(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		commSession.removeListener(ackHandler);

		// Taken even after a timeout, so a reply stored during the wait cannot be handed to a
		// later request with the same key.
		Packet2 response = takePendingPacket(key);
		if (received && response != null) {
			if (response.data != null && statusData != null) {
				// Truncates silently: a 40-byte reply into a 16-byte buffer returns 16. When there
				// is no data or no buffer, the result is 0.
				int copyLen = Math.min(response.data.length, statusData.length);
				System.arraycopy(response.data, 0, statusData, 0, copyLen);
				return copyLen;
			}
			return 0;
		} else {
			Logger.debug("time out");
			return -3;
		}
	}

	public final Packet2 takePendingPacket(String key) {
		Packet2 response = this.pendingPackets.get(key);
		// Stores null rather than removing the key; later lookups return null either way.
		if (response != null)
			this.pendingPackets.put(key, null);
		return response;
	}

	public final void storeResponse(String xid, Packet2 p) {
		this.pendingPackets.put(xid, p);
	}
}
