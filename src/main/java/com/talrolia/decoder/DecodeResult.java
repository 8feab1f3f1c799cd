package com.talrolia.decoder;

/**
 * JNI reaches these fields by name and type signature, so renaming or retyping any breaks native
 * access.
 */
public class DecodeResult
{
	public int     engineType	= (int) 0;                    //-- imaging engine type
	public int     imageWidth  = (int) 0;
	public int     imageHeight = (int) 0;
	public String  text          = null;  
	public int     decodeStatus        = (int) 0;
	public int     barcodeLength       = (int) 0;
	public byte    codeId              = (byte) 0;
	public byte    aimId               = (byte) 0;
	public byte    aimModifier         = (byte) 0; 
	public byte[]  rawData             = null;

	public DecodeResult()
	{
	}

	/**
	 * The argument is ignored.
	 */
	public DecodeResult(int i)
	{
	}
}
