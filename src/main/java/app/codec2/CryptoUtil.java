/*
 * Runs single DES and two- or three-key triple DES in ECB mode without padding on caller buffers,
 * and passes GBK strings ending in a zero byte to native CSR, certificate and PKCS7 functions in
 * JFun. The cipher methods return nothing and write into desc only when every size and flag check
 * passes and the cipher succeeds; otherwise desc keeps its contents.
 */
package app.codec2;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteArrays;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * 3DES
	 * 
	 * @param src
	 *            源数据
	 * @param desc
	 *            目标数据
	 * @param key
	 *            16或者24位
	 * @param flag
	 *            0-解，1-加
	 */
	public static void calTriDes(byte[] src, byte[] desc, byte[] key, int flag) {
		try {
			// NoPadding needs whole 8-byte blocks, so the length must be a nonzero multiple of 8
			// and desc at least as long; e.g. 20 input bytes return at once.
			int len = src.length;
			if (len == 0 || len % 8 != 0 || desc.length < len) {
				return;
			}

			// A 16-byte key K1K2 becomes the 24-byte K1K2K1 by copying its first 8 bytes to the
			// end; any length other than 16 or 24 returns without writing.
			if (key.length == 16) {
				byte[] tmpkey = new byte[24];
				System.arraycopy(key, 0, tmpkey, 0, 16);
				System.arraycopy(key, 0, tmpkey, 16, 8);
				key = tmpkey;
			} else if (key.length != 24) {
				return;
			}

			// Only 0 (decrypt) and 1 (encrypt) are accepted; the same variable then holds the
			// Cipher mode constant.
			if (flag == 0) {
				flag = Cipher.DECRYPT_MODE;
			} else if (flag == 1) {
				flag = Cipher.ENCRYPT_MODE;
			} else {
				return;
			}

			Cipher cfo = Cipher.getInstance("DESede/ECB/NoPadding");
			SecretKeySpec key_spec = new SecretKeySpec(key, "DESede");
			cfo.init(flag, key_spec);
			byte[] out = cfo.doFinal(src);

			// ECB with NoPadding yields exactly as many bytes as it was given, so only the first
			// len bytes of desc change.
			System.arraycopy(out, 0, desc, 0, out.length);
		} catch (Exception e) {
		}
	}

	/**
	 * DES
	 * 
	 * @param src
	 *            8的倍数位
	 * @param desc
	 *            不短于src
	 * @param key
	 *            8位
	 * @param flag
	 *            0-解，1-加
	 */
	public static void calDes(byte[] src, byte[] desc, byte[] key, int flag) {
		try {
			int len = src.length;
			if (len == 0 || len % 8 != 0 || desc.length < len) {
				return;
			}

			// Single DES takes exactly an 8-byte key; the other checks match calTriDes.
			if (key.length != 8) {
				return;
			}

			if (flag == 0) {
				flag = Cipher.DECRYPT_MODE;
			} else if (flag == 1) {
				flag = Cipher.ENCRYPT_MODE;
			} else {
				return;
			}

			Cipher cfo = Cipher.getInstance("DES/ECB/NoPadding");
			SecretKeySpec key_spec = new SecretKeySpec(key, "DES");
			cfo.init(flag, key_spec);
			byte[] out = cfo.doFinal(src);

			System.arraycopy(out, 0, desc, 0, out.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param certinfo
	 *            证书信息
	 * @param sectype
	 *            秘钥算法类型
	 * @param keylength
	 *            秘钥长度
	 * @param certtype
	 *            证书类型
	 * @param ppucsr
	 *            生成的CSR文件
	 * @param certpath
	 *            证书路径
	 * @return 0:成功;1:失败
	 */
	public static int generateCsr(String certinfo, int sectype, long keylength, int certtype, byte[] ppucsr,
			byte[] certpath) {
		byte[] data = null;
		try {
			data = certinfo.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 1;
		}

		// One byte longer than the GBK text and zero-filled, so the native call sees a zero
		// terminator; e.g. 5 text bytes give a 6-byte buffer ending in 0. saveCert and signPkcs7
		// build the same layout.
		byte[] req_body = new byte[data.length + 1];
		ByteArrays.fillByte(req_body, 0, req_body.length);
		ByteArrays.setBytesFully(req_body, data);

		JFun.SslGenCSR_jni(req_body, sectype, keylength, certtype, ppucsr, certpath);
		return 0;
	}

	/**
	 * 解析PKCS7
	 * 
	 * @param in_buf
	 *            传入的PKCS7格式数据
	 */
	public static int parsePkcs7(byte[] in_buf, int flag) {
		return JFun.SslParsePKCS7_Api(in_buf, flag);
	}

	/**
	 * 保存证书
	 * 
	 * @param file
	 *            证书路径
	 */
	public static int saveCert(String file) {
		byte[] data = null;
		try {
			data = file.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 1;
		}
		
		byte[] file_buf = new byte[data.length+1];
		ByteArrays.fillByte(file_buf, 0, file_buf.length);
		ByteArrays.setBytesFully(file_buf, data);
		
		return JFun.SslSaveCertS_Api(file_buf);
	}

	/**
	 * 签名
	 */
	public static int signPkcs7(String authinfo, byte[] date, int authtimeout, byte[] randomdata, byte[] signeddata) {
		byte[] data = null;
		try {
			data = authinfo.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 1;
		}

		byte[] auth_info = new byte[data.length+1];
		ByteArrays.fillByte(auth_info, 0, auth_info.length);
		ByteArrays.setBytesFully(auth_info, data);
		
		return JFun.SslSignPKCS7_Api(auth_info, date, authtimeout, randomdata, signeddata);
	}
}
