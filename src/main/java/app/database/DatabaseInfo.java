/*
 * Holds the database description used to set up the database: name, schema version, default table
 * name and the list of table descriptions. The values sit in public fields with matching getters
 * and setters, and tables stays null until setTables is called.
 */
package app.database;

import java.util.List;

/**
 * 数据库后对应的XML的实体类
 *
 *
 */
public class DatabaseInfo {

    public String name;
    public int version;
    public String defaultTable;
    public List<TableInfo> tables = null;

    public String getName() {
        return name;
    }

    public String getDefaultTable() {
        return defaultTable;
    }

    public int getVersion() {
        return version;
    }

    public List<TableInfo> getTables() {
        return tables;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefaultTable(String defaultTable) {
        this.defaultTable = defaultTable;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTables(List<TableInfo> tables) {
        this.tables = tables;
    }
}
