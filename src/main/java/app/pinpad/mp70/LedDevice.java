/*
 * Switches four contactless LEDs through DeviceApi by mapping each LED type value to hardware
 * channel 1 to 4. The last on/off state of each type is cached in a SparseBooleanArray, so a
 * repeated request for the same state skips the hardware call. Any colour other than LED_OFF
 * counts as on, and the colour itself never reaches the device. Exceptions from the hardware call
 * are logged and not rethrown.
 */
package app.pinpad.mp70;

import android.util.Log;
import android.util.SparseBooleanArray;

import kotlin.collections.MapsKt;

import com.torrovik.cardterminal.hal.BaseLED;

import app.qrcode.DeviceApi;

import java.util.Map;

import app.log.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LedDevice implements BaseLED {

    @NotNull
    public static final String TAG = "Mp70LED";

    public static final int LED_CHANNEL_1 = 1;
    public static final int LED_CHANNEL_2 = 2;
    public static final int LED_CHANNEL_3 = 3;
    public static final int LED_CHANNEL_4 = 4;
    public static final byte LED_ON = 1;
    public static final byte LED_OFF = 0;

    @NotNull
    public final SparseBooleanArray ledStates = new SparseBooleanArray();

    @NotNull
    public final Map<Integer, Integer> channelByType;

    {
        // Only these four types have a channel. controlLED ignores any other type value.
        this.channelByType = MapsKt.mapOf(
                new Pair<>(LED_TYPE.LED_CTLS_1.getValue(), LED_CHANNEL_1),
                new Pair<>(LED_TYPE.LED_CTLS_2.getValue(), LED_CHANNEL_2),
                new Pair<>(LED_TYPE.LED_CTLS_3.getValue(), LED_CHANNEL_3),
                new Pair<>(LED_TYPE.LED_CTLS_4.getValue(), LED_CHANNEL_4)
        );
    }

    @Override
    public boolean hasLED() {
        return true;
    }

    @Override
    public void controlLED(@Nullable LED_TYPE type, @Nullable LED_COLOR color) {
        // Converts both enums to their int values and delegates, so both overloads share one cache
        // and one path.
        int typeValue = type.getValue();
        controlLED(typeValue, color.getValue());
    }

    @Override
    public void controlLED(int type, int color) {
        boolean isOn = color != LED_COLOR.LED_OFF.getValue();
        // The default is the opposite of the requested state, so a type with no cached entry never
        // looks unchanged. For example, a first "on" request reads false, previous is 0 against 1,
        // and the call goes ahead.
        int previous = ledStates.get(type, !isOn) ? 1 : 0;
        if (previous == (isOn ? 1 : 0)) return;

        Integer channel = channelByType.get(type);
        // Unmapped types return before anything is cached, so ledStates holds only the four mapped
        // types.
        if (channel == null) return;

        ledStates.put(type, isOn);

        try {
            if (isOn) {
                DeviceApi.setLed(channel, LED_ON);
            } else {
                DeviceApi.setLed(channel, LED_OFF);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    @NotNull
    public static final LedMarker DEFAULT_MARKER = new LedMarker(0);

    public static final class LedMarker {
        public LedMarker() {
        }

        public LedMarker(DefaultConstructorMarker marker) {
        }

        public LedMarker(int i) {
        }
    }
}
