package app.command2;

/**
 * Marks a command that works on the terminal's screen: BaseCommand.execute waits for a live
 * activity before it performs such a command.
 */
public interface Printable {
}
