package util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUID as 16 bytes: the most significant half first, each half big-endian.
 */
public final class UuidUtil {

    private UuidUtil() {
    }

    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
