/*
 * Opens a classic Bluetooth RFCOMM socket to a device by trying four socket factories on
 * BluetoothDevice, each found by reflection. The first two are an insecure and then a secure
 * socket to the SPP service record, and the last two are a secure and then an insecure socket on a
 * fixed channel. Each helper follows one pattern: build the socket, call DeviceGate.prepare, sleep
 * for the delay, connect and return it. On failure it closes the socket and returns null. connect
 * moves to the next helper only when the one before returned null.
 */
package comm2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import gate.DeviceGate;

public class BluetoothManager2 {
    public static final String TAG = "BluetoothManagerBase";
    /**
     * Standard Serial Port Profile UUID, used by the two service-record attempts.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Channel for the last, insecure fallback, whereas createRfcommSocket always passes 1.
     */
    public static int channel = 1;

    // Tries each socket kind in turn until one of them connects.
    public static BluetoothSocket connect(BluetoothDevice device) {
        UUID tmpUUID = SPP_UUID;
        Log.d(TAG, "connectBluetoothDevice");
        Log.d(TAG, "connectBluetoothDevice createInsecureRfcommSocketToServiceRecord");
        // Each attempt whose socket gets built sleeps 3000 ms before connecting, so four failures
        // can take over 12 seconds.
        BluetoothSocket socket = connectInsecureSocket(device, tmpUUID, 3000);
        if (socket == null) {
            Log.d(TAG, "connectBluetoothDevice createRfcommSocketToServiceRecord");
            socket = connectRfcommSocketToServiceRecord(device, tmpUUID, 3000);
        }
        if (socket == null) {
            Log.d(TAG, "connectBluetoothDevice createRfcommSocket");
            socket = createRfcommSocket(device, 3000);
        }
        if (socket == null) {
            Log.d(TAG, "connectBluetoothDevice createInsecureRfcommSocket");
            socket = createInsecureRfcommSocket(device, channel, 3000);
        }
        return socket;
    }


    public static BluetoothSocket createRfcommSocket(BluetoothDevice device, int delay) {
        Log.d(TAG, "createRfcommSocket>>>4");
        BluetoothSocket socket = null;
        BluetoothSocket tmp = null;
        try {
            int val = 1;
            // Reflection failures are caught and printed, which leaves tmp null.
            tmp = reflectRfcommSocket(device, val);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // prepare runs even when no socket was built, and an exception from it goes to the
            // catch below.
            DeviceGate.prepare();

            if (tmp != null) {
                try {
                    Thread.sleep(delay);
                    Log.d(TAG, "createRfcommSocket socket !=null");
                    // connect blocks until the link is up or it throws. An IOException lands in
                    // the outer catch, which closes the socket and leaves socket null.
                    tmp.connect();

                } catch (InterruptedException e) {
                    // An interrupted sleep skips connect, and the socket is still returned without
                    // being connected.
                    e.printStackTrace();
                }
            }
            socket = tmp;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createRfcommSocket IOException");
            try {
                // tmp can be null here when reflection failed and prepare threw, and the
                // NullPointerException catch covers that case.
                tmp.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
        return socket;
    }


    /**
     * Same flow as createRfcommSocket, with i as the channel and j as the delay in milliseconds.
     */
    public static BluetoothSocket createInsecureRfcommSocket(BluetoothDevice device, int i, int j) {
        Log.d(TAG, "createInsecureRfcommSocket>>>3");
        BluetoothSocket socket = null;
        BluetoothSocket tmp = null;
        try {
            tmp = reflectInsecureRfcommSocket(device, i);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DeviceGate.prepare();

            if (tmp != null) {
                try {
                    Thread.sleep(j);
                    Log.d(TAG, "createInsecureRfcommSocket socket !=null");
                    tmp.connect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            socket = tmp;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createInsecureRfcommSocket IOException");
            try {
                tmp.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
        return socket;
    }

    /**
     * Looks up the UUID overload by reflection and invokes it. Lookup and invocation failures
     * reach the caller as checked exceptions.
     */
    public static BluetoothSocket createInsecureSocketToServiceRecord(BluetoothDevice device, UUID tmpUUID) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.d(TAG, "createInsecureRfcommSocketToServiceRecord...");
        Class<?> clazz = device.getClass();
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = UUID.class;
        Method sock = clazz.getMethod("createInsecureRfcommSocketToServiceRecord", paramTypes);
        Object[] args = new Object[1];
        args[0] = tmpUUID;
        BluetoothSocket tmp = (BluetoothSocket) sock.invoke(device, args);
        Log.d(TAG, "createInsecureRfcommSocketToServiceRecord:" + tmp);
        return tmp;
    }

    /**
     * First attempt in connect, where j is the delay in milliseconds. The catch and close path is
     * the same as in the other helpers.
     */
    public static BluetoothSocket connectInsecureSocket(BluetoothDevice device, UUID tmpUUID, int j) {
        Log.d(TAG, "createInsecureRfcommSocketToServiceRecord>>>1");
        BluetoothSocket socket = null;
        BluetoothSocket tmp = null;
        try {
            tmp = createInsecureSocketToServiceRecord(device, tmpUUID);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DeviceGate.prepare();

            if (tmp != null) {
                Log.d(TAG, "createInsecureRfcommSocketToServiceRecord socket !=null");
                try {
                    Thread.sleep((long) j);
                    tmp.connect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            socket = tmp;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createInsecureRfcommSocketToServiceRecord IOException");
            try {
                tmp.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }

        return socket;
    }

    /**
     * Integer.TYPE picks the overload that takes a primitive int, and invoke unboxes the boxed
     * argument.
     */
    public static BluetoothSocket reflectInsecureRfcommSocket(BluetoothDevice device, int i) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(TAG, "createInsecureRfcommSocket...");
        Class<?> clazz = device.getClass();
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = Integer.TYPE;
        Method sock = clazz.getMethod("createInsecureRfcommSocket", paramTypes);
        Object[] args = new Object[1];
        args[0] = i;
        BluetoothSocket tmp = (BluetoothSocket) sock.invoke(device, args);
        Log.i(TAG, "createInsecureRfcommSocketMethod:" + tmp);
        return tmp;
    }

    /**
     * Same reflective lookup as the insecure variant, but for the secure service-record socket.
     */
    public static BluetoothSocket reflectRfcommSocketToServiceRecord(BluetoothDevice device, UUID tmpUUID) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(TAG, "createRfcommSocketToServiceRecord...");
        Class<?> clazz = device.getClass();
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = UUID.class;
        Method sock = clazz.getMethod("createRfcommSocketToServiceRecord", paramTypes);
        Object[] args = new Object[1];
        args[0] = tmpUUID;
        BluetoothSocket tmp = (BluetoothSocket) sock.invoke(device, args);
        Log.i(TAG, "createRfcommSocketToServiceRecord:" + tmp);
        return tmp;
    }

    /**
     * Second attempt in connect: it tries only after the insecure service-record attempt returned
     * null.
     */
    public static BluetoothSocket connectRfcommSocketToServiceRecord(BluetoothDevice device, UUID tmpUUID, int delay) {
        Log.d(TAG, "createRfcommSocketToServiceRecord>>>2");
        BluetoothSocket socket = null;
        BluetoothSocket tmp = null;
        try {
            tmp = reflectRfcommSocketToServiceRecord(device, tmpUUID);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DeviceGate.prepare();

            if (tmp != null) {
                try {
                    Thread.sleep(delay);
                    tmp.connect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            socket = tmp;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createRfcommSocketToServiceRecord IOException");
            try {
                tmp.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }

        return socket;
    }

    /**
     * val is the RFCOMM channel number passed to the int overload.
     */
    public static BluetoothSocket reflectRfcommSocket(BluetoothDevice device, int val) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(TAG, "createRfcommSocket...");
        Class<?> clazz = device.getClass();
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = Integer.TYPE;
        Method sock = clazz.getMethod("createRfcommSocket", paramTypes);
        Object[] args = new Object[1];
        args[0] = val;
        BluetoothSocket tmp = (BluetoothSocket) sock.invoke(device, args);
        Log.i(TAG, "createRfcommSocketMethod:" + tmp);
        return tmp;
    }


    /**
     * Reads the device's service UUIDs by reflection and returns null when any step throws. It is
     * an instance method, unlike the rest of the class, so it needs an object to call.
     */
    public final ParcelUuid[] fetchUuids(BluetoothDevice addr) {
        try {
            Method method = addr.getClass().getMethod("getUuids", (Class<?>[]) null);
            ParcelUuid[] uuids = (ParcelUuid[]) method.invoke(addr, (Object[]) null);
            return uuids;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
