// Stand-in for the USDK (com.usdk.apiservice) APDU answer: return code of the reader, response data, SW1 SW2.
package com.usdk.apiservice.aidl.data;

public class ApduResponse {
    private final int apduRet;
    private final byte[] data;
    private final byte sw1;
    private final byte sw2;

    public ApduResponse(int apduRet, byte[] data, byte sw1, byte sw2) {
        this.apduRet = apduRet;
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /** Splits a card answer (data followed by SW1 SW2); 231 (SW differs) when SW is not 9000. */
    public static ApduResponse of(byte[] answer) {
        if (answer == null || answer.length < 2) {
            return new ApduResponse(226, null, (byte) 0, (byte) 0);
        }
        byte[] body = java.util.Arrays.copyOf(answer, answer.length - 2);
        byte s1 = answer[answer.length - 2];
        byte s2 = answer[answer.length - 1];
        int ret = (s1 == (byte) 0x90 && s2 == 0) ? 0 : 231;
        return new ApduResponse(ret, body, s1, s2);
    }

    public int getAPDURet() {
        return apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public byte getSW1() {
        return sw1;
    }

    public byte getSW2() {
        return sw2;
    }
}
