package model;

/**
 * A card action the kernel asks for (e.g. read the card again); action is the kernel's prompt code.
 */
public class ActionRequest {
    public byte action;

    public ActionRequest(int i) {}

    public byte getAction() { return action; }
}
