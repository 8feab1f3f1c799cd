// Stand-in for the Sunmi PayLib (P2) constants: the card types of the card reader, as bit flags.
package deviceprovider;

public class Constants {
    public enum CardType {
        MAGNETIC(1), IC(2), NFC(4), PSAM0(16), SAM1(32), MIFARE_DESFIRE(128);

        public final int value;

        CardType(int value) {
            this.value = value;
        }
    }
}
