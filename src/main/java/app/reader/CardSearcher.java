package app.reader;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util3.Logger;

/**
 * singleton coordinator that orchestrates multi-slot card search operations
 * polls rf, icc, and magnetic slots from one background thread
 */
public class CardSearcher {

    public static final String TAG = "SearchCard";

    // singleton holder
    public static CardSearcher instance = null;

    // background thread that polls all slots
    public SearchThread searchThread;

    // registered listeners waiting for card detection
    public HashSet<CardListener> listeners;

    // active card slots being searched
    public List<CardSlot> slots;

    // sorts slots by priority rf, icc, mag
    public SlotComparator comparator;

    // callback used by all slot implementations
    public SlotCallback callback;

    // parameters passed to RfSlot (set by callers)
    public byte[] atr;
    public byte[] ppsData;
    // true = rf slot runs in cpu mode
    public boolean enabled;
    public CardType cardType;

    // serial RF reader instance for outer antenna mode
    public SerialCardReader serialReader;

    // true = magnetic slots skip track parsing
    public boolean powerOnFlag;

    /**
     * slot comparator that assigns priority based on slot type
     * used to order slots [rf, icc, mag]
     */
    public static class SlotComparator implements Comparator<CardSlot> {
        /**
         * compares two slots by their type priority
         * @param lhs left slot
         * @param rhs right slot
         * @return negative, zero or positive as lhs ranks before, with or after rhs (RfSlot 1, IccSlot 2, MagneticSlot 3, 4 otherwise)
         */
        @Override
        public int compare(CardSlot lhs, CardSlot rhs) {
            return rank(lhs) - rank(rhs);
        }

        private static int rank(CardSlot slot) {
            if (slot instanceof RfSlot) {
                return 1;
            }
            if (slot instanceof IccSlot) {
                return 2;
            }
            if (slot instanceof MagneticSlot) {
                return 3;
            }
            return 4;
        }
    }

    /**
     * background thread that continuously polls all registered slots
     */
    public class SearchThread extends Thread {

        // search timeout in seconds; 0 = no timeout
        public int timeoutSeconds;

        // timestamp when search started
        public final long startTime;

        // flag to signal thread shutdown
        public volatile boolean cancelled = false;

        // local copy of slots for safe iteration
        public List<CardSlot> slots;

        public SearchThread(int timeout) {
            this.timeoutSeconds = timeout;
            this.startTime = System.currentTimeMillis();
            // a private copy, rebuilt from the shared list only when its size differs
            this.slots = new ArrayList();
        }

        /**
         * cancels this search thread
         */
        public void cancel() {
            // checked after each slot.run() and at the top of the loop, so a slot already running
            // finishes first
            this.cancelled = true;
        }

        /**
         * handles timeout condition
         * notifies all listeners and closes search
         */
        public final void onTimeout() {
            Logger.info("寻卡超时");
            HashSet<CardListener> listenerSnapshot;
            synchronized (CardSearcher.class) {
                if (this.cancelled) {
                    return;
                }
                // copy listeners since reset clears them
                listenerSnapshot = new HashSet(CardSearcher.this.listeners);
                // reset cancels this thread and closes every slot before the listeners get -3 with no
                // session
                CardSearcher.this.reset();
            }
            Iterator<CardListener> it = listenerSnapshot.iterator();
            while (it.hasNext()) {
                it.next().onResult(-3, null);
            }
        }

        @Override
        public void run() {
            Logger.info("寻卡线程开启");
            // loop until cancelled or timeout
            while (!this.cancelled) {
                // re-sort slots if count changed
                if (this.slots.size() != CardSearcher.this.slots.size()) {
                    this.slots.clear();
                    this.slots.addAll(CardSearcher.this.slots);
                    Collections.sort(this.slots, CardSearcher.this.comparator);
                }

                // poll each slot; abort immediately if cancelled
                for (CardSlot slot : this.slots) {
                    // a found card reaches the callback on this thread, which cancels the search,
                    // so the check below returns at once
                    slot.run();
                    if (this.cancelled) {
                        this.slots.clear();
                        return;
                    }
                }

                // 10 ms pause between rounds
                SystemClock.sleep(10L);

                // handle timeout if set
                if (this.timeoutSeconds > 0 && System.currentTimeMillis() - this.startTime > ((long) (this.timeoutSeconds * 1000))) {
                    this.slots.clear();
                    onTimeout();
                    return;
                }
            }
        }
    }

    /**
     * initializes all collections and callbacks
     */
    public CardSearcher() {
        this.serialReader = null;
        this.callback = new SearchCallback();
        // copy-on-write so the search thread can copy and close slots while startSearch adds more
        this.slots = new CopyOnWriteArrayList();
        this.listeners = new HashSet();
        this.comparator = new SlotComparator();
    }

    /**
     * gets thread-safe singleton instance
     * @return singleton CardSearcher instance
     */
    public static CardSearcher getInstance() {
        // same class lock as startSearch, stopAllExcept and the result callback
        synchronized (CardSearcher.class) {
            if (instance == null) {
                instance = new CardSearcher();
            }
        }
        return instance;
    }

    /**
     * starts card search with specified slots and listener
     * creates slots according to types specified in set
     * registers listener for callbacks
     * initializes background search thread
     * @param slotTypes set of SlotType values indicating which slots to search
     * @param timeoutSeconds maximum search duration in seconds; 0 = unlimited
     * @param cardListener listener to notify when card is detected or search fails
     */
    public void startSearch(HashSet<SlotType> slotTypes, int timeoutSeconds, CardListener cardListener) {
        synchronized (CardSearcher.class) {
            // one thread per search; a second call joins the running search and keeps its first
            // timeout
            if (this.searchThread == null) {
                this.searchThread = new SearchThread(timeoutSeconds);
                this.searchThread.start();
            } else {
                Logger.warn("寻卡线程已开启");
            }

            for (SlotType type : slotTypes) {
                // register listener for this search operation
                this.listeners.add(cardListener);

                // create and add slot based on type
                this.slots.add(SlotFactory.createSlot(this.callback, type, cardListener, this.serialReader, this.enabled, this.atr, this.ppsData, this.cardType, this.powerOnFlag));
            }
        }
    }

    /**
     * sets serial reader for outer RF antenna mode
     * should be called before startSearch() when using external RF reader
     * @param reader SerialCardReader instance for serial communication, or null to use inner antenna
     */
    public void setSerialReader(SerialCardReader reader) {
        this.serialReader = reader;
    }

    /**
     * closes all slots except the specified one
     * iterates through all slots and closes those that don't match
     * used to shut down losing slots when one detects a card
     * @param slotToKeep slot to exclude from closing, or null to close all
     */
    public final void closeOthers(CardSlot slotToKeep) {
        Iterator<CardSlot> it = this.slots.iterator();

        while (it.hasNext()) {
            CardSlot slot = it.next();
            // identity comparison, as none of the slot classes override equals
            if (slotToKeep != null && slot.equals(slotToKeep)) {
                // keep this slot open
            } else {
                slot.close();
            }
        }
    }

    /**
     * sets card type filter for rf slot search
     * @param type CardType value (TYPE_A_CPU, TYPE_B_CPU, FELICA, etc)
     */
    public void setCardType(CardType type) {
        this.cardType = type;
    }

    /**
     * sets whether magnetic slots skip track parsing
     * @param powerOnFlag true to skip track parsing, false otherwise
     */
    public void setPowerOnFlag(boolean powerOnFlag) {
        this.powerOnFlag = powerOnFlag;
    }

    /**
     * sets ATR bytes passed to the rf slot in CPU mode
     * @param atrBytes ATR data bytes
     */
    public void setAtr(byte[] atrBytes) {
        this.atr = atrBytes;
    }

    /**
     * resets searcher to initial state
     * clears serial reader and stops all active slots
     */
    public void reset() {
        // the next search uses the inner antenna unless setSerialReader is called again
        this.serialReader = null;
        stopAllExcept(null);
    }

    /**
     * closes all slots except the specified one and clears all collections
     * should be called when search is complete or to abort search operation
     * stops the background thread
     * @param slot slot to keep running, or null to stop all slots
     */
    public final void stopAllExcept(CardSlot slot) {
        // the kept slot stays open but is dropped from the list, so nothing here closes it later
        synchronized (CardSearcher.class) {
            if (this.searchThread != null) {
                // only sets the flag; the thread stops at its next check and is not joined
                this.searchThread.cancel();
                this.searchThread = null;
            }
            closeOthers(slot);
            this.listeners.clear();
            this.slots.clear();
        }
    }

    /**
     * stops the background search and forgets its listeners and slots; open slots stay as they are
     */
    public void stopSearch() {
        synchronized (CardSearcher.class) {
            if (this.searchThread != null) {
                this.searchThread.cancel();
                this.searchThread = null;
            }
            this.listeners.clear();
            this.slots.clear();
        }
    }

    /**
     * sets whether the rf slot runs in CPU mode
     * @param enable true to use CPU mode, false otherwise
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * sets PPS bytes passed to the rf slot in CPU mode
     * @param ppsBytes PPS data bytes
     */
    public void setPpsData(byte[] ppsBytes) {
        this.ppsData = ppsBytes;
    }

    /**
     * generic callback that routes slot results to listeners
     * notified by each CardSlot when a card is detected or search ends
     */
    public class SearchCallback implements SlotCallback {
        /**
         * called by {@link CardSlot#run()} when the slot has a result
         * @param caller slot that initiated search
         * @param searchResults search result containing detected card data and listener
         */
        @Override
        public void onSlotResult(CardSlot caller, SearchResult searchResults) {
            Logger.info("收到寻卡结果");
            synchronized (CardSearcher.class) {
                Logger.info("关闭其它卡槽");
                // close all other slots and stop the search
                CardSearcher.this.stopAllExcept(caller);

                // deliver result to listener on current thread
                searchResults.getListener().onResult(searchResults.getResult(), searchResults.getCardInfo());
            }
        }
    }
}
