/*
 * Runs one callback-based frame exchange for a CardReader2 on its own thread. It adds a
 * ResponseHandler.FrameResponseHandler to the reader's channel, sends the frame, then waits on its
 * latch, which the reader's cancel can count down early. A send failure reports -1 and a timeout
 * reports -3 to the callback, both with null data.
 */
package app.device;

import comm.frame.ChunkFrameHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import protocol.Frame;
import protocol.ResponseCallback;
import util3.Logger;

public class ExchangeThread extends Thread {

    public final CardReader2 cr;
    public final int i;
    public final ResponseCallback callback;
    public final Frame frame;
    public final int timeout;
    /**
     * True when the latch reached zero before the timeout.
     */
    public boolean awaited = false;
    public final CountDownLatch countDownLatch= new CountDownLatch(1);
    /**
     * A negative value means the send failed.
     */
    public int ss;

    public ExchangeThread(CardReader2 cr, int i, ResponseCallback responseCallback,Frame frame, int timeout){
        this.cr = cr;
        this.i = i;
        this.callback = responseCallback;
        this.frame = frame;
        this.timeout = timeout;
    }

    @Override
    public void run(){
        super.run();
        ChunkFrameHandler mSubject  = new ResponseHandler.FrameResponseHandler(this,CardReader2.getComm(this.cr));

        CardReader2.getChannel(cr).addListener(mSubject);
        ss = mSubject.sendPacket(frame);
        if (ss < 0) {
            Logger.debug("sendData err = {}", ss);
            CardReader2.getChannel(cr).removeListener(mSubject);
            callback.onResponse(-1, null);
            return;
        }
        // The latch is registered only after a successful send, so cancel only ever releases
        // threads that sent their frame.
        CardReader2.getPendingLatches(cr).add(countDownLatch);
        try {
            try {
                awaited = countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.debug("countDownLatch InterruptedException");
                // On interruption the thread returns at once, without calling the callback and
                // without removing its latch or listener.
                return;
            }
            CardReader2.getPendingLatches(cr).remove(countDownLatch);
            CardReader2.getChannel(cr).removeListener(mSubject);
        }catch (NullPointerException e){
            Logger.debug("mSubject a null object reference");
            return;
        }
        // A timeout is the only outcome this thread reports after a successful send.
        if (!awaited) {
            callback.onResponse(-3, null);
            return;
        }
    }
}
