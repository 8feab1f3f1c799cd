package sound;

public interface Beeper {

    /**
     * beep with frequency and duration
     *
     * @param freq     pitch-heighter
     * @param duration length
     */
    void beepPacked(short freq, short duration);

    void beep(int duration);
}
