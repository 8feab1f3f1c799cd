package device.control;

/**
 * 地图服务提供商
 * Map provider enum.
 */
public enum MapProvider {
    /**
     * 高德
     */
    MAP_AMAP,
    /**
     * 百度
     */
    MAP_BAIDU;
}
