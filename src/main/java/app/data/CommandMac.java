package app.data;

/**
 * A host command kept in CommandRegistry for the retrospective MAC check: the MAC the host sent
 * with it and the JSON the MAC was computed over.
 */
public class CommandMac {
    private final String mac;
    private final String json;

    public CommandMac(String mac, String json) {
        this.mac = mac;
        this.json = json;
    }

    public String getMac() {
        return mac;
    }

    public String getJson() {
        return json;
    }
}
