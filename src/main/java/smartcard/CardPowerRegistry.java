/*
 * Keeps a process-wide singleton map from slot type to whether that slot is active and powered.
 * Every read and write synchronizes on the map itself. A slot with no entry reads as neither
 * active nor powered.
 */
package smartcard;

import app.reader.SlotType;

import java.util.HashMap;

public class CardPowerRegistry {
    /**
     * Entries exist only for activated slots; deactivating removes the entry instead of storing
     * false.
     */
    public final HashMap<SlotType, ReaderState> states = new HashMap<>();

    public static CardPowerRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void setState(SlotType slotType, boolean activate) {
        // Always records powered as false.
        putState(slotType, activate, false);
    }

    public void putState(SlotType slotType, boolean activate, boolean power) {
        synchronized (states) {
            if (activate) {
                // The power flag is stored only when activating; a deactivation discards it
                // together with the entry.
                states.put(slotType, new ReaderState(true, power));
            } else {
                states.remove(slotType);
            }
        }
    }

    public boolean isActive(SlotType slotType) {
        synchronized (states) {
            if (states.containsKey(slotType)) {
                return states.get(slotType).active;
            }
            return false;
        }
    }

    /**
     * Clears only the RF and ICC1 entries; any other slot types keep their state.
     */
    public void reset() {
        synchronized (states) {
            if (states.containsKey(SlotType.RF)) {
                states.remove(SlotType.RF);
            }
            if (states.containsKey(SlotType.ICC1)) {
                states.remove(SlotType.ICC1);
            }
        }
    }

    /**
     * The class initializer creates the instance on first getInstance, and class loading makes
     * that creation thread-safe.
     */
    public static class Holder {
        public static final CardPowerRegistry INSTANCE = new CardPowerRegistry();
    }

    public boolean isPowered(SlotType slotType) {
        synchronized (states) {
            if (states.containsKey(slotType)) {
                return states.get(slotType).powered;
            }
            return false;
        }
    }

    /**
     * Inner (non-static) class, so each instance is tied to the registry that created it.
     */
    public class ReaderState {
        public boolean active;
        public boolean powered;

        public ReaderState(boolean active, boolean powered) {
            this.active = active;
            this.powered = powered;
        }
    }
}
