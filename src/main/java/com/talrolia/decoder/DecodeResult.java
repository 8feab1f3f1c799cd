/*
 * Plain holder for one decode's outcome: engine type, image size, text, status, barcode length,
 * identifier bytes and raw data, all public fields defaulting to zero or null.
 */
package com.talrolia.decoder;

public class DecodeResult
{
	public int     engineType	= 0;                    //-- imaging engine type
	public int     imageWidth  = 0;
	public int     imageHeight = 0;
	public String  text          = null;  
	public int     decodeStatus        = 0;
	public int     barcodeLength       = 0;
	public byte    codeId              = 0;
	public byte    aimId               = 0;
	public byte    aimModifier         = 0; 
	public byte[]  rawData             = null;

	public DecodeResult()
	{
	}

	public DecodeResult(int i)
	{
	}
}
