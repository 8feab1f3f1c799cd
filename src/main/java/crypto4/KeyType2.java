/*
 * Byte key-type values; KeyParams2 passes VALUE_2 whenever it sets a key value.
 */
package crypto4;

public interface KeyType2 {

    byte VALUE_2 = 2;
    byte VALUE_4 = 4;
    byte VALUE_5 = 5;
    byte VALUE_7 = 7;
    byte VALUE_12 = 12;

}
