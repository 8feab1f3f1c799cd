/*
 * Keeps one SQLiteDatabase behind a shared static instance and sends inserts, updates, deletes,
 * raw SQL and queries to it. init must run first: it reads the schema description through a
 * SchemaStore, passes it to a SchemaDatabaseHelper, keeps the database that helper returns, and
 * only then sets the initialized flag. Every data method checks that flag and, when it is unset,
 * logs in two languages and throws CardException with code 0. All of them except dropTable also
 * check that the database is open, and return 0, return null or do nothing when it is not.
 * closeDatabase closes the database and the helper and clears the shared instance.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.exceptions.CardException;
import logging.Logger;
import app.trace.TaggedLog;

/**
 *数据库管理器
 *
 *
 */
public class DatabaseManager {

    /**
     * Set only at the end of init, so any failure during init leaves it false; every guarded
     * method reads it through isInitialized.
     */
    public boolean initialized = false;
    public SchemaDatabaseHelper dbHelper;// db 辅助类
    public SQLiteDatabase database;// DB
    public DatabaseInfo config = null;// 对应的XML
    public SchemaStore configParser = null; // 解析XML文件
    /**
     * Assigned by getInstance on its first call, or by init when it is still null, and cleared by
     * closeDatabase.
     */
    public static DatabaseManager instance;// 实例成员

    // 获取实例
    public static DatabaseManager getInstance() {
        // Creates the instance on the first call. It stays uninitialized until init runs on it,
        // and every operation below throws CardException until then.
        if (instance == null) {
            instance = new DatabaseManager();
            return instance;
        }
        return instance;
    }

    /*
     * 关闭数据库
     */
    public void closeDatabase() throws CardException {
        // A second call on the same object does not throw, because initialized is never reset;
        // that call finds the database closed, skips closing it and closes the helper again.
        if (isInitialized()) {
            if (database.isOpen()) {
                database.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            // Clearing the static reference means the next getInstance call returns a new,
            // uninitialized manager, which needs init again before use.
            if(instance != null){
                instance = null;
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /**
     * 清除数据表数据
     *
     * @param table tableName只是数据库中的表名
     * @throws CardException
     */
    public void clearTable(String table) throws CardException {
        if (isInitialized()) {
            // A null where clause makes delete remove every row while the table itself remains;
            // the row count that delete returns is discarded here.
            delete(table, null, null);
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /**
     * 根据条件删除
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     * @throws CardException
     */
    public int delete(String table, String whereClause, String[] whereArgs)
            throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Returns the number of rows removed; whereArgs fill the ? placeholders in
                // whereClause in order, and a null whereClause removes every row.
                return database.delete(table, whereClause, whereArgs);
            }
            // A closed database gives 0, the same value as a delete that matched nothing, so
            // callers cannot tell the two cases apart.
            return 0;
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /**
     * 执行sql语句
     *
     * @param sql
     * @throws CardException
     */
    public void execute(String sql) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // execSQL runs one statement that returns no rows; when the database is closed the
                // SQL is skipped without any error.
                database.execSQL(sql);
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /*
     * 删除指表
     */
    public void dropTable(String tableName) throws CardException {
        if (isInitialized()) {
            // For example, dropTable("orders") runs "drop table if exists orders", so a missing
            // table is a no-op; there is no isOpen check here, so the call reaches the database
            // even after it has been closed.
            String sql = "drop table if exists " + tableName;
            database.execSQL(sql);
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /*
     * 执行sql语句
     */
    public void executeSql(String sql) throws CardException {
        // Behaves the same as execute: guarded by the flag and skipped when the database is
        // closed.
        if (isInitialized()) {
            if (database.isOpen()) {
                database.execSQL(sql);
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    // 查找记录数
    public int count(String table, String whereClause) throws CardException {
        int ret = 0;
        if (isInitialized()) {
            // The statement is built by plain concatenation, for example count("cards", "id > 5")
            // runs "select count(*)  from cards where id > 5"; whereClause must be a real
            // condition, because the where keyword is always added.
            final String sql = "select count(*) "
                    + " from " + table
                    + " where " + whereClause;
            if (database.isOpen()) {
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    // count(*) always yields exactly one row, so moving to the first row places
                    // the cursor on the result.
                    cursor.moveToFirst();
                }
                // Column 0 holds the count.
                ret = cursor.getInt(0);
                cursor.close();
            }
            // A closed database leaves ret at 0.
            return ret;
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    public final void initConfig() throws CardException {
        // Requires configParser to be set, which init does just before this call.
        config = configParser.readDatabaseXml();
    }

    /**
     * The order matters: configParser must exist before initConfig reads the description, and
     * config must be loaded before the helper is built from it. initialized is set last, so an
     * exception in any earlier step leaves the manager unusable rather than half set up.
     */
    public void init(Context context) throws CardException {
        // Calling init on a new DatabaseManager() also makes that object the shared instance; if
        // another instance already exists, this object is still initialized but getInstance keeps
        // returning the other one.
        if (instance == null) {
            instance = this;
        }
        configParser = new SchemaStore(context);// 实例化对Schema的读写操作
        initConfig();// 读取XML文件的数据
        dbHelper = new SchemaDatabaseHelper(context, config, configParser);// 获取实例
        // This single handle is used by every later call until closeDatabase.
        database = dbHelper.getWritableDatabase();// 取得实例对应的database
        initialized = true;// 初始化成功

    }

    /**
     * 插入
     *
     *
     * @param tableName 表名
     * @param values    要插入的值
     * @return
     * @throws CardException
     */
    public long insert(String tableName, ContentValues values) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Returns the new row ID, or -1 if the insert fails; with a null nullColumnHack an
                // empty ContentValues cannot be inserted.
                return database.insert(tableName, null, values);
            } else {
                // A closed database gives 0, which differs from the -1 failure value.
                return 0;
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /**
     * 通过sql语句插入数据
     *
     * @param sql
     * @throws CardException
     */
    public void insertSql(String sql) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Only the fixed text is logged, not the statement; executeUpdateSql logs the full
                // SQL.
                Logger.logDebug(getClass(), "insertData");
                database.execSQL(sql);
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 查询表返回光标
     *
     */
    public Cursor queryTable(String table) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Passing null for every other argument selects all columns and all rows, with no
                // grouping or ordering.
                Cursor cursor = database.query(table, null, null, null, null,
                        null, null);
                if (cursor != null) {
                    // The cursor comes back already on its first row, so callers should read the
                    // current row before calling moveToNext or that row is skipped; on an empty
                    // table moveToFirst returns false and the cursor is still returned.
                    cursor.moveToFirst();
                }
                return cursor;
            } else {
                // null when the database is closed; closing a returned cursor is the caller's job.
                return null;
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    // select * from table where statement
    public Cursor queryWhere(String table, String statement)
            throws CardException {
        if (isInitialized()) {
            // For example, queryWhere("cards", "id = 3") runs "select * from cards where id = 3";
            // statement must be a real condition because where is always added.
            final String sql = "select * from " + table + " where "
                    + statement;
            if (database.isOpen()) {
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // Returned positioned on its first row, like queryTable; the caller closes it.
                return cursor;
            } else {
                return null;
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    public Cursor rawQuery(String sql, String[] bindArgs) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // bindArgs fill the ? placeholders in sql in order; null means there are none.
                Cursor cursor = database.rawQuery(sql, bindArgs);
                if (cursor != null) {
                    // Positioned on the first row, as in the other query methods; the caller
                    // closes the cursor.
                    cursor.moveToFirst();
                }
                return cursor;
            }
            return null;
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }
    }

    /**
     * 更新table
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     * @throws CardException
     */
    public int update(String table, ContentValues values, String whereClause,String[] whereArgs) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Returns the number of rows changed; a null whereClause updates every row.
                return database.update(table, values, whereClause,whereArgs);
            } else {
                // A closed database gives 0, the same as an update that matched no row.
                return 0;
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }

    }

    /**
     * 根据sql更新
     *
     * @param sql
     */
    public void executeUpdateSql(String sql) throws CardException {
        if (isInitialized()) {
            if (database.isOpen()) {
                // Logs the full statement text before running it.
                TaggedLog.logWithTag("更新sql = ", sql, getClass());
                database.execSQL(sql);
            }
        } else {
            Logger.logError(DatabaseManager.class, "DataBaseManager未初始化!");
            Logger.logError(DatabaseManager.class, "DataBaseManager is uninitialized!");
            throw new CardException(
                    "DataBaseManager is uninitialized，Please invokes the DataBaseManager.getInstance().init() first in your Application!", 0);
        }

    }
}
