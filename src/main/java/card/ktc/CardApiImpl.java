/*
 * Turns each card operation into one command exchange: a method builds a CommandBuilder with its
 * command type, adds its arguments as numbered fields, and calls sendCommand, which wraps the
 * bytes in a message with function code 36880 and hands it to ApduParser.transceive. The reply
 * becomes a CommandResponse, from which a method may pull named output fields as hex strings
 * before returning the result map. Each call passes a wait to transceive: 10 000 ms by default and
 * 15 000 ms for getDeviceInfo.
 */
package card.ktc;

import android.content.Context;
import android.util.Log;

import app.message2.ApduParser;
import app.message2.MessageReader;
import app.message2.MessageWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * KTC API
 */
public class CardApiImpl implements CardApi {

    public static final String TAG = "KtcApi";
    /**
     * Shared instance created on the first getInstance call; later calls return it and ignore
     * their context argument.
     */
    public static CardApi INSTANCE;

    public Context context;

    public CardApiImpl(Context context) {
        this.context = context;
    }

    public static CardApi getInstance(Context context) {
        if (INSTANCE == null) {
            // Stores the application context rather than the one passed in.
            INSTANCE = new CardApiImpl(context.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> encryptBlock(String encData) {
        // Command type 9 goes in tag 0, and the hex string is decoded into bytes for tag 1.
        CommandBuilder cmdBuilder = new CommandBuilder(9);

        cmdBuilder.putHexString(1, encData);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> loadKey(String pinKey) {
        CommandBuilder cmdBuilder = new CommandBuilder(5);

        // putString sends the text's own bytes, not a hex decoding as putHexString does.
        cmdBuilder.putString(1, pinKey);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> verifyPin(String pinBlockText) {
        CommandBuilder cmdBuilder = new CommandBuilder(11);

        cmdBuilder.putHexString(1, pinBlockText);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> mutualAuth(String destAuth, String initVect) {
        CommandBuilder cmdBuilder = new CommandBuilder(20);

        cmdBuilder.putString(1, destAuth);
        cmdBuilder.putString(2, initVect);

        return this.sendCommand(cmdBuilder).getResult();
    }

    public CommandResponse sendCommand(CommandBuilder cmdBuilder) {
        // Default wait of 10 000 ms for commands that set none of their own.
        return sendCommand(cmdBuilder, 10 * 1000);
    }

    @Override
    public Map<String, Object> getVersion() {
        CommandBuilder cmdBuilder = new CommandBuilder(10);
        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> getDeviceInfo() {
        CommandBuilder cmdBuilder = new CommandBuilder(18);
        // Waits 15 000 ms rather than the default, and because it calls this overload directly the
        // logged name is getDeviceInfo.
        return this.sendCommand(cmdBuilder, 15 * 1000).getResult();
    }

    @Override
    public Map<String, Object> getKek() {
        // putString looks up a reply tag, hex-encodes its bytes and stores them under the given
        // name, which getResult nests in respData; here tag 1 becomes "ucpDestKek".
        CommandBuilder cmdBuilder = new CommandBuilder(16);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "ucpDestKek");
        return response.getResult();
    }

    @Override
    public Map<String, Object> getAhsData() {
        CommandBuilder cmdBuilder = new CommandBuilder(8);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "ucpDestAhsData");
        return response.getResult();
    }

    @Override
    public Map<String, Object> encryptPin(String clearPinBlock, String pan) {
        CommandBuilder cmdBuilder = new CommandBuilder(3);

        cmdBuilder.putHexString(1, clearPinBlock);
        cmdBuilder.putHexString(2, pan);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> signData(String pipher, String tid) {
        CommandBuilder cmdBuilder = new CommandBuilder(1);

        // The two hex strings are joined before decoding, so tag 1 carries pipher's bytes followed
        // by tid's as one field.
        cmdBuilder.putHexString(1, pipher + tid);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> resetCard(String parm) {
        CommandBuilder cmdBuilder = new CommandBuilder(19);

        cmdBuilder.putString(1, parm);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> readCardInfo(String pin, String command) {
        CommandBuilder cmdBuilder = new CommandBuilder(4);

        cmdBuilder.putString(1, pin);
        cmdBuilder.putString(2, command);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "ucpDestCardInfo");
        return response.getResult();
    }

    @Override
    public Map<String, Object> sha256Digest(String data) {
        CommandBuilder cmdBuilder = new CommandBuilder(17);
        // Tag 3 gets the byte count, half the hex length, e.g. "A1B2C3" gives 3; tag 2 is left
        // out.
        cmdBuilder.putHexString(1, data);

        // data length in bytes
        cmdBuilder.putInt(3, data.length() / 2);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "sha256");
        return response.getResult();
    }

    @Override
    public Map<String, Object> getSerial(String chal_typ) {
        CommandBuilder cmdBuilder = new CommandBuilder(7);
        cmdBuilder.putHexString(1, chal_typ);
        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> generateRandomKey(String key, String keyType) {
        CommandBuilder cmdBuilder = new CommandBuilder(21);
        cmdBuilder.putString(1, key);
        cmdBuilder.putString(2, keyType);

        CommandResponse response = this.sendCommand(cmdBuilder);
        // The generated key is read back from tag 1 of the reply.
        response.putString(1, "RandomKey");
        return response.getResult();
    }

    @Override
    public Map<String, Object> selfTest(String challengeA) {
        CommandBuilder cmdBuilder = new CommandBuilder(0);
        cmdBuilder.putHexString(1, challengeA);

        CommandResponse response = this.sendCommand(cmdBuilder);
        // Adds reply tag 0 as a decimal little-endian int under "return"; the constructor already
        // does so when tag 0 is present.
        response.putReturn();
        return response.getResult();
    }

    @Override
    public Map<String, Object> deriveIpek(String key, String ksn, String ipekData) {
        CommandBuilder cmdBuilder = new CommandBuilder(2);

        cmdBuilder.putHexString(1, key);
        cmdBuilder.putHexString(2, ksn);
        // Byte length of the KSN, e.g. a 20-digit hex KSN gives 10.
        cmdBuilder.putInt(3, ksn.length() / 2);
        cmdBuilder.putHexString(4, ipekData);

        CommandResponse response = this.sendCommand(cmdBuilder);

        // [1]: ucpDestHash
        // [2]: ucpDestKsn
        // [3]: ucpDestIpekLen
        // [4]: ucpDestIpekData
        response.putString(1, "ucpDestHash");
        response.putString(2, "ucpDestKsn");
        response.putString(3, "ucpDestIpekLen");
        // Tags 3 and 4 are hex-encoded too, so the IPEK length arrives as the hex of its raw
        // bytes, not as a decimal number.
        response.putString(4, "ucpDestIpekData");

        return response.getResult();
    }

    public CommandResponse sendCommand(CommandBuilder cmdBuilder, int waitInMillis) {
        // Frame 1 is the direct caller, so commands that go through the one-argument overload all
        // log "sendCommand", while getDeviceInfo logs its own name.
        String fid = new Exception().getStackTrace()[1].getMethodName();
        Log.d(TAG, fid);

        Map<String, Object> map = new HashMap<>();

        // 36880 is the KTC function code
        MessageWriter writer = new MessageWriter(36880);
        // Only the filled prefix of the builder's 4096-byte buffer is copied, getLength bytes of
        // it.
        writer.addCopiedChunk(cmdBuilder.getBuffer(), cmdBuilder.getLength());

        MessageReader response = ApduParser.transceive(writer, waitInMillis);
        // The response parses status and body at once; a failed status leaves it with only the
        // failure code and description.
        return new CommandResponse(response);
    }

    @Override
    public Map<String, Object> getPublicKey() {
        CommandBuilder cmdBuilder = new CommandBuilder(12);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "ucpDestPk");
        // Two output fields, tags 1 and 2, are returned under separate names.
        response.putString(2, "ucpDestPv");
        return response.getResult();
    }

    @Override
    public Map<String, Object> decryptData(String encrypted) {
        CommandBuilder cmdBuilder = new CommandBuilder(15);

        cmdBuilder.putHexString(1, encrypted);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> getKeyVersion() {
        // No named fields are read, so the result holds only the code, the description and any
        // tag-0 return value.
        CommandBuilder cmdBuilder = new CommandBuilder(6);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        return response.getResult();
    }

    @Override
    public Map<String, Object> encryptData(String plain) {
        CommandBuilder cmdBuilder = new CommandBuilder(13);

        cmdBuilder.putHexString(1, plain);
        // Tag 2 carries the plain data's byte count, half the hex length.
        cmdBuilder.putInt(2, plain.length() / 2);

        return this.sendCommand(cmdBuilder).getResult();
    }

    @Override
    public Map<String, Object> getFk(int id) {
        CommandBuilder cmdBuilder = new CommandBuilder(14);

        // The id goes out as 4 little-endian bytes.
        cmdBuilder.putInt(1, id);

        // Send command
        CommandResponse response = this.sendCommand(cmdBuilder);

        // Read output
        response.putString(1, "ucpDestFk");
        return response.getResult();
    }

    @Override
    public Map<String, Object> calcMac(String initVect, String data) {
        CommandBuilder cmdBuilder = new CommandBuilder(22);

        // Both values are sent as their text bytes, not hex-decoded.
        cmdBuilder.putString(1, initVect);
        cmdBuilder.putString(2, data);

        return this.sendCommand(cmdBuilder).getResult();
    }
}
