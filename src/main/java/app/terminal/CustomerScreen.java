/*
 * Drives a customer-facing text display of 10 rows by 26 characters and hands PIN-entry prompts to
 * the pin pad. splitLines breaks text into newline-separated chunks cut at LINE_WIDTH. The rows
 * are then drawn through ScreenDevice.displayText in one of three ways: vertically centred after
 * clearing, from the top in font 5 after clearing, or from the top without clearing so a shown QR
 * code stays. The welcome, wait, success, decline, card and PIN screens look up translated strings
 * before drawing. clear also hides the QR code on the shared QrDisplay.
 */
package app.terminal;

import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.ex.trans.api.jni.JFun;
import com.sdk.common.Translator;
import com.sdk.common.utils.BundleUtils;

import keymanager.QrDisplay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.codec2.PinPadApi;
import app.codec2.ScreenDevice;
import app.codec5.ProtocolPacket;
import app.log.Logger;

/**
 * Customer screen adapter.
 */
public class CustomerScreen implements BaseCustomerScreen {

    public static final String TAG = "";
    public static final String EMPTY_TEXT = "";

    public final QrDisplay device;

    /**
     * LINE_WIDTH drives splitLines, but getNumberOfLines, getLineWidth and centerOffset use the
     * literals 10 and 26, so changing these fields alone does not change them.
     */
    public final int LINES = 10;
    public final int LINE_WIDTH = 26;
    public boolean unusedFlag = false;

    /**
     * Computed once in the constructor from the pin pad info text; it decides which translation
     * key insertCardPrompt returns.
     */
    public boolean emptyPrompt;
    /**
     * Makes the two-line wait packet list go out only on the first displayWelcomeStr call of this
     * instance.
     */
    public boolean welcomeShown = false;

    public CustomerScreen(QrDisplay device) {
        this.device = device;
        // The constructor reads from the pin pad through randomText, so building a CustomerScreen
        // touches hardware.
        emptyPrompt = randomText().contains(EMPTY_TEXT);
    }

    /**
     * Gives the top row that centres the given number of rows on 10: for 3 rows, (10 - 3) / 2 = 3,
     * so rows 3 to 5 are used; 10 or more rows start at 0.
     */
    public final int centerOffset(int lines) {
        int offset = (10 - lines) / 2;
        return offset > 0 ? offset : 0;
    }

    /**
     * Decodes the 20 bytes that ppReadInfo fills as UTF-8; any bytes it leaves at zero stay in the
     * string as NUL characters.
     */
    public String randomText() {
        byte[] data = new byte[20];
        PinPadApi.ppReadInfo(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * String.split drops trailing empty strings, so a final newline adds no blank row, but blank
     * lines in the middle are kept as chunks.
     */
    public final List<String> splitLines(String text) {
        String[] chunks = text.split("\n");
        List<String> lines = new ArrayList<String>(0);
        for (String chunk : chunks) {
            String[] split = BundleUtils.splitByLength(chunk, LINE_WIDTH);
            for (String line : split) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Override
    public void clearCustomerScreen() {
        clear();
    }

    /**
     * Also hides the QR code, so every path that clears the text screen, including showText,
     * showTextWithFont and requestPin, removes a shown QR code.
     */
    @Override
    public void clear() {
        JFun.ScrClsEx_jni();
        device.hideQr();
    }

    @Override
    public byte getNumberOfLines() {
        return 10;
    }

    @Override
    public byte getLineWidth() {
        return 26;
    }

    /**
     * Draws at the given row starting at column 1; if the conversion throws, a warning is logged
     * and nothing is drawn.
     */
    public final void showTextAtLine(String text, int line) {
        Logger.getInstance().info(TAG, "setDisplayText (" + text + ", " + line + ")");
        String content;
        try {
            content = new String(text.getBytes(StandardCharsets.UTF_8), "");
        } catch (Exception e) {
            Logger.getInstance().warn(TAG, String.format("Failed convert '%s' to GBK charsetName", text));
            return;
        }

        ScreenDevice.displayText(line, 1, content, 8);
    }

    @Override
    public void displayTextAtLine(String text, int line) {
        showTextAtLine(text, line);
    }

    /**
     * Code 106 shows decline; 115, 500 and 501 show success; 150 shows the welcome text; any other
     * code does nothing. For example, 500 passes both inequality checks, is not 150, fails the
     * "not 500 and not 501" test and so falls through to displaySuccess.
     */
    @Override
    public void displayFormMessage(int code) {
        if (code != 106) {
            if (code != 115) {
                if (code == 150) {
                    displayWelcomeStr();
                    return;
                } else if (code != 500 && code != 501) {
                    return;
                }
            }
            displaySuccess();
            return;
        }
        displayDecline();
    }

    @Override
    public void displayWelcomeStr() {
        if (!welcomeShown) {
            showWaitLines();
            welcomeShown = true;
        }
        String message = Translator.getInstance().get("PINPAD_HELLO_MESSAGE");
        showText(message);
    }

    @Override
    public void displaySuccess() {
        Logger.getInstance().verbose(TAG, "displaySuccess");
        showText(Translator.getInstance().get("PINPAD_SUCCESS_MESSAGE"));
    }

    @Override
    public void displayWait() {
        showText(Translator.getInstance().get("PLEASE_WAIT"));
    }

    @Override
    public void displayDecline() {
        showText(Translator.getInstance().get("PINPAD_DECLINE_MESSAGE"));
    }

    @Override
    public void displayEnterCard(String formatted, boolean contactAvailable, boolean ctlsAvailable, boolean forceContact) {
        String prompt = Translator.getInstance().get(insertCardPrompt());
        // If a QR code is showing, the prompt and formatted text are drawn without clearing so the
        // QR stays visible; otherwise the screen is cleared and font 5 is used.
        if (device.isShowing()) {
            showTextNoClear(prompt + "\n" + formatted);
        } else {
            showTextWithFont(prompt + "\n" + formatted);
        }
    }

    @Override
    public void displayBitmap(int id, boolean contactless, int messageId) {
    }

    public final String insertCardPrompt() {
        return emptyPrompt ? EMPTY_TEXT : "INSER_OR_TAP_CARD";
    }

    @Override
    public void displayEnterPin() {
        requestPin(Translator.getInstance().get("ENTER_PIN"));
    }

    @Override
    public void displayTextCP1251(String text) {
        showText(text);
    }

    /**
     * Sends each row as a ProtocolPacket with its UTF-8 bytes in a 64-byte payload and its row
     * number in type, starting at the centred offset. All rows go out in one sendItemList call
     * rather than one call per row.
     */
    public void showTextLines(String text) {
        ArrayList<ProtocolPacket> packets = new ArrayList<ProtocolPacket>();
        List<String> lines = splitLines(text);
        int index = centerOffset(lines.size());

        for (String line : lines) {
            ProtocolPacket packet = new ProtocolPacket();
            packet.payload = new byte[64];
            byte[] data = line.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(data, 0, packet.payload, 0, data.length);
            packet.length = 0;
            packet.status = 8;
            packet.type = index;
            packets.add(packet);
            index++;
        }
        ScreenDevice.sendItemList(packets, packets.size());
    }

    /**
     * Sends only the first two newline-separated lines of the translated wait text, at rows 4 and
     * 5. The translation must contain at least one newline, or lines[1] throws
     * ArrayIndexOutOfBoundsException. These lines are not cut to LINE_WIDTH.
     */
    public final void showWaitLines() {
        String text = Translator.getInstance().get("PLEASE_WAIT");
        String[] lines = text.split("\n");
        ArrayList<ProtocolPacket> packets = new ArrayList<ProtocolPacket>();

        ProtocolPacket first = new ProtocolPacket();
        first.payload = new byte[64];
        byte[] firstData = lines[0].getBytes(StandardCharsets.UTF_8);
        System.arraycopy(firstData, 0, first.payload, 0, firstData.length);
        first.length = 0;
        first.status = 8;
        first.type = 4;
        packets.add(first);

        ProtocolPacket second = new ProtocolPacket();
        second.payload = new byte[64];
        byte[] secondData = lines[1].getBytes(StandardCharsets.UTF_8);
        System.arraycopy(secondData, 0, second.payload, 0, secondData.length);
        second.length = 0;
        second.status = 8;
        second.type = 5;
        packets.add(second);

        ScreenDevice.sendItemList(packets, packets.size());
    }

    /**
     * Splits before clearing, then draws from the centred row. A line whose conversion throws is
     * skipped without advancing the row, so the next line takes its place.
     */
    public final void showText(String text) {
        Logger.getInstance().info(TAG, "setDisplayText (" + text + ")");
        List<String> lines = splitLines(text);
        clear();
        int index = centerOffset(lines.size());

        for (String line : lines) {
            String content;
            try {
                content = new String(line.getBytes(StandardCharsets.UTF_8), "");
            } catch (Exception e) {
                Logger.getInstance().warn(TAG, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            ScreenDevice.displayText(index, 1, content, 8);
            index++;
        }
    }

    /**
     * Clears, sets font 5 and draws from row 0 without centring.
     */
    public final void showTextWithFont(String text) {
        Logger.getInstance().info(TAG, "setDisplayText (" + text + ")");
        clear();
        JFun.ScrFontSetEx_jni(5);

        int index = 0;
        for (String line : splitLines(text)) {
            String content;
            try {
                content = new String(line.getBytes(StandardCharsets.UTF_8), "");
            } catch (Exception e) {
                Logger.getInstance().warn(TAG, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            ScreenDevice.displayText(index, 1, content, 8);
            index++;
        }
    }

    /**
     * Works like showTextWithFont but without clearing, so rows below the new text keep what was
     * there before.
     */
    public final void showTextNoClear(String text) {
        Logger.getInstance().info(TAG, "setDisplayText (" + text + ")");
        JFun.ScrFontSetEx_jni(5);

        int index = 0;
        for (String line : splitLines(text)) {
            String content;
            try {
                content = new String(line.getBytes(StandardCharsets.UTF_8), "");
            } catch (Exception e) {
                Logger.getInstance().warn(TAG, String.format("Failed convert '%s' to GBK charsetName", line));
                continue;
            }
            ScreenDevice.displayText(index, 1, content, 8);
            index++;
        }
    }

    /**
     * Clears the screen, hiding any QR code, then sends the pin pad a message of one length byte
     * followed by the UTF-8 text; the empty array writes add no bytes. For the 9-byte text "ENTER
     * PIN" the length byte is 9 + 3 = 12 and the message is 10 bytes long. The length byte is
     * cast, so it wraps once the text exceeds 252 bytes.
     */
    public final void requestPin(String text) {
        clear();
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(new byte[]{});
            output.write(new byte[]{});
            output.write(new byte[]{});
            output.write(new byte[]{(byte) (textBytes.length + 3)});
            output.write(new byte[]{});
            output.write(textBytes);
            output.write(new byte[]{});
        } catch (IOException e) {
            Logger.getInstance().warn(TAG, "Failed create input pin text message, exception:" + e.getLocalizedMessage());
        }
        if (output.size() > 0) {
            JFun.PPPreGetPwd_jni(new byte[]{0, 4}, 2, output.toByteArray(), output.size());
        }
    }
}
