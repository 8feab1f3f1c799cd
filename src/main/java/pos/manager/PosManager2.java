/*
 * Wraps a card-reading device behind a process-wide singleton and forwards each operation to
 * static DeviceApi calls. The key checks take hex strings, cut them into byte arrays with ByteUtil
 * and map integer indexes onto PosConstants enums before calling the device. Parameters go through
 * a DeviceParamHelper owned by the instance, which getDeviceInfo also reads. release and close
 * each tear the device down through their own fixed sequence of DeviceApi calls.
 */
package pos.manager;

import android.content.Context;

import app.card.ReadCardParam;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.MacResult;
import app.codec3.ByteUtil;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import config3.DeviceParam;
import mpos.DeviceParamHelper;

import java.util.HashMap;

public class PosManager2 {
    public static final String API_TAG = "kszfApi";

    public static PosManager2 instance;
    public Context context;

    public DeviceParamHelper paramStore = new DeviceParamHelper();

    public PosManager2(final Context context) {
        this.context = context;
    }



    /**
     * Creates the instance on the first call, using the application context. Later calls ignore
     * their argument and return the same object.
     */
    public static PosManager2 getInstance(final Context context) {
        if (instance == null) {
            instance = new PosManager2(context.getApplicationContext());
        }

        return instance;
    }

    public CardReadResult sendRequest(ReadCardParam param) {
        return DeviceApi.readCard(param);
    }

    public void release() {
        DeviceApi.closeDevice();
        DeviceApi.resetDevice();
        DeviceApi.disconnect();
    }

    // 连接蓝牙
    public void connectBluetooth(Context context){
        // The stored context becomes the application context, but DeviceApi.connect still receives
        // the context exactly as passed, along with 34.
        this.context = context.getApplicationContext();
        DeviceApi.connect(context, PosConstants.ConnectionType.BLUETOOTH, 34);
    }

  // 验证工作密钥后MAC
    public boolean verifyMac(int index,int mode,String type,String macUp,String checkValue){
        // macUp is sliced into two pieces starting at offsets 0 and 16, and checkValue from offset
        // 0. These become the two key parts and the check bytes sent to the device.
        byte[] top = ByteUtil.hexSubstringToBytes(macUp,0,16,0);
        byte[] bottom = ByteUtil.hexSubstringToBytes(macUp,16,16,0);
        byte[] check = ByteUtil.hexSubstringToBytes(checkValue,0,8,0);
        // Byte.parseByte accepts only decimal text from -128 to 127 and throws
        // NumberFormatException otherwise. An index outside KeyIndex makes the array lookup below
        // throw.
        byte ty = Byte.parseByte(type);
        // mode is the SwipeMode code (1 to 4), one above its place in the enum.
        return DeviceApi.verifyMacKey(PosConstants.KeyIndex.values()[index],PosConstants.SwipeMode.values()[mode - 1],ty,top,bottom,check).ok;
    }
    //验证KEK
    public boolean verifyKek(int index, String keyValue, String checkValue){
        // Unlike verifyMac, the key kind and count are fixed to KEK and SwipeCount.DOUBLE; only
        // the key slot and the values vary.
        byte[] top = ByteUtil.hexSubstringToBytes(keyValue,0,16,0);
        byte[] bottom = ByteUtil.hexSubstringToBytes(keyValue,16,16,0);
        byte[] check = ByteUtil.hexSubstringToBytes(checkValue,0,8,0);
        return DeviceApi.verifyKeyKek(PosConstants.KeyKind.KEK,PosConstants.KeyIndex.values()[index],PosConstants.SwipeCount.DOUBLE,top,bottom,check).ok;
    }

    // 初始化，连接设备。
    public boolean initDevice(String devName) {
        // Returns the device's readiness checked right after initialize.
        DeviceApi.initialize(devName);
        return DeviceApi.isReady();
    }

    // 设置系统参数
    public  boolean setParam(final String key,final String value){
        // DeviceParam.valueOf needs key to match a constant name exactly, otherwise it throws
        // IllegalArgumentException.
        return paramStore.setParameter(DeviceParam.valueOf(key),value);
    }

    //  加密MAC
    public byte[] processData(final byte[] data, final int length) {
        MacResult macResult = DeviceApi.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, data,length);
        // Any header other than NOERROR yields null, so callers must check for null.
        if(macResult.header.equals(PosConstants.ErrorCode.NOERROR)){
            return macResult.mac;
        }
        return null;
    }

    public boolean reset() {
        // Returns true whatever the device does.
        DeviceApi.resetDevice();
        return true;

    }

    // 获取设备信息： SN：设备序号 BType:设备类型 sdkVer:sdk版本号
    public HashMap<String, String> getDeviceInfo() {
        // sn, BType, sdkVer, posVer,dataVer,DeviceParamTrmnlNo,DeviceParamFlowNo
        HashMap<String, String> map = new HashMap<>();

        // The queried fields are stored under the keys below as they stand: name under sn, flag as
        // decimal text under btype, pan under posVer and expiry under dataVer.
        CardInfo2 info = DeviceApi.queryInfo();

        map.put("sn", info.name);       // SN：设备序号
        map.put("btype", Byte.toString(info.flag)); // BType:设备类型
        map.put("sdkVer", DeviceApi.sdkVersion);    // sdk版本号
        map.put("posVer", info.pan);
        map.put("dataVer", info.expiry);
        // The terminal and flow numbers come from paramStore rather than from the device query.
        map.put("DeviceParamTrmnlNo", paramStore.getParameter(DeviceParam.DeviceParamTrmnlNo));
        map.put("DeviceParamFlowNo", paramStore.getParameter(DeviceParam.DeviceParamFlowNo));

        return map;
    }

    public void close() {
        // Closes and then powers off, without the reset and disconnect that release performs.
        DeviceApi.closeDevice();
        DeviceApi.powerOff();
    }
}
