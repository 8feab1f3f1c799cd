/*
 * Implements SerialPort2 over a Bluetooth socket. connect() takes the "mac" parameter, resolves a
 * device name to an address from bonded devices or from a discovery scan, opens a socket through
 * BluetoothManager2 and starts a ConnectedThread that copies incoming bytes into a queue, which
 * read() and available() drain without blocking. init() must run first: it stores the Context and
 * registers DeviceReceiver on the main looper, and that receiver fills nameToAddress and flips the
 * disconnected flag. The reader thread and the receiver share running, disconnected and
 * nameToAddress with the calling thread; the map is guarded by locking on itself.
 */
package comm2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import app.codec2.LogUtil;
import app.codec3.ByteUtil;
import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import app.qrcode.ParamParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommBluetooth implements SerialPort2 {
	public ConnectedThread connectedThread;
	public final String tag = "CommBlue";
	public BluetoothDevice device = null;
	public BluetoothSocket socket = null;
	/**
	 * Belongs to this object, not to one reader, so stopping an old ConnectedThread clears it and
	 * starting a new one sets it again.
	 */
	public volatile boolean running;
	/**
	 * Read by connect() to hold off a reconnect that comes within 2000 ms of the last close or
	 * failed connect.
	 */
	public long lastCloseTime = 0;
	/**
	 * Device name to address, rebuilt for each discovery scan by DeviceReceiver; every access
	 * synchronizes on the map itself.
	 */
	public HashMap<String, String> nameToAddress = new HashMap<String, String>();
	public DeviceReceiver receiver;
	public Context context;
	public boolean deviceFound = false;
	/**
	 * Starts true; cleared only by a successful connectDevice() and set again by the reader thread
	 * on an IOException or by an ACL disconnect of the current device.
	 */
	public boolean disconnected = true;

	public static HashMap getNameToAddress(CommBluetooth comm) {
		return comm.nameToAddress;
	}

	public static BluetoothDevice getDevice(CommBluetooth comm) {
		return comm.device;
	}

	@Override
	public int write(byte[] writeBuf, int offset, int len) {
		Log.w(tag, "send data len=" + len);
		// Writes synchronously on the caller's thread; an IOException is logged and reported as 0
		// bytes written instead of being thrown.
		try {
			OutputStream os = socket.getOutputStream();

			os.write(writeBuf, offset, len);

		} catch (IOException e) {
			Log.w(tag, e.getMessage());
			return 0;
		}

		return len;
	}

	//---------------------------------------------------------------

	/**
	 * 检测| name|转成mac地址
	 * 
	 * @param name$mac 蓝牙名称或mac地址
	 */
	public String resolveMac(String name$mac) {

		String m = null;
		// Only the length and the colons at index 2, 5, 8 and 11 are checked, so
		// "00:11:22:33:44:55" is returned as is, while "MP-1234" goes to the name lookup, which
		// may return null.
		if (name$mac.length() == 17 // length of "XX:XX:XX:XX:XX:XX"
				&& name$mac.charAt(2) == ':'
				&& name$mac.charAt(5) == ':'
				&& name$mac.charAt(8) == ':'
				&& name$mac.charAt(11) == ':') {
			return name$mac;
		} else {
			m= findAddressByName(name$mac);
			if (m == null) {
				Log.w(tag, "bluename not found " + name$mac);
			}
		}

		return m;
	}

	@Override
	public void close() {

		// Only the broadcast receiver is dropped, and it is dropped on the main thread where
		// init() registered it; the socket and reader thread are left to disconnect().
		if (context != null) {
			try {
				final Handler mainHandler = new Handler(context.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						unregisterReceiver();
					}
				});

			} catch (Exception e) {
				Log.w(tag, "destory: " + e.getMessage());
			}
		}
	}

	@Override
	public void clearBuffer() {
		try {
			if (connectedThread != null) {
				connectedThread.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 搜索bid
	 */

	public final String findAddressByName(String name) {
		Log.d(tag, "bluenametoblueMac");
		// Bonded devices are checked first with no scan. Otherwise a discovery runs and the map is
		// polled 100 times at 100 ms (about 10 s), ending early when ApduParser.stopFlag is set. A
		// match depends on DeviceReceiver being registered by init(), and null comes back on
		// timeout.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			adapter.enable();
		}
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		for (BluetoothDevice d : devices) {
			if (name.equals(d.getName())) {
				return d.getAddress();
			}
		}
		adapter.startDiscovery();
		// Clearing after discovery starts drops names from earlier scans, so only devices reported
		// in this scan can match.
		synchronized (nameToAddress) {
			nameToAddress.clear();
		}

		for (int i = 100; i > 0 && !ApduParser.stopFlag; i--) {
			try {
				synchronized (nameToAddress) {
					if (nameToAddress.containsKey(name)) {
						adapter.cancelDiscovery();
						return nameToAddress.get(name);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// Discovery is cancelled on both the found and timeout paths so it does not keep running
		// during the socket connect.
		adapter.cancelDiscovery();
		Log.v(tag, "blueName to blueMac " + name);

		return null;
	}

	@Override
	public int read(byte[] data, int offset, int length) {
		// Non-blocking: returns the number of queued bytes copied, which is 0 when nothing has
		// arrived.
		return connectedThread.read(data, offset, length);
	}

	@Override
	public void init(Context context) {
		Log.w(tag, "init CommBluetooth ");
		this.context = context;
		try {
			Log.w(tag, "init CommBluetooth" + this.context.toString());
			// Both steps are posted to the main looper, so the receiver may not yet exist when
			// init() returns. Unregistering first keeps a second init() from leaving two receivers
			// registered.
			final Handler mainHandler = new Handler(this.context.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					unregisterReceiver();
					registerReceiver();
				}
			});
		} catch (Exception e) {
			Log.w(tag, "init: " + e.getMessage());
		}
	}


	// 连接方法
	public boolean connectDevice() {
		try {
			Log.d(tag, "connectBluetoothDevice");
			// Any exception from the connect is turned into a null socket so the failure path
			// below handles it.
			socket = BluetoothManager2.connect(device);
		} catch (Exception e) {
			Log.d(tag, "connectBluetoothDevice exception");
			e.printStackTrace();
			socket = null;
		}

		if (socket != null) {
			Log.d(tag, "socket !=null");
			disconnected = false;
			// The previous reader must have finished before a new one starts: stop() clears the
			// shared running flag and waits for its state to reach 1, then start() sets running
			// again.
			if (connectedThread != null) {
				connectedThread.stop();
				connectedThread = null;
			}

			connectedThread = new ConnectedThread(socket);
			connectedThread.start();
			Log.d(tag, "ConnectedThread true");
			return true;
		}
		// A failed attempt counts as a close, so a retry within 2 s waits in connect().
		lastCloseTime = System.currentTimeMillis();
		return false;
	}

	public void unregisterReceiver() {

		Log.w(tag, "unregisterReceiver: ");
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.w(tag, e.getMessage());
			}
		}
		// Cleared even when unregistering threw, so a later registerReceiver() always makes a
		// fresh instance.
		receiver = null;
	}

	public void registerReceiver() {
		try {
			Log.w(tag, "registerReceiver: ");
			receiver = new DeviceReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// ACL disconnects mark the current link closed; ACTION_FOUND results feed name lookup
			// and the search listener.
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.w(tag, e.getMessage());

		}
	}

	@Override
	public boolean connect(String str) {
		Log.d(tag, "connect:" + str);

		// Example: a close 500 ms ago gives past = 500, and the full 2000 ms is slept, not the
		// remaining 1500. past must be above 0, so a clock set backwards skips the wait.
		final long past = System.currentTimeMillis() - lastCloseTime;
		if (past < 2000 && past > 0) {
			try {
				Thread.sleep(2000);// 距离上次关闭不足2秒时等待后重连
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// Any open socket and reader are torn down before the device is replaced.
		disconnect();

		boolean btEnabled = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		btEnabled = adapter.isEnabled();
		if (!btEnabled) {
			btEnabled = adapter.enable();
		}

		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		Map<String, String> map = ParamParser.parseParams(str);

		device = null;
		try {
			// A missing "mac" key throws here, and the catch below turns it into false.
			String blueMac = map.get("mac").toString();

			blueMac = resolveMac(blueMac);
			if (blueMac != null) {
				device = adapter.getRemoteDevice(blueMac);
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		adapter.cancelDiscovery();
		return connectDevice();
	}

	@Override
	public boolean isOpen() {
		// Both conditions are needed: the socket may still be set while the reader or the receiver
		// has already marked the link down.
		if (socket == null)
			return false;
		return !disconnected;
	}

    public class CreateBondTask implements Runnable {
		public BluetoothDevice device;

		public CreateBondTask(BluetoothDevice device) {
			this.device = device;
		}

		@SuppressLint("NewApi")
		public void run() {
			try {
				// createBond is looked up by reflection and runs on the main looper through
				// createBond(String); any failure is only printed.
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond", null);
				createBondMethod.invoke(device, null);

				Log.w(tag, "createBond  \tcreateBondMethod.invoke(btDev); ");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 配对蓝牙设备。
	 *
	 * @param mac
	 *            蓝牙设备mac地址
	 * @return true表示配对结果是成功的; false表示配对未成功.
	 */
	public boolean createBond(String mac) {

		// Polls the bond state up to 30 times at 1 s. bonded starts at 1 and drops to 0 once a
		// bond request has been posted or BOND_BONDING is seen. BOND_NONE seen again after that
		// means pairing ended without a bond, so it returns false. Example: NONE, BONDING,
		// BONDING, BONDED ends with a 3 s pause and true. Needs context from init().
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return false;
		adapter.cancelDiscovery();

		BluetoothDevice btDev = null;

		boolean rtn = false;
		for (int i = 30, bonded = 1; !rtn && i > 0; i--) {
			// Cancellation is checked once per second, so a stop takes effect within about one
			// poll.
			if (ApduParser.stopFlag)
				break; // 那边取消了
			try {
				btDev = adapter.getRemoteDevice(mac);
				Log.d(tag, "getBondState:" + btDev.getBondState());
				if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
					Log.v(tag, "BluetoothDevice.BOND_NONE " + mac);
					if (bonded == 0) {
						return false;
					}
					bonded = 0;
					new Handler(context.getMainLooper()).post(new CreateBondTask(btDev));

				} else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
					Log.d(tag, "BluetoothDevice.BOND_BONDED " + mac);
					if (bonded == 0) {
						Log.v(tag, "BluetoothDevice.BOND_BONDED Sleep");
						ByteUtil.sleepQuietly(3 * 1000);
					}
					rtn = true;
					break;
				} else if (btDev.getBondState() == BluetoothDevice.BOND_BONDING) {
					Log.d(tag, "BluetoothDevice.BOND_BONDING " + mac);
					bonded = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!rtn)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			LogUtil.logWithCount("createBond bond_nonecount:", i - 1, tag);
		}

		Log.d(tag, "createBond isBond:" + rtn);
		return rtn;
	}

	static public boolean cancelBondProcess(Class btClass,
                                            BluetoothDevice device) throws Exception
 {

		// Exceptions from the reflective lookup or call reach the caller, and the boolean result
		// is unboxed as returned.
		Method createBondMethod = btClass.getMethod("cancelBondProcess");

		boolean result = (Boolean) createBondMethod.invoke(device);

		return result;

	}

	public class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			BluetoothDevice btDevice;
			String addrs;
			try {
				if (BluetoothDevice.ACTION_ACL_DISCONNECTED
						.equals(intent.getAction())) {
					Log.d(tag, ">>>BluetoothDevice.ACTION_ACL_DISCONNECTED");
					// addrs stays empty when no device is selected, so the address check below
					// matches nothing.
					btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					addrs = "";
					if(device!=null) {
						addrs = device.getAddress();
					}
					Log.d(tag, "btDevice.getAddress():" + btDevice.getAddress());
					Log.d(tag, "addrs:" + addrs);
					if(btDevice.getAddress().equals(addrs)){
						disconnected = true;
						DeviceApi.connectionListener.onDeviceDisconnected(btDevice.getAddress());
					}

				} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					Log.v(tag, "### BT BluetoothDevice.ACTION_FOUND ##");

					btDevice = (BluetoothDevice) intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (btDevice != null) {
						// 搜索过程中会发现同一台device多次，
						Log.v(tag, "Name : " + btDevice.getName()
								+ " Address: " + btDevice.getAddress());
						synchronized (nameToAddress) {
							// One device can be reported many times in a scan; each report
							// overwrites its entry. A device with no name is stored under a null
							// key, which HashMap accepts.
							nameToAddress.put(btDevice.getName(), btDevice.getAddress());
						}

						addrs = "";
						if (device != null)
							addrs = device.getAddress();
						if (btDevice.getAddress().equals(addrs)) {
							deviceFound = true;
							DeviceApi.connectionListener.onDeviceFound(btDevice.getAddress());
						}

						if (DeviceApi.searchListener != null){
							// 过滤设置的名称
							String bname = btDevice.getName();
							// Only names starting with "MP-" reach the search listener; unnamed
							// devices are skipped.
							if (bname != null && bname.startsWith("MP-")) {
								DeviceApi.searchListener.onDeviceDiscovered(btDevice);
							}

						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void disconnect() {
		// Closing the socket unblocks the reader's pending read with an IOException, so its run
		// loop ends and stop() does not wait the full 10 s. lastCloseTime is set even when closing
		// threw.
		boolean connected = this.socket != null;
		if (connected) {// already connected
			try {
				InputStream tmpIn = this.socket.getInputStream();
				OutputStream tmpOut = this.socket.getOutputStream();

				if (tmpIn != null) {
					// Close the input stream
					tmpIn.close();
					Log.w(tag,
							"[disconnectSocket] Close the input stream");
				}

				if (tmpOut != null) {
					// Close the output stream
					tmpOut.close();
					Log.w(tag,
							"[disconnectSocket] Close the output stream");
				}

				if (this.socket != null) {
					this.socket.close();
					Log.w(tag,
							"[disconnectSocket] Close bluetooth socket "
									+ this.socket.toString()
									+ " ; device name is "
									+ this.socket.getRemoteDevice()
											.getName());
				}
				this.socket = null;
				if (connectedThread != null) {
					connectedThread.stop();
					connectedThread = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			lastCloseTime = System.currentTimeMillis();

		}
	}

	@Override
	public int available() {
		// Same count as the reader's queue size; bytes stay queued until read() or clearBuffer()
		// takes them.
		return connectedThread.available();
	}

	/**
	 * This thread runs during a connection with a remote device. It reads
	 * incoming data into a queue.
	 *
	 */
	public class ConnectedThread implements Runnable {
		public BluetoothSocket socket;
		public InputStream mmInStream;
		public Thread thread = null;
		/**
		 * Unbounded FIFO: the reader thread appends at the tail and read() polls from the head on
		 * the caller's thread.
		 */
		public ConcurrentLinkedQueue<Byte> queue = new ConcurrentLinkedQueue<Byte>();
		/**
		 * Set to 0 when run() starts and to 1 when it leaves its loop; stop() waits on this value.
		 */
		public volatile int state = 0; // 0 run 1 stoped

		public int read(byte[] data, int offset, int length) {
			int cs = 0;
			while (cs < length && !queue.isEmpty()) {// pop_front
				Byte b = queue.poll();
				if (b == null) break;
				data[cs + offset] = b;
				cs++;
			}
			return cs;

		}

		public void start() {
			running = true;
			thread.start();
		}

		public void stop() {
			running = false;
			// Waits at most 100 times 100 ms (about 10 s) and returns even if the thread has not
			// finished.
			for (int i = 100; this.state != 1 && i > 0; i--) {
				ByteUtil.sleepQuietly(100);//wait stoped disconnect
				Log.w(tag, "ConnectedThread stop wait status " + this.state);

			}// wait close done

		}

		public int available() {
			return queue.size();
		}

		public void clear() {
			queue.clear();
		}

		public ConnectedThread(BluetoothSocket socket) {
			// The thread is named after the remote device and is not started until start() is
			// called.
			this.thread = new Thread(this, socket.getRemoteDevice().toString());
			this.socket = socket;
			InputStream tmpIn = null;

			// Get the BluetoothSocket input stream
			try {
				tmpIn = socket.getInputStream();
				Log.i(tag,
						"[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
			} catch (IOException e) {
				Log.e(tag, "[ConnectedThread] temp sockets not created", e);
			}

			mmInStream = tmpIn;

		}

		public void run() {

			Log.d(tag, "BEGIN ConnectedThread" + this);
			byte[] buffer = new byte[4096];
			this.state = 0;

			// Keep listening to the InputStream while connected

			clear();
			int len;
			while (running) {
				try {

					// Read from the InputStream
					Log.i(tag, "read start");
					Log.i(tag,  "mmInStream.read queueData.size(): " + queue.size() );
                    // Blocks until data arrives or the socket closes; at most 4096 bytes come per
                    // call.
                    len = mmInStream.read(buffer,0,buffer.length);
					Log.i(tag, "[ConnectedThread] mmInStream.read: "
							+ len);

					if (len > 0) {
						for (int index = 0; index < len; index++) {
							queue.add(buffer[index]); //pop_back
						}
						Log.i(tag,
								"[ConnectedThread] queueData.add bytes: " + len);
					}

					Log.i(tag, "[ConnectedThread] read bytes: " + len);
				} catch (IOException e) {
					Log.w(tag, "[ConnectedThread] connection lost", e);
					Log.w(tag,
							"[ConnectedThread] disconnect the socket");
					// Marks the outer connection closed so isOpen() returns false after the link
					// drops.
					disconnected = true;
					break;

				}
			}
			this.state = 1;

		}

	}

}
