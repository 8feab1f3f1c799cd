package app.pboc;

import com.pos.sdk.emvcore.PosEmvCoreManager;

import app.emv.KernelManager;
import app.emv2.StartKernelParam;
import app.payment.CapabilityConfig;
import app.pos.device.PosConfig;
import app.pos.device.TlvUtil;

/**
 * Starts and stops the card transactions of the PBOC binder: the contact PBOC flow for an ICC
 * card (259), the qPBOC flow for a contactless card (260), and the contactless transfer. Reads
 * single data objects from the card (GET DATA) for balance queries.
 */
public class PiccReader {

    public static PosEmvCoreManager emvCore = PosEmvCoreManager.getDefault();
    public static PosEmvCoreManager piccEmv = PosEmvCoreManager.getDefault();
    /** True while a contactless transfer runs. */
    public static volatile boolean transferActive = false;
    /** Raised by stopTransfer; a running transfer ends at its next check. */
    public static volatile boolean stopRequested = false;

    private static PiccReader instance;

    public static synchronized PiccReader getInstance() {
        if (instance == null) {
            instance = new PiccReader();
        }
        return instance;
    }

    public static PiccReader getDefault() {
        return getInstance();
    }

    public byte[] readIccData(int tag) {
        return emvCore.EmvGetDataIcc(tag);
    }

    public byte[] readTag(int tag) {
        return piccEmv.EmvGetDataPicc(tag);
    }

    /**
     * Starts the EMV process for the detected card: 259 runs the contact PBOC flow, 260 the qPBOC
     * flow.
     */
    public void beginEmvProcess(int cardType) {
        if (cardType == 259) {
            PbocFlow flow = PbocFlow.getInstance();
            PbocFlow.getHandlerOf(flow).sendEmptyMessage(flow.msgBegin);
        } else if (cardType == 260) {
            QpbocTransactor.getInstance().runQpbocFlow();
        }
    }

    /**
     * Starts the contactless transfer: with the contactless kernels (oversea cards) the kernel
     * parameters and the amounts go to the kernel and its dispatcher runs the transaction;
     * otherwise the qPBOC flow runs on the card in the field.
     */
    public void beginTransfer() {
        stopRequested = false;
        transferActive = true;
        if (CapabilityConfig.getInstance().isSupportOverseaCards()) {
            PosConfig config = PosConfig.getInstance();
            KernelManager kernel = KernelManager.getInstance();
            kernel.setRequest(new StartKernelParam(TlvUtil.toAmountBcd(config.deviceHelper.getAmount()),
                    TlvUtil.toAmountBcd(config.deviceHelper.getOtherAmount())));
            // A fresh dispatcher is started as it is: KernelManager.start first restarts it, and
            // that interrupt of a thread not yet started stops the new thread at once on Java 14+.
            synchronized (PiccReader.class) {
                if (kernel.dispatcher.getState() == Thread.State.NEW) {
                    kernel.dispatcher.start();
                }
            }
            kernel.enqueueTrans();
        } else {
            QpbocTransactor.getInstance().runQpbocFlow();
            transferActive = false;
        }
    }

    public void endTransfer() {
        transferActive = false;
    }
}
