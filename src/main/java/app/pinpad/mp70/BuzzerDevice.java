/*
 * Implements the terminal buzzer interface with stateless calls to DeviceApi.beep. Success and
 * error differ only in the tone value passed.
 */
package app.pinpad.mp70;

import com.torrovik.cardterminal.hal.BaseBuzzer;

import app.qrcode.DeviceApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class BuzzerDevice implements BaseBuzzer {

    public static final int SUCCESS_TONE_HZ = 150;
    public static final int ERROR_TONE_HZ = 560;

    public BuzzerDevice() {}

    public BuzzerDevice(int i) {}

    @Override
    public void beepSuccess() {
        // Both signals pass 100 as the first argument, so only the second, tone argument tells
        // them apart.
        DeviceApi.beep(100, SUCCESS_TONE_HZ);
    }

    @Override
    public void beepError() {
        DeviceApi.beep(100, ERROR_TONE_HZ);
    }

    @NotNull
    public static final BuzzerMarker DEFAULT_MARKER = new BuzzerMarker(0);

    public static final class BuzzerMarker {
        public BuzzerMarker() {}

        public BuzzerMarker(DefaultConstructorMarker marker) {}

        public BuzzerMarker(int i) {}
    }
}
