package app.command3;

import app.cashbox.protocol.BaseModel;
import request.PrivateRequest;

/**
 * Базовый класс команды
 *
 * @param <T_PARAMS> The body params of command.
 */
public abstract class BaseCommand<T_PARAMS extends BaseModel> extends PrivateRequest<T_PARAMS> {
    /**
     * Both constructors call the PrivateRequest constructor.
     */
    public BaseCommand() {
        super();
    }

    public BaseCommand(int i) {
        super();
    }

    /**
     * Commands answer at once and need no card.
     */
    @Override
    public boolean requiresCard() {
        return false;
    }

    /**
     * Name of the first empty required field, for the error message; none by default.
     */
    public String getFieldName() {
        return "";
    }
}
