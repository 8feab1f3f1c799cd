/*
 * Keeps an SQLite database in line with a DatabaseInfo description of its tables. On first
 * creation it builds every described table; on a version upgrade it compares the table names that
 * SchemaStore saved last time with the described ones. Tables no longer described are dropped, new
 * ones are created, and tables in both are rebuilt through a "_temp" copy, each inside its own
 * transaction. The current names are then saved again so the next upgrade compares against them.
 * Only the three-argument constructor sets structure, store and tables, which onCreate and
 * onUpgrade read.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.exceptions.CardException;
import logging.Logger;

/**
 * SQLite数据库维护：
 * <p/>
 * <p/>
 * 创建默认的表
 * 根据老数据版本创建跟新的表
 */
public class SchemaDatabaseHelper extends SQLiteOpenHelper {
    // 临时存数据
    public DatabaseInfo structure = null;
    /**
     * Source of the table names recorded at the last create or upgrade, and where the current
     * names are written afterwards.
     */
    public SchemaStore store = null;
    // 表结构
    public List<TableInfo> tables = null;

    /**
     * Name and version come from the description; the null factory gives the default cursor.
     * SQLiteOpenHelper opens the database lazily, so onCreate and onUpgrade run only after these
     * fields are assigned, on the first getWritableDatabase or getReadableDatabase call.
     */
    public SchemaDatabaseHelper(Context context, DatabaseInfo structure, SchemaStore store) {
        this(context, structure.getName(), null, structure.getVersion());
        this.structure = structure;
        this.store = store;
        this.tables = structure.getTables();
    }

    public SchemaDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Logger.log(this.getClass(), "实例化数据库:name = " + name + " version = " + version);
        Logger.log(this.getClass(), "Instantiated database:name = " + name + " version = " + version);

    }

    /**
     * 创建表的语句
     */

    public final void createTable(SQLiteDatabase db, TableInfo table) throws CardException {
        Logger.log(this.getClass(), "createTable");
        // "if not exists" makes the call a no-op for a table that is already there, which is why
        // onUpgrade renames a table before re-creating it.
        StringBuilder sql = new StringBuilder("create table if not exists ");
        String tableName = table.getName();
        Logger.log(this.getClass(), "tableName = " + tableName);

        String primaryKey = table.getPrimaryKey();
        Logger.log(this.getClass(), "primaryKey = " + primaryKey);

        // The list order decides the column order and which field becomes the key.
        List<TableInfo.FieldInfo> Fields = table.getFields();

        sql.append(tableName);
        sql.append("(");

        // The first field always becomes the autoincrement integer key, whatever getPrimaryKey
        // returns; the other fields are TEXT. Example: id, name, age gives "T(id integer primary
        // key autoincrement,name TEXT,age TEXT)". The closing parenthesis is written by the
        // last field, including a single field that is also the first.
        for (int i = 0; i < Fields.size(); i++) {
            if (i == 0) {
                sql.append(Fields.get(i).name + " integer primary key autoincrement" + (Fields.size() == 1 ? ")" : ","));
            } else if (i == Fields.size() - 1) {
                sql.append(Fields.get(i).name + " TEXT)");
            } else {
                sql.append(Fields.get(i).name + " TEXT,");
            }
        }
        Logger.log(this.getClass(), "" + sql.toString());
        db.execSQL(sql.toString());

    }

    /**
     * 删除指定的表
     */
    public void dropTable(SQLiteDatabase db, String oldTableName) throws CardException {
        // "if exists" lets a name with no matching table pass without an SQL error.
        db.execSQL("drop table if exists " + oldTableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) throws CardException {
        Logger.log(this.getClass(), "onCreate");
        // With no tables described, nothing is created and no names are saved, so whatever the
        // store held before stays.
        if (structure.getTables() == null) {
            return;
        }
        for (TableInfo table : structure.getTables()) {
            Logger.log(this.getClass(), "createTable....");
            createTable(db, table);
        }

        // 存储老的表信息
        store.saveTables(tables);
    }

    // 打开数据库时调用
    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger.log(this.getClass(), "onOpen");
        super.onOpen(db);
    }

    /*
     * 跟新数据库
     *
     * @param db :
     *
     * @param oldVersion:老版本号
     *
     * @param newVersion:最新新版号
     *
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            throws CardException {
        Logger.log(this.getClass(), "onUpgrade");
        Logger.log(this.getClass(), "old version = " + oldVersion + " new version = " + newVersion);
        // 数据库存在的表:旧表-->新表
        List<TableInfo> tableTemp = new ArrayList<TableInfo>();
        // 存储的原来的数据库中表
        List<String> tb_tables = this.store.loadTables();
        // 装载表名称
        List<String> tb_tableName = new ArrayList<String>();

        // 装载表名称
        for (int i = 0; i < tables.size(); i++) {
            // Same order as tables, so indexOf on this list finds the matching TableInfo by
            // position further down.
            tb_tableName.add(tables.get(i).getName());
        }
        Logger.log(this.getClass(), "比对新老数据库结构...");
        Logger.log(this.getClass(), "Comparing old and new database structure...");

        // An empty stored list, such as a store that never saved anything, skips this loop:
        // nothing is dropped, nothing is queued for migration, and every described table goes
        // through the create branch below.
        if (tb_tables.size() != 0) {
            for (int i = 0; i < tb_tables.size(); i++) {
                Logger.log(this.getClass(), "老数据库名称 = " + tb_tables.get(i));
                Logger.log(this.getClass(), "The old database name = " + tb_tables.get(i));
                // A stored name missing from the description is dropped; a name found in both
                // queues its new TableInfo for the column migration.
                if (!tb_tableName.contains(tb_tables.get(i))) {
                    // 数据库中的表如果不包含再数据库配置文件中的表名称就删除(说明此老数据库名称不存在与新数据库中)。
                    // 删除
                    Logger.log(this.getClass(), "新数据库不包含此老数据库，删除");
                    Logger.log(this.getClass(), "The new database doesn't contain the old database，deleting");
                    dropTable(db, tb_tables.get(i));

                } else {
                    // 数据库存在的表--->这一部分新老表都存在
                    // 将他们的配置存到参数tableTemp中
                    tableTemp.add(tables.get(tb_tableName.indexOf(tb_tables.get(i))));

                }
            }
        }
        for (TableInfo table : tables) {
            Logger.log(this.getClass(), "新数据库名称 = " + table.getName());
            Logger.log(this.getClass(), "The new database name = " + table.getName());
            // Described tables whose names were not stored are created fresh; their data needs no
            // migration.
            if (!tb_tables.contains(table.getName())) {
                // 在新的配置表中除去老的数据库的表剩下的就是新表();
                // 此处在老数据库tb_tables不包含的情况下执行此语句:
                // 将新表中存在但是老表不存在的表创建出来
                Logger.log(this.getClass(), "老数据库不包含此新数据库，创建");
                Logger.log(this.getClass(), "The old database doesn't contain this new database，creating");
                createTable(db, table);
            }
        }

        // 数据表结构 在新旧都存在的数据库表 和 在老数据库存在，新数据库不存在的表都已经清理掉了
        for (TableInfo table : tableTemp) {
            // 开启事务
            db.beginTransaction();
            // Each table migrates in its own transaction; if any step throws,
            // setTransactionSuccessful is skipped, endTransaction rolls this table back and the
            // exception propagates, while earlier tables stay migrated.
            try {
            String tableName = table.getName();

            // 操作一：查询语句

            // 该命令语句是查询表的所有信息 不是数据库的所有信息
            String seleSql = "select * from " + tableName;
            // Only the column names are needed, so no rows are read from the cursor.
            Cursor cursor = db.rawQuery(seleSql, null);
            // 存储老表的字段
            List<String> tb_fieldNames = new ArrayList<String>();
            // getColumnNames()该方法返回该表所有的字段名称含有主键（primary key）
            String[] columnNames = cursor.getColumnNames();
            for (String columnName : columnNames) {
                tb_fieldNames.add(columnName);
            }
            // Closed before the rename so no open cursor is left on the old table.
            cursor.close();
            // 操作二：修改表为老表名称_temp
            String alterSql = "alter table " + tableName + " rename to " + tableName + "_temp";
            // Frees the original name so the following createTable really builds the new layout
            // instead of finding the old table.
            db.execSQL(alterSql);// 改为老表的名称
            // 操作三：创建新表

            createTable(db, table);

            // 操作四：老表的数据加载到新表中

            List<String> fieldNames = table.getFieldNames();
            // INSERT … SELECT matches values by position, so the select list follows getFieldNames
            // and has to line up with the column order createTable wrote.
            StringBuilder sb = new StringBuilder("insert into " + tableName
                    + " select ");
            for (String fieldName : fieldNames) {
                // Columns in both layouts are copied, new ones get an empty string, and old-only
                // columns are left behind. Example: old (id,name), new (id,name,age) gives "insert
                // into T select id, name, '' from T_temp".
                if (tb_fieldNames.contains(fieldName)) {
                    sb.append(fieldName + ", ");
                } else {
                    sb.append("'', ");
                }
            }
            String symbol = ", ";
            String hql = sb.toString();
            // Cuts the trailing ", " (two characters) left by the loop before adding the source
            // table.
            hql = hql.substring(0, hql.length() - symbol.length()) + " from "
                    + tableName + "_temp";
            Logger.log(this.getClass(), "数据库迁移 sql = " + hql);
            Logger.log(this.getClass(), "Database migration sql = " + hql);
            db.execSQL(hql);

            // 操作五：删除表 将老表删除

            dropTable(db, tableName + "_temp");

            // 操作六：如果语句没有错误标识该事物是成功的
            db.setTransactionSuccessful();
            } finally {
            // 关闭事物
            db.endTransaction();
            }

        }

        // onUpgrade方法执行后，将新数据库的结构存在xml中
        store.saveTables(tables);
    }


}
