/*
 * Fixed-capacity FIFO byte buffer. put appends at the end, while take and takeAll copy bytes from
 * the front and shift the rest down through discard, so data always starts at buffer[0].
 */
package com.sdk.common.utils;

import app.log.Logger;

public class ByteQueue {

    public static final String TAG = ByteQueue.class.getName();

    public byte[] buffer;
    public int size;
    public int capacity;

    public ByteQueue(int capacity) {
        this.capacity = capacity;
        buffer = new byte[capacity];
        size = 0;
    }

    /**
     * @return Количество записанных байт
     */
    public int getSize() {
        return size;
    }

    public void put(byte[] data) {
        putRange(data, 0, data.length);
    }

    public void putRange(byte[] data, int offset, int len) {
        // Overflow keeps only what fits and logs the rest as lost. With capacity 4 and size 3,
        // putting 3 bytes stores 1 byte; a full queue stores nothing.
        if (size + len > capacity) {
            Logger.getInstance().warn(TAG, "Lost data in queue. Put len - " + len + ", saved - " + (capacity - size));
            len = capacity - size;
        }

        System.arraycopy(data, offset, buffer, size, len);
        size += len;
    }

    public byte[] take(int len) {
        // Returns null rather than an empty array when len is 0 or the queue is empty. A len above
        // size is capped at size.
        if (len == 0 || size == 0)
            return null;

        if (len > size)
            len = size;

        byte[] result = new byte[len];
        System.arraycopy(buffer, 0, result, 0, len);
        /**
         *  len > 0, size > 0
         */
        discard(len);
        return result;
    }

    /**
     * Discards the first len bytes of the queue
     * @param len first bytes to discard size
     */
    public final void discard(int len) {
        int newSize = size - len;
        // The remaining bytes are moved to index 0. A len equal to or above size empties the
        // queue.
        if (newSize > 0) {
            byte[] tmp = new byte[newSize];
            System.arraycopy(buffer, len, tmp, 0, newSize);

            System.arraycopy(tmp, 0, buffer, 0, newSize);

            size = newSize;
        } else {
            size = 0;
        }
    }

    public byte[] takeAll() {
        // Null when empty, the same as take.
        if (size == 0)
            return null;

        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, size);
        discard(size);
        return result;
    }
}
