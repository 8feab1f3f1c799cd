package app.reader;

import com.xinguodu.ddiinterface.Ddi;

import util3.Logger;

/**
 * manages IC (Integrated Circuit) card slot for contact cards
 */
public class IccSlot implements CardSlot {

    // slot index of the slot type given
    public final int slotHandle;

    // callback for slot events
    public final SlotCallback callback;

    // card info to report
    public final ReaderSession cardInfo;

    // card status listener
    public CardListener listener;

    /**
     * constructs IC card slot
     * @param slotCallback callback for slot events
     * @param cardListener listener for card detection
     * @param slotType the ICC or PSAM slot to search
     */
    public IccSlot(SlotCallback slotCallback, CardListener cardListener, SlotType slotType) {
        this.listener = cardListener;
        this.slotHandle = CardTypes.getPsamSlotIndex(slotType);
        this.cardInfo = new ReaderSession();
        this.cardInfo.slot = slotType;

        Ddi.ddi_iccpsam_close(this.slotHandle);

        // reopen the slot after closing any open connection
        Ddi.ddi_iccpsam_open(this.slotHandle);
        this.callback = slotCallback;
        Logger.info("开启IC卡槽寻卡");
    }

    /**
     * closes ic slot and releases connection
     */
    @Override
    public void close() {
        Logger.info("IC卡糟关闭");
        Ddi.ddi_iccpsam_close(this.slotHandle);
    }

    /**
     * polls ic slot for card presence
     */
    @Override
    public void run() {
        // status above 1 counts as a card; the slot is left open, and the callback keeps it open
        // as the caller while closing the rest
        if (Ddi.ddi_iccpsam_get_status(this.slotHandle) > 1) {
            cardInfo.flag = true;
            callback.onSlotResult(this, new SearchResult(0, cardInfo, listener));
        }
    }
}
