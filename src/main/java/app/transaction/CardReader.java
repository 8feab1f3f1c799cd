/*
 * Routes memory-card operations from the transaction layer to the Ddi native driver, with one
 * method per operation. Each method switches on the card's MemoryCardType and packs the request's
 * fields into the apdu parameter object that the chosen Ddi call takes. The request classes in
 * this package carry the type, offset or address, length, mode and data; CardReader reads them per
 * call and keeps none of them, so calls share no state and nothing here enforces an order between
 * them. The int methods return 0, or a driver-filled status, on success and -1 on a nonzero driver
 * result, an unknown type or a caught error; a null argument gives -2, and encodeFrame gives null
 * instead.
 */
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
 * Every int method wraps its driver call in a catch for Exception, NoSuchMethodError and
 * UnsatisfiedLinkError. A missing or mismatched native library, or a null type reaching a switch
 * (which throws NullPointerException), therefore comes back as -1 instead of propagating; flush
 * has no such guard.
 */
public class CardReader implements TransactionProcessor {
    public Context context;
    /**
     * Slot index that CardTypes.getPsamSlotIndex derives from the SlotType given to the
     * constructor; like context it is public and can be reassigned.
     */
    public int handle;

    /**
     * Only stores the context and computes the slot index; no Ddi call is made here.
     */
    public CardReader(Context context, SlotType slotType){
        this.context = context;
        this.handle = CardTypes.getPsamSlotIndex(slotType);
    }

    /**
     * Passes verify.getData() and its length to a per-family Ddi call. SLE4442 and SLE4428 each
     * get their own params type and call, the seven AT24C types share CounterSet with Ddi.n,
     * AT88SC101/102 and IS23SC1604 share ConfigRecord with Ddi.w, and AT88SC153/1608 share
     * TimerState with Ddi.p. Returns 0 only when the driver returns 0, -2 for a null command and
     * -1 otherwise.
     */
    @Override
    public int verifyHeader(WriteCommand verify) {
        // The null check sits outside the try, so a null command returns -2 without logging
        // anything.
        if (verify == null)
            return -2;

        try {
            // Every handled case overwrites ret before the log; the default case returns -1
            // directly, so unknown types are never logged.
            int ret = -1;

            // the numeric values assigned below select the chip variant for the driver
            switch (verify.getType()) {
                case SLE4442:
                    Sle4442Params sle4442Params = new Sle4442Params(0);
                    // The command's address becomes the params offset, and the length is set here
                    // and also passed again as the call's third argument.
                    sle4442Params.offset = verify.getAddress();
                    sle4442Params.length = verify.getLength();
                    sle4442Params.mode = verify.getMode();
                    ret = Ddi.K(sle4442Params, verify.getData(), verify.getLength());
                    break;

                case SLE4428:
                    Sle4428Params sle4428Params = new Sle4428Params(0);
                    sle4428Params.offset = verify.getAddress();
                    sle4428Params.length = verify.getLength();
                    sle4428Params.mode = verify.getMode();
                    ret = Ddi.I(sle4428Params, verify.getData(), verify.getLength());
                    break;

                // In the AT24C cases CounterSet.count carries the address and max the length, and
                // only limit changes from case to case, 0 through 6 in the order AT24C01 to
                // AT24C64. The command's mode is not read for any of these seven types.
                case AT24C01:
                    CounterSet at24c01Params = new CounterSet(0);
                    at24c01Params.count = verify.getAddress();
                    at24c01Params.max = verify.getLength();
                    at24c01Params.limit = 0;
                    ret = Ddi.n(at24c01Params, verify.getData(), verify.getLength());
                    break;

                case AT24C02:
                    CounterSet at24c02Params = new CounterSet(0);
                    at24c02Params.count = verify.getAddress();
                    at24c02Params.max = verify.getLength();
                    at24c02Params.limit = 1;
                    ret = Ddi.n(at24c02Params, verify.getData(), verify.getLength());
                    break;

                case AT24C04:
                    CounterSet at24c04Params = new CounterSet(0);
                    at24c04Params.count = verify.getAddress();
                    at24c04Params.max = verify.getLength();
                    at24c04Params.limit = 2;
                    ret = Ddi.n(at24c04Params, verify.getData(), verify.getLength());
                    break;

                case AT24C08:
                    CounterSet at24c08Params = new CounterSet(0);
                    at24c08Params.count = verify.getAddress();
                    at24c08Params.max = verify.getLength();
                    at24c08Params.limit = 3;
                    ret = Ddi.n(at24c08Params, verify.getData(), verify.getLength());
                    break;

                case AT24C16:
                    CounterSet at24c16Params = new CounterSet(0);
                    at24c16Params.count = verify.getAddress();
                    at24c16Params.max = verify.getLength();
                    at24c16Params.limit = 4;
                    ret = Ddi.n(at24c16Params, verify.getData(), verify.getLength());
                    break;

                case AT24C32:
                    CounterSet at24c32Params = new CounterSet(0);
                    at24c32Params.count = verify.getAddress();
                    at24c32Params.max = verify.getLength();
                    at24c32Params.limit = 5;
                    ret = Ddi.n(at24c32Params, verify.getData(), verify.getLength());
                    break;

                case AT24C64:
                    CounterSet at24c64Params = new CounterSet(0);
                    at24c64Params.count = verify.getAddress();
                    at24c64Params.max = verify.getLength();
                    at24c64Params.limit = 6;
                    ret = Ddi.n(at24c64Params, verify.getData(), verify.getLength());
                    break;

                case AT88SC101:
                    // Field names aside, timeout carries the address, retries the length and mode
                    // the mode. delay is 0, 1 or 2 for AT88SC101, AT88SC102 and IS23SC1604, and
                    // the same three values mark these types in encodeFrame and writeResult.
                    ConfigRecord at88sc101Params = new ConfigRecord(0);
                    at88sc101Params.timeout = verify.getAddress();
                    at88sc101Params.retries = verify.getLength();
                    at88sc101Params.mode = verify.getMode();
                    at88sc101Params.delay = 0;
                    ret = Ddi.w(at88sc101Params, verify.getData(), verify.getLength());
                    break;

                case AT88SC102:
                    ConfigRecord at88sc102Params = new ConfigRecord(0);
                    at88sc102Params.timeout = verify.getAddress();
                    at88sc102Params.retries = verify.getLength();
                    at88sc102Params.mode = verify.getMode();
                    at88sc102Params.delay = 1;
                    ret = Ddi.w(at88sc102Params, verify.getData(), verify.getLength());
                    break;

                case IS23SC1604:
                    ConfigRecord is23sc1604Params = new ConfigRecord(0);
                    is23sc1604Params.timeout = verify.getAddress();
                    is23sc1604Params.retries = verify.getLength();
                    is23sc1604Params.mode = verify.getMode();
                    is23sc1604Params.delay = 2;
                    ret = Ddi.w(is23sc1604Params, verify.getData(), verify.getLength());
                    break;

                case AT88SC153:
                    // remaining takes the length and tick the mode. start is 1 for AT88SC153 and 2
                    // for AT88SC1608, the same pair that selects these chips in readCard,
                    // sendReply, encodeFrame and writeRecord.
                    TimerState at88sc153Params = new TimerState(0);
                    at88sc153Params.timeout = verify.getAddress();
                    at88sc153Params.remaining = verify.getLength();
                    at88sc153Params.tick = verify.getMode();
                    at88sc153Params.start = 1;
                    ret = Ddi.p(at88sc153Params, verify.getData(), verify.getLength());
                    break;

                case AT88SC1608:
                    TimerState at88sc1608Params = new TimerState(0);
                    at88sc1608Params.timeout = verify.getAddress();
                    at88sc1608Params.remaining = verify.getLength();
                    at88sc1608Params.tick = verify.getMode();
                    at88sc1608Params.start = 2;
                    ret = Ddi.p(at88sc1608Params, verify.getData(), verify.getLength());
                    break;

                default:
                    return -1;
            }

            // Reached only by the handled types; an exception thrown by the driver call skips the
            // log.
            Logger.log("write{}", ret);

            // Any nonzero driver result, positive or negative, collapses to -1, so the driver's
            // own code appears only in the log line above.
            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Calls Ddi.e0 with no argument, not even the slot handle. Unlike the other methods it has no
     * catch block, so a missing native method or library throws out of flush instead of returning
     * a code.
     */
    @Override
    public void flush() {
            Ddi.e0();
    }

    /**
     * Makes a per-type Ddi call that receives a one-element sw array and returns the value left in
     * sw[0] when the driver returns 0, or -1 otherwise. The SLE4442 and SLE4428 calls take only
     * sw. The AT88SC and IS23SC types also pass the address and length in a ThresholdSet or a
     * StatusRegister, and the AT24C types get -2 without any driver call.
     */
    @Override
    public int readCard(QueryRequest query) {
        if (query == null)
            return -2;

        try {
            // One-element array used as an out-parameter; its slot becomes the method's result on
            // success.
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
                    // The seven AT24C types are rejected with -2 before any driver call.
                    return -2;

                case AT88SC101:
                    ThresholdSet at88sc101Params = new ThresholdSet(0);
                    // high carries the address and low the length; peak is 0, 1 or 2 for
                    // AT88SC101, AT88SC102 and IS23SC1604, matching the delay values used in
                    // verifyHeader.
                    at88sc101Params.high = query.getAddress();
                    at88sc101Params.low = query.getLength();
                    at88sc101Params.peak = 0;
                    ret = Ddi.y(at88sc101Params, sw);
                    break;

                case AT88SC102:
                    ThresholdSet at88sc102Params = new ThresholdSet(0);
                    at88sc102Params.high = query.getAddress();
                    at88sc102Params.low = query.getLength();
                    at88sc102Params.peak = 1;
                    ret = Ddi.y(at88sc102Params, sw);
                    break;

                case IS23SC1604:
                    ThresholdSet is23sc1604Params = new ThresholdSet(0);
                    is23sc1604Params.high = query.getAddress();
                    is23sc1604Params.low = query.getLength();
                    is23sc1604Params.peak = 2;
                    ret = Ddi.y(is23sc1604Params, sw);
                    break;

                case AT88SC153:
                    StatusRegister at88sc153Params = new StatusRegister(0);
                    // The length is narrowed to a byte, so lengths above 127 wrap negative: 200
                    // becomes -56. sw2 carries the address, and sw1 is 1 here and 2 for
                    // AT88SC1608.
                    at88sc153Params.length = (byte)query.getLength();
                    at88sc153Params.sw2 = query.getAddress();
                    at88sc153Params.sw1 = 1;
                    ret = Ddi.r(at88sc153Params, sw);
                    break;

                case AT88SC1608:
                    StatusRegister at88sc1608Params = new StatusRegister(0);
                    at88sc1608Params.length = (byte)query.getLength();
                    at88sc1608Params.sw2 = query.getAddress();
                    at88sc1608Params.sw1 = 2;
                    ret = Ddi.r(at88sc1608Params, sw);
                    break;

                default:
                    // An unknown type leaves ret at -1, which the return below maps to -1 without
                    // a driver call.
                    ret = -1;
                    break;
            }

            // On success the result is the raw sw[0] value, not the 0 that the write-style methods
            // return.
            return ret == 0 ? sw[0] : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Hands pack.getData() to a per-type Ddi call and returns 0 only when the driver returns 0.
     * SLE4442 and SLE4428 pass the array alone, so offset and length are not read for them.
     * AT88SC101/102 and IS23SC1604 wrap data, offset and length in a ShortBuffer, AT88SC153/1608
     * use a KeyInfo2, and the AT24C types get -2.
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
                    ShortBuffer at88sc101Params = new ShortBuffer();
                    // setData stores the payload, code carries the offset and size the length;
                    // result is 0, 1 or 2 for the three chips, in the same order as
                    // ConfigRecord.delay elsewhere.
                    at88sc101Params.setData(pack.getData());
                    at88sc101Params.code = pack.getOffset();
                    at88sc101Params.size = pack.getLength();
                    at88sc101Params.result = 0;
                    ret = Ddi.z(at88sc101Params);
                    break;

                case AT88SC102:
                    ShortBuffer at88sc102Params = new ShortBuffer();
                    at88sc102Params.setData(pack.getData());
                    at88sc102Params.code = pack.getOffset();
                    at88sc102Params.size = pack.getLength();
                    at88sc102Params.result = 1;
                    ret = Ddi.z(at88sc102Params);
                    break;

                case IS23SC1604:
                    ShortBuffer is23sc1604Params = new ShortBuffer();
                    is23sc1604Params.setData(pack.getData());
                    is23sc1604Params.code = pack.getOffset();
                    is23sc1604Params.size = pack.getLength();
                    is23sc1604Params.result = 2;
                    ret = Ddi.z(is23sc1604Params);
                    break;

                case AT88SC153:
                    KeyInfo2 at88sc153Params = new KeyInfo2();
                    // size takes the offset, and keyType takes the length cast to a byte, so 130
                    // becomes -126. mode 1 or 2 picks the chip, and setCheckValue carries the
                    // data.
                    at88sc153Params.size = pack.getOffset();
                    at88sc153Params.keyType = (byte)pack.getLength();
                    at88sc153Params.mode = 1;
                    at88sc153Params.setCheckValue(pack.getData());
                    ret = Ddi.s(at88sc153Params);
                    break;

                case AT88SC1608:
                    KeyInfo2 at88sc1608Params = new KeyInfo2();
                    at88sc1608Params.size = pack.getOffset();
                    at88sc1608Params.keyType = (byte)pack.getLength();
                    at88sc1608Params.mode = 2;
                    at88sc1608Params.setCheckValue(pack.getData());
                    ret = Ddi.s(at88sc1608Params);
                    break;

                default:
                    ret = -1;
                    break;
            }

            // A nonzero driver result, or the -1 left by an unknown type, gives -1.
            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Allocates a buffer of req.getLength() bytes and passes it, with a per-type params object and
     * a one-element sw array, to a Ddi call. On a 0 return it gives back the first sw[0] bytes of
     * that buffer. Unlike readCard, sendReply, readTerminal and writeRecord, this method handles
     * all seven AT24C types. A null request, an unknown type, a nonzero result or a caught error
     * all yield null.
     */
    @Override
    public byte[] encodeFrame(ReadRequest req) {
        if (req == null)
            return null;

        try {
            int[] sw = new int[1];
            int ret = -1;
            byte[] data = null;

            switch (req.getType()) {
                case SLE4442:
                    // A negative length throws NegativeArraySizeException here, which the catch
                    // below turns into null.
                    data = new byte[req.getLength()];
                    Sle4442Params sle4442Params = new Sle4442Params(0);
                    sle4442Params.offset = req.getOffset();
                    sle4442Params.length = req.getLength();
                    sle4442Params.mode = req.getMode();
                    // mode 1 always reads 8 bytes from offset 0
                    if (sle4442Params.mode == 1) {
                        // Only the params are overridden: data still has req.getLength() bytes,
                        // and the length of the returned slice still comes from sw[0].
                        sle4442Params.offset = 0;
                        sle4442Params.length = 8;
                    }
                    ret = Ddi.L(sle4442Params, data, sw);
                    break;

                case SLE4428:
                    data = new byte[req.getLength()];
                    Sle4428Params sle4428Params = new Sle4428Params(0);
                    sle4428Params.offset = req.getOffset();
                    sle4428Params.length = req.getLength();
                    sle4428Params.mode = req.getMode();
                    // SLE4428 has no such override, so every mode goes to the driver with the
                    // request's own offset and length.
                    ret = Ddi.J(sle4428Params, data, sw);
                    break;

                case AT24C01:
                    data = new byte[req.getLength()];
                    CounterSet at24c01Params = new CounterSet(0);
                    // The AT24C reads use the same CounterSet mapping as verifyHeader, with the
                    // offset in place of the address: count is the offset, max the length, limit 0
                    // through 6, and mode is not read.
                    at24c01Params.count = req.getOffset();
                    at24c01Params.max = req.getLength();
                    at24c01Params.limit = 0;
                    ret = Ddi.o(at24c01Params, data, sw);
                    break;

                case AT24C02:
                    data = new byte[req.getLength()];
                    CounterSet at24c02Params = new CounterSet(0);
                    at24c02Params.count = req.getOffset();
                    at24c02Params.max = req.getLength();
                    at24c02Params.limit = 1;
                    ret = Ddi.o(at24c02Params, data, sw);
                    break;

                case AT24C04:
                    data = new byte[req.getLength()];
                    CounterSet at24c04Params = new CounterSet(0);
                    at24c04Params.count = req.getOffset();
                    at24c04Params.max = req.getLength();
                    at24c04Params.limit = 2;
                    ret = Ddi.o(at24c04Params, data, sw);
                    break;

                case AT24C08:
                    data = new byte[req.getLength()];
                    CounterSet at24c08Params = new CounterSet(0);
                    at24c08Params.count = req.getOffset();
                    at24c08Params.max = req.getLength();
                    at24c08Params.limit = 3;
                    ret = Ddi.o(at24c08Params, data, sw);
                    break;

                case AT24C16:
                    data = new byte[req.getLength()];
                    CounterSet at24c16Params = new CounterSet(0);
                    at24c16Params.count = req.getOffset();
                    at24c16Params.max = req.getLength();
                    at24c16Params.limit = 4;
                    ret = Ddi.o(at24c16Params, data, sw);
                    break;

                case AT24C32:
                    data = new byte[req.getLength()];
                    CounterSet at24c32Params = new CounterSet(0);
                    at24c32Params.count = req.getOffset();
                    at24c32Params.max = req.getLength();
                    at24c32Params.limit = 5;
                    ret = Ddi.o(at24c32Params, data, sw);
                    break;

                case AT24C64:
                    data = new byte[req.getLength()];
                    CounterSet at24c64Params = new CounterSet(0);
                    at24c64Params.count = req.getOffset();
                    at24c64Params.max = req.getLength();
                    at24c64Params.limit = 6;
                    ret = Ddi.o(at24c64Params, data, sw);
                    break;

                case AT88SC101:
                    data = new byte[req.getLength()];
                    ConfigRecord at88sc101Params = new ConfigRecord(0);
                    // Same ConfigRecord mapping as verifyHeader, with the offset in timeout and
                    // delay 0, 1 or 2 picking the chip.
                    at88sc101Params.timeout = req.getOffset();
                    at88sc101Params.retries = req.getLength();
                    at88sc101Params.mode = req.getMode();
                    at88sc101Params.delay = 0;
                    ret = Ddi.x(at88sc101Params, data, sw);
                    break;

                case AT88SC102:
                    data = new byte[req.getLength()];
                    ConfigRecord at88sc102Params = new ConfigRecord(0);
                    at88sc102Params.timeout = req.getOffset();
                    at88sc102Params.retries = req.getLength();
                    at88sc102Params.mode = req.getMode();
                    at88sc102Params.delay = 1;
                    ret = Ddi.x(at88sc102Params, data, sw);
                    break;

                case IS23SC1604:
                    data = new byte[req.getLength()];
                    ConfigRecord is23sc1604Params = new ConfigRecord(0);
                    is23sc1604Params.timeout = req.getOffset();
                    is23sc1604Params.retries = req.getLength();
                    is23sc1604Params.mode = req.getMode();
                    is23sc1604Params.delay = 2;
                    ret = Ddi.x(is23sc1604Params, data, sw);
                    break;

                case AT88SC153:
                    data = new byte[req.getLength()];
                    TimerState at88sc153Params = new TimerState(0);
                    // Same TimerState mapping as verifyHeader, with the offset in timeout; start
                    // is 1 here and 2 for AT88SC1608.
                    at88sc153Params.timeout = req.getOffset();
                    at88sc153Params.remaining = req.getLength();
                    at88sc153Params.start = 1;
                    at88sc153Params.tick = req.getMode();
                    ret = Ddi.q(at88sc153Params, data, sw);
                    break;

                case AT88SC1608:
                    data = new byte[req.getLength()];
                    TimerState at88sc1608Params = new TimerState(0);
                    at88sc1608Params.timeout = req.getOffset();
                    at88sc1608Params.remaining = req.getLength();
                    at88sc1608Params.start = 2;
                    at88sc1608Params.tick = req.getMode();
                    ret = Ddi.q(at88sc1608Params, data, sw);
                    break;

                default:
                    return null;
            }

            // Logged for every handled type whatever the result, before success is checked.
            Logger.log("read{}", ret);

            if (ret == 0) {
                // Example: with a length of 16 and sw[0] = 8 this returns bytes 0 to 7.
                // copyOfRange zero-pads if sw[0] exceeds the buffer, and a negative sw[0] throws
                // IllegalArgumentException, which the catch turns into null.
                return Arrays.copyOfRange(data, 0, sw[0]);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // Reached when the driver returns nonzero or an error was caught.
        return null;
    }

    /**
     * Takes the card type itself instead of a request object and makes one Ddi call per family,
     * with no argument or a single byte. Returns 0 when the driver returns 0, -1 otherwise, and -2
     * for a null type or an AT24C type.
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
                    // The three ConfigRecord-family chips share one call with no selector, so the
                    // driver gets nothing here that tells them apart.
                    ret = Ddi.R();
                    break;

                case AT88SC153:
                    // These two chips pass 0 and 1, not the 1 and 2 that select them in the other
                    // methods.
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
     * Packs a TransactionRecord's amount, fee and balance into a ConfigRecord's timeout, retries
     * and mode fields and passes it to Ddi.v. Only AT88SC101, AT88SC102 and IS23SC1604 are
     * handled, with delay 0, 1 or 2, and every other terminal value returns -2.
     */
    @Override
    public int writeResult(TransactionRecord record) {
         try {
            int ret = -1;

            if (record == null)
                return -2;
            // A null getTerminal() throws NullPointerException at this switch and comes back as
            // -1, not -2.
            switch (record.getTerminal()) {
                case AT88SC101:
                    ConfigRecord at88sc101Params = new ConfigRecord(0);
                    at88sc101Params.timeout = record.getAmount();
                    at88sc101Params.retries= record.getFee();
                    at88sc101Params.mode = record.getBalance();
                    at88sc101Params.delay = 0;
                    ret = Ddi.v(at88sc101Params);
                    break;

                case AT88SC102:
                    ConfigRecord at88sc102Params = new ConfigRecord(0);
                    at88sc102Params.timeout = record.getAmount();
                    at88sc102Params.retries= record.getFee();
                    at88sc102Params.mode = record.getBalance();
                    at88sc102Params.delay = 1;
                    ret = Ddi.v(at88sc102Params);
                    break;

                case IS23SC1604:
                    ConfigRecord is23sc1604Params = new ConfigRecord(0);
                    is23sc1604Params.timeout = record.getAmount();
                    is23sc1604Params.retries= record.getFee();
                    is23sc1604Params.mode = record.getBalance();
                    is23sc1604Params.delay = 2;
                    ret = Ddi.v(is23sc1604Params);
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
     * Passes buffer.getData() and a one-element sw array to a per-type Ddi call and returns sw[0]
     * when the driver returns 0, -1 otherwise. Each type is packed as in sendReply (bare array for
     * SLE4442/4428, ShortBuffer for AT88SC101/102 and IS23SC1604, KeyInfo2 for AT88SC153/1608),
     * but these calls also take sw. AT24C types get -2 and unknown types -1.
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
                    // The SLE calls take only the array and sw, so the buffer's offset and length
                    // are not read.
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
                    ShortBuffer at88sc101Params = new ShortBuffer();
                    at88sc101Params.setData(buffer.getData());
                    at88sc101Params.code = buffer.getOffset();
                    at88sc101Params.size = buffer.getLength();
                    at88sc101Params.result = 0;
                    ret = Ddi.A(at88sc101Params, sw);
                    break;

                case AT88SC102:
                    ShortBuffer at88sc102Params = new ShortBuffer();
                    at88sc102Params.setData(buffer.getData());
                    at88sc102Params.code = buffer.getOffset();
                    at88sc102Params.size = buffer.getLength();
                    at88sc102Params.result = 1;
                    ret = Ddi.A(at88sc102Params, sw);
                    break;

                case IS23SC1604:
                    ShortBuffer is23sc1604Params = new ShortBuffer();
                    is23sc1604Params.setData(buffer.getData());
                    is23sc1604Params.code = buffer.getOffset();
                    is23sc1604Params.size = buffer.getLength();
                    is23sc1604Params.result = 2;
                    ret = Ddi.A(is23sc1604Params, sw);
                    break;

                case AT88SC153:
                    KeyInfo2 at88sc153Params = new KeyInfo2();
                    at88sc153Params.size = buffer.getOffset();
                    // The cast wraps lengths above 127 negative, for example 150 becomes -106, as
                    // in sendReply.
                    at88sc153Params.keyType = (byte)buffer.getLength();
                    at88sc153Params.mode = 1;
                    at88sc153Params.setCheckValue(buffer.getData());
                    ret = Ddi.t(at88sc153Params, sw);
                    break;

                case AT88SC1608:
                    KeyInfo2 at88sc1608Params = new KeyInfo2();
                    at88sc1608Params.size = buffer.getOffset();
                    at88sc1608Params.keyType = (byte)buffer.getLength();
                    at88sc1608Params.mode = 2;
                    at88sc1608Params.setCheckValue(buffer.getData());
                    ret = Ddi.t(at88sc1608Params, sw);
                    break;

                default:
                    return -1;
            }
            // Like readCard, success returns the raw sw[0] value instead of 0.
            return ret == 0 ? sw[0] : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }
}
