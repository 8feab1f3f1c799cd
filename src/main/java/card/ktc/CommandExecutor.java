/*
 * Static form of CardApiImpl.sendCommand: it wraps the builder's filled bytes in a message with
 * function code 36880, exchanges it through ApduParser.transceive with the given wait, and parses
 * the reply.
 */
package card.ktc;

import android.util.Log;

import app.message2.ApduParser;
import app.message2.MessageReader;
import app.message2.MessageWriter;

import java.util.HashMap;
import java.util.Map;

public class CommandExecutor {
    public static final String TAG = "Function";

    public static CommandResponse sendCommand(CommandBuilder cmdBuilder, int waitInMillis) {
        // Logs the direct caller's method name, taken from stack frame 1.
        String fid = new Exception().getStackTrace()[1].getMethodName();
        Log.d(TAG, fid);

        Map<String, Object> map = new HashMap<>();
        // 36880 is the KTC function code
        MessageWriter writer = new MessageWriter(36880);
        writer.addCopiedChunk(cmdBuilder.getBuffer(), cmdBuilder.getLength());

        MessageReader response = ApduParser.transceive(writer, waitInMillis);
        return new CommandResponse(response);
    }
}
