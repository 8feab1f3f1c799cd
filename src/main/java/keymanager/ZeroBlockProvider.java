/*
 * Returns a new 8-byte zero array on every call, so callers never share one.
 */
package keymanager;

public class ZeroBlockProvider
{
    public static synchronized byte[] getZeroBlock() {
        return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}
