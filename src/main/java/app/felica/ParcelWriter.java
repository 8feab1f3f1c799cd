/*
 * Writes a successful reply as exception header, int result, then byte array, the order
 * Proxy2.transceive reads.
 */
package app.felica;

import android.os.Parcel;

public final class ParcelWriter {
    public static void writeResult(Parcel reply, int result, byte[] data) {
        reply.writeNoException();
        reply.writeInt(result);
        reply.writeByteArray(data);
    }
}
