package app.codec5;

import static org.junit.Assert.assertEquals;

import com.ex.trans.api.jni.JFun;

import org.junit.After;
import org.junit.Test;

/** The versions read from the pin pad, as the update list compares them. */
public class PinpadUpdaterTest {

    @After
    public void tearDown() {
        JFun.pinpadAppVersion = "JFUN-STANDIN-1.0";
    }

    @Test
    public void readAppVersionGetsTheSameNameAsCheckPinpadVersionGives() {
        JFun.pinpadAppVersion = "V1000A015092500";
        PinpadUpdater updater = new PinpadUpdater(null, null);
        byte[] checked = new byte[64];
        updater.checkPinpadVersion(checked);

        PinpadUpdater.PinpadInfo info = updater.readPinpadInfo();

        assertEquals(new String(checked, 0, 5), new String(info.appVer, 0, 5));
    }
}
