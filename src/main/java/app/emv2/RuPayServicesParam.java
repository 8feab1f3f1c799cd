/*
 * Holds one service's settings (an active switch, an id, a qualifier and a data block) plus up to
 * ten RuPayPrMacqParam entries. toTlv and parse convert these to and from a BER-TLV byte string.
 * Tags 9F01 to 9F04 carry the single values and tags 5F01 to 5F0A carry the entries. Each entry is
 * encoded by its own build and decoded by its own parse. The class does not implement TlvCodec;
 * toTlv is its encoder.
 */
package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;

public class RuPayServicesParam {

    public static final String TAG_ACTIVE = "9F01";
    public static final String TAG_SERVICE_ID = "9F02";
    public static final String TAG_SERVICE_QUALIFIER = "9F03";
    public static final String TAG_SERVICE_DATA = "9F04";

    public boolean active;
    public String serviceId;
    public byte[] serviceQualifier;
    public byte[] serviceData;
    /**
     * Slot i-1 maps to tag 5F followed by byte i, so slot 0 is 5F01 and slot 9 is 5F0A.
     */
    public RuPayPrMacqParam[] services = new RuPayPrMacqParam[10];

    /**
     * Gives the hex form for toString, and the array must not be null.
     */
    public final String bytesToString(byte[] bytes) {
        return ByteUtil.bytesToHex(bytes, 0, bytes.length);
    }

    public byte[] toTlv(){
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        // 9F01 is written in both states, so parse of this output always finds it.
        if(active){
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_ACTIVE)), ByteUtil.hexToFixedBytes("01",2)));
        }else{
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_ACTIVE)), ByteUtil.hexToFixedBytes("00",2)));
        }
        if(serviceId!=null){
            // The id is written as its characters and read back as text by getTextValue.
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_SERVICE_ID)), serviceId.getBytes()));
        }
        if(serviceQualifier!=null){
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_SERVICE_QUALIFIER)), serviceQualifier));
        }
        if(serviceData!=null){
            builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes(TAG_SERVICE_DATA)), serviceData));
        }
        // An entry is written only if its slot is filled and its getMacqKey is not null. Any other
        // slot leaves no tag.
        for(int i=1;i<=services.length;i++){
            if(services[i-1]!=null){
                if(services[i-1].getMacqKey()!=null){
                    builder.addBerTlv(new BerTlv(new BerTag(new byte[]{(byte)0x5f,(byte)i}), services[i-1].build()));
                }
            }
        }
        return builder.buildArray();
    }

    public RuPayPrMacqParam[] getServices() {
        return services;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public String getServiceId() {
        return serviceId;
    }

    public byte[] getServiceQualifier() {
        return serviceQualifier;
    }

    public boolean isActive() {
        return active;
    }

    public void parse(String tlv){
        BerTlvParser parser = new BerTlvParser();
        byte[] bs = ByteUtil.hexToBytes(tlv);
        BerTlvs parse = parser.parse(bs, 0, bs.length);
        // 9F01 is required and only its first byte counts: 01 means active and anything else means
        // inactive.
        byte[] c = parse.find(new BerTag(HexUtil.toBytes(TAG_ACTIVE))).getBytesValue();
        active = ByteUtil.bytesToHex(c, 0, c.length).substring(0,2).equals("01");
        // Each optional tag overwrites its field only when present; otherwise the earlier value
        // stays.
        if(parse.find(new BerTag(HexUtil.toBytes(TAG_SERVICE_ID)))!=null){
            BerTag tag = new BerTag(HexUtil.toBytes(TAG_SERVICE_ID));
            serviceId = parse.find(tag).getTextValue();
        }
        if(parse.find(new BerTag(HexUtil.toBytes(TAG_SERVICE_QUALIFIER)))!=null){
            BerTag tag = new BerTag(HexUtil.toBytes(TAG_SERVICE_QUALIFIER));
            serviceQualifier = parse.find(tag).getBytesValue();
        }
        if(parse.find(new BerTag(HexUtil.toBytes(TAG_SERVICE_DATA)))!=null){
            BerTag tag = new BerTag(HexUtil.toBytes(TAG_SERVICE_DATA));
            serviceData = parse.find(tag).getBytesValue();
        }
        // Every slot gets a new RuPayPrMacqParam whether or not its tag is present, so after parse
        // no slot is null and earlier entries are gone. Only entries whose tag is present are
        // filled from input.
        for(int i=1;i<=services.length;i++){
            BerTag tag = new BerTag(new byte[]{(byte)0x5f,(byte)i});
            BerTlv ele = parse.find(tag);
            services[i-1] = new RuPayPrMacqParam(0);
            if(ele!=null){
                services[i-1].parse(ele.getHexValue());
            }
        }

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setServices(RuPayPrMacqParam[] services) {
        this.services = services;
    }

    public void setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceQualifier(byte[] serviceQualifier) {
        this.serviceQualifier = serviceQualifier;
    }

    @Override public String toString() {
        // The services array is not included in this text.
        return "RuPayServicesParam [m_Active=" + active + ", m_ServiceID=" + serviceId + ", m_ServiceQualifier=" + (serviceQualifier == null ? "null" : bytesToString(serviceQualifier))
                + ", m_ServiceData=" + (serviceData == null ? "null" : bytesToString(serviceData)) + "]";
    }
}
