package lefu.api;

/**
 * The IC card data (EMV TLV list) that startPboc hands on for the online request.
 */
public class IcCardData {
    public byte[] data;
}
