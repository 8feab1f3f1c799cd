package app.face;

import android.os.Bundle;

/**
 * Face device lifecycle: init binds and prepares the service, recognize runs one detection,
 * release frees everything.
 */
public interface FaceDevice {

    /**
     * face recognize.
     *
     * @param callback callback object.
     * @return error code.
     */
    int recognize(FaceCallback callback);

    /**
     * release resource.
     */
    void release();

    /**
     * init.
     *
     * @param bundle   init parameters.
     * @param callback init callback object.
     */
    void init(Bundle bundle, FaceCallback callback);

    /**
     * get version.
     *
     * @return version.
     */
    String getVersion();

}
