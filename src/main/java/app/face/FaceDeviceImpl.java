/*
 * Binds to a separate face detection service over Binder, starts its model and passes
 * initialization and recognition results to FaceCallback objects. init stores the parameters and
 * callback, then either binds, with the model start deferred to onServiceConnected, or starts the
 * model at once when already connected; in both paths the outcome arrives later through
 * initCallback. recognize registers a new listener per call on the connected service, and release
 * tears down the remote state and the binding. faceService, bound and callback are shared by the
 * public methods and the connection, death and listener callbacks, and result codes from the
 * service pass through toSdkErrorCode before reaching callers.
 */
package app.face;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import face.FaceController;
import face.OnDetectListener;
import face.OnInitListener;
import model.DetectResult;
import util3.Logger;

/**
 * face device implementation.
 *
 */
public class FaceDeviceImpl implements FaceDevice {

    /**
     * Result codes as the face service reports them; toSdkErrorCode translates each into the value
     * passed on to callers, e.g. CODE_TIMEOUT (-6) becomes -3002.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_CANCELLED = -2;
    public static final int CODE_NOT_READY = -3;
    public static final int CODE_NO_PERMISSION = -4;
    public static final int CODE_BUSY = -5;
    public static final int CODE_TIMEOUT = -6;
    public static final int CODE_NO_FACE = -7;
    public static final int CODE_DEVICE_ERROR = -8;

    public Context context;
    /**
     * Remote interface, non-null only while connected; set in onServiceConnected and cleared by
     * the death recipient, onServiceDisconnected and release, so methods test it before each
     * remote call.
     */
    public FaceController faceService;
    /**
     * True from a successful bindService until release or disconnection; release unbinds only when
     * it is set.
     */
    public boolean bound;

    /**
     * Callback and parameters saved by init and read later by onServiceConnected and initCallback,
     * because binding completes asynchronously.
     */
    public FaceCallback callback;
    public Bundle params;

    // service connection.
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // On service process death only the interface reference is dropped, so recognize and
            // getVersion fail fast while bound keeps its value.
            IBinder.DeathRecipient DR = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    {
                        Logger.debug("set mCameraDecode = null");
                        faceService = null;
                    }
                }
            };

            // A failed linkToDeath is only logged; the connection continues without death
            // notification.
            try {
                service.linkToDeath(DR, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Converts the raw binder into the typed interface; it must be assigned before the
            // startDetect call below, which uses the field.
            faceService = FaceController.Stub.asInterface(service);

            Logger.info("------------ 人脸服务绑定成功 ------------");

            bound = true;
            /******************************    模型初始化   **************************************/
            try {
                Logger.info("开始初始化模型");
                // The return value is only logged; the real init result reaches the caller through
                // initCallback.onInit.
                int initRes = faceService.startDetect(params, initCallback);
                Logger.debug("初始化模型：{}", initRes);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Null-checked because release and onServiceDisconnected clear callback.
                if (callback != null) {
                    callback.onInitResult(CODE_FAILED);
                }
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {

            Logger.info("------------ 人脸服务已断开 ------------");
            // Unbinds and clears all connection state, so a later init starts a fresh bind and
            // model initialization.
            context.unbindService(connection);
            bound = false;
            faceService = null;
            callback = null;
        }
    };


    /**
     * 模型初始化结果回调接口callback
     */
    public OnInitListener.Stub initCallback = new OnInitListener.Stub() {
        @Override
        public void onInit(int resultCode) throws RemoteException {
            Logger.debug("人脸服务初始化结果回调：{}", resultCode);
            // Forwards to whichever callback the latest init stored; results arriving after
            // release are dropped because it is then null.
            if (callback != null) {
                callback.onInitResult(toSdkErrorCode(resultCode));
            }
        }
    };

    public FaceDeviceImpl(Context context) {
        Logger.debug("FaceDeviceImpl");
        // Keeps the application context so the binding is not tied to the lifetime of the Context
        // passed in, such as an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public int recognize(final FaceCallback callback) {
        try {
            // Reads the field once so the null check and the remote call use the same reference
            // even if the death recipient clears faceService meanwhile.
            FaceController service = faceService;
            if (service != null && callback != null) {
                // The listener captures this call's callback rather than storing it, so release
                // does not silence it; each detection result is mapped through toSdkErrorCode.
                final OnDetectListener.Stub onDetectListener = new OnDetectListener.Stub() {
                    @Override
                    public void onDetect(int resultCode, DetectResult detectResult) throws RemoteException {
                        Logger.debug("人脸识别返回结果码：{}", resultCode);
                        if (callback != null) {
                            callback.onRecognizeResult(toSdkErrorCode(resultCode), detectResult);
                        }
                    }
                };
                Logger.info("--------------- 开始调用人脸识别 ----------------");
                int faceStatus = service.registerDetectListener(onDetectListener);
                Logger.debug("开始启动人脸识别：{}", faceStatus);
                // The immediate return only reports whether registration was accepted; recognition
                // results arrive later through onDetect.
                return toSdkErrorCode(faceStatus);
            } else {
                // Not connected or no callback: returns -1, the same value toSdkErrorCode gives
                // for CODE_FAILED.
                return -1;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void init(Bundle params, FaceCallback callback) {

        // Invalid arguments return without any callback, so the caller receives no init result at
        // all.
        if (params == null || callback == null) {
            Logger.debug("参数错误");
            return;
        }

        this.params = params;
        this.callback = callback;

        Logger.trace("绑定并初始化人脸服务");
        // Binding is asynchronous: startDetect runs later in onServiceConnected with the params
        // and callback saved above.
        if (faceService == null) { // if service has not binded.
            if (context == null) {
                callback.onInitResult(CODE_FAILED);
                return;
            }
            final Intent intent = new Intent();
            intent.setClassName("com.dorvovan.face", "com.dorvovan.face.core.service.FaceDetectService");
            intent.setAction("com.dorvovan.face.core.service.face.recognition.service");
            // If bindService returns false, onServiceConnected will not run, so failure is
            // reported right away.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Logger.debug("绑定人脸服务：{}", bound);
            if (!bound) {
                callback.onInitResult(CODE_FAILED);
            }
        } else {
            /******************************    模型初始化   **************************************/
            try {
                Logger.info("开始初始化模型");
                // Already connected, so the model is started directly with the new parameters; the
                // result again comes through initCallback.
                int initRes = faceService.startDetect(params, initCallback);
                Logger.info("初始化模型：{}", initRes);
            } catch (RemoteException e) {
                e.printStackTrace();
                callback.onInitResult(CODE_FAILED);
            }
        }
    }

    /**
     * Translates a service code into the caller-facing code; any code without a case, including
     * CODE_FAILED and unknown values, yields -1. For example CODE_NO_FACE (-7) gives -3003 and
     * CODE_BUSY (-5) gives -3.
     */
    public final int toSdkErrorCode(int code) {
        int errorCode = -1;
        switch (code) {
            case CODE_SUCCESS:
                errorCode = 0;
                break;
            case CODE_CANCELLED:
                errorCode = -2;
                break;
            case CODE_NOT_READY:
                errorCode = -3999;
                break;
            case CODE_NO_PERMISSION:
                errorCode = -3001;
                break;
            case CODE_BUSY:
                errorCode = -3;
                break;
            case CODE_TIMEOUT:
                errorCode = -3002;
                break;
            case CODE_NO_FACE:
                errorCode = -3003;
                break;
            case CODE_DEVICE_ERROR:
                errorCode = -3004;
                break;
        }
        return errorCode;
    }


    @Override
    public String getVersion() {
        try {
            FaceController service = faceService;
            // Returns null when not connected or when the remote call fails.
            if (service != null) {
                return service.getVersion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void release() {
        try {
            // The remote release is attempted before the reference is cleared, and local state is
            // cleared even if it throws.
            if (faceService != null)
                faceService.release();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        faceService = null;
        callback = null;
        // Skips unbinding when no binding is active.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
