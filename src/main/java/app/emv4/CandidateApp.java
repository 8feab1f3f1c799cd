package app.emv4;

import lombok.Getter;

/**
 * One candidate application shown for application selection.
 */
@Getter
public class CandidateApp {
    public byte[] aid;
    public byte[] label;
    public byte[] preferredName;
    public byte priority;
    public byte issuerCode;
}
