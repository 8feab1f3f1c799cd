// Stand-in for the elink mPOS SDK interface com.elink.sdk.YLBasePos (not available here): the calls a host
// app makes on a reader adapter, under the SDK's own (obfuscated) method names, as the adapter implements them.
package com.elink.sdk;

import android.content.Context;

import com.elink.sdk.callback.AddAidListener;
import com.elink.sdk.callback.AddPubKeyListener;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.CancelCMDListener;
import com.elink.sdk.callback.ClearAidsListener;
import com.elink.sdk.callback.ClearPubKeysListener;
import com.elink.sdk.callback.DeviceSearchListener;
import com.elink.sdk.callback.DownloadCallback;
import com.elink.sdk.callback.EnterFirmwareUpdateModeListener;
import com.elink.sdk.callback.GetBatchSerialSnListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.GetDeviceElectricityListener;
import com.elink.sdk.callback.GetDeviceInfoListener;
import com.elink.sdk.callback.InputPinListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.LoadWorkKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.QueryMKeyListener;
import com.elink.sdk.callback.SetBatchSerialSnListener;
import com.elink.sdk.callback.StopPBOCListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBatchSerialSn;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLInputPin;
import com.elink.sdk.entity.YLKeyData;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.enums.YLLogState;

public interface YLBasePos {
    String getSdkVersion();

    boolean isReady();

    /** Initialises the SDK on a context. */
    YLBasePos a(Context context);

    void stopSearchDevice();

    /** Searches for readers for timeout milliseconds. */
    void g(DeviceSearchListener listener, long timeout);

    /** Opens (connects) a reader found by a search. */
    void p(YLDeviceBaseInfo info, OpenDeviceListener listener);

    /** Closes the reader. */
    void c();

    void x(String file, DownloadCallback callback);

    /** Device information. */
    void l(GetDeviceInfoListener listener);

    /** The reader's date and time. */
    void j(GetDateTimeListener listener);

    /** Waits for a card and reads it. */
    void s(YLSwipCardInfo info, WaitingCardListener listener);

    void n(StopPBOCListener listener);

    void i(GetBatchSerialSnListener listener);

    /** Loads the main key (hex: key, check value). */
    void y(String keyData, LoadMainKeyListener listener);

    /** Loads the work keys. */
    void r(YLKeyData keyData, LoadWorkKeyListener listener);

    void t(YLLogState state);

    void k(GetDeviceElectricityListener listener);

    void m(QueryMKeyListener listener);

    void e(ClearAidsListener listener);

    void u(String aid, AddAidListener listener);

    void f(ClearPubKeysListener listener);

    void v(String key, AddPubKeyListener listener);

    /** MAC of a text. */
    void w(String data, CalcMacListener listener);

    /** Cancels what the reader is doing. */
    void d(CancelCMDListener listener);

    void h(EnterFirmwareUpdateModeListener listener);

    void o(YLBatchSerialSn info, SetBatchSerialSnListener listener);

    /** PIN entry on the reader's keypad. */
    void q(YLInputPin info, InputPinListener listener);
}
