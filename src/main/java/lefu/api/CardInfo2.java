/*
 * Holds three track strings behind getters and setters; both constructors leave every field null.
 */
package lefu.api;

public class CardInfo2 {
    public String track2;
    public String track3;
    public String track1;

    public CardInfo2() {
    }

    public String getTrack2() {
        return track2;
    }

    /**
     * Setters store the given string reference unchanged, with no length or null checks.
     */
    public void setTrack2(String value) {
        track2 = value;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String value) {
        track3 = value;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String value) {
        track1 = value;
    }

    public CardInfo2(int i) {
    }
}
