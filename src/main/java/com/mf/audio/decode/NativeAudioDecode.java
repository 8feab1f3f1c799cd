/*
 * Static native entry points that turn short[] sample buffers into byte output, build bitmap data
 * and compress arrays. Results come back in caller-supplied arrays or as return values.
 */
package com.mf.audio.decode;

public class NativeAudioDecode {

	static
	{
		// Runs once at class initialization, so the library is loaded before any native method
		// here can run. A missing library surfaces as UnsatisfiedLinkError.
		System.loadLibrary( "AudioDecode");
	}

	public static native void lib_init();
	public static native void	decode_mode_init(int preambleSymbols,int gap);
	public static native int		decode_mode_proc( int mode,short[] in,int inlen,byte[] out,int[] outlen);
	public static native void 	decode_mode1_init(int preamblesymbols);
	public static native void 	decode_mode1_proc( short[] in,int inlen,byte[] out,int[] outlen);
	public static native void 	decode_mode2_init(int preamblesymbols);
	public static native void 	decode_mode2_proc( short[] pcm,int frameLen,byte[] out,int[] outlen);
	public static native void	lib_ver( byte[] ver);
	public static native int 	genqrcode( byte[] data,int datalen,int version,int modsize,int eclevel,byte[] bmpData);
	public static native byte[] 	compressData(byte[] sourceArray);

	public static String pubClassName = "nativa.class.pub";
}
