/*
 * Exposes serial-port operations as booleans and lengths by delegating to Serial_Utils. open
 * stores the descriptor it gets back in mFD, and clearInputBuffer and isBufferEmpty return false
 * without touching the port while mFD is negative; close always resets mFD to -1. read and write
 * check their buffers and map any negative native result to -1. Because Serial_Utils keeps one
 * static descriptor, every instance drives the same port.
 */
package com.selderix.smartpos.device.core;

import android.text.TextUtils;
import android.util.Log;

import com.selderix.i9000s.api.emv.Funs;
import com.selderix.sdk.utils.Serial_Utils;

import app.codec2.LogUtil;

public class SerialPortDriverImpl{
    private static final String TAG = "SerialPortDriverImpl";
    public static SerialPortDriverImpl mSerialPortDriverImpl;
    private int port = -1;// port
    /**
     * Set from openSerial and reset by close; a negative value marks the port as not open.
     */
    private int mFD = -1;// 串口句柄
    private int bps = 115200;// 波特率
    private int dbits = 8;// 数据位
    private char par = 'N';// 校验位
    private int stop = 1;// 停止位

    public static SerialPortDriverImpl getInstance() {
        if (null == mSerialPortDriverImpl) {
            mSerialPortDriverImpl = new SerialPortDriverImpl();
        }
        return mSerialPortDriverImpl;
    }


    /**
     * 清除所有缓冲区数据
     *
     * @return true：清除成功，false：串口还未打开或清除失败
     */
    public boolean clearInputBuffer() throws Exception {
        Log.d(TAG, "===clearInputBuffer()");
        if (mFD < 0) {
            return false;
        } else {
            // Only a native result of exactly 0 counts as success.
            int ret = Serial_Utils.getInstance().flush();
            LogUtil.logWithCount("===nativeFlush：", ret, TAG);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 关闭串口
     *
     * @return true
     */
    public boolean close() throws Exception {
        Log.d(TAG, "：close");
        int ret = Serial_Utils.getInstance().close();
        LogUtil.logWithCount("===close：", ret, TAG);
        // Reset whatever the native close returned, so the driver treats the port as closed even
        // if closing failed.
        mFD = -1;
        return true;
    }

    /**
     * 判断指定的缓存是否为空
     *
     * @return true：返回值不大于0，false：不为空或者串口未打开
     */
    public boolean isBufferEmpty(boolean arg0) throws Exception {
        Log.d(TAG, "：isBufferEmpty，arg0：" + arg0);
        if (mFD < 0) {
            return false;
        } else {
            // The flag becomes a timeout of 1 or 0 for the native check; a result of 0 or less,
            // including -1 from a failed call, is reported as empty.
            int ret = Serial_Utils.getInstance().isEmpty(arg0 ? 1 : 0);
            LogUtil.logWithCount("：nativeIsEmpty：", ret, TAG);
            if (ret > 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 打开串口
     *
     * @param port      串口路径
     * @param bps       波特率
     * @param parstring 校验位（0：N，1：E，2：O）
     * @param dbs       数据位
     * @return true打开成功，false 打开失败
     */
    public boolean open(String port, int bps, int parstring, int dbs) throws Exception {
        Log.d(TAG, "portPath: " + port);
        Log.d(TAG, "init，bps：" + bps + "，par：" + parstring + "，dbs：" + dbs);

        if (TextUtils.isEmpty(port)) {
            return false;
        }

        // Codes other than 0, 1 and 2 fall back to 'N'.
        char tp = 'N';
        if (0 == parstring) {
            tp = 'N';
        } else if (1 == parstring) {
            tp = 'E';
        } else if (2 == parstring) {
            tp = 'O';
        }
        this.bps = bps;
        this.par = tp;
        dbits = dbs;

        //打开串口并分配文件描述符fd
        mFD = Serial_Utils.getInstance().openSerial(port, bps, 0, dbs, 1, tp);
        Log.d(TAG, "nativeOpen：" + mFD);

        if (mFD >= 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 读数据
     *
     * @param buff    缓存
     * @param timeOut 超时时间，单位ms
     * @return len：有效数据长度，-1操作失败
     * len如果len<buff.len时, 则接收到有效数据为buff [0-len], [len-buff.len]为无效位，需要过滤后再使用)
     */
    public int read(byte[] buff, int timeOut) throws Exception {
        if (null != buff && buff.length > 0) {
            Log.d(TAG, "：read===buff in===length：" + buff.length
                    + "，value：" + Funs.bytesToHexString(buff)
                    + "，timeOut：" + timeOut);

            // Reads up to the whole buffer, so only the first ret bytes are new data.
            int ret = Serial_Utils.getInstance().readSerial(buff, buff.length, timeOut);
            Log.d(TAG, "：nativeRecv：" + ret);

            Log.d(TAG, "：read===buffer out===length：" + buff.length + "，value：" + Funs.bytesToHexString(buff));

            if (ret < 0) {
                return -1;
            } else {
                return ret;
            }

        } else {
            Log.d(TAG, "：read===buffer is null");
            return -1;
        }

    }

    /**
     * 写数据
     *
     * @param data    数据
     * @param timeOut 超时时间，仅用于日志
     * @return 写入的数据长度，-1操作失败
     */
    public int write(byte[] data, int timeOut) throws Exception {
        Log.d(TAG, "：write===data：" + Funs.bytesToHexString(data) + "，timeOut：" + timeOut);
        if (null != data && data.length > 0) {
            Log.d(TAG, "write length: " + data.length);
            int ret = Serial_Utils.getInstance().writeSerial(data, data.length);
            LogUtil.logWithCount("nativeSend：", ret, TAG);
            if (ret < 0) {
                return -1;
            } else {
                // Success reports the full requested length rather than the native count.
                return data.length;
            }

        } else {
            return -1;
        }
    }
}
