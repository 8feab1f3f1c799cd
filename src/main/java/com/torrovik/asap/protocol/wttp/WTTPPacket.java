/*
 * Builds and parses packets of a framed little-endian transport. A sender splits a payload with
 * getListPacket into a size header numbered 0 plus numbered data chunks, each made by the
 * three-argument constructor, which fills length and crc16, and then writes each one with toBytes.
 * A receiver starts from the empty constructor, fills the fields through the byte-array setters,
 * and checks them with isCorrectCrc16, which recomputes the CRC over the same bytes that
 * toBytesForCRC lays out. ACKPacket and NAKPacket use only idExchange and write a short frame with
 * no CRC.
 */
package com.torrovik.asap.protocol.wttp;

import sdk.exceptions.ParamException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import util.CrcUtil;

/**
 * Transport packet: STX, VER, length, idExchange, number, data and CRC16, all little-endian.
 * ACK and NAK packets are 18 bytes: marker, VER and idExchange.
 */
public class WTTPPacket {
    /**
     * Largest data size of one chunk made by getListPacket; a full chunk has length 20 + 1024 =
     * 1044.
     */
    public static int MAX_LEN_DATA = 1024;
    public static byte
        STX = 0x02,
        ACK = 0x06,
        NAK = 0x15,
        VER = 0x45,
        ENQ = 0x05;
    /**
     * length covers the length field, the 16-byte idExchange, number and data, but not STX, VER or
     * the CRC, so toBytes adds 4 to it.
     */
    public int
        length, // = 20 + (number of data)
        number,
        crc16;
    public byte[]
        idExchange,
        data;
    public WTTPPacket() {}
    public static ACKPacket createACK(byte[] idEx) { return new ACKPacket(idEx); }
    public static NAKPacket createNAK() { return new NAKPacket(); }
    public static NAKPacket createNAK(byte[] idEx) { return new NAKPacket(idEx); }
    /**
     * Returns a header numbered 0 whose data is the payload size as a 4-byte little-endian int,
     * then chunks numbered from 1. For 2500 bytes that is the header holding 2500, chunks 1 and 2
     * of 1024 bytes, and chunk 3 of 452 bytes; empty data gives only the header.
     */
    public static List<WTTPPacket> getListPacket(byte[] data, byte[] idEx) {
        List<WTTPPacket> packets = new ArrayList<>();
        int dataLength = data.length;
        int    p = 0;      // Pointer on data
        int numberF = 0;
        packets.add(new WTTPPacket(idEx, 0, ByteBuffer.wrap(new byte[4]).order(ByteOrder.LITTLE_ENDIAN).putInt(dataLength).array()));
        while (p < dataLength) {
            numberF++;
            if ((dataLength - p) > MAX_LEN_DATA) {
                packets.add(new WTTPPacket(idEx, numberF, ByteBuffer.wrap(new byte[MAX_LEN_DATA]).put(data, p, MAX_LEN_DATA).array()));
                p += MAX_LEN_DATA;
            } else {
                packets.add(new WTTPPacket(idEx, numberF, (ByteBuffer.wrap(new byte[dataLength - p]).put(data, p, (dataLength - p))).array()));
                // Moves p past the end, so the loop stops after this last, shorter chunk.
                p += dataLength;
            }
        }
        return packets;
    }
    public int getCrc16() { return crc16; }
    public byte[] getData() { return data; }
    public byte[] getIdExchange() { return idExchange; }
    public int getLength() { return length; }
    /**
     * Data size implied by the length field, e.g. 1044 gives 1024.
     */
    public int getLengthData() { return length - 20; }
    public int getNumber() { return number; }
    /**
     * Recomputes from the current length, idExchange, number and data, so a receiver must set all
     * four before calling this.
     */
    public boolean isCorrectCrc16() { return CrcUtil.calculate(toBytesForCRC()) == crc16; }
    public void setCrc16(byte[] read) throws ParamException {
        if (read == null) throw new ParamException("Read bytes is null", 0);
        ByteBuffer buffer = ByteBuffer.wrap(read).order(ByteOrder.LITTLE_ENDIAN);
        // Reads two little-endian bytes as an unsigned 16-bit value.
        this.crc16 = (int) buffer.getShort() & 0xFFFF;
    }
    public void setData(byte[] read) {
        this.data = read;
    }
    public void setIdExchange(byte[] read) {
        this.idExchange = read;
    }
    public void setLength(byte[] read) throws ParamException {
        if (read == null) throw new ParamException("Read bytes is null", 0);
        ByteBuffer buffer = ByteBuffer.wrap(read).order(ByteOrder.LITTLE_ENDIAN);
        // Reads two little-endian bytes; the value also sizes the buffer in toBytesForCRC, so it
        // must agree with idExchange and data.
        this.length = (int) buffer.getShort();
    }
    public void setNumber(byte[] read) throws ParamException {
        if (read == null) throw new ParamException("Read bytes is null", 0);
        ByteBuffer buffer = ByteBuffer.wrap(read).order(ByteOrder.LITTLE_ENDIAN);
        this.number = (int) buffer.getShort();
    }
    public byte[] toBytes() { // Return bytes for sending
        // The buffer is length + 4 bytes: STX and VER come before the part that length covers and
        // the 2-byte CRC comes after it; 1024 data bytes give 1048.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[length + 4]).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(STX); // 02h
        buffer.put(VER); // 45h 'E'
        buffer.putShort((short) length);
        buffer.put(idExchange);
        buffer.putShort((short) number);
        buffer.put(data);
        buffer.putShort((short) crc16);
        return buffer.array();
    }
    public byte[] toBytesForCRC() {
        // Same middle section as toBytes without STX, VER and CRC; every put fits only when
        // idExchange is 16 bytes and length equals 20 + data length.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[length]).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) length);
        buffer.put(idExchange);
        buffer.putShort((short) number);
        buffer.put(data);
        return buffer.array();
    }
    public WTTPPacket(byte[] idEx, int numberF, byte[] data) {
        this.length = 20 + data.length;
        this.idExchange = idEx;
        this.number = numberF;
        this.data = data;
        // Computed last, because toBytesForCRC reads the length, idExchange, number and data set
        // above.
        this.crc16 = CrcUtil.calculate(this.toBytesForCRC());
    }

    public static class ACKPacket extends WTTPPacket {
        /**
         * The implicit empty super constructor leaves length, number, data and crc16 unset, and
         * toBytes below needs only idExchange.
         */
        public ACKPacket(byte[] idEx) { this.idExchange = idEx; }
        /**
         * Always true, because ACK frames carry no CRC.
         */
        @Override
        public boolean isCorrectCrc16() { return true; }
        @Override
        public byte[] toBytes() {
            // One marker byte, VER and the 16-byte idExchange fill exactly 18 bytes.
            ByteBuffer buffer = ByteBuffer.wrap(new byte[18]);
            buffer.put(ACK);
            buffer.put(VER); // 45h 'E'
            buffer.put(idExchange);
            return buffer.array();
        }
    }
    public static class NAKPacket extends WTTPPacket {
        /**
         * The no-argument form sends a zero-filled 16-byte idExchange.
         */
        public NAKPacket() { this.idExchange = new byte[16]; }
        public NAKPacket(byte[] idEx) { this.idExchange = idEx; }
        @Override
        public boolean isCorrectCrc16() { return true; }
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.wrap(new byte[18]);
            buffer.put(NAK);
            buffer.put(VER); // 45h 'E'
            buffer.put(idExchange);
            return buffer.array();
        }
    }
}
