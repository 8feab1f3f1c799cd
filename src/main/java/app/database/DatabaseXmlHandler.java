/*
 * Reads the schema XML through SAX callbacks and collects a database name, version, default table
 * name and a list of TableInfo objects. startDocument creates a fresh table list. Each table start
 * tag creates currentTable, each field tag adds a field name to it, and the table end tag appends
 * it to the list, so field elements must sit inside their table element. The results are read
 * through the getters once parsing has finished.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import logging.Logger;
import app.trace.TaggedLog;

/**
 * 读取数据库对应的XML配置
 *
 *
 */
public class DatabaseXmlHandler extends DefaultHandler {
    public String databaseName = ""; // database name
    /**
     * Stays 1 if no Database element is found.
     */
    public int version = 1; // version
    public String defaultTable = "" ; // defaultTable
    public List<TableInfo> tables; // 表信息列表
    public TableInfo currentTable; // 当前表信息


    public String getDatabaseName() {
        return databaseName;
    }

    public String getDefaultTable() {
        return defaultTable;
    }

    public List<TableInfo> getTables() {
        return tables;
    }

    public int getVersion() {
        return version;
    }

    public void setDefaultTable(String defaultTable) {
        this.defaultTable = defaultTable;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new list at every document start, so reusing the handler for another parse does not
        // keep tables from the earlier one.
        tables = new ArrayList<>();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The table is added only on its closing tag, after all its fields have been attached;
        // matching uses qName, so the tags must use these exact names with no namespace prefix.
        if (TableInfo.TAG_TABLE.equals(qName)) {
            tables.add(currentTable);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // 数据库名称
        if (TableInfo.TAG_DATABASE.equals(qName)) {
            databaseName = attributes.getValue(TableInfo.ATTR_NAME);
            // parseInt throws NumberFormatException when version is missing or not a number, and
            // that exception is not caught here, so it leaves the handler.
            version = Integer.parseInt(attributes
                    .getValue(TableInfo.ATTR_VERSION));
            defaultTable = attributes.getValue(TableInfo.ATTR_DEFAULT_TABLE);
            Logger.logDebug(getClass(), "mDatabaseName = " + databaseName);
        // 获取表名
        } else if (TableInfo.TAG_TABLE.equals(qName)) {
            // A table element without a name attribute gets a null name.
            currentTable = new TableInfo(attributes
                    .getValue(TableInfo.ATTR_NAME));
            Logger.logDebug(getClass(), "table name = " + attributes.getValue(TableInfo.ATTR_NAME));
            // 获取表的主键
            String primarykey = attributes
                    .getValue(TableInfo.ATTR_PRIMARY_KEY);// 获取主键
            currentTable.setPrimaryKey(primarykey);
            TaggedLog.logWithTag("table primarykey = ", primarykey, getClass());
        // 获取对应表的字段
        } else if (TableInfo.TAG_FIELD.equals(qName)) {
            try {
                // ATTR_FIELD_NAME has the same text as ATTR_NAME, so a field's name is read from
                // the same attribute as a table's name.
                final String name = attributes.getValue(TableInfo.ATTR_FIELD_NAME);
                Logger.logDebug(getClass(), "filed = " + name);
                currentTable.addField(name);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
