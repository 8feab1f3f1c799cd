/*
 * Declares LED control in two forms: raw integer codes and the LED_TYPE/LED_COLOR enums, whose
 * getValue and fromIntValue convert between the two. LedFacade drives the integer form.
 */
package com.torrovik.cardterminal.hal;

public interface BaseLED {

    public void controlLED(int led, int color);
    public enum LED_TYPE
    {
        LED_MAIN(0),
        LED_CTLS_1(1),
        LED_CTLS_2(2),
        LED_CTLS_3(3),
        LED_CTLS_4(4);

        private final int value;

        LED_TYPE(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Linear search over the constants; returns null for any number without a constant, such
         * as 5, so callers must check before use.
         */
        public static LED_TYPE fromIntValue(int type) {
            for (LED_TYPE lType: LED_TYPE.values()) {
                if (lType.getValue() == type) {
                    return lType;
                }
            }
            return null;
        }
    }
    public enum LED_COLOR
    {
        LED_OFF(0), LED_GREEN(1), LED_RED(2), LED_YELLOW(3), LED_BLUE(4);

        private final int value;

        LED_COLOR(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Same lookup for colours: 0 to 4 map to a constant, anything else gives null.
         */
        public static LED_COLOR fromIntValue(int color) {
            for (LED_COLOR lColor: LED_COLOR.values()) {
                if (lColor.getValue() == color) {
                    return lColor;
                }
            }
            return null;
        }
    }

    public boolean hasLED();
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor);

}
