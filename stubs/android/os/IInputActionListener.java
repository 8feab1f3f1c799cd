// Stand-in for the hidden ROM interface android.os.IInputActionListener of the i9100 / i9000s framework (PIN entry
// events of android.device.SEManager.getPinBlockEx): type 2 a key pressed (result = digits so far), 1 input done
// (data "pinBlock"), 32 DUKPT input done (with "ksn"), 16 cancelled, 17 timed out.
package android.os;

public interface IInputActionListener {
    void onInputChanged(int type, int result, Bundle data) throws RemoteException;

    abstract class Stub implements IInputActionListener {
    }
}
