/*
 * Reads and writes named keys in the terminal's PIN entry device through the platform security
 * manager, and reports whether the system build is debuggable. Both key methods run the same
 * SDK-version and open-state checks before touching the device. Both treat a device result code of
 * 0 as success.
 */
package app.pos.device;

import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import app.payment.CapabilityConfig;

import logging.Logger;

/**
 * <pre>
 * <b>功能描述:</b>
 * POS硬件平台密钥读写管理器
 * 
 */
public class PinKeyManager
{
    
    /**
     * Obtained once when the class loads and shared by every call.
     */
    public static PosSecurityManager securityManager = PosSecurityManager
            .getDefault();
    
    /**
     * 读取密钥
     * 
     * @param keyId
     * @return 返回byte数组
     * @throws Exception
     */
    public static byte[] getPinKey(String keyId) throws Exception
    {
        // These checks run before any device access, and anything they throw goes straight to the
        // caller.
        DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
        DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
        
        PosByteArray posbyteArray = new PosByteArray();
        
        // 如果获取密钥成功，则返回密钥
        if (securityManager.PedGetKeyEntry(keyId, posbyteArray) == 0)
        {
            // The caller receives the array filled by PedGetKeyEntry. Any nonzero code becomes
            // null, so different failure reasons cannot be told apart.
            return posbyteArray.buffer;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 写入PIN密钥
     * 
     * @param keyId 密钥标识
     * @param keyBytes 密钥
     * @return true-写入成功，false-写入失败
     * @throws Exception
     */
    public static boolean setPinKey(String keyId, byte[] keyBytes)
            throws Exception
    {
        DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
        DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
        
        // The null check comes after the version and open checks, so those checks can still throw
        // for null arguments.
        if (keyId == null || keyBytes == null)
        {
            return false;
        }
        if (0 == securityManager
                .PedSetKeyEntry(keyId, keyBytes))
        {
            return true;
        }
        
        return false;
    }
    
    public static void resetLog(String tag)
    {
        
    }
    
    public static String getKeyInfo()
    {
        return null;
    }
    
    public static final String PROP_DEBUGGABLE = "ro.debuggable";
    
    public static boolean isDebugMode()
    {
        Logger.debug(PinKeyManager.class, "ifDebugMode");
        
        // ro.debuggable is the Android system property that reads "1" on debuggable builds. Any
        // other value, including the "0" default when the property is unset, counts as not debug.
        String debug = TlvUtil.getProperty(PROP_DEBUGGABLE, "0");
        
        Logger.debug(PinKeyManager.class, "debug = " + debug);
        
        if (debug.equals("1"))
        {
            return true;
        }
        return false;
    }
    
    public static final String LOG_TAG = "PinOperateLog";
}
