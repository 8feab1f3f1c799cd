package app.codec2;

import com.ex.trans.api.jni.JFun;

import apdu.ApduRequest;
import apdu.ApduResponse2;

public class IccCard {

	/**
	 * 检测卡片
	 * 
	 * @param s_num
	 *            卡座
	 */
	public static int detect(int s_num) {
		return JFun.IccDetectEx_jni(s_num);
	}

	/**
	 * 卡复位
	 * 
	 * @param s_num
	 *            卡座
	 * @param s_vol
	 *            卡电压
	 * @param _input
	 *            预留
	 * @param _out
	 *            卡片复位信息
	 */
	public static int init(int s_num, int s_vol, byte[] _input, byte[] _out) {
		return JFun.IccInitEx_jni(s_num, s_vol, _input, _out);
	}

	/**
	 * 发送APDU指令 与IC卡交互
	 * 
	 * @param s_num
	 *            卡座
	 * @param apdu
	 *            指令实体
	 * @param rsp
	 *            返回实体
	 */
	public static void isoCommand(int s_num, ApduRequest apdu, ApduResponse2 rsp) {
		byte req[] = apdu.toBytes();
		byte _out[] = new byte[rsp.size()];

		JFun.IccIsoCommandEx_jni(s_num, req, _out);
		rsp.fill(_out);
	}

	/**
	 * 断电
	 * 
	 * @param s_num
	 *            卡座
	 */
	public static void powerOff(int s_num) {
		JFun.IccPowerOffEx_jni(s_num);
	}
}
