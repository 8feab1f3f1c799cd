/*
 * Creates, caches and hands out the terminal's device-module objects, and gathers device
 * information. A static initializer starts the native Ddi system layer and sets its timeout. It
 * also creates the EMV native loader and executor singletons once, when the class loads and before
 * any instance exists. The constructor stores the application context in a static field,
 * initializes FileResult and starts a background package registration. Every module getter locks
 * the instance, builds its implementation through createInstance on first use, and keeps the
 * result in a static field or a static map keyed by slot type, channel or printer type. Later
 * calls on any DeviceEngine therefore get that same object, while getDeviceInfo combines system
 * properties, /proc/version and native reads into an EmvConfig.
 */
package app.device2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import app.executor2.ExecutorHolder;
import app.nativesdk.EmvNativeLoader;
import app.emv4.EmvApi;
import app.emv4.EmvService;
import app.emv4.EmvServiceImpl;
import app.emv4.EmvServiceImpl2;
import app.codec.CardHandler;
import app.codec.DesfireCard;
import app.codec.M1CardHandler;
import app.codec.MifareDevice;
import app.codec.DorvovanMifareDevice;
import app.codec.Protocol;
import app.face.FaceDevice;
import app.face.FaceDeviceImpl;
import app.printer2.PrinterApi;
import app.printer2.PrinterDriver;
import app.printer2.PrinterProxy;
import app.printer2.PrinterService;
import app.reader.CardReader;
import app.reader.DdiCardReader;
import app.reader.SlotType;
import app.rfcard2.RfCard;
import app.rfcard2.RfCardImpl;
import app.rfcard2.UlcDevice;
import app.rfcard2.UlcDeviceImpl;
import app.transaction.TransactionProcessor;
import barcode2.CameraController;
import barcode2.CameraScanner;
import barcode2.CameraScanner2;
import barcode2.Decoder2;
import card2.CardOps;
import contactless.ContactlessReader;
import contactless.DdiContactlessReader;
import crypto2.CryptoDevice2;
import crypto2.DdiCryptoDevice;
import device.control.DeviceController;
import device.control.DeviceControllerImpl;
import device.model.PrinterHandler;
import device.model.PrinterHandlerImpl;
import keyboard.KeypadDevice;
import keypad.NumberKeyboardImpl;
import led2.LedController;
import led2.LedDriver;
import led3.DdiLedController;
import mdb.MdbDevice;
import mdb.MdbDriver;
import pinpad.HsmCrypto;
import pinpad.PinpadDevice;
import smartcard.CardSlot;
import smartcard.DdiCardSlot;
import sound.Beeper;
import sound.SoundBeeper;
import usb.serial.UsbCdcPort;
import usb.serial.UsbSerialPort;
import app.util.HexUtil;
import util3.Logger;

/**
 * Implements DeviceApi by mapping each interface getter to one concrete implementation class,
 * always constructed with the shared application context and, for the keyed getters, the key as
 * well.
 */
public class DeviceEngine implements DeviceApi {

    static {
        // Runs once when the class is first loaded, so the native layer is set up before any
        // constructor or getter can create a module that talks to it.
        Ddi.ddi_ddi_sys_init();
        // The timeout is applied globally through the native layer rather than per module.
        Ddi.ddi_sys_set_timeout(30000);
        // Both getInstance calls are made only to create the singletons early; their return values
        // are discarded here.
        EmvNativeLoader.getInstance();
        ExecutorHolder.getInstance();
    }

    /**
     * Holds one PrinterHandler per printer type integer, filled only by getSlotHandler inside its
     * synchronized block.
     */
    public static Map<Integer, PrinterHandler> slotHandlers = new HashMap<>();
    /**
     * Holds one CardSlot per SlotType, filled by pollCard.
     */
    public static Map<SlotType, CardSlot> handlersByKey = new HashMap<>();
    /**
     * Holds one TransactionProcessor per SlotType, filled by getSecondaryHandler.
     */
    public static Map<SlotType, TransactionProcessor> secondaryHandlers = new HashMap<>();
    /**
     * Holds one EmvApi per channel string, filled by getEmvHandler and kept separate from
     * emvHandlers2.
     */
    public static Map<String, EmvApi> emvHandlers = new HashMap<>();

    /**
     * Static, so it is shared by every DeviceEngine; it stays null until a constructor receives a
     * non-null context, and several getters throw IllegalStateException while it is null.
     */
    public static Context appContext = null;

    /**
     * Setting appContext here is what lets the getters construct modules, so a DeviceEngine must
     * be created before any getter is used.
     */
    public DeviceEngine(Context context) {
        // A null context leaves any application context stored by an earlier constructor in place;
        // storing the application context rather than the argument keeps an Activity from being
        // held by the static field.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // FileResult receives the raw argument, not the application context, and is initialized
        // before the package name is read.
        FileResult.getInstance().init(context);
        // Reads from the static field, so it depends on a context having been stored now or by an
        // earlier instance.
        final String packageName = appContext.getPackageName();
        Logger.debug("Package name:{}", packageName);

        // Registration runs on its own thread so the constructor returns without waiting, and no
        // result of register is checked or reported back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Registrar registrar = new Registrar();
                Registrar.Params params = new Registrar.Params();
                params.packageName = packageName;
                params.label = "";
                // Task is an inner class, so it is created on the registrar instance and works
                // with that registrar and the params filled above.
                registrar.new Task().register(params);
            }
        }).start();

    }

    /**
     * Static accessor used by the asynchronous install and uninstall tasks, which run after the
     * constructor has set the field.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Cached security module; null until the first successful getSecurityModule call.
     */
    public static DeviceController securityModule;

    /**
     * Lazily creates a DeviceControllerImpl from the application context. If createInstance
     * returns null after a reflection error, the cast passes null through, the field stays null,
     * and the next call tries again.
     */
    @Override
    public DeviceController getSecurityModule() {
        synchronized (this) {
            if (securityModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    securityModule = DeviceController.class.cast(
                            createInstance(DeviceControllerImpl.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return securityModule;
    }

    /**
     * A null key returns null before the map is read. Otherwise each SlotType gets its own
     * app.transaction.CardReader, built with the context and that type and reused afterwards. The
     * qualified name keeps it apart from the imported app.reader.CardReader.
     */
    @Override
    public TransactionProcessor getSecondaryHandler(SlotType keyType) {
        synchronized (this) {
            if (keyType == null) {
                return null;
            }
            if (secondaryHandlers.get(keyType) == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    TransactionProcessor secHandler = TransactionProcessor.class.cast(
                            createInstance(app.transaction.CardReader.class,
                                    new Class[]{Context.class, SlotType.class}, new Object[]{appContext, keyType}));
                    // A failed creation stores null under the key, which the null check above
                    // treats as missing, so the next call retries.
                    secondaryHandlers.put(keyType, secHandler);
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }

            return secondaryHandlers.get(keyType);
        }
    }


    /**
     * Does not detect a card itself: it returns the cached DdiCardSlot for the slot type, creating
     * one with the context and type on first request, and null for a null type.
     */
    @Override
    public CardSlot pollCard(SlotType keyType) {
        synchronized (this) {
            if (keyType == null) {
                return null;
            }
            if (handlersByKey.get(keyType) == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    CardSlot newInstance = CardSlot.class.cast(
                            createInstance(DdiCardSlot.class,
                                    new Class[]{Context.class, SlotType.class}, new Object[]{appContext, keyType}));
                    handlersByKey.put(keyType, newInstance);
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }

            return handlersByKey.get(keyType);
        }
    }

    /**
     * Cached UsbSerialPort backed by UsbCdcPort, served by getSysModule.
     */
    public static UsbSerialPort sysModule;

    @Override
    public UsbSerialPort getSysModule() {
        synchronized (this) {
            if (sysModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    sysModule = UsbSerialPort.class.cast(
                            createInstance(UsbCdcPort.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return sysModule;
    }

    /**
     * Cached MdbDriver backed by MdbDevice, served by getLedModule.
     */
    public static MdbDriver ledModule;

    // 获取Led模块
    @Override
    public MdbDriver getLedModule() {
        synchronized (this) {
            if (ledModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    ledModule = MdbDriver.class.cast(
                            createInstance(MdbDevice.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return ledModule;
    }

    /**
     * Cached PrinterApi backed by PrinterProxy, served by getTerminalModule.
     */
    public static PrinterApi terminalModule;

    @Override
    public PrinterApi getTerminalModule() {
        synchronized (this) {
            if (terminalModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    terminalModule = PrinterApi.class.cast(
                            createInstance(PrinterProxy.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return terminalModule;
    }

    /**
     * Cached UlcDevice backed by UlcDeviceImpl, served by getPrinterModule.
     */
    public static UlcDevice printerModule;

    // 获取打印模块
    @Override
    public UlcDevice getPrinterModule() {
        synchronized (this) {
            if (printerModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    printerModule = UlcDevice.class.cast(
                            createInstance(UlcDeviceImpl.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return printerModule;
    }

    // 获取Emv服务
    public static Map<String, EmvService> emvHandlers2 = new HashMap<>();

    /**
     * The context check comes first, so a missing context throws even for an empty channel. After
     * it, a null or empty channel returns null, and each other channel gets its own EmvServiceImpl
     * built with the context and channel string.
     */
    @Override
    public EmvService getEmvHandler2(String channel) {
        Logger.info("getEmvHandler2");
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException("you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (TextUtils.isEmpty(channel)) {
                return null;
            }
            if (emvHandlers2.get(channel) == null) {
                Logger.info("====new EmvHandler2=====");
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    EmvService emvHandler = EmvService.class.cast(
                            createInstance(EmvServiceImpl.class,
                                    new Class[]{Context.class, String.class}, new Object[]{appContext, channel}));
                    emvHandlers2.put(channel, emvHandler);
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
            return emvHandlers2.get(channel);
        }
    }

    // 获取打印处理对象
    @Override
    public PrinterHandler getSlotHandler(int printerType) {
        synchronized (this) {
            if (slotHandlers.get(printerType) == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    PrinterHandler newInstance = PrinterHandler.class.cast(
                            createInstance(PrinterHandlerImpl.class,
                                    new Class[]{Context.class, int.class}, new Object[]{appContext, printerType}));
                    slotHandlers.put(printerType, newInstance);
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
            return slotHandlers.get(printerType);
        }
    }

    // 设置系统时钟
    @Override
    public void setDateTime(String timeStr) {
        if (appContext == null) {
            throw new IllegalStateException(
                    "you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
        }
        if (timeStr != null && timeStr.length() >= 14) {
            try {
                FileResult.getInstance().getService().setSystemClock(timeStr);
            } catch (Exception exception) {
                exception.printStackTrace();
                Logger.info("setSystemClock service error");
            }
        }
    }

    /**
     * Cached CryptoDevice2 backed by DdiCryptoDevice, served by getMagneticModule.
     */
    public static CryptoDevice2 magneticModule;

    @Override
    public CryptoDevice2 getMagneticModule() {
        synchronized (this) {
            if (magneticModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    magneticModule = CryptoDevice2.class.cast(
                            createInstance(DdiCryptoDevice.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return magneticModule;
    }

    /**
     * Cached led2 LedController backed by LedDriver, served by getLed.
     */
    public static LedController serialModule;

    @Override
    public LedController getLed() {
        synchronized (this) {
            if (serialModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    serialModule = LedController.class.cast(
                            createInstance(LedDriver.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return serialModule;
    }

    /**
     * Looks up a declared constructor whose parameter types match the given array exactly, so
     * non-public constructors can be used too. It makes the constructor accessible, invokes it
     * with params, restores accessibility and returns the object. Each of the four reflective
     * exceptions is printed and turns into a null result, which every getter relies on to leave
     * its cache empty.
     */
    public final <T> T createInstance(Class<T> clazz, Class<?>[] paramType, Object[] params) {
        Constructor<T> declaredConstructor;
        try {
            // The types must match the declared parameters exactly, for example int.class and not
            // Integer.class, or NoSuchMethodException is raised and null is returned.
            declaredConstructor = clazz.getDeclaredConstructor(paramType);

            declaredConstructor.setAccessible(true);
            // A Context[] passed as params is accepted because Java arrays are covariant with
            // Object[].
            T newInstance = clazz.cast(declaredConstructor.newInstance(params));
            declaredConstructor.setAccessible(false);
            return newInstance;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Cached KeypadDevice backed by NumberKeyboardImpl, served by getNumberKeyboard.
     */
    public static KeypadDevice numberKeyboard;

    // 获取数字键盘
    @Override
    public KeypadDevice getNumberKeyboard() {
        Logger.info("getNumberKeyborad");
        synchronized (this) {
            if (numberKeyboard == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    numberKeyboard = KeypadDevice.class.cast(
                            createInstance(NumberKeyboardImpl.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    e.getException().printStackTrace();
                    Logger.info("ClassNotFoundException");
                }
            }
        }
        return numberKeyboard;
    }

    //获取固件完整版本号
    public final String getFirmwareFullVersion() {
        String firmware = SystemProperties2.getString("ro.product.firmware");//基础版本号
        String firmwareType = SystemProperties2.getString("ro.xgd.custom.name");//客户名称
        String customVersion = SystemProperties2.getString("ro.custom.version");//机型版本号

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TextUtils.isEmpty(firmware) ? "" : firmware).append("_");
        stringBuilder.append(TextUtils.isEmpty(firmwareType) ? getModel() : firmwareType).append(TextUtils.isEmpty(customVersion) ? "" : customVersion);
        Logger.debug("getFirmwareFullVersion firmware version = {}", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Reads all of /proc/version into one string with line breaks dropped, then returns the text
     * between the first "version " and the next space. For "Linux version 4.9 (x)" this gives
     * "4.9". A missing file or an empty read returns an empty string.
     */
    public final String readKernelVersion() {
        String kernelVersion = "";
        InputStream fis;
        try {
            fis = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        InputStreamReader inputStreamReader = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);

        String finalInfoString = "";
        try {
            String tempLine;
            while ((tempLine = bufferedReader.readLine()) != null) {
                finalInfoString += tempLine;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            if (!TextUtils.isEmpty(finalInfoString)) {
                // The added 8 is the length of "version " including its trailing space, so the
                // substring starts at the first character of the version token.
                String subStr = finalInfoString.substring(finalInfoString.indexOf("version ") + 8);
                // If no space follows, indexOf returns -1 and substring throws
                // IndexOutOfBoundsException; the catch below then leaves kernelVersion empty.
                kernelVersion = subStr.substring(0, subStr.indexOf(" "));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return kernelVersion;
    }

    /**
     * Cached ContactlessReader backed by DdiContactlessReader, served by getBluetoothModule.
     */
    public static ContactlessReader bluetoothModule;

    // 获取蓝牙读卡模块
    @Override
    public ContactlessReader getBluetoothModule() {
        synchronized (this) {
            if (bluetoothModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    bluetoothModule = ContactlessReader.class.cast(
                            createInstance(DdiContactlessReader.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return bluetoothModule;
    }

    // 获取内核参数
    public final KeyParams2 getKernelConfig(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        KeyParams2 kernelConfig = new KeyParams2();
        kernelConfig.kernelVersion = "";
        if (model.equalsIgnoreCase("") || model.equalsIgnoreCase("")) {
            kernelConfig.kernelVersion = "";
            kernelConfig.entryKernelVersion = "";
            kernelConfig.paywaveKernelVersion = "";
            kernelConfig.paypassKernelVersion = "MCLKERNEL V3.1.1";
            kernelConfig.qpsKernelVersion = "";
            kernelConfig.jcbKernelVersion = "";
            kernelConfig.expresspayKernelVersion = "XGD Expresspay L2 V3.1";
            kernelConfig.kernelLogId = "";
            kernelConfig.entryLogId = "";
            kernelConfig.paypassLogId = "";
            kernelConfig.paywaveLogId = "";
            kernelConfig.qpsLogId = "";
        } else if (model.equalsIgnoreCase("") || model.equalsIgnoreCase("")) {
            kernelConfig.kernelVersion = "";
            kernelConfig.entryKernelVersion = "";
            kernelConfig.paywaveKernelVersion = "";
            kernelConfig.paypassKernelVersion = "";
            kernelConfig.qpsKernelVersion = "";
            kernelConfig.jcbKernelVersion = "XGD-J/Speedy";
            kernelConfig.expresspayKernelVersion = "XGD Expresspay L2 V3.1";
            kernelConfig.kernelLogId = "";
            kernelConfig.entryLogId = "";
            kernelConfig.paypassLogId = "";
            kernelConfig.paywaveLogId = "";
            kernelConfig.qpsLogId = "";
        } else if (model.equalsIgnoreCase("") || model.equalsIgnoreCase("")) {
            kernelConfig.kernelVersion = "";
            kernelConfig.entryKernelVersion = "N6 Version V1.0";
            kernelConfig.paywaveKernelVersion = "";
            kernelConfig.paypassKernelVersion = "MCLKERNEL V3.1.2";
            kernelConfig.qpsKernelVersion = "";
            kernelConfig.jcbKernelVersion = "XGD-J/Speedy";
            kernelConfig.expresspayKernelVersion = "XGD Expresspay L2 V3.1";
            kernelConfig.kernelLogId = "";
            kernelConfig.entryLogId = "";
            kernelConfig.paypassLogId = "";
            kernelConfig.paywaveLogId = "";
            kernelConfig.qpsLogId = "";
        } else if (model.equalsIgnoreCase("")) {
            kernelConfig.kernelVersion = "";
            kernelConfig.entryKernelVersion = "";
            kernelConfig.paywaveKernelVersion = "";
            kernelConfig.paypassKernelVersion = "";
            kernelConfig.qpsKernelVersion = "";
            kernelConfig.jcbKernelVersion = "XGD-J/Speedy";
            kernelConfig.expresspayKernelVersion = "XGD Expresspay L2 V3.1";
            kernelConfig.kernelLogId = "";
            kernelConfig.entryLogId = "";
            kernelConfig.paypassLogId = "";
            kernelConfig.paywaveLogId = "";
            kernelConfig.qpsLogId = "";
        } else if (model.equalsIgnoreCase("")) {
            kernelConfig.kernelVersion = "";
            kernelConfig.entryKernelVersion = "";
            kernelConfig.paywaveKernelVersion = "";
            kernelConfig.paypassKernelVersion = "";
            kernelConfig.qpsKernelVersion = "";
            kernelConfig.jcbKernelVersion = "XGD-J/Speedy";
            kernelConfig.expresspayKernelVersion = "XGD Expresspay L2 V3.1";
            kernelConfig.kernelLogId = "";
            kernelConfig.entryLogId = "";
            kernelConfig.paypassLogId = "";
            kernelConfig.paywaveLogId = "";
            kernelConfig.qpsLogId = "";
        } else {
            return null;
        }
        return kernelConfig;
    }

    /**
     * Cached app.reader CardReader backed by DdiCardReader, served by getCardReader.
     */
    public static CardReader cardReader;

    // 获取读卡模块
    @Override
    public CardReader getCardReader() {
        synchronized (this) {
            if (cardReader == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    cardReader = CardReader.class.cast(
                            createInstance(DdiCardReader.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return cardReader;
    }

    /**
     * Reads the model from a system property and falls back to Build.MODEL when that is empty; the
     * result also feeds getFirmwareFullVersion and getKernelConfig.
     */
    public final String getModel() {
        String model = SystemProperties2.getString("");
        Logger.debug("getModel model = {}", model);

        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            Logger.debug("getModel ro.xgd.type == null");
        }
        if (model.toUpperCase().contains("")) {
            model = "";
        }
        Logger.debug("getModel model = {}", model);
        return model;
    }

    /**
     * Mirrors getEmvHandler2 but uses EmvServiceImpl2 and the separate emvHandlers map, so one
     * channel can have a live instance in each map at the same time.
     */
    @Override
    public EmvApi getEmvHandler(String channel) {
        Logger.info("getEmvHandler");
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException(
                        "you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (TextUtils.isEmpty(channel)) {
                return null;
            }
            if (emvHandlers.get(channel) == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    EmvApi emvHandler = EmvApi.class.cast(
                            createInstance(EmvServiceImpl2.class,
                                    new Class[]{Context.class, String.class}, new Object[]{appContext, channel}));
                    emvHandlers.put(channel, emvHandler);
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
            return emvHandlers.get(channel);
        }
    }

    /**
     * Cached Decoder2 backed by CameraScanner2, served by getEmvModule.
     */
    public static Decoder2 emvModule;

    // 获取EMV模块
    @Override
    public Decoder2 getEmvModule() {
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException(
                        "you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (emvModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    emvModule = Decoder2.class.cast(
                            createInstance(CameraScanner2.class,
                                    new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return emvModule;
    }

    /**
     * Cached Beeper backed by SoundBeeper, served by getBeeper.
     */
    public static Beeper deviceInfoModule;

    // 获取设备信息模块
    @Override
    public Beeper getBeeper() {
        synchronized (this) {
            if (deviceInfoModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    deviceInfoModule = Beeper.class.cast(
                            createInstance(SoundBeeper.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceInfoModule;
    }

    /**
     * Cached FaceDevice backed by FaceDeviceImpl, served by getScannerModule.
     */
    public static FaceDevice scannerModule;

    /**
     * Throws without a context, then lazily builds the FaceDeviceImpl.
     */
    @Override
    public FaceDevice getScannerModule() {
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException(
                        "you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (scannerModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    scannerModule = FaceDevice.class.cast(
                            createInstance(FaceDeviceImpl.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return scannerModule;
    }

    /**
     * Cached PrinterDriver backed by PrinterService, served by getPrinter.
     */
    public static PrinterDriver terminalConfig;

    // 获取打印机机器配置
    @Override
    public PrinterDriver getPrinter() {
        synchronized (this) {
            if (terminalConfig == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    terminalConfig = PrinterDriver.class.cast(
                            createInstance(PrinterService.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return terminalConfig;
    }

    /**
     * Cached CardHandler backed by M1CardHandler, served by getPowerModule.
     */
    public static CardHandler powerModule;

    @Override
    public CardHandler getPowerModule() {
        synchronized (this) {
            if (powerModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    powerModule = CardHandler.class.cast(
                            createInstance(M1CardHandler.class,
                                    new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return powerModule;
    }

    /**
     * Cached Protocol backed by DesfireCard, served by getKeyModule.
     */
    public static Protocol keyModule;

    @Override
    public Protocol getKeyModule() {
        synchronized (this) {
            if (keyModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    keyModule = Protocol.class.cast(
                            createInstance(DesfireCard.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return keyModule;
    }

    @Override
    public EmvConfig getDeviceInfo() {
        EmvConfig deviceInfo = new EmvConfig();
        String firmwareVersion = Build.VERSION.RELEASE;

        String type = getModel();

        String dsn = "";
        byte[] bf = new byte[64];
        // The native call fills a 64-byte buffer, and only a return code of 0 turns it into the
        // serial-number string. Any other code leaves dsn empty.
        int rlt = Ddi.ddi_sys_read_dsn(bf);
        if (0 == rlt) {
            dsn = HexUtil.bytesToString(bf);
        }
        String manufacturer = SystemProperties2.getString("");

        String customVersion = SystemProperties2.getString("ro.product.firmware");

        String kernalVersion = readKernelVersion();
        deviceInfo.dsn = dsn;
        deviceInfo.manufacturer = manufacturer;

        deviceInfo.osVersion = firmwareVersion;
        deviceInfo.model = type;
        deviceInfo.appVersion = customVersion;

        deviceInfo.systemVersion = kernalVersion;
        deviceInfo.hardwareVersion = "";
        deviceInfo.bootVersion = "";
        try {
            // True only when the native version read returns 0. An exception, or a
            // NoSuchMethodError from a native layer without this function, leaves the field at its
            // default.
            deviceInfo.hasThk88 = Ddi.ddi_thk88_read_version(new byte[64], 64) == 0 ? true : false;
        } catch (Exception | NoSuchMethodError e) {
        }
        // May be null when the model is unmatched or empty.
        deviceInfo.kernelConfig = getKernelConfig(type);
        deviceInfo.firmwareFullVersion = getFirmwareFullVersion();

        return deviceInfo;
    }

    /**
     * Cached MifareDevice backed by DorvovanMifareDevice, served by getBuzzerModule.
     */
    public static MifareDevice buzzerModule;

    @Override
    public MifareDevice getBuzzerModule() {
        synchronized (this) {

            if (buzzerModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    buzzerModule = MifareDevice.class.cast(
                            createInstance(DorvovanMifareDevice.class, new Class[]{Context.class}, new Context[]{appContext})
                    );
                } catch (ClassNotFoundException e) {

                }
            }
            return buzzerModule;
        }
    }

    //获取智能读卡模块
    public static CardOps clockModule;

    @Override
    public CardOps getClockModule() {
        synchronized (this) {
            if (clockModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    clockModule = CardOps.class.cast(
                            createInstance(card2.CardReader.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return clockModule;
    }

    /**
     * Cached RfCard backed by RfCardImpl, served by getPrinterConfig.
     */
    public static RfCard printerConfig;

    //获取智能卡操作库模块
    @Override
    public RfCard getPrinterConfig() {
        synchronized (this) {
            if (printerConfig == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    printerConfig = RfCard.class.cast(
                            createInstance(RfCardImpl.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return printerConfig;
    }

    /**
     * Cached PinpadDevice backed by HsmCrypto, served by getPinpad.
     */
    public static PinpadDevice versionModule;

    //获取键盘模块
    @Override
    public PinpadDevice getPinpad() {
        synchronized (this) {
            if (versionModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    versionModule = PinpadDevice.class.cast(
                            createInstance(HsmCrypto.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return versionModule;
    }

    /**
     * Cached CameraController backed by CameraScanner, served by getContactlessModule.
     */
    public static CameraController contactlessModule;

    //获取拓展的智能卡读卡器操作模块
    @Override
    public CameraController getContactlessModule() {
        synchronized (this) {
            if (appContext == null) {
                throw new IllegalStateException(
                        "you have not supplied the global app context info from APIProxy.getDeviceEngine(Context) function.");
            }
            if (contactlessModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    contactlessModule = CameraController.class.cast(
                            createInstance(CameraScanner.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return contactlessModule;
    }

    /**
     * Uses the led3 LedController, written with its full name because the led2 type of the same
     * simple name is imported.
     */
    public static led3.LedController displayModule;

    //获取led模块
    @Override
    public led3.LedController getDisplayModule() {
        synchronized (this) {

            if (displayModule == null) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    displayModule = led3.LedController.class.cast(
                            createInstance(DdiLedController.class, new Class[]{Context.class}, new Context[]{appContext}));
                } catch (ClassNotFoundException e) {
                    /* ignore */
                }
            }
        }
        return displayModule;
    }

    @Override
    public int checkAppInstalledAsync(String appPkg, InstallResultCallback callback) {
        final String packageName = appPkg;
        if (TextUtils.isEmpty(packageName) || callback == null) {
            return -2;
        }
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean installed = AidLengthUtil.isInstalled(getAppContext(), packageName);
                callback.onResult(installed ? 0 : -1);
            }
        });
        return 0;
    }

    @Override
    public int uninstallAppAsync(String appPkg, InstallResultCallback callback) {
        final String packageName = appPkg;
        if (TextUtils.isEmpty(packageName) || callback == null) {
            return -2;
        }
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean uninstalled = AidLengthUtil.uninstall(getAppContext(), packageName);
                callback.onResult(uninstalled ? 0 : -1);
            }
        });
        return 0;
    }
}
