/*
 * Computes MD5 digests of UTF-8 text and turns them into lowercase hex. signParams combines both
 * to sign a parameter map wrapped on each side by a shared key.
 */
package app.pos.device;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * <b>功能描述:</b>
 * MD5加密算法
 * 
 */
public class Md5Util
{
    
    /**
     * Each byte gives two lowercase characters, padded with a leading zero below 0x10.
     */
    public static String toHexString(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1)
            {
                sb.append(0);
            }
            sb.append(hex.toLowerCase());
        }
        return sb.toString();
    }
    
    /**
     * 
     * @param data
     * @return
     * @throws IOException
     */
    public static byte[] md5(String data) throws IOException
    {
        MessageDigest alg;
        try
        {
            alg = MessageDigest.getInstance("MD5");
        }
        catch (GeneralSecurityException gse)
        {
            // If no provider offers MD5, the failure is reported as an IOException carrying the
            // original message.
            throw new IOException(gse.getMessage());
        }
        return alg.digest(data.getBytes("UTF-8"));
    }
    
    /**
     * 
     * @param value
     * @return
     */
    public static String firstString(Object value)
    {
        // Returns the first element of a String array (an empty array throws), the value itself
        // for a String, and null for anything else, including null.
        String first_value = null;
        if (value instanceof String[])
        {
            first_value = ((String[]) value)[0];
        }
        else if (value instanceof String)
        {
            first_value = (String) value;
        }
        return first_value;
    }
    
    /**
     * 
     * @param parameters
     * @param key
     * @return
     */
    public static String signParams(Map<String, String> parameters, String key)
            throws PosRuntimeException
    {
        try
        {
            // Keys are sorted so the signature does not depend on map order, and pairs rejected by
            // StringUtil.isValidPair are skipped. Example: key "K" with the map {b=2, a=1} hashes
            // the text "Ka1b2K".
            Set<String> set = parameters.keySet();
            String[] arrays = set.toArray(new String[] {});
            Arrays.sort(arrays);
            StringBuilder query = new StringBuilder();
            query.append(key);
            for (String k : arrays)
            {
                String v = parameters.get(k);
                if (StringUtil.isValidPair(new String[] {k, v}))
                {
                    query.append(k).append(v);
                }
            }
            query.append(key);
            byte[] dis = md5(query.toString());
            return toHexString(dis);
        }
        catch (Exception ex)
        {
            // Any failure, including a null map, reaches the caller as the unchecked
            // PosRuntimeException.
            throw new PosRuntimeException(ex, 0);
        }
    }
    
}
