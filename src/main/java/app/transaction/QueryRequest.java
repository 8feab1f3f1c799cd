/*
 * Holds the card type, address and length that CardReader.readCard packs into ThresholdSet or
 * StatusRegister fields for the AT88SC and IS23SC types, while the SLE types use only the type.
 * Fields are public and can also be set through setters or the three-argument constructor, with no
 * validation.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class QueryRequest {

    public MemoryCardType type;

    public int address;

    public int length;


    public QueryRequest() {
        super();
    }

    public MemoryCardType getType() {
        return type;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setType(MemoryCardType type) {
        this.type = type;
    }

    public int getAddress() {
        return address;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public QueryRequest(MemoryCardType type, int address, int length) {
        super();
        this.type = type;
        this.address = address;
        this.length = length;
    }
}
