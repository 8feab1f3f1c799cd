package com.torrovik.cardterminal.hal.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.tap2phone.Tap2PhoneTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The terminal's camera chosen by initCamera. With USB priority a plugged-in UVC camera is
 * opened, configured with its largest preview size within 640x480, and its frames reach the frame
 * processor; with INTERNAL priority the phone's Camera2 camera of the asked side is used.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalCameraTest {

    @Test
    public void usbCameraHandsItsFramesToTheProcessor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UVCCameraHelper.getInstance().attachCamera(Arrays.asList(
                new Size(320, 240), new Size(640, 360), new Size(480, 480), new Size(1280, 720)));
        AbstractTerminal.clearInstance();
        AbstractTerminal terminal = Tap2PhoneTerminal.getInstance();
        terminal.initCamera(context, new CameraSettings(CameraSettings.Type.BACK, CameraSettings.Priority.USB));

        BaseCamera camera = terminal.getCamera();
        assertTrue(camera instanceof UsbCamera);
        final List<String> seen = new ArrayList<>();
        camera.setBaseFrameProcessor(new BaseFrameProcessor() {
            @Override
            public void onConfigureCamera(int width, int height) {
                seen.add("size " + width + "x" + height);
            }

            @Override
            public void onProgressFrame(byte[] frame) {
                seen.add("frame " + frame.length);
            }

            @Override
            public void onSetPreviewSize() {
                seen.add("preview");
            }
        });
        camera.open();
        // The preview surface becomes available: the preview starts.
        ((UsbCamera) camera).onSurfaceCreated(null, null);
        UVCCameraHelper.getInstance().deliverFrame(new byte[640 * 360 * 2]);
        UVCCameraHelper.getInstance().deliverFrame(new byte[640 * 360 * 2]);

        // 480x480 is narrower than 640x360, so 640x360 stays the best size; it is configured once.
        assertEquals(Arrays.asList("size 640x360", "frame 460800", "frame 460800"), seen);

        camera.close();
        UVCCameraHelper.getInstance().deliverFrame(new byte[4]);
        assertEquals(3, seen.size());
        UVCCameraHelper.getInstance().detachCamera();
    }

    @Test
    public void internalPriorityOpensTheBackCameraThroughCamera2() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(manager).addCamera("0", characteristics);
        shadowOf(manager).addCamera("1", characteristics);

        AbstractTerminal.clearInstance();
        AbstractTerminal terminal = Tap2PhoneTerminal.getInstance();
        terminal.initCamera(context, new CameraSettings(CameraSettings.Type.BACK, CameraSettings.Priority.INTERNAL));
        BaseCamera camera = terminal.getCamera();
        assertTrue(camera instanceof Camera2);
        camera.open();
        camera.close();
    }
}
