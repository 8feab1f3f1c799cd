/*
 * Builds Jackson XmlMappers on Woodstox StAX factories and checks at runtime that the XML and
 * Bouncy Castle libraries this code uses can be loaded. createXmlMapper fixes the StAX input and
 * output factories to Woodstox and leaves null properties out of the output.
 * checkRequiredLibraries loads one class per library in insertion order. At the first class that
 * fails to load, it logs that library's Maven coordinates and throws SdkException.
 */
package util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import org.bouncycastle.openssl.PEMParser;

import com.fasterxml.jackson.annotation.JsonInclude;

import sdk.exceptions.SdkException;

import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class XmlMapperFactory {

    /**
     * Log tag used when a required library cannot be loaded.
     */
    public static String XML_TAG = "com.torrovik.asap.utils.i";

    public static XmlMapper createXmlMapper() {
        WstxInputFactory sif = new WstxInputFactory();
        WstxOutputFactory sof = new WstxOutputFactory();
        // The Woodstox factories are passed in explicitly, so XmlFactory does not fall back on
        // whichever StAX implementation it would otherwise discover.
        XmlFactory fact = new XmlFactory(null, sif, sof);

        XmlMapper mapper = new XmlMapper(fact);
        // NON_NULL leaves properties whose value is null out of the serialized XML.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        return mapper;
    }

    public static void checkRequiredLibraries(Context context) throws SdkException {

        // Keys are fully qualified class names and values are Maven coordinates. LinkedHashMap
        // keeps insertion order, so libraries are checked, and the first failure reported, in the
        // order listed.
        Map<String, String> requiredLibraries = new LinkedHashMap<String, String>() {

            {
                put(XMLInputFactory.class.getCanonicalName(),"javax.xml.stream:stax-api");
                put(WstxInputFactory.class.getCanonicalName(),"com.fasterxml.woodstox:woodstox-core");
                put(XmlMapper.class.getCanonicalName(),"com.fasterxml.jackson.dataformat:jackson-dataformat-xml");
                put(ObjectMapper.class.getCanonicalName(),"com.fasterxml.jackson.core:jackson-databind");
                put(PEMParser.class.getCanonicalName(),"org.bouncycastle:bcpkix-jdk15on");
                put(RSAPrivateKey.class.getCanonicalName(),"org.bouncycastle:bcprov-jdk15on");
            }
        };


        for (Map.Entry<String, String> entry : requiredLibraries.entrySet()){


            try {
                Class.forName(entry.getKey());
            } catch (NoClassDefFoundError | ClassNotFoundException ex) {

                String errMessage = "Failed to find package: " + entry.getValue();

                DebugLog.error(context, XML_TAG, errMessage);
                throw new SdkException(errMessage, 0);
            }
        }

    }
}
