/*
 * Reports a response as a generated numeric id paired with a ProfileInfo object.
 */
package bluetooth.callback;

import profile.ProfileInfo;

public interface RemoteResponseCallback extends GattCallback {

    public void onResponse(int generatedId, ProfileInfo contacts);

}
