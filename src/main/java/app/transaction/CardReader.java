package app.transaction;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import apdu.ConfigRecord;
import apdu.CounterSet;
import apdu.KeyInfo2;
import apdu.ShortBuffer;
import apdu.Sle4428Params;
import apdu.Sle4442Params;
import apdu.StatusRegister;
import apdu.ThresholdSet;
import apdu.TimerState;

import app.reader.CardTypes;
import app.reader.MemoryCardType;
import app.reader.SlotType;

import util3.Logger;

/**
 * Connects the transaction interface to the Ddi memory-card calls, with one switch on the card
 * type per operation. Results share one convention: -2 for a null argument or an AT24C type an
 * operation leaves out, -1 for a nonzero driver code, an unlisted type or anything thrown, and 0
 * or the status word on success.
 */
public class CardReader implements TransactionProcessor {
    public Context context;
    public int handle;

    public CardReader(Context context, SlotType slotType){
        this.context = context;
        this.handle = CardTypes.getPsamSlotIndex(slotType);
    }

    /**
     * Writes to the card by filling the parameter record for the card's family with the command's
     * address, length and mode. Every nonzero driver code becomes -1, so the raw value only shows
     * in the log line.
     */
    @Override
    public int verifyHeader(WriteCommand verify) {
        if (verify == null)
            return -2;

        try {
            int ret = -1;

            // the numeric values assigned below select the chip variant for the driver
            switch (verify.getType()) {
                // SLE4442 and SLE4428 each have their own record and call. The data array and the
                // length go through unchanged.
                case SLE4442:
                    Sle4442Params param0 = new Sle4442Params(0);
                    param0.offset = verify.getAddress();
                    param0.length = verify.getLength();
                    param0.mode = verify.getMode();
                    ret = Ddi.K(param0, verify.getData(), verify.getLength());
                    break;

                case SLE4428:
                    Sle4428Params param1 = new Sle4428Params(0);
                    param1.offset = verify.getAddress();
                    param1.length = verify.getLength();
                    param1.mode = verify.getMode();
                    ret = Ddi.I(param1, verify.getData(), verify.getLength());
                    break;

                // All seven AT24C sizes share CounterSet and one call, with limit running 0 to 6
                // in the order listed. encodeFrame uses the same value for each type, so the two
                // switches must change together. There is no mode field here, so the command's
                // mode is ignored for this family.
                case AT24C01:
                    CounterSet param5 = new CounterSet(0);
                    param5.count = verify.getAddress();
                    param5.max = verify.getLength();
                    param5.limit = 0;
                    ret = Ddi.n(param5, verify.getData(), verify.getLength());
                    break;

                case AT24C02:
                    CounterSet param6 = new CounterSet(0);
                    param6.count = verify.getAddress();
                    param6.max = verify.getLength();
                    param6.limit = 1;
                    ret = Ddi.n(param6, verify.getData(), verify.getLength());
                    break;

                case AT24C04:
                    CounterSet param7 = new CounterSet(0);
                    param7.count = verify.getAddress();
                    param7.max = verify.getLength();
                    param7.limit = 2;
                    ret = Ddi.n(param7, verify.getData(), verify.getLength());
                    break;

                case AT24C08:
                    CounterSet param8 = new CounterSet(0);
                    param8.count = verify.getAddress();
                    param8.max = verify.getLength();
                    param8.limit = 3;
                    ret = Ddi.n(param8, verify.getData(), verify.getLength());
                    break;

                case AT24C16:
                    CounterSet param9 = new CounterSet(0);
                    param9.count = verify.getAddress();
                    param9.max = verify.getLength();
                    param9.limit = 4;
                    ret = Ddi.n(param9, verify.getData(), verify.getLength());
                    break;

                case AT24C32:
                    CounterSet param10 = new CounterSet(0);
                    param10.count = verify.getAddress();
                    param10.max = verify.getLength();
                    param10.limit = 5;
                    ret = Ddi.n(param10, verify.getData(), verify.getLength());
                    break;

                case AT24C64:
                    CounterSet param11 = new CounterSet(0);
                    param11.count = verify.getAddress();
                    param11.max = verify.getLength();
                    param11.limit = 6;
                    ret = Ddi.n(param11, verify.getData(), verify.getLength());
                    break;

                // AT88SC101, AT88SC102 and IS23SC1604 share ConfigRecord with delay 0, 1 and 2.
                // The methods below use the same 0, 1 and 2 for these types.
                case AT88SC101:
                    ConfigRecord param2 = new ConfigRecord(0);
                    param2.timeout = verify.getAddress();
                    param2.retries = verify.getLength();
                    param2.mode = verify.getMode();
                    param2.delay = 0;
                    ret = Ddi.w(param2, verify.getData(), verify.getLength());
                    break;

                case AT88SC102:
                    ConfigRecord param3 = new ConfigRecord(0);
                    param3.timeout = verify.getAddress();
                    param3.retries = verify.getLength();
                    param3.mode = verify.getMode();
                    param3.delay = 1;
                    ret = Ddi.w(param3, verify.getData(), verify.getLength());
                    break;

                case IS23SC1604:
                    ConfigRecord param4 = new ConfigRecord(0);
                    param4.timeout = verify.getAddress();
                    param4.retries = verify.getLength();
                    param4.mode = verify.getMode();
                    param4.delay = 2;
                    ret = Ddi.w(param4, verify.getData(), verify.getLength());
                    break;

                // AT88SC153 and AT88SC1608 get 1 and 2 here and in every other method except
                // readTerminal.
                case AT88SC153:
                    TimerState param12 = new TimerState(0);
                    param12.timeout = verify.getAddress();
                    param12.remaining = verify.getLength();
                    param12.tick = verify.getMode();
                    param12.start = 1;
                    ret = Ddi.p(param12, verify.getData(), verify.getLength());
                    break;

                case AT88SC1608:
                    TimerState param13 = new TimerState(0);
                    param13.timeout = verify.getAddress();
                    param13.remaining = verify.getLength();
                    param13.tick = verify.getMode();
                    param13.start = 2;
                    ret = Ddi.p(param13, verify.getData(), verify.getLength());
                    break;

                // An unlisted type returns -1 without logging. A null type makes the switch throw
                // NullPointerException, which the catch turns into the same -1.
                default:
                    return -1;
            }

            // Logs the raw driver code before it is reduced to 0 or -1.
            Logger.log("write{}", ret);

            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            // NoSuchMethodError and UnsatisfiedLinkError are Errors, not Exceptions. Catching them
            // turns a missing native library, or a driver without the method, into -1 instead of a
            // crash.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Nothing is caught here, so unlike every other method, an exception or linkage error from the
     * call reaches the caller.
     */
    @Override
    public void flush() {
            Ddi.e0();
    }

    /**
     * Returns the status word the call writes into sw[0]. The AT24C types return -2 because this
     * operation does not cover them.
     */
    @Override
    public int readCard(QueryRequest query) {
        if (query == null)
            return -2;

        try {
            // A one-element array the call fills with the status word. It starts at 0 as every
            // Java int array does.
            int[] sw = new int[1];
            int ret = 0;

            switch (query.getType()) {
                case SLE4442:
                    ret = Ddi.d0(sw);
                    break;

                case SLE4428:
                    ret = Ddi.P(sw);
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                case AT88SC101:
                    ThresholdSet param0 = new ThresholdSet(0);
                    param0.high = query.getAddress();
                    param0.low = query.getLength();
                    param0.peak = 0;
                    ret = Ddi.y(param0, sw);
                    break;

                case AT88SC102:
                    ThresholdSet param1 = new ThresholdSet(0);
                    param1.high = query.getAddress();
                    param1.low = query.getLength();
                    param1.peak = 1;
                    ret = Ddi.y(param1, sw);
                    break;

                case IS23SC1604:
                    ThresholdSet param2 = new ThresholdSet(0);
                    param2.high = query.getAddress();
                    param2.low = query.getLength();
                    param2.peak = 2;
                    ret = Ddi.y(param2, sw);
                    break;

                // The length is cast to byte, so values above 127 wrap: 200 becomes -56 and 300
                // becomes 44.
                case AT88SC153:
                    StatusRegister param3 = new StatusRegister(0);
                    param3.length = (byte)query.getLength();
                    param3.sw2 = query.getAddress();
                    param3.sw1 = 1;
                    ret = Ddi.r(param3, sw);
                    break;

                case AT88SC1608:
                    StatusRegister param4 = new StatusRegister(0);
                    param4.length = (byte)query.getLength();
                    param4.sw2 = query.getAddress();
                    param4.sw1 = 2;
                    ret = Ddi.r(param4, sw);
                    break;

                default:
                    ret = -1;
                    break;
            }

            // Success returns the status word itself, not 0. Any nonzero driver code gives -1.
            return ret == 0 ? sw[0] : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends the request's data to the card, and the AT24C types return -2. For the AT88SC101
     * group, offset goes to code and length to size. For AT88SC153 and AT88SC1608, offset goes to
     * size and the length goes to keyType.
     */
    @Override
    public int sendReply(WriteRequest pack) {
        if (pack == null)
            return -2;

        try {
            int ret = 0;

            switch (pack.getType()) {
                case SLE4442:
                    ret = Ddi.m0(pack.getData());
                    break;

                case SLE4428:
                    ret = Ddi.k0(pack.getData());
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                case AT88SC101:
                    ShortBuffer param0 = new ShortBuffer();
                    param0.setData(pack.getData());
                    param0.code = pack.getOffset();
                    param0.size = pack.getLength();
                    param0.result = 0;
                    ret = Ddi.z(param0);
                    break;

                case AT88SC102:
                    ShortBuffer param1 = new ShortBuffer();
                    param1.setData(pack.getData());
                    param1.code = pack.getOffset();
                    param1.size = pack.getLength();
                    param1.result = 1;
                    ret = Ddi.z(param1);
                    break;

                case IS23SC1604:
                    ShortBuffer param2 = new ShortBuffer();
                    param2.setData(pack.getData());
                    param2.code = pack.getOffset();
                    param2.size = pack.getLength();
                    param2.result = 2;
                    ret = Ddi.z(param2);
                    break;

                case AT88SC153:
                    // keyType keeps only the low 8 bits of the length, so 256 becomes 0 and 300
                    // becomes 44.
                    KeyInfo2 param3 = new KeyInfo2();
                    param3.size = pack.getOffset();
                    param3.keyType = (byte)pack.getLength();
                    param3.mode = 1;
                    param3.setCheckValue(pack.getData());
                    ret = Ddi.s(param3);
                    break;

                case AT88SC1608:
                    KeyInfo2 param4 = new KeyInfo2();
                    param4.size = pack.getOffset();
                    param4.keyType = (byte)pack.getLength();
                    param4.mode = 2;
                    param4.setCheckValue(pack.getData());
                    ret = Ddi.s(param4);
                    break;

                default:
                    ret = -1;
                    break;
            }

            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads into a buffer of req.getLength() bytes and returns the first sw[0] of them on success,
     * or null otherwise. For example, a length of 16 with sw[0] of 10 gives a 10-byte array.
     */
    @Override
    public byte[] encodeFrame(ReadRequest req) {
        if (req == null)
            return null;

        try {
            int[] sw = new int[1];
            int ret = -1;
            byte[] data = null;

            // Each case sizes the buffer from the requested length before the call. A negative
            // length throws NegativeArraySizeException, and the method returns null.
            switch (req.getType()) {
                case SLE4442:
                    data = new byte[req.getLength()];
                    Sle4442Params param0 = new Sle4442Params(0);
                    param0.offset = req.getOffset();
                    param0.length = req.getLength();
                    param0.mode = req.getMode();
                    // mode 1 always reads 8 bytes from offset 0
                    if (param0.mode == 1) {
                        param0.offset = 0;
                        param0.length = 8;
                    }
                    ret = Ddi.L(param0, data, sw);
                    break;

                case SLE4428:
                    data = new byte[req.getLength()];
                    Sle4428Params param1 = new Sle4428Params(0);
                    param1.offset = req.getOffset();
                    param1.length = req.getLength();
                    param1.mode = req.getMode();
                    ret = Ddi.J(param1, data, sw);
                    break;

                // The limit values 0 to 6 must stay equal to the ones verifyHeader sets for the
                // same types.
                case AT24C01:
                    data = new byte[req.getLength()];
                    CounterSet param5 = new CounterSet(0);
                    param5.count = req.getOffset();
                    param5.max = req.getLength();
                    param5.limit = 0;
                    ret = Ddi.o(param5, data, sw);
                    break;

                case AT24C02:
                    data = new byte[req.getLength()];
                    CounterSet param6 = new CounterSet(0);
                    param6.count = req.getOffset();
                    param6.max = req.getLength();
                    param6.limit = 1;
                    ret = Ddi.o(param6, data, sw);
                    break;

                case AT24C04:
                    data = new byte[req.getLength()];
                    CounterSet param7 = new CounterSet(0);
                    param7.count = req.getOffset();
                    param7.max = req.getLength();
                    param7.limit = 2;
                    ret = Ddi.o(param7, data, sw);
                    break;

                case AT24C08:
                    data = new byte[req.getLength()];
                    CounterSet param8 = new CounterSet(0);
                    param8.count = req.getOffset();
                    param8.max = req.getLength();
                    param8.limit = 3;
                    ret = Ddi.o(param8, data, sw);
                    break;

                case AT24C16:
                    data = new byte[req.getLength()];
                    CounterSet param9 = new CounterSet(0);
                    param9.count = req.getOffset();
                    param9.max = req.getLength();
                    param9.limit = 4;
                    ret = Ddi.o(param9, data, sw);
                    break;

                case AT24C32:
                    data = new byte[req.getLength()];
                    CounterSet param10 = new CounterSet(0);
                    param10.count = req.getOffset();
                    param10.max = req.getLength();
                    param10.limit = 5;
                    ret = Ddi.o(param10, data, sw);
                    break;

                case AT24C64:
                    data = new byte[req.getLength()];
                    CounterSet param11 = new CounterSet(0);
                    param11.count = req.getOffset();
                    param11.max = req.getLength();
                    param11.limit = 6;
                    ret = Ddi.o(param11, data, sw);
                    break;

                case AT88SC101:
                    data = new byte[req.getLength()];
                    ConfigRecord param2 = new ConfigRecord(0);
                    param2.timeout = req.getOffset();
                    param2.retries = req.getLength();
                    param2.mode = req.getMode();
                    param2.delay = 0;
                    ret = Ddi.x(param2, data, sw);
                    break;

                case AT88SC102:
                    data = new byte[req.getLength()];
                    ConfigRecord param3 = new ConfigRecord(0);
                    param3.timeout = req.getOffset();
                    param3.retries = req.getLength();
                    param3.mode = req.getMode();
                    param3.delay = 1;
                    ret = Ddi.x(param3, data, sw);
                    break;

                case IS23SC1604:
                    data = new byte[req.getLength()];
                    ConfigRecord param4 = new ConfigRecord(0);
                    param4.timeout = req.getOffset();
                    param4.retries = req.getLength();
                    param4.mode = req.getMode();
                    param4.delay = 2;
                    ret = Ddi.x(param4, data, sw);
                    break;

                case AT88SC153:
                    data = new byte[req.getLength()];
                    TimerState param12 = new TimerState(0);
                    param12.timeout = req.getOffset();
                    param12.remaining = req.getLength();
                    param12.start = 1;
                    param12.tick = req.getMode();
                    ret = Ddi.q(param12, data, sw);
                    break;

                case AT88SC1608:
                    data = new byte[req.getLength()];
                    TimerState param13 = new TimerState(0);
                    param13.timeout = req.getOffset();
                    param13.remaining = req.getLength();
                    param13.start = 2;
                    param13.tick = req.getMode();
                    ret = Ddi.q(param13, data, sw);
                    break;

                default:
                    return null;
            }

            // Logs the raw code before the result becomes bytes or null.
            Logger.log("read{}", ret);

            if (ret == 0) {
                // copyOfRange returns exactly sw[0] bytes. A count above the buffer length is
                // padded with zeros. A negative count throws IllegalArgumentException, which the
                // catch below turns into null.
                return Arrays.copyOfRange(data, 0, sw[0]);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // Reached on a nonzero driver code or on anything thrown.
        return null;
    }

    /**
     * Makes one call per card family and passes no request data. The three ConfigRecord types
     * share one call with no variant argument.
     */
    @Override
    public int readTerminal(MemoryCardType cardType) {
        if (cardType == null)
            return -2;

        try {
            int ret = 0;

            switch (cardType) {
                case SLE4442:
                    ret = Ddi.l0();
                    break;

                case SLE4428:
                    ret = Ddi.j0();
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                case AT88SC101:
                case AT88SC102:
                case IS23SC1604:
                    ret = Ddi.R();
                    break;

                // The byte is 0 for AT88SC153 and 1 for AT88SC1608, unlike the 1 and 2 these types
                // get in the other methods. Keep the values per method.
                case AT88SC153:
                    ret = Ddi.b((byte) 0);
                    break;

                case AT88SC1608:
                    ret = Ddi.b((byte) 1);
                    break;

                default:
                    ret = -1;
                    break;
            }

            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Handles only AT88SC101, AT88SC102 and IS23SC1604, and every other type returns -2 rather
     * than -1. Amount, fee and balance go into timeout, retries and mode, with delay 0, 1 and 2 as
     * in the other methods.
     */
    @Override
    public int writeResult(TransactionRecord record) {
         try {
            int ret = -1;

            // The null check sits inside the try but returns before anything can throw. A null
            // terminal type makes the switch throw, and the Exception handler returns -1.
            if (record == null)
                return -2;
            switch (record.getTerminal()) {
                case AT88SC101:
                    ConfigRecord param0 = new ConfigRecord(0);
                    param0.timeout = record.getAmount();
                    param0.retries= record.getFee();
                    param0.mode = record.getBalance();
                    param0.delay = 0;
                    ret = Ddi.v(param0);
                    break;

                case AT88SC102:
                    ConfigRecord param1 = new ConfigRecord(0);
                    param1.timeout = record.getAmount();
                    param1.retries= record.getFee();
                    param1.mode = record.getBalance();
                    param1.delay = 1;
                    ret = Ddi.v(param1);
                    break;

                case IS23SC1604:
                    ConfigRecord param2 = new ConfigRecord(0);
                    param2.timeout = record.getAmount();
                    param2.retries= record.getFee();
                    param2.mode = record.getBalance();
                    param2.delay = 2;
                    ret = Ddi.v(param2);
                    break;

                default:
                    return -2;
            }
            return ret == 0 ? 0 : -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } catch (NoSuchMethodError ex){
            ex.printStackTrace();
            return -1;
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends the buffer's data and returns sw[0] on success. Fields map as in sendReply: AT24C
     * types give -2 and unlisted types give -1.
     */
    @Override
    public int writeRecord(ReadBuffer buffer) {
        if (buffer == null)
            return -2;

        try {
            int[] sw = new int[1];
            int ret = -1;

            switch (buffer.getType()) {
                case SLE4442:
                    ret = Ddi.c0(buffer.getData(), sw);
                    break;

                case SLE4428:
                    ret = Ddi.O(buffer.getData(), sw);
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                case AT88SC101:
                    ShortBuffer param0 = new ShortBuffer();
                    param0.setData(buffer.getData());
                    param0.code = buffer.getOffset();
                    param0.size = buffer.getLength();
                    param0.result = 0;
                    ret = Ddi.A(param0, sw);
                    break;

                case AT88SC102:
                    ShortBuffer param1 = new ShortBuffer();
                    param1.setData(buffer.getData());
                    param1.code = buffer.getOffset();
                    param1.size = buffer.getLength();
                    param1.result = 1;
                    ret = Ddi.A(param1, sw);
                    break;

                case IS23SC1604:
                    ShortBuffer param2 = new ShortBuffer();
                    param2.setData(buffer.getData());
                    param2.code = buffer.getOffset();
                    param2.size = buffer.getLength();
                    param2.result = 2;
                    ret = Ddi.A(param2, sw);
                    break;

                case AT88SC153:
                    KeyInfo2 param3 = new KeyInfo2();
                    param3.size = buffer.getOffset();
                    param3.keyType = (byte)buffer.getLength();
                    param3.mode = 1;
                    param3.setCheckValue(buffer.getData());
                    ret = Ddi.t(param3, sw);
                    break;

                case AT88SC1608:
                    KeyInfo2 param4 = new KeyInfo2();
                    param4.size = buffer.getOffset();
                    param4.keyType = (byte)buffer.getLength();
                    param4.mode = 2;
                    param4.setCheckValue(buffer.getData());
                    ret = Ddi.t(param4, sw);
                    break;

                default:
                    return -1;
            }
            return ret == 0 ? sw[0] : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }
}
