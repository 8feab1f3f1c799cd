package app.pboc;

/**
 * A payment application offered by the card: its AID (hex) and label.
 */
public class AppInfo {
    public String aid;
    public String label;
    public int index;

    public AppInfo(int index) {
        this.index = index;
    }

    public String getAid() {
        return aid;
    }

    public String getLabel() {
        return label;
    }
}
