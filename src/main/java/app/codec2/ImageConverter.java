package app.codec2;

import com.ex.trans.api.jni.JFun;

public class ImageConverter {
	/**
	 * 图片下位机 压缩算法 
	 * @param source_data 源图片的文件数据
	 * @param target_data 处理完的目标图片的文件数据
	 */
	public static int imageLower(byte[] source_data, byte[] target_data) {
		return JFun.ImageLower_jni(source_data, target_data);
	}
	
	/**
	 * 240x240图片 转换成80x80 bmp图片
	 * @param source_BGR24BMP 源bmp BGR图片的文件数据
	 * @param target_data 目标图片的文件数据
	 */
	public static int bmpTurn240To80(byte[] source_BGR24BMP, byte[] target_data) {
		return JFun.BmpTurn240To80_jni(source_BGR24BMP, target_data);
	}
}
