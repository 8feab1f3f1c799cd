package app.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import face.FaceService;
import model.DetectResult;

/**
 * N5: face recognition through FaceDeviceImpl, bound to the face service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDeviceImplTest {

    private final List<Integer> codes = new ArrayList<>();
    private DetectResult found;

    private final FaceCallback callback = new FaceCallback() {
        @Override
        public void onInitResult(int resultCode) {
            codes.add(resultCode);
        }

        @Override
        public void onRecognizeResult(int resultCode, DetectResult detectResult) {
            codes.add(resultCode);
            found = detectResult;
        }
    };

    private FaceService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        FaceService service = new FaceService();
        Intent intent = new Intent("com.dorvovan.face.core.service.face.recognition.service");
        intent.setClassName("com.dorvovan.face", "com.dorvovan.face.core.service.FaceDetectService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.dorvovan.face", "com.dorvovan.face.core.service.FaceDetectService"), service);
        return service;
    }

    @Test
    public void initBindsTheServiceAndRecognizeReportsTheFace() {
        FaceService service = bindService();
        FaceDeviceImpl device = new FaceDeviceImpl(RuntimeEnvironment.getApplication());
        device.init(new Bundle(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), codes.get(0));

        service.face = new DetectResult("cashier-1", 0.93f);
        assertEquals(0, device.recognize(callback));
        assertEquals(Integer.valueOf(0), codes.get(1));
        assertEquals("cashier-1", found.faceId);
        device.release();
        assertNull(device.getVersion());
    }

    @Test
    public void noFaceNoServiceAndAnUnloadedModelGiveTheirCodes() {
        FaceDeviceImpl device = new FaceDeviceImpl(RuntimeEnvironment.getApplication());
        assertEquals(-1, device.recognize(callback));

        FaceService service = bindService();
        device.init(new Bundle(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, device.recognize(callback));
        assertEquals(Integer.valueOf(-3003), codes.get(codes.size() - 1));
        service.release();
        assertEquals(-3999, device.recognize(callback));
    }
}
