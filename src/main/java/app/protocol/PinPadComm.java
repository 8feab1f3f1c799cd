/*
 * Builds request frames for a serial pin pad and reads its replies, reporting results as integer
 * codes: 0 success, -1 failure, -2 bad argument, -3 timeout, -6 cancelled. Each send method fills
 * the request field, encodes it with encodeFrame or buildFrame, clears response and lastFrame,
 * then passes the bytes to a receive loop. That loop is transceive, transceiveExt, writeAndRead,
 * or waitAck followed by waitText; it polls port.read and feeds a ByteBuffer to parseResponse or
 * parseFrame. The send methods then check the parsed frames' kinds and copy a payload into the
 * caller's array. These results live in instance fields, so a new send on the same instance resets
 * the fields of one still in progress.
 */
package app.protocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import comm.frame.Transport;
import app.util.HexUtil;
import util3.Logger;

public class PinPadComm {
	public Frame2 request;
	/**
	 * First checksum-valid frame found by parseResponse since the last reset; the send methods
	 * test its length and kind for error replies.
	 */
	public Frame2 response;
	/**
	 * Filled by waitAck through parseFrame, one fresh frame per call.
	 */
	public Frame2 ackFrame;
	/**
	 * Filled by waitText through parseFrame, one fresh frame per call; sendFrameAndReceive copies
	 * its payload out.
	 */
	public Frame2 textFrame;
	/**
	 * Frame completed by parseResponse after response is already set; with wait=true the loops
	 * keep reading until this is filled, and its payload is what most send methods copy out.
	 */
	public Frame2 lastFrame;
	/* data process frame define */
	public static final byte FRAME_STX = 0x20;
	/**
	 * A 0x13-length response with kind DATA_ERR or CMD_ERR turns a result into -1; ERR_CODE,
	 * PIN_CANCEL and SUCCESS are examined only in sendAsync.
	 */
	public static final byte FRAME_DATA_ERR_CODE = 0x2F;
	public static final byte FRAME_ERR_RETRY = (byte) 0xF4;
	public static final byte FRAME_CMD_ERR = (byte) 0xF3;
	public static final byte FRAME_ERR_CODE = (byte) 0xE4;
	public static final byte FRAME_SUCCESS_CODE = (byte) 0xE5;
	public static final byte FRAME_PIN_CANCEL = (byte) 0xBC;
	public static final byte FRAME_END = 0x13;

	/**
	 * Set by cancelRead from another thread; every receive loop clears it on entry and checks it
	 * once per sleep, so a cancel issued before a loop starts is lost and one issued during it
	 * ends the loop with -6 within one poll interval.
	 */
	public volatile boolean cancelled;
	public Transport port;
	
	/**
	 * timeout is in seconds as in transceive.
	 */
	public static int transceiveWith(PinPadComm pinpad, byte[] sendFrame, int timeout, boolean wait) throws NullPointerException{
		// Delegates to transceive; with wait false it stops after the first read that yields a
		// response, and the frames are then read through getResponse and getLastFrame.
		return pinpad.transceive(sendFrame, timeout, wait);
	}
	
	public static Frame2 getResponse(PinPadComm pinpad) {
		return pinpad.response;
	}

	public static Frame2 getLastFrame(PinPadComm pinpad) {
		return pinpad.lastFrame;
	}

	public PinPadComm(Transport port) {
		this.port = port;
	}

	/**
	 * Builds the request with buildFrame, which adds the flags byte, and sends it with wait=false;
	 * the timeout is in seconds because both loops used here multiply it by 1000.
	 */
	public int sendExtFrame(final byte length, final byte kind,byte flag, final byte[] data, int timeout,byte[] out) {
		if (timeout < 0) {
			Logger.info("Enter sendExtFrameData PARAM_ERROR");
			return -2;
		}
		request = new Frame2(0);
		request.length = length;
		request.sequence = kind;
		request.setFlags(flag);
		request.setPayload(data);
		request.setSequence((byte) 0x01);
		request.setTrailer((byte) 0x03);
		byte[] frame = buildFrame(request);
		int retVal;
		response = null;
		lastFrame = null;
		// Length 0x15, kind 0xDD with flag 0x22 or 0x26 goes to transceiveExt, which polls every
		// 100 ms and holds back an initial 8-byte chunk so it is parsed together with the next
		// one.
		if(length == (byte)0x15 && kind == (byte)0xDD && (flag == (byte)0x22 || flag == (byte)0x26)){
			retVal = transceiveExt(frame, timeout, false);
		}else{
			retVal = transceive(frame, timeout, false);
		}
		// A 0 result from the loop means response was set, since a null response yields -1 there;
		// a 0x13-length reply has no payload and carries its status in the kind byte.
		if (retVal == 0 
				&& response.getLength() == (byte) 0x13
				&& (response.getKind() == FRAME_DATA_ERR_CODE || response.getKind() == FRAME_CMD_ERR)) {
			Logger.info("Recv FrameData FRAME_DATA_ERR ");
			retVal = -1;
		}
		// With wait=false the loop stops after its first parse, so lastFrame is non-null only when
		// that same read delivered a second frame.
		if (lastFrame != null && lastFrame.getKind() == FRAME_CMD_ERR) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_CMD_ERR ");
		}
		if (retVal != 0) {
			Logger.info("extPinPadComm ret = {}", retVal);
			return retVal;
		}
		// At most out.length bytes are copied; with no second frame nothing is copied and 0 is
		// still returned.
		if (lastFrame != null && lastFrame.getPayload() != null)
			copyPayload(lastFrame.getPayload(), out);

		return retVal;
	}
	
	/**
	 * Only writes: the reply is left for waitAck and waitText, which is how sendFrameAndReceive
	 * uses it.
	 */
	public int sendData(final byte length, final byte kind, final byte[] data) {
		request = new Frame2(0);
		request.length = length;
		request.sequence = kind;
		request.setPayload(data);
		request.setSequence((byte) 0x01);
		request.setTrailer((byte) 0x03);

		final byte[] frame = encodeFrame(request);

		if (frame == null) {
			Logger.info("send data null");
			return -1;
		}

		Logger.debug("SEND BUF {}", HexUtil.toHexString(frame));

		response = null;
		lastFrame = null;
		int retVal = 0;
		port.close();
		retVal = port.available();

		// A non-zero available result is logged as commOpen and returned as -1; a short write
		// counts as failure too, so success means port.send reported the whole frame length.
		if (retVal != 0) {
			Logger.info("commOpen {}", retVal);
			retVal = -1;
		} else {
			retVal = port.send(frame, frame.length);
			if (retVal != frame.length) {
				Logger.info("commWrite {}",retVal);
				retVal = -1;
			} else {
				retVal = 0;
			}
		}
		return retVal;
	}

	/**
	 * Returns 0 as soon as the worker thread starts; the real outcome reaches
	 * listener.onData(code, payload) on that thread. The worker calls transceive with wait=true
	 * (timeout in seconds), so it reads until a second frame lands in lastFrame.
	 */
	public int sendAsync(final byte length, final byte kind,
			final byte[] data, final int timeout, final FrameListener listener) {

		if (listener == null)
			return -2; // Param error
		request = new Frame2(0);
		request.length = length;
		request.sequence = kind;
		request.setPayload(data);
		request.setSequence((byte) 0x01);
		request.setTrailer((byte) 0x03);
		final byte[] frameBuf = encodeFrame(request);
		// These fields are written by the worker thread; any other send on this instance before
		// the listener fires resets them.
		response = null;
		lastFrame = null;

		new Thread(new Runnable() {
			@Override
			public void run() {
				int ret = transceive(frameBuf, timeout, true);
				if (ret != 0) {
					listener.onData(ret, null);
				} else {
					// ret 0 with wait=true means transceive broke out only after lastFrame was
					// set, so lastFrame is non-null in this branch, including at the final onData.
					if (response.getLength() == (byte) 0x13 &&
							(response.getKind() == FRAME_DATA_ERR_CODE || 
									response.getKind() == FRAME_CMD_ERR ||
									response.getKind() == FRAME_ERR_CODE)) {
						Logger.info("Recv FrameData FRAME_DATA_ERR ");
						listener.onData(-1, null);
						return;
					}
					if (lastFrame != null) {
						if(lastFrame.getKind() == FRAME_CMD_ERR || 
								lastFrame.getKind() == FRAME_ERR_CODE){
							Logger.info("Recv FrameData FRAME_CMD_ERR ");
							listener.onData(-1, null);
							return;
						}else if (lastFrame.getKind() == FRAME_PIN_CANCEL) {
							Logger.info("Recv FrameData FRAME_CMD_PIN_CANCEL ");
							listener.onData(-6, null);
							return;
						}else if(lastFrame.getKind() == FRAME_SUCCESS_CODE){
							listener.onData(0,
									lastFrame.getPayload());
							return;
						}
					}
					listener.onData(ret, lastFrame.getPayload());
				}
			}
		}).start();

		return 0;
	}

	/**
	 * Same checks as sendExtFrame but sends the encodeFrame form, which has no flags byte, through
	 * writeAndRead. That loop skips the port reset and open step and treats timeout as
	 * milliseconds.
	 */
	public int sendFrame(final byte length, final byte kind, final byte[] data, final byte[] out,
			final int timeout) {
		if (timeout < 0) {
			Logger.info("Enter sendFrameData PARAM_ERROR");
			return -2;
		}
		request = new Frame2(0);
		request.length = length;
		request.sequence = kind;
		request.setPayload(data);
		request.setSequence((byte) 0x01);
		request.setTrailer((byte) 0x03);
		byte[] frame = encodeFrame(request);
		response = null;
		lastFrame = null;
		int retVal = writeAndRead(frame, timeout);
		if (retVal == 0
				&& response.getLength() == (byte) 0x13
				&& (response.getKind() == FRAME_DATA_ERR_CODE ||
						response.getKind() == FRAME_CMD_ERR)) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_DATA_ERR ");
		}
		if (lastFrame != null && lastFrame.getKind() == FRAME_CMD_ERR) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_CMD_ERR ");
		}
		if (retVal != 0) {
			Logger.info("extPinPadComm ret = {}", retVal);
			return retVal;
		}
		if (out != null && lastFrame != null && lastFrame.getPayload() != null)
			copyPayload(lastFrame.getPayload(), out);

		return retVal;
	}

	/**
	 * Polls every 50 ms for at most 8 bytes and parses the first non-empty read into a fresh
	 * ackFrame, returning after that single read whether or not a whole frame arrived. Timeout is
	 * in milliseconds, 0 or less waits without limit, and a read of -1 ends with the initial -1.
	 */
	public int waitAck(int timeout) {
		cancelled = false;
		int retVal = -1;
		long start = System.currentTimeMillis();
		ByteBuffer buf = ByteBuffer.allocate(64);
		int dataLen = 0;

		byte[] tmp = new byte[16];

		ackFrame = new Frame2(0);

		//第一次先收ack
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (timeout > 0) {
				if (System.currentTimeMillis() > start + timeout) {
					retVal = -3;
					break;
				}
			}

			if (cancelled) {
				retVal = -6;
				break;
			}

			dataLen = port.read(tmp, 8);
			
			if (dataLen != 0) {
				if (dataLen == -1) {
					break;
				}

				// If the chunk would not fit, everything buffered is dropped before appending, so
				// a partly received frame is lost; the other loops do the same.
				if (buf.capacity() < buf.position() + dataLen) {
					((Buffer) buf).clear();
				}

				buf.put(Arrays.copyOfRange(tmp, 0, dataLen));

				/* 原始数据 */
				Logger.debug("ACK 接收: {}", HexUtil.toHexString(Arrays.copyOfRange(tmp, 0, dataLen)));
				
				// parseFrame also returns 0 when the bytes run out mid-frame, so 0 here does not
				// prove ackFrame is complete.
				retVal = parseFrame(buf,ackFrame);
				if (retVal != 0) {
					Logger.info("receive failed");
				}
				if(ackFrame.getKind() == FRAME_DATA_ERR_CODE){
					Logger.info("receive failed");
					retVal = -1;
				}

				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Like waitAck but polls every 100 ms and reads up to dataLen bytes per call, or 128 when
	 * dataLen is 0 or less; for example, dataLen 20 reads at most 20 bytes and parses only that
	 * one read.
	 */
	public int waitText(int timeout, int dataLen) {
		cancelled = false;
		int retVal = -1;
		long start = System.currentTimeMillis();
		ByteBuffer buf = ByteBuffer.allocate(1024);
		int recvLen = 0;
		byte[] tmp = new byte[128];
		if (dataLen > 0) {
			tmp = new byte[dataLen];
		}
		textFrame = new Frame2(0);

		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			//超过指定时间没接收到相应报文直接退出
			if (timeout > 0) {
				if (System.currentTimeMillis() > start + timeout) {
					retVal = -3;
					break;
				}
			}

			if (cancelled) {
				retVal = -6;
				break;
			}

			recvLen = port.read(tmp, tmp.length);
			if (recvLen != 0) {
				if (recvLen == -1) {
					break;
				}

				if (buf.capacity() < buf.position() + recvLen) {
					((Buffer) buf).clear();
				}

				buf.put(Arrays.copyOfRange(tmp, 0, recvLen));
				
				retVal = parseFrame(buf,textFrame);

				if(textFrame.getKind() == FRAME_DATA_ERR_CODE){
					Logger.info("received failed");
					retVal = -1;
				}

				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Flips buf to read mode and walks it with a step state machine: 0 sequence byte 1, 1 length
	 * byte 0x12/0x13/0x15, 2 kind, 3 payload length, 4 payload, 5 trailer 3, 6 checksum against
	 * computeChecksum. The first frame passing step 6 becomes response and parsing restarts; one
	 * passing after that becomes lastFrame. Returns 0 when bytes run out, even mid-frame.
	 */
	public final int parseResponse(ByteBuffer buf) {
		int step = 0;
		int count = 0;
		int rxLen = 0;

		Frame2 recv = new Frame2(0);
		byte[] data = null;
		if (buf == null) {
			return -2;
		}

		((Buffer) buf).flip();
		while (buf.hasRemaining()) {
			byte tmp = buf.get();
			switch (step) {
			case 0:
				if (tmp == 1) {
					recv.setSequence(tmp);
					step++;
				} else {
					Logger.info(String.format(Locale.US,"丢弃数据 data = 0x%02x, step = %d", tmp, step));
					// compact then flip drops the bytes already read, including the rejected one,
					// and rewinds to the next unread byte, so the search for a start byte resumes
					// there with step unchanged.
					buf.compact();
					((Buffer) buf).flip();
				}
				break;
			case 1:
				// Repeated 1 bytes are skipped here, so a header such as 01 01 01 01 12 still
				// reaches the length byte.
				if (tmp == 1) {
					break;
				} else if (tmp == (byte) 0x12 || tmp == (byte) 0x13
						|| tmp == (byte) 0x15) {
					recv.setLength(tmp);
					step++;
				} else {
					Logger.info(String.format(Locale.US,"丢弃数据 data = 0x%02x, step = %d", tmp, step));
					buf.compact();
					((Buffer) buf).flip();
				}
				break;
			case 2:
				recv.setKind(tmp);
				// A 0x13 (19) frame holds only kind and checksum: 01 13 E5 cs jumps from step 2
				// straight to step 6.
				if (recv.getLength() == 19) {
					step = step + 4;
				} else {
					step++;
					count = 0;
					rxLen = 0;
				}
				break;
			case 3:
				// type 0x15 frames carry a two-byte length
				if (recv.getLength() == 21) {
					// The two bytes form a big-endian count: 01 02 gives rxLen 258, and the
					// continue keeps step at 3 for the second byte.
					rxLen = (rxLen << 8) | (tmp & 0x0ff);
					if (++count < 2) {
						continue;
					}
				} else {
					rxLen = tmp & 0x0ff;
				}
				// Kind 0xDD puts a flags byte first and counts it in the length, so a length of 5
				// means flags plus 4 payload bytes, and a length of 0 gives -1 below.
				if (recv.getKind() == (byte) 0xDD) {
					tmp = buf.get();
					recv.setFlags(tmp);
					rxLen--;
				}
				Logger.info("rxLen = {}", rxLen);
				if (rxLen < 0) {
					Logger.info("命令解析失败");
					return -1;
				}
				data = new byte[rxLen];
				if (rxLen == 0) {
					recv.setPayload(data);
					// An empty payload skips step 4 and goes straight to the trailer check.
					step += 2;
				} else {
					step++;
				}
				count = 0;
				break;
			case 4:
				data[count] = tmp;
				if (++count >= rxLen) {
					step++;
					recv.setPayload(data);
					count = 0;
				}
				break;
			case 5:
				if (tmp == 3) {
					recv.setTrailer(tmp);
					step++;
				} else {
					// A wrong trailer drops the consumed bytes and restarts the search at step 0
					// from the next unread byte.
					buf.compact();
					((Buffer) buf).flip();
					step = 0;
				}
				break;
			case 6:
				if (recv.computeChecksum() == tmp) {
					// response is an instance field, so in the wait loops of transceive and
					// transceiveExt a frame parsed on a later read goes to lastFrame.
					if (response == null) {
						response = recv;
						recv = new Frame2(0);
						step = 0;
					} else {
						lastFrame = recv;
					}
				} else {
					Logger.info("命令解析失败");
					Logger.info(String.format(Locale.US,"收到 0x%02x；计算 0x%02x", tmp, recv.computeChecksum()));
					buf.compact();
					((Buffer) buf).flip();
					return -1;
				}
				break;
			default:
				break;
			}
		}
		return 0;
	}
	
	/**
	 * Same state machine as parseResponse, but it fills the caller's frame and stores nothing in
	 * response or lastFrame.
	 */
	public final int parseFrame(ByteBuffer buf, Frame2 frame) {
		int step = 0;
		int count = 0;
		int rxLen = 0;

		byte[] data = null;
		if (buf == null) {
			return -2;
		}

		((Buffer) buf).flip();
		while (buf.hasRemaining()) {
			byte tmp = buf.get();
			switch (step) {
			case 0:
				if (tmp == 1) {
					frame.setSequence(tmp);
					step++;
				} else {
					Logger.info(String.format(Locale.US,
							"丢弃数据 data = 0x%02x, step = %d", tmp, step));
					buf.compact();
					((Buffer) buf).flip();
				}
				break;
			case 1:
				if (tmp == 1) {
					break;
				} else if (tmp == (byte) 0x12 || tmp == (byte) 0x13
						|| tmp == (byte) 0x15) {
					frame.setLength(tmp);
					step++;
				} else {
					Logger.info(String.format(Locale.US,
							"丢弃数据 data = 0x%02x, step = %d", tmp, step));
					buf.compact();
					((Buffer) buf).flip();
				}
				break;
			case 2:
				frame.setKind(tmp);
				if (frame.getLength() == (byte) 0x13) {
					step = step + 4;
				} else {
					step++;
					count = 0;
					rxLen = 0;
				}

				break;
			case 3:
				// type 0x15 frames carry a two-byte length
				if (frame.getLength() == (byte) 0x15) {
					rxLen = (rxLen << 8) | (tmp & 0x0ff);
					if (++count < 2) {
						continue;
					}
				} else {
					rxLen = tmp & 0x0ff;
				}
				if (frame.getKind() == (byte) 0xDD) {
					tmp = buf.get();
					frame.setFlags(tmp);
					rxLen--;
				}

				if (rxLen < 0) {
					Logger.info("命令解析失败");
					return -1;
				}
				data = new byte[rxLen];
				if (rxLen == 0) {
					frame.setPayload(data);
					step += 2;
				} else {
					step++;
				}
				count = 0;
				break;
			case 4:
				data[count] = tmp;
				if (++count >= rxLen) {
					step++;
					frame.setPayload(data);
					count = 0;
				}
				break;
			case 5:
				if (tmp == 3) {
					frame.setTrailer(tmp);
					step++;
				} else {
					buf.compact();
					((Buffer) buf).flip();
					step = 0;
				}
				break;
			case 6:
				if (frame.computeChecksum() != tmp) {
					Logger.info("命令解析失败");
					Logger.info(String.format(Locale.US,
							"收到 0x%02x；计算 0x%02x", tmp,
							frame.computeChecksum()));
					buf.compact();
					((Buffer) buf).flip();
					return -1;
				}
				break;
			default:
				break;
			}
		}
		return 0;
	}
	
	/**
	 * Sends sendFrame if non-null, without the reset, close and available steps of transceive. It
	 * then polls every 50 ms, reads up to 512 bytes and parses the first non-empty read. Timeout
	 * is in milliseconds, and a null response or DATA_ERR kind yields -1.
	 */
	public final int writeAndRead(byte[] sendFrame, int timeout) {

		cancelled = false;
		int retVal = -1;

		ByteBuffer buf = ByteBuffer.allocate(1024);

		int dataLen = 0;
		byte[] tmp = new byte[512];

		if (sendFrame != null) {
			dataLen = port.send(sendFrame, sendFrame.length);
			if (dataLen <= 0) {
				Logger.info("commWrite {}",dataLen);
				return -1;
			}
		}
		long start = System.currentTimeMillis();

		while (true) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();

			}

			if (timeout > 0) {
				if (System.currentTimeMillis() > start + timeout) {
					retVal = -3;
					break;
				}
			}

			if (cancelled) {
				Logger.info("cancel read");
				retVal = -6;
				break;
			}

			dataLen = port.read(tmp, 512);
			if (dataLen != 0) {
				if (dataLen == -1) {
					break;
				}

				if (buf.capacity() < buf.position() + dataLen) {
					((Buffer) buf).clear();
				}

				buf.put(Arrays.copyOfRange(tmp, 0, dataLen));
				retVal = parseResponse(buf);
				if (response == null || response.getKind() == FRAME_DATA_ERR_CODE) {
					retVal = -1;
					Logger.info("received failed");
				}

				break;
			}
		}
		return retVal;

	}

	/**
	 * Resets and reopens the port, sends, then polls every 200 ms reading up to 128 bytes; timeout
	 * is in seconds. With wait false it returns after the first non-empty read; with wait true it
	 * keeps reading until lastFrame is set. The port is reset and closed on every exit from the
	 * read loop.
	 */
	public final int transceive(byte[] sendFrame, int timeout, boolean wait) throws NullPointerException {
		cancelled = false;
		int retVal = -1;

		ByteBuffer buf = ByteBuffer.allocate(1024);

		int dataLen = 0;
		byte[] tmp = new byte[128];
		
		port.reset();
		port.close();
		int openRet = port.available();
		if (openRet != 0) {
			Logger.info("commOpen {}", openRet);
			return -1;
		}

		if (sendFrame != null) {
			Logger.debug("发送: {}", HexUtil.toHexString(sendFrame));
			dataLen = port.send(sendFrame, sendFrame.length);
			if (dataLen <= 0) {
				Logger.info("commWrite {}", dataLen);
				return -1;
			}
		}
		long start = System.currentTimeMillis();
		int total_len = 0;

		while (true) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (timeout > 0) {
				if (System.currentTimeMillis() > start + timeout * 1000) {
					retVal = -3;
					break;
				}
			}

			if (cancelled) {
				retVal = -6;
				break;
			}
			Logger.info("data length:{}", 128);
			dataLen = port.read(tmp, 128);
			Logger.info("dataLen:{}", dataLen);
			if (dataLen != 0) {
				if (dataLen == -1) {
					break;
				}

				if (buf.capacity() < buf.position() + dataLen) {
					((Buffer) buf).clear();
				}
				buf.put(Arrays.copyOfRange(tmp, 0, dataLen));
				total_len += dataLen;
				Logger.debug("接收: {}", HexUtil.toHexString(Arrays.copyOfRange(buf.array(), 0, total_len)));
				int parsed = parseResponse(buf);
				// A read that yields no complete valid frame leaves response null and ends with -1
				// instead of waiting for more bytes.
				if (response == null || response.getKind() == FRAME_DATA_ERR_CODE) {
					Logger.info("received failed");
					retVal = -1;
					break;
				}
				if (!wait || (wait && lastFrame != null)) {
					retVal = parsed;
					break;
				} else {
					// A fresh buffer is needed because parseResponse leaves buf flipped with its
					// position at the limit, where put would throw BufferOverflowException;
					// response stays set, so the next frame parsed fills lastFrame.
					buf = ByteBuffer.allocate(128);
					Arrays.fill(tmp, (byte) 0);
				}

			}
		}
		port.reset();
		port.close();
		return retVal;
	}

	public void cancelRead() {
		Logger.info("cancel read");
		cancelled = true;
	}

	/**
	 * Copies min(payload.length, out.length) bytes: a 10-byte payload into a 6-byte out keeps the
	 * first 6 and logs, while a longer out keeps its trailing bytes unchanged.
	 */
	private static void copyPayload(byte[] payload, byte[] out) {
		int len = Math.min(payload.length, out.length);
		if (len < payload.length) {
			Logger.info("payload len {} exceeds out len {}", payload.length, out.length);
		}
		System.arraycopy(payload, 0, out, 0, len);
	}

	// 编码数据包，主要是数据域的编码加序列、APDU长度、结束由关键字和校验码等
	public final byte[] buildFrame(Frame2 frame) {

		if (frame == null)
			return null;

		// Layout: four sequence bytes, length, kind, count at index 6 (indexes 6-7 for length
		// 0x15), flags, payload, trailer for lengths 0x10/0x12/0x15, then checksum. The count is
		// dataLen+1 because it includes flags, as parseResponse reads for kind 0xDD; 3 payload
		// bytes with length 0x12 give 13 bytes.
		byte[] out;
		int dataLen = 0;

		if (frame.getPayload() == null) {
			out = new byte[32];
		} else {
			dataLen = frame.getPayload().length;
			out = new byte[32 + dataLen];
		}

		Arrays.fill(out, 0, 4, frame.getSequence());
		out[4] = frame.getLength();
		out[5] = frame.getKind();

		int offset = 7;
		if (dataLen != 0) {
			Logger.info("real data len:{}", dataLen);
			if (frame.getLength() == (byte) 0x15) {
				byte[] length = HexUtil.shortToBytes((short) (dataLen+1));
				out[6] = length[0];
				out[7] = length[1];
				offset = 8;
			}else{
				out[6] = (byte) (dataLen+1);
			}
		}else{
			out[6] = (byte) 0x01;
		}

		out[offset++] = frame.getFlags();
		if (dataLen != 0) {
			System.arraycopy(frame.getPayload(), 0, out, offset,
					frame.getPayload().length);
			offset += frame.getPayload().length;
		}

		if (frame.getLength() == (byte) 0x10 || (frame.getLength() == (byte) 0x15) ||
				frame.getLength() == (byte) 0x12) {
			out[offset++] = frame.getTrailer();
		}

		out[offset++] = frame.computeChecksum();

		// The 32 spare bytes cover the header and tail, and the copy trims to the bytes actually
		// written.
		out = Arrays.copyOf(out, offset);

		return out;
	}
	
	/**
	 * Three phases: sendData writes, waitAck takes one read as the acknowledgement, then waitText
	 * takes one read as the text frame. Each wait gets the full timeout in milliseconds from its
	 * own start, and any failure becomes -1.
	 */
	public int sendFrameAndReceive(byte length, byte kind, byte[] data, byte[] out,
			int timeout){
		if (timeout < 0) {
			Logger.info("Enter sendFrameData PARAM_ERROR");
			return -2;
		}
		int ret = sendData(length, kind, data);
		if (ret != 0){
			Logger.info("sendFrameData err {}", ret);
			return -1;
		}
		
		ret = waitAck(timeout);
		if (ret != 0){
			Logger.info("Ack err {}", ret);
			return -1;
		}
		
		ret = waitText(timeout, 0);
		if (ret != 0){
			Logger.info("Text err {}", ret);
			return -1;
		}
		if (out != null && textFrame.getPayload() != null)
			copyPayload(textFrame.getPayload(), out);

		return ret;
		
	}

	/**
	 * Reads without sending via writeAndRead (milliseconds) and copies from response, not
	 * lastFrame; on success it returns the payload length, or 0 when there is none, so callers
	 * tell data from errors by sign.
	 */
	public int receiveFrame(byte[] out, int timeout) {
		if (timeout < 0) {
			Logger.info("Enter receiveFrameData PARAM_ERROR");
			return -2;
		}
		response = null;
		lastFrame = null;
		int retVal = writeAndRead(null, timeout);
		if (retVal == 0
				&& response.getLength() == (byte) 0x13
				&& (response.getKind() == FRAME_DATA_ERR_CODE ||
						response.getKind() == FRAME_CMD_ERR)) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_DATA_ERR ");
		}
		if (retVal != 0) {
			return retVal;
		}
		if (out != null && response.getPayload() != null)
			copyPayload(response.getPayload(), out);

		if (response != null && response.getPayload() != null) {
			retVal = response.getPayload().length;
		} else {
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Same sequence as transceive but with a 100 ms poll and the first-chunk rule below.
	 */
	public final int transceiveExt(byte[] sendFrame, int timeout, boolean wait) throws NullPointerException {
		cancelled = false;
		int retVal = -1;

		ByteBuffer buf = ByteBuffer.allocate(1024);

		int dataLen = 0;
		byte[] tmp = new byte[128];
		
		port.reset();
		port.close();
		int openRet = port.available();
		if (openRet != 0) {
			Logger.info("commOpen {}", openRet);
			return -1;
		}

		if (sendFrame != null) {
			Logger.debug("发送: {}", HexUtil.toHexString(sendFrame));
			dataLen = port.send(sendFrame, sendFrame.length);
			if (dataLen <= 0) {
				Logger.info("commWrite {}", dataLen);
				return -1;
			}
		}
		long start = System.currentTimeMillis();
		int total_len = 0;

		while (true) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (timeout > 0) {
				if (System.currentTimeMillis() > start + timeout * 1000) {
					retVal = -3;
					break;
				}
			}

			if (cancelled) {
				retVal = -6;
				break;
			}
			Logger.info("data length:{}", 128);
			dataLen = port.read(tmp, 128);
			Logger.info("dataLen:{}", dataLen);
			if (dataLen != 0) {
				if (dataLen == -1) {
					break;
				}

				if (buf.capacity() < buf.position() + dataLen) {
					((Buffer) buf).clear();
				}
				// a first chunk of exactly 8 bytes is buffered and reading goes on
				if (dataLen == 8 && total_len == 0) {
					Logger.debug("receive again");
					buf.put(Arrays.copyOfRange(tmp, 0, dataLen));
					total_len += dataLen;
					Logger.debug("接收1: {}", HexUtil.toHexString(Arrays.copyOfRange(tmp, 0, total_len)));

					continue;
					
				} else {
					buf.put(Arrays.copyOfRange(tmp, 0, dataLen));
					total_len += dataLen;
					Logger.debug("接收: {}", HexUtil.toHexString(Arrays.copyOfRange(buf.array(), 0, total_len)));
				}
				// The held 8 bytes and this chunk are parsed together; for example, chunks of 8
				// and 5 bytes give one 13-byte buffer.
				int parsed = parseResponse(buf);
				if (response == null || response.getKind() == FRAME_DATA_ERR_CODE) {
					Logger.info("received failed");
					retVal = -1;
					break;
				}
				if (!wait || (wait && lastFrame != null)) {
					retVal = parsed;
					break;
				} else {
					buf = ByteBuffer.allocate(128);
					Arrays.fill(tmp, (byte) 0);
				}

			}
		}
		port.reset();
		port.close();
		return retVal;
	}
	
	
	// 编码数据包
	public final byte[] encodeFrame(Frame2 frame) {
		// Same header as buildFrame but with no flags byte, and a count appears only when there is
		// a payload: one byte, or two big-endian bytes for kind 0xDC. Two payload bytes with
		// length 0x12 give 01 01 01 01 12 kind 02 p0 p1 03 cs, 11 bytes.
		byte[] out = new byte[512]; // 发送报文不应该超过512字节
		int offset = 0;
		if (frame == null) {
			return null;
		}

		Arrays.fill(out, offset, 4, frame.getSequence());
		offset += 4;
		out[offset++] = frame.getLength();
		out[offset++] = frame.getKind();

		if (frame.getPayload() != null) {
			if (frame.getKind() == (byte) 0xDC) {
				out[offset++] = (byte) ((frame.getPayload().length >> 8) & 0xff);
				out[offset++] = (byte) (frame.getPayload().length & 0xff);
			} else {
				out[offset++] = (byte) (frame.getPayload().length);
			}
			System.arraycopy(frame.getPayload(), 0, out, offset,
					frame.getPayload().length);
			offset += frame.getPayload().length;
		}

		if (frame.getLength() == (byte) 0x10 || (frame.getLength() == (byte) 0x15) ||
				frame.getLength() == (byte) 0x12) {
			out[offset++] = frame.getTrailer();
		}

		out[offset++] = frame.computeChecksum();

		out = Arrays.copyOf(out, offset);

		return out;
	}
	
	/**
	 * Same flow as sendExtFrame's default path: encodeFrame, then transceive with seconds and
	 * wait=false. The response payload is only logged, and out is filled only when lastFrame
	 * arrived in the same read.
	 */
	public int sendFrameWithData(byte length, byte kind, byte[] data, byte[] out,
			int timeout) {
		if (timeout < 0) {
			Logger.info("Enter sendFrameData PARAM_ERROR");
			return -2;
		}
		request = new Frame2(0);
		request.length = length;
		request.sequence = kind;
		request.setPayload(data);
		request.setSequence((byte) 0x01);
		request.setTrailer((byte) 0x03);
		byte[] frame = encodeFrame(request);
		response = null;
		lastFrame = null;
		int retVal = transceive(frame, timeout, false);
		if (retVal == 0
				&& response.getLength() == (byte) 0x13
				&& (response.getKind() == FRAME_DATA_ERR_CODE ||
						response.getKind() == FRAME_CMD_ERR)) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_DATA_ERR ");
		}
		if (lastFrame != null && lastFrame.getKind() == FRAME_CMD_ERR) {
			retVal = -1;
			Logger.info("Recv FrameData FRAME_CMD_ERR ");
		}
		if (retVal != 0) {
			Logger.info("extPinPadComm ret = {}", retVal);
			return retVal;
		}
		if (response != null && response.getPayload() != null) {
			Logger.info("data:{}", HexUtil.toHexString(response.getPayload()));
		}
		if (out != null && lastFrame != null && lastFrame.getPayload() != null) {
			copyPayload(lastFrame.getPayload(), out);
		}

		return retVal;
	}
}
