/*
 * Contract for switching one colored light on or off.
 */
package led2;

public interface LedController {
    void setLedState(LedColor color, boolean isOn);
}
