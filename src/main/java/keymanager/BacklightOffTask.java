/*
 * Runnable whose run passes 0 to the native backlight routine, for a scheduler to repeat.
 */
package keymanager;

import com.ex.trans.api.jni.JFun;

public final class BacklightOffTask implements Runnable {
    public final void run() {
        JFun.ScrBackLightEx_jni(0);
    }
}
