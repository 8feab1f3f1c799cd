package app.codec;

import lombok.Getter;
import lombok.Setter;

/**
 * The DESFire card's version information (DesfireCard.getVersion).
 */
@Getter
@Setter
public class AidParams {
    private byte versionLength;
    private byte hardwareVender;
    private byte hardwareType;
    private byte hwVersion;
    private byte swType;
    private byte swVersion;
    private byte nvbSize;
    private byte barSize;
    private byte productionType;
    private byte productionYear;
    private byte productionFinalWeekAndCalendarWeek;
    private byte failTimes;
    private byte mainKeyVersion;
    private byte authKeyVersion;
    private byte[] cid;
    private byte[] fabKey;
    private byte randomAlgorithm;
    private byte supportBit;
}
