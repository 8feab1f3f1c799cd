package config.sax;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import app.message.IsoField;
import app.message.IsoMessage;
import app.message.MessageList;
import sdk.exceptions.ConfigException;

/**
 * Packs an 8583 field table into one message and reads a message back into it.
 * <p>
 * Layout: the length prefix of the rest (encodeLength), then the head fields (those whose id is
 * not a number, e.g. the message type; each must hold a value) in table order, each with its fixed
 * length, then the bitmap
 * (8 bytes, or 16 when the table does not use 64 bits; field n is bit n-1 counted from the high
 * bit of the first byte, and bit 0 marks a 16-byte bitmap), then each numbered field that holds a
 * value, in table order, encoded as IsoField.pack encodes children (length prefixes by type,
 * sub-bitmaps for BITMAPCHILD fields).
 */
public abstract class Iso8583Packer {

    public Iso8583Packer(int i) {
    }

    /**
     * The length prefix of a message body of len bytes.
     */
    public abstract byte[] encodeLength(int len);

    /**
     * Picks the bitmap size from the fields that hold a value: 64 bits unless one of them is
     * numbered above 64.
     */
    public void prepare(IsoMessage table) {
        boolean use64Bit = true;
        for (IsoField field : table) {
            if (field.isKnownId() && field.isChecked() && Integer.parseInt(field.getId()) > 64) {
                use64Bit = false;
            }
        }
        table.setUse64Bit(use64Bit);
    }

    /**
     * Writes bitString into the head field fieldName (e.g. the message type) and packs the table.
     */
    public byte[] packSelected(IsoMessage table, String fieldName, String bitString) throws ConfigException, IOException {
        IsoField field = table.findField(fieldName);
        if (field == null) {
            throw new ConfigException("8583 field " + fieldName + " is not in the table", 0);
        }
        field.setValue(bitString);
        return packMessage(table);
    }

    /**
     * Packs the table as it stands; a numbered field that holds a value must fit the bitmap.
     */
    public byte[] packMessage(IsoMessage table) throws ConfigException, IOException {
        int bitmapLength = table.isUse64Bit() ? 8 : 16;
        byte[] bitmap = new byte[bitmapLength];
        if (!table.isUse64Bit()) {
            bitmap[0] |= (byte) 0x80;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream(1024);
        MessageList numbered = new MessageList(0);
        for (IsoField field : table) {
            if (!field.isKnownId()) {
                if (!field.isChecked()) {
                    throw new ConfigException("8583 head field " + field.getId() + " holds no value", 0);
                }
                body.write(field.getByteValue());
                continue;
            }
            numbered.add(field);
            if (field.isChecked()) {
                int id = Integer.parseInt(field.getId());
                if (id < 2 || id > bitmapLength * 8) {
                    throw new ConfigException("8583 field " + id + " does not fit a " + bitmapLength * 8 + "-bit bitmap", 0);
                }
                bitmap[(id - 1) / 8] |= (byte) (0x80 >> ((id - 1) % 8));
            }
        }
        body.write(bitmap);
        if (!numbered.isEmpty()) {
            // IsoField.pack writes a sub-bitmap sized to its children first; the message bitmap
            // above takes its place.
            IsoField root = new IsoField();
            root.child = numbered;
            root.hasChild = true;
            byte[] packed;
            try {
                packed = root.pack();
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
            int subBitmap = numbered.size() / 8 + (numbered.size() % 8 > 0 ? 1 : 0);
            body.write(packed, subBitmap, packed.length - subBitmap);
        }
        byte[] data = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 2);
        out.write(encodeLength(data.length));
        out.write(data);
        return out.toByteArray();
    }

    /**
     * Reads a packed message into the table's fields. The length prefix must match the data that
     * follows it.
     */
    public void unpack(byte[] bytes, IsoMessage table) throws Exception {
        int prefix = encodeLength(0).length;
        if (bytes.length < prefix
                || !Arrays.equals(encodeLength(bytes.length - prefix), Arrays.copyOf(bytes, prefix))) {
            throw new ConfigException("8583 message length prefix does not match its data", 0);
        }
        int offset = prefix;
        MessageList numbered = new MessageList(0);
        for (IsoField field : table) {
            if (field.isKnownId()) {
                numbered.add(field);
                continue;
            }
            int length = field.getLength();
            if (offset + length > bytes.length) {
                throw new ConfigException("8583 message ends inside field " + field.getId(), 0);
            }
            field.setByteValue(Arrays.copyOfRange(bytes, offset, offset + length));
            offset += length;
        }
        if (offset >= bytes.length) {
            throw new ConfigException("8583 message has no bitmap", 0);
        }
        // A set first bit means a 16-byte bitmap; IsoField.unpackChild then reads the numbered
        // fields whose bits are set.
        IsoField root = new IsoField();
        root.child = numbered;
        root.hasChild = true;
        root.length = (bytes[offset] & 0x80) != 0 ? 16 : 8;
        table.setUse64Bit(root.length == 8);
        offset += root.unpackChild(bytes, offset);
        if (offset != bytes.length) {
            throw new ConfigException("8583 message has " + (bytes.length - offset) + " bytes after its last field", 0);
        }
    }
}
