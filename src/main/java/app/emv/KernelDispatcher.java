/*
 * Runs kernel requests on a dedicated background thread. Callers put StartKernelParam objects on
 * mQueue, and run takes each one and passes its built bytes to the KernelBridge through
 * sendRequest, setting the static busy flag for that call. loadParams is separate and runs on the
 * caller's thread, pushing the request and the stored parameter sets from EmvParamStore into the
 * native BwKernel. shutdown sets stopped before interrupting, which lets run's wait on the queue
 * end instead of resuming.
 */
package app.emv;

import android.util.Log;

import app.emv2.AidList;
import app.emv2.ProfileList;
import app.emv2.StartKernelParam;
import app.emv2.TlvPairList;

import com.bw.jni.BwKernel;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class KernelDispatcher extends Thread {

    /// DEFS
    public static final String TAG = "KernelDispatcher";
    /**
     * Static, so it is shared by every dispatcher; it is true only while sendRequest runs inside
     * run.
     */
    public static volatile boolean busy;
    public volatile boolean stopped;

    /// FIELDS
    public final BlockingQueue<StartKernelParam> mQueue;
    public KernelBridge kernel;
    public KernelListener listener;

    /// CONSTRUCTORS
    public KernelDispatcher(KernelBridge kernel) {
        this(new ArrayBlockingQueue<StartKernelParam>(1), kernel, null);
    }

    /// PUBLIC METHODS
    public String transmit(int command, byte[] data, int cmd) {
        return this.kernel.exchange(command, data, cmd);
    }

    /**
     * The built request bytes and buff go to loadKeys, and 0 is returned in every case, so
     * failures show up only as exceptions.
     */
    public final int sendRequest(StartKernelParam param, byte[] buff) {

        this.kernel.loadKeys(param.build(), buff);
        return 0;
    }


    /// Pushes the request and all stored EMV parameter sets to the native kernel.
    public void loadParams(StartKernelParam param) {

        KernelPaths paths = EmvParamStore.getInstance();

        byte[] request = param.build();
        // Each block builds a byte array and passes its length with it. The entry request goes
        // first, then terminal info, kernel configuration and the per-scheme parameter sets.
        BwKernel.initEntry(request.length, request);
        byte[] protocol = paths.getProtocol().build();
        BwKernel.initTerminalInfo(protocol.length, protocol);
        byte[] config = paths.getKeyInfo().encode();
        BwKernel.initKernelConfig(config.length, config);
        byte[] qpbocConfig = paths.getExtra().build();
        BwKernel.initQpbocParameter(qpbocConfig.length, qpbocConfig);
        byte[] amount = paths.getAidConfig().build();
        BwKernel.initQvsdcParameter(amount.length, amount);
        byte[] distortKey = paths.getCapkInfo().build();
        BwKernel.initAmexParameter(distortKey.length, distortKey);
        byte[] pbocConfig = paths.getTransParam().build();
        BwKernel.initMastrtParameter(pbocConfig.length, pbocConfig);
        byte[] keyandcertificates = paths.getCardParam().build();
        BwKernel.initMirParameter(keyandcertificates.length, keyandcertificates);

        byte[] random = paths.getCaKey().build();
        BwKernel.initDiscoverParameter(random.length, random);
        byte[] callback = paths.getTermParam().build();
        BwKernel.initRuPayParameter(callback.length, callback);
        byte[] rsakeyinfo = paths.getPinParam().build();
        BwKernel.initPureParameter(rsakeyinfo.length, rsakeyinfo);

        // The AID list is sent even when it has no entries, unlike the three lists below.
        BwKernel.initAidList(paths.getAidParam().aids);

        // Optional lists are only sent when they are not empty
        AidList keyInfoList = paths.getTagList();
        if (keyInfoList.aids.size() != 0)
            BwKernel.loadCapks(
                keyInfoList.aids
            );

        TlvPairList dataList = paths.getDataList();
        if (dataList.items.size() != 0){
            byte[] bytes = dataList.build();
            BwKernel.initExceptionFiles(bytes.length, bytes);
        }

        ProfileList revoked = paths.getRevoked();
        if (revoked.profiles.size() != 0){
            byte[] bytes = revoked.build();
            BwKernel.initPublicRevocation(bytes.length, bytes);
        }

    }

    /// Safely Stop the dispatcher
    public void shutdown() {
        // stopped must be true before the interrupt; otherwise run's catch would see false and go
        // back to waiting on the queue.
        this.stopped = true;
        this.interrupt();
        // The kernel is reset only after the thread has been told to stop.
        this.kernel.reset();
    }

    /// Set the listener of the dispatcher
    public void setListener(KernelListener listener) {
        this.listener = listener;
    }

    /// Concurrent execution thread
    @Override
    public void run() {
        // 10 is Android's background thread priority, lower than the default.
        android.os.Process.setThreadPriority(10);

        while (true) {

            /// Blocks until a new request arrives
            StartKernelParam request = null;
            try {
                request = this.mQueue.take();
            } catch (InterruptedException e) {
                // An interrupt without stopped only retries take, so a stray interrupt does not
                // end the thread.
                if (this.stopped) return;
                continue;
            }

            /// Unsafe operations
            try {
                /// No request available
                if (request == null) {
                    Log.e(TAG, "request == null");
                    continue;
                }


                /// Send the request to the kernel
                byte[] result = new byte[1024];

                busy = true;
                // The finally block clears busy even when sendRequest throws.
                try {
                    this.sendRequest(request, result);
                } finally {
                    busy = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception");
            }
        }
    }


    /**
     * Main constructor; the one-argument form supplies a one-slot ArrayBlockingQueue and no
     * listener.
     */
    public KernelDispatcher(BlockingQueue<StartKernelParam> queue, KernelBridge kernel, KernelListener listener) {
        this.stopped = false;
        this.mQueue = queue;
        this.kernel = kernel;
        this.listener = listener;
    }
}
