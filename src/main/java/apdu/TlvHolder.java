/*
 * Holds a tag, a type and a one-byte length with header, value and payload arrays sized 2, 10 and
 * 24 at start. The array setters replace the reference instead of copying, so sizes can change,
 * and the length byte is not checked against value; being a signed byte, a length of 200 reads
 * back as -56.
 */
package apdu;

/// Declares the fields of a data structure.
public class TlvHolder {
    public byte tag;

    public byte type;

    public byte length;

    public byte[] header = new byte[2];

    public byte[] value = new byte[10];

    public byte[] payload = new byte[24];

    public void setType(byte type) {
        this.type = type;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getHeader(){
        return header;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getType() {
        return type;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public byte getLength() {
        return length;
    }
}
