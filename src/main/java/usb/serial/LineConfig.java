/*
 * Holds the USB vendor and product id that identify the device, plus the serial line settings used
 * to open it. UsbCdcPort.open reads the fields through the getters.
 */
package usb.serial;

public class LineConfig {
    public int baudRate;
    public int dataBits;
    public int parity;
    /**
     * If vendorId and productId are both 0, UsbCdcPort.open takes the first port it finds,
     * whatever its ids.
     */
    public int productId;
    public int stopBits;
    public int vendorId;

    /**
     * The defaults are 115200 baud, 8 data bits, parity 0 and 1 stop bit, together with a fixed
     * vendor and product id.
     */
    public LineConfig() {
        this.vendorId = 1659;
        this.productId = 9123;
        this.baudRate = 115200;
        this.dataBits = 8;
        this.parity = 0;
        this.stopBits = 1;
    }

    public int getBaudRate() {
        return this.baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getDataBits() {
        return this.dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getParity() {
        return this.parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getProductId() {
        return this.productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStopBits() {
        return this.stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getVendorId() {
        return this.vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
    /**
     * Parity comes before stop bits here, while openWithParams takes stop bits before parity, so
     * arguments cannot be passed through in the same order.
     */
    public LineConfig(int vendorId, int productId, int baudRate, int dataBits, int parity, int stopBits) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
    }
}
