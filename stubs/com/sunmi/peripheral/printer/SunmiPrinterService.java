// Stand-in for the Sunmi printer library's SunmiPrinterService handed out on connect.
package com.sunmi.peripheral.printer;

public class SunmiPrinterService extends k_2 {
}
