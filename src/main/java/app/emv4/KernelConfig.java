/*
 * Deprecated bundle of kernel settings: identity fields, merchant and terminal strings, crypto
 * parameters, kernel types and switches. Each is a public field, and all but one also have both a
 * getter and a setter. The class only holds values and checks nothing, so readers must handle
 * nulls and empty arrays themselves. Three check switches default to true and the debug and
 * verbose switches explicitly to false. Every other field keeps Java's default of null, false or
 * 0.
 */
package app.emv4;

import app.crypto.CryptoParams;

@Deprecated
public class KernelConfig {

    /**
     * This is a signed byte, so values from 0x80 up read back negative; for example, (byte) 0x80
     * is -128.
     */
    public byte kernelId;

    public String tag;

    /**
     * appLabel and preferredName are independent strings; setting one leaves the other unchanged.
     */
    public String appLabel;

    public String preferredName;

    /**
     * setKeyInfo stores the given object itself, not a copy.
     */
    public CryptoParams keyInfo;

    /**
     * It is set through varargs, so calling setKernelTypes() with no arguments stores an empty
     * array rather than null. Passing an existing array stores that same array, shared with the
     * caller.
     */
    public KernelType[] kernelTypes;

    public String terminalId;

    public EmvMode hashType;

    public CryptoAlgorithm algorithm;

    /**
     * source stays null until setSource is called, so readers must handle a config whose card
     * source was never set.
     */
    public CardSource source;

    public String currencyCode;

    public String countryCode;

    public String merchantName;

    public String merchantCategory;

    public String version;

    public boolean fallback;

    public String reference;

    /**
     * supportsOnline, forceOnline, fallback and reversal have no initializer and so start false.
     */
    public boolean supportsOnline;

    public boolean forceOnline;

    public boolean reversal;

    /**
     * The setter keeps the caller's array, so editing that array afterward changes the stored
     * capabilities.
     */
    public byte[] capabilities;

    /**
     * checkExpiry, checkCrl and checkTags start true and stay true until their setters are called
     * with false.
     */
    public boolean checkExpiry = true;

    public boolean checkCrl = true;

    public boolean checkTags = true;

    public boolean debugMode = false;

    /**
     * This field has a getter but no setter, so it can only be set by writing the public field,
     * and it is null until then.
     */
    public String unionPayQpsLimit;

    public boolean contactless;

    /**
     * verbose and debugMode are separate flags with their own setters, and both start false.
     */
    public boolean verbose = false;

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public void setContactless(boolean contactless) {
        this.contactless = contactless;
    }

    public byte[] getCapabilities() {
        return capabilities;
    }

    public EmvMode getHashType() {
        return hashType;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public KernelType[] getKernelTypes() {
        return kernelTypes;
    }

    public CryptoParams getKeyInfo() {
        return keyInfo;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setReversal(boolean reversal) {
        this.reversal = reversal;
    }

    public String getUnionPayQpsLimit() {
        return unionPayQpsLimit;
    }

    public String getTag() {
        return tag;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMerchantCategory() {
        return merchantCategory;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isSupportsOnline() {
        return supportsOnline;
    }

    public boolean isCheckTags() {
        return checkTags;
    }

    public boolean isCheckExpiry() {
        return checkExpiry;
    }

    public boolean isContactless() {
        return contactless;
    }

    public boolean isFallback() {
        return fallback;
    }

    public boolean isReversal() {
        return reversal;
    }

    public boolean isCheckCrl() {
        return checkCrl;
    }

    public CryptoAlgorithm getAlgorithm() {
        return algorithm;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setKernelId(byte kernelId) {
        this.kernelId = kernelId;
    }

    public void setKeyInfo(CryptoParams keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setHashType(EmvMode hashType) {
        this.hashType = hashType;
    }

    public void setAlgorithm(CryptoAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public void setSource(CardSource source) {
        this.source = source;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setCapabilities(byte[] capabilities) {
        this.capabilities = capabilities;
    }

    public void setKernelTypes(KernelType... kernelTypes) {
        this.kernelTypes = kernelTypes;
    }

    public byte getKernelId() {
        return kernelId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSupportsOnline(boolean supportsOnline) {
        this.supportsOnline = supportsOnline;
    }

    public CardSource getSource() {
        return source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCheckCrl(boolean checkCrl) {
        this.checkCrl = checkCrl;
    }

    public String getVersion() {
        return version;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCheckTags(boolean checkTags) {
        this.checkTags = checkTags;
    }

    public String getReference() {
        return reference;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCheckExpiry(boolean checkExpiry) {
        this.checkExpiry = checkExpiry;
    }
}
