/*
 * Checked exception that wraps the cause of a failed timestamp store read.
 */
package app.cache;

public class CacheException extends Exception
{
    public static final long serialVersionUID = 1L;

    public CacheException(Throwable cause)
    {
        super(cause);
    }

    public CacheException(Throwable cause, int code)
    {
        super(cause);
    }
}
