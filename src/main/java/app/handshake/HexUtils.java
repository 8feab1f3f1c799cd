package app.handshake;

/**
 * 32-byte hash address of the tree: layer, tree, type and, by type, (OTS index, chain, step),
 * (L-tree index, height, index) or (padding, height, index), then the key-and-mask selector.
 */
public final class HexUtils {

    public static final int OTS = 0;
    public static final int L_TREE = 1;
    public static final int HASH_TREE = 2;

    public final int layer;
    public final long tree;
    public final int type;
    public int a;
    public int b;
    public int c;
    public int keyAndMask;

    public HexUtils(int layer, long tree, int type) {
        this.layer = layer;
        this.tree = tree;
        this.type = type;
    }

    public HexUtils copy() {
        HexUtils copy = new HexUtils(layer, tree, type);
        copy.a = a;
        copy.b = b;
        copy.c = c;
        copy.keyAndMask = keyAndMask;
        return copy;
    }

    public byte[] toBytes() {
        byte[] out = new byte[32];
        System.arraycopy(Transcript.toBytes(layer, 4), 0, out, 0, 4);
        System.arraycopy(Transcript.toBytes(tree, 8), 0, out, 4, 8);
        System.arraycopy(Transcript.toBytes(type, 4), 0, out, 12, 4);
        System.arraycopy(Transcript.toBytes(a, 4), 0, out, 16, 4);
        System.arraycopy(Transcript.toBytes(b, 4), 0, out, 20, 4);
        System.arraycopy(Transcript.toBytes(c, 4), 0, out, 24, 4);
        System.arraycopy(Transcript.toBytes(keyAndMask, 4), 0, out, 28, 4);
        return out;
    }

    /**
     * Builds the OTS address of the first leaf of tree 0 on layer {@code index}.
     */
    public static final class Builder {
        public int index;

        public HexUtils build() {
            return new HexUtils(index, 0, OTS);
        }
    }
}
