package android.device;

/**
 * The text a message hash covers: the data followed by the key (a string join that the build
 * moved into this package).
 */
public final class HashInput {

    public static String build(String data, String host) {
        return data + host;
    }
}
