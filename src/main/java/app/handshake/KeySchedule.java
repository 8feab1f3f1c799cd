package app.handshake;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * State of one layer's tree at the given address: computes every leaf (a one-time public key
 * compressed by an L-tree) and hashes them pairwise up to the root, which is the secret.
 */
public final class KeySchedule {

    public final SharedSecret secret;

    public KeySchedule(HandshakeSession state, byte[] publicSeed, byte[] secretSeed, HexUtils address) {
        Transcript chains = state.transcript();
        Deque<SharedSecret> stack = new ArrayDeque<>();
        for (int leaf = 0; leaf < (1 << state.height); leaf++) {
            HexUtils ots = new HexUtils(address.layer, address.tree, HexUtils.OTS);
            ots.a = leaf;
            chains.update(chains.leafSecret(secretSeed, ots), publicSeed);
            SharedSecret node = lTree(chains, chains.publicKey(ots), address, leaf);
            HexUtils hashTree = new HexUtils(address.layer, address.tree, HexUtils.HASH_TREE);
            hashTree.c = leaf;
            while (!stack.isEmpty() && stack.peek().height == node.height) {
                hashTree.c = (hashTree.c - 1) / 2;
                node = new SharedSecret(node.height + 1, chains.randomizeHash(stack.pop().value, node.value, hashTree));
                hashTree.b = hashTree.b + 1;
            }
            stack.push(node);
        }
        this.secret = stack.pop();
    }

    private static SharedSecret lTree(Transcript chains, byte[][] publicKey, HexUtils address, int leaf) {
        HexUtils lTree = new HexUtils(address.layer, address.tree, HexUtils.L_TREE);
        lTree.a = leaf;
        byte[][] nodes = publicKey.clone();
        int len = nodes.length;
        while (len > 1) {
            for (int i = 0; i < len / 2; i++) {
                lTree.c = i;
                nodes[i] = chains.randomizeHash(nodes[2 * i], nodes[2 * i + 1], lTree);
            }
            if (len % 2 == 1) {
                nodes[len / 2] = nodes[len - 1];
            }
            len = (len + 1) / 2;
            lTree.b = lTree.b + 1;
        }
        return new SharedSecret(0, nodes[0]);
    }
}
