package app.emv4;

import lombok.Getter;

/**
 * TLV-level options of a TransactionContext that buildTransData hands to the kernel.
 */
@Getter
public class TlvDatabase {
    public boolean ddaFlag;
    public boolean cdaFlag;
    public boolean msdFlag;
    public boolean unionPayQpsSupported;
    public String amountStr;
}
