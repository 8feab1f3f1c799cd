/*
 * Serial binder that opens a TTY device by trying the path with suffix 1 and then suffix 2,
 * keeping the first that opens, while getTtyDev reports the bare path.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.cydaza.tty.TtyDevice;

public class RS232BaseStationBinder extends BaseBinder {
    /**
     * 设备
     */
    private  String path;
    /**
     * 端口号
     */
    private  int number;

    public RS232BaseStationBinder(String path, int number) {
        this.path = path;
        this.number = number;
    }

    /**
     * 获取串口路径
     * @return 串口路径
     */
    @Override
    public String getTtyDev() {
        return this.path;
    }

    /**
     * 打开
     * @return 是否成功
     */
    @Override
    public boolean open() throws Exception {
        // Tries only j = 1 and j = 2; if neither opens, a bare Exception is thrown and mTtyDevice
        // keeps the last failed attempt.
        for (int j = 1; j < 3; j++) {
            String tempPath = this.getTtyDev() + j;
            mTtyDevice = new TtyDevice(tempPath);
            if (mTtyDevice.ttyOpen(1026) >= 0) {
                return true;
            }
        }
        throw new Exception();
    }
}
