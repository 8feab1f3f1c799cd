package errors;

/**
 * A card operation failed. Unchecked: SchemaDatabaseHelper's SQLiteOpenHelper overrides and
 * BaseApplication's start throw it undeclared.
 */
public class CardFault extends RuntimeException {

    public int errorCode;

    public CardFault(int errorCode) {
        this.errorCode = errorCode;
    }

    public CardFault(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
