package app.swiper;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * SwiperController posts these calls through a main-looper Handler, except onDisconnected on
 * device plug-out, which is called directly.
 */
public interface SwiperListener {
    /**
     * 交易结果回调
     *
     * @param cardNo
     * @param encSN
     * @param srcData
     */
    void onTransactionResult(String cardNo, String encSN, String srcData);

    /**
     * 刷卡回调
     *
     * @param cardNo
     */
    void onCardRead(String cardNo);

    /**
     * 找到蓝牙设备
     *
     * @param devs
     */
    void onDevicesFound(List<BluetoothDevice> devs);

    /**
     * 搜索蓝牙超时
     */
    void onSearchTimeout();

    /**
     * 设备准备
     */
    void onReady();

    /**
     * 未读取到卡数据且无错误
     */
    void onSuccess();

    /**
     * 错误信息
     *
     * @param errCode
     * @param err
     */
    void onFailed(int errCode, String err);

    /**
     * 设备连接被拒绝
     */
    void onDeviceDenied();

    /**
     * 设备断开
     */
    void onDisconnected();
}
