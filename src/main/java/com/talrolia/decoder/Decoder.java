/*
 * Wraps a native barcode decoder from the DCL library: every public method forwards its arguments
 * unchanged to one private native method, and the class holds no Java-side state. Methods
 * returning int, byte or byte[] pass the native value through, while the void wrappers discard the
 * native int result.
 */
package com.talrolia.decoder;

import android.util.Log;

public class Decoder
{
	/**
	 * Log tag constant; the static loader below logs with the same literal instead of this field.
	 */
	public static final String logTag = "Decoder.java";
	
	private native int InitDecoder(int decoderType, int imageEngine);
	private native int StartScanning();
	private native int StopScanning();
	private native byte[] GetLastImage();
	private native int GetImageWidth();
	private native int GetImageHeight();
	private native int Connect();
	private native int Disconnect();
	private native int EnableSymbology(int barcodeType);
	private native int DisableSymbology(int barcodeType);
	private native int SetDecodeAttemptLimit(int limit);
	private native int SetDecodeSearchLimit(int limit);
	private native int GetEngineType();
	private native int WaitForDecode(int seconds);
	private native int GetBarcodeLength();
	private native byte GetBarcodeCodeID();
	private native byte GetBarcodeAimID();
	private native byte GetBarcodeAimModifier();
	private native byte[] GetBarcodeByteData();
	private native int DecodeImage(byte []data, DecodeResult decodeResult, int width, int height);
	
	/**
	 * Runs once when the class is initialized; a load failure is only printed and logged, so the
	 * class still loads and a later native call would throw UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
			System.loadLibrary("DCL");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			Log.d("Decoder.java", "decoder control layer so loaded error");
		}
	}

	public Decoder()
	{
	}

	/**
	 * The int argument is ignored; construction is identical to the no-argument form.
	 */
	public Decoder(int i)
	{
	}
	
	public int init(int decoderType, int imageEngine)
	{
		return InitDecoder(decoderType, imageEngine);
	}

	public int startScanning()
	{
		return StartScanning();
	}

	public int stopScanning()
	{
		return StopScanning();
	}

	public byte[] getLastImage()
	{
		return GetLastImage();
	}
	
	public int getImageWidth()
	{
		return GetImageWidth();
	}

	public int getImageHeight()
	{
		return GetImageHeight();
	}	
	
	public void connect()
	{
		Connect();
	}
	
	public void disconnect()
	{
		Disconnect();
	}

	public void enableSymbology(int symbologyType)
	{
		EnableSymbology(symbologyType);
	}

	public void disableSymbology(int symbologyType)
	{
		DisableSymbology(symbologyType);
	}

	// Same native call as disableSymbology
	public void disableSymbologyType(int symbologyType)
	{
		DisableSymbology(symbologyType);
	}

	public void setDecodeAttemptLimit(int limit)
	{
		SetDecodeAttemptLimit(limit);
	}
	
	public void setDecodeSearchLimit(int limit)
	{
		SetDecodeSearchLimit(limit);
	}
		
	public int getEngineType()
	{
		return GetEngineType();
	}

	/**
	 * The native int result is discarded, so callers get no status back from the wait.
	 */
	public void waitForDecode(int seconds)
	{
		WaitForDecode(seconds);
	}
	
	public int getBarcodeLength()
	{
		return GetBarcodeLength();
	}
	
	public byte getBarcodeCodeId()
	{
		return GetBarcodeCodeID();
	}
	
	public byte getBarcodeAimId()
	{
		return GetBarcodeAimID();
	}
	
	public byte getBarcodeAimModifier()
	{
		return GetBarcodeAimModifier();
	}
	
	public byte[] getBarcodeByteData()
	{
		return GetBarcodeByteData();
	}
	
	/**
	 * The caller's DecodeResult instance, the image bytes and their dimensions go straight to
	 * native code; its int result is discarded.
	 */
	public void decodeImage(byte[] data, DecodeResult decodeResult, int width, int height)
	{
		DecodeImage(data, decodeResult, width, height);
	}
}
