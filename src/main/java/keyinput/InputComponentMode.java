package keyinput;

/**
 * Which key component is being typed in.
 */
public enum InputComponentMode {
    MODE_INPUT_COMPONENT_A,
    MODE_INPUT_COMPONENT_B,
    MODE_INPUT_COMPONENT_C
}
