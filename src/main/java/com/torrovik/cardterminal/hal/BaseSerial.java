/*
 * Base for serial ports, USB or RS232. Its open method records the port, lets the subclass bind to
 * it, then applies the line settings. Subclasses supply writing, reading with an optional timeout
 * and terminator, and closing. The nested enums carry the numeric line settings with lookups from
 * plain integers, and SerialErrors turns serial failures into module-prefixed error codes.
 */
package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import app.error.ErrorCode;
import app.error.ModuleCode;

public abstract class BaseSerial {
    /**
     * Plain holder for where a port lives: its type, path and number, all mutable public fields.
     */
    public static class Port {
        public PortType type;
        public String path;
        public int number;
        public Port(final PortType type, final String path, final int number) {
            this.type = type;
            this.path = path;
            this.number = number;
        }
    }
    /**
     * Predicate over a byte array handed to the three-argument read; how its result is used is
     * left to the subclass.
     */
    public  interface Terminator {
        boolean terminate(final byte[] bytes);
    }

    /**
     * Set only by open, so it is null until the first open call, and it keeps the new value even
     * if initOpen then throws.
     */
    private Port port;

    public abstract void initPort(final Port port);
    public abstract void initOpen(final BaudRate baudRate, final DataBits dataBits, final Parity parity, final StopBits stopBits)
            throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException;
    public Port getPort() {
        return port;
    }
    /**
     * Final so every subclass follows the same order: the port is stored and passed to initPort
     * before initOpen applies baud rate, data bits, parity and stop bits. initPort declares no
     * exceptions, so only initOpen's exceptions leave here.
     */
    public final void open(final BaudRate baudRate, final DataBits dataBits, final Parity parity, final StopBits stopBits, final Port port)
            throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        this.port = port;
        this.initPort(this.port);
        this.initOpen(baudRate, dataBits, parity, stopBits);
    }
    public abstract void close() throws SerialNotOpenedException , SerialCloseException, SerialHardwareException;
    public abstract void write(final byte[] data)
            throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException;

    public abstract byte[] read(final int length)
            throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;
    public abstract byte[] read(final int length, final int timeout)
            throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;
    public abstract byte[] read(final int length, final int timeout, final Terminator terminator)
            throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;

    public enum BaudRate {
        BAUD_RATE_110 (110),
        BAUD_RATE_300 (300),
        BAUD_RATE_600 (600),
        BAUD_RATE_1200(1200),
        BAUD_RATE_2400(2400),
        BAUD_RATE_4800(4800),
        BAUD_RATE_9600(9600),
        BAUD_RATE_14400(14400),
        BAUD_RATE_56000(56000),
        BAUD_RATE_19200(19200),
        BAUD_RATE_38400(38400),
        BAUD_RATE_57600(57600),
        BAUD_RATE_115200 (115200),
        BAUD_RATE_230400(230400);

        private final int value;

        BaudRate(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Matches on the numeric rate, so 9600 returns BAUD_RATE_9600; a rate not listed, such as
         * 28800, gives null.
         */
        public static BaudRate fromIntValue(int param) {
            for (BaudRate val: BaudRate.values()) {
                if (val.getValue() == param) {
                    return val;
                }
            }
            return null;
        }
    }
    public enum DataBits {
        DATA_BITS_5(5),
        DATA_BITS_6(6),
        DATA_BITS_7(7),
        DATA_BITS_8(8);

        private final int value;

        DataBits(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Valid for 5 through 8; any other count gives null.
         */
        public static DataBits fromIntValue(int param) {
            for (DataBits val: DataBits.values()) {
                if (val.getValue() == param) {
                    return val;
                }
            }
            return null;
        }
    }

    public enum Parity {
        /**
         * The numbers are codes, not bit counts: 0 none, 1 even, 2 odd.
         */
        NO  (0),
        EVEN(1),
        ODD (2),;

        private final int value;

        Parity(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        public static Parity fromIntValue(int param) {
            for (Parity val: Parity.values()) {
                if (val.getValue() == param) {
                    return val;
                }
            }
            return null;
        }
    }

    public enum StopBits {
        STOP_BITS_1  (1),
        STOP_BITS_2  (2),
        /**
         * Code 3 is used for one and a half stop bits, so getValue is a code rather than a count
         * and fromIntValue(3) returns this constant.
         */
        STOP_BITS_1_5(3);

        private final int value;

        StopBits(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Returns null for any code other than 1, 2 or 3.
         */
        public static StopBits fromIntValue(int param) {
            for (StopBits val: StopBits.values()) {
                if (val.getValue() == param) {
                    return val;
                }
            }
            return null;
        }
    }
    public enum PortType {
        USB, RS232
    }

    /**
     * Serial error codes reported through the app's ErrorCode contract, all in the serial module.
     */
    public enum SerialErrors implements ErrorCode {
        SERIAL_NOT_AVAILABLE (1),
        SERIAL_CANNOT_OPEN (2),
        SERIAL_INVALID_PARAMS (3),
        SERIAL_NOT_OPENED (4),
        SERIAL_READ_WRITE_ERROR (5),
        SERIAL_TIMEOUT (6);
        private final int code;

        SerialErrors(int code) {
            this.code = code;
        }
        @Override
        public String code() {
            // The module code fills the thousands, so values must stay below 1000 to keep codes
            // distinct; with a module code of 12, SERIAL_TIMEOUT (6) becomes "12006".
            final int moduleCode = this.getModuleCode().code * 1000;
            return String.valueOf(this.getValue() + moduleCode);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_SERIAL;
        }

        @Override
        public int getValue() {
            return code;
        }
    }
}
