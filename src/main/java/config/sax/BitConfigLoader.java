/*
 * Reads the ISO 8583 field layout from the app's packet8583.xml asset by SAX-parsing it with a
 * FieldConfigHandler. It then copies the handler's fields and compress flag into a new IsoMessage.
 */
package config.sax;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.message.IsoMessage;
import logging.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BitConfigLoader {
    //标签
    public static String configName = "Xml8583Config";

    public static String fieldTag = "field";

    public static String childTag = "child";

    public static String grandchildTag = "grandchild";

    //上下文
    public Context context;

    //配置名称
    public String configFileName = "ISO8583Config";

    public BitConfigLoader(Context context){
        this.context = context;
    }

    /**
     * 读配置项
     * @return
     */
    public IsoMessage readConfig(){
        Logger.log(getClass(), Logger.TAG, "readXml8583Bean");
        InputStream is = null;
        FieldConfigHandler handler = null;
        XMLReader xmlReader = null;
        IsoMessage result = new IsoMessage();
        try{
            is = context.getResources().getAssets().open("packet8583.xml");
            handler = new FieldConfigHandler(configFileName);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(handler);
            // The XML is decoded as UTF-8 whatever its declaration says, because the parser is
            // given a Reader rather than a byte stream.
            xmlReader.parse(new InputSource(new InputStreamReader(is, "UTF-8")));
            result.clear();
            result.addAll(handler.fields);
            result.compress = handler.compress;
            Logger.log(getClass(), Logger.TAG, "读取8583XML配置数据为：" +result.toString());
            Logger.log(getClass(), Logger.TAG, "Reading 8583XML configuration data is：" +result.toString());

        }catch(Exception e){
            // Any failure, from a missing asset to malformed XML, becomes IllegalStateException,
            // so a partly filled table is never returned.
            throw new IllegalStateException("Failed to load packet8583.xml configuration", e);
        }finally {
            try {
                // A failure to close is only printed, so it cannot replace the result or a parse
                // error.
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
