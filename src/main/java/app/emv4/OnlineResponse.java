package app.emv4;

import lombok.Getter;

/**
 * The host's answer to the online request, handed to setOnlineProcResponse.
 */
@Getter
public class OnlineResponse {
    public String rejCode;
    public String respCode;
    public String authCode;
    public byte[] f55;
    public byte[] recvF55;
}
