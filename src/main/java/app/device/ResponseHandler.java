/*
 * Listeners that turn incoming packets into callback results. ResponseHandler serves SendTask and
 * releases the manager's shared inputLatch on any packet. FrameResponseHandler serves an
 * ExchangeThread and releases its countDownLatch after the frames it reports. Success is reported
 * as 0 with data, failure with negative codes.
 */
package app.device;

import comm.frame.ChunkFrameHandler;
import comm.frame.PacketHandler;
import comm.frame.Transport;

import java.util.Arrays;

import protocol.Frame;
import protocol.Packet;
import app.util.HexUtil;
import util3.Logger;

public class ResponseHandler extends PacketHandler {
    private final SendTask sendTask;

    public ResponseHandler(SendTask sendTask, Transport transport) {
        super(transport);
        this.sendTask = sendTask;
    }

    /**
     * The callback gets 0 with the payload when the command equals the expected commandId, -6 for
     * 0xc2, and -1 for any other command.
     */
    @Override
    public void handlePacket(Packet packet) {
        // Counted down before the callback runs, so SendTask's timed wait succeeds and adds no -3
        // result.
        sendTask.manager.inputLatch.countDown();
        if (sendTask.commandId == packet.command) {
            sendTask.callback.onResponse(0, packet.data);
        } else if ((byte) 0xc2 == packet.command) {
            sendTask.callback.onResponse(-6, null);
        } else {
            //other command failed.
            sendTask.callback.onResponse(-1, null);
        }
    }

    /** The answer of a CardReader2 frame exchange (ExchangeThread). */
    public static class FrameResponseHandler  extends ChunkFrameHandler {

        public final ExchangeThread exchange;

        public FrameResponseHandler(ExchangeThread e,Transport comm) {
            super(comm);
            this.exchange = e;
        }

        /**
         * Branches are tried in order. Frame 0x20 and a status-0x40 frame whose second data byte
         * is 0 are only logged and leave the latch held. A 7-byte 0xDC frame is compared with
         * fixed byte patterns. Status 0x46 and every other frame report 0 with the frame data.
         */
        @Override
        public void handlePacket(Frame frame) {
            if (frame.command == (byte) 0x20) {
                Logger.debug("notifyMessage Ok data");
            } else if (frame.command == (byte) 0xDC && frame.data != null && frame.data.length == 7) {
                if (Arrays.equals(HexUtil.fromHex(""), frame.data)) {
                    Logger.info("response scan ack");
                    // The ack reports success without data only when exchange.i equals 1;
                    // otherwise nothing is called and the latch stays held.
                    if (exchange.i == 1) {
                        exchange.callback.onResponse(0, null);
                        exchange.countDownLatch.countDown();
                    }
                } else if (Arrays.equals(HexUtil.fromHex(""), frame.data)) {
                    Logger.info("response read cert");
                    exchange.callback.onResponse(0, frame.data);
                    exchange.countDownLatch.countDown();
                } else {
                    // A 7-byte 0xDC frame matching neither pattern is reported as -1.
                    exchange.callback.onResponse(-1, null);
                    exchange.countDownLatch.countDown();
                }
            } else if ((frame.status == (byte) 0x40) && frame.data != null && ((frame.data[1] & 0xFF) == 0x00)) {
                Logger.info("上电正确，正在寻卡");
            } else if (frame.status == (byte) 0x46) {
                Logger.info("cmd exec ok");
                exchange.callback.onResponse(0, frame.data);
                exchange.countDownLatch.countDown();
            } else {
                exchange.callback.onResponse(0, frame.data);
                exchange.countDownLatch.countDown();
            }
        }
    }
}
