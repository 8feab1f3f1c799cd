/*
 * Drives one TTY serial device through a TtyDevice held in mTtyDevice, and the
 * @JavascriptInterface methods expose it to WebView JavaScript. open or openEx must run first,
 * because they create mTtyDevice and the other methods call it without a null check. The usual
 * order is open, init, then sendData and readData, then close. Each step returns true on success
 * or throws an Exception carrying the device's return code. Reads poll a non-blocking read until
 * some bytes arrive or the timeout passes.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.cydaza.tty.TtyDevice;

import app.payment.LogUtil;

import androidx.annotation.NonNull;

import logging.Logger;

import app.pboc.HexDumpLogger;

public class SerialPortBinder extends BaseBinder{

    /**
     * Null until open or openEx runs. Each open replaces it with a new device object.
     */
    private TtyDevice mTtyDevice = null;

    /**
     * open picks this path below SDK 22 and TTY_DEV_P2000L from SDK 22 on.
     */
    private static final String TTY_DEV = "/dev/ttyGS1";
    private static final String TTY_DEV_P2000L = "/dev/ttyGS0";
    /**
     * Size of the readData(int) buffer, so that call returns at most 1024 bytes.
     */
    private static final int READ_BUF_LENGTH = 1024;

    public SerialPortBinder(@NonNull Context base) {
        super(0);
        this.androidContext = base;
        int x = android.os.Build.VERSION.SDK_INT;
        Logger.debug(getClass(), "安卓sdk版本 "+x);
        LogUtil.log("android sdk version ", x, getClass());
    }
    /**
     * A negative msec never times out. Otherwise the wait ends once more than msec + 20 ms have
     * passed: with startTime 1000 and msec 500, it returns true once the clock passes 1520.
     */
    private boolean isTimeout(long startTime,int msec) {
        Logger.debug(getClass(), "isTimeout: beginTime = "+startTime+" timeout = "+msec);
        if(msec < 0) {
            return false;
        }
        if (System.currentTimeMillis() > (startTime + msec + 20)) {  //多延时20mS
            return true;
        } else {
            return false;
        }
    }
    /**
     * 关闭串口
     */
    @JavascriptInterface
    public boolean close() throws Exception {
        Logger.debug(getClass(), "close");
        int ret;
        // The device stays in mTtyDevice after closing, so a later call sees isOpened and fails
        // instead of using a stale handle.
        if(!mTtyDevice.isOpened()){
            Logger.debug(getClass(), "not opened");
            throw new Exception("Unopened serial port");
        }
        ret = mTtyDevice.ttyClose();
        if (ret != 0) {
            Logger.debug(getClass(), "init error: "+ret);
            throw new Exception("Serial port closure failed");
        }
        return true;
    }

    /**
     * 初始化串口
     * @param bpsRate  波特率
     * @param stopBits  停止位
     * @param datalen  数据位
     */
    @JavascriptInterface
    public boolean init(int bpsRate, byte stopBits, byte datalen, byte ctrlbits , boolean argUSB) throws Exception {
        Logger.debug(getClass(), "init");
        int ret;
        //argUSB 是否是USB线模拟的串口，true -- 是
        if(!mTtyDevice.isOpened()){
            Logger.debug(getClass(), "init error, not opened");
            throw new Exception("Init failed,Unopened serial port");
        }
        if(argUSB) {
            // On the USB path, bpsRate, stopBits, datalen and ctrlbits are all ignored.
            ret = mTtyDevice.ttyUsbInit(true);
            if (ret != 0) {
                Logger.debug(getClass(), "open2 error: "+ret);
                throw new Exception("ttyUsbInit failed " + ret);
            }
        }
        else {
            // ttyInit takes the data bits before the stop bits, the reverse of this method's
            // parameter order.
            ret = mTtyDevice.ttyInit(bpsRate, datalen, stopBits, ctrlbits);
            if (ret != 0) {
                Logger.debug(getClass(), "init error: "+ret);
                throw new Exception("ttyInit failed " + ret);
            }
        }
        return true;
    }
    @JavascriptInterface
    public boolean open() throws Exception {
        // SDK 22 and above use TTY_DEV_P2000L, and older SDKs use TTY_DEV. Each call closes an
        // open mTtyDevice and then replaces it.
        if (mTtyDevice != null && mTtyDevice.isOpened()) {
            // The old device is closed before the field is overwritten, so it is not left open
            // with no reference to it.
            mTtyDevice.ttyClose();
        }
        if( Build.VERSION.SDK_INT < 22 ){  //android 5.1
            Logger.debug(getClass(), TTY_DEV + "串口");
            Logger.debug(getClass(), TTY_DEV + " port");
            mTtyDevice = new TtyDevice(TTY_DEV);
        }
        else{
            Logger.debug(getClass(), TTY_DEV_P2000L + "串口");
            Logger.debug(getClass(), TTY_DEV_P2000L + " port");
            mTtyDevice = new TtyDevice(TTY_DEV_P2000L);
        }
        // Only a negative result counts as failure. The new device stays in mTtyDevice even when
        // opening fails.
        int ret = mTtyDevice.ttyOpen(1026);
        if( ret < 0 ){
            Logger.debug(getClass(), "open1 error: "+ret);
            throw new Exception("ttyOpen failed "+ret );
        }
        return true;
    }

    /**
     * 扩展open()
     * @param devName 设备节点
     */
    public boolean openEx(String devName) throws Exception {
        // Works like open but uses the caller's device path with no SDK check. It has no
        // @JavascriptInterface, so page scripts cannot call it.
        Logger.debug(getClass(), "openEx: "+ devName);
        if (mTtyDevice != null && mTtyDevice.isOpened()) {
            mTtyDevice.ttyClose();
        }
        mTtyDevice = new TtyDevice(devName);

        int ret = mTtyDevice.ttyOpen(1026);
        if( ret < 0 ){
            Logger.debug(getClass(), "open1 error: "+ret);
            throw new Exception("ttyOpen failed "+ret );
        }
        return true;
    }
    /**
     * 读串口数据
     * @param timeout  超时时间
     */
    @JavascriptInterface
    public byte[] readData(int timeout) throws Exception {
        Logger.debug(getClass(), "readData ");
        validateMinNumber(timeout, "timeout", 0);
        int ret;
        if(!mTtyDevice.isOpened()){
            Logger.debug(getClass(), "readData error, not opened");
            throw new Exception("readData error,Unopened serial port");
        }
        Logger.debug(getClass(),"timeout:" + timeout);
        long startTime = System.currentTimeMillis();
        // The reply is a copy of only the bytes from the first non-empty read, so a longer message
        // may need several calls.
        byte[] buf1 = new byte[READ_BUF_LENGTH];
        byte[] buf2;
        // Because of the 20 ms grace in isTimeout, even a timeout of 0 polls for about 20 ms
        // before throwing.
        while(!isTimeout(startTime,timeout)){
            ret = mTtyDevice.ttyRead(buf1);   //使用非阻塞读串口，如果没有接收到数据立即返回0。
            LogUtil.log("readRet:", ret, getClass());
            if (ret > 0) {
                LogUtil.log("read ok:", ret, getClass());
                buf2 = new byte[ret];
                System.arraycopy(buf1,0,buf2,0,ret);
                return buf2;
            } else if (ret == -1) {
                throw new Exception("ttyReadBlock error " + ret);
            } else{        //ret = 0
                //没有收到任何数据
            }
        }
        throw new Exception("A serial port timeout");
    }

    /**
     * 发送串口数据
     * @param data 数据
     */
    @JavascriptInterface
    public boolean sendData(byte[] data)throws Exception {
        Logger.debug(getClass(), "sendData");
        validateNull(data, "data");
        int ret = 0;
        if(!mTtyDevice.isOpened()){
            Logger.debug(getClass(), "readData error, not opened");
            throw new Exception("readData error,Unopened serial port");
        }
        if(!mTtyDevice.isOpened() || data == null ) {
            Logger.debug(getClass(), "not opened or data null");
            throw new Exception("The serial port sends the data exception not opened or data null");
        }
        ret = mTtyDevice.ttyWrite(data);
        // A partial write counts as a failure. The hex dump is logged only after the full array
        // was written.
        if( ret != data.length ){
            Logger.debug(getClass(), "sendData error:"+ret);
            throw new Exception("The serial port sends the data exception "+ret);
        }
        StringBuilder sb = new StringBuilder("sendData:");
        HexDumpLogger.logHex(data, 0, data.length, sb, getClass());

        return true;
    }

    /**
     * Works like readData(int) but asks for at most expLen bytes into an expLen+1 buffer. It
     * returns as soon as any bytes arrive, which may be fewer than expLen. An expLen below -1
     * makes the array allocation throw NegativeArraySizeException.
     */
    public byte[] readData(int timeout, int expLen) throws Exception {
        Logger.debug(getClass(), "readData");
        validateMinNumber(timeout, "timeout", 0);
        int ret;
        if(!mTtyDevice.isOpened()){
            Logger.debug(getClass(), "readData error, not opened");
            throw new Exception("readData error,Unopened serial port");
        }
        Logger.debug(getClass(),"timeout:" + timeout);
        Logger.debug(getClass(),"expLen:" + expLen);
        long startTime = System.currentTimeMillis();
        byte[] buf1 = new byte[expLen+1];
        byte[] buf2;
        while(!isTimeout(startTime,timeout)){
            ret = mTtyDevice.ttyRead(buf1, expLen);   //使用非阻塞读串口，如果没有接收到数据立即返回0。
            LogUtil.log("readRet:", ret, getClass());
            if (ret > 0) {
                LogUtil.log("read ok:", ret, getClass());
                buf2 = new byte[ret];
                System.arraycopy(buf1,0,buf2,0,ret);
                return buf2;
            } else if (ret == -1) {
                throw new Exception("ttyReadBlock error " + ret);
            } else{        //ret = 0
                //没有收到任何数据
            }
        }
        throw new Exception("A serial port timeout");
    }
}
