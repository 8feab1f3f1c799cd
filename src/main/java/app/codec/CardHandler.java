/*
 * Contract for contactless card block access; M1CardHandler implements it with int status codes
 * where 0 means success.
 */
package app.codec;

public interface CardHandler {
    int authenticate(RecordMeta jFlags);

    int operateValue(BlockBuffer blockBuffer);

    int readRaw(BlockBuffer blockBuffer);

    String readUid();

    int readValue(BlockBuffer blockBuffer);

    int writeRaw(BlockBuffer blockBuffer);

    int writeValue(BlockBuffer blockBuffer);
}
