package app.device;

import comm.frame.PacketHandler;
import comm.frame.Transport;
import protocol.Packet;

public class ResponseHandler extends PacketHandler {
    private final SendTask sendTask;

    public ResponseHandler(SendTask sendTask, Transport transport) {
        super(transport);
        this.sendTask = sendTask;
    }

    @Override
    public void handlePacket(Packet packet) {
        // Any packet ends the wait: 0 with data for the expected command, -6 for 0xc2, otherwise
        // -1.
        sendTask.manager.inputLatch.countDown();
        if (sendTask.commandId == packet.command) {
            sendTask.callback.onResult(0, packet.data);
        } else if ((byte) 0xc2 == packet.command) {
            sendTask.callback.onResult(-6, null);
        } else {
            //other command failed.
            sendTask.callback.onResult(-1, null);
        }
    }
}
