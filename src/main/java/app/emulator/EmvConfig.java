package app.emulator;

import java.io.File;

/**
 * Looks for files that only emulators ship: the QEMU pipes and properties, the Genymotion and
 * Nox start files.
 */
public class EmvConfig {
    public final String[] EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
            "fstab.nox",
            "init.nox.rc",
            "ueventd.nox.rc"
    };

    // True when any of the files exists.
    public boolean check() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
