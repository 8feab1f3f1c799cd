/*
 * Serial binder whose device name is the path followed by the port number, e.g. "/dev/ttyGS" with
 * 0 gives "/dev/ttyGS0"; it reports failure to open as false rather than by throwing.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.cydaza.tty.TtyDevice;

public class RS232USBBinder extends BaseBinder {
    /**
     * 设备
     */
    private  String path;
    /**
     * 端口号
     */
    private  int number;

    public RS232USBBinder(String path, int number) {
        this.path = path;
        this.number = number;
    }

    /**
     * 获取串口路径
     * @return 串口路径
     */
    @Override
    public String getTtyDev() {
        return path + number;
    }

    /**
     * 打开
     * @return 是否成功
     */
    @Override
    public boolean open() {
        // Closes a device that is already open before replacing it, so calling open again does not
        // leave the old handle open.
        if (mTtyDevice != null && mTtyDevice.isOpened()) {
            mTtyDevice.ttyClose();
        }
        mTtyDevice = new TtyDevice(getTtyDev());
        if (mTtyDevice.ttyOpen(1026) >= 0) {
            return true;
        }
        return false;
    }
}
