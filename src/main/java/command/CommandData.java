package command;

/**
 * Base of the fixed-layout data blocks of the Pilot protocol (command inputs and outputs).
 */
public abstract class CommandData {

    public CommandData() {
    }

    /**
     * The int argument is ignored.
     */
    public CommandData(int i) {
    }
}
