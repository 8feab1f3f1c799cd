/*
 * The first time it runs, it fills in a CameraReadCardCommand's camera manager and one
 * CameraDeviceHolder per listed camera id, then has the command open every camera to check them.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import app.startup.AppContextProvider;

public class CameraInitTask implements Runnable{

    public final CameraReadCardCommand command;

    public CameraInitTask(final CameraReadCardCommand command){
        this.command=command;
    }

    @Override
    public void run() {
        if (command.cameraManager == null) {
            Context context = AppContextProvider.getContext();
            command.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The array has one slot per camera id, filled in the order the ids are listed.
                String[] ids = command.cameraManager.getCameraIdList();
                command.cameraHolders = new CameraDeviceHolder[ids.length];
                for (int num = 0; num < ids.length; num++) {
                    String id = ids[num];
                    // Holders take the command's handler as it is now; verifyAllCameras later
                    // replaces it with its own thread's handler.
                    command.cameraHolders[num] = new CameraDeviceHolder(command.cameraManager, id, command.backgroundHandler);
                }
            } catch (CameraAccessException e) {
                // cameraManager is already assigned, so later runs skip the listing; with holders
                // left null, verifyAllCameras returns false.
                e.printStackTrace();
            }
        }
        command.verifyAllCameras();
    }


}
