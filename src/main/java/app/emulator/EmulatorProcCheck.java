package app.emulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Searches command output for virtualization keywords. Each keyword counts at most once per
 * source, however often it appears.
 */
public class EmulatorProcCheck {
    public final int THRESHOLD = 2;
    /**
     * Keywords must be lower case, because the output is lower-cased before matching.
     */
    public final String[] CPU_KEYWORDS = {"hypervisor", "intel", "virtual cpu"};
    public final String[] VENDOR_KEYWORDS = {"oracle corporation", "virtualbox", "qemu"};
    public final String[] SCSI_KEYWORDS = {"vmware", "virtual disk", "vbox", "ibm", "qemu"};
    public final String[] MODEL_KEYWORDS = {"virtual disk", "vbox", "qemu", "ibm", "serveraid m5110e"};
    public final String CPUINFO_COMMAND = "cat /proc/cpuinfo";
    public final String DMI_COMMAND = "grep/sys/class/dmi/id/[pbs]*";
    public final String SCSI_COMMAND = "cat /proc/scsi/scsi";
    public final String MODEL_COMMAND = "cat /sys/block/sda/device/model";

    // Each keyword found in a command's output is one hit; two or more hits count as an emulator.
    public boolean isEmulator() {
        // Example: "qemu" in both the SCSI and the model output gives 2 and counts.
        return 2 <= (((countCpuHits() + countDmiHits()) + countScsiHits()) + countModelHits());
    }

    public final String runShellCommand(String command) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Only standard output is read, line by line, with a newline added after each line. Empty
        // output gives an empty string and no hits.
        BufferedReader reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(command).getInputStream()));
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            builder.append(line).append("\n");
        }
        return builder.toString();
    }

    /**
     * If the command cannot be started this source scores 0, and the other sources still count.
     */
    public final int countCpuHits() {
        try {
            StringBuilder output = new StringBuilder(runShellCommand(CPUINFO_COMMAND));
            String[] keywords = CPU_KEYWORDS;
            int length = keywords.length;
            int hits = 0;
            for (int index = 0; ; index++) {
                if (index >= length) break;
                if (output.toString().toLowerCase().contains(keywords[index])) hits++;
            }
            return hits;
        } catch (IOException e) {
            // the command could not be run; nothing is counted
        }
        return 0;
    }

    public final int countDmiHits() {
        try {
            StringBuilder output = new StringBuilder(runShellCommand(DMI_COMMAND));
            String[] keywords = VENDOR_KEYWORDS;
            int length = keywords.length;
            int hits = 0;
            for (int index = 0; ; index++) {
                if (index >= length) break;
                if (output.toString().toLowerCase().contains(keywords[index])) hits++;
            }
            return hits;
        } catch (IOException e) {
            // the command could not be run; nothing is counted
        }
        return 0;
    }

    public final int countScsiHits() {
        try {
            StringBuilder output = new StringBuilder(runShellCommand(SCSI_COMMAND));
            String[] keywords = SCSI_KEYWORDS;
            int length = keywords.length;
            int hits = 0;
            for (int index = 0; ; index++) {
                if (index >= length) break;
                if (output.toString().toLowerCase().contains(keywords[index])) hits++;
            }
            return hits;
        } catch (IOException e) {
            // the command could not be run; nothing is counted
        }
        return 0;
    }

    public final int countModelHits() {
        try {
            StringBuilder output = new StringBuilder(runShellCommand(MODEL_COMMAND));
            String[] keywords = MODEL_KEYWORDS;
            int length = keywords.length;
            int hits = 0;
            for (int index = 0; ; index++) {
                if (index >= length) break;
                if (output.toString().toLowerCase().contains(keywords[index])) hits++;
            }
            return hits;
        } catch (IOException e) {
            // the command could not be run; nothing is counted
        }
        return 0;
    }
}
