/*
 * Drives a printer through the Ddi native interface. runSelfTest initialises the system and
 * returns the device self-test code. runPrintTest initialises the system, opens the printer,
 * applies two ioctl settings, prints a GB2312-encoded string together with terminal parameters,
 * reads the status and then issues a closing ioctl.
 */
package app.printer;

import android.util.Log;

import com.xinguodu.ddiinterface.Ddi;

import java.io.UnsupportedEncodingException;

import apdu.TerminalParams;
import app.codec2.LogUtil;

public class PrinterTest {
    // 自检
    public int runSelfTest() {
        // Each entry point calls ddi_ddi_sys_init first, so neither depends on the other having
        // run.
        Ddi.ddi_ddi_sys_init();
        return Ddi.ddi_thmprn_test();
    }
    public String tag="TestPrint";
    public int runPrintTest(){
        int iRet;
        Ddi.ddi_ddi_sys_init();
        // The numbered step logs show how far a run got before it returned.
        Log.d(tag, "TestPrint step >>>>>>>>>>>>1");
        TerminalParams info=new TerminalParams();
        info.parity=0;
        info.baudRate=0;
        info.flowControl=6;
        info.timeoutMs=0;
        info.retryCount=0;
        info.bufferSize=0;
        info.stopBits=2;
        byte[] byteArray = null;
        String string = "\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u679c\u679c";
        try {
            byteArray = string.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d(tag, "TestPrint step >>>>>>>>>>>>2");
        iRet = Ddi.ddi_thmprn_open(); // 打开热敏打印机状态
        // Each failure logs iRet and returns it. A successful run also returns whatever
        // get_status gives.
        if (iRet != 0) {
            LogUtil.logWithCount("打开打印机状态为：", iRet,tag);
            return iRet;
        }
        Log.d(tag, "TestPrint step >>>>>>>>>>>>3");
        iRet = Ddi.ddi_thmprn_ioctl(1, 1, 0); // 设置打印灰度状态为
        if (iRet != 0) {
            LogUtil.logWithCount("设置打印灰度状态为：", iRet,tag);
            return iRet;
        }
        Log.d(tag, "TestPrint step >>>>>>>>>>>>4");
        iRet = Ddi.ddi_thmprn_ioctl(3, 0, 0); // 设置打印行间距为
        if (iRet != 0) {
            LogUtil.logWithCount("设置打印行间距为：", iRet,tag);
            return iRet;
        }
        Log.d(tag, "TestPrint step >>>>>>>>>>>>5");
        // Unlike the earlier steps, this result is logged whether or not it is zero.
        iRet = Ddi.G(info, byteArray);
        LogUtil.logWithCount("打印状态为：", iRet,tag);
        if (iRet != 0) {
            return iRet;
        }
        Log.d(tag, "TestPrint step >>>>>>>>>>>>6");
        // The status is read before the closing ioctl, and that ioctl's return value is discarded,
        // so the method returns the status code.
        iRet = Ddi.ddi_thmprn_get_status();
        // 结束打印
        Ddi.ddi_thmprn_ioctl(2,150,0);
        return iRet;
    }
}
