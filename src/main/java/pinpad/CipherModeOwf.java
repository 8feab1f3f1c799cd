package pinpad;

/**
 * Owf算法的加解密模式
 */
public enum CipherModeOwf {

    /**
     * 计算时使用ECB方式加解密
     */
    ECB,

    /**
     * 计算时使用CBC方式加解密
     */
    CBC,

    /**
     * 计算时使用OWF2算法
     */
    OWF2
}
