/*
 * Unchecked exception for POS failures, which lets methods such as Md5Util.signParams throw it
 * without a throws clause.
 */
package app.pos.device;

/**
 * <pre>
 * <b>功能描述:</b>
 * POS运行时异常，继承于RuntimeException
 * 
 */
public class PosRuntimeException extends RuntimeException
{
    public PosRuntimeException()
    {
        super();
    }
    
    public PosRuntimeException(String msgException)
    {
        super(msgException);
    }
    
    public PosRuntimeException(String msgException, Throwable error)
    {
        super(msgException, error);
    }
    
    public PosRuntimeException(Throwable error)
    {
        super(error);
    }
    
    /**
     * Only the cause is passed to the superclass; the int code is not kept.
     */
    public PosRuntimeException(Throwable error, int code)
    {
        super(error);
    }
}
