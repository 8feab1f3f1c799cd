/*
 * Byte constants grouped in nested interfaces; KeyParams2 uses ToggleFlag for the key flag and
 * BinaryOption.DISABLED as its default length.
 */
package crypto4;

public interface CryptoConstants {
    
    interface ToggleFlag {
        byte OFF = 0;
        byte ON = 1;
    }
    
    interface BinaryOption {
        byte DISABLED = 0;
        byte ENABLED = 1;
    }
    
    interface ModeCode {
        byte ZERO = 0;
        byte ONE = 1;
        byte TWO = 2;
        byte THREE = 3;
        byte FOUR = 4;
    }
    
    interface BinaryChoice {
        byte FIRST = 0;
        byte SECOND = 1;
    }
}
