/*
 * Converts between byte arrays and uppercase hexadecimal strings and provides byte XOR and
 * sub-array helpers. hexToBytes reads each character through hexCharToByte's lookup in HEX_CHARS.
 */
package app.pos.device;

import android.annotation.SuppressLint;

import java.util.Arrays;

/**
 * <pre>
 * <b>功能描述:</b>
 * 辅助类，用于数据格式转换
 * 
 */
public class HexUtils
{
    public static final String HEX_CHARS = "0123456789ABCDEF";

    /** PED key types a key may be loaded from or into: 0 plain, 1 TLK, 2 TMK, 3 TPK, 4 TAK, 5 TDK, 6 TEK, 9 SN key, 21 DUKPT. */
    public static final int[] KEY_TYPES = {0, 1, 2, 3, 4, 5, 6, 9, 21};
    
    /** 异或 */
    public static byte[] xor(byte[] b1, byte[] b2)
    {
        // The result has b1's length, so b2 must be at least as long or indexing throws.
        byte[] b = new byte[b1.length];
        for (int i = 0; i < b1.length; i++)
        {
            b[i] = (byte) (b1[i] ^ b2[i]);
        }
        return b;
    }
    
    /** 字节数组转16进制字串 */
    public static String bytesToHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xff keeps negative bytes in 0..255, and single-digit values get a
            // leading zero, so 0x0A becomes "0A".
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() < 2)
            {
                sb.append(0);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    
    /** 16进制字符转字节 */
    public static byte hexCharToByte(char c)
    {
        // A character outside HEX_CHARS makes indexOf return -1, which comes back as byte -1.
        return (byte) HEX_CHARS.indexOf(c);
    }
    
    /** 16进制字符串转字节数组 */
    public static byte[] hexToBytes(String hex)
    {
        // Uppercasing lets lowercase input match HEX_CHARS. An odd trailing character is ignored,
        // so "1aF" gives the single byte 0x1A.
        hex = hex.toUpperCase();
        byte[] result = new byte[hex.length() / 2];
        
        for (int i = 0; i < result.length; i++)
        {
            // 每个字符代表4位
            int upperByte = hexCharToByte(hex.charAt(i * 2));
            int lowerByte = hexCharToByte(hex.charAt(i * 2 + 1));
            
            // 高位这里采用了位运算的左移（向高位移，即变为最高位）
            result[i] = (byte) ((upperByte << 4) | lowerByte);
        }
        return result;
    }
    
    @SuppressLint("NewApi")
    public static byte[] subBytes(byte[] src, int begin, int end)
    {
        // end is exclusive. An end beyond src pads the copy with zeros, and a begin greater than
        // end throws.
        return Arrays.copyOfRange(src, begin, end);
    }
    
}
