/*
 * Adds a camera health check to the read-card command: it owns the background thread whose handler
 * receives camera callbacks, and the holders CameraInitTask creates. verifyAllCameras stops the
 * old thread and closes any open cameras, starts a new thread, gives its handler to each holder,
 * then opens them one after another and reports whether all opened. Transactions go to the base
 * class unchanged.
 */
package app.camera;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import processing.ReadCardCommandBase;

public class CameraReadCardCommand extends ReadCardCommandBase {

    public CameraManager cameraManager = null;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler = null;
    public CameraDeviceHolder cameraHolders[];


    public CameraReadCardCommand(ReadCardCommand cmd) {
        super(cmd);
    }

    @Override
    public TerminalMessage handleTransaction(StateRouter statRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        return super.handleTransaction(statRouter, commandExecutorTransactionContext);

    }

    public final void closeCameras() {
        // The thread is stopped before the devices are closed; an exception from any holder, or a
        // null holder array, stops the loop and is swallowed.
        stopBackgroundThread();
        try {
            for (CameraDeviceHolder h : cameraHolders) {
                h.close();
            }
        } catch (Exception e) {
            // failures while closing are ignored
        }
    }

    public final boolean verifyAllCameras() {
        boolean allHealthy[] = {true};

        if (cameraHolders == null)
            return false;
        closeCameras();
        startBackgroundThread();
        // Failures do not stop the loop, so every camera is tried; with three cameras that never
        // open, the call takes about fifteen seconds.
        for (CameraDeviceHolder h : cameraHolders) {
            h.backgroundHandler = backgroundHandler;
            if (!h.openAndAwait())
                allHealthy[0] = false;
        }
        return allHealthy[0];
    }

    public final void startBackgroundThread() {
        if (backgroundHandler == null && backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    public final void stopBackgroundThread() {
        // Fields are cleared only after join returns; if interrupted they stay set, and
        // startBackgroundThread then keeps the old thread.
        if ((backgroundThread != null) && (backgroundHandler != null)) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
