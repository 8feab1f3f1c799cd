package block;

/**
 * A record of fixed size that packs to and unpacks from bytes; implementations need a
 * no-argument constructor (ByteArrays.unpackBlocks creates them by reflection).
 */
public interface FixedBlock {
    int size();

    byte[] toBytes();

    void fromBytes(byte[] data);
}
