/*
 * Remembers which tables the database had, keeping them in a private SharedPreferences file as a
 * count under "tables_num" and one name per index under "tables_0", "tables_1" and so on.
 * loadTables reads them back in the saved order. readDatabaseXml parses assets/database.xml with
 * DatabaseXmlHandler into a DatabaseInfo.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.exceptions.CardException;
import logging.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SchemaStore {

    public Context context;
    public SharedPreferences prefs;
    /**
     * Created once and reused by every saveTables call.
     */
    public SharedPreferences.Editor editor;

    public static final String tableKeyPrefix = "tables_";
    public static final String tableCountKey = "tables_num";

    public SchemaStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("tables_info", 0);
        editor = prefs.edit();
    }

    /**
     * 存储老的数据库表信息
     */
    public void saveTables(List<TableInfo> list) throws CardException {
        Logger.log(this.getClass(), "保存老数据库结构");
        Logger.log(this.getClass(), "Save the old database structure.");
        // A null or empty list writes nothing, so the previous names survive. A shorter list
        // overwrites the count and the first entries; higher-index keys remain but are never read,
        // e.g. saving 3 names then 2 leaves tables_2 behind, ignored because the count is 2.
        if (list != null && list.size() > 0) {
            Logger.log(this.getClass(), "保存老数据库结构");
            Logger.log(this.getClass(), "Save the old database structure.");
            editor.putInt(tableCountKey, list.size());

            for (int i = 0; i < list.size(); i++) {
                editor.putString(tableKeyPrefix + i, list.get(i).getName());
            }
        }
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 加载老的数据库表信息
     */
    public List<String> loadTables() throws CardException {
        List<String> list = new ArrayList<String>();
        // With no saved count the loop does not run and the list is empty, which onUpgrade treats
        // as having no previous tables.
        int size = prefs.getInt(tableCountKey, 0);
        for (int i = 0; i < size; i++) {
            // An index below the count but without an entry yields the literal "unknow".
            String tableName = prefs.getString(tableKeyPrefix + i, "unknow");
            list.add(tableName);
        }

        return list;
    }

    public DatabaseInfo readDatabaseXml() throws CardException {
        Logger.log(this.getClass(), "readDatabaseTable");
        DatabaseInfo structure = new DatabaseInfo();
        try {
            // 获取Assets资源管理器
            AssetManager assetManager = context.getResources().getAssets();
            // 通过管理器打开文件并读取
            InputStream inputStream = assetManager.open("database.xml");
            // -------解析XML--------
            DatabaseXmlHandler handler = new DatabaseXmlHandler();
            // 生成SAX解析工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 由工厂产生解析器
            SAXParser parser = factory.newSAXParser();
            // 获取XML文件读取器
            XMLReader reader = parser.getXMLReader();
            // The handler collects name, default table, version and tables while parsing; they are
            // copied out only after parse returns.
            reader.setContentHandler(handler);
            // 读取输入流中的XML文件
            reader.parse(new InputSource(new InputStreamReader(inputStream,
                    "UTF-8")));
            // --------拿到解析好的数据
            structure.name = handler.databaseName;
            structure.defaultTable = handler.defaultTable;
            structure.version = handler.version;
            structure.tables = handler.tables;
            // 关闭输入流
            inputStream.close();

            return structure;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a missing asset to malformed XML, becomes a CardException with
            // code 0; the original exception is only printed, not attached as a cause.
            throw new CardException("Error reading database tables.", 0);
        }
    }

}
