package keydao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import keyentity.KeySlot;

/**
 * The key database: master-key slots by logical index, kept for the life of the process and
 * shared by every accessor.
 */
public class KeyDbAccess {
    private static final Map<Integer, KeySlot> SLOTS = new TreeMap<>();

    public KeySlot findByIndex(int index) {
        synchronized (SLOTS) { return SLOTS.get(index); }
    }

    public List<KeySlot> queryAll() {
        synchronized (SLOTS) { return new ArrayList<>(SLOTS.values()); }
    }

    /** Inserts or replaces the slot with the same index. */
    public void save(KeySlot slot) {
        synchronized (SLOTS) { SLOTS.put(slot.getIndex(), slot); }
    }

    /** Returns the number of slots deleted. */
    public int delete(int index) {
        synchronized (SLOTS) { return SLOTS.remove(index) != null ? 1 : 0; }
    }

    public void deleteAll() {
        synchronized (SLOTS) { SLOTS.clear(); }
    }

    public void close() {
    }
}
