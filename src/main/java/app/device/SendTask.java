/*
 * Runs one asynchronous request on its own thread. It installs a fresh latch in the manager,
 * registers a ResponseHandler, sends the packet and waits until that handler or cancel() counts
 * the latch down. The listener is removed on every path after it is added; the callback gets -1
 * for a send error or -3 for a timeout.
 */
package app.device;

import comm.frame.PacketHandler;
import protocol.Packet;
import protocol.ResponseCallback;
import util3.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SendTask implements Runnable {

    public final DeviceManager2 manager;
    public final int timeout;

    public final byte commandId;
    public final ResponseCallback callback;
    public final Packet packet;
    public SendTask(DeviceManager2 manager, byte commandId, ResponseCallback callback, Packet packet, int timeout) {
        this.manager = manager;
        this.commandId = commandId;
        this.callback = callback;
        this.packet = packet;
        this.timeout = timeout;
    }
    @Override
    public void run() {
        // Replaces the manager's shared latch, so a task started later takes over the latch that
        // cancel() and ResponseHandler count down.
        manager.inputLatch = new CountDownLatch(1);
        PacketHandler packetProc = new ResponseHandler(this, manager.commInterface);
        manager.channel.addListener(packetProc);
        int ret = packetProc.sendPacket(packet);
        if (ret < 0) {
            Logger.log("sendData err = {}", ret);
            manager.channel.removeListener(packetProc);
            callback.onResponse(-1, null);
            return;
        }

        try {
            // a timeout of 0 waits until a response arrives or the wait is cancelled
            if(timeout == 0){
                manager.inputLatch.await();
                manager.channel.removeListener(packetProc);
            } else {
                boolean ok = manager.inputLatch.await(timeout, TimeUnit.MILLISECONDS);
                manager.channel.removeListener(packetProc);
                // A released latch means ResponseHandler already called back or cancel() ended the
                // wait, so only a timeout calls back here.
                if(!ok) {
                    Logger.logDebug("time out");
                    callback.onResponse(-3, null);
                }
            }
        } catch (InterruptedException e) {
            manager.channel.removeListener(packetProc);
            e.printStackTrace();
        }
    }
}
