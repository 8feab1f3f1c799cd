/*
 * Holds one application entry as public fields that callers fill directly and read back through
 * getters. There are no setters, so every write goes through a field.
 */
package app.emv4;

public class AppCandidate {

    public byte[] rawData;

    public String label;
    public String aid;
    public String preferredName;
    public String language;
    public String endDate;
    public String startDate;
    public String appVersion;
    public String issuerCode;

    public AppCandidate() {}

    /**
     * Behaves like the no-argument constructor: the int argument is discarded and every field
     * starts null.
     */
    public AppCandidate(int ignored) {}

    public String getLabel() {
        return label;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public String getAid() {
        return aid;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getLanguage() {
        return language;
    }
}
