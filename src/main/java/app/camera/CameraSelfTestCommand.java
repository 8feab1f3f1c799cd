/*
 * Keeps its own background thread, handler and holder array for a camera check.
 * allCamerasAvailable stops the thread, closes the cameras, starts a fresh thread and opens each
 * holder in turn, waiting five seconds at most per camera. handleTransaction runs the base class's
 * handling and always returns null instead of its result.
 */
package app.camera;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;

import app.command.EndTransactionCommand;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import processing.EndTrxCommandBase;

public class CameraSelfTestCommand extends EndTrxCommandBase {

    public CameraManager cameraManager = null;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler = null;
    public CameraDeviceHolder cameraHolders[];

    public CameraSelfTestCommand(EndTransactionCommand cmd) {
        super(cmd);
    }

    private boolean allCamerasAvailable() {
        boolean allHealthy[] = {true};

        // Unlike verifyAllCameras in the read-card command, there is no null check here, so
        // cameraHolders must be set before this runs.
        closeCameras();
        startBackgroundThread();
        for (CameraDeviceHolder h : cameraHolders) {
            // Each holder is pointed at the thread started just above, so open callbacks arrive
            // there.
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
        // startBackgroundThread creates a thread only when both fields are null, so they are
        // cleared together after join.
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

    public final void closeCameras() {
        stopBackgroundThread();
        try {
            for (CameraDeviceHolder h : cameraHolders) {
                h.close();
            }
        } catch (Exception e) {
            // failures while closing are ignored
        }
    }

    @Override
    public TerminalMessage handleTransaction(StateRouter statRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        super.handleTransaction(statRouter, commandExecutorTransactionContext);
        return null;
    }
}
