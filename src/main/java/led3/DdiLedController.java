/*
 * Implements LedController by switching one channel's LED through native Ddi driver calls. The
 * driver is closed once, before the first use across all instances, and then opened again on every
 * call.
 */
package led3;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import util3.Logger;

public class DdiLedController implements LedController {
   // The LEDs are closed once before their first use
   public static boolean initialized = true;

   public DdiLedController(Context context) {
   }

   @Override
   public void setLed(LedChannel channel, boolean on) {
      if(channel == null) return;
      try {
         if(initialized) {
            Ddi.ddi_led_close();
            initialized = false;
         }
         Ddi.ddi_led_open();
         // Driver LED numbers start at 1
         int channelNum = channel.ordinal() + 1;
         Logger.log("");
         Logger.log("灯灭返回值为：" + Ddi.ddi_led_sta_set(channelNum, on ? 1 : 0));
      } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
         e.printStackTrace();
      }
   }
}
