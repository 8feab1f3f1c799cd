package device.control;

import app.device2.InstallResultCallback;
import app.device2.PropertyCallback;

/**
 * DeviceController 主要是用于设备管理方面的功能接口，供应用调用。
 */
public interface DeviceController {

    /**
     * 显示系统导航栏
     */
    void showNavigationBar();

    /**
     * 隐藏系统导航栏
     */
    void hideNavigationBar();

    /**
     * disable 控制栏
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示失败</li>
     * </ul>
     */
    int disableControlBar();

    /**
     * enable 控制栏
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示失败</li>
     * </ul>
     */
    int enableControlBar();

    /**
     * disable 侧边home键
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示服务异常</li>
     * </ul>
     */
    int disableHomeButton();

    /**
     * enable 侧边home键
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示服务异常</li>
     * </ul>
     */
    int enableHomeButton();

    /**
     * disable 侧边Task键
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示失败</li>
     * </ul>
     */
    int disableTaskButton();

    /**
     * enable 侧边Task键
     *
     * @return 执行结果
     * <ul>
     * <li>取值为 {@code 0} 表示成功</li>
     * <li>取值为 {@code -1} 表示失败</li>
     * </ul>
     */
    int enableTaskButton();

    /**
     * disable 电源键
     *
     * @return 执行结果
     * <ul>
     *  <li>取值为 {@code 0} 表示已关闭电源键</li>
     *  <li>取值为 {@code -1} 表示未关闭电源键</li>
     * </ul>
     */
    int disablePowerButton();

    /**
     * enable 电源键
     *
     * @return 执行结果
     * <ul>
     *  <li>取值为 {@code 0} 表示已开启电源键</li>
     *  <li>取值为 {@code -1} 表示未开启电源键</li>
     * </ul>
     */
    int enablePowerButton();

    /**
     * 设置系统蜂鸣器音量值。
     *
     * @param beepVolume 蜂鸣器的模式
     * @param volume 蜂鸣器的音量，仅 {@link BeepMode#BEEP_MODE_CUSTOM} 时使用
     */
    void setBeepVolume(BeepMode beepVolume, int volume);

    /**
     * 安装应用，结果通过回调返回。
     *
     * @param path 本地 apk 路径
     * @param resultCallback 安装结果回调
     * @return {@code 0} 已发起安装，{@code -2} 参数异常
     */
    int installApp(String path, InstallResultCallback resultCallback);

    /**
     * 卸载应用，结果通过回调返回。
     *
     * @param packageName 应用包名
     * @param resultCallback 卸载结果回调
     * @return {@code 0} 已发起卸载，{@code -2} 参数异常
     */
    int uninstallApp(String packageName,InstallResultCallback resultCallback);

    /**
     * 更新固件
     *
     * @param firmwareFilePath 固件文件的路径
     * @return {@code 0} 已发起更新，{@code -2} 路径为空或文件不存在
     */
    int updateFirmware(String firmwareFilePath);

    /**
     * 执行通用指令
     *
     * @return 服务返回的执行结果
     */
    int executeGeneralMethod(int methodId, byte[] inParam, byte[] otherParam, byte[] outParam);

    /**
     * 安全接口-设置NTP服务器地址
     * {@code 0} 设置NTP服务器地址成功
     * {@code -1} 设置NTP服务器地址失败
     * {@code -2} 设置NTP服务器地址传参异常
     */
    int setNtpServer(String host);

    /**
     * 安全接口-进入飞行模式
     * 返回 {@code 0}
     */
    int enableAirplaneMode();

    /**
     * 安全接口-退出飞行模式
     * 返回 {@code 0}
     */
    int disableAirplaneMode();

    /**
     * 获取是否为飞行模式
     * {@code true} 飞行模式
     * {@code false} 非飞行模式
     */
    boolean isAirplaneModeOn();

    /**
     * 开机logo更新
     * {@code 0} 更新开机logo成功，其他值为转换后的错误码
     */
    int updateBootLogo(String bootLogoFilePath);

    /**
     * 使能数据漫游
     * 返回 {@code 0}
     */
    int enableDataRoaming();

    /**
     * 关闭数据漫游
     * 返回 {@code 0}
     */
    int disableDataRoaming();

    /**
     * 使能Mobile数据
     * 返回 {@code 0}
     */
    int enableMobileData();

    /**
     * 关闭Mobile数据
     * 返回 {@code 0}
     */
    int disableMobileData();

    /**
     * 使能电子秤USB CDC枚举
     * 返回 {@code 0}
     */
    int enableUsbCdc();

    /**
     * 关闭电子秤USB CDC枚举
     * 返回 {@code 0}
     */
    int disableUsbCdc();

    /**
     * 获取电子秤USB CDC枚举是否开启
     * {@code true} 电子秤USB CDC枚举已开启
     * {@code false} 电子秤USB CDC枚举未开启
     */
    boolean isUsbCdcEnabled();

    /**
     * 设备重启
     * 返回 {@code 0}
     */
    int rebootDevice();

    /**
     * 设备关机
     * {@code 0} 关机成功
     * {@code -1} 关机失败
     * 部分机型返回关机指令的执行结果
     */
    int shutDownDevice();

    /**
     * 更新开机logo
     */
    int updateBootLogoPath(String bootLogoFilePath);

    /**
     * 切换双卡流量卡槽
     *
     * @param mobileDataSlot 流量卡槽
     */
    void switchMobileDataNetwork(int mobileDataSlot);

    /**
     * 设置网络状态监听
     */
    void setNetworkStatusListener(PropertyCallback propertyCallback);
}
