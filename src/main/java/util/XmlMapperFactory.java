package util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;

import cb.i_2;

import fa.b_2;
import fa.c_2;

import jx.y_2;

import m20.k_2;

import qa.u_2;

import sdk.exceptions.SdkException;

import yb.f_2;
import yb.h_2;

public class XmlMapperFactory {

    public static String XML_TAG = "com.torrovik.asap.utils.i";

    public static h_2 createXmlMapper() {
        b_2 sif = new b_2();
        c_2 sof = new c_2();
        f_2 fact = new f_2(null, sif, sof);

        h_2 mapper = new h_2(fact);
        mapper.c4(u_2.a_2.NON_NULL);

        return mapper;
    }

    public static void checkRequiredLibraries(Context context) throws SdkException {

        // LinkedHashMap keeps insertion order, so libraries are checked and reported in the listed
        // order. Each key is a class from the library and each value is its artifact name.
        Map<String, String> requiredLibraries = new LinkedHashMap<String, String>() {

            {
                put(XMLInputFactory.class.getCanonicalName(),"javax.xml.stream:stax-api");
                put(b_2.class.getCanonicalName(),"com.fasterxml.woodstox:woodstox-core");
                put(h_2.class.getCanonicalName(),"com.fasterxml.jackson.dataformat:jackson-dataformat-xml");
                put(i_2.class.getCanonicalName(),"com.fasterxml.jackson.core:jackson-databind");
                put(k_2.class.getCanonicalName(),"org.bouncycastle:bcpkix-jdk15on");
                put(y_2.class.getCanonicalName(),"org.bouncycastle:bcprov-jdk15on");
            }
        };


        for (Map.Entry<String, String> entry : requiredLibraries.entrySet()){


            // NoClassDefFoundError is caught as well, for a class that is found but fails to link.
            try {
                Class.forName(entry.getKey());
            } catch (NoClassDefFoundError | ClassNotFoundException ex) {

                String errMessage = "Failed to find package: " + entry.getValue();

                DebugLog.error(context, XML_TAG, errMessage);
                // The first missing library stops the check; later entries are never tried.
                throw new SdkException(errMessage, 0);
            }
        }

    }
}
