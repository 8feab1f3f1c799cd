package app.emv4;

/**
 * The contactless path the kernel took (getEmvContectLessMode).
 */
public enum ContactlessMode {
    UNDEF, EMV, MSD, LEGACY
}
