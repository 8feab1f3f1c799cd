// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.ProbeTable: which driver
// class serves which vendor/product id.
package com.hoho.android.usbserial.driver;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> products = new LinkedHashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(((long) vendorId << 16) | (productId & 0xFFFF), driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return products.get(((long) vendorId << 16) | (productId & 0xFFFF));
    }
}
