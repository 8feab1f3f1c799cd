package app.command3;

import app.cashbox.protocol.BaseModel;
import command.AbstractCommand;

/**
 * Базовый класс команды
 *
 * @param <T_PARAMS> The body params of command.
 */
public class BaseCommand<T_PARAMS extends BaseModel> extends AbstractCommand<T_PARAMS> {
    /**
     * The no-argument form passes 0 to the AbstractCommand constructor.
     */
    public BaseCommand() {
        super(0);
    }

    public BaseCommand(int i) {
        super(0);
    }
}
