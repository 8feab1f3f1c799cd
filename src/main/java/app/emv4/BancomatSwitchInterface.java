package app.emv4;

/**
 * The interface the Bancomat kernel switched to (getBancomatSwitchInterface).
 */
public enum BancomatSwitchInterface {
    ENUM_UNKNOW, ENUM_GPO, ENUM_TERMINAL
}
