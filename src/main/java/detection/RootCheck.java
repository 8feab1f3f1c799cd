/*
 * Holds ten integer root-check results that Gson maps to and from JSON, each under the exact key
 * in its @SerializedName. The accessors only copy values and the public fields can be set
 * directly, so nothing restricts a result to particular values.
 */
package detection;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class RootCheck {
    @Expose
    @SerializedName("CheckSuExists")
    public int checkSuExists;
    @Expose
    @SerializedName("CheckForSuBinary")
    public int checkForSuBinary;
    @Expose
    @SerializedName("CheckForDangerousProps")
    public int checkForDangerousProps;
    @Expose
    @SerializedName("CheckForRWPaths")
    public int checkForRWPaths;
    @Expose
    @SerializedName("DetectTestKeys")
    public int detectTestKeys;
    /**
     * The key is spelled "DetectRootManagmentApps" as it stands. The Java field can be renamed
     * freely, but changing this string changes which JSON key is read and written.
     */
    @Expose
    @SerializedName("DetectRootManagmentApps")
    public int detectRootManagmentApps;
    @Expose
    @SerializedName("DetectPotentiallyDangerousApps")
    public int detectPotentiallyDangerousApps;
    @Expose
    @SerializedName("DetectRootCloakingApps")
    public int detectRootCloakingApps;
    @Expose
    @SerializedName("CheckForMagiskFiles")
    public int checkForMagiskFiles;
    /**
     * A key missing from the input JSON leaves its field at 0, so a 0 here cannot tell an absent
     * result from one reported as 0.
     */
    @Expose
    @SerializedName("CheckForMagiskManagerApp")
    public int checkForMagiskManagerApp;

    /**
     * The accessors are not in the same order as the fields; this has no effect on the JSON,
     * because Gson works from the annotated fields and not from the getters.
     */
    public int getCheckForDangerousProps() {
        return checkForDangerousProps;
    }

    public void setCheckForDangerousProps(int checkForDangerousProps) {
        this.checkForDangerousProps = checkForDangerousProps;
    }

    public int getCheckForMagiskFiles() {
        return checkForMagiskFiles;
    }

    public void setCheckForMagiskFiles(int checkForMagiskFiles) {
        this.checkForMagiskFiles = checkForMagiskFiles;
    }

    public int getCheckForMagiskManagerApp() {
        return checkForMagiskManagerApp;
    }

    public void setCheckForMagiskManagerApp(int checkForMagiskManagerApp) {
        this.checkForMagiskManagerApp = checkForMagiskManagerApp;
    }

    public int getCheckForRWPaths() {
        return checkForRWPaths;
    }

    public void setCheckForRWPaths(int checkForRWPaths) {
        this.checkForRWPaths = checkForRWPaths;
    }

    public int getCheckForSuBinary() {
        return checkForSuBinary;
    }

    public void setCheckForSuBinary(int checkForSuBinary) {
        this.checkForSuBinary = checkForSuBinary;
    }

    public int getCheckSuExists() {
        return checkSuExists;
    }

    public void setCheckSuExists(int checkSuExists) {
        this.checkSuExists = checkSuExists;
    }

    public int getDetectPotentiallyDangerousApps() {
        return detectPotentiallyDangerousApps;
    }

    public void setDetectPotentiallyDangerousApps(int detectPotentiallyDangerousApps) {
        this.detectPotentiallyDangerousApps = detectPotentiallyDangerousApps;
    }

    public int getDetectRootCloakingApps() {
        return detectRootCloakingApps;
    }

    public void setDetectRootCloakingApps(int detectRootCloakingApps) {
        this.detectRootCloakingApps = detectRootCloakingApps;
    }

    public int getDetectRootManagmentApps() {
        return detectRootManagmentApps;
    }

    public void setDetectRootManagmentApps(int detectRootManagmentApps) {
        this.detectRootManagmentApps = detectRootManagmentApps;
    }

    public int getDetectTestKeys() {
        return detectTestKeys;
    }

    public void setDetectTestKeys(int detectTestKeys) {
        this.detectTestKeys = detectTestKeys;
    }
}
