/*
 * Lets an audio driver and a byte queue act as a SerialPort2 link. connect parses a parameter
 * string into settings held in static fields of AudioTrackDriver and AudioBuffer, and then starts
 * the driver. write sends bytes out through the driver, while read, available and clearBuffer
 * drain AudioBuffer.queue. All of that state is static, so every AudioComm instance shares one
 * link. close disconnects before it releases the driver.
 */
package comm2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import audio.AudioBuffer;
import audio.AudioTrackDriver;
import app.qrcode.ParamParser;

import java.util.Map;

public class AudioComm implements SerialPort2 {
    public String tag = "CommAudio";

    @Override
    public int write(byte[] bytes, int offset, int length) {
        // Each write clears AudioBuffer.muted before any data goes out.
        AudioBuffer.muted = false;
        // Copies just the requested slice, so the driver gets an array of exactly length bytes.
        // When offset plus length runs past the end of bytes, this throws
        // ArrayIndexOutOfBoundsException. The method returns length whatever the driver does with
        // the data.
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = bytes[i+offset];
        AudioTrackDriver.write(data);
        return length;
    }

    /**
     * Writes the defaults 1 and 0 into the caller's first two slots, and one particular
     * Build.MODEL value sets slot 1 to 1. Slot 2 is never touched. connect can still override
     * slots 0 and 1 through the dflag0 and dflag1 keys.
     */
    public final void readDeviceFlags(int[] deviceFlags) {
        String deviceStr = Build.MODEL;

        deviceFlags[0] = 1;
        deviceFlags[1] = 0;
        if ("HUAWEI G750-T01".equals(deviceStr)) {
            deviceFlags[0] = 1;
            deviceFlags[1] = 1;
        }
    }

    @Override
    public void close() {
        disconnect();
        AudioTrackDriver.release();
    }

    @Override
    public boolean isOpen() {
        // Reports the driver's static connected flag, which disconnect clears.
        return AudioTrackDriver.connected;
    }

    @Override
    public void clearBuffer() {
        // Drains in 1024-byte reads until available reports zero, so bytes that arrive during the
        // loop keep it running.
        while (true) {
            int n = available();
            if (n <= 0) break;
            byte[] data = new byte[1024];
            read(data, 0, data.length);
        }
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        int pos = 0;
        // A null poll also ends the loop, in case another reader emptied the queue after the
        // isEmpty check. The result is the number of bytes copied, and 0 when the queue is empty.
        while ((pos < length) && !AudioBuffer.queue.isEmpty()) {
            Byte b = AudioBuffer.queue.poll();
            if (b == null) break;
            bytes[pos+offset] = b;
            pos = pos + 1;
        }
        return pos;
    }

    @Override
    public void init(Context context) {
        AudioTrackDriver.init(context);
    }

    @Override
    public void disconnect() {
        AudioBuffer.reset();
        AudioTrackDriver.connected = false;
    }

    @Override
    public boolean connect(String param) {
        // A driver that is already connected returns true without applying any of the new
        // parameters.
        if (AudioTrackDriver.connected) {
            Log.w(tag, "connect    MfAudioTrack.isconnect()");
            return true;
        }

        Map<String, String> map = ParamParser.parseMap(param);
        boolean audiosave = false;
        String sDFlags = "";
        if (map.containsKey("audiosave")) {
            // audiosave is set only by the exact value "1"; a key with a null value would throw
            // here.
            if (map.get("audiosave").equals("1")) audiosave = true;
            if (audiosave) {
                // The joined flag string is built but not used further.
                int[] nDFlags = ParamParser.parseInts(param);
                for (int i = 0; i < nDFlags.length; i++) {
                    if (i != 0) sDFlags = sDFlags + "-";
                    sDFlags = new StringBuilder(sDFlags).append(nDFlags[i]).toString();
                }
            }
        }

        int nBpsBase = 0;
        if (map.containsKey("setBpsBase")) {
            // Only 0 and 1 are kept, so setBpsBase=2 becomes 0. A non-numeric value throws
            // NumberFormatException, as it does for every Integer.parseInt in this method.
            nBpsBase = Integer.parseInt(map.get("setBpsBase"));
            if (nBpsBase < 0 || nBpsBase > 1)
                nBpsBase = 0;
        }
        if (map.containsKey("sendleading")) {
            AudioTrackDriver.sendLeading = Integer.parseInt(map.get("sendleading"));
        }
        if (map.containsKey("sendleading2")) {
            AudioTrackDriver.sendLeading2 = Integer.parseInt(map.get("sendleading2"));
        }
        if (map.containsKey("nMaxVolume")) {
            AudioTrackDriver.maxVolume = Integer.parseInt(map.get("nMaxVolume"));
        }
        // sendleading, sendleading2 and nMaxVolume keep their earlier values when absent.
        // nsendpacksize, audioSource and sendmode are reset to 0, 1 and 0 on each connect.
        if (map.containsKey("nsendpacksize")) {
            AudioTrackDriver.sendPacketSize = Integer.parseInt(map.get("nsendpacksize"));
        } else {
            AudioTrackDriver.sendPacketSize = 0;
        }
        // Three slots: readDeviceFlags fills slots 0 and 1, the dflag keys can override them, and
        // slot 2 stays 0.
        int[] deviceFlags = new int[3];
        readDeviceFlags(deviceFlags);
        if (map.containsKey("dflag0")) {
            deviceFlags[0] = Integer.parseInt(map.get("dflag0"));
        }
        if (map.containsKey("dflag1")) {
            deviceFlags[1] = Integer.parseInt(map.get("dflag1"));
        }
        if (map.containsKey("audioSource")) {
            AudioBuffer.audioSource = Integer.parseInt(map.get("audioSource"));
        } else {
            AudioBuffer.audioSource = 1;
        }
        if (map.containsKey("sendmode")) {
            AudioTrackDriver.sendMode = Integer.parseInt(map.get("sendmode"));
        } else {
            AudioTrackDriver.sendMode = 0;
        }

        // Device flags and the bps base reach AudioBuffer before configure and start run.
        AudioBuffer.setDeviceFlags(deviceFlags);
        AudioBuffer.setBpsBase(nBpsBase);

        AudioBuffer.configure(audiosave, false);
        AudioTrackDriver.start();
        try {
            // The 100 ms pause comes before the connected flag is read. An interrupt is only
            // printed, and the flag is returned anyway.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AudioTrackDriver.connected;
    }

    /**
     * Exposes the same key/value parsing that connect uses.
     */
    public static Map<String, String> parseParams(String param) {
        Map<String, String> map = ParamParser.parseMap(param);
        return map;
    }

    @Override
    public int available() {
        return AudioBuffer.queue.size();
    }
}
