package app.codec2;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteUtils;

public class FileOps {
	/**
	 * 删除文件
	 * @param filename 文件名
	 */
	public static int deleteFile(String filename) {
		filename += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(filename);
		return JFun.DelFileEx_jni(unpackedString);
	}
	/**
	 * 获取文件大小
	 * @param filename 文件路径
	 */
	public static int getFileSize(String filename) {
		filename += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(filename);
		return JFun.GetFileSizeEx_jni(unpackedString);
	}
	
	/**
	 * 重命名
	 * @param oldFileName 原来的文件名
	 * @param newFileName 新文件名
	 */
	public static int renameFile(String oldFileName, String newFileName) {
		oldFileName += "\0";
		newFileName += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(oldFileName);
		byte[] unpackedString2 = ByteUtils.encodeDefault(newFileName);
		return JFun.ReNameFileEx_jni(unpackedString, unpackedString2);
	}
	
	/**
	 * 读文件
	 * @param filename 文件名
	 * @param _out 输出buffer
	 * @param _lenin 读取的文件长度
	 * @param _lenout 真实读取的文件长度
	 */
	public static int readFile(String filename, byte[] _out, int _lenin, byte[] _lenout) {
		filename += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(filename);
		return JFun.ReadFileEx_jni(unpackedString, _out, _lenin, _lenout);
	}
	
	/**
	 * 保存文件
	 * @param filename 文件名
	 * @param _in 保存的内容
	 * @param _len 内容长度
	 */
	public static int saveWholeFile(String filename, byte[] _in, int _len) {
		filename += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(filename);
		return JFun.SaveWholeFileEx_jni(unpackedString, _in, _len);
	}
	
	/**
	 * 写文件
	 * @param filename 文件名
	 * @param _in 写入的内容
	 * @param _pos 写入文件的偏移量
	 * @param _len 写入内容的长度
	 */
	public static int writeFile(String filename, byte[] _in, int _pos, int _len) {
		filename += "\0";
		byte[] unpackedString = ByteUtils.encodeDefault(filename);
		return JFun.WriteFileEx_jni(unpackedString, _in, _pos, _len);
	}
}
