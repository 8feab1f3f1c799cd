package app.device;

import comm.frame.ChunkFrameHandler;
import comm.frame.Transport;

import java.util.Arrays;

import protocol.Frame;
import app.util.HexUtil;
import util3.Logger;

public class ResponseHandler  extends ChunkFrameHandler {

    public final ExchangeThread exchange;

    public ResponseHandler(ExchangeThread e,Transport comm) {
        super(comm);
        this.exchange = e;
    }

    @Override
    public void handlePacket(Frame frame) {
        if (frame.cmd == (byte) 0x20) {
            Logger.debug("notifyMessage Ok data");
        } else if (frame.cmd == (byte) 0xDC && frame.data != null && frame.data.length == 7) {
            if (Arrays.equals(HexUtil.fromHex(""), frame.data)) {
                Logger.info("response scan ack");
                if (exchange.i == 1) {
                    exchange.callback.onResponse(0, null);
                    exchange.countDownLatch.countDown();
                }
            } else if (Arrays.equals(HexUtil.fromHex(""), frame.data)) {
                Logger.info("response read cert");
                exchange.callback.onResponse(0, frame.data);
                exchange.countDownLatch.countDown();
            } else {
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
