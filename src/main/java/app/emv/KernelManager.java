/*
 * Process-wide entry point to the EMV kernel, pairing a KernelProcessor with a KernelDispatcher
 * thread built on it. The order of use is setRequest, which stores the request and loads all
 * parameters into the native kernel; then start, which resets and stops the dispatcher before
 * starting it; then enqueueTrans, which hands the stored request to the thread. Tag getters read
 * hex text from the EmvCardData given to setDecoder and convert it to bytes.
 */
package app.emv;

import app.emv2.StartKernelParam;
import app.emv3.EmvCardData;
import app.pos.device.BcdConverter;
import app.util.HexUtil;
import app.trace.TaggedLog;

import text.StrIntConcat;

import logging.Logger;

public class KernelManager {

    public static final String kernelAppClass = "com.tormerix.fun.KernelApp";
    /**
     * Created eagerly when the class loads; the public constructor still allows more instances,
     * each with its own kernel and dispatcher.
     */
    public static KernelManager instance = new KernelManager();

    public StartKernelParam request;
    public EmvCardData decoder = null;
    public byte mode = (byte) 0;

    public KernelBridge kernel;
    public KernelDispatcher dispatcher;

    public KernelManager() {
        this.kernel = new KernelProcessor();
        this.dispatcher = new KernelDispatcher(this.kernel);
    }

    public static KernelManager getInstance() {
        return instance;
    }

    /**
     * The third argument reaches KernelBridge.exchange as its cmd parameter.
     */
    public String transmit(int command, byte[] data, int length) {
        return this.dispatcher.transmit(command, data, length);
    }

    /**
     * Always returns 0.
     */
    public int getStatus() {

        return 0;
    }

    public void reset() {
        this.kernel.reset();
    }

    public StartKernelParam getRequest() {
        return this.request;
    }

    public byte getMode() {
        return this.mode;
    }

    /**
     * Integer.toHexString gives lowercase hex without leading zeros, e.g. 0x9F02 becomes 9f02.
     * decoder must be set, or this throws NullPointerException.
     */
    public String decodeHex(int tag) {
        return this.decoder.getTagText(Integer.toHexString(tag));
    }

    public String decode(String cmd) {
        return this.decoder.getTagText(cmd);
    }

    /**
     * Uses the same toHexString key form as decodeHex. Returns null when the tag is absent or
     * getTagText throws, which includes a null decoder; otherwise the hex text is converted over
     * its full length.
     */
    public byte[] getTlvBytes(int tlv) {
        Logger.log(this.getClass(), decoder == null ?  "mDataRecord为null" :  "mDataRecord不为null");
        Logger.log(this.getClass(), Integer.toHexString(tlv) == null ? "Integer.toHexString(tlv)为null" : StrIntConcat.concat("Integer.toHexString(tlv)不为null ", tlv, ""));
        String tmp = null;
        try {
           tmp = this.decoder.getTagText(Integer.toHexString(tlv));
        } catch (Exception e) {
            return null;
        }
        TaggedLog.logWithTag("tmp = ", tmp, this.getClass());
        if (tmp != null) {
            return HexUtil.hexToBytes(tmp, tmp.length());
        }
        return null;
    }

    public byte[] getBytes(String cmd) {
        Logger.log(this.getClass(), decoder == null ?  "mDataRecord为null" :  "mDataRecord不为null");
        String tmp = null;
        try {
            tmp = this.decoder.getTagText(cmd);
        } catch (Exception e) {
            return null;
        }
        TaggedLog.logWithTag("tmp = ", tmp, this.getClass());
        if (tmp != null) {
            return HexUtil.hexToBytes(tmp, tmp.length());
        }
        return null;
    }

    /**
     * Builds the key from both bytes of the short through BcdConverter and HexUtil rather than
     * from toHexString, so its form differs from the key in getTlvBytes.
     */
    public byte[] getTlvBytesShort(short tlv) {
        String cmd = HexUtil.bytesToHex(BcdConverter.shortToBytes(tlv), 0, 2);
        Logger.log(this.getClass(), decoder == null ?  "mDataRecord为null" :  "mDataRecord不为null");
        TaggedLog.logWithTag("tlvs == ", cmd, this.getClass());
        String tmp = null;
        try {
           tmp = this.decoder.getTagText(cmd);
        } catch (Exception e) {
            return null;
        }
        TaggedLog.logWithTag("tmp = ", tmp, this.getClass());
        if (tmp != null) {
            return HexUtil.hexToBytes(tmp, tmp.length());
        }
        return null;
    }

    /**
     * loadParams runs on the calling thread, so every native init call has finished before this
     * returns.
     */
    public void setRequest(StartKernelParam request) {
        this.request = request;
        this.dispatcher.loadParams(request);
    }

    public void restart() {
        this.reset();
        this.dispatcher.shutdown();
    }

    public void setListener(KernelListener l) {
        // The listener is not forwarded to the dispatcher.
    }

    public void setDecoder(EmvCardData decoder) {
        this.decoder = decoder;
    }

    /**
     * User interface status last reported by the kernel (D3).
     */
    public byte uiStatus = (byte) 0;

    public void setUiStatus(byte uiStatus) {
        this.uiStatus = uiStatus;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * restart stops the dispatcher before its thread starts, leaving stopped true so that a later
     * interrupt ends the loop. The same Thread object is started on each call, and Thread.start
     * throws IllegalThreadStateException the second time.
     */
    public void start() {
        this.restart();
        Logger.log(this.getClass(), "dispatcher");
        this.dispatcher.start();
    }

    /**
     * setRequest must come first, because a BlockingQueue rejects a null element with
     * NullPointerException. put blocks while the one-slot queue still holds an earlier request,
     * and on interrupt the interrupt flag is restored.
     */
    public void enqueueTrans() {
        try {
            Logger.log(this.getClass(), "startTrans mQueue.put ");
            this.dispatcher.mQueue.put(this.request);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
}
