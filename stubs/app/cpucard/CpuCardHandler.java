// Stand-in for the MoreFun YSDK CPU card handler (app.cpucard.CpuCardHandler): powers the card in one reader and
// passes APDUs to it. The power state is the reader's, as on a device: every handler of a reader sees it.
package app.cpucard;

import android.os.RemoteException;

import com.morefun.yapi.device.reader.icc.b_2;

import java.io.ByteArrayOutputStream;

public class CpuCardHandler {
    private final b_2 reader;

    public CpuCardHandler(b_2 reader) {
        this.reader = reader;
    }

    /** Powers the card on and copies its ATR into atr; the ATR length, 0 when there is no card. */
    public int receive(byte[] atr) throws RemoteException {
        byte[] answer = reader.atr();
        if (reader.card() == null || answer == null) {
            return 0;
        }
        System.arraycopy(answer, 0, atr, 0, Math.min(atr.length, answer.length));
        reader.powered = true;
        return answer.length;
    }

    /** Sends the command and fills in the answer; 0, or -1 when the card is not powered or gone. */
    public int exchange(CpuApdu apdu) throws RemoteException {
        b_2.Card card = reader.card();
        if (!reader.powered || card == null) {
            return -1;
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(apdu.cla);
        command.write(apdu.ins);
        command.write(apdu.p1);
        command.write(apdu.p2);
        if (apdu.lc > 0) {
            command.write(apdu.lc);
            command.write(apdu.dataIn, 0, apdu.lc);
        }
        if (apdu.le >= 0) {
            command.write(apdu.le);
        }
        byte[] response = card.transmit(command.toByteArray());
        if (response == null || response.length < 2) {
            return -1;
        }
        apdu.dataOutLen = response.length - 2;
        System.arraycopy(response, 0, apdu.dataOut, 0, apdu.dataOutLen);
        apdu.swa = response[response.length - 2];
        apdu.swb = response[response.length - 1];
        return 0;
    }

    /** Powers the card off. */
    public void reset() throws RemoteException {
        reader.powered = false;
    }
}
