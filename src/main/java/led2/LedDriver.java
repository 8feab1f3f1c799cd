/*
 * Drives the device lights through Ddi calls. The first use in the process runs the close call
 * once; after that, each request runs the open call, sets one light's state and logs the returned
 * value.
 */
package led2;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import util3.Logger;

public class LedDriver implements LedController {
    /**
     * Static, so the one-time close is shared by all instances; it is cleared only after the close
     * call returns, so a close that throws is retried on the next request.
     */
    public static boolean needsClose = true;    // 第一次需要关闭
    public Context context;
    public final String serviceName = "LEDService";

    public LedDriver(Context context) {
        this.context = context;
    }

    @Override
    public void setLedState(LedColor ledType, boolean isOn) {
        if (ledType == null) {
            return;
        }
        try {
            if (needsClose) {
                Ddi.ddi_led_close();//关闭
                needsClose = false;
            }
            Ddi.ddi_led_open();//打开
            int type;// 灯的类型
            // RED maps to 4, YELLOW to 2 and GREEN to 3, while BLUE takes the default 1.
            switch (ledType) {
                case RED:
                    type = 4;
                    break;
                case YELLOW:
                    type = 2;
                    break;
                case GREEN:
                    type = 3;
                    break;
                default:
                    type = 1;
                    break;
            }
            int status = isOn ? 1 : 0;// 灯的状态
            int result = Ddi.ddi_led_sta_set(type, status);
            Logger.log("灯灭返回值为：" + result);
        } catch (NoSuchMethodError | UnsatisfiedLinkError | Exception e) {
            e.printStackTrace();
        }
    }
}
