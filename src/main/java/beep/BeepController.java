/*
 * Checks that a beep type lies in 0 to 2, then forwards it to the BeepService; a RemoteException
 * is printed and not rethrown.
 */
package beep;

import android.os.RemoteException;

import androidx.annotation.IntRange;

public class BeepController {
  public final BeepService service;
  
  public BeepController(BeepService service) {
    this.service = service;
  }
  
  public void beep(@IntRange(from = 0L, to = 2L) int type) {
    if (type < 0 || type > 2)
      throw new IllegalArgumentException("type range 0~2"); 
    try {
      service.beep(type);
    } catch (RemoteException e) {
      e.printStackTrace();
    } 
  }
}
