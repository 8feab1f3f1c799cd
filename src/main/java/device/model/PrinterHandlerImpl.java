package device.model;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import apdu.LimitSet;

/**
 * The terminal's RS232 (COM) port driver of DeviceEngine.getSlotHandler: applyStatus opens the
 * port (status = baud rate, count = data bits, flag = parity, level = stop bits), writeBuffer
 * sends, writeBufferTimed waits up to its timeout for data, readBuffer takes what is waiting,
 * getState closes the port. Codes: -4004 port not open, -4005 close failed, -4001 open failed,
 * -4007 bad parameters, -4002 write failed.
 */
public class PrinterHandlerImpl implements PrinterHandler {
	public final int port;
	public boolean opened;

	public PrinterHandlerImpl(Context context, int port) {
		this.port = port;
	}

	@Override
	public int applyStatus(DeviceStatus state) {
		if (state == null || state.getStatus() <= 0) {
			return -4007;
		}
		LimitSet config = new LimitSet();
		config.min = state.getStatus();
		config.max = state.getCount();
		config.warn = state.getFlag();
		config.alert = state.getLevel();
		if (Ddi.i(port, config) != 0) {
			return -4001;
		}
		opened = true;
		return 0;
	}

	@Override
	public int getState() {
		if (!opened) {
			return -4004;
		}
		opened = false;
		return Ddi.ddi_com_close(port) == 0 ? 0 : -4005;
	}

	@Override
	public int writeBuffer(byte[] data, int length) {
		if (!opened) {
			return -4004;
		}
		if (data == null || length < 0 || length > data.length) {
			return -4007;
		}
		return Ddi.ddi_com_write(port, data, length) == length ? 0 : -4002;
	}

	@Override
	public int writeBufferTimed(byte[] data, int length, long timeout) {
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			int n = readBuffer(data, length);
			if (n != 0 || System.currentTimeMillis() >= deadline) {
				return n;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
		}
	}

	@Override
	public int readBuffer(byte[] data, int length) {
		if (!opened) {
			return -4004;
		}
		int n = Ddi.ddi_com_read(port, data, Math.min(length, data.length));
		return n == -1 ? 0 : n < 0 ? -4004 : n;
	}

	@Override
	public void reset() {
		Ddi.ddi_com_clear(port);
	}
}
