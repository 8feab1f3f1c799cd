package app.cache;

public class CacheException extends Exception
{
    public static final long serialVersionUID = 1L;

    public CacheException(Throwable paramThrowable)
    {
        super(paramThrowable);
    }

    public CacheException(Throwable paramThrowable, int paramInt)
    {
        super(paramThrowable);
    }
}
