/*
 * Wraps one EmvKernel remote interface so that callers make plain Java calls and never see a
 * RemoteException. When a call throws, its stack trace is printed and a fallback is returned:
 * false for boolean methods and null for arrays, lists and results. Several methods check their
 * arguments first and return that fallback without contacting the kernel. startTransaction,
 * startCheckCard, initParams, loadParams and updateParams instead throw NullPointerException for
 * required null arguments. startCheckCard relays the kernel's CheckCardListener events to an
 * EmvCallback, parsing the card's track data with TrackData2.
 */
package emv2;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pos.sdk.pinpad.PinPadPinCallback;
import com.pos.sdk.pinpad.PinRequest;

import java.util.List;
import java.util.Objects;

public class EmvKernelWrapper {
  /**
   * Checked for null only in the constructor; being public, it can be reassigned afterwards.
   */
  public EmvKernel kernel;

  public EmvKernelWrapper(EmvKernel kernel) {
    Objects.requireNonNull(kernel, "IEmvKernel must not be null");
    this.kernel = kernel;
  }

  public void stopEmv() {
    try {
      // Forwards to abort; a failed remote call is only printed, so callers cannot tell whether
      // the kernel stopped.
      this.kernel.abort();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public boolean setPinBypass(boolean enabled) {
    boolean result = false;
    try {
      // Returns what setAutoSelect answers; false covers both a refusal and a RemoteException.
      boolean value = this.kernel.setAutoSelect(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setForceOnline(boolean enabled) {
    boolean result = false;
    try {
      boolean value = this.kernel.setSlotEnabled(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public EmvResult processData(byte[] data) {
    EmvResult empty = null;
    EmvResult result;
    // A null array returns null without a kernel call, and a RemoteException also ends in null, so
    // null does not show which happened.
    if (data == null) {
      result = empty;
    } else {
      try {
        result = this.kernel.fetchResult(data);
        return result;
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      result = empty;
    }

    return result;
  }

  public void cancelEmv() {
    try {
      // Unlike stopEmv, which calls abort, this calls reset on the kernel.
      this.kernel.reset();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void initPinpad(PinRequest request, final PinPadPinCallback callback) {
    // If either argument is null, nothing is bound and no error is raised.
    if (callback != null && request != null) {
      // The request is marked with mode 2 before it is handed to the kernel
      request.getRequest().setMode((byte)2);

      try {
        this.kernel.bindPinpad(request.getRequest(), callback);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }

  public void startTransaction(EmvStartParams transType, EmvConfig transParam, EmvKernelListener listener) {
    // These checks throw NullPointerException before any remote call, so a missing argument never
    // reaches the kernel.
    Objects.requireNonNull(transType, "EmvTransType must not be null");
    Objects.requireNonNull(transParam, "EmvTransParam must not be null");
    Objects.requireNonNull(listener, "IEmvKernelListener must not be null");

    try {
      this.kernel.startTransaction(transType, transParam, listener);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

  }

   public void startCheckCard(boolean magEnabled, boolean iccEnabled, boolean rfEnabled, long timeout, final EmvCallback callback) {
      Objects.requireNonNull(callback);
      // Timeouts below 1000 are rejected: 999 throws IllegalArgumentException, while 1000 starts
      // the check.
      if(timeout < 1000L) {
         throw new IllegalArgumentException("please check timeout value");
      } else {
         try {
            // Kernel events are mapped onto the callback: timeout becomes onStop, error passes
            // through unchanged, cancel becomes onReset, and success becomes a TrackData2 handed
            // to setKernelListener.
            this.kernel.startKernel(magEnabled, iccEnabled, rfEnabled, timeout, new CheckCardListener.CheckCardListenerStub() {
               public void onTimeout() throws RemoteException {
                  callback.onStop();
               }

               public void onError(int code, String message) throws RemoteException {
                  callback.onError(code, message);
               }

               public void onSuccess(Bundle bundle) throws RemoteException {
                  // TrackData2 reads the magnetic track arrays from the Bundle and derives the
                  // card number and expiry from them.
                  TrackData2 trackData = new TrackData2(bundle);
                  callback.setKernelListener(trackData);
               }

               public void onCancel() throws RemoteException {
                  callback.onReset();
               }
            });
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

  public boolean checkTag(byte tag) {
    boolean result = false;

    try {
      boolean value = this.kernel.checkByteFlag(tag);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setTagValue(byte tag, byte[] data) {
    boolean result = false;

    try {
      boolean value = this.kernel.sendCommand(tag, data);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean checkCapability(int capability) {
    boolean result = false;

    try {
      boolean value = this.kernel.selectAid(capability);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setAmount(String amount) {
    boolean result = false;
    boolean loaded;
    // The amount must be given as exactly 12 characters
    if (!TextUtils.isEmpty(amount) && amount.length() == 12) {
      try {
        // For example, "000000001000" reaches loadConfig, while "1000" or null returns false at
        // once.
        loaded = this.kernel.loadConfig(amount);
      } catch (RemoteException e) {
        e.printStackTrace();
        return result;
      }

      result = loaded;
    }

    loaded = result;
    return loaded;
  }

  public boolean initParams(EmvParamsOption option, String value) {
    // initParams, loadParams and updateParams each require a non-null option but pass the second
    // argument on unchecked; they call verifyCard, applyResult and checkCard respectively.
    Objects.requireNonNull(option, "EmvParamsOption must not be null");

    boolean result = false;

    try {
      boolean success = this.kernel.verifyCard(option, value);
      result = success;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean loadParams(EmvParamsOption option, EmvResult emvResult) {
    Objects.requireNonNull(option, "EmvParamsOption must not be null");

    boolean result = false;

    try {
      boolean success = this.kernel.applyResult(option, emvResult);
      result = success;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setOnlineMode(boolean enabled) {
    boolean result = false;

    try {
      boolean value = this.kernel.setTerminalFlag(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setKeyInfo(boolean enabled, String key, String value) {
    boolean result = false;

    try {
      boolean success = this.kernel.updateTag(enabled, key, value);
      result = success;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setBypassFlag(boolean enabled, byte[] data) {
    boolean result = false;

    try {
      boolean value = this.kernel.writeData(enabled, data);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public byte[] getTlvData(String[] tags) {
    byte[] empty = null;
    byte[] result;
    // A null or empty tag array returns null without contacting the kernel.
    if (tags != null && tags.length != 0) {
      try {
        result = this.kernel.getTags(tags);
        return result;
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      result = empty;
    } else {
      result = empty;
    }

    return result;
  }

  public boolean isCardInserted() {
    boolean result = false;

    try {
      boolean value = this.kernel.isReady();
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setTlvItem(byte tag, byte[] data) {
    boolean result = false;
    boolean sent;
    // Null or empty data returns false without a kernel call; otherwise the answer of sendApdu is
    // returned.
    if (data != null && data.length != 0) {
      try {
        sent = this.kernel.sendApdu(tag, data);
      } catch (RemoteException e) {
        e.printStackTrace();
        return result;
      }

      result = sent;
    }

    sent = result;
    return sent;
  }

  public boolean setDelay(int delay) {
    boolean result = false;

    try {
      // The delay is passed on as given; no range is checked here.
      boolean value = this.kernel.setTimeout(delay);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean updateParams(EmvParamsOption option, String value) {
    Objects.requireNonNull(option, "EmvParamsOption must not be null");

    boolean result = false;

    try {
      boolean success = this.kernel.checkCard(option, value);
      result = success;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setAutoApply(boolean enabled) {
    boolean result = false;

    try {
      boolean value = this.kernel.setDebugMode(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setTlvData(boolean enabled, byte[] data) {
    boolean result = false;

    try {
      boolean value = this.kernel.verifyData(enabled, data);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean setIssuerScript(byte[] script) {
    boolean result = false;
    boolean checked;
    // Same guard as setTlvItem: a null or zero-length script returns false before checkResponse is
    // called.
    if (script != null && script.length != 0) {
      try {
        checked = this.kernel.checkResponse(script);
      } catch (RemoteException e) {
        e.printStackTrace();
        return result;
      }

      result = checked;
    }

    checked = result;
    return checked;
  }

  public List<String> getCapkList() {
    List<String> empty = null;
    List<String> result;
    try {
      // Null here means the remote call failed; otherwise the kernel's list is returned as
      // received.
      result = this.kernel.getTagList();
    } catch (RemoteException e) {
      e.printStackTrace();
      result = empty;
    }

    return result;
  }

  public boolean setSupportFlag(boolean enabled) {
    boolean result = false;

    try {
      boolean value = this.kernel.setCapability(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }

  public List<String> getAidList() {
    List<String> empty = null;

    List<String> result;
    try {
      result = this.kernel.getAidList();
    } catch (RemoteException e) {
      e.printStackTrace();
      result = empty;
    }

    return result;
  }

  public boolean setFallback(boolean enabled) {
    boolean result = false;

    try {
      // Returns setCvmEnabled's answer, and false when the call throws.
      boolean value = this.kernel.setCvmEnabled(enabled);
      result = value;
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return result;
  }
}
