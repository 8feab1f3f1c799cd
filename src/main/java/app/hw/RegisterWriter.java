package app.hw;

public class RegisterWriter {
    /**
     * Accepts any number and value and has no effect. Callers receive no confirmation.
     */
    public void writeRegister(int number, byte value) {
        // Intentionally does nothing.
    }
}
