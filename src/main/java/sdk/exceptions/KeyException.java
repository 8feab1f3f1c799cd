/*
 * Key failure with an optional message; its constructors leave errorCode at 0.
 */
package sdk.exceptions;

public class KeyException extends SdkException {

        public KeyException(){};

        public KeyException(String message) {
            super(message);
        }

}
