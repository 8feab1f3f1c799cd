/*
 * Keeps one process-wide, mutable map from command name to CommandMac; registering a name that is
 * already present replaces the earlier entry, and getCommands hands out the live map rather than a
 * copy.
 */
package app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Класс для хранения активных комманд
 */
public class CommandRegistry {

    public static final Map<String, CommandMac> commands = new HashMap<>();

    public static void clearCommands() {
        commands.clear();
    }
    public static void registerCommand(String name, CommandMac cmd) {
        commands.put(name, cmd);
    }
    public static Map<String, CommandMac> getCommands() {
        return commands;
    }

}
