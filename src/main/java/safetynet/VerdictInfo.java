/*
 * Holds one threat type integer, given to the constructor and returned by getThreatType.
 */
package safetynet;

public class VerdictInfo {
    public static final int THREAT_TYPE_FOUR = 4;
    public static final int THREAT_TYPE_FIVE = 5;
    public int threatType;

    public VerdictInfo(int i) {
        this.threatType = i;
    }

    public int getThreatType() {
        return this.threatType;
    }
}
