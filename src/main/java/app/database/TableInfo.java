/*
 * Describes one table of the schema (its name, primary key and ordered field names) and holds the
 * element and attribute names that the XML handler matches against. The class is Serializable, and
 * so is its nested FieldInfo, which holds one field name.
 */
package app.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表信息
 *
 *
 */
public class TableInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    public static final String TAG_DATABASE = "Database";
    public static final String TAG_TABLE = "table";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_PRIMARY_KEY = "primaryKey";
    public static final String TAG_FIELD = "field";
    public static final String ATTR_FIELD_NAME = "name";
    public static final String ATTR_MAXLEN = "maxlen";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_DEFAULT_TABLE = "defaultTable";

    public String name;
    public String primaryKey;
    /**
     * Kept in insertion order, which is the order of the field elements in the XML; getFields
     * returns this list itself, so changes made through it change the table.
     */
    public List<FieldInfo> fields = new ArrayList<FieldInfo>();

    public TableInfo(String name) {
        this.name = name;
    }

    public void addField(String fieldName) {
        // Names are not checked for duplicates; adding the same name twice gives two entries.
        FieldInfo fi = new FieldInfo();
        fi.name = fieldName;
        fields.add(fi);
    }

    public List<String> getFieldNames() {
        // A new list is built on each call, for example fields id and title give ["id", "title"];
        // changing that list does not affect fields.
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < fields.size(); ++i) {
            r.add(fields.get(i).name);
        }
        return r;
    }

    public List<FieldInfo> getFields() {
        return this.fields;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public static class FieldInfo implements Serializable {
        public static final long serialVersionUID = 1L;
        public String name;
    }
}
