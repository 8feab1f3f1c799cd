// Stand-in for the MoreFun YSDK slot serial port driver (serialport2.SerialPortDriver); the program only fetches it.
package serialport2;

public class SerialPortDriver {
}
