/*
 * Mutable outcome of one swipe, filled in by CardSwiper: card kind flags, stripe or chip fields,
 * raw EMV data and the final status. Fields that the chosen read path does not reach keep their
 * Java defaults of null, false or 0, and toString renders all of them for display.
 */
package cardreader;

import app.codec3.ByteUtil;

public class SwipeResult {
    public boolean icCard;
    public boolean magStripeCard;
    public boolean rfCard;

    public boolean fallback;
    public boolean forceIc;
    //主账号
    public String account;
    //卡有效期
    public String validity;

    //服务代码
    public String serviceCode;
    //二磁道数据长度
    public int track2Length;
    //三磁道数据长度
    public int track3Length;
    //二磁道数据
    public String track2;
    //三磁道数据
    public String track3;
    public byte[] randomData;
    public String cardSn;
    public byte[] extraData;

    /**
     * Raw EMV bytes; toString prints only the first icDataLength of them.
     */
    public byte[] icData;
    public int icDataLength;
    public SwipeError error;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Needs error to be non-null; swipeWithRequest always sets it.
        sb.append( "Result:"+error.getDescription()+"\n");

        sb.append("Whether magnetic stripe card:"+(magStripeCard?"Yes":"No")+"\n");
        sb.append("Whether to force ic card:"+(forceIc?"Yes":"No")+"\n");
        sb.append("Whether IC card:"+(icCard?"Yes":"No")+"\n");
        sb.append("Whether RF:"+(rfCard?"Yes":"No")+"\n");
        sb.append("Whether FallBack:"+(fallback?"Yes":"No")+"\n");
        sb.append("main account:"+account+"\n");
        sb.append("Card validity:"+validity+"\n");
        sb.append("Service code:"+serviceCode+"\n");
        sb.append("Track 2 length:"+track2Length+"\n");
        sb.append("Track 2 message:"+track2+"\n");
        sb.append("Track 3 length:"+track3Length+"\n");
        sb.append("Track 3 message:"+track3+"\n");
        sb.append("Random data:"+ByteUtil.toHexString(randomData)+"\n");

        sb.append("Card sn:"+cardSn+"\n");
        sb.append("IC Card Data:"+ByteUtil.bytesToHex(icData,icDataLength,0 )+"\n");

        return sb.toString();
    }
}
