package app.handshake;

import java.util.TreeMap;

/**
 * Tree states of the private key by layer.
 */
public final class AidLengthUtil {

    private final TreeMap<Integer, KeySchedule> states = new TreeMap<>();

    public void put(int layer, KeySchedule state) {
        states.put(layer, state);
    }

    public KeySchedule get(int layer) {
        return states.get(layer);
    }
}
