/*
 * Two plain constants, REQUEST and RESPONSE, mark a message's direction.
 */
package pinpad;

public enum MessageDirection {
    REQUEST,
    RESPONSE
}
