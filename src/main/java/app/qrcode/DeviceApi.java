package app.qrcode;

import android.content.Context;
import android.util.Log;

import app.card.ReadCardParam;
import app.card.result.ApduInfo;
import app.card.result.BaseBean;
import app.card.result.CardDataResult;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult2;
import app.card.result.EmvDataResult;
import app.card.result.SaleResult;
import app.card.result.CardReadResult;
import app.card.result.ErrorInfo;
import app.card.result.FlagItem;
import app.card.result.KeyInfo2;
import app.card.result.MainKeyResult;
import app.card.result.MacResult;
import app.card.result.NameItem;
import app.card.result.PairText;
import app.card.result.ReaderInfo;
import app.card.result.StatusEntry;
import app.card.result.SyntheticMarker;
import app.card.result.WorkKeyResult;
import app.message2.ApduParser;
import app.message2.MessageReader;
import app.message2.MessageUtil;
import app.message2.MessageWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reader protocol core: every call builds one MessageWriter frame (the command id is the
 * frame's session id), sends it through ApduParser over the link chosen by init, and reads the
 * status digits and body of the answer. All members are static; one reader is driven at a time.
 */
public class DeviceApi {
    public static final String TAG = "DeviceApi";
    public static final String sdkVersion = "1.0.0";

    // Command ids (two bytes: group, function).
    public static final int CMD_DEVICE_INFO = 0x1C01;
    public static final int CMD_VERSION = 0x1C02;
    public static final int CMD_TERMINAL_INFO = 0x1C08;
    public static final int CMD_RESET = 0x1C03;
    public static final int CMD_SET_DATETIME = 0x1C04;
    public static final int CMD_GET_DATETIME = 0x1C05;
    public static final int CMD_BEEP = 0x1C06;
    public static final int CMD_LED = 0x1C07;
    public static final int CMD_BACK_HOME = 0x1D01;
    public static final int CMD_SHOW_QR = 0x1D04;
    public static final int CMD_CLEAR_QR = 0x1D05;
    public static final int CMD_DISPLAY_IMAGE = 0x1D06;
    public static final int CMD_CANCEL = 0x1D08;
    public static final int CMD_READ_CARD = 0x1A21;
    public static final int CMD_CARD_DETECT = 0x1A30;
    public static final int CMD_POWER_ON = 0x1A31;
    public static final int CMD_POWER_OFF = 0x1A32;
    public static final int CMD_APDU = 0x1A33;
    public static final int CMD_CLOSE_READER = 0x1A34;
    public static final int CMD_MAG_SWIPE = 0x1A35;
    public static final int CMD_READ_TRACKS = 0x8005;
    public static final int CMD_INPUT_PIN = 0x9010;
    public static final int CMD_PIN_PROMPT = 0x9011;
    public static final int CMD_PIN_PROMPT_STATE = 0x9012;
    public static final int CMD_READER_INFO = 0x9014;
    public static final int CMD_KSN = 0x800D;
    public static final int CMD_ENC_SN = 0x8006;
    public static final int CMD_SERIAL = 0x8007;
    public static final int CMD_ONLINE_RESULT = 0x3A21;
    public static final int CMD_CHECK_DATA = 0x3A22;
    public static final int CMD_MAG_INFO = 0x1A36;
    public static final int CMD_SALE = 0x1A41;
    public static final int CMD_EMV_DATA = 0x1A42;
    public static final int CMD_IC_DATA = 0x1A43;
    public static final int CMD_MAC = 0x3A27;
    public static final int CMD_VERIFY_KEY = 0x3A28;
    public static final int CMD_LOAD_WORK_KEY = 0x3A29;
    public static final int CMD_GET_PARAM = 0xF101;
    public static final int CMD_SET_PARAM = 0xF102;
    public static final int CMD_UPGRADE_FIRMWARE = 0xF103;

    /** Language of the texts the SDK hands back (ENGLISH gives the bare enum names). */
    public static Locale locale = Locale.getDefault();
    /** Sent with every read-card request (ReadCardParam.writeTo). */
    public static byte flagByte = 0;
    public static byte deviceType = 0;
    public static byte deviceModel = 0;

    public static Context context;
    public static PosConstants.ConnectionType connectionType = PosConstants.ConnectionType.BLUETOOTH;
    public static int customerId;
    public static boolean enabled = true;
    public static boolean logEnabled = false;
    public static boolean isConnected = false;
    public static String address = "";

    public static StatusListener statusListener;
    public static StatusListener msgHolderVerify;
    public static ConnectionListener connectionListener = new ConnectionListener() {
    };
    public static SearchListener searchListener;

    /** Link state reports; implement only what is needed. */
    public interface StatusListener {
        default void onStatus(String message) {
        }

        default void onConnected(String address) {
        }

        default void onDisconnected(String address) {
        }

        default void onDevicePlugIn(String address) {
        }

        default void onDevicePlugOut(String address) {
        }

        default void onDevicePlugin(String address) {
        }

        default void onDevicePlugout(String address) {
        }

        default void onPlugIn(String address) {
        }

        default void onPlugOut(String address) {
        }

        default void onPlugin(String address) {
        }

        default void onPlugout(String address) {
        }
    }

    /** The callers name the plug-in/plug-out event in several ways; each listener gets it under all of them. */
    public static void reportConnected(String device) {
        for (StatusListener l : listeners()) {
            l.onConnected(device);
            l.onDevicePlugIn(device);
            l.onDevicePlugin(device);
            l.onPlugIn(device);
            l.onPlugin(device);
        }
    }

    public static void reportDisconnected(String device) {
        for (StatusListener l : listeners()) {
            l.onDisconnected(device);
            l.onDevicePlugOut(device);
            l.onDevicePlugout(device);
            l.onPlugOut(device);
            l.onPlugout(device);
        }
    }

    public static List<StatusListener> listeners() {
        List<StatusListener> list = new ArrayList<>();
        if (statusListener != null) list.add(statusListener);
        if (msgHolderVerify != null && msgHolderVerify != statusListener) list.add(msgHolderVerify);
        return list;
    }

    /** Raised by the Bluetooth link while it searches for and watches the target device. */
    public interface ConnectionListener {
        default void onDeviceFound(String address) {
        }

        default void onDeviceDisconnected(String address) {
            isConnected = false;
            reportDisconnected(address);
        }
    }

    public interface SearchListener {
        void onDeviceDiscovered(Object device);
    }

    /** Link classes, by connection type; each implements ApduParser.Channel. */
    public static String linkClassName(PosConstants.ConnectionType type) {
        switch (type) {
            case BLE:
                return "comm2.BleComm";
            case AUDIO:
                return "comm2.AudioComm";
            case HID:
                return "comm2.UsbHidPort";
            case SERIAL_PORT:
                return "comm2.CommSerialPort";
            default:
                return "comm2.CommBluetooth";
        }
    }

    // ---------------------------------------------------------------- set-up and connection

    public static void init(Context ctx, PosConstants.ConnectionType type, int id) {
        context = ctx;
        ApduParser.context = ctx;
        if (type != connectionType && ApduParser.channel != null) {
            ApduParser.channel.close();
            ApduParser.channel = null;
        }
        connectionType = type;
        customerId = id;
        // A new session: a stop asked of an earlier search does not end the next one.
        ApduParser.stopRequested = false;
    }

    public static void init(Context ctx, PosConstants.ConnectionType type) {
        init(ctx, type, 0);
    }

    public static void initialize(Context ctx, PosConstants.ConnectionType type, int id) {
        init(ctx, type, id);
    }

    public static void initialize(Context ctx, PosConstants.ConnectionType type) {
        init(ctx, type, 0);
    }

    public static void initDevice(Context ctx, PosConstants.ConnectionType type, int id) {
        init(ctx, type, id);
    }

    public static void setConnectionType(Context ctx, PosConstants.ConnectionType type, int id) {
        init(ctx, type, id);
    }

    public static StatusEntry connect(Context ctx, PosConstants.ConnectionType type, int id) {
        init(ctx, type, id);
        return connect("");
    }

    /** Opens the link of the chosen type to the device (address or name; "" for wired links). */
    public static StatusEntry connect(String device) {
        StatusEntry entry = new StatusEntry();
        try {
            if (ApduParser.channel == null) {
                ApduParser.Channel link = (ApduParser.Channel) Class.forName(linkClassName(connectionType))
                        .getDeclaredConstructor().newInstance();
                link.init(context);
                ApduParser.channel = link;
            }
            ApduParser.stopFlag = false;
            entry.ok = ApduParser.channel.isOpen() || ApduParser.channel.connect(device);
        } catch (Exception e) {
            Log.e(TAG, "connect " + device, e);
            entry.ok = false;
        }
        isConnected = entry.ok;
        address = device;
        entry.message = entry.ok ? "connected" : PosConstants.ErrorCode.CONNFAIL.getMessage();
        if (entry.ok) reportConnected(device);
        else reportDisconnected(device);
        return entry;
    }

    /** Connects by device name or address on the link type set before. */
    public static StatusEntry initialize(String device) {
        return connect(device);
    }

    public static StatusEntry connectDevice(String device) {
        return connect(device);
    }

    public static StatusEntry connectAddress(String device) {
        return connect(device);
    }

    public static StatusEntry openDevice(String device) {
        return connect(device);
    }

    public static boolean isConnected() {
        isConnected = ApduParser.channel != null && ApduParser.channel.isOpen();
        return isConnected;
    }

    public static boolean isOk() {
        return isConnected();
    }

    public static boolean isOpened() {
        return isConnected();
    }

    public static boolean isReady() {
        return isConnected();
    }

    public static void disconnect() {
        ApduParser.stopFlag = true;
        ApduParser.Channel link = ApduParser.channel;
        ApduParser.channel = null;
        boolean was = isConnected;
        isConnected = false;
        if (link != null) link.close();
        if (was) reportDisconnected(address);
    }

    public static void disconnectDevice() {
        disconnect();
    }

    public static void closeDevice() {
        disconnect();
    }

    public static void stopDevice() {
        disconnect();
    }

    public static void release() {
        disconnect();
        statusListener = null;
    }

    public static void resetConnection() {
        disconnect();
        connect(address);
    }

    public static void stopScan() {
        ApduParser.stopRequested = true;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setLogEnabled(boolean on) {
        logEnabled = on;
    }

    public static void setDebug(boolean on) {
        logEnabled = on;
    }

    public static void log(String message, int level, boolean toFile, boolean toLogcat) {
        if (toLogcat || logEnabled) Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), TAG, message);
    }

    /** Stops whatever the reader is waiting for (card, PIN) and the exchange in progress. */
    public static void cancel() {
        ApduParser.cancelled = true;
        command(new MessageWriter(CMD_CANCEL), 3000);
    }

    public static void abort() {
        cancel();
    }

    public static void abortOperations() {
        cancel();
    }

    public static void cancelCommand() {
        cancel();
    }

    public static void cancelRead() {
        cancel();
    }

    public static void cancelReadCard() {
        cancel();
    }

    public static void stopReading() {
        cancel();
    }

    public static void stopPboc() {
        cancel();
    }

    public static void clear() {
        ApduParser.cancelled = false;
        ApduParser.stopFlag = false;
        if (ApduParser.channel != null) ApduParser.channel.clearBuffer();
    }

    public static void clearInputBuffer() {
        clear();
    }

    public static void resetState() {
        clear();
    }

    // ---------------------------------------------------------------- frame helpers

    public static MessageReader command(MessageWriter writer, int timeout) {
        MessageReader reader = ApduParser.exchangeWithTimeout(writer, timeout);
        if (reader.length == -2 && isConnected) {
            isConnected = false;
            reportDisconnected(address);
        }
        return reader;
    }

    public static MessageReader command(int code) {
        return command(new MessageWriter(code), ApduParser.DEFAULT_TIMEOUT);
    }

    public static boolean succeeded(MessageReader reader) {
        return reader.readStatus() == PosConstants.ErrorCode.NOERROR;
    }

    // ---------------------------------------------------------------- device

    public static CardInfo2 getDeviceInfo() {
        CardInfo2 info = new CardInfo2();
        MessageReader reader = command(CMD_DEVICE_INFO);
        info.header = reader.readStatus();
        if (info.header == PosConstants.ErrorCode.NOERROR) {
            info.name = reader.readText(false);
            info.pan = reader.readText(false);
            info.note = reader.readText(false);
            info.type = ProtocolMapper.toKeyLoadType(reader.readByte());
            if (!reader.isAtEnd()) info.flag = reader.readByte();
            if (!reader.isAtEnd()) info.expiry = reader.readText(false);
            if (!reader.isAtEnd()) info.semDeviceNumber = reader.readText(false);
            info.valid = true;
        }
        return info;
    }

    public static CardInfo2 readDeviceInfo() {
        return getDeviceInfo();
    }

    public static CardInfo2 readCardInfo() {
        return getDeviceInfo();
    }

    public static CardInfo2 queryInfo() {
        return getDeviceInfo();
    }

    public static CardInfo2 getDeviceConfig() {
        return getDeviceInfo();
    }

    /** The terminal's two texts (terminal number, merchant number). */
    public static PairText getTerminalInfo() {
        PairText pair = new PairText();
        MessageReader reader = command(CMD_TERMINAL_INFO);
        pair.header = reader.readStatus();
        if (pair.header == PosConstants.ErrorCode.NOERROR) {
            pair.first = reader.readText(false);
            pair.second = reader.readText(false);
        }
        return pair;
    }

    public static NameItem readVersion() {
        NameItem item = new NameItem();
        MessageReader reader = command(CMD_VERSION);
        item.header = reader.readStatus();
        if (item.header == PosConstants.ErrorCode.NOERROR) item.text = reader.readText(false);
        return item;
    }

    public static String getVersion() {
        NameItem item = readVersion();
        return item.text == null ? "" : item.text;
    }

    public static NameItem getDateTime() {
        NameItem item = new NameItem();
        MessageReader reader = command(CMD_GET_DATETIME);
        item.header = reader.readStatus();
        if (item.header == PosConstants.ErrorCode.NOERROR) item.text = reader.readHex(7);
        return item;
    }

    /** dateTime as yyyyMMddHHmmss. */
    public static boolean setDateTime(String dateTime) {
        MessageWriter writer = new MessageWriter(CMD_SET_DATETIME);
        writer.writeHex(dateTime);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean resetDevice() {
        return succeeded(command(CMD_RESET));
    }

    public static boolean reset() {
        return resetDevice();
    }

    public static boolean resetReader() {
        return resetDevice();
    }

    public static boolean backToHome() {
        return succeeded(command(CMD_BACK_HOME));
    }

    public static boolean beep(int millis, int hertz) {
        MessageWriter writer = new MessageWriter(CMD_BEEP);
        writer.writeShort((short) millis);
        writer.writeShort((short) hertz);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean setLed(int channel, byte state) {
        MessageWriter writer = new MessageWriter(CMD_LED);
        writer.writeByte((byte) channel);
        writer.writeByte(state);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean showQr(String text, int seconds) {
        MessageWriter writer = new MessageWriter(CMD_SHOW_QR);
        writer.writeByte((byte) seconds);
        writer.writeString(text);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean showQrCode(int width, int length, byte[] data) {
        MessageWriter writer = new MessageWriter(CMD_SHOW_QR);
        writer.writeByte((byte) width);
        writer.writeBytesLimited(data, length);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean clearQr() {
        return succeeded(command(CMD_CLEAR_QR));
    }

    public static boolean displayImage(byte[] image) {
        MessageWriter writer = new MessageWriter(CMD_DISPLAY_IMAGE);
        writer.writeBytes(image);
        return succeeded(command(writer, 30000));
    }

    /** The reader's KSN (first) and its PSAM number (second). */
    public static PairText getKsnInfo() {
        MessageReader reader = command(CMD_KSN);
        PairText pair = new PairText();
        pair.header = reader.readStatus();
        if (pair.header == PosConstants.ErrorCode.NOERROR) {
            pair.first = reader.readText(true);
            pair.second = reader.readText(false);
        }
        return pair;
    }

    public static String getEncSn(String pan) {
        MessageWriter writer = new MessageWriter(CMD_ENC_SN);
        writer.writeString(pan == null ? "" : pan);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        return succeeded(reader) ? reader.readText(true) : "";
    }

    // ---------------------------------------------------------------- cards

    /** The EMV tags asked back after a card read, when the caller names none. */
    public static List<byte[]> defaultTlvList(PosConstants.TransactionType function) {
        int[] tags = {0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A,
                0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41, 0x5F34, 0x57, 0x5A, 0x5F24};
        List<byte[]> list = new ArrayList<>();
        for (int tag : tags) {
            list.add(tag > 0xFF ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag});
        }
        return list;
    }

    public static CardReadResult readCard(ReadCardParam param) {
        MessageWriter writer = new MessageWriter(CMD_READ_CARD);
        param.writeTo(writer);
        CardReadResult result = new CardReadResult();
        result.load(command(writer, (param.getTimeout() + 5) * 1000));
        return result;
    }

    public static CardReadResult readCardData(ReadCardParam param) {
        return readCard(param);
    }

    public static boolean isCardDetected() {
        MessageReader reader = command(CMD_CARD_DETECT);
        if (!succeeded(reader)) return false;
        lastCardType = reader.readByte();
        return lastCardType != 0;
    }

    public static int lastCardType;

    /** The kind found by the last isCardDetected: 0 none, 1 contact IC, 2 contactless. */
    public static int getCardType() {
        return lastCardType;
    }

    public static boolean powerOn(byte mode, int step) {
        MessageWriter writer = new MessageWriter(CMD_POWER_ON);
        writer.writeByte(mode);
        writer.writeByte((byte) step);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    public static boolean powerOff() {
        return succeeded(command(CMD_POWER_OFF));
    }

    public static boolean closeCardReader() {
        return succeeded(command(CMD_CLOSE_READER));
    }

    /** Sends a hex C-APDU to the card in the given slot; answers the hex R-APDU or "". */
    public static String transmitApdu(byte mode, String apduHex) {
        MessageWriter writer = new MessageWriter(CMD_APDU);
        writer.writeByte(mode);
        writer.writeHex(apduHex);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        return succeeded(reader) ? reader.readText(true) : "";
    }

    /** Waits up to seconds for a swipe: 1 swiped, 0 not. */
    public static int detectMagSwipe(int seconds) {
        MessageWriter writer = new MessageWriter(CMD_MAG_SWIPE);
        writer.writeByte((byte) seconds);
        MessageReader reader = command(writer, (seconds + 2) * 1000);
        return succeeded(reader) ? reader.readByte() : 0;
    }

    public static String readTracks(int timeout) {
        MessageReader reader = command(new MessageWriter(CMD_READ_TRACKS), timeout);
        return succeeded(reader) ? reader.readText(true) : null;
    }

    public static ErrorInfo waitCard(String title, long amount, int seconds, PosConstants.CardMedium medium, String text) {
        MessageWriter writer = new MessageWriter(CMD_MAG_SWIPE);
        writer.writeByte(medium.getCode());
        writer.writeByte((byte) seconds);
        writer.writeString(amount + "");
        writer.writeString(title == null ? "" : title);
        MessageReader reader = command(writer, (seconds + 5) * 1000);
        ErrorInfo info = new ErrorInfo();
        info.header = reader.readStatus();
        if (info.header == PosConstants.ErrorCode.NOERROR) {
            info.code = reader.readByte();
            for (PosConstants.CardReadType t : PosConstants.CardReadType.values()) {
                if (t.code == info.code) info.type = t;
            }
        }
        return info;
    }

    public static ErrorInfo pollCard(String title, long amount, int seconds, PosConstants.CardMedium medium, String text) {
        return waitCard(title, amount, seconds, medium, text);
    }

    public static ErrorInfo waitForCard(String title, long amount, int seconds, PosConstants.CardMedium medium, String text) {
        return waitCard(title, amount, seconds, medium, text);
    }

    public static ErrorInfo startCardRead(String title, long amount, int seconds, PosConstants.CardMedium medium, String text) {
        return waitCard(title, amount, seconds, medium, text);
    }

    public static ErrorInfo startSwipeCard(String title, long amount, int seconds, PosConstants.CardMedium medium, String text) {
        return waitCard(title, amount, seconds, medium, text);
    }

    // ---------------------------------------------------------------- PIN and online

    public static ApduInfo inputPin(byte maxLength, byte seconds, String pan, byte mode) {
        MessageWriter writer = new MessageWriter(CMD_INPUT_PIN);
        writer.writeByte(maxLength);
        writer.writeByte(seconds);
        writer.writeByte(mode);
        writer.writeString(pan == null ? "" : pan);
        MessageReader reader = command(writer, (seconds + 10) * 1000);
        ApduInfo info = new ApduInfo();
        info.header = reader.readStatus();
        if (info.header == PosConstants.ErrorCode.NOERROR) {
            byte code = reader.readByte();
            for (PosConstants.WaitResult w : PosConstants.WaitResult.values()) {
                if (w.getCode() == code) info.value = w;
            }
            info.length = reader.readByte();
            info.body = reader.readShortLengthBytes();
            info.header2 = reader.readShortLengthBytes();
        }
        return info;
    }

    /** Starts plain PIN entry on the reader's keypad (minLength to maxLength digits); true when it started. */
    public static boolean startPinInput(int minLength, int maxLength) {
        MessageWriter writer = new MessageWriter(CMD_PIN_PROMPT);
        writer.writeByte((byte) minLength);
        writer.writeByte((byte) maxLength);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    /** One poll of the keypad: its state (a PinPromptResult ordinal) and the digits typed so far. */
    public static card.PinInputResult readPinInput() {
        MessageReader reader = command(CMD_PIN_PROMPT_STATE);
        card.PinInputResult result = new card.PinInputResult();
        result.result = PosConstants.PinPromptResult.FAIL;
        if (succeeded(reader)) {
            int state = reader.readByte() & 0xFF;
            PosConstants.PinPromptResult[] states = PosConstants.PinPromptResult.values();
            result.result = state < states.length ? states[state] : PosConstants.PinPromptResult.FAIL;
            result.pinBuf = reader.readText(false);
            result.pinLength = result.pinBuf.length();
        }
        return result;
    }

    public static ApduInfo inputPin(byte maxLength, byte seconds, String pan) {
        return inputPin(maxLength, seconds, pan, (byte) 0);
    }

    public static ApduInfo readPinBlock(byte maxLength, byte seconds, String pan) {
        return inputPin(maxLength, seconds, pan, (byte) 0);
    }

    public static ApduInfo sendCommand(byte maxLength, byte seconds, String pan) {
        return inputPin(maxLength, seconds, pan, (byte) 0);
    }

    public static ReaderInfo getReaderInfo(String pan) {
        MessageWriter writer = new MessageWriter(CMD_READER_INFO);
        writer.writeString(pan == null ? "" : pan);
        ReaderInfo info = new ReaderInfo();
        info.readFrom(command(writer, ApduParser.DEFAULT_TIMEOUT));
        return info;
    }

    public static ReaderInfo getIdentifyInfo(String pan) {
        return getReaderInfo(pan);
    }

    /** Hands the host's answer (online approved or not, issuer data) to the card. */
    public static KeyInfo2 verifyOnlineResult(boolean approved, byte[] data, int length) {
        MessageWriter writer = new MessageWriter(CMD_ONLINE_RESULT);
        writer.writeByte((byte) (approved ? 0 : 1));
        writer.writeBytesLimited(data, length);
        MessageReader reader = command(writer, 30000);
        KeyInfo2 info = new KeyInfo2();
        info.header = reader.readStatus();
        if (info.header == PosConstants.ErrorCode.NOERROR) {
            byte code = reader.readByte();
            info.info = PosConstants.CardDecision.FAIL;
            for (PosConstants.CardDecision d : PosConstants.CardDecision.values()) {
                if (d.getCode() == code) info.info = d;
            }
        }
        return info;
    }

    public static KeyInfo2 writeBackIc(boolean approved, byte[] data, int length) {
        return verifyOnlineResult(approved, data, length);
    }

    public static KeyInfo2 processOnline(boolean approved, byte[] data, int length) {
        return verifyOnlineResult(approved, data, length);
    }

    public static KeyInfo2 parseKeyResponse(boolean approved, byte[] data, int length) {
        return verifyOnlineResult(approved, data, length);
    }

    public static BaseBean writeKeyValue(boolean approved, byte[] data, int length) {
        return verifyOnlineResult(approved, data, length);
    }

    /** Sends the firmware in frames of up to 1024 bytes until the source ends; a refused frame ends the upgrade. */
    public static BaseBean upgradeFirmware(ByteSource source) {
        BaseBean bean = new BaseBean();
        bean.header = PosConstants.ErrorCode.NOERROR;
        byte[] chunk = new byte[1024];
        try {
            int count;
            while (bean.isSuccess() && (count = source.read(chunk, 0, chunk.length)) > 0) {
                MessageWriter writer = new MessageWriter(CMD_UPGRADE_FIRMWARE);
                writer.writeBytesLimited(chunk, count);
                bean.header = command(writer, 30000).readStatus();
            }
        } catch (IOException e) {
            bean.header = PosConstants.ErrorCode.OTHERERR;
        }
        return bean;
    }

    public static FlagItem checkData(boolean approved, byte[] data, int length) {
        MessageWriter writer = new MessageWriter(CMD_CHECK_DATA);
        writer.writeByte((byte) (approved ? 0 : 1));
        writer.writeBytesLimited(data, length);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        FlagItem item = new FlagItem();
        item.header = reader.readStatus();
        item.ok = item.header == PosConstants.ErrorCode.NOERROR;
        return item;
    }

    /** The date yyMM the card gives, or the one in track 2 (after '=' or 'D') when it gives none. */
    public static String completeValidity(String validity, String track2) {
        if (validity != null && validity.length() >= 4) return validity;
        if (track2 == null) return validity;
        String t = track2.toUpperCase(Locale.ROOT);
        int sep = t.indexOf('=') >= 0 ? t.indexOf('=') : t.indexOf('D');
        if (sep < 0 || t.length() < sep + 5) return validity;
        return t.substring(sep + 1, sep + 5);
    }

    // ---------------------------------------------------------------- keys and MAC

    /** MAC of data[0..length) under the reader's MAC key: 8 MAC bytes, then 8 bytes of the reader's random. */
    public static MacResult calculateMac(PosConstants.MacAlgorithm algorithm, byte[] data, int length) {
        MessageWriter writer = new MessageWriter(CMD_MAC);
        writer.writeByte(algorithm.getCode());
        writer.writeShort((short) length);
        writer.writeBytesLimited(data, length);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        MacResult result = new MacResult();
        result.header = reader.readStatus();
        if (result.header == PosConstants.ErrorCode.NOERROR) {
            result.mac = reader.readBytes(8);
            result.macSuffix = reader.isAtEnd() ? new byte[0] : reader.readBytes(8);
        }
        return result;
    }

    public static MacResult calcMac(PosConstants.MacAlgorithm algorithm, byte[] data, int length) {
        return calculateMac(algorithm, data, length);
    }

    public static MacResult computeMac(PosConstants.MacAlgorithm algorithm, byte[] data, int length) {
        return calculateMac(algorithm, data, length);
    }

    public static MacResult calcMacData(PosConstants.MacAlgorithm algorithm, byte[] data, int length) {
        return calculateMac(algorithm, data, length);
    }

    /** Hands a key (two halves) with its check value to the reader, which keeps it only when the check value matches. */
    public static FlagItem verifyKeyParts(byte kind, byte index, byte mode, byte type, byte[] first, byte[] second, byte[] check) {
        MessageWriter writer = new MessageWriter(CMD_VERIFY_KEY);
        writer.writeByte(kind);
        writer.writeByte(index);
        writer.writeByte(mode);
        writer.writeByte(type);
        writer.writeBytes(first);
        writer.writeBytes(second);
        writer.writeBytes(check);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        FlagItem item = new FlagItem();
        item.header = reader.readStatus();
        item.ok = item.header == PosConstants.ErrorCode.NOERROR;
        return item;
    }

    public static FlagItem verifyMacKey(PosConstants.KeyIndex index, PosConstants.SwipeMode mode, byte type, byte[] first, byte[] second, byte[] check) {
        return verifyKeyParts(PosConstants.KeyKind.MAINKEY.getCode(), (byte) index.ordinal(), mode.getCode(), type, first, second, check);
    }

    public static FlagItem verifyKeyKek(PosConstants.KeyKind kind, PosConstants.KeyIndex index, PosConstants.SwipeCount count, byte[] first, byte[] second, byte[] check) {
        return verifyKeyParts(kind.getCode(), (byte) index.ordinal(), count.getCode(), (byte) 0, first, second, check);
    }

    // ---------------------------------------------------------------- stored parameters

    public static String getParameter(int id) {
        MessageWriter writer = new MessageWriter(CMD_GET_PARAM);
        writer.writeByte((byte) id);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        return succeeded(reader) ? reader.readText(false) : null;
    }

    public static boolean setParameter(int id, String value) {
        MessageWriter writer = new MessageWriter(CMD_SET_PARAM);
        writer.writeByte((byte) id);
        byte[] bytes = value == null ? new byte[0] : value.getBytes();
        writer.writeByte(MessageUtil.toBcd(bytes.length / 100));
        writer.writeByte(MessageUtil.toBcd(bytes.length % 100));
        writer.writeBytes(bytes);
        return succeeded(command(writer, ApduParser.DEFAULT_TIMEOUT));
    }

    // ---------------------------------------------------------------- magnetic stripe and EMV flow

    public static CardReadResult2 readMagCardInfo(PosConstants.TrackFormat format, PosConstants.MaskMode mask) {
        MessageWriter writer = new MessageWriter(CMD_MAG_INFO);
        writer.writeByte(format.getCode());
        writer.writeByte(mask.getCode());
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        CardReadResult2 result = new CardReadResult2();
        result.header = reader.readStatus();
        if (result.header == PosConstants.ErrorCode.NOERROR) {
            result.account = reader.readText(false);
            result.validity = reader.readText(false);
            result.serviceCode = reader.readShortLengthBytes();
            result.track2 = reader.readText(true);
            result.track3 = reader.readText(true);
            result.track2Length = result.track2.length();
            result.track3Length = result.track3.length();
            result.randomData = reader.isAtEnd() ? new byte[0] : reader.readShortLengthBytes();
        }
        return result;
    }

    public static CardReadResult2 readTrackData(PosConstants.TrackFormat format, PosConstants.MaskMode mask) {
        return readMagCardInfo(format, mask);
    }

    public static CardReadResult2 readCardTracks(PosConstants.TrackFormat format, PosConstants.MaskMode mask) {
        return readMagCardInfo(format, mask);
    }

    /** Runs the card's EMV flow up to its first decision. */
    public static SaleResult startSale(long amount, long otherAmount, PosConstants.TransactionType function,
                                       PosConstants.AccessPolicy policy, PosConstants.PartialMode partial, PosConstants.YesNo online) {
        MessageWriter writer = new MessageWriter(CMD_SALE);
        writer.writeByte(ProtocolMapper.toFunctionCode(function));
        writer.writeHex(String.format(Locale.ROOT, "%012d", amount));
        writer.writeHex(String.format(Locale.ROOT, "%012d", otherAmount));
        writer.writeByte(policy.getCode());
        writer.writeByte(partial.getCode());
        writer.writeByte(online.getCode());
        MessageReader reader = command(writer, 60000);
        SaleResult result = new SaleResult();
        result.header = reader.readStatus();
        if (result.header == PosConstants.ErrorCode.NOERROR) result.result = ProtocolMapper.toResultCode(reader.readByte());
        return result;
    }

    public static SaleResult sale(long amount, long otherAmount, PosConstants.TransactionType function,
                                  PosConstants.AccessPolicy policy, PosConstants.PartialMode partial, PosConstants.YesNo online) {
        return startSale(amount, otherAmount, function, policy, partial, online);
    }

    /** The values of the given EMV tags, as one TLV list. */
    public static EmvDataResult readEmvDataList(List<byte[]> tags, boolean encrypted) {
        MessageWriter writer = new MessageWriter(CMD_EMV_DATA);
        writer.writeByte((byte) (encrypted ? 1 : 0));
        writer.writeByte((byte) tags.size());
        for (byte[] tag : tags) writer.writeBytes(tag);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        EmvDataResult result = new EmvDataResult();
        result.header = reader.readStatus();
        if (result.header == PosConstants.ErrorCode.NOERROR) {
            result.icData = reader.readShortLengthBytes();
            result.icDataLength = result.icData.length;
            result.randomData = reader.isAtEnd() ? new byte[0] : reader.readShortLengthBytes();
            readCardFields(result);
        }
        return result;
    }

    public static EmvDataResult readEmvData(PosConstants.TransactionType function, boolean encrypted) {
        return readEmvDataList(defaultTlvList(function), encrypted);
    }

    public static EmvDataResult getEmvData(List<byte[]> tags, boolean encrypted) {
        return readEmvDataList(tags, encrypted);
    }

    public static EmvDataResult readTags(List<byte[]> tags, boolean encrypted) {
        return readEmvDataList(tags, encrypted);
    }

    public static CardDataResult readIcCardData() {
        MessageReader reader = command(CMD_IC_DATA);
        CardDataResult result = new CardDataResult();
        result.header = reader.readStatus();
        if (result.header == PosConstants.ErrorCode.NOERROR) {
            result.cardSn = reader.readShortLengthBytes();
            result.account = reader.readShortLengthBytes();
            result.validity = reader.readShortLengthBytes();
            result.track2 = reader.readShortLengthBytes();
            result.random = reader.isAtEnd() ? new byte[0] : reader.readShortLengthBytes();
        }
        return result;
    }

    public static CardDataResult getCardData() {
        return readIcCardData();
    }

    public static CardDataResult readCardData() {
        return readIcCardData();
    }

    /**
     * Loads the work keys (PIN, MAC, track keys, each encrypted under the main key, each with its
     * check value) given as one block; the reader answers 0 when every check value matched.
     */
    public static WorkKeyResult loadWorkKey(PosConstants.KeyIndex index, PosConstants.SwipeMode mode, byte[] keys, int length) {
        MessageWriter writer = new MessageWriter(CMD_LOAD_WORK_KEY);
        writer.writeByte((byte) index.ordinal());
        writer.writeByte(mode.getCode());
        writer.writeShort((short) length);
        writer.writeBytesLimited(keys, length);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        WorkKeyResult result = new WorkKeyResult();
        result.header = reader.readStatus();
        result.success = result.header == PosConstants.ErrorCode.NOERROR && !reader.isAtEnd() && reader.readByte() == 0;
        return result;
    }

    /** Loads a main key (two halves, encrypted as kind says) with its check value. */
    public static MainKeyResult loadMainKey(PosConstants.KeyKind kind, PosConstants.KeyIndex index, PosConstants.SwipeCount count,
                                            byte[] first, byte[] second, byte[] check) {
        FlagItem item = verifyKeyKek(kind, index, count, first, second, check);
        MainKeyResult result = new MainKeyResult();
        result.header = item.header;
        result.success = item.ok;
        return result;
    }

    // ---------------------------------------------------------------- p13a: lefu / mf60 callers

    public static final int CMD_ENCRYPT_PIN = 0x9013;

    /** Ends the card's transaction on the reader (the card may be taken out). */
    public static BaseBean finishTransaction() {
        BaseBean bean = new BaseBean();
        bean.header = command(CMD_CLOSE_READER).readStatus();
        return bean;
    }

    /** The PIN given by the host, as a PIN block under the reader's PIN key, formed with the card number pan. */
    public static app.card.result.RawData encryptPin(byte[] pin, String pan) {
        MessageWriter writer = new MessageWriter(CMD_ENCRYPT_PIN);
        writer.writeBytes(pin);
        writer.writeBytes((pan == null ? "" : pan).getBytes());
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        app.card.result.RawData data = new app.card.result.RawData();
        data.header = reader.readStatus();
        if (data.header == PosConstants.ErrorCode.NOERROR) data.data = reader.readShortLengthBytes();
        return data;
    }

    /** Fills the card fields of an EMV data answer from its TLV list: 5A, 57, 5F24, 5F34. */
    public static void readCardFields(EmvDataResult result) {
        java.util.HashMap<String, byte[]> tlv = app.codec3.ByteUtil.parseTlvMap(result.icData, result.icDataLength);
        byte[] value = tlv.get("5A");
        if (value != null) result.pan = trimPad(app.codec3.ByteUtil.toHexString(value));
        value = tlv.get("57");
        if (value != null) result.track2 = trimPad(app.codec3.ByteUtil.toHexString(value));
        value = tlv.get("5F24");
        if (value != null) result.expireDate = app.codec3.ByteUtil.toHexString(value).substring(0, 4);
        value = tlv.get("5F34");
        if (value != null) result.panSerial = app.codec3.ByteUtil.toHexString(value);
    }

    public static String trimPad(String hex) {
        String text = hex.toUpperCase(Locale.ROOT);
        while (text.endsWith("F")) text = text.substring(0, text.length() - 1);
        return text;
    }

    // p13b: pos2 / MoreFun / swiper2 / bluetooth.session callers

    public static final int CMD_STORE_TRANS = 0x1D09;
    public static final int CMD_READ_TRANS = 0x1D0A;
    public static final int CMD_AID = 0x3A30;
    public static final int CMD_RID = 0x3A31;

    /** One QR data object: the tag as two hex digits, the value's length as two digits, the value. */
    public static String buildQrData(int tag, String value) {
        String v = value == null ? "" : value;
        return String.format(Locale.ROOT, "%02X%02d", tag & 0xFF, v.length()) + v;
    }

    /** Shows the QR data on the reader's screen for the given seconds. */
    public static BaseBean generateQr(int tag, int seconds, String qrData) {
        MessageWriter writer = new MessageWriter(CMD_SHOW_QR);
        writer.writeByte((byte) seconds);
        writer.writeString(qrData);
        BaseBean bean = new BaseBean();
        bean.header = command(writer, ApduParser.DEFAULT_TIMEOUT).readStatus();
        return bean;
    }

    /** Keeps one transaction record on the reader; ok when it was stored. */
    public static FlagItem storeTransactionInfo(String info) {
        MessageWriter writer = new MessageWriter(CMD_STORE_TRANS);
        writer.writeString(info == null ? "" : info);
        MessageReader reader = command(writer, ApduParser.DEFAULT_TIMEOUT);
        FlagItem item = new FlagItem();
        item.header = reader.readStatus();
        item.ok = item.header == PosConstants.ErrorCode.NOERROR && !reader.isAtEnd() && reader.readByte() == 0;
        return item;
    }

    /** The transaction record the reader keeps (success false when it holds none). */
    public static SyntheticMarker readTransactionInfo() {
        MessageReader reader = command(CMD_READ_TRANS);
        SyntheticMarker marker = new SyntheticMarker();
        marker.header = reader.readStatus();
        if (marker.header == PosConstants.ErrorCode.NOERROR) {
            marker.success = reader.readByte() == 0;
            marker.transactionInfo = reader.readText(false);
        }
        return marker;
    }

    /** Adds, deletes or clears an EMV application (AID parameters) on the reader. */
    public static BaseBean aidAction(PosConstants.BlackListAction action, byte[] aid) {
        return listAction(CMD_AID, action.getCode(), aid);
    }

    /** Adds, deletes or clears a CA public key (RID) on the reader. */
    public static BaseBean ridAction(PosConstants.AppointmentListAction action, byte[] rid) {
        return listAction(CMD_RID, action.getCode(), rid);
    }

    public static BaseBean listAction(int cmd, byte action, byte[] data) {
        MessageWriter writer = new MessageWriter(cmd);
        writer.writeByte(action);
        writer.writeShort((short) (data == null ? 0 : data.length));
        writer.writeBytes(data);
        BaseBean bean = new BaseBean();
        bean.header = command(writer, ApduParser.DEFAULT_TIMEOUT).readStatus();
        return bean;
    }

    /** Drops what the link still holds before a card wait. */
    public static void prepareCardReader() {
        clear();
    }

    /** Waits for a card as waitCard does; the PSAM PIN is the operator's, kept by the caller. */
    public static ErrorInfo openCardReader(String title, long amount, int seconds, PosConstants.CardMedium medium, String text, String psamPin) {
        return waitCard(title, amount, seconds, medium, text);
    }

    public static SaleResult startEmv(long amount, long otherAmount, PosConstants.TransactionType function,
                                      PosConstants.AccessPolicy policy, PosConstants.PartialMode partial, PosConstants.YesNo online) {
        return startSale(amount, otherAmount, function, policy, partial, online);
    }

    /** Ends the card's transaction on the reader (powers the card reader down). */
    public static boolean endTransaction() {
        return closeCardReader();
    }
}
